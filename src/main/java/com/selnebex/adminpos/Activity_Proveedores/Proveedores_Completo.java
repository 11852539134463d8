/*
 * Shows a three-tab form (General, Dirección, Factura) for one supplier, fills its spinners from
 * five catalog web services and posts the whole record as JSON to a save service. onCreate starts
 * every request through the inner AsyncTask, choosing what each does by a mode number passed as
 * its second argument, and also starts a fetch of the existing supplier when an "ID" extra is
 * present. Each catalog download appends to an activity-level list of IDs kept in the same order
 * as the spinner entries. onPostExecute uses those lists both to select the loaded supplier's
 * values and, when saving, to turn spinner positions back into IDs. The save button checks that
 * every catalog has loaded and that Nombre and Alias are filled before posting, and the screen
 * closes once the server returns its result list.
 */
package com.selnebex.adminpos.Activity_Proveedores;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selnebex.adminpos.ApartadoRegistro.Proveedores.ActivityProveedores;
import com.selnebex.adminpos.R;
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
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all form state; the inner task class reads and writes these fields directly, so list
 * contents and the progress reference can change whenever a task finishes.
 */
public class Proveedores_Completo extends AppCompatActivity  {

    /*****Argumentos enviados por la vista anterior***********/
    String aux;
    String Usuario;
    /**
     * User name taken from the intent; every save sends it as the Creo value.
     */
    String usuario;
    String id_2;
    /**
     * Supplier key: the first part of the ID extra when editing, or "0" for a new supplier. It is
     * shown in the Folio field and decides which database name a save sends.
     */
    String empre;
    /**
     * Second part of the ID extra, after the ", " separator.
     */
    String nomb;
    /**
     * Database name from the intent; only saves of a new supplier send it.
     */
    String basedatos;
    /**
     * Database name read from ActivityProveedores when editing; the fetch by ID and saves of an
     * existing supplier use it.
     */
    String bdp;
    String titulo2;

    /**
     * Label for the save button, "Guardar" or "Actualizar", depending on whether an ID extra was
     * received.
     */
    String cambiar;


    /**
     * Tabs 0 to 2; onBackPressed walks back through them before closing the screen.
     */
    TabHost principal;
    /**********Variables EditText**************/
    EditText edtFolio, edtAlias, edtNombre, edtRepresentante, edtTelefono, edtCorreo, edtCalle, edtEntreCalles,
            edtNumE, edtNumI, edtCodigoP, edtReferencia, edtColonia, edtLocalidad, edtMunicipio, edtPais,
            edtRFC, edtNumRegFis, edtCuentaP;

    /**********Variables Spinner**************/
    Spinner spinnerTipo,spinnerTipoEmpresa,spinnerEstado,spinnerResidencia,spinnerFormaP;

    /**********Variables Buttons**************/
    Button btnGuardar, btnCancelar,btnhome_pro;

    TextView tv_titulo_pro;

    /**********Variables CheckBox**************/
    CheckBox checkBoxActivo;


    /*****Servicios web********/
    String get_tipo ="https://www.servicios-pos.example/wbs/select_tipo_proveedor.php";
    String get_tipo_empresa ="https://www.servicios-pos.example/wbs/select_tipo_empresa.php";
    String get_estado ="https://www.servicios-pos.example/wbs/select_estado.php";
    String get_residencia ="https://www.servicios-pos.example/wbs/select_residencia.php";
    String get_formap ="https://www.servicios-pos.example/wbs/select_formap.php";
    /**
     * Only this URL gets query parameters appended, in onCreate. The catalog URLs are requested as
     * they stand.
     */
    String GET_BY_ID ="https://www.servicios-pos.example/wbs/select_id_proveedores.php";
    /**
     * New and existing suppliers are both saved through this one URL; only the Empresa value and
     * the database name differ between the two cases.
     */
    String crea_actualizar ="https://www.servicios-pos.example/wbs/crea_actualiza_proveedor.php";


    /**
     * Holds only the most recent task assigned to it; the other catalog tasks are started without
     * keeping a reference.
     */
    ObtenerWebService hiloconexion;

    /**
     * Shared by every task; each dismiss() in onPostExecute acts on whichever dialog this field
     * points to at that moment.
     */
    ProgressDialog progress;

