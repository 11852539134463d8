/*
 * Shows a client's outstanding debts and records payments (abonos) against them, printing a
 * receipt for each one. Startup sends an admin-validation POST; if that does not answer "OK", a
 * cash-register check may offer to open a register. Unless the user declines, both paths load the
 * client list with the inner AsyncTask in mode 1. Picking a client runs mode 2 to fetch its debts,
 * tapping a debt opens the payment dialog, and its callback runs mode 3 to post the payment. A
 * registered payment runs mode 4 for company data, then the ticket is printed and the debts
 * reloaded, all through lists shared by index between spinner, adapter and task.
 */
package com.selnebex.adminpos.ApartadoTienda;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Adaptadorabonos;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.AdaptadoresVacios;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.Caja;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.DialogAbonos;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.datosabonos;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.Herramientas;
import com.selnebex.adminpos.Utils.HoraInternetManager;
import com.selnebex.adminpos.Utils.PrinterDriver;
import com.selnebex.adminpos.Utils.PrinterDriverSingleton;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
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
 * Listens both for the payment dialog's amount callback (cantidad) and for the debt adapter's row
 * taps (onNoteClick), so those two components drive the payment flow.
 */
public class ActivityAbonos extends AppCompatActivity implements DialogAbonos.DialogAbonosListener, Adaptadorabonos.OnNoteListener{
    /**
     * Holds this activity so that lambdas and the inner task can pass it as a Context.
     */
    private Activity activity;
    //Variables
    private final String GET_clientes = "https://www.pos-servicio.example/wbs/clientes_cotizaciones.php";
    /**
     * Both endpoints are read by ObtenerWebService: the client list gets basedatos in the query
     * string of a plain GET, while the debts endpoint receives basedatos and the client ID in a
     * JSON POST body.
     */
    private final String GET_Adeudos = "https://www.pos-servicio.example/wbs/ConsultarAdeudos.php";
    /**
     * Both come from the launching intent's extras in onCreate and are sent with the requests.
     */
    private String basedatos, usuario;

    /**
     * clientesid and general are parallel lists filled in mode 1: entry N holds the ID and the
     * alias of the client shown at spinner position N.
     */
    private final ArrayList<String> clientesid = new ArrayList<>();
    private final ArrayList<String> cuentas = new ArrayList<>();
    private final ArrayList<String> general = new ArrayList<>();
    private final ArrayList<String> cuentasid = new ArrayList<>();
    /**
     * Holds each debt's balance already formatted by formatoNumero; it is shown in the payment
     * dialog and parsed back in cantidad to cap the amount.
     */
    private final ArrayList<String> precioAdeudos = new ArrayList<>();
    /**
     * Handed to adapterabono in onCreate and, being final, only ever cleared and refilled, never
     * reassigned.
     */
    private final ArrayList<datosabonos> listadatos = new ArrayList<>();
    /**
     * Holds the single message row that adaptervacio shows when the client has no debts.
     */
    private final ArrayList<String> listavacio = new ArrayList<>();
    /**
     * Sum of the raw Saldo values of the selected client's debts, shown in saldototal.
     */
    private double SaldoTotal = 0.0;
    /**
     * cuenta and precio remember the debt tapped last in onNoteClick; cantidad reads them when the
     * dialog returns an amount.
     */
    private String cuenta = "", precio = "";
    /**
     * The ticket fields are set in cantidad before the payment request and read by crear_ticket
     * once mode 4 finishes.
     */
    private String ticketPago = "",ticketReferencia ="";
    private double ticketCantidad = 0.0;
    private NumberFormat formatoNumero;
    /**
     * Read from preferences in onCreate; when true, separador returns the wider dashed line.
     */
    private boolean auxformatoticket = false;

