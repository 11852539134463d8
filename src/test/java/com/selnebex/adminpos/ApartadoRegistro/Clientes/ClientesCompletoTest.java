/*
 * Robolectric tests of the client form Clientes_Completo, opened from ActivityClientes. A test
 * clicks add, or the update entry of a row, and takes the Intent that click started from
 * Espera.actividad. It builds the form from that Intent, fills fields held in static fields of
 * GeneralFragment and CuentaFragment, saves, and waits for the form to finish. The list is then
 * built afresh to read what the save stored.
 */
package com.selnebex.adminpos.ApartadoRegistro.Clientes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Spinner;

import com.selnebex.adminpos.ApartadoRegistro.Pantalla;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClientesCompletoTest {

    /**
     * The list screen, rebuilt after every save so that its rows come from a new load.
     */
    private ActivityClientes lista;

    @Before
    public void abrir() {
        Espera.servidor();
        lista = Robolectric.buildActivity(ActivityClientes.class, Pantalla.desdeMenu(ActivityClientes.class)).setup().get();
    }

    /** Opens the client form with the Intent its opener put, once its lists have loaded. */
    private Clientes_Completo formulario(Intent intent) {
        Clientes_Completo pantalla = Robolectric.buildActivity(Clientes_Completo.class, intent).setup().get();
        // Spinner.getSelectedItemPosition is -1 while nothing is selected, so all five at 0 or
        // more means every list was filled and given a selection before the test types.
        Espera.hasta(() -> GeneralFragment.spinnerTipo.getSelectedItemPosition() >= 0
                && GeneralFragment.spinnerTipoEmpresa.getSelectedItemPosition() >= 0
                && GeneralFragment.spinnerCiudad.getSelectedItemPosition() >= 0
                && CuentaFragment.spinnerResidencia.getSelectedItemPosition() >= 0
                && CuentaFragment.spinnerFormaP.getSelectedItemPosition() >= 0);
        return pantalla;
    }

    @Test
    public void agregaYEditaUnCliente() {
        String nombre = Pantalla.unico("Maria");
        lista.findViewById(R.id.agregarCliente).performClick();
        // The form opens with the exact Intent the add button started, as it would in the app.
        Clientes_Completo alta = formulario(Espera.actividad(lista, Clientes_Completo.class));
        CuentaFragment.edtNombre.setText(nombre);
        GeneralFragment.edtAlias.setText("Mary");
        GeneralFragment.edtTelefono.setText("3311112222");
        alta.findViewById(R.id.guardar).performClick();
        // The form finishing is the sign that the save went through.
        Espera.hasta(alta::isFinishing);

        lista = Robolectric.buildActivity(ActivityClientes.class, Pantalla.desdeMenu(ActivityClientes.class)).setup().get();
        // A row's texts, one per line: name, alias, then phone.
        Espera.hasta(() -> Pantalla.textos(ViewActivosCFragment.lista_clientes).contains(nombre + "\nMary\n3311112222"));
        Pantalla.fila(ViewActivosCFragment.lista_clientes, nombre).performClick();
        Pantalla.menu(R.id.update);
        Clientes_Completo edicion = formulario(Espera.actividad(lista, Clientes_Completo.class));
        // Editing starts only once the stored alias shows, so the change is made on the loaded
        // record.
        Espera.hasta(() -> "Mary".equals(GeneralFragment.edtAlias.getText().toString()));
        GeneralFragment.edtAlias.setText("Mari");
        edicion.findViewById(R.id.guardar).performClick();
        Espera.hasta(edicion::isFinishing);

        lista = Robolectric.buildActivity(ActivityClientes.class, Pantalla.desdeMenu(ActivityClientes.class)).setup().get();
        // The name followed straight by the new alias shows that the edit replaced the old one.
        Espera.hasta(() -> Pantalla.textos(ViewActivosCFragment.lista_clientes).contains(nombre + "\nMari"));
    }

    /** Selects the first entry of the spinner whose text starts with the given words. */
    private static void elegir(Spinner spinner, String texto) {
        // Walks the positions in order, and if no entry starts with the text the selection stays
        // as it was.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().startsWith(texto)) {
                spinner.setSelection(i);
                return;
            }
        }
    }

    @Test
    public void guardaYMuestraLaFormaDePagoElegida() {
        String nombre = Pantalla.unico("Pedro");
        lista.findViewById(R.id.agregarCliente).performClick();
        Clientes_Completo alta = formulario(Espera.actividad(lista, Clientes_Completo.class));
        CuentaFragment.edtNombre.setText(nombre);
        GeneralFragment.edtAlias.setText("Pepe");
        // Matched by prefix, so the rest of the entry's text does not matter.
        elegir(CuentaFragment.spinnerFormaP, "Transferencia");
        alta.findViewById(R.id.guardar).performClick();
        Espera.hasta(alta::isFinishing);

        lista = Robolectric.buildActivity(ActivityClientes.class, Pantalla.desdeMenu(ActivityClientes.class)).setup().get();
        Espera.hasta(() -> Pantalla.textos(ViewActivosCFragment.lista_clientes).contains(nombre));
        Pantalla.fila(ViewActivosCFragment.lista_clientes, nombre).performClick();
        Pantalla.menu(R.id.update);
        formulario(Espera.actividad(lista, Clientes_Completo.class));
        // Waiting for the name first means loading is over before the payment spinner is checked.
        Espera.hasta(() -> nombre.equals(CuentaFragment.edtNombre.getText().toString()));
        assertTrue(CuentaFragment.spinnerFormaP.getSelectedItem().toString().startsWith("Transferencia"));
    }

    @Test
    public void sinNombreDaSuMensaje() {
        lista.findViewById(R.id.agregarCliente).performClick();
        formulario(Espera.actividad(lista, Clientes_Completo.class)).findViewById(R.id.guardar).performClick();
        // Saved with name and alias empty and checked at once, so the refusal happens inside the
        // click.
        assertEquals("Faltan campos por llenar Nombre y Alias", ShadowToast.getTextOfLatestToast());
    }
}
