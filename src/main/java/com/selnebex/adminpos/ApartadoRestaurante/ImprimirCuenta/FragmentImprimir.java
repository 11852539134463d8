/*
 * Builds and prints a pre-bill for one restaurant table from a chain of Volley POST requests, each
 * started from the previous one's response. The chain runs ObtenerComanda, ObtenerComandaDetalle,
 * MaximoPersonas, obtenerBuffetPrecioComanda, PedidosPersonas and then tipodeimpresion, filling
 * shared lists and fields that the ticket builders read at the end. The same chain serves two
 * callers. mesaSeleccionada sets isClicked so it only shows the table total. empezar clears it so
 * the ticket is sent to the printer, either as one bill or split by person depending on bandera.
 * When the business setting IC is 1, a per-table flag in SharedPreferences allows only one
 * printing.
 */
package com.selnebex.adminpos.ApartadoRestaurante.ImprimirCuenta;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.ApartadoMiNegocio.ConfigurarImpresora.ActivityConfigurarImpresora;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.CarritoComandas;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.CuentasPersonas;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Models.ModeloBuffetEscrituraTicket;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Models.ModeloBuffetTicket;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Models.PersonasPedidosModel;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.Herramientas;
import com.selnebex.adminpos.Utils.PrinterDriver;
import com.selnebex.adminpos.Utils.PrinterDriverSingleton;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentImprimir extends Fragment {
    //Proyecto
    private Activity activity;
    /**
     * boton_imprimir opens printer setup. eltotal only warns when no table is chosen.
     */
    private Button boton_imprimir, eltotal;
    /**
     * texto names the selected table. probando shows the computed total after the detail request
     * returns.
     */
    private TextView texto, probando;

    //Listas
    private final ArrayList<CuentasPersonas> persona = new ArrayList<>();
    /**
     * Flat list read in groups of three: quantity, description, amount. Every builder and
     * calcularTotalVentas depend on this layout, so each addition must push exactly three strings.
     */
    private final ArrayList<String> ticket = new ArrayList<>();
    /**
     * One entry per row of the MaximoPersonas response, pairing the order code with a person
     * count. It is serialized with Gson and sent to the per-person orders endpoint.
     */
    private final ArrayList<PersonasPedidosModel> Personass = new ArrayList<>();
    /**
     * Request payload listing persons 1 to Personas for the current order, rebuilt on each buffet
     * lookup.
     */
    private final ArrayList<ModeloBuffetTicket> listabuffets = new ArrayList<>();
    /**
     * Buffet rows with a positive id, each tagged with the person number it belongs to. Both
     * ticket builders print them.
     */
    private final ArrayList<ModeloBuffetEscrituraTicket> listaBuffetImprimir = new ArrayList<>();

    //Enteros
    private int Personas;
    /**
     * Counts items returned with a price of zero while reading per-person orders. It is
     * incremented but never reset in this class.
     */
    public int bndBft = 0;
    /**
     * Zero means no table is selected, and empezar and the eltotal click both check for it.
     */
    private int idmesa = 0;

    //String
    private String mesa;
    /**
     * comandaticket is the order code. Later requests and the printed-state update send it as a
     * parameter.
     */
    private String fechaticket = "", comandaticket = "", area;

    //Boleanas
    private boolean bandera, isClicked = false;

    //Propina Model
    private double Propina = 0;
    /**
     * Propina is a percentage loaded from the business settings. A value of zero or below leaves
     * the tip block off both tickets.
     */
    private String nombrePropina = "";

    //CobroServicio
    private String CobroServicio = "";
    /**
     * These three values come from the order header. A CobroServicio of "1" adds a service-charge
     * row computed as PorcentajeServicio percent of the item total.
     */
    private String DescripcionServicio = "";
    private String PorcentajeServicio = "";
    private double totalServicio = 0;
    /**
     * Set from the ObtenerIC response. When it is 1, each table can be printed only once.
     */
    private int IC = 0;

    //Objeto
    private PrinterDriver printerDriver;
    /**
     * Must be set through setListener before a print, because the printed-state callback calls it
     * unconditionally.
     */
    private ListenerFragmentImprimir listener;

    /**
     * Running item total, including the service charge, shown on screen. It is reset at the start
     * of each detail request.
     */
    private double totalTicketv = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The returned view is what the Fragment displays, and Init also starts the settings and
        // IC requests.
        return Init(inflater, container);
    }

    private View Init(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_imprimir_cuenta, container, false);
        activity = getActivity();
        //Init UI Componentes
        texto = view.findViewById(R.id.textoimprimir);
        probando = view.findViewById(R.id.Averqsale);
        eltotal = view.findViewById(R.id.vertotal);
        boton_imprimir = view.findViewById(R.id.boton_imprimir);
        // The two print buttons differ only in bandera, which tipodeimpresion reads to pick the
        // full or split ticket.
        Button PrintTicketComplete = view.findViewById(R.id.imprimir);
        Button PrintTicketSplit = view.findViewById(R.id.imprimirSeparado);

        PrintTicketComplete.setOnClickListener(clickedView -> {
            bandera = true;
            empezar();
        });

        PrintTicketSplit.setOnClickListener(clickedView -> {
            bandera = false;
            empezar();
        });
        // false here means a chain started later by empezar ends in printing, not in preview.
        isClicked = false;
        printerDriver = PrinterDriverSingleton.getInstance(activity);
        // Both requests run on each view creation, so Propina and IC reflect the server settings
        // when a print starts. Until their responses arrive, Propina and IC keep their defaults of
        // 0.
        ObtenerDatosAjustes();
        ObtenerIC();
        boton_imprimir.setOnClickListener(clickedView -> {
            Intent intent = new Intent(activity, ActivityConfigurarImpresora.class);
            // The extra holds the literal text "nombreUsuario", not a variable.
            intent.putExtra("usuario", "nombreUsuario");
            startActivity(intent);
        });
        eltotal.setOnClickListener(clickedView -> {
            if(idmesa == 0){  Toast.makeText(activity, "No hay mesa seleccionada", Toast.LENGTH_SHORT).show();   }
        });
        return view;
    }

    /**
     * Called from outside the fragment when a table is picked. It expects Init to have run, since
     * it writes to the views directly.
     */
    public void mesaSeleccionada(int idMesa, String nombreMesa, String nombreArea) {
        idmesa = idMesa;
        mesa = nombreMesa;
        texto.setText("Imprimir cuenta de la mesa: " + mesa);
        area = nombreArea;
        eltotal.setVisibility(View.VISIBLE);
        probando.setVisibility(View.GONE);
        probando.setText("");

        boton_imprimir.setVisibility(View.GONE);
        eltotal.setVisibility(View.GONE);
        probando.setVisibility(View.VISIBLE);
        // true makes tipodeimpresion only build the ticket, keeping the screen total without
        // printing or marking the bill as printed.
        isClicked = true;

        // Clearing both lists before a new chain keeps rows from a previous table out of the
        // totals.
        persona.clear();
        ticket.clear();
        ObtenerComanda();
    }

    /**
     * Print entry point for both buttons.
     */
    private void empezar() {

        // With the one-print lock on, a stored true for "mesa_<id>" ends the request here before
        // any network call. The flag is written in tipodeimpresion.
        if (IC == 1) {
            SharedPreferences prefs = activity.getSharedPreferences("MesasPrefs", Context.MODE_PRIVATE);
            boolean esImpresa = prefs.getBoolean("mesa_" + idmesa, false);

            if (esImpresa) {
                Toast.makeText(activity, "La cuenta ya fue impresa, No puedes volver a imprimr", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (idmesa == 0) {
            Toast.makeText(activity, "No hay mesa seleccionada", Toast.LENGTH_SHORT).show();
            return;
        }
        persona.clear();
        ticket.clear();
        // false routes this chain to actual printing when it finishes.
        isClicked = false;
        ObtenerComanda();
    }

    private void ObtenerIC() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servidor-pos.example/wbs/ObtenerIC.php", response -> {
            try {
                JSONObject json = new JSONObject(response);
                JSONArray JsonArray = json.getJSONArray("Negocio");
                for (int b = 0; b < JsonArray.length(); b++) {
                    JSONObject jsonobject = JsonArray.getJSONObject(b);
                    // With several rows, the last row's IC wins. A null IC counts as 0.
                    IC = jsonobject.isNull("IC") ? 0 : jsonobject.getInt("IC");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                // This endpoint uses the parameter key "BaseDatos". ObtenerComanda uses lowercase
                // "basedatos", and each endpoint expects its own spelling.
                parametros.put("BaseDatos", Admin_Menu.basedatos_aux);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    private void ObtenerComanda() {
        // The dialog opened here stays open across the chained requests. Each failure branch, and
        // tipodeimpresion at the end, dismisses it.
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servidor-pos.example/wbs/ObtenerComandaVoley.php", response -> {
            try {
                JSONObject json = new JSONObject(response);
                // The server sends the literal "null" when the table has no open order. The dialog
                // is then closed and the chain stops.
                if (!json.getString("Imprimir").equals("null")) {
                    JSONArray JsonArray = json.getJSONArray("Imprimir");
                    if (JsonArray.length() != 0) {
                        // For several rows, the fields end with the values of the last row.
                        for (int b = 0; b < JsonArray.length(); b++) {
                            JSONObject jsonobject = JsonArray.getJSONObject(b);
                            comandaticket = jsonobject.getString("Comanda");
                            String fecha = jsonobject.getJSONObject("Fecha").getString("date");
                            // Keeps the text before the first dot, which drops the fractional
                            // seconds from the timestamp.
                            fechaticket = fecha.split("\\.")[0];
                            // optString returns an empty string for missing keys, so a missing
                            // CobroServicio simply turns off the service charge.
                            CobroServicio = jsonobject.optString("CobroServicio");
                            DescripcionServicio = jsonobject.optString("DescripcionServicio");
                            PorcentajeServicio = jsonobject.optString("PorcentajeServicio");
                        }
                        // An empty "Comanda" stops the chain here. The progress dialog opened
                        // above is then closed.
                        if (comandaticket.isEmpty()) {
                            Toast.makeText(activity, "Ocurrio un problema", Toast.LENGTH_SHORT).show();
                            DialogUtils.dismissProgressDialog(activity);
                        } else {
                            ObtenerComandaDetalle();
                        }
                    } else {
                        DialogUtils.dismissProgressDialog(activity);
                    }
                } else {
                    DialogUtils.dismissProgressDialog(activity);
                }
            } catch (Exception e) {
                Log.d("Error.Response", String.valueOf(e));
                System.out.println("Error.Response, " + e);
                Toast.makeText(activity, String.valueOf(e), Toast.LENGTH_SHORT).show();
                DialogUtils.dismissProgressDialog(activity);
            }
        }, error -> {
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, " + String.valueOf(error));
            Toast.makeText(activity, String.valueOf(error), Toast.LENGTH_SHORT).show();
            DialogUtils.dismissProgressDialog(activity);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("basedatos", Admin_Menu.basedatos_aux);
                // Volley calls getParams when it builds the body, so idmesa is read at send time.
                parametros.put("mesa", String.valueOf(idmesa));
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    private void ObtenerComandaDetalle() {
        // Reset here because each chain rebuilds the total from scratch.
        totalTicketv = 0;
        StringRequest peticion = new StringRequest(Request.Method.POST, "https://www.servidor-pos.example/wbs/ObtenerComandaDetallesVoley.php", response -> {
            try {
                JSONObject jsonResponse = new JSONObject(response);
                // optJSONArray returns null when "Imprimir" is missing or not an array, and the
                // dialog is then closed with no ticket.
                JSONArray jsonArray = jsonResponse.optJSONArray("Imprimir");

                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int b = 0; b < jsonArray.length(); b++) {
                        JSONObject jsonobject = jsonArray.getJSONObject(b);
                        ticket.add(jsonobject.getString("Cantidad"));
                        ticket.add(jsonobject.getString("Descripcion"));
                        double precio = Herramientas.StringParseToDouble(jsonobject.getString("Importe"));
                        // Items with no positive amount still take a row, but with "0.0" and no
                        // effect on the total. This keeps the three-string grouping intact.
                        if (precio > 0) {
                            ticket.add(jsonobject.getString("Importe"));
                            totalTicketv += precio;
                        } else {
                            ticket.add("0.0");
                        }
                    }

                    if (CobroServicio.equals("1")) {
                        // Percentage of the item total. For example, items worth 250 with
                        // PorcentajeServicio "10" give 0.10 × 250 = 25, which is added as a row of
                        // quantity "1". The screen total becomes 275.
                        totalServicio = (Double.parseDouble(PorcentajeServicio) / 100) * totalTicketv;
                        ticket.add("1");
                        ticket.add(DescripcionServicio);
                        ticket.add(Herramientas.StringFormatterNumber(totalServicio));
                        totalTicketv += totalServicio;
                    }

                    probando.setText("Total: " + Herramientas.StringFormatterNumber(totalTicketv));
                    // Starts the next request. The progress dialog stays open until the chain
                    // ends.
                    MaximoPersonas(comandaticket);
                } else {
                    DialogUtils.dismissProgressDialog(activity);
                }
            } catch (Exception e) {
                Log.d("Error.Response", String.valueOf(e));
                Toast.makeText(activity, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                DialogUtils.dismissProgressDialog(activity);
            }
        }, error -> {
            Log.d("Error.Response", String.valueOf(error));
            Toast.makeText(activity, "Error de conexi\u00f3n: " + error.getMessage(), Toast.LENGTH_SHORT).show();
            DialogUtils.dismissProgressDialog(activity);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("comanda", comandaticket);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(peticion);
    }

    /**
     * Json is the Gson text of Personass. The response's "Personas" array is indexed by person, so
     * index i is person i + 1.
     */
    private void PedidosPersonas(final String Json) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servidor-pos.example/wbs/PedidosPersonasVoleyJson.php", response -> {
            try {
                // One list is created before the loop and passed to every CuentasPersonas below.
                // crear_tiketSeparado therefore filters items by matching person number.
                ArrayList<CarritoComandas> cuentaPersona = new ArrayList<>();
                JSONObject jsonResponse = new JSONObject(response);
                JSONArray jsonArrayPersonas = jsonResponse.getJSONArray("Personas");

                // Recorrer todas las personas
                for (int i = 0; i < jsonArrayPersonas.length(); i++) {
                    // A "null" entry means that person has no items and gets no account. The
                    // numbering of the others is unaffected.
                    if (!jsonArrayPersonas.getString(i).equals("null")) {
                        JSONArray jsonArrayItems = jsonArrayPersonas.getJSONArray(i);

                        // Recorrer los items de cada persona
                        for (int j = 0; j < jsonArrayItems.length(); j++) {
                            JSONObject jsonObjectItem = jsonArrayItems.getJSONObject(j);
                            // Zero or negative prices are stored as 0 and counted in bndBft.
                            if (Herramientas.StringParseToDouble(jsonObjectItem.getString("Precio")) > 0) {
                                cuentaPersona.add(new CarritoComandas(jsonObjectItem.getString("Descripcion"), i + 1, jsonObjectItem.getDouble("Precio"), jsonObjectItem.getDouble("Cantidad"), null, "", 0));
                            } else {
                                cuentaPersona.add(new CarritoComandas(jsonObjectItem.getString("Descripcion"), i + 1, 0, jsonObjectItem.getDouble("Cantidad"), null, "", 0));
                                bndBft++;
                            }
                        }
                        persona.add(new CuentasPersonas(i + 1, cuentaPersona));
                    }
                }

                if (CobroServicio.equals("1")) {// 1 si
                    // The service row uses person number 0 and the totalServicio computed in
                    // ObtenerComandaDetalle. It is inserted at index 0 so it prints as the first
                    // section of the split ticket.
                    cuentaPersona.add(new CarritoComandas(DescripcionServicio, 0, totalServicio, 1, null, "", 0));
                    persona.add(0, new CuentasPersonas(0, cuentaPersona));     //si entra se guardara el servicio en persona 0
                }

                // Reached only after all lists are filled, so the ticket builders see complete
                // data.
                tipodeimpresion();
            } catch (Exception e) {
                Log.d("Error.Response", String.valueOf(e));
                System.out.println("Error.Response, " + e);
                Toast.makeText(activity, String.valueOf(e), Toast.LENGTH_LONG).show();
                DialogUtils.dismissProgressDialog(activity);
            }
        }, error -> {
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, " + String.valueOf(error));
            Toast.makeText(activity, String.valueOf(error), Toast.LENGTH_LONG).show();
            DialogUtils.dismissProgressDialog(activity);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("comanda", Json);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    private void MaximoPersonas(String Comanda) {
        Personass.clear();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servidor-pos.example/wbs/MaximoPersonasVoley.php", response -> {
            try {
                JSONObject json = new JSONObject(response);
                // A "Persona" value of "null", or an empty array, ends the chain here without
                // starting the buffet request.
                if (!json.getString("Persona").equals("null")) {
                    JSONArray JsonArray = json.getJSONArray("Persona");
                    if (JsonArray.length() != 0) {
                        for (int b = 0; b < JsonArray.length(); b++) {
                            JSONObject jsonobject = JsonArray.getJSONObject(b);
                            // Personas keeps the last "Mensaje" value. That value sets how many
                            // persons obtenerBuffetPrecioComanda queries.
                            Personas = jsonobject.getInt("Mensaje");
                            Personass.add(new PersonasPedidosModel(comandaticket, String.valueOf(Personas)));
                        }
                        // Called once after the loop, not per row.
                        obtenerBuffetPrecioComanda();
                    }
                }
            } catch (Exception e) {
                Log.d("Error.Response", String.valueOf(e));
                System.out.println("Error.Response, " + e);
                Toast.makeText(activity, String.valueOf(e), Toast.LENGTH_SHORT).show();
                DialogUtils.dismissProgressDialog(activity);
            }
        }, error -> {
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, " + String.valueOf(error));
            Toast.makeText(activity, String.valueOf(error), Toast.LENGTH_SHORT).show();
            DialogUtils.dismissProgressDialog(activity);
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

    private void obtenerBuffetPrecioComanda() {
        listabuffets.clear();
        listaBuffetImprimir.clear();
        // Persons are numbered from 1. With Personas equal to 3, the payload holds entries for
        // "1", "2" and "3".
        for (int i = 0; i < Personas; i++) {
            listabuffets.add(new ModeloBuffetTicket(comandaticket, String.valueOf(i + 1), Admin_Menu.basedatos_aux));
        }
        Gson gson = new Gson();
        // Serialized before the request is built. getParams sends this fixed text, even if
        // listabuffets changes later.
        String listaJSON = gson.toJson(listabuffets);
        StringRequest stringrequest = new StringRequest(Request.Method.POST, "https://www.servidor-pos.example/wbs/ObtenerBuffetPrecioComanda.php", response -> {
            try {
                JSONObject jsonResponse = new JSONObject(response);
                JSONArray jsonArrayPersonas = jsonResponse.getJSONArray("Monitor");

                // Iterar a través del primer nivel, que es "Monitor"
                for (int i = 0; i < jsonArrayPersonas.length(); i++) {
                    JSONArray persona = jsonArrayPersonas.getJSONArray(i);
                    // Iterar a través de cada persona
                    for (int j = 0; j < persona.length(); j++) {
                        JSONObject item = persona.getJSONObject(j);
                        // Rows with id_BFT of 0 or less carry no buffet and are skipped.
                        if (item.getInt("id_BFT") > 0) {
                            listaBuffetImprimir.add(new ModeloBuffetEscrituraTicket(item.getInt("id_BFT"), item.getString("descripcion"), item.getString("precio"), item.getInt("persona")));
                        }
                    }
                }
            } catch (Exception e) {
                // A parse failure here is only logged. The chain still continues to
                // PedidosPersonas below, with whatever buffet rows were read.
                Log.d("Error.Response", String.valueOf(e));
            }
            // Runs after the try block so that per-person orders load whether or not the buffet
            // response parsed.
            PedidosPersonas(gson.toJson(Personass));
        }, error -> {
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, " + String.valueOf(error));
            Toast.makeText(activity, String.valueOf(error), Toast.LENGTH_SHORT).show();
            DialogUtils.dismissProgressDialog(activity);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("buffet", listaJSON);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringrequest);
    }

    /**
     * Last step of the chain. The progress dialog is closed before the two branches.
     */
    private void tipodeimpresion() {
        DialogUtils.dismissProgressDialog(activity);

        if (isClicked) {
            // Preview path: the text is built and discarded, and isClicked is reset so that later
            // print chains take the printing path.
            crear_ticket();
            isClicked = false;
        } else {
            // Marks the order as printed on the server before sending to the printer. Its response
            // refreshes tables through the listener.
            CambiarEstadoCuentaImpresa();
            if (bandera) {
                // bandera true prints one combined bill. false prints a bill split by person.
                printerDriver.printTicket(crear_ticket(), activity, false, false, true, true);

            } else {
                printerDriver.printTicket(crear_tiketSeparado(), activity, false, false, true, true);
            }
            // The printed flag for the one-print lock is written once the chain reaches printing.
            if (IC == 1) {
                // Written after the print call, so the empezar check blocks a second print of this
                // table.
                SharedPreferences prefs = activity.getSharedPreferences("MesasPrefs", Context.MODE_PRIVATE);
                prefs.edit().putBoolean("mesa_" + idmesa, true).apply();
            }
        }
    }

    /**
     * Reads only the third string of each group of three, so the list length must be a multiple of
     * three. For example, ["2","Soda","30","1","Pie","45"] adds 30 and 45 to give 75.
     */
    public double calcularTotalVentas(ArrayList<String> arrayList) {//CALCULAR EL TOTAL DE LA CUENTA
        double total = 0.0;
        for (int i = 0; i < arrayList.size(); i += 3) {
            total += Herramientas.StringParseToDouble(arrayList.get(i + 2));
        }
        return total;
    }

    private void ObtenerDatosAjustes() {
        // This dialog is closed on success, on JSON failure and on network error.
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        StringRequest peticion = new StringRequest(Request.Method.POST, "https://www.servidor-pos.example/wbs/ObtenerAjustesNegocios.php", response -> {
            try {
                JSONObject jsonResponse = new JSONObject(response);
                if (!jsonResponse.isNull("Negocio")) {
                    JSONArray jsonArray = jsonResponse.getJSONArray("Negocio");
                    for (int b = 0; b < jsonArray.length(); b++) {
                        JSONObject jsonObjectAjustes = jsonArray.getJSONObject(b);
                        // With several rows, the last row's values win.
                        Propina = jsonObjectAjustes.getDouble("Propina");
                        // A null or empty name falls back to "Propina Sugerida".
                        nombrePropina = (jsonObjectAjustes.isNull("NombrePropina") || jsonObjectAjustes.getString("NombrePropina").isEmpty())
                                ? "Propina Sugerida"
                                : jsonObjectAjustes.getString("NombrePropina");
                    }
                }
                DialogUtils.dismissProgressDialog(activity);
            } catch (JSONException e) {
                DialogUtils.dismissProgressDialog(activity);
            }
        }, error -> {
            DialogUtils.dismissProgressDialog(activity);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("BaseDatos", Admin_Menu.basedatos_aux);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(peticion);
    }

    /**
     * Builds the combined ticket text. The "[C]" prefix and the separator lines are markup
     * understood by the printer driver.
     */
    private String crear_ticket() {
        ArrayList<String> buffetTicket = new ArrayList<>();
        String result = "";
        // Agregar información inicial
        result += "Area: " + area + "\n";
        result += "Mesa: " + mesa + "\n";
        result += "Fecha: " + fechaticket + "\n";
        result += PrinterDriverSingleton.getInstance(activity).separador();

        double total = 0.0;

        // Agregar ventas
        if (!ticket.isEmpty()) {
            result += PrinterDriverSingleton.getInstance(activity).imprimirFormatoVenta3Columnas(ticket);
            // The total is recomputed from the ticket list, so it includes the service-charge row
            // added in ObtenerComandaDetalle.
            total += calcularTotalVentas(ticket);
        }

        // Agregar buffet
        if (!listaBuffetImprimir.isEmpty()) {
            for (int i = 0; i < listaBuffetImprimir.size(); i++) {
                // Buffet rows use quantity "0" only for display. Their price is still summed,
                // because calcularTotalVentas reads only the amount column.
                buffetTicket.add("0"); // Cantidad
                buffetTicket.add(listaBuffetImprimir.get(i).getDescripcion()); // Descripción
                buffetTicket.add(listaBuffetImprimir.get(i).getPrecio()); // Precio
            }
            result += PrinterDriverSingleton.getInstance(activity).imprimirFormatoVenta3Columnas(buffetTicket);
            total += calcularTotalVentas(buffetTicket);
        }

        result += PrinterDriverSingleton.getInstance(activity).separador();
        result += "Total: " + Herramientas.StringFormatterNumber(total) + "\n";

        // Agregar propina si existe
        if (Propina > 0) {
            result += PrinterDriverSingleton.getInstance(activity).separador();
            result += "[C]" + nombrePropina + "\n";
            // Tip is the percentage of the total. For example, a total of 300 with Propina 10
            // prints 30 and then a final total of 330.
            result += "[C]" + Herramientas.StringFormatterNumber(Propina) + "% | " + Herramientas.StringFormatterMoney(total * (Propina / 100)) + "\n";
            result += PrinterDriverSingleton.getInstance(activity).separador();
            result += "Total: " + Herramientas.StringFormatterMoney(total * (1 + (Propina / 100)));
        }

        result += "\n\n\n";
        result += "[C]ESTE NO ES UN TICKET DE VENTA";

        return result;
    }

    /**
     * Builds the split ticket as one section per entry in persona, with person 0 holding the
     * service charge when it applies.
     */
    private String crear_tiketSeparado() {
        StringBuilder result = new StringBuilder();
        result.append("Area: ").append(area).append("\n");
        result.append("Mesa: ").append(mesa).append("\n");
        result.append("Fecha: ").append(fechaticket).append("\n");
        result.append(PrinterDriverSingleton.getInstance(activity).separador());

        double totalGeneral = 0.0;

        // Procesar las cuentas de las personas
        for (int i = 0; i < persona.size(); i++) {
            result.append("[C]Persona ").append(persona.get(i).getPersona()).append("\n");
            result.append(PrinterDriverSingleton.getInstance(activity).separador());

            ArrayList<CarritoComandas> contenido = persona.get(i).getobjetoContenido();
            if (!contenido.isEmpty()) {
                ArrayList<String> valores = new ArrayList<>();

                // Filtrar y agregar los datos de los contenidos que correspondan a la persona
                for (int j = 0; j < contenido.size(); j++) {
                    // Keeps only items whose id equals this person's number, because the item list
                    // may hold rows of other persons.
                    if (persona.get(i).getPersona() == contenido.get(j).getId()) {
                        valores.add(contenido.get(j).getCantidad() + ""); // Cantidad
                        valores.add(contenido.get(j).getDescripcion()); // Descripción
                        // The amount is quantity times unit price. For example, 2 items at 15 give
                        // 30.0.
                        valores.add(String.valueOf(contenido.get(j).getCantidad() * contenido.get(j).getPrecio())); // Precio total
                    }
                }

                result.append(PrinterDriverSingleton.getInstance(activity).imprimirFormatoVenta3Columnas(valores)).append("\n");

                // Calcular el total de ventas para la persona
                double totalPersona = calcularTotalVentas(valores);
                result.append("Total Persona ").append(persona.get(i).getPersona()).append(": ").append(Herramientas.StringFormatterNumber(totalPersona)).append("\n");
                result.append(PrinterDriverSingleton.getInstance(activity).separador());

                totalGeneral += totalPersona;
            }

            // Añadir información de buffet si existe
            if (!listaBuffetImprimir.isEmpty()) {
                ArrayList<String> valoresBuffet = new ArrayList<>();
                for (int j = 0; j < listaBuffetImprimir.size(); j++) {
                    if (listaBuffetImprimir.get(j).getPersona() == persona.get(i).getPersona()) {  // Comparamos con el número de persona
                        valoresBuffet.add("0"); // Cantidad
                        valoresBuffet.add(listaBuffetImprimir.get(j).getDescripcion()); // Descripción del buffet
                        valoresBuffet.add(listaBuffetImprimir.get(j).getPrecio()); // Precio del buffet
                    }
                }
                result.append(PrinterDriverSingleton.getInstance(activity).imprimirFormatoVenta3Columnas(valoresBuffet));
                totalGeneral += calcularTotalVentas(valoresBuffet);
            }
        }

        // Mostrar el total a pagar
        result.append("Total a pagar: ").append(Herramientas.StringFormatterNumber(totalGeneral)).append("\n");

        // Añadir propina si existe
        if (Propina > 0) {
            result.append(PrinterDriverSingleton.getInstance(activity).separador());
            result.append("[C]").append(nombrePropina).append("\n");
            result.append("[C]").append(Herramientas.StringFormatterNumber(Propina)).append("% | ")
                    .append(Herramientas.StringFormatterMoney(totalGeneral * (Propina / 100))).append("\n");
            result.append(PrinterDriverSingleton.getInstance(activity).separador());
            // Same tip arithmetic as the combined ticket, applied to the sum of all person
            // sections.
            result.append("Total: ").append(Herramientas.StringFormatterMoney(totalGeneral * (1 + (Propina / 100))));
        }

        result.append("\n\n\n[C]ESTE NO ES UN TICKET DE VENTA");
        return result.toString();

    }

    /**
     * Sends Estado "1" for the current order. Success and error both call
     * listener.actualizarMesas, so the table list refreshes either way.
     */
    private void CambiarEstadoCuentaImpresa() {

        StringRequest stringRequestt = new StringRequest(Request.Method.POST, "https://www.servidor-pos.example/wbs/CambiarEstadoCuentaImpresa.php", response -> listener.actualizarMesas(), error -> listener.actualizarMesas()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("Comanda", comandaticket);
                parametros.put("BaseDatos", Admin_Menu.basedatos_aux);
                parametros.put("Estado", "1");
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequestt);
    }

    /**
     * Must be called before any print, because CambiarEstadoCuentaImpresa calls the listener
     * without a null check.
     */
    public void setListener(ListenerFragmentImprimir listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the host to reload the table list after a print is reported to the server.
     */
    public interface ListenerFragmentImprimir {
        void actualizarMesas();
    }

}
