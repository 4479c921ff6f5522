/*
 * Shows the customer's profile, filled in from values stored in PrefManager, and sends edits to
 * the server. onCreateView reads the "type" argument and asks for the GET_ACCOUNTS permission.
 * onActivityCreated then fills the fields, may take the first Google account's name as the email,
 * sets the button label by type, and wires the submit button. Submit validates the fields, asks
 * for confirmation, and then calls updateUser. updateUser posts the data through Retrofit with the
 * stored Cust_Id, strContact and tokenId. When res_code is 1 it writes the edited fields back to
 * prefs, marks the user logged in, and moves on by myValue before finishing the host activity.
 */
package com.milevia.fragment

import android.Manifest
import android.accounts.AccountManager
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.milevia.fooddoor.BillSummeryActivity
import com.milevia.fooddoor.MainActivity
import com.milevia.fooddoor.R
import com.milevia.model.User
import com.milevia.network.ApiClient
import com.milevia.network.PrefManager
import com.milevia.services.ApiServices
import com.onesignal.OneSignal

import kotlinx.android.synthetic.main.fragment_profile.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProfileFragment : Fragment() {
    /**
     * Holds the "type" argument: "profile" selects update-profile mode, and any other value, null
     * included, selects payment mode, both for the button label and for where to go after success.
     */
    private var myValue: String? = null
    /**
     * Read from the Cust_Contact pref and sent unchanged as the contact in updateUser, which needs
     * it to be non-null.
     */
    private var strContact: String? = null
    /**
     * Created in onActivityCreated, so every field fill and updateUser must run after that call.
     */
    lateinit var prefManager: PrefManager
    var email = ""
    var type=""
    lateinit var customDialog: Dialog
    var tokenId = ""
    internal var emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]{2,3}\$"
    /**
     * Allows optional leading spaces, then a letter or digit, then letters, digits or whitespace;
     * for example "  Ann 2" matches but "-Ann" does not.
     */
    internal var namepattern = "^\\s*[\\da-zA-Z][\\da-zA-Z\\s]*\$"


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The fragment must be created with arguments; a missing "type" key gives null and so
        // payment mode.
        myValue = this.arguments!!.getString("type")
        if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.GET_ACCOUNTS)
                != PackageManager.PERMISSION_GRANTED
        ) {
            // Request code 101; the account lookup in onActivityCreated runs whether or not the
            // permission is granted by then.
            ActivityCompat.requestPermissions(activity!!, arrayOf(Manifest.permission.GET_ACCOUNTS), 101)
        }

        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        prefManager = PrefManager(context!!)

        // tokenId is set only once OneSignal reports a non-null registrationId; until then
        // updateUser sends an empty string.
        OneSignal.idsAvailable { userId, registrationId ->
            if (registrationId != null) {
                tokenId = userId
            }
        }
        strContact = prefManager.getString("Cust_Contact")
        edit_contact.setText(strContact)
        edit_name.setText(prefManager.getString("Cust_Name"))
        edit_age.setText(prefManager.getString("Age_Group"))
        edit_gender.setText(prefManager.getString("Gender"))
        edit_email.setText(prefManager.getString("Email"))
        Log.d("Refferal","" + prefManager.getString("Refferal"))
        // A stored referral of "0" means no referrer.
        if (prefManager.getString("Refferal") == "0") {
            contact_refferal.setText("You referred by: No referral")
        } else {
            contact_refferal.setText("You referred by: " + prefManager.getString("Refferal"))
        }
        // Only when no email is stored is the first Google account's name offered, and only if it
        // passes Patterns.EMAIL_ADDRESS.
        if (prefManager.getString("Email")!!.isEmpty()) {
            val emailPattern = Patterns.EMAIL_ADDRESS
            val gmailAccounts =
                AccountManager.get(activity).getAccountsByType("com.google")
            if (gmailAccounts.isNotEmpty()) {
                val account = gmailAccounts[0]
                if (emailPattern.matcher(account.name).matches()) {
                    edit_email.setText(account.name)
                    Log.d("mytag", "EMAIll::" + account.name)
                }
            }
        }
        // Any non-empty email, whether stored or taken from the account, stops the field from
        // taking focus; an empty one stays editable.
        if (edit_email.text.toString().length != 0)
        {
            edit_email.isFocusable = false
        }
        // An empty listener makes the layout clickable, so taps on it are consumed there.
        profile_relitve.setOnClickListener { }

        if(myValue == "profile"){
            btn_submit.setText("Update Profile")
        }else{
            btn_submit.setText("Proceed to Payment")
        }

        btn_submit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Checks run in order (name, name pattern, email, age, gender), and the first
                // failure shows a toast and stops; email is only checked for being empty.
                val name = edit_name.text.toString()
                val age = edit_age.text.toString()
                val gender = edit_gender.text.toString()
                val email = edit_email.text.toString()

                if (name.isEmpty()) {
                    Toast.makeText(activity, "Please enter shop name.", Toast.LENGTH_SHORT).show()
                } else if (!name.matches(namepattern.toRegex())) {
                    Toast.makeText(activity, "Please enter shop name.", Toast.LENGTH_SHORT)
                        .show()
                }
                else if (email.isEmpty()) {
                    Toast.makeText(activity, "Please enter your email.", Toast.LENGTH_SHORT).show()
                } else if (age.isEmpty()) {
                    Toast.makeText(activity, "Please enter your GST No.", Toast.LENGTH_SHORT)
                        .show()
                } else if (gender.isEmpty()) {
                    Toast.makeText(
                        activity,
                        "Please enter your owner name.",
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    // The update only runs from Ok, and the address is always sent empty.
                    val alertDialogBuilder: AlertDialog.Builder = AlertDialog.Builder(context!!)
                    alertDialogBuilder.setMessage("Do you want to update profile?")
                    alertDialogBuilder.setCancelable(false)
                    alertDialogBuilder.setPositiveButton("Ok",
                        DialogInterface.OnClickListener { _, _ ->
                            updateUser(
                                name,
                                str_address = "",
                                str_age = age,
                                str_gender = gender,
                                str_email = email
                            )

                        })

                    alertDialogBuilder.setNegativeButton("Cancel",
                        DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })

                    alertDialogBuilder.show()
                }
            }
        })
    }

    /**
     * The parameters are what gets sent, but on success the prefs are saved from the edit fields
     * instead.
     */
    fun updateUser(str_name: String, str_address: String, str_age: String, str_gender: String, str_email: String) {
        // Loader blocks back and outside taps; it is dismissed in onFailure and on every reply.
        var dialog = Dialog(context!!)
        dialog.setContentView(R.layout.dialog_loader)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.show()
        try {
            // ApiClient.retrofit must already be built; a throw while setting up the call lands in
            // the catch below.
            val apiService = ApiClient.retrofit!!.create(ApiServices::class.java)
            // The argument order (id, name, contact, gender, address, token, "ANDROID", "Active",
            // email, age) must match the ApiServices.updateUser declaration.
            apiService.updateUser(
                prefManager.getString("Cust_Id")!!,
                str_name,
                strContact!!,
                str_gender,
                str_address,
                tokenId,
                "ANDROID",
                "Active",
                str_email,str_age).enqueue(object : Callback<User> {

                override fun onFailure(call: Call<User>, t: Throwable) {
                    dialog.dismiss()
                }

                override fun onResponse(call: Call<User>, response: Response<User>) {
                    // Dismissed before any check, so the loader closes whatever the HTTP status or
                    // result code.
                    dialog.dismiss()
                    if (response.isSuccessful) {
                        val user = response.body()
                        // The code is compared as text: a res_code of 1 becomes "1" and counts as
                        // success, while any other value leaves prefs as they were and shows
                        // nothing.
                        val messageStatus = user!!.res_code.toString()

                        if (messageStatus == "1") {
                            // The current field text is saved, which matches the sent values
                            // unless the fields changed while the request was pending.
                            prefManager.setString("Cust_Name", edit_name.text.toString())
                            prefManager.setString("Gender", edit_gender.text.toString())
                            prefManager.setString("Age_Group", edit_age.text.toString())
                            prefManager.setString("Email", edit_email.text.toString())
                            // Marks the session logged in after a confirmed update.
                            prefManager.setLogin(true)
                            Toast.makeText(
                                context,
                                "Profile update successfully",
                                Toast.LENGTH_SHORT
                            ).show()
                            // Profile mode returns to MainActivity with op "new", and payment mode
                            // opens BillSummeryActivity; either way the host activity finishes.
                            if(myValue == "profile") {
                                startActivity(Intent(context,MainActivity::class.java).putExtra("op","new"))
                                activity!!.finish()
                            }else{
                                startActivity(Intent(context,BillSummeryActivity::class.java))
                                activity!!.finish()
                            }
                        }
                    }
                }
            })
        } catch (e: Exception) {
            // Covers only the synchronous setup; network errors arrive through onFailure instead.
            e.printStackTrace()
        }
    }

}
