/*
 * Collects a delivery address from six text fields, validates them in a fixed order, and sends the
 * joined address with the stored profile to the server before returning to a bill screen. onCreate
 * reads the caller's extras and the saved address from PrefManager, and registers a OneSignal
 * callback that fills tokenId, which updateUser later sends with the profile. The save button
 * stops at the first failing field and shows one toast; only when all pass does it store the
 * address and call updateUser. Back, the up arrow and a successful update all use the same
 * orderbill check to choose OrderBillActivity or BillSummeryActivity.
 */
package com.milevia.fooddoor

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import com.milevia.model.User
import com.milevia.network.ApiClient
import com.milevia.network.PrefManager
import com.milevia.services.ApiServices
import com.onesignal.OneSignal
import kotlinx.android.synthetic.main.activity_location.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import android.support.v7.app.AppCompatActivity

class LocationActivity : AppCompatActivity() {
    lateinit var prefManager: PrefManager
    /**
     * Coupon code received from the caller under "coupan_code" and handed back under "coupanCode"
     * whenever this screen returns to BillSummeryActivity.
     */
    var couponCode = ""
    /**
     * OneSignal user id; it stays empty until the idsAvailable callback reports a registration id,
     * and updateUser sends whatever value it holds at that moment.
     */
    var tokenId = ""
    /**
     * When this is "1" every exit goes to OrderBillActivity; any other value sends it to
     * BillSummeryActivity.
     */
    var orderbill = ""

