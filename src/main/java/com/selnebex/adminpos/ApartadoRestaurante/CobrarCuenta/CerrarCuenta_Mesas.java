/*
 * Shows the open tables (mesas) and delivery orders that still need their bill closed, and opens
 * the chosen one for payment. A first spinner picks the view: all, local or delivery. For local it
 * loads areas, otherwise deliveries, into a second spinner. Every selection in that second
 * spinner, a swipe or refresh button, and each push message call recargarLista. That method posts
 * to the server and collects the rows in mesasTemporal, then copies them into mesasOriginal, which
 * the adapter shows. A tap loads the table into ActivityCobrarCuenta.fragmentCobrar and moves its
 * pager to page 1.
 */
package com.selnebex.adminpos.ApartadoRestaurante.CobrarCuenta;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.AdaptadorMesasComandas;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Mesas;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.FlexboxManagerProvider;
import com.selnebex.adminpos.Utils.MyFirebaseMessagingService;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the adapter's tap and long-press listener and as a push-message observer, so the
 * adapter and MyFirebaseMessagingService call back into it.
 */
public class CerrarCuenta_Mesas extends Fragment implements AdaptadorMesasComandas.mesasListener,AdaptadorMesasComandas.mesasLongListener, MyFirebaseMessagingService.DatosListener {
    private Spinner spinTipoAreas;
    private LinearLayout LLSpinerSeleccion;
    private Spinner spin;

    private Activity activity;
    private SwipeRefreshLayout refresh;

    /**
     * mesasTemporal gathers the rows of the reload in progress. mesasOriginal is the list the
     * adapter shows, and it is refilled only when a reload's last response arrives. The general
     * view therefore shows local and delivery rows together, never half of them.
     */
    private final ArrayList<Mesas> mesasOriginal = new ArrayList<>();
    private final ArrayList<Mesas> mesasTemporal = new ArrayList<>();
    private AdaptadorMesasComandas adaptador;
    /**
     * Server area ids. They are read at the position selected in spin while the local view is
     * active.
     */
    private final ArrayList<String> idareas = new ArrayList<>();
    private ArrayAdapter<String> adapterspinner;
    /**
     * Parallel to descripcionTipoArea: the position chosen in spinTipoAreas indexes both. Type 0
     * is everything, 1 is local areas and 2 is deliveries; recargarLista and the spinTipoAreas
     * listener branch on these values.
     */
    private final int [] idTipoArea = new int[]{0,1,2};
    private final String [] descripcionTipoArea  = new String[]{"Todo","Local","Reparto"};

    /**
     * Parallel lists indexed by spin's position in the delivery and general views. Index 0 is
     * always id "0" with the all-deliveries label.
     */
    private final ArrayList<String> idDeliver = new ArrayList<>();
    private final ArrayList<String> nombreDeliver = new ArrayList<>();
    /**
     * Labels for spin in the local view. It is replaced with a new list on each successful
     * ObtenerAreas response.
     */
    private ArrayList<String> general = new ArrayList<>();

    /**
     * Read from the fragment arguments in onCreateView and sent with most requests, under the keys
     * "basedatos" or "BaseDatos".
     */
    private String basedatos;

    /**
     * True while a reload is in flight. It is reset in the success and error callbacks of the
     * last request of each path, so further recargarLista calls are dropped until then, and by a
     * selection in spin, which cancels the reload's requests (tagged with this fragment) first.
     */
    private boolean actualizando = false;

    /**
     * Android recreates the fragment through the empty constructor; basedatos then comes back from
     * the arguments that the other constructor sets.
     */
    public CerrarCuenta_Mesas() {
    }

