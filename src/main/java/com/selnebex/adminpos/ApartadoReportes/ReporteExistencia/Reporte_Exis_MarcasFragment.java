/*
 * Builds a stock report, for one brand or for all brands, and turns it into a PDF or Excel file
 * that is then shared. When the view is created, a background task loads brand IDs and
 * descriptions. The descriptions fill the spinner, and the IDs go into array_marca at the same
 * positions. The two brand buttons pick the output format through banderaexcel, set boton so later
 * requests use the selected brand, and open the bottom sheet. The sheet's four mode buttons start
 * a report request whose rows fill seven parallel lists; onPostExecute turns those lists, through
 * getExistencia, into sorted rows for the file builders and then nulls them.
 */
package com.selnebex.adminpos.ApartadoReportes.ReporteExistencia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.CreacionFileExcel.CreacionExcel;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.PlantillaPDF;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Share;
import com.selnebex.adminpos.Utils.HoraInternetManager;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the brand list, the chosen report mode and the result lists that the inner task fills and
 * the report builders read.
 */
public class Reporte_Exis_MarcasFragment extends Fragment {

    private Activity activity;
    private Button botonmarca;
    private Spinner spinner_marca;
    private PlantillaPDF plantillaPDF;
    private String basedatos;
    private Share share;
    private CreacionExcel excel;
    /**
     * Column order matches the row arrays built in getExistencia, where index 5 (Existencia) is
     * the column the comparator sorts on.
     */
    private final String[] headerExistencia = {"Producto", "Marca", "Proveedor", "Modelo", "Nombre Producto", "Existencia", "Existencia/Min"};
    /**
     * Replaced with a new instance before every request, because an AsyncTask instance can be
     * executed only once.
     */
    private ObtenerWebService hiloconexion;
    private final String shortText = "";
    private final String longText = "";
    private final String GET_Existencia = "https://www.servidor.example/wbs/Reportes_Existencias.php?";
    /**
     * Brand IDs in spinner order, so a spinner position indexes the matching ID. Only the brand
     * load (estado 1) fills it.
     */
    private final ArrayList<String> array_marca = new ArrayList<>();
    /**
     * Parallel lists in which one index is one product row. Report requests create them in the
     * background, and they are set back to null after a file is built, so they are null between
     * reports.
     */
    private ArrayList<String> arrayProducto, arrayMarca, arrayProveedor, arrayModelo, arrayExistencia, arrayExistencia_Minima,arrayDescripcion_Existencia;
    /**
     * Static, so it holds the sheet of whichever instance of this fragment last created its view.
     */
    public static BottomSheetBehavior bottomSheetBehavior;

