package com.milevia.model

class FruitData {
    var Item_Id: Int = 0
    var Offer_Id: Int = 0
    var referral_per: Double = 0.toDouble()
    var Offer_Name: String? = null
    var Base_Qty: String? = null
    var Base_Unit: String? = null
    var Item_Name: String? = null
    var Item_Description: String? = null
    var Type: String? = null
    var Image: String? = null
    var MRP: Double = 0.toDouble()
    var Disc_Amount: Double = 0.toDouble()
    var Disc_Per: Double = 0.toDouble()
    var Selling_Amount: Double = 0.toDouble()
    var Cat_Id: Int = 0
    var Category_Name: String? = null
    var cart_qty: Int = 0

    /**
     * Boxed nullable types: a JSON null replaces the default with null, unlike the primitive
     * fields above.
     */
    var Min_Order_Qty: Int? = 0
    var Available_Stock: Double? = 0.0
    var referral_Amount: Double? = 0.0
}
