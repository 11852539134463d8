/*
 * Shows a three-tab form that creates a new supplier or edits an existing one, using a set of web
 * services. onCreate starts five catalog loads, with codes 1 to 5. Each load fills one of the
 * activity's ID lists in the background, and its spinner adapter is attached later in
 * onPostExecute. When the intent carries an ID extra, a code 9 load also copies the stored record
 * into the fields and selects each spinner entry by matching the stored ID against those lists.
 * The save button turns the field text and spinner positions into IDs and posts them as JSON with
 * code 6; the reply decides whether the form closes. Every request runs in a new
 * ObtenerWebService, whose int aux tells onPostExecute which UI step to run on the main thread.
 */
package com.selnebex.adminpos.ApartadoRegistro.Proveedores.Activity_Proveedores;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selnebex.adminpos.ApartadoRegistro.Proveedores.ActivityProveedores;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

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
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The mode is carried by empre: the string "0" means a new supplier. Any other value is the key
 * taken from the ID extra, and the form then edits that supplier.
 */
public class Proveedores_Completo extends AppCompatActivity {
    //usuario de la aplicacion
    private String usuario = "";

    //copia del usuario
    private String Usuario = "";

    //se guardara la id de la empresa
    private String empre;

    //se guardara la base de datos
    private String bdp;

    //se guardara el nombre
    private String nomb;

    //Cambiar es para saber si se sera Guardar o Actualizar
    private String cambiar;

    //basedatos de la aplicacion
    private String basedatos;

    //sera la variable donde se guarde la ID
    private String aux;

    //mostrar el titulo del encabezado
    private  String titulo2;

    //variable auxiliar
    private String id_2;

    //activity
    private Activity activity;

    //direcciones @GET a webservices
    private final String get_tipo = "https://www.pos-backend.example/wbs/select_tipo_proveedor.php";
    /**
     * Each catalog URL is fetched with a plain GET and no query string. The reply must be a JSON
     * object with an estado field and one array, whose name depends on the request code in
     * doInBackground.
     */
    private final String get_tipo_empresa = "https://www.pos-backend.example/wbs/select_tipo_empresa.php";
    private final String get_estado = "https://www.pos-backend.example/wbs/select_estado.php";
    private final String get_residencia = "https://www.pos-backend.example/wbs/select_residencia.php";
    private final String get_formap = "https://www.pos-backend.example/wbs/select_formap.php";
    //REGRESARA DATOS DE UN PROVEEDOR ESPECIFICO
    private final String GET_BY_ID = "https://www.pos-backend.example/wbs/select_id_proveedores.php";

    //CREAR Y ACTUALIZAR PROVEEDORES
    private final String crea_actualizar = "https://www.pos-backend.example/wbs/crea_actualiza_proveedor.php";

    //CHECK BOX
    private CheckBox checkBoxActivo;

    //tab
    private TabHost principal;

    //spinner
    private Spinner spinnerTipo;
    /**
     * The selection of these spinners is set only in the code 9 branch of onPostExecute, by
     * scanning the matching ID list. A stored value with no match leaves the spinner on the item
     * it already shows.
     */
    private Spinner spinnerTipoEmpresa;
    private Spinner spinnerEstado;
    private Spinner spinnerResidencia;
    private Spinner spinnerFormaP;

    //ArrayList
    private final  ArrayList<String> tipo_array = new ArrayList<>();
    /**
     * These ID lists are filled on a background thread by the catalog tasks and read on the main
     * thread by the save handler and the code 9 branch. Nothing here clears them, and each catalog
     * is requested once per onCreate. tipo_array and estado_array end with "0", paired with the
     * extra SIN ASIGNAR item; the other three lists have no such entry.
     */
    private final ArrayList<String> tipo_empresa_array = new ArrayList<>();
    private final ArrayList<String> estado_array = new ArrayList<>();
    private final ArrayList<String> residencia_array = new ArrayList<>();
    private final ArrayList<String> formap_array = new ArrayList<>();

    //editText
    private EditText edtFolio;
    private EditText edtAlias;
    private EditText edtNombre;
    private EditText edtRepresentante;
    private EditText edtTelefono;
    private EditText edtCorreo;
    private EditText edtCalle;
    private EditText edtEntreCalles;
    private EditText edtNumE;
    private EditText edtNumI;
    private EditText edtCodigoP;
    private EditText edtReferencia;
    private EditText edtColonia;
    private EditText edtLocalidad;
    private EditText edtMunicipio;
    private EditText edtPais;
    private EditText edtRFC;
    private EditText edtNumRegFis;
    private EditText edtCuentaP;

    //button
    private Button btnGuardar;
    private Button btnCancelar;
    private ImageButton btnhome_pro;

    //TEXTVIEW
    private TextView tv_titulo_pro;

    //LARGA TAREA DE CONEXIONES
    private ObtenerWebService hiloconexion;


