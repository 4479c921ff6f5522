/*
 * Two nullable strings, result and success, filled by Gson from keys named like the properties.
 */
package com.milevia.model

class Payu {
    var result: String? = null
    var success: String? = null
}
