/*
 * Robolectric tests of the pending accounts screen, opened by abrir for a given user with database
 * 1001 and permission 1. One test leaves an account open from before a cashier's shift and shows
 * that the charge screen leaves it out while the pending list shows it. It then reactivates the
 * account through the confirmation dialog and sees it reach the charge screen. The other tests
 * check that recreating the screen loads the accounts again, and that a user without an open shift
 * gets a message and the screen finishes.
 */
package com.selnebex.adminpos.ApartadoRestaurante.CuentasPendientes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.ApartadoRestaurante.CobrarCuenta.ActivityCobrarCuenta;
import com.selnebex.adminpos.ApartadoRestaurante.Datos;
import com.selnebex.adminpos.ApartadoRestaurante.Sala;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CuentasPendientesTest {

    @Before
    public void antes() {
        Espera.servidor();
    }

    private ActivityController<ActivityCuentasPendientes> abrir(String usuario) {
        // The intent is built by hand, with an explicit class name, so that each test can choose
        // the user.
        Intent intent = new Intent().putExtra("usuario", usuario).putExtra("basedatos", "1001").putExtra("permiso", "1");
        intent.setClassName("com.selnebex.adminpos", ActivityCuentasPendientes.class.getName());
        return Robolectric.buildActivity(ActivityCuentasPendientes.class, intent).setup();
    }

    @Test
    public void cuentaDeAntesDelCorteSeActivaParaCobrar() throws Exception {
        // The nanoTime suffix makes the cashier, area and table names unique for each run against
        // the same database.
        String cajero = "cajero" + System.nanoTime();
        String mesa = Datos.mesa(Datos.area("Terraza " + cajero), "Mesa " + cajero);
        // One line of 2 tacos at 25 gives an account of 50, the amount the pending row must show.
        Datos.comanda(mesa, cajero, "[" + Datos.renglon(1, 2, "Taco", 25, "0") + "]");
        Thread.sleep(1000);   // the shift starts a second later: dates go to the app in whole seconds
        Datos.post("Abrir_Caja2", "basedatos", "1001", "fondo", "100", "caja", "0", "usuario", cajero);
        // Till it is reactivated, the charge screen lists the tables taken since, not this one
        JSONObject despues = Sala.mesaConComanda("Tacos al pastor", 1, 45);
        Robolectric.buildActivity(ActivityCobrarCuenta.class, Sala.intent(ActivityCobrarCuenta.class)).setup();
        RecyclerView cobrar = ActivityCobrarCuenta.fragmentMesas.getView().findViewById(R.id.mesas);
        Espera.hasta(() -> Sala.fila(cobrar, despues.optString("Descripcion")) != null);
        assertNull(Sala.fila(cobrar, "Mesa " + cajero));

        ActivityCuentasPendientes pantalla = abrir(cajero).get();
        RecyclerView lista = pantalla.findViewById(R.id.list_entrada);
        Espera.hasta(() -> Datos.fila(lista, R.id.mesa, "Mesa " + cajero) != null);
        View fila = Datos.fila(lista, R.id.mesa, "Mesa " + cajero);
        // contains("50") only requires the digits to appear, whatever currency format surrounds
        // them.
        assertTrue(((TextView) fila.findViewById(R.id.importe)).getText().toString().contains("50"));

        fila.performClick();
        // The row click shows a confirmation dialog; its positive button does the activation.
        AlertDialog confirmar = ShadowAlertDialog.getLatestAlertDialog();
        confirmar.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Espera.hasta(() -> ShadowToast.showedToast("Cuenta activada para cobrar"));
        // Once activated, the row leaves the pending list; refreshing the charge screen's tables
        // then lists it there.
        Espera.hasta(() -> Datos.fila(lista, R.id.mesa, "Mesa " + cajero) == null);
        ActivityCobrarCuenta.fragmentMesas.getView().findViewById(R.id.botonrefrescar).performClick();
        Espera.hasta(() -> Sala.fila(cobrar, "Mesa " + cajero) != null);
    }

    @Test
    public void alRecrearseLaPantallaVuelveACargarLasCuentas() throws Exception {
        String cajero = "cajero" + System.nanoTime();
        Datos.post("Abrir_Caja2", "basedatos", "1001", "fondo", "100", "caja", "0", "usuario", cajero);
        ActivityController<ActivityCuentasPendientes> c = abrir(cajero);
        Espera.hasta(() -> ShadowToast.showedToast("No hay cuentas pendientes"));
        // The toast record is cleared so that the wait after recreate only sees the toast from the
        // new load.
        ShadowToast.reset();
        c.recreate();
        Espera.hasta(() -> ShadowToast.showedToast("No hay cuentas pendientes"));
        // Having no accounts does not close the screen when the user has an open shift.
        assertFalse(c.get().isFinishing());
    }

    @Test
    public void sinCorteAbiertoAvisaYCierra() {
        // A fresh user name has no shift opened, so the screen must warn and finish by itself.
        ActivityCuentasPendientes pantalla = abrir("sincorte" + System.nanoTime()).get();
        Espera.hasta(pantalla::isFinishing);
        assertEquals("Debe tener un corte abierto", ShadowToast.getTextOfLatestToast());
    }
}
