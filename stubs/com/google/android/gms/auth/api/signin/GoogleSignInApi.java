// Stand-in for Google Sign-In's GoogleSignInApi, used because no account service can be had here:
// the account of a sign-in result is the one its result intent names.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class GoogleSignInApi {

    /**
     * Only Auth makes one.
     */
    public GoogleSignInApi() {
    }

    /**
     * A success when data carries GoogleSignInClient.EXTRA_EMAIL, and not otherwise.
     */
    @NonNull
    public GoogleSignInResult getSignInResultFromIntent(@Nullable Intent data) {
        String email = data == null ? null : data.getStringExtra(GoogleSignInClient.EXTRA_EMAIL);
        return new GoogleSignInResult(email == null || email.isEmpty() ? null : new GoogleSignInAccount(email));
    }
}
