/*
 * Runs a kitchen monitor screen that loads pending order rows from a web service, groups them into
 * orders and shows them in a horizontal list. On each load, orders not yet printed can be sent to
 * the printer by a background thread, and each print is reported back to the server. The adapter's
 * callbacks can finish a whole order or one person's part of it. After a finish, the screen looks
 * up a waiter token for the order, sends a notification, and then reloads. A push message
 * containing "Nuevo pedido por hacer" also triggers a reload, and text-to-speech can read an order
 * aloud. The UI and the print thread share listaPedidos under its own lock, and bandActualizar
 * keeps more than one load or finish request from running at once.
 */
package com.selnebex.adminpos.ApartadoRestaurante.MonitorComandas;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.ApartadoRestaurante.MonitorReparto.ActivityMonitorReparto;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Models.ModeloTerminarPedido;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Models.ModeloTerminarPedidoPersona;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Monitor.AdaptadorMonitorColor;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Monitor.ModeloMonitorColor;
import com.selnebex.adminpos.Utils.MyFirebaseMessagingService;
import com.selnebex.adminpos.Utils.PrinterDriverSingleton;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the adapter's card actions (print, voice, finish, finish per person) and push-message
 * callbacks from MyFirebaseMessagingService, and routes all of them to the same list and busy
 * flag.
 */
public class Monitor_Comanda_Pendientes extends Fragment implements MyFirebaseMessagingService.DatosListener, AdaptadorMonitorColor.IDeliverMonitor {
    /**
     * Holds the list that is shown. The adapter reads this same instance, and the print thread
     * indexes into it, so it is only refilled in place and only while its monitor is held.
     */
    private final ArrayList<ModeloMonitorColor> listaPedidos = new ArrayList<>();
    /**
     * Staging list that the response parser fills. desplegarpedidos copies it into listaPedidos,
     * so a half-parsed response never appears row by row.
     */
    private final ArrayList<ModeloMonitorColor> listaPedidosWBS = new ArrayList<>();
    private AdaptadorMonitorColor adaptadorPedidos;
    private CheckBox check_ticket;
    private String basedatos;
    private CheckBox check_anuncio;
    private SharedPreferences misprefe;
    private TextToSpeech textToSpeech;
    private TextView ContadorItems;
    /**
     * This is the busy flag for loads and terminate requests. While it is true, actualizarPedidos,
     * ClickDeliverMonitor and terminarPedidoPersona return without doing anything.
     * desplegarpedidos, the Volley error handlers, the finish handlers' catch blocks and
     * ObtenerMeseros clear it.
     */
    private boolean bandActualizar = false;
    /**
     * Sent to the server as "modo". Init sets it to "0", "1" or "2" from two saved preferences.
     */
    private String modo="0";

    private Activity activity;
    /**
     * Android recreates fragments through the no-argument constructor, which leaves basedatos
     * null. This constructor sets it, and onSaveInstanceState keeps it for recreation.
     */
    public Monitor_Comanda_Pendientes(String basedatos) {
        this.basedatos=basedatos;
    }

    public Monitor_Comanda_Pendientes() {
    }

