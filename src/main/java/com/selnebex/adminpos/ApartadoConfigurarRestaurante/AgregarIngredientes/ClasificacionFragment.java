/*
 * Loads the ingredient classifications for the restaurant's database into a static list and shows
 * them in a list with swipe-to-refresh. It also opens a dialog to create or edit a classification.
 * The list is static and shared with AgregarIngredientesFragment, which reads it to turn
 * classification IDs into names. So every reload here first empties what that fragment sees, until
 * the response arrives. The dialog reports back through refrescar, which reloads the list.
 */
package com.selnebex.adminpos.ApartadoConfigurarRestaurante.AgregarIngredientes;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.ErrorLogger;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens both for row taps from its adapter and for results from the classification dialog.
 */
public class ClasificacionFragment extends Fragment implements AdaptadorClasificaciones.ClasificacionesListener, DialogoClasificaciones.DialogClasificaciones_Listener {
    private RecyclerView listaClasificacionesIngredientes;
    /**
     * Static and shared: its contents outlive any one view and are read by
     * AgregarIngredientesFragment for ingredient rows and dialogs.
     */
    public static ArrayList<ModeloClasificaciones> listaClasificaiones = new ArrayList<>();
    private Activity activity;
    private String usuario, basedatos;
    private SwipeRefreshLayout refresh;
    /**
     * Static, so it holds the adapter of the most recent Init.
     */
    public static AdaptadorClasificaciones adaptadorClasificacionesa;

