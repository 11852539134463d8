/*
 * Robolectric tests for the buffet screen. They cover adding and editing a buffet through its
 * dialog, a save whose dialog is closed before the reply, and a refresh without network. They also
 * check the missing-price and no-network messages, and a dialog left open while the screen is
 * recreated. Each test drives the dialog's fields and buttons, then waits for the list to show the
 * expected name or asserts the latest toast. Names carry System.nanoTime, so a check can match
 * only the row its own test added.
 */
package com.selnebex.adminpos.ApartadoConfigurarRestaurante;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.ApartadoConfigurarRestaurante.AgregarBuffet.ActivityAgregarBuffet;
import com.selnebex.adminpos.ApartadoConfigurarRestaurante.AgregarBuffet.Dialog_AgregarBuffet;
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
public class BuffetTest {

    @Before
    public void servidor() {
        Espera.servidor();
    }

    @Test
    public void agregaYModificaUnBuffet() {
        ActivityAgregarBuffet p = Pantalla.abrir(ActivityAgregarBuffet.class);
        String nombre = "Buffet " + System.nanoTime();
        p.findViewById(R.id.agregarBuffet).performClick();
        Dialog d = Pantalla.dialogoCon(R.id.edt_PrecioBuffet);
        ((EditText) d.findViewById(R.id.edt_DescripcionBuffet)).setText(nombre);
        ((EditText) d.findViewById(R.id.edt_PrecioBuffet)).setText("199.50");
        d.findViewById(R.id.btn_GuardarBuffet).performClick();
        RecyclerView lista = p.findViewById(R.id.listaBuffet);
        Espera.hasta(() -> Pantalla.textos(lista).contains(nombre));

        // Opens the last row, which relies on the new buffet being listed last and on every row
        // having a child view at that index.
        lista.getChildAt(lista.getAdapter().getItemCount() - 1).performClick();
        Dialog editar = Pantalla.dialogoCon(R.id.edt_PrecioBuffet);
        // The price is expected back as 199.5 rather than the typed 199.50.
        assertEquals("199.5", ((EditText) editar.findViewById(R.id.edt_PrecioBuffet)).getText().toString());
        ((EditText) editar.findViewById(R.id.edt_DescripcionBuffet)).setText(nombre + " infantil");
        editar.findViewById(R.id.btn_GuardarBuffet).performClick();
        Espera.hasta(() -> Pantalla.textos(lista).contains(nombre + " infantil"));
    }

    @Test
    public void cerrarElDialogoAntesDeLaRespuestaGuardaElBuffet() {
        ActivityAgregarBuffet p = Pantalla.abrir(ActivityAgregarBuffet.class);
        String nombre = "Buffet " + System.nanoTime();
        p.findViewById(R.id.agregarBuffet).performClick();
        Dialog d = Pantalla.dialogoCon(R.id.edt_PrecioBuffet);
        ((EditText) d.findViewById(R.id.edt_DescripcionBuffet)).setText(nombre);
        ((EditText) d.findViewById(R.id.edt_PrecioBuffet)).setText("150");
        d.findViewById(R.id.btn_GuardarBuffet).performClick();
        // Cancel follows the save at once, before any reply. The buffet must still be listed, so
        // the save has to carry on after the dialog is gone.
        d.findViewById(R.id.btn_CancelarBuffet).performClick();
        Espera.hasta(() -> Pantalla.textos(p.findViewById(R.id.listaBuffet)).contains(nombre));
    }

    /** A refresh whose request fails (no network) leaves the rows shown, and a tap on one opens it. */
    @Test
    public void refrescoFallidoDejaLasFilasQueSePuedenTocar() {
        ActivityAgregarBuffet p = Pantalla.abrir(ActivityAgregarBuffet.class);
        RecyclerView lista = p.findViewById(R.id.listaBuffet);
        // Buffet comida is never created in this test, so that row must already be on the server
        // before the refresh.
        Espera.hasta(() -> Pantalla.textos(lista).contains("Buffet comida"));
        Espera.sinRedPara("", () -> {
            p.refrescarlista();
            Espera.hasta(Espera::sinPeticiones);
        });
        // The first row is tapped after the failed refresh and must still open the buffet it
        // shows, with its description filled in.
        lista.getChildAt(0).performClick();
        Dialog d = Pantalla.dialogoCon(R.id.edt_PrecioBuffet);
        assertEquals("Buffet comida", ((EditText) d.findViewById(R.id.edt_DescripcionBuffet)).getText().toString());
    }

    /** A save with no price, then one with no network, each says so. */
    @Test
    public void buffetSinPrecioOSinRedDaSuMensaje() {
        ActivityAgregarBuffet p = Pantalla.abrir(ActivityAgregarBuffet.class);
        p.findViewById(R.id.agregarBuffet).performClick();
        Dialog d = Pantalla.dialogoCon(R.id.edt_PrecioBuffet);
        ((EditText) d.findViewById(R.id.edt_DescripcionBuffet)).setText("Buffet");
        // Saved with a description but no price, so the missing-field toast is expected.
        d.findViewById(R.id.btn_GuardarBuffet).performClick();
        assertEquals("Porfavor rellene los campos", ShadowToast.getTextOfLatestToast());
        ((EditText) d.findViewById(R.id.edt_PrecioBuffet)).setText("150");
        // The second save runs inside Espera.sinRedPara for the Crear_buffet2 request. Waiting for
        // no pending requests lets its failure reach the toast before the assertion.
        Espera.sinRedPara("Crear_buffet2", () -> {
            d.findViewById(R.id.btn_GuardarBuffet).performClick();
            Espera.hasta(Espera::sinPeticiones);
        });
        assertEquals("Error de conexion, intente de nuevo", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dialogoAbiertoSeCierraSinFallarAlRecrearLaPantalla() {
        ActivityController<ActivityAgregarBuffet> c = Robolectric.buildActivity(ActivityAgregarBuffet.class,
                Pantalla.intent(ActivityAgregarBuffet.class)).setup();
        c.get().findViewById(R.id.agregarBuffet).performClick();
        Pantalla.dialogoCon(R.id.edt_PrecioBuffet);
        // Recreates the activity with the dialog open; afterwards no Dialog_AgregarBuffet may be
        // left among the new instance's fragments.
        c.recreate();
        shadowOf(getMainLooper()).idle();
        assertTrue(c.get().getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof Dialog_AgregarBuffet));
    }
}
