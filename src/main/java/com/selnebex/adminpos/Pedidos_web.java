/*
 * Lists web orders fetched by POST from a remote service for the database name given in the
 * launching intent, and lets the user finish an order line or copy a row's number to the
 * clipboard. ObtenerPedidos opens a blocking progress dialog and parses the "Monitor" array into
 * lista_pedidos. IsFull then closes the dialog, stops the swipe spinner, and either binds a new
 * adapter or shows "No hay pedidos". The pedidosweb callback sends the row's order and line to
 * TerminarPedidoWeb, whose reply is shown by ShowMesagge, which then clears and reloads the list.
 * Pull-to-refresh likewise clears the list before fetching, because parsing only appends.
 */
package com.selnebex.adminpos;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.ClasesyAdaptadores.Adaptador_Pedidos_Web;
import com.selnebex.adminpos.ClasesyAdaptadores.PedidosWeb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pedidos_web extends AppCompatActivity implements Adaptador_Pedidos_Web.Pedidos_Web_OnlongListener, Adaptador_Pedidos_Web.Pedidos_Web_OnClickListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Replaced on each cargar call, so every response path must dismiss the current dialog or it
     * stays on screen.
     */
    private ProgressDialog progress;
    /**
     * Positions sent back by the adapter index into this list, so it must hold what the bound
     * adapter shows.
     */
    private final ArrayList<PedidosWeb> lista_pedidos = new ArrayList<>();
    private String basedatos = "";
    private RecyclerView pedidos;
    private SwipeRefreshLayout swipe;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pedidos_web);
        activity = this;
        Init();
    }

    private void Init() {
        // Throws if the intent has no extras; the value becomes the "basedatos" POST field of
        // every list request.
        basedatos = getIntent().getExtras().getString("basedatos");

        Button btnhome = findViewById(R.id.btnhome);
        pedidos = findViewById(R.id.pedidos);
        swipe = findViewById(R.id.refrescar);
        // A single span makes the grid a one-column list.
        GridLayoutManager manager1 = new GridLayoutManager(getApplicationContext(), 1);
        pedidos.setLayoutManager(manager1);
        btnhome.setOnClickListener(this);

        swipe.setOnRefreshListener(this);
        ObtenerPedidos();
    }

    public void cargar() {
        progress = ProgressDialog.show(this, "Cargando", "Espera por favor...", true);
    }

    @Override
    public void pedidosweb(final int posicion) {

        TerminarPedidoWeb(lista_pedidos.get(posicion).getPedido(), lista_pedidos.get(posicion).getRenglon());
    }

    private void TerminarPedidoWeb(final String Pedido, final String Renglon) {
        cargar();
        String Url = "https://api.pedidos.example/ws/TerminarPedidoWebVoley.php";
        StringRequest request = new StringRequest(Request.Method.POST, Url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // If "Monitor" is missing or not an array, getJSONArray throws and the catch
                    // only dismisses the dialog.
                    JSONArray jsonArray = json.getJSONArray("Monitor");
                    if (jsonArray.length() == 0) {
                        progress.dismiss();
                        return;
                    }
                    String Mensaje = "";
                    // Only the last entry's "Mensaje" is kept; entries "A" then "B" show "B".
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Mensaje = jsonArray.getJSONObject(i).getString("Mensaje");
                    }
                    // ShowMesagge closes the dialog and triggers a full reload of the list.
                    ShowMesagge(Mensaje);
                } catch (JSONException E) {
                    E.printStackTrace();
                    progress.dismiss();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", String.valueOf(error));
                System.out.println("Error.Response, " + String.valueOf(error));
                progress.dismiss();
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields in the POST body.
                Map<String, String> parametros = new HashMap<>();
                parametros.put("pedido", Pedido);
                parametros.put("renglon", Renglon);
                return parametros;
            }

        };
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    private void ObtenerPedidos() {
        cargar();
        String Url = "https://api.pedidos.example/ws/MonitorPedidosWebRestVoley.php";
        StringRequest request = new StringRequest(Request.Method.POST, Url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // A JSON null for "Monitor" reads as the text "null" here, which skips parsing
                    // and goes to IsFull with the list as it is.
                    if (!"null".equals(json.getString("Monitor"))) {
                        JSONArray jsonArray = json.getJSONArray("Monitor");
                        if (jsonArray.length() == 0) {
                            IsFull();
                            return;
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            JSONObject Fecha = jsonObject.getJSONObject("Fecha");
                            String nuevafecha = Fecha.getString("date");
                            // Splitting on a literal dot keeps only the text before the first dot,
                            // e.g. "12:30:00.000000" gives "12:30:00"; without a dot the whole
                            // string is kept.
                            String[] splitfecha = nuevafecha.split("\\.");
                            // Rows in state "SIN ASIGNAR" get a fixed pickup text in place of an
                            // address; the others get their address fields joined with ", ".
                            if (jsonObject.getString("Estado").equals("SIN ASIGNAR")) {
                                lista_pedidos.add(new PedidosWeb(jsonObject.getString("Descripcion"), jsonObject.getDouble("Cantidad"), jsonObject.getString("Observaciones"), jsonObject.getString("Pedido"), jsonObject.getString("Renglon"), jsonObject.getString("NombreUsuario"), jsonObject.getString("Celular"), "Va a pasar por el", splitfecha[0]));
                            } else {
                                lista_pedidos.add(new PedidosWeb(jsonObject.getString("Descripcion"), jsonObject.getDouble("Cantidad"), jsonObject.getString("Observaciones"), jsonObject.getString("Pedido"), jsonObject.getString("Renglon"), jsonObject.getString("NombreUsuario"), jsonObject.getString("Celular"), jsonObject.getString("Calle") + ", " + jsonObject.getString("Colonia") + ", " + jsonObject.getString("Nexterior") + ", " + jsonObject.getString("Ninterior") + ", " + jsonObject.getString("CodigoPostal") + ", " + jsonObject.getString("Referencia") + ", " + jsonObject.getString("Estado") + ", " + jsonObject.getString("Ciudad"), splitfecha[0]));
                            }
                        }
                    }
                    // Also reached when "Monitor" was null, so a successful response always closes
                    // the dialog and the spinner.
                    IsFull();

                } catch (JSONException E) {
                    E.printStackTrace();
                    // A parse error partway through keeps the rows appended so far, and they are
                    // shown.
                    IsFull();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", String.valueOf(error));
                System.out.println("Error.Response, " + String.valueOf(error));
                // A network failure closes the dialog and spinner but leaves the list and the
                // adapter unchanged, with no message to the user.
                progress.dismiss();
                swipe.setRefreshing(false);
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("basedatos", basedatos);
                return parametros;
            }

        };
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    private void IsFull() {
        progress.dismiss();
        swipe.setRefreshing(false);
        // A null adapter clears the rows shown by an earlier load.
        if (lista_pedidos.isEmpty()) {
            pedidos.setAdapter(null);
            Toast.makeText(getApplicationContext(), "No hay pedidos", Toast.LENGTH_SHORT).show();
        } else {
            // A new adapter is built on each load, with this activity passed as both of its
            // listeners.
            Adaptador_Pedidos_Web adapter1 = new Adaptador_Pedidos_Web(getApplicationContext(), lista_pedidos, this, this);
            pedidos.setAdapter(adapter1);
        }
    }

    private void ShowMesagge(final String mensaje) {
        progress.dismiss();
        Toast.makeText(getApplicationContext(), mensaje, Toast.LENGTH_SHORT).show();
        // The list must be cleared before the fetch because ObtenerPedidos only appends to it.
        lista_pedidos.clear();
        ObtenerPedidos();
    }

    @Override
    public void pedidoswebnumero(int posicion) {
        // The row's getNumero value is copied as plain text.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip =
                ClipData.newPlainText("simple text", lista_pedidos.get(posicion).getNumero());
        clipboard.setPrimaryClip(clip);


        Toast.makeText(getApplicationContext(), "Se copio el número en el portapapeles", Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnhome) {
            finish();
        }
    }

    @Override
    public void onRefresh() {
        // Uses the same clear-then-fetch order as after finishing an order.
        lista_pedidos.clear();
        ObtenerPedidos();


    }
}
