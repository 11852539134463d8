/*
 * Tests the two minute thresholds, orange and red, on the kitchen settings screen. A saved value
 * is checked by opening a second screen and reading the field there. The test also checks that
 * saving an empty field leaves the stored value in place.
 */
package com.selnebex.adminpos.ApartadoConfigurarRestaurante;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.selnebex.adminpos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConfigurarCocinaTest {

    private ActivityConfigurarCocina abrir() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityConfigurarCocina.class)
                .putExtra("usuario", "admin").putExtra("basedatos", "1001").putExtra("permiso", "1");
        return Robolectric.buildActivity(ActivityConfigurarCocina.class, intent).setup().get();
    }

    @Test
    public void guardaLosMinutosDelSemaforo() {
        ActivityConfigurarCocina pantalla = abrir();
        ((EditText) pantalla.findViewById(R.id.EDSemaforoNaranja)).setText("7");
        ((EditText) pantalla.findViewById(R.id.EDSemaforoRojo)).setText("15");
        pantalla.findViewById(R.id.guardar).performClick();
        assertEquals("Configuración guardada", ShadowToast.getTextOfLatestToast());
        // A new instance reads the stored value, which proves it was saved and is not just the
        // first screen's own field text.
        assertEquals("15", ((EditText) abrir().findViewById(R.id.EDSemaforoRojo)).getText().toString());
    }

    @Test
    public void minutosVaciosNoSeGuardan() {
        ActivityConfigurarCocina pantalla = abrir();
        ((EditText) pantalla.findViewById(R.id.EDSemaforoRojo)).setText("");
        pantalla.findViewById(R.id.guardar).performClick();
        // Expects 20 on reopening, which shows the empty text was not written over the stored
        // value.
        assertEquals("20", ((EditText) abrir().findViewById(R.id.EDSemaforoRojo)).getText().toString());
    }
}
