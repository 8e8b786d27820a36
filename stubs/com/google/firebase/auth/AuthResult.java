// Stand-in for Firebase Auth's AuthResult, used because firebase-auth is not served here: the
// result type of a sign-in Task; callers read nothing from it.
package com.google.firebase.auth;

public class AuthResult {

    AuthResult() {
    }
}
