/*
 * Hosts the stock (existencia) report screen, in which a ViewPager shows three report fragments as
 * tabs labelled General, Marcas and Proveedores. The tab strip is bound to the pager, so tapping a
 * tab and swiping change the same page. On creation it asks for external storage write permission
 * if it is not granted. The home button and the back key at the first tab close the activity.
 */
package com.selnebex.adminpos.ApartadoReportes.ReporteExistencia;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminpos.ApartadoRegistro.Marcas.ViewPagerAdapter;
import com.selnebex.adminpos.R;
import com.google.android.material.tabs.TabLayout;

public class ActivityReporteExistencia extends AppCompatActivity {

    /**
     * Kept as a field because onBackPressed reads and moves its current page after onCreate has
     * set it up.
     */
    private ViewPager VP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reporte_existencia);

        //Objetos
        VP = findViewById(R.id.panel_reporte);
        TabLayout TL = findViewById(R.id.tabLayout_Exist);
        ImageButton buttonHome = findViewById(R.id.btnhome);

        Reporte_Exis_GeneralFragment REG = new Reporte_Exis_GeneralFragment();
        Reporte_Exis_MarcasFragment REM = new Reporte_Exis_MarcasFragment();
        Reporte_Exis_ProveedoresFragment REP = new Reporte_Exis_ProveedoresFragment();
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPagerAdapter.AddFragment(REG,"General");
        viewPagerAdapter.AddFragment(REM,"Marcas");
        viewPagerAdapter.AddFragment(REP,"Proveedores");

        // A limit of 3 is at least the page count, so all three fragments stay alive while the
        // user switches tabs and keep their fetched data.
        VP.setOffscreenPageLimit(3);

        VP.setAdapter(viewPagerAdapter);
        TL.setupWithViewPager(VP);

        // Asks only when write access is missing; the result arrives under request code 1000.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
        }

        buttonHome.setOnClickListener(v -> finish());
    }

    /**
     * Steps back one tab at a time instead of leaving at once, e.g. page 2 goes to 1, 1 goes to 0,
     * and only page 0 finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (VP.getCurrentItem() == 2){
            VP.setCurrentItem(1);
        }else if (VP.getCurrentItem() == 1){
            VP.setCurrentItem(0);
        }else if (VP.getCurrentItem() == 0){
            finish();
        }
    }
}
