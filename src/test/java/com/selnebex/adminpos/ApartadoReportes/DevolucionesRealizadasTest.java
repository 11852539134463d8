package com.selnebex.adminpos.ApartadoReportes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Vistas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;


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

    /**
     * A swipe reloads the list after the return on sale 2 was taken off the back end (it goes back to
     * its seed); the card of sale 2, tapped once the reload has its answer but before it is shown,
     * still opens its menu instead of crashing.
     */
    @Test
    public void tocarUnaTarjetaMientrasRecargaNoCierraLaApp() throws Exception {
        Vistas.post("Devolucion", "{\"Cuenta\":\"2\",\"Renglon\":\"3\",\"Cantidad\":\"1\",\"Usuario\":\"admin\"}");
        ActivityDevolucionesRealizadas pantalla = Robolectric.buildActivity(ActivityDevolucionesRealizadas.class,
                Documentos.intent(ActivityDevolucionesRealizadas.class)).setup().get();
        RecyclerView lista = pantalla.findViewById(R.id.foliosDevoluciones);
        View segunda = Vistas.fila(lista, 1);
        Espera.semilla();
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pantalla.findViewById(R.id.refreshDevoluciones), "mListener")).onRefresh();
        segunda.performClick();
        assertTrue(ShadowPopupMenu.getLatestPopupMenu() != null);
        Espera.hasta(() -> lista.getAdapter().getItemCount() == 1);
    }

    /** Three returns on sale 1 (the seeded one and two more) make one card that keeps all three dates. */
    @Test
    public void tresDevolucionesDeUnaCuentaGuardanSusTresFechas() {
        for (int i = 0; i < 2; i++) {
            Vistas.post("Devolucion", "{\"Cuenta\":\"1\",\"Renglon\":\"2\",\"Cantidad\":\"1\",\"Usuario\":\"admin\"}");
        }
        ActivityDevolucionesRealizadas pantalla = Robolectric.buildActivity(ActivityDevolucionesRealizadas.class,
                Documentos.intent(ActivityDevolucionesRealizadas.class)).setup().get();
        RecyclerView lista = pantalla.findViewById(R.id.foliosDevoluciones);
        Espera.hasta(() -> lista.getAdapter() != null && lista.getAdapter().getItemCount() > 0);
        java.util.List<com.selnebex.adminpos.Utils.ClasesyAdaptadores.datosticket> tarjetas = ReflectionHelpers.getField(pantalla, "lisadatos");
        assertEquals(3, tarjetas.get(0).getTicket().split("\n").length);
    }
}
