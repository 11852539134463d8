/*
 * Drives the expense and abono receipts screen end to end against the test server, one tab at a
 * time. Each case first gets data into the back end, either through the app's own screens and
 * dialogs (expenses) or by posting straight to an endpoint (abonos). It then types today's date
 * into the tab's two date fields, runs the query and taps a row. The row's popup menu leads to a
 * PDF, whose text is read back with iText. The failure cases check that a missing network or a
 * deleted receipt leaves no viewer open and no wait dialog showing. `abrir` runs before every
 * case, so `pantalla` and `gastos` are always the fresh screen opened for it.
 */
package com.selnebex.adminpos.ApartadoReportes.GastosAbonosRealizados;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.selnebex.adminpos.ApartadoRegistro.ActivityGastos;
import com.selnebex.adminpos.ApartadoRegistro.Pantalla;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ActivityVisualizadorPDF;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.DialogGastosTienda;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class GastosAbonosRealizadosTest {

    /**
     * The screen under test, opened from the menu before each case.
     */
    private ActivityGastosAbonosRealizados pantalla;
    /**
     * The expense tab, found among the screen's fragments by its class rather than by position.
     */
    private Fragment gastos;

    @Before
    public void abrir() {
        // Starts the test server first so the screen's requests on setup have something to answer
        // them.
        Espera.servidor();
        pantalla = Robolectric.buildActivity(ActivityGastosAbonosRealizados.class,
                Pantalla.desdeMenu(ActivityGastosAbonosRealizados.class)).setup().get();
        // `get()` on the Optional fails the setup outright if the screen holds no expense tab.
        gastos = pantalla.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ComprobantesFragmentGastos).findFirst().get();
    }

    /** An expense type made in Registro > Gastos, then an expense recorded with DialogGastosTienda. */
    private String registrarGasto() {
        // `unico` gives the type a name of its own, so the later spinner and PDF checks cannot
        // match data from an earlier case.
        String tipo = Pantalla.unico("Papeleria");
        ActivityGastos registro = Robolectric.buildActivity(ActivityGastos.class, Pantalla.desdeMenu(ActivityGastos.class)).setup().get();
        // The type is created from the Registro screen, a separate activity built just for this
        // step.
        registro.findViewById(R.id.añadir_c).performClick();
        // The add button opens a dialog asynchronously, so its fields are filled only once it is
        // showing.
        Espera.hasta(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.descripcionRetiro)).setText(tipo);
        ShadowDialog.getLatestDialog().findViewById(R.id.agregarRetiro).performClick();
        // Waiting for this toast makes sure the type is saved before the expense dialog loads its
        // spinner; otherwise the spinner could lack it.
        Espera.hasta(() -> "Tipo de gasto agregado".equals(ShadowToast.getTextOfLatestToast()));

        String nota = Pantalla.unico("Hojas");
        // The expense dialog is shown on the receipts screen's fragment manager, so its requests
        // run while that screen is the live one.
        new DialogGastosTienda().show(pantalla.getSupportFragmentManager(), "gastos");
        // The spinner fills from the server after the dialog appears, so selection waits until it
        // has at least one entry.
        Espera.hasta(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tiposRetiros) != null
                && ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.tiposRetiros)).getCount() > 0);
        // The dialog is read once and kept, so later toasts or dialogs cannot change which one is
        // filled.
        Dialog d = ShadowDialog.getLatestDialog();
        Spinner tipos = d.findViewById(R.id.tiposRetiros);
        tipos.setSelection(tipos.getCount() - 1); // the newest type
        ((EditText) d.findViewById(R.id.observaciones)).setText(nota);
        ((EditText) d.findViewById(R.id.retiroImporte)).setText("75.5");
        d.findViewById(R.id.agregarRetiro).performClick();
        // The printing toast is the sign that the expense was accepted; the method returns its
        // note so callers can look for it in the PDF.
        Espera.hasta(() -> "Imprimiendo...".equals(ShadowToast.getTextOfLatestToast()));
        return nota;
    }

    @Test
    public void elGastoSaleEnLosComprobantesYSuDetalle() throws Exception {
        String nota = registrarGasto();
        // Both date fields take eight digits, year then month then day, with no separators.
        String hoy = new SimpleDateFormat("yyyyMMdd").format(new Date());
        ((EditText) gastos.getView().findViewById(R.id.fechai)).setText(hoy);
        ((EditText) gastos.getView().findViewById(R.id.fechaf)).setText(hoy);
        gastos.getView().findViewById(R.id.consultar).performClick();
        RecyclerView lista = gastos.getView().findViewById(R.id.gastos);
        // The query answers asynchronously; rows exist only once the adapter is set and counts at
        // least one.
        Espera.hasta(() -> lista.getAdapter() != null && lista.getAdapter().getItemCount() > 0);
        // Nothing lays the list out under Robolectric on its own, so a manual measure and layout
        // are needed before any view holder exists.
        lista.measure(0, 0);
        lista.layout(0, 0, 1000, 4000);
        int ultimo = lista.getAdapter().getItemCount() - 1;
        // The newest expense is the last row; scrolling there and laying out again binds that row,
        // so its view holder is no longer null.
        lista.scrollToPosition(ultimo);
        lista.layout(0, 0, 1000, 4000);
        lista.findViewHolderForAdapterPosition(ultimo).itemView.performClick();
        // The row's menu (Detalles, Imprimir)
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Position 0 of the popup is Detalles, which opens the PDF viewer.
        menu.performItemClick(null, 0, 0);
        Intent visor = Espera.actividad(pantalla, ActivityVisualizadorPDF.class);
        // The viewer's intent carries the file path of the generated PDF under the "path" extra.
        PdfReader pdf = new PdfReader(visor.getStringExtra("path"));
        String texto = "";
        // iText numbers pages from 1, so the loop runs to `getNumberOfPages()` inclusive and joins
        // the text of every page.
        for (int i = 1; i <= pdf.getNumberOfPages(); i++) texto += PdfTextExtractor.getTextFromPage(pdf, i);
        // The extracted text is the failure message, so a miss shows what the PDF actually held.
        assertTrue(texto, texto.contains(nota));
    }

    /** Takes an abono on the seeded credit sale 901 (Abonar, as the Tienda abonos screen sends it) and asks the screen's Abonos tab for today's. */
    private static RecyclerView abonosDeHoy(ActivityGastosAbonosRealizados pantalla) {
        // The abono goes straight to the back end with no UI involved; 12.5 is the amount the
        // detail test later looks for.
        com.selnebex.adminpos.Vistas.post("Abonar", "{\"Cuenta\":\"901\",\"Importe\":\"12.5\",\"Forma_Pago\":\"11\","
                + "\"Usuario\":\"admin\",\"Referencia\":\"\",\"Folio_Devolucion\":\"0\",\"BaseDatos\":\"1001\"}");
        // The abono tab is looked up on the activity passed in, which may be a recreated one
        // rather than the field.
        Fragment abonos = pantalla.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ComprobantesFragmentAbonos).findFirst().get();
        String hoy = new SimpleDateFormat("yyyyMMdd").format(new Date());
        ((EditText) abonos.getView().findViewById(R.id.fechai)).setText(hoy);
        ((EditText) abonos.getView().findViewById(R.id.fechaf)).setText(hoy);
        abonos.getView().findViewById(R.id.consultar).performClick();
        // The list is returned right after the query is sent; callers wait on it themselves.
        return abonos.getView().findViewById(R.id.abonos);
    }

    /** An abono taken on the seeded credit sale 901 shows in its tab and detail. */
    @Test
    public void elAbonoSaleEnLosComprobantesYSuDetalle() throws Exception {
        RecyclerView lista = abonosDeHoy(pantalla);
        // Row 0 is taken as the abono just posted.
        com.selnebex.adminpos.Vistas.fila(lista, 0).performClick();
        com.selnebex.adminpos.Vistas.elegirDelMenu("Detalles");
        Intent visor = Espera.actividad(pantalla, ActivityVisualizadorPDF.class);
        PdfReader pdf = new PdfReader(visor.getStringExtra("path"));
        // Only page 1 is read; the abono detail is expected to fit on it.
        String texto = PdfTextExtractor.getTextFromPage(pdf, 1);
        assertTrue(texto, texto.contains("901") && texto.contains("12.5"));
    }

    /** Turning the device re-creates both tabs; the Abonos tab still finds today's abono of its business. */
    @Test
    public void losComprobantesAguantanGirarLaPantalla() {
        org.robolectric.android.controller.ActivityController<ActivityGastosAbonosRealizados> control = Robolectric.buildActivity(
                ActivityGastosAbonosRealizados.class, Pantalla.desdeMenu(ActivityGastosAbonosRealizados.class)).setup();
        // `recreate()` builds a new activity instance; `get()` hands that one, not the old one, to
        // the helper.
        RecyclerView lista = abonosDeHoy(control.recreate().get());
        // The case passes once the recreated tab's list shows at least one row.
        Espera.hasta(() -> lista.getAdapter() != null && lista.getAdapter().getItemCount() > 0);
    }

    @Test
    public void sinFechasDaSuMensaje() {
        // With both date fields empty the query is refused before any request is made.
        gastos.getView().findViewById(R.id.consultar).performClick();
        assertEquals("Falta llenar las fechas", ShadowToast.getTextOfLatestToast());
    }

    /** The abono's reprint finds no network: nothing is printed, the wait closes, and the app does not crash. */
    @Test
    public void reimprimirUnAbonoSinRedNoCierraLaApp() {
        // The row is fetched while the network is still up, so the list is filled before the
        // endpoint is cut.
        android.view.View fila = com.selnebex.adminpos.Vistas.fila(abonosDeHoy(pantalla), 0);
        // Only the ReimprimirAbonos call is made to fail, for the length of this block.
        Espera.sinRedPara("ReimprimirAbonos", () -> {
            fila.performClick();
            com.selnebex.adminpos.Vistas.elegirDelMenu("Imprimir");
            // Idling the main looper runs the failed response's callbacks before the assertion.
            shadowOf(android.os.Looper.getMainLooper()).idle();
        });
        // The latest dialog is the wait shown during the reprint; it must be closed after the
        // failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The abono is gone from the back end when its detail is asked: no PDF, and the app does not crash. */
    @Test
    public void elDetalleDeUnAbonoQueYaNoEstaNoCierraLaApp() throws Exception {
        android.view.View fila = com.selnebex.adminpos.Vistas.fila(abonosDeHoy(pantalla), 0);
        // The row view was captured before reseeding, so it still points at an abono the back end
        // no longer has.
        Espera.semilla(); // the receipts this case made are gone, as when one is deleted meanwhile
        fila.performClick();
        com.selnebex.adminpos.Vistas.elegirDelMenu("Detalles");
        // Waiting until no requests are pending keeps the null check from passing before the
        // detail call has answered.
        Espera.hasta(Espera::sinPeticiones);
        // No started activity means no PDF viewer was opened for the missing abono.
        assertNull(shadowOf(pantalla).getNextStartedActivity());
    }

    /** The expense is gone from the back end when its detail is asked: no PDF, and the app does not crash. */
    @Test
    public void elDetalleDeUnGastoQueYaNoEstaNoCierraLaApp() throws Exception {
        // The note is not needed here; the expense only has to exist so the list has a row.
        registrarGasto();
        String hoy = new SimpleDateFormat("yyyyMMdd").format(new Date());
        ((EditText) gastos.getView().findViewById(R.id.fechai)).setText(hoy);
        ((EditText) gastos.getView().findViewById(R.id.fechaf)).setText(hoy);
        gastos.getView().findViewById(R.id.consultar).performClick();
        // Row 0 is tapped here, unlike the newest-row choice in the first expense test.
        android.view.View fila = com.selnebex.adminpos.Vistas.fila(gastos.getView().findViewById(R.id.gastos), 0);
        Espera.semilla(); // the receipts this case made are gone, as when one is deleted meanwhile
        // Clearing the queue means the final null check sees only activities started after the
        // tap.
        shadowOf(pantalla).clearNextStartedActivities(); // the permission request of the expense dialog
        fila.performClick();
        com.selnebex.adminpos.Vistas.elegirDelMenu("Detalles");
        Espera.hasta(Espera::sinPeticiones);
        assertNull(shadowOf(pantalla).getNextStartedActivity());
    }
}
