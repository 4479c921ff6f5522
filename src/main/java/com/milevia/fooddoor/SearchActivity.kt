/*
 * Runs a product search screen: each edit of the text field sends a search request and shows the
 * results in a two-column grid. Scrolling down near the end asks for the next page and adds it to
 * the same list. The fields searchvalue, isFetch, end, fruitsList and fruitAdapter are shared
 * between the text watcher, the scroll listener and the two request callbacks. A cart bar at the
 * bottom shows the item count and total from Controller when the screen opens. After that, local
 * cart broadcasts update the bar, and it slides up or down when the cart fills or empties.
 */
package com.milevia.fooddoor

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.TranslateAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout

import com.milevia.adapter.SearchAdapter
import com.milevia.adapter.SliderAdapter
import com.milevia.model.Fruit
import com.milevia.model.FruitData
import com.milevia.network.ApiClient
import com.milevia.other.CartBroadcastService
import com.milevia.other.Controller
import com.milevia.services.ApiServices
import com.milevia.services.NetworkStateReceiver

import java.io.IOException
import java.text.DecimalFormat

import kotlinx.android.synthetic.main.activity_search.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class SearchActivity : AppCompatActivity() {

    /**
     * Replaced by each successful search in loadFruits and appended to by loadMoreFruits; the
     * appended rows appear only because the same list object was handed to the current
     * SearchAdapter.
     */
    private var fruitsList: ArrayList<FruitData> = ArrayList()
    private lateinit var fruitAdapter: SearchAdapter
    lateinit var gridLayoutManager: GridLayoutManager

    private var sliderAdapter: SliderAdapter? = null

    var actionBarHeight = 0

    lateinit var aController: Controller

    private var network = true

    private var networkStateReceiver: NetworkStateReceiver? = null

    private var type: String? = null

    /**
     * Tracks whether the cart bar has been slid up, so slideCart is not asked to repeat the same
     * slide when the cart stays empty or stays filled.
     */
    var isUp = false

    private var isFetch: Boolean = true

    /**
     * Offset for the next page in loadMoreFruits and the count passed by loadFruits. It grows by
     * 20 for each page added and is not reset by a new search, so after two added pages a new
     * search asks for (query, 0, 60).
     */
    var end: Int = 20

    var start: Int = 0

    lateinit var ids: String

    lateinit var searchvalue: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        setSupportActionBar(findViewById(R.id.toolbar))
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.backbutton)
        }


        aController = applicationContext as Controller

        gridLayoutManager = GridLayoutManager(application, 2)
        recycler_list.layoutManager = gridLayoutManager

        // Loads the next page once the list is scrolled close to its end
        recycler_list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (dy > 0) {
                    val totalItemCount = gridLayoutManager.getItemCount()
                    val lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition()

                    // isFetch lets only one page request run at a time; it is set back to true
                    // when the page request ends, so a failed page is asked again.
                    if (isFetch) {
                        // Example: with 20 items loaded and the last visible position at 18, 20 <=
                        // 18 + 2 holds, so the next page is requested.
                        if (totalItemCount <= lastVisibleItem + 2) {
                            loadMoreFruits(searchvalue)
                            // Clearing the flag after the call is still in time, because the
                            // request callback runs later on the main thread.
                            isFetch = false
                        }
                    }
                }
            }
        })

        close_search.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Clearing the text fires onTextChanged, which hides this button and runs a search
                // for the empty text.
                edit_autocomplete.text.clear()
            }
        })

        edit_autocomplete.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                Log.d("SimpleSearchView", "Textchanged:$s")

                if (s == null || s.length == 0) {
                    close_search.visibility = View.GONE
                } else {
                    close_search.visibility = View.VISIBLE
                }
                // searchvalue is assigned after the request is sent. The response callbacks
                // compare their query against it only later, so they always see the newest text.
                loadFruits(s.toString())
                searchvalue = s.toString()
            }

            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

        })

        // Paired with the unregister call in onDestroy; the receiver keeps the cart bar in step
        // while this screen is alive.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            cartChangeReceiver,
            IntentFilter(CartBroadcastService.ACTION_CART_BROADCAST)
        )

        val productsArraylistSize = aController.productsArraylistSize
        if (productsArraylistSize > 0) {
            cart.visibility = View.VISIBLE
            var qty = 0
            var total = 0.0
            // Sums quantities and quantity times selling_Amount. Example: items with qty 2 at 50.0
            // and qty 1 at 30.0 give qty 3 and total 130.0, shown after the currency string as
            // "130.00 | 3 Items".
            for (i in 0 until productsArraylistSize) {
                qty += aController.getProducts(i).cart_qty
                total += aController.getProducts(i).cart_qty.toDouble() * aController.getProducts(i)
                    .selling_Amount
            }

            // Only counts above 1 take the plural, so 0 and 1 both read "Item".
            val value = if (qty > 1) {
                qty.toString() + " Items"
            } else {
                qty.toString() + " Item"
            }

            txt_amt.text = getString(R.string.Rs) + " " + DecimalFormat("0.00").format(total) + " | " + value

            cart.visibility = View.VISIBLE

            if (!isUp && productsArraylistSize > 0) {
                slideCart(cart, true)
            }
        } else {
            if (isUp) {
                slideCart(cart, false)
            }
            cart.visibility = View.GONE
        }

        // Opens MainActivity with op "cart" and closes this screen.
        txt_search_check.setOnClickListener { startActivity(Intent(this, MainActivity::class.java).putExtra("op", "cart")).also { finish() } }


    }

    /**
     * Takes qty and total from the broadcast extras, which default to 0 and 0.0. Whether the bar
     * is shown still depends on the product count in Controller, not on the extras.
     */
    private val cartChangeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {


            if (aController.productsArraylistSize > 0) {

                cart.visibility = View.VISIBLE

                val value = if (intent!!.getIntExtra("qty", 0) > 1) {
                    intent.getIntExtra("qty", 0).toString() + " Items"
                } else {
                    intent.getIntExtra("qty", 0).toString() + " Item"
                }

                txt_amt.text =
                    getString(R.string.Rs) + " " + DecimalFormat("0.00").format(intent.getDoubleExtra("total", 0.0)) + " | " + value

                if (!isUp && aController.productsArraylistSize > 0) {
                    slideCart(cart, true)
                }

            } else {
                if (isUp) {
                    slideCart(cart, false)
                }
                cart.visibility = View.GONE

            }

        }
    }

    /**
     * Sets isUp before starting the animation, so the callers' isUp checks already see the new
     * state.
     */
    fun slideCart(view: ConstraintLayout,up: Boolean) {
        if (up){
            isUp =true
            slideUp(view)
        }else{
            isUp=false
            slideDown(view)
        }
    }

    private fun setTabMargins(top: Int,bottom : Int) {
        // Replaces tab_linear's layout params with new wrap-content RelativeLayout params, so any
        // rules or side margins held by the old params are dropped.
        val layoutParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.setMargins(0, top, 0, bottom)
        tab_linear.layoutParams = layoutParams
    }



    private fun slideDown(view: View) {
        // Moves the view from its place down by its own height over 300 ms; fillAfter keeps the
        // end position.
        val animate = TranslateAnimation(
            0f,
            0f,
            0f,
            view.height.toFloat()
        )
        animate.duration = 300
        animate.fillAfter = true
        view.startAnimation(animate)
        view.clearAnimation()
    }


    private fun slideUp(view: View) {
        view.visibility = View.VISIBLE
        // The view is made visible first, then moved from one height below its place back up to
        // it.
        val animate = TranslateAnimation(
            0f,
            0f,
            view.height.toFloat(),
            0f
        )
        animate.duration = 300
        animate.fillAfter = true
        view.startAnimation(animate)
    }


    fun loadFruits(query: String) {
        start = 0
        try {
            val apiService = ApiClient.retrofit?.create(ApiServices::class.java)
            // Every search starts again from offset 0 and swaps in a new list and adapter, so
            // pages appended by loadMoreFruits are dropped.
            apiService!!.getSearchData(query, start, end).enqueue(object : Callback<Fruit> {
                override fun onResponse(
                    call: Call<Fruit>,
                    response: Response<Fruit>
                ) {
                    // A reply to an older query than the one typed now is dropped.
                    if (response.isSuccessful && query == searchvalue) {
                        val fruit = response.body()
                        Log.d("res_code", fruit!!.res_code)
                        try {
                            // Only res_code "1" counts as a hit; any other code hides the list but
                            // leaves the old adapter in place.
                            if (fruit.res_code.toString() == "1") {
                                fruitsList = fruit.getFruitData()!!
                                fruitAdapter = SearchAdapter(this@SearchActivity, fruitsList)
                                recycler_list.adapter = fruitAdapter
                                recycler_list.visibility = View.VISIBLE
                            } else {
                                recycler_list.visibility = View.GONE

                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                // Hides both the list and the empty view. An unsuccessful HTTP reply, by contrast,
                // changes nothing here.
                override fun onFailure(call: Call<Fruit>, t: Throwable) {
                    recycler_list.visibility = View.GONE
                    empty.visibility = View.GONE
                }
            })
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun loadMoreFruits(query: String) {
        // A modal loader covers the screen until the page request ends, and every path through the
        // callbacks dismisses it.
        val progressDialog = Dialog(this)
        progressDialog.setContentView(R.layout.dialog_loader)
        progressDialog.setCanceledOnTouchOutside(false)
        progressDialog.show()

        try {
            val apiService = ApiClient.retrofit?.create(ApiServices::class.java)
            // Asks for 20 rows from offset end. Example: with end at 20, this requests (query, 20,
            // 20); on a hit end becomes 40 for the next page.
            apiService!!.getSearchData(query, end, 20).enqueue(object : Callback<Fruit> {
                override fun onResponse(
                    call: Call<Fruit>,
                    response: Response<Fruit>
                ) {
                    // A non-2xx reply is routed to onFailure, so isFetch and the loader are reset
                    // the same way as for a network error.
                    if (response.isSuccessful) {
                        val fruit = response.body()

                        // A page for a query that is no longer typed, or with a code other than
                        // "1", is discarded and leaves end unchanged.
                        if (fruit!!.res_code.toString() == "1" && query == searchvalue) {

                            isFetch = true
                            end += 20

                            fruitsList.addAll(fruit.getFruitData()!!)
                            fruitAdapter.notifyDataSetChanged()
                            empty.visibility = View.GONE
                        } else {
                            isFetch = true

                        }
                        empty.visibility = View.GONE
                        progressDialog.dismiss()
                    } else onFailure(call, HttpException(response))
                }

                override fun onFailure(call: Call<Fruit>, t: Throwable) {
                    isFetch = true
                    progressDialog.dismiss()
                    empty.visibility = View.GONE

                }
            })
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    private fun showInputMethod(view: View) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Flags 0 asks for the soft keyboard with no extra show options.
        imm.showSoftInput(view, 0)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cartChangeReceiver)
    }

    override fun onBackPressed() {
        // super.onBackPressed finishes this screen; MainActivity is then started with op "new".
        super.onBackPressed()
        startActivity(Intent(this, MainActivity::class.java).putExtra("op","new"))
    }


}
