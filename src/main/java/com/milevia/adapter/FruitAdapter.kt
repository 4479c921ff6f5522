/*
 * Shows fruit cards in a RecyclerView, narrows them by name through a Filter, and keeps each
 * card's quantity controls in step with a cart list held by the Controller application object.
 * Binding reads that cart to restore counts and prices, builds price labels through unitCon, and
 * wires add, decrease, increase and image-tap handlers that share one quantity captured per bind.
 * Each cart change sums the whole cart's count and price and sends both in a local broadcast.
 * fruitList stays the full list while mFilteredList is what positions index, and aController and
 * activity are set only when a holder is created.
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
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.milevia.fooddoor.MainActivity
import com.milevia.fooddoor.R
import com.milevia.model.FruitData
import com.milevia.other.CartBroadcastService
import com.milevia.other.Controller

import kotlinx.android.synthetic.main.fruit_card.view.*

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * fruitList may be null, which leaves the list empty through getItemCount, but a non-empty filter
 * query then throws on the non-null assertion in performFiltering.
 */
class FruitAdapter(val context: Context, private var fruitList: ArrayList<FruitData>?) : RecyclerView.Adapter<FruitAdapter.ViewHolder>(), Filterable {

    /**
     * Set in onCreateViewHolder from the application object, so binding can read it only after a
     * holder has been created. Reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var aController: Controller
    /**
     * Comes from casting the adapter's context, so the adapter must be built with a MainActivity.
     * It is also the context for the local broadcasts.
     */
    lateinit var activity: MainActivity
    /**
     * Starts as the same list object as fruitList, so until a filter runs, positions index the
     * full list.
     */
    private var mFilteredList: ArrayList<FruitData>? = fruitList
    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * An empty query resets the result to the full list. Otherwise an item is kept when
             * the lowercased query appears within its lowercased item_Name, and item_Name must be
             * non-null.
             */
            override fun performFiltering(charSequence: CharSequence): Filter.FilterResults {
                // An empty query makes mFilteredList point back at the full list object rather
                // than a copy.
                val charString = charSequence.toString()
                if (charString.isEmpty()) {
                    mFilteredList = fruitList
                } else {

                    val filteredList = ArrayList<FruitData>()
                    var item_Name: String
                    for (fruitData in fruitList!!) {

                        item_Name = fruitData.item_Name!!

                        // Both sides are lowercased, so "APP" keeps an item named "Green apple".
                        if (item_Name.toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(fruitData)
                        }
                    }

                    mFilteredList = filteredList
                }

                // mFilteredList is already assigned here on the filtering thread, and
                // publishResults assigns the same list again before notifying.
                val filterResults = Filter.FilterResults()
                filterResults.values = mFilteredList
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence, filterResults: Filter.FilterResults) {
                // Unchecked cast back to the list type. A null value leaves getItemCount at 0.
                mFilteredList = filterResults.values as ArrayList<FruitData>?
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Holds no view fields. Every view is looked up through the synthetic properties of itemView.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.fruit_card, parent, false)
        /**
         * Runs for each new holder, so both fields are reassigned with the same objects each time.
         */
        activity = context as MainActivity
        aController = activity.getApplicationContext() as Controller
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // lastPosition only grows, so the slide-up animation plays the first time each higher
        // position binds. Scrolling back up shows no animation.
        if (position > lastPosition) {
            val animation = AnimationUtils.loadAnimation(context, R.anim.up_from_bottom)
            holder.itemView.startAnimation(animation)
            lastPosition = position
        }

        // getItemCount returns 0 when the list is null, so a bind only runs once the list exists.
        val fruitData = mFilteredList!![position]
        var quantity = 0

        Glide
                .with(context)
                .load(fruitData.image)
                .into(holder.itemView.findViewById<ImageView>(R.id.imageView))
        holder.itemView.txt_title.text = fruitData.item_Name

        // Throws when offer_Name is null. When there is no offer, the struck-through MRP is hidden
        // along with the offer label.
        if (fruitData.offer_Name!!.isNotEmpty() && fruitData.offer_Name!! != "NO OFFER") {
            holder.itemView.txt_offer.visibility = View.VISIBLE
            holder.itemView.txt_offer.text = fruitData.offer_Name
        } else {
            holder.itemView.txt_offer.visibility = View.GONE
            holder.itemView.txt_mrp.visibility = View.GONE
        }

