/*
 * Hosts a three-tab editor (schedule, social networks, address) for the web page data. onCreate
 * builds one instance of each tab fragment, registers them in a ViewPagerAdapter with their
 * titles, and links the pager to the TabLayout. The home button and the back key on the first tab
 * close the activity.
 */
package com.selnebex.adminpos.ApartadoMiPaginaWeb;

import android.os.Bundle;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminpos.ApartadoMiPaginaWeb.Fragments_Mi_Pagina_WEB.Fragment_Tab3_Mi_Pagina_Web;
import com.selnebex.adminpos.ApartadoMiPaginaWeb.Fragments_Mi_Pagina_WEB.fragment_tab1_pagina_web;
import com.selnebex.adminpos.ApartadoMiPaginaWeb.Fragments_Mi_Pagina_WEB.fragment_tab2_Mi_Pagina_Web;
import com.selnebex.adminpos.ApartadoRegistro.Marcas.ViewPagerAdapter;
import com.selnebex.adminpos.R;
import com.google.android.material.tabs.TabLayout;

public class ActivityDatosWeb extends AppCompatActivity
{
    /**
     * Static so onBackPressed can read the current tab. Each onCreate replaces it, along with the
     * three tab fields below.
     */
    private static ViewPager pagina;

    public static fragment_tab1_pagina_web tab1;
    public static fragment_tab2_Mi_Pagina_Web tab2;
    public static Fragment_Tab3_Mi_Pagina_Web tab3;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_datos_web);

        TabLayout tabLayout= findViewById(R.id.tabPaginaWeb);
        pagina = findViewById(R.id.Contenedor_PaginaWeb);
        ImageButton btnhome = findViewById(R.id.btnhome);

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        tab1 = new fragment_tab1_pagina_web();
        tab2 = new fragment_tab2_Mi_Pagina_Web();
        tab3 = new Fragment_Tab3_Mi_Pagina_Web();

        adapter.AddFragment(tab1,"Horario");
        adapter.AddFragment(tab2,"Redes Sociales");
        adapter.AddFragment(tab3,"Dirección");

        // With only three tabs, a limit of 3 keeps every fragment alive. The address tab therefore
        // keeps its loaded spinners and text when the user switches tabs.
        pagina.setOffscreenPageLimit(3);
        pagina.setAdapter(adapter);
        tabLayout.setupWithViewPager(pagina);

        btnhome.setOnClickListener(v -> finish());
    }

    @Override
    public void onBackPressed()
    {
        // Back moves one tab to the left (2 to 1, 1 to 0) and only closes the activity from the
        // first tab.
        if(pagina.getCurrentItem() == 2)
        {
            pagina.setCurrentItem(1);
        }
        else if (pagina.getCurrentItem() == 1)
        {
            pagina.setCurrentItem(0);
        }
        else if(pagina.getCurrentItem() == 0)
        {
            finish();
        }
    }
}
