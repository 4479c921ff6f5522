// Stand-in for the Firebase phone-auth SDK, which no registry serves: the result of a successful
// sign-in. The app calls none of its members.
package com.google.firebase.auth;

public interface AuthResult {
}
