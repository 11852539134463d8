/*
 * Holds one Volley request queue for the whole app and is the path through which requests are
 * sent. addToRequestQueue first checks connectivity. When offline, it logs the failure through
 * ErrorLogger and shows a toast on the main thread. When online, it counts the URL in shared
 * preferences, clears any cached response for it, applies a long timeout with no retries, disables
 * caching and enqueues the request. The application context is stored statically and used for the
 * queue, the preferences and the toasts.
 */
package com.selnebex.adminpos.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleySingleton {

    private static final float MY_DEFAULT_BACKOFF_MULT = 1f;
    /**
     * 900,000 ms is a 15-minute socket timeout. With zero retries and a multiplier of 1, each
     * request gets a single attempt of that length.
     */
    private static final int MY_SOCKET_TIMEOUT_MS = 900000;
    private static final int MY_DEFAULT_MAX_RETRIES = 0;
    private static final String PREFS_NAME = "UrlPreferences";
    private static final String KEY_COUNTER_PREFIX = "counter_";
    private static final String KEY_URL_PREFIX = "url_";

    private static VolleySingleton instance;
    private RequestQueue requestQueue;
    private static Context appContext;

    private VolleySingleton(Context context) {
        // appContext must be set before getRequestQueue runs, because the queue is built from it.
        appContext = context.getApplicationContext();
        // creates the request queue
        requestQueue = getRequestQueue();

    }

    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(appContext);
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        final String url = req.getUrl();

        // appContext is the application context, so this gives the Application class name, not the
        // screen that made the request.
        final String viewClassName = appContext.getClass().getSimpleName();
        if (!isInternetAvailable()) {
            ErrorLogger errorLogger = ErrorLogger.getInstance(appContext,"Usuario","BaseDatos");
            errorLogger.logError("Error de conexion url:"+url, "Clase: " + viewClassName);

            // The toast is posted to the main looper because toasts need a looper thread. Requests
            // to one fixed URL skip the toast and are only logged.
            new Handler(Looper.getMainLooper()).post(() -> {
                if(!url.equals("https://www.google.com/")) {
                    Toast.makeText(appContext, "Verifique su conexion a internet", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            saveUrl(appContext,url);

            // Removing any stored entry and turning caching off make every request go to the
            // network rather than being answered from Volley's cache.
            String cacheKey = req.getCacheKey();
            RequestQueue requestQueue = getRequestQueue();

            // Eliminar la caché para la solicitud actual si ya existe
            requestQueue.getCache().remove(cacheKey);

            // Establecer una política de reintento
            req.setRetryPolicy(new DefaultRetryPolicy(
                    MY_SOCKET_TIMEOUT_MS,
                    MY_DEFAULT_MAX_RETRIES,
                    MY_DEFAULT_BACKOFF_MULT));

            // Desactivar la caché para la solicitud
            req.setShouldCache(false);

            // Agregar la nueva solicitud a la cola de solicitudes
            getRequestQueue().add(req);
        }
    }

    public boolean isInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    private void saveUrl(Context context, String url) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Example: the first request to a URL stores counter 1 along with the URL itself, and the
        // third request stores 3. The URL key is what marks that a counter already exists.
        if (prefs.contains(KEY_URL_PREFIX + url)) {
            int counter = prefs.getInt(KEY_COUNTER_PREFIX + url, 0);
            editor.putInt(KEY_COUNTER_PREFIX + url, counter + 1);
        } else {
            editor.putInt(KEY_COUNTER_PREFIX + url, 1);
        }

        editor.putString(KEY_URL_PREFIX + url, url);
        editor.apply();
    }

    private int getUrlCounter(Context context, String url) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(KEY_COUNTER_PREFIX + url, 0);
    }
}
