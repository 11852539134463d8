/*
 * Shows the deliver lists in three swipeable tabs (Aplicaciones, Propios and Deshabilitado) and
 * refreshes them when the add or modify dialog reports success. Init builds the pager and tabs and
 * publishes the fragments through the static fields. The activity must be the dialogs' host,
 * because DialogDeliverAdd and DialogDeliverMod cast their context to their listener types in
 * onAttach. Back steps one tab to the left and leaves the screen only from the first tab.
 */
package com.selnebex.adminpos.ApartadoConfigurarRestaurante.AgregarRepartos;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminpos.ApartadoRegistro.Marcas.ViewPagerAdapter;
import com.selnebex.adminpos.R;
import com.google.android.material.tabs.TabLayout;

public class ActivityAgregarRepartos extends AppCompatActivity implements DialogDeliverMod.DialogDeliverModListener, DialogDeliverAdd.DialogDeliverAddListener {

    private ViewPager pager;
    /**
     * These are static so that FragmentAplicaciones can fill the other two tabs' lists from its
     * own requests. Init points all three at the fragments the pager shows each time it runs.
     */
    public static FragmentAplicaciones fragmentAplicaciones;
    public static FragmentPropios fragmentPropios;
    public static FragmentDeshabilitado fragmentDeshabilitado;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agregar_repartos);
        Init();
    }

    private void Init() {
        ImageButton btnhome = findViewById(R.id.btnhome);
        TabLayout tabs = (TabLayout)findViewById(R.id.tabs);
        pager = findViewById(R.id.content);
        ViewPagerAdapter adapter= new ViewPagerAdapter(getSupportFragmentManager());

        fragmentAplicaciones= new FragmentAplicaciones();
        fragmentPropios = new FragmentPropios();
        fragmentDeshabilitado= new FragmentDeshabilitado();
        // After recreation the pager shows the fragments restored by the manager, so use those.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentAplicaciones) fragmentAplicaciones=(FragmentAplicaciones)f;
            else if (f instanceof FragmentPropios) fragmentPropios=(FragmentPropios)f;
            else if (f instanceof FragmentDeshabilitado) fragmentDeshabilitado=(FragmentDeshabilitado)f;
        }

        adapter.AddFragment(fragmentAplicaciones,"Aplicaciones");
        adapter.AddFragment(fragmentPropios,"Propios");
        adapter.AddFragment(fragmentDeshabilitado,"Deshabilitado");
        // A limit of 3 with three pages keeps every page alive, so each fragment's List and
        // adapter exist when FragmentAplicaciones fills them through the static fields.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(adapter);
        tabs.setupWithViewPager(pager);
        btnhome.setOnClickListener(v -> finish());

    }

    /**
     * Closes the screen when the source view is the home button; Init also gives btnhome a
     * listener that does the same.
     */
    public void onClick(View v) {
        if(v.getId() == R.id.btnhome){
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Tab 1 goes to tab 0 and tab 2 goes to tab 1. Tab 0 finishes the activity, and any other
        // index does nothing because super is never called.
        switch(pager.getCurrentItem()){
            case 0:
                finish();
                break;
            case 1: pager.setCurrentItem(0);
                break;
            case 2: pager.setCurrentItem(1);
                break;
        }
    }

    @Override
    public void respuestaMod(String respuesta) {
        // FragmentAplicaciones.Actualizar on its own already requests all three lists, so the
        // calls that follow add further reloads of the other two tabs.
        fragmentAplicaciones.Actualizar();
        fragmentPropios.Actualizar();
        fragmentDeshabilitado.Actualizar();
    }

    @Override
    public void respuestaAdd(String respuesta) {
        // FragmentAplicaciones.Actualizar reloads all three tabs' lists, so this single call also
        // covers the new entry, wherever the server files it.
        fragmentAplicaciones.Actualizar();
    }
}
