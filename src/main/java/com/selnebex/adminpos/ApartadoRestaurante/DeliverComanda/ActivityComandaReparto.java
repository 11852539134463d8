/*
 * Runs a four-tab delivery order screen whose ViewPager holds a courier selector, a catalog, a
 * cart and an orders tab, each a fragment kept in public statics. Callbacks from the fragments and
 * dialogs arrive here and are forwarded to the matching fragment, so the activity is the hub
 * between them. Moving past the first tab is undone until the selector reports a courier chosen.
 * The options menu reprints the shift text, then a background thread waits for the printer before
 * offering to print the order as well. Adding to the cart merges lines per person and sends the
 * new total to the customer display.
 */
package com.selnebex.adminpos.ApartadoRestaurante.DeliverComanda;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminpos.ApartadoRegistro.Marcas.ViewPagerAdapter;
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
import com.selnebex.adminpos.Utils.PrinterDriverSingleton;
import com.selnebex.adminpos.Utils.Sunmi.PrinterManager;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements every callback its fragments and dialogs use; most just pass the arguments to one
 * static fragment, so those fragments must be assigned before any callback arrives.
 */
public class ActivityComandaReparto extends AppCompatActivity implements DialogCotizaciones.DialogCotizacionesListener, ObservacionesComanda.DialogObservacionesListener, DialogPersonasPedidos.DialogPersonasPedidosListener, DialogCambiarPreciosComanda.DialogCambiarPreciosComandaListener, View.OnClickListener, ViewPager.OnPageChangeListener, FragmentDeliverPedidos.ListenerActualizarClientes, FragmentDeliverCatalogo.ListenerFragmentDeliverCatalogo, FragmentDeliverSelector.DeliverSelectorCatalogoListener {

