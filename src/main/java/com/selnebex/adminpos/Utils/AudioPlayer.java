/*
 * Plays a remote audio clip, keeping a cached copy on disk. playAudio asks descargarAudio for a
 * file: a non-empty copy under the app's music directory is used at once, otherwise OkHttp
 * downloads it in the background. The resulting file goes to audioFile, and inicializarMediaPlayer
 * is then posted to the main thread, where it builds a MediaPlayer and wires the play/pause button
 * and seek bar to it. The mediaPlayer, audioFile and isPlaying fields are shared state between the
 * download callback, the player listeners and the UI handlers, so a new playAudio call replaces
 * the player that came before it.
 */
package com.selnebex.adminpos.Utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Button;
import android.widget.SeekBar;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.ProtocolException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class AudioPlayer {

    private static final String TAG = "AudioPlayer";

    /**
     * A single client per AudioPlayer instance, reused for every download it makes.
     */
    private final OkHttpClient client = new OkHttpClient();
    private MediaPlayer mediaPlayer;
    /**
     * Set by the download callback and read by inicializarMediaPlayer, which is also called again
     * on error retries.
     */
    private File audioFile;
    /**
     * Every UI and player update is posted through this handler so it runs on the main thread,
     * whichever thread the callback came from.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Tracks the button's toggle state rather than asking MediaPlayer; the prepared, completion
     * and click handlers are what reset it.
     */
    private boolean isPlaying = false;

    /**
     * Verifica si el archivo ya está descargado, si no, lo descarga y lo guarda en caché.
     * Luego inicializa el MediaPlayer para reproducir el audio.
     */
    public void playAudio(String audioUrl, String audioCode, Context context, SeekBar seekBar, Button playPauseButton) {
        // Se descarga el archivo (o se verifica que ya exista)
        descargarAudio(playPauseButton, audioUrl, audioCode, context, new FileDownloadCallback() {

            // Runs synchronously on the caller's thread when a cached file exists, or on OkHttp's
            // background thread after a download.
            @Override
            public void onDownloadComplete(File file) {
                audioFile = file;
                Log.d(TAG, "Audio descargado correctamente: " + audioFile.getAbsolutePath());
                // Se inicializa el MediaPlayer en el hilo principal
                mainHandler.post(() -> inicializarMediaPlayer(seekBar, playPauseButton));
            }

            @Override
            public void onDownloadFailed(Exception e) {
                // Only logs the error; the button text is not changed here, so it keeps the
                // "Espere" set when the download started.
                Log.e(TAG, "Error al descargar el audio", e);
            }
        });
    }

    /**
     * Descarga el archivo de audio si no está ya descargado.
     *
     * @param playPauseButton Botón que muestra el estado de la descarga.
     * @param audioUrl     URL del archivo de audio.
     * @param audioCode    Código único para identificar el archivo.
     * @param context      Contexto de la aplicación (para obtener el directorio de almacenamiento).
     * @param callback     Callback para manejar el resultado de la descarga.
     */
    private void descargarAudio(Button playPauseButton, String audioUrl, String audioCode, Context context, FileDownloadCallback callback) {
        // Shows a waiting label while the file is looked up or downloaded; only the cached path
        // sets it back to "Play" in this method.
        playPauseButton.setText("Espere");
        // Directorio de música propio de la aplicación
        File appDir = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);

        // getExternalFilesDir returns null when shared storage is unavailable, so this case is
        // reported as a failure before any file is touched.
        if (appDir == null) {
            Log.e(TAG, "No se pudo acceder a la carpeta de almacenamiento");
            callback.onDownloadFailed(new IOException("No se pudo acceder a la carpeta de almacenamiento"));
            return;
        }

        // The cache key is audioCode alone, so code "A12" always maps to audio_cache_A12.mp3
        // whatever the URL is.
        File file = new File(appDir, "audio_cache_" + audioCode + ".mp3");

        // Verifica si el archivo ya existe
        if (file.exists() && file.length() > 0) {
            Log.d(TAG, "Archivo de audio ya descargado: " + file.getAbsolutePath());
            // A file of zero length fails the check above and is downloaded again instead of being
            // used.
            callback.onDownloadComplete(file);
            playPauseButton.setText("Play");
            return;
        }

        Request request = new Request.Builder()
                .url(audioUrl)
                .build();

        Log.d(TAG, "Iniciando descarga de: " + audioUrl);

        // The Firebase wrapper enqueues the call so the request is recorded by Performance
        // Monitoring; both callbacks run on an OkHttp background thread.
        FirebasePerfOkHttpClient.enqueue(
                client.newCall(request),
                new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        // Any status outside 200–299 is reported as a failure without writing
                        // anything to disk.
                        if (!response.isSuccessful()) {
                            Log.e(TAG, "Error en la respuesta del servidor: " + response.code());
                            callback.onDownloadFailed(new IOException("Error en la respuesta del servidor"));
                            return;
                        }

                        BufferedSource source = null;
                        BufferedSink sink = null;
                        try {
                            source = response.body().source();
                            sink = Okio.buffer(Okio.sink(file));

                            // Streams the response body straight into the cache file until the
                            // source is exhausted, without holding the whole clip in memory.
                            sink.writeAll(source);
                            // The flush comes before completion is signalled, so the player opens
                            // a file whose bytes are all on disk even though the sink is only
                            // closed later in finally.
                            sink.flush();

                            Log.d(TAG, "Archivo descargado y guardado en: " + file.getAbsolutePath());
                            callback.onDownloadComplete(file);
                        } catch (ProtocolException e) {
                            // Descarga incompleta: se elimina el archivo parcial
                            Log.e(TAG, "ProtocolException detectado: " + e.getMessage());
                            // The partial file is deleted so the non-empty check in descargarAudio
                            // does not take it as a valid cache on the next call.
                            file.delete();
                            callback.onDownloadFailed(e);
                        } catch (IOException e) {
                            Log.e(TAG, "Error al guardar el archivo", e);
                            // Same clean-up for any other write or read error, so a failed
                            // download never leaves a file that looks cached.
                            file.delete();
                            callback.onDownloadFailed(e);
                        } finally {
                            if (source != null) {
                                try { source.close(); } catch (IOException e) { Log.e(TAG, "Error al cerrar el BufferedSource", e); }
                            }
                            if (sink != null) {
                                try { sink.close(); } catch (IOException e) { Log.e(TAG, "Error al cerrar el BufferedSink", e); }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Connection-level failure; the sink is never opened on this path, so no
                        // file is written.
                        Log.e(TAG, "Error en la llamada HTTP", e);
                        callback.onDownloadFailed(e);
                    }
                }
        );
    }

    /**
     * On every path shown in descargarAudio, exactly one of these two methods is called once per
     * call.
     */
    interface FileDownloadCallback {
        void onDownloadComplete(File file);
        void onDownloadFailed(Exception e);
    }
    /**
     * Inicializa el MediaPlayer y prepara el audio para reproducir.
     * (Solo se ejecuta si audioFile no es null y existe en disco)
     */
    private void inicializarMediaPlayer(SeekBar seekBar, Button playPauseButton) {
        // Releases any earlier player before a new one is built, whether it came from an earlier
        // playAudio call or from an error retry.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        if (audioFile == null || !audioFile.exists()) {
            Log.e(TAG, "El archivo de audio no existe.");
            return;
        }

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // The descriptor only needs to stay open until setDataSource returns, so
        // try-with-resources closes the stream right after.
        try (FileInputStream fis = new FileInputStream(audioFile)) {
            mediaPlayer.setDataSource(fis.getFD());
        } catch (IOException e) {
            Log.e(TAG, "Error al configurar MediaPlayer con FileDescriptor", e);
            return;
        }

        // Preparation runs asynchronously; seek bar limits and the "Play" label are only set once
        // onPrepared fires.
        mediaPlayer.prepareAsync();

        mediaPlayer.setOnPreparedListener(mp -> mainHandler.post(() -> {
            // The duration in milliseconds becomes the seek bar's maximum, so progress values and
            // seekTo positions share the same millisecond units.
            seekBar.setMax(mediaPlayer.getDuration());
            seekBar.setProgress(0);
            playPauseButton.setText("Play");
            isPlaying = false;
        }));

        // Resetting isPlaying means the next tap calls start again, which plays the clip from the
        // beginning after completion.
        mediaPlayer.setOnCompletionListener(mp -> mainHandler.post(() -> {
            playPauseButton.setText("Play");
            isPlaying = false;
        }));

        // Manejar errores en MediaPlayer
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            // Releases the broken player and rebuilds it from the same file 1000 ms later;
            // returning true marks the error as handled so the completion listener is not called
            // as well, and each new error schedules another rebuild.
            Log.e(TAG, "Error en MediaPlayer: " + what + ", Extra: " + extra);
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            mainHandler.postDelayed(() -> {
                Log.d(TAG, "Intentando reiniciar MediaPlayer...");
                inicializarMediaPlayer(seekBar, playPauseButton);
            }, 1000);
            return true;
        });

        // Configurar controles
        playPauseButton.setOnClickListener(v -> {
            // The toggle is decided by isPlaying, not by mediaPlayer.isPlaying(), so the two
            // listeners above must keep the flag in step with the player.
            if (mediaPlayer == null) {
                Log.w(TAG, "MediaPlayer es null, no se puede controlar");
                return;
            }
            if (isPlaying) {
                mediaPlayer.pause();
                playPauseButton.setText("Play");
                isPlaying = false;
            } else {
                mediaPlayer.start();
                playPauseButton.setText("Pause");
                isPlaying = true;
                // Starts the polling loop that moves the seek bar while playback continues.
                actualizarSeekBar(seekBar);
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress changes made by actualizarSeekBar arrive with fromUser false and are
                // ignored, so only a drag by the user seeks the player.
                if (fromUser && mediaPlayer != null) {
                    mediaPlayer.seekTo(progress);
                }
            }
            public void onStartTrackingTouch(SeekBar seekBar) { }
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });
    }

    /**
     * Reschedules itself every 5 ms on the main thread, about 200 updates a second, and stops by
     * itself once the player is paused, finished or released.
     */
    private void actualizarSeekBar(SeekBar seekBar) {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            seekBar.setProgress(mediaPlayer.getCurrentPosition());
            mainHandler.postDelayed(() -> actualizarSeekBar(seekBar), 5);
        }
    }
}
