/*
 * Shows a server's pending web orders in a list, reloads them on a timer and lets the user mark an
 * order as finished. onCreateView restores the reload interval and calls ObtenerPedidos.
 * ObtenerPedidos shows a progress dialog, attaches a chronometer watcher and posts to the monitor
 * endpoint; the response refills listaPedido, IsFull binds it and may raise an alert, and
 * FallaIniciarCronometro closes the dialog and starts the chronometer. When the elapsed minutes
 * reach tiempoActual, the watcher stops the chronometer and calls ObtenerPedidos again. Tapping an
 * order posts to the finish endpoint, then ShowMesagge reloads; the flags cargabandera and progss
 * and the counters contweb and lascont are shared across these calls.
 */
package com.selnebex.adminpos.ApartadoRestaurante.MonitorCocina;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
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
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Adaptador_Pedidos_Web;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.PedidosWeb;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMonitorWeb extends Fragment implements Adaptador_Pedidos_Web.Pedidos_Web_OnlongListener, Adaptador_Pedidos_Web.Pedidos_Web_OnClickListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener{
    private RecyclerView pedidos;
    private SwipeRefreshLayout swipe;
    /**
     * Shared order list that each adapter is built over; it is cleared and refilled in place,
     * never replaced.
     */
    private final ArrayList<PedidosWeb> listaPedido = new ArrayList<>();

    private Activity activity;
    private Adaptador_Pedidos_Web adapter;
    private Chronometer chronometer;

    /**
     * contweb is the order count from the latest load and lascont the count when the last alert
     * was checked; an alert appears only when contweb exceeds lascont.
     */
    private int contweb = 0;
    private int lascont = 0;
    /**
     * Reload interval in minutes, kept between 1 and 15 by the buttons and persisted under
     * "MCWTiempoActual".
     */
    private int tiempoActual = 1;
    private EditText txt_Tiempo;
    private String basedatos ="";
    private boolean progss = false; //Variable que servira para hacer desaparecer el ventana emergente
    /**
     * Chronometer text split on ":"; with its default MM:SS text, segundos[0] holds the elapsed
     * minutes.
     */
    private String[] segundos = new String[2];
    /**
     * True while a load's progress dialog is up, so a second request does not open another; only
     * FallaIniciarCronometro clears it.
     */
    private boolean cargabandera = false;
    /**
     * Kept so iniciarCronometro can remove the previous watcher; otherwise each load would add one
     * more watcher that triggers reloads.
     */
    private TextWatcher observadorCrono;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        activity = getActivity();
        View view = inflater.inflate(R.layout.activity_pedidos_web, container, false);
        // Ponemos la lista y el refresco
        basedatos = activity.getIntent().getExtras().getString("basedatos");
        pedidos = view.findViewById(R.id.pedidos);
        swipe = view.findViewById(R.id.refrescar);
        // A one-column grid lays the orders out as a vertical list.
        pedidos.setLayoutManager(new GridLayoutManager(activity,1));

        swipe.setOnRefreshListener(this);
        // Reiniciamos la base del cronometro
        chronometer = view.findViewById(R.id.Crono);
        // Zeroes the elapsed time without starting it; counting starts only after the first load
        // finishes, in FallaIniciarCronometro.
        chronometer.setBase(SystemClock.elapsedRealtime());

        //Sumar minutos y restar minuros tambien el txt tiempo
        Button menos = view.findViewById(R.id.Btn_Menos);
        Button mas = view.findViewById(R.id.Btn_Mas);
        txt_Tiempo = view.findViewById(R.id.Txt_Tiempo);

        // Para recordar el ultimo tiempo
        SharedPreferences Preferencias = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        // The default argument is the field's initial 1; a stored value above 0 is adopted,
        // otherwise 1 is written back.
        if( Preferencias.getInt("MCWTiempoActual",tiempoActual)  > 0){
            tiempoActual = Preferencias.getInt("MCWTiempoActual",tiempoActual);
            txt_Tiempo.setText(tiempoActual + " min");
        }else{
            SharedPreferences.Editor Editor = Preferencias.edit();
            Editor.putInt("MCWTiempoActual", 1);
            Editor.commit();
        }
        //Sirve para subir los datos por primera vez
        ObtenerPedidos();

        menos.setOnClickListener(v -> {
            // Lower bound of 1 minute; the chronometer is zeroed so the new interval is counted
            // from now.
            if(tiempoActual>1) {
                chronometer.setBase(SystemClock.elapsedRealtime()); //Reiniciamos el cronometro por que vamos a negar el tiempo
                tiempoActual--;
                txt_Tiempo.setText(tiempoActual+" min");

                //Guardamos el tiempo
                SharedPreferences.Editor Editor = Preferencias.edit();
                Editor.putInt("MCWTiempoActual", tiempoActual);
                Editor.commit();
            }
        });
        mas.setOnClickListener(v -> {
            // Upper bound of 15 minutes, with the same reset and save as the minus button.
            if(15>tiempoActual) {
                chronometer.setBase(SystemClock.elapsedRealtime());//Reiniciamos el cronometro por que vamos a agregar el tiempo
                tiempoActual++;
                txt_Tiempo.setText(tiempoActual+" min");

                //Guardamos el tiempo
                SharedPreferences.Editor Editor = Preferencias.edit();
                Editor.putInt("MCWTiempoActual", tiempoActual);
                Editor.commit();

            }
        });

        return view;}


    /**
     * Wires the reload timer. With tiempoActual 2, text "02:00" gives segundos[0] "02", so 2 >= 2
     * zeroes and stops the chronometer, empties the list and reloads; it restarts when that load
     * ends.
     */
    public void iniciarCronometro(){
        //Captamos la actualizacion del tiempo
        if (observadorCrono != null) chronometer.removeTextChangedListener(observadorCrono);
        observadorCrono = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                segundos = chronometer.getText().toString().split(":");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                if ( (Integer.parseInt(segundos[0]))>= tiempoActual){ //Cuando llegue a cierta cantidad de tiempo se recurre a la funcion
                    chronometer.setBase(SystemClock.elapsedRealtime());//Reiniciamos el cronometro
                    chronometer.stop();
                    // The adapter is detached before the shared list it holds is cleared.
                    pedidos.setAdapter(null);
                    listaPedido.clear();
                    ObtenerPedidos(); //Obtenemos los pedidos
                    Toast.makeText(activity, "Se han actualizado los datos", Toast.LENGTH_SHORT).show();
                }
            }
        };
        chronometer.addTextChangedListener(observadorCrono);

    }

    @Override
    public void pedidosweb(int posicion) {
        ReiniciarCronometro();

        // Recurrimos la funcion para terminar los pedidos web
        TerminarPedidoWeb(listaPedido.get(posicion).getPedido(),listaPedido.get(posicion).getRenglon());
    }

    /**
     * Posts pedido and renglon; the reply's "Monitor" array supplies a Mensaje, which ShowMesagge
     * displays before reloading.
     */
    private void TerminarPedidoWeb(String Pedido, String Renglon) {

        //Dialogo y bandera de pregress de dialog
        if(!cargabandera) {
            // Skips the dialog when a load already shows one.
            DialogUtils.showProgressDialog(activity,"Cargando" ,"Espera por favor...");
        }
        progss = true;


        StringRequest Peticion = new StringRequest(Request.Method.POST, "https://api.pos-service.example/wbs/TerminarPedidoWebVoley.php",
                response -> {
                    try {
                        // An empty array returns before ShowMesagge and contweb--; the dialog is
                        // closed and the chronometer restarted, but the list is not reloaded now.
                        JSONArray jsonArray = new JSONObject(response).getJSONArray("Monitor");
                        if (jsonArray.length()==0){
                            FallaIniciarCronometro();
                            return;
                        }
                        String Mensaje = "";
                        // Only the last entry's Mensaje survives; with two entries, the second is
                        // shown.
                        for (int i = 0 ; i < jsonArray.length();i++ ){
                            Mensaje = jsonArray.getJSONObject(i).getString("Mensaje");
                        }
                        ShowMesagge(Mensaje);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        FallaIniciarCronometro();
                    }

                    // Reached after a shown message and after a JSON error, but not after the
                    // empty-array return.
                    contweb--;
                }, error -> {
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, "+ String.valueOf(error));
            // On a network error, the dialog is closed and the timer restarted with the list
            // unchanged.
            FallaIniciarCronometro();

        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> Parametros = new HashMap<>();
                Parametros.put("pedido", Pedido);
                Parametros.put("renglon", Renglon);
                return Parametros;
            }
        };

    VolleySingleton.getInstance(activity).addToRequestQueue(Peticion);


    }

    /**
     * Loads the orders for basedatos and replaces listaPedido with them, then hands off to IsFull.
     */
    public void ObtenerPedidos(){

        if(!cargabandera) {
            DialogUtils.showProgressDialog(activity,"Cargando" ,"Espera por favor...");
            cargabandera = true;
        }
        // Runs on every load, replacing the previous watcher on the chronometer.
        iniciarCronometro();

        StringRequest Peticion = new StringRequest(Request.Method.POST, "https://api.pos-service.example/wbs/MonitorPedidosWebRestVoley.php",
                response -> {

                    // Cleared before parsing so each reply replaces the list rather than appending
                    // to it.
                    listaPedido.clear();
                    try {

                        JSONObject jsonObject = new JSONObject(response);


                        // org.json returns the text "null" for a JSON null, so that case skips
                        // parsing, sets contweb to 0 and makes IsFull show "No hay pedidos".
                        if(!jsonObject.getString("Monitor").equals("null")) {

                            JSONArray jsonArray = jsonObject.getJSONArray("Monitor");

                            // contweb keeps its previous value here, but IsFull takes the empty
                            // branch and resets lascont to 0.
                            if (jsonArray.length()==0){
                                IsFull();
                                return;
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject pedido = jsonArray.getJSONObject(i);
                                // Only the text before the first dot of the date is kept for
                                // display.
                                String [] fecha = pedido.getJSONObject("Fecha").getString("date").split("\\.");

                                // Orders in state "SIN ASIGNAR" get a fixed pickup text; all
                                // others get eight address fields joined with ", ".
                                if(pedido.getString("Estado").equals("SIN ASIGNAR")){
                                    listaPedido.add(new PedidosWeb(pedido.getString("Descripcion"),
                                            pedido.getDouble("Cantidad"),
                                            pedido.getString("Observaciones"),
                                            pedido.getString("Pedido"),
                                            pedido.getString("Renglon"),
                                            pedido.getString("NombreUsuario"),
                                            pedido.getString("Celular"),
                                            "Va a pasar por el",
                                            fecha[0]));
                                }else{


                                    listaPedido.add(new PedidosWeb(pedido.getString("Descripcion"),
                                            pedido.getDouble("Cantidad"),
                                            pedido.getString("Observaciones"),
                                            pedido.getString("Pedido"),
                                            pedido.getString("Renglon"),
                                            pedido.getString("NombreUsuario"),
                                            pedido.getString("Celular"),
                                            pedido.getString("Calle")+", "+pedido.getString("Colonia")+", "+ pedido.getString("Nexterior")+", "+ pedido.getString("Ninterior")+", "+ pedido.getString("CodigoPostal")+", "+pedido.getString("Referencia")+", "+pedido.getString("Estado")+", "+pedido.getString("Ciudad"),
                                            fecha[0]));

                                }

                            }
                        }

                        contweb = listaPedido.size();
                        IsFull();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        FallaIniciarCronometro();
                    }
                }, error -> {
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, "+ String.valueOf(error));
            FallaIniciarCronometro();
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> Parametros = new HashMap<>();
                Parametros.put("basedatos", basedatos);
                return Parametros;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(Peticion);
    }


    /**
     * Empty results reset lascont to 0, so the next non-empty load alerts. With lascont 3, a load
     * of 4 alerts and stores 4; a load of 2 stores 2 silently, so a later 3 alerts again.
     */
    private void IsFull(){
        if(progss == true) {
            progss = false;
        }
        swipe.setRefreshing(false);
        if(listaPedido.isEmpty()){
            lascont = 0;
            pedidos.setAdapter(null);
            Toast.makeText(activity, "No hay pedidos",Toast.LENGTH_SHORT).show();

        }else {
            adapter = new Adaptador_Pedidos_Web(activity, listaPedido, this, this);
            pedidos.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            if(contweb > lascont){
                lascont = contweb;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("Tiene un pedido Web, ¿Desea ir a pedidos web?").setCancelable(false)
                        .setPositiveButton("SI", (dialog, id) -> ActivityMonitorCocina.pager.setCurrentItem(2)
                        ).setNegativeButton("NO", (dialog, id) -> {
                        });
                AlertDialog alert = builder.create();
                alert.setTitle("ALERTA DE PEDIDO WEB");
                alert.show();
            }else{
                lascont = contweb;
            }

        }

        // Runs on both branches, so every successful load closes the dialog and restarts counting.
        FallaIniciarCronometro(); //Cierra el dialogo y reanuda el cronometro
    }


    /**
     * Closes the dialog only if TerminarPedidoWeb opened it, binds an empty adapter, then reloads
     * from the updated server data.
     */
    private void ShowMesagge(String mensaje) {
        if(progss == true) {
            DialogUtils.dismissProgressDialog(activity); //Dismiss el Dialog
            progss = false;
        }
        Toast.makeText(activity, mensaje,Toast.LENGTH_SHORT).show();
        listaPedido.clear();
        adapter = new Adaptador_Pedidos_Web(activity, listaPedido, this, this);
        pedidos.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        ObtenerPedidos(); //Recurrimos la funcion con la base de datos ya actualizada
    }

    @Override
    public void pedidoswebnumero(int posicion) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("simple text",listaPedido.get(posicion).getNumero()));
        Toast.makeText(activity, "Se copio el número en el portapapeles",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btnhome ) {
            activity.finish();
        }
    }

    @Override
    public void onRefresh() {
        ReiniciarCronometro();
        ObtenerPedidos();
        swipe.setRefreshing(false);
    }

    /**
     * Common end of every request path: it clears cargabandera so the next load can show its
     * dialog, and starts the chronometer from the base last set.
     */
    public void FallaIniciarCronometro(){
        cargabandera = false;
        DialogUtils.dismissProgressDialog(activity); //Dismiss el Dialog
        chronometer.start();
    }
    /**
     * Zeroes and stops the chronometer; FallaIniciarCronometro later starts it again.
     */
    public void ReiniciarCronometro(){
        chronometer.setBase(SystemClock.elapsedRealtime());//Reiniciamos el cronometro
        chronometer.stop();
    }
}
