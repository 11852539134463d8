/*
 * Shows a three-tab form (General, Cuenta, QR) for creating a new customer or editing an existing
 * one, and exchanges that record with a remote web service. onCreate picks the mode from the "ID"
 * extra. In edit mode it starts an ObtenerWebService load, whose JSON fields are flattened into
 * the static list Arrayllenar, after which the fragments are asked to fill themselves. Guardar
 * reads the fragments' static widgets, requires Nombre and Alias, and starts an ObtenerWebService
 * save that posts every field as one JSON object. The result code kept in ObtenerWebService.aux
 * decides whether the screen shows a message, clears the shared widgets and closes.
 */
package com.selnebex.adminpos.ApartadoRegistro.Clientes;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminpos.ApartadoRegistro.Marcas.ViewPagerAdapter;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.google.android.material.tabs.TabLayout;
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
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Clientes_Completo extends AppCompatActivity {
    /**
     * Database name for edit-mode saves and for the load URL; it is assigned from
     * ActivityClientes.basedatos only when the screen is opened with an "ID" extra.
     */
    static String bd;
    public static String basedatos;
    /**
     * User name from the "usuario" extra; Guardar sends it under the "Creo" key.
     */
    public static String usuario;
    /**
     * Customer key for this screen: the first part of the ID extra in edit mode, or "0" in new
     * mode. Guardar and the QR fallback compare it with "0" to tell the two modes apart.
     */
    public static String empre;
    /**
     * Raw "ID" extra, a string separated by comma and space; only its first element is used here.
     */
    public static String aux;
    public static String id_2;
    /**
     * Action label, "Actualizar" in edit mode and "Guardar" in new mode.
     */
    public static String cambiar;
    private ObtenerWebService hiloconexion;
    private Activity activity;
    /**
     * Loaded customer data flattened to 33 strings per array element, in the fixed order written
     * in doInBackground; index 0 is ID and index 32 is codigoBarras of the first element.
     */
    public static ArrayList<String> Arrayllenar = new ArrayList<>();
    /**
     * Header text shown in tv_titulo_clie; titulo holds the same mode in upper case.
     */
    public static String titulo_cli;
    /**
     * Copy of usuario, set on every onCreate.
     */
    public static String Usuario;
    /**
     * Pager holding the three tabs; onBackPressed walks its current item index from 2 down to 0.
     */
    private ViewPager Panel;
    public static Boolean Estado;
    public static String titulo;

    /**
     * Reads the extras, builds the tabs and picks the mode. The "ID" extra chooses edit mode,
     * which starts the load with op code "9"; without it, new mode only sets the labels and sets
     * empre to "0".
     */
    @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_clientes__completo);
                activity=this;
        // The launch intent must carry an extras bundle; a key missing from it leaves the matching
        // field null.
        usuario = getIntent().getExtras().getString("usuario");
        basedatos = getIntent().getExtras().getString("basedatos");
        Usuario= usuario;
        // In new mode aux stays null, which is harmless because it is only split inside the
        // hasExtra("ID") branch.
        aux = getIntent().getExtras().getString("ID");


                ImageButton guardar =findViewById(R.id.guardar);
                ImageButton btnhome = findViewById(R.id.btnhome_clie);
                TextView txt_titulo_clie = findViewById(R.id.tv_titulo_clie);
                Panel = findViewById(R.id.panel_clientescom);
                TabLayout tabLayout = findViewById(R.id.tablayout_clcom);
                // The order of AddFragment calls fixes the tab indices: General 0, Cuenta 1, QR 2,
                // which onBackPressed depends on.
                ViewPagerAdapter   adapter = new ViewPagerAdapter(getSupportFragmentManager());
                adapter.AddFragment(new GeneralFragment(),"General");
                adapter.AddFragment(new CuentaFragment(),"Cuenta");
                adapter.AddFragment(new QRFragment(),"QR");
                Panel.setAdapter(adapter);
                tabLayout.setupWithViewPager(Panel);
                if (getIntent().hasExtra("ID")) {

                // Example: an ID extra of "15, 7" splits into ["15", "7"], so empre becomes "15".
                String[] arreglo = aux.split(", ");

                empre = arreglo[0];
                bd = ActivityClientes.basedatos;
                cambiar = "Actualizar";
                    titulo = "ACTUALIZAR CLIENTE";
                    titulo_cli = "Actualizar Cliente";
                    // The load's onPostExecute dismisses this dialog in both case 9 and the
                    // default branch.
                    DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
                    hiloconexion = new ObtenerWebService();
                    // The query string carries empre, bd and ActivityClientes.estado; the second
                    // argument "9" selects the GET branch in doInBackground.
                    hiloconexion.execute("https://backend.example/wbs/select_id_clientes.php?Empresa=" + empre+"&basedatos="+bd+"&estado="+ActivityClientes.estado,

                            "9");

                } else {
                    // "0" marks new mode for Guardar and for the QR fallback.
                    empre = "0";
                    cambiar = "Guardar";
                    titulo = "NUEVO CLIENTE";
                    titulo_cli = "Nuevo Cliente";
                }
                txt_titulo_clie.setText(titulo_cli);
                btnhome.setOnClickListener(view ->{
                    finish();
                });

                // Guardar only starts the request; the screen closes later, in onPostExecute, once
                // the result code is known.
                guardar.setOnClickListener(view ->{
                    Guardar();
                });
            }

    /**
     * Back moves one tab toward the first: QR goes to Cuenta, Cuenta goes to General, and only
     * General closes the activity. super.onBackPressed is not called, so closing happens through
     * the explicit finish.
     */
    @Override
            public void onBackPressed() {
                if(Panel.getCurrentItem()==2){

                    Panel.setCurrentItem(1);

                }else if (Panel.getCurrentItem()==1){

                    Panel.setCurrentItem(0);

                }else if (Panel.getCurrentItem()==0) {
                    finish();
                }
            }
            /**
             * Resets the static widgets of CuentaFragment and GeneralFragment to empty text,
             * unchecked boxes and the first spinner item. It runs just before finish, after a
             * successful save or in the default branch. Every line dereferences a widget directly,
             * so those views must already exist. Widgets not listed here, such as folio, alias,
             * RFC, observations, interior number and the QR code, keep their contents.
             */
            public void limpiarvariables(){
                CuentaFragment.checkBoxMonedero.setChecked(false);
                CuentaFragment.edtCuentaP.setText("");
                CuentaFragment.edtDias.setText("");
                CuentaFragment.edtImporte.setText("");
                CuentaFragment.edtInstrucciones.setText("");
                CuentaFragment.edtSaldo.setText("");
                CuentaFragment.edtSaldoM.setText("");
                CuentaFragment.spinnerFormaP.setSelection(0);
                CuentaFragment.spinnerRegimenFiscal.setSelection(0);
                CuentaFragment.edtNombre.setText("");
                CuentaFragment.edtCorreo.setText("");
                CuentaFragment.edtCodigoP.setText("");
                GeneralFragment.checkBoxActivo.setChecked(false);
                GeneralFragment.edtCalle.setText("");
                GeneralFragment.edtColonia.setText("");
                GeneralFragment.edtEntreCalles.setText("");
                GeneralFragment.edtLocalidad.setText("");
                GeneralFragment.edtNumE.setText("");
                GeneralFragment.edtReferencia.setText("");
                GeneralFragment.edtRepresentante.setText("");
                GeneralFragment.edtTelefono.setText("");
                GeneralFragment.spinnerCiudad.setSelection(0);
                GeneralFragment.spinnerEstado.setSelection(0);
                GeneralFragment.spinnerPais.setSelection(0);
                GeneralFragment.spinnerTipoEmpresa.setSelection(0);
            }

            /**
             * Collects every form value, checks the two required fields and starts the save. Each
             * spinner value is looked up by its selected position in the fragment's parallel list,
             * so every list must have at least as many entries as its spinner shows. Each check
             * box becomes "1" when checked and "0" otherwise.
             */
            private void Guardar() {

                String edtFolio=GeneralFragment.edtFolio.getText().toString().trim();
                int spinnerTipo=GeneralFragment.spinnerTipo.getSelectedItemPosition();
                // Example: if the Tipo spinner's third entry is selected, position 2 returns
                // tipo_array.get(2).
                String textspinnerTipo =GeneralFragment.tipo_array.get(spinnerTipo);
                int spinnerTipoEmpresa=GeneralFragment.spinnerTipoEmpresa.getSelectedItemPosition();
                String textspinnertipoempresa=GeneralFragment.tipo_empresa_array.get(spinnerTipoEmpresa);
                String edtRFC=CuentaFragment.edtRFC.getText().toString().trim();
                String edtAlias=GeneralFragment.edtAlias.getText().toString().trim();
                String checkBoxActivo =String.valueOf(GeneralFragment.checkBoxActivo.isChecked() ? 1:0);
                String edtRepresentante=GeneralFragment.edtRepresentante.getText().toString().trim();
                String edtTelefono= GeneralFragment.edtTelefono.getText().toString().trim();
                String edtObservaciones= CuentaFragment.edtObservaciones.getText().toString().trim();
                String edtInstrucciones=CuentaFragment.edtInstrucciones.getText().toString().trim();
                String edtDias= CuentaFragment.edtDias.getText().toString().trim();
                String edtImporte=CuentaFragment.edtImporte.getText().toString().trim();
                String edtCorreo=CuentaFragment.edtCorreo.getText().toString().trim();
                String edtCalle=GeneralFragment.edtCalle.getText().toString().trim();
                String edtNumE=GeneralFragment.edtNumE.getText().toString().trim();
                String edtColonia=GeneralFragment.edtColonia.getText().toString().trim();
                String edtCodigoP=CuentaFragment.edtCodigoP.getText().toString().trim();
                String edtLocalidad=GeneralFragment.edtLocalidad.getText().toString().trim();
                int spinnerPais=GeneralFragment.spinnerPais.getSelectedItemPosition();
                String textspinnerPais=GeneralFragment.listaPaises.get(spinnerPais);
                int spinnerestado =GeneralFragment.spinnerEstado.getSelectedItemPosition();
                String textspinnerestado=GeneralFragment.listaEstados.get(spinnerestado);
                int spinnerciudad=GeneralFragment.spinnerCiudad.getSelectedItemPosition();
                String textspinnerciudad=GeneralFragment.listaCiudad.get(spinnerciudad);
                String textusuario=usuario;
                String edtSaldo=CuentaFragment.edtSaldo.getText().toString().trim();
                String edtNombre=CuentaFragment.edtNombre.getText().toString().trim();
                String checkBoxMonedero=String.valueOf(CuentaFragment.checkBoxMonedero.isChecked() ? 1:0);
                String edtSaldoM=CuentaFragment.edtSaldoM.getText().toString().trim();
                String edtEntreCalles=GeneralFragment.edtEntreCalles.getText().toString().trim();
                String edtReferencia=GeneralFragment.edtReferencia.getText().toString().trim();
                String edtNumI=GeneralFragment.edtNumI.getText().toString().trim();
                String edtCuentaP=CuentaFragment.edtCuentaP.getText().toString().trim();
                int spinnerResidencia=CuentaFragment.spinnerResidencia.getSelectedItemPosition();
                String textspinnerResidencia=CuentaFragment.residencia_array.get(spinnerResidencia);
                // RegimenFiscal is an array rather than a list; it is indexed the same way and its
                // entry is trimmed.
                String textspinnerRegimenFiscal=CuentaFragment.RegimenFiscal[CuentaFragment.spinnerRegimenFiscal.getSelectedItemPosition()].trim();
                int spinnerFormaP=CuentaFragment.spinnerFormaP.getSelectedItemPosition();
                String textspinnerFormaP=CuentaFragment.formap_array.get(spinnerFormaP);
                // ViewPager builds pages lazily, so the QR tab's view may not exist yet if the
                // user never moved near it. In that case the loaded code is kept when editing,
                // and an empty code is sent otherwise.
                String edtCodigoQR = "";
                if(QRFragment.edtCodigoQr != null){
                    edtCodigoQR = QRFragment.edtCodigoQr.getText().toString();
                }else if(!empre.equals("0") && Arrayllenar.size() > 32){
                    edtCodigoQR = Arrayllenar.get(32);
                }else{
                    edtCodigoQR = "";
                }

                // Both fields are required; when either is empty, nothing is sent and the form
                // stays open.
                if (edtNombre.isEmpty() || edtAlias.isEmpty()) {

                Toast.makeText(activity, "Faltan campos por llenar Nombre y Alias", Toast.LENGTH_SHORT).show();
            }else {
                // Both branches pass the same 37 arguments in the same order and differ only in
                // the database at index 35.
                if (empre.equals("0")) {
                    hiloconexion = new ObtenerWebService();
                    // Argument order must match the strings[] indices read in doInBackground: 0 is
                    // the URL, 1 is op code "6", and 2 to 36 are the fields, ending with the
                    // database (35) and the QR code (36). The folio is sent under "Empresa"; empre
                    // is not sent.
                    hiloconexion.execute("https://backend.example/wbs/crea_actualiza_cliente.php",
                            "6",
                            edtFolio,
                            textspinnerTipo,
                            edtRFC,
                            edtAlias,
                            checkBoxActivo,
                            edtRepresentante,
                            edtTelefono,
                            edtObservaciones,
                            edtInstrucciones,
                            edtDias,
                            edtImporte,
                            textspinnertipoempresa,
                            edtCorreo,
                            edtCalle,
                            edtNumE,
                            edtColonia,
                            edtCodigoP,
                            edtLocalidad,
                            textspinnerciudad,
                            textspinnerestado,
                            textspinnerPais,
                            textusuario,
                            edtSaldo,
                            edtNombre,
                            checkBoxMonedero,
                            edtSaldoM,
                            edtEntreCalles,
                            edtReferencia,
                            edtNumI,
                            edtCuentaP,
                            textspinnerResidencia,
                            textspinnerRegimenFiscal,
                            textspinnerFormaP,
                            ActivityClientes.basedatos,
                            edtCodigoQR);
                } else {
                    // Edit mode sends bd, the database captured in onCreate.
                    hiloconexion = new ObtenerWebService();
                    hiloconexion.execute("https://backend.example/wbs/crea_actualiza_cliente.php",
                            "6",
                            edtFolio,
                            textspinnerTipo,
                            edtRFC,
                            edtAlias,
                            checkBoxActivo,
                            edtRepresentante,
                            edtTelefono,
                            edtObservaciones,
                            edtInstrucciones,
                            edtDias,
                            edtImporte,
                            textspinnertipoempresa,
                            edtCorreo,
                            edtCalle,
                            edtNumE,
                            edtColonia,
                            edtCodigoP,
                            edtLocalidad,
                            textspinnerciudad,
                            textspinnerestado,
                            textspinnerPais,
                            textusuario,
                            edtSaldo,
                            edtNombre,
                            checkBoxMonedero,
                            edtSaldoM,
                            edtEntreCalles,
                            edtReferencia,
                            edtNumI,
                            edtCuentaP,
                            textspinnerResidencia,
                            textspinnerRegimenFiscal,
                            textspinnerFormaP,
                            bd,
                            edtCodigoQR);
                }
            }
            }

            /**
             * Background task for both web calls. strings[0] is the URL and strings[1] a numeric
             * op code: "9" loads a customer, "6" creates or updates one, and any other code
             * returns null. doInBackground only records the outcome in aux. onPostExecute, on the
             * UI thread, acts on that outcome through the outer activity's views and fields.
             */
            public class ObtenerWebService extends AsyncTask<String, Void, String> {

                /**
                 * Result code read by onPostExecute: 9 after a successful load, 10 after a
                 * successful save, 11 when a save fails, and 0 otherwise. It is a separate field from the outer static aux
                 * that holds the ID extra.
                 */
                int aux;

                /**
                 * Adds no behaviour; the load's progress dialog is shown by onCreate before
                 * execute.
                 */
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(String... strings) {
                    BufferedReader reader = null;
                    HttpURLConnection conn = null;
                    String cadena = "";
                    // strings[1] must be a decimal integer string, because it is parsed before any
                    // branch is chosen.
                    int op = Integer.parseInt(strings[1]);



                    if (op == 9) {

                        try {
                            URL url = new URL(strings[0]);
                            // The connection is wrapped by Firebase Performance Monitoring; with
                            // no method set, it issues a GET.
                            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                            // getResponseCode sends the request and blocks until the status line
                            // arrives.
                            int respuesta = conn.getResponseCode();

                            StringBuilder result = new StringBuilder();

                            // A status other than 200 skips parsing, so aux stays 0 and
                            // onPostExecute takes the default branch.
                            if (respuesta == HttpURLConnection.HTTP_OK) {

                                InputStream in = new BufferedInputStream(conn.getInputStream());
                                // Lines are joined without line breaks, which JSON does not need
                                // between tokens.
                                reader = new BufferedReader(new InputStreamReader(in));
                                String line;
                                while ((line = reader.readLine()) != null) {
                                    result.append(line);
                                }

                                JSONObject responJSON = new JSONObject(result.toString());
                                JSONArray clientes = responJSON.getJSONArray("Empresa");

                                // The list is cleared only after the body parses and "Empresa" is
                                // found, so a request that fails earlier leaves the previous
                                // contents in place.
                                Arrayllenar.clear();

                                // Each element appends exactly 33 values. A missing key throws
                                // JSONException partway through, which leaves partial entries and
                                // aux at 0.
                                for (int i = 0; i < clientes.length(); i++) {

                                    Arrayllenar.add(clientes.getJSONObject(i).getString("ID"));
                                    Arrayllenar.add(clientes.getJSONObject(i).getString("Alias"));
                                    Arrayllenar.add(clientes.getJSONObject(i).getString("Nombre"));
                                    Arrayllenar.add(clientes.getJSONObject(i).getString("Tipo_Empresa"));
                                    Arrayllenar.add(clientes.getJSONObject(i).getString("Activo"));
                                    Arrayllenar.add(clientes.getJSONObject(i).getString("Tipo"));
                                    Arrayllenar.add(clientes.getJSONObject(i).getString("Representante"));
                                    Arrayllenar.add(clientes.getJSONObject(i).getString("Telefono"));
                                    Arrayllenar.add(clientes.getJSONObject(i).getString("Correo"));
                                    Arrayllenar.add(clientes.getJSONObject(i).getString("Fis_Calle"));
                                    Arrayllenar.add(clientes.getJSONObject(i).getString("Entre_Calles"));
                                    Arrayllenar.add(clientes.getJSONObject(i).getString("Fis_NoInterior"));
                                    Arrayllenar.add(clientes.getJSONObject(i).getString("Fis_NoExterior"));
                                    Arrayllenar.add(clientes.getJSONObject(i).getString("Fis_CodigoPostal"));
                                    Arrayllenar.add(clientes.getJSONObject(i).getString("Referencia"));
                                    Arrayllenar.add(clientes.getJSONObject(i).getString("Fis_Colonia"));
                                    Arrayllenar.add(clientes.getJSONObject(i).getString("Fis_Localidad"));
                                    Arrayllenar.add(clientes.getJSONObject(i).getString("Fis_Municipio"));
                                    Arrayllenar.add(clientes.getJSONObject(i).getString("Fis_Pais"));
                                    Arrayllenar.add(clientes.getJSONObject(i).getString("Fis_Estado"));
                                    Arrayllenar.add(clientes.getJSONObject(i).getString("RFC"));
                                    Arrayllenar.add(clientes.getJSONObject(i).getString("NumRegIdTrib"));
                                    Arrayllenar.add(clientes.getJSONObject(i).getString("ResidenciaFiscal"));
                                    Arrayllenar.add(clientes.getJSONObject(i).getString("Forma_Pago"));
                                    Arrayllenar.add(clientes.getJSONObject(i).getString("Cuenta_Pago"));
                                    Arrayllenar.add(clientes.getJSONObject(i).getString("Dias"));
                                    Arrayllenar.add(clientes.getJSONObject(i).getString("Credito"));
                                    Arrayllenar.add(clientes.getJSONObject(i).getString("Saldo"));
                                    Arrayllenar.add(clientes.getJSONObject(i).getString("Monedero"));
                                    Arrayllenar.add(clientes.getJSONObject(i).getString("Saldo_Monedero"));
                                    Arrayllenar.add(clientes.getJSONObject(i).getString("Observaciones"));
                                    Arrayllenar.add(clientes.getJSONObject(i).getString("Instrucciones"));
                                   Arrayllenar.add(clientes.getJSONObject(i).getString("codigoBarras"));
                                }

                                // Set only after every element has been appended without error.
                                aux = 9;
                            }
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        }
                    } else if (Integer.parseInt(strings[1]) == 6) {
                        // From here on, any exception, whether on connect, write or parse, leaves
                        // aux at 11, so onPostExecute reports a failed save.
                        aux = 11;

                        try {
                            URL url = new URL(strings[0]);
                            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                            conn.setDoInput(true);
                            conn.setDoOutput(true);
                            conn.setUseCaches(false);
                            // The body is raw JSON, encoded as UTF-8 by the writer below.
                            conn.setRequestProperty("Content-Type", "application/json");
                            conn.setRequestProperty("Accept", "application/json");

                            conn.connect();

                            JSONObject json = new JSONObject();

                            // Each key takes one positional argument; the trailing comment names
                            // the widget or value that argument came from in Guardar.
                            json.put("Empresa", strings[2]);//edtFolio
                            json.put("Tipo", strings[3]);//spinnerTipo
                            json.put("RFC", strings[4]);//edtRFC
                            json.put("Alias", strings[5]);//edtAlias
                            json.put("Activo", strings[6]);//edtcheckBoxActivo
                            json.put("Representante", strings[7]);//edtRepresentante
                            json.put("Telefono", strings[8]);//edtTelefono
                            json.put("Observaciones", strings[9]);//edtObservaciones
                            json.put("Instrucciones", strings[10]);//edtInstrucciones
                            json.put("Dias", strings[11]);//edtDias
                            json.put("Credito", strings[12]);//edtImporte
                            json.put("Tipo_Empresa", strings[13]);//spinnerTipoEmpresa
                            json.put("Correo", strings[14]);//edtCorreo
                            json.put("Fis_Calle", strings[15]);//edtCalle
                            json.put("Fis_NoExterior", strings[16]); //edtNumE
                            json.put("Fis_Colonia", strings[17]); //edtColonia
                            json.put("Fis_CodigoPostal", strings[18]);//edtCodigoP
                            json.put("Fis_Localidad", strings[19]); //edtLocalidad
                            json.put("Fis_Municipio", strings[20]); //spinnerCiudad
                            json.put("Fis_Estado", strings[21]);//spinnerEstado
                            json.put("Fis_Pais", strings[22]); //spinnerPais
                            json.put("Creo", strings[23]);  //Creo El Usuario
                            json.put("Saldo", strings[24]); //Saldo al credito
                            json.put("Nombre", strings[25]); //Nombre Completo
                            json.put("Monedero", strings[26]); //checkBoxMonedero
                            json.put("Saldo_Monedero", strings[27]); //edtSaldoM
                            json.put("Entre_Calles", strings[28]); //edtEntreCalles
                            json.put("Referencia", strings[29]);//edtReferencia
                            json.put("Fis_NoInterior", strings[30]);//edtNumI
                            json.put("Cuenta_Pago", strings[31]); //edtCuentaP
                            json.put("ResidenciaFiscal", strings[32]); //spinnerResidencia
                            json.put("NumRegIdTrib", strings[33]);//spinnerRegimenFiscal
                            json.put("Forma_Pago", strings[34]); //spinnerFormaP
                            // The save sends the database name in the body, whereas the load
                            // passes it in the URL query.
                            json.put("basedatos", strings[35]);
                            json.put("codigoBarras",strings[36]);


                            // Until the response is read, onPostExecute treats the request as a
                            // failed save.
                            aux = 11;
                            OutputStream os = conn.getOutputStream();
                            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                            // The whole object is written as one string; closing the writer also
                            // closes the connection's output stream.
                            writer.write(json.toString());
                            writer.flush();
                            writer.close();

                            // Reading the status here completes the upload and waits for the
                            // server's reply.
                            int respues = conn.getResponseCode();

                            StringBuilder result = new StringBuilder();

                            if (respues == HttpURLConnection.HTTP_OK) {
                                String line;
                                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                                while ((line = reader.readLine()) != null) {
                                    result.append(line);
                                }

                                JSONObject respuestaJSON = new JSONObject(result.toString());

                                JSONArray resultJSON = respuestaJSON.getJSONArray("cliente");

                                // Only the last element's "Resultado" survives the loop; an empty
                                // array leaves cadena as "".
                                for (int i = 0; i < resultJSON.length(); i++) {

                                    cadena = resultJSON.getJSONObject(i).getString("Resultado");

                                }
                                // Reached only after HTTP 200 and a parsable "cliente" array.
                                // onPostExecute shows fixed text for this case, not cadena.
                                aux = 10;
                                return cadena;
                            }

                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // aux is still 0 here, so onPostExecute takes the default branch with a
                        // null message.
                        return null;
                    }
                    // Reached after a load or a failed save, where cadena is still "".
                    return cadena;
                }

                @Override
                protected void onPostExecute(String s) {
                    // aux was set by doInBackground on the worker thread and is read here on the
                    // UI thread after it finishes.
                    switch (aux) {
                        case 9:
                            // Asks GeneralFragment and then CuentaFragment to fill their widgets;
                            // the QR tab is not asked to fill here.
                            GeneralFragment.llenardatos();
                            CuentaFragment.llenardatoscuenta();
                            DialogUtils.dismissProgressDialog(activity);
                            break;

                        case 10:
                            // The same text appears after both a create and an update.
                            Toast.makeText(activity, "Actualizado", Toast.LENGTH_SHORT).show();
                            // The shared widgets are cleared before the activity closes.
                            limpiarvariables();
                            finish();
                            break;

                        // Failed save: the screen stays open so the entered data is kept.
                        case 11:
                            Toast.makeText(activity, "No se pudo guardar", Toast.LENGTH_SHORT).show();
                            break;

                        // Reached when a load fails. It still closes the screen after showing s.
                        default:
                            // Dismissing here covers the load path, whose dialog was opened in
                            // onCreate.
                            DialogUtils.dismissProgressDialog(activity);
                            Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
                            limpiarvariables();
                            finish();
                    }
                }

                @Override
                protected void onProgressUpdate(Void... values) {
                    // Pass-through; the task never publishes progress.
                    super.onProgressUpdate(values);
                }

                @Override
                protected void onCancelled(String resul) {
                    // Pass-through; the task is never cancelled from this class.
                    super.onCancelled(resul);
                }


            }




}
