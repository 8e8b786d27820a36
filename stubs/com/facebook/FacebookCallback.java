// Stand-in for Facebook Login's FacebookCallback, used because no account service can be had here:
// what hears how a login ended.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
