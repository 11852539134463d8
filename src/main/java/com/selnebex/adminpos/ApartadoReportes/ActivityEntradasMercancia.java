/*
 * Downloads a summary of goods-receipt movements for the database named in the launching intent,
 * shows it as a one-column list, and exports it to PDF or Excel. onCreate starts ObtenerWebService
 * in mode "1". Its background step fills the parallel summary lists and builds the adapter, and
 * onPostExecute attaches that adapter on the UI thread. Tapping a row calls onNoteClick, which
 * clears the detail lists and runs a new task in mode "2" for that movement; if rows come back,
 * the detail Excel is built and shared and the detail PDF is produced. The list fields are shared
 * between the task and the export methods, so each export reads whatever the last request left in
 * them.
 */
package com.selnebex.adminpos.ApartadoReportes;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.AdaptadorEntradaMercancia;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.CreacionFileExcel.CreacionExcel;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.PlantillaPDF;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Share;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.datosEntradaMercancia;
import com.selnebex.adminpos.Utils.HoraInternetManager;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself to the adapter as the click listener, so row taps arrive in onNoteClick with the
 * tapped position.
 */
public class ActivityEntradasMercancia extends AppCompatActivity implements AdaptadorEntradaMercancia.Onclick_EntradaMer {

    private Activity activity;
    private ImageButton btnhome;
    private Button btn_general_entrada, btn_entradaexcel;
    /**
     * Rebuilt on each summary request and filled in the same order as movimiento_array, so adapter
     * position i and movimiento_array index i refer to the same movement.
     */
    private ArrayList<datosEntradaMercancia> datosEntradaMercancias;

    private AdaptadorEntradaMercancia adaptadorEntradaMercancia;
    private RecyclerView entradamercancia;

    private PlantillaPDF plantillaPDF;
    private  CreacionExcel excel;
    private Share share;

    private String basedatos;

    /**
     * Summary endpoint, queried with the base_datos parameter; the detail endpoint below is
     * queried with the movimiento parameter.
     */
    private final String GET_Mercancia = "https://www.servidor-reportes.example/wbs/Reporte_entrda_mercancia.php";

    private final String GET_Mercancia_Detallado = "https://www.servidor-reportes.example/wbs/Reporte_Entrada_Mercancia_Detallado.php";

    /**
     * Evaluated once when the activity object is constructed, so every report produced by this
     * instance carries that same instant.
     */
    private final Date fechaHoy = HoraInternetManager.getInstancia().getHoraActual();
    /**
     * Locale.US keeps the MMM month abbreviation in English whatever the device language is.
     */
    private final SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
    private final String formattedDate = df.format(fechaHoy );

    //Datos resumidos
    private final ArrayList<String> Movimiento = new ArrayList<>();
    /**
     * The summary lists grow in step: each loop iteration appends one value from the same JSON
     * record to every list, so index i across them describes one movement.
     */
    private final ArrayList<String> Proveedor = new ArrayList<>();
    private final ArrayList<String> Importe = new ArrayList<>();
    private final ArrayList<String> Almacen = new ArrayList<>();
    private final ArrayList<String> Fecha = new ArrayList<>();

    private final ArrayList<String> Producto = new ArrayList<>();
    private final ArrayList<String> Cantidad = new ArrayList<>();
    private final ArrayList<String> Descripcion = new ArrayList<>();
    private final ArrayList<String> Alias = new ArrayList<>();

    /**
     * The detail lists are parallel in the same way and are emptied by onNoteClick before each
     * detail request.
     */
    private final ArrayList<String> Movimiento_detallado = new ArrayList<>();
    private final ArrayList<String> Producto_detallado = new ArrayList<>();
    private final ArrayList<String> Descripcion_detallado = new ArrayList<>();
    private final ArrayList<String> Importe_detallado = new ArrayList<>();
    private final ArrayList<String> Cantidad_detallado = new ArrayList<>();
    /**
     * The header lengths, five and four, match the row arrays built by getResumen and
     * getDetallado.
     */
    private final String [] headerResumen = { "Movimiento","Proveedor","Importe","Almacen", "Fecha" };
    private final String [] headerDetallado = { "Movimiento","Producto","Importe","Cantidad"};

