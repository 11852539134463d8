/*
 * Lists cash-register closings fetched by POST from a web service, optionally narrowed to a date
 * range, and turns one chosen closing into a printed ticket, a ticket-shaped PDF, a full PDF or an
 * Excel workbook. ObtenerWebServiceCortes and ObtenerWebServiceCortesFecha fill the parallel lists
 * inicio, fin and users and the adapter rows, all indexed by list position. A tap goes through
 * onNoteClick to seleccion, which stores the chosen closing's time window, user and format flags
 * and then calls ObtenerDatosReporteCortes. That request refills every section list and model
 * field, then hands off to the ticket builders, creaPDF or GenerarExcel, which all read those
 * shared fields.
 */
package com.selnebex.adminpos.ApartadoReportes.CortesCaja;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.ApartadoReportes.CortesCaja.ModelosCorte.ModeloDescuentos;
import com.selnebex.adminpos.ApartadoReportes.CortesCaja.ModelosCorte.ModeloDevoluciones;
import com.selnebex.adminpos.ApartadoReportes.CortesCaja.ModelosCorte.ModeloFacturasEmitidas;
import com.selnebex.adminpos.ApartadoReportes.CortesCaja.ModelosCorte.ModeloGasto;
import com.selnebex.adminpos.ApartadoReportes.CortesCaja.ModelosCorte.ModeloMesasCobrar;
import com.selnebex.adminpos.ApartadoReportes.CortesCaja.ModelosCorte.ModeloPedidosCancelados;
import com.selnebex.adminpos.ApartadoReportes.CortesCaja.ModelosCorte.ModeloRepartoDetallado;
import com.selnebex.adminpos.ApartadoReportes.CortesCaja.ModelosCorte.ModeloRepartosImporte;
import com.selnebex.adminpos.ApartadoReportes.CortesCaja.ModelosCorte.ModeloReporte;
import com.selnebex.adminpos.ApartadoReportes.CortesCaja.ModelosCorte.ModeloReporteAbonos;
import com.selnebex.adminpos.ApartadoReportes.CortesCaja.ModelosCorte.ModeloReporteMetodosPago;
import com.selnebex.adminpos.ApartadoReportes.CortesCaja.ModelosCorte.ModeloReporteVentas;
import com.selnebex.adminpos.ApartadoReportes.CortesCaja.ModelosCorte.ModeloResumenEmpleado;
import com.selnebex.adminpos.ApartadoReportes.CortesCaja.ModelosCorte.ModeloResumenRepartos;
import com.selnebex.adminpos.ApartadoReportes.CortesCaja.ModelosCorte.ModeloTicketsVenta;
import com.selnebex.adminpos.ApartadoReportes.CortesCaja.ModelosCorte.ModeloVenta;
import com.selnebex.adminpos.ApartadoRestaurante.CobrarCuenta.ModeloMetodosPago;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.AdaptadorReporteVentas;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.CreacionFileExcel.CreacionExcel;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.DialogoReporteVentas;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.PlantillaPDF;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Share;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.datosReporteVentas;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.Herramientas;
import com.selnebex.adminpos.Utils.HoraInternetManager;
import com.selnebex.adminpos.Utils.PrinterDriver;
import com.selnebex.adminpos.Utils.PrinterDriverSingleton;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.pdf.BaseFont;

import java.io.IOException;
import java.text.ParseException;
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
 * Esta clase es la clase central que ejecuta todo de cortes de caja
 */

public class ActivityCortesCaja extends AppCompatActivity implements AdaptadorReporteVentas.OnClick_ReporteVentas, DialogoReporteVentas.DialogoReporteVentasListener {

    //Objetos
    private Activity activity;
    /**
     * Rebuilt by creaPDF and CrearTiketPDF for each document. ReporteCortes writes into it only
     * while banderaexcel is false, so the PDF path must open it before that method runs.
     */
    private PlantillaPDF plantillaPDF;
    /**
     * Taken once from PrinterDriverSingleton in onCreate. The report response sends the Crear_Nota
     * text to it when a printed ticket was chosen, that is when formatoTicket and impreso are both
     * true.
     */
    private PrinterDriver printerDriver;
    /**
     * Created fresh by GenerarExcel. ReporteCortes uses it only while banderaexcel is true, and it
     * stays null until the first Excel export.
     */
    private CreacionExcel excel;
    /**
     * Created in onCreate. creaPDF and GenerarExcel call Compartir on it only on Android versions
     * before R.
     */
    private Share share;

    //Objetos Basicos
    private String usuarioAuxiliar, basedatos;
    /**
     * Both fields hold dates as yyyyMMdd text written by the date pickers. The Consulta button
     * reads them into fechaI and fechaF.
     */
    private EditText fechainicio, fechafinal;
    private RecyclerView lista;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Each picker tap creates a new Calendar, so the dialog opens on the current day rather than
     * on the date picked before.
     */
    private Calendar c1, c2;
    private DatePickerDialog dpd, dpd2;

    //Booleanos
    private boolean formatoTicket, formatoClasificaciones, ticketampliado, impreso = true;

    //Adaptadores
    private AdaptadorReporteVentas adaptadorReporteVentas;

    //Array's
    private final ArrayList<String> inicio = new ArrayList<>();
    /**
     * fin, inicio and users are filled in the same loop, so index i in each list describes the
     * same closing and matches position i in the adapter. fin holds the literal text "null" for a
     * closing that has not been closed yet.
     */
    private final ArrayList<String> fin = new ArrayList<>();
    private final ArrayList<String> general = new ArrayList<>();
    private final ArrayList<String> arrayAbonosPago = new ArrayList<>();
    /**
     * seleccion reads the user of the tapped closing from this list, by adapter position, into
     * usuarioAuxiliar, which the report request and the headers use.
     */
    private final ArrayList<String> users = new ArrayList<>();
    /**
     * The adapter receives this same instance in onCreate. The fetch methods clear and refill it
     * in place and then notify or reattach the adapter, so the RecyclerView shows the new rows
     * without the list being replaced.
     */
    private final ArrayList<datosReporteVentas> datosReporteVentas = new ArrayList<>();
    /**
     * The three employee summaries share ModeloResumenEmpleado and come from the Representante,
     * Meseros and Cajeros arrays of the report response. Each one becomes its own table in the PDF
     * and its own block in the ticket.
     */
    private final ArrayList<ModeloResumenEmpleado> resumenempleadoadmin = new ArrayList<>();
    private final ArrayList<ModeloResumenEmpleado> resumenmeseros = new ArrayList<>();
    private final ArrayList<ModeloResumenEmpleado> resumencajeros = new ArrayList<>();
    /**
     * Cancelled order lines. Their amounts are summed into the Pedidos Cancelados line of the
     * interpretation table.
     */
    private final ArrayList<ModeloPedidosCancelados> pedidocancelado = new ArrayList<>();
    /**
     * Tables still pending payment. The ticket uses each row's Total as the quantity column, and
     * the PDF uses Producto.
     */
    private final ArrayList<ModeloMesasCobrar> mesascobrar = new ArrayList<>();
    /**
     * Invoiced tickets. Unlike the other section lists, each amount is stored as money-formatted
     * text and is turned back into a number wherever a total is taken.
     */
    private ArrayList<ModeloFacturasEmitidas> facturasEmitidas = new ArrayList<>();
    private final ArrayList<ModeloDevoluciones> devolucionesmodel = new ArrayList<>();
    /**
     * Per-delivery totals. In Interpretacion the Interno flag of each row decides whether its
     * amount counts toward the platform-delivery deduction.
     */
    private final ArrayList<ModeloRepartosImporte> repartoimporte = new ArrayList<>();
    /**
     * Detailed delivery lines. The report and the ticket group consecutive rows that share the
     * same getDelivers value, so the order the server sends decides the groups.
     */
    private final ArrayList<ModeloRepartoDetallado> resumendeliverdetallado = new ArrayList<>();
    /**
     * Payments on account. Each payment becomes one ABONOS row, and in the ticket it is paired by
     * index with arrayAbonosPago for its payment type.
     */
    private final ArrayList<ModeloReporteAbonos> reporteabono = new ArrayList<>();
    /**
     * Withdrawals and funds both use ModeloReporte, holding a folio, the date field as text, an
     * amount and a description. The date text is passed through formatearFechaDesdeJSON wherever
     * it is shown.
     */
    private final ArrayList<ModeloReporte> retiro = new ArrayList<>();
    private final ArrayList<ModeloReporte> fondos = new ArrayList<>();
    /**
     * Cancelled sale lines. Their summed amounts feed the Ventas Canceladas line of the
     * interpretation table.
     */
    private final ArrayList<ModeloVenta> ventascanceladas = new ArrayList<>();
    /**
     * Expense entries. Both the observations and the description are kept, because the PDF shows
     * the description as the expense type.
     */
    private final ArrayList<ModeloGasto> gastosticket = new ArrayList<>();
    /**
     * Cash and credit sale lines, each with a quantity, a description and an amount. Their sums
     * are the contado and credito parts of every sales total in this class.
     */
    private final ArrayList<ModeloTicketsVenta> ticketscontado = new ArrayList<>();
    private final ArrayList<ModeloTicketsVenta> ticketscredito = new ArrayList<>();
    /**
     * Delivery tickets. Each row keeps only the first entry of its Metodos array, and the report
     * methods group consecutive rows that share the same Delivers text.
     */
    private final ArrayList<ModeloReporteMetodosPago> ticketsdeliver = new ArrayList<>();

    //Modelos
    private ModeloResumenRepartos resumenrepartos;
    /**
     * Holds the last row of Reporte_Ventas_Resumen. ReporteCortes, ticketResumen and
     * Interpretacion all read it without a null check, so a report response must have supplied it
     * before any output is built.
     */
    private ModeloReporteVentas ventasresumen;
    /**
     * Starts as a zero discount, so the ticket and report arithmetic works before any
     * Reporte_Total_Descuentos row arrives. Each row of that array replaces it, so the last row is
     * the one used.
     */
    private ModeloDescuentos descuentostotal = new ModeloDescuentos(0);

    //Fecha
    private final Date fechaHoy = HoraInternetManager.getInstancia().getHoraActual();
    /**
     * Formats the report generation stamp as day, abbreviated English month and year, with the US
     * locale fixing the month names.
     */
    private final SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
    /**
     * Computed once, when the activity is constructed, from the time HoraInternetManager reports.
     * It is then reused as the generation date in the PDF title and the Excel header.
     */
    private final String formattedDate = df.format(fechaHoy);
    /**
     * Payment-method totals from Reporte_Metodos_Pago. resumenMetodoPago and Interpretacion split
     * them into two groups by whether the numeric ID is below 100 or at least 100.
     */
    private final ArrayList<ModeloMetodosPago> arrayMetodosPago = new ArrayList<>();

    //Variables
    private double totalfond = 0.0, total_ventas_resumen = 0.0;
    /**
     * inicioAux and finAux are the selected closing's bounds with dashes removed; the report
     * request sends each cut to 21 characters. fechaI and fechaF are the filter dates taken from
     * the date fields when Consulta is pressed.
     */
    private String inicioAux = "", finAux = "", fechaI = "", fechaF = "";
    /**
     * banderaExce chooses the Excel path when the report response arrives and is cleared after
     * GenerarExcel. banderaexcel is raised only inside GenerarExcel, so that ReporteCortes writes
     * cells instead of PDF content. auxformatoticket selects the wide ticket layout.
     */
    private boolean banderaexcel = false, banderaExce = false, auxformatoticket = false;
    /**
     * Endpoint for the unfiltered closing list. onCreate overwrites it according to the user's
     * permission value before the first load.
     */
    private String GET_cortes = "https://www.puntoventa.example/wbs/BuscarCortes3.php";
    /**
     * Full start and end stamps of the selected closing. They are used in the ticket header, the
     * PDF paragraphs, the Excel file name and the ticket PDF file name.
     */
    private String fechaMostrari = "", fechaMostrarf = "";
    private double total_documentos_resumen = 0.0;

    /**
     * @Description Metodo que se encarga de las interacciones con objetos graficos del xml "activity_cortes_caja".
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the closing-list screen. The order matters: the permission check picks
        // GET_cortes, the adapter is attached, and share is created before the first
        // ObtenerWebServiceCortes call fills the list. The date fields and the Consulta button
        // then drive the filtered path through verificarExistenciaCortesFecha.
        super.onCreate(savedInstanceState);
        // Kept in a field because the lambdas and request callbacks below use it as their Context.
        activity = this;
        setContentView(R.layout.activity_cortes_caja);

        // getExtras() returns null when the launching intent carries no extras, so this screen
        // must be started with them. A missing basedatos key yields an empty string, which is then
        // sent as the database name.
        Bundle extras = getIntent().getExtras();
        basedatos = extras.getString("basedatos", "");
        lista = findViewById(R.id.cortes);

        ImageButton btnHome = findViewById(R.id.btnhome);
        Button Consulta = findViewById(R.id.consultar);
        LinearLayout LLCortesFecha = findViewById(R.id.LLCortesFecha);

        fechainicio = findViewById(R.id.FechaInicial);
        fechafinal = findViewById(R.id.FechaFinal);
        swipeRefresh = findViewById(R.id.SwipeRefresh);

        //Verificacion de permiso de usuario
        if (Admin_Menu.permiso_aux != null) {
            // permiso_aux is text parsed as an integer, so a non-numeric value throws here. The
            // value 2 hides the date filter row and switches the list endpoint. Any other value,
            // or no value at all, keeps the filter visible and uses the default endpoint.
            if (Integer.parseInt(Admin_Menu.permiso_aux) == 2) {
                LLCortesFecha.setVisibility(View.GONE);
                GET_cortes = "https://www.puntoventa.example/wbs/Buscar_Cortes_Caja.php";
            } else {
                LLCortesFecha.setVisibility(View.VISIBLE);
                GET_cortes = "https://www.puntoventa.example/wbs/BuscarCortes3.php";
            }
        } else {
            LLCortesFecha.setVisibility(View.VISIBLE);
            GET_cortes = "https://www.puntoventa.example/wbs/BuscarCortes3.php";
        }

        //preferencias
        SharedPreferences preferences = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        // BanderaFormatoTicket selects the wide ticket layout read by separador,
        // generarticketventa and CrearTiketPDF. When the preference is absent, the narrow layout
        // is used.
        auxformatoticket = preferences.getBoolean("BanderaFormatoTicket", false);

        //recycle de lista
        GridLayoutManager layoutManagers = new GridLayoutManager(activity, 1);
        // A grid with one span lays the closings out as a single-column list.
        lista.setLayoutManager(layoutManagers);
        printerDriver = PrinterDriverSingleton.getInstance(ActivityCortesCaja.this);

        // The adapter gets the shared datosReporteVentas instance and this activity as its click
        // listener, which is how row taps reach onNoteClick.
        adaptadorReporteVentas = new AdaptadorReporteVentas(datosReporteVentas, activity, ActivityCortesCaja.this);
        lista.setAdapter(adaptadorReporteVentas);
        adaptadorReporteVentas.notifyDataSetChanged();

        // The parallel lists start empty, so positions in them line up with the rows that the
        // first load adds.
        inicio.clear();
        fin.clear();
        general.clear();
        users.clear();

        /**
         * Se abre un dialogo de progreso para darle tiempo al webservice de cargar
         * Se ejecuta el metoo ObtenerWebServiceCortes
         */
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        // share must exist before any report is generated, because creaPDF and GenerarExcel use it
        // on older Android versions.
        share = new Share();
        // The first load uses the endpoint chosen above, so the permission check has to run before
        // this call.
        ObtenerWebServiceCortes();
        btnHome.setOnClickListener(v -> finish());

        // Pull-to-refresh reloads the unfiltered list, which replaces any rows shown by a date
        // filter.
        swipeRefresh.setOnRefreshListener(this::ObtenerWebServiceCortes);

        fechainicio.setOnClickListener(v -> {
            // Iniciamos un calenadrio
            c1 = Calendar.getInstance();
            // Obtener dia, Mes, Año del calendario instalado
            int dia = c1.get(Calendar.DAY_OF_MONTH);
            int mes = c1.get(Calendar.MONTH);
            int anio = c1.get(Calendar.YEAR);
            // DatePickerDialog counts months from 0, hence month + 1. twoDigits pads each part, so
            // month index 2 and day 7 become 03 and 07, giving the yyyyMMdd text that the Consulta
            // parser expects.
            dpd = new DatePickerDialog(activity, (view1, year, month, dayOfMonth) -> fechainicio.setText(twoDigits(year) + twoDigits((month + 1)) + twoDigits(dayOfMonth)), anio, mes, dia);
            dpd.show();
        });
        //Campo de texto para Fecha
        fechafinal.setOnClickListener(v -> {
            // Iniciamos un calenadrio
            c2 = Calendar.getInstance();
            // Obtener dia, Mes, Año del calendario instalado
            int dia = c2.get(Calendar.DAY_OF_MONTH);
            int mes = c2.get(Calendar.MONTH);
            int anio = c2.get(Calendar.YEAR);
            // The end date is built into yyyyMMdd text the same way as the start date.
            dpd2 = new DatePickerDialog(activity, (view1, year, month, dayOfMonth) -> fechafinal.setText(twoDigits(year) + twoDigits((month + 1)) + twoDigits(dayOfMonth)), anio, mes, dia);
            dpd2.show();
        });