    /**
     * Sets up the form for both modes, starts all the needed requests and wires the buttons.
     * Saving works only after all five catalog replies have attached their adapters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proveedores__completo);

        // DialogUtils receives this activity both here and from the task's onPostExecute, so
        // opening and closing the progress dialog always refer to the same screen.
        activity = Proveedores_Completo.this;

        // The starting intent must carry extras with usuario and basedatos. getExtras() returns
        // null for an intent with no extras, and the chained getString would then throw a
        // NullPointerException.
        usuario = getIntent().getExtras().getString("usuario");
        basedatos = getIntent().getExtras().getString("basedatos");

        Usuario = usuario;

        // This bundle is the same extras object as above. Bundle.getString returns null when the
        // ID key is absent, and aux is read only inside the ID branch further down.
        Bundle bundle = this.getIntent().getExtras();
        aux = bundle.getString("ID");

        //Se crea el Objeto de ObtenerWebService
        hiloconexion = new ObtenerWebService();

        //Parametro que recibe son el GET y el ID
        hiloconexion.execute(get_tipo,"1");

        //Se crea el Objeto de ObtenerWebService
        hiloconexion = new ObtenerWebService();

        // A new ObtenerWebService is created for each request because an AsyncTask instance can be
        // executed only once; calling execute a second time on it throws IllegalStateException.
        // The field therefore always refers to the most recently started task.
        hiloconexion.execute(get_tipo_empresa,"2");

        hiloconexion = new ObtenerWebService();

        hiloconexion.execute(get_estado,"3");

        hiloconexion = new ObtenerWebService();

        hiloconexion.execute(get_residencia,"4");

        hiloconexion = new ObtenerWebService();

        // AsyncTask.execute uses the serial executor, which runs tasks one at a time in the order
        // they were queued. So this catalog load finishes, and posts its result, before the code 9
        // record load queued further down begins. Its list and adapter are in place when the code
        // 9 branch searches them.
        hiloconexion.execute(get_formap,"5");


        //inicializar edit textes
        edtFolio = findViewById(R.id.edtFolio);
        // The views are looked up only after the tasks have started, and this is still in time.
        // Each task's onPostExecute is posted to the main thread, which cannot run it until
        // onCreate has returned, so every view field is set before any adapter or text is applied.
        edtAlias = findViewById(R.id.edtAlias);
        edtNombre = findViewById(R.id.edtNombre);

        //spinner
        spinnerTipo = findViewById(R.id.spinnerTipo);

        //checkbox
        checkBoxActivo = findViewById(R.id.checkBoxActivo);

        spinnerTipoEmpresa = findViewById(R.id.spinnerTipoEmpresa);
        edtRepresentante = findViewById(R.id.edtRepresentante);
        edtTelefono = findViewById(R.id.edtTelefono);
        edtCorreo = findViewById(R.id.edtCorreo);
        edtCalle = findViewById(R.id.edtCalle);
        edtEntreCalles = findViewById(R.id.edtEntreCalles);
        edtNumE = findViewById(R.id.edtNumE);
        edtNumI = findViewById(R.id.edtNumI);
        edtCodigoP = findViewById(R.id.edtCodigoP);
        edtReferencia = findViewById(R.id.edtReferencia);
        edtColonia = findViewById(R.id.edtColonia);
        edtLocalidad = findViewById(R.id.edtLocalidad);
        edtMunicipio = findViewById(R.id.edtMunicipio);
        edtPais = findViewById(R.id.edtPais);
        spinnerEstado = findViewById(R.id.spinnerEstado);
        edtRFC = findViewById(R.id.edtRFC);
        edtNumRegFis = findViewById(R.id.edtNumRegFis);
        spinnerResidencia = findViewById(R.id.spinnerResidencia);
        spinnerFormaP = findViewById(R.id.spinnerFormaP);
        edtCuentaP = findViewById(R.id.edtCuentaP);

        // Button
        btnGuardar = findViewById(R.id.btnGuardar);
        btnCancelar = findViewById(R.id.btnCancelar);
        btnhome_pro = findViewById(R.id.btnhome_pro);

        //TextView
        tv_titulo_pro = findViewById(R.id.tv_titulo_pro);

        // The ID extra must have the form "key, name", with a comma and a space. For example, "15,
        // Norte" gives empre "15" and nomb "Norte". A value without ", " splits into a single
        // element, and reading parts[1] then throws ArrayIndexOutOfBoundsException.
        if(getIntent().hasExtra("ID")){
            String[] parts = aux.split(", ");

            String empresa = parts[0];
            String nombre = parts[1];

            empre = empresa;
            nomb = nombre;

            // Edits send the database name read from the static ActivityProveedores.basedatos. New
            // records send this activity's own basedatos extra instead, and the save handler picks
            // between the two by mode.
            bdp = ActivityProveedores.basedatos;

            cambiar = "Actualizar";
            titulo2 = "Actualizar proveedor";


            //Se crea el Objeto de ObtenerWebService
            hiloconexion = new ObtenerWebService();

            //Parametro que recibe son el GET y el ID
            final String NAME = GET_BY_ID + "?Empresa="+empre+"&basedatos="+bdp+"&estado="+ActivityProveedores.estado;
            // The query is built by joining strings. With empre "15" it becomes
            // ?Empresa=15&basedatos= followed by bdp, then &estado= and the current
            // ActivityProveedores.estado. Because it is queued after codes 1 to 5, the record
            // reply is handled after every catalog.
            hiloconexion.execute(NAME,"9");

        }else {

            // The save handler tests for this exact string to decide which database name to send.
            empre = "0";
            cambiar = "Guardar";
            titulo2 = "Nuevo proveedor";
        }

        //Actualizar Button y EditText
        btnGuardar.setText(cambiar);

        // The folio field shows the key, and its trimmed text is sent as Empresa on save. A new
        // supplier therefore goes out with Empresa "0" unless the user types another value into
        // the field.
        edtFolio.setText(empre);

        //Actualizar TextView
        tv_titulo_pro.setText(titulo2);


        //Pestañas-Tabs
        principal = findViewById(R.id.host);
        // setup() must run before addTab when the TabHost is found with findViewById; without it
        // the host has no tab widget to add tabs to.
        principal.setup();

        //Tab 1
        TabHost.TabSpec spec = principal.newTabSpec("Tab1");
        // Adding the tabs in this order fixes their indexes: 0 is General, 1 is Dirección and 2 is
        // Factura. onBackPressed relies on these indexes to step back one tab at a time.
        spec.setContent(R.id.tabc1);
        spec.setIndicator("General");
        principal.addTab(spec);

        //Tab 2
        TabHost.TabSpec spec3 = principal.newTabSpec("Tab2");
        spec3.setContent(R.id.tabc2);
        spec3.setIndicator("Dirección");
        principal.addTab(spec3);

        //Tab 3
        TabHost.TabSpec spec6 = principal.newTabSpec("Tab3");
        spec6.setContent(R.id.tabc3);
        spec6.setIndicator("Factura");
        principal.addTab(spec6);

        //Color inicial de los tabs
        TabWidget widget = principal.getTabWidget();
        // A tab built with setIndicator(String) uses the platform's default indicator layout,
        // whose label has the id android.R.id.title; that label is the view recolored here. At
        // this point every label, including the current tab's, starts white.
        for(int i=0;i<widget.getTabCount();i++) {
            View v = widget.getChildAt(i);
            TextView tv = v.findViewById(android.R.id.title);
            tv.setTextColor(Color.WHITE);//TODOS LOS TABS INICIAN BLANCOS
        }

        DialogUtils.showProgressDialog(activity,  "Cargando", "Espera por favor...");
        DialogUtils.dismissProgressDialog(activity);

        //Cambio de color en los tabs al cambiar de tabs
        principal.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            // Runs on each tab switch and repaints every label, so exactly one label is orange and
            // the rest are white. The listener is attached after the tabs are added, so the first
            // tab is not highlighted until the user changes tabs.
            public void onTabChanged(String tabId) {
                TabWidget widget = principal.getTabWidget();
                for(int i=0;i<widget.getTabCount();i++) {
                    View v = widget.getChildAt(i);
                    TextView tv = (TextView) v.findViewById(android.R.id.title);
                    if(i == principal.getCurrentTab()){
                        tv.setTextColor(Color.parseColor("#F7AD4D"));
                    }else{
                        tv.setTextColor(Color.WHITE);
                    }
                }
            }
        });

        // Reads every field as trimmed text and every spinner as the ID at its selected position,
        // then posts them as code 6. The order of the execute arguments is what links this handler
        // to doInBackground, which reads params[2] through params[28] by position. Adding,
        // removing or reordering an argument here shifts every later JSON key.
        btnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String _edtAlias = edtAlias.getText().toString().trim();
                String _edtNombre = edtNombre.getText().toString().trim();
                String _edtFolio = edtFolio.getText().toString().trim();
                String _edtRepresentante = edtRepresentante.getText().toString().trim();
                String _edtTelefono = edtTelefono.getText().toString().trim();
                String _edtCorreo = edtCorreo.getText().toString().trim();
                String _edtCalle = edtCalle.getText().toString().trim();
                String _edtEntreCalles = edtEntreCalles.getText().toString().trim();
                String _edtNumE = edtNumE.getText().toString().trim();
                String _edtNumI = edtNumI.getText().toString().trim();
                String _edtCodigoP = edtCodigoP.getText().toString().trim();
                String _edtReferencia = edtReferencia.getText().toString().trim();
                String _edtColonia = edtColonia.getText().toString().trim();
                String _edtLocalidad = edtLocalidad.getText().toString().trim();
                String _edtMunicipio = edtMunicipio.getText().toString().trim();
                String _edtPais = edtPais.getText().toString().trim();
                String _edtRFC = edtRFC.getText().toString().trim();
                String _edtNumRegFis = edtNumRegFis.getText().toString().trim();
                String _edtCuentaP = edtCuentaP.getText().toString().trim();

                int _spinnerTipoPos = spinnerTipo.getSelectedItemPosition();
                int _spinnerTipoEmpresaPos = spinnerTipoEmpresa.getSelectedItemPosition();
                int _spinnerEstadoPos = spinnerEstado.getSelectedItemPosition();
                int _spinnerResidenciaPos = spinnerResidencia.getSelectedItemPosition();
                int _spinnerFormaPPos = spinnerFormaP.getSelectedItemPosition();

                // Spinner position i maps to entry i of its ID list, because both lists are filled
                // in the same loop. Every spinner must have its adapter before saving. With no
                // adapter, or an empty one, the position is -1, so the save is not sent.
                if (_spinnerTipoPos < 0 || _spinnerTipoEmpresaPos < 0 || _spinnerEstadoPos < 0
                        || _spinnerResidenciaPos < 0 || _spinnerFormaPPos < 0){
                    // This return happens before any dialog is opened or any task is started, so
                    // there is nothing to close.
                    Toast.makeText(getApplicationContext(), "Faltan catálogos por cargar", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Example: when spinnerTipo shows the SIN ASIGNAR item that follows n catalog
                // rows, its position is n and tipo_array.get(n) returns "0".
                String _tipo_id = tipo_array.get(_spinnerTipoPos);
                String _tipo_empresa_id = tipo_empresa_array.get(_spinnerTipoEmpresaPos);
                String _estado_id = estado_array.get(_spinnerEstadoPos);
                String _residencia_id = residencia_array.get(_spinnerResidenciaPos);
                String _formap_id = formap_array.get(_spinnerFormaPPos);

                // Activo is sent as the string "1" or "0", the same values the code 9 branch reads
                // back to set the checkbox.
                String _checkBoxActivo = "0";
                if(checkBoxActivo.isChecked()){
                    _checkBoxActivo= "1";
                }

                // Only Nombre and Alias are required. The catalog check above runs first, so a
                // missing catalog is reported before missing names.
                if (_edtNombre.isEmpty() || _edtAlias.isEmpty()){
                    Toast.makeText(getApplicationContext(), "Faltan campos por llenar Nombre y Alias", Toast.LENGTH_SHORT).show();
                }else{

                    // Both branches send the same fields to the same URL with code 6. Only the
                    // last argument differs: the intent's basedatos for a new supplier, and bdp
                    // for an edit. No separate action flag is sent, and the folio text goes out as
                    // Empresa in both cases.
                    if (empre.equals("0")){
                        // This dialog is closed in onPostExecute, by the aux 7 branch when the
                        // save failed or by the final branch after a reply was read.
                        DialogUtils.showProgressDialog(activity,  "Cargando", "Espera por favor...");

                        //Se crea el Objeto de ObtenerWebService
                        hiloconexion = new ObtenerWebService();

                        // usuario, taken from the intent, is sent as Creo in both modes.
                        hiloconexion.execute(crea_actualizar,"6",
                                _edtFolio,
                                _tipo_id,
                                _edtRFC,
                                _edtAlias,
                                _checkBoxActivo,
                                _edtRepresentante,
                                _edtTelefono,
                                _tipo_empresa_id,
                                _edtCorreo,
                                _edtCalle,
                                _edtNumE,
                                _edtColonia,
                                _edtCodigoP,
                                _edtLocalidad,
                                _edtMunicipio,
                                _estado_id,
                                _edtPais,
                                usuario,
                                _edtNombre,
                                _edtEntreCalles,
                                _edtReferencia,
                                _edtNumI,
                                _edtCuentaP,
                                _residencia_id,
                                _edtNumRegFis,
                                _formap_id,
                                basedatos

                        );

                    }else {
                        DialogUtils.showProgressDialog(activity,  "Cargando", "Espera por favor...");

                        //Se crea el Objeto de ObtenerWebService
                        hiloconexion = new ObtenerWebService();

                        hiloconexion.execute(crea_actualizar,"6",
                                _edtFolio,
                                _tipo_id,
                                _edtRFC,
                                _edtAlias,
                                _checkBoxActivo,
                                _edtRepresentante,
                                _edtTelefono,
                                _tipo_empresa_id,
                                _edtCorreo,
                                _edtCalle,
                                _edtNumE,
                                _edtColonia,
                                _edtCodigoP,
                                _edtLocalidad,
                                _edtMunicipio,
                                _estado_id,
                                _edtPais,
                                usuario,
                                _edtNombre,
                                _edtEntreCalles,
                                _edtReferencia,
                                _edtNumI,
                                _edtCuentaP,
                                _residencia_id,
                                _edtNumRegFis,
                                _formap_id,
                                bdp

                        );
                    }

                }
            }
        });

        // Leaves the form without sending anything; unsaved edits are lost.
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                return;
            }
        });

        btnhome_pro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                return;
            }
        });

    }



    //Metodos que se sobrescriben
    @Override
    public void onBackPressed() {
        // Back moves from Factura to Dirección to General, and leaves the screen only from tab 0.
        // super.onBackPressed is not called, so finish() is the only way back leaves here.
        if(principal.getCurrentTab() == 2){//ir hacia atras
            principal.setCurrentTab(1);
        }else if(principal.getCurrentTab() == 1){
            principal.setCurrentTab(0);
        }else if(principal.getCurrentTab() == 0){
            finish();
        }
    }

    /**
     * Each instance handles one request. params[0] is the URL and params[1] is a numeric code as a
     * string, parsed with Integer.parseInt at every test, so a non-numeric code throws
     * NumberFormatException on the background thread. As a non-static inner class it adds directly
     * to the activity's ID lists and later sets its views. Its own int aux, which hides the
     * activity's String aux, carries the outcome: 1 to 5 for catalogs, 7 for a failed save, 8 and
     * 9 for loads, 10 for a read save reply, and 0 for a failed load.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {

        //general guarda las descripciones de los spinners y los datos de getbyid
        int aux;
        /**
         * general is replaced on each successful reply. For catalogs it holds the descriptions and
         * becomes the adapter's item list; for code 9 it holds the 25 record values read back by
         * index.
         */
        ArrayList<String> general;

