/*
 * Loads the people on one table's order and the buffet each one has, using two chained POST
 * requests. obtenerComanda asks for the order id of a table and keeps it in comandaWebService.
 * When the id is non-empty, obtenerBuffetPersonas uses it to fetch one row per person and shows
 * them. A tap on a row opens DialogCambiarBuffetPersona for that person. The progress dialog
 * opened by obtenerComanda is dismissed at every end of the chain, on success, on an empty result
 * or on a network error. onCreateView must run first, because both requests use activity and
 * lista.
 */
package com.selnebex.adminpos.ApartadoRestaurante.CambiarBuffet;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cambiar_Buffet_Personas extends Fragment implements AdaptadorCambiarBuffetPersonas.CambiarBuffetListener {

    /**
     * The list shown by the adapter. It is cleared at the start of each load and refilled by the
     * second request.
     */
    private final ArrayList<ModeloPersonasBuffet> modelo = new ArrayList<>();
    private RecyclerView lista;
    private Activity activity;
    private AdaptadorCambiarBuffetPersonas adaptador;
    /**
     * The order id found by the first request and sent by the second. An empty value means the
     * table has no order.
     */
    private String comandaWebService = "";
    /**
     * The table id from the last obtenerComanda call. It is null until that method runs.
     */
    private String cargarmesa;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vista = inflater.inflate(R.layout.fragment_cambiar_buffet_personas, container, false);
        activity = getActivity();

        lista = (RecyclerView) vista.findViewById(R.id.personas);

        // A one-column grid lays the rows out as a plain vertical list.
        GridLayoutManager layoutManager = new GridLayoutManager(activity,1);
        lista.setLayoutManager(layoutManager);
        return vista;

    }

    /**
     * Repeats the load for the last table. The change dialog calls this after a successful update.
     */
    public void refrescar(){
        obtenerComanda(cargarmesa);
    }

    public void obtenerComanda(String Mesa) {

        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        // Resets the shared state before the request, so an empty reply or an error cannot keep
        // the previous order id or rows.
        cargarmesa= Mesa;
        modelo.clear();
        comandaWebService = "";
        StringRequest solicitud = new StringRequest(StringRequest.Method.POST, "https://www.tpv-restaurante.example/wbs/ObtenerComandaVoley.php",
                response -> {
                    try {
                        JSONObject jsonres = new JSONObject(response);
                        JSONArray json = jsonres.getJSONArray("Imprimir");
                        for (int i = 0; i < json.length(); i++) {

                            JSONObject jsonobject = json.getJSONObject(i);
                            // When several entries come back, the last entry's Comanda is the one
                            // kept. An empty array leaves the value as "".
                            comandaWebService = jsonobject.getString("Comanda");

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A missing order, including a reply whose "Imprimir" array could not be
                    // parsed, clears the list and closes the progress dialog here. Otherwise the
                    // second request closes it.
                    if (comandaWebService.isEmpty())
                    {
                        lista.setAdapter(null);
                        Toast.makeText(activity, "No hay una comanda en esa mesa", Toast.LENGTH_SHORT).show();
                        DialogUtils.dismissProgressDialog(activity);
                    }
                    else
                    {
                        obtenerBuffetPersonas();
                        
                    }
                }, error -> {
            lista.setAdapter(null);
            DialogUtils.dismissProgressDialog(activity);
            Toast.makeText(activity, "Ocurrio un error en la conexion, compruebe su conexion a internet", Toast.LENGTH_SHORT).show();
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, " + String.valueOf(error));
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<String, String>();
                parametros.put("basedatos", Admin_Menu.basedatos_aux);
                // Sends the method argument, which is the same value just stored in cargarmesa.
                parametros.put("mesa", Mesa);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(solicitud);
    }

    public void obtenerBuffetPersonas() {

        StringRequest solicitud = new StringRequest(StringRequest.Method.POST, "https://www.tpv-restaurante.example/wbs/ObtenerBuffetPersonasComanda.php",
                response -> {
                    try {
                        JSONObject jsonres = new JSONObject(response);
                        JSONArray json = jsonres.getJSONArray("Buffets");
                        for (int i = 0; i < json.length(); i++) {
                            JSONObject jsonobject = json.getJSONObject(i);
                            // Each row also stores the order id so the dialog can send it. The
                            // "descripcion" field becomes nombrebuffet, which is the name the rows
                            // show.
                            modelo.add(new ModeloPersonasBuffet
                                    (comandaWebService,jsonobject.getString("Persona"),jsonobject.getString("Precio"),
                                            jsonobject.getString("Buffet"), jsonobject.getString("descripcion")));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // An empty result clears the list without a toast.
                    if (modelo.isEmpty())
                    {
                        lista.setAdapter(null);
                        DialogUtils.dismissProgressDialog(activity);
                    }
                    else
                    {
                        // The adapter wraps modelo itself and uses this fragment as the tap
                        // listener, so a click position indexes modelo directly.
                        adaptador = new AdaptadorCambiarBuffetPersonas(activity,modelo,this);
                        lista.setAdapter(adaptador);
                        DialogUtils.dismissProgressDialog(activity);
                    }
                }, error -> {
            lista.setAdapter(null);
            DialogUtils.dismissProgressDialog(activity);
            Toast.makeText(activity, "Ocurrio un error en la conexion, compruebe su conexion a internet", Toast.LENGTH_SHORT).show();
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, " + String.valueOf(error));
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<String, String>();
                // comandaWebService is read when Volley builds the request body, and by then the
                // first request has already set it.
                parametros.put("comanda", comandaWebService);
                parametros.put("basedatos", Admin_Menu.basedatos_aux);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(solicitud);
    }


    @Override
    public void cambiarBuffetClick(int position) {

        // The tapped position indexes modelo. The dialog receives that row's price, buffet name,
        // order id and person, plus the session database.
        DialogCambiarBuffetPersona cambiarBuffetPersona = new DialogCambiarBuffetPersona(
                modelo.get(position).getPrecio(),Admin_Menu.basedatos_aux, modelo.get(position).getNombrebuffet(),
                modelo.get(position).getComanda(),modelo.get(position).getPersona());
        cambiarBuffetPersona.show(getFragmentManager(), "");
    }
}
