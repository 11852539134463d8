/*
 * Checks the top-sellers bar chart. After setup, the chart fills from the server with the best
 * seller as its first x-axis label. A query over a day with no sales clears the chart and shows a
 * toast, and a query without dates shows its own toast.
 */
package com.selnebex.adminpos.ApartadoReportes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.github.mikephil.charting.charts.BarChart;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TopVentasTest {

    private ActivityTopVentas pantalla;

    @Before
    public void abrir() {
        Espera.servidor();
        pantalla = Robolectric.buildActivity(ActivityTopVentas.class, Documentos.intent(ActivityTopVentas.class)).setup().get();
    }

    @Test
    public void graficaLosMasVendidosYPorFechas() {
        BarChart grafica = pantalla.findViewById(R.id.barChart);
        // The chart's data is filled only once the server answers, so the label is read after
        // waiting for it.
        Espera.hasta(() -> grafica.getData() != null);
        assertEquals("Refresco", grafica.getXAxis().getValueFormatter().getFormattedValue(0));

        ((EditText) pantalla.findViewById(R.id.FechaInicial)).setText("2000/01/01 00:00");
        ((EditText) pantalla.findViewById(R.id.FechaFinal)).setText("2000/01/02 00:00");
        pantalla.findViewById(R.id.consultar).performClick();
        // The reply for 2000/01/01 to 2000/01/02, a day holding none of the seeded sales, arrives
        // asynchronously, so the test waits for any toast before comparing its text.
        Espera.hasta(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No hay ventas", ShadowToast.getTextOfLatestToast());
        // The earlier results are cleared: the chart's data is set back to null, not left showing
        // the previous bars.
        assertNull(grafica.getData());
    }

    @Test
    public void sinFechaDaSuMensaje() {
        pantalla.findViewById(R.id.consultar).performClick();
        assertEquals("Seleccione una fecha", ShadowToast.getTextOfLatestToast());
    }
}
