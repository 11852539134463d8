/*
 * Robolectric tests for the address dialogs of the delivery-order screen: DialogoEditarDireccion,
 * DialogoDirecciones and DialogoAgregarDireccion. abrirDirecciones registers a client on the
 * server and opens the screen. It finds the client by phone, opens the edit dialog from the
 * address text and then the address list. It also stores the activity in the pantalla field that
 * dialogo reads. One test adds, selects and deletes addresses; the other recreates the screen with
 * three dialogs stacked and expects none to survive.
 */
package com.selnebex.adminpos.ApartadoRestaurante.DeliverComanda;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.ApartadoRestaurante.Datos;
import com.selnebex.adminpos.ApartadoRestaurante.Sala;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DireccionesTest {

    /**
     * Set by abrirDirecciones; dialogo reads it, so abrirDirecciones must run first.
     */
    private ActivityComandaReparto pantalla;

    @Before
    public void antes() {
        Espera.servidor();
    }

    /**
     * Returns the Dialog of the first DialogFragment of that class, or null if there is none; only
     * the activity's own manager is searched, not child managers.
     */
    private Dialog dialogo(Class<? extends DialogFragment> clase) {
        for (Fragment f : pantalla.getSupportFragmentManager().getFragments()) {
            if (clase.isInstance(f)) return ((DialogFragment) f).getDialog();
        }
        return null;
    }

    /** A new delivery order for a client at Calle Olmo, with that client's list of addresses open. */
    private ActivityController<ActivityComandaReparto> abrirDirecciones() throws Exception {
        String telefono = String.valueOf(System.nanoTime()).substring(0, 10);
        // The client's street is Calle Olmo in colonia Centro, which is why the address text below
        // is expected to start with "Calle Olmo".
        Datos.post("crea_cliente_reparto", "Empresa", "0", "Alias", "Rosa " + telefono, "Nombre", "Rosa " + telefono,
                "Telefono", telefono, "Fis_Calle", "Calle Olmo", "Fis_Colonia", "Centro", "basedatos", "1001");
        ActivityController<ActivityComandaReparto> c = Robolectric.buildActivity(ActivityComandaReparto.class,
                Sala.intent(ActivityComandaReparto.class)).setup();
        pantalla = c.get();
        pantalla.findViewById(R.id.agregarCliente).performClick();
        ((TextView) pantalla.findViewById(R.id.AutoCTVcliente)).setText(telefono);
        TextView direccion = pantalla.findViewById(R.id.txtDireccion);
        // The phone search answers asynchronously; once the address text is filled, tapping it
        // opens the edit dialog.
        Espera.hasta(() -> direccion.getText().toString().startsWith("Calle Olmo"));
        direccion.performClick();
        Espera.hasta(() -> dialogo(DialogoEditarDireccion.class) != null);
        dialogo(DialogoEditarDireccion.class).findViewById(R.id.seleccion).performClick();
        Espera.hasta(() -> dialogo(DialogoDirecciones.class) != null);
        return c;
    }

    /**
     * Taps the positive button of the newest AlertDialog, the confirmation that a row tap or long
     * tap raises.
     */
    private void confirmar() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void direccionSeAgregaSeSeleccionaYSeElimina() throws Exception {
        abrirDirecciones();
        TextView direccion = pantalla.findViewById(R.id.txtDireccion);
        Dialog direcciones = dialogo(DialogoDirecciones.class);
        RecyclerView lista = direcciones.findViewById(R.id.lista);
        // Sala.fila lays the list out at 1080 by 200000 px first, so every row exists as a child
        // and can be matched by text.
        Espera.hasta(() -> Sala.fila(lista, "Calle: Calle Olmo") != null);

        // The selected address can't go; an address needs street and colonia
        Sala.fila(lista, "Calle: Calle Olmo").performLongClick();
        // Long-pressing the address that is currently selected only shows this refusal, with no
        // confirmation dialog.
        assertEquals("No es posible eliminar esta direccion, ya que esta seleccionada", ShadowToast.getTextOfLatestToast());
        direcciones.findViewById(R.id.agregar).performClick();
        Espera.hasta(() -> dialogo(DialogoAgregarDireccion.class) != null);
        Dialog alta = dialogo(DialogoAgregarDireccion.class);
        ((TextView) alta.findViewById(R.id.domicilio)).setText("Avenida Roble");
        alta.findViewById(R.id.aceptar).performClick();
        // Only the street has been typed, so the form refuses until colonia is filled in.
        assertEquals("Faltan campos por llenar", ShadowToast.getTextOfLatestToast());
        ((TextView) alta.findViewById(R.id.colonia)).setText("Norte");
        ((TextView) alta.findViewById(R.id.NumE)).setText("12");
        alta.findViewById(R.id.aceptar).performClick();
        Espera.hasta(() -> Sala.fila(lista, "Calle: Avenida Roble") != null);

        Sala.fila(lista, "Calle: Avenida Roble").performClick();
        confirmar();
        Espera.hasta(() -> ShadowToast.showedToast("Direccion seleccionada"));
        // Selecting does not remove anything: both rows remain, and Calle Olmo is no longer the
        // selected one.
        Espera.hasta(() -> lista.getAdapter().getItemCount() == 2 && Sala.fila(lista, "Calle: Calle Olmo") != null);
        // Now that it is not selected, the long press leads to a delete confirmation instead of
        // the refusal.
        Sala.fila(lista, "Calle: Calle Olmo").performLongClick();
        confirmar();
        Espera.hasta(() -> ShadowToast.showedToast("Direccion eliminada"));
        Espera.hasta(() -> lista.getAdapter().getItemCount() == 1 && Sala.fila(lista, "Calle: Avenida Roble") != null);

        // Closing repeats the phone search: the client now has the new address
        direcciones.findViewById(R.id.cerrar).performClick();
        // The address text is made of street, number and colonia: "Avenida Roble", "12" and
        // "Norte".
        Espera.hasta(() -> direccion.getText().toString().startsWith("Avenida Roble 12 Norte"));
    }

    @Test
    public void dialogosDeDireccionAbiertosSeCierranSinFallarAlRecrearLaPantalla() throws Exception {
        ActivityController<ActivityComandaReparto> c = abrirDirecciones();
        dialogo(DialogoDirecciones.class).findViewById(R.id.agregar).performClick();
        Espera.hasta(() -> dialogo(DialogoAgregarDireccion.class) != null);

        // Recreation happens with three dialogs stacked: edit, list and add.
        c.recreate();
        shadowOf(getMainLooper()).idle();
        // None of the three dialog classes may be restored into the new activity's manager.
        assertTrue(c.get().getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof DialogoEditarDireccion
                || f instanceof DialogoDirecciones || f instanceof DialogoAgregarDireccion));
    }
}
