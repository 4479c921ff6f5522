package com.milevia.model

class UserData {
    var Mobile_Number: String? = null
    var Cust_Name: String? = null
    var Email_Id: String? = null
    var Age_Group: String? = null
    var Gender: String? = null
    var Referral_Code: String? = null
    var Reg_Date_Time: String? = null
    var Status: String? = null
    var Delivery_Address: String? = null
    var Token: String? = null
    /**
     * Cust_Id stays 0 when the key is missing.
     */
    var Cust_Id = 0
}
