package com.selnebex.adminpos.ApartadoTienda.Cotizaciones;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/** Tabs of Activity_Cotizaciones, in the order they are added: Catalogo, Cotización, Guardar. */
public class adaptador_fragment_cotizaciones extends FragmentPagerAdapter {

    private final List<Fragment> listaFragmentos = new ArrayList<>();
    private final List<String> listaTitulos = new ArrayList<>();

    public adaptador_fragment_cotizaciones(FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return listaFragmentos.get(position);
    }

    @Override
    public int getCount() {
        return listaFragmentos.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return listaTitulos.get(position);
    }

    public void agregarFragment(Fragment fragment, String titulo) {
        listaFragmentos.add(fragment);
        listaTitulos.add(titulo);
    }
}
