package com.selnebex.adminpos.ApartadoReportes.ReportePorHoras;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Spinner;

import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ReportePorHorasTest {

    @Before
    public void sesion() {
        Espera.servidor();
        Admin_Menu.basedatos_aux = "1001";
    }

    @Test
    public void susSpinnersSeLlenan() {
        Intent intent = new Intent().putExtra("usuario", "admin").putExtra("basedatos", "1001").putExtra("permiso", "1");
        ActivityReportePorHoras pantalla = Robolectric.buildActivity(ActivityReportePorHoras.class, intent).setup().get();
        Spinner usuarios = pantalla.findViewById(R.id.spinnerUsuarios);
        // Only the user spinner is awaited, and the month and year spinners are read straight
        // after.
        Espera.hasta(() -> usuarios.getAdapter() != null);
        assertEquals("Todos los Cajeros", usuarios.getItemAtPosition(0));
        assertEquals("admin", usuarios.getItemAtPosition(1));
        assertEquals("ENERO", ((Spinner) pantalla.findViewById(R.id.spinnerMes)).getItemAtPosition(0));
        Spinner anios = pantalla.findViewById(R.id.spinnerAnio);
        // getItemAtPosition returns an Object, so the year is compared as a String.
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), anios.getItemAtPosition(anios.getCount() - 1));
    }
}
