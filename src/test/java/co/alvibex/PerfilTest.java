/*
 * Covers the courier's profile screen, reached from home through settings. The screen shows the
 * courier's data and saves four editable fields to the courier's node. It also takes a new photo
 * from the gallery or the camera, shows it, and uploads it to storage with its address saved under
 * foto. Gallery and camera results are delivered through the activity shadow's receiveResult. The
 * camera path needs CAMERA and then WRITE_EXTERNAL_STORAGE answered in that order. Medios answers
 * the media store's scan call with the file's own address, so the camera's output file stays in
 * place.
 */
package co.alvibex;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import co.alvibex.Actividades.AjustesActivity;
import co.alvibex.Actividades.HomeActivity;
import co.alvibex.Actividades.PerfilActivity;

public class PerfilTest extends Mensajero {

    /**
     * CAMPOS and CLAVES are parallel arrays: the i-th field is saved under the i-th node key, so
     * both must keep the same order and length.
     */
    private static final int[] CAMPOS = {R.id.id_nombre_perfil, R.id.id_placa_perfil, R.id.id_telefono_perfil, R.id.id_direccion_perfil};
    private static final String[] CLAVES = {"nombre_completo", "placa_moto", "telefonos", "direccion"};

    private PerfilActivity perfil() throws Exception {
        AjustesActivity ajustes = ajustes();
        ajustes.findViewById(R.id.btn_perfil).performClick();
        return Robolectric.buildActivity(PerfilActivity.class, shadowOf(ajustes).getNextStartedActivity()).setup().get();
    }

    private String texto(Activity actividad, int id) {
        return ((TextView) actividad.findViewById(id)).getText().toString();
    }

    private void elegir(PerfilActivity perfil, int fila) {
        perfil.findViewById(R.id.foto_mensajero).performClick();
        // The photo click opens a chooser dialog, and fila is the id of the row clicked in it.
        ShadowDialog.getLatestDialog().findViewById(fila).performClick();
    }

    private int anchoFoto(Activity actividad) {
        // The shown drawable's width tells whether the picture was displayed scaled.
        return ((ImageView) actividad.findViewById(R.id.foto_mensajero)).getDrawable().getIntrinsicWidth();
    }

