/*
 * Exposes ViewPagerAdapter's AddFragment under the name agregarFragment. Each call appends one
 * tab, so the order of the calls sets the order of the tabs.
 */
package com.selnebex.adminpos.ApartadoTienda.Cotizaciones;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.selnebex.adminpos.ApartadoRegistro.Marcas.ViewPagerAdapter;

/** Tabs of Activity_Cotizaciones, in the order they are added: Catalogo, Cotización, Guardar. */
public class adaptador_fragment_cotizaciones extends ViewPagerAdapter {

    public adaptador_fragment_cotizaciones(FragmentManager fm) {
        super(fm);
    }

    public void agregarFragment(Fragment fragment, String titulo) {
        AddFragment(fragment, titulo);
    }
}
