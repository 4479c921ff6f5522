/*
 * Binds one order's line items into order_detail_card rows, with each row's image loaded by Glide
 * and text showing the item name, the category, and the quantity with its net amount.
 */
package com.milevia.adapter

import android.app.Activity
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.milevia.fooddoor.R
import com.milevia.model.OrderDetailsData

import kotlinx.android.synthetic.main.order_detail_card.view.*

class OrderDetailsAdapter(
    private val context: Context,
    private var orderDetailsList: ArrayList<OrderDetailsData>
) :
    RecyclerView.Adapter<OrderDetailsAdapter.ViewHolder>() {

    lateinit var activity: Activity

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.order_detail_card, parent, false)
        activity = view.context as Activity
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = orderDetailsList[position]

        // Glide is tied to the application context rather than the activity. thumbnail(0.1f) first
        // shows a copy at a tenth of full size while the full image loads.
        Glide.with(context.applicationContext)
            .load(data.image)
            .thumbnail(0.1f)
            .into(holder.itemView.imageView)

        holder.itemView.txt_name.text = data.item_Name
        holder.itemView.txt_category.text = data.category_Name

        var qty = data.order_Qty
        // Only a quantity of exactly 1 takes the singular, so 0 shows "0 Items", and 3 with a net
        // amount of 150 shows "3 Items | ₹ 150".
        if (qty == 1) {
            holder.itemView.txt_total.text = "${qty} Item | ₹ ${data.net_Amount}"
        } else {
            holder.itemView.txt_total.text = "${qty} Items | ₹ ${data.net_Amount}"
        }
    }

    override fun getItemCount(): Int {
        return orderDetailsList.size
    }


    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {}
}
