/*
 * Shows customers' outstanding balances on two tabs and exports them as PDF or Excel reports. An
 * AsyncTask first downloads the customer list, then posts one balance request per customer and
 * sums each reply into a per-customer total. Its completion handler keeps only customers whose
 * total is positive, and it fills both the General list and the customer spinner from them.
 * Choosing a spinner entry starts a second task that loads that customer's individual pending
 * tickets. The export buttons read the shared lists that these tasks fill, so a report reflects
 * whichever load finished last.
 */
package com.selnebex.adminpos.ApartadoReportes;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.AdaptadorCIndividual;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.AdaptadorEstadoCuentas;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.CreacionFileExcel.CreacionExcel;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.PlantillaPDF;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Share;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.datosEstadoCuentas;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.datosEstadosCIndividual;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.Herramientas;
import com.selnebex.adminpos.Utils.HoraInternetManager;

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
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityEstadoCuentaClientes extends AppCompatActivity {
    /**
     * clientesid, clientesAlias and adeudos are parallel lists. Index i names the same customer in
     * all three, because the background loop adds exactly one debt for every downloaded id.
     */
    private final ArrayList<String> clientesid = new ArrayList<>();
    private final ArrayList<String> clientesAlias = new ArrayList<>();
    private final ArrayList<Double> adeudos = new ArrayList<>();
    private final ArrayList<String> general = new ArrayList<>();
    private final ArrayList<String> cuentas = new ArrayList<>();
    /**
     * cuentasid, precioAdeudos and fechascuentas hold one row per pending ticket of the selected
     * customer. They are emptied at the start of each detail fetch and read by getDetallado.
     */
    private final ArrayList<String> cuentasid = new ArrayList<>();
    private final ArrayList<Double> precioAdeudos = new ArrayList<>();
    private final ArrayList<String> fechascuentas = new ArrayList<>();
    /**
     * auxiliarAlias and auxiliarid hold only customers with a positive debt, in spinner order, so
     * a spinner position indexes both lists.
     */
    private final ArrayList<String> auxiliarAlias = new ArrayList<>();
    private final ArrayList<String> auxiliarid = new ArrayList<>();
    private RecyclerView listageneral, listaespecifica;
    private Spinner clientes;
    /**
     * A new task object is created for every fetch, because an AsyncTask instance can be executed
     * only once.
     */
    private ObtenerWebService hiloconexion;
    private Activity activity;
    private PlantillaPDF plantillaPDF;
    private CreacionExcel excel;
    private Button pdfGeneral, pdfDetallado, exportarGeneralexcel, exportardetalladoexcel;
    private TabHost tabhost;
    private Share share;
    private String basedatos;
    /**
     * The column counts must match the row arrays: two for getGeneral, three for getDetallado.
     */
    private final String[] headerGeneral = {"Cliente", "Adeudo"};
    private final String[] headerDetallado = {"Fecha", "Ticket", "Saldo Pendiente"};
    private AdaptadorCIndividual adaptadorCIndividual;
    private final String GET_Adeudos = "https://www.servicio.example/wbs/ConsultarAdeudos.php";
    /**
     * The time is taken once, when the activity is constructed, so every report produced on this
     * screen carries that same moment.
     */
    private final Date fechaHoy = HoraInternetManager.getInstancia().getHoraActual();
    private final SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
    /**
     * The pattern gives a two-digit day, an English month abbreviation fixed by Locale.US, and a
     * four-digit year, joined by dashes.
     */
    private final String formattedDate = df.format(fechaHoy);
    private ArrayList<datosEstadosCIndividual> datosEstadosCIndividual;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle("Estado de la cuenta");
        setContentView(R.layout.activity_estado_cuenta_clientes);
        activity = this;
        // The "basedatos" extra is required. It is appended to the customer-list URL and sent in
        // the body of every balance request.
        basedatos = getIntent().getExtras().getString("basedatos");
        listageneral = findViewById(R.id.general);
        // A grid with a span of 1 lays the rows out as a single-column list.
        listageneral.setLayoutManager(new GridLayoutManager(activity, 1));
        listaespecifica = findViewById(R.id.especifico);
        listaespecifica.setLayoutManager(new GridLayoutManager(activity, 1));
        pdfGeneral = findViewById(R.id.exportarGeneral);
        exportarGeneralexcel = findViewById(R.id.exportarGeneralexcel);
        pdfDetallado = findViewById(R.id.exportardetallado);
        exportardetalladoexcel = findViewById(R.id.exportardetalladoexcel);

        ImageButton btnAtras = findViewById(R.id.btnhome);

        clientes = findViewById(R.id.spin);


        tabhost = findViewById(R.id.host);
        tabhost.setup();

        // Tab index 0 is General and index 1 is Individual; onBackPressed depends on these
        // positions.
        TabHost.TabSpec tabs = tabhost.newTabSpec("Tab1");
        tabs.setContent(R.id.tab1);
        tabs.setIndicator("General");
        tabhost.addTab(tabs);
        tabs = tabhost.newTabSpec("Tab2");
        tabs.setContent(R.id.tab2);
        tabs.setIndicator("Individual");
        tabhost.addTab(tabs);


        share = new Share();
        pdfGeneral.setOnClickListener(view -> creaPDFgeneral());
        // creaEXCELgeneral must run first because it assigns the excel field that CrearExcel is
        // then called on. The detailed Excel button follows the same order.
        exportarGeneralexcel.setOnClickListener(view -> {
            creaEXCELgeneral();
            share.Compartir(activity, excel.CrearExcel());
        });
        pdfDetallado.setOnClickListener(view -> crearPDFdetallado());
        exportardetalladoexcel.setOnClickListener(view -> {
            crearEXCELdetallado();
            share.Compartir(activity, excel.CrearExcel());
        });


        // Requesting the permission does not wait for an answer, so the data load below starts
        // whether or not it is granted.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
        }

        // The lists are emptied before loading because onPostExecute only appends to them.
        clientesid.clear();
        clientesAlias.clear();
        adeudos.clear();
        general.clear();
        auxiliarAlias.clear();
        auxiliarid.clear();
        // Every branch of onPostExecute dismisses this dialog, including the failure paths.
        DialogUtils.showProgressDialog(this, "Cargando", "Espera por favor...");

        hiloconexion = new ObtenerWebService();
        // The second argument "1" selects the branch that loads customers and their total debts.
        hiloconexion.execute("https://www.servicio.example/wbs/clientes_cotizaciones.php?basedatos=" + basedatos, "1");


        btnAtras.setOnClickListener(view -> finish());
    }

    private void crearPDFdetallado() {
        plantillaPDF = new PlantillaPDF(activity, "Estado de Cuentas Detallado");
        plantillaPDF.openDocument2();
        plantillaPDF.addMetaData("ReporteAdmin", "Reporte", "Autor");
        // The spinner adapter is built on auxiliarAlias, so the selected position gives the
        // matching customer name.
        plantillaPDF.addTitle("Estado de Cuenta de " + auxiliarAlias.get(clientes.getSelectedItemPosition()), "", formattedDate);
        plantillaPDF.addParagraph("Fecha: " + fechaHoy);
        // The table rows come from the most recent completed detail fetch.
        plantillaPDF.createTable(headerDetallado, getDetallado());
        plantillaPDF.closeDocument();
        plantillaPDF.viewPDF();
        // The PDF is shared only below Android 11 (API R); on newer versions it is only opened for
        // viewing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            share.Compartir(activity, plantillaPDF.NombrePDF());
        }
    }

    private void crearEXCELdetallado() {
        excel = new CreacionExcel(activity, "Estado de Cuenta", "Estado de Cuentas Detallado");
        excel.Titulo("Estado de Cuenta de " + auxiliarAlias.get(clientes.getSelectedItemPosition()), "Generado el Día: " + formattedDate);
        excel.Fechas("Fecha: " + fechaHoy);
        // CreacionExcel.Tabla takes the rows first and the header second, the reverse of
        // createTable.
        excel.Tabla(getDetallado(), headerDetallado);
    }

    private void creaPDFgeneral() {
        plantillaPDF = new PlantillaPDF(activity, "Estado de Cuentas General");
        plantillaPDF.openDocument2();
        plantillaPDF.addMetaData("ReporteAdmin", "Reporte", "Autor");
        plantillaPDF.addTitle("Estados de Cuentas", "", formattedDate);
        plantillaPDF.addParagraph("Fecha: " + fechaHoy);
        plantillaPDF.createTable(headerGeneral, getGeneral());
        plantillaPDF.closeDocument();
        plantillaPDF.viewPDF();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            share.Compartir(activity, plantillaPDF.NombrePDF());
        }
    }

    private void creaEXCELgeneral() {
        excel = new CreacionExcel(activity, "Estado de Cuentas", "Estado de Cuentas General");
        excel.Titulo("Estados de Cuentas", "Generado el Día: " + formattedDate);
        excel.Fechas("Fecha: " + fechaHoy);
        excel.Tabla(getGeneral(), headerGeneral);
    }

    /**
     * Rows are filtered with the same positive-debt rule the General list uses, so the report
     * matches the screen. For example, aliases [A, B] with debts [0.0, 25.0] yield one row, for B.
     */
    private ArrayList<String[]> getGeneral() {
        ArrayList<String[]> rows = new ArrayList<>();
        for (int i = 0; i < clientesAlias.size(); i++) {
            if (adeudos.get(i) > 0.00) {
                rows.add(new String[]{clientesAlias.get(i), Herramientas.StringFormatterNumber(adeudos.get(i))});
            }
        }
        return rows;
    }

    /**
     * Builds one row per pending ticket: date, ticket id and formatted balance. The three detail
     * lists are equal in length because each is appended once per JSON item.
     */
    private ArrayList<String[]> getDetallado() {
        ArrayList<String[]> rows = new ArrayList<>();
        for (int i = 0; i < cuentasid.size(); i++) {
            rows.add(new String[]{fechascuentas.get(i), cuentasid.get(i), Herramientas.StringFormatterNumber(precioAdeudos.get(i))});
        }
        return rows;
    }

    @Override
    public void onBackPressed() {
        // Back on the Individual tab returns to General; back on General closes the screen.
        if (tabhost.getCurrentTab() == 1) {
            tabhost.setCurrentTab(0);
        } else if (tabhost.getCurrentTab() == 0) {
            finish();
        }
    }

    /**
     * Runs one of two fetches, chosen by params[1]. aux records which branch ran so that
     * onPostExecute applies the matching UI update, and error marks a failed customer-list
     * download.
     */
    private class ObtenerWebService extends AsyncTask<String, Void, String> {

        int aux = 0;
        int error = 0;

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the URL and params[1] is "1" or "2". Type 2 also needs params[2] (the
            // database) and params[3] (the customer id).
            String cadena = params[0];
            URL url;
            int tipo = Integer.parseInt(params[1]);
            String salida = "";
            if (tipo == 1) {
                try {
                    url = new URL(cadena);
                    HttpURLConnection conexion = (HttpURLConnection) url.openConnection();
                    conexion.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = conexion.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    JSONArray mensajes;
                    // A non-200 reply adds no customers and leaves error at 0. The debt loop then
                    // runs zero times, and onPostExecute shows "No hay deudores".
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(conexion.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }

                        JSONObject respuestaJSON = new JSONObject(result.toString()); //Creo el JSONObject
                        mensajes = respuestaJSON.getJSONArray("Clientes"); //Estraemos el JSONArray
                        for (int i = 0; i < mensajes.length(); i++) {
                            clientesid.add(mensajes.getJSONObject(i).getString("ID"));
                            clientesAlias.add(mensajes.getJSONObject(i).getString("Alias"));
                        }
                    }
                } catch (JSONException | IOException e) {
                    // A failure here skips every balance request and returns the "No tiene
                    // clientes" message, which onPostExecute shows as a toast.
                    error = 1;
                    e.printStackTrace();
                }
                // aux is set to 1 whatever the outcome, so the type 1 branch of onPostExecute
                // always runs after this fetch.
                aux = 1;
                if (error == 0) {
                    // The balance requests are sent one after another on this background thread,
                    // one POST per customer.
                    for (int i = 0; i < clientesid.size(); i++) {
                        URL url2;
                        // The debt stays 0.00 when the reply is not 200 or when reading it fails.
                        Double deuda = 0.00;
                        try {
                            url2 = new URL(GET_Adeudos);
                            HttpURLConnection conexion2 = (HttpURLConnection) url2.openConnection();
                            conexion2.setDoInput(true);
                            conexion2.setDoOutput(true);
                            conexion2.setUseCaches(false);
                            conexion2.setRequestProperty("Content-Type", "application/json");
                            conexion2.setRequestProperty("Accept", "application/json");
                            // The body sent is a JSON object holding the database name and, as
                            // "empresa", this customer's id.
                            conexion2.connect();

                            JSONObject jsonParam2 = new JSONObject();
                            jsonParam2.put("basedatos", basedatos);
                            jsonParam2.put("empresa", clientesid.get(i));

                            OutputStream os2 = conexion2.getOutputStream();
                            BufferedWriter writer2 = new BufferedWriter(new OutputStreamWriter(os2, StandardCharsets.UTF_8));
                            writer2.write(jsonParam2.toString());

                            writer2.flush();
                            writer2.close();

                            // Reading the response code after the writer is closed is what
                            // completes the request and waits for the reply.
                            int respuesta2 = conexion2.getResponseCode();
                            StringBuilder result2 = new StringBuilder();
                            JSONArray mensajes2;

                            if (respuesta2 == HttpURLConnection.HTTP_OK) {
                                BufferedInputStream inputStream = new BufferedInputStream(conexion2.getInputStream());

                                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                                String line;
                                while ((line = reader.readLine()) != null) {
                                    result2.append(line);
                                }

                                JSONObject respuestaJSON = new JSONObject(result2.toString()); //Creo el JSONObject
                                mensajes2 = respuestaJSON.getJSONArray("Adeudos"); //Estraemos el JSONArray
                                // Se suma aparte para que un error a mitad deje la deuda en cero
                                double suma = 0.00;
                                for (int m = 0; m < mensajes2.length(); m++) {
                                    // For example, two items with Saldo 100.5 and 49.5 give a debt
                                    // of 150.0 for this customer.
                                    suma += mensajes2.getJSONObject(m).getDouble("Saldo");
                                }
                                deuda = suma;
                            }
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        }
                        // The debt is added even when it is zero or the request failed, which
                        // keeps adeudos aligned index by index with clientesid and clientesAlias.
                        adeudos.add(deuda);
                    }
                } else {
                    salida = "No tiene clientes";
                }
                return salida;
            }
            if (Integer.parseInt(params[1]) == 2) {
                // The previous customer's rows are removed first so that a new selection never
                // mixes its tickets with the old ones.
                cuentas.clear();
                cuentasid.clear();
                precioAdeudos.clear();
                fechascuentas.clear();
                // Resetting to null makes a failed or non-200 fetch show "El cliente no tiene
                // adeudos" instead of the previous customer's list.
                datosEstadosCIndividual = null;
                try {
                    url = new URL(cadena);
                    HttpURLConnection conexion = (HttpURLConnection) url.openConnection();
                    conexion.setDoInput(true);
                    conexion.setDoOutput(true);
                    conexion.setUseCaches(false);
                    conexion.setRequestProperty("Content-Type", "application/json");
                    conexion.setRequestProperty("Accept", "application/json");
                    conexion.connect();

                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("basedatos", params[2]);
                    jsonParam.put("empresa", params[3]);
                    OutputStream os = conexion.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());

                    writer.flush();
                    writer.close();

                    int respuesta = conexion.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    JSONArray mensajes;
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(conexion.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }

                        JSONObject respuestaJSON = new JSONObject(result.toString()); //Creo el JSONObject
                        mensajes = respuestaJSON.getJSONArray("Adeudos"); //Estraemos el JSONArray
                        datosEstadosCIndividual = new ArrayList<>();
                        for (int i = 0; i < mensajes.length(); i++) {
                            cuentasid.add(mensajes.getJSONObject(i).getString("Cuenta"));
                            precioAdeudos.add(mensajes.getJSONObject(i).getDouble("Saldo"));
                            // Only the text before the first period of the "date" field is kept,
                            // so fractional seconds are dropped from the displayed date.
                            String[] dateParts = mensajes.getJSONObject(i).getJSONObject("Fecha").getString("date").split("\\.");
                            fechascuentas.add(dateParts[0]);

                            // Cuenta and Saldo are read again as strings for the on-screen rows,
                            // while the double values above feed the exports.
                            String cuentas = mensajes.getJSONObject(i).getString("Cuenta");
                            String deuda = mensajes.getJSONObject(i).getString("Saldo");

                            datosEstadosCIndividual.add(new datosEstadosCIndividual(cuentas, dateParts[0],deuda));
                        }
                        // The adapter is only built here; it is attached to the list in
                        // onPostExecute on the UI thread.
                        adaptadorCIndividual = new AdaptadorCIndividual(datosEstadosCIndividual, ActivityEstadoCuentaClientes.this);
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                // aux is set to 2 even after a failure, so onPostExecute still updates the
                // Individual tab and dismisses the dialog.
                aux = 2;
                return "";
            }
            // For any other type, aux stays 0 and onPostExecute only dismisses the dialog.
            return null;
        }

        /*Este bloque se ejecuta primero y siempre*/
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /*Muestra diferentes mensajes en base a la ejecucion del proceso en segundo plano*/
        @Override
        protected void onPostExecute(String s) {
            switch (aux) {
                case 2:
                    // Both the null case and the empty case count as having no debts, and the PDF
                    // button is hidden.
                    if (datosEstadosCIndividual == null || datosEstadosCIndividual.isEmpty()) {
                        listaespecifica.setAdapter(null);
                        Toast.makeText(activity, "El cliente no tiene adeudos", Toast.LENGTH_SHORT).show();
                        pdfDetallado.setVisibility(View.GONE);
                    } else {
                        listaespecifica.setAdapter(adaptadorCIndividual);
                        pdfDetallado.setVisibility(View.VISIBLE);
                        exportardetalladoexcel.setVisibility(View.VISIBLE);
                    }
                    DialogUtils.dismissProgressDialog(activity);
                    break;
                case 1:
                    // An empty string means the customer list was loaded without an exception.
                    if (s.isEmpty()){
                        // The isEmpty check must come first, because Collections.max throws on an
                        // empty list. A maximum above zero means there is at least one debtor.
                        if (!adeudos.isEmpty() && Collections.max(adeudos) > 0.00) {
                            ArrayList<datosEstadoCuentas> datoscobrar = new ArrayList<>();
                            for (int i = 0; i < clientesAlias.size(); i++) {
                                if (adeudos.get(i) > 0.00) {
                                    datoscobrar.add(new datosEstadoCuentas(clientesAlias.get(i), Herramientas.StringFormatterNumber(adeudos.get(i))));
                                    // Aliases are trimmed for the spinner and the report titles,
                                    // while the General list shows them untrimmed.
                                    auxiliarAlias.add(clientesAlias.get(i).trim());
                                    auxiliarid.add(clientesid.get(i));
                                }
                            }
                            AdaptadorEstadoCuentas adaptadorCobrar = new AdaptadorEstadoCuentas(datoscobrar, activity);
                            listageneral.setAdapter(adaptadorCobrar);
                            // The spinner is backed by auxiliarAlias, which makes the position i
                            // passed to onItemSelected a valid index into auxiliarid.
                            ArrayAdapter<String> adapterSpinner = new ArrayAdapter<>(activity, R.layout.spinner_adapter_text_center, auxiliarAlias);
                            clientes.setAdapter(adapterSpinner);
                            pdfGeneral.setVisibility(View.VISIBLE);
                            exportarGeneralexcel.setVisibility(View.VISIBLE);
                            clientes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    hiloconexion = new ObtenerWebService();
                                    // The type 2 request uses the same balance service, with this
                                    // customer's id as "empresa".
                                    hiloconexion.execute("https://www.servicio.example/wbs/ConsultarAdeudos.php", "2", basedatos, auxiliarid.get(i));
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {
                                }
                            });
                        } else {
                            Toast.makeText(activity, "No hay deudores", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
                    }
                    // The dialog is dismissed after either the list or the toast is shown.
                    DialogUtils.dismissProgressDialog(activity);
                    break;
                default:
                    DialogUtils.dismissProgressDialog(activity);
                    break;
            }
        }

        /*Muestra el progreso del proceso en segundo plano*/
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        /*En el caso de que se cancele*/
        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }
    }
}
