package com.selnebex.adminpos.ApartadoReportes.ConsultaProductosVendidos;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.CreacionFileExcel.CreacionExcel;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.ModeloInventarioporCocinaDatos;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.PlantillaPDF;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.HoraInternetManager;
import com.selnebex.adminpos.Utils.PrinterDriver;
import com.selnebex.adminpos.Utils.PrinterDriverSingleton;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This fragment lets the user pick a start and end date-time and a kitchen classification. It then
 * prints a ticket, or produces a PDF or Excel file of the products sold in that range, sorted by
 * quantity.
 */
public class Rango_ventas_realizadas extends Fragment {

    //Variables globales
    private Activity activity;

    //Listas Corte
    private final String[] headerUtilidad = {"Folio Prod.", "Descripcion", "Cantidad"};
    /**
     * These are parallel lists, where the same index is one product row. They are rebuilt from
     * each report response and set to null after a file is generated.
     */
    private ArrayList<String> arrayFolio, arrayDescripcion, arrayCantidad;

    private PlantillaPDF plantillaPDF;
    private CreacionExcel excel;

    //Clase Impresora
    private PrinterDriver printerDriver;

    //url Para los reportes
    private final String GET_Utilidad      = "https://www.adminpos.example/wbs/Reporte_Utilidades_Totales.php?";

    //Instanciar hilo de conexion
    private ObtenerWebService hiloconexion;

    //Clase fecha
    private Calendar calendarInicio, calendarFin;
    /**
     * These are static, so the last confirmed range outlives this fragment's view and instance,
     * and is shared by every instance of the class.
     */
    private static Calendar savedCalendarInicio = null, savedCalendarFin = null;
    private String FechaI = "", FechaF = "";

    //Campos de fecha
    private EditText btnFechaInicio,btnFechaFin;

    //Spinner que mostrara las clasificaciones de productos
    private Spinner clasificacion;
    private ArrayAdapter<String> adapspinner;

    //Guardar los datos del spinner en un array
    private final ArrayList<String> general = new ArrayList<String>();

    //Guardar id de la tabla
    private final ArrayList<String> idclasificacion = new ArrayList<String>();
    /**
     * idnueva is the kitchen id sent as "cocina". clasnueva is the visible name shown in reports.
     */
    private String idnueva, clasnueva;

    //Nombre de la base de datos
    private String basedatos;

    //Boton para proceder
    private Button botonazo;

    /**
     * true means Excel and false means PDF. Each choice in the print dialog overwrites it.
     */
    boolean banderaexcel = true;

    private ArrayList<ModeloInventarioporCocinaDatos> datosInventario;
    /**
     * This is the sum of the Total fields from the last ObtenerInventario response, and it is
     * printed on the ticket.
     */
    private int numVendidos = 0;


