// Stand-in for Firebase Realtime Database's ValueEventListener, used because firebase-database is
// not served here: what a single-value read answers to.
package com.google.firebase.database;

import androidx.annotation.NonNull;

public interface ValueEventListener {

    void onDataChange(@NonNull DataSnapshot snapshot);

    void onCancelled(@NonNull DatabaseError error);
}
