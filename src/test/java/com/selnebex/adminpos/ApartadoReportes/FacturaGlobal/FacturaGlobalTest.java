package com.selnebex.adminpos.ApartadoReportes.FacturaGlobal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;

import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacturaGlobalTest {

    @Before
    public void sesion() {
        Espera.servidor();
        Admin_Menu.basedatos_aux = "bd_demo";
    }

    @Test
    public void filtroConCamposVaciosDaSuMensaje() {
        Intent intent = new Intent().putExtra("usuario", "admin").putExtra("basedatos", "bd_demo").putExtra("permiso", "1");
        ActivityFacturaGlobal pantalla = Robolectric.buildActivity(ActivityFacturaGlobal.class, intent).setup().get();
        Fragment tickets = pantalla.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TicketsFragment).findFirst().get();
        tickets.getView().findViewById(R.id.filtro).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.F_Seleccion));
        Espera.hasta(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.CHBPorcentaje) != null);
        Dialog filtro = ShadowDialog.getLatestDialog();
        filtro.findViewById(R.id.aceptar).performClick();
        assertEquals("No puede haber campos vacios", ShadowToast.getTextOfLatestToast()); // "uno de cada tantos", the option checked first, left empty
    }
}
