// Stand-in for Google Sign-In's GoogleSignInResult, used because no account service can be had
// here: a success exactly when it holds an account.
package com.google.android.gms.auth.api.signin;

import androidx.annotation.Nullable;

public class GoogleSignInResult {

    private final GoogleSignInAccount account;

    GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean isSuccess() {
        return account != null;
    }

    @Nullable
    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
