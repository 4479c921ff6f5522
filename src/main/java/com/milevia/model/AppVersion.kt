/*
 * Wraps a version check response: Gson puts the JSON rows array into user, read through
 * getAppVersionData, beside the res_code and message strings.
 */
package com.milevia.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AppVersion {
    @Expose
    @SerializedName("rows")
    private var user: List<AppVersionData>? = null
    var res_code: String? = null
    var message: String? = null

    fun getAppVersionData(): List<AppVersionData>? {
        return user
    }

    fun setAppVersionData(user: List<AppVersionData>) {
        this.user = user
    }
}
