// Stand-in for the Firebase phone-auth SDK, which no registry serves: the base exception its
// callbacks hand over.
package com.google.firebase;

public class FirebaseException extends Exception {

    public FirebaseException(String message) {
        super(message);
    }
}
