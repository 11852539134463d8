/*
 * Hosts two swipeable tabs in one screen, one listing tickets and one listing global invoices,
 * plus a home button that closes the screen. The tickets fragment gets this activity as its
 * refresh callback, so when it calls refrescar both fragments reload their data together.
 */
package com.selnebex.adminpos.ApartadoReportes.FacturaGlobal;

import android.os.Bundle;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminpos.ApartadoRegistro.Marcas.ViewPagerAdapter;
import com.selnebex.adminpos.R;
import com.google.android.material.tabs.TabLayout;

public class ActivityFacturaGlobal extends AppCompatActivity implements TicketsFragment.Refrescar_FG {

    private TicketsFragment fragment_tickets;
    private FacturasGlobalesFragment facturasGlobalesFragment;
    /**
     * Static, so it holds the pager of the most recently created instance and can be reached
     * without an activity reference.
     */
    public static ViewPager pager;


    /**
     * Reloads both tabs. It relies on onCreate having already created both fragment instances.
     */
    @Override
    public void refrescar() {
        fragment_tickets.Obtener_Tickets_Metodos_FG();
        facturasGlobalesFragment.obtenerDatos();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factura_global);

        ImageButton btnhome = findViewById(R.id.btnhome);
        TabLayout tabLayout = findViewById(R.id.tabs);
        pager = findViewById(R.id.content);

        ViewPagerAdapter pager_adapter_sample = new ViewPagerAdapter(getSupportFragmentManager());

        fragment_tickets = new TicketsFragment();
        // Registers this activity as the callback the tickets fragment uses to ask for a refresh
        // of both tabs.
        fragment_tickets.setDialogClasificaciones_Listener(this);
        facturasGlobalesFragment = new FacturasGlobalesFragment();

        pager_adapter_sample.AddFragment(fragment_tickets, "Tickets");

        pager_adapter_sample.AddFragment(facturasGlobalesFragment, "Facturas");

        // There are only two pages, so a limit of 2 keeps both fragments resident instead of
        // recreating the off-screen one on each swipe.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(pager_adapter_sample);
        tabLayout.setupWithViewPager(pager);

        btnhome.setOnClickListener(v -> finish());
    }


}
