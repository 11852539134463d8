/*
 * Hosts a tabbed ViewPager with a single "Mesas" page holding FragmentMesas, tied to the
 * TabLayout, and closes the activity from a home button or the back key.
 */
package com.selnebex.adminpos.ApartadoRestaurante.PedidosPorMesa;

import android.os.Bundle;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminpos.ApartadoRegistro.Marcas.ViewPagerAdapter;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.OrientationManager;
import com.google.android.material.tabs.TabLayout;

public class ActivityPedidosPorMesa extends AppCompatActivity {

    /**
     * Static, so it refers to the pager of the most recently created instance.
     */
    public static ViewPager pager;
    public FragmentMesas fragmentMesasMonitorMesas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(OrientationManager.getOrientation());
        setContentView(R.layout.activity_pedidos_por_mesa);
        final TabLayout tab_layout = findViewById(R.id.tabs);
        pager = findViewById(R.id.content);
        ImageButton salir = findViewById(R.id.btnhome);
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        fragmentMesasMonitorMesas = new FragmentMesas();
        viewPagerAdapter.AddFragment(fragmentMesasMonitorMesas, "Mesas");
        pager.setOffscreenPageLimit(1);
        pager.setAdapter(viewPagerAdapter);
        tab_layout.setupWithViewPager(pager);
        salir.setOnClickListener(v -> finish());
    }

    @Override
    public void onBackPressed() {
        // Back on page 1 goes to page 0, and on page 0 it closes the activity; with the single tab
        // added in onCreate the pager stays at 0, so back finishes.
        if (pager.getCurrentItem() == 1) {
            pager.setCurrentItem(0);
        } else if (pager.getCurrentItem() == 0) {
            finish();
        }
    }
}
