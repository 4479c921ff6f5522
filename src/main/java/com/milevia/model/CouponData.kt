package com.milevia.model

class CouponData {
    var Coupon_Id: Int = 0
    var Coupon_Code: String? = null
    var Value_Type: String? = null
    /**
     * Value is a String, so parse it before any arithmetic.
     */
    var Value: String? = null
}
