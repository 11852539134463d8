/*
 * Loads completed delivery and kitchen orders for a time window and shows each order as a card in
 * a horizontal list, with a count of cards. Once the area list arrives, the first load covers the
 * last three hours; after that the consultar button loads any day range the user picks. Each load
 * is a chain of Volley requests, where every step starts from the previous step's response. The
 * chain goes from the user's kitchen, to delivery orders when the area is General, to kitchen
 * order numbers, to kitchen order rows, and ends in validarPedidos and Finalizar. The steps share
 * the date window, the kitchen id, the card list and the cargabandera flag.
 */
package com.selnebex.adminpos.ApartadoRestaurante.MonitorReparto;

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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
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
 * Holds the view references plus the state that the request chain shares; it registers itself with
 * AdaptadorMonitor as the card callback.
 */
public class Reparto_Completados extends Fragment implements AdaptadorMonitor.IDeliverMonitor {
    private Activity activity;
    private TextView ContadorItems, textCocina;
    /**
     * New calendars are made on each tap of a date field, so the picker always opens on the
     * current date.
     */
    private Calendar c1, c2;
    private EditText fechai, fechaf;
    private DatePickerDialog dpd,dpd2;
    private RecyclerView pedidos;
    private AdaptadorMonitor adaptadorPedidos;
    private Button consultar;
    private Spinner spin;
    private ArrayAdapter<String> adapterspinner;

    /**
     * Filled side by side from the delivery response, so the same index gives one row's Mesa and
     * Comanda; both are cleared when each delivery query starts.
     */
    private final ArrayList<String> deliverMesa = new ArrayList<>();
    private final ArrayList<String> deliverComanda = new ArrayList<>(); //Guarda Informacion para subir al WBS
    private final ArrayList<String> cocinaComanda = new ArrayList<>();
    /**
     * Passed to AdaptadorMonitor in Init and never reassigned (it is final); the code changes it
     * in place and calls notifyDataSetChanged afterwards.
     */
    private final ArrayList<ModeloMonitor> listaPedidos = new ArrayList<>();