    //Widgets
    private Adaptadorabonos adapterabono;
    private AdaptadoresVacios adaptervacio;
    private Spinner clientes;
    private TextView saldototal;
    private RecyclerView adeudos;
    private LinearLayout LLsaldototal;
    private PrinterDriver printerDriver;
    /**
     * Filled by mode 4 with five strings per company row, in order RFC, RazonSocial,
     * Representante, Telefono, Domicilio; crear_ticket reads indices 0 to 4.
     */
    private ArrayList<String> empresa;
    /**
     * Always the task started most recently; case 2 of onPostExecute compares against it to drop
     * debt loads that were superseded.
     */
    private ObtenerWebService hiloconexion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abonos);
        activity = this;
        // Expects the launching intent to carry extras with "usuario" and "basedatos"; both are
        // needed by every later request.
        usuario = getIntent().getExtras().getString("usuario");
        basedatos = getIntent().getExtras().getString("basedatos");
        ImageButton btnhome = (ImageButton) findViewById(R.id.btnhome);
        clientes = (Spinner) findViewById(R.id.clientes);
        adeudos = (RecyclerView) findViewById(R.id.adeudos);
        LLsaldototal = (LinearLayout) findViewById(R.id.LLsaldototal);
        LLsaldototal.setVisibility(View.GONE);
        saldototal = (TextView) findViewById(R.id.saldototal);
        // Default-locale formatter with at least two decimals, so a balance of 1500 shows as
        // "1,500.00" in a locale using commas for grouping.
        formatoNumero = NumberFormat.getNumberInstance();
        formatoNumero.setMinimumFractionDigits(2);
        SharedPreferences prefs = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        // A span count of 1 makes the grid a single-column list.
        adeudos.setLayoutManager(new GridLayoutManager(activity, 1));
        clientesid.clear();
        general.clear();
        listavacio.add("El cliente no cuenta con adeudos");
        adapterabono = new Adaptadorabonos(listadatos, this);
        adaptervacio = new AdaptadoresVacios(listavacio);

        // The printer driver is obtained once here and used in case 4 of onPostExecute.
        printerDriver = PrinterDriverSingleton.getInstance(activity);

        auxformatoticket = prefs.getBoolean("BanderaFormatoTicket", false);

        btnhome.setOnClickListener(v -> finish());

        // Starts the startup chain; nothing is loaded into the spinner until it finishes.
        validarAdmin();
    }

    /**
     * Posts the user name to the admin check and, on "OK", loads the client list directly; any
     * other answer defers to validarCorte, which dismisses the progress dialog itself.
     */
    public void validarAdmin() {
        //Mostrar el diálogo de progreso
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        // conectarse al servicio web
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-servicio.example/wbs/ValidarAdministrador.php", response -> {
            try {
                JSONObject object = new JSONObject(response);
                JSONArray array = object.getJSONArray("Devolucion");
                String Mensaje = "";
                // Only the last Mensaje in the array is kept; an empty array leaves "" and so
                // leads to validarCorte.
                for (int i = 0; i < array.length(); i++) {
                    Mensaje = array.getJSONObject(i).getString("Mensaje");
                }
                if (Mensaje.equals("OK")) {
                    DialogUtils.dismissProgressDialog(activity);
                    hiloconexion = new ObtenerWebService();
                    hiloconexion.execute(GET_clientes+"?basedatos=" + basedatos, "1");
                } else {
                    validarCorte();
                }
            } catch (JSONException e) {
                //Ocultar el diálogo de progreso
                DialogUtils.dismissProgressDialog(activity);
                Toast.makeText(activity, "Ocurrio un error", Toast.LENGTH_SHORT).show();
                // The screen cannot work without the check, so a malformed reply or a network
                // error closes the activity after the toast.
                finish();
                e.printStackTrace();
            }
        }, error -> {
            //Ocultar el diálogo de progreso
            DialogUtils.dismissProgressDialog(activity);
            Toast.makeText(activity, "No hay conexion", Toast.LENGTH_SHORT).show();
            finish();
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, " + String.valueOf(error));
        }) {
            // Volley sends these values as a form-encoded POST body.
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
     * Asks whether the user has an open cash register; the progress dialog left open by
     * validarAdmin is dismissed here once a reply is parsed.
     */
    public void validarCorte(){
        StringRequest stringRequest;
        stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-servicio.example/wbs/Consultar_CorteVoley.php", response -> {
            try {
                JSONObject object = new JSONObject(response);
                JSONArray array = object.getJSONArray("Producto");
                int Estado =0;
                // As in validarAdmin, only the Estado of the last array entry decides the outcome;
                // an empty array leaves 0 and goes straight to loading clients.
                for (int i = 0; i < array.length(); i++) {
                    Estado = array.getJSONObject(i).getInt("Estado");
                }
                //Ocultar el diálogo de progreso
                DialogUtils.dismissProgressDialog(activity);
                // Estado 1 triggers the "no open register" prompt; any other value loads the
                // clients at once.
                if (Estado==1){
                    //Creamos el AlertDialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    //Mandamos un mensaje
                    builder.setMessage("No existe caja abierta!. \n¿Desea abrir caja?")
                            .setCancelable(false).setPositiveButton("Si", (dialog, id) -> {
                                //enviar datos al dialogo
                                Bundle bundle = new Bundle();
                                bundle.putString("titulo", "ABRIR CAJA");
                                bundle.putString("usuario",usuario);
                                bundle.putInt("opc",1);
                                Caja dialog2 = new Caja();
                                dialog2.setArguments(bundle);
                                // Opens the Caja dialog with opc 1 and the "ABRIR CAJA" title, and
                                // the client load below starts right away without waiting for that
                                // dialog to close.
                                dialog2.show(getSupportFragmentManager(),"Caja");

                                hiloconexion = new ObtenerWebService();
                                hiloconexion.execute(GET_clientes+"?basedatos=" + basedatos, "1");
                            })
                            .setNegativeButton("No", (dialog, id) -> {
                                //Si el usuario toca NO, cerramos esta actividad
                                finish();
                                dialog.cancel();
                        });
                    //Mostramos el AlertDialog
                    builder.create().show();
                }else {
                    hiloconexion = new ObtenerWebService();
                    hiloconexion.execute(GET_clientes+"?basedatos=" + basedatos, "1");
                }
            } catch (JSONException e) {
                //Ocultar el diálogo de progreso
                DialogUtils.dismissProgressDialog(activity);

                Toast.makeText(activity, "Ocurrio un error", Toast.LENGTH_SHORT).show();
                finish();

                e.printStackTrace();
            }
        }, error -> {
            //Ocultar el diálogo de progreso
            DialogUtils.dismissProgressDialog(activity);

            Toast.makeText(activity, "No hay conexion", Toast.LENGTH_SHORT).show();
            finish();

            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, " + String.valueOf(error));
        }) {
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
     * Called by DialogAbonos with the amount, the payment-form code as a string and a reference,
     * for the debt stored in cuenta and precio by onNoteClick.
     */
    @Override
    public void cantidad(double cantidad, String formaPago, String referencia) {
        // The balance string is parsed back with Herramientas.StringParseToDouble; if it parses to
        // 500.0, an amount of 500 is accepted and 500.01 is rejected with the toast below.
        if(cantidad <= Herramientas.StringParseToDouble(precio)) {
            ticketCantidad = cantidad;
            ticketReferencia = referencia;
            int codigoPago = Integer.parseInt(formaPago);
            String tipoPagoTexto;
            // Maps the numeric code to the label printed on the ticket, for example 12 to
            // "transaccion bancaria"; an unknown code stops here and no request is sent.
            switch (codigoPago) {
                case 11:
                    tipoPagoTexto = "efectivo";
                    break;
                case 12:
                    tipoPagoTexto = "transaccion bancaria";
                    break;
                case 13:
                    tipoPagoTexto = "Cheques";
                    break;
                case 14:
                    tipoPagoTexto = "tarjeta de debito";
                    break;
                case 15:
                    tipoPagoTexto = "tarjeta de credito";
                    break;
                case 99:
                    tipoPagoTexto = "Otros";
                    break;
                default:
                    ticketPago = "null";
                    Toast.makeText(activity, "Método de pago desconocido", Toast.LENGTH_SHORT).show();
                    return;
            }
            ticketPago = tipoPagoTexto;
            //abonar
            hiloconexion = new ObtenerWebService();
            // The argument order must match mode 3 of doInBackground: params[2] to params[8]
            // become Cuenta, Importe, Forma_Pago, Usuario, Referencia, Folio_Devolucion (always
            // "0" here) and BaseDatos.
            hiloconexion.execute("https://www.pos-servicio.example/wbs/Abonar.php", "3", cuenta, String.valueOf(cantidad), String.valueOf(codigoPago), usuario, referencia, "0", basedatos);
        }else {
            Toast.makeText(activity, "El abono no puede ser mas que el adeudo", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The tapped position indexes cuentasid and precioAdeudos, which line up with the adapter's
     * rows because they are filled together in mode 2.
     */
    @Override
    public void onNoteClick(int position) {
        DialogAbonos dialogAbonos = new DialogAbonos(precioAdeudos.get(position));
        dialogAbonos.show(getSupportFragmentManager(), "dialog abonos");
        // Assigned after show, but cantidad only runs after the user enters an amount in the
        // dialog, so it reads these values.
        cuenta = cuentasid.get(position);
        precio = precioAdeudos.get(position);
    }

    //Generadores de Ticket
    private String separador(){
        // The narrow line is the default; the wider one is used when the BanderaFormatoTicket
        // preference was set.
        String separadorticket = "-----------------------------\n";

        if(auxformatoticket){
            separadorticket = "------------------------------------------------\n";
        }
        return separadorticket;
    }

    /**
     * Builds the receipt text from the company data of mode 4, the ticket fields set in cantidad
     * and the selected client, with one field per line.
     */
    public String crear_ticket() {
        // The timestamp comes from HoraInternetManager and is formatted with Locale.US so the
        // digits and separators do not depend on the device locale.
        Date horaActual = HoraInternetManager.getInstancia().getHoraActual();
        String format = "dd/MM/yyyy HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        String Fecha = sdf.format(horaActual);
        //Dar formato para el ticket /n saltos de linea
        String data = "";
        // When the list is not empty it must hold at least five entries; mode 4 adds five per
        // company row, so indices 0 to 4 come from the first row.
        if (empresa != null && !empresa.isEmpty()) {
            if (!empresa.get(0).equals("")) {
                data = "RFC: " + empresa.get(0) + "\n";
            }
            if (!empresa.get(1).equals("")) {
                data = data + "Empresa: " + empresa.get(1) + "\n";
            }
            if (!empresa.get(2).equals("")) {
                // Only the representative's name has Ñ replaced with N before printing.
                data = data + "Representante: " + empresa.get(2).replace("Ñ", "N") + "\n";
            }
            if (!empresa.get(3).equals("")) {
                data = data + "Telefono: " + empresa.get(3) + "\n";
            }
            if (!empresa.get(4).equals("")) {
                data = data + "Direccion: " + empresa.get(4) + "\n";
            }
        }
        data = data + separador();
        data = data + "Comprobante de abono\n";
        data = data + "Fecha: " + Fecha + "\n";
        data = data + "Atendido por: " + usuario + "\n";
        // The amount is appended as a raw double, so a payment of 150 prints as "$150.0" rather
        // than through formatoNumero.
        data = data + "Abonado: $" + ticketCantidad + "\n";
        data = data + "Forma de abono: " + ticketPago + "\n";
        // The reference is printed on its own line below its label so long references are not
        // pushed to the line's end.
        data = data + "Referencia: \n";
        data = data + ticketReferencia+ "\n";
        // The client alias is looked up by the spinner's current position in general, the same
        // list the spinner displays.
        data = data + "Cliente: " + general.get(clientes.getSelectedItemPosition()) + "\n";
        data = data + separador();
        // Trailing blank lines pad the end of the printed text after the last separator.
        data = data +" \n \n \n";
        return data;
    }

    /**
     * Clears the lists before reloading so no stale row can be tapped. The client is the one currently
     * selected in the spinner.
     */
    private void refrescar() {
        // The lists are cleared and the adapter notified before the reload starts.
        cuentasid.clear();
        cuentas.clear();
        listadatos.clear();
        precioAdeudos.clear();
        adapterabono.notifyDataSetChanged();
        //Mostrar el diálogo de progreso
        DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
        // The new task replaces hiloconexion, so its result is the one case 2 accepts and any
        // earlier debt load is ignored.
        hiloconexion = new ObtenerWebService();
        hiloconexion.execute(GET_Adeudos, "2", basedatos, clientesid.get(clientes.getSelectedItemPosition()));
    }

    /**
     * params[0] is the URL, params[1] the mode "1" to "4", and the rest are mode-specific values;
     * doInBackground records the mode in aux so onPostExecute knows which result it is handling.
     */
    private class ObtenerWebService extends AsyncTask<String,Void,String> {
        // Tipo de consulta ejecutada, se usa en onPostExecute
        int aux = 0;
        // Adeudos leidos en segundo plano, se copian a las listas en onPostExecute
        private final ArrayList<String> cuentasidNuevas = new ArrayList<>();
        private final ArrayList<String> cuentasNuevas = new ArrayList<>();
        private final ArrayList<datosabonos> listadatosNuevos = new ArrayList<>();
        private final ArrayList<String> precioAdeudosNuevos = new ArrayList<>();
        /**
         * Running sum of the raw Saldo values read in mode 2, copied into SaldoTotal in
         * onPostExecute.
         */
        private double saldoAdeudos = 0.0;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params) {
            String cadena = params[0];
            URL url;
            JSONArray array;
            String Mensaje = "";
            // Each branch re-parses params[1]; a value outside 1 to 4 reaches the final return
            // null with aux still 0.
            if (Integer.parseInt(params[1]) == 1) {
                // Clientes
                try {
                    url = new URL(cadena);
                    // FirebasePerfUrlConnection.instrument wraps the connection so Firebase
                    // Performance Monitoring records the request.
                    HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    // On a status other than 200 nothing is parsed and the client lists keep their
                    // previous contents.
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(connection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String linea;
                        while ((linea = reader.readLine()) != null) {
                            result.append(linea);
                        }
                        // The reply is expected as an object with a "Clientes" array whose entries
                        // carry "ID" and "Alias".
                        array = new JSONObject(result.toString()).getJSONArray("Clientes");
                        // Clearing first keeps the two lists the same length and prevents
                        // duplicates when the list is loaded again.
                        clientesid.clear();
                        general.clear();
                        for (int i = 0; i < array.length(); i++) {
                            clientesid.add(array.getJSONObject(i).getString("ID"));
                            general.add(array.getJSONObject(i).getString("Alias"));
                        }
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                // aux is set even after an exception, so onPostExecute still builds the spinner
                // from whatever general holds.
                aux = 1;
                return "";
            } else if (Integer.parseInt(params[1]) == 2) {
                try {
                    saldoAdeudos = 0.0;
                    url = new URL(cadena);
                    HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Accept", "application/json");
                    // The connection is opened before the body is written; the JSON body below is
                    // the only way the client ID reaches the server.
                    connection.connect();

                    JSONObject jsonparam = new JSONObject();
                    jsonparam.put("basedatos", params[2]);
                    // The key is "empresa" but it carries the selected client's ID from params[3].
                    jsonparam.put("empresa", params[3]);

                    OutputStream os = connection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonparam.toString());
                    writer.flush();
                    writer.close();

                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(connection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String linea;
                        while ((linea = reader.readLine()) != null) {
                            result.append(linea);
                        }
                        array = new JSONObject(result.toString()).getJSONArray("Adeudos");
                        // cuentasid, precioAdeudos and listadatos are filled in step and share an
                        // index. onNoteClick relies on adapter position N mapping to entry N of
                        // all three. They are filled here in task-local lists and copied over
                        // in onPostExecute.
                        for (int i = 0; i < array.length(); i++) {
                            cuentasidNuevas.add(array.getJSONObject(i).getString("Cuenta"));
                            // Saldo arrives as a string, is parsed and then formatted, so "1500.5"
                            // becomes "1,500.50" in a locale using commas for grouping.
                            precioAdeudosNuevos.add(formatoNumero.format(Double.parseDouble(array.getJSONObject(i).getString("Saldo"))));
                            // The "\\." regex splits at literal dots and fecha[0] keeps the part
                            // before the first one, so a value such as "…10:30:00.000000" loses
                            // its fractional seconds.
                            String[] fecha = array.getJSONObject(i).getJSONObject("Fecha").getString("date").split("\\.");
                            listadatosNuevos.add(new datosabonos( array.getJSONObject(i).getString("Cuenta"),  formatoNumero.format(Double.parseDouble(array.getJSONObject(i).getString("Saldo"))),  fecha[0]));
                            // Builds a plain-text summary of folio, date and unformatted balance
                            // for the cuentas list.
                            cuentasNuevas.add("Folio: " + array.getJSONObject(i).getString("Cuenta") + "\nFecha: "
                                    + fecha[0] + "\nAdeudo: "
                                    + array.getJSONObject(i).getString("Saldo"));
                            // The total adds the unformatted values, so grouping separators never
                            // enter the sum.
                            saldoAdeudos = saldoAdeudos + Double.parseDouble(array.getJSONObject(i).getString("Saldo"));
                        }
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                // aux is set even after a failure, so case 2 then publishes empty lists and shows
                // the "no debts" message.
                aux = 2;
                return "";
            }else if (Integer.parseInt(params[1]) == 3) {
                //abonar
                try {
                    url = new URL(cadena);
                    HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Accept", "application/json");
                    connection.connect();

                    JSONObject jsonparam = new JSONObject();
                    // The keys below must match what the payment endpoint reads; the values come
                    // from the cantidad call in the same order.
                    jsonparam.put("Cuenta", params[2]);
                    jsonparam.put("Importe", params[3]);
                    jsonparam.put("Forma_Pago", params[4]);
                    jsonparam.put("Usuario", params[5]);
                    jsonparam.put("Referencia", params[6]);
                    jsonparam.put("Folio_Devolucion", params[7]);
                    jsonparam.put("BaseDatos", params[8]);

                    OutputStream os = connection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonparam.toString());
                    writer.flush();
                    writer.close();

                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(connection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String linea;
                        while ((linea = reader.readLine()) != null) {
                            result.append(linea);
                        }
                        // The reply's "Abonos" array is scanned and only the last Mensaje is
                        // returned to case 3.
                        array = new JSONObject(result.toString()).getJSONArray("Abonos");
                        for (int i = 0; i < array.length(); i++) {
                            Mensaje = array.getJSONObject(i).getString("Mensaje");
                        }
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                aux = 3;
                // Returns "" when the request or parsing failed, which case 3 turns into "Ocurrio
                // un error".
                return Mensaje;
            }else if (Integer.parseInt(params[1]) == 4) {
                try {
                    url = new URL(cadena);
                    HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(connection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String linea;
                        while ((linea = reader.readLine()) != null) {
                            result.append(linea);
                        }
                        array = new JSONObject(result.toString()).getJSONArray("Empresa");
                        // A fresh list replaces the old one only after a 200 reply; on failure
                        // empresa keeps its previous value, possibly null, and crear_ticket skips
                        // the header when it is null or empty.
                        empresa = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            empresa.add(array.getJSONObject(i).getString("RFC"));
                            empresa.add(array.getJSONObject(i).getString("RazonSocial"));
                            empresa.add(array.getJSONObject(i).getString("Representante"));
                            empresa.add(array.getJSONObject(i).getString("Telefono"));
                            empresa.add(array.getJSONObject(i).getString("Domicilio"));
                        }
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                aux = 4;
                return "";
            }
            // Reached only for an unknown mode; aux stays 0 and the default case just dismisses
            // the progress dialog.
            return null;
        }
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
        @Override
        protected void onPostExecute(String resultado) {
            // Runs on the main thread, so every change to views and to the lists shown by adapters
            // happens here.
            switch (aux) {
                case 1:
                    //Ocultar el diálogo de progreso
                    DialogUtils.dismissProgressDialog(activity);
                    // The spinner adapter wraps general directly, so spinner positions match
                    // indices in general and clientesid.
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(activity,R.layout.spinner_new_adap,general);
                    clientes.setAdapter(adapter);
                    // A spinner with items reports its initial selection, so the first client's
                    // debts load without a tap. Each selection clears the four lists so no stale
                    // row can be tapped while mode 2 loads.
                    clientes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            cuentasid.clear();
                            cuentas.clear();
                            listadatos.clear();
                            precioAdeudos.clear();
                            adapterabono.notifyDataSetChanged();
                            hiloconexion = new ObtenerWebService();
                            // The position is used as an index into clientesid, which mode 1
                            // filled in step with the spinner's items.
                            hiloconexion.execute(GET_Adeudos, "2", basedatos, clientesid.get(position));
                        }
                        @Override public void onNothingSelected(AdapterView<?> parent) {}
                    });
                    break;
                case 2:
                    // Solo el ultimo pedido de adeudos actualiza las listas
                    if (this != hiloconexion) {
                        break;
                    }
                    //Ocultar el diálogo de progreso
                    DialogUtils.dismissProgressDialog(activity);
                    // Each shared list is cleared and refilled from the task's lists, keeping the
                    // index alignment that onNoteClick relies on.
                    cuentasid.clear();
                    cuentasid.addAll(cuentasidNuevas);
                    cuentas.clear();
                    cuentas.addAll(cuentasNuevas);
                    listadatos.clear();
                    listadatos.addAll(listadatosNuevos);
                    precioAdeudos.clear();
                    precioAdeudos.addAll(precioAdeudosNuevos);
                    adapterabono.notifyDataSetChanged();
                    SaldoTotal = saldoAdeudos;
                    // The total is shown here and hidden again just below when the client turns
                    // out to have no debts.
                    if (SaldoTotal >= 0){
                        LLsaldototal.setVisibility(View.VISIBLE);
                        saldototal.setText(formatoNumero.format(SaldoTotal));
                    }
                    if (cuentasid.isEmpty()) {
                        LLsaldototal.setVisibility(View.GONE);
                        //Adaptador original sin datos
                        adeudos.setAdapter(adaptervacio);
                        Toast.makeText(activity, "El cliente no cuenta con adeudos", Toast.LENGTH_SHORT).show();
                    } else {
                        adeudos.setAdapter(adapterabono);
                    }
                    break;
                // Only a payment the back end answered "Abono registrado" continues with the company
                // data request; any other Mensaje is shown, or an error when none came. The chain is
                // payment, then company data, then ticket printing, then a reload of the debts.
                case 3:
                    if (!resultado.equals("Abono registrado")) {
                        Toast.makeText(activity, resultado.isEmpty() ? "Ocurrio un error" : resultado, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // This task is not stored in hiloconexion; case 4 does no staleness check, so
                    // it is not needed.
                    new ObtenerWebService().execute("https://www.pos-servicio.example/wbs/datos_empresas.php?basedatos=" + basedatos, "4");
                    break;
                case 4:
                    //Ocultar el diálogo de progreso
                    DialogUtils.dismissProgressDialog(activity);
                    // The ticket is built from the company data just loaded and the fields saved
                    // in cantidad, then refrescar reloads the debts so the new balance appears.
                    printerDriver.printTicket(crear_ticket(), activity, false, false,true,true);
                    refrescar();
                    break;
                default:
                    //Ocultar el diálogo de progreso
                    DialogUtils.dismissProgressDialog(activity);
                    break;
            }
        }
        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }
    }
}
