// Stand-in for the Firebase phone-auth SDK, which no registry serves: the failure of a sign-in
// whose SMS code does not match the code sent for that verification id.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthInvalidCredentialsException extends FirebaseException {

    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