    public Rango_ventas_realizadas() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_rango_ventas_realizadas, container, false);

        //Obtener el activity
        activity = getActivity();

        // The hosting activity must be started with a "basedatos" extra. Its value goes into every
        // request this fragment makes.
        basedatos = activity.getIntent().getExtras().getString("basedatos");

        btnFechaInicio = view.findViewById(R.id.FechaInicial);
        btnFechaFin = view.findViewById(R.id.FechaFinal);

        //pre establecer la fecha y hora
        //fecha inicio
        if (savedCalendarInicio != null) {
            // Clone it so that changes made by the pickers to calendarInicio do not touch the
            // saved copy until a time is confirmed.
            this.calendarInicio = (Calendar) savedCalendarInicio.clone();
            btnFechaInicio.setText(formatCalendarToString(calendarInicio));
        } else {

            calendarInicio = Calendar.getInstance();
        }
        //fecha Fin
        if (savedCalendarFin != null) {
            this.calendarFin = (Calendar) savedCalendarFin.clone();
            btnFechaFin.setText(formatCalendarToString(calendarFin));
        } else {

            calendarFin = Calendar.getInstance();
        }

        // Configurar el OnClickListener
        btnFechaInicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mostrarDatePickerDialog(calendarInicio, true);
            }
        });
        // Configurar el OnClickListener
        btnFechaFin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mostrarDatePickerDialog(calendarFin, false);
            }
        });

        //Instanciamos la variable en el select spinner
        clasificacion = view.findViewById(R.id.clasificaciones);

        //Instancia de clase impresion
        printerDriver = PrinterDriverSingleton.getInstance(activity);
        //Cargar datos
        cargarProductos();

        //Se instancia el boton
        botonazo = view.findViewById(R.id.botonazo);

        // The button listener is attached here, on each selection, rather than once. Until the
        // spinner reports a selection, which first happens after an adapter is set, the button
        // does nothing. Each reassignment replaces the previous listener, so only one is ever
        // active.
        clasificacion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                //Creamos el evento del clic
                clasnueva = clasificacion.getItemAtPosition(i).toString();

                //Variable nueva que se enviara al servidor
                idnueva = idclasificacion.get(i);

                //cuando el usuario de clic en el boton de proceder/botonazo
                botonazo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Validar que los datos de fechas no esten vacios
                        if (btnFechaInicio.getText().toString().trim().equals("Seleccione una fecha") || btnFechaFin.getText().toString().trim().equals("Seleccione una fecha")) {
                            Toast.makeText(activity, "Seleccione una fecha", Toast.LENGTH_SHORT).show();
                        } else {
                            //Arreglo de la fecha para enviarla al webservice con el formato yyyyMMdd HH:mm
                            FechaI = btnFechaInicio.getText().toString().trim().replace("/", "");
                            FechaF = btnFechaFin.getText().toString().trim().replace("/", "");


                            // Realizar búsqueda por fecha con el webservice
                            // Con la URL de acceso ala fecha(rango) y el filtro de la clasificaciones
                            if (FechaI.trim().isEmpty() || FechaF.trim().isEmpty()) {
                                Toast.makeText(activity, "Error, no se ingresaron las fechas", Toast.LENGTH_SHORT).show();

                            } else {
                                //Opciones de impresion
                                final CharSequence[] type = {"Ticket", "PDF", "Excel"};

                                //Ventana Emergeste
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                //Se da titulo al cuadro del mensaje
                                builder.setTitle("Tipo de Impresión");
                                //Se añaden opciones
                                builder.setItems(type, (dialog, which) -> {

                                    if (type[which].equals("Ticket")) {
                                        Toast.makeText(activity, "Imprimiendo...", Toast.LENGTH_SHORT).show();
                                        //Información del ticket a imprimir
                                        printerDriver.printTicket(Crear_Nota(),activity, false, false, true, true);
                                    }

                                    if (type[which].equals("PDF")) {
                                        //Un pequeño switsh en caso de que se quiera realizar el reporte de esa cocina
                                        // en especifico
                                        if (clasnueva.equals("Todas Las Clasificaciones")) {
                                            //Version Webservice
                                            //Opciones para obtener el archivo si hay conexion
                                            hiloconexion = new ObtenerWebService();
                                            // The second argument must be "1". doInBackground does
                                            // the download and file creation only for that type.
                                            hiloconexion.execute(GET_Utilidad +"Fecha_I="+ FechaI+ "&Fecha_F="+ FechaF+"&basedatos=" + basedatos,  "1");

                                        } else {

                                            //Se obtiene las ventas de la cocina en especifico y se imprime el pdf
                                            ObtenerDatosClasificacion();

                                        }

                                        //Decir que se quiere el pdf
                                        banderaexcel = false;
                                    }

                                    if (type[which].equals("Excel")) {

                                        //Un pequeño switsh en caso de que se quiera realizar el reporte de esa cocina
                                        // en especifico
                                        if (clasnueva.equals("Todas Las Clasificaciones")) {
                                            //Version Webservice
                                            //Opciones para obtener el archivo si hay conexion
                                            hiloconexion = new ObtenerWebService();
                                            hiloconexion.execute(GET_Utilidad +"Fecha_I="+ FechaI+ "&Fecha_F="+ FechaF+"&basedatos=" + basedatos,  "1");

                                        } else {

                                            //Se obtiene las ventas de la cocina en especifico y se genera el excel
                                            ObtenerDatosClasificacion();

                                        }

                                        //Decir que se quiere el excel
                                        banderaexcel = true;

                                    }
                                });

                                // The choices are shown once ObtenerInventario's reply has filled
                                // the ticket's list and total.
                                ObtenerInventario(builder);
                            }
                        }
                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }


        });


        return view;
    }


    //CREACION DE UN METODO PARA MOSTRAR EL DATEPICKERDIALOG SIN DUPLICAR EL CODIGO
    //Recibe el calendario a modificar y si se trata de la fecha de inicio
    private void mostrarDatePickerDialog(Calendar calendar, boolean isInicio) {
        // Calendar and DatePickerDialog both count months from 0, so the month is passed through
        // unchanged.
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, (view, year, monthOfYear, dayOfMonth) -> {
            // Actualizar el calendario con la fecha seleccionada
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            // Mostrar el TimePickerDialog después de seleccionar la fecha
            mostrarTimePickerDialog(calendar, isInicio);
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }


    private void mostrarTimePickerDialog(Calendar calendar, boolean isInicio) {
        // The time picker is set to 24-hour mode to match the HH in formatCalendarToString.
        TimePickerDialog timePickerDialog = new TimePickerDialog(activity, (view, hourOfDay, minute) -> {
            // Actualizar el calendario con la hora seleccionada
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);

            // Actualizar el texto del campo
            if (isInicio) {
                // calendar is the same object as calendarInicio here, since the start field's
                // listener passes it in. The padding spaces are removed by trim before use.
                btnFechaInicio.setText(" " + formatCalendarToString(calendarInicio) + " ");
                // Save a copy, not the live object, so a later picker session that is cancelled
                // before choosing a time does not alter the saved range.
                savedCalendarInicio = (Calendar) calendar.clone(); // Guardar el Calendar
            } else {
                btnFechaFin.setText(" " + formatCalendarToString(calendarFin) + " ");
                savedCalendarFin = (Calendar) calendar.clone(); // Guardar el Calendar
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        timePickerDialog.show();
    }

    // Método para formatear el Calendar como String
    private String formatCalendarToString(Calendar calendar) {
        // Locale.US keeps ASCII digits in this text, which is later sent to the server.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);
        return format.format(calendar.getTime());
    }


    //Obtener Utildad
    private ArrayList<String[]> getUtilidad()
    {
        // This requires arrayFolio, arrayDescripcion and arrayCantidad to be non-null and at least
        // as long as arrayDescripcion. Every quantity must parse as a double, or the sort throws
        // NumberFormatException.
        ArrayList<String[]> rows = new ArrayList<>();

        // Definir un comparador para ordenar de mayor a menor
        Comparator<String[]> cantidadComparator = (row1, row2) -> {
            double cantidad1 = Double.parseDouble(row1[2]); // La cantidad está en la tercera posición
            double cantidad2 = Double.parseDouble(row2[2]);

            // Ordenar de mayor a menor
            return Double.compare(cantidad2, cantidad1);
        };
        for (int i = 0; i < arrayDescripcion.size(); i++)
        {
            rows.add(new String[] { arrayFolio.get(i),arrayDescripcion.get(i), arrayCantidad.get(i)});
        }

        // Ordenar por cantidad de mayor a menor
        Collections.sort(rows, cantidadComparator);

        return rows;
    }

    //PDF UTILIDADES
    public  void creaPDFUtilidad() {
        // Obtener la hora real de internet
        Date horaActual = HoraInternetManager.getInstancia().getHoraActual();
        // Formato de fecha
        SimpleDateFormat formato = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US);
        // Formatear la fecha
        String fechaFormateada = formato.format(horaActual);

        // The document is opened before any content is added and closed after the table. viewPDF
        // is called by the caller only after closeDocument.
        plantillaPDF = new PlantillaPDF(activity, "Productos Vendidos Por Rango");
        plantillaPDF.openDocument2();
        plantillaPDF.addMetaData("ReporteAdmin", "Reporte", "Autor Ejemplo");
        plantillaPDF.addTitle("Reporte Ventas Realizadas \n Clasificado por: " + clasnueva, "" , fechaFormateada);
        plantillaPDF.addParagraph("Periodo De Fechas De Consulta");

        // This pattern matches FechaI and FechaF once the slashes are removed. The single H and m
        // letters also accept two-digit hours and minutes.
        SimpleDateFormat formatinicio = new SimpleDateFormat("yyyyMMdd H:m", Locale.US);
        try {
            //Convertir a fecha
            Date fecha = formatinicio.parse(FechaI);
            plantillaPDF.addParagraph("Fecha Inicial: " +  formato.format(fecha));
        } catch (ParseException e) {
            plantillaPDF.addParagraph("Fecha Inicial: " + formato.format(FechaI));
        }

        try {
            //Convertir a fecha
            Date fecha = formatinicio.parse(FechaF);
            plantillaPDF.addParagraph("Fecha Final: " + formato.format(fecha));
        } catch (ParseException e) {
            plantillaPDF.addParagraph("Fecha Final: " + formato.format(FechaF));
        }

        plantillaPDF.createTable(headerUtilidad, getUtilidad());
        plantillaPDF.closeDocument();
    }

    //Exportar a EXCEL
    public  void creaEXCELUtilidad() {

        // Obtener la hora real de internet
        Date horaActual = HoraInternetManager.getInstancia().getHoraActual();
        // Formato de fecha
        SimpleDateFormat formato = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US);
        // Formatear la fecha
        String fechaFormateada = formato.format(horaActual);

        // The title, the two date lines and the table are written in this order. The caller then
        // calls CrearExcel to write the file.
        excel = new CreacionExcel(activity , "Rango ventas", "Productos Vendidos Por Rango" );
        excel.Titulo("Reporte Ventas Realizadas \n Clasificado por: " + clasnueva, "Generado el Día: " + fechaFormateada);
        excel.Fechas("Periodo De Fechas De Consulta");

        //Formato de fecha
        SimpleDateFormat formatinicio = new SimpleDateFormat("yyyyMMdd H:m", Locale.US);
        try {
            //Convertir a fecha
            Date fecha = formatinicio.parse(FechaI);
            excel.Fechas("Fecha Inicial: " +  formato.format(fecha));
        } catch (ParseException e) {
            excel.Fechas("Fecha Inicial: " + formato.format(FechaI));        }

        try {
            //Convertir a fecha
            Date fecha = formatinicio.parse(FechaF);
            excel.Fechas("Fecha Final: " + formato.format(fecha));
        } catch (ParseException e) {
            excel.Fechas("Fecha Final: " + formato.format(FechaF));
        }

        excel.Tabla(getUtilidad(), headerUtilidad);
    }


//Obtener Cocinas
    public void cargarProductos() {
        //Fijate antes si lleno este arreglo, este mismo es usado por el adaptador del spinner y es lo que se cargara si o si
        if (general.isEmpty()) {

            //activar el loader
            DialogUtils.showProgressDialog(this.activity, "Cargando", "Espera por favor...");

            //La conexion con el webservice
            ObtenerCocina();
        } else {
            adapspinner = new ArrayAdapter<>(activity, R.layout.spinner_adapter_text_center, general);
            clasificacion.setAdapter(adapspinner);
        }
    }



    //Obtener Clasificacion Producto
    public void ObtenerDatosClasificacion() {

        //Limpiar valor
        numVendidos = 0;

        // This posts the date range and kitchen id. The response fills the three parallel lists
        // and then produces either an Excel or a PDF, depending on banderaexcel.
        datosInventario = new ArrayList<>();

        //activar el loader
        DialogUtils.showProgressDialog(this.activity, "Cargando", "Espera por favor...");
        //La URL, estoy mandando una variable POST
        String url = "https://www.adminpos.example/wbs/ReporteUtilidadesTotalesCocina.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                s -> {
                    try {

                        //Listas Regresadas desde la base de datos
                        arrayFolio = new ArrayList<>();
                        arrayDescripcion = new ArrayList<>();
                        arrayCantidad = new ArrayList<>();

                        //Transforma String en JSON
                        JSONObject response = new JSONObject(s);

                        //Se obtiene el arreglo Utilidad del JSON antes creado
                        JSONArray array = response.getJSONArray("Utilidad");


                        //Obtiene Datos del Array (si lo hay)
                        for (int i = 0; i < array.length(); i++) {

                            JSONObject jsonObject = array.getJSONObject(i);


                            arrayFolio.add(jsonObject.getString("Producto"));
                            arrayDescripcion.add(jsonObject.getString("Descripcion"));
                            arrayCantidad.add(jsonObject.getString("Total"));

                        }

                        // An empty result produces no file and no message. The loader is still
                        // dismissed below.
                        if (arrayCantidad != null && !arrayCantidad.isEmpty()) {


                            if (banderaexcel) {
                                //imprimir en Excel
                                creaEXCELUtilidad();
                                // creaEXCELUtilidad must run first, since it creates the excel
                                // object that is written here.
                                excel.CrearExcel();
                            } else {

                                creaPDFUtilidad();
                                plantillaPDF.viewPDF();

                            }


                            // The lists are cleared to null only after a file has been produced.
                            // An empty result leaves them as empty lists.
                            arrayFolio = null;
                            arrayDescripcion = null;
                            arrayCantidad = null;

                        }

                        //dejar de mostrar el alertDialog
                        DialogUtils.dismissProgressDialog(this.activity);


                    } catch (JSONException e) {

                        Toast.makeText(activity, "Error: " + e, Toast.LENGTH_SHORT).show();
                        //dejar de mostrar el alertDialog
                        DialogUtils.dismissProgressDialog(this.activity);

                        Log.d("Error.Response", String.valueOf(e));
                        System.out.println("Error.Response, " + e);
                    }
                }, error -> {

            //dejar de mostrar el alertDialog
            DialogUtils.dismissProgressDialog(this.activity);

            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, " + String.valueOf(error));
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();

                parametros.put("Fecha_I", FechaI);
                parametros.put("Fecha_F", FechaF);
                parametros.put("basedatos", basedatos);
                parametros.put("cocina", idnueva);
                return parametros;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }


    //Obtener Cocinas/Clasificaciones
    public void ObtenerCocina() {

        //Limpiar los nombres y las id
        general.clear();
        // Names and ids are cleared together so that they stay index-aligned when refilled.
        idclasificacion.clear();

        general.clear();

        String url = "https://www.adminpos.example/wbs/ObtenerCocinaVoley.php";
        //Se realiza la conexion
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            //Se obtiene el arreglo Cocina del JSON
                            JSONArray jsonarray = jsonObject.getJSONArray("Cocina");

                            //Arrancamos el ID 0 que sera la opcion por si se quieren ver Todas las Cocinas
                            general.add("Todas Las Cocinas");
                            idclasificacion.add("0");
                            // recorrer el arrray de objetos json, y agregarlo a l nombre
                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject objeto = jsonarray.getJSONObject(i);
                                //idclasificacion es para obtener el folio o id de la clasificacion y general para el nombre
                                idclasificacion.add(objeto.getString("Cocina"));
                                general.add(objeto.getString("Descripcion"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        //dejar de mostrar el alertDialog
                        DialogUtils.dismissProgressDialog(activity);


                        // After a successful parse this list always contains the "Todas Las
                        // Cocinas" entry. It is empty only when the response failed to parse
                        // before that entry was added.
                        if (general.isEmpty()) {

                            Toast.makeText(activity, "no hay cocinas creadas", Toast.LENGTH_SHORT).show();
                            // With no adapter there is never a selection, so the button never gets
                            // its listener.
                            clasificacion.setAdapter(null);

                        } else {

                            //SolicitaMos el arreglo general para el adapspinner
                            adapspinner = new ArrayAdapter<>(activity, R.layout.spinner_adapter_text_center, general);

                            clasificacion.setAdapter(adapspinner);

                        }
                        //------------------------------------------------------------------------------------------------
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        //dejar de mostrar el alertDialog
                        DialogUtils.dismissProgressDialog(activity);
                        Log.d("Error.Response", String.valueOf(error));
                        System.out.println("Error.Response, " + String.valueOf(error));

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("basedatos", basedatos);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
        //------------------------------------------------------------------------------------------------
    }

    //Obtener Inventario
    public void ObtenerInventario(AlertDialog.Builder opciones) {

        //Limpiar valor
        numVendidos = 0;

        // This fetches the same report as ObtenerDatosClasificacion, with the same parameters, but
        // fills datosInventario and numVendidos for the ticket instead of the file lists.
        datosInventario = new ArrayList<>();

        //activar el loader
        DialogUtils.showProgressDialog(this.activity, "Cargando", "Espera por favor...");
        //La URL, estoy mandando una variable POST
        String url = "https://www.adminpos.example/wbs/ReporteUtilidadesTotalesCocina.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                s -> {
                    try {

                        //Transforma String en JSON
                        JSONObject response = new JSONObject(s);

                        //Se obtiene el arreglo Utilidad del JSON antes creado
                        JSONArray array = response.getJSONArray("Utilidad");


                        //Obtiene Datos del Array (si lo hay)
                        for (int i = 0; i < array.length(); i++) {

                            JSONObject jsonObject = array.getJSONObject(i);


                            datosInventario.add(new ModeloInventarioporCocinaDatos(jsonObject.getString("Descripcion"), jsonObject.getString("Total")));

                            //Se suman las cantidades
                            numVendidos += Integer.parseInt(jsonObject.getString("Total"));

                        }

                        //dejar de mostrar el alertDialog
                        DialogUtils.dismissProgressDialog(this.activity);

                        //Se muestran las opciones de impresion, si la pantalla sigue abierta
                        if (isAdded()) opciones.show();


                    } catch (JSONException e) {

                        Toast.makeText(activity, "Error: "+e, Toast.LENGTH_SHORT).show();
                        //dejar de mostrar el alertDialog
                        DialogUtils.dismissProgressDialog(this.activity);

                        Log.d("Error.Response", String.valueOf(e));
                        System.out.println("Error.Response, " + e);
                    }
                }, error -> {

            //dejar de mostrar el alertDialog
            DialogUtils.dismissProgressDialog(this.activity);

            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, " + String.valueOf(error));
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();

                parametros.put("Fecha_I", FechaI);
                parametros.put("Fecha_F", FechaF);
                parametros.put("basedatos", basedatos);
                parametros.put("cocina", idnueva);
                return parametros;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    //Información del ticket corte
    public String Crear_Nota() {

        // Obtener la hora real de internet
        Date horaActual = HoraInternetManager.getInstancia().getHoraActual();
        //Formato de fecha
        SimpleDateFormat formato = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

        //Formatear la fecha
        String fechaFormateada = formato.format(horaActual);

        //Variables con los textos e información a mostrar
        String nota = "\n[C]Reporte Ventas\n[C]Realizadas\n\n";

        nota += "Clasificado por: \n" + clasnueva + "\n" + "\n";
        nota += "Generado el dia: " + fechaFormateada + "\n" + "\n";
        nota += "[C]Periodo De Fechas De Consulta: " + "\n";
        // FechaI and FechaF appear here in their "yyyyMMdd HH:mm" form.
        nota += "[C]" + FechaI + " a " + FechaF+"\n\n\n";

        // With no rows, the ticket holds only the header, the period and a total of 0.
        if (!datosInventario.isEmpty()) {
            nota += "Inventario ventas: " + "\n";

            //Agrega cada producto vendido con su cantidad
            for (int i = 0; i < datosInventario.size(); i++) {

                nota += "Producto: " + datosInventario.get(i).getNombre() + "\n Cantidad: " + datosInventario.get(i).getTotal() + "\n";

            }
        }

        nota += "\n Total de productos vendidos: " + "\n" + numVendidos;

        return nota += " \n \n \n";
    }




    //Hilo para la conexion con el servidor consumir webservices
    public class ObtenerWebService extends AsyncTask<String, Void, String> {

        /**
         * A value of 3 means no rows were available. Each execution uses a new task, so the
         * default of 0 applies at the start.
         */
        int aux;

        @Override
        protected String doInBackground(String... params) {
            String cadena;
            URL url = null;

            cadena = params[0];
            int tipo = Integer.parseInt(params[1]);


            if (tipo == 1) {

                try {
                    //Se establece la conexion
                    url = new URL(cadena);
                    // This wraps the connection so Firebase Performance Monitoring records the
                    // request.
                    HttpURLConnection con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    //En caso de que si exista la conexion
                    con.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = con.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    //En caso de que todo este correcto con la conexion
                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        //Descargar el json
                        InputStream in = new BufferedInputStream(con.getInputStream());
                        // No charset is given, so the platform default is used. On Android that
                        // default is UTF-8.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line;

                        while ((line = reader.readLine()) != null) {
                            // readLine drops line breaks, which does not affect JSON parsing.
                            result.append(line);
                        }

                        JSONObject responseJson = new JSONObject(result.toString());

                        //Se obtiene el arreglo Utilidad del JSON antes creado
                        JSONArray array = responseJson.getJSONArray("Utilidad");

                        //Listas Regresadas desde la base de datos
                        arrayFolio = new ArrayList<>();
                        arrayDescripcion = new ArrayList<>();
                        arrayCantidad = new ArrayList<>();


                        //Obtiene Datos del Array (si lo hay)
                        for (int i = 0; i < array.length(); i++) {
                            // aqui recogemos el arreglo completo en segundo plano

                            arrayFolio.add(array.getJSONObject(i).getString("Producto"));
                            arrayDescripcion.add(array.getJSONObject(i).getString("Descripcion"));
                            arrayCantidad.add(array.getJSONObject(i).getString("Total"));
                        }

                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }

                if (arrayDescripcion == null || arrayDescripcion.isEmpty()) {
                    //se pone el valor del aux a 3 en caso de que no haya datos

                    aux = 3;


                } else {

                    // The file is generated inside doInBackground, on the worker thread, and these
                    // list fields are shared with the fragment.
                    if (banderaexcel) {
                        //imprimir en Excel
                        creaEXCELUtilidad();
                        excel.CrearExcel();
                    } else {

                        creaPDFUtilidad();
                        plantillaPDF.viewPDF();

                    }


                    arrayFolio = null;
                    arrayDescripcion = null;
                    arrayCantidad = null;
                }

            } else {
                return null;
            }

            // An empty result means onPostExecute shows no custom message.
            return "";

        }


        //Al inicio de la ejecucion del hilo
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }


        //Despues de cada ejecucion
        @Override
        protected void onPostExecute(String s) {

            //Si no se ejecuta correctamente
            if (aux == 3) {

                Toast.makeText(activity, "Error, no se han realizado ventas en ese rango", Toast.LENGTH_SHORT).show();

            }


            //Mensaje personalizado
            if(!s.isEmpty()){

                Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
            }

        }


        //Cada que se actualiza el doinbackground
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        //si se cancela la operacion
        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }
    }


}
