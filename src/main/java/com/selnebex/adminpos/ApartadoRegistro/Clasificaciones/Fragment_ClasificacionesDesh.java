/*
 * Shows the disabled classifications in a single-column RecyclerView, loading them from the web
 * service when the view is created and on each swipe-to-refresh. The list view, adapter and data
 * lists are static, so ActivityClasificaciones can refill them after a search and reattach adap.
 * Each new view replaces the shared lista. The context menu's habilitar2 entry opens an
 * Entrada_Texto dialog in mode "1".
 */
package com.selnebex.adminpos.ApartadoRegistro.Clasificaciones;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.AdaptadoresVacios;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.AdaptaptadorClasificasionesIn;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.Entrada_Texto;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.datosclasificacionin;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_ClasificacionesDesh extends Fragment {
    /**
     * Card data for each row, filled in step with auxlista so that index i matches in both lists.
     */
    public static ArrayList<datosclasificacionin> listaclasificacionesin= new ArrayList<>();
    /**
     * Holds the single placeholder text used when the service returns no rows.
     */
    public static ArrayList<String> listadatosvacios= new ArrayList<>();
    /**
     * Reassigned on every onCreateView, so the activity's search always reaches the most recent
     * view.
     */
    public static RecyclerView lista;
    private SwipeRefreshLayout refresh;
    public static AdaptadoresVacios adaptervacio;
    /**
     * Rebuilt on each successful load over listaclasificacionesin and auxlista; the activity's
     * search reattaches this instance after refilling those lists.
     */
    public static AdaptaptadorClasificasionesIn adap;
    public static ArrayList<String> auxlista = new ArrayList<>();
    private String basedatos;
    private Activity activity;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_clasificaciones, container, false);
        activity=getActivity();
        // Reads the same "basedatos" extra as the host activity, so that activity's intent must
        // carry it.
        basedatos= getActivity().getIntent().getExtras().getString("basedatos");
        refresh= v.findViewById(R.id.refresh_c);
        ImageButton btnAdd=v.findViewById(R.id.añadir_c);
        // The disabled list has no add action, so the add button is hidden.
        btnAdd.setVisibility(View.GONE);
        lista= v.findViewById(R.id.lv_mosrarmarcas_c);
        // A GridLayoutManager with span 1 lays the rows out in a single column.
        lista.setLayoutManager((new GridLayoutManager(getActivity(),1)));
        // DIALOGS UTILS
        DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
        // The progress dialog shown just before is dismissed on every response path of
        // ConsultarDeshabilitados.
        ConsultarDeshabilitados();
        //RECARGA DE LAS CLASIFICACIONES DESHABILITADAS

        refresh.setOnRefreshListener(() -> {
            // The adapter is detached before the shared lists are cleared and reloaded.
            lista.setAdapter(null);
            DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
            ConsultarDeshabilitados();
        });
        return v;
    }

    @Override
    public boolean onContextItemSelected(@NonNull MenuItem item) {
        // Enabling hands off to Entrada_Texto with Modo "1" and menu "CLASIFICACIONES", with a
        // single space as its starting word. Other items go to the default handler.
        if(item.getItemId()== R.id.habilitar2){
            Bundle bundle= new Bundle();
            bundle.putString("palabra"," ");
            bundle.putString("titulo","HABILITAR CLASIFICACIÓN");
            bundle.putString("boton","ACEPTAR");
            bundle.putString("Modo","1");
            bundle.putString("menu","CLASIFICACIONES");
            Entrada_Texto entrada_texto =new Entrada_Texto();
            entrada_texto.setArguments(bundle);
            entrada_texto.show(getFragmentManager(),"Entrada_Texto");
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(@NonNull ContextMenu menu, @NonNull View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Menú");
        // Items come from menu_contextual_inactivos under a "Menú" header.
        MenuInflater inflater=getActivity().getMenuInflater();
        inflater.inflate(R.menu.menu_contextual_inactivos,menu);
    }

    public void ConsultarDeshabilitados(){
        // All three lists are emptied before the request is queued, and they stay empty until the
        // response arrives.
        listaclasificacionesin.clear();
        auxlista.clear();
        listadatosvacios.clear();
        // Posts BaseDatos and Modo "0" and expects an "insertar" array whose items carry Usuario,
        // Descripcion and ID.
        StringRequest stringRequest= new StringRequest(Request.Method.POST, "https://www.pos-service.example/wbs/select_clasificacionVoley.php", response -> {
                // The refresh spinner stops as soon as any response arrives, whether or not it
                // parses.
                refresh.setRefreshing(false);
                try {
                    JSONObject jsonObject= new JSONObject(response);
                    JSONArray jsonArray =jsonObject.getJSONArray("insertar");
                    for (int i=0;i<jsonArray.length();i++) {
                        JSONObject jsonObject1=jsonArray.getJSONObject(i);
                        String usuario=jsonObject1.getString("Usuario");
                        String desc= jsonObject1.getString("Descripcion");
                        listaclasificacionesin.add(new datosclasificacionin(usuario,desc));
                        auxlista.add(jsonObject1.getString("ID")+ "                  " +jsonObject1.getString("Descripcion"));
                    }
                    // An empty array shows a single placeholder row.
                    // Built even for an empty list, so that Entrada_Texto can show a new row in it.
                    adap= new AdaptaptadorClasificasionesIn(getContext(),listaclasificacionesin,auxlista);
                    // For example, zero items show the placeholder row, and three items attach
                    // adap with three rows.
                    if(listaclasificacionesin.isEmpty()){
                        listadatosvacios.add("SIN CLASIFICACIONES INACTIVAS");
                        adaptervacio=new AdaptadoresVacios(listadatosvacios);
                        lista.setAdapter(adaptervacio);
                        DialogUtils.dismissProgressDialog(activity);
                    }else{
                        lista.setAdapter(adap);
                        DialogUtils.dismissProgressDialog(activity);
                    }
                } catch (JSONException e) {
                    // A malformed response sets no adapter, so the list keeps the one it had, or
                    // none after a refresh.
                    e.printStackTrace();
                    DialogUtils.dismissProgressDialog(activity);
                }
        }, error -> {
            // A network error stops both the dialog and the spinner and logs the error; the lists
            // stay empty.
            DialogUtils.dismissProgressDialog(activity);
            refresh.setRefreshing(false);
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, " +String.valueOf(error));
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("BaseDatos",basedatos);
                // Mode "0" matches the code the activity sends when searching from the disabled
                // page.
                params.put("Modo","0");
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);

    }

}
