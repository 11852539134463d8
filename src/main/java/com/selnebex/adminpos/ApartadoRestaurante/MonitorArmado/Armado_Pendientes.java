/*
 * Fragment that loads pending assembly orders for a kitchen monitor and shows one card per order
 * in a horizontal list through AdaptadorMonitorColor. The cards are built from a web service
 * response grouped by order and by person. Adapter callbacks let the user finish a whole order or
 * one person's part, print the order as a ticket, or have it read aloud with TextToSpeech.
 * Finishing chains three requests: mark the rows done, fetch the waiter token for the order, then
 * send a notification; the end of that chain calls refrescarPedidos, which reloads the list and
 * ends in Finalizar. The flags refrescando, bandActualizar and cargabandera are shared across
 * these callbacks so a reload or finish is not started again while one is running.
 */
package com.selnebex.adminpos.ApartadoRestaurante.MonitorArmado;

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
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Models.ModeloTerminarPedido;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Models.ModeloTerminarPedidoPersona;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Monitor.AdaptadorMonitorColor;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Monitor.AdaptadorMonitorDeliver;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Monitor.ModeloMonitorColor;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Monitor.ModeloMonitorDeliver;
import com.selnebex.adminpos.Utils.ErrorLogger;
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
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Armado_Pendientes extends Fragment implements AdaptadorMonitorDeliver.DeliversListener, AdaptadorMonitorColor.IDeliverMonitor, MyFirebaseMessagingService.DatosListener {

    /**
     * Orders currently shown. The adapter is built on this same list, so it is cleared and
     * refilled in place rather than replaced.
     */
    private final ArrayList<ModeloMonitorColor> listaPedidos = new ArrayList<>();
    /**
     * Orders parsed from the last monitor response, which validarPedidos copies or sorts into
     * listaPedidos.
     */
    private final ArrayList<ModeloMonitorColor> listaPedidosWBS = new ArrayList<>();
    private final ArrayList<ModeloMonitorColor> listaPedidosFiltrado = new ArrayList<>();
    private AdaptadorMonitorColor adaptadorPedidos;
    /**
     * cargabandera records that Cargar already ran for the current finish request. bandActualizar
     * blocks further finish clicks and bubble selection until Finalizar or a failed finish clears
     * it.
     */
    private boolean cargabandera = false, bandActualizar = false;
    /**
     * modo is sent as the "Modo" parameter: "0" when the separar preference is off, "1" when it is
     * on with LlevarLocal off, and "2" when both are on.
     */
    private String Usuario, BaseDatos, modo = "0";
    /**
     * Set while a monitor request is running so that repeated refresh calls are ignored; cleared
     * at the end of Finalizar.
     */
    private boolean refrescando = false;
    private SharedPreferences misprefe;
    private ArrayList<ModeloMonitorDeliver> datosDeliver;
    private RecyclerView recyclerBurbujas;
    /**
     * Index of the delivery bubble highlighted last, which is unhighlighted on the next selection.
     */
    private int lastposition = 0;
    private TextToSpeech t1;
    private ErrorLogger errorLogger;
    private TextView ContadorItems;
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_reparto_pendientes, container, false);
        // The activity is captured before Init because Init, the toasts and every request use it
        // as their context.
        activity = getActivity();
        Init(view);
        return view;
    }

    public void Init(View view) {
        recyclerBurbujas = view.findViewById(R.id.recyclerBurbujas);
        recyclerBurbujas.setVisibility(View.GONE);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerMonitor);
        ImageButton refrescar = view.findViewById(R.id.refrescar);
        CheckBox check_ticket_deliver = view.findViewById(R.id.check_ticket);
        check_ticket_deliver.setVisibility(View.GONE);
        ContadorItems = view.findViewById(R.id.ContadorItems);
        Usuario = Admin_Menu.usuario_aux;
        BaseDatos = Admin_Menu.basedatos_aux;
        misprefe = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        // The two preferences below decide the mode sent with each monitor request.
        boolean Separar = misprefe.getBoolean("separar", false);
        boolean MesaLocalBandera = misprefe.getBoolean("LlevarLocal", false);
        if (Separar) {
            if (MesaLocalBandera) {
                modo = "2";
            } else {
                modo = "1";
            }
        } else {
            modo = "0";
        }
        ActivityMonitorArmado.SelectFragment(0);
        try {
            recyclerBurbujas.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            datosDeliver = new ArrayList<>();
            errorLogger = ErrorLogger.getInstance(activity, Usuario, BaseDatos);
        } catch (Exception e) {
            Log.e("Error: ", e + "");
        }
        refrescar.setOnClickListener(view1 -> refrescarPedidos());
        // The adapter receives this fragment as its callback target, so the click, print, voice
        // and per-person finish methods below are invoked from the cards.
        adaptadorPedidos = new AdaptadorMonitorColor(listaPedidos, activity, this, 1);
        recyclerView.setAdapter(adaptadorPedidos);
        // The first load starts before the push observer is registered. Any push that arrives
        // while this load is running is ignored by the refrescando guard.
        refrescarPedidos();
        // Registered here and removed in onDestroy, so onDatosObtenidos runs only while the
        // fragment exists.
        MyFirebaseMessagingService.getInstance().addObserver(this);
        // The language is set only when initialisation does not report ERROR, and an empty
        // utterance is spoken with QUEUE_FLUSH.
        t1 = new TextToSpeech(activity, status -> {
            if (status != TextToSpeech.ERROR) {
                t1.setLanguage(Locale.getDefault());
                t1.speak("", TextToSpeech.QUEUE_FLUSH, null);
            }
        });
    }

    private String removeAccents(String value) {
        // NFD splits accented letters into a base letter plus combining marks, and \p{M} removes
        // the marks, so "Canción" becomes "Cancion".
        return Normalizer.normalize(value, Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "");
    }

    //IMPRIMIR COMANDA
    private void Crear_Ticket_Comanda(int Posicion) {
        // The ticket starts with header lines for the order number, date and time, waiter and
        // table, followed by one block per person.
        String ComandaTemp = "Comanda:" + listaPedidos.get(Posicion).getComanda() + "\n";
        ComandaTemp += "Fecha:" + listaPedidos.get(Posicion).getFecha() + "  "
                + "Hora:" + listaPedidos.get(Posicion).getHora() + "\n";
        ComandaTemp += "Mesero: " + listaPedidos.get(Posicion).getPersona() + "\n";
        ComandaTemp += "Mesa: " + listaPedidos.get(Posicion).getReparto() + "\n";
        Boolean isTicketCorte = false;
        // Index i pairs getNumberPersona().get(i) with getPedido(i). Each item line gets the
        // prefix "( ) -  ", so "2 Taco" prints as "( ) -  2 Taco".
        for (int i = 0; i < listaPedidos.get(Posicion).getNumberPersona().size(); i++) {
            ComandaTemp += "[C]Persona: " + listaPedidos.get(Posicion).getNumberPersona().get(i) + "\n";
            String text = listaPedidos.get(Posicion).getPedido(i);
            String[] lines = text.split("\n");
            StringBuilder formattedText = new StringBuilder();
            for (String line : lines) {
                formattedText.append("( ) -  ").append(line).append("\n");
            }
            ComandaTemp += formattedText + "\n";
        }
        // The text is trimmed, stripped of accents and wrapped in a font tag of size tall before
        // printing.
        String TicketComanda = "<font size='" + "tall" + "'>" + removeAccents(ComandaTemp.trim()).trim() + "</font>";
        // isTicketCorte is never changed from false, so the first, second and fourth flags are
        // false and only the third is true.
        PrinterDriverSingleton.getInstance(activity).printTicket(TicketComanda, activity, isTicketCorte, isTicketCorte, true, isTicketCorte);
    }

    @Override
    public void KeenonRobot(int Poscicion) {
    }

    @Override
    public void ClickDeliverMonitor(int Posicion) {
        // Validar que la posición sea válida antes de acceder a la lista
        if (Posicion >= 0 && Posicion < listaPedidos.size()) {
            if (!bandActualizar) {
                bandActualizar = true;
                TerminarComandaDeliver(listaPedidos.get(Posicion).getRenglon(),
                        listaPedidos.get(Posicion).getComanda(), Posicion);
            }
        } else {
            Log.e("ClickDeliverMonitor", "Índice inválido: " + Posicion);
        }
    }

    @Override
    public void terminarPedidoPersona(int Posicion, int Persona) {
        // Persona is an index into the order's person list. The request sends that person's label
        // together with every row number of the order.
        ArrayList<String> persona = listaPedidos.get(Posicion).getNumberPersona();
        webServiceTerminarPedidoPersona(listaPedidos.get(Posicion).getComanda(),
                listaPedidos.get(Posicion).getRenglon(),
                persona.get(Persona),
                Posicion);
    }

    @Override
    public void imprimircomanda(int Poscicion) {
        Crear_Ticket_Comanda(Poscicion);
    }

    @Override
    public void vocearComanda(int Poscicion) {
        // stop clears any reading in progress. The header uses QUEUE_FLUSH, and each person's
        // items are then queued with QUEUE_ADD followed by one second of silence, ending with the
        // elapsed minutes.
        t1.stop();
        String comanda = "Mesero: " + listaPedidos.get(Poscicion).getPersona() + "\n";
        comanda += "Mesa: " + listaPedidos.get(Poscicion).getReparto() + "\n";
        t1.speak(comanda, TextToSpeech.QUEUE_FLUSH, null);
        for (int i = 0; i < listaPedidos.get(Poscicion).getNumberPersona().size(); i++) {
            comanda = "Persona: " + listaPedidos.get(Poscicion).getNumberPersona().get(i) + "\n";
            comanda += listaPedidos.get(Poscicion).getPedido(i) + "\n";
            t1.speak(comanda, TextToSpeech.QUEUE_ADD, null);
            t1.playSilentUtterance(1000, TextToSpeech.QUEUE_ADD, null);
        }
        comanda = "Han pasado " + listaPedidos.get(Poscicion).getMinutosPasados() + " minutos desde que se levanto la comanda";
        t1.speak(comanda, TextToSpeech.QUEUE_ADD, null);
    }

    public void webServiceTerminarPedidoPersona(String comanda, ArrayList<String> reng, String persona, int pos) {
        // Only the first finish request of a cycle calls Cargar; Finalizar clears the flag again.
        if (!cargabandera) {
            Cargar();
            cargabandera = true;
        }
        ArrayList<ModeloTerminarPedidoPersona> terminarJsons = new ArrayList<>();
        // One JSON entry is built per row number, each with the same order and person, and the
        // list is posted as the "terminar" parameter.
        for (int i = 0; i < reng.size(); i++) {
            terminarJsons.add(new ModeloTerminarPedidoPersona(comanda, reng.get(i), persona));
        }
        Gson gson = new Gson();
        String terminar = gson.toJson(terminarJsons);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://pos-server.example/wbs/EliminarPedidoPersonaArmado.php", response -> {
            try {
                // The notification target depends on the card type. Delivery orders use the person
                // field. Other orders use the text after the first "-" in the table label, so
                // "Terraza - 5" gives "5". If the label has no dash, the index access throws and
                // the catch refreshes instead.
                if (listaPedidos.get(pos).isDeliver()) {
                    ObtenerMeseros(listaPedidos.get(pos).getComanda(), listaPedidos.get(pos).getPersona());
                } else {
                    String[] Mesa = listaPedidos.get(pos).getReparto().split("-");
                    ObtenerMeseros(listaPedidos.get(pos).getComanda(), Mesa[1].trim());
                }
            } catch (Exception e) {
                refrescarPedidos();
                e.printStackTrace();
            }
        }, error -> {
            // On a network error the finish is logged and the list reloaded; Finalizar then resets
            // the flags.
            errorLogger.logError(error.toString(), "Armado_Pendientes.webServiceTerminarPedidoPersona");
            refrescarPedidos();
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

    @Override
    public void clickDeliversMonitor(int pos) {
        if (!bandActualizar) {
            // The previous bubble is unhighlighted and the new one highlighted. A new adapter is
            // set so the colours redraw, and the orders are reloaded.
            datosDeliver.get(lastposition).setColor(false);
            datosDeliver.get(pos).setColor(true);
            recyclerBurbujas.setAdapter(new AdaptadorMonitorDeliver(datosDeliver, activity, this));
            lastposition = pos;
            refrescarPedidos();
        }
    }

    public void refrescarPedidos() {
        // The toast and spinner are posted to the UI thread. The request starts only when no other
        // load is running, and ActivityMonitorArmado.con1 is reset to 0 first.
        if (!refrescando) {
            activity.runOnUiThread(() -> {
                Toast.makeText(activity, "Obteniendo datos", Toast.LENGTH_SHORT).show();
                ActivityMonitorArmado.progressBar.setVisibility(View.VISIBLE);
            });
            refrescando = true;
            ActivityMonitorArmado.con1 = 0;
            Monitor_Cocina_Reparto_Ultimate();
        }
    }

    public void Cargar() {
        ActivityMonitorArmado.SelectFragment(0);
    }

    public void Finalizar() {
        // The success message needs both numFragment equal to 0 and a non-empty list; every other
        // case shows the empty message.
        try {
            ActivityMonitorArmado.progressBar.setVisibility(View.GONE);
            if (ActivityMonitorArmado.numFragment == 0 && !listaPedidos.isEmpty()) {
                Toast.makeText(activity, "Datos Cargados con Exito", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, "Sin Comandas Existentes", Toast.LENGTH_SHORT).show();
            }
            // Both flags are cleared here, which unblocks finish clicks and bubble selection after
            // every load.
            cargabandera = false;
            bandActualizar = false;
            ActivityMonitorArmado.SelectFragment(3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Placed outside the try so that an exception in the UI calls above still allows later
        // refreshes.
        refrescando = false;
    }

    private void TerminarComandaDeliver(ArrayList<String> Reng, String Comanda, int Posicion) {
        // listaPedidosWBS is cleared here; it is refilled by the reload that follows the finish
        // chain.
        listaPedidosFiltrado.clear();
        listaPedidosWBS.clear();
        if (!cargabandera) {
            Cargar();
            cargabandera = true;
        }
        ArrayList<ModeloTerminarPedido> terminarJsons = new ArrayList<>();
        // One entry is created per row number of the order, so a card with three rows sends three
        // objects under "terminar".
        for (String reng : Reng) {
            terminarJsons.add(new ModeloTerminarPedido(Comanda, reng));
        }
        Gson gson = new Gson();
        String terminar = gson.toJson(terminarJsons);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://pos-server.example/wbs/TerminarPedidoVoleyJsonArmado.php", response -> {
            try {
                // Same target choice as in webServiceTerminarPedidoPersona: the person field for
                // delivery cards, otherwise the table number after the dash.
                if (listaPedidos.get(Posicion).isDeliver()) {
                    ObtenerMeseros(listaPedidos.get(Posicion).getComanda(), listaPedidos.get(Posicion).getPersona());
                } else {
                    String[] Mesa = listaPedidos.get(Posicion).getReparto().split("-");
                    ObtenerMeseros(listaPedidos.get(Posicion).getComanda(), Mesa[1].trim());
                }
            } catch (Exception e) {
                refrescarPedidos();
                e.printStackTrace();
            }
        }, error -> {
            errorLogger.logError(error.toString(), "Armado_Pendientes.TerminarComandaDeliver");
            // A failed finish does not reload the list. It only clears both flags, so the card
            // stays on screen and can be clicked again.
            Toast.makeText(activity, "Compruebe su conexion a internet", Toast.LENGTH_SHORT).show();
            cargabandera = false;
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

    private void ObtenerMeseros(String Comanda, String Persona) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://pos-server.example//wbs/ObtenerTokensMeserosVoley.php", response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("Monitor");
                String Token = "";
                // Each pass overwrites Token, so only the last element's token is sent. An empty
                // array sends an empty token.
                for (int i = 0; i < jsonArray.length(); i++) {
                    Token = jsonArray.getJSONObject(i).getString("token");
                }
                EnviarNotifiacion(Token, Persona);
            } catch (Exception e) {
                refrescarPedidos();
                e.printStackTrace();
            }
        }, error -> errorLogger.logError(error.toString(), "Armado_Pendientes.ObtenerMeseros")) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("comanda", Comanda);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    private void EnviarNotifiacion(String Token, String Persona) {
        // Success and error both reload the list. This is the last step of a finish, and the
        // reload ends in Finalizar, which resets the flags.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://pos-server.example//wbs/NotificacionMeserosVoley.php", response -> refrescarPedidos(), error -> refrescarPedidos()) {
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

    public void validarPedidos() {
        // When ComandasOrdenLlegadaReparto is set, orders are sorted by date and time. Otherwise
        // they keep the order of the server response.
        if (misprefe.getBoolean("ComandasOrdenLlegadaReparto", false)) {
            // 1 TreeMap se encarga de ordenar automáticamente las llaves de menor a mayor
            TreeMap<Long, ArrayList<ModeloMonitorColor>> mapaOrdenado = new TreeMap<>();

            for (ModeloMonitorColor pedido : listaPedidosWBS) {
                // Concatenamos fecha y hora -> ej: "20260311" + "135354" = "20260311135354"
                String fechaComparable = pedido.getFecha().replace("-", "");
                String horaComparable = pedido.getHora().replace(":", "");
                // Removing the separators from "yyyy-MM-dd" and "HH:mm:ss" gives a 14-digit number
                // whose numeric order matches chronological order.
                long llaveOrden = Long.parseLong(fechaComparable + horaComparable);
                // Guardamos el pedido en el mapa ordenado
                ArrayList<ModeloMonitorColor> grupo = mapaOrdenado.get(llaveOrden);
                if (grupo == null) {
                    grupo = new ArrayList<>();
                    mapaOrdenado.put(llaveOrden, grupo);
                }
                grupo.add(pedido);
            }
            // Limpiamos la lista principal una sola vez y la llenamos con los datos ya ordenados
            listaPedidos.clear();
            for (ArrayList<ModeloMonitorColor> grupo : mapaOrdenado.values()) {
                listaPedidos.addAll(grupo);
            }
        } else {
            listaPedidos.clear();
            listaPedidos.addAll(listaPedidosWBS);
        }
        // validarPedidos also runs after parse and network errors, so the count, spinner and flags
        // are always updated through Finalizar.
        adaptadorPedidos.notifyDataSetChanged();
        ContadorItems.setText(String.valueOf(listaPedidos.size()));
        Finalizar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The speech queue is stopped and the push observer removed, so no callbacks reach this
        // fragment once it is destroyed.
        t1.stop();
        MyFirebaseMessagingService.getInstance().removeObserver(this);
    }

    @Override
    public void onDatosObtenidos(RemoteMessage message) {
        Log.e("onDatosObtenidos: ", "Llegó una notificación: " + message.getData());
        // Only the "body" field is checked. A message containing "Nuevo pedido por hacer" triggers
        // a reload; all others are only logged.
        String titulo = message.getData().get("body");
        if (titulo.contains("Nuevo pedido por hacer")) {
            refrescarPedidos();
        }
    }

    public void Monitor_Cocina_Reparto_Ultimate() {
        // The list is cleared before the request, so a failed request leaves it empty when
        // validarPedidos copies it.
        listaPedidosWBS.clear();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://pos-server.example/wbs/Monitor_Cocina_Armado_Ultimate.php", response -> {
            try {
                Log.e("Monitor_Cocina_Reparto_Ultimate: ", response);
                JSONObject jsonObject = new JSONObject(response);
                // "Monitor" is an array of arrays. Each inner array holds the rows of one order,
                // and each row is one item for one person.
                JSONArray jsonArray = jsonObject.getJSONArray("Monitor");
                JSONArray jsonArrayProductos;
                String DetallePedido = "", Fecha = "", Hora = "", NumeroMesa = "", Area = "", Personames = "", Renglon, Comanda = "";
                int AnuncioPedido = 0, PedidoTerminado = 0, Cancelado, PrimerPedido = 0, TurnoDeliver = 0;
                ArrayList<String> Personas = new ArrayList<>();
                ArrayList<String> Pedido = new ArrayList<>();
                ArrayList<String> Renglones = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonArrayProductos = jsonArray.getJSONArray(i);
                    int Persona = 0, Deliver = 0;
                    int Concurrencia = 0;
                    for (int x = 0; x < jsonArrayProductos.length(); x++) {
                        JSONObject jsonObject1 = jsonArrayProductos.getJSONObject(x);

                        // A change in Persona closes the previous person's text and opens a new
                        // group. The rows are therefore read as grouped by person, and Persona
                        // restarts at 0 for each order.
                        if (Persona != jsonObject1.getInt("Persona")) {
                            if (!DetallePedido.isEmpty()) {
                                Pedido.add(DetallePedido);
                                DetallePedido = "";
                            }
                            Persona = jsonObject1.getInt("Persona");
                            Personas.add(jsonObject1.getString("Persona"));
                        }

                        Cancelado = jsonObject1.getInt("Cancelado");

                        String Observaciones = jsonObject1.getString("Observaciones").trim();

                        // A row with Cantidad 2.0, Descripcion "Taco" and Observaciones "sin
                        // cebolla" adds "2 Taco [sin cebolla] \n". A cancelled row ends with
                        // "{Cancelado}" instead of a bare newline.
                        DetallePedido += (int) jsonObject1.getDouble("Cantidad") + " ";
                        if (Observaciones.isEmpty())
                            DetallePedido += jsonObject1.getString("Descripcion") + " ";
                        else
                            DetallePedido += jsonObject1.getString("Descripcion") + " [" + jsonObject1.getString("Observaciones") + "] ";

                        if (Cancelado == 1)
                            DetallePedido += "{Cancelado}\n";
                        else
                            DetallePedido += "\n";

                        //Hora
                        JSONObject objFecha = jsonObject1.getJSONObject("Fecha");
                        // A value of the form "yyyy-MM-dd HH:mm:ss.ffffff" splits at the space
                        // into the date and the time, and the fraction after the dot is dropped.
                        Fecha = objFecha.getString("date");
                        String[] Fenvio = Fecha.split(" "); //Fecha y la hora
                        Fecha = Fenvio[0];
                        Hora = Fenvio[1].split("\\.")[0];
                        Renglon = jsonObject1.getString("Renglon");
                        // Every row number is collected, so a whole-order or per-person finish
                        // sends all rows of the order.
                        Renglones.add(Renglon);
                        NumeroMesa = jsonObject1.getString("Mesa");

                        // A non-empty area gets the suffix " - ", so the table label becomes
                        // "Terraza - 5", or just "5" when the area is null or empty.
                        if (jsonObject1.isNull("Area"))
                            Area = "";
                        else
                            Area = jsonObject1.getString("Area");
                        if (!Area.isEmpty())
                            Area += " - ";
                        // The waiter name comes from Usuario, then from Mesero, or is empty when
                        // both are null.
                        if (jsonObject1.isNull("Usuario")) {
                            if (jsonObject1.isNull("Mesero")) {
                                Personames = "";
                            } else {
                                Personames = jsonObject1.getString("Mesero");
                            }
                        } else {
                            Personames = jsonObject1.getString("Usuario");
                        }
                        // These header values are overwritten on every row, so the last row of the
                        // order decides the values stored on the card.
                        Comanda = jsonObject1.getString("Comanda");
                        if (jsonObject1.isNull("Concurrencia"))
                            Concurrencia = 0;
                        else
                            Concurrencia = jsonObject1.getInt("Concurrencia");

                        if (jsonObject1.isNull("PrimerPedido"))
                            PrimerPedido = 0;
                        else
                            PrimerPedido = jsonObject1.getInt("PrimerPedido");

                        if (jsonObject1.isNull("Deliver"))
                            Deliver = 0;
                        else
                            Deliver = jsonObject1.getInt("Deliver");

                        if (jsonObject1.isNull("turnoDeliver"))
                            TurnoDeliver = 0;
                        else
                            TurnoDeliver = jsonObject1.getInt("turnoDeliver");

                        AnuncioPedido = jsonObject1.getInt("Anuncio");

                        PedidoTerminado = jsonObject1.getInt("Pedido");
                    }
                    // Saves the last person's text, which the Persona-change check above does not
                    // close.
                    if (!DetallePedido.isEmpty()) {
                        Pedido.add(DetallePedido);
                    }
                    // New lists are created right after this line for the next order, so the lists
                    // given to this card are not changed by later rows.
                    listaPedidosWBS.add(new ModeloMonitorColor(Personames, Area + NumeroMesa, Fecha, Hora, Comanda, Pedido, Personas, Renglones, Deliver == 1, Concurrencia, PrimerPedido, "0", TurnoDeliver, AnuncioPedido, PedidoTerminado));
                    DetallePedido = "";
                    Personas = new ArrayList<>();
                    Pedido = new ArrayList<>();
                    Renglones = new ArrayList<>();
                }
                validarPedidos();
            } catch (JSONException e) {
                validarPedidos();
                e.printStackTrace();
                Toast.makeText(activity,e.toString(),Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            errorLogger.logError(error.toString(), "Armado_Pendientes.obtenerPedidosCocina");
            validarPedidos();
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, " + (error));
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The user, mode and database values taken in Init are sent with every monitor
                // request.
                params.put("usuario", Usuario);
                params.put("Modo", modo);
                params.put("basedatos", BaseDatos);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }
}
