// Stand-in for the PRDownloader library's download request (com.downloader.DownloadRequest):
// copies the URL to dirPath/fileName with HttpURLConnection on a background thread. Bytes go to
// fileName + ".temp" first and the file gets its name once complete. A paused download keeps its
// bytes and resumes with an HTTP Range request (starting over if the server ignores it).
// Listeners are called on the main looper.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadRequest {
    private static final int BUFFER = 8192;
    private static final long PROGRESS_STEP = 64 * 1024;

    private final String url;
    private final String dirPath;
    private final String fileName;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OnStartOrResumeListener onStartOrResumeListener;
    private OnPauseListener onPauseListener;
    private OnCancelListener onCancelListener;
    private OnProgressListener onProgressListener;
    private OnDownloadListener onDownloadListener;

    private int downloadId;
    private volatile Status status = Status.UNKNOWN;
    private volatile boolean pauseRequested;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        this.onStartOrResumeListener = listener;
        return this;
    }

    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        this.onPauseListener = listener;
        return this;
    }

    /**
     * The listener is only stored, since this stub has no cancel path and nothing in it calls
     * onCancel. In PRDownloader, onCancel runs when PRDownloader.cancel stops a download.
     */
    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        this.onCancelListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        this.onProgressListener = listener;
        return this;
    }

    /** Queues the download and returns its id for PRDownloader.getStatus/pause/resume. */
    public int start(OnDownloadListener listener) {
        this.onDownloadListener = listener;
        this.downloadId = PRDownloader.register(this);
        run();
        return downloadId;
    }

    Status getStatus() {
        return status;
    }

    void pause() {
        if (status == Status.RUNNING || status == Status.QUEUED) {
            pauseRequested = true;
        }
    }

    void resume() {
        if (status == Status.PAUSED) {
            run();
        }
    }

    private void run() {
        pauseRequested = false;
        status = Status.QUEUED;
        PRDownloader.EXECUTOR.execute(this::download);
    }

    private void download() {
        File dir = new File(dirPath);
        File temp = new File(dir, fileName + ".temp");
        File target = new File(dir, fileName);
        HttpURLConnection connection = null;
        try {
            if (!dir.exists() && !dir.mkdirs()) {
                fail(new Error("No se pudo crear la carpeta " + dirPath, 0));
                return;
            }
            status = Status.RUNNING;
            post(() -> {
                if (onStartOrResumeListener != null) {
                    onStartOrResumeListener.onStartOrResume();
                }
            });
            long already = temp.exists() ? temp.length() : 0;
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            if (already > 0) {
                connection.setRequestProperty("Range", "bytes=" + already + "-");
            }
            int code = connection.getResponseCode();
            boolean append = already > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            if (code != HttpURLConnection.HTTP_OK && !append) {
                fail(new Error("El servidor respondió con error", code));
                return;
            }
            long length = connection.getContentLengthLong();
            long total = length < 0 ? -1 : (append ? already + length : length);
            long written = append ? already : 0;
            long lastReported = written;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(temp, append)) {
                byte[] buffer = new byte[BUFFER];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    written += n;
                    if (written - lastReported >= PROGRESS_STEP) {
                        lastReported = written;
                        reportProgress(written, total);
                    }
                    if (pauseRequested) {
                        status = Status.PAUSED;
                        post(() -> {
                            if (onPauseListener != null) {
                                onPauseListener.onPause();
                            }
                        });
                        return;
                    }
                }
            }
            reportProgress(written, total);
            if (target.exists() && !target.delete()) {
                fail(new Error("No se pudo reemplazar " + target.getAbsolutePath(), 0));
                return;
            }
            if (!temp.renameTo(target)) {
                fail(new Error("No se pudo guardar " + target.getAbsolutePath(), 0));
                return;
            }
            status = Status.COMPLETED;
            PRDownloader.unregister(downloadId);
            post(() -> {
                if (onDownloadListener != null) {
                    onDownloadListener.onDownloadComplete();
                }
            });
        } catch (IOException | RuntimeException e) {
            fail(new Error("Error de conexión: " + e.getMessage(), 0));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void reportProgress(long current, long total) {
        if (onProgressListener == null) {
            return;
        }
        Progress progress = new Progress(current, total);
        post(() -> onProgressListener.onProgress(progress));
    }

    private void fail(Error error) {
        status = Status.FAILED;
        new File(new File(dirPath), fileName + ".temp").delete();
        PRDownloader.unregister(downloadId);
        post(() -> {
            if (onDownloadListener != null) {
                onDownloadListener.onError(error);
            }
        });
    }

    private void post(Runnable action) {
        mainHandler.post(action);
    }
}
