package com.milevia.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Category {
    /**
     * Gson fills this from the JSON key rows; read it through getCategoryData.
     */
    @Expose
    @SerializedName("rows")
    private var categoryData: List<CategoryData>? = null

    var res_code: String? = null
    var message: String? = null

    fun getCategoryData(): List<CategoryData>? {
        return categoryData
    }

    fun setCategoryData(user: List<CategoryData>) {
        this.categoryData = user
    }
}
