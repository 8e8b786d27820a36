// Stand-in for Firebase Realtime Database's DatabaseReference, used because firebase-database is
// not served here: a path in the in-process tree that FirebaseDatabase keeps.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(List<String> path) {
        super(path, null, null);
    }

    @NonNull
    public DatabaseReference child(@NonNull String pathString) {
        return new DatabaseReference(FirebaseDatabase.append(new ArrayList<>(path), pathString));
    }

    /**
     * A new child whose key sorts after every key pushed before it.
     */
    @NonNull
    public DatabaseReference push() {
        List<String> childPath = new ArrayList<>(path);
        childPath.add(FirebaseDatabase.nextPushKey());
        return new DatabaseReference(childPath);
    }

    /**
     * Written at once; the Task is already complete.
     */
    @NonNull
    public Task<Void> setValue(@Nullable Object value) {
        FirebaseDatabase.write(path, value);
        return Tasks.forResult(null);
    }

    @NonNull
    public Task<Void> removeValue() {
        return setValue(null);
    }
}