    /**
     * Smarca is the selected brand ID. modo is one of "sinE", "general", "positivo" or "negativo"
     * and is sent as the modo query parameter.
     */
    private String Smarca, modo;
    private int boton;
    /**
     * Orders rows by the numeric value of column 5, ascending. For example, "12" sorts before
     * "100", whereas a plain string comparison would put "100" first.
     */
    Comparator<String[]> existenciaComparator = new Comparator<String[]>() {
        @Override
        public int compare(String[] original1, String[] original2) {
            //Existencia
            String cantidad1 = original1[5];
            String cantidad2 = original2[5];
            // Convertir las cadenas de cantidad a números para comparar correctamente
            long num1 = parseCantidad(cantidad1);
            long num2 = parseCantidad(cantidad2);
            // Comparar los valores de los campos utilizando Long.compare()
            return Long.compare(num1, num2);
        }
        // Removes every non-digit before parsing, so "1,250" gives 1250 and "-5" gives 5. A value
        // with no digits, or one too large for a long, makes parseLong throw and is treated as 0.
        private long parseCantidad(String cantidad) {
            try {
                return Long.parseLong(cantidad.replaceAll("[^0-9]", ""));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    };
    /**
     * true means the next report is written as Excel and false means PDF. It starts as true.
     */
    private boolean banderaexcel = true;

    public Reporte_Exis_MarcasFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_reporte__exis__marcas, container, false);
        activity = getActivity();
        botonmarca = view.findViewById(R.id.botonmarca);
        Button botonmarcaexcel = view.findViewById(R.id.botonmarcaexcel);
        spinner_marca = view.findViewById(R.id.spinner_marca);
        // The hosting activity must be started with a "basedatos" extra, because the result of
        // getExtras() is used directly.
        basedatos = activity.getIntent().getExtras().getString("basedatos");
        LinearLayout Bottom_sheet_reporte = view.findViewById(R.id.Bottom_sheet_reporte);
        bottomSheetBehavior = BottomSheetBehavior.from(Bottom_sheet_reporte);
        share = new Share();

        // Unlike the other three mode buttons, this one checks the brand list before indexing it.
        // With boton at 1 and no brands loaded it does nothing.
        view.findViewById(R.id.Sin_Exist).setOnClickListener(v->{
            modo = "sinE";
            if (boton == 1){
                if(!array_marca.isEmpty()){
                    int spinnerPosition = spinner_marca.getSelectedItemPosition();
                    Smarca = array_marca.get(spinnerPosition);
                    hiloconexion = new ObtenerWebService();
                    // The trailing "2" routes the task to its report branch, which parses the
                    // "Existencias" array.
                    hiloconexion.execute(GET_Existencia +"Marca="+Smarca+"&modo="+modo+ "&basedatos=" + basedatos, "2");
                }
            }
            else {
                hiloconexion = new ObtenerWebService();
                hiloconexion.execute(GET_Existencia + "Marca=todos" + "&modo=" + modo + "&basedatos=" + basedatos, "2");
            }
        });

        view.findViewById(R.id.Exist_Generales).setOnClickListener(v->{
            modo = "general";
            if (boton == 1){
                int spinnerPosition = spinner_marca.getSelectedItemPosition();
                // Gives an empty Smarca when no brands are loaded, so the check below skips the
                // request instead of indexing an empty list.
                Smarca = array_marca.isEmpty() ? "" : array_marca.get(spinnerPosition);
                if(!Smarca.isEmpty()){
                    hiloconexion = new ObtenerWebService();
                    hiloconexion.execute(GET_Existencia +"Marca="+Smarca+"&modo="+modo+ "&basedatos=" + basedatos, "2");
                    System.out.println(Smarca);
                    System.out.println(Smarca);
                }
            }
            else {
                hiloconexion = new ObtenerWebService();
                hiloconexion.execute(GET_Existencia + "Marca=todos" + "&modo=" + modo + "&basedatos=" + basedatos, "2");
            }
        });

        view.findViewById(R.id.Exist_Positivas).setOnClickListener(v->{
            modo="positivo";
            if (boton == 1){
                int spinnerPosition = spinner_marca.getSelectedItemPosition();
                Smarca = array_marca.isEmpty() ? "" : array_marca.get(spinnerPosition);
                if(!Smarca.isEmpty()){
                    hiloconexion = new ObtenerWebService();
                    hiloconexion.execute(GET_Existencia +"Marca="+Smarca+"&modo="+modo+ "&basedatos=" + basedatos, "2");
                }
            }
            else {
                hiloconexion = new ObtenerWebService();
                hiloconexion.execute(GET_Existencia + "Marca=todos" + "&modo=" + modo + "&basedatos=" + basedatos, "2");
            }

        });

        view.findViewById(R.id.Exist_Negativas).setOnClickListener(v->{
            modo="negativo";
            if (boton == 1){
                int spinnerPosition = spinner_marca.getSelectedItemPosition();
                Smarca = array_marca.isEmpty() ? "" : array_marca.get(spinnerPosition);
                if(!Smarca.isEmpty()){
                    hiloconexion = new ObtenerWebService();
                    hiloconexion.execute(GET_Existencia +"Marca="+Smarca+"&modo="+modo+ "&basedatos=" + basedatos, "2");
                }
            }
            else {
                hiloconexion = new ObtenerWebService();
                hiloconexion.execute(GET_Existencia + "Marca=todos" + "&modo=" + modo + "&basedatos=" + basedatos, "2");
            }
        });

        // Selects PDF output. The flag is set even when the empty-list toast is shown instead of
        // the sheet.
        botonmarca.setOnClickListener(v-> {
            boton = 1;
            if (array_marca.isEmpty()) {
                Toast.makeText(activity, "NO CONTIENE NINGUNA MARCA", Toast.LENGTH_SHORT).show();
            } else {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
            banderaexcel = false;
        });

        // Selects Excel output. Otherwise it behaves the same as the PDF button.
        botonmarcaexcel.setOnClickListener(v->{
            boton = 1;
            if(array_marca.isEmpty()){
                Toast.makeText(activity, "NO CONTIENE NINGUNA MARCA", Toast.LENGTH_SHORT).show();
            }
            else{
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
            banderaexcel = true;
        });

        // Brand load in mode "1". It runs each time the view is created, and its result reaches
        // the spinner only in onPostExecute.
        hiloconexion = new ObtenerWebService();
        hiloconexion.execute("https://www.servidor.example/wbs/Get_Marcas.php?basedatos=" + basedatos, "1");

        return view;
    }

    /**
     * Zips the seven lists into rows in header order. It needs all seven lists non-null and of
     * equal size, which holds right after a mode-2 load and before onPostExecute nulls them. Zero
     * rows give an empty list.
     */
    private ArrayList<String[]> getExistencia(){
        ArrayList<String[]> lita = new ArrayList<>();
        for (int i = 0; i <arrayProducto.size(); i++) {
            String[]linea = new String[7];
            linea[0] = arrayProducto.get(i);
            linea[1] = arrayMarca.get(i);
            linea[2] = arrayProveedor.get(i);
            linea[3] = arrayModelo.get(i);
            linea[4] = arrayDescripcion_Existencia.get(i);
            linea[5] = arrayExistencia.get(i);
            linea[6] = arrayExistencia_Minima.get(i);
            lita.add(linea);
        }
        // Sorts in place, so the lowest stock appears first in both PDF and Excel output.
        Collections.sort(lita, existenciaComparator);
        return lita;
    }

    public void creaPDFExistencia(){
        // Formatted with Locale.US, so the month appears as an English three-letter abbreviation
        // whatever the device locale is.
        Date horaActual = HoraInternetManager.getInstancia().getHoraActual();
        SimpleDateFormat sdfFecha = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        String fechaActual = sdfFecha.format(horaActual);
        plantillaPDF = new PlantillaPDF(activity, "Reporte Existencias Marca General");
        // The document must be opened before metadata, title and table are added, and closed after
        // the table is added. The shared file name is read only after closeDocument.
        plantillaPDF.openDocument2();
        plantillaPDF.addMetaData("ReporteAdmin","Reporte","Autor");
        plantillaPDF.addTitle("Reporte de Existencias", "", fechaActual);
        plantillaPDF.addParagraph("");
        plantillaPDF.addParagraph("");
        plantillaPDF.createTable(headerExistencia, getExistencia());
        plantillaPDF.closeDocument();
        // Below API level R the PDF is also shared here, right after it is written.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            share.Compartir(activity, plantillaPDF.NombrePDF());
        }
    }

    /**
     * Fills the workbook in memory. The file itself is produced later by excel.CrearExcel() in
     * onPostExecute, whose result is what gets shared.
     */
    public void creaEXCELExistencia(){
        Date horaActual = HoraInternetManager.getInstancia().getHoraActual();
        SimpleDateFormat sdfFecha = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        String fechaActual = sdfFecha.format(horaActual);
        excel = new CreacionExcel(activity,"Reporte Existencias Marca General","Reporte Existencias Marca General");
        excel.Titulo("Reporte de Existencias","Generado el Día: "+fechaActual);
        excel.Datos("");
        excel.Datos("");
        excel.Tabla(getExistencia(),headerExistencia);
    }

    /**
     * As an inner class the task holds a reference to the fragment, and it reads and writes the
     * fragment's fields from both threads.
     */
    @SuppressLint("StaticFieldLeak")
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        /**
         * Result code read by onPostExecute. 0 (default, also after a non-200 response or an
         * IOException) does nothing; 1 brands loaded; 3 report JSON error; 4 mode 3 with no rows;
         * 5 brand JSON error; 6 report ready.
         */
        int estado;
        /**
         * Built off the main thread but attached to the spinner only in onPostExecute.
         */
        ArrayAdapter<String> marcas_adapt;//is use infragment view
        ArrayList<String> descripciones;
        ArrayList<String> ids;
        String producto;

        @Override
        protected String doInBackground(String... params) {
            URL url;
            String cadena = params[0];
            String cadenasalida = "";
            // params[0] is the full request URL and params[1] the mode ("1", "2" or "3"). A
            // non-numeric mode throws before any request is made.
            int x = Integer.parseInt(params[1]);
            if (x == 1) {
                try {
                    HttpURLConnection urlConnection;
                    url = new URL(cadena);
                    // Wraps the connection so Firebase Performance Monitoring records the request.
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0" +
                            " (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta;
                    // Any status other than 200 skips parsing and leaves estado unchanged, so
                    // onPostExecute shows nothing.
                    respuesta = urlConnection.getResponseCode();

                    StringBuilder result = new StringBuilder();
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }

                        // The lines are joined without separators, which leaves the JSON parse
                        // unaffected. The body must be an object with a "Marcas" array whose items
                        // carry "ID" and "Descripcion".
                        JSONObject respuestaJSON = new JSONObject(result.toString());//Creo un JSONObject a partir del
                        //StringBuilder pasado a cadena
                        //Accedemos al vector de resultados
                        JSONArray resultJSON = respuestaJSON.getJSONArray("Marcas");
                        descripciones = new ArrayList<>();
                        ids = new ArrayList<>();
                        for (int i = 0; i < resultJSON.length(); i++) {
                            // IDs are collected in the same order as the descriptions shown in
                            // the spinner and appended to array_marca in onPostExecute, so a
                            // spinner position indexes the matching ID in array_marca.
                            ids.add(resultJSON.getJSONObject(i).getString("ID"));
                            descripciones.add(resultJSON.getJSONObject(i).getString("Descripcion"));
                        }
                        marcas_adapt = new ArrayAdapter<>(activity, R.layout.spinner_adapter_text_center, descripciones);
                        estado = 1;
                    }

                } catch (IOException e) {
                    // An IOException only logs, and estado keeps its default of 0.
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // onPostExecute reacts to this by re-enabling the PDF brand button.
                    estado = 5;

                }
            } else {
                // Report request. Each item of "Existencias" must carry all eight keys read below,
                // or a JSONException ends the loop and sets estado 3.
                if (Integer.parseInt(params[1]) == 2) {
                    try {
                        HttpURLConnection urlConnection;
                        url = new URL(cadena);
                        urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                        urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0" +
                                " (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                        int respuesta;
                        respuesta = urlConnection.getResponseCode();

                        StringBuilder result = new StringBuilder();
                        if (respuesta == HttpURLConnection.HTTP_OK) {
                            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                            String line;
                            while ((line = reader.readLine()) != null) {
                                result.append(line);
                            }

                            JSONObject respuestaJSON = new JSONObject(result.toString());
                            //Accedemos al vector de resultados
                            JSONArray resultJSON = respuestaJSON.getJSONArray("Existencias");

                            arrayProducto = new ArrayList<>();
                            arrayMarca = new ArrayList<>();
                            arrayModelo = new ArrayList<>();
                            arrayProveedor = new ArrayList<>();
                            arrayDescripcion_Existencia = new ArrayList<>();
                            arrayExistencia = new ArrayList<>();
                            arrayExistencia_Minima = new ArrayList<>();

                            //Recorrer el JSON
                            String mensaje = "";
                            for(int i=0;i<resultJSON.length();i++) {
                                arrayProducto.add(resultJSON.getJSONObject(i).getString("Producto"));
                                producto = resultJSON.getJSONObject(i).getString("Producto");
                                arrayMarca.add(resultJSON.getJSONObject(i).getString("Marca"));
                                arrayProveedor.add(resultJSON.getJSONObject(i).getString("Alias"));
                                arrayModelo.add(resultJSON.getJSONObject(i).getString("Modelo"));
                                arrayDescripcion_Existencia.add(resultJSON.getJSONObject(i).getString("Descripcion"));
                                arrayExistencia.add(resultJSON.getJSONObject(i).getString("Existencia"));
                                arrayExistencia_Minima.add(resultJSON.getJSONObject(i).getString("Minimo"));
                                // Overwritten on every row, so the returned message is the last
                                // row's "Mensaje". An empty array returns "" with estado 6, which
                                // leads to a report with no rows.
                                mensaje = resultJSON.getJSONObject(i).getString("Mensaje");
                            }
                            estado = 6;
                            return mensaje;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Leads to the "NO HAY EXISTENCIAS NEGATIVAS" toast whichever mode was
                        // requested.
                        estado= 3;
                    }
                }
                else if(Integer.parseInt(params[1]) == 3){
                    try {
                        HttpURLConnection urlConnection;
                        url = new URL(cadena);
                        urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                        urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0" +
                                " (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                        int respuesta;
                        respuesta = urlConnection.getResponseCode();

                        StringBuilder result = new StringBuilder();
                        if (respuesta == HttpURLConnection.HTTP_OK) {
                            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                            String line;
                            while ((line = reader.readLine()) != null) {
                                result.append(line);
                            }

                            JSONObject respuestaJSON = new JSONObject(result.toString());
                            //Accedemos al vector de resultados
                            JSONArray resultJSON = respuestaJSON.getJSONArray("Existencias");

                            arrayProducto = new ArrayList<>();
                            arrayMarca = new ArrayList<>();
                            arrayModelo = new ArrayList<>();
                            arrayProveedor = new ArrayList<>();
                            arrayDescripcion_Existencia = new ArrayList<>();
                            arrayExistencia = new ArrayList<>();
                            arrayExistencia_Minima = new ArrayList<>();

                            //Recorrer el JSON
                            for(int i=0;i<resultJSON.length();i++) {
                                arrayProducto.add(resultJSON.getJSONObject(i).getString("Producto"));
                                arrayMarca.add(resultJSON.getJSONObject(i).getString("Marca"));
                                arrayProveedor.add(resultJSON.getJSONObject(i).getString("Alias"));
                                arrayModelo.add(resultJSON.getJSONObject(i).getString("Modelo"));
                                arrayDescripcion_Existencia.add(resultJSON.getJSONObject(i).getString("Descripcion"));
                                arrayExistencia.add(resultJSON.getJSONObject(i).getString("Existencia"));
                                arrayExistencia_Minima.add(resultJSON.getJSONObject(i).getString("Minimo"));
                            }
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                    // The null check covers a failed request before the lists were created, since
                    // the lists start as null.
                    if(arrayProducto!=null && arrayProducto.size() != 0){
                        plantillaPDF.viewPDF();
                        arrayMarca = null;
                        arrayProducto = null;
                        arrayProveedor = null;
                        arrayModelo = null;
                        arrayDescripcion_Existencia = null;
                        arrayExistencia = null;
                        arrayExistencia_Minima = null;
                    }
                    else{
                        estado = 4;
                    }
                }
            }
            // Modes 1 and 3, and a mode-2 request that failed or got a non-200 status, all return
            // the empty string.
            return cadenasalida;
        }//doInBackground

        @Override
        protected void onPostExecute(String cadenasalida) {
            // Runs on the main thread, so the spinner, toasts and the file builders that need the
            // activity are handled here. Codes without a case, such as 0, do nothing.
            switch (estado) {
                case 1:
                    // Appending keeps array_marca in the same order as the adapter's descriptions,
                    // which is what keeps spinner positions and IDs matched.
                    array_marca.addAll(ids);
                    spinner_marca.setAdapter(marcas_adapt);
                    break;
                case 3:
                    Toast.makeText(activity, "NO HAY EXISTENCIAS NEGATIVAS", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(activity, "No hay existencias", Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    botonmarca.setEnabled(true);
                    break;
                case 6:
                    // A row-level message equal to this exact text means the brand has no
                    // products, and it is shown as a toast instead of building a file.
                    if (!cadenasalida.equals("No hay productos de esa marca")) {
                        if(banderaexcel){
                            // Both builders call getExistencia, so they must run before the lists
                            // are nulled below.
                            creaEXCELExistencia();
                            share.Compartir(activity, excel.CrearExcel());
                        }else {
                            creaPDFExistencia();
                            // The PDF is opened for viewing and then shared.
                            plantillaPDF.viewPDF();
                            share.Compartir(activity, plantillaPDF.NombrePDF());
                        }
                        // Clearing the lists means each report uses only the rows from its own
                        // request. The next mode-2 response creates fresh lists.
                        arrayMarca = null;
                        arrayProducto = null;
                        arrayProveedor = null;
                        arrayModelo = null;
                        arrayDescripcion_Existencia = null;
                        arrayExistencia = null;
                        arrayExistencia_Minima = null;
                    } else {
                        Toast.makeText(activity, cadenasalida, Toast.LENGTH_LONG).show();
                    }
                    break;
            }//switch
        }//onPostExecute
    }
}//Fragment
