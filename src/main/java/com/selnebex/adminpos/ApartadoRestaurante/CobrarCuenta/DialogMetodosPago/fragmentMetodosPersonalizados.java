/*
 * Loads the custom payment methods from a web service into a one-column list and keeps the amount
 * the user types for each one. onCreateView wraps the shared list in the adapter and then starts a
 * POST request. Its response handler refills that same list with entries whose amount starts at 0
 * and refreshes the adapter. Each edit in a row parses the text into that row's amount and then
 * notifies the registered listener.
 */
package com.selnebex.adminpos.ApartadoRestaurante.CobrarCuenta.DialogMetodosPago;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.Admin_Menu;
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

public class fragmentMetodosPersonalizados extends Fragment implements AdaptadorMetodosCobrar.OnTextChangeListener {
    private RecyclerView recyclerView;
    private Activity activity;
    /**
     * Public so the host can read each method's amount. The adapter holds this same instance, so
     * in-place changes show up after a notify.
     */
    public ArrayList<ModeloMetodosCobrar> modeloMetodoCobrars;
    private fragmentMetodosPersonalizadosListener listener;
    private AdaptadorMetodosCobrar adaptadorMetodos;

    public fragmentMetodosPersonalizados(){
        // Created in the constructor so it exists before onCreateView hands it to the adapter.
        modeloMetodoCobrars = new ArrayList<>();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_metodos_pago_personalizados, container, false);
        activity = getActivity();
        recyclerView = view.findViewById(R.id.recyclerView);
        // A span count of 1 lays the grid out as a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(activity,1));
        adaptadorMetodos = new AdaptadorMetodosCobrar(modeloMetodoCobrars,this);
        recyclerView.setAdapter(adaptadorMetodos);
        // Must run after the adapter is set, because both request callbacks call
        // notifyDataSetChanged on adaptadorMetodos.
        ObtenerMetodosPago();
        return view;
    }

    private void ObtenerMetodosPago() {
        DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
        // Cleared before each request so that recreating the view does not duplicate entries in
        // the list the adapter shares.
        modeloMetodoCobrars.clear();
        StringRequest request = new StringRequest(Request.Method.POST,"https://www.pos-service.example/wbs/ObtenerMetodosPago.php",response -> {
            JSONObject respuestaJSON = null;
            try {
                respuestaJSON = new JSONObject(response);
                JSONArray jsonArray = respuestaJSON.getJSONArray("Metodos");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // optInt and optString give 0 and an empty string for missing keys, so an
                    // incomplete entry is still added.
                    modeloMetodoCobrars.add(new ModeloMetodosCobrar(jsonObject.optInt("ID"),
                            jsonObject.optString("Descripcion"),
                           0));
                }
            } catch (JSONException e) {
                // Entries parsed before the failure stay in the list, and the code below still
                // refreshes the list and closes the dialog.
                e.printStackTrace();
            }
            adaptadorMetodos.notifyDataSetChanged();
            DialogUtils.dismissProgressDialog(activity);
        },error -> {
            // On a network error the list stays empty from the earlier clear, and closing the
            // dialog keeps the screen usable.
            adaptadorMetodos.notifyDataSetChanged();
            DialogUtils.dismissProgressDialog(activity);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<String, String>();
                // Sends the database name held in Admin_Menu.basedatos_aux together with the mode
                // value "1".
                params.put("basedatos",Admin_Menu.basedatos_aux);
                params.put("modo","1");
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    @Override
    public void onTextChanged(int position, String text) {
        // The position indexes the shared list directly, so adapter positions must match list
        // order.
        modeloMetodoCobrars.get(position).setImporte(Herramientas.StringParseToDouble(text));
        // setFragmentMetodosPersonalizadosListener must be called before the first edit, because
        // the call goes straight to the listener field.
        listener.onTextChangedPersonalizados();
    }

    public static interface fragmentMetodosPersonalizadosListener{
        void onTextChangedPersonalizados();
    }

    public void setFragmentMetodosPersonalizadosListener(fragmentMetodosPersonalizadosListener listener){
        this.listener = listener;
    }
}
