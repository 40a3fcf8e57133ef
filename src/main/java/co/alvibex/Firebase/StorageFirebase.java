/*
 * Streams a picture from a content URI into Firebase Storage under a folder and a file name. Once
 * the upload succeeds, it passes the file's download address to restFull.postFotoPerfilMensajero.
 * The activity does three jobs: it opens the URI through its content resolver, it builds restFull
 * and it shows the error toast.
 */
package co.alvibex.Firebase;

import android.app.Activity;
import android.net.Uri;
import android.widget.Toast;

import co.alvibex.Conexion.restFull;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;

import java.io.FileNotFoundException;

/**
 * Uploads the courier's photo to storage and hands its address to the backend.
 */
public class StorageFirebase {

    private Activity activity;
    private restFull restFull;

    public StorageFirebase(Activity activity) {
        this.activity = activity;
        restFull = new restFull(activity);
    }

    /**
     * Stores the file at carpeta/nombre, replacing an earlier one, then posts its download address.
     */
    public void SubirFotoMensajero(Uri uri, String carpeta, String nombre) {
        // openInputStream runs before the upload is set up, so a URI with nothing behind it throws
        // FileNotFoundException here and no upload starts.
        try {
            FirebaseStorage.getInstance().getReference().child(carpeta).child(nombre)
                    .putStream(activity.getContentResolver().openInputStream(uri))
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            // Only a successful upload reaches the backend post; the address is
                            // read from the finished task's snapshot.
                            restFull.postFotoPerfilMensajero(taskSnapshot.getDownloadUrl().toString());
                        }
                    });
        } catch (FileNotFoundException e) {
            Toast.makeText(activity, "Error al subir foto, intente nuevamente", Toast.LENGTH_SHORT).show();
        }
    }
}
