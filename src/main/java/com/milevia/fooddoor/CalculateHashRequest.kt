/*
 * Sends a Volley string request whose form parameters come from the PayUmoney payment parameters.
 * The reply and any error go to the listeners given to the constructor.
 */
package com.milevia.fooddoor

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.payumoney.core.PayUmoneySdkInitializer

class CalculateHashRequest : StringRequest {


    private var activity:BillSummeryActivity
    private val mPaymentParams: PayUmoneySdkInitializer.PaymentParam
    private val hashUrl:String

    constructor(activity:BillSummeryActivity, mPaymentParams: PayUmoneySdkInitializer.PaymentParam
                ,hashUrl:String, method:Int, url:String, listener: Response.Listener<String>?, errorListener: Response.ErrorListener?): super(method,url,listener,errorListener)
    {
        this.activity=activity;
        this.mPaymentParams=mPaymentParams;
        this.hashUrl=hashUrl
    }

    override fun getParams(): MutableMap<String, String> {

        // Volley form-encodes this map into the body of a POST or PUT request, so the payment
        // parameters become the posted fields.
        return mPaymentParams.getParams()
    }



}
