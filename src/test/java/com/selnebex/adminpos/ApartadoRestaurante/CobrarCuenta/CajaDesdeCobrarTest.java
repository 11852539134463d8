/*
 * Drives the charge activity for a cashier whose name is new on every run, so the server has no
 * open shift for that user and the activity shows its "No existe caja abierta" prompt. Setup waits
 * for that prompt before any test runs. One test accepts it, types 500 into the cash-box dialog
 * fragment tagged "Caja" and confirms, then asks the server for that user's shift and expects
 * Estado 0. The other declines and expects the activity to finish.
 */
package com.selnebex.adminpos.ApartadoRestaurante.CobrarCuenta;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.selnebex.adminpos.ApartadoRestaurante.Sala;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The charge screen asks a cashier with no open cash shift to open one, through the cash-box dialog. */
@RunWith(RobolectricTestRunner.class)
public class CajaDesdeCobrarTest {

    private ActivityCobrarCuenta pantalla;

    @Before
    public void abrir() {
        Espera.servidor();
        // System.nanoTime gives a user name unique to this run, so no shift opened by an earlier
        // test can exist for it.
        Intent intent = Sala.intent(ActivityCobrarCuenta.class).putExtra("usuario", "cajero" + System.nanoTime());
        pantalla = Robolectric.buildActivity(ActivityCobrarCuenta.class, intent).setup().get();
        Espera.hasta(() -> aviso() != null);
    }

    /** The "no open cash box" prompt. */
    private static AlertDialog aviso() {
        // Every dialog Robolectric has recorded is scanned, not only the latest, because others
        // may be shown after the prompt. The method returns null while none matches, and that is
        // the value the waits poll on.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing() && d.findViewById(android.R.id.message) != null
                    && ((android.widget.TextView) d.findViewById(android.R.id.message)).getText().toString().startsWith("No existe caja abierta")) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    @Test
    public void abreCajaDesdeElAviso() throws Exception {
        aviso().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Espera.hasta(() -> pantalla.getSupportFragmentManager().findFragmentByTag("Caja") != null);
        Dialog caja = ((DialogFragment) pantalla.getSupportFragmentManager().findFragmentByTag("Caja")).getDialog();
        ((EditText) caja.findViewById(R.id.et_monto)).setText("500");
        caja.findViewById(R.id.btn_confirmar_caja).performClick();
        Espera.hasta(() -> "Caja abierta con exito".equals(ShadowToast.getTextOfLatestToast()));
        String corte = Sala.post("Consultar_CorteVoley", "usuario", pantalla.getIntent().getStringExtra("usuario"));
        // Spaces are removed before matching, so the check holds however the JSON is spaced. The
        // full reply is the failure message.
        assertTrue(corte, corte.replace(" ", "").contains("\"Estado\":0"));
    }

    @Test
    public void sinAbrirCajaSaleDeLaPantalla() {
        aviso().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Espera.hasta(pantalla::isFinishing);
    }
}
