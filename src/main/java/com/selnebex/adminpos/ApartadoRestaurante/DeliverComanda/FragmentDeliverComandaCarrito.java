/*
 * Keeps the cart for a delivery order. Articles arrive through añadirCarrito and merge by id into
 * carritoLista. Each change rebuilds the adapter, rewrites the total label and refreshes the
 * item-count badge held statically on ActivityComandaReparto. Tapping a row records its position
 * in auxClic and opens a popup of dialogs; the callbacks añadirObservacion, precioArticulo and
 * actualizarCarrito then edit the row at auxClic. The confirm button hands the list to
 * ActivityComandaReparto.DeliverPedidos, and modificarPedido loads an existing order back into the
 * cart for editing.
 */
package com.selnebex.adminpos.ApartadoRestaurante.DeliverComanda;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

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

import java.util.ArrayList;

/**
 * Implements the adapter's listener so that row taps in the list reach carritoClick.
 */
public class FragmentDeliverComandaCarrito extends Fragment implements Adaptador_CarritoComanda.carritoCuentaListener{

    private TextView TotalCarrito;
    private RecyclerView carritoDC;
    private ArrayList<CarritoComandas> carritoLista;
    private Adaptador_CarritoComanda adaptador;
    private Activity activity;
    /**
     * Sum of row quantities, each cut to an int, recomputed from zero by actualizarContador.
     */
    private int contadorCarrito=0;
    /**
     * Position of the row last tapped; the later callbacks use it as their index, and limpiar
     * resets it to 0.
     */
    private int auxClic;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View VistaDeliverComandaCarrito = inflater.inflate(R.layout.fragment_deliver_comanda_carrito,container,false);
        // Stored before Init, which needs it for the layout manager and the toasts.
        activity=getActivity();
        Init(VistaDeliverComandaCarrito);
        return VistaDeliverComandaCarrito;
    }

    public void Init(View VistaDeliverComandaCarrito) {

        carritoDC=VistaDeliverComandaCarrito.findViewById(R.id.carritoDC);
        ImageButton
                confirmar=VistaDeliverComandaCarrito.findViewById(R.id.confirmarDC);
        TotalCarrito=VistaDeliverComandaCarrito.findViewById(R.id.TotalCarritoDC);
        // A grid of one span lays the rows out as a single column.
        carritoDC.setLayoutManager(new GridLayoutManager(activity,1));
        carritoLista=new ArrayList<>();

        confirmar.setOnClickListener(v -> {
            // An empty cart only shows a toast; otherwise the live list itself, not a copy made
            // here, goes to añadirPedido.
            if (!carritoLista.isEmpty())
                ActivityComandaReparto.DeliverPedidos.añadirPedido(carritoLista);
            else
                Toast.makeText(activity,"No tiene productos en el carrito",Toast.LENGTH_SHORT).show();
        });

    }

    public void añadirCarrito(CatalogoComandas articulo) {
        boolean existe=false;

        // New rows start at quantity 1 with observations " ", which trims to empty, so
        // carritoClick treats them as having no observations yet.
        if(carritoLista.isEmpty()){
            carritoLista.add(new CarritoComandas(articulo.getDescripcion(),articulo.getId(),articulo.getPrecio(),1,articulo.getThumbnaill()," ",articulo.getTipo()));

            // The article's observation list is copied only when getIngredientes() returns exactly
            // 1.
            if(articulo.getIngredientes()==1)
                carritoLista.get(0).setListaObservaciones(articulo.getListaObservaciones());
        }

        else{
            // The loop does not stop at the first match: every row with the article's id goes up
            // by one, so a row at quantity 2 becomes 3.
            for (int i = 0; i < carritoLista.size(); i++) {
                if (carritoLista.get(i).getId() == articulo.getId()) {
                    carritoLista.get(i).setCantidad(carritoLista.get(i).getCantidad() + 1);
                    existe = true;
                }
            }

            if(!existe){
                carritoLista.add(new CarritoComandas(articulo.getDescripcion(),articulo.getId(),articulo.getPrecio(),1,articulo.getThumbnaill()," ",articulo.getTipo()));

                if(articulo.getIngredientes()==1)
                    carritoLista.get(carritoLista.size()-1).setListaObservaciones(articulo.getListaObservaciones());
            }
        }

        // A new adapter is built instead of notifying the old one, so the whole list is bound
        // again after each change.
        adaptador=new Adaptador_CarritoComanda(activity,carritoLista,this);
        carritoDC.setAdapter(adaptador);
        TotalCarrito.setText(TotalCarrito());
        actualizarContador();
    }

    @Override
    public void carritoClick(int posicion, View vista) {
        PopupMenu popup = new PopupMenu(activity, vista);
        popup.getMenuInflater().inflate(R.menu.menu_carrito_comanda, popup.getMenu());


        // The menu title changes only when the row already has observations that are not blank.
        if(!carritoLista.get(posicion).getObservaciones().trim().isEmpty())
            popup.getMenu().findItem(R.id.observacion).setTitle("Modificar observaciones");

        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.observacion:
                    new ObservacionesComanda(carritoLista.get(posicion),carritoLista.get(posicion).getObservaciones()).show(getFragmentManager(),"dialog observaciones");
                    return true;

                case R.id.modificar:
                    new DialogCotizaciones().show(getFragmentManager(),"dialog cotizaciones");

                    TotalCarrito.setText(TotalCarrito());
                    return true;

                case R.id.precios:
                    new DialogCambiarPreciosComanda(carritoLista.get(posicion).getId(),true).show(getFragmentManager(),"dialog precios");
                    return true;

                default:
                    return false;
            }
        });

        popup.show();
        // Set after show(), but before any menu item can be chosen, so the dialogs' callbacks see
        // this row.
        auxClic=posicion;
    }

    /**
     * With eliminar true the row at auxClic is removed and cantidad is ignored; otherwise the
     * quantity is replaced and may be fractional.
     */
    public void actualizarCarrito(double cantidad, boolean eliminar) {
        if (!eliminar) {
            carritoLista.get(auxClic).setCantidad(cantidad);
        }
        else
            carritoLista.remove(auxClic);

        adaptador=new Adaptador_CarritoComanda(activity,carritoLista,this);
        carritoDC.setAdapter(adaptador);

        TotalCarrito.setText(TotalCarrito());
        actualizarContador();
    }

    public void limpiarCarrito(){
        // Replaces the list instead of clearing it, so a list already passed to añadirPedido keeps
        // its rows.
        carritoLista=new ArrayList<>();
        carritoDC.setAdapter(null);
        TotalCarrito.setText("$00.00");
        actualizarContador();
    }

    public void actualizarContador(){
        contadorCarrito=0;
        // The badge is hidden while the cart is empty and shown with the count otherwise.
        if(carritoLista.isEmpty()){
            ActivityComandaReparto.RLContador.setVisibility(View.GONE);
        }
        else{
            for (int i = 0; i < carritoLista.size(); i++) {
                // Each quantity is cut separately, so rows of 1.5 and 2 give a badge of 1 + 2 = 3.
                contadorCarrito+=(int)carritoLista.get(i).getCantidad();
            }
            ActivityComandaReparto.Contador.setText(contadorCarrito+"");
            ActivityComandaReparto.RLContador.setVisibility(View.VISIBLE);
        }
    }

    public void añadirObservacion(String dialogText){
        carritoLista.get(auxClic).setObservaciones(dialogText);
        adaptador=new Adaptador_CarritoComanda(activity,carritoLista,this);
        carritoDC.setAdapter(adaptador);
    }

    public void modificarPedido(ArrayList<CarritoComandas> articulos,int idPostion){
        // The given list becomes the cart itself, so edits here change that same list object.
        carritoLista=articulos;
        adaptador=new Adaptador_CarritoComanda(activity,carritoLista,this);
        carritoDC.setAdapter(adaptador);
        TotalCarrito.setText(TotalCarrito());


        // Moves the pager to page index 2, then drops the original order at idPostion; confirming
        // adds the edited version as a new order.
        ActivityComandaReparto.pager.setCurrentItem(2);
        ActivityComandaReparto.DeliverPedidos.eliminarPedido(idPostion);
    }

    public void precioArticulo(String precio){
        // The price comes as text and is parsed by the Herramientas helper before it replaces the
        // row's price.
        double precioDouble=Herramientas.StringParseToDouble(precio);
        carritoLista.get(auxClic).setPrecio(precioDouble);
        adaptador=new Adaptador_CarritoComanda(activity,carritoLista,this);
        carritoDC.setAdapter(adaptador);
        Toast.makeText(activity, "Seleccionó el precio: "+Herramientas.StringFormatterNumber(precioDouble), Toast.LENGTH_SHORT).show();

        TotalCarrito.setText(TotalCarrito());
    }

    /**
     * Every row adds quantity × price, including fractional quantities. For
     * example, 3 × 12.50 plus one row of 5.00 gives 42.50 after "Total: $".
     */
    public String TotalCarrito(){
        double total=0;
        for (CarritoComandas articulo:
                carritoLista) {
            // Nothing is rounded per row; rounding is left to StringFormatterMoney, and an empty
            // list gives a total of 0.
            total+=articulo.getCantidad()*articulo.getPrecio();
        }
        return "Total: $"+Herramientas.StringFormatterMoney(total);
    }

    /**
     * Unlike limpiarCarrito, this empties the existing list in place, so every holder of that
     * reference sees it empty. It also blanks the total label and does not touch the badge.
     */
    public void limpiar() {
        auxClic=0;
        contadorCarrito=0;
        TotalCarrito.setText("");
        carritoLista.clear();
        carritoDC.setAdapter(null);
    }
}
