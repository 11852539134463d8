/*
 * Lets the user pick a date range, fetch the payments (abonos) recorded on the server for it, list
 * them, and then print a receipt for one payment or open it as a PDF. The query button runs
 * ObtenerWebService in mode 1, whose onPostExecute fills listaAbonos and attaches an adapter that
 * reports row taps back through abonosClick. Printing chains two tasks: mode 2 fills empresa, mode
 * 3 fills ticket, and crear_ticket sends the text to the printer. The details path goes through
 * Volley instead: ObtenerDetalles fills modeloabonos, then GenerarTicket and CrearTiketPDF build
 * the PDF, with the header taken from datosempresa, which ObtenerEmpresa loads when the view is
 * created. Both paths read the abono field, which is set from the tapped row before either one
 * starts.
 */
package com.selnebex.adminpos.ApartadoReportes.GastosAbonosRealizados;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.AdaptadorListaAbonos;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.ListaAbono;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.PlantillaPDF;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.Herramientas;
import com.selnebex.adminpos.Utils.PrinterDriver;
import com.selnebex.adminpos.Utils.PrinterDriverSingleton;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.pdf.BaseFont;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AbonosListener so that the adapter built in onPostExecute can pass the tapped row
 * position and view back to abonosClick.
 */
public class ComprobantesFragmentAbonos extends Fragment implements AdaptadorListaAbonos.AbonosListener {

    /**
     * Both fields hold dates as yyyyMMdd text, written only by the date picker callbacks below and
     * read by the query button.
     */
    private EditText fechai,fechaf;
    private RecyclerView lista;
    private final String getObtenerAbonos = "https://www.servidor-pos.example/wbs/ObtenerAbonos.php";
    private final String GET_EMPRESA = "https://www.servidor-pos.example/wbs/datos_empresas.php";
    /**
     * Backs the RecyclerView adapter; the position given to abonosClick is an index into this
     * list, so it must not change while the adapter shows it.
     */
    private final ArrayList<ListaAbono> listaAbonos = new ArrayList<>();
    /**
     * Filled by mode 2 with five entries per company row, in the order RFC, RazonSocial,
     * Representante, Telefono, Domicilio; crear_ticket reads indexes 0 to 4.
     */
    private final ArrayList<String> empresa = new ArrayList<>();
    /**
     * Filled by mode 3 with seven entries per record: date without fraction, Cuenta, Importe,
     * Forma_pago, Usuario, Referencia, Alias; crear_ticket reads indexes 0 to 6.
     */
    private final ArrayList<String> ticket = new ArrayList<>();
    /**
     * Filled by ObtenerDetalles with eight entries per record, in the order Abono, Fecha, Cuenta,
     * Importe, Forma_pago, Usuario, Referencia, Alias, which GenerarTicket reads by index.
     */
    private final ArrayList<String> modeloabonos = new ArrayList<>();
    /**
     * Filled by ObtenerEmpresa with the same five company fields as empresa; GenerarTicket reads
     * the first five entries for the PDF header.
     */
    private final ArrayList<String> datosempresa = new ArrayList<>();
    private Calendar c1;
    private Calendar c2;
    private Activity activity;
    private DatePickerDialog dpd, dpd2;
    /**
     * An AsyncTask can run only once, so every query, print request and chained step creates a new
     * instance and stores it here.
     */
    private ObtenerWebService hiloconexion;
    private PrinterDriver printerDriver;
    /**
     * When not null, the logo is drawn at the top of the PDF and adds 250 units to the page
     * height.
     */
    private Bitmap logo = null;
    /**
     * Read from the BanderaFormatoTicket preference; true selects the wider ticket width and the
     * longer separators.
     */
    private boolean auxformatoticket = false;
    /**
     * Id of the payment chosen in abonosClick; read later by ObtenerDetalles' request parameters
     * and by the mode 3 request that case 2 starts.
     */
    private String abono;
    /**
     * Sent with every request as the database selector; kept across recreation through
     * onSaveInstanceState.
     */
    private String basedatos;

