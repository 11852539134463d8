/*
 * Shows pending delivery and dine-in orders from a web service and lets staff finish whole orders
 * or single persons' items, print tickets, announce orders aloud and send a robot to a table. Init
 * reads preferences and intent extras, builds the adapters and speech engine, runs a first
 * refrescarPedidos and subscribes to push messages. Each refresh posts two requests: the order
 * request parses rows into listaPedidosWBS and calls validarPedidos, which fills listaPedidos in
 * server or arrival order and then calls Finalizar to reset the flags and restart the announcing
 * thread. Finishing actions post to the server, look up the waiter's token, send a notification,
 * and then refresh again. listaPedidos is shared with the announcing thread, so writers and that
 * thread lock on it.
 */
package com.selnebex.adminpos.ApartadoRestaurante.MonitorReparto;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Models.ModeloTerminarPedido;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Models.ModeloTerminarPedidoPersona;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Monitor.AdaptadorMonitorColor;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Monitor.AdaptadorMonitorDeliver;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Monitor.ModeloMonitorColor;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Monitor.ModeloMonitorDeliver;
import com.selnebex.adminpos.Utils.ErrorLogger;
import com.selnebex.adminpos.Utils.MyFirebaseMessagingService;
import com.selnebex.adminpos.Utils.OrientationManager;
import com.selnebex.adminpos.Utils.PrinterDriverSingleton;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets callbacks from three sources: push messages (onDatosObtenidos), taps on the delivery
 * bubbles (clickDeliversMonitor), and actions on order cards (finish, per-person finish, print,
 * announce, robot).
 */
public class Reparto_Pendientes extends Fragment implements MyFirebaseMessagingService.DatosListener, AdaptadorMonitorDeliver.DeliversListener, AdaptadorMonitorColor.IDeliverMonitor {

    private final ArrayList<String> cocinaComanda = new ArrayList<>();
    /**
     * Orders on screen and the data behind adaptadorPedidos. Only validarPedidos rebuilds it, and
     * it does so under a lock on this list because AutoAnunciar's thread indexes into it at the
     * same time.
     */
    private final ArrayList<ModeloMonitorColor> listaPedidos = new ArrayList<>();
    /**
     * Orders parsed from the last server response in the order the server sent them. The fetch
     * clears it, and validarPedidos copies it into listaPedidos.
     */
    private final ArrayList<ModeloMonitorColor> listaPedidosWBS = new ArrayList<>();
    private final int deliverID = 0;

    /**
     * Per-product quantities shown in recyclerListaProductos. ObtenerListaProductosCocina replaces
     * its contents on each refresh.
     */
    private final ArrayList<ModeloListaProductosMonitor> listaProductosMonitor = new ArrayList<>();
    /**
     * Holds at most the latest announcing thread. AutoAnunciar interrupts the previous one before
     * starting another, so two threads do not speak over each other.
     */
    private Thread hiloAutoAnunciar;
    private TextToSpeech textToSpeech;
    private ErrorLogger errorLogger;

