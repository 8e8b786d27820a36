// Stand-in for Facebook Login's LoginResult, used because no account service can be had here: it
// holds the access token of a successful login.
package com.facebook.login;

import androidx.annotation.NonNull;

import com.facebook.AccessToken;

public class LoginResult {

    private final AccessToken accessToken;

    /**
     * Made by CallbackManager.
     */
    public LoginResult(@NonNull AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    @NonNull
    public AccessToken getAccessToken() {
        return accessToken;
    }
}
