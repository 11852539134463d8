/*
 * Robolectric tests of the returns screen, which searches a sale by folio and returns pieces from
 * its lines. The helper buscar clears any list shown, searches folio 900 and returns the first
 * line's view, so calling it again shows the sale after a return. The tests check that returning
 * one piece lowers the line's count and shows up as stock on the product registry screen, and that
 * returning more than is left is refused. They also check the messages for an unknown folio and
 * for an empty one.
 */
package com.selnebex.adminpos.ApartadoTienda;

import static com.selnebex.adminpos.Vistas.fila;
import static com.selnebex.adminpos.Vistas.intent;
import static com.selnebex.adminpos.Vistas.texto;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.ApartadoRegistro.Pantalla;
import com.selnebex.adminpos.ApartadoRegistro.Productos.New_Productos.GeneralProductosNew;
import com.selnebex.adminpos.ApartadoRegistro.Productos.New_Productos.RegistrarProductos;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DevolucionesTest {

    private ActivityDevoluciones pantalla;

    @Before
    public void abrir() {
        Espera.servidor();
        pantalla = Robolectric.buildActivity(ActivityDevoluciones.class, intent(ActivityDevoluciones.class)).setup().get();
    }

    /** Searches the sale of folio 900 and returns its first line. */
    private View buscar() {
        RecyclerView lista = pantalla.findViewById(R.id.rvDevoluciones);
        // Dropping the adapter first means the row read after the click comes from the new search,
        // not from the one before it.
        if (lista.getAdapter() != null) lista.setAdapter(null);
        ((EditText) pantalla.findViewById(R.id.etFolio)).setText("900");
        pantalla.findViewById(R.id.bBuscar).performClick();
        // The list is looked up again by id and passed straight to fila, with no wait of the
        // helper's own.
        return fila(pantalla.findViewById(R.id.rvDevoluciones), 0);
    }

    @Test
    public void devuelveUnaPiezaDeUnaVenta() {
        View linea = buscar();
        assertEquals("Galletas", texto(linea, R.id.tvdescripcion1));
        // The count is kept as an integer, e.g. 3, so after one piece is returned the line must
        // show "2".
        int antes = Integer.parseInt(texto(linea, R.id.tvcantidad1));
        // The line is clicked before the quantity is typed and bDevolver is pressed.
        linea.findViewById(R.id.linearLayoutD1).performClick();
        ((EditText) pantalla.findViewById(R.id.ed_Cantidad)).setText("1");
        pantalla.findViewById(R.id.bDevolver).performClick();
        Espera.hasta(() -> "Devolucion registrada, imprimiendo...".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(String.valueOf(antes - 1), texto(buscar(), R.id.tvcantidad1));
        // The piece is back in stock: the product's screen (Galletas is product 2) shows it
        Intent producto = Pantalla.desdeMenu(RegistrarProductos.class).putExtra("id", "2");
        // The intent from Pantalla.desdeMenu carries "id" = "2", so the registry screen opens on
        // that product.
        RegistrarProductos registro = Robolectric.buildActivity(RegistrarProductos.class, producto).setup().get();
        // The general tab is found by type among the fragments, and get throws if it is absent,
        // which fails the test.
        GeneralProductosNew general = (GeneralProductosNew) registro.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof GeneralProductosNew).findFirst().get();
        // The description is waited for first, so the product's data has loaded before existencia
        // is read.
        Espera.hasta(() -> "Galletas".equals(general.descripcion.getText().toString()));
        // The stock must parse as exactly 1, with zero tolerance, after the single returned piece.
        assertEquals(1, Double.parseDouble(general.existencia.getText().toString()), 0);
    }

    /** Once a line's pieces are all back, another return from it is refused and not printed. */
    @Test
    public void devolucionRechazadaNoSeImprime() {
        View linea = buscar();
        // The line's full count is typed, so the first return takes every piece.
        String todas = texto(linea, R.id.tvcantidad1);
        linea.findViewById(R.id.linearLayoutD1).performClick();
        ((EditText) pantalla.findViewById(R.id.ed_Cantidad)).setText(todas);
        pantalla.findViewById(R.id.bDevolver).performClick();
        Espera.hasta(() -> "Devolucion registrada, imprimiendo...".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) pantalla.findViewById(R.id.ed_Cantidad)).setText("1");
        // No new search is made, so this request for 1 goes against the line that has just been
        // emptied.
        pantalla.findViewById(R.id.bDevolver).performClick();
        Espera.hasta(() -> "No se puede devolver esa cantidad".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void folioSinVentaDaSuMensaje() {
        ((EditText) pantalla.findViewById(R.id.etFolio)).setText("777");
        pantalla.findViewById(R.id.bBuscar).performClick();
        // Unlike the empty-folio message below, this answer is waited for after the click.
        Espera.hasta(() -> "No existen devoluciones con ese folio".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void folioVacioDaSuMensaje() {
        pantalla.findViewById(R.id.bBuscar).performClick();
        // The toast is read right after the click with no wait, so the empty folio is rejected
        // synchronously.
        assertEquals("No se ingreso el Folio", ShadowToast.getTextOfLatestToast());
    }
}
