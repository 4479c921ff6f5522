/*
 * A dialog button handler that simply dismisses the dialog it belongs to.
 */
package com.milevia.fooddoor

import android.content.DialogInterface

object ShowAlertListener:DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
