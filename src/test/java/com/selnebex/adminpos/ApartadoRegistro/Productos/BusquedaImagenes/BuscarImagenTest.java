package com.selnebex.adminpos.ApartadoRegistro.Productos.BusquedaImagenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.ApartadoRegistro.Pantalla;
import com.selnebex.adminpos.ApartadoRegistro.Productos.Paquetes.PaquetesTest;
import com.selnebex.adminpos.ApartadoRegistro.Productos.Paquetes.activityCrearPaquete;
import com.selnebex.adminpos.ApartadoRegistro.Productos.Paquetes.fragmentPaqueteGeneral;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Vistas;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BuscarImagenTest {

    private final String nombre = Pantalla.unico("Tacos");

    /** A package with a picture the back end keeps, as the package screen saves them. */
    @Before
    public void datos() throws Exception {
        Espera.servidor();
        String id = new JSONObject(Vistas.post("InsertarActualizarInvPaquetes2", "{\"ID\":\"0\",\"Descripcion\":\"" + nombre
                + " al pastor\",\"Precio1\":\"80\",\"BaseDatos\":\"1001\",\"Carrito\":\"[]\"}"))
                .getJSONArray("Mensaje").getJSONObject(0).getString("ID");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        Vistas.post("imgPaquete/uploadimgand", "{\"nombre\":\"1001-" + id + "\",\"foto\":\""
                + Base64.getEncoder().encodeToString(jpeg.toByteArray()) + "\"}");
    }

    @Test
    public void buscaEligeYGuardaLaImagen() {
        activityCrearPaquete pantalla = PaquetesTest.nuevo();
        fragmentPaqueteGeneral general = PaquetesTest.pestana(pantalla, fragmentPaqueteGeneral.class);
        general.Descripcion.setText(nombre);
        general.getView().findViewById(R.id.buscarImagen).performClick();
        Dialog dialogo = Vistas.dialogo(pantalla, "Dialog buscar imagen");
        RecyclerView resultados = dialogo.findViewById(R.id.recycler_view);

        ((EditText) dialogo.findViewById(R.id.textoBusqueda)).setText("nada " + nombre);
        dialogo.findViewById(R.id.buscar).performClick();
        Espera.hasta(() -> "No se encontraron resultados".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) dialogo.findViewById(R.id.textoBusqueda)).setText(nombre);
        dialogo.findViewById(R.id.buscar).performClick();
        Espera.hasta(() -> resultados.getAdapter().getItemCount() == 1);
        ImageView imagen = Vistas.fila(resultados, 0).findViewById(R.id.imagen);
        Espera.hasta(() -> imagen.getDrawable() != null);
        // The kept 32x24 picture (scaled), not the square sin_imagen shown when loading fails
        assertEquals(imagen.getDrawable().getIntrinsicWidth() * 3, imagen.getDrawable().getIntrinsicHeight() * 4);
        imagen.performClick();
        assertTrue(general.imagen.getDrawable() instanceof BitmapDrawable);

        // Saved with the package: its screen shows it again
        general.precio1.setText("60");
        pantalla.findViewById(R.id.crear1).performClick();
        Espera.hasta(pantalla::isFinishing);
        assertEquals("Paquete creado correctamente", ShadowToast.getTextOfLatestToast());
        activityCrearPaquete edicion = PaquetesTest.abrir(PaquetesTest.editar(nombre + "\n"));
        Espera.hasta(() -> PaquetesTest.pestana(edicion, fragmentPaqueteGeneral.class).imagen.getDrawable() != null);
    }
}
