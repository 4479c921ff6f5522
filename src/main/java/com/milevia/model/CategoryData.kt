package com.milevia.model

/**
 * Property names are the JSON keys Gson reads; keep their exact casing.
 */
class CategoryData {
    var Cat_Id: Int = 0
    var Category_Name: String? = null
    var Status: String? = null
}
