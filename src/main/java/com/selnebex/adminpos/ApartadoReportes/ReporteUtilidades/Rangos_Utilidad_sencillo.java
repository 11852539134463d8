/*
 * Builds a profit report over a date range, either for one product classification or for all of
 * them, as a PDF or an Excel file. When the view is created, the fragment loads the classification
 * names into the spinner. Each of the two buttons stores the dates and the classification in
 * fields and posts them to the report endpoint. The response fills datosProductos2, and the
 * banderaexcel flag picks the output. getUtilidad then turns the rows into table cells and the
 * running totals, which each report prints and then resets.
 */
package com.selnebex.adminpos.ApartadoReportes.ReporteUtilidades;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.CreacionFileExcel.CreacionExcel;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.PlantillaPDF;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.Herramientas;
import com.selnebex.adminpos.Utils.HoraInternetManager;
import com.selnebex.adminpos.Utils.VolleySingleton;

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

public class Rangos_Utilidad_sencillo extends Fragment {
    //Bases de datos
    private String basedatos;
    //Fechas
    private Calendar calendarioInicio;
    /**
     * Both calendars only seed the pickers with today's date; the picked date is read back from
     * the EditText text, never from these.
     */
    private Calendar calendarioFin;
    private EditText TextFechaI;
    private EditText TextFechaF;
    //Los calendarios
    private DatePickerDialog dpd;
    private DatePickerDialog dpd2;
    //Spinner lee las clasificaciones mias
    private Spinner clasificaciones;
    //Fecha y Hora
    private final SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.US); //fecha
    /**
     * Cached in onCreateView and used as the Context for dialogs, toasts, adapters, Volley and the
     * report writers, so all of these need the fragment attached.
     */
    private Activity activity;
    //ARRAY
    private final ArrayList<ModeloUtilidadProducto2> datosProductos2 = new ArrayList<>();
    /**
     * The column order must match the fila indices 0 to 7 filled in getUtilidad.
     */
    private final String[] headerUtilidad = {"Descripcion", "Cantidad", "Costo Unitario", "Costo Total", "Venta Unitaria", "Venta Total", "Utilidad", "Clasificacion"};
    // CONSULTA LAS Clasificaciones
    private final ArrayList<String> idsClasificacion = new ArrayList<>();
    /**
     * Kept parallel to idsClasificacion. Both are one position behind clasificacion, whose index 0
     * is the "Todas las Clasificaciones" entry.
     */
    private final ArrayList<String> usuarios = new ArrayList<>();
    private ArrayList<String> clasificacion;
    /**
     * These totals are filled only as a side effect of getUtilidad, so the report methods read
     * them after the table has been built.
     */
    private double globalTotal = 0.00;
    private double globalCosto = 0.00;
    private double globalVenta = 0.00;
    private ArrayAdapter<String> adaptador;
    /**
     * It is read inside the ObtenerUtilidad response callback, not when the request is queued, so
     * it decides between the PDF and the Excel file when the response arrives.
     */
    private boolean banderaexcel = false;
    /**
     * It holds the picked date plus a time suffix. The same string is sent to the server and
     * printed in the report headers.
     */
    private String FechaI = "";
    private String FechaF = "";
    private String clasificar;


    /**
     * The hosting Activity's intent must carry a "basedatos" extra, because getExtras() is
     * dereferenced without a null check.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rangos_utilidad_sencillo, container, false);
        activity = getActivity();
        Intent intent = activity.getIntent();
        Bundle bundle = intent.getExtras();
        basedatos = bundle.getString("basedatos");
        TextFechaI = view.findViewById(R.id.fechai);
        TextFechaF = view.findViewById(R.id.fechaf);
        clasificaciones = view.findViewById(R.id.spinnerclasificacion);
        // Ahora EXCEL

        Button button = view.findViewById(R.id.botonazo);

        Button buttonexcel = view.findViewById(R.id.botonazoexcel);

        TextFechaI = view.findViewById(R.id.fechai);
        TextFechaF = view.findViewById(R.id.fechaf);


        TextFechaI.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                try {

                    //Este pedazo obtiene la fecha, la forma en un DatePickerDialog y luego le asigna la fecha al EditText
                    calendarioInicio = Calendar.getInstance();
                    final int mDay = calendarioInicio.get(Calendar.DAY_OF_MONTH);
                    final int mMonth = calendarioInicio.get(Calendar.MONTH);
                    final int mYear = calendarioInicio.get(Calendar.YEAR);
                    // DatePicker months are zero-based, hence the +1. For month index 2 and day 5
                    // the text gets "03" and "05", giving a compact year-month-day string with no
                    // separators.
                    dpd = new DatePickerDialog(activity, (view1, year1, monthOfYear, dayOfMonth) -> TextFechaI.setText(twoDigits(year1) + twoDigits(monthOfYear + 1) + twoDigits(dayOfMonth)), mYear, mMonth, mDay);
                    dpd.show();
                } catch (Exception e) {
                    // En caso de error...
                }
            }
        });

        TextFechaF.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {

                //Este pedazo obtiene la fecha, la forma en un DatePickerDialog y luego le asigna la fecha al EditText
                calendarioFin = Calendar.getInstance();
                final int mDay = calendarioFin.get(Calendar.DAY_OF_MONTH);
                final int mMonth = calendarioFin.get(Calendar.MONTH);
                final int mYear = calendarioFin.get(Calendar.YEAR);
                dpd2 = new DatePickerDialog(activity, (view12, year12, monthOfYear2, dayOfMonth2) -> TextFechaF.setText(twoDigits(year12) + twoDigits(monthOfYear2 + 1) + twoDigits(dayOfMonth2)), mYear, mMonth, mDay);
                dpd2.show();
            }
        });


        // It builds the PDF. The start of the range gets " 00:00 " (with a trailing space) and the
        // end gets " 23:59", so both days are covered in full.
        button.setOnClickListener(view12 -> {
            FechaI = TextFechaI.getText().toString() + " 00:00 ";
            FechaF = TextFechaF.getText().toString() + " 23:59";

            // "Todas las Clasificaciones" must match the first entry added in
            // obtenerClasificaciones. It maps to an empty clasificacion parameter, as does a
            // spinner that has no selection yet.
            if (clasificaciones.getSelectedItem() == null || clasificaciones.getSelectedItem().toString().equals("Todas las Clasificaciones")) {
                // The empty string is sent as the classification parameter to ask for every
                // classification.
                clasificar = "";
            } else {
                clasificar = clasificaciones.getSelectedItem().toString();
            }

            if (!TextFechaI.getText().toString().isEmpty() && !TextFechaF.getText().toString().isEmpty()) {
                ObtenerUtilidad();
            } else {
                Toast.makeText(activity, "Error, no se ingresaron las fechas", Toast.LENGTH_SHORT).show();
            }
            // This is set after the request is queued but before its response is handled, so the
            // response callback still reads the new value.
            banderaexcel = false;
        });

        // It is the same flow as the PDF button except that the flag is set to true, so the
        // response goes to creaEXCELUtilidad.
        buttonexcel.setOnClickListener(v -> {
            FechaI = TextFechaI.getText().toString() + " 00:00 ";
            FechaF = TextFechaF.getText().toString() + " 23:59";

            if (clasificaciones.getSelectedItem() == null || clasificaciones.getSelectedItem().toString().equals("Todas las Clasificaciones")) {
                clasificar = "";
            } else {
                clasificar = clasificaciones.getSelectedItem().toString();
            }

            if (!TextFechaI.getText().toString().isEmpty() && !TextFechaF.getText().toString().isEmpty()) {
                ObtenerUtilidad();
            } else {
                Toast.makeText(activity, "Error, No Se Ingresaron Las Fechas", Toast.LENGTH_SHORT).show();
            }
            banderaexcel = true;
        });
        // The spinner has no adapter until this response arrives. Until then getSelectedItem() is
        // null, which the buttons treat as "all classifications".
        obtenerClasificaciones();
        return view;
    }


    /**
     * It pads single-digit values with a leading zero: 7 gives "07" and 12 gives "12". Years pass
     * through unchanged.
     */
    private String twoDigits(int n) {
        return (n <= 9) ? ("0" + n) : String.valueOf(n);
    }

    /**
     * It converts each model into eight text cells and, as a side effect, recomputes the three
     * totals from zero. An empty list yields no rows and all totals at 0.
     */
    private ArrayList<String[]> getUtilidad() {
        ArrayList<String[]> ListaEmpleadosUtilidad = new ArrayList<>();
        globalCosto = 0;
        globalVenta = 0;
        globalTotal = 0;
        for (int i = 0; i < datosProductos2.size(); i++) { //recorre de uno en uno la lista de ModeloUtilidadProducto2
            String[] fila;
            fila = new String[8];
            String Descripcion = datosProductos2.get(i).getDescripcion();
            double Total_Cantidad = datosProductos2.get(i).getCantidad();
            double costounitario = datosProductos2.get(i).getCostounitario();
            double venta = datosProductos2.get(i).getVentaconimpuestos();
            String clasificacion = datosProductos2.get(i).getClasificacion();

            // Worked example: quantity 3, unit cost 10 and unit sale 15 give a cost total of 30, a
            // sale total of 45 and a row profit of 15.
            double UtilidadTotalCosto = Total_Cantidad * costounitario;
            double UtilidadTotalVenta = Total_Cantidad * venta;

            fila[0] = String.valueOf(Descripcion);
            fila[1] = String.valueOf(Total_Cantidad);
            fila[2] = String.valueOf(costounitario);
            fila[3] = String.valueOf(UtilidadTotalCosto);
            fila[4] = String.valueOf(venta);
            fila[5] = String.valueOf(UtilidadTotalVenta);
            fila[6] = String.valueOf(UtilidadTotalVenta - UtilidadTotalCosto);
            fila[7] = String.valueOf(clasificacion);
            ListaEmpleadosUtilidad.add(fila);
            globalCosto = globalCosto + UtilidadTotalCosto;
            globalVenta = globalVenta + UtilidadTotalVenta;
            // It is recomputed after every row rather than accumulated, so after the loop it
            // equals total sales minus total cost.
            globalTotal = globalVenta - globalCosto;
        }
        return ListaEmpleadosUtilidad; //retorna las filas de la tabla, cada una un String[]
    }

    //Excel
    public void creaEXCELUtilidad() {
        ArrayList<String[]> datosTabla = new ArrayList<>();
        // The report timestamp comes from HoraInternetManager, not from the device clock, and it
        // is formatted with the dd-MMM-yyyy pattern in df.
        Date df2 = HoraInternetManager.getInstancia().getHoraActual();
        String cadenafecha = df.format(df2);
        String tituloarchivo = "Reporte Utilidad Rango";
        String nombrearchivo = "Reporte Utilidad Rango";
        String tituloreporte = "Reporte de Utilidad";


        CreacionExcel crearEXCel = new CreacionExcel(activity, tituloarchivo, nombrearchivo);
        crearEXCel.Titulo(tituloreporte, cadenafecha);
        // Only the start of the range is printed in the Excel header, while the PDF prints both
        // ends.
        crearEXCel.Fechas("Fecha de Inicio: " + FechaI);
        // getUtilidad runs here before the totals below are read. Moving the total lines above
        // this call would print zeros or stale sums.
        crearEXCel.Tabla(getUtilidad(), headerUtilidad);
        // datosTabla stays empty. Each call adds one label and value line built from the totals
        // just computed.
        crearEXCel.TablaIntAdmin(datosTabla, "Total Venta:", Herramientas.StringFormatterMoney(globalVenta));
        crearEXCel.TablaIntAdmin(datosTabla, "Total Costo:", Herramientas.StringFormatterMoney(globalCosto));
        crearEXCel.TablaIntAdmin(datosTabla, "Utilidad Bruta:", Herramientas.StringFormatterMoney(globalTotal));
        // The totals are cleared so that the next report starts from zero. getUtilidad also resets
        // them at its own start.
        globalTotal = 0;
        globalCosto = 0;
        globalVenta = 0;
        //Abrir Archivo
        crearEXCel.openDocument();
    }

    //Hasta aqui EXCEL
    // INICIA LOS PDF'S

    public void creaPDFUtilidad() {

        // The local name shadows the df field, which is why the formatter is reached through
        // Rangos_Utilidad_sencillo.this.
        Date df = HoraInternetManager.getInstancia().getHoraActual();
        String cadenafecha = Rangos_Utilidad_sencillo.this.df.format(df);
        PlantillaPDF document = new PlantillaPDF(activity, "Reporte Utilidad Rango");
        document.openDocument();
        document.addMetaData("ReporteAdmin", "Reporte", "Mario");
        document.addTitle("Reporte de Utilidad", "", cadenafecha);
        document.addParagraph("Periodo: " + FechaI + " a " + FechaF);
        // Evaluating getUtilidad() as an argument fills the global totals before the totals tables
        // below use them.
        document.createTable(headerUtilidad, getUtilidad());
        document.addParagraph("");
        ArrayList<String[]> datosTabla = new ArrayList<>();
        document.createTableTotales(new String[]{"Total Venta:", "$" + Herramientas.StringFormatterMoney(globalVenta)}, datosTabla);
        // The cost is shown with a leading minus sign, so the three lines read as sales minus cost
        // equals gross profit.
        document.createTableTotales(new String[]{"Total Costo:", "-$" + Herramientas.StringFormatterMoney(globalCosto)}, datosTabla);
        document.TotalesTitulos(new String[]{"Utilidad Bruta:", "$" + Herramientas.StringFormatterMoney(globalTotal)}, datosTabla);
        globalTotal = 0;
        globalCosto = 0;
        globalVenta = 0;
        // viewPDF is called before closeDocument. This order is kept as written because
        // PlantillaPDF's handling of it is not shown here.
        document.viewPDF();
        document.closeDocument();
    }

    //CLASIFICACION
