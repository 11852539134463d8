/*
 * Hosts the change-buffet screen: two tabbed pages in a ViewPager, one listing occupied tables and
 * one listing the buffet of each person on a table's order. The pager and both pages go into
 * static fields so the pages can reach each other. The Mesas page switches the pager and loads the
 * chosen table into the Personas page, and the change dialog asks that page to reload. onCreate
 * must set these fields before any page uses them.
 */
package com.selnebex.adminpos.ApartadoRestaurante.CambiarBuffet;

import android.os.Bundle;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.ApartadoRegistro.Marcas.ViewPagerAdapter;
import com.selnebex.adminpos.R;
import com.google.android.material.tabs.TabLayout;

public class ActivityCambiarBuffet extends AppCompatActivity {

    /**
     * Static so the table page and the change dialog can reach the pager and the Personas page.
     * They hold the values set by the latest onCreate.
     */
    public static ViewPager pager;
    public static Mesas_Cambiar_Buffet mesasCambiarBuffet;
    public static Cambiar_Buffet_Personas cambiarBuffetPersonas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cambiar_buffet);

        TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.content);
        ImageButton btnhome = (ImageButton)findViewById(R.id.btnhome);

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        mesasCambiarBuffet = new Mesas_Cambiar_Buffet(Admin_Menu.usuario_aux, Admin_Menu.basedatos_aux);
        cambiarBuffetPersonas = new Cambiar_Buffet_Personas();
        // After recreation the pager shows the pages restored by the FragmentManager, so the Mesas
        // tab must fill that Personas page.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof Cambiar_Buffet_Personas) {
                cambiarBuffetPersonas = (Cambiar_Buffet_Personas) f;
            }
        }
        adapter.AddFragment(mesasCambiarBuffet, "Mesas");
        adapter.AddFragment(cambiarBuffetPersonas, "Personas");

        // A limit of 2 keeps both pages' views alive, so the Personas page already has its
        // RecyclerView when the Mesas page switches to it and starts a load.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(adapter);
        tabs.setupWithViewPager(pager);

        // The home button only closes this screen and returns to the one below it.
        btnhome.setOnClickListener(view -> finish());


    }
}
