package com.selnebex.adminpos.ApartadoMiNegocio;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.selnebex.adminpos.ApartadoConfigurarRestaurante.MercadoPago.ActivityMercadoPago;
import com.selnebex.adminpos.ApartadoConfigurarRestaurante.Pantalla;
import com.selnebex.adminpos.ApartadoMiNegocio.ConfigurarMiNegocio.ActivityConfigurarMiNegocio;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConfigurarMiNegocioTest {

    @Before
    public void servidor() {
        Espera.servidor();
    }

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

        EditText token = Pantalla.abrir(ActivityConfigurarMiNegocio.class).findViewById(R.id.edt_MercadoPago);
        Espera.hasta(() -> token.getText().toString().equals("TEST-demo-mercadopago"));
        ActivityMercadoPago terminales = Pantalla.abrir(ActivityMercadoPago.class);
        Espera.hasta(() -> Pantalla.textos(terminales.findViewById(R.id.lista)).contains("CAJA1"));
    }

    @Test
    public void codigoDeTresDigitosDaSuMensaje() {
        ActivityConfigurarMiNegocio p = abrir();
        ((EditText) p.findViewById(R.id.edt_Codigo)).setText("123");
        p.findViewById(R.id.guardar).performClick();
        assertEquals("El código debe contener 4 dígitos", ShadowToast.getTextOfLatestToast());
    }
}
