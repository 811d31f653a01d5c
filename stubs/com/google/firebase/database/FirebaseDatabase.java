// Stand-in for the Firebase Realtime Database (not served here): a node is read once over HTTP as
// JSON from <database url>/<path>.json, the database's REST form. The url is the system property
// "firebase.database.url", else https://api.example/firebase on the stand-in web server.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference(String path) {
        String url = System.getProperty("firebase.database.url", "https://api.example/firebase");
        return new DatabaseReference(url + "/" + path + ".json");
    }
}
