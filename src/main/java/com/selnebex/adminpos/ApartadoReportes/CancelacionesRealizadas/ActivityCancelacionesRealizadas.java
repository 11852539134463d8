package com.selnebex.adminpos.ApartadoReportes.CancelacionesRealizadas;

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

public class ActivityCancelacionesRealizadas extends AppCompatActivity {
    private ViewPager viewPager;
    /**
     * Static, so the values outlive this activity and are overwritten by each new instance's
     * onCreate.
     */
    public static String basedatos, permiso, usuario;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancelaciones_realizadas);

        // Filled before the fragments are created, and these lines need the launching intent to
        // carry extras.
        basedatos = getIntent().getExtras().getString("basedatos");
        permiso =  getIntent().getExtras().getString("permiso");
        usuario =  getIntent().getExtras().getString("usuario");

        TabLayout tabLayout = findViewById(R.id.tablayout_Cancelados);
        viewPager = findViewById(R.id.viewpager_Cancelados);
        ImageButton btnhome =  findViewById(R.id.btnhome);

        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        // The order of addition sets the tab positions 0, 1 and 2 that onBackPressed relies on.
        viewPagerAdapter.AddFragment(new lista_totales_canceladas(), "Todos");
        viewPagerAdapter.AddFragment(new lista_diario_cancelados(), "Diario");
        viewPagerAdapter.AddFragment(new lista_periodo_cancelados(), "Periodo");

        // With three pages, a limit of 2 keeps every fragment alive, so switching tabs does not
        // recreate them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(viewPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        btnhome.setOnClickListener(v -> finish());

        if ((ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            // The request code 1000 is the value a result callback would match.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
        }
    }

    @Override
    public void onBackPressed() {
        if (viewPager.getCurrentItem() == 2){
            viewPager.setCurrentItem(1);
        }else if (viewPager.getCurrentItem() == 1){
            viewPager.setCurrentItem(0);
        }else if (viewPager.getCurrentItem() == 0){
            finish();
        }
    }

}
