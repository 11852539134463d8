/*
 * Robolectric tests of the Crear comanda screen. They cover taking an order on a free table and
 * sending it, keeping its tabs and closing its dialogs on recreation, and opening on a device
 * without a name. They also check the messages for sending or confirming with nothing, and the
 * per-person account shown on a long press of an occupied table. Each test starts after
 * Espera.servidor() with the activity built from Sala.intent, then works through the RecyclerViews
 * for tables, classifications, products, cart and persons. It finds rows by their text with
 * Sala.fila. The screen's fragments and pager are reached through static fields of
 * ActivityCrearComanda.
 */
package com.selnebex.adminpos.ApartadoRestaurante.CrearComanda;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.ApartadoRestaurante.Sala;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityCrearComandaTest {

    private ActivityCrearComanda pantalla;

    @Before
    public void abrir() {
        Espera.servidor();
        pantalla = Robolectric.buildActivity(ActivityCrearComanda.class, Sala.intent(ActivityCrearComanda.class)).setup().get();
    }

    @Test
    public void tomaUnaComandaYOcupaLaMesa() throws Exception {
        // The free table is taken before the list loads, so it may be missing from the first load;
        // the reload below brings it in.
        String mesa = Sala.mesaLibre().getString("Descripcion");
        RecyclerView mesas = pantalla.findViewById(R.id.mesas);
        // The list must have loaded once before cargarBMM is called for the reload.
        Espera.hasta(() -> mesas.getAdapter().getItemCount() > 0);
        ActivityCrearComanda.fragmentmesas.cargarBMM(); // as a pull to refresh: the new table shows
        Espera.hasta(() -> Sala.fila(mesas, mesa) != null);
        // Selecting the table copies its description into the orders fragment's table label, which
        // the assert compares.
        Sala.fila(mesas, mesa).performClick();
        assertEquals(mesa, ((android.widget.TextView) ActivityCrearComanda.fragmentpedidos.getView().findViewById(R.id.mesa)).getText().toString());

        RecyclerView clasificaciones = pantalla.findViewById(R.id.clasificacion);
        Espera.hasta(() -> Sala.fila(clasificaciones, "Platillos") != null);
        Sala.fila(clasificaciones, "Platillos").performClick();
        RecyclerView productos = pantalla.findViewById(R.id.productos);
        Espera.hasta(() -> Sala.fila(productos, "Tacos al pastor") != null);
        // Two clicks on the dish put two of it in the cart; confirmar then adds the cart to person
        // 1, as the toast states.
        Sala.fila(productos, "Tacos al pastor").performClick();
        Sala.fila(productos, "Tacos al pastor").performClick();
        pantalla.findViewById(R.id.confirmar).performClick();
        assertEquals("Pedido añadido a la persona 1", ShadowToast.getTextOfLatestToast());

        // Sending is checked first by its toast and then on the server, where the table must be
        // listed as occupied.
        pantalla.findViewById(R.id.enviar).performClick();
        Espera.hasta(() -> "Comanda realizada".equals(ShadowToast.getTextOfLatestToast()));

        // The table now holds the comanda: it is listed among the occupied ones.
        String area = new JSONObject(Sala.post("ObtenerAreas2", "basedatos", "1001")).getJSONArray("Areas").getJSONObject(0).getString("Area");
        // Only the first area returned by ObtenerAreas2 is queried, so the test holds only if the
        // free table lies in that area.
        String ocupadas = Sala.post("Obtener_Mesas_Ocupadas_Mesero", "basedatos", "1001", "area", area);
        // The description is searched with its quotes, so a table whose name merely contains it
        // does not match; the response is the assert message on failure.
        assertTrue(ocupadas, ocupadas.contains("\"" + mesa + "\""));
    }

    @Test
    public void alRecrearseLaPantallaConservaSusPestanas() {
        ActivityController<ActivityCrearComanda> controlador = Robolectric.buildActivity(ActivityCrearComanda.class,
                Sala.intent(ActivityCrearComanda.class)).setup();
        // recreate destroys and rebuilds the activity as the system does on a configuration
        // change.
        controlador.recreate();
        // The catalogue fragment is looked up on the recreated activity; after switching the pager
        // to tab 1, the static fragmentcatalogo must be this same instance and not one from before
        // recreation.
        FragmentComandaCatalogo catalogo = Sala.fragmento(controlador.get(), FragmentComandaCatalogo.class);
        RecyclerView clasificaciones = catalogo.getView().findViewById(R.id.clasificacion);
        Espera.hasta(() -> Sala.fila(clasificaciones, "Platillos") != null);
        // Its Catalogo tab reloads the products of the catalogue on screen
        ActivityCrearComanda.pager.setCurrentItem(1);
        assertSame(catalogo, ActivityCrearComanda.fragmentcatalogo);
    }

    @Test
    public void dialogoDeCantidadAbiertoSeCierraSinFallarAlRecrearLaPantalla() {
        ActivityController<ActivityCrearComanda> c = Robolectric.buildActivity(ActivityCrearComanda.class,
                Sala.intent(ActivityCrearComanda.class)).setup();
        RecyclerView clasificaciones = c.get().findViewById(R.id.clasificacion);
        Espera.hasta(() -> Sala.fila(clasificaciones, "Platillos") != null);
        Sala.fila(clasificaciones, "Platillos").performClick();
        RecyclerView productos = c.get().findViewById(R.id.productos);
        Espera.hasta(() -> Sala.fila(productos, "Tacos al pastor") != null);
        // A long press on the product opens the quantity and observations dialog, whose fragment
        // the next line waits for.
        Sala.fila(productos, "Tacos al pastor").performLongClick();
        Espera.hasta(() -> Sala.fragmento(c.get(), Dialogo_Carrito_Cantidad_Observaciones.class) != null);
        c.recreate();
        // Idling lets the recreation finish; the quantity dialog fragment must then be absent from
        // the new activity's manager.
        shadowOf(getMainLooper()).idle();
        assertTrue(c.get().getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof Dialogo_Carrito_Cantidad_Observaciones));
    }

    @Test
    public void abreEnUnEquipoSinNombre() {
        Intent intent = Sala.intent(ActivityCrearComanda.class);
        // The device name in the global settings is set to null before the activity is built; the
        // assert only requires the orders fragment to have a view.
        Settings.Global.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.DEVICE_NAME, null);
        Robolectric.buildActivity(ActivityCrearComanda.class, intent).setup();
        assertTrue(ActivityCrearComanda.fragmentpedidos.getView() != null);
    }

    @Test
    public void enviarSinPedidosDaSuMensaje() {
        // With no order confirmed, enviar is refused; confirmar on the empty cart then gives its
        // own message.
        pantalla.findViewById(R.id.enviar).performClick();
        assertEquals("Añada un pedido por lo menos", ShadowToast.getTextOfLatestToast());
        View carrito = pantalla.findViewById(R.id.confirmar);
        carrito.performClick();
        assertEquals("No tiene productos en el carrito", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pulsacionLargaMuestraLaCuentaPorPersona() throws Exception {
        // The comanda is seeded under mesero1 with two dishes at 45, which gives the $90.00 total
        // the dialog must show.
        JSONObject mesa = Sala.mesaConComanda("mesero1", "Tacos al pastor", 2, 45);
        RecyclerView mesas = pantalla.findViewById(R.id.mesas);
        Espera.hasta(() -> mesas.getAdapter().getItemCount() > 0);
        ActivityCrearComanda.fragmentmesas.cargarBMM(); // as a pull to refresh: the new table, occupied
        Espera.hasta(() -> Sala.fila(mesas, mesa.optString("Descripcion")) != null);
        Sala.fila(mesas, mesa.optString("Descripcion")).performLongClick();
        // The condition requires the total text to read the full amount, not just the dialog to
        // exist, before the lists are checked.
        Espera.hasta(() -> {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return d != null && d.findViewById(R.id.textTotal) != null
                    && ((android.widget.TextView) d.findViewById(R.id.textTotal)).getText().toString().equals("Total a pagar: $90.00");
        });
        // The same latest dialog must list the dish among its orders and show the waiter the
        // comanda was created under.
        assertTrue(Sala.textos(((RecyclerView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.pedidos))).contains("Tacos al pastor"));
        assertEquals("mesero1", ((android.widget.TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.textomesero)).getText().toString());
    }
}
