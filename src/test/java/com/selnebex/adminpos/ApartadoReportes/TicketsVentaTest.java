/*
 * Exercises the sales-ticket list: querying by date, the PDF of the whole list, and each row menu
 * entry (reprint, detail, autofactura page, invoice download). `mostrar` builds the screen through
 * an ActivityController and waits until the list has rows; it is called again whenever fresh data
 * must be reloaded. Row menus are reached by tapping the last row, the oldest seeded sale, and
 * picking a menu item by id. Printer settings are switched through the "usuarioPreferencias"
 * shared preferences before a menu is used, so the screen reads them when printing.
 */
package com.selnebex.adminpos.ApartadoReportes;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ActivityNavegador;
import com.selnebex.adminpos.Utils.ActivityVisualizadorPDF;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.MenuImprimirTickets;


import java.io.File;
import java.nio.file.Files;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TicketsVentaTest {

    /**
     * The controller is kept so a case can recreate the activity it built.
     */
    private ActivityController<ActivityTicketsVenta> c;
    private ActivityTicketsVenta pantalla;
    private RecyclerView lista;

    @Before
    public void abrir() throws Exception {
        Espera.servidor();
        mostrar();
    }

    /** Opens the ticket list, as it is now. */
    private void mostrar() {
        // Each call replaces the controller, screen and list fields, so later lookups hit the
        // newly built screen.
        c = Robolectric.buildActivity(ActivityTicketsVenta.class, Documentos.intent(ActivityTicketsVenta.class)).setup();
        pantalla = c.get();
        lista = pantalla.findViewById(R.id.lvDispositivos);
        // Setup completes only once the initial load has filled the list.
        Espera.hasta(() -> lista.getAdapter().getItemCount() > 0);
    }

    /** Row of the seeded sale of sodas and tacos: the oldest one, last in the list. */
    private void menuDelPrimerTicket(int opcion) {
        // The last adapter position is the oldest sale, since the list shows the newest first.
        Documentos.tocar(lista, lista.getAdapter().getItemCount() - 1);
        Documentos.menu(opcion);
    }

    @Test
    public void ticketsPorFechaYListaEnPdf() throws Exception {
        ((EditText) pantalla.findViewById(R.id.FechaInicial)).setText("2000/01/01 00:00");
        ((EditText) pantalla.findViewById(R.id.FechaFinal)).setText("2999/12/31 23:59");
        pantalla.findViewById(R.id.consultar).performClick();
        // The date query reloads the list, so its rows are awaited again.
        Espera.hasta(() -> lista.getAdapter().getItemCount() > 0);

        // The seeded credit sales: folio 2 (30.00), next to the oldest one, and 901 (500.00)
        assertEquals("Credito", com.selnebex.adminpos.Vistas.texto(com.selnebex.adminpos.Vistas.fila(lista, lista.getAdapter().getItemCount() - 2), R.id.tvformadepago));

        pantalla.findViewById(R.id.generarpdf).performClick();
        Documentos.menu(R.id.pdf);
        String pdf = Documentos.pdfAbierto(pantalla);
        // The accounts-receivable total is the two seeded credit sales together: 30.00 + 500.00 =
        // 530.00.
        assertTrue(pdf, pdf.contains("105") && pdf.contains("Contado") && pdf.contains("Credito") && pdf.contains("Total Cuentas por Cobrar: $530.00"));
    }

    /** With the tax lines on, the reprint takes the IVA out of the sale's total (105.00 = 90.52 + 14.48). */
    @Test
    public void reimprimeElTicket() throws Exception {
        Supplier<String> impreso = Documentos.impresora();
        // `commit()` writes the setting synchronously, so it is in place before the reprint reads
        // it.
        pantalla.getSharedPreferences("usuarioPreferencias", 0).edit().putBoolean("boleanoIva", true).commit();
        menuDelPrimerTicket(R.id.Imprimir_menu);
        Espera.hasta(() -> impreso.get().contains("Tacos") && impreso.get().contains("Refresco"));
        assertTrue(impreso.get(), impreso.get().contains("Subtotal: 90.52") && impreso.get().contains("IVA: 14.48"));
    }

    /** With autofactura on (printer settings), the print menu asks first; its plain ticket is printed, and one with its QR marks the sale. */
    @Test
    public void conAutofacturaElMenuDeImpresionImprime() throws Exception {
        Supplier<String> impreso = Documentos.impresora();
        pantalla.getSharedPreferences("usuarioPreferencias", 0).edit().putBoolean("boleanoFac", true).commit();
        menuDelPrimerTicket(R.id.Imprimir_menu);
        // With autofactura on, the menu first opens a dialog fragment tagged "dialog" with the two
        // print choices.
        com.selnebex.adminpos.Vistas.dialogo(pantalla, "dialog").findViewById(R.id.Imprimir).performClick();
        Espera.hasta(() -> impreso.get().contains("Tacos"));

        // Again with its QR: the list shows the sale's QR as printed from then on
        int antes = impreso.get().length();
        menuDelPrimerTicket(R.id.Imprimir_menu);
        com.selnebex.adminpos.Vistas.dialogo(pantalla, "dialog").findViewById(R.id.ImprimirQR).performClick();
        Espera.hasta(() -> impreso.get().substring(antes).contains("Tacos"));
        // The screen is rebuilt so the list reloads and reflects the sale as marked.
        mostrar();
        assertEquals(android.view.View.VISIBLE, com.selnebex.adminpos.Vistas.fila(lista, lista.getAdapter().getItemCount() - 1)
                .findViewById(R.id.QRImpreso).getVisibility());
    }

    @Test
    public void menuDeImpresionAbiertoSeCierraSinFallarAlRecrearLaPantalla() {
        pantalla.getSharedPreferences("usuarioPreferencias", 0).edit().putBoolean("boleanoFac", true).commit();
        menuDelPrimerTicket(R.id.Imprimir_menu);
        com.selnebex.adminpos.Vistas.dialogo(pantalla, "dialog");
        // Recreating the activity with the dialog open, then idling the looper, must leave no
        // print-menu fragment behind.
        c.recreate();
        shadowOf(getMainLooper()).idle();
        assertTrue(c.get().getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof MenuImprimirTickets));
    }

    @Test
    public void ticketComoPdf() throws Exception {
        menuDelPrimerTicket(R.id.Detalles_menu);
        assertTrue(Documentos.pdfAbierto(pantalla).contains("Tacos"));
    }

    @Test
    public void autofacturaAbreLaPaginaDelTicket() {
        menuDelPrimerTicket(R.id.Facturar_menu);
        String url = Espera.actividad(pantalla, ActivityNavegador.class).getStringExtra("URL");
        // The page is opened for folio 1, the oldest seeded sale, with its date and time in the
        // query.
        assertTrue(url, url.contains("verificaticket.php?folio=1&fecha_hora="));
    }

    /** Job 4: one tap on the invoiced sale's "Imprimir factura" shows its invoice and keeps it in Downloads. */
    @Test
    public void descargaLaFacturaDelTicket() throws Exception {
        pantalla.findViewById(R.id.btns).performClick(); // the search of the seeded invoiced sale
        ((EditText) pantalla.findViewById(R.id.txt_buscar)).setText("4");
        pantalla.findViewById(R.id.btns).performClick();
        // Exactly one row must match before it is tapped, so row 0 is that sale.
        Espera.hasta(() -> lista.getAdapter().getItemCount() == 1);
        Documentos.tocar(lista, 0);
        Documentos.menu(R.id.Imprimir_Factura_menu);
        String nombre = new File(Espera.actividad(pantalla, ActivityVisualizadorPDF.class).getStringExtra("path")).getName();
        // The file name from the viewer's path must also exist under Facturas in Downloads.
        File pdf = Espera.descargas("Facturas/" + nombre);
        // Checks the client name at the start of the file name and the "%PDF" header at the start
        // of the saved bytes.
        assertTrue(nombre, nombre.startsWith("Cliente Demo S.A. ") && new String(Files.readAllBytes(pdf.toPath())).startsWith("%PDF"));
    }

    @Test
    public void sinFechaDaSuMensaje() {
        // Querying with no dates filled must be refused with a message.
        pantalla.findViewById(R.id.consultar).performClick();
        assertEquals("Seleccione una fecha", ShadowToast.getTextOfLatestToast());
    }
}
