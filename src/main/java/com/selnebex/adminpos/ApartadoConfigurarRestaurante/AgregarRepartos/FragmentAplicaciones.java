/*
 * Loads and shows the "interno 0" deliver list, using the user and database that the host activity
 * received as intent extras. Actualizar also fetches the "interno 1" and "interno 2" lists and
 * writes them straight into the Propios and Deshabilitado fragments through
 * ActivityAgregarRepartos' static fields, so those fragments' Delivers, List and adapter must
 * already exist. Tapping a row opens a menu to edit the deliver (DialogDeliverMod), move it to
 * interno 1 or move it to interno 2; each move reloads all lists on success. Every request is
 * queued on the shared Volley queue, and its reply is handled later in a callback.
 */
package com.selnebex.adminpos.ApartadoConfigurarRestaurante.AgregarRepartos;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.AdaptadorDelivers;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.DeliverModel;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentAplicaciones extends Fragment implements AdaptadorDelivers.DeliverListener {

    /**
     * The adapter is built around this list object, so replies clear and refill it in place and
     * then rebind the adapter.
     */
    public ArrayList<DeliverModel> Delivers = new ArrayList<>();
    private Activity activity;
    private String BaseDatos;
    private String Usuario;
    private SwipeRefreshLayout swipe;
    public RecyclerView List;
    public AdaptadorDelivers adapter;
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        activity=getActivity();
        View view = inflater.inflate(R.layout.fragment_deliver_externo,container,false);
        Init(view);
        return view;
    }

    public void Init(View view){
        ImageButton btnHome= view.findViewById(R.id.agregarDeliver);
        List=view.findViewById(R.id.listaDeliver);
        List.setLayoutManager(new LinearLayoutManager(activity));
        swipe=view.findViewById(R.id.refreshDeliver);
        // The host intent must carry extras with "usuario" and "basedatos"; without an extras
        // bundle, getString is called on null and throws.
        Bundle bundle = activity.getIntent().getExtras();
        Usuario = bundle.getString("usuario");
        BaseDatos=bundle.getString("basedatos");
        adapter = new AdaptadorDelivers(Delivers, activity,this);
        // The add dialog is shown in the activity's fragment manager, so the activity is its
        // listener and receives respuestaAdd.
        btnHome.setOnClickListener(v -> new DialogDeliverAdd(BaseDatos,Usuario).show(getActivity().getSupportFragmentManager(),"Dialog Add Deliver"));

        swipe.setOnRefreshListener(this::Actualizar);
        // The progress dialog is dismissed by LlenarLista or by the externo request's error
        // callback.
        DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
        // The first load requests only this tab's list; the Propios and Deshabilitado lists are
        // written by Actualizar.
        ObtenerDeliversExterno();
    }

    /**
     * The three fetches only queue requests and return at once, so LlenarLista rebinds the current
     * contents and the progress dialog is dismissed right away. Each reply later clears, refills
     * and rebinds its own tab's list. Swiping, successful moves and the activity's dialog
     * callbacks all reach this method.
     */
    public void Actualizar(){
        DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
        ObtenerDeliversExterno();
        ObtenerDeliversInterno();
        ObtenerDeliversApagado();
        LlenarLista();
        DialogUtils.dismissProgressDialog(activity);
        // Stops the swipe spinner, including when the refresh was started by a callback rather
        // than a swipe.
        swipe.setRefreshing(false);
    }

    private void ObtenerDeliversExterno() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.pos-server.example/wbs/Obtener_Delivers_Filtradas.php" ,
                response -> {
                    // The list is cleared before parsing, so an unusable reply shows nothing
                    // instead of the old entries.
                    Delivers.clear();
                    try {
                        // The reply is expected as {"Deliver":[...]}, where each element has
                        // IdDeliver, BaseDatos and Precio as integers and DeliverName and Usuario
                        // as strings.
                        JSONArray jsonArray = new JSONObject(response).getJSONArray("Deliver");
                        // An empty result calls LlenarLista, which rebinds the adapter and
                        // dismisses the progress dialog, and then returns early.
                        if(jsonArray.length() == 0){
                            Toast.makeText(activity, "No existen delivers", Toast.LENGTH_SHORT).show();
                            // An empty array is still shown through LlenarLista, which rebinds the
                            // cleared list and closes the progress dialog before the early return.
                            LlenarLista();
                            return;
                        }else {
                            for (int i = 0; i<jsonArray.length(); i++){
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                Delivers.add(new DeliverModel(
                                        jsonObject.getInt("IdDeliver"),
                                        jsonObject.getString("DeliverName"),
                                        jsonObject.getInt("BaseDatos"),
                                        jsonObject.getString("Usuario"),
                                        jsonObject.getInt("Precio")
                                ));
                            }
                        }

                    }catch (JSONException e){
                        // On a parse error, the entries added before the bad element stay, and
                        // LlenarLista below shows them.
                        e.printStackTrace();
                    }
                    LlenarLista();
                },
                error -> {
                    // error
                    Log.d("Error.Response", (error.toString()));
                    // On a failed request the list keeps its contents; only the progress dialog is
                    // closed.
                    DialogUtils.dismissProgressDialog(activity);
                    System.out.println("Error.Response, " + (error.toString()));
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("basededatos", BaseDatos);
                // "0" selects this tab's list; ObtenerDeliversInterno uses "1" and
                // ObtenerDeliversApagado uses "2". These are the same codes that CambiarInterno
                // and Deshabilitar send to move a deliver.
                params.put("interno", "0");
                return params;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(postRequest);
    }

    private void ObtenerDeliversApagado() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.pos-server.example/wbs/Obtener_Delivers_Filtradas.php" ,
                response -> {
                    // Fills the Deshabilitado tab through the static field, clearing that
                    // fragment's list before parsing, just as the externo reply does for this tab.
                    ActivityAgregarRepartos.fragmentDeshabilitado.Delivers.clear();
                    try {
                        JSONArray jsonArray = new JSONObject(response).getJSONArray("Deliver");
                        if(jsonArray.length() == 0){
                            Toast.makeText(activity, "No existen delivers", Toast.LENGTH_SHORT).show();
                            // An empty result rebinds the cleared list so the tab shows no rows;
                            // this path does not touch the progress dialog.
                            ActivityAgregarRepartos.fragmentDeshabilitado.List.setAdapter(ActivityAgregarRepartos.fragmentDeshabilitado.adapter);
                            return;
                        }else {
                            for (int i = 0; i<jsonArray.length(); i++){
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                ActivityAgregarRepartos.fragmentDeshabilitado.Delivers.add(new DeliverModel(
                                        jsonObject.getInt("IdDeliver"),
                                        jsonObject.getString("DeliverName"),
                                        jsonObject.getInt("BaseDatos"),
                                        jsonObject.getString("Usuario"),
                                        jsonObject.getInt("Precio")
                                ));
                            }
                        }

                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    ActivityAgregarRepartos.fragmentDeshabilitado.List.setAdapter(ActivityAgregarRepartos.fragmentDeshabilitado.adapter);
                },
                error -> {
                    // error
                    Log.d("Error.Response", (error.toString()));
                    System.out.println("Error.Response, " + (error.toString()));
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("basededatos", BaseDatos);
                // "2" is the code that Deshabilitar sends, so the list returned holds the disabled
                // delivers.
                params.put("interno", "2");
                return params;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(postRequest);
    }

    private void ObtenerDeliversInterno() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.pos-server.example/wbs/Obtener_Delivers_Filtradas.php" ,
                response -> {
                    // Fills the Propios tab through the static field, clearing that fragment's
                    // list before parsing.
                    ActivityAgregarRepartos.fragmentPropios.Delivers.clear();
                    try {
                        JSONArray jsonArray = new JSONObject(response).getJSONArray("Deliver");
                        if(jsonArray.length() == 0){
                            Toast.makeText(activity, "No existen delivers", Toast.LENGTH_SHORT).show();
                            // An empty result rebinds the cleared list so the Propios tab shows no
                            // rows.
                            ActivityAgregarRepartos.fragmentPropios.List.setAdapter(ActivityAgregarRepartos.fragmentPropios.adapter);
                            return;
                        }else {
                            for (int i = 0; i<jsonArray.length(); i++){
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                ActivityAgregarRepartos.fragmentPropios.Delivers.add(new DeliverModel(
                                        jsonObject.getInt("IdDeliver"),
                                        jsonObject.getString("DeliverName"),
                                        jsonObject.getInt("BaseDatos"),
                                        jsonObject.getString("Usuario"),
                                        jsonObject.getInt("Precio")
                                ));
                            }
                        }

                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    ActivityAgregarRepartos.fragmentPropios.List.setAdapter(ActivityAgregarRepartos.fragmentPropios.adapter);
                },
                error -> {
                    // error
                    Log.d("Error.Response", (error.toString()));
                    System.out.println("Error.Response, " + (error.toString()));
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("basededatos", BaseDatos);
                // "1" is the code that CambiarInterno sends, so this list holds the delivers moved
                // to Propios.
                params.put("interno", "1");
                return params;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(postRequest);
    }

    /**
     * Warns when the list is empty, rebinds the adapter so the rows are redrawn from Delivers, and
     * closes the progress dialog. Every externo reply ends here, including an empty one.
     */
    private void LlenarLista(){
        if(Delivers.isEmpty()){
            Toast.makeText(activity, "No tienes secciones de reparto", Toast.LENGTH_SHORT).show();
        }
        List.setAdapter(adapter);
        DialogUtils.dismissProgressDialog(activity);
    }

    /**
     * Posts the deliver id with interno "1". The reply body is not read, so any successful
     * response shows the toast and reloads all three lists.
     */
    public void CambiarInterno(final String Deliver){
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.pos-server.example/wbs/CambiarTipoDeliver.php" ,
                response -> {
                    Toast.makeText(activity, "Cambio realizado con exito", Toast.LENGTH_SHORT).show();
                    Actualizar();
                },
                error -> {
                    // error
                    Log.d("Error.Response", (error.toString()));
                    System.out.println("Error.Response, " + (error.toString()));
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("deliver", Deliver);
                params.put("interno", "1");
                return params;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(postRequest);
    }
    /**
     * Posts the deliver id with interno "2" to the same endpoint as CambiarInterno. Any successful
     * response shows the toast and reloads every list.
     */
    public void Deshabilitar(final String Deliver){
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.pos-server.example/wbs/CambiarTipoDeliver.php" ,
                response -> {
                    Toast.makeText(activity, "Cambio realizado con exito", Toast.LENGTH_SHORT).show();
                    Actualizar();
                },
                error -> {
                    // error
                    Log.d("Error.Response", (error.toString()));
                    System.out.println("Error.Response, " + (error.toString()));
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("deliver", Deliver);
                params.put("interno", "2");
                return params;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(postRequest);
    }

    @Override
    public void DeliverClick(final int posicion, View v) {
        PopupMenu popupMenu= new PopupMenu(activity,v);
        popupMenu.getMenuInflater().inflate(R.menu.menu_deliver_aplicacion,popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()){
                case R.id.Actualizar:
                    // The edit dialog is shown in the activity's fragment manager, so the activity
                    // receives respuestaMod and refreshes the tabs.
                    new DialogDeliverMod(Delivers.get(posicion).getIdDeliver()+"",Usuario,Delivers.get(posicion).getDeliverName(),Delivers.get(posicion).getPrecio()).show(getActivity().getSupportFragmentManager(),"Dialog Add Deliver");
                    return true;
                case R.id.Cpropio:
                    CambiarInterno(Delivers.get(posicion).getIdDeliver()+"");
                    return true;
                case R.id.Apagar:
                    Deshabilitar(Delivers.get(posicion).getIdDeliver()+"");
                    return true;
                // Items this switch does not handle return false, so the menu treats them as not
                // consumed.
                default:
                    return false;
            }
        });
        popupMenu.show();
    }
}
