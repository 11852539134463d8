/*
 * Hosts the four-tab buffet order screen and routes dialog results to the fragment that owns the
 * data. onCreate reads preferences and intent extras, builds the fragments, and prefers any that
 * the FragmentManager restored. It then wires them into a ViewPager with tabs. Fragments and
 * dialogs reach each other through the public static fields here; for example, the cart fragment
 * updates contador and calls fragmentpedidos. Back presses step one tab to the left and close the
 * screen from the first tab.
 */
package com.selnebex.adminpos.ApartadoRestaurante.ComandaBuffet;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminpos.ApartadoRegistro.Marcas.ViewPagerAdapter;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.DialogCambiarPreciosComanda;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.DialogCotizaciones;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.DialogPersonasPedidos;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.ObservacionesComanda;
import com.google.android.material.tabs.TabLayout;

public class ActivityCrearComandaBuffet extends AppCompatActivity implements View.OnClickListener, DialogCotizaciones.DialogCotizacionesListener, ObservacionesComanda.DialogObservacionesListener, DialogPersonasPedidos.DialogPersonasPedidosListener, DialogCambiarPreciosComanda.DialogCambiarPreciosComandaListener {

    /**
     * These static fields are reassigned on every onCreate and hold the current screen's instances
     * only after it runs.
     */
    public static ViewPager pager;
    public static Fragment_Mesas_bufete fragmentmesas;
    public static Fragment_Catalogo_bufete fragmentcatalogo;
    public static Fragment_Carrito_bufete fragmentComandaCarrito;
    public static Fragment_Pedidos_bufete fragmentpedidos;
    private ViewPagerAdapter adapter;
    public static String basedatos="";
    public static Button contador;
    public static boolean bn_btf;
    /**
     * False while onCreate builds the pager, set to true once the tabs are wired.
     */
    public static boolean buffete;
    public static double preciobftdfl=0;
    public static double preciounitario=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buffete = false;
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        bn_btf = preferences.getBoolean("bn_btf",false);
        // The preference is stored as text, and "0" is used when it is absent; a non-numeric value
        // makes Double.parseDouble throw NumberFormatException.
        preciobftdfl = Double.parseDouble(preferences.getString("BFT_default","0"));
        setContentView(R.layout.activity_crear_comanda);
        // getExtras() must not be null: the intent has to carry "usuario" and "basedatos".
        String usuario = getIntent().getExtras().getString("usuario");
        basedatos = getIntent().getExtras().getString("basedatos");
        TabLayout tabLayout = findViewById(R.id.tabs);
        pager = findViewById(R.id.content);
        ImageButton btnhome = findViewById(R.id.btnhome);
        contador = findViewById(R.id.circulo);
        ImageButton carrito = findViewById(R.id.btcarrito);
        ((TextView)findViewById(R.id.tv_titulo)).setText("CREAR COMANDA BUFETE");
        carrito.setOnClickListener(this);
        adapter =new ViewPagerAdapter(getSupportFragmentManager());
        // Fresh instances are built every time, but the loop below replaces them with restored
        // ones when they exist.
        fragmentmesas=new Fragment_Mesas_bufete(usuario,basedatos);
        fragmentpedidos = new Fragment_Pedidos_bufete(usuario,basedatos);
        fragmentcatalogo = new Fragment_Catalogo_bufete(usuario,basedatos);
        fragmentComandaCarrito = new Fragment_Carrito_bufete(usuario,basedatos);
        // After recreation the pager shows the fragments restored by the FragmentManager, so use those.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof Fragment_Mesas_bufete) {
                fragmentmesas = (Fragment_Mesas_bufete) f;
            } else if (f instanceof Fragment_Pedidos_bufete) {
                fragmentpedidos = (Fragment_Pedidos_bufete) f;
            } else if (f instanceof Fragment_Catalogo_bufete) {
                fragmentcatalogo = (Fragment_Catalogo_bufete) f;
            } else if (f instanceof Fragment_Carrito_bufete) {
                fragmentComandaCarrito = (Fragment_Carrito_bufete) f;
            }
        }
        // This order fixes the tab indices: 0 Mesas, 1 Catalogo, 2 Carrito, 3 Pedidos. The index
        // checks in onPageSelected, onClick and onBackPressed, and the cart's setCurrentItem(2),
        // all rely on it.
        adapter.AddFragment(fragmentmesas,"Mesas");
        adapter.AddFragment(fragmentcatalogo,"Catalogo");
        adapter.AddFragment(fragmentComandaCarrito,"Carrito");
        adapter.AddFragment(fragmentpedidos,"Pedidos");
        // A limit of 4 on each side keeps every one of the four pages alive, so calls made from
        // one tab into another find that fragment's views already built.
        pager.setOffscreenPageLimit(4);
        pager.setAdapter(adapter);
        tabLayout.setupWithViewPager(pager);
        buffete = true;
        btnhome.setOnClickListener(view -> finish());
pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        switch (i){
            case 1:
                // The catalogue reloads its products every time its tab is selected.
                fragmentcatalogo.cargarProductos();
                break;
            default: break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
});
    }


    @Override
    public void cantidad(double cantidad, boolean eliminar) {
         // Forwards the dialog's quantity or delete choice to the cart, which applies it to the
         // row tapped last.
         fragmentComandaCarrito.actualizarCarrito(cantidad,eliminar);
    }

    @Override
    public void observaciones(String observacion) {
        // The observation goes to the cart row that was tapped last.
        fragmentComandaCarrito.añadirObservacion(observacion);
    }

    @Override
    public void personaPedido(int persona, int pedido) {
        // Forwards the chosen person and order to the orders fragment.
        fragmentpedidos.cambiarPersona(persona,pedido);
    }

    @Override
    public void productosClick(int pos) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btcarrito:
                // The cart button jumps straight to tab 2.
                pager.setCurrentItem(2);
                break;
                default: break;
        }
    }

    @Override
    public void onBackPressed() {
        // Each back press moves one tab to the left; only on tab 0 does it finish the activity.
        if(pager.getCurrentItem()==3){
            pager.setCurrentItem(2);
        }else if (pager.getCurrentItem()==2){
            pager.setCurrentItem(1);
        }else if (pager.getCurrentItem()==1){
            pager.setCurrentItem(0);
        }else if (pager.getCurrentItem()==0){
            finish();
        }
    }

    @Override
    public void cambiarPrecio(String precio) {
        // The price arrives as text, and the cart parses it and applies it to the row tapped last.
        fragmentComandaCarrito.cambiarPrecioArticulo(precio);
    }
}
