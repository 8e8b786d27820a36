// Stand-in for Google Sign-In's GoogleSignInOptions, used because no account service can be had
// here: the stand-in always gives the email as id token, so the options change nothing.
package com.google.android.gms.auth.api.signin;

import androidx.annotation.NonNull;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }

    public static final class Builder {

        public Builder(@NonNull GoogleSignInOptions options) {
        }

        @NonNull
        public Builder requestIdToken(@NonNull String serverClientId) {
            return this;
        }

        @NonNull
        public Builder requestEmail() {
            return this;
        }

        @NonNull
        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
