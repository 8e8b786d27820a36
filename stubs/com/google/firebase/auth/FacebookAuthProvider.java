// Stand-in for Firebase Auth's FacebookAuthProvider, used because firebase-auth is not served here:
// the Facebook Login stand-in's access token is the account's email, which the credential carries.
package com.google.firebase.auth;

import androidx.annotation.NonNull;

public class FacebookAuthProvider {

    private FacebookAuthProvider() {
    }

    @NonNull
    public static AuthCredential getCredential(@NonNull String accessToken) {
        return new AuthCredential(accessToken);
    }
}
