/*
 * Shows completed orders for a date window as a horizontal list, each order rendered as one text
 * block per person. On startup it loads the area list into the spinner, then queries the last
 * three hours; the Consultar button instead queries whole picked days. Each query is a chain of
 * Volley POSTs. The user's kitchen is fetched first. Then, for the General area, delivery orders
 * come first and kitchen orders are appended after them; for any other area, only that area's
 * kitchen orders are fetched. The actualizando flag keeps chains from overlapping and is cleared
 * only in validarPedidos, which also redraws the list and the counter.
 */
package com.selnebex.adminpos.ApartadoRestaurante.MonitorComandas;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.ApartadoRestaurante.MonitorReparto.ActivityMonitorReparto;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.AdaptadorMonitor;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Models.ModeloMonitorJson;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Monitor.ModeloMonitor;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives AdaptadorMonitor callbacks through IDeliverMonitor; Init builds the adapter with this
 * fragment as its listener.
 */
public class Monitor_Comanda_Completados extends Fragment implements AdaptadorMonitor.IDeliverMonitor {

    /**
     * Filled in step with deliverComanda, so index i in both lists comes from the same response
     * row; both are cleared before each delivery request.
     */
    private final ArrayList<String> deliverMesa = new ArrayList<>();
    private final ArrayList<String> deliverComanda = new ArrayList<>();
    private final ArrayList<String> cocinaComanda = new ArrayList<>();
    /**
     * Backing list shared with adaptadorPedidos. The adapter is notified only by the Consultar
     * handler and by validarPedidos, so rows added in the middle of a chain appear only when the
     * chain ends.
     */
    private final ArrayList<ModeloMonitor> listaPedidos = new ArrayList<>();
    /**
     * Area ids kept as strings in the same order as the spinner labels in general, so one spinner
     * position indexes both lists. Entry 0 is "0" for -General-, which selects the
     * delivery-plus-kitchen path.
     */
    private final ArrayList<String> idareas = new ArrayList<>();
    private AdaptadorMonitor adaptadorPedidos;
    private TextView ContadorItems;
    private DatePickerDialog dpd;
    private DatePickerDialog dpd2;
    private Calendar c1, c2;
    private String ususario = "";
    private String basedatos = "";
    /**
     * Window bounds sent as fechai and fechaf, always in yyyyMMdd HH:mm form, whether they come
     * from the pickers or from tresHorasAntes. Volley calls getParams when it sends a request, so
     * each request reads their current values.
     */
    private String fecha1 = "";
    private String fecha2 = "";
    /**
     * Kitchen code paired with every order number sent to the detail endpoints; obtenerCocina sets
     * it before either branch of the chain starts.
     */
    private String cocina = "";
    private String nombreCocina = "";
    private TextView textCocina;
    private EditText fechai, fechaf;
    /**
     * Payload of order-number and kitchen-code pairs, rebuilt before each detail request and
     * serialized with Gson.
     */
    private ArrayList<ModeloMonitorJson> generaljson = new ArrayList<>();
    private ArrayAdapter<String> adapterspinner;
    private Spinner spin;
    /**
     * Spinner labels: -General- first, then the area descriptions in the same order as idareas.
     */
    private ArrayList<String> general = new ArrayList<>();
    /**
     * Area id chosen when obtenerCocina answers; 0 means no area filter.
     */
    private int area_aux = 0;
    private Activity activity;
    private LinearLayout laytFinformacion;
    /**
     * True while a request chain runs; the Consultar handler and tresHorasAntes do not start a new
     * chain while it is set.
     */
    private boolean actualizando = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_reparto_completados, container, false);
        Init(view);
        return view;
    }

    /**
     * Binds the views, wires the date pickers and the Consultar button, and attaches the adapter.
     * It then starts the area request, whose success triggers the first three-hour query.
     */
    public void Init(View view) {
        activity = getActivity();
        ContadorItems = view.findViewById(R.id.ContadorItems);
        // Requires the host activity's intent to carry usuario and basedatos extras; if
        // getExtras() returned null, this line would throw and Init would stop.
        ususario = activity.getIntent().getExtras().getString("usuario");
        basedatos = activity.getIntent().getExtras().getString("basedatos");
        textCocina = view.findViewById(R.id.namecocina);
        fechai = view.findViewById(R.id.fechai);
        fechaf = view.findViewById(R.id.fechaf);
        RecyclerView recyclerView = view.findViewById(R.id.pedidos);
        Button consultar = view.findViewById(R.id.consultar);
        spin = view.findViewById(R.id.Spinner);
        laytFinformacion = view.findViewById(R.id.LaytFinformacion);
        // Orders are laid out side by side and scrolled horizontally.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        fechai.setOnClickListener(v -> {
            // Each tap opens the picker on today's date and writes the choice as yyyyMMdd. Picker
            // months are zero-based and get +1, so month index 2 and day 5 end in 0305.
            c1 = Calendar.getInstance();
            int dia = c1.get(Calendar.DAY_OF_MONTH);
            int mes = c1.get(Calendar.MONTH);
            int anio = c1.get(Calendar.YEAR);
            dpd = new DatePickerDialog(activity, (view1, year, monthOfYear, dayOfMonth) -> fechai.setText(twoDigits(year) + twoDigits((monthOfYear + 1)) + twoDigits(dayOfMonth)), anio, mes, dia);
            dpd.show();
        });
        // Same as the start field, for the end of the window.
        fechaf.setOnClickListener(v -> {
            c2 = Calendar.getInstance();
            int dia = c2.get(Calendar.DAY_OF_MONTH);
            int mes = c2.get(Calendar.MONTH);
            int anio = c2.get(Calendar.YEAR);
            dpd2 = new DatePickerDialog(activity, (view12, year, monthOfYear, dayOfMonth) -> fechaf.setText(twoDigits(year) + twoDigits((monthOfYear + 1)) + twoDigits(dayOfMonth)), anio, mes, dia);
            dpd2.show();
        });
        consultar.setOnClickListener(v -> {
            String fehc1 = fechai.getText().toString().trim();
            String fehc2 = fechaf.getText().toString().trim();
            // Both fields must be filled. The start gets 00:00 and the end 23:59 so whole days are
            // covered; picking the same day twice gives that day from 00:00 to 23:59.
            if (!fehc1.isEmpty() && !fehc2.isEmpty()) {
                // A tap while a chain is running is dropped silently, not queued.
                if (!actualizando) {
                    actualizando = true;
                    fecha1 = fehc1 + " 00:00";
                    fecha2 = fehc2 + " 23:59";
                    // Emptying the list and notifying at once removes stale orders from the screen
                    // before the new chain starts.
                    listaPedidos.clear();
                    adaptadorPedidos.notifyDataSetChanged();
                    cargar();
                    obtenerCocina();
                }
            } else {
                Toast.makeText(activity, "Debe tener fecha y hora", Toast.LENGTH_SHORT).show();
            }
        });
        // Created after the listeners above but before Init returns, so the Consultar handler
        // always finds it assigned.
        adaptadorPedidos = new AdaptadorMonitor(listaPedidos, activity, this);
        recyclerView.setAdapter(adaptadorPedidos);
        ObtenerAreas();
    }

    /**
     * Zero-pads 0 to 9 so date parts have a fixed width: 7 gives 07 and 12 stays 12; a four-digit
     * year passes through unchanged.
     */
    public String twoDigits(int n) {
        return (n <= 9) ? ("0" + n) : String.valueOf(n);
    }

    // Queries the orders of the last three hours
    public void tresHorasAntes() {
        // Cleared without notifying the adapter, so the old rows stay on screen until
        // validarPedidos runs.
        listaPedidos.clear();
        SimpleDateFormat formatFinal = new SimpleDateFormat("yyyyMMdd HH:mm", Locale.US);
        Calendar cal = Calendar.getInstance();
        fecha2 = formatFinal.format(cal.getTime());
        // Subtracting three hours also moves the date when needed: run at 01:15, this gives fecha1
        // at 22:15 of the previous day and fecha2 at 01:15 today.
        cal.add(Calendar.HOUR, -3);
        fecha1 = formatFinal.format(cal.getTime());
        // The window fields are overwritten even when a chain is already running, so requests that
        // chain sends later use the new window.
        if (!actualizando) {
            actualizando = true;
            obtenerCocina();
        }
    }

    /**
     * First step of every query: posts the user name, stores the kitchen code and name, then picks
     * a branch from the spinner's current area.
     */
    public void obtenerCocina() {
        try {
            String url = "https://pos-server.example/wbs/ObtenerCocinaUsuarioVoley.php";
            StringRequest jsonArrayRequest = new StringRequest(Request.Method.POST, url, response -> {
                JSONArray json;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    json = jsonObject.getJSONArray("Cocina");
                    // Each row overwrites cocina and nombreCocina, so with several rows the last
                    // one wins; with no rows, the values from an earlier call remain.
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject object = json.getJSONObject(i);
                        cocina = object.getString("Mensaje");
                        nombreCocina = object.getString("Descripcion");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                textCocina.setText("Cocina: " + nombreCocina);
                listaPedidos.clear();
                if (!idareas.isEmpty()) {
                    // The spinner position indexes idareas directly because both lists were filled
                    // in the same order; id 0 (General) takes the delivery path.
                    area_aux = Integer.parseInt(idareas.get(spin.getSelectedItemPosition()));
                } else area_aux = 0;
                if (area_aux == 0) {
                    obtenerComandasDelivers();
                } else {
                    obtenerComandasCocinaFiltrado();
                }
            }, error -> {
                // On failure the chain stops here; validarPedidos clears the busy flag so the next
                // query can run.
                ActivityMonitorReparto.progressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(activity, String.valueOf(error), Toast.LENGTH_SHORT).show();
                Log.d("Error.Response", String.valueOf(error));
                System.out.println("Error.Response, " + String.valueOf(error));
                validarPedidos();
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("usuario", ususario);
                    return params;
                }
            };
            VolleySingleton.getInstance(activity).addToRequestQueue(jsonArrayRequest);
        } catch (Exception ex) {
        }
    }

    /**
     * Fetches the delivery order numbers in the window. Success continues to cocinaDelivers; a
     * parse failure or network error skips to the kitchen orders.
     */
    public void obtenerComandasDelivers() {
        try {
            deliverMesa.clear();
            deliverComanda.clear();
            String url = "https://pos-server.example/wbs/MonitorComandaDeliversEntregados.php";
            StringRequest jsonArrayRequest = new StringRequest(Request.Method.POST, url, response -> {
                JSONArray json;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    json = jsonObject.getJSONArray("Mesas");
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject object = json.getJSONObject(i);
                        deliverMesa.add(object.getString("Mesa"));
                        deliverComanda.add(object.getString("Comanda"));
                    }
                    cocinaDelivers();
                } catch (JSONException e) {
                    obtenerComandasCocina();
                    e.printStackTrace();
                }
            }, error -> {
                // On a network error, this queues the kitchen request and also calls
                // validarPedidos, so the busy flag is cleared while the kitchen requests are still
                // pending.
                obtenerComandasCocina();
                Log.d("Error.Response", String.valueOf(error));
                System.out.println("Error.Response, " + String.valueOf(error));
                validarPedidos();
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("basedatos", basedatos);
                    params.put("fechai", fecha1);
                    params.put("fechaf", fecha2);
                    return params;
                }
            };
            VolleySingleton.getInstance(activity).addToRequestQueue(jsonArrayRequest);
        } catch (Exception ex) {
        }
    }

    /**
     * Loads item details for the collected delivery orders and turns each order into a
     * ModeloMonitor flagged true, then moves on to the kitchen orders. With no delivery orders it
     * goes straight there.
     */
    public void cocinaDelivers() {
        try {
            // Clearing here makes delivery orders the first entries; the kitchen step only appends
            // after them.
            listaPedidos.clear();
            if (!deliverComanda.isEmpty()) {
                generaljson = new ArrayList<>();
                for (int i = 0; i < deliverComanda.size(); i++) {
                    // Every order is paired with the same kitchen code from obtenerCocina.
                    generaljson.add(new ModeloMonitorJson(deliverComanda.get(i), cocina));
                }
                String gsonjson = new Gson().toJson(generaljson);
                String url = "https://pos-server.example/wbs/MonitorCocinaDeliverEntregados.php";
                StringRequest jsonArrayRequest = new StringRequest(Request.Method.POST, url, response -> {
                    JSONArray json;

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        json = jsonObject.getJSONArray("Monitor");
                        ArrayList<String> personas = new ArrayList<>();
                        ArrayList<String> itsPersona = new ArrayList<>();
                        ArrayList<String> rengloPersona = new ArrayList<>();
                        String fecha = "";
                        String hora = "";
                        // Each element of Monitor is the array of rows for one order; consecutive
                        // rows with the same Persona are joined into one text block.
                        for (int i = 0; i < json.length(); i++) {
                            JSONArray object = json.getJSONArray(i);
                            String mesero = "";
                            String mesa = "";
                            String reparto = "";
                            String comanda = "";
                            int pAux = 0;
                            String its = "";
                            for (int j = 0; j < object.length(); j++) {
                                JSONObject obj = object.getJSONObject(j);
                                // A new Persona value closes the previous block and records the
                                // persona, so rows with Persona 1, 1, 2 give personas [1, 2] and
                                // two blocks. pAux starts at 0, so leading rows with Persona 0 add
                                // text but record no persona entry.
                                if (pAux != obj.getInt("Persona")) {
                                    if (!its.isEmpty()) {
                                        itsPersona.add(its);
                                        its = "";
                                    }
                                    pAux = obj.getInt("Persona");
                                    personas.add(obj.getString("Persona"));
                                }
                                String observacion = obj.getString("Observaciones").trim();
                                // Each row becomes: the quantity cut to an int, the description,
                                // the observation in brackets when it is not blank, {Cancelado}
                                // when Cancelado is 1, then a newline. For example, 2.0, Taco and
                                // sin cebolla give "2 Taco [sin cebolla] " plus a newline.
                                its += (int) obj.getDouble("Cantidad") + " ";
                                if (observacion.isEmpty()) {
                                    its += obj.getString("Descripcion") + " ";
                                } else {
                                    its += obj.getString("Descripcion") + " [";
                                    its += obj.getString("Observaciones") + "] ";
                                }
                                switch (obj.getInt("Cancelado")) {
                                    case 0:
                                        its += "\n";
                                        break;
                                    case 1:
                                        its += "{Cancelado}\n";
                                        break;
                                    default:
                                        its += "\n";
                                        break;
                                }
                                // Fecha.date is split at the space into date and time, and the
                                // time drops its fraction, so a time part of 12:05:33.000000
                                // becomes 12:05:33. The header uses the date, time and order
                                // fields of the order's last row.
                                String[] date = obj.getJSONObject("Fecha").getString("date").split(" ");
                                fecha = date[0];
                                hora = date[1].split("\\.")[0];
                                // Renglon is collected once per row, not once per person, so
                                // rengloPersona has one entry per row while personas has one per
                                // group.
                                rengloPersona.add(obj.getString("Renglon"));
                                comanda = obj.getString("Comanda");
                                mesa = obj.getString("Mesa");
                                reparto = obj.getString("Reparto");
                                mesero = obj.getString("Mesero");
                            }
                            // Flushes the last group, because the loop closes a group only when
                            // Persona changes.
                            if (!its.isEmpty()) {
                                itsPersona.add(its);
                            }
                            listaPedidos.add(new ModeloMonitor(mesa + ", " + mesero, reparto, fecha, hora, comanda, itsPersona, personas, rengloPersona, true, 0));
                            // New lists for each order, so each ModeloMonitor keeps its own lists.
                            personas = new ArrayList<>();
                            itsPersona = new ArrayList<>();
                            rengloPersona = new ArrayList<>();
                        }
                        // The kitchen orders are fetched next on both the success and the
                        // parse-failure path, so the chain still reaches validarPedidos.
                        obtenerComandasCocina();
                    } catch (JSONException e) {
                        obtenerComandasCocina();
                        e.printStackTrace();
                    }
                }, error -> {
                    obtenerComandasCocina();
                    Log.d("Error.Response", String.valueOf(error));
                    System.out.println("Error.Response, " + String.valueOf(error));
                    validarPedidos();
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("Monitor", gsonjson);
                        return params;
                    }
                };
                VolleySingleton.getInstance(activity).addToRequestQueue(jsonArrayRequest);
            } else {
                obtenerComandasCocina();
            }

        } catch (Exception ex) {
        }
    }

    @Override
    public void ClickDeliverMonitor(int position) {
    }

    public void cargar() {
    }

    /**
     * Reruns the three-hour window; the activity check skips calls made before Init has run.
     */
    public void actualizarPedidos() {
        if (activity != null) {
            tresHorasAntes();
        }
    }

    /**
     * Fetches the kitchen order numbers in the window for the General view, pairs each with the
     * kitchen code, and passes the Gson payload to obtenerPedidosCocina. Any exception or network
     * error ends the chain in validarPedidos.
     */
    public void obtenerComandasCocina() {
        try {
            String url = "https://pos-server.example/wbs/MonitorComandaCocinaEntregados.php";
            StringRequest jsonArrayRequest = new StringRequest(Request.Method.POST, url, response -> {
                JSONArray json;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    json = jsonObject.getJSONArray("Monitor");
                    generaljson = new ArrayList<>();
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject object = json.getJSONObject(i);
                        generaljson.add(new ModeloMonitorJson(object.getString("Comanda"), cocina));
                    }
                    obtenerPedidosCocina(new Gson().toJson(generaljson));
                } catch (Exception e) {
                    validarPedidos();
                    e.printStackTrace();
                }
            }, error -> validarPedidos()) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("basedatos", basedatos);
                    params.put("fechai", fecha1);
                    params.put("fechaf", fecha2);
                    return params;
                }
            };
            VolleySingleton.getInstance(activity).addToRequestQueue(jsonArrayRequest);
        } catch (Exception ex) {
        }
    }

    /**
     * Last step for kitchen orders. Items are formatted as in cocinaDelivers, but each card is
     * labelled Mesero plus the user and area - mesa, with the flag false. Results are appended to
     * listaPedidos without clearing it.
     */
    public void obtenerPedidosCocina(String gsonjson) {
        try {
            String url = "https://pos-server.example/wbs/MonitorCocinaComandaEntregados.php";
            StringRequest jsonArrayRequest = new StringRequest(Request.Method.POST, url, response -> {
                JSONArray json;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    json = jsonObject.getJSONArray("Monitor");
                    ArrayList<String> personas = new ArrayList<>();
                    ArrayList<String> itsPersona = new ArrayList<>();
                    ArrayList<String> rengloPersona = new ArrayList<>();
                    String fecha = "";
                    String hora = "";
                    // These order fields are declared outside the loop, so an order whose row
                    // array is empty reuses the previous order's header values.
                    String comanda = "";
                    String mesa = "";
                    String mesero = "";
                    String area = "";
                    for (int i = 0; i < json.length(); i++) {
                        JSONArray object = json.getJSONArray(i);
                        String its = "";
                        int pAux = 0;
                        for (int j = 0; j < object.length(); j++) {
                            JSONObject obj = object.getJSONObject(j);
                            if (pAux != obj.getInt("Persona")) {
                                if (!its.isEmpty()) {
                                    itsPersona.add(its);
                                    its = "";
                                }
                                pAux = obj.getInt("Persona");
                                personas.add(obj.getString("Persona"));
                            }
                            String observacion = obj.getString("Observaciones").trim();
                            its += (int) obj.getDouble("Cantidad") + " ";
                            if (observacion.isEmpty()) {
                                its += obj.getString("Descripcion") + " ";
                            } else {
                                its += obj.getString("Descripcion") + " [";
                                its += obj.getString("Observaciones") + "] ";
                            }
                            switch (obj.getInt("Cancelado")) {
                                case 0:
                                    its += "\n";
                                    break;
                                case 1:
                                    its += "{Cancelado}\n";
                                    break;
                                default:
                                    its += "\n";
                                    break;
                            }
                            String[] date = obj.getJSONObject("Fecha").getString("date").split(" ");
                            fecha = date[0];
                            hora = date[1].split("\\.")[0];
                            rengloPersona.add(obj.getString("Renglon"));
                            mesa = obj.getString("Mesa");
                            area = obj.getString("Area");
                            mesero = obj.getString("Usuario");
                            comanda = obj.getString("Comanda");
                        }
                        if (!its.isEmpty()) {
                            itsPersona.add(its);
                        }
                        listaPedidos.add(new ModeloMonitor("Mesero: " + mesero, area + " - " + mesa, fecha, hora, comanda, itsPersona, personas, rengloPersona, false, 0));
                        personas = new ArrayList<>();
                        itsPersona = new ArrayList<>();
                        rengloPersona = new ArrayList<>();
                    }
                    // Success ends the chain here, with delivery and kitchen orders shown
                    // together.
                    validarPedidos();
                } catch (JSONException e) {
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
                    Map<String, String> params = new HashMap<>();
                    params.put("Monitor", gsonjson);
                    return params;
                }
            };
            VolleySingleton.getInstance(activity).addToRequestQueue(jsonArrayRequest);
        } catch (Exception ex) {
        }
    }

    /**
     * Common end of every chain: redraws the list, clears the busy flag and shows the order count.
     */
    public void validarPedidos() {
        adaptadorPedidos.notifyDataSetChanged();
        actualizando = false;
        ContadorItems.setText(String.valueOf(listaPedidos.size()));
    }

    /**
     * Loads the areas into the spinner with -General- (id 0) first. Success starts the first
     * three-hour query, so the screen fills without a button press.
     */
    public void ObtenerAreas() {
        try {
            general = new ArrayList<>();
            String url = "https://pos-server.example/wbs/ObtenerAreasVoley.php";
            StringRequest jsonArrayRequest = new StringRequest(Request.Method.POST, url, response -> {
                JSONArray json;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    json = jsonObject.getJSONArray("Areas");
                    general.add("-General-");
                    idareas.add("0");
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject object = json.getJSONObject(i);
                        idareas.add(object.getString("Area"));
                        general.add(object.getString("Descripcion"));
                    }
                    adapterspinner = new ArrayAdapter<>(activity, R.layout.spinner_new_adap, general);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // idareas stays empty when the Areas array could not be read, since "0" is added
                // right after that read; in that case no query starts.
                if (idareas.isEmpty()) {
                    spin.setAdapter(null);
                    Toast.makeText(activity, "Error de conexión con los datos", Toast.LENGTH_SHORT).show();
                } else {
                    spin.setAdapter(adapterspinner);
                    tresHorasAntes();
                }
            }, error -> {
                Log.d("Error.Response", String.valueOf(error));
                System.out.println("Error.Response, " + String.valueOf(error));
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("basedatos", basedatos);
                    return params;
                }
            };
            VolleySingleton.getInstance(activity).addToRequestQueue(jsonArrayRequest);
        } catch (Exception ex) {
        }
    }

    /**
     * Same as obtenerComandasCocina plus the area id, used when the spinner is not on -General-;
     * delivery orders are not fetched on this path.
     */
    public void obtenerComandasCocinaFiltrado() {
        try {
            String url = "https://pos-server.example/wbs/MonitorComandaCocinaEntregadosAreas.php";
            StringRequest jsonArrayRequest = new StringRequest(Request.Method.POST, url, response -> {
                JSONArray json;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    json = jsonObject.getJSONArray("Monitor");
                    generaljson = new ArrayList<>();
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject object = json.getJSONObject(i);
                        generaljson.add(new ModeloMonitorJson(object.getString("Comanda"), cocina));
                    }
                    obtenerPedidosCocina(new Gson().toJson(generaljson));
                } catch (Exception e) {
                    validarPedidos();
                    e.printStackTrace();
                }
            }, error -> validarPedidos()) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("basedatos", basedatos);
                    params.put("fechai", fecha1);
                    params.put("fechaf", fecha2);
                    // Sent as text, so area 3 becomes "3".
                    params.put("area", "" + area_aux);
                    return params;
                }
            };
            VolleySingleton.getInstance(activity).addToRequestQueue(jsonArrayRequest);
        } catch (Exception ex) {
        }
    }

    /**
     * Lays the info panel out as a row in landscape and as a column in portrait; other orientation
     * values leave it unchanged. Exceptions, such as a call before Init has bound the views, are
     * swallowed.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            int orientation = this.getResources().getConfiguration().orientation;
            Log.d("CHANGESCREEN", "Orientation: " + orientation);
            switch (orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    laytFinformacion.setOrientation(LinearLayout.HORIZONTAL);
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    laytFinformacion.setOrientation(LinearLayout.VERTICAL);
                    break;
            }
        } catch (Exception e) {
        }
    }
}
