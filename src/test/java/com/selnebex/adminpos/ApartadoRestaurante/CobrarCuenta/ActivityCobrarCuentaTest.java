/*
 * Robolectric tests for the pay screen. Set-up opens cash register 1 with a fund of 500, makes a
 * table with two tacos at 45, opens ActivityCobrarCuenta and picks the table with Sala.cobrarMesa,
 * which is given the expected total "$90.00". Tests reach the pay and table pages through the
 * static fragmentCobrar and fragmentMesas fields, wait for the done dialog with ventaHecha(), and
 * read the sale back with ticket(). Others recreate the screen, send a push, capture printed text
 * with Impresora, or send a request to a socket that never answers so that a refresh stays
 * pending.
 */
package com.selnebex.adminpos.ApartadoRestaurante.CobrarCuenta;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.ApartadoRestaurante.CobrarCuenta.DialogMetodosPago.DialogMetodosPago;
import com.selnebex.adminpos.ApartadoRestaurante.Datos;
import com.selnebex.adminpos.ApartadoRestaurante.Impresora;
import com.selnebex.adminpos.ApartadoRestaurante.Sala;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.MyFirebaseMessagingService;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityCobrarCuentaTest {

    private ActivityCobrarCuenta pantalla;
    private JSONObject mesa;

    @Before
    public void abrir() throws Exception {
        Espera.servidor();
        // Opens register 1 for "admin" with a fund of 500 before any sale is charged.
        Sala.post("Abrir_Caja2", "basedatos", "1001", "fondo", "500", "caja", "1", "usuario", "admin");
        mesa = Sala.mesaConComanda("Tacos al pastor", 2, 45);
        pantalla = Robolectric.buildActivity(ActivityCobrarCuenta.class, Sala.intent(ActivityCobrarCuenta.class)).setup().get();
        // $90.00 is 2 × 45, the set-up table's total.
        Sala.cobrarMesa(mesa.optString("Descripcion"), "$90.00");
    }

    @Test
    public void cobraExactoYLiberaLaMesa() throws Exception {
        // btn_exacto pays exactly the total shown.
        ActivityCobrarCuenta.fragmentCobrar.getView().findViewById(R.id.btn_exacto).performClick();
        ventaHecha();
        String comanda = Sala.post("ObtenerComandaVoley", "basedatos", "1001", "mesa", mesa.getString("Mesa"));
        // After the sale the table has no order, reported as a null "Imprimir".
        assertEquals("{\"Imprimir\":null}", comanda.replace(" ", ""));
    }

    /** Waits for the sale's done dialog and returns it. */
    private static Dialog ventaHecha() {
        Espera.hasta(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // A non-empty txtnregistro marks the dialog of a finished sale, and its text is the
            // number ticket() looks up.
            return d != null && d.findViewById(R.id.txtnregistro) != null
                    && !((TextView) d.findViewById(R.id.txtnregistro)).getText().toString().isEmpty();
        });
        return ShadowDialog.getLatestDialog();
    }

    /** The sale as the stand-in keeps it (its ticket). */
    private static JSONObject ticket(Dialog hecha) throws Exception {
        // The number from the done dialog is passed as "Cuenta" to ObtenerTicketUltimate.
        return new JSONObject(Sala.post("ObtenerTicketUltimate", "BaseDatos", "1001",
                "Cuenta", ((TextView) hecha.findViewById(R.id.txtnregistro)).getText().toString()));
    }

    @Test
    public void cobraConVariosMetodos() throws Exception {
        // Expand opens the payment methods dialog as a child fragment of the pay fragment, which
        // is where dialogoMetodos searches.
        ActivityCobrarCuenta.fragmentCobrar.getView().findViewById(R.id.Expand).performClick();
        Espera.hasta(() -> dialogoMetodos() != null && dialogoMetodos().getView() != null);
        RecyclerView metodos = dialogoMetodos().getView().findViewById(R.id.recyclerView);
        Espera.hasta(() -> Sala.fila(metodos, "Tarjeta de credito") != null);
        ((EditText) Sala.fila(metodos, "Efectivo").findViewById(R.id.importeMetodo)).setText("50");
        ((EditText) Sala.fila(metodos, "Tarjeta de credito").findViewById(R.id.importeMetodo)).setText("40");
        // 50 + 40 covers the 90 total; the ticket must list the two methods in that order with
        // those amounts.
        dialogoMetodos().getView().findViewById(R.id.pagarMetodos).performClick();

        JSONArray pagos = ticket(ventaHecha()).getJSONArray("CuentaMetodos");
        assertEquals(2, pagos.length());
        assertEquals("Efectivo", pagos.getJSONObject(0).getString("Metodo_Pago_Nombre"));
        assertEquals(50, pagos.getJSONObject(0).getDouble("Importe"), 0.001);
        assertEquals("Tarjeta de credito", pagos.getJSONObject(1).getString("Metodo_Pago_Nombre"));
        assertEquals(40, pagos.getJSONObject(1).getDouble("Importe"), 0.001);
    }

    private static DialogMetodosPago dialogoMetodos() {
        // Searches the pay fragment's child manager, not the activity's; the null result when
        // nothing is found is what the recreate test expects.
        for (Fragment f : ActivityCobrarCuenta.fragmentCobrar.getChildFragmentManager().getFragments()) {
            if (f instanceof DialogMetodosPago) return (DialogMetodosPago) f;
        }
        return null;
    }

    @Test
    public void metodosAbiertosSeCierranSinFallarAlRecrearLaPantalla() {
        ActivityController<ActivityCobrarCuenta> c = Robolectric.buildActivity(ActivityCobrarCuenta.class,
                Sala.intent(ActivityCobrarCuenta.class)).setup();
        // fragmentCobrar is read through the class, so after this setup it refers to this
        // controller's screen.
        ActivityCobrarCuenta.fragmentCobrar.getView().findViewById(R.id.Expand).performClick();
        Espera.hasta(() -> dialogoMetodos() != null);
        c.recreate();
        shadowOf(getMainLooper()).idle();
        // Read again after the recreation, the pay fragment must hold no methods dialog.
        assertNull(dialogoMetodos());
    }

    @Test
    public void alRecrearseLaPantallaCobraLaMesaElegida() {
        ActivityController<ActivityCobrarCuenta> c = Robolectric.buildActivity(ActivityCobrarCuenta.class,
                Sala.intent(ActivityCobrarCuenta.class)).setup();
        c.recreate();
        // cobrarMesa must still pick the table and reach $90.00 on the recreated screen.
        Sala.cobrarMesa(mesa.optString("Descripcion"), "$90.00");
    }

    /** After a recreation, a push reloads the tables of the two screens shown, not those of the page the recreation dropped. */
    @Test
    public void unPushTrasRecrearLaPantallaRecargaSoloLasMesasQueSeMuestran() {
        ActivityController<ActivityCobrarCuenta> c = Robolectric.buildActivity(ActivityCobrarCuenta.class,
                Sala.intent(ActivityCobrarCuenta.class)).setup();
        c.recreate();
        Espera.hasta(Espera::sinPeticiones);
        // A push with a table title and an order-update body is delivered straight to the
        // messaging service.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("pos")
                .addData("title", "Mesa 4").addData("body", "Nueva actualización de comanda").build());
        int[] recargas = {0};
        // The filter always returns false, so cancelAll cancels nothing; it only visits each
        // queued request to count those for Obtener_Mesas_Cobrar_Cuenta.
        VolleySingleton.getInstance(c.get()).getRequestQueue().cancelAll(r -> {
            if (r.getUrl().contains("Obtener_Mesas_Cobrar_Cuenta")) recargas[0]++;
            return false;
        });
        // Exactly 2; a third reload would come from the page the recreation dropped.
        assertEquals(2, recargas[0]);
    }

    @Test
    public void avisoSinExistenciasSeCierraSinFallarAlRecrearLaPantalla() throws Exception {
        // With 101 units at 45 the total is $4,545.00, and charging it must bring up
        // Dialog_Existencias, as the wait below requires.
        JSONObject muchos = Sala.mesaConComanda("Tacos al pastor", 101, 45);
        ActivityController<ActivityCobrarCuenta> c = Robolectric.buildActivity(ActivityCobrarCuenta.class,
                Sala.intent(ActivityCobrarCuenta.class)).setup();
        Sala.cobrarMesa(muchos.optString("Descripcion"), "$4,545.00");
        ActivityCobrarCuenta.fragmentCobrar.getView().findViewById(R.id.btn_exacto).performClick();
        Espera.hasta(() -> c.get().getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof Dialog_Existencias));
        c.recreate();
        shadowOf(getMainLooper()).idle();
        // The stock warning must not come back after the recreation.
        assertTrue(c.get().getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof Dialog_Existencias));
    }

    @Test
    public void cobraConDescuento() throws Exception {
        View cobrar = ActivityCobrarCuenta.fragmentCobrar.getView();
        ((EditText) cobrar.findViewById(R.id.porcentajeDecuento)).setText("10");
        cobrar.findViewById(R.id.confirmarDescuento).performClick();
        // 10% of 90 is 9, leaving $81.00, which the ticket must also show as Importe 81 and
        // Descuento 9.
        assertEquals("$81.00", ((TextView) cobrar.findViewById(R.id.tv_total_f)).getText().toString());
        cobrar.findViewById(R.id.btn_exacto).performClick();

        JSONObject venta = ticket(ventaHecha()).getJSONArray("Cuenta").getJSONObject(0);
        assertEquals(81, venta.getDouble("Importe"), 0.001);
        assertEquals(9, venta.getDouble("Descuento"), 0.001);
    }

    /** A cashier, asked for the PIN that unlocks discounts, cancels it: the pay screen stays open. */
    @Test
    public void cancelarElPinDeDescuentosNoCierraLaPantalla() throws Exception {
        // Saves PACC=1 and ACC=1234, the settings under which the discounts PIN is asked.
        Sala.post("AjustesNegocios28", "BaseDatos", "1001", "PACC", "1", "ACC", "1234");
        ActivityCobrarCuenta cajero = Robolectric.buildActivity(ActivityCobrarCuenta.class,
                Sala.intent(ActivityCobrarCuenta.class).putExtra("permiso", "2")).setup().get();
        View descuentos = ActivityCobrarCuenta.fragmentCobrar.getView().findViewById(R.id.ButtonDescuentos);
        // Clicks only once the discounts button has become visible for this cashier screen.
        Espera.hasta(() -> descuentos.getVisibility() == View.VISIBLE);
        descuentos.performClick();
        // edit_codigo identifies the PIN dialog; cancelling it must leave the screen not
        // finishing.
        Espera.hasta(() -> ShadowDialog.getLatestDialog().findViewById(R.id.edit_codigo) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelar).performClick();
        assertFalse(cajero.isFinishing());
    }

    /** With the tax lines on, the ticket takes the IVA out of the sale's total (90.00 = 77.59 + 12.41). */
    @Test
    public void imprimeElTicketDeLaVenta() throws Exception {
        // Created before the charge, so it is ready to receive the printed ticket.
        Impresora impresora = new Impresora();
        // commit() writes the tax setting before the charge; 77.59 is 90 / 1.16 rounded, and 12.41
        // is the rest of 90.
        pantalla.getSharedPreferences("usuarioPreferencias", 0).edit().putBoolean("boleanoIva", true).commit();
        ActivityCobrarCuenta.fragmentCobrar.getView().findViewById(R.id.btn_exacto).performClick();
        Dialog hecha = ventaHecha();
        ((RadioButton) hecha.findViewById(R.id.rbImprimir)).setChecked(true);
        hecha.findViewById(R.id.btnHecho).performClick();
        // "Atendido por: admin" is awaited first, then the other lines are checked on the same
        // received text.
        Espera.hasta(() -> impresora.recibido().contains("Atendido por: admin"));
        String recibido = impresora.recibido();
        assertTrue(recibido, recibido.contains("Tacos al pastor"));
        assertTrue(recibido, recibido.contains("Total: 90.00"));
        assertTrue(recibido, recibido.contains("Efectivo: 90.00"));
        assertTrue(recibido, recibido.contains("Subtotal: 77.59") && recibido.contains("IVA: 12.41"));
    }

    /** With the turn setting on, a delivery order's sale ticket prints the order's turn. */
    @Test
    public void elTicketDeUnRepartoImprimeSuTurno() throws Exception {
        Impresora impresora = new Impresora();
        pantalla.getSharedPreferences("usuarioPreferencias", 0).edit().putBoolean("TurnoDeliver", true).commit();
        // nanoTime makes the waiter name unique, so the "Para llevar" row matches only this test's
        // order.
        String mesero = "repartidor" + System.nanoTime();
        // Table "0" with one 40 soup line; the reply's "NumOrden" is the turn the ticket must
        // print.
        int turno = Datos.comanda("0", mesero, "[" + Datos.renglon(1, 1, "Sopa", 40, "0") + "]").getInt("NumOrden");
        RecyclerView mesas = ActivityCobrarCuenta.fragmentMesas.getView().findViewById(R.id.mesas);
        ActivityCobrarCuenta.fragmentMesas.getView().findViewById(R.id.botonrefrescar).performClick();
        Espera.hasta(() -> Sala.fila(mesas, "Para llevar " + mesero) != null);
        Sala.fila(mesas, "Para llevar " + mesero).performClick();
        TextView total = ActivityCobrarCuenta.fragmentCobrar.getView().findViewById(R.id.tv_total_f);
        // The pay page shows $40.00 once the delivery order is loaded.
        Espera.hasta(() -> total.getText().toString().equals("$40.00"));
        ActivityCobrarCuenta.fragmentCobrar.getView().findViewById(R.id.btn_exacto).performClick();
        Dialog hecha = ventaHecha();
        ((RadioButton) hecha.findViewById(R.id.rbImprimir)).setChecked(true);
        hecha.findViewById(R.id.btnHecho).performClick();
        Espera.hasta(() -> impresora.recibido().contains("Atendido por: admin"));
        // turno > 0 rules out a missing "NumOrden"; the trailing newline keeps "Turno: 1" from
        // matching "Turno: 12".
        assertTrue(impresora.recibido(), turno > 0 && impresora.recibido().contains("Turno: " + turno + "\n"));
    }

    @Test
    public void todoMuestraCadaMesaUnaVez() throws Exception {
        Datos.comanda("0", "mesero1", "[" + Datos.renglon(1, 1, "Sopa", 40, "0") + "]");
        RecyclerView mesas = ActivityCobrarCuenta.fragmentMesas.getView().findViewById(R.id.mesas);
        // The refresh brings in the delivery order created just above.
        ActivityCobrarCuenta.fragmentMesas.getView().findViewById(R.id.botonrefrescar).performClick();
        Espera.hasta(() -> Sala.fila(mesas, "Para llevar mesero1") != null);
        // The table of the set-up and the delivery table
        assertEquals(2, mesas.getAdapter().getItemCount());
    }

    /** Switching to "Reparto" while a refresh still waits for its answer shows the delivery tables. */
    @Test
    public void cambiarElTipoDuranteUnaRecargaMuestraLasMesasDelNuevoTipo() throws Exception {
        Datos.comanda("0", "mesero1", "[" + Datos.renglon(1, 1, "Sopa", 40, "0") + "]");
        View vista = ActivityCobrarCuenta.fragmentMesas.getView();
        RecyclerView mesas = vista.findViewById(R.id.mesas);
        Espera.hasta(Espera::sinPeticiones);
        // Kept so the default selector can be restored in finally.
        ProxySelector antes = ProxySelector.getDefault();
        // The local tables' request goes to a server that never answers
        try (ServerSocket mudo = new ServerSocket(0)) {
            // Requests whose path contains "Obtener_Mesas_Cobrar" go through a proxy at the silent
            // socket, which never answers, so they stay pending; all other URIs use the saved
            // selector.
            ProxySelector.setDefault(new ProxySelector() {
                public List<Proxy> select(URI u) {
                    return u.getPath().contains("Obtener_Mesas_Cobrar") ? List.of(new Proxy(Proxy.Type.HTTP,
                            new InetSocketAddress("127.0.0.1", mudo.getLocalPort()))) : antes.select(u);
                }

                // Left empty, so a failed proxy connection is ignored.
                public void connectFailed(URI u, SocketAddress s, IOException e) {
                }
            });
            vista.findViewById(R.id.botonrefrescar).performClick();
            ((Spinner) vista.findViewById(R.id.tipoAreas)).setSelection(2);
            // Selection 2 is the delivery type, and its row must appear while the local request
            // still hangs.
            Espera.hasta(() -> Sala.fila(mesas, "Para llevar mesero1") != null);
        } finally {
            // Restored in finally so later tests use the normal selector even if the wait fails.
            ProxySelector.setDefault(antes);
        }
        // One row, the delivery table: the local table list never arrived to add its rows.
        assertEquals(1, mesas.getAdapter().getItemCount());
    }

    @Test
    public void pagarSinImporteDaSuMensaje() {
        ActivityCobrarCuenta.fragmentCobrar.getView().findViewById(R.id.btn_pagar).performClick();
        // btn_pagar with no amount entered gives the toast at once, read without waiting.
        assertEquals("No puede vender", ShadowToast.getTextOfLatestToast());
    }
}
