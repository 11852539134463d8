/*
 * Collects a supplier's invoicing data (RFC, foreign tax registration number, fiscal residence,
 * payment method and payment account). On save, it gathers the rest of the supplier from the
 * static views of the general and direccion fragments and posts everything as one JSON object.
 * onCreateView starts two background requests that fill the residence and payment-method spinners
 * from server catalogs; each catalog also fills a static list of keys kept in step with the shown
 * descriptions. When the activity's intent carries an ID, fields are prefilled from
 * agregar_provedor.llenarArray at indexes 20 to 24, and spinner choices are matched by key as each
 * catalog arrives. A successful save shows the server's message and finishes the activity.
 */
package com.selnebex.adminpos.ApartadoRegistro.Proveedores.Fragment_Agregar_Provedor;

import android.app.Activity;
import android.os.AsyncTask;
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

import com.selnebex.adminpos.ApartadoRegistro.Proveedores.ActivityProveedores;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.DialogUtils;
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
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class factura extends Fragment {

    /**
     * The two catalog endpoints are read with a plain GET, while crea_actualizar receives the
     * supplier as a JSON request body.
     */
    private final String get_residencia = "https://www.servidor-pos.example/wbs/select_residencia.php";
    private final String get_formap = "https://www.servidor-pos.example/wbs/select_formap.php";
    private final String crea_actualizar = "https://www.servidor-pos.example/wbs/crea_actualiza_proveedor.php";

    /**
     * Keys are appended in the same order as the descriptions given to each spinner's adapter, so
     * a spinner position selects the key at the same index.
     */
    public static ArrayList<String> residencia_array = new ArrayList<>();
    public static ArrayList<String> formap_array = new ArrayList<>();

    /**
     * Static, like the views of the other supplier fragments that the save handler reads through
     * their class names.
     */
    public static EditText edtRFC,edtNumRegFis,edtCuentaP;
    public static Spinner spinnerResidencia,spinnerFormaP;

    private Button btnGuardar, btnCancelar;
    private Activity activity;

    /**
     * Holds only the most recent save task; the two catalog tasks started in onCreateView are not
     * kept.
     */
    private ObtenerWebService hiloconexion;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because the task builds adapters and shows dialogs with it after
        // onCreateView has returned.
        activity = getActivity();
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_factura, container, false);

        edtRFC = rootView.findViewById(R.id.edtRFC);
        edtNumRegFis = rootView.findViewById(R.id.edtNumRegFis);
        spinnerResidencia = rootView.findViewById(R.id.spinnerResidencia);
        spinnerFormaP = rootView.findViewById(R.id.spinnerFormaP);
        edtCuentaP = rootView.findViewById(R.id.edtCuentaP);

        btnGuardar = rootView.findViewById(R.id.btnGuardar);
        btnCancelar = rootView.findViewById(R.id.btnCancelar);

        // The mode string picks the branch in doInBackground. AsyncTask.execute runs tasks one
        // after another on a shared serial executor, so these two loads, and any later save, do
        // not overlap. Their results reach the spinners in onPostExecute on the main thread.
        new ObtenerWebService().execute(get_residencia,"4");
        new ObtenerWebService().execute(get_formap,"5");



        //SI ES UNA ACTUALIZACION LLENA LOS DATOS EN LA VISTA
        if(getActivity().getIntent().hasExtra("ID")){

            // Indexes 20 and 21 of llenarArray hold the values shown in the RFC and
            // tax-registration fields.
            edtRFC.setText(agregar_provedor.llenarArray.get(20));
            edtNumRegFis.setText(agregar_provedor.llenarArray.get(21));

            String Residencia = agregar_provedor.llenarArray.get(22).trim();
            // The catalogs load in the background, so this usually runs before they arrive and can
            // only match keys already in the static list; seleccionar repeats the match once each
            // catalog loads. Setting i past the size stops at the first match: with keys [A, B, C]
            // and a stored value of B, the spinner goes to 1 and the loop ends.
            for(int i=0; i<residencia_array.size(); i++){
                if(Residencia.equals(residencia_array.get(i).trim())){
                    spinnerResidencia.setSelection(i);
                    i=residencia_array.size()+1;
                }
            }

            // The same first-match search, here for the payment method stored at index 23.
            String Forma_Pago = agregar_provedor.llenarArray.get(23).trim();
            for(int i=0; i<formap_array.size(); i++){
                if(Forma_Pago.equals(formap_array.get(i).trim())){
                    spinnerFormaP.setSelection(i);
                    i=formap_array.size()+1;
                }
            }

            // Index 24 holds the payment account.
            edtCuentaP.setText(agregar_provedor.llenarArray.get(24));


        }




        //Cancelar
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Closes the host activity without sending anything, so values typed in any of the
                // supplier fragments are dropped.
                getActivity().finish();
            }
        });


        //Guardar
        btnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Supplier values are read from the static views of the general and direccion
                // fragments. Those views must already have been created. A spinner whose catalog
                // has not loaded is at position -1, which has no entry in its list.
                if(general.spinnerTipo.getSelectedItemPosition()<0 || general.spinnerTipoEmpresa.getSelectedItemPosition()<0
                        || direccion.spinnerEstado.getSelectedItemPosition()<0 || direccion.spinnerMunicipio.getSelectedItemPosition()<0
                        || spinnerResidencia.getSelectedItemPosition()<0 || spinnerFormaP.getSelectedItemPosition()<0){
                    Toast.makeText(getContext(),"Faltan catálogos por cargar",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Sent under the JSON key Empresa (params[2]), not under a folio key.
                String Folio=general.edtFolio.getText().toString().trim();
                int posTipo=general.spinnerTipo.getSelectedItemPosition();
                // The spinner position indexes the catalog list directly; the guard above ensures
                // the position is not -1.
                String tipo_cliente=general.tipo_array.get(posTipo);
                String rfc=edtRFC.getText().toString().trim();
                String alias=general.edtAlias.getText().toString().trim();
                // A checked box is sent as "1" and an unchecked one as "0".
                String si_activo=String.valueOf(general.checkBoxActivo.isChecked() ? 1 : 0);
                String representante=general.edtRepresentante.getText().toString().trim();
                String telefono=general.edtTelefono.getText().toString().trim();
                int posTipoEmpresa=general.spinnerTipoEmpresa.getSelectedItemPosition();
                String tipo_empresa=general.tipo_empresa_array.get(posTipoEmpresa);
                String correo=general.edtCorreo.getText().toString().trim();


                String calle=direccion.edtCalle.getText().toString().trim();
                String num_e=direccion.edtNumE.getText().toString().trim();
                String colonia=direccion.edtColonia.getText().toString().trim();
                String cp=direccion.edtCodigoP.getText().toString().trim();
                // Unlike the other text fields, localidad is sent without trimming.
                String localidad=direccion.edtLocalidad.getText().toString();
                int posMunicipio=direccion.spinnerMunicipio.getSelectedItemPosition();
                // The municipio value is trimmed, while the estado value below is sent as stored.
                String municipio=direccion.listaCiudad.get(posMunicipio).trim();
                int posEstado=direccion.spinnerEstado.getSelectedItemPosition();
                String estado=direccion.listaEstados.get(posEstado);
                // The country is always the first id in direccion.listaIdsPaises.
                String pais=direccion.listaIdsPaises.get(0).trim();

                // Sent as the JSON key Creo.
                String creadoPor=agregar_provedor.usuario;



                String nombre=general.edtNombre.getText().toString().trim();
                String entre_calles=direccion.edtEntreCalles.getText().toString().trim();
                String referencias=direccion.edtReferencia.getText().toString().trim();
                String num_i=direccion.edtNumI.getText().toString().trim();
                String cuentaPago=edtCuentaP.getText().toString().trim();

                int posResi=spinnerResidencia.getSelectedItemPosition();
                // Sends the residence key, not the description the user sees in the spinner.
                String residencia=residencia_array.get(posResi);

                String numRegFis=edtNumRegFis.getText().toString().trim();

                int posFormaP=spinnerFormaP.getSelectedItemPosition();
                // Sends the payment-method key rather than its description.
                String formaP=formap_array.get(posFormaP);



                //VALIDAR CAMPOS OBLIGATORIOS
                if(nombre.isEmpty() || alias.isEmpty()){
                    //LLENAR LOS CAMPOS REQUERIDOS
                    Toast.makeText(getContext(),"Faltan campos por llenar Nombre y Alias",Toast.LENGTH_SHORT).show();
                }else {
                    //ACTUALIZAR
                    if(getActivity().getIntent().hasExtra("ID")){
                        // The dialog is dismissed in onPostExecute, after a successful or a failed
                        // save.
                        DialogUtils.showProgressDialog(factura.this.activity,"Cargando", "Espera por favor...");

                        // A new task is created for each save because an AsyncTask instance can be
                        // executed only once.
                        hiloconexion = new ObtenerWebService();

                        // doInBackground reads these values by index, so this order must match
                        // params[2] through params[28]: Folio is 2, cuentaPago is 24 and the
                        // database name is 28.
                        hiloconexion.execute(crea_actualizar,"6",Folio,tipo_cliente,rfc,alias,si_activo,representante,telefono,tipo_empresa,correo,calle,num_e,colonia,cp,localidad,municipio,estado,pais,creadoPor,nombre,entre_calles,referencias,num_i,cuentaPago,residencia,numRegFis,formaP,ActivityProveedores.basedatos);
                    }
                    else {

                        DialogUtils.showProgressDialog(factura.this.activity,"Cargando", "Espera por favor...");

                        hiloconexion = new ObtenerWebService();

                        // Same arguments and endpoint as the update branch, so the JSON body is
                        // built identically in both cases.
                        hiloconexion.execute(crea_actualizar,"6",Folio,tipo_cliente,rfc,alias,si_activo,representante,telefono,tipo_empresa,correo,calle,num_e,colonia,cp,localidad,municipio,estado,pais,creadoPor,nombre,entre_calles,referencias,num_i,cuentaPago,residencia,numRegFis,formaP,ActivityProveedores.basedatos);

                    }
                }
            }
        });


        return rootView;
    }

    /**
     * Acts only in edit mode. It compares the trimmed stored value at posicion (22 for residence,
     * 23 for payment method) with each trimmed key and selects the first match. If nothing
     * matches, the spinner keeps its current selection.
     */
    private void seleccionar(Spinner spinner, ArrayList<String> claves, int posicion){
        if(activity.getIntent().hasExtra("ID")){
            String valor = agregar_provedor.llenarArray.get(posicion).trim();
            for(int i=0; i<claves.size(); i++){
                if(valor.equals(claves.get(i).trim())){
                    spinner.setSelection(i);
                    return;
                }
            }
        }
    }





    /**
     * Runs one of three requests, chosen by params[1]: "4" loads residences, "5" loads payment
     * methods, "6" sends the supplier. params[0] is always the URL. aux records which branch
     * finished with a 200 response. If a mode 6 request fails, aux is -1 and an error is shown.
     * If a mode 4 or 5 request fails or the mode is unknown, aux stays 0 and onPostExecute does
     * nothing.
     */
    public class ObtenerWebService extends AsyncTask<String,Void,String>{

        /**
         * Inside this task the simple name general refers to this list of descriptions, not to the
         * general fragment class, because a variable name takes precedence over a type name.
         */
        ArrayList<String> general;
        /**
         * Starts at 0, so a catalog request that fails leaves onPostExecute with no matching case.
         */
        int aux;
        /**
         * Built in the background but attached to the spinners only in onPostExecute.
         */
        ArrayAdapter<String> residencia_adap;
        ArrayAdapter<String> formap_adap;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // params[0] is always the URL and params[1] the mode; the save mode adds 27 more
            // values.
            String cadena = params[0];
            URL url = null;

            //RESIDENCIA
            if(Integer.parseInt(params[1])==4){
                // Catalog modes always return an empty string; onPostExecute uses only the
                // adapters they build.
                String result = "";

                try {
                    url = new URL(cadena);
                    // The Firebase Performance wrapper records the request as a network trace and
                    // returns the same kind of connection.
                    HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    // This call performs the request. Any status other than 200 skips parsing,
                    // leaving aux at 0 and the spinner without an adapter.
                    int respuesta = connection.getResponseCode();
                    StringBuilder result2 = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(connection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                        String line;

                        while ((line = reader.readLine()) != null) {
                            result2.append(line);
                        }

                        //Creo un JSONObject a partir del StringBuilder
                        JSONObject respuestaJSON = new JSONObject(result2.toString());

                        // The value is discarded, but a missing estado key throws a JSONException,
                        // which skips the rest and leaves aux at 0.
                        respuestaJSON.getString("estado");

                        //concatenar array desde el webservice
                        JSONArray residencia_json = respuestaJSON.getJSONArray("Residencia");




                        // Descriptions go to the adapter and keys to the static list, index by
                        // index, which keeps the two aligned.
                        general=new ArrayList<>();

                        for(int i=0; i<residencia_json.length(); i++){
                            residencia_array.add(residencia_json.getJSONObject(i).getString("Clave"));

                            general.add(residencia_json.getJSONObject(i).getString("Descripcion"));

                        }

                        residencia_adap = new ArrayAdapter<String>(activity,R.layout.spinner_item_datos,general);

                        // Set last, so the adapter is attached only when the whole catalog parsed.
                        aux=4;

                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return result;
            }
            //FORMA PAGO
            else if(Integer.parseInt(params[1])==5){
                String result = "";

                try {
                    url = new URL(cadena);
                    HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int respuesta = connection.getResponseCode();
                    StringBuilder result2 = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(connection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                        String line;

                        while ((line = reader.readLine()) != null) {
                            result2.append(line);
                        }

                        //Creo un JSONObject a partir del StringBuilder
                        JSONObject respuestaJSON = new JSONObject(result2.toString());

                        // As in the residence branch, a missing estado key aborts parsing and
                        // leaves aux at 0.
                        respuestaJSON.getString("estado");

                        //concatenar array desde el webservice
                        JSONArray formap_json = respuestaJSON.getJSONArray("FormaP");




                        general=new ArrayList<>();

                        for(int i=0; i<formap_json.length(); i++){
                            formap_array.add(formap_json.getJSONObject(i).getString("Clave"));

                            general.add(formap_json.getJSONObject(i).getString("Descripcion"));

                        }

                        // Shown in spinnerFormaP only when onPostExecute reaches case 5.
                        formap_adap = new ArrayAdapter<String>(activity,R.layout.spinner_item_datos,general);

                        aux=5;

                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return result;
            }
            //CREAR O ACTUALIZAR
            else if(Integer.parseInt(params[1])==6){
                String result = "";
                // Set before the try, so a non-200 status, a network error or an unparsable reply
                // all end in the error case.
                aux=-1;

                try {
                    url = new URL(cadena);
                    HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    connection.setDoInput(true);
                    // Enabling output makes HttpURLConnection send the request as a POST with a
                    // body.
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Accept", "application/json");

                    connection.connect();

                    //Creo el Objeto JSON
                    JSONObject jsonParam = new JSONObject();

                    // Each JSON key takes the argument at its fixed index; changing the argument
                    // order in the click handler would shift values into the wrong keys.
                    jsonParam.put("Empresa",params[2]);
                    jsonParam.put("Tipo",params[3]);
                    jsonParam.put("RFC",params[4]);
                    jsonParam.put("Alias",params[5]);
                    jsonParam.put("Activo",params[6]);
                    jsonParam.put("Representante",params[7]);
                    jsonParam.put("Telefono",params[8]);
                    jsonParam.put("Tipo_Empresa",params[9]);
                    jsonParam.put("Correo",params[10]);
                    jsonParam.put("Fis_Calle",params[11]);
                    jsonParam.put("Fis_NoExterior",params[12]);
                    jsonParam.put("Fis_Colonia",params[13]);
                    jsonParam.put("Fis_CodigoPostal",params[14]);
                    jsonParam.put("Fis_Localidad",params[15]);
                    jsonParam.put("Fis_Municipio",params[16]);
                    jsonParam.put("Fis_Estado",params[17]);

                    jsonParam.put("Fis_Pais",params[18]);
                    jsonParam.put("Creo",params[19]);
                    jsonParam.put("Nombre",params[20]);
                    jsonParam.put("Entre_Calles",params[21]);
                    jsonParam.put("Referencia",params[22]);
                    jsonParam.put("Fis_NoInterior",params[23]);

                    jsonParam.put("Cuenta_Pago",params[24]);
                    jsonParam.put("ResidenciaFiscal",params[25]);
                    jsonParam.put("NumRegIdTrib",params[26]);
                    jsonParam.put("Forma_Pago",params[27]);
                    // The database name from ActivityProveedores.basedatos travels inside the body
                    // alongside the supplier fields.
                    jsonParam.put("basedatos",params[28]);


                    OutputStream os = connection.getOutputStream();
                    // The body is encoded as UTF-8 to match the JSON content type. Closing the
                    // writer ends the body before the response code is read.
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();

                    int respuesta = connection.getResponseCode();
                    StringBuilder result2 = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        BufferedReader reader =
                                new BufferedReader(
                                        new InputStreamReader(connection.getInputStream()));

                        String line;

                        while ((line = reader.readLine()) != null) {
                            result2.append(line);
                        }

                        //Creo un JSONObject a partir del StringBuilder
                        JSONObject respuestaJSON = new JSONObject(result2.toString().trim());

                        //concatenar array desde el webservice
                        JSONArray cliente_json = respuestaJSON.getJSONArray("cliente");

                        // Only the last Resultado in the cliente array is kept; an empty array
                        // leaves result as an empty string, which is what the toast then shows.
                        for(int i=0; i<cliente_json.length(); i++){
                            result=cliente_json.getJSONObject(i).getString("Resultado");
                        }

                        // aux is set only after the response parses. If parsing fails, the dialog
                        // is dismissed with an error and the activity stays open.
                        aux=6;


                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return result;
            }


            // An unknown mode returns null with aux still 0, so onPostExecute does nothing.
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {

            // Runs on the main thread. Only modes 4 and 5 reach cases 4 and 5, and only mode 6 can
            // produce -1 or 6.
            switch (aux){
                case 4:
                    spinnerResidencia.setAdapter(residencia_adap);
                    // Reapplies the edit-mode choice now that the residence keys exist, using the
                    // stored value at index 22.
                    seleccionar(spinnerResidencia, residencia_array, 22);
                    break;

                case 5:
                    spinnerFormaP.setAdapter(formap_adap);
                    // The same reselection for the payment method, using the value at index 23.
                    seleccionar(spinnerFormaP, formap_array, 23);
                    break;

                case -1:
                    // The dialog opened by the save handler is closed and the activity stays open,
                    // so the user can try again.
                    DialogUtils.dismissProgressDialog(factura.this.activity);
                    Toast.makeText(factura.this.activity,"No se pudo guardar el proveedor",Toast.LENGTH_SHORT).show();
                    break;

                case 6:
                    DialogUtils.dismissProgressDialog(factura.this.activity);
                    // Shows the Resultado text returned by the server, then finishes the activity.
                    Toast.makeText(getContext(),result,Toast.LENGTH_SHORT).show();
                    //Finaliza
                    getActivity().finish();
                    break;

            }
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }
    }


}
