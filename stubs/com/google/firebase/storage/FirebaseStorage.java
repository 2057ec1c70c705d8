// Stand-in for Firebase's Storage SDK and servers, which no registry here serves: objects are
// files in a folder under java.io.tmpdir. Only the members that the project calls.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private final File folder = new File(System.getProperty("java.io.tmpdir"), "firebase-storage");

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference(folder);
    }
}
