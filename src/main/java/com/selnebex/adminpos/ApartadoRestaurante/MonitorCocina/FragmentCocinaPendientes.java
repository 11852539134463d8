/*
 * Shows a kitchen's pending order lines in a list and refreshes them on a configurable countdown.
 * The flow begins with ObtenerUsuarioCosinaVolley, which looks up the user's kitchen;
 * SwitchParaObtenerPedidos then fetches that kitchen's orders, and ValidacionPedidos binds them to
 * the list and restarts the chronometer. A text watcher on the chronometer triggers the next
 * reload once the chosen interval passes. Taps mark a line as in progress, long presses finish one
 * line, and the floating button finishes every listed line one request at a time. The fields aux
 * and cargabandera carry state between these asynchronous Volley callbacks.
 */
package com.selnebex.adminpos.ApartadoRestaurante.MonitorCocina;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Adaptador_Monitor;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Cocina;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives both tap and long-press callbacks from Adaptador_Monitor, so every adapter built here
 * gets this fragment passed as both listeners.
 */
public class FragmentCocinaPendientes extends Fragment implements Adaptador_Monitor.cocinaLongListener, Adaptador_Monitor.cocinaClickListener{


    private EditText txt_Tiempo;
    private Chronometer chronometer;
    private RecyclerView pedidos;
    private Adaptador_Monitor adapter;
    private SwipeRefreshLayout swipe;
    private TextView textCocina;
    private FloatingActionButton limpiar;
    /**
     * Endpoint used both for finishing a single line and for each step of the clear-all chain.
     */
    private final String terminarPedido = "https://www.kitchen-pos.example/wbs/TerminarPedidoVoley.php";
    /**
     * Endpoint that stores whether a line is being prepared; both RealizandoPedido variants post
     * to it.
     */
    private final String comandaRealizando = "https://www.kitchen-pos.example/wbs/ComandaRealizando2.php";
    /**
     * Shared list of the loaded order lines; each reload clears and refills it, and adapters
     * receive this same instance, so clearing it also empties what the adapter holds.
     */
    private final ArrayList<Cocina> listaPedido = new ArrayList<>();
    private String mensajeRespuesta;


    /**
     * cocina is the kitchen id sent with every order query, and nombreCocina is its label. Both
     * keep their previous values when the lookup returns no rows.
     */
    private String usuario= "", basedatos="", cocina="", nombreCocina="";
    /**
     * tokens and mesa are filled by ObtenerMeserosVolley and read by NotificarMeserosVolley.
     * auxComanda and auxRenglon hold the line currently being finished in the clear-all chain.
     */
    private String tokens="",  mesa="", auxComanda="", auxRenglon="", mensaje="";
    /**
     * aux selects the branch in SwitchParaObtenerPedidos. The two auxiliar counters track how many
     * lines the clear-all chain has finished against how many it started with.
     */
    private int aux=0, auxiliarTotalPedidos=0, auxiliarContadorPedidos=0;

    private Activity activity;

    /**
     * Refresh interval, kept as whole minutes plus either 0 or 30 seconds (1:00 by default). It is
     * persisted in preferences and compared against the chronometer's elapsed time.
     */
    private int minutosActual = 1, segundosActual=0;

    /**
     * When cargabandera is true, ObtenerUsuarioCosinaVolley does not open another progress dialog
     * because one is already showing. FallaIniciarCronometro sets it back to false.
     */
    private boolean estadoAnimaiones = true, cargabandera = false;

    /**
     * Minutes and seconds split from the chronometer text on each tick; the watcher fills it
     * before afterTextChanged reads it.
     */
    private String []segundos = new String[2];
    /**
     * Kept so iniciarCronometro can remove the previous watcher before adding a new one, which
     * keeps a single reload trigger on the chronometer.
     */
    private TextWatcher vigilanteCronometro;
    public FragmentCocinaPendientes() {
        // Required empty public constructor
    }


