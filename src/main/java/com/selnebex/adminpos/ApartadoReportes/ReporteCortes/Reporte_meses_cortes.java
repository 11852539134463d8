/*
 * Builds a monthly report of cash-register closings ("cortes") for one cashier or for all of them,
 * and exports it as a PDF or an Excel file that is then shared. onCreateView fills the cashier
 * spinner, either with the logged user alone or with a list fetched by ObtenerWebService in mode
 * "1", and fills the month spinner. Each export button computes the month's date range and calls
 * ObtenerResumenVentasReparto, whose POST response starts ObtenerWebService in mode "3" to load
 * the closings into parallel lists. onPostExecute then runs creaPDFCortes or creaEXCELCortes, both
 * of which fill their document through getCortes. The steps share state through fields: the date
 * strings, usuario, the lists, and the flags pdfoexcel and banderaexcel, so the summary request
 * always finishes before the closings are fetched.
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
import android.widget.Toast;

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
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment holding the whole report flow; most state lives in fields because the Volley callback
 * and the AsyncTask read values that the click handlers set earlier.
 */
public class Reporte_meses_cortes extends Fragment {

    /**
     * Base query URL ending in "?", so ObtenerResumenVentasReparto appends
     * "Usuario=...&Fecha_I=..." directly without a separator.
     */
    private final String GET_Cortes = "https://www.reportes-pos.example/wbs/Reportes_Cortes2.php?";
    private CreacionExcel excel;
    /**
     * Month names in calendar order; index i is month i+1, which the click handlers rely on when
     * they turn a spinner position into a month number.
     */
    final private String meses[] = {
            "Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio",
            "Julio", "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre"};
    private Spinner mes, Nombre;
    private Activity activity;
    private String basedatos, usuario;
    private ObtenerWebService hiloconexion;
    /**
     * True only while creaEXCELCortes runs getCortes, telling getCortes to write Excel tables
     * instead of PDF tables.
     */
    private boolean banderaexcel = false;
    /**
     * Parallel lists, one entry per closing; index i in every list belongs to the same JSON row,
     * so getCortes can zip them by position and all must have equal length.
     */
    private ArrayList<String> arrayUsuario, arrayCorte, arrayInicio, arrayCierre,
            arrayFondo, arrayEfectivo, arrayTarjetas, arrayCredito, arrayAbonos,
            arrayDepositos, arrayCheques, arrayOtros, arrayImportes_Caja,
            arrayMonedero, arrayTarjeta_Debito, arrayTarjeta_Servicio, arrayGastos, arrayRetiros,
            arrayTransferencia, arrayEfectivo_Entregado, arrayFondos_Agregados, arrayDescuentos, arrayPropinasDebito, arrayPropinasCredito;
    /**
     * Current year, set in onCreateView and used as the start year of every range.
     */
    private int year = 0;
    private Share share;
    private PlantillaPDF plantillaPDF;
    /**
     * Display dates use the dd/MM/yyyy form for the document headers, while the WBS dates use the
     * compact yyyyMMdd form sent to the web services.
     */
    private String fechaInicial = "", fechaFinal = "", fechaInicialWBS = "", fechaFinalWBS = "";
    /**
     * Sales-summary figures filled by ObtenerResumenVentasReparto and printed in the totals table;
     * kept as strings exactly as received.
     */
    private String propios, apps;
    /**
     * Chosen output for the running request: false for PDF, true for Excel; read in onPostExecute
     * case 2.
     */
    private boolean pdfoexcel = false;


