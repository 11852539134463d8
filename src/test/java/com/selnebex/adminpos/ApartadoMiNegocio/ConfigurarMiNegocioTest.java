/*
 * Robolectric tests for the business-settings screen, with Espera.servidor() run before each test.
 * They cover four cases: a saved Mercado Pago token comes back on a fresh screen and its terminals
 * list shows CAJA1; deleting the stored buffet clears its saved id; a three-digit code gives its
 * toast; and a business with no classifications still saves. Most tests open the screen through
 * abrir, which returns only after the load toast, so clicks and typing act on a screen whose data
 * has already arrived.
 */
package com.selnebex.adminpos.ApartadoMiNegocio;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Spinner;

import com.selnebex.adminpos.ApartadoConfigurarRestaurante.MercadoPago.ActivityMercadoPago;
import com.selnebex.adminpos.ApartadoConfigurarRestaurante.Pantalla;
import com.selnebex.adminpos.ApartadoMiCuenta.Datos;
import com.selnebex.adminpos.ApartadoMiNegocio.ConfigurarMiNegocio.ActivityConfigurarMiNegocio;
import com.selnebex.adminpos.ApartadoMiNegocio.ConfigurarMiNegocio.adapter_Buffets;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConfigurarMiNegocioTest {

    @Before
    public void servidor() {
        Espera.servidor();
    }

    /**
     * Opens the screen and returns only after the "Datos Cargados con Exito" toast has shown, so
     * callers start from loaded data.
     */
    private ActivityConfigurarMiNegocio abrir() {
        ActivityConfigurarMiNegocio p = Pantalla.abrir(ActivityConfigurarMiNegocio.class);
        Espera.hasta(() -> ShadowToast.showedToast("Datos Cargados con Exito"));
        return p;
    }

    @Test
    public void guardaElTokenDeMercadoPagoYSusTerminalesSeVen() {
        ActivityConfigurarMiNegocio p = abrir();
        p.findViewById(R.id.Chb_MercadoPago).performClick();
        ((EditText) p.findViewById(R.id.edt_MercadoPago)).setText("TEST-demo-mercadopago");
        p.findViewById(R.id.guardar).performClick();
        Espera.hasta(() -> ShadowToast.showedToast("Datos Guardados con Exito"));

        // A second, separate instance of the screen is opened, so the token seen here has to come
        // back from the save rather than from the first activity's field.
        EditText token = Pantalla.abrir(ActivityConfigurarMiNegocio.class).findViewById(R.id.edt_MercadoPago);
        Espera.hasta(() -> token.getText().toString().equals("TEST-demo-mercadopago"));
        ActivityMercadoPago terminales = Pantalla.abrir(ActivityMercadoPago.class);
        Espera.hasta(() -> Pantalla.textos(terminales.findViewById(R.id.lista)).contains("CAJA1"));
    }

    @Test
    public void eliminarElBuffetGuardadoBorraSuConfiguracion() {
        ActivityConfigurarMiNegocio p = abrir();
        p.findViewById(R.id.chk_Buffet).performClick();
        Spinner buffets = p.findViewById(R.id.spn_buffets);
        // More than one entry is needed because position 1 is read next; with a single entry
        // getItemAtPosition(1) would fail.
        Espera.hasta(() -> buffets.getAdapter() != null && buffets.getAdapter().getCount() > 1);
        // As a save with this buffet chosen left them
        SharedPreferences buffet = p.getSharedPreferences(p.getString(R.string.config_Buffet), Context.MODE_PRIVATE);
        // commit() writes synchronously, so the flag and the buffet id are stored before the
        // delete dialog is reached.
        buffet.edit().putBoolean("estado_Buffet", true).putString("id_BFT", ((adapter_Buffets) buffets.getItemAtPosition(1)).getId()).commit();
        buffets.setSelection(1);
        // The dialog is located by the delete button it contains.
        Dialog d = Pantalla.dialogoCon(R.id.btn_EliminarBuffet);
        d.findViewById(R.id.btn_EliminarBuffet).performClick();
        Espera.hasta(() -> ShadowToast.showedToast("Buffet eliminado"));
        // After the delete, the id written above must no longer be stored.
        assertEquals("", buffet.getString("id_BFT", ""));
    }

    @Test
    public void codigoDeTresDigitosDaSuMensaje() {
        ActivityConfigurarMiNegocio p = abrir();
        ((EditText) p.findViewById(R.id.edt_Codigo)).setText("123");
        p.findViewById(R.id.guardar).performClick();
        // The toast is checked right after the click, with no wait.
        assertEquals("El código debe contener 4 dígitos", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unNegocioSinClasificacionesGuardaSusAjustes() throws Exception {
        // A business just registered has no classifications
        Datos.cuentaPrincipal("sinclasif");
        // Logs in as the new account and keeps only the digits after "BaseDatos" in the raw reply,
        // quoted or not; for example a body with "BaseDatos":"2040" gives 2040. The (?s) flag lets
        // .* cross line breaks. If the key is missing, replaceAll leaves the whole body unchanged.
        String bd = Datos.post("Login_Ultimate", "correo", "sinclasif", "contraseña", "clave1")
                .replaceAll("(?s).*\"BaseDatos\":\"?(\\d+).*", "$1");
        // The activity is built directly instead of through Pantalla.abrir, so that its intent
        // carries this account's basedatos extra.
        ActivityConfigurarMiNegocio p = Robolectric.buildActivity(ActivityConfigurarMiNegocio.class,
                Pantalla.intent(ActivityConfigurarMiNegocio.class).putExtra("basedatos", bd)).setup().get();
        Espera.hasta(() -> ShadowToast.showedToast("Datos Cargados con Exito"));
        // Saves with nothing changed; the test passes only if the save toast still appears for
        // this account.
        p.findViewById(R.id.guardar).performClick();
        Espera.hasta(() -> ShadowToast.showedToast("Datos Guardados con Exito"));
    }
}
