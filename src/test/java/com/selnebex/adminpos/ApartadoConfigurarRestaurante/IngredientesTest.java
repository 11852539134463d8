/*
 * Robolectric tests for the ingredients screen, which has an ingredients tab and a classifications
 * tab. The tests reach each tab through the static fields fragment_ingredientes and
 * fragment_ingredientes_clasificacion on ActivityAgregarIngredientes. They open add and edit
 * dialogs there and check list rows, toasts or search results. Data a test needs beforehand, such
 * as a Verduras classification, is posted straight to its endpoint. Several tests wait until
 * Espera reports no pending requests before touching the screen, and others recreate the activity
 * to check that open dialogs do not survive and that search still works.
 */
package com.selnebex.adminpos.ApartadoConfigurarRestaurante;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.ApartadoConfigurarRestaurante.AgregarIngredientes.ActivityAgregarIngredientes;
import com.selnebex.adminpos.ApartadoConfigurarRestaurante.AgregarIngredientes.DialogIngredientes;
import com.selnebex.adminpos.ApartadoConfigurarRestaurante.AgregarIngredientes.DialogoClasificaciones;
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
public class IngredientesTest {

    @Before
    public void servidor() {
        Espera.servidor();
    }

    @Test
    public void agregaUnaClasificacion() {
        Pantalla.abrir(ActivityAgregarIngredientes.class);
        View tab = ActivityAgregarIngredientes.fragment_ingredientes_clasificacion.getView();
        String nombre = "Lácteos " + System.nanoTime();
        tab.findViewById(R.id.agregarClasificacion).performClick();
        Dialog d = Pantalla.dialogoCon(R.id.nombreClasificacion);
        ((EditText) d.findViewById(R.id.nombreClasificacion)).setText(nombre);
        d.findViewById(R.id.aceptar).performClick();
        Espera.hasta(() -> Pantalla.textos(tab.findViewById(R.id.listaClasificacion)).contains(nombre));
    }

