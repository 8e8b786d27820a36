// Stand-in for Firebase Realtime Database's DatabaseError, used because firebase-database is not
// served here. The in-process tree never fails, so none is ever made.
package com.google.firebase.database;

import androidx.annotation.NonNull;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    @NonNull
    public String getMessage() {
        return message;
    }
}
