/*
 * Lets the user pick a date range, fetches the expense records in that range from a web service
 * and lists them in a RecyclerView, then prints or shows a receipt for the row the user picks.
 * ObtenerWebService is an AsyncTask whose second parameter picks a mode: 1 loads the list, 2 loads
 * company data, 3 loads reprint data. onPostExecute of mode 2 starts mode 3, whose result goes to
 * the ticket printer. Separately, two Volley requests fill datosempresa when the view is created
 * and modelogastos on demand; these feed GenerarTicket and CrearTiketPDF to build a PDF ticket.
 * gastoSele carries the chosen expense id into both the printer path and the PDF path.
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
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.AdaptadorListaGastos;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.ListaGastos;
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
 * Implements the adapter's GastosListener, so the adapter built in onPostExecute routes row taps
 * back to gastosClick on this fragment.
 */
public class ComprobantesFragmentGastos extends Fragment implements AdaptadorListaGastos.GastosListener{



    /**
     * Both fields hold yyyyMMdd text written by the date pickers, and the search button reads them
     * back as the range bounds.
     */
    private EditText fechai,fechaf;

    /**
     * A new Calendar and a new picker dialog are created on every tap, so each picker opens on the
     * current day.
     */
    private Calendar c1;
    private DatePickerDialog dpd;

    private Calendar c2;
    private DatePickerDialog dpd2;

    private RecyclerView lista;

    private Activity activity;


    private PrinterDriver printerDriver;

    /**
     * Holds the most recently started task. Each request and each chained step assigns a new
     * instance, because an AsyncTask can be executed only once.
     */
    private ObtenerWebService hiloconexion;
    private final String obtenerLista="https://www.servidor.example/wbs/ListaVentasGastos.php";
    private final String GET_EMPRESA="https://www.servidor.example/wbs/datos_empresas.php";
    /**
     * Backing list for the RecyclerView adapter; gastosClick indexes it by the tapped row's
     * position, so it must match what the adapter shows.
     */
    private final ArrayList<ListaGastos> gastos = new ArrayList<>();
    /**
     * Filled by mode 2 with five strings per company row, in the order RFC, RazonSocial,
     * Representante, Telefono, Domicilio. crear_ticket reads indexes 0 to 4, so only the first row
     * reaches the ticket.
     */
    private final ArrayList<String> empresa = new ArrayList<>();
    /**
     * Filled by mode 3 with six strings per record: date, user, description, amount, observations,
     * id. crear_ticket reads indexes 0 to 4 in that order.
     */
    private final ArrayList<String> ticket = new ArrayList<>();
    /**
     * Filled by ObtenerDetalles with six strings per record, in the order Gasto, Fecha, Importe,
     * Usuario, Observaciones, Descripcion. GenerarTicket depends on these index positions.
     */
    private final ArrayList<String> modelogastos=new ArrayList<>();
    /**
     * Filled by ObtenerEmpresa with five strings per company row, in the same order as empresa;
     * GenerarTicket reads indexes 0 to 4.
     */
    private final ArrayList<String> datosempresa=new ArrayList<>();
    /**
     * Expense id from the last menu choice; read later by the mode 3 request in onPostExecute and
     * by the form parameters of ObtenerDetalles.
     */
    private String gastoSele="";

    /**
     * Taken from the printer driver singleton when the view is built; when it is not null,
     * CrearTiketPDF draws it above the text and makes the page 250 units taller.
     */
    private Bitmap logo=null;
    /**
     * Read from preferences; true selects the wide format, a 110 instead of 80 base PDF width and
     * longer separator lines.
     */
    private boolean auxformatoticket=false;

