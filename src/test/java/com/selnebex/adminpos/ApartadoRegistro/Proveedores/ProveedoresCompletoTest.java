package com.selnebex.adminpos.ApartadoRegistro.Proveedores;

import static org.junit.Assert.assertEquals;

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

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ProveedoresCompletoTest {

    @Before
    public void servidor() {
        Espera.servidor();
    }

    private static ActivityProveedores abrir() {
        return Robolectric.buildActivity(ActivityProveedores.class, Pantalla.desdeMenu(ActivityProveedores.class)).setup().get();
    }

    /** Makes a supplier through the back end's save call, as the supplier form sends it. */
    private static void crearProveedor(String nombre) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://www.pos-backend.example/wbs/crea_actualiza_proveedor.php").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream os = c.getOutputStream()) {
            os.write(("{\"Empresa\":\"0\",\"Nombre\":\"" + nombre + "\",\"Alias\":\"Prov\",\"Activo\":\"1\",\"Tipo\":\"1\","
                    + "\"Tipo_Empresa\":\"2\",\"Fis_Estado\":\"1\",\"ResidenciaFiscal\":\"MEX\",\"Forma_Pago\":\"03\",\"basedatos\":\"1001\"}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void editaUnProveedor() throws Exception {
        String nombre = Pantalla.unico("Abarrotes");
        crearProveedor(nombre);
        ActivityProveedores lista = abrir();
        RecyclerView activos = lista.findViewById(R.id.lista_proveedoresa);
        Espera.hasta(() -> Pantalla.textos(activos).contains(nombre + "\nProv"));
        Pantalla.fila(activos, nombre).performClick();
        Pantalla.menu(R.id.update);
        Proveedores_Completo edicion = Robolectric.buildActivity(Proveedores_Completo.class,
                Espera.actividad(lista, Proveedores_Completo.class)).setup().get();
        EditText alias = edicion.findViewById(R.id.edtAlias);
        Espera.hasta(() -> "Prov".equals(alias.getText().toString())
                && ((Spinner) edicion.findViewById(R.id.spinnerFormaP)).getSelectedItemPosition() >= 0
                && ((Spinner) edicion.findViewById(R.id.spinnerResidencia)).getSelectedItemPosition() >= 0
                && ((Spinner) edicion.findViewById(R.id.spinnerEstado)).getSelectedItemPosition() >= 0
                && ((Spinner) edicion.findViewById(R.id.spinnerTipo)).getSelectedItemPosition() >= 0
                && ((Spinner) edicion.findViewById(R.id.spinnerTipoEmpresa)).getSelectedItemPosition() >= 0);
        alias.setText("Abarrotera");
        edicion.findViewById(R.id.btnGuardar).performClick();
        Espera.hasta(edicion::isFinishing);

        RecyclerView otra = abrir().findViewById(R.id.lista_proveedoresa);
        Espera.hasta(() -> Pantalla.textos(otra).contains(nombre + "\nAbarrotera"));
    }
}
