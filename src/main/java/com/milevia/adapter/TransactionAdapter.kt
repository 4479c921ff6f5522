/*
 * Shows transactions in a RecyclerView, one row each, with narration, a reformatted timestamp and
 * the amount turned into points. Rows are inflated once, ViewHolder looks up their three
 * TextViews, and onBindViewHolder fills them per position. The "Point_Value" preference read
 * through PrefManager must be set and numeric before any row binds.
 */
package com.milevia.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.milevia.fooddoor.R
import com.milevia.model.TransactionData
import com.milevia.network.PrefManager

import java.text.SimpleDateFormat
import java.util.Locale

class TransactionAdapter(
    var context: Context,
    var list: List<TransactionData>
): RecyclerView.Adapter<TransactionAdapter.ViewHolder>(){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var view: View = LayoutInflater.from(context).inflate(R.layout.row_transaction, parent, false)
        return ViewHolder(view);
    }

    override fun getItemCount()= list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val transactionData = list.get(position)
        // For example, "03-15-2021 4:05:09 PM" becomes "15 Mar 21  04:05 PM" under an English
        // locale.
        val input = SimpleDateFormat("MM-dd-yyyy h:mm:ss a", Locale.getDefault())
        val output = SimpleDateFormat("dd MMM yy  hh:mm a", Locale.getDefault())

        val dateTime = transactionData.getDateTime()
        // Stays null (empty time text) when the date can't be parsed
        var date: String? = null

        val manager = PrefManager(context)

        try {
            // Any parse failure is caught, so a bad timestamp leaves the time blank but the rest
            // of the row still binds.
            date = output.format(input.parse(dateTime))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        holder.row_transaction_narration.text = transactionData.getNarration()
        val number = transactionData.amount.toString()
        val value = manager.getString("Point_Value")
        val points = (number.toDouble()/value!!.toDouble())

        // The sign is read from the amount's text, so a negative shows as "(-5.0)" in red and any
        // other as "(+5.0)" in green.
        if (number.contains("-")){
            holder.row_transaction_amount.text =  "("+points.toString()+")"
            holder.row_transaction_amount.setTextColor(context.resources.getColor(R.color.red_one))

        }else{
            holder.row_transaction_amount.text = "(+"+points.toString()+")"
            holder.row_transaction_amount.setTextColor(context.resources.getColor(R.color.green_one))
        }

        holder.row_transaction_time.text = date
    }

    /**
     * Holds the row's views so findViewById runs once per inflated row, not on every bind.
     */
    class ViewHolder(var itemview: View): RecyclerView.ViewHolder(itemview){
        var row_transaction_narration: TextView = itemView.findViewById(R.id.row_transaction_narration)
        var row_transaction_time: TextView = itemView.findViewById(R.id.row_transaction_time)
        var row_transaction_amount: TextView = itemView.findViewById(R.id.row_transaction_amount)

    }
}
