/*
 * Asks the user to confirm a cash-on-delivery order. On Yes it reads the coupon fields, putting
 * defaults in place of empty ones, and works out the referral amount. It then closes both dialogs
 * and hands every order field to activity.PlaceCODOrder as a string. No only closes the dialogs.
 */
package com.milevia.fooddoor

import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.View
import java.text.DecimalFormat

class PlaceOrderConfirmListener(private var activity:BillSummeryActivity,private var mainDialog:AlertDialog):View.OnClickListener {
    override fun onClick(v: View?) {

        var builder = AlertDialog.Builder(activity)
        builder.setMessage("Are you sure you want to place order?")
        builder.setTitle(activity.getString(R.string.app_name))
        builder.setCancelable(false)

        builder.setPositiveButton("Yes") {
            di,i->
            var coupon_amt = activity.aController.getCoupon_amt()
            if (coupon_amt.isNullOrEmpty())
                coupon_amt="0";

            var coupon_code = activity.aController.getCoupon_code();
            if (coupon_code.isNullOrEmpty())
                coupon_code = ""

            var coupon_type = activity.aController.getCoupon_value_type();
            if (coupon_type.isNullOrEmpty())
                coupon_type = ""

            var coupon_value = activity.aController.getCoupon_value();
            if (coupon_value.isNullOrEmpty())
            coupon_value=""

            // The referral share of the subtotal, with Referral_Per read as a percentage; it is
            // later sent formatted to two decimals.
            var amount:Double=activity.sub_total_amt!!* (activity.Referral_Per!!/100)

            // Turns the referral amount into points at Point_Value per point.
            var Value=amount/activity.Point_Value!!;


            Log.d("amt",amount.toString()+" vsavhj "+Value+" Refferal "+activity.referralCode);

            // Both dialogs are closed before the order request starts.
            di.dismiss()
            mainDialog.dismiss()
            // Each !! throws a NullPointerException if that activity field or the Cust_Id
            // preference is null. Money values are formatted with the pattern "0.00", so 12.5 is
            // sent as "12.50". The total goes through activity.roundOff before it is formatted.
            activity.PlaceCODOrder(activity.prefManager.getString("Cust_Id")!!
                ,activity.aController.getProductsArraylistSize().toString()
                ,"Placed"
                ,DecimalFormat("0.00").format(activity.sub_total_amt!!),DecimalFormat("0.00").format(activity.delivery_amt!!)
                ,DecimalFormat("0.00").format(coupon_amt.toDouble())
                ,DecimalFormat("0.00").format(activity.roundOff(activity.total_amt!!))
                ,activity.address
                ,"0.0"
                ,"0.0","COD"
                ,"ANDROID"
                ,coupon_code!!
                ,coupon_type!!,
                coupon_value!!
                ,activity.item_id!!
                ,activity.deliveryTime,
                activity.item_qty!!
                ,DecimalFormat("0.00").format(activity.tax_amt!!)
                ,"0"
                ,"0"
                ,"0"
                ,"0"
                ,"0",
                DecimalFormat("0.00").format(activity.cart_amt!!)
                ,DecimalFormat("0.00").format(amount),
                activity.referralCode
                ,activity.base_qty!!
                ,activity.base_unit!!
                ,activity.mrp!!,activity.disc_per!!
                ,activity.disc_amt!!
                ,activity.sell_amt!!
                ,activity.net_amt!!
                ,activity.ref_per!!
                ,activity.ref_amt!!
            )


        }
        // No sends nothing and closes both the confirmation and mainDialog.
        builder.setNegativeButton("No") {
            di,i ->
            di.dismiss()
            mainDialog.dismiss();

        }
        builder.create().show();

    }
}
