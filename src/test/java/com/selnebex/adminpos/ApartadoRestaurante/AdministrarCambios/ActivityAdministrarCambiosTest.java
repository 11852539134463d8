/*
 * Robolectric tests for the screen that changes an occupied table. Set-up creates a table with an
 * open order for "mesero1" and opens ActivityAdministrarCambios; each test then taps that table's
 * tile, presses a button in the menu dialog and drives the dialog or activity it opens. Results
 * are checked through toasts or by querying the server with Sala.post, so each step waits with
 * Espera.hasta until the screen's requests have answered. Activities launched from the screen are
 * built from the Intent that Espera.actividad returns for the caller and class. Several tests
 * rebuild an activity with recreate() and check which dialog fragments come back.
 */
package com.selnebex.adminpos.ApartadoRestaurante.AdministrarCambios;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.ApartadoRestaurante.Sala;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.VolleySingleton;

import org.json.JSONArray;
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
public class ActivityAdministrarCambiosTest {

    /**
     * Built anew in abrir for every test; vuelveAlRecrear replaces it with the controller's
     * activity so that cambio works on the screen being recreated.
     */
    private ActivityAdministrarCambios pantalla;
    /**
     * The table JSON from Sala.mesaConComanda: its "Descripcion" finds the tile on screen and its
     * "Mesa" identifies the table in server queries.
     */
    private JSONObject mesa;

    @Before
    public void abrir() throws Exception {
        Espera.servidor();
        // Two units at 45 each; later steps find the line by the product name "Tacos al pastor".
        mesa = Sala.mesaConComanda("mesero1", "Tacos al pastor", 2, 45);
        // setup() drives create, start and resume, so the table list request has been sent before
        // any test body runs.
        pantalla = Robolectric.buildActivity(ActivityAdministrarCambios.class, Sala.intent(ActivityAdministrarCambios.class)).setup().get();
    }

    /** Taps the occupied table and then a button of the change menu; returns the dialog it opens. */
    private Dialog cambio(int boton, String etiqueta) {
        RecyclerView mesas = pantalla.findViewById(R.id.mesas);
        // The tile label is matched with a trailing "\n"; the wait covers the asynchronous load of
        // the tables.
        Espera.hasta(() -> Sala.fila(mesas, mesa.optString("Descripcion") + "\n") != null);
        Sala.fila(mesas, mesa.optString("Descripcion") + "\n").performClick();
        // The menu is a plain dialog, so the latest shown dialog is the one the tile tap just
        // opened.
        ShadowDialog.getLatestDialog().findViewById(boton).performClick();
        // Both the fragment and its Dialog must exist, because the fragment can be found by tag
        // before its dialog is created, and returning then would hand back null.
        Espera.hasta(() -> pantalla.getSupportFragmentManager().findFragmentByTag(etiqueta) != null
                && ((DialogFragment) pantalla.getSupportFragmentManager().findFragmentByTag(etiqueta)).getDialog() != null);
        return ((DialogFragment) pantalla.getSupportFragmentManager().findFragmentByTag(etiqueta)).getDialog();
    }

    /**
     * Presses the positive button of the latest AlertDialog; callers use it right after an action
     * that asks for a yes or no confirmation.
     */
    private static void si() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void mueveLaComandaAOtraMesa() throws Exception {
        // Read before the dialog opens, so the free table's label is known for the row lookup
        // inside it.
        String libre = Sala.mesaLibre().getString("Descripcion");
        Dialog dialogo = cambio(R.id.Btn_Camb_Area, "areas");
        RecyclerView libres = dialogo.findViewById(R.id.mesas);
        Espera.hasta(() -> Sala.fila(libres, libre) != null);
        Sala.fila(libres, libre).performClick();
        dialogo.findViewById(R.id.Btn_Aceptar).performClick();
        si();
        Espera.hasta(() -> "Datos modificados con Éxito".equals(ShadowToast.getTextOfLatestToast()));
        // After the move the old table has no order, which the server reports as a null
        // "Imprimir"; spaces are removed so the reply's formatting does not affect the comparison.
        String vieja = Sala.post("ObtenerComandaVoley", "basedatos", "1001", "mesa", mesa.getString("Mesa"));
        assertEquals("{\"Imprimir\":null}", vieja.replace(" ", ""));
    }

