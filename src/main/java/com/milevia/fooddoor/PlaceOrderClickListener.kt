/*
 * Asks the user to confirm placing the order in a second dialog shown over mainDialog. Yes closes
 * both dialogs and then starts the activity's payment flow. No closes both without paying.
 */
package com.milevia.fooddoor

import android.support.v7.app.AlertDialog
import android.view.View

class PlaceOrderClickListener(private var activity:BillSummeryActivity,private var mainDialog:AlertDialog,private var dialogBuilder:AlertDialog.Builder):View.OnClickListener {
    override fun onClick(v: View?) {

        var builder = AlertDialog.Builder(activity)
        builder.setMessage("Are you sure you want to place order?")
        builder.setTitle(activity.getString(R.string.app_name))
        // Because the dialog cannot be cancelled, Back does not close it and the user must tap Yes
        // or No.
        builder.setCancelable(false)

        builder.setPositiveButton("Yes") {
            di,i->
            di.dismiss()
            mainDialog.dismiss();
            activity.launchPaymentFlow()
        }
        builder.setNegativeButton("No") {
            di,i ->
            dialogBuilder.create().dismiss()
            di.dismiss()
            mainDialog.dismiss();

        }
        builder.create().show();
    }
}
