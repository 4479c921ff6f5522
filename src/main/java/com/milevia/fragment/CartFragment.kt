/*
 * Shows the cart held by the application-level Controller in a vertical list and sets the action
 * bar title to "My Cart". When the activity is created, it walks the Controller's products once to
 * add up item count and price total and to build comma-separated id and quantity strings. It then
 * reads them again to fill the list handed to CartAdapter.
 */
package com.milevia.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.milevia.adapter.CartAdapter
import com.milevia.fooddoor.MainActivity
import com.milevia.fooddoor.R
import com.milevia.model.FruitData
import com.milevia.network.PrefManager
import com.milevia.other.Controller
import kotlinx.android.synthetic.main.fragment_cart.view.*
import java.util.ArrayList

class CartFragment : Fragment() {
    /**
     * Running sums and joined strings filled only in onActivityCreated; they start empty, so each
     * new fragment begins from zero.
     */
    private var qty = 0
    private var total = 0
    private var item_id = ""
    private var item_qty = ""
    private lateinit var prefManager: PrefManager
    private lateinit var aController: Controller

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_cart, container, false)
    }


    /**
     * The view must already exist, because recycler_list is looked up on it here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        prefManager = PrefManager(context!!)
        // Assumes the application object is a Controller; any other type makes this cast throw.
        aController=activity!!.applicationContext as Controller
        val cart_count=aController.productsArraylistSize

        if(cart_count>0) {
            for (i in 0 until cart_count) {
                val item = aController.getProducts(i)
                qty += item.cart_qty
                // Line price is unit price times quantity, e.g. selling_Amount "50" with cart_qty
                // 2 adds 100.
                total += (item.selling_Amount.toInt()) * (item.cart_qty)
                // The first item starts the strings with no separator; for ids 3 and 7 with
                // quantities 2 and 1 the result is "3, 7" and "2, 1".
                if (item_id.isEmpty()) {
                    item_id = item.item_Id.toString()
                    item_qty = item.cart_qty.toString()
                }else{
                    item_id+= ", "+item.item_Id.toString()
                    item_qty += ", "+ item.cart_qty.toString() 
                }

            }

        }
        // A fresh list of the same cart entries is built for the adapter; it stays empty when the
        // cart count is zero.
        val products = ArrayList<FruitData>()

        for(i in 0 until cart_count) {

            products.add(aController.getProducts(i))
        }

        val adapter = CartAdapter(context!!, products)
        val linearLayoutManager = LinearLayoutManager(context!!)

        view!!.recycler_list.layoutManager = linearLayoutManager
        view!!.recycler_list.adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        (activity as MainActivity).supportActionBar!!.title = "My Cart"

    }


}
