/*
 * Shows the items of an order in a list, each with an image, name, category, line total and a
 * quantity counter with plus and minus buttons. Each bind hands this adapter's list to the shared
 * Controller and reads the current quantity back from it. Each button click writes the new
 * quantity into the Controller's products and totals quantity and price over all of them. It then
 * sends those totals in a local cart broadcast under the "qty" and "total" extras. If a decrease
 * takes an item below its minimum order quantity, the item is removed, and emptying the order
 * clears the coupon and returns to MainActivity.
 */
package com.milevia.adapter

import android.annotation.SuppressLint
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
import android.widget.Toast

import com.bumptech.glide.Glide
import com.milevia.fooddoor.MainActivity
import com.milevia.fooddoor.R
import com.milevia.model.OrderDetailsData
import com.milevia.other.CartBroadcastService
import com.milevia.other.Controller

import java.text.DecimalFormat
import java.util.ArrayList

import kotlinx.android.synthetic.main.cart_item.view.*

class UpdateOrderAdapter(private val context: Context, private var orderDetailsList: ArrayList<OrderDetailsData>) :
    RecyclerView.Adapter<UpdateOrderAdapter.ViewHolder>() {

    // Set in onCreateViewHolder, so reading it before any holder has been created throws
    // UninitializedPropertyAccessException.
    lateinit var aController: Controller
    lateinit var activity: Activity


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.cart_item, parent, false)
        // The inflated view's context is cast to Activity; any other kind of context throws
        // ClassCastException here.
        activity = v.context as Activity
        aController= activity.applicationContext as Controller
        return ViewHolder(v)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val orderItem = orderDetailsList[position]
        holder.itemView.txt_name.movementMethod= ScrollingMovementMethod()
        Glide.with(context.applicationContext)
            .load(orderItem.image)
            .thumbnail(0.1f)
            .into(holder.itemView.imageView)

        holder.itemView.txt_name.text = orderItem.item_Name
        holder.itemView.txt_category.text = orderItem.category_Name
        Log.d("mytag","CART UNIT:"+orderItem.base_Unit)

            // Each branch shows selling_Amount × order_Qty with two decimals, then the base
            // quantity and unit; for example, 45.5 × 3 with base 1 dozen gives "₹ 136.50 | 1
            // dozen".
            if(orderItem.base_Unit == "dozen"){
                holder.itemView.txt_total.text = "₹ " + DecimalFormat("0.00").format((orderItem.selling_Amount)!! *(orderItem.order_Qty)!!) + " | " + orderItem.base_Qty + " " + orderItem.base_Unit
            }else if(orderItem.base_Unit == "piece"){
                holder.itemView.txt_total.text = "₹ " + DecimalFormat("0.00").format((orderItem.selling_Amount)!! *(orderItem.order_Qty)!!) + " | " + orderItem.base_Qty + " " + orderItem.base_Unit
            }else {
                holder.itemView.txt_total.text = "₹ " + DecimalFormat("0.00").format((orderItem.selling_Amount)!! * (orderItem.order_Qty)!!) + " | " + orderItem.base_Qty + " " + orderItem.base_Unit
            }


        holder.itemView.counter.text = orderItem.order_Qty.toString()

        // This one variable is captured by both click listeners below, so each click sees the
        // value left by the previous click on this row.
        var quantity:Int? = orderItem.order_Qty

        aController.setOrderProducts(orderDetailsList)
        val productsSize = aController.orderProductsArraylistSize

        // The first Controller product with the same item_Id makes the counter row visible, and
        // its quantity replaces the one from the list item.
        for (i in 0 until productsSize) {

            if (orderItem.item_Id== aController.getOrderProducts(i).item_Id){
                holder.itemView.linear_counter.visibility = View.VISIBLE
                quantity= aController.getOrderProducts(i).order_Qty

                holder.itemView.counter.text = aController.getOrderProducts(i).order_Qty.toString()
                break
            }

        }


        Log.d("minteger",quantity.toString()+"   "+productsSize)

        // Clicks at zero do nothing, so the quantity never goes below zero.
        holder.itemView.decrease.setOnClickListener { if (quantity!! > 0) {

            quantity = quantity!! - 1
            holder.itemView.counter.text = quantity.toString()

            var totalqty = 0
            var price = 0.0
            var orderIndex =0

            // Writes the new quantity into the matching product while summing quantity and price
            // over every product. orderIndex keeps the last match, or 0 if nothing matches.
            for (i in 0 until aController.orderProductsArraylistSize) {
                if (orderItem.item_Id== aController.getOrderProducts(i).item_Id){
                    aController.getOrderProducts(i).order_Qty = quantity!!
                    orderIndex = i

                }
                totalqty +=  aController.getOrderProducts(i).order_Qty!!
                price += (((aController.getOrderProducts(i).order_Qty)!!).toDouble() * (aController.getOrderProducts(i).selling_Amount)!!)

            }

            Log.d("minteger2", quantity.toString()+"  "+orderItem.min_Order_Qty!!+"  "+position+"  "+orderIndex)

            // Below the minimum order quantity the item is dropped from the order
            if(quantity!!<orderItem.min_Order_Qty!!) {
                // This takes the item's own share back out of the totals before it is removed.
                // With a minimum of 3, stepping from 3 to 2 stores 2, so 3 − 1 = 2 is subtracted
                // from totalqty. The price line subtracts the stored quantity × selling_Amount.
                totalqty -= orderItem.min_Order_Qty!! - 1
                price -= ((aController.getOrderProducts(orderIndex).order_Qty)!!).toDouble() * (aController.getOrderProducts(orderIndex).selling_Amount!!)
                aController.removeOrderProducts(orderIndex)
                notifyItemRemoved(position)
                notifyDataSetChanged()
                holder.itemView.linear_counter.visibility = View.GONE
                // Once the last product is gone, the four coupon fields are blanked and
                // MainActivity is started while this activity finishes.
                if(aController.orderProductsArraylistSize==0){
                    aController.coupon_value=""
                    aController.coupon_amt=""
                    aController.coupon_value_type=""
                    aController.coupon_code=""
                    activity.startActivity(Intent(context, MainActivity::class.java))
                    activity.finish()
                }
            }else {

                notifyItemChanged(position)
                notifyDataSetChanged()
            }
            // Sent after both the removal and the plain update, so listeners always get totals
            // that match the Controller's products.
            val intent = Intent(CartBroadcastService.ACTION_CART_BROADCAST)
            intent.putExtra("qty", totalqty)
            intent.putExtra("total", price)
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent)

        }}

        holder.itemView.increase.setOnClickListener {

            // The quantity and available stock are compared as doubles. With a stock of 5.0, the
            // quantity can rise to 5, and the next click shows the stock message instead.
            if (quantity!!.toDouble()  < orderItem.available_Stock!!.toDouble())
            {

                quantity = quantity!! + 1
                holder.itemView.counter.text = quantity.toString()

                var totalqty = 0
                var price = 0.0

                for (i in 0 until aController.orderProductsArraylistSize) {
                    if (orderItem.item_Id== aController.getOrderProducts(i).item_Id){
                        aController.getOrderProducts(i).order_Qty = quantity!!
                    }
                    totalqty +=  aController.getOrderProducts(i).order_Qty!!
                    price += (((aController.getOrderProducts(i).order_Qty)!!).toDouble() * (aController.getOrderProducts(i).selling_Amount)!!)

                }

                val intent = Intent(CartBroadcastService.ACTION_CART_BROADCAST)
                intent.putExtra("qty", totalqty)
                intent.putExtra("total", price)

                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent)
                notifyItemChanged(position)
                notifyDataSetChanged()

            } else {

                // Keeps the part of the stock's string form before the first ".", so 12.0 is shown
                // as "12".
                val stock = orderItem.available_Stock.toString().split(".")
                Toast.makeText(
                    context, "Avalible Stock " + stock[0] + " " + orderItem.base_Unit,
                    Toast.LENGTH_LONG
                )

                    .show()
            }
        }
    }

    // The row count follows the list passed to the constructor, not the Controller's product
    // count.
    override fun getItemCount(): Int = orderDetailsList.size


    // Declared inner, so each holder keeps a reference to the adapter. Row views are reached
    // through itemView's synthetic properties from the cart_item layout.
    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v)

}
