/*
 * Fetches the store's company settings as soon as the launch screen is created, copies the first
 * record's fields into preferences as strings, then opens the main screen for a signed-in user or
 * the login screen otherwise. The request runs asynchronously, so the next screen starts and this
 * one finishes only inside onResponse. An empty body or empty list goes through onFailure, the
 * same path as a network error, which shows a toast and leaves this screen open.
 */
package com.milevia.fooddoor

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.milevia.model.Company
import com.milevia.network.ApiClient
import com.milevia.network.PrefManager
import com.milevia.services.ApiServices
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SplashActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val apiService = ApiClient.retrofit!!.create(ApiServices::class.java)
        apiService.getCompanyData().enqueue(object : Callback<Company> {
            override fun onResponse(call: Call<Company>, response: Response<Company>) {
                // body() is null for a non-2xx reply, so an HTTP error also ends in the failure
                // toast.
                val company = response.body()?.getCompanyData()?.firstOrNull()
                if (company == null) {
                    onFailure(call, IllegalStateException("No company settings"))
                    return
                }
                val prefManager = PrefManager(this@SplashActivity)
                // Each value is written with toString(), so a null field is stored as the text
                // "null" rather than being skipped.
                mapOf("Point_Value" to company.Point_Value, "Mini_Order_Value" to company.Mini_Order_Value,
                    "Referral_Per" to company.Referral_Per, "Status" to company.Status,
                    "Delivery_Charge_Amt" to company.Delivery_Charge_Amt, "GST_Per" to company.GST_Per,
                    "Start_Time" to company.Start_Time, "End_Time" to company.End_Time, "Address" to company.Address)
                    .forEach { (key, value) -> prefManager.setString(key, value.toString()) }
                val next = if (prefManager.isLogin) MainActivity::class.java else LoginActivity::class.java
                startActivity(Intent(this@SplashActivity, next).putExtra("op", "new"))
                // Finishing removes the launch screen from the back stack, so Back from the next
                // screen does not return here.
                finish()
            }

            override fun onFailure(call: Call<Company>, t: Throwable) {
                Toast.makeText(this@SplashActivity, "Could not load the store settings", Toast.LENGTH_LONG).show()
            }
        })
    }
}
