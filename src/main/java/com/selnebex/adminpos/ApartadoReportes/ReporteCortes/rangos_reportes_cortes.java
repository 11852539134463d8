/*
 * Builds cash-cut reports for a chosen date range and cashier, fetches the data from web services,
 * and writes it out as a PDF or an Excel file. Two buttons open the same popup menu: the first
 * writes PDF and the second writes Excel. The menu offers three reports: a summary, a
 * ticket-by-ticket detail, and per-cut totals. The summary chains a Volley POST for the
 * "Apps"/"Propios" figures into an ObtenerWebService GET. That GET fills parallel lists, which
 * getCortes turns into tables and a pie chart. The menu handlers set the flags and date fields
 * before the asynchronous responses arrive, and the response callbacks read them to pick the
 * output.
 */
package com.selnebex.adminpos.ApartadoReportes.ReporteCortes;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.CreacionFileExcel.CreacionExcel;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.ModeloMetodosTickets;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.PlantillaPDF;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Share;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.Herramientas;
import com.selnebex.adminpos.Utils.HoraInternetManager;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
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

public class rangos_reportes_cortes extends Fragment {

    /**
     * Host activity, cached once in onCreateView. It is the context for dialogs, toasts, Volley
     * requests, adapters and the PDF/Excel builders.
     */
    private Activity activity;

    /**
     * Used as tappable date fields. Their text is yyyy/MM/dd, possibly padded with spaces, and is
     * trimmed and stripped of slashes into FechaI2/FechaF2, so it becomes yyyyMMdd.
     */
    private EditText btnFechaInicio,btnFechaFin;
    /**
     * Working calendars that the date picker edits in place. They are seeded from the static
     * copies or from the current time.
     */
    private Calendar calendarInicio;
    private Calendar calendarFin;
    /**
     * Static, so the last picked dates outlive this fragment instance and are restored the next
     * time the view is created. Clones are stored and read so the working calendar and the saved
     * one never share an object.
     */
    private static Calendar savedCalendarInicio = null;
    private static Calendar savedCalendarFin = null;
    /**
     * Database name copied from ActivityReporteCortes when the view is created and sent with every
     * request.
     */
    private String basedatos;
    private Spinner Nombre;
    private PieChart pieChart;
    /**
     * Evaluated once when the fragment object is built. formattedDate feeds the Excel titles,
     * while the PDF methods format a fresh time of their own.
     */
    private final Date fechaHoy = HoraInternetManager.getInstancia().getHoraActual();
    private final SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
    private final String formattedDate = df.format(fechaHoy);
    private PlantillaPDF plantillaPDF;
    private CreacionExcel excel;
    /**
     * Detail and totals results. These lists are reused and are cleared at the start of each
     * request, before the response fills them.
     */
    private final ArrayList<ModeloTicket> ticketscorte = new ArrayList<>();
    private final ArrayList<ModeloTotales_RangoCortes> totalescortes = new ArrayList<>();
    private final ArrayList<ModeloGastos> gastoscorte = new ArrayList<>();
    /**
     * The 25 detail column titles for Excel, in the same order as the 25 values tablaTickets puts
     * in each row.
     */
    private final String[] tableHeaders = {"Fecha","Hora","N°. Registro","Folio","Corte","Mesa","Mesero","Forma de Pago","Cajero","Cantidad","Descripcion","Observaciones","Precio","Monto","Descuento","Efectivo","Tarjeta Crédito","Tarjeta Débito","Transacción Bancaria","Cheques","Cuentas por Cobrar","Otros","Propina Crédito","Propina Débito","Total de Cuenta"};
    /**
     * One colour per pie slice, in the order getPieEntries adds them: apps, own sales, total.
     */
    private final int[] color = {0xFF32CD32,0xFF8A9597,0XFFFFD700};
    /**
     * Parallel lists where index i of every list belongs to the same cut row. doInBackground
     * recreates and fills them, getCortes reads them, and onPostExecute nulls part of them once a
     * summary is written.
     */
    private ArrayList<String> arrayUsuario,arrayCorte,arrayInicio,arrayCierre,arrayFondo,arrayEfectivo,arrayTarjetas,arrayCredito,arrayGastos,arrayRetiros,arrayDescuentos,arrayAbonos,arrayDepositos,arrayCheques,arrayOtros,arrayImportes_Caja,arrayMonedero,arrayTarjeta_Debito,arrayTarjeta_Servicio,arrayTransferencia,arrayEfectivo_Entregado,arrayFondos_Agregados,arrayPropinasCredito,arrayPropinasDebito;
    private final String GET_Cortes = "https://www.servidor-pos.example/wbs/Reportes_Cortes2.php?";
    /**
     * A new ObtenerWebService is created for each fetch, because an AsyncTask instance can be
     * executed only once.
     */
    private ObtenerWebService hiloconexion;
    /**
     * Sum of the sales columns across all summary rows. getCortes sets it, and the pie chart and
     * the totals table read it.
     */
    private double totalVentas;
    /**
     * banderapdf picks PDF (true) or Excel (false) for the detail and totals reports. resumenodeta
     * is false for the summary and true for the detail. pdfoexcel picks Excel (true) or PDF for
     * the summary.
     */
    private boolean banderapdf = false,resumenodeta = false,pdfoexcel = false;

    /**
     * apps and propios are reset to "0" before each summary request and overwritten by its
     * response. usuario is empty when every cashier is wanted. FechaI2/FechaF2 hold the slash-free
     * range.
     */
    private String usuario,apps = "0",propios = "0",FechaI2 = "",FechaF2 = "";
    private Share share;
    /**
     * True only while an Excel build runs, so getCortes writes to excel instead of plantillaPDF.
     * Both Excel builders set it and clear it again.
     */
    private boolean banderaexcel = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout, wires the views, restores the saved dates, starts loading the
        // cashier list, and attaches the two report menus.
        View v = inflater.inflate(R.layout.activity_rangos_reportes_cortes, container, false);
        activity = getActivity();
        pieChart = v.findViewById(R.id.pieChart);
        // Read once here, so a later change to ActivityReporteCortes.basedatos is not seen until
        // the view is recreated.
        basedatos = ActivityReporteCortes.basedatos;

        Button generar2 = v.findViewById(R.id.botonazo2);
        Button rpexcel = v.findViewById(R.id.rpexcel);
        Nombre = v.findViewById(R.id.nombre);
        btnFechaInicio = v.findViewById(R.id.FechaInicial);
        btnFechaFin = v.findViewById(R.id.FechaFinal);

        // Restores the last picked start date into both the calendar and the field. Without a
        // saved date the field stays empty, and the summary and totals options refuse to run.
        if (savedCalendarInicio != null) {
            //Manejo calendario Fecha Inicial
            calendarInicio = (Calendar) savedCalendarInicio.clone();
            btnFechaInicio.setText(formatCalendarToString(calendarInicio));
        } else {
            //Obtengo la fecha actual
            calendarInicio = Calendar.getInstance();
        }
        // Same restore for the end date.
        if (savedCalendarFin != null) {
            //Manejo calendario Fecha Final
            calendarFin = (Calendar) savedCalendarFin.clone();
            btnFechaFin.setText(formatCalendarToString(calendarFin));
        } else {
            //Obtengo la fecha actual
            calendarFin = Calendar.getInstance();
        }

