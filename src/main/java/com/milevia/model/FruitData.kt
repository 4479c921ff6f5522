/*
 * Describes one item from a Fruit response, with pricing (MRP, discount amount and percent,
 * selling amount), stock, offer and category fields; the annotated properties take their values
 * from capitalized JSON keys.
 */
package com.milevia.model

import com.google.gson.annotations.SerializedName

class FruitData {
    @SerializedName("Item_Id") var item_Id: Int = 0
    var Offer_Id: Int = 0
    var referral_per: Double = 0.toDouble()
    @SerializedName("Offer_Name") var offer_Name: String? = null
    @SerializedName("Base_Qty") var base_Qty: String? = null
    @SerializedName("Base_Unit") var base_Unit: String? = null
    @SerializedName("Item_Name") var item_Name: String? = null
    @SerializedName("Item_Description") var item_Description: String? = null
    var Type: String? = null
    @SerializedName("Image") var image: String? = null
    var MRP: Double = 0.toDouble()
    @SerializedName("Disc_Amount") var disc_Amount: Double = 0.toDouble()
    @SerializedName("Disc_Per") var disc_Per: Double = 0.toDouble()
    @SerializedName("Selling_Amount") var selling_Amount: Double = 0.toDouble()
    var Cat_Id: Int = 0
    @SerializedName("Category_Name") var category_Name: String? = null
    var cart_qty: Int = 0

    /**
     * These three are nullable and start at zero, so a missing key leaves zero while an explicit
     * JSON null leaves null, and callers must handle both.
     */
    @SerializedName("Min_Order_Qty") var min_Order_Qty: Int? = 0
    @SerializedName("Available_Stock") var available_Stock: Double? = 0.0
    var referral_Amount: Double? = 0.0
}
