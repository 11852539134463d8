/*
 * Robolectric tests for the measures screen. They cover adding, searching and renaming a measure,
 * a save whose dialog is closed before the reply, a dialog left open while the screen is
 * recreated, and the empty-name message. Each test opens the screen and works the dialog through
 * its nombremedida field and its accept and cancel buttons. It then waits for the list or asserts
 * the toast. Names carry System.nanoTime, so a list check can match only its own row.
 */
package com.selnebex.adminpos.ApartadoConfigurarRestaurante;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.ApartadoConfigurarRestaurante.AgregarMedidas.ActivityAgregarMedidas;
import com.selnebex.adminpos.ApartadoConfigurarRestaurante.AgregarMedidas.DialogMedidas;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MedidasTest {

    @Before
    public void servidor() {
        Espera.servidor();
    }

    @Test
    public void agregaBuscaYRenombraUnaMedida() {
        ActivityAgregarMedidas p = Pantalla.abrir(ActivityAgregarMedidas.class);
        String nombre = "Litro" + System.nanoTime();
        p.findViewById(R.id.agregarMedida).performClick();
        Dialog d = Pantalla.dialogoCon(R.id.nombremedida);
        ((EditText) d.findViewById(R.id.nombremedida)).setText(nombre);
        d.findViewById(R.id.aceptar).performClick();
        Espera.hasta(() -> Pantalla.textos(p.findViewById(R.id.listaMedidas)).contains(nombre));

        // The first tap on btns opens the search bar; the second, made after the text is set, runs
        // the search.
        p.findViewById(R.id.btns).performClick();
        ((EditText) p.findViewById(R.id.txt_buscar)).setText(nombre);
        p.findViewById(R.id.btns).performClick();
        RecyclerView lista = p.findViewById(R.id.listaMedidas);
        // Waits until the search leaves exactly one row and that row is the new measure, so row 0
        // below is that measure.
        Espera.hasta(() -> lista.getAdapter() != null && lista.getAdapter().getItemCount() == 1
                && Pantalla.textos(lista).contains(nombre));

        lista.getChildAt(0).performClick();
        Dialog editar = Pantalla.dialogoCon(R.id.nombremedida);
        ((EditText) editar.findViewById(R.id.nombremedida)).setText(nombre + "s");
        editar.findViewById(R.id.aceptar).performClick();
        Espera.hasta(() -> Pantalla.textos(lista).contains(nombre + "s"));
        // Checked only after the list shows the new name, so the latest toast is the edit's
        // confirmation.
        assertEquals("Medida modificada", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cerrarElDialogoAntesDeLaRespuestaGuardaLaMedida() {
        ActivityAgregarMedidas p = Pantalla.abrir(ActivityAgregarMedidas.class);
        String nombre = "Gramo" + System.nanoTime();
        p.findViewById(R.id.agregarMedida).performClick();
        Dialog d = Pantalla.dialogoCon(R.id.nombremedida);
        ((EditText) d.findViewById(R.id.nombremedida)).setText(nombre);
        d.findViewById(R.id.aceptar).performClick();
        // Cancel follows accept at once, and the measure must still be listed, so the save has to
        // carry on after the dialog closes.
        d.findViewById(R.id.cancelar).performClick();
        Espera.hasta(() -> Pantalla.textos(p.findViewById(R.id.listaMedidas)).contains(nombre));
    }

    @Test
    public void dialogoAbiertoSeCierraSinFallarAlRecrearLaPantalla() {
        ActivityController<ActivityAgregarMedidas> c = Robolectric.buildActivity(ActivityAgregarMedidas.class,
                Pantalla.intent(ActivityAgregarMedidas.class)).setup();
        c.get().findViewById(R.id.agregarMedida).performClick();
        Pantalla.dialogoCon(R.id.nombremedida);
        // Recreates the activity with the dialog open; no DialogMedidas may remain among the new
        // instance's fragments.
        c.recreate();
        shadowOf(getMainLooper()).idle();
        assertTrue(c.get().getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof DialogMedidas));
    }

    @Test
    public void medidaSinNombreDaSuMensaje() {
        ActivityAgregarMedidas p = Pantalla.abrir(ActivityAgregarMedidas.class);
        p.findViewById(R.id.agregarMedida).performClick();
        // Accept with no name typed must give the fill-the-fields message.
        Pantalla.dialogoCon(R.id.nombremedida).findViewById(R.id.aceptar).performClick();
        assertEquals("Porfavor rellene los campos", ShadowToast.getTextOfLatestToast());
    }
}
