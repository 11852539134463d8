/*
 * Robolectric tests of ActivityDatosWeb that drive its three tab fragments through the static
 * fields tab1, tab2 and tab3: the weekly schedule, the social links and the page address. Each
 * save test types into the widgets, clicks save and waits for a sign that the save ended. It then
 * opens the activity again and checks that the value came back into the new fragment, reading the
 * static field again because a view captured earlier belongs to the old instance.
 */
package com.selnebex.adminpos.ApartadoMiPaginaWeb;

import static org.junit.Assert.assertEquals;

import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.selnebex.adminpos.ApartadoConfigurarRestaurante.Pantalla;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DatosWebTest {

    /**
     * Runs before every test, so each one starts after Espera.servidor's set-up.
     */
    @Before
    public void servidor() {
        Espera.servidor();
    }

    private ActivityDatosWeb abrir() {
        return Pantalla.abrir(ActivityDatosWeb.class);
    }

    @Test
    public void guardaElHorarioDelLunes() {
        ActivityDatosWeb p = abrir();
        android.view.View tab = ActivityDatosWeb.tab1.getView();
        // Edits start only once the refresh has stopped, so the tab holds its loaded schedule
        // before the test changes it.
        Espera.hasta(() -> !((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) tab.findViewById(R.id.Swipe_Refresh)).isRefreshing());
        tab.findViewById(R.id.Rdb_AbiertoC).performClick();
        tab.findViewById(R.id.Chb_Lunes).performClick();
        ((EditText) tab.findViewById(R.id.Hora_Inicio_Lunes)).setText("09:00");
        ((EditText) tab.findViewById(R.id.Hora_Fin_Lunes)).setText("18:30");
        tab.findViewById(R.id.Btn_Guardar).performClick();
        // The save button being enabled again is what marks the end of the save here.
        Espera.hasta(() -> tab.findViewById(R.id.Btn_Guardar).isEnabled());

        // A second instance loads the schedule afresh, so finding 18:30 there shows the end hour
        // was stored and not just left in the field.
        abrir();
        EditText fin = ActivityDatosWeb.tab1.getView().findViewById(R.id.Hora_Fin_Lunes);
        Espera.hasta(() -> fin.getText().toString().equals("18:30"));
    }

    @Test
    public void guardaYDesactivaElFacebook() {
        abrir();
        android.view.View tab = ActivityDatosWeb.tab2.getView();
        // nanoTime makes the link differ on every run, so the check after reopening cannot pass on
        // a link saved by an earlier run.
        String enlace = "https://facebook.example/negocio" + System.nanoTime();
        tab.findViewById(R.id.editarFace).performClick();
        ((EditText) tab.findViewById(R.id.textFacebook)).setText(enlace);
        tab.findViewById(R.id.guardarFace).performClick();
        Button estado = tab.findViewById(R.id.inabilitarFace);
        // After a save the toggle reads "inhabilitar", and one click must turn it to "habilitar".
        Espera.hasta(() -> "inhabilitar".equals(estado.getText().toString()));
        estado.performClick();
        Espera.hasta(() -> "habilitar".equals(estado.getText().toString()));
        // Reopened, the link must still be there even though it was switched off.
        abrir();
        EditText recargada = ActivityDatosWeb.tab2.getView().findViewById(R.id.textFacebook);
        Espera.hasta(() -> recargada.getText().toString().equals(enlace));
    }

    @Test
    public void enlaceSinHttpsDaSuMensaje() {
        abrir();
        android.view.View tab = ActivityDatosWeb.tab2.getView();
        tab.findViewById(R.id.editarInsta).performClick();
        ((EditText) tab.findViewById(R.id.textInstagram)).setText("instagram.example/negocio");
        tab.findViewById(R.id.guardarInsta).performClick();
        assertEquals("falta el https:// al inicio", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guardaLaDireccionDeLaPagina() {
        abrir();
        android.view.View tab = ActivityDatosWeb.tab3.getView();
        Spinner ciudad = tab.findViewById(R.id.ciudad_Mi_Pagina);
        Espera.hasta(() -> ciudad.getAdapter() != null && ciudad.getCount() > 0);
        ((Spinner) tab.findViewById(R.id.estado_Mi_Pagina)).setSelection(1);
        // Picking the state at position 1 reloads the cities, and waiting for no pending requests
        // and the new first entry keeps the later selection off the old list.
        Espera.hasta(() -> Espera.sinPeticiones() && "Coyoacán".equals(ciudad.getItemAtPosition(0)));
        ciudad.setSelection(1);
        String calle = "Av. Vallarta " + System.nanoTime();
        ((EditText) tab.findViewById(R.id.calle_Pagina_Web)).setText(calle);
        ((EditText) tab.findViewById(R.id.numero_Pagina_Web)).setText("100");
        ((EditText) tab.findViewById(R.id.colonia_Pagina_Web)).setText("Centro");
        ((EditText) tab.findViewById(R.id.cp_Pagina_Web)).setText("44100");
        ((EditText) tab.findViewById(R.id.URL_Pagina_Web)).setText("https://maps.example/negocio");
        tab.findViewById(R.id.GuardarInfoMiPag).performClick();
        Espera.hasta(() -> ShadowToast.getTextOfLatestToast() != null);

        abrir();
        EditText recargada = ActivityDatosWeb.tab3.getView().findViewById(R.id.calle_Pagina_Web);
        Espera.hasta(() -> recargada.getText().toString().equals(calle));
        Spinner guardada = ActivityDatosWeb.tab3.getView().findViewById(R.id.ciudad_Mi_Pagina);
        // Waiting for no pending requests lets the reopened tab restore its saved city before it
        // is read.
        Espera.hasta(Espera::sinPeticiones);
        assertEquals("Benito Juárez", guardada.getSelectedItem());
    }
}