        // The field's own Calendar is passed, so the picker mutates that object and later opens on
        // the last chosen day.
        btnFechaInicio.setOnClickListener(view -> mostrarDatePickerDialog(calendarInicio, true));
        btnFechaFin.setOnClickListener(view -> mostrarDatePickerDialog(calendarFin, false));
        hiloconexion = new ObtenerWebService();
        // Mode "1" makes the task load user names and, in onPostExecute, install them as the
        // spinner adapter.
        hiloconexion.execute("https://www.servidor-pos.example/wbs/select_Usuario.php?basedatos="+ActivityReporteCortes.basedatos,"1");
        share = new Share();

        // PDF button. It reads the dates at tap time, then lets the menu choose the report.
        generar2.setOnClickListener(v12 -> {
            // Removing slashes turns yyyy/MM/dd into yyyyMMdd, and trim drops the padding spaces
            // the date picker adds.
            FechaI2 = btnFechaInicio.getText().toString().trim().replace("/","");
            FechaF2 = btnFechaFin.getText().toString().trim().replace("/","");
            PopupMenu popupMenu = new PopupMenu(activity, v12);
            popupMenu.getMenuInflater().inflate(R.menu.menu_generar2,popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(item -> {
                int itemId = item.getItemId();
                if (itemId == R.id.resumen) {
                    // The first spinner entry, or no selection yet, maps to an empty user string,
                    // which is sent as the Usuario parameter.
                    if (Nombre.getSelectedItem() == null || Nombre.getSelectedItem().toString().equals("Todos los Cajeros")){
                        usuario = "";
                    }else {
                        usuario = Nombre.getSelectedItem().toString();
                    }
                    if(!FechaI2.isEmpty() && !FechaF2.isEmpty()){
                        // Starts the summary chain: the resumen POST, then the cut GET, then the
                        // report in onPostExecute.
                        ObtenerResumenVentasReparto();
                    }else {Toast.makeText(activity, "Error, no se ingresaron las fechas", Toast.LENGTH_SHORT).show();}
                    // These flags are set after the call but still reach the callbacks, because
                    // the request completes asynchronously on the main thread after this handler
                    // returns.
                    pdfoexcel = false;
                    resumenodeta = false;
                    return true;
                } else if (itemId == R.id.detalle) {
                    // Detail report as PDF. The flags must be set before ObtenerTickets, whose
                    // response reads them.
                    resumenodeta = true;
                    banderapdf = true;
                    ObtenerTickets();
                    return true;
                } else if (itemId == R.id.totales) {
                    // Totals report as PDF. The response handler in Reporte_Totales_RangoCortes
                    // checks banderapdf.
                    banderapdf = true;
                    if(!FechaI2.isEmpty() && !FechaF2.isEmpty()){
                        Reporte_Totales_RangoCortes();
                    }else {Toast.makeText(activity, "Error, no se ingresaron las fechas", Toast.LENGTH_SHORT).show();}
                    return true;
                } else {return false;}
            });
            popupMenu.show();

        });

        // Excel button. It uses the same menu and the same requests as the PDF button, but sets
        // the flags for Excel output.
        rpexcel.setOnClickListener(v13 ->{
            FechaI2 = btnFechaInicio.getText().toString().trim().replace("/","");
            FechaF2 = btnFechaFin.getText().toString().trim().replace("/","");
            PopupMenu popupMenu = new PopupMenu(activity, v13);
            popupMenu.getMenuInflater().inflate(R.menu.menu_generar2,popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(item -> {
                int itemId = item.getItemId();
                if (itemId == R.id.resumen) {
                    if (Nombre.getSelectedItem() == null || Nombre.getSelectedItem().toString().equals("Todos los Cajeros")){
                        usuario = "";
                    }else {
                        usuario = Nombre.getSelectedItem().toString();
                    }
                    if(!FechaI2.isEmpty() && !FechaF2.isEmpty()){
                        ObtenerResumenVentasReparto();
                    }else {Toast.makeText(activity, "Error, no se ingresaron las fechas", Toast.LENGTH_SHORT).show();}
                    // pdfoexcel true makes onPostExecute build and share an Excel file for the
                    // summary.
                    pdfoexcel = true;
                    resumenodeta = false;
                    return true;
                } else if (itemId == R.id.detalle) {
                    resumenodeta = true;
                    // banderapdf false sends the detail response to creaEXCELCortes and
                    // CrearExcel.
                    banderapdf = false;
                    ObtenerTickets();
                    return true;
                } else if(item.getItemId() == R.id.totales){
                    // banderapdf false sends the totals response to EXCELTotalesCortes.
                    banderapdf = false;
                    if(!FechaI2.isEmpty() && !FechaF2.isEmpty()){
                        Reporte_Totales_RangoCortes();
                    }else {Toast.makeText(activity, "Error, no se ingresaron las fechas", Toast.LENGTH_SHORT).show();}
                    return true;
                } else {
                    return false;
                }
            });
            popupMenu.show();
        });

        return v;
    }

    /**
     * Formats a calendar as yyyy/MM/dd in a fixed US locale, so digits and separators do not vary
     * with the device language.
     */
    private String formatCalendarToString(Calendar calendar) {
        //Formateo fecha
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        return sdf.format(calendar.getTime());
    }

    // Método para mostrar el DatePickerDialog
    private void mostrarDatePickerDialog(final Calendar fechaSeleccionada, final boolean esFechaInicio) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity,
                (view, year, month, dayOfMonth) -> {
                    // Actualizar la fecha seleccionada en el objeto Calendar
                    fechaSeleccionada.set(Calendar.YEAR, year);
                    fechaSeleccionada.set(Calendar.MONTH, month);
                    fechaSeleccionada.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    //Actualizar el campo de fecha
                    if (esFechaInicio) {
                        // The surrounding spaces are only cosmetic and are removed by trim before
                        // the value is used.
                        btnFechaInicio.setText(" "+formatCalendarToString(fechaSeleccionada)+" ");
                        // Saves a clone to the static slot so the choice survives recreation of
                        // the view.
                        savedCalendarInicio = (Calendar) fechaSeleccionada.clone(); // Guardado
                    } else {
                        btnFechaFin.setText(" "+formatCalendarToString(fechaSeleccionada)+" ");
                        savedCalendarFin = (Calendar) fechaSeleccionada.clone(); // Guardado
                    }
                }, // Valores iniciales para el que se seleccione
                fechaSeleccionada.get(Calendar.YEAR), fechaSeleccionada.get(Calendar.MONTH), fechaSeleccionada.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();// Mostrar el diálogo del DatePickerDialog
    }

