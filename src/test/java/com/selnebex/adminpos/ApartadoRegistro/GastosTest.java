/*
 * Robolectric tests for the expense-types screen, opened before each test with the intent from
 * Pantalla.desdeMenu. They check that adding a type through the dialog lists it with its toast,
 * and that an empty description gives its message. They also check that recreating the activity
 * with the dialog open leaves no DialogTipoGastos fragment. The dialogo helper opens the dialog,
 * types the text and presses add, without waiting for the outcome.
 */
package com.selnebex.adminpos.ApartadoRegistro;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;

import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.DialogTipoGastos;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GastosTest {

    private ActivityGastos pantalla;

    @Before
    public void abrir() {
        Espera.servidor();
        pantalla = Robolectric.buildActivity(ActivityGastos.class, Pantalla.desdeMenu(ActivityGastos.class)).setup().get();
    }

    /**
     * Waits until the latest dialog exists and is showing, then fills it in and submits it.
     */
    private Dialog dialogo(String texto) {
        pantalla.findViewById(R.id.añadir_c).performClick();
        Espera.hasta(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.descripcionRetiro)).setText(texto);
        d.findViewById(R.id.agregarRetiro).performClick();
        return d;
    }

    @Test
    public void agregaUnTipoDeGasto() {
        String nombre = Pantalla.unico("Luz");
        dialogo(nombre);
        Espera.hasta(() -> Pantalla.textos(pantalla.findViewById(R.id.listaGastos)).contains(nombre));
        assertEquals("Tipo de gasto agregado", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dialogoAbiertoSeCierraSinFallarAlRecrearLaPantalla() {
        // Builds its own controller because recreate() is needed; the activity from @Before is not
        // used here.
        ActivityController<ActivityGastos> c = Robolectric.buildActivity(ActivityGastos.class,
                Pantalla.desdeMenu(ActivityGastos.class)).setup();
        c.get().findViewById(R.id.añadir_c).performClick();
        // The open dialog is found by its fragment tag.
        Espera.hasta(() -> c.get().getSupportFragmentManager().findFragmentByTag("dialog Tipo Gastos") != null);
        c.recreate();
        // Idling the main looper runs the work queued by recreation before the fragments are
        // inspected.
        shadowOf(getMainLooper()).idle();
        assertTrue(c.get().getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof DialogTipoGastos));
    }

    @Test
    public void campoVacioDaSuMensaje() {
        dialogo("");
        // The toast is read right after submitting, with no wait.
        assertEquals("El campo esta vac\u00edo", ShadowToast.getTextOfLatestToast());
    }
}
