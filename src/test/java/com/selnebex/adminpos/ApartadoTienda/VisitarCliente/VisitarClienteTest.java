/*
 * Checks that the client-visits screen, started with the intent Vistas builds for it and after the
 * back end is back at its seed, lists a visit whose first row holds a seller name and a date-time.
 */
package com.selnebex.adminpos.ApartadoTienda.VisitarCliente;

import static com.selnebex.adminpos.Vistas.fila;
import static com.selnebex.adminpos.Vistas.intent;
import static com.selnebex.adminpos.Vistas.texto;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VisitarClienteTest {

    @Before
    public void servidor() {
        Espera.servidor();
    }

    @Test
    public void muestraLasVisitas() {
        AppCompatActivity pantalla = Robolectric.buildActivity(ActivityVisitarCliente.class,
                intent(ActivityVisitarCliente.class)).setup().get();
        // Row 0 is the first visit the adapter lays out, so both texts depend on the seed ordering
        // that visit first.
        View visita = fila(pantalla.findViewById(R.id.lista_Visitas), 0);
        assertEquals("Vendedor Demo", texto(visita, R.id.nombrevc));
        assertEquals("2026-01-05 10:30:00", texto(visita, R.id.fechavc));
    }
}