        // A cart entry with the same item_Id overwrites this item's quantity and prices, so the
        // card shows what the cart holds. Non-matching entries reset quantity to
        // fruitData.cart_qty, which already equals the cart's count after a match. With an empty
        // cart, quantity stays 0.
        for (i in 0 until aController.productsArraylistSize) {

            if (fruitData.item_Id == aController.getProducts(i).item_Id) {
                holder.itemView.btn_add.visibility = View.GONE
                holder.itemView.linear_counter.visibility = View.VISIBLE
                quantity = aController.getProducts(i).cart_qty
                holder.itemView.counter.text = (aController.getProducts(i).cart_qty).toString()
                fruitData.base_Qty = aController.getProducts(i).base_Qty
                fruitData.base_Unit = aController.getProducts(i).base_Unit
                fruitData.cart_qty = aController.getProducts(i).cart_qty
                fruitData.selling_Amount = aController.getProducts(i).selling_Amount
                fruitData.MRP = aController.getProducts(i).MRP
                fruitData.disc_Amount = aController.getProducts(i).disc_Amount
                fruitData.referral_Amount = aController.getProducts(i).referral_Amount

            } else {
                quantity = fruitData.cart_qty

            }
        }


        // The base_Qty and base_Unit pair picks how many 250 gm steps to list and what part of the
        // base price one step costs. For example, "500" gm uses size 4 and div 2, so each step is
        // half the 500 gm price. Any other pair gets a single entry at the base price.
        when (fruitData.base_Qty) {
            "1" -> if (fruitData.base_Unit == "kg") {
                unitCon(fruitData, holder, 4, 4, true)
            } else {
                unitCon(fruitData, holder, 1, 1, false)
            } // 1kg=1kg
            "250" -> if (fruitData.base_Unit == "gm") {
                unitCon(fruitData, holder, 4, 1, true)
            } else {
                unitCon(fruitData, holder, 1, 1, false)
            } // 250g

            "500" -> if (fruitData.base_Unit == "gm") {
                unitCon(fruitData, holder, 4, 2, true)
            } else {
                unitCon(fruitData, holder, 1, 1, false)
            } // 500g


            "750" -> if (fruitData.base_Unit == "gm") {
                unitCon(fruitData, holder, 4, 3, true)
            } else {
                unitCon(fruitData, holder, 1, 1, false)
            } // 750g

            else -> {
                unitCon(fruitData, holder, 1, 1, false)
            }
        }

