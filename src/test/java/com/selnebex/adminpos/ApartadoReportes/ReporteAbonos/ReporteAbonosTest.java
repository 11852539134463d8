package com.selnebex.adminpos.ApartadoReportes.ReporteAbonos;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Spinner;

import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReporteAbonosTest {

    @Before
    public void servidor() {
        Espera.servidor();
    }

    /** The business's account has taken no payments (the abonos screen is not in the build yet). */
    @Test
    public void usuarioSinAbonosDaSuMensaje() {
        Intent intent = new Intent().putExtra("usuario", "admin").putExtra("basedatos", "bd_demo").putExtra("permiso", "1");
        ActivityReporteAbonos pantalla = Robolectric.buildActivity(ActivityReporteAbonos.class, intent).setup().get();
        Spinner usuarios = pantalla.findViewById(R.id.usuarios);
        Espera.hasta(() -> usuarios.getAdapter() != null);
        assertEquals("admin", usuarios.getSelectedItem());
        pantalla.findViewById(R.id.Generar_R).performClick();
        Espera.hasta(() -> ShadowToast.showedToast("No tiene ning\u00fan abono"));
    }
}
