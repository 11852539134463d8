/*
 * Shows a stock-level report by supplier. The fragment first loads the supplier list into a
 * spinner. Each of four report buttons then asks a PHP web service for stock rows and turns them
 * into a PDF or Excel file that is opened and/or shared. All network work goes through
 * ObtenerWebService. Its second parameter ("1", "2" or "3") picks which response is parsed, and
 * its etapa field tells onPostExecute what to do on the main thread. Fetched rows live in seven
 * parallel fragment-level lists that getExistencia zips into sorted table rows, and the boton and
 * banderaexcel flags decide whether a request is filtered by the selected supplier and whether the
 * output is Excel.
 */
package com.selnebex.adminpos.ApartadoReportes.ReporteExistencia;

import android.app.Activity;
import android.net.Uri;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reporte_Exis_ProveedoresFragment extends Fragment {

    private Activity activity;
    /**
     * A new task is assigned before every execute call because an AsyncTask instance can be
     * executed only once.
     */
    private ObtenerWebService hiloconexion;
    /**
     * Being static, this holds the sheet of whichever instance ran onCreateView last.
     */
    public static BottomSheetBehavior bottomSheetBehavior;
    private String basedatos;
    private Spinner spinner_marca;
    private Button botonmarca;
    /**
     * Set to "sinE", "general", "positivo" or "negativo" by the matching report button just before
     * its request is built.
     */
    private String modo;
    /**
     * Holds the array_marca entry at the spinner's selected position, which is an Empresa value
     * rather than the displayed Nombre.
     */
    private String Smarca;
    private int boton;
    private final String shortText = "";
    private final String longText = "";
    /**
     * The base endpoint ends with "?", so query pairs are appended directly; only the supplier
     * value goes through Uri.encode, while modo and basedatos are appended as they are.
     */
    private final String GET_Existencia ="https://www.pos-reportes.example/wbs/Reportes_Existencias_Proveedores.php?";
    /**
     * Filled only in onPostExecute case 1, in the same order as the spinner's names, so a selected
     * position indexes it directly.
     */
    private final ArrayList<String> array_marca = new ArrayList();
    private PlantillaPDF plantillaPDF;
    private CreacionExcel excel;
    private Share share;
    /**
     * True after the Excel button and false after the supplier button; only onPostExecute case 6
     * reads it, so the branch "3" request always yields a PDF.
     */
    boolean banderaexcel = false ;

    /**
     * Parallel lists holding one report row per shared index; they are null before the first
     * report and are reset to null after each export.
     */
    private ArrayList<String> arrayMarca, arrayProducto, arrayProveedor, arrayModelo, arrayDescripcion_Existencia, arrayExistencia, arrayExistencia_Minima;

    /**
     * Column order matches the row layout built in getExistencia; index 5 is Existencia, which the
     * comparator sorts on.
     */
    private final String[] headerExistencia = {"Producto", "Marca", "Proveedor", "Modelo", "Nombre Producto", "Existencia", "Existencia/Min"};

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View vista = inflater.inflate(R.layout.fragment_reporte__exis__proveedores, container, false);
        activity = getActivity();
        botonmarca = vista.findViewById(R.id.botonmarca);
        Button botonexcel = vista.findViewById(R.id.botonmarcaexcel);
        spinner_marca = vista.findViewById(R.id.spinner_marca);
        // Precondition: the hosting activity's intent must carry a "basedatos" extra, since
        // getExtras() returns null when the intent has no extras.
        basedatos = this.activity.getIntent().getExtras().getString("basedatos");
        LinearLayout layoutList = vista.findViewById(R.id.Bottom_sheet_reporte);
        // BottomSheetBehavior.from throws unless the layout is a child of a CoordinatorLayout with
        // a bottom-sheet behavior.
        bottomSheetBehavior = BottomSheetBehavior.from(layoutList);
        share = new Share();

        vista.findViewById(R.id.Sin_Exist).setOnClickListener(l ->
        {
            modo = "sinE";
            if (boton == 1)
            {
                hiloconexion = new ObtenerWebService();
                int pos_Marca = spinner_marca.getSelectedItemPosition();
                Smarca = array_marca.get(pos_Marca);
                // For example, the selected entry "Dist Uno" with mode sinE gives
                // "...Proveedor=Dist%20Uno&modo=sinE&basedatos=..." and selector "2", whose rows
                // are exported in onPostExecute.
                hiloconexion.execute(GET_Existencia + "Proveedor=" + Uri.encode(Smarca) + "&modo=" + modo + "&basedatos=" + basedatos, "2");

            } else {
                hiloconexion = new ObtenerWebService();
                hiloconexion.execute(GET_Existencia + "Proveedor=todos&modo=" + modo + "&basedatos=" + basedatos, "2");
            }
        });

        vista.findViewById(R.id.Exist_Generales).setOnClickListener(l ->
        {
            modo = "general";
            if (boton == 1) {
                hiloconexion = new ObtenerWebService();
                int pos_Marca = spinner_marca.getSelectedItemPosition();
                Smarca = array_marca.get(pos_Marca);
                hiloconexion.execute(GET_Existencia + "Proveedor=" + Uri.encode(Smarca) + "&modo=" + modo + "&basedatos=" + basedatos, "2");
            } else {
                hiloconexion = new ObtenerWebService();
                hiloconexion.execute(GET_Existencia + "Proveedor=todos&modo=" + modo + "&basedatos=" + basedatos, "2");
            }
        });

        vista.findViewById(R.id.Exist_Positivas).setOnClickListener(l ->
        {
            modo = "positivo";
            if (boton == 1) {
                hiloconexion = new ObtenerWebService();
                int pos_Marca = spinner_marca.getSelectedItemPosition();
                Smarca = array_marca.get(pos_Marca);
                hiloconexion.execute(GET_Existencia + "Proveedor=" + Uri.encode(Smarca) + "&modo=" + modo + "&basedatos=" + basedatos, "2");
            } else {
                hiloconexion = new ObtenerWebService();
                hiloconexion.execute(GET_Existencia + "Proveedor=todos&modo=" + modo + "&basedatos=" + basedatos, "2");
            }
        });

        vista.findViewById(R.id.Exist_Negativas).setOnClickListener(l ->
        {
            modo = "negativo";
            if (boton == 1)
            {
                int pos_Marca = spinner_marca.getSelectedItemPosition();
                Smarca = array_marca.get(pos_Marca);
                // An empty Empresa value switches this button to a different request instead of
                // the supplier filter.
                if (!Smarca.isEmpty())
                {
                    hiloconexion = new ObtenerWebService();
                    hiloconexion.execute(GET_Existencia + "Proveedor=" + Uri.encode(Smarca) + "&modo=" + modo + "&basedatos=" + basedatos, "2");
                }else{
                    hiloconexion = new ObtenerWebService();
                    // Selector "3" sends Proveedor=sinm with no modo; that branch builds and opens
                    // the PDF itself and ignores banderaexcel.
                    hiloconexion.execute(GET_Existencia + "Proveedor=sinm&basedatos=" + basedatos, "3");
                }
            } else {
                hiloconexion = new ObtenerWebService();
                hiloconexion.execute(GET_Existencia + "Proveedor=todos&modo=" + modo + "&basedatos=" + basedatos, "2");
            }
        });
        //Si Selecciona Proveedor especif
        botonmarca.setOnClickListener(v -> {
            // Before the supplier list has loaded there is no entry to pick, so the sheet stays
            // closed.
            if (array_marca.isEmpty()) {
                Toast.makeText(activity, "NO TIENE PROVEEDORES", Toast.LENGTH_SHORT).show();
                return;
            }
            // Marks that a supplier is being chosen, so later report buttons filter by the spinner
            // selection.
            boton = 1;
            // The sheet opens even when there are no suppliers.
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            // A first entry of "0" is treated as the service's marker for having no suppliers.
            if ("0".equals(array_marca.get(0))) {
                Toast.makeText(activity, "NO TIENE PROVEEDORES", Toast.LENGTH_SHORT).show();
            } else {
                boton = 1;
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
            // Clearing the flag makes the next branch "2" result come out as a PDF.
            banderaexcel = false;
        });

        botonexcel.setOnClickListener(v -> {
            // Same guard as the supplier button: nothing can be picked until the supplier list has
            // loaded.
            if (array_marca.isEmpty()) {
                Toast.makeText(activity, "NO TIENE PROVEEDORES", Toast.LENGTH_SHORT).show();
                return;
            }
            boton = 1;
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            if ("0".equals(array_marca.get(0))) {
                Toast.makeText(activity, "NO TIENE PROVEEDORES", Toast.LENGTH_SHORT).show();
            } else {
                boton = 1;
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
            // Makes the next branch "2" result come out as an Excel file.
            banderaexcel = true;
        });

        hiloconexion = new ObtenerWebService();
        // Runs once per onCreateView; until case 1 fills array_marca, both sheet buttons only show
        // the "NO TIENE PROVEEDORES" toast.
        hiloconexion.execute("https://www.pos-reportes.example/wbs/select_proveedores.php?basedatos=" + basedatos, "1");

        return vista;
    }

    /**
     * Zips the seven lists into rows ordered like headerExistencia. It needs every list non-null
     * and at least as long as arrayProducto, which holds right after branch 2 or 3 fills them.
     * Calling it after the lists were reset to null throws NullPointerException.
     */
    private ArrayList<String[]> getExistencia()
    {
        ArrayList<String[]> tabladata = new ArrayList<>();
        for (int i = 0; i < arrayProducto.size(); i++) {
            String[] row = {
                    arrayProducto.get(i),
                    arrayMarca.get(i),
                    arrayProveedor.get(i),
                    arrayModelo.get(i),
                    arrayDescripcion_Existencia.get(i),
                    arrayExistencia.get(i),
                    arrayExistencia_Minima.get(i),
            };
            tabladata.add(row);
        }
        // Collections.sort is stable, so rows with equal Existencia keep the order the service
        // sent.
        Collections.sort(tabladata, Reporte_Exis_ProveedoresFragment.this.existenciaComparator);

        return tabladata;
    }

    public void creaPDFExistencia()
    {
        // The date comes from HoraInternetManager rather than the device clock.
        Date actualDate = HoraInternetManager.getInstancia().getHoraActual();
        // "dd-MMM-yyyy" uses the default locale's month abbreviation.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        String formattedDate = simpleDateFormat.format(actualDate);

        plantillaPDF = new PlantillaPDF(activity,"Reporte Existencias Proveedores General");
        // The document is opened before any content is added and closed after the table; adding
        // content after closeDocument would not reach the file.
        plantillaPDF.openDocument2();
        plantillaPDF.addMetaData("ReporteAdmin","Reporte","Usuario");
        plantillaPDF.addTitle("Reporte de existencias", "",formattedDate);
        plantillaPDF.addParagraph("");
        plantillaPDF.addParagraph("");
        plantillaPDF.createTable(headerExistencia, getExistencia());
        plantillaPDF.closeDocument();

        // Below Android R (API 30) this method already shares the file; callers that also call
        // Compartir share it again on those versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            share.Compartir(activity, plantillaPDF.NombrePDF());
        }

    }

    /**
     * Only fills the workbook; the file is produced by excel.CrearExcel(), which onPostExecute
     * calls before sharing.
     */
    public void creaEXCELExistencia(){

        Date actualDate = HoraInternetManager.getInstancia().getHoraActual();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        String formattedDate = simpleDateFormat.format(actualDate);

        excel = new CreacionExcel(activity,"Reporte Existencias Proveedores General","Reporte Existencias Proveedores General");
        excel.Titulo("Reporte de existencias", "Generado el Día: " + formattedDate);
        excel.Datos("");
        excel.Datos("");
        excel.Tabla(getExistencia(),headerExistencia);

    }

    /**
     * Orders rows ascending by the numeric value of the Existencia column.
     */
    Comparator<String[]> existenciaComparator = new Comparator<String[]>() {
        @Override
        public int compare(String[] row1, String[] row2) {
            String existencia1 = row1[5];
            String existencia2 = row2[5];
            return Long.compare(parseExistencia(existencia1), parseExistencia(existencia2));
        }

        private long parseExistencia(String existencia) {
            try {
                // Every non-digit is removed, including a minus sign or decimal point, so "-3"
                // compares as 3 and "2.50" as 250.
                String cleanedExistencia = existencia.replaceAll("[^0-9]", "");
                return Long.parseLong(cleanedExistencia);
            } catch (NumberFormatException e) {
                // An empty result (no digits at all) or one beyond Long's range throws
                // NumberFormatException and therefore sorts as 0.
                return 0;
            }
        }
    };

    /**
     * Each instance runs one request; doInBackground fills its fields and the fragment's lists,
     * and onPostExecute reads them on the main thread.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {

        ArrayAdapter<String> marcas_adapt;
        ArrayList<String> general;
        ArrayList<String> empresas;
        /**
         * Outcome code read by onPostExecute: 1 suppliers loaded, 3 stock parse failure, 4 no rows
         * in branch 3, 5 supplier parse failure, 6 stock rows ready; 0 means nothing happened.
         */
        int etapa;
        String ultimoProducto;

        @Override
        protected String doInBackground(String... params)
        {
            String cadena = params[0];
            // Selector from the caller: 1 loads suppliers, 2 loads rows for onPostExecute to
            // export, 3 loads rows and exports them here.
            int datos = Integer.parseInt(params[1]);
            String linea;
            String mensaje = "";
            HttpURLConnection connection;
            URL url;
            if ( datos == 1)
            {
                try {

                    url = new URL(cadena);
                    // Wrapping the connection lets Firebase Performance record this request as a
                    // network trace.
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0" + " (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    // getResponseCode sends the request; any status other than 200 skips parsing
                    // and leaves etapa at 0, so onPostExecute does nothing.
                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(connection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                        // readLine drops line breaks, so the lines are joined into one JSON text.
                        while ((linea = reader.readLine()) != null) {
                            result.append(linea);
                        }
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        // The value is discarded, but a response without "estado" throws
                        // JSONException here and ends in etapa 5.
                        respuestaJSON.getString("estado");
                        JSONArray marcaJSON = respuestaJSON.getJSONArray("Proveedores");
                            general = new ArrayList<>();
                            empresas = new ArrayList<>();
                            for (int i = 0; i < marcaJSON.length(); i++)
                            {
                                // empresas receives "Empresa" and general receives "Nombre" in
                                // the same loop; empresas is copied to array_marca in
                                // onPostExecute, so a spinner position is also an index into
                                // array_marca.
                                empresas.add(marcaJSON.getJSONObject(i).getString("Empresa"));
                                general.add(marcaJSON.getJSONObject(i).getString("Nombre"));
                              }

                            // The adapter is built off the main thread but is only attached to the
                            // spinner in onPostExecute.
                            marcas_adapt = new ArrayAdapter<>(activity, R.layout.spinner_adapter_text_center, general);
                            etapa = 1;

                        }

                } catch (IOException e) {
                    // A network failure leaves etapa at 0, so the user sees no message.
                    e.printStackTrace();

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Leads onPostExecute to disable the supplier button; the Excel button stays
                    // enabled.
                    etapa = 5;
                }
            } else if (Integer.parseInt(params[1]) == 2) {

                        try {

                            url = new URL(cadena);
                            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                            connection.setRequestProperty("User-Agent", "Mozilla/5.0" + " (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                            int respuesta = connection.getResponseCode();
                            StringBuilder result = new StringBuilder();
                            if (respuesta == HttpURLConnection.HTTP_OK) {
                                InputStream in = new BufferedInputStream(connection.getInputStream());

                                BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                                while ((linea = reader.readLine()) != null) {
                                    result.append(linea);
                                }

                                JSONObject respuestaJSON = new JSONObject(result.toString());
                                // A response without "Existencias" throws JSONException and ends
                                // in etapa 3.
                                JSONArray marcaJSON = respuestaJSON.getJSONArray("Existencias");

                                // Fresh lists replace any left from an earlier request before rows
                                // are added.
                                arrayProducto = new ArrayList<>();
                                arrayMarca = new ArrayList<>();
                                arrayModelo = new ArrayList<>();
                                arrayProveedor = new ArrayList<>();
                                arrayDescripcion_Existencia = new ArrayList<>();
                                arrayExistencia = new ArrayList<>();
                                arrayExistencia_Minima = new ArrayList<>();

                                for (int i = 0; i < marcaJSON.length(); i++) {
                                    arrayProducto.add(marcaJSON.getJSONObject(i).getString("Producto"));
                                    ultimoProducto = marcaJSON.getJSONObject(i).getString("Producto");
                                    arrayMarca.add(marcaJSON.getJSONObject(i).getString("Marca"));
                                    arrayProveedor.add(marcaJSON.getJSONObject(i).getString("Alias"));
                                    arrayModelo.add(marcaJSON.getJSONObject(i).getString("Modelo"));
                                    arrayDescripcion_Existencia.add(marcaJSON.getJSONObject(i).getString("Descripcion"));
                                    arrayExistencia.add(marcaJSON.getJSONObject(i).getString("Existencia"));
                                    arrayExistencia_Minima.add(marcaJSON.getJSONObject(i).getString("Minimo"));
                                    // Overwritten on every row, so only the last row's Mensaje is
                                    // returned; with no rows it stays "".
                                    mensaje = marcaJSON.getJSONObject(i).getString("Mensaje");
                                }
                                // Reached even for an empty array, in which case "" is returned
                                // and case 6 exports a table holding only the header.
                                etapa = 6;
                            }


                } catch (IOException e) {
                    e.printStackTrace();

                } catch (JSONException e) {
                    e.printStackTrace();
                    // etapa 3 has no case in onPostExecute, so a parse failure ends without a
                    // message.
                    etapa = 3;
                }
                return mensaje;

            } else if (Integer.parseInt(params[1]) == 3)
            {
                try {
                    url = new URL(cadena);
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0" + " (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (respuesta == HttpURLConnection.HTTP_OK)
                    {
                        InputStream in = new BufferedInputStream(connection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        while ((linea = reader.readLine()) != null) {
                            result.append(linea);
                        }

                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        // Same row format as branch 2, without the Mensaje field.
                        JSONArray marcaJSON = respuestaJSON.getJSONArray("Existencias");

                        arrayProducto = new ArrayList<>();
                        arrayMarca = new ArrayList<>();
                        arrayModelo = new ArrayList<>();
                        arrayProveedor = new ArrayList<>();
                        arrayDescripcion_Existencia = new ArrayList<>();
                        arrayExistencia = new ArrayList<>();
                        arrayExistencia_Minima = new ArrayList<>();

                        for (int i = 0; i < marcaJSON.length(); i++)
                        {
                            arrayProducto.add(marcaJSON.getJSONObject(i).getString("Producto"));
                            arrayMarca.add(marcaJSON.getJSONObject(i).getString("Marca"));
                            arrayProveedor.add(marcaJSON.getJSONObject(i).getString("Alias"));
                            arrayModelo.add(marcaJSON.getJSONObject(i).getString("Modelo"));
                            arrayDescripcion_Existencia.add(marcaJSON.getJSONObject(i).getString("Descripcion"));
                            arrayExistencia.add(marcaJSON.getJSONObject(i).getString("Existencia"));
                            arrayExistencia_Minima.add(marcaJSON.getJSONObject(i).getString("Minimo"));
                        }
                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }

                // This branch builds a PDF from the fetched rows, opens it and then clears the
                // row lists.
                if (arrayProducto != null && !arrayProducto.isEmpty()) {

                    // This export runs on the background thread inside doInBackground, unlike
                    // branch 2, whose export runs in onPostExecute.
                    creaPDFExistencia();
                    plantillaPDF.viewPDF();
                    // Resetting the lists means a later export needs a new fetch before
                    // getExistencia can run.
                    arrayMarca = null;
                    arrayProducto = null;
                    arrayProveedor = null;
                    arrayModelo = null;
                    arrayDescripcion_Existencia = null;
                    arrayExistencia = null;
                    arrayExistencia_Minima = null;
                } else
                    {
                        // Shown as "No hay existencias" by onPostExecute.
                        etapa = 4;
                    }

            } else {
                // Any other selector returns null with etapa still 0, so onPostExecute does
                // nothing.
                return null;
            }

            return "";
        }

        //<----------POST EXECUTE------------>
        @Override
        protected void onPostExecute(String aVoid) {
            // etapa values 0 and 3 match no case, so those outcomes show nothing.
            switch (etapa) {

                case 1:
                    // addAll appends, and empresas was filled in the same loop as the adapter's
                    // names, so spinner positions index the right Empresa.
                    array_marca.addAll(empresas);
                    spinner_marca.setAdapter(marcas_adapt);
                    break;

                case 4:
                    String datos;
                    datos = "No hay existencias";
                    Toast.makeText(activity, datos, Toast.LENGTH_SHORT).show();
                    break;

                case 5:
                    botonmarca.setEnabled(false);
                    break;

                case 6:
                    // aVoid is the last row's Mensaje; only this exact server text is shown as a
                    // toast instead of producing a report.
                    if (!aVoid.equals("No hay productos de esa marca"))
                    {
                        if (banderaexcel){
                            // The Excel path builds and shares the file without opening it, while
                            // the PDF path opens a viewer and then shares.
                            creaEXCELExistencia();
                            share.Compartir(activity, excel.CrearExcel());
                        }else{
                            creaPDFExistencia();
                            plantillaPDF.viewPDF();
                            // On versions below R, creaPDFExistencia has already called Compartir
                            // before this line.
                            share.Compartir(activity, plantillaPDF.NombrePDF());
                        }
                        // Resetting the lists means the next export must fetch again before
                        // getExistencia can run.
                        arrayMarca = null;
                        arrayProducto = null;
                        arrayProveedor = null;
                        arrayModelo = null;
                        arrayDescripcion_Existencia = null;
                        arrayExistencia = null;
                        arrayExistencia_Minima = null;
                    } else {
                        // Shown with LENGTH_LONG so the server's message stays visible longer than
                        // the other toasts.
                        datos = aVoid;
                        Toast.makeText(activity, datos, Toast.LENGTH_LONG).show();
                    }
                    break;
            }


        }

    }

}
