/*
 * Hosts two tabs, Gastos and Abonos, each a receipts fragment built with the basedatos extra from
 * the launching intent. The fragments sit in a ViewPager that is linked to a TabLayout. The home
 * button closes the activity, and back steps from the second tab to the first before closing.
 */
package com.selnebex.adminpos.ApartadoReportes.GastosAbonosRealizados;

import android.os.Bundle;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminpos.ApartadoRegistro.Marcas.ViewPagerAdapter;
import com.selnebex.adminpos.R;
import com.google.android.material.tabs.TabLayout;

public class ActivityGastosAbonosRealizados extends AppCompatActivity {

    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gastos_abonos_realizados);

        String basedatos = getIntent().getExtras().getString("basedatos");

        TabLayout tabs = findViewById(R.id.tabs);
        pager = findViewById(R.id.content);
        ImageButton btnHome = findViewById(R.id.btnhome);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        ComprobantesFragmentGastos comprobantesFragmentGastos = new ComprobantesFragmentGastos(basedatos);
        ComprobantesFragmentAbonos comprobantesFragmentAbonos = new ComprobantesFragmentAbonos(basedatos);
        adapter.AddFragment(comprobantesFragmentGastos, "Gastos");
        adapter.AddFragment(comprobantesFragmentAbonos, "Abonos");
        // With only two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
        // recreate them.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(adapter);
        // The tab titles come from the names given to AddFragment.
        tabs.setupWithViewPager(pager);

        btnHome.setOnClickListener(v -> finish());

    }

    @Override
    public void onBackPressed() {

        // super is not called. Page 1 goes back to page 0, and page 0 finishes the activity.
        if (pager.getCurrentItem() == 1) {
            pager.setCurrentItem(0);
        } else if(pager.getCurrentItem() == 0) {
            finish();
        }
    }
}
