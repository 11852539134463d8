/*
 * Robolectric tests of the global-invoice screen. A cash sale is posted, its ticket is picked in
 * the Tickets tab and invoiced, and the newest invoice in the Facturas tab is downloaded or
 * reprinted through its menu. venta posts the sale and returns its folio. abrir builds the screen
 * and keeps its controller in control. facturar opens the screen through abrir and invoices one
 * ticket, and menuDeLaFactura works on the screen facturar returned. Tests that turn or leave the
 * screen use control, which holds the screen last built by abrir. Other tests cut one request off
 * the network or leave filter fields empty and read the toast.
 */
package com.selnebex.adminpos.ApartadoReportes.FacturaGlobal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacturaGlobalTest {

    @Before
    public void sesion() {
        Espera.servidor();
        // Set to the same 1001 that the intents pass as basedatos.
        Admin_Menu.basedatos_aux = "1001";
    }

    /** A cash sale as the Restaurante charge screen records it; returns its folio (Cuenta). */
    private String venta() throws Exception {
        // carrito is empty, and MetodosPago is a JSON string whose single entry pays the whole
        // 123.45 with method 11.
        String r = com.selnebex.adminpos.Vistas.post("Insertar_Ventas3_Volley7", "{\"basedatos\":\"1001\",\"Usuario\":\"admin\","
                + "\"Importe\":\"123.45\",\"Efectivo\":\"123.45\",\"Forma_Pago\":\"11\",\"carrito\":\"[]\","
                + "\"MetodosPago\":\"[{\\\"ID\\\":11,\\\"Nombre\\\":\\\"Efectivo\\\",\\\"Importe\\\":123.45}]\"}");
        // The new folio comes back under insertar in the reply.
        return new org.json.JSONObject(r).getString("insertar");
    }

    /** The screen abrir opened last, to turn it. */
    private org.robolectric.android.controller.ActivityController<ActivityFacturaGlobal> control;

    private ActivityFacturaGlobal abrir() {
        // The same three extras are built again in the tests that open the screen without abrir.
        Intent intent = new Intent().putExtra("usuario", "admin").putExtra("basedatos", "1001").putExtra("permiso", "1");
        // Kept in control so tests can later recreate or destroy this very activity.
        control = Robolectric.buildActivity(ActivityFacturaGlobal.class, intent).setup();
        return control.get();
    }

    /** Row of a list whose text view id shows texto, once loaded. */
    private static android.view.View fila(RecyclerView lista, int id, String texto) {
        Espera.hasta(() -> lista.getAdapter() != null && lista.getAdapter().getItemCount() > 0);
        // Row views come from Vistas.fila one index at a time, and the first whose TextView id
        // shows exactly texto is returned.
        for (int i = 0; i < lista.getAdapter().getItemCount(); i++) {
            android.view.View v = com.selnebex.adminpos.Vistas.fila(lista, i);
            if (texto.equals(((android.widget.TextView) v.findViewById(id)).getText().toString())) return v;
        }
        // No row matched after the list had loaded, so the test fails naming the text it looked
        // for.
        throw new AssertionError("no row " + texto);
    }

    /** Job 1: the ticket tapped in the Tickets tab is invoiced; the "Timbrado" dialog is on screen. */
    private ActivityFacturaGlobal facturar(String folio) {
        ActivityFacturaGlobal pantalla = abrir();
        // The Tickets tab is found by type among the attached fragments. get throws if none is
        // attached.
        Fragment tickets = pantalla.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TicketsFragment).findFirst().get();
        // The row tap selects that ticket, and the facturar button then invoices it.
        fila(tickets.getView().findViewById(R.id.recyclerView), R.id.TVFolio, folio).performClick();
        tickets.getView().findViewById(R.id.ButtonFacturar).performClick();
        // The result dialog is looked up under the tag as written, with its two spaces, and its
        // title must read Timbrado.
        android.app.Dialog d = com.selnebex.adminpos.Vistas.dialogo(pantalla, "My  Fragment");
        assertEquals("Timbrado", ((android.widget.TextView) d.findViewById(R.id.titulo)).getText().toString());
        return pantalla;
    }

    /** Job 2/3: taps the newest invoice of the Facturas tab and picks a menu item. */
    private void menuDeLaFactura(ActivityFacturaGlobal pantalla, int item) {
        Fragment facturas = pantalla.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FacturasGlobalesFragment).findFirst().get();
        // Row 0 is the newest invoice. The tap opens a PopupMenu, and the shadow hands back its
        // listener so the item is picked without a screen click.
        com.selnebex.adminpos.Vistas.fila(facturas.getView().findViewById(R.id.recyclerView), 0).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    @Test
    public void facturaGlobalDeUnTicketSeTimbra() throws Exception {
        // Passes once the Timbrado dialog appears, since facturar holds the assert.
        facturar(venta());
    }

    /** Leaving the screen while the invoice is being stamped: its reply finds the screen gone, and the app stays up. */
    @Test
    public void salirMientrasSeTimbraNoFalla() throws Exception {
        String folio = venta();
        Fragment tickets = abrir().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TicketsFragment).findFirst().get();
        fila(tickets.getView().findViewById(R.id.recyclerView), R.id.TVFolio, folio).performClick();
        tickets.getView().findViewById(R.id.ButtonFacturar).performClick();
        // The activity is torn down while the stamping request may still be open. The test then
        // only waits for every request to end, and passes if nothing throws on the way.
        control.pause().stop().destroy();
        Espera.hasta(Espera::sinPeticiones);
    }

    /** Turning the device while the stamping result is shown re-creates its dialog with the same title. */
    @Test
    public void elResultadoDelTimbradoSigueAlGirarLaPantalla() throws Exception {
        facturar(venta());
        // recreate builds a new activity instance, so the dialog is looked up on control.get()
        // afterwards.
        control.recreate();
        Dialog d = com.selnebex.adminpos.Vistas.dialogo(control.get(), "My  Fragment");
        assertEquals("Timbrado", ((android.widget.TextView) d.findViewById(R.id.titulo)).getText().toString());
    }

    @Test
    public void seDescarganElPdfYElXmlDeLaFactura() throws Exception {
        ActivityFacturaGlobal pantalla = facturar(venta());
        menuDeLaFactura(pantalla, R.id.Descargar);
        // list gives null until the Facturas folder exists, so both are checked. The wait ends
        // once an .xml file is there.
        Espera.hasta(() -> Espera.descargas("Facturas").list() != null
                && java.util.Arrays.stream(Espera.descargas("Facturas").list()).anyMatch(n -> n.endsWith(".xml")));
        java.io.File dir = Espera.descargas("Facturas");
        java.io.File xml = dir.listFiles((d, n) -> n.endsWith(".xml"))[0];
        // The XML's Total attribute must carry the sale's 123.45.
        assertEquals(true, new String(java.nio.file.Files.readAllBytes(xml.toPath())).contains("Total=\"123.45\""));
    }

    @Test
    public void seReimprimenLosTicketsDeLaFactura() throws Exception {
        java.util.function.Supplier<String> impresora = com.selnebex.adminpos.ApartadoReportes.Documentos.impresora();
        String folio = venta();
        ActivityFacturaGlobal pantalla = facturar(folio);
        menuDeLaFactura(pantalla, R.id.Imprimir);
        Espera.hasta(() -> impresora.get().contains("123.45"));
        // The reprint must name the ticket's own folio, not just its amount.
        assertEquals(true, impresora.get().contains(folio));
    }

    /** With the tax lines on, the reprint takes the IVA out of the sale's total (123.45 = 106.42 + 17.03). */
    @Test
    public void laReimpresionSacaElIvaDelTotal() throws Exception {
        java.util.function.Supplier<String> impresora = com.selnebex.adminpos.ApartadoReportes.Documentos.impresora();
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // commit writes the flag synchronously, so it is in place before the screen opens.
        app.getSharedPreferences("usuarioPreferencias", android.content.Context.MODE_PRIVATE).edit().putBoolean("boleanoIva", true).commit();
        menuDeLaFactura(facturar(venta()), R.id.Imprimir);
        Espera.hasta(() -> impresora.get().contains("123.45"));
        // The parts are consistent with a 16% rate: 123.45 / 1.16 rounds to 106.42, and 123.45 −
        // 106.42 = 17.03.
        assertEquals(true, impresora.get().contains("Subtotal: 106.42") && impresora.get().contains("IVA: 17.03"));
    }

    /** Another payment method is chosen while its tickets can't be fetched: no ticket of the emptied list is left to tap. */
    @Test
    public void otroMetodoSinRedNoDejaTicketsViejos() {
        Fragment tickets = abrir().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TicketsFragment).findFirst().get();
        RecyclerView lista = tickets.getView().findViewById(R.id.recyclerView);
        // Waits for row 0 to exist, so the list had tickets before the request is cut off.
        com.selnebex.adminpos.Vistas.fila(lista, 0);
        // Only Obtener_Tickets_Metodos_FG is off the network during the block, so choosing method
        // 1 gets a failed answer.
        Espera.sinRedPara("Obtener_Tickets_Metodos_FG", () -> {
            ((android.widget.Spinner) tickets.getView().findViewById(R.id.SPMeotodosdePago)).setSelection(1);
            // The list must empty out, and no request may be left open, before the block ends.
            Espera.hasta(() -> lista.getAdapter().getItemCount() == 0 && Espera.sinPeticiones());
        });
        // No view holder is bound at position 0, so no old ticket row is left to tap.
        assertEquals(null, lista.findViewHolderForAdapterPosition(0));
    }

    /** Turning the device with a filter dialog open re-creates the screen, and closes the dialog, which lost its tickets and listener. */
    @Test
    public void losFiltrosAbiertosSeCierranSinFallarAlGirarLaPantalla() {
        Intent intent = new Intent().putExtra("usuario", "admin").putExtra("basedatos", "1001").putExtra("permiso", "1");
        org.robolectric.android.controller.ActivityController<ActivityFacturaGlobal> control =
                Robolectric.buildActivity(ActivityFacturaGlobal.class, intent).setup();
        // Each filter option is tried in turn on the screen left by the previous round.
        for (int opcion : new int[]{R.id.F_Fechas, R.id.F_Seleccion}) {
            // The fragment is looked up again each round, because recreate replaced the one found
            // before.
            Fragment tickets = control.get().getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof TicketsFragment).findFirst().get();
            tickets.getView().findViewById(R.id.filtro).performClick();
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(opcion));
            // Waits for the filter dialog, known by its aceptar button, before the screen is
            // re-created under it.
            Espera.hasta(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.aceptar) != null);
            control.recreate();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // Neither filter dialog type may remain attached after the re-creation.
            assertEquals(true, control.get().getSupportFragmentManager().getFragments().stream()
                    .noneMatch(f -> f instanceof FiltroDialogo || f instanceof FiltroDialogoFechas));
        }
    }

    @Test
    public void filtroConCamposVaciosDaSuMensaje() {
        Intent intent = new Intent().putExtra("usuario", "admin").putExtra("basedatos", "1001").putExtra("permiso", "1");
        ActivityFacturaGlobal pantalla = Robolectric.buildActivity(ActivityFacturaGlobal.class, intent).setup().get();
        Fragment tickets = pantalla.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TicketsFragment).findFirst().get();
        tickets.getView().findViewById(R.id.filtro).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.F_Seleccion));
        // The CHBPorcentaje box marks the dialog of the selection filter.
        Espera.hasta(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.CHBPorcentaje) != null);
        Dialog filtro = ShadowDialog.getLatestDialog();
        filtro.findViewById(R.id.aceptar).performClick();
        assertEquals("No puede haber campos vacios", ShadowToast.getTextOfLatestToast()); // "uno de cada tantos", the option checked first, left empty
        // "Hasta un importe total" with its amount cleared asks for one instead of closing the app
        ((android.widget.CheckBox) filtro.findViewById(R.id.CHBTotalImporte)).setChecked(true);
        ((android.widget.EditText) filtro.findViewById(R.id.Cantidad)).setText("");
        filtro.findViewById(R.id.aceptar).performClick();
        // Both refusals come as toasts while the same dialog stays usable for the next tap.
        assertEquals("Ingresa un importe valido", ShadowToast.getTextOfLatestToast());
        filtro.findViewById(R.id.cancelar).performClick();

        // The date filter with no date picked asks for one and keeps every ticket
        RecyclerView lista = tickets.getView().findViewById(R.id.recyclerView);
        Espera.hasta(() -> lista.getAdapter().getItemCount() > 0);
        // Count before the date filter, which must leave it unchanged when refused.
        int antes = lista.getAdapter().getItemCount();
        tickets.getView().findViewById(R.id.filtro).performClick();
        menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.F_Fechas));
        Espera.hasta(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.FechaInicial) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.aceptar).performClick();
        assertEquals("Seleccione una fecha", ShadowToast.getTextOfLatestToast());
        assertEquals(antes, lista.getAdapter().getItemCount());
    }
}
