/*
 * Tests the payroll report screen. Payments are recorded through DialogNomina, opened from the
 * charge screen's menu. They are read back from the day tab as a PDF, or from the range tab as an
 * Excel file whose save notice is checked. The format chooser is the latest AlertDialog: its list
 * item 0 leads to the PDF viewer and item 1 to the saved Excel. The range tab refuses to run
 * without dates and shows its toast on the click itself.
 */
package com.selnebex.adminpos.ApartadoReportes.ReporteNomina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ActivityVisualizadorPDF;
import com.selnebex.adminpos.ApartadoRestaurante.CobrarCuenta.ActivityCobrarCuenta;
import com.selnebex.adminpos.ApartadoRestaurante.Sala;
import com.selnebex.adminpos.Vistas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ReporteNominaTest {

    private ActivityReporteNomina pantalla;

    @Before
    public void abrir() {
        Espera.servidor();
        // As on a device, the public Download folder lies under the external storage (FileProvider's external-path)
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        // The extras Admin_Menu puts for every screen
        Intent intent = new Intent().putExtra("usuario", "admin").putExtra("basedatos", "1001").putExtra("permiso", "1");
        pantalla = Robolectric.buildActivity(ActivityReporteNomina.class, intent).setup().get();
    }

    /** DialogNomina, from the charge screen's menu (admin's seeded cash box is open), records a payment for "admin". */
    private String registrarNomina() {
        // nanoTime makes the note unique, so the PDF assertion can only match the payment this
        // test recorded.
        String nota = "Semana " + System.nanoTime();
        pedirNomina("150", nota);
        // "Imprimiendo..." is taken as the sign that the payment went through.
        Espera.hasta(() -> "Imprimiendo...".equals(ShadowToast.getTextOfLatestToast()));
        return nota;
    }

    /** Fills DialogNomina, from the charge screen's menu, for "admin" with this amount and note, and confirms. */
    private static void pedirNomina(String importe, String nota) {
        // A fresh charge screen is built from Sala.intent. Its menu is opened and "Nomina" picked,
        // and the staff spinner must be filled before a person is selected.
        ActivityCobrarCuenta cobro = Robolectric.buildActivity(ActivityCobrarCuenta.class, Sala.intent(ActivityCobrarCuenta.class)).setup().get();
        cobro.findViewById(R.id.menu).performClick();
        Vistas.elegirDelMenu("Nomina");
        Dialog dialogo = Vistas.dialogo(cobro, "ventana registrar nomina");
        Espera.hasta(() -> ((Spinner) dialogo.findViewById(R.id.personal)).getCount() > 0);
        Spinner personal = dialogo.findViewById(R.id.personal);
        personal.setSelection(0); // "admin", the business's own account
        ((EditText) dialogo.findViewById(R.id.observaciones)).setText(nota);
        ((EditText) dialogo.findViewById(R.id.nominaImporte)).setText(importe);
        dialogo.findViewById(R.id.agregarNomina).performClick();
    }

    @Test
    public void importeSinCifrasDaSuMensaje() {
        // "." has no digit, so the amount is rejected at once, and the toast is asserted without
        // waiting.
        pedirNomina(".", "Semana");
        assertEquals("Importe no válido", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns Rangos_Nomina for i 0 and Diario_Nomina for any other i. For example, with i 1 the
     * first clause keeps only fragments that are not Rangos_Nomina, and the second then leaves
     * Diario_Nomina.
     */
    private Fragment pestana(int i) {
        ViewPager vp = pantalla.findViewById(R.id.viewpager_U);
        vp.setCurrentItem(i);
        return pantalla.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof Rangos_Nomina == (i == 0) && (f instanceof Rangos_Nomina || f instanceof Diario_Nomina))
                .findFirst().get();
    }

    /**
     * Clicks row opcion of the latest dialog's list. That dialog must be an androidx AlertDialog,
     * or the cast fails.
     */
    private void elegirFormato(int opcion) {
        Dialog d = ShadowDialog.getLatestDialog();
        ListView lista = ((androidx.appcompat.app.AlertDialog) d).getListView();
        lista.performItemClick(lista.getChildAt(opcion), opcion, opcion);
    }

    @Test
    public void nominaDelDiaSaleEnElPdf() throws Exception {
        String nota = registrarNomina();
        Fragment diario = pestana(1);
        Spinner personal = diario.getView().findViewById(R.id.spinnerpersonal);
        Espera.hasta(() -> personal.getCount() > 1);
        personal.setSelection(1); // "admin" after "Todo el Personal"
        diario.getView().findViewById(R.id.Generar).performClick();
        elegirFormato(0);
        Intent visor = Espera.actividad(pantalla, ActivityVisualizadorPDF.class);
        String texto = PdfTextExtractor.getTextFromPage(new PdfReader(visor.getStringExtra("path")), 1);
        assertTrue(texto, texto.contains(nota));
    }

    @Test
    public void nominaPorRangoDaElExcel() {
        registrarNomina();
        Fragment rangos = pestana(0);
        // yyyyMMdd with no separators is the form this test types into both range fields, with
        // today as both ends.
        String hoy = new SimpleDateFormat("yyyyMMdd").format(new Date());
        ((EditText) rangos.getView().findViewById(R.id.fechai)).setText(hoy);
        ((EditText) rangos.getView().findViewById(R.id.fechaf)).setText(hoy);
        Spinner personal = rangos.getView().findViewById(R.id.spinnerpersonal);
        Espera.hasta(() -> personal.getCount() > 1);
        rangos.getView().findViewById(R.id.botonazo).performClick();
        elegirFormato(1);
        // The saved path must have one folder segment between Descargas and Excel, matched by
        // [^/]+, and end in the report name. String.valueOf turns a missing toast into "null", so
        // matches never sees null.
        Espera.hasta(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).matches("Se guardo en: Descargas/[^/]+/Excel/Reporte de Nomina Por Rango"));
    }

    @Test
    public void rangoSinFechasDaSuMensaje() {
        Fragment rangos = pestana(0);
        Spinner personal = rangos.getView().findViewById(R.id.spinnerpersonal);
        Espera.hasta(() -> personal.getCount() > 0);
        rangos.getView().findViewById(R.id.botonazo).performClick();
        assertEquals("Error, no se ingresaron las fechas", ShadowToast.getTextOfLatestToast());
    }
}
