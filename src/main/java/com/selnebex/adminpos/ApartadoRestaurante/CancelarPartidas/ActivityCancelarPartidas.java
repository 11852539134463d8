package com.selnebex.adminpos.ApartadoRestaurante.CancelarPartidas;

import android.os.Bundle;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminpos.ApartadoRegistro.Marcas.ViewPagerAdapter;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.OrientationManager;
import com.google.android.material.tabs.TabLayout;

/**
 * Hosts DialogoCancelarProducto, whose onAttach casts this activity to its listener. respuesta()
 * sends the user back to the Mesas tab after a successful cancel.
 */
public class ActivityCancelarPartidas extends AppCompatActivity implements DialogoCancelarProducto.DialogoCancelarProductoListener {
    /**
     * These are static so they can be reached without an instance. Each onCreate replaces them
     * with the new pager and fragments; after a recreation fragmentProductos is the restored page.
     */
    public static ViewPager pager;
    public static MesasCancelarComanda fragmentMesas;
    public static CancelacionProductos fragmentProductos;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setRequestedOrientation(OrientationManager.getOrientation());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancelar_partidas);
        ImageButton btnhome=(ImageButton) findViewById(R.id.btnhome);
        TabLayout tabs=(TabLayout) findViewById(R.id.tabs);
        pager=(ViewPager) findViewById(R.id.content);
        ViewPagerAdapter adapter=new ViewPagerAdapter(getSupportFragmentManager());
        fragmentMesas=new MesasCancelarComanda();
        fragmentProductos=new CancelacionProductos();
        // After recreation the pager shows the pages restored by the FragmentManager, so the Mesas
        // tab must fill that Cancelación page.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof CancelacionProductos) {
                fragmentProductos = (CancelacionProductos) f;
            }
        }
        adapter.AddFragment(fragmentMesas,"Mesas");
        adapter.AddFragment(fragmentProductos,"Cancelación");
        // Keeps both pages' views alive, so fragmentProductos has its text and adapter while the
        // Mesas tab is showing.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(adapter);
        tabs.setupWithViewPager(pager);
        btnhome.setOnClickListener(v -> finish());
    }

    @Override
    public void respuesta() {
        // Index 0 is the first fragment added, the Mesas tab.
        pager.setCurrentItem(0);
    }
}
