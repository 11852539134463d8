package com.selnebex.adminpos.Utils;

import android.app.Activity;
import android.os.Build;
import android.widget.Toast;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlantillaOkHttp {
    private String basedatos;
    private Activity activity;


    /**
     * Sends BaseDatos as a form field and reads the JSON reply.
     */
    private void ObtenerDatosAjustes() {
        // Crear una URL de tu servidor web
        String url = "https://www.tienda.example/wbs/";

        // Crear un HashMap con los parámetros que quieres enviar en el cuerpo de la solicitud POST
        Map<String, String> params = new HashMap<>();
        params.put("BaseDatos", basedatos);

        // Crear un constructor de FormBody
        FormBody.Builder formBodyBuilder = new FormBody.Builder();

        // Agregar los parámetros al FormBody.Builder si la versión de Android es 24 o mayor
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            params.forEach(formBodyBuilder::add);
        }

        // Construir la FormBody
        FormBody formBody = formBodyBuilder.build();

        // Crear una solicitud POST con la URL y el FormBody
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        // Obtener el cliente OkHttp compartido
        OkHttpClient okHttpClient = OkHttpClientSingleton.getInstance();

        // Ejecutar la solicitud en un hilo separado
        FirebasePerfOkHttpClient.enqueue(okHttpClient.newCall(request), new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Leer la respuesta como una cadena JSON
                String responseText = response.isSuccessful() ? response.body().string() : "Ocurrió un error";
                handleResponse(responseText);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                handleResponse("Error: " + e.toString());
            }

            private void handleResponse(String responseText) {
                // Actualizar la interfaz de usuario en el hilo principal
                activity.runOnUiThread(() -> {
                    // Verificar si la actividad todavía está activa antes de actualizar la UI
                    if (!activity.isFinishing()) {
                        // JSON errors are caught by the inner block and only printed, so the Toast
                        // appears only for other exceptions.
                        try {
                            try {
                                // Parsear la respuesta como un objeto JSON
                                JSONObject json = new JSONObject(responseText);

                                // Obtener la matriz de ajustes
                                JSONArray ajustes = json.getJSONArray("");

                                // Recorrer los ajustes y obtener los datos necesarios
                                for (int i = 0; i < ajustes.length(); i++) {
                                    JSONObject ajuste = ajustes.getJSONObject(i);

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            // Mostrar un mensaje de error al usuario
                            Toast.makeText(activity, responseText, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }


}