    /**
     * Sent with the list query, both company requests and saved across recreation in
     * onSaveInstanceState.
     */
    private String basedatos;
    /**
     * Fragments need a public no-argument constructor for the framework to recreate them; in that
     * case basedatos is restored from the saved state in onCreateView.
     */
    public ComprobantesFragmentGastos(){
    }
    public ComprobantesFragmentGastos(String usuario){
        this.basedatos=usuario;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView=inflater.inflate(R.layout.comprobantes_fragment_gastos,container,false);

        // Only falls back to the saved value when the constructor gave none, so a value passed by
        // the caller wins.
        if(basedatos==null && savedInstanceState!=null){
            basedatos=savedInstanceState.getString("basedatos");
        }

        activity=getActivity();

        fechai=rootView.findViewById(R.id.fechai);
        fechaf=rootView.findViewById(R.id.fechaf);
        Button buscar=rootView.findViewById(R.id.consultar);
        lista=rootView.findViewById(R.id.gastos);

        SharedPreferences preferences = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        printerDriver = PrinterDriverSingleton.getInstance(activity);

        auxformatoticket = preferences.getBoolean("BanderaFormatoTicket", false);

        lista.setLayoutManager(new GridLayoutManager(activity,1));


        // The picker callback gets a zero-based month, hence month+1; picking day 5 of month index
        // 2 writes the year followed by "03" and "05".
        fechai.setOnClickListener(v -> {
            int mes_actual;
            final int mesActual;
            final int diaActual;
            c1 = Calendar.getInstance();
            diaActual = c1.get(Calendar.DAY_OF_MONTH);
            mesActual = c1.get(Calendar.MONTH);
            mes_actual = c1.get(Calendar.YEAR);


           dpd=new DatePickerDialog(activity, (view1, year, month, dayOfMonth) -> fechai.setText(twoDigits(year)+twoDigits(month+1)+twoDigits(dayOfMonth)),mes_actual,mesActual,diaActual);

            dpd.show();

        });

        fechaf.setOnClickListener(v -> {
            int mes_actual;
            final int mesActual;
            final int diaActual;
            c2 = Calendar.getInstance();
            diaActual = c2.get(Calendar.DAY_OF_MONTH);
            mesActual = c2.get(Calendar.MONTH);
            mes_actual = c2.get(Calendar.YEAR);

            dpd2=new DatePickerDialog(activity, (view12, year, month, dayOfMonth) -> fechaf.setText(twoDigits(year)+twoDigits(month+1)+twoDigits(dayOfMonth)),mes_actual,mesActual,diaActual);

            dpd2.show();

        });

        // Both dates must be filled; otherwise a toast is shown and no request starts.
        buscar.setOnClickListener(v -> {
            String fechaini=fechai.getText().toString().trim();
            String fechafi=fechaf.getText().toString().trim();
            if(!fechaini.isEmpty() && !fechafi.isEmpty()){
                // Cleared before the query; the adapter is detached first so the list is not read meanwhile.
                lista.setAdapter(null);
                gastos.clear();

                // The dialog opened here is dismissed by onPostExecute case 1, which runs whether
                // or not the request succeeded.
                DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
                hiloconexion = new ObtenerWebService();
                // The range covers from 00:00:00 on the start day to 23:59:59 on the end day. The
                // date fields hold yyyyMMdd text set by the pickers.
                hiloconexion.execute(obtenerLista,"1",fechaini+" 00:00:00",fechafi+" 23:59:59",basedatos);

            }else{
                Toast.makeText(activity, "Falta llenar las fechas", Toast.LENGTH_SHORT).show();
            }
        });

        // The logo is read once, when the view is created; a logo set later in the driver is not
        // seen until the view is rebuilt.
        PrinterDriver printerDriverSingleton = PrinterDriverSingleton.getInstance(activity);
        logo = printerDriverSingleton.getLogo();

        // Runs asynchronously; if a PDF is built before this reply arrives, datosempresa is still
        // empty and GenerarTicket leaves out the company header.
        ObtenerEmpresa();

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("basedatos", basedatos);
    }

    @Override
    public void gastosClick(int position, View vista) {
        PopupMenu popupMenu = new PopupMenu(activity, vista);
        popupMenu.getMenuInflater().inflate(R.menu.menu_imprimir_gastos_abonos, popupMenu.getMenu());

        // Manejar clics en los elementos del menú emergente
        popupMenu.setOnMenuItemClickListener(item -> {
            int menuId = item.getItemId();
            if (menuId == R.id.Imprimir_menu) {
                // Imprimir el comprobante del gasto
                gastoSele = gastos.get(position).getGasto();
                // Both lists are cleared before the chained requests because mode 2 and mode 3
                // append, and crear_ticket reads fixed indexes from the start of each list.
                empresa.clear();
                ticket.clear();


                DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");

                hiloconexion = new ObtenerWebService();
                // Mode 2 is a GET, so basedatos travels in the query string rather than a body.
                hiloconexion.execute(GET_EMPRESA+"?basedatos="+basedatos,"2");

                return true;
            } else if (menuId == R.id.Detalles_menu) {
                // Generar el PDF con los detalles del gasto
                gastoSele = gastos.get(position).getGasto();
                ObtenerDetalles();
                return true;
            }
            return false;
        });

        popupMenu.show();
    }

