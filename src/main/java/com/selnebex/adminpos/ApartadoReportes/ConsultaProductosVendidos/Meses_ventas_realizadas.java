/*
 * Builds a monthly report of products sold, as a PDF or an Excel file, for one month of the
 * current year and either every product classification or a single one. When the view is created,
 * a background task loads the classification list into a spinner. The month spinner offers January
 * through the current month. Both buttons compute a first-of-month date range from the selected
 * month. They then query the totals either with a GET through ObtenerWebService for all
 * classifications or with a Volley POST for one. The fields arrayFolio, arrayDescripcion and
 * arrayCantidad carry the rows between the request callbacks and getUtilidad, and banderaexcel
 * picks which document is produced.
 */
package com.selnebex.adminpos.ApartadoReportes.ConsultaProductosVendidos;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.CreacionFileExcel.CreacionExcel;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.PlantillaPDF;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Share;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.HoraInternetManager;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose fields hold the shared state between the button handlers, the network callbacks
 * and the PDF/Excel builders.
 */
public class Meses_ventas_realizadas extends Fragment {
    private Button botonazo, botonexcel;
    private Spinner mes, clasificacion;
    /**
     * Base address for the all-classifications query; Fecha_I, Fecha_F and basedatos are appended
     * as query parameters.
     */
    private final String GET_Utilidad = "https://www.reportes-pos.example/wbs/Reporte_Utilidades_Totales.php?";
    /**
     * FechaI holds the selected month's name used in document titles, while FechaII and FechaFF
     * hold the yyyyMMdd start and end of the range sent to the server.
     */
    private String FechaI = "",
            FechaII = "",
            FechaFF = "";
    /**
     * Parallel lists filled in lockstep from the response, so index i of each refers to the same
     * product; they are set to null after a report is produced.
     */
    private ArrayList<String> arrayFolio,
            arrayDescripcion;
    private ArrayList<String> arrayCantidad;
    private PlantillaPDF plantillaPDF;
    private CreacionExcel excel;
    private Activity activity;
    private ArrayAdapter<String> adapspinner;
    /**
     * idclasificacion and general are index-aligned: position p in the classification spinner maps
     * to the ID at idclasificacion.get(p), with position 0 being the "Todas Las Clasificaciones"
     * entry and ID "0".
     */
    private final ArrayList<String> idclasificacion = new ArrayList<>();
    private final ArrayList<String> general = new ArrayList<>();
    private String clasnueva, idnueva,basedatos;
    private ObtenerWebService hiloconexion;
    private Share share;
    /**
     * Column headers match the order of the String[] rows built in getUtilidad: product folio,
     * description, quantity.
     */
    private final String[] headerUtilidad = {"Folio Prod.", "Descripcion", "Cantidad"}, meses = {"Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio","Julio", "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre"};
    /**
     * Current calendar year, fixed when the view is created, so every range is within this year
     * except that December ends on January 1 of year + 1.
     */
    private int year = 0;
    /**
     * True when the last request came from the Excel button; the response callbacks read it to
     * choose Excel over PDF.
     */
    private boolean banderaexcel = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,final Bundle savedInstanceState) {
        final View rootView=inflater.inflate(R.layout.fragment_meses_ventas_realizadas, container, false);
        activity = getActivity();

        // The database name comes from the hosting activity's intent extras and is sent with every
        // request, so the activity must start this fragment with a "basedatos" extra.
        Bundle bundle2 = activity.getIntent().getExtras();
        basedatos = bundle2.getString("basedatos");

        botonazo = rootView.findViewById(R.id.botonazo2);
        botonexcel = rootView.findViewById(R.id.botonexcel);
        mes = rootView.findViewById(R.id.mes);
        clasificacion = rootView.findViewById(R.id.clasificaciones);
        share = new Share();
        // Must run after activity, basedatos and clasificacion are assigned, because the loader
        // uses all three.
        cargarProductos();
        DateFormat dateFormat = new SimpleDateFormat("MM", Locale.US);
        Calendar calendar = Calendar.getInstance();
        // Current month number 1 to 12, read from the "MM" format of the device clock.
        int quantityDaysMonth = Integer.parseInt(dateFormat.format(calendar.getTime()));
        ArrayList<String> headerr = new ArrayList<>();
        // Keeps only months up to the current one; in March, for example, subList(0, 3) gives
        // January, February and March.
        headerr.addAll(Arrays.asList(meses).subList(0,quantityDaysMonth));
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(activity, R.layout.spinner_adapter_text_center, headerr);
        mes.setAdapter(arrayAdapter);
        DateFormat iyear = new SimpleDateFormat("yyyy", Locale.US);
        year = Integer.parseInt(iyear.format(calendar.getTime()));
        // The button listeners are installed inside this callback, so the buttons do nothing until
        // the classification spinner has an adapter and fires its first selection. Each new
        // selection replaces them with listeners that use the new clasnueva and idnueva.
        clasificacion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int position, long id) {
                clasnueva = clasificacion.getItemAtPosition(position).toString();
                // Relies on idclasificacion being aligned with the spinner's items.
                idnueva = idclasificacion.get(position);
                // Fechas en formato yyyyMMdd: primer día del mes elegido y del mes siguiente
                botonazo.setOnClickListener(v -> {
                    // a is the zero-based month index and b the month number; only months up to
                    // the current one can be selected.
                    int a = mes.getSelectedItemPosition();
                    int b = a + 1;
                    String month;
                    if (b >= 1 && b <= meses.length) {
                        month = meses[a];
                    } else {
                        month = "";
                    }
                    // Months 1 to 9 need a leading zero for the start month. For example, March (a
                    // = 2) gives c = "03", d = "04", FechaII = year + "0301" and FechaFF = year +
                    // "0401".
                    if (b<10) {
                        String c = "0"+b;
                        String d;
                        // September's following month is 10, which already has two digits, so it
                        // gets no zero padding: d = "10".
                        if(b==9){
                            d = a+2+"";
                        }else{
                            d = "0"+(a+2);
                        }
                        FechaI = month;
                        FechaII = year+c+"01";
                        FechaFF = year+d+"01";
                        // The all-classifications entry uses the GET task with tipo "1". Any other
                        // entry goes through the Volley POST, which also sends idnueva.
                        if (clasnueva.equals("Todas Las Clasificaciones")) {
                            hiloconexion = new ObtenerWebService();
                            hiloconexion.execute(GET_Utilidad + "Fecha_I=" + FechaII + "&Fecha_F=" + FechaFF + "&basedatos=" + basedatos,"1");
                        } else {
                            ObtenerDatosClasificacion();
                        }
                    }else if(b==12){
                        // December ends on January 1 of the next year, e.g. FechaII = year +
                        // "1201" and FechaFF = (year + 1) + "0101".
                        FechaI = month;
                        FechaII = year+""+(a+1)+"01";
                        FechaFF = (year+1)+"0101";
                        if (clasnueva.equals("Todas Las Clasificaciones")) {
                            hiloconexion = new ObtenerWebService();
                            hiloconexion.execute(GET_Utilidad + "Fecha_I=" + FechaII + "&Fecha_F=" + FechaFF + "&basedatos=" + basedatos,"1");
                        } else {
                            ObtenerDatosClasificacion();
                        }
                    }else {
                        // Covers October and November, where both month numbers already have two
                        // digits. For example, a = 9 gives FechaII = year + "1001" and FechaFF =
                        // year + "1101".
                        FechaI = month;
                        FechaII = year+""+(a+1)+"01";
                        FechaFF = year+""+(a+2)+"01";
                        if (clasnueva.equals("Todas Las Clasificaciones")) {
                            hiloconexion = new ObtenerWebService();
                            hiloconexion.execute(GET_Utilidad + "Fecha_I=" + FechaII + "&Fecha_F=" + FechaFF  + "&basedatos=" + basedatos,"1");
                        } else {
                            ObtenerDatosClasificacion();
                        }
                    }
                    // Setting the flag after starting the request still takes effect in time,
                    // because onPostExecute and the Volley response both run on the main thread
                    // after this handler returns.
                    banderaexcel=false;
                });
                // Same range computation and request as the PDF button; only the flag set at the
                // end differs.
                botonexcel.setOnClickListener(item -> {
                    int a = mes.getSelectedItemPosition();
                    int b = a + 1;
                    String month;
                    if (b >= 1 && b <= meses.length) {
                        month = meses[a];
                    } else {
                        month = "";
                    }
                    if (b<10) {
                        String c = "0"+b;
                        String d;
                        if(b==9){
                            d = a+2+"";
                        }else{
                            d = "0"+(a+2);
                        }
                        FechaI = month;
                        FechaII = year+c+"01";
                        FechaFF = year+d+"01";
                        if (clasnueva.equals("Todas Las Clasificaciones")) {
                            hiloconexion = new ObtenerWebService();
                            hiloconexion.execute(GET_Utilidad + "Fecha_I=" + FechaII + "&Fecha_F=" + FechaFF + "&basedatos=" + basedatos,"1");
                        } else {
                            ObtenerDatosClasificacion();
                        }
                    }else if(b==12){
                        FechaI = month;
                        FechaII = year+""+(a+1)+"01";
                        FechaFF = (year+1)+"0101";
                        if (clasnueva.equals("Todas Las Clasificaciones")) {
                            hiloconexion = new ObtenerWebService();
                            hiloconexion.execute(GET_Utilidad + "Fecha_I=" + FechaII + "&Fecha_F=" + FechaFF + "&basedatos=" + basedatos,"1");
                        } else {
                            ObtenerDatosClasificacion();
                        }
                    }else {
                        FechaI = month;
                        FechaII = year+""+(a+1)+"01";
                        FechaFF = year+""+(a+2)+"01";
                        if (clasnueva.equals("Todas Las Clasificaciones")) {
                            hiloconexion = new ObtenerWebService();
                            hiloconexion.execute(GET_Utilidad + "Fecha_I=" + FechaII + "&Fecha_F=" + FechaFF + "&basedatos=" + basedatos,"1");
                        } else {
                            ObtenerDatosClasificacion();
                        }
                    }
                    // Marks this request so its callback builds and shares an Excel file instead
                    // of a PDF.
                    banderaexcel = true;
                });
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        return rootView;
    }
    /**
     * Turns the three parallel lists into {folio, description, quantity} rows sorted by quantity
     * from largest to smallest.
     */
    private ArrayList<String[]> getUtilidad() {
        ArrayList<String[]> rows = new ArrayList<>();
        // Compares the quantity column numerically with the arguments swapped to get descending
        // order. For example, totals "2", "10" and "5.5" come out as 10, 5.5, 2. A non-numeric
        // total makes parseDouble throw NumberFormatException.
        Comparator<String[]> compare = ((o1, o2) -> {
            double x1 = Double.parseDouble(o1[2]);
            double x2 = Double.parseDouble(o2[2]);
            return Double.compare(x2,x1);
        });
        // The row count comes from arrayDescripcion, which assumes all three lists have the same
        // length, as both loaders fill them together.
        for (int x = 0; x < arrayDescripcion.size(); x++) {
            String [] s = {arrayFolio.get(x),arrayDescripcion.get(x),arrayCantidad.get(x)};
            rows.add(s);
        }
        // Collections.sort is stable, so rows with equal quantities keep their server order.
        Collections.sort(rows,compare);
        return rows;
    }
    /**
     * Builds the PDF from the current rows with a title naming the classification and the month,
     * plus the generation date from HoraInternetManager.
     */
    public void creaPDFUtilidad() {
        Date date = HoraInternetManager.getInstancia().getHoraActual();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy",Locale.US);
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyyMMdd H:m",Locale.US);
        String fecha = dateFormat.format(date);
        try {
            // FechaI holds a month name, so this parse with the "yyyyMMdd H:m" pattern throws
            // ParseException. The empty catch leaves FechaI unchanged, and the title shows the
            // month name.
            FechaI = dateFormat.format(dateFormat2.parse(FechaI));
        } catch (ParseException e) {
        }
        plantillaPDF = new PlantillaPDF(activity,"Productos Vendidos Mensual");
        plantillaPDF.openDocument2();
        plantillaPDF.addMetaData("ReporteAdmin", "Reporte", "Usuario Ejemplo");
        plantillaPDF.addTitle("Reporte de Ventas Realizadas\n Clasificadas por: " +clasnueva+
                        "\n En el  mes de: " + FechaI,
                "","" +  fecha);
        plantillaPDF.createTable(headerUtilidad, getUtilidad());
        plantillaPDF.closeDocument();
        // Shares the file from here only below Android 11 (API level R).
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.R) {
            share.Compartir(activity, plantillaPDF.NombrePDF());
        }
    }
    /**
     * Builds the Excel workbook: title rows with the classification, month and generation date,
     * then the sorted rows under headerUtilidad. The caller writes and shares it through
     * CrearExcel.
     */
    public void creaEXCELUtilidad() {
        Date date = HoraInternetManager.getInstancia().getHoraActual();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy",Locale.US);
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyyMMdd H:m",Locale.US);
        String fecha = dateFormat.format(date);
        try {
            // Same parse as in the PDF builder; it fails the same way and leaves the month name in
            // FechaI.
            FechaI = dateFormat.format(dateFormat2.parse(FechaI));
        } catch (ParseException e) {
        }
        excel = new CreacionExcel(activity,"Reporte Ventas","Productos Vendidos Mensual");
        excel.TituloClasificacion("Reporte de Ventas Realizadas","Clasificadas por: " + clasnueva,
                "En el  mes de: " + FechaI,
                "Generado el Día: " + fecha);
        excel.Tabla(getUtilidad(),headerUtilidad);
    }
    /**
     * Loads the classification list once; after that, the cached list in general is reused without
     * another request.
     */
    public void cargarProductos(){
        if (general.isEmpty()) {
            // The progress dialog opened here is dismissed in ObtenerWebService2.onPostExecute.
            DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
            ObtenerWebService2 hiloconexion = new ObtenerWebService2();
            hiloconexion.execute("https://www.reportes-pos.example/wbs/select_clasificacion.php","1","1",basedatos,"1");
        } else {
            // Reached only when general already holds the list, for example when this fragment's
            // view is recreated.
            adapspinner = new ArrayAdapter<>(activity, R.layout.spinner_adapter_text_center, general);
            clasificacion.setAdapter(adapspinner);
        }
    }
    /**
     * Requests the totals for one classification by form-encoded POST through the shared Volley
     * queue, then builds the PDF or Excel file in the response listener.
     */
    public void ObtenerDatosClasificacion() {
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
            // Fresh lists per request, so rows from an earlier query are never mixed in.
            arrayFolio = new ArrayList<>();
            arrayDescripcion = new ArrayList<>();
            arrayCantidad = new ArrayList<>();
            StringRequest stringRequest = new StringRequest(Request.Method.POST,"https://www.reportes-pos.example/wbs/Reporte_Utilidades_Totales_Clasificacion.php",
                    response -> {
                        JSONObject obj;
                        try {
                            obj = new JSONObject(response);
                            // The server signals that there are no sales by sending the literal
                            // string "null" under "Utilidad"; that case shows the no-sales toast.
                            if(!obj.getString("Utilidad").equals("null")) {
                                JSONArray arrayProductos = obj.getJSONArray("Utilidad");
                                // An empty array closes the dialog and returns without a message
                                // or a document.
                                if(arrayProductos.length()==0){
                                    DialogUtils.dismissProgressDialog(activity);
                                    return;
                                }
                                // Each element supplies Producto, Descripcion and Total into the
                                // three lists at the same index.
                                for ( int i = 0; i < arrayProductos.length(); i++) {
                                    arrayFolio.add(arrayProductos.getJSONObject(i).getString("Producto"));
                                    arrayDescripcion.add(arrayProductos.getJSONObject(i).getString("Descripcion"));
                                    arrayCantidad.add(arrayProductos.getJSONObject(i).getString("Total"));
                                }
                                // Since the lists were just allocated, arrayCantidad is non-null
                                // here and this branch is entered whenever the array was
                                // non-empty.
                                if (arrayCantidad != null || !arrayCantidad.isEmpty()) {
                                    if (banderaexcel) {
                                        creaEXCELUtilidad();
                                        share.Compartir(activity,excel.CrearExcel());
                                    } else {
                                        creaPDFUtilidad();
                                        plantillaPDF.viewPDF();
                                        share.Compartir(activity, plantillaPDF.NombrePDF());
                                    }
                                    // Clearing the lists after the document is built means a later
                                    // all-classifications request that fails before allocating its
                                    // own lists falls through to the no-sales case.
                                    arrayFolio = null;
                                    arrayDescripcion = null;
                                    arrayCantidad = null;
                                }
                            }else{
                                Toast.makeText(activity, "Error, no se han realizado ventas en ese rango", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Log.d("Error.Response", String.valueOf(e));
                            System.out.println("Error.Response, "+e);
                        }
                        DialogUtils.dismissProgressDialog(activity);
                    },
                    error -> {
                        // On a network or server error, the dialog is closed and the error is
                        // logged; nothing is shown to the user.
                        DialogUtils.dismissProgressDialog(activity);
                        Log.d("Error.Response", String.valueOf(error));
                        System.out.println("Error.Response, " + error);
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("Fecha_I", FechaII);
                    params.put("Fecha_F", FechaFF);
                    params.put("basedatos", basedatos);
                    params.put("clasificacion",idnueva);
                    return params;
                }
            };
            VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }
    /**
     * Background POST that loads the classification IDs and descriptions into idclasificacion and
     * general and prepares the spinner adapter.
     */
    public class ObtenerWebService2 extends
            AsyncTask<String, Void, String> {
        /**
         * Set to 1 whenever the tipo 1 branch finishes, whether or not the request succeeded, so
         * onPostExecute takes its first branch in that case.
         */
        int aux = 0;
        @Override
        protected String doInBackground(String... params) {
            String cadena = "";
            String direccion = params[0];
            // params holds the address, the tipo selector, the Modo and BaseDatos values for the
            // JSON body, and one more value that is not read.
            int tipo = Integer.parseInt(params[1]);
            System.out.println(direccion);
            switch (tipo) {
                case 1:
                    try {
                        URL url;
                        url = new URL(direccion);
                        HttpURLConnection connection;
                        // Wraps the connection so Firebase Performance Monitoring can record it.
                        connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                        connection.setDoInput(true);
                        connection.setDoOutput(true);
                        connection.setUseCaches(false);
                        connection.setRequestProperty("Content-Type", "application/json");
                        connection.setRequestProperty("Accept", "application/json");
                        connection.connect();
                        JSONObject jsonObject = new JSONObject();
                        // Sends Modo and BaseDatos as a JSON body. The writer is closed before
                        // getResponseCode, which completes the request.
                        jsonObject.put("Modo", params[2]);
                        jsonObject.put("BaseDatos", params[3]);
                        OutputStream os = null;
                        os = connection.getOutputStream();
                        BufferedWriter writer = null;
                        writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                        writer.write(jsonObject.toString());
                        writer.flush();
                        writer.close();
                        int statusCode = connection.getResponseCode();
                        BufferedInputStream inputStream;
                        StringBuilder datos = new StringBuilder();
                        // Any status other than 200 leaves both lists untouched, so onPostExecute
                        // reports that there are no classifications.
                        if (statusCode == HttpURLConnection.HTTP_OK) {
                            inputStream = new BufferedInputStream(connection.getInputStream());
                            BufferedReader bufferedReader = new BufferedReader(
                                    new InputStreamReader(inputStream));
                            String line;
                            while ((line = bufferedReader.readLine()) != null) {
                                datos.append(line);
                            }
                            JSONObject respuesta = new JSONObject(datos.toString());
                            JSONArray arreglo = respuesta.getJSONArray("insertar");
                            // The synthetic entry always comes first with ID "0", which keeps the
                            // spinner positions and IDs aligned and lets the click handlers detect
                            // the all-classifications case by its text.
                            general.add("Todas Las Clasificaciones");
                            idclasificacion.add("0");
                            for (int i = 0; i < arreglo.length(); i++) {
                                idclasificacion.add(arreglo.getJSONObject(i).getString("ID"));
                                general.add(arreglo.getJSONObject(i).getString("Descripcion"));
                            }
                            // The adapter is only built here; it is attached to the spinner in
                            // onPostExecute on the main thread.
                            adapspinner = new ArrayAdapter<>(activity, R.layout.spinner_adapter_text_center, general);
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                    aux =1;
                    return cadena;
            }
            return null;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute(String s) {
            if(aux==1){
                DialogUtils.dismissProgressDialog(activity);
                // The list can only be empty when the request or parsing failed before the
                // synthetic first entry was added.
                if (idclasificacion.isEmpty()) {
                    clasificacion.setAdapter(null);
                    Toast.makeText(activity, "No hay clasificaciones", Toast.LENGTH_SHORT).show();
                }else{
                    clasificacion.setAdapter(adapspinner);
                }
            }else{
                DialogUtils.dismissProgressDialog(activity);
                Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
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
    /**
     * Background GET for the all-classifications totals; the result is handed to onPostExecute
     * through the outer list fields and the aux code.
     */
    public class ObtenerWebService extends
            AsyncTask<String, Void, String> {
        /**
         * 2 means rows were loaded, 3 means there are none, or the request failed.
         */
        int aux;
        @Override
        protected String doInBackground(String... params) {
            String cadena = "";
            String direccion = params[0];
            int tipo = Integer.parseInt(params[1]);
            switch (tipo) {
                case 1:
                    // doInBackground runs off the main thread, so the progress dialog has to be
                    // shown through runOnUiThread; onPostExecute dismisses it.
                    activity.runOnUiThread(() -> DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor..."));
                    URL url;
                    HttpURLConnection connection;
                    try {
                        url = new URL(direccion);
                        connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                        connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                        // All parameters travel in the query string, so this is a plain GET that
                        // is sent when the response code is requested.
                        int statusCode = connection.getResponseCode();
                        BufferedInputStream inputStream;
                        StringBuilder datos = new StringBuilder();
                        if (statusCode == HttpURLConnection.HTTP_OK) {
                            inputStream = new BufferedInputStream(connection.getInputStream());
                            BufferedReader bufferedReader = new BufferedReader(
                                    new InputStreamReader(inputStream));
                            String line;
                            while ((line = bufferedReader.readLine()) != null) {
                                datos.append(line);
                            }
                            JSONObject respuesta = new JSONObject(datos.toString());
                            // A response without a "Utilidad" array throws JSONException, which is
                            // only printed and leads to aux = 3 unless lists remain from a
                            // previous request.
                            JSONArray arreglo = respuesta.getJSONArray("Utilidad");
                            // The lists are allocated only after a successful parse, so on failure
                            // they keep their previous value, normally null after a finished
                            // report.
                            arrayFolio = new ArrayList<>();
                            arrayDescripcion = new ArrayList<>();
                            arrayCantidad = new ArrayList<>();
                            for (int i = 0; i < arreglo.length(); i++) {
                                arrayFolio.add(arreglo.getJSONObject(i).getString("Producto"));
                                arrayDescripcion.add(arreglo.getJSONObject(i).getString("Descripcion"));
                                arrayCantidad.add(arreglo.getJSONObject(i).getString("Total"));
                            }
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                    // Decides the outcome in the background thread and publishes it through aux,
                    // which onPostExecute reads on the main thread.
                    if (arrayCantidad != null && !arrayCantidad.isEmpty()) {
                        aux = 2;
                    }else{
                        aux=3;
                    }
                    return cadena;
            }
            return null;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute(String s) {
            // Closes the dialog before building the document, so it is gone even if document
            // generation throws.
            DialogUtils.dismissProgressDialog(activity);
            switch (aux){
                case 2:
                    // The same flag logic as the Volley path: Excel is built and shared, or the
                    // PDF is built, opened with viewPDF and shared.
                    if (banderaexcel) {
                        creaEXCELUtilidad();
                        share.Compartir(activity,excel.CrearExcel());
                    } else {
                        creaPDFUtilidad();
                        plantillaPDF.viewPDF();
                        share.Compartir(activity,plantillaPDF.NombrePDF());
                    }
                    // Releases the rows once the document exists, so the next request starts from
                    // null.
                    arrayFolio = null;
                    arrayDescripcion = null;
                    arrayCantidad = null;
                    break;
                case 3:
                    Toast.makeText(activity, "Error, no se han realizado ventas en ese rango", Toast.LENGTH_SHORT).show();
                    break;
            }
            // For tipo 1, doInBackground returns an empty string, so this toast appears only when
            // a non-empty message is returned.
            if(!s.isEmpty()){
                Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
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
