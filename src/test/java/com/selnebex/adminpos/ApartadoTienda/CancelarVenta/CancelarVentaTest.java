/*
 * Robolectric tests of the sale-cancellation screen, built fresh after Espera.servidor for each
 * test. The helper venta waits for the folio list to fill, then scans its rows for a folio and
 * returns null when none match. The tests use it to open a sale's popup menu, to show that a
 * cancelled folio is gone, and to make sure the list has loaded before a search. Menu actions are
 * triggered by calling the popup's click listener with a menu item, and the resulting confirmation
 * dialog, PDF viewer, list or message is then checked.
 */
package com.selnebex.adminpos.ApartadoTienda.CancelarVenta;

import static com.selnebex.adminpos.Vistas.fila;
import static com.selnebex.adminpos.Vistas.intent;
import static com.selnebex.adminpos.Vistas.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
public class CancelarVentaTest {

    private ActivityCancelarVenta pantalla;

    @Before
    public void abrir() {
        Espera.servidor();
        pantalla = Robolectric.buildActivity(ActivityCancelarVenta.class, intent(ActivityCancelarVenta.class)).setup().get();
    }

    /** The row of the list with this folio, or null once the whole list has been looked through. */
    private View venta(String folio) {
        RecyclerView lista = pantalla.findViewById(R.id.folios);
        // Only a non-empty adapter is waited for, so a folio missing from a loaded list gives null
        // instead of a longer wait.
        Espera.hasta(() -> lista.getAdapter() != null && lista.getAdapter().getItemCount() > 0);
        for (int i = 0; i < lista.getAdapter().getItemCount(); i++) {
            View v = fila(lista, i);
            // The folio must match the folioid1 text exactly, as a string.
            if (texto(v, R.id.folioid1).equals(folio)) return v;
        }
        return null;
    }

    @Test
    public void cancelaUnaVenta() {
        venta("902").performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is invoked with the Cancelar item directly, instead of clicking the shown
        // menu.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.Cancelar_menu));
        // Both checks are needed, because the latest dialog may still be an earlier one, or may
        // not be showing yet.
        Espera.hasta(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog confirmar = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("ALERTA", shadowOf(confirmar).getTitle().toString());
        // The positive button confirms the cancellation once the "ALERTA" title has been checked.
        confirmar.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Espera.hasta(() -> "Venta cancelada".equals(ShadowToast.getTextOfLatestToast()));
        RecyclerView lista = pantalla.findViewById(R.id.folios);
        // Setting the same adapter again makes the RecyclerView rebind its rows, so the next reads
        // see the list's current contents.
        lista.setAdapter(lista.getAdapter());
        Espera.hasta(() -> true);
        // venta returns null only after scanning every row, so this asserts that no row has folio
        // 902.
        assertNull(venta("902"));
    }

    /** With the tax lines on, the ticket takes the IVA out of the sale's total (100.00 = 86.21 + 13.79). */
    @Test
    public void detallesDaElTicketEnPdf() throws Exception {
        // commit writes the preference synchronously, so the flag is already set when the Detalles
        // action runs.
        pantalla.getSharedPreferences("usuarioPreferencias", 0).edit().putBoolean("boleanoIva", true).commit();
        venta("900").performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.Detalles_menu));
        // Espera.actividad yields the intent that started the PDF viewer, and its "path" extra
        // names the ticket file.
        android.content.Intent visor = Espera.actividad(pantalla, com.selnebex.adminpos.Utils.ActivityVisualizadorPDF.class);
        java.io.File pdf = new java.io.File(visor.getStringExtra("path"));
        org.junit.Assert.assertTrue(pdf.getName().endsWith("Ticket_900.pdf"));
        byte[] bytes = java.nio.file.Files.readAllBytes(pdf.toPath());
        // Every PDF file begins with the ASCII header "%PDF", which is checked before the text is
        // parsed.
        assertEquals("%PDF", new String(bytes, 0, 4, java.nio.charset.StandardCharsets.US_ASCII));
        String texto = com.itextpdf.text.pdf.parser.PdfTextExtractor.getTextFromPage(new com.itextpdf.text.pdf.PdfReader(bytes), 1);
        // Passing the extracted text as the message shows the whole page when a figure is missing.
        // The figures match a 16% rate: 100.00 / 1.16 = 86.21, and 100.00 - 86.21 = 13.79.
        org.junit.Assert.assertTrue(texto, texto.contains("Subtotal: 86.21") && texto.contains("IVA: 13.79"));
    }

    /** The list holds only the sale of this folio. */
    private void soloLaVenta(String folio) {
        RecyclerView lista = pantalla.findViewById(R.id.folios);
        // The condition needs exactly one row with this folio, so the full list still showing
        // before the search result arrives cannot satisfy it.
        Espera.hasta(() -> lista.getAdapter().getItemCount() == 1 && texto(fila(lista, 0), R.id.folioid1).equals(folio));
    }

    /** A typed folio (Enter, or the search button) lists that sale alone. */
    @Test
    public void buscaElFolioTecleado() {
        // The returned row is unused; the call only waits for the list's first load before the
        // search.
        venta("900");
        TextView buscar = pantalla.findViewById(R.id.txtFind);
        buscar.setText("902");
        buscar.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        soloLaVenta("902");

        // btns is clicked once before and once after "900" is typed, and only the state after the
        // second click is checked.
        pantalla.findViewById(R.id.btns).performClick();
        buscar.setText("900");
        pantalla.findViewById(R.id.btns).performClick();
        soloLaVenta("900");
    }

    @Test
    public void busquedaVaciaDaSuMensaje() {
        TextView buscar = pantalla.findViewById(R.id.txtFind);
        // The search field is left empty, so the action goes down the empty-field path.
        buscar.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        Espera.hasta(() -> true);
        // The message is a Snackbar, not a toast, so its text view is looked up in the window's
        // decor view by Material's snackbar_text id.
        TextView aviso = pantalla.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("*Los campos no pueden estar vacios", aviso.getText().toString());
    }
}
