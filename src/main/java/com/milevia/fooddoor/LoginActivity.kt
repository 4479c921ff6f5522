/*
 * Logs a user in by phone number: it checks connectivity and a ten-character number, sends it with
 * the OneSignal id, and either stores the returned profile and opens MainActivity or hands off to
 * VerifyPhoneActivity. A NetworkStateReceiver is registered in onCreate and unregistered in
 * onDestroy; the button reads its static isConnected flag, while the listener callbacks are empty.
 * tokenId is filled asynchronously by OneSignal and must be set before loginUser runs.
 */
package com.milevia.fooddoor

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import android.widget.Toast
import com.milevia.model.Login
import com.milevia.network.ApiClient
import com.milevia.network.PrefManager
import com.milevia.services.ApiServices
import com.milevia.services.NetworkStateReceiver
import com.google.gson.Gson
import com.onesignal.OneSignal
import kotlinx.android.synthetic.main.activity_login.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginActivity : Activity(), NetworkStateReceiver.NetworkStateReceiverListener  {

    private var networkStateReceiver: NetworkStateReceiver? = null
    /**
     * Stays null until OneSignal reports a registration id; loginUser and the stored "Token" both
     * depend on it.
     */
    private var tokenId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        val window = this.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // statusBarColor only exists from API 21, hence the version check.
            window.statusBarColor = Color.parseColor("#ddd4cb")
        }
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

        networkStateReceiver = NetworkStateReceiver()
        networkStateReceiver!!.addListener(this)
        // Listening for CONNECTIVITY_ACTION keeps the receiver's isConnected flag current for the
        // button check.
        this.registerReceiver(networkStateReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))

        OneSignal.idsAvailable { userId, registrationId ->
            if (registrationId != null)
                tokenId = userId
        }

        btn_verify.setOnClickListener {

            val isConnected = NetworkStateReceiver.isConnected
            if (isConnected) {
                val contact = edit_contact!!.text.toString()
                // Length is measured after trimming, so " 1234567890 " passes and the trimmed
                // value is sent; any ten characters pass, since digits are not checked.
                if (contact.trim().isEmpty() || contact.trim().length != 10) {
                    Toast.makeText(this@LoginActivity, "Please enter valid contact number.", Toast.LENGTH_LONG).show()
                } else {
                    loginUser(contact.trim())
                }
            } else {
                Toast.makeText(this@LoginActivity, "Internet Connection not available", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun loginUser(contact: String) {
        val customDialog = Dialog(this)
        customDialog.setContentView(R.layout.dialog_loader)
        customDialog.setCancelable(false)
        customDialog.setCanceledOnTouchOutside(false)
        customDialog.show()
        try {
            val apiService = ApiClient.retrofit!!.create(ApiServices::class.java)
            // If OneSignal has not yet reported an id, tokenId!! throws here, the catch below logs
            // it and closes the loader, and no request is sent.
            val call = apiService.login(contact, tokenId!!)
            call.enqueue(object : Callback<Login> {
                override fun onResponse(call: Call<Login>, response: Response<Login>) {
                    if (response.isSuccessful) {
                        val login = response.body()!!
                        // res_code "1" means a known user whose profile is stored; any other code
                        // sends the number, token and login "0" to VerifyPhoneActivity.
                        if (login.res_code.toString() == "1") {

                            val out = "Login onResponse:" + Gson().toJson(login)
                            println(out)
                            val prefManager = PrefManager(this@LoginActivity)
                            val userdataArray = login.getUserData()!!
                            // Only the first entry of the returned user data is used.
                            val userdata = userdataArray[0]
                            prefManager.setString("Cust_Id", userdata.cust_Id.toString())
                            prefManager.setString("Cust_Name", userdata.cust_Name.toString())
                            // The contact is read from the text field as it is now, not from the
                            // trimmed value that was sent; LocationActivity later sends this
                            // stored value as the contact.
                            prefManager.setString("Cust_Contact", edit_contact!!.text.toString())
                            prefManager.setString("Gender", userdata.gender.toString())
                            prefManager.setString("Delivery_Address", userdata.delivery_Address.toString())
                            prefManager.setString("Age_Group", userdata.age_Group.toString())
                            prefManager.setString("Token", tokenId!!)
                            prefManager.setString("Refferal", userdata.referral_Code.toString())
                            // Marks the session as logged in after all profile keys are written.
                            prefManager.setLogin(true)
                            startActivity(Intent(this@LoginActivity, MainActivity::class.java).putExtra("op", "new"))
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                            finish()
                            Toast.makeText(this@LoginActivity, login.message, Toast.LENGTH_SHORT).show()

                        } else {
                            startActivity(Intent(this@LoginActivity, VerifyPhoneActivity::class.java).putExtra("contact", contact).putExtra("tokan_id", tokenId).putExtra("login", "0"))
                            finish()
                        }
                    }
                    // Runs after every response, so the loader also closes on an HTTP error.
                    customDialog.dismiss()
                }

                override fun onFailure(call: Call<Login>, t: Throwable) {
                    // Failures are only logged and the loader closed; the user sees no message and
                    // can tap again.
                    Log.d("mytag", "Login onFailure:" + t.message)
                    customDialog.dismiss()
                }
            })
        } catch (e: Exception) {
            Log.d("mytag", "Login Exception:" + e.message)
            customDialog.dismiss()
        }

    }

    /**
     * Mirrors onCreate: the listener is removed and the receiver unregistered so it no longer
     * receives broadcasts after the activity ends.
     */
    override fun onDestroy() {
        super.onDestroy()
        networkStateReceiver!!.removeListener(this)
        unregisterReceiver(networkStateReceiver)
    }

    /**
     * Left empty; connectivity is checked only when the button is tapped, through the receiver's
     * static flag.
     */
    override fun networkAvailable() {

    }

    override fun networkUnavailable() {

    }
}