    /**
     * Read from the intent extras in InitView and handed only to the selector fragment's
     * constructor.
     */
    private String usuario, basedatos;
    private TabLayout tabs;
    /**
     * These statics let fragments and dialogs reach the pager, the counter and the fragments
     * directly. They are reassigned on every onCreate, so they always point at the current screen's
     * views and at the fragments its pager shows.
     */
    public static ViewPager pager;
    public static FragmentDeliverPedidos DeliverPedidos;
    public static FragmentDeliverCatalogo DeliverCatalogo;
    public static FragmentDeliverComandaCarrito DeliverCarrito;
    public static TextView Contador;
    public static RelativeLayout RLContador;
    public static Vibrator v;
    private Activity activity;
    private ImageButton opciones;
    public static FragmentDeliverSelector Selector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation comes from the shared OrientationManager and is requested before the
        // layout is inflated.
        int ScreenOrientation = OrientationManager.getOrientation();
        activity = this;
        setRequestedOrientation(ScreenOrientation);
        setContentView(R.layout.activity_comanda_reparto);
        InitView();
        // A second page listener added beside the activity's own, which is empty; this one
        // enforces the courier rule.
        ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any tab after the first needs a chosen courier: swiping to Catalogo (1) with
                // none selected snaps back to Repartidor (0) with a toast. The cart button's jump
                // to tab 2 passes through here too.
                if (position > 0 && !Selector.isDeliverSelected) {
                    pager.setCurrentItem(0);
                    Toast.makeText(activity, "Seleccione un repartidor", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        pager.addOnPageChangeListener(onPageChangeListener);
        opciones.setOnClickListener(v -> {
            PopupMenu popupMenu = new PopupMenu(activity, v);
            MenuInflater inflater = popupMenu.getMenuInflater();
            inflater.inflate(R.menu.menu_deliver_comanda, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(item -> {
                int id = item.getItemId();
                // Only the reprint item is handled; other items return false so the menu system
                // can treat them.
                if (id == R.id.reimprimir) {
                    if (FragmentDeliverPedidos.textoTurnoDeliver.isEmpty()) {
                        Toast.makeText(activity, "No hay texto para imprimir", Toast.LENGTH_SHORT).show();
                    } else {
                        // The shift text is printed first, and the order prompt waits for this job
                        // to finish.
                        PrinterDriverSingleton.getInstance(activity).printTicket(FragmentDeliverPedidos.textoTurnoDeliver, activity, false, false, true, true);
                        ImprimirOrdendelTurno();
                    }
                    return true;
                }
                return false;
            });
            popupMenu.show();
        });
    }

    /**
     * The launching intent must carry extras with the keys "usuario" and "basedatos".
     */
    private void InitView() {
        usuario = getIntent().getExtras().getString("usuario");
        basedatos = getIntent().getExtras().getString("basedatos");

        ImageButton btnHome = (ImageButton) findViewById(R.id.btnhome);
        ImageButton btnCarrito = (ImageButton) findViewById(R.id.CarritoDC);
        tabs = (TabLayout) findViewById(R.id.TabsDC);
        pager = (ViewPager) findViewById(R.id.ContentDC);
        // Stored in a static so fragments can vibrate without a context of their own.
        v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        Contador = (TextView) findViewById(R.id.circulo);
        RLContador = (RelativeLayout) findViewById(R.id.RLContador);
        opciones = findViewById(R.id.opciones);

        btnHome.setOnClickListener(this);
        btnCarrito.setOnClickListener(this);
        // The activity's own page callbacks are empty; this registration has no effect on
        // navigation.
        pager.addOnPageChangeListener(this);

        ConfigAdapterAndPager(pager, new ViewPagerAdapter(getSupportFragmentManager()));
    }

    /**
     * Starts from fresh fragments, swaps in any the fragment manager restored, wires listeners,
     * then adds them in a fixed order that sets the tab indices: 0 Repartidor, 1 Catalogo, 2
     * Carrito, 3 Pedidos. onClick, onBackPressed and the page guard depend on these indices.
     */
    protected void ConfigAdapterAndPager(ViewPager pager, ViewPagerAdapter adapter) {
        DeliverPedidos = new FragmentDeliverPedidos();
        DeliverCatalogo = new FragmentDeliverCatalogo();
        DeliverCarrito = new FragmentDeliverComandaCarrito();
        Selector = new FragmentDeliverSelector(usuario, basedatos);
        // After recreation the pager shows the fragments restored by the manager, so use those.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentDeliverPedidos) DeliverPedidos = (FragmentDeliverPedidos) f;
            else if (f instanceof FragmentDeliverCatalogo) DeliverCatalogo = (FragmentDeliverCatalogo) f;
            else if (f instanceof FragmentDeliverComandaCarrito) DeliverCarrito = (FragmentDeliverComandaCarrito) f;
            else if (f instanceof FragmentDeliverSelector) Selector = (FragmentDeliverSelector) f;
        }
        // Listeners are set after the restore loop so that restored instances also call back into
        // this activity.
        DeliverCatalogo.setListener(this);
        Selector.setDeliverSelectorCatalogoListener(this);

        adapter.AddFragment(Selector, "Repartidor");
        adapter.AddFragment(DeliverCatalogo, "Catalogo");
        adapter.AddFragment(DeliverCarrito, "Carrito");
        adapter.AddFragment(DeliverPedidos, "Pedidos");

        // With only three other pages, a limit of 4 keeps every tab's fragment alive, so the
        // statics and their views stay usable whichever tab is showing.
        pager.setOffscreenPageLimit(4);
        pager.setAdapter(adapter);
        tabs.setupWithViewPager(pager);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Home closes the screen; the cart button jumps to tab 2, still subject to the courier guard.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnhome) {
            finish();
        } else if (id == R.id.CarritoDC) {
            pager.setCurrentItem(2);
        }
    }

    /**
     * This and the next two dialog callbacks pass their values straight to the cart fragment.
     */
    @Override
    public void cantidad(double Cantidad, boolean Banderas) {
        DeliverCarrito.actualizarCarrito(Cantidad, Banderas);
    }

    @Override
    public void observaciones(String Observaciones) {
        DeliverCarrito.añadirObservacion(Observaciones);
    }

    @Override
    public void cambiarPrecio(String PrecioCambiado) {
        DeliverCarrito.precioArticulo(PrecioCambiado);
    }

    /**
     * The chosen person for an order line is applied by the orders fragment.
     */
    @Override
    public void personaPedido(int persona, int posicion) {
        DeliverPedidos.CambiarPersona(persona, posicion);
    }

