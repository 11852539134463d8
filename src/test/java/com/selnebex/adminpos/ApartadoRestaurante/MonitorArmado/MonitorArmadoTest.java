/*
 * Checks the assembly monitor ActivityMonitorArmado, which lists comandas waiting to be assembled.
 * Orders go on a new delivery table through Datos.comanda and are found in the monitor's list by
 * dish name, made unique per run with nanoTime. Further tests check arrival order for two orders
 * in the same second, the refresh interval setting through Sala, and that a recreated screen keeps
 * refreshing. abrir builds and sets up the screen, and prefs returns the app's preference file.
 */
package com.selnebex.adminpos.ApartadoRestaurante.MonitorArmado;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.ApartadoRestaurante.Datos;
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
public class MonitorArmadoTest {

    @Before
    public void antes() {
        Espera.servidor();
        Admin_Menu.basedatos_aux = "1001";
        Admin_Menu.usuario_aux = "admin";
    }

    @Test
    public void muestraLaComandaPorArmar() throws Exception {
        String plato = "Torta" + System.nanoTime();
        // Table "0" asks for a new delivery table, with two of the dish at 45 each.
        Datos.comanda("0", "mesero4", "[" + Datos.renglon(1, 2, plato, 45, "0") + "]");
        ActivityMonitorArmado pantalla = abrir().get();
        RecyclerView monitor = pantalla.findViewById(R.id.recyclerMonitor);
        // Both the load toast and the dish must appear; contiene searches every TextView in the
        // list.
        Espera.hasta(() -> ShadowToast.showedToast("Datos Cargados con Exito") && contiene(monitor, plato));
    }

    @Test
    public void enOrdenDeLlegadaMuestraLasComandasDelMismoSegundo() throws Exception {
        // With arrival order turned on, two orders placed in the same second must both be listed.
        prefs().edit().putBoolean("ComandasOrdenLlegadaReparto", true).commit();
        String plato = "Torta" + System.nanoTime();
        // Two orders come in within one second
        Thread.sleep(1000 - System.currentTimeMillis() % 1000);
        Datos.comanda("0", "mesero4", "[" + Datos.renglon(1, 1, plato + "A", 45, "0") + "]");
        Datos.comanda("0", "mesero6", "[" + Datos.renglon(1, 1, plato + "B", 45, "0") + "]");
        RecyclerView monitor = abrir().get().findViewById(R.id.recyclerMonitor);
        // fila scrolls the list, so both orders are found even when one of them is off screen.
        Espera.hasta(() -> Datos.fila(monitor, R.id.textPedido, plato + "A") != null && Datos.fila(monitor, R.id.textPedido, plato + "B") != null);
    }

    @Test
    public void elIntervaloElegidoConMedioMinutoSeAceptaSinEl() {
        // Sala.tiempoAceptadoSinMedioMinuto receives the screen class, and its answer must equal
        // "330/60/60".
        assertEquals("330/60/60", Sala.tiempoAceptadoSinMedioMinuto(ActivityMonitorArmado.class));
    }

    @Test
    public void trasRecrearseSigueRefrescandoConElReloj() {
        // The controller is passed rather than the activity, so Sala.recrearYDejarCorrerElReloj
        // can recreate the same screen.
        Sala.recrearYDejarCorrerElReloj(abrir());
        Espera.hasta(() -> ShadowToast.showedToast("Sin Comandas Existentes"));
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
    }

    private static ActivityController<ActivityMonitorArmado> abrir() {
        Intent intent = new Intent().putExtra("usuario", "admin").putExtra("basedatos", "1001").putExtra("permiso", "1");
        return Robolectric.buildActivity(ActivityMonitorArmado.class, intent).setup();
    }

    /**
     * Searches the view tree depth-first and returns true at the first TextView whose text
     * contains texto; an empty group, or a view that is neither a TextView nor a ViewGroup, gives
     * false.
     */
    static boolean contiene(View v, String texto) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(texto)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (contiene(((ViewGroup) v).getChildAt(i), texto)) return true;
            }
        }
        return false;
    }
}
