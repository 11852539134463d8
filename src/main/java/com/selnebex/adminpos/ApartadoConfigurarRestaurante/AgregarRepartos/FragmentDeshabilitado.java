/*
 * Lists the delivery entries that the server returns for filter value "2", in a swipe-to-refresh
 * list, and lets the user move one of them to group "1" or group "0" from a popup menu. Init reads
 * the database name from the host activity's intent, builds the adapter and starts the first load.
 * Each load posts to the filtering endpoint, clears and refills a list in place, and rebinds it to
 * its RecyclerView. After a group change succeeds, Actualizar reloads this list and also the lists
 * of the two sibling fragments, which it reaches through static fields of ActivityAgregarRepartos.
 * Those fragments must already have their views and adapters by then. Requests go through the
 * shared Volley queue, and their callbacks run later on the main thread.
 */
package com.selnebex.adminpos.ApartadoConfigurarRestaurante.AgregarRepartos;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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

/**
 * Registers itself as the adapter's DeliverListener, so a tap on a row arrives in DeliverClick
 * with that row's position.
 */
public class FragmentDeshabilitado extends Fragment implements AdaptadorDelivers.DeliverListener{
    public AdaptadorDelivers adapter;
    public RecyclerView List;
    /**
     * Public so that sibling fragments can clear and refill Delivers and rebind List from their
     * own responses. Every load refills this same list object rather than assigning a new one.
     */
    public ArrayList<DeliverModel> Delivers = new ArrayList<>();
    /**
     * Set from the intent extra "basedatos" and sent as the "basededatos" parameter with every
     * load.
     */
    private String  BaseDatos;
    private SwipeRefreshLayout swipe;
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Captured once here, and every later Toast, dialog, request queue and adapter uses this
        // reference as its context.
        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_deliver_inhabilitado, container, false);
        Init(view);
        return view;
    }

    private void Init(View view) {

        List = (RecyclerView) view.findViewById(R.id.listaDeliver);
        List.setLayoutManager(new LinearLayoutManager(activity));

        swipe = view.findViewById(R.id.refreshDeliver);

        // The host activity's intent must carry extras, because getExtras returns null when there
        // are none and the next line would then throw.
        Bundle extras = activity.getIntent().getExtras();
        BaseDatos = extras.getString("basedatos");

        adapter = new AdaptadorDelivers(Delivers,activity,this);

        // A swipe runs Actualizar, which also clears the refresh spinner itself.
        swipe.setOnRefreshListener(this::Actualizar);

        // The dialog opened here is closed by the response callback, whether through LlenarLista,
        // the empty-array branch or the error handler.
        DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
        ObtenerDeliversApagado();

    }

    /**
     * Volley only queues the three requests, so LlenarLista and the dismissal below run right away
     * with the list as it currently stands. Each response later refills and rebinds its own
     * fragment's list.
     */
    public void Actualizar()
    {
        DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
        ObtenerDeliversApagado();
        ObtenerDeliversExterno();
        ObtenerDeliversInterno();
        LlenarLista();
        DialogUtils.dismissProgressDialog(activity);
        swipe.setRefreshing(false);
    }

    /**
     * Posts with interno "2" and rebuilds Delivers from the "Deliver" array. For example, a
     * response with two objects leaves Delivers with two DeliverModel rows, which are then shown
     * through LlenarLista.
     */
    private void ObtenerDeliversApagado()
    {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.service.example/wbs/Obtener_Delivers_Filtradas.php",
                response -> {
                    Delivers.clear();
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response);
                        JSONArray array = jsonObject.getJSONArray("Deliver");

                        // This path returns before LlenarLista, so it notifies the adapter and
                        // dismisses the dialog itself.
                        if (array.length() == 0)
                        {
                            Toast.makeText(activity,"No existen delivers",Toast.LENGTH_SHORT).show();
                            adapter.notifyDataSetChanged();
                            DialogUtils.dismissProgressDialog(activity);
                            return;
                        }
                        else
                            {
                            // Each object must carry all five keys with matching types. A missing
                            // key throws JSONException and stops the loop, but the rows already
                            // added stay. If the third of five objects lacks "Precio", two rows
                            // are shown.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject objeto = array.getJSONObject(i);

                                Delivers.add(new DeliverModel(
                                        objeto.getInt("IdDeliver"),
                                        objeto.getString("DeliverName"),
                                        objeto.getInt("BaseDatos"),
                                        objeto.getString("Usuario"),
                                        objeto.getInt("Precio")
                                ));
                            }
                        }

                    } catch (JSONException e) {
                        // A parse failure falls through to LlenarLista. If the whole body is
                        // unparseable, Delivers stays empty after the clear above, and the "No
                        // tienes secciones de reparto" toast appears.
                        e.printStackTrace();
                    }
                    LlenarLista();

                }, error -> {
                    // Network and HTTP errors are logged and the dialog dismissed; the list keeps
                    // its previous contents and no message is shown.
                    Log.d("Error.Response", String.valueOf(error));
                    System.out.println("Error.Response, "+String.valueOf(error));
                    DialogUtils.dismissProgressDialog(activity);
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("basededatos", BaseDatos);
                // "2" is the group that this fragment lists; the sibling loads below use "1" and
                // "0".
                params.put("interno","2");
                return params;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Fills the list of ActivityAgregarRepartos.fragmentPropios with group "1" and rebinds that
     * fragment's existing adapter. It neither shows nor dismisses the progress dialog.
     */
    private void ObtenerDeliversInterno()
    {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.service.example/wbs/Obtener_Delivers_Filtradas.php",
                response -> {
                    ActivityAgregarRepartos.fragmentPropios.Delivers.clear();
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response);
                        JSONArray array = jsonObject.getJSONArray("Deliver");

                        if (array.length() == 0)
                        {
                            Toast.makeText(activity,"No existen delivers",Toast.LENGTH_SHORT).show();
                            // The list was already cleared above, so rebinding here leaves the
                            // sibling showing no rows.
                            ActivityAgregarRepartos.fragmentPropios.List.setAdapter(ActivityAgregarRepartos.fragmentPropios.adapter);
                            return;
                        }
                        else
                            {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject objeto = array.getJSONObject(i);

                                ActivityAgregarRepartos.fragmentPropios.Delivers.add(new DeliverModel(
                                        objeto.getInt("IdDeliver"),
                                        objeto.getString("DeliverName"),
                                        objeto.getInt("BaseDatos"),
                                        objeto.getString("Usuario"),
                                        objeto.getInt("Precio")
                                ));
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ActivityAgregarRepartos.fragmentPropios.List.setAdapter(ActivityAgregarRepartos.fragmentPropios.adapter);

                }, error -> {
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, "+String.valueOf(error));
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("basededatos", BaseDatos);
                params.put("interno","1");
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Works the same way as ObtenerDeliversInterno, but for group "0" and
     * ActivityAgregarRepartos.fragmentAplicaciones.
     */
    private void ObtenerDeliversExterno()
    {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.service.example/wbs/Obtener_Delivers_Filtradas.php",
                response -> {
                    ActivityAgregarRepartos.fragmentAplicaciones.Delivers.clear();
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response);
                        JSONArray array = jsonObject.getJSONArray("Deliver");

                        if (array.length() == 0)
                        {
                            Toast.makeText(activity,"No existen delivers",Toast.LENGTH_SHORT).show();
                            ActivityAgregarRepartos.fragmentAplicaciones.List.setAdapter(ActivityAgregarRepartos.fragmentAplicaciones.adapter);
                            return;
                        }
                        else
                            {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject objeto = array.getJSONObject(i);

                                ActivityAgregarRepartos.fragmentAplicaciones.Delivers.add(new DeliverModel(
                                        objeto.getInt("IdDeliver"),
                                        objeto.getString("DeliverName"),
                                        objeto.getInt("BaseDatos"),
                                        objeto.getString("Usuario"),
                                        objeto.getInt("Precio")
                                ));
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ActivityAgregarRepartos.fragmentAplicaciones.List.setAdapter(ActivityAgregarRepartos.fragmentAplicaciones.adapter);

                }, error -> {
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, "+String.valueOf(error));
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("basededatos", BaseDatos);
                params.put("interno","0");
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Builds a new adapter over Delivers on every call, replacing the adapter made in Init. The
     * public adapter field that sibling fragments rebind therefore always points to the latest
     * one.
     */
    private void LlenarLista()
    {
        if (Delivers.isEmpty())
            Toast.makeText(activity,"No tienes secciones de reparto",Toast.LENGTH_SHORT).show();

        adapter = new AdaptadorDelivers(Delivers, activity, this);
        List.setAdapter(adapter);
        DialogUtils.dismissProgressDialog(activity);
    }

    /**
     * Sends the row id with interno "1" to the change endpoint. Any success response, whose body
     * is not read, shows a toast and reloads all three lists. On error, the call is only logged
     * and nothing is reloaded.
     */
    public void CambiarInterno(String deliver) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.service.example/wbs/CambiarTipoDeliver.php",
                response -> {
                    Toast.makeText(activity,"Cambio realizado con exito",Toast.LENGTH_SHORT).show();
                    Actualizar();
                }, error -> {
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, " + String.valueOf(error));
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("deliver", deliver);
                params.put("interno", "1");
                return params;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Same request as CambiarInterno, but moves the entry to group "0".
     */
    public void CambiarExterno(String deliver) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.service.example/wbs/CambiarTipoDeliver.php",
                response -> {
                    Toast.makeText(activity,"Cambio realizado con exito",Toast.LENGTH_SHORT).show();
                    Actualizar();
                }, error -> {
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, " + String.valueOf(error));
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("deliver", deliver);
                params.put("interno", "0");
                return params;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    @Override
    public void DeliverClick(int pos, View v) {
        PopupMenu popup = new PopupMenu(activity, v);
        popup.getMenuInflater()
                .inflate(R.menu.menu_deliver_apagado, popup.getMenu());

        //registering popup with OnMenuItemClickListener

        popup.setOnMenuItemClickListener(item -> {
            // Activarpropio moves the entry to group "1" and Activarapp moves it to group "0". Any
            // other id returns false, so the click is not consumed.
            int  i = item.getItemId();
            if (i == R.id.Activarpropio) {
                // Concatenating with an empty string turns the integer id into the String
                // parameter that the request expects.
                CambiarInterno(""+Delivers.get(pos).getIdDeliver());
                return true;
            }
            if (i == R.id.Activarapp) {
                CambiarExterno(""+Delivers.get(pos).getIdDeliver());
                return true;
            }
            return false;
        });
        popup.show();
    }
}
