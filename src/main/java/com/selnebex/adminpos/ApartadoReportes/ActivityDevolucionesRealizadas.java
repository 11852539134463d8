/*
 * Shows the returns recorded in the database named by the launching intent as a list of cards, one
 * per run of consecutive rows with the same account, and exports one account's returned items as a
 * PDF or Excel report. ObtenerWebService fetches and groups the list off the main thread, then
 * publishes it into idArray and lisadatos, which cargar wraps in a new adapter. Tapping a card
 * calls onNoteClick, which stores the account in cuenta, sets banderaexcel and starts
 * ObtenerWebServices2. That task fills the three ticket lists, and its onPostExecute builds the
 * report through getUtilidad, shares it and clears the lists.
 */
package com.selnebex.adminpos.ApartadoReportes;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Adptadorticket;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.CreacionFileExcel.CreacionExcel;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.PlantillaPDF;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Share;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.datosticket;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.Herramientas;
import com.selnebex.adminpos.Utils.HoraInternetManager;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDevolucionesRealizadas extends AppCompatActivity implements Adptadorticket.OnNoteListener {

    private SwipeRefreshLayout swipe;
    private RecyclerView lista;
    /**
     * List endpoint, always queried with the basedatos parameter appended in onCreate and in the
     * swipe refresh.
     */
    private final String GET_CUENTAS = "https://www.adminwall.com/wbs/select_devoluciones.php";
    /**
     * Cards shown by the adapter; only replaced on the main thread in
     * ObtenerWebService.onPostExecute, always together with idArray.
     */
    private final ArrayList<datosticket> lisadatos = new ArrayList<datosticket>();
    /**
     * Account of each card, kept at the same index as its card in lisadatos so a tapped position
     * can be resolved to an account.
     */
    private final ArrayList<String> idArray = new ArrayList<String>();
    private final ArrayList<String> nombreArray = new ArrayList<String>();
    private String basedatos;
    private Adptadorticket adapterti;
    private Activity activity;
    /**
     * Latest detail task; each menu choice replaces it with a new instance, since an AsyncTask can
     * run only once.
     */
    private ObtenerWebServices2 hiloconexion2;
    /**
     * Detail endpoint, queried with the tapped account as Folio plus basedatos.
     */
    private final String GET_VENTASTICKET = "https://www.adminwall.com/wbs/Ventas_ticket_devoluciones.php";
    /**
     * Account of the last tapped card, read when the menu choice builds the detail URL.
     */
    private String cuenta;


    /**
     * Column titles, in the same order as the cells of each row built by getUtilidad.
     */
    private final String[] headerUtilidad = {"Cantidad", "Producto", "Fecha de Devolucion"};
    /**
     * Report date format: two-digit day, English month abbreviation from Locale.US and four-digit
     * year, joined by hyphens.
     */
    @SuppressLint("SimpleDateFormat")
    private final SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);

    private PlantillaPDF plantillaPDF;

    //////////// Datos de Excel ///////////
    boolean banderaexcel = false;
    private CreacionExcel excel;
    private Share share;
    /**
     * Parallel lists filled by ObtenerWebServices2 from the same JSON element at each index, and
     * set to null once a report is exported.
     */
    private ArrayList<String> ticketCantidad;
    private ArrayList<String> ticketProducto;
    private ArrayList<String> ticketFecha;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_devoluciones_realizadas);

        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras with "basedatos"; without any extras, getExtras
        // returns null and this line throws.
        basedatos = bundle.getString("basedatos");

        ImageButton button = findViewById(R.id.btnhome);
        share = new Share();
        button.setOnClickListener(v -> finish());
        lista = findViewById(R.id.foliosDevoluciones);
        lista.setLayoutManager(new GridLayoutManager(activity, 1));

        swipe = findViewById(R.id.refreshDevoluciones);
        // Pull-to-refresh runs a fresh list task, since a finished AsyncTask cannot be executed
        // again.
        swipe.setOnRefreshListener(() -> new ObtenerWebService().execute(GET_CUENTAS + "?" + "basedatos=" + basedatos, "1"));

        // Asks for storage write access with request code 1000 when it is not granted; the request
        // is asynchronous, so the list still loads while the prompt is open.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1000);
        }

        // The dialog is dismissed in ObtenerWebService.onPostExecute on both success and failure.
        DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
        new ObtenerWebService().execute(GET_CUENTAS + "?" + "basedatos=" + basedatos, "1");

    }


    /**
     * Downloads the return list, groups it, and swaps it into the screen only after a full
     * successful parse.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {

        /**
         * Becomes 1 only when the JSON has been parsed completely; onPostExecute reads it to
         * decide whether to replace the cards.
         */
        int aux = 0;
        // Filled on the background thread and copied into idArray and lisadatos in onPostExecute,
        // so the list shown is never changed under its adapter.
        private final ArrayList<String> nuevosId = new ArrayList<>();
        private final ArrayList<datosticket> nuevos = new ArrayList<>();

        @Override
        protected String doInBackground(String... params)
        {
            String cadena = params[0];
            int id = Integer.parseInt(params[1]);
            URL url;
            HttpURLConnection urlConnection = null;

            if(id == 1)
            {
                try {
                    url = new URL(cadena);
                    // Wraps the connection for Firebase Performance Monitoring so the request is
                    // traced; the request behaves as a normal HttpURLConnection.
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int statusCode = urlConnection.getResponseCode();

                    StringBuilder result = new StringBuilder();

                    // A status other than 200 skips parsing, leaving aux at 0, so the current
                    // cards stay.
                    if(statusCode == HttpURLConnection.HTTP_OK)
                    {
                        BufferedInputStream bis = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(bis));

                        String line;
                        // readLine strips line breaks, which is harmless because the body is
                        // parsed as a single JSON object.
                        while((line = bufferedReader.readLine()) != null)
                        {
                            result.append(line);
                        }

                        JSONObject jsonObject = new JSONObject(result.toString());

                        //se obtienen los id y nombres y se agregan a un array
                        //se revisa el array de cada vuelta
                        JSONArray array = jsonObject.getJSONArray("Folio");

                        nombreArray.clear();
                        int n = array.length();
                        // Two rows of n columns: row 0 dates, row 1 accounts, both indexed like
                        // the JSON array.
                        String[][] fechaCuentas = new String[2][n];
                        int cont = 0;

                        for(int i=0;i<array.length();i++)
                        {
                            // Row 0 holds the date, read from the nested "Fecha" object's "date"
                            // field, and row 1 holds the account. A missing key throws
                            // JSONException, and the cards shown stay as they were.
                            fechaCuentas[0][i] = array.getJSONObject(i).getJSONObject("Fecha").getString("date");
                            fechaCuentas[1][i] = array.getJSONObject(i).getString("Cuenta");

                            // Counts only adjacent repeats: accounts A, A, B give cont 1, while A,
                            // B, A give 0 and keep three cards.
                            if (i > 0) {
                                if (fechaCuentas[1][i].equals(fechaCuentas[1][i-1])) {
                                    cont++;
                                }
                            }
                        }

                        // n - cont equals the number of runs of equal adjacent accounts, so each
                        // run gets exactly one slot; A, A, B gives 3 - 1 = 2.
                        String[][] auxiliar = new String[2][array.length() - cont];
                        if(cont != 0)
                        {
                            // Agrupa en una sola tarjeta las cuentas consecutivas repetidas
                            int pos = 0;
                            for (int j=0; j<array.length(); j++)
                            {
                                if (j > 0) {
                                    if (fechaCuentas[1][j].equals(fechaCuentas[1][j-1])) {
                                        // pos is at least 1 here because the j = 0 branch always
                                        // fills slot 0 first, so pos-1 is the card of the current
                                        // run; for dates d1, d2 under account A the card reads d1,
                                        // a newline, then d2.
                                        auxiliar[0][pos-1] = auxiliar[0][pos-1] + "\n" + fechaCuentas[0][j];
                                    }
                                    else {
                                        auxiliar[0][pos] = fechaCuentas[0][j];
                                        auxiliar[1][pos] = fechaCuentas[1][j];
                                        pos += 1;
                                    }
                                }
                                else {
                                    auxiliar[0][pos] = fechaCuentas[0][j];
                                    auxiliar[1][pos] = fechaCuentas[1][j];
                                    pos += 1;
                                }
                            }

                            for (int k=0; k<array.length()-cont; k++)
                            {
                                // nuevosId must stay parallel to nuevos (they become idArray and
                                // lisadatos), because onNoteClick maps a card position straight to
                                // its account through idArray.
                                nuevosId.add(auxiliar[1][k]);
                                nuevos.add(new datosticket(auxiliar[0][k], auxiliar[1][k]));
                            }
                        }
                        else {
                            for (int l=0; l<array.length(); l++)
                            {
                                nuevosId.add(fechaCuentas[1][l]);
                                nuevos.add(new datosticket(fechaCuentas[0][l], fechaCuentas[1][l]));
                            }
                        }
                        // Reached only after both arrays are complete, so a partial parse never
                        // reaches the screen.
                        aux = 1;
                        return "";
                    }
                } catch (JSONException | IOException e)
                {
                    e.printStackTrace();
                }
                // Parsing or network failure returns an empty string with aux still 0.
                return "";
            }
            // Any id other than 1 does no work and returns null.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s)
        {
            if(aux == 1)
            {
                // Clearing and refilling both lists together keeps card positions and account
                // indexes aligned.
                idArray.clear();
                idArray.addAll(nuevosId);
                lisadatos.clear();
                lisadatos.addAll(nuevos);
                //Cargar las tarjetas
                cargar();
                // A new adapter is set on each load instead of notifying the old one about
                // changes.
                lista.setAdapter(adapterti);
                DialogUtils.dismissProgressDialog(activity);
                swipe.setRefreshing(false);
            }
            else
            {
                // On failure the previous cards remain and only the progress indicators stop.
                DialogUtils.dismissProgressDialog(activity);
                swipe.setRefreshing(false);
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

    //Cargar datos en el recyclerview
    public void cargar() {
        // Passing this as the listener routes card taps to onNoteClick; must run after lisadatos
        // has been refilled.
        adapterti = new Adptadorticket(activity, lisadatos, this);
    }

    // Funcion Personalizada para poder pulsar item del recyclerview
    @Override
    public void onNoteClick(int position, View view)
    {
        // The position indexes idArray, which holds the account for the card at the same index in
        // lisadatos.
        cuenta = idArray.get(position);
        PopupMenu popupMenu = new PopupMenu(activity, view);
        popupMenu.getMenuInflater().inflate(R.menu.menu_devoluciones, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(item -> {
                int id = item.getItemId();
                if (id == R.id.Detalles_Devoluciones_PDF) {
                    hiloconexion2 = new ObtenerWebServices2();
                    hiloconexion2.execute(GET_VENTASTICKET + "?" + "Folio=" + cuenta + "&" + "basedatos=" + basedatos, "1");
                    // Setting the flag after execute still takes effect, because onPostExecute
                    // runs on the main thread only after this listener returns.
                    banderaexcel = false;
                    return true;
                } else if (id == R.id.Detalles_Devoluciones_EXCEL) {
                    hiloconexion2 = new ObtenerWebServices2();
                    hiloconexion2.execute(GET_VENTASTICKET + "?" + "Folio=" + cuenta + "&" + "basedatos=" + basedatos, "1");
                    banderaexcel = true;
                    return true;
                }

            return false;
        });
        popupMenu.show();
    }

    @SuppressLint("SimpleDateFormat")
    public void creaPDFUtilidad() {

        // Uses the time from HoraInternetManager rather than new Date(), so the report date does
        // not come from the device clock.
        Date fechaActual = HoraInternetManager.getInstancia().getHoraActual();
        String dateString = df.format(fechaActual);

        plantillaPDF = new PlantillaPDF(activity, "Tickets Devoluciones");
        plantillaPDF.openDocument2();
        plantillaPDF.addTitle("Reporte Detallado de Tickets", "", dateString );

        // getUtilidad requires the ticket lists to be filled, so this only runs from
        // ObtenerWebServices2.onPostExecute.
        plantillaPDF.createTable1(headerUtilidad, getUtilidad());
        plantillaPDF.closeDocument();

        // Below Android 11 (API 30) the PDF is shared here as soon as it is written.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            share.Compartir(activity, plantillaPDF.NombrePDF());
        }
    }

    public void creaEXCELUtilidad() {

        Date fechaActual = HoraInternetManager.getInstancia().getHoraActual();
        String dateString = df.format(fechaActual);

        excel = new CreacionExcel(activity, "Tickets Devoluciones", "Tickets Devoluciones");
        excel.Titulo( "Reporte Detallado de Tickets", "Generado el Día: " + dateString);
        // Only builds the workbook; the caller shares the result of CrearExcel.
        excel.Tabla(getUtilidad(), headerUtilidad);
    }

    /**
     * Builds one row per returned item as formatted quantity, product and date, matching
     * headerUtilidad; the ticket lists must be non-null and of equal length, which holds between a
     * successful detail fetch and the export.
     */
    private ArrayList<String[]> getUtilidad(){
        ArrayList<String[]> rows = new ArrayList<>();
        // Loops over ticketFecha's size; the other two lists have the same length because all
        // three are appended in the same loop.
        for (int x=0; x<ticketFecha.size(); x++) {
            rows.add(new String[]{
                    Herramientas.StringFormatterNumber(ticketCantidad.get(x)),
                    ticketProducto.get(x),
                    ticketFecha.get(x),
            });
        }
        return rows;
    }

    /**
     * Downloads the items of one account and then exports them; failure closes the activity.
     */
    @SuppressLint("StaticFieldLeak")
    public class ObtenerWebServices2 extends AsyncTask<String, Void, String>
    {
        /**
         * Starts as failure (1) and becomes 0 only after every item has been read.
         */
        int aux = 1;

        @Override
        protected String doInBackground(String... params)
        {
            String cadena = params[0];
            int id = Integer.parseInt(params[1]);
            URL url;
            HttpURLConnection urlConnection = null;

            switch (id)
            {
                case 1:
                    try {
                        url = new URL(cadena);
                        urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                        urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                        int statusCode = urlConnection.getResponseCode();

                        StringBuilder result = new StringBuilder();

                        if(statusCode == HttpURLConnection.HTTP_OK)
                        {
                            BufferedInputStream bis = new BufferedInputStream(urlConnection.getInputStream());
                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(bis));

                            String line;
                            while((line = bufferedReader.readLine()) != null)
                            {
                                result.append(line);
                            }

                            JSONObject jsonObject = new JSONObject(result.toString());

                            JSONArray array = jsonObject.getJSONArray("Cuenta");
                            // New lists on each fetch, so items from a previous account never mix
                            // in.
                            ticketCantidad = new ArrayList<>();
                            ticketProducto = new ArrayList<>();
                            ticketFecha = new ArrayList<>();

                            for (int i=0; i<array.length(); i++)
                            {
                                // Each element must have Cantidad, Descripcion and Fecha; a
                                // missing key throws, so aux stays 1.
                                ticketCantidad.add(array.getJSONObject(i).getString("Cantidad"));
                                ticketProducto.add(array.getJSONObject(i).getString("Descripcion"));
                                ticketFecha.add(array.getJSONObject(i).getString("Fecha"));
                            }
                            aux = 0;
                            return "";
                        }
                    } catch (JSONException | IOException e)
                    {
                        e.printStackTrace();
                    }
                    return "";

            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @SuppressLint("ShowToast")
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            switch (aux)
            {
                case 0:
                    // banderaexcel was set by the menu choice in onNoteClick before this callback
                    // ran.
                    if(banderaexcel)
                    {
                        // Creación del archivo de Excel
                        creaEXCELUtilidad();
                        // Hands the result of CrearExcel straight to the share helper.
                        share.Compartir(activity, excel.CrearExcel());
                    }
                    else
                    {
                        creaPDFUtilidad();
                        // Opens the PDF, then shares it by file name from plantillaPDF.
                        plantillaPDF.viewPDF();
                        share.Compartir(activity, plantillaPDF.NombrePDF());
                    }
                    // Nulling the lists means getUtilidad cannot run again until another detail
                    // fetch refills them.
                    ticketCantidad = null;
                    ticketProducto = null;
                    ticketFecha = null;
                    break;
                case 1:
                    // On a failed fetch, shows the task's returned string as a toast and closes
                    // the screen, going back to whatever opened it.
                    Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
                    finish();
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
