/*
 * Shows web delivery orders in a horizontal list and lets the user close them, using three chained
 * POST requests through the shared Volley queue. ObtenerIdPedidosWeb fetches the order ids for the
 * database named in the host activity's intent, turns them into a JSON list and hands it to
 * ObtenerPedidosWeb. ObtenerPedidosWeb fetches the order lines and folds them into one card model
 * per order. Tapping a card runs terminarPedidoweb, which sends every line of that order and then
 * restarts the load from the id step. Cargar and Finalizar bracket the requests through
 * ActivityMonitorReparto.SelectFragment, and contweb remembers the last order count so that a
 * changed count raises an alert.
 */
package com.selnebex.adminpos.ApartadoRestaurante.MonitorReparto;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.AdaptadorMonitorRepartoWeb;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Models.ModeloPedidosWeb;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Models.ModeloTerminarPedido;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Models.PedidosWebRepartoModel;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Reparto_Web extends Fragment implements AdaptadorMonitorRepartoWeb.MonitorRepartoWebOnClick {
    private String basedatos;
    private RecyclerView pedidos;
    private AdaptadorMonitorRepartoWeb adapter;
    /**
     * One model per order, rebuilt on each load; adapter positions index into it, so
     * terminarPedidoweb reads the tapped order from here.
     */
    private final ArrayList<PedidosWebRepartoModel> pedidosWeb = new ArrayList<>();
    /**
     * Order ids from the first request, serialized whole as the "Monitor" parameter of the second
     * request.
     */
    private final ArrayList<ModeloPedidosWeb> pedidosWebs = new ArrayList<>();
    /**
     * Rows sent to close one order, refilled from scratch on each call.
     */
    private final ArrayList<ModeloTerminarPedido> listaTerminar = new ArrayList<>();
    /**
     * Number of orders at the last completed load; it starts at 0, so the first non-empty load
     * also shows the alert.
     */
    private int contweb = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_reparto_web, container, false);
        init(view);
        return view;
    }

    public void init(View view) {
        // Requires the host activity to have been started with extras holding "basedatos"; every
        // id request sends this value.
        basedatos = getActivity().getIntent().getExtras().getString("basedatos");
        pedidos = view.findViewById(R.id.pedidos);
        // Horizontal, so order cards sit side by side.
        pedidos.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
    }

    public void Cargar() {
        ActivityMonitorReparto.SelectFragment(2);
    }

    public void ObtenerIdPedidosWeb() {
        Cargar();
        // Cleared before sending, so the ids from this response are the only ones forwarded.
        pedidosWebs.clear();
        final StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.pos-backend.example/wbsweb/ObtenerIdPedidosWebRest.php",
                response -> {
                    try {
                        // INICIA JSON
                        JSONObject raya = new JSONObject(response);
                        JSONArray mJsonArray = raya.getJSONArray("Monitor");

                        for (int i = 0; i < mJsonArray.length(); i++) {
                            // SEGUNDA CAPA JSON
                            JSONObject mJsonObject = mJsonArray.getJSONObject(i);
                            pedidosWebs.add(new ModeloPedidosWeb(mJsonObject.getString("Pedido")));
                        }
                        // On success the second request takes over and its callback calls
                        // Finalizar; this step does not.
                        ObtenerPedidosWeb(new Gson().toJson(pedidosWebs));
                    } catch (Exception e) {
                        // Any parse failure, including a missing "Monitor" key, ends the load with
                        // an empty list instead of a stale one.
                        Finalizar();
                        e.printStackTrace();
                        pedidosWeb.clear();
                        pedidos.setAdapter(null);
                    }
                },
                error -> {
                    pedidosWeb.clear();
                    pedidos.setAdapter(null);
                    Finalizar();
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("basedatos", basedatos);
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
    }

    public void ObtenerPedidosWeb(String Monitor) {
        // The list and adapter are dropped before the request, so a failed request leaves the
        // screen empty.
        pedidosWeb.clear();
        pedidos.setAdapter(null);
        final StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.pos-backend.example/wbsweb/ObtenerPedidosWebRest.php",
                response -> {
                    try {
                        ArrayList<String> renglon;
                        // INICIA JSON
                        JSONObject raya = new JSONObject(response);
                        JSONArray mJsonArray = raya.getJSONArray("Monitor");

                        for (int i = 0; i < mJsonArray.length(); i++) {
                            // Reset for each order; the inner loop overwrites these for each line,
                            // so the last line's values win, while productos and renglon collect
                            // every line.
                            String pedido = "", nombreUsuario = "", celular = "", direccion = "", referencia = "", fecha = "", productos = "", estado;
                            // SEGUNDA CAPA JSON
                            JSONArray mJsonArray2 = mJsonArray.getJSONArray(i);
                            renglon = new ArrayList<>();
                            for (int j = 0; j < mJsonArray2.length(); j++) {
                                // TERCERA CAPA JSON
                                JSONObject mJsonObject2 = mJsonArray2.getJSONObject(j);
                                JSONObject fechaJSON = mJsonObject2.getJSONObject("Fecha");
                                // Keeps only the text before the first dot, dropping a
                                // fractional-seconds tail such as ".000000" from the date string.
                                fecha = fechaJSON.getString("date").split("\\.")[0];
                                pedido = mJsonObject2.getString("Pedido");
                                renglon.add(mJsonObject2.getString("Renglon"));
                                nombreUsuario = mJsonObject2.getString("NombreUsuario");
                                celular = "Celular: " + mJsonObject2.getString("Celular");
                                // Each line adds quantity, description and optional notes, for
                                // example "2 Taco (sin cebolla)\n", or "2 Taco\n" when
                                // Observaciones is empty.
                                productos += mJsonObject2.getString("Cantidad") + " " + mJsonObject2.getString("Descripcion");
                                String observaciones = mJsonObject2.getString("Observaciones");
                                if (observaciones.isEmpty()) {
                                    productos += "\n";
                                } else {
                                    productos += " (" + observaciones + ")\n";
                                }
                                estado = mJsonObject2.getString("Estado");
                                // An empty Estado marks a pickup order: the address becomes a
                                // fixed pickup notice and the reference is blank.
                                if (estado.isEmpty()) {
                                    direccion = "Van a pasar por el pedido";
                                    referencia = "";
                                } else {
                                    direccion = "Direccion: " + mJsonObject2.getString("Calle") + ", Ext. " + mJsonObject2.getString("Nexterior") +
                                            " Int. " + mJsonObject2.getString("Ninterior") + ", " + mJsonObject2.getString("Colonia") + ", " +
                                            mJsonObject2.getString("CodigoPostal") + " " + mJsonObject2.getString("Ciudad") + ", " + estado + ".";
                                    referencia = mJsonObject2.getString("Referencia");
                                }
                            }
                            pedidosWeb.add(new PedidosWebRepartoModel(pedido, nombreUsuario, celular, direccion, referencia, fecha, renglon, productos));
                        }
                    } catch (Exception e) {
                        Finalizar();
                        e.printStackTrace();
                    }
                    // Reached after a parse error too, so orders parsed before the failure are
                    // still shown.
                    if (pedidosWeb.isEmpty()) {
                        pedidos.setAdapter(null);
                        Finalizar();
                    } else {
                        adapter = new AdaptadorMonitorRepartoWeb(pedidosWeb, getActivity(), this);
                        pedidos.setAdapter(adapter);
                        Finalizar();
                    }
                    // The response can arrive after the fragment has left its activity, and the
                    // toast and dialog below need one.
                    if (getActivity() == null) return;
                    if (ActivityMonitorReparto.numFragment == 2) {
                        Toast.makeText(getContext(), "Datos Cargados con Exito", Toast.LENGTH_SHORT).show();
                    }
                    // Example: contweb is 0 and three orders load, so it becomes 3 and the alert
                    // shows; closing one sets it to 2, the reload returns two orders and the
                    // counts match, so no alert appears.
                    if (contweb != pedidosWeb.size()) {
                        contweb = pedidosWeb.size();
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("Tiene un pedido Web, ¿Desea ir a pedidos web?")
                                .setCancelable(false)
                                .setPositiveButton("SI", (dialog, id) -> {
                                    // Switches the activity's shared pager to page index 2.
                                    ActivityMonitorReparto.pager.setCurrentItem(2);
                                })
                                .setNegativeButton("NO", (dialog, id) -> {
                                });
                        AlertDialog alert = builder.create();
                        alert.setTitle("ALERTA DE PEDIDO WEB");
                        alert.show();
                    }
                    Finalizar();
                },
                error -> {
                    Finalizar();
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("Monitor", Monitor);
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
    }

    @Override
    public void monitorRepartoWebOnClick(int position) {
        terminarPedidoweb(position);
    }

    public void terminarPedidoweb(int position) {
        Cargar();
        listaTerminar.clear();
        // position is the adapter index of the tapped card in pedidosWeb.
        String numero = pedidosWeb.get(position).getPedido();
        for (String aux : pedidosWeb.get(position).getRenglon()) {
            // One entry per line of the order, all with the same order number; an order with three
            // lines sends three entries.
            listaTerminar.add(new ModeloTerminarPedido(numero, aux));
        }
        String TerminarPedido = new Gson().toJson(listaTerminar);
        final StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.pos-backend.example/wbsweb/TerminarPedidoWebRestVoley.php",
                response -> {
                    try {
                        // INICIA JSON
                        JSONObject raya = new JSONObject(response);
                        // Only checks that a "Monitor" array came back; whether it did or not, the
                        // code below still runs.
                        raya.getJSONArray("Monitor");
                    } catch (Exception e) {
                        ActivityMonitorReparto.progressBar.setVisibility(View.INVISIBLE);
                        e.printStackTrace();
                    }
                    ActivityMonitorReparto.progressBar.setVisibility(View.INVISIBLE);
                    if (ActivityMonitorReparto.numFragment == 2) {
                        Toast.makeText(getContext(), "Datos Cargados con Exito", Toast.LENGTH_SHORT).show();
                    }
                    // Lowers the count by the closed order so the reload that follows matches it
                    // and does not raise the new-order alert.
                    contweb = contweb - 1;
                    ObtenerIdPedidosWeb();
                },
                error -> {
                    // On a network error only the progress bar is hidden; the list is not
                    // reloaded.
                    ActivityMonitorReparto.progressBar.setVisibility(View.INVISIBLE);
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("Monitor", TerminarPedido);
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
    }

    public void Finalizar() {
        ActivityMonitorReparto.SelectFragment(3);
    }
}
