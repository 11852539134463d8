/*
 * Follows comandas through the comanda monitor screen. Tables and comandas are seeded through
 * Datos, and the screen is opened with Sala.intent's admin session. Rows are found in
 * recyclerMonitor through Sala.fila. The main test takes one dish from showing, to printing by
 * itself on the Impresora, to being marked Impreso on the server, to being finished by its button,
 * and finally to the finished tab with its area and table. The other tests cover a table without
 * area after recreation, the refresh clock after recreation, and the saved refresh interval.
 */
package com.selnebex.adminpos.ApartadoRestaurante.MonitorComandas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminpos.ApartadoRestaurante.Datos;
import com.selnebex.adminpos.ApartadoRestaurante.Impresora;
import com.selnebex.adminpos.ApartadoRestaurante.Sala;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MonitorComandasTest {

    @Before
    public void antes() {
        Espera.servidor();
    }

    private static ActivityController<ActivityMonitorComandas> abrir() {
        // Sala.intent also sets the static Admin_Menu session and the device name, so it runs
        // before the activity is built.
        return Robolectric.buildActivity(ActivityMonitorComandas.class, Sala.intent(ActivityMonitorComandas.class)).setup();
    }

    @Test
    public void laComandaSeImprimeSolaYSeTermina() throws Exception {
        // Created before the screen opens, so the ticket the screen prints by itself can be read
        // back from it.
        Impresora impresora = new Impresora();
        // commit writes synchronously, so the ticket option is stored before the activity reads
        // its preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE).edit()
                .putBoolean("boleanoCheckTicket", true).commit();
        String plato = "Pozole" + System.nanoTime();
        String mesa = Datos.mesa(Datos.area("Terraza"), "Mesa 7");
        // The returned comanda number is what the ticket header must show after "Comanda:".
        String comanda = Datos.comanda(mesa, "mesero5", "[" + Datos.renglon(1, 2, plato, 80, "0") + "]").getString("Comanda");

        ActivityMonitorComandas pantalla = abrir().get();
        RecyclerView monitor = pantalla.findViewById(R.id.recyclerMonitor);
        Espera.hasta(() -> Sala.fila(monitor, plato) != null);
        // Printed by itself a moment later, and kept as printed
        Espera.hasta(() -> impresora.recibido().contains("Comanda:" + comanda));
        String ticket = impresora.recibido();
        // Quantity 2 was seeded, so the line reads "2 <plato>"; the assertion message carries the
        // whole ticket.
        assertTrue(ticket, ticket.contains("Mesero: mesero5") && ticket.contains("Mesa: Terraza - Mesa 7") && ticket.contains("2 " + plato));
        Espera.hasta(() -> {
            try {
                // The regex needs "Impreso":1 before this dish's Descripcion with no closing brace
                // between them, so both must sit in the same JSON object.
                return Datos.post("Monitor_Cocina_Comandas_Ultimate", "basedatos", "1001", "usuario", "admin", "modo", "0")
                        .matches(".*\"Impreso\":1,[^}]*\"Descripcion\":\"" + plato + "\".*");
            } catch (Exception e) {
                // Rethrown unchecked so the lambda compiles and a broken request surfaces instead
                // of being silently ignored.
                throw new IllegalStateException(e);
            }
        });

        View tarjeta = Sala.fila(monitor, plato);
        tarjeta.findViewById(R.id.TerminarPedido).performClick();
        // Both must hold: the row is gone and the empty-list toast has appeared.
        Espera.hasta(() -> Sala.fila(monitor, plato) == null && ShadowToast.showedToast("Sin Comandas Existentes"));

        // The finished tab: by dates (both needed), and the last three hours when it opens
        pantalla.findViewById(R.id.consultar).performClick();
        // The dates are still unset here, so the refusal is expected straight after the click.
        assertEquals("Debe tener fecha y hora", ShadowToast.getTextOfLatestToast());
        ((ViewPager) pantalla.findViewById(R.id.content)).setCurrentItem(1);
        RecyclerView terminadas = pantalla.findViewById(R.id.pedidos);
        Espera.hasta(() -> Sala.fila(terminadas, plato) != null);
        assertTrue(Sala.textos(Sala.fila(terminadas, plato)).contains("Terraza - Mesa 7"));
    }

    @Test
    public void unaMesaSinAreaSeTerminaTambienTrasRecrearLaPantalla() throws Exception {
        String plato = "Sopa" + System.nanoTime();
        // The area "0" gives a table with no area, the case this test covers.
        Datos.comanda(Datos.mesa("0", "Barra"), "mesero5", "[" + Datos.renglon(1, 1, plato, 50, "0") + "]");
        ActivityController<ActivityMonitorComandas> controlador = abrir();
        // Turning the device builds the screen again, with its tabs restored
        controlador.recreate();
        RecyclerView monitor = controlador.get().findViewById(R.id.recyclerMonitor);
        Espera.hasta(() -> Sala.fila(monitor, plato) != null);
        Sala.fila(monitor, plato).findViewById(R.id.TerminarPedido).performClick();
        Espera.hasta(() -> Sala.fila(monitor, plato) == null);
    }

    @Test
    public void trasRecrearseSigueRefrescandoConElReloj() {
        Sala.recrearYDejarCorrerElReloj(abrir());
        // Sala.recrearYDejarCorrerElReloj resets toasts before running the clock, so this toast
        // can only come from a refresh after recreation.
        assertTrue(ShadowToast.showedToast("Obteniendo datos"));
    }

    @Test
    public void elTiempoGuardadoSeAceptaTrasQuitarElMedioMinuto() {
        // The seeded "330/60/60" must come back unchanged once the picker is accepted without
        // edits.
        assertEquals("330/60/60", Sala.tiempoAceptadoSinMedioMinuto(ActivityMonitorComandas.class));
    }
}
