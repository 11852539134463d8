package com.selnebex.adminpos.ApartadoRestaurante.MonitorArmado;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.ApartadoRestaurante.Datos;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MonitorArmadoTest {

    @Before
    public void antes() {
        Espera.servidor();
        Admin_Menu.basedatos_aux = "1001";
        Admin_Menu.usuario_aux = "admin";
    }

    @Test
    public void muestraLaComandaPorArmar() throws Exception {
        String plato = "Torta" + System.nanoTime();
        Datos.comanda("0", "mesero4", "[" + Datos.renglon(1, 2, plato, 45, "0") + "]");
        Intent intent = new Intent().putExtra("usuario", "admin").putExtra("basedatos", "1001").putExtra("permiso", "1");
        ActivityMonitorArmado pantalla = Robolectric.buildActivity(ActivityMonitorArmado.class, intent).setup().get();
        RecyclerView monitor = pantalla.findViewById(R.id.recyclerMonitor);
        Espera.hasta(() -> ShadowToast.showedToast("Datos Cargados con Exito") && contiene(monitor, plato));
    }

    static boolean contiene(View v, String texto) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(texto)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (contiene(((ViewGroup) v).getChildAt(i), texto)) return true;
            }
        }
        return false;
    }
}
