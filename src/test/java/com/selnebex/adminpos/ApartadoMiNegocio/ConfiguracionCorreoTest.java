/*
 * Tests the mail-account settings screen. Saving with matching passwords stores the address, which
 * must show again when the screen is reopened, and mismatched passwords are refused with a
 * message. Screens are opened through Pantalla.abrir, and escribir fills the three fields and then
 * presses save.
 */
package com.selnebex.adminpos.ApartadoMiNegocio;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.selnebex.adminpos.ApartadoConfigurarRestaurante.Pantalla;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConfiguracionCorreoTest {

    @Before
    public void servidor() {
        Espera.servidor();
    }

    /**
     * The fields are filled before the click because the save handler reads them at that point.
     */
    private void escribir(ActivityConfiguracionCorreo p, String correo, String clave, String confirmar) {
        ((EditText) p.findViewById(R.id.correoconf)).setText(correo);
        ((EditText) p.findViewById(R.id.contraseñaconf)).setText(clave);
        ((EditText) p.findViewById(R.id.confirmarcontra)).setText(confirmar);
        p.findViewById(R.id.guardarconf).performClick();
    }

    @Test
    public void guardaLaCuentaDeCorreo() {
        // A unique address means the reopened screen's field can only match what this save stored.
        String correo = "tickets" + System.nanoTime() + "@negocio.example";
        ActivityConfiguracionCorreo p = Pantalla.abrir(ActivityConfiguracionCorreo.class);
        escribir(p, correo, "secreta", "secreta");
        Espera.hasta(p::isFinishing);
        assertEquals("Registrado exitosamente", ShadowToast.getTextOfLatestToast());
        EditText otra = Pantalla.abrir(ActivityConfiguracionCorreo.class).findViewById(R.id.correoconf);
        // The reopened screen loads its address later, so the test waits for it instead of reading
        // it at once.
        Espera.hasta(() -> otra.getText().toString().equals(correo));
    }

    @Test
    public void contrasenasDistintasDanSuMensaje() {
        // A mismatch is refused before any request is sent, so the toast exists right after the
        // click.
        escribir(Pantalla.abrir(ActivityConfiguracionCorreo.class), "a@b.example", "una", "otra");
        assertEquals("La contraseña no coincide", ShadowToast.getTextOfLatestToast());
    }
}
