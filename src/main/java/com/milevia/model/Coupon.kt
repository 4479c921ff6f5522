/*
 * Wraps a coupon response: Gson reads the JSON rows array into couponData, returned by
 * getCouponData, next to the res_code and message strings.
 */
package com.milevia.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Coupon {
    @Expose
    @SerializedName("rows")
    private var couponData: List<CouponData>? = null
    var res_code: String? = null
    var message: String? = null

    fun getCouponData(): List<CouponData>? {
        return couponData
    }

    fun setCouponData(user: List<CouponData>) {
        this.couponData = user
    }
}
