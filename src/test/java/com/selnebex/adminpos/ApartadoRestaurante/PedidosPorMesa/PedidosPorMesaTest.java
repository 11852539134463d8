/*
 * Tests the occupied tables screen filtered by area. Each test creates a fresh, uniquely named
 * area and sets Admin_Menu's static session. abrirEnArea opens the screen, waits for the area
 * spinner and the first table load, clears toasts and selects the new area. The tests check three
 * things: only occupied tables show, with their waiter; choosing an area while the all-areas load
 * is in flight lists no table twice; and an empty area shows its message.
 */
package com.selnebex.adminpos.ApartadoRestaurante.PedidosPorMesa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.ApartadoRestaurante.Datos;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PedidosPorMesaTest {

    private String nombre;
    private String area;

    @Before
    public void antes() throws Exception {
        Espera.servidor();
        // A unique name lets abrirEnArea pick this test's area by its text.
        nombre = "Patio" + System.nanoTime();
        area = Datos.area(nombre);
        Admin_Menu.basedatos_aux = "1001";
        Admin_Menu.usuario_aux = "admin";
    }

    private ActivityPedidosPorMesa abrirEnArea() {
        Intent intent = new Intent().putExtra("usuario", "admin").putExtra("basedatos", "1001").putExtra("permiso", "1");
        ActivityPedidosPorMesa pantalla = Robolectric.buildActivity(ActivityPedidosPorMesa.class, intent).setup().get();
        Spinner areas = pantalla.findViewById(R.id.areas);
        RecyclerView mesas = pantalla.findViewById(R.id.mesas);
        // The first load ends either with a list or with a toast when nothing is occupied. The
        // reset afterwards leaves only toasts from the chosen area's load.
        Espera.hasta(() -> areas.getAdapter() != null && (mesas.getAdapter() != null || ShadowToast.getTextOfLatestToast() != null));
        ShadowToast.reset();
        for (int i = 0; i < areas.getAdapter().getCount(); i++) {
            // Matched by the shown text; if nothing matches, the spinner keeps its current area.
            if (nombre.equals(areas.getAdapter().getItem(i))) areas.setSelection(i);
        }
        return pantalla;
    }

    @Test
    public void muestraLasMesasOcupadasDelArea() throws Exception {
        Datos.comanda(Datos.mesa(area, "Mesa 7"), "mesero1", "[" + Datos.renglon(1, 1, "Sopa", 40, "0") + "]");
        Datos.mesa(area, "Mesa 8");
        RecyclerView mesas = abrirEnArea().findViewById(R.id.mesas);
        // Both loads answered: none is left to arrive in the next test
        Espera.hasta(() -> Espera.sinPeticiones() && textos(mesas).contains("Mesa 7\nMesero: mesero1"));
        // Mesa 8 has no comanda, so it is free and must not be listed.
        assertFalse(textos(mesas).toString().contains("Mesa 8"));
    }

    @Test
    public void elegirElAreaMientrasCarganTodasNoRepiteMesas() throws Exception {
        Datos.comanda(Datos.mesa(area, "Mesa 7"), "mesero1", "[" + Datos.renglon(1, 1, "Sopa", 40, "0") + "]");
        ActivityPedidosPorMesa pantalla = abrirEnArea();
        Spinner areas = pantalla.findViewById(R.id.areas);
        RecyclerView mesas = pantalla.findViewById(R.id.mesas);
        Espera.hasta(() -> Espera.sinPeticiones() && textos(mesas).contains("Mesa 7\nMesero: mesero1"));
        int elegida = areas.getSelectedItemPosition();
        // All areas, and this area again while that load is on its way (the main looper goes one task at a time)
        areas.setSelection(0);
        // Bounds the loop at 30 s of wall time so a load that never leaves fails the test instead
        // of hanging.
        long fin = System.currentTimeMillis() + 30_000;
        // Runs main-looper tasks one at a time and stops as soon as a request is outstanding. The
        // area is therefore chosen again after the all-areas load has gone out but before its
        // reply arrives. Sleeping while idle gives background threads time to run.
        while (Espera.sinPeticiones()) {
            assertTrue("the load of all areas did not go out", System.currentTimeMillis() < fin);
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(10);
            else shadowOf(Looper.getMainLooper()).runOneTask();
        }
        areas.setSelection(elegida);
        Espera.hasta(Espera::sinPeticiones);
        // Only Mesa 7 is occupied in this area, so a single item shows that neither reply added to
        // or repeated the other's tables.
        assertEquals(1, mesas.getAdapter().getItemCount());
    }

    /**
     * Collects the mesa text of the rows currently attached as children; rows not laid out are not
     * seen.
     */
    private static List<String> textos(RecyclerView mesas) {
        List<String> textos = new ArrayList<>();
        for (int i = 0; i < mesas.getChildCount(); i++) {
            textos.add(((TextView) mesas.getChildAt(i).findViewById(R.id.mesa)).getText().toString());
        }
        return textos;
    }

    @Test
    public void areaSinMesasOcupadasLoDice() {
        abrirEnArea();
        // The new area has no tables at all, so the empty-area toast must be the last one.
        Espera.hasta(() -> Espera.sinPeticiones() && "No hay mesas ocupadas en esa área".equals(ShadowToast.getTextOfLatestToast()));
    }
}
