package com.selnebex.adminpos.ApartadoRegistro.Productos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.ApartadoRegistro.Pantalla;
import com.selnebex.adminpos.ApartadoRegistro.Productos.New_Productos.GeneralProductosNew;
import com.selnebex.adminpos.ApartadoRegistro.Productos.New_Productos.RegistrarProductos;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistrarProductosTest {

    @Before
    public void servidor() {
        Espera.servidor();
    }

    /** The screen as ViewActivosFragment's menu "Crear producto" (id "0") or Editar opens it. */
    private static RegistrarProductos abrir(String id, String usuario) {
        Intent intent = Pantalla.desdeMenu(RegistrarProductos.class);
        intent.putExtra("usuario", usuario);
        intent.putExtra("id", id);
        RegistrarProductos pantalla = Robolectric.buildActivity(RegistrarProductos.class, intent).setup().get();
        // The load chain (brands, classifications, kitchens, units, suppliers, SAT keys) ends with
        // the progress dialog closed and the supplier spinner filled.
        Espera.hasta(() -> ((Spinner) pantalla.findViewById(R.id.proveedor)).getAdapter() != null
                && !ShadowDialog.getLatestDialog().isShowing());
        return pantalla;
    }

    private static GeneralProductosNew general(RegistrarProductos pantalla) {
        for (androidx.fragment.app.Fragment f : pantalla.getSupportFragmentManager().getFragments()) {
            if (f instanceof GeneralProductosNew) return (GeneralProductosNew) f;
        }
        return null;
    }

    @Test
    public void creaYEdita() {
        String nombre = Pantalla.unico("Galletas");
        RegistrarProductos pantalla = abrir("0", "1001");
        general(pantalla).descripcion.setText(nombre);
        general(pantalla).precio1.setText("18.50");
        pantalla.findViewById(R.id.crear1).performClick();
        Espera.hasta(pantalla::isFinishing);

        ActivityProductos lista = Robolectric.buildActivity(ActivityProductos.class,
                Pantalla.desdeMenu(ActivityProductos.class)).setup().get();
        RecyclerView activos = lista.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ViewActivosFragment).findFirst().get().getView().findViewById(R.id.lista_productos);
        Espera.hasta(() -> Pantalla.textos(activos).contains(nombre + "\n"));
        assertTrue(Pantalla.textos(activos).contains("18.50"));
        Pantalla.fila(activos, nombre).findViewById(R.id.btnActualizar).performClick();
        Intent editar = Espera.actividad(lista, RegistrarProductos.class);
        assertEquals("admin", editar.getStringExtra("usuario"));

        RegistrarProductos edicion = abrir(editar.getStringExtra("id"), "admin");
        Espera.hasta(() -> nombre.equals(general(edicion).descripcion.getText().toString()));
        general(edicion).precio1.setText("20");
        edicion.findViewById(R.id.crear1).performClick();
        Espera.hasta(edicion::isFinishing);
        RegistrarProductos otraVez = abrir(editar.getStringExtra("id"), "admin");
        Espera.hasta(() -> general(otraVez).precio1.getText().toString().startsWith("20"));
    }

    @Test
    public void sinDescripcion() {
        RegistrarProductos pantalla = abrir("0", "1001");
        general(pantalla).precio1.setText("10");
        pantalla.findViewById(R.id.crear1).performClick();
        assertEquals("Faltan campos por llenar", ShadowToast.getTextOfLatestToast());
    }
}
