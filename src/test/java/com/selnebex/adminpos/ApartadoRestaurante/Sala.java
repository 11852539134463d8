package com.selnebex.adminpos.ApartadoRestaurante;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.ApartadoRestaurante.CobrarCuenta.ActivityCobrarCuenta;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

/** What the restaurant tests share: the session Admin_Menu leaves, the stand-in, list rows. */
public final class Sala {

    private Sala() {
    }

    /** The Intent Admin_Menu.abrir puts for a screen, after a log-in as the seeded admin. */
    public static Intent intent(Class<?> pantalla) {
        Admin_Menu.usuario_aux = "admin";
        Admin_Menu.basedatos_aux = "1001";
        Admin_Menu.permiso_aux = "1";
        // A device has a name; the comanda screens append it to the "device" they send.
        Settings.Global.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.DEVICE_NAME, "Tableta");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), pantalla);
        intent.putExtra("usuario", "admin");
        intent.putExtra("basedatos", "1001");
        intent.putExtra("permiso", "1");
        intent.putExtra("Usuario", false);
        return intent;
    }

    /**
     * With 5:30 min saved for the pending tab while "30 seg" was still offered (so as entry 10),
     * opens the monitor screen, accepts its interval picker unchanged and returns the intervals saved.
     */
    public static String tiempoAceptadoSinMedioMinuto(Class<? extends Activity> pantalla) {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        prefs.edit().putInt("TiempoSelectPendientes", 10).putString("TiempoMonitor", "330/60/60").commit();
        Robolectric.buildActivity(pantalla, intent(pantalla)).setup().get().findViewById(R.id.Btn_Tiempo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ImBtnAceptar).performClick();
        return prefs.getString("TiempoMonitor", "");
    }

    /** Rebuilds the screen, as turning the device does, then lets its refresh clock run past 60 s while it shows. */
    public static void recrearYDejarCorrerElReloj(ActivityController<? extends Activity> controlador) {
        Espera.hasta(Espera::sinPeticiones);
        controlador.recreate();
        Espera.hasta(Espera::sinPeticiones);
        ShadowToast.reset();
        controlador.get().findViewById(R.id.Cronometro).dispatchWindowVisibilityChanged(View.VISIBLE);
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
    }

    /** POSTs a form to a stand-in endpoint and returns the reply. */
    public static String post(String ruta, String... claveValor) throws Exception {
        StringBuilder cuerpo = new StringBuilder();
        for (int i = 0; i < claveValor.length; i += 2) {
            if (cuerpo.length() > 0) cuerpo.append('&');
            cuerpo.append(claveValor[i]).append('=').append(URLEncoder.encode(claveValor[i + 1], "UTF-8"));
        }
        HttpURLConnection con = (HttpURLConnection) new URL("https://www.pos-backend.example/wbs/" + ruta + ".php").openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream os = con.getOutputStream()) {
            os.write(cuerpo.toString().getBytes("UTF-8"));
        }
        try (InputStream is = con.getInputStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            is.transferTo(b);
            return b.toString("UTF-8");
        }
    }

    /** A new (so free) table in the seeded area "Salon", made through the tables screen's endpoint: {Mesa, Descripcion}. */
    public static JSONObject mesaLibre() throws Exception {
        JSONArray areas = new JSONObject(post("ObtenerAreas2", "basedatos", "1001")).getJSONArray("Areas");
        String area = null;
        for (int i = 0; i < areas.length(); i++) {
            if (areas.getJSONObject(i).getString("Descripcion").equals("Salon")) area = areas.getJSONObject(i).getString("Area");
        }
        String nombre = "Mesa " + String.format("%06d", System.nanoTime() % 1_000_000);
        post("CrearMesaVoley", "mesa", "0", "descripcion", nombre, "area", area, "usuario", "admin", "basedatos", "1001");
        JSONArray libres = new JSONObject(post("ObtenerMesasLibres", "basedatos", "1001", "area", area)).getJSONArray("Mesas");
        for (int i = 0; i < libres.length(); i++) {
            if (libres.getJSONObject(i).getString("Descripcion").equals(nombre)) return libres.getJSONObject(i);
        }
        throw new AssertionError("mesa " + nombre);
    }

    /** Opens a comanda on a free table with one line for person 1; returns the table. */
    public static JSONObject mesaConComanda(String descripcion, double cantidad, double precio) throws Exception {
        return mesaConComanda("admin", descripcion, cantidad, precio);
    }

    /** The same, taken by the given waiter. */
    public static JSONObject mesaConComanda(String mesero, String descripcion, double cantidad, double precio) throws Exception {
        String producto = producto(descripcion);
        JSONObject mesa = mesaLibre();
        JSONArray carrito = new JSONArray().put(new JSONObject().put("persona", "1").put("producto", producto)
                .put("cantidad", cantidad).put("precio", precio).put("importe", cantidad * precio)
                .put("descripcion", descripcion).put("observaciones", " ").put("tipo", "1"));
        post("CrearComandaVolleyUltimate4", "cliente", "0", "mesa", mesa.getString("Mesa"), "usuario", mesero,
                "basedatos", "1001", "Carrito", carrito.toString(), "Notificaciones", "[]");
        return mesa;
    }

    /** The row of a list whose texts contain the given text (the list is laid out first). */
    public static View fila(RecyclerView lista, String texto) {
        lista.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200000, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 1080, 200000);
        for (int i = 0; i < lista.getChildCount(); i++) {
            if (textos(lista.getChildAt(i)).contains(texto)) return lista.getChildAt(i);
        }
        return null;
    }

    /** Taps the table that shows texto on Cobrar cuenta's Mesas page; waits for the charge page to show total. */
    public static void cobrarMesa(String texto, String total) {
        RecyclerView mesas = ActivityCobrarCuenta.fragmentMesas.getView().findViewById(R.id.mesas);
        Espera.hasta(() -> fila(mesas, texto) != null);
        fila(mesas, texto).performClick();
        TextView importe = ActivityCobrarCuenta.fragmentCobrar.getView().findViewById(R.id.tv_total_f);
        Espera.hasta(() -> importe.getText().toString().equals(total));
    }

    /** The screen's fragment of that class (after a recreation, the one its FragmentManager restored). */
    public static <T extends Fragment> T fragmento(FragmentActivity pantalla, Class<T> tipo) {
        for (Fragment f : pantalla.getSupportFragmentManager().getFragments()) {
            if (tipo.isInstance(f)) return tipo.cast(f);
        }
        return null;
    }

    /** Every text shown under a view, one per line. */
    public static String textos(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(textos(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** Opens a buffet comanda on a free table: person 1 takes the buffet of that price. Returns the table. */
    public static JSONObject mesaConBuffet(double precioBuffet) throws Exception {
        JSONObject mesa = mesaLibre();
        JSONObject comanda = new JSONObject(post("CrearComandaVolley2", "cliente", "0", "mesa", mesa.getString("Mesa"),
                "usuario", "admin", "basedatos", "1001")).getJSONArray("Comanda").getJSONObject(0);
        JSONArray pedidos = new JSONArray().put(new JSONObject().put("folio", comanda.getString("Mensaje")).put("persona", "1")
                .put("cantidad", 1).put("producto", producto("Tacos al pastor")).put("importe", -precioBuffet).put("descripcion", "Tacos al pastor")
                .put("observaciones", " ").put("basedatos", "1001").put("precio", -precioBuffet).put("usuario", "admin")
                .put("folioPedido", comanda.getString("Pedido")).put("tipo", "1"));
        post("CrearComandaDetallesVoleyJsonBuffet3", "pedidos", pedidos.toString());
        return mesa.put("Comanda", comanda.getString("Mensaje"));
    }

    /** The id of a seeded dish, by its name. */
    public static String producto(String descripcion) throws Exception {
        JSONArray productos = new JSONObject(post("select_Productos_Paquetes_clasificaciones", "BaseDatos", "1001", "clasificacion", "-1"))
                .getJSONArray("comanda");
        for (int i = 0; i < productos.length(); i++) {
            if (productos.getJSONObject(i).getString("Descripcion").equals(descripcion)) return productos.getJSONObject(i).getString("Producto");
        }
        throw new AssertionError("producto " + descripcion);
    }
}