    /**
     * Sizes the page from the text: base width 80 or 110, times 4, gives 320 or 440; height is the
     * line count times 21.7895, cut to an int. For 20 lines that is 435, or 685 with a logo.
     * Prints in 12-point Courier with Cp1250 encoding; PDF and IO errors are rethrown unchecked.
     */
    public void CrearTiketPDF(String ticket) {
        try {
            PlantillaPDF plantillaPDF = new PlantillaPDF(activity, "Tickets Gastos");
            // Trimming removes the leading " " and newline that GenerarTicket always starts with,
            // so that line is not counted in the height.
            ticket=ticket.trim();
            String[] aux=ticket.split("\n");
            int width=auxformatoticket? 110 : 80;
            int height= (int) (aux.length*21.7895F);

            width= width*4;

            if(logo!=null){
                height+=250;
            }

            plantillaPDF.openDocumentTicket(width,height);

            BaseFont baseFont = BaseFont.createFont("Courier", "Cp1250", false);
            Font font = new Font(baseFont, 12);

            if(logo!=null){
                plantillaPDF.addImagen(logo);
            }

            plantillaPDF.addParagraphTicket(ticket,font);

            plantillaPDF.closeDocument();

            System.gc();

            plantillaPDF.viewPDF();
        } catch (DocumentException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Builds the PDF ticket text. It adds each company line only when its field is non-empty,
     * replaces Ñ with N in the representative's name, and then adds the expense fields. Each
     * ObtenerEmpresa row adds five entries and each detail record adds six. So a non-empty
     * datosempresa has indexes 0 to 4, and the caller's non-empty check on modelogastos guarantees
     * indexes 0 to 5.
     */
    public String GenerarTicket(){
        String ticket;
        String guion;
        String salto="\n";

        // The wide format uses a longer dash line, matching the wider page set in CrearTiketPDF.
        if(!auxformatoticket){
            guion="-----------------------------\n";
        }else {
            guion="----------------------------------\n";
        }



        if(!datosempresa.isEmpty()){
            ticket=" "+salto;

            if(!datosempresa.get(0).isEmpty()){
                ticket += "RFC: " + datosempresa.get(0) + salto;
            }
            if(!datosempresa.get(1).isEmpty()){
                ticket += "Empresa: " + datosempresa.get(1) + salto;
            }
            if(!datosempresa.get(2).isEmpty()){
                String representante = datosempresa.get(2);
                representante = representante.replace("Ñ", "N");
                ticket += "Representante: " + representante + salto;
            }
            if(!datosempresa.get(3).isEmpty()){
                ticket += "Telefono: " + datosempresa.get(3) + salto;
            }
            if(!datosempresa.get(4).isEmpty()){
                ticket += "Direccion: " + datosempresa.get(4) + salto;
            }

            ticket+=guion;

        }else {
            ticket=" "+salto;
        }



        // Index 3, the user, is shown as "Corte de". Index 1 is the raw Fecha value passed through
        // formatearFechaDesdeJSON, and index 2, the amount, goes through
        // Herramientas.StringFormatterNumber.
        ticket+="Gasto: "+modelogastos.get(0)+salto+
                "Fecha: "+formatearFechaDesdeJSON(modelogastos.get(1))+salto+
                "Corte de: "+modelogastos.get(3)+salto+
               guion + "Descripcion: "+modelogastos.get(5)+salto+
                "Efectivo retirado: $"+Herramientas.StringFormatterNumber(modelogastos.get(2))+salto+
                "Observaciones: "+salto+modelogastos.get(4);

        Log.d("LOG", ticket);

        return ticket;
    }

    /**
     * Expects the Fecha text to be a JSON object with a "date" key. Input and output use the same
     * pattern, and DateFormat.parse does not need to consume the whole string. So a value ending
     * in fractional seconds such as ".000000" comes back without them. Any failure, including a
     * non-JSON or null value, returns an empty string.
     */
    public String formatearFechaDesdeJSON(String json) {
        try {
            // Crear un JSONObject a partir del String JSON
            JSONObject jsonObject = new JSONObject(json);
            String fechaStr = jsonObject.getString("date");

            // Parsear la fecha
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            Date date = inputFormat.parse(fechaStr);

            // Crear un nuevo formato de fecha
            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            return outputFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return ""; // Retorna cadena vacía si ocurre algún error
        }
    }

    /**
     * Pads single-digit values with a leading zero: 7 gives "07", 12 stays "12"; four-digit years
     * pass unchanged.
     */
    public String twoDigits(int n){
        return (n<=9) ? ("0"+n) : String.valueOf(n);
    }

    /**
     * params[0] is the URL and params[1] the mode. Mode 1 also needs a start date, an end date and
     * the database; mode 3 needs the expense id. aux records the mode for onPostExecute. An
     * unknown mode returns null, leaves aux at 0 and reaches the default branch, which only
     * dismisses the dialog.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        int aux;

        /**
         * Filled on the background thread and copied into gastos only in onPostExecute, so the
         * adapter's list changes only on the main thread.
         */
        private final ArrayList<ListaGastos> nuevos = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String cadena = params[0];
            URL url;
            HttpURLConnection urlConnection;

            // Mode 1 POSTs a JSON body with inicial, final and basedatos and expects a "Gasto"
            // array in the reply.
            if(Integer.parseInt(params[1])==1){

                try {
                    url = new URL(cadena);

                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");

                    urlConnection.connect();

                    JSONObject jsonparam = new JSONObject();
                    jsonparam.put("inicial",params[2]);
                    jsonparam.put("final",params[3]);
                    jsonparam.put("basedatos",params[4]);

                    OutputStream outputStream = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));

                    writer.write(jsonparam.toString());
                    writer.flush();
                    writer.close();

                    // A status other than 200 leaves nuevos empty, so onPostExecute shows the
                    // no-results toast.
                    int respuesta = urlConnection.getResponseCode();
                    BufferedReader reader = null;

                    String result = "";

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        String line;
                        StringBuilder builder = new StringBuilder();
                        InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        reader = new BufferedReader(new InputStreamReader(inputStream));
                        while ((line = reader.readLine()) != null) {
                            builder.append(line);
                        }
                        result = builder.toString();


                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray jsonArray = jsonObject.getJSONArray("Gasto");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            String gasto = jsonArray.getJSONObject(i).getString("Gasto");
                            String fechap=jsonArray.getJSONObject(i).getJSONObject("Fecha").getString("date");
                            // Cuts the timestamp at its first period to drop fractional seconds,
                            // e.g. "10:15:30.000000" ends as "10:15:30"; a value without a period
                            // is kept whole.
                            String[] partes = fechap.split("\\.");
                            String formattedDate=partes[0];
                            String usuario = jsonArray.getJSONObject(i).getString("Usuario");

                            ListaGastos g = new ListaGastos(gasto,formattedDate,usuario);
                            // A local list is filled on the background thread and copied into
                            // gastos in onPostExecute, where the adapter is attached.
                            nuevos.add(g);
                        }


                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();

                } catch (IOException e) {
                    e.printStackTrace();

                } catch (JSONException e) {
                    e.printStackTrace();

                }

