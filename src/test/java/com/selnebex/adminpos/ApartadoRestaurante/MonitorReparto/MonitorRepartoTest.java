/*
 * Robolectric tests for the kitchen delivery monitor, ActivityMonitorReparto. The @Before seeds an
 * order for a dish with a unique name on Patio's Mesa 8 and links robot point 1 to that table, so
 * each test can find its own row in recyclerMonitor. The main test logs in through Admin_Menu with
 * a robot store and waits for the robot models. It opens the monitor from the nav drawer and
 * follows the order through the product totals, the spoken announcement, sending the robot and the
 * finished tab. The other tests cover a reload while the request queue is stopped, the
 * missing-robot warning, the refresh clock after recreation and the saved interval.
 */
package com.selnebex.adminpos.ApartadoRestaurante.MonitorReparto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.google.android.material.navigation.NavigationView;
import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.ApartadoRestaurante.Datos;
import com.selnebex.adminpos.ApartadoRestaurante.Sala;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.VolleySingleton;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MonitorRepartoTest {

    private String plato;

    @Before
    public void antes() throws Exception {
        Espera.servidor();
        // An order on a table where the robot's point 1 stands
        plato = "Birria" + System.nanoTime();
        String mesa = Datos.mesa(Datos.area("Patio"), "Mesa 8");
        // Links robot point 1 to the new table, which lets the robot button on the order's row
        // find a destination.
        Datos.post("Insertar_Keenon_Point", "basedatos", "1001", "keenonpoint", "1", "mesa", mesa);
        Datos.comanda(mesa, "mesero6", "[" + Datos.renglon(1, 3, plato, 70, "0") + "]");
    }

    /**
     * Reads the first row of the first group in the monitor reply; it is true only if that row is
     * this dish and its Anuncio is 1. Any error is rethrown unchecked so it can be used inside a
     * polling lambda.
     */
    private static boolean anunciadaEnElServidor(String plato) {
        try {
            JSONObject fila = new JSONObject(Datos.post("Monitor_Cocina_Reparto_Ultimate5", "usuario", "admin", "Modo", "0",
                    "basedatos", "1001", "RepartoCompleto", "0")).getJSONArray("Monitor").getJSONArray(0).getJSONObject(0);
            return fila.getString("Descripcion").equals(plato) && fila.getInt("Anuncio") == 1;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void seAnunciaYElRobotLaLleva() {
        // commit() writes the preference synchronously, so it is stored before the menu and the
        // monitor open.
        RuntimeEnvironment.getApplication().getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE).edit()
                .putBoolean("boleanoCheckAnuncio", true).commit();
        Intent login = new Intent().putExtra("usuario", "admin").putExtra("basedatos", "1001").putExtra("permiso", "1")
                .putExtra("KeenonStore", "KS-DEMO");
        Admin_Menu menu = Robolectric.buildActivity(Admin_Menu.class, login).setup().get();
        // Waits until the robot models, loaded after log-in, hold one robot with two points.
        Espera.hasta(() -> Admin_Menu.modeloRobot.size() == 1 && Admin_Menu.modeloRobot.get(0).getModeloRobotPoint().size() == 2);
        ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_reparto, 0);
        ActivityMonitorReparto pantalla = Robolectric.buildActivity(ActivityMonitorReparto.class,
                Espera.actividad(menu, ActivityMonitorReparto.class)).setup().get();

        RecyclerView monitor = pantalla.findViewById(R.id.recyclerMonitor);
        Espera.hasta(() -> Sala.fila(monitor, plato) != null);
        // The products still to make, by total
        pantalla.findViewById(R.id.listaProductosvista).performClick();
        RecyclerView productos = pantalla.findViewById(R.id.recyclerListaProductos);
        assertEquals(View.VISIBLE, productos.getVisibility());
        Espera.hasta(() -> Sala.fila(productos, plato) != null);
        // The first text of the product row is the pending total, 3 here.
        assertTrue(Sala.textos(Sala.fila(productos, plato)).startsWith("3\n"));
        // Unannounced orders are spoken by themselves, and kept as announced
        Espera.hasta(() -> anunciadaEnElServidor(plato));
        // The last text spoken by TextToSpeech must contain "Han pasado".
        String dicho = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
        assertTrue(dicho, dicho.contains("Han pasado"));

        Sala.fila(monitor, plato).findViewById(R.id.keenon).performClick();
        Espera.hasta(() -> ShadowToast.showedToast("Robot enviado"));
        // Once the robot is sent, the order leaves the monitor and, with nothing left, the
        // empty-list toast appears.
        Espera.hasta(() -> Sala.fila(monitor, plato) == null && ShadowToast.showedToast("Sin Comandas Existentes"));

        ((ViewPager) pantalla.findViewById(R.id.content)).setCurrentItem(1);
        RecyclerView terminadas = pantalla.findViewById(R.id.pedidos);
        Espera.hasta(() -> Sala.fila(terminadas, plato) != null);
        assertTrue(Sala.textos(Sala.fila(terminadas, plato)).contains("Patio - Mesa 8"));
    }

    /** A finished order shown; the tab is opened again, and the answers of its reload wait, as on a slow network. */
    @Test
    public void alRecargarLasTerminadasNoSeQuedanEnPantallaLasDeAntes() throws Exception {
        String terminado = "Pozole" + System.nanoTime();
        String mesa = Datos.mesa(Datos.area("Patio"), "Mesa 9");
        String comanda = Datos.comanda(mesa, "mesero7", "[" + Datos.renglon(1, 1, terminado, 80, "0") + "]").getString("Comanda");
        Datos.post("TerminarPedidoVoleyJson", "terminar", "[{\"comanda\":\"" + comanda + "\",\"renglon\":\"1\"}]");
        ActivityMonitorReparto pantalla = Robolectric.buildActivity(ActivityMonitorReparto.class, Sala.intent(ActivityMonitorReparto.class)).setup().get();
        ViewPager pager = pantalla.findViewById(R.id.content);
        pager.setCurrentItem(1);
        RecyclerView terminadas = pantalla.findViewById(R.id.pedidos);
        Espera.hasta(() -> Sala.fila(terminadas, terminado) != null);
        Espera.hasta(Espera::sinPeticiones);

        RequestQueue cola = VolleySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        // While the queue is stopped, the requests of the reload below wait unanswered.
        cola.stop();
        pager.setCurrentItem(0);
        // Leaving the page and coming back triggers the reload.
        pager.setCurrentItem(1);
        // Laid out again at its size, as the next frame does
        terminadas.measure(View.MeasureSpec.makeMeasureSpec(terminadas.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(terminadas.getHeight(), View.MeasureSpec.EXACTLY));
        terminadas.layout(terminadas.getLeft(), terminadas.getTop(), terminadas.getRight(), terminadas.getBottom());
        // No reload answer has arrived, so the old row must already be gone.
        assertFalse(Sala.textos(terminadas).contains(terminado));
        // Restarts the queue stopped above.
        cola.start();
    }

    @Test
    public void sinRobotsDeLaTiendaAvisa() {
        // With the robot models cleared, the robot button has no robot to find.
        Admin_Menu.modeloRobot.clear();
        ActivityMonitorReparto pantalla = Robolectric.buildActivity(ActivityMonitorReparto.class, Sala.intent(ActivityMonitorReparto.class)).setup().get();
        RecyclerView monitor = pantalla.findViewById(R.id.recyclerMonitor);
        Espera.hasta(() -> Sala.fila(monitor, plato) != null);
        Sala.fila(monitor, plato).findViewById(R.id.keenon).performClick();
        assertEquals("Robot no encontrado", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void trasRecrearseSigueRefrescandoConElReloj() {
        Sala.recrearYDejarCorrerElReloj(Robolectric.buildActivity(ActivityMonitorReparto.class, Sala.intent(ActivityMonitorReparto.class)).setup());
        // The toasts were reset before the clock ran, so this toast shows that the rebuilt
        // screen's refresh fired.
        assertTrue(ShadowToast.showedToast("Obteniendo datos"));
    }

    @Test
    public void elTiempoGuardadoSeAceptaTrasQuitarElMedioMinuto() {
        // With 5:30 (330 s) saved, accepting the picker unchanged must keep the saved intervals
        // unchanged.
        assertEquals("330/60/60", Sala.tiempoAceptadoSinMedioMinuto(ActivityMonitorReparto.class));
    }
}