    /**
     * Summary step run from creaPDFCortes or creaEXCELCortes. It turns the parallel lists into a
     * detail table, a totals row, and an Apps/Propios/Total table. When there are no cut rows it
     * writes nothing, so the document keeps only its title and paragraphs.
     */
    public void getCortes() {
        if (!arrayUsuario.isEmpty()) {
            // Refreshes the on-screen pie chart from apps, propios and totalVentas.
            createPieChart();
            // One running sum per numeric column. Each value is parsed with
            // Herramientas.StringParseToDouble, and null fields were already replaced by "0"
            // during parsing.
            double EEF = 0,SVTF = 0,TDF = 0,TF = 0,TCF = 0,AF = 0,FIF = 0,OF = 0,GF = 0,RF = 0,DF = 0,PCF = 0,PDF = 0,FAF = 0,EEND = 0,DAF = 0;
            ArrayList<String[]> rowArray = new ArrayList<>();
            ArrayList<String[]> rowArray2 = new ArrayList<>();
            ArrayList<String[]> rowArray3 = new ArrayList<>();
            for (int i = 0; i < arrayUsuario.size(); i++) {
                // Builds 18 cells per row, in the same order as the header arrays passed to
                // tablaReporteCortes and TablaReporteCortes below.
                rowArray.add(new String[]{arrayUsuario.get(i), arrayInicio.get(i), arrayCierre.get(i), arrayFondo.get(i), arrayEfectivo.get(i), arrayTarjetas.get(i), arrayTarjeta_Debito.get(i), arrayTransferencia.get(i), arrayAbonos.get(i), arrayCheques.get(i), arrayOtros.get(i), arrayGastos.get(i), arrayRetiros.get(i), arrayDescuentos.get(i), arrayPropinasCredito.get(i), arrayPropinasDebito.get(i), arrayFondos_Agregados.get(i), arrayEfectivo_Entregado.get(i)});
                FIF += Herramientas.StringParseToDouble(arrayFondo.get(i));
                EEF += Herramientas.StringParseToDouble(arrayEfectivo.get(i));
                TF += Herramientas.StringParseToDouble(arrayTarjetas.get(i));
                TCF += Herramientas.StringParseToDouble(arrayTarjeta_Debito.get(i));
                SVTF += Herramientas.StringParseToDouble(arrayTransferencia.get(i));
                AF += Herramientas.StringParseToDouble(arrayAbonos.get(i));
                TDF += Herramientas.StringParseToDouble(arrayCheques.get(i));
                OF += Herramientas.StringParseToDouble(arrayOtros.get(i));
                GF += Herramientas.StringParseToDouble(arrayGastos.get(i));
                RF += Herramientas.StringParseToDouble(arrayRetiros.get(i));
                DF += Herramientas.StringParseToDouble(arrayDescuentos.get(i));
                PCF += Herramientas.StringParseToDouble(arrayPropinasCredito.get(i));
                PDF += Herramientas.StringParseToDouble(arrayPropinasDebito.get(i));
                FAF += Herramientas.StringParseToDouble(arrayFondos_Agregados.get(i));
                EEND += Herramientas.StringParseToDouble(arrayEfectivo_Entregado.get(i));
                DAF += Herramientas.StringParseToDouble(arrayDepositos.get(i));
                // Recomputed from the running sums on every pass, so after the last row it holds
                // the sum of efectivo, tarjetas, débito, transferencia, abonos, cheques and otros.
                // For example, two rows with efectivo 100 and 50 and tarjetas 20 give 170.
                totalVentas = EEF+TF+TCF+SVTF+AF+TDF+OF;
            }
            // A single row pairing the resumen service's Apps and Propios with the computed total.
            rowArray3.add(new String[]{apps,propios,totalVentas+""});
            if (!banderaexcel) {
                plantillaPDF.tablaReporteCortes(new String[]{"Usuario", "Inicio", "Cierre", "Fondo Inicial", "Efectivo", "Tarjetas Credito", "Tarjetas Debito", "Transferencias", "Abonos", "Cheques", "Otros", "Gastos", "Retiros", "Descuentos", "Propina Credito", "Propina Debito", "Fondos Agregados", "Efectivo Entregado"}, rowArray);
                // The totals go in as the header of createTable with an empty row list, so they
                // print as one highlighted line under the detail table.
                plantillaPDF.createTable(new String[]{"Totales", "", "", FIF + "", EEF + "", TF + "", TCF + "", SVTF + "", AF + "", TDF + "", OF + "", GF + "", RF + "", DF + "", PCF + "", PDF + "", FAF + "", EEND + ""}, rowArray2);
                plantillaPDF.addParagraph1(" ");
                plantillaPDF.tablaTotales(new String[]{"Apps", "Propios", "Total de Ventas"}, rowArray3);
            }else {
                // The Excel path writes the same three tables, taking the column titles as
                // varargs.
                excel.TablaReporteCortes(rowArray,"Usuario","Inicio","Cierre","Fondo Inicial","Efectivo","Tarjetas Credito","Tarjetas Debito","Transferencias","Abonos","Cheques","Otros","Gastos","Retiros","Descuentos","Propina Credito","Propina Debito","Fondos Agregados","Efectivo Entregado");
                excel.Tabla(rowArray2,new String[]{"Totales", "", "",FIF+"",EEF+"",TF+"",TCF+"",SVTF+"",AF+"",TDF+"",OF+"",GF+"",RF+"",DF+"",PCF+"",PDF+"",FAF+"",EEND+""});
                excel.TablaTotales(rowArray3,"Apps", "Propios", "Total de Ventas");
            }
        }
    }

    /**
     * Configures the on-screen pie. A zero hole and a zero transparent circle make it a solid pie,
     * and entry labels are hidden so only the legend names the slices.
     */
    public void createPieChart() {
        this.pieChart = (PieChart) getSameChart(this.pieChart, "Representación Grafica", Color.WHITE);
        this.pieChart.setHoleRadius(0.0f);
        this.pieChart.setTransparentCircleRadius(0.0f);
        this.pieChart.setData(getPieData());
        Legend pieChartLegend = this.pieChart.getLegend();
        pieChartLegend.setVerticalAlignment(Legend.LegendVerticalAlignment.CENTER);
        pieChartLegend.setOrientation(Legend.LegendOrientation.VERTICAL);
        this.pieChart.setDrawEntryLabels(false);
        // Forces a redraw so the new data shows immediately.
        this.pieChart.invalidate();
    }

    /**
     * Applies the description text, size, position and background colour shared by charts, and
     * returns the same chart for chaining.
     */
    public Chart getSameChart(Chart chart, String texto, int colorFondo) {
        Description description = chart.getDescription();
        description.setText(texto);
        description.setTextSize(15.0f);
        description.setPosition(300.0f, 40.0f);
        chart.setBackgroundColor(colorFondo);
        return chart;
    }

    /**
     * Wraps the entries in one data set with no slice gaps, and formats values as percentages.
     */
    public PieData getPieData() {
        PieDataSet pieDataSet = (PieDataSet) getData(new PieDataSet(getPieEntries(), ""));
        pieDataSet.setSliceSpace(0.0f);
        pieDataSet.setValueFormatter(new PercentFormatter());
        return new PieData(pieDataSet);
    }

    /**
     * Three slices in a fixed order matching color: apps, own sales, and the total. apps and
     * propios are parsed with Float.parseFloat, so they must hold numeric text.
     */
    public ArrayList<PieEntry> getPieEntries() {
        ArrayList<PieEntry> arrayList = new ArrayList<>();
        float ventasApps = Float.parseFloat(apps);
        float ventasPropios = Float.parseFloat(propios);
        float ventasTotales = (float) totalVentas;
        arrayList.add(new PieEntry(ventasApps, "Aplicaciones"));
        arrayList.add(new PieEntry(ventasPropios, "Propios"));
        arrayList.add(new PieEntry(ventasTotales, "Total de Ventas"));
        return arrayList;
    }

    /**
     * Sets the slice colours and a zero value-text size, which keeps the numbers off the slices.
     */
    public DataSet getData(DataSet dataSet) {
        dataSet.setColors(color);
        dataSet.setValueTextSize(0.0f);
        return dataSet;
    }

