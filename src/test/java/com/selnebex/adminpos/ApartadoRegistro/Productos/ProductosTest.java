/*
 * Robolectric test of the catalogue ActivityProductos. A uniquely named product posted in datos()
 * must show in the active tab. The search box must hide it and then find it again, disabling must
 * move it to the inactive tab, and enabling must bring it back. lista() reads a tab's list by the
 * fragment's index in the fragment manager, with 0 the active tab and 1 the inactive one.
 */
package com.selnebex.adminpos.ApartadoRegistro.Productos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminpos.ApartadoRegistro.Pantalla;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductosTest {

    private final String nombre = Pantalla.unico("Refresco");

    @Before
    public void datos() throws Exception {
        Espera.servidor();
        // The product the catalogue lists, saved through the product screen's endpoint.
        HttpURLConnection con = (HttpURLConnection) new URL("https://api.pos-servicio.example/wbs/CrearActualizarProducto.php").openConnection();
        // setDoOutput(true) makes the request a POST carrying the body below.
        con.setDoOutput(true);
        try (OutputStream out = con.getOutputStream()) {
            // The name is URL-encoded because it sits inside a key=value&... body.
            out.write(("id=0&basedatos=1001&Usuario=admin&Activo=1&Precio1=25&Descripcion="
                    + URLEncoder.encode(nombre, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request, and a status other than 200 fails the setup.
        assertEquals(200, con.getResponseCode());
    }

    @Test
    public void listaFiltraInhabilitaYHabilita() {
        ActivityProductos pantalla = Robolectric.buildActivity(ActivityProductos.class,
                Pantalla.desdeMenu(ActivityProductos.class)).setup().get();
        // The trailing newline matches the name as a whole line of the row text.
        Espera.hasta(() -> Pantalla.textos(lista(pantalla, 0)).contains(nombre + "\n"));

        // btns brings up the search box, txt_buscar.
        pantalla.findViewById(R.id.btns).performClick();
        ((EditText) pantalla.findViewById(R.id.txt_buscar)).setText("no-existe-" + nombre);
        // Checked without a wait, so the filter is expected to apply as soon as the text changes.
        assertFalse(Pantalla.textos(lista(pantalla, 0)).contains(nombre));
        ((EditText) pantalla.findViewById(R.id.txt_buscar)).setText(nombre);
        Espera.hasta(() -> Pantalla.textos(lista(pantalla, 0)).contains(nombre));

        // The same btnInhabilitar button disables in the active tab and enables in the inactive
        // one, and the toast tells which happened.
        Pantalla.fila(lista(pantalla, 0), nombre).findViewById(R.id.btnInhabilitar).performClick();
        Espera.hasta(() -> "Producto Inhabilitado".equals(ShadowToast.getTextOfLatestToast()));
        Espera.hasta(() -> !Pantalla.textos(lista(pantalla, 0)).contains(nombre));
        ((ViewPager) pantalla.findViewById(R.id.Panel)).setCurrentItem(1);
        Espera.hasta(() -> Pantalla.textos(lista(pantalla, 1)).contains(nombre));

        Pantalla.fila(lista(pantalla, 1), nombre).findViewById(R.id.btnInhabilitar).performClick();
        Espera.hasta(() -> "Producto Habilitado".equals(ShadowToast.getTextOfLatestToast()));
        Espera.hasta(() -> !Pantalla.textos(lista(pantalla, 1)).contains(nombre));
        ((ViewPager) pantalla.findViewById(R.id.Panel)).setCurrentItem(0);
        Espera.hasta(() -> Pantalla.textos(lista(pantalla, 0)).contains(nombre));
    }

    private static RecyclerView lista(ActivityProductos pantalla, int pestana) {
        // Indexes getFragments() by position, which relies on the pager's fragments being added in
        // tab order.
        androidx.fragment.app.Fragment f = pantalla.getSupportFragmentManager().getFragments().get(pestana);
        return f.getView().findViewById(R.id.lista_productos);
    }
}
