/*
 * Shows a list of products in a RecyclerView on the search screen and lets the user put them in
 * the shared cart held by the application's Controller. onBindViewHolder fills each card, reads
 * the cart to restore its counter, and hands price scaling to unitCon. It then wires the add,
 * decrease, increase and image buttons. Each cart change sums quantities and totals over every
 * Controller product and sends them out as a local broadcast. getFilter narrows the shown list by
 * a name query, and every bind reads mFilteredList.
 */
package com.milevia.adapter

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.milevia.fooddoor.R
import com.milevia.fooddoor.SearchActivity
import com.milevia.model.FruitData
import com.milevia.other.CartBroadcastService
import com.milevia.other.Controller

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class SearchAdapter(private val context: Context, private var fruitList: ArrayList<FruitData>?) : RecyclerView.Adapter<SearchAdapter.ViewHolder>(), Filterable {
    /**
     * Starts as the same list object as fruitList. An empty query in getFilter points it back at
     * fruitList, and it is null only when fruitList was passed as null.
     */
    private var mFilteredList: ArrayList<FruitData>? = fruitList
    /**
     * Highest position that has already played the entry animation, so scrolling back over earlier
     * rows does not animate them again.
     */
    var lastPosition = -1
    lateinit var aController: Controller
    lateinit var activity: SearchActivity
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.fruit_card, parent, false)
        // Casts that throw unless the adapter's context is a SearchActivity and the application
        // object is a Controller; the lateinit fields are set here before any bind reads them.
        activity = context as SearchActivity
        aController = activity.applicationContext as Controller
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Compares against lastPosition so that only rows appearing below the furthest one seen so
        // far slide in; onViewDetachedFromWindow cancels a running animation when the row leaves
        // the screen.
        if (position > lastPosition) {
            val animation = AnimationUtils.loadAnimation(context,
                    R.anim.up_from_bottom)
            holder.itemView.startAnimation(animation)
            lastPosition = position
        }
        // Local to this bind, but captured by the add, decrease and increase listeners below, so
        // all three share one running count for this row until it is bound again.
        var quantity = 0
        val fruitData = mFilteredList!![position]

        Glide.with(context).load(fruitData.image).into(holder.itemView.findViewById<ImageView>(R.id.imageView))

        holder.itemView.findViewById<TextView>(R.id.txt_title).text = fruitData.item_Name
        // Throws if the item has no offer name; an empty name and "NO OFFER" both hide the offer
        // and struck-through MRP views.
        val offer_Name: String = fruitData.offer_Name!!
        if ((offer_Name.isEmpty() || offer_Name == "NO OFFER"))
        {
            holder.itemView.findViewById<TextView>(R.id.txt_offer).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.txt_mrp).visibility = View.GONE
        } else {
            holder.itemView.findViewById<TextView>(R.id.txt_offer).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.txt_offer).text = fruitData.offer_Name
        }


        // Take over the cart state of this item if it is already in the cart
        for (i in 0 until aController.getProductsArraylistSize()) {
            // A match copies the cart's quantity, units and amounts onto the list item, so the
            // unit scaling and the stock checks below work from the values already in the cart.
            if (fruitData.item_Id.equals(aController.getProducts(i).item_Id)) {
                holder.itemView.findViewById<Button>(R.id.btn_add).visibility = View.GONE
                holder.itemView.findViewById<LinearLayout>(R.id.linear_counter).visibility = View.VISIBLE
                quantity = aController.getProducts(i).cart_qty
                holder.itemView.findViewById<TextView>(R.id.counter).text = aController.getProducts(i).cart_qty.toString()

                fruitData.base_Qty = aController.getProducts(i).base_Qty
                fruitData.base_Unit = aController.getProducts(i).base_Unit

                fruitData.cart_qty = aController.getProducts(i).cart_qty
                fruitData.selling_Amount = aController.getProducts(i).selling_Amount
                fruitData.MRP = aController.getProducts(i).MRP
                fruitData.disc_Amount = aController.getProducts(i).disc_Amount
                fruitData.referral_Amount = aController.getProducts(i).referral_Amount


            } else {
                // After a match, fruitData.cart_qty already equals the cart quantity, so later
                // non-matching entries reassign the same number. With an empty cart, quantity
                // stays 0.
                quantity = fruitData.cart_qty
            }
        }

        // Picks unitCon's step count and divisor from the base quantity and unit. For example,
        // "500" with "gm" gives size 4 and div 2, so a price of 60 per 500 gm becomes 30 per 250
        // gm and labels 250 gm, 500 gm, 750 gm and 1 kg. Any other base, or a unit that does not
        // match, keeps a single undivided step.
        when (fruitData.base_Qty) {
            "1" -> {
                if (fruitData.base_Unit == "kg") {
                    unitCon(fruitData, holder, 4, 4, true)

                } else
                    unitCon(fruitData, holder, 1, 1, false)

            }
            "500" -> {
                if (fruitData.base_Unit == "gm") {
                    unitCon(fruitData, holder, 4, 2, true)
                } else unitCon(fruitData, holder, 1, 1, false)
            }
            "250" -> {
                if (fruitData.base_Unit == "gm") {
                    unitCon(fruitData, holder, 4, 1, true)
                } else unitCon(fruitData, holder, 1, 1, false)
            }
            "750" -> {
                if (fruitData.base_Unit == "gm") {

                    unitCon(fruitData, holder, 4, 3, true)

                } else unitCon(fruitData, holder, 1, 1, false)
            }

            else -> {
                unitCon(fruitData, holder, 1, 1, false)

            }
        }
        Log.d("banab", "" + fruitData.available_Stock)
        // Throws if stock is null. With no stock the add button is hidden and the out-of-stock
        // label shows; otherwise the add button is shown again, because the view may be reused
        // from an item that was out of stock.
        if (fruitData.available_Stock!! <= 0) {
            holder.itemView.findViewById<TextView>(R.id.txt_OFT).visibility = View.VISIBLE
            holder.itemView.findViewById<Button>(R.id.btn_add).visibility = View.GONE
        }
        else {
            holder.itemView.findViewById<TextView>(R.id.txt_OFT).visibility = View.GONE
            holder.itemView.findViewById<Button>(R.id.btn_add).visibility = View.VISIBLE
        }

        holder.itemView.findViewById<Button>(R.id.btn_add).setOnClickListener(object : View.OnClickListener {



            override fun onClick(v: View) {
                // Offer multiples of the minimum order quantity
                val popup = PopupMenu(context,
                        holder.itemView.findViewById<Button>(R.id.btn_add),R.style.popupMenuStyleitem)
                var i = 1
                while (i < 6) {

                    // Menu entries are the minimum order quantity times 1 to 5. With a minimum of
                    // 2 they read 2, 4, 6, 8 and 10, and the click handler parses the chosen title
                    // back into an Int.
                    popup.menu.add((fruitData.min_Order_Qty!! * i).toString())
                    i++
                }
                popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                    override fun onMenuItemClick(item: MenuItem): Boolean {
                        // A choice above the available stock changes nothing and only shows a
                        // toast. For example, choosing 6 with stock 5.0 shows "Avalible Stock 5"
                        // followed by the unit.
                        if (item.toString().toInt() <= fruitData.available_Stock!!)
                        {
                            Log.d("items", "$item pos ")
                            holder.itemView.findViewById<TextView>(R.id.counter).text = "" + item.toString()
                            fruitData.cart_qty = item.toString().toInt()
                            quantity = fruitData.cart_qty
                            holder.itemView.findViewById<Button>(R.id.btn_add).visibility = View.GONE
                            holder.itemView.findViewById<LinearLayout>(R.id.linear_counter).visibility = View.VISIBLE



                            // After the item is handed to the Controller, the loop totals every
                            // cart entry. Two units at 50 and one at 30 give qty 3 and total
                            // 130.0, which are sent under the "qty" and "total" extras.
                            aController.setProducts(fruitData)
                            var qty = 0
                            var total = 0.0
                            var i = 0
                            while (i < aController.getProductsArraylistSize()) {

                                qty += aController.getProducts(i).cart_qty;
                                total += (aController.getProducts(i).cart_qty.toDouble() * aController.getProducts(i).selling_Amount);
                                i++
                            }
                            val intent = Intent(CartBroadcastService.ACTION_CART_BROADCAST)
                            intent.putExtra("qty", qty)
                            intent.putExtra("total", total)
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent)
                        }

                        else{
                            // The stock value is printed and cut at the first dot, so 12.0 shows
                            // as "12".
                            Toast.makeText(context, "Avalible Stock " + fruitData.available_Stock!!.toString().split(".")[0] + " " + fruitData.base_Unit, Toast.LENGTH_LONG).show()
                        }

                        return true
                    }
                })
                popup.show()
            }
        })

        holder.itemView.findViewById<Button>(R.id.decrease).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // A tap at zero is ignored and sends no broadcast.
                if (quantity > 0) {
                    quantity -= 1
                    holder.itemView.findViewById<TextView>(R.id.counter).text = quantity.toString()
                    var qty = 0
                    var total = 0.0
                    var i = 0
                    // Holds the cart position of this item, found by matching item_Id. It stays 0
                    // when the item is not in the cart.
                    var index = 0
                    // Writes the reduced count into the matching cart entry and sums all entries
                    // in the same pass, so qty and total already include the new count.
                    while (i < aController.getProductsArraylistSize()) {
                        if (fruitData.item_Id.equals(aController.getProducts(i).item_Id)) {
                            aController.getProducts(i).cart_qty = quantity
                            index = i

                        }
                        qty += aController.getProducts(i).cart_qty;
                        total += (aController.getProducts(i).cart_qty.toDouble() * aController.getProducts(i).selling_Amount);
                        i++
                    }


                    // Below the minimum order quantity the item leaves the cart
                    if (quantity < fruitData.min_Order_Qty!!) {
                        qty -= (fruitData.min_Order_Qty!! - 1)
                        // Takes the removed entry's contribution out of the total, because the
                        // loop above counted it before removeProducts drops it. The add button is
                        // then shown again in place of the counter.
                        total -= (aController.getProducts(index).cart_qty.toDouble() * aController.getProducts(index).selling_Amount)
                        aController.removeProducts(index)

                        holder.itemView.findViewById<Button>(R.id.btn_add).visibility = View.VISIBLE
                        holder.itemView.findViewById<LinearLayout>(R.id.linear_counter).visibility = View.GONE
                    }

                    val intent = Intent(CartBroadcastService.ACTION_CART_BROADCAST)
                    intent.putExtra("qty", qty)
                    intent.putExtra("total", total)
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent)
                }
            }
        })
        holder.itemView.findViewById<Button>(R.id.increase).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                // Going up is limited by available stock rather than the minimum order: at
                // quantity 5 with stock 5.0 the tap only shows the stock toast.
                if (quantity < fruitData.available_Stock!!)
                {
                    quantity++
                    holder.itemView.findViewById<TextView>(R.id.counter).text = quantity.toString()
                    var i = 0
                    var qty = 0
                    var total = 0.0
                    while (i < aController.getProductsArraylistSize()) {
                        if (fruitData.item_Id.equals(aController.getProducts(i).item_Id)) {
                            // Only the cart entry with this item_Id gets the new count; all the
                            // other entries are just summed into the broadcast totals.
                            aController.getProducts(i).cart_qty = quantity
                        }
                        qty += aController.getProducts(i).cart_qty;
                        total += (aController.getProducts(i).cart_qty.toDouble() * aController.getProducts(i).selling_Amount);
                        i++
                    }

                    val intent = Intent(CartBroadcastService.ACTION_CART_BROADCAST)
                    intent.putExtra("qty", qty)
                    intent.putExtra("total", total)
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent)

                }

                else
                {
                    Toast.makeText(context, "Avalible Stock " + fruitData.available_Stock!!.toString().split(".")[0] + " " + fruitData.base_Unit, Toast.LENGTH_LONG).show()
                }


            }
        })

        holder.itemView.findViewById<ImageView>(R.id.imageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Builds a new detail dialog on every image tap and fills it from this item's
                // fields.
                val dialog = Dialog(context)
                dialog.setContentView(R.layout.activity_fruit_detail)
                dialog.findViewById<TextView>(R.id.txt_name).text = fruitData.item_Name.toString()
                dialog.findViewById<TextView>(R.id.txt_category).text = fruitData.category_Name.toString()

                // A "kg" or "gm" unit, which has no space, prints the base quantity before the
                // unit, as in "₹ 40.0/500 gm". Any other unit is printed on its own after the
                // slash.
                if ((fruitData.base_Unit != null) && (fruitData.base_Unit == "kg")) {
                    if ((fruitData.base_Unit).toString().contains(" ")) {
                        dialog.findViewById<TextView>(R.id.txt_price).text = "₹ " + fruitData.selling_Amount + "/" + fruitData.base_Unit
                    } else
                        dialog.findViewById<TextView>(R.id.txt_price).text = "₹ " + fruitData.selling_Amount + "/" + fruitData.base_Qty + " " + fruitData.base_Unit

                } else if ((fruitData.base_Unit != null) && (fruitData.base_Unit == "gm")) {
                    if ((fruitData.base_Unit).toString().contains(" ")) {
                        dialog.findViewById<TextView>(R.id.txt_price).text = "₹ " + fruitData.selling_Amount + "/" + fruitData.base_Unit
                    } else
                        dialog.findViewById<TextView>(R.id.txt_price).text = "₹ " + fruitData.selling_Amount + "/" + fruitData.base_Qty + " " + fruitData.base_Unit
                } else {

                    dialog.findViewById<TextView>(R.id.txt_price).text = "₹ " + fruitData.selling_Amount + "/" + fruitData.base_Unit


                }
                if (fruitData.offer_Name == "NO OFFER") {
                    dialog.findViewById<LinearLayout>(R.id.ll).visibility = View.GONE
                } else {
                    dialog.findViewById<LinearLayout>(R.id.ll).visibility = View.VISIBLE
                    dialog.findViewById<TextView>(R.id.txt_offer).text = fruitData.offer_Name.toString()
                }
                // Kotlin's toString on a null description gives "null". This check therefore hides
                // the text view both for a missing description and for the literal text "null".
                if (fruitData.item_Description.toString() == "null") {
                    dialog.findViewById<TextView>(R.id.txt_desc).visibility = View.GONE
                } else {
                    dialog.findViewById<TextView>(R.id.txt_desc).text = fruitData.item_Description.toString()
                }
                Glide.with(context).load(fruitData.image.toString()).apply(RequestOptions.circleCropTransform()).into(dialog.findViewById<ImageView>(R.id.imageView))
                dialog.findViewById<ImageView>(R.id.iv_cancel).setOnClickListener { dialog.dismiss() }


                dialog.show()
                // Throws if the dialog has no window. The background is cleared after show, so the
                // dialog layout draws without the default frame.
                dialog.window!!.setBackgroundDrawable(null)


            }
        })


    }

    /**
     * Stops a slide-in animation that is still running when the row is scrolled off screen.
     */
    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.itemView.clearAnimation()
    }


    override fun getItemCount(): Int {
        // Counts the filtered list, not fruitList, and returns 0 when it is null.
        return if (mFilteredList != null) mFilteredList!!.size else 0
    }

    /**
     * Returning the position makes every row its own view type. RecyclerView then reuses a holder
     * only for the same position, and onCreateViewHolder runs for each new position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemId(position: Int): Long {
        // Ids are positions, so an item's id changes when filtering moves it to another position.
        return position.toLong()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view)


    /**
     * Fills per-step arrays of price labels, quantities, units and amounts for size steps, then
     * sets the card's MRP and selling-price text. When flag is true, each amount is first divided
     * by div to get a 250 gm price. The i-th step then multiplies it by i, labelled i × 250 gm.
     */
    fun unitCon(fruitData: FruitData, holder: ViewHolder, size: Int, div: Int, flag: Boolean) {
        val priceLabels = arrayOfNulls<String>(size)
        val base_Qty = arrayOfNulls<String>(size)
        val mrp = arrayOfNulls<String>(size)
        val baseunit = arrayOfNulls<String>(size)
        val discamount = arrayOfNulls<String>(size)
        val referralAmounts = arrayOfNulls<String>(size)
        val sellingamount = arrayOfNulls<String>(size)
        /**
         * ORs in the strike-through flag so the MRP text keeps its other paint flags.
         */
        holder.itemView.findViewById<TextView>(R.id.txt_mrp).setPaintFlags(holder.itemView.findViewById<TextView>(R.id.txt_mrp).getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG);


        if (flag) {
            // Prices per 250 gm step
            var sellingSingle : Double = fruitData.selling_Amount / div
            var mrpSingle : Double = fruitData.MRP / div
            var discamountSingle : Double = fruitData.disc_Amount / div
            var referralSingle : Double = fruitData.referral_Amount!!/ div

            var i = 1
            while (i <= priceLabels.size) {
                base_Qty[i - 1] = (i*250).toString()
                baseunit[i - 1] = "gm";
                var returnString : String = base_Qty[i - 1].toString()+ " " + baseunit[i - 1]

                // The fourth step, 1000 gm, is relabelled "1 kg". Its price is still four times
                // the 250 gm price.
                if (returnString == "1000 gm"){
                    baseunit[i - 1] = "kg";
                    base_Qty[i - 1] = "1";
                    returnString = base_Qty[i - 1].toString()+ " " + baseunit[i - 1]
                }

                // Rounding to two decimals and parsing back to Double drops trailing zeros, e.g.
                // 50.0 prints as "50.0". The format always writes "." so that toDouble can read it
                // back, whatever the device's locale.
                priceLabels[i - 1] = "₹ " + DecimalFormat("0.00", DecimalFormatSymbols(Locale.US)).format((sellingSingle * (i))).toDouble() + "/" + returnString
                sellingamount[i - 1] = DecimalFormat("0.00", DecimalFormatSymbols(Locale.US)).format((sellingSingle * (i))).toDouble().toString()
                mrp[i - 1] = DecimalFormat("0.00", DecimalFormatSymbols(Locale.US)).format((mrpSingle * (i))).toDouble().toString()
                discamount[i - 1] = DecimalFormat("0.00", DecimalFormatSymbols(Locale.US)).format((discamountSingle * (i))).toDouble().toString()
                referralAmounts[i - 1] = DecimalFormat("0.00", DecimalFormatSymbols(Locale.US)).format((referralSingle * (i))).toDouble().toString()
                i++
            }

            // The struck-through MRP shows the full item MRP for its own base quantity and unit,
            // not the 250 gm price.
            holder.itemView.findViewById<TextView>(R.id.txt_mrp).text = "₹ " + DecimalFormat("0.00", DecimalFormatSymbols(Locale.US)).format(fruitData.MRP).toDouble().toString()+ "/"+fruitData.base_Qty+" "+fruitData.base_Unit
        }
        else {
            // Without unit stepping, size is 1 at every call above, so this loop runs once, for i
            // equal to 1. Quantity and unit are taken straight from the item.
            var i = 1
            while (i <= priceLabels.size) {
                priceLabels[i - 1] = "₹ " + DecimalFormat("0.00", DecimalFormatSymbols(Locale.US)).format((fruitData.selling_Amount * i)).toDouble() * i + "/" + fruitData.base_Qty + " " + fruitData.base_Unit
                sellingamount[i - 1] = DecimalFormat("0.00", DecimalFormatSymbols(Locale.US)).format((fruitData.selling_Amount * i)).toDouble().toString()
                mrp[i - 1] = DecimalFormat("0.00", DecimalFormatSymbols(Locale.US)).format((fruitData.MRP * i)).toDouble().toString()
                discamount[i - 1] = DecimalFormat("0.00", DecimalFormatSymbols(Locale.US)).format((fruitData.disc_Amount * i)).toDouble().toString()
                referralAmounts[i - 1] = DecimalFormat("0.00", DecimalFormatSymbols(Locale.US)).format((fruitData.referral_Amount!! * i)).toDouble().toString()
                base_Qty[i - 1] = fruitData.base_Qty;
                baseunit[i - 1] = fruitData.base_Unit;
                i++
            }
            holder.itemView.findViewById<TextView>(R.id.txt_mrp).text = "₹ " + DecimalFormat("0.00", DecimalFormatSymbols(Locale.US)).format(fruitData.MRP).toDouble().toString()+ "/"+fruitData.base_Qty+" "+fruitData.base_Unit
        }

        /**
         * Shows the selling amount for the item's own base quantity; it throws if base_Qty is
         * null.
         */
        holder.itemView.findViewById<TextView>(R.id.autotextview).text = "₹ " + fruitData.selling_Amount + "/" + fruitData.base_Qty!! + " " + fruitData.base_Unit

        val arrayAdapter = ArrayAdapter(context,
                android.R.layout.simple_spinner_item, priceLabels)

        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * An empty query restores the full list. Otherwise it keeps each item whose name
             * contains the query, ignoring case under the device's default locale: the query "app"
             * matches "Green Apple". Names must be non-null.
             */
            override fun performFiltering(charSequence: CharSequence): Filter.FilterResults {
                val charString = charSequence.toString()
                if (charString.isEmpty()) {
                    mFilteredList = fruitList
                } else {
                    val filteredList = ArrayList<FruitData>()
                    for (fruitData in fruitList!!) {
                        if (fruitData.item_Name!!.toLowerCase(Locale.getDefault()).contains(charString.toLowerCase(Locale.getDefault()))) {
                            filteredList.add(fruitData)
                        }
                    }
                    mFilteredList = filteredList
                }
                val filterResults = Filter.FilterResults()
                filterResults.values = mFilteredList
                // The count is read from mFilteredList, which this method has just replaced, so it
                // is the number of matches or the full list size.
                filterResults.count = mFilteredList!!.size
                Log.d("SimpleSearchView1231", "Textchanged:" + filterResults.values)
                return filterResults
            }


            override fun publishResults(charSequence: CharSequence, filterResults: Filter.FilterResults) {
                // With zero matches, mFilteredList is already the empty result, and the change is
                // notified so the list empties.
                if (filterResults.count > 0) {
                    // Matches replace the shown list with the filter result before the
                    // RecyclerView is told to redraw.
                    mFilteredList = filterResults.values as ArrayList<FruitData>
                    notifyDataSetChanged()
                    Log.d("SimpleSearchView11", "Textchanged:" + charSequence)
                } else {
                    notifyDataSetChanged()
                    Log.d("SimpleSearchView12", "Textchanged:" + filterResults.values)

                }
            }
            override fun convertResultToString(resultValue: Any):CharSequence {
                // Turns a chosen FruitData back into its name for any text view that uses this
                // filter.
                return (resultValue as FruitData).item_Name.toString()
            }
        }
    }


}
