/*
 * Shows the bill for the current order, working it out once in onCreate. It reads the delivery
 * charge and GST percent from PrefManager, then walks the order products held by the application's
 * Controller to total the quantity, cart amount and referral amount, joining each product field
 * into comma-separated strings. Any coupon stored on the Controller is then applied, and tax is
 * worked out again on the discounted subtotal. The figures are shown with two decimals, and the
 * total goes through roundOff first. Back navigation, from the system or the home arrow, opens
 * UpdateActivity with the incoming Order_id.
 */
package com.milevia.fooddoor

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.milevia.network.PrefManager
import com.milevia.other.Controller
import java.text.DecimalFormat

class OrderBillActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate from the application context, before any product is read.
     */
    private lateinit var aController: Controller
    private lateinit var prefManager: PrefManager
    private var qty = 0
    private var value_type: String? = ""
    private var value: String? = "0"
    /**
     * item_id through ref_amt are filled as parallel comma-separated lists, one entry per product
     * in Controller order, so position n in each string belongs to the same product.
     */
    private var item_id = ""
    private var item_qty = ""
    private var base_unit = ""
    private var base_qty = ""
    private var mrp = ""
    private var disc_per = ""
    private var disc_amt = ""
    private var Status: String? = null
    private var sell_amt = ""
    private var net_amt = ""
    private var ref_per = ""
    private var ref_amt = ""
    private var Referral_Per: Double = 0.toDouble()
    private var Mini_Order_Value: Double = 0.toDouble()
    private var Point_Value: Double = 0.toDouble()
    /**
     * cart_amt is the sum of quantity times selling price before any coupon; sub_total_amt is that
     * sum after the coupon is taken off.
     */
    private var cart_amt: Double = 0.toDouble()
    private var sub_total_amt: Double = 0.toDouble()
    private var tax_amt: Double = 0.toDouble()
    private var gst_per: Double = 0.toDouble()
    private var coupon_amt: Double = 0.toDouble()
    private var delivery_amt: Double = 0.toDouble()
    private var total_amt: Double = 0.toDouble()
    private var referral_amt: Double = 0.toDouble()
    private var wallet_amt: Double = 0.toDouble()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_bill)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.backbutton)

        prefManager = PrefManager(this)

        delivery_amt = prefManager.getString("Delivery_Charge_Amt")!!.toDouble()

        findViewById<TextView>(R.id.txt_address).setOnClickListener {
            startActivity(Intent(this, LocationActivity::class.java)
                    .putExtra("orderbill", "1")
                    .putExtra("coupan_code", "abc"))
            finish()
        }
        findViewById<ImageView>(R.id.img2).setOnClickListener {
            startActivity(Intent(this@OrderBillActivity, LocationActivity::class.java)
                    .putExtra("orderbill", "1")
                    .putExtra("coupan_code", "abc"))
            finish()
        }
        // Throws ClassCastException unless the application class is Controller.
        aController = applicationContext as Controller
        var orderProductsArraylistSize = aController.orderProductsArraylistSize


        if (orderProductsArraylistSize > 0) {
            for (i in 0 until orderProductsArraylistSize) {
                val orderProducts = aController.getOrderProducts(i)
                // order_Qty, selling_Amount and referral_Amount are asserted non-null, so one null
                // on any product throws. For example, quantity 2 at 50.0 adds 100.0 to cart_amt.
                qty += orderProducts.order_Qty!!
                cart_amt = cart_amt + orderProducts.order_Qty!!.toDouble() * orderProducts.selling_Amount!!
                referral_amt = referral_amt + orderProducts.order_Qty!!.toDouble() * orderProducts.referral_Amount!!
                // An empty item_id marks the first product, so no leading comma is written; ids 7
                // then 9 give "7,9".
                if (item_id.length == 0) {
                    item_id = orderProducts.item_Id.toString()
                    item_qty = orderProducts.order_Qty.toString()
                    base_unit = orderProducts.base_Unit.toString()
                    base_qty = orderProducts.base_Qty.toString()
                    mrp = orderProducts.MRP.toString()
                    disc_per = orderProducts.disc_Per.toString()
                    disc_amt = orderProducts.disc_Amount.toString()
                    sell_amt = orderProducts.selling_Amount.toString()
                    // The per-line net amount is quantity times selling price, so 3 at 20.0 gives
                    // "60.0".
                    net_amt = (orderProducts.order_Qty!!.toDouble() * orderProducts.selling_Amount!!).toString()
                    ref_per = orderProducts.referral_per.toString()
                    ref_amt = orderProducts.referral_Amount.toString()
                } else {
                    item_id = item_id + "," + orderProducts.item_Id
                    item_qty = item_qty + "," + orderProducts.order_Qty
                    base_unit = base_unit + "," + orderProducts.base_Unit
                    base_qty = base_qty + "," + orderProducts.base_Qty
                    mrp = mrp + "," + orderProducts.MRP
                    disc_per = disc_per + "," + orderProducts.disc_Per
                    disc_amt = disc_amt + "," + orderProducts.disc_Amount
                    sell_amt = sell_amt + "," + orderProducts.selling_Amount
                    net_amt = net_amt + "," + (orderProducts.order_Qty!!.toDouble() * orderProducts.selling_Amount!!).toString()
                    ref_per = ref_per + "," + orderProducts.referral_per.toString()
                    ref_amt = ref_amt + "," + orderProducts.referral_Amount
                }
            }
        }

        gst_per = prefManager.getString("GST_Per")!!.toDouble()
        // Tax is charged on the pre-coupon cart first. For example, a cart of 200 at 5 percent
        // gives 10, and with a delivery charge of 30 the total is 240.
        tax_amt = cart_amt * (gst_per / 100)
        sub_total_amt = cart_amt
        total_amt = sub_total_amt + delivery_amt + tax_amt

        // Coupon details come only from the Controller; this screen reads the field but does not
        // validate a typed code.
        if (!aController.coupon_code.isNullOrEmpty()) {
            val edit_coupon = findViewById<EditText>(R.id.edit_coupon)
            edit_coupon.setText(aController.coupon_code)
            value = aController.coupon_value
            value_type = aController.coupon_value_type
            // "Per" means a percentage of the cart, and any other type is a flat amount. For
            // example, 10 percent of 200 is 20, giving a subtotal of 180, tax of 9 at 5 percent,
            // and 219 with delivery 30.
            if (value_type == "Per") {
                // value is asserted non-null and parsed, so a null or non-numeric coupon value
                // throws here.
                coupon_amt = cart_amt * (value!!.toDouble() / 100)
                sub_total_amt = sub_total_amt - coupon_amt
                tax_amt = sub_total_amt * (gst_per / 100)
                total_amt = sub_total_amt + delivery_amt + tax_amt
            } else {
                coupon_amt = value!!.toDouble()
                sub_total_amt = sub_total_amt - coupon_amt
                tax_amt = sub_total_amt * (gst_per / 100)
                total_amt = sub_total_amt + delivery_amt + tax_amt
            }
            // This is a text comparison, so only the exact string "0" hides the coupon row; with
            // that value both branches above give a zero discount.
            if (value == "0") {
                val coupon = findViewById<LinearLayout>(R.id.coupon)
                coupon.visibility = View.GONE
            } else {
                val coupon = findViewById<LinearLayout>(R.id.coupon)
                coupon.visibility = View.VISIBLE
                // While a coupon is applied, the button reads CANCEL and the code field is locked.
                val btn_apply = findViewById<Button>(R.id.btn_apply)
                btn_apply.text = "Cancel"
                val txt_discount = findViewById<TextView>(R.id.txt_discount)
                txt_discount.text = "- ₹ " + DecimalFormat("0.00").format(coupon_amt)
                edit_coupon.isEnabled = false
                btn_apply.text = "CANCEL"

            }
        }

        // Subtotal 1 shows the cart before the coupon, and subtotal 2 shows it after.
        val txt_subtotal1 = findViewById<TextView>(R.id.txt_subtotal1)
        txt_subtotal1.text = "₹ " + DecimalFormat("0.00").format(cart_amt)
        val txt_subtotal2 = findViewById<TextView>(R.id.txt_subtotal2)
        txt_subtotal2.text = "₹ " + DecimalFormat("0.00").format(sub_total_amt)
        val txt_charges = findViewById<TextView>(R.id.txt_charges)
        txt_charges.text = "+ ₹ " + DecimalFormat("0.00").format(delivery_amt)
        val txt_tax = findViewById<TextView>(R.id.txt_tax)
        txt_tax.text = "+ ₹ " + DecimalFormat("0.00").format(tax_amt)
        val txt_total_amt = findViewById<TextView>(R.id.txt_total_amt)
        // Only the total is rounded, so 219.6 shows as "220.00" while tax keeps its decimals.
        txt_total_amt.text = "₹ " + DecimalFormat("0.00").format(roundOff(total_amt))

    }

    // Rounds to a whole number; a fraction of exactly .5 or less rounds down.
    fun roundOff(total: Double): Double {
        // Kotlin's % keeps the sign of the dividend, so a negative total gives a negative rem and
        // goes to the else branch, which cuts toward zero: -2.7 becomes -2.0.
        val rem = total % 1

        if (rem > 0.5) {
            // For example, 12.7 gives rem 0.7, so ru is 13.7, and subtracting its fraction returns
            // 13.0.
            val ru = total + 1
            return ru - ru % 1
        } else {
            return total - rem
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Routing the home arrow through onBackPressed means it also opens UpdateActivity.
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Order_id is taken from the intent that started this screen; if that extra is absent, the
        // value passed on is null.
        startActivity(Intent(this, UpdateActivity::class.java)
                .putExtra("Order_id",intent.getStringExtra("Order_id")))
        finish()
    }

}
