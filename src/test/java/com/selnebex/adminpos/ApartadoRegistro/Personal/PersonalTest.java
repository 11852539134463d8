/*
 * Robolectric tests of the staff screen ActivityPersonal, built from the Intent Pantalla.desdeMenu
 * gives. They drive its add and edit dialogs and its row menus, then check the rows of the active
 * and inactive lists, which are reached through the static fragments
 * ActivityPersonal.personalactivo and personalinactivo. The helpers read those two lists, switch
 * the ViewPager tab and take the newest showing dialog, so each step acts on whatever the previous
 * click opened. Every record is named with Pantalla.unico, and its row is found by that name.
 */
package com.selnebex.adminpos.ApartadoRegistro.Personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminpos.ApartadoRegistro.Pantalla;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Vistas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonalTest {

    private ActivityController<ActivityPersonal> controlador;
    private ActivityPersonal pantalla;

    @Before
    public void abrir() {
        Espera.servidor();
        // setup() takes the activity through create, start and resume, so the pager's fragments
        // and their views exist once it returns.
        controlador = Robolectric.buildActivity(ActivityPersonal.class, Pantalla.desdeMenu(ActivityPersonal.class)).setup();
        pantalla = controlador.get();
    }

    private RecyclerView activos() {
        // Both lists use the same view id, lista_personal, so the static fragment field alone
        // decides which list is read. This one is the active list, shown on tab 0.
        return ActivityPersonal.personalactivo.getView().findViewById(R.id.lista_personal);
    }

    private RecyclerView inactivos() {
        // The inactive list, shown on tab 1.
        return ActivityPersonal.personalinactivo.getView().findViewById(R.id.lista_personal);
    }

    private void pestana(int i) {
        ((ViewPager) pantalla.findViewById(R.id.ContenedorC)).setCurrentItem(i);
    }

    private Dialog dialogo() {
        // A dialog that opens after a click can lag behind it, so the condition waits for the
        // newest dialog to be showing. The caller then gets that dialog rather than an earlier,
        // dismissed one.
        Espera.hasta(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static void escribir(Dialog d, int id, String texto) {
        ((EditText) d.findViewById(id)).setText(texto);
    }

    /** Fills the add dialog with a cashier named nombre and saves it. */
    private void agregar(String nombre) {
        pantalla.findViewById(R.id.agregarPersonal).performClick();
        Dialog d = dialogo();
        // substring(4) throws for a name shorter than four characters, so agregar needs a name of
        // at least four.
        escribir(d, R.id.idpersonaa, nombre.substring(4));
        escribir(d, R.id.nombre, nombre);
        escribir(d, R.id.sueldo, "1500");
        escribir(d, R.id.puesto, "Cajera");
        escribir(d, R.id.telefono, "3312345678");
        // The date is typed as yyyyMMdd; the list shows 19900215 as 15-02-1990, as the first test
        // checks.
        escribir(d, R.id.fechanacimiento, "19900215");
        d.findViewById(R.id.registrar).performClick();
    }

    @Test
    public void agregaEditaDaDeBajaYActiva() {
        String nombre = Pantalla.unico("Ana");
        agregar(nombre);
        // The whole row text is matched: the name, then each label with its value on the next
        // line. Sueldo 1500 appears as 1500.00 and the date as 15-02-1990.
        Espera.hasta(() -> Pantalla.textos(activos()).contains(nombre + "\nPuesto: \nCajera\nSueldo: \n1500.00\nNacimiento: \n15-02-1990"));
        // The toast is read only after the row appears, so it belongs to the finished save.
        assertEquals("Personal Agregado Correctamente", ShadowToast.getTextOfLatestToast());

        Pantalla.fila(activos(), nombre).performClick();
        // A click on the row opens its menu, and Pantalla.menu is given the id of the entry to
        // pick.
        Pantalla.menu(R.id.update);
        Dialog d = dialogo();
        // Only puesto changes; the other fields keep what the edit dialog loaded.
        escribir(d, R.id.puesto, "Gerente");
        d.findViewById(R.id.registrar).performClick();
        Espera.hasta(() -> Pantalla.textos(activos()).contains(nombre + "\nPuesto: \nGerente"));

        Pantalla.fila(activos(), nombre).performClick();
        // Eliminar moves the record out of the active list and onto the inactive tab; it does not
        // remove it.
        Pantalla.menu(R.id.eliminar);
        Espera.hasta(() -> !Pantalla.textos(activos()).contains(nombre));
        pestana(1);
        Espera.hasta(() -> Pantalla.textos(inactivos()).contains(nombre));

        Pantalla.fila(inactivos(), nombre).performClick();
        // Activar on the inactive tab reverses the move.
        Pantalla.menu(R.id.activar);
        Espera.hasta(() -> !Pantalla.textos(inactivos()).contains(nombre));
        pestana(0);
        Espera.hasta(() -> Pantalla.textos(activos()).contains(nombre));
    }

    /** The edit dialog: its date opens again after a cancelled picker, and it stays with its data when the screen turns. */
    @Test
    public void laEdicionReabreLaFechaYSobreviveAlGiro() {
        String nombre = Pantalla.unico("Luis");
        // The record is created straight on the back end, not through the dialog, and with a birth
        // date so the edit dialog has a date field to open.
        Vistas.post("crea_personal", "{\"Nombre\":\"" + nombre + "\",\"Genero\":\"Masculino\",\"SueldoBase\":\"900\","
                + "\"Puesto\":\"Mesero\",\"Telefono\":\"3300000000\",\"BaseDatos\":\"1001\",\"FechaNacimiento\":\"19950310\"}");
        // Switching to tab 1 and back to 0 brings the record posted directly into the active list.
        pestana(1);
        pestana(0);
        Espera.hasta(() -> Pantalla.textos(activos()).contains(nombre));
        Pantalla.fila(activos(), nombre).performClick();
        Pantalla.menu(R.id.update);
        Dialog d = dialogo();
        EditText fecha = d.findViewById(R.id.fechanacimiento);
        fecha.performClick();
        Dialog picker = dialogo();
        assertTrue(picker instanceof DatePickerDialog);
        ((DatePickerDialog) picker).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Espera.hasta(() -> !picker.isShowing());
        // After the picker is cancelled, the date field must still be enabled so it can open the
        // picker again.
        assertTrue(fecha.isEnabled());

        // recreate() rebuilds the activity as a rotation does. The edit dialog is then looked up
        // by its tag on the new activity and must still hold the name.
        controlador.recreate();
        assertEquals(nombre, ((EditText) Vistas.dialogo(controlador.get(), "My Fragment").findViewById(R.id.nombre)).getText().toString());
    }

    @Test
    public void trasRecrearLaPantallaMuestraAlAgregado() {
        // A screen rotation recreates the activity, and the pager keeps the fragments it had.
        pantalla = controlador.recreate().get();
        String nombre = Pantalla.unico("Ana");
        agregar(nombre);
        // After recreation, the added row must still reach the list that activos() reads.
        Espera.hasta(() -> Pantalla.textos(activos()).contains(nombre));
    }

    @Test
    public void camposVaciosDanSuMensaje() {
        pantalla.findViewById(R.id.agregarPersonal).performClick();
        dialogo().findViewById(R.id.registrar).performClick();
        // Saving an empty form stops at validation; only the toast is checked.
        assertEquals("No Estan Completos los Campos Requeridos", ShadowToast.getTextOfLatestToast());
    }
}
