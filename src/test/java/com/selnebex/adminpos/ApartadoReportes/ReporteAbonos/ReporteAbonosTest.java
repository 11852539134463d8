/*
 * Drives the payments report screen after Espera.servidor runs before each test. One test records
 * a payment through the same "Abonar" call the store's payment screen uses, then reads it back
 * from the first page of the generated PDF. The other test expects a notice when the selected user
 * has no payments. Both build the activity with the usuario, basedatos and permiso extras. Both
 * also wait for the user spinner's adapter before pressing Generar_R, so the click acts on a
 * loaded user list.
 */
package com.selnebex.adminpos.ApartadoReportes.ReporteAbonos;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Spinner;

import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReporteAbonosTest {

    @Before
    public void servidor() {
        Espera.servidor();
    }

    /** An abono taken by admin on the seeded credit sale 901 (Abonar, as the Tienda abonos screen sends it) is in admin's PDF. */
    @Test
    public void reporteDeLosAbonosDelUsuario() throws Exception {
        // The payment is on account 901 with reference REF77, the two strings the PDF's first page
        // must show.
        com.selnebex.adminpos.Vistas.post("Abonar", "{\"Cuenta\":\"901\",\"Importe\":\"12.5\",\"Forma_Pago\":\"11\","
                + "\"Usuario\":\"admin\",\"Referencia\":\"REF77\",\"Folio_Devolucion\":\"0\",\"BaseDatos\":\"1001\"}");
        Intent intent = new Intent().putExtra("usuario", "admin").putExtra("basedatos", "1001").putExtra("permiso", "1");
        ActivityReporteAbonos pantalla = Robolectric.buildActivity(ActivityReporteAbonos.class, intent).setup().get();
        Spinner usuarios = pantalla.findViewById(R.id.usuarios);
        // Generar_R is clicked only once the spinner has its adapter, so the report is asked for a
        // user taken from a loaded list.
        Espera.hasta(() -> usuarios.getAdapter() != null);
        pantalla.findViewById(R.id.Generar_R).performClick();
        Intent visor = Espera.actividad(pantalla, com.selnebex.adminpos.Utils.ActivityVisualizadorPDF.class);
        com.itextpdf.text.pdf.PdfReader pdf = new com.itextpdf.text.pdf.PdfReader(visor.getStringExtra("path"));
        String texto = com.itextpdf.text.pdf.parser.PdfTextExtractor.getTextFromPage(pdf, 1);
        org.junit.Assert.assertTrue(texto, texto.contains("901") && texto.contains("REF77"));
    }

    /** The business's account has taken no payments. */
    @Test
    public void usuarioSinAbonosDaSuMensaje() {
        Intent intent = new Intent().putExtra("usuario", "admin").putExtra("basedatos", "1001").putExtra("permiso", "1");
        ActivityReporteAbonos pantalla = Robolectric.buildActivity(ActivityReporteAbonos.class, intent).setup().get();
        Spinner usuarios = pantalla.findViewById(R.id.usuarios);
        Espera.hasta(() -> usuarios.getAdapter() != null);
        // "admin" must be the default selection, so the report asked for is admin's, and this test
        // records no payment for it.
        assertEquals("admin", usuarios.getSelectedItem());
        pantalla.findViewById(R.id.Generar_R).performClick();
        Espera.hasta(() -> ShadowToast.showedToast("No tiene ning\u00fan abono"));
    }
}
