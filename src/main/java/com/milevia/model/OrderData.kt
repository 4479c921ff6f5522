/*
 * Holds one order row from the JSON response; Gson maps each capitalised key to a property, so
 * amounts, codes and map coordinates arrive as nullable strings.
 */
package com.milevia.model

import com.google.gson.annotations.SerializedName

class OrderData {
    @SerializedName("Cart_amount") var cart_amount: String? = null
    @SerializedName("Cust_Id") var cust_Id: String? = null
    @SerializedName("Coupon_Code") var coupon_Code: String? = null
    @SerializedName("Tax") var tax: String? = null
    @SerializedName("Payment_Mode") var payment_Mode: String? = null
    var App_Type: String? = null
    @SerializedName("Sub_Total") var sub_Total: String? = null
    @SerializedName("Total") var total: String? = null
    var No_Of_Items: String? = null
    @SerializedName("Value") var value: String? = null
    @SerializedName("Value_Type") var value_Type: String? = null
    @SerializedName("Delivery_Fee") var delivery_Fee: String? = null
    @SerializedName("Delivery_LG") var delivery_LG: String? = null
    @SerializedName("Delivery_LT") var delivery_LT: String? = null
    @SerializedName("Discount") var discount: String? = null
    @SerializedName("Delivery_Address") var delivery_Address: String? = null
    @SerializedName("Note") var note: String? = null
    /**
     * Order_Id and paymentId stay 0 when their keys are absent, because Gson starts from the
     * class's no-argument constructor and keeps these initial values.
     */
    @SerializedName("Order_Id") var order_Id = 0
    var Order_Cancelation_Reason: String? = null
    var Status_Update_Date_Time: String? = null
    @SerializedName("Order_Date_Time") var order_Date_Time: String? = null
    @SerializedName("Order_Status") var order_Status: String? = null
    var paymentId = 0
}