    @Test
    public void aceptarSinElegirMesaNoCambiaNada() {
        Dialog dialogo = cambio(R.id.Btn_Camb_Area, "areas");
        Spinner areas = dialogo.findViewById(R.id.areas);
        // Waits for the areas to load, so Aceptar is pressed with areas present but no table row
        // tapped.
        Espera.hasta(() -> areas.getAdapter() != null && areas.getAdapter().getCount() > 0);
        dialogo.findViewById(R.id.Btn_Aceptar).performClick();
        si();
        // The error toast, not the success one, shows that accepting with no table chosen does not
        // move the order.
        Espera.hasta(() -> "Algo inesperado Ocurrió, intentalo de nuevo".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void reasignaElMesero() throws Exception {
        Dialog dialogo = cambio(R.id.Btn_Camb_Mesero, "meseros");
        Spinner meseros = dialogo.findViewById(R.id.spnMeseros);
        Espera.hasta(() -> meseros.getAdapter() != null && meseros.getAdapter().getCount() > 0);
        // Position 0 must hold "admin", the waiter the order is reassigned to.
        meseros.setSelection(0);
        assertEquals("admin", meseros.getSelectedItem());
        dialogo.findViewById(R.id.btnContinuar).performClick();
        si();
        Espera.hasta(() -> "Se ha reasignado el mesero".equals(ShadowToast.getTextOfLatestToast()));
        // Lists the occupied tables of area "0" with their waiter; the loop keeps the "Usuario" of
        // the row whose "Mesa" matches, and leaves null if the table is absent, which fails the
        // assert.
        JSONArray ocupadas = new JSONObject(Sala.post("Obtener_Mesas_Ocupadas_Mesero", "basedatos", "1001", "area", "0")).getJSONArray("Mesas");
        String mesero = null;
        for (int i = 0; i < ocupadas.length(); i++) {
            if (ocupadas.getJSONObject(i).getString("Mesa").equals(mesa.getString("Mesa"))) mesero = ocupadas.getJSONObject(i).getString("Usuario");
        }
        assertEquals("admin", mesero);
    }

    @Test
    public void continuarSinMeseroDaSuMensaje() {
        RecyclerView mesas = pantalla.findViewById(R.id.mesas);
        // The tables must be loaded before the queue is stopped, or the tile would never appear.
        Espera.hasta(() -> Sala.fila(mesas, mesa.optString("Descripcion") + "\n") != null);
        // The waiter list does not come while the dialog is open
        VolleySingleton.getInstance(pantalla).getRequestQueue().stop();
        Dialog dialogo = cambio(R.id.Btn_Camb_Mesero, "meseros");
        // With the waiter request held, the spinner has no selection, and the toast is read right
        // after the click, with no wait.
        dialogo.findViewById(R.id.btnContinuar).performClick();
        assertEquals("Seleccione un mesero", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the change dialog of that button, rebuilds the screen as turning the device does, and tells whether the dialog came back. */
    private boolean vuelveAlRecrear(int boton, String etiqueta, Class<?> dialogo) {
        // A fresh controller is needed because recreate() is called on the controller, which abrir
        // does not keep.
        ActivityController<ActivityAdministrarCambios> c = Robolectric.buildActivity(ActivityAdministrarCambios.class,
                Sala.intent(ActivityAdministrarCambios.class)).setup();
        pantalla = c.get();
        cambio(boton, etiqueta);
        c.recreate();
        // idle() runs the pending main-looper work, so fragment restoration after recreate() has
        // finished before the fragments are inspected.
        shadowOf(getMainLooper()).idle();
        // Matches by class, not by tag, so a restored dialog counts under any tag.
        return c.get().getSupportFragmentManager().getFragments().stream().anyMatch(dialogo::isInstance);
    }

    @Test
    public void cambioDeMeseroAbiertoSeCierraSinFallarAlRecrearLaPantalla() {
        // The open waiter dialog must not be restored by the rebuilt activity.
        assertFalse(vuelveAlRecrear(R.id.Btn_Camb_Mesero, "meseros", activity_cambio_mesero.class));
    }

    @Test
    public void cambioDeMesaAbiertoSeCierraSinFallarAlRecrearLaPantalla() {
        assertFalse(vuelveAlRecrear(R.id.Btn_Camb_Area, "areas", Dialog_Mesa_Area.class));
    }

    @Test
    public void notaAbiertaSeCierraSinFallarAlRecrearLaPantalla() {
        RecyclerView mesas = pantalla.findViewById(R.id.mesas);
        Espera.hasta(() -> Sala.fila(mesas, mesa.optString("Descripcion") + "\n") != null);
        Sala.fila(mesas, mesa.optString("Descripcion") + "\n").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.Btn_Camb_Observaciones).performClick();
        // The observations screen is built as a controller from the Intent the tap produced, so it
        // can be recreated below.
        ActivityController<CambiarObervaciones> c = Robolectric.buildActivity(CambiarObervaciones.class,
                Espera.actividad(pantalla, CambiarObervaciones.class)).setup();
        RecyclerView platillos = c.get().findViewById(R.id.recyclerview);
        Espera.hasta(() -> Sala.fila(platillos, "Tacos al pastor") != null);
        Sala.fila(platillos, "Tacos al pastor").performClick();
        // Only the fragment is awaited before recreating; the assert then requires that no
        // DialogObservaciones survives.
        Espera.hasta(() -> c.get().getSupportFragmentManager().findFragmentByTag("dialog observaciones") != null);
        c.recreate();
        shadowOf(getMainLooper()).idle();
        assertTrue(c.get().getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof DialogObservaciones));
    }

    @Test
    public void cambiaLasObservacionesDeUnPlatilloEnCocina() throws Exception {
        RecyclerView mesas = pantalla.findViewById(R.id.mesas);
        Espera.hasta(() -> Sala.fila(mesas, mesa.optString("Descripcion") + "\n") != null);
        Sala.fila(mesas, mesa.optString("Descripcion") + "\n").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.Btn_Camb_Observaciones).performClick();
        Intent intent = Espera.actividad(pantalla, CambiarObervaciones.class);
        CambiarObervaciones notas = Robolectric.buildActivity(CambiarObervaciones.class, intent).setup().get();

        RecyclerView platillos = notas.findViewById(R.id.recyclerview);
        Espera.hasta(() -> Sala.fila(platillos, "Tacos al pastor") != null);
        Sala.fila(platillos, "Tacos al pastor").performClick();
        Espera.hasta(() -> notas.getSupportFragmentManager().findFragmentByTag("dialog observaciones") != null);
        Dialog dialogo = ((DialogFragment) notas.getSupportFragmentManager().findFragmentByTag("dialog observaciones")).getDialog();
        ((EditText) dialogo.findViewById(R.id.observacion)).setText("Sin cebolla");
        dialogo.findViewById(R.id.confirmar).performClick();
        // The toast shows the save answered before the order is read back.
        Espera.hasta(() -> "Observaciones guardadas".equals(ShadowToast.getTextOfLatestToast()));

        // The order number comes from the first entry of the table's "Imprimir" list; its lines,
        // fetched with ObtenerCancelarComanda, must include the new note.
        String comanda = new JSONObject(Sala.post("ObtenerComandaVoley", "basedatos", "1001", "mesa", mesa.getString("Mesa")))
                .getJSONArray("Imprimir").getJSONObject(0).getString("Comanda");
        assertTrue(Sala.post("ObtenerCancelarComanda", "comanda", comanda).contains("Sin cebolla"));
    }

    /** The table's "change products" screen, opened from its tile. */
    private SelectProductoACambiar renglonesDeLaMesa() {
        RecyclerView mesas = pantalla.findViewById(R.id.mesas);
        Espera.hasta(() -> Sala.fila(mesas, mesa.optString("Descripcion") + "\n") != null);
        Sala.fila(mesas, mesa.optString("Descripcion") + "\n").performClick();
        // Btn_Camb_Productos_Mesa leads to moving lines to another table, unlike
        // Btn_Camb_Productos used in eligeElProductoNuevoParaUnCambio.
        ShadowDialog.getLatestDialog().findViewById(R.id.Btn_Camb_Productos_Mesa).performClick();
        return Robolectric.buildActivity(SelectProductoACambiar.class,
                Espera.actividad(pantalla, SelectProductoACambiar.class)).setup().get();
    }

    @Test
    public void mueveParteDeUnRenglonAOtraMesa() throws Exception {
        JSONObject mesaLibre = Sala.mesaLibre();
        String libre = mesaLibre.getString("Descripcion");
        SelectProductoACambiar renglones = renglonesDeLaMesa();
        RecyclerView lista = renglones.findViewById(R.id.rvProductosComanda);
        Espera.hasta(() -> Sala.fila(lista, "Tacos al pastor") != null);
        Sala.fila(lista, "Tacos al pastor").performClick();
        Dialog cantidad = ShadowDialog.getLatestDialog();
        // The line has 2 units and the quantity dialog proposes 1.0; pressing delete then starts
        // the table choice screen read below.
        assertEquals("1.0", ((EditText) cantidad.findViewById(R.id.cantidad)).getText().toString());
        cantidad.findViewById(R.id.delete).performClick();

        activity_producto_a_mesa destino = Robolectric.buildActivity(activity_producto_a_mesa.class,
                Espera.actividad(renglones, activity_producto_a_mesa.class)).setup().get();
        RecyclerView otras = destino.findViewById(R.id.rcvMesas);
        Espera.hasta(() -> Sala.fila(otras, libre) != null);
        Sala.fila(otras, libre).performClick();
        si();
        // The choice screen finishing itself marks the move as done before the server is queried.
        Espera.hasta(destino::isFinishing);

        String nueva = Sala.post("ObtenerComandaVoley", "basedatos", "1001", "mesa", mesaLibre.getString("Mesa"));
        String comanda = new JSONObject(nueva).getJSONArray("Imprimir").getJSONObject(0).getString("Comanda");
        // The free table now holds an order whose line has quantity 1.0000, the one unit moved out
        // of 2.
        assertTrue(Sala.post("ObtenerCancelarComanda", "comanda", comanda).contains("\"Cantidad\":\"1.0000\""));
    }

    @Test
    public void mueveParteDeUnRenglonAUnaMesaOcupada() throws Exception {
        // A second occupied table with one water at 25; its order number is kept to check that the
        // tacos join that order.
        JSONObject ocupada = Sala.mesaConComanda("Agua de horchata", 1, 25);
        String comanda = new JSONObject(Sala.post("ObtenerComandaVoley", "basedatos", "1001", "mesa", ocupada.getString("Mesa")))
                .getJSONArray("Imprimir").getJSONObject(0).getString("Comanda");
        SelectProductoACambiar renglones = renglonesDeLaMesa();
        RecyclerView lista = renglones.findViewById(R.id.rvProductosComanda);
        Espera.hasta(() -> Sala.fila(lista, "Tacos al pastor") != null);
        Sala.fila(lista, "Tacos al pastor").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();

        activity_producto_a_mesa destino = Robolectric.buildActivity(activity_producto_a_mesa.class,
                Espera.actividad(renglones, activity_producto_a_mesa.class)).setup().get();
        RecyclerView otras = destino.findViewById(R.id.rcvMesas);
        Espera.hasta(() -> Sala.fila(otras, ocupada.optString("Descripcion")) != null);
        // The person is asked each time the table is chosen, as soon as "Si" is tapped
        for (int vez = 0; vez < 2; vez++) {
            Sala.fila(otras, ocupada.optString("Descripcion")).performClick();
            Dialog confirmar = ShadowDialog.getLatestDialog();
            si();
            // Waits for a new AlertDialog, different from the one just confirmed, whose positive
            // button is enabled: the next question after "Si".
            Espera.hasta(() -> ShadowDialog.getLatestDialog() != confirmar && ShadowDialog.getLatestDialog() instanceof AlertDialog
                    && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
            // The first round dismisses that question, so the second round repeats the whole
            // choice; the si() after the loop answers the last question.
            if (vez == 0) ShadowDialog.getLatestDialog().dismiss();
        }
        si();
        Espera.hasta(destino::isFinishing);

        JSONArray abiertas = new JSONObject(Sala.post("ObtenerComandaVoley", "basedatos", "1001", "mesa", ocupada.getString("Mesa")))
                .getJSONArray("Imprimir");
        // Exactly one open order on that table shows the tacos were added to its existing order
        // and no second order was opened.
        assertEquals(1, abiertas.length());
        assertTrue(Sala.post("ObtenerCancelarComanda", "comanda", comanda).contains("Tacos al pastor"));
    }

    @Test
    public void unRenglonDeUnaUnidadSeMueveSinPedirCantidad() throws Exception {
        // A one-unit water line is added to the set-up table's order, so the list offers a line
        // with quantity 1.
        JSONArray carrito = new JSONArray().put(new JSONObject().put("persona", "1").put("producto", Sala.producto("Agua de horchata"))
                .put("cantidad", 1).put("precio", 25).put("importe", 25).put("descripcion", "Agua de horchata")
                .put("observaciones", " ").put("tipo", "1"));
        Sala.post("CrearComandaVolleyUltimate4", "cliente", "0", "mesa", mesa.getString("Mesa"), "usuario", "mesero1",
                "basedatos", "1001", "Carrito", carrito.toString(), "Notificaciones", "[]");
        SelectProductoACambiar renglones = renglonesDeLaMesa();
        RecyclerView lista = renglones.findViewById(R.id.rvProductosComanda);
        Espera.hasta(() -> Sala.fila(lista, "Agua de horchata") != null);
        Sala.fila(lista, "Agua de horchata").performClick();
        // One unit: straight to the table choice, with no quantity dialog
        Intent destino = shadowOf(renglones).getNextStartedActivity();
        // Null here means no activity was started, the case the message describes.
        assertNotNull("a quantity dialog was shown", destino);
        assertEquals(activity_producto_a_mesa.class.getName(), destino.getComponent().getClassName());
        // The moved quantity travels as a string extra with four decimals.
        assertEquals("1.0000", destino.getStringExtra("cantidad"));
    }

    @Test
    public void eligeElProductoNuevoParaUnCambio() {
        RecyclerView mesas = pantalla.findViewById(R.id.mesas);
        Espera.hasta(() -> Sala.fila(mesas, mesa.optString("Descripcion") + "\n") != null);
        Sala.fila(mesas, mesa.optString("Descripcion") + "\n").performClick();
        // Btn_Camb_Productos opens the flow that swaps a line for another product.
        ShadowDialog.getLatestDialog().findViewById(R.id.Btn_Camb_Productos).performClick();
        SelectProductoACambiar renglones = Robolectric.buildActivity(SelectProductoACambiar.class,
                Espera.actividad(pantalla, SelectProductoACambiar.class)).setup().get();
        RecyclerView lista = renglones.findViewById(R.id.rvProductosComanda);
        Espera.hasta(() -> Sala.fila(lista, "Tacos al pastor") != null);
        Sala.fila(lista, "Tacos al pastor").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();

        SelectProductoNuevoCambio nuevo = Robolectric.buildActivity(SelectProductoNuevoCambio.class,
                Espera.actividad(renglones, SelectProductoNuevoCambio.class)).setup().get();
        Spinner clasificaciones = nuevo.findViewById(R.id.clasificaciones);
        // Waits until more than two classifications are listed; the loop selects "Platillos" if
        // present and otherwise leaves the selection as it is.
        Espera.hasta(() -> clasificaciones.getAdapter() != null && clasificaciones.getAdapter().getCount() > 2);
        for (int i = 0; i < clasificaciones.getAdapter().getCount(); i++) {
            if ("Platillos".equals(String.valueOf(clasificaciones.getAdapter().getItem(i)))) clasificaciones.setSelection(i);
        }
        RecyclerView productos = nuevo.findViewById(R.id.productos);
        // The test passes once "Agua de horchata" is listed; there is no assert after this wait.
        Espera.hasta(() -> Sala.fila(productos, "Agua de horchata") != null);
    }
}
