/*
 * Lists the customer's upcoming orders in pages. It loads the first page behind a modal loader
 * dialog, then adds further pages as the user scrolls near the end of the list. loadOrder sends
 * start and end, builds the adapter over orderData and then sets isFetch. The scroll listener
 * calls loadMoreOrders only while isFetch is true and clears it, so at most one extra page request
 * is in flight. loadMoreOrders sends end and 10, appends the result to orderData and advances end
 * by 10. An empty result or a network error replaces the list with a Lottie animation.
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

import com.airbnb.lottie.LottieAnimationView
import com.milevia.adapter.OrderAdapter
import com.milevia.fooddoor.R
import com.milevia.model.Order
import com.milevia.model.OrderData
import com.milevia.network.ApiClient
import com.milevia.network.PrefManager
import com.milevia.services.ApiServices

import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class UpcomingOrderFragment : Fragment() {

    /**
     * start and end are the paging numbers sent with the first request (0 and 10). Later pages
     * send end and 10, and end grows by 10 after each appended page, so the requests go 0/10, then
     * 10/10, then 20/10.
     */
    var start = 0
    var end = 10
    /**
     * Stays false until the first page has arrived, so scrolling before then requests nothing.
     */
    private var isFetch = false
    /**
     * loadMoreOrders appends to this list and then notifies orderAdapter, which loadOrder builds
     * over it.
     */
    private lateinit var orderData: ArrayList<OrderData>
    private lateinit var orderAdapter: OrderAdapter
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?

    ): View? {
        return inflater.inflate(R.layout.fragment_past_order, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Starts as an empty list, so orderData is initialized even if the first response never
        // replaces it.
        orderData = ArrayList()
        loadOrder()
        view!!.findViewById<RecyclerView>(R.id.recycler_list).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Only downward scrolls can trigger another page.
                // The positions come from the layout manager that the list uses.
                if (dy > 0) {
                    val totalItemCount = recyclerView.layoutManager!!.itemCount
                    val lastInScreen = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                    if (isFetch) {
                        // With 10 items and last visible position 8, the check is 10 <= 10, so the
                        // next page is requested; at position 7 it is 10 <= 9, so nothing is
                        // requested.
                        if (totalItemCount <= lastInScreen + 2) {
                            loadMoreOrders()
                            // Clearing the flag right after the call keeps further scroll events
                            // from sending duplicate requests until a callback sets it again.
                            isFetch = false
                        }
                    }
                }
            }
        })
    }


    private fun loadOrder() {
        // The dialog cannot be cancelled by back press or an outside touch, so it closes only when
        // a callback calls dismiss().
        val dialog = Dialog(context!!)
        dialog.setContentView(R.layout.dialog_loader)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()

        try {

            println("URL : http://203.0.113.10:1000/order/myorder_mobile?Cat_Id=" + PrefManager(context!!).getString("Cust_Id") + "&Type=Upcoming" + "&start=" + start + "&end=" + end)

            val apiServices = ApiClient.retrofit!!.create(ApiServices::class.java)
            // The !! throws if no customer id is stored.
            val call: Call<Order> = apiServices.getOrder(PrefManager(context!!).getString("Cust_Id")!!, "Upcoming", start, end)

            call.enqueue(object : Callback<Order> {
                // Both callbacks return at once when the user has left and the view is gone.
                override fun onResponse(call: Call<Order>, response: Response<Order>) {
                    if (view == null) return
                    if (response.isSuccessful) {

                        val order = response.body()!!
                        if (order.res_code.toString() == "1") {

                            // The cast succeeds only if the returned list is an ArrayList; any
                            // other list type throws ClassCastException.
                            orderData = order.getOrderData() as ArrayList<OrderData>
                            orderAdapter = OrderAdapter(context!!, orderData)
                            val linearLayoutManager = LinearLayoutManager(context)
                            view!!.findViewById<RecyclerView>(R.id.recycler_list).layoutManager = linearLayoutManager
                            view!!.findViewById<RecyclerView>(R.id.recycler_list).itemAnimator=DefaultItemAnimator()
                            view!!.findViewById<RecyclerView>(R.id.recycler_list).adapter = orderAdapter
                            view!!.findViewById<RecyclerView>(R.id.recycler_list).isNestedScrollingEnabled = false

                            // After the first page, start becomes 10, and setting isFetch lets the
                            // scroll listener ask for more.
                            start += 10
                            isFetch = true


                        } else {

                            // A result code other than "1" hides the list and the network
                            // animation and shows the empty animation. An unsuccessful HTTP status
                            // changes no views and only closes the dialog.
                            view!!.findViewById<RecyclerView>(R.id.recycler_list).visibility = View.GONE
                            view!!.findViewById<LottieAnimationView>(R.id.network).visibility = View.GONE
                            view!!.findViewById<LottieAnimationView>(R.id.empty).visibility = View.VISIBLE
                        }
                    }
                    dialog.dismiss()
                }

                override fun onFailure(call: Call<Order>, t: Throwable) {
                    if (view == null) return
                    dialog.dismiss()
                    view!!.findViewById<RecyclerView>(R.id.recycler_list).visibility = View.GONE
                    // A network failure shows the network animation in place of the list.
                    view!!.findViewById<LottieAnimationView>(R.id.network).visibility = View.VISIBLE
                    view!!.findViewById<LottieAnimationView>(R.id.empty).visibility = View.GONE
                }

            })
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }


    private fun loadMoreOrders() {
        try {

            val apiServices = ApiClient.retrofit!!.create(ApiServices::class.java)
            // Requests 10 more rows, using the current end value as the first paging number.
            val call = apiServices.getOrder(PrefManager(context!!).getString("Cust_Id")!!, "Upcoming", end, 10)

            call.enqueue(object : Callback<Order> {
                override fun onResponse(call: Call<Order>, response: Response<Order>) {
                    // An unsuccessful status is wrapped in HttpException and passed to onFailure,
                    // so it also sets isFetch again.
                    if (response.isSuccessful) {


                        val order = response.body()!!
                        if (order.res_code.toString() == "1") {

                            // The new rows go onto the existing list, and notifyDataSetChanged
                            // redraws every row.
                            orderData.addAll(order.getOrderData() as ArrayList<OrderData>)
                            orderAdapter.notifyDataSetChanged()
                            end += 10
                            isFetch = true


                        } else {
                            // A result code other than "1" also sets isFetch again, so each later
                            // downward scroll near the end sends another request.
                            isFetch = true
                        }
                    } else onFailure(call, HttpException(response))
                }

                // A failure sets isFetch again, so a later scroll retries.
                override fun onFailure(call: Call<Order>, t: Throwable) {
                    isFetch = true
                }

            })
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
