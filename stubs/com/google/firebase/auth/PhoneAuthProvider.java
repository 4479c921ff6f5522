// Stand-in for the Firebase phone-auth SDK, which no registry serves: each request makes a random
// 6-digit code, "sends" it by logging "SMS to <number>: code <code>", and hands a verification id
// to onCodeSent on the main thread. lastSentCode is the SMS inbox of this stand-in.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String> codesByVerificationId = new HashMap<>();
    private static final Map<String, String> lastCodeByNumber = new HashMap<>();

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /** The SMS inbox of this stand-in: the last code sent to phoneNumber, or null. */
    public static synchronized String lastSentCode(String phoneNumber) {
        return lastCodeByNumber.get(phoneNumber);
    }

    static synchronized String sentCode(String verificationId) {
        return codesByVerificationId.get(verificationId);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks) {
        final String code = String.format("%06d", RANDOM.nextInt(1000000));
        final String verificationId = UUID.randomUUID().toString();
        synchronized (PhoneAuthProvider.class) {
            codesByVerificationId.put(verificationId, code);
            lastCodeByNumber.put(phoneNumber, code);
        }
        String sms = "SMS to " + phoneNumber + ": code " + code;
        Log.i("PhoneAuthProvider", sms);
        System.out.println(sms);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    public static class ForceResendingToken {

        ForceResendingToken() {
        }
    }
}
