/*
 * Shows two tabs in a ViewPager, a table list and an account-printing page, and acts as the
 * listener for both fragments. Choosing a table passes it to the printing fragment and moves to
 * the second tab. When the printing side calls actualizarMesas, the occupied tables reload and the
 * first tab comes back into view. Back on the second tab returns to the first, and back on the
 * first closes the screen. Selected table numbers are also marked in the "mesa_estado"
 * preferences.
 */
package com.selnebex.adminpos.ApartadoRestaurante.ImprimirCuenta;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ImageButton;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminpos.ApartadoRegistro.Marcas.ViewPagerAdapter;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.OrientationManager;
import com.google.android.material.tabs.TabLayout;

public class ActivityImprimirCuenta extends AppCompatActivity implements FragmentImprimir.ListenerFragmentImprimir, FragmentMesas.ListenerFragmentMesas {

    private Activity activity;
    private ViewPager pager;
    private FragmentMesas fragmentMesas;
    private FragmentImprimir fragmentImprimir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Orientation is requested before the layout is inflated.
        setRequestedOrientation(OrientationManager.getOrientation());
        setContentView(R.layout.activity_imprimir_cuenta);
        TabLayout tlOpciones = findViewById(R.id.tabs);
        pager =  findViewById(R.id.content);
        ImageButton btnhome = findViewById(R.id.btnhome);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        fragmentMesas = new FragmentMesas();
        // Listeners are wired before the fragments are added, so their callbacks can reach this
        // activity once shown.
        fragmentMesas.setListener(this);
        fragmentImprimir = new FragmentImprimir();
        fragmentImprimir.setListener(this);
        // Insertion order fixes the tab indices: 0 is the table list and 1 the printing page,
        // which the back handler and both callbacks rely on.
        adapter.AddFragment(fragmentMesas,"Mesas");
        adapter.AddFragment(fragmentImprimir,"Imprimir cuenta");
        // With only two tabs, this keeps both fragments retained while switching, so calls through
        // the stored references reach live pages.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(adapter);
        tlOpciones.setupWithViewPager(pager);
        btnhome.setOnClickListener(v -> finish());

        // Enabled from the start, so it replaces the default back behaviour for as long as the
        // activity lives.
        this.getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (pager.getCurrentItem() == 1) {
                    pager.setCurrentItem(0);
                } else if (pager.getCurrentItem() == 0) {
                    finish();
                }
            }
        });
    }

    @Override
    public void actualizarMesas() {
        // Reloads the list first and then shows it, so the user returns to refreshed data.
        fragmentMesas.ObtenerMesasOcupadas();
    pager.setCurrentItem(0);
    }

    @Override
    public void seleccionarMesa(int IDMesa, String NumeroMesa, String NombreArea) {
        // The table is handed over before switching, so the printing tab shows the choice on
        // arrival.
        fragmentImprimir.mesaSeleccionada(IDMesa, NumeroMesa, NombreArea);
        pager.setCurrentItem(1);
    }

    @Override
    public void guardadMesaSeleccionada(int mesaseleccionada) {
        // The table number becomes the key with value true, e.g. 7 is stored as "7" → true.
        // Nothing here ever writes false, and apply saves asynchronously.
        SharedPreferences pref = activity.getSharedPreferences("mesa_estado", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(String.valueOf(mesaseleccionada), true);
        editor.apply();
    }
}