    @Test
    public void clasificacionSinNombreDaSuMensaje() {
        Pantalla.abrir(ActivityAgregarIngredientes.class);
        // Accept is clicked with no name typed, so the toast must be the fill-the-fields message.
        ActivityAgregarIngredientes.fragment_ingredientes_clasificacion.getView().findViewById(R.id.agregarClasificacion).performClick();
        Pantalla.dialogoCon(R.id.nombreClasificacion).findViewById(R.id.aceptar).performClick();
        assertEquals("Porfavor rellene los campos", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sinClasificacionesDejaDePedirIngredientes() {
        Pantalla.abrir(ActivityAgregarIngredientes.class);
        // No assertion follows: the test's check is that this wait ends, meaning the screen stops
        // issuing requests.
        Espera.hasta(Espera::sinPeticiones);
    }

    @Test
    public void cerrarElDialogoAntesDeLaRespuestaGuardaElIngrediente() {
        // A classification is posted first so the ingredient dialog has one to use.
        Pantalla.post("AgregarActualizarIngredientesClasificaciones", "{\"ID\":\"0\",\"Descripcion\":\"Verduras\",\"Activo\":\"1\",\"BaseDatos\":\"1001\"}");
        Pantalla.abrir(ActivityAgregarIngredientes.class);
        // Waits for every request to finish before the ingredients tab's view is read.
        Espera.hasta(Espera::sinPeticiones);
        View tab = ActivityAgregarIngredientes.fragment_ingredientes.getView();
        String nombre = "Cebolla " + System.nanoTime();
        tab.findViewById(R.id.agregarIngrediente).performClick();
        Dialog d = Pantalla.dialogoCon(R.id.existenciaIngredientesminima);
        ((EditText) d.findViewById(R.id.nombreIngredeientes)).setText(nombre);
        ((EditText) d.findViewById(R.id.existenciaIngredientes)).setText("5");
        ((EditText) d.findViewById(R.id.costoIngredientes)).setText("9");
        // Accept and cancel are clicked back to back, and the ingredient must still be listed
        // afterwards, so the save has to outlive the dialog.
        d.findViewById(R.id.aceptar).performClick();
        d.findViewById(R.id.cancelar).performClick();
        Espera.hasta(() -> Pantalla.textos(tab.findViewById(R.id.listaIngredientes)).contains(nombre));
    }

    /** Opens the search bar and searches the text on the tab shown. */
    private static void buscar(ActivityAgregarIngredientes p, String texto) {
        // The first click opens the search bar; the second, made after the text is set, runs the
        // search.
        p.findViewById(R.id.btns).performClick();
        ((EditText) p.findViewById(R.id.txt_buscar)).setText(texto);
        p.findViewById(R.id.btns).performClick();
    }

    @Test
    public void buscaTrasGirarLaPantalla() {
        ActivityAgregarIngredientes p = Robolectric.buildActivity(ActivityAgregarIngredientes.class,
                Pantalla.intent(ActivityAgregarIngredientes.class)).setup().recreate().get();
        Espera.hasta(Espera::sinPeticiones);
        buscar(p, "Ninguno " + System.nanoTime());
        // No ingredient can carry this name, so the toast must report 0 results.
        Espera.hasta(() -> "Se encontraron 0 resultados".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void agregaYBuscaUnIngrediente() {
        Pantalla.post("AgregarActualizarIngredientesClasificaciones", "{\"ID\":\"0\",\"Descripcion\":\"Verduras\",\"Activo\":\"1\",\"BaseDatos\":\"1001\"}");
        ActivityAgregarIngredientes p = Pantalla.abrir(ActivityAgregarIngredientes.class);
        View tab = ActivityAgregarIngredientes.fragment_ingredientes.getView();
        String nombre = "Jitomate " + System.nanoTime();
        tab.findViewById(R.id.agregarIngrediente).performClick();
        Dialog d = Pantalla.dialogoCon(R.id.existenciaIngredientesminima);
        ((EditText) d.findViewById(R.id.nombreIngredeientes)).setText(nombre);
        ((EditText) d.findViewById(R.id.existenciaIngredientes)).setText("12");
        ((EditText) d.findViewById(R.id.existenciaIngredientesminima)).setText("2");
        ((EditText) d.findViewById(R.id.costoIngredientes)).setText("18.50");
        ((Spinner) d.findViewById(R.id.tipoIngredientes)).setSelection(2);
        d.findViewById(R.id.aceptar).performClick();
        Espera.hasta(() -> Pantalla.textos(tab.findViewById(R.id.listaIngredientes)).contains(nombre));

        buscar(p, nombre);
        // The unique name must match exactly one ingredient.
        Espera.hasta(() -> "Se encontraron 1 resultados".equals(ShadowToast.getTextOfLatestToast()));

        // Only its cost is changed: it stays an "add" ingredient
        Pantalla.fila(tab.findViewById(R.id.listaIngredientes), nombre).performClick();
        Dialog e = Pantalla.dialogoCon(R.id.existenciaIngredientesminima);
        ((EditText) e.findViewById(R.id.costoIngredientes)).setText("20");
        e.findViewById(R.id.aceptar).performClick();
        // Waits for the edit dialog to close before querying, so the lookup runs after the edit's
        // save.
        Espera.hasta(() -> !e.isShowing());
        String guardado = Pantalla.post("BuscarIngredientes", "{\"basedatos\":\"1001\",\"DescripcionBusqueda\":\"" + nombre + "\"}");
        // The response body is passed as the failure message, so a failing run shows what was
        // stored.
        assertTrue(guardado, guardado.contains("\"TipoIngrediente\":2"));
    }

    @Test
    public void dialogosAbiertosSeCierranSinFallarAlRecrearLaPantalla() {
        ActivityController<ActivityAgregarIngredientes> c = Robolectric.buildActivity(ActivityAgregarIngredientes.class,
                Pantalla.intent(ActivityAgregarIngredientes.class)).setup();
        Espera.hasta(Espera::sinPeticiones);
        for (Class<?> dialogo : new Class<?>[]{DialogoClasificaciones.class, DialogIngredientes.class}) {
            // The tab is looked up inside the loop, after any earlier recreate, so each pass uses
            // the fragment the static fields hold at that moment.
            View tab = dialogo == DialogIngredientes.class ? ActivityAgregarIngredientes.fragment_ingredientes.getView()
                    : ActivityAgregarIngredientes.fragment_ingredientes_clasificacion.getView();
            tab.findViewById(dialogo == DialogIngredientes.class ? R.id.agregarIngrediente : R.id.agregarClasificacion).performClick();
            shadowOf(getMainLooper()).idle();
            assertTrue(c.get().getSupportFragmentManager().getFragments().stream().anyMatch(dialogo::isInstance));
            c.recreate();
            // Waits for the recreated screen's requests to end before checking its fragments.
            Espera.hasta(Espera::sinPeticiones);
            assertTrue(c.get().getSupportFragmentManager().getFragments().stream().noneMatch(dialogo::isInstance));
        }
    }

    /** A search or a reload empties the list it shows and tells the list at once, so no row is left pointing past it. */
    @Test
    public void recargarVaciaLasListasYLoAvisaAlMomento() {
        Pantalla.abrir(ActivityAgregarIngredientes.class);
        Espera.hasta(Espera::sinPeticiones);
        // One flag per list, each set by the observer registered on that list's adapter.
        boolean[] avisado = {false, false};
        RecyclerView[] listas = {ActivityAgregarIngredientes.fragment_ingredientes.getView().findViewById(R.id.listaIngredientes),
                ActivityAgregarIngredientes.fragment_ingredientes_clasificacion.getView().findViewById(R.id.listaClasificacion)};
        for (int i = 0; i < 2; i++) {
            int n = i;
            listas[i].getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override public void onChanged() { avisado[n] = true; }
            });
        }
        // Both reloads are called directly, with no looper idle before the assert, so each adapter
        // must be notified inside the call itself, before any reply arrives.
        ActivityAgregarIngredientes.fragment_ingredientes.ObtenerWebServiceIngredientesBusqueda();
        ActivityAgregarIngredientes.fragment_ingredientes_clasificacion.ObtenerWebServiceClasificaciones();
        assertTrue(avisado[0] && avisado[1]);
    }
}
