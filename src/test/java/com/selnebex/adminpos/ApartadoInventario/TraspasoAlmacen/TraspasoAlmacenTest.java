/*
 * Tests the warehouse-transfer screen, ActivityTraspasoAlmacen, a ViewPager that starts on the
 * transfer list, shows products on page 1 and builds the transfer on page 2. A product is added by
 * tapping its row and accepting a quantity in the dialog tagged "Cantidad_traspaso"; Guardar on
 * page 2 saves the transfer from the chosen origin to the chosen destination. The first test reads
 * the saved transfer back from a new activity and its detail screen. The others recreate the
 * screen with the dialog open and check the total's format under a comma-decimal locale.
 */
package com.selnebex.adminpos.ApartadoInventario.TraspasoAlmacen;

import static com.selnebex.adminpos.Vistas.fila;
import static com.selnebex.adminpos.Vistas.intent;
import static com.selnebex.adminpos.Vistas.texto;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Vistas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TraspasoAlmacenTest {

    @Before
    public void servidor() {
        Espera.servidor();
    }

    @Test
    public void traspasaYSeVeConSusRenglones() {
        // A unique user passed as the "usuario" extra lets the saved transfer's row be recognised
        // by its user column.
        String usuario = "traspasa" + System.nanoTime();
        Intent abrir = intent(ActivityTraspasoAlmacen.class).putExtra("usuario", usuario);
        ActivityTraspasoAlmacen pantalla = Robolectric.buildActivity(ActivityTraspasoAlmacen.class, abrir).setup().get();
        ViewPager paginas = pantalla.findViewById(R.id.viewpager);
        paginas.setCurrentItem(1);
        fila(pantalla.findViewById(R.id.list_prod), 0).performClick();
        android.app.Dialog cantidad = Vistas.dialogo(pantalla, "Cantidad_traspaso");
        ((EditText) cantidad.findViewById(R.id.cantidad)).setText("2");
        cantidad.findViewById(R.id.aceptar).performClick();

        paginas.setCurrentItem(2);
        // Page 2's views exist only after the pager switches to it, hence the wait for
        // spinnerOrigen.
        Espera.hasta(() -> pantalla.findViewById(R.id.spinnerOrigen) != null);
        Spinner origen = pantalla.findViewById(R.id.spinnerOrigen);
        Spinner destino = pantalla.findViewById(R.id.spinnerDestino);
        // More than one origin entry means the warehouses have loaded, so destination position 1
        // exists. With the default origin this gives Almacen General to Almacen Tienda, as
        // asserted below.
        Espera.hasta(() -> origen.getAdapter() != null && origen.getAdapter().getCount() > 1);
        destino.setSelection(1);
        pantalla.findViewById(R.id.btnGuardar).performClick();
        Espera.hasta(() -> "Proceso Exitoso".equals(ShadowToast.getTextOfLatestToast()));

        // Built from the same intent, the new activity opens on the list with this transfer as its
        // first row.
        AppCompatActivity lista = Robolectric.buildActivity(ActivityTraspasoAlmacen.class, abrir).setup().get();
        View renglon = fila(lista.findViewById(R.id.list_lista), 0);
        assertEquals(usuario, texto(renglon, R.id.usuariop1));
        assertEquals("Almacen General", texto(renglon, R.id.origenp1));
        assertEquals("Almacen Tienda", texto(renglon, R.id.almacenp1));
        renglon.performClick();
        Vistas.elegirDelMenu("Detalles");
        Intent detalles = Espera.actividad(lista, ActivityDetallesListaTraspaso.class);
        AppCompatActivity renglones = Robolectric.buildActivity(ActivityDetallesListaTraspaso.class, detalles).setup().get();
        View linea = fila(renglones.findViewById(R.id.traspasoDetalles), 0);
        assertEquals("Refresco", texto(linea, R.id.nomD));
        // The detail line is the product added, Refresco, with quantity 2 shown with two decimals.
        assertEquals("2.00", texto(linea, R.id.cantidadD));
    }

    @Test
    public void dialogoDeCantidadAbiertoSeCierraSinFallarAlRecrearLaPantalla() {
        ActivityController<ActivityTraspasoAlmacen> c = Robolectric.buildActivity(ActivityTraspasoAlmacen.class,
                intent(ActivityTraspasoAlmacen.class)).setup();
        ((ViewPager) c.get().findViewById(R.id.viewpager)).setCurrentItem(1);
        fila(c.get().findViewById(R.id.list_prod), 0).performClick();
        Vistas.dialogo(c.get(), "Cantidad_traspaso");
        c.recreate();
        // After recreate and idling, no DialogCantidadTraspaso may remain among the fragments.
        shadowOf(getMainLooper()).idle();
        assertTrue(c.get().getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof DialogCantidadTraspaso));
    }

    /** On a device in a comma-decimal language, the total left after removing a line, which Guardar sends, keeps its point. */
    @Test
    @Config(qualifiers = "es-rES-h1024dp")
    public void conComaDecimalElTotalTrasQuitarUnRenglonLlevaPunto() {
        // listatraspasotres is static and may hold lines from an earlier test, so it is emptied
        // here and again at the end.
        FragmentTraspaso.listatraspasotres.clear();
        ActivityTraspasoAlmacen pantalla = Robolectric.buildActivity(ActivityTraspasoAlmacen.class,
                intent(ActivityTraspasoAlmacen.class)).setup().get();
        ViewPager paginas = pantalla.findViewById(R.id.viewpager);
        paginas.setCurrentItem(1);
        // Product rows 0 and 1 each get quantity 1.
        for (int i = 0; i < 2; i++) {
            fila(pantalla.findViewById(R.id.list_prod), i).performClick();
            android.app.Dialog cantidad = Vistas.dialogo(pantalla, "Cantidad_traspaso");
            ((EditText) cantidad.findViewById(R.id.cantidad)).setText("1");
            cantidad.findViewById(R.id.aceptar).performClick();
        }
        paginas.setCurrentItem(2);
        // Removing the first line of listast and confirming leaves one line. Its total must read
        // 12.00 with a point even though the es-ES locale writes decimals with a comma.
        fila(pantalla.findViewById(R.id.listast), 0).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the removal update edtTotal before it is read.
        shadowOf(getMainLooper()).idle();
        assertEquals("12.00", FragmentTraspaso.edtTotal.getText().toString());
        FragmentTraspaso.listatraspasotres.clear();
    }
}
