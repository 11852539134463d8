/*
 * Helpers for Robolectric UI tests. intent builds a screen's launch Intent with a fixed user,
 * business and permission. fila, dialogo and elegirDelMenu first poll through Espera.hasta until
 * their row, dialog or popup exists, because the screens fill in only after the back end answers.
 * post calls a back-end route directly, the way the app does. buscar is the recursive view search
 * that elegirDelMenu uses to find the popup's ListView.
 */
package com.selnebex.adminpos;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

/** Small helpers of the Inventario and Tienda tests: a screen's Intent as Admin_Menu puts it, list rows, texts. */
public final class Vistas {

    private Vistas() {
    }

    /** The Intent Admin_Menu.abrir puts for a screen (seeded user and business). */
    public static Intent intent(Class<?> pantalla) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), pantalla);
        i.putExtra("usuario", "admin");
        i.putExtra("basedatos", "1001");
        i.putExtra("permiso", "1");
        // Also sets the static copies, so code that reads Admin_Menu.usuario_aux or basedatos_aux
        // sees the same user and business as the extras, not a value left from earlier.
        Admin_Menu.usuario_aux = "admin";
        Admin_Menu.basedatos_aux = "1001";
        return i;
    }

    /** Row i of a list, once the stand-in's answer filled it. */
    public static View fila(RecyclerView lista, int i) {
        Espera.hasta(() -> {
            // The check fails while the adapter is missing or holds too few items; for example, i
            // = 2 needs getItemCount() of at least 3.
            if (lista.getAdapter() == null || lista.getAdapter().getItemCount() <= i) return false;
            // A row outside the visible area has no view holder, so the list is scrolled to it and
            // the same pass checks again whether it is now bound.
            if (lista.findViewHolderForAdapterPosition(i) == null) lista.scrollToPosition(i);
            return lista.findViewHolderForAdapterPosition(i) != null;
        });
        return lista.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Posts a JSON body to an endpoint of the stand-in, as the app does; returns the answer. */
    public static String post(String ruta, String json) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection)
                    new java.net.URL("https://www.tiendapos.example/wbs/" + ruta + ".php").openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            // Writing the body makes the request a POST, since setDoOutput(true) was set. Reading
            // the input stream then waits for the answer. An error status or no connection throws
            // IOException, which the catch turns into a test failure.
            c.getOutputStream().write(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A DialogFragment the screen shows under the given tag, once it is on screen. */
    public static android.app.Dialog dialogo(androidx.fragment.app.FragmentActivity pantalla, String tag) {
        // Waits for both the fragment and its Dialog, because getDialog() stays null until the
        // fragment has built its dialog.
        Espera.hasta(() -> pantalla.getSupportFragmentManager().findFragmentByTag(tag) != null
                && ((androidx.fragment.app.DialogFragment) pantalla.getSupportFragmentManager().findFragmentByTag(tag)).getDialog() != null);
        return ((androidx.fragment.app.DialogFragment) pantalla.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Taps the item with this title in the popup menu on screen (androidx PopupMenu shows a PopupWindow). */
    public static void elegirDelMenu(String titulo) {
        Espera.hasta(() -> org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        android.widget.ListView lista = buscar(org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView(), android.widget.ListView.class);
        // Items are matched by toString() against the title. The first match is clicked, with its
        // index passed as both position and id. No match fails the test.
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            if (lista.getAdapter().getItem(i).toString().equals(titulo)) {
                lista.performItemClick(lista.getAdapter().getView(i, null, lista), i, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + titulo);
    }

    /** The first view of a type in a view tree, or null. */
    public static <T extends View> T buscar(View v, Class<T> tipo) {
        // Depth-first and pre-order: a view is tested before its children, and children in index
        // order, so the first hit in that order is returned.
        if (tipo.isInstance(v)) return tipo.cast(v);
        if (v instanceof android.view.ViewGroup g) {
            for (int i = 0; i < g.getChildCount(); i++) {
                T t = buscar(g.getChildAt(i), tipo);
                if (t != null) return t;
            }
        }
        return null;
    }

    /**
     * Throws ClassCastException if the view with this id is not a TextView, and
     * NullPointerException if no view under v has the id.
     */
    public static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
