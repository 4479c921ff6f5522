package com.milevia.model

/**
 * Property names are the JSON keys and must match case-sensitively, so renaming any field leaves
 * it at its default.
 */
class OrderData {
    var Cart_amount: String? = null
    var Cust_Id: String? = null
    var Coupon_Code: String? = null
    var Tax: String? = null
    var Payment_Mode: String? = null
    var App_Type: String? = null
    var Sub_Total: String? = null
    var Total: String? = null
    var No_Of_Items: String? = null
    var Value: String? = null
    var Value_Type: String? = null
    var Delivery_Fee: String? = null
    var Delivery_LG: String? = null
    var Delivery_LT: String? = null
    var Discount: String? = null
    var Delivery_Address: String? = null
    var Note: String? = null
    /**
     * Order_Id and paymentId stay 0 when their keys are missing, so 0 can mean absent.
     */
    var Order_Id = 0
    var Order_Cancelation_Reason: String? = null
    var Status_Update_Date_Time: String? = null
    var Order_Date_Time: String? = null
    var Order_Status: String? = null
    var paymentId = 0
}
