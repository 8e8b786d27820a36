// Stand-in for Firebase Auth's AuthCredential, used because firebase-auth is not served here: it
// carries the email of the account that signed in with Google or Facebook.
package com.google.firebase.auth;

public class AuthCredential {

    final String email;

    AuthCredential(String email) {
        this.email = email;
    }
}