    private FloatingActionButton agregarClasificacion;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_clasificacionesingredientes, container, false);
        Init(view);
        return view;
    }

    private void Init(View view) {
        usuario = getActivity().getIntent().getExtras().getString("usuario");
        basedatos = getActivity().getIntent().getExtras().getString("basedatos");
        activity = getActivity();
        agregarClasificacion = (FloatingActionButton) view.findViewById(R.id.agregarClasificacion);
        listaClasificacionesIngredientes = view.findViewById(R.id.listaClasificacion);
        listaClasificacionesIngredientes.setLayoutManager(new LinearLayoutManager(requireContext()));
        refresh = view.findViewById(R.id.refreshClasificacion);
        // The adapter wraps the static list directly, so clear/add followed by
        // notifyDataSetChanged updates the view.
        adaptadorClasificacionesa = new AdaptadorClasificaciones(listaClasificaiones,getContext(),this);
        listaClasificacionesIngredientes.setAdapter(adaptadorClasificacionesa);

        // The load runs on every view creation, replacing whatever the static list held.
        ObtenerWebServiceClasificaciones();


        agregarClasificacion.setOnClickListener(view1 -> {
            // New-classification dialog: empty description and Terminado, ID "0", following the
            // constructor order used in IngredientesClick.
            DialogoClasificaciones dialog = new DialogoClasificaciones("","","0",basedatos);
            dialog.setDialogClasificaciones_Listener(this);
            dialog.show(requireActivity().getSupportFragmentManager(),"dialog Agregar Menu");
        });

        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

            @Override
            public void onRefresh() {
                // The spinner is stopped at once; ObtenerWebServiceClasificaciones shows its own
                // progress dialog.
                ObtenerWebServiceClasificaciones();
                refresh.setRefreshing(false);
            }
        });
    }

    public void ObtenerWebServiceClasificaciones() {
        // Clearing here also empties the names AgregarIngredientesFragment resolves until the
        // response refills the list.
        listaClasificaiones.clear();
        adaptadorClasificacionesa.notifyDataSetChanged();

        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-server.example/wbs/ObtenerIngredientesClasificaciones.php",
                response -> {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        JSONArray array = jsonObj.getJSONArray("Clasificaciones");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject   jsonObject = array.getJSONObject(i);
                            // Fecha arrives as a nested object with a "date" string. Only the part
                            // before the first dot is kept, and a value without a dot is kept
                            // whole.
                            JSONObject fechaObject = jsonObject.getJSONObject("Fecha");
                            String fechaString = fechaObject.getString("date");
                            String[] Fecha = fechaString.split("\\.");
                            listaClasificaiones.add(new ModeloClasificaciones(jsonObject.getString("ID"),
                                    jsonObject.getString("Descripcion"),
                                    Fecha[0],
                                    jsonObject.getString("Terminado"),
                                    jsonObject.getString("BaseDatos")));

                        }

                    } catch (JSONException e) {
                        // Rows parsed before the failure stay in the list. The error is also sent
                        // through ErrorLogger with this method's name.
                        DialogUtils.dismissProgressDialog(activity);
                        Log.e("ObtenerWebServiceClasificaciones: ", e.toString());
                        Toast.makeText(getActivity(), "Error en ObtenerWebServiceClasificaciones", Toast.LENGTH_SHORT).show();
                        ErrorLogger.getInstance(activity, usuario, basedatos)
                                .logError(e.toString(), "ClasificacionFragment.ObtenerWebServiceClasificaciones");

                    }


                    // Runs after both success and parse failure, so the dialog is dismissed and
                    // the list redrawn either way.
                    DialogUtils.dismissProgressDialog(activity);
                    adaptadorClasificacionesa.notifyDataSetChanged();
                },
                error -> {
                    Log.e("ObtenerWebServiceClasificaciones: ", error.toString());
                    DialogUtils.dismissProgressDialog(activity);
                    Toast.makeText(getActivity(), "Error en ObtenerWebServiceClasificaciones", Toast.LENGTH_SHORT).show();
                    refresh.setRefreshing(false);

                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                // This request sends the key "BaseDatos", while the search request sends
                // "basedatos".
                map.put("BaseDatos", basedatos);
                return map;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Same parsing as ObtenerWebServiceClasificaciones, but it sends the activity's search text
     * and reports how many classifications matched.
     */
    public void ObtenerWebServiceClasificacionesBusqueda() {
        listaClasificaiones.clear();
        adaptadorClasificacionesa.notifyDataSetChanged();

        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-server.example/wbs/BuscarIngredientesClasificaciones.php",
                response -> {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        JSONArray array = jsonObj.getJSONArray("Clasificaciones");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject   jsonObject = array.getJSONObject(i);
                            JSONObject fechaObject = jsonObject.getJSONObject("Fecha");
                            String fechaString = fechaObject.getString("date");
                            String[] Fecha = fechaString.split("\\.");
                            listaClasificaiones.add(new ModeloClasificaciones(jsonObject.getString("ID"),
                                    jsonObject.getString("Descripcion"),
                                    Fecha[0],
                                    jsonObject.getString("Terminado"),
                                    jsonObject.getString("BaseDatos")));

                        }
                        // The count toast is shown on success, on a parse failure and on a network
                        // error; on failure it counts only rows added so far.
                        Toast.makeText(getActivity(), "Se encontraron "+listaClasificaiones.size()+" resultados", Toast.LENGTH_SHORT).show();

                    } catch (JSONException e) {
                        DialogUtils.dismissProgressDialog(activity);
                        Log.e("ObtenerWebServiceClasificaciones: ", e.toString());
                        Toast.makeText(getActivity(), "Se encontraron "+listaClasificaiones.size()+" resultados", Toast.LENGTH_SHORT).show();
                        ErrorLogger.getInstance(activity, usuario, basedatos)
                                .logError(e.toString(), "ClasificacionFragment.ObtenerWebServiceClasificacionesBusqueda");

                    }

                    DialogUtils.dismissProgressDialog(activity);
                    adaptadorClasificacionesa.notifyDataSetChanged();
                },
                error -> {
                    Log.e("ObtenerWebServiceClasificaciones: ", error.toString());
                    DialogUtils.dismissProgressDialog(activity);
                    Toast.makeText(getActivity(), "Se encontraron "+listaClasificaiones.size()+" resultados", Toast.LENGTH_SHORT).show();
                    refresh.setRefreshing(false);

                }) {

            @Override
            protected Map<String, String> getParams() {
                // The search text is read when Volley asks for the body, and the host must be an
                // ActivityAgregarIngredientes for the cast to succeed.
                String searchText = ((ActivityAgregarIngredientes)requireActivity()).getTxtBuscarText();
                Map<String, String> params = new HashMap<>();
                params.put("basedatos", basedatos);
                params.put("DescripcionBusqueda", searchText);
                return params;

            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    @Override
    public void IngredientesClick(int position) {

        // Passes description, Terminado and ID of the tapped row, the same order used for a new
        // classification.
        DialogoClasificaciones dialog = new DialogoClasificaciones(listaClasificaiones.get(position).getDescripcion(),
                                                                    listaClasificaiones.get(position).getTerminado(),
                                                                    listaClasificaiones.get(position).getID(),
                                                                    basedatos);
        dialog.setDialogClasificaciones_Listener(this);
        dialog.show(requireActivity().getSupportFragmentManager(),"dialog Agregar Menu");
    }

    /**
     * Always shows the message, even if empty, then reloads the whole list with its own progress
     * dialog.
     */
    @Override
    public void refrescar(String mensaje) {
        Toast.makeText(getContext(), mensaje, Toast.LENGTH_SHORT).show();
        ObtenerWebServiceClasificaciones();
    }
}