    /**
     * Starting Apps and Propios at "0" gives the totals table a value even if the summary response
     * never sets them.
     */
    public Reporte_meses_cortes() {
        propios = apps = "0";
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        activity = this.getActivity();
        View view = inflater.inflate(R.layout.activity_reporte_meses_cortes, container, false);
        // Database name comes from a static field of the hosting activity and is sent with every
        // request.
        basedatos = ActivityReporteCortes.basedatos;
        assert getActivity() != null;
        Bundle parametros2 = getActivity().getIntent().getExtras();
        String permiso = parametros2.getString("permiso");
        Button PDF = view.findViewById(R.id.botonazo2);
        Button EXCEL = view.findViewById(R.id.botonazoexcel);
        Nombre = view.findViewById(R.id.nombre);
        mes = view.findViewById(R.id.mes);
        share = new Share();

        assert permiso != null;
        // Permission "2" limits the report to the logged user, so the spinner gets that single
        // name and no user list is fetched; any other value loads every cashier.
        if (permiso.equals("2")) {
            ArrayList<String> almacencillo = new ArrayList<>();
            usuario = ActivityReporteCortes.usuario;
            almacencillo.add(usuario);
            final ArrayAdapter<String> almacen_adap = new ArrayAdapter<>(activity, R.layout.spinner_adapter_text_center, almacencillo);
            Nombre.setAdapter(almacen_adap);
        } else {
            hiloconexion = new ObtenerWebService();
            // Mode "1" makes doInBackground download the user list and set aux to 1, so
            // onPostExecute installs the adapter on the UI thread.
            hiloconexion.execute("https://www.reportes-pos.example/wbs/select_Usuario.php?basedatos=" + basedatos, "1");
        }

        Calendar calendario = Calendar.getInstance();
        // "MM" gives the current month as 1 to 12; for example "04" becomes 4, and subList(0, 4)
        // offers Enero through Abril, so only months up to the current one in the current year can
        // be chosen.
        int mesNumero = Integer.parseInt(new SimpleDateFormat("MM", Locale.US).format(calendario.getTime())); //Mes
        final ArrayList<String> meses2 = new ArrayList<>();
        meses2.addAll(Arrays.asList(this.meses).subList(0, mesNumero));
        final ArrayAdapter<String> MESS = new ArrayAdapter<>(activity, R.layout.spinner_adapter_text_center, meses2);
        mes.setAdapter(MESS);

        year = Integer.parseInt(new SimpleDateFormat("yyyy", Locale.US).format(calendario.getTime()));  //año

        PDF.setOnClickListener(v -> {
            // The spinner is empty while the user list is still loading or if that load failed, so
            // the export is refused.
            if (Nombre.getSelectedItem() == null) {
                Toast.makeText(activity, "No se pudo cargar la lista de cajeros", Toast.LENGTH_SHORT).show();
                return;
            }
            if (Nombre.getSelectedItem().toString().equals("Todos los Cajeros")) {
                usuario = "";
                // Spinner position is zero-based, so position 0 becomes month 1.
                int mes = 1 + this.mes.getSelectedItemPosition(), inicio;
                String FInicio = "01";
                // End month is the month after the selection, wrapping December to January: mes 12
                // gives (12 % 12) + 1 = 1.
                int FFinal = (mes % 12) + 1;
                String Mes_Inicio, Mes_Final;

                // The range ends on the first of the next month, so December's range must end in
                // the following year.
                if (mes == 12) {
                    inicio = year + 1;
                } else {
                    inicio = year;
                }

                // Months below 10 get a leading zero so both date formats keep two-digit months,
                // for example 3 becomes "03".
                if (mes < 10) {
                    Mes_Inicio = "0" + mes;
                } else {
                    Mes_Inicio = mes + "";
                }

                if (FFinal < 10) {
                    Mes_Final = "0" + FFinal;
                } else {
                    Mes_Final = FFinal + "";
                }

                fechaInicial = FInicio + "/" + Mes_Inicio + "/" + year;

                fechaFinal = FInicio + "/" + Mes_Final + "/" + inicio;

                // Worked case for month 12 in year Y: fechaInicialWBS is Y + "12" + "01",
                // fechaFinalWBS is (Y+1) + "01" + "01", and fechaFinal reads "01/01/(Y+1)".
                fechaInicialWBS = year + Mes_Inicio + FInicio;

                fechaFinalWBS = inicio + Mes_Final + FInicio;
            } else {
                // A single cashier's name is sent as usuario; the date arithmetic below is the
                // same as in the all-cashiers branch.
                usuario = Nombre.getSelectedItem().toString();
                int mes = 1 + this.mes.getSelectedItemPosition();
                int inicio;
                String FInicio = "01";
                int FFinal = (mes % 12) + 1;
                String Mes_Inicio, Mes_Final;
                if (mes == 12) {
                    inicio = year + 1;
                } else {
                    inicio = year;
                }

                if (mes < 10) {
                    Mes_Inicio = "0" + mes;
                } else {
                    Mes_Inicio = mes + "";
                }

                if (FFinal < 10) {
                    Mes_Final = "0" + FFinal;
                } else {
                    Mes_Final = FFinal + "";
                }

                fechaInicial = FInicio + "/" + Mes_Inicio + "/" + year;

                fechaFinal = FInicio + "/" + Mes_Final + "/" + inicio;

                fechaInicialWBS = year + Mes_Inicio + FInicio;

                fechaFinalWBS = inicio + Mes_Final + FInicio;
            }
            // Starts the two-step download; the report is built only later, in onPostExecute,
            // which reads pdfoexcel at that time.
            ObtenerResumenVentasReparto();
            pdfoexcel = false;
        });

        // Same range computation as the PDF button, but this handler sets pdfoexcel to true.
        EXCEL.setOnClickListener(v -> {
            if (Nombre.getSelectedItem() == null) {
                Toast.makeText(activity, "No se pudo cargar la lista de cajeros", Toast.LENGTH_SHORT).show();
                return;
            }
            if (Nombre.getSelectedItem().toString().equals("Todos los Cajeros")) {
                usuario = "";
                int mes = 1 + this.mes.getSelectedItemPosition(), inicio;
                String FInicio = "01";
                int FFinal = (mes % 12) + 1;
                String Mes_Inicio, Mes_Final;

                if (mes == 12) {
                    inicio = year + 1;
                } else {
                    inicio = year;
                }

                if (mes < 10) {
                    Mes_Inicio = "0" + mes;
                } else {
                    Mes_Inicio = mes + "";
                }

                if (FFinal < 10) {
                    Mes_Final = "0" + FFinal;
                } else {
                    Mes_Final = FFinal + "";
                }

                fechaInicial = FInicio + "/" + Mes_Inicio + "/" + year;

                fechaFinal = FInicio + "/" + Mes_Final + "/" + inicio;

                fechaInicialWBS = year + Mes_Inicio + FInicio;

                fechaFinalWBS = inicio + Mes_Final + FInicio;
            } else {
                // Only this handler trims the chosen name before sending it as usuario.
                usuario = Nombre.getSelectedItem().toString().trim();
                int mes = 1 + this.mes.getSelectedItemPosition();
                int inicio;
                String FInicio = "01";
                int FFinal = (mes % 12) + 1;
                String Mes_Inicio, Mes_Final;
                if (mes == 12) {
                    inicio = year + 1;
                } else {
                    inicio = year;
                }

                if (mes < 10) {
                    Mes_Inicio = "0" + mes;
                } else {
                    Mes_Inicio = mes + "";
                }

                if (FFinal < 10) {
                    Mes_Final = "0" + FFinal;
                } else {
                    Mes_Final = FFinal + "";
                }

                fechaInicial = FInicio + "/" + Mes_Inicio + "/" + year;

                fechaFinal = FInicio + "/" + Mes_Final + "/" + inicio;

                fechaInicialWBS = year + Mes_Inicio + FInicio;

                fechaFinalWBS = inicio + Mes_Final + FInicio;
            }
            // As with the PDF button, the flag is set after the request is queued but is read only
            // once the closings task finishes.
            ObtenerResumenVentasReparto();
            pdfoexcel = true;
        });

        return view;
    }