    private byte[] imagen(int ancho, int alto) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Encodes a blank bitmap of the given size as a JPEG at quality 90. The uploads are
        // compared against these exact bytes.
        Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return jpeg.toByteArray();
    }

    /** The camera the profile opened, past Android's permission dialogs; null if none. */
    private Intent camara(Activity perfil) {
        Intent abierta = shadowOf(perfil).getNextStartedActivity();
        // Skips any started activity that is not a capture, such as the permission prompts, by
        // recursing until a capture intent is found or none is left.
        return abierta == null || MediaStore.ACTION_IMAGE_CAPTURE.equals(abierta.getAction()) ? abierta : camara(perfil);
    }

    /** The picture is in storage and its address on Ana's node. */
    private void subida(byte[] foto) throws Exception {
        esperar(() -> "Foto actualizada con exito".equals(ShadowToast.getTextOfLatestToast()));
        // For the seeded courier, storage writes land in the temp folder under firebase-storage at
        // perfil/bogota/7.jpg.
        File guardada = new File(System.getProperty("java.io.tmpdir"), "firebase-storage/perfil/bogota/7.jpg");
        assertEquals(Uri.fromFile(guardada).toString(), nodo("foto"));
        // The stored bytes equal the original ones, even when the picture is shown scaled down, as
        // with the camera's 800-wide picture.
        assertArrayEquals(foto, Files.readAllBytes(guardada.toPath()));
    }

    @Test
    public void profileShowsTheCourierAndSavesTheFourFields() throws Exception {
        ana();
        PerfilActivity perfil = perfil();
        assertEquals("Ana Torres", texto(perfil, R.id.id_nombre_perfil));
        assertEquals("Disponible", texto(perfil, R.id.id_estado_perfil));
        assertEquals("1020304050", texto(perfil, R.id.id_cedula_perfil));
        assertEquals("20000", texto(perfil, R.id.id_base_perfil));

        String[] nuevos = {"Ana María Torres", "QWE45R", "3110000000", "Calle 50 # 9-10"};
        for (int i = 0; i < 4; i++) {
            ((EditText) perfil.findViewById(CAMPOS[i])).setText(nuevos[i]);
        }
        perfil.findViewById(R.id.id_guardar_perfil).performClick();
        esperar(() -> "Datos actualizados con exito".equals(ShadowToast.getTextOfLatestToast()));
        for (int i = 0; i < 4; i++) {
            assertEquals(nuevos[i], nodo(CLAVES[i]));
        }
    }

    @Test
    public void eachEmptyFieldIsRefused() throws Exception {
        ana();
        PerfilActivity perfil = perfil();
        for (int campo : CAMPOS) {
            EditText editor = perfil.findViewById(campo);
            String antes = editor.getText().toString();
            editor.setText("");
            // The toast record is reset each round, so a message left by an earlier round cannot
            // pass the check.
            ShadowToast.reset();
            perfil.findViewById(R.id.id_guardar_perfil).performClick();
            assertEquals("Rellene todos los campos", ShadowToast.getTextOfLatestToast());
            // The field is restored, so the next round has only one empty field.
            editor.setText(antes);
        }
    }

    @Test
    public void galleryPictureIsShownKeptAndUploaded() throws Exception {
        ana();
        PerfilActivity perfil = perfil();
        elegir(perfil, R.id.id_elegir_de_galeria);
        Intent selector = shadowOf(perfil).getNextStartedActivity();
        // The picker is wrapped in a chooser; the wrapped EXTRA_INTENT is the ACTION_PICK.
        assertEquals(Intent.ACTION_PICK, selector.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());

        byte[] foto = imagen(40, 30);
        Uri elegida = Uri.parse("content://galeria/imagen/5");
        // The JPEG bytes are placed behind the content address, so the screen reads the picture
        // through its content resolver.
        shadowOf(perfil.getContentResolver()).registerInputStreamSupplier(elegida, () -> new ByteArrayInputStream(foto));
        shadowOf(perfil).receiveResult(selector, Activity.RESULT_OK, new Intent().setData(elegida));
        assertEquals(40, anchoFoto(perfil));
        subida(foto);
        // A freshly built profile screen also shows the 40-pixel width, so the picture is kept for
        // later openings.
        assertEquals(40, anchoFoto(Robolectric.buildActivity(PerfilActivity.class).setup().get()));
    }

    @Test
    public void cameraAsksCameraThenStorageAndItsPictureIsUploaded() throws Exception {
        // Medios is registered under the media authority before the profile asks for a capture
        // address.
        Robolectric.buildContentProvider(Medios.class).create("media");
        ana();
        PerfilActivity perfil = perfil();
        elegir(perfil, R.id.id_tomar_foto);
        responder(perfil, Manifest.permission.CAMERA, PERMISSION_GRANTED);
        responder(perfil, Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSION_GRANTED);
        Intent camara = camara(perfil);
        byte[] foto = imagen(800, 600);
        // The output address is a file path, and the test writes the 800 by 600 picture there as a
        // camera app would.
        Files.write(new File(camara.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath()).toPath(), foto);
        shadowOf(perfil).receiveResult(camara, Activity.RESULT_OK, null);
        // The 800-wide picture is shown 640 wide, while the 40-wide gallery picture kept its
        // width.
        assertEquals(640, anchoFoto(perfil));
        subida(foto);
    }

    @Test
    public void deniedPermissionsCloseHomeAndKeepTheCameraShut() throws Exception {
        ana();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Denying fine location shows the settings hint and closes home.
        responder(home, Manifest.permission.ACCESS_FINE_LOCATION, PERMISSION_DENIED);
        assertEquals("AlviBex: Por favor activar permiso de localizacion en ajustes, permisos de aplicación", ShadowToast.getTextOfLatestToast());
        assertTrue(home.isFinishing());

        PerfilActivity perfil = perfil();
        elegir(perfil, R.id.id_tomar_foto);
        responder(perfil, Manifest.permission.CAMERA, PERMISSION_DENIED);
        assertEquals("AlviBex: Por favor activar permiso de la camara para tomar foto de perfil", ShadowToast.getTextOfLatestToast());
        // CAMERA is granted directly, so the second try passes the camera prompt and reaches the
        // storage prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        elegir(perfil, R.id.id_tomar_foto);
        responder(perfil, Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSION_DENIED);
        assertEquals("AlviBex: Por favor activar permiso de escritura y lectura en la MicroSD para tomar foto de perfil",
                ShadowToast.getTextOfLatestToast());
        // With storage denied, no capture intent was started.
        assertNull(camara(perfil));
    }

    /** The media store Android 11+ asks to scan a camera's file: output; it keeps the file, as older Android. */
    public static class Medios extends ContentProvider {
        @Override
        public Bundle call(String metodo, String ruta, Bundle extras) {
            Bundle escaneado = new Bundle();
            escaneado.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(ruta)));
            return escaneado;
        }

        /**
         * onCreate reports success so the provider can be registered; the remaining operations are
         * not used by these tests and return nothing.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
