/*
 * Loads the selectable users, then fetches one user's payments and exports them as a PDF or Excel
 * report. onCreateView starts an ObtenerWebService task in mode 1, and its onPostExecute chains
 * mode 2; both append server user names to the shared general list, and the spinner gets its
 * adapter when mode 2 finishes. Each generate button starts a mode 3 task for the chosen user and
 * sets banderaexcel, which onPostExecute reads to choose Excel or PDF. The aux field passes the
 * finished mode from doInBackground to onPostExecute, and seven parallel lists hold the report
 * rows by index.
 */
package com.selnebex.adminpos.ApartadoReportes.ReporteAbonos;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.CreacionFileExcel.CreacionExcel;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.PlantillaPDF;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Share;
import com.selnebex.adminpos.Utils.HoraInternetManager;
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
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reporte_Abonos_Cliente extends Fragment {

    /**
     * Host activity captured in onCreateView; it is the context for the adapters, toasts, PDF
     * template and Excel builder.
     */
    private Activity activity;
    private CreacionExcel excel;
    /**
     * Holds the most recently started task; every request builds a new instance because an
     * AsyncTask can be executed only once.
     */
    private ObtenerWebService hiloconexion;
    private Share share;




    /**
     * Written by doInBackground with the mode that finished and read by onPostExecute. Modes 1 and
     * 2 set it only after a successful parse, and mode 3 sets it even after a caught exception.
     * Its starting value 0 matches no case, so if the first user fetch fails nothing further
     * happens.
     */
    private int aux;

    /**
     * Column titles for both exports; their order must match the order of values in each row built
     * by getCortes.
     */
    private final String[] headerCorte = new String[]{
            "Fecha",
            "Cuenta",
            "Importe",
            "Forma de pago",
            "Referencia",
            "Cliente",
            "Usuario"};

    private Spinner spinUsuarios;
    private String basedatos;
    private ArrayAdapter<String> almacen_adap;
    /**
     * Names from both user endpoints, mode 1 first and then mode 2, are appended to this one list,
     * which backs the spinner adapter.
     */
    private final ArrayList<String> general = new ArrayList<>();
    private final String GET_Reporte_Abonos = "https://www.pos-reportes.example/wbs/buscar_reporte_abonos.php";

    //Variables a insertar en PDF/EXCEL
    private final SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);

    /**
     * The seven lists are parallel: index i in each describes the same payment. Mode 3 replaces
     * them with new lists before filling them, and onPostExecute clears them after a report is
     * built.
     */
    private ArrayList<String> fecha = new ArrayList<>();
    private ArrayList<String> cuenta = new ArrayList<>();
    private ArrayList<String> importe= new ArrayList<>();
    private ArrayList<String> forma_pago = new ArrayList<>();
    private ArrayList<String> referencia = new ArrayList<>();
    private ArrayList<String> cliente = new ArrayList<>();
    private ArrayList<String> usuario = new ArrayList<>();

    public Reporte_Abonos_Cliente() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View v = inflater.inflate(R.layout.activity_reporte__abono_cliente, container, false);

        // getExtras() returns null when the intent has no extras, which would throw here; the
        // value is sent as a query parameter to both user endpoints.
        basedatos = activity.getIntent().getExtras().getString("basedatos");

        spinUsuarios = v.findViewById(R.id.usuarios);
        Button generar = v.findViewById(R.id.Generar_R);
        Button generar_excel = v.findViewById(R.id.generar_excel);

        hiloconexion = new ObtenerWebService();
        // The second argument selects the branch in doInBackground; "1" fetches the first user
        // list.
        hiloconexion.execute("https://www.pos-reportes.example/wbs/select_Usuario.php?basedatos=" + basedatos, "1");

        share = new Share();

        generar.setOnClickListener(v1 -> {
            // Nothing is requested until the spinner has an item, which happens only after the
            // mode 2 adapter is set.
            Object seleccion = spinUsuarios.getSelectedItem();
            if (seleccion == null) {
                return;
            }
            // Mode 3 posts the chosen user name as JSON to the report endpoint.
            String[] nuevaConsulta = {GET_Reporte_Abonos, "3", seleccion.toString()};
            hiloconexion = new ObtenerWebService();

            hiloconexion.execute(nuevaConsulta);

            // Setting the flag after execute still takes effect in time, because onPostExecute
            // runs on the main thread only after this click handler returns.
            banderaexcel = false;
        });

        generar_excel.setOnClickListener(v12 -> {
            Object seleccion = spinUsuarios.getSelectedItem();
            if (seleccion == null) {
                return;
            }
            String[] excel = {GET_Reporte_Abonos, "3", seleccion.toString()};
            hiloconexion = new ObtenerWebService();
            hiloconexion.execute(excel);
            banderaexcel = true;
        });

        return v;
    }

    /**
     * True selects the Excel path and false the PDF path for the next mode 3 result.
     */
    private boolean banderaexcel = false;

    /**
     * Builds the PDF from the current rows: a title carrying the date from the internet time
     * source, then a table of headerCorte over getCortes, and finally opens the viewer.
     */
    public void creaPDFCortes() {
        Date myDate =  HoraInternetManager.getInstancia().getHoraActual();
        String al = df.format(myDate);

        PlantillaPDF pdf = new PlantillaPDF(activity, "Reporte de Abonos");

        pdf.openDocument2();
        pdf.addMetaData("ReporteAdmin", "Reporte", "Equipo");
        pdf.addTitle("Reporte de Abonos", "", al);
        pdf.createTable(headerCorte, getCortes());
        pdf.closeDocument();
        pdf.viewPDF();

        // On Android 11 and later the share step is skipped and only viewPDF shows the file.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            share.Compartir(activity, pdf.NombrePDF());
        }
    }

    /**
     * Only fills the workbook; onPostExecute writes and shares it through CrearExcel, so this
     * method must run first to assign excel.
     */
    public void creaEXCELCortes() {
        Date myDate =  HoraInternetManager.getInstancia().getHoraActual();
        String al = df.format(myDate);
        excel = new CreacionExcel(activity, "Reporte de Abonos", "Reporte de Abonos");
        excel.Titulo("Reporte de Abonos", "Generado el Día: " + al);
        excel.Tabla(getCortes(), headerCorte);
    }

    /**
     * Builds one String[] per payment by reading the parallel lists at the same index, up to
     * fecha's size. Importe must parse as a double. It is reformatted with at least two decimals
     * and the locale's grouping, so under a US locale "1500" becomes "1,500.00", "12.5" becomes
     * "12.50" and "12.3456" rounds to "12.346".
     */
    private ArrayList<String[]> getCortes(){

        ArrayList<String[]> registros = new ArrayList<>();

        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMinimumFractionDigits(2);

        for(int i = 0; i < fecha.size(); i++){
            String[] fila = {  fecha.get(i),
                    cuenta.get(i),
                    format.format(Double.parseDouble(importe.get(i))),
                    forma_pago.get(i),
                    referencia.get(i),
                    cliente.get(i),
                    usuario.get(i)
            };

            registros.add(fila);
        }

        return registros;
    }

    /**
     * strings[0] is the URL and strings[1] the mode; mode 3 also reads strings[2], the user name.
     */
    public class ObtenerWebService extends AsyncTask<String,Void,String> {

        @Override
        protected String doInBackground(String... strings) {
            String cadena = strings[0];
            URL url;
            HttpURLConnection urlConnection = null;

            // Modes 1 and 2 are plain GET requests that differ only in the aux value they set. A
            // non-200 status or a caught parse or I/O error leaves aux unchanged.
            if(Integer.parseInt(strings[1]) == 1) {
                try {
                    url = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int statusCode = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        //---Lectura de datos---
                        BufferedInputStream is = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));

                        String line;

                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line);
                        }


                        // The response must be a JSON object holding a "Usuario" array of objects,
                        // each with a "Usuario" string.
                        JSONObject jsonObject = new JSONObject(result.toString());
                        JSONArray jsonArray = jsonObject.getJSONArray("Usuario");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            general.add(jsonArray.getJSONObject(i).getString("Usuario"));
                        }
                        // The adapter wraps the same general list, so the one built in mode 2
                        // shows names from both endpoints.
                        almacen_adap = new ArrayAdapter<>(activity, R.layout.spinner_adapter_text_center,general);
                        aux = 1;

                    }


                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }

            else if(Integer.parseInt(strings[1]) == 2) {
                try {
                    url = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int statusCode = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        //---Lectura de datos---
                        BufferedInputStream is = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));

                        String line;

                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line);
                        }


                        JSONObject jsonObject = new JSONObject(result.toString());
                        JSONArray jsonArray = jsonObject.getJSONArray("Usuario");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            general.add(jsonArray.getJSONObject(i).getString("Usuario"));
                        }
                        almacen_adap = new ArrayAdapter<>(activity, R.layout.spinner_adapter_text_center,general);
                        aux = 2;

                    }


                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }
            else if(Integer.parseInt(strings[1]) == 3){
                try {
                    url = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    // Unlike modes 1 and 2, mode 3 sends a JSON body, so output is enabled before
                    // connecting.
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);

                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();

                    //---------------Estructura de envio de Datos-------------
                    JSONObject parametros = new JSONObject();
                    // The selected user is sent under this table-qualified column name.
                    parametros.put("Ventas_Cuentas.Usuario", strings[2]);

                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(parametros.toString());
                    writer.flush();
                    writer.close();


                    // Reading the status code completes the exchange after the body has been
                    // written and the writer closed.
                    int statusCode = urlConnection.getResponseCode();

                    StringBuilder result = new StringBuilder();

                    //---Lectura de datos---
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream is = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));

                        String line;

                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line);
                        }


                        JSONObject jsonObject = new JSONObject(result.toString());
                        // Records arrive in an "insertar" array. Each record needs Fecha.date,
                        // Forma_Pago, Cuenta, Importe, Referencia, Cliente and Usuario, or a
                        // JSONException ends the loop.
                        JSONArray jsonArray = jsonObject.getJSONArray("insertar");

                        // Fresh lists discard rows from any earlier response before this one is
                        // added.
                        fecha = new ArrayList<>();
                        cuenta = new ArrayList<>();
                        importe= new ArrayList<>();
                        forma_pago = new ArrayList<>();
                        referencia = new ArrayList<>();
                        cliente = new ArrayList<>();
                        usuario = new ArrayList<>();

                        for (int i = 0; i < jsonArray.length(); i++) {


                            JSONObject jsonProductos = new JSONObject();

                            // Keeps only the text before the first period of the date string, so a
                            // value ending in ".000000" loses that suffix.
                            String[] fe = jsonArray.getJSONObject(i).getJSONObject("Fecha").getString("date").split("\\.");
                            String forma ="";

                            // Payment codes 11 to 15 and 99 map to labels; any other code becomes
                            // "Desconocido".
                            if(jsonArray.getJSONObject(i).getString("Forma_Pago").equals("14")){
                                forma = "Tarjeta de debito";
                            }else if(jsonArray.getJSONObject(i).getString("Forma_Pago").equals("15")){
                                forma = "Tarjeta de credito";
                            }else if(jsonArray.getJSONObject(i).getString("Forma_Pago").equals("11")){
                                forma = "Efectivo";
                            }else if(jsonArray.getJSONObject(i).getString("Forma_Pago").equals("12")){
                                forma = "Transferencia Bancaria";
                            }else if(jsonArray.getJSONObject(i).getString("Forma_Pago").equals("13")){
                                forma = "Cheques";
                            }else if(jsonArray.getJSONObject(i).getString("Forma_Pago").equals("99")){
                                forma = "Otros";
                            }
                            else
                                forma = "Desconocido";


                            fecha.add(fe[0]);
                            cuenta.add(jsonArray.getJSONObject(i).getString("Cuenta"));
                            importe.add(jsonArray.getJSONObject(i).getString("Importe"));
                            forma_pago.add(forma);
                            referencia.add(jsonArray.getJSONObject(i).getString("Referencia"));
                            cliente.add(jsonArray.getJSONObject(i).getString("Cliente"));
                            usuario.add(jsonArray.getJSONObject(i).getString("Usuario"));
                        }

                    }


                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                // Because aux is set even after a failure, onPostExecute always handles mode 3 and
                // shows the toast when no rows were parsed.
                aux = 3;
            }
            else {
                // Unknown modes return null and leave aux unchanged, so onPostExecute repeats
                // whichever case aux last held.
                return null;
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {

            // The result string is ignored; only aux selects the branch.
            switch(aux){
                case 1:
                    hiloconexion = new ObtenerWebService();
                    // Mode 2 starts only after mode 1 has finished, so the spinner gets its
                    // adapter once, after both lists have been appended.
                    // If mode 2 fails, aux stays 2 so the spinner still gets the mode 1 users.
                    aux = 2;
                    hiloconexion.execute("https://www.pos-reportes.example/wbs/select_Usuario_subcuenta.php?basedatos=" + basedatos, "2");
                    break;
                case 2:
                    spinUsuarios.setAdapter(almacen_adap);
                    break;
                case 3:
                    // cuenta stands in for all seven lists, which always grow together.
                    if(cuenta.isEmpty()){
                        Toast.makeText(activity, "No tiene ningún abono", Toast.LENGTH_LONG).show();
                    } else {
                        if (banderaexcel) {
                            creaEXCELCortes();
                            // CrearExcel must follow creaEXCELCortes, which created excel and
                            // filled its title and table.
                            share.Compartir(activity, excel.CrearExcel());
                        }else {
                            creaPDFCortes();
                        }
                        // Rows are cleared only after a report is built, so the next mode 3
                        // response starts from empty lists.
                        fecha.clear();
                        cuenta.clear();
                        importe.clear();
                        forma_pago.clear();
                        referencia.clear();
                        cliente.clear();
                        usuario.clear();
                    }

                    break;
            }
        }
    }
}