    /**
     * Reads the user and database from the launching intent's extras, wires the views, restores
     * the interval from preferences, starts the first load and installs the refresh, clear-all and
     * interval button handlers.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_cocina_pendientes, container, false);

        activity=getActivity();

        // getExtras() is dereferenced directly, so the hosting activity must be started with these
        // extras or this line throws.
        usuario=getActivity().getIntent().getExtras().getString("usuario");
        basedatos=getActivity().getIntent().getExtras().getString("basedatos");

        pedidos = view.findViewById(R.id.pedidos);
        swipe = view.findViewById(R.id.refrescar);
        textCocina = view.findViewById(R.id.namecocina);

        limpiar = view.findViewById(R.id.agregarProducto);


        pedidos.setLayoutManager(new GridLayoutManager(getActivity(), 1));

        chronometer = view.findViewById(R.id.Cronos);

        Button minus = view.findViewById(R.id.Btn_Menos);
        Button plus = view.findViewById(R.id.Btn_Mas);
        txt_Tiempo = view.findViewById(R.id.Txt_Tiempo);


        //LEER PREFERENCIAS

        SharedPreferences misprefe=getActivity().getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);

        // Both stored values default to the field values (1 and 0). Only a stored negative minute
        // count with non-positive seconds rewrites the preferences to 1:00; in that branch the
        // fields stay at their defaults and the time label is not set here.
        if (( misprefe.getInt("MinutosActualCocina",minutosActual)<0)  && ( misprefe.getInt("SegundosActualCocina",segundosActual)<=0)){

            SharedPreferences.Editor editor = misprefe.edit();
            editor.putInt("MinutosActualCocina", 1);
            editor.putInt("SegundosActualCocina", 0);
            editor.commit();
        } else {
            minutosActual= misprefe.getInt("MinutosActualCocina",minutosActual);
            segundosActual= misprefe.getInt("SegundosActualCocina",segundosActual);

            // Under one minute the label shows seconds only, e.g. "30 seg". Otherwise seconds are
            // not zero-padded, so 1 minute 0 seconds shows as "1:0 min".
            if (minutosActual==0){
                txt_Tiempo.setText(segundosActual+" seg");
            }else{
                txt_Tiempo.setText(minutosActual+ ":"+ segundosActual + " min");
            }
        }





        // Puts elapsed time at zero; the chronometer itself is started later, by
        // FallaIniciarCronometro, once the first load finishes or fails.
        chronometer.setBase(SystemClock.elapsedRealtime()) ;

        ObtenerUsuarioCosinaVolley();

        // Manual pull-to-refresh stops the countdown and reloads. The load restarts the
        // chronometer when it completes.
        swipe.setOnRefreshListener(() -> {
            ReiniciarCronometro();
            ObtenerUsuarioCosinaVolley();
            swipe.setRefreshing(false);

            DialogUtils.dismissProgressDialog(activity);

        });


        // The button is disabled while the clear-all chain runs. Each path that ends the chain
        // (ValidacionPedidos, or the empty-list branch in limpiarTodo) re-enables it.
        limpiar.setOnClickListener(view1 -> {
            swipe.setEnabled(true);
            ReiniciarCronometro();
            limpiar.setEnabled(false);
            limpiarTodo();
        });


        // Lowers the interval by 30 seconds, e.g. 2:00 → 1:30 → 1:00 → 0:30. Once the minutes
        // reach 0 the guard blocks further steps, so with the 1:00 default the floor is 30
        // seconds.
        minus.setOnClickListener(view12 -> {

            if (minutosActual>0){

                if ((segundosActual) == 30 ){
                    segundosActual=0;

                    txt_Tiempo.setText(minutosActual+ ":"+ segundosActual + " min");

                }else{
                    segundosActual=30;
                    if ((minutosActual)==1){
                        minutosActual--;
                        txt_Tiempo.setText(segundosActual+" seg");
                    } else{
                        minutosActual--;
                        txt_Tiempo.setText(minutosActual+ ":"+ segundosActual + " min");
                    }
                }

                // Changing the interval zeroes elapsed time so the new limit is measured from now.
                // The value is then saved so it survives a restart.
                chronometer.setBase( SystemClock.elapsedRealtime() );
                SharedPreferences.Editor editor3 = misprefe.edit();
                editor3.putInt("MinutosActualCocina", minutosActual);
                editor3.putInt("SegundosActualCocina", segundosActual);
                editor3.commit();
            }
        });

        // Raises the interval by 30 seconds while minutes are below 15, e.g. 14:30 → 15:00, after
        // which the guard blocks further increases, so 15:00 is the ceiling.
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (15 > minutosActual) {
                    if (segundosActual == 30) {
                        segundosActual = 0;
                        minutosActual++;

                    } else {
                        segundosActual = 30;
                    }
                    chronometer.setBase(SystemClock.elapsedRealtime());
                    txt_Tiempo.setText(minutosActual + ":" + segundosActual + " min");

                    SharedPreferences.Editor editor3 = misprefe.edit();
                    editor3.putInt("MinutosActualCocina", minutosActual);
                    editor3.putInt("SegundosActualCocina", segundosActual);
                    editor3.commit();

                }

            }
        });

        return view;

    }





    /**
     * Same sequence as the swipe handler, for callers that are not the swipe gesture.
     */
    private void Refrescar (){
        ReiniciarCronometro();
        ObtenerUsuarioCosinaVolley();
        swipe.setRefreshing(false);
        DialogUtils.dismissProgressDialog(activity);
    }


