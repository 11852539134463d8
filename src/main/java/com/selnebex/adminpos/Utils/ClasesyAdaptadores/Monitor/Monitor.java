/*
 * Runs a kitchen order monitor that, on a timer or on demand, loads the user's kitchen and then
 * its delivery orders and table orders from a web service, and shows them as cards in a horizontal
 * list. Loading is one chain of Volley callbacks: obtenerCocina, iniciarCocina,
 * obtenerComandasDelivers, cocinaDelivers, obtenerComandasCocina, obtenerPedidosCocina,
 * validarPedidos and Finalizar, each started from the previous one's response or error handler.
 * Every step appends to or clears the shared listaPedidos and reads the shared cocinaID. Marking
 * an order finished posts its lines, looks up a waiter token, sends a notification and then
 * reloads through iniciarCocina. A Chronometer drives the automatic reload and is restarted by
 * Finalizar at the end of each chain.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores.Monitor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.AdaptadorMonitor;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Models.ModeloMonitorJson;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Models.ModeloTerminarPedido;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.VerificarConexion;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapters call back into this activity: AdaptadorMonitorDeliver reports taps on the bubble
 * row, and AdaptadorMonitor reports which order card was tapped by its index in listaPedidos.
 */
public class Monitor extends AppCompatActivity implements View.OnClickListener, AdaptadorMonitorDeliver.DeliversListener, AdaptadorMonitor.IDeliverMonitor {
    private Activity activity;
    private RecyclerView recyclerBurbujas, recyclerMonitor;
    private TextView cocinaText;
    private String Usuario, BaseDatos, cocinaDescripcion;
    /**
     * Entries for the bubble row; Init puts the "COCINA" entry with id "0" here, and iniciarCocina
     * looks for that id to highlight it.
     */
    private ArrayList<ModeloMonitorDeliver> datosDeliver;
    private AdaptadorMonitorDeliver adapter;
    /**
     * deliverMesa and deliverComanda are filled side by side from the same JSON item, so index i
     * in each belongs to the same delivery.
     */
    private final ArrayList<String> deliverMesa = new ArrayList<>();
    private final ArrayList<String> deliverComanda = new ArrayList<>();
    private final ArrayList<String> cocinaComanda = new ArrayList<>();
    /**
     * Cards currently shown, kept in this order: delivery orders first, then kitchen orders. Click
     * handlers look orders up by adapter position in this list, so clearing it must happen before
     * it is filled again.
     */
    private final ArrayList<ModeloMonitor> listaPedidos = new ArrayList<>();
    private EditText txt_Tiempo;
    private final int contadorValidacionInsercion1 = 0;
    private Chronometer chronometer;
    /**
     * True while the progress dialog opened by a finish request is up, so later steps do not open
     * a second one; Finalizar sets it back to false.
     */
    private boolean  cargabandera = false;
    private VerificarConexion verificarConexion;
    /**
     * Comanda and cocinaID pairs serialised with Gson as the request body;
     * obtenerPedidosCocina(int) also reads comandas from it by index.
     */
    private ArrayList<ModeloMonitorJson> generaljson = new ArrayList<>();
    private ArrayList<ModeloTerminarPedido> listaTerminar = new ArrayList<>();
    /**
     * Latest chronometer text split on ":", so for "02:15" index 0 holds the minutes "02".
     */
    private String[] segundos = new String[2];
    /**
     * These hold the comanda and line of the request in flight, because getParams runs when Volley
     * builds the body and reads them then.
     */
    private String comandaRv, renglonRV, Comanda, Comanda1;
    /**
     * Counters for the request-per-item paths: a current index that is increased after each
     * response and compared with a total.
     */
    private int abcposition = 0, deliverID = 0, contadorValidacionInsercion = 0, contadorAuxInsercion = 0, contadorAuxInsercion1 = 0,contadorRecursivo = 0, arregloRecursivo = 0;
    /**
     * Minutes between automatic reloads, kept between 1 and 15 by the buttons and saved under
     * "TiempoActual".
     */
    private int tiempoActual = 1;
    /**
     * Kitchen id from the last obtenerCocina response, sent with every comanda; it is reset to
     * empty before each reload so a failed lookup does not reuse the old id.
     */
    private String cocinaID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity is used as the Context for prefs, dialogs, toasts and the Volley queue.
        activity = this;
        setContentView(R.layout.activity_monitor);

