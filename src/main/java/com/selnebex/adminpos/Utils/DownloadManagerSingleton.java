/*
 * Downloads a file from a URL into the app's private storage with PRDownloader, then acts on it
 * when it completes. A PDF opens in ActivityVisualizadorPDF, an XML file is only kept, and any
 * other type is offered through a share chooser. Every file that arrives is then copied into
 * "AdminWall Restaurantes/<ruta>" under the public Downloads folder and media-scanned. One shared
 * instance keeps a url-to-id map, so a second call for the same url pauses or resumes the transfer
 * instead of starting it again. Each getInstance call replaces the Activity that all toasts,
 * intents and permission checks use.
 */
package com.selnebex.adminpos.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.downloader.Status;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class DownloadManagerSingleton {
    /**
     * This is static and rewritten by every getInstance call, so callbacks of a download already
     * in flight use the latest Activity passed in, not the one that started it.
     */
    private static Activity activity;
    /**
     * Fixed once, in the constructor, from the first Activity; every download is written here
     * before being copied out.
     */
    private final String path;
    /** The id of each url's download: the PDF and the XML of an invoice are asked one after the other. */
    private final Map<String, Integer> descargas = new HashMap<>();
    private static DownloadManagerSingleton instance = null;

    private DownloadManagerSingleton(Activity activity) {
        DownloadManagerSingleton.activity = activity;
        path = getRootDirPath();
    }

    /**
     * Synchronized so that only one instance is created. The activity argument is applied even
     * when the instance already exists.
     */
    public static synchronized DownloadManagerSingleton getInstance(Activity activity) {
        if (instance == null) {
            instance = new DownloadManagerSingleton(activity);
        }
        DownloadManagerSingleton.activity = activity; // actualizar el contexto
        return instance;
    }

    /**
     * Builds "<public Downloads>/AdminWall Restaurantes/<tipo>" and creates any missing folders.
     * Below Android 10 (Q), it returns null when WRITE_EXTERNAL_STORAGE has not been granted, and
     * copyFileToDownloadDir treats that null as a failed copy.
     */
    private String getDownloadDirPath(String tipo) {
        File dir;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "AdminWall Restaurantes/"+tipo);
        } else {
            dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "AdminWall Restaurantes/"+tipo);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    return null; // Manejar lógica de permisos si es necesario
                }
            }
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Uses the first app-specific external files dir when external storage is mounted, and the
     * internal files dir otherwise. Both are private to the app.
     */
    private String getRootDirPath() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File[] files = ContextCompat.getExternalFilesDirs(activity, null);
            return files[0].getAbsolutePath();
        } else {
            return activity.getFilesDir().getAbsolutePath();
        }
    }
    /**
     * Copies the downloaded file under its own name into the public folder for tipo, using a 1 KB
     * buffer. Returns false when the source is missing, the folder is null, or an IOException
     * occurs; onDownloadComplete ignores this result.
     */
    private boolean copyFileToDownloadDir(String sourceFilePath, String tipo) {
        File sourceFile = new File(sourceFilePath);
        if (!sourceFile.exists()) {
            Log.e("CopyFile", "El archivo de origen no existe: " + sourceFilePath);
            return false;
        }

        String destinationDirPath = getDownloadDirPath(tipo);
        if (destinationDirPath == null) {
            Log.e("CopyFile", "No se pudo obtener el directorio de descargas.");
            return false;
        }

        File destinationFile = new File(destinationDirPath, sourceFile.getName());

        // An existing file is only logged; the FileOutputStream below truncates it and writes over
        // it.
        if (destinationFile.exists()) {
            Log.d("CopyFile", "El archivo de destino ya existe. Intentando sobrescribir: " + destinationFile.getAbsolutePath());
        }

        try (InputStream in = new FileInputStream(sourceFile);
             OutputStream out = new FileOutputStream(destinationFile)) {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            Log.d("CopyFile", "Copia exitosa: " + destinationFile.getAbsolutePath());

            // Escanear el archivo para hacerlo visible en la aplicación Archivos
            scanFile(destinationFile.getAbsolutePath());

            return true;
        } catch (IOException e) {
            Log.e("CopyFile", "Error al copiar el archivo: " + e.getMessage());
            return false;
        }
    }

    /**
     * Passes no MIME type and no callback, so the scan runs in the background and its outcome is
     * never seen.
     */
    private void scanFile(String path) {
        MediaScannerConnection.scanFile(
                activity,
                new String[]{path},
                null,
                null
        );
    }

    /**
     * Acts as a toggle on the download of the same url: while it is running a call pauses it, and
     * while paused a call resumes it. In both cases the other arguments are ignored.
     */
    public void downloadFile(String url, String ruta, String nombreBase, Boolean isFactura) {
        // A url with no recorded id is checked under id 0. When the status is neither RUNNING nor
        // PAUSED, control falls through to a fresh download. That also happens for a url whose
        // earlier download completed or failed, since only a cancel removes its entry.
        int downloadID = descargas.getOrDefault(url, 0);
        if (Status.RUNNING == PRDownloader.getStatus(downloadID)) {
            PRDownloader.pause(downloadID);
            return;
        }

        if (Status.PAUSED == PRDownloader.getStatus(downloadID)) {
            PRDownloader.resume(downloadID);
            return;
        }

        // Asignar nombre de archivo con la extensión correspondiente
        String fileName;
        String extension;
        // With a base name, the extension comes from the last dot of the URL's last path segment,
        // e.g. nombreBase "F001" with ".../doc.pdf" gives "F001.pdf".
        if (nombreBase != null && !nombreBase.isEmpty()) {
            // For ".../doc.pdf" the segment is "doc.pdf". A segment with no usable dot gives
            // extension "", so nombreBase "F001" becomes "F001.".
            String segmento = Uri.parse(url).getLastPathSegment();
            extension = getFileExtension(segmento != null ? segmento : ""); // Obtener extensión
            fileName = nombreBase + "." + extension;
        } else {
            fileName = URLUtil.guessFileName(url, null, null); // Inferir nombre desde URL
        }

        // The id returned by start() replaces any earlier id for this url and is stored before any
        // callback can run. The cancel listener removes it again.
        descargas.put(url, PRDownloader.download(url, path, fileName)
                .build()
                .setOnStartOrResumeListener(() -> { /* Descarga iniciada o reanudada */ })
                .setOnPauseListener(() -> Toast.makeText(activity, "Descarga pausada", Toast.LENGTH_SHORT).show())
                .setOnCancelListener(() -> {
                    descargas.remove(url);
                    Toast.makeText(activity, "Descarga cancelada", Toast.LENGTH_SHORT).show();
                })
                .setOnProgressListener(progress -> { /* Progreso de descarga */ })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        // Rebuilt from the same path and fileName passed to download(), so it
                        // points at the file PRDownloader just wrote.
                        File file = new File(path, fileName);
                        if (file.exists()) {
                            String extension = getFileExtension(fileName);
                            if (extension.equalsIgnoreCase("pdf")) {
                                // isFactura is unboxed here, so callers must pass a non-null value
                                // whenever the download is a PDF.
                                viewPDF(file, isFactura);
                            } else if (!extension.equalsIgnoreCase("xml")) {
                                Compartir(file);
                            }
                            // Runs for every existing file, whatever its type, after the viewer or
                            // chooser has been started.
                            copyFileToDownloadDir(file.getAbsolutePath(), ruta);
                        } else {
                            Toast.makeText(activity, "El archivo no existe", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        // The url's id stays in the map, so the next call for that url goes
                        // through the status checks again.
                        Toast.makeText(activity, "Ocurrió un error", Toast.LENGTH_SHORT).show();
                    }
                }));
    }


    /**
     * The viewer reads the "path" and "isFactura" extras. FLAG_ACTIVITY_NEW_TASK lets the start
     * succeed from whichever Activity is current.
     */
    private void viewPDF(File file, boolean isFactura) {
        Intent intent = new Intent(activity, ActivityVisualizadorPDF.class);
        intent.putExtra("path", file.getAbsolutePath());
        intent.putExtra("isFactura", isFactura);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * The authority "<package>.fileprovider" must match a FileProvider declared in the manifest,
     * or getUriForFile throws. The read grant lets the chosen app open the content URI.
     */
    private void Compartir(File file) {
        Uri imageURI = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(file.getAbsolutePath()));

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_STREAM, imageURI);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooserIntent = Intent.createChooser(intent, "Compartir vía");
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(chooserIntent);
    }

    /**
     * Takes the text after the last dot: "F001.pdf" gives "pdf", while ".pdf" (dot at 0) and
     * "doc." (trailing dot) both give "".
     */
    private String getFileExtension(String fileName) {
        int lastDotIndex = fileName.lastIndexOf('.');
        if (lastDotIndex > 0 && lastDotIndex < fileName.length() - 1) {
            return fileName.substring(lastDotIndex + 1);
        }
        return "";
    }
}
