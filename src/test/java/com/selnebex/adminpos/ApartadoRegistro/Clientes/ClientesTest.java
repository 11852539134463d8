/*
 * Robolectric tests of ActivityClientes. One creates a client directly through the back end, then
 * drops it from the active list and restores it from the inactive one. It confirms each step by
 * its toast and reopens the screen so the lists load again. The other test searches with an empty
 * field.
 */
package com.selnebex.adminpos.ApartadoRegistro.Clientes;

import static org.junit.Assert.assertEquals;

import com.selnebex.adminpos.ApartadoRegistro.Pantalla;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ClientesTest {

    @Before
    public void servidor() {
        Espera.servidor();
    }

    /**
     * A new instance each time, so the lists show the latest server state.
     */
    private static ActivityClientes abrir() {
        return Robolectric.buildActivity(ActivityClientes.class, Pantalla.desdeMenu(ActivityClientes.class)).setup().get();
    }

    /** Makes a client through the back end's save call, as the client form sends it. */
    private static void crearCliente(String nombre) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://backend.example/wbs/crea_actualiza_cliente.php").openConnection();
        // setDoOutput together with a written body makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream os = c.getOutputStream()) {
            // The alias, phone and Fis_Municipio given here are what the active row shows later.
            os.write(("{\"Empresa\":\"0\",\"Nombre\":\"" + nombre + "\",\"Alias\":\"Cli\",\"Activo\":\"1\",\"Telefono\":\"3300000000\","
                    + "\"Fis_Municipio\":\"Zapopan\",\"RFC\":\"XAXX010101000\",\"basedatos\":\"1001\"}").getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response code completes the request, and any answer but 200 fails the test
        // before the screen opens.
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void daDeBajaYHabilitaUnCliente() throws Exception {
        String nombre = Pantalla.unico("Cliente");
        crearCliente(nombre);
        abrir();
        Espera.hasta(() -> Pantalla.textos(ViewActivosCFragment.lista_clientes).contains(nombre + "\nCli\n3300000000\nZapopan"));
        Pantalla.fila(ViewActivosCFragment.lista_clientes, nombre).performClick();
        // On an active row the habilitar entry is the one that drops the client, as its toast
        // shows.
        Pantalla.menu(R.id.habilitar);
        Espera.hasta(() -> "Dado de baja correctamente".equals(ShadowToast.getTextOfLatestToast()));

        abrir();
        // Both lists are checked, so the client must be in exactly one of them.
        Espera.hasta(() -> Pantalla.textos(ViewInactivosCFragment.lista_clientes).contains(nombre)
                && !Pantalla.textos(ViewActivosCFragment.lista_clientes).contains(nombre));
        Pantalla.fila(ViewInactivosCFragment.lista_clientes, nombre).performClick();
        // habilitar2 on an inactive row brings the client back.
        Pantalla.menu(R.id.habilitar2);
        Espera.hasta(() -> "Habilitado correctamente".equals(ShadowToast.getTextOfLatestToast()));

        abrir();
        Espera.hasta(() -> Pantalla.textos(ViewActivosCFragment.lista_clientes).contains(nombre));
    }

    @Test
    public void busquedaVaciaDaSuMensaje() {
        ActivityClientes pantalla = abrir();
        pantalla.findViewById(R.id.btns).performClick();
        // The second click searches while the field is still empty.
        pantalla.findViewById(R.id.btns).performClick();
        Espera.hasta(() -> Pantalla.textos(pantalla.getWindow().getDecorView()).contains("*Los campos no pueden estar vacios"));
    }
}
