/*
 * Robolectric tests of the sign-up tab on the login screen. Personal and business accounts are
 * registered under a unique user name and then used to log in, and the form's checks are walked
 * through one at a time. Setup switches to the registration tab and waits until the chained place
 * lists have loaded down to the cities spinner. registrar clicks the register card and returns the
 * toast it produces. iniciarSesion uses the login fragment of the same activity and passes only
 * when Admin_Menu is started.
 */
package com.selnebex.adminpos.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistroTest {

    private login pantalla;
    /**
     * Root view of RegistrarUsuarioFragment, found after the tab is tapped.
     */
    private View registro;

    @Before
    public void abrir() {
        Espera.servidor();
        pantalla = Robolectric.buildActivity(login.class).setup().get();
        pantalla.findViewById(R.id.TabRegistrar).performClick();
        registro = vistaDe(RegistrarUsuarioFragment.class);
        // Countries, then the first country's states, then the first state's cities
        Espera.hasta(() -> ((Spinner) registro.findViewById(R.id.ciudad)).getCount() > 0);
    }

    /**
     * Searches the activity's fragments for one of that class and returns its view. Throws an
     * AssertionError naming the class when none is attached.
     */
    private View vistaDe(Class<?> tipo) {
        for (Fragment f : pantalla.getSupportFragmentManager().getFragments()) {
            if (tipo.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no " + tipo.getSimpleName());
    }

    private void escribir(View raiz, int id, String texto) {
        ((EditText) raiz.findViewById(id)).setText(texto);
    }

    private String registrar() {
        // Clearing the last toast first means the wait below passes only on a toast from this
        // click, not on one left by an earlier step.
        ShadowToast.reset();
        registro.findViewById(R.id.CardRegistrar).performClick();
        Espera.hasta(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private void iniciarSesion(String usuario, String clave) {
        View inicio = vistaDe(IniciarSesionFragment.class);
        escribir(inicio, R.id.usuario, usuario);
        escribir(inicio, R.id.contraseña, clave);
        inicio.findViewById(R.id.login).performClick();
        // Only the start of Admin_Menu matters here; the Intent returned is ignored.
        Espera.actividad(pantalla, Admin_Menu.class);
    }

    @Test
    public void cuentaPersonalSeGuardaYPuedeEntrar() {
        // System.nanoTime makes the user name and e-mail differ on every run, so registration
        // never meets an account left by an earlier run.
        String usuario = "ana" + System.nanoTime();
        escribir(registro, R.id.correo, usuario + "@demo.example");
        escribir(registro, R.id.usuario, usuario);
        escribir(registro, R.id.contraseña, "clave123");
        escribir(registro, R.id.contraseña2, "clave123");
        ((CheckBox) registro.findViewById(R.id.politicas)).setChecked(true);
        registrar();
        // Logging in with the same credentials is what shows the account was stored.
        iniciarSesion(usuario, "clave123");
    }

    @Test
    public void cuentaDeNegocioSeGuardaYPuedeEntrar() {
        String usuario = "negocio" + System.nanoTime();
        ((Switch) registro.findViewById(R.id.Negocio)).setChecked(true);
        escribir(registro, R.id.correo, usuario + "@demo.example");
        escribir(registro, R.id.usuario, usuario);
        escribir(registro, R.id.contraseña, "clave123");
        escribir(registro, R.id.contraseña2, "clave123");
        // The business account fills representative, business name, phone and seller fields in
        // addition to the personal ones.
        escribir(registro, R.id.representante, "Rosa Pérez");
        escribir(registro, R.id.nombreNegocio, "Tacos Rosa");
        escribir(registro, R.id.celular, "3312345678");
        escribir(registro, R.id.vendedor, "1");
        ((CheckBox) registro.findViewById(R.id.politicas)).setChecked(true);
        registrar();
        iniciarSesion(usuario, "clave123");
    }

    @Test
    public void susRevisionesDanSusMensajes() {
        // Each registrar call fixes the previous complaint and meets the next check. The messages
        // come in the order of the form's checks: empty fields, password rule, matching passwords,
        // privacy notice.
        assertEquals("Hay espacios vacios", registrar());
        escribir(registro, R.id.correo, "luis@demo.example");
        escribir(registro, R.id.usuario, "luis");
        // "abc" fills every field but fails the password rule, whose message is compared only by
        // its start.
        escribir(registro, R.id.contraseña, "abc");
        escribir(registro, R.id.contraseña2, "abc");
        assertTrue(registrar().startsWith("La contraseña debe de contener"));
        // Only the first password changes, so the two now differ.
        escribir(registro, R.id.contraseña, "clave123");
        assertEquals("Las contraseñas no coinciden", registrar());
        // The passwords now match, leaving the unchecked privacy box as the last failure.
        escribir(registro, R.id.contraseña2, "clave123");
        assertEquals("Debe aceptar el aviso de privacidad", registrar());
    }
}
