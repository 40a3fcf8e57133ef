/*
 * Records microphone audio into a 3GPP file inside an "Audio" folder in external storage and can
 * play back the latest recording. grabar makes sure the folder exists, stops any recording still
 * running through detener, then sets up a new MediaRecorder whose file is named from the current
 * time in milliseconds. The path it builds is kept in currentAudioPath, which reproducir later
 * reads. The recorder field is null whenever no recording is running, including after a failed
 * start.
 */
package co.alvibex.Utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import co.alvibex.Firebase.DatabaseFirebase;
import co.alvibex.Firebase.StorageFirebase;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class Audio implements MediaPlayer.OnCompletionListener {

    TextView tv1;
    MediaRecorder recorder;
    MediaPlayer player;
    String currentAudioPath;
    private DatabaseFirebase databaseFirebase;
    private StorageFirebase storageFirebase;

    String audioName;

    File archivo;

    public void grabar(View boton) {
        // The folder is created, with any missing parents, before the recorder is pointed at a
        // file inside it.
        boolean existAud = new File(Environment.getExternalStorageDirectory()
                + File.separator + "Audio").exists();

        if (!existAud) {
            new File(Environment.getExternalStorageDirectory() + File.separator
                    + "Audio").mkdirs();
        }

        // A recording still running is stopped and released first.
        detener(boton, null);
        // MediaRecorder needs the source set before the output format, and the format before the
        // encoder, output file and prepare; reordering these calls makes the recorder throw.
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        //nombre del audio
        long name = new Date().getTime();
        // The name is the epoch time in milliseconds, for example 1234567 gives the file
        // 1234567.3gpp; a string of digits has no spaces or colons, so the replacements leave it
        // unchanged.
        audioName = Long.toString(name).replaceAll(" ","_").replaceAll(":","-");

        currentAudioPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "Audio" + File.separator + audioName + ".3gpp";
        recorder.setOutputFile(currentAudioPath);

        if (recorder != null) {
            try {
                recorder.prepare();
                recorder.start();
            } catch (IOException | RuntimeException ex) {
                Log.e("ALVIBEX", "No se pudo grabar audio", ex);
                recorder.release();
                recorder = null;
            }
        }
    }

    /**
     * Stops the recording that grabar started; does nothing when none is running. Afterwards the
     * recorder is null until grabar runs again.
     */
    public void detener(View boton, Context con) {
        if (recorder == null) {
            return;
        }
        recorder.stop();
        recorder.release();
        recorder = null;
    }

    public void reproducir(View boton) {
        // Plays the last recording.
        player = new MediaPlayer();
        try {
            // Uses the path from the latest grabar; prepare here is synchronous and blocks until
            // the file is ready to play.
            player.setDataSource(currentAudioPath);
            player.prepare();
        } catch (IOException ex) {
            Log.e("ALVIBEX", "No se pudo reproducir audio", ex);
            // On a read failure playback is skipped and the status text is left unchanged.
            return;
        }
        player.start();
        // tv1 is set only by a caller that shows the state.
        if (tv1 != null) {
            tv1.setText("Reproduciendo");
        }
    }

    /**
     * Only writes a debug log entry.
     */
    public void onCompletion(MediaPlayer mp) {
        Log.d("Listo","gavacion");
    }

}