    /**
     * Used when the system recreates the fragment; basedatos then stays null until onCreateView
     * restores it from the saved state.
     */
    public ComprobantesFragmentAbonos() {
    }

    public ComprobantesFragmentAbonos(String basedatos) {
        this.basedatos = basedatos;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View vista = inflater.inflate(R.layout.comprobantes_fragment_abonos, container, false);

        // Restores basedatos only when no constructor value was given and a saved state exists, so
        // the requests below still carry it.
        if (basedatos == null && savedInstanceState != null) {
            basedatos = savedInstanceState.getString("basedatos");
        }

        activity = getActivity();
        fechai = vista.findViewById(R.id.fechai);
        fechaf = vista.findViewById(R.id.fechaf);
        Button ver = vista.findViewById(R.id.consultar);
        lista = vista.findViewById(R.id.abonos);

        SharedPreferences preferencias = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);

        printerDriver = PrinterDriverSingleton.getInstance(activity);

        auxformatoticket = preferencias.getBoolean("BanderaFormatoTicket", false);

        // A grid with a span of one lays the payments out as a single column.
        lista.setLayoutManager(new GridLayoutManager(activity, 1));

        fechai.setOnClickListener(view -> {
            c1 = Calendar.getInstance();
            final int dia = c1.get(Calendar.DAY_OF_MONTH);
            final int mes = c1.get(Calendar.MONTH);
            final int ano = c1.get(Calendar.YEAR);

            // The picker opens on today's date and reports a zero-based month, so one is added:
            // month index 2 with day 5 becomes the text 03 and 05.
            dpd = new DatePickerDialog(activity, (view12, year, monthOfYear, dayOfMonth) -> fechai.setText(twoDigits(year) + twoDigits(monthOfYear + 1) + twoDigits(dayOfMonth)), ano, mes, dia);
            dpd.show();
        });

        fechaf.setOnClickListener(view -> {
            c2 = Calendar.getInstance();
            final int dia = c2.get(Calendar.DAY_OF_MONTH);
            final int mes = c2.get(Calendar.MONTH);
            final int ano = c2.get(Calendar.YEAR);

            dpd2 = new DatePickerDialog(activity, (view1, year, monthOfYear, dayOfMonth) -> fechaf.setText(twoDigits(year) + twoDigits(monthOfYear + 1) + twoDigits(dayOfMonth)), ano, mes, dia);
            dpd2.show();
        });

        // The query needs both dates; the start gets 00:00:00 and the end 23:59:59, so the whole
        // final day falls inside the range.
        ver.setOnClickListener(view -> {
            String cuenta1 = fechai.getText().toString().trim();
            String cuenta2 = fechaf.getText().toString().trim();

            if (cuenta1.isEmpty() || cuenta2.isEmpty()) {
                Toast.makeText(activity, "Falta llenar las fechas", Toast.LENGTH_SHORT).show();
            } else {
                // Clears the old results before the request, so rows from a previous query cannot
                // be tapped while the new one loads.
                lista.setAdapter(null);
                listaAbonos.clear();
                hiloconexion = new ObtenerWebService();
                // Task arguments by position: params[0] URL, params[1] mode 1, params[2] start,
                // params[3] end, params[4] basedatos.
                hiloconexion.execute(getObtenerAbonos, "1", cuenta1 + " 00:00:00", cuenta2 + " 23:59:59", basedatos);

                // Closed in onPostExecute case 1, which runs whether the request succeeded or
                // failed.
                DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
            }
        });

        logo = PrinterDriverSingleton.getInstance(activity).getLogo();

