package com.milevia.fooddoor

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.Toast
import com.milevia.model.Payment
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Handles the cash-on-delivery order reply. customDialog is the progress dialog and is closed on
 * every reply and on failure; a refused order or a failure shows its message.
 */
class PlaceCODOrderCallback(private val activity: BillSummeryActivity, private val customDialog: Dialog) : Callback<Payment> {

    override fun onResponse(call: Call<Payment>, response: Response<Payment>) {

        if(response.isSuccessful){
            customDialog.dismiss()
            val rs:Payment = response.body()!!;
            // Only res_code 1 clears the coupon fields and the cart. Any other reply leaves both
            // as they were and shows the server's message.
            if (rs.res_code !=null&&rs.res_code==1){
                activity.aController.coupon_value="";
                activity.aController.coupon_amt="";
                activity.aController.coupon_value_type="";
                activity.aController.coupon_code="";

                var dialog:Dialog = Dialog(activity)
                dialog.setContentView(R.layout.thank_you)
                // The thank-you dialog cannot be cancelled, so it ends only through btn_ok.
                dialog.setCancelable(false)
                dialog.setCanceledOnTouchOutside(false)


                if (activity.aController.getProductsArraylistSize()>0) {
                    (activity.aController.removeAllProducts());
                }


                dialog.findViewById<Button>(R.id.btn_ok).setOnClickListener(object :View.OnClickListener{
                    override fun onClick(view: View?) {
                        dialog.dismiss();
                        // Opens MainActivity with op=add and finishes this screen, so Back does
                        // not return to the paid bill.
                        activity.startActivity(Intent(activity,MainActivity::class.java).putExtra("op","add"));
                        activity.finish();
                    }
                })
                dialog.show();
            } else Toast.makeText(activity, rs.message, Toast.LENGTH_LONG).show()
        } else onFailure(call, HttpException(response))

    }

    override fun onFailure(call: Call<Payment>, t: Throwable) {
        customDialog.dismiss()
        Toast.makeText(activity, t.message, Toast.LENGTH_LONG).show()
    }

}
