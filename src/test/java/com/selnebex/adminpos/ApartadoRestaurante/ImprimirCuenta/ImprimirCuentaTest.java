/*
 * Exercises ActivityImprimirCuenta, which lists an area's tables and prints their bills. Each test
 * builds its own area with a nanoTime name, plus its tables and a comanda, through Datos, and
 * captures printer output with Impresora. mesasDelArea opens the screen, picks that area in the
 * spinner and returns the tables list once it shows only the wanted table. The tests cover the
 * per-person pre-bill, a table whose comanda was moved away after the list loaded, and printing
 * with no table chosen.
 */
package com.selnebex.adminpos.ApartadoRestaurante.ImprimirCuenta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.ApartadoRestaurante.Datos;
import com.selnebex.adminpos.ApartadoRestaurante.Impresora;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImprimirCuentaTest {

    private ActivityImprimirCuenta pantalla;


    @Before
    public void antes() {
        Espera.servidor();
        // The static Admin_Menu fields are set before any screen opens.
        Admin_Menu.basedatos_aux = "1001";
        Admin_Menu.usuario_aux = "admin";
    }

    private void abrir() {
        // The screen is opened for user "admin", database "1001" and permission "1".
        Intent intent = new Intent().putExtra("usuario", "admin").putExtra("basedatos", "1001").putExtra("permiso", "1");
        pantalla = Robolectric.buildActivity(ActivityImprimirCuenta.class, intent).setup().get();
    }

    /** Opens the screen and picks the area; returns the tables list once it shows only that table. */
    private RecyclerView mesasDelArea(String nombre, String mesa) {
        abrir();
        Spinner areas = pantalla.findViewById(R.id.areas);
        RecyclerView mesas = pantalla.findViewById(R.id.mesas);
        // On first load the area spinner fills, and either tables appear or a toast arrives; only
        // then are the spinner's entries read.
        Espera.hasta(() -> areas.getAdapter() != null && (mesas.getChildCount() > 0 || ShadowToast.getTextOfLatestToast() != null));
        for (int i = 0; i < areas.getAdapter().getCount(); i++) {
            // Matches the area label exactly. A fresh area holds only the tables this test made,
            // so the list should shrink to the one wanted row.
            if (nombre.equals(areas.getAdapter().getItem(i))) areas.setSelection(i);
        }
        // startsWith accepts text after the table name in the row.
        Espera.hasta(() -> mesas.getChildCount() == 1 && ((TextView) mesas.getChildAt(0).findViewById(R.id.mesa)).getText().toString().startsWith(mesa));
        return mesas;
    }

    @Test
    public void imprimeLaPrecuentaDeLaMesaPorPersona() throws Exception {
        Impresora impresora = new Impresora();
        String nombre = "Jardin" + System.nanoTime();
        String area = Datos.area(nombre);
        Datos.comanda(Datos.mesa(area, "Mesa 3"), "mesero2",
                "[" + Datos.renglon(1, 2, "Taco", 25, "0") + "," + Datos.renglon(2, 1, "Agua", 15, "0") + "]");
        RecyclerView mesas = mesasDelArea(nombre, "Mesa 3");
        mesas.getChildAt(0).performClick();
        TextView total = pantalla.findViewById(R.id.Averqsale);
        // Two tacos at 25 plus one water at 15 give 50 + 15 = 65.
        Espera.hasta(() -> total.getText().toString().startsWith("Total: 65"));
        // Tapping the table moves the ViewPager to its second page, index 1.
        assertEquals(1, ((ViewPager) pantalla.findViewById(R.id.content)).getCurrentItem());

        pantalla.findViewById(R.id.imprimirSeparado).performClick();
        // imprimirSeparado prints the bill split by person; the water was ordered for person 2, so
        // it appears with "Persona 2".
        Espera.hasta(() -> impresora.recibido().contains("ESTE NO ES UN TICKET DE VENTA"));
        assertTrue(impresora.recibido().contains("Persona 2"));
        assertTrue(impresora.recibido().contains("Agua"));
        // After printing, the table's row shows its printer mark.
        Espera.hasta(() -> mesas.getChildCount() == 1 && mesas.getChildAt(0).findViewById(R.id.impresora).getVisibility() == View.VISIBLE);
    }

    /** The table's comanda is moved to another table (as from another device) before the tap, then moved back. */
    @Test
    public void mesaQueSeQuedoSinComandaNoBloqueaYLuegoImprime() throws Exception {
        Impresora impresora = new Impresora();
        String nombre = "Terraza" + System.nanoTime();
        String area = Datos.area(nombre);
        String mesa = Datos.mesa(area, "Mesa 4");
        String otra = Datos.mesa(area, "Mesa 5");
        Datos.comanda(mesa, "mesero2", "[" + Datos.renglon(1, 1, "Agua", 15, "0") + "]");
        RecyclerView mesas = mesasDelArea(nombre, "Mesa 4");
        // The move happens after the list loaded, so the row still shows Mesa 4 while the backend
        // has its comanda on Mesa 5.
        Datos.post("CambiarComandaMesa", "vieja", mesa, "nueva", otra);
        mesas.getChildAt(0).performClick();
        Espera.hasta(Espera::sinPeticiones);
        // A tap on a table with no comanda must leave no dialog showing; getLatestDialog returns
        // the most recently created one.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Moving the comanda back lets the plain print button print the water for the table that
        // is still chosen.
        Datos.post("CambiarComandaMesa", "vieja", otra, "nueva", mesa);
        pantalla.findViewById(R.id.imprimir).performClick();
        Espera.hasta(() -> impresora.recibido().contains("Agua"));
    }

    @Test
    public void sinMesaSeleccionadaLoDice() {
        abrir();
        pantalla.findViewById(R.id.imprimir).performClick();
        // The latest toast is checked right after the tap, with no waiting.
        assertEquals("No hay mesa seleccionada", ShadowToast.getTextOfLatestToast());
    }
}