        // Company data for the PDF header is requested once here, so it is usually loaded before
        // any details request.
        ObtenerEmpresa();
        return vista;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves basedatos so that a fragment rebuilt through the no-argument constructor can still
        // send it.
        outState.putString("basedatos", basedatos);
    }

    @Override
    public void abonosClick(int position, View view) {

        PopupMenu menu = new PopupMenu(activity, view);
        menu.getMenuInflater().inflate(R.menu.menu_imprimir_gastos_abonos, menu.getMenu());

        menu.setOnMenuItemClickListener(item -> {
            int id_item = item.getItemId();
            if (id_item == R.id.Imprimir_menu) {
                abono = listaAbonos.get(position).getAbono();
                // Both lists are cleared so the chained tasks fill them from index 0, which
                // crear_ticket relies on.
                empresa.clear();
                ticket.clear();
                hiloconexion = new ObtenerWebService();
                // Mode 2 is a GET with basedatos in the query string; its onPostExecute starts
                // mode 3, and the dialog shown here is closed only in case 3.
                hiloconexion.execute(GET_EMPRESA + "?basedatos=" + basedatos,"2");
                DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
                return true;
            } else if (id_item == R.id.Detalles_menu) {
                abono = listaAbonos.get(position).getAbono();
                // No progress dialog is shown on this path; the PDF opens when the response
                // arrives.
                ObtenerDetalles();
                return true;
            } else {
                return false;
            }
        });
        menu.show();
    }

    /**
     * Page width is four units per ticket column: 80 gives 320 and 110 gives 440. Height allows
     * 21.7895 units per line, so 20 lines give 435 after the int cast, or 685 with the logo.
     */
    public void CrearTiketPDF(String tiket){
        PlantillaPDF ticketpdf = new PlantillaPDF(activity, "Tickets Abonos");
        // Trimming before the split keeps leading and trailing blank lines out of the line count
        // and therefore out of the page height.
        tiket = tiket.trim();
        String[] lineas = tiket.split("\n");
        int ANCHOSTICEKT = auxformatoticket ? 110 : 80;
        int ANCHO = ANCHOSTICEKT * 4;
        int ALTO =(int) (lineas.length * 21.7895f);
        int AUXTAMANO = 250;

        if (logo != null)
            ALTO = ALTO + AUXTAMANO;
        ticketpdf.openDocumentTicket(ANCHO,ALTO);

        BaseFont letratam = null;
        // Courier is a fixed-width font, so padded text keeps its columns; a font creation error
        // is rethrown unchecked and ends PDF creation.
        try {
            letratam = BaseFont.createFont(BaseFont.COURIER, BaseFont.CP1250, BaseFont.NOT_EMBEDDED);
        } catch (DocumentException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        Font ticketFuente = new Font(letratam, 12.0f);
        if (logo != null)
            ticketpdf.addImagen(logo);

        // The whole ticket goes in as one paragraph, and its newlines give the line breaks counted
        // above.
        ticketpdf.addParagraphTicket(tiket,ticketFuente);

        // The document is closed before viewPDF so that the viewer opens a finished file.
        ticketpdf.closeDocument();
        System.gc();
        ticketpdf.viewPDF();
    }

    /**
     * Builds the PDF text from modeloabonos and, when it is loaded, datosempresa. Each company
     * line is left out when its field is empty, and the separator follows the header only when
     * company data exists.
     */
    public String GenerarTicket() {
        String tiket = " \n";
        String separador;
        if (!auxformatoticket) {
            separador = "-----------------------------\n";
        } else {
            separador = "----------------------------------\n";
        }
        if (!datosempresa.isEmpty()) {
            String RFC, Empresa, Resposanble, Telefono, Domicilio;

            if (!datosempresa.get(0).isEmpty()) {
                RFC = "RFC: " + datosempresa.get(0);
                tiket += RFC + "\n";
            }

            if (!datosempresa.get(1).isEmpty()) {
                Empresa = "Empresa: " + datosempresa.get(1);
                tiket += Empresa + "\n";
            }

            if (!datosempresa.get(2).isEmpty()) {
                // Ñ is replaced with N in the representative's name before it is written to the
                // ticket.
                Resposanble = "Representante: " + datosempresa.get(2).replace("Ñ", "N");
                tiket += Resposanble + "\n";
            }

            if (!datosempresa.get(3).isEmpty()) {
                Telefono = "Telefono: " + datosempresa.get(3);
                tiket += Telefono + "\n";
            }

            if (!datosempresa.get(4).isEmpty()) {
                Domicilio = "Direccion: " + datosempresa.get(4);
                tiket += Domicilio + "\n";
            }
            tiket += separador;
        }

        tiket += "Abono: " + modeloabonos.get(0) + "\n";
        // Fecha holds a JSON object as text; when formatting fails the line shows an empty date.
        tiket += "Fecha: " + formatearFechaDesdeJSON(modeloabonos.get(1)) + "\n";
        tiket += separador;
        tiket += "Folio del Ticket: " + modeloabonos.get(2) + "\n";
        tiket += "Abono: $" + Herramientas.StringFormatterNumber(modeloabonos.get(3)) + "\n";
        // Forma_pago codes 11, 12, 13, 14, 15 and 99 map to payment names, and any other number
        // adds no method line. An empty or non-numeric code throws NumberFormatException here.
        switch (Integer.parseInt(modeloabonos.get(4))) {
            case 11:
                tiket += "Metodo: Efectivo" + "\n";
                break;
            case 12:
                tiket += "Metodo: Transaccion" + "\n";
                break;
            case 13:
                tiket += "Metodo: Cheques" + "\n";
                break;
            case 14:
                tiket += "Metodo: Tarjeta de Debito" + "\n";
                break;
            case 15:
                tiket += "Metodo: Tarjeta de Credito" + "\n";
                break;
            case 99:
                tiket += "Metodo: Otros" + "\n";
                break;
        }

        tiket += "Atendido por: " + modeloabonos.get(5) + "\n";
        tiket += "Referencia: " + modeloabonos.get(6) + "\n";
        tiket += "Cliente: " + modeloabonos.get(7) + "\n";
        Log.d("LOG", tiket);
        return tiket;
    }

    /**
     * Reads the date field of the JSON text, parses it and formats it with the same pattern.
     * DateFormat.parse ignores text after the pattern, so a value with fractional seconds comes
     * back without them. Any exception returns an empty string.
     */
    public String formatearFechaDesdeJSON(String fechaJsonString) {
        try {
            JSONObject fechaObject = new JSONObject(fechaJsonString);
            String fechaString = fechaObject.getString("date");

            // Analiza la fecha del JSON y la formatea
            SimpleDateFormat sdfEntrada = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            Date fechaDate = sdfEntrada.parse(fechaString);

            SimpleDateFormat sdfSalida = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            return sdfSalida.format(fechaDate);
        } catch (Exception e) {
            e.printStackTrace();
            // Maneja cualquier error que pueda ocurrir durante el procesamiento
            return "";
        }
    }
    /**
     * POSTs the selected abono as a form parameter and, on the main thread, fills modeloabonos
     * before building the PDF. Parse errors are printed and request errors leave the list empty,
     * so no PDF appears in either case.
     */
    private void ObtenerDetalles() {
        modeloabonos.clear();
        String url = "https://www.servidor-pos.example/wbs/ReimprimirAbonos2.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            JSONObject jsonObject;

            try {
                jsonObject = new JSONObject(response);

                JSONArray jsonArray = jsonObject.getJSONArray("Abono");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                    // A null field becomes an empty string, so each record still adds exactly
                    // eight entries and the indexes in GenerarTicket stay aligned.
                    modeloabonos.add(jsonObject1.isNull("Abono") ? "" : jsonObject1.getString("Abono"));
                    modeloabonos.add(jsonObject1.isNull("Fecha") ? "" : jsonObject1.getString("Fecha"));
                    modeloabonos.add(jsonObject1.isNull("Cuenta") ? "" : jsonObject1.getString("Cuenta"));
                    modeloabonos.add(jsonObject1.isNull("Importe") ? "" : jsonObject1.getString("Importe"));
                    modeloabonos.add(jsonObject1.isNull("Forma_pago") ? "" : jsonObject1.getString("Forma_pago"));
                    modeloabonos.add(jsonObject1.isNull("Usuario") ? "" : jsonObject1.getString("Usuario"));
                    modeloabonos.add(jsonObject1.isNull("Referencia") ? "" : jsonObject1.getString("Referencia"));
                    modeloabonos.add(jsonObject1.isNull("Alias") ? "" : jsonObject1.getString("Alias"));
                }
                // When the "Abono" array is empty (no record), no PDF is made.
                if (!modeloabonos.isEmpty()) {
                    CrearTiketPDF(GenerarTicket());
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

        }, error -> {
            // Los errores de la solicitud se ignoran
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("abono", abono);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }
    /**
     * POSTs basedatos and appends five fields per company row to datosempresa, in the order that
     * GenerarTicket reads by index.
     */
    private void ObtenerEmpresa() {
        String url = "https://www.servidor-pos.example/wbs/Obtener_Datos_Empresas.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            JSONObject jsonObject;

            try {
                jsonObject = new JSONObject(response);

                JSONArray jsonArray = jsonObject.getJSONArray("Empresa");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                    datosempresa.add(jsonObject1.isNull("RFC") ? "" : jsonObject1.getString("RFC"));
                    datosempresa.add(jsonObject1.isNull("RazonSocial") ? "" : jsonObject1.getString("RazonSocial"));
                    datosempresa.add(jsonObject1.isNull("Representante") ? "" : jsonObject1.getString("Representante"));
                    datosempresa.add(jsonObject1.isNull("Telefono") ? "" : jsonObject1.getString("Telefono"));
                    datosempresa.add(jsonObject1.isNull("Domicilio") ? "" : jsonObject1.getString("Domicilio"));
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

        }, error -> {
            // Los errores de la solicitud se ignoran
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("basedatos", basedatos);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }
    /**
     * Pads values below ten with a zero: 7 gives 07 and 12 stays 12. This keeps the picker text in
     * yyyyMMdd form.
     */
    public String twoDigits(int n) {
        return (n <= 9) ? ("0" + n) : String.valueOf(n);
    }

    /**
     * Separator used by crear_ticket; the wide format returns the longer line.
     */
    private String separador(){
        if(!auxformatoticket){
            return "-----------------------------\n";
        }
        return "------------------------------------------------\n";
    }

    /**
     * Builds the printer text from empresa and ticket. A blank company field becomes an empty
     * string instead of a line, the reference value goes on its own line under its label, and
     * blank lines follow the last separator.
     */
    public String crear_ticket() {
        String tiket = "";
        if (!empresa.isEmpty()) {
            String RFC, Empresa, Resposanble, Telefono, Domicilio;
            RFC = empresa.get(0).isEmpty() ? "" : "RFC: " + empresa.get(0) + "\n";
            Empresa = empresa.get(1).isEmpty() ? "" : "Empresa: " + empresa.get(1) + "\n";
            Resposanble = empresa.get(2).isEmpty() ? "" : "Representante: " + empresa.get(2).replace("Ñ", "N") + "\n";
            Telefono = empresa.get(3).isEmpty() ? "" : "Telefono: " + empresa.get(3) + "\n";
            Domicilio = empresa.get(4).isEmpty() ? "" : "Direccion: " + empresa.get(4) + "\n";

            tiket += RFC;
            tiket += Empresa;
            tiket += Resposanble;
            tiket += Telefono;
            tiket += Domicilio;
        }
        tiket += separador();
        tiket = tiket + "Abono" + "\n";
        // Reads ticket indexes 0 to 6 in the order mode 3 filled them; an empty list would throw
        // here, which is why case 3 checks it first.
        tiket += "Fecha: " + ticket.get(0) + "\n";
        tiket += "Folio del ticket: " + ticket.get(1) + "\n";
        tiket += "Abono: $ " + ticket.get(2) + "\n";
        // Uses the same payment codes as GenerarTicket, with lower-case card names; an unknown
        // code adds no method line.
        switch (Integer.parseInt(ticket.get(3))) {
            case 11:
                tiket += "Metodo: Efectivo" + "\n";
                break;
            case 12:
                tiket += "Metodo: Transaccion" + "\n";
                break;
            case 13:
                tiket += "Metodo: Cheques" + "\n";
                break;
            case 14:
                tiket += "Metodo: tarjeta de debito" + "\n";
                break;
            case 15:
                tiket += "Metodo: tarjeta de credito" + "\n";
                break;
            case 99:
                tiket += "Metodo: Otros" + "\n";
                break;
        }
        tiket += "Atendido por:  " + ticket.get(4) + "\n";
        tiket += "Referencia: " + "\n";
        tiket += ticket.get(5) + "\n";
        tiket += "Cliente: " + ticket.get(6) + "\n";
        tiket += separador();
        tiket += " " + "\n";
        tiket += " " + "\n";
        tiket += " " + "\n";
        tiket += "\n\n\n";
        return tiket;
    }

    /**
     * Runs one HTTP request chosen by params[1] on a background thread. Mode 1 lists payments,
     * mode 2 loads company data and mode 3 loads one payment. aux records the mode so that
     * onPostExecute, on the UI thread, knows what to do next. Any other mode returns null and
     * leaves aux at 0, so only the default case runs.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        int aux;
        /**
         * Rows are collected here off the main thread and copied into listaAbonos only in
         * onPostExecute, so the adapter's list is changed only on the UI thread.
         */
        private final ArrayList<ListaAbono> nuevos = new ArrayList<>();

        @Override
        protected String doInBackground(String... params) {
            String cadena = params[0];

            // Mode 1 sends a JSON body with the date range and the base, then fills nuevos, which
            // onPostExecute copies into listaAbonos for the list view.
            if (Integer.parseInt(params[1]) == 1) {
                URL url;
                HttpURLConnection connection;
                try {
                    url = new URL(cadena);
                    // The connection is wrapped by Firebase Performance so its timing is recorded;
                    // the request works the same either way.
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Accept", "application/json");
                    connection.connect();

                    JSONObject parametrosJSON = new JSONObject();
                    parametrosJSON.put("inicio", params[2]);
                    parametrosJSON.put("final", params[3]);
                    parametrosJSON.put("basedatos", params[4]);

                    // The JSON body is written after connect, and the response code is read only
                    // after the writer is closed.
                    OutputStream os = connection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(parametrosJSON.toString());
                    writer.flush();
                    writer.close();

                    int respuesta = connection.getResponseCode();
                    StringBuilder resultado = new StringBuilder();

                    // Any status other than 200 leaves nuevos empty, and onPostExecute then shows
                    // the no-results message.
                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        InputStream in = new BufferedInputStream(connection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String linea;

                        while ((linea = reader.readLine()) != null) {
                            resultado.append(linea);
                        }
                        JSONObject respuestaJSON = new JSONObject(resultado.toString());
                        JSONArray abonoJSON = respuestaJSON.getJSONArray("Abono");

                        for (int i = 0; i < abonoJSON.length(); i++) {
                            JSONObject fechaObject = abonoJSON.getJSONObject(i).getJSONObject("Fecha");
                            String fechaString = fechaObject.getString("date");
                            // Splitting the date text at the dot keeps only the part before the
                            // fractional seconds.
                            String[] arreglo = fechaString.split("\\.");

                            nuevos.add(new ListaAbono(abonoJSON.getJSONObject(i).getString("Abono"), arreglo[0], abonoJSON.getJSONObject(i).getString("Alias")));
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // aux is set after the catch blocks, so a failed request still reaches case 1 and
                // the dialog is closed.
                aux = 1;
                return "";
            } else if (Integer.parseInt(params[1]) == 2) {
                URL url;
                HttpURLConnection connection = null;
                try {
                    url = new URL(cadena);
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    // Mode 2 is a plain GET; basedatos already travels in the URL query string
                    // built by abonosClick.
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int respuesta = connection.getResponseCode();
                    StringBuilder resultado = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        InputStream in = new BufferedInputStream(connection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String linea;

                        while ((linea = reader.readLine()) != null) {
                            resultado.append(linea);
                        }
                        JSONObject respuestaJSON = new JSONObject(resultado.toString());
                        JSONArray empresaJSON = respuestaJSON.getJSONArray("Empresa");

                        for (int i = 0; i < empresaJSON.length(); i++) {
                            empresa.add(empresaJSON.getJSONObject(i).getString("RFC"));
                            empresa.add(empresaJSON.getJSONObject(i).getString("RazonSocial"));
                            empresa.add(empresaJSON.getJSONObject(i).getString("Representante"));
                            empresa.add(empresaJSON.getJSONObject(i).getString("Telefono"));
                            empresa.add(empresaJSON.getJSONObject(i).getString("Domicilio"));
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Set even after an error, so case 2 still starts mode 3 with whatever empresa
                // holds, possibly nothing.
                aux = 2;
                return "";
            } else if (Integer.parseInt(params[1]) == 3) {
                URL url;
                HttpURLConnection connection;
                try {
                    url = new URL(cadena);
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Accept", "application/json");
                    connection.connect();

                    JSONObject parametrosJSON = new JSONObject();
                    // Mode 3 sends only the payment id, taken from params[2], which case 2 passes
                    // from the abono field.
                    parametrosJSON.put("abono",params[2]);

                    OutputStream os = connection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(parametrosJSON.toString());
                    writer.flush();
                    writer.close();

                    int respuesta = connection.getResponseCode();
                    StringBuilder resultado = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        InputStream in = new BufferedInputStream(connection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String linea;

                        while ((linea = reader.readLine()) != null) {
                            resultado.append(linea);
                        }
                        JSONObject respuestaJSON = new JSONObject(resultado.toString());
                        JSONArray abonoJSON = respuestaJSON.getJSONArray("Abono");

                        for (int i = 0; i < abonoJSON.length(); i++) {
                            JSONObject fechaObject = abonoJSON.getJSONObject(i).getJSONObject("Fecha");
                            String fechaString = fechaObject.getString("date");
                            String[] arreglo = fechaString.split("\\.");


                            // Seven entries per record in the order crear_ticket reads them; a
                            // missing key throws JSONException and stops the loop.
                            ticket.add(arreglo[0]);
                            ticket.add(abonoJSON.getJSONObject(i).getString("Cuenta"));
                            ticket.add(abonoJSON.getJSONObject(i).getString("Importe"));
                            ticket.add(abonoJSON.getJSONObject(i).getString("Forma_pago"));
                            ticket.add(abonoJSON.getJSONObject(i).getString("Usuario"));
                            ticket.add(abonoJSON.getJSONObject(i).getString("Referencia"));
                            ticket.add(abonoJSON.getJSONObject(i).getString("Alias"));
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                aux = 3;
                return "";
            } else {

                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String cadena) {
            // Each mode decides the next step: case 1 shows the list, case 2 chains to mode 3, and
            // case 3 prints. The progress dialog is closed in every case except 2, so it stays
            // open across the whole print chain.
            switch (aux) {
                case 1:
                    DialogUtils.dismissProgressDialog(activity);
                    // The adapter is detached before listaAbonos is replaced, so the old adapter
                    // never sees the list change.
                    lista.setAdapter(null);
                    listaAbonos.clear();
                    listaAbonos.addAll(nuevos);
                    if (listaAbonos.isEmpty()) {
                        lista.setAdapter(null);
                        Toast.makeText(activity, "No hay resultados", Toast.LENGTH_SHORT).show();
                    } else {
                        AdaptadorListaAbonos adaptador = new AdaptadorListaAbonos(listaAbonos, activity, ComprobantesFragmentAbonos.this);
                        lista.setAdapter(adaptador);
                    }
                    break;
                case 2:
                    hiloconexion = new ObtenerWebService();
                    // Mode 3 reuses the abono chosen in abonosClick; empresa is already filled by
                    // now because this step runs only after mode 2 has finished.
                    hiloconexion.execute("https://www.servidor-pos.example/wbs/ReimprimirAbonos.php","3",abono);
                    break;
                case 3:
                    DialogUtils.dismissProgressDialog(activity);
                    // When mode 3 fails or returns no record, ticket is empty and nothing is
                    // printed.
                    if (!ticket.isEmpty()) {
                        printerDriver.printTicket(crear_ticket(),activity,false,false,true,true);
                    }
                    break;
                default:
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
