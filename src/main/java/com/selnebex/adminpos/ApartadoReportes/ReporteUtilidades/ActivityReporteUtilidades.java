/*
 * Shows the two profit report screens as swipeable tabs, with a home button that closes the
 * activity. Tabs appear in the order they are added to the adapter. The tab strip takes its titles
 * from the adapter once setupWithViewPager links the two.
 */
package com.selnebex.adminpos.ApartadoReportes.ReporteUtilidades;

import android.os.Bundle;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.selnebex.adminpos.ApartadoRegistro.Marcas.ViewPagerAdapter;
import com.selnebex.adminpos.R;

/**
 * Profit reports: the "Fechas" tab (Rangos_Utilidad_sencillo) and the "Día" tab
 * (Diario_Utilidades). Both read the "basedatos" extra of this activity's Intent.
 */
public class ActivityReporteUtilidades extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reporte_utilidades);
        TabLayout tabLayout = findViewById(R.id.tablayout_U);
        ViewPager viewPager = findViewById(R.id.viewpager_U);
        ImageButton btnHome = findViewById(R.id.btnhome);

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.AddFragment(new Rangos_Utilidad_sencillo(), "Fechas");
        adapter.AddFragment(new Diario_Utilidades(), "D\u00eda");
        // With two pages, a limit of 2 keeps both fragments created and alive while switching
        // tabs, so neither is rebuilt on return.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        btnHome.setOnClickListener(v -> finish());
    }
}
