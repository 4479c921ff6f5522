/*
 * Shows each cart item in a RecyclerView row and lets the user raise or lower its quantity.
 * Quantities live in two places, matched by item_Id: the adapter's own fruitList and the
 * application-wide Controller's product list. Each click writes the new count into the Controller,
 * re-sums quantity and amount over the Controller's whole list, and sends the sums as a local
 * broadcast with "qty" and "total" extras. Falling below min_Order_Qty removes the item from both
 * lists, and an empty cart clears the coupon fields and returns to MainActivity.
 */
package com.milevia.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.RecyclerView
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.milevia.fooddoor.MainActivity
import com.milevia.fooddoor.R
import com.milevia.model.FruitData
import com.milevia.other.CartBroadcastService
import com.milevia.other.Controller

/**
 * fruitList is the caller's ArrayList object, so the removeAt in the decrease handler also shrinks
 * the list the caller holds.
 */
class CartAdapter(private val context: Context, private var fruitList: ArrayList<FruitData>) : RecyclerView.Adapter<CartAdapter.ViewHolder>() {
    /**
     * Both lateinit fields are set only in onCreateViewHolder, so reading them before the first
     * holder is created throws UninitializedPropertyAccessException.
     */
    lateinit var aController: Controller
    lateinit var activity: Activity

    override fun getItemCount(): Int {
        return this.fruitList.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.cart_item, viewGroup, false)
        // The inflated view's context must be an Activity and the application must be a
        // Controller, or these casts throw ClassCastException.
        activity = view.context as Activity
        aController = activity.applicationContext as Controller
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val fruitData = this.fruitList[position]
        viewHolder.itemView.findViewById<TextView>(R.id.txt_name).movementMethod = ScrollingMovementMethod()
        // thumbnail(0.1f) makes Glide show a copy at a tenth of full size while the full image
        // loads.
        Glide.with(this.context.applicationContext).load(fruitData.image).thumbnail(0.1f).into(viewHolder.itemView.findViewById<ImageView>(R.id.imageView))
        viewHolder.itemView.findViewById<TextView>(R.id.txt_name).text = fruitData.item_Name
        viewHolder.itemView.findViewById<TextView>(R.id.txt_category).text = fruitData.category_Name
        Log.d("mytag","CART UNIT:"+fruitData.base_Unit);
        if (fruitData.base_Unit == "dozen") {

            // Line total is price times quantity with two decimals: a selling_Amount of 40.0 and a
            // cart_qty of 3 give "₹ 120.00 | " followed by base_Qty and base_Unit.
            viewHolder.itemView.findViewById<TextView>(R.id.txt_total).text = "₹ " + java.text.DecimalFormat("0.00").format(fruitData.selling_Amount * fruitData.cart_qty.toDouble()) + " | " + fruitData.base_Qty + " " + fruitData.base_Unit

        } else if (fruitData.base_Unit == "piece") {
            viewHolder.itemView.findViewById<TextView>(R.id.txt_total).text = "₹ " + java.text.DecimalFormat("0.00").format(fruitData.selling_Amount * fruitData.cart_qty.toDouble()) + " | " + fruitData.base_Qty + " " + fruitData.base_Unit

        } else {
            viewHolder.itemView.findViewById<TextView>(R.id.txt_total).text = "₹ " + java.text.DecimalFormat("0.00").format(fruitData.selling_Amount * fruitData.cart_qty.toDouble()) + " | " + fruitData.base_Qty + " " + fruitData.base_Unit

        }


        // Starts from fruitList's count but takes the Controller's count when the item is in the
        // cart. Both click listeners capture this one variable, so they share a single counter for
        // this bind.
        var quantity = fruitData.cart_qty
        // Linear scan by item_Id, and the break keeps only the first match.
        for (index in 0 until aController.productsArraylistSize) {
            if (fruitData.item_Id == aController.getProducts(index).item_Id) {
                viewHolder.itemView.findViewById<LinearLayout>(R.id.linear_counter).visibility = View.VISIBLE
                quantity = aController.getProducts(index).cart_qty
                viewHolder.itemView.findViewById<TextView>(R.id.counter).text = aController.getProducts(index).cart_qty.toString()
                break
            }
        }

