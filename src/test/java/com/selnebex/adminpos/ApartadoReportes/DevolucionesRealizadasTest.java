package com.selnebex.adminpos.ApartadoReportes;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DevolucionesRealizadasTest {

    @Before
    public void servidor() throws Exception {
        Espera.servidor();
    }

    @Test
    public void devolucionesDeUnaCuentaEnPdf() throws Exception {
        ActivityDevolucionesRealizadas pantalla = Robolectric.buildActivity(ActivityDevolucionesRealizadas.class,
                Documentos.intent(ActivityDevolucionesRealizadas.class)).setup().get();
        RecyclerView lista = pantalla.findViewById(R.id.foliosDevoluciones);
        Espera.hasta(() -> lista.getAdapter() != null && lista.getAdapter().getItemCount() > 0);
        Documentos.tocar(lista, 0);
        Documentos.menu(R.id.Detalles_Devoluciones_PDF);
        assertTrue(Documentos.pdfAbierto(pantalla).contains("Refresco"));
    }

    /** The returns of the account cannot be fetched (no network for that request): the screen takes its failure branch and closes instead of crashing. */
    @Test
    public void devolucionesQueNoLleganNoCierranLaApp() {
        ActivityDevolucionesRealizadas pantalla = Robolectric.buildActivity(ActivityDevolucionesRealizadas.class,
                Documentos.intent(ActivityDevolucionesRealizadas.class)).setup().get();
        RecyclerView lista = pantalla.findViewById(R.id.foliosDevoluciones);
        Espera.hasta(() -> lista.getAdapter() != null && lista.getAdapter().getItemCount() > 0);
        Espera.sinRedPara("Ventas_ticket_devoluciones", () -> {
            Documentos.tocar(lista, 0);
            Documentos.menu(R.id.Detalles_Devoluciones_PDF);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        });
        assertTrue(pantalla.isFinishing());
    }
}