    /**
     * Builds the cut PDF. The summary calls getCortes, and the detail writes a VENTAS table from
     * ticketscorte and, when present, a GASTOS table from gastoscorte. Callers must show or share
     * the PDF afterwards: onPostExecute and ObtenerTickets call viewPDF.
     */
    public void creaPDFCortes(){
        // Uses the current time at build time, not the time the fragment was created.
        Date fechaHoy = HoraInternetManager.getInstancia().getHoraActual();
        String titulo = "Reporte de Corte Rango";
        String formattedDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(fechaHoy);
        plantillaPDF = new PlantillaPDF(activity, titulo);
        plantillaPDF.openDocument();
        plantillaPDF.addMetaData("ReporteAdmin","Reporte","Pablo");
        plantillaPDF.addTitle("Reporte de Cortes","",formattedDate);
        plantillaPDF.addParagraph("Rango de Fechas Del "+FechaI2+" a "+FechaF2);
        if (!resumenodeta){
            getCortes();
        }else {
            plantillaPDF.addParagraph2("VENTAS");
            ArrayList<String[]> rowArray2 = new ArrayList<>();
            boolean bandereta = true;
            String folder = "";
            ArrayList<String[]> rowArray3 = new ArrayList<>();
            // The PDF detail takes its header as the first data row, unlike the Excel path, which
            // passes tableHeaders separately.
            rowArray2.add(new String[]{"Fecha","Hora","N°. Registro","Folio","Corte","Mesa","Mesero","Forma de Pago","Cajero","Cantidad","Descripcion","Observaciones","Precio","Monto","Descuento","Efectivo","Tarjeta Crédito","Tarjeta Débito","Transacción Bancaria","Cheques","Cuentas por Cobrar","Otros","Propina Crédito","Propina Débito","Total de Cuenta"});
            for (int i = 0; i < ticketscorte.size(); i++) {
                double monto1, descuento1, efectivo1, tarjetaCredito1,tarjetaDebito1,transconbanc1,cheques1,cuentasPorCob1,otros1,propinaCred1,propinaDebito1, totalcuenta1;
                String cuenta = String.valueOf(this.ticketscorte.get(i).getCuenta());
                // Los montos de pago solo se muestran en la primera fila de cada cuenta
                boolean anterior = cuenta.equals(folder);
                if (!anterior) {
                    folder = cuenta;
                }
                // bandereta is true only on the first of consecutive rows sharing an account. For
                // rows with accounts 7, 7, 8 it gives true, false, true, so each account's
                // payments appear once. Rows of one account must be adjacent for this to hold.
                bandereta = !anterior;
                // Item amount and discount appear on every row, because they belong to the line
                // item rather than the account.
                monto1 = Herramientas.StringParseToDouble(ticketscorte.get(i).getImporte());
                descuento1 = Herramientas.StringParseToDouble(ticketscorte.get(i).getDescuento());
                // On repeated rows of an account, "0" is substituted before parsing, so every
                // payment column reads 0.
                efectivo1 = Herramientas.StringParseToDouble(bandereta ? ticketscorte.get(i).getModeloMetodosTickets().getEfectivo() : "0");
                tarjetaCredito1 = Herramientas.StringParseToDouble(bandereta ? ticketscorte.get(i).getModeloMetodosTickets().getTarjetadecredito() : "0");
                tarjetaDebito1 = Herramientas.StringParseToDouble(bandereta ? ticketscorte.get(i).getModeloMetodosTickets().getTarjetadedebito() : "0");
                transconbanc1 = Herramientas.StringParseToDouble(bandereta ? ticketscorte.get(i).getModeloMetodosTickets().getTransaccionbancaria() : "0");
                cheques1 = Herramientas.StringParseToDouble(bandereta ? ticketscorte.get(i).getModeloMetodosTickets().getCheques() : "0");
                cuentasPorCob1 = Herramientas.StringParseToDouble(bandereta ? ticketscorte.get(i).getModeloMetodosTickets().getCuentasporcobrar() : "0");
                otros1 = Herramientas.StringParseToDouble(bandereta ? ticketscorte.get(i).getModeloMetodosTickets().getOtros() : "0");
                propinaCred1 = Herramientas.StringParseToDouble(bandereta ? ticketscorte.get(i).getModeloMetodosTickets().getPropinaCredito() : "0");
                propinaDebito1 = Herramientas.StringParseToDouble(bandereta ? ticketscorte.get(i).getModeloMetodosTickets().getPropinaDebito() : "0");
                totalcuenta1 = Herramientas.StringParseToDouble(bandereta ? ticketscorte.get(i).getTotalcuenta() : "0");
                rowArray2.add(new String[]{
                        ticketscorte.get(i).solofecha(),
                        ticketscorte.get(i).solohora(),
                        cuenta,
                        ticketscorte.get(i).getFolio() + "",
                        ticketscorte.get(i).getCorte() + "",
                        ticketscorte.get(i).getMesa(),
                        ticketscorte.get(i).getMesero(),
                        ticketscorte.get(i).getDescripcionformapago() + "",
                        ticketscorte.get(i).getCajero(),
                        ticketscorte.get(i).getCantidad() + "",
                        ticketscorte.get(i).getDescripcion(),
                        ticketscorte.get(i).getObervaciones(),
                        ticketscorte.get(i).getPrecio() + "",
                        Herramientas.StringFormatterNumber(monto1),
                        Herramientas.StringFormatterNumber(descuento1),
                        Herramientas.StringFormatterNumber(efectivo1),
                        Herramientas.StringFormatterNumber(tarjetaCredito1),
                        Herramientas.StringFormatterNumber(tarjetaDebito1),
                        Herramientas.StringFormatterNumber(transconbanc1),
                        Herramientas.StringFormatterNumber(cheques1),
                        Herramientas.StringFormatterNumber(cuentasPorCob1),
                        Herramientas.StringFormatterNumber(otros1),
                        Herramientas.StringFormatterNumber(propinaCred1),
                        Herramientas.StringFormatterNumber(propinaDebito1),
                        Herramientas.StringFormatterNumber(totalcuenta1),
                });
            }
            // Writes all ticket rows, header included, as one table.
            plantillaPDF.ticketscompletos(rowArray2);
            plantillaPDF.addParagraph1(" ");
            // The GASTOS heading and table are added only when the response held any expense rows.
            if (!gastoscorte.isEmpty()) {
                plantillaPDF.addParagraph2("GASTOS");
                for (int i = 0; i < gastoscorte.size(); i++) {
                    double importe1 = Herramientas.StringParseToDouble(gastoscorte.get(i).importe);
                    // Seven cells per expense, matching the createTable3 header order below.
                    rowArray3.add(new String[]{
                            gastoscorte.get(i).solofecha(),
                            gastoscorte.get(i).solohora(),
                            gastoscorte.get(i).corte + "",
                            gastoscorte.get(i).gasto + "",
                            Herramientas.StringFormatterNumber(importe1),
                            gastoscorte.get(i).observaciones,
                            gastoscorte.get(i).usuario,
                    });
                }
                plantillaPDF.addParagraph1(" ");
                plantillaPDF.createTable3(new String[]{"Fecha","Hora","Corte","No. de Gasto","Importe","Observaciones","Usuario"}, rowArray3);
            }
        }
        plantillaPDF.addParagraph("");
        // Closing finalizes the document, so nothing may be added after this call.
        plantillaPDF.closeDocument();
    }

