/*
 * Holds the buffet cart: a list of CarritoComandas shown in a one-column RecyclerView, with a
 * total label and an item badge owned by the host activity. Products arrive through añadirCarrito.
 * Tapping a row opens a popup whose dialogs report back through the activity, which then calls
 * actualizarCarrito, añadirObservacion or cambiarPrecioArticulo; these act on the row index that
 * the last tap stored in auxclick. The confirm button hands the list to the orders fragment, and
 * modificarPedido loads a list back in for editing. Every change builds a new adapter instead of
 * notifying the existing one.
 */
package com.selnebex.adminpos.ApartadoRestaurante.ComandaBuffet;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Adaptador_CarritoComanda;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.CarritoComandas;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.CatalogoComandas;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.DialogCambiarPreciosComanda;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.DialogCotizaciones;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.ObservacionesComanda;
import com.selnebex.adminpos.Utils.Herramientas;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

public class Fragment_Carrito_bufete extends Fragment implements Adaptador_CarritoComanda.carritoCuentaListener {

    private GridLayoutManager manager;
    private RecyclerView carrito;
    private FloatingActionButton flotante;
    private ArrayList<CarritoComandas> listCarrito;
    private Adaptador_CarritoComanda adap;
    private TextView TotalCarrito;
    private Activity activity;
    /**
     * Index of the row tapped last. If rows are added or removed between a tap and its dialog
     * callback, it points at a different row.
     */
    private int auxclick;
    /**
     * Sum of row quantities, each truncated to an int, shown on the activity's badge.
     */
    private int contadorCarrito=0;


    public Fragment_Carrito_bufete() {

    }

