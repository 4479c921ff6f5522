/*
 * Gson model of a payment call reply: a message and a numeric res_code.
 */
package com.milevia.model

class Payment {
    var message: String? = null
    var res_code: Int? = 0

}