        /**
         * Each adapter is built on the background thread but attached to its spinner only in
         * onPostExecute, on the main thread. A task builds at most one of them, the one that
         * matches its code.
         */
        ArrayAdapter<String> tipo_adap;
        ArrayAdapter<String> tipo_empresa_adap;
        ArrayAdapter<String> estado_adap;
        ArrayAdapter<String> residencia_adap;
        ArrayAdapter<String> formap_adap;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // devuelve is what onPostExecute receives as cadena. It stays empty for catalog and
            // record loads and for failures, and holds text from the server only for codes 6 and
            // 8.
            String cadena = params[0];
            URL url = null; // Url de donde queremos obtener información
            String devuelve = "";

            // Each catalog branch handles only an HTTP 200 reply. Any other status, an I/O error
            // or a JSON error leaves aux at 0, which sends onPostExecute to its closing branch.
            // The body lines are joined without separators, which does not change the JSON they
            // contain.
            if (Integer.parseInt(params[1]) == 1){ //GET TIPO
                try {
                    url = new URL(cadena);
                    HttpURLConnection connection =(HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    // Catalog and record loads set only a User-Agent header and keep the
                    // connection's default GET method.
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK){
                        BufferedInputStream in = new BufferedInputStream(connection.getInputStream());  // preparo la cadena de entrada
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));  // la introduzco en un BufferedReader

                        // El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                        // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                        // StringBuilder.
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);        // Paso toda la entrada al StringBuilder
                        }

                        //Creamos un objeto JSONObject para poder acceder a los atributos (campos) del objeto.
                        JSONObject respuestaJSON = new JSONObject(result.toString());   //Creo un JSONObject a partir del StringBuilder
                        //Accedemos al valor del campo estado de la respuesta.
                        String resultJSON = respuestaJSON.getString("estado");

                        JSONArray jsonArray = respuestaJSON.getJSONArray("Tipo");
                        general = new ArrayList<>();

                        // The ID and the description of the same element are added in step, so
                        // list index i and spinner position i refer to the same catalog row.
                        for (int x =0; x<jsonArray.length(); x++){
                            tipo_array.add(jsonArray.getJSONObject(x).getString("ID"));
                            general.add(jsonArray.getJSONObject(x).getString("Descripcion"));
                        }

                        // The extra pair is appended after the loop. With 4 catalog rows, SIN
                        // ASIGNAR sits at position 4 and maps to ID "0"; with none, it is the only
                        // item.
                        tipo_array.add("0");
                        general.add("SIN ASIGNAR");

                        // spinner_item_datos is the row layout. The adapter is given general, so
                        // the spinner shows the descriptions built just above.
                        tipo_adap = new ArrayAdapter <String> (getApplicationContext(),R.layout.spinner_item_datos,general);

                        aux =1;

                        devuelve = "";

                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }else if(Integer.parseInt(params[1]) == 2){ //GET _TIPO_EMPRESA
                try {
                    url = new URL(cadena);
                    HttpURLConnection connection =(HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK){
                        BufferedInputStream in = new BufferedInputStream(connection.getInputStream());  // preparo la cadena de entrada
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));  // la introduzco en un BufferedReader

                        // El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                        // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                        // StringBuilder.
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);        // Paso toda la entrada al StringBuilder
                        }

                        //Creamos un objeto JSONObject para poder acceder a los atributos (campos) del objeto.
                        JSONObject respuestaJSON = new JSONObject(result.toString());   //Creo un JSONObject a partir del StringBuilder
                        //Accedemos al valor del campo estado de la respuesta.
                        String resultJSON = respuestaJSON.getString("estado");

                        // Tipo_Empresa gets no SIN ASIGNAR item. An empty array leaves this
                        // spinner with no items and a selected position of -1, which blocks
                        // saving.
                        JSONArray jsonArray = respuestaJSON.getJSONArray("Tipo_Empresa");
                        general = new ArrayList<>();

                        for (int i =0; i<jsonArray.length(); i++){
                            tipo_empresa_array.add(jsonArray.getJSONObject(i).getString("ID"));
                            general.add(jsonArray.getJSONObject(i).getString("Descripcion"));
                        }

                        tipo_empresa_adap = new ArrayAdapter <String> (getApplicationContext(),R.layout.spinner_item_datos,general);

                        aux =2;

                        devuelve = "";

                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if (Integer.parseInt(params[1]) == 3){ //GET ESTADO
                try {
                    url = new URL(cadena);
                    HttpURLConnection connection =(HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK){
                        BufferedInputStream in = new BufferedInputStream(connection.getInputStream());  // preparo la cadena de entrada
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));  // la introduzco en un BufferedReader

                        // El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                        // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                        // StringBuilder.
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);        // Paso toda la entrada al StringBuilder
                        }

                        //Creamos un objeto JSONObject para poder acceder a los atributos (campos) del objeto.
                        JSONObject respuestaJSON = new JSONObject(result.toString());   //Creo un JSONObject a partir del StringBuilder
                        //Accedemos al valor del campo estado de la respuesta.
                        String resultJSON = respuestaJSON.getString("estado");

                        // Like Tipo, Estado ends with the "0" / SIN ASIGNAR pair, so a stored "0"
                        // can be selected when a record is loaded.
                        JSONArray jsonArray = respuestaJSON.getJSONArray("Estado");
                        general = new ArrayList<>();

                        for (int p =0; p<jsonArray.length(); p++){
                            estado_array.add(jsonArray.getJSONObject(p).getString("ID"));
                            general.add(jsonArray.getJSONObject(p).getString("Descripcion"));
                        }

                        estado_array.add("0");
                        general.add("SIN ASIGNAR");

                        estado_adap = new ArrayAdapter <String> (getApplicationContext(),R.layout.spinner_item_datos,general);

                        aux =3;

                        devuelve = "";

                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (Integer.parseInt(params[1]) == 4){ //GET RESIDENCIA
                try {
                    url = new URL(cadena);
                    HttpURLConnection connection =(HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK){
                        BufferedInputStream in = new BufferedInputStream(connection.getInputStream());  // preparo la cadena de entrada
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));  // la introduzco en un BufferedReader

                        // El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                        // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                        // StringBuilder.
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);        // Paso toda la entrada al StringBuilder
                        }

                        //Creamos un objeto JSONObject para poder acceder a los atributos (campos) del objeto.
                        JSONObject respuestaJSON = new JSONObject(result.toString());   //Creo un JSONObject a partir del StringBuilder
                        //Accedemos al valor del campo estado de la respuesta.
                        String resultJSON = respuestaJSON.getString("estado");

                        JSONArray jsonArray = respuestaJSON.getJSONArray("Residencia");
                        general = new ArrayList<>();

                        for (int q =0; q<jsonArray.length(); q++){
                            // Residencia rows are stored by Clave rather than ID. That Clave is
                            // the value the save sends as ResidenciaFiscal and the one the code 9
                            // branch compares against.
                            residencia_array.add(jsonArray.getJSONObject(q).getString("Clave"));
                            general.add(jsonArray.getJSONObject(q).getString("Descripcion"));
                        }

                        residencia_adap = new ArrayAdapter <String> (getApplicationContext(),R.layout.spinner_item_datos,general);

                        aux =4;

                        devuelve = "";

                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if (Integer.parseInt(params[1]) == 5){ //GET FORMAP
                try {
                    url = new URL(cadena);
                    HttpURLConnection connection =(HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK){
                        BufferedInputStream in = new BufferedInputStream(connection.getInputStream());  // preparo la cadena de entrada
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));  // la introduzco en un BufferedReader

                        // El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                        // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                        // StringBuilder.
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);        // Paso toda la entrada al StringBuilder
                        }

                        //Creamos un objeto JSONObject para poder acceder a los atributos (campos) del objeto.
                        JSONObject respuestaJSON = new JSONObject(result.toString());   //Creo un JSONObject a partir del StringBuilder
                        //Accedemos al valor del campo estado de la respuesta.
                        String resultJSON = respuestaJSON.getString("estado");

                        JSONArray jsonArray = respuestaJSON.getJSONArray("FormaP");
                        general = new ArrayList<>();

                        for (int n =0; n<jsonArray.length(); n++){
                            // FormaP also stores Clave, which is sent as Forma_Pago and matched
                            // when a record is loaded.
                            formap_array.add(jsonArray.getJSONObject(n).getString("Clave"));
                            general.add(jsonArray.getJSONObject(n).getString("Descripcion"));
                        }

                        formap_adap = new ArrayAdapter <String> (getApplicationContext(),R.layout.spinner_item_datos,general);

                        aux =5;

                        devuelve = "";

                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if (Integer.parseInt(params[1]) == 6){ //crear o actualizar proveedor - post
                    // aux is set to 7 before the request. It stays 7 when the status is not 200,
                    // on an I/O or JSON error, or when the reply has no cliente array, and
                    // onPostExecute then reports that the supplier was not saved.
                    aux = 7;

                    try {
                        url = new URL(cadena);
                        HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                        urlConnection.setDoInput(true);
                        // setDoOutput(true) makes HttpURLConnection send the request as POST. The
                        // body is the JSON object built below, written in UTF-8 to match the
                        // Content-Type header.
                        urlConnection.setDoOutput(true);
                        urlConnection.setUseCaches(false);
                        urlConnection.setRequestProperty("Content-Type", "application/json");
                        urlConnection.setRequestProperty("Accept", "application/json");

                        // All request properties above must be set before connect(); setting one
                        // afterwards throws IllegalStateException.
                        urlConnection.connect();

                        JSONObject jsonProveedor = new JSONObject();

                        // params[2] through params[28] are read by position, in the exact order
                        // the save handler passes them. For example, params[2] is the folio text
                        // sent as Empresa, params[19] is usuario sent as Creo, and params[28] is
                        // the database name.
                        jsonProveedor.put("Empresa", params[2]);
                        jsonProveedor.put("Tipo", params[3]);
                        jsonProveedor.put("RFC", params[4]);
                        jsonProveedor.put("Alias", params[5]);
                        jsonProveedor.put("Activo", params[6]);
                        jsonProveedor.put("Representante", params[7]);
                        jsonProveedor.put("Telefono", params[8]);
                        jsonProveedor.put("Tipo_Empresa", params[9]);
                        jsonProveedor.put("Correo", params[10]);
                        jsonProveedor.put("Fis_Calle", params[11]);
                        jsonProveedor.put("Fis_NoExterior", params[12]);
                        jsonProveedor.put("Fis_Colonia", params[13]);
                        jsonProveedor.put("Fis_CodigoPostal", params[14]);
                        jsonProveedor.put("Fis_Localidad", params[15]);
                        jsonProveedor.put("Fis_Municipio", params[16]);
                        jsonProveedor.put("Fis_Estado", params[17]);
                        jsonProveedor.put("Fis_Pais", params[18]);
                        jsonProveedor.put("Creo", params[19]);
                        jsonProveedor.put("Nombre", params[20]);
                        jsonProveedor.put("Entre_Calles", params[21]);
                        jsonProveedor.put("Referencia", params[22]);
                        jsonProveedor.put("Fis_NoInterior", params[23]);
                        jsonProveedor.put("Cuenta_Pago", params[24]);
                        jsonProveedor.put("ResidenciaFiscal", params[25]);
                        jsonProveedor.put("NumRegIdTrib", params[26]);
                        jsonProveedor.put("Forma_Pago", params[27]);
                        jsonProveedor.put("basedatos", params[28]);

                        OutputStream os = urlConnection.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                        writer.write(jsonProveedor.toString());
                        writer.flush();
                        writer.close();


                        // Reading the response code completes the exchange after the body has been
                        // flushed and the writer closed.
                        int respuesta = urlConnection.getResponseCode();

                        StringBuilder result = new StringBuilder();

                        if (respuesta == HttpURLConnection.HTTP_OK){

                            // El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                            // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                            // StringBuilder.
                            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                            String line;
                            while ((line = reader.readLine()) != null) {
                                result.append(line);        // Paso toda la entrada al StringBuilder
                            }

                            //Creamos un objeto JSONObject para poder acceder a los atributos (campos) del objeto.
                            JSONObject respuestaJSON = new JSONObject(result.toString());   //Creo un JSONObject a partir del StringBuilder

                            // recorresmos el jsonarray
                            JSONArray jsonArray = respuestaJSON.getJSONArray("cliente");

                            // Each element overwrites devuelve, so only the last element's
                            // Resultado reaches the toast. An empty cliente array still leads to
                            // aux 10, and the toast then shows empty text.
                            for (int i =0; i<jsonArray.length(); i++){
                                devuelve = jsonArray.getJSONObject(i).getString("Resultado");
                            }

                            // onPostExecute has no branch of its own for 10. The value falls into
                            // the final branch, which closes the dialog, shows devuelve and closes
                            // the form.
                            aux= 10;

                        }

                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

            }else if(Integer.parseInt(params[1]) == 8){ //METODO GET UTILIDAD
                try {
                    url = new URL(cadena);
                    HttpURLConnection connection =(HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK){
                        BufferedInputStream in = new BufferedInputStream(connection.getInputStream());  // preparo la cadena de entrada
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));  // la introduzco en un BufferedReader

                        // El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                        // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                        // StringBuilder.
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);        // Paso toda la entrada al StringBuilder
                        }

                        //Creamos un objeto JSONObject para poder acceder a los atributos (campos) del objeto.
                        JSONObject respuestaJSON = new JSONObject(result.toString());   //Creo un JSONObject a partir del StringBuilder
                        //Accedemos al valor del campo estado de la respuesta.
                        String resultJSON = respuestaJSON.getString("estado");

                        JSONArray jsonArray = respuestaJSON.getJSONArray("Utilidad");
                        general = new ArrayList<>();

                        for (int i =0; i<jsonArray.length(); i++){
                            devuelve = jsonArray.getJSONObject(i).getString("Utilidad");
                        }

                        aux =8;

                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }else if(Integer.parseInt(params[1]) == 9){ //GET BY ID

                try {
                    url = new URL(cadena);
                    HttpURLConnection connection =(HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK){
                        BufferedInputStream in = new BufferedInputStream(connection.getInputStream());  // preparo la cadena de entrada
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));  // la introduzco en un BufferedReader

                        // El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                        // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                        // StringBuilder.
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);        // Paso toda la entrada al StringBuilder
                        }

                        //Creamos un objeto JSONObject para poder acceder a los atributos (campos) del objeto.
                        JSONObject respuestaJSON = new JSONObject(result.toString());   //Creo un JSONObject a partir del StringBuilder

                        // The record reply must contain an Empresa array. Each element adds 25
                        // values in the fixed order below, and onPostExecute reads indexes 0 to
                        // 24, so only the first element appears on the form. Any change to this
                        // order needs the same change to the get(i) calls there.
                        JSONArray jsonArray = respuestaJSON.getJSONArray("Empresa");
                        general = new ArrayList<>();

                        for (int i =0; i<jsonArray.length(); i++){

                            general.add(jsonArray.getJSONObject(i).getString("ID"));
                            general.add(jsonArray.getJSONObject(i).getString("Alias"));
                            general.add(jsonArray.getJSONObject(i).getString("Nombre"));
                            general.add(jsonArray.getJSONObject(i).getString("Tipo_Empresa"));
                            general.add(jsonArray.getJSONObject(i).getString("Activo"));
                            general.add(jsonArray.getJSONObject(i).getString("Tipo"));
                            general.add(jsonArray.getJSONObject(i).getString("Representante"));
                            general.add(jsonArray.getJSONObject(i).getString("Telefono"));
                            general.add(jsonArray.getJSONObject(i).getString("Correo"));
                            general.add(jsonArray.getJSONObject(i).getString("Fis_Calle"));
                            general.add(jsonArray.getJSONObject(i).getString("Entre_Calles"));
                            general.add(jsonArray.getJSONObject(i).getString("Fis_NoInterior"));
                            general.add(jsonArray.getJSONObject(i).getString("Fis_NoExterior"));
                            general.add(jsonArray.getJSONObject(i).getString("Fis_CodigoPostal"));
                            general.add(jsonArray.getJSONObject(i).getString("Referencia"));
                            general.add(jsonArray.getJSONObject(i).getString("Fis_Colonia"));
                            general.add(jsonArray.getJSONObject(i).getString("Fis_Localidad"));
                            general.add(jsonArray.getJSONObject(i).getString("Fis_Municipio"));
                            general.add(jsonArray.getJSONObject(i).getString("Fis_Pais"));
                            general.add(jsonArray.getJSONObject(i).getString("Fis_Estado"));
                            general.add(jsonArray.getJSONObject(i).getString("RFC"));
                            general.add(jsonArray.getJSONObject(i).getString("NumRegIdTrib"));
                            general.add(jsonArray.getJSONObject(i).getString("ResidenciaFiscal"));
                            general.add(jsonArray.getJSONObject(i).getString("Forma_Pago"));
                            general.add(jsonArray.getJSONObject(i).getString("Cuenta_Pago"));

                        }

                        // aux becomes 9 only after every key has been read. A missing key throws
                        // JSONException before this line and leaves aux at 0, so the form closes
                        // instead of filling.
                        aux =9;

                        devuelve = "";

                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                // Any code other than 1 to 6, 8 or 9 does no network work and returns null. aux
                // stays 0, so onPostExecute takes its final branch with a null cadena.
                return null;
            }
            return devuelve;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Runs on the main thread with devuelve as cadena, so views and spinners are changed only
         * here. The branches are chosen by this task's aux, not by the request code.
         */
        @Override
        protected void onPostExecute(final String cadena) {

            if (aux==1){
                spinnerTipo.setAdapter(tipo_adap);
            }else if (aux==2){
                spinnerTipoEmpresa.setAdapter(tipo_empresa_adap);
            }else if (aux==3){
                spinnerEstado.setAdapter(estado_adap);
            }else if (aux==4){
                spinnerResidencia.setAdapter(residencia_adap);
            }else if (aux==5){
                spinnerFormaP.setAdapter(formap_adap);
            }else if (aux==6){
                Toast.makeText(getApplicationContext(), cadena, Toast.LENGTH_SHORT).show();
                finish();
            }else if (aux==7){
                DialogUtils.dismissProgressDialog(activity);
                Toast.makeText(getApplicationContext(), "No se pudo guardar el proveedor", Toast.LENGTH_SHORT).show();
            }else if (aux==8){
                DialogUtils.dismissProgressDialog(activity);
            }else if (aux==9){

                // Indexes follow the order in which doInBackground added the values. Index 0 is
                // the ID and is not shown, 1 is Alias and 2 is Nombre. If the Empresa array was
                // empty, general is empty and this first get throws IndexOutOfBoundsException.
                edtAlias.setText(general.get(1));
                edtNombre.setText(general.get(2));

                String _tipo_empresa = general.get(3);
                _tipo_empresa = _tipo_empresa.trim();
                int tamano = tipo_empresa_array.size();


                // Finds the first index whose trimmed ID equals the trimmed stored value; setting
                // i beyond the size ends the loop after a match. Example: tipo_empresa_array
                // ["3","5","8"] with stored " 5" selects position 1. Without a match the spinner
                // stays on its current item.
                for (int i=0; i<tamano; i++) {
                    String _id_da = tipo_empresa_array.get(i);
                    _id_da = _id_da.trim();

                    if (_tipo_empresa.equals(_id_da)){
                        spinnerTipoEmpresa.setSelection(i);
                        i = tamano + 1;
                    }
                }

                String checkbox = general.get(4);
                // Only the exact string "1" checks the box; any other value, including "true",
                // clears it.
                if (checkbox.equals("1")){
                    checkBoxActivo.setChecked(true);
                }else{
                    checkBoxActivo.setChecked(false);
                }

                String _idtipo = general.get(5);
                _idtipo = _idtipo.trim();
                int tamano2 = tipo_array.size();

                // Same search against tipo_array. A stored "0" lands on the SIN ASIGNAR item
                // appended after the catalog rows.
                for (int i=0; i<tamano2; i++){
                    String id_2 = tipo_array.get(i);
                    id_2 = id_2.trim();

                    if (_idtipo.equals(id_2)){
                        spinnerTipo.setSelection(i);
                        i = tamano2+1;
                    }
                }
                edtRepresentante.setText(general.get(6));
                edtTelefono.setText(general.get(7));
                edtCorreo.setText(general.get(8));
                edtCalle.setText(general.get(9));
                edtEntreCalles.setText(general.get(10));
                // Index 11 is the interior number and 12 the exterior, matching the order
                // Fis_NoInterior then Fis_NoExterior in doInBackground. The form's own field order
                // does not follow the index order.
                edtNumI.setText(general.get(11));
                edtNumE.setText(general.get(12));
                edtCodigoP.setText(general.get(13));
                edtReferencia.setText(general.get(14));
                edtColonia.setText(general.get(15));
                edtLocalidad.setText(general.get(16));
                edtMunicipio.setText(general.get(17));
                edtPais.setText(general.get(18));

                String _fis_estado = general.get(19);
                _fis_estado = _fis_estado.trim();
                int tamano3 = estado_array.size();

                // The Estado search can also match "0" against its appended SIN ASIGNAR item.
                for (int i=0; i<tamano3; i++){
                    String id3 = estado_array.get(i);
                    id3 = id3.trim();

                    if (_fis_estado.equals(id3)){
                        spinnerEstado.setSelection(i);
                        i = tamano3+1;
                    }
                }
                edtRFC.setText(general.get(20));
                edtNumRegFis.setText(general.get(21));

                String _residencia = general.get(22);
                _residencia = _residencia.trim();
                int tamano4 = residencia_array.size();

                // The stored ResidenciaFiscal is compared with the Clave values kept in
                // residencia_array.
                for (int i=0; i<tamano4; i++){
                    String id4 = residencia_array.get(i);
                    id4 = id4.trim();

                    if (_residencia.equals(id4)){
                        spinnerResidencia.setSelection(i);
                        i = tamano4+1;
                    }
                }

                String _formap = general.get(23);
                _formap = _formap.trim();
                int tamano5 = formap_array.size();

                // The stored Forma_Pago is compared with the Clave values kept in formap_array;
                // the search works the same way as for Tipo_Empresa above.
                for (int i=0; i<tamano5; i++){
                    String id5 = formap_array.get(i);
                    id5 = id5.trim();

                    if (_formap.equals(id5)){
                        spinnerFormaP.setSelection(i);
                        i = tamano5+1;
                    }
                }
                // Index 24 is the last of the 25 values; index 0, the ID, is the only value not
                // copied to the form.
                edtCuentaP.setText(general.get(24));

                DialogUtils.dismissProgressDialog(activity);

            }else{
                // Reached with aux 0 when a load request failed, and with aux 10 after a successful
                // save. A failed catalog or record load therefore also closes the form, and the
                // toast shows "" for a failure or the server's Resultado for a save.
                DialogUtils.dismissProgressDialog(activity);
                Toast.makeText(getApplicationContext(), cadena, Toast.LENGTH_SHORT).show();
                finish();
            }

        }

        /**
         * Only the superclass behavior runs here. A cancelled task never reaches onPostExecute, so
         * none of the branches above would run for it.
         */
        @Override
        protected void onCancelled(String cadena) {
            super.onCancelled(cadena);
        }
    }

}
