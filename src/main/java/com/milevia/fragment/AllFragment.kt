/*
 * Shows one category of items as a paginated two-column grid under a horizontal slider, with both
 * fetched over Retrofit. onCreateView reads the "type" argument into ids and starts slider() and
 * loadFruits() before it inflates the layout. Their callbacks change views only while the view
 * still exists. loadFruits builds the adapter from the first page, and the scroll listener then
 * calls loadMoreFruits to append later pages to the same fruitsList. A NetworkStateReceiver,
 * registered in onCreate and unregistered in onDestroy, hides the content when connectivity is
 * lost and runs both requests again once it returns.
 */
package com.milevia.fragment

import android.app.Dialog
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.milevia.adapter.FruitAdapter
import com.milevia.adapter.SliderAdapter
import com.milevia.fooddoor.R
import com.milevia.model.Fruit
import com.milevia.model.FruitData
import com.milevia.model.Slider
import com.milevia.network.ApiClient
import com.milevia.services.ApiServices
import com.milevia.services.NetworkStateReceiver

import java.io.IOException

import kotlinx.android.synthetic.main.fragment_all.view.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class AllFragment : Fragment(), NetworkStateReceiver.NetworkStateReceiverListener{
    private lateinit var sliderAdapter: SliderAdapter
    private var fruitsList: ArrayList<FruitData> = ArrayList()
    /**
     * start and end are sent to getFruits as the page values. The first page sends (start, end),
     * which is (0, 20) at first, and each later page sends (end, 20). end grows by 20 after each
     * appended page, so the pages send (20, 20), then (40, 20), and so on.
     */
    var start = 0
    var end = 20
    private lateinit var fruitAdapter: FruitAdapter
    /**
     * Holds the first character of ids and is only written to the log.
     */
    private lateinit var type: String
    lateinit var gridLayoutManager: GridLayoutManager
    lateinit var ids: String
    /**
     * Allows only one load-more request at a time. The scroll listener clears it and the end of
     * the request sets it again.
     */
    private var isFetch = true
    private var networkStateReceiver: NetworkStateReceiver? = null
    /**
     * False after networkUnavailable, so networkAvailable reloads only after a loss, not on every
     * connectivity broadcast.
     */
    private var network = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        networkStateReceiver = NetworkStateReceiver()
        networkStateReceiver!!.addListener(this)
        // The receiver is registered on the fragment's context here and must be unregistered in
        // onDestroy with the same instance.
        context!!.registerReceiver(networkStateReceiver,
                IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The "type" argument must be present, and `!!` throws without arguments; an empty string
        // makes ids[0] throw.
        ids = arguments!!.getString("type")
        type = ids[0].toString()

        // Both requests are asynchronous, so their responses arrive after this method has returned
        // the inflated view.
        slider()
        loadFruits()
        return inflater.inflate(R.layout.fragment_all, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The grid holds two items per row, and the load-more check below reads its item count and
        // last visible position.
        gridLayoutManager = GridLayoutManager(activity, 2)
        view!!.recycler_list.layoutManager = gridLayoutManager
        view!!.recycler_list.isNestedScrollingEnabled = false

        view!!.nscroll.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, _, scrollY, _, oldScrollY ->
            // on scroll change we are checking when users scroll as bottom.
            if (v.getChildAt(v.childCount - 1) != null) {
                // This fires when the scroll position is within one viewport of the end of the
                // last child and the user is scrolling down. With a child 3000 px tall and a
                // viewport of 1000 px, it needs scrollY >= 2000 and scrollY > oldScrollY.
                if (scrollY >= v.getChildAt(v.childCount - 1).measuredHeight - v.measuredHeight && scrollY > oldScrollY) {
                    val totalItemCount = gridLayoutManager.itemCount
                    val lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition()
                    if (isFetch){
                        // A page loads when the last visible position is within two of the end.
                        // With 20 items and the last visible item at 18, the check 20 <= 20
                        // passes.
                        if (totalItemCount <= lastVisibleItem + 2) {
                            loadMoreFruits()
                            isFetch = false
                        }
                    }

                }
            }
        })



    }

    fun slider() {
        try {
            // ApiClient.retrofit must already be set, or `!!` throws before any request starts.
            ApiClient.retrofit!!.create(ApiServices::class.java)
                    .getSlider()
                    .enqueue(object : Callback<Slider> {
                        // Both callbacks return at once when the user has left and the view is gone.
                        override fun onResponse(call: Call<Slider>, response: Response<Slider>) {
                            if (view == null) return
                            if (response.isSuccessful) {
                                val slider = response.body()!!
                                // res_code is compared as text, and only "1" shows the slider; any
                                // other code hides it.
                                if (slider.res_code.toString() == "1") {
                                    view!!.recycler_slider.visibility = View.VISIBLE
                                    view!!.recycler_slider.layoutManager = LinearLayoutManager(context,
                                            LinearLayoutManager.HORIZONTAL, false)
                                    view!!.recycler_slider.itemAnimator = DefaultItemAnimator()
                                    sliderAdapter = SliderAdapter(context!!, slider.getSliderData()!!)
                                    view!!.recycler_slider.adapter = sliderAdapter
                                } else {
                                    view!!.recycler_slider.visibility = View.GONE
                                }
                            }
                        }

                        override fun onFailure(call: Call<Slider>, t: Throwable) {
                            if (view == null) return
                            view!!.recycler_slider.visibility = View.GONE
                        }
                    })
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    //fruit list load api
    fun loadFruits() {
        // start goes back to 0 but end is kept. After pages have been appended, a reload therefore
        // sends (0, end), for example (0, 60), and the next page then continues with (60, 20).
        start = 0

        //loader creating
        val dialog = Dialog(context!!)
        dialog.setContentView(R.layout.dialog_loader)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()

        try {
            Log.d("type", "one $type" + "id" + ids)
            ApiClient.retrofit!!.create(ApiServices::class.java)
                    .getFruits("Category", "0", start, end,ids)
                    .enqueue(object : Callback<Fruit> {
                        override fun onResponse(call: Call<Fruit>, response: Response<Fruit>) {
                            if (view == null) return
                            // Non-2xx responses go to onFailure wrapped in HttpException, so they
                            // show the network panel just like a transport error.
                            if (response.isSuccessful) {
                                val result = response.body()
                                // An exception here, such as a null body or null data hitting
                                // `!!`, is printed and leaves the views as they are; the dialog is
                                // still dismissed below.
                                try{
                                    if (result!!.res_code.toString() == "1") {
                                        // Replaces the list with the first page. loadMoreFruits
                                        // later appends to fruitsList and then notifies this
                                        // adapter.
                                        fruitsList = result.getFruitData()!!
                                        fruitAdapter = FruitAdapter(context!!, fruitsList)
                                        view!!.recycler_list.adapter = fruitAdapter
                                        view!!.recycler_list.visibility = View.VISIBLE
                                        // The list, network and empty panels take turns, and each
                                        // branch leaves exactly one of them visible.
                                        view!!.network.visibility = View.GONE
                                        view!!.empty.visibility = View.GONE

                                    } else {
                                        // A successful response with a res_code other than "1"
                                        // shows the empty panel.
                                        view!!.recycler_list.visibility = View.GONE
                                        view!!.network.visibility = View.GONE
                                        view!!.empty.visibility = View.VISIBLE
                                    }
                                }catch (e:Exception){
                                    e.printStackTrace()
                                }
                                dialog.dismiss()
                            } else onFailure(call, HttpException(response))
                        }

                        override fun onFailure(call: Call<Fruit>, t: Throwable) {
                            if (view == null) return
                            view!!.recycler_list.visibility = View.GONE
                            view!!.network.visibility = View.VISIBLE
                            view!!.empty.visibility = View.GONE
                            dialog.dismiss()
 }
                    })
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    fun loadMoreFruits() {
        //loader creating
        val dialog = Dialog(context!!)
        dialog.setContentView(R.layout.dialog_loader)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        try {
            ApiClient.retrofit!!.create(ApiServices::class.java)
                    .getFruits("Category", "0",end, 20,ids)
                    .enqueue(object : Callback<Fruit> {
                        override fun onResponse(call: Call<Fruit>, response: Response<Fruit>) {
                            if (view == null) return
                            if (response.isSuccessful) {
                                val result = response.body()!!
                                if (result.res_code.toString() == "1") {
                                    // isFetch is restored whatever the res_code, so the next
                                    // scroll can send another request. When the code is not "1",
                                    // end is unchanged, so the next scroll asks for the same page
                                    // again.
                                    isFetch = true
                                    end += 20
                                    fruitsList.addAll(result.getFruitData()!!)
                                    fruitAdapter.notifyDataSetChanged()
                                    view!!.empty.visibility = View.GONE
                                } else {
                                    isFetch = true
                                }
                                view!!.empty.visibility = View.GONE
                                dialog.dismiss()
                            } else onFailure(call, HttpException(response))
                        }

                        override fun onFailure(call: Call<Fruit>, t: Throwable) {
                            // isFetch is reset before the view check, so a failure that arrives
                            // while there is no view still lets loading resume later.
                            isFetch = true
                            if (view == null) return
                            dialog.dismiss()
                            view!!.empty.visibility = View.GONE
                        }
                    })
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Remove the listener and unregister the receiver
        networkStateReceiver!!.removeListener(this)
        context!!.unregisterReceiver(networkStateReceiver)
    }

    override fun networkAvailable() {
        // With the view gone, onCreateView loads both again when it comes back.
        if (view == null) return
        // Reloading clears the network panel that networkUnavailable showed, because loadFruits
        // picks the visible panel again.
        if (!network){
            slider()
            loadFruits()
            network = true
        }

    }

    override fun networkUnavailable() {
        // The flag is recorded even when there is no view, so the next networkAvailable call made
        // while a view exists triggers a reload.
        network = false
        if (view == null) return
        // Both lists are hidden and the network panel is shown, the same panel state that a failed
        // first-page load leaves for the list.
        view!!.recycler_list.visibility = View. GONE
        view!!.recycler_slider.visibility = View. GONE
        view!!.network.visibility = View.VISIBLE
        view!!.empty.visibility = View.GONE
    }
}
