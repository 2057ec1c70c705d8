// Stand-in for Firebase's Realtime Database SDK and servers, which no registry here serves: one
// in-memory tree of maps for the whole process. Only the members that the project calls.
package com.google.firebase.database;

import java.util.TreeMap;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    // Inner nodes are TreeMaps of child key to node; leaves are the values as they were set.
    final TreeMap<String, Object> root = new TreeMap<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }
}