    private RecyclerView recyclerBurbujas, recyclerListaProductos;
    private ArrayList<ModeloMonitorDeliver> datosDeliver;
    /**
     * modo is sent as the "Modo" request parameter. It is "0", "1" or "2", chosen in Init from the
     * separar and LlevarLocal preferences.
     */
    private String BaseDatos, Usuario, modo;
    /**
     * cargabandera makes Cargar run once per finish request. bandActualizar blocks a second
     * whole-order finish until Finalizar or a failed request clears it.
     */
    private boolean cargabandera = false, bandActualizar = false;
    private CheckBox check_anuncio;
    private Activity activity;
    private AdaptadorListaProductos adaptadorListaProductos;
    private AdaptadorMonitorColor adaptadorPedidos;
    private TextView ContadorItems;
    private SharedPreferences misprefe;
    private boolean refrescando = false; // Flag para evitar llamadas concurrentes

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Default mode. Init replaces it from the preferences right after inflation.
        modo = "0";
        View view = inflater.inflate(R.layout.activity_reparto_pendientes, container, false);
        // Captured before Init because Init needs the activity for preferences, adapters, the
        // speech engine and intent extras.
        activity = getActivity();
        Init(view);
        return view;
    }

    public Reparto_Pendientes() {
    }

    /**
     * Binds the views, restores the saved toggles and works out the request mode. It then builds
     * the adapters and speech engine, starts the first load and registers for push messages. The
     * order matters: adaptadorPedidos and adaptadorListaProductos must exist before
     * refrescarPedidos, because the responses notify them.
     */
    public void Init(View view) {
        recyclerListaProductos = (RecyclerView) view.findViewById(R.id.recyclerListaProductos);
        recyclerBurbujas = (RecyclerView) view.findViewById(R.id.recyclerBurbujas);
        recyclerBurbujas.setVisibility(View.GONE);
        RecyclerView recyclerMonitor = (RecyclerView) view.findViewById(R.id.recyclerMonitor);
        ImageButton refrescar = (ImageButton) view.findViewById(R.id.refrescar);
        ContadorItems = (TextView) view.findViewById(R.id.ContadorItems);
        CheckBox TicketMonitor = view.findViewById(R.id.check_ticket);
        TicketMonitor.setVisibility(View.GONE);
        check_anuncio = (CheckBox) view.findViewById(R.id.check_anuncio);

        // All toggles in this screen are read from the "usuarioPreferencias" store. The
        // missing-key default is false for each one.
        misprefe = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        boolean anuncioactivado = misprefe.getBoolean("boleanoCheckAnuncio", false);
        check_anuncio.setChecked(anuncioactivado);
        boolean separar = misprefe.getBoolean("separar", false);
        boolean LlevarLocal = misprefe.getBoolean("LlevarLocal", false);
        boolean listaProductosActivada = misprefe.getBoolean("recyclerListaProductos", false);

        // Listener para cambios
        check_anuncio.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Persists the announcement toggle. Finalizar also reads the live checkbox to decide
            // whether loaded orders should be marked as already announced.
            SharedPreferences.Editor editor = misprefe.edit();
            editor.putBoolean("boleanoCheckAnuncio", isChecked);
            editor.apply();
        });

        // Restores the product-list visibility last saved by
        // mostrarEsconderrecyclerListaProductos.
        if (listaProductosActivada) {
            recyclerListaProductos.setVisibility(View.VISIBLE);
        } else {
            recyclerListaProductos.setVisibility(View.GONE);
        }


        // Maps the two preferences to a mode. separar and LlevarLocal both true give "2", separar
        // alone gives "1", and separar false gives "0" whatever LlevarLocal holds.
        if (separar) {
            if (LlevarLocal) {
                modo = "2";
            } else {
                modo = "1";
            }
        } else {
            modo = "0";
        }
        ActivityMonitorReparto.SelectFragment(0);

        try {

            recyclerBurbujas.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            recyclerMonitor.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

            // User and database come from the launching intent's extras. If the extras are absent,
            // the exception is logged and the fields set in this block stay unassigned.
            Usuario = activity.getIntent().getExtras().getString("usuario");
            BaseDatos = activity.getIntent().getExtras().getString("basedatos");
            datosDeliver = new ArrayList<>();
            errorLogger = ErrorLogger.getInstance(activity, Usuario, BaseDatos);
        } catch (Exception e) {
            Log.e("Error: ", e + "");
        }

        refrescar.setOnClickListener(v -> {
            refrescarPedidos();
        });

        // The fragment passes itself as the card callback, so card actions come back to
        // ClickDeliverMonitor, terminarPedidoPersona, imprimircomanda, vocearComanda and
        // KeenonRobot.
        adaptadorPedidos = new AdaptadorMonitorColor(listaPedidos, activity, this, 1);
        recyclerMonitor.setAdapter(adaptadorPedidos);

        // The engine starts asynchronously. The device's default locale is applied only after the
        // engine reports a status other than ERROR.
        textToSpeech = new TextToSpeech(activity, status -> {
            if (status != TextToSpeech.ERROR) {
                textToSpeech.setLanguage(Locale.getDefault());
                textToSpeech.speak("", TextToSpeech.QUEUE_FLUSH, null);
            }
        });

        // Inicializar la lista de productos
        adaptadorListaProductos = new AdaptadorListaProductos(listaProductosMonitor);
        recyclerListaProductos.setLayoutManager(new LinearLayoutManager(activity));
        recyclerListaProductos.setAdapter(adaptadorListaProductos);

        // Check inicial por orientación
        if (OrientationManager.calculateSpanCount(activity) == 3) {
            recyclerListaProductos.setVisibility(View.GONE);
        }

        // Loads first and subscribes afterwards, so push messages can only trigger refreshes once
        // the adapters exist.
        refrescarPedidos();
        MyFirebaseMessagingService.getInstance().addObserver(this);
    }


    /**
     * interrupt only raises the thread's flag. The announcing loop reacts at its interrupted()
     * checks, or through InterruptedException thrown from its sleeps.
     */
    public void detenerHilo() {
        if (hiloAutoAnunciar != null && hiloAutoAnunciar.isAlive()) {
            hiloAutoAnunciar.interrupt();
        }
    }

    /**
     * Waits retraso ms, then walks listaPedidos. Each order whose anuncio is 0 is spoken, then the
     * thread polls every 500 ms until speech ends. It then marks the order 1, reports it with
     * TerminarAnuncio, refreshes that row and pauses 10 s. With retraso 3000 and two unannounced
     * orders: 3 s wait, first spoken, poll, 10 s pause, then the second.
     */
    public void AutoAnunciar(int retraso) {
        detenerHilo();
        hiloAutoAnunciar = new Thread(() -> {
            try {
                Thread.sleep(retraso); // Milisegundos de espera antes de anunciar
                for (int i = 0; i < listaPedidos.size(); i++) {
                    // Thread.interrupted() also clears the flag. Breaking here ends the walk
                    // without announcing the rest.
                    if (Thread.interrupted()) break;
                    boolean anunciar;
                    synchronized (listaPedidos) {
                        // The size is checked under the lock because validarPedidos may clear and
                        // refill the list between iterations.
                        anunciar = i < listaPedidos.size() && listaPedidos.get(i).getAnuncio() == 0;
                        if (anunciar) vocearComanda(i);
                    }
                    if (anunciar) {
                        final int position = i;
                        while (true) {
                            if (!textToSpeech.isSpeaking()) {
                                synchronized (listaPedidos) {
                                    if (position < listaPedidos.size()) {
                                        // Marking the order 1 locally means the next AutoAnunciar
                                        // pass skips it, even before the server call completes.
                                        listaPedidos.get(i).setAnuncio(1);
                                        TerminarAnuncio(position);
                                    }
                                }
                                // RecyclerView adapters may only be touched on the UI thread, so
                                // the row update is posted there.
                                activity.runOnUiThread(() -> adaptadorPedidos.notifyItemChanged(position));
                                Thread.sleep(10000);
                                break;
                            }
                            if (Thread.interrupted()) return; // backup por si se quiere detener mientras habla
                            Thread.sleep(500);
                        }
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt during any sleep lands here and ends the thread after printing the
                // trace.
                e.printStackTrace();
            }
        });
        hiloAutoAnunciar.start();
    }


    /**
     * Tells the server the order at position was announced, sending its order number and row. The
     * response is only logged and errors are ignored. Callers invoke it while holding the list
     * lock, so the position is valid when the values are read.
     */
    private void TerminarAnuncio(int position) {
        final String pedido = listaPedidos.get(position).getNumPedido() + "";
        final String renglon = listaPedidos.get(position).getRenglon() + "";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-service.example/wbs/Check_Anuncio_Comandas.php",
                response -> Log.e("TerminarAnuncio: ", response.trim()),
                error -> {
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("basedatos", BaseDatos);
                parametros.put("pedido", pedido);
                parametros.put("renglon", renglon);
                return parametros;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * NFD splits accented letters into base letter plus combining mark, and \p{M} drops the marks.
     * For example "á" becomes "a" followed by a combining acute, which ends as "a".
     */
    private String removeAccents(String instrinAccent) {
        String normalizedString = Normalizer.normalize(instrinAccent, Normalizer.Form.NFD);
        Pattern pattern = Pattern.compile("\\p{M}");
        return pattern.matcher(normalizedString).replaceAll("");
    }

    /**
     * Flips the product list's visibility and saves the new state, which Init restores next time.
     */
    public void mostrarEsconderrecyclerListaProductos() {
        if (recyclerListaProductos.getVisibility() == View.GONE) {
            recyclerListaProductos.setVisibility(View.VISIBLE);
            misprefe.edit().putBoolean("recyclerListaProductos", true).apply();
        } else {
            recyclerListaProductos.setVisibility(View.GONE);
            misprefe.edit().putBoolean("recyclerListaProductos", false).apply();
        }
    }

    /**
     * Builds the kitchen ticket text: a header with order, date, time, waiter and table, then one
     * block per person from getNumberPersona paired by index with getPedido(i). Accents are
     * stripped, then every <...> section is removed, which drops package details and rows that the
     * parser wrapped as belonging to another kitchen.
     */
    private void Crear_Ticket_Comanda(int position) {
        String pedidotext_impresoracocina = "";
        boolean ImprimirPersona = false;
        pedidotext_impresoracocina += "Comanda:" + listaPedidos.get(position).getComanda() + "\n";
        pedidotext_impresoracocina += "Fecha:" + listaPedidos.get(position).getFecha() + "  Hora:" + listaPedidos.get(position).getHora() + "\n";
        pedidotext_impresoracocina += "Mesero: " + listaPedidos.get(position).getPersona() + "\n";
        pedidotext_impresoracocina += "Mesa: " + listaPedidos.get(position).getReparto() + "\n";

        for (int i = 0; i < listaPedidos.get(position).getNumberPersona().size(); i++) {
            // "[C]" is printer markup placed ahead of each person line; it passes through the
            // angle-bracket removal untouched.
            pedidotext_impresoracocina += "[C]Persona: " + listaPedidos.get(position).getNumberPersona().get(i) + "\n";
            pedidotext_impresoracocina += listaPedidos.get(position).getPedido(i) + "\n";
        }

        pedidotext_impresoracocina = removeAccents(pedidotext_impresoracocina.trim());
        pedidotext_impresoracocina = removeTextBetweenAngles(pedidotext_impresoracocina.trim());

        // The font wrapper is added after removeTextBetweenAngles; wrapping it earlier would let
        // that regex delete the tag.
        pedidotext_impresoracocina = "<font size='tall'>" + pedidotext_impresoracocina + "</font>";

        PrinterDriverSingleton.getInstance(activity).printTicket(pedidotext_impresoracocina, activity, ImprimirPersona, false, true, false);

    }

    /**
     * [^>]* also matches line breaks, so multi-line sections go in one match, plus one newline
     * after them. Example: "2 Pizza < \n  1 - Soda\n> " becomes "2 Pizza" after the final trim.
     */
    private String removeTextBetweenAngles(String input) {
        // Usamos una expresión regular para eliminar texto entre "<" y ">"
        return input.replaceAll("<[^>]*>\\n?", "").trim();
    }

    /**
     * Finishes the whole order at position unless a finish is already running. The announcing
     * thread is restarted on every tap, even when the finish is skipped.
     */
    @Override
    public void ClickDeliverMonitor(int position) {

        if (!bandActualizar) {
            bandActualizar = true;
            // The empty-list and negative-position checks stop the listaPedidos.get below from
            // throwing on a stale tap.
            if (!listaPedidos.isEmpty() && position >= 0) {
                //------TODA LA COMANDA------//
                ActivityMonitorReparto.con1 = 0;
                TerminarComandaDeliver(listaPedidos.get(position).getRenglon(), listaPedidos.get(position).getComanda(), position);
            }
        }
        boolean BanderaSunmi = misprefe.getBoolean("BanderaSunmi", false);
        if (!BanderaSunmi) {
            AutoAnunciar(3000);
        } else {
            AutoAnunciar(3000);
        }
    }


    /**
     * Persona is an index into the order's person-number list. The person number stored at that
     * index is what gets sent, together with every row of the order.
     */
    @Override
    public void terminarPedidoPersona(int position, int Persona) {
        ActivityMonitorReparto.con1 = 0;
        ArrayList<String> listapedidospersona = listaPedidos.get(position).getNumberPersona();
        webServiceTerminarPedidoPersona(listaPedidos.get(position).getComanda(), listaPedidos.get(position).getRenglon(), listapedidospersona.get(Persona), position);

    }

    @Override
    public void imprimircomanda(int posicion) {
        Crear_Ticket_Comanda(posicion);
    }

    /**
     * stop() plus QUEUE_FLUSH discard any speech already queued, so the header starts at once.
     * Each person's lines are then queued with a 1 s silence after them, followed by the elapsed
     * minutes. Angle-bracket sections are removed, so package details and other kitchens' rows are
     * not spoken.
     */
    @Override
    public void vocearComanda(int position) {
        textToSpeech.stop();
        String g = "";
        String terminado = "";
        g += "Mesero: " + listaPedidos.get(position).getPersona() + "\n";
        g += "Mesa: " + listaPedidos.get(position).getReparto() + "\n";
        terminado += g;
        textToSpeech.speak(terminado, TextToSpeech.QUEUE_FLUSH, null);

        for (int i = 0; i < listaPedidos.get(position).getNumberPersona().size(); i++) {
            g = "Persona: " + listaPedidos.get(position).getNumberPersona().get(i) + "\n";
            g += listaPedidos.get(position).getPedido(i) + "\n";
            terminado = "";
            g = removeTextBetweenAngles(g);
            terminado += g;
            textToSpeech.speak(terminado, TextToSpeech.QUEUE_ADD, null);
            textToSpeech.playSilentUtterance(1000, TextToSpeech.QUEUE_ADD, null);
        }

        terminado = "Han pasado " + listaPedidos.get(position).getMinutosPasados() + " minutos desde que se levanto la comanda";
        textToSpeech.speak(terminado, TextToSpeech.QUEUE_ADD, null);
    }

    /**
     * Searches every robot's points for one whose id equals the order's KeenonPoint. break leaves
     * only the inner loop, so if several robots list that point, the last matching robot's serial,
     * point uuid and scene code are the ones used.
     */
    @Override
    public void KeenonRobot(int position) {
        String HotelKeenon = Admin_Menu.KeenonStoreID;
        String mesa = listaPedidos.get(position).getKeenonPoint();
        String uuidRobot = "";
        String sceneCode = "";
        String robotSN = "";
        for (int i = 0; i < Admin_Menu.modeloRobot.size(); i++) {
            for (int j = 0; j < Admin_Menu.modeloRobot.get(i).getModeloRobotPoint().size(); j++) {
                if (Admin_Menu.modeloRobot.get(i).getModeloRobotPoint().get(j).getPointId().equals(listaPedidos.get(position).getKeenonPoint())) {
                    robotSN = Admin_Menu.modeloRobot.get(i).getRobotId();
                    uuidRobot = Admin_Menu.modeloRobot.get(i).getModeloRobotPoint().get(j).getUuid();
                    sceneCode = Admin_Menu.modeloRobot.get(i).getModeloRobotStatus().getSceneCode();
                    break;
                }
            }
        }

        // An empty serial means no robot lists this order's point, so nothing is sent.
        if (robotSN.isEmpty()) {
            Toast.makeText(activity, "Robot no encontrado", Toast.LENGTH_SHORT).show();
        } else {
            enviarRobotaMesa(uuidRobot, mesa, HotelKeenon, sceneCode, robotSN, position);
        }
    }

    /**
     * Posts the robot dispatch with the point, store and robot data. On the success branch of the
     * response code switch, it also finishes the whole order, behind the same bandActualizar guard
     * that ClickDeliverMonitor uses. Request errors are ignored.
     */
    private void enviarRobotaMesa(String uuid, String mesa, String storeID, String sceneCode, String robotSN, int position) {
        ActivityMonitorReparto.con1 = 0;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://billing.pos-service.example/keenon/enviarRobotMesa.php",
                response -> {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response);
                        // optInt yields 0 when "code" is missing, which lands in the default error
                        // toast.
                        int c = jsonObject.optInt("code");
                        switch (c) {
                            case 610000:
                                Toast.makeText(activity, "Robot enviado", Toast.LENGTH_SHORT).show();
                                //------TODA LA COMANDA------//
                                if (!bandActualizar) {
                                    bandActualizar = true;
                                    if (!listaPedidos.isEmpty() && position >= 0) {
                                        TerminarComandaDeliver(listaPedidos.get(position).getRenglon(), listaPedidos.get(position).getComanda(), position);
                                    }
                                }
                                break;
                            case 614920:
                                Toast.makeText(activity, "Robot ocupado", Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                Toast.makeText(activity, "Error al enviar robot", Toast.LENGTH_SHORT).show();
                                break;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("uuid", uuid);
                parametros.put("pointId", mesa);
                parametros.put("storeId", storeID);
                parametros.put("sceneCode", sceneCode);
                parametros.put("robotId", robotSN);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Sends one JSON entry per row of the order, each with the order and person number, as the
     * "terminar" parameter. On success it notifies the waiter, whose notification response then
     * triggers a refresh. On failure it logs and refreshes at once.
     */
    public void webServiceTerminarPedidoPersona(String Comanda, ArrayList<String> reng, String Persona, int position) {
        if (!cargabandera) {
            Cargar();
            cargabandera = true;
        }

        ArrayList<ModeloTerminarPedidoPersona> modeloTerminarPedidos = new ArrayList<>();
        for (int i = 0; i < reng.size(); i++) {
            modeloTerminarPedidos.add(new ModeloTerminarPedidoPersona(Comanda, reng.get(i), Persona));
        }
        String terminarpedidopersona = new Gson().toJson(modeloTerminarPedidos);

        StringRequest request = new StringRequest(StringRequest.Method.POST, "https://www.pos-service.example/wbs/EliminarPedidoPersona.php", response -> {
            try {
                //--------NOTIFICAR AL MESERO--------//
                String persona;
                if (listaPedidos.get(position).isDeliver()) {

                    persona = listaPedidos.get(position).getPersona();
                    ObtenerMeseros(listaPedidos.get(position).getComanda(), persona);
                } else {
                    // Takes the text after the first "-" as the table, so "Terraza - 5" gives "5".
                    // Without a "-", indexing throws and the catch refreshes without notifying.
                    String mesa = listaPedidos.get(position).getReparto().split("-")[1].trim();
                    persona = mesa;
                    ObtenerMeseros(listaPedidos.get(position).getComanda(), mesa);
                }

            } catch (Exception e) {
                refrescarPedidos();
                e.printStackTrace();
            }
        }, error -> {
            errorLogger.logError(error.toString(), "Reparto_Pendientes.webServiceTerminarPedidoPersona");
            refrescarPedidos();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("terminar", terminarpedidopersona);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    /**
     * Moves the highlight from the bubble at lastposition to the tapped one and rebuilds the
     * bubble adapter. It then restarts announcing and reloads. Taps are ignored while a finish is
     * pending.
     */
    @Override
    public void clickDeliversMonitor(int position) {
        if (!bandActualizar) {
            datosDeliver.get(lastposition).setColor(false);
            datosDeliver.get(position).setColor(true);
            recyclerBurbujas.setAdapter(new AdaptadorMonitorDeliver(datosDeliver, activity, this));
            lastposition = position;
            boolean BanderaSunmi = misprefe.getBoolean("BanderaSunmi", false);
            if (!BanderaSunmi) {
                AutoAnunciar(3000);
            } else {
                AutoAnunciar(3000);
            }
            refrescarPedidos();
        }
    }

    /**
     * Posts to the UI thread, so it can be called from push callbacks or background threads.
     * refrescando drops calls while a load is in progress; only Finalizar, reached through
     * validarPedidos, clears it. The product-list request runs alongside the order request but
     * does not affect the flag.
     */
    public void refrescarPedidos() {
        if (activity != null) {
            activity.runOnUiThread(() -> {
                if (activity.isFinishing() || refrescando) {
                    return; // Evitar llamadas concurrentes
                }

                ActivityMonitorReparto.con1 = 0;
                Toast.makeText(activity, "Obteniendo datos", Toast.LENGTH_SHORT).show();
                ActivityMonitorReparto.progressBar.setVisibility(View.VISIBLE);
                refrescando = true; // Marcar como refrescando

                Monitor_Cocina_Reparto_Ultimate();
                ObtenerListaProductosCocina();
            });
        }
    }


    /**
     * Index of the highlighted delivery bubble. clickDeliversMonitor un-highlights it before
     * marking the new one.
     */
    private int lastposition = 0;

    public void Cargar() {
        ActivityMonitorReparto.SelectFragment(0);
    }

    /**
     * Ends a load: marks every order announced when announcing is off, and shows a result toast.
     * It also clears the finish flags, updates the counter and restarts the announcer. refrescando
     * is released after the try, so an exception inside does not leave refreshes blocked.
     */
    public void Finalizar() {
        adaptadorPedidos.notifyDataSetChanged();
        try {
            ActivityMonitorReparto.progressBar.setVisibility(View.GONE);
            // When the checkbox is off, every order is marked 1 in memory only. AutoAnunciar then
            // skips them all, and nothing is reported to the server.
            if (!check_anuncio.isChecked()) {
                for (int i = 0; i < listaPedidos.size(); i++) {
                    listaPedidos.get(i).setAnuncio(1);
                }
            }

            // The success toast needs numFragment to be 0 and at least one order loaded; any other
            // case shows the no-orders toast.
            if (ActivityMonitorReparto.numFragment == 0 && !listaPedidos.isEmpty()) {
                Toast.makeText(activity, "Datos Cargados con Exito", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, "Sin Comandas Existentes", Toast.LENGTH_SHORT).show();
            }
            cargabandera = false;
            bandActualizar = false;
            adaptadorPedidos.notifyDataSetChanged();
            ContadorItems.setText(String.valueOf(listaPedidos.size()));
            boolean BanderaSunmi = misprefe.getBoolean("BanderaSunmi", false);
            if (!BanderaSunmi) {
                AutoAnunciar(3000);
            } else {
                AutoAnunciar(3000);
            }
            ActivityMonitorReparto.SelectFragment(3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        refrescando = false; // Liberar el bloqueo de refrescado
    }

    /**
     * Finishes the listed rows of one order by posting them as a JSON array. The waiter-notify
     * chain starts on success and ends in a refresh. On failure it only resets both flags, so the
     * user can retry without a reload.
     */
    private void TerminarComandaDeliver(ArrayList<String> reng, String Comanda, int position) {

        if (!cargabandera) {
            Cargar();
            cargabandera = true;
        }

        ArrayList<ModeloTerminarPedido> modeloTerminarPedidos = new ArrayList<>();
        for (String s : reng) {
            modeloTerminarPedidos.add(new ModeloTerminarPedido(Comanda, s));
        }
        String terminarpedido = new Gson().toJson(modeloTerminarPedidos);

        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, "https://www.pos-service.example/wbs/TerminarPedidoVoleyJson.php", response -> {
            try {
                //--------NOTIFICAR AL MESERO--------//
                String persona;
                if (listaPedidos.get(position).isDeliver()) {
                    persona = listaPedidos.get(position).getPersona();
                    ObtenerMeseros(listaPedidos.get(position).getComanda(), persona);
                } else {
                    String mesa = listaPedidos.get(position).getReparto().split("-")[1].trim();
                    persona = mesa;
                    ObtenerMeseros(listaPedidos.get(position).getComanda(), mesa);
                }

            } catch (Exception e) {
                refrescarPedidos();
                e.printStackTrace();
            }
        }, error -> {
            errorLogger.logError(error.toString(), "Reparto_Pendientes.TerminarComandaDeliver");
            Toast.makeText(activity, "Compruebe su conexion a internet", Toast.LENGTH_SHORT).show();
            cargabandera = false;
            bandActualizar = false;
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> parametros = new HashMap<>();
                parametros.put("terminar", terminarpedido);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Asks for the waiter tokens of the order. Only the last token in the "Monitor" array is kept,
     * and an empty array still sends a notification with an empty token. A parse error falls back
     * to a refresh.
     */
    private void ObtenerMeseros(String comanda, String persona) {
        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, "https://www.pos-service.example//wbs/ObtenerTokensMeserosVoley.php", response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray json = jsonObject.getJSONArray("Monitor");
                String token = "";
                for (int j = 0; j < json.length(); j++) {
                    JSONObject jsonObject1 = json.getJSONObject(j);
                    token = jsonObject1.optString("token");
                }
                EnviarNotifiacion(token, persona);

            } catch (Exception e) {
                refrescarPedidos();
                e.printStackTrace();
            }
        }, error -> errorLogger.logError(error.toString(), "Reparto_Pendientes.ObtenerMeseros")) {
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
     * Both the response and the error call refrescarPedidos, so every finish chain that reaches
     * here ends with a reload that clears the flags through Finalizar.
     */
    private void EnviarNotifiacion(String Token, String mesa) {
        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, "https://www.pos-service.example//wbs/NotificacionMeserosVoley.php", response -> refrescarPedidos(), error -> refrescarPedidos()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("Token", Token);
                parametros.put("mesa", mesa);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }


    /**
     * Rebuilds listaPedidos from listaPedidosWBS. With "ComandasOrdenLlegadaReparto" on, it orders
     * by date and time; otherwise it keeps the server's order. It then always calls Finalizar,
     * which completes the refresh cycle.
     */
    public void validarPedidos() {
        boolean ComandasViejasPrimero = misprefe.getBoolean("ComandasOrdenLlegadaReparto", false);
        if (ComandasViejasPrimero) {
            // The key is date digits followed by time digits, so a time of "13:05:09" contributes
            // "130509". The TreeMap iterates keys in ascending order, so the oldest order comes
            // first. Orders in the same second share a key and keep the order they were parsed
            // in.
            TreeMap<Long, ArrayList<ModeloMonitorColor>> treeMap = new TreeMap<>();
            // Ordenar la lista inicial
            for (ModeloMonitorColor pedido : listaPedidosWBS) {
                // Obtener la fecha y la hora del pedido
                String fechaHora = pedido.getFecha().replace("-", "") + pedido.getHora().replace(":", "");
                Long fechaHoraHour = Long.parseLong(fechaHora);
                // Agregar el pedido al TreeMap
                ArrayList<ModeloMonitorColor> mismoSegundo = treeMap.get(fechaHoraHour);
                // Orders in the same second share a bucket instead of overwriting each other in
                // the map.
                if (mismoSegundo == null) {
                    mismoSegundo = new ArrayList<>();
                    treeMap.put(fechaHoraHour, mismoSegundo);
                }
                mismoSegundo.add(pedido);
            }
            // Obtener la lista ordenada
            synchronized (listaPedidos) {
                listaPedidos.clear();
                for (ArrayList<ModeloMonitorColor> mismoSegundo : treeMap.values()) {
                    listaPedidos.addAll(mismoSegundo);
                }
            }
        } else {
            // The server's own order is kept unchanged when arrival ordering is off.
            synchronized (listaPedidos) {
                listaPedidos.clear();
                listaPedidos.addAll(listaPedidosWBS);
            }
        }
        adaptadorPedidos.notifyDataSetChanged();
        ContadorItems.setText(String.valueOf(listaPedidos.size()));
        Finalizar();
    }


    /**
     * Stops any speech in progress and unsubscribes, so later push messages no longer reach this
     * fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        textToSpeech.stop();
        MyFirebaseMessagingService.getInstance().removeObserver(this);
    }

    /**
     * Only messages whose body contains the new-order text trigger a reload; other push messages
     * are just logged.
     */
    @Override
    public void onDatosObtenidos(RemoteMessage datos) {
        Log.e("onDatosObtenidos: ", "Llegó una notificación: " + datos.getData());
        String body = datos.getData().get("body");
        if (body.contains("Nuevo pedido por hacer")) {
            refrescarPedidos();
        }
    }

    /**
     * Loads the orders. The response holds "Cocina_Usuario" and "Monitor", an array of orders,
     * each an array of rows. Consecutive rows with the same Persona are joined into one text
     * block, which keeps Concatenar aligned with Personas by index. Header fields are overwritten
     * by every row, so the last row's values describe the order. Every path ends in
     * validarPedidos.
     */
    public void Monitor_Cocina_Reparto_Ultimate() {

        // Cleared before the request is queued. The response then appends to it, and
        // validarPedidos reads it.
        listaPedidosWBS.clear();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-service.example/wbs/Monitor_Cocina_Reparto_Ultimate5.php", response -> {
            try {
                Log.e("Monitor_Cocina_Reparto_Ultimate: ", response);
                JSONObject jsonObject = new JSONObject(response);
                int cocinausuario = jsonObject.optInt("Cocina_Usuario");
                JSONArray json = jsonObject.getJSONArray("Monitor");
                ArrayList<String> Personas = new ArrayList<>();
                ArrayList<String> Concatenar = new ArrayList<>();
                ArrayList<String> Renglon = new ArrayList<>();

                boolean bandera = false;
                String hora = "";
                String fecha = "";
                String Reparto = "";
                String area = "";
                String persona = "";
                String keenonPoint = "";
                int concurrencia = 0;
                int primerPedido = 0;
                String comanda = "";
                int turno = 0;
                int anuncio = 0;
                int numPedido = 0;

                for (int i = 0; i < json.length(); i++) {
                    JSONArray jsonArray = json.getJSONArray(i);
                    int DatosPersona = 0;
                    String order = "";
                    boolean valido = false;
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject json2 = jsonArray.getJSONObject(j);
                        // Generar lista de números de persona
                        if (DatosPersona != json2.optInt("Persona")) {
                            if (!order.isEmpty()) {
                                Concatenar.add(order);
                                order = "";
                            }
                            DatosPersona = json2.optInt("Persona");
                            Personas.add(String.valueOf(DatosPersona));
                        }

                        // Generar el valor del recibo
                        int cancelado = json2.optInt("Cancelado");
                        String observaciones = json2.optString("Observaciones").trim();
                        String datospaquete = "";
                        String canceladoCadena = "";
                        if (json2.optString("Tipo", "1").equals("2")) {
                            JSONArray jsonPaquete = json2.getJSONArray("DetallesPaquete");
                            for (int k = 0; k < jsonPaquete.length(); k++) {
                                JSONObject detallePaquete = jsonPaquete.getJSONObject(k);
                                datospaquete += "  " + detallePaquete.getString("Cantidad") + " - " + detallePaquete.getString("Descripcion") + "\n";
                            }
                        }
                        // Quantity is cut to an int, observations go in brackets, and package
                        // contents go between angle brackets. For example, Cantidad 2.0,
                        // Descripcion "Taco" and Observaciones "sin cebolla" give "2 Taco [sin
                        // cebolla] ".
                        String recibo = (int) json2.optDouble("Cantidad") + " ";
                        if (!observaciones.isEmpty()) {
                            recibo += json2.optString("Descripcion") + " [" + observaciones + "] ";
                        } else {
                            recibo += json2.optString("Descripcion") + " ";
                        }
                        if (!datospaquete.isEmpty()) {
                            recibo += " < \n" + datospaquete + "> ";
                        }

                        // Cancelled rows stay in the text, marked "{Cancelado}", instead of being
                        // dropped.
                        if (cancelado == 1) {
                            canceladoCadena += recibo + "{Cancelado}\n";
                        } else {
                            canceladoCadena += recibo + "\n";
                        }
                        String fechaHora2 = json2.getJSONObject("Fecha").optString("date");
                        // The "date" string is split on its space, and the fraction after the dot
                        // is cut from the time, so "13:05:09.000000" gives "13:05:09".
                        String[] partes = fechaHora2.split(" ");
                        String fecha2 = partes[0];
                        // Removemos la parte después del punto
                        String hora2 = partes[1].split("\\.")[0];
                        String Reparto2 = json2.optString("Mesa");
                        // A non-empty area gets a " - " suffix, so the table becomes, for example,
                        // "Terraza - 5". That "-" is what the finish methods split on.
                        String area2 = json2.isNull("Area") ? "" : json2.optString("Area");
                        if (!area2.isEmpty()) {
                            area2 = area2 + " - ";
                        }
                        String PersonaMesero;
                        // The waiter name comes from "Usuario" first, then "Mesero", and is
                        // otherwise empty.
                        if (json2.isNull("Usuario")) {
                            if (json2.isNull("Mesero")) {
                                PersonaMesero = "";
                            } else {
                                PersonaMesero = json2.optString("Mesero");
                            }
                        } else {
                            PersonaMesero = json2.optString("Usuario");
                        }
                        fecha = fecha2;
                        hora = hora2;
                        Reparto = Reparto2;
                        area = area2;
                        persona = PersonaMesero;
                        keenonPoint = json2.optString("KeenonPoint");
                        anuncio = json2.optInt("Anuncio");
                        numPedido = json2.optInt("Pedido");
                        comanda = json2.optString("Comanda");
                        turno = json2.optInt("turnoDeliver", 0);
                        concurrencia = json2.optInt("Concurrencia");
                        primerPedido = json2.optInt("PrimerPedido");
                        if (json2.optInt("Deliver") == 1) {
                            int Cocina = json2.optInt("Cocina");
                            // For delivery rows with a kitchen filter, rows from another kitchen
                            // are wrapped as one <...> line and their Renglon is not added. They
                            // still display, but they are stripped from tickets and speech and
                            // left out of finish requests. Rows with kitchen 0 always belong.
                            if (cocinausuario != 0) {
                                if (Cocina == cocinausuario || Cocina == 0) {
                                    Renglon.add(json2.optString("Renglon"));
                                    valido = true;
                                } else {
                                    canceladoCadena = "<" + canceladoCadena.replace("\n", "") + ">" + "\n";
                                }
                            } else {
                                Renglon.add(json2.optString("Renglon"));
                                valido = true;
                            }
                            // bandera ends up as the Deliver flag of the order's last row.
                            bandera = true;
                        } else {
                            Renglon.add(json2.optString("Renglon"));
                            valido = true;
                            bandera = false;
                        }
                        order += canceladoCadena;
                    }
                    if (!order.isEmpty()) {
                        Concatenar.add(order);
                        order = "";
                    }

                    // An order joins the list only if at least one row belongs to this user's
                    // kitchen.
                    if (valido) {
                        listaPedidosWBS.add(new ModeloMonitorColor(persona, area + Reparto, fecha, hora, comanda, Concatenar, Personas, Renglon, bandera, concurrencia, primerPedido, keenonPoint, turno, anuncio, numPedido));
                    }
                    // New lists are created for the next order, so the lists handed to the
                    // constructor are not appended to again.
                    Personas = new ArrayList<>();
                    Concatenar = new ArrayList<>();
                    Renglon = new ArrayList<>();

                }

                // Applies ordering and runs Finalizar, which releases refrescando.
                validarPedidos();
            } catch (JSONException e) {
                // On a parse failure, orders parsed before the failure are still shown, and
                // validarPedidos still runs so the refresh lock is released.
                cocinaComanda.clear();
                validarPedidos();
                e.printStackTrace();
                Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            errorLogger.logError(error.toString(), "Reparto_Pendientes.obtenerPedidosCocina");
            cocinaComanda.clear();
            // A network failure also goes through validarPedidos, so the empty list is shown and
            // the refresh lock is released.
            validarPedidos();
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, " + error);
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> parametros = new HashMap<>();
                parametros.put("usuario", Usuario);
                parametros.put("Modo", modo);
                parametros.put("basedatos", BaseDatos);
                // RepartoCompleto is sent as "1" or "0", from the "ComandaCompletaDeliver"
                // preference.
                boolean repartoCompleto = misprefe.getBoolean("ComandaCompletaDeliver", false);
                parametros.put("RepartoCompleto", repartoCompleto ? "1" : "0");
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Loads the product summary into a local list and swaps it into listaProductosMonitor only
     * after parsing. A parse error shows the items read so far, and a network error empties the
     * list. It uses Admin_Menu's static user and database rather than the intent's values.
     */
    private void ObtenerListaProductosCocina() {
        final ArrayList<ModeloListaProductosMonitor> coleccion = new ArrayList<>();
        coleccion.clear();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-service.example/wbs/Monitor_Cocina_Reparto_Lista_Productos.php", response -> {

            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray json = jsonObject.getJSONArray("Monitor");
                for (int i = 0; i < json.length(); i++) {
                    JSONObject jsonObject2 = json.getJSONObject(i);
                    coleccion.add(new ModeloListaProductosMonitor(jsonObject2.optDouble("Cantidad"), jsonObject2.optString("Descripcion")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listaProductosMonitor.clear();
            listaProductosMonitor.addAll(coleccion);
            adaptadorListaProductos.notifyDataSetChanged();

        }, error -> {
            listaProductosMonitor.clear();
            adaptadorListaProductos.notifyDataSetChanged();
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> parametros = new HashMap<>();
                parametros.put("BaseDatos", Admin_Menu.basedatos_aux);
                parametros.put("Usuario", Admin_Menu.usuario_aux);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }
}
