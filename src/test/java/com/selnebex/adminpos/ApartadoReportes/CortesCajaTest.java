/*
 * Robolectric tests of the cash-cut screen: its list of cuts, the PDF, Excel and printed ticket of
 * a cut, the cash-box dialog that opens and closes shifts, and the ticket dialog when the activity
 * is re-created. abrir sets the static user and permission on Admin_Menu and calls mostrar, which
 * builds the screen and waits for rows. Tests that post their own data through Vistas.post call
 * mostrar again, through cajeroNuevo, so the list is read afresh. imprimir taps a row, picks the
 * ticket item and its normal option, and returns the supplier of printed text that the tests then
 * wait on.
 */
package com.selnebex.adminpos.ApartadoReportes;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.ApartadoReportes.CortesCaja.ActivityCortesCaja;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.Caja;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.DialogoReporteVentas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.function.Supplier;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CortesCajaTest {

    private ActivityCortesCaja pantalla;
    /**
     * Cuts list of the screen last built by mostrar. It is set again each time mostrar runs.
     */
    private RecyclerView lista;

    @Before
    public void abrir() {
        Espera.servidor();
        // Set before mostrar builds the screen, so it opens as user admin with permission 1.
        Admin_Menu.usuario_aux = "admin";
        Admin_Menu.permiso_aux = "1";
        mostrar();
    }

    /** Opens the list of cuts, as they are now. */
    private void mostrar() {
        pantalla = Robolectric.buildActivity(ActivityCortesCaja.class, Documentos.intent(ActivityCortesCaja.class)).setup().get();
        lista = pantalla.findViewById(R.id.cortes);
        // Waits until the first answer has filled at least one cut.
        Espera.hasta(() -> lista.getAdapter().getItemCount() > 0);
    }

    @Test
    public void cortesDelDiaYSuReporteEnPdf() throws Exception {
        String hoy = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        ((EditText) pantalla.findViewById(R.id.FechaInicial)).setText(hoy);
        ((EditText) pantalla.findViewById(R.id.FechaFinal)).setText(hoy);
        // The query runs for today only, and the list is waited on again because its reply comes
        // after the tap.
        pantalla.findViewById(R.id.consultar).performClick();
        Espera.hasta(() -> lista.getAdapter().getItemCount() > 0);
        // Index of the last row: with 3 rows it is 2. That row's user must be admin.
        int desdeMedianoche = lista.getAdapter().getItemCount() - 1;
        Documentos.tocar(lista, desdeMedianoche);
        assertEquals("admin", ((TextView) lista.findViewHolderForAdapterPosition(desdeMedianoche).itemView
                .findViewById(R.id.usuarioreporteventas)).getText().toString());

        Documentos.menu(R.id.pdf);
        assertTrue(Documentos.pdfAbierto(pantalla).contains("Refresco"));

        // Tapped again because picking the pdf item closed the row's popup menu.
        Documentos.tocar(lista, desdeMedianoche);
        Documentos.menu(R.id.excel);
        Documentos.excel("Reporte de Ventas");
        // File.list gives null for a missing folder, and Arrays.toString then gives the text null,
        // so the assert fails with that message rather than a NullPointerException. The file name
        // must carry the queried range, today to today.
        String archivos = java.util.Arrays.toString(Espera.descargas("Excel/Reporte de Ventas").list());
        assertTrue(archivos, archivos.contains("Reporte de Ventas " + hoy + " a " + hoy));
    }

    @Test
    public void imprimeElTicketDelCorte() throws Exception {
        Supplier<String> impreso = imprimir(lista.getAdapter().getItemCount() - 1);
        Espera.hasta(() -> impreso.get().contains("Refresco"));
    }

    /** Prints the (normal) cut ticket of row fila; returns what the printer has received. */
    private Supplier<String> imprimir(int fila) throws Exception {
        Supplier<String> impreso = Documentos.impresora();
        Documentos.tocar(lista, fila);
        Documentos.menu(R.id.ticket);
        // The ticket item opens a dialog asking for the kind of ticket. This waits for it and then
        // taps normal.
        Espera.hasta(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.normal) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.normal).performClick();
        return impreso;
    }

    /** Opens a till of its own, with a 500 float, for a new cashier; shows the list of cuts and returns the cashier's row. */
    private int cajeroNuevo(String cajero, String... ventas) {
        // Opens till 0 for the cashier with a 500 float, so its cut exists before the list is
        // shown.
        com.selnebex.adminpos.Vistas.post("Abrir_Caja2", "{\"basedatos\":\"1001\",\"fondo\":\"500\",\"caja\":\"0\",\"usuario\":\"" + cajero + "\"}");
        // ventas holds pairs of endpoint name and JSON body, posted in order. An odd count makes
        // ventas[i + 1] throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < ventas.length; i += 2) com.selnebex.adminpos.Vistas.post(ventas[i], ventas[i + 1]);
        mostrar();
        // Walks the rows from the top until one shows the cashier as its user. Callers pass a name
        // made unique with nanoTime, so the first match is its cut.
        int fila = 0;
        while (!cajero.equals(((TextView) com.selnebex.adminpos.Vistas.fila(lista, fila).findViewById(R.id.usuarioreporteventas)).getText().toString())) fila++;
        return fila;
    }

    /** The cash-box dialog on this screen: opc 1 opens a shift with the amount as its float, 2 closes it with the amount handed in. */
    private void caja(int opc, String monto) {
        // The dialog gets its mode only through the opc argument, which is set before show.
        Caja caja = new Caja();
        Bundle args = new Bundle();
        args.putInt("opc", opc);
        caja.setArguments(args);
        caja.show(pantalla.getSupportFragmentManager(), null);
        // getDialog is null until the fragment's dialog has been created, which happens after show
        // returns.
        Espera.hasta(() -> caja.getDialog() != null);
        EditText campo = caja.getDialog().findViewById(R.id.et_monto);
        Espera.hasta(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // closing: the field shows after the printer check
            return campo.getVisibility() == View.VISIBLE;
        });
        campo.setText(monto);
        caja.getDialog().findViewById(R.id.btn_confirmar_caja).performClick();
        // Opening counts as done at the success toast. Closing counts as done once btn_si becomes
        // visible, and the tests never tap it.
        Espera.hasta(() -> opc == 1 ? ShadowToast.showedToast("Caja abierta con exito")
                : caja.getDialog().findViewById(R.id.btn_si).getVisibility() == View.VISIBLE);
    }

    /** A shift opened with a 500 float and closed with 90 handed in: its report shows both. */
    @Test
    public void elReporteTraeElFondoYLoEntregado() throws Exception {
        // Granted before any closing, the step the printer check comes before.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        caja(2, "576"); // the seeded shift
        caja(1, "500");
        caja(2, "90");
        pantalla = Robolectric.buildActivity(ActivityCortesCaja.class, Documentos.intent(ActivityCortesCaja.class)).setup().get();
        RecyclerView cortes = pantalla.findViewById(R.id.cortes);
        // The seeded cut plus the one opened and closed here make two rows.
        Espera.hasta(() -> cortes.getAdapter().getItemCount() == 2);
        Documentos.tocar(cortes, 0); // the newest
        Documentos.menu(R.id.pdf);
        String pdf = Documentos.pdfAbierto(pantalla);
        // Amounts carry a dollar sign and two decimals, so 500 shows as $500.00 and 90 as $90.00.
        assertTrue(pdf, pdf.contains("Fondo Inicial: $500.00") && pdf.contains("Efectivo Entregado: $90.00"));
    }

    /**
     * A till of its own, opened now (at a fraction of a second), with an abono: its ticket starts at
     * the start the list shows and lists the abono.
     */
    @Test
    public void elTicketDelCorteEmpiezaCuandoElCorte() throws Exception {
        // nanoTime gives a cashier name no earlier run used, so the search in cajeroNuevo finds
        // only this till.
        String cajero = "cajero" + System.nanoTime();
        int fila = cajeroNuevo(cajero, "Abonar", "{\"Cuenta\":\"2\",\"Importe\":\"10\",\"Forma_Pago\":\"11\",\"Usuario\":\""
                + cajero + "\",\"Referencia\":\"\",\"Folio_Devolucion\":\"0\",\"BaseDatos\":\"1001\"}");
        // The start time as the list shows it, in yyyy-MM-dd HH:mm:ss form.
        String inicio = ((TextView) com.selnebex.adminpos.Vistas.fila(lista, fila).findViewById(R.id.inicioreporteventas)).getText().toString();
        Supplier<String> impreso = imprimir(fila);
        Espera.hasta(() -> impreso.get().contains("Corte de " + cajero) && impreso.get().contains("ABONOS:"));
        // Turns the list's yyyy-MM-dd HH:mm:ss text into the ticket's dd/MM/yyyy HH:mm:ss form.
        // Both keep whole seconds, so they must match to the second.
        String del = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(inicio));
        assertTrue(impreso.get(), impreso.get().contains("Del " + del));
    }

    /** Makes a delivery app of its own; returns the body of Insertar_Ventas_delivers_Volley10 for a 45 order of the cashier through it, paid in cash to the app. */
    public static String pedidoDeApp(String cajero) {
        // Creates a delivery app named after the cashier, so its id can be found by that name in
        // the listing that follows.
        com.selnebex.adminpos.Vistas.post("insertar_Deliver", "{\"DeliverName\":\"App " + cajero + "\",\"BaseDatos\":\"1001\"}");
        // With (?s) the dot also spans line breaks, so the whole reply is replaced by the
        // IdDeliver digits just before this app's name. If no entry matches, replaceAll returns
        // the reply unchanged, and that text goes into the order.
        String app = com.selnebex.adminpos.Vistas.post("MostrarDeliversById", "{\"BaseDatos\":\"1001\"}")
                .replaceAll("(?s).*\"IdDeliver\":(\\d+),\"DeliverName\":\"App " + cajero + "\".*", "$1");
        // Here carrito and MetodosPago are JSON arrays rather than quoted strings. The 45 is paid
        // in full with method 11, named Efectivo.
        return "{\"basedatos\":\"1001\",\"Usuario\":\"" + cajero
                + "\",\"Importe\":\"45\",\"deliver\":\"" + app + "\",\"MetodosPago\":[{\"ID\":11,\"Nombre\":\"Efectivo\",\"Importe\":45}],"
                + "\"carrito\":[{\"ID\":1,\"Titlee\":\"Refresco\",\"Cantidadd\":1,\"Precioo\":45}]}";
    }

    /** A 45 order through a delivery app, paid in cash to the app: the ticket shows it as Repartos, and the box keeps the 500 float only. */
    @Test
    public void unPedidoDeAppNoEsEfectivo() throws Exception {
        String cajero = "cajero" + System.nanoTime();
        int fila = cajeroNuevo(cajero, "Insertar_Ventas_delivers_Volley10", pedidoDeApp(cajero));
        Supplier<String> impreso = imprimir(fila);
        // Waits until the ticket text includes its cash difference line before checking the
        // totals.
        Espera.hasta(() -> impreso.get().contains("Diferencia de efectivo"));
        // The 45 order counts under Repartos with Contado and Credito at 0.00, and the till shows
        // only the 500 float.
        assertTrue(impreso.get(), impreso.get().contains("Contado: 0.00\nCredito: 0.00\nRepartos: 45.00") && impreso.get().contains("EN CAJA: \n(500.00)"));
    }

    @Test
    public void dialogoDelTicketAbiertoSeCierraSinFallarAlRecrearLaPantalla() {
        ActivityController<ActivityCortesCaja> c = Robolectric.buildActivity(ActivityCortesCaja.class,
                Documentos.intent(ActivityCortesCaja.class)).setup();
        RecyclerView cortes = c.get().findViewById(R.id.cortes);
        Espera.hasta(() -> cortes.getAdapter().getItemCount() > 0);
        Documentos.tocar(cortes, cortes.getAdapter().getItemCount() - 1);
        Documentos.menu(R.id.ticket);
        // Waits until the ticket dialog is attached under its tag before the activity is
        // re-created.
        Espera.hasta(() -> c.get().getSupportFragmentManager().findFragmentByTag("dialog reportes ventas") != null);
        c.recreate();
        // Runs the queued work of the re-created activity, so any restored dialog would be
        // attached before the check.
        shadowOf(getMainLooper()).idle();
        assertTrue(c.get().getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof DialogoReporteVentas));
    }

    @Test
    public void sinFechasDaSuMensaje() {
        pantalla.findViewById(R.id.consultar).performClick();
        // Checked right after the tap, with neither date entered.
        assertEquals("Por favor, ingrese un rango de fechas", ShadowToast.getTextOfLatestToast());
    }
}
