/*
 * Robolectric tests for the company-data edit screen, with Espera.servidor() run before each test.
 * The first test fills in the fiscal and address fields and saves. It then checks the stored
 * record through seleccionar_empresa_id and checks that a reopened screen selects Guadalajara. The
 * second test stores a ticket mail first, saves the company unchanged, and checks that the mail is
 * still returned by buscarcorreostikets. Both tests wait for data to load before acting and treat
 * the activity finishing as the end of the save.
 */
package com.selnebex.adminpos.ApartadoMiNegocio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.selnebex.adminpos.ApartadoConfigurarRestaurante.Pantalla;
import com.selnebex.adminpos.ApartadoMiNegocio.EditarDatosEmpresa.ActivityEditarDatosEmpresas;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditarDatosEmpresaTest {

    @Before
    public void servidor() {
        Espera.servidor();
    }

    @Test
    public void guardaLosDatosFiscalesYLaDireccion() {
        ActivityEditarDatosEmpresas p = Pantalla.abrir(ActivityEditarDatosEmpresas.class);
        TextView negocio = p.findViewById(R.id.nombrenegocio);
        Spinner ciudad = p.findViewById(R.id.spinnerCiudad);
        // Waits for both the business name and the city adapter, so the edits are made after the
        // screen has loaded.
        Espera.hasta(() -> negocio.getText().toString().equals("Negocio Demo") && ciudad.getAdapter() != null);
        // The nanoTime suffix gives a different razón social on each run, so the later contains
        // check cannot match a value left by an earlier run.
        String razon = "Negocio Demo SA " + System.nanoTime();
        ((EditText) p.findViewById(R.id.razonSocial)).setText(razon);
        ((EditText) p.findViewById(R.id.rfc)).setText("NDE010101AAA");
        ((EditText) p.findViewById(R.id.domicilio)).setText("Av. Juárez 10");
        ((EditText) p.findViewById(R.id.codigo_postal)).setText("44100");
        p.findViewById(R.id.btnEditar_Cam_Dat_Empre).performClick();
        // The screen finishing marks the save as done; the toast is read only after that.
        Espera.hasta(p::isFinishing);
        assertEquals("Guardado exitosamente", ShadowToast.getTextOfLatestToast());

        // Reads company 1001 straight from the server, so the check does not depend on the screen.
        String guardado = Pantalla.post("seleccionar_empresa_id", "{\"Empresa\":\"1001\"}");
        assertTrue(guardado.contains("\"RazonSocial\":\"" + razon + "\"") && guardado.contains("\"CodigoPostal\":\"44100\""));

        // Opened again, the saved city is shown
        Spinner otra = Pantalla.abrir(ActivityEditarDatosEmpresas.class).findViewById(R.id.spinnerCiudad);
        // Waiting for no pending requests as well as an adapter lets the saved city be selected
        // before getSelectedItem is read.
        Espera.hasta(() -> otra.getAdapter() != null && Espera.sinPeticiones());
        assertEquals("Guadalajara", otra.getSelectedItem());
    }

    @Test
    public void guardarLaEmpresaConservaElCorreoDeTickets() {
        // Seeds a ticket mail and password for database 1001 before the screen opens.
        Pantalla.post("correostikets", "{\"correo\":\"tickets@demo.example\",\"contrase\u00f1a\":\"clave123\",\"basedatos\":\"1001\"}");
        ActivityEditarDatosEmpresas p = Pantalla.abrir(ActivityEditarDatosEmpresas.class);
        Spinner ciudad = p.findViewById(R.id.spinnerCiudad);
        // Saved without edits once every request has finished.
        Espera.hasta(() -> ciudad.getAdapter() != null && Espera.sinPeticiones());
        p.findViewById(R.id.btnEditar_Cam_Dat_Empre).performClick();
        Espera.hasta(p::isFinishing);
        String correo = Pantalla.post("buscarcorreostikets", "{\"basedatos\":\"1001\"}");
        // The reply body is the assertion message, so a failure shows what came back.
        assertTrue(correo, correo.contains("tickets@demo.example") && correo.contains("clave123"));
    }
}
