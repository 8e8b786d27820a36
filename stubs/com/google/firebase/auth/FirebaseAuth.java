// Stand-in for Firebase Auth's FirebaseAuth, used because firebase-auth is not served here and no
// account service can be had: signing in with a credential makes a local user from its email.
package com.google.firebase.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    @NonNull
    public static FirebaseAuth getInstance() {
        return instance;
    }

    @Nullable
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Completes at once: the user is made from the credential's email, and a credential without
     * one fails.
     */
    @NonNull
    public Task<AuthResult> signInWithCredential(@NonNull AuthCredential credential) {
        if (credential.email == null || credential.email.isEmpty()) {
            return Tasks.forException(new FirebaseException("The credential names no account."));
        }
        currentUser = new FirebaseUser(credential.email);
        return Tasks.forResult(new AuthResult());
    }

    public void signOut() {
        currentUser = null;
    }
}
