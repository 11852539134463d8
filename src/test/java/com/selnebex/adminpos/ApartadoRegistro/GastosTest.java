/*
 * Robolectric tests of ActivityGastos's add dialog for expense types. One adds a uniquely named
 * type and finds it in listaGastos. The other confirms an empty description and reads the refusal
 * toast.
 */
package com.selnebex.adminpos.ApartadoRegistro;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;

import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
     * Clicks add, waits for the dialog to show, types into descripcionRetiro and confirms with
     * agregarRetiro.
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
        // The toast is read after the row appears, so it is the one the add produced.
        assertEquals("Tipo de gasto agregado", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void campoVacioDaSuMensaje() {
        dialogo("");
        // Read at once, so the empty field is refused inside the confirm click.
        assertEquals("El campo esta vac\u00edo", ShadowToast.getTextOfLatestToast());
    }
}
