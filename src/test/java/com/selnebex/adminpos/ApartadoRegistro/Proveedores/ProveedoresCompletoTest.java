/*
 * Runs supplier-editing scenarios against the back end under Robolectric. Each test first saves a
 * supplier directly over HTTP. It then opens the supplier list, picks that supplier's row and
 * chooses update from the row menu, capturing the Intent the list starts. The edit form is built
 * from that Intent. One test waits for the form's alias and five spinners to fill, changes the
 * alias, saves, and checks that a freshly built list shows the new alias. The other stops the form
 * at the create stage and checks that saving is refused.
 */
package com.selnebex.adminpos.ApartadoRegistro.Proveedores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.ApartadoRegistro.Pantalla;
import com.selnebex.adminpos.ApartadoRegistro.Proveedores.Activity_Proveedores.Proveedores_Completo;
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
public class ProveedoresCompletoTest {

    @Before
    public void servidor() {
        // Runs before each test, ahead of any activity build or HTTP call the test makes.
        Espera.servidor();
    }

    private static ActivityProveedores abrir() {
        // Builds the list from the Intent Pantalla.desdeMenu gives for it, and takes it through
        // setup so it is created, started and resumed before it is returned.
        return Robolectric.buildActivity(ActivityProveedores.class, Pantalla.desdeMenu(ActivityProveedores.class)).setup().get();
    }

    /** Makes a supplier through the back end's save call, as the supplier form sends it. */
    private static void crearProveedor(String nombre) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://www.pos-backend.example/wbs/crea_actualiza_proveedor.php").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream os = c.getOutputStream()) {
            // The name goes into the JSON as given and the alias is always "Prov", which is why
            // the list is searched for the name, a newline, then "Prov".
            os.write(("{\"Empresa\":\"0\",\"Nombre\":\"" + nombre + "\",\"Alias\":\"Prov\",\"Activo\":\"1\",\"Tipo\":\"1\","
                    + "\"Tipo_Empresa\":\"2\",\"Fis_Estado\":\"1\",\"ResidenciaFiscal\":\"MEX\",\"Forma_Pago\":\"03\",\"basedatos\":\"1001\"}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        // A status other than 200 fails the test here, before any screen is opened, so a failed
        // save is not later mistaken for a row that never appears.
        assertEquals(200, c.getResponseCode());
    }

    /** The Intent the list's row menu "update" opens the supplier form with. */
    private static Intent edicion(String nombre) {
        ActivityProveedores lista = abrir();
        RecyclerView activos = lista.findViewById(R.id.lista_proveedoresa);
        // Rows show name and alias on two lines, so the match is name plus "\nProv"; the wait
        // covers the list filling after setup.
        Espera.hasta(() -> Pantalla.textos(activos).contains(nombre + "\nProv"));
        Pantalla.fila(activos, nombre).performClick();
        Pantalla.menu(R.id.update);
        // The form is not started by the list under Robolectric; Espera.actividad hands back the
        // Intent the list launched, and the caller builds the form from it.
        return Espera.actividad(lista, Proveedores_Completo.class);
    }

    @Test
    public void editaUnProveedor() throws Exception {
        String nombre = Pantalla.unico("Abarrotes");
        crearProveedor(nombre);
        Proveedores_Completo edicion = Robolectric.buildActivity(Proveedores_Completo.class, edicion(nombre)).setup().get();
        EditText alias = edicion.findViewById(R.id.edtAlias);
        // Saving is refused until the catalogs are in, so the test waits for the alias to arrive
        // and for every spinner to have a selection (getSelectedItemPosition is -1 while a spinner
        // has none).
        Espera.hasta(() -> "Prov".equals(alias.getText().toString())
                && ((Spinner) edicion.findViewById(R.id.spinnerFormaP)).getSelectedItemPosition() >= 0
                && ((Spinner) edicion.findViewById(R.id.spinnerResidencia)).getSelectedItemPosition() >= 0
                && ((Spinner) edicion.findViewById(R.id.spinnerEstado)).getSelectedItemPosition() >= 0
                && ((Spinner) edicion.findViewById(R.id.spinnerTipo)).getSelectedItemPosition() >= 0
                && ((Spinner) edicion.findViewById(R.id.spinnerTipoEmpresa)).getSelectedItemPosition() >= 0);
        alias.setText("Abarrotera");
        edicion.findViewById(R.id.btnGuardar).performClick();
        // isFinishing becomes true once the form closes itself after the save.
        Espera.hasta(edicion::isFinishing);

        // A new list is built instead of reusing the old one, so its rows come from a fresh load
        // that reflects the saved alias.
        RecyclerView otra = abrir().findViewById(R.id.lista_proveedoresa);
        Espera.hasta(() -> Pantalla.textos(otra).contains(nombre + "\nAbarrotera"));
    }

    /** Guardar tapped before the catalogs' answers are in (the form is only created) says so and keeps the form. */
    @Test
    public void guardarAntesDeLosCatalogos() throws Exception {
        String nombre = Pantalla.unico("Cremeria");
        crearProveedor(nombre);
        // Stopping at create() keeps the activity from being started or resumed, and nothing waits
        // for the catalogs, so they cannot have answered when Guardar is tapped.
        Proveedores_Completo edicion = Robolectric.buildActivity(Proveedores_Completo.class, edicion(nombre)).create().get();
        edicion.findViewById(R.id.btnGuardar).performClick();
        assertEquals("Faltan catálogos por cargar", ShadowToast.getTextOfLatestToast());
        // The refusal must leave the form open.
        assertFalse(edicion.isFinishing());
    }
}
