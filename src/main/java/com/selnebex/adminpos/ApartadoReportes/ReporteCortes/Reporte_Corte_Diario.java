/*
 * Builds a daily cash-register closing report for one cashier or for all of them, and shares it as
 * a PDF or an Excel file. When the view is created, ObtenerWebService runs in mode "1" to load the
 * cashier names into a spinner. Each export button stores the chosen cashier and calls
 * ObtenerResumenVentasReparto. Its Volley response sets apps and propios, then starts
 * ObtenerWebService in mode "3" to fill the parallel per-closing lists. onPostExecute then builds
 * the document through creaPDFCortes or creaEXCELCortes, both of which go through getCortes, and
 * the pdfoexcel and banderaexcel flags carry the chosen format between these steps.
 */
package com.selnebex.adminpos.ApartadoReportes.ReporteCortes;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.CreacionFileExcel.CreacionExcel;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.PlantillaPDF;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Share;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.Herramientas;
import com.selnebex.adminpos.Utils.HoraInternetManager;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reporte_Corte_Diario extends Fragment {

    /**
     * Holds the task most recently started; a new ObtenerWebService is created for each request
     * because an AsyncTask can be executed only once.
     */
    private ObtenerWebService hiloconexion;
    /**
     * Captured in onCreateView and used as the Context for dialogs, toasts, adapters and the
     * generated files.
     */
    private Activity activity;
    private Spinner Nombre;
    /**
     * Created fresh in creaPDFCortes and read by getCortes and onPostExecute, so it only holds a
     * document after a PDF export has started.
     */
    private PlantillaPDF plantillaPDF;
    private CreacionExcel excel;
    /**
     * Taken once, when the fragment instance is constructed, so every report from this instance
     * shows that date in its header, even though the request range in ObtenerLaFechaActual reads
     * the time again on each call.
     */
    private final Date fechaHoy = HoraInternetManager.getInstancia().getHoraActual();
    /**
     * Spanish locale, so the month in the "dd-MMM-yyyy" pattern comes out as a Spanish
     * abbreviation.
     */
    private final SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", new Locale("es", "ES"));
    private final String formattedDate = df.format(fechaHoy);

    /**
     * True only while creaEXCELCortes runs; getCortes reads it to send the tables to the Excel
     * builder instead of the PDF template.
     */
    private boolean banderaexcel = false;
    /**
     * Chosen format for the pending export: true means Excel and false means PDF, read later in
     * onPostExecute case 2.
     */
    private boolean pdfoexcel = false;
    private Share share;

    /**
     * Parallel lists with one entry per closing row, all filled in the same loop iteration of mode
     * "3", so index i in every list refers to the same closing.
     */
    private ArrayList<String> arrayUsuario;
    private ArrayList<String> arrayCorte;
    private ArrayList<String> arrayInicio;
    private ArrayList<String> arrayEfectivo;
    private ArrayList<String> arrayTarjetas;
    private ArrayList<String> arrayCredito;
    private ArrayList<String> arrayAbonos;
    private ArrayList<String> arrayDepositos;
    private ArrayList<String> arrayCheques;
    private ArrayList<String> arrayOtros;
    private ArrayList<String> arrayImportes_Caja;
    private ArrayList<String> arrayMonedero;
    private ArrayList<String> arrayTarjeta_Debito;
    private ArrayList<String> arrayTarjeta_Servicio;
    private ArrayList<String> arrayTransferencia;
    private ArrayList<String> arrayEfectivo_Entregado;
    private ArrayList<String> arrayFondo;
    private ArrayList<String> arrayFondos_Agregados;
    private ArrayList<String> arrayRetiros;
    private ArrayList<String> arrayGastos;


    private String usuario;

    /**
     * Filled from the sales summary response and placed, unchanged, in the Apps and Propios cells
     * of the final totals table.
     */
    private String apps = "0";
    private String propios = "0";


    public Reporte_Corte_Diario() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = getActivity();

        View view = inflater.inflate(R.layout.activity_reporte__corte__diario, container, false);

        TextView Fecha = view.findViewById(R.id.tv_Fecha);

        Button btnPdf = view.findViewById(R.id.Generar_C);
        Button btnExcel = view.findViewById(R.id.Generar_E);

        Nombre = view.findViewById(R.id.nombre_c);

        // Shows the same fixed fechaHoy that the report header uses, not a date read at click
        // time.
        Fecha.setText(df.format(fechaHoy));

        hiloconexion = new ObtenerWebService();
        // Mode "1" loads the cashier list; onPostExecute later puts it into the Nombre spinner.
        hiloconexion.execute("https://www.pos-server.example/wbs/select_Usuario.php?basedatos=" + ActivityReporteCortes.basedatos, "1");

        share = new Share();

        btnPdf.setOnClickListener(v -> {
            // Selection is null until the mode "1" task has set the adapter, so clicks before that
            // do nothing.
            if (Nombre.getSelectedItem() == null) return;
            // The sentinel text must match the first entry added in mode "1" exactly; otherwise it
            // would be sent as a real user name.
            if (Nombre.getSelectedItem().toString().equals("Todos los Cajeros")) {
                usuario = "";
            } else {
                usuario = Nombre.getSelectedItem().toString();
            }

            // Starts an asynchronous chain, so the export only happens after both network calls
            // finish.
            ObtenerResumenVentasReparto();

            // The export reads this flag only in onPostExecute, which always runs after this
            // handler returns, so setting it after the call still takes effect.
            pdfoexcel = false;
        });

        btnExcel.setOnClickListener(v -> {
            if (Nombre.getSelectedItem() == null) return;
            if (Nombre.getSelectedItem().toString().equals("Todos los Cajeros")) {
                usuario = "";
            } else {
                usuario = Nombre.getSelectedItem().toString();
            }

            ObtenerResumenVentasReparto();

            // Same order as the PDF button; the asynchronous result reads the flag later.
            pdfoexcel = true;
        });
        return view;
    }


    /**
     * The document must be opened before anything is added and closed after getCortes has written
     * the tables; onPostExecute then shows and shares it.
     */
    private void creaPDFCortes() {
        plantillaPDF = new PlantillaPDF(activity, "Reporte de Corte Diario");
        plantillaPDF.openDocument();
        // Metadata values are fixed strings, not taken from the logged-in user.
        plantillaPDF.addMetaData("ReporteAdmin", "Reporte", "Nico");
        plantillaPDF.addTitle("Reporte de Cortes", "", formattedDate);
        // Concatenating the Date gives Date.toString() output, unlike the dd-MMM-yyyy form in the
        // title.
        plantillaPDF.addParagraph("Fecha " + fechaHoy);
        getCortes();
        plantillaPDF.closeDocument();
    }

    private void creaEXCELCortes() {

        // Set before getCortes and cleared after it so that only this call routes its tables to
        // Excel.
        banderaexcel = true;

        excel = new CreacionExcel(activity, "Reporte de Corte Diario", "Reporte de Corte Diario");
        excel.Titulo("Reporte de Cortes", "Generado el Día " + formattedDate);
        excel.Fechas("Fecha:" + fechaHoy);
        // The Excel file is only written afterwards, when onPostExecute calls excel.CrearExcel().
        getCortes();
        banderaexcel = false;
    }

    /**
     * Turns the parallel lists into one row per closing, sums the payment columns across rows and
     * writes three tables into whichever document banderaexcel selects. If arrayUsuario is empty,
     * nothing is added and the document keeps only its title.
     */
    public void getCortes() {
        if (!arrayUsuario.isEmpty()) {
            ArrayList<String[]> Tabla = new ArrayList<>();
            ArrayList<String[]> Totales = new ArrayList<>();
            ArrayList<String[]> TotalVentas = new ArrayList<>();

            // Running totals across all closings, each parsed from the server's string values
            // through Herramientas.StringParseToDouble.
            double Efectivo = 0, TDebito = 0, Transferencia = 0, FondoC = 0, Cheques = 0,
                    Otros = 0, Abonos = 0, efectivo_entregados = 0, gastos = 0, retiros = 0,
                    fondos_agregados = 0, TCredito = 0;

            for (int i = 0; i < arrayUsuario.size(); i++) {
                // Column order here must match the header arrays below; columns 2 onward follow
                // the same order as the Totales row.
                String[] user = new String[]{arrayUsuario.get(i), arrayInicio.get(i), arrayFondo.get(i), arrayEfectivo.get(i), arrayTarjetas.get(i),
                        arrayTarjeta_Debito.get(i), arrayTransferencia.get(i), arrayAbonos.get(i), arrayCheques.get(i), arrayOtros.get(i),
                        arrayGastos.get(i), arrayRetiros.get(i), arrayFondos_Agregados.get(i), arrayEfectivo_Entregado.get(i)};
                Tabla.add(user);
                FondoC += Herramientas.StringParseToDouble(arrayFondo.get(i));
                Efectivo += Herramientas.StringParseToDouble(arrayEfectivo.get(i));
                TCredito += Herramientas.StringParseToDouble(arrayTarjetas.get(i));
                Herramientas.StringParseToDouble(arrayCredito.get(i));
                Abonos += Herramientas.StringParseToDouble(arrayAbonos.get(i));
                Herramientas.StringParseToDouble(arrayDepositos.get(i));
                Cheques += Herramientas.StringParseToDouble(arrayCheques.get(i));
                Otros += Herramientas.StringParseToDouble(arrayOtros.get(i));
                Herramientas.StringParseToDouble(arrayImportes_Caja.get(i));
                Herramientas.StringParseToDouble(arrayMonedero.get(i));
                TDebito += Herramientas.StringParseToDouble(arrayTarjeta_Debito.get(i));
                Herramientas.StringParseToDouble(arrayTarjeta_Servicio.get(i));
                Transferencia += Herramientas.StringParseToDouble(arrayTransferencia.get(i));
                efectivo_entregados += Herramientas.StringParseToDouble(arrayEfectivo_Entregado.get(i));
                gastos += Herramientas.StringParseToDouble(arrayGastos.get(i));
                retiros += Herramientas.StringParseToDouble(arrayRetiros.get(i));
                fondos_agregados += Herramientas.StringParseToDouble(arrayFondos_Agregados.get(i));
            }

            // Sales total counts only payment kinds, not the opening fund, expenses, withdrawals,
            // added funds or cash handed over. For example, Efectivo 100, TCredito 50, TDebito 20,
            // Transferencia 0, Abonos 10, Cheques 0 and Otros 5 gives 185.0.
            double total = Efectivo + TCredito + TDebito + Transferencia + Abonos +
                    Cheques + Otros;

            // String concatenation formats the double in Java's default way, so 185 appears as
            // "185.0".
            String[] reparto = new String[]{apps, propios, "" + total};

            TotalVentas.add(reparto);

            if (!banderaexcel) {
                plantillaPDF.tablaReporteCortes(new String[]{"Usuario", "Inicio", "Fondo Inicial", "Efectivo", "Tarjetas de Credito",
                        "Tarjetas de Debito", "Transferencia", "Abonos", "Cheques", "Otros", "Gastos", "Retiros", "Fondos Agregados", "Efectivo Entregado"}, Tabla);
                // The sums are passed as the header row while Totales stays an empty list, so the
                // totals line is carried by the header argument.
                plantillaPDF.createTable(new String[]{"Totales", "", "" + FondoC, "" + Efectivo, "" + TCredito,
                        "" + TDebito, "" + Transferencia, "" + Abonos, "" + Cheques, "" + Otros, "" + gastos, "" + retiros, "" + fondos_agregados, "" + efectivo_entregados}, Totales);
                plantillaPDF.addParagraph1(" ");
                plantillaPDF.tablaTotales(new String[]{"Apps", "Propios", "Total de ventas"}, TotalVentas);
            } else {
                // Same column titles and order as the PDF branch, passed as varargs instead of an
                // array.
                excel.TablaReporteCortes(Tabla, "Usuario", "Inicio",
                        "Fondo Inicial", "Efectivo", "Tarjetas de Credito",
                        "Tarjetas de Debito", "Transferencia", "Abonos",
                        "Cheques", "Otros", "Gastos",
                        "Retiros", "Fondos Agregados", "Efectivo Entregado");
                excel.Tabla(Totales, "Totales", "",  ""+FondoC, ""+Efectivo, ""+TCredito,
                        ""+TDebito, ""+Transferencia, ""+Abonos,
                        ""+Cheques, ""+Otros, ""+gastos,
                        ""+retiros, ""+fondos_agregados, ""+efectivo_entregados);
                excel.TablaTotales(TotalVentas, "Apps", "Propios", "Total de ventas");
            }

        }
    }

    /**
     * Fetches the Apps and Propios sales split for today and the chosen cashier with a Volley
     * POST, then starts the closing fetch from inside the success callback. The progress dialog
     * opened here is closed by the error listener or by onPostExecute case 2 or 3.
     */
    private void ObtenerResumenVentasReparto() {

        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");

        // Reset so that a failed or empty summary reports "0" rather than values left over from a
        // previous export.
        apps = "0";
        propios = "0";

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://www.pos-server.example/wbs/ResumenVentasReparto.php",
                response -> {
                    try {

                        //creating a json object from the response
                        JSONObject rootObject = new JSONObject(response);

                        // A missing "Reporte" key throws and is caught below, leaving apps and
                        // propios at "0".
                        JSONArray array = rootObject.getJSONArray("Reporte");

                        //now looping through all the elements of the json array
                        for (int i = 0; i < array.length(); i++) {
                            //getting the json object of the particular index inside the array
                            JSONObject user = array.getJSONObject(i);

                            // Each element overwrites the previous one, so only the last object in
                            // the array is kept; optString returns "" when a key is absent.
                            apps = user.optString("Apps");
                            propios = user.optString("Propios");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after the catch, so the closing report is requested even when the
                    // summary could not be parsed; the chaining guarantees apps and propios are
                    // set before getCortes reads them.
                    hiloconexion = new ObtenerWebService();
                    // Uri.encode keeps names with spaces or symbols intact in the query; an empty
                    // usuario asks for all cashiers.
                    hiloconexion.execute("https://www.pos-server.example/wbs/Reporte_Corte_Diario.php?usuario=" + Uri.encode(usuario) + "&basededatos=" + ActivityReporteCortes.basedatos, "3");


                },
                //error listener
                error -> {
                    // On a network failure the second request is never started, so the dialog has
                    // to be closed here.
                    DialogUtils.dismissProgressDialog(activity);
                    Toast.makeText(activity, "Error de conexión, intenta de nuevo", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Range covers the whole current day, from midnight to the last second, formatted
                // as eight digits followed by the time.
                params.put("Inicio", ObtenerLaFechaActual() + " 00:00");
                params.put("Final", ObtenerLaFechaActual() + " 23:59:59");
                params.put("basedatos", ActivityReporteCortes.basedatos);
                params.put("Usuario", usuario);
                return params;
            }
        };
        //adding the request to the queue
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Returns the current time as yyyyMMdd, using Locale.US so the digits do not depend on the
     * device locale.
     */
    private String ObtenerLaFechaActual() {
        Date horaActual = HoraInternetManager.getInstancia().getHoraActual();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);

        return dateFormat.format(horaActual);
    }

    /**
     * Runs blocking HTTP GETs off the main thread. The second execute argument chooses the mode:
     * "1" loads cashier names and "3" loads closing rows. The result is recorded in aux, which
     * onPostExecute reads on the main thread: 1 means the adapter is ready, 2 means closing rows
     * exist and 3 means no rows were found.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        /**
         * Spinner entries, built only in mode "1".
         */
        ArrayList<String> general;
        ArrayAdapter<String> almacen_adap;
        /**
         * Stays 0 when mode "1" fails, and onPostExecute has no case for 0, so the spinner is
         * simply left empty.
         */
        int aux;

        @Override
        protected String doInBackground(String... strings) {
            // strings[0] is the full URL and strings[1] is the mode, which Integer.parseInt turns
            // into a number.
            String cadena = strings[0];
            URL url;
            if (Integer.parseInt(strings[1]) == 3) {
                HttpURLConnection connection;
                try {
                    url = new URL(cadena);
                    //Abrir la conexión
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    // A non-200 status skips parsing, so the lists are not recreated and the check
                    // below decides the outcome.
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(connection.getInputStream());  // preparo la cadena de entrada

                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));  // la introduzco en un BufferedReader

                        // El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                        // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                        // StringBuilder.

                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);        // Paso toda la entrada al StringBuilder
                        }

                        //Creamos un objeto JSONObject para poder acceder a los atributos (campos) del objeto.
                        JSONObject respuestaJSON = new JSONObject(result.toString());   //Creo un JSONObject a partir del StringBuilder pasado a cadena

                        //Accedemos al vector de resultados

                        JSONArray resultJAON = respuestaJSON.getJSONArray("Producto");

                        // Every list is recreated before the loop so that rows from an earlier
                        // request never mix with this one.
                        arrayUsuario = new ArrayList<>();
                        arrayCorte = new ArrayList<>();
                        arrayInicio = new ArrayList<>();
                        arrayEfectivo = new ArrayList<>();
                        arrayTarjetas = new ArrayList<>();
                        arrayCredito = new ArrayList<>();
                        arrayAbonos = new ArrayList<>();
                        arrayDepositos = new ArrayList<>();
                        arrayCheques = new ArrayList<>();
                        arrayOtros = new ArrayList<>();
                        arrayImportes_Caja = new ArrayList<>();
                        arrayMonedero = new ArrayList<>();
                        arrayTarjeta_Debito = new ArrayList<>();
                        arrayTarjeta_Servicio = new ArrayList<>();
                        arrayTransferencia = new ArrayList<>();
                        arrayEfectivo_Entregado = new ArrayList<>();
                        arrayFondos_Agregados = new ArrayList<>();
                        arrayRetiros = new ArrayList<>();
                        arrayGastos = new ArrayList<>();
                        arrayFondo = new ArrayList<>();

                        if (resultJAON.length() > 0) {   // compruebo que el JSONArray no esté vacío
                            for (int i = 0; i < resultJAON.length(); i++) {
                                JSONObject obj = resultJAON.getJSONObject(i);

                                // Inicio is an object whose "date" field is text; getJSONObject
                                // throws if it is missing, which stops the loop for every
                                // remaining row.
                                JSONObject inicio = obj.getJSONObject("Inicio");
                                String newInicio = inicio.optString("date");
                                // Keeps only the text before the first dot, dropping any
                                // fractional seconds; for example "08:15:00.000000" becomes
                                // "08:15:00", and a value without a dot is kept whole.
                                String[] StrInicio = newInicio.split("\\.");
                                arrayUsuario.add(obj.optString("Usuario"));
                                arrayCorte.add(obj.optString("Corte"));
                                arrayInicio.add(StrInicio[0]);
                                arrayFondo.add(obj.optString("Fondo"));
                                arrayEfectivo.add(obj.optString("Efectivo"));
                                arrayTarjetas.add(obj.optString("Tarjetas"));
                                arrayCredito.add(obj.optString("Credito"));
                                arrayAbonos.add(obj.optString("Abonos"));
                                arrayDepositos.add(obj.optString("Depositos"));
                                arrayCheques.add(obj.optString("Cheques"));
                                arrayOtros.add(obj.optString("Otros"));
                                arrayImportes_Caja.add(obj.optString("Importes_Caja"));
                                arrayMonedero.add(obj.optString("Monedero"));
                                arrayTarjeta_Debito.add(obj.optString("Tarjeta_Debito"));
                                arrayTarjeta_Servicio.add(obj.optString("Tarjeta_Servicio"));
                                arrayTransferencia.add(obj.optString("Transferencia"));
                                arrayEfectivo_Entregado.add(obj.optString("Efectivo_Entregado"));
                                // These three fall back to "0" when absent, while the other fields
                                // fall back to "".
                                arrayFondos_Agregados.add(obj.optString("Fondos_Agregados", "0"));
                                arrayRetiros.add(obj.optString("Retiros", "0"));
                                arrayGastos.add(obj.optString("Gastos", "0"));
                            }
                        }
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }

                // Fields start null and case 2 nulls arrayUsuario after an export, so a failed or
                // non-200 request lands here with null and reports no closings.
                if (arrayUsuario != null && !arrayUsuario.isEmpty()) {
                    aux = 2;
                } else {
                    aux = 3;
                }

            } else if (Integer.parseInt(strings[1]) == 1) {
                HttpURLConnection connection;
                try {
                    url = new URL(cadena);
                    //Abrir la conexión
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(connection.getInputStream());  // preparo la cadena de entrada

                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));  // la introduzco en un BufferedReader

                        // El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                        // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                        // StringBuilder.

                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);        // Paso toda la entrada al StringBuilder
                        }

                        //Creamos un objeto JSONObject para poder acceder a los atributos (campos) del objeto.
                        JSONObject respuestaJSON = new JSONObject(result.toString());   //Creo un JSONObject a partir del StringBuilder pasado a cadena

                        //Accedemos al vector de resultados

                        JSONArray resultJAON = respuestaJSON.getJSONArray("Usuario");

                        // The sentinel goes first so it is the spinner's default choice and
                        // matches the check in both button handlers.
                        general = new ArrayList<>();
                        general.add("Todos los Cajeros");

                        if (resultJAON.length() > 0) {   // compruebo que el JSONArray no esté vacío
                            for (int i = 0; i < resultJAON.length(); i++) {
                                JSONObject obj = resultJAON.getJSONObject(i);
                                general.add(obj.optString("Usuario"));
                            }
                        }

                        // Built on the background thread but attached to the spinner only in
                        // onPostExecute, on the main thread.
                        almacen_adap = new ArrayAdapter<>(activity, R.layout.spinner_adapter_text_center, general);
                        aux = 1;

                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Any other mode skips the network entirely; aux keeps its value and onPostExecute
                // matches no case.
                return null;
            }


            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread, where UI updates, file generation and sharing happen.
            switch (aux) {
                case 1:
                    Nombre.setAdapter(almacen_adap);

                    break;
                case 2:
                    if (!arrayUsuario.isEmpty()) {
                        if (pdfoexcel) {
                            creaEXCELCortes();
                            // CrearExcel writes the workbook and its result is handed to the share
                            // helper.
                            share.Compartir(activity, excel.CrearExcel());
                        } else {
                            creaPDFCortes();
                            // The PDF is shown first and then offered for sharing by name.
                            plantillaPDF.viewPDF();
                            share.Compartir(activity, plantillaPDF.NombrePDF());
                        }


                        // Clearing the lists makes the next request start from null, so the check
                        // in doInBackground reflects only its own response.
                        arrayUsuario = null;
                        arrayCorte = null;
                        arrayInicio = null;
                        arrayEfectivo = null;
                        arrayTarjetas = null;
                        arrayCredito = null;
                        arrayAbonos = null;
                        arrayDepositos = null;
                        arrayCheques = null;
                        arrayOtros = null;
                        arrayImportes_Caja = null;
                        arrayMonedero = null;
                        arrayTarjeta_Debito = null;
                        arrayTarjeta_Servicio = null;
                        arrayTransferencia = null;
                        arrayEfectivo_Entregado = null;
                        arrayFondo = null;

                    } else {
                        Toast.makeText(activity, "Error, No Se Han Realizado Cortes Este Día", Toast.LENGTH_SHORT).show();
                    }
                    DialogUtils.dismissProgressDialog(activity);
                    break;
                case 3:
                    // Dialog opened by ObtenerResumenVentasReparto is closed here too, so the
                    // screen is not left blocked when there are no rows.
                    Toast.makeText(activity, "Error, No Se Han Realizado Cortes Este Día", Toast.LENGTH_SHORT).show();
                    DialogUtils.dismissProgressDialog(activity);

                    break;
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);

        }
    }

}
