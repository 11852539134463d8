/*
 * Loads the disabled brands into a RecyclerView when the view is created and on every
 * swipe-to-refresh, posting basedatos and Modo "0" through the shared Volley queue. The rows go
 * into public static lists and adapters that ActivityMarcas's search also rewrites and reattaches.
 * A progress dialog is shown before each request and dismissed on success, on a JSON error and on
 * a network error.
 */
package com.selnebex.adminpos.ApartadoRegistro.Marcas;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.AdaptadorMarcarInhabilitadas;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.AdaptadoresVacios;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.datosmarcasin;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_MarcaDesh extends Fragment {
    /**
     * Static so ActivityMarcas can reattach the adapter without a reference to the fragment;
     * reassigned every time the view is created.
     */
    public  static  RecyclerView lista;
    public static AdaptadorMarcarInhabilitadas adapter;
    public static AdaptadoresVacios adaptervacio;
    /**
     * Kept index-aligned with auxlistamarca: each row adds one entry to both lists.
     */
    public static ArrayList<datosmarcasin> listamarcasin = new ArrayList<>();
    public static ArrayList<String> auxlistamarca = new ArrayList<String>();
    private Activity activity;
    public String basedatos;
    private SwipeRefreshLayout refresh;
    /**
     * Placeholder rows for the empty adapter. The list is cleared before each load, so it holds at
     * most one entry.
     */
    public  static  ArrayList<String> listadatosvacios = new ArrayList<String>();
    public Fragment_MarcaDesh(){}
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_marcas, container, false);

        activity = getActivity();
        basedatos = getActivity().getIntent().getExtras().getString("basedatos");
        refresh = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        ImageButton add = (ImageButton) view.findViewById(R.id.añadir);
        lista =  (RecyclerView) view.findViewById(R.id.lv_mosrarmarcas);

        // This tab shares its layout with Fragment_Marcas but hides the add button.
        add.setVisibility(View.GONE);
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");

        // Volley delivers the reply on the main thread after this method returns, so the layout
        // manager set below is in place by then.
        ConsultarDeshabilitados();

        lista.setLayoutManager(new GridLayoutManager(getActivity(),1));

        refresh.setOnRefreshListener(() -> {
            // Removing the adapter empties the list while the reload runs.
            lista.setAdapter(null);
            DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
            ConsultarDeshabilitados();
        });

        return view;
    }//fin del oncreate

    public void  ConsultarDeshabilitados(){
        // Cleared before the request, so the static lists stay empty until the reply arrives.
        listamarcasin.clear();
        auxlistamarca.clear();
        listadatosvacios.clear();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,"https://www.tienda-central.example/wbs/select_marcasVoley.php",response -> {
            // Stops the swipe spinner for both the first load and a refresh.
            refresh.setRefreshing(false);
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("insertar");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    String usuario = jsonObj.getString("Usuario");
                    String descripcion = jsonObj.getString("Descripcion");
                    listamarcasin.add(new datosmarcasin(usuario, descripcion));
                    auxlistamarca.add(jsonArray.getJSONObject(i).getString("ID") + "                  " + jsonArray.getJSONObject(i).getString("Descripcion"));
                }

                // With no rows, a single placeholder entry is shown through the empty adapter.
                // Built even for an empty list, so that Entrada_Texto can show a new row in it.
                adapter = new AdaptadorMarcarInhabilitadas(getActivity(), listamarcasin, auxlistamarca);
                if(listamarcasin.isEmpty()){
                    listadatosvacios.add("SIN MARCAS INACTIVAS");
                    adaptervacio = new AdaptadoresVacios(listadatosvacios);
                    lista.setAdapter(adaptervacio);
                    DialogUtils.dismissProgressDialog(activity);
                }else{
                    lista.setAdapter(adapter);
                    DialogUtils.dismissProgressDialog(activity);
                }

            } catch (JSONException e) {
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
                params.put("Modo", "0");
                return params;
            }
        };
        // The request goes on the queue returned by VolleySingleton rather than a queue owned by
        // this fragment.
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);

    }
}//Fin del Fragment