    /**
     * Back steps one tab to the left, e.g. from Pedidos (3) to Carrito (2); only on the first tab
     * does it close the screen.
     */
    @Override
    public void onBackPressed() {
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
    protected void onDestroy() {
        super.onDestroy();
        // Only on a real finish, not on recreation after a configuration change, does the customer
        // display go back to its idle text.
        if (isFinishing()) {
            PrinterManager.getInstance().showDigital("ORDENA");
        }
    }

    /**
     * Resets the flow after the client list changes: reloads clients, disables the delivery field,
     * clears every courier's flag, redraws the list and returns to the first tab.
     */
    @Override
    public void refrescarListaClientesDeliver() {
        Selector.ObtenerClientes();
        Selector.txtEntrega.setEnabled(false);
        for (int i = 0; i < Selector.Delivers.size(); i++) {
            Selector.Delivers.get(i).setBandera(false);
        }
        Selector.adapter.notifyDataSetChanged();
        pager.setCurrentItem(0);
    }

    /**
     * Polls the printer driver every 500 ms while it reports status 1, then asks on the UI thread
     * whether to print the order text. An interrupt ends the thread without showing the dialog.
     */
    private void ImprimirOrdendelTurno() {
        new Thread(() -> {
            try {
                while (PrinterDriverSingleton.getInstance(activity).getStatus_impresion() == 1) {
                    // Thread.interrupted also clears the flag; returning here stops the wait
                    // quietly.
                    if (Thread.interrupted()) {
                        return;
                    }
                    Thread.sleep(500);
                }
                activity.runOnUiThread(() -> {
                    // The activity may have closed during the wait, and a dialog cannot be shown
                    // on a finished window.
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Confirmación");
                    builder.setMessage("¿Deseas imprimir esta orden?");
                    // Not cancelable, so the prompt is closed only by choosing Sí or No.
                    builder.setCancelable(false);
                    builder.setPositiveButton("Sí", (dialog, which) -> {
                        PrinterDriverSingleton.getInstance(activity).printTicket(FragmentDeliverPedidos.textoOrdenTurno, activity, false, false, true, false);
                    });
                    builder.setNegativeButton("No", (dialog, which) -> {
                        dialog.dismiss();
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                });
            } catch (InterruptedException e) {
                // Restores the interrupt status that catching the exception cleared.
                Thread.currentThread().interrupt();
            }
        }).start();
    }

    /**
     * Finds the person's account in the orders fragment by number. If that person already has a
     * line for the product, its quantity and note are replaced, not added to: person 2 holding
     * product 15 at qty 1, then adding it at qty 3, ends with qty 3. A missing product is appended
     * as a new line; a missing person gets a new account holding one line.
     */
    @Override
    public void añadirCarrito(CatalogoComandas productoItem, String Observacion, double cantidadProducto, int personaPedido) {
        List<CuentasPersonas> personas = DeliverPedidos.Personas;
        CuentasPersonas persona = null;
        for (CuentasPersonas personaLista : personas) {
            if (personaLista.getPersona() == personaPedido) {
                persona = personaLista;
                break;
            }
        }
        if (persona != null) {
            CarritoComandas carritoExistente = null;
            for (CarritoComandas carrito : persona.getobjetoContenido()) {
                if (carrito.getId() == productoItem.getId()) {
                    carritoExistente = carrito;
                    break;
                }
            }
            if (carritoExistente == null) {
                persona.getobjetoContenido().add(crearCarrito(productoItem, cantidadProducto, Observacion));
            } else {
                carritoExistente.setCantidad(cantidadProducto);
                carritoExistente.setObservaciones(Observacion);
            }
        } else {
            ArrayList<CarritoComandas> carritoNuevo = new ArrayList<>();
            carritoNuevo.add(crearCarrito(productoItem, cantidadProducto, Observacion));
            personas.add(new CuentasPersonas(personaPedido, carritoNuevo));
        }
        // After every add, the customer display shows the orders fragment's running total, and the
        // accounts list is redrawn.
        PrinterManager.getInstance().showDigital(Herramientas.StringFormatterNumber(DeliverPedidos.TotalPersonaPedidos()));
        DeliverPedidos.adaptadorCuentasPersonas.notifyDataSetChanged();
    }

    /**
     * Copies description, id, price, thumbnail and type from the catalog item, with the chosen
     * quantity and note.
     */
    private CarritoComandas crearCarrito(CatalogoComandas productoItem, double cantidadProducto, String Observacion) {
        return new CarritoComandas(productoItem.getDescripcion(), productoItem.getId(), productoItem.getPrecio(), cantidadProducto, productoItem.getThumbnaill(), Observacion, productoItem.getTipo());
    }

    /**
     * The selector asks for this when the courier changes, so the catalog reloads its products.
     */
    @Override
    public void actualizarCatalogoByDeliver() {
        DeliverCatalogo.obtenerProductosporClasificacion();
    }

    @Override
    public void productosClick(int position) {

    }
}