                // Set after the try block, so a network or JSON failure still reaches case 1 and
                // the progress dialog is dismissed.
                aux=1;
                return "";

            } else if (Integer.parseInt(params[1])==2) {

                try {
                    URL url2 = new URL(cadena);
                    HttpURLConnection client2 = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url2.openConnection());
                    client2.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");


                    int respuesta = client2.getResponseCode();

                    String result = "";

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        String line;
                        StringBuilder builder = new StringBuilder();
                        InputStream inputStream = new BufferedInputStream(client2.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        while ((line = reader.readLine()) != null) {
                            builder.append(line);
                        }
                        result = builder.toString();

                        JSONObject json = new JSONObject(result);
                        JSONArray jsonArray = json.getJSONArray("Empresa");

                        empresa.clear();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            empresa.add(jsonArray.getJSONObject(i).getString("RFC"));
                            empresa.add(jsonArray.getJSONObject(i).getString("RazonSocial"));
                            empresa.add(jsonArray.getJSONObject(i).getString("Representante"));
                            empresa.add(jsonArray.getJSONObject(i).getString("Telefono"));
                            empresa.add(jsonArray.getJSONObject(i).getString("Domicilio"));
                        }




                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();

                } catch (IOException e) {
                    e.printStackTrace();

                } catch (JSONException e) {
                    e.printStackTrace();

                }

                // Also set on failure, so the chain to mode 3 goes on; crear_ticket then prints
                // without a company header if empresa stayed empty.
                aux=2;
                return "";
            } else if (Integer.parseInt(params[1])==3) {

                try {
                    URL url2 = new URL(cadena);
                    HttpURLConnection client2 = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url2.openConnection());

                    client2.setDoInput(true);
                    client2.setDoOutput(true);
                    client2.setUseCaches(false);
                    client2.setRequestProperty("Content-Type", "application/json");
                    client2.setRequestProperty("Accept", "application/json");

                    client2.connect();

                    JSONObject jsonparam = new JSONObject();
                    jsonparam.put("gasto",params[2]);


                    OutputStream outputStream = client2.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));

                    writer.write(jsonparam.toString());
                    writer.flush();
                    writer.close();

                    int respuesta = client2.getResponseCode();
                    String result = "";

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        String line;
                        StringBuilder builder = new StringBuilder();
                        InputStream inputStream = new BufferedInputStream(client2.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        while ((line = reader.readLine()) != null) {
                            builder.append(line);
                        }
                        result = builder.toString();

                        JSONObject json = new JSONObject(result);
                        JSONArray jsonArray = json.getJSONArray("Gasto");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            String fechap=jsonArray.getJSONObject(i).getJSONObject("Fecha").getString("date");
                            String[] partes = fechap.split("\\.");
                            String formattedDate=partes[0];

                            // The order of these adds fixes the indexes crear_ticket reads: 0
                            // date, 1 user, 2 description, 3 amount, 4 observations.
                            ticket.add(formattedDate);
                            ticket.add(jsonArray.getJSONObject(i).getString("Usuario"));
                            ticket.add(jsonArray.getJSONObject(i).getString("Descripcion"));
                            ticket.add(jsonArray.getJSONObject(i).getString("Importe"));
                            ticket.add(jsonArray.getJSONObject(i).getString("Observaciones"));
                            ticket.add(jsonArray.getJSONObject(i).getString("Gasto"));
                        }
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();

                } catch (IOException e) {
                    e.printStackTrace();

                } catch (JSONException e) {
                    e.printStackTrace();

                }

                aux=3;
                return "";

            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            // Runs on the main thread and branches on the mode saved by doInBackground; mode 2
            // keeps the progress dialog open because mode 3 follows.
            switch (aux) {
                case 1:
                    DialogUtils.dismissProgressDialog(activity);

                    // Mostrar datos en RecyclerView
                    lista.setAdapter(null);
                    gastos.clear();
                    gastos.addAll(nuevos);
                    if(gastos.isEmpty()){
                        lista.setAdapter(null);
                        Toast.makeText(activity, "No hay resultados", Toast.LENGTH_SHORT).show();
                    }else{
                        // Passing this fragment as listener is what routes row taps to
                        // gastosClick.
                        AdaptadorListaGastos adapter2 = new AdaptadorListaGastos(gastos,activity,ComprobantesFragmentGastos.this);
                        lista.setAdapter(adapter2);

                    }

                    break;

                case 2:
                    // Starts mode 3 with the expense chosen in gastosClick; its case 3 dismisses
                    // the dialog opened there.
                    hiloconexion = new ObtenerWebService();
                    hiloconexion.execute("https://www.servidor.example/wbs/ReimprimirGasto.php","3",gastoSele);
                    break;

                case 3:
                    // Dismissed before printing, so the dialog closes even when no ticket data
                    // came back.
                    DialogUtils.dismissProgressDialog(activity);
                    // crear_ticket needs at least five entries in ticket. An empty or failed reply
                    // prints nothing.
                    if(!ticket.isEmpty()){
                        printerDriver.printTicket(crear_ticket(), activity, false, false, true, true);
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

    /**
     * POSTs the chosen id as a form parameter. A reply holding at least one record fills
     * modelogastos and turns it into a PDF through GenerarTicket and CrearTiketPDF. The error
     * listener is empty, so a failed request leaves the screen unchanged.
     */
    private void ObtenerDetalles(){
        // Cleared before the request so only this reply's records sit at the indexes GenerarTicket
        // reads.
        modelogastos.clear();
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.servidor.example/wbs/ReimprimirGasto2.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("Gasto");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1;
                            jsonObject1 = jsonArray.getJSONObject(i);

                            // JSON nulls become empty strings, so each record always adds six
                            // entries and the index layout stays fixed.
                            modelogastos.add(jsonObject1.isNull("Gasto") ? "" : jsonObject1.getString("Gasto"));
                            modelogastos.add(jsonObject1.isNull("Fecha") ? "" : jsonObject1.getString("Fecha"));
                            modelogastos.add(jsonObject1.isNull("Importe") ? "" : jsonObject1.getString("Importe"));

                            modelogastos.add(jsonObject1.isNull("Usuario") ? "" : jsonObject1.getString("Usuario"));
                            modelogastos.add(jsonObject1.isNull("Observaciones") ? "" : jsonObject1.getString("Observaciones"));
                            modelogastos.add(jsonObject1.isNull("Descripcion") ? "" : jsonObject1.getString("Descripcion"));

                        }

                        // An empty "Gasto" array (no record) makes no PDF.
                        if(!modelogastos.isEmpty()){
                            CrearTiketPDF(GenerarTicket());
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {

        }){
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> parametros = new HashMap<>();
                parametros.put("gasto", gastoSele);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    /**
     * POSTs basedatos and appends five strings per company row to datosempresa; the error listener
     * is empty, so on failure the list stays as it was.
     */
    private void ObtenerEmpresa(){
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.servidor.example/wbs/Obtener_Datos_Empresas.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("Empresa");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);


                            // Null fields become empty strings, which GenerarTicket treats as
                            // absent and skips.
                            datosempresa.add(jsonObject1.isNull("RFC") ? "" : jsonObject1.getString("RFC"));
                            datosempresa.add(jsonObject1.isNull("RazonSocial") ? "" : jsonObject1.getString("RazonSocial"));
                            datosempresa.add(jsonObject1.isNull("Representante") ? "" : jsonObject1.getString("Representante"));
                            datosempresa.add(jsonObject1.isNull("Telefono") ? "" : jsonObject1.getString("Telefono"));
                            datosempresa.add(jsonObject1.isNull("Domicilio") ? "" : jsonObject1.getString("Domicilio"));

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {

        }){
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> parametros = new HashMap<>();
                parametros.put("basedatos",basedatos);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }


    /**
     * Separator line for printed tickets; called three times in crear_ticket and longer in the
     * wide format.
     */
    private String separador(){
        if(!auxformatoticket){
            return "-----------------------------\n";
        }else{
            return "------------------------------------------------\n";
        }
    }

    /**
     * Builds the printer text from empresa and the ticket list. A non-empty empresa holds at least
     * five entries, and onPostExecute calls this only when the ticket list is non-empty, which
     * means at least six. The body ends with three blank lines, a separator and a "[c]Firma" line,
     * then extra newlines.
     */
    public String crear_ticket(){
        String ticket="";

        // Company lines are added only for non-empty fields, and Ñ in the representative's name is
        // replaced with N, as in GenerarTicket.
        if(!empresa.isEmpty()){
            if(!empresa.get(0).isEmpty()){
                ticket+="RFC: "+empresa.get(0)+"\n";
            }
            if(!empresa.get(1).isEmpty()){
                ticket+="Empresa: "+empresa.get(1)+"\n";
            }
            if(!empresa.get(2).isEmpty()){
                String representante=empresa.get(2);
                representante = representante.replace("Ñ", "N");
                ticket += "Representante: " + representante + "\n";
            }
            if(!empresa.get(3).isEmpty()){
                ticket+="Telefono: "+empresa.get(3)+"\n";
            }
            if(!empresa.get(4).isEmpty()){
                ticket+="Direccion: "+empresa.get(4)+"\n";
            }
        }
        ticket+=separador();

        ticket+="Comprobante de Gasto"+"\n"+
                "Fecha: "+this.ticket.get(0)+"\n"+
                "Corte de "+this.ticket.get(1)+"\n"+
                "Gasto: "+this.ticket.get(2)+"\n"+
                "Efectivo retirado: $ "+this.ticket.get(3)+"\n"+
                "Observaciones: \n"+
                this.ticket.get(4)+"\n"+separador()+
                " \n"+
                " \n"+
                " \n"+separador()+
                "[c]Firma\n" +
                "\n\n\n";

        return ticket;
    }

}
