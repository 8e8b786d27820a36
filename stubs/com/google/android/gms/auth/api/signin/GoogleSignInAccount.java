// Stand-in for Google Sign-In's GoogleSignInAccount, used because no account service can be had
// here: an account known only by its email, which is also its id token.
package com.google.android.gms.auth.api.signin;

import androidx.annotation.Nullable;

public class GoogleSignInAccount {

    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    @Nullable
    public String getIdToken() {
        return email;
    }
}
