/*
 * Checks the profit report screen. Its day tab yields a PDF and its range tab an Excel file. A
 * sale made through the app shows under its product's classification, and the range tab refuses to
 * run without dates. Each test finds a tab's fragment by class, waits for its classification
 * spinner before clicking, and reads output through Documentos.
 */
package com.selnebex.adminpos.ApartadoReportes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.selnebex.adminpos.ApartadoReportes.ReporteUtilidades.ActivityReporteUtilidades;
import com.selnebex.adminpos.ApartadoReportes.ReporteUtilidades.Diario_Utilidades;
import com.selnebex.adminpos.ApartadoReportes.ReporteUtilidades.Rangos_Utilidad_sencillo;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ReporteUtilidadesTest {

    private ActivityReporteUtilidades pantalla;

    @Before
    public void abrir() throws Exception {
        Espera.servidor();
        pantalla = Robolectric.buildActivity(ActivityReporteUtilidades.class,
                Documentos.intent(ActivityReporteUtilidades.class)).setup().get();
    }

    /** The tab's view once its classifications have loaded. */
    private View pestana(Class<? extends Fragment> clase) {
        // Walks every attached fragment and keeps the last one of the given class. If none
        // matches, f stays null and getView throws.
        Fragment f = null;
        for (Fragment x : pantalla.getSupportFragmentManager().getFragments()) if (clase.isInstance(x)) f = x;
        Spinner spinner = f.getView().findViewById(R.id.spinnerclasificacion);
        Espera.hasta(() -> spinner.getAdapter() != null);
        return f.getView();
    }

    @Test
    public void utilidadDelDiaYPorRango() throws Exception {
        pestana(Diario_Utilidades.class).findViewById(R.id.Generar).performClick();
        assertTrue(Documentos.pdfAbierto(pantalla).contains("Refresco"));

        View rango = pestana(Rangos_Utilidad_sencillo.class);
        // Locale.US keeps the digits ASCII whatever the default locale, and the same eight-digit
        // date fills both ends of the range.
        String hoy = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        ((EditText) rango.findViewById(R.id.fechai)).setText(hoy);
        ((EditText) rango.findViewById(R.id.fechaf)).setText(hoy);
        rango.findViewById(R.id.botonazoexcel).performClick();
        assertTrue(Documentos.excel("Reporte Utilidad Rango").contains("Tacos"));
    }

    /** A sale made in the app keeps its product's classification and cost: the day's profit of "Platillos" shows them. */
    @Test
    public void ventaDeLaAppPorClasificacion() throws Exception {
        // venderPlatillo sells a dish through the app and returns the name the PDF must list.
        String platillo = ProductosVendidosTest.venderPlatillo();
        View diario = pestana(Diario_Utilidades.class);
        Spinner clasificaciones = diario.findViewById(R.id.spinnerclasificacion);
        // Selects the "Platillos" entry, with the last match winning. Without a match, the default
        // classification stays selected.
        for (int i = 0; i < clasificaciones.getCount(); i++) {
            if (clasificaciones.getItemAtPosition(i).equals("Platillos")) clasificaciones.setSelection(i);
        }
        diario.findViewById(R.id.Generar).performClick();
        String pdf = Documentos.pdfAbierto(pantalla);
        assertTrue(pdf, pdf.contains(platillo) && pdf.contains("-$20.00"));
    }

    @Test
    public void rangoSinFechasDaSuMensaje() {
        pestana(Rangos_Utilidad_sencillo.class).findViewById(R.id.botonazo).performClick();
        // Asserted right after the click, so the empty-date check runs before any request.
        assertEquals("Error, no se ingresaron las fechas", ShadowToast.getTextOfLatestToast());
    }
}
