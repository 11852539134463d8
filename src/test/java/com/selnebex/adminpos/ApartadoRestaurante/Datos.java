/*
 * Builds the server-side data the restaurant tests need through form POSTs to the backend's PHP
 * endpoints, and finds rows in a RecyclerView by their text. Every network call goes through post.
 * area and mesa ignore the create reply and read the whole list back to learn the new id, while
 * comanda parses its create reply directly. renglon builds the cart JSON that comanda sends, and
 * fila drives a list under Robolectric's main looper. All calls use database "1001" as "admin" or
 * a given waiter.
 */
package com.selnebex.adminpos.ApartadoRestaurante;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

/** Makes the data a test needs through the stand-in's endpoints, as the app's other screens do. */
public final class Datos {

    /**
     * Private constructor: the class only holds static helpers and is never instantiated.
     */
    private Datos() {
    }

    /** POSTs the form (name, value, ...) to /wbs/<ruta>.php and returns the reply's text. */
    public static String post(String ruta, String... campos) throws Exception {
        StringBuilder cuerpo = new StringBuilder();
        // Fields are read as name/value pairs, so campos needs an even length; an odd count throws
        // ArrayIndexOutOfBoundsException on campos[i + 1]. Example: ("a", "1", "b", "x y") gives
        // a=1&b=x+y.
        for (int i = 0; i < campos.length; i += 2) {
            if (cuerpo.length() > 0) cuerpo.append('&');
            cuerpo.append(URLEncoder.encode(campos[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(campos[i + 1], "UTF-8"));
        }
        HttpURLConnection con = (HttpURLConnection) new URL("https://www.pos-backend.example/wbs/" + ruta + ".php").openConnection();
        con.setRequestMethod("POST");
        // setDoOutput has to come before getOutputStream, or the connection will not send a
        // request body.
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = con.getOutputStream()) {
            out.write(cuerpo.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Reading the reply completes the request; for an HTTP error status getInputStream throws
        // IOException, so a failing endpoint fails the test.
        try (InputStream in = con.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A new area with that name; returns its id. */
    public static String area(String nombre) throws Exception {
        post("CrearAreasVoley2", "area", "0", "descripcion", nombre, "usuario", "admin", "basedatos", "1001",
                "CobroServicio", "0", "DescripcionServicio", "", "PorcentajeServicio", "0");
        // The id comes from matching descriptions in the full list, so a name already taken
        // returns the first area listed; callers make names unique with System.nanoTime().
        JSONArray areas = new JSONObject(post("ObtenerAreasVoley", "basedatos", "1001")).getJSONArray("Areas");
        for (int i = 0; i < areas.length(); i++) {
            if (areas.getJSONObject(i).getString("Descripcion").equals(nombre)) return areas.getJSONObject(i).getString("Area");
        }
        // No match means the area never showed up in the list, and the AssertionError names it.
        throw new AssertionError("area " + nombre);
    }

    /** A new table in that area; returns its id (the newest table of that name). */
    public static String mesa(String area, String nombre) throws Exception {
        post("CrearMesaVoley", "mesa", "0", "descripcion", nombre, "area", area, "usuario", "admin", "basedatos", "1001");
        JSONArray mesas = new JSONObject(post("ObtenerMesasKeenon", "basedatos", "1001")).getJSONArray("Mesas");
        // Scans from the end, so when several tables share a name, such as "Mesa 3" in many areas,
        // the one listed last is taken.
        for (int i = mesas.length() - 1; i >= 0; i--) {
            if (mesas.getJSONObject(i).getString("Descripcion").equals(nombre)) return mesas.getJSONObject(i).getString("Mesa");
        }
        throw new AssertionError("mesa " + nombre);
    }

    /** An order on that table ("0" = a new delivery table) by mesero; returns its reply. */
    public static JSONObject comanda(String mesa, String mesero, String carrito) throws Exception {
        return new JSONObject(post("CrearComandaDeliverVolleyDeliver4", "mesa", mesa, "cliente", "0", "usuario", mesero,
                "basedatos", "1001", "Carrito", carrito, "Notificaciones", "[]", "descripcionMesa", "Para llevar " + mesero,
                "deliver", "1"));
    }

    /** The row of a list (RecyclerView) whose text holds texto, scrolling the list to reach it; or null. */
    public static android.view.View fila(androidx.recyclerview.widget.RecyclerView lista, int idTexto, String texto) {
        // A null adapter means the list is not filled yet; the method reports not found so a
        // polling caller can try again.
        if (lista.getAdapter() == null) return null;
        for (int i = 0; i < lista.getAdapter().getItemCount(); i++) {
            // A RecyclerView binds holders only for rows in view. Scrolling to each position and
            // idling the main looper lays that row out, so findViewHolderForAdapterPosition can
            // return it instead of null.
            lista.scrollToPosition(i);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            androidx.recyclerview.widget.RecyclerView.ViewHolder h = lista.findViewHolderForAdapterPosition(i);
            if (h != null && ((android.widget.TextView) h.itemView.findViewById(idTexto)).getText().toString().contains(texto)) return h.itemView;
        }
        return null;
    }

    /** One cart row as the app sends it. */
    public static String renglon(int persona, double cantidad, String descripcion, double precio, String cocina) {
        // Numbers are concatenated as Java doubles. For example, renglon(1, 2, "Taco", 25, "0")
        // gives persona "1", cantidad 2.0, producto "P-Taco", precio 25.0, importe 50.0 and cocina
        // "0".
        return "{\"persona\":\"" + persona + "\",\"cantidad\":" + cantidad + ",\"producto\":\"P-" + descripcion + "\",\"descripcion\":\""
                + descripcion + "\",\"precio\":" + precio + ",\"importe\":" + cantidad * precio + ",\"observaciones\":\"\",\"tipo\":\"1\",\"cocina\":\"" + cocina + "\"}";
    }
}
