package com.selnebex.adminpos.ApartadoReportes.CancelacionesRealizadas;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.CreacionFileExcel.CreacionExcel;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.PlantillaPDF;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Share;
import com.selnebex.adminpos.Utils.Herramientas;
import com.selnebex.adminpos.Utils.HoraInternetManager;
import com.selnebex.adminpos.Utils.PrinterDriver;
import com.selnebex.adminpos.Utils.PrinterDriverSingleton;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class lista_diario_cancelados extends Fragment {


    private Spinner Nombre;  //Spinner que contiene los nombres de los usuarios
    //Servicio Web
    private final String POST_DetalleT = "https://www.reportes-pos.example/wbs/Reporte_Cancelados_Diario.php";
    private String usuario;
    private Activity activity;
    private ArrayList<String> ticketImporte, ticketProducto, ticketCantidad;
    private PrinterDriver printerDriver;
    private boolean banderaexcel = false;

    private ObtenerWebService2 hiloconexion2; //Hilo Secundario
    private Share share; //Clase para compartir archivos PDF o EXCEL

    public String fecha; //Fecha que impirmira
    /**
     * This is evaluated once, when the fragment is constructed. The report methods read a new time
     * each time they run.
     */
    private final Date fechaHoy = HoraInternetManager.getInstancia().getHoraActual(); //Fecha inicial
    private final SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.US); //Formato de fecha
    public lista_diario_cancelados() {

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_lista_diario_cancelados, container, false);
        //Instancia de la clase sigleton que maneja la conexion a la impresora
        activity = getActivity();
        // A single shared instance manages the printer connection for the whole activity.
        printerDriver= PrinterDriverSingleton.getInstance(activity);

        TextView tv_fechainicial =  root.findViewById(R.id.tv_FechaCancelaciones);
        Button btngenerarutilidad= root.findViewById(R.id.Generar_Cancelados);
        Nombre =  root.findViewById(R.id.nombre_Canceladas);
        tv_fechainicial.setText(df.format(fechaHoy));

        String url = "https://www.reportes-pos.example/wbs/select_Usuario.php?basedatos="+ ActivityCancelacionesRealizadas.basedatos;
        new ObtenerWebService().execute(url,"1");

        share = new Share();

        btngenerarutilidad.setOnClickListener(view -> {
            // The user is read on the UI thread before the task starts, because doInBackground
            // reads the usuario field.
            if (Nombre.getSelectedItem() == null) {
                return;
            }
            usuario = Nombre.getSelectedItem().toString();
            hiloconexion2 = new ObtenerWebService2();
            hiloconexion2.execute(POST_DetalleT,"1");
        });

        return root;
    }

    /**
     * Shows the export choices: Bluetooth printing, PDF or Excel. Bluetooth printing leaves the
     * dialog open, while the other two close it first.
     */
    public void Tipo_Observacion_Datos(){

        //Creamos un Dialog para elegir el tipo de obtencion de datos
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View viewTD =  getLayoutInflater().inflate(R.layout.fragment_tipo_obtencion_datos,null);
        builder.setView(viewTD);

        AlertDialog Ventana=builder.create();
        Ventana.show();

        Button btnBluetooth,btnPDFv,btnEXCELv;


        btnBluetooth = viewTD.findViewById(R.id.Btn_Bluetooth);
        btnPDFv = viewTD.findViewById(R.id.Btn_Pdf);
        btnEXCELv = viewTD.findViewById(R.id.Btn_Excel);




        btnBluetooth.setOnClickListener(view -> {
            printerDriver.printTicket(Crear_Nota(), activity,false,false,true,
                    true);
        });




        btnPDFv.setOnClickListener(view -> {
            Toast.makeText(activity, "Generando....", Toast.LENGTH_LONG).show();
            Ventana.dismiss();
            // plantillaPDF is assigned inside creaPDFUtilidad, so that call must come before
            // viewPDF and NombrePDF.
            creaPDFUtilidad();
            plantillaPDF.viewPDF();
            share.Compartir(activity,plantillaPDF.NombrePDF());
        });





        btnEXCELv.setOnClickListener(view -> {
            Toast.makeText(activity, "Generando....", Toast.LENGTH_LONG).show();
            Ventana.dismiss();
            // excel is assigned inside creaEXCELUtilidad. The value returned by CrearExcel is
            // passed to Compartir.
            creaEXCELUtilidad();
            share.Compartir(activity,excel.CrearExcel());

        });


    }

    /**
     * Builds the plain-text ticket for the printer. The header and each row are 30 columns wide: 5
     * for quantity, 15 for description and 8 for price, with single spaces between.
     */
    public String Crear_Nota(){

        String nota="";
        // empresa is filled in groups of five per company (RFC, name, representative, phone,
        // address), and only the first group is printed. If the company request failed, the list
        // is empty and the header is left out.
        if(!empresa.isEmpty()){
            nota+="RFC: " + empresa.get(0).toString() + "\n";
            nota+="Empresa: " + empresa.get(1).toString() + "\n";
            // Ñ is replaced with N in the representative's name before printing.
            nota+="Representante: " + empresa.get(2).toString().replace("Ñ", "N") + "\n";
            nota+="Telefono: " + empresa.get(3) + "\n" ;
            nota+="Direccion: " + empresa.get(4).toString() + "\n" ;
        }

        nota+="-----------------------------\n";
        nota+="Cant.   Descripcion     Precio\n";
        for (int i = 0; i < ticketCantidad.size(); i++) {
            int cantidad = Integer.parseInt(ticketCantidad.get(i));
            String descripcion = ticketProducto.get(i);
            String importe = Herramientas.StringFormatterNumber(Herramientas.StringParseToDouble(ticketImporte.get(i)));

            // Ajustar la descripción en varias líneas si es necesario
            List<String> lineasDescripcion = new ArrayList<>();
            // Greedy word wrap to 15 characters. For example, "Refresco de cola grande" becomes
            // "Refresco de" (11) and "cola grande" (11), because adding "cola" would make 16. A
            // single word longer than 15 stays whole on its own line and widens that row.
            String[] palabras = descripcion.split("\\s+");
            StringBuilder lineaActual = new StringBuilder(palabras[0]);

            for (int j = 1; j < palabras.length; j++) {
                String palabra = palabras[j];
                if (lineaActual.length() + 1 + palabra.length() <= 15) {
                    lineaActual.append(" ").append(palabra);
                } else {
                    // Si la línea actual ya no puede aceptar más palabras, la agregamos a las líneas y comenzamos una nueva
                    lineasDescripcion.add(lineaActual.toString());
                    lineaActual = new StringBuilder(palabra);
                }
            }
            // Añadir la última línea
            lineasDescripcion.add(lineaActual.toString());

            // Primera línea con cantidad, descripción inicial y precio
            nota += String.format(Locale.US, "%-5d %-15s %8s", cantidad, lineasDescripcion.get(0), importe) + "\n";

            // Líneas adicionales para la descripción
            for (int j = 1; j < lineasDescripcion.size(); j++) {
                nota += String.format(Locale.US, "%-5s %-15s %8s", "", lineasDescripcion.get(j), "") + "\n";
            }
        }


        nota+="\n";
        nota+="\n";
        return nota;
    }

    //Declaracion de clase para Exportar a PDF
    private PlantillaPDF plantillaPDF;
    private final String [] headerUtilidad={"Cantidad","Producto","Importe"};

    //Declaracion
    private final ArrayList<String> empresa = new ArrayList<>();
    public void creaPDFUtilidad(){
        //Fecha en la que se genero el ticket
        Date fechaHoy = HoraInternetManager.getInstancia().getHoraActual();
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        // This local fecha is the date the report is generated. this.fecha is the ticket date
        // taken from the server data.
        String fecha= df.format(fechaHoy);
        //Instancia a la clase declarada anteriormente
        plantillaPDF= new PlantillaPDF(activity,"Reporte Ticket Cancelados Diarios");
        plantillaPDF.openDocument2();
        plantillaPDF.addTitle("Reporte Detallado de Tickets","",""+fecha);
        plantillaPDF.addParagraph("Fecha del Ticket: "+ this.fecha);

        plantillaPDF.createTable1(headerUtilidad,getUtilidad());
        plantillaPDF.addParagraph("");
        //TotalVenta
        getTotalVentacImp();
        plantillaPDF.closeDocument();

        // Below API level 30 the PDF is already shared from here.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.R){
            //Compartir informacion PDF a cualquier dispositvo ya sea por Bluetooth o cualquier otra app instalada
            share.Compartir(activity,plantillaPDF.NombrePDF());
        }

    }


    private CreacionExcel excel;
    public void creaEXCELUtilidad(){
        // getTotalVentacImp uses this flag to choose between writing to the Excel file and writing
        // to the PDF. It must be set before that call and cleared afterwards, or later PDF totals
        // would go to the Excel object.
        banderaexcel = true;
        //Fecha en la que se genero el ticket
        Date fechaHoy = HoraInternetManager.getInstancia().getHoraActual();
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        String fecha= df.format(fechaHoy);
        excel = new CreacionExcel(activity,"Reporte Ticket Cancelados Diarios","Reporte Ticket Cancelados Diarios");
        excel.Titulo("Reporte Detallado de Tickets","Generado el Día: "+fecha);
        excel.Fechas("Fecha del Ticket: "+this.fecha);
        excel.Tabla(getUtilidad(),headerUtilidad);

        //TotalVenta
        getTotalVentacImp();
        banderaexcel = false;
    }
    //Obtencion de los datos previamente extraidos del servicio Web
    private ArrayList<String[]> getUtilidad(){
        ArrayList<String[]> datos = new ArrayList<>();
        for (int i=0; i<ticketImporte.size(); i++){
            datos.add(new String[]{Herramientas.StringFormatterNumber(ticketCantidad.get(i)),ticketProducto.get(i),Herramientas.StringFormatterNumber(ticketImporte.get(i))});
        }
        return datos;
    }

    //Obtencion de totales en PDF o EXCEL
    public void getTotalVentacImp(){
        // With no rows, no total is written. Double.parseDouble throws if an Importe is not a
        // plain number.
        if(!ticketImporte.isEmpty()){
            double venta=0;
            ArrayList<String[]> ganaciadinero = new ArrayList<>();
            for(int i=0; i< ticketImporte.size(); i++){
                venta+= Double.parseDouble(ticketImporte.get(i));
            }

            if(!banderaexcel) {
                // The PDF total is formatted with Herramientas, while the Excel total below is
                // appended as the raw double. The row list passed with both is always empty.
                plantillaPDF.TotalesTitulos(new String[]{"Total Venta del Ticket: " + Herramientas.StringFormatterNumber(venta)}, ganaciadinero);
            }else{
                excel.TablaTitInt(ganaciadinero,"Total Venta del Ticket: " +venta);
            }
        }
    }

    /**
     * Runs two GET requests in sequence: first the user names for the spinner, then the company
     * data. Each request has its own try block, so a failure in one does not discard the other.
     */
    public class ObtenerWebService extends AsyncTask<String,Void,String> {
        ArrayAdapter<String> almacen_adap;
        int aux;
        ArrayList<String> general; //array que es utilizado para obtener los nombres de los usuarios
        @Override
        protected String doInBackground(String... params) {
            String cadena=params[0]; //direccion web
            // The requests are made only when the second parameter is "1". Any other value returns
            // null without contacting the server.
            int tsql=Integer.parseInt(params[1]); //bandera para informar que entrara al Try - Catch

            //_________________________________EXTRACCION DE USUARIOS__________________________________
            if (tsql==1) {
                URL url = null;
                try {
                    url = new URL(cadena);
                    HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int respuesta = urlConnection.getResponseCode();

                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());  //inptuS
                        //preparamos la cadena de entrada, en este caso un JSON
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in)); //optimiza la lectura de la entrada que biene del InputStream
                        String line;

                        while ((line = reader.readLine()) != null) {
                            result.append(line);    //alamcena toda la cadena de entrada en la variable --result--
                        }

                        //COMO YA SE SABE QUE EL ARCHIVO LEIDO ES UBICADO EN ESA LOCALIZACION SE UTILIZALA EL ----JSONbject-----
                        JSONObject respuestaJSN = new JSONObject(result.toString()); // pasa lo que se almaceno en -result- a JSON el String del archivo
                        JSONArray resultJSON = respuestaJSN.getJSONArray("Usuario");  // estrae de lo que se tiene en el -respuestaJSONobject  la informacion --usuario--  del tipo JSONarray porque

                        //-----------------------
                        general = new ArrayList<>();
                        for(int i=0; i< resultJSON.length(); i++){
                            general.add(resultJSON.getJSONObject(i).getString("Usuario"));
                        }

                        // The adapter is built in the background but attached in onPostExecute,
                        // because views may only be touched on the UI thread.
                        almacen_adap = new ArrayAdapter<>(activity,R.layout.spinner_adapter_text_center, general);
                        aux =1;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }

