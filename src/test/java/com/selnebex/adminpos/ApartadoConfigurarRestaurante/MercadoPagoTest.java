/*
 * Tests the payment terminals screen through the usuarioPreferencias preferences. With a token
 * stored under MercadoPagoToken, the screen lists terminals, and clicking one stores its device
 * under MercadoPagoDispositivo. With no token, the screen toasts the error text from the reply.
 */
package com.selnebex.adminpos.ApartadoConfigurarRestaurante;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.ApartadoConfigurarRestaurante.MercadoPago.ActivityMercadoPago;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MercadoPagoTest {

    private SharedPreferences prefs;

    @Before
    public void servidor() {
        Espera.servidor();
        // This is the same preferences file the screen reads, so the token written here reaches it
        // and the device it saves can be read back.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
    }

    @Test
    public void eligeUnaTerminal() {
        // commit writes at once, so the token is in place before the screen opens.
        prefs.edit().putString("MercadoPagoToken", "TEST-demo-mercadopago").commit();
        ActivityMercadoPago p = Pantalla.abrir(ActivityMercadoPago.class);
        RecyclerView lista = p.findViewById(R.id.lista);
        Espera.hasta(() -> Pantalla.textos(lista).contains("CAJA2"));
        // Clicks child 1, the second row, which is expected to carry the device value asserted
        // next.
        lista.getChildAt(1).performClick();
        assertEquals("PAX_A910__SMARTPOS0002", prefs.getString("MercadoPagoDispositivo", ""));
    }

    @Test
    public void sinTokenMuestraElError() {
        Pantalla.abrir(ActivityMercadoPago.class);
        // Waits for any toast before comparing, because the error only arrives with the reply.
        Espera.hasta(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("invalid_token", ShadowToast.getTextOfLatestToast());
    }
}
