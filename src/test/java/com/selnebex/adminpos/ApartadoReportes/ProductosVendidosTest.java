/*
 * Checks the products-sold report screen, whose range, daily and monthly tabs each produce a
 * ticket, PDF or Excel file. Before any button is pressed, `pestana` finds a tab and waits for its
 * classification spinner to load from the server, then picks an entry. Output is read through
 * `Documentos`: a supplier for printed text, the opened PDF's text, or a named Excel file.
 * `venderPlatillo` creates a product and a sale through the same endpoints the app uses, so the
 * report filters can be checked against a row made today. `abrir` opens a fresh screen for each
 * case after starting the server.
 */
package com.selnebex.adminpos.ApartadoReportes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.selnebex.adminpos.ApartadoReportes.ConsultaProductosVendidos.ActivityConsultaProductosVendidos;
import com.selnebex.adminpos.ApartadoReportes.ConsultaProductosVendidos.Diario_ventas_realizadas;
import com.selnebex.adminpos.ApartadoReportes.ConsultaProductosVendidos.Meses_ventas_realizadas;
import com.selnebex.adminpos.ApartadoReportes.ConsultaProductosVendidos.Rango_ventas_realizadas;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Vistas;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class ProductosVendidosTest {

    /**
     * The screen under test; every tab lookup goes through its fragment manager.
     */
    private ActivityConsultaProductosVendidos pantalla;

    @Before
    public void abrir() throws Exception {
        Espera.servidor();
        // `Documentos.intent` supplies the launch intent, as it does for the ticket screen.
        pantalla = Robolectric.buildActivity(ActivityConsultaProductosVendidos.class,
                Documentos.intent(ActivityConsultaProductosVendidos.class)).setup().get();
    }

    /** The tab's view, once its spinner of classifications (or kitchens) has loaded and the first is chosen. */
    private View pestana(Class<? extends Fragment> clase) {
        Fragment f = null;
        // The loop keeps the last matching fragment; with no match `f` stays null and the next
        // line fails.
        for (Fragment x : pantalla.getSupportFragmentManager().getFragments()) if (clase.isInstance(x)) f = x;
        Spinner spinner = f.getView().findViewById(R.id.clasificaciones);
        // The spinner's adapter is set only after the server answers, so it is awaited first.
        Espera.hasta(() -> spinner.getAdapter() != null);
        // The listener is called by hand with position 0, so the tab acts on the first entry
        // without relying on a selection change being reported.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 0, 0);
        return f.getView();
    }

    /** Picks choice i (Ticket, PDF, Excel) of the range tab as soon as the choices are on screen. */
    private static void opcion(int i) {
        // The choices dialog is checked once before waiting, so a dialog already on screen is used
        // at once.
        if (!opciones()) Espera.hasta(ProductosVendidosTest::opciones);
        Documentos.elegir(i);
    }

    private static boolean opciones() {
        // The choices count as shown only when the latest dialog is an AppCompat AlertDialog with
        // a list view, the form of the Ticket/PDF/Excel picker.
        return ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null;
    }

    /** The range ticket lists the products sold in the range, even when Ticket is picked at once. */
    @Test
    public void porRangoImprimeElTicket() throws Exception {
        // The printer supplier is taken before the tap, so it collects everything printed
        // afterwards.
        Supplier<String> impreso = Documentos.impresora();
        View rango = pestana(Rango_ventas_realizadas.class);
        ((EditText) rango.findViewById(R.id.FechaInicial)).setText("2000/01/01 00:00");
        ((EditText) rango.findViewById(R.id.FechaFinal)).setText("2999/12/31 23:59");
        rango.findViewById(R.id.botonazo).performClick();
        opcion(0);
        // Printing runs asynchronously, so the check waits until the seeded "Refresco" appears in
        // the printed text.
        Espera.hasta(() -> impreso.get().contains("Refresco"));
    }

    @Test
    public void porRangoDiaYMes() throws Exception {
        View rango = pestana(Rango_ventas_realizadas.class);
        ((EditText) rango.findViewById(R.id.FechaInicial)).setText("2000/01/01 00:00");
        ((EditText) rango.findViewById(R.id.FechaFinal)).setText("2999/12/31 23:59");
        rango.findViewById(R.id.botonazo).performClick();
        // Choice 1 is PDF, whose text `pdfAbierto` reads from the screen's opened viewer.
        opcion(1);
        assertTrue(Documentos.pdfAbierto(pantalla).contains("Refresco"));

        // The daily tab needs no dates; Generar reports on its own day, which holds the seeded
        // "Tacos".
        pestana(Diario_ventas_realizadas.class).findViewById(R.id.Generar).performClick();
        assertTrue(Documentos.pdfAbierto(pantalla).contains("Tacos"));

        View mes = pestana(Meses_ventas_realizadas.class);
        Spinner meses = mes.findViewById(R.id.mes);
        // The last month in the spinner is chosen so the month of the seeded "Refresco" sale is
        // covered.
        meses.setSelection(meses.getCount() - 1);
        mes.findViewById(R.id.botonexcel).performClick();
        // The Excel file is found by its title and its contents are searched as text.
        assertTrue(Documentos.excel("Productos Vendidos Mensual").contains("Refresco"));
    }

    /**
     * Sells today, through the sale endpoint the store and the charge screen call, a new dish of
     * "Platillos", made in "Cocina Principal", that costs 20.00; returns its name.
     */
    static String venderPlatillo() throws Exception {
        // `nanoTime` makes the dish name unique, so the filtered reports cannot match an older
        // dish.
        String nombre = "Pozole " + System.nanoTime();
        // The first kitchen the server returns is used; the filter test later selects "Cocina
        // Principal" by name.
        String cocina = new JSONObject(Vistas.post("ObtenerCocinaVoley", "{\"basedatos\":\"1001\"}"))
                .getJSONArray("Cocina").getJSONObject(0).getString("Cocina");
        JSONArray clasificaciones = new JSONObject(Vistas.post("select_clasificacion", "{\"Modo\":\"1\",\"BaseDatos\":\"1001\"}"))
                .getJSONArray("insertar");
        String clasificacion = "";
        // Scans every classification and keeps the ID of the one named "Platillos"; if none
        // matches, an empty string is sent.
        for (int i = 0; i < clasificaciones.length(); i++) {
            if (clasificaciones.getJSONObject(i).getString("Descripcion").equals("Platillos")) clasificacion = clasificaciones.getJSONObject(i).getString("ID");
        }
        // Id "0" asks for a new product, selling at 50 and costing 20; the new product's number is
        // read back from the "insertar" array.
        String id = new JSONObject(Vistas.post("CrearActualizarProducto", "{\"id\":\"0\",\"basedatos\":\"1001\",\"Usuario\":\"admin\",\"Activo\":\"1\","
                + "\"Descripcion\":\"" + nombre + "\",\"Precio1\":\"50\",\"Costo\":\"20\",\"Clasificacion\":\"" + clasificacion + "\",\"cocina\":\"" + cocina + "\"}"))
                .getJSONArray("insertar").getJSONObject(0).getString("Producto");
        // The cart holds one unit at 50, so Importe 50 equals 1 × 50; the product ID is written
        // without quotes, as a number.
        Vistas.post("Insertar_Ventas3_Volley7", "{\"basedatos\":\"1001\",\"Usuario\":\"admin\",\"Importe\":\"50\",\"carrito\":"
                + "[{\"ID\":" + id + ",\"Titlee\":\"" + nombre + "\",\"Cantidadd\":1,\"Precioo\":\"50\"}]}");
        return nombre;
    }

    /** The tab's view with the spinner entry shown as texto chosen. */
    private View pestana(Class<? extends Fragment> clase, String texto) {
        // The base `pestana` already picked position 0, so with no match the tab keeps that entry.
        View v = pestana(clase);
        Spinner spinner = v.findViewById(R.id.clasificaciones);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Every entry equal to `texto` is picked in turn; with duplicates the last one wins.
            if (spinner.getItemAtPosition(i).equals(texto)) spinner.getOnItemSelectedListener().onItemSelected(spinner, null, i, i);
        }
        return v;
    }

    /** A sale made in the app keeps its product's kitchen and classification: the filtered reports list it. */
    @Test
    public void ventaDeLaAppPorCocinaYClasificacion() throws Exception {
        String platillo = venderPlatillo();
        // Filtering the range tab by kitchen checks that the sale kept its product's kitchen.
        View rango = pestana(Rango_ventas_realizadas.class, "Cocina Principal");
        ((EditText) rango.findViewById(R.id.FechaInicial)).setText("2000/01/01 00:00");
        ((EditText) rango.findViewById(R.id.FechaFinal)).setText("2999/12/31 23:59");
        rango.findViewById(R.id.botonazo).performClick();
        opcion(1);
        assertTrue(Documentos.pdfAbierto(pantalla).contains(platillo));

        // Filtering the daily tab by classification checks that the sale kept "Platillos".
        View dia = pestana(Diario_ventas_realizadas.class, "Platillos");
        dia.findViewById(R.id.Generar).performClick();
        assertTrue(Documentos.pdfAbierto(pantalla).contains(platillo));
        dia.findViewById(R.id.generarexcel).performClick();
        assertTrue(Documentos.excel("Productos Vendidos por Día").contains(platillo));
    }

    @Test
    public void rangoSinFechaDaSuMensaje() {
        // Pressing the range button with no dates filled must be refused.
        pestana(Rango_ventas_realizadas.class).findViewById(R.id.botonazo).performClick();
        assertEquals("Seleccione una fecha", ShadowToast.getTextOfLatestToast());
    }
}
