/*
 * Lists the delivery entries in group "1", with dialogs to add and edit entries and popup actions
 * that move an entry to group "0" or group "2". Init reads the user and database names from the
 * host activity's intent, wires the add button to DialogDeliverAdd and starts the first load. Menu
 * actions post to the change endpoint, and on success Actualizar reloads this list and the lists
 * of the two sibling fragments, which it reaches through static fields of ActivityAgregarRepartos.
 * Unlike the disabled fragment, LlenarLista here rebinds the adapter built once in Init instead of
 * creating a new one.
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
 * Receives row taps from its adapter through DeliverClick.
 */
public class FragmentPropios extends Fragment implements AdaptadorDelivers.DeliverListener{
        public AdaptadorDelivers adapter;
        public RecyclerView List;
        /**
         * Public so that the sibling fragments' load callbacks can clear, refill and rebind this
         * list, in the same way that this fragment fills theirs.
         */
        public ArrayList<DeliverModel> Delivers = new ArrayList<>();
        /**
         * Both come from intent extras. Usuario is passed to the add and edit dialogs, while
         * BaseDatos goes to the add dialog and to every load.
         */
        private String Usuario, BaseDatos;
        private SwipeRefreshLayout swipe;
        private Activity activity;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            activity = getActivity();
            View view = inflater.inflate(R.layout.fragment_deliver_interno, container, false);
            Init(view);
            return view;
        }

        public void Init(View view) {

            ImageButton actionView = view.findViewById(R.id.agregarDeliver);


            List = (RecyclerView) view.findViewById(R.id.listaDeliver);
            List.setLayoutManager(new LinearLayoutManager(activity));

            swipe = view.findViewById(R.id.refreshDeliver);


            // The intent must carry extras, because a null Bundle here makes the next line throw.
            Bundle extras = activity.getIntent().getExtras();
            Usuario = extras.getString("usuario");
            BaseDatos = extras.getString("basedatos");

            // Built once and reused by every LlenarLista call, so Delivers is always refilled in
            // place rather than replaced.
            adapter = new AdaptadorDelivers(Delivers,activity,this);


            actionView.setOnClickListener(view12 -> {
                    // The dialog gets the same database and user values that this fragment uses
                    // for its own loads.
                    DialogDeliverAdd dialogFragment = new DialogDeliverAdd(BaseDatos,Usuario);
                    dialogFragment.show(getActivity()
                            .getSupportFragmentManager(), "Dialog Add Deliver");
            });

            swipe.setOnRefreshListener(this::Actualizar);

            // Closed by LlenarLista or by the error handler of the load started next.
            DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
            ObtenerDeliversInterno();

        }

        /**
         * Posts with interno "1" and rebuilds Delivers from the "Deliver" array. An empty array
         * shows two toasts in a row: "No existen delivers" here, then "No tienes secciones de
         * reparto" from LlenarLista.
         */
        private void ObtenerDeliversInterno() {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.service.example/wbs/Obtener_Delivers_Filtradas.php",
                    response -> {
                        Delivers.clear();
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);
                            JSONArray array = jsonObject.getJSONArray("Deliver");

                            // This path calls LlenarLista before returning, so the rebind and the
                            // dialog dismissal there still happen.
                            if (array.length() == 0) {
                                Toast.makeText(activity, "No existen delivers", Toast.LENGTH_SHORT).show();
                                LlenarLista();
                                return;
                            } else
                            {
                                // A missing or mistyped key throws JSONException partway through
                                // the loop. The rows already added are kept and still shown by the
                                // LlenarLista call after the catch.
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
                            // Falling through after a parse failure still closes the dialog
                            // through LlenarLista.
                            e.printStackTrace();
                        }
                        LlenarLista();

                    }, error -> {
                // Errors close the dialog and show a message, and the list keeps its earlier contents.
                Log.d("Error.Response", String.valueOf(error));
                System.out.println("Error.Response, "+String.valueOf(error));
                DialogUtils.dismissProgressDialog(activity);
                Toast.makeText(activity, "Error al cargar los delivers", Toast.LENGTH_SHORT).show();
            }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("basededatos", BaseDatos);
                    // "1" selects this fragment's own group.
                    params.put("interno","1");
                    return params;
                }
            };

            VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
        }

        /**
         * Fills ActivityAgregarRepartos.fragmentAplicaciones with group "0" and rebinds whatever
         * adapter that fragment currently holds. Errors are only logged, with no toast.
         */
        private void ObtenerDeliversExterno() {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.service.example/wbs/Obtener_Delivers_Filtradas.php",
                    response -> {
                        ActivityAgregarRepartos.fragmentAplicaciones.Delivers.clear();
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);
                            JSONArray array = jsonObject.getJSONArray("Deliver");

                            if (array.length() == 0) {
                                Toast.makeText(activity, "No existen delivers", Toast.LENGTH_SHORT).show();
                                ActivityAgregarRepartos.fragmentAplicaciones.List.setAdapter(ActivityAgregarRepartos.fragmentAplicaciones.adapter);
                                return;
                            } else {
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
         * Fills ActivityAgregarRepartos.fragmentDeshabilitado with group "2". That fragment's
         * LlenarLista replaces its adapter, so this rebinds the most recent one it stored.
         */
        private void ObtenerDeliversApagado() {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.service.example/wbs/Obtener_Delivers_Filtradas.php",
                    response -> {
                        ActivityAgregarRepartos.fragmentDeshabilitado.Delivers.clear();
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);
                            JSONArray array = jsonObject.getJSONArray("Deliver");

                            if (array.length() == 0) {
                                Toast.makeText(activity, "No existen delivers", Toast.LENGTH_SHORT).show();
                                ActivityAgregarRepartos.fragmentDeshabilitado.List.setAdapter(ActivityAgregarRepartos.fragmentDeshabilitado.adapter);
                                return;
                            } else {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject objeto = array.getJSONObject(i);

                                    ActivityAgregarRepartos.fragmentDeshabilitado.Delivers.add(new DeliverModel(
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
                        ActivityAgregarRepartos.fragmentDeshabilitado.List.setAdapter(ActivityAgregarRepartos.fragmentDeshabilitado.adapter);

                    }, error -> {
                Log.d("Error.Response", String.valueOf(error));
                System.out.println("Error.Response, "+String.valueOf(error));
            }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("basededatos", BaseDatos);
                    params.put("interno","2");
                    return params;
                }
            };

            VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
        }

        /**
         * Rebinding the same adapter makes the RecyclerView redraw every row from the current
         * contents of Delivers. The call also closes the progress dialog.
         */
        private void LlenarLista() {
            if (Delivers.isEmpty())
                Toast.makeText(activity,"No tienes secciones de reparto",Toast.LENGTH_SHORT).show();

            List.setAdapter(adapter);
            DialogUtils.dismissProgressDialog(activity);
        }

        /**
         * Moves the entry to group "0". On a success response it reloads all three lists, and on
         * an error it only logs.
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

        /**
         * Moves the entry to group "2", which is the group the disabled fragment lists, and then
         * reloads in the same way as CambiarExterno.
         */
        public void Deshabilitar(String deliver) {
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
                    params.put("interno", "2");
                    return params;
                }
            };

            VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
        }

        /**
         * The three loads are only queued, so LlenarLista and the dismissal run at once with the
         * current contents. Each response later refills its own list and rebinds it.
         */
        public void Actualizar() {
            DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
            ObtenerDeliversInterno();
            ObtenerDeliversExterno();
            ObtenerDeliversApagado();
            LlenarLista();
            DialogUtils.dismissProgressDialog(activity);
            swipe.setRefreshing(false);
        }

    @Override
    public void DeliverClick(int pos, View v){
        PopupMenu popup = new PopupMenu(activity, v);
        popup.getMenuInflater()
                .inflate(R.menu.menu_deliver_propio, popup.getMenu());

        //registering popup with OnMenuItemClickListener

        popup.setOnMenuItemClickListener(item -> {
            int i = item.getItemId();
            // Opens DialogDeliverMod with the row's id as a string, the user, and the row's
            // current name and price.
            if (i == R.id.Actualizar) {
                DialogDeliverMod dialogFragment = new DialogDeliverMod(""+Delivers.get(pos).getIdDeliver(),Usuario,Delivers.get(pos).getDeliverName(),Delivers.get(pos).getPrecio());
                dialogFragment.show(getActivity()
                        .getSupportFragmentManager(), "Dialog Add Deliver");
                return true;
            }
            // Caplicacion moves the entry to group "0" and Apagar moves it to group "2". Any other
            // id returns false, so the click is not consumed.
            if (i == R.id.Caplicacion) {
                CambiarExterno("" + Delivers.get(pos).getIdDeliver());
                return true;
            }
            if (i == R.id.Apagar) {
                Deshabilitar(""+Delivers.get(pos).getIdDeliver());
                return true;
            }
            return false;
        });
        popup.show();
   }
}
