/*
 * Plays short bundled sound effects through a single shared instance. getInstance must be called
 * with a non-null Activity before playing, because each call stores that Activity on the instance
 * and playback uses whichever Activity was passed last. Every play creates a fresh MediaPlayer for
 * the raw resource, starts it, and releases it when playback completes or fails.
 */
package com.selnebex.adminpos.Utils;

import android.app.Activity;
import android.media.MediaPlayer;
import android.util.Log;

import com.selnebex.adminpos.R;

public class SoundPlayer {

    private static final String TAG = "SoundPlayer";
    private Activity activity;
    private static volatile SoundPlayer instance;

    private SoundPlayer() {}

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance, and the lock ensures only one instance is created when threads race.
     */
    public static SoundPlayer getInstance(Activity activity) {
        if(activity != null) {
            if (instance == null) {
                synchronized (SoundPlayer.class) {
                    if (instance == null) {
                        instance = new SoundPlayer();
                    }
                }
            }
        } else {
            throw new IllegalArgumentException("El Context no puede ser null para SoundPlayer.getInstance()");
        }
        // The Activity is reassigned on every call, outside the lock, so the most recent caller's
        // Activity replaces any earlier one.
        instance.activity = activity;
        return instance;
    }

    private void playSoundResource(int soundResourceId) {
        if (this.activity == null) {
            Log.e(TAG, "Context es null. Asegúrate de llamar a SoundPlayer.getInstance(context) antes de reproducir un sonido.");
            return;
        }
        if (soundResourceId == 0) { // 0 no es un ID de recurso válido
            Log.e(TAG, "ID de recurso de sonido inválido (0). Verifica tus recursos R.raw.<nombre>.");
            return;
        }

        MediaPlayer mediaPlayer = null; // Declarar fuera para poder liberarlo en catch si es necesario
        try {
            mediaPlayer = MediaPlayer.create(this.activity, soundResourceId);
            if (mediaPlayer != null) {
                mediaPlayer.setOnCompletionListener(mp -> {
                    if (mp != null) {
                        mp.release();
                    }
                });
                mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                    Log.e(TAG, "MediaPlayer error: what=" + what + ", extra=" + extra + " para resourceId: " + soundResourceId);
                    if (mp != null) {
                        mp.release();
                    }
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener and release the player a second time.
                    return true;
                });

                mediaPlayer.start();
            } else {
                // MediaPlayer.create devolvió null
                Log.e(TAG, "No se pudo crear MediaPlayer para el recurso ID: " + soundResourceId + ". Verifica que el archivo exista en res/raw/, el ID sea correcto y el contexto sea válido.");
            }
        } catch (Exception e) {
            Log.e(TAG, "Excepción al reproducir sonido con resource ID: " + soundResourceId, e);
            if (mediaPlayer != null) { // Si se llegó a crear, liberarlo
                mediaPlayer.release();
            }
        }
    }

    public void playAdminWallSound() {
        playSoundResource(R.raw.sonidoadminwall);
    }

    public void playClickSound() {
        playSoundResource(R.raw.click);
    }
}
