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

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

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
        sinRedPara("Ventas_ticket_devoluciones", () -> {
            Documentos.tocar(lista, 0);
            Documentos.menu(R.id.Detalles_Devoluciones_PDF);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        });
        assertTrue(pantalla.isFinishing());
    }

    /** While r runs, the requests whose path holds ruta find no network. */
    private static void sinRedPara(String ruta, Runnable r) {
        ProxySelector antes = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return uri.getPath().contains(ruta) ? List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1))) : antes.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        try {
            r.run();
        } finally {
            ProxySelector.setDefault(antes);
        }
    }
}
