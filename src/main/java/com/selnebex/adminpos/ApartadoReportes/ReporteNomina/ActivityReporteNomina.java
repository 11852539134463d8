/*
 * Hosts the payroll report screen. It reads the "basedatos" extra from the launching intent and
 * places a date-range page and a single-day page in a ViewPager bound to a TabLayout. It also asks
 * for external-storage write permission when that permission is not yet granted. The home button
 * closes the screen, and the back key goes from the second page to the first before closing.
 */
package com.selnebex.adminpos.ApartadoReportes.ReporteNomina;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminpos.ApartadoRegistro.Marcas.ViewPagerAdapter;
import com.selnebex.adminpos.R;
import com.google.android.material.tabs.TabLayout;

public class ActivityReporteNomina extends AppCompatActivity {
    /**
     * Set from the launching intent in onCreate; being static, it holds the value from the most
     * recently created instance.
     */
    public static String basedatos;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reporte_nomina);
        TabLayout tabLayout = findViewById(R.id.tablayout_U);
        viewPager = findViewById(R.id.viewpager_U);
        ImageButton btnHome = findViewById(R.id.btnhome);

        Bundle parametros = this.getIntent().getExtras();
        // Precondition: the launching intent must carry extras, since getExtras() returns null
        // otherwise and this line throws.
        basedatos=parametros.getString("basedatos");

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.AddFragment(new Rangos_Nomina(),"Fechas");
        adapter.AddFragment(new Diario_Nomina(),"D\u00eda");
        // Keeps the views of both pages alive, so switching tabs doesn't rebuild either fragment's
        // view.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String ALMACENAMIENTO = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), ALMACENAMIENTO) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getApplicationContext(), ALMACENAMIENTO) != PackageManager.PERMISSION_GRANTED) {
            // The user's answer comes back through the activity's permission-result callback with
            // request code 1000.
            ActivityCompat.requestPermissions(this, new String[]{ALMACENAMIENTO}, 1000);
        }
    }

    @Override
    public void onBackPressed() {
        // Page 0 is the first fragment added, the date-range page; back from page 1 returns to it,
        // and back from page 0 closes the screen.
        if (viewPager.getCurrentItem() == 1) {
            viewPager.setCurrentItem(0);
        } else if (viewPager.getCurrentItem() == 0) {
            finish();
        }
    }
}
