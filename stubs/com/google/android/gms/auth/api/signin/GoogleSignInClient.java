// Stand-in for Google Sign-In's GoogleSignInClient, used because no account service can be had
// here: the sign-in intent names no real screen, and its result intent names the account by email.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import androidx.annotation.NonNull;

public class GoogleSignInClient {

    /**
     * The extra of a sign-in result intent that holds the signed-in account's email.
     */
    public static final String EXTRA_EMAIL = "com.google.android.gms.auth.api.signin.extra.EMAIL";

    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.action.SIGN_IN";

    private final String packageName;

    GoogleSignInClient(String packageName) {
        this.packageName = packageName;
    }

    @NonNull
    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).setPackage(packageName);
    }
}