    /**
     * The Excel version of the detail rows. It uses the same first-row-per-account rule as
     * creaPDFCortes but keeps the service's raw strings instead of parsing and reformatting them.
     * Each row has 25 cells, matching tableHeaders.
     */
    private ArrayList<String[]> tablaTickets(){
        ArrayList<String[]> rowArrays = new ArrayList<>();
        boolean bandereta = true;
        String folder = "";
        for(int i=0;i<ticketscorte.size();i++){
            String cuenta = String.valueOf(this.ticketscorte.get(i).getCuenta());

            boolean anterior = cuenta.equals(folder);
            if (!anterior){
                folder = cuenta;
            }
            bandereta = !anterior;
            rowArrays.add(new String[]{
                    ticketscorte.get(i).solofecha(),
                    ticketscorte.get(i).solohora(),
                    cuenta,
                    ticketscorte.get(i).getFolio()+"",
                    ticketscorte.get(i).getCorte()+"",
                    ticketscorte.get(i).getMesa(),
                    ticketscorte.get(i).getMesero(),
                    ticketscorte.get(i).getDescripcionformapago()+"",
                    ticketscorte.get(i).getCajero(),
                    ticketscorte.get(i).getCantidad()+"",
                    ticketscorte.get(i).getDescripcion(),
                    ticketscorte.get(i).getObervaciones(),
                    ticketscorte.get(i).getPrecio()+"",
                    ticketscorte.get(i).getImporte(),
                    ticketscorte.get(i).getDescuento(),
                    bandereta ? ticketscorte.get(i).getModeloMetodosTickets().getEfectivo() : "0",
                    bandereta ? ticketscorte.get(i).getModeloMetodosTickets().getTarjetadecredito() : "0",
                    bandereta ? ticketscorte.get(i).getModeloMetodosTickets().getTarjetadedebito() : "0",
                    bandereta ? ticketscorte.get(i).getModeloMetodosTickets().getTransaccionbancaria() : "0",
                    bandereta ? ticketscorte.get(i).getModeloMetodosTickets().getCheques() : "0",
                    bandereta ? ticketscorte.get(i).getModeloMetodosTickets().getCuentasporcobrar() : "0",
                    bandereta ? ticketscorte.get(i).getModeloMetodosTickets().getOtros() : "0",
                    bandereta ? ticketscorte.get(i).getModeloMetodosTickets().getPropinaCredito() : "0",
                    bandereta ? ticketscorte.get(i).getModeloMetodosTickets().getPropinaDebito() : "0",
                    bandereta ? ticketscorte.get(i).getTotalcuenta() : "0",
            });
        }
        return rowArrays;
    }

    /**
     * Builds the cut workbook with the same sections as creaPDFCortes. It raises banderaexcel for
     * the duration, so getCortes targets excel. It does not write the file: callers call
     * CrearExcel, in onPostExecute or in the ObtenerTickets handler.
     */
    public void creaEXCELCortes(){
        String Title = "Reporte de Corte Rango "+FechaI2+" a "+FechaF2;
        String Titulo = "Reporte de Corte Rango";
        ArrayList<String[]> rowArray = new ArrayList<>();
        banderaexcel = true;
        excel = new CreacionExcel(activity,Title,Titulo);

        // The title and both dates go first, so they head the sheet.
        excel.Titulo("Reporte de Cortes","Generado el Día: "+formattedDate);
        excel.Fechas("Fecha de Inicio: "+FechaI2);
        excel.Fechas("Fecha de Término: "+FechaF2);
        if (!resumenodeta){
            getCortes();
        }else {
            excel.Titulo("VENTAS","");
            ArrayList<String[]> rowArrays = tablaTickets();
            excel.TablaImprimirTicket(rowArrays,tableHeaders);
            if (!gastoscorte.isEmpty()) {
                excel.Titulo("GASTOS","");
                for (int i = 0; i < gastoscorte.size(); i++) {
                    rowArray.add(new String[]{
                            gastoscorte.get(i).solofecha(),
                            gastoscorte.get(i).solohora(),
                            gastoscorte.get(i).corte + "",
                            gastoscorte.get(i).gasto + "",
                            gastoscorte.get(i).importe,
                            gastoscorte.get(i).observaciones,
                            gastoscorte.get(i).usuario,
                    });
                }
                // Expense importe is written as received, without number formatting.
                excel.Tabla(rowArray, "Fecha", "Hora", "Corte", "No. de Gasto", "Importe", "Observaciones", "Usuario");
            }
        }
        // Cleared so a later PDF build through getCortes goes to plantillaPDF again.
        banderaexcel = false;
    }

