/*
 * Robolectric tests of the login screen after Espera.servidor(). A correct user and password lead
 * to Admin_Menu, carrying the account's database. A wrong password or an empty user field ends in
 * a toast instead.
 */
package com.selnebex.adminpos.Login;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.HoraInternetManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InicioTest {

    private login pantalla;

    @Before
    public void abrir() {
        Espera.servidor();
        pantalla = Robolectric.buildActivity(login.class).setup().get();
    }

    @Test
    public void iniciaSesionYLlegaAlMenu() {
        assertEquals("Iniciar sesión", ((TextView) pantalla.findViewById(R.id.TxtIniciarSesion)).getText().toString());
        // The server clock (ObtenerHora) answers at start
        Espera.hasta(() -> HoraInternetManager.getInstancia().getHoraActual() != null);
        ((EditText) pantalla.findViewById(R.id.usuario)).setText("admin");
        ((EditText) pantalla.findViewById(R.id.contraseña)).setText("admin123");
        // The Intent for Admin_Menu must carry the admin's database, "1001".
        pantalla.findViewById(R.id.login).performClick();
        Intent siguiente = Espera.actividad(pantalla, Admin_Menu.class);
        assertEquals("1001", siguiente.getStringExtra("basedatos"));
    }

    @Test
    public void contrasenaIncorrectaMuestraElMensajeDelServidor() {
        ((EditText) pantalla.findViewById(R.id.usuario)).setText("admin");
        ((EditText) pantalla.findViewById(R.id.contraseña)).setText("otra");
        pantalla.findViewById(R.id.login).performClick();
        // Both fields are filled here, so the message comes from the credentials check and not
        // from the empty-field check.
        Espera.hasta(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Contraseña incorrecta", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void usuarioVacioDaSuMensaje() {
        // No field is filled, so the empty-user check is the one that answers.
        pantalla.findViewById(R.id.login).performClick();
        Espera.hasta(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("El campo usuario no esta lleno", ShadowToast.getTextOfLatestToast());
    }
}
