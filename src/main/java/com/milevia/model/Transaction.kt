/*
 * Gson model for a transaction-list response, with message and rows kept private behind accessors.
 */
package com.milevia.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Transaction {
    @SerializedName("message")
    @Expose
    private var message: String? = null

    @SerializedName("rows")
    @Expose
    private var rows: List<TransactionData> ?= null

    /**
     * This res_code is parsed as a number, unlike the string res_code in Order or User.
     */
    @SerializedName("res_code")
    @Expose
    var resCode: Int? = null

    fun getMessage(): String? = message

    fun setMessage(message: String) {
        this.message = message
    }

    fun getRows(): List<TransactionData>? = rows

    fun setRows(rows: List<TransactionData>) {
        this.rows = rows
    }
}
