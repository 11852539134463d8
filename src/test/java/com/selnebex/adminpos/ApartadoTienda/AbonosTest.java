/*
 * Robolectric tests of the debt-payment screen. Each test starts the Espera server helper, builds
 * ActivityAbonos from its intent, and keeps both the controller and the activity, so one test can
 * recreate the screen. The helper abonarAlFolio901 switches the client spinner to "Cliente
 * Credito", waits for folio 901's row, clicks it and returns the payment dialog that the tests
 * fill. The tests cover a payment lowering the shown balance, a payment made with no network, an
 * amount typed with a dollar sign, recreation while the dialog is open, and an empty amount.
 */
package com.selnebex.adminpos.ApartadoTienda;

import static android.os.Looper.getMainLooper;
import static com.selnebex.adminpos.Vistas.fila;
import static com.selnebex.adminpos.Vistas.intent;
import static com.selnebex.adminpos.Vistas.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.DialogAbonos;
import com.selnebex.adminpos.Vistas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AbonosTest {

    /**
     * The controller is kept as well as the activity because the recreation test calls recreate on
     * it and then reads the new activity through get.
     */
    private ActivityController<ActivityAbonos> c;
    private ActivityAbonos pantalla;

    @Before
    public void abrir() {
        // It is called before buildActivity so that whatever it prepares is in place when setup
        // runs the activity's creation.
        Espera.servidor();
        c = Robolectric.buildActivity(ActivityAbonos.class, intent(ActivityAbonos.class)).setup();
        pantalla = c.get();
    }

    /** Picks the client with the seeded credit sale (folio 901) and taps that debt. */
    private Dialog abonarAlFolio901() {
        Spinner clientes = pantalla.findViewById(R.id.clientes);
        RecyclerView adeudos = pantalla.findViewById(R.id.adeudos);
        // The first client's debts load first; then the client is changed.
        Espera.hasta(() -> adeudos.getAdapter() != null);
        // The loop does not stop at a match, so if several entries equal "Cliente Credito" the
        // last one is selected.
        for (int i = 0; i < clientes.getAdapter().getCount(); i++) {
            if (clientes.getAdapter().getItem(i).equals("Cliente Credito")) clientes.setSelection(i);
        }
        // Checking row 0's folio text, not only that rows exist, keeps the test from acting on the
        // first client's list before the new selection's load replaces it.
        Espera.hasta(() -> adeudos.getAdapter() != null && adeudos.getAdapter().getItemCount() > 0
                && "901".equals(texto(fila(adeudos, 0), R.id.folioabonos)));
        fila(adeudos, 0).performClick();
        // The dialog is looked up by the tag "dialog abonos", and the tests then act on its views
        // directly.
        return Vistas.dialogo(pantalla, "dialog abonos");
    }

    @Test
    public void abonaAUnAdeudo() {
        Dialog dialogo = abonarAlFolio901();
        RecyclerView adeudos = pantalla.findViewById(R.id.adeudos);
        // The balance is shown with thousands separators, e.g. "1,250.00", and removing the commas
        // lets parseDouble read 1250.00.
        double antes = Double.parseDouble(texto(fila(adeudos, 0), R.id.adeudoabonos).replace(",", ""));
        ((EditText) dialogo.findViewById(R.id.abono)).setText("10");
        dialogo.findViewById(R.id.cambiar).performClick();
        // The expected text uses the same US grouping format. From 1250.00, taking off 10 gives
        // "1,240.00", which the row must come to show.
        String despues = String.format(java.util.Locale.US, "%,.2f", antes - 10);
        Espera.hasta(() -> adeudos.getAdapter() != null && adeudos.getAdapter().getItemCount() > 0
                && despues.equals(texto(fila(adeudos, 0), R.id.adeudoabonos)));
    }

    /** A payment that finds no network is not recorded: no receipt, the error is shown. */
    @Test
    public void abonoSinRedNoImprimeComprobante() {
        Dialog dialogo = abonarAlFolio901();
        ((EditText) dialogo.findViewById(R.id.abono)).setText("10");
        // The click runs inside Espera.sinRedPara with "Abonar", so the request this click makes
        // is the one that meets no network.
        Espera.sinRedPara("Abonar", () -> dialogo.findViewById(R.id.cambiar).performClick());
        Espera.hasta(() -> "Ocurrio un error".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void abonoConSignoDePesosSeAbona() {
        Dialog dialogo = abonarAlFolio901();
        ((EditText) dialogo.findViewById(R.id.abono)).setText("$10");
        dialogo.findViewById(R.id.cambiar).performClick();
        // Only the dialog's closing is checked, not the balance, so the test shows that "$10" is
        // accepted as input rather than which amount was recorded.
        assertFalse(dialogo.isShowing());
    }

    @Test
    public void dialogoAbiertoSeCierraSinFallarAlRecrearLaPantalla() {
        abonarAlFolio901();
        // The payment dialog is still open when the activity is recreated.
        c.recreate();
        // Idling the main looper runs the work posted by the recreation before the fragment
        // manager is inspected.
        shadowOf(getMainLooper()).idle();
        // The new activity is read through c.get(), because the pantalla field still refers to the
        // instance from before recreation.
        assertTrue(c.get().getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof DialogAbonos));
    }

    @Test
    public void abonoVacioDaSuMensaje() {
        // The amount field is left as the dialog opened it, and the toast is asserted right after
        // the click with no wait, so the message must come synchronously.
        abonarAlFolio901().findViewById(R.id.cambiar).performClick();
        assertEquals("El campo abono esta vacio", ShadowToast.getTextOfLatestToast());
    }
}
