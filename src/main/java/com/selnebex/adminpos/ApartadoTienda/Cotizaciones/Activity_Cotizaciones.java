/*
 * Hosts a three-tab quotation screen (catalog, quotation, save) in a ViewPager, building each
 * tab's fragment with the user and database name taken from the Intent extras. The cart lives in
 * static fields of Fragment_Catalogo, and Fragment_Cotizacion's static total label and list show
 * it. A cart tap stores the tapped index and opens DialogCotizaciones, whose cantidad callback
 * then edits or removes that same item, recomputes the total and installs a fresh adapter. Back
 * steps one tab to the left and closes the activity from the first tab.
 */
package com.selnebex.adminpos.ApartadoTienda.Cotizaciones;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.AdaptadorCarritoCotizaciones;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.DialogCotizaciones;
import com.google.android.material.tabs.TabLayout;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Activity_Cotizaciones extends AppCompatActivity implements DialogCotizaciones.DialogCotizacionesListener, AdaptadorCarritoCotizaciones.productosListener {
    private ViewPager viewPager;

    /**
     * Product taps are accepted but do nothing here.
     */
    @Override
    public void productosClick(int pos) {

    }
    @Override
    public void carritoClick(int pos) {
        // The index must be stored before the dialog opens, because cantidad reads it to choose
        // which cart item to change.
        Fragment_Catalogo.clickCarrito=pos;
        DialogFragment dialogCotizaciones= new DialogCotizaciones();
        dialogCotizaciones.show(getSupportFragmentManager(),"dialog cotizaciones");
    }


    /**
     * Dialog callback. With eliminar, the item at clickCarrito is removed and the index is reset
     * to 0. Otherwise the item's quantity is set and its line total becomes price × quantity, for
     * example 2.5 × 3 = "7.5". Both paths then re-add every line total, dropping commas first
     * because formatted prices and totals may carry thousands separators.
     */
    @Override
    public void cantidad(double cantidad, boolean eliminar) {
        double nuevoTotal=0.0;
        // Locale.US fixes ',' as the grouping mark and '.' as the decimal mark, and the maximum of
        // two fraction digits overrides the pattern's three, so 1234.567 becomes "1,234.57".
        DecimalFormat formato1 = new DecimalFormat("#,##0.###", new DecimalFormatSymbols(Locale.US));
        formato1.setMaximumFractionDigits(2);
        if (eliminar){
            Fragment_Catalogo.carrito.remove(Fragment_Catalogo.clickCarrito);
            for (int i=0; i<Fragment_Catalogo.carrito.size();i++){
                double totalProd=Double.parseDouble(Fragment_Catalogo.carrito.get(i).getTotal().replace(",",""));
                nuevoTotal+=totalProd;
            }
            // Sets the shared index back to 0 once its item has been removed.
            Fragment_Catalogo.clickCarrito=0;
        } else{
            double precio=Double.parseDouble(Fragment_Catalogo.carrito.get(Fragment_Catalogo.clickCarrito).getPrecio().replace(",",""));
            double nuevoTotalProd=precio*cantidad;
            Fragment_Catalogo.carrito.get(Fragment_Catalogo.clickCarrito).setCantidad(cantidad);
            Fragment_Catalogo.carrito.get(Fragment_Catalogo.clickCarrito).setTotal(formato1.format(nuevoTotalProd));

            for (int i=0; i<Fragment_Catalogo.carrito.size();i++){
                double totalProd=Double.parseDouble(Fragment_Catalogo.carrito.get(i).getTotal().replace(",",""));
                nuevoTotal+=totalProd;
            }
        }
        Fragment_Cotizacion.textoTotal.setText("$"+formato1.format(nuevoTotal));
        // A new adapter is built on each change instead of updating the old one, and it gets this
        // activity as listener so that later taps come back to carritoClick.
        Fragment_Cotizacion.adapterCarrito = new AdaptadorCarritoCotizaciones(getApplicationContext(), Fragment_Catalogo.carrito, this);
        Fragment_Cotizacion.listaCarrito.setAdapter(Fragment_Cotizacion.adapterCarrito);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tabs are built again below from the Intent, so the fragment manager restores none.
        super.onCreate(null);
        setContentView(R.layout.activity__cotizaciones);
        // The launching Intent must carry extras with "usuario" and "basedatos", since getExtras
        // is used without a null check.
        Bundle b = this.getIntent().getExtras();
        String usuario = b.getString("usuario");
        String sbasedatos = b.getString("basedatos");

        viewPager = findViewById(R.id.cotizaciones_ViewPager);
        final TabLayout tabLayout = findViewById(R.id.cotizaciones_TabLayout);
        ImageButton miBoton=findViewById(R.id.btnhome);

        Fragment_Catalogo fragment_catalogo = new Fragment_Catalogo(usuario, sbasedatos);
        Fragment_Cotizacion fragment_cotizacion = new Fragment_Cotizacion(usuario, sbasedatos);
        Fragment_Guardar fragment_guardar = new Fragment_Guardar(usuario, sbasedatos);

        adaptador_fragment_cotizaciones adapter_fragment_cotizaciones = new adaptador_fragment_cotizaciones(getSupportFragmentManager());
        // The order of adding fixes the tab indices 0, 1 and 2 that onBackPressed relies on.
        adapter_fragment_cotizaciones.agregarFragment(fragment_catalogo, "Catalogo");
        adapter_fragment_cotizaciones.agregarFragment(fragment_cotizacion, "Cotización");
        adapter_fragment_cotizaciones.agregarFragment(fragment_guardar, "Guardar");

        viewPager.setAdapter(adapter_fragment_cotizaciones);
        tabLayout.setupWithViewPager(viewPager);

        //permiso a la camara
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            // Asks for the camera permission with request code 1000 only when it has not been
            // granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1000);
        }

        miBoton.setOnClickListener(view -> finish());

    }
    /**
     * Lets code holding a reference to this activity close it.
     */
    public void finalizar() {
        finish();
    }

    @Override
    public void onBackPressed() {
        if (viewPager.getCurrentItem() == 2) {
            viewPager.setCurrentItem(1);
        } else if (viewPager.getCurrentItem() == 1) {
            viewPager.setCurrentItem(0);
        } else if (viewPager.getCurrentItem() == 0) {
            finish();
        }
    }
}
