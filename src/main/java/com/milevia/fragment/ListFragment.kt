/*
 * Shows a two-column grid of fruit items for one category and loads more items as the user scrolls
 * down. onCreateView reads the category from the arguments and starts loadFruits, which replaces
 * the list and adapter. The scroll listener calls loadMoreFruits, which appends to that same list.
 * isFetch is shared by the listener and both sets of callbacks, so the listener cannot start
 * another load-more call until a callback sets it again. A connectivity receiver is registered in
 * onCreate and removed in onDestroy; it reloads the first page when the network returns and shows
 * the network animation when it drops.
 */
package com.milevia.fragment

import android.app.Dialog
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.airbnb.lottie.LottieAnimationView
import com.milevia.adapter.FruitAdapter
import com.milevia.fooddoor.R
import com.milevia.model.Fruit
import com.milevia.model.FruitData
import com.milevia.network.ApiClient
import com.milevia.services.ApiServices
import com.milevia.services.NetworkStateReceiver
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class ListFragment : Fragment(), NetworkStateReceiver.NetworkStateReceiverListener {
    /**
     * Set in onCreate and left in place until onDestroy, so the !! in onDestroy depends on
     * onCreate having run first.
     */
    private var networkStateReceiver: NetworkStateReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        /*Check connection is available or not*/
        networkStateReceiver = NetworkStateReceiver()
        networkStateReceiver!!.addListener(this)
        // The receiver is registered on the context, so it keeps receiving broadcasts until the
        // matching unregisterReceiver call in onDestroy.
        context!!.registerReceiver(networkStateReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    private lateinit var fruitAdapter: FruitAdapter
    private lateinit var type: String
    /**
     * loadFruits replaces this list outright, and loadMoreFruits appends to it. The adapter keeps
     * the list object it was built with.
     */
    private var fruitsList = ArrayList<FruitData>()
    /**
     * loadFruits resets start to 0 and raises it by 10 on each success. end goes to getFruits in
     * the slot that start fills in loadFruits, and it grows by 10 after each appended page: 30,
     * 40, 50.
     */
    var start = 0
    var end = 30

    lateinit var gridLayoutManager: GridLayoutManager

    /**
     * Set to false by the scroll listener when it starts a load-more call. Each callback in both
     * load methods sets it back to true.
     */
    private var isFetch = true

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val v_type = arguments!!.getString("type")!!
        // Keeps the text after the first underscore: "a_b" gives "b". An argument with no
        // underscore throws IndexOutOfBoundsException here.
        type = v_type.split("_")[1]
        // The request starts before the layout is inflated. The callbacks look up views only after
        // checking that view is not null.
        loadFruits()
        return inflater.inflate(R.layout.fragment_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        gridLayoutManager= GridLayoutManager(activity,2)
        view.findViewById<RecyclerView>(R.id.recycler_list).layoutManager = gridLayoutManager
        view.findViewById<RecyclerView>(R.id.recycler_list).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (dy > 0) {                                   //check for scroll down
                    val totalItemCount = gridLayoutManager.itemCount
                    val lastPosition = gridLayoutManager.findLastVisibleItemPosition()
                    if (isFetch) {
                        // Loads early, before the last item shows. With 30 items and position 28
                        // as the last visible one, 30 <= 30 holds and a new page is requested.
                        if (totalItemCount <= lastPosition + 2) {
                            loadMoreFruits()
                            // Cleared right after the call, so further scroll events are ignored
                            // until a callback sets it again.
                            isFetch = false
                        }
                    }
                }
            }
        })
    }

    fun loadFruits() {
        // A fresh load always starts from the first page.
        start = 0
        val dialog = Dialog(context!!)
        dialog.setContentView(R.layout.dialog_loader)
        // The loader cannot be dismissed by the user. Only the callbacks below close it.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()

        try {

            // An exception thrown while building or queuing the call is caught by the outer catch
            // and only printed.
            val apiService = ApiClient.retrofit!!.create(ApiServices::class.java)
            val data = apiService.getFruits("Category", "0",start, end, type)

            data.enqueue(object : Callback<Fruit?> {
                override fun onResponse(call: Call<Fruit?>, response: Response<Fruit?>) {
                    // The response is dropped when the fragment no longer has a view.
                    if (view == null) return
                    if (response.isSuccessful) {
                        val `in` = response.body()
                        try {

                            // Comparing the text of res_code accepts either a numeric or a string
                            // field. Any value other than "1" shows the empty animation.
                            if (`in`!!.res_code.toString() == "1") {
                                // A null list or body throws here. The catch below handles it, so
                                // the visibility states stay as they were.
                                fruitsList = `in`.getFruitData()!!
                                fruitAdapter =
                                    FruitAdapter(context!!,
                                        fruitsList
                                    )
                                // A new adapter replaces the old one, so earlier appended pages
                                // are discarded.
                                view!!.findViewById<RecyclerView>(R.id.recycler_list).adapter = fruitAdapter
                                start += 10
                                isFetch = true
                                view!!.findViewById<RecyclerView>(R.id.recycler_list).visibility = View.VISIBLE
                                view!!.findViewById<LottieAnimationView>(R.id.network).visibility = View.GONE
                                view!!.findViewById<LottieAnimationView>(R.id.empty).visibility = View.GONE
                            } else {
                                view!!.findViewById<RecyclerView>(R.id.recycler_list).visibility = View.GONE
                                view!!.findViewById<LottieAnimationView>(R.id.network).visibility = View.GONE
                                view!!.findViewById<LottieAnimationView>(R.id.empty).visibility = View.VISIBLE
                            }
                        } catch (e: Exception) {
                            // Parse or view errors are only printed, and the dialog is still
                            // dismissed after this.
                            e.printStackTrace()
                        }

                    } else onFailure(call, HttpException(response))
                    // Dismissed on every response. A non-successful HTTP status shows the network
                    // view, as a failure does.
                    dialog.dismiss()
                }

                // Runs for transport errors and also from onResponse for non-successful HTTP
                // statuses. In both cases the grid is hidden and the network animation is shown.
                override fun onFailure(call: Call<Fruit?>, t: Throwable) {
                    // Nothing to show when the user has left and the view is gone.
                    if (view == null) return
                    view!!.findViewById<RecyclerView>(R.id.recycler_list).visibility = View.GONE
                    view!!.findViewById<LottieAnimationView>(R.id.network).visibility = View.VISIBLE
                    view!!.findViewById<LottieAnimationView>(R.id.empty).visibility = View.GONE
                    dialog.dismiss()
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun loadMoreFruits() {
        // Uses the same blocking loader as loadFruits. It is closed in every callback path.
        val dialog = Dialog(context!!)
        dialog.setContentView(R.layout.dialog_loader)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()

        try {

            val apiService = ApiClient.retrofit!!.create(ApiServices::class.java)
            // Passes end and 10 where loadFruits passes start and end.
            val data = apiService.getFruits("Category", "0", end,10,type)

            data.enqueue(object : Callback<Fruit?> {
                override fun onResponse(call: Call<Fruit?>, response: Response<Fruit?>) {
                    if (response.isSuccessful) {
                        val `in` = response.body()
                        // A null body throws here, inside the callback, and nothing catches it at
                        // this level.
                        if (`in`!!.res_code.toString() == "1") {
                            val list = `in`.getFruitData()!!
                            // Appends to the same list the adapter holds, so the notify call shows
                            // the new rows. fruitAdapter is lateinit and must already be set by a
                            // successful loadFruits.
                            fruitsList.addAll(list)
                            fruitAdapter.notifyDataSetChanged()
                            // Raised only after a page has been appended, so a failed page is
                            // requested again with the same value.
                            end += 10
                            isFetch = true
                        } else {
                            // A result code other than "1" still allows the next scroll to request
                            // again.
                            isFetch = true
                        }
                    } else onFailure(call, HttpException(response))
                    dialog.dismiss()
                }

                // A failure or a non-successful HTTP status sets isFetch again, so the next scroll
                // asks for the same page.
                override fun onFailure(call: Call<Fruit?>, t: Throwable) {
                    isFetch = true
                    dialog.dismiss()
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // The listener is removed before the receiver is unregistered. Both calls need the
        // receiver created in onCreate.
        networkStateReceiver!!.removeListener(this)
        context!!.unregisterReceiver(networkStateReceiver)
    }

    override fun networkAvailable() {
        // With the view gone, onCreateView loads the first page when it comes back.
        if (view == null) return
        // Reloading resets start and replaces the adapter, so the scroll position starts over.
        loadFruits()
    }

    override fun networkUnavailable() {
        // Only the visibility changes here. The list and the adapter are kept.
        if (view == null) return
        view!!.findViewById<RecyclerView>(R.id.recycler_list).visibility = View.GONE
        view!!.findViewById<LottieAnimationView>(R.id.network).visibility = View.VISIBLE
        view!!.findViewById<LottieAnimationView>(R.id.empty).visibility = View.GONE
    }
}
