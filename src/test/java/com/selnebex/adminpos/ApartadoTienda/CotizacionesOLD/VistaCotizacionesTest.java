/*
 * Tests the older quotation list and its ordering screen. Quotations are made straight on the
 * server by posting to crearCotizacion with subjects that carry nanoTime, and rows are then
 * located by that subject through renglon. The list screen's TabHost shows active quotations on
 * tab 0 and inactive ones on tab 1. The ordering screen is built from the very intent the list
 * screen launched.
 */
package com.selnebex.adminpos.ApartadoTienda.CotizacionesOLD;

import static com.selnebex.adminpos.Vistas.fila;
import static com.selnebex.adminpos.Vistas.intent;
import static com.selnebex.adminpos.Vistas.texto;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Vistas;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VistaCotizacionesTest {

    @Before
    public void servidor() {
        Espera.servidor();
    }

    /** Makes a quotation through crearCotizacion, as the quotation screen saves one. */
    private static String cotizacion(String asunto) throws Exception {
        // The JSON holds the fields the quotation screen sends. The reply's first Cotizacion entry
        // carries Mensaje, which these tests discard.
        return new JSONObject(Vistas.post("crearCotizacion", new JSONObject().put("cotizacion", "0").put("cliente", "1")
                .put("importe", "18.00").put("usuario", "admin").put("asunto", asunto).put("basedatos", "1001").toString()))
                .getJSONArray("Cotizacion").getJSONObject(0).getString("Mensaje");
    }

    /** The row of the list whose subject is the given one. */
    private static View renglon(RecyclerView lista, int idAsunto, String asunto) {
        // The adapter is filled asynchronously, so the search waits for at least one row.
        Espera.hasta(() -> lista.getAdapter() != null && lista.getAdapter().getItemCount() > 0);
        // The loop has no bound and returns the first row, by adapter position, whose idAsunto
        // text equals the subject.
        for (int i = 0; ; i++) {
            View v = fila(lista, i);
            if (texto(v, idAsunto).equals(asunto)) return v;
        }
    }

    /** The menu offered is the tapped row's, also after the other tab's rows were drawn. */
    @Test
    public void inhabilitaUnaCotizacion() throws Exception {
        // Two quotations are used so the second round can show the menu acts on the tapped row
        // even after the inactive tab's rows were drawn.
        String asunto = "Inhabilitar " + System.nanoTime(), otra = "Otra " + System.nanoTime();
        cotizacion(asunto);
        cotizacion(otra);
        AppCompatActivity pantalla = Robolectric.buildActivity(ActivityVistaCotizaciones.class,
                intent(ActivityVistaCotizaciones.class)).setup().get();
        android.widget.TabHost host = pantalla.findViewById(R.id.host);
        RecyclerView inactivos = pantalla.findViewById(R.id.catalogoInactivo);
        for (String cual : new String[] {asunto, otra}) {
            // Each round switches back to the active tab, since the previous round ended on tab 1.
            host.setCurrentTab(0);
            renglon(pantalla.findViewById(R.id.catalogoActivo), R.id.asunto, cual).performClick();
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            // Both rounds end with the same toast text, so toasts are reset first; otherwise the
            // second wait would pass on the first round's toast.
            ShadowToast.reset();
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.eliminar));
            Espera.hasta(() -> "Cotizacion inhabilitada".equals(ShadowToast.getTextOfLatestToast()));
            // On tab 1 the inactive list must show the quotation, marked "Cotizacion
            // deshabilitada" in its Cot field.
            host.setCurrentTab(1);
            assertEquals("Cotizacion deshabilitada", texto(renglon(inactivos, R.id.asunto, cual), R.id.Cot));
        }
    }

    @Test
    public void ordenaUnaCotizacion() throws Exception {
        String asunto = "Ordenar " + System.nanoTime();
        cotizacion(asunto);
        AppCompatActivity vista = Robolectric.buildActivity(ActivityVistaCotizaciones.class,
                intent(ActivityVistaCotizaciones.class)).setup().get();
        // btn_ordenar starts ActivityOrdenarCot, and Espera.actividad returns the intent that
        // starts it.
        vista.findViewById(R.id.btn_ordenar).performClick();
        Intent abrir = Espera.actividad(vista, ActivityOrdenarCot.class);
        AppCompatActivity pantalla = Robolectric.buildActivity(ActivityOrdenarCot.class, abrir).setup().get();
        renglon(pantalla.findViewById(R.id.catalogoCotizaciones), R.id.tv_Asuntos, asunto).performClick();
        ((EditText) pantalla.findViewById(R.id.edt_Indice)).setText("0");
        pantalla.findViewById(R.id.Aceptar).performClick();
        Espera.hasta(() -> "Orden actualizado".equals(ShadowToast.getTextOfLatestToast()));

        // A second screen built from the same intent reloads the order from the server, so its
        // first row must be the quotation, showing order "0".
        AppCompatActivity otra = Robolectric.buildActivity(ActivityOrdenarCot.class, abrir).setup().get();
        View primera = fila(otra.findViewById(R.id.catalogoCotizaciones), 0);
        assertEquals(asunto, texto(primera, R.id.tv_Asuntos));
        assertEquals("0", texto(primera, R.id.et_Orden));
    }
}
