/*
 * Robolectric tests of charging a table's bill through the Mercado Pago button of
 * ActivityCobrarCuenta. Every test starts from the same setup: Mercado Pago credentials in the
 * usuarioPreferencias shared preferences, an open cash shift, a table holding a comanda of two
 * dishes at 45, and the charge screen built. The tests then work through the charge fragment held
 * in the static ActivityCobrarCuenta.fragmentCobrar. They find the tip dialog among that
 * fragment's child fragments through propina().
 */
package com.selnebex.adminpos.ApartadoRestaurante.CobrarCuenta;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Charging on the Mercado Pago Point terminal set up for the business (its stand-in accepts). */
@RunWith(RobolectricTestRunner.class)
public class MercadoPagoTest {

    private ActivityCobrarCuenta pantalla;
    private JSONObject mesa;

    @Before
    public void abrir() throws Exception {
        Espera.servidor();
        // The preferences are written with commit, which is synchronous, so the token and device
        // are stored before the charge activity is built at the end of this method.
        RuntimeEnvironment.getApplication().getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE).edit()
                .putString("MercadoPagoToken", "TEST-demo-mercadopago")
                .putString("MercadoPagoDispositivo", "PAX_A910__SMARTPOS0001").commit();
        Sala.post("Abrir_Caja2", "basedatos", "1001", "fondo", "500", "caja", "1", "usuario", "admin");
        // Two units at 45 each give the $90.00 total that the tests pass when choosing the table
        // to charge.
        mesa = Sala.mesaConComanda("Tacos al pastor", 2, 45);
        pantalla = Robolectric.buildActivity(ActivityCobrarCuenta.class, Sala.intent(ActivityCobrarCuenta.class)).setup().get();
    }

    @Test
    public void cobraConPropinaEnLaTerminal() throws Exception {
        Sala.cobrarMesa(mesa.optString("Descripcion"), "$90.00");

        ActivityCobrarCuenta.fragmentCobrar.getView().findViewById(R.id.btn_mercadoPago).performClick();
        // The tip dialog may not exist right after the click, so the test waits until propina()
        // returns a live Dialog before clicking inside it.
        Espera.hasta(() -> propina() != null);
        propina().findViewById(R.id.propina10).performClick();
        propina().findViewById(R.id.btn_metodo_pagar).performClick();
        // The charge is taken as finished once the latest dialog's registration number text is
        // non-empty; that same text is used below as the account id for fetching the ticket.
        Espera.hasta(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.findViewById(R.id.txtnregistro) != null
                    && !((TextView) d.findViewById(R.id.txtnregistro)).getText().toString().isEmpty();
        });
        String comanda = Sala.post("ObtenerComandaVoley", "basedatos", "1001", "mesa", mesa.getString("Mesa"));
        // After payment, the table's comanda must come back as only a null Imprimir entry; spaces
        // are removed so that whitespace in the server's JSON does not affect the comparison.
        assertEquals("{\"Imprimir\":null}", comanda.replace(" ", ""));
        // The terminal paid by credit card: the tip is kept as the credit card's (18)
        JSONObject propina = new JSONObject(Sala.post("ObtenerTicketUltimate", "BaseDatos", "1001", "Cuenta",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtnregistro)).getText().toString()))
                .getJSONArray("CuentaMetodos").getJSONObject(1);
        assertEquals(18, propina.getInt("Metodo_Pago"));
        assertEquals("Propina T. Credito", propina.getString("Metodo_Pago_Nombre"));
    }

    @Test
    public void propinaAbiertaSeCierraSinFallarAlRecrearLaPantalla() {
        // A second controller is built here, apart from the field set in abrir, so that this
        // activity can be recreated as on a rotation.
        ActivityController<ActivityCobrarCuenta> c = Robolectric.buildActivity(ActivityCobrarCuenta.class,
                Sala.intent(ActivityCobrarCuenta.class)).setup();
        Sala.cobrarMesa(mesa.optString("Descripcion"), "$90.00");
        ActivityCobrarCuenta.fragmentCobrar.getView().findViewById(R.id.btn_mercadoPago).performClick();
        Espera.hasta(() -> propina() != null);
        c.recreate();
        // Idling the main looper runs the lifecycle and fragment transactions queued by the
        // recreation before the fragment list is checked.
        shadowOf(getMainLooper()).idle();
        // The static fragmentCobrar is read after recreation, and no DialogPropinaMercadoPago may
        // remain among its child fragments.
        assertTrue(ActivityCobrarCuenta.fragmentCobrar.getChildFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof DialogPropinaMercadoPago));
    }

    @Test
    public void sinMesaNoCobraEnLaTerminal() {
        // No table is selected for charging first, so the amount is below the $5 minimum and the
        // click ends in the toast instead of the tip dialog.
        ActivityCobrarCuenta.fragmentCobrar.getView().findViewById(R.id.btn_mercadoPago).performClick();
        assertEquals("El importe debe ser mayor o igual a $5", ShadowToast.getTextOfLatestToast());
    }

    /** The tip dialog, shown by the charge fragment. */
    private static Dialog propina() {
        // Returns the Dialog of the first DialogPropinaMercadoPago child whose dialog exists, or
        // null; a fragment that is added but has no dialog yet counts as absent.
        for (Fragment f : ActivityCobrarCuenta.fragmentCobrar.getChildFragmentManager().getFragments()) {
            if (f instanceof DialogPropinaMercadoPago && ((DialogFragment) f).getDialog() != null) return ((DialogFragment) f).getDialog();
        }
        return null;
    }
}
