/*
 * Shared helpers for this section's Robolectric tests. abrir builds and starts a screen with the
 * extras from intent, and textos and fila read what a view shows. dialogoCon waits for a dialog,
 * and post and cuenta call endpoints directly to set data up or read it back. textos forces a
 * layout first, so it and fila work on lists that Robolectric has not laid out yet.
 */
package com.selnebex.adminpos.ApartadoConfigurarRestaurante;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnebex.adminpos.Espera;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Opens a screen as Admin_Menu does, and reads what it shows (tests of this section). */
public final class Pantalla {

    private Pantalla() {
    }

    /** The extras Admin_Menu.abrir puts for every screen, for the seeded administrator. */
    public static Intent intent(Class<? extends Activity> pantalla) {
        return new Intent(RuntimeEnvironment.getApplication(), pantalla)
                .putExtra("usuario", "admin").putExtra("basedatos", "1001").putExtra("permiso", "1");
    }

    public static <T extends Activity> T abrir(Class<T> pantalla) {
        // setup takes the activity through create, start and resume, so its views exist when it is
        // returned.
        return Robolectric.buildActivity(pantalla, intent(pantalla)).setup().get();
    }

    /** Every text shown under a view (lists are measured and laid out first). */
    public static String textos(View v) {
        if (v == null) return "";
        // RecyclerViews are laid out on every call, because new data only becomes child rows
        // during layout; a width of 0 means the view was never laid out.
        if (v.getWidth() == 0 || v instanceof androidx.recyclerview.widget.RecyclerView) {
            // The view gets exactly 1080 wide and at most 20000 tall: for example, 30 rows of 150
            // pixels measure 4500, so every row is bound as a child and its text can be read.
            v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
            v.layout(0, 0, 1080, v.getMeasuredHeight());
        }
        StringBuilder sb = new StringBuilder();
        // A newline follows each TextView's text, so the texts of neighbouring views cannot run
        // together into a false match.
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Collects the texts depth-first, in child order.
            for (int i = 0; i < g.getChildCount(); i++) sb.append(textos(g.getChildAt(i)));
        }
        return sb.toString();
    }

    /** The row of a list that shows the given text (the list is laid out in full first). */
    public static View fila(ViewGroup lista, String texto) {
        // Called only for its layout side effect, so the rows exist before the loop runs.
        textos(lista);
        // Searches from the last row backwards, so when several rows contain the text, the lowest
        // one wins. contains also matches longer texts: "Reparto X" finds "Reparto X Express".
        for (int i = lista.getChildCount() - 1; i >= 0; i--) {
            if (textos(lista.getChildAt(i)).contains(texto)) return lista.getChildAt(i);
        }
        throw new AssertionError("no row shows " + texto);
    }

    /** Sends a JSON body to an endpoint of the stand-in, as a screen would, and returns its reply. */
    public static String post(String ruta, String json) {
        try {
            java.net.HttpURLConnection con = (java.net.HttpURLConnection)
                    new java.net.URL("https://api.example/wbs/" + ruta + ".php").openConnection();
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/json");
            // Turning output on makes the request a POST; the reply is read in full as UTF-8.
            con.getOutputStream().write(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return new String(con.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            // Any IOException, including one from getInputStream on an HTTP error status, fails
            // the test with the cause attached.
            throw new AssertionError(e);
        }
    }

    /** A personal account made through the register endpoint, linked to 1001 or not; its ID. */
    public static String cuenta(String nombre, boolean vinculada) {
        // Registers the account with Vinculado 1, and with bdEmp set to 1001 when linked or 0
        // otherwise.
        String r = post("RegistrarUsTienda", "{\"NombreUs\":\"" + nombre + "\",\"Correo\":\"" + nombre
                + "@correo.example\",\"Contrase\u00f1a\":\"clave123\",\"Vinculado\":\"1\",\"bdEmp\":\""
                + (vinculada ? "1001" : "0") + "\"}");
        // Keeps the digits after the last "ID": key, quoted or not; a reply holding "ID":"57"
        // gives 57. With no match, the whole reply is returned.
        return r.replaceAll("(?s).*\"ID\":\"?(\\d+).*", "$1");
    }

    /** Waits for the latest dialog that holds the given view. */
    public static Dialog dialogoCon(int id) {
        // Only the latest dialog is checked: it must be showing and contain the view, so an older
        // dialog still open with the same view is never returned.
        Espera.hasta(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }
}
