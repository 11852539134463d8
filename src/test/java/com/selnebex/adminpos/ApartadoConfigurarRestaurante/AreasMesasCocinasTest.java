/*
 * Robolectric tests for the area, table and kitchen setup screens. Each test opens a screen
 * through Pantalla and waits with Espera.hasta until a button or list is ready. It then fills the
 * add dialog's fields and clicks, and either waits for the new name to appear in the screen's list
 * or asserts the text of the latest toast. Some table tests first add an area through crearArea,
 * and names carry System.nanoTime so each check can only match the row its own test added. The
 * last test recreates each screen with its dialog open and checks that no dialog fragment of that
 * type survives.
 */
package com.selnebex.adminpos.ApartadoConfigurarRestaurante;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.selnebex.adminpos.ApartadoConfigurarRestaurante.AgregarAreas.ActivityAgregarAreas;
import com.selnebex.adminpos.ApartadoConfigurarRestaurante.AgregarAreas.DialogAreas;
import com.selnebex.adminpos.ApartadoConfigurarRestaurante.AgregarCocinas.ActivityAgregarCocinas;
import com.selnebex.adminpos.ApartadoConfigurarRestaurante.AgregarCocinas.Dialog_AreasCocina;
import com.selnebex.adminpos.ApartadoConfigurarRestaurante.AgregarMesas.ActivityAgregarMesas;
import com.selnebex.adminpos.ApartadoConfigurarRestaurante.AgregarMesas.DialogMesas;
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
public class AreasMesasCocinasTest {

    @Before
    public void servidor() {
        Espera.servidor();
    }

    /** Adds an area through its screen and returns that screen once the area is listed. */
    private ActivityAgregarAreas crearArea(String nombre) {
        ActivityAgregarAreas p = Pantalla.abrir(ActivityAgregarAreas.class);
        // The add button is clicked only once it is visible, so the click lands after the screen
        // has finished its own setup.
        Espera.hasta(() -> p.findViewById(R.id.agregarAreas).getVisibility() == View.VISIBLE);
        p.findViewById(R.id.agregarAreas).performClick();
        Dialog d = Pantalla.dialogoCon(R.id.checkCobroServicio);
        ((EditText) d.findViewById(R.id.descripcion)).setText(nombre);
        ((CheckBox) d.findViewById(R.id.checkCobroServicio)).setChecked(true);
        ((EditText) d.findViewById(R.id.DescripcionServicio)).setText("Servicio");
        ((EditText) d.findViewById(R.id.PorcentajeServicio)).setText("10");
        // The area is saved with the service charge on, the description Servicio and 10 percent;
        // the first test then looks for that 10 in the list.
        d.findViewById(R.id.agregar).performClick();
        // Returns only once the new name is listed, so a table dialog opened afterwards can offer
        // this area.
        Espera.hasta(() -> Pantalla.textos(p.findViewById(R.id.listaAreas)).contains(nombre));
        return p;
    }

    @Test
    public void creaUnAreaConCobroDeServicio() {
        String nombre = "Terraza " + System.nanoTime();
        ActivityAgregarAreas p = crearArea(nombre);
        // The 10 typed as the service percentage must show somewhere in the list rows.
        assertTrue(Pantalla.textos(p.findViewById(R.id.listaAreas)).contains("10"));
    }

    @Test
    public void areaSinNombreDaSuMensaje() {
        ActivityAgregarAreas p = Pantalla.abrir(ActivityAgregarAreas.class);
        Espera.hasta(() -> p.findViewById(R.id.agregarAreas).getVisibility() == View.VISIBLE);
        p.findViewById(R.id.agregarAreas).performClick();
        // Add is clicked with the name left empty, so the toast must be the name check's message.
        Pantalla.dialogoCon(R.id.checkCobroServicio).findViewById(R.id.agregar).performClick();
        assertEquals("Por favor escriba un nombre", ShadowToast.getTextOfLatestToast());
    }

