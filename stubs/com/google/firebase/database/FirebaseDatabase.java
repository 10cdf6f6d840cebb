// Stand-in for the Firebase Realtime Database (its servers can't be had): the database is one JSON
// document, at the path in the system property firebase.database (by default
// stubs/firebase/database.json).
package com.google.firebase.database;

public class FirebaseDatabase {
    public static FirebaseDatabase getInstance() {
        return new FirebaseDatabase();
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(System.getProperty("firebase.database", "stubs/firebase/database.json"), path);
    }
}
