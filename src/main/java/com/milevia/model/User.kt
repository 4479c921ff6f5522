/*
 * Gson model for a user response whose "rows" array becomes the UserData list that getUserData
 * returns.
 */
package com.milevia.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class User {
    @Expose
    @SerializedName("rows")
    private var user: List<UserData>? = null
    var message: String? = null
    var res_code: String? = null

    fun getUserData(): List<UserData>? = user

    fun setUserData(user: List<UserData>) {
        this.user = user
    }
}
