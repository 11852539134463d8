/*
 * Builds a report of one day's sold products as a PDF or an Excel file and shares it. When the
 * view is created, a JSON POST loads the product classifications into a spinner, with an "all"
 * entry first. Choosing an item records its label and id and rebinds two buttons. A button fetches
 * the totals, using an AsyncTask GET for the "all" entry or a Volley POST for a single
 * classification, and `banderaexcel` decides which file is built. The rows land in three parallel
 * lists, are sorted by quantity, rendered and shared, and the lists are then set to null.
 */
package com.selnebex.adminpos.ApartadoReportes.ConsultaProductosVendidos;

import android.annotation.SuppressLint;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Diario_ventas_realizadas extends Fragment {

    /**
     * Holds the label of the selected spinner item. It decides which fetch path runs and appears
     * in the report title.
     */
    private String clasnueva;
    /**
     * Holds the id at the same spinner position, which is sent as the `clasificacion` form field.
     */
    private String idnueva;
    private Spinner clasificacion;

    /**
     * This is the endpoint for the day's totals across all classifications. It ends in "?" so the
     * `BaseDatos=` query can be added directly.
     */
    private final String GET_Utilidad = "https://www.pos-reportes.example/wbs/Reporte_Utilidades_Diario_Totales.php?";


    private String basedatos;
    private Button btnGenerar;
    private Button generarexcel;
    private Activity activity;
    private Share share;

    /**
     * The column order matches the arrays built in getUtilidad: folio, description, quantity.
     */
    private final String[] headerUtilidad = {"Folio Prod.","Descripcion","Cantidad"};

    private PlantillaPDF plantillaPDF;
    private CreacionExcel excel;



    private ObtenerWebService2 hiloconexion;


    /**
     * `general` and `idclasificacion` are parallel. Index i of the spinner's labels pairs with
     * index i of the ids, and index 0 is the "all" entry with id "0".
     */
    private final ArrayList<String> general = new ArrayList<>();
    private final ArrayList<String> idclasificacion = new ArrayList<>();
    private ArrayAdapter<String> adapspinner;

    private final SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
    /**
     * The date is read once, when the fragment object is created. Every report from this instance
     * shows that date, not the date of the click.
     */
    private final Date fechaHoy = HoraInternetManager.getInstancia().getHoraActual();
    private final String formattedDate =  df.format(fechaHoy);


    /**
     * These are parallel lists in which one index is one product row. They are null before the
     * first fetch and after each finished report.
     */
    private ArrayList<String> arrayFolio,arrayDescripcion,arrayCantidad;
    /**
     * True means the next result becomes an Excel file; false means a PDF.
     */
    private boolean banderaexcel = false;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_reporte_dia_utilidades_, container, false);
        activity = getActivity();
        // The database name comes from the hosting activity's intent extras and is sent with every
        // request.
        basedatos = activity.getIntent().getExtras().getString("basedatos");
        clasificacion =  v.findViewById(R.id.clasificaciones);
        TextView fecha = v.findViewById(R.id.txt_Fecha);
        btnGenerar = v.findViewById(R.id.Generar);
        generarexcel = v.findViewById(R.id.generarexcel);
        fecha.setText( df.format(fechaHoy));
        share = new Share();

        // The buttons have no click listener until the spinner reports a selection, because they
        // are bound inside onItemSelected.
        cargarProductos();

        clasificacion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                clasnueva = clasificacion.getItemAtPosition(i).toString();
                // The positions line up because the adapter is built from `general`, which is
                // filled in step with `idclasificacion`.
                idnueva = idclasificacion.get(i);


                // Each selection replaces the previous listeners. The lambdas read `clasnueva`
                // when clicked, so they follow the latest choice.
                btnGenerar.setOnClickListener(view12 -> {
                    if(clasnueva.equals("Todas Las Clasificaciones")) {
                        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
                        hiloconexion = new ObtenerWebService2();
                        // The second argument "1" is the mode that doInBackground needs before it
                        // makes the request. With any other value it returns at once.
                        hiloconexion.execute(GET_Utilidad + "BaseDatos=" + basedatos, "1");

                    }else {
                        ObtenerDatosClasificacion();
                    }
                    // The flag is set after the request starts. The result is still delivered on
                    // the main thread after this handler returns, so the flag is already set when
                    // it is read.
                    banderaexcel = false;
                });

                generarexcel.setOnClickListener(view13 -> {
                    if (clasnueva.equals("Todas Las Clasificaciones")) {
                        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
                        hiloconexion = new ObtenerWebService2();
                        hiloconexion.execute(GET_Utilidad + "BaseDatos=" + basedatos, "1");
                    }else {
                        ObtenerDatosClasificacion();
                    }
                    // The same ordering holds here: the callback that checks this flag runs only
                    // after the handler finishes.
                    banderaexcel = true;
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        return v;
    }


    /**
     * Creates the PDF from the current lists, with the selected classification in the title. On
     * versions before API 30 (Build.VERSION_CODES.R) it also shares the file from here.
     */
    public void creaPDFUtilidad() {
        String NombreDocument = "Productos Vendidos por Día";
        plantillaPDF = new PlantillaPDF(activity, NombreDocument);
        plantillaPDF.openDocument2();
        plantillaPDF.addMetaData("ReporteAdmin", "Reporte", "Autor");
        plantillaPDF.addTitle("Reporte Ventas Realizadas\n Clasificadas por: "+clasnueva, "", formattedDate);
        plantillaPDF.addParagraph("Fecha Consultada: " + df.format(fechaHoy));
        plantillaPDF.createTable(headerUtilidad, getUtilidad());
        plantillaPDF.closeDocument();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R){
            share.Compartir(activity, plantillaPDF.NombrePDF());
        }
    }

    /**
     * Lays out the workbook only. The caller then passes `excel.CrearExcel()` to Share.
     */
    public void creaEXCELUtilidad() {
        String NombreDocument = "Productos Vendidos por Día";
        excel = new CreacionExcel(activity, "Ventas realizadas", NombreDocument);
        excel.Titulo("Reporte Ventas Realizadas\n Clasificadas Por: "+clasnueva, "Generado el Día: " + formattedDate);
        excel.Fechas("Fecha Consultada: " + df.format(fechaHoy));
        excel.Tabla(getUtilidad(), headerUtilidad);
    }

    /**
     * Combines the three lists into rows and sorts them by quantity, largest first. For example,
     * totals "2", "10.5" and "7" come out as 10.5, 7, 2. The lists must be non-null and the same
     * length, and a Total that is not numeric throws NumberFormatException.
     */
    private ArrayList<String[]> getUtilidad() {
        ArrayList<String[]> items = new ArrayList<>();

        Comparator<String[]> comparator = (stringArray, stringArray1) -> {
            double a = Double.parseDouble(stringArray[2]);
            double b = Double.parseDouble(stringArray1[2]);
            // Comparing b with a, rather than a with b, gives the descending order.
            return Double.compare(b, a);
        };
        for (int i = 0; i < arrayDescripcion.size(); i++) {
            items.add(new String[]{arrayFolio.get(i),arrayDescripcion.get(i),arrayCantidad.get(i)});
        }
        Collections.sort(items, comparator);
        return items;
    }

    @SuppressLint("StaticFieldLeak")
    public class ObtenerWebService2 extends AsyncTask<String, Void, String> {
        /**
         * Set to 1 when rows were collected and 3 when none were. onPostExecute uses it to choose
         * between building a report and showing the no-sales toast.
         */
        int aux;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        //este método recibe como parametros los valores de execute(variable1,variable2)
        //el execute recibe esos datos y inmediatamente ejecuta el onPreExecute
        @Override
        protected String doInBackground(String... params) {
            String cadena = params[0];
            URL url;
            HttpURLConnection urlConnection ;
            // Every case other than mode "1" returns null without touching the network.
            if (Integer.parseInt(params[1]) == 1){
                try {
                    url = new URL(cadena);
                    // The connection is wrapped by Firebase Performance so the request is recorded
                    // for network monitoring.
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int code = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    // A non-200 reply skips parsing, so the result depends on what the lists
                    // already hold. After a finished report that is null, which gives 3.
                    if (code == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader bf = new BufferedReader(new InputStreamReader(in));
                        String line ;
                        while ((line = bf.readLine())!=null) {
                            result.append(line);
                        }
                        // The reply is expected to be an object whose "Utilidad" array holds
                        // objects with the fields Producto, Descripcion and Total.
                        JSONObject respJSON = new JSONObject(result.toString());
                        JSONArray Jarray = respJSON.getJSONArray("Utilidad");
                        arrayFolio = new ArrayList<>();
                        arrayDescripcion= new ArrayList<>();
                        arrayCantidad = new ArrayList<>();

                        for (int i = 0; i < Jarray.length(); i++) {
                            arrayFolio.add(Jarray.getJSONObject(i).getString("Producto"));
                            arrayDescripcion.add(Jarray.getJSONObject(i).getString("Descripcion"));
                            arrayCantidad.add(Jarray.getJSONObject(i).getString("Total"));}
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                // Exceptions are only printed. The outcome depends solely on whether any quantity
                // was collected.
                if (arrayCantidad != null && !arrayCantidad.isEmpty()) {
                    aux = 1;
                }else{
                    aux = 3;
                }
            }else {
                return null;
            }

            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            // The progress dialog is dismissed whatever the outcome.
            DialogUtils.dismissProgressDialog(activity);
            if (aux == 1) {
                if (banderaexcel){
                    creaEXCELUtilidad();
                    share.Compartir(activity, excel.CrearExcel());
                }else {
                    creaPDFUtilidad();
                    plantillaPDF.viewPDF();
                    share.Compartir(activity, plantillaPDF.NombrePDF());
                }
                // Clearing the lists means the next report starts from fetched data only and
                // cannot reuse rows from this one.
                arrayFolio = null;
                arrayDescripcion = null;
                arrayCantidad = null;

            }
            else if(aux == 3){
                Toast.makeText(activity, "Error, no se han realizado ventas en este día", Toast.LENGTH_SHORT).show();
            }
            // On the mode-1 path the result is "", so no extra toast appears.
            if (!s.isEmpty()){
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


    //Cargar ClasificacionProductos
    @SuppressLint("StaticFieldLeak")
    public class ObtenerClasificados extends AsyncTask<String, Void, String> {
        /**
         * Stays 0 unless the mode is "1". In that case it becomes 1 even if the request failed.
         */
        int aux = 0;

        @Override
        protected String doInBackground(String... params) {

            // The parameters are: [0] the URL, [1] the mode, which must be "1", [2] the value sent
            // as "Modo", and [3] the database name.
            String cadena = params[0];
            System.out.println(cadena);

            if (Integer.parseInt(params[1]) == 1) {
                URL url;
                HttpURLConnection urlConnection;
                try {
                    url = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput(true);
                    // setDoOutput(true) turns the request into a POST that carries the JSON body
                    // written below.
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");

                    urlConnection.connect();
                    JSONObject jsonParam = new JSONObject();

                    jsonParam.put("Modo", params[2]);
                    jsonParam.put("BaseDatos", params[3]);

                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();
                    int respuesta = urlConnection.getResponseCode();

                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader bf = new BufferedReader(new InputStreamReader(in));
                        String line ;
                        while ((line = bf.readLine())!=null) {
                            result.append(line);
                        }

                        JSONObject respJSON = new JSONObject(result.toString());
                        // The classifications come back in an "insertar" array of objects that
                        // have ID and Descripcion.
                        JSONArray Jarray = respJSON.getJSONArray("insertar");
                        // The "all" entry is added only after a 200 reply, and always before the
                        // fetched items. That keeps it at index 0 with id "0".
                        general.add("Todas Las Clasificaciones");
                        idclasificacion.add("0");

                        for (int j = 0; j < Jarray.length(); j++) {
                            idclasificacion.add(Jarray.getJSONObject(j).getString("ID"));
                            general.add(Jarray.getJSONObject(j).getString("Descripcion"));
                        }
                        // The adapter is only built on this background thread. It is attached to
                        // the spinner on the main thread in onPostExecute.
                        adapspinner = new ArrayAdapter<>(activity, R.layout.spinner_adapter_text_center, general);
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                aux = 1;
            } else {
                return null;
            }
            return "";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * **************** salida ****************
         */
        @Override
        protected void onPostExecute(String s) {
            // After a failed request aux is still 1, but the lists stay empty, so the "no
            // classifications" toast is shown.
            if (aux == 1) {
                DialogUtils.dismissProgressDialog(activity);
                if (idclasificacion.isEmpty()){
                    clasificacion.setAdapter(null);
                    Toast.makeText(activity, "No hay clasificaciones", Toast.LENGTH_SHORT).show();
                }else {
                    clasificacion.setAdapter(adapspinner);
                }
            } else {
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
     * The network is used only while `general` is empty. Later calls on the same instance reuse
     * the labels already loaded.
     */
    public void cargarProductos() {
        if (general.isEmpty()) {
            DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
            ObtenerClasificados hilo = new ObtenerClasificados();
            // The arguments are the URL, mode "1", "Modo" value "1" and the database name.
            hilo.execute("https://www.pos-reportes.example/wbs/select_clasificacion.php", "1", "1", basedatos, "1");
        } else {
            adapspinner = new ArrayAdapter<>(activity, R.layout.spinner_adapter_text_center, general);
            clasificacion.setAdapter(adapspinner);
        }
    }

    /**
     * Fetches one classification's totals by Volley POST into fresh lists. The callbacks run on
     * the main thread, then it builds and shares the same report as the AsyncTask path.
     */
    public void ObtenerDatosClasificacion() {

        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        arrayFolio = new ArrayList<>();
        arrayDescripcion = new ArrayList<>();
        arrayCantidad = new ArrayList<>();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-reportes.example/wbs/Reporte_Utilidades_Diario_Totales_Clasificacion.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // For a JSON null, getString returns the text "null", which this
                        // comparison catches. That case means there are no sales for the day.
                        if (!jsonObject.getString("Utilidad").equals("null")) {

                            JSONArray json = jsonObject.getJSONArray("Utilidad");
                            // An empty array only closes the dialog and shows no message.
                            if (json.length() == 0) {
                                DialogUtils.dismissProgressDialog(activity);
                                return;
                            }
                            for (int i = 0; i < json.length(); i++) {
                                arrayFolio.add(json.getJSONObject(i).getString("Producto"));
                                arrayDescripcion.add(json.getJSONObject(i).getString("Descripcion"));
                                arrayCantidad.add(json.getJSONObject(i).getString("Total"));
                            }

                            if (arrayCantidad != null && !arrayCantidad.isEmpty()) {
                                if (banderaexcel) {
                                    creaEXCELUtilidad();
                                    share.Compartir(activity, excel.CrearExcel());
                                } else {
                                    creaPDFUtilidad();
                                    plantillaPDF.viewPDF();
                                    share.Compartir(activity, plantillaPDF.NombrePDF());
                                }
                                arrayFolio = null;
                                arrayDescripcion = null;
                                arrayCantidad = null;
                            }
                        } else {
                            Toast.makeText(activity, "Error, no se han realizado ventas en ese rango", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.d("Error.Response", String.valueOf(e));
                        System.out.println("Error.Response, " + e);
                    }
                    DialogUtils.dismissProgressDialog(activity);
                }, error -> {
            // On a network or server error the dialog is closed and the error is logged, with no
            // message to the user.
            DialogUtils.dismissProgressDialog(activity);
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, " + String.valueOf(error));

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("basedatos", basedatos);
                params.put("clasificacion", idnueva);
                return params;
            }
        };
        // The request is added to the app-wide Volley queue and runs asynchronously.
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }
}
