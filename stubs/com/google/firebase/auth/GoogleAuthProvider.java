// Stand-in for Firebase Auth's GoogleAuthProvider, used because firebase-auth is not served here:
// the Google Sign-In stand-in's id token is the account's email, which the credential carries.
package com.google.firebase.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class GoogleAuthProvider {

    private GoogleAuthProvider() {
    }

    @NonNull
    public static AuthCredential getCredential(@Nullable String idToken, @Nullable String accessToken) {
        return new AuthCredential(idToken);
    }
}
