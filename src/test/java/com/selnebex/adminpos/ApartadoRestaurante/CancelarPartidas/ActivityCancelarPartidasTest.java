/*
 * Robolectric tests for the screen that cancels or reduces lines of a table's order. Set-up makes
 * a table with three waters at 25 and opens ActivityCancelarPartidas; abrirRenglon() taps the
 * table, then its line, and waits for the cancel dialog, recognised by its delete button. Tests
 * check a reduction through Sala.post, refresh the table list, read the toast for a missing
 * reason, and recreate the screen to see which dialogs come back, the PIN dialog included.
 */
package com.selnebex.adminpos.ApartadoRestaurante.CancelarPartidas;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selnebex.adminpos.ApartadoRestaurante.Sala;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ActivityCancelarPartidasTest {

    private ActivityCancelarPartidas pantalla;
    private JSONObject mesa;

    @Before
    public void abrir() throws Exception {
        Espera.servidor();
        mesa = Sala.mesaConComanda("Agua de horchata", 3, 25);
        pantalla = Robolectric.buildActivity(ActivityCancelarPartidas.class, Sala.intent(ActivityCancelarPartidas.class)).setup().get();
    }

    /** Taps the table, then its line: the cancel dialog opens. */
    private Dialog abrirRenglon() {
        RecyclerView mesas = pantalla.findViewById(R.id.mesas);
        // Unlike the changes screen, the tile here is matched by its description with no trailing
        // newline.
        Espera.hasta(() -> Sala.fila(mesas, mesa.optString("Descripcion")) != null);
        Sala.fila(mesas, mesa.optString("Descripcion")).performClick();
        RecyclerView productos = pantalla.findViewById(R.id.rvProductosComanda);
        Espera.hasta(() -> Sala.fila(productos, "Agua de horchata") != null);
        Sala.fila(productos, "Agua de horchata").performClick();
        Espera.hasta(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.delete) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void reduceUnRenglonConMotivo() throws Exception {
        Dialog dialogo = abrirRenglon();
        // One press on a line of 3 units; the check below expects 1.0000 left after it.
        dialogo.findViewById(R.id.Btn_Menos).performClick();
        ((EditText) dialogo.findViewById(R.id.txt_observacion)).setText("El cliente cambio de opinion");
        // dialogoModificar asks for confirmation, which the next line accepts with the positive
        // button.
        dialogo.findViewById(R.id.dialogoModificar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Espera.hasta(() -> "Datos modificados con Éxito".equals(ShadowToast.getTextOfLatestToast()));

        String comanda = new JSONObject(Sala.post("ObtenerComandaVoley", "basedatos", "1001", "mesa", mesa.getString("Mesa")))
                .getJSONArray("Imprimir").getJSONObject(0).getString("Comanda");
        String renglones = Sala.post("ObtenerCancelarComanda", "comanda", comanda);
        assertTrue(renglones, renglones.contains("\"Cantidad\":\"1.0000\""));
    }

    @Test
    public void alRefrescarMuestraLasMesasDeNuevo() throws Exception {
        RecyclerView mesas = pantalla.findViewById(R.id.mesas);
        Espera.hasta(() -> Sala.fila(mesas, mesa.optString("Descripcion")) != null);
        // Created after the first list is shown, so this table only appears if the refresh reloads
        // the list.
        JSONObject otra = Sala.mesaConComanda("Agua de horchata", 2, 25);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pantalla.findViewById(R.id.refrescar), "mListener")).onRefresh();
        Espera.hasta(() -> Sala.fila(mesas, otra.optString("Descripcion")) != null);
    }

    @Test
    public void sinMotivoDaSuMensaje() {
        Dialog dialogo = abrirRenglon();
        // Delete with the reason box empty gives the toast at once, which is read without waiting.
        dialogo.findViewById(R.id.delete).performClick();
        assertEquals("Ingrese una observación", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dialogoAbiertoSeCierraSinFallarAlRecrearLaPantalla() {
        ActivityController<ActivityCancelarPartidas> c = Robolectric.buildActivity(ActivityCancelarPartidas.class,
                Sala.intent(ActivityCancelarPartidas.class)).setup();
        pantalla = c.get();
        abrirRenglon();
        c.recreate();
        shadowOf(getMainLooper()).idle();
        assertTrue(c.get().getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof DialogoCancelarProducto));
    }

    @Test
    public void trasRecrearLaPantallaUnaMesaMuestraSusRenglones() {
        ActivityController<ActivityCancelarPartidas> c = Robolectric.buildActivity(ActivityCancelarPartidas.class,
                Sala.intent(ActivityCancelarPartidas.class)).setup();
        // Recreated right after setup, so the tables load on the new instance; abrirRenglon must
        // still reach the line dialog.
        c.recreate();
        pantalla = c.get();
        abrirRenglon();
    }

    /** The PIN asked on opening is asked again, once, after a recreation: the recreated one, without its code, closes. */
    @Test
    public void pinAbiertoSeVuelveAPedirSinFallarAlRecrearLaPantalla() throws Exception {
        // Saves business settings PACC=1 and ACC=1234, and the Intent carries "Usuario"=true; with
        // these, the first wait expects exactly one PIN dialog showing.
        Sala.post("AjustesNegocios28", "BaseDatos", "1001", "PACC", "1", "ACC", "1234");
        Intent intent = Sala.intent(ActivityCancelarPartidas.class).putExtra("Usuario", true);
        ActivityController<ActivityCancelarPartidas> c = Robolectric.buildActivity(ActivityCancelarPartidas.class, intent).setup();
        Espera.hasta(() -> pines(c.get()) == 1);
        c.recreate();
        // Waiting for no pending requests as well gives a late second PIN dialog the chance to
        // appear before counting.
        Espera.hasta(() -> pines(c.get()) == 1 && Espera.sinPeticiones());
        // Counts every DialogIngresarPin fragment, showing or not, so a leftover hidden one fails
        // the check too.
        assertEquals(1, c.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof DialogIngresarPin).count());
    }

    /** How many PIN dialogs the screen shows. */
    private static long pines(ActivityCancelarPartidas p) {
        // Only fragments whose Dialog exists and is showing are counted.
        return p.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof DialogIngresarPin
                && ((DialogIngresarPin) f).getDialog() != null && ((DialogIngresarPin) f).getDialog().isShowing()).count();
    }
}
