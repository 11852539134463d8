/*
 * Shows the products of one package in a list and edits that list in memory. The add button opens
 * the product picker, and its pick is merged into the list. Tapping a row offers change or delete.
 * A picked product whose code is already listed raises that row's quantity by one instead of
 * adding a row. Changing a row only rewrites its quantity locally. Delete is the one action here
 * that calls the server, and the row is removed once the server answers.
 */
package com.selnebex.adminpos.ApartadoRegistro.Productos.Paquetes;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.Herramientas;
import com.selnebex.adminpos.Utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class fragmentPaqueteDetalles extends Fragment implements dialogAgregarProducto.DialogAgregarProducto_Listener, AdaptadorProductoPaquetes.clickListener, AdaptadorProductoPaquetes.longClickListener, ModificarProducto.DialogModificarProducto_Listener {

    /**
     * Package ID sent with each delete request.
     */
    private final String id_2;
    public ArrayList<Producto> lista = new ArrayList<>();
    /**
     * Built on lista at field initialization. lista is only changed in place, never replaced, so
     * notifyDataSetChanged reflects every change.
     */
    public AdaptadorProductoPaquetes adaptador = new AdaptadorProductoPaquetes(lista, this, this);
    private SwipeRefreshLayout refresh;
    private Activity activity;

    public fragmentPaqueteDetalles(String id_2) {
        this.id_2 = id_2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_paquete_detalles, container, false);

        activity = getActivity();
        ImageButton agregarProducto = view.findViewById(R.id.agregarProducto);
        RecyclerView lista_productos = view.findViewById(R.id.lista_paquetes);
        refresh = view.findViewById(R.id.refresh);

        // Pull-to-refresh only redraws the in-memory list. Nothing is fetched, and the indicator
        // stops at once.
        refresh.setOnRefreshListener(() -> {
            adaptador.notifyDataSetChanged();
            refresh.setRefreshing(false);
        });

        lista_productos.setLayoutManager(new LinearLayoutManager(view.getContext()));
        lista_productos.setAdapter(adaptador);

        agregarProducto.setOnClickListener(v -> {
            dialogAgregarProducto dialog = new dialogAgregarProducto();
            // Set before show because the picker calls the listener on every product tap.
            dialog.setDialogAgregarProductoListener(this);
            dialog.show(requireActivity().getSupportFragmentManager(), "dialog Agregar Menu");
        });

        return view;
    }

    @Override
    public void Producto(Producto p) {
        boolean productonuevo = true;
        // Stops at the first row with the same product code. The flag both ends the loop and
        // decides whether to append.
        for (int x = 0; x < lista.size() && productonuevo; x++) {
            if (lista.get(x).getProducto().equals(p.getProducto())) {
                // The incoming quantity is ignored and the existing one goes up by one. If it
                // parses to 1.0, the text becomes "2.0".
                lista.get(x).setCantidad("" + (Herramientas.StringParseToDouble(lista.get(x).getCantidad()) + 1));
                productonuevo = false;

            }
        }

        if (productonuevo) {
            lista.add(p);

        }

        adaptador.notifyDataSetChanged();
    }

    @Override
    public void click(int position, View view) {
        // The row is taken now: a delete answer that lands while the menu is open shifts positions.
        Producto producto = lista.get(position);
        PopupMenu popup = new PopupMenu(activity, view);
        popup.getMenuInflater().inflate(R.menu.menu_producto_paquete, popup.getMenu());
        popup.setOnMenuItemClickListener(menuItem -> {
            int itemId = menuItem.getItemId();
            if (itemId == R.id.modificar_producto) {
                ModificarProducto dML = new ModificarProducto(producto);
                dML.setDialogModificarProductoListener(this);
                dML.show(getActivity().getSupportFragmentManager(), "Entrada_Texto");
                return true;
            }
            if (itemId == R.id.eliminar_producto) {
                EliminarPaqueteDetalle(producto);
                return true;
            }
            return false;
        });
        popup.show();
    }

    @Override
    public void ProductoActualizar(Producto p) {
        for (int x = 0; x < lista.size(); x++) {
            if (lista.get(x).getProducto().equals(p.getProducto())) {
                // Only the quantity is copied, passed through a double, so text that parses to 3
                // is stored as "3.0". Other fields of p are ignored, and only the first row with
                // that code changes.
                lista.get(x).setCantidad(Herramientas.StringParseToDouble(p.getCantidad()) + "");
                break;
            }
        }

        adaptador.notifyDataSetChanged();
    }

    private void EliminarPaqueteDetalle(final Producto producto) {
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.backoffice.example/wbs/EliminarPaqueteDetalle.php", response -> {
            // Any successful response removes the row, whatever its content. On a network error
            // the row stays listed.
            lista.remove(producto);
            adaptador.notifyDataSetChanged();
        }, error -> {

        })

        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("basedatos", Admin_Menu.basedatos_aux);
                parametros.put("paquete", id_2);
                parametros.put("producto", producto.getProducto());
                return parametros;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    @Override
    public void longClick(int position, View view) {

    }
}
