package com.milevia.fooddoor

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import android.widget.Toast

import com.milevia.model.Login
import com.milevia.model.User
import com.milevia.network.ApiClient
import com.milevia.network.PrefManager
import com.milevia.services.ApiServices
import com.google.firebase.FirebaseException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.google.gson.Gson

import java.io.IOException
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_verify_phone.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Sends an OTP to the "contact" extra. On sign-in it logs in when the "login" extra is "1", or
 * opens RefferalActivity otherwise.
 */
class VerifyPhoneActivity : Activity() {

    //firebase auth object
    private var mAuth: FirebaseAuth? = null

    //the verification id that firebase will send to user
    private var mVerificationId: String? = null
    private var mobile: String? = null
    private var tokenId: String? = null
    private var login: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify_phone)


        val window = this.getWindow()
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // setStatusBarColor exists only from API 21, so older devices keep the default bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.parseColor("#ddd4cb"))
        }

        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //initializing objects
        mAuth = FirebaseAuth.getInstance()

        //getting mobile number from the previous activity
        //and sending the verification code to the number
        mobile = intent.getStringExtra("contact")
        tokenId = intent.getStringExtra("tokan_id")
        login = intent.getStringExtra("login")
        println("BIRYANI - CONTACT NUMBER : $mobile")
        // The contact is expected without a country code; "+91" is added here. The !! throws if
        // the "contact" extra is missing.
        sendVerificationCode("+91" + mobile!!)

        //if the automatic sms detection did not work, user can also enter the code manually
        //so adding a click listener to the button

        buttonSignIn.setOnClickListener {
            //verifying the code entered manually, once the code has been sent
            if(firstPinView.text.toString().length!=0 && mVerificationId != null){
                verifyVerificationCode(firstPinView.text.toString())
            }else{
                Toast.makeText(this@VerifyPhoneActivity,"Please wait for OTP",Toast.LENGTH_LONG).show()
            }
        }
    }

    //the callback to detect the verification status
    private val mCallbacks = object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
        override fun onVerificationCompleted(phoneAuthCredential: PhoneAuthCredential) {

            //Getting the code sent by SMS
            val code = phoneAuthCredential.smsCode
            //sometime the code is not detected automatically
            //in this case the code will be null
            //so user has to manually enter the code
            if (code != null) {
                // An auto-read code is shown in the pin view and then goes through the same
                // verification as a typed one.
                firstPinView.setText(code)
                //verifying the code
                verifyVerificationCode(code)
            }
        }

        override fun onVerificationFailed(e: FirebaseException) {
            Toast.makeText(this@VerifyPhoneActivity, e.message, Toast.LENGTH_LONG).show()
            Log.d("mytag", "FirebaseException::" + e.message)
        }

        // s is the verification id that getCredential needs. Until it arrives, no code can be
        // checked.
        override fun onCodeSent(s: String?, forceResendingToken: PhoneAuthProvider.ForceResendingToken?) {
            super.onCodeSent(s, forceResendingToken)

            //storing the verification id that is sent to the user
            mVerificationId = s
        }
    }

    //this method is sending the verification code
    private fun sendVerificationCode(mobile: String) {
        // The code request times out after 60 seconds. Passing this activity binds the callbacks
        // to its lifecycle.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
            mobile,
            60,
            TimeUnit.SECONDS,
            this,//Activity (for callback binding)
            mCallbacks)//OnVerificationStateChangedCallbacks
    }

    //the method is verifying the verification code
    private fun verifyVerificationCode(code: String) {
        //creating the credential
        try {
            // mVerificationId must already be set by onCodeSent; the sign-in button waits for it.
            // An IllegalArgumentException from getCredential is only logged, so the user gets no
            // message.
            val credential = PhoneAuthProvider.getCredential(mVerificationId!!, code)

            //signing the user
            signInWithPhoneAuthCredential(credential)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }

    }

    private fun signInWithPhoneAuthCredential(credential: PhoneAuthCredential) {
        mAuth!!.signInWithCredential(credential)
            .addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    // If the "login" extra is null, equals returns false, so the user goes to
                    // RefferalActivity.
                    if (login.equals("1")){
                        loginUser(mobile!!)
                    }else{
                        // Passes the contact and tokenId on to RefferalActivity. This activity is
                        // not finished, so it stays on the back stack.
                        startActivity(Intent(this@VerifyPhoneActivity,RefferalActivity::class.java).putExtra("contact",mobile!!).putExtra("tokan_id",tokenId))
                    }
                } else {
                    var msg = "Something is wrong, we will fix it soon..."
                    // Only a wrong or expired code gets its own message; every other failure
                    // shares the generic text.
                    if (task.exception is FirebaseAuthInvalidCredentialsException) {
                        msg="please enter valid code..."
                    }
                    Toast.makeText(this@VerifyPhoneActivity, msg,
                        Toast.LENGTH_SHORT).show()
                }
            }
    }
  /**
   * Registers the contact with fixed platform and status values. A "1" result stores Cust_Id and
   * the contact and marks the user as logged in.
   */
  fun insertUser(contact:String){
      val dialog = Dialog(this)
      dialog.setContentView(R.layout.dialog_loader)
      dialog.setCancelable(false)
      dialog.setCanceledOnTouchOutside(false)
      dialog.show()
      try {
          val apiService = ApiClient.retrofit!!.create(ApiServices::class.java)
          // tokenId must be non-null here, or the call is never built.
          val call: Call<User> = apiService.insertUser("",contact,"","",tokenId!!,"ANDROID","ACTIVE","","","gfgv")
          call.enqueue(object : Callback<User> {
              override fun onFailure(call: Call<User>, t: Throwable) {
                  dialog.dismiss()
              }

              override fun onResponse(call: Call<User>, response: Response<User>) {
                  if (response.isSuccessful){
                      Log.d("mytag","Response:"+response.message())
                      var user = response.body()
                      Toast.makeText(this@VerifyPhoneActivity,user!!.message, Toast.LENGTH_SHORT).show()
                      if (user.res_code.toString().equals("1")){
                          val userData = user.getUserData()
                          // Only the first user record is used; an empty list throws before
                          // anything is stored.
                          val userInfo = userData!!.get(0)
                          var pref = PrefManager(this@VerifyPhoneActivity)
                          pref.setString("Cust_Id",userInfo.cust_Id.toString())
                          pref.setString("Cust_Contact",contact)
                          pref.setLogin(true)
                          startActivity(Intent(this@VerifyPhoneActivity,MainActivity::class.java).putExtra("op","new"))
                          overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                          finish()
                      }
                  }
                  // Runs for every response, including after finish() above.
                  dialog.dismiss()
              }

          })
      }catch (e: IOException){
          e.printStackTrace()
      }
  }
    /**
     * Logs in an existing user by contact and token. A "1" result stores the profile in
     * PrefManager and opens MainActivity.
     */
    private fun loginUser(contact:String) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_loader)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        try {
            val apiService = ApiClient.retrofit!!.create(ApiServices::class.java)

            val call: Call<Login> = apiService.login(contact,tokenId!!)
            call.enqueue(object : Callback<Login> {
                override fun onFailure(call: Call<Login>, t: Throwable) {
                    Log.d("mytag", "Login onFailure:" + t.message)
                    dialog.dismiss()
                }

                override fun onResponse(call: Call<Login>, response: Response<Login>) {
                    if (response.isSuccessful) {
                        var login = response.body()
                        if (login!!.res_code.toString().equals("1")) {
                            println("Login onResponse:" + Gson().toJson(login))
                            val userData = login!!.getUserData()
                            val userInfo = userData!!.get(0)
                            var pref =PrefManager(this@VerifyPhoneActivity)
                            pref.setString("Cust_Id",userInfo.cust_Id.toString())
                            pref.setString("Cust_Name",userInfo.cust_Name.toString())
                            // The contact is saved without the "+91" that was added only for
                            // Firebase.
                            pref.setString("Cust_Contact",mobile!!)
                            pref.setString("Gender",userInfo.gender.toString())
                            pref.setString("Delivery_Address",userInfo.delivery_Address.toString())
                            pref.setString("Age_Group",userInfo.age_Group.toString())
                            // The stored token is the one from the intent, not one returned by the
                            // server.
                            pref.setString("Token",tokenId!!)
                            pref.setString("Refferal",userInfo.referral_Code.toString())
                            pref.setLogin(true)
                            startActivity(
                                Intent(this@VerifyPhoneActivity,
                                    MainActivity::class.java).putExtra("op","new"))
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                            finish()
                            Toast.makeText(this@VerifyPhoneActivity,login!!.message, Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(this@VerifyPhoneActivity,login!!.message, Toast.LENGTH_SHORT).show()
                        }
                    }
                    dialog.dismiss()
                }
            })
        } catch (e: Exception) {
            // Catches anything thrown while building or enqueueing the call, such as the !! on
            // tokenId.
            Log.d("mytag", "Login Exception:" + e.message)
        }
    }
}
