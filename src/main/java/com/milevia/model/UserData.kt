/*
 * One customer record from the JSON; keys are mapped explicitly except Reg_Date_Time, Status and
 * Token, which match JSON keys spelled as their property names.
 */
package com.milevia.model

import com.google.gson.annotations.SerializedName

class UserData {
    @SerializedName("Mobile_Number") var mobile_Number: String? = null
    @SerializedName("Cust_Name") var cust_Name: String? = null
    @SerializedName("Email_Id") var email_Id: String? = null
    @SerializedName("Age_Group") var age_Group: String? = null
    @SerializedName("Gender") var gender: String? = null
    @SerializedName("Referral_Code") var referral_Code: String? = null
    var Reg_Date_Time: String? = null
    var Status: String? = null
    @SerializedName("Delivery_Address") var delivery_Address: String? = null
    var Token: String? = null
    /**
     * cust_Id is the only numeric field and reads 0 when its key is absent.
     */
    @SerializedName("Cust_Id") var cust_Id = 0
}
