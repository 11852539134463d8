/*
 * Shows three sales-report fragments (date range, single day, month) as swipeable tabs, closes the
 * screen from the home button, and asks for storage-write permission when it opens. Pressing back
 * moves one tab to the left each time and only closes the screen from the first tab.
 */
package com.selnebex.adminpos.ApartadoReportes.ConsultaProductosVendidos;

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

public class ActivityConsultaProductosVendidos extends AppCompatActivity {

    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consulta_productos_vendidos);
        TabLayout tabLayout = findViewById(R.id.tablayout_U);
        viewPager = findViewById(R.id.viewpager_U);
        ImageButton button = findViewById(R.id.btnhome);

        Rango_ventas_realizadas Fechas = new Rango_ventas_realizadas();
        Diario_ventas_realizadas Dia = new Diario_ventas_realizadas();
        Meses_ventas_realizadas Meses = new Meses_ventas_realizadas();


        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        viewPagerAdapter.AddFragment(Fechas,"Fechas");
        viewPagerAdapter.AddFragment(Dia,"Día");
        viewPagerAdapter.AddFragment(Meses,"Mes");



        // With three pages, a limit of 2 keeps every fragment alive while the user switches tabs,
        // so none of them is rebuilt and none reloads its data.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(viewPagerAdapter);

        // Builds one tab per adapter page and keeps tab taps and swipes in step.
        tabLayout.setupWithViewPager(viewPager);

        button.setOnClickListener(v -> finish());

        check_permisions();
    }

    private void check_permisions(){
        int writes = ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int reads = ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The request is made only when both checks report the permission as not granted; 1000 is
        // the request code passed back with the result.
        if (writes != PackageManager.PERMISSION_GRANTED && reads != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(ActivityConsultaProductosVendidos.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},1000);
        }

    }

    @Override
    public void onBackPressed() {
        // This does not call super, so the system's default back handling never runs. From tab 2
        // back goes to tab 1, from tab 1 to tab 0, and from tab 0 the activity finishes.
        if (viewPager.getCurrentItem() == 2){
            viewPager.setCurrentItem(1);
        }else if (viewPager.getCurrentItem() == 1){
            viewPager.setCurrentItem(0);
        }else if (viewPager.getCurrentItem() == 0){
            finish();
        }

    }
}
