/*
 * Robolectric tests for assigning a kitchen to a cook. Setup data is posted straight to named
 * endpoints with Pantalla.post. Pantalla.cuenta creates an account, and its id is then linked.
 * abrirCocinero opens the cook screen, waits for that cook's row, taps it and waits for the
 * kitchen spinner to fill. One test assigns a kitchen and reopens the dialog to read the saved
 * one; the other checks that the dialog does not survive recreating the screen.
 */
package com.selnebex.adminpos.ApartadoConfigurarRestaurante;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.DialogCocineros;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AsignarCocinerosTest {

    @Before
    public void servidor() {
        Espera.servidor();
    }

    /**
     * Opens a fresh screen on every call, so a second call reads the cook's kitchen as loaded
     * again rather than from the dialog just used.
     */
    private Dialog abrirCocinero(String nombre) {
        ActivityAsignarCocineros p = Pantalla.abrir(ActivityAsignarCocineros.class);
        RecyclerView lista = p.findViewById(R.id.cocineros);
        Espera.hasta(() -> Pantalla.textos(lista).contains(nombre));
        Pantalla.fila(lista, nombre).performClick();
        Dialog d = Pantalla.dialogoCon(R.id.cocinas);
        Espera.hasta(() -> ((Spinner) d.findViewById(R.id.cocinas)).getAdapter() != null);
        return d;
    }

    @Test
    public void asignaUnaCocinaAUnCocinero() {
        String cocina = "Parrilla " + System.nanoTime();
        Pantalla.post("CrearCocinaVoley", "{\"descripcion\":\"" + cocina + "\",\"usuario\":\"admin\",\"basedatos\":\"1001\",\"cocina\":\"0\"}");
        String nombre = "cocinero" + System.nanoTime();
        String id = Pantalla.cuenta(nombre, true);
        Pantalla.post("EnviarVinculacion", "{\"ID\":\"" + id + "\",\"BaseDatos\":\"1001\",\"Permiso\":\"5\"}");

        Dialog d = abrirCocinero(nombre);
        Spinner cocinas = d.findViewById(R.id.cocinas);
        // Selects the position whose item equals the new kitchen's name; if no item matches, the
        // selection is left as it was.
        for (int i = 0; i < cocinas.getCount(); i++) if (cocina.equals(cocinas.getItemAtPosition(i))) cocinas.setSelection(i);
        d.findViewById(R.id.cambiar).performClick();
        // The reopen below starts only after the assignment has been confirmed by its toast.
        Espera.hasta(() -> "Cocina asignada".equals(ShadowToast.getTextOfLatestToast()));

        Dialog otra = abrirCocinero(nombre);
        // The label for the current kitchen must read Cocina: followed by the name just assigned.
        assertEquals("Cocina: " + cocina, ((TextView) otra.findViewById(R.id.cocinaActual)).getText().toString());
    }

    @Test
    public void dialogoAbiertoSeCierraSinFallarAlRecrearLaPantalla() {
        String nombre = "cocinero" + System.nanoTime();
        Pantalla.post("EnviarVinculacion", "{\"ID\":\"" + Pantalla.cuenta(nombre, true) + "\",\"BaseDatos\":\"1001\",\"Permiso\":\"5\"}");
        ActivityController<ActivityAsignarCocineros> c = Robolectric.buildActivity(ActivityAsignarCocineros.class,
                Pantalla.intent(ActivityAsignarCocineros.class)).setup();
        RecyclerView lista = c.get().findViewById(R.id.cocineros);
        Espera.hasta(() -> Pantalla.textos(lista).contains(nombre));
        Pantalla.fila(lista, nombre).performClick();
        // Only waits for the dialog to open; its return value is not needed here.
        Pantalla.dialogoCon(R.id.cocinas);
        c.recreate();
        shadowOf(getMainLooper()).idle();
        assertTrue(c.get().getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof DialogCocineros));
    }
}
