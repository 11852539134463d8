/*
 * Robolectric tests for the screen that changes the buffet a person at a table has taken. Set-up
 * creates a table with a buffet priced 150 and opens ActivityCambiarBuffet; personas() taps the
 * table until its person row appears, and abrirDialogo() taps that row and waits for the buffet
 * spinner to fill. Tests check a change through Sala.post queries, stop and restart the Volley
 * queue to hold answers back as a slow network would, and recreate the activity to check what
 * comes back.
 */
package com.selnebex.adminpos.ApartadoRestaurante.CambiarBuffet;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;

import com.selnebex.adminpos.ApartadoRestaurante.Sala;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.VolleySingleton;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityCambiarBuffetTest {

    private ActivityCambiarBuffet pantalla;
    private JSONObject mesa;

    @Before
    public void abrir() throws Exception {
        Espera.servidor();
        // Its "Comanda" field is the order id queried after each change.
        mesa = Sala.mesaConBuffet(150);
        pantalla = Robolectric.buildActivity(ActivityCambiarBuffet.class, Sala.intent(ActivityCambiarBuffet.class)).setup().get();
    }

    /** Taps the table: the Personas tab shows its person with the buffet taken. */
    private RecyclerView personas() {
        RecyclerView mesas = pantalla.findViewById(R.id.mesas);
        Espera.hasta(() -> Sala.fila(mesas, mesa.optString("Descripcion") + "\n") != null);
        Sala.fila(mesas, mesa.optString("Descripcion") + "\n").performClick();
        RecyclerView personas = pantalla.findViewById(R.id.personas);
        // "Buffet comida" is the person's current buffet, and later taps use the same label.
        Espera.hasta(() -> Sala.fila(personas, "Buffet comida") != null);
        return personas;
    }

    /** Then taps the person: the buffet dialog opens, with the buffets loaded. */
    private Dialog abrirDialogo() {
        Sala.fila(personas(), "Buffet comida").performClick();
        // More than one spinner entry means the buffet choices have arrived from the server.
        Espera.hasta(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.spn_preciobuffet) != null
                && ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.spn_preciobuffet)).getCount() > 1);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void cambiaElBuffetDeUnaPersona() throws Exception {
        Dialog dialogo = abrirDialogo();
        Spinner buffets = dialogo.findViewById(R.id.spn_preciobuffet);
        for (int i = 0; i < buffets.getCount(); i++) {
            // Selects the last entry starting with "Buffet infantil"; if none matches, the current
            // selection stays.
            if (String.valueOf(buffets.getItemAtPosition(i)).startsWith("Buffet infantil")) buffets.setSelection(i);
        }
        dialogo.findViewById(R.id.aceptar).performClick();
        Espera.hasta(() -> "Buffet cambiado".equals(ShadowToast.getTextOfLatestToast()));
        String ahora = Sala.post("ObtenerBuffetPersonasComanda", "comanda", mesa.getString("Comanda"), "basedatos", "1001");
        assertTrue(ahora, ahora.contains("Buffet infantil"));
    }

    /** Cancelling the dialog before its buffets arrive, or after accepting a change but before its reply, crashes nothing and keeps the change. */
    @Test
    public void cerrarElDialogoAntesDeLaRespuestaGuardaElCambio() throws Exception {
        RecyclerView personas = personas();
        // The buffets wait, as on a slow network, until the dialog is cancelled
        RequestQueue cola = VolleySingleton.getInstance(pantalla).getRequestQueue();
        // stop() holds the buffet request, so the first dialog is cancelled before its answer
        // comes.
        cola.stop();
        Sala.fila(personas, "Buffet comida").performClick();
        shadowOf(getMainLooper()).idle();
        Dialog primero = ShadowDialog.getLatestDialog();
        primero.findViewById(R.id.cancelar).performClick();
        shadowOf(getMainLooper()).idle();
        // Restarting lets the held request finish after its dialog is gone; sinPeticiones then
        // waits until nothing is pending.
        cola.start();
        Espera.hasta(Espera::sinPeticiones);
        Sala.fila(personas, "Buffet comida").performClick();
        // Comparing with primero makes the wait see the new dialog, not the cancelled one.
        Espera.hasta(() -> ShadowDialog.getLatestDialog() != primero
                && ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.spn_preciobuffet)).getCount() > 1);
        Dialog dialogo = ShadowDialog.getLatestDialog();
        Spinner buffets = dialogo.findViewById(R.id.spn_preciobuffet);
        for (int i = 0; i < buffets.getCount(); i++) {
            if (String.valueOf(buffets.getItemAtPosition(i)).startsWith("Buffet infantil")) buffets.setSelection(i);
        }
        dialogo.findViewById(R.id.aceptar).performClick();
        // Cancelling right after Aceptar closes the dialog while the change is in flight; the
        // query after the wait must still show "Buffet infantil".
        dialogo.findViewById(R.id.cancelar).performClick();
        Espera.hasta(Espera::sinPeticiones);
        String ahora = Sala.post("ObtenerBuffetPersonasComanda", "comanda", mesa.getString("Comanda"), "basedatos", "1001");
        assertTrue(ahora, ahora.contains("Buffet infantil"));
    }

    /** With no network for the change, the dialog says so. */
    @Test
    public void cambioSinRedDaSuMensaje() {
        Dialog dialogo = abrirDialogo();
        // The block runs while the CambiarBuffetPersona request has no network; the inner wait
        // lets that request fail before the toast is read.
        Espera.sinRedPara("CambiarBuffetPersona", () -> {
            dialogo.findViewById(R.id.aceptar).performClick();
            Espera.hasta(Espera::sinPeticiones);
        });
        assertEquals("Error de conexión con los datos", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dialogoAbiertoSeCierraSinFallarAlRecrearLaPantalla() {
        ActivityController<ActivityCambiarBuffet> c = Robolectric.buildActivity(ActivityCambiarBuffet.class,
                Sala.intent(ActivityCambiarBuffet.class)).setup();
        pantalla = c.get();
        abrirDialogo();
        c.recreate();
        shadowOf(getMainLooper()).idle();
        // No DialogCambiarBuffetPersona may be restored after the recreation.
        assertTrue(c.get().getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof DialogCambiarBuffetPersona));
    }

    /** The first page's areas answer only after the recreate, as on a slow network. */
    @Test
    public void trasRecrearLaPantallaUnaMesaMuestraSusPersonas() {
        RequestQueue cola = VolleySingleton.getInstance(pantalla).getRequestQueue();
        // Stopped before building, so the first page's area request is still pending when
        // recreate() runs; start() releases it afterwards.
        cola.stop();
        ActivityController<ActivityCambiarBuffet> c = Robolectric.buildActivity(ActivityCambiarBuffet.class,
                Sala.intent(ActivityCambiarBuffet.class)).setup();
        c.recreate();
        cola.start();
        pantalla = c.get();
        // personas() only returns if the recreated screen lists the table and a tap on it shows
        // the person row.
        personas();
    }
}
