/*
 * Shows the line items of one order, chosen by the "Order_id" extra, in recycler_list. onCreate
 * starts an asynchronous Retrofit request for the order details and shows a loader dialog that the
 * user cannot cancel until the request finishes. The list is filled only when the response
 * succeeds and its res_code is "1". Tapping the check text opens OrderBillActivity for the same
 * order id, and both back paths reopen MainActivity with op set to "order".
 */
package com.milevia.fooddoor

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.MenuItem
import android.view.View

import com.milevia.adapter.UpdateOrderAdapter
import com.milevia.model.OrderDetails
import com.milevia.model.OrderDetailsData
import com.milevia.network.ApiClient
import com.milevia.services.ApiServices

import java.io.IOException

import kotlinx.android.synthetic.main.activity_update.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UpdateActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.backbutton)
        getOrderDetails()
        txt_order_check.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                // The same "Order_id" extra is forwarded unchanged, and finish takes this screen
                // off the back stack, so going back from the bill does not return here.
                startActivity(Intent(this@UpdateActivity,OrderBillActivity::class.java).putExtra("Order_id",intent.getStringExtra("Order_id")))
                finish()
            }

        })
    }

    fun getOrderDetails() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_loader)
        // Because the dialog cannot be cancelled, it stays up until onFailure or onResponse
        // dismisses it.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        try {
            val apiService = ApiClient.retrofit!!.create(ApiServices::class.java)
            val orderId = intent.getStringExtra("Order_id")
            val call: Call<OrderDetails> = apiService.orderDetails(orderId)
            call.enqueue(object : Callback<OrderDetails> {
                override fun onFailure(call: Call<OrderDetails>, t: Throwable) {
                    Log.d("mytag", "Login onFailure:" + t.message)
                    dialog.dismiss()
                }

                override fun onResponse(call: Call<OrderDetails>, response: Response<OrderDetails>) {
                    if (response.isSuccessful){
                        var orderDetails: OrderDetails =response.body()!!
                        // Comparing through toString accepts res_code as a number or a string, so
                        // an Int 1 becomes "1" and matches.
                        if (orderDetails.res_code.toString().equals("1")){
                            var orderLines: ArrayList<OrderDetailsData> = orderDetails.getOrderData() as ArrayList<OrderDetailsData>
                            val lLayout = LinearLayoutManager(this@UpdateActivity)
                            recycler_list.layoutManager = lLayout
                            recycler_list.itemAnimator = DefaultItemAnimator()
                            recycler_list.adapter = UpdateOrderAdapter(this@UpdateActivity, orderLines)
                            recycler_list.isNestedScrollingEnabled = false
                        }
                    }
                    // The dialog is dismissed on every response, including unsuccessful ones and
                    // res_code values other than "1", which leave the list empty.
                    dialog.dismiss()
                }

            })
        }catch (e: IOException){
            // Network errors from enqueue arrive later in onFailure, not here.
            e.printStackTrace()
        }
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.getItemId()
        when (id) {
            // The toolbar up arrow goes through onBackPressed, so both back paths reopen
            // MainActivity the same way.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this,MainActivity::class.java).putExtra("op","order"))
        finish()
    }
}
