/*
 * Shows the orders a kitchen has finished, as horizontally scrolling cards, for either the last
 * three hours or a chosen date range. Loading is a chain of Volley POST requests in which each
 * response starts the next one. First the areas fill the spinner and start a three-hour load. That
 * load fetches the user's kitchen, then either delivery comandas followed by kitchen comandas, or
 * only the comandas of the selected area. Every card goes into the shared listaPedidos. The chain
 * ends in validarPedidos and Finalizar, which bind the adapter, reset the busy flags and tell
 * ActivityMonitorArmado to select state 3.
 */
package com.selnebex.adminpos.ApartadoRestaurante.MonitorArmado;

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
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.AdaptadorMonitor;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Models.ModeloMonitorJson;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Monitor.ModeloMonitor;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The IDeliverMonitor callback has an empty body, so a tap on a card does nothing in this
 * fragment.
 */
public class Armado_Completados extends Fragment implements AdaptadorMonitor.IDeliverMonitor {

    //Declaracion para los dates de fecha filtrado
    private DatePickerDialog dpd, dpd2;
    /**
     * Each tap on a date field rebuilds its Calendar, so the picker always opens on the current
     * day rather than on the last date picked.
     */
    private Calendar c1, c2;
    private Activity activity;
    /**
     * deliverMesa and deliverComanda are filled in step from the same "Mesas" rows, so index i in
     * both refers to one row; only the comanda list feeds the next request.
     */
    private final ArrayList<String> deliverMesa = new ArrayList<>();
    private final ArrayList<String> deliverComanda = new ArrayList<>();
    private final ArrayList<String> cocinaComanda = new ArrayList<>();
    /**
     * Cards gathered across the whole request chain: cleared when a load starts, appended first by
     * cocinaDelivers and then by obtenerPedidosCocina, and handed to AdaptadorMonitor in
     * validarPedidos.
     */
    private final ArrayList<ModeloMonitor> listaPedidos = new ArrayList<>();
    /**
     * Area ids kept parallel to the spinner texts in general, so a spinner position indexes
     * straight into this list; position 0 holds "0", meaning all areas.
     */
    private final ArrayList<String> idareas = new ArrayList<>();
    //cosas de la activity
    private Spinner spin;
    private ArrayAdapter<String> adapterspinner;
    private Button consultar;
    private RecyclerView pedidos;
    private LinearLayout laytFinformacion;
    private EditText fechai, fechaf;
    boolean cargabandera = false;
    /**
     * usuario and basedatos come from the host activity's intent extras; usuario is sent only to
     * the kitchen lookup, and basedatos to the area request and every date-range query.
     */
    private String ususario="";
    private String basedatos="";
    private TextView textCocina;
    /**
     * fecha1 and fecha2 bound the query window as an eight-digit year-month-day, a space and
     * HH:mm, built the same way by the date pickers and by tresHorasAntes.
     */
    private String fecha1 = "";
    private String fecha2 = "";
    /**
     * Kitchen id read from the "Mensaje" field; it is paired with every comanda sent to the
     * server, while nombreCocina is only displayed.
     */
    private String cocina ="" ;
    private String nombreCocina="";
    /**
     * Rebuilt before each serialization, so a request's "Monitor" parameter never carries comandas
     * from an earlier step.
     */
    private ArrayList<ModeloMonitorJson> generaljson = new ArrayList<>();
    private ArrayList<String> general = new ArrayList<>();
    /**
     * Area id taken from the spinner when the kitchen response arrives; 0 selects the general path
     * with deliveries, and any other value selects the area-filtered path.
     */
    private int area_aux =0;
    /**
     * Set by ActualizarDatos and cleared in Finalizar, so a refresh request that arrives while a
     * load is running is ignored.
     */
    private boolean bandActualizar = false;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public Armado_Completados(){

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_reparto_completados, container, false);
        // The activity is stored before Init runs, because Init reads its intent extras and every
        // later request and dialog uses it as context.
        activity = getActivity();
        Init(view);
        return view;
    }


    public void Init(View view){

        // Both extras are read without a null check on getExtras(), so the host must always start
        // with usuario and basedatos set.
        ususario = activity.getIntent().getExtras().getString("usuario");
        basedatos = activity.getIntent().getExtras().getString("basedatos");
        textCocina = (TextView) view.findViewById(R.id.namecocina);
        fechai = (EditText)view.findViewById(R.id.fechai);
        fechaf = (EditText)view.findViewById(R.id.fechaf);
        pedidos = (RecyclerView) view.findViewById(R.id.pedidos);
        consultar=(Button)view.findViewById(R.id.consultar);
        spin = (Spinner) view.findViewById(R.id.Spinner);
        laytFinformacion = (LinearLayout) view.findViewById(R.id.LaytFinformacion);

        // Horizontal orientation makes the order cards scroll sideways, one column per comanda.
        pedidos.setLayoutManager(new LinearLayoutManager(activity,LinearLayoutManager.HORIZONTAL,false));



        fechai.setOnClickListener(v -> {
            c1 = Calendar.getInstance();
            int dayi = c1.get(Calendar.DAY_OF_MONTH);
            int monthi = c1.get(Calendar.MONTH);
            int yeari = c1.get(Calendar.YEAR);

            // The picker's month is zero-based, hence the +1. With twoDigits, month index 0 and
            // day 5 become "01" and "05", giving an eight-digit year-month-day text.
            dpd = new DatePickerDialog(activity, (view1, year, monthOfYear, dayOfMonth) -> fechai.setText(twoDigits(year)+twoDigits(monthOfYear+1)+twoDigits(dayOfMonth)), yeari, monthi, dayi);
            dpd.show();

        });

        fechaf.setOnClickListener(v -> {
            c2 = Calendar.getInstance();
            int dayi = c2.get(Calendar.DAY_OF_MONTH);
            int monthi = c2.get(Calendar.MONTH);
            int yeari = c2.get(Calendar.YEAR);

            // Same format as the start field, so both fields can be joined with a time of day into
            // the server's range.
            dpd2 = new DatePickerDialog(activity, (view12, year, monthOfYear, dayOfMonth) -> fechaf.setText(twoDigits(year)+twoDigits(monthOfYear+1)+twoDigits(dayOfMonth)), yeari, monthi,  dayi);
            dpd2.show();
        });

        consultar.setOnClickListener(v -> {
            String fechaii= fechai.getText().toString().trim();
            String fechaff= fechaf.getText().toString().trim();
            // Both fields must be filled. The start gets 00:00 and the end 23:59, so the range
            // covers whole days from the first picked date through the last.
            if (!fechaii.isEmpty() && !fechaff.isEmpty()){
                fecha1 = fechaii+" 00:00";
                fecha2 = fechaff+" 23:59";
                listaPedidos.clear();
                // cargar switches the host to its loading state before obtenerCocina starts the
                // request chain.
                cargar();
                obtenerCocina();

            }else{
                Toast.makeText(activity,"Debe tener fecha y hora",Toast.LENGTH_SHORT).show();
            }
        });

        // Areas are requested once, when the view is built. Their response starts the first
        // three-hour load, so no query runs before the spinner has ids.
        ObtenerAreas();

    }


    /**
     * Pads single digits only: 7 gives "07", and 12 gives "12".
     */
    public String  twoDigits (int n) {
        return (n<=9)?("0"+n):String.valueOf(n);
    }



    //TRES HORAS ANTES
    public void cargar(){
        // State 1 is what the host shows while loading; Finalizar later selects state 3 and shows
        // the success toast only if the host is still at 1.
        ActivityMonitorArmado.SelectFragment(1);
    }

    /**
     * Queries a rolling window that ends now and begins three hours earlier, then runs the same
     * chain as the Consultar button.
     */
    public void tresHorasAntes(){
        //Obtener FECHA ACTUAL
        listaPedidos.clear();
        // Same shape as the picker path, so the server gets one format whichever way the range was
        // chosen.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd HH:mm", Locale.US);
        Calendar calendar = Calendar.getInstance();
        Date f = calendar.getTime();

        fecha2=df.format(f);
        //RESTAR 3 horas A FECHA
        calendar.add(Calendar.HOUR, -3);
        f = calendar.getTime();
        // Calendar.add rolls the date back across midnight, so at 01:30 the start becomes 22:30 of
        // the previous day.
        fecha1=df.format(f);

        cargar();
        obtenerCocina();
    }


    //OBTENER LA COCINA DEL USUARIO
    public void obtenerCocina(){
        try{
            // The kitchen response is handled on the main thread, so it can update the label, the
            // list and the spinner directly.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-servicio.example/wbs/ObtenerCocinaUsuarioVoley.php", response -> {
                JSONObject jsonObject = null;
                JSONArray mensaje = null;

                try {
                    jsonObject = new JSONObject(response);
                    mensaje = jsonObject.getJSONArray("Cocina");

                        // If several rows come back the last one wins; with none, cocina and
                        // nombreCocina keep their values from the previous load.
                        for (int i = 0; i <mensaje.length() ; i++) {
                            JSONObject objetos = mensaje.getJSONObject(i);
                            cocina = objetos.getString("Mensaje");
                            nombreCocina = objetos.getString("Descripcion");
                        }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                textCocina.setText("Cocina: "+nombreCocina);
                // The list is emptied here and not only by the caller, so cards from a previous
                // range never mix with the new results.
                pedidos.setAdapter(null);
                listaPedidos.clear();

                int posicion = spin.getSelectedItemPosition();
                // A position outside idareas, such as -1 for an empty spinner, falls back to 0.
                // With idareas ["0","4","7"], position 2 gives area 7 and takes the filtered path.
                area_aux = (posicion >= 0 && posicion < idareas.size()) ? Integer.parseInt(idareas.get(posicion)) : 0;

                if (area_aux==0){
                    obtenerComandasDelivers();
                }else{
                    obtenerComandasCocinaFiltrado();
                }
            }, error -> {
                // A failed kitchen lookup hides the progress bar and ends the load without
                // querying any orders.
                ActivityMonitorArmado.progressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(activity, String.valueOf(error),Toast.LENGTH_SHORT).show();
                Log.d("Error.Response", String.valueOf(error));
                System.out.println("Error.Response, "+ error);
                Finalizar();
            }){
                @Override
                protected Map<String, String> getParams() {
                    Map<String,String> params = new HashMap<>();
                    // The kitchen is resolved from the user name alone.
                    params.put("usuario",ususario);
                    return params;
                }
            };
            VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
        }catch (Exception e){

        }
    }

    //DELIVERS

    //OBTENER COMANDA Y MESA
    public void obtenerComandasDelivers(){
        try{

            // Both lists are cleared so a repeated load does not append to the previous comandas.
            deliverMesa.clear();
            deliverComanda.clear();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-servicio.example/wbs/MonitorComandaDeliversEntregados.php", response -> {
                JSONObject jsonObject = null;
                JSONArray mensaje = null;

                try {
                    jsonObject = new JSONObject(response);
                    mensaje = jsonObject.getJSONArray("Mesas");

                    for (int i = 0; i <mensaje.length() ; i++) {
                        JSONObject objetos = mensaje.getJSONObject(i);
                        deliverMesa.add(objetos.getString("Mesa"));
                        deliverComanda.add(objetos.getString("Comanda"));
                    }

                    // Only on a parsed response do the delivery cards get built. A missing "Mesas"
                    // array skips deliveries and goes straight to the kitchen comandas.
                    cocinaDelivers();

                } catch (JSONException e) {
                    obtenerComandasCocina();
                    e.printStackTrace();
                }

            }, error -> {
                // A network error still moves on to the kitchen comandas, so delivery failures do
                // not leave the kitchen orders unloaded.
                obtenerComandasCocina();
                Log.d("Error.Response", String.valueOf(error));
                System.out.println("Error.Response, "+ error);
                Finalizar();
            }){
                @Override
                protected Map<String, String> getParams() {
                    Map<String,String> params = new HashMap<>();
                    params.put("basedatos",basedatos);
                    // The window bounds come from the fields at the moment Volley builds the body,
                    // so they must be set before the request is queued.
                    params.put("fechai",fecha1);
                    params.put("fechaf",fecha2);

                    return params;
                }
            };
            VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
        }catch (Exception e){

        }
    }

    //OBTENER PEDIDOS
    public void cocinaDelivers(){
        try{
            listaPedidos.clear();
            // With no delivery comandas this goes straight on to the kitchen comandas and returns.
            if (!deliverComanda.isEmpty()){
                generaljson = new ArrayList<>();
                for (int i = 0; i <deliverComanda.size() ; i++) {
                    // Each comanda is sent together with the user's kitchen id, so the server
                    // returns only that kitchen's items for it.
                    generaljson.add(new ModeloMonitorJson(deliverComanda.get(i), cocina));
                }
            }else{
                obtenerComandasCocina();
                return;
            }
            // Serialized once before the request, and the text is captured by getParams, so later
            // changes to generaljson do not change this body.
            String Json = new Gson().toJson(generaljson);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-servicio.example/wbs/MonitorCocinaDeliverEntregados.php", response -> {
                JSONObject jsonObject = null;
                JSONArray mensaje = null;

                try {
                    jsonObject = new JSONObject(response);
                    mensaje = jsonObject.getJSONArray("Monitor");
                    JSONArray articulos;
                    ArrayList<String> personas = new ArrayList<>();
                    ArrayList<String> productos = new ArrayList<>();
                    ArrayList<String> renglon = new ArrayList<>();
                    String fecha="";
                    String hora="";
                    String comanda="";
                    // This local cocina hides the field and holds the "Reparto" value shown on
                    // delivery cards.
                    String mesa="",cocina="",mesero="";
                    // "Monitor" is an array of arrays, one per order. Consecutive items with the
                    // same Persona are joined into one text. When Persona changes, the text so far
                    // goes to productos and the new Persona to personas.
                    for (int i = 0; i <mensaje.length() ; i++) {
                        articulos = mensaje.getJSONArray(i);
                        String producto = "";
                        // personaAct starts at 0, so the first item always opens a group unless
                        // its Persona is 0. Persona values 1,1,2 give personas ["1","2"] and two
                        // productos entries, the first with two lines.
                        int personaAct = 0;
                        for (int j = 0; j <articulos.length() ; j++) {
                            JSONObject objetos = articulos.getJSONObject(j);

                            if (personaAct!=objetos.getInt("Persona")){
                                if(!producto.isEmpty()){
                                    productos.add(producto);
                                    producto="";
                                }
                                personaAct = objetos.getInt("Persona");
                                personas.add(objetos.getString("Persona"));
                            }
                            String observaciones = objetos.getString("Observaciones").trim();
                            if (observaciones.isEmpty()){
                                // Cantidad is truncated to an int: 2.0 prints as "2" and 1.5 as
                                // "1".
                                producto += (int)objetos.getDouble("Cantidad")+" "+objetos.getString("Descripcion")+" ";
                            }else{
                                producto += (int)objetos.getDouble("Cantidad")+" "+objetos.getString("Descripcion")+" ["+objetos.getString("Observaciones")+"] ";
                            }

                            // Only Cancelado 1 adds the {Cancelado} marker; every other value just
                            // ends the line.
                            switch (objetos.getInt("Cancelado")){
                                case 0: producto+="\n"; break;
                                case 1: producto+="{Cancelado}\n"; break;
                                default: producto+="\n"; break;
                            }
                            // The date text is split at its space: the left part is the date, and
                            // the right part loses anything after its first dot, so
                            // "13:45:10.000000" becomes "13:45:10".
                            String splitfechahora[] = objetos.getJSONObject("Fecha").getString("date").split(" ");
                            fecha =splitfechahora[0];
                            hora = splitfechahora[1].split("\\.")[0];
                            // Renglon is kept for every item, not per person, so one card holds
                            // the row ids of all its lines.
                            renglon.add(objetos.getString("Renglon"));
                            // These are overwritten on every item, so a card shows the comanda,
                            // table, kitchen and waiter of its last item.
                            comanda=objetos.getString("Comanda");
                            mesa = objetos.getString("Mesa");
                            cocina = objetos.getString("Reparto");
                            mesero = objetos.getString("Mesero");
                        }
                        if (!producto.isEmpty()){
                            productos.add(producto);
                        }
                        // The true flag marks delivery cards; kitchen cards from
                        // obtenerPedidosCocina pass false.
                        listaPedidos.add(new ModeloMonitor(mesa+", "+mesero,cocina,fecha,hora,comanda,productos,personas,renglon,true,0));
                        // New lists are made for the next card because the one just built keeps
                        // references to these.
                        personas = new ArrayList<>();
                        productos = new ArrayList<>();
                        renglon = new ArrayList<>();
                    }
                    // Kitchen comandas are fetched after the delivery cards have been added, so
                    // deliveries always come first in the list.
                    obtenerComandasCocina();
                } catch (JSONException e) {
                    obtenerComandasCocina();
                    e.printStackTrace();
                }

            }, error -> {
                // A failed delivery request still continues to the kitchen comandas.
                obtenerComandasCocina();
                Log.d("Error.Response", String.valueOf(error));
                System.out.println("Error.Response, "+ error);
                Finalizar();
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String,String> params = new HashMap<>();
                    params.put("Monitor",Json);

                    return params;
                }
            };
            VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
        }catch (Exception e){

        }

    }


    //OBTENER LAS COMANDAS DE COCINA ENTREGADAS
    public void obtenerComandasCocina(){
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-servicio.example/wbs/MonitorComandaCocinaEntregados.php", response -> {
                JSONArray mensaje = null;

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    mensaje = jsonObject.getJSONArray("Monitor");
                    // Each returned comanda is paired with the user's kitchen id, just as on the
                    // delivery path.
                    generaljson = new ArrayList<>();
                    for (int i = 0; i <mensaje.length() ; i++) {
                        JSONObject objetos = mensaje.getJSONObject(i);
                        generaljson.add(new ModeloMonitorJson(objetos.getString("Comanda"), cocina));
                    }
                    obtenerPedidosCocina(new Gson().toJson(generaljson));

                } catch (Exception e) {
                    // Any failure, including a missing "Monitor" array, shows whatever cards were
                    // gathered so far and ends the load.
                    validarPedidos();
                    e.printStackTrace();
                }

            }, error -> validarPedidos()) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String,String> params = new HashMap<>();
                    params.put("basedatos",basedatos);
                    params.put("fechai",fecha1);
                    params.put("fechaf",fecha2);

                    return params;
                }
            };
            VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
        }catch (Exception e){

        }

    }

    /**
     * Builds kitchen cards with the same grouping by Persona as cocinaDelivers. The title is the
     * waiter, and the subtitle is area and table. The cards are appended after any delivery cards
     * already in listaPedidos.
     */
    public void obtenerPedidosCocina(String objetoJSON){
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-servicio.example/wbs/MonitorCocinaRepartoEntregados.php", response -> {
                JSONObject jsonObject = null;
                JSONArray mensaje = null;

                try {
                    jsonObject = new JSONObject(response);
                    mensaje = jsonObject.getJSONArray("Monitor");
                    JSONArray articulos;
                    ArrayList<String> personas = new ArrayList<>();
                    ArrayList<String> productos = new ArrayList<>();
                    ArrayList<String> renglon = new ArrayList<>();
                    String fecha="";
                    String hora="";
                    String mesa="";
                    String cocina = "";
                    String usuario = "";
                    String comanda = "";
                    for (int i = 0; i <mensaje.length() ; i++) {
                        articulos = mensaje.getJSONArray(i);
                        String producto = "";
                        int personaAct = 0;
                        for (int j = 0; j <articulos.length() ; j++) {
                            JSONObject objetos = articulos.getJSONObject(j);

                            if (personaAct!=objetos.getInt("Persona")){
                                if(!producto.isEmpty()){
                                    productos.add(producto);
                                    producto="";
                                }
                                personaAct = objetos.getInt("Persona");
                                personas.add(objetos.getString("Persona"));
                            }
                            String observaciones = objetos.getString("Observaciones").trim();
                            if (observaciones.isEmpty()){
                                producto += (int)objetos.getDouble("Cantidad")+" "+objetos.getString("Descripcion")+" ";
                            }else{
                                producto += (int)objetos.getDouble("Cantidad")+" "+objetos.getString("Descripcion")+" ["+objetos.getString("Observaciones")+"] ";
                            }

                            switch (objetos.getInt("Cancelado")){
                                case 0: producto+="\n"; break;
                                case 1: producto+="{Cancelado}\n"; break;
                                default: producto+="\n"; break;
                            }
                            String splitfechahora[] = objetos.getJSONObject("Fecha").getString("date").split(" ");
                            fecha =splitfechahora[0];
                            hora = splitfechahora[1].split("\\.")[0];
                            renglon.add(objetos.getString("Renglon"));
                            mesa=objetos.getString("Mesa");
                            cocina = objetos.getString("Area");
                            usuario = objetos.getString("Usuario");
                            comanda = objetos.getString("Comanda");
                        }
                        if (!producto.isEmpty()){
                            productos.add(producto);
                        }
                        // The false flag marks kitchen cards; the header reads "Mesero: " plus the
                        // Usuario of the card's last item.
                        listaPedidos.add(new ModeloMonitor("Mesero: "+usuario,cocina+" - "+mesa,fecha,hora,comanda,productos,personas,renglon,false,0));
                        personas = new ArrayList<>();
                        productos = new ArrayList<>();
                        renglon = new ArrayList<>();
                    }
                    // Every outcome of this request, success, parse failure or network error, ends
                    // in validarPedidos, which closes the chain.
                    validarPedidos();
                } catch (JSONException e) {

                    cocinaComanda.clear();
                    validarPedidos();
                    e.printStackTrace();
                }

            }, error -> {
                // A network error binds whatever cards were already collected.
                cocinaComanda.clear();
                validarPedidos();
                Log.d("Error.Response", String.valueOf(error));
                System.out.println("Error.Response, "+ error);
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String,String> params = new HashMap<>();
                    params.put("Monitor",objetoJSON);

                    return params;
                }
            };
            VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
        }catch (Exception e){

        }

    }

    public void validarPedidos(){
        // With no cards the adapter is removed, so an empty range clears the screen instead of
        // leaving the previous cards.
        if (listaPedidos.isEmpty()){
            pedidos.setAdapter(null);

        }else{
            pedidos.setAdapter(new AdaptadorMonitor(listaPedidos,activity,this));
        }
        // Finalizar runs for both empty and filled results.
        Finalizar();

    }

    /**
     * End point of every load: it hides the progress bar, clears both busy flags and moves the
     * host to state 3. The toast appears only if the host still reports state 1.
     */
    public void Finalizar(){
        ActivityMonitorArmado.progressBar.setVisibility(View.INVISIBLE);
        if (ActivityMonitorArmado.numFragment == 1){
            Toast.makeText(getContext(),"Datos Cargados con Exito",Toast.LENGTH_SHORT).show();
        }
        cargabandera = false;
        bandActualizar = false;
        ActivityMonitorArmado.SelectFragment(3);
    }

    /**
     * Fills the spinner with "-General-" first, then one entry per area. idareas is built in step
     * with it, so positions match.
     */
    public void ObtenerAreas(){
        try {
            general = new ArrayList<>();

            general = new ArrayList<>();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-servicio.example/wbs/ObtenerAreasVoley.php", response -> {
                JSONObject jsonObject = null;
                JSONArray mensaje = null;

                try {
                    jsonObject = new JSONObject(response);
                    mensaje = jsonObject.getJSONArray("Areas");

                    // The general entry and its id "0" are added before the loop, so position 0
                    // always means all areas.
                    general.add("-General-");
                    idareas.add("0");
                    for (int i = 0; i <mensaje.length() ; i++) {
                        JSONObject objetos = mensaje.getJSONObject(i);
                        idareas.add(objetos.getString("Area"));
                        general.add(objetos.getString("Descripcion"));
                    }
                    // The adapter is only built here; it is attached to the spinner after the id
                    // check below.
                    adapterspinner = new ArrayAdapter<String>(activity, R.layout.spinner_new_adap, general);


                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Only when idareas holds ids does the spinner get its adapter and the first
                // three-hour load start; otherwise a connection error toast is shown.
                if(idareas.isEmpty()){
                    spin.setAdapter(null);
                    Toast.makeText(activity,"Error de conexi\u00f3n con los datos",Toast.LENGTH_SHORT).show();
                }else{
                    spin.setAdapter(adapterspinner);
                    tresHorasAntes();
                }

            }, error -> {
                // A failed area request only logs, so no load starts and the progress state is
                // left unchanged.
                Log.d("Error.Response", String.valueOf(error));
                System.out.println("Error.Response, "+ error);
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String,String> params = new HashMap<>();
                    params.put("basedatos",basedatos);

                    return params;
                }
            };
            VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
        }catch (Exception e){

        }

    }

    /**
     * Same steps as obtenerComandasCocina but restricted to one area and without deliveries. Its
     * results go through obtenerPedidosCocina.
     */
    public void obtenerComandasCocinaFiltrado(){
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-servicio.example/wbs/MonitorComandaCocinaEntregadosAreas.php", response -> {
                JSONArray mensaje = null;

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    mensaje = jsonObject.getJSONArray("Monitor");
                    generaljson = new ArrayList<>();
                    for (int i = 0; i <mensaje.length() ; i++) {
                        JSONObject objetos = mensaje.getJSONObject(i);
                        generaljson.add(new ModeloMonitorJson(objetos.getString("Comanda"), cocina));
                    }
                    obtenerPedidosCocina(new Gson().toJson(generaljson));

                } catch (Exception e) {
                    validarPedidos();
                    e.printStackTrace();
                }

            }, error -> validarPedidos()) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String,String> params = new HashMap<>();
                    params.put("basedatos",basedatos);
                    params.put("fechai",fecha1);
                    params.put("fechaf",fecha2);
                    // The area id is sent as text; this path runs only when area_aux is not 0.
                    params.put("area",""+area_aux);

                    return params;
                }
            };
            VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
        }catch (Exception e){

        }

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        try{
            super.onConfigurationChanged(newConfig);
            // The info bar stacks in portrait and lies in a row in landscape.
            int orientation = getResources().getConfiguration().orientation;
            Log.d("CHANGESCREEN","Orientation: "+orientation);
            switch (orientation){
                case Configuration.ORIENTATION_PORTRAIT:
                    // The info bar stacks in portrait and lies in a row in landscape, as the
                    // existing comment notes; other orientation values leave it unchanged.
                    laytFinformacion.setOrientation(LinearLayout.VERTICAL);
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    laytFinformacion.setOrientation(LinearLayout.HORIZONTAL);
                    break;
            }
        }catch (Exception e){
        }


    }

    @Override
    public void ClickDeliverMonitor(int position) {

    }

    /**
     * Public refresh entry: it reloads the last three hours, but only if no refresh is already
     * running, because bandActualizar stays set until Finalizar.
     */
    public void ActualizarDatos(){
        if (!bandActualizar){
            bandActualizar = true;
            tresHorasAntes();
        }
    }


}