    /**
     * Turns the parallel lists into report rows and column totals and writes them to whichever
     * document is open, so it must run after creaPDFCortes has created plantillaPDF or after
     * creaEXCELCortes has created excel. It does nothing when arrayUsuario is empty.
     */
    public void getCortes() {
        if (!arrayUsuario.isEmpty()) {
            // filas holds one row per closing, filas1 stays empty so the totals row is written
            // with no body rows, and filas2 holds the single Apps/Propios/total row.
            ArrayList<String[]> filas = new ArrayList<>();
            ArrayList<String[]> filas1 = new ArrayList<>();
            ArrayList<String[]> filas2 = new ArrayList<>();
            double total_fondo = 0;
            double total_efectivo = 0;
            double total_monedero = 0;
            double total_transferencia = 0;
            double total_tarjeta_credito = 0, total_tarjeta_debito = 0;
            double total_Tarjetas = 0, total_tarjeta_servicio = 0, total_tot_importes = 0;
            double total_abonos = 0, total_depositos = 0, total_cheques = 0, total_otros = 0;
            double total_efectivo_entregado = 0, total_gastos = 0, total_retiros = 0, total_fondos_agregados = 0;
            double total_descuentos = 0, total_propinas_debito = 0, total_propinas_credito = 0;


            for (int i = 0; i < arrayUsuario.size(); i++) {
                // Column order here must match the 18 headers in titulo and TotalCeldas; note that
                // arrayTarjetas fills the "Tarjetas de Credito" column.
                filas.add(new String[]{arrayUsuario.get(i), arrayInicio.get(i),
                        arrayCierre.get(i), arrayFondo.get(i), arrayEfectivo.get(i), arrayTarjetas.get(i),
                        arrayTarjeta_Debito.get(i), arrayTransferencia.get(i), arrayAbonos.get(i), arrayCheques.get(i),
                        arrayOtros.get(i), arrayGastos.get(i), arrayRetiros.get(i), arrayDescuentos.get(i), arrayPropinasCredito.get(i),
                        arrayPropinasDebito.get(i), arrayFondos_Agregados.get(i), arrayEfectivo_Entregado.get(i)});


                // Each amount string is converted with Herramientas.StringParseToDouble and added
                // to its running column total.
                total_fondo += Herramientas.StringParseToDouble(arrayFondo.get(i));
                total_efectivo += Herramientas.StringParseToDouble(arrayEfectivo.get(i));
                total_Tarjetas += Herramientas.StringParseToDouble(arrayTarjetas.get(i));
                total_tarjeta_credito += Herramientas.StringParseToDouble(arrayCredito.get(i));
                total_abonos += Herramientas.StringParseToDouble(arrayAbonos.get(i));
                total_depositos += Herramientas.StringParseToDouble(arrayDepositos.get(i));
                total_cheques += Herramientas.StringParseToDouble(arrayCheques.get(i));
                total_otros += Herramientas.StringParseToDouble(arrayOtros.get(i));
                total_tot_importes += Herramientas.StringParseToDouble(arrayImportes_Caja.get(i));
                total_monedero += Herramientas.StringParseToDouble(arrayMonedero.get(i));
                total_tarjeta_debito += Herramientas.StringParseToDouble(arrayTarjeta_Debito.get(i));
                total_tarjeta_servicio += Herramientas.StringParseToDouble(arrayTarjeta_Servicio.get(i));
                total_transferencia += Herramientas.StringParseToDouble(arrayTransferencia.get(i));
                total_efectivo_entregado += Herramientas.StringParseToDouble(arrayEfectivo_Entregado.get(i));
                total_gastos += Herramientas.StringParseToDouble(arrayGastos.get(i));
                total_retiros += Herramientas.StringParseToDouble(arrayRetiros.get(i));
                total_fondos_agregados += Herramientas.StringParseToDouble(arrayFondos_Agregados.get(i));
                total_descuentos += Herramientas.StringParseToDouble(arrayDescuentos.get(i));
                total_propinas_debito += Herramientas.StringParseToDouble(arrayPropinasDebito.get(i));
                total_propinas_credito += Herramientas.StringParseToDouble(arrayPropinasCredito.get(i));

            }
            // Total sales add cash, both card columns, transfers, payments, checks and other; for
            // example one closing with Efectivo "100", Tarjetas "50" and Tarjeta_Debito "20", and
            // zeros elsewhere, gives 170.
            double total = total_efectivo + total_Tarjetas + total_tarjeta_debito + total_transferencia + total_abonos + total_cheques + total_otros;

            // The total is concatenated with "" so it prints in Java's default double form, for
            // example "170.0".
            filas2.add(new String[]{apps, propios, total + ""});

            // banderaexcel decides the output; it is true only during creaEXCELCortes.
            if (!banderaexcel) {
                String[] titulo = {"Usuario", "Inicio", "Cierre", "Fondo Inicial", "Efectivo", "Tarjetas de Credito", "Tarjetas de Debito", "Transferencias", "Abonos", "Cheques", "Otros", "Gastos", "Retiros", "Descuentos", "Propina Credito", "Propina Debito", "Fondos Agregados", "Efectivo Entregado"};
                // Añade una tabla con datos de un arrayList y un titulo.
                plantillaPDF.tablaReporteCortes(titulo, filas);

                // Totals row aligned with titulo: the label, two blanks under Inicio and Cierre,
                // then one total per amount column.
                String[] TotalCeldas = {"Totales", "", "",
                        total_fondo + "",
                        total_efectivo + "", total_Tarjetas + "", total_tarjeta_debito + "", total_transferencia + "", total_abonos + "", total_cheques + "", total_otros + "", total_gastos + "", total_retiros + "", total_descuentos + "", total_propinas_credito + "", total_propinas_debito + "",
                        total_fondos_agregados + "", total_efectivo_entregado + ""};
                // The totals row is passed as the header cells and the empty filas1 as the body,
                // so the table shows the totals line alone.
                plantillaPDF.createTable(TotalCeldas, filas1);

                // A blank paragraph separates the totals line from the sales-summary table.
                plantillaPDF.addParagraph1(" ");
                titulo = new String[]{"Apps", "Propios", "Total de ventas"};
                plantillaPDF.tablaTotales(titulo, filas2);
            } else {
                // Same headers and rows as the PDF branch, passed to the Excel builder as varargs.
                excel.TablaReporteCortes(filas, "Usuario", "Inicio", "Cierre", "Fondo Inicial", "Efectivo", "Tarjetas de Credito", "Tarjetas de Debito", "Transferencias", "Abonos", "Cheques", "Otros", "Gastos", "Retiros", "Descuentos", "Propina Credito", "Propina Debito", "Fondos Agregados", "Efectivo Entregado");
                String[] TotalCeldas = {"Totales", "", "",
                        total_fondo + "",
                        total_efectivo + "", total_Tarjetas + "", total_tarjeta_debito + "", total_transferencia + "", total_abonos + "", total_cheques + "", total_otros + "", total_gastos + "", total_retiros + "", total_descuentos + "", total_propinas_credito + "", total_propinas_debito + "",
                        total_fondos_agregados + "", total_efectivo_entregado + ""};
                excel.Tabla(filas1, TotalCeldas);

                // Writes the Apps, Propios and total row built in filas2.
                excel.TablaTotales(filas2, "Apps", "Propios", "Total de ventas");
            }


        }
    }

