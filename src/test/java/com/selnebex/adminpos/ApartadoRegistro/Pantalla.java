/*
 * Helpers the Registro tests share. desdeMenu puts the seeded log-in into Admin_Menu's static
 * fields and into the Intent's extras. textos and fila lay a view out tall and read its texts
 * depth first. entradaTexto and menu answer the latest dialog and popup menu the screen opened,
 * and unico makes names that a search can find by their suffix.
 */
package com.selnebex.adminpos.ApartadoRegistro;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** What the Registro tests share: the extras Admin_Menu puts, and the texts a view shows. */
public final class Pantalla {

    /**
     * Only static helpers, so no instances are made.
     */
    private Pantalla() {
    }

    /** The Intent Admin_Menu.abrir builds for a screen, for the seeded log-in. */
    public static Intent desdeMenu(Class<? extends Activity> pantalla) {
        // Set as well as the extras, so screens that read either see the same user, database and
        // permission.
        Admin_Menu.usuario_aux = "admin";
        Admin_Menu.basedatos_aux = "1001";
        Admin_Menu.permiso_aux = "1";
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), pantalla);
        intent.putExtra("usuario", "admin");
        intent.putExtra("basedatos", "1001");
        intent.putExtra("permiso", "1");
        return intent;
    }

    /** Every text shown under a view (laid out tall enough for all rows), one per line. */
    public static String textos(View v) {
        // A RecyclerView only creates rows for the space it is given, so an exact 20000-pixel
        // height lets every row of a test list exist before it is read.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 20000);
        return recorrer(v);
    }

    private static String recorrer(View v) {
        StringBuilder sb = new StringBuilder();
        // EditText and Button extend TextView, so their texts are gathered too. Each text ends in
        // a newline, which is what lets tests match "name\nadmin".
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(recorrer(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** Types a name into the open Entrada_Texto dialog and confirms it. */
    public static void entradaTexto(String nombre) {
        Espera.hasta(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_name)).setText(nombre);
        d.findViewById(R.id.btn_confirmar).performClick();
    }

    /** Picks an entry of the popup menu that a row opened. */
    public static void menu(int id) {
        Espera.hasta(() -> ShadowPopupMenu.getLatestPopupMenu() != null);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the listener directly with the item found by id, as a tap would.
        Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
    }

    /** The row (a card) of a RecyclerView that shows the text. */
    public static View fila(RecyclerView lista, String texto) {
        // Laid out first so the rows exist as children, and null is returned when no row holds the
        // text.
        textos(lista);
        for (int i = 0; i < lista.getChildCount(); i++) {
            if (recorrer(lista.getChildAt(i)).contains(texto)) return lista.getChildAt(i);
        }
        return null;
    }

    /** A name no other test run uses. */
    public static String unico(String base) {
        // nanoTime modulo one billion in base 36, at most six characters: 123456789 gives
        // "21i3v9", so unico("Luz") could be "Luz 21i3v9".
        return base + " " + Long.toString(System.nanoTime() % 1_000_000_000L, 36);
    }
}
