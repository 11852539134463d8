/*
 * Exercises the stock report screen's tabs. The general tab runs against the seeded business, and
 * again for a business with no products. The brand tab (PDF) and supplier tab (Excel) run against
 * a brand, supplier and product this test registers through server calls. Each tab is found among
 * the attached fragments by its class. A report option button is clicked before the shared
 * Exist_Generales button. The result is read from the PDF the viewer opens, from Documentos
 * helpers, or from the toast shown.
 */
package com.selnebex.adminpos.ApartadoReportes.ReporteExistencia;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import static org.junit.Assert.assertTrue;

import com.selnebex.adminpos.ApartadoReportes.Documentos;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.Vistas;
import com.selnebex.adminpos.R;

import org.json.JSONArray;
import org.json.JSONObject;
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
        // The all-stock option is chosen first, then Exist_Generales generates the report.
        general.getView().findViewById(R.id.buttonTodasExistencias).performClick();
        general.getView().findViewById(R.id.Exist_Generales).performClick();
        Intent visor = Espera.actividad(pantalla, com.selnebex.adminpos.Utils.ActivityVisualizadorPDF.class);
        com.itextpdf.text.pdf.PdfReader pdf = new com.itextpdf.text.pdf.PdfReader(visor.getStringExtra("path"));
        // Only page 1 is read, so the asserted products must appear on it.
        String texto = com.itextpdf.text.pdf.parser.PdfTextExtractor.getTextFromPage(pdf, 1);
        org.junit.Assert.assertTrue(texto, texto.contains("Refresco") && texto.contains("Galletas"));
        // The seeded stock of the store's dishes (100 each), the figure the store's catalogue shows
        assertTrue(texto, texto.contains("Tacos al pastor 100.00"));
    }

    /** Picks the spinner entry shown as texto, once the fragment has loaded its list. */
    private static void elegir(Fragment tab, String texto) {
        android.widget.Spinner lista = tab.getView().findViewById(R.id.spinner_marca);
        Espera.hasta(() -> lista.getAdapter() != null && lista.getAdapter().getCount() > 0);
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            if (texto.equals(lista.getAdapter().getItem(i))) lista.setSelection(i);
        }
    }

    /** Jobs 11 and 12: only the chosen brand's products (PDF), only the chosen supplier's (Excel). */
    @Test
    public void reportesPorMarcaEnPdfYPorProveedorEnExcel() throws Exception {
        // The request sends "Marca" as 0, and the last entry of the returned "insertar" list is
        // taken as the new brand's ID.
        JSONArray marcas = new JSONObject(Vistas.post("Insertar_Marca", "{\"Marca\":\"0\",\"Descripcion\":\"Marca Norte\",\"Usuario\":\"admin\",\"basedatos\":\"1001\"}"))
                .getJSONArray("insertar");
        // The supplier is created, then the whole list is fetched, and its last entry's Empresa is
        // used as the new supplier's key.
        Vistas.post("crea_actualiza_proveedor", "{\"Empresa\":\"0\",\"Nombre\":\"Proveedor Sur\",\"Alias\":\"Sur\",\"Activo\":\"1\",\"basedatos\":\"1001\"}");
        JSONArray proveedores = new JSONObject(Vistas.post("select_proveedores", "{\"basedatos\":\"1001\"}")).getJSONArray("Proveedores");
        // Cafe Norte is the product tied to both the new brand and the new supplier. Each filtered
        // report must list it and leave out the seeded Refresco.
        Vistas.post("CrearActualizarProducto", "{\"id\":\"0\",\"basedatos\":\"1001\",\"Usuario\":\"admin\",\"Activo\":\"1\",\"Descripcion\":\"Cafe Norte\",\"Marca\":\""
                + marcas.getJSONObject(marcas.length() - 1).getString("ID") + "\",\"Proveedor\":\""
                + proveedores.getJSONObject(proveedores.length() - 1).getString("Empresa") + "\"}");
        Intent intent = new Intent().putExtra("usuario", "admin").putExtra("basedatos", "1001").putExtra("permiso", "1");
        ActivityReporteExistencia pantalla = Robolectric.buildActivity(ActivityReporteExistencia.class, intent).setup().get();

        Fragment marca = pantalla.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof Reporte_Exis_MarcasFragment).findFirst().get();
        elegir(marca, "Marca Norte");
        marca.getView().findViewById(R.id.botonmarca).performClick();
        marca.getView().findViewById(R.id.Exist_Generales).performClick();
        String pdf = Documentos.pdfAbierto(pantalla);
        assertTrue(pdf, pdf.contains("Cafe Norte") && !pdf.contains("Refresco"));

        Fragment proveedor = pantalla.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof Reporte_Exis_ProveedoresFragment).findFirst().get();
        elegir(proveedor, "Proveedor Sur");
        proveedor.getView().findViewById(R.id.botonmarcaexcel).performClick();
        proveedor.getView().findViewById(R.id.Exist_Generales).performClick();
        // The Excel output is looked up by its report title.
        String excel = Documentos.excel("Reporte Existencias Proveedores General");
        assertTrue(excel, excel.contains("Cafe Norte") && !excel.contains("Refresco"));
    }

    /** A business with no product registered gets the server's message instead of a report. */
    @Test
    public void sinProductosDaSuMensaje() {
        // nanoTime makes the database name unique to this run, so it holds no registered products.
        Intent intent = new Intent().putExtra("usuario", "admin").putExtra("basedatos", "bd_sin_productos" + System.nanoTime()).putExtra("permiso", "1");
        ActivityReporteExistencia pantalla = Robolectric.buildActivity(ActivityReporteExistencia.class, intent).setup().get();
        Fragment general = pantalla.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof Reporte_Exis_GeneralFragment).findFirst().get();
        general.getView().findViewById(R.id.buttonTodasExistencias).performClick();
        general.getView().findViewById(R.id.Exist_Generales).performClick();
        Espera.hasta(() -> ShadowToast.showedToast("No hay productos de esa marca"));
    }
}
