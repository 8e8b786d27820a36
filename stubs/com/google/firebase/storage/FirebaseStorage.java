// Stand-in for Firebase Storage's FirebaseStorage, used because firebase-storage is not served here
// and no cloud can be had: nothing is stored, so references only name a file.
package com.google.firebase.storage;

import androidx.annotation.NonNull;

public class FirebaseStorage {

    private static final FirebaseStorage instance = new FirebaseStorage();

    private FirebaseStorage() {
    }

    @NonNull
    public static FirebaseStorage getInstance() {
        return instance;
    }

    @NonNull
    public StorageReference getReferenceFromUrl(@NonNull String fullUrl) {
        return new StorageReference();
    }
}
