package com.google.firebase.storage;

import java.io.File;

/**
 * Stand-in for Firebase Storage (firebase-storage is not served): the files are kept in a local
 * folder, firebase-storage under the temporary folder, and their address is a file: Uri.
 */
public class FirebaseStorage {

    private static final FirebaseStorage instancia = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return instancia;
    }

    public StorageReference getReference() {
        return new StorageReference(new File(System.getProperty("java.io.tmpdir"), "firebase-storage"));
    }
}
