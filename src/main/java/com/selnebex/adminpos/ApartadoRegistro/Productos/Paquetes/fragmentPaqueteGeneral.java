/*
 * Lets the user fill in a package's general data and set its image. onCreateView binds the form
 * fields, wires the buttons to the camera, gallery, web image search, barcode scanning and image
 * deletion, and then starts loading the stored image from the server. Picked or captured images
 * come back through onActivityResult, and web-search images come back through obtenerImagen; both
 * are fitted onto a 320x240 white canvas, shown in imagen and kept in the bitmap field. The server
 * image name is Admin_Menu.basedatos_aux, a dash and id_2, and the download and delete requests
 * share it. ObtenerWebService fetches brand or classification lists into parallel ID and label
 * lists, and every handler relies on the activity field that onCreateView sets.
 */
package com.selnebex.adminpos.ApartadoRegistro.Productos.Paquetes;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.ApartadoRegistro.Productos.BusquedaImagenes.DialogBuscarImagen;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.Herramientas;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DialogBuscarImagenListener so the web image search dialog can hand its chosen picture
 * back through obtenerImagen.
 */
public class fragmentPaqueteGeneral extends Fragment implements DialogBuscarImagen.DialogBuscarImagenListener {
    private Activity activity;
    /**
     * Package identifier as a string. It is parsed as a number to decide whether a server image
     * can exist, and it is joined into the server image file name.
     */
    private final String id_2;
    /**
     * Request code shared by the gallery chooser, the combined camera/gallery chooser and the
     * camera permission request. onActivityResult recognises gallery results by this code together
     * with a non-null data URI.
     */
    private final int PICK_IMAGE_REQUEST = 1;
    private final int REQUEST_IMAGE_CAPTURE = 1;
    public Spinner spinner_Clasificaciones, spinner_Cocinas;
    /**
     * Hold server IDs in the same order as the spinner labels that ObtenerWebService builds, with
     * "0" at index 0 for the unassigned entry, so a spinner position maps straight to an ID.
     */
    public ArrayList<String> marcas_array = new ArrayList<>(), clasificaciones_array = new ArrayList<>();

    /**
     * Image kept for the package. Null means no image has been chosen or the image was removed.
     */
    private Bitmap bitmap = null;
    public EditText Descripcion, observaciones, codigo_prod, existencia, costo, iva, precio1;
    public CheckBox activo;
    public ImageView imagen;

    public fragmentPaqueteGeneral(String id) {
        this.id_2 = id;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_paquete_general, container, false);
        // Stored here because the click handlers, the requests and the background task all need a
        // Context from this point on.
        activity = getActivity();

        //Spinner menú
        spinner_Clasificaciones = view.findViewById(R.id.clasificaciones);
        spinner_Cocinas = view.findViewById(R.id.cocinas);

        //Tomar imagen
        LinearLayout tomar_imagen = view.findViewById(R.id.tomar_imagen), buscarImagen = view.findViewById(R.id.tomar_imagen);
        LinearLayout buscarImagenWeb = view.findViewById(R.id.buscarImagen), seleccionar_imagen = view.findViewById(R.id.seleccionar_imagen);
        LinearLayout eliminar_imagen = view.findViewById(R.id.eliminar_imagen), escanear = view.findViewById(R.id.escanear);

        Descripcion = view.findViewById(R.id.Descripcion);
        observaciones = view.findViewById(R.id.observaciones);
        codigo_prod = view.findViewById(R.id.codigo_prod);
        existencia = view.findViewById(R.id.existencia);
        costo = view.findViewById(R.id.costo);
        iva = view.findViewById(R.id.iva);
        precio1 = view.findViewById(R.id.precio1);
        activo = view.findViewById(R.id.activo);
        imagen = view.findViewById(R.id.imagen);

        buscarImagen.setOnClickListener(v -> openCameraOrGallery());

        seleccionar_imagen.setOnClickListener(v -> showFileChooser());

        // Clears both the shown image and the kept bitmap. The server copy is deleted only when
        // id_2 parses to a positive number, so a package that has not been saved yet (for example
        // id "0") sends no request.
        eliminar_imagen.setOnClickListener(v -> {
            imagen.setImageDrawable(null);
            bitmap = null;
            if (Herramientas.StringParseToDouble(this.id_2) > 0) {
                deleteImagen();
            }
        });