        viewHolder.itemView.findViewById<Button>(R.id.decrease).setOnClickListener(object : View.OnClickListener {

            override // android.view.View.OnClickListener
            fun onClick(view: View?) {

                // At zero a click does nothing, so the count never goes negative.
                if (quantity > 0) {
                    quantity--
                    viewHolder.itemView.findViewById<TextView>(R.id.counter).text = quantity.toString()
                    var amount = 0.0
                    var total_qty = 0
                    val size = aController.productsArraylistSize
                    var cartIndex = 0
                    // Writes the new quantity into the matching product, then sums quantity and
                    // amount over the whole cart in the same pass; cartIndex keeps the matching index.
                    for (index in 0 until size) {

                        if (fruitData.item_Id == aController.getProducts(index).item_Id) {
                            aController.getProducts(index).cart_qty = quantity
                            cartIndex = index
                        }

                        total_qty += aController.getProducts(index).cart_qty
                        amount += aController.getProducts(index).cart_qty.toDouble() * aController.getProducts(index).selling_Amount
                    }
                    // Below the minimum order quantity the item is dropped from the cart
                    if (quantity < fruitData.min_Order_Qty!!) {
                        // When the count has just fallen from min_Order_Qty to min_Order_Qty - 1,
                        // the loop above added exactly min_Order_Qty - 1 for this item. This
                        // subtraction takes it out of the total: with a minimum of 3, quantity 2
                        // is subtracted. A null min_Order_Qty throws NullPointerException at the
                        // check above.
                        total_qty -= fruitData.min_Order_Qty!! - 1
                        // Must run before removeProducts, while cartIndex still points at this
                        // product.
                        amount -= aController.getProducts(cartIndex).cart_qty.toDouble() * aController.getProducts(cartIndex).selling_Amount
                        // Removes the Controller entry first, then the adapter row at the position
                        // captured when this row was bound. notifyDataSetChanged rebinds the rows,
                        // so the listeners pick up fresh positions.
                        aController.removeProducts(cartIndex)
                        fruitList.removeAt(position)
                        notifyItemRemoved(position)
                        notifyDataSetChanged()
                        viewHolder.itemView.findViewById<LinearLayout>(R.id.linear_counter).visibility = View.GONE
                        // Once the last product is gone, the coupon strings are reset to empty,
                        // MainActivity is started and this activity is finished.
                        if (aController.productsArraylistSize == 0) {
                            aController.coupon_value = ""
                            aController.coupon_amt = ""
                            aController.coupon_value_type = ""
                            aController.coupon_code = ""
                            this@CartAdapter.activity.startActivity(Intent(this@CartAdapter.context, MainActivity::class.java))
                            this@CartAdapter.activity.finish()
                        }
                    } else {
                        notifyItemChanged(position)
                        notifyDataSetChanged()
                    }
                    // Any receiver registered with LocalBroadcastManager for this action gets the
                    // new cart totals.
                    val intent = Intent(CartBroadcastService.ACTION_CART_BROADCAST)
                    intent.putExtra("qty", total_qty)
                    intent.putExtra("total", amount)
                    LocalBroadcastManager.getInstance(this@CartAdapter.activity).sendBroadcast(intent)

                }
            }
        })

        viewHolder.itemView.findViewById<Button>(R.id.increase).setOnClickListener(object : View.OnClickListener {
            override// android.view.View.OnClickListener
            fun onClick(view: View?) {

                // Stock is compared as a Double, and a null available_Stock throws
                // NullPointerException.
                if (quantity.toDouble() < fruitData.available_Stock!!) {

                    val size = aController.productsArraylistSize
                    quantity++
                    viewHolder.itemView.findViewById<TextView>(R.id.counter).text = quantity.toString()
                    var amount = 0.0
                    var total_qty = 0
                    // Same pass as in the decrease handler, except nothing is removed, so there is
                    // no minimum check on the way up.
                    for (index in 0 until size) {
                        if (fruitData.item_Id == aController.getProducts(index).item_Id) aController.getProducts(index).cart_qty = quantity
                        total_qty += aController.getProducts(index).cart_qty
                        amount += aController.getProducts(index).cart_qty.toDouble() * aController.getProducts(index).selling_Amount

                    }
                    val intent = Intent(CartBroadcastService.ACTION_CART_BROADCAST)
                    intent.putExtra("qty", total_qty)
                    intent.putExtra("total", amount)
                    LocalBroadcastManager.getInstance(this@CartAdapter.activity).sendBroadcast(intent)
                    notifyItemChanged(position)
                    notifyDataSetChanged()
                } else {
                    // Splitting the stock's string at "." drops the fractional part, so 12.0 shows
                    // as "12".
                    Toast.makeText(this@CartAdapter.context, "Avalible Stock " + fruitData.available_Stock.toString().split(".")[0] + " " + fruitData.base_Unit, Toast.LENGTH_LONG).show()

                }
            }
        })
    }

    /**
     * The holder keeps no view references, so each bind and each click looks its views up again
     * with findViewById.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
