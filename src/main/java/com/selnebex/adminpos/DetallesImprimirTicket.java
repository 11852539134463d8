/*
 * Shows the detail of one sales ticket, identified by the folio, database name and date passed in
 * the launching Intent. onCreate starts a chain of four background HTTP GET steps on
 * ObtenerWebService: company data, sold lines, ticket totals and returned items. Each step's
 * onPostExecute starts the next step only if its own download and parse succeeded. The results
 * live in activity fields (empresa, ventas, prueba and the three return lists): the background
 * work fills them and the fourth onPostExecute reads them to fill the views. After that,
 * obtenerMetodosPagoTicket sends a Volley POST for the payment-method breakdown and reveals the
 * matching lines.
 */
package com.selnebex.adminpos;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.Utils.Herramientas;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are bound once in onCreate, and every later write to them happens on the main thread,
 * either in onPostExecute or in the Volley response listener.
 */
public class DetallesImprimirTicket extends AppCompatActivity {

    /**
     * These values are copied from the Intent extras in onCreate. folio and basedatos become query
     * parameters of every GET step, folio is also the POST parameter Cuenta, and fecha is only
     * displayed.
     */
    private String basedatos, folio, fecha;
    /**
     * Endpoints of the chain in call order: company data (step 1), sold lines (step 2), ticket
     * totals (step 3, GET_PRUEBA) and returned items (step 4, GET_VENTASTICKET).
     * obtenerTicketsMetodos is used only by the separate Volley POST.
     */
    private final String GET_EMPRESA = "https://api.ventaspos.example/wbs/datos_empresas.php";
    private final String GET_Ventas = "https://api.ventaspos.example/wbs/Ventas_ticket.php";
    private final String GET_PRUEBA = "https://api.ventaspos.example/wbs/Ventas_ticket_prueba.php";
    private final String obtenerTicketsMetodos = "https://api.ventaspos.example/wbs/ObtenerMetodosPagoTicket.php";
    private final String GET_VENTASTICKET = "https://api.ventaspos.example/wbs/Ventas_ticket_devoluciones.php";

    /**
     * Sold lines from step 2, flattened as triples of quantity, description and amount. Step 2
     * replaces it with a new list each run, and rendering reads it three entries at a time.
     */
    private ArrayList<String> ventas;
    /**
     * Payment-method rows flattened as pairs: the method code, then the amount.
     */
    private final ArrayList<String> arrayMetodosTicket = new ArrayList<>();
    boolean ERROR=true;

    /**
     * Ticket summary from step 3, 13 strings per JSON row in this order: Importe, Descripcion,
     * Descuento, IVA, IEPS, Subtotal, Usuario, Area, Mesa, Mesero, Cliente, TipoPago, Deliver.
     * Rendering reads the fixed indices 0 to 12, so only the first row is shown.
     */
    private ArrayList<String> prueba;
    private View separadormetodos;
    /**
     * Company fields from step 1, five per row: RFC, RazonSocial, Representante, Telefono,
     * Domicilio. Rendering reads indices 0 to 4, so only the first company is used and at least
     * five entries must be present.
     */
    private final ArrayList<String> empresa = new ArrayList<>();
    private Activity activity;

    private LinearLayout LLtxtRFCI, LLtxtEmpresaI,LLtxtRepresentanteI,LLtxtTElefonoI,LLtxtDireccionI,
            lyt_Devoluciones,lyt_totalDevolucion;

    private TextView  RFC, CantidadTV,DescripcionTV,PrecioTV,Empresa,Representante,Telefono,Direccion,Folio,Fecha,
            Tipo_pago, Subtotal,IVA,IEPS, Descuento,Total, Atendido,tv_totalDevolucion,tv_produtoDevuelto;
    private TextView area,mesa,mesero,areafija,mesafija,meserofija,clientefijo,cliente,
            tituloMetodos,metodoEfectivo,metodoTransaccion,metodoCheques,metodoDebito,metodoCredito,metodoOtros,metodoCuentasCobrar;
    /**
     * Sum of the returned-item amounts, each rounded to cents before it is added. It is reset to
     * zero at the start of every step-4 parse.
     */
    double totalDevolucion;

    /**
     * Holds the Mensaje of the last row of the payment response. The breakdown is displayed only
     * when it equals OK.
     */
    private String textoMetodosTicket="";

