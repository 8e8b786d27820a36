// Stand-in for Facebook Login's FacebookException, used because no account service can be had
// here: the error a login ends with when its result names no account.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
