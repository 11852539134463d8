/*
 * Hosts the kitchen monitor as three swipeable tabs (pending, delivered and web monitor), built
 * from one ViewPagerAdapter and linked to a TabLayout. The pager and the three fragment instances
 * are kept in static fields, so the page listener, the refresh button and the back handler all
 * reach the same fragments. Selecting the delivered tab loads that tab's last three hours, and so
 * does pressing refresh while it is showing; refresh on the other tabs calls that tab's own
 * loader. Back steps one tab to the left, and closes the activity from the first tab.
 */
package com.selnebex.adminpos.ApartadoRestaurante.MonitorCocina;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminpos.ApartadoRegistro.Marcas.ViewPagerAdapter;
import com.selnebex.adminpos.R;
import com.google.android.material.tabs.TabLayout;

public class ActivityMonitorCocina extends AppCompatActivity {

    public static ViewPager pager;
    public static FragmentCocinaPendientes fragmentCocinaPendientes;
    public static FragmentCocinaCompletados fragmentCocinaCompletados;
    public static FragmentMonitorWeb fragmentMonitorWeb;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitor_cocina);
        TabLayout tabs=(TabLayout)findViewById(R.id.tabs);
        pager=(ViewPager)findViewById(R.id.content);
        ImageButton btnhome=(ImageButton)findViewById(R.id.btnhome);
        Button refrescar=(Button)findViewById(R.id.refrescar);
        // Pages appear in the order fragments are added below, so indices 0, 1 and 2 in the
        // switches further down mean pending, delivered and web monitor.
        ViewPagerAdapter adapter=new ViewPagerAdapter(getSupportFragmentManager());
        //Agregar fragmentos
        fragmentCocinaPendientes=new FragmentCocinaPendientes();
        fragmentCocinaCompletados=new FragmentCocinaCompletados();
        fragmentMonitorWeb=new FragmentMonitorWeb();
        // After recreation the pager shows the fragments restored by the manager, so use those.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentCocinaPendientes) fragmentCocinaPendientes=(FragmentCocinaPendientes)f;
            else if (f instanceof FragmentCocinaCompletados) fragmentCocinaCompletados=(FragmentCocinaCompletados)f;
            else if (f instanceof FragmentMonitorWeb) fragmentMonitorWeb=(FragmentMonitorWeb)f;
        }

        adapter.AddFragment(fragmentCocinaPendientes,"Pendientes");
        adapter.AddFragment(fragmentCocinaCompletados,"Entregados");
        adapter.AddFragment(fragmentMonitorWeb,"Monitor Web");
        // With three pages, a limit of 3 keeps every fragment alive off-screen, so their views
        // exist when refresh or tab selection calls into them.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(adapter);
        tabs.setupWithViewPager(pager);

        btnhome.setOnClickListener((View view) -> {
            finish();
        });
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

                // Only index 1 reacts: each time the delivered tab becomes selected it reloads
                // orders from the last three hours, overwriting the range that tab queries with.
                switch (i){
                    case 0:

                        break;
                    case 1:

                        fragmentCocinaCompletados.tresHorasAntes();
                        break;
                    case 2:

                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        refrescar.setOnClickListener((View view) -> {
            // Refresh acts on whichever tab is showing and calls that fragment's own loading
            // method.
            switch (pager.getCurrentItem()){
                case 0:
                    fragmentCocinaPendientes.ObtenerUsuarioCosinaVolley();
                    break;
                case 1:
                    fragmentCocinaCompletados.tresHorasAntes();
                    break;
                case 2:
                    fragmentMonitorWeb.ObtenerPedidos();
                    break;
            }
        });
    }

    @Override
    public void onBackPressed() {
         // Back moves one tab left, e.g. from 2 to 1; only on the first tab does it close the
         // activity.
         if(pager.getCurrentItem()==2){
             pager.setCurrentItem(1);
        }else if(pager.getCurrentItem()==1){
             pager.setCurrentItem(0);
        }else if(pager.getCurrentItem()==0){
             finish();
        }
    }
}
