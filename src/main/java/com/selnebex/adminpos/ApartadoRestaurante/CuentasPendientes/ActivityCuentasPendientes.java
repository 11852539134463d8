/*
 * Hosts the pending-accounts screen: it reads usuario and basedatos from the launching intent,
 * builds a tab pager with a single PendientesCobrar_Mesas page titled "Cuentas", links the tab
 * strip to the pager, and closes when the home button is pressed.
 */
package com.selnebex.adminpos.ApartadoRestaurante.CuentasPendientes;

import android.os.Bundle;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminpos.ApartadoRegistro.Marcas.ViewPagerAdapter;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.OrientationManager;
import com.google.android.material.tabs.TabLayout;

public class ActivityCuentasPendientes extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation is requested before super.onCreate, so the activity is created in whatever
        // orientation OrientationManager returns.
        setRequestedOrientation(OrientationManager.getOrientation());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cuentas_pendientes);

        // getExtras() must not be null: the activity has to be started with both extras, or this
        // line throws.
        String usuario = getIntent().getExtras().getString("usuario");
        String basedatos = getIntent().getExtras().getString("basedatos");

        final TabLayout tab = findViewById(R.id.tabs);
        ImageButton btnhome = findViewById(R.id.btnhome);
        ViewPager viewPager = findViewById(R.id.content);

        final ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        pagerAdapter.AddFragment(new PendientesCobrar_Mesas(usuario,basedatos),"Cuentas");
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        tab.setupWithViewPager(viewPager);

        btnhome.setOnClickListener(view -> finish());
    }
}
