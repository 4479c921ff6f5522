/*
 * Shows the bill for the cart held on the application object and turns it into an order. onCreate
 * sums the cart into totals and comma-joined per-item lists, restores any coupon or wallet
 * discount already saved on the application object, and wires the buttons. getCoupon and the
 * redeem button change the discount, each recomputing subtotal, GST and total in the same order.
 * An order goes either through codOrder's confirmation, or through placeOrder's choice of online
 * payment. On the online path, launchPaymentFlow builds the request, calculateHashInServer fetches
 * its hash and onActivityResult places the order once payment succeeds. Both paths end in
 * PlaceCODOrder, which sends every figure as formatted text.
 */
package com.milevia.fooddoor

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.Toast

import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.milevia.model.Coupon
import com.milevia.model.User
import com.milevia.model.Wallet
import com.milevia.network.ApiClient
import com.milevia.network.PrefManager
import com.milevia.other.Constants
import com.milevia.other.Controller
import com.milevia.other.ProgressUtils
import com.milevia.services.ApiServices
import com.payumoney.core.PayUmoneyConfig
import com.payumoney.core.PayUmoneySdkInitializer
import com.payumoney.core.entity.TransactionResponse
import com.payumoney.sdkui.ui.utils.PayUmoneyFlowManager
import com.payumoney.sdkui.ui.utils.ResultModel

import java.text.DecimalFormat

import kotlinx.android.synthetic.main.activity_bill_summery.*

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Keeps every amount in mutable fields so the click listeners and network callbacks can recompute
 * and redraw the bill. The amounts are nullable but start at 0.0 and are read with !! throughout,
 * so each must stay non-null.
 */
class BillSummeryActivity : AppCompatActivity() {

    /**
     * Total units across all cart lines, summed in onCreate.
     */
    private var qty: Int = 0
    /**
     * Coupon kind and its value as text, taken from a fetched coupon or restored from the
     * application object. "Per" means a percentage; anything else is treated as a flat amount.
     */
    private var value_type: String? = ""
    private var value: String? = "0"
    /**
     * Store status from preferences; only "ACTIVE", in any letter case, lets btn_place go on to
     * codOrder.
     */
    private var Status: String?=null
    internal lateinit var aController: Controller
    internal lateinit var prefManager: PrefManager

    /**
     * Comma-joined lists built in onCreate, one entry per cart line in cart order, so entry n of
     * each list describes the same product; they are sent with the order unchanged.
     */
    internal var item_id: String = ""
    internal var item_qty: String = ""
    /**
     * Cart value before any discount: the sum of quantity times selling amount. The minimum-order
     * check, percentage coupons and wallet redemption all work from this figure.
     */
    internal var cart_amt: Double? = 0.0

    /**
     * Subtotal after the coupon or wallet discount; GST is charged on this, not on cart_amt.
     */
    internal var sub_total_amt: Double? = 0.0
    internal var tax_amt: Double? = 0.0
    /**
     * GST percentage from preferences, e.g. 5.0 for 5%.
     */
    private var gst_per: Double? = 0.0
    private var coupon_amt: Double? = 0.0
    internal var delivery_amt: Double? = 0.0
    internal var total_amt: Double? = 0.0
    /**
     * Sum of each line's quantity times its referral amount, built in onCreate.
     */
    private var referral_amt: Double? = 0.0
    internal var address: String = ""
    internal var referralCode:String=""
    private var Referral_Point: String=""
    /**
     * Wallet balance in rupees from getWallet, never below 0; it stays at 0.0 until that call
     * answers.
     */
    private var wallet_amt: Double? = 0.0

    internal var ref_per: String = ""
    internal var ref_amt: String = ""

    /**
     * Per-line product figures, comma-joined in the same order as item_id.
     */
    internal var mrp: String = ""
    internal var sell_amt: String = ""
    internal var disc_per: String = ""
    internal var disc_amt: String = ""
    internal var net_amt: String = ""
    internal var base_qty: String = ""
    internal var base_unit: String = ""
    /**
     * Percentage applied to sub_total_amt to get the referral amount sent with an order.
     */
    internal var Referral_Per: Double? = 0.0
    /**
     * Lowest cart_amt that btn_place accepts.
     */
    private var Mini_Order_Value: Double? = 0.0

    /**
     * Rupees per wallet point: dividing rupees by it gives points, e.g. 150.0 / 0.5 = 300 points.
     */
    internal var Point_Value: Double? = 0.0

