/*
 * Drives the buffet comanda screen, whose fragments and pager are static fields of
 * ActivityCrearComandaBuffet read directly by the tests. pedidoDeUnaHorchata creates a free table
 * on the server, selects it, picks the product from the Platillos classification and confirms it
 * into the order. The tests then press enviar and call enviada, which waits until the screen
 * clears and no requests are pending before reading the table's comanda from the server. Other
 * tests cover a double send, a null device name, a recreated activity keeping the same catalogue
 * fragment, and the message for an empty order.
 */
package com.selnebex.adminpos.ApartadoRestaurante.ComandaBuffet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;
import android.widget.Spinner;
import android.widget.TextView;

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
public class ActivityCrearComandaBuffetTest {

    private ActivityCrearComandaBuffet pantalla;

    @Before
    public void abrir() {
        Espera.servidor();
        pantalla = Robolectric.buildActivity(ActivityCrearComandaBuffet.class, Sala.intent(ActivityCrearComandaBuffet.class)).setup().get();
    }

    @Test
    public void tomaUnaComandaBuffet() throws Exception {
        JSONObject mesa = pedidoDeUnaHorchata();
        ActivityCrearComandaBuffet.fragmentpedidos.getView().findViewById(R.id.enviar).performClick();

        String comanda = enviada(mesa);
        // The comanda id read by enviada is used to fetch its lines, which must include the
        // product from the cart.
        assertTrue(Sala.post("ObtenerCancelarComanda", "comanda", comanda).contains("Agua de horchata"));
    }

    @Test
    public void enviarDosVecesSeguidasLaGuardaUnaVez() throws Exception {
        JSONObject mesa = pedidoDeUnaHorchata();
        ActivityCrearComandaBuffet.fragmentpedidos.getView().findViewById(R.id.enviar).performClick();
        // The second click comes right after the first, before the send has been waited on. A
        // comanda holding the product twice would show as two matches below.
        ActivityCrearComandaBuffet.fragmentpedidos.getView().findViewById(R.id.enviar).performClick();

        String lineas = Sala.post("ObtenerCancelarComanda", "comanda", enviada(mesa));
        // When indexOf equals lastIndexOf, the name occurs at most once. The lines text is the
        // failure message.
        assertEquals(lineas, lineas.indexOf("Agua de horchata"), lineas.lastIndexOf("Agua de horchata"));
    }

    @Test
    public void abreEnUnEquipoSinNombre() {
        Intent intent = Sala.intent(ActivityCrearComandaBuffet.class);
        // DEVICE_NAME is cleared before the activity is built, so it starts with no device name.
        // The check is only that the pedidos fragment still gets a view.
        Settings.Global.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.DEVICE_NAME, null);
        Robolectric.buildActivity(ActivityCrearComandaBuffet.class, intent).setup();
        assertTrue(ActivityCrearComandaBuffet.fragmentpedidos.getView() != null);
    }

    /** A free table chosen, and one horchata put in the cart and confirmed as person 1's order; returns the table. */
    private JSONObject pedidoDeUnaHorchata() throws Exception {
        JSONObject mesa = Sala.mesaLibre();
        RecyclerView mesas = ActivityCrearComandaBuffet.fragmentmesas.getView().findViewById(R.id.mesas);
        // The list must have loaded once before the refresh below, which is what brings in the
        // table just created.
        Espera.hasta(() -> mesas.getAdapter() != null && mesas.getAdapter().getItemCount() > 0);
        ActivityCrearComandaBuffet.fragmentmesas.recargarLista(); // as a pull to refresh: the new table shows
        Espera.hasta(() -> Sala.fila(mesas, mesa.optString("Descripcion")) != null);
        Sala.fila(mesas, mesa.optString("Descripcion")).performClick();

        Spinner clasificaciones = ActivityCrearComandaBuffet.fragmentcatalogo.getView().findViewById(R.id.clasificaciones);
        // More than two entries means the classifications have loaded. Each entry is compared by
        // its String.valueOf text, and the last match is the one left selected.
        Espera.hasta(() -> clasificaciones.getAdapter() != null && clasificaciones.getAdapter().getCount() > 2);
        for (int i = 0; i < clasificaciones.getAdapter().getCount(); i++) {
            if ("Platillos".equals(String.valueOf(clasificaciones.getAdapter().getItem(i)))) clasificaciones.setSelection(i);
        }
        RecyclerView productos = ActivityCrearComandaBuffet.fragmentcatalogo.getView().findViewById(R.id.productos);
        Espera.hasta(() -> Sala.fila(productos, "Agua de horchata") != null);
        Sala.fila(productos, "Agua de horchata").performClick();
        ActivityCrearComandaBuffet.fragmentComandaCarrito.getView().findViewById(R.id.confirmar).performClick();
        return mesa;
    }

    /** Waits for the sent comanda of the table and returns it. */
    private String enviada(JSONObject mesa) throws Exception {
        // The comanda goes in steps (its header, then its lines, ...); after the last the screen clears
        TextView mesaElegida = ActivityCrearComandaBuffet.fragmentpedidos.getView().findViewById(R.id.mesa);
        // The mesa label returning to its bare prompt marks the end of the send. Waiting for no
        // pending requests then ensures every step has reached the server.
        Espera.hasta(() -> mesaElegida.getText().toString().equals("Mesa seleccionada:"));
        Espera.hasta(Espera::sinPeticiones);
        // The first entry of Imprimir is taken as this send's comanda, and its Comanda field is
        // the id that ObtenerCancelarComanda expects.
        return new JSONObject(Sala.post("ObtenerComandaVoley", "basedatos", "1001", "mesa", mesa.getString("Mesa")))
                .getJSONArray("Imprimir").getJSONObject(0).getString("Comanda");
    }

    @Test
    public void alRecrearseLaPantallaConservaSusPestanas() {
        ActivityController<ActivityCrearComandaBuffet> controlador = Robolectric.buildActivity(ActivityCrearComandaBuffet.class,
                Sala.intent(ActivityCrearComandaBuffet.class)).setup();
        // recreate destroys and rebuilds the activity, so the catalogue fragment is looked up in
        // the new instance rather than read from the static field.
        controlador.recreate();
        Fragment_Catalogo_bufete catalogo = Sala.fragmento(controlador.get(), Fragment_Catalogo_bufete.class);
        Spinner buffets = catalogo.getView().findViewById(R.id.precioBuffet);
        Espera.hasta(() -> buffets.getAdapter() != null && buffets.getAdapter().getCount() > 0);
        // Its Catálogo tab reloads the products of the catalogue on screen
        ActivityCrearComandaBuffet.pager.setCurrentItem(1);
        // assertSame proves that, after the tab switch, the static field refers to the fragment
        // restored with the activity and not to a second copy.
        assertSame(catalogo, ActivityCrearComandaBuffet.fragmentcatalogo);
    }

    @Test
    public void enviarSinPedidosDaSuMensaje() {
        ActivityCrearComandaBuffet.fragmentpedidos.getView().findViewById(R.id.enviar).performClick();
        // Sending with nothing ordered shows this toast.
        assertEquals("Añada un pedido por lo menos", ShadowToast.getTextOfLatestToast());
    }
}
