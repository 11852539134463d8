/*
 * Loads the enabled brands into a RecyclerView when the view is created and on every
 * swipe-to-refresh, posting basedatos and Modo "1" through the shared Volley queue. The rows go
 * into public static lists and adapters that ActivityMarcas's search also rewrites and reattaches.
 * The add button rotates and opens the Entrada_Texto dialog set up for creating a brand. A
 * progress dialog is shown before each request and dismissed on success, on a JSON error and on a
 * network error.
 */
package com.selnebex.adminpos.ApartadoRegistro.Marcas;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.AdaptadoresMarcas;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.AdaptadoresVacios;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.Entrada_Texto;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.datosmarcas;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Marcas extends Fragment {

    /**
     * Static so ActivityMarcas can reattach it without a reference to the fragment; rebuilt after
     * every successful load.
     */
    public static AdaptadoresMarcas adapter;
    public static AdaptadoresVacios adaptervacio;
    public static RecyclerView lista;
    /**
     * listamarcas and auxlista stay index-aligned: every row adds one datosmarcas and one
     * ID-and-description string.
     */
    public static ArrayList<datosmarcas> listamarcas = new ArrayList<>();
    public static ArrayList<String> auxlista = new ArrayList<>();
    /**
     * Placeholder rows for the empty adapter. The list is cleared before each load, so it holds at
     * most one entry.
     */
    public static ArrayList<String> listadatosvacios = new ArrayList<String>();
    /**
     * Flips on every tap, so the button alternates between 90 and 0 degrees of rotation.
     */
    private boolean click = false;
    public String basedatos;
    private SwipeRefreshLayout refresh;
    private Activity activity;

    public Fragment_Marcas() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_marcas, container, false);

        activity = getActivity();
        basedatos = getActivity().getIntent().getExtras().getString("basedatos");
        refresh = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        ImageButton add = (ImageButton) view.findViewById(R.id.añadir);
        lista = (RecyclerView) view.findViewById(R.id.lv_mosrarmarcas);
        // The dialog is shown before the request starts, so the response and error paths can
        // dismiss it.
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        ConsultarHabilitados();

        add.setOnClickListener(view1 -> {

            click = !click;
            Interpolator intprolator = AnimationUtils.loadInterpolator(getActivity().getBaseContext(), android.R.interpolator.fast_out_slow_in);
            // The rotation is animated from the current angle to the target angle with the
            // fast_out_slow_in interpolator loaded above.
            view1.animate().rotation(click ? 90 : 0).setInterpolator(intprolator).start();

            // Arguments read by Entrada_Texto: the dialog title, the button text and the menu it
            // acts for.
            Bundle bundle = new Bundle();
            bundle.putString("titulo", "CREAR MARCA");
            bundle.putString("boton", "CREAR");
            bundle.putString("menu", "MARCA");

            Entrada_Texto fragment = new Entrada_Texto();
            fragment.setArguments(bundle);
            fragment.show(getFragmentManager(), "Entrada_Texto");
        });

        // A one-column grid, so rows stack like a vertical list.
        lista.setLayoutManager(new GridLayoutManager(getActivity(), 1));

        refresh.setOnRefreshListener(() -> {
            // Detaching the adapter empties the list while the reload runs.
            lista.setAdapter(null);
            DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
            ConsultarHabilitados();
        });

        return view;
    }

    public void ConsultarHabilitados() {
        // All three lists are cleared before the request, so they stay empty until the reply
        // arrives.
        listamarcas.clear();
        auxlista.clear();
        listadatosvacios.clear();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.tienda-central.example/wbs/select_marcasVoley.php", response -> {
            // Stops the swipe spinner for both the first load and a refresh.
            refresh.setRefreshing(false);
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("insertar");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    String usuario = jsonObj.getString("Usuario");
                    String descripcion = jsonObj.getString("Descripcion");
                    listamarcas.add(new datosmarcas(usuario, descripcion));
                    auxlista.add(jsonArray.getJSONObject(i).getString("ID") + "                  " + jsonArray.getJSONObject(i).getString("Descripcion"));

                }
                // With no rows, a single placeholder entry is shown through the empty adapter
                // instead of AdaptadoresMarcas.
                // Built even for an empty list, so that Entrada_Texto can show a new row in it.
                adapter = new AdaptadoresMarcas(getActivity(), listamarcas, auxlista);
                if (listamarcas.isEmpty()) {
                    listadatosvacios.add("SIN MARCAS ACTIVAS");
                    adaptervacio = new AdaptadoresVacios(listadatosvacios);
                    lista.setAdapter(adaptervacio);
                    DialogUtils.dismissProgressDialog(activity);
                } else {
                    lista.setAdapter(adapter);
                    DialogUtils.dismissProgressDialog(activity);
                }

            } catch (JSONException e) {
                // On a JSON error only the dialog is dismissed; the RecyclerView keeps its
                // adapter, which is none after a refresh.
                e.printStackTrace();
                DialogUtils.dismissProgressDialog(activity);
            }

        }, error -> {
            DialogUtils.dismissProgressDialog(activity);
            refresh.setRefreshing(false);
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, " + String.valueOf(error));

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("basedatos", basedatos);
                // Modo "1" matches what the activity's search sends for this tab.
                params.put("Modo", "1");
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);

    }


}//Fin del Fragment