    internal var flatnamepattern = "^\\s*[\\da-zA-Z_0-9][^\\w][\\d0-9a-zA-Z_0-9\\s]*$"
    /**
     * Used with matches(), so the whole value must fit: optional leading spaces, a letter or
     * digit, then only letters, digits and whitespace; "Green Park 2" passes, "St. Mary's" fails
     * on the period and apostrophe.
     */
    internal var namepattern = "^\\s*[\\da-zA-Z][\\da-zA-Z\\s]*$"
    /**
     * With matches() the whole string must be one to six digits: "411001" passes, while "4110012"
     * and "41 001" fail.
     */
    internal var pinpattern = "[0-9]{1,6}$"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.backbutton)
        prefManager = PrefManager(this)
        couponCode = intent.getStringExtra("coupan_code")
        orderbill = intent.getStringExtra("orderbill")

        // A saved address is shown as the current one; when it is empty, both the label and the
        // address view are hidden.
        val address = prefManager.getString("Delivery_Address")!!
        if (!address.isEmpty()) {
            edit_address.text = address
        } else {
            txt_select.visibility = View.GONE
            edit_address.visibility = View.GONE
        }
        // tokenId is only assigned when a registration id exists, so it can stay empty if the
        // callback never reports one.
        OneSignal.idsAvailable { userId, registrationId ->
            if (registrationId != null)
                tokenId = userId
        }

        btn_save.setOnClickListener {
            val apt = edit_apt.text.toString()
            val society = edit_society.text.toString()
            val location = edit_location.text.toString()
            val city = edit_city.text.toString()
            val landmark = edit_landmark.text.toString()
            val pincode = edit_pincode.text.toString()

            // Each check runs only when the previous one passed, so one tap shows at most one
            // toast; the flat number is only checked for emptiness, never against a pattern.
            if (apt.isEmpty()) {
                Toast.makeText(this@LocationActivity, "Please enter flat/house number.", Toast.LENGTH_LONG).show()
            } else {
                if (society.isEmpty()) {
                    Toast.makeText(this@LocationActivity, "Please enter society name.", Toast.LENGTH_LONG).show()
                } else {
                    if (!society.matches(namepattern.toRegex())) {
                        Toast.makeText(this@LocationActivity, "Please enter society name.", Toast.LENGTH_LONG).show()
                    } else {
                        if (location.isEmpty()) {
                            Toast.makeText(this@LocationActivity, "Please enter street/location.", Toast.LENGTH_LONG).show()
                        } else {
                            if (!location.matches(namepattern.toRegex())) {
                                Toast.makeText(this@LocationActivity, "Please enter street/location.", Toast.LENGTH_LONG).show()
                            } else {
                                if (city.isEmpty()) {
                                    Toast.makeText(this@LocationActivity, "Please enter city.", Toast.LENGTH_LONG).show()
                                } else {
                                    if (!city.matches(namepattern.toRegex())) {
                                        Toast.makeText(this@LocationActivity, "Please enter city.", Toast.LENGTH_LONG).show()
                                    } else {
                                        if (landmark.isEmpty()) {
                                            Toast.makeText(this@LocationActivity, "Please enter landmark.", Toast.LENGTH_LONG).show()
                                        } else {
                                            if (!landmark.matches(namepattern.toRegex())) {
                                                Toast.makeText(this@LocationActivity, "Please enter landmark.", Toast.LENGTH_LONG).show()
                                            } else {
                                                if (pincode.isEmpty()) {
                                                    Toast.makeText(this@LocationActivity, "Please enter pincode.", Toast.LENGTH_LONG).show()
                                                } else {
                                                    if (!pincode.matches(pinpattern.toRegex())) {
                                                        Toast.makeText(this@LocationActivity, "Please enter pincode.", Toast.LENGTH_LONG).show()
                                                    } else {
                                                        // Fields are joined with ", ", e.g. "12, Green Park,
                                                        // MG Road, Pune, Near Temple, 411001", and stored
                                                        // locally before the request, so the local copy
                                                        // holds it whether or not the server accepts it.
                                                        val address = apt + ", " + society + ", " + location + ", " + city + ", " + landmark + ", " + pincode
                                                        prefManager.setString("Delivery_Address", address)
                                                        // Name, age group, gender and email come from
                                                        // preferences, so the update resends them unchanged
                                                        // alongside the new address.
                                                        updateUser(prefManager.getString("Cust_Name")!!, address, prefManager.getString("Age_Group")!!, prefManager.getString("Gender")!!, prefManager.getString("Email")!!)
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Every menu item, not only the home arrow, runs the same navigation and reports the event as
     * handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        super.onOptionsItemSelected(item)
        if (orderbill == "1") {
            startActivity(Intent(this@LocationActivity, OrderBillActivity::class.java))
            finish()
        } else {
            startActivity(Intent(this@LocationActivity, BillSummeryActivity::class.java).putExtra("coupanCode", couponCode))
            finish()
        }
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        if (orderbill == "1") {
            startActivity(Intent(this@LocationActivity, OrderBillActivity::class.java))
            finish()
        } else {
            startActivity(Intent(this@LocationActivity, BillSummeryActivity::class.java).putExtra("coupanCode", couponCode))
            finish()
        }
    }

    /**
     * Shows a non-cancellable loader, then posts the profile together with the stored customer id
     * and contact, tokenId, "ANDROID" and "Active"; only a successful response with res_code "1"
     * writes the values back to preferences and leaves the screen.
     */
    fun updateUser(str_name: String, str_address: String, str_age: String, str_gender: String, str_email: String) {
        val customDialog = Dialog(this)
        customDialog.setContentView(R.layout.dialog_loader)
        customDialog.setCanceledOnTouchOutside(false)
        customDialog.setCancelable(false)
        customDialog.show()
        try {
            val apiService = ApiClient.retrofit!!.create(ApiServices::class.java)
            val call = apiService.updateUser(
                    prefManager.getString("Cust_Id")!!,
                    str_name, prefManager.getString("Cust_Contact")!!,
                    str_gender, str_address, tokenId, "ANDROID",
                    "Active", str_email, str_age)
            call.enqueue(object : Callback<User> {
                override fun onResponse(call: Call<User>, response: Response<User>) {
                    if (response.isSuccessful) {
                        val u = response.body()!!
                        // Comparing the string form accepts res_code whether the model holds it as
                        // a number or as text.
                        if (u.res_code.toString() == "1") {
                            prefManager.setString("Cust_Name", str_name)
                            prefManager.setString("Gender", str_gender)
                            prefManager.setString("Delivery_Address", str_address)
                            prefManager.setString("Age_Group", str_age)
                            prefManager.setString("Email", str_email)

                            customDialog.dismiss()
                            if (orderbill == "1") {
                                startActivity(Intent(this@LocationActivity, OrderBillActivity::class.java))
                                finish()
                            } else {
                                startActivity(Intent(this@LocationActivity, BillSummeryActivity::class.java).putExtra("coupanCode", couponCode))
                                finish()
                            }
                        }
                    }
                    // Runs after every response, so the loader also closes on an HTTP error or a
                    // res_code other than "1", leaving the user on the form with no message.
                    customDialog.dismiss()
                }

                override fun onFailure(call: Call<User>, t: Throwable) {
                    // A network failure only closes the loader; no message is shown and the
                    // address stays saved locally.
                    customDialog.dismiss()
                }
            })
        } catch (e: Exception) {
            // Only exceptions raised while creating or enqueuing the call reach here; anything
            // inside the callbacks runs later, outside this try.
            e.printStackTrace()
        }

    }
}