// _________________________________EXTRACCION DATOS DE LA EMPRESA__________________________________
                try {
                url = new URL("https://www.reportes-pos.example/wbs/datos_empresas.php?basedatos=" + ActivityCancelacionesRealizadas.basedatos);
                HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                int respuesta = urlConnection.getResponseCode();

                StringBuilder result = new StringBuilder();

                if (respuesta == HttpURLConnection.HTTP_OK) {
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());  //inptuS
                    //preparamos la cadena de entrada, en este caso un JSON
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in)); //optimiza la lectura de la entrada que biene del InputStream
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);    //alamcena toda la cadena de entrada en la variable --result--
                    }

                    //COMO YA SE SABE QUE EL ARCHIVO LEIDO ES UBICADO EN ESA LOCALIZACION SE UTILIZALA EL ----JSONbject-----
                    JSONObject respuestaJSN = new JSONObject(result.toString()); // pasa lo que se almaceno en -result- a JSON el String del archivo
                    JSONArray resultJSON = respuestaJSN.getJSONArray("Empresa");  // estrae de lo que se tiene en el -respuestaJSONobject  la informacion --Empresa--  del tipo JSONarray
                    // The list is cleared before refilling so that repeated runs do not add the
                    // company fields again.
                    empresa.clear();
                    for (int i = 0; i < resultJSON.length(); i++) {
                        empresa.add(resultJSON.getJSONObject(i).getString("RFC"));
                        empresa.add(resultJSON.getJSONObject(i).getString("RazonSocial"));
                        empresa.add(resultJSON.getJSONObject(i).getString("Representante"));
                        empresa.add(resultJSON.getJSONObject(i).getString("Telefono"));
                        empresa.add(resultJSON.getJSONObject(i).getString("Domicilio"));
                    }

                    // aux is set to 1 if either request succeeds. onPostExecute then attaches
                    // almacen_adap as it stands.
                    aux =1;
                }
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
                return "";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result){

            switch (aux){
                case 1:
                    //se construye el componente para generar el adapter y se le asigna el arrayList
                    Nombre.setAdapter(almacen_adap);  //Se CARGA  el almamcen los datos obtenidos
                    break;
                case 3:
                    Toast.makeText(activity, "Error, no se han realizado cortes este dia", Toast.LENGTH_SHORT).show();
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
    /**
     * Posts the selected user and database as a JSON body and loads the cancelled ticket rows into
     * the fragment's lists.
     */
    public class ObtenerWebService2 extends AsyncTask<String,Void,String> {
        boolean hay = false; //hay es si si obtuvo datos

        @Override
        protected String doInBackground(String... params) {
            JSONArray resultJSON;
            String cadena=params[0]; //direccion web
            int tsql=Integer.parseInt(params[1]); //bandera para informar que entrara al Try - Catch
            hay=false; //hay es si si obtuvo datos

            //Reseteo de los arrays para limpiar las listas asignadas
            ticketCantidad=null;
            ticketProducto=null;
            ticketImporte=null;

            //_________________________________EXTRACCION DE DATOS__________________________________
            if (tsql == 1) {
                URL url = null;
                try {
                    url = new URL(cadena);


                    HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput(true);
                    // Output must be enabled before getOutputStream is called to send the JSON
                    // body. The body is written as UTF-8 to match the JSON content type.
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();

                    //Creating JSON Object
                    JSONObject jsonObject= new JSONObject();
                    jsonObject.put("usuario",usuario);
                    jsonObject.put("basededatos",ActivityCancelacionesRealizadas.basedatos);


                    OutputStream os=urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonObject.toString());
                    writer.flush();
                    writer.close();

                    // getResponseCode is called after the body has been written and closed. Any
                    // status other than 200 leaves hay false.
                    int respuesta = urlConnection.getResponseCode();

                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = urlConnection.getInputStream();
                        //preparamos la cadena de entrada, en este caso un JSON
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in)); //optimiza la lectura de la entrada que biene del InputStream
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);    //alamcena toda la cadena de entrada en la variable --result--
                        }

                        //COMO YA SE SABE QUE EL ARCHIVO LEIDO ES UBICADO EN ESA LOCALIZACION SE UTILIZALA EL ----JSONbject-----
                        JSONObject respuestaJSN = new JSONObject(result.toString()); // pasa lo que se almaceno en -result- a JSON el String del archivo
                        // optString returns the text "null" when the server sends a JSON null for
                        // tdetalles, so this is how an empty result is detected.
                        if (respuestaJSN.optString("tdetalles").equals( "null")){
                            resultJSON= null;
                            hay =false;
                        }else {
                            resultJSON = respuestaJSN.getJSONArray("tdetalles");  // estrae de lo que se tiene en el -respuestaJSONobject  la informacion --tdetalles--  del tipo JSONarray porque contiene mas de un objeto
                            ticketCantidad = new ArrayList<>();
                            ticketProducto = new ArrayList<>();
                            ticketImporte = new ArrayList<>();
                            ArrayList<String> notasG = new ArrayList<>();
                            ArrayList<String> fechaG = new ArrayList<>();
                            // The three ticket lists are filled together, one entry per row, so
                            // they always have the same length. getUtilidad and getTotalVentacImp
                            // rely on this.
                            for (int i = 0; i < resultJSON.length(); i++) {
                                ticketCantidad.add(resultJSON.getJSONObject(i).getString("Cantidad"));
                                ticketProducto.add(resultJSON.getJSONObject(i).getString("Descripcion"));
                                ticketImporte.add(resultJSON.getJSONObject(i).getString("Importe"));
                                notasG.add(resultJSON.getJSONObject(i).getString("Cuenta"));
                                //Extrae solo la Fecha
                                String[] fec = resultJSON.getJSONObject(i).getString("Fecha").split(" ");
                                String[] spli = fec[0].split(":");//Extrae solo la Fecha
                                String[] dfo = spli[1].split("");
                                // fecha is overwritten for every row, so after the loop it holds
                                // the value from the last row. The PDF and Excel reports print it
                                // as "Fecha del Ticket".
                                fecha = " ";
                                for (int j = 1; j < dfo.length; j++) {
                                    fecha += dfo[j];
                                }
                                fechaG.add(fecha);
                            }
                            // hay becomes true only after every row has been parsed. An exception
                            // partway through leaves hay false and the dialog is not shown.
                            hay =true;
                        }
                    }

                } catch (JSONException | IOException e) {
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

        @Override
        protected void onPostExecute(String result){
            if(hay) {
                Tipo_Observacion_Datos();

            }else{
                Toast.makeText(activity, "No hay información para mostar", Toast.LENGTH_SHORT).show();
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