        tomar_imagen.setOnClickListener(v -> {
            // When camera permission is missing this only shows a message and does not ask for it.
            // openCameraOrGallery is the path that requests the permission.
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(activity, "No tiene permisos de cámara", Toast.LENGTH_SHORT).show();
            } else {
                // The photo comes back as a small thumbnail in the "data" extra and is handled
                // under request code 117 in onActivityResult.
                Intent abrirCamara = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // En Android 12 o superior se lanza la cámara directamente
                    startActivityForResult(abrirCamara, 117);
                } else {
                    // En versiones anteriores solo se lanza si hay una actividad que la resuelva
                    if (abrirCamara.resolveActivity(activity.getPackageManager()) != null) {
                        startActivityForResult(abrirCamara, 117);
                    }
                }
            }
        });

        escanear.setOnClickListener(v -> escanear());

        buscarImagenWeb.setOnClickListener(v -> {
            // The dialog starts with the current description text as its search term. Its result
            // arrives in obtenerImagen because this fragment is set as the listener.
            DialogBuscarImagen dialog = new DialogBuscarImagen(Herramientas.getTextET(Descripcion));
            dialog.setListener(this);
            dialog.show(getActivity().getSupportFragmentManager(), "Dialog buscar imagen");
        });

        // Runs only after imagen is bound, because the download callback writes straight into that
        // view.
        descargarImagen();
        return view;
    }

    //Empieza parte de eliminar imagen
    private void deleteImagen() {
        // The progress dialog is closed in both the response path and the error path. In the
        // response path it is closed after the JSON catch, so a malformed reply still dismisses
        // it.
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servidorpos.example/imgPaquete/deleteImage.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String message = jsonObject.getString("message");
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    DialogUtils.dismissProgressDialog(activity);
                },
                error -> {
                    error.printStackTrace();
                    DialogUtils.dismissProgressDialog(activity);
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Same name the download URL uses, minus the ".png" suffix; for example, database
                // "tienda" and id "15" give "tienda-15".
                params.put("nombre", Admin_Menu.basedatos_aux + "-" + id_2);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    public void escanear() {
        // forSupportFragment routes the scanner's result to this fragment's onActivityResult
        // instead of the activity's.
        IntentIntegrator integrator = IntentIntegrator.forSupportFragment(this);
        integrator.initiateScan();
    }

    // Función para recortar el centro de un Bitmap
    private Bitmap cropBitmapToCenter(Bitmap bitmap, int targetWidth, int targetHeight) {
        // Cuts a targetWidth x targetHeight window from the middle of the bitmap. For example,
        // 400x300 cut to 320x240 gives x=40 and y=30.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Calcular el inicio del recorte para centrar el área
        int x = (width - targetWidth) / 2;
        int y = (height - targetHeight) / 2;

        // If the source is smaller than the target in either dimension, x or y is negative and the
        // original is returned uncropped.
        if (x < 0 || y < 0) return bitmap;

        // Crear el Bitmap recortado
        return Bitmap.createBitmap(bitmap, x, y,
                (x + targetWidth > width) ? (width - x) : targetWidth,
                (y + targetHeight > height) ? (height - y) : targetHeight);
    }

    // Abre la cámara o la galería directamente
    private void openCameraOrGallery() {
        // Antes de mostrar el Intent, asegúrate de que tienes los permisos necesarios
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Asks for the permission and then returns. Nothing reopens the picker after the user
            // grants it, so the user has to tap again.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, PICK_IMAGE_REQUEST);
            return; // Importante: saliste de la función si no tienes permisos
        }

        // Intent para elegir de la galería
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");

        // Intent para tomar una foto
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (cameraIntent.resolveActivity(activity.getPackageManager()) != null) {
            // Si la cámara está disponible, lanza un Chooser (selección de opciones) para el usuario
            Intent chooserIntent = Intent.createChooser(galleryIntent, "Seleccionar:");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});
            startActivityForResult(chooserIntent, PICK_IMAGE_REQUEST);
        } else {
            // Si no hay cámara, abre solo la galería
            startActivityForResult(galleryIntent, PICK_IMAGE_REQUEST);
        }
    }

    /**
     * Scales the image to fit inside 320x240 while keeping its aspect ratio, and centres it on a
     * white background so every kept image has the same size. A 640x480 image gives a ratio of 0.5
     * and fills the canvas exactly. A 100x200 image gives min(3.2, 1.2)=1.2 and is drawn as
     * 120x240 at left 100, top 0, with white bars on both sides.
     */
    private Bitmap bitMapToBitmap(Bitmap originalBitmap) {
        int finalWidth = 320;
        int finalHeight = 240;
        Bitmap finalBitmap = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalBitmap);
        canvas.drawColor(Color.WHITE); // Fondo blanco

        int width = originalBitmap.getWidth(), height = originalBitmap.getHeight();
        float widthRatio = (float) finalWidth / width, heightRatio = (float) finalHeight / height;
        float ratio = Math.min(widthRatio, heightRatio);

        int newWidth = Math.round(width * ratio), newHeight = Math.round(height * ratio);

        int left = (finalWidth - newWidth) / 2, top = (finalHeight - newHeight) / 2;

        Rect dstRect = new Rect(left, top, left + newWidth, top + newHeight);
        // A null source rectangle draws the whole original, scaled into dstRect.
        canvas.drawBitmap(originalBitmap, null, dstRect, null);
        return finalBitmap;
    }

    private void showFileChooser() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Selecciona image"), PICK_IMAGE_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns non-null only for the scanner's request code, and in that
        // case the base handler is skipped.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        System.out.println("Entre por primera vez");
        if (result == null) {
            super.onActivityResult(requestCode, resultCode, data);
        }

        // Gallery result: the URI is decoded into a full-size bitmap, normalised to 320x240 and
        // shown.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Uri filePath = data.getData();
            try {
                Bitmap originalBitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), filePath);
                Bitmap bitmap = bitMapToBitmap(originalBitmap);
                // The field takes a bitmap only while it is still null. After the first pick,
                // later picks change the view but not the kept bitmap until the image is removed.
                if (this.bitmap == null) this.bitmap = bitmap;
                imagen.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Uri filePath = data.getData();
            try {
                Bitmap originalBitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), filePath);
                Bitmap bitmap = bitMapToBitmap(originalBitmap);
                if (this.bitmap == null) this.bitmap = bitmap;
                imagen.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Result from the direct capture button: the thumbnail in the "data" extra is normalised
        // the same way as gallery images.
        if (requestCode == 117 && resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            if (extras != null && extras.containsKey("data")) {
                Bitmap originalBitmap = (Bitmap) extras.get("data");
                Bitmap bitmap = bitMapToBitmap(originalBitmap);
                if (this.bitmap == null) this.bitmap = bitmap;
                imagen.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Fetches a list over HTTP on a background thread. strings[0] is the URL and strings[1]
     * selects the mode. Mode 1 posts a JSON body with Modo (strings[2]) and basedatos (strings[3])
     * and reads the "insertar" array into marcas_array. Mode 3 sends a plain request and reads
     * "Clasificaciones" into clasificaciones_array. Any other mode returns null without making a
     * request.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        /**
         * Spinner labels, rebuilt on each run with "-SIN ASIGNAR-" first so it lines up with the
         * "0" ID.
         */
        ArrayList<String> general;
        ArrayAdapter<String> marcas_adap, clasificaciones_adap;
        /**
         * Records which mode finished parsing (1 or 3). It stays 0 when the status is not OK or
         * when reading or parsing fails.
         */
        int aux;

        @Override
        protected String doInBackground(String... strings) {
            String cadena = strings[0];
            URL url;
            // Integer.parseInt throws NumberFormatException for a non-numeric mode, and the catch
            // clauses below do not handle that exception.
            if (Integer.parseInt(strings[1]) == 1) {
                try {
                    url = new URL(cadena);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    httpURLConnection.setDoInput(true);//permitiendo entrada
                    httpURLConnection.setDoOutput(true);//pudiendo salir
                    httpURLConnection.setUseCaches(false);
                    httpURLConnection.setRequestProperty("Content-Type", "application/json");
                    httpURLConnection.setRequestProperty("Accept", "application/json");
                    httpURLConnection.connect();

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("Modo", strings[2]);
                    jsonObject.put("basedatos", strings[3]);
                    OutputStream os = httpURLConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonObject.toString());
                    writer.flush();
                    writer.close();

                    // getResponseCode sends the request and waits for the reply. Only HTTP 200 is
                    // read; any other status leaves general and the adapters unset.
                    int StatusCode = httpURLConnection.getResponseCode();
                    BufferedInputStream inputStream;
                    BufferedReader bufferedReader;
                    String line;
                    StringBuilder result = new StringBuilder();

                    if (StatusCode == HttpsURLConnection.HTTP_OK) {
                        inputStream = new BufferedInputStream(httpURLConnection.getInputStream());
                        bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line);
                        }

                        JSONObject respuestaJSON = new JSONObject(result.toString());//obtener objeto
                        JSONArray jsonArrayResultados = respuestaJSON.getJSONArray("insertar");
                        general = new ArrayList<>();
                        // marcas_array is appended to, never cleared, so each run extends the
                        // shared list. It stays aligned with general only if it starts out empty.
                        marcas_array.add("0");
                        general.add("-SIN ASIGNAR-");
                        for (int i = 0; i < jsonArrayResultados.length(); i++) {
                            marcas_array.add(jsonArrayResultados.getJSONObject(i).getString("ID"));
                            general.add(jsonArrayResultados.getJSONObject(i).getString("Descripcion"));
                        }

                        // The adapter is built on the background thread with the activity context,
                        // and aux=1 marks the brand list as ready.
                        marcas_adap = new ArrayAdapter<>(activity, R.layout.spinner_item_datos, general);
                        aux = 1;
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            } else if (Integer.parseInt(strings[1]) == 3) {
                try {
                    url = new URL(cadena);
                    HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    // Mode 3 sends a default GET with a custom User-Agent and no body.
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(connection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line);
                        }
                        //JSONATRAPAR EL JSON ARRAY//
                        JSONObject respuestaJSON = new JSONObject(result.toString());//obtener objeto
                        JSONArray jsonArrayResultados = respuestaJSON.getJSONArray("Clasificaciones");
                        general = new ArrayList<>();
                        clasificaciones_array.add("0");
                        general.add("-SIN ASIGNAR-");
                        for (int i = 0; i < jsonArrayResultados.length(); i++) {
                            clasificaciones_array.add(jsonArrayResultados.getJSONObject(i).getString("ID"));
                            general.add(jsonArrayResultados.getJSONObject(i).getString("Descripcion"));
                        }
                        // Same ID/label pairing as in mode 1, with aux=3 marking the
                        // classification list as ready.
                        clasificaciones_adap = new ArrayAdapter<>(activity, R.layout.spinner_item_datos, general);
                        aux = 3;
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            } else {
                return null;
            }
            // An empty string means a supported mode ran, whether or not the request succeeded.
            // Results are read from the fields, not from this value.
            return "";
        }
    }

    // Descarga la imagen del paquete desde el servidor
    private void descargarImagen() {
        // Width and height of 0 ask Volley for the full-size image, and RGB_565 uses 2 bytes per
        // pixel. The error handler is empty, so a missing image (for example, on a new package)
        // just leaves the view blank.
        ImageRequest imageRequest = new ImageRequest("https://www.servidorpos.example/imgPaquete/" + Admin_Menu.basedatos_aux + "-" + id_2 + ".png",
                response -> imagen.setImageBitmap(response), 0, 0, Bitmap.Config.RGB_565,
                error -> {
                }
        );
        VolleySingleton.getInstance(activity).addToRequestQueue(imageRequest);
    }

    @Override
    public void obtenerImagen(Drawable drawableImagen) {
        Bitmap bitmapImagen = drawableToBitmap(drawableImagen);
        imagen.setImageBitmap(bitmapImagen);
        bitmap = bitmapImagen;
    }

    // Método auxiliar para convertir drawable a bitmap
    private Bitmap drawableToBitmap(Drawable drawable) {
        int finalWidth = 320;
        int finalHeight = 240;

        Bitmap finalBitmap = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalBitmap);
        canvas.drawColor(Color.WHITE); // Fondo blanco

        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        // Si las dimensiones son válidas, usamos las dimensiones intrínsecas
        if (width <= 0 || height <= 0) {
            // Usar dimensiones por defecto si las intrínsecas no son válidas
            width = finalWidth;
            height = finalHeight;
        }

        float widthRatio = (float) finalWidth / width;
        float heightRatio = (float) finalHeight / height;
        float ratio = Math.min(widthRatio, heightRatio);

        int newWidth = Math.round(width * ratio);
        int newHeight = Math.round(height * ratio);

        int left = (finalWidth - newWidth) / 2;
        int top = (finalHeight - newHeight) / 2;

        // Ajustar el drawable a las nuevas dimensiones
        drawable.setBounds(left, top, left + newWidth, top + newHeight);
        drawable.draw(canvas);

        return finalBitmap;
    }
}
