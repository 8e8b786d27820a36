// Stand-in for Firebase Storage's StorageReference, used because firebase-storage is not served
// here: there is nothing to delete, so deleting completes at once.
package com.google.firebase.storage;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class StorageReference {

    StorageReference() {
    }

    @NonNull
    public Task<Void> delete() {
        return Tasks.forResult(null);
    }
}
