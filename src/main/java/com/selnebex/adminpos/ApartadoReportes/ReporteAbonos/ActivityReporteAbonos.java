/*
 * Shows one "Abonos" tab, backed by a Reporte_Abonos_Cliente fragment in a ViewPager linked to the
 * tab strip, and a back button that closes the activity. On creation it asks for write access to
 * external storage if that permission is not yet held.
 */
package com.selnebex.adminpos.ApartadoReportes.ReporteAbonos;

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

public class ActivityReporteAbonos extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reporte_abonos);
        TabLayout tabs = findViewById(R.id.tablayout_C);
        ViewPager pager = findViewById(R.id.viewpager_C);
        ImageButton back = findViewById(R.id.btnhome);

        ViewPagerAdapter vp = new ViewPagerAdapter(getSupportFragmentManager());

        // The fragment reads the "basedatos" extra from this activity's intent, so the intent that
        // starts this screen must carry it.
        vp.AddFragment(new Reporte_Abonos_Cliente() , "Abonos");

        pager.setOffscreenPageLimit(1);
        pager.setAdapter(vp);
        tabs.setupWithViewPager(pager);

        back.setOnClickListener(view -> finish());

        // The request is made only when both the activity and the application context report the
        // permission as missing.
        if( ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},1000);
        }

    }




}
