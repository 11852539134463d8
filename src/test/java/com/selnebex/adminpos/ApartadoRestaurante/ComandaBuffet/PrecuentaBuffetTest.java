/*
 * Prints the pre-bill of a buffet table from the long-press menu of the buffet screen, then reads
 * what an Impresora instance received. Setup gives person 1 the buffet at 90 and sends a comanda
 * with one horchata at 15 for person 2 straight to the server. It then opens the screen and
 * long-presses the table. The tests pick Junto or Separar from the menu. With BanderaUsb set, the
 * expected result is a print-failure toast instead.
 */
package com.selnebex.adminpos.ApartadoRestaurante.ComandaBuffet;

import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.ApartadoRestaurante.Impresora;
import com.selnebex.adminpos.ApartadoRestaurante.Sala;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Vistas;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The pre-bill of a table, printed from the buffet screen's tables by a long press. */
@RunWith(RobolectricTestRunner.class)
public class PrecuentaBuffetTest {

    private Impresora impresora;
    private JSONObject mesa;

    @Before
    public void abrir() throws Exception {
        Espera.servidor();
        impresora = new Impresora();
        // Person 1 takes the buffet of 90 (its tacos cost nothing), person 2 one horchata at 15
        mesa = Sala.mesaConBuffet(90);
        // Each cart row carries the person, product, quantity, unit price and importe. Here 1 x 15
        // = 15, and with the buffet's 90 the bill comes to 105.
        JSONArray carrito = new JSONArray().put(new JSONObject().put("persona", "2").put("producto", Sala.producto("Agua de horchata"))
                .put("cantidad", 1).put("precio", 15).put("importe", 15).put("descripcion", "Agua de horchata")
                .put("observaciones", " ").put("tipo", "1"));
        Sala.post("CrearComandaVolleyUltimate4", "cliente", "0", "mesa", mesa.getString("Mesa"), "usuario", "admin",
                "basedatos", "1001", "Carrito", carrito.toString(), "Notificaciones", "[]");
        pulsarLaMesa();
    }

    /** Opens the buffet screen and long-presses the table. */
    private void pulsarLaMesa() {
        Robolectric.buildActivity(ActivityCrearComandaBuffet.class, Sala.intent(ActivityCrearComandaBuffet.class)).setup();
        RecyclerView mesas = ActivityCrearComandaBuffet.fragmentmesas.getView().findViewById(R.id.mesas);
        Espera.hasta(() -> Sala.fila(mesas, mesa.optString("Descripcion")) != null);
        Sala.fila(mesas, mesa.optString("Descripcion")).performLongClick();
    }

    @Test
    public void sinImpresoraUsbConectadaLoDice() {
        RuntimeEnvironment.getApplication().getSharedPreferences("usuarioPreferencias", 0).edit().putBoolean("BanderaUsb", true).commit();
        // pulsarLaMesa runs again so that the long press comes from a screen built after
        // BanderaUsb was set.
        pulsarLaMesa();
        Vistas.elegirDelMenu("Junto");
        Espera.hasta(() -> "No se pudo imprimir".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void imprimeLaPrecuentaJunta() {
        Vistas.elegirDelMenu("Junto");
        // The wait is on the total line, 90 + 15 = 105.00, before the product names are checked.
        // The names are expected in the shortened forms Tacos al past and Agua de horch.
        Espera.hasta(() -> impresora.recibido().contains("Total: 105.00"));
        assertTrue(impresora.recibido(), impresora.recibido().contains("Tacos al past"));
        assertTrue(impresora.recibido().contains("Agua de horch"));
    }

    @Test
    public void imprimeLaPrecuentaPorPersona() {
        Vistas.elegirDelMenu("Separar");
        Espera.hasta(() -> impresora.recibido().contains("Total a pagar: 105.00"));
        String recibido = impresora.recibido();
        // Each person heading must come before that person's product in the printed text.
        assertTrue(recibido.indexOf("Persona 1") < recibido.indexOf("Tacos al past"));
        assertTrue(recibido.indexOf("Persona 2") < recibido.indexOf("Agua de horch"));
        // The per-person ticket carries person 1's own total of 90.00 besides the overall 105.00.
        assertTrue(recibido, recibido.contains("Total: 90.00"));
    }
}
