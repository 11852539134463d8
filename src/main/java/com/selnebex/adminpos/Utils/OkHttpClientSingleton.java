package com.selnebex.adminpos.Utils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkHttpClientSingleton {
    private static OkHttpClient instance;

    private OkHttpClientSingleton() {
        // Esta clase no puede ser instanciada
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from building two
     * clients.
     */
    public static OkHttpClient getInstance() {
        if (instance == null) {
            // Haciendo que la instancia sea segura para los hilos
            synchronized (OkHttpClientSingleton.class) {
                if (instance == null) {
                    instance = createHttpClient();
                }
            }
        }
        return instance;
    }

    private static OkHttpClient createHttpClient() {
        // Crea el constructor del cliente
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

        // Tiempos de espera, sin caché y sin reintentos
        clientBuilder.callTimeout(15,TimeUnit.MINUTES);
        clientBuilder.readTimeout(15,TimeUnit.MINUTES);
        clientBuilder.writeTimeout(15,TimeUnit.MINUTES);
        clientBuilder.connectTimeout(15,TimeUnit.MINUTES);
        clientBuilder.cache(null);
        clientBuilder.retryOnConnectionFailure(false);

        return clientBuilder.build();
    }
}
