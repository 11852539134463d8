/*
 * Exercises the delivery-services screen, ActivityAgregarRepartos. Its tabs are reached through
 * the activity's static fragmentAplicaciones, fragmentPropios and fragmentDeshabilitado fields,
 * and each shows a listaDeliver list. Rows are acted on through their pop-up menu: menu taps a
 * row, waits for the latest PopupWindow, finds its ListView with the recursive lista and clicks
 * the entry whose item id matches. The tests add, edit and move a reparto between tabs, disable
 * and reactivate "Reparto propio", close dialogs before their replies, and recreate the activity
 * with a dialog open, all against the server that Espera.servidor starts.
 */
package com.selnebex.adminpos.ApartadoConfigurarRestaurante;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import com.selnebex.adminpos.ApartadoConfigurarRestaurante.AgregarRepartos.ActivityAgregarRepartos;
import com.selnebex.adminpos.ApartadoConfigurarRestaurante.AgregarRepartos.DialogDeliverAdd;
import com.selnebex.adminpos.ApartadoConfigurarRestaurante.AgregarRepartos.DialogDeliverMod;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RepartosTest {

    @Before
    public void servidor() {
        Espera.servidor();
    }

    /** Taps the row and picks the option of its pop-up menu (an AppCompat one, shown in a PopupWindow). */
    private void menu(View fila, int opcion) {
        fila.performClick();
        // Waits for the application's latest PopupWindow, which shows the AppCompat menu, before
        // its content is searched.
        Espera.hasta(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        ListView lista = lista(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        // Each adapter item is a MenuItem. Every item whose id equals opcion is clicked, with its
        // position passed as both position and id; if no item matches, nothing is clicked.
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            if (((MenuItem) lista.getAdapter().getItem(i)).getItemId() == opcion) lista.performItemClick(null, i, i);
        }
    }

    /**
     * Depth-first search: returns the view itself if it is a ListView, otherwise the first
     * ListView found among its children in order, or null when the tree holds none. For a
     * container with a ListView as its second child, the whole subtree of the first child is
     * searched before it.
     */
    private static ListView lista(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = lista(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    @Test
    public void agregaModificaYPasaAPropiosUnReparto() {
        Pantalla.abrir(ActivityAgregarRepartos.class);
        View apps = ActivityAgregarRepartos.fragmentAplicaciones.getView();
        View propios = ActivityAgregarRepartos.fragmentPropios.getView();
        String nombre = "Reparto " + System.nanoTime();
        // agregarDeliver opens the add dialog, which is recognised by its spinnerprecio view.
        apps.findViewById(R.id.agregarDeliver).performClick();
        Dialog d = Pantalla.dialogoCon(R.id.spinnerprecio);
        ((EditText) d.findViewById(R.id.descripcion)).setText(nombre);
        d.findViewById(R.id.agregar).performClick();
        Espera.hasta(() -> Pantalla.textos(apps.findViewById(R.id.listaDeliver)).contains(nombre));

        // Actualizar on the new row opens the same kind of dialog for editing. Selecting spinner
        // position 2 changes the price option along with the name.
        menu(Pantalla.fila(apps.findViewById(R.id.listaDeliver), nombre), R.id.Actualizar);
        Dialog editar = Pantalla.dialogoCon(R.id.spinnerprecio);
        ((EditText) editar.findViewById(R.id.descripcion)).setText(nombre + " Express");
        ((Spinner) editar.findViewById(R.id.spinnerprecio)).setSelection(2);
        editar.findViewById(R.id.agregar).performClick();
        Espera.hasta(() -> Pantalla.textos(apps.findViewById(R.id.listaDeliver)).contains(nombre + " Express"));
        // showedToast looks through every toast shown so far, not just the latest.
        assertTrue(ShadowToast.showedToast("Modificado"));

        // Cpropio moves the reparto to the own tab, and the wait needs both its arrival in propios
        // and its removal from apps.
        menu(Pantalla.fila(apps.findViewById(R.id.listaDeliver), nombre), R.id.Cpropio);
        Espera.hasta(() -> Pantalla.textos(propios.findViewById(R.id.listaDeliver)).contains(nombre + " Express")
                && !Pantalla.textos(apps.findViewById(R.id.listaDeliver)).contains(nombre));
    }

    /** The add and edit dialogs closed before their replies: the reparto and its change are still saved. */
    @Test
    public void cerrarLosDialogosAntesDeLaRespuestaGuardaElRepartoYSuCambio() {
        Pantalla.abrir(ActivityAgregarRepartos.class);
        View apps = ActivityAgregarRepartos.fragmentAplicaciones.getView();
        String nombre = "Reparto " + System.nanoTime();
        apps.findViewById(R.id.agregarDeliver).performClick();
        Dialog d = Pantalla.dialogoCon(R.id.spinnerprecio);
        ((EditText) d.findViewById(R.id.descripcion)).setText(nombre);
        // Cancelar is clicked right after agregar, before the server replies, so the list update
        // must still arrive with the dialog already closed.
        d.findViewById(R.id.agregar).performClick();
        d.findViewById(R.id.cancelar).performClick();
        Espera.hasta(() -> Pantalla.textos(apps.findViewById(R.id.listaDeliver)).contains(nombre));

        menu(Pantalla.fila(apps.findViewById(R.id.listaDeliver), nombre), R.id.Actualizar);
        Dialog editar = Pantalla.dialogoCon(R.id.spinnerprecio);
        ((EditText) editar.findViewById(R.id.descripcion)).setText(nombre + " Express");
        // The edit follows the same order, agregar then cancelar at once, and the renamed row and
        // the Modificado toast must still appear.
        editar.findViewById(R.id.agregar).performClick();
        editar.findViewById(R.id.cancelar).performClick();
        Espera.hasta(() -> Pantalla.textos(apps.findViewById(R.id.listaDeliver)).contains(nombre + " Express"));
        assertTrue(ShadowToast.showedToast("Modificado"));
    }

    /** A tab left with no repartos shows no row (a row left over would point past the emptied list). */
    @Test
    public void deshabilitaYReactivaElRepartoPropio() {
        Pantalla.abrir(ActivityAgregarRepartos.class);
        ViewGroup propios = ActivityAgregarRepartos.fragmentPropios.getView().findViewById(R.id.listaDeliver);
        ViewGroup apagados = ActivityAgregarRepartos.fragmentDeshabilitado.getView().findViewById(R.id.listaDeliver);
        Espera.hasta(() -> Pantalla.textos(propios).contains("Reparto propio"));
        // Apagar moves "Reparto propio" to the disabled tab. Also waiting for no pending requests
        // lets both lists finish reloading before the child count is read.
        menu(Pantalla.fila(propios, "Reparto propio"), R.id.Apagar);
        Espera.hasta(() -> Espera.sinPeticiones() && Pantalla.textos(apagados).contains("Reparto propio"));
        // Zero children means the emptied propios list kept no stale row.
        assertEquals(0, propios.getChildCount());

        // Activarpropio moves it back, and the disabled list must then be empty.
        menu(Pantalla.fila(apagados, "Reparto propio"), R.id.Activarpropio);
        Espera.hasta(() -> Espera.sinPeticiones() && Pantalla.textos(propios).contains("Reparto propio"));
        assertEquals(0, apagados.getChildCount());
    }

    @Test
    public void dialogoDeModificarAbiertoSeCierraSinFallarAlRecrearLaPantalla() {
        ActivityController<ActivityAgregarRepartos> c = Robolectric.buildActivity(ActivityAgregarRepartos.class,
                Pantalla.intent(ActivityAgregarRepartos.class)).setup();
        ViewGroup propios = ActivityAgregarRepartos.fragmentPropios.getView().findViewById(R.id.listaDeliver);
        Espera.hasta(() -> Pantalla.textos(propios).contains("Reparto propio"));
        // Opens the edit dialog for the own reparto and then recreates the activity with it
        // showing; idling the main looper runs the restored fragments' pending work.
        menu(Pantalla.fila(propios, "Reparto propio"), R.id.Actualizar);
        Pantalla.dialogoCon(R.id.spinnerprecio);
        c.recreate();
        shadowOf(getMainLooper()).idle();
        // Passing means the recreated activity holds no DialogDeliverMod and recreation threw
        // nothing.
        assertTrue(c.get().getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof DialogDeliverMod));
    }

    @Test
    public void dialogoDeAgregarAbiertoSeCierraSinFallarAlRecrearLaPantalla() {
        ActivityController<ActivityAgregarRepartos> c = Robolectric.buildActivity(ActivityAgregarRepartos.class,
                Pantalla.intent(ActivityAgregarRepartos.class)).setup();
        // The add dialog is opened the same way and must likewise be gone after recreation.
        ActivityAgregarRepartos.fragmentAplicaciones.getView().findViewById(R.id.agregarDeliver).performClick();
        Pantalla.dialogoCon(R.id.spinnerprecio);
        c.recreate();
        shadowOf(getMainLooper()).idle();
        assertTrue(c.get().getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof DialogDeliverAdd));
    }
}
