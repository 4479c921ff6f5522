/*
 * Gson model for an order-details response: the "rows" array becomes the OrderDetailsData list
 * that getOrderData returns, with message and res_code beside it.
 */
package com.milevia.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OrderDetails {
    @Expose
    @SerializedName("rows")
    private var orderData: List<OrderDetailsData>? = null
    var message: String? = null
    var res_code: String? = null

    fun getOrderData(): List<OrderDetailsData>? = orderData

    fun setOrderData(user: List<OrderDetailsData>) {
        orderData = user
    }
}
