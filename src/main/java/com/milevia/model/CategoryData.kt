/*
 * One category entry: an id and a name from Cat_Id and Category_Name, plus Status.
 */
package com.milevia.model

import com.google.gson.annotations.SerializedName

class CategoryData {
    @SerializedName("Cat_Id") var cat_Id: Int = 0
    @SerializedName("Category_Name") var category_Name: String? = null
    var Status: String? = null
}