    /**
     * The arguments are ignored; all state is built in onCreateView.
     */
    public Fragment_Carrito_bufete(String usuario, String basedatos) {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comanda_carrito, container, false);
        activity = getActivity();
        carrito =(RecyclerView)view.findViewById(R.id.carro);
        flotante=(FloatingActionButton)view.findViewById(R.id.confirmar);
        manager=new GridLayoutManager(activity,1);
        carrito.setLayoutManager(manager);
        TotalCarrito = (TextView) view.findViewById(R.id.TotalCarrito);
        // A new list is created on each view creation, so cart contents do not survive a recreated
        // view.
        listCarrito = new ArrayList<CarritoComandas>();
        flotante.setOnClickListener(view1 -> {
            // Passes this fragment's list object itself; nothing here copies it first.
            if(!listCarrito.isEmpty())
            ActivityCrearComandaBuffet.fragmentpedidos.añadirPedido(listCarrito);
            else
                Toast.makeText(activity,"No tiene productos en el carrito",Toast.LENGTH_SHORT).show();
        });
        return view;
    }


    /**
     * Adding a product whose id is already in the cart raises that row's quantity by 1. Otherwise
     * a new row is appended with quantity 1, the catalogue price and a one-space observation.
     * Adding id 7 twice gives one row with quantity 2.
     */
    public void añadirCarrito(CatalogoComandas catalogoComandas) {
        boolean cantidad=false;
        if(listCarrito.isEmpty()){
            listCarrito.add(new CarritoComandas(catalogoComandas.getDescripcion(),catalogoComandas.getId(),catalogoComandas.getPrecio(),1,catalogoComandas.getThumbnaill()," ",catalogoComandas.getIngredientes()));
            // Only products flagged with ingredientes == 1 carry the catalogue's observation list
            // into the cart row.
            if(catalogoComandas.getIngredientes() == 1){
                listCarrito.get(0).setListaObservaciones(catalogoComandas.getListaObservaciones());
            }
            adap=new Adaptador_CarritoComanda(activity,listCarrito,this);
            carrito.setAdapter(adap);
        }else {
            for (int i = 0; i < listCarrito.size(); i++) {
                // The loop does not stop at the first match, so every row with this id gains one.
                if (listCarrito.get(i).getId() == catalogoComandas.getId()) {
                    listCarrito.get(i).setCantidad(listCarrito.get(i).getCantidad() + 1);
                    cantidad = true;
                }

            }
            if (cantidad) {
                adap = new Adaptador_CarritoComanda(activity, listCarrito,this);
                carrito.setAdapter(adap);
            } else {
                listCarrito.add(new CarritoComandas(catalogoComandas.getDescripcion(),catalogoComandas.getId(),catalogoComandas.getPrecio(),1,catalogoComandas.getThumbnaill()," ",catalogoComandas.getIngredientes()));
                if(catalogoComandas.getIngredientes() == 1){
                    listCarrito.get(listCarrito.size()-1).setListaObservaciones(catalogoComandas.getListaObservaciones());
                }
                adap = new Adaptador_CarritoComanda(activity, listCarrito,this);
                carrito.setAdapter(adap);
            }
        }
        TotalCarrito.setText(TotalCarrito());
        actualizarContador();
    }

    @Override
    public void carritoClick(final int position, View view) {

        PopupMenu popupMenu = new PopupMenu(activity,view);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.menu_carrito_comanda,popupMenu.getMenu());
        // The one-space default trims to empty, so only a real observation switches the title to
        // the edit wording.
        if(!listCarrito.get(position).getObservaciones().trim().isEmpty()){
            popupMenu.getMenu().findItem(R.id.observacion).setTitle("Modificar observaciones");
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()){
                    case R.id.observacion:
                        // Menu actions use the captured position directly, while dialog results
                        // that come back through the activity use auxclick.
                        ObservacionesComanda observacionesComanda = new ObservacionesComanda(listCarrito.get(position),listCarrito.get(position).getObservaciones());
                        observacionesComanda.show(getFragmentManager(),"dialog observaciones");
                        return true;
                    case R.id.modificar:
                        DialogCotizaciones dialogCotizaciones = new DialogCotizaciones();
                        dialogCotizaciones.show(getFragmentManager(),"dialog cotizaciones");
                        return true;
                    case R.id.precios: {
                        DialogCambiarPreciosComanda dialogCambiarPreciosComanda = new DialogCambiarPreciosComanda(listCarrito.get(position).getId(), false);
                        dialogCambiarPreciosComanda.show(getFragmentManager(), "dialog precios");
                        TotalCarrito.setText(TotalCarrito());
                        return true;
                    }
                    default: return false;
                }
            }
        });
        popupMenu.show();
        // Recorded when the popup opens, before any menu choice, so the dialog callbacks find the
        // row.
        auxclick = position;
    }

    /**
     * When eliminar is true the tapped row is removed; otherwise its quantity is set to the given
     * value. In both cases the total and the badge are recomputed.
     */
    public void actualizarCarrito(double catidad, boolean eliminar){
        if(eliminar){
            listCarrito.remove(auxclick);
            adap=new Adaptador_CarritoComanda(activity,listCarrito,this);
            carrito.setAdapter(adap);
        }else {
            listCarrito.get(auxclick).setCantidad(catidad);
            adap=new Adaptador_CarritoComanda(activity,listCarrito,this);
            carrito.setAdapter(adap);
        }
        TotalCarrito.setText(TotalCarrito());
        actualizarContador();
    }

    public void limpiarCarrito(){
        // Because the list is replaced before clear() runs, the previous list object, which may
        // have been handed to the orders fragment, is left as it was.
        listCarrito = new ArrayList<>();
        listCarrito.clear();
        auxclick=0;
        contadorCarrito=0;
        carrito.setAdapter(null);
        TotalCarrito.setText("$00.00");
        actualizarContador();
    }
    /**
     * Quantities are truncated per row before summing: rows of 1.5 and 2 give a badge of 1 + 2 =
     * 3. The badge is hidden when the cart is empty.
     */
    public void actualizarContador(){
        contadorCarrito = 0;
        if(listCarrito.isEmpty()){
            contadorCarrito = 0;
            ActivityCrearComandaBuffet.contador.setVisibility(View.GONE);
        }else {
            for (int i = 0; i < listCarrito.size(); i++) {
                contadorCarrito = contadorCarrito + (int) listCarrito.get(i).getCantidad();
            }
            ActivityCrearComandaBuffet.contador.setText(""+contadorCarrito);
            ActivityCrearComandaBuffet.contador.setVisibility(View.VISIBLE);
        }
    }

    public void añadirObservacion(String observacion){
        listCarrito.get(auxclick).setObservaciones(observacion);
        adap=new Adaptador_CarritoComanda(activity,listCarrito,this);
        carrito.setAdapter(adap);
    }

    /**
     * Works only on an empty cart. It adopts the given list instance, switches to the cart tab and
     * tells the orders fragment which person and position are being edited.
     */
    public void modificarPedido(ArrayList<CarritoComandas> lista, int posicion, int persona){
        if(listCarrito.isEmpty()) {
            listCarrito = lista;
            adap = new Adaptador_CarritoComanda(activity, listCarrito,this);
            carrito.setAdapter(adap);
            ActivityCrearComandaBuffet.pager.setCurrentItem(2);
            ActivityCrearComandaBuffet.fragmentpedidos.obtenerPersonaPosision(persona, posicion);
            TotalCarrito.setText(TotalCarrito());
        }else {
            Toast.makeText(activity,"Ya tiene productos en el carrito",Toast.LENGTH_SHORT).show();
        }
    }

    public void cambiarPrecioArticulo(String precio){
        // The parsed price replaces the price of the row tapped last, and the total is rebuilt
        // from it.
        listCarrito.get(auxclick).setPrecio(Herramientas.StringParseToDouble(precio));
        adap = new Adaptador_CarritoComanda(activity, listCarrito, this);
        carrito.setAdapter(adap);
        TotalCarrito.setText(TotalCarrito());
    }

    /**
     * Positive prices count as price × quantity, fractional quantities too. A non-positive price
     * adds its absolute value, but is skipped while it equals
     * the last non-positive price seen, which starts at 0. Rows -50, 30×2, -50 give 50 + 60 = 110.
     */
    public String TotalCarrito(){
        double total=0, precio=0;
        for (CarritoComandas lista: listCarrito) {
            if(lista.getPrecio() > 0){
                total = total + (lista.getCantidad() * lista.getPrecio());
            }else {
                if(precio == lista.getPrecio()){
                }else {
                    precio = lista.getPrecio();
                    total = total + (-1 * precio);
                }
            }
        }
        // String.format uses the default locale, so the decimal separator follows the device
        // settings.
        return "Total: $"+String.format("%.2f",total);
    }
}
