/*
 * Collects a referral code for a user whose mobile number and token arrive in the launching
 * intent, then registers that user with the backend. The button handler accepts only exact matches
 * and passes each to insertUser. insertUser posts the registration through Retrofit and shows a
 * blocking loader until the asynchronous reply. On success it saves the customer id, contact and
 * code in PrefManager and then opens MainActivity. getRefer is a second route that first asks the
 * server to check a code and calls insertUser when the reply's message is "True"; both routes read
 * mobile, so onCreate must have set it first.
 */
package com.milevia.fooddoor

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.milevia.model.User
import com.milevia.network.ApiClient
import com.milevia.network.PrefManager
import com.milevia.services.ApiServices
import java.io.IOException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RefferalActivity : Activity() {

    lateinit var refferal_buttonSignIn:Button
    lateinit var edit_refferal:EditText
    /**
     * Contact number from the "contact" extra; being lateinit, reading it before onCreate runs
     * throws.
     */
    lateinit var mobile:String
    /**
     * Token from the "tokan_id" extra; nullable here, but insertUser requires it to be non-null.
     */
    private var tokenId: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_refferal)


        val window = window
        // Clearing translucency and asking the window to draw system bar backgrounds is what lets
        // the status bar colour set below take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // Window.statusBarColor only exists from API 21, so older devices keep their default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.parseColor("#ddd4cb")
        }
        // FLAG_FULLSCREEN hides the status bar whatever colour was set above.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

        // The !! makes the activity fail at creation if the launching intent carries no "contact"
        // extra.
        mobile=getIntent().getStringExtra("contact")!!
        tokenId = getIntent().getStringExtra("tokan_id")

        edit_refferal=findViewById(R.id.edit_refferal)
        refferal_buttonSignIn=findViewById(R.id.refferal_buttonSignIn)
        // Only the referral codes "1" to "30" are accepted
        refferal_buttonSignIn.setOnClickListener {

            // The match is exact string equality, so typing "7" calls insertUser(mobile, "7"),
            // while " 7" or "07" falls through to the invalid-code toast.
            if (edit_refferal.getText().toString() == "1") {
                insertUser(mobile, "1")
            } else if (edit_refferal.getText().toString() == "2") {
                insertUser(mobile, "2")
            }
            else if (edit_refferal.getText().toString() == "3") {
                insertUser(mobile, "3")
            }else if (edit_refferal.getText().toString() == "4") {
                insertUser(mobile, "4")
            }else if (edit_refferal.getText().toString() == "5") {
                insertUser(mobile, "5")
            }else if (edit_refferal.getText().toString() == "6") {
                insertUser(mobile, "6")
            }else if (edit_refferal.getText().toString() == "7") {
                insertUser(mobile, "7")
            }else if (edit_refferal.getText().toString() == "8") {
                insertUser(mobile, "8")
            }else if (edit_refferal.getText().toString() == "9") {
                insertUser(mobile, "9")
            }else if (edit_refferal.getText().toString() == "10") {
                insertUser(mobile, "10")
            }else if (edit_refferal.getText().toString() == "11") {
                insertUser(mobile, "11")
            }else if (edit_refferal.getText().toString() == "12") {
                insertUser(mobile, "12")
            }else if (edit_refferal.getText().toString() == "13") {
                insertUser(mobile, "13")
            }else if (edit_refferal.getText().toString() == "14") {
                insertUser(mobile, "14")
            }else if (edit_refferal.getText().toString() == "15") {
                insertUser(mobile, "15")
            }else if (edit_refferal.getText().toString() == "16") {
                insertUser(mobile, "16")
            }else if (edit_refferal.getText().toString() == "17") {
                insertUser(mobile, "17")
            }else if (edit_refferal.getText().toString() == "18") {
                insertUser(mobile, "18")
            }else if (edit_refferal.getText().toString() == "19") {
                insertUser(mobile, "19")
            }else if (edit_refferal.getText().toString() == "20") {
                insertUser(mobile, "20")
            }else if (edit_refferal.getText().toString() == "21") {
                insertUser(mobile, "21")
            }else if (edit_refferal.getText().toString() == "22") {
                insertUser(mobile, "22")
            }else if (edit_refferal.getText().toString() == "23") {
                insertUser(mobile, "23")
            }else if (edit_refferal.getText().toString() == "24") {
                insertUser(mobile, "24")
            }else if (edit_refferal.getText().toString() == "25") {
                insertUser(mobile, "25")
            }else if (edit_refferal.getText().toString() == "26") {
                insertUser(mobile, "26")
            }else if (edit_refferal.getText().toString() == "27") {
                insertUser(mobile, "27")
            }else if (edit_refferal.getText().toString() == "28") {
                insertUser(mobile, "28")
            }else if (edit_refferal.getText().toString() == "29") {
                insertUser(mobile, "29")
            }else if (edit_refferal.getText().toString() == "30") {
                insertUser(mobile, "30")
            }
            else {
                // Any other text, blank input included, sends nothing to the server.
                Toast.makeText(this@RefferalActivity,"Invalid referral code",Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Registers the contact with the given referral code, keeps a loader up until Retrofit replies
     * and, on success, logs the user in and moves on to MainActivity.
     */
    fun insertUser(contact: String, referralCode: String) {
        // The loader cannot be cancelled by back or an outside touch, so the user waits for the
        // callback to close it.
        val progressDialog = Dialog(this)
        progressDialog.setContentView(R.layout.dialog_loader)
        progressDialog.setCancelable(false)
        progressDialog.setCanceledOnTouchOutside(false)
        progressDialog.show()

        try {
            // Needs ApiClient to have built its Retrofit instance already; the !! throws
            // otherwise.
            val apiService = ApiClient.retrofit!!.create(ApiServices::class.java)
            // Sends the contact, the token from the intent, the fixed values "ANDROID" and
            // "ACTIVE", the referral code last, and empty strings in the other positions;
            // tokenId!! throws if the intent had no token.
            apiService.insertUser("", contact, "", "", tokenId!!, "ANDROID", "ACTIVE","","",referralCode).enqueue(object : Callback<User> {
                override fun onResponse(call: Call<User>, response: Response<User>) {
                    // A non-2xx reply skips both branches, so only the loader closes and the user
                    // sees no message.
                    if (response.isSuccessful) {
                        Log.d("mytag", "Response:" + response.message())
                        val result = response.body()
                        // res_code is compared as text; "1" means success, and anything else shows
                        // the server's own message.
                        if (result!!.res_code.toString() == "1") {
                            val userDataList = result.getUserData()
                            // Takes the first user record, so a success reply must carry at least
                            // one entry.
                            val user = userDataList!![0]
                            Toast.makeText(this@RefferalActivity, "Welcome to Food Door", Toast.LENGTH_SHORT).show()
                            val manager = PrefManager(this@RefferalActivity)
                            manager.setString("Cust_Id", user.cust_Id.toString())
                            manager.setString("Cust_Contact", contact)
                            // Stores the field's text at reply time rather than the referralCode
                            // argument, which matters when getRefer started the call.
                            manager.setString("Refferal", edit_refferal.getText().toString())
                            manager.setLogin(true)
                            // The "op" extra set to "new" tells MainActivity the user has just
                            // registered.
                            val intent = Intent(this@RefferalActivity, MainActivity::class.java).putExtra("op","new")
                            startActivity(intent)
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                            // finish() takes this screen off the back stack, so back from
                            // MainActivity does not return here.
                            finish()
                        }else {
                            Toast.makeText(this@RefferalActivity, result.message, Toast.LENGTH_SHORT).show()
                        }
                    }
                    // Runs after either branch, even though on success the activity is already
                    // finishing.
                    progressDialog.dismiss()
                }

                override fun onFailure(call: Call<User>, t: Throwable) {
                    // On a network failure the loader closes silently and no toast is shown.
                    progressDialog.dismiss()
                }
            })

        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Asks the server to check referral_id before registering, instead of using the fixed list in
     * onCreate.
     */
    fun getRefer(referral_id: String) {

        // An empty code returns at once with no loader and no message.
        if (!referral_id.isEmpty()) {

            val customDialog = Dialog(this)
            customDialog.setContentView(R.layout.dialog_loader)
            customDialog.setCanceledOnTouchOutside(false)
            customDialog.setCancelable(false)
            customDialog.show()

            try {
                val apiService = ApiClient.retrofit!!.create(ApiServices::class.java)
                apiService.getReferral(referral_id).enqueue(object : Callback<User> {
                    @SuppressLint("SetTextI18n")
                    override fun onResponse(call: Call<User>, response: Response<User>) {
                        // The loader is closed on every reply and on failure.
                        customDialog.dismiss()
                        if (response.isSuccessful) {
                            val result = response.body()
                            // Validity is decided by the reply's message being exactly "True", not
                            // by res_code as in insertUser.
                            if (result!!.message.toString() == "True") {

                                // insertUser opens its own loader, and the one from this method is
                                // already closed by now.
                                insertUser(mobile, referral_id)


                            } else {
                                // A rejected code gets a cancellable alert whose OK button only
                                // closes it.
                                val builder = AlertDialog.Builder(this@RefferalActivity)
                                builder.setMessage("Please Enter Valid Referral Code.")
                                builder.setTitle("Referral")
                                builder.setCancelable(true)
                                builder.setPositiveButton(
                                        "OK",
                                        { dialog, which ->
                                            dialog.dismiss()

                                        })

                                val alert = builder.create()
                                alert.show()
                            }

                        }
                    }

                    override fun onFailure(call: Call<User>, t: Throwable) {
                        // The failure is only logged, so the user sees the loader vanish with no
                        // explanation.
                        Log.d("mytag", "Login onFailure:" + t.message)
                        customDialog.dismiss()
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
