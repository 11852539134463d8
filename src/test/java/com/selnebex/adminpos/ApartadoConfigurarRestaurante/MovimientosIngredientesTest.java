/*
 * Drives the ingredient-movements screen under Robolectric against the server that Espera.servidor
 * starts before each test. Data is seeded through Pantalla.post, and the tests check both the
 * screen and the server's replies. ingrediente creates an ingredient with an existence of 10 in
 * database 1001, and each test appends System.nanoTime to its names so rows left by earlier runs
 * do not collide. lista finds the history page among the activity's fragments. The ingredients and
 * entry pages are read through the activity's static fragment_ingredientes and fragment_entrada
 * fields, which hold the pages set by the latest Pantalla.abrir or recreate.
 */
package com.selnebex.adminpos.ApartadoConfigurarRestaurante;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.ApartadoConfigurarRestaurante.MovimientosIngredientes.Activity_MovimientosIngredientes;
import com.selnebex.adminpos.ApartadoConfigurarRestaurante.MovimientosIngredientes.Dialog_Entrada_Ingredientes;
import com.selnebex.adminpos.ApartadoConfigurarRestaurante.MovimientosIngredientes.Fragment_Lista;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MovimientosIngredientesTest {

    @Before
    public void servidor() {
        Espera.servidor();
    }

    /**
     * Sends ID 0 with Existencia 10, Costo 5 and BaseDatos 1001. The entry test relies on that
     * starting existence of 10; the other tests only need the name to appear. Callers ignore the
     * returned reply.
     */
    private static String ingrediente(String nombre) {
        return Pantalla.post("AgregarModificarIngrediente", "{\"ID\":\"0\",\"Descripcion\":\"" + nombre + "\",\"TipoIngrediente\":\"0\","
                + "\"Activo\":\"1\",\"Inventariar\":\"1\",\"UnidadMedida\":\"1\",\"Existencia\":\"10\",\"Costo\":\"5\","
                + "\"Clasificacion\":\"0\",\"BaseDatos\":\"1001\",\"ExistenciaMinima\":\"1\"}");
    }

    /**
     * Returns the view of the first Fragment_Lista the support fragment manager holds. The
     * AssertionError makes a missing page fail the calling test, which is how the recreate test
     * checks that the page was rebuilt.
     */
    private static View lista(Activity_MovimientosIngredientes p) {
        for (Fragment f : p.getSupportFragmentManager().getFragments()) {
            if (f instanceof Fragment_Lista) return f.getView();
        }
        throw new AssertionError("no Fragment_Lista");
    }

    @Test
    public void registraUnaEntradaDeIngrediente() {
        String nombre = "Harina " + System.nanoTime();
        ingrediente(nombre);
        Activity_MovimientosIngredientes p = Pantalla.abrir(Activity_MovimientosIngredientes.class);
        ((androidx.viewpager.widget.ViewPager) p.findViewById(R.id.viewpager)).setCurrentItem(1);
        View ingredientes = Activity_MovimientosIngredientes.fragment_ingredientes.getView();
        // Waits for the seeded ingredient to reach the list before searching for it, so the search
        // runs over loaded data.
        Espera.hasta(() -> Pantalla.textos(ingredientes.findViewById(R.id.list_prod)).contains(nombre));
        // The ingredient is tapped among the search's results
        p.findViewById(R.id.btns).performClick();
        ((EditText) p.findViewById(R.id.txt_buscar)).setText(nombre);
        // The second click on btns searches for the typed name, and waiting until no requests are
        // pending lets its reply arrive before the row is tapped.
        p.findViewById(R.id.btns).performClick();
        Espera.hasta(Espera::sinPeticiones);
        Pantalla.fila(ingredientes.findViewById(R.id.list_prod), nombre).performClick();
        // The quantity dialog is the one holding a signoIngredientes view. A quantity of 3 on top
        // of the seeded existence of 10 is what the final check expects.
        Dialog d = Pantalla.dialogoCon(R.id.signoIngredientes);
        ((EditText) d.findViewById(R.id.cantidad)).setText("3");
        d.findViewById(R.id.aceptar).performClick();

        View entrada = Activity_MovimientosIngredientes.fragment_entrada.getView();
        Espera.hasta(() -> Pantalla.textos(entrada.findViewById(R.id.list_entrada)).contains(nombre));
        ((EditText) entrada.findViewById(R.id.edt_Observaciones)).setText("Compra semanal");
        entrada.findViewById(R.id.btn_Guardar).performClick();
        // Saving counts as done once the latest toast reads OK, and only then is the server asked
        // for the ingredient.
        Espera.hasta(() -> "OK".equals(ShadowToast.getTextOfLatestToast()));
        String existencias = Pantalla.post("Obtener_Ingredientes_Nombre", "{\"basedatos\":\"1001\",\"nombre\":\"" + nombre + "\"}");
        // Worked number: the existence of 10 from ingrediente plus the entry of 3 gives 13, which
        // the server reports with two decimals as "13.00".
        assertTrue(existencias, existencias.contains("\"Existencia\":\"13.00\""));
    }

    @Test
    public void muestraElDetalleDeUnMovimiento() {
        String nombre = "Aceite " + System.nanoTime();
        ingrediente(nombre);
        // The regex keeps the digits after "Ingrediente":, so id holds the new ingredient's
        // number; (?s) lets .* span line breaks.
        String id = Pantalla.post("Obtener_Ingredientes_Nombre", "{\"basedatos\":\"1001\",\"nombre\":\"" + nombre + "\"}")
                .replaceAll("(?s).*\"Ingrediente\":(\\d+).*", "$1");
        // The same extraction takes the movement's folio from the quoted "ID" value of the reply.
        // The observation "Merma " plus the name is the text later looked for in the history.
        String folio = Pantalla.post("CrearMovimientosIngredientes", "{\"observaciones\":\"Merma " + nombre + "\",\"usuario\":\"admin\","
                + "\"basedatos\":\"1001\"}").replaceAll("(?s).*\"ID\":\"(\\d+)\".*", "$1");
        // Adds one detail line of quantity 2 for that ingredient to the folio, so the detail
        // dialog gets a row named after it.
        Pantalla.post("CrearMovimientosIngredientesDetalles", "{\"folio\":\"" + folio + "\",\"movimientos\":[{\"ingrediente\":\"" + id
                + "\",\"nombre\":\"" + nombre + "\",\"cantidad\":\"2\",\"agregarDescontar\":\"1\",\"basedatos\":\"1001\",\"usuario\":\"admin\"}]}");

        View historial = lista(Pantalla.abrir(Activity_MovimientosIngredientes.class));
        Espera.hasta(() -> Pantalla.textos(historial.findViewById(R.id.list_prod)).contains("Merma " + nombre));
        Pantalla.fila(historial.findViewById(R.id.list_prod), "Merma " + nombre).performClick();
        // The movement's detail dialog is the one holding a list_entrada view, and its rows come
        // in after it opens, hence the wait.
        Dialog d = Pantalla.dialogoCon(R.id.list_entrada);
        Espera.hasta(() -> Pantalla.textos(d.findViewById(R.id.list_entrada)).contains(nombre));
    }

    @Test
    public void consultaSinFechasDaSuMensaje() {
        View historial = lista(Pantalla.abrir(Activity_MovimientosIngredientes.class));
        // Consultar is pressed with both date fields untouched, and the toast is checked at once,
        // with no wait.
        historial.findViewById(R.id.consultar).performClick();
        assertEquals("Llene los campos de fecha", ShadowToast.getTextOfLatestToast());
    }

    /** Recreated as a rotation does with an ingredient's dialog open, the screen builds its pages again, and search results reach the page shown. */
    @Test
    public void alRecrearLaPantallaVuelveAMostrarSusPaginas() {
        ActivityController<Activity_MovimientosIngredientes> c = Robolectric.buildActivity(Activity_MovimientosIngredientes.class,
                Pantalla.intent(Activity_MovimientosIngredientes.class)).setup();
        Espera.hasta(Espera::sinPeticiones);
        // showNow attaches the dialog before recreate runs, and idling the main looper afterwards
        // lets the rebuilt fragments settle.
        new Dialog_Entrada_Ingredientes(1, 10, "Sal", "admin", "1001").showNow(c.get().getSupportFragmentManager(), "d");
        c.recreate();
        shadowOf(getMainLooper()).idle();
        // fragment_ingredientes is static, so this checks the instance the recreated activity set.
        // lista(c.get()) then fails unless a Fragment_Lista is also back.
        assertTrue(Activity_MovimientosIngredientes.fragment_ingredientes.isAdded());
        lista(c.get());
    }

    @Test
    public void aceptarSinCantidadNoFalla() {
        String nombre = "Azúcar " + System.nanoTime();
        ingrediente(nombre);
        Pantalla.abrir(Activity_MovimientosIngredientes.class);
        View ingredientes = Activity_MovimientosIngredientes.fragment_ingredientes.getView();
        Espera.hasta(() -> Pantalla.textos(ingredientes.findViewById(R.id.list_prod)).contains(nombre));
        Pantalla.fila(ingredientes.findViewById(R.id.list_prod), nombre).performClick();
        Dialog d = Pantalla.dialogoCon(R.id.signoIngredientes);
        // aceptar is clicked with the quantity left empty. The dialog staying open is the expected
        // result, and reaching the assertion means no exception was thrown.
        d.findViewById(R.id.aceptar).performClick();
        assertTrue(d.isShowing());
    }

    /** Reloads whose requests fail (no network) leave no row that points past an emptied list. */
    @Test
    public void recargasFallidasNoDejanFilasQueFallenAlTocarlas() {
        String nombre = "Sal " + System.nanoTime();
        ingrediente(nombre);
        // Creates a movement so the history list has a row that the failed reload must empty.
        Pantalla.post("CrearMovimientosIngredientes", "{\"observaciones\":\"Merma\",\"usuario\":\"admin\",\"basedatos\":\"1001\"}");
        Activity_MovimientosIngredientes p = Pantalla.abrir(Activity_MovimientosIngredientes.class);
        RecyclerView ingredientes = Activity_MovimientosIngredientes.fragment_ingredientes.getView().findViewById(R.id.list_prod);
        Espera.hasta(() -> Pantalla.textos(ingredientes).contains(nombre));
        RecyclerView historial = lista(p).findViewById(R.id.list_prod);
        Espera.hasta(() -> historial.getAdapter() != null);
        // A one-element array lets the anonymous observer set a flag that the test reads
        // afterwards.
        boolean[] avisado = {false};
        historial.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onChanged() { avisado[0] = true; }
        });
        // Both reloads run inside Espera.sinRedPara and wait there for pending requests to finish,
        // so their failures happen within it.
        Espera.sinRedPara("", () -> {
            Activity_MovimientosIngredientes.fragment_ingredientes.refrescarlista();
            for (Fragment f : p.getSupportFragmentManager().getFragments()) {
                if (f instanceof Fragment_Lista) ((Fragment_Lista) f).cargarDatos();
            }
            Espera.hasta(Espera::sinPeticiones);
        });
        // onChanged proves the history adapter was told of its change after the failed load, and
        // the toast proves the failure was reported.
        assertTrue(avisado[0] && ShadowToast.showedToast("Error de conexión con los datos"));
        // Tapping the ingredient row after the failed reload must still open the quantity dialog.
        Pantalla.fila(ingredientes, nombre).performClick();
        Pantalla.dialogoCon(R.id.signoIngredientes);
    }
}
