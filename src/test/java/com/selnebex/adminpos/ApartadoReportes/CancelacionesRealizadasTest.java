/*
 * Robolectric tests of the cancelled-sales reports. The totals tab lists cancelled tickets whose
 * rows open a detail screen or print a ticket. The daily and period tabs generate reports that a
 * dialog sends to Bluetooth, PDF or Excel. pestana finds a tab's view among the activity's
 * fragments, and conUsuarios waits on it until its users spinner is filled. The report tests then
 * tap generate, and obtenerCon taps a button of the latest dialog. Results are read from the
 * opened PDF, the Excel sheet, the printed text or the latest toast.
 */
package com.selnebex.adminpos.ApartadoReportes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.ApartadoReportes.CancelacionesRealizadas.ActivityCancelacionesRealizadas;
import com.selnebex.adminpos.ApartadoReportes.CancelacionesRealizadas.lista_detalles;
import com.selnebex.adminpos.ApartadoReportes.CancelacionesRealizadas.lista_diario_cancelados;
import com.selnebex.adminpos.ApartadoReportes.CancelacionesRealizadas.lista_periodo_cancelados;
import com.selnebex.adminpos.ApartadoReportes.CancelacionesRealizadas.lista_totales_canceladas;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class CancelacionesRealizadasTest {

    private ActivityCancelacionesRealizadas pantalla;

    @Before
    public void abrir() throws Exception {
        Espera.servidor();
        pantalla = Robolectric.buildActivity(ActivityCancelacionesRealizadas.class,
                Documentos.intent(ActivityCancelacionesRealizadas.class)).setup().get();
    }

    /**
     * Returns the view of the first attached fragment of that class, or null when none is
     * attached, in which case conUsuarios fails on findViewById.
     */
    private View pestana(Class<? extends Fragment> clase) {
        for (Fragment x : pantalla.getSupportFragmentManager().getFragments()) if (clase.isInstance(x)) return x.getView();
        return null;
    }

    /** The tab's view once its spinner of users has loaded. */
    private View conUsuarios(Class<? extends Fragment> clase, int spinner) {
        View v = pestana(clase);
        Spinner usuarios = v.findViewById(spinner);
        // A missing or empty adapter means the users list has not loaded yet.
        Espera.hasta(() -> usuarios.getAdapter() != null && usuarios.getAdapter().getCount() > 0);
        return v;
    }

    /** Taps a button of the dialog that asks how to get the report (Bluetooth, PDF, Excel). */
    private void obtenerCon(int boton) {
        // The dialog may appear after the tap returns, so this waits for the latest dialog to be
        // one that holds the wanted button rather than an older one.
        Espera.hasta(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(boton) != null);
        Dialog dialogo = ShadowDialog.getLatestDialog();
        dialogo.findViewById(boton).performClick();
    }

    @Test
    public void detalleDeUnTicketCancelado() throws Exception {
        RecyclerView lista = pestana(lista_totales_canceladas.class).findViewById(R.id.folios_lista_cancelados);
        Espera.hasta(() -> lista.getAdapter() != null && lista.getAdapter().getItemCount() > 0);
        // Taps the last row: with 3 rows that is index 2.
        Documentos.tocar(lista, lista.getAdapter().getItemCount() - 1);
        Documentos.menu(R.id.Detalles_Cancelados);
        // The menu item starts the detail activity. Its Intent is taken so the activity can be
        // built with the same extras.
        Intent detalle = Espera.actividad(pantalla, lista_detalles.class);

        lista_detalles ticket = Robolectric.buildActivity(lista_detalles.class, detalle).setup().get();
        TextView productos = ticket.findViewById(R.id.txtProductosI);
        // The product lines arrive after setup, so the check waits until they contain Agua before
        // reading the company name.
        Espera.hasta(() -> productos.getText().toString().contains("Agua"));
        assertEquals("Negocio Demo", ((TextView) ticket.findViewById(R.id.txtEmpresaI)).getText().toString());
    }

    /** The ticket's lines cannot be fetched (no network for that request) after the company's data came: the print ends. */
    @Test
    public void ticketCuyasLineasNoLleganNoSePideSinFin() {
        RecyclerView lista = pestana(lista_totales_canceladas.class).findViewById(R.id.folios_lista_cancelados);
        Espera.hasta(() -> lista.getAdapter() != null && lista.getAdapter().getItemCount() > 0);
        Documentos.tocar(lista, 0);
        // Only the Ventas_ticket request is kept off the network inside this block, so the company
        // data still comes and only the ticket lines fail.
        Espera.sinRedPara("Ventas_ticket", () -> {
            Documentos.menu(R.id.Detalles_Cancelados_TICKET);
            org.robolectric.shadows.ShadowLooper looper = shadowOf(android.os.Looper.getMainLooper());
            // Runs at most 50 queued main-thread tasks. If the failed request kept queuing new
            // work, the looper would still be busy after 50 and the assert would fail instead of
            // the test hanging.
            for (int i = 0; i < 50 && !looper.isIdle(); i++) looper.runOneTask();
            assertTrue(looper.isIdle());
        });
    }

    @Test
    public void canceladosDelDiaEnPdfYPorPeriodoEnExcel() throws Exception {
        conUsuarios(lista_diario_cancelados.class, R.id.nombre_Canceladas).findViewById(R.id.Generar_Cancelados).performClick();
        obtenerCon(R.id.Btn_Pdf);
        assertTrue(Documentos.pdfAbierto(pantalla).contains("Agua"));

        View periodo = conUsuarios(lista_periodo_cancelados.class, R.id.nombreUser);
        // Locale.US keeps the yyyyMMdd digits ASCII whatever the default locale. The same string
        // goes into both date fields, making a one-day period.
        String hoy = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        ((EditText) periodo.findViewById(R.id.fechaInicio)).setText(hoy);
        ((EditText) periodo.findViewById(R.id.fechaFinal)).setText(hoy);
        // Clears the latest dialog so obtenerCon waits for the dialog this tap opens, not the one
        // left by the daily report.
        ShadowDialog.reset();
        periodo.findViewById(R.id.botonazoReporte).performClick();
        obtenerCon(R.id.Btn_Excel);
        assertTrue(Documentos.excel("Reporte Ticket Cancelados Periodo").contains("Agua"));

        // A range with no cancellations exports no rows of the range before
        ((EditText) periodo.findViewById(R.id.fechaInicio)).setText("20000101");
        ((EditText) periodo.findViewById(R.id.fechaFinal)).setText("20000101");
        // Cleared again for the same reason before the second period run.
        ShadowDialog.reset();
        periodo.findViewById(R.id.botonazoReporte).performClick();
        obtenerCon(R.id.Btn_Pdf);
        // No sale falls on that single old day, so the PDF must not contain Agua.
        assertFalse(Documentos.pdfAbierto(pantalla).contains("Agua"));
    }

    @Test
    public void imprimeLosCanceladosDelDia() throws Exception {
        // A sale of three lines of its own, cancelled today
        String venta = com.selnebex.adminpos.Vistas.post("Insertar_Ventas3_Volley7", "{\"basedatos\":\"1001\",\"Usuario\":\"admin\","
                + "\"Importe\":\"60\",\"Forma_Pago\":\"11\",\"carrito\":\"[{\\\"ID\\\":1,\\\"Titlee\\\":\\\"Limon\\\",\\\"Cantidadd\\\":1,\\\"Precioo\\\":10},"
                + "{\\\"ID\\\":2,\\\"Titlee\\\":\\\"Naranja\\\",\\\"Cantidadd\\\":1,\\\"Precioo\\\":20},"
                + "{\\\"ID\\\":3,\\\"Titlee\\\":\\\"Jamaica\\\",\\\"Cantidadd\\\":1,\\\"Precioo\\\":30}]\"}");
        // The insert's reply carries the new folio under insertar. Cancelling that folio puts the
        // three-line sale among today's cancellations.
        com.selnebex.adminpos.Vistas.post("Cancelar_Venta", "{\"Cuenta\":\"" + new org.json.JSONObject(venta).getString("insertar") + "\"}");
        Supplier<String> impreso = Documentos.impresora();
        conUsuarios(lista_diario_cancelados.class, R.id.nombre_Canceladas).findViewById(R.id.Generar_Cancelados).performClick();
        obtenerCon(R.id.Btn_Bluetooth);
        // Agua comes from a cancellation that is already there before this test. Once it is
        // printed, all three lines of the new sale must be in the text too.
        Espera.hasta(() -> impreso.get().contains("Agua"));
        assertTrue(impreso.get(), impreso.get().contains("Limon") && impreso.get().contains("Naranja") && impreso.get().contains("Jamaica"));
    }

    @Test
    public void periodoSinFechasDaSuMensaje() {
        conUsuarios(lista_periodo_cancelados.class, R.id.nombreUser).findViewById(R.id.botonazoReporte).performClick();
        // Checked right after the tap, with both date fields still empty.
        assertEquals("Error, no se ingresaron las fechas", ShadowToast.getTextOfLatestToast());
    }
}
