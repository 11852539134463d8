/*
 * Builds a sales quote on Android: a product catalog loaded by search or pull-to-refresh, a cart
 * filled by tapping catalog items or scanning QR or Code 39 codes, and a save tab that posts the
 * quote to a web service. Every network call goes through ObtenerWebService, whose mode string
 * picks the request and whose static aux value tells onPostExecute what to do next, so requests
 * chain: a catalog load starts CargaImagenes and a client list load, and a saved header starts the
 * detail rows. The cart is the static carrito list, shared by catalog taps, scans, the quantity
 * dialog and the save step.
 */
package com.selnebex.adminpos;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selnebex.adminpos.ApartadoTienda.Tienda.Carrito;
import com.selnebex.adminpos.ClasesyAdaptadores.AdaptadorCarritoCotizaciones;
import com.selnebex.adminpos.ClasesyAdaptadores.AdaptadorCotizaciones;
import com.selnebex.adminpos.ClasesyAdaptadores.ProductosCotizacion;
import com.selnebex.adminpos.Dialogo.DialogCotizaciones;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the DialogCotizaciones listener, so the quantity dialog opened from a cart tap reports
 * back through cantidad, which edits the line at clickCarrito.
 */
public class  Cotizaciones extends AppCompatActivity implements DialogCotizaciones.DialogCotizacionesListener,AdaptadorCarritoCotizaciones.productosListener {
    AdaptadorCotizaciones adapter;
    RecyclerView lista;

    RecyclerView listaCarrito;
    AdaptadorCarritoCotizaciones   adapterCarrito;
    RecyclerView.LayoutManager  managerCarrito;
    GridLayoutManager manager;
    TabHost tabhost;
    Button btnhome;
    EditText textBusqueda;
    /**
     * Five parallel lists filled by the catalog requests (modes 1 and 2): index i in each one
     * describes the same product. They are cleared and refilled together, and CargaImagenes reads
     * them by that shared index.
     */
    static ArrayList<String> arrayDescripcion = new ArrayList<String>();
    static ArrayList<Double> arrayPrecio = new ArrayList<Double>();
    static ArrayList<Double> arrayIva = new ArrayList<Double>();
    static ArrayList<Double> arrayIeps = new ArrayList<Double>();
    static ArrayList<Integer>  arrayId=new ArrayList<Integer>();

    Button buscar,save;
    ProgressDialog progress;
    String usuario;
    Spinner clientesSpinner;
    EditText asunto;

    /**
     * Catalog listing, fetched by mode 1 as a GET with basedatos in the query string.
     */
    String Activos= "https://www.servidor-pos.example/wbs/Select_Productos.php";
    /**
     * Search endpoint; mode 2 posts a JSON body to it.
     */
    String GET_select="https://www.servidor-pos.example/wbs/Busquedas_Productos.php";


    /**
     * Barcode lookup; mode 3 posts the scanned text to it as codigo.
     */
    String url="https://www.servidor-pos.example/wbs/Productos_codigo.php";

    /**
     * Client list, fetched by mode 4 as a GET with basedatos in the query string.
     */
    String clientes="https://www.servidor-pos.example/wbs/clientes_cotizaciones.php";
    /**
     * Quote header endpoint used by mode 5; its reply carries the folio.
     */
    String crearCotizacion="https://www.servidor-pos.example/wbs/crearCotizacion.php";
    /**
     * Detail row endpoint used by mode 6, called once per cart line.
     */
    String cotizacionDetalles="https://www.servidor-pos.example/wbs/crearCotizacion_Detalles.php";
    /**
     * Product images are named urlImagen + basedatos + "-" + ID + ".png", e.g. basedatos "x" and
     * ID 7 give ".../img/x-7.png".
     */
    String urlImagen="https://www.servidor-pos.example/wbs/img/";

    /**
     * Catalog entries shown in the grid; a grid position is an index into this list, so
     * productosClick reads arrayList.get(posicion).
     */
    ArrayList<ProductosCotizacion> arrayList = new ArrayList<ProductosCotizacion>();

    TextView textoCarrito,textoTotal;
    /**
     * Static, so it is shared by every instance of the activity; lines are removed in cantidad,
     * and the whole list is cleared only after a fully saved quote.
     */
    static ArrayList<Carrito> carrito=new ArrayList<Carrito>();
    /**
     * Parallel to clientesDescripcion: the spinner shows the descriptions, and the save button
     * maps the selected position back to the ID here.
     */
    ArrayList<String> clientesID =new ArrayList<String>();
    ArrayList<String> clientesDescripcion =new ArrayList<String>();
    ArrayAdapter<String> adaptadorclientes;
    DecoratedBarcodeView barcodeView;
    SwipeRefreshLayout swipe;
    String lastText;

    BeepManager beepManager;


