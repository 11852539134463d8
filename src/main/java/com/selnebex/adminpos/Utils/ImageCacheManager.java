/*
 * Downloads a business logo over HTTP and stores it as one file in a folder under the app's
 * private files directory. A process-wide singleton keeps the application context, so
 * getCacheDirectory also works when given null. saveImageToCache builds the address from the
 * database name and fetches the bytes on its own thread. It checks the bytes by decoding only the
 * image bounds, then writes a temporary file and renames it over the old logo. The old logo is
 * therefore replaced only once the new bytes are fully on disk.
 */
package com.selnebex.adminpos.Utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Keeps the business logo that PrinterDriver prints at the top of each ticket, as logo.png in the
 * folder CACHE_DIRECTORY_NAME. The folder is under the app's files directory, not its cache
 * directory: the login screen empties getCacheDir() on every start and then reads the logo.
 * saveImageToCache downloads the logo the server holds for a business (the same address
 * ActivityConfigurarImpresora shows it from) after a new one was uploaded.
 */
public class ImageCacheManager {
    public static final String CACHE_DIRECTORY_NAME = "imagenes";
    private static final String LOGO_FILE = "logo.png";
    private static final String LOGO_URL = "https://www.pos-app.example/img/logo-";
    private static final String TAG = "ImageCacheManager";

    private static ImageCacheManager instance;
    private final Context context;

    private ImageCacheManager(Context context) {
        // Prefers the application context, so the singleton does not keep an activity alive; it
        // falls back to the given context when that is null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Synchronized so two first calls at once build only one instance; later calls ignore their
     * context argument.
     */
    public static synchronized ImageCacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCacheManager(context);
        }
        return instance;
    }

    /** The named folder, created if missing. */
    public File getCacheDirectory(Context context, String directoryName) {
        Context c = context != null ? context : this.context;
        File dir = new File(c.getFilesDir(), directoryName);
        // A failed mkdirs is only logged. The returned File may then name a missing folder, and
        // the later write fails with an IOException that saveImageToCache catches.
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "No se pudo crear " + dir.getAbsolutePath());
        }
        return dir;
    }

    /**
     * Downloads logo-&lt;basedatos&gt;.png on a background thread and stores it as logo.png. The
     * old logo stays when the download fails or the answer is not an image.
     */
    public void saveImageToCache(String basedatos) {
        // basedatos is appended unchanged: for a database named shop1 the file requested is
        // logo-shop1.png.
        final String address = LOGO_URL + basedatos + ".png";
        new Thread(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(address).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                connection.setUseCaches(false);
                // Any status other than 200 ends the job without touching the stored logo.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.e(TAG, "Logo no disponible: HTTP " + connection.getResponseCode());
                    return;
                }
                byte[] bytes;
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    byte[] chunk = new byte[8192];
                    int n;
                    while ((n = in.read(chunk)) != -1) {
                        buffer.write(chunk, 0, n);
                    }
                    bytes = buffer.toByteArray();
                }
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                // With inJustDecodeBounds only the header is read, filling outWidth and outHeight
                // without allocating a bitmap. A body that is not an image leaves them
                // non-positive.
                BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
                if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                    Log.e(TAG, "La respuesta no es una imagen");
                    return;
                }
                File dir = getCacheDirectory(context, CACHE_DIRECTORY_NAME);
                File temp = new File(dir, LOGO_FILE + ".tmp");
                try (FileOutputStream out = new FileOutputStream(temp)) {
                    out.write(bytes);
                }
                File logo = new File(dir, LOGO_FILE);
                // If the rename fails, the temporary file is removed and the previous logo.png
                // stays as it was.
                if (!temp.renameTo(logo)) {
                    Log.e(TAG, "No se pudo guardar el logo");
                    temp.delete();
                }
            } catch (IOException e) {
                Log.e(TAG, "Error al descargar el logo: " + e.getMessage());
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }, "logo-cache").start();
    }
}
