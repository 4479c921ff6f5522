/*
 * Wraps a login response: Gson maps the JSON rows array to user, a list of UserData read through
 * getUserData.
 */
package com.milevia.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Login {
    @Expose
    @SerializedName("rows")
    private var user: List<UserData>? = null
    var res_code: String? = null
    var message: String? = null

    fun getUserData(): List<UserData>? {
        return user
    }

    fun setUserData(user: List<UserData>) {
        this.user = user
    }

}