    /**
     * Opens a new PDF, writes the title and the date range, lets getCortes add the tables, and
     * then closes the document; onPostExecute opens and shares the file afterwards.
     */
    public void creaPDFCortes() {
        // The generation date comes from HoraInternetManager instead of the device clock.
        Date date = HoraInternetManager.getInstancia().getHoraActual();
        String formattedDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(date);


        // A new PlantillaPDF is built for every report, so getCortes always writes into the
        // document opened here.
        plantillaPDF = new PlantillaPDF(activity, "Reporte de Corte Mensual");
        plantillaPDF.openDocument();
        plantillaPDF.addMetaData("ReporteAdmin", "Reporte", "Autor");
        plantillaPDF.addTitle("Reporte de Cortes", "", formattedDate);
        plantillaPDF.addParagraph("Rango de Fechas Del " + fechaInicial + " a " + fechaFinal);

        getCortes();
        plantillaPDF.closeDocument();
    }

    /**
     * Builds the Excel workbook; banderaexcel is raised only around the getCortes call so that a
     * later PDF export goes back to the PDF tables.
     */
    public void creaEXCELCortes() {
        banderaexcel = true;
        Date date = HoraInternetManager.getInstancia().getHoraActual();
        String formattedDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(date);

        // A new CreacionExcel per report; its file is produced when onPostExecute calls
        // CrearExcel.
        excel = new CreacionExcel(activity, "Reporte de Corte Mensual", "Reporte de Corte Mensual");
        excel.Titulo("Reporte de Cortes", "Generado el Día: " + formattedDate);
        excel.Fechas("Fecha de Inicio: " + fechaInicial);
        excel.Fechas("Fecha de Término: " + fechaFinal);

        getCortes();
        // Resetting the flag matters because banderaexcel is a field that outlives this call.
        banderaexcel = false;
    }


