package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Stand-in for Firebase Storage's upload: it copies the bytes at once and reports on the main thread. */
public class UploadTask {

    private final TaskSnapshot resultado;

    UploadTask(File archivo, InputStream stream) {
        TaskSnapshot copiado = null;
        try {
            archivo.getParentFile().mkdirs();
            Files.copy(stream, archivo.toPath(), StandardCopyOption.REPLACE_EXISTING);
            stream.close();
            copiado = new TaskSnapshot(Uri.fromFile(archivo));
        } catch (IOException e) {
            // A failure is only logged. The real task fails and calls failure listeners, which
            // this one does not offer.
            Log.e("FirebaseStorage", "upload failed", e);
        }
        resultado = copiado;
    }

    public UploadTask addOnSuccessListener(final OnSuccessListener<? super TaskSnapshot> listener) {
        if (resultado != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(resultado);
                }
            });
        }
        return this;
    }

    public class TaskSnapshot {

        private final Uri direccion;

        TaskSnapshot(Uri direccion) {
            this.direccion = direccion;
        }

        public Uri getDownloadUrl() {
            return direccion;
        }
    }
}
