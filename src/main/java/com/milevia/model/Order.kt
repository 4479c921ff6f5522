/*
 * Gson model for an order-list response: the JSON "rows" array fills orderData, which getOrderData
 * returns alongside message and res_code.
 */
package com.milevia.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Order {
    @Expose
    @SerializedName("rows")
    private var orderData: List<OrderData>? = null
    var message: String? = null
    var res_code: String? = null

    fun getOrderData(): List<OrderData>? = orderData

    fun setOrderData(user: List<OrderData>) {
        orderData = user
    }
}
