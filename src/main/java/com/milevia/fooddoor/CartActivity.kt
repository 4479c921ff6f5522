/*
 * Shows the cart held by the application-wide Controller and leads on to the bill summary.
 * onCreate walks the Controller's products once to add up the total quantity and amount, and to
 * build matching comma-separated id and quantity strings. It then copies the same products into a
 * list for CartAdapter to show in the RecyclerView. The check button opens BillSummeryActivity,
 * and both back and the up arrow end on SearchActivity.
 */
package com.milevia.fooddoor

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.MenuItem

import com.milevia.adapter.CartAdapter
import com.milevia.model.FruitData
import com.milevia.network.PrefManager
import com.milevia.other.Controller

import kotlinx.android.synthetic.main.activity_cart.*

class CartActivity : AppCompatActivity() {
    private var qty = 0
    private var total = 0

    private var item_id = ""
    private var item_qty = ""

    private lateinit var prefManager: PrefManager
    private lateinit var aController: Controller

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cart)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.backbutton)

        prefManager = PrefManager(this)
        aController = applicationContext as Controller

        val size = aController.productsArraylistSize
        if (size > 0) {

            for (i in 0 until size) {

                // Each product adds cart_qty times its selling amount: items with quantities 2 at
                // "30" and 1 at "50" give qty 3 and total 110. The !! fails if selling_Amount is
                // null.
                qty = qty + aController.getProducts(i).cart_qty
                total =
                    total + (aController.getProducts(i).cart_qty * aController.getProducts(i).selling_Amount!!.toInt())

                // Build comma-separated lists of item ids and their quantities
                if (item_id.length == 0) {

                    // The first product starts each string with no leading separator, so ids 4 and
                    // 9 become "4, 9" and their quantities "2, 1".
                    item_id = aController.getProducts(i).item_Id.toString()
                    item_qty = aController.getProducts(i).cart_qty.toString()

                } else {

                    item_id = item_id + ", " + aController.getProducts(i).item_Id.toString()
                    item_qty = item_qty + ", " + aController.getProducts(i).cart_qty.toString()
                }
            }
        }

        // The list keeps the Controller's product order and holds the products that getProducts
        // returns.
        val array = ArrayList<FruitData>()

        for (i in 0 until size) {
            array.add(aController.getProducts(i))
        }

        val mAdapter = CartAdapter(this, array)
        val mLinearLayoutManager = LinearLayoutManager(this)
        recycler_list.layoutManager = mLinearLayoutManager
        recycler_list.adapter = mAdapter

        txt_cart_check.setOnClickListener {

            val i = Intent(this@CartActivity, BillSummeryActivity::class.java)
            startActivity(i)
        }


    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The up arrow goes through onBackPressed, so it also leads to SearchActivity.
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }


    // super.onBackPressed runs the default back handling first, and then a new SearchActivity is
    // started.
    override fun onBackPressed() {
        super.onBackPressed()

        val intent = Intent(this@CartActivity, SearchActivity::class.java)
        startActivity(intent)

    }
}
