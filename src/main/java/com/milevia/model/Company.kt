/*
 * Wraps a company response: Gson fills companyData from the JSON rows array, read through
 * getCompanyData, alongside the message and res_code strings.
 */
package com.milevia.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Company {
    @Expose
    @SerializedName("rows")
    private var companyData: List<CompanyData>? = null
    var message: String? = null
    var res_code: String? = null

    fun getCompanyData(): List<CompanyData>? {
        return companyData
    }

    fun setCompanyData(user: List<CompanyData>) {
        this.companyData = user
    }
}
