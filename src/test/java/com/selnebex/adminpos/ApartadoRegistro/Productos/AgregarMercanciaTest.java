/*
 * Robolectric test that the add-stock dialog of the product screen raises a product's stock. The
 * @Before posts a warehouse and a product straight to the back end and keeps the new product id
 * from the reply. The test opens RegistrarProductos with that id, waits until the general tab has
 * loaded the product, adds 3 units through the dialog and reads the tab's existencia field.
 */
package com.selnebex.adminpos.ApartadoRegistro.Productos;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.selnebex.adminpos.ApartadoRegistro.Pantalla;
import com.selnebex.adminpos.ApartadoRegistro.Productos.New_Productos.GeneralProductosNew;
import com.selnebex.adminpos.ApartadoRegistro.Productos.New_Productos.RegistrarProductos;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AgregarMercanciaTest {

    /**
     * The id set in datos() and passed as the "id" extra, so the screen opens the existing product
     * rather than a new one.
     */
    private String id;

    private static String post(String ruta, String cuerpo) throws Exception {
        // setDoOutput(true) makes this a POST whose body is written below.
        HttpURLConnection con = (HttpURLConnection) new URL("https://api.pos-servicio.example/wbs/" + ruta + ".php").openConnection();
        con.setDoOutput(true);
        try (OutputStream out = con.getOutputStream()) {
            out.write(cuerpo.getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter matches only at the start of input, so next() returns the whole reply
        // as one token. An error status makes getInputStream throw, which fails the setup.
        return new Scanner(con.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    @Before
    public void datos() throws Exception {
        Espera.servidor();
        // The warehouse is posted first, so the dialog's almacenes spinner has an entry to add
        // stock to.
        post("Insertar_Almacen", "Almacen=0&basedatos=1001&Usuario=admin&Descripcion=Bodega");
        // The new product's id sits at insertar[0].Producto in the JSON reply.
        id = new JSONObject(post("CrearActualizarProducto", "id=0&basedatos=1001&Usuario=admin&Activo=1&Precio1=10&Costo=4&Descripcion=Jugo"))
                .getJSONArray("insertar").getJSONObject(0).getString("Producto");
    }

    @Test
    public void agregaExistencias() {
        Intent intent = Pantalla.desdeMenu(RegistrarProductos.class);
        intent.putExtra("id", id);
        RegistrarProductos pantalla = Robolectric.buildActivity(RegistrarProductos.class, intent).setup().get();
        GeneralProductosNew general = (GeneralProductosNew) pantalla.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof GeneralProductosNew).findFirst().get();
        // Ready once the description shows the product and the loading dialog has closed.
        // getLatestDialog() is dereferenced without a check, so a dialog must already have been
        // shown by this point.
        Espera.hasta(() -> "Jugo".equals(general.descripcion.getText().toString()) && !ShadowDialog.getLatestDialog().isShowing());

        general.getView().findViewById(R.id.addMercancia).performClick();
        // The dialog fragment is looked up on every check because it is added only after the
        // click; a set adapter on the spinner marks the warehouses as loaded.
        Espera.hasta(() -> dialogo(pantalla) != null && ((Spinner) dialogo(pantalla).getDialog().findViewById(R.id.almacenes)).getAdapter() != null);
        ((EditText) dialogo(pantalla).getDialog().findViewById(R.id.cantidadMercancia)).setText("3");
        dialogo(pantalla).getDialog().findViewById(R.id.agregar).performClick();
        // startsWith, because the stock may be shown with decimals after the 3.
        Espera.hasta(() -> general.existencia.getText().toString().startsWith("3"));
        // The description must still show the product after the stock is added.
        assertEquals("Jugo", general.descripcion.getText().toString());
    }

    private static DialogFragment dialogo(RegistrarProductos pantalla) {
        // Returns the first DialogFragment that has a live Dialog, or null while none is up yet,
        // which keeps the wait at 207 going.
        for (Fragment f : pantalla.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) return (DialogFragment) f;
        }
        return null;
    }
}
