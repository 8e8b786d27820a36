// Stand-in for Firebase Auth's FirebaseUser, used because firebase-auth is not served here: a user
// made from an email, whose uid is derived from that email.
package com.google.firebase.auth;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseUser {

    private final String email;
    private final String uid;

    FirebaseUser(String email) {
        this.email = email;
        // The same email gives the same uid in every run.
        this.uid = UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    @NonNull
    public String getUid() {
        return uid;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    /**
     * No account here has a photo.
     */
    @Nullable
    public Uri getPhotoUrl() {
        return null;
    }
}
