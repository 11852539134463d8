/*
 * Holds the cart of catalog products while an order is being built. Adding a product raises its
 * quantity if it is already in the cart, and otherwise appends it with quantity 1. After each
 * change the adapter is rebuilt, the total is recomputed and the item counter in
 * ActivityCrearComanda is updated. Tapping a row opens a popup and stores the row index in
 * auxclick. actualizarCarrito, añadirObservacion and cambiarPrecioArticulo later edit the row at
 * that index, so they rely on carritoClick having picked the right row first. Confirming passes
 * the whole list to the order fragment.
 */
package com.selnebex.adminpos.ApartadoRestaurante.CrearComanda;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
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

import java.util.ArrayList;

public class FragmentComandaCarrito extends Fragment implements Adaptador_CarritoComanda.carritoCuentaListener {
    private RecyclerView carrito;
    private TextView TotalCarrito;
    /**
     * auxclick is the index of the last row tapped. contadorCarrito is the sum of the quantities,
     * each cut to a whole number.
     */
    private int auxclick, contadorCarrito = 0;
    private ArrayList<CarritoComandas> listCarrito;
    private Adaptador_CarritoComanda adap;
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_comanda_carrito, container, false);
        activity = getActivity();

        carrito = v.findViewById(R.id.carro);
        ImageButton confirmar = v.findViewById(R.id.confirmar);
        carrito.setLayoutManager(new GridLayoutManager(activity, 1));
        TotalCarrito = v.findViewById(R.id.TotalCarrito);

        listCarrito = new ArrayList<>();

        confirmar.setOnClickListener(view -> {
            // An empty cart is never sent on; the user only gets a toast.
            if (!listCarrito.isEmpty()) {
                ActivityCrearComanda.fragmentpedidos.añadirPedido(listCarrito);
            } else {
                Toast.makeText(activity, "No tiene productos en el carrito", Toast.LENGTH_SHORT).show();
            }
        });
        return v;
    }

    @SuppressLint("SetTextI18n")
    public void añadirCarrito(CatalogoComandas catalogoComandas) {

        // New rows start with quantity 1 and an observation of a single space, which carritoClick
        // treats as empty because it trims the text.
        if (listCarrito.isEmpty()) {
            listCarrito.add(new CarritoComandas(catalogoComandas.getDescripcion(),
                    catalogoComandas.getId(),
                    catalogoComandas.getPrecio(),
                    1,
                    catalogoComandas.getThumbnaill(),
                    " ",
                    catalogoComandas.getTipo()));

        } else {
            int completo = 0;
            // The loop does not stop at the first match, so every row with the same id is
            // incremented. Since this method appends a product only when no row matches, it never
            // creates such duplicates itself.
            for (int i = 0; i < listCarrito.size(); i++) {
                if (listCarrito.get(i).getId() == catalogoComandas.getId()) {
                    listCarrito.get(i).setCantidad(listCarrito.get(i).getCantidad() + 1);
                    completo = 1;
                }
            }
            if (completo == 0) {
                listCarrito.add(new CarritoComandas(catalogoComandas.getDescripcion(),
                        catalogoComandas.getId(),
                        catalogoComandas.getPrecio(), 1,
                        catalogoComandas.getThumbnaill(),
                        " ",
                        catalogoComandas.getTipo()));

            }
        }
        // The adapter is recreated on each change rather than notified, and the other editing
        // methods below do the same.
        adap = new Adaptador_CarritoComanda(activity, listCarrito, this);
        carrito.setAdapter(adap);
        TotalCarrito.setText(TotalCarrito());
        actualizarContador();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void carritoClick(final int position, View viewitem) {
        PopupMenu popup = new PopupMenu(activity, viewitem);

        popup.getMenuInflater().inflate(R.menu.menu_carrito_comanda, popup.getMenu());
        // The menu title changes only when the observation contains something other than
        // whitespace.
        if (!listCarrito.get(position).getObservaciones().trim().isEmpty()) {
            popup.getMenu().findItem(R.id.observacion).setTitle("Modificar observaciones");
        }
        popup.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            if (id == R.id.observacion) {
                ObservacionesComanda observacionesComanda = new ObservacionesComanda(listCarrito.get(position), listCarrito.get(position).getObservaciones());
                observacionesComanda.show(getFragmentManager(), "dialog observaciones");
                return true;
            } else if (id == R.id.modificar) {
                DialogCotizaciones modificar = new DialogCotizaciones();
                modificar.show(getFragmentManager(), "dialog cotizaciones");
                return true;
            } else if (id == R.id.precios) {
                // The total is set again right after the dialog is shown, before the user has
                // entered a price, so it still reflects the old prices. The new price arrives
                // later through cambiarPrecioArticulo, which recomputes the total.
                DialogCambiarPreciosComanda cambiarPrecios = new DialogCambiarPreciosComanda(listCarrito.get(position).getId(), false);
                cambiarPrecios.show(getFragmentManager(), "dialog precios");
                TotalCarrito.setText(TotalCarrito());
                return true;
            } else {
                return false;
            }
        });

        popup.show();
        auxclick = position;
    }

    @SuppressLint("SetTextI18n")
    public void actualizarCarrito(double cantidad, boolean borrar) {
        if (borrar) {
            // Removes the row at the stored index. With borrar false, the quantity is replaced
            // rather than added to.
            listCarrito.remove(auxclick);
        } else {
            listCarrito.get(auxclick).setCantidad(cantidad);
        }

        adap = new Adaptador_CarritoComanda(activity, listCarrito, this);
        carrito.setAdapter(adap);
        TotalCarrito.setText(TotalCarrito());
        actualizarContador();
    }

    /**
     * Starts a fresh list rather than clearing the old one, and actualizarContador then hides the
     * counter because the list is empty.
     */
    public void limpiarCarrito() {
        listCarrito = new ArrayList<>();
        auxclick = 0;
        contadorCarrito = 0;
        carrito.setAdapter(null);
        TotalCarrito.setText("$00.00");
        actualizarContador();

    }

    @SuppressLint("SetTextI18n")
    public void actualizarContador() {
        contadorCarrito = 0;

        if (listCarrito.isEmpty()) {
            ActivityCrearComanda.RLContador.setVisibility(View.GONE);
        } else {
            for (int i = 0; i < listCarrito.size(); i++) {
                // Each quantity is cut to an int before it is added. For example, 2.5 and 1.5
                // count as 2 + 1 = 3.
                contadorCarrito += (int) listCarrito.get(i).getCantidad();
            }

            ActivityCrearComanda.contador.setText("" + contadorCarrito);
            ActivityCrearComanda.RLContador.setVisibility(View.VISIBLE);
        }
    }

    public void añadirObservacion(String observacion) {
        listCarrito.get(auxclick).setObservaciones(observacion);
        adap = new Adaptador_CarritoComanda(activity, listCarrito, this);
        carrito.setAdapter(adap);
    }

    @SuppressLint("SetTextI18n")
    public void cambiarPrecioArticulo(String precio) {
        listCarrito.get(auxclick).setPrecio(Herramientas.StringParseToDouble(precio));
        adap = new Adaptador_CarritoComanda(activity, listCarrito, this);
        carrito.setAdapter(adap);
        TotalCarrito.setText(TotalCarrito());
    }

    @SuppressLint("SetTextI18n")

    public void modificarPedido(ArrayList<CarritoComandas> carrito, int posicion, int Persona) {
        // Verifica si el carrito está vacío
        if (listCarrito.isEmpty()) {
            listCarrito = carrito;

            adap = new Adaptador_CarritoComanda(activity, listCarrito, this);
            this.carrito.setAdapter(adap);

            ActivityCrearComanda.pager.setCurrentItem(2);

            ActivityCrearComanda.fragmentpedidos.obtenerPersonaPosision(Persona, posicion);
            TotalCarrito.setText(TotalCarrito());
        } else {
            Toast.makeText(activity, "Ya tiene productos en el carrito", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each quantity is multiplied by the price, including fractional quantities. Example:
     * 3 × 2.50 adds 7.50, and 0.5 × 4.00 adds 2.00.
     */
    public String TotalCarrito() {
        double total = 0;
        for (CarritoComandas carritoTotal : listCarrito) {
            total += carritoTotal.getCantidad() * carritoTotal.getPrecio();
        }
        // Formatting of the sum is left to Herramientas, and only the "Total: $" prefix is added
        // here.
        return "Total: $" + Herramientas.StringFormatterMoney(total);
    }
}
