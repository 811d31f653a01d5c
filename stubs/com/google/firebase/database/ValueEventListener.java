// Stand-in for the Firebase Realtime Database (not served here): the callbacks of a node read.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
