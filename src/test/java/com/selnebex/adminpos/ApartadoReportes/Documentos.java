package com.selnebex.adminpos.ApartadoReportes;

import android.app.Activity;
import android.content.Intent;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.Utils.ActivityVisualizadorPDF;

import android.os.Environment;

import org.apache.poi.hssf.extractor.ExcelExtractor;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import androidx.core.content.FileProvider;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.io.FileInputStream;

/** Reads back what a report screen wrote: the PDF it opens in the viewer, or the Excel it shares. */
final class Documentos {

    private Documentos() {
    }

    /**
     * Robolectric puts the public Download folder outside the external storage root that the
     * app's FileProvider serves (on a device it is inside), and FileProvider keeps the roots of
     * the first test in a static cache: both are set right before a screen shares an Excel file.
     */
    static void almacenamiento() throws Exception {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Picks item i of the list in the latest (AppCompat) AlertDialog, as a tap does. */
    static void elegir(int i) {
        ListView lista = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        lista.performItemClick(null, i, i);
    }

    /** Taps row i of a list. */
    static void tocar(RecyclerView lista, int i) {
        lista.scrollToPosition(i);
        lista.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 1080, 4000);
        lista.findViewHolderForAdapterPosition(i).itemView.performClick();
    }

    /** Picks an item of the popup menu just shown. */
    static void menu(int id) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
    }

    /** The opening Intent each report screen puts (Admin_Menu.abrir). */
    static Intent intent(Class<?> pantalla) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), pantalla);
        intent.putExtra("usuario", "admin");
        intent.putExtra("basedatos", "bd_demo");
        intent.putExtra("permiso", "1");
        return intent;
    }

    /** Waits for the screen to open the PDF viewer and returns the text of that PDF. */
    static String pdfAbierto(Activity desde) throws Exception {
        Intent visor = Espera.actividad(desde, ActivityVisualizadorPDF.class);
        PdfReader lector = new PdfReader(visor.getStringExtra("path"));
        StringBuilder texto = new StringBuilder();
        for (int i = 1; i <= lector.getNumberOfPages(); i++) {
            texto.append(PdfTextExtractor.getTextFromPage(lector, i)).append('\n');
        }
        lector.close();
        return texto.toString();
    }

    /** Waits for CreacionExcel to save a file in its folder carpeta and returns the newest one's text. */
    static String excel(String carpeta) throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "AdminWall Restaurantes/Excel/" + carpeta);
        Espera.hasta(() -> dir.list() != null && dir.list().length > 0);
        File[] archivos = dir.listFiles((d, n) -> n.endsWith(".xls"));
        File ultimo = null;
        for (File f : archivos) if (ultimo == null || f.lastModified() >= ultimo.lastModified()) ultimo = f;
        try (FileInputStream in = new FileInputStream(ultimo); HSSFWorkbook libro = new HSSFWorkbook(in)) {
            return new ExcelExtractor(libro).getText();
        }
    }
}
