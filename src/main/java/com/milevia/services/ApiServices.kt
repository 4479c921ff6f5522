/*
 * Declares the backend HTTP endpoints as a Retrofit interface, and Retrofit builds an
 * implementation whose relative paths resolve against the client's base URL. POST methods marked
 * FormUrlEncoded send their arguments as form fields under the exact names in each Field
 * annotation. GET methods send no body. Every method returns an unexecuted Call whose JSON reply
 * Gson maps to the named model, and nothing reaches the network until the caller executes or
 * enqueues that Call.
 */
package com.milevia.services

import com.milevia.model.AppVersion
import com.milevia.model.Category
import com.milevia.model.Checksum
import com.milevia.model.Company
import com.milevia.model.Coupon
import com.milevia.model.Fruit
import com.milevia.model.Login
import com.milevia.model.Order
import com.milevia.model.OrderDetails
import com.milevia.model.Payment
import com.milevia.model.Slider
import com.milevia.model.Transaction
import com.milevia.model.User
import com.milevia.model.Wallet
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface ApiServices {
    /**
     * Registers a user from ten form fields and parses the reply as User. Every argument is a
     * non-null String, so optional values must still be passed as text.
     */
    @FormUrlEncoded
    @POST("app_user/insert")
    fun insertUser(
        @Field("Cust_Name") Cust_Name: String,
        @Field("Mobile_Number") Mobile_Number: String,
        @Field("Gender") Gender: String,
        @Field("Delivery_Address") Delivery_Address: String,
        @Field("Token") Token: String,
        @Field("App_Type") App_Type: String,
        @Field("Status") Status: String,
        @Field("Email_Id") Email_Id: String,
        @Field("Age_Group") Age_Group: String,
        @Field("Referral_Code") Referral_Code: String
    ): Call<User>

    /**
     * Takes the same fields as insertUser without Referral_Code, adding Cust_Id to select the
     * record to change.
     */
    @FormUrlEncoded
    @POST("app_user/update")
    fun updateUser(
        @Field("Cust_Id") Cust_Id: String,
        @Field("Cust_Name") Cust_Name: String,
        @Field("Mobile_Number") Mobile_Number: String,
        @Field("Gender") Gender: String,
        @Field("Delivery_Address") Delivery_Address: String,
        @Field("Token") Token: String,
        @Field("App_Type") App_Type: String,
        @Field("Status") Status: String,
        @Field("Email_Id") Email_Id: String,
        @Field("Age_Group") Age_Group: String
    ): Call<User>

    /**
     * Fetches a profile by customer id, and the reply uses the Login model, the same as login.
     */
    @FormUrlEncoded
    @POST("app_user/get_profile")
    fun getProfile(
        @Field("Cust_Id") Cust_Id: String
    ): Call<Login>

    @FormUrlEncoded
    @POST("app_user/check_referrel_id")
    fun getReferral(
        @Field("Cust_Id") Cust_Id: String
    ): Call<User>

    /**
     * Sends the mobile number and token and parses the reply into Login.
     */
    @FormUrlEncoded
    @POST("login/user")
    fun login(
        @Field("Mobile_Number") Mobile_Number: String,
        @Field("Token") Token: String
    ): Call<Login>

    @FormUrlEncoded
    @POST("app_user/Get_Customer_Wallet_Amount")
    fun getBalance(
        @Field("Cust_Id") Cust_Id: String
    ): Call<Wallet>
    /**
     * GET endpoints take no parameters and carry no FormUrlEncoded marker, because Retrofit
     * requires at least one Field on a form-encoded method.
     */
    @GET("slider_images/showall_mobile/")
    fun getSlider(
    ): Call<Slider>
    @GET("company/showall_mobile")
    fun getCompanyData(
    ): Call<Company>
    @FormUrlEncoded
    @POST("couponcode/showall_mobile")
    fun getCoupon(
        @Field("Coupon_Code") Coupon_Code: String
    ): Call<Coupon>
    /**
     * Requests a payment checksum for an order. These field names are upper case, unlike the other
     * endpoints, and must match the server exactly.
     */
    @FormUrlEncoded
    @POST("paytm/generate_checksum")
    fun getChecksum(
        @Field("ORDER_ID") ORDER_ID: String,
        @Field("CUST_ID") CUST_ID: String,
        @Field("EMAIL") EMAIL: String,
        @Field("MOBILE_NO") MOBILE_NO: String
    ): Call<Checksum>
    @GET("category/showall_mobile")
    fun getCategory(
    ): Call<Category>
    /**
     * start and end bound the requested result window, and their Int values go out as decimal
     * text, for example start=0 and end=10.
     */
    @FormUrlEncoded
    @POST("item/search")
    fun getSearchData(
        @Field("Keyword") search_: String,
        @Field("start") start: Int,
        @Field("end") end: Int
    ): Call<Fruit>
    @GET("app_user/app_version")
    fun getAppVersion(
    ): Call<AppVersion>
    /**
     * Task, Keyword and Cat_Id are all sent on every call alongside the start and end window.
     */
    @FormUrlEncoded
    @POST("item/showall_mobile")
    fun getFruits(
        @Field("Task") Task: String,
        @Field("Keyword") Keyword: String,
        @Field("start") start: Int,
        @Field("end") end: Int,
        @Field("Cat_Id") Cat_Id: String
    ): Call<Fruit>

    /**
     * Posts a status, an order id and a cancellation reason to order/showall_mobile, and the reply
     * uses Order, the same model as getOrder.
     */
    @FormUrlEncoded
    @POST("order/showall_mobile")
    fun orderCancel(
        @Field("Order_Status") Order_Status: String,
        @Field("Order_Id") Order_Id: String,
        @Field("Order_Cancelation_Reason") Order_Cancelation_Reason: String
        ): Call<Order>

    @FormUrlEncoded
    @POST("order/orderdetail_mobile")
    fun orderDetails(
        @Field("Order_Id") Order_Id: String
    ): Call<OrderDetails>
    /**
     * Lists one customer's orders, filtered by Type, within the start and end window.
     */
    @FormUrlEncoded
    @POST("order/myorder_mobile")
    fun getOrder(
        @Field("Cust_Id") Cust_Id: String,
        @Field("Type") Type: String,
        @Field("start") start: Int,
        @Field("end") end: Int
    ): Call<Order>
    @FormUrlEncoded
    @POST("app_user/user_transaction_details_for_mobile")
    fun transaction(
        @Field("Cust_Id") Cust_Id: String
    ): Call<Transaction>
    /**
     * Places an order with several dozen form fields, all sent on every call. Amounts such as
     * Sub_Total, Tax and Total are Strings, so the caller chooses their number format.
     */
    @FormUrlEncoded
    @POST("order/insertorder_mobile")
    fun placeCODOrder(
        @Field("Cust_Id") Cust_Id: String,
        @Field("No_Of_Items") No_Of_Items: String,
        @Field("Order_Status") Order_Status: String,
        @Field("Sub_Total") Sub_Total: String,
        @Field("Delivery_Fee") Delivery_Fee: String,
        @Field("Discount") Discount: String,
        @Field("Total") Total: String,
        @Field("Delivery_Address") Delivery_Address: String,
        @Field("Delivery_LT") Delivery_LT: String,
        @Field("Delivery_LG") Delivery_LG: String,
        @Field("Payment_Mode") Payment_Mode: String,
        @Field("App_Type") App_Type: String,
        @Field("Coupon_Code") Coupon_Code: String,
        @Field("Value_Type") Value_Type: String,
        @Field("Value") Value: String,
        @Field("Item_Id") Item_Id: String,
        @Field("Note") Note: String,
        @Field("Order_Qty") Order_Qty: String,
        @Field("Tax") Tax: String,
        @Field("paymentId") paymentId: String,
        @Field("mode") mode: String,
        @Field("status") status: String,
        @Field("email") email: String,
        @Field("phone") phone: String,
        @Field("Cart_amount") Cart_amount: String,
        @Field("Referral_Amt_sum") Referral_Amt_sum: String,
        @Field("Referral_Cust_ID") Referral_Cust_ID: String,
        @Field("Base_Qty") Base_Qty: String,
        @Field("Base_Unit") Base_Unit: String,
        @Field("MRP") MRP: String,
        @Field("Disc_Per") Disc_Per: String,
        @Field("Disc_Amount") Disc_Amount: String,
        @Field("Selling_Amount") Selling_Amount: String,
        @Field("Net_Amount") Net_Amount: String,
        @Field("Referral_Per") Referral_Per: String,
        @Field("Referral_Amt") Referral_Amt: String
    ): Call<Payment>
    /**
     * Uses the same item/search path and field names as getSearchData. Only the Kotlin types of
     * start and end differ, and both reach the server as text.
     */
    @FormUrlEncoded
    @POST("item/search")
    fun search(
        @Field("Keyword") Keyword: String,
        @Field("start") start: String,
        @Field("end") end: String
    ): Call<Fruit>
}
