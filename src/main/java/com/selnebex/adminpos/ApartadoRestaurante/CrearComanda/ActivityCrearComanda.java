/*
 * Runs the order-entry screen, a ViewPager with four pages in this order: tables, catalog, cart
 * and orders. It passes callbacks from dialogs and from the catalog fragment on to the fragment
 * that holds the matching data. The fragments and several views live in public static fields that
 * are reassigned on every onCreate, so they always refer to the most recently created screen.
 * Products added from the catalog go into per-person accounts kept by the orders fragment, and the
 * total and the list are refreshed after each add. When the screen is finally closed, a text is
 * sent to the printer manager's display.
 */
package com.selnebex.adminpos.ApartadoRestaurante.CrearComanda;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminpos.ApartadoRegistro.Marcas.ViewPagerAdapter;
import com.selnebex.adminpos.ApartadoRestaurante.ComandaBuffet.ActivityCrearComandaBuffet;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.CarritoComandas;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.CatalogoComandas;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.CuentasPersonas;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.DialogCambiarPreciosComanda;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.DialogCotizaciones;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.DialogPersonasPedidos;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.ObservacionesComanda;
import com.selnebex.adminpos.Utils.Herramientas;
import com.selnebex.adminpos.Utils.OrientationManager;
import com.selnebex.adminpos.Utils.Sunmi.PrinterManager;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class ActivityCrearComanda extends AppCompatActivity implements DialogCotizaciones.DialogCotizacionesListener,
        ObservacionesComanda.DialogObservacionesListener, DialogPersonasPedidos.DialogPersonasPedidosListener,
        View.OnClickListener, DialogCambiarPreciosComanda.DialogCambiarPreciosComandaListener, FragmentComandaCatalogo.ListenerFragmentComandaCatalogo {
    /**
     * Static view handles and the vibrator, assigned in onCreate from this screen's layout and
     * system services.
     */
    public static TextView contador;
    public static RelativeLayout RLContador;
    public static Vibrator v;

    public static String arearest = "";
    /**
     * Static fragment references that the callbacks below call into directly; each onCreate
     * replaces them.
     */
    public static FragmentMesas fragmentmesas;
    public static FragmentPedidos fragmentpedidos;
    public static FragmentComandaCarrito fragmentComandaCarrito;
    public static FragmentComandaCatalogo fragmentcatalogo;
    public static ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(OrientationManager.getOrientation());
        // Resets the static flag held by ActivityCrearComandaBuffet each time this screen is
        // created.
        ActivityCrearComandaBuffet.buffete = false;
        setContentView(R.layout.activity_crear_comanda);
        // The "usuario" and "basedatos" extras are passed only to the tables and orders fragments.
        String usuario = getIntent().getExtras().getString("usuario");
        String bd = getIntent().getExtras().getString("basedatos");

        TabLayout tabs = findViewById(R.id.tabs);
        pager = findViewById(R.id.content);
        ImageButton btnhome = findViewById(R.id.btnhome);
        contador = findViewById(R.id.circulo);
        RLContador = findViewById(R.id.RLContador);
        ImageButton carrito = findViewById(R.id.btcarrito);
        carrito.setOnClickListener(this);
        v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Fresh instances are made first; on recreation the loop below swaps in the restored ones.
        fragmentmesas = new FragmentMesas(usuario, bd);
        fragmentpedidos = new FragmentPedidos(usuario, bd);
        fragmentcatalogo = new FragmentComandaCatalogo();
        fragmentComandaCarrito = new FragmentComandaCarrito();
        if (savedInstanceState != null) {
            // After recreation the pager shows the fragments restored by the fragment manager,
            // so the fields must point at those instances.
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f instanceof FragmentMesas) {
                    fragmentmesas = (FragmentMesas) f;
                } else if (f instanceof FragmentPedidos) {
                    fragmentpedidos = (FragmentPedidos) f;
                } else if (f instanceof FragmentComandaCatalogo) {
                    fragmentcatalogo = (FragmentComandaCatalogo) f;
                } else if (f instanceof FragmentComandaCarrito) {
                    fragmentComandaCarrito = (FragmentComandaCarrito) f;
                }
            }
        }
        // The listener is set after the restore loop so it lands on the catalog instance that is
        // actually shown.
        fragmentcatalogo.setListener(this);

        // The order added here fixes the page indices used below: 0 tables, 1 catalog, 2 cart, 3
        // orders.
        adapter.AddFragment(fragmentmesas, "Mesas");
        adapter.AddFragment(fragmentcatalogo, "Catalogo");
        adapter.AddFragment(fragmentComandaCarrito, "Carrito");
        adapter.AddFragment(fragmentpedidos, "Pedidos");


        // With four pages and a limit of 4, no page is ever outside the limit, so every fragment
        // keeps its view while hidden.
        pager.setOffscreenPageLimit(4);

        pager.setAdapter(adapter);
        tabs.setupWithViewPager(pager);

        btnhome.setOnClickListener(view -> finish());

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // The catalog is reloaded every time its tab is shown
                switch (i) {
                    // Index 1 is the catalog page.
                    case 1:
                        fragmentcatalogo.cargarProductos();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void cantidad(double cant, boolean eliminar) {
        fragmentComandaCarrito.actualizarCarrito(cant, eliminar);
    }

    @Override
    public void observaciones(String observacion) {
        // Forwards the chosen observation text to the cart fragment.
        fragmentComandaCarrito.añadirObservacion(observacion);
    }

    @Override
    public void personaPedido(int persona, int posicion) {
        // Tells the orders fragment to move the item at posicion to account persona.
        fragmentpedidos.cambiarPersona(persona, posicion);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btcarrito) {
            // Index 2 is the cart page.
            pager.setCurrentItem(2);
        }
    }

    @Override
    public void cambiarPrecio(String precio) {
        // Forwards the new price, still as a string, to the cart fragment.
        fragmentComandaCarrito.cambiarPrecioArticulo(precio);
    }

    @Override
    public void onBackPressed() {
        // Back moves one page to the left; only the tables page (index 0) closes the screen.
        if (pager.getCurrentItem() == 3) {
            pager.setCurrentItem(2);
        } else if (pager.getCurrentItem() == 2) {
            pager.setCurrentItem(1);
        } else if (pager.getCurrentItem() == 1) {
            pager.setCurrentItem(0);
        } else if (pager.getCurrentItem() == 0) {
            finish();
        }
    }

    @Override
    public void productosClick(int posicion) {
    }

    @Override
    public void añadirCarrito(CatalogoComandas catalogoComandas, String observaciones, double cantidad, int persona) {
        CarritoComandas carritoComandas;
        CuentasPersonas cuentasPersonas = null;
        for (CuentasPersonas cuenta : fragmentpedidos.persona) {
            if (cuenta.getPersona() == persona) {
                cuentasPersonas = cuenta;
                break;
            }
        }
        if (cuentasPersonas != null) {
            carritoComandas = null;
            for (CarritoComandas c : cuentasPersonas.getobjetoContenido()) {
                if (c.getId() == catalogoComandas.getId()) {
                    carritoComandas = c;
                    break;
                }
            }
            if (carritoComandas == null) {
                cuentasPersonas.getobjetoContenido().add(crearCarrito(catalogoComandas, cantidad, observaciones));
            } else {
                carritoComandas.setCantidad(cantidad);
                carritoComandas.setObservaciones(observaciones);
            }
        } else {
            ArrayList<CarritoComandas> comandas = new ArrayList<>();
            comandas.add(crearCarrito(catalogoComandas, cantidad, observaciones));
            fragmentpedidos.persona.add(new CuentasPersonas(persona, comandas));
        }
        // The total is recomputed over every person's account after each add, then the list
        // adapter is notified.
        fragmentpedidos.totalCaritoPersonas.setText("Total: $" + Herramientas.StringFormatterMoney(fragmentpedidos.TotalPersonaPedidos()));
        fragmentpedidos.adaptadorCuentasPersonas.notifyDataSetChanged();
    }

    private CarritoComandas crearCarrito(CatalogoComandas catalogoComandas, double cantidad, String observaciones) {
        // Builds a cart line by copying description, id, price, thumbnail and type from the
        // catalog entry.
        return new CarritoComandas(catalogoComandas.getDescripcion(), catalogoComandas.getId(), catalogoComandas.getPrecio(), cantidad,
                catalogoComandas.getThumbnaill(), observaciones, catalogoComandas.getTipo());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing is true only when the screen is really closing, so a destroy caused by
        // recreation sends nothing to the display.
        if (isFinishing()) {
            PrinterManager.getInstance().showDigital("ORDENA");
        }
    }
}