        // The checks run in order: both dates empty, start empty, end empty, then the order of the
        // two dates. Each failure shows a message and stops before any request is sent.
        Consulta.setOnClickListener(v -> {
            fechaI = fechainicio.getText().toString().trim();
            fechaF = fechafinal.getText().toString().trim();

            // Verificar que las fechas no estén vacías
            if (fechaI.isEmpty() && fechaF.isEmpty()) {
                Toast.makeText(activity, "Por favor, ingrese un rango de fechas", Toast.LENGTH_SHORT).show();
                return;
            }

            if (fechaI.isEmpty()) {
                Toast.makeText(activity, "Ingrese una fecha inicial", Toast.LENGTH_SHORT).show();
                return;
            }

            if (fechaF.isEmpty()) {
                Toast.makeText(activity, "Ingrese una fecha final", Toast.LENGTH_SHORT).show();
                return;
            }

            // Parsear las fechas para compararlas
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            // Parsing uses the same yyyyMMdd pattern that the pickers write, so typed text in
            // another shape lands in the ParseException branch below.
            try {
                Date fechaInicio = sdf.parse(fechaI);
                Date fechaFin = sdf.parse(fechaF);

                // Validar que la fecha final no sea anterior a la inicial
                if (fechaFin.before(fechaInicio)) {
                    // Reached only when the end is strictly earlier than the start. Equal dates
                    // pass, so a range covering a single day is allowed.
                    Toast.makeText(activity, "La fecha final no puede ser anterior a la fecha inicial", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Verificar si existen cortes en el rango de fechas
                verificarExistenciaCortesFecha(fechaI, fechaF);
            } catch (ParseException e) {
                Toast.makeText(activity, "Error en el formato de fecha", Toast.LENGTH_SHORT).show();
            }

        });

    }

    /**
     * Downloads every section of the selected closing in one POST and then produces the chosen
     * output. seleccion must run first, because getParams reads usuarioAuxiliar, inicioAux and
     * finAux, and each bound needs at least 21 characters. Each section is parsed in its own try
     * block, so a missing or malformed array stops only that section.
     */
    private void ObtenerDatosReporteCortes() {
        // The dialog shown here is dismissed after every section is parsed, or when the request
        // or its response fails.
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");

        // The lists are emptied before the request, so no rows from a previously selected closing
        // remain. resumenrepartos, ventasresumen and descuentostotal are not reset here; each is
        // replaced only when its array arrives in the response.
        resumenempleadoadmin.clear();
        resumenmeseros.clear();
        pedidocancelado.clear();
        mesascobrar.clear();
        devolucionesmodel.clear();
        repartoimporte.clear();
        resumendeliverdetallado.clear();
        reporteabono.clear();
        retiro.clear();
        fondos.clear();
        ventascanceladas.clear();
        gastosticket.clear();
        ticketscontado.clear();
        ticketscredito.clear();
        ticketsdeliver.clear();
        resumencajeros.clear();
        arrayMetodosPago.clear();
        facturasEmitidas.clear();

        //inicio del webservice
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.puntoventa.example/wbs/Obtener_Corte_Caja_Ultimate2.php",
                response -> {
                    JSONObject jsonResponse;
                    try {
                        // The response is a single JSON object whose keys name the section arrays.
                        // Each block below looks up one key with getJSONArray, which throws when
                        // that key is missing.
                        jsonResponse = new JSONObject(response);
                    } catch (JSONException e) {
                        // A body that is not a JSON object closes the dialog with a message, and
                        // none of the sections below are parsed.
                        DialogUtils.dismissProgressDialog(activity);
                        Toast.makeText(activity, "Hubo un problema con ObtenerDatosReporteCortes:" + e, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONArray jsonArray;
                    try {
                        // Obtener el array "Obtener_Resumen_Ventas_Reparto" del JSON
                        jsonArray = jsonResponse.getJSONArray("Obtener_Resumen_Ventas_Reparto");

                        // Recorrer el array y obtener los datos
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String Apps, Propios;

                            // Each row replaces resumenrepartos, so with several rows only the
                            // last one is kept. ReporteCortes reads its Apps text as the
                            // platform-delivery amount.
                            Apps = jsonObject.optString("Apps", "");
                            Propios = jsonObject.optString("Propios", "");
                            //Obtener el resumen de repartos
                            resumenrepartos = new ModeloResumenRepartos(Apps, Propios);
                        }

                    } catch (JSONException e) {
                    }

                    try {
                        // Obtener el array "Reporte_Obtener_Representante" del JSON
                        jsonArray = jsonResponse.getJSONArray("Reporte_Obtener_Representante");

                        // Recorrer el array y obtener los datos
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // The opt getters keep a row usable when a field is missing: text
                            // falls back to an empty string and numbers fall back to 0.
                            String usuario = jsonObject.optString("Usuario", "");
                            double cobrado = jsonObject.optDouble("Cobrado", 0);
                            double Pendiente = jsonObject.optDouble("Pendiente", 0);
                            double PropinacreditoRepre = jsonObject.optDouble("Propina_Credito", 0);
                            double PropinadebitoRepre = jsonObject.optDouble("Propina_Debito", 0);

                            //Empleados Admin
                            resumenempleadoadmin.add(new ModeloResumenEmpleado(usuario, cobrado, Pendiente, PropinacreditoRepre, PropinadebitoRepre));
                        }

                    } catch (JSONException e) {
                    }

                    try {
                        // Obtener el array "Reporte_Total_Descuentos" del JSON
                        jsonArray = jsonResponse.getJSONArray("Reporte_Total_Descuentos");

                        // Recorrer el array y obtener los datos
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            double descuento =0.0;
                            // Like resumenrepartos, each row overwrites descuentostotal. The last
                            // discount row is the one that the ticket and the report subtract or
                            // display.
                            descuento = jsonObject.optDouble("Descuento", 0.0);
                            //Obtener Descuentos Totales
                            descuentostotal = new ModeloDescuentos(descuento);
                        }

                    } catch (JSONException e) {
                    }

                    try {
                        // Obtener el array "Reporte_Obtener_Meseros" del JSON
                        jsonArray = jsonResponse.getJSONArray("Reporte_Obtener_Meseros");

                        // Recorrer el array y obtener los datos
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            String usuario = jsonObject.optString("Usuario", "");
                            double cobrado = jsonObject.optDouble("Cobrado", 0);
                            double Pendiente = jsonObject.optDouble("Pendiente", 0);
                            double PropinacreditoRepre = jsonObject.optDouble("Propina_Credito", 0);
                            double PropinadebitoRepre = jsonObject.optDouble("Propina_Debito", 0);

                            //Obtener Meseros
                            resumenmeseros.add(new ModeloResumenEmpleado(usuario, cobrado, Pendiente, PropinacreditoRepre, PropinadebitoRepre));

                        }

                    } catch (JSONException e) {
                    }

                    try {
                        // Obtener el array "Reporte_Pedidos_Cancelados" del JSON
                        jsonArray = jsonResponse.getJSONArray("Reporte_Pedidos_Cancelados");

                        // Recorrer el array y obtener los datos
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // The mesa text and the cancellation observations are kept as they
                            // arrive; they fill the Mesa and Motivo columns.
                            String mesa = jsonObject.optString("Mesa", "");
                            String Descripcion = jsonObject.optString("Descripcion", "");
                            double Cantidad = jsonObject.optDouble("Cantidad", 0.0);
                            double importe = jsonObject.optDouble("Importe", 0.0);
                            String observacion = jsonObject.optString("ObservacionesCancelaciones", "");

                            //Obtener Pedidos Cancelados
                            pedidocancelado.add(new ModeloPedidosCancelados(mesa, Descripcion, Cantidad, importe, observacion));
                        }

                    } catch (JSONException e) {
                    }

