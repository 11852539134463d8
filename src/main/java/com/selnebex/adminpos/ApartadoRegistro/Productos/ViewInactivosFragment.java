/*
 * Lists inactive products and packages (activo "0") from the same endpoint as the active view,
 * with a row counter, a description filter and a swipe refresh. The flow is shorter than in the
 * active view: onCreateView and each swipe call obtenerWebServicePOST directly, with no
 * product-limit check. The response fills listaProductosOriginal, and actualizarLista copies it
 * into listaProductos, the list the adapter shows. The adapter's disable action re-enables a
 * product here, and editar does nothing. setActivityListener must be called before a load or
 * re-enable response arrives, because the listener is called without a null check.
 */
package com.selnebex.adminpos.ApartadoRegistro.Productos;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.Herramientas;
import com.selnebex.adminpos.Utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewInactivosFragment extends Fragment implements AdaptadorProductos.IAdaptadorProductosPaquetes {

    private String basedatos;
    private SwipeRefreshLayout swipe;
    private TextView ContadorTickets;
    private RecyclerView.Adapter adapter;
    public ArrayList<Productos> listaProductos = new ArrayList<>();
    public ArrayList<Productos> listaProductosOriginal = new ArrayList<>();
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires a "basedatos" extra on the host activity's intent; without extras, bundle is
        // null and getString throws.
        Bundle bundle = getActivity().getIntent().getExtras();
        View rootView = inflater.inflate(R.layout.fragment_view_inactivos, container, false);
        activity = getActivity();
        basedatos = bundle.getString("basedatos");
        swipe = rootView.findViewById(R.id.refresh);
        RecyclerView recyclerView = rootView.findViewById(R.id.lista_productos);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        ContadorTickets = rootView.findViewById(R.id.ContadorTickets);
        ContadorTickets.setText("0");
        // The progress dialog shows the reload, so the spinner is stopped right away.
        swipe.setOnRefreshListener(() -> {
            DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
            obtenerWebServicePOST();
            swipe.setRefreshing(false);
        });
        // This fragment passes false where the active fragment passes true, on the same adapter
        // class.
        adapter = new AdaptadorProductos(activity, listaProductos, false, this);
        recyclerView.setAdapter(adapter);
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        obtenerWebServicePOST();

        return rootView;
    }

    /**
     * Clears the full list when queued. Existencia is kept as the raw string, not formatted as in
     * the active view, and Precio is formatted as money. An empty array shows a toast and still
     * refreshes the view to zero rows. A network error only closes the dialog.
     */
    public void obtenerWebServicePOST() {

        listaProductosOriginal.clear();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.pos-servicio.example/wbs/Select_Productos_Paquetes.php",
                response -> {
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        if (jsonArray.length() == 0) {
                            Toast.makeText(activity, "No existen productos ", Toast.LENGTH_SHORT).show();
                        } else {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonRespuesta = jsonArray.getJSONObject(i);
                                listaProductosOriginal.add(new Productos(
                                        jsonRespuesta.isNull("ID") ? "" : jsonRespuesta.getString("ID"),
                                        jsonRespuesta.isNull("Descripcion") ? "" : jsonRespuesta.getString("Descripcion"),
                                        jsonRespuesta.isNull("Existencia") ? "" : jsonRespuesta.getString("Existencia"),
                                        jsonRespuesta.isNull("Precio") ? "" : Herramientas.StringFormatterMoney(jsonRespuesta.getString("Precio")),
                                        jsonRespuesta.isNull("Detalles") ? "" : jsonRespuesta.getString("Detalles"),
                                        jsonRespuesta.isNull("Clasificacion") ? "" : jsonRespuesta.getString("Clasificacion"),
                                        jsonRespuesta.isNull("Tipo") ? "" : jsonRespuesta.getString("Tipo"),
                                        jsonRespuesta.optString("Cocina", "")
                                ));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    DialogUtils.dismissProgressDialog(activity);
                    actualizarLista();
                }, error -> DialogUtils.dismissProgressDialog(activity)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("basedatos", basedatos);
                parametros.put("activo", "0");
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Clears the shown list before the adapter check, refills it from the full list, updates the
     * counter and notifies the host.
     */
    public void actualizarLista() {

        listaProductos.clear();
        if (adapter == null) {
            Log.e("ActualizarLista", "El adaptador no está inicializado");
            return;
        }
        listaProductos.addAll(listaProductosOriginal);
        adapter.notifyDataSetChanged();
        ContadorTickets.setText("" + listaProductos.size());
        listenerFragmentInactivos.actualizarBusquedaInactivos();


    }

    /**
     * Case-insensitive substring filter on the description: "caf" matches "Café". An empty query
     * keeps every row.
     */
    public void BuscarProducto(String query) {
        listaProductos.clear();

        for (Productos product : listaProductosOriginal) {
            if (product.getDescripcion().toLowerCase().contains(query.toLowerCase())) {
                listaProductos.add(product);
            }
        }
        adapter.notifyDataSetChanged();
        ContadorTickets.setText("" + listaProductos.size());

    }

    /**
     * Re-enables the product at Posicion in the shown, possibly filtered, list. JsonObjectRequest
     * needs a JSON object in the reply; any other reply goes to the error listener. Both outcomes
     * ask the host to refresh, and only success shows the toast.
     */
    @Override
    public void inhabilitar(int Posicion, View v) {
        String url = "https://api.pos-servicio.example/wbs/habilitar_productos.php?Producto=" + listaProductos.get(Posicion).getID();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, response -> {
            listenerFragmentInactivos.actualizarInactivos();
            Toast.makeText(activity, "Producto Habilitado", Toast.LENGTH_SHORT).show();
        }, error -> {
            listenerFragmentInactivos.actualizarInactivos();
        });

        VolleySingleton.getInstance(activity).addToRequestQueue(request);

    }

    @Override
    public void editar(int Posicion, View v) {
        // Los productos inactivos no se editan
    }

    /**
     * Set only through setActivityListener.
     */
    private ListenerFragmentInactivos listenerFragmentInactivos;

    public interface ListenerFragmentInactivos {
        void actualizarBusquedaInactivos();
        void actualizarInactivos();
    }

    public void setActivityListener(ListenerFragmentInactivos listener) {
        this.listenerFragmentInactivos = listener;
    }
}
