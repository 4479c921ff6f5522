/*
 * One rows entry: an id, a numeric version number and two status strings.
 */
package com.milevia.model

class AppVersionData {
    var Version_Id: Int = 0
    var Version_No: Double = 0.toDouble()
    var Skip_Status: String? = null
    var Status: String? = null
}
