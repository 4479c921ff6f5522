/*
 * Holds eleven nullable strings that all start null; nothing here computes or checks them, so
 * whoever builds or reads one sets each value.
 */
package com.milevia.model

class Checksum {
    var CHECKSUMHASH: String? = null
    var ORDER_ID: String? = null
    var TXN_AMOUNT: String? = null
    var CUST_ID: String? = null
    var INDUSTRY_TYPE_ID: String? = null
    var CHANNEL_ID: String? = null
    var MOBILE_NO: String? = null
    var EMAIL: String? = null
    var WEBSITE: String? = null
    var CALLBACK_URL: String? = null
    var MID: String? = null
}
