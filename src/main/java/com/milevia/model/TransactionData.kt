/*
 * One transaction row: the id and amount are public nullable properties, while the date-time and
 * narration are private fields read and written through explicit accessors.
 */
package com.milevia.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TransactionData {
    @SerializedName("T_Id")
    @Expose
    var tId: Int? = null

    @SerializedName("Amount")
    @Expose
    var amount: Double? = null

    /**
     * Date_Time is kept as a raw string, and nothing here parses it.
     */
    @SerializedName("Date_Time")
    @Expose
    private var dateTime: String? = null

    @SerializedName("Narration")
    @Expose
    private var narration: String? = null

    fun getDateTime(): String? = dateTime

    fun setDateTime(dateTime: String) {
        this.dateTime = dateTime
    }

    fun getNarration(): String? = narration

    fun setNarration(narration: String) {
        this.narration = narration
    }
}
