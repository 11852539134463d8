/*
 * Drives the kitchen monitor against the server. Before each test, one comanda is seeded with two
 * lines whose names carry a nanoTime suffix, so rows from other runs never match, and the screen
 * is built with the admin session extras. The tests then check three things through the realizando
 * helper, which reads the server's Realizando flag per line: a tap marks a dish as in preparation,
 * a long tap finishes it, and the finished line appears on the delivered tab. Other tests cover
 * the Spanish locale, the delivered tab after recreation, the empty web monitor and the history
 * date check.
 */
package com.selnebex.adminpos.ApartadoRestaurante.MonitorCocina;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.ApartadoRestaurante.Datos;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MonitorCocinaTest {

    private ActivityController<ActivityMonitorCocina> controlador;
    private ActivityMonitorCocina pantalla;
    /**
     * Built once per test instance, so every test seeds and looks for its own dish names.
     */
    private final String plato = "Pozole" + System.nanoTime();

    @Before
    public void antes() throws Exception {
        Espera.servidor();
        // The second line's name contains the first's, so text lookups must tell "Pozole…" apart
        // from "Tostada Pozole…".
        Datos.comanda("0", "mesero3", "[" + Datos.renglon(1, 1, plato, 90, "0") + "," + Datos.renglon(1, 1, "Tostada " + plato, 20, "0") + "]");
        Intent intent = new Intent().putExtra("usuario", "admin").putExtra("basedatos", "1001").putExtra("permiso", "1");
        controlador = Robolectric.buildActivity(ActivityMonitorCocina.class, intent).setup();
        pantalla = controlador.get();
    }

    /**
     * Returns the Realizando value of the first Monitor row whose Descripcion equals the text
     * exactly, or -1 when no row has it. The finish test reads -1 as the line having left the
     * pending list, so after the long tap "Tostada Pozole123" absent yields -1.
     */
    private int realizando(String descripcion) throws Exception {
        JSONArray filas = new JSONObject(Datos.post("MonitorCocina2", "BaseDatos", "1001", "cocina", "")).getJSONArray("Monitor");
        for (int i = 0; i < filas.length(); i++) {
            if (filas.getJSONObject(i).getString("Descripcion").equals(descripcion)) return filas.getJSONObject(i).getInt("Realizando");
        }
        return -1;
    }

    @Test
    public void marcaEnPreparacionTerminaYLoMuestraEntregado() throws Exception {
        RecyclerView pedidos = pantalla.findViewById(R.id.pedidos);
        // Waits for the second row, so both rows are bound before either is tapped.
        Espera.hasta(() -> Datos.fila(pedidos, R.id.descripcion, "Tostada " + plato) != null);
        Datos.fila(pedidos, R.id.descripcion, " " + plato).performClick();
        // A failed request counts as not yet true, so a transient error keeps the wait going
        // instead of failing the test.
        Espera.hasta(() -> { try { return realizando(plato) == 1; } catch (Exception e) { return false; } });

        Datos.fila(pedidos, R.id.descripcion, "Tostada " + plato).performLongClick();
        Espera.hasta(() -> "Pedido terminado".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(-1, realizando("Tostada " + plato));

        // pager and fragmentCocinaCompletados are static fields of the activity, reached without
        // the instance.
        ActivityMonitorCocina.pager.setCurrentItem(1);
        RecyclerView entregados = ActivityMonitorCocina.fragmentCocinaCompletados.getView().findViewById(R.id.pedidos);
        Espera.hasta(() -> Datos.fila(entregados, R.id.descripcion, "Tostada " + plato) != null);
    }

    @Test
    @Config(qualifiers = "es-rES")
    public void enUnTelefonoEnEspanolMuestraLosPedidos() {
        // In Spain the decimal mark is a comma
        RecyclerView pedidos = pantalla.findViewById(R.id.pedidos);
        Espera.hasta(() -> Datos.fila(pedidos, R.id.descripcion, "Tostada " + plato) != null);
    }

    @Test
    public void trasRecrearseLaPestanaEntregadosCarga() {
        // No request from the first instance may still be outstanding when it is rebuilt.
        Espera.hasta(Espera::sinPeticiones);
        controlador.recreate();
        ActivityMonitorCocina.pager.setCurrentItem(1);
        Espera.hasta(() -> ShadowToast.showedToast("No hay pedidos completados"));
    }

    @Test
    public void monitorWebSinPedidosLoDice() {
        // No screen of the app places web orders (the business's web shop does), so none are kept
        Espera.hasta(() -> ShadowToast.showedToast("No hay pedidos"));
        // When the web list is empty, no adapter is ever attached, so null is expected.
        assertEquals(null, ((RecyclerView) ActivityMonitorCocina.fragmentMonitorWeb.getView().findViewById(R.id.pedidos)).getAdapter());
    }

    @Test
    public void historialSinFechaLoDice() {
        EditText fechai = ActivityMonitorCocina.fragmentCocinaCompletados.getView().findViewById(R.id.fechai);
        // Clearing only the start date is enough for the query to be refused.
        fechai.setText("");
        ActivityMonitorCocina.fragmentCocinaCompletados.getView().findViewById(R.id.consultar).performClick();
        // The check runs within the click, so the toast is read at once without waiting.
        assertEquals("Debe tener fecha y hora", ShadowToast.getTextOfLatestToast());
    }
}
