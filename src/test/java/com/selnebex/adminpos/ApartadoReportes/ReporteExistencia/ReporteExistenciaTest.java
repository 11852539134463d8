package com.selnebex.adminpos.ApartadoReportes.ReporteExistencia;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReporteExistenciaTest {

    @Before
    public void servidor() {
        Espera.servidor();
    }

    /** The general stock report of the seeded business, as a PDF, lists its products. */
    @Test
    public void reporteGeneralEnPdf() throws Exception {
        Intent intent = new Intent().putExtra("usuario", "admin").putExtra("basedatos", "1001").putExtra("permiso", "1");
        ActivityReporteExistencia pantalla = Robolectric.buildActivity(ActivityReporteExistencia.class, intent).setup().get();
        Fragment general = pantalla.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof Reporte_Exis_GeneralFragment).findFirst().get();
        general.getView().findViewById(R.id.buttonTodasExistencias).performClick();
        general.getView().findViewById(R.id.Exist_Generales).performClick();
        Intent visor = Espera.actividad(pantalla, com.selnebex.adminpos.Utils.ActivityVisualizadorPDF.class);
        com.itextpdf.text.pdf.PdfReader pdf = new com.itextpdf.text.pdf.PdfReader(visor.getStringExtra("path"));
        String texto = com.itextpdf.text.pdf.parser.PdfTextExtractor.getTextFromPage(pdf, 1);
        org.junit.Assert.assertTrue(texto, texto.contains("Refresco") && texto.contains("Galletas"));
    }

    /** A business with no product registered gets the server's message instead of a report. */
    @Test
    public void sinProductosDaSuMensaje() {
        Intent intent = new Intent().putExtra("usuario", "admin").putExtra("basedatos", "bd_sin_productos" + System.nanoTime()).putExtra("permiso", "1");
        ActivityReporteExistencia pantalla = Robolectric.buildActivity(ActivityReporteExistencia.class, intent).setup().get();
        Fragment general = pantalla.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof Reporte_Exis_GeneralFragment).findFirst().get();
        general.getView().findViewById(R.id.buttonTodasExistencias).performClick();
        general.getView().findViewById(R.id.Exist_Generales).performClick();
        Espera.hasta(() -> ShadowToast.showedToast("No hay productos de esa marca"));
    }
}
