package com.selnebex.adminpos.ApartadoRegistro.Productos;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.selnebex.adminpos.ApartadoRegistro.Pantalla;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;

import java.io.File;
import java.io.FileInputStream;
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

@RunWith(RobolectricTestRunner.class)
public class ExcelProductosTest {

    @Before
    public void datos() throws Exception {
        Espera.servidor();
        HttpURLConnection con = (HttpURLConnection) new URL("https://api.pos-servicio.example/wbs/CrearActualizarProducto.php").openConnection();
        con.setDoOutput(true);
        try (OutputStream out = con.getOutputStream()) {
            out.write("id=0&basedatos=1001&Usuario=admin&Activo=1&Precio1=12.5&Costo=7&Descripcion=Agua".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, con.getResponseCode());
    }

    @Test
    public void exportaProductos() throws Exception {
        ActivityProductos pantalla = Robolectric.buildActivity(ActivityProductos.class,
                Pantalla.desdeMenu(ActivityProductos.class)).setup().get();
        File carpeta = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "AdminWall Restaurantes/Excel/Actualizaciones");
        pantalla.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ViewActivosFragment)
                .findFirst().get().getView().findViewById(R.id.agregarProducto).performClick();
        Pantalla.menu(R.id.generar_excel);
        Espera.hasta(() -> carpeta.listFiles() != null && carpeta.listFiles().length > 0);
        StringBuilder filas = new StringBuilder();
        try (HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(carpeta.listFiles()[0]))) {
            for (Row r : wb.getSheetAt(0)) {
                r.forEach(celda -> filas.append(new DataFormatter().formatCellValue(celda)).append('|'));
                filas.append('\n');
            }
        }
        assertEquals(true, filas.toString().contains("Agua|12.5"));
    }
}
