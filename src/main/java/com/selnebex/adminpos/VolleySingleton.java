package com.selnebex.adminpos;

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

/**
 * Process-wide holder of one Volley queue built on the application context. Every request sent
 * through it is counted per URL in SharedPreferences before it is queued.
 */
public class VolleySingleton {
    private static VolleySingleton instance;
    private static final String PREFS_NAME = "UrlPreferences";
    private static final String KEY_URL_PREFIX = "url_";
    private static final String KEY_COUNTER_PREFIX = "counter_";
    private RequestQueue requestQueue;
    private static Context appContext; // Usamos el contexto de la aplicación

    // Timeout en milisegundos (por ejemplo, 15 min = 900000 ms)
    private static final int MY_SOCKET_TIMEOUT_MS = 900000;
    // Número de reintentos máximos
    private static final int MY_DEFAULT_MAX_RETRIES = 0;
    // Multiplicador de backoff
    private static final float MY_DEFAULT_BACKOFF_MULT = 1f;

    private VolleySingleton(Context context) {
        appContext = context.getApplicationContext();
        requestQueue = getRequestQueue();
    }

    /**
     * Only the first caller's context is used. Later arguments are ignored once the instance
     * exists.
     */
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

    public <T> void addToRequestQueue(Request<T> request) {
        String url = request.getUrl();
        // This is the application class's name, not the caller's, because appContext only ever
        // holds the application context.
        String clase = appContext.getClass().getSimpleName(); // Nombre de la clase del contexto de la aplicación
        if (!isInternetAvailable()) {
            // Usar Singleton para registrar el error
            ErrorLogger.getInstance(appContext, "Usuario", "BaseDatos")
                    .logError("Error de conexion url:" + url, "Clase: " + clase);

            // Mostrar un Toast en el hilo principal
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!url.equals("https://www.google.com/")){
                    Toast.makeText(appContext, "Verifique su conexion a internet", Toast.LENGTH_SHORT).show();
                }
            });

            return;
        }

        // Guardar la URL y el contador en SharedPreferences
        saveUrl(appContext, url);

        // Eliminar la entrada del caché usando la clave del caché de la solicitud
        String cacheKey = request.getCacheKey();
        // Removing the cached entry and disabling caching together keep responses from being
        // served from, or stored into, the disk cache.
        getRequestQueue().getCache().remove(cacheKey);


        // Agregar la política de reintentos a la solicitud
        request.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                MY_DEFAULT_MAX_RETRIES,
                MY_DEFAULT_BACKOFF_MULT));
        // Desactivar caché para esta solicitud
        request.setShouldCache(false);
        // By here the request has a 900000 ms (15 min) timeout and zero retries, so it gets one
        // attempt and the backoff multiplier never applies.
        getRequestQueue().add(request);
    }

    /**
     * This is true only when an active network reports connected. It says nothing about whether
     * the server answers.
     */
    public boolean isInternetAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The key is the full URL, query string included, so "...?basedatos=A" and "...?basedatos=B"
     * count separately. The url_ entry, not the counter, decides whether this is the first call.
     * apply() writes in the background.
     */
    private void saveUrl(Context context, String url) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Obtener el contador actual para esta URL
        if (sharedPreferences.contains(KEY_URL_PREFIX + url)) {
            int counter = sharedPreferences.getInt(KEY_COUNTER_PREFIX + url, 0) + 1;
            editor.putInt(KEY_COUNTER_PREFIX + url, counter);
        } else {
            // Si la URL no existe, inicializar el contador en 1
            editor.putInt(KEY_COUNTER_PREFIX + url, 1);
        }

        // Guardar la URL
        editor.putString(KEY_URL_PREFIX + url, url);
        editor.apply(); // Aplicar los cambios
    }

    private int getUrlCounter(Context context, String url) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(KEY_COUNTER_PREFIX + url, 0);
    }
}
