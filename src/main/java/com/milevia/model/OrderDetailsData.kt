package com.milevia.model

/**
 * Names must match the JSON keys exactly. A missing key keeps its 0 or 0.0 default, so zero can
 * mean absent.
 */
class OrderDetailsData {
    var Order_Id: Int?= 0
    var Order_Detail_Id = 0
    var Item_Id: Int?= 0
    var Cat_Id: Int?= 0
    var Base_Qty: Double?= 0.0
    var MRP: Double?= 0.0
    var Selling_Amount: Double?= 0.0
    var Disc_Per: Double?= 0.0
    var Disc_Amount: Double?= 0.0
    var Offer_Id: Int?= 0
    var Offer_Name: String? = null
    var Order_Qty: Int?= 0
    var Net_Amount: Double?= 0.0
    /**
     * Unlike its neighbours this is non-null and cannot hold a JSON null.
     */
    var referral_per = 0.0
    var referral_Amount: Double? = 0.0
    var Min_Order_Qty: Int? = 0
    var Available_Stock: Double? = 0.0
    var Item_Name: String? = null
    var Image: String? = null
    var Item_Description: String? = null
    var Category_Name: String? = null
    var Base_Unit: String? = null
    var Type: String? = null
}
