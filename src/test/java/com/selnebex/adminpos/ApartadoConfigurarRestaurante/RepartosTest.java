package com.selnebex.adminpos.ApartadoConfigurarRestaurante;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;

import com.selnebex.adminpos.ApartadoConfigurarRestaurante.AgregarRepartos.ActivityAgregarRepartos;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RepartosTest {

    @Before
    public void servidor() {
        Espera.servidor();
    }

    private void menu(View fila, int opcion) {
        fila.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(opcion));
    }

    @Test
    public void agregaModificaYPasaAPropiosUnReparto() {
        Pantalla.abrir(ActivityAgregarRepartos.class);
        View apps = ActivityAgregarRepartos.fragmentAplicaciones.getView();
        View propios = ActivityAgregarRepartos.fragmentPropios.getView();
        String nombre = "Reparto " + System.nanoTime();
        apps.findViewById(R.id.agregarDeliver).performClick();
        Dialog d = Pantalla.dialogoCon(R.id.spinnerprecio);
        ((EditText) d.findViewById(R.id.descripcion)).setText(nombre);
        d.findViewById(R.id.agregar).performClick();
        Espera.hasta(() -> Pantalla.textos(apps.findViewById(R.id.listaDeliver)).contains(nombre));

        menu(Pantalla.fila(apps.findViewById(R.id.listaDeliver), nombre), R.id.Actualizar);
        Dialog editar = Pantalla.dialogoCon(R.id.spinnerprecio);
        ((EditText) editar.findViewById(R.id.descripcion)).setText(nombre + " Express");
        ((Spinner) editar.findViewById(R.id.spinnerprecio)).setSelection(2);
        editar.findViewById(R.id.agregar).performClick();
        Espera.hasta(() -> Pantalla.textos(apps.findViewById(R.id.listaDeliver)).contains(nombre + " Express"));
        assertEquals("Modificado", ShadowToast.getTextOfLatestToast());

        menu(Pantalla.fila(apps.findViewById(R.id.listaDeliver), nombre), R.id.Cpropio);
        Espera.hasta(() -> Pantalla.textos(propios.findViewById(R.id.listaDeliver)).contains(nombre + " Express")
                && !Pantalla.textos(apps.findViewById(R.id.listaDeliver)).contains(nombre));
    }
}