    public CerrarCuenta_Mesas(String baseDatos) {
        Bundle argumentos = new Bundle();
        argumentos.putString("basedatos", baseDatos);
        setArguments(argumentos);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View vista = inflater.inflate(R.layout.fragment_cerrar_cuenta_mesas,container,false);
        activity =  getActivity();
        // Needs the arguments set by the one-argument constructor; a fragment built without them
        // has no "basedatos" entry to read.
        basedatos = getArguments().getString("basedatos");
        spinTipoAreas = vista.findViewById(R.id.tipoAreas);
        RecyclerView mesas = vista.findViewById(R.id.mesas);
        spin = vista.findViewById(R.id.areas);
        LLSpinerSeleccion = vista.findViewById(R.id.LLSpinerSeleccion);
        ImageButton refrescar = vista.findViewById(R.id.botonrefrescar);
        refresh = vista.findViewById(R.id.refrescar);

        mesas.setLayoutManager(FlexboxManagerProvider.getInstance().createCentered(activity));
        // The adapter is built on mesasOriginal itself. Later loads therefore clear and refill
        // that same list and then call notifyDataSetChanged, instead of assigning a new list.
        adaptador = new AdaptadorMesasComandas(activity,mesasOriginal,this,this);
        mesas.setAdapter(adaptador);



        spinTipoAreas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Types 0 and 2 both load deliveries. For type 0, spin stays hidden, but setting
                // its adapter is what fires spin's listener and so starts obtenerMesasGeneral.
                if(idTipoArea[position] ==1){
                    // The dialog is opened here because ObtenerAreas opens none itself, while
                    // obtenerDelivers opens its own.
                    DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
                    ObtenerAreas();
                }else{
                    obtenerDelivers();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Any selection in spin reloads the tables for the chosen area or delivery. Setting a new
        // adapter on spin also lands here. A reload still in flight is cancelled first, so the last
        // choice wins instead of being dropped while the previous one's tables come back.
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                VolleySingleton.getInstance(activity).getRequestQueue().cancelAll(CerrarCuenta_Mesas.this);
                // Volley calls no listener for a cancelled request, so the guard would stay set
                // forever unless it is cleared here.
                actualizando = false;
                recargarLista();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        refresh.setOnRefreshListener(() -> {
            DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
            // The swipe indicator is hidden at once; the progress dialog shows the wait instead,
            // and the response callbacks dismiss it.
            refresh.setRefreshing(false);
            recargarLista();
        });

        refrescar.setOnClickListener(view -> {
            DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
            refresh.setRefreshing(false);
            recargarLista();
        });


        // adapterspinner is reused: here it holds the type labels, later the area or delivery
        // labels given to spin.
        adapterspinner = new ArrayAdapter<>(activity, R.layout.spinner_new_adap, descripcionTipoArea);
        spinTipoAreas.setAdapter(adapterspinner);
        // From here until onDestroyView, push messages delivered to onDatosObtenidos trigger a reload.
        MyFirebaseMessagingService.getInstance().addObserver(this);
        return vista;
    }

    @Override
    public void mesasClick(int pos) {
        // Passes the row's id, not its table number, along with its delivery flag. The emptiness
        // check stops a tap that arrives while the list is being replaced from reaching get.
        if(!mesasOriginal.isEmpty()){
            obtenerAreasMesasTicket2(""+mesasOriginal.get(pos).getId(),mesasOriginal.get(pos).isDeliver());
        }
    }

    @Override
    public void mesasClickLong(int pos, View viewCompoment) {
        // Long-press opens a monitor dialog for that row, keyed by its id and labelled with its
        // table value.
        new DialogMonitorMesas(""+mesasOriginal.get(pos).getId(),mesasOriginal.get(pos).getMesa()).show(getChildFragmentManager(), "dialog Agregar Menu");
    }

    /**
     * Drops the call while a reload is in flight. Otherwise it reads the view type from
     * spinTipoAreas and the area or delivery from spin's position, clears mesasTemporal so rows
     * from the previous reload are not mixed in, and starts the matching request chain. The shown
     * list stays as it is until that chain publishes.
     */
    public void recargarLista(){
        if(!actualizando){
            actualizando = true;
            final int id = idTipoArea[spinTipoAreas.getSelectedItemPosition()];
            mesasTemporal.clear();
            if(id == 0){
                // In the general view every area and delivery is fetched with id "0", so the area
                // or delivery picker is hidden.
                LLSpinerSeleccion.setVisibility(View.INVISIBLE);
                obtenerMesasGeneral();
            }else if(id == 1){
                LLSpinerSeleccion.setVisibility(View.VISIBLE);
                // Uses the area id found in idareas at the position selected in spin.
                ObtenerMesasOcupadas(idareas.get(spin.getSelectedItemPosition()));
            }else{
                // Position 0 sends "0", the all-deliveries entry; any other position sends that
                // delivery's IdDeliver.
                String IDdeliver = idDeliver.get(spin.getSelectedItemPosition());
                LLSpinerSeleccion.setVisibility(View.VISIBLE);
                obtenerMesasDelivers(IDdeliver);
            }
        }
    }

    /**
     * Rebuilds the delivery picker from the server. Once the response arrives, setting spin's
     * adapter fires spin's listener, and that listener starts the table reload. This request has
     * no tag, so spin's cancelAll does not stop it.
     */
    public void obtenerDelivers() {
        idDeliver.clear();
        nombreDeliver.clear();

        // The fixed first entry makes position 0 mean all deliveries. It also keeps the list from
        // ever being empty.
        idDeliver.add("0");
        nombreDeliver.add("-TODOS LOS REPARTOS-");

        DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://www.servidor-pos.example/wbs/MostrarDeliversById.php",
                response -> {
                    try {
                        JSONObject r = new JSONObject(response);
                        JSONArray jsonArray = r.getJSONArray("Deliver");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            idDeliver.add(object.optString("IdDeliver"));
                            nombreDeliver.add(object.optString("DeliverName"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        DialogUtils.dismissProgressDialog(activity);
                        Toast.makeText(activity, "El proceso no se pudo completar", Toast.LENGTH_SHORT).show();
                    }

                    if (!idDeliver.isEmpty()) {
                        // Replacing the adapter fires spin's selection listener, which cancels any
                        // reload in flight and reloads with the new list.
                        adapterspinner = new ArrayAdapter<>(activity, R.layout.spinner_new_adap, nombreDeliver);
                        spin.setAdapter(adapterspinner);
                    } else {
                        spin.setAdapter(null);
                    }
                    DialogUtils.dismissProgressDialog(activity);
                },
                error -> {
                    DialogUtils.dismissProgressDialog(activity);
                    Log.d("Error.Response", String.valueOf(error));
                    System.out.println("Error.Response, " + error);
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("BaseDatos", basedatos);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Fetches the tables of one delivery id ("0" for all) and publishes them as delivery rows.
     * Each row carries true as its fifth argument and the server's TurnoDeliver as its sixth.
     */
    public void obtenerMesasDelivers(String aera){
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://www.servidor-pos.example/wbs/Obtener_Mesas_Delivers_Cobrar_Cuenta.php",
                response -> {
                    try {
                        JSONObject r = new JSONObject(response);
                        JSONArray jsonArray= r.getJSONArray("Mesas");
                        for(int i = 0; i <jsonArray.length(); i++){
                            JSONObject object = jsonArray.getJSONObject(i);

                            // A missing or null Estado counts as 0. Only status 1 gets a
                            // start-time label; every other status gets an empty one.
                            int status = !object.isNull("Estado") ? object.optInt("Estado") : 0;
                            String fecha="";
                            if(status==1){
                                // PrimeraComanda holds JSON text whose "date" field reads
                                // yyyy-MM-dd HH:mm:ss, and it is cut down to HH:mm. For example, a
                                // time part of 14:05:30 gives "14:05". If either parse throws,
                                // fecha keeps the raw text, or "" when the field was null.
                                fecha = !object.isNull("PrimeraComanda") ? object.optString("PrimeraComanda") : "";
                                try {
                                    JSONObject jsonObject = new JSONObject(fecha);
                                    String fechaTexto = jsonObject.optString("date");
                                    SimpleDateFormat formatoEntrada = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

                                    // Convierte la cadena en un objeto Date
                                    Date fechaDate = formatoEntrada.parse(fechaTexto);

                                    SimpleDateFormat formatoSalida = new SimpleDateFormat("HH:mm", Locale.getDefault());
                                    fecha = formatoSalida.format(fechaDate);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }

                            // The waiter's name is added to the description after a line break, so
                            // the card shows it on a second line.
                            mesasTemporal.add(new Mesas(
                                    object.optInt("Mesa"),
                                    object.optInt("Estado"),
                                    object.optString("Descripcion")+"\nMesero: "+object.optString("Usuario"),
                                    fecha,
                                    true,object.optInt("TurnoDeliver"),
                                    object.optInt("Impreso")));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        DialogUtils.dismissProgressDialog(activity);
                    }
                    // The rows are published even after a JSONException, so any rows parsed before
                    // the error still appear. Clearing first keeps earlier loads from piling up.
                    mesasOriginal.clear();
                    mesasOriginal.addAll(mesasTemporal);
                    adaptador.notifyDataSetChanged();
                    DialogUtils.dismissProgressDialog(activity);
                    // Releases the recargarLista guard, but only once the list has been swapped
                    // in.
                    actualizando = false;
                },
                error -> {
                    DialogUtils.dismissProgressDialog(activity);
                    Log.d("Error.Response", String.valueOf(error));
                    System.out.println("Error.Response, "+error);
                    actualizando = false;
                }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("area", aera);
                params.put("basedatos", basedatos);
                return params;
            }
        };
        // The tag lets spin's cancelAll(this) drop this request when the user changes the
        // selection mid-load.
        stringRequest.setTag(this);
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Loads the clicked table into fragmentCobrar and moves the pager to index 1. isDeliver
     * carries the row's isDeliver() value.
     */
    public void obtenerAreasMesasTicket2(String Mesita,boolean isDeliver){
        // The response's last "comanda" element supplies every value. When the array is empty,
        // zeros and empty strings are passed on instead. The view type sent along is the one
        // selected when the response arrives, not when the tap happened.
        DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://www.servidor-pos.example//wbs/ObtenerAreaMesaCobrarCuentaDeliver.php",
                response -> {
                    try {
                        JSONObject r = new JSONObject(response);
                        JSONArray jsonArray = r.getJSONArray("comanda");
                        int mesa = 0,status=0,idArea=0,idCliente=0;
                        String descripcion = "",area="";

                        // Each pass overwrites the previous values, so only the final element
                        // survives the loop.
                        for(int i = 0; i <jsonArray.length(); i++){
                            JSONObject object = jsonArray.getJSONObject(i);
                            mesa= object.optInt("Mesa");
                            descripcion= object.optString("Descripcion");
                            area = object.optString("Area");
                            status =object.optInt("Estado");
                            idArea = object.optInt("Id_Area");
                            idCliente = object.optInt("IdCliente");
                        }
                        DialogUtils.dismissProgressDialog(activity);
                        // The payment fragment is cleared and refreshed before the table is
                        // loaded, and the pager moves only after that. Page 1 therefore opens
                        // already showing the chosen table.
                        ActivityCobrarCuenta.fragmentCobrar.limpiar();
                        ActivityCobrarCuenta.fragmentCobrar.refrescarRetail();
                        ActivityCobrarCuenta.fragmentCobrar.obtenerMesa(mesa,descripcion,area,status,idTipoArea[spinTipoAreas.getSelectedItemPosition()],idArea,idCliente,isDeliver);
                        ActivityCobrarCuenta.pager.setCurrentItem(1);
                    } catch (JSONException e) {
                        Toast.makeText(activity, "Ocurrio un problema", Toast.LENGTH_SHORT).show();
                        DialogUtils.dismissProgressDialog(activity);
                        e.printStackTrace();
                    }
                },
                error -> {
                    DialogUtils.dismissProgressDialog(activity);
                    Toast.makeText(activity, "Ocurrio un error", Toast.LENGTH_SHORT).show();
                    Log.d("Error.Response", String.valueOf(error));
                    System.out.println("Error.Response, "+error);
                }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Only the row id is sent; this request carries no database name.
                params.put("mesa",Mesita);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }



    /**
     * Fills spin with the areas for the local view. When the response succeeds, setting the
     * adapter fires spin's listener, which reloads with type 1. The caller has already opened the
     * progress dialog.
     */
    public void ObtenerAreas() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://www.servidor-pos.example/wbs/ObtenerAreasVoley.php",
                response -> {
                    try {
                        JSONObject r = new JSONObject(response);
                        JSONArray jsonArray= r.getJSONArray("Areas");

                        general = new ArrayList<>();
                        // Area id "0" and the all-areas label are added as the first entries of
                        // this response's block, so the first position means every area.
                        idareas.add("0");
                        general.add("-TODAS LAS AREAS-");
                        for(int i = 0; i <jsonArray.length(); i++){
                            JSONObject object = jsonArray.getJSONObject(i);
                            idareas.add(object.optString("Area"));
                            general.add(object.optString("Descripcion"));
                        }
                        adapterspinner = new ArrayAdapter<>(activity, R.layout.spinner_new_adap, general);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        DialogUtils.dismissProgressDialog(activity);
                        Toast.makeText(activity, "El proceso no se pudo completar", Toast.LENGTH_SHORT).show();
                    }
                    DialogUtils.dismissProgressDialog(activity);
                    if(idareas.isEmpty()){
                        spin.setAdapter(null);
                        Toast.makeText(activity, "Error de conexión con los datos", Toast.LENGTH_SHORT).show();
                    }else{
                        // Like the delivery path, this setAdapter call is what starts the table
                        // reload for the local view.
                        spin.setAdapter(adapterspinner);
                    }
                },
                error -> {
                    DialogUtils.dismissProgressDialog(activity);
                    Log.d("Error.Response", String.valueOf(error));
                    System.out.println("Error.Response, "+error);
                }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("basedatos", basedatos);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Fetches the tables of one area id. Rows are flagged non-delivery with turn 0, so the payment
     * fragment later receives false for them.
     */
    public void ObtenerMesasOcupadas(String aera){
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://www.servidor-pos.example/wbs/Obtener_Mesas_Cobrar_Cuenta.php",
                response -> {
                    try {
                        JSONObject r = new JSONObject(response);
                        JSONArray jsonArray= r.getJSONArray("Mesas");
                        for(int i = 0; i <jsonArray.length(); i++){
                            JSONObject object = jsonArray.getJSONObject(i);

                            int status = !object.isNull("Estado") ? object.optInt("Estado") : 0;
                            String fecha="";
                            if(status==1){
                                fecha = !object.isNull("PrimeraComanda") ? object.optString("PrimeraComanda") : "";
                                try {
                                    JSONObject jsonObject = new JSONObject(fecha);
                                    String fechaTexto = jsonObject.optString("date");
                                    SimpleDateFormat formatoEntrada = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

                                    // Convierte la cadena en un objeto Date
                                    Date fechaDate = formatoEntrada.parse(fechaTexto);

                                    SimpleDateFormat formatoSalida = new SimpleDateFormat("HH:mm", Locale.getDefault());
                                    fecha = formatoSalida.format(fechaDate);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }

                            mesasTemporal.add(new Mesas(
                                    object.optInt("Mesa"),
                                    object.optInt("Estado"),
                                    object.optString("Descripcion")+"\nMesero: "+object.optString("Usuario"),
                                    fecha,
                                    false,0,object.optInt("Impreso")));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                    // Rows read before a parse failure are still shown, and the guard is released
                    // whatever the outcome.
                    mesasOriginal.clear();
                    mesasOriginal.addAll(mesasTemporal);
                    adaptador.notifyDataSetChanged();
                    DialogUtils.dismissProgressDialog(activity);
                    actualizando = false;
                },
                error -> {
                    DialogUtils.dismissProgressDialog(activity);
                    Log.d("Error.Response", String.valueOf(error));
                    actualizando = false;
                }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("area", aera);
                params.put("basedatos", basedatos);
                return params;
            }
        };
        // The tag is needed for the cancel on spin selection; untagged requests would still call
        // back and publish stale rows.
        stringRequest.setTag(this);
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Runs two requests in sequence, both with area "0": first all occupied tables, then, from
     * inside the first success callback, all deliveries. mesasTemporal thus holds the local rows
     * first and the delivery rows after them. The list is published once, when the second response
     * arrives.
     */
    private void obtenerMesasGeneral(){
        //Comanda ocupada
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://www.servidor-pos.example/wbs/Obtener_Mesas_Cobrar_Cuenta.php",
                response -> {
                    try {
                        JSONObject r = new JSONObject(response);
                        JSONArray jsonArray= r.getJSONArray("Mesas");
                        for(int i = 0; i <jsonArray.length(); i++){
                            JSONObject object = jsonArray.getJSONObject(i);

                            int status = !object.isNull("Estado") ? object.optInt("Estado") : 0;
                            String fecha="";
                            if(status==1){
                                fecha = !object.isNull("PrimeraComanda") ? object.optString("PrimeraComanda") : "";
                                try {
                                    JSONObject jsonObject = new JSONObject(fecha);
                                    String fechaTexto = jsonObject.optString("date");
                                    SimpleDateFormat formatoEntrada = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

                                    // Convierte la cadena en un objeto Date
                                    Date fechaDate = formatoEntrada.parse(fechaTexto);

                                    SimpleDateFormat formatoSalida = new SimpleDateFormat("HH:mm", Locale.getDefault());
                                    fecha = formatoSalida.format(fechaDate);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }

                            mesasTemporal.add(new Mesas(
                                    object.optInt("Mesa"),
                                    object.optInt("Estado"),
                                    object.optString("Descripcion")+"\nMesero: "+object.optString("Usuario"),
                                    fecha,
                                    false,0,object.optInt("Impreso")));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                    //Comanda delivers
                    StringRequest stringRequest2 = new StringRequest(Request.Method.POST,
                            "https://www.servidor-pos.example/wbs/Obtener_Mesas_Delivers_Cobrar_Cuenta.php",
                            response2 -> {
                                try {
                                    JSONObject r = new JSONObject(response2);
                                    JSONArray jsonArray= r.getJSONArray("Mesas");
                                    for(int i = 0; i <jsonArray.length(); i++){
                                        JSONObject object = jsonArray.getJSONObject(i);

                                        int status = !object.isNull("Estado") ? object.optInt("Estado") : 0;
                                        String fecha="";
                                        if(status==1){
                                            fecha = !object.isNull("PrimeraComanda") ? object.optString("PrimeraComanda") : "";
                                            try {
                                                JSONObject jsonObject = new JSONObject(fecha);
                                                String fechaTexto = jsonObject.optString("date");
                                                SimpleDateFormat formatoEntrada = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

                                                // Convierte la cadena en un objeto Date
                                                Date fechaDate = formatoEntrada.parse(fechaTexto);

                                                SimpleDateFormat formatoSalida = new SimpleDateFormat("HH:mm", Locale.getDefault());
                                                fecha = formatoSalida.format(fechaDate);
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }

                                        mesasTemporal.add(new Mesas(
                                                object.optInt("Mesa"),
                                                object.optInt("Estado"),
                                                object.optString("Descripcion")+"\nMesero: "+object.optString("Usuario"),
                                                fecha,
                                                true,object.optInt("TurnoDeliver"),
                                                object.optInt("Impreso")));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();

                                }
                                // Both result sets appear together, local rows before delivery
                                // rows.
                                mesasOriginal.clear();
                                mesasOriginal.addAll(mesasTemporal);
                                adaptador.notifyDataSetChanged();
                                DialogUtils.dismissProgressDialog(activity);
                                actualizando = false;
                            },
                            error2 -> {
                                DialogUtils.dismissProgressDialog(activity);
                                Log.d("Error.Response", String.valueOf(error2));
                                System.out.println("Error.Response, "+error2);
                                actualizando = false;
                            }){
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            params.put("area", "0");
                            params.put("basedatos", basedatos);
                            return params;
                        }
                    };
                    // Inside the lambda, this is still the fragment, so this tag matches the one
                    // that spin's cancelAll uses.
                    stringRequest2.setTag(this);
                    VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest2);
                },
                error -> {
                    DialogUtils.dismissProgressDialog(activity);
                    Log.d("Error.Response", String.valueOf(error));
                    // Releasing the guard here lets the next swipe or push retry the whole chain.
                    actualizando = false;
                }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("area", "0");
                params.put("basedatos", basedatos);
                return params;
            }
        };
        stringRequest.setTag(this);
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with addObserver in onCreateView, so push messages stop calling recargarLista once
        // the views it touches are gone.
        MyFirebaseMessagingService.getInstance().removeObserver(this);
    }

    @Override
    public void onDatosObtenidos(RemoteMessage data) {
        // A push while a reload is still running is dropped by the actualizando guard rather than
        // queued.
        recargarLista();
    }
}
