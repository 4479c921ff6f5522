/*
 * Describes one line item of an order, covering quantities, prices, discounts, offer, stock, and
 * item or category display text, each filled by Gson from the matching JSON key.
 */
package com.milevia.model

import com.google.gson.annotations.SerializedName

class OrderDetailsData {
    /**
     * Numeric fields start at 0 or 0.0, so a key missing from the JSON reads as zero rather than
     * null, while an explicit JSON null still sets the nullable ones to null.
     */
    @SerializedName("Order_Id") var order_Id: Int?= 0
    var Order_Detail_Id = 0
    @SerializedName("Item_Id") var item_Id: Int?= 0
    var Cat_Id: Int?= 0
    @SerializedName("Base_Qty") var base_Qty: Double?= 0.0
    var MRP: Double?= 0.0
    @SerializedName("Selling_Amount") var selling_Amount: Double?= 0.0
    @SerializedName("Disc_Per") var disc_Per: Double?= 0.0
    @SerializedName("Disc_Amount") var disc_Amount: Double?= 0.0
    var Offer_Id: Int?= 0
    @SerializedName("Offer_Name") var offer_Name: String? = null
    @SerializedName("Order_Qty") var order_Qty: Int?= 0
    @SerializedName("Net_Amount") var net_Amount: Double?= 0.0
    var referral_per = 0.0
    var referral_Amount: Double? = 0.0
    @SerializedName("Min_Order_Qty") var min_Order_Qty: Int? = 0
    @SerializedName("Available_Stock") var available_Stock: Double? = 0.0
    @SerializedName("Item_Name") var item_Name: String? = null
    @SerializedName("Image") var image: String? = null
    @SerializedName("Item_Description") var item_Description: String? = null
    @SerializedName("Category_Name") var category_Name: String? = null
    @SerializedName("Base_Unit") var base_Unit: String? = null
    var Type: String? = null
}
