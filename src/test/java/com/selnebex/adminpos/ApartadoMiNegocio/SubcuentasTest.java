/*
 * Robolectric tests for sub-account handling as admin of database 1001. The tests cover linking a
 * new account through search and its curriculum screen, unlinking through a row's popup menu,
 * changing a permission, the empty-search message, and tapping rows during a swipe reload. Setup
 * fills Admin_Menu's static session fields before any screen opens. Each test sets up its own
 * account with Pantalla.cuenta, passing true where the account must already appear in the list.
 * nanoTime suffixes keep account names distinct between runs.
 */
package com.selnebex.adminpos.ApartadoMiNegocio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.ApartadoConfigurarRestaurante.Pantalla;
import com.selnebex.adminpos.ApartadoMiNegocio.GestionSubcuentas.ActivityCambiarPermisosSubCuentas;
import com.selnebex.adminpos.ApartadoMiNegocio.GestionSubcuentas.ActivityGestionSubcuentas;
import com.selnebex.adminpos.ApartadoMiNegocio.GestionSubcuentas.ActivityUsuarioCurriculum;
import com.selnebex.adminpos.ApartadoMiNegocio.GestionSubcuentas.ActivityVincularCuenta;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SubcuentasTest {

    @Before
    public void sesion() {
        Espera.servidor();
        // These fields are static, so each test sets them again rather than relying on what an
        // earlier test left.
        Admin_Menu.usuario_aux = "admin";
        Admin_Menu.basedatos_aux = "1001";
        Admin_Menu.permiso_aux = "1";
    }

    /**
     * Opens the list and returns once its text contains debeMostrar; since every string contains
     * "", lista("") returns as soon as the check first runs.
     */
    private ActivityGestionSubcuentas lista(String debeMostrar) {
        ActivityGestionSubcuentas p = Pantalla.abrir(ActivityGestionSubcuentas.class);
        Espera.hasta(() -> Pantalla.textos(p.findViewById(R.id.subcuentas)).contains(debeMostrar));
        return p;
    }

    @Test
    public void vinculaUnaCuentaNueva() {
        String nombre = "mesero" + System.nanoTime();
        Pantalla.cuenta(nombre, false);
        ActivityGestionSubcuentas gestion = lista("");
        // The add button is clicked only once it is shown.
        Espera.hasta(() -> gestion.findViewById(R.id.agregarSubcuentas).isShown());
        gestion.findViewById(R.id.agregarSubcuentas).performClick();
        // The intent the screen started is taken and the activity is built from it, since
        // Robolectric does not launch started activities by itself.
        Intent intent = Espera.actividad(gestion, ActivityVincularCuenta.class);
        ActivityVincularCuenta vincular = Robolectric.buildActivity(ActivityVincularCuenta.class, intent).setup().get();
        // Waits for the permission spinner to be filled and for the new account to be listed among
        // the candidates.
        Espera.hasta(() -> ((Spinner) vincular.findViewById(R.id.Spermiso)).getAdapter() != null
                && Pantalla.textos(vincular.findViewById(R.id.recyclerView_cuentas)).contains(nombre));
        vincular.findViewById(R.id.btns).performClick();
        ((EditText) vincular.findViewById(R.id.txt_buscar)).setText(nombre);
        // Tapping the matching row must start the curriculum screen, whose "nombre" extra is
        // checked next.
        Pantalla.fila(vincular.findViewById(R.id.recyclerView_cuentas), nombre).performClick();

        Intent curriculum = Espera.actividad(vincular, ActivityUsuarioCurriculum.class);
        assertEquals(nombre, curriculum.getStringExtra("nombre"));
        Activity usuario = Robolectric.buildActivity(ActivityUsuarioCurriculum.class, curriculum).setup().get();
        usuario.findViewById(R.id.vincular_cuenta).performClick();
        Espera.hasta(usuario::isFinishing);
        // The curriculum screen must close with RESULT_OK after the link request.
        assertEquals(Activity.RESULT_OK, shadowOf(usuario).getResultCode());
        assertEquals("Solicitud de vinculacion enviada", ShadowToast.getTextOfLatestToast());
        // Back on a freshly opened list, the new account's row must read "Pendiente".
        assertTrue(Pantalla.textos(lista(nombre).findViewById(R.id.subcuentas)).contains("Pendiente"));
    }

    @Test
    public void desvinculaUnaSubcuenta() {
        String nombre = "cajero" + System.nanoTime();
        Pantalla.cuenta(nombre, true);
        ActivityGestionSubcuentas p = lista(nombre);
        RecyclerView subcuentas = p.findViewById(R.id.subcuentas);
        Pantalla.fila(subcuentas, nombre).performClick();
        ShadowPopupMenu menu = shadowOf(ShadowPopupMenu.getLatestPopupMenu());
        // The popup's listener is called directly with the Desvincular item, as a tap on that
        // entry would do.
        menu.getOnMenuItemClickListener().onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.Desvincular));
        Espera.hasta(() -> ShadowToast.showedToast("Se ha desvinculado"));
        // The row must drop out of the list after the unlink toast.
        Espera.hasta(() -> !Pantalla.textos(subcuentas).contains(nombre));
    }

    @Test
    public void cambiaElPermisoDeUnaSubcuenta() {
        String nombre = "chef" + System.nanoTime();
        String id = Pantalla.cuenta(nombre, true);
        // Opens the permission screen directly, with the account id as the "ID" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCambiarPermisosSubCuentas.class).putExtra("ID", id);
        ActivityCambiarPermisosSubCuentas p = Robolectric.buildActivity(ActivityCambiarPermisosSubCuentas.class, intent).setup().get();
        Spinner permiso = p.findViewById(R.id.cambiarPermiso);
        Espera.hasta(() -> permiso.getAdapter() != null);
        // Selects the entry labelled "Cocinero"; if there is none, the selection stays unchanged
        // and the final check fails.
        for (int i = 0; i < permiso.getCount(); i++) if ("Cocinero".equals(permiso.getItemAtPosition(i))) permiso.setSelection(i);
        p.findViewById(R.id.confirmar_cambio).performClick();
        Espera.hasta(p::isFinishing);
        assertEquals("Permiso cambiado", ShadowToast.getTextOfLatestToast());
        String fila = Pantalla.textos(lista(nombre).findViewById(R.id.subcuentas));
        // The list text is cut at the account name, so the check sees that row: its name, a line
        // break, then the new permission, e.g. "chef123\nCocinero".
        assertTrue(fila.substring(fila.indexOf(nombre)).startsWith(nombre + "\nCocinero"));
    }

    @Test
    public void busquedaVaciaDaSuMensaje() {
        ActivityVincularCuenta p = Pantalla.abrir(ActivityVincularCuenta.class);
        p.findViewById(R.id.btns).performClick();
        p.findViewById(R.id.btns).performClick();
        // The message is searched in the whole window's text, not in a toast.
        Espera.hasta(() -> Pantalla.textos(p.getWindow().getDecorView()).contains("*Los campos no pueden estar vacíos"));
        // The screen must stay open after the failed search.
        assertFalse(p.isFinishing());
    }

    /** Rows tapped while a swipe reloads the list (before its answer) point at no emptied list. */
    @Test
    public void tocarFilasMientrasRecargaNoFalla() throws Exception {
        String nombre = "cajero" + System.nanoTime();
        Pantalla.cuenta(nombre, true);
        ActivityGestionSubcuentas p = lista(nombre);
        RecyclerView subcuentas = p.findViewById(R.id.subcuentas);
        // Reflection reads SwipeRefreshLayout's private mListener, so the reload runs as a swipe
        // would, without a gesture.
        Field oyente = SwipeRefreshLayout.class.getDeclaredField("mListener");
        oyente.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) oyente.get(p.findViewById(R.id.refresh_subcuentas))).onRefresh();
        // Every visible row is tapped while the reload is pending; any exception fails the test.
        for (int i = 0; i < subcuentas.getChildCount(); i++) subcuentas.getChildAt(i).performClick();
        // Then the reloaded list must show the account again.
        Espera.hasta(() -> Pantalla.textos(subcuentas).contains(nombre));
    }
}
