/*
 * Lists the ingredients of one database and opens the entry dialog for the one tapped.
 * onCreateView starts a load right away and again on each swipe. The POST sends basedatos, and the
 * reply's "Ingredientes" array replaces the contents of modelolistaIngredientes, which is then
 * shown. entrada lets other code put search results into the same list. A tap reads
 * modelolistaIngredientes at the tapped position and passes that ingredient's id, stock and name
 * to Dialog_Entrada_Ingredientes, along with this fragment's user and database.
 */
package com.selnebex.adminpos.ApartadoConfigurarRestaurante.MovimientosIngredientes;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Ingredientes extends Fragment implements AdaptadorIngredientes.Ingredienteslistener {

    private RecyclerView listaIngredientes;
    private SwipeRefreshLayout refresh;
    private AdaptadorIngredientes adaptadorIngredientes;
    private ArrayList<ModeloIngredientes> modelolistaIngredientes;

    private final String basedatos, usuario;
    private Activity activity;

    public Fragment_Ingredientes(String usuario, String basedatos) {
        this.basedatos = basedatos;
        this.usuario = usuario;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View patth = inflater.inflate(R.layout.fragment_inventario__productos, container, false);
        activity = getActivity();
        // Created per view, before the first load, because both the response and entrada clear and
        // refill it.
        modelolistaIngredientes = new ArrayList<>();
        listaIngredientes = patth.findViewById(R.id.list_prod);
        refresh = patth.findViewById(R.id.recargardatos);
        listaIngredientes.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Loads as soon as the view exists; the progress dialog covers this first load.
        refrescarlista();
        refresh.setOnRefreshListener(() -> {
            refrescarlista();
            // The swipe spinner is stopped at once because the progress dialog shows the load in
            // its place.
            refresh.setRefreshing(false);
        });

        return patth;
    }

    public void refrescarlista() {
        // Opened before queuing; both the success and the error callbacks close it.
        DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
        ObtenerWebServiceIngredientes();
    }

    public void ObtenerWebServiceIngredientes() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-service.example/wbs/Obtener_Ingredientes.php",
                response -> {
                    // Cleared when the reply arrives, so a refresh replaces the items rather than
                    // appending, and a failed request leaves the rows shown and the list taps read
                    // as they were.
                    modelolistaIngredientes.clear();
                    try {
                        JSONObject obj = new JSONObject(response);
                        JSONArray nombres2 = obj.getJSONArray("Ingredientes");
                        for (int i = 0; i < nombres2.length(); i++) {
                            JSONObject jsonObjectPedidos = nombres2.getJSONObject(i);
                            // Existencia is read as a double here, and Fecha and NombreMedida are
                            // kept alongside the other fields.
                            ModeloIngredientes modeloPedidos = new ModeloIngredientes(jsonObjectPedidos.getInt("Ingrediente"), jsonObjectPedidos.getDouble("Existencia"), jsonObjectPedidos.getInt("Medida"), jsonObjectPedidos.getString("Nombre"), jsonObjectPedidos.getString("Fecha"), jsonObjectPedidos.getString("Usuario"), jsonObjectPedidos.getString("BaseDatos"), jsonObjectPedidos.getString("NombreMedida"));
                            modelolistaIngredientes.add(modeloPedidos);
                        }
                    } catch (JSONException e) {
                        // Parsing stops at the first bad element, but the earlier ones stay and
                        // are shown.
                        e.printStackTrace();
                    }
                    DialogUtils.dismissProgressDialog(activity);
                    // An empty result clears the adapter so no stale rows remain visible.
                    if (modelolistaIngredientes.isEmpty()) {
                        listaIngredientes.setAdapter(null);
                    } else {
                        adaptadorIngredientes = new AdaptadorIngredientes(modelolistaIngredientes, this, 2);
                        listaIngredientes.setAdapter(adaptadorIngredientes);
                    }
                }, error -> {
            DialogUtils.dismissProgressDialog(activity);
            refresh.setRefreshing(false);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                param.put("basedatos", basedatos);
                return param;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    @Override
    public void IngredientesClick(int position) {

        // Positions index modelolistaIngredientes, so they are correct only while the shown
        // adapter lists the same items in the same order.
        Dialog_Entrada_Ingredientes newFragment = new Dialog_Entrada_Ingredientes(modelolistaIngredientes.get(position).getIngrediente(), modelolistaIngredientes.get(position).getExistencia(), modelolistaIngredientes.get(position).getNombre(), usuario, basedatos);
        newFragment.show(getFragmentManager(), "Cantidad_Entradas");
    }

    /**
     * Puts the given search results in the list that taps read. With vacio true the list view is
     * emptied; otherwise the given list is shown.
     */
    public void entrada(ArrayList<ModeloIngredientes> modeloIngredientes, Boolean vacio) {
        modelolistaIngredientes.clear();
        // Copied into the field list so taps read the search results rather than the last load.
        modelolistaIngredientes.addAll(modeloIngredientes);
        if (vacio) {
            listaIngredientes.setAdapter(null);
            return;
        }
        // Built on the argument list, which now holds the same items in the same order as
        // modelolistaIngredientes, so tapped positions match.
        adaptadorIngredientes = new AdaptadorIngredientes(modeloIngredientes, this, 2);
        listaIngredientes.setAdapter(adaptadorIngredientes);
    }

}