    /**
     * Posts only the database name. The toast shows the "Mensaje" of the last array entry, then
     * the list reloads. If parsing fails, the toast repeats whatever mensaje held before. Network
     * errors are ignored, so no reload follows them.
     */
    private void Teminar_Pedidos_Escobita (){
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.kitchen-pos.example/wbs/Teminar_Pedidos_Escobita.php", response -> {


            try {

                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("Mensaje");

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject object = jsonArray.getJSONObject(i);
                    mensaje = object.getString("Mensaje");

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            DialogUtils.dismissProgressDialog(activity);
            Toast.makeText(getContext(), mensaje, Toast.LENGTH_SHORT).show();

            Refrescar ();
        },
                    error -> {

                    }
            ) {

            @Nullable
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("basedatos", basedatos);
                return parametros;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);

    }


        /**
         * Finishes a single line. Its comanda and renglon must be read before the list is cleared
         * on the next lines, because the click position is no longer valid after that.
         */
        @Override
    public void cocinaLongClick(int posision) {

        ReiniciarCronometro();
        TerminarPedidosWebServiceVolley(listaPedido.get(posision).getComanda(),listaPedido.get(posision).getRenglon());
        // The list is emptied immediately rather than waiting for the server. The reload triggered
        // by the finish response refills it.
        pedidos.setAdapter(null);
        listaPedido.clear();

    }




    /**
     * Toggles the line's color between 0 and 1 locally and sends the new value as the "realizando"
     * flag, e.g. color 0 → set to 1 and send "1".
     */
    @Override
    public void cocinaClickListener(int posicion) {
        ReiniciarCronometro();

        if(listaPedido.get(posicion).getColor() == 0){
            listaPedido.get(posicion).setColor(1);
            RealizandoPedido(listaPedido.get(posicion).getComanda(),listaPedido.get(posicion).getRenglon(),"1");
            DialogUtils.dismissProgressDialog(activity);
        }else{

            listaPedido.get(posicion).setColor(0);
            RealizandoPedido(listaPedido.get(posicion).getComanda(),listaPedido.get(posicion).getRenglon(),"0");
            DialogUtils.dismissProgressDialog(activity);

        }


    }


    // PROCESO PARA OPTENER PEDIDOS

    public void ObtenerUsuarioCosinaVolley() {



        // Skips opening a dialog when a tap or clear-all action already opened one and set
        // cargabandera.
        if (!cargabandera) {
            DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        }
        // Re-arms the reload watcher on every load; the chronometer starts counting only when
        // FallaIniciarCronometro runs at the end of the load.
        iniciarCronometro();


        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.kitchen-pos.example/wbs/ObtenerCocinaUsuarioVoley.php",
                response -> {

                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        JSONArray jsonArray = jsonResponse.getJSONArray("Cocina");
                        if (jsonArray.length() != 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // With several rows, the last row's kitchen id and description
                                // win. With none, the previous values stay.
                                cocina = jsonObject.getString("Mensaje");
                                nombreCocina = jsonObject.getString("Descripcion");
                            }
                        }

                        // Any aux value set by a caller before this load is replaced here, so this
                        // path always reaches case 3.
                        aux=3;
                        SwitchParaObtenerPedidos();

                    } catch (Exception e) {
                        // Failure of the lookup or parse re-enables clear-all and restarts the
                        // countdown, so the next automatic reload still happens.
                        limpiar.setEnabled(true);
                        FallaIniciarCronometro();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", String.valueOf(error));
                limpiar.setEnabled(true);
                FallaIniciarCronometro();
            }
        }) {
            @Nullable
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> parametros = new HashMap<>();
                parametros.put("usuario", usuario);

                return parametros;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);

    }


    /**
     * Routes the asynchronous chain by aux. In this class, the kitchen lookup sets it to 3 (show
     * the kitchen name and load orders) and the order load sets it to 1 (bind the list). Any value
     * without a case just ends the cycle and restarts the countdown.
     */
    public void SwitchParaObtenerPedidos() {
        switch (aux) {
            case 1:
                ValidacionPedidos();
                break;
            case 2:
                swipe.setRefreshing(true);
                ObtenerPedidosWebServiceVolley();
                break;

            case 3:
                textCocina.setText("Cocina: " + nombreCocina);
                ObtenerPedidosWebServiceVolley();
                break;

            case 4:
                listaPedido.clear();
                ObtenerPedidosWebServiceVolley();
                break;
            default:
                swipe.setRefreshing(false);
                limpiar.setEnabled(true);
                FallaIniciarCronometro();
                break;

        }

    }

    /**
     * Posts the database and kitchen id, rebuilds listaPedido from the "Monitor" array, then binds
     * it through aux 1. A parse failure binds whatever was parsed so far.
     */
    private void ObtenerPedidosWebServiceVolley() {




        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.kitchen-pos.example/wbs/MonitorCocina2.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                        // Clearing first keeps lines from a previous load from being duplicated
                        // when the new rows are added.
                        listaPedido.clear();

                        try {

                            JSONObject jsonObject = new JSONObject(s);

                            int cancelado;
                            if (jsonObject.getString("Monitor") != null) {
                                JSONArray jsonArray = jsonObject.getJSONArray("Monitor");

                                // An empty array binds the empty list right away.
                                // ValidacionPedidos runs again through aux 1 after the loop.
                                if (jsonArray.length() == 0) {
                                    DialogUtils.dismissProgressDialog(activity);
                                    ValidacionPedidos();
                                }

                                String fecha;

                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject object = jsonArray.getJSONObject(i);

                                    // Everything after the first dot of the "date" text is
                                    // dropped, which removes a fractional-seconds suffix.
                                    fecha= jsonArray.getJSONObject(i).getJSONObject("Fecha").getString("date");
                                    fecha=fecha.split("\\.")[0];
                                    // Rounds the quantity to two decimals, e.g. 2.456 → "2.46" →
                                    // 2.46. Locale.US guarantees a dot separator, so
                                    // Double.parseDouble can read the string back.
                                    String cantificaComvertido=String.format(Locale.US, "%.2f",object.getDouble("Cantidad"));

                                    cancelado=object.getInt("Cancelado");

                                    // Only Cancelado == 1 changes the row, by appending "
                                    // (Cancelado)" to the description. Every other value builds
                                    // the same Cocina.
                                    switch (cancelado){
                                        case 1:
                                            listaPedido.add(new Cocina(object.getString("Comanda"),
                                                    object.getString("Renglon"),
                                                    object.getString("Mesa"),
                                                    Double.parseDouble(cantificaComvertido),
                                                    object.getString("Descripcion") + " (Cancelado)",
                                                    object.getString("Observaciones"),
                                                    object.getString("Persona"),
                                                    fecha,
                                                    object.getString("Usuario"),
                                                    object.getInt("Realizando")));
                                            break;

                                        case 0:
                                            listaPedido.add(new Cocina(object.getString("Comanda"),
                                                    object.getString("Renglon"),
                                                    object.getString("Mesa"),
                                                    Double.parseDouble(cantificaComvertido),
                                                    object.getString("Descripcion"),
                                                    object.getString("Observaciones"),
                                                    object.getString("Persona"),
                                                    fecha,
                                                    object.getString("Usuario"),
                                                    object.getInt("Realizando")));
                                            break;

                                        default:
                                            listaPedido.add(new Cocina(object.getString("Comanda"),
                                                    object.getString("Renglon"),
                                                    object.getString("Mesa"),
                                                    Double.parseDouble(cantificaComvertido),
                                                    object.getString("Descripcion"),
                                                    object.getString("Observaciones"),
                                                    object.getString("Persona"),
                                                    fecha,
                                                    object.getString("Usuario"),
                                                    object.getInt("Realizando")));
                                            break;


                                    }

                                }
                            }

                            aux = 1;
                            SwitchParaObtenerPedidos();
                        } catch (Exception e) {

                            ValidacionPedidos();

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", String.valueOf(error));
                        FallaIniciarCronometro();
                    }
                }
        ){
            @Nullable
            @Override
            protected Map<String, String> getParams() {

                Map<String,String> params=new HashMap<>();
                params.put("BaseDatos",basedatos);
                params.put("cocina",cocina);
                return params;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);



    }



    /**
     * Binds listaPedido to a new adapter, or clears the list view when it is empty, and always
     * ends by stopping the swipe spinner and restarting the countdown. Every successful reload
     * ends here.
     */
    public void ValidacionPedidos() {
        if (estadoAnimaiones) {
            estadoAnimaiones = false;
            limpiar.setEnabled(true);
        }

        if (listaPedido.isEmpty()) {
            pedidos.setAdapter(null);
            Toast.makeText(getActivity(), "No hay pedidos", Toast.LENGTH_SHORT).show();
            limpiar.setEnabled(true);
        } else {
            adapter = new Adaptador_Monitor(getActivity(), listaPedido, this, this);
            pedidos.setAdapter(adapter);
            limpiar.setEnabled(true);
        }

        swipe.setRefreshing(false);
        Toast.makeText(getActivity(), "Se han actualizado los pedidos de cocina", Toast.LENGTH_SHORT).show();

        FallaIniciarCronometro();
    }


    //PROCESO PARA TERMIANR PEDIDOS

    private void TerminarPedidosWebServiceVolley(final String comanda, final String renglon) {




        StringRequest stringRequest = new StringRequest(Request.Method.POST, terminarPedido,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("Monitor");


                            if (jsonArray.length() != 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    mensajeRespuesta = object.getString("Mensaje");
                                    // Shown once for each returned entry, so a response with two
                                    // entries shows the toast twice.
                                    Toast.makeText(getActivity(), "Pedido terminado", Toast.LENGTH_SHORT).show();
                                }
                            }
                            aux = 2;
                            ObtenerUsuarioCosinaVolley();
                            ObtenerMeserosVolley(comanda);
                        } catch (Exception e) {

                            e.printStackTrace();
                            ObtenerUsuarioCosinaVolley();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", String.valueOf(error));
                        ObtenerUsuarioCosinaVolley();
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams()  {

                Map<String,String> params = new HashMap<>();
                params.put("comanda", comanda);
                params.put("renglon", renglon);
                return params;
            }
        };


        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }



    /**
     * Fetches the notification token and table description for the finished comanda. Only the last
     * row's values are kept, and the notification is sent only when a token was found.
     */
    public void ObtenerMeserosVolley(final String comanda){


        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.kitchen-pos.example/wbs/ObtenerTokensMeserosVoley.php",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String s) {



                        try {

                            JSONObject jsonObject = new JSONObject(s);
                            JSONArray jsonArray = jsonObject.getJSONArray("Monitor");

                            // Reset before parsing so a response with no rows cannot resend the
                            // previous comanda's token.
                            tokens = "";
                            mesa = "";
                            if (jsonArray.length() != 0) {

                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject object = jsonArray.getJSONObject(i);

                                    tokens = object.getString("token");
                                    mesa=object.getString("Descripcion");
                                }
                            }


                            if (!tokens.isEmpty()) {
                                NotificarMeserosVolley(tokens,mesa);
                            }

                        } catch (Exception e) {

                            Log.d("Error array", String.valueOf(e));

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error response", String.valueOf(error));
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams()  {

                Map<String,String> params = new HashMap<>();
                params.put ("comanda",comanda);

                return params;
            }
        };


        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);

    }


    /**
     * The request body reads the tokens and mesa fields at the time Volley builds it, not the
     * token parameter. Its response is ignored.
     */
    public void NotificarMeserosVolley(final String token, final String mesa){

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.kitchen-pos.example/wbs/NotificacionMeserosVoley.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error response", String.valueOf(error));
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams()  {

                Map<String,String> params = new HashMap<>();
                params.put("Token",tokens);
                params.put("mesa",mesa);

                return params;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);

    }



    /**
     * Sends the in-progress flag for one line and triggers a reload of the list. The reload is
     * enqueued before the status update, so the two requests run independently.
     */
    public void RealizandoPedido(final String comanda, final String renglon,final String estado) {


        // Opens the dialog and raises cargabandera so the reload started below does not open a
        // second one.
        if (!cargabandera) {
            DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
            cargabandera = true;
        }


        StringRequest stringRequest = new StringRequest(Request.Method.POST, comandaRealizando,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        limpiar.setEnabled(true);
                        DialogUtils.dismissProgressDialog(activity);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", String.valueOf(error));
                        limpiar.setEnabled(true);
                        DialogUtils.dismissProgressDialog(activity);
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams()  {

                Map<String,String> params = new HashMap<>();

                params.put("comanda", comanda);
                params.put("renglon", renglon);
                params.put("realizando",estado);

                return params;
            }
        };

        aux = 4;
        ObtenerUsuarioCosinaVolley();
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);

    }

    /**
     * Same request as RealizandoPedido except that it never opens a progress dialog or changes
     * cargabandera.
     */
    public void realizandoPedido(final String comanda, final String renglon,final String estado) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, comandaRealizando,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        limpiar.setEnabled(true);
                        DialogUtils.dismissProgressDialog(activity);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", String.valueOf(error));
                        limpiar.setEnabled(true);
                        DialogUtils.dismissProgressDialog(activity);
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams()  {

                Map<String,String> params = new HashMap<>();

                params.put("comanda", comanda);
                params.put("renglon", renglon);
                params.put("realizando",estado);

                return params;
            }
        };

        aux = 4;
        ObtenerUsuarioCosinaVolley();
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);

    }




    /**
     * Installs the tick watcher that performs the automatic reload, replacing any earlier one so
     * each tick triggers at most one reload.
     */
    public void iniciarCronometro(){

        if (vigilanteCronometro != null) {
            chronometer.removeTextChangedListener(vigilanteCronometro);
        }
        vigilanteCronometro = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Chronometer text is "MM:SS" here, so index 0 holds minutes and index 1 holds
                // seconds.
                segundos = chronometer.getText().toString().split(":");

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Fires when elapsed minutes reach the interval and elapsed seconds reach its
                // seconds part. For an interval of 1:30, text "01:30" triggers; for 0:30, "00:30"
                // triggers.
                if ( (Integer.parseInt(segundos[0])) >= minutosActual && (Integer.parseInt(segundos[1]))>=segundosActual){

                    // Stops and zeroes the clock before reloading so the watcher does not fire
                    // again while the request is in flight. The load restarts it on completion.
                    chronometer.setBase(SystemClock.elapsedRealtime());
                    chronometer.stop();
                    pedidos.setAdapter(null);
                    estadoAnimaiones = true;
                    listaPedido.clear();
                    ObtenerUsuarioCosinaVolley();

                }

            }

        };
        chronometer.addTextChangedListener(vigilanteCronometro);

    }

    /**
     * Finishes every listed line by chaining requests through TerminarPedidosRecursivo from index
     * 0, with the total fixed at the list size when the chain starts. An empty list just
     * re-enables the button and restarts the countdown.
     */
    public void limpiarTodo(){

        if (!listaPedido.isEmpty()){

            auxiliarTotalPedidos=listaPedido.size();
            auxiliarContadorPedidos=0;
            TerminarPedidosRecursivo(0);

        }else{

            Toast.makeText(getActivity(), "No hay pedidos por limpiar", Toast.LENGTH_SHORT).show();
            limpiar.setEnabled(true);
            FallaIniciarCronometro();
        }

    }


    /**
     * Finishes the line at auxPosicion, then finishes the next line from inside the response. With
     * 3 lines the chain sends indices 0, 1 and 2; after the third response the counter is 3 ≥ 3
     * and the list reloads.
     */
    public void TerminarPedidosRecursivo(final int auxPosicion){


        if (!cargabandera) {
            DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
            cargabandera = true;
        }

        // Because the next request is only created after this one's response, these shared fields
        // still hold this line's values when Volley reads them in getParams.
        auxComanda=listaPedido.get(auxPosicion).getComanda();
        auxRenglon=listaPedido.get(auxPosicion).getRenglon();



        StringRequest stringRequest = new StringRequest(Request.Method.POST, terminarPedido,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("Monitor");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                mensajeRespuesta = object.getString("Mensaje");
                            }

                        } catch (Exception e) {

                            e.printStackTrace();
                            // A parse failure restarts the countdown but does not stop the chain;
                            // the counter below still advances.
                            FallaIniciarCronometro();
                        }

                        auxiliarContadorPedidos++;

                        if (auxiliarContadorPedidos >= auxiliarTotalPedidos){

                            ObtenerUsuarioCosinaVolley();

                        }else {

                            TerminarPedidosRecursivo (auxiliarContadorPedidos);

                        }




                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error ends the chain at this line and reloads, so lines after
                        // it stay unfinished until the next clear-all.
                        ObtenerUsuarioCosinaVolley();
                        Log.d("Error.Response", String.valueOf(error));


                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                params.put("comanda", auxComanda);
                params.put("renglon", auxRenglon);

                return params;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);

    }



    /**
     * Ends a load cycle, whether it succeeded or failed: it allows the next load to open a dialog,
     * closes any open dialog, and resumes counting toward the next automatic reload.
     */
    public void FallaIniciarCronometro(){
        cargabandera = false;
        DialogUtils.dismissProgressDialog(activity);
        chronometer.start();
    }

    /**
     * Zeroes and halts the countdown, so no automatic reload fires while the user's action or a
     * manual reload is in progress.
     */
    public void ReiniciarCronometro(){
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.stop();
    }


}