    /**
     * Delivery slot sent as the order note; Morning is the default and the only slot
     * onRadioButtonClicked sets.
     */
    var deliveryTime: String = "Morning"

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bill_summery)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.backbutton)

        // prefManager must exist before getWallet, which reads Cust_Id from it.
        prefManager = PrefManager(this)

        // The wallet call is asynchronous, so its response is handled after onCreate returns, by
        // which time Point_Value below has been read.
        getWallet()

        val couponCode = intent.getStringExtra("coupanCode")
        address = prefManager.getString("Delivery_Address").toString()
        referralCode = prefManager.getString("Refferal").toString()
        Point_Value=prefManager.getString("Point_Value")!!.toDouble()
        Mini_Order_Value=prefManager.getString("Mini_Order_Value")!!.toDouble()

        Referral_Per=prefManager.getString("Referral_Per")!!.toDouble()

        Status = prefManager.getString("Status")

        // The coupon text from the intent is shown first; a coupon saved on the application object
        // overwrites it further down.
        edit_coupon.setText(couponCode)

        // With no saved address the row keeps its layout text, and btn_place refuses to continue.
        if (!address.isEmpty()) {
            txt_address.setText(address)
        }
        delivery_amt = prefManager.getString("Delivery_Charge_Amt")!!.toDouble()
        // The application object carries the cart and the applied coupon across screens, so a
        // discount chosen here is still in effect when this activity is opened again.
        aController = applicationContext as Controller

        // Cart totals and comma-separated item lists for the order
        val size = aController.productsArraylistSize
        // Example: lines (id 12, qty 2, selling 40.0) and (id 15, qty 1, selling 100.0) give qty
        // 3, cart_amt 180.0, item_id "12,15", item_qty "2,1" and net_amt "80.0,100.0".
        if (size > 0) {
            for (i in 0 until size) {
                val products = aController.getProducts(i)
                qty += products.cart_qty
                // selling_Amount and referral_Amount are read with !!, so a product lacking either
                // stops onCreate.
                cart_amt = cart_amt!! + products.cart_qty * products.selling_Amount!!
                referral_amt = referral_amt!! + products.cart_qty * products.referral_Amount!!
                // An empty item_id marks the first line, which starts each list without a leading
                // comma; later lines append ",value".
                if (item_id.isEmpty()) {
                    item_id = products.item_Id.toString()
                    item_qty = products.cart_qty.toString()
                    base_unit  = products.base_Unit.toString()
                    base_qty  = products.base_Qty.toString()
                    mrp  = products.MRP.toString()
                    disc_per  = products.disc_Per.toString()
                    disc_amt   = products.disc_Amount.toString()
                    sell_amt   =    products.selling_Amount.toString()
                    net_amt   = (products.cart_qty*products.selling_Amount!!).toString()
                    ref_per   = products.referral_per.toString()
                    ref_amt   = products.referral_Amount.toString()

                } else {
                    item_id += "," + products.item_Id.toString()
                    item_qty += "," + products.cart_qty

                    base_unit += "," + products.base_Unit
                    base_qty += "," + products.base_Qty
                    mrp += "," + products.MRP
                    disc_per += "," + products.disc_Per
                    disc_amt += "," + products.disc_Amount
                    sell_amt += "," + products.selling_Amount
                    net_amt += "," + (products.cart_qty*products.selling_Amount!!)
                    ref_per += "," + products.referral_per
                    ref_amt +=  "," + products.referral_Amount
                }
            }
        }
        // Bill with no discount: GST on the cart value, then delivery and GST added. Example: cart
        // 200.0 at 5% gives tax 10.0 and, with delivery 20.0, total 230.0.
        gst_per = prefManager.getString("GST_Per")!!.toDouble()
        tax_amt = cart_amt!! * (gst_per!! / 100)
        sub_total_amt = cart_amt
        total_amt = sub_total_amt!! + delivery_amt!! + tax_amt!!

        // Restores a discount saved earlier on the application object, recomputing the figures
        // from this cart rather than reusing old totals.
        if (!aController.coupon_code.isNullOrEmpty()) {
            edit_coupon.setText(aController.coupon_code)
            value = aController.coupon_value
            value_type = aController.coupon_value_type

            // Percentage example: value "10" on cart 200.0 gives coupon_amt 20.0, subtotal 180.0,
            // tax at 5% of 9.0 and, with delivery 20.0, total 209.0.
            if (value_type == "Per") {
                coupon_amt = cart_amt!! * (value!!.toDouble() / 100)
                sub_total_amt = sub_total_amt!! - coupon_amt!!
                tax_amt = sub_total_amt!! * (gst_per!! / 100)
                total_amt = sub_total_amt!! + delivery_amt!! + tax_amt!!
            } else {
                // A flat coupon's amount is its value; a redeemed wallet's is the amount it took.
                coupon_amt = aController.coupon_amt.toDouble()
                sub_total_amt = sub_total_amt!! - coupon_amt!!
                tax_amt = sub_total_amt!! * (gst_per!! / 100)
                total_amt = sub_total_amt!! + delivery_amt!! + tax_amt!!
            }

            // Wallet is tested before value == "0" because redeeming stores coupon_value "0"; in
            // the other order the wallet discount row would be hidden.
            if (aController.coupon_code == "Wallet") {
                txt_coupan.setText("Wallet Amount : ")
                // A restored wallet discount clears and locks the coupon field and shows CANCEL on
                // the redeem button, the same state btn_redeem leaves.
                txt_discount.setText("- ₹ " + DecimalFormat("0.00").format(coupon_amt))
                coupon.setVisibility(View.VISIBLE)
                edit_coupon.setText("")
                edit_coupon.setEnabled(false)
                btn_apply.setEnabled(false)
                btn_redeem.setText("CANCEL")
            } else if (value == "0") {
                coupon.setVisibility(View.GONE)
            } else {
                coupon.setVisibility(View.VISIBLE)
                btn_apply.setText("Cancel")
                txt_discount.setText("- ₹ " + DecimalFormat("0.00").format(coupon_amt))
                edit_coupon.setEnabled(false)
                btn_apply.setText("CANCEL")
            }
        }

        // txt_subtotal1 shows the undiscounted cart value; txt_subtotal2 shows the discounted one.
        txt_subtotal1.setText("₹ " + DecimalFormat("0.00").format(cart_amt))
        txt_subtotal2.setText("₹ " + DecimalFormat("0.00").format(sub_total_amt))
        txt_charges.setText("+ ₹ " + DecimalFormat("0.00").format(delivery_amt))
        txt_tax.setText("+ ₹ " + DecimalFormat("0.00").format(tax_amt))
        // Only the grand total is rounded to whole rupees for display; see roundOff.
        txt_total_amt.setText("₹ " + DecimalFormat("0.00").format(roundOff(total_amt!!)))

        // The button text doubles as state: "REDEEM" applies the wallet, and any other text
        // (CANCEL) removes it.
        btn_redeem.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (btn_redeem.getText().toString() == "REDEEM") {
                    // The wallet covers at most the cart value. Example: wallet 250.0 on cart
                    // 200.0 gives discount 200.0, subtotal 0.0, tax 0.0 and a total of just
                    // delivery. Wallet 50.0 gives discount 50.0 and subtotal 150.0.
                    if(wallet_amt!!>cart_amt!!) {
                        coupon_amt= cart_amt
                        sub_total_amt = cart_amt!! - cart_amt!!
                    }else{
                        coupon_amt= wallet_amt
                        sub_total_amt   = cart_amt!!-wallet_amt!!
                    }
                    tax_amt = sub_total_amt!! * (gst_per!! / 100)
                    total_amt = sub_total_amt!! + delivery_amt!! + tax_amt!!
                    txt_coupan.setText("Wallet Amount : ")
                    txt_subtotal2.setText("₹ " + DecimalFormat("0.00").format(sub_total_amt))
                    txt_discount.setText("- ₹ " + DecimalFormat("0.00").format(coupon_amt))
                    txt_tax.setText("+ ₹ " + DecimalFormat("0.00").format(tax_amt))
                    txt_total_amt.setText("₹ " + DecimalFormat("0.00").format(roundOff(total_amt!!)))

                    // Only the display shows what would be left; wallet_amt itself is not reduced,
                    // so cancelling can show the full balance again. When the wallet is not larger
                    // than the cart, walletLeft is zero or negative and ₹ 0.0 is shown.
                    val walletLeft=(wallet_amt!!-cart_amt!!)
                    val pointsLeft = ((walletLeft)/Point_Value!!)
                    if(walletLeft>0) {
                        edit_wallet.setText(
                            DecimalFormat("0").format(pointsLeft) + " (₹ "
                                    + DecimalFormat("0.00").format(walletLeft) + ")"
                        )
                    }else{
                        edit_wallet.setText(
                            "₹ "
                                    + "0.0"
                        )
                    }

                    // The wallet is saved as the "Wallet" coupon with value "0". onCreate
                    // recognises this form when the screen is rebuilt, and codOrder sends it as
                    // the coupon fields.
                    aController.coupon_code = "Wallet"
                    aController.coupon_amt = coupon_amt.toString()
                    aController.coupon_value = "0"
                    aController.coupon_value_type = "0"
                    coupon.setVisibility(View.VISIBLE)
                    // Wallet and coupon exclude each other: the coupon field and apply button stay
                    // disabled until the wallet is cancelled.
                    edit_coupon.setEnabled(false)
                    btn_apply.setEnabled(false)
                    btn_redeem.setText("CANCEL")
                    Toast.makeText(this@BillSummeryActivity, "After using wallet amount applying coupon code you cannot apply coupon code !", Toast.LENGTH_LONG).show()
                } else {
                    // Undo returns the bill to the undiscounted figures. It clears the saved
                    // coupon fields to empty strings, which codOrder treats as no coupon.
                    edit_coupon.setText("")
                    edit_coupon.setEnabled(true)
                    coupon.setVisibility(View.GONE)
                    btn_redeem.setText("REDEEM")
                    val points = (wallet_amt!! / (Point_Value!!))
                    edit_wallet.setText(
                        DecimalFormat("0").format(points) +
                                "  (₹ " + DecimalFormat("0.00").format(wallet_amt) + ")"
                    )

                    sub_total_amt = cart_amt!!
                    tax_amt = cart_amt!! * (gst_per!! / 100)
                    total_amt = sub_total_amt!! + delivery_amt!! + tax_amt!!
                    txt_subtotal2.setText("₹ " + DecimalFormat("0.00").format(sub_total_amt))
                    txt_total_amt.setText("₹ " + DecimalFormat("0.00").format(roundOff(total_amt!!)))
                    txt_tax.setText("+ ₹ " + DecimalFormat("0.00").format(tax_amt))
                    aController.coupon_value = ""
                    aController.coupon_amt = ""
                    aController.coupon_value_type = ""
                    aController.coupon_code = ""
                    edit_coupon.setEnabled(true)
                    btn_apply.setEnabled(true)
                }
            }
        })

        // Checks run in order: address, store status, then the minimum order against the
        // undiscounted cart_amt, so a discount does not count against the minimum. Passing all
        // three leads to the COD confirmation, not to placeOrder.
        btn_place.setOnClickListener {
            if (address.isEmpty()) {
                Toast.makeText(this, "Please enter your delivery address.", Toast.LENGTH_LONG).show()
            } else {
                if(Status.equals("ACTIVE", ignoreCase = true)) {
                    if(Mini_Order_Value!!<=cart_amt!!){
                        codOrder()
                    }else{
                        Toast.makeText(this,"Minimum cart amount should be Rs.  "+DecimalFormat("0").format(Mini_Order_Value),Toast.LENGTH_LONG).show()
                    }
                }else   Toast.makeText(this,"we cannot accept order now please try after some time. ",Toast.LENGTH_LONG).show()

          }
        }

        btn_apply.setOnClickListener {
            // As with btn_redeem, the label is the state: "APPLY" fetches the typed coupon, and
            // anything else removes the applied one.
            if (btn_apply.getText().toString() == "APPLY") {
                if (edit_coupon.getText().toString().length > 0) {
                    getCoupon()
                } else {
                    val alertDialogBuilder = AlertDialog.Builder(this)
                    alertDialogBuilder.setMessage("Please enter coupon code")
                    alertDialogBuilder.setTitle("Invalid Coupon")
                    alertDialogBuilder.setCancelable(true)
                    alertDialogBuilder.setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
                    val alertDialog = alertDialogBuilder.create()
                    alertDialog.show()
                }
            } else {
                // Removing a coupon resets the bill to the undiscounted figures, clears the shared
                // coupon fields and re-enables the wallet button.
                edit_coupon.setText("")
                edit_coupon.setEnabled(true)
                coupon.setVisibility(View.GONE)
                btn_apply.setText("APPLY")

                sub_total_amt = cart_amt!!
                tax_amt = cart_amt!! * (gst_per!! / 100)
                total_amt = sub_total_amt!! + delivery_amt!! + tax_amt!!
                txt_subtotal2.setText("₹ " + DecimalFormat("0.00").format(sub_total_amt))
                txt_total_amt.setText("₹ " + DecimalFormat("0.00").format(roundOff(total_amt!!)))
                txt_tax.setText("+ ₹ " + DecimalFormat("0.00").format(tax_amt))
                aController.coupon_value = ""
                aController.coupon_amt = ""
                aController.coupon_value_type = ""
                aController.coupon_code = ""
                btn_redeem.setEnabled(true)
            }
        }
        // Opens address selection carrying the typed coupon text and finishes this screen; any new
        // instance re-reads Delivery_Address from preferences in onCreate.
        txt_address.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startActivity(Intent(this@BillSummeryActivity, LocationActivity::class.java).putExtra("coupan_code", edit_coupon.getText().toString()).putExtra("orderbill", "0"))
               finish()
            }
        })

        img2.setOnClickListener {
            startActivity(Intent(this@BillSummeryActivity, LocationActivity::class.java).putExtra("coupan_code", edit_coupon.getText().toString()).putExtra("orderbill", "0"))
           finish()
        }
        // Morning is pre-selected to match the default deliveryTime.
        rdbMorining.setChecked(true)
    }

    /**
     * Only the Morning button changes deliveryTime; any other view id leaves it as it is.
     */
    fun onRadioButtonClicked(view: View) {
        val checked = (view as RadioButton).isChecked()
        when (view.getId()) {
            R.id.rdbMorining -> if (checked) {
                deliveryTime = "Morning"
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.getItemId()
        if (id == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * After the default back handling, MainActivity is opened with op "cart" and this activity is
     * finished.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this, MainActivity::class.java).putExtra("op", "cart"))
        finish()
    }

    //Get coupon
    fun getCoupon() {
        // Blocking loader: touch and back cannot cancel it, so it stays until a callback or the
        // catch block dismisses it.
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_loader)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.show()
        try {
            // The request is asynchronous; onResponse and onFailure run later, and both end by
            // dismissing the loader.
            val api = ApiClient.retrofit!!.create(ApiServices::class.java)
            api.getCoupon(edit_coupon.getText().toString()).enqueue(object : Callback<Coupon> {
                @SuppressLint("SetTextI18n")
                override fun onResponse(call: Call<Coupon>, response: Response<Coupon>) {
                    if (response.isSuccessful()) {
                        val resource = response.body()
                        // res_code "1" means the code was found, and only the first coupon entry
                        // returned is used. Any other code shows invalid with the typed text.
                        if (resource!!.res_code.toString() == "1") {
                            val data = resource!!.getCouponData()
                            value_type = data!!.get(0).value_Type
                            value = data!!.get(0).value
                            // A percentage coupon is taken off sub_total_amt and kept only if the
                            // result is not negative; otherwise invalid is shown with the coupon's
                            // code.
                            if (value_type == "Per") {
                                coupon_amt = cart_amt!! * (data.get(0).value!!.toDouble() / 100)
                                sub_total_amt = sub_total_amt!! - coupon_amt!!
                                tax_amt = sub_total_amt!! * (gst_per!! / 100)
                                total_amt = sub_total_amt!! + delivery_amt!! + tax_amt!!
                                if (sub_total_amt!! >= 0) {
                                    txt_coupan.setText("Coupon : " + edit_coupon.getText().toString())
                                    txt_discount.setText("- ₹ " + DecimalFormat("0.00").format(coupon_amt))
                                    txt_subtotal2.setText("₹ " + DecimalFormat("0.00").format(sub_total_amt))
                                    txt_tax.setText("+ ₹ " + DecimalFormat("0.00").format(tax_amt))
                                    txt_total_amt.setText("₹ " + DecimalFormat("0.00").format(roundOff(total_amt!!)))
                                    aController.coupon_code = edit_coupon.getText().toString()
                                    aController.coupon_amt = coupon_amt.toString()
                                    aController.coupon_value = value
                                    aController.coupon_value_type = value_type

                                    coupon.setVisibility(View.VISIBLE)
                                    edit_coupon.setEnabled(false)
                                    btn_apply.setText("CANCEL")
                                    // Applying a coupon disables the wallet button, the mirror of
                                    // the wallet locking the coupon field.
                                    btn_redeem.setEnabled(false)
                                    Toast.makeText(this@BillSummeryActivity, "After applying coupon code you cannot use wallet amount !", Toast.LENGTH_LONG).show()
                                } else invalid(data.get(0).coupon_Code!!)
                            } else {
                                // A flat coupon needs sub_total_amt strictly above its value: 50.0
                                // off a 50.0 subtotal shows "Your total amount is too low". When
                                // accepted, the subtotal is recomputed from cart_amt, e.g. 40.0
                                // off 200.0 gives 160.0.
                                coupon_amt = data.get(0).value!!.toDouble()
                                if (sub_total_amt!! > coupon_amt!!) {
                                    sub_total_amt = cart_amt!! - coupon_amt!!
                                    tax_amt = sub_total_amt!! * (gst_per!! / 100)
                                    total_amt = sub_total_amt!! + delivery_amt!! + tax_amt!!
                                    txt_subtotal2.setText("₹ " + DecimalFormat("0.00").format(sub_total_amt))
                                    txt_discount.setText("- ₹ " + DecimalFormat("0.00").format(coupon_amt))
                                    txt_tax.setText("+ ₹ " + DecimalFormat("0.00").format(tax_amt))
                                    txt_total_amt.setText("₹ " + DecimalFormat("0.00").format(roundOff(total_amt!!)))
                                    aController.coupon_code = edit_coupon.getText().toString()
                                    aController.coupon_amt = coupon_amt.toString()
                                    aController.coupon_value = value
                                    aController.coupon_value_type = value_type
                                    coupon.setVisibility(View.VISIBLE)
                                    edit_coupon.setEnabled(false)
                                    btn_apply.setText("CANCEL")
                                    btn_redeem.setEnabled(false)
                                } else {
                                    val alertDialogBuilder = AlertDialog.Builder(this@BillSummeryActivity)
                                    alertDialogBuilder.setMessage("Your total amount is too low")
                                    alertDialogBuilder.setTitle("Coupon")
                                    alertDialogBuilder.setCancelable(true)
                                    alertDialogBuilder.setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
                                    val alertDialog = alertDialogBuilder.create()
                                    alertDialog.show()
                                }
                            }
                        } else invalid(edit_coupon.getText().toString())
                    }
                    // Runs after any response has been handled, including unsuccessful HTTP
                    // responses, so the loader closes in those cases too.
                    dialog.dismiss()
                }

                override fun onFailure(call: Call<Coupon>, t: Throwable) {
                    dialog.dismiss()
                }
            })
        } catch (e: Exception) {
            dialog.dismiss()
            e.printStackTrace()
        }
    }

    // Check the referral code, then place the order
    fun getRefer(referral_id: String) {
        // An empty referral code skips the lookup and goes straight to placeOrder. Otherwise
        // placeOrder is reached only if the server's message is exactly "True"; any other message
        // shows "Referral Code not Found.".
        if (referral_id.isEmpty()) placeOrder() else {
            val dialog = Dialog(this)
            dialog.setContentView(R.layout.dialog_loader)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
            dialog.show()
            try {
                val api = ApiClient.retrofit!!.create(ApiServices::class.java)
                api.getReferral(referral_id).enqueue(object : Callback<User> {
                    @SuppressLint("SetTextI18n")
                    override fun onResponse(call: Call<User>, response: Response<User>) {
                        if (response.isSuccessful()) {
                            dialog.dismiss()
                            val resource = response.body()
                            if (resource!!.message.toString() == "True") {
                                placeOrder()
                            } else {
                                val alertDialogBuilder = AlertDialog.Builder(this@BillSummeryActivity)
                                alertDialogBuilder.setMessage("Referral Code not Found.")
                                alertDialogBuilder.setTitle("Referral")
                                alertDialogBuilder.setCancelable(true)
                                alertDialogBuilder.setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
                                val alertDialog = alertDialogBuilder.create()
                                alertDialog.show()
                            }
                        }
                    }

                    override fun onFailure(call: Call<User>, t: Throwable) {
                        Log.d("mytag", "Login onFailure:" + t.message)
                        dialog.dismiss()
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    //Get Wallet
    fun getWallet() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_loader)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.show()
        try {
            val api = ApiClient.retrofit!!.create(ApiServices::class.java)
            // Reads Cust_Id from preferences, so prefManager must be set before this runs.
            api.getBalance(prefManager.getString("Cust_Id")!!).enqueue(object : Callback<Wallet> {
                @SuppressLint("SetTextI18n")
                override fun onResponse(call: Call<Wallet>, response: Response<Wallet>) {
                    if (response.isSuccessful()) {
                        val resource = response.body()
                        if (resource!!.res_code == "1") {
                            val data = resource.getWalletData()
                            // A negative balance is stored and shown as 0.0. Example: 150.0 rupees
                            // at Point_Value 0.5 shows "300 (₹ 150.00)".
                            wallet_amt = if (data!!.get(0).walletBalance > 0) data.get(0).walletBalance else 0.0
                            val points = (wallet_amt!! / (Point_Value!!))
                            edit_wallet.setText(DecimalFormat("0").format(points) + " (₹ " + DecimalFormat("0.00").format(wallet_amt) + ")")
                        }
                    }
                    dialog.dismiss()
                }

                override fun onFailure(call: Call<Wallet>, t: Throwable) {
                    Log.d("mytag", "Login onFailure:" + t.message)
                    dialog.dismiss()
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends all order fields as strings in the order the API call lists them; Item_Id, Order_Qty
     * and the product lists are the comma-joined strings from onCreate. Unlike the other loaders,
     * this one can be cancelled by the user. It is handed to PlaceCODOrderCallback with this
     * activity to handle the reply.
     */
    fun PlaceCODOrder(
        Cust_Id: String, No_Of_Items: String, Order_Status: String, Sub_Total: String,
        Delivery_Fee: String, Discount: String, Total: String, Delivery_Address: String, Delivery_LT: String,
        Delivery_LG: String, Payment_Mode: String, App_Type: String, Coupon_Code: String,
        Value_Type: String, Value: String, Item_Id: String, Note: String, Order_Qty: String,
        Tax: String, PaymentId: String, Mode: String, Status: String, Email: String,
        Phone: String, Cart_Amount: String, referral_amt_sum: String, referral_id: String,
        base_qty: String, base_unit: String, mrp: String, disc_per: String, disc_amt: String,
        sell_amt: String, net_amt: String, ref_per: String, ref_amt: String
    ) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_loader)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
        try {
            val api = ApiClient.retrofit!!.create(ApiServices::class.java)
            api.placeCODOrder(
                Cust_Id, No_Of_Items, Order_Status, Sub_Total, Delivery_Fee, Discount, Total, Delivery_Address,
                Delivery_LT, Delivery_LG, Payment_Mode, App_Type, Coupon_Code, Value_Type, Value, Item_Id, Note,
                Order_Qty, Tax, PaymentId, Mode, Status, Email, Phone, Cart_Amount, referral_amt_sum, referral_id,
                base_qty, base_unit, mrp, disc_per, disc_amt, sell_amt, net_amt, ref_per, ref_amt
            )
                .enqueue(PlaceCODOrderCallback(this, dialog))
        } catch (e: Exception) {
            dialog.dismiss()
            e.printStackTrace()
        }
    }

    /**
     * Shows the rejected code in a dismissable dialog; used for unknown codes and for percentage
     * coupons that would make the subtotal negative.
     */
    fun invalid(coupon: String) {
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setMessage("You enter invalid coupon - $coupon")
        alertDialogBuilder.setTitle("Invalid Coupon")
        alertDialogBuilder.setCancelable(true)
        alertDialogBuilder.setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()
    }

    /**
     * Builds the payment request for the rounded total. The amount is formatted and then parsed
     * back: total 229.6 rounds to 230.0, formats as "230.00" and becomes 230.0. The transaction id
     * is "TBT" followed by the current time in milliseconds.
     */
    internal fun launchPaymentFlow() {
        val payUmoneyConfig = PayUmoneyConfig.getInstance()
        payUmoneyConfig.payUmoneyActivityTitle = "Buy Fruits"
        payUmoneyConfig.doneButtonText =
            "Pay " + getResources().getString(R.string.Rupees) + " " + DecimalFormat("0.00").format(roundOff(total_amt!!))
        val builder = PayUmoneySdkInitializer.PaymentParam.Builder()
        val amount = convertStringToDouble(DecimalFormat("0.00").format(roundOff(total_amt!!)))
        val txnId = "TBT" + System.currentTimeMillis()
        val phone = prefManager.getString("Cust_Contact")
        val productName = "Buy Fruits"
        val firstName = prefManager.getString("Cust_Name")
        val email = prefManager.getString("Email")
        builder.setAmount(amount)
            .setTxnId(txnId)
            .setPhone(phone)
            .setProductName(productName)
            .setFirstName(firstName)
            .setEmail(email)
            .setsUrl(Constants.SURL)
            .setfUrl(Constants.FURL)
            .setUdf1("")
            .setUdf2("")
            .setUdf3("")
            .setUdf4("")
            .setUdf5("")
            .setUdf6("")
            .setUdf7("")
            .setUdf8("")
            .setUdf9("")
            .setUdf10("")
            .setIsDebug(Constants.DEBUG)
            .setKey(Constants.MERCHANT_KEY)
            .setMerchantId(Constants.MERCHANT_ID)
        // If building the parameters throws, its message is shown as a toast and no hash request
        // is made.
        try {
            val mPaymentParams = builder.build()
            calculateHashInServer(mPaymentParams)
        } catch (e: Exception) {
            Toast.makeText(this, e.message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Posts the payment parameters as form fields to Constants.MONEY_HASH and expects a JSON body
     * whose "result" string is the hash. With a hash, the payment screen starts and its outcome
     * returns through onActivityResult under REQUEST_CODE_PAYMENT. Without one (bad JSON or empty
     * value), a toast is shown and nothing starts.
     */
    private fun calculateHashInServer(mPaymentParams: PayUmoneySdkInitializer.PaymentParam) {
        ProgressUtils.showLoadingDialog(this)
        val calculateHashUrl = Constants.MONEY_HASH
        val stringRequest = object : StringRequest(
            Request.Method.POST,
            calculateHashUrl,
            com.android.volley.Response.Listener<String> { response ->
                var merchantHash = ""
                try {
                    val result = JSONObject(response)
                    merchantHash = result.getString("result")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                // The loading dialog is cancelled on both the success and the error path.
                ProgressUtils.cancelLoading()
                if (merchantHash.isEmpty() || merchantHash == "") {
                    Toast.makeText(this@BillSummeryActivity, "Could not generate hash", Toast.LENGTH_SHORT).show()
                } else {
                    mPaymentParams.setMerchantHash(merchantHash)
                    PayUmoneyFlowManager.startPayUMoneyFlow(
                        mPaymentParams,
                        this@BillSummeryActivity,
                        R.style.PayUMoney,
                        true
                    )
                }
            },
            com.android.volley.Response.ErrorListener { error ->
                if (error is NoConnectionError) {
                    Toast.makeText(
                        this@BillSummeryActivity,
                        "Connect to internet Volley",
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    Toast.makeText(this@BillSummeryActivity, error.message, Toast.LENGTH_SHORT).show()
                }
                ProgressUtils.cancelLoading()
            }) {
            // Payment parameters are sent to the server, which computes the hash
            override fun getParams(): MutableMap<String, String> {
                return mPaymentParams.params
            }
        }
        // A new request queue is created for each call.
        val requestQueue = Volley.newRequestQueue(this)
        requestQueue.add(stringRequest)
    }

    /**
     * Handles the payment screen's result. On RESULT_OK with a transaction response, the order is
     * placed only when the status is SUCCESSFUL, while cancelled and failed payments just show an
     * alert. A RESULT_CANCELED result shows "Payment Cancelled".
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == PayUmoneyFlowManager.REQUEST_CODE_PAYMENT && resultCode == Activity.RESULT_OK && data != null) {
            val transactionResponse = data.getParcelableExtra<TransactionResponse>(PayUmoneyFlowManager.INTENT_EXTRA_TRANSACTION_RESPONSE)
            val resultModel = data.getParcelableExtra<ResultModel>("result")

            // The payment fields come from the text after the first "result": marker in the raw
            // response. That text is parsed as a JSON object holding paymentId, mode, email, phone
            // and status.
            val fullresponse = transactionResponse?.payuResponse?.split("\"result\":")
            if (transactionResponse != null && transactionResponse.payuResponse != null) {
                if (transactionResponse.transactionStatus === TransactionResponse.TransactionStatus.SUCCESSFUL) {
                    //Success Transaction

                    val jsonObject = JSONObject(fullresponse!![1])
                    val paymentId = jsonObject.getString("paymentId")
                    val mode = jsonObject.getString("mode")
                    val email = jsonObject.getString("email")
                    val phone = jsonObject.getString("phone")
                    val status = jsonObject.getString("status")

                    val extra = "PAYUMONEY::" +
                            "paymentid:" + paymentId +
                            "mode:" + mode +
                            "email:" + email + "phone:" + phone +
                            email + "status:" + status

                    println(extra)

                    // Coupon fields default to 0.0 or empty when nothing is saved on the
                    // application object, so an order without a discount still sends values.
                    var coupon_amt = 0.0
                    if (!aController.coupon_amt.isNullOrEmpty()) {
                        coupon_amt = aController.coupon_amt.toDouble()
                    }

                    var coupon_code = ""
                    if (!aController.coupon_code.isNullOrEmpty()) {
                        coupon_code = aController.coupon_code
                    }
                    var coupon_value_type = ""
                    if (!aController.coupon_value_type.isNullOrEmpty()) {
                        coupon_value_type = aController.coupon_value_type
                    }
                    var coupon_value = ""
                    if (!aController.coupon_value.isNullOrEmpty()) {
                        coupon_value = aController.coupon_value
                    }
                    // The referral amount is a share of the discounted subtotal, e.g. 180.0 at 2%
                    // gives 3.6.
                    val referralAmt = (sub_total_amt!!*(Referral_Per!!/100))

                    println("PAYU : " +
                            prefManager.getString("Cust_Id")!! + " " +
                            aController.productsArraylistSize.toString() + " " +
                            "Placed" + " " +
                            DecimalFormat("0.00").format(sub_total_amt) + " " +
                            DecimalFormat("0.00").format(delivery_amt) + " " +
                            DecimalFormat("0.00").format(coupon_amt) + " " +
                            DecimalFormat("0.00").format(roundOff(total_amt!!)) + " " +
                            address + " " +
                            "0.0" + " " + "0.0" + " " + "ONLINE" + " " + "ANDROID" + " " +
                            coupon_code + " " + coupon_value_type + " " + coupon_value + " " +
                            item_id + " " + deliveryTime + " " +
                            item_qty + " " + DecimalFormat("0.00").format(tax_amt) + " " +
                            paymentId + " " + mode + " " + status + " " + email +
                            " " + phone + " " +
                            DecimalFormat("0.00").format(cart_amt) +" "+
                            DecimalFormat("0.00").format(referralAmt) +" "+
                            referralCode+" "+ base_qty+ " "+ base_unit+ " "+
                                mrp+ " "+ disc_per+ " "+ disc_amt+ " "+
                                sell_amt+ " "+ net_amt+ " "+ ref_per+ " "+
                                ref_amt
                    )

                    // Same call as codOrder, but with payment mode ONLINE and the gateway's
                    // payment id, mode, status, email and phone in place of zeros. The success
                    // alert shows right after sending, before the order reply arrives.
                    PlaceCODOrder(
                        prefManager.getString("Cust_Id")!!,
                        aController.productsArraylistSize.toString(),
                        "Placed",
                        DecimalFormat("0.00").format(sub_total_amt),
                        DecimalFormat("0.00").format(delivery_amt),
                        DecimalFormat("0.00").format(coupon_amt),
                        DecimalFormat("0.00").format(roundOff(total_amt!!)),
                        address,
                        "0.0",
                        "0.0",
                        "ONLINE",
                        "ANDROID",
                        coupon_code,
                        coupon_value_type,
                        coupon_value, item_id, deliveryTime, item_qty,
                        DecimalFormat("0.00").format(tax_amt),
                        paymentId, mode, status, email, phone,
                        DecimalFormat("0.00").format(cart_amt),
                        DecimalFormat("0.00").format(referralAmt), referralCode ,
                        base_qty,
                        base_unit,
                        mrp,
                        disc_per,
                        disc_amt,
                        sell_amt,
                        net_amt,
                        ref_per,
                        ref_amt
                    )

                    showAlert("Payment Successful")

                } else if (transactionResponse.transactionStatus === TransactionResponse.TransactionStatus.CANCELLED) {
                    showAlert("Payment Cancelled")
                    //Cancelled Transaction
                } else if (transactionResponse.transactionStatus === TransactionResponse.TransactionStatus.FAILED) {
                    showAlert("Payment Failed")
                    //Failed Transaction
                }
            } else if (resultModel != null && resultModel.error != null) {
                Toast.makeText(this, "Error check log", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, "Both objects are null", Toast.LENGTH_SHORT).show()
            }
        } else if (requestCode == PayUmoneyFlowManager.REQUEST_CODE_PAYMENT && resultCode == Activity.RESULT_CANCELED) {
            showAlert("Payment Cancelled")
        }
    }

    private fun convertStringToDouble(value: String): Double {
        //  convert into double value
        return value.toDouble()
    }

    /**
     * Not cancellable: only the Ok button closes it.
     */
    private fun showAlert(msg: String) {
        val alertDialog = AlertDialog.Builder(this).apply {
            setMessage(msg)
            setCancelable(false)
            setPositiveButton("Ok") { dialog, _ -> dialog.dismiss() }
        }
        alertDialog.show()
    }

    /**
     * Rounds to whole rupees: a fraction above .5 goes up and .5 or below goes down. So 229.6
     * gives 230.0, while 229.5 and 229.4 both give 229.0. % keeps the sign of total, so the rule
     * is stated for non-negative totals.
     */
    fun roundOff(total: Double): Double {
        var roundoff = total % 1
        when (roundoff > 0.5) {
            true -> {
                roundoff = total + 1
                roundoff = roundoff - (roundoff % 1)
            }
            else -> roundoff = total - roundoff
        }
        return roundoff
    }

    /**
     * Offers online payment, which goes to launchPaymentFlow, or cash on delivery, which goes to
     * codOrder's confirmation; either way the chooser is dismissed first.
     */
    fun placeOrder() {
        val alert = AlertDialog.Builder(this@BillSummeryActivity)
        val inflater = LayoutInflater.from(this@BillSummeryActivity)
        val view = inflater.inflate(R.layout.dialog_payment, null)
        alert.setView(view)
        val alertDialog = alert.create()
        alertDialog.show()
        view.findViewById<Button>(R.id.btn_online)
            .setOnClickListener {
                alertDialog.dismiss()
                launchPaymentFlow()
            }

        view.findViewById<Button>(R.id.btn_cod).setOnClickListener {
            alertDialog.dismiss()
            codOrder()
        }
    }

    /**
     * Asks for confirmation and sends the order with payment mode COD only on Yes. The dialog
     * cannot be cancelled, so Yes or No must be chosen.
     */
    fun codOrder() {
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setMessage("Are you sure you want to place order?")
        alertDialogBuilder.setTitle(getString(R.string.app_name))
        alertDialogBuilder.setCancelable(false)
        alertDialogBuilder.setPositiveButton("Yes",
            object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, i: Int) {

                    var coupon_amt = 0.0
                    if (!aController.coupon_amt.isNullOrEmpty()) {
                        coupon_amt = aController.coupon_amt.toDouble()
                    }
                    var coupon_code = ""
                    if (!aController.coupon_code.isNullOrEmpty()) {
                        coupon_code = aController.coupon_code
                    }
                    var coupon_value_type = ""
                    if (!aController.coupon_value_type.isNullOrEmpty()) {
                        coupon_value_type = aController.coupon_value_type
                    }
                    var coupon_value = ""
                    if (!aController.coupon_value.isNullOrEmpty()) {
                        coupon_value = aController.coupon_value
                    }
                    // Referral amount as in onActivityResult; referralPoint converts it to points
                    // but is only logged.
                    val referralamt = (sub_total_amt!!*(Referral_Per!!/100))
                    val referralPoint = (referralamt/  Point_Value!!)
                    Log.d("amt",referralamt.toString()+" vsavhj "+referralPoint+" Refferal "+referralCode)
                    di.dismiss()
                    PlaceCODOrder(
                        prefManager.getString("Cust_Id")!!,
                        aController.productsArraylistSize.toString(),
                        "Placed",
                        DecimalFormat("0.00").format(sub_total_amt),
                        DecimalFormat("0.00").format(delivery_amt),
                        DecimalFormat("0.00").format(coupon_amt),
                        DecimalFormat("0.00").format(roundOff(total_amt!!)),
                        address,
                        "0.0",
                        "0.0",
                        "COD",
                        "ANDROID",
                        coupon_code,
                        coupon_value_type,
                        coupon_value, item_id, deliveryTime, item_qty,
                        DecimalFormat("0.00").format(tax_amt),
                        "0", "0", "0", "0", "0",
                        DecimalFormat("0.00").format(cart_amt),
                        DecimalFormat("0.00").format(referralamt), referralCode,
                        base_qty,
                        base_unit,
                        mrp,
                        disc_per,
                        disc_amt,
                        sell_amt,
                        net_amt,
                        ref_per,
                        ref_amt
                    )
                }
            })
        alertDialogBuilder.setNegativeButton("No") { dialog, _ -> dialog.dismiss() }
        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()
    }
}