    /**
     * Requests per-cut totals for the range and renders them as PDF or Excel, depending on
     * banderapdf. The progress dialog is shown here and dismissed on both response paths.
     */
    private void Reporte_Totales_RangoCortes(){
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");

        // Cleared before sending, so the render never mixes in rows from an earlier request.
        totalescortes.clear();
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.servidor-pos.example/wbs/Reporte_Totales_RangoCortes.php",
                response -> {
                    // response
                    try {
                        // Each element becomes one ModeloTotales_RangoCortes. optString yields
                        // empty text for a missing field, and the renderers treat empty text as
                        // zero.
                        JSONArray Data = new JSONObject(response).getJSONArray("ReporteTotalesRango");
                        for(int i=0; i<Data.length();i++){
                            totalescortes.add(new ModeloTotales_RangoCortes(
                                    Data.getJSONObject(i).optString("Inicio"),
                                    Data.getJSONObject(i).optString("Cerro"),
                                    Data.getJSONObject(i).optString("EfectivoEntregado"),
                                    Data.getJSONObject(i).optString("TarjetaDebito"),
                                    Data.getJSONObject(i).optString("TarjetaCredito"),
                                    Data.getJSONObject(i).optString("PropinaCredito"),
                                    Data.getJSONObject(i).optString("PropinaDebito"),
                                    Data.getJSONObject(i).optString("EfectivoReal")

                            ));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (banderapdf) {
                        PDFTotalesCortes();
                        DialogUtils.dismissProgressDialog(activity);
                    }else {
                        EXCELTotalesCortes();
                        DialogUtils.dismissProgressDialog(activity);
                    }

                },
                error -> {
                    DialogUtils.dismissProgressDialog(activity);
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<>();
                params.put("Inicio", FechaI2);
                params.put("Final", FechaF2);
                params.put("BaseDatos", basedatos);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(postRequest);
    }

    /**
     * Renders the totals PDF: one row per cut, plus a line with the column sums. Card and tip
     * columns combine their credit and debit parts.
     */
    private void PDFTotalesCortes(){
        Date fechaHoy = HoraInternetManager.getInstancia().getHoraActual();
        String titulo = "Reportes Totales de Cortes Por Rango";
        String formattedDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(fechaHoy);
        ArrayList<String[]> rowArray = new ArrayList<>();
        double suma1 = 0,suma2= 0,suma3= 0,suma4= 0;
        plantillaPDF = new PlantillaPDF(activity,titulo);
        plantillaPDF.openDocument();
        plantillaPDF.addMetaData("ReporteAdmin","Reporte","Pablo");
        plantillaPDF.addTitle("Totales de Cortes Por Rango","",formattedDate);
        plantillaPDF.addParagraph("Rango de Fechas:");
        plantillaPDF.addParagraph("Del "+FechaI2+" a "+FechaF2);
        for (int i = 0; i<totalescortes.size();i++){
            // Per-row defaults of 0 mean an empty field contributes nothing to the row total.
            double efectivo = 0.0, tdebito = 0.0,tcredito = 0.0,propcredito = 0.0,propdebito = 0.0,totalfin = 0.0;
            if (!totalescortes.get(i).getEfectivoreal().isEmpty()){
                Herramientas.StringParseToDouble(totalescortes.get(i).getEfectivoreal());
            }
            if (!totalescortes.get(i).getTdebito().isEmpty()){
                tdebito = Herramientas.StringParseToDouble(totalescortes.get(i).getTdebito());
            }
            if (!totalescortes.get(i).getTcredito().isEmpty()) {
                tcredito = Herramientas.StringParseToDouble(totalescortes.get(i).getTcredito());
            }
            if (!totalescortes.get(i).getPdebito().isEmpty()) {
                propdebito = Herramientas.StringParseToDouble(totalescortes.get(i).getPdebito());
            }
            if (!totalescortes.get(i).getPcredito().isEmpty()) {
                propcredito = Herramientas.StringParseToDouble(totalescortes.get(i).getPcredito());
            }
            if (!totalescortes.get(i).getEfectivoentregado().isEmpty()) {
                efectivo = Herramientas.StringParseToDouble(totalescortes.get(i).getEfectivoentregado());
            }
            // For example, entregado 500, débito 100, crédito 200 and tips 30 + 20 give a total of
            // 850.
            totalfin = efectivo + (tdebito + tcredito) + (propcredito + propdebito);
            suma1 = suma1 + Herramientas.StringParseToDouble(totalescortes.get(i).getEfectivoentregado());
            // suma1 to suma4 are the column sums for entregado, cards, tips and row totals,
            // printed under the table.
            suma2 = suma2 + (tdebito + tcredito);
            suma3 = suma3 + (propcredito + propdebito);
            suma4 = suma4 + totalfin;
            rowArray.add(new String[]{
                formatearFechaDesdeJSON(totalescortes.get(i).getInicio()),
                formatearFechaDesdeJSON(totalescortes.get(i).getCerro()),
                totalescortes.get(i).getEfectivoentregado(),
                String.valueOf(tdebito + tcredito),
                String.valueOf(propcredito + propdebito),
                String.valueOf(totalfin)
            });
        }
        ArrayList<String[]> rowArray2 = new ArrayList<>();
        plantillaPDF.ReporteCortesTotales(new String[]{"Inicio","Cierre","Efectivo Real","Tarjeta","Propina","Total"}, rowArray);
        // The sums are passed as a header with an empty row list, so they print as a single totals
        // line.
        plantillaPDF.TotalesdeReporteCorte(new String[]{"","",suma1+"",suma2+"",suma3+"",suma4+""}, rowArray2);
        plantillaPDF.viewPDF();
        plantillaPDF.closeDocument();
    }

    /**
     * The Excel twin of PDFTotalesCortes. It computes the same per-row values and sums, then
     * writes the file itself with CrearExcel.
     */
    private void EXCELTotalesCortes(){
        String Title = "Totales de Cortes Por Rango ";
        String Titulo = "Reportes Totales de Cortes Por Rango";
        ArrayList<String[]> rowArray = new ArrayList<>();
        double suma1 = 0,suma2= 0,suma3= 0,suma4= 0;
        banderaexcel = true;
        excel = new CreacionExcel(activity,Title,Titulo);
        excel.Titulo("Totales de Cortes Por Rango","Generado el Día: "+formattedDate);
        excel.Fechas("Fecha de Inicio: "+FechaI2);
        excel.Fechas("Fecha de Término: "+FechaF2);
        for (int i = 0; i<totalescortes.size();i++){
            double efectivo = 0.0, tdebito = 0.0,tcredito = 0.0,propcredito = 0.0,propdebito = 0.0,totalfin = 0.0;
            if (!totalescortes.get(i).getEfectivoreal().isEmpty()){
                Herramientas.StringParseToDouble(totalescortes.get(i).getEfectivoreal());
            }
            if (!totalescortes.get(i).getTdebito().isEmpty()){
                tdebito = Herramientas.StringParseToDouble(totalescortes.get(i).getTdebito());
            }
            if (!totalescortes.get(i).getTcredito().isEmpty()) {
                tcredito = Herramientas.StringParseToDouble(totalescortes.get(i).getTcredito());
            }
            if (!totalescortes.get(i).getPdebito().isEmpty()) {
                propdebito = Herramientas.StringParseToDouble(totalescortes.get(i).getPdebito());
            }
            if (!totalescortes.get(i).getPcredito().isEmpty()) {
                propcredito = Herramientas.StringParseToDouble(totalescortes.get(i).getPcredito());
            }
            if (!totalescortes.get(i).getEfectivoentregado().isEmpty()) {
                efectivo = Herramientas.StringParseToDouble(totalescortes.get(i).getEfectivoentregado());
            }
            totalfin = efectivo + (tdebito + tcredito) + (propcredito + propdebito);
            suma1 = suma1 + Herramientas.StringParseToDouble(totalescortes.get(i).getEfectivoentregado());
            suma2 = suma2 + (tdebito + tcredito);
            suma3 = suma3 + (propcredito + propdebito);
            suma4 = suma4 + totalfin;
            rowArray.add(new String[]{
                    formatearFechaDesdeJSON(totalescortes.get(i).getInicio()),
                    formatearFechaDesdeJSON(totalescortes.get(i).getCerro()),
                    totalescortes.get(i).getEfectivoentregado(),
                    String.valueOf(tdebito + tcredito),
                    String.valueOf(propcredito + propdebito),
                    String.valueOf(totalfin)
            });
        }
        excel.ReporteCortesTotales(rowArray,"Inicio","Cierre","Efectivo Real","Tarjeta","Propina","Total");
        // Here the sums go in as numbers, and the Excel builder lays out the totals row.
        excel.TotalesReporteCortes(suma1,suma2,suma3,suma4);
        excel.CrearExcel();
        banderaexcel = false;
    }

    /**
     * Inicio and Cerro arrive as JSON text holding a "date" field. This parses it and reformats it
     * with the same pattern. Because SimpleDateFormat.parse reads only the leading text it needs,
     * anything after the seconds is dropped. Any failure, including input that is not JSON,
     * returns "".
     */
    public String formatearFechaDesdeJSON(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String dateString = jsonObject.optString("date");

            // Formato original
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            Date date = inputFormat.parse(dateString);

            // Formato deseado
            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);

            return outputFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * First step of the summary. It fetches the Apps/Propios figures, then starts the mode "3" cut
     * fetch, which finishes the report in onPostExecute. The progress dialog stays open across
     * both steps.
     */
    private void ObtenerResumenVentasReparto() {
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");

        // Reset so a failed or empty response leaves both values at "0".
        apps = "0";
        propios = "0";

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.servidor-pos.example/wbs/ResumenVentasReparto.php",
                response -> {
                    try {
                        JSONObject data = new JSONObject(response);
                        JSONArray array = data.getJSONArray("Reporte");

                        // Each row overwrites the previous values, so only the last row's Apps and
                        // Propios are kept.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject fila = array.getJSONObject(i);

                            apps = fila.optString("Apps");
                            propios = fila.optString("Propios");

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs even when parsing failed, so the cut report is still produced with
                    // whatever apps/propios hold. Uri.encode keeps a user name with spaces or
                    // symbols valid in the query string.
                    hiloconexion = new ObtenerWebService();
                    hiloconexion.execute("https://www.servidor-pos.example/wbs/Reportes_Cortes2.php?Usuario="+Uri.encode(usuario)+"&Fecha_I="+FechaI2+"&Fecha_F="+FechaF2+"&basedatos="+basedatos,"3");

                },
                error -> {
                    // A failure here closes the dialog and stops the chain, so no cut fetch is
                    // made.
                    DialogUtils.dismissProgressDialog(activity);
                    Toast.makeText(activity, "Error al obtener el resumen de ventas", Toast.LENGTH_SHORT).show();
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("Inicio", FechaI2);
                params.put("Final", FechaF2);
                params.put("basedatos", basedatos);
                params.put("Usuario", usuario);

                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(postRequest);
    }

    /**
     * Fetches the range's tickets and expenses in one POST. It rebuilds ticketscorte, with payment
     * amounts per row, and gastoscorte, then creates the PDF or Excel file according to
     * banderapdf.
     */
    private void ObtenerTickets(){
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");

        // Both lists are cleared first, because the handler appends to them.
        ticketscorte.clear();
        gastoscorte.clear();

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.servidor-pos.example/wbs/TicketsConCorte.php",
                response -> {
                    // response
                    int xcont = 0;
                    try {
                        Log.e("ObtenerTickets: ",response.trim());
                        JSONArray Data = new JSONObject(response).getJSONArray("Ventas_con_Corte2");

                        for(int i=0; i<Data.length();i++) {
                            xcont++;
                            JSONObject jsonObject = Data.getJSONObject(i);
                            JSONArray Metodos = Data.getJSONObject(i).getJSONArray("Metodos");
                            String cuenta = jsonObject.optString("Cuenta");
                            String descuento = jsonObject.optString("Descuento");
                            // Each payment field defaults to "0" and is overwritten only when a
                            // matching method appears in Metodos.
                            String tarjetadecredito = "0";
                            String propinaCredito = "0";
                            String propinaDebito = "0";
                            String efectivo = "0";
                            String tarjetadedebito = "0";
                            String Cuentasporcobrar = "0";
                            String transaccionbancaria = "0";
                            String cheques = "0";
                            String otros = "0";
                            String descripcionMetodoPago = "";
                            // Termina al llegar al último método o a un mensaje de error
                            for (int j=0; ; j++){
                                JSONObject metodopag = Metodos.getJSONObject(j);
                                String warn = metodopag.optString("Mensaje");
                                if(warn.equals("OK")){
                                    // Adds a separator before every method after the first, so two
                                    // methods read "Efectivo: $100, Tarjeta de credito: $50".
                                    if(j > 0){descripcionMetodoPago += ", ";}
                                    // Each payment code selects a label and the field that
                                    // receives that entry's Importe. An unlisted code adds only
                                    // the amount text.
                                    switch (Integer.parseInt(metodopag.optString("Metodo_Pago"))) {
                                        case 11:
                                            descripcionMetodoPago += "Efectivo";
                                            efectivo = metodopag.optString("Importe");
                                            break;
                                        case 12:
                                            descripcionMetodoPago += "Transaccion bancaria";
                                            transaccionbancaria = metodopag.optString("Importe");
                                            break;
                                        case 13:
                                            descripcionMetodoPago += "Cheques";
                                            cheques = metodopag.optString("Importe");
                                            break;
                                        case 14:
                                            descripcionMetodoPago += "Tarjeta de debito";
                                            tarjetadedebito = metodopag.optString("Importe");
                                            break;
                                        case 15:
                                            descripcionMetodoPago += "Tarjeta de credito";
                                            tarjetadecredito = metodopag.optString("Importe");
                                            break;
                                        case 18:
                                            descripcionMetodoPago += "Propina Crédito";
                                            propinaCredito = metodopag.optString("Importe");
                                            break;
                                        case 19:
                                            descripcionMetodoPago += "Propina Débito";
                                            propinaDebito = metodopag.optString("Importe");
                                            break;
                                        case 20:
                                            descripcionMetodoPago += "Cuentas por cobrar";
                                            Cuentasporcobrar = metodopag.optString("Importe");
                                            break;
                                        case 99:
                                            descripcionMetodoPago += "Otros";
                                            otros = metodopag.optString("Importe");
                                            break;
                                    }
                                    descripcionMetodoPago += ": $" + metodopag.optString("Importe");
                                } else {
                                    metodopag.optInt("Forma_Pago");
                                    metodopag.optInt("Deliver");
                                    descripcionMetodoPago = "";
                                }
                                // Rebuilt on every pass, so the model attached to the ticket
                                // carries every method seen up to the break.
                                ModeloMetodosTickets modeloMetodosTickets = new ModeloMetodosTickets(
                                        cuenta,
                                        tarjetadedebito,
                                        tarjetadecredito,
                                        efectivo,
                                        transaccionbancaria,
                                        cheques,
                                        otros,
                                        Cuentasporcobrar,
                                        propinaCredito,
                                        descuento,
                                        propinaDebito
                                );
                                // One ticket is added per row: when an entry reports Error, or at
                                // the last method entry. The break then moves on to the next row.
                                if (warn.equals("Error") || (j + 1) >= Metodos.length()) {
                                    ticketscorte.add(new ModeloTicket(
                                            Data.getJSONObject(i).optString("Fecha"),
                                            Data.getJSONObject(i).optInt("Cuenta"),
                                            Data.getJSONObject(i).optInt("Folio"),
                                            Data.getJSONObject(i).optInt("Corte"),
                                            Data.getJSONObject(i).optString("Mesa"),
                                            Data.getJSONObject(i).optString("Mesero"),
                                            Data.getJSONObject(i).optInt("Forma_Pago"),
                                            Data.getJSONObject(i).optString("Cajero"),
                                            Data.getJSONObject(i).optInt("Cantidad"),
                                            Data.getJSONObject(i).optString("Descripcion"),
                                            Data.getJSONObject(i).optString("Observaciones"),
                                            Data.getJSONObject(i).optInt("Precio"),
                                            Data.getJSONObject(i).optString("Importe"),
                                            Data.getJSONObject(i).optString("Descuento"),
                                            Data.getJSONObject(i).optString("TotalCuenta"),
                                            modeloMetodosTickets
                                    ));
                                    break;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("ObtenerTickets: Ventas_con_Corte2:", String.valueOf(e));
                    }
                    // Parsed in a separate try block, so a failure in the ticket section does not
                    // prevent loading the expenses.
                    try {
                        JSONArray DataGasto = new JSONObject(response).getJSONArray("Gastos_con_Corte");
                        for(int i=0; i<DataGasto.length();i++){
                            gastoscorte.add(new ModeloGastos(
                                    DataGasto.getJSONObject(i).optInt("Gasto"),
                                    DataGasto.getJSONObject(i).optString("Importe"),
                                    DataGasto.getJSONObject(i).optString("Observaciones"),
                                    DataGasto.getJSONObject(i).optString("Usuario"),
                                    DataGasto.getJSONObject(i).optString("Fecha"),
                                    DataGasto.getJSONObject(i).optInt("Corte")

                            ));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("ObtenerTickets: Gastos_con_Corte: ",String.valueOf(e));
                    }
                    Log.e("ObtenerTickets: ",String.valueOf(xcont));
                    // The file is built from the lists just filled, then opened (PDF) or written
                    // (Excel).
                    if (banderapdf){
                        creaPDFCortes();
                        plantillaPDF.viewPDF();
                    }else {
                        creaEXCELCortes();
                        excel.CrearExcel();
                    }
                    DialogUtils.dismissProgressDialog(activity);
                },
                error -> {
                    DialogUtils.dismissProgressDialog(activity);
                }
        ) {
            // Form fields sent in the POST body. Both dates are the slash-free strings taken from
            // the fields.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<>();
                params.put("BaseDatos",basedatos );
                params.put("FechaInicial",FechaI2);
                params.put("FechaFinal",FechaF2);
                Log.e("ObtenerTickets: Ventas_con_Corte2:", String.valueOf(params));

                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(postRequest);
    }

    /**
     * Background HTTP GET with two modes, chosen by params[1]. Mode "1" loads the cashier list,
     * and mode "3" loads the summary rows into the parallel lists. aux tells onPostExecute what to
     * do on the main thread.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        /**
         * 1 installs the spinner adapter, 2 means cut rows exist, and 3 means none. It stays 0
         * when mode "1" fails, and then onPostExecute does nothing.
         */
        int aux;
        ArrayList <String>general;
        ArrayAdapter<String> almacen_adap;

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the full URL with its query string, and params[1] is the mode as text.
            String cadena = params[0];
            URL url;
            HttpURLConnection connection;
            if (Integer.parseInt(params[1]) == 3){
                try {
                    url = new URL(cadena);
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    // A fixed User-Agent header is sent with both modes.
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int statusCode = connection.getResponseCode();

                    StringBuilder result = new StringBuilder();
                    // A non-200 response skips parsing, so aux below depends on whatever
                    // arrayUsuario already holds.
                    if(statusCode == HttpURLConnection.HTTP_OK){
                        BufferedInputStream inputStream = new BufferedInputStream(connection.getInputStream());
                        BufferedReader bf = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        while((line = bf.readLine()) != null){
                            result.append(line);
                        }

                        JSONObject ventaG = new JSONObject(result.toString());
                        JSONArray Venta_General = ventaG.getJSONArray("Reporte");
                        // Fresh lists on every successful fetch, so no rows from an earlier range
                        // remain.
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
                        for(int i=0; i<Venta_General.length();i++) {
                            arrayUsuario.add(Venta_General.getJSONObject(i).optString("Usuario"));
                            arrayCorte.add(Venta_General.getJSONObject(i).optString("Corte"));
                            arrayInicio.add(Venta_General.getJSONObject(i).optString("Inicio"));
                            arrayCierre.add(Venta_General.getJSONObject(i).optString("Cierre"));
                            arrayFondo.add(Venta_General.getJSONObject(i).optString("Fondo"));
                            arrayEfectivo.add(Venta_General.getJSONObject(i).optString("Efectivo"));
                            arrayTarjetas.add(Venta_General.getJSONObject(i).optString("Tarjetas"));
                            arrayCredito.add(Venta_General.getJSONObject(i).optString("Credito"));
                            arrayAbonos.add(Venta_General.getJSONObject(i).optString("Abonos"));
                            arrayDepositos.add(Venta_General.getJSONObject(i).optString("Depositos"));
                            arrayCheques.add(Venta_General.getJSONObject(i).optString("Cheques"));
                            arrayOtros.add(Venta_General.getJSONObject(i).optString("Otros"));
                            arrayImportes_Caja.add(Venta_General.getJSONObject(i).optString("Importes_Caja"));
                            arrayMonedero.add(Venta_General.getJSONObject(i).optString("Monedero"));
                            arrayTarjeta_Debito.add(Venta_General.getJSONObject(i).optString("Tarjeta_Debito"));
                            arrayTarjeta_Servicio.add(Venta_General.getJSONObject(i).optString("Tarjeta_Servicio"));
                            arrayTransferencia.add(Venta_General.getJSONObject(i).optString("Transferencia"));
                            arrayEfectivo_Entregado.add(Venta_General.getJSONObject(i).optString("Efectivo_Entregado"));
                            // A JSON null becomes "0", so the sums in getCortes always receive
                            // parseable text for these columns.
                            arrayFondos_Agregados.add(Venta_General.getJSONObject(i).isNull("Fondos_Agregados") ? "0" : Venta_General.getJSONObject(i).optString("Fondos_Agregados"));
                            arrayRetiros.add(Venta_General.getJSONObject(i).isNull("Retiros") ? "0" : Venta_General.getJSONObject(i).optString("Retiros"));
                            arrayGastos.add(Venta_General.getJSONObject(i).isNull("Gastos") ? "0" : Venta_General.getJSONObject(i).optString("Gastos"));
                            arrayDescuentos.add(Venta_General.getJSONObject(i).isNull("Descuentos") ? "0" : Venta_General.getJSONObject(i).optString("Descuentos"));
                            arrayPropinasDebito.add(Venta_General.getJSONObject(i).isNull("PropinasDebito") ? "0" : Venta_General.getJSONObject(i).optString("PropinasDebito"));
                            arrayPropinasCredito.add(Venta_General.getJSONObject(i).isNull("PropinasCredito") ? "0" : Venta_General.getJSONObject(i).optString("PropinasCredito"));
                        }
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
                // Rows found means report (2). No rows, a null list or a failed fetch means the
                // "no cuts in range" message (3).
                if (arrayUsuario != null && !arrayUsuario.isEmpty()){
                    aux = 2;
                }else{
                    aux = 3;
                }
            }else if (Integer.parseInt(params[1]) == 1){
                try {
                    url = new URL(cadena);
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int statusCode = connection.getResponseCode();

                    StringBuilder result = new StringBuilder();
                    if(statusCode == HttpURLConnection.HTTP_OK){
                        BufferedInputStream inputStream = new BufferedInputStream(connection.getInputStream());
                        BufferedReader bf = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        while((line = bf.readLine()) != null){
                            result.append(line);
                        }

                        //Usuarios
                        JSONObject user = new JSONObject(result.toString());
                        JSONArray Usuario = user.getJSONArray("Usuario");
                        // The catch-all entry goes first, and the handlers treat it as an empty
                        // user.
                        general = new ArrayList<>();
                        general.add("Todos los Cajeros");
                        for (int i = 0; i<Usuario.length(); i++){
                            general.add(Usuario.getJSONObject(i).optString("Usuario"));
                        }
                        // The adapter is built here but attached to the spinner in onPostExecute,
                        // which runs on the main thread.
                        almacen_adap = new ArrayAdapter<>(activity,R.layout.spinner_adapter_text_center,general);
                        aux = 1;
                    }

                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }

            }else {
                // Any other mode ends here, and onPostExecute then acts on the current value of
                // aux.
                return null;
            }
            return "";
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute(String resp) {
            // Runs on the main thread, so it can touch views, build files and dismiss the dialog.
            switch (aux) {
                case 1:
                    Nombre.setAdapter(almacen_adap);
                    break;
                case 2:
                    if (!arrayUsuario.isEmpty()){
                        // The summary chooses Excel or PDF by pdfoexcel, and both results are
                        // handed to Share.Compartir.
                        if (pdfoexcel){
                            creaEXCELCortes();
                            share.Compartir(activity,excel.CrearExcel());
                        }else {
                            creaPDFCortes();
                            plantillaPDF.viewPDF();
                            share.Compartir(activity,plantillaPDF.NombrePDF());
                        }
                        // Nulling the main lists means each summary needs a new fetch, which
                        // recreates all of them. The lists not nulled here are replaced by that
                        // fetch too.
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
                    }else{
                        Toast.makeText(activity, "Error, No Se Han Realizado Cortes Este Día", Toast.LENGTH_SHORT).show();
                    }
                    // Closes the dialog opened by ObtenerResumenVentasReparto, ending the chain.
                    DialogUtils.dismissProgressDialog(activity);
                    break;
                // Reached when the cut fetch returned no rows or failed.
                case 3:
                    Toast.makeText(activity, "Error, No Se Han Realizado Cortes En Ese Rango", Toast.LENGTH_SHORT).show();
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