    /**
     * First step of an export: shows the progress dialog, POSTs the date range, database and user
     * to the sales-summary service, and from its success callback starts the closings download.
     * The dialog stays open until onPostExecute dismisses it, or until the error callback does.
     */
    private void ObtenerResumenVentasReparto() {
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        // Resets the summary figures so values from an earlier export do not carry over when this
        // response has no rows.
        propios = apps = "0";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.reportes-pos.example/wbs/ResumenVentasReparto.php", response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);

                JSONArray jsonArray = jsonObject.getJSONArray("Reporte");

                // If the "Reporte" array holds several objects, the last one's Apps and Propios
                // win; a parse failure keeps whatever was set before it.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject datos = jsonArray.getJSONObject(i);
                    apps = datos.optString("Apps");
                    propios = datos.optString("Propios");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A fresh task is created because an AsyncTask instance can be executed only once.
            hiloconexion = new ObtenerWebService();
            // Mode "3" fetches the closings; usuario is URL-encoded because cashier names may hold
            // spaces, while the WBS dates are plain digits.
            hiloconexion.execute(GET_Cortes + "Usuario=" + Uri.encode(usuario) + "&Fecha_I=" + fechaInicialWBS + "&Fecha_F=" + fechaFinalWBS + "&basedatos=" + basedatos, "3");
        }, error -> {
            // On a network error the closings are never requested, so the dialog is dismissed
            // here.
            DialogUtils.dismissProgressDialog(activity);
            Toast.makeText(activity, "Error al obtener el resumen de ventas", Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Same range and user as the GET query that follows, sent as form parameters.
                params.put("Inicio", fechaInicialWBS);
                params.put("Final", fechaFinalWBS);
                params.put("basedatos", basedatos);
                params.put("Usuario", usuario);
                return params;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }


    /**
     * Runs the HTTP GETs off the UI thread: mode "1" loads the cashier list and mode "3" loads the
     * closings. It reports the outcome to onPostExecute through aux.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        ArrayList<String> general;
        ArrayAdapter<String> almacen_adap;

        /**
         * Outcome code read by onPostExecute: 1 means the user list is ready, 2 means closings
         * were loaded, 3 means there are no closings; it stays 0 if the user list failed.
         */
        int aux;

        @Override
        protected String doInBackground(String... strings) {
            String urlConsulta = strings[0];
            // The second argument selects the mode; any mode other than 1 or 3 returns null at
            // once.
            int envio = Integer.parseInt(strings[1]);

            if (envio == 3) {
                URL url;
                HttpURLConnection urlConnection;
                try {
                    url = new URL(urlConsulta);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    // Each request goes through the Firebase Performance wrapper and sends a fixed
                    // User-Agent header.
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int statusCode = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    // Only an HTTP 200 body is parsed; any other status leaves the lists as they
                    // were.
                    if (statusCode == HttpURLConnection.HTTP_OK) {

                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());

                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                        String line;

                        // Lines are joined without separators, which is enough to parse a single
                        // JSON object.
                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line);
                        }

                        JSONObject jsonObject = new JSONObject(result.toString());

                        JSONArray jsonArray = jsonObject.getJSONArray("Reporte");

                        // All lists are recreated before filling, so indices line up from zero for
                        // this response.
                        arrayUsuario = new ArrayList<>();
                        arrayCorte = new ArrayList<>();
                        arrayInicio = new ArrayList<>();
                        arrayCierre = new ArrayList<>();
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
                        arrayFondo = new ArrayList<>();
                        arrayFondos_Agregados = new ArrayList<>();
                        arrayRetiros = new ArrayList<>();
                        arrayGastos = new ArrayList<>();
                        arrayDescuentos = new ArrayList<>();
                        arrayPropinasCredito = new ArrayList<>();
                        arrayPropinasDebito = new ArrayList<>();


                        for (int i = 0; i < jsonArray.length(); i++) {
                            arrayUsuario.add(jsonArray.getJSONObject(i).optString("Usuario"));
                            arrayCorte.add(jsonArray.getJSONObject(i).optString("Corte"));
                            arrayInicio.add(jsonArray.getJSONObject(i).optString("Inicio"));
                            arrayCierre.add(jsonArray.getJSONObject(i).optString("Cierre"));
                            arrayFondo.add(jsonArray.getJSONObject(i).optString("Fondo"));
                            arrayEfectivo.add(jsonArray.getJSONObject(i).optString("Efectivo"));
                            arrayTarjetas.add(jsonArray.getJSONObject(i).optString("Tarjetas"));
                            arrayCredito.add(jsonArray.getJSONObject(i).optString("Credito"));
                            arrayAbonos.add(jsonArray.getJSONObject(i).optString("Abonos"));
                            arrayDepositos.add(jsonArray.getJSONObject(i).optString("Depositos"));
                            arrayCheques.add(jsonArray.getJSONObject(i).optString("Cheques"));
                            arrayOtros.add(jsonArray.getJSONObject(i).optString("Otros"));
                            arrayImportes_Caja.add(jsonArray.getJSONObject(i).optString("Importes_Caja"));
                            arrayMonedero.add(jsonArray.getJSONObject(i).optString("Monedero"));
                            arrayTarjeta_Debito.add(jsonArray.getJSONObject(i).optString("Tarjeta_Debito"));
                            arrayTarjeta_Servicio.add(jsonArray.getJSONObject(i).optString("Tarjeta_Servicio"));
                            arrayTransferencia.add(jsonArray.getJSONObject(i).optString("Transferencia"));
                            arrayEfectivo_Entregado.add(jsonArray.getJSONObject(i).optString("Efectivo_Entregado"));
                            // These six amounts become "0" when the key is absent or JSON null, so
                            // their totals always get a number to parse.
                            arrayFondos_Agregados.add(jsonArray.getJSONObject(i).isNull("Fondos_Agregados") ? "0" : jsonArray.getJSONObject(i).optString("Fondos_Agregados"));
                            arrayRetiros.add(jsonArray.getJSONObject(i).isNull("Retiros") ? "0" : jsonArray.getJSONObject(i).optString("Retiros"));
                            arrayGastos.add(jsonArray.getJSONObject(i).isNull("Gastos") ? "0" : jsonArray.getJSONObject(i).optString("Gastos"));
                            arrayDescuentos.add(jsonArray.getJSONObject(i).isNull("Descuentos") ? "0" : jsonArray.getJSONObject(i).optString("Descuentos"));
                            arrayPropinasDebito.add(jsonArray.getJSONObject(i).isNull("PropinasDebito") ? "0" : jsonArray.getJSONObject(i).optString("PropinasDebito"));
                            arrayPropinasCredito.add(jsonArray.getJSONObject(i).isNull("PropinasCredito") ? "0" : jsonArray.getJSONObject(i).optString("PropinasCredito"));

                        }
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
                // arrayUsuario is null before the first fetch and after each finished report, so a
                // failed or non-OK request falls into case 3.
                if (arrayUsuario != null && !arrayUsuario.isEmpty())
                    aux = 2;
                else
                    aux = 3;
            } else if (envio == 1) {
                URL url;
                HttpURLConnection urlConnection;
                try {
                    url = new URL(urlConsulta);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int statusCode = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();


                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());

                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                        String line;

                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line);
                        }