        Init();
    }

    public void Init() {
        Button homeMonitor, btnMenos, btnMas, refrescarMonitor;

        refrescarMonitor = findViewById(R.id.refrescar);
        btnMenos = findViewById(R.id.Btn_Menos);
        btnMas = findViewById(R.id.Btn_Mas);
        txt_Tiempo = findViewById(R.id.Txt_Tiempo);
        homeMonitor = findViewById(R.id.homeMonitor);
        recyclerBurbujas = findViewById(R.id.recyclerBurbujas);
        cocinaText = findViewById(R.id.mostrar_cocina);
        recyclerMonitor = findViewById(R.id.recyclerMonitor);
        chronometer = findViewById(R.id.Cronometro);

        // Any exception during setup, such as a missing extras bundle that makes getExtras()
        // return null, is only logged, and the screen stays empty.
        try {
            refrescarMonitor.setOnClickListener(this);
            homeMonitor.setOnClickListener(this);
            recyclerBurbujas.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            recyclerMonitor.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

            Usuario = getIntent().getExtras().getString("usuario");
            BaseDatos = getIntent().getExtras().getString("basedatos");

            // The bubble list begins with one "COCINA" entry with id "0"; choosing it reloads the
            // board, and it keeps datosDeliver non-empty so iniciarCocina goes on with loading.
            datosDeliver = new ArrayList<>();
            datosDeliver.add(new ModeloMonitorDeliver("0", "COCINA", false));
            adapter = new AdaptadorMonitorDeliver(datosDeliver, activity, this);
            recyclerBurbujas.setAdapter(adapter);

            SharedPreferences misprefe = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
            // The stored value is read with the current 1 as default; if it is 0 or less, 1 is
            // written back, tiempoActual stays 1, and the text field is not updated.
            if (misprefe.getInt("TiempoActual", tiempoActual) > 0) {
                tiempoActual = (misprefe.getInt("TiempoActual", tiempoActual));
                txt_Tiempo.setText(tiempoActual + " min");
            } else {
                SharedPreferences.Editor editor = misprefe.edit();
                editor.putInt("TiempoActual", 1);
                editor.commit();
            }

            // Lowers the interval by one minute, never below 1. It restarts the chronometer from
            // zero so the new interval counts from now, and saves the value.
            btnMenos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tiempoActual > 1) {
                        chronometer.setBase(SystemClock.elapsedRealtime());
                        tiempoActual--;
                        txt_Tiempo.setText(tiempoActual + " min");
                        SharedPreferences.Editor editor = misprefe.edit();
                        editor.putInt("TiempoActual", tiempoActual);
                        editor.commit();
                    }
                }
            });

            // Raises the interval by one minute up to 15, with the same restart and save as the
            // minus button.
            btnMas.setOnClickListener(v ->{
                if (15 > tiempoActual) {
                    chronometer.setBase(SystemClock.elapsedRealtime());
                    tiempoActual++;
                    txt_Tiempo.setText(tiempoActual + " min");
                    SharedPreferences.Editor editor = misprefe.edit();
                    editor.putInt("TiempoActual", tiempoActual);
                    editor.commit();
                }
            });

            verificarConexion = new VerificarConexion();
            // When online the chronometer is not started here; the load chain ends in Finalizar,
            // which starts it. When offline it is started at once so the watcher tries again after
            // one interval.
            if (verificarConexion.Verificar(activity)) {
                obtenerCocina();
                iniciarCronometro();
            } else {
                Toast.makeText(activity, "Por favor verifique su conexión a internet", Toast.LENGTH_SHORT).show();
                chronometer.start();
                iniciarCronometro();
            }
        } catch (Exception e) {
            Log.e("Error: ", "" + e);
        }
    }

    @Override
    public void onClick(View v) {
        // homeMonitor closes the screen; refrescar reloads at once through Reinicar.
        int id = v.getId();
        if (id == R.id.homeMonitor) {
            finish();
        } else if (id == R.id.refrescar) {
            Reinicar();
        }
    }

    @Override
    public void ClickDeliverMonitor(int posicion) {
        // deliverID is set only to 0 in this class, so this return applies only if it holds some
        // other value.
        if (deliverID != 0) {
            return;
        }
        // The chronometer is stopped before the finish request so no timed reload runs during it;
        // the reload at the end of that chain restarts it through Finalizar.
        if (verificarConexion.Verificar(activity)) {
            Stop();
            // The order's line numbers and comanda are read from listaPedidos by the same position
            // the card adapter reported.
            TerminarComandaDeliver(listaPedidos.get(posicion).getRenglon(), listaPedidos.get(posicion).getComanda(), posicion);
        } else {
            Toast.makeText(activity, "Por favor verifique su conexión a internet", Toast.LENGTH_SHORT).show();
            chronometer.start();
        }
    }

    @Override
    public void clickDeliversMonitor(int i) {
        // The bubble's id text is parsed as an int, so an id that is not numeric throws here.
        int DeliverID = Integer.parseInt(datosDeliver.get(i).getDeliverID());

        // Only the tapped bubble ends up highlighted. Only id 0 then triggers a reload; other ids
        // change just the highlight.
        for (int j = 0; j < datosDeliver.size(); j++) {
            datosDeliver.get(j).setColor(false);
        }
        datosDeliver.get(i).setColor(true);

        if (DeliverID == 0) {
            Reinicar();
        }
    }

    /**
     * Ends every load chain: dismisses the progress dialog, clears cargabandera and starts the
     * chronometer from zero, so the next automatic reload comes a full interval after this load.
     */
    public void Finalizar() {
        DialogUtils.dismissProgressDialog(activity);
        cargabandera = false;
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
    }

    /**
     * Manual reload: stops and zeroes the chronometer, then either starts the chain or, when
     * offline, restarts the timer so it tries again later.
     */
    public void Reinicar() {
        chronometer.stop();
        chronometer.setBase(SystemClock.elapsedRealtime());
        if (verificarConexion.Verificar(activity)) {
            obtenerCocina();
        } else {
            Toast.makeText(activity, "Por favor verifique su conexión a internet", Toast.LENGTH_SHORT).show();
            chronometer.start();
        }
    }

    /**
     * Stops the timer so it cannot fire a reload while a finish request is running.
     */
    public void Stop() {
        chronometer.stop();
        chronometer.setBase(SystemClock.elapsedRealtime());
    }

    /**
     * Called once from Init; every call adds another watcher, so calling it again would fire each
     * reload twice.
     */
    public void iniciarCronometro() {
        chronometer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Chronometer text is "MM:SS" here, so splitting on ":" puts the elapsed minutes
                // at index 0.
                segundos = chronometer.getText().toString().split(":");
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reloads once the elapsed minutes reach the interval; with tiempoActual 3, the
                // text "03:00" gives 3 >= 3. The timer is zeroed and stopped first so it does not
                // fire again while the chain is loading.
                if (Integer.parseInt(segundos[0]) >= tiempoActual) {
                    chronometer.setBase(SystemClock.elapsedRealtime());
                    chronometer.stop();
                    if (verificarConexion.Verificar(activity)) {
                        obtenerCocina();
                    } else {
                        Toast.makeText(activity, "Por favor verifique su conexión a internet", Toast.LENGTH_SHORT).show();
                        chronometer.start();
                    }
                }
            }
        });
    }

    /**
     * Marks every line of one order as finished in one request, then notifies the waiter. Every
     * path ends in iniciarCocina, which reloads the board.
     */
    private void TerminarComandaDeliver(ArrayList<String> renglon, String comanda, int posicion) {
        if (!cargabandera) {
            DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
            cargabandera = true;
        }

        // One ModeloTerminarPedido per line, each with the same comanda; three lines give a JSON
        // array of three objects sent as "terminar".
        listaTerminar = new ArrayList<>();
        for (String s : renglon) {
            listaTerminar.add(new ModeloTerminarPedido(comanda, s));
        }
        String json = new Gson().toJson(listaTerminar);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-backend.example/wbs/TerminarPedidoVoleyJson.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getString throws when the response has no "Mensaje" key, so such a
                        // response goes to the catch and reloads without notifying anyone.
                        jsonObject.getString("Mensaje");
                        // The order is read before the list is cleared, because the notification
                        // needs its data after the list is emptied.
                        ModeloMonitor pedido = listaPedidos.get(posicion);
                        listaPedidos.clear();

                        // Delivery orders pass getPersona() as the recipient text; table orders
                        // take the part after the first "-" in getReparto(), trimmed, so "Terraza
                        // - 5" gives "5".
                        if (pedido.isDeliver()) {
                            ObtenerMeseros(pedido.getComanda(), pedido.getPersona());
                        } else {
                            // A reparto value with no "-" has no index 1, throws here, and takes
                            // the catch branch, which reloads.
                            String Mesero = pedido.getReparto().split("-")[1].trim();
                            ObtenerMeseros(pedido.getComanda(), Mesero);
                        }
                    } catch (Exception e) {
                        // On a bad response or a network error the list is emptied and reloaded,
                        // so the cards match the server again.
                        listaPedidos.clear();
                        iniciarCocina();
                        e.printStackTrace();
                    }
                }, error -> {
                    listaPedidos.clear();
                    iniciarCocina();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("terminar", json);
                return parametros;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Asks the server for the waiter token of a comanda and passes it on to the notification step;
     * a parse failure or network error skips the notification and reloads.
     */
    private void ObtenerMeseros(String Comanda, String persona) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-backend.example//wbs/ObtenerTokensMeserosVoley.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray mesero = jsonObject.getJSONArray("Monitor");
                        String Mesero = "";
                        // Only the last token in the array is kept; an empty array leaves Mesero
                        // as "", which is still sent.
                        for (int i = 0; i < mesero.length(); i++) {
                            JSONObject jo = mesero.getJSONObject(i);
                            Mesero = jo.getString("token");
                        }
                        EnviarNotifiacion(Mesero, persona);
                    } catch (Exception e) {
                        iniciarCocina();
                        e.printStackTrace();
                    }
                }, error -> {
            iniciarCocina();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("comanda", Comanda);
                return parametros;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Sends the notification for the token and table text; success and error both lead to
     * iniciarCocina, so the board reloads either way.
     */
    private void EnviarNotifiacion(String Token, String Persona) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-backend.example//wbs/NotificacionMeserosVoley.php",
                response -> iniciarCocina(), error -> iniciarCocina()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("Token", Token);
                parametros.put("mesa", Persona);
                return parametros;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * First step of the load chain: resolves the kitchen of the current user. The dialog is shown
     * only when a finish request has not opened one already.
     */
    public void obtenerCocina() {
        if (!cargabandera) {
            DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        }
        // Both values are reset so a response without entries shows "Cocina: " and sends an empty
        // kitchen id rather than old values.
        cocinaID = "";
        cocinaDescripcion = "";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-backend.example/wbs/ObtenerCocinaUsuarioVoley.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray cocina = jsonObject.getJSONArray("Cocina");

                        // When several kitchens come back, the last one wins.
                        for (int i = 0; i < cocina.length(); i++) {
                            JSONObject jo = cocina.getJSONObject(i);
                            cocinaID = jo.getString("Mensaje");
                            cocinaDescripcion = jo.getString("Descripcion");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached after a parse error too, so the chain goes on with whatever cocinaID
                    // holds; the old order adapter is removed before reloading.
                    cocinaText.setText("Cocina: " + cocinaDescripcion);
                    recyclerMonitor.setAdapter(null);
                    iniciarCocina();
                }, error -> {
            // A network error ends the chain here: the error text is shown and Finalizar closes
            // the dialog and restarts the timer.
            Toast.makeText(activity, String.valueOf(error), Toast.LENGTH_SHORT).show();
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, " + String.valueOf(error));
            Finalizar();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("usuario", Usuario);
                return params;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Highlights the first bubble whose id is 0 and records deliverID 0; setting i to size ends
     * the loop after the first match. It then rebuilds the bubble adapter, empties the cards and
     * starts fetching delivery comandas.
     */
    public void iniciarCocina() {
        if (!datosDeliver.isEmpty()) {
            for (int i = 0; i < datosDeliver.size(); i++) {
                if (Integer.parseInt(datosDeliver.get(i).getDeliverID()) == 0) {
                    deliverID = 0;
                    datosDeliver.get(i).setColor(true);
                    i = datosDeliver.size();
                }
            }
            adapter = new AdaptadorMonitorDeliver(datosDeliver, activity, this);
            recyclerBurbujas.setAdapter(adapter);

            listaPedidos.clear();
            obtenerComandasDelivers();
        }
    }

    /**
     * Both lists are emptied before the request so comandas from an earlier load are not sent
     * again.
     */
    public void obtenerComandasDelivers() {
        deliverMesa.clear();
        deliverComanda.clear();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-backend.example/wbs/MonitorComandaDeliversVoleyJunto.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray monitor = jsonObject.getJSONArray("Mesas");
                        for (int i = 0; i < monitor.length(); i++) {
                            JSONObject jo = monitor.getJSONObject(i);

                            deliverMesa.add(jo.getString("Mesa"));
                            deliverComanda.add(jo.getString("Comanda"));
                        }
                        // Only a fully parsed response goes on to the delivery details; a parse or
                        // network error skips straight to kitchen comandas, so deliveries are left
                        // out of this load.
                        cocinaDelivers();
                    } catch (JSONException e) {
                        obtenerComandasCocina();
                        e.printStackTrace();
                    }
                }, error -> {
            obtenerComandasCocina();
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, " + String.valueOf(error));
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("basedatos", BaseDatos);
                return parametros;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Fetches the lines of all delivery comandas in one request and turns each returned order into
     * a delivery card; with no comandas it goes straight to kitchen orders.
     */
    public void cocinaDelivers() {
        listaPedidos.clear();
        if (!deliverComanda.isEmpty()) {
            // Each entry pairs a comanda with the current cocinaID, so the server is asked only
            // for lines of this kitchen.
            this.generaljson = new ArrayList<>();
            for (int i = 0; i < deliverComanda.size(); i++) {
                generaljson.add(new ModeloMonitorJson(deliverComanda.get(i), cocinaID));
            }
            String jsonSend = new Gson().toJson(generaljson);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-backend.example/wbs/MonitorCocinaDeliverVoleyJson.php",
                    response -> {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray monitor = jsonObject.getJSONArray("Monitor");
                            ArrayList<String> personas1 = new ArrayList<>();
                            ArrayList<String> descripcion1 = new ArrayList<>();
                            ArrayList<String> renglon1 = new ArrayList<>();
                            String fecha = "", hora = "";

                            for (int i = 0; i < monitor.length(); i++) {
                                // "Monitor" is an array of arrays: each inner array holds the
                                // lines of one order.
                                JSONArray queryVoley = monitor.getJSONArray(i);
                                String reparto = "", Mesa = "", Comanda = "", Mesero = "";
                                int persona = 0;
                                String descripcion = "";
                                for (int j = 0; j < queryVoley.length(); j++) {
                                    JSONObject jo = queryVoley.getJSONObject(j);
                                    // Lines are grouped by Persona. When the value changes, the
                                    // text built so far is stored and the new person is recorded,
                                    // so descripcion1 and personas1 line up by index; Persona 1,
                                    // 1, 2 gives ["1", "2"] and two description blocks.
                                    if (persona != jo.getInt("Persona")) {
                                        if (!descripcion.isEmpty()) {
                                            descripcion1.add(descripcion);
                                            descripcion = "";
                                        }

                                        persona = jo.getInt("Persona");
                                        personas1.add(jo.getString("Persona"));
                                    }

                                    String obs = jo.getString("Observaciones").trim();
                                    // Each line becomes "quantity description" with observations
                                    // in parentheses, such as "2 Taco (sin cebolla)"; the cast
                                    // drops decimals, so 1.5 shows as 1.
                                    descripcion += (int) jo.getDouble("Cantidad") + " ";
                                    if (obs.isEmpty()) {
                                        descripcion += jo.getString("Descripcion") + "\n";
                                    } else {
                                        descripcion += jo.getString("Descripcion") + " (";
                                        descripcion += jo.getString("Observaciones") + ")\n";
                                    }
                                    // The date value is split at the space into date and time, and
                                    // the time is cut at the first dot, so "13:45:07.000000"
                                    // becomes "13:45:07".
                                    String[] partes = jo.getJSONObject("Fecha").getString("date").split(" ");
                                    fecha = partes[0];
                                    hora = partes[1].split("\\.")[0];

                                    // Every line number is kept, because finishing the order later
                                    // sends one entry per line; the header fields take the value
                                    // of the last line.
                                    renglon1.add(jo.getString("Renglon"));
                                    Comanda = jo.getString("Comanda");
                                    Mesa = jo.getString("Mesa");
                                    reparto = jo.getString("Reparto");
                                    Mesero = jo.getString("Mesero");
                                }

                                if (!descripcion.isEmpty()) {
                                    descripcion1.add(descripcion);
                                }
                                // Delivery cards are flagged true with concurrence 0; the flag
                                // later decides how the notification recipient is read.
                                listaPedidos.add(new ModeloMonitor(Mesa + ", " + Mesero, reparto, fecha, hora, Comanda, descripcion1, personas1, renglon1, true, 0));
                                // New lists are created for each order so orders do not share the
                                // same lists.
                                personas1 = new ArrayList<>();
                                descripcion1 = new ArrayList<>();
                                renglon1 = new ArrayList<>();
                            }
                            // Kitchen comandas are loaded after deliveries whatever the outcome,
                            // which keeps deliveries first in listaPedidos.
                            obtenerComandasCocina();
                        } catch (JSONException e) {
                            obtenerComandasCocina();
                            e.printStackTrace();
                        }
                    }, error -> {
                obtenerComandasCocina();
                Log.d("Error.Response", String.valueOf(error));
                System.out.println("Error.Response, " + String.valueOf(error));
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> parametros = new HashMap<>();
                    parametros.put("Monitor", jsonSend);
                    return parametros;
                }
            };

            VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
        } else {
            // Sin pedidos a domicilio se siguen cargando los de cocina
            obtenerComandasCocina();
        }
    }

    /**
     * Loads the kitchen comandas for the database and sends them as one JSON list to
     * obtenerPedidosCocina. On failure it shows what has been collected so far through
     * validarPedidos.
     */
    public void obtenerComandasCocina() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-backend.example/wbs/MonitorComandaCocina.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray monitor = jsonObject.getJSONArray("Monitor");
                        generaljson = new ArrayList<>();
                        for (int i = 0; i < monitor.length(); i++) {
                            JSONObject jo = monitor.getJSONObject(i);
                            // generaljson is replaced, not appended to, so delivery comandas from
                            // cocinaDelivers are not sent again.
                            generaljson.add(new ModeloMonitorJson(jo.getString("Comanda"), cocinaID));
                        }
                        obtenerPedidosCocina(new Gson().toJson(generaljson));
                    } catch (Exception e) {
                        validarPedidos();
                        e.printStackTrace();
                    }
                }, error -> {
            validarPedidos();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("basedatos", BaseDatos);
                return parametros;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Turns the kitchen response into table cards, with the same array-of-arrays layout and the
     * same grouping by Persona as cocinaDelivers.
     */
    public void obtenerPedidosCocina(String jSon) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-backend.example/wbs/MonitorCocinaRepartoJson.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray monitor = jsonObject.getJSONArray("Monitor");
                        ArrayList<String> personas1 = new ArrayList<>();
                        ArrayList<String> descripcion1 = new ArrayList<>();
                        ArrayList<String> renglon1 = new ArrayList<>();
                        // This local Usuario hides the field holding the logged-in user; inside
                        // this handler it is the waiter name from each line.
                        String fecha = "", hora = "", Mesa = "", Area = "", Usuario = "", Comanda = "";
                        // en este for estoy sacando todos los renglones en un mismo pedido
                        for (int i = 0; i < monitor.length(); i++) {
                            JSONArray queryVoley = monitor.getJSONArray(i);
                            int Concurrencia = 0;
                            String descripcion = "";
                            int persona = 0;
                            // aqui hago un for que va a ser por cada renglon que encuentre el primer arreglo, porque son un monton de renglones que de todas maneras estan etiquetados por persona, por lo tanto debo de mapearlos igual como los muestro en el cuadro, ya despues me queda mas facil para mostrarlo en el adapter
                            for (int j = 0; j < queryVoley.length(); j++) {
                                JSONObject jo = queryVoley.getJSONObject(j);
                                if (persona != jo.getInt("Persona")) {
                                    if (!descripcion.isEmpty()) {
                                        descripcion1.add(descripcion);
                                        descripcion = "";
                                    }

                                    persona = jo.getInt("Persona");
                                    personas1.add(jo.getString("Persona"));
                                }

                                String obs = jo.getString("Observaciones").trim();
                                descripcion += (int) jo.getDouble("Cantidad") + " ";
                                if (obs.isEmpty()) {
                                    descripcion += jo.getString("Descripcion") + "\n";
                                } else {
                                    descripcion += jo.getString("Descripcion") + " (";
                                    descripcion += jo.getString("Observaciones") + ")\n";
                                }
                                String[] partes = jo.getJSONObject("Fecha").getString("date").split(" ");
                                fecha = partes[0];
                                hora = partes[1].split("\\.")[0];

                                renglon1.add(jo.getString("Renglon"));
                                Mesa = jo.getString("Mesa");
                                Area = jo.getString("Area");
                                Usuario = jo.getString("Usuario");
                                Comanda = jo.getString("Comanda");
                                Concurrencia = jo.getInt("Concurrencia");
                            }

                            if (!descripcion.isEmpty()) {
                                descripcion1.add(descripcion);
                            }

                            // Table cards show "Mesero: name" and "Area - Mesa"; the notification
                            // step later splits that second text at "-" to get the table.
                            listaPedidos.add(new ModeloMonitor("Mesero: " + Usuario, Area + " - " + Mesa, fecha, hora, Comanda, descripcion1, personas1, renglon1, false, Concurrencia));
                            personas1 = new ArrayList<>();
                            descripcion1 = new ArrayList<>();
                            renglon1 = new ArrayList<>();
                        }
                        // Cards are added after the delivery cards already in listaPedidos, so the
                        // board lists deliveries first.
                        validarPedidos();
                    } catch (JSONException e) {
                        // Parse and network errors still reach validarPedidos, so delivery cards
                        // collected earlier are shown.
                        cocinaComanda.clear();
                        validarPedidos();
                        e.printStackTrace();
                    }
                }, error -> {
            cocinaComanda.clear();
            validarPedidos();
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, " + String.valueOf(error));
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("Monitor", jSon);
                return parametros;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Final display step: with no orders it removes the card adapter, otherwise it builds a new
     * one over listaPedidos. Both paths end in Finalizar, which closes the dialog and restarts the
     * timer.
     */
    public void validarPedidos() {
        if (listaPedidos.isEmpty()) {
            recyclerMonitor.setAdapter(null);
            Finalizar();
        } else {
            AdaptadorMonitor adaptadorMonitor = new AdaptadorMonitor(listaPedidos, activity, this);
            recyclerMonitor.setAdapter(adaptadorMonitor);
            Finalizar();
        }
    }

    /**
     * Finishes an order one line per request. renglon must not be empty, because the first step
     * reads element 0 of listaTerminar.
     */
    public void inicarRecursivoTerminarComandaDeliver(ArrayList<String> renglon, String comanda, int posicion) {
        arregloRecursivo = 0;
        contadorRecursivo = 0;
        abcposition = posicion;
        listaTerminar.clear();
        for (String s : renglon) {
            listaTerminar.add(new ModeloTerminarPedido(comanda, s));
        }
        // Total number of requests; the response handler compares its counter with it to know when
        // all lines are done.
        arregloRecursivo = listaTerminar.size();
        TerminarComandaDeliverRecursivo(contadorRecursivo);
    }

    /**
     * Sends one line of the order at index numero. Each response starts the next, so only one
     * request is in flight and the shared comandaRv and renglonRV fields still match it when
     * getParams runs.
     */
    private void TerminarComandaDeliverRecursivo(int numero) {
        if (!cargabandera) {
            DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
            cargabandera = true;
        }
        comandaRv = listaTerminar.get(numero).getComanda();
        renglonRV = listaTerminar.get(numero).getRenglon();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-backend.example/wbs/TerminarPedidoVoleyRecursivo.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A response without "Mensaje" is only logged, and the chain still moves
                        // to the next line.
                        jsonObject.getString("Mensaje");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    contadorRecursivo++;
                    // With three lines, requests go out for indexes 0, 1 and 2; after the third
                    // response the counter is 3 >= 3, so it is reset and the waiter is notified.
                    if (contadorRecursivo >= arregloRecursivo) {
                        contadorRecursivo = 0;
                        if (listaPedidos.get(abcposition).isDeliver()) {
                            ObtenerMeseros(comandaRv, listaPedidos.get(abcposition).getPersona());
                        } else {
                            // Table orders use the text after the first "-" of getReparto(), as in
                            // TerminarComandaDeliver.
                            String Mesero = listaPedidos.get(abcposition).getReparto().split("-")[1].trim();
                            ObtenerMeseros(comandaRv, Mesero);
                        }
                    } else {
                        TerminarComandaDeliverRecursivo(contadorRecursivo);
                    }
                }, error -> {
            // A network error on any line stops the sequence and reloads the board, so the
            // remaining lines are not sent.
            listaPedidos.clear();
            iniciarCocina();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("comanda", comandaRv);
                params.put("renglon", renglonRV);

                return params;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Starts loading delivery orders one comanda per request; with no comandas it only shows a
     * toast.
     */
    public void insertarDeliver() {
        if (!deliverComanda.isEmpty()) {
            listaPedidos.clear();
            // Total requests equal the number of delivery comandas; the counter starts at 0 and is
            // also the index of the next comanda.
            contadorValidacionInsercion = (deliverComanda.size());
            contadorAuxInsercion = 0;
            cocinaDelivers(contadorAuxInsercion);
        } else {
            Toast.makeText(activity, "No tiene ningun dato ingresado", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Single-element arrays are used because the response lambda can only use effectively final
     * locals, but these values change line by line.
     */
    public void cocinaDelivers(int numero) {
        final String[] DESCRIPCION = new String[1];
        final String[] MESA = new String[1];
        final String[] MESERO = new String[1];
        final String[] REPARTO = new String[1];
        final String[] FECHA = new String[1];
        final String[] HORA = new String[1];
        final String[] COMANDA = new String[1];

        // Stored in a field so getParams sends this comanda when Volley builds the body.
        Comanda = deliverComanda.get(numero);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-backend.example/wbs/MonitorCocinaDeliverVoleyRecursivo.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray monitor = jsonObject.getJSONArray("Monitor");
                        ArrayList<String> personas1 = new ArrayList<>();
                        ArrayList<String> descripcion1 = new ArrayList<>();
                        ArrayList<String> renglon1 = new ArrayList<>();

                        DESCRIPCION[0] = "";
                        MESA[0] = "";
                        MESERO[0] = "";
                        REPARTO[0] = "";
                        FECHA[0] = "";
                        HORA[0] = "";
                        COMANDA[0] = "";
                        int persona = 0;
                        // Here "Monitor" is a flat array of lines for one comanda, grouped by
                        // Persona as in cocinaDelivers().
                        for (int i = 0; i < monitor.length(); i++) {
                            JSONObject jo = monitor.getJSONObject(i);
                            if (persona != jo.getInt("Persona")) {
                                if (!DESCRIPCION[0].isEmpty()) {
                                    descripcion1.add(DESCRIPCION[0]);
                                    DESCRIPCION[0] = "";
                                }

                                persona = jo.getInt("Persona");
                                personas1.add(jo.getString("Persona"));
                            }

                            String obs = jo.getString("Observaciones").trim();
                            DESCRIPCION[0] += (int) jo.getDouble("Cantidad") + " ";
                            if (obs.isEmpty()) {
                                DESCRIPCION[0] += jo.getString("Descripcion") + "\n";
                            } else {
                                DESCRIPCION[0] += jo.getString("Descripcion") + " (";
                                DESCRIPCION[0] += jo.getString("Observaciones") + ")\n";
                            }
                            String[] partes = jo.getJSONObject("Fecha").getString("date").split(" ");
                            FECHA[0] = partes[0];
                            HORA[0] = partes[1].split("\\.")[0];

                            renglon1.add(jo.getString("Renglon"));
                            COMANDA[0] = jo.getString("Comanda");
                            MESA[0] = jo.getString("Mesa");
                            REPARTO[0] = jo.getString("Reparto");
                            MESERO[0] = jo.getString("Mesero");
                        }
                        if (!DESCRIPCION[0].isEmpty()) {
                            descripcion1.add(DESCRIPCION[0]);
                        }
                        // One delivery card per comanda, flagged true with concurrence 0.
                        listaPedidos.add(new ModeloMonitor(MESA[0] + ", " + MESERO[0], REPARTO[0], FECHA[0], HORA[0], COMANDA[0], descripcion1, personas1, renglon1, true, 0));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // A parse error still advances the counter, so the chain moves past that
                    // comanda; after the last one it moves on to kitchen comandas.
                    contadorAuxInsercion++;
                    if (contadorAuxInsercion >= contadorValidacionInsercion) {
                        obtenerComandasCocina();
                    } else {
                        cocinaDelivers(contadorAuxInsercion);
                    }
                }, error -> {
            // A network error skips the remaining delivery comandas and goes on to kitchen
            // comandas.
            obtenerComandasCocina();
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, " + String.valueOf(error));
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("comanda", Comanda);
                parametros.put("cocina", cocinaID);
                return parametros;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Fetches the kitchen lines of the comanda at index numero of generaljson and adds one table
     * card for it.
     */
    public void obtenerPedidosCocina(int numero) {
        Comanda1 = generaljson.get(numero).getComanda();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-backend.example/wbs/MonitorCocinaRepartoRecursivo.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray monitor = jsonObject.getJSONArray("Monitor");
                        ArrayList<String> personas1 = new ArrayList<>();
                        ArrayList<String> descripcion1 = new ArrayList<>();
                        ArrayList<String> renglon1 = new ArrayList<>();
                        String DESCRIPCION = "", MESA = "", USUARIO = "", AREA = "", FECHA = "", HORA = "", COMANDA = "";
                        int PERSONA = 0, CONCURRENCIA = 0;

                        for (int i = 0; i < monitor.length(); i++) {
                            JSONObject jo = monitor.getJSONObject(i);
                            if (PERSONA != jo.getInt("Persona")) {
                                if (!DESCRIPCION.isEmpty()) {
                                    descripcion1.add(DESCRIPCION);
                                    DESCRIPCION = "";
                                }

                                PERSONA = jo.getInt("Persona");
                                personas1.add(jo.getString("Persona"));
                            }

                            String obs = jo.getString("Observaciones").trim();
                            DESCRIPCION += (int) jo.getDouble("Cantidad") + " ";
                            if (obs.isEmpty()) {
                                DESCRIPCION += jo.getString("Descripcion") + "\n";
                            } else {
                                DESCRIPCION += jo.getString("Descripcion") + " (";
                                DESCRIPCION += jo.getString("Observaciones") + ")\n";
                            }
                            String[] partes = jo.getJSONObject("Fecha").getString("date").split(" ");
                            FECHA = partes[0];
                            HORA = partes[1].split("\\.")[0];

                            renglon1.add(jo.getString("Renglon"));
                            MESA = jo.getString("Mesa");
                            AREA = jo.getString("Area");
                            USUARIO = jo.getString("Usuario");
                            COMANDA = jo.getString("Comanda");
                            CONCURRENCIA = jo.getInt("Concurrencia");
                        }
                        if (!DESCRIPCION.isEmpty()) {
                            descripcion1.add(DESCRIPCION);
                        }
                        // Same card layout as obtenerPedidosCocina(String): "Mesero: name", "Area
                        // - Mesa", flagged false, with the concurrence of the last line.
                        listaPedidos.add(new ModeloMonitor("Mesero: " + USUARIO, AREA + " - " + MESA, FECHA, HORA, COMANDA, descripcion1, personas1, renglon1, false, CONCURRENCIA));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The counter compared with contadorValidacionInsercion1 decides between
                    // showing the cards and requesting the next index.
                    contadorAuxInsercion1++;
                    if (contadorAuxInsercion1 >= contadorValidacionInsercion1) {
                        validarPedidos();
                    } else {
                        obtenerPedidosCocina(contadorAuxInsercion1);
                    }
                }, error -> {
            // A network error here closes the dialog and restarts the timer without calling
            // validarPedidos, so the card list is not rebuilt.
            cocinaComanda.clear();
            Finalizar();
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, " + String.valueOf(error));
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("comanda", Comanda1);
                parametros.put("cocina", cocinaID);
                return parametros;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }
}
