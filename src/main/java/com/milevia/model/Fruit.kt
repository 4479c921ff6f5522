/*
 * Wraps a list response: Gson reads the JSON rows array into fruitData, an ArrayList of FruitData,
 * beside the res_code and message strings.
 */
package com.milevia.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class Fruit {
    @Expose
    @SerializedName("rows")
    private var fruitData: ArrayList<FruitData>? = null

    var res_code: String? = null
    var message: String? = null

    fun getFruitData(): ArrayList<FruitData>? {
        return fruitData
    }

    fun setFruitData(user: ArrayList<FruitData>) {
        this.fruitData = user
    }
}
