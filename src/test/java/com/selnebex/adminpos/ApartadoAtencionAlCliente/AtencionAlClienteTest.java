/*
 * Runs customer-service screens under Robolectric, calling Espera.servidor() before each test. One
 * test follows the support link from the login screen. The other feeds a push message straight
 * into the messaging service and opens the notification centre as if from the menu. It then checks
 * the first row's title and that tapping the row opens the in-app browser with the message's link.
 */
package com.selnebex.adminpos.ApartadoAtencionAlCliente;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.selnebex.adminpos.ApartadoAtencionAlCliente.CentroNotificaciones.ActivityCentroNotificaciones;
import com.selnebex.adminpos.ApartadoMiCuenta.Datos;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.Login.login;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ActivityNavegador;
import com.selnebex.adminpos.Utils.MyFirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AtencionAlClienteTest {

    @Before
    public void servidor() {
        Espera.servidor();
    }

    @Test
    public void elEnlaceDeSoporteDelLoginAbreSoporte() {
        login pantalla = Robolectric.buildActivity(login.class).setup().get();
        pantalla.findViewById(R.id.soporte).performClick();
        Espera.actividad(pantalla, ActivitySoporte.class);
    }

    @Test
    public void elCentroMuestraLaNotificacionRecibidaYAbreSuEnlace() {
        // The message is delivered by calling onMessageReceived directly, so the centre can list
        // it only if the service recorded it. The click_action value is what the final assertion
        // expects as the URL extra.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("app")
                .addData("title", "Aviso de prueba").addData("body", "Hay una promoción").addData("click_action", "https://www.tienda.example/promo").build());
        Intent intent = Datos.desdeMenu("admin", "1001", R.id.nav_notificaciones);
        ActivityCentroNotificaciones centro = Robolectric.buildActivity(ActivityCentroNotificaciones.class, intent).setup().get();
        RecyclerView lista = centro.findViewById(R.id.recyclerNotificaciones);
        // The list fills asynchronously, so the test waits for a child view before reading row 0.
        Espera.hasta(() -> lista.getChildCount() > 0);
        assertEquals("Aviso de prueba", ((TextView) lista.getChildAt(0).findViewById(R.id.txtTituloNotificacion)).getText().toString());
        lista.getChildAt(0).performClick();
        assertEquals("https://www.tienda.example/promo", Espera.actividad(centro, ActivityNavegador.class).getStringExtra("URL"));
    }
}