    private LinearLayout laytFinformacion;
    /**
     * Runs parallel to the spinner entries: index 0 holds "0" for the "-General-" entry, so a
     * spinner position maps straight to an area id.
     */
    private final ArrayList<String> idareas = new ArrayList<>();
    /**
     * True from the start of a load until Finalizar; consultar checks it, but tresHorasAntes sets
     * it without checking.
     */
    boolean cargabandera = false;
    /**
     * fecha1 and fecha2 use the form yyyyMMdd HH:mm and are sent as fechai and fechaf; cocina and
     * nombreCocina come from obtenerCocina and are read by every later step.
     */
    private String ususario = "", basedatos = "", fecha1 = "", fecha2 = "", cocina="", nombreCocina="";
    /**
     * Rebuilt by each step that builds a request payload, so its contents belong to whichever step
     * ran last.
     */
    private ArrayList<ModeloMonitorJson> generaljson = new ArrayList<>();
    private ArrayList<String> general = new ArrayList<>();
    /**
     * Area id taken from the spinner; 0 selects the General path, which also loads delivery
     * orders.
     */
    private int area_aux=0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_reparto_completados, container, false);
        // Init reads the launching intent through activity, so activity must be set before Init
        // runs.
        activity = getActivity();
        Init(view);
        return view;
    }

    public void Init(View view) {
        // Expects the launching intent to carry "usuario" and "basedatos" extras; these are sent
        // as request parameters.
        ususario = activity.getIntent().getExtras().getString("usuario");
        basedatos = activity.getIntent().getExtras().getString("basedatos");

        textCocina = view.findViewById(R.id.namecocina);
        ContadorItems = view.findViewById(R.id.ContadorItems);
        fechai = view.findViewById(R.id.fechai);
        fechaf = view.findViewById(R.id.fechaf);
        pedidos = view.findViewById(R.id.pedidos);
        consultar = view.findViewById(R.id.consultar);
        spin = view.findViewById(R.id.Spinner);
        laytFinformacion = view.findViewById(R.id.LaytFinformacion);

        // Cards scroll horizontally.
        pedidos.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        adaptadorPedidos = new AdaptadorMonitor(listaPedidos, activity, this);
        pedidos.setAdapter(adaptadorPedidos);

        fechai.setOnClickListener(edit -> {
            final int Year, Month, Day;
            c1 = Calendar.getInstance();
            Day = c1.get(Calendar.DAY_OF_MONTH);
            Month = c1.get(Calendar.MONTH);
            Year = c1.get(Calendar.YEAR);
            // DatePickerDialog months run from zero, so one is added before padding; for example,
            // month index 8 and day 3 become "09" and "03", which gives text in the form yyyyMMdd.
            dpd = new DatePickerDialog(activity, (picker, year, month, dayOfMonth) -> fechai.setText(twoDigits(year) + twoDigits(month + 1) + twoDigits(dayOfMonth)), Year, Month, Day);
            dpd.show();
        });

        fechaf.setOnClickListener(edit -> {
            final int Year, Month, Day;
            c2 = Calendar.getInstance();
            Day = c2.get(Calendar.DAY_OF_MONTH);
            Month = c2.get(Calendar.MONTH);
            Year = c2.get(Calendar.YEAR);
            dpd2 = new DatePickerDialog(activity, (picker, year, month, dayOfMonth) -> fechaf.setText(twoDigits(year) + twoDigits(month + 1) + twoDigits(dayOfMonth)), Year, Month, Day);
            dpd2.show();
        });

        consultar.setOnClickListener(v -> {
            String  fechaIni = fechai.getText().toString().trim(),
                    fechaFin = fechaf.getText().toString().trim();

            // Both date fields must have text, or a toast is shown and nothing is loaded.
            if (!fechaIni.isEmpty() && !fechaFin.isEmpty()) {
                // cargabandera is cleared in Finalizar, so a query while a load runs is ignored.
                if (!cargabandera) {
                    cargabandera = true;
                    // The times stretch the picked days to whole days, from 00:00 on the first day
                    // through 23:59 on the last.
                    fecha1 = fechaIni + " 00:00";
                    fecha2 = fechaFin + " 23:59";
                    // Old cards are removed at once so they do not stay on screen while the new
                    // requests run.
                    listaPedidos.clear();
                    adaptadorPedidos.notifyDataSetChanged();
                    // cargar calls ActivityMonitorReparto.SelectFragment(1) before the requests
                    // start, and Finalizar later calls SelectFragment(3).
                    cargar();
                    obtenerCocina();
                }
            } else {
                Toast.makeText(activity, "Debe tener fecha y hora", Toast.LENGTH_SHORT).show();
            }
        });
        // Runs once per view; when the areas arrive, it starts the first three-hour load.
        ObtenerAreas();
    }

    public String twoDigits(int n) {
        // Pads 0 to 9 with a leading zero, so 7 becomes "07" and 12 stays "12".
        return (n <= 9) ? "0" + n : String.valueOf(n);
    }

    public void cargar() {
        ActivityMonitorReparto.SelectFragment(1);
    }

    /**
     * Sets the window to the three hours before now; for example, at 14:30 fecha1 is 11:30 and
     * fecha2 is 14:30, and at 01:00 fecha1 falls on the day before because Calendar rolls the date
     * back.
     */
    public void tresHorasAntes() {
        listaPedidos.clear();
        adaptadorPedidos.notifyDataSetChanged();
        // Uses the same layout as the consultar path, yyyyMMdd HH:mm, so the server gets one
        // format either way.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm", Locale.US);
        Calendar cal = Calendar.getInstance();
        fecha2 = sdf.format(cal.getTime());
        cal.add(Calendar.HOUR, -3);
        fecha1 = sdf.format(cal.getTime());
        cargabandera = true;
        cargar();
        obtenerCocina();
    }

    /**
     * First step of every load: it posts the user and reads the "Cocina" array, then picks the
     * delivery path or the filtered path from the spinner.
     */
    public void obtenerCocina() {
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    "https://www.servidor-pos.example/wbs/ObtenerCocinaUsuarioVoley.php",
                    response -> {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response);
                            JSONArray cocinas = jsonObject.getJSONArray("Cocina");
                            // When there are several entries, the last one wins; when the array is
                            // empty, cocina and nombreCocina keep their earlier values.
                            for (int i = 0; i < cocinas.length(); i++) {
                                jsonObject = cocinas.getJSONObject(i);
                                cocina = jsonObject.getString("Mensaje");
                                nombreCocina = jsonObject.getString("Descripcion");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        textCocina.setText("Cocina: " + nombreCocina);
                        listaPedidos.clear();
                        // An empty area list or no selection falls back to area 0, the General
                        // path.
                        if (!idareas.isEmpty() && spin.getSelectedItemPosition() != Spinner.INVALID_POSITION) {
                            area_aux=Integer.parseInt(idareas.get(spin.getSelectedItemPosition()));
                        }else{
                            area_aux=0;
                            Log.e("Error", "La lista está vacía o no hay ningún elemento seleccionado en el Spinner.");
                        }
                        // Area 0 loads delivery orders and then all kitchen orders; any other area
                        // loads only the kitchen orders for that area and shows no delivery cards.
                        if (area_aux == 0) {
                            obtenerComandasDelivers();
                        }else{
                            obtenerComandasCocinaFiltrado();
                        }

                    }, error -> {
                // A failure in this first step ends the load here: it hides the progress bar, and
                // Finalizar clears cargabandera.
                ActivityMonitorReparto.progressBar.setVisibility(View.GONE);
                Toast.makeText(activity, String.valueOf(error), Toast.LENGTH_SHORT).show();
                Log.d("Error.Response", String.valueOf(error));
                System.out.println("Error.Response, " + error);
                Finalizar();
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    //Nombre por el que se llamara desde el servidor, Informacion a enviar
                    params.put("usuario", ususario);
                    return params;
                }
            };
            // The outer try covers only building and queueing the request; Volley runs the
            // callbacks later on the main thread.
            VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
        } catch (Exception ignored) {
        }

    }

    /**
     * Posts the database and window, collects each row's Mesa and Comanda from "Mesas", and passes
     * on to cocinaDelivers.
     */
    public void obtenerComandasDelivers() {
        try {
            deliverMesa.clear();
            deliverComanda.clear();
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    "https://www.servidor-pos.example/wbs/MonitorComandaDeliversEntregados.php",
                    response -> {
                        JSONObject jsonObject;
                        JSONArray jsonArray;
                        try {
                            jsonObject = new JSONObject(response);
                            jsonArray = jsonObject.getJSONArray("Mesas");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);
                                deliverMesa.add(jsonObject.getString("Mesa"));
                                deliverComanda.add(jsonObject.getString("Comanda"));
                            }
                            cocinaDelivers();
                        } catch (JSONException e) {
                            // A response that cannot be parsed skips the delivery cards and goes
                            // on to the kitchen orders.
                            obtenerComandasCocina();
                            e.printStackTrace();
                        }

                    }, error -> {
                // On a network error the kitchen request is queued and Finalizar runs right away,
                // so the flag is cleared and the progress bar hidden while that request is still
                // open.
                obtenerComandasCocina();
                Log.d("Error.Response", String.valueOf(error));
                System.out.println("Error.Response, " + error);
                Finalizar();
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    //Nombre por el que se llamara desde el servidor, Informacion a enviar
                    params.put("basedatos", basedatos);
                    params.put("fechai", fecha1);
                    params.put("fechaf", fecha2);
                    return params;
                }
            };
            VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds the payload as one entry per delivery order, each paired with the user's cocina. The
     * request is sent only when deliverComanda has entries. With none, the kitchen orders load
     * straight away.
     */
    public void cocinaDelivers() {
        // Clears the card list, so the delivery cards come first and the kitchen cards are added
        // after them.
        try {
            listaPedidos.clear();
            if (!deliverComanda.isEmpty()) {
                // Each ModeloMonitorJson pairs one delivery Comanda with the user's cocina; Gson
                // turns the list into a JSON array string that is sent as "Monitor".
                generaljson = new ArrayList<>();
                for (int i = 0; i < deliverComanda.size(); i++) {
                    generaljson.add(new ModeloMonitorJson(deliverComanda.get(i),cocina));
                }
                String json = new Gson().toJson(generaljson);

                StringRequest stringRequest = new StringRequest(Request.Method.POST,
                        "https://www.servidor-pos.example/wbs/MonitorCocinaDeliverEntregados.php",
                        response -> {
                            JSONObject jsonObject;
                            JSONArray jsonArray, jsonArray2;
                            try {
                                jsonObject = new JSONObject(response);
                                // "Monitor" is an array of arrays: each inner array holds one
                                // order's rows and becomes one card.
                                jsonArray = jsonObject.getJSONArray("Monitor");
                                ArrayList<String> personas = new ArrayList<>();
                                ArrayList<String> productos = new ArrayList<>();
                                ArrayList<String> renglonesId = new ArrayList<>();
                                String fecha = "", hora = "";
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    jsonArray2 = jsonArray.getJSONArray(j);
                                    // This local cocina hides the field and holds the row's
                                    // "Reparto" value for the card only.
                                    String comanda = "", mesa = "", cocina = "", mesero = "", texto = "";
                                    // personaAct starts at 0, so the first row with a nonzero
                                    // Persona opens a group; for Persona values 1, 1, 2, personas
                                    // becomes "1","2" and productos gets two strings, the first
                                    // two rows joined and then the third.
                                    int personaAct = 0;
                                    for (int i = 0; i < jsonArray2.length(); i++) {
                                        jsonObject = jsonArray2.getJSONObject(i);
                                        if (personaAct != jsonObject.getInt("Persona")) {
                                            if (!texto.isEmpty()) {
                                                productos.add(texto);
                                                texto = "";
                                            }
                                            personaAct = jsonObject.getInt("Persona");
                                            personas.add(jsonObject.getString("Persona"));
                                        }

                                        String observaciones = jsonObject.getString("Observaciones").trim();
                                        // The quantity is cut to an int, so 2.0 shows as "2" and
                                        // 1.5 as "1".
                                        texto += (int) jsonObject.getDouble("Cantidad") + " ";
                                        // Observations, when present, go in brackets after the
                                        // description, as in "2 X [Y] "; blank or all-space
                                        // observations are left out.
                                        if (observaciones.isEmpty()){
                                            texto += jsonObject.getString("Descripcion") + " ";
                                        }else {
                                            texto += jsonObject.getString("Descripcion") + " [";
                                            texto += jsonObject.getString("Observaciones") + "] ";
                                        }

                                        // Only a Cancelado value of 1 adds the "{Cancelado}" mark;
                                        // every row ends with a newline.
                                        int cancelado = jsonObject.getInt("Cancelado");
                                        switch (cancelado){
                                            case 1: texto += "{Cancelado}\n"; break;
                                            default: texto += "\n"; break;
                                        }
                                        // Expects a "date time" text with a space between the
                                        // parts; the time keeps only what comes before the first
                                        // dot, so "12:30:45.000000" becomes "12:30:45".
                                        fecha = jsonObject.getJSONObject("Fecha").getString("date");
                                        String[] partes = fecha.split(" ");
                                        fecha = partes[0];
                                        hora = partes[1].split("\\.")[0];
                                        renglonesId.add(jsonObject.getString("Renglon"));
                                        // These fields are overwritten on every row, so the card
                                        // shows the values from the order's last row.
                                        comanda = jsonObject.getString("Comanda");
                                        mesa = jsonObject.getString("Mesa");
                                        cocina = jsonObject.getString("Reparto");
                                        mesero = jsonObject.getString("Mesero");
                                    }
                                    // Stores the text of the last persona group, which no Persona
                                    // change closed.
                                    if (!texto.isEmpty()) {
                                        productos.add(texto);
                                    }
                                    // The title joins Mesa and Mesero; this card passes true where
                                    // the kitchen cards pass false.
                                    listaPedidos.add(new ModeloMonitor(""+mesa+", "+mesero, cocina, fecha, hora, comanda, productos, personas, renglonesId, true, 0));
                                    // Fresh lists for the next order, so the lists given to this
                                    // card are not added to afterwards.
                                    personas = new ArrayList<>();
                                    productos = new ArrayList<>();
                                    renglonesId = new ArrayList<>();
                                }
                                // The chain goes on to the kitchen orders whether or not any
                                // delivery card was built.
                                obtenerComandasCocina();
                            } catch (JSONException e) {
                                obtenerComandasCocina();
                                e.printStackTrace();
                            }
                        }, error -> {
                    obtenerComandasCocina();
                    Log.d("Error.Response", String.valueOf(error));
                    System.out.println("Error.Response, " + error);
                    Finalizar();
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        //Nombre por el que se llamara desde el servidor, Informacion a enviar
                        params.put("Monitor", json);
                        return params;
                    }
                };
                VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
            } else {
                obtenerComandasCocina();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Posts the database and window, gathers every returned Comanda paired with cocina, and hands
     * the serialized list to obtenerPedidosCocina.
     */
    public void obtenerComandasCocina() {
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    "https://www.servidor-pos.example/wbs/MonitorComandaCocinaEntregados.php",
                    response -> {
                        JSONObject jsonObject;
                        JSONArray jsonArray;
                        try {
                            jsonObject = new JSONObject(response);
                            jsonArray = jsonObject.getJSONArray("Monitor");
                            // generaljson is replaced here, so the delivery payload from
                            // cocinaDelivers no longer appears in it.
                            generaljson = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);
                                generaljson.add(new ModeloMonitorJson(jsonObject.getString("Comanda"),cocina));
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
                    //Nombre por el que se llamara desde el servidor, Informacion a enviar
                    params.put("basedatos", basedatos);
                    params.put("fechai", fecha1);
                    params.put("fechaf", fecha2);
                    return params;
                }
            };
            VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
        } catch (Exception ignored) {
        }
    }

    /**
     * The generaljson parameter is the serialized payload and hides the field of the same name;
     * the cards built here are added after any delivery cards, without clearing the list.
     */
    public void obtenerPedidosCocina(String generaljson) {
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    "https://www.servidor-pos.example/wbs/MonitorCocinaRepartoEntregados.php",
                    response -> {
                        JSONObject jsonObject;
                        JSONArray jsonArray, jsonArray2;
                        try {
                            jsonObject = new JSONObject(response);
                            jsonArray = jsonObject.getJSONArray("Monitor");
                            ArrayList<String> personas = new ArrayList<>();
                            ArrayList<String> productos = new ArrayList<>();
                            ArrayList<String> renglonesId = new ArrayList<>();
                            // Unlike cocinaDelivers, these fields are declared outside the order
                            // loop, so an empty inner array would produce a card with the previous
                            // order's values.
                            String fecha = "", hora = "", mesa = "", cocina = "", mesero = "", comanda = "";
                            for (int j = 0; j < jsonArray.length(); j++) {
                                jsonArray2 = jsonArray.getJSONArray(j);
                                String texto = "";
                                int personaAct = 0;
                                for (int i = 0; i < jsonArray2.length(); i++) {
                                    jsonObject = jsonArray2.getJSONObject(i);
                                    if (personaAct != jsonObject.getInt("Persona")) {
                                        if (!texto.isEmpty()) {
                                            productos.add(texto);
                                            texto = "";
                                        }
                                        personaAct = jsonObject.getInt("Persona");
                                        personas.add(jsonObject.getString("Persona"));
                                    }

                                    String observaciones = jsonObject.getString("Observaciones").trim();
                                    texto += (int) jsonObject.getDouble("Cantidad") + " ";
                                    if (observaciones.isEmpty()){
                                        texto += jsonObject.getString("Descripcion") + " ";
                                    }else {
                                        texto += jsonObject.getString("Descripcion") + " [";
                                        texto += jsonObject.getString("Observaciones") + "] ";
                                    }


                                    int cancelado = jsonObject.getInt("Cancelado");
                                    switch (cancelado){
                                        case 1: texto += "{Cancelado}\n"; break;
                                        default: texto += "\n"; break;
                                    }
                                    fecha = jsonObject.getJSONObject("Fecha").getString("date");
                                    String[] partes = fecha.split(" ");
                                    fecha = partes[0];
                                    hora = partes[1].split("\\.")[0];
                                    renglonesId.add(jsonObject.getString("Renglon"));
                                    mesa = jsonObject.getString("Mesa");
                                    // Kitchen cards take their label from "Area" and "Mesa" and
                                    // the waiter from "Usuario", where delivery cards use
                                    // "Reparto" and "Mesero".
                                    cocina = jsonObject.getString("Area");
                                    mesero = jsonObject.getString("Usuario");
                                    comanda = jsonObject.getString("Comanda");
                                }
                                if (!texto.isEmpty()) {
                                    productos.add(texto);
                                }
                                // Shows the waiter with a "Mesero: " prefix and the area and table
                                // as "Area - Mesa"; the false flag marks a kitchen card.
                                listaPedidos.add(new ModeloMonitor("Mesero: " + mesero, cocina + " - " + mesa, fecha, hora, comanda, productos, personas, renglonesId, false, 0));
                                personas = new ArrayList<>();
                                productos = new ArrayList<>();
                                renglonesId = new ArrayList<>();
                            }

                            // The last step of every successful chain; it refreshes the list and
                            // ends the load.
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
                System.out.println("Error.Response, " + error);
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    //Nombre por el que se llamara desde el servidor, Informacion a enviar
                    params.put("Monitor", generaljson);
                    return params;
                }
            };
            VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
        } catch (Exception ignored) {
        }
    }

    /**
     * The adapter is notified of the new cards here, after the last step of the chain has appended
     * them.
     */
    public void validarPedidos() {
        adaptadorPedidos.notifyDataSetChanged();
        // Finalizar is where the count is updated and the loading state is cleared.
        Finalizar();
    }

    public void Finalizar() {
        // Runs at the end of each chain and on several error paths; the success toast shows
        // whenever ActivityMonitorReparto.numFragment is 1.
        ActivityMonitorReparto.progressBar.setVisibility(View.GONE);
        if (ActivityMonitorReparto.numFragment == 1) {
            Toast.makeText(activity, "Datos Cargados con Exito", Toast.LENGTH_SHORT).show();
        }
        cargabandera = false;
        ActivityMonitorReparto.SelectFragment(3);
        // The count covers delivery and kitchen cards together.
        ContadorItems.setText(String.valueOf(listaPedidos.size()));
    }

    /**
     * Fills the spinner with "-General-" (id "0") followed by each area's Descripcion, keeping
     * idareas in the same order so positions line up.
     */
    public void ObtenerAreas(){
        try {
            general = new ArrayList<>();
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    "https://www.servidor-pos.example/wbs/ObtenerAreasVoley.php",
                    response -> {
                        JSONObject jsonObject;
                        JSONArray jsonArray;
                        try {
                            jsonObject = new JSONObject(response);
                            jsonArray = jsonObject.getJSONArray("Areas");
                            // Added only after "Areas" has been read, so a response without that
                            // array leaves idareas empty.
                            general.add("-General-");
                            idareas.add("0");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);
                                idareas.add(jsonObject.getString("Area"));
                                general.add(jsonObject.getString("Descripcion"));
                            }

                            adapterspinner = new ArrayAdapter<>(activity, R.layout.spinner_new_adap, general);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // An empty idareas means nothing was read: the spinner is left without
                        // entries and no load starts.
                        if (idareas.isEmpty()){
                            spin.setAdapter(null);
                            Toast.makeText(activity, "Error de conexión con los datos", Toast.LENGTH_SHORT).show();
                        }else {
                            spin.setAdapter(adapterspinner);
                            // The first load waits for the areas so that obtenerCocina can read a
                            // spinner selection.
                            tresHorasAntes();
                        }

                    }, error -> {
                // A network error is only logged; no load starts until the user presses consultar.
                Log.d("Error.Response", String.valueOf(error));
                System.out.println("Error.Response, " + error);
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    //Nombre por el que se llamara desde el servidor, Informacion a enviar
                    params.put("basedatos", basedatos);
                    return params;
                }
            };
            VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
        } catch (Exception ignored) {
        }
    }

    /**
     * Works like obtenerComandasCocina but also posts the selected area, sent as text (4 becomes
     * "4"), so only that area's orders come back.
     */
    public void obtenerComandasCocinaFiltrado() {
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    "https://www.servidor-pos.example/wbs/MonitorComandaCocinaEntregadosAreas.php",
                    response -> {
                        JSONObject jsonObject;
                        JSONArray jsonArray;
                        try {
                            jsonObject = new JSONObject(response);
                            jsonArray = jsonObject.getJSONArray("Monitor");
                            generaljson = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);
                                generaljson.add(new ModeloMonitorJson(jsonObject.getString("Comanda"),cocina));
                            }
                            // Continues into the same row step as the General path, so kitchen
                            // cards are built the same way in both paths.
                            obtenerPedidosCocina(new Gson().toJson(generaljson));
                        } catch (Exception e) {
                            validarPedidos();
                            e.printStackTrace();
                        }
                    }, error -> validarPedidos()) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    //Nombre por el que se llamara desde el servidor, Informacion a enviar
                    params.put("basedatos", basedatos);
                    params.put("fechai", fecha1);
                    params.put("fechaf", fecha2);
                    params.put("area", area_aux+"");
                    return params;
                }
            };
            VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
        } catch (Exception ignored) {
        }
    }

    /**
     * Lays out the information block side by side in landscape and stacked in portrait; any other
     * orientation value leaves it as it is.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            int orientation = getResources().getConfiguration().orientation;
            Log.d("CHANGESCREEN", "Orientation: " + orientation);

            switch (orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    laytFinformacion.setOrientation(LinearLayout.HORIZONTAL);
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    laytFinformacion.setOrientation(LinearLayout.VERTICAL);
                    break;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * AdaptadorMonitor calls this with a card position; the body is empty, so tapping a card does
     * nothing in this fragment.
     */
    @Override
    public void ClickDeliverMonitor(int position) {
    }
}
