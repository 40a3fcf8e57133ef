package com.google.firebase.storage;

import java.io.File;
import java.io.InputStream;

/** Stand-in for Firebase Storage's reference to one file or folder. */
public class StorageReference {

    private final File archivo;

    StorageReference(File archivo) {
        this.archivo = archivo;
    }

    public StorageReference child(String ruta) {
        return new StorageReference(new File(archivo, ruta));
    }

    /** Stores the stream's bytes here, replacing what was stored before. */
    public UploadTask putStream(InputStream stream) {
        // This copies on the calling thread. Real uploads run in the background.
        return new UploadTask(archivo, stream);
    }
}
