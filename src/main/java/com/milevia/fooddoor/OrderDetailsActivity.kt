/*
 * Shows the bill for one past order. Address, date, payment, note, coupon and amount fields are
 * filled from intent extras, then the order's item lines are fetched from the server and listed.
 * onCreate fills the fixed fields first and calls getOrderDetails last. That call shows a loader
 * dialog that both Retrofit callbacks dismiss. The toolbar home arrow and system back both reopen
 * MainActivity with extra "op" set to "order" and finish this screen.
 */
package com.milevia.fooddoor

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.MenuItem
import android.view.View

import com.milevia.adapter.OrderDetailsAdapter
import com.milevia.model.OrderDetails
import com.milevia.model.OrderDetailsData
import com.milevia.network.ApiClient
import com.milevia.services.ApiServices

import java.io.IOException
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.fragment_bill.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OrderDetailsActivity : AppCompatActivity() {

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_bill)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.backbutton)

        txt_current.text = "Address: " + intent.getStringExtra("address")
        // The date_time extra must match "yyyy-MM-dd HH:mm:ss", so a time of 14:07:00 is shown as
        // 2:07 PM.
        txt_time.text = "Date: " + parseDateToddMMyyyy(intent.getStringExtra("date_time"))

        val txtNote = intent.getStringExtra("note")
        val paymentMode = intent.getStringExtra("payment_mode")
        // The payment id row appears only for the exact, case-sensitive value "ONLINE". Any other
        // mode hides it.
        if (paymentMode.equals("ONLINE")) {
            linear_payment_mode.visibility = View.VISIBLE
            txt_payment_id.text = intent.getStringExtra("payment_id")
        } else {
            linear_payment_mode.visibility = View.GONE
        }

        // A note of "0" and an empty note both hide the row. Only other text is shown, after the
        // delivery-time label.
        if (txtNote != "0") {
            if (!txtNote.isEmpty()) {
                view_note.visibility = View.VISIBLE
                view_note.text = "Preferred Delivery Time : " + intent.getStringExtra("note")
            } else {
                view_note.visibility = View.GONE
            }

        } else {
            view_note.visibility = View.GONE
        }


        val coupon = intent.getStringExtra("coupon")

        // A missing or empty coupon hides the coupon label, the discount and their layout. The
        // discount extra is read only when a coupon is present.
        if (coupon == null || coupon == "") {
            txt_coupan.visibility = View.GONE
            txt_discount.visibility = View.GONE
            coupan_layout.visibility = View.GONE
        } else {
            txt_coupan.text = "Applied Coupon :" + intent.getStringExtra("coupon")
            coupan_layout.visibility = View.VISIBLE
            val df = DecimalFormat("0.00")

            val discount = intent.getStringExtra("discount")
            // The discount is shown with a minus sign as given. This screen does no arithmetic of
            // its own on any amount.
            txt_discount.text = "- ₹ " + df.format(discount.toDouble())
        }


        // "0.00" always prints two decimals, so "12.5" becomes "12.50" and "3" becomes "3.00".
        // Charges and tax get a "+" prefix.
        val df = DecimalFormat("0.00")
        val subtotal = intent.getStringExtra("subtotal")
        txt_subtotal.text = "₹ " + df.format(subtotal.toDouble())


        val d_charges = intent.getStringExtra("d_charges")
        txt_charges.text = "+ ₹ " + df.format(d_charges.toDouble())


        val tax = intent.getStringExtra("tax")
        txt_tax.text = "+ ₹ " + df.format(tax.toDouble())


        val total = intent.getStringExtra("total")
        txt_total_amt.text = "₹ " + df.format(total.toDouble())


        val cart_amount = intent.getStringExtra("cart_amount")
        txt_cart_amt.text = "₹ " + df.format(cart_amount.toDouble())


        getOrderDetails()

    }

    /**
     * The home arrow goes through onBackPressed, so both back paths lead to the same navigation.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }

    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Opens MainActivity with the "op" extra set to "order" instead of only returning to the
        // previous screen.
        startActivity(Intent(this, MainActivity::class.java).putExtra("op", "order"))
        finish()
    }

    /**
     * Uses the order_id extra to fetch the item list. Results arrive asynchronously on the
     * Retrofit callbacks, which fill recycler_list.
     */
    fun getOrderDetails() {

        //show progress bar
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_loader)
        // The dialog cannot be cancelled, so the user waits until a callback dismisses it.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()

        try {

            val apiService = ApiClient.retrofit!!.create(ApiServices::class.java)
            val orderId = intent.getStringExtra("order_id")
            val call = apiService.orderDetails(orderId)

            call.enqueue(object : Callback<OrderDetails> {
                override fun onResponse(call: Call<OrderDetails>, response: Response<OrderDetails>) {

                    // A non-success HTTP status or a res_code other than "1" leaves the list
                    // empty, but the dialog is still dismissed below.
                    if (response.isSuccessful) {

                        val orderDetails = response.body()!!

                        if (orderDetails.res_code.toString() == "1") {

                            // The cast requires the returned list to be an ArrayList.
                            val order_details_data = orderDetails.getOrderData() as ArrayList<OrderDetailsData>
                            val mLayoutManager = LinearLayoutManager(this@OrderDetailsActivity)
                            recycler_list.setLayoutManager(mLayoutManager)
                            recycler_list.itemAnimator = DefaultItemAnimator()
                            recycler_list.adapter = OrderDetailsAdapter(this@OrderDetailsActivity, order_details_data)
                            // Stops the RecyclerView from dispatching nested scroll events to a
                            // scrolling parent.
                            recycler_list.isNestedScrollingEnabled = false
                        }
                    }
                    dialog.dismiss()
                }

                // Covers network errors and response conversion errors. The failure is only
                // logged, the dialog is closed and nothing is retried.
                override fun onFailure(call: Call<OrderDetails>, t: Throwable) {

                    Log.d("mytag", "Login onFailure:" + t.message)
                    dialog.dismiss()

                }
            })
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    /**
     * Turns a server timestamp into the displayed form. For example, 09:30:00 becomes 9:30 AM with
     * a "dd-MMM-yyyy" day part.
     */
    fun parseDateToddMMyyyy(time: String): String? {
        val inputPattern = "yyyy-MM-dd HH:mm:ss"
        // "MMM" prints an abbreviated month name and "h:mm a" a 12-hour time with an AM/PM marker,
        // both in the default locale.
        val outputPattern = "dd-MMM-yyyy h:mm a"
        val inputFormat = SimpleDateFormat(inputPattern)
        val outputFormat = SimpleDateFormat(outputPattern)

        var date: Date? = null
        var str: String? = null

        // If parsing fails, the exception is printed and str stays null, so the method returns
        // null.
        try {
            date = inputFormat.parse(time)
            str = outputFormat.format(date)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return str


    }
}
