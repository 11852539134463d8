/*
 * Tests the account screens reached from the main menu: renaming the user, changing the password,
 * and local validation. Before each test a fresh business account is created through Datos, and
 * the screen is opened via the drawer item that leads to it. After a confirmed change, the test
 * calls the login endpoint directly to prove that the new credentials work.
 */
package com.selnebex.adminpos.ApartadoMiCuenta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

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
public class MiCuentaTest {

    /**
     * The initializer runs for each test instance, so every test gets its own account. The modulo
     * keeps the suffix to at most nine digits, for example "cta" followed by 123456789.
     */
    private final String usuario = "cta" + System.nanoTime() % 1_000_000_000L;

    @Before
    public void servidor() throws Exception {
        Espera.servidor();
        // A new account is needed each time because the tests rename it or change its password.
        Datos.cuentaPrincipal(usuario);
    }

    /**
     * This cast only works if the latest dialog is an androidx AlertDialog; any other dialog
     * throws ClassCastException. The helper then waits for a toast and requires the success text.
     */
    private void confirmar() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Espera.hasta(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Modificacion exitosa", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cambiaElNombreDeUsuario() throws Exception {
        Intent intent = Datos.desdeMenu(usuario, "1001", R.id.nav_mi_cuenta_usuario);
        ActivityCambiarNombreUsuario pantalla = Robolectric.buildActivity(ActivityCambiarNombreUsuario.class, intent).setup().get();
        ((EditText) pantalla.findViewById(R.id.usuarioNuevo)).setText(usuario + "n");
        ((EditText) pantalla.findViewById(R.id.password_actual)).setText("clave1");
        pantalla.findViewById(R.id.confirmar_cambio).performClick();
        confirmar();
        // The login uses the new name with the unchanged password, and the reply must contain the
        // quoted OK.
        assertTrue(Datos.post("Login_Ultimate", "correo", usuario + "n", "contraseña", "clave1").contains("\"OK\""));
    }

    @Test
    public void cambiaLaContraseña() throws Exception {
        Intent intent = Datos.desdeMenu(usuario, "1001", R.id.nav_mi_cuenta_contraseña);
        ActivityCambiarContrasena pantalla = Robolectric.buildActivity(ActivityCambiarContrasena.class, intent).setup().get();
        ((EditText) pantalla.findViewById(R.id.contraseña_actual)).setText("clave1");
        ((EditText) pantalla.findViewById(R.id.password1)).setText("clave2");
        ((EditText) pantalla.findViewById(R.id.password2)).setText("clave2");
        pantalla.findViewById(R.id.confirmar_cambio).performClick();
        confirmar();
        // Only the new password is used to log in, which shows the change was stored.
        assertTrue(Datos.post("Login_Ultimate", "correo", usuario, "contraseña", "clave2").contains("\"OK\""));
    }

    @Test
    public void camposVaciosYContraseñasDistintas() {
        ActivityCambiarNombreUsuario nombre = Robolectric.buildActivity(ActivityCambiarNombreUsuario.class,
                Datos.desdeMenu(usuario, "1001", R.id.nav_mi_cuenta_usuario)).setup().get();
        // With nothing typed, the screen rejects the change locally, without a dialog, so the
        // toast can be read straight away.
        nombre.findViewById(R.id.confirmar_cambio).performClick();
        assertEquals("Deben estar los campos llenos", ShadowToast.getTextOfLatestToast());
        ActivityCambiarContrasena contraseña = Robolectric.buildActivity(ActivityCambiarContrasena.class,
                Datos.desdeMenu(usuario, "1001", R.id.nav_mi_cuenta_contraseña)).setup().get();
        ((EditText) contraseña.findViewById(R.id.contraseña_actual)).setText("clave1");
        ((EditText) contraseña.findViewById(R.id.password1)).setText("clave2");
        ((EditText) contraseña.findViewById(R.id.password2)).setText("clave3");
        // When the two new passwords differ, the screen rejects them before any confirmation
        // dialog appears.
        contraseña.findViewById(R.id.confirmar_cambio).performClick();
        assertEquals("Las contraseñas deben ser iguales", ShadowToast.getTextOfLatestToast());
    }
}