        // Throws when available_Stock is null. At zero or less, the out-of-stock label replaces
        // the add button.
        if ((fruitData.available_Stock!!) <= 0) {
            holder.itemView.txt_OFT.visibility = View.VISIBLE
            holder.itemView.btn_add.visibility = View.GONE
        } else {
            holder.itemView.txt_OFT.visibility = View.GONE
            holder.itemView.btn_add.visibility = View.VISIBLE
        }
        holder.itemView.btn_add.setOnClickListener {


            val popupMenu = PopupMenu(context, holder.itemView.btn_add, R.style.popupMenuStyleitem)
            // Offers five multiples of the minimum order. A minimum of 2 lists 2, 4, 6, 8 and 10.
            for (i in 1..5) {
                popupMenu.menu.add((fruitData.min_Order_Qty!! * i).toString() + "")
            }
            popupMenu.setOnMenuItemClickListener { item ->
                Log.d("items", "$item pos ${fruitData.available_Stock}")
                // The menu title is parsed back to an Int, which works because every title is a
                // whole number.
                if (item.toString().toInt() <= fruitData.available_Stock!!) {
                    holder.itemView.counter.text = "" + item
                    fruitData.cart_qty = item.toString().toInt()
                    quantity = fruitData.cart_qty
                    holder.itemView.btn_add.visibility = View.GONE
                    holder.itemView.linear_counter.visibility = View.VISIBLE

                    // After the item is put in the cart, count and price are summed over the whole
                    // cart, so the broadcast carries cart totals rather than this item's amount.
                    aController.setProducts(fruitData)
                    var itemsCount = 0
                    var itemsPrice = 0.0
                    for (i in 0 until aController.productsArraylistSize) {
                        itemsCount += aController.getProducts(i).cart_qty
                        itemsPrice += (aController.getProducts(i).cart_qty.toDouble() * aController.getProducts(i).selling_Amount)
                    }
                    val intent = Intent(CartBroadcastService.ACTION_CART_BROADCAST)
                    intent.putExtra("qty", itemsCount)
                    intent.putExtra("total", itemsPrice)
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent)


                } else {

                    // Only the part before the first dot is shown, so a stock that prints as 12.0
                    // appears as 12.
                    val qty = fruitData.available_Stock.toString().split(".")

                    Toast.makeText(context, "Avalible Stock " + qty[0] + " " + fruitData.base_Unit, Toast.LENGTH_LONG).show()
                }
                true
            }
            popupMenu.show()
            // The popup is not modal, so this runs before any choice and shows the quantity held
            // before the click.
            holder.itemView.counter.text = quantity.toString()
        }

        holder.itemView.decrease.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Update TextView
                if (quantity > 0) {
                    // Decrements by one, even when the minimum order is larger than one.
                    quantity--
                    holder.itemView.counter.text = quantity.toString()
                    val itemsCount = aController.productsArraylistSize
                    var itemsPrice = 0.0
                    var itemsCartCount = 0
                    // Holds the index of the matching cart entry. It stays 0 when no entry
                    // matches.
                    var cartIndex = 0
                    for (i in 0 until itemsCount) {
                        if (fruitData.item_Id == aController.getProducts(i).item_Id) {
                            aController.getProducts(i).cart_qty = quantity
                            cartIndex = i
                        }

                        itemsCartCount += aController.getProducts(i).cart_qty
                        itemsPrice += (aController.getProducts(i).cart_qty.toDouble() * aController.getProducts(i).selling_Amount)

                    }
                    // Dropping below the minimum removes the entry. The loop above has already
                    // counted it at the new quantity, so its count and price are taken back out.
                    // With a minimum of 3 and a step from 3 to 2, the loop counted 2 units and 3
                    // minus 1 subtracts those same 2.
                    if (quantity < fruitData.min_Order_Qty!!) {
                        itemsCartCount -= (fruitData.min_Order_Qty!! - 1)
                        itemsPrice -= (aController.getProducts(cartIndex).cart_qty.toDouble() * aController.getProducts(cartIndex).selling_Amount)
                        aController.removeProducts(cartIndex)
                        // Removing the entry returns the card to its add button.
                        holder.itemView.btn_add.visibility = View.VISIBLE
                        holder.itemView.linear_counter.visibility = View.GONE
                        Log.d("vales", "$itemsCartCount" + "hdhdh" + itemsPrice)
                    }
                    val intent = Intent(CartBroadcastService.ACTION_CART_BROADCAST)
                    intent.putExtra("qty", itemsCartCount)
                    intent.putExtra("total", itemsPrice)
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent)
                }
            }
        })
        holder.itemView.increase.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Update TextView
                if (quantity < fruitData.available_Stock!!) {
                    val itemsCount = aController.productsArraylistSize
                    quantity++
                    holder.itemView.counter.text = quantity.toString()
                    var itemsCartCount = 0
                    var itemsPrice = 0.0
                    // Only an existing cart entry is updated. If the item is not in the cart, the
                    // counter changes but the totals do not.
                    for (i in 0 until itemsCount) {
                        if (fruitData.item_Id == aController.getProducts(i).item_Id) {
                            aController.getProducts(i).cart_qty = quantity
                        }
                        itemsCartCount += aController.getProducts(i).cart_qty
                        itemsPrice += (aController.getProducts(i).cart_qty.toDouble() * aController.getProducts(i).selling_Amount)

                    }
                    val intent = Intent(CartBroadcastService.ACTION_CART_BROADCAST)
                    intent.putExtra("qty", itemsCartCount)
                    intent.putExtra("total", itemsPrice)
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent)
                } else {
                    // Same whole-number stock message as the add popup.
                    val qty = (fruitData.available_Stock).toString().split(".")
                    Toast.makeText(context, "Avalible Stock " + qty[0] + " " + fruitData.base_Unit, Toast.LENGTH_LONG).show()
                }
            }
        })
        holder.itemView.imageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A new dialog is built on each image tap, filled from this item, and dismissed
                // through iv_cancel.
                val dialog = Dialog(context)
                dialog.setContentView(R.layout.activity_fruit_detail)

                dialog.findViewById<TextView>(R.id.txt_name).setText(fruitData.item_Name.toString())
                dialog.findViewById<TextView>(R.id.txt_category).setText(fruitData.category_Name.toString())

                // For "gm" and "kg", the price reads per base_Qty and unit, such as "₹ <price>/500
                // gm". Any other unit reads per unit alone.
                when (fruitData.base_Unit) {

                    "gm" -> if (fruitData.base_Unit!!.contains(" ")) {
                        dialog.findViewById<TextView>(R.id.txt_price).setText("₹ " + fruitData.selling_Amount.toString() + "/" + fruitData.base_Unit)

                    } else {
                        dialog.findViewById<TextView>(R.id.txt_price).setText("₹ " + fruitData.selling_Amount.toString() + "/" + fruitData.base_Qty + " " + fruitData.base_Unit)
                    }
                    "kg" -> if (fruitData.base_Unit!!.contains(" ")) {
                        dialog.findViewById<TextView>(R.id.txt_price).setText("₹ " + fruitData.selling_Amount.toString() + "/" + fruitData.base_Unit)

                    } else {
                        dialog.findViewById<TextView>(R.id.txt_price).setText("₹ " + fruitData.selling_Amount.toString() + "/" + fruitData.base_Qty + " " + fruitData.base_Unit)
                    }

                    else ->
                        dialog.findViewById<TextView>(R.id.txt_price).setText("₹ " + fruitData.selling_Amount.toString() + "/" + fruitData.base_Unit)
                }

                // Only the exact text "NO OFFER" hides the offer row.
                if (fruitData.offer_Name.equals("NO OFFER")) {
                    dialog.findViewById<LinearLayout>(R.id.ll).visibility = View.GONE
                } else {
                    dialog.findViewById<LinearLayout>(R.id.ll).visibility = View.VISIBLE
                    dialog.findViewById<TextView>(R.id.txt_offer).setText(fruitData.offer_Name.toString())
                }

                // toString on a null description gives "null", so both a null value and that
                // literal text hide the description.
                if (fruitData.item_Description.toString() == "null") {
                    dialog.findViewById<TextView>(R.id.txt_desc).visibility = View.GONE
                } else {
                    dialog.findViewById<TextView>(R.id.txt_desc).setText(fruitData.item_Description.toString())
                }
                Glide
                        .with(context)
                        .load(fruitData.image.toString())
                        .apply(RequestOptions.circleCropTransform())
                        .into(dialog.findViewById<ImageView>(R.id.imageView))

                dialog.findViewById<ImageView>(R.id.iv_cancel).setOnClickListener { dialog.dismiss() }

                dialog.show()
                val window = dialog.window
                // Runs after show, when the window exists. Clearing its background leaves only the
                // layout's own drawing visible.
                window!!.setBackgroundDrawable(null)

            }
        })
    }

    /**
     * Highest position animated so far. -1 lets position 0 animate first.
     */
    var lastPosition = -1

    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // Stops any running slide-up animation when a card scrolls off the screen.
        holder.itemView.clearAnimation()
    }

    /**
     * Sets the struck-through MRP label and the selling-price label, and builds one price label
     * per step into spinner_name. When flag is set, each step is 250 gm priced at the base price
     * divided by div. With "1" kg, size 4, div 4 and a price of 80, the steps are 20, 40, 60 and
     * 80, and the last is relabeled 1 kg.
     */
    fun unitCon(fruitData: FruitData, holder: ViewHolder, size: Int, div: Int, flag: Boolean) {
        var itemPrice: String
        val spinner_name = arrayOfNulls<String>(size)
        val compare_Qty = arrayOfNulls<String>(size)
        val compare_unit = arrayOfNulls<String>(size)
        val compare_mrp = arrayOfNulls<String>(size)
        val compare_disc_mrp = arrayOfNulls<String>(size)
        val compare_sp = arrayOfNulls<String>(size)
        val compare_ref_amt = arrayOfNulls<String>(size)
        // strike through the MRP
        holder.itemView.txt_mrp.paintFlags = holder.itemView.txt_mrp.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

        if (flag) {
            // Price of one 250 gm step. Step i costs i times this amount.
            val perStepSP = fruitData.selling_Amount.toDouble() / div.toDouble()
            val perStepMRP = fruitData.MRP / div.toDouble()
            val perStepDisc = fruitData.disc_Amount.toDouble() / div.toDouble()
            val perStepRef = fruitData.referral_Amount!!.toDouble() / div.toDouble()

            for (i in 1..size) {

                val qtyVal = 250 * i
                compare_Qty[i - 1] = qtyVal.toString()
                compare_unit[i - 1] = "gm"
                itemPrice = "$qtyVal gm"
                // At the fourth step, 1000 gm is shown as 1 kg, and its quantity and unit are
                // changed to match.
                if (itemPrice == "1000 gm") {
                    compare_unit[i - 1] = "kg"
                    compare_Qty[i - 1] = "1"
                    itemPrice = "1 kg"
                }

                // Rounding to two places and parsing back to Double drops trailing zeros, so 12.50
                // prints as 12.5. The format always writes "." so that toDouble can read it back.
                val sp = DecimalFormat("0.00", DecimalFormatSymbols(Locale.US)).format(perStepSP * i.toDouble()).toDouble()
                itemPrice = "₹ $sp/$itemPrice"
                spinner_name[i - 1] = itemPrice

                compare_sp[i - 1] = (DecimalFormat("0.00", DecimalFormatSymbols(Locale.US)).format(perStepSP * i.toDouble()).toDouble()).toString()
                compare_mrp[i - 1] = (DecimalFormat("0.00", DecimalFormatSymbols(Locale.US)).format(perStepMRP * i.toDouble()).toDouble()).toString()
                compare_disc_mrp[i - 1] = (DecimalFormat("0.00", DecimalFormatSymbols(Locale.US)).format(perStepDisc * i.toDouble()).toDouble()).toString()
                compare_ref_amt[i - 1] = (DecimalFormat("0.00", DecimalFormatSymbols(Locale.US)).format(perStepRef * i.toDouble()).toDouble()).toString()
            }

            // Uses the full MRP for the base quantity, rounded to two places and shown without
            // trailing zeros.
            itemPrice = "₹ " + DecimalFormat("0.00", DecimalFormatSymbols(Locale.US)).format(fruitData.MRP).toDouble().toString() + "/" + fruitData.base_Qty + " " + fruitData.base_Unit
            holder.itemView.txt_mrp.text = itemPrice
        } else {
            for (i in 1..size) {
                itemPrice = "₹ " + DecimalFormat("0.00", DecimalFormatSymbols(Locale.US)).format(fruitData.selling_Amount * i.toDouble()).toDouble() * i + "/" + fruitData.base_Qty + " " + fruitData.base_Unit
                spinner_name[i - 1] = itemPrice
                compare_sp[i - 1] = (DecimalFormat("0.00", DecimalFormatSymbols(Locale.US)).format(fruitData.selling_Amount * i.toDouble()).toDouble()).toString()
                compare_mrp[i - 1] = (DecimalFormat("0.00", DecimalFormatSymbols(Locale.US)).format(fruitData.MRP * i.toDouble()).toDouble()).toString()
                compare_disc_mrp[i - 1] = (DecimalFormat("0.00", DecimalFormatSymbols(Locale.US)).format(fruitData.disc_Amount * i.toDouble()).toDouble()).toString()
                compare_ref_amt[i - 1] = (DecimalFormat("0.00", DecimalFormatSymbols(Locale.US)).format((fruitData.referral_Amount!!.toDouble()) * i.toDouble()).toDouble()).toString()

                // Without 250 gm steps, each entry keeps the item's own base quantity and unit.
                compare_Qty[i - 1] = fruitData.base_Qty
                compare_unit[i - 1] = fruitData.base_Unit
            }

            itemPrice = "₹ " + DecimalFormat("0.00", DecimalFormatSymbols(Locale.US)).format(fruitData.MRP).toDouble().toString() + "/" + fruitData.base_Qty + " " + fruitData.base_Unit
            holder.itemView.txt_mrp.text = itemPrice
        }

        // Shows the selling amount as it is, without rounding. Throws when base_Qty is null.
        holder.itemView.autotextview.text = "₹ " + fruitData.selling_Amount + "/" + fruitData.base_Qty!! + " " + fruitData.base_Unit
        // Builds a dropdown adapter over the step labels, using the platform's simple spinner
        // layouts.
        val spinnerArrayAdapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, spinner_name)

        // Specify the layout to use when the list of choices appears
        spinnerArrayAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)


    }

    override fun getItemCount(): Int {
        // A null filtered list counts as empty.
        return mFilteredList?.size ?: 0
    }

    override fun getItemId(position: Int): Long {
        // Ids equal positions, so an item's id changes when the filter moves it.
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        // Each position gets its own view type, so the RecyclerView reuses a holder only for the
        // same position it was created for.
        return position
    }

}
