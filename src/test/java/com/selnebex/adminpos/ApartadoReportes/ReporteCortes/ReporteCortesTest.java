/*
 * Exercises the cash-cut reports for a cashier whose name is new in each test, so its shift is the
 * only one it has. Shared helpers open dialogs (mostrar, caja, abrirCaja, cerrarCaja) and switch
 * the ViewPager tab to fetch its fragment (pestana). Others request the period report through its
 * popup menu (periodo, periodoDeHoy) and read every page of the PDF the viewer receives
 * (textoDelPdf). A shift must be opened before any fund, withdrawal or close is recorded, and
 * closing waits for the printer check to reveal the amount field. Assertions match space-separated
 * columns of the extracted text, such as fondo, cash and card.
 */
package com.selnebex.adminpos.ApartadoReportes.ReporteCortes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.ApartadoRegistro.ActivityGastos;
import com.selnebex.adminpos.ApartadoRegistro.Pantalla;
import com.selnebex.adminpos.ApartadoReportes.CortesCajaTest;
import com.selnebex.adminpos.ApartadoRestaurante.Sala;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ActivityVisualizadorPDF;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.Caja;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.DialogAgregarFondos;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.DialogGastosTienda;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.DialogRetirosTienda;
import com.selnebex.adminpos.Vistas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ReporteCortesTest {

    /**
     * Built in abrir before each test, so every helper acts on this screen.
     */
    private ActivityReporteCortes pantalla;
    // A cashier of its own, so that its shift is the only one it has
    private final String cajero = "cajero" + System.nanoTime();

    @Before
    public void abrir() {
        Espera.servidor();
        // The static Admin_Menu.usuario_aux is set before the activity is built, so code that
        // reads it rather than the intent also acts as this cashier.
        Admin_Menu.usuario_aux = cajero;
        // Bluetooth allowed and no printer paired: the cash box's printer check ends as "not connected"
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        Intent intent = new Intent().putExtra("usuario", cajero).putExtra("basedatos", "1001").putExtra("permiso", "1");
        pantalla = Robolectric.buildActivity(ActivityReporteCortes.class, intent).setup().get();
    }

    /**
     * Shows the fragment on the screen's fragment manager and returns its Dialog once it is
     * showing. getDialog() is null until then, so looking up its views earlier would fail.
     */
    private Dialog mostrar(DialogFragment dialogo) {
        dialogo.show(pantalla.getSupportFragmentManager(), null);
        Espera.hasta(() -> dialogo.getDialog() != null && dialogo.getDialog().isShowing());
        return dialogo.getDialog();
    }

    /**
     * opc 1 sets the title "Abrir caja" and any other value "Cerrar caja". For example, caja(2)
     * gives the closing dialog, whose amount field appears only after the printer check.
     */
    private Dialog caja(int opc) {
        Caja caja = new Caja();
        Bundle args = new Bundle();
        args.putString("titulo", opc == 1 ? "Abrir caja" : "Cerrar caja");
        args.putInt("opc", opc);
        caja.setArguments(args);
        return mostrar(caja);
    }

    /**
     * Moves the pager to tab i and returns the first attached fragment of the given type. The type
     * filter is needed because ViewPager keeps neighbouring pages attached, so the fragment list
     * alone does not identify the current tab.
     */
    private Fragment pestana(int i, Class<?> tipo) {
        ((ViewPager) pantalla.findViewById(R.id.viewpager_C)).setCurrentItem(i);
        return pantalla.getSupportFragmentManager().getFragments().stream().filter(tipo::isInstance).findFirst().get();
    }

    @Test
    public void cajaConFondoYRetiroSaleEnElCorteDelDia() throws Exception {
        // The float of 513 opens the shift, and the fund, withdrawal and card sale below are all
        // recorded against it.
        Dialog abrir = caja(1);
        ((EditText) abrir.findViewById(R.id.et_monto)).setText("513");
        abrir.findViewById(R.id.btn_confirmar_caja).performClick();
        Espera.hasta(() -> ShadowToast.showedToast("Caja abierta con exito"));

        Dialog fondos = mostrar(new DialogAgregarFondos());
        ((EditText) fondos.findViewById(R.id.cantidad)).setText("107");
        ((EditText) fondos.findViewById(R.id.descipcion)).setText("Cambio");
        fondos.findViewById(R.id.agregarFondo).performClick();
        Espera.hasta(() -> ShadowToast.showedToast("Fondo registrado"));

        Dialog retiro = mostrar(new DialogRetirosTienda());
        ((EditText) retiro.findViewById(R.id.observaciones)).setText("Pago proveedor");
        ((EditText) retiro.findViewById(R.id.retiroImporte)).setText("31");
        retiro.findViewById(R.id.agregarRetiro).performClick();
        // "Imprimiendo..." is the notice this test takes as the withdrawal being recorded.
        Espera.hasta(() -> ShadowToast.showedToast("Imprimiendo..."));
        // A sale paid by credit card, as the charge screens send it
        Sala.post("Insertar_Ventas3_Volley7", "basedatos", "1001", "Usuario", cajero, "Importe", "60",
                "MetodosPago", "[{\"ID\":15,\"Nombre\":\"Tarjeta de credito\",\"Importe\":60}]");

        // Counting 589 at close. The daily report must show it next to the 513 float, the 107 fund
        // and the 31 withdrawal.
        cerrarCaja("589");

        Fragment diario = pestana(1, Reporte_Corte_Diario.class);
        Spinner cajeros = diario.getView().findViewById(R.id.nombre_c);
        // The cashier spinner must be filled before Generar_C is clicked.
        Espera.hasta(() -> cajeros.getCount() > 0);
        diario.getView().findViewById(R.id.Generar_C).performClick(); // "Todos los Cajeros"
        Intent visor = Espera.actividad(pantalla, ActivityVisualizadorPDF.class);
        PdfReader pdf = new PdfReader(visor.getStringExtra("path"));
        String texto = "";
        // PdfReader numbers pages from 1, and all pages are joined because the cut can run past
        // the first one.
        for (int i = 1; i <= pdf.getNumberOfPages(); i++) texto += PdfTextExtractor.getTextFromPage(pdf, i);
        assertTrue(texto, texto.contains("513.00") && texto.contains("107.00") && texto.contains("31.00") && texto.contains("589.00"));
        // This shift has no cash sale, so the columns read fondo 513, cash 0 and credit cards 60
        // from the single card sale.
        assertTrue(texto, texto.contains("513.00 0.00 60.00")); // Fondo, Efectivo, Tarjetas de Credito
    }

    /**
     * Opens a shift with the given float and returns only after the success notice, so later steps
     * find the box open.
     */
    private void abrirCaja(String fondo) {
        Dialog abrir = caja(1);
        ((EditText) abrir.findViewById(R.id.et_monto)).setText(fondo);
        abrir.findViewById(R.id.btn_confirmar_caja).performClick();
        Espera.hasta(() -> ShadowToast.showedToast("Caja abierta con exito"));
    }

    /** Closing: the amount field shows after the printer check. */
    private void cerrarCaja(String contado) {
        Dialog cerrar = caja(2);
        EditText monto = cerrar.findViewById(R.id.et_monto);
        // Each check idles the main looper for 500 ms of simulated time, letting the delayed
        // printer check run. Without that, the amount field would stay hidden.
        Espera.hasta(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return monto.getVisibility() == View.VISIBLE;
        });
        monto.setText(contado);
        cerrar.findViewById(R.id.btn_confirmar_caja).performClick();
        Espera.hasta(() -> ShadowToast.showedToast("Caja cerrada con exito"));
    }

    /**
     * Takes the path extra from the PDF viewer intent the screen started and concatenates the text
     * of every page, counted from 1.
     */
    private String textoDelPdf() throws Exception {
        Intent visor = Espera.actividad(pantalla, ActivityVisualizadorPDF.class);
        PdfReader pdf = new PdfReader(visor.getStringExtra("path"));
        String texto = "";
        for (int i = 1; i <= pdf.getNumberOfPages(); i++) texto += PdfTextExtractor.getTextFromPage(pdf, i);
        return texto;
    }

    /** The period tab's report of today (the option opcion of its menu), as the PDF's text. */
    private String periodoDeHoy(int opcion) throws Exception {
        // Today serves as both the start and the end of the range.
        periodo(new Date(), opcion);
        return textoDelPdf();
    }

    /** Asks the period tab for the report (the option opcion of its menu) of that day. */
    private void periodo(Date dia, int opcion) {
        Fragment periodo = pestana(0, rangos_reportes_cortes.class);
        // The date has a space on each side, with year, month and day as four, two and two digits
        // separated by slashes.
        String fecha = " " + new SimpleDateFormat("yyyy/MM/dd").format(dia) + " "; // as the date picker writes it
        ((EditText) periodo.getView().findViewById(R.id.FechaInicial)).setText(fecha);
        ((EditText) periodo.getView().findViewById(R.id.FechaFinal)).setText(fecha);
        // The cashier spinner must be filled before the report button is pressed.
        Espera.hasta(() -> ((Spinner) periodo.getView().findViewById(R.id.nombre)).getCount() > 0);
        periodo.getView().findViewById(R.id.botonazo2).performClick();
        // botonazo2 opens a popup menu, and its click listener is called directly with the wanted
        // item, standing in for the user's choice.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(opcion));
    }

    @Test
    public void periodoDeAyerNoTraeElCorteAbiertoHoyALasCero() {
        // The seeded shift opened today at 00:00:00 is the only one
        periodo(new Date(System.currentTimeMillis() - 86_400_000L), R.id.resumen);
        Espera.hasta(() -> ShadowToast.showedToast("Error, No Se Han Realizado Cortes En Ese Rango"));
    }

    @Test
    public void reportePorMesTraeElCorteDelMes() throws Exception {
        abrirCaja("517");
        Fragment meses = pestana(2, Reporte_meses_cortes.class);
        Spinner mes = meses.getView().findViewById(R.id.mes);
        // The month spinner's last entry is taken as the current month.
        mes.setSelection(mes.getCount() - 1); // this month
        Espera.hasta(() -> ((Spinner) meses.getView().findViewById(R.id.nombre)).getCount() > 0);
        meses.getView().findViewById(R.id.botonazo2).performClick(); // "Todos los Cajeros"
        String texto = textoDelPdf();
        assertTrue(texto, texto.contains("517.00"));
    }

    @Test
    public void reportePorPeriodoTraeElResumen() throws Exception {
        abrirCaja("519");
        String texto = periodoDeHoy(R.id.resumen);
        assertTrue(texto, texto.contains("519.00"));
        assertTrue(texto, texto.contains("165.00")); // "Propios": today's seeded sales
    }

    /** A shift with a 100 float, a 40 cash sale and a 45 order through a delivery app: only the 40 is its cash, and the 45 goes under Apps. */
    @Test
    public void unPedidoDeAppNoEsEfectivoDelCorte() throws Exception {
        // The shift has a float of 100, one cash sale of 40, and one app order of 45 from
        // CortesCajaTest.pedidoDeApp.
        abrirCaja("100");
        Sala.post("Insertar_Ventas3_Volley7", "basedatos", "1001", "Usuario", cajero, "Importe", "40",
                "MetodosPago", "[{\"ID\":11,\"Nombre\":\"Efectivo\",\"Importe\":40}]");
        Vistas.post("Insertar_Ventas_delivers_Volley10", CortesCajaTest.pedidoDeApp(cajero));
        String texto = periodoDeHoy(R.id.resumen);
        assertTrue(texto, texto.contains("100.00 40.00")); // Fondo Inicial, Efectivo
        assertTrue(texto, texto.contains("45.00 205.00")); // Apps; Propios: the seeded 165 and the 40
    }

    @Test
    public void totalesDelPeriodoTraenElEfectivoEntregado() throws Exception {
        abrirCaja("523");
        // Opens at 523 and counts 601 at close, and the totals option must show the counted 601.
        cerrarCaja("601");
        String texto = periodoDeHoy(R.id.totales);
        assertTrue(texto, texto.contains("601.00"));
    }

    @Test
    public void detalleDelPeriodoTraeLosGastosDelCorte() throws Exception {
        abrirCaja("531");
        // An expense type (Registro > Gastos), then an expense in the open shift
        ActivityGastos registro = Robolectric.buildActivity(ActivityGastos.class, Pantalla.desdeMenu(ActivityGastos.class)).setup().get();
        registro.findViewById(R.id.añadir_c).performClick();
        Espera.hasta(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.descripcionRetiro)).setText("Limpieza");
        ShadowDialog.getLatestDialog().findViewById(R.id.agregarRetiro).performClick();
        Espera.hasta(() -> ShadowToast.showedToast("Tipo de gasto agregado"));
        // The 43 expense goes into the shift opened with 531.
        Dialog gasto = mostrar(new DialogGastosTienda());
        Espera.hasta(() -> ((Spinner) gasto.findViewById(R.id.tiposRetiros)).getCount() > 0);
        ((EditText) gasto.findViewById(R.id.observaciones)).setText("Jabon de trastes");
        ((EditText) gasto.findViewById(R.id.retiroImporte)).setText("43");
        gasto.findViewById(R.id.agregarRetiro).performClick();
        Espera.hasta(() -> ShadowToast.showedToast("Imprimiendo..."));

        // The detail option must list the expense by its note.
        String texto = periodoDeHoy(R.id.detalle);
        assertTrue(texto, texto.contains("Jabon de trastes"));
        // Monto, Descuento and Efectivo of the seeded cash sales' lines, the one after the credit sale
        // too; and the credit sale shown as such
        assertTrue(texto, texto.contains("45.00 0.00 105.00") && texto.contains("30.00 0.00 30.00") && texto.contains("Credito"));
    }

    @Test
    public void periodoSinFechasDaSuMensaje() {
        Fragment periodo = pestana(0, rangos_reportes_cortes.class);
        Espera.hasta(() -> ((Spinner) periodo.getView().findViewById(R.id.nombre)).getCount() > 0);
        periodo.getView().findViewById(R.id.botonazo2).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.resumen));
        // The toast is asserted right after the menu choice without waiting, so the empty-date
        // check happens on the click itself.
        assertEquals("Error, no se ingresaron las fechas", ShadowToast.getTextOfLatestToast());
    }
}