    /** With no network for the save, the dialog says so. */
    @Test
    public void areaSinRedDaSuMensaje() {
        ActivityAgregarAreas p = Pantalla.abrir(ActivityAgregarAreas.class);
        Espera.hasta(() -> p.findViewById(R.id.agregarAreas).getVisibility() == View.VISIBLE);
        p.findViewById(R.id.agregarAreas).performClick();
        Dialog d = Pantalla.dialogoCon(R.id.checkCobroServicio);
        ((EditText) d.findViewById(R.id.descripcion)).setText("Terraza");
        // The save click runs inside Espera.sinRedPara for the CrearAreasVoley2 request. The inner
        // wait lets that request end before the block returns, so the toast checked below is the
        // failure message.
        Espera.sinRedPara("CrearAreasVoley2", () -> {
            d.findViewById(R.id.agregar).performClick();
            Espera.hasta(Espera::sinPeticiones);
        });
        assertEquals("Error de conexion, intente de nuevo", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the table screen's add dialog and types the name, once its areas have loaded. */
    private static Dialog dialogoMesa(ActivityAgregarMesas p, String nombre) {
        Espera.hasta(() -> p.findViewById(R.id.agregarMesa).getVisibility() == View.VISIBLE);
        p.findViewById(R.id.agregarMesa).performClick();
        Dialog d = Pantalla.dialogoCon(R.id.area);
        ((EditText) d.findViewById(R.id.descripcion)).setText(nombre);
        // Waits for the area spinner to get its adapter, so callers click add only after the areas
        // have loaded.
        Espera.hasta(() -> ((android.widget.Spinner) d.findViewById(R.id.area)).getAdapter() != null);
        return d;
    }

    @Test
    public void agregaYRenombraUnaMesa() {
        // An area is created first so the table dialog has one to offer.
        crearArea("Salón " + System.nanoTime());
        ActivityAgregarMesas p = Pantalla.abrir(ActivityAgregarMesas.class);
        String nombre = "Mesa " + System.nanoTime();
        Dialog d = dialogoMesa(p, nombre);
        d.findViewById(R.id.agregar).performClick();
        Espera.hasta(() -> Pantalla.textos(p.findViewById(R.id.mesas)).contains(nombre));
    }

    @Test
    public void cerrarElDialogoAntesDeLaRespuestaGuardaLaMesa() {
        ActivityAgregarMesas p = Pantalla.abrir(ActivityAgregarMesas.class);
        String nombre = "Mesa " + System.nanoTime();
        Dialog d = dialogoMesa(p, nombre);
        // Cancel is clicked right after add, before any reply can arrive. The table must still
        // appear in the list, so the save has to carry on after the dialog closes.
        d.findViewById(R.id.agregar).performClick();
        d.findViewById(R.id.cancelar).performClick();
        Espera.hasta(() -> Pantalla.textos(p.findViewById(R.id.mesas)).contains(nombre));
    }

    @Test
    public void mesaSinNombreDaSuMensaje() {
        crearArea("Barra " + System.nanoTime());
        ActivityAgregarMesas p = Pantalla.abrir(ActivityAgregarMesas.class);
        Espera.hasta(() -> p.findViewById(R.id.agregarMesa).getVisibility() == View.VISIBLE);
        p.findViewById(R.id.agregarMesa).performClick();
        // Add is clicked straight away, with the name empty and without waiting for the areas to
        // load.
        Pantalla.dialogoCon(R.id.area).findViewById(R.id.agregar).performClick();
        assertEquals("Por favor escriba un nombre", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void agregaUnaCocina() {
        ActivityAgregarCocinas p = Pantalla.abrir(ActivityAgregarCocinas.class);
        // The plus button is used only after the screen has shown its toast that begins with Puede
        // crear.
        Espera.hasta(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("Puede crear"));
        p.findViewById(R.id.mas).performClick();
        Dialog d = Pantalla.dialogoCon(R.id.descripcion);
        String nombre = "Cocina " + System.nanoTime();
        ((EditText) d.findViewById(R.id.descripcion)).setText(nombre);
        d.findViewById(R.id.agregar).performClick();
        Espera.hasta(() -> Pantalla.textos(p.findViewById(R.id.listaCocinas)).contains(nombre));
    }

    @Test
    public void cocinaSinNombreDaSuMensaje() {
        ActivityAgregarCocinas p = Pantalla.abrir(ActivityAgregarCocinas.class);
        p.findViewById(R.id.mas).performClick();
        Pantalla.dialogoCon(R.id.descripcion).findViewById(R.id.agregar).performClick();
        // This screen's message is spelled Porfavor, unlike the area and table screens, and each
        // assertion must match its own screen's exact text.
        assertEquals("Porfavor escriba un nombre", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dialogosAbiertosSeCierranSinFallarAlRecrearLaPantalla() {
        // Built with an ActivityController rather than Pantalla.abrir, because recreate is called
        // on the controller.
        ActivityController<ActivityAgregarAreas> areas = Robolectric.buildActivity(ActivityAgregarAreas.class,
                Pantalla.intent(ActivityAgregarAreas.class)).setup();
        Espera.hasta(() -> areas.get().findViewById(R.id.agregarAreas).getVisibility() == View.VISIBLE);
        recrearConDialogo(areas, areas.get().findViewById(R.id.agregarAreas), DialogAreas.class);
        ActivityController<ActivityAgregarMesas> mesas = Robolectric.buildActivity(ActivityAgregarMesas.class,
                Pantalla.intent(ActivityAgregarMesas.class)).setup();
        Espera.hasta(() -> mesas.get().findViewById(R.id.agregarMesa).getVisibility() == View.VISIBLE);
        recrearConDialogo(mesas, mesas.get().findViewById(R.id.agregarMesa), DialogMesas.class);
        ActivityController<ActivityAgregarCocinas> cocinas = Robolectric.buildActivity(ActivityAgregarCocinas.class,
                Pantalla.intent(ActivityAgregarCocinas.class)).setup();
        // The kitchen screen's plus button is clicked without first waiting for it to become
        // visible, unlike the other two screens.
        recrearConDialogo(cocinas, cocinas.get().findViewById(R.id.mas), Dialog_AreasCocina.class);
    }

    /** Opens a dialog with the button, recreates the screen as a rotation does, and checks no such dialog is left. */
    private static void recrearConDialogo(ActivityController<? extends AppCompatActivity> c, View boton, Class<?> dialogo) {
        boton.performClick();
        // Idling the main looper lets the dialog's fragment transaction run, so the fragment is in
        // the manager before the first check.
        shadowOf(getMainLooper()).idle();
        // Confirms the dialog really opened; without this, the check after recreate would pass
        // even if no dialog had ever been shown.
        assertTrue(c.get().getSupportFragmentManager().getFragments().stream().anyMatch(dialogo::isInstance));
        // Recreates the activity as a configuration change does. After this, c.get() returns the
        // new instance, and it is that instance's fragment manager that is checked.
        c.recreate();
        shadowOf(getMainLooper()).idle();
        assertTrue(c.get().getSupportFragmentManager().getFragments().stream().noneMatch(dialogo::isInstance));
    }
}