    boolean   banderaexcel = false;

    /**
     * Reassigned for every request because an AsyncTask instance can be executed only once.
     */
    private ObtenerWebService hiloconexion;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_entradas_mercancia);

        //Recibir parametro
        Bundle d= getIntent().getExtras();
        // The launching intent is expected to carry a basedatos extra; it is sent URL-encoded as
        // the base_datos query value.
        basedatos = d.getString("basedatos");

        btn_general_entrada = findViewById(R.id.btn_general_entrada);
        btn_entradaexcel = findViewById(R.id.btn_entradaexcel);
        btnhome = findViewById(R.id.btnhome);

        //RecyclerView
        entradamercancia = findViewById(R.id.lventrada);
        // A span count of 1 lays the rows out as a single column.
        entradamercancia.setLayoutManager(new GridLayoutManager(activity,1));

        //Limpia ArrayLists
        Movimiento.clear();
        Proveedor.clear();
        Importe.clear();
        Almacen.clear();
        Fecha.clear();
        Producto.clear();
        Cantidad.clear();
        Descripcion.clear();
        Alias.clear();
        // movimiento_array is static and outlives the activity instance, so clearing it here keeps
        // tap positions aligned with the list about to be loaded.
        movimiento_array.clear();

        share = new Share();

        //Dar permiso Guardar Archivo
        if(ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            // The request is asynchronous, and the download below starts without waiting for the
            // user's answer.
            ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1000);
        }

        hiloconexion = new ObtenerWebService();
        // The second argument selects the branch in doInBackground: "1" for the summary, "2" for
        // the detail.
        hiloconexion.execute(GET_Mercancia+ "?base_datos=" + Uri.encode(basedatos),"1");

        btn_general_entrada.setOnClickListener(v -> {
            // Builds from whatever the summary lists hold at the moment of the tap, so before the
            // first request finishes the table has no rows or only some of them.
            crearPDFresumen();
            banderaexcel = false;
        });

        btn_entradaexcel.setOnClickListener(v -> {
            crearEXCELresumen();
            // CrearExcel writes the workbook, and its result goes straight to the share helper.
            share.Compartir(activity,excel.CrearExcel());
            banderaexcel = true;
        });

        btnhome.setOnClickListener(v -> finish());

    }

    /**
     * aux records the outcome for onPostExecute: 1 means the summary loaded, 2 means the detail
     * loaded, and 0 means a request failed or did not return HTTP 200.
     */
    private class ObtenerWebService extends AsyncTask<String,Void,String> {

        ArrayList<String> entradaMer;
        /**
         * Starts at 0, so a non-200 response, which throws nothing, still ends in the error toast.
         */
        int aux = 0;

        @Override
        protected String doInBackground(String... params) {
            String cadena = params[0];
            URL url;
            HttpURLConnection urlConnection;
            //Resumen de entradas de mercancia
            if(Integer.parseInt(params[1])==1){
                try {
                    url = new URL(cadena);
                    // Wraps the connection so Firebase Performance Monitoring records the request.
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int statusCode = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if(statusCode==HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line;
                        // readLine drops the line breaks, so the body is joined into one string
                        // before parsing; JSON does not depend on them.
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray resultJSON = respuestaJSON.getJSONArray("Resumen");
                        entradaMer = new ArrayList<>();
                        datosEntradaMercancias = new ArrayList<>();
                        for (int i = 0; i < resultJSON.length(); i++) {
                            Movimiento.add(resultJSON.getJSONObject(i).getString("Movimiento"));
                            Proveedor.add(resultJSON.getJSONObject(i).getString("Proveedor"));
                            Alias.add(resultJSON.getJSONObject(i).getString("Alias"));
                            Importe.add(resultJSON.getJSONObject(i).getString("Importe"));
                            Almacen.add(resultJSON.getJSONObject(i).getString("Almacen"));
                            Descripcion.add(resultJSON.getJSONObject(i).getString("Descripcion"));
                            // split takes a regex, so the dot is escaped; index 0 keeps the text
                            // before the first dot, or the whole string when there is no dot.
                            String [] fecha = resultJSON.getJSONObject(i).getJSONObject("Fecha").getString("date").split("\\.");
                            Fecha.add(fecha[0]);
                            String movimiento = resultJSON.getJSONObject(i).getString("Movimiento");
                            String alias = resultJSON.getJSONObject(i).getString("Alias");
                            // Appended in the same order as datosEntradaMercancias, which maps the
                            // adapter position in onNoteClick to this movement.
                            movimiento_array.add(resultJSON.getJSONObject(i).getString("Movimiento"));
                            datosEntradaMercancias.add(new datosEntradaMercancia(movimiento, alias));
                        }
                        // The adapter is only created here; attaching it waits for onPostExecute,
                        // because views may be touched only on the UI thread.
                        adaptadorEntradaMercancia = new AdaptadorEntradaMercancia(datosEntradaMercancias, activity, ActivityEntradasMercancia.this);
                        // Set only after the whole array has parsed; any caught exception leaves
                        // or resets aux at 0.
                        aux = 1;
                    }
                } catch (MalformedURLException e) {
                    aux = 0;
                    e.printStackTrace();
                } catch (IOException e) {
                    aux = 0;
                    e.printStackTrace();
                } catch (JSONException e) {
                    aux = 0;
                    e.printStackTrace();
                }
            }
            //Detallado
            if(Integer.parseInt(params[1])==2){
                try {
                    url = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int statusCode = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if(statusCode==HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        // An empty Detallado array still sets aux to 2, and onPostExecute then
                        // shows the no-entries toast instead of building files.
                        JSONArray resultJSON = respuestaJSON.getJSONArray("Detallado");
                        for(int i=0;i<resultJSON.length();i++){
                            Movimiento_detallado.add(resultJSON.getJSONObject(i).getString("Movimiento"));
                            Producto_detallado.add(resultJSON.getJSONObject(i).getString("Producto"));
                            Descripcion_detallado.add(resultJSON.getJSONObject(i).getString("Descripcion"));
                            Importe_detallado.add(resultJSON.getJSONObject(i).getString("Importe"));
                            Cantidad_detallado.add(resultJSON.getJSONObject(i).getString("Cantidad"));
                        }
                        aux = 2;
                    }
                } catch (MalformedURLException e) {
                    aux = 0;
                    e.printStackTrace();
                } catch (IOException e) {
                    aux = 0;
                    e.printStackTrace();
                } catch (JSONException e) {
                    aux = 0;
                    e.printStackTrace();
                }
            }
            // onPostExecute ignores this returned URL and decides only from aux.
            return cadena;
        }

        @Override
        public void onPostExecute(String resul) {
            // Runs on the UI thread after doInBackground, so toasts and setAdapter are allowed
            // here.
            switch (aux){
                case 1:
                    entradamercancia.setAdapter(adaptadorEntradaMercancia);
                    break;
                case 2:
                    if(Movimiento_detallado.isEmpty()) {
                        Toast.makeText(activity, "No hay entrada de mercancia registrada", Toast.LENGTH_SHORT).show();
                    }else{
                        // The Excel file is built and shared first, then the PDF is built; below
                        // Android 11 the PDF is shared as well, so two share prompts follow.
                        creaEXCELdetallado();
                        share.Compartir(activity,excel.CrearExcel());
                        creaPDFdetallado();
                    }
                    break;
                default:
                    Toast.makeText(activity, "Ocurrior un error", Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    }

    /**
     * Pads single-digit values: 7 gives "07", while 10 gives "10".
     */
    public String twoDigits(int n) {

        return (n <= 9) ? ("0" + n) : String.valueOf(n);
    }

    public void creaPDFdetallado() {
        plantillaPDF = new  PlantillaPDF(activity,"Reporte de Entrada de Mercancia");
        plantillaPDF.openDocument2();
        plantillaPDF.addMetaData("ReporteAdmin","Reporte","Autor Ejemplo");
        plantillaPDF.addTitle("Entrada de Mercancías Detallado","",formattedDate);
        // fechaHoy is concatenated through Date.toString(), so this paragraph shows the full
        // default form, while the title uses the dd-MMM-yyyy formattedDate.
        plantillaPDF.addParagraph("Fecha: "+ fechaHoy);
        plantillaPDF.createTable(headerDetallado,getDetallado());
        plantillaPDF.closeDocument();
        plantillaPDF.viewPDF();
        //Compartir archivo si la versión del celular es menor a Android 11
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R){
            share.Compartir(activity,plantillaPDF.NombrePDF());
        }

    }

    public void creaEXCELdetallado(){
        // The detail workbook gets the same title and date lines as the detail PDF and the same
        // headerDetallado columns.
        excel = new CreacionExcel(activity,"Reporte de Entrada de Mercancia","Reporte de Entrada de Mercancia");
        excel.Titulo("Entrada de Mercancías Detallado","Generado el Día: "+ formattedDate);
        excel.Fechas("Fecha: "+ fechaHoy);
        excel.Tabla(getDetallado(),headerDetallado);
    }

    public void crearPDFresumen(){
        // Same sequence as creaPDFdetallado, but with the summary title, headerResumen and the
        // summary rows.
        plantillaPDF = new  PlantillaPDF(activity,"Reporte de Entrada de Mercancia");
        plantillaPDF.openDocument2();
        plantillaPDF.addMetaData("ReporteAdmin","Reporte","Autor Ejemplo");
        plantillaPDF.addTitle("Entrada de Mercancía","",formattedDate);
        plantillaPDF.addParagraph("Fecha: "+ fechaHoy);
        plantillaPDF.createTable(headerResumen,getResumen());
        plantillaPDF.closeDocument();
        plantillaPDF.viewPDF();
        //Compartir archivo si la versión del celular es menor a Android 11
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R){
            share.Compartir(activity,plantillaPDF.NombrePDF());
        }

    }

    public void crearEXCELresumen(){
        // Same layout as creaEXCELdetallado, filled from the summary lists; the button handler
        // shares the result.
        excel = new CreacionExcel(activity,"Reporte de Entrada de Mercancia","Reporte de Entrada de Mercancia");
        excel.Titulo("Entrada de Mercancía","Generado el Día: "+ formattedDate);
        excel.Fechas("Fecha: "+ fechaHoy);
        excel.Tabla(getResumen(),headerResumen);
    }

    //Funciones auxiliares para obtener datos y crear el PDF/Excel
    private ArrayList<String[]> getResumen() {
        // Builds one row per index of Movimiento and reads Alias, Importe, Descripcion and Fecha
        // at that index, so it relies on all five lists having equal length; the cells go under
        // the headerResumen titles in that order.
        ArrayList<String[]> rows = new ArrayList<>();
        for (int i = 0; i < Movimiento.size(); i++) {
            rows.add(new String[] {Movimiento.get(i), Alias.get(i), Importe.get(i), Descripcion.get(i), Fecha.get(i)});
        }
        return rows;
    }

    private ArrayList<String[]> getDetallado() {
        // Each row takes movement, description, amount and quantity at index i, placed under the
        // four headerDetallado titles in order; Producto_detallado is not read.
        ArrayList<String[]> rows = new ArrayList<>();
        for (int i = 0; i < Movimiento_detallado.size(); i++) {
            rows.add(new String[] {Movimiento_detallado.get(i), Descripcion_detallado.get(i),Importe_detallado.get(i),Cantidad_detallado.get(i) });
        }
        return rows;
    }


    /**
     * Holds the movement identifiers in list order, so a tapped position can be turned into the
     * movimiento query value.
     */
    public static ArrayList<String> movimiento_array = new ArrayList<String>();
    private String capturar_movimiento;

    @Override
    public void onNoteClick(int position) {
        // Clearing first makes the new response replace the previous detail instead of adding to
        // it.
        Movimiento_detallado.clear();
        Importe_detallado.clear();
        Producto_detallado.clear();
        Cantidad_detallado.clear();
        Descripcion_detallado.clear();

        // A position past the end of movimiento_array makes get throw IndexOutOfBoundsException.
        capturar_movimiento = movimiento_array.get(position);

        hiloconexion = new ObtenerWebService();
        // The movement value is URL-encoded, and mode "2" sends the task down its detail branch.
        hiloconexion.execute(GET_Mercancia_Detallado+"?"+"movimiento="+Uri.encode(capturar_movimiento),"2");
    }
}