                        JSONObject jsonObject = new JSONObject(result.toString());
                        // User rows come under the "Usuario" key, and each row's "Usuario" field
                        // is a cashier name.
                        JSONArray jsonArray = jsonObject.getJSONArray("Usuario");

                        general = new ArrayList<>();
                        general.add("Todos los Cajeros");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            general.add(jsonArray.getJSONObject(i).optString("Usuario"));
                        }
                        // The adapter is only built here; installing it on the spinner waits for
                        // onPostExecute on the UI thread.
                        almacen_adap = new ArrayAdapter<>(activity, R.layout.spinner_adapter_text_center, general);
                        aux = 1;
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            } else {
                return null;
            }
            return "";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, so it can touch the spinner, the dialog and the toasts.
            switch (aux) {
                case 1:
                    Nombre.setAdapter(almacen_adap);
                    break;
                case 2:
                    // Builds the selected document type, then hands the file to Share; a PDF is
                    // also opened for viewing first.
                    if (!arrayUsuario.isEmpty()) {
                        if (pdfoexcel) {
                            creaEXCELCortes();
                            share.Compartir(activity, excel.CrearExcel());
                        } else {
                            creaPDFCortes();
                            plantillaPDF.viewPDF();
                            share.Compartir(activity, plantillaPDF.NombrePDF());
                        }
                        // Clearing arrayUsuario makes a later failed fetch read as "no closings"
                        // instead of reusing these rows.
                        arrayUsuario = null;
                        arrayCorte = null;
                        arrayInicio = null;
                        arrayCierre = null;
                        arrayFondo = null;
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

                    } else {
                        Toast.makeText(activity, "Error, No Se Han Realizado Cortes Este Día", Toast.LENGTH_SHORT).show();
                    }
                    // Both closing outcomes dismiss the dialog that ObtenerResumenVentasReparto
                    // opened.
                    DialogUtils.dismissProgressDialog(activity);
                    break;
                case 3:
                    Toast.makeText(activity, "Error, No Se Han Realizado Cortes En Ese Rango", Toast.LENGTH_SHORT).show();
                    DialogUtils.dismissProgressDialog(activity);
                    break;
                default:
                    break;
            }

            // Modes 1 and 3 return an empty string, so no extra toast appears after them.
            if (!result.isEmpty())
                Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();

        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onCancelled(String aVoid) {
            super.onCancelled(aVoid);
        }
    }
}
