/*
 * One coupon: a numeric Coupon_Id plus its code, value type and value, all three kept as strings.
 */
package com.milevia.model

import com.google.gson.annotations.SerializedName

class CouponData {
    var Coupon_Id: Int = 0
    @SerializedName("Coupon_Code") var coupon_Code: String? = null
    @SerializedName("Value_Type") var value_Type: String? = null
    @SerializedName("Value") var value: String? = null
}
