// Stand-in for Google Sign-In's Auth entry point, used because no account service can be had here:
// it only hands out the GoogleSignInApi that reads sign-in results.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class Auth {

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    private Auth() {
    }
}
