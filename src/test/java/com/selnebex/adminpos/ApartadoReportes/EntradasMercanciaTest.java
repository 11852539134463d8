/*
 * Opens the goods-receipt report with the standard report extras and waits for its list to load.
 * It checks that the summary PDF names "Proveedor Demo", then taps the first row and checks that
 * the detail PDF and the Excel in the report's folder both list "Refresco".
 */
package com.selnebex.adminpos.ApartadoReportes;

import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EntradasMercanciaTest {

    @Before
    public void servidor() throws Exception {
        Espera.servidor();
    }

    @Test
    public void resumenEnPdfYDetalleAlTocar() throws Exception {
        ActivityEntradasMercancia pantalla = Robolectric.buildActivity(ActivityEntradasMercancia.class,
                Documentos.intent(ActivityEntradasMercancia.class)).setup().get();
        RecyclerView lista = pantalla.findViewById(R.id.lventrada);
        Espera.hasta(() -> lista.getAdapter() != null && lista.getAdapter().getItemCount() > 0);

        pantalla.findViewById(R.id.btn_general_entrada).performClick();
        assertTrue(Documentos.pdfAbierto(pantalla).contains("Proveedor Demo"));

        // measure(0, 0) is UNSPECIFIED; the fixed 1000x1000 layout that follows creates holders
        // for the visible rows, so row 0 has one to click.
        lista.measure(0, 0);
        lista.layout(0, 0, 1000, 1000);
        lista.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(Documentos.pdfAbierto(pantalla).contains("Refresco"));
        // No export button is pressed before this read; the file is the newest in that folder
        // after the detail tap.
        assertTrue(Documentos.excel("Reporte de Entrada de Mercancia").contains("Refresco"));
    }
}