    //Array spinner
    ArrayList<String> tipo_array=new ArrayList<String>();
    /**
     * Each list holds catalog IDs (or Clave values) in the same order as the descriptions shown in
     * its spinner, so a spinner position indexes straight into it. The lists are only appended to
     * and never cleared. Tipo and Estado get an extra trailing "0" paired with SIN ASIGNAR; the
     * other three lists do not.
     */
    ArrayList<String> tipo_empresa_array=new ArrayList<String>();
    ArrayList<String> estado_array=new ArrayList<String>();
    ArrayList<String> residencia_array=new ArrayList<String>();
    ArrayList<String> formap_array=new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proveedores__completo);

        /******Recibimos Argumentos*****/
        usuario = getIntent().getExtras().getString("usuario");
        basedatos = getIntent().getExtras().getString("basedatos");
        Usuario=usuario;
        // Read before the hasExtra check, so for a new supplier aux stays null and is split only
        // inside the branch below.
        aux = getIntent().getExtras().getString("ID");


        // The tasks start before the views are looked up. This works because onPostExecute runs on
        // the main thread after onCreate returns. execute() runs tasks one after another on
        // AsyncTask's serial executor in the order they were started, so the ID lists are filled
        // before the supplier fetched below is matched against them.
        hiloconexion = new ObtenerWebService();
        hiloconexion.execute(get_tipo,"1");
        new ObtenerWebService().execute(get_tipo_empresa,"2");
        new ObtenerWebService().execute(get_estado,"3");
        new ObtenerWebService().execute(get_residencia,"4");
        new ObtenerWebService().execute(get_formap,"5");


        if(getIntent().hasExtra("ID")){


            // Expects "empresa, nombre"; for example "15, Papelera" gives empre "15" and nomb
            // "Papelera". A value without ", " has no second part, and parts[1] then throws.
            String parts[]=aux.split(", ");
            empre=parts[0];
            nomb=parts[1];
            bdp=ActivityProveedores.basedatos;
            cambiar="Actualizar";
            titulo2="Actualizar proveedor";

            // Mode 9 fetch with the key and the database and estado values held by
            // ActivityProveedores; its reply fills the form in onPostExecute after the five
            // catalog tasks started above.
            new ObtenerWebService().execute(GET_BY_ID+"?Empresa="+empre+"&basedatos="+bdp+"&estado="+ActivityProveedores.estado,"9");

        }else{
            // "0" marks a new supplier: it appears in Folio, is sent as Empresa and makes the save
            // use basedatos.
            empre="0";
            cambiar="Guardar";
            titulo2="Nuevo proveedor";
        }

        principal = (TabHost) findViewById(R.id.host);

        /***********Variables EditText**************/
        edtFolio = findViewById(R.id.edtFolio);
        edtAlias = findViewById(R.id.edtAlias);
        edtNombre = findViewById(R.id.edtNombre);
        spinnerTipo = findViewById(R.id.spinnerTipo);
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

        /***********Variables Botones**************/
        btnGuardar = findViewById(R.id.btnGuardar);
        btnCancelar = findViewById(R.id.btnCancelar);
        btnhome_pro = findViewById(R.id.btnhome_pro);
        tv_titulo_pro= (TextView) findViewById(R.id.tv_titulo_pro);

        btnGuardar.setText(cambiar);


        // Folio is filled from empre, and its text (not empre) is what a save sends as Empresa.
        edtFolio.setText(empre);
        tv_titulo_pro.setText(titulo2);

        // setup() is required before addTab when a TabHost is found by id outside a TabActivity;
        // without it, adding tabs fails.
        principal.setup();

        TabHost.TabSpec tab1 = principal.newTabSpec("Tab1");

        tab1.setContent(R.id.tabc1);

        tab1.setIndicator("General");

        principal.addTab(tab1);

        TabHost.TabSpec tab2 = principal.newTabSpec("Tab2");

        tab2.setContent(R.id.tabc2);

        tab2.setIndicator("Dirección");

        principal.addTab(tab2);

        TabHost.TabSpec tab3 = principal.newTabSpec("Tab3");

        tab3.setContent(R.id.tabc3);

        tab3.setIndicator("Factura");

        principal.addTab(tab3);

        // Shows the loading dialog and closes it at once. This still leaves progress pointing at a
        // dialog object, so dismiss() calls made in onPostExecute by tasks that finish before any
        // save have something to act on.
        barra();
        progress.dismiss();
        progress.dismiss();

        btnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getSelectedItemPosition() returns -1 while a spinner has no adapter or no items,
                // meaning its catalog has not arrived or came back empty. Stopping here keeps the
                // list lookups below in range.
                if(spinnerTipo.getSelectedItemPosition()<0||spinnerTipoEmpresa.getSelectedItemPosition()<0||spinnerEstado.getSelectedItemPosition()<0
                        ||spinnerResidencia.getSelectedItemPosition()<0||spinnerFormaP.getSelectedItemPosition()<0){
                    Toast.makeText(getApplicationContext(),"Faltan catálogos por cargar",Toast.LENGTH_SHORT).show();
                    return;
                }
                String para1=edtFolio.getText().toString().trim();

                // A position maps straight to an ID; for example, the third entry (position 2)
                // sends tipo_array.get(2), and choosing SIN ASIGNAR sends "0".
                int tipo=spinnerTipo.getSelectedItemPosition();
                String para2=tipo_array.get(tipo);
                String para3=edtRFC.getText().toString().trim();
                String para4=edtAlias.getText().toString().trim();
                String para5;
                // Activo is sent as "1" or "0", the same form that onPostExecute reads back when
                // loading a supplier.
                if (checkBoxActivo.isChecked()){
                    para5=String.valueOf(1);
                }else{
                    para5=String.valueOf(0);
                }
                String para6=edtRepresentante.getText().toString().trim();
                String para7=edtTelefono.getText().toString().trim();
                int tipo_empresa=spinnerTipoEmpresa.getSelectedItemPosition();
                String para8=tipo_empresa_array.get(tipo_empresa);
                String para9=edtCorreo.getText().toString().trim();
                String para10=edtCalle.getText().toString().trim();
                String para11=edtNumE.getText().toString().trim();
                String para12=edtColonia.getText().toString().trim();
                String para13=edtCodigoP.getText().toString().trim();
                String para14=edtLocalidad.getText().toString().trim();
                String para15=edtMunicipio.getText().toString().trim();
                int estado=spinnerEstado.getSelectedItemPosition();
                String para16=estado_array.get(estado);
                String para17=edtPais.getText().toString().trim();
                // The signed-in user is sent as the creator on both new and updated records.
                String para18=usuario;
                String para19=edtNombre.getText().toString().trim();
                String para20=edtEntreCalles.getText().toString().trim();
                String para21=edtReferencia.getText().toString().trim();
                String para22=edtNumI.getText().toString().trim();
                String para23=edtCuentaP.getText().toString().trim();
                int residencia=spinnerResidencia.getSelectedItemPosition();
                String para24=residencia_array.get(residencia);
                String para25=edtNumRegFis.getText().toString().trim();
                int forma_p=spinnerFormaP.getSelectedItemPosition();
                String para26=formap_array.get(forma_p);
                // Only Nombre and Alias are required; every other field may be sent as an empty
                // string.
                if(!para19.isEmpty()&&!para4.isEmpty()){
                    // Both branches send the same request; only the last argument changes,
                    // basedatos from the intent for a new supplier and bdp for an existing one.
                    if(empre.equals("0")){
                        // This dialog is dismissed in onPostExecute; a successful save also
                        // closes the screen.
                        barra();
                        hiloconexion = new ObtenerWebService();
                        // Argument order matters: URL, mode "6", the 26 field values and then the
                        // database name. doInBackground reads them back as strings[2] to
                        // strings[28] and maps each index to one JSON key.
                        hiloconexion.execute(crea_actualizar,"6",para1,para2,para3,para4,para5,para6,para7,para8,para9,para10,
                                            para11,para12,para13,para14,para15,para16,para17,para18,para19,para20,para21,para22,
                                            para23,para24,para25,para26,basedatos);
                    }else{
                        // A new dialog replaces the reference in progress; the save task's
                        // onPostExecute dismisses it on success or failure.
                        barra();

                        hiloconexion = new ObtenerWebService();
                        hiloconexion.execute(crea_actualizar,"6",para1,para2,para3,para4,para5,para6,para7,para8,para9,para10,
                                para11,para12,para13,para14,para15,para16,para17,para18,para19,para20,para21,para22,
                                para23,para24,para25,para26,bdp);

                    }
                }else{
                    Toast.makeText(getApplicationContext(),"Faltan campos por llenar Nombre y Alias",Toast.LENGTH_SHORT).show();

                }
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Leaves without saving; any task still running delivers its onPostExecute to this
                // finished activity.
                finish();
            }
        });
        btnhome_pro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as Cancelar: closes the screen without saving.
                finish();
            }
        });

    }

    /**
     * Creates a new indeterminate dialog on each call and overwrites progress, so later dismiss()
     * calls reach only the newest dialog.
     */
    public void barra(){
        progress = ProgressDialog.show(this, "Cargando",
                "Espera por favor...", true);
    }

    @Override
    public void onBackPressed() {
        // Back moves one tab to the left. Only on the first tab does it close the screen, because
        // super.onBackPressed() is not called.
        if(principal.getCurrentTab()==2){
            principal.setCurrentTab(1);
        }else if(principal.getCurrentTab()==1){
            principal.setCurrentTab(0);
        }else if(principal.getCurrentTab()==0){
            finish();
        }
    }


    /**
     * Inner (non-static) task, so it can fill the activity's lists and spinners. strings[0] is the
     * URL and strings[1] the mode: 1 to 5 are catalogs, 6 is a save, 8 is a utility value and 9 is
     * one supplier. doInBackground leaves its result in task fields and sets aux, and
     * onPostExecute applies them on the UI thread. An AsyncTask runs only once, which is why every
     * request creates a new instance.
     */
    public class ObtenerWebService extends AsyncTask<String,Void,String> {

        // Pedimos datos de la BD por medio del servicio web
        ArrayAdapter<String> tipo_adap;
        /**
         * Built off the UI thread and attached in onPostExecute. A catalog task sets at most one
         * of these, matching its mode.
         */
        ArrayAdapter<String> tipo_empresa_adap;
        ArrayAdapter<String> estado_adap;
        ArrayAdapter<String> residencia_adap;
        ArrayAdapter<String> formap_adap;
        /**
         * For catalog modes, the descriptions shown in the spinner. For mode 9, a flat list of 25
         * values per supplier in a fixed key order.
         */
        ArrayList<String> general;
        /**
         * Separate from the activity's aux field. It stays 0 unless the request succeeds (a save
         * starts it at 7), so any other failure ends in the default branch of onPostExecute.
         */
        int aux;

        @Override
        protected void onPreExecute() {
            // Does nothing beyond the default; the dialog is shown by barra() before a save is
            // started.
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Every mode passes its URL first; the mode number is parsed again in each branch test
            // below.
            String cadena = strings[0];
            URL url = null; // Url de donde queremos obtener información

            /**************************************Traer Tipo***********************************************/
            if (Integer.parseInt(strings[1])==1){
                try {
                    url = new URL(cadena);
                    // The connection is wrapped by Firebase Performance so the request is
                    // measured. With no output set, it is a plain GET.
                    HttpURLConnection connection =(HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    // Any other status skips parsing, leaving aux at 0 and the adapter null.
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(connection.getInputStream());  // preparo la cadena de entrada
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));  // la introduzco en un BufferedReader
                        // El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                        // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                        // StringBuilder.
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);        // Paso toda la entrada al StringBuilder
                        }
                        // Creo un Objeto JSON
                        JSONObject respuestaJSON = new JSONObject(result.toString());   //Creo un JSONObject a partir del StringBuilder y lo parseo.

                        // Accedemos al vector de resultados
                        respuestaJSON.getString("estado");
                        // The getString("estado") result above is discarded, but the call still
                        // throws JSONException when the key is missing, which jumps to the catch
                        // and leaves aux at 0.
                        JSONArray tiposJSON = respuestaJSON.getJSONArray("Tipo");
                        // Vamos obteniendo todos los datos del JSON usando un bucle que se va incrementando.
                        general = new ArrayList<String>();
                        // Appends to the activity's list. For example, a reply with two types
                        // gives tipo_array [id1, id2, "0"] and general [desc1, desc2, SIN ASIGNAR]
                        // after the two lines that follow the loop.
                        for(int i=0; i<tiposJSON.length(); i++){
                            tipo_array.add(tiposJSON.getJSONObject(i).getString("ID"));
                            general.add(tiposJSON.getJSONObject(i).getString("Descripcion"));


                        }
                        // Keeps both lists the same length, so SIN ASIGNAR's ID "0" sits at the
                        // last index, size - 1.
                        tipo_array.add("0");
                        general.add("SIN ASIGNAR");
                        // The application context is enough for an adapter, and it can be used
                        // from this background thread without touching views.
                        tipo_adap=new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item_datos,general);

                        // Set only after the full parse succeeds, so a partial failure never
                        // attaches a half-built adapter.
                        aux=1;
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Catalog modes return "" in every case; cases 1 to 5 ignore s.
                return "";
            }
            /**************************************Tipo Empresa***********************************************/
            else if (Integer.parseInt(strings[1])==2){
                try {
                    url = new URL(cadena);
                    HttpURLConnection connection =(HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(connection.getInputStream());  // preparo la cadena de entrada
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));  // la introduzco en un BufferedReader
                        // El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                        // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                        // StringBuilder.
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);        // Paso toda la entrada al StringBuilder
                        }
                        // Creo un Objeto JSON
                        JSONObject respuestaJSON = new JSONObject(result.toString());   //Creo un JSONObject a partir del StringBuilder y lo parseo.

                        // Accedemos al vector de resultados
                        respuestaJSON.getString("estado");
                        // Same steps as the Tipo branch, reading the "Tipo_Empresa" array.
                        JSONArray tipoEmpresaJSON = respuestaJSON.getJSONArray("Tipo_Empresa");
                        // Vamos obteniendo todos los datos del JSON usando un bucle que se va incrementando.
                        general = new ArrayList<String>();

                        // No SIN ASIGNAR entry is added here, so after setAdapter the spinner
                        // starts on the first real company type.
                        for(int i=0; i<tipoEmpresaJSON.length(); i++){
                            tipo_empresa_array.add(tipoEmpresaJSON.getJSONObject(i).getString("ID"));
                            general.add(tipoEmpresaJSON.getJSONObject(i).getString("Descripcion"));
                        }
                        tipo_empresa_adap=new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item_datos,general);
                        aux=2;
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // As in the other catalog modes, only aux tells onPostExecute whether this
                // succeeded.
                return "";
            }
            /**************************************Estado***********************************************/
            else if  (Integer.parseInt(strings[1])==3){
                try {
                    url = new URL(cadena);
                    HttpURLConnection connection =(HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(connection.getInputStream());  // preparo la cadena de entrada
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));  // la introduzco en un BufferedReader
                        // El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                        // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                        // StringBuilder.
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);        // Paso toda la entrada al StringBuilder
                        }
                        // Creo un Objeto JSON
                        JSONObject respuestaJSON = new JSONObject(result.toString());   //Creo un JSONObject a partir del StringBuilder y lo parseo.

                        // Accedemos al vector de resultados
                        respuestaJSON.getString("estado");
                        // Same steps as the Tipo branch, reading the "Estado" array.
                        JSONArray estadosJSON = respuestaJSON.getJSONArray("Estado");   // estado es el nombre del campo en el JSON
                        // Vamos obteniendo todos los datos del JSON usando un bucle que se va incrementando.
                        general = new ArrayList<String>();
                        for(int i=0; i<estadosJSON.length(); i++){
                            estado_array.add(estadosJSON.getJSONObject(i).getString("ID"));
                            general.add(estadosJSON.getJSONObject(i).getString("Descripcion"));
                        }
                        // Like Tipo, Estado gets a trailing "0"/SIN ASIGNAR pair, so both lists
                        // keep equal length.
                        estado_array.add("0");
                        general.add("SIN ASIGNAR");
                        estado_adap=new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item_datos,general);
                        aux=3;
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return "";
            }
            /**************************************Residencia Fiscal***********************************************/
            else if   (Integer.parseInt(strings[1])==4){
                try {
                    url = new URL(cadena);
                    HttpURLConnection connection =(HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(connection.getInputStream());  // preparo la cadena de entrada
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));  // la introduzco en un BufferedReader
                        // El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                        // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                        // StringBuilder.
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);        // Paso toda la entrada al StringBuilder
                        }
                        // Creo un Objeto JSON
                        JSONObject respuestaJSON = new JSONObject(result.toString());   //Creo un JSONObject a partir del StringBuilder y lo parseo.

                        // Accedemos al vector de resultados
                        respuestaJSON.getString("estado");
                        // Same steps as the Tipo branch, reading the "Residencia" array.
                        JSONArray residenciaJSON = respuestaJSON.getJSONArray("Residencia");
                        // Vamos obteniendo todos los datos del JSON usando un bucle que se va incrementando.


                        general = new ArrayList<String>();
                        for(int i=0; i<residenciaJSON.length(); i++){
                            // Stores Clave rather than ID; mode 9's ResidenciaFiscal value is
                            // matched against these keys.
                            residencia_array.add(residenciaJSON.getJSONObject(i).getString("Clave"));
                            general.add(residenciaJSON.getJSONObject(i).getString("Descripcion"));
                        }
                        residencia_adap=new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item_datos,general);
                        aux=4;
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return "";
            }
            /**************************************Formas de Pago***********************************************/
            else if   (Integer.parseInt(strings[1])==5){
                try {
                    url = new URL(cadena);
                    HttpURLConnection connection =(HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(connection.getInputStream());  // preparo la cadena de entrada
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));  // la introduzco en un BufferedReader
                        // El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                        // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                        // StringBuilder.
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);        // Paso toda la entrada al StringBuilder
                        }
                        // Creo un Objeto JSON
                        JSONObject respuestaJSON = new JSONObject(result.toString());   //Creo un JSONObject a partir del StringBuilder y lo parseo.

                        // Accedemos al vector de resultados
                        respuestaJSON.getString("estado");
                        // Same steps as the Tipo branch, reading the "FormaP" array.
                        JSONArray formapJSON = respuestaJSON.getJSONArray("FormaP");
                        // Vamos obteniendo todos los datos del JSON usando un bucle que se va incrementando.
                        general = new ArrayList<String>();
                        for(int i=0; i<formapJSON.length(); i++){
                            // Stores Clave; mode 9's Forma_Pago value is matched against these
                            // keys.
                            formap_array.add(formapJSON.getJSONObject(i).getString("Clave"));
                            general.add(formapJSON.getJSONObject(i).getString("Descripcion"));
                        }
                        formap_adap=new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item_datos,general);
                        aux=5;
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return "";
            }
            /**************************************crear o modificar Proveedor***********************************************/
            else if (Integer.parseInt(strings[1])==6){
                aux=7;
                URL url2=null;
                HttpURLConnection connection=null;
                String resultados="";
                try{
                    url2 = new URL(cadena);
                    // Setting doOutput turns the request into a POST once the body is written.
                    connection =(HttpURLConnection) FirebasePerfUrlConnection.instrument(url2.openConnection());
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Accept", "application/json");
                    // The request body must be written after this call and before
                    // getResponseCode(), which sends the request and waits for the reply.
                    connection.connect();

                    //Creo el Objeto JSON
                    JSONObject parametros=new JSONObject();
                    // strings[2] is the Folio text, so Empresa is "0" for a new supplier and the
                    // existing key when editing.
                    parametros.put("Empresa", strings[2]);
                    parametros.put("Tipo", strings[3]);
                    parametros.put("RFC", strings[4]);
                    parametros.put("Alias", strings[5]);
                    parametros.put("Activo", strings[6]);
                    parametros.put("Representante", strings[7]);
                    parametros.put("Telefono", strings[8]);
                    parametros.put("Tipo_Empresa", strings[9]);
                    parametros.put("Correo", strings[10]);
                    parametros.put("Fis_Calle", strings[11]);
                    parametros.put("Fis_NoExterior", strings[12]);
                    parametros.put("Fis_Colonia", strings[13]);
                    parametros.put("Fis_CodigoPostal", strings[14]);
                    parametros.put("Fis_Localidad", strings[15]);
                    parametros.put("Fis_Municipio", strings[16]);
                    parametros.put("Fis_Estado", strings[17]);
                    parametros.put("Fis_Pais", strings[18]);
                    parametros.put("Creo", strings[19]);
                    parametros.put("Nombre", strings[20]);
                    parametros.put("Entre_Calles", strings[21]);
                    parametros.put("Referencia", strings[22]);
                    parametros.put("Fis_NoInterior", strings[23]);
                    parametros.put("Cuenta_Pago", strings[24]);
                    parametros.put("ResidenciaFiscal", strings[25]);
                    parametros.put("NumRegIdTrib", strings[26]);
                    parametros.put("Forma_Pago", strings[27]);
                    // The database name is the last argument passed by the save button, either
                    // basedatos or bdp.
                    parametros.put("basedatos", strings[28]);

                    //Envio del JSON al Servicio Web
                    OutputStream os = connection.getOutputStream();
                    // The JSON is encoded as UTF-8 so accented text in names and addresses reaches
                    // the server intact.
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(parametros.toString());
                    writer.flush();
                    // Closing the writer finishes the body before the response code is requested.
                    writer.close();

                    // Codigo de Respuesta del servidor
                    int respuestaServer= connection.getResponseCode();
                    StringBuilder result=new StringBuilder();

                    if(respuestaServer==HttpURLConnection.HTTP_OK){
                        //Lectura de la información con InputStream
                        BufferedReader reader=new BufferedReader(new InputStreamReader(connection.getInputStream()));

                        String line;
                        while ((line=reader.readLine())!= null){
                            result.append(line);
                        }
                        // Unlike the GET branches, this one reads the stream without a
                        // BufferedInputStream; the result is the same text.
                        JSONObject respuestaJSON =new JSONObject(result.toString());
                        // Expects an array named "cliente" whose items carry "Resultado". If it is
                        // missing, the request returns "" and leaves aux at 7.
                        JSONArray objJson=respuestaJSON.getJSONArray("cliente");

                        // Se queda con el último "Resultado" devuelto
                        for(int i=0; i<objJson.length(); i++){
                            resultados=(objJson.getJSONObject(i).getString("Resultado"));
                        }


                        // Reached only after the result list parses; onPostExecute's default
                        // branch then dismisses the dialog, shows the Resultado text and closes
                        // the screen.
                        aux=10;

                    }else{
                        // A non-200 reply also leaves aux at 7.
                        resultados="";
                    }
                }catch (MalformedURLException e){
                    e.printStackTrace();
                    resultados ="";
                } catch (IOException e){
                    e.printStackTrace();
                    resultados ="";
                } catch (JSONException e) {
                    e.printStackTrace();
                    resultados ="";
                }
                // "" on every failure path; the text is shown in a toast only on success.
                return resultados;
            }
            /**************************************Traer Utilidad de Configuracion General***********************************************/
            else if(Integer.parseInt(strings[1])==8){
                // Mode 8 keeps the last "Utilidad" value of the reply; case 8 only dismisses the
                // dialog and does not read the returned string.
                String resultado="";
                try{
                    url=new URL(cadena);
                    HttpURLConnection connection =(HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta=connection.getResponseCode();
                    StringBuilder result=new StringBuilder();
                    if (respuesta==HttpURLConnection.HTTP_OK){
                        InputStream in = new BufferedInputStream(connection.getInputStream());
                        BufferedReader reader =new BufferedReader(new InputStreamReader(in));
                        String line;
                        while ((line=reader.readLine())!=null){
                            result.append(line);
                        }
                        //creo objeto Json
                        JSONObject respuestaJSON=new JSONObject(result.toString());
                        //Accediendo al vector
                        respuestaJSON.getString("estado");
                        // As in the catalog modes, a missing "estado" key above throws before this
                        // array is read.
                        JSONArray utilidadJSON=respuestaJSON.getJSONArray("Utilidad");
                        //Recorrido
                        general = new ArrayList<String>();
                        for(int i=0; i<utilidadJSON.length(); i++){
                            resultado=(utilidadJSON.getJSONObject(i).getString("Utilidad"));

                        }
                        // Set only when the whole reply parses; any failure leaves aux at 0.
                        aux=8;
                    }else{
                        resultado="";
                    }
                }catch (MalformedURLException e){
                    e.printStackTrace();
                    resultado="";
                }catch (IOException e){
                    e.printStackTrace();
                    resultado="";
                }catch (JSONException e){
                    e.printStackTrace();
                    resultado="";
                }
                return resultado;
            }
            /**************************************Traer Proveedor por ID***********************************************/
            else if(Integer.parseInt(strings[1])==9){
                // resultado is never filled here; the record travels to onPostExecute through
                // general.
                String resultado="";
                try{
                    url=new URL(cadena);
                    HttpURLConnection connection =(HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta=connection.getResponseCode();
                    StringBuilder result=new StringBuilder();
                    if (respuesta==HttpURLConnection.HTTP_OK){
                        InputStream in = new BufferedInputStream(connection.getInputStream());
                        BufferedReader reader =new BufferedReader(new InputStreamReader(in));
                        String line;
                        while ((line=reader.readLine())!=null){
                            result.append(line);
                        }
                        //creo objeto Json
                        JSONObject respuestaJSON=new JSONObject(result.toString());
                        //Accediendo al vector
                        JSONArray proveedorJSON=respuestaJSON.getJSONArray("Empresa");
                        //Recorrido
                        general = new ArrayList<String>();
                        // The key order fixes the indices onPostExecute reads: 0 ID, 1 Alias, 2
                        // Nombre, 3 Tipo_Empresa, 4 Activo, 5 Tipo and so on up to 24 Cuenta_Pago.
                        // A second record would start at index 25 and would not be read.
                        for(int i=0; i<proveedorJSON.length(); i++){
                            general.add(proveedorJSON.getJSONObject(i).getString("ID"));
                            general.add(proveedorJSON.getJSONObject(i).getString("Alias"));
                            general.add(proveedorJSON.getJSONObject(i).getString("Nombre"));
                            general.add(proveedorJSON.getJSONObject(i).getString("Tipo_Empresa"));
                            general.add(proveedorJSON.getJSONObject(i).getString("Activo"));
                            general.add(proveedorJSON.getJSONObject(i).getString("Tipo"));
                            general.add(proveedorJSON.getJSONObject(i).getString("Representante"));
                            general.add(proveedorJSON.getJSONObject(i).getString("Telefono"));
                            general.add(proveedorJSON.getJSONObject(i).getString("Correo"));
                            general.add(proveedorJSON.getJSONObject(i).getString("Fis_Calle"));
                            general.add(proveedorJSON.getJSONObject(i).getString("Entre_Calles"));
                            general.add(proveedorJSON.getJSONObject(i).getString("Fis_NoInterior"));
                            general.add(proveedorJSON.getJSONObject(i).getString("Fis_NoExterior"));
                            general.add(proveedorJSON.getJSONObject(i).getString("Fis_CodigoPostal"));
                            general.add(proveedorJSON.getJSONObject(i).getString("Referencia"));
                            general.add(proveedorJSON.getJSONObject(i).getString("Fis_Colonia"));
                            general.add(proveedorJSON.getJSONObject(i).getString("Fis_Localidad"));
                            general.add(proveedorJSON.getJSONObject(i).getString("Fis_Municipio"));
                            general.add(proveedorJSON.getJSONObject(i).getString("Fis_Pais"));
                            general.add(proveedorJSON.getJSONObject(i).getString("Fis_Estado"));
                            general.add(proveedorJSON.getJSONObject(i).getString("RFC"));
                            general.add(proveedorJSON.getJSONObject(i).getString("NumRegIdTrib"));
                            general.add(proveedorJSON.getJSONObject(i).getString("ResidenciaFiscal"));
                            general.add(proveedorJSON.getJSONObject(i).getString("Forma_Pago"));
                            general.add(proveedorJSON.getJSONObject(i).getString("Cuenta_Pago"));


                        }
                        // A reply with an empty "Empresa" array still reaches this line, leaving
                        // general empty for case 9.
                        aux=9;
                    }else{
                        resultado="";
                    }
                }catch (MalformedURLException e){
                    e.printStackTrace();
                    resultado="";
                }catch (IOException e){
                    e.printStackTrace();
                    resultado="";
                }catch (JSONException e){
                    e.printStackTrace();
                    resultado="";
                }
                return resultado;
            }
            // Reached only by a mode outside 1 to 9 or by mode 7; onPostExecute then gets null and
            // lands in default, because aux is still 0.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Dispatches on the task's aux, not on the mode requested, so a failed request of any
            // mode other than a save lands in default.
            switch(aux){
                // setAdapter makes each spinner show its first entry until case 9 changes the
                // selection.
                case 1: spinnerTipo.setAdapter(tipo_adap);
                    break;
                case 2: spinnerTipoEmpresa.setAdapter(tipo_empresa_adap);
                    break;
                case 3: spinnerEstado.setAdapter(estado_adap);
                    break;
                case 4: spinnerResidencia.setAdapter(residencia_adap);
                    break;
                case 5: spinnerFormaP.setAdapter(formap_adap);
                    break;
                case 6: Toast.makeText(getApplicationContext(),s,Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                // Save failures stay on the screen with the form intact, so the user can retry.
                case 7: progress.dismiss();
                    Toast.makeText(getApplicationContext(),"No se pudo guardar el proveedor, intenta de nuevo",Toast.LENGTH_SHORT).show();
                    break;
                // The returned utility value is not applied to any field.
                case 8: progress.dismiss();
                    break;
                // Index 0 (ID) is skipped because Folio already shows the key taken from the
                // extra.
                case 9: String valor2=general.get(1);
                    edtAlias.setText(valor2);
                    valor2=general.get(2);
                    edtNombre.setText(valor2);
                    valor2=general.get(3).trim();
                    // Linear search for the stored ID in the catalog list. Setting i to npos2+1
                    // ends the loop at the first match, and with no match the spinner keeps its
                    // first entry.
                    int npos2=tipo_empresa_array.size();
                    for(int i = 0; i < npos2; i++) {
                        String temp = tipo_empresa_array.get(i).trim();
                        if (valor2.equals(temp)) {
                            spinnerTipoEmpresa.setSelection(i);
                            i=npos2+1;
                        }
                    }
                    // Any value other than "1" leaves the box unchecked.
                    String valor3=general.get(4);
                    if(valor3.equals("1")){
                        checkBoxActivo.setChecked(true);
                    }else{
                        checkBoxActivo.setChecked(false);
                    }
                     // Same search for Tipo. A supplier whose Tipo is "0" lands on SIN ASIGNAR,
                     // the last entry.
                     valor2=general.get(5).trim();
                     npos2=tipo_array.size();
                    for(int i = 0; i < npos2; i++) {
                        String temp = tipo_array.get(i).trim();
                        if (valor2.equals(temp)) {
                            spinnerTipo.setSelection(i);
                            i=npos2+1;
                        }
                    }
                    valor2=general.get(6);
                    edtRepresentante.setText(valor2);
                     valor2=general.get(7);
                    edtTelefono.setText(valor2);
                     valor2=general.get(8);
                    edtCorreo.setText(valor2);
                    valor2=general.get(9);
                    edtCalle.setText(valor2);
                    valor2=general.get(10);
                    edtEntreCalles.setText(valor2);
                    valor2=general.get(11);
                    edtNumI.setText(valor2);
                    valor2=general.get(12);
                    edtNumE.setText(valor2);
                    valor2=general.get(13);
                    edtCodigoP.setText(valor2);
                    valor2=general.get(14);
                    edtReferencia.setText(valor2);
                    valor2=general.get(15);
                    edtColonia.setText(valor2);
                    valor2=general.get(16);
                    edtLocalidad.setText(valor2);
                    valor2=general.get(17);
                    edtMunicipio.setText(valor2);
                    valor2=general.get(18);
                    edtPais.setText(valor2);
                    // Fis_Estado is matched against the Estado IDs, where "0" again selects SIN
                    // ASIGNAR.
                    valor2=general.get(19).trim();
                    npos2=estado_array.size();
                    for(int i = 0; i < npos2; i++) {
                        String temp = estado_array.get(i).trim();
                        if (valor2.equals(temp)) {
                            spinnerEstado.setSelection(i);
                            i=npos2+1;
                        }
                    }
                    valor2=general.get(20);
                    edtRFC.setText(valor2);
                    valor2=general.get(21);
                    edtNumRegFis.setText(valor2);
                    // ResidenciaFiscal is compared with the Clave values stored by mode 4.
                    valor2=general.get(22).trim();
                    npos2=residencia_array.size();
                    for(int i = 0; i < npos2; i++) {
                        String temp = residencia_array.get(i).trim();
                        if (valor2.equals(temp)) {
                            spinnerResidencia.setSelection(i);
                            i=npos2+1;
                        }
                    }
                    // Forma_Pago is compared with the Clave values stored by mode 5.
                    valor2=general.get(23).trim();
                    npos2=formap_array.size();
                    for(int i = 0; i < npos2; i++) {
                        String temp = formap_array.get(i).trim();
                        if (valor2.equals(temp)) {
                            spinnerFormaP.setSelection(i);
                            i=npos2+1;
                        }
                    }
                    valor2=general.get(24);
                    edtCuentaP.setText(valor2);
                    // Dismisses whatever dialog progress points to at this moment.
                    progress.dismiss();
                    break;
                // Reached by a save (aux 10), by any other failed request and by an unknown mode;
                // every one of these closes the screen.
                default:
                    // Shows the server's Resultado text after a save, or an empty or null toast
                    // after any other failure, and then closes the screen.
                    progress.dismiss();
                    Toast.makeText(getApplicationContext(),s,Toast.LENGTH_SHORT).show();
                    finish();
                    break;
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // No progress is published, so this is never called with values.
            super.onProgressUpdate(values);

        }

        @Override
        protected void onCancelled(String s) {
            // Only the default behaviour; it would run instead of onPostExecute if the task were
            // cancelled.
            super.onCancelled(s);

        }
    }

}