// CONSULTA LAS CATEGORIAS
    public void obtenerClasificaciones() {
        // The ID and user lists are cleared when the request is sent. clasificacion is replaced
        // only once a response parses.
        idsClasificacion.clear();
        usuarios.clear();
        // The request is a POST with Modo=1 and the database name. Network errors are ignored, so
        // the spinner just stays empty.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-server.example/wbs/select_clasificacionVoley.php", response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("insertar");
                clasificacion = new ArrayList<>();
                // The synthetic "all" entry is added first. The button handlers compare against
                // this exact text.
                clasificacion.add("Todas las Clasificaciones");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // The ID and user lists keep server order, so entry i here matches spinner
                    // position i+1.
                    idsClasificacion.add(String.valueOf(jsonArray.getJSONObject(i).getInt("ID")));
                    clasificacion.add(jsonArray.getJSONObject(i).getString("Descripcion"));
                    usuarios.add(jsonArray.getJSONObject(i).getString("Usuario"));
                }
                // The adapter is set only after the whole array parses. A JSONException mid-array
                // leaves the spinner as it was.
                adaptador = new ArrayAdapter<>(activity, R.layout.spinner_adapter_text_center, clasificacion);
                clasificaciones.setAdapter(adaptador);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("Modo", "1");
                parametros.put("BaseDatos", basedatos);
                return parametros;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);

    }

    @SuppressLint("SetTextI18n")
    private void ObtenerUtilidad() {
        // Rows from the previous report are discarded before each request, so repeated presses
        // never pile up results.
        datosProductos2.clear();
        // The progress dialog is dismissed on both the success path and the error path below.
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-server.example/wbs/Reportes_Utilidad3.php", response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("Utilidad");

                // Each element must carry Descripcion, Total_Cantidad, Costo_Unitario,
                // Clasificacion and Venta_Unitaria_con_impuestos. A missing key throws, and the
                // rows parsed before it are kept.
                for (int i = 0; i < jsonArray.length(); i++) {
                    datosProductos2.add(new ModeloUtilidadProducto2(
                            jsonArray.getJSONObject(i).getString("Descripcion"),
                            jsonArray.getJSONObject(i).getDouble("Total_Cantidad"),
                            jsonArray.getJSONObject(i).getDouble("Costo_Unitario"),
                            jsonArray.getJSONObject(i).getDouble("Costo_Unitario"),
                            jsonArray.getJSONObject(i).getString("Clasificacion"),
                            jsonArray.getJSONObject(i).getDouble("Venta_Unitaria_con_impuestos")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            DialogUtils.dismissProgressDialog(activity);
            // An empty result also covers a response that failed to parse at its first element.
            // When all classifications were requested, clasificar is empty and the message names
            // none.
            if (datosProductos2.isEmpty()) {
                Toast.makeText(activity, "La Clasificacion " + clasificar + " No Tiene Ventas", Toast.LENGTH_SHORT).show();
            } else if (banderaexcel) {
                creaEXCELUtilidad();
            } else {
                creaPDFUtilidad();
            }
        }, error -> {
            // On a network failure neither report is produced, and banderaexcel keeps its value
            // until the next button press.
            DialogUtils.dismissProgressDialog(activity);
            Toast.makeText(activity, "Error de conexion, intenta de nuevo", Toast.LENGTH_SHORT).show();
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("Fecha_inicio", FechaI);
                parametros.put("Fecha_fin", FechaF);
                parametros.put("basedatos", basedatos);
                // The parameters are read from the fields when Volley builds the request body,
                // using the values the button handler has just stored.
                parametros.put("clasificacion", clasificar);
                return parametros;
            }
        };

        // The request is queued on the shared Volley queue. Parsing and report creation happen
        // only in the callbacks above.
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);

    }
}
