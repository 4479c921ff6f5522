/*
 * Shows the customer's past orders in a list that fetches its first page behind a loader dialog
 * and appends further pages as the user scrolls near the end. onActivityCreated starts the first
 * request and attaches a scroll listener. The listener calls loadMoreOrders only while isFetch is
 * true, and each page callback sets it true again. orderData is the one list the adapter displays,
 * and end holds the paging value that each appended page advances.
 */
package com.milevia.fragment

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.milevia.adapter.OrderAdapter
import com.milevia.fooddoor.R
import com.milevia.model.Order
import com.milevia.model.OrderData
import com.milevia.network.ApiClient
import com.milevia.network.PrefManager
import com.milevia.services.ApiServices
import java.io.IOException
import kotlinx.android.synthetic.main.fragment_past_order.view.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class PastOrderFragment : Fragment() {

    private lateinit var orderAdapter: OrderAdapter
    /**
     * Replaced by the first page's list, then only appended to, so the adapter keeps seeing the
     * same instance.
     */
    private lateinit var orderData: ArrayList<OrderData>

    /**
     * False until the first page arrives and while a further page is pending, so scrolling before
     * then does nothing.
     */
    private var isFetch = false
    var start = 0
    /**
     * Sent as the second paging value of the first request and as the first value of each later
     * one; it grows by 10 per appended page.
     */
    var end = 10

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_past_order, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        orderData = ArrayList()
        loadOrder()


        // Attached once, after the first request is enqueued.
        view!!.recycler_list.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Only downward scrolls can bring the list nearer its end. The positions come from
                // the layout manager that the list uses.
                if (dy > 0) {
                    val totalItemCount = recyclerView.layoutManager!!.itemCount
                    val lastVisibleItemPosition = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                    if (isFetch) {
                        // With 20 items, last visible position 18 gives 20 <= 20 and fetches,
                        // while position 17 gives 20 <= 19 and waits.
                        if (totalItemCount <= lastVisibleItemPosition + 2) {
                            loadMoreOrders()
                            // Cleared right after enqueueing, so later scroll events cannot start
                            // a second request before a callback re-enables fetching.
                            isFetch = false
                        }
                    }
                }
            }
        })

    }

    private fun loadOrder() {
        start = 0

        val customDialog = Dialog(context!!)
        customDialog.setContentView(R.layout.dialog_loader)
        // The loader cannot be dismissed by the user; only a callback closes it.
        customDialog.setCancelable(false)
        customDialog.setCanceledOnTouchOutside(false)
        customDialog.show()

        try {
            val service = ApiClient.retrofit!!.create(ApiServices::class.java)
            val custId = PrefManager(context!!).getString("Cust_Id")
            // The first request pages with (0, 10), as start is reset just above.
            service.getOrder(custId!!, "Past", start, end).enqueue(object : Callback<Order> {
                // Both callbacks return at once when the user has left and the view is gone.
                override fun onResponse(call: Call<Order>, response: Response<Order>) {
                    if (view == null) return
                    if (response.isSuccessful) {
                        val data = response.body()
                        // The code is compared as text, so it matches "1" whatever type res_code
                        // has.
                        if (data!!.res_code.toString() == "1") {
                            // The adapter below gets this same list instance, which
                            // loadMoreOrders appends to.
                            orderData = data.getOrderData() as ArrayList<OrderData>
                            orderAdapter = OrderAdapter(context!!, orderData)
                            val linearLayoutManager = LinearLayoutManager(context)
                            view!!.recycler_list.layoutManager = linearLayoutManager
                            view!!.recycler_list.itemAnimator = DefaultItemAnimator()
                            view!!.recycler_list.adapter = orderAdapter
                            view!!.recycler_list.isNestedScrollingEnabled = false
                            start += 10
                            isFetch = true
                        } else {
                            // Any other result code is shown as no past orders.
                            view!!.recycler_list.visibility = View.GONE
                            view!!.network.visibility = View.GONE
                            view!!.empty.visibility = View.VISIBLE
                        }
                    }
                    // Reached for unsuccessful HTTP statuses as well, which leave the views as
                    // they are.
                    customDialog.dismiss()
                }

                override fun onFailure(call: Call<Order>, t: Throwable) {
                    if (view == null) return
                    customDialog.dismiss()
                    view!!.recycler_list.visibility = View.GONE
                    // Failure shows the network view instead of the list.
                    view!!.network.visibility = View.VISIBLE
                    view!!.empty.visibility = View.GONE
                }
            })

        } catch (e: IOException) {
            // Errors of the enqueued call arrive in onFailure, not here.
            e.printStackTrace()
        }


    }

    private fun loadMoreOrders() {

        try {
            val service = ApiClient.retrofit!!.create(ApiServices::class.java)
            val custId = PrefManager(context!!).getString("Cust_Id")
            // Pages with (end, 10): after the first page end is 10, so this sends (10, 10), and on
            // success end becomes 20, so the next sends (20, 10).
            service.getOrder(custId!!, "Past", end, 10).enqueue(object : Callback<Order> {
                override fun onResponse(call: Call<Order>, response: Response<Order>) {
                    if (response.isSuccessful) {
                        val data = response.body()
                        if (data!!.res_code.toString() == "1") {

                            orderData.addAll(data.getOrderData() as ArrayList<OrderData>)
                            // A full refresh, since the new rows are added to the list the adapter
                            // already holds.
                            orderAdapter.notifyDataSetChanged()
                            end += 10
                            isFetch = true

                        } else isFetch = true

                    } else onFailure(call, HttpException(response))
                }

                // A failure sets isFetch again, so the next scroll asks for the same offset.
                override fun onFailure(call: Call<Order>, t: Throwable) {
                    isFetch = true
                }
            })

        } catch (e: IOException) {
            e.printStackTrace()
        }


    }

}
