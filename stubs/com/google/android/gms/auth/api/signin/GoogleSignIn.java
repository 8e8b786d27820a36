// Stand-in for Google Sign-In's GoogleSignIn, used because no account service can be had here: it
// makes the client whose sign-in intent stays inside the app.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

import androidx.annotation.NonNull;

public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    @NonNull
    public static GoogleSignInClient getClient(@NonNull Activity activity, @NonNull GoogleSignInOptions options) {
        return new GoogleSignInClient(activity.getPackageName());
    }
}
