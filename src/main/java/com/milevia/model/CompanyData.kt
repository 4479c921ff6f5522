/*
 * One company record with contacts, hours, GST, delivery and order settings; only Cmp_Id and
 * Delivery_Charge_Amt are numeric, and amounts such as Mini_Order_Value stay strings for callers
 * to parse.
 */
package com.milevia.model

class CompanyData {
    var Cmp_Id: Int = 0
    var Company_Name: String? = null
    var Contact_No1: String? = null
    var Contact_No2: String? = null
    var Address: String? = null
    var Start_Time: String? = null
    var End_Time: String? = null
    var Email_Id: String? = null
    var GST_Per: String? = null
    var Status: String? = null
    var Delivery_Charge_Amt: Double = 0.0
    var Mini_Order_Value: String? = null
    var Point_Value: String? = null
    var Referral_Point: String? = null
    var Referral_Per: String? = null
    var bonus_amt: String? = null
}
