/*
 * Robolectric tests of the robots screen. A logged-in Admin_Menu, given a KeenonStore extra, opens
 * KeenonStatus through its navigation item. Tapping the robot row opens DialogMesas, which lists
 * that robot's points. Tapping a point row opens DialogCambiarMesa, where a table is picked in a
 * spinner and accepted. The helper dialogo finds a showing dialog of a given fragment class, and
 * asignar chains the point tap, the spinner pick and the accept.
 */
package com.selnebex.adminpos.Menu.Keenon;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.ApartadoRestaurante.Datos;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KeenonStatusTest {

    /**
     * Runs before every test, so each test starts after Espera.servidor has been called.
     */
    @Before
    public void antes() {
        Espera.servidor();
    }

    /** The robots screen, opened from the menu of a store with robots. */
    private static ActivityController<KeenonStatus> abrir() {
        // The menu goes through its full lifecycle before the navigation item fires. The Intent it
        // then starts is captured with Espera.actividad, so the screen receives whatever extras
        // the menu put on it.
        Intent login = new Intent().putExtra("usuario", "admin").putExtra("basedatos", "1001").putExtra("permiso", "1")
                .putExtra("KeenonStore", "KS-DEMO");
        Admin_Menu menu = Robolectric.buildActivity(Admin_Menu.class, login).setup().get();
        ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_keenon, 0);
        Intent intent = Espera.actividad(menu, KeenonStatus.class);
        return Robolectric.buildActivity(KeenonStatus.class, intent).setup();
    }

    @Test
    public void muestraElRobotYUnePuntoConMesa() throws Exception {
        // The nanoTime suffix makes the table name unique per run, so the table-name checks cannot
        // match a table left by an earlier test.
        String mesa = "Mesa robot " + System.nanoTime();
        Datos.mesa(Datos.area("Area " + mesa), mesa);

        KeenonStatus pantalla = abrir().get();

        RecyclerView robots = pantalla.findViewById(R.id.lista);
        // The row count is polled through Espera.hasta instead of asserted at once; exactly one
        // robot row is expected.
        Espera.hasta(() -> robots.getChildCount() == 1);
        assertEquals("Robot Uno", ((TextView) robots.getChildAt(0).findViewById(R.id.nombre)).getText().toString());
        assertEquals("Robot disponible", ((TextView) robots.getChildAt(0).findViewById(R.id.descripcion)).getText().toString());

        robots.getChildAt(0).performClick();
        Espera.hasta(() -> dialogo(pantalla, DialogMesas.class) != null);
        RecyclerView lista = dialogo(pantalla, DialogMesas.class).findViewById(R.id.recycler_view);
        // Two point rows are expected, because indices 0 and 1 are both used below.
        Espera.hasta(() -> lista.getChildCount() == 2);
        asignar(pantalla, lista, 0, mesa);
        // The toast confirms the save first, and only then is the row's table text checked.
        Espera.hasta(() -> ("Punto asignado a " + mesa).equals(ShadowToast.getTextOfLatestToast()));
        Espera.hasta(() -> mesa.equals(((TextView) lista.getChildAt(0).findViewById(R.id.mesa)).getText().toString()));

        // The other point takes that table: the first one shows none
        asignar(pantalla, lista, 1, mesa);
        Espera.hasta(() -> mesa.equals(((TextView) lista.getChildAt(1).findViewById(R.id.mesa)).getText().toString()));
        assertEquals("", ((TextView) lista.getChildAt(0).findViewById(R.id.mesa)).getText().toString());
    }

    /** The robot's points, and the table picker of one, are open when the screen is rebuilt: both close. */
    @Test
    public void puntosYMesaAbiertosSeCierranSinFallarAlRecrearLaPantalla() {
        // The controller is kept instead of the activity, because recreate() swaps in a new
        // instance; c.get() then returns the rebuilt screen whose fragments are checked.
        ActivityController<KeenonStatus> c = abrir();
        RecyclerView robots = c.get().findViewById(R.id.lista);
        Espera.hasta(() -> robots.getChildCount() == 1);
        robots.getChildAt(0).performClick();
        Espera.hasta(() -> dialogo(c.get(), DialogMesas.class) != null);
        RecyclerView lista = dialogo(c.get(), DialogMesas.class).findViewById(R.id.recycler_view);
        Espera.hasta(() -> lista.getChildCount() == 2);
        // Opens DialogCambiarMesa on top of DialogMesas, so both dialogs are open when the screen
        // is recreated.
        lista.getChildAt(0).performClick();
        Espera.hasta(() -> dialogo(c.get(), DialogCambiarMesa.class) != null);
        c.recreate();
        // Drains the main looper so the pending fragment work of the recreation runs before the
        // fragment list is read.
        shadowOf(getMainLooper()).idle();
        assertTrue(c.get().getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof DialogMesas || f instanceof DialogCambiarMesa));
    }

    /** Taps the point's row and gives it the table in the dialog that opens. */
    private static void asignar(KeenonStatus pantalla, RecyclerView lista, int punto, String mesa) {
        lista.getChildAt(punto).performClick();
        Espera.hasta(() -> dialogo(pantalla, DialogCambiarMesa.class) != null);
        Dialog cambiar = dialogo(pantalla, DialogCambiarMesa.class);
        Spinner mesas = cambiar.findViewById(R.id.mesas);
        // Selects the adapter item equal to the table name. If none matches, the spinner keeps its
        // current selection; if several match, the last one wins.
        for (int i = 0; i < mesas.getAdapter().getCount(); i++) {
            if (mesa.equals(mesas.getAdapter().getItem(i))) mesas.setSelection(i);
        }
        ((Button) cambiar.findViewById(R.id.aceptar)).performClick();
    }

    private static Dialog dialogo(KeenonStatus pantalla, Class<?> clase) {
        for (Fragment f : pantalla.getSupportFragmentManager().getFragments()) {
            // Only an instance of the requested class is cast, so clase must be a DialogFragment
            // subclass. A fragment whose dialog is null or hidden is skipped, and null comes back
            // when none qualifies.
            Dialog d = clase.isInstance(f) ? ((DialogFragment) f).getDialog() : null;
            if (d != null && d.isShowing()) return d;
        }
        return null;
    }
}
