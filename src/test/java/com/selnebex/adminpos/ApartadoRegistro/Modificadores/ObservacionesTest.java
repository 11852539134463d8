/*
 * Robolectric tests for the observations (modifiers) screen, opened before each test with the
 * intent from Pantalla.desdeMenu. They check that saving a description and abbreviation lists them
 * with their toast, and that an empty description gives its message. They also check that
 * recreating the activity with the dialog open leaves no DialogObservaciones fragment. The guardar
 * helper fills both fields and submits, without waiting for the outcome.
 */
package com.selnebex.adminpos.ApartadoRegistro.Modificadores;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;

import com.selnebex.adminpos.ApartadoRegistro.Pantalla;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ObservacionesTest {

    private ActivityObservaciones pantalla;

    @Before
    public void abrir() {
        Espera.servidor();
        pantalla = Robolectric.buildActivity(ActivityObservaciones.class,
                Pantalla.desdeMenu(ActivityObservaciones.class)).setup().get();
    }

    /**
     * Waits for a showing dialog, types both fields and presses agregarRetiro.
     */
    private void guardar(String descripcion, String abreviatura) {
        pantalla.findViewById(R.id.add).performClick();
        Espera.hasta(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.modificadorcompleto)).setText(descripcion);
        ((EditText) d.findViewById(R.id.abreviatura)).setText(abreviatura);
        d.findViewById(R.id.agregarRetiro).performClick();
    }

    @Test
    public void agregaUnModificador() {
        String nombre = Pantalla.unico("Sin cebolla");
        guardar(nombre, "SC");
        // The row must show the description and the abbreviation on consecutive lines.
        Espera.hasta(() -> Pantalla.textos(pantalla.findViewById(R.id.recyclerView)).contains(nombre + "\nSC"));
        assertEquals("Modificador agregado", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dialogoAbiertoSeCierraSinFallarAlRecrearLaPantalla() {
        // Builds its own controller because recreate() is needed; the activity from @Before is not
        // used here.
        ActivityController<ActivityObservaciones> c = Robolectric.buildActivity(ActivityObservaciones.class,
                Pantalla.desdeMenu(ActivityObservaciones.class)).setup();
        c.get().findViewById(R.id.add).performClick();
        // Waits until the dialog's description field can be found, meaning its content is in
        // place.
        Espera.hasta(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.modificadorcompleto) != null);
        c.recreate();
        // Idling the main looper runs the work queued by recreation before the fragments are
        // inspected.
        shadowOf(getMainLooper()).idle();
        assertTrue(c.get().getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof DialogObservaciones));
    }

    @Test
    public void descripcionVaciaDaSuMensaje() {
        guardar("", "X");
        // An abbreviation is given, so only the description is missing; the toast is read at once.
        assertEquals("Coloque alguna observaci\u00f3n", ShadowToast.getTextOfLatestToast());
    }
}