                    try {
                        // Obtener el array "Total_Mesas_Cobrar" del JSON
                        jsonArray = jsonResponse.getJSONArray("Total_Mesas_Cobrar");

                        // Recorrer el array y obtener los datos
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // Total becomes the quantity column in the ticket's pending-tables
                            // section, and Importe feeds that section's total.
                            double Total = jsonObject.optDouble("Total", 0);
                            String Producto = jsonObject.optString("Producto", "");
                            String Descripcion = jsonObject.optString("Descripcion", "");
                            double Importe = jsonObject.optDouble("Importe", 0);
                            //Obtener Mesas por cobrar
                            mesascobrar.add(new ModeloMesasCobrar(Total, Producto, Descripcion, Importe));
                        }

                    } catch (JSONException e) {
                    }

                    try {

                        // Both invoice dates are read with getJSONObject, which throws when either
                        // one is absent. The catch then logs the message and the loop ends,
                        // keeping the invoices parsed up to that point.
                        jsonArray = jsonResponse.getJSONArray("ReporteTicket_Facturas_Emitidas");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String Folio = jsonObject.optString("Folio");
                            JSONObject fechaObj = jsonObject.getJSONObject("Fecha");
                            String Fecha = fechaObj.optString("date");
                            // Everything before the first dot is kept, which drops the fractional
                            // seconds from the server's date text. FechaTimbrado is cut the same
                            // way below.
                            Fecha = Fecha.split("\\.")[0];
                            String Importe = jsonObject.optString("Importe");
                            // The amount is turned into money-formatted text at this point, so
                            // every later total has to convert it back with StringParseToDouble.
                            Importe = Herramientas.StringFormatterMoney(Importe);
                            String Factura = jsonObject.optString("Factura");
                            JSONObject FechaTimbrado = jsonObject.getJSONObject("FechaTimbrado");
                            String FechaTimbradoAux = FechaTimbrado.optString("date");
                            FechaTimbradoAux = FechaTimbradoAux.split("\\.")[0];
                            String Descripcion = jsonObject.optString("Descripcion");

                            facturasEmitidas.add(new ModeloFacturasEmitidas(Folio, Fecha, Importe, Factura, FechaTimbradoAux, Descripcion));
                        }
                    } catch (JSONException e) {
                        Log.e("ReporteTicket_Facturas_Emitidas: ",e.getMessage());
                    }

                    try {
                        // Obtener el array "Reporte_Devoluciones" del JSON
                        jsonArray = jsonResponse.getJSONArray("Reporte_Devoluciones");

                        // Recorrer el array y obtener los datos
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // Cuenta is kept as text and shown unchanged in the PDF's returns
                            // table and in the ticket.
                            String Cuenta = jsonObject.optString("Cuenta", "");
                            double Cantidad = jsonObject.optDouble("Cantidad", 0);
                            double Importe = jsonObject.optDouble("Importe", 0);
                            String Descripcion = jsonObject.optString("Descripcion", "");
                            String FechaDevolucion = jsonObject.optString("Fecha_Devolucion", "");
                            //Obtener Devoluciones
                            devolucionesmodel.add(new ModeloDevoluciones(Cuenta, Cantidad, Importe, Descripcion, FechaDevolucion));
                        }

                    } catch (JSONException e) {
                    }

                    try {
                        // Obtener el array "Reporte_Delivers_Resumen" del JSON
                        jsonArray = jsonResponse.getJSONArray("Reporte_Delivers_Resumen");

                        // Recorrer el array y obtener los datos
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            String delivers = jsonObject.optString("Delivers", "");
                            double importe = jsonObject.optDouble("Importe", 0.0);
                            // Interno is compared with 1 in Interpretacion. Rows with any other
                            // value add their amount to the platform-delivery deduction.
                            int Interno = jsonObject.optInt("Interno", 0);
                            // se obtiene el resumen de los ventas por reparto

                            repartoimporte.add(new ModeloRepartosImporte(delivers, importe, Interno));

                        }

                    } catch (JSONException e) {
                    }
                    try {
                        // Obtener el array "Reporte_Deliver_Detallado_Clasificado" del JSON
                        jsonArray = jsonResponse.getJSONArray("Reporte_Deliver_Detallado_Clasificado");

                        // Recorrer el array y obtener los datos
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // Rows are appended in the server's order. The grouping code later
                            // relies on the rows for one delivery person arriving next to each
                            // other.
                            String delivers = jsonObject.optString("Delivers", "");
                            String descripcion = jsonObject.optString("Descripcion", "");
                            double importe = jsonObject.optDouble("Importe", 0.0);
                            double cantidad = jsonObject.optDouble("Cantidad", 0.0);
                            // se obtiene el detalle de las ventas por reparto

                            resumendeliverdetallado.add(new ModeloRepartoDetallado(delivers, descripcion, importe, cantidad));

                        }

                    } catch (JSONException e) {
                    }

                    try {
                        // Obtener el array "Reporte_Abonos" del JSON
                        jsonArray = jsonResponse.getJSONArray("Reporte_Abonos");

                        // Recorrer el array y obtener los datos
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // Fecha is read with optString, so an object value arrives as its JSON
                            // text. That text is the form formatearFechaDesdeJSON parses when the
                            // date is displayed.
                            String fecha = jsonObject.optString("Fecha", "");
                            String cuenta = jsonObject.optString("Cuenta", "");
                            double importe = jsonObject.optDouble("Importe", 0.0);
                            String alias = jsonObject.optString("Alias", "");
                            String referencia = jsonObject.optString("Referencia", "");

                            reporteabono.add(new ModeloReporteAbonos(fecha, cuenta, importe, alias, referencia));

                        }

                    } catch (JSONException e) {
                    }

                    try {
                        // Obtener el array "Reporte_Retiros" del JSON
                        jsonArray = jsonResponse.getJSONArray("Reporte_Retiros");

                        // Recorrer el array y obtener los datos
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // The Retiro number becomes the folio shown in the withdrawal tables.
                            int folio = jsonObject.optInt("Retiro", 0);
                            String fecha = jsonObject.optString("Fecha", "");
                            double importe = jsonObject.optDouble("Importe", 0.0);
                            String descripcion = jsonObject.optString("Observaciones", "");

                            retiro.add(new ModeloReporte(folio, fecha, importe, descripcion));

                        }

                    } catch (JSONException e) {
                    }

                    try {
                        // Obtener el array "Reporte_Fondos" del JSON
                        jsonArray = jsonResponse.getJSONArray("Reporte_Fondos");

                        // Recorrer el array y obtener los datos
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // The Fondo number becomes the folio of each fund entry.
                            int folio = jsonObject.optInt("Fondo", 0);
                            String fecha = jsonObject.optString("Fecha", "");
                            double importe = jsonObject.optDouble("Importe", 0.0);
                            String descripcion = jsonObject.optString("Descripcion", "");

                            fondos.add(new ModeloReporte(folio, fecha, importe, descripcion));

                        }

                    } catch (JSONException e) {
                    }

                    try {
                        // Obtener el array "Reporte_VentasCanceladas_Detalles" del JSON
                        jsonArray = jsonResponse.getJSONArray("Reporte_VentasCanceladas_Detalles");

                        // Recorrer el array y obtener los datos
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // The account number Cuenta becomes the folio of each cancelled sale
                            // line.
                            int folio = jsonObject.optInt("Cuenta", 0);
                            String fecha = jsonObject.optString("Fecha", "");
                            double total = jsonObject.optDouble("Total", 0.0);
                            double cantidad = jsonObject.optInt("Cantidad", 0);
                            String descripcion = jsonObject.optString("Descripcion", "");
                            double importe = jsonObject.optDouble("Importe", 0.0);

                            ventascanceladas.add(new ModeloVenta(folio, fecha, total, cantidad, descripcion, importe));

                        }

                    } catch (JSONException e) {
                    }

                    try {
                        // Obtener el array "Reporte_Gastos" del JSON
                        jsonArray = jsonResponse.getJSONArray("Reporte_Gastos");

                        // Recorrer el array y obtener los datos
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // The Gasto number becomes the folio. Observaciones and Descripcion
                            // are kept apart because the PDF shows both, the second as the expense
                            // type.
                            int folio = jsonObject.optInt("Gasto", 0);
                            String fecha = jsonObject.optString("Fecha", "");
                            double importe = jsonObject.optDouble("Importe", 0.0);
                            String observaciones = jsonObject.optString("Observaciones", "");
                            String descripcion = jsonObject.optString("Descripcion", "");

                            gastosticket.add(new ModeloGasto(folio, fecha, importe, observaciones, descripcion));

                        }

                    } catch (JSONException e) {
                    }

                    try {
                        // Obtener el array "Reporte_Ventas_Resumen" del JSON
                        jsonArray = jsonResponse.getJSONArray("Reporte_Ventas_Resumen");

                        // Recorrer el array y obtener los datos
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // These keys contain spaces and exact capitalisation and must match
                            // the server's names, because any mismatch yields 0.0 through
                            // optDouble without an error.
                            double fondo = jsonObject.optDouble("Fondos", 0.0);
                            double importecaja = jsonObject.optDouble("Importe Caja", 0.0);
                            double efectivoentregado = jsonObject.optDouble("Efectivo Entregado", 0.0);
                            double ventasefectivo = jsonObject.optDouble("Ventas efectivo", 0.0);
                            double ventastransferencia = jsonObject.optDouble("Ventas transferencia", 0.0);
                            double ventascheques = jsonObject.optDouble("Ventas cheques", 0.0);
                            double ventasotros = jsonObject.optDouble("Ventas otros", 0.0);
                            double ventasdebito = jsonObject.optDouble("Ventas tarjeta de debito", 0.0);
                            double ventascredito = jsonObject.optDouble("Ventas tarjeta de credito", 0.0);
                            double propinascredito = jsonObject.optDouble("Ventas propinas credito", 0.0);
                            double propinasdebito = jsonObject.optDouble("Ventas propinas debito", 0.0);
                            double ventascredito2 = jsonObject.optDouble("Ventas a credito", 0.0);
                            double abonoefectivo = jsonObject.optDouble("Abonos efectivo", 0.0);
                            double abonotransferencia = jsonObject.optDouble("Abonos transferencia", 0.0);
                            double abonocheque = jsonObject.optDouble("Abonos cheques", 0.0);
                            double abonootro = jsonObject.optDouble("Abonos otros", 0.0);
                            double abonodebito = jsonObject.optDouble("Abonos tarjeta de debito", 0.0);
                            double abonocredito = jsonObject.optDouble("Abonos tarjeta de credito", 0.0);
                            double retiro = jsonObject.optDouble("Retiros", 0.0);
                            double gastos = jsonObject.optDouble("Gastos", 0.0);
                            double devoluciones = jsonObject.optDouble("Devoluciones", 0.0);
                            double cuentascobrar = jsonObject.optDouble("Ventas Cuentas Cobrar", 0.0);

                            // Each row replaces ventasresumen, so the last row of the array
                            // becomes the summary that every total in this class reads.
                            ventasresumen = new ModeloReporteVentas(fondo, importecaja, efectivoentregado, ventasefectivo, ventastransferencia,
                                    ventascheques, ventasotros, ventasdebito, ventascredito,
                                    propinascredito, propinasdebito, ventascredito2, abonoefectivo,
                                    abonotransferencia, abonocheque, abonootro, abonodebito,
                                    abonocredito, retiro, gastos, devoluciones, cuentascobrar);
                        }

                    } catch (JSONException e) {
                    }

                    try {
                        // Obtener el array "ReporteTicket_Ventas_Contado" del JSON
                        jsonArray = jsonResponse.getJSONArray("ReporteTicket_Ventas_Contado");

                        // Recorrer el array y obtener los datos
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // Total and Producto are read as integers, while Importe stays a
                            // double; the ticket and report read each line's quantity and Importe.
                            int total = jsonObject.optInt("Total", 0);
                            int producto = jsonObject.optInt("Producto", 0);
                            String descripcion = jsonObject.optString("Descripcion", "");
                            double importe = jsonObject.optDouble("Importe", 0.0);

                            ticketscontado.add(new ModeloTicketsVenta(total, producto, descripcion, importe));

                        }

                    } catch (JSONException e) {
                    }

                    try {
                        // Obtener el array "ReporteTicket_Ventas_Credito" del JSON
                        jsonArray = jsonResponse.getJSONArray("ReporteTicket_Ventas_Credito");

                        // Recorrer el array y obtener los datos
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            int total = jsonObject.optInt("Total", 0);
                            int producto = jsonObject.optInt("Producto", 0);
                            String descripcion = jsonObject.optString("Descripcion", "");
                            double importe = jsonObject.optDouble("Importe", 0.0);

                            ticketscredito.add(new ModeloTicketsVenta(total, producto, descripcion, importe));

                        }

                    } catch (JSONException e) {
                    }

                    try {
                        // Obtener el array "Reporte_Deliver_Ticket" del JSON
                        jsonArray = jsonResponse.getJSONArray("Reporte_Deliver_Ticket");

                        // Recorrer el array y obtener los datos
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // Metodos must exist and hold at least one object. Otherwise
                            // getJSONArray or getJSONObject(0) throws, the loop stops, and the
                            // delivery rows after that point are not added.
                            JSONArray jsonArray2 = jsonObject.getJSONArray("Metodos");
                            JSONObject Jsonmetodos = jsonArray2.getJSONObject(0);

                            // Only the first payment method of each delivery is kept. The
                            // Liquidada text is passed as the last constructor argument, and the
                            // report code parses getLiquidada() as an integer.
                            int folio = jsonObject.optInt("Cuenta", 0);
                            String fecha = jsonObject.optString("Fecha", "");
                            double importe = jsonObject.optDouble("Importe", 0.0);
                            String descripcion = jsonObject.optString("Delivers", "");
                            String metodo_pago = jsonObject.optString("Liquidada", "");
                            int metodo_total = Jsonmetodos.optInt("Metodo_Pago", 0);
                            double metodo_importe = Jsonmetodos.optDouble("Importe", 0.0);

                            ticketsdeliver.add(new ModeloReporteMetodosPago(folio, fecha, importe, descripcion, metodo_total, metodo_importe, metodo_pago));

                        }

                    } catch (JSONException e) {
                    }

                    try {
                        // Obtener el array "Reporte_Obtener_Cajeros" del JSON
                        jsonArray = jsonResponse.getJSONArray("Reporte_Obtener_Cajeros");

                        // Recorrer el array y obtener los datos
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // Cashier rows have the same shape as the admin and waiter rows:
                            // amount collected, amount pending, and tips split by card type.
                            String usuario = jsonObject.optString("Usuario", "");
                            double cobrado = jsonObject.optDouble("Cobrado", 0);
                            double Pendiente = jsonObject.optDouble("Pendiente", 0);
                            double PropinacreditoRepre = jsonObject.optDouble("Propina_Credito", 0);
                            double PropinadebitoRepre = jsonObject.optDouble("Propina_Debito", 0);

                            //Obtener Cajeros
                            resumencajeros.add(new ModeloResumenEmpleado(usuario, cobrado, Pendiente, PropinacreditoRepre, PropinadebitoRepre));
                        }

                    } catch (JSONException e) {
                    }

                    try {
                        // Obtener el array "Reporte_Metodos_Pago" del JSON
                        jsonArray = jsonResponse.getJSONArray("Reporte_Metodos_Pago");

                        // Recorrer el array y obtener los datos
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // Each method keeps its ID text, its total and its description; the
                            // two trailing "0" arguments are fixed.
                            String id = jsonObject.optString("ID", "");
                            double idtotal = jsonObject.optDouble("Total_Importe", 0);
                            String descripcion = jsonObject.optString("Descripcion", "");

                            //Obtener los metodos de pago
                            arrayMetodosPago.add(new ModeloMetodosPago(id, idtotal, descripcion, "0", "0"));
                        }

                    } catch (JSONException e) {
                    }
                    //cerrar dialogo de proceso
                    DialogUtils.dismissProgressDialog(activity);
                    // A ticket format goes to the printer when impreso is true, or to
                    // CrearTiketPDF otherwise. Other formats build a PDF unless banderaExce asks
                    // for Excel. The progress dialog is already closed at this point, and creaPDF
                    // closes it again after building.
                    if (formatoTicket) {
                        if (impreso) {
                            printerDriver.printTicket(Crear_Nota(), activity, false, false, true, true);
                        } else {
                            CrearTiketPDF(Crear_Nota());
                        }
                    } else {
                        if (!banderaExce) {
                            //Crear el PDF
                            creaPDF();
                        } else {
                            GenerarExcel();
                            // The flag is cleared after the export; seleccion sets it again for
                            // every new choice.
                            banderaExce = false;
                        }
                    }
                },

                //error con VolleySingleton
                error -> {
                    // A network or server failure closes the dialog and shows the error text, and
                    // no output is produced.
                    DialogUtils.dismissProgressDialog(activity);
                    Toast.makeText(activity, "Hubo un problema con ObtenerDatosReporteCortes:" + error.toString(), Toast.LENGTH_SHORT).show();
                }
        ) {
            //Se agregan lo parametros para el webservice
            @Override
            protected Map<String, String> getParams() {
                // This endpoint takes the database under the lowercase key basedatos.
                Map<String, String> params = new HashMap<>();
                params.put("basedatos", basedatos);
                params.put("Usuario", usuarioAuxiliar);
                // Each bound is cut to 21 characters: yyyyMMdd HH:mm:ss.SSSSSS, which is 24
                // characters, is sent as yyyyMMdd HH:mm:ss.SSS. An open closing's end built in
                // seleccion already has exactly 21 characters, and shorter text would make
                // substring throw.
                params.put("Inicio", inicioAux.substring(0, 21));
                params.put("Final", finAux.substring(0, 21));
                return params;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);

    }

    /**
     * * @return Null
     *
     * @Description Metodo el cual me despliega la lista de los cortes
     */

    @SuppressLint("NotifyDataSetChanged")
    public void ObtenerWebServiceCortes() {
        //Abre dialogo de progreso
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");

        //inicio del webservice
        datosReporteVentas.clear();
        // Loads the current user's closings from GET_cortes, sending Admin_Menu.usuario_aux, after
        // clearing the adapter rows and the parallel lists. It runs at start and on
        // pull-to-refresh. The progress dialog and the refresh spinner are closed on every path,
        // including the empty-result, bad-JSON and request-error branches.
        inicio.clear();
        users.clear();
        fin.clear();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, GET_cortes,  response -> {
            JSONObject jsonResponse;
            try {
                jsonResponse = new JSONObject(response);
                JSONArray jsonArray = jsonResponse.getJSONArray("Cortes");

                // An empty array empties the visible list through notifyDataSetChanged and returns
                // before the later steps.
                if (jsonArray.length() == 0) {
                    Toast.makeText(activity, "No Existen Cortes ", Toast.LENGTH_SHORT).show();
                    DialogUtils.dismissProgressDialog(activity);
                    swipeRefresh.setRefreshing(false);
                    adaptadorReporteVentas.notifyDataSetChanged();
                    return;
                } else {
                    //Obtener los Cortes
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // The raw stamp, fraction included, is stored in inicio for the report
                        // request. The adapter row gets only the part before the first dot.
                        inicio.add(jsonObject.getJSONObject("Inicio").getString("date"));

                        String fechaInicio = jsonObject.getJSONObject("Inicio").getString("date");
                        String[] fechaInicioi = fechaInicio.split("\\.");

                        String cerro = jsonObject.getString("Cerro");
                        users.add(jsonObject.getString("Usuario"));
                        String usuario = jsonObject.getString("Usuario");

                        // org.json's getString returns the text "null" for a JSON null, so an open
                        // closing is detected by comparing with that text. fin then stores "null",
                        // which seleccion replaces with the current time.
                        if (cerro.equals("null")) {
                            String[] fechaCorti2 = new String[]{"null"};
                            datosReporteVentas.add(new datosReporteVentas(usuario, fechaInicioi[0], fechaCorti2[0]));
                            fin.add("null");
                        } else {
                            String fechaCorti = jsonObject.getJSONObject("Cerro").getString("date");
                            String[] fechaCorti2 = fechaCorti.split("\\.");
                            datosReporteVentas.add(new datosReporteVentas(usuario, fechaInicioi[0], fechaCorti2[0]));
                            fin.add(jsonObject.getJSONObject("Cerro").getString("date"));

                        }
                    }

                    swipeRefresh.setRefreshing(false);
                }
            } catch (JSONException e) {
                Toast.makeText(activity, "Error: " + e, Toast.LENGTH_LONG).show();
                swipeRefresh.setRefreshing(false);

            }
            swipeRefresh.setRefreshing(false);

            DialogUtils.dismissProgressDialog(activity);
            if (!general.isEmpty()) {

                Toast.makeText(activity, "No tiene cortes cerrados", Toast.LENGTH_SHORT).show();
            }
            // The adapter is notified after the loop, so rows appended to the shared list appear
            // together.
            adaptadorReporteVentas.notifyDataSetChanged();

        }, error -> {
            error.printStackTrace();
            swipeRefresh.setRefreshing(false);
            DialogUtils.dismissProgressDialog(activity);

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // This endpoint takes the database under the key BaseDatos, with a capital B,
                // unlike the report request.
                params.put("BaseDatos", basedatos);
                params.put("Usuario", Admin_Menu.usuario_aux);

                return params;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);

    }

    /**
     * Loads the closings between fechaI and fechaF, both yyyyMMdd text, into the same lists that
     * ObtenerWebServiceCortes fills. In this activity it is called only after
     * verificarExistenciaCortesFecha has found rows. It refreshes the screen by reattaching the
     * adapter, or by detaching it when nothing came back.
     */
    @SuppressLint({"NotifyDataSetChanged", "SetTextI18n"})
    void ObtenerWebServiceCortesFecha() {

        //inicio del webservice
        datosReporteVentas.clear();
        inicio.clear();
        users.clear();
        fin.clear();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.puntoventa.example/wbs/buscarcortesfiltrado.php",  response -> {
            JSONObject jsonResponse;
            try {
                jsonResponse = new JSONObject(response);
                JSONArray jsonArray = jsonResponse.getJSONArray("Cortes");
                //Obtener los Cortes
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String InicioCortes = jsonObject.getJSONObject("Inicio").getString("date");


                    //Splits para mostrar los inciios
                    String[] inicioSplit = InicioCortes.split("\\.");

                    String Cerro = jsonObject.getString("Cerro");
                    String Usuario = jsonObject.getString("Usuario");
                    inicio.add(InicioCortes);
                    users.add(Usuario);
                    // Open closings are detected with the same "null" text check, and their end
                    // shows as "null" in the row.
                    if ("null".equals(Cerro)) {
                        fin.add("null");
                        datosReporteVentas.add(new datosReporteVentas(Usuario, inicioSplit[0], "null"));
                    } else {
                        String finCerro = jsonObject.getJSONObject("Cerro").getString("date");
                        fin.add(finCerro);

                        //Splits para mostrar los fines
                        String[] cerroSplit = finCerro.split("\\.");

                        datosReporteVentas.add(new datosReporteVentas(Usuario, inicioSplit[0], cerroSplit[0]));
                    }

                }
                DialogUtils.dismissProgressDialog(activity);

                // An empty result detaches the adapter so the list shows nothing. Otherwise
                // setting the adapter again makes the RecyclerView rebind to the refilled
                // datosReporteVentas.
                if (datosReporteVentas.isEmpty()) {
                    lista.setAdapter(null);
                    Toast.makeText(activity, "No tiene cortes cerrados", Toast.LENGTH_SHORT).show();
                } else {
                    lista.setAdapter(adaptadorReporteVentas);
                }
                swipeRefresh.setRefreshing(false);
            } catch (JSONException e) {
                Toast.makeText(activity, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                swipeRefresh.setRefreshing(false);

            }

        }, error -> {
            error.printStackTrace();
            swipeRefresh.setRefreshing(false);

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("BaseDatos", basedatos);
                params.put("Inicio", fechaI);
                params.put("Final", fechaF);
                return params;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);

    }

    /**
     * Queries the filter endpoint once only to learn whether any closing falls in the range. Only
     * a non-empty Cortes array leads to the second request that loads the rows. A missing, null or
     * empty Cortes shows the same message and leaves the current list as it is.
     */
    private void verificarExistenciaCortesFecha(String fechai, String fechaf) {
        //Verifica que existan cortes en el rango de fechas antes de cargarlos
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.puntoventa.example/wbs/buscarcortesfiltrado.php",  response -> {
            try {
                JSONObject jsonResponse = new JSONObject(response);

                // Verificar si existe el campo "Cortes" y si no está vacío
                if (jsonResponse.has("Cortes") && !jsonResponse.isNull("Cortes")) {
                    JSONArray jsonArray = jsonResponse.getJSONArray("Cortes");

                    if (jsonArray.length() != 0) {
                        // ObtenerWebServiceCortesFecha only queues a request, so the adapter is
                        // detached right away and stays detached until that response reattaches
                        // it.
                        ObtenerWebServiceCortesFecha();
                        lista.setAdapter(null);
                    } else {
                        Toast.makeText(activity, "No existen Cortes en el rango de fechas", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Si no existen cortes, mostrar mensaje de advertencia
                    Toast.makeText(activity, "No existen Cortes en el rango de fechas", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // Manejar error de parsing
                Toast.makeText(activity, "Error al verificar los cortes", Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            error.printStackTrace();
            Toast.makeText(activity, "Error en la solicitud", Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("BaseDatos", basedatos);
                params.put("Inicio", fechai);
                params.put("Final", fechaf);
                return params;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * DatePickerDialog
     */

    public String twoDigits(int n) {
        // Pads values below 10 with a leading zero: 7 becomes "07", while 12 and a four-digit year
        // stay unchanged.
        if (n <= 9) {
            return "0" + n;
        } else return String.valueOf(n);
    }

    /**
     * @return Null
     * @Description Metodo que crea y estructura el pdf utilizando los metodos de la clase "PlantillaPDF".
     */

    private void creaPDF() {
        // Builds the full PDF report: header paragraphs, the ReporteCortes body, then closing the
        // document, dismissing the progress dialog and opening the viewer. The document must be
        // open before ReporteCortes writes and closed before viewPDF and NombrePDF are used.
        plantillaPDF = new PlantillaPDF(activity, "Corte de Caja");
        plantillaPDF.openDocument();
        plantillaPDF.addMetaData("ReporteAdmin", "Reporte", "Mario");
        plantillaPDF.addTitle("Reporte de Ventas", "", formattedDate);
        // fechaCorta keeps the first 17 characters, so a stored bound yyyyMMdd HH:mm:ss.SSSSSS
        // prints as yyyyMMdd HH:mm:ss.
        plantillaPDF.addParagraph("Fecha de Inicio: " + fechaCorta(fechaMostrari));
        plantillaPDF.addParagraph("Fecha de Término: " + fechaCorta(fechaMostrarf));
        plantillaPDF.addParagraph("Corte de: " + usuarioAuxiliar);
        ReporteCortes();
        plantillaPDF.closeDocument();
        DialogUtils.dismissProgressDialog(activity);
        plantillaPDF.viewPDF();
        // Sharing is offered only below Android R. On newer versions the viewer opened above is
        // the only output.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            share.Compartir(this, plantillaPDF.NombrePDF());
        }

    }

    /**
     * Every section of the corte is written either to plantillaPDF or, when banderaexcel is set,
     * to excel, using the lists filled by ObtenerDatosReporteCortes. Each section appears only
     * when its list is non-empty, except the totals, sales summary and interpretation blocks,
     * which are always written. ventasresumen and resumenrepartos must be non-null.
     */
    public void ReporteCortes() {

        // The totals are gathered first, from the item lists and from ventasresumen, and the
        // sections are written after that. The locals declared here feed both the opening totals
        // table and the closing interpretation table.
        double totalcontado = 0.0, totalcredito = 0.0, totalreparto = 0.0, totalventas, totaldocumentos, descuento, totaltarjetas,
                efectivorestante, totalfondos = 0.0, totalpedidoscancelados = 0.0, totalventascanceladas = 0.0, fondo, propinascredito, propinasdebito, totalpropinas, ventasefectivo,
                abonoefectivo, retiro, gastos, devoluciones, ventascredito, ventasdebito, abonodebito, abonocredito, efectivoentregado, repartosPlataformas,
                ventastrans, abonotrans, ventascheques, abonocheques, ventasotros, cuentascobrar, abonootro;
        //obtener los importes
        for (int i = 0; i < ticketscontado.size(); i++) {
            totalcontado = totalcontado + ticketscontado.get(i).getImporte();
        }
        for (int i = 0; i < ticketscredito.size(); i++) {
            totalcredito = totalcredito + ticketscredito.get(i).getImporte();
        }
        // Delivery rows whose Liquidada parses to 3 are left out of totalreparto. getLiquidada
        // must hold integer text, because Integer.parseInt throws otherwise.
        for (int i = 0; i < ticketsdeliver.size(); i++) {
            if (Integer.parseInt(ticketsdeliver.get(i).getLiquidada()) == 3) {

            } else {
                totalreparto = totalreparto + ticketsdeliver.get(i).getImporte();
            }
        }
        for (int i = 0; i < fondos.size(); i++) {
            totalfondos = totalfondos + fondos.get(i).getImporte();
        }
        for (int i = 0; i < pedidocancelado.size(); i++) {
            totalpedidoscancelados = totalpedidoscancelados + pedidocancelado.get(i).getImporte();
        }
        for (int i = 0; i < ventascanceladas.size(); i++) {
            totalventascanceladas = totalventascanceladas + ventascanceladas.get(i).getImporte();
        }
        //descuentos totales para calculo
        descuento = descuentostotal.getDescuento();
        //Obtener Resumen de ventas totales
        totalventas = totalcontado + totalcredito + totalreparto;

        //obtener total de los modelos
        fondo = ventasresumen.getFondo();
        propinascredito = ventasresumen.getPropinascredito();
        propinasdebito = ventasresumen.getPropinasdebito();
        totalpropinas = propinasdebito + propinascredito;
        ventasefectivo = ventasresumen.getVentasefectivo();
        abonoefectivo = ventasresumen.getAbonoefectivo();
        retiro = ventasresumen.getRetiro();
        gastos = ventasresumen.getGastos();
        devoluciones = ventasresumen.getDevoluciones();
        ventasdebito = ventasresumen.getVentasdebito();
        abonodebito = ventasresumen.getAbonodebito();
        ventascredito = ventasresumen.getVentascredito();
        abonocredito = ventasresumen.getAbonocredito();
        // The card total joins debit and credit sales with debit and credit payments. Tips are
        // kept apart in totalpropinas and subtracted on their own.
        totaltarjetas = ventasdebito + abonodebito + ventascredito + abonocredito;
        ventastrans = ventasresumen.getVentastrans();
        abonotrans = ventasresumen.getAbonotrans();
        ventascheques = ventasresumen.getVentascheques();
        abonocheques = ventasresumen.getAbonocheque();
        ventasotros = ventasresumen.getVentasotros();
        cuentascobrar = ventasresumen.getCuentascobrar();
        abonootro = ventasresumen.getAbonootro();
        // Platform deliveries come from the Apps text of resumenrepartos, converted with
        // StringParseToDouble. Interpretacion sums the non-internal repartoimporte rows instead.
        repartosPlataformas = Herramientas.StringParseToDouble(resumenrepartos.getApps());

        // Documents add transfer, cheque, other and receivable amounts plus the credit-ticket
        // total. Then cash left in the drawer is computed: sales 1000, fondo 200, fund entries 50
        // and cash payments 30 give 1280; withdrawals 100, expenses 40, returns 10, tips 20, cards
        // 300, documents 150 and platforms 60 take off 680, leaving 600.
        efectivoentregado = ventasresumen.getEfectivoentregado();
        //total documentos
        totaldocumentos = ventastrans + abonotrans + ventascheques + abonocheques + ventasotros + cuentascobrar + abonootro + totalcredito;
        // lo que debe haber en caja
        efectivorestante = totalventas + fondo + totalfondos + abonoefectivo - retiro - gastos - devoluciones - totalpropinas - totaltarjetas - totaldocumentos - repartosPlataformas;
        // One list is reused for every table below. Most sections clear it before adding their own
        // rows, so its contents belong to the section being written.
        ArrayList<String[]> dataList = new ArrayList<>();

        //Total efectivo restante
        if (!banderaexcel) {
            plantillaPDF.addParagraph("");
            plantillaPDF.TotalesTitulos(new String[]{"Concepto", "Monto"}, dataList);
            // Each createTableTotales call adds one concept-and-amount row; the amount is
            // formatted by StringFormatterNumber and prefixed with a dollar sign.
            String[] head = new String[]{"Total de Reparto ", "$" + Herramientas.StringFormatterNumber(totalreparto)};
            plantillaPDF.createTableTotales(head, dataList);
            head = new String[]{"Total de Documentos ", "$" + Herramientas.StringFormatterNumber(totaldocumentos)};
            plantillaPDF.createTableTotales(head, dataList);
            head = new String[]{"Total de Tarjetas ", "$" + Herramientas.StringFormatterNumber(totaltarjetas)};
            plantillaPDF.createTableTotales(head, dataList);
            head = new String[]{"Efectivo Restante en Caja ", "$" + Herramientas.StringFormatterNumber(efectivorestante)};
            plantillaPDF.createTableTotales(head, dataList);
            head = new String[]{"Total de Propinas ", "$" + Herramientas.StringFormatterNumber(totalpropinas)};
            plantillaPDF.createTableTotales(head, dataList);
        } else {
            // The Excel branch writes the same five totals through TablaInter, with a colon after
            // each label and no dollar sign.
            excel.Datos("");
            excel.TablaTitInt(dataList, "Concepto", "Monto");
            excel.TablaInter(dataList, "Total de Reparto: ", Herramientas.StringFormatterNumber(totalreparto));
            excel.TablaInter(dataList, "Total de Documentos: ", Herramientas.StringFormatterNumber(totaldocumentos));
            excel.TablaInter(dataList, "Total de Tarjetas: ", Herramientas.StringFormatterNumber(totaltarjetas));
            excel.TablaInter(dataList, "Efectivo Restante en Caja: ", Herramientas.StringFormatterNumber(efectivorestante));
            excel.TablaInter(dataList, "Total de Propinas: ", Herramientas.StringFormatterNumber(totalpropinas));
        }

        //Ventas Reparto
        if (!ticketsdeliver.isEmpty()) {
            if (!banderaexcel) {
                plantillaPDF.addParagraph("");
            } else {
                excel.Datos("");
            }

            // Runs of consecutive rows with the same Delivers text are summed into one row per
            // run. For rows A 100, A 50, B 30, the loop emits A with 150 when B starts and B with
            // 30 at the last index; if A appeared again later it would get a second row.
            String delivers = "";
            String[] head;
            double totalventasreparto = 0.0;
            for (int i = 0; i < ticketsdeliver.size(); i++) {
                if (!delivers.equals(ticketsdeliver.get(i).getDescripcion())) {

                    if (!delivers.isEmpty()) {
                        head = new String[]{delivers, Herramientas.StringFormatterNumber(totalventasreparto)};
                        dataList.add(head);
                    }
                    delivers = ticketsdeliver.get(i).getDescripcion();
                    totalventasreparto = 0.0;
                }
                totalventasreparto += ticketsdeliver.get(i).getImporte();
                // The last run has no following change to flush it, so it is emitted when the
                // index reaches the end of the list.
                if (i == ticketsdeliver.size() - 1) {
                    head = new String[]{delivers, Herramientas.StringFormatterNumber(totalventasreparto)};
                    dataList.add(head);
                }
            }
            if (!banderaexcel) {
                plantillaPDF.createTable2(new String[]{"Repartidor", "Monto"}, dataList);
            } else {
                excel.Tabla2(dataList, "Repartidor", "Monto");
            }

        }


        // The sales summary is written whether or not any sale rows exist, showing the values from
        // ventasresumen, which are zero when nothing was sold.
        if (!banderaexcel) {
            plantillaPDF.addParagraph("");
            plantillaPDF.TotalesTitulos(new String[]{"Resumen de Ventas", "Monto"}, dataList);
            String[] head = new String[]{"Ventas en efectivo ", "$" + Herramientas.StringFormatterNumber(ventasefectivo)};
            plantillaPDF.createTableTotales(head, dataList);
            head = new String[]{"Ventas por transferencia ", "$" + Herramientas.StringFormatterNumber(ventastrans)};
            plantillaPDF.createTableTotales(head, dataList);
            head = new String[]{"Ventas con tarjeta de debito ", "$" + Herramientas.StringFormatterNumber(ventasdebito)};
            plantillaPDF.createTableTotales(head, dataList);
            head = new String[]{"Propina con tarjeta de debito ", "$" + Herramientas.StringFormatterNumber(propinasdebito)};
            plantillaPDF.createTableTotales(head, dataList);
            head = new String[]{"Ventas con tarjeta de credito ", "$" + Herramientas.StringFormatterNumber(ventascredito)};
            plantillaPDF.createTableTotales(head, dataList);
            head = new String[]{"Propina con tarjeta de credito ", "$" + Herramientas.StringFormatterNumber(propinascredito)};
            plantillaPDF.createTableTotales(head, dataList);
            head = new String[]{"Retiros ", "$" + Herramientas.StringFormatterNumber(retiro)};
            plantillaPDF.createTableTotales(head, dataList);
            head = new String[]{"Gastos ", "$" + Herramientas.StringFormatterNumber(gastos)};
            plantillaPDF.createTableTotales(head, dataList);
            head = new String[]{"Efectivo Entregado ", "$" + Herramientas.StringFormatterNumber(efectivoentregado)};
            plantillaPDF.createTableTotales(head, dataList);
        } else {
            // The Excel branch empties dataList before its summary table. The PDF branch passes
            // the list on as the previous section left it.
            dataList.clear();
            excel.Datos("");
            excel.TablaTitInt(dataList, "Resumen de Ventas", "Monto");
            excel.TablaInter(dataList, "Ventas por Efectivo: ", Herramientas.StringFormatterNumber(ventasefectivo));
            excel.TablaInter(dataList, "Ventas por transferencia: ", Herramientas.StringFormatterNumber(ventastrans));
            excel.TablaInter(dataList, "Ventas con tarjeta de debito: ", Herramientas.StringFormatterNumber(ventasdebito));
            excel.TablaInter(dataList, "Propina con tarjeta de debito: ", Herramientas.StringFormatterNumber(propinasdebito));
            excel.TablaInter(dataList, "Ventas con tarjeta de credito: ", Herramientas.StringFormatterNumber(ventascredito));
            excel.TablaInter(dataList, "Propina con tarjeta de credito: ", Herramientas.StringFormatterNumber(propinascredito));
            excel.TablaInter(dataList, "Retiros: ", Herramientas.StringFormatterNumber(retiro));
            excel.TablaInter(dataList, "Gastos: ", Herramientas.StringFormatterNumber(gastos));
            excel.TablaInter(dataList, "Efectivo Entregado: ", Herramientas.StringFormatterNumber(efectivoentregado));
        }
        // Cash sales table: one row per line, plus a total summed while the rows are built.
        if (!ticketscontado.isEmpty()) {
            if (!banderaexcel) {
                plantillaPDF.addParagraph("");
                plantillaPDF.addParagraph1("VENTAS A CONTADO");
            } else {
                excel.Datos("");
                excel.TitulosVenta("VENTAS A CONTADO");
            }
            String[] head;
            dataList.clear();
            double totalventa = 0.0;
            for (int i = 0; i < ticketscontado.size(); i++) {
                totalventa = totalventa + ticketscontado.get(i).getImporte();
                head = new String[]{Herramientas.StringFormatterNumber(ticketscontado.get(i).getCantidad()),
                        ticketscontado.get(i).getDescripcion(),
                        Herramientas.StringFormatterNumber(ticketscontado.get(i).getImporte())};
                dataList.add(head);
            }
            if (!banderaexcel) {
                plantillaPDF.createTable(new String[]{"Cantidad", "Descripcion", "Importe"}, dataList);
                // The total is concatenated as a plain double, so 150.5 prints as TOTAL:150.5,
                // without the number formatting used in the rows.
                plantillaPDF.addParagraph1("TOTAL:" + totalventa);
            } else {
                // In Excel the total line is written before the table, the reverse of the PDF
                // order.
                excel.TitulosVenta("TOTAL:" + totalventa);
                excel.Tabla(dataList, "Cantidad", "Descripcion", "Importe");
            }
        }

        if (!ticketscredito.isEmpty()) {
            if (!banderaexcel) {
                plantillaPDF.addParagraph("");
                plantillaPDF.addParagraph1("VENTAS A CREDITO");
            } else {
                excel.Datos("");
                excel.TitulosVenta("VENTAS A CREDITO");
            }
            String[] head;
            dataList.clear();
            double totalventa = 0.0;
            for (int i = 0; i < ticketscredito.size(); i++) {
                totalventa = totalventa + ticketscredito.get(i).getImporte();
                head = new String[]{Herramientas.StringFormatterNumber(ticketscredito.get(i).getCantidad()),
                        ticketscredito.get(i).getDescripcion(),
                        Herramientas.StringFormatterNumber(ticketscredito.get(i).getImporte())};
                dataList.add(head);
            }
            if (!banderaexcel) {
                plantillaPDF.createTable(new String[]{"Cantidad", "Descripcion", "Importe"}, dataList);
                plantillaPDF.addParagraph1("TOTAL:" + totalventa);
            } else {
                excel.TitulosVenta("TOTAL:" + totalventa);
                excel.Tabla(dataList, "Cantidad", "Descripcion", "Importe");
            }
        }

        // Delivery tickets are grouped by Delivers: a change of text flushes the previous group's
        // table and subtotal, and the last index flushes the final group. totalx sums every row,
        // including those that totalreparto skips for Liquidada 3, so the Total de Reparto here
        // can exceed the earlier figure.
        if (!ticketsdeliver.isEmpty()) {
            if (!banderaexcel) {
                plantillaPDF.addParagraph("");
                plantillaPDF.addParagraph("VENTAS POR REPARTO TICKET");
            } else {
                excel.Datos("");
                excel.TitulosVenta("VENTAS POR REPARTO TICKET");
            }
            String[] head;
            dataList.clear();
            String descripcion_group = "";
            double totalventa = 0.0, totalx = 0.0;

            for (int i = 0; i < ticketsdeliver.size(); i++) {
                totalx = totalx + ticketsdeliver.get(i).getImporte();
                if (!descripcion_group.equals(ticketsdeliver.get(i).getDescripcion())) {
                    if (!descripcion_group.isEmpty()) {
                        if (!banderaexcel) {
                            plantillaPDF.addParagraph(descripcion_group);
                            plantillaPDF.createTable(new String[]{"Folio", "Fecha", "Importe"}, dataList);
                            plantillaPDF.addParagraph("Total: " + totalventa);
                        } else {
                            excel.Datos(descripcion_group);
                            excel.TitulosVenta("TOTAL:" + totalventa);
                            excel.Tabla(dataList, "Folio", "Fecha", "Importe");
                        }

                    }
                    descripcion_group = ticketsdeliver.get(i).getDescripcion();
                    dataList.clear();
                    totalventa = 0.0;
                }
                totalventa += ticketsdeliver.get(i).getImporte();
                // Fecha holds the JSON text of the date object, which formatearFechaDesdeJSON
                // turns into yyyy-MM-dd HH:mm:ss, or into an empty string when it cannot be
                // parsed.
                head = new String[]{String.valueOf(ticketsdeliver.get(i).getFolio()), formatearFechaDesdeJSON(ticketsdeliver.get(i).getFecha()),
                        Herramientas.StringFormatterNumber(ticketsdeliver.get(i).getImporte())};
                dataList.add(head);
                if (i == ticketsdeliver.size() - 1) {
                    if (!banderaexcel) {
                        plantillaPDF.addParagraph(descripcion_group);
                        plantillaPDF.createTable(new String[]{"Folio", "Fecha", "Importe"}, dataList);
                        plantillaPDF.addParagraph("Total: " + totalventa);
                    } else {
                        excel.Datos(descripcion_group);
                        excel.TitulosVenta("TOTAL:" + totalventa);
                        excel.Tabla(dataList, "Folio", "Fecha", "Importe");
                    }

                }
            }
            if (!descripcion_group.isEmpty()) {
                if (!banderaexcel) {
                    plantillaPDF.addParagraph("Total de Reparto: " + totalx);
                } else {
                    excel.Datos("Total de Reparto: " + totalx);
                }

            }
        }


        // The same grouping as the ticket table above, but keyed by getDelivers and with quantity
        // and description columns.
        if (!resumendeliverdetallado.isEmpty()) {
            if (!banderaexcel) {
                plantillaPDF.addParagraph("");
                plantillaPDF.addParagraph("VENTAS POR REPARTO DETALLADO");
            } else {
                excel.Datos("");
                excel.TitulosVenta("VENTAS POR REPARTO DETALLADO");
            }
            String[] head;

            dataList.clear();
            String descripcion_group = "";
            double totalventa = 0.0, totalx = 0.0;

            for (int i = 0; i < resumendeliverdetallado.size(); i++) {
                totalx = totalx + resumendeliverdetallado.get(i).getImporte();
                if (!descripcion_group.equals(resumendeliverdetallado.get(i).getDelivers())) {
                    if (!descripcion_group.isEmpty()) {
                        if (!banderaexcel) {
                            plantillaPDF.addParagraph(descripcion_group);
                            plantillaPDF.createTable(new String[]{"Cantidad", "Descripcion", "Importe"}, dataList);
                            plantillaPDF.addParagraph("Total: " + totalventa);
                        } else {
                            excel.Datos(descripcion_group);
                            excel.TitulosVenta("TOTAL:" + totalventa);
                            excel.Tabla(dataList, "Cantidad", "Descripcion", "Importe");
                        }

                    }
                    descripcion_group = resumendeliverdetallado.get(i).getDelivers();
                    dataList.clear();
                    totalventa = 0.0;
                }
                totalventa += resumendeliverdetallado.get(i).getImporte();
                head = new String[]{Herramientas.StringFormatterNumber(resumendeliverdetallado.get(i).getCantidad()),
                        resumendeliverdetallado.get(i).getDescripcion(),
                        Herramientas.StringFormatterNumber(resumendeliverdetallado.get(i).getImporte())};
                dataList.add(head);
                if (i == resumendeliverdetallado.size() - 1) {
                    if (!banderaexcel) {
                        plantillaPDF.addParagraph(descripcion_group);
                        plantillaPDF.createTable(new String[]{"Cantidad", "Descripcion", "Importe"}, dataList);
                        plantillaPDF.addParagraph("Total: " + totalventa);
                    } else {
                        excel.Datos(descripcion_group);
                        excel.TitulosVenta("TOTAL:" + totalventa);
                        excel.Tabla(dataList, "Cantidad", "Descripcion", "Importe");
                    }

                }
            }
            if (!descripcion_group.isEmpty()) {
                if (!banderaexcel) {
                    plantillaPDF.addParagraph("Total de Reparto: " + totalx);
                } else {
                    excel.Datos("Total de Reparto: " + totalx);
                }

            }
        }
        // Returns table. The return date is shown as received here, while the ticket version
        // passes it through formatearFechaDesdeJSON.
        if (!devolucionesmodel.isEmpty()) {
            String[] head;
            if (!banderaexcel) {
                plantillaPDF.addParagraph("");
                plantillaPDF.addParagraph1("DEVOLUCIONES");
            } else {
                excel.Datos("");
                excel.TitulosVenta("DEVOLUCIONES");
            }

            dataList.clear();
            double totalventa = 0.0;
            for (int i = 0; i < devolucionesmodel.size(); i++) {
                totalventa = totalventa + devolucionesmodel.get(i).getImporte();
                head = new String[]{
                        String.valueOf(devolucionesmodel.get(i).getCuenta()),
                        Herramientas.StringFormatterNumber(devolucionesmodel.get(i).getCantidad()),
                        Herramientas.StringFormatterNumber(devolucionesmodel.get(i).getImporte()),
                        devolucionesmodel.get(i).getDescripcion(),
                        devolucionesmodel.get(i).getFechadevolucion()
                };
                dataList.add(head);
            }
            if (!banderaexcel) {
                plantillaPDF.createTable(new String[]{"Cuenta", "Cantidad", "Importe", "Descripcion", "Fecha"}, dataList);
                plantillaPDF.addParagraph1("TOTAL:" + totalventa);
            } else {
                excel.TitulosVenta("TOTAL:" + totalventa);
                excel.Tabla(dataList, "Cuenta", "Cantidad", "Importe", "Descripcion", "Fecha");
            }
        }
        // Payments on account, one row each. The date is formatted from the JSON text, and alias
        // and reference are shown as stored.
        if (!reporteabono.isEmpty()) {
            String[] head;
            if (!banderaexcel) {
                plantillaPDF.addParagraph("");
                plantillaPDF.addParagraph1("ABONOS");
            } else {
                excel.Datos("");
                excel.TitulosVenta("ABONOS");
            }

            dataList.clear();
            double totalventa = 0.0;
            for (int i = 0; i < reporteabono.size(); i++) {
                totalventa = totalventa + reporteabono.get(i).getImporte();
                head = new String[]{
                        formatearFechaDesdeJSON(reporteabono.get(i).getFecha()),
                        reporteabono.get(i).getCuenta(),
                        Herramientas.StringFormatterNumber(reporteabono.get(i).getImporte()),
                        reporteabono.get(i).getAlias(),
                        reporteabono.get(i).getReferencia()
                };
                dataList.add(head);
            }
            if (!banderaexcel) {
                plantillaPDF.createTable(new String[]{"Fecha", "Cuenta", "Importe", "Alias", "Referencia"}, dataList);
                plantillaPDF.addParagraph1("TOTAL:" + totalventa);
            } else {
                excel.TitulosVenta("TOTAL:" + totalventa);
                excel.Tabla(dataList, "Fecha", "Cuenta", "Importe", "Alias", "Referencia");
            }
        }
        // this.retiro names the list field, because the local double retiro declared at the top of
        // the method shadows it.
        if (!this.retiro.isEmpty()) {
            String[] head;
            if (!banderaexcel) {
                plantillaPDF.addParagraph("");
                plantillaPDF.addParagraph1("RETIROS");
            } else {
                excel.Datos("");
                excel.TitulosVenta("RETIROS");
            }

            dataList.clear();
            double totalventa = 0.0;
            for (int i = 0; i < this.retiro.size(); i++) {
                totalventa = totalventa + this.retiro.get(i).getImporte();
                head = new String[]{
                        String.valueOf(this.retiro.get(i).getFolio()),
                        formatearFechaDesdeJSON(this.retiro.get(i).getFecha()),
                        Herramientas.StringFormatterNumber(this.retiro.get(i).getImporte()),
                        this.retiro.get(i).getDescripcion()
                };
                dataList.add(head);
            }
            if (!banderaexcel) {
                plantillaPDF.createTable(new String[]{"Folio", "Fecha", "Importe", "Observaciones"}, dataList);
                plantillaPDF.addParagraph1("TOTAL:" + totalventa);
            } else {
                excel.TitulosVenta("TOTAL:" + totalventa);
                excel.Tabla(dataList, "Folio", "Fecha", "Importe", "Observaciones");
            }
        }
        // The fund table puts Descripcion before Importe, unlike the withdrawal and expense
        // tables.
        if (!fondos.isEmpty()) {
            String[] head;
            if (!banderaexcel) {
                plantillaPDF.addParagraph("");
                plantillaPDF.addParagraph1("FONDOS");
            } else {
                excel.Datos("");
                excel.TitulosVenta("FONDOS");
            }

            dataList.clear();
            double totalventa = 0.0;
            for (int i = 0; i < fondos.size(); i++) {
                totalventa = totalventa + fondos.get(i).getImporte();
                head = new String[]{
                        String.valueOf(fondos.get(i).getFolio()),
                        formatearFechaDesdeJSON(fondos.get(i).getFecha()),
                        fondos.get(i).getDescripcion(),
                        Herramientas.StringFormatterNumber(fondos.get(i).getImporte())
                };
                dataList.add(head);
            }
            if (!banderaexcel) {
                plantillaPDF.createTable(new String[]{"Folio", "Fecha", "Descripcion", "Importe"}, dataList);
                plantillaPDF.addParagraph1("TOTAL:" + totalventa);
            } else {
                excel.TitulosVenta("TOTAL:" + totalventa);
                excel.Tabla(dataList, "Folio", "Fecha", "Descripcion", "Importe");
            }

        }
        if (!ventascanceladas.isEmpty()) {
            String[] head;
            if (!banderaexcel) {
                plantillaPDF.addParagraph("");
                plantillaPDF.addParagraph1("VENTAS CANCELADAS");
            } else {
                excel.Datos("");
                excel.TitulosVenta("VENTAS CANCELADAS");
            }

            dataList.clear();
            double totalventa = 0.0;
            for (int i = 0; i < ventascanceladas.size(); i++) {
                totalventa = totalventa + ventascanceladas.get(i).getImporte();
                head = new String[]{
                        String.valueOf(ventascanceladas.get(i).getFolio()),
                        formatearFechaDesdeJSON(ventascanceladas.get(i).getFecha()),
                        Herramientas.StringFormatterNumber(ventascanceladas.get(i).getImporte()),
                        ventascanceladas.get(i).getDescripcion()
                };
                dataList.add(head);
            }
            if (!banderaexcel) {
                plantillaPDF.createTable(new String[]{"Folio", "Fecha", "Importe", "Observaciones"}, dataList);
                plantillaPDF.addParagraph1("TOTAL:" + totalventa);
            } else {
                excel.TitulosVenta("TOTAL:" + totalventa);
                excel.Tabla(dataList, "Folio", "Fecha", "Importe", "Observaciones");
            }

        }
        if (!gastosticket.isEmpty()) {
            String[] head;
            if (!banderaexcel) {
                plantillaPDF.addParagraph("");
                plantillaPDF.addParagraph1("GASTOS");
            } else {
                excel.Datos("");
                excel.TitulosVenta("GASTOS");
            }

            dataList.clear();
            double totalventa = 0.0;
            for (int i = 0; i < gastosticket.size(); i++) {
                totalventa = totalventa + gastosticket.get(i).getImporte();
                head = new String[]{
                        String.valueOf(gastosticket.get(i).getFolio()),
                        formatearFechaDesdeJSON(gastosticket.get(i).getFecha()),
                        Herramientas.StringFormatterNumber(gastosticket.get(i).getImporte()),
                        gastosticket.get(i).getObservaciones(),
                        gastosticket.get(i).getDescripcion()
                };
                dataList.add(head);
            }
            if (!banderaexcel) {
                plantillaPDF.createTable(new String[]{"Folio", "Fecha", "Importe", "Observaciones", "Tipo de Gasto"}, dataList);
                plantillaPDF.addParagraph1("TOTAL:" + totalventa);
            } else {
                excel.TitulosVenta("TOTAL:" + totalventa);
                excel.Tabla(dataList, "Folio", "Fecha", "Importe", "Observaciones", "Tipo de Gasto");
            }
        }
        // Each pending table's Total field is not shown here; the ticket version uses it as the
        // quantity column.
        if (!mesascobrar.isEmpty()) {
            String[] head;
            if (!banderaexcel) {
                plantillaPDF.addParagraph("");
                plantillaPDF.addParagraph1("MESAS POR COBRAR");
            } else {
                excel.Datos("");
                excel.TitulosVenta("MESAS POR COBRAR");
            }

            dataList.clear();
            double totalventa = 0.0;
            for (int i = 0; i < mesascobrar.size(); i++) {
                totalventa = totalventa + mesascobrar.get(i).getImporte();
                head = new String[]{
                        mesascobrar.get(i).getProducto(),
                        mesascobrar.get(i).getDescripcion(),
                        Herramientas.StringFormatterNumber(mesascobrar.get(i).getImporte())
                };
                dataList.add(head);
            }
            if (!banderaexcel) {
                plantillaPDF.createTable(new String[]{"Producto", "Descripción", "Importe"}, dataList);
                plantillaPDF.addParagraph1("TOTAL:" + totalventa);
            } else {
                excel.TitulosVenta("TOTAL:" + totalventa);
                excel.Tabla(dataList, "Producto", "Descripción", "Importe");
            }
        }
        if (!pedidocancelado.isEmpty()) {
            String[] head;
            if (!banderaexcel) {
                plantillaPDF.addParagraph("");
                plantillaPDF.addParagraph1("PEDIDOS CANCELADOS");
            } else {
                excel.Datos("");
                excel.TitulosVenta("PEDIDOS CANCELADOS");
            }

            dataList.clear();
            double totalventa = 0.0;
            for (int i = 0; i < pedidocancelado.size(); i++) {
                totalventa = totalventa + pedidocancelado.get(i).getImporte();
                head = new String[]{
                        pedidocancelado.get(i).getMesa(),
                        Herramientas.StringFormatterNumber(pedidocancelado.get(i).getCantidad()),
                        Herramientas.StringFormatterNumber(pedidocancelado.get(i).getImporte()),
                        pedidocancelado.get(i).getDescripcion(),
                        pedidocancelado.get(i).getObservacionesCancelaciones()
                };
                dataList.add(head);
            }
            if (!banderaexcel) {
                plantillaPDF.createTable(new String[]{"Mesa", "Cantidad", "Importe", "Descripción", "Motivo"}, dataList);
                plantillaPDF.addParagraph1("TOTAL:" + totalventa);
            } else {
                excel.TitulosVenta("TOTAL:" + totalventa);
                excel.Tabla(dataList, "Mesa", "Cantidad", "Importe", "Descripción", "Motivo");
            }

        }

        // Invoice amounts are money-formatted text, so the total converts each one back with
        // StringParseToDouble.
        if (!facturasEmitidas.isEmpty()) {
            String[] head;
            if (!banderaexcel) {
                plantillaPDF.addParagraph("");
                plantillaPDF.addParagraph1("TICKETS FACTURADOS");
            } else {
                excel.Datos("");
                excel.TitulosVenta("TICKETS FACTURADOS");
            }

            dataList.clear();
            double totalventa = 0.0;
            for (int i = 0; i < facturasEmitidas.size(); i++) {
                totalventa += Herramientas.StringParseToDouble(facturasEmitidas.get(i).getImporte());
                head = new String[]{
                        facturasEmitidas.get(i).getFolio(),
                        Herramientas.StringFormatterNumber(facturasEmitidas.get(i).getImporte()),
                        facturasEmitidas.get(i).getFecha(),
                        facturasEmitidas.get(i).getFechaTimbrado(),
                        facturasEmitidas.get(i).getDescripcion()
                };
                dataList.add(head);
            }
            if (!banderaexcel) {
                plantillaPDF.createTable(new String[]{"Folio", "Importe", "Fecha", "Timbrado", "Metodo de Pago"}, dataList);
                plantillaPDF.addParagraph1("TOTAL:" + totalventa);
            } else {
                excel.TitulosVenta("TOTAL:" + totalventa);
                excel.Tabla(dataList, "Folio", "Importe", "Fecha", "Timbrado", "Metodo de Pago");
            }
        }

        // Employee tables have no total line and include employees whose four figures are all
        // zero, which the ticket blocks leave out.
        if (!resumenmeseros.isEmpty()) {
            String[] head;
            if (!banderaexcel) {
                plantillaPDF.addParagraph("");
                plantillaPDF.addParagraph1("VENTAS MESEROS");
            } else {
                excel.Datos("");
                excel.TitulosVenta("VENTAS MESEROS");
            }

            dataList.clear();
            for (int i = 0; i < resumenmeseros.size(); i++) {
                head = new String[]{
                        resumenmeseros.get(i).getUsuario(),
                        Herramientas.StringFormatterNumber(resumenmeseros.get(i).getCobrado()),
                        Herramientas.StringFormatterNumber(resumenmeseros.get(i).getPendiente()),
                        Herramientas.StringFormatterNumber(resumenmeseros.get(i).getPropinacredito()),
                        Herramientas.StringFormatterNumber(resumenmeseros.get(i).getPropinadebito())
                };
                dataList.add(head);
            }
            if (!banderaexcel) {
                plantillaPDF.createTable(new String[]{"Usuario", "Cobrado", "Pendiente", "Propinas Credito", "Propinas Debito"}, dataList);
            } else {
                excel.Tabla(dataList, "Usuario", "Cobrado", "Pendiente", "Propinas Credito", "Propinas Debito");
            }
        }
        if (!resumencajeros.isEmpty()) {
            String[] head;
            if (!banderaexcel) {
                plantillaPDF.addParagraph("");
                plantillaPDF.addParagraph1("VENTAS CAJEROS");
            } else {
                excel.Datos("");
                excel.TitulosVenta("VENTAS CAJEROS");
            }
            dataList.clear();
            for (int i = 0; i < resumencajeros.size(); i++) {
                head = new String[]{
                        resumencajeros.get(i).getUsuario(),
                        Herramientas.StringFormatterNumber(resumencajeros.get(i).getCobrado()),
                        Herramientas.StringFormatterNumber(resumencajeros.get(i).getPendiente()),
                        Herramientas.StringFormatterNumber(resumencajeros.get(i).getPropinacredito()),
                        Herramientas.StringFormatterNumber(resumencajeros.get(i).getPropinadebito())
                };
                dataList.add(head);
            }
            if (!banderaexcel) {
                plantillaPDF.createTable(new String[]{"Usuario", "Cobrado", "Pendiente", "Propinas Credito", "Propinas Debito"}, dataList);
            } else {
                excel.Tabla(dataList, "Usuario", "Cobrado", "Pendiente", "Propinas Credito", "Propinas Debito");
            }
        }
        if (!resumenempleadoadmin.isEmpty()) {
            String[] head;
            if (!banderaexcel) {
                plantillaPDF.addParagraph("");
                plantillaPDF.addParagraph1("VENTAS ADMINISTRADORES");
            } else {
                excel.Datos("");
                excel.TitulosVenta("VENTAS ADMINISTRADORES");
            }
            dataList.clear();
            for (int i = 0; i < resumenempleadoadmin.size(); i++) {
                head = new String[]{
                        resumenempleadoadmin.get(i).getUsuario(),
                        Herramientas.StringFormatterNumber(resumenempleadoadmin.get(i).getCobrado()),
                        Herramientas.StringFormatterNumber(resumenempleadoadmin.get(i).getPendiente()),
                        Herramientas.StringFormatterNumber(resumenempleadoadmin.get(i).getPropinacredito()),
                        Herramientas.StringFormatterNumber(resumenempleadoadmin.get(i).getPropinadebito())
                };
                dataList.add(head);
            }
            if (!banderaexcel) {
                plantillaPDF.createTable(new String[]{"Usuario", "Cobrado", "Pendiente", "Propinas Credito", "Propinas Debito"}, dataList);
            } else {
                excel.Tabla(dataList, "Usuario", "Cobrado", "Pendiente", "Propinas Credito", "Propinas Debito");
            }
        }

        // The interpretation table repeats the derived totals in a fixed order. The difference
        // line is cash handed in minus cash expected, so 620 against 600 shows 20, and a shortfall
        // shows a negative amount.
        if (!banderaexcel) {
            plantillaPDF.addParagraph("");
            plantillaPDF.addParagraph2("INTERPRETACIÓN PUNTOVENTA");
            String[] head;
            plantillaPDF.TotalesTitulos(new String[]{"Concepto", "Monto"}, dataList);
            head = new String[]{"Total de Ventas: ", "$" + Herramientas.StringFormatterNumber(totalventas)};
            plantillaPDF.createTableTotales(head, dataList);

            head = new String[]{"Fondo Inicial: ", "$" + Herramientas.StringFormatterNumber(fondo)};
            plantillaPDF.createTableTotales(head, dataList);

            head = new String[]{"Ingreso de Fondos: ", "$" + Herramientas.StringFormatterNumber(totalfondos)};
            plantillaPDF.createTableTotales(head, dataList);

            head = new String[]{"Total Propinas: ", "$" + Herramientas.StringFormatterNumber(totalpropinas)};
            plantillaPDF.createTableTotales(head, dataList);

            head = new String[]{"Retiros: ", "$" + Herramientas.StringFormatterNumber(retiro)};
            plantillaPDF.createTableTotales(head, dataList);

            head = new String[]{"Gastos: ", "$" + Herramientas.StringFormatterNumber(gastos)};
            plantillaPDF.createTableTotales(head, dataList);

            head = new String[]{"Repartos Plataformas: ", "$" + Herramientas.StringFormatterNumber(repartosPlataformas)};
            plantillaPDF.createTableTotales(head, dataList);

            head = new String[]{"Ventas a Credito: ", "$" + Herramientas.StringFormatterNumber(totalcredito)};
            plantillaPDF.createTableTotales(head, dataList);

            head = new String[]{"Total en Tarjetas: ", "$" + Herramientas.StringFormatterNumber(totaltarjetas)};
            plantillaPDF.createTableTotales(head, dataList);

            head = new String[]{"Total en Documentos: ", "$" + Herramientas.StringFormatterNumber(totaldocumentos)};
            plantillaPDF.createTableTotales(head, dataList);

            head = new String[]{"Descuentos: ", "$" + Herramientas.StringFormatterNumber(descuento)};
            plantillaPDF.createTableTotales(head, dataList);

            head = new String[]{"Efectivo Restante en Caja: ", "$" + Herramientas.StringFormatterNumber(efectivorestante)};
            plantillaPDF.createTableTotales(head, dataList);

            head = new String[]{"Efectivo Entregado: ", "$" + Herramientas.StringFormatterNumber(efectivoentregado)};
            plantillaPDF.createTableTotales(head, dataList);

            head = new String[]{"Diferencia de Efectivo en Caja: ", "$" + Herramientas.StringFormatterNumber(efectivoentregado - efectivorestante)};
            plantillaPDF.createTableTotales(head, dataList);

            head = new String[]{"Pedidos Cancelados:", "$" + Herramientas.StringFormatterNumber(totalpedidoscancelados)};
            plantillaPDF.createTableTotales(head, dataList);

            head = new String[]{"Ventas Canceladas:", "$" + Herramientas.StringFormatterNumber(totalventascanceladas)};
            plantillaPDF.createTableTotales(head, dataList);
        } else {
            String[] head;
            dataList.clear();
            excel.Datos("");
            excel.TitulosVenta("INTERPRETACIÓN PUNTOVENTA");
            excel.TablaTitInt(dataList, "Concepto", "Monto");
            // Excel rows go through TablaIntAdmin with the dollar sign already in the text, unlike
            // the opening totals table.
            head = new String[]{"Total de Ventas: ", "$" + Herramientas.StringFormatterNumber(totalventas)};
            excel.TablaIntAdmin(dataList, head[0], head[1]);

            head = new String[]{"Fondo Inicial: ", "$" + Herramientas.StringFormatterNumber(fondo)};
            excel.TablaIntAdmin(dataList, head[0], head[1]);

            head = new String[]{"Ingreso de Fondos: ", "$" + Herramientas.StringFormatterNumber(totalfondos)};
            excel.TablaIntAdmin(dataList, head[0], head[1]);

            head = new String[]{"Total Propinas: ", "$" + Herramientas.StringFormatterNumber(totalpropinas)};
            excel.TablaIntAdmin(dataList, head[0], head[1]);

            head = new String[]{"Retiros: ", "$" + Herramientas.StringFormatterNumber(retiro)};
            excel.TablaIntAdmin(dataList, head[0], head[1]);

            head = new String[]{"Gastos: ", "$" + Herramientas.StringFormatterNumber(gastos)};
            excel.TablaIntAdmin(dataList, head[0], head[1]);

            head = new String[]{"Repartos Plataformas: ", "$" + Herramientas.StringFormatterNumber(repartosPlataformas)};
            excel.TablaIntAdmin(dataList, head[0], head[1]);

            head = new String[]{"Ventas a Credito: ", "$" + Herramientas.StringFormatterNumber(totalcredito)};
            excel.TablaIntAdmin(dataList, head[0], head[1]);

            head = new String[]{"Total en Tarjetas: ", "$" + Herramientas.StringFormatterNumber(totaltarjetas)};
            excel.TablaIntAdmin(dataList, head[0], head[1]);

            head = new String[]{"Total en Documentos: ", "$" + Herramientas.StringFormatterNumber(totaldocumentos)};
            excel.TablaIntAdmin(dataList, head[0], head[1]);

            head = new String[]{"Descuentos: ", "$" + Herramientas.StringFormatterNumber(descuento)};
            excel.TablaIntAdmin(dataList, head[0], head[1]);

            head = new String[]{"Efectivo Restante en Caja: ", "$" + Herramientas.StringFormatterNumber(efectivorestante)};
            excel.TablaIntAdmin(dataList, head[0], head[1]);

            head = new String[]{"Efectivo Entregado: ", "$" + Herramientas.StringFormatterNumber(efectivoentregado)};
            excel.TablaIntAdmin(dataList, head[0], head[1]);

            head = new String[]{"Diferencia de Efectivo en Caja: ", "$" + Herramientas.StringFormatterNumber(efectivoentregado - efectivorestante)};
            excel.TablaIntAdmin(dataList, head[0], head[1]);

            head = new String[]{"Pedidos Cancelados:", "$" + Herramientas.StringFormatterNumber(totalpedidoscancelados)};
            excel.TablaIntAdmin(dataList, head[0], head[1]);

            head = new String[]{"Ventas Canceladas:", "$" + Herramientas.StringFormatterNumber(totalventascanceladas)};
            excel.TablaIntAdmin(dataList, head[0], head[1]);
        }

    }

    /**
     * Menu de opciones para la impresion del reporte de corte de caja
     *
     * @param position posicion en el adaptador del corte
     * @param view     vista sobre la que se muestra el menu
     */
    @Override
    public void onNoteClick(int position, View view) {
        // Shows the output menu anchored on the tapped row. The two ticket entries open
        // DialogoReporteVentas with the format and the position, and set impreso for later. The
        // PDF and Excel entries call seleccion directly with tipo 0.
        PopupMenu popupMenu = new PopupMenu(activity, view);
        popupMenu.getMenuInflater().inflate(R.menu.menu_reporte_ventas, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(item -> {
            int itemId = item.getItemId();
            if (itemId == R.id.ticket) {
                DialogoReporteVentas opcion = new DialogoReporteVentas("Ticket", position);
                opcion.show(getSupportFragmentManager(), "dialog reportes ventas");
                // impreso is read only when the report response arrives, so setting it after the
                // dialog is shown still takes effect before it is used.
                impreso = true;
                return true;
            } else if (itemId == R.id.ticketpdf) {
                DialogoReporteVentas opcion = new DialogoReporteVentas("Ticket PDF", position);
                opcion.show(getSupportFragmentManager(), "dialog reportes ventas");
                impreso = false;
                return true;
            } else if (itemId == R.id.pdf) {
                seleccion(0, "PDF", position);
                return true;
            } else if (itemId == R.id.excel) {
                seleccion(0, "Excel", position);
                return true;
            } else {
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * @param tipo     tipo de ticket seleccionado
     * @param formato  formato de salida ("Ticket", "Ticket PDF", "PDF" o "Excel")
     * @param posicion posicion del corte en el adaptador
     * @Description Ejecuta las funciones de creacion del ticket dependiendo el tipo de formato que se encuentra en el adaptador
     */

    @Override
    public void seleccion(int tipo, String formato, int posicion) {
        // Turns the choice into flags. "PDF" with tipo 0 leaves all four false. "Ticket" or
        // "Ticket PDF" sets formatoTicket and formatoClasificaciones, and also sets ticketampliado
        // unless tipo is 2. "Excel" sets banderaExce. formatoClasificaciones is read only by
        // GenerarExcel, where it adds " Clasificado" to the file name.
        formatoClasificaciones = tipo == 1 || formato.equals("Ticket") || formato.equals("Ticket PDF");
        formatoTicket = formato.equals("Ticket") || formato.equals("Ticket PDF");
        ticketampliado = formatoTicket && tipo != 2;
        banderaExce = formato.equals("Excel");
        // Removing every dash turns a yyyy-MM-dd HH:mm:ss.SSSSSS stamp into yyyyMMdd
        // HH:mm:ss.SSSSSS, the shape formatDateTime parses and getParams cuts to 21 characters.
        inicioAux = inicio.get(posicion).replace("-", "");
        finAux = fin.get(posicion).replace("-", "");
        fechaMostrari = inicioAux;

        // An open closing has "null" in fin. Its end becomes the current time from
        // HoraInternetManager with ".000" appended, which gives exactly 21 characters for the
        // request.
        if (finAux.equals("null")) {
            Date fechaHoyi = HoraInternetManager.getInstancia().getHoraActual();
            SimpleDateFormat dfi = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.US);
            String formattedDatei = dfi.format(fechaHoyi);
            finAux = formattedDatei + ".000";
        }
        fechaMostrarf = finAux;
        // The user comes from the same position, so the request and the headers describe the
        // tapped closing.
        usuarioAuxiliar = users.get(posicion);

        // This call has to come last, because the request's getParams reads the fields set above.
        ObtenerDatosReporteCortes();

    }

    /**
     * Builds the cash-sales ticket block. ticketscontado is flattened into quantity, description
     * and amount triples for generarticketventa, followed by a sales line and a total net of the
     * closing's discount.
     */
    public String ticketContado() {
        double totalventas = 0.0;
        ArrayList<String> datos = new ArrayList<>();
        String texto = "";

        // Preparar datos para tabla de contado
        for (int i = 0; i < ticketscontado.size(); i++) {
            // The entries go in threes, one triple per line. generarticketventa and
            // calcularTotalVentas both step by three and expect this order.
            datos.add(Herramientas.StringFormatterNumber(ticketscontado.get(i).getCantidad()));
            datos.add(ticketscontado.get(i).getDescripcion());
            datos.add(Herramientas.StringFormatterNumber(ticketscontado.get(i).getImporte()));
        }

        // Generar tabla si hay elementos
        if (!ticketscontado.isEmpty()) {
            // With no cash sales the table is left out, but the Ventas and Total lines still
            // print; Total then shows zero minus any discount.
            texto += (generarticketventa(datos));
        }

        // Calcular total de ventas
        totalventas = 0.0;
        if (!ticketscontado.isEmpty()) {
            for (int i = 0; i < ticketscontado.size(); i++) {
                totalventas += ticketscontado.get(i).getImporte();
            }
        }

        // Agregar resumen
        texto += ("\nVentas: " + Herramientas.StringFormatterNumber(totalventas) + "\n");
        // The whole corte's discount is subtracted from the cash-sales total only; for example,
        // 700 in sales with a 50 discount prints Total 650.
        texto += ("Total: " + Herramientas.StringFormatterNumber(totalventas - descuentostotal.getDescuento()) + "\n");

        return texto;
    }

    /**
     * Sums cash, credit and delivery sales the same way ReporteCortes does, skipping deliveries
     * whose Liquidada parses to 3, and stores the sum in total_ventas_resumen. For example,
     * contado 500, credito 200 and reparto 100 print Total de ventas 800.
     */
    private String ResumenGeneral() {

        double totalventas, totalcontado = 0.0, totalcredito = 0.0, totalreparto = 0.0;
        for (int i = 0; i < ticketsdeliver.size(); i++) {

            if (Integer.parseInt(ticketsdeliver.get(i).getLiquidada()) == 3) {
            } else {
                totalreparto = totalreparto + ticketsdeliver.get(i).getImporte();
            }
        }

        for (int i = 0; i < ticketscontado.size(); i++) {
            totalcontado += ticketscontado.get(i).getImporte();
        }
        for (int i = 0; i < ticketscredito.size(); i++) {
            totalcredito = totalcredito + ticketscredito.get(i).getImporte();
        }

        totalventas = totalcontado + totalcredito + totalreparto;
        total_ventas_resumen = totalventas;

        String resumengeneral = "";
        resumengeneral = resumengeneral + ("Contado: " + Herramientas.StringFormatterNumber(totalcontado) + "\n");
        resumengeneral = resumengeneral + ("Credito: " + Herramientas.StringFormatterNumber(totalcredito) + "\n");
        resumengeneral = resumengeneral + ("Repartos: " + Herramientas.StringFormatterNumber(totalreparto) + "\n");
        resumengeneral = resumengeneral + ("Total de ventas: " + Herramientas.StringFormatterNumber(total_ventas_resumen) + "\n");
        return resumengeneral;

    }

    /**
     * Writes the ticket's cash, card and bank sections from ventasresumen, printing only the lines
     * that are non-zero. Cash remaining here leaves out cards, documents and platform deliveries:
     * fondo 200, fund entries 50, cash sales 700 and cash payments 30, minus withdrawals 100,
     * expenses 40, returns 10 and tips 20, give 810.
     */
    public String ticketResumen() {
        String resumenitem = "";
        totalfond = 0.0;

        double fondo = ventasresumen.getFondo();
        double propinascredito = ventasresumen.getPropinascredito();
        double propinasdebito = ventasresumen.getPropinasdebito();
        double totalpropinas = propinasdebito + propinascredito;
        double ventasefectivo = ventasresumen.getVentasefectivo();
        double abonoefectivo = ventasresumen.getAbonoefectivo();
        double retiro = ventasresumen.getRetiro();
        double gastos = ventasresumen.getGastos();
        double devoluciones = ventasresumen.getDevoluciones();
        double ventasdebito = ventasresumen.getVentasdebito();
        double abonodebito = ventasresumen.getAbonodebito();
        double ventascredito = ventasresumen.getVentascredito();
        double abonocredito = ventasresumen.getAbonocredito();
        double totaltarjetas = ventasdebito + abonodebito + ventascredito + abonocredito;

        double ventastrans = ventasresumen.getVentastrans();
        double abonotrans = ventasresumen.getAbonotrans();
        double ventascheques = ventasresumen.getVentascheques();
        double abonocheque = ventasresumen.getAbonocheque();
        double ventasotros = ventasresumen.getVentasotros();
        double cuentascobrar = ventasresumen.getCuentascobrar();
        double abonootro = ventasresumen.getAbonootro();
        double totalcredito = 0.0;
        for (int i = 0; i < ticketscredito.size(); i++) {
            totalcredito += ticketscredito.get(i).getImporte();
        }

        // Total documentos
        double totaldocumentos = ventastrans + abonotrans + ventascheques + abonocheque + ventasotros + cuentascobrar + abonootro + totalcredito;
        //****************************EFECTIVO************************************
        // Título general para transacciones en efectivo
        resumenitem += centrarTexto("TRANSACCIONES EN EFECTIVO:") + "\n";

        // Acumular fondos
        totalfond = 0.0;

        // Fondos
        if (ventasresumen.getFondo() != 0) {
            resumenitem += ("Fondos Inicial: \n");
            resumenitem += (Herramientas.StringFormatterNumber((ventasresumen.getFondo())) + "\n");
        }
        // Fund entries are summed into the shared totalfond, which Interpretacion resets and sums
        // again later.
        for (int i = 0; i < fondos.size(); i++) {
            totalfond = totalfond + fondos.get(i).getImporte();

        }
        // Ingreso de fondos
        if (totalfond > 0) {
            resumenitem += ("Ingreso de Fondos: \n");
            resumenitem += (Herramientas.StringFormatterNumber(totalfond) + "\n");
        }
        // Ventas en efectivo
        if (ventasresumen.getVentasefectivo() != 0) {
            resumenitem += ("Ventas en efectivo: \n");
            resumenitem += (Herramientas.StringFormatterNumber((ventasresumen.getVentasefectivo())) + "\n");
        }
        // Abonos en efectivo
        if (ventasresumen.getAbonoefectivo() != 0) {
            resumenitem += ("Abonos en efectivo: \n");
            resumenitem += (Herramientas.StringFormatterNumber((ventasresumen.getAbonoefectivo())) + "\n");
        }

        // Retiros y gastos
        if (ventasresumen.getRetiro() != 0) {
            resumenitem += ("Retiros: \n-");
            resumenitem += (Herramientas.StringFormatterNumber((ventasresumen.getRetiro())) + "\n");
        }
        if (ventasresumen.getGastos() != 0) {
            resumenitem += ("Gastos: \n-");
            resumenitem += (Herramientas.StringFormatterNumber((ventasresumen.getGastos())) + "\n");
        }
        if (ventasresumen.getDevoluciones() != 0) {
            resumenitem += ("Devoluciones: \n");
            resumenitem += (Herramientas.StringFormatterNumber((ventasresumen.getDevoluciones())) + "\n");
        }
        // Propinas en efectivo solo si hay
        if (totalpropinas > 0) {
            resumenitem += ("Total propinas: \n-");
            resumenitem += (Herramientas.StringFormatterNumber((totalpropinas)) + "\n");
        }

        // Efectivo restante en caja
        double efectivorestante = fondo + totalfond + ventasefectivo + abonoefectivo - retiro - gastos - devoluciones - totalpropinas;
        // The cash remaining line is printed unconditionally, in parentheses, even when the amount
        // is zero or negative.
        resumenitem += ("EFECTIVO RESTANTE EN CAJA: \n(");
        resumenitem += (Herramientas.StringFormatterNumber((efectivorestante)) + ")\n\n");
        //****************************TARJETAS************************************
        // Título general para transacciones con tarjetas, solo si hay algún importe
        if (totaltarjetas > 0) {
            // The card heading appears only when the card total is positive. The lines below it
            // each test their own value for non-zero.
            resumenitem += (separador());
            resumenitem += centrarTexto("TRANSACCIONES CON TARJETAS:") + "\n";
        }

        // Ventas con tarjeta de débito
        if (ventasresumen.getVentasdebito() != 0) {
            resumenitem += ("Ventas con tarjeta de debito: \n");
            resumenitem += (Herramientas.StringFormatterNumber((ventasresumen.getVentasdebito())) + "\n");
        }

        // Abonos con tarjeta de débito
        if (ventasresumen.getAbonodebito() != 0) {
            resumenitem += ("Abonos con tarjeta de debito: \n");
            resumenitem += (Herramientas.StringFormatterNumber((ventasresumen.getAbonodebito())) + "\n");
        }

        // Propinas con tarjeta de débito
        if (ventasresumen.getPropinasdebito() != 0) {
            resumenitem += ("Propina con tarjeta de debito: \n");
            resumenitem += (Herramientas.StringFormatterNumber((ventasresumen.getPropinasdebito())) + "\n");
        }

        // Ventas con tarjeta de crédito
        if (ventasresumen.getVentascredito() != 0) {
            resumenitem += ("Ventas con tarjeta de credito: \n");
            resumenitem += (Herramientas.StringFormatterNumber((ventasresumen.getVentascredito())) + "\n");
        }

        // Abonos con tarjeta de crédito
        if (ventasresumen.getAbonocredito() != 0) {
            resumenitem += ("Abonos con tarjeta de credito: \n");
            resumenitem += (Herramientas.StringFormatterNumber((ventasresumen.getAbonocredito())) + "\n");
        }

        // Propinas con tarjeta de crédito
        if (ventasresumen.getPropinascredito() != 0) {
            resumenitem += ("Propina con tarjeta de credito: \n");
            resumenitem += (Herramientas.StringFormatterNumber((ventasresumen.getPropinascredito())) + "\n");
        }

        // Total en tarjetas, mostrado siempre que totaltarjetas sea > 0
        if (totaltarjetas > 0) {
            resumenitem += ("TOTAL EN TARJETAS: \n(");
            resumenitem += (Herramientas.StringFormatterNumber((totaltarjetas)) + ")\n\n");
        }

//****************************BANCARIO************************************
        // Título general para transacciones bancarias
        if (totaldocumentos > 0) {
            // The bank heading depends on the documents total, and that total includes credit
            // tickets, so credit sales alone can make the heading appear.
            resumenitem += centrarTexto("TRANSACCIONES BANCARIAS:") + "\n";
        }

        // En el método de agregación de ventas y abonos, agregar siempre que sea != 0
        if (ventasresumen.getVentastrans() != 0) {
            resumenitem += ("Ventas por transferencia: \n");
            resumenitem += (Herramientas.StringFormatterNumber((ventasresumen.getVentastrans())) + "\n");
        }

        if (ventasresumen.getAbonotrans() != 0) {
            resumenitem += ("Abonos por transferencia: \n");
            resumenitem += (Herramientas.StringFormatterNumber((ventasresumen.getAbonotrans())) + "\n");
        }

        if (ventasresumen.getVentascheques() != 0) {
            resumenitem += ("Ventas por cheques: \n");
            resumenitem += (Herramientas.StringFormatterNumber((ventasresumen.getVentascheques())) + "\n");
        }

        if (ventasresumen.getAbonocheque() != 0) {
            resumenitem += ("Abonos por cheques: \n");
            resumenitem += (Herramientas.StringFormatterNumber((ventasresumen.getAbonocheque())) + "\n");
        }

        if (ventasresumen.getVentasotros() != 0) {
            resumenitem += ("Ventas por otros metodos: \n");
            resumenitem += (Herramientas.StringFormatterNumber((ventasresumen.getVentasotros())) + "\n");
        }

        if (ventasresumen.getCuentascobrar() != 0) {
            resumenitem += ("Cuentas por cobrar: \n");
            resumenitem += (Herramientas.StringFormatterNumber((ventasresumen.getCuentascobrar())) + "\n");
        }

        if (ventasresumen.getAbonootro() != 0) {
            resumenitem += ("Abonos por otros metodos: \n");
            resumenitem += (Herramientas.StringFormatterNumber((ventasresumen.getAbonootro())) + "\n");
        }

        // Total en documentos, mostrado siempre que totaldocumentos sea > 0
        if (totaldocumentos > 0) {
            resumenitem += ("TOTAL EN DOCUMENTOS: \n(");
            resumenitem += (Herramientas.StringFormatterNumber((totaldocumentos)) + ")\n\n");
        }

        // Ventas a crédito
        if (totalcredito > 0) {
            // The credit-ticket total is printed after the documents total, even though it is
            // already counted inside totaldocumentos.
            resumenitem += ("Ventas a credito: \n");
            resumenitem += (Herramientas.StringFormatterNumber(totalcredito) + "\n");
        }
        return resumenitem;
    }

    /**
     * Prints one line per delivery person in repartoimporte, followed by their sum. Crear_Nota
     * calls it only when that list is non-empty.
     */
    private String ventasporReparto() {
        StringBuilder contenido = new StringBuilder();
        double totalrepartos = 0.0;

        for (int i = 0; i < repartoimporte.size(); i++) {
            contenido.append(repartoimporte.get(i).getDeliver())
                    .append(": ")
                    .append(Herramientas.StringFormatterNumber((repartoimporte.get(i).getImporte())))
                    .append("\n");
            totalrepartos += repartoimporte.get(i).getImporte();
        }

        contenido.append("Total Reparto: ")
                .append(Herramientas.StringFormatterNumber(totalrepartos))
                .append("\n");

        return contenido.toString();
    }

    /**
     * Credit-sales block. It returns an empty string when there are no credit tickets; otherwise
     * the total is recomputed from the formatted amount text in datos through calcularTotalVentas.
     */
    public String ticketCredito() {
        ArrayList<String> datos = new ArrayList<>();
        String resumenventa = "";

        // Preparar datos de ventas
        for (int i = 0; i < ticketscredito.size(); i++) {
            datos.add((Herramientas.StringFormatterNumber(ticketscredito.get(i).getCantidad())));
            datos.add(ticketscredito.get(i).getDescripcion());
            datos.add((Herramientas.StringFormatterNumber(ticketscredito.get(i).getImporte())));
        }

        if (!ticketscredito.isEmpty()) {

            resumenventa += (generarticketventa(datos));

            // Agregar resumen
            double totalventas1 = calcularTotalVentas(datos); // Calcula el total una sola vez
            resumenventa += ("Total: " + Herramientas.StringFormatterNumber(totalventas1) + "\n");
        }

        return resumenventa;
    }

    /**
     * Appends the secondary ticket sections in a fixed order: pending tables, returns, payments,
     * withdrawals, funds, cancellations, expenses, cancelled orders, invoices, waiters, cashiers
     * and administrators. Each section appears only when its list is non-empty, so all-empty lists
     * give an empty string and Crear_Nota adds nothing.
     */
    public String ticketComplementos() {
        StringBuilder resumenitems = new StringBuilder();

        // Mesas por cobrar
        if (!mesascobrar.isEmpty()) {
            resumenitems.append(centrarTexto("MESAS POR COBRAR:")).append("\n");
            ArrayList<String> datos = new ArrayList<>();

            for (int i = 0; i < mesascobrar.size(); i++) {
                // Each pending table's Total takes the quantity column, and generarticketventa
                // rounds it to an integer for display.
                datos.add(mesascobrar.get(i).getTotal() + "");
                datos.add(mesascobrar.get(i).getDescripcion());
                datos.add(mesascobrar.get(i).getImporte() + "");
            }

            resumenitems.append(separador())
                    .append(generarticketventa(datos))
                    .append("Total: ").append(Herramientas.StringFormatterNumber(+calcularTotalVentas(datos))).append("\n")
                    .append(separador());
        }

        // Devoluciones
        if (!devolucionesmodel.isEmpty()) {
            resumenitems.append(centrarTexto("DEVOLUCIONES:")).append("\n");
            double totaldev = 0.0;
            for (int i = 0; i < devolucionesmodel.size(); i++) {
                // Quantity and amount are appended as raw doubles here, so 2.0 and 150.5 print
                // without formatting, unlike the amounts in the payment and withdrawal blocks.
                resumenitems.append("Cuenta: ").append(devolucionesmodel.get(i).getCuenta()).append("\n")
                        .append("Cantidad: ").append(devolucionesmodel.get(i).getCantidad()).append("\n")
                        .append("Importe: ").append(devolucionesmodel.get(i).getImporte()).append("\n")
                        .append("Descripcion: ");
                totaldev += devolucionesmodel.get(i).getImporte();
                resumenitems.append(devolucionesmodel.get(i).getDescripcion()).append("\n")
                        .append("Fecha: ").append(formatearFechaDesdeJSON(devolucionesmodel.get(i).getFechadevolucion())).append("\n").append(" \n");
            }

            resumenitems.append("Total: ").append(Herramientas.StringFormatterNumber(+totaldev)).append("\n")
                    .append(separador());
        }

        // Abonos
        if (!reporteabono.isEmpty()) {
            resumenitems.append(centrarTexto("ABONOS:")).append("\n");
            double totalabonos = 0.0;
            for (int i = 0; i < reporteabono.size(); i++) {
                resumenitems.append("Fecha: ").append(formatearFechaDesdeJSON(reporteabono.get(i).getFecha())).append("\n")
                        .append("Cuenta: ").append(reporteabono.get(i).getCuenta()).append("\n")
                        .append("Importe: ").append(Herramientas.StringFormatterNumber(+reporteabono.get(i).getImporte())).append("\n")
                        .append("Alias: ");
                totalabonos += reporteabono.get(i).getImporte();
                // When arrayAbonosPago has fewer entries than there are abonos, the payment type
                // is printed empty.
                resumenitems.append(reporteabono.get(i).getAlias()).append("\n")
                        .append("Tipo de pago: ").append(i < arrayAbonosPago.size() ? arrayAbonosPago.get(i) : "").append("\n")
                        .append("Referencia: ").append(reporteabono.get(i).getReferencia()).append("\n").append(" \n");
            }

            resumenitems.append("Total: ").append(Herramientas.StringFormatterNumber(+totalabonos)).append("\n")
                    .append(separador());

        }

        // Retiros
        if (!retiro.isEmpty()) {
            resumenitems.append(centrarTexto("RETIROS:")).append("\n");
            double totalretiros = 0.0;
            for (int i = 0; i < retiro.size(); i++) {
                resumenitems.append("Folio: ").append(retiro.get(i).getFolio()).append("\n")
                        .append("Fecha: ").append(formatearFechaDesdeJSON(retiro.get(i).getFecha())).append("\n")
                        .append("Importe: ").append(Herramientas.StringFormatterNumber(+retiro.get(i).getImporte())).append("\n")
                        .append("Observacion: ");
                totalretiros += retiro.get(i).getImporte();
                resumenitems.append(retiro.get(i).getDescripcion()).append("\n").append(" \n");
            }

            resumenitems.append("Total: ").append(Herramientas.StringFormatterNumber(+totalretiros)).append("\n").append(separador());
        }

        // Fondos
        if (!fondos.isEmpty()) {
            resumenitems.append(centrarTexto("FONDOS:")).append("\n");
            double totalfondos = 0.0;
            for (int i = 0; i < fondos.size(); i++) {
                resumenitems.append("Folio: ").append(fondos.get(i).getFolio()).append("\n")
                        .append("Fecha: ").append(formatearFechaDesdeJSON(fondos.get(i).getFecha())).append("\n")
                        .append("Observacion: ").append(fondos.get(i).getDescripcion()).append("\n")
                        .append("Importe: ").append(Herramientas.StringFormatterNumber(+fondos.get(i).getImporte())).append("\n").append(" \n");
                totalfondos += fondos.get(i).getImporte();
            }
            resumenitems.append("Total: ").append(Herramientas.StringFormatterNumber(+totalfondos)).append("\n").append(separador());
        }

        // Cancelaciones
        if (!ventascanceladas.isEmpty()) {
            resumenitems.append(centrarTexto("CANCELACIONES:")).append("\n");
            ArrayList<String> datos = new ArrayList<>();
            for (int i = 0; i < ventascanceladas.size(); i++) {

                // Cancelled lines are flattened into triples like the sales sections, so they
                // share the same table layout and total calculation.
                datos.add((Herramientas.StringFormatterNumber(ventascanceladas.get(i).getCantidad())));
                datos.add(ventascanceladas.get(i).getDescripcion());
                datos.add((Herramientas.StringFormatterNumber(ventascanceladas.get(i).getImporte())));
            }

            resumenitems.append(generarticketventa(datos))
                    .append("Total: ").append(Herramientas.StringFormatterNumber(+calcularTotalVentas(datos))).append("\n")
                    .append(separador());
        }

        // Gastos
        if (!gastosticket.isEmpty()) {
            resumenitems.append(centrarTexto("GASTOS:")).append("\n");
            double totalgastos = 0.0;
            for (int i = 0; i < gastosticket.size(); i++) {
                resumenitems.append("Folio: ").append(gastosticket.get(i).getFolio()).append("\n")
                        .append("Fecha: ").append(formatearFechaDesdeJSON(gastosticket.get(i).getFecha())).append("\n")
                        .append("Importe: ").append(Herramientas.StringFormatterNumber(+gastosticket.get(i).getImporte())).append("\n")
                        .append("Observaciones: ");
                totalgastos += gastosticket.get(i).getImporte();
                resumenitems.append(gastosticket.get(i).getObservaciones()).append("\n")
                        .append("Descripcion: ").append(gastosticket.get(i).getDescripcion()).append("\n").append(" \n");
            }
            resumenitems.append("Total: ").append(Herramientas.StringFormatterNumber(+totalgastos)).append("\n").append(separador());
        }

        // Pedidos cancelados
        if (!pedidocancelado.isEmpty()) {
            resumenitems.append(centrarTexto("PEDIDOS CANCELADOS:")).append("\n");
            double totalpedcan = 0.0;
            for (int i = 0; i < pedidocancelado.size(); i++) {
                resumenitems.append("Mesa: ").append(pedidocancelado.get(i).getMesa()).append("\n")
                        .append("Cantidad: ").append(Herramientas.StringFormatterNumber(+pedidocancelado.get(i).getCantidad())).append("\n")
                        .append("Importe: ").append(Herramientas.StringFormatterNumber(+pedidocancelado.get(i).getImporte())).append("\n")
                        .append("Descripcion: ").append(pedidocancelado.get(i).getDescripcion()).append("\n")
                        .append("Motivo:").append(pedidocancelado.get(i).getObservacionesCancelaciones()).append("\n").append(" \n");
                totalpedcan += pedidocancelado.get(i).getImporte();
            }
            resumenitems.append("Total: ").append(Herramientas.StringFormatterNumber(+totalpedcan)).append("\n").append(separador());
        }
        // FACTURAS EMITIDAS
        if (!facturasEmitidas.isEmpty()) {
            resumenitems.append(centrarTexto("TICKETS FACTURADOS:")).append("\n");
            double totalemitidas = 0.0;
            for (int i = 0; i < facturasEmitidas.size(); i++) {
                resumenitems.append("Folio: ").append(facturasEmitidas.get(i).getFolio()).append("\n")
                        .append("Importe: ").append(Herramientas.StringFormatterNumber(facturasEmitidas.get(i).getImporte())).append("\n")
                        .append("Fecha: ").append(facturasEmitidas.get(i).getFecha()).append("\n")
                        .append("Timbrado: ").append(facturasEmitidas.get(i).getFechaTimbrado()).append("\n")
                        .append("Metodo Pago:").append(facturasEmitidas.get(i).getDescripcion()).append("\n").append(" \n");
                // Invoice amounts are stored as formatted text, so each one is parsed back before
                // it is added to the total.
                totalemitidas += Herramientas.StringParseToDouble(facturasEmitidas.get(i).getImporte());
            }
            resumenitems.append("Total: ").append(Herramientas.StringFormatterNumber(+totalemitidas)).append("\n").append(separador());
        }
        // Ventas meseros
        if (!resumenmeseros.isEmpty()) {
            resumenitems.append(centrarTexto("VENTAS MESERO:")).append("\n");

            // Counts the employees actually printed. Rows with all four figures at zero are
            // skipped, and when every row is skipped a single "none" line is printed instead.
            int emptyCounter = 0;
            for (int i = 0; i < resumenmeseros.size(); i++) {
                if (resumenmeseros.get(i).getCobrado() == 0 && resumenmeseros.get(i).getPendiente() == 0 &&
                        resumenmeseros.get(i).getPropinacredito() == 0 && resumenmeseros.get(i).getPropinadebito() == 0) {

                } else {
                    resumenitems.append(centrarTexto("Mesero")).append("\n").append(centrarTexto(resumenmeseros.get(i).getUsuario())).append("\n")
                            .append("Cobrado: ").append(Herramientas.StringFormatterNumber(+resumenmeseros.get(i).getCobrado())).append("\n")
                            .append("Pendiente: ").append(Herramientas.StringFormatterNumber(+resumenmeseros.get(i).getPendiente())).append("\n")
                            .append("Propina Credito: ").append(Herramientas.StringFormatterNumber(+resumenmeseros.get(i).getPropinacredito())).append("\n")
                            .append("Propina Debito: ").append(Herramientas.StringFormatterNumber(+resumenmeseros.get(i).getPropinadebito())).append("\n")
                            .append(separador());
                    emptyCounter++;
                }

            }
            if (emptyCounter == 0) {
                resumenitems.append("Ningun mesero tuvo ventas");
            }
            resumenitems.append(" \n").append(separador());

        }

        // Ventas cajeros
        if (!resumencajeros.isEmpty()) {
            resumenitems.append(centrarTexto("VENTAS CAJA:")).append("\n");

            int emptyCounter = 0;

            for (int i = 0; i < resumencajeros.size(); i++) {

                // Cashiers use the same skip-and-count rule as the waiters above.
                if (resumencajeros.get(i).getCobrado() == 0 && resumencajeros.get(i).getPendiente() == 0 &&
                        resumencajeros.get(i).getPropinacredito() == 0 && resumencajeros.get(i).getPropinadebito() == 0) {

                } else {
                    resumenitems.append(centrarTexto("Caja")).append("\n").append(centrarTexto(resumencajeros.get(i).getUsuario())).append("\n")
                            .append("Cobrado: ").append(Herramientas.StringFormatterNumber(+resumencajeros.get(i).getCobrado())).append("\n")
                            .append("Pendiente: ").append(Herramientas.StringFormatterNumber(+resumencajeros.get(i).getPendiente())).append("\n")
                            .append("Propina Credito: ").append(Herramientas.StringFormatterNumber(+resumencajeros.get(i).getPropinacredito())).append("\n")
                            .append("Propina Debito: ").append(Herramientas.StringFormatterNumber(+resumencajeros.get(i).getPropinadebito())).append("\n")
                            .append(separador());

                    emptyCounter++;
                }

            }
            if (emptyCounter == 0) {
                resumenitems.append("Ningun cajero tuvo ventas");
            }

            resumenitems.append(" \n").append(separador());
        }

        // Ventas administrador
        if (!resumenempleadoadmin.isEmpty()) {
            resumenitems.append(centrarTexto("VENTAS ADMINISTRADOR:")).append("\n");

            int emptyCounter = 0;
            for (int i = 0; i < resumenempleadoadmin.size(); i++) {

                // Administrators follow the same rule, but each block starts directly with the
                // user name, without a role label.
                if (resumenempleadoadmin.get(i).getCobrado() == 0 && resumenempleadoadmin.get(i).getPendiente() == 0 &&
                        resumenempleadoadmin.get(i).getPropinacredito() == 0 && resumenempleadoadmin.get(i).getPropinadebito() == 0) {

                } else {
                    resumenitems.append(centrarTexto(resumenempleadoadmin.get(i).getUsuario())).append("\n")
                            .append("Cobrado: ").append(Herramientas.StringFormatterNumber(+resumenempleadoadmin.get(i).getCobrado())).append("\n")
                            .append("Pendiente: ").append(Herramientas.StringFormatterNumber(+resumenempleadoadmin.get(i).getPendiente())).append("\n")
                            .append("Propina Credito: ").append(Herramientas.StringFormatterNumber(+resumenempleadoadmin.get(i).getPropinacredito())).append("\n")
                            .append("Propina Debito: ").append(Herramientas.StringFormatterNumber(+resumenempleadoadmin.get(i).getPropinadebito())).append("\n")
                            .append(separador());
                    emptyCounter++;
                }

            }
            if (emptyCounter == 0) {
                resumenitems.append("Ningun administrador tuvo ventas");
            }
            resumenitems.append(" \n");
        }

        return resumenitems.toString();
    }

    /**
     * Lists delivery tickets grouped by consecutive Delivers text. A group header is printed on
     * each change, preceded by the previous group's total except for the first group. After the
     * loop, the last group's total and the overall reparto total close the block.
     */
    public String obtenerFolioVentasDelivers() {
        StringBuilder resumenitems = new StringBuilder();

        if (!ticketsdeliver.isEmpty()) {
            double totalventas = 0.0, totalreparto = 0.0;
            String descripcion_group = "";
            boolean isFirstGroup = true;

            for (int i = 0; i < ticketsdeliver.size(); i++) {
                if (!descripcion_group.equals(ticketsdeliver.get(i).getDescripcion())) {
                    descripcion_group = ticketsdeliver.get(i).getDescripcion();
                    if (!isFirstGroup) {
                        resumenitems.append("Total: ").append(Herramientas.StringFormatterNumber(+totalventas)).append("\n");
                    }
                    resumenitems.append(separador())
                            .append(centrarTexto(descripcion_group)).append("\n");
                    totalventas = 0.0;
                    isFirstGroup = false;
                }

                resumenitems.append("Folio: ").append(ticketsdeliver.get(i).getFolio()).append("\n")
                        .append("Fecha: ").append(formatearFechaDesdeJSON(ticketsdeliver.get(i).getFecha() + "\n")).append("\n")
                        .append("Importe: ");

                double importe = ticketsdeliver.get(i).getImporte();
                double importepago = ticketsdeliver.get(i).getImportepago();
                resumenitems.append(Herramientas.StringFormatterNumber((importe))).append("\n");

                // The payment-method line appears only when the row has a method description.
                if (!ticketsdeliver.get(i).getDescripcionmetodo().isEmpty()) {
                    resumenitems.append("Metodos de pago: ").append(ticketsdeliver.get(i).getDescripcionmetodo()).append(": ")
                            .append(Herramientas.StringFormatterNumber(+importepago)).append("\n");
                }
                resumenitems.append("\n");

                // The group total counts every ticket, while totalreparto drops rows whose
                // Liquidada parses to 3. Two tickets of 100 in one group, one of them at 3, give
                // Total 200 and Total de Reparto 100.
                totalventas += ticketsdeliver.get(i).getImporte();

                if (Integer.parseInt(ticketsdeliver.get(i).getLiquidada()) != 3) {
                    totalreparto += ticketsdeliver.get(i).getImporte();
                }
            }

            // Agregar el total final después del último grupo
            resumenitems.append("Total: ").append(Herramientas.StringFormatterNumber(+totalventas)).append("\n")
                    .append("Total de Reparto: ").append(Herramientas.StringFormatterNumber(+totalreparto)).append("\n");
        }

        return resumenitems.toString();
    }

    /**
     * Prints the detailed delivery lines grouped by delivery person, with a total for each group
     * and a grand total. itemsGrupo holds the current group's triples and is cleared at each
     * flush; grupo keeps every triple so that calcularTotalVentas can total them all at the end.
     */
    public String getVentasDeliversClasificadoTicket() {

        StringBuilder resumenitems = new StringBuilder();

        if (!resumendeliverdetallado.isEmpty()) {
            String descripcion_group = resumendeliverdetallado.get(0).getDelivers();
            ArrayList<String> itemsGrupo = new ArrayList<>();
            ArrayList<String> grupo = new ArrayList<>();

            int i = 0;
            // Al cambiar de repartidor el elemento actual se vuelve a procesar con el nuevo grupo
            while (i < resumendeliverdetallado.size()) {
                // Trace for rows A, A, B: indexes 0 and 1 join group A. At index 2 the else branch
                // prints A and switches to B without advancing; index 2 is then added to B and,
                // being the last row, B is printed, and the loop ends at 3.
                if (descripcion_group.equals(resumendeliverdetallado.get(i).getDelivers())) {
                    itemsGrupo.add((Herramientas.StringFormatterNumber(resumendeliverdetallado.get(i).getCantidad())));
                    itemsGrupo.add(resumendeliverdetallado.get(i).getDescripcion());
                    itemsGrupo.add((Herramientas.StringFormatterNumber(resumendeliverdetallado.get(i).getImporte())));

                    grupo.add((Herramientas.StringFormatterNumber(resumendeliverdetallado.get(i).getCantidad())));
                    grupo.add(resumendeliverdetallado.get(i).getDescripcion());
                    grupo.add((Herramientas.StringFormatterNumber(resumendeliverdetallado.get(i).getImporte())));

                    // The final row flushes its own group, because no later change of delivery
                    // person will.
                    if (resumendeliverdetallado.size() == i + 1) {
                        resumenitems.append(separador()).append(centrarTexto(descripcion_group)).append("\n").append(generarticketventa(itemsGrupo))
                                .append("Total: ").append(Herramientas.StringFormatterNumber(+calcularTotalVentas(itemsGrupo))).append("\n");
                        itemsGrupo.clear();
                        descripcion_group = resumendeliverdetallado.get(i).getDelivers();
                    }
                    i++;
                } else {
                    resumenitems.append(separador()).append(centrarTexto(descripcion_group)).append("\n")
                            .append(generarticketventa(itemsGrupo))
                            .append("\nTotal: ").append(Herramientas.StringFormatterNumber(+calcularTotalVentas(itemsGrupo))).append("\n");
                    itemsGrupo.clear();
                    descripcion_group = resumendeliverdetallado.get(i).getDelivers();
                }
            }

            resumenitems.append(separador()).append("Total de reparto: ").append(Herramientas.StringFormatterNumber(+calcularTotalVentas(grupo))).append("\n");
        }
        return resumenitems.toString();


    }

    /**
     * Genera el contenido del ticket de corte
     *
     * @return String con el reporte formateado
     */
    public String Crear_Nota() {
        // Assembles the ticket text: a header with both bounds through formatDateTime, the general
        // summary, deliveries, the sales summary, payment methods and the interpretation, then the
        // detail sections only when ticketampliado is set. formatDateTime returns null for a stamp
        // it cannot parse, and StringBuilder appends that as the text "null".
        StringBuilder resumenitems = new StringBuilder();

        // Encabezado
        resumenitems.append(centrarTexto("REPORTE DE CORTE")).append("\n")
                .append("Del ").append(formatDateTime(fechaMostrari)).append("\n")
                .append("Al ").append(formatDateTime(fechaMostrarf)).append("\n\n")
                .append("Corte de ").append(usuarioAuxiliar).append("\n");

        // Resumen general
        resumenitems.append(separador())
                .append(centrarTexto("RESUMEN GENERAL:")).append("\n")
                .append(ResumenGeneral());

        // Ventas por reparto
        if (!repartoimporte.isEmpty()) {
            resumenitems.append(separador())
                    .append(centrarTexto("VENTAS POR REPARTO:")).append("\n")
                    .append(ventasporReparto());
        }

        // Resumen de ventas
        resumenitems.append(separador())
                .append(ticketResumen());

        // Resumen de métodos de pago
        resumenitems.append(separador())
                .append(centrarTexto("RESUMEN METODOS DE PAGO:")).append("\n")
                .append(resumenMetodoPago());

        resumenitems.append(separador())
                .append(centrarTexto("INTERPRETACION PUNTOVENTA:"))
                .append("\n")
                .append(Interpretacion());

        // Short tickets, chosen in seleccion with tipo 2, stop after the interpretation block.
        if (ticketampliado) {
            resumenitems.append(separador());

            // Ventas a contado
            if (!ticketscontado.isEmpty())
                resumenitems.append(centrarTexto("VENTAS A CONTADO:"))
                        .append("\n")
                        .append(ticketContado())
                        .append(separador());

            // Ventas a crédito
            if (!ticketscredito.isEmpty())
                resumenitems.append(centrarTexto("VENTAS A CREDITO:"))
                        .append("\n")
                        .append(ticketCredito())
                        .append(separador());

            // Ventas por reparto ticket
            if (!ticketsdeliver.isEmpty())
                resumenitems.append(centrarTexto("VENTAS POR REPARTO TICKET:"))
                        .append("\n")
                        .append(obtenerFolioVentasDelivers())
                        .append(separador());

            // Ventas por reparto detallado
            if (!resumendeliverdetallado.isEmpty())
                resumenitems.append(centrarTexto("VENTAS POR REPARTO DETALLADO:"))
                        .append("\n")
                        .append(getVentasDeliversClasificadoTicket())
                        .append(separador());

            // Complementos
            String complementos = ticketComplementos();
            if (!complementos.isEmpty()) {
                resumenitems.append(complementos);
            }
        }

        // Agregar líneas finales
        resumenitems.append(" \n \n \n"); // Espaciado final
        // limpiar runs after the text is built, so every later ticket relies on seleccion to set
        // ticketampliado again.
        limpiar(); // reinicia las banderas del ticket
        return resumenitems.toString();
    }

    // Método para resumen de métodos de pago
    private String resumenMetodoPago() {
        // Splits payment methods by numeric ID: below 100 under "Metodos Fijos", and 100 or more
        // under "Metodos Personalizados". Zero amounts are kept. A heading is printed only when
        // its group has at least one method, and each heading string carries its own line break
        // inside centrarTexto.
        StringBuilder resumen = new StringBuilder();

        // Imprimir metodos fijos (sin filtro por importe en 0)
        StringBuilder metodosfijos = new StringBuilder();
        for (int i = 0; i < arrayMetodosPago.size(); i++) {
            if (Herramientas.StringParseToDouble(arrayMetodosPago.get(i).getMetodo_Pago()) < 100) {
                metodosfijos.append(arrayMetodosPago.get(i).getMetodo_Pago_Nombre())
                        .append(": ")
                        .append(Herramientas.StringFormatterMoney(arrayMetodosPago.get(i).getImporte()))
                        .append("\n");
            }
        }

        // Solo agregar la sección si hay métodos fijos
        if (metodosfijos.length() > 0) {
            resumen.append(centrarTexto("Metodos Fijos\n"))
                    .append(metodosfijos)
                    .append("\n");
        }

        // Métodos de pago personalizados (sin filtro por importe en 0)
        StringBuilder metodospersonalizados = new StringBuilder();
        for (int i = 0; i < arrayMetodosPago.size(); i++) {
            if (Herramientas.StringParseToDouble(arrayMetodosPago.get(i).getMetodo_Pago()) >= 100) {
                metodospersonalizados.append(arrayMetodosPago.get(i).getMetodo_Pago_Nombre())
                        .append(": ")
                        .append(Herramientas.StringFormatterMoney(arrayMetodosPago.get(i).getImporte()))
                        .append("\n");
            }
        }

        // Solo agregar la sección si hay métodos personalizados
        if (metodospersonalizados.length() > 0) {
            resumen.append(centrarTexto("Metodos Personalizados\n"))
                    .append(metodospersonalizados)
                    .append("\n");
        }

        return resumen.toString();
    }

    /**
     * Builds the interpretation block of the ticket. It prints the sales total, then the fund
     * lines, then the deductions, each shown with a leading minus and only when positive. It ends
     * with cash remaining, cash handed in and the difference between them.
     */
    private String Interpretacion() {

        double repartospaltaformas = 0.0, totalcredito = 0.0, propinascredito, propinasdebito, totalpropinas, ventasdebito, abonodebito, ventascredito, abonocredito, totaltarjetas, totaldocumentos, descuento;
        double ventastrans, abonotrans, ventascheques, abonocheques, ventasotros, cuentascobrar, abonootro, ventasefectivo, abonoefectivo, retiros, gastos, devoluciones, efectivoentregado;

        // Platform deliveries here are the repartoimporte rows whose Interno is not 1; a row with
        // Interno 0 and amount 80 adds 80. ReporteCortes uses the Apps figure instead.
        for (int i = 0; i < repartoimporte.size(); i++) {
            if (repartoimporte.get(i).getInterno() != 1) {
                repartospaltaformas = repartospaltaformas + repartoimporte.get(i).getImporte();
            }
        }

        // totalfond is a field that ticketResumen has already filled, so it is reset here before
        // the fund entries are summed again.
        totalfond = 0.0;
        for (int i = 0; i < fondos.size(); i++) {
            totalfond = totalfond + fondos.get(i).getImporte();
        }

        for (int i = 0; i < ticketscredito.size(); i++) {
            totalcredito = totalcredito + ticketscredito.get(i).getImporte();
        }
        //Datos de Resumen de Ventas
        propinascredito = ventasresumen.getPropinascredito();
        propinasdebito = ventasresumen.getPropinasdebito();
        totalpropinas = propinasdebito + propinascredito;
        ventasdebito = ventasresumen.getVentasdebito();
        abonodebito = ventasresumen.getAbonodebito();
        ventascredito = ventasresumen.getVentascredito();
        abonocredito = ventasresumen.getAbonocredito();
        totaltarjetas = ventasdebito + abonodebito + ventascredito + abonocredito;

        //Total Documentos
        ventastrans = ventasresumen.getVentastrans();
        abonotrans = ventasresumen.getAbonotrans();
        ventascheques = ventasresumen.getVentascheques();
        abonocheques = ventasresumen.getAbonocheque();
        ventasotros = ventasresumen.getVentasotros();
        cuentascobrar = ventasresumen.getCuentascobrar();
        abonootro = ventasresumen.getAbonootro();
        //Efectivo Restante Caja
        ventasefectivo = ventasresumen.getVentasefectivo();
        abonoefectivo = ventasresumen.getAbonoefectivo();
        retiros = ventasresumen.getRetiro();
        gastos = ventasresumen.getGastos();
        devoluciones = ventasresumen.getDevoluciones();
        efectivoentregado = ventasresumen.getEfectivoentregado();

        //Total Documentos
        totaldocumentos = ventastrans + abonotrans + ventascheques + abonocheques + ventasotros + cuentascobrar + abonootro + totalcredito;

        // OBTENER EL RESTO DE IMPORTES

        double totalcontado = 0.0;
        for (int i = 0; i < ticketscontado.size(); i++) {
            totalcontado = totalcontado + ticketscontado.get(i).getImporte();
        }
        double totalreparto = 0.0;
        for (int i = 0; i < ticketsdeliver.size(); i++) {
            if (Integer.parseInt(ticketsdeliver.get(i).getLiquidada()) == 3) {
            } else {
                totalreparto = totalreparto + ticketsdeliver.get(i).getImporte();
            }
        }
        descuento = descuentostotal.getDescuento();
        double totalventas;
        totalventas = totalcontado + totalcredito + totalreparto;
        //Total Efectivo
        totalfond = 0.0;
        for (int i = 0; i < fondos.size(); i++) {
            totalfond = totalfond + fondos.get(i).getImporte();
        }

        String resumenscorte = "";
        resumenscorte = resumenscorte + ("Total de ventas: \n" + Herramientas.StringFormatterNumber((totalventas)) + "\n");

        if (ventasresumen.getFondo() > 0) {
            resumenscorte = resumenscorte + ("Fondos Inicial: \n" + Herramientas.StringFormatterNumber((ventasresumen.getFondo())) + "\n");
        }
        if (totalfond > 0) {
            resumenscorte = resumenscorte + ("Ingreso de fondos: \n" + Herramientas.StringFormatterNumber(totalfond) + "\n");
        }
        // Adding the opening fund after the fund lines are printed makes totalfond the full cash
        // base for the formula below: fondo 200 with entries of 50 gives 250.
        totalfond = totalfond + ventasresumen.getFondo();

        if (totalpropinas > 0) {
            resumenscorte = resumenscorte + ("Total propinas: \n-" + Herramientas.StringFormatterNumber(totalpropinas) + "\n");
        }

        if (retiros > 0) {
            resumenscorte = resumenscorte + ("Retiros: \n-" + Herramientas.StringFormatterNumber(retiros) + "\n");
        }
        if (gastos > 0) {
            resumenscorte = resumenscorte + ("Gastos: \n-" + Herramientas.StringFormatterNumber(gastos) + "\n");
        }
        if (repartospaltaformas > 0) {
            resumenscorte = resumenscorte + ("Repartos plataformas: \n-" + Herramientas.StringFormatterNumber(repartospaltaformas) + "\n");
        }
        if (totalcredito > 0) {
            resumenscorte = resumenscorte + ("Ventas a credito: \n-" + Herramientas.StringFormatterNumber(totalcredito) + "\n");
        }
        if (totaltarjetas > 0) {
            resumenscorte = resumenscorte + ("Total en tarjetas: \n-" + Herramientas.StringFormatterNumber(totaltarjetas) + "\n");
        }
        if (totaldocumentos > 0) {
            resumenscorte = resumenscorte + ("Total en documentos: \n-" + Herramientas.StringFormatterNumber(totaldocumentos) + "\n");
        }
        if (descuento > 0) {
            resumenscorte = resumenscorte + ("Descuentos: \n-" + Herramientas.StringFormatterNumber(descuento) + "\n");
        }

        // Methods with ID 100 or more are shown as a deduction line, but the cash-remaining
        // formula below does not subtract them.
        double totalMetodoSuperior100 = 0.0; // Inicializa la variable para almacenar el total

// Recorre cada método de pago y suma el importe si el ID es mayor o igual a 100
        for (int i = 0; i < arrayMetodosPago.size(); i++) {
            if (Herramientas.StringParseToDouble(arrayMetodosPago.get(i).getMetodo_Pago()) >= 100) {
                totalMetodoSuperior100 += arrayMetodosPago.get(i).getImporte();
            }
        }

// Solo agrega a resumenscorte si totalMetodoSuperior100 > 0
        if (totalMetodoSuperior100 > 0) {
            resumenscorte += ("Metodos de Pago Personalizados: \n-" + Herramientas.StringFormatterNumber(totalMetodoSuperior100) + "\n");
        }
        // With totalfond 250, cash sales 700 and cash payments 30, minus withdrawals 100, expenses
        // 40, returns 10 and tips 20, cash remaining is 810. Cash handed in of 800 then shows a
        // difference of -10.
        double efectivorestante = totalfond + ventasefectivo + abonoefectivo - retiros - gastos - devoluciones - totalpropinas;

        resumenscorte = resumenscorte + ("Efectivo restante en caja: \n");
        resumenscorte = resumenscorte + (Herramientas.StringFormatterNumber((efectivorestante)) + "\n");
        resumenscorte = resumenscorte + ("Efectivo Entregado: \n" + Herramientas.StringFormatterNumber((+efectivoentregado)) + "\n");
        resumenscorte = resumenscorte + ("Diferencia de efectivo en caja: \n" + Herramientas.StringFormatterNumber((efectivoentregado - efectivorestante)) + "\n");

        Log.d("Interpretacion: ", resumenscorte);
        return resumenscorte;
    }

    /**
     * Keeps the first 17 characters, yyyyMMdd HH:mm:ss, of a stored bound. Shorter text makes
     * substring throw.
     */
    private String fechaCorta(String fecha) {
        return String.valueOf(fecha).substring(0, 17);
    }


    /**
     * Builds and saves the workbook. banderaexcel is raised so that ReporteCortes writes cells,
     * the file name is built from the date part of each bound, and the flag is lowered at the end
     * so later PDFs write to plantillaPDF again.
     */
    public void GenerarExcel() {

        banderaexcel = true;
        // Splitting on the space keeps the yyyyMMdd part, giving names like "Reporte de Ventas
        // yyyyMMdd a yyyyMMdd", with " Clasificado" added when formatoClasificaciones is set.
        String[] partes1i = fechaMostrari.split(" ");
        String[] partes1f = fechaMostrarf.split(" ");
        if (formatoClasificaciones) {
            excel = new CreacionExcel(this, "Reporte de Ventas " + partes1i[0] + " a " + partes1f[0] + " Clasificado", "Reporte de Ventas");
        } else {
            excel = new CreacionExcel(this, "Reporte de Ventas " + partes1i[0] + " a " + partes1f[0], "Reporte de Ventas");
        }

        excel.Titulo("Reporte de Ventas", "Generado el Día: " + formattedDate);
        excel.Fechas("Fecha de Inicio: " + fechaCorta(fechaMostrari));
        excel.Fechas("Fecha de Término: " + fechaCorta(fechaMostrarf));
        excel.Fechas("Nombre Cajero(a): " + usuarioAuxiliar);
        ReporteCortes();
        // From Android R on, the workbook is only created. On older versions the value returned by
        // CrearExcel is passed to Compartir.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            excel.CrearExcel();
        } else {
            share.Compartir(this, excel.CrearExcel());
        }

        banderaexcel = false;

    }

    //BANDERAS

    public void limpiar() {
        // Resets ticketampliado and the two summary totals after a ticket is built, so the next
        // ticket is the short form unless seleccion sets the flag again.
        ticketampliado = false;
        total_documentos_resumen = 0.0;
        total_ventas_resumen = 0.0;
    }

    // línea separadora según el ancho del ticket
    private String separador() {
        // Returns a dashed line with the same "[C]" prefix that centrarTexto adds. The wide layout
        // chosen by auxformatoticket gets the longer line to match its wider columns.
        return auxformatoticket
                ? "[C]------------------------------------------------\n"
                : "[C]------------------------------\n";
    }

    // centrar texto
    private String centrarTexto(String texto) {
        // Only prefixes "[C]", the same marker the separator lines carry; the text itself is not
        // padded or measured.
        return "[C]" + texto;
    }

    /**
     * Renders triples of quantity, description and amount as fixed-width lines. The narrow layout
     * uses column widths 5, 15 and 8. The wide layout uses 5, 32 and 8 inside lines padded to 48.
     * Descriptions wrap at word boundaries, and continuation lines leave the quantity and price
     * columns blank.
     */
    private String generarticketventa(ArrayList<String> infoventa) {
        StringBuilder ticket = new StringBuilder();
        if (!auxformatoticket) {
            // Encabezado
            int anchoCantidad = 5;  // Ancho fijo para cantidad
            int anchoDescripcion = 15;  // Ancho fijo para la descripción
            int anchoTotal = 8;  // Ancho fijo para el total

            // Encabezado
            ticket.append(String.format(
                    "Cant.   " +  // Cantidad
                            "Descripcion     " + // Descripcion
                            "Precio\n"  // Precio
            ));

            // Procesar cada item
            for (int i = 0; i < infoventa.size(); i += 3) {
                // Convertir cantidad
                int cantidad = (int) Math.round(Herramientas.StringParseToDouble(infoventa.get(i)));
                // The quantity on the previous line is rounded with Math.round, so 2.5 shows as 3
                // and 1.4 as 1; this layout shows no decimals for quantities.
                String desc = infoventa.get(i + 1);
                String precio = Herramientas.StringFormatterNumber(
                        Herramientas.StringParseToDouble(infoventa.get(i + 2))
                );

                // Wrapping de descripción
                ArrayList<String> lineasDescripcion = new ArrayList<>();
                // Wrapping is greedy: "Pizza grande de pepperoni" at width 15 gives "Pizza grande
                // de", exactly 15 characters, and "pepperoni". A single word longer than the width
                // stays whole on its own line and pushes the price further right.
                String[] palabras = desc.split("\\s+");
                // An empty description splits into one empty word, so lineasDescripcion always
                // gets a first entry and get(0) below is safe.
                StringBuilder linea = new StringBuilder(palabras[0]);

                for (int j = 1; j < palabras.length; j++) {
                    String palabra = palabras[j];
                    if (linea.length() + 1 + palabra.length() <= anchoDescripcion) {
                        linea.append(" ").append(palabra);
                    } else {
                        lineasDescripcion.add(linea.toString());
                        linea = new StringBuilder(palabra);
                    }
                }
                lineasDescripcion.add(linea.toString());

                // Primera línea con datos principales
                ticket.append(String.format(
                        "%-" + anchoCantidad + "d " +           // Cantidad sin punto
                                "%-" + anchoDescripcion + "s " +        // Primera línea de descripción
                                "%" + anchoTotal + "s",                 // Precio
                        cantidad,
                        lineasDescripcion.get(0),
                        precio
                ));
                // Each item's first line ends here; continuation lines follow only when the
                // description wrapped.
                ticket.append("\n");

                // Líneas adicionales de descripción
                for (int j = 1; j < lineasDescripcion.size(); j++) {
                    ticket.append(String.format(
                            "%-" + anchoCantidad + "s " +       // Espacio vacío para cantidad
                                    "%-" + anchoDescripcion + "s " +    // Línea adicional de descripción
                                    "%" + anchoTotal + "s",             // Espacio vacío para precio
                            "",
                            lineasDescripcion.get(j),
                            ""
                    ));
                    ticket.append("\n");
                }
            }
        } else {
            StringBuilder ticket32 = new StringBuilder();

            int anchoCantidad = 5;      // Ancho fijo para cantidad
            int anchoDescripcion = 32;  // Ancho fijo para la descripción
            int anchoTotal = 8;         // Ancho fijo para el total
            // The header row uses its own widths of 8, 24 and 12. Item lines use 5, 32 and 8 and
            // are padded with %-48s to at least 48 characters; the padding never truncates a
            // longer line.
            int anchoTotal32 = 48;      // Ancho total de la línea

            // Encabezado
            ticket32.append(String.format("%-8s %-24s %12s", "Cant.", "Descripcion", "Precio"));
            ticket32.append("\n");

            for (int i = 0; i < infoventa.size(); i += 3) {
                // Convertir cantidad a número entero
                int cantidad = (int) Math.round(Herramientas.StringParseToDouble(infoventa.get(i)));
                String desc = infoventa.get(i + 1);
                String precioFormateado = Herramientas.StringFormatterNumber(Herramientas.StringParseToDouble(infoventa.get(i + 2)));

                // Wrapping de descripción
                ArrayList<String> lineasDescripcion = new ArrayList<>();
                String[] palabras = desc.split("\\s+");
                StringBuilder linea = new StringBuilder(palabras[0]);

                // Dividir la descripción en líneas de un ancho máximo
                for (int j = 1; j < palabras.length; j++) {
                    String palabra = palabras[j];
                    if (linea.length() + 1 + palabra.length() <= anchoDescripcion) {
                        linea.append(" ").append(palabra);
                    } else {
                        lineasDescripcion.add(linea.toString());
                        linea = new StringBuilder(palabra);
                    }
                }
                lineasDescripcion.add(linea.toString());

                // Construir la primera línea con cantidad, descripción y precio
                ticket32.append(String.format("%-" + anchoTotal32 + "s",
                        String.format("%-" + anchoCantidad + "d %-" + anchoDescripcion + "s %" + anchoTotal + "s",
                                cantidad,
                                lineasDescripcion.get(0), // Primera línea de descripción
                                precioFormateado)));
                ticket32.append("\n");

                // Construir las líneas adicionales de descripción
                for (int j = 1; j < lineasDescripcion.size(); j++) {
                    ticket32.append(String.format("%-" + anchoTotal32 + "s",
                            String.format("%-" + anchoCantidad + "s %-" + anchoDescripcion + "s %" + anchoTotal + "s",
                                    "",
                                    lineasDescripcion.get(j), // Línea de descripción adicional
                                    "")));
                    ticket32.append("\n");
                }
            }
            // The wide layout returns here; the narrow result is returned at the end of the
            // method.
            return ticket32.toString();  // Retornar el resultado como String
        }

        return ticket.toString();

    }

    /**
     * Sums every third entry starting at index 2, which is the amount of each triple:
     * ["2","Taco","50.00","1","Agua","15.00"] gives 50 + 15 = 65. The list length must be a
     * multiple of three, or get(i + 2) goes out of bounds.
     */
    public double calcularTotalVentas(ArrayList<String> arreglo) {
        double total = 0.0;

        // Recorrer el arreglo de 3 en 3 elementos
        for (int i = 0; i < arreglo.size(); i += 3) {
            total += Herramientas.StringParseToDouble((arreglo.get(i + 2)));  // Sumar los importes
        }

        return total;  // Devolver el total calculado
    }

    // Formatear fecha JSON
    public String formatearFechaDesdeJSON(String jsonFecha) {
        // The argument is the JSON text of a date object, which is what optString returns when the
        // field holds an object. Its "date" value is parsed to the second (the fraction is not
        // read) and returned without the fraction. Any failure returns an empty string.
        try {
            JSONObject objeto = new JSONObject(jsonFecha);
            String fechaTexto = objeto.getString("date");
            Date fecha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(fechaTexto);
            SimpleDateFormat salida = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            return salida.format(fecha);
        } catch (Exception e) {
            return "";
        }
    }

    // Convertir fecha
    private String formatDateTime(String dateTimeStr) {
        // Converts a stored bound, such as yyyyMMdd HH:mm:ss.SSSSSS or an open closing's yyyyMMdd
        // HH:mm:ss.000, to dd/MM/yyyy HH:mm:ss for the ticket header. On failure it prints a
        // message and returns null.
        SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss.SSSSSS", Locale.US);
        SimpleDateFormat targetFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);

        try {
            Date date = sourceFormat.parse(dateTimeStr);
            return targetFormat.format(date);
        } catch (ParseException e) {
            System.out.println("El formato de fecha no es válido");
            return null;
        }
    }

    /**
     * Writes the ticket text into a PDF sized to fit it, named and titled with both bounds. When
     * PrinterDriverSingleton holds a logo, the logo is placed before the text.
     */
    private void CrearTiketPDF(String ticket) {
        plantillaPDF = new PlantillaPDF(activity, "Corte de Caja");
        // The file name comes from fechaCorta followed by formatearFechaPDF, so a bound yyyyMMdd
        // HH:mm:ss becomes yyyyMMdd HH-mm-ss, with no colons in the name.
        plantillaPDF.setNombrePDF("Corte Del " + formatearFechaPDF(fechaCorta(fechaMostrari)) + " Al " + formatearFechaPDF(fechaCorta(fechaMostrarf)) + ".pdf");
        ticket = ticket.trim();

        // Dividir en líneas
        String[] In = ticket.split("\n");
        // The page width is the character count times 4: 72 gives 288 for the narrow ticket and
        // 110 gives 440 for the wide one.
        int numChars = auxformatoticket ? 110 : 72;
        int ancho = numChars * 4;

        // Calcular altura simple
        float fontSize = 21.7894f;
        // The height grows with the line count after trimming: 100 lines give 2178.94, or 2401.94
        // when 223 is added for a logo. The int cast below then truncates the latter to 2401.
        float alturaBase = In.length * fontSize;

        // Agregar 223 si hay logo
        float alturaFinal = (PrinterDriverSingleton.getInstance(activity).getLogo() != null)
                ? alturaBase + 223
                : alturaBase;

        int altura = (int) alturaFinal;

        plantillaPDF.openDocumentTicket(ancho, altura);
        plantillaPDF.addMetaData("Corte Del " + formatearFechaPDF(fechaCorta(fechaMostrari)) + " Al " + formatearFechaPDF(fechaCorta(fechaMostrarf)), "", usuarioAuxiliar);

        BaseFont baseFont = null;
        try {
            // Courier with the CP1250 encoding, not embedded. A failure to create the font is
            // rethrown unchecked, which ends the operation.
            baseFont = BaseFont.createFont(BaseFont.COURIER, BaseFont.CP1250, false);
        } catch (DocumentException | IOException e) {
            throw new RuntimeException(e);
        }
        // A fixed-width font keeps the space-padded columns from generarticketventa aligned on the
        // page.
        Font font = new Font(baseFont, 12);

        if (PrinterDriverSingleton.getInstance(activity).getLogo() != null) {
            plantillaPDF.addImagen(PrinterDriverSingleton.getInstance(activity).getLogo());
        }
        plantillaPDF.addParagraphTicket(ticket, font);
        plantillaPDF.closeDocument();
        System.gc();
        plantillaPDF.viewPDF();
    }

    /**
     * Replaces slashes and colons with dashes and trims the text, so it can be used inside a file
     * name.
     */
    private String formatearFechaPDF(String fechaEntrada) {
        // Reemplazar '/' por '-' y ':' por '-'
        fechaEntrada = fechaEntrada.replace("/", "-").replace(":", "-");

        // Eliminar espacios al inicio o final
        return fechaEntrada.trim();
    }
}
