/*
 * Tests the merchandise-entry screen, ActivityEntradaMercancia, a ViewPager that starts on the
 * list of saved entries, lists products on page 1 (FragmentProductos) and builds the entry on page
 * 2 (FragmentEntradas). A product is added by tapping its row and confirming a quantity in the
 * dialog tagged "Cantidad_Entradas". Both fragments expose their lists and total as static fields,
 * so the tests wait for those fields before using them. The main test saves an entry, then builds
 * a new activity to read it back from the list and its detail screen. The other tests check
 * discard on exit, validation messages and recreation with the quantity dialog open.
 */
package com.selnebex.adminpos.ApartadoInventario.EntradasMercancia;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Vistas;

import static com.selnebex.adminpos.Vistas.fila;
import static com.selnebex.adminpos.Vistas.intent;
import static com.selnebex.adminpos.Vistas.texto;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EntradaMercanciaTest {

    @Before
    public void servidor() {
        Espera.servidor();
    }

    @Test
    public void registraUnaEntradaYSeVeConSusRenglones() {
        // nanoTime makes the observation unique, so the list row can be matched to this run's
        // entry.
        String nota = "Entrada prueba " + System.nanoTime();
        ActivityEntradaMercancia pantalla = Robolectric.buildActivity(ActivityEntradaMercancia.class,
                intent(ActivityEntradaMercancia.class)).setup().get();
        ViewPager paginas = pantalla.findViewById(R.id.viewpager);
        paginas.setCurrentItem(1);
        // Product row 1 gets quantity 4 and row 0 gets quantity 3; the later messages show these
        // are Galletas and Refresco.
        fila(FragmentProductos.list_prod, 1).performClick();
        android.app.Dialog galletas = Vistas.dialogo(pantalla, "Cantidad_Entradas");
        ((EditText) galletas.findViewById(R.id.cantidad)).setText("4");
        galletas.findViewById(R.id.aceptar).performClick();
        fila(FragmentProductos.list_prod, 0).performClick();
        android.app.Dialog cantidad = Vistas.dialogo(pantalla, "Cantidad_Entradas");
        ((EditText) cantidad.findViewById(R.id.cantidad)).setText("3");
        cantidad.findViewById(R.id.aceptar).performClick();
        // "Añadido" is the toast after the second quantity is accepted.
        assertEquals("Añadido", ShadowToast.getTextOfLatestToast());

        paginas.setCurrentItem(2);
        // edtTotal is set only once the entry page has built its views, so the wait keeps it from
        // being read as null.
        Espera.hasta(() -> FragmentEntradas.edtTotal != null);
        // The spinners and buttons are looked up from the window's root view, reached through the
        // entry list.
        View hoja = FragmentEntradas.list_entrada.getRootView();
        Spinner almacen = hoja.findViewById(R.id.spinnerAlmacen);
        Spinner proveedor = hoja.findViewById(R.id.spinnerProveedor);
        // Guardar needs the warehouse and supplier spinners loaded, so the test waits for both
        // adapters.
        Espera.hasta(() -> almacen.getAdapter() != null && proveedor.getAdapter() != null);
        // Removing the Galletas line asks about Galletas, and leaves Refresco's total
        fila(FragmentEntradas.list_entrada, 0).performClick();
        AlertDialog quitar = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¿Seguro que deseas eliminar Galletas de la lista?", shadowOf(quitar).getMessage().toString());
        quitar.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Espera.hasta(() -> !quitar.isShowing());
        // After Galletas is removed, the total is Refresco's line alone, 36.30, the same amount
        // the saved entry's row shows as its import.
        assertEquals("36.30", FragmentEntradas.edtTotal.getText().toString());
        ((EditText) hoja.findViewById(R.id.edt_Observaciones)).setText(nota);
        hoja.findViewById(R.id.btn_Guardar).performClick();
        // Saving ends the activity, and waiting for isFinishing ensures the next toast checked is
        // the one saving raised.
        Espera.hasta(pantalla::isFinishing);
        assertEquals("Proceso exitoso", ShadowToast.getTextOfLatestToast());

        // The list tab shows the new entry; its "Detalles" opens the entry's lines.
        AppCompatActivity lista = Robolectric.buildActivity(ActivityEntradaMercancia.class,
                intent(ActivityEntradaMercancia.class)).setup().get();
        // A freshly built activity opens on the list of entries, with the new entry as its first
        // row.
        View renglon = fila(lista.findViewById(R.id.listaentrada), 0);
        assertEquals(nota, texto(renglon, R.id.observa));
        assertEquals("36.30", texto(renglon, R.id.impor));
        renglon.performClick();
        // Tapping the row opens a menu whose "Detalles" starts DetallesListaEntradaMercancia.
        // Espera.actividad hands back that intent so the detail screen can be built from it.
        Vistas.elegirDelMenu("Detalles");
        Intent detalles = Espera.actividad(lista, DetallesListaEntradaMercancia.class);
        AppCompatActivity renglones = Robolectric.buildActivity(DetallesListaEntradaMercancia.class, detalles).setup().get();
        View linea = fila(renglones.findViewById(R.id.movimientosEntradas), 0);
        assertEquals("Refresco", texto(linea, R.id.nomMovimiento));
        // The line keeps quantity 3 and shows 4.80 in its IVA column.
        assertEquals("3.00", texto(linea, R.id.cantiMovimiento));
        assertEquals("4.80", texto(linea, R.id.ivaMovimiento));
    }

    @Test
    public void salirConSiDescartaLaListaDeLaEntrada() {
        ActivityEntradaMercancia pantalla = Robolectric.buildActivity(ActivityEntradaMercancia.class,
                intent(ActivityEntradaMercancia.class)).setup().get();
        ((ViewPager) pantalla.findViewById(R.id.viewpager)).setCurrentItem(1);
        fila(FragmentProductos.list_prod, 0).performClick();
        android.app.Dialog cantidad = Vistas.dialogo(pantalla, "Cantidad_Entradas");
        ((EditText) cantidad.findViewById(R.id.cantidad)).setText("3");
        cantidad.findViewById(R.id.aceptar).performClick();
        // btnhome asks for confirmation, and the positive button discards the lines and finishes
        // the activity.
        pantalla.findViewById(R.id.btnhome).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Espera.hasta(pantalla::isFinishing);

        // Opened again, its entry tab starts with no lines
        ActivityEntradaMercancia otra = Robolectric.buildActivity(ActivityEntradaMercancia.class,
                intent(ActivityEntradaMercancia.class)).setup().get();
        ((ViewPager) otra.findViewById(R.id.viewpager)).setCurrentItem(2);
        // A new activity's entry list has zero items, so the discarded lines are not carried into
        // the next opening.
        assertEquals(0, ((RecyclerView) otra.findViewById(R.id.list_entrada)).getAdapter().getItemCount());
    }

    @Test
    public void guardarSinProductosDaSuMensaje() {
        ActivityEntradaMercancia pantalla = Robolectric.buildActivity(ActivityEntradaMercancia.class,
                intent(ActivityEntradaMercancia.class)).setup().get();
        ((ViewPager) pantalla.findViewById(R.id.viewpager)).setCurrentItem(2);
        Espera.hasta(() -> FragmentEntradas.list_entrada != null);
        View hoja = FragmentEntradas.list_entrada.getRootView();
        Spinner almacen = hoja.findViewById(R.id.spinnerAlmacen);
        Spinner proveedor = hoja.findViewById(R.id.spinnerProveedor);
        Espera.hasta(() -> almacen.getAdapter() != null && proveedor.getAdapter() != null);
        // Guardar pressed with loaded spinners but no products must give the validation toast.
        hoja.findViewById(R.id.btn_Guardar).performClick();
        Espera.hasta(() -> true);
        assertEquals("Selecciona almacen y proveedor y agrega productos", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void busquedaVaciaDaSuMensaje() {
        ActivityEntradaMercancia pantalla = Robolectric.buildActivity(ActivityEntradaMercancia.class,
                intent(ActivityEntradaMercancia.class)).setup().get();
        // Two clicks on btns with no text typed, the same pair the ingredient test makes around
        // typing a search, ask to search an empty field.
        pantalla.findViewById(R.id.btns).performClick();
        pantalla.findViewById(R.id.btns).performClick();
        Espera.hasta(() -> true);
        // The message is a Snackbar, found in the decor view by the Material library's
        // snackbar_text id.
        TextView aviso = pantalla.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertNotNull(aviso);
        assertEquals("El campo no puede estar vacío", aviso.getText().toString());
    }

    @Test
    public void dialogoDeCantidadAbiertoSeCierraSinFallarAlRecrearLaPantalla() {
        ActivityController<ActivityEntradaMercancia> c = Robolectric.buildActivity(ActivityEntradaMercancia.class,
                intent(ActivityEntradaMercancia.class)).setup();
        ((ViewPager) c.get().findViewById(R.id.viewpager)).setCurrentItem(1);
        fila(FragmentProductos.list_prod, 0).performClick();
        // The quantity dialog is left open, and after recreate and idling no DialogCantidad may
        // remain among the fragments.
        Vistas.dialogo(c.get(), "Cantidad_Entradas");
        c.recreate();
        shadowOf(getMainLooper()).idle();
        assertTrue(c.get().getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof DialogCantidad));
    }
}
