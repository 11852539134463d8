/*
 * Downloads one image with Volley through the shared VolleySingleton request queue, using the
 * activity field as context.
 */
package com.selnebex.adminpos.Utils;

import android.app.Activity;
import android.graphics.Bitmap;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

public class PlantillaImagenVolley {

    Activity activity;
    private void descargarImagen() {
        String imagenUrl = "https://www.tienda.example/img/logo-0.png";

        // A maxWidth and maxHeight of 0 keep the image's full size, decoded as RGB_565 with 2
        // bytes per pixel and no alpha.
        ImageRequest imageRequest = new ImageRequest(imagenUrl,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                    }
                }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Puedes manejar el error aquí, por ejemplo, mostrar un mensaje al usuario.
            }
        });

        // Queuing returns at once; the listeners above run later on the main thread.
        VolleySingleton.getInstance(activity).addToRequestQueue(imageRequest);
    }
}