    /**
     * Returned items from step 4, held as three parallel lists with the same indices. An empty
     * quantity list means there are no returns, and the return views are then not made visible.
     */
    private ArrayList<String> ticketCantidadDevolucion;
    private ArrayList<String> ticketProductoDevolucion;
    private ArrayList<String> ticketImporteDevolucion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.selnebex.adminpos.R.layout.activity_detalles_imprimir_ticket);
        activity = this;
        // getExtras() must not be null. A missing key leaves its field null, and string
        // concatenation then puts the text null into the query strings.
        basedatos = getIntent().getExtras().getString("basedatos");
        folio = getIntent().getExtras().getString("folio");
        fecha = getIntent().getExtras().getString("fecha");
        Button home = (Button) findViewById(R.id.btnhomedetallesI);
        RFC = (TextView) findViewById(R.id.txtRFCI);
        CantidadTV = (TextView) findViewById(R.id.cantidadtv);
        DescripcionTV = (TextView) findViewById(R.id.descripciontv);
        PrecioTV = (TextView) findViewById(R.id.preciotv);

        LLtxtRFCI = (LinearLayout) findViewById(R.id.LLtxtRFCI);
        LLtxtEmpresaI = (LinearLayout) findViewById(R.id.LLtxtEmpresaI);
        LLtxtRepresentanteI = (LinearLayout) findViewById(R.id.LLtxtRepresentanteI);
        LLtxtTElefonoI = (LinearLayout) findViewById(R.id.LLtxtTElefonoI);
        LLtxtDireccionI = (LinearLayout) findViewById(R.id.LLtxtDireccionI);
        separadormetodos=findViewById(R.id.separadormetodos);

        Empresa = (TextView) findViewById(R.id.txtEmpresaI);
        Representante = (TextView) findViewById(R.id.txtRepresentanteI);
        Telefono = (TextView) findViewById(R.id.txtTElefonoI);
        Direccion = (TextView) findViewById(R.id.txtDireccionI);
        Folio = (TextView) findViewById(R.id.txtFolioI);
        Fecha = (TextView) findViewById(R.id.txtFechaI);
        Tipo_pago =(TextView)findViewById(R.id.txtTipoPagoI);
        Subtotal = (TextView) findViewById(R.id.txtSubtotalI);
        IVA = (TextView) findViewById(R.id.txtIVAI);
        IEPS = (TextView) findViewById(R.id.txtIEPSI);
        Descuento = (TextView) findViewById(R.id.txtDescuentoI);
        Total = (TextView) findViewById(R.id.txtTotalI);
        Atendido = (TextView) findViewById(R.id.txtAtendioI);
        area= (TextView) findViewById(R.id.txtArea);
        mesa= (TextView) findViewById(R.id.txtMesa);
        mesero= (TextView) findViewById(R.id.txtMesero);
        areafija=(TextView) findViewById(R.id.areafijo);
        mesafija=(TextView) findViewById(R.id.mesafijo);
        meserofija=(TextView) findViewById(R.id.meserofijo);
        clientefijo =(TextView)findViewById(R.id.txtClientefijo);
        cliente =(TextView)findViewById(R.id.txtCliente);
        tituloMetodos =(TextView)findViewById(R.id.titulometodos);
        metodoEfectivo = (TextView)findViewById(R.id.metodoefectivo);
        metodoTransaccion =(TextView)findViewById(R.id.metodotransaccion);
        metodoCheques = (TextView)findViewById(R.id.metodocheques);
        metodoDebito =(TextView)findViewById(R.id.metododebito);
        metodoCredito=(TextView)findViewById(R.id.metodocredito);
        metodoOtros=(TextView)findViewById(R.id.metodootros);
        metodoCuentasCobrar=(TextView)findViewById(R.id.metodoCuentasCobrar);

        tv_totalDevolucion=(TextView)findViewById(R.id.tv_totalDevolucion);
        tv_produtoDevuelto = (TextView)findViewById(R.id.tv_produtoDevuelto);
        lyt_totalDevolucion=(LinearLayout)findViewById(R.id.lyt_totalDevolucion);
        lyt_Devoluciones=(LinearLayout)findViewById(R.id.lyt_Devoluciones);

        // Starts the chain with step 1; the second argument selects the branch in doInBackground.
        // The remaining steps are launched from onPostExecute, so the views are filled only after
        // all four downloads finish.
        new ObtenerWebService().execute(GET_EMPRESA + "?basedatos="+basedatos,"1");
        ImageView LogoTicket = findViewById(R.id.imageView3);

        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });

        // The logo is taken from PrinterDriverSingleton. When it returns none, the ImageView is
        // set to GONE so it takes no space.
        Bitmap bitmap = PrinterDriverSingleton.getInstance(activity).getLogo();
        if (bitmap != null) {
            LogoTicket.setImageBitmap(bitmap);
            LogoTicket.setVisibility(View.VISIBLE);
        }else{
            LogoTicket.setVisibility(View.GONE);
        }
    }

    /**
     * One-shot background task for a single step of the chain: params[0] is the full URL and
     * params[1] is the step code from 1 to 4. aux records which step completed. It stays 0 on a
     * non-200 response, a network error or a JSON error; onPostExecute then does nothing and the
     * chain halts without any message to the user.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {

        int aux=0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {
            String cadena = urls[0];

            URL url = null;
            String devuelve="";

            // Each branch repeats the same GET: open an instrumented HttpURLConnection, send a
            // fixed User-Agent, read the body only on HTTP 200 and join its lines into one JSON
            // string. The branches differ only in which array they parse and which shared field
            // they fill.
            if (urls[1].equals("1")){
                try {
                    url = new URL(cadena);
                    // FirebasePerfUrlConnection.instrument wraps the connection so the request is
                    // recorded by Firebase Performance Monitoring. The result is still used as an
                    // HttpURLConnection.
                    HttpURLConnection conection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    conection.setRequestProperty("User-Agent", "Mozilla/5.0" + " (Linux; Android 1.5; es-ES) " +
                            "Ejemplo HTTP");
                    // getResponseCode sends the request. Any status other than 200 skips parsing
                    // and leaves aux at 0, and the empty devuelve is returned.
                    int respuesta = conection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        InputStream in = new BufferedInputStream(conection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line;
                        while ((line = reader.readLine()) != null){
                            result.append(line);
                        }
                        JSONObject jsonObject = new JSONObject(result.toString());
                        JSONArray jsonArray = jsonObject.getJSONArray("Empresa");

                        // empresa is a final list that persists across runs, so it is cleared
                        // before refilling; this keeps indices 0 to 4 pointing at this response.
                        empresa.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            empresa.add(jsonArray.getJSONObject(i).getString("RFC"));
                            empresa.add(jsonArray.getJSONObject(i).getString("RazonSocial"));
                            empresa.add(jsonArray.getJSONObject(i).getString("Representante"));
                            empresa.add(jsonArray.getJSONObject(i).getString("Telefono"));
                            empresa.add(jsonArray.getJSONObject(i).getString("Domicilio"));

                        }
                        // Set after the loop whatever the array length, so step 2 starts even when
                        // no company row came back. Rendering still needs at least one row.
                        aux=1;
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return devuelve;

            }else if(urls[1].equals("2")){

                try {
                    url = new URL(cadena);

                    HttpURLConnection conection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    conection.setRequestProperty("User-Agent", "Mozilla/5.0" + " (Linux; Android 1.5; es-ES) " +
                            "Ejemplo HTTP");

                    int respuesta = conection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        InputStream in = new BufferedInputStream(conection.getInputStream());

                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                        String line;

                        while ((line = reader.readLine()) != null){
                            result.append(line);
                        }
                        JSONObject jsonObject = new JSONObject(result.toString());
                        JSONArray jsonArray = jsonObject.getJSONArray("Cuenta");
                        ventas = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Rows whose Cantidad is exactly the string 0 are dropped. Other
                            // quantities must be integer strings, because rendering parses them
                            // with Integer.parseInt.
                            if (!jsonArray.getJSONObject(i).getString("Cantidad").equals("0")){
                                ventas.add(jsonArray.getJSONObject(i).getString("Cantidad"));
                                ventas.add(jsonArray.getJSONObject(i).getString("Descripcion"));
                                ventas.add(jsonArray.getJSONObject(i).getString("Importe"));
                            }
                        }
                        // Marks step 2 as done, so onPostExecute requests the ticket totals next.
                        aux=2;
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return devuelve;

            }else if(urls[1].equals("3")){

            try {
                url = new URL(cadena);

                HttpURLConnection conection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                conection.setRequestProperty("User-Agent", "Mozilla/5.0" + " (Linux; Android 1.5; es-ES) " +
                        "Ejemplo HTTP");

                int respuesta = conection.getResponseCode();
                StringBuilder result = new StringBuilder();

                if (respuesta == HttpURLConnection.HTTP_OK) {

                    InputStream in = new BufferedInputStream(conection.getInputStream());

                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                    String line;

                    while ((line = reader.readLine()) != null){
                        result.append(line);
                    }
                    JSONObject jsonObject = new JSONObject(result.toString());
                    JSONArray jsonArray = jsonObject.getJSONArray("Importe");

                    // A fresh list is made each run. Each JSON row appends 13 values in a fixed
                    // order, and the rendering code addresses them by index.
                    prueba = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        prueba.add(jsonArray.getJSONObject(i).getString("Importe"));
                        prueba.add(jsonArray.getJSONObject(i).getString("Descripcion"));
                        ERROR =prueba.get(1)==null;
                        prueba.add(jsonArray.getJSONObject(i).getString("Descuento"));
                        prueba.add(jsonArray.getJSONObject(i).getString("IVA"));
                        prueba.add(jsonArray.getJSONObject(i).getString("IEPS"));
                        prueba.add(jsonArray.getJSONObject(i).getString("Subtotal"));
                        prueba.add(jsonArray.getJSONObject(i).getString("Usuario"));
                        prueba.add(jsonArray.getJSONObject(i).getString("Area"));
                        prueba.add(jsonArray.getJSONObject(i).getString("Mesa"));
                        prueba.add(jsonArray.getJSONObject(i).getString("Mesero"));
                        prueba.add(jsonArray.getJSONObject(i).getString("Cliente"));
                        prueba.add(jsonArray.getJSONObject(i).getString("TipoPago"));
                        prueba.add(jsonArray.getJSONObject(i).getString("Deliver"));

                    }
                    // Step 3 is done, so onPostExecute requests the returned items next.
                    aux=3;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return devuelve;
            } else if(urls[1].equals("4")){

                try {
                    url = new URL(cadena);

                    HttpURLConnection conection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    conection.setRequestProperty("User-Agent", "Mozilla/5.0" + " (Linux; Android 1.5; es-ES) " +
                            "Ejemplo HTTP");

                    int respuesta = conection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        InputStream in = new BufferedInputStream(conection.getInputStream());

                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                        String line;

                        while ((line = reader.readLine()) != null){
                            result.append(line);
                        }
                        // This branch catches JSON errors in its own inner try. A parse failure
                        // therefore leaves aux at 0, even though the return lists may already have
                        // been reset.
                        try {
                            // The three lists and the total are rebuilt on every step-4 run, so
                            // each parse starts from empty lists and a zero total.
                            ticketCantidadDevolucion=null;
                            ticketProductoDevolucion=null;
                            ticketImporteDevolucion=null;
                            ticketCantidadDevolucion = new ArrayList<>();
                            ticketProductoDevolucion = new ArrayList<>();
                            ArrayList<String> ticketFechaDevolucion = new ArrayList<>();
                            ticketImporteDevolucion = new ArrayList<>();
                            totalDevolucion=0.0;
                            JSONObject jsonObject = new JSONObject(result.toString());
                            // isNull is true when Cuenta is missing or JSON null. The lists then
                            // stay empty, aux still becomes 4, and the ticket is rendered without
                            // a returns section.
                            if (!jsonObject.isNull("Cuenta")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("Cuenta");
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    ticketCantidadDevolucion.add(jsonArray.getJSONObject(i).getString("Cantidad"));
                                    ticketProductoDevolucion.add(jsonArray.getJSONObject(i).getString("Descripcion"));
                                    ticketFechaDevolucion.add(jsonArray.getJSONObject(i).getString("Fecha"));
                                    // Amounts are rounded to two decimals with
                                    // Math.round(x*100)/100.0. For example, 12.345 gives 1234.5,
                                    // which rounds to 1235 and becomes 12.35. The same rounded
                                    // value is added to totalDevolucion, so the total is the sum
                                    // of the displayed line amounts.
                                    ticketImporteDevolucion.add(String.valueOf(Math.round(Herramientas.StringParseToDouble(jsonArray.getJSONObject(i).getString("Importe")) * 100) / 100.0));
                                    totalDevolucion=totalDevolucion+(Math.round(Herramientas.StringParseToDouble(jsonArray.getJSONObject(i).getString("Importe")) * 100) / 100.0);

                                }
                            }
                            aux=4;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return devuelve;

            }
            // Any step code other than 1 to 4 returns null without touching aux, so the chain
            // ends.
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... progress) {

            super.onProgressUpdate(progress);
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }

        /**
         * Runs on the main thread after each step, and aux selects the follow-up. Steps 1 to 3
         * each launch a new task instance for the next URL, since an AsyncTask instance can be
         * executed only once. Step 4 fills the views from the shared fields.
         */
        @Override
        protected void onPostExecute(String string) {

            //aqui va la funcion donde tras descargar el JSON segun su respuesta lo maniobras
            if (aux == 1){

                new ObtenerWebService().execute(GET_Ventas +"?Folio="+folio+"&basedatos="+basedatos,"2");

            }else if (aux == 2){

                new ObtenerWebService().execute(GET_PRUEBA +"?Folio="+folio+"&basedatos="+basedatos,"3");

            }else if (aux == 3){
                new ObtenerWebService().execute(GET_VENTASTICKET +"?Folio="+folio+"&basedatos="+basedatos,"4");

            }else if (aux == 4){
                // An empty company field hides its whole row container instead of showing a blank
                // line. The five indices follow the order in which step 1 added the fields.
                if (!empresa.get(0).isEmpty()){
                    RFC.setText(empresa.get(0));
                }else{
                    LLtxtRFCI.setVisibility(View.GONE);
                }
                if (!empresa.get(1).isEmpty()){
                    Empresa.setText(empresa.get(1));
                }else {
                    LLtxtEmpresaI.setVisibility(View.GONE);
                }
                if (!empresa.get(2).isEmpty()){
                    Representante.setText(empresa.get(2));
                }else {
                    LLtxtRepresentanteI.setVisibility(View.GONE);
                }
                if (!empresa.get(3).isEmpty()){
                    Telefono.setText(empresa.get(3));
                }else {
                    LLtxtTElefonoI.setVisibility(View.GONE);
                }
                if (!empresa.get(4).isEmpty()){
                    Direccion.setText(empresa.get(4));
                }else {
                    LLtxtDireccionI.setVisibility(View.GONE);
                }

                // Discount as a whole-number percentage of the subtotal. For example, Descuento 15
                // and Subtotal 150 give 15*100/150 = 10, shown as (10%). Math.round on a double
                // returns a long, hence the int cast.
                int descuento = (int) Math.round((Herramientas.StringParseToDouble(prueba.get(2)) * 100.00) / Herramientas.StringParseToDouble(prueba.get(5)));
                Folio.setText(folio);
                Fecha.setText(fecha);

                // TipoPago must be an integer string, or parseInt throws here. 10 shows Credito,
                // 11 shows Contado and 12 shows the Deliver text from index 12. Any other code
                // leaves the view unchanged.
                switch (Integer.parseInt(prueba.get(11))){
                    case 10:
                        Tipo_pago.setText("Credito");
                        break;
                    case 11:
                        Tipo_pago.setText("Contado");
                        break;
                    case 12:
                        Tipo_pago.setText(prueba.get(12));
                        break;
                }

                // Any exception while parsing or formatting these amounts is rethrown unchecked.
                // It is not swallowed here and propagates on the main thread.
                try {
                    Subtotal.setText("$" + Herramientas.StringFormatterNumber(Herramientas.StringParseToDouble(prueba.get(5))));
                    IVA.setText("$" + Herramientas.StringFormatterNumber(Herramientas.StringParseToDouble(prueba.get(3))));
                    IEPS.setText("$" + Herramientas.StringFormatterNumber(Herramientas.StringParseToDouble(prueba.get(4))));
                    Descuento.setText("$" + Herramientas.StringFormatterNumber(Herramientas.StringParseToDouble(prueba.get(2))) + "  (" + descuento + "%)");

                    if (!ticketCantidadDevolucion.isEmpty()){
                        lyt_totalDevolucion.setVisibility(View.VISIBLE);
                        // totalDevolucion is concatenated to a String here, so the String overload
                        // of StringFormatterNumber is used, whereas the other amounts are passed
                        // as doubles.
                        tv_totalDevolucion.setText("$" + Herramientas.StringFormatterNumber(totalDevolucion + ""));

                    }


                    Total.setText("$" + Herramientas.StringFormatterNumber(Herramientas.StringParseToDouble(prueba.get(0))));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                Atendido.setText(prueba.get(6));
                // When Area is the string 0, the area, table and waiter labels and values are all
                // set to GONE; otherwise the three values are shown.
                if(!prueba.get(7).equals("0")){
                    area.setText(prueba.get(7));
                    mesa.setText(prueba.get(8));
                    mesero.setText(prueba.get(9));
                }else {
                    areafija.setVisibility(View.GONE);
                    area.setVisibility(View.GONE);
                    mesafija.setVisibility(View.GONE);
                    mesa.setVisibility(View.GONE);
                    meserofija.setVisibility(View.GONE);
                    mesero.setVisibility(View.GONE);
                }
                // A Cliente equal to ninguno hides both the customer label and its value.
                if(!prueba.get(10).equals("ninguno")){
                    cliente.setText(prueba.get(10));
                }else {
                    clientefijo.setVisibility(View.GONE);
                    cliente.setVisibility(View.GONE);

                }

                // The sold lines are rendered as three parallel multi-line columns. Each column
                // gets the same number of newline-terminated lines per item, so the rows stay
                // aligned.
                String cantidades = "";
                String descripciones = "";
                String precios = "";

                for (int i = 0; i < ventas.size(); i += 3) {
                    int cantidad = Integer.parseInt(ventas.get(i));
                    String descripcion = ventas.get(i + 1);
                    String precio = Herramientas.StringFormatterNumber(Herramientas.StringParseToDouble(ventas.get(i + 2)));

                    // Parte la descripcion en renglones de hasta 20 caracteres
                    List<String> partesDescripcion = new ArrayList<>();

                    // Greedy word wrap: a word is appended to the current line while the result
                    // stays within 20 characters; otherwise the line is closed and the word starts
                    // a new one. A single word longer than 20 characters is kept whole. For
                    // example, in Hamburguesa doble con queso extra, Hamburguesa doble is 17
                    // characters and adding con would make 21, so the lines are Hamburguesa doble
                    // and con queso extra.
                    String[] palabras = descripcion.split("\\s+");
                    String parte = palabras[0];

                    for (int j = 1; j < palabras.length; j++) {
                        String palabra = palabras[j];
                        if (parte.length() + 1 + palabra.length() <= 20) {
                            parte += " " + palabra;
                        } else {
                            partesDescripcion.add(parte);
                            parte = palabra;
                        }
                    }
                    partesDescripcion.add(parte);



                    // The quantity and the price appear only on the first line of each item.
                    cantidades += cantidad+"\n";
                    descripciones += partesDescripcion.get(0)+"\n";
                    precios += precio+"\n";

                    // Each extra description line adds an empty line to the quantity and price
                    // columns. This keeps the next item's three values on the same row.
                    for (int j = 1; j < partesDescripcion.size(); j++) {

                        cantidades += "\n";
                        descripciones += partesDescripcion.get(j)+"\n";
                        precios += "\n";
                    }


                }



                CantidadTV.setText(cantidades);
                DescripcionTV.setText(descripciones);
                PrecioTV.setText(precios);

                // Returned items are laid out as fixed-width text. The quantity is padded with
                // spaces and cut to 7 characters, and the product name to 14; so 2 becomes 2 plus
                // six spaces, and Refresco de cola grande is cut to Refresco de co. The rounded
                // amount follows after the tabs.
                if (!ticketCantidadDevolucion.isEmpty()) {
                    lyt_Devoluciones.setVisibility(View.VISIBLE);
                    String listaProductosRegresados="";
                    for (int i = 0; i < ticketCantidadDevolucion.size(); i++) {
                        String E =(ticketCantidadDevolucion.get(i) + "         ").substring(0, 7);

                        String P =(ticketProductoDevolucion.get(i) + "                    ").substring(0, 14);

                        listaProductosRegresados =   listaProductosRegresados + "-"+E + "  " + P + "  \t \t \t \t \t \t $" + ticketImporteDevolucion.get(i)+"\n";
                    }
                    tv_produtoDevuelto.setText(listaProductosRegresados);
                }


                // The payment-method request runs only after step 4 has filled the ticket views.
                // It is separate from the AsyncTask chain and runs on the Volley queue.
                obtenerMetodosPagoTicket();



            }





        }

    }

    /**
     * Requests the ticket's payment-method breakdown with a form-encoded POST whose Cuenta
     * parameter is the folio. Its response listener runs on the main thread, parses the Ticket
     * array into method and amount pairs, and shows one labelled line for each recognised method
     * code.
     */
    public void obtenerMetodosPagoTicket() {

        // Cleared first, so the pair indices for this response start at zero.
        arrayMetodosTicket.clear();

        StringRequest stringRequest2 = new StringRequest(
                Request.Method.POST,
                obtenerTicketsMetodos,
                response -> {
                    try {
                        JSONArray jsonArray;
                        JSONObject jsonObject;
                        jsonObject = new JSONObject(response);
                        jsonArray = jsonObject.getJSONArray("Ticket");

                        // An empty Ticket array shows a toast and leaves every method line hidden.
                        if (jsonArray.length() == 0) {
                            Toast.makeText(activity, "Error al traer los datos", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);
                                arrayMetodosTicket.add(jsonObject.optString("Metodo_Pago"));
                                arrayMetodosTicket.add(jsonObject.optString("Importe"));
                                // Overwritten on each row, so only the last row's Mensaje decides
                                // whether anything is displayed.
                                textoMetodosTicket = jsonObject.optString("Mensaje");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    // A JSONException is only logged, and this check still runs.
                    // textoMetodosTicket keeps its previous value, which starts empty, so nothing
                    // is shown unless OK had already been read.
                    if (textoMetodosTicket.equals("OK")) {


                        tituloMetodos.setVisibility(View.VISIBLE);
                        separadormetodos.setVisibility(View.VISIBLE);

                        for (int i = 0; i < arrayMetodosTicket.size(); i += 2) {

                            // The method code must be an integer string. Pairs are read two
                            // entries at a time, so the list must hold an even number of entries.
                            int metodoPago = Integer.parseInt(arrayMetodosTicket.get(i));
                            double importeMetodoPago = Herramientas.StringParseToDouble(arrayMetodosTicket.get(i + 1));

                            // Each recognised code fills and reveals its own TextView, and an
                            // unlisted code is skipped. Code 99 prints the raw double without
                            // StringFormatterNumber, unlike the other codes.
                            switch (metodoPago) {
                                case 11:
                                    metodoEfectivo.setText("Efectivo: " + Herramientas.StringFormatterNumber(importeMetodoPago));
                                    metodoEfectivo.setVisibility(View.VISIBLE);
                                    break;
                                case 12:
                                    metodoTransaccion.setText("Transaccion Bancaria: " + Herramientas.StringFormatterNumber(importeMetodoPago));
                                    metodoTransaccion.setVisibility(View.VISIBLE);
                                    break;
                                case 13:
                                    metodoCheques.setText("Cheques: " + Herramientas.StringFormatterNumber(importeMetodoPago));
                                    metodoCheques.setVisibility(View.VISIBLE);
                                    break;
                                case 14:
                                    metodoDebito.setText("Tarjeta de debito: " + Herramientas.StringFormatterNumber(importeMetodoPago));
                                    metodoDebito.setVisibility(View.VISIBLE);
                                    break;
                                case 15:
                                    metodoCredito.setText("Tarjeta de Credito: " + Herramientas.StringFormatterNumber(importeMetodoPago));
                                    metodoCredito.setVisibility(View.VISIBLE);
                                    break;
                                case 20:
                                    metodoCuentasCobrar.setText("Cuentas por Cobrar: " + Herramientas.StringFormatterNumber(importeMetodoPago));
                                    metodoCuentasCobrar.setVisibility(View.VISIBLE);
                                    break;
                                case 99:
                                    metodoOtros.setText("Otros: " + importeMetodoPago);
                                    metodoOtros.setVisibility(View.VISIBLE);
                                    break;
                            }

                        }

                    }
                },
                error -> {

                    // Network and HTTP errors are only logged, so the payment section stays
                    // hidden.
                    Log.d("Error.Response", String.valueOf(error));
                    System.out.println("Error.Response, " + error);
                }
        ) {

            @NonNull
            @Override
            protected Map<String, String> getParams() {

                // Sent as the POST form body; the folio is the only parameter.
                Map<String, String> parametros = new HashMap<>();

                parametros.put("Cuenta", folio);

                return parametros;
            }


        };
        // VolleySingleton supplies the request queue. The request runs asynchronously, and one of
        // the two listeners above is called when it completes.
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest2);


    }
}
