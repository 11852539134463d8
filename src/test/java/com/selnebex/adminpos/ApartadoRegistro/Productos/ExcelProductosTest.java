/*
 * Robolectric tests of the catalogue's Excel export and import. datos() posts a product Agua with
 * price 12.5 and cost 7. menu() opens ActivityProductos once and picks an entry of the active
 * tab's + menu, and elegir() answers the file picker the import started with a FileProvider uri.
 * The export test reads the first file in the export folder with POI. The import test feeds that
 * same file back and checks the JSON logged under ExcelJSON, and a text file must be turned away
 * with a toast.
 */
package com.selnebex.adminpos.ApartadoRegistro.Productos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.selnebex.adminpos.ApartadoRegistro.Pantalla;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExcelProductosTest {

    @Before
    public void datos() throws Exception {
        Espera.servidor();
        // A form-encoded POST; getResponseCode sends it, and the 200 check fails the setup if the
        // product wasn't accepted.
        HttpURLConnection con = (HttpURLConnection) new URL("https://api.pos-servicio.example/wbs/CrearActualizarProducto.php").openConnection();
        con.setDoOutput(true);
        try (OutputStream out = con.getOutputStream()) {
            out.write("id=0&basedatos=1001&Usuario=admin&Activo=1&Precio1=12.5&Costo=7&Descripcion=Agua".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, con.getResponseCode());
    }

    /**
     * Built on the first menu() call and then kept, so an import in the same test runs on the
     * activity that exported.
     */
    private ActivityProductos pantalla;
    private static File carpeta() {
        // Both export checks take the first file here, listFiles()[0].
        return Espera.descargas("Excel/Actualizaciones");
    }

    /** Opens the catalogue as the main menu does and picks an entry of its + menu. */
    private void menu(int opcion) {
        if (pantalla == null) {
            pantalla = Robolectric.buildActivity(ActivityProductos.class, Pantalla.desdeMenu(ActivityProductos.class)).setup().get();
        }
        // findFirst().get() throws NoSuchElementException if the active tab's fragment isn't
        // attached.
        pantalla.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ViewActivosFragment)
                .findFirst().get().getView().findViewById(R.id.agregarProducto).performClick();
        Pantalla.menu(opcion);
    }

    /** Answers the file picker that the import opened with the file, as a content uri. */
    private void elegir(File archivo) {
        // Takes the next activity started for a result, which must be the import's picker, so
        // elegir has to follow the menu choice directly.
        ShadowActivity.IntentForResult selector = shadowOf(pantalla).getNextStartedActivityForResult();
        // The authority has to match the app's declared FileProvider, or getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(pantalla, "com.selnebex.adminpos.fileprovider", archivo);
        // Returns RESULT_OK with the uri as data to the activity's result handling, as if the user
        // had picked the file.
        shadowOf(pantalla).receiveResult(selector.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void exportaProductos() throws Exception {
        menu(R.id.generar_excel);
        // listFiles() returns null while the folder doesn't exist, hence the null check before the
        // length.
        Espera.hasta(() -> carpeta().listFiles() != null && carpeta().listFiles().length > 0);
        StringBuilder filas = new StringBuilder();
        // HSSFWorkbook reads only the binary .xls format, so a different format here throws.
        try (HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(carpeta().listFiles()[0]))) {
            for (Row r : wb.getSheetAt(0)) {
                // DataFormatter gives each cell as displayed, so 12.5 reads as "12.5". The '|'
                // after each cell lets the check match a cell next to its neighbour.
                r.forEach(celda -> filas.append(new DataFormatter().formatCellValue(celda)).append('|'));
                filas.append('\n');
            }
        }
        // Agua must be followed by its price in the next cell.
        assertEquals(true, filas.toString().contains("Agua|12.5"));
    }

    @Test
    public void importaElExcelExportado() {
        menu(R.id.generar_excel);
        Espera.hasta(() -> carpeta().listFiles() != null && carpeta().listFiles().length > 0);
        menu(R.id.actualizar_excel);
        elegir(carpeta().listFiles()[0]);
        Espera.hasta(() -> !ShadowLog.getLogsForTag("ExcelJSON").isEmpty());
        // Precio1 and Costo must appear as JSON numbers next to the description, not as quoted
        // strings.
        assertTrue(ShadowLog.getLogsForTag("ExcelJSON").get(0).msg.contains("\"Descripcion\":\"Agua\",\"Precio1\":12.5,\"Costo\":7"));
    }

    @Test
    public void unArchivoQueNoEsXlsDaSuMensaje() throws Exception {
        // The text file goes into public Downloads so FileProvider can hand out a uri for it.
        File texto = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "productos.txt");
        try (FileWriter w = new FileWriter(texto)) {
            w.write("Producto,Descripcion");
        }
        menu(R.id.actualizar_excel);
        elegir(texto);
        // The toast comes only after the picker result is handled, hence the wait.
        Espera.hasta(() -> "Selecciona un .xls".equals(ShadowToast.getTextOfLatestToast()));
    }
}