    /**
     * Only the most recently started print thread is referenced here. Each start first calls
     * detenerHilo to interrupt the previous thread.
     */
    private Thread hiloAutoImprimir;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myview= inflater.inflate(R.layout.activity_reparto_pendientes, container, false);
        // Restores basedatos when the fragment was recreated through the no-argument constructor.
        if (basedatos == null && savedInstanceState != null) {
            basedatos = savedInstanceState.getString("basedatos");
        }
        // Must be set before Init, because Init and every request use activity for preferences,
        // the Volley queue and toasts.
        activity=getActivity();
        Init(myview);
        return myview;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("basedatos", basedatos);
    }


    /**
     * Waits the given delay, then scans listaPedidos for entries with impreso 0. It prints one,
     * polls the printer status until it is no longer 1, and marks the entry printed only if the
     * status is 2. It then pauses 10 s before scanning again, and stops on interruption.
     */
    public void AutoImprimir(int delayed) {
        detenerHilo();
        hiloAutoImprimir = new Thread(() -> {
            try {
                Thread.sleep(delayed);
                // Imprimir la comanda
                for (int i = 0; i < listaPedidos.size(); i++) {
                    // Interruption is checked between entries, and the sleeps throw
                    // InterruptedException, so detenerHilo can stop the thread at either point.
                    if (Thread.interrupted()) return;
                    String ticket = null;
                    // The size check is repeated under the lock because desplegarpedidos may have
                    // replaced the list since the loop condition was read.
                    synchronized (listaPedidos) {
                        if (i < listaPedidos.size() && listaPedidos.get(i).getImpreso() == 0) ticket = Crear_Ticket_Comanda(i);
                    }
                    if (ticket != null) {
                        // Printing happens outside the lock so the UI thread can still refresh the
                        // list while the printer is busy.
                        PrinterDriverSingleton.getInstance(activity).printTicket(ticket, activity, false, false, false, false);
                        while (PrinterDriverSingleton.getInstance(activity).getStatus_impresion() == 1) {
                            if (Thread.interrupted()) return;
                            Thread.sleep(500);
                        }
                        // Any final status other than 2 leaves impreso at 0, so the same entry is
                        // picked up again on a later scan.
                        if (PrinterDriverSingleton.getInstance(activity).getStatus_impresion() == 2) {
                            synchronized (listaPedidos) {
                                if (i < listaPedidos.size()) {
                                    listaPedidos.get(i).setImpreso(1);
                                    TerminarImpresion(i);
                                }
                            }
                        }
                        // Adapter changes must run on the UI thread, so the refresh is posted
                        // there from this worker thread.
                        activity.runOnUiThread(() -> adaptadorPedidos.notifyDataSetChanged());
                        Thread.sleep(10000);
                        // Setting i to 0 before the loop's i++ makes the next scan start at index
                        // 1.
                        i = 0;
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        });
        hiloAutoImprimir.start();
    }


    /**
     * Same scan as AutoImprimir, except that the entry is marked printed and reported right after
     * printTicket returns, without polling the printer status.
     */
    public void AutoImprimirSunmi(int delayed) {
        detenerHilo(); // Detenemos cualquier hilo anterior antes de iniciar uno nuevo.
        hiloAutoImprimir = new Thread(() -> {
            try {
                Thread.sleep(delayed);
                for (int i = 0; i < listaPedidos.size(); i++) {
                    if (Thread.interrupted()) return; // Si el hilo fue interrumpido, salimos.
                    String ticket = null;
                    synchronized (listaPedidos) {
                        if (i < listaPedidos.size() && listaPedidos.get(i).getImpreso() == 0) ticket = Crear_Ticket_Comanda(i);
                    }
                    if (ticket != null) {
                        PrinterDriverSingleton.getInstance(activity).printTicket(ticket, activity, false, false, false, false);

                        synchronized (listaPedidos) {
                            if (i < listaPedidos.size()) {
                                listaPedidos.get(i).setImpreso(1);
                                TerminarImpresion(i);
                            }
                        }
                        activity.runOnUiThread(() -> adaptadorPedidos.notifyDataSetChanged());
                        Thread.sleep(10000);
                        i = 0;
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        });
        hiloAutoImprimir.start();
    }

    /**
     * Binds the views, restores the ticket checkbox and mode from the "usuarioPreferencias" store,
     * registers for push messages, sets up speech and the adapter, and then starts the first load.
     */
    public void Init(View myview) {
        check_ticket = myview.findViewById(R.id.check_ticket);
        check_anuncio = myview.findViewById(R.id.check_anuncio);
        ContadorItems = myview.findViewById(R.id.ContadorItems);
        RecyclerView recyclerView = myview.findViewById(R.id.recyclerMonitor);
        ImageButton refrescar = myview.findViewById(R.id.refrescar);
        misprefe = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        // The checkbox state is saved on every change and read back here, so the choice to
        // auto-print survives restarts. desplegarpedidos reads it after each load.
        boolean bandCheckTicket = misprefe.getBoolean("boleanoCheckTicket", false);
        check_ticket.setChecked(bandCheckTicket);
        boolean bandDrawyLlevar=misprefe.getBoolean("separar",false);
        boolean bandLlevarLocal= misprefe.getBoolean("LlevarLocal",false);
        // The mode comes from "separar" and "LlevarLocal". If "separar" is false the mode is "0";
        // if "separar" is true it is "2" when "LlevarLocal" is also true and "1" otherwise.
        if(bandDrawyLlevar){
            if(bandLlevarLocal){
                modo="2";
            }
            else{
                modo="1";
            }
        }
        else{
            modo="0";
        }
        check_anuncio.setVisibility(View.GONE);
        check_ticket.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences.Editor editor = misprefe.edit();
            editor.putBoolean("boleanoCheckTicket", isChecked);
            editor.apply();
        });
        refrescar.setOnClickListener(v -> {
            ActivityMonitorComandas.con1=0;
            actualizarPedidos();
        });
        // Registration is paired with removeObserver in onDestroy, so push callbacks stop once the
        // fragment is gone.
        MyFirebaseMessagingService.getInstance().addObserver(this);
        // Initialisation is asynchronous. The language is set only when the engine did not report
        // ERROR, and an empty utterance is spoken at that point.
        textToSpeech = new TextToSpeech(activity, status -> {
            if (status != TextToSpeech.ERROR) {
                textToSpeech.setLanguage(Locale.getDefault());
                textToSpeech.speak("", TextToSpeech.QUEUE_FLUSH, null, null);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

        // The adapter gets the same list object that desplegarpedidos refills, which is why
        // notifyDataSetChanged is enough to show new data.
        adaptadorPedidos = new AdaptadorMonitorColor(listaPedidos, activity, this, 2);
        recyclerView.setAdapter(adaptadorPedidos);
        // The first load runs directly, without setting bandActualizar, so a refresh tapped during
        // it is not blocked.
        Monitor_Cocina_Comandas_Ultimate();
    }

    @Override
    public void imprimircomanda(int position) {
        Toast.makeText(activity, "Imprimiendo Comanda", Toast.LENGTH_SHORT).show();
        listaPedidos.get(position).setImpreso(0);
        if (!misprefe.getBoolean("BanderaSunmi", false)) {
            AutoImprimir(0);
        } else {
            AutoImprimirSunmi(0);
        }
    }

    @Override
    public void vocearComanda(int position) {
        textToSpeech.stop();
        String TiempoPasado;
        String init = "Mesero: " + listaPedidos.get(position).getPersona() + '\n';
        init += "Mesa: " + listaPedidos.get(position).getReparto() + '\n';
        textToSpeech.speak(init, TextToSpeech.QUEUE_FLUSH, null, "ComandaInit");

        // Recorremos cada persona en el pedido
        for (int i = 0; i < listaPedidos.get(position).getNumberPersona().size(); i++) {
            // Creamos un mensaje para cada persona
            String pedidoPersona = "Persona: " + listaPedidos.get(position).getNumberPersona().get(i) + '\n';
            pedidoPersona += listaPedidos.get(position).getPedido(i) + '\n';
            textToSpeech.speak(pedidoPersona, TextToSpeech.QUEUE_ADD, null, "Persona" + i);
            // Esperar entre cada pedido
            textToSpeech.playSilentUtterance(1000, TextToSpeech.QUEUE_ADD, "Pause" + i);
        }
        TiempoPasado = "Han pasado " + listaPedidos.get(position).getMinutosPasados() + " minutos desde que se levantó la comanda";
        textToSpeech.speak(TiempoPasado, TextToSpeech.QUEUE_ADD, null, "TimePassed");
    }


    /**
     * Posts the order number and line list to the server so it records the entry as printed. The
     * reply is only logged and errors are ignored. The print thread calls this while holding the
     * listaPedidos lock.
     */
    private void TerminarImpresion(int x) {
        final String pedido = "" + listaPedidos.get(x).getNumPedido();
        // getRenglon is a list, so its toString is sent; for lines "3" and "4" the parameter is
        // "[3, 4]".
        final String renglon = "" + listaPedidos.get(x).getRenglon();
        StringRequest requ = new StringRequest(Request.Method.POST, "https://www.pos-server.example/wbs/Check_Impreso_Comandas.php", response -> {
            Log.e("TerminarImpresion: ", response.trim());

        }, error -> {
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("basedatos", basedatos);
                params.put("pedido", pedido);
                params.put("renglon", renglon);

                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(requ);
    }

    /**
     * Builds the printer text: header lines for comanda, date and time, waiter and table, then a
     * "[C]Persona:" line followed by that person's items for each person. The result is trimmed,
     * stripped of accents and wrapped in a tall font tag that printTicket receives as part of the
     * text.
     */
    private String Crear_Ticket_Comanda(int xx) {
        String ticketImprimir = "Comanda:" + listaPedidos.get(xx).getComanda() + '\n';
        ticketImprimir += "Fecha:" + listaPedidos.get(xx).getFecha() + "  Hora:" + listaPedidos.get(xx).getHora() + '\n';
        ticketImprimir += "Mesero: " + listaPedidos.get(xx).getPersona() + '\n';
        ticketImprimir += "Mesa: " + listaPedidos.get(xx).getReparto() + '\n';
        for (int i = 0; i < listaPedidos.get(xx).getNumberPersona().size(); i++) {
            ticketImprimir += "[C]Persona: " + listaPedidos.get(xx).getNumberPersona().get(i) + '\n';
            ticketImprimir += listaPedidos.get(xx).getPedido(i) + '\n';

        }
        ticketImprimir = removeAccents(ticketImprimir.trim());
        ticketImprimir = "<font size='tall'>" + ticketImprimir.trim() + "</font>";

        return ticketImprimir;
    }

    /**
     * NFD splits accented letters into a base letter plus combining marks, and \p{M} removes the
     * marks; for example, "Café" becomes "Cafe".
     */
    private String removeAccents(String str) {
        return Normalizer.normalize(str, Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "");
    }

    /**
     * Does nothing while another load or finish is running, or when the fragment has no activity.
     * The toast and progress bar are posted to the UI thread so that callers on other threads can
     * use this method.
     */
    public void actualizarPedidos() {
        if (!bandActualizar) {
            ActivityMonitorComandas.con1 = 0;
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    Toast.makeText(activity, "Obteniendo datos", Toast.LENGTH_SHORT).show();
                    ActivityMonitorComandas.progressBar.setVisibility(View.VISIBLE);
                });
                // The flag is set before the request is queued, and desplegarpedidos or the load's
                // error handler clears it.
                bandActualizar = true;
                Monitor_Cocina_Comandas_Ultimate();
            }
        }
    }


    /**
     * Swaps the parsed orders into the shown list under the lock, updates the adapter, counter and
     * toasts, clears the busy flag, and restarts auto-printing after 3000 ms.
     */
    public void desplegarpedidos() {
        synchronized (listaPedidos) {
            listaPedidos.clear();
            listaPedidos.addAll(listaPedidosWBS);
        }
        adaptadorPedidos.notifyDataSetChanged();
        ActivityMonitorComandas.progressBar.setVisibility(View.GONE);
        // The success toast appears only when ActivityMonitorReparto.numFragment is 0 and at least
        // one order was loaded; every other case shows "Sin Comandas Existentes".
        if (ActivityMonitorReparto.numFragment == 0 && !listaPedidos.isEmpty()) {
            Toast.makeText(activity, "Datos Cargados con Exito", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, "Sin Comandas Existentes", Toast.LENGTH_SHORT).show();
        }
        bandActualizar = false;

        // With the ticket checkbox off, every order is marked printed, so the print thread started
        // below finds nothing to print.
        if (!check_ticket.isChecked()) {
            for (int i = 0; i < listaPedidos.size(); i++) {
                listaPedidos.get(i).setImpreso(1);
            }
        }
        adaptadorPedidos.notifyDataSetChanged();
        ContadorItems.setText(String.valueOf(listaPedidos.size()));
        if (!misprefe.getBoolean("BanderaSunmi", false)) {
            AutoImprimir(3000);
        } else {
            AutoImprimirSunmi(3000);
        }
    }

    @Override
    public void ClickDeliverMonitor(int position) {
        if (!bandActualizar) {
            bandActualizar = true;
            ActivityMonitorComandas.progressBar.setVisibility(View.VISIBLE);
            if (position >= 0 && position < listaPedidos.size()) {
                TerminarComandaDeliver(listaPedidos.get(position).getRenglon(),
                        listaPedidos.get(position).getComanda(), position);
            } else {
                Log.e("Error", "Invalid position: " + position + " for list size: " + listaPedidos.size());
            }
        }
    }
    /**
     * Sends one {comanda, renglon} entry per line of the order as a JSON array in "terminar". On
     * success it moves on to the waiter lookup and notification for the same card.
     */
    public void TerminarComandaDeliver(final ArrayList<String> renglon,
                                       final String comanda,
                                       int position) {
        ArrayList<ModeloTerminarPedido> lista = new ArrayList<>();
        for (String r : renglon) {
            lista.add(new ModeloTerminarPedido(comanda, r));
        }
        String terminar = new Gson().toJson(lista);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://www.pos-server.example/wbs/TerminarPedidoVoleyJson.php",
                response -> {
                    try {
                        // Delivery orders pass getPersona as the notification's second value;
                        // other orders pass the table taken from the reparto text.
                        if(listaPedidos.get(position).isDeliver()){
                            ObtenerMeseros(listaPedidos.get(position).getComanda(),listaPedidos.get(position).getPersona());
                        }
                        else {
                            // The text is split on '-' and the second piece is trimmed; for
                            // example, "Terraza - 4" gives "4". Text without a '-' throws here,
                            // and the catch below clears the flag and reloads.
                            String mesa= listaPedidos.get(position).getReparto().split("-")[1].trim();
                            ObtenerMeseros(listaPedidos.get(position).getComanda(),mesa);
                        }
                    } catch (Exception e) {
                        bandActualizar = false;
                        actualizarPedidos();
                        e.printStackTrace();
                    }
                },
                error -> {
                    Toast.makeText(activity, "Compruebe su conexion a internet", Toast.LENGTH_SHORT).show();
                    bandActualizar = false;
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("terminar", terminar);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }
    /**
     * Asks the server for waiter tokens for the comanda and passes one of them, with the table, to
     * EnviarNotifiacion. The busy flag is cleared before that call so the reload at the end of the
     * notification can run.
     */
    public void ObtenerMeseros(final String comanda,final String mesa) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://www.pos-server.example//wbs/ObtenerTokensMeserosVoley.php",
                response -> {
                    String tokenAux= "";
                    try {
                        JSONObject jsonObjectaux = new JSONObject(response);
                        JSONArray jsonArrayAux = jsonObjectaux.getJSONArray("Monitor");
                        for (int i = 0; i < jsonArrayAux.length(); i++) {
                            JSONObject jsonObject = jsonArrayAux.getJSONObject(i);
                            // Each entry overwrites tokenAux, so the last token in "Monitor" is
                            // used. An empty array leaves it as "".
                            tokenAux = jsonObject.getString("token");

                        }

                    } catch (Exception e) {
                        actualizarPedidos();
                        e.printStackTrace();
                    }
                    bandActualizar = false;
                    EnviarNotifiacion(tokenAux, mesa);
                },
                error -> {
                    bandActualizar = false;
                    actualizarPedidos();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("comanda", comanda);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Both the success and error handlers reload the list, so the screen refreshes whether or not
     * the notification was delivered.
     */
    public void EnviarNotifiacion(final String token, final String mesa) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://www.pos-server.example//wbs/NotificacionMeserosVoley.php",
                response -> actualizarPedidos(),
                error -> {
                    actualizarPedidos();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("Token", token);
                parametros.put("mesa", mesa);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }


    @Override
    public void terminarPedidoPersona(int posLista, int posSubList) {
        if (!bandActualizar) {
            bandActualizar = true;
            ActivityMonitorComandas.progressBar.setVisibility(View.VISIBLE);
            ArrayList<String> persona = listaPedidos.get(posLista).getNumberPersona();
            webServiceTerminarPedidoPersona(listaPedidos.get(posLista).getComanda(),
                    listaPedidos.get(posLista).getRenglon(),
                    persona.get(posSubList),
                    posLista);
        }
    }

    /**
     * Like TerminarComandaDeliver, but every line of the order is sent with the same person id, so
     * the server receives {comanda, renglon, persona} for each line. Success and failure follow
     * the same notify-then-reload path.
     */
    public void webServiceTerminarPedidoPersona(final String comanda,
                                                final ArrayList<String> renglon,
                                                final String persona,
                                                int position) {
        ArrayList<ModeloTerminarPedidoPersona> lista = new ArrayList<>();
        for (int i = 0; i < renglon.size(); i++) {
            lista.add(new ModeloTerminarPedidoPersona(comanda, renglon.get(i), persona));
        }
        String terminar = new Gson().toJson(lista);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://www.pos-server.example/wbs/EliminarPedidoPersona.php",
                response -> {
                    try {
                        if(listaPedidos.get(position).isDeliver()){
                            ObtenerMeseros(listaPedidos.get(position).getComanda(),listaPedidos.get(position).getPersona());
                        }
                        else {
                            String mesa= listaPedidos.get(position).getReparto().split("-")[1].trim();
                            ObtenerMeseros(listaPedidos.get(position).getComanda(),mesa);
                        }
                    } catch (Exception e) {
                        bandActualizar = false;
                        actualizarPedidos();
                        e.printStackTrace();
                    }
                },
                error -> {
                    Toast.makeText(activity, "Compruebe su conexion a internet", Toast.LENGTH_SHORT).show();
                    bandActualizar = false;
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("terminar", terminar);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Only interrupts the thread; the loop stops at its next interrupted check or sleep.
     */
    public void detenerHilo() {
        if (hiloAutoImprimir != null && hiloAutoImprimir.isAlive()) {
            hiloAutoImprimir.interrupt();  // Interrumpe el hilo de manera segura.
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        textToSpeech.stop();
        MyFirebaseMessagingService.getInstance().removeObserver(this);
        detenerHilo(); // Asegura que el hilo se interrumpe.
    }
    @Override
    public void onDatosObtenidos(RemoteMessage remoteMessage) {
        Log.e("onDatosObtenidos: ", "Llegó una notificación: " + remoteMessage.getData());
        if (remoteMessage.getData().get("body").contains("Nuevo pedido por hacer")) {
            actualizarPedidos();
        }
    }
    /**
     * Requests the monitor rows for this database, user and mode, then groups consecutive rows
     * with the same "Pedido" into one ModeloMonitorColor. Within an order, each change of
     * "Persona" starts a new person block, and every row adds one item line to that block.
     */
    private void Monitor_Cocina_Comandas_Ultimate() {
        // The staging list is cleared when the request is queued, so a failed request leaves it
        // empty.
        listaPedidosWBS.clear();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://www.pos-server.example/wbs/Monitor_Cocina_Comandas_Ultimate.php",
                respuesta -> {
                    try {
                        JSONObject jsonObjectAux;
                        JSONArray jsonArrayAux;
                        Log.e("Monitor_Cocina_Comandas_Ultimate: ", respuesta);
                        jsonObjectAux = new JSONObject(respuesta);
                        jsonArrayAux = jsonObjectAux.getJSONArray("Monitor");
                        // Inicializando datos
                        ArrayList<String> numberPersona = new ArrayList<>();
                        ArrayList<String> pedido = new ArrayList<>();
                        ArrayList<String> renglon = new ArrayList<>();
                        String comanda = "";
                        String mesa = "";
                        String pedidoSiguiente = "";
                        String fecha = "";
                        String hora = "";
                        String area = "";
                        String usuario = "";
                        boolean deliver = false;
                        int persona = 0;
                        // The first row seeds the current order, print flag and delivery turn. An
                        // empty array throws here, and the empty catch leaves the staging list
                        // empty, which the display call at the end then shows.
                        int pedidoInicial = jsonArrayAux.getJSONObject(0).getInt("Pedido");
                        int pedidoComparar = jsonArrayAux.getJSONObject(0).getInt("Pedido");
                        int impreso = jsonArrayAux.getJSONObject(0).getInt("Impreso");
                        int concurrencia = 0;
                        int turnoDeliver = jsonArrayAux.getJSONObject(0).optInt("turnoDeliver", 0);
                        for (int i = 0; i < jsonArrayAux.length(); i++) {
                            JSONObject jsonObject = jsonArrayAux.getJSONObject(i);
                            int p = jsonObject.getInt("Pedido");
                            // When the order number changes, the last person's text is added and
                            // the finished order is stored with its area/table label ("area -
                            // mesa", or the table alone when the area is blank). The lists are
                            // then replaced with new ones, because the stored model keeps the old
                            // ones.
                            if (pedidoInicial != p) {
                                pedido.add(pedidoSiguiente);
                                // For example, rows (Pedido 5, Persona 1), (5, 2), (7, 1) give one
                                // order 5 with persons [1, 2], two item texts and two lines, and
                                // later an order 7.
                                listaPedidosWBS.add(new ModeloMonitorColor(impreso, pedidoComparar, usuario, area.trim().isEmpty() ? mesa : area.trim() + " - " + mesa, fecha, hora, comanda, pedido, numberPersona, renglon, deliver, concurrencia, turnoDeliver));
                                numberPersona = new ArrayList<>();
                                pedido = new ArrayList<>();
                                renglon = new ArrayList<>();
                                pedidoSiguiente = "";
                                // Resetting persona to 0 makes the next row's Persona count as a
                                // new person, unless that row's Persona is itself 0.
                                persona = 0;
                            }
                            if (persona != jsonObject.getInt("Persona")) {
                                if (!pedidoSiguiente.isEmpty()) {
                                    pedido.add(pedidoSiguiente);
                                    pedidoSiguiente = "";
                                }
                                persona = jsonObject.getInt("Persona");
                                numberPersona.add(jsonObject.getString("Persona"));
                            }
                            // Each row adds "qty description", then "[observaciones]" when there
                            // are notes, then "{Cancelado}" when Cancelado is 1. Cantidad is cut
                            // to an int; for example, 2.0, "Taco", "sin cebolla" with Cancelado 1
                            // gives "2 Taco [sin cebolla] {Cancelado}". Values other than 0 and 1
                            // are formatted the same as 0.
                            int cancelado = jsonObject.getInt("Cancelado");
                            String observaciones = jsonObject.getString("Observaciones").trim();
                            if (cancelado == 0) {
                                if (observaciones.isEmpty()) {
                                    pedidoSiguiente += (int) jsonObject.getDouble("Cantidad") + " " + jsonObject.getString("Descripcion") + " " + '\n';
                                } else {
                                    pedidoSiguiente += (int) jsonObject.getDouble("Cantidad") + " " + jsonObject.getString("Descripcion") + " " + "[" + jsonObject.getString("Observaciones") + "] " + '\n';
                                }
                            } else if (cancelado == 1) {
                                if (observaciones.isEmpty()) {
                                    pedidoSiguiente += (int) jsonObject.getDouble("Cantidad") + " " + jsonObject.getString("Descripcion") + " " + "{Cancelado}" + '\n';
                                } else {
                                    pedidoSiguiente += (int) jsonObject.getDouble("Cantidad") + " " + jsonObject.getString("Descripcion") + " " + "[" + jsonObject.getString("Observaciones") + "]" + " {Cancelado}" + '\n';
                                }
                            } else {
                                if (observaciones.isEmpty()) {
                                    pedidoSiguiente += (int) jsonObject.getDouble("Cantidad") + " " + jsonObject.getString("Descripcion") + " " + '\n';
                                } else {
                                    pedidoSiguiente += (int) jsonObject.getDouble("Cantidad") + " " + jsonObject.getString("Descripcion") + " " + "[" + jsonObject.getString("Observaciones") + "] " + '\n';
                                }
                            }
                            // The date string is split at the space: the first part is the date,
                            // and the second part is cut at its first '.' to drop fractional
                            // seconds.
                            String[] time = (jsonObject.getJSONObject("Fecha").getString("date")).split(" ");
                            fecha = time[0];
                            hora = (time[1].split("\\."))[0];
                            renglon.add(jsonObject.getString("Renglon"));
                            mesa = jsonObject.getString("Mesa");
                            area = jsonObject.getString("Area");
                            usuario = jsonObject.getString("Usuario");
                            comanda = jsonObject.getString("Comanda");
                            // These fields are overwritten on every row, so each stored order
                            // takes its header values from its last row.
                            impreso = jsonObject.getInt("Impreso");
                            pedidoInicial =jsonObject.getInt("Pedido");
                            pedidoComparar = jsonObject.getInt("Pedido");
                            concurrencia = jsonObject.getInt("Concurrencia");
                            // A null or missing-valued "Deliver" counts as 0; any value above 0
                            // marks the order as a delivery.
                            int auxDeliver = jsonObject.isNull("Deliver")?0:jsonObject.getInt("Deliver");
                            deliver = auxDeliver>0;
                            turnoDeliver = jsonObject.optInt("turnoDeliver", 0);
                        }
                        // Stores the last order, which the loop never closes because no later row
                        // changes the order number.
                        if (!pedidoSiguiente.isEmpty()) {
                            pedido.add(pedidoSiguiente);
                            listaPedidosWBS.add(new ModeloMonitorColor(impreso, pedidoComparar, usuario, area.trim().isEmpty() ? mesa : area.trim() + " - " + mesa, fecha, hora, comanda, pedido, numberPersona, renglon, deliver, concurrencia, turnoDeliver));
                        }
                        desplegarpedidos();
                    } catch (JSONException e) {
                    }
                    // Runs after both a normal parse and a JSON error, so the busy flag is cleared
                    // and the screen shows whatever was parsed.
                    desplegarpedidos();
                }, error -> {
                    // Libera la bandera para permitir nuevas actualizaciones
                    bandActualizar = false;
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("basedatos",basedatos);
                // The user value is read from Admin_Menu.usuario_aux when Volley builds the
                // request body, not when the request is queued.
                parametros.put("usuario", Admin_Menu.usuario_aux);
                parametros.put("modo",modo);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    @Override
    public void KeenonRobot(int position) {

    }
}
