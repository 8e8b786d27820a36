// Stand-in for Facebook Login's AccessToken, used because no account service can be had here: the
// token is the email that the login result named.
package com.facebook;

import androidx.annotation.NonNull;

public class AccessToken {

    private final String token;

    AccessToken(String token) {
        this.token = token;
    }

    @NonNull
    public String getToken() {
        return token;
    }
}
