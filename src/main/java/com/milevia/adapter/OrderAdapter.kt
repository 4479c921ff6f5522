/*
 * Binds a list of OrderData into order_card rows showing the order ID, status, total and a
 * reformatted timestamp, with the status text coloured by its value. Tapping a row starts
 * OrderDetailsActivity with the order's fields as extras and finishes the hosting activity.
 * Tapping cancel on a "Placed" order opens a dialog that sends the typed reason through
 * ApiServices.orderCancel. When the reply's res_code is 1, the row is removed from orderList and
 * the adapter is notified. Both click paths read the activity field, which is set only when the
 * first holder is created.
 */
package com.milevia.adapter

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import com.milevia.fooddoor.MainActivity
import com.milevia.fooddoor.OrderDetailsActivity
import com.milevia.fooddoor.R
import com.milevia.model.Order
import com.milevia.model.OrderData
import com.milevia.network.ApiClient
import com.milevia.services.ApiServices

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.order_card.view.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * orderList is the same ArrayList the caller passed in, so a removal by the cancel flow is also
 * seen by anyone else holding that list.
 */
class OrderAdapter(
    private val context: Context,
    internal var orderList: ArrayList<OrderData>
) :
    RecyclerView.Adapter<OrderAdapter.ViewHolder>() {

    /**
     * Set by casting the constructor context in onCreateViewHolder. The cast throws if that
     * context is not a MainActivity, and reading the field before any holder exists throws
     * UninitializedPropertyAccessException.
     */
    lateinit var activity: MainActivity

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.order_card, parent, false)
        activity = context as MainActivity
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val orderData = orderList[position]
        holder.itemView.txt_order.text = orderData.order_Id.toString()
        holder.itemView.txt_qty.text = "" + orderData.order_Status
        holder.itemView.txt_total.text = "Total Amt :₹ " + orderData.total
        // The !! throws if order_Date_Time is null, and the result of parseDateToddMMyyyy is
        // concatenated as it is returned.
        holder.itemView.txt_date.text =
            "DateTime :" + (parseDateToddMMyyyy(orderData.order_Date_Time!!))

        // Only "Placed" orders can be cancelled (case-sensitive match). Other statuses hide the
        // button, and a reused row shows it again for a "Placed" order.
        if (orderData.order_Status != "Placed") {
            holder.itemView.btn_cancel.visibility = View.GONE
        } else {
            holder.itemView.btn_cancel.visibility = View.VISIBLE
        }

        // The listener captures this bind's orderData and position, and it checks the status
        // again, so a click opens the dialog only for "Placed" orders.
        holder.itemView.btn_cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (orderData.order_Status == "Placed") {
                    showDialog(activity, orderData.order_Id.toString(), position)
                }
            }
        })

        // These checks ignore case, so "completed" or "CANCEL" also match. Every other status,
        // "Placed" included, gets the third colour.
        if (orderData.order_Status.equals("Completed", true)) {
            holder.itemView.txt_qty.setTextColor(Color.parseColor("#4b8c00"))
        } else if (orderData.order_Status.equals("Cancel", true)) {
            holder.itemView.txt_qty.setTextColor(Color.parseColor("#F44336"))
        } else {
            holder.itemView.txt_qty.setTextColor(Color.parseColor("#FF9678"))
        }

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Each toString() call makes that extra a String. lat, lng and note keep their own
                // types, so the receiver must read them with matching getters.
                activity.startActivity(
                    (Intent(activity, OrderDetailsActivity::class.java))
                        .putExtra("order_id", orderData.order_Id.toString())
                        .putExtra("address", orderData.delivery_Address.toString())
                        .putExtra("lat", orderData.delivery_LT)
                        .putExtra("lng", orderData.delivery_LG)
                        .putExtra("note", orderData.note)
                        .putExtra("date_time", orderData.order_Date_Time.toString())
                        .putExtra("coupon", orderData.coupon_Code.toString())
                        .putExtra("subtotal", orderData.sub_Total.toString())
                        .putExtra("d_charges", orderData.delivery_Fee.toString())
                        .putExtra("discount", orderData.discount.toString())
                        .putExtra("tax", orderData.tax.toString())
                        .putExtra("total", orderData.total.toString())
                        .putExtra("cart_amount", orderData.cart_amount.toString())
                        .putExtra("payment_mode", orderData.payment_Mode.toString())
                        .putExtra("payment_id", orderData.paymentId.toString())
                )
                // Finishing after the start takes this screen off the back stack, so going back
                // from the details screen does not return to this list.
                activity.finish()
            }
        })
    }

    override fun getItemCount(): Int {
        return orderList.size
    }

    /**
     * Holds no fields, because rows are reached through itemView with the synthetic accessors
     * generated from order_card.
     */
    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {

    }

    /**
     * The dialog has no title and is not cancellable, so the back key does not close it. It closes
     * only through its two buttons or the request callbacks.
     */
    fun showDialog(activity: Activity, order_id: String, position: Int) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_cancel)

        // This btn_cancel is looked up in the dialog_cancel layout, so it is the dialog's confirm
        // button and not the row's button.
        dialog.findViewById<Button>(R.id.btn_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var reason = dialog.findViewById<EditText>(R.id.edit_reason).text.toString()
                // If the reason is empty, nothing happens: no request is sent and the dialog stays
                // open.
                if (reason.length > 0) {
                    try {
                        val api = ApiClient.retrofit!!.create(ApiServices::class.java)
                        // Sends the fixed status text "Canceled" with the order ID and reason.
                        // Retrofit runs the call in the background and delivers the callbacks on
                        // the main thread.
                        val call = api.orderCancel("Canceled", order_id, reason)
                        call.enqueue(object : Callback<Order> {
                            override fun onResponse(call: Call<Order>, response: Response<Order>) {
                                // A response that is not successful neither closes the dialog nor
                                // shows a message.
                                if (response.isSuccessful) {
                                    val order = response.body()!!
                                    Toast.makeText(activity, order.message, Toast.LENGTH_SHORT).show()
                                    // res_code is compared through its string form, so a numeric 1
                                    // and the text "1" both count. Any other code shows the server
                                    // message and only closes the dialog.
                                    if (order.res_code.toString() == "1") {
                                        dialog.dismiss()
                                        // Removes the entry at the position captured at bind time.
                                        // notifyDataSetChanged then rebinds every visible row, so
                                        // their listeners capture updated positions.
                                        orderList.removeAt(position)
                                        notifyItemRemoved(position)
                                        notifyDataSetChanged()
                                    } else {
                                        dialog.dismiss()
                                    }
                                }
                            }

                            // Network failure closes the dialog with the error's message and leaves
                            // the list unchanged.
                            override fun onFailure(call: Call<Order>, t: Throwable) {
                                dialog.dismiss()
                                Toast.makeText(activity, t.message, Toast.LENGTH_SHORT).show()
                            }
                        })
                    } catch (e: Exception) {
                        // Exceptions thrown while creating the service or enqueuing the call are
                        // only printed, for example the !! failing on a null ApiClient.retrofit.
                        e.printStackTrace()
                    }
                }
            }
        })

        // Closes the dialog without sending any request.
        dialog.findViewById<Button>(R.id.btn_skip).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    /**
     * Reformats "yyyy-MM-dd HH:mm:ss" as "dd-MMM-yyyy h:mm a" using the default locale and time
     * zone on both sides, so 14:07:00 becomes 2:07 PM. Input that does not parse returns null.
     */
    fun parseDateToddMMyyyy(time: String): String? {
        val inputPattern = "yyyy-MM-dd HH:mm:ss"
        val outputPattern = "dd-MMM-yyyy h:mm a"
        val inputFormat = SimpleDateFormat(inputPattern)
        val outputFormat = SimpleDateFormat(outputPattern)
        var date: Date? = null
        var str: String? = null

        try {
            date = inputFormat.parse(time)
            str = outputFormat.format(date)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return str
    }
}
