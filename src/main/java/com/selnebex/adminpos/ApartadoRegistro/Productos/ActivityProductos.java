/*
 * Hosts the product screen: a ViewPager with two tabs, active products from ViewActivosFragment
 * and inactive ones from ViewInactivosFragment, plus a search bar that takes the place of the
 * title. Text typed in the search box goes to both fragments' BuscarProducto, so both tabs filter
 * together. The fragments call back through their listener interfaces, and every callback reloads
 * or refilters both tabs, not only the one that called.
 */
package com.selnebex.adminpos.ApartadoRegistro.Productos;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminpos.ApartadoRegistro.Marcas.ViewPagerAdapter;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.Herramientas;
import com.google.android.material.tabs.TabLayout;

public class ActivityProductos extends AppCompatActivity implements ViewActivosFragment.ListenerFragmentActivos,
        ViewInactivosFragment.ListenerFragmentInactivos {
    private EditText txtBuscar;
    private TextView titulo;
    private ViewPager contenedor;
    private ImageButton btb;
    private ImageButton bth;
    private ViewActivosFragment viewActivosFragment;
    private ViewInactivosFragment viewInactivosFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_productos);

        ImageButton btns = findViewById(R.id.btns);
        TabLayout tabLayout = findViewById(R.id.tablayout_P);
        bth = findViewById(R.id.btnhome);
        btb = findViewById(R.id.btnb);
        txtBuscar = findViewById(R.id.txt_buscar);
        titulo = findViewById(R.id.tv_titulo);
        contenedor = findViewById(R.id.Panel);

        viewActivosFragment = new ViewActivosFragment();
        // Each fragment's callbacks reach this activity through the listener set here.
        viewActivosFragment.setActivityListener(this);

        viewInactivosFragment = new ViewInactivosFragment();
        viewInactivosFragment.setActivityListener(this);

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Tab order matters: page 0 holds active products and page 1 inactive ones, which
        // onBackPressed relies on.
        adapter.AddFragment(viewActivosFragment, "Activos");
        adapter.AddFragment(viewInactivosFragment, "Inactivos");
        contenedor.setAdapter(adapter);

        tabLayout.setupWithViewPager(contenedor);

        // Empties both fragments' product lists before closing, the same as backing out from the
        // first tab.
        bth.setOnClickListener(v -> {
            viewActivosFragment.listaProductos.clear();
            viewInactivosFragment.listaProductos.clear();
            finish();
        });

        btb.setOnClickListener(v -> {
            // Clearing the text fires onTextChanged with an empty string, which resets the filter
            // in both tabs before the bar is hidden.
            txtBuscar.setText("");
            titulo.setVisibility(View.VISIBLE);
            bth.setVisibility(View.VISIBLE);
            txtBuscar.setVisibility(View.GONE);
            btb.setVisibility(View.GONE);
            btns.setVisibility(View.VISIBLE);
        });

        txtBuscar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String busqueda = charSequence.toString();
                viewActivosFragment.BuscarProducto(busqueda);
                viewInactivosFragment.BuscarProducto(busqueda);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btns.setOnClickListener(v -> {
            // Acts only while the title is showing, that is, while the search bar is closed.
            if (titulo.getVisibility() == View.VISIBLE) {
                titulo.setVisibility(View.GONE);
                bth.setVisibility(View.GONE);
                txtBuscar.setVisibility(View.VISIBLE);
                btb.setVisibility(View.VISIBLE);
                btns.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back from the inactive tab returns to the active tab instead of leaving; only from the
        // active tab are both lists cleared and the activity closed.
        if (contenedor.getCurrentItem() == 1) {
            contenedor.setCurrentItem(0);
        } else if (contenedor.getCurrentItem() == 0) {
            viewActivosFragment.listaProductos.clear();
            viewInactivosFragment.listaProductos.clear();
            super.onBackPressed();
        }
    }

    @Override
    public void actualizarActivos() {
        // Reloads both tabs from the web service, not only the calling one.
        viewActivosFragment.obtenerWebServicePOST();
        viewInactivosFragment.obtenerWebServicePOST();
    }

    @Override
    public void actualizarBusquedaActivos() {
        // Reapplies whatever is typed in the search box to both tabs; after the bar is closed with
        // btb that text is empty.
        viewActivosFragment.BuscarProducto(Herramientas.getTextET(txtBuscar));
        viewInactivosFragment.BuscarProducto(Herramientas.getTextET(txtBuscar));
    }

    @Override
    public void actualizarInactivos() {
        // Same as actualizarActivos: both tabs are reloaded whichever fragment calls.
        viewActivosFragment.obtenerWebServicePOST();
        viewInactivosFragment.obtenerWebServicePOST();
    }

    @Override
    public void actualizarBusquedaInactivos() {
        // Same refiltering of both tabs as actualizarBusquedaActivos.
        viewActivosFragment.BuscarProducto(Herramientas.getTextET(txtBuscar));
        viewInactivosFragment.BuscarProducto(Herramientas.getTextET(txtBuscar));
    }
}
