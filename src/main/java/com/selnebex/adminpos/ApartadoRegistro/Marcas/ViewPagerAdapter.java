/*
 * Pages a tab layout through two parallel lists that AddFragment always appends to together, so
 * index n pairs the nth fragment with the nth title. getCount reads the title list, and this
 * pairing keeps both lists the same length.
 */
package com.selnebex.adminpos.ApartadoRegistro.Marcas;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> listaFragmentos = new ArrayList<>();
    private final List<String> listaTitulos = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return listaFragmentos.get(position);
    }

    @Override
    public int getCount() {
        return listaTitulos.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return listaTitulos.get(position);
    }

    /**
     * The order of calls sets tab order, so the first call becomes position 0.
     */
    public void AddFragment(Fragment fragment, String titulo) {
        listaFragmentos.add(fragment);
        listaTitulos.add(titulo);
    }
}
