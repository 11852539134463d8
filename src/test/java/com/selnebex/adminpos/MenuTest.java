/*
 * Robolectric tests of Admin_Menu after a real login of the seeded admin user. entrar and tocar
 * are public static helpers. entrar logs in on a built login screen and builds the menu from the
 * Intent that login starts; tocar taps a tile in one of the menu's tile lists. The tests check
 * that tiles and drawer items open their screens with the session's database and user, and that
 * logging out returns to login. They also check that the restart button of a stuck progress dialog
 * relaunches login with the user, who reaches the menu again.
 */
package com.selnebex.adminpos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.selnebex.adminpos.ApartadoConfigurarRestaurante.AgregarMesas.ActivityAgregarMesas;
import com.selnebex.adminpos.ApartadoRegistro.ActivityGastos;
import com.selnebex.adminpos.Login.login;
import com.selnebex.adminpos.Utils.DialogUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private Admin_Menu menu;

    /** Logs in with the seeded user on the launcher screen and opens the menu with login's Intent. */
    public static Admin_Menu entrar(login pantalla) {
        ((EditText) pantalla.findViewById(R.id.usuario)).setText("admin");
        ((EditText) pantalla.findViewById(R.id.contraseña)).setText("admin123");
        pantalla.findViewById(R.id.login).performClick();
        // Building the menu from this Intent, not a new one, keeps the extras login put in it.
        Intent intent = Espera.actividad(pantalla, Admin_Menu.class);
        return Robolectric.buildActivity(Admin_Menu.class, intent).setup().get();
    }

    @Before
    public void abrir() {
        Espera.servidor();
        menu = entrar(Robolectric.buildActivity(login.class).setup().get());
    }

    /** Taps the tile at that position of one of the menu's rows of tiles. */
    public static void tocar(Admin_Menu menu, int recycler, int posicion) {
        RecyclerView lista = menu.findViewById(recycler);
        // Scrolling and then advancing the main looper 100 ms lets the RecyclerView lay out the
        // target row; findViewHolderForAdapterPosition returns null for a position that has no
        // view.
        lista.scrollToPosition(posicion);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        lista.findViewHolderForAdapterPosition(posicion).itemView.performClick();
        // Runs what the click posted to the main thread, such as starting a screen, before the
        // caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void losAccesosAbrenSusPantallasConLaSesion() {
        RecyclerView secciones = menu.findViewById(R.id.recyclerAccesosPrincipales);
        // The main tile row holds nine entries for this user.
        assertEquals(9, secciones.getAdapter().getItemCount());
        tocar(menu, R.id.recyclerAccesosPrincipales, 4);   // Configurar restaurante
        tocar(menu, R.id.recyclerAccesosPrincipales2, 1);  // Añadir mesas
        Intent abierta = Espera.actividad(menu, ActivityAgregarMesas.class);
        // The opened screen receives the login's database and user name.
        assertEquals("1001", abierta.getStringExtra("basedatos"));
        assertEquals("admin", abierta.getStringExtra("usuario"));
    }

    @Test
    public void elMenuLateralAbreSuPantallaYCerrarSesionVuelveAlInicio() {
        NavigationView lateral = menu.findViewById(R.id.nav_view);
        lateral.getMenu().performIdentifierAction(R.id.nav_Gastos, 0);
        assertEquals("1001", Espera.actividad(menu, ActivityGastos.class).getStringExtra("basedatos"));
        // The logout button sits in the drawer header, not in its menu.
        lateral.getHeaderView(0).findViewById(R.id.cerrarsesion).performClick();
        Espera.actividad(menu, login.class);
    }

    @Test
    public void reiniciarTrasCargaAtascadaVuelveAEntrarConElUsuario() {
        DialogUtils.showProgressDialog(menu, "Cargando", "Espera por favor...");
        // Advancing the main looper three minutes lets the dialog's timed change run, after which
        // its restart button must be visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        View reiniciar = ShadowAlertDialog.getLatestDialog().findViewById(R.id.btnRestart);
        assertEquals(View.VISIBLE, reiniciar.getVisibility());
        reiniciar.performClick();
        Intent relanzar = Espera.actividad(menu, login.class);
        // The relaunch Intent carries the user name as the username query parameter of its data
        // URI.
        Uri datos = relanzar.getData();
        assertEquals("admin", datos.getQueryParameter("username"));
        // Starting login with that Intent reaches Admin_Menu again without typing credentials.
        login pantalla = Robolectric.buildActivity(login.class, relanzar).setup().get();
        Espera.actividad(pantalla, Admin_Menu.class);
    }
}
