/*
 * Robolectric test of the sub-account profile (curriculum) screen. Setup registers a new linked
 * employee on the server and keeps its ID. perfil then opens Admin_Menu as that employee, taps
 * Editar perfil in the drawer header, and builds ActivityEditarPerfilSubCuenta from the Intent the
 * menu started, once its city and position spinners have adapters. The test saves a curriculum,
 * reads it back by ID, and then reopens the screen. The reopened screen must restore the saved
 * place and keep typed text when the state changes.
 */
package com.selnebex.adminpos.Menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.material.navigation.NavigationView;
import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.ApartadoMiCuenta.Datos;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditarPerfilSubCuentaTest {

    /**
     * ID of the sub-account created in setup; it is used as id_usuario in the session and to read
     * the saved curriculum.
     */
    private String id;

    @Before
    public void subcuenta() throws Exception {
        Espera.servidor();
        // The modulo keeps the last nine digits of nanoTime, e.g. 123456789012345 gives 789012345,
        // so the name stays short yet differs per run.
        String usuario = "emp" + System.nanoTime() % 1_000_000_000L;
        // The first row of the reply's insertar array holds the new account's ID.
        id = new JSONObject(Datos.post("RegistrarUsTienda", "NombreUs", usuario, "Correo", usuario + "@prueba.example",
                "Contraseña", "clave1", "bdEmp", "1001", "Vinculado", "1")).getJSONArray("insertar").getJSONObject(0).getString("ID");
    }

    /** The sub-account's main menu (as login opens it) and its header's "Editar perfil". */
    private ActivityEditarPerfilSubCuenta perfil() {
        Intent sesion = new Intent().putExtra("usuario", "empleado").putExtra("Cuenta", true).putExtra("id_usuario", id)
                .putExtra("vinculado", "1").putExtra("basedatosEmp", "1001").putExtra("permisoUs", "3").putExtra("repartidor", "0");
        Admin_Menu menu = Robolectric.buildActivity(Admin_Menu.class, sesion).setup().get();
        ((NavigationView) menu.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.btn_EditarPerfil).performClick();
        ActivityEditarPerfilSubCuenta perfil = Robolectric.buildActivity(ActivityEditarPerfilSubCuenta.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        // Both spinners get adapters only once their lists have loaded, so the form is used only
        // after this.
        Espera.hasta(() -> ((Spinner) perfil.findViewById(R.id.auto_ciudad)).getAdapter() != null
                && ((Spinner) perfil.findViewById(R.id.auto_puesto)).getAdapter() != null);
        return perfil;
    }

    @Test
    public void guardaElCurriculum() throws Exception {
        ActivityEditarPerfilSubCuenta perfil = perfil();
        ((EditText) perfil.findViewById(R.id.nombre)).setText("Laura");
        ((EditText) perfil.findViewById(R.id.apellido)).setText("Pérez");
        ((EditText) perfil.findViewById(R.id.idiomas)).setText("Inglés");
        ((Spinner) perfil.findViewById(R.id.auto_puesto)).setSelection(1);
        Spinner estado = perfil.findViewById(R.id.auto_estado), ciudad = perfil.findViewById(R.id.auto_ciudad);
        estado.setSelection(1);
        // Choosing state 1 reloads the cities. The wait ends when that state's list, starting with
        // Coyoacán, is in place, so the city picked next belongs to it.
        Espera.hasta(() -> "Coyoacán".equals(ciudad.getItemAtPosition(0)));
        ciudad.setSelection(1);
        perfil.findViewById(R.id.btn_aceptar).performClick();
        Espera.hasta(perfil::isFinishing);
        assertEquals("Currículum guardado", ShadowToast.getTextOfLatestToast());

        // Reads the curriculum back by the sub-account's ID, independent of what the screen shows.
        JSONObject cv = new JSONObject(Datos.post("select_curriculum_id", "id", id)).getJSONArray("Curriculum").getJSONObject(0);
        assertEquals("Laura", cv.getString("Nombres"));
        assertEquals("Inglés", cv.getString("Idiomas"));
        assertEquals("Cajero", cv.getString("Puesto"));

        // Opened again on the saved place, another state is chosen: it stays, and so does what was typed
        ActivityEditarPerfilSubCuenta otra = perfil();
        Spinner otroEstado = otra.findViewById(R.id.auto_estado), otraCiudad = otra.findViewById(R.id.auto_ciudad);
        // The reopened screen restores the saved state and city: city 1 of that state's list was
        // Benito Juárez.
        Espera.hasta(() -> "Benito Juárez".equals(otraCiudad.getSelectedItem()));
        ((EditText) otra.findViewById(R.id.nombre)).setText("Lucía");
        // Keeps the current city adapter so that its replacement after the state change can be
        // detected by identity.
        Object ciudades = otraCiudad.getAdapter();
        otroEstado.setSelection(0);
        Espera.hasta(() -> otraCiudad.getAdapter() != ciudades);
        // The state picked by hand stays after the new cities load, instead of the saved one being
        // put back, and the name typed before the change is kept.
        assertEquals("Jalisco", otroEstado.getSelectedItem());
        assertEquals("Lucía", ((EditText) otra.findViewById(R.id.nombre)).getText().toString());
    }
}
