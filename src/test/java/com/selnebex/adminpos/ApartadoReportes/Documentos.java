/*
 * Helpers shared by the report tests: they drive a screen the way a user would, then read back
 * what it produced. The input helpers are elegir for a dialog list item, tocar for a RecyclerView
 * row and menu for a popup-menu item. The output helpers are pdfAbierto, which waits for the PDF
 * viewer Intent and extracts every page's text, and excel, which polls a Downloads subfolder and
 * returns the text of its newest .xls. impresora pairs a printer whose socket bytes pile up in
 * memory and must run before the screen that prints is opened.
 */
package com.selnebex.adminpos.ApartadoReportes;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.Utils.ActivityVisualizadorPDF;
import org.apache.poi.hssf.extractor.ExcelExtractor;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

/** Reads back what a report screen wrote: the PDF it opens in the viewer, or the Excel it shares. */
public final class Documentos {

    /**
     * Shared by every call to impresora in the JVM; its value is the last byte of each MAC, so the
     * first call gives 00:11:22:33:45:01 and the second gives ...:02.
     */
    private static final AtomicInteger impresoras = new AtomicInteger();

    /**
     * Only static helpers, so the class is never instantiated.
     */
    private Documentos() {
    }

    /** Picks item i of the list in the latest (AppCompat) AlertDialog, as a tap does. */
    static void elegir(int i) {
        // The latest dialog must be an AndroidX AlertDialog; any other dialog type makes this cast
        // throw ClassCastException.
        ListView lista = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // A null view is allowed: performItemClick fires the list's OnItemClickListener with
        // position and id both set to i, which is what the dialog's item handler receives.
        lista.performItemClick(null, i, i);
    }

    /** Taps row i of a list. */
    static void tocar(RecyclerView lista, int i) {
        // Robolectric gives the list no real layout pass, so it is scrolled, measured and laid out
        // at an exact 1080x4000 size; without this, findViewHolderForAdapterPosition has no holder
        // for row i.
        lista.scrollToPosition(i);
        lista.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 1080, 4000);
        lista.findViewHolderForAdapterPosition(i).itemView.performClick();
    }

    /** Picks an item of the popup menu just shown. */
    static void menu(int id) {
        // This is the latest popup shown anywhere in the app, so menu must be called right after
        // the tap that opens it.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called directly with the item, and findItem returns null if id is not in
        // this menu.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
    }

    /**
     * Pairs a Bluetooth printer, chosen as the app's printer, whose serial socket keeps what it
     * receives; returns what it has received so far (as the printer's code page reads it).
     */
    public static Supplier<String> impresora() throws Exception {
        // A new address each time: the ESC/POS stand-in keeps one open socket per address for the
        // whole JVM, so a printer of an earlier test would receive this test's prints.
        String mac = String.format(Locale.US, "00:11:22:33:45:%02X", impresoras.incrementAndGet());
        Application app = RuntimeEnvironment.getApplication();
        // Runtime grants, so the app's Bluetooth calls pass their permission checks.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice impresora = adaptador.getRemoteDevice(mac);
        // This device is the only bonded one, so any list of bonded devices shows exactly this
        // printer.
        shadowOf(adaptador).setBondedDevices(Collections.singleton(impresora));
        BluetoothSocket socket = impresora.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        ByteArrayOutputStream recibido = new ByteArrayOutputStream();
        // The PipedOutputStream is never connected: each write override goes to recibido and flush
        // does nothing. Writes may come from another thread than the test's reads, hence the lock
        // on recibido.
        shadowOf(socket).setOutputStream(new PipedOutputStream() {
            @Override public void write(int b) { synchronized (recibido) { recibido.write(b); } }
            @Override public void write(byte[] b, int o, int l) { synchronized (recibido) { recibido.write(b, o, l); } }
            @Override public void flush() { }
        });
        // commit writes synchronously, so the MAC stored under "mac" is in place before the call
        // returns; mode 0 is MODE_PRIVATE.
        app.getSharedPreferences("usuarioPreferencias", 0).edit().putString("mac", mac).commit();
        // Each get decodes a snapshot of all bytes so far, so callers poll it, e.g.
        // Espera.hasta(() -> impresora.get().contains("123.45")).
        return () -> {
            synchronized (recibido) {
                return new String(recibido.toByteArray(), Charset.forName("windows-1252"));
            }
        };
    }

    /** The opening Intent each report screen puts (Admin_Menu.abrir). */
    static Intent intent(Class<?> pantalla) {
        // basedatos 1001 matches the BaseDatos and basedatos sent in the tests' own server posts.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), pantalla);
        intent.putExtra("usuario", "admin");
        intent.putExtra("basedatos", "1001");
        intent.putExtra("permiso", "1");
        return intent;
    }

    /** Waits for the screen to open the PDF viewer and returns the text of that PDF. */
    public static String pdfAbierto(Activity desde) throws Exception {
        Intent visor = Espera.actividad(desde, ActivityVisualizadorPDF.class);
        // The viewer's "path" extra is the file path of the generated PDF, read directly with
        // iText.
        PdfReader lector = new PdfReader(visor.getStringExtra("path"));
        StringBuilder texto = new StringBuilder();
        // iText pages are 1-based, so the loop runs from 1 to getNumberOfPages inclusive; a
        // newline after each page keeps words of adjacent pages apart.
        for (int i = 1; i <= lector.getNumberOfPages(); i++) {
            texto.append(PdfTextExtractor.getTextFromPage(lector, i)).append('\n');
        }
        lector.close();
        return texto.toString();
    }

    /** Waits for CreacionExcel to save a file in its folder carpeta and returns the newest one's text. */
    public static String excel(String carpeta) throws Exception {
        // list() returns null while the folder does not exist, hence the null check; this waits
        // for any entry at all, not only an .xls.
        Espera.hasta(() -> Espera.descargas("Excel/" + carpeta).list() != null && Espera.descargas("Excel/" + carpeta).list().length > 0);
        File dir = Espera.descargas("Excel/" + carpeta);
        File[] archivos = dir.listFiles((d, n) -> n.endsWith(".xls"));
        File ultimo = null;
        // Keeps the latest lastModified; with >= a tie goes to the file listed later.
        for (File f : archivos) if (ultimo == null || f.lastModified() >= ultimo.lastModified()) ultimo = f;
        // try-with-resources closes both the workbook and the stream; HSSFWorkbook reads only the
        // binary .xls format.
        try (FileInputStream in = new FileInputStream(ultimo); HSSFWorkbook libro = new HSSFWorkbook(in)) {
            return new ExcelExtractor(libro).getText();
        }
    }
}