    /**
     * Read only by onPostExecute case 1, which tests it for 1 or 2; any other value skips both of
     * its loops.
     */
    int verificador=0;
    /**
     * Dispatch code shared by both task classes: doInBackground sets it and onPostExecute switches
     * on it. 1 means a product list was loaded, 2 a scanned product, 3 the client list, 4 a
     * created quote header, 5 the detail rows were sent or the header failed, 6 a scan found no
     * product, and 404 means there are no clients. Modes 1, 2 and 4 only set it after a 200
     * response that parses, so after any other outcome they keep the previous request's value.
     */
    static int aux;
    /**
     * Set to 2 when CargaImagenes runs for aux 10; while it stays 2, every later
     * CargaImagenes.onPostExecute of this activity also rebuilds the catalog adapter.
     */
    int indicar=0;
    /**
     * Index of the last tapped cart line, set before the quantity dialog opens and used by
     * cantidad to edit or remove that line.
     */
    int clickCarrito;

    /**
     * nombreEscanner and the other scan fields are written by mode 3 and read by CargaImagenes
     * case 2; folio is written by mode 5 and sent with every detail row in mode 6.
     */
    static String nombreEscanner,folio,basedatos;
    /**
     * Set by mode 5 when the header is not created and by mode 6 when any line is not saved; case
     * 5 reads it and resets it to false.
     */
    static boolean bandera;
    static int idEscanner;
    /**
     * Formatted with "#,###.00", so it always has two decimals, e.g. 5 becomes "5.00" where the
     * default locale uses a period; leerImporte parses it back.
     */
    String precioEscanner;
    double iepsEscanner,ivaEscanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme_NoActionBar);
        setContentView(R.layout.activity_cotizaciones);

        // The launching intent must carry the usuario and basedatos extras; getExtras() returns
        // null when there are none, and the next line then throws.
        Bundle bundle = this.getIntent().getExtras();
        usuario=bundle.getString("usuario");
        basedatos=bundle.getString("basedatos");


        btnhome=(Button)findViewById(R.id.btnhomecoti);
        textBusqueda=(EditText)findViewById(R.id.buscar);
        buscar=(Button)findViewById(R.id.search);
        lista = (RecyclerView) findViewById(R.id.catalogo);
        listaCarrito = (RecyclerView) findViewById(R.id.carrito);
        tabhost = (TabHost) findViewById(R.id.host);
        swipe = (SwipeRefreshLayout) findViewById(R.id.refresh);
        barcodeView = findViewById(R.id.barcode_scanner);
        textoCarrito =(TextView) findViewById(R.id.textCarrito);
        textoTotal=(TextView) findViewById(R.id.textTotal);
        asunto=(EditText) findViewById(R.id.asunto);
        clientesSpinner = (Spinner) findViewById(R.id.spinnerClientes);
        save=(Button)findViewById(R.id.guardar);


        // Only QR and Code 39 codes are decoded; other formats in view are ignored.
        List<BarcodeFormat> formats = Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_39);
        barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));
        barcodeView.initializeFromIntent(getIntent());
        // Continuous decoding keeps reporting reads; the callback pauses the view so it takes one
        // at a time.
        barcodeView.decodeContinuous(callback);
        beepManager = new BeepManager(this);

        //para mostrar los productos en tipo grilla
        manager=new GridLayoutManager(this,3);

        lista.setLayoutManager(manager);

        //carrito
        managerCarrito = new LinearLayoutManager(this);
        listaCarrito.setLayoutManager(managerCarrito);


        // setup() must run before addTab because this TabHost is found by id rather than provided
        // by a TabActivity.
        tabhost.setup();
        //TAB 1 catalogo
        TabHost.TabSpec spec = tabhost.newTabSpec("Tab1");
        spec.setContent(R.id.tab1);
        spec.setIndicator("Catalogo");
        tabhost.addTab(spec);
        //TAB2//carrito de prodcutos
        TabHost.TabSpec spec3 = tabhost.newTabSpec("Tab2");
        spec3.setContent(R.id.tab2);
        spec3.setIndicator("Cotizacion");
        tabhost.addTab(spec3);

        //TAB3//guardar cotizacion
        TabHost.TabSpec spec6 = tabhost.newTabSpec("Tab3");
        spec6.setContent(R.id.tab3);
        spec6.setIndicator("Guardar");
        tabhost.addTab(spec6);

        // Recolors each tab title white; it has to follow the addTab calls so the three indicators
        // exist.
        for(int i=0;i<tabhost.getTabWidget().getChildCount();i++) {
            TextView tv = (TextView) tabhost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTextColor(Color.WHITE);
        }
        // onCreate starts no request, so the grid stays empty until a pull-to-refresh or a search
        // loads the catalog.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                hiloconexion = new ObtenerWebService();
                // Mode 1 sends a GET with basedatos in the query string; its result comes back
                // through onPostExecute case 1.
                hiloconexion.execute(Activos+"?basedatos="+basedatos,"1");
            }
        });

        buscar.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                String descripcion=textBusqueda.getText().toString().trim();
                if(!descripcion.isEmpty()){
                    hiloconexion = new ObtenerWebService();
                    // Mode 2 takes opc "2", the text, id "0", modo "1" and basedatos in that
                    // order; doInBackground reads them by position, so the order matters.
                    hiloconexion.execute(GET_select,"2","2",descripcion,"0","1",basedatos);
                }else{
                    Toast.makeText(getApplicationContext(),"el campo esta vacio",Toast.LENGTH_SHORT).show();
                }
            }
        });

        //CAMARA
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            String[] permission = {Manifest.permission.CAMERA};
            ActivityCompat.requestPermissions(this, permission, 1000);
        }


        save.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                String asuntoString=asunto.getText().toString().trim();
                // A quote needs a subject and at least one cart line; the client may stay
                // unselected.
                if(asuntoString.isEmpty()||carrito.isEmpty()){
                    Toast.makeText(getApplicationContext(),"Faltan campos por llenar",Toast.LENGTH_SHORT).show();
                }else{

                    int posicion=clientesSpinner.getSelectedItemPosition();
                    // The spinner was filled from clientesDescripcion, so the selected position
                    // indexes the matching id in clientesID. Before the clients load it is the
                    // general client, "0".
                    String id=posicion>=0?clientesID.get(posicion):"0";
                    // The total is sent as displayed, with the "$" prefix and grouping, e.g.
                    // "$1,234.5".
                    String total=textoTotal.getText().toString().trim();

                    // The progress dialog stays up through the header (mode 5) and the detail rows
                    // (mode 6) and is closed by case 5.
                    barra();
                    // The "0" is the cotizacion value sent with the header; the server reply
                    // supplies the folio.
                    new ObtenerWebService().execute(crearCotizacion,"5","0",id,total,usuario,asuntoString,basedatos);

                }

            }
        });


        //regresar a la pagina principal
        btnhome.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    /**
     * Holds only the most recent task started from the refresh, search or scan handlers; other
     * calls start unnamed tasks.
     */
    ObtenerWebService hiloconexion;


    @Override
    public void onResume() {
        super.onResume();
        // Restarts the camera each time the activity comes to the front; onPause stops it.
        barcodeView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    /**
     * Scanning pauses while a result is taken and resumes once the lookup has been handled, so one
     * read is not handled twice.
     */
    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            barcodeView.pause();
            lastText=result.getText();
            beepManager.playBeepSoundAndVibrate();
            barra();
            hiloconexion = new ObtenerWebService();
            // Mode 3 ends either in case 2 (found) or case 6 (not found), and both resume
            // scanning.
            hiloconexion.execute(url,"3",lastText,basedatos);
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }
    };


    /**
     * params[0] is the URL and params[1] the mode number as text in every call shown; the other
     * params depend on the mode. Each mode writes shared fields and aux in the background, and
     * onPostExecute acts on them on the main thread.
     */
    public class ObtenerWebService extends AsyncTask<String,Void,String>{

        @Override
        protected String doInBackground(String... params) {
            String cadena=params[0];

            if(Integer.parseInt(params[1])==1) {
                HttpURLConnection con = null;
                URL url = null;

                try {
                    url = new URL(cadena);
                    // The catalog GET has no body; getResponseCode() below opens the connection
                    // and waits for the reply.
                    con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    con.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int code = con.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (code == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream in = new BufferedInputStream(con.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String linea;
                        while ((linea = reader.readLine()) != null) {
                            result.append(linea);
                        }
                        // The reply must be a JSON object with an estado string and a Producto
                        // array; if either is missing, a JSONException skips the rest, so the
                        // lists keep their old contents and aux is not set.
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        String estado = respuestaJSON.getString("estado");

                        JSONArray alumnosJSON = respuestaJSON.getJSONArray("Producto");
                        // The five lists are cleared together so their indexes stay aligned.
                        arrayDescripcion.clear();
                        arrayPrecio.clear();
                        arrayIva.clear();
                        arrayIeps.clear();
                        arrayId.clear();

                        // Each product needs ID, Descripcion, Precio, IVA and IEPS; a missing
                        // field throws part way, leaving the lists filled only up to that product
                        // and aux unchanged.
                        for (int i = 0; i < alumnosJSON.length(); i++) {
                            //carga precios
                            DecimalFormat decimalFormat = new DecimalFormat("#,###.00");
                            arrayId.add(alumnosJSON.getJSONObject(i).getInt("ID"));
                            arrayDescripcion.add(alumnosJSON.getJSONObject(i).getString("Descripcion"));
                            arrayPrecio.add(alumnosJSON.getJSONObject(i).getDouble("Precio"));
                            arrayIva.add(alumnosJSON.getJSONObject(i).getDouble("IVA"));
                            arrayIeps.add(alumnosJSON.getJSONObject(i).getDouble("IEPS"));
                        }
                        aux=1;

                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return "";

            }else if(Integer.parseInt(params[1])==2){
                HttpURLConnection con = null;
                URL url = null;
                try {
                    url = new URL(cadena);
                    con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    con.setDoInput(true);
                    con.setDoOutput(true);
                    con.setUseCaches(false);
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setRequestProperty("Accept", "application/json");
                    con.connect();
                    ////CREO EL JSON PARA MANDAR
                    JSONObject JSONObjectenvio = new JSONObject();
                    // params[2] to params[6] are opc, Descripcion, id, modo and basedatos,
                    // matching the search button's call.
                    JSONObjectenvio.put("opc",params[2]);
                    JSONObjectenvio.put("Descripcion",params[3]);
                    JSONObjectenvio.put("id",params[4]);
                    JSONObjectenvio.put("modo",params[5]);
                    JSONObjectenvio.put("basedatos",params[6]);

                    ////EMPEZAMOS A MANDAR
                    OutputStream OutputStream = con.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(OutputStream, "UTF-8"));
                    writer.write(JSONObjectenvio.toString());
                    writer.flush();
                    writer.close();
                    int code = con.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (code == HttpURLConnection.HTTP_OK) {
                        BufferedReader writer2 = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        String linea = "";
                        while ((linea = writer2.readLine()) != null) {
                            result.append(linea);
                        }

                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        String estado = respuestaJSON.getString("estado");

                        // Same reply format and list handling as mode 1, so search results replace
                        // the catalog and go through case 1.
                        JSONArray alumnosJSON = respuestaJSON.getJSONArray("Producto");
                        arrayDescripcion.clear();
                        arrayPrecio.clear();
                        arrayIva.clear();
                        arrayIeps.clear();
                        arrayId.clear();

                        for (int i = 0; i < alumnosJSON.length(); i++) {
                            //carga precios
                            arrayId.add(alumnosJSON.getJSONObject(i).getInt("ID"));
                            arrayDescripcion.add(alumnosJSON.getJSONObject(i).getString("Descripcion"));
                            arrayPrecio.add(alumnosJSON.getJSONObject(i).getDouble("Precio"));
                            arrayIva.add(alumnosJSON.getJSONObject(i).getDouble("IVA"));
                            arrayIeps.add(alumnosJSON.getJSONObject(i).getDouble("IEPS"));

                        }

                        aux=1;

                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return "";
            }else if(Integer.parseInt(params[1])==3){

                HttpURLConnection con = null;
                // Stays false unless the reply is read and holds at least one product, so network
                // errors, non-200 codes and bad JSON all end as aux 6.
                boolean encontrado=false;
                URL url = null;
                try {
                    url = new URL(cadena);
                    con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    con.setDoInput(true);
                    con.setDoOutput(true);
                    con.setUseCaches(false);
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setRequestProperty("Accept", "application/json");
                    con.connect();
                    ////CREO EL JSON PARA MANDAR
                    JSONObject JSONObjectenvio = new JSONObject();
                    JSONObjectenvio.put("codigo", params[2]);
                    JSONObjectenvio.put("basedatos",params[3]);
                    ////EMPEZAMOS A MANDAR
                    OutputStream OutputStream = con.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(OutputStream, "UTF-8"));
                    writer.write(JSONObjectenvio.toString());
                    writer.flush();
                    writer.close();
                    int code = con.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (code == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream in = new BufferedInputStream(con.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String linea;
                        while ((linea = reader.readLine()) != null) {
                            result.append(linea);
                        }
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        String estado = respuestaJSON.getString("estado");

                        JSONArray alumnosJSON = respuestaJSON.getJSONArray("Producto");
                        // When several products match, each one overwrites the scan fields, so the
                        // last one is used.
                        for (int i = 0; i < alumnosJSON.length(); i++) {
                            //carga precios
                            DecimalFormat decimalFormat = new DecimalFormat("#,###.00");
                            nombreEscanner=alumnosJSON.getJSONObject(i).getString("Descripcion");
                            idEscanner=alumnosJSON.getJSONObject(i).getInt("ID");
                            precioEscanner=decimalFormat.format(alumnosJSON.getJSONObject(i).getDouble("Precio"));
                            ivaEscanner=alumnosJSON.getJSONObject(i).getDouble("IVA");
                            iepsEscanner=alumnosJSON.getJSONObject(i).getDouble("IEPS");
                        }
                        // An empty Producto array leaves the scan fields with the previous scan's
                        // values, but aux 6 keeps them from being used.
                        if(alumnosJSON.length()>0){
                            aux=2;
                            encontrado=true;
                        }

                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(!encontrado){
                    aux=6;
                }
                return "";
            }else if(Integer.parseInt(params[1])==4) {
                HttpURLConnection con = null;
                URL url = null;

                try {
                    url = new URL(cadena);
                    con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    con.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int code = con.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (code == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream in = new BufferedInputStream(con.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String linea;
                        while ((linea = reader.readLine()) != null) {
                            result.append(linea);
                        }
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        // A Clientes value that reads as the text "null" means the user has no
                        // clients: aux 404 and a null result, and the lists are left untouched.
                        if(respuestaJSON.getString("Clientes").equals("null")){
                            aux=404;
                            return null;
                        }

                        JSONArray alumnosJSON = respuestaJSON.getJSONArray("Clientes");
                        clientesID.clear();
                        clientesDescripcion.clear();
                        for (int i = 0; i < alumnosJSON.length(); i++) {
                            clientesID.add(alumnosJSON.getJSONObject(i).getString("ID"));
                            clientesDescripcion.add(alumnosJSON.getJSONObject(i).getString("Alias"));
                        }
                        // The general client with ID "0" is appended last, so it is the final
                        // spinner entry; e.g. two clients take positions 0 and 1 and general takes
                        // 2.
                        clientesID.add("0");
                        clientesDescripcion.add("general");
                        // The adapter is only built here; case 3 attaches it to the spinner on the
                        // main thread.
                        adaptadorclientes = new ArrayAdapter<String>(getApplicationContext(),
                                R.layout.spinner_item_datos, clientesDescripcion);

                        aux = 3;

                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return "";
            }else if(Integer.parseInt(params[1])==5){
                HttpURLConnection con = null;
                boolean creada=false;
                URL url = null;
                try {
                    url = new URL(cadena);
                    con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    con.setDoInput(true);
                    con.setDoOutput(true);
                    con.setUseCaches(false);
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setRequestProperty("Accept", "application/json");
                    con.connect();
                    ////CREO EL JSON PARA MANDAR
                    JSONObject JSONObjectenvio = new JSONObject();
                    // params[2] to params[7] are cotizacion, cliente, importe, usuario, asunto and
                    // basedatos, in the order the save button passes them.
                    JSONObjectenvio.put("cotizacion",params[2]);
                    JSONObjectenvio.put("cliente",params[3]);
                    JSONObjectenvio.put("importe",params[4]);
                    JSONObjectenvio.put("usuario",params[5]);
                    JSONObjectenvio.put("asunto",params[6]);
                    JSONObjectenvio.put("basedatos",params[7]);

                    ////EMPEZAMOS A MANDAR
                    OutputStream OutputStream = con.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(OutputStream, "UTF-8"));
                    writer.write(JSONObjectenvio.toString());
                    writer.flush();
                    writer.close();
                    int code = con.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (code == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream in = new BufferedInputStream(con.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String linea;
                        while ((linea = reader.readLine()) != null) {
                            result.append(linea);
                        }

                        JSONObject respuestaJSON = new JSONObject(result.toString());

                        JSONArray alumnosJSON = respuestaJSON.getJSONArray("Cotizacion");

                        // The folio is the Mensaje of the last element; an empty array leaves
                        // folio as it was and still goes on to mode 6.
                        for (int i = 0; i < alumnosJSON.length(); i++) {
                            folio=alumnosJSON.getJSONObject(i).getString("Mensaje");
                        }

                        // aux 4 makes onPostExecute start mode 6, which sends the lines under this
                        // folio.
                        aux = 4;
                        creada=true;

                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Any failure before the reply is read reports through case 5 with bandera set, so
                // no detail rows are sent.
                if(!creada){
                    bandera=true;
                    aux=5;
                }
                return "";
            }else if(Integer.parseInt(params[1])==6){

                // Sends one POST per cart line, each tagged with the folio from the header
                // request. That header request must have finished first. A line whose reply has an
                // ID other than "OK", or that gets no readable 200 reply, sets bandera.
                for(int i=0;i<carrito.size();i++) {
                    HttpURLConnection con = null;
                    URL url = null;
                    boolean enviado=false;
                    try {
                        url = new URL(cadena);
                        con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                        con.setDoInput(true);
                        con.setDoOutput(true);
                        con.setUseCaches(false);
                        con.setRequestProperty("Content-Type", "application/json");
                        con.setRequestProperty("Accept", "application/json");
                        con.connect();
                        ////CREO EL JSON PARA MANDAR
                        JSONObject JSONObjectenvio = new JSONObject();
                        // Each line sends its quantity, product ID, unit price string and title;
                        // the price keeps the text form stored in the cart, e.g. "1,234.57".
                        JSONObjectenvio.put("cotizacion", folio);
                        JSONObjectenvio.put("cantidad",  carrito.get(i).getCantidad());
                        JSONObjectenvio.put("producto", carrito.get(i).getID());
                        JSONObjectenvio.put("importe", carrito.get(i).getPrecio());
                        JSONObjectenvio.put("descripcion",carrito.get(i).getTitle());
                        JSONObjectenvio.put("basedatos",basedatos);

                        ////EMPEZAMOS A MANDAR
                        OutputStream OutputStream = con.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(OutputStream, "UTF-8"));
                        writer.write(JSONObjectenvio.toString());
                        writer.flush();
                        writer.close();
                        int code = con.getResponseCode();
                        StringBuilder result = new StringBuilder();
                        if (code == HttpURLConnection.HTTP_OK) {
                            BufferedInputStream in = new BufferedInputStream(con.getInputStream());
                            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                            String linea;
                            while ((linea = reader.readLine()) != null) {
                                result.append(linea);
                            }

                            JSONObject respuestaJSON = new JSONObject(result.toString());
                            String estado = respuestaJSON.getString("estado");

                            JSONArray alumnosJSON = respuestaJSON.getJSONArray("Cotizacion");

                            // Every element of the Cotizacion array is checked, so any one whose
                            // ID is not "OK" marks the quote as incomplete.
                            for (int j = 0; j < alumnosJSON.length(); j++) {

                                    if(!alumnosJSON.getJSONObject(j).getString("ID").equals("OK")){
                                        bandera=true;
                                    }
                            }
                            enviado=true;

                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A line that fails is not retried; the loop goes on to the next line.
                    if(!enviado){
                        bandera=true;
                    }
                }


                // aux 5 is set after all lines whatever their outcome; bandera tells case 5
                // whether they all went through.
                aux = 5;
                return "";

            }

                // An unknown mode returns null without changing aux.
                return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        //aqui se puede ver el resultado en el hilo gobal
        @Override
        protected void onPostExecute(String s) {


            // aux is static and shared by every task, so this switch acts on whatever the most
            // recent doInBackground left in it.
            switch (aux){
                case 1://refrescar
                    if(verificador==1){
                        for (int i = 0; i <= arrayId.size(); i++) {

                            String atr= urlImagen+basedatos+"-"+String.valueOf(arrayId.get(i))+".png";
                            arrayList.add(new ProductosCotizacion(atr, arrayDescripcion.get(i), arrayPrecio.get(i),arrayIva.get(i),arrayIeps.get(i),arrayId.get(i)));

                        }
                    }else if(verificador==2){

                        for(int j=0;j<=arrayId.size();j++){
                            String atr= urlImagen+basedatos+"-"+String.valueOf(arrayId.get(j))+".png";
                            arrayList.add(new ProductosCotizacion(atr, arrayDescripcion.get(j), arrayPrecio.get(j),arrayIva.get(j),arrayIeps.get(j),arrayId.get(j)));

                        }
                        aux=10;

                    }

                    // The catalog is built by CargaImagenes, which also stops the refresh spinner.
                    new CargaImagenes().execute(urlImagen);
                    // Clients reload after every catalog load or search. This task queues behind
                    // CargaImagenes on AsyncTask's default serial executor, so it starts after the
                    // images are fetched; CargaImagenes already took aux 1 in its onPreExecute, so
                    // the aux 3 set here later cannot change its branch.
                    new ObtenerWebService().execute(clientes+"?basedatos="+basedatos,"4");

                    break;
                case 2://carga imagenes


                    // CargaImagenes reads aux 2 in its onPreExecute and merges the scanned product
                    // into the cart.
                    new CargaImagenes().execute(urlImagen);



                    break;
                case 3://clientes


                    // The adapter was built in mode 4 from clientesDescripcion, so spinner
                    // positions match clientesID.
                    clientesSpinner.setAdapter(adaptadorclientes);
                    if(progress!=null) progress.dismiss();
                    break;
                case 4://carga el detalles de la cotizacion

                    // Detail rows go out only after the header reply has set folio.
                    new ObtenerWebService().execute(cotizacionDetalles,"6");

                    break;
                case 5://termina el proceso

                    // progress is the dialog that barra() opened in the save handler.
                    progress.dismiss();
                    if(bandera){
                        Toast.makeText(getApplicationContext(),"No se insertaron todos los productos",Toast.LENGTH_SHORT).show();
                    }else {
                        // Only a fully saved quote clears the cart, subject and totals; otherwise
                        // they stay as they were.
                        listaCarrito.setAdapter(null);
                        carrito.clear();
                        textoCarrito.setText("No tiene articulos en la cotizacion \u2639");
                        textoTotal.setText("$0");
                        asunto.setText("");
                        Toast.makeText(getApplicationContext(),"Cotizacion registrada",Toast.LENGTH_SHORT).show();
                    }
                    // Reset so the next save starts with no failure recorded.
                    bandera=false;


                    break;
                case 6://producto no encontrado
                    // progress here is the dialog barra() opened when the code was scanned.
                    progress.dismiss();
                    Toast.makeText(getApplicationContext(),"Producto no encontrado",Toast.LENGTH_SHORT).show();
                    reanudarEscaner();
                    break;
                case 404://no se encontraron clientes
                    Toast.makeText(getApplicationContext(),"Usted no tiene clientes",Toast.LENGTH_LONG).show();
                    break;
                // Reached when a request left aux at 0 or at a value with no case here; it clears
                // the catalog grid and shows the result text as a toast.
                default:

                    swipe.setRefreshing(false);
                    if(progress!=null) progress.dismiss();
                    lista.setAdapter(null);
                    Toast.makeText(getApplicationContext(),s,Toast.LENGTH_SHORT).show();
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
     * Runs on the static aux value read when it starts: it loads the catalog for aux 1 or 10 and merges a scanned
     * product into the cart for aux 2. It also handles catalog and cart taps.
     */
    private class CargaImagenes extends AsyncTask<String, Void, Bitmap> implements AdaptadorCotizaciones.productosListener,AdaptadorCarritoCotizaciones.productosListener {
        /**
         * Snapshot of aux taken in onPreExecute, which runs on the main thread inside execute(),
         * so requests that change aux later do not change which branch this task runs.
         */
        int valorAux=0;


        String d_cambioaux;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            valorAux=aux;


        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            switch (valorAux){
                case 1:
                    arrayList.clear();
                    // Downloads each product's image in turn before the grid is shown, so the
                    // catalog costs one request per product; the product is added whether or not
                    // its image loads, so a missing image never drops a product.
                    for (int i = 0; i < arrayId.size(); i++) {

                        String atr= urlImagen+basedatos+"-"+String.valueOf(arrayId.get(i))+".png";
                        bitmap = descargarImagen(atr);

                        if(bitmap==null){
                            arrayList.add(new ProductosCotizacion(atr, arrayDescripcion.get(i), arrayPrecio.get(i),arrayIva.get(i),arrayIeps.get(i),arrayId.get(i)));

                        }else {
                            arrayList.add(new ProductosCotizacion(atr, arrayDescripcion.get(i), arrayPrecio.get(i),arrayIva.get(i),arrayIeps.get(i),arrayId.get(i)));

                        }
                    }

                    break;
                case 2:
                    String ruta= urlImagen+basedatos+"-"+String.valueOf(idEscanner)+".png";

                    // Returns a bundled drawable; no image is downloaded for the scanned product.
                    bitmap= BitmapFactory.decodeResource(getResources(), R.drawable.img2);

                    break;

                case 10:
                    arrayList.clear();

                    for(int j=0;j<arrayId.size();j++){

                        String atr= urlImagen+basedatos+"-"+String.valueOf(arrayId.get(j))+".png";

                        bitmap = descargarImagen(atr);

                        if(bitmap==null){
                            arrayList.add(new ProductosCotizacion(atr, arrayDescripcion.get(j), arrayPrecio.get(j),arrayIva.get(j),arrayIeps.get(j),arrayId.get(j)));
                        }else {
                            arrayList.add(new ProductosCotizacion(atr, arrayDescripcion.get(j), arrayPrecio.get(j),arrayIva.get(j),arrayIeps.get(j),arrayId.get(j)));
                        }
                    }
                    // Tells onPostExecute to rebuild the grid, since its switch has no case 10.
                    indicar=2;
                    break;
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            DecimalFormat formatea=new DecimalFormat();
            formatea.setMaximumFractionDigits(2);

            switch (valorAux){
                case 1:
                    // The task itself is the catalog listener, so taps on the grid reach
                    // productosClick below.
                    adapter=new AdaptadorCotizaciones(getApplicationContext(),arrayList,this);
                    lista.setAdapter(adapter);
                    break;
                case 2:
                    double totalEscanner=0;
                    // This local bandera hides the static field of the same name, so a scan never
                    // touches the save-failure flag.
                    boolean bandera=false;

                    // One pass over the cart both finds the scanned ID and sums every line's
                    // total; a match is replaced at the same index before its total is read, so
                    // the sum uses the new quantity.
                    for(int escaneo=0;escaneo<carrito.size();escaneo++){
                        if(idEscanner==carrito.get(escaneo).getID()){
                            double cantidadCarito=carrito.get(escaneo).getCantidad();
                            double cantidadaux=cantidadCarito+1;
                            carrito.remove(escaneo);
                            // E.g. a line at "10.00" scanned a third time gets 10 × 3, stored as
                            // "30".
                            String TotalaAux=formatea.format(leerImporte(precioEscanner)*cantidadaux);
                            carrito.add(escaneo,new Carrito(nombreEscanner,precioEscanner,cantidadaux,url,TotalaAux,idEscanner,ivaEscanner,iepsEscanner));
                            bandera=true;

                        }

                        totalEscanner=totalEscanner+leerImporte(carrito.get(escaneo).getTotal());

                    }
                    // With no match, the product is added with quantity 1 and its price as its
                    // line total, and that price is added to the sum.
                    if(!bandera) {
                        textoCarrito.setText("Total:");
                        totalEscanner = totalEscanner + leerImporte(precioEscanner);
                        carrito.add(new Carrito(nombreEscanner, precioEscanner, 1.0, url, precioEscanner, idEscanner,ivaEscanner,iepsEscanner));

                    }


                    // E.g. lines of "19.5" and "5.00" show "$24.5".
                    textoTotal.setText("$"+formatea.format(totalEscanner));
                    adapterCarrito= new AdaptadorCarritoCotizaciones(getApplicationContext(),carrito,this);
                    listaCarrito.setAdapter(adapterCarrito);
                    // Scanning resumes only after the cart is updated, and only while the activity
                    // is in the foreground.
                    reanudarEscaner();
                    break;

            }


            if(indicar==2){
                adapter=new AdaptadorCotizaciones(getApplicationContext(),arrayList,this);
                lista.setAdapter(adapter);
            }


            // Runs for every branch, stopping the pull-to-refresh spinner and closing any scan
            // progress dialog.
            swipe.setRefreshing(false);
            if(progress!=null) progress.dismiss();

        }


        @Override
        public void productosClick(int posicion) {
            DecimalFormat formatea=new DecimalFormat();
            formatea.setMaximumFractionDigits(2);
            double total=0;
            boolean existe=false;
            // Same single pass as the scan path: replace a matching line at its index, then add
            // each line's total.
            for(int i=0;i<carrito.size();i++){
                if(arrayList.get(posicion).getId()==carrito.get(i).getID()){
                    double cantidadCarito=carrito.get(i).getCantidad();
                    double cantidadaux=cantidadCarito+1;
                    carrito.remove(i);
                    // E.g. price 2.5 at quantity 3 is stored as "7.5".
                    String TotalaAux=formatea.format(arrayList.get(posicion).getPrecio()*cantidadaux);
                    String PrecioAux=formatea.format(arrayList.get(posicion).getPrecio());
                    carrito.add(i,new Carrito(arrayList.get(posicion).getDescripion(), PrecioAux, cantidadaux, arrayList.get(posicion).getImagen(),TotalaAux,arrayList.get(posicion).getId(),arrayList.get(posicion).getIva(),arrayList.get(posicion).getIeps()));
                    existe=true;

                }

                total=total+leerImporte(carrito.get(i).getTotal());

            }
            if(!existe){
                textoCarrito.setText("Total:");
                total=total+arrayList.get(posicion).getPrecio();
                String PrecioAux=formatea.format(arrayList.get(posicion).getPrecio());
                carrito.add(new Carrito(arrayList.get(posicion).getDescripion(), PrecioAux, 1.0, arrayList.get(posicion).getImagen(),PrecioAux,arrayList.get(posicion).getId(),arrayList.get(posicion).getIva(),arrayList.get(posicion).getIeps()));

            }


            textoTotal.setText("$"+formatea.format(total));
            adapterCarrito= new AdaptadorCarritoCotizaciones(getApplicationContext(),carrito,this);
            listaCarrito.setAdapter(adapterCarrito);


            System.out.println(arrayList.get(posicion).getDescripion());
            System.out.println(arrayList.get(posicion).getDescripion());

            Toast.makeText(getApplicationContext(),"añadido",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void carritoClick(int clickCarrito) {
            // Stores the tapped index on the activity so cantidad, called back by the dialog,
            // edits that line.
            Cotizaciones.this.clickCarrito=clickCarrito;
            DialogCotizaciones exampleDialog=new DialogCotizaciones();
            exampleDialog.show(getSupportFragmentManager(),"dialog cotizaciones");

        }
        /**
         * Returns null when the body does not decode to a bitmap or an IOException is thrown; both
         * callers add the product either way.
         */
        private Bitmap descargarImagen (String imageHttpAddress){
            URL imageUrl = null;
            Bitmap imagen = null;
            try{
                imageUrl = new URL(imageHttpAddress);
                HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(imageUrl.openConnection());
                conn.connect();
                imagen = BitmapFactory.decodeStream(conn.getInputStream());
            }catch(IOException ex){
                ex.printStackTrace();
            }

            return imagen;
        }

    }

    /**
     * Dialog callback for the line at clickCarrito: eliminado removes it; otherwise the quantity
     * is replaced and the line total is recomputed from its stored price string. In both cases the
     * grand total is summed again from every line.
     */
    @Override
    public void cantidad(double textoCantidad, boolean eliminado) {
        DecimalFormat formatea=new DecimalFormat();
        formatea.setMaximumFractionDigits(2);
        double total=0;
        if(eliminado){
            carrito.remove(clickCarrito);

            for(int i=0;i<carrito.size();i++){
                total=total+leerImporte(carrito.get(i).getTotal());
            }

        }else {
            // E.g. price "2.50" at quantity 4 gives 10, stored as "10".
            double subTotal=leerImporte(carrito.get(clickCarrito).getPrecio())*textoCantidad;
            carrito.get(clickCarrito).setCantidad(textoCantidad);
            carrito.get(clickCarrito).setTotal(formatea.format(subTotal));

            for(int i=0;i<carrito.size();i++){
                total=total+leerImporte(carrito.get(i).getTotal());
            }
        }


        // An emptied cart shows "$0" but keeps the "Total:" label.
        textoTotal.setText("$"+formatea.format(total));
        // The activity is passed as the listener, so later cart taps reach the activity's
        // carritoClick, which does the same as the CargaImagenes version.
        adapterCarrito= new AdaptadorCarritoCotizaciones(getApplicationContext(),carrito,this);
        listaCarrito.setAdapter(adapterCarrito);


    }

    @Override
    public void carritoClick(int clickCarrito) {
        // Remembers the tapped line for cantidad before the dialog opens.
        this.clickCarrito=clickCarrito;
        new DialogCotizaciones().show(getSupportFragmentManager(),"dialog cotizaciones Cotizaciones");
    }

    public void barra(){
        // Indeterminate and kept in progress; a later onPostExecute branch is expected to dismiss
        // it.
        progress = ProgressDialog.show(this, "Cargando","Espera por favor...", true);

    }

    // Amounts are stored with the grouping and decimal symbols of DecimalFormat's default locale.
    private static double leerImporte(String texto){
        try{
            // E.g. "1,234.50" reads as 1234.5 where the default locale groups with commas and uses
            // a period for decimals; parsing stops at the first character it cannot read, and text
            // with no leading number throws NumberFormatException.
            return new DecimalFormat().parse(texto).doubleValue();
        }catch(ParseException e){
            throw new NumberFormatException(texto);
        }
    }

    private void reanudarEscaner(){
        // Skipped when the activity is not resumed; onResume resumes the scanner when it comes
        // back.
        if(getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)){
            barcodeView.resume();
        }
    }

    @Override
    public void onBackPressed() {
        // From the Cotizacion tab, back goes to the catalog; from the catalog it closes the
        // activity; on the Guardar tab it does nothing.
        if (tabhost.getCurrentTab()==1){
            tabhost.setCurrentTab(0);
        }else if(tabhost.getCurrentTab()==0){
            Cotizaciones.this.finish();
        }

    }

    @Override
    public void productosClick(int posicion) {

    }
}
