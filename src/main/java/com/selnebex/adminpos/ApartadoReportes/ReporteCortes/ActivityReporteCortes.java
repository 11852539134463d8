/*
 * Hosts three report fragments in a swipeable tab layout, labelled "Periodo", "Diario" and
 * "Meses". It copies the "basedatos", "permiso" and "usuario" extras from the launching intent
 * into public static fields, where any class can read them without a reference to this activity.
 * It also asks for write access to external storage, and it overrides Back so that it steps back
 * one tab at a time before closing.
 */
package com.selnebex.adminpos.ApartadoReportes.ReporteCortes;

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

public class ActivityReporteCortes extends AppCompatActivity {

    /**
     * Static, so each new launch overwrites the values left by the one before it.
     */
    public  static String basedatos ;
    public  static String permiso ;
    public  static String usuario;
    private ViewPager viewPager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reportes_cortes);

        // The activity must be started with extras. If it is not, getExtras() returns null and
        // this line throws.
        basedatos = getIntent().getExtras().getString("basedatos");
        permiso = getIntent().getExtras().getString("permiso");
        usuario = getIntent().getExtras().getString("usuario");


        TabLayout tabLayout = (TabLayout) findViewById(R.id.tablayout_C);

        viewPager=(ViewPager)findViewById(R.id.viewpager_C);
        ImageButton btnhome = (ImageButton) findViewById(R.id.btnhome);

        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        // The order of AddFragment calls sets the tab order, and onBackPressed relies on it:
        // Periodo is index 0, Diario is 1 and Meses is 2.
        viewPagerAdapter.AddFragment(new rangos_reportes_cortes(),"Periodo");
        viewPagerAdapter.AddFragment(new Reporte_Corte_Diario(),"Diario");
        viewPagerAdapter.AddFragment(new Reporte_meses_cortes(),"Meses");


        // A limit of 3 is more than the two neighbours any page has, so all three fragments stay
        // alive while the user switches tabs.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(viewPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        btnhome.setOnClickListener(view -> finish());

        // The request uses code 1000. This activity has no onRequestPermissionsResult, so the
        // user's answer is not handled here.
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getApplicationContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },  1000);
        }
    }

    @Override
    public void onBackPressed() {
        // Back moves from Meses to Diario and from Diario to Periodo. It closes the activity only
        // from the first tab.
        if (viewPager.getCurrentItem() == 2) {
            viewPager.setCurrentItem(1);
        } else if (viewPager.getCurrentItem() == 1) {
            viewPager.setCurrentItem(0);
        } else if (viewPager.getCurrentItem() == 0) {
            finish();
        }
    }
}
