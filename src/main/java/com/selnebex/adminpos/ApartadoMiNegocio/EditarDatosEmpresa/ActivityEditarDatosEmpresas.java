/*
 * Loads a company's stored data from two web services and shows it in two tabs, company data and
 * address. onCreate reads the database name and user from the intent into static fields, builds
 * the pager, shows a progress dialog and starts two obtenerWebServices tasks. Mode "3" fetches the
 * company record with a GET, and mode "4" posts the database name to fetch the business name.
 * Background work copies parsed values into static fields of datos_empresas and of this class.
 * onPostExecute then asks datos_empresas to fill its views from them. The progress dialog is
 * closed only by a mode "4" task or by a run that did not complete mode "3".
 */
package com.selnebex.adminpos.ApartadoMiNegocio.EditarDatosEmpresa;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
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

public class ActivityEditarDatosEmpresas extends AppCompatActivity {

    private ViewPager viewp;
    /**
     * Static, so it keeps its value for the process; a later opening first shows the previous
     * folio until the new mode 3 response replaces it.
     */
    public static String Folio_Empresas = "0";
    /**
     * Static so the task can update the folio label from onPostExecute.
     */
    public static TextView folio_empresas;
    /**
     * Database name from the "basedatos" extra; it is sent to both services.
     */
    public static String bd;
    /**
     * RegimenFiscal and Clave_Fiel are set by the mode 3 task in the background and handed to
     * datos_empresas.llenar_datos_empresa on the main thread.
     */
    private String RegimenFiscal;
    public static String NombreUsuario;
    private String Clave_Fiel;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editar_datos_empresas);
        activity = this;

        Window window = this.getWindow();
        window.setNavigationBarColor(getResources().getColor(R.color.colorPrimaryDark));

            viewp = findViewById(R.id.pagerv);
            TabLayout tablayou = findViewById(R.id.tabfrag);
            folio_empresas = (TextView) findViewById(R.id.folio_empresas);
            ImageButton btn_cerrar = findViewById(R.id.btnhome);

            // Shows whatever folio is already held before the request returns.
            folio_empresas.setText("Folio del cliente:  " + Folio_Empresas);

        bd = getIntent().getStringExtra("basedatos");
        NombreUsuario = getIntent().getStringExtra("usuario");

            // Tab order matters: index 0 is datos_empresas and index 1 is direccion, and
            // onBackPressed relies on it.
            ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
            Fragment fragmentsobrenosotros = new datos_empresas();
            Fragment fragmentqsomos = new direccion();
            adapter.AddFragment(fragmentsobrenosotros, "Datos de la empresa");
            adapter.AddFragment(fragmentqsomos, "Dirección");
            viewp.setAdapter(adapter);
            // With only two pages, a limit of 2 keeps both fragments alive, so switching tabs does
            // not recreate them.
            viewp.setOffscreenPageLimit(2);
            tablayou.setupWithViewPager(viewp);
            // Dismissed in onPostExecute, normally when the mode 4 task finishes.
            DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");

            // The second argument selects the branch in doInBackground. execute runs tasks one
            // after another on AsyncTask's serial executor, so this mode 3 task finishes before
            // the mode 4 task that dismisses the dialog.
            new obtenerWebServices().execute("https://www.pos-servicio.example/wbs/seleccionar_empresa_id.php?Empresa="+ bd, "3");
            // Mode 4 sends the database name as a third argument, which goes into the JSON body
            // rather than the URL.
            new obtenerWebServices().execute("https://www.pos-servicio.example/wbs/NombreNegocio.php","4", bd);

            btn_cerrar.setOnClickListener(view -> ActivityEditarDatosEmpresas.this.finish());
    }

    @Override
    public void onBackPressed() {
        // Back on the address tab returns to the first tab; back on the first tab closes the
        // screen.
        if(viewp.getCurrentItem()==1){
            viewp.setCurrentItem(0);
        }else if (viewp.getCurrentItem()==0){
            this.finish();
        }
    }

    /**
     * Arguments are params[0] the URL, params[1] the mode "3" or "4", and params[2] the database
     * for mode 4. The returned string is not used; aux records which branch completed so
     * onPostExecute can react.
     */
    public class obtenerWebServices extends AsyncTask<String, Void, String> {


        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... params) {
            String cadena = params[0];
            URL url = null; // Url de donde queremos obtener información

            // Mode 3 is a plain GET whose query string already carries the database.
            if (params[1].equals("3")) {

                try {
                    url = new URL(cadena);
                    // The Firebase Performance wrapper times the request but is still used as an
                    // ordinary HttpURLConnection.
                    HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    // getResponseCode sends the request. Any status other than 200 skips parsing
                    // and leaves aux at 0, so onPostExecute falls to default and only dismisses
                    // the dialog.
                    int respuesta = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());  // preparo la cadena de entrada

                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));  // la introduzco en un BufferedReader

                        String line;
                        // readLine strips line breaks, which the JSON parser does not need, so the
                        // body is joined into one string.
                        while ((line = reader.readLine()) != null) {
                            result.append(line);        // Paso toda la entrada al StringBuilder
                        }
                        //Creamos un objeto JSONObject para poder acceder a los atributos (campos) del objeto.
                        JSONObject respuestaJSON = new JSONObject(result.toString());   //Creo un JSONObject a partir del StringBuilder

                        //Accedemos al vector de resultados
                        JSONArray resultJSONArray = respuestaJSON.getJSONArray("Empresas");
                        ArrayList<String> lista_datos_empresa = new ArrayList<>();

                        // Every record writes the same static fields, so with several records the
                        // last one wins. With an empty array nothing changes, yet aux still
                        // becomes 3.
                        for (int i = 0; i < resultJSONArray.length(); i++) {

                            // getString throws JSONException for any missing key. That jumps to
                            // the catch, leaves aux at 0 and skips filling the fragment.
                            Folio_Empresas = resultJSONArray.getJSONObject(i).getString("ID");
                            datos_empresas.Sucursal = resultJSONArray.getJSONObject(i).getString("Sucursal");
                            datos_empresas.Matriz = resultJSONArray.getJSONObject(i).getString("Matriz");
                            datos_empresas.Actual = resultJSONArray.getJSONObject(i).getString("Actual");
                            lista_datos_empresa.add(resultJSONArray.getJSONObject(i).getString("Activo"));
                            datos_empresas.Razon_social = (resultJSONArray.getJSONObject(i).getString("RazonSocial"));
                            datos_empresas.Representante = (resultJSONArray.getJSONObject(i).getString("Representante"));
                            lista_datos_empresa.add(resultJSONArray.getJSONObject(i).getString("Observaciones"));
                            lista_datos_empresa.add(resultJSONArray.getJSONObject(i).getString("Usuario"));
                            lista_datos_empresa.add(resultJSONArray.getJSONObject(i).getString("Clave"));
                            lista_datos_empresa.add(resultJSONArray.getJSONObject(i).getString("BaseDatos"));
                            datos_empresas.Alias = (resultJSONArray.getJSONObject(i).getString("Alias"));
                            lista_datos_empresa.add(resultJSONArray.getJSONObject(i).getString("Archivo_Cer"));
                            lista_datos_empresa.add(resultJSONArray.getJSONObject(i).getString("Archivo_Key"));
                            lista_datos_empresa.add(resultJSONArray.getJSONObject(i).getString("Carpeta_Facturas"));
                            lista_datos_empresa.add(resultJSONArray.getJSONObject(i).getString("Clave_Fiel"));
                            Clave_Fiel = (resultJSONArray.getJSONObject(i).getString("Clave_Fiel"));
                            datos_empresas.Tipo_empresa = (resultJSONArray.getJSONObject(i).getString("Tipo_Empresa"));
                            datos_empresas.RFC_Representante = (resultJSONArray.getJSONObject(i).getString("Representante_RFC"));
                            lista_datos_empresa.add(resultJSONArray.getJSONObject(i).getString("Usuario_PAC"));
                            datos_empresas.UsuarioPACTXT = (resultJSONArray.getJSONObject(i).getString("Usuario_PAC"));
                            lista_datos_empresa.add(resultJSONArray.getJSONObject(i).getString("Clave_PAC"));
                            datos_empresas.PasswordPACTXT = (resultJSONArray.getJSONObject(i).getString("Clave_PAC"));
                            lista_datos_empresa.add(resultJSONArray.getJSONObject(i).getString("Serie"));
                            datos_empresas.Serie = (resultJSONArray.getJSONObject(i).getString("Serie"));
                            datos_empresas.RFC_Dueno = (resultJSONArray.getJSONObject(i).getString("RFC"));
                            lista_datos_empresa.add(resultJSONArray.getJSONObject(i).getString("Folio_inicial"));
                            datos_empresas.Folio = (resultJSONArray.getJSONObject(i).getString("Folio_inicial"));
                            lista_datos_empresa.add(resultJSONArray.getJSONObject(i).getString("Regimen_Fiscal"));
                            lista_datos_empresa.add(resultJSONArray.getJSONObject(i).getString("RegimenFiscal"));
                            RegimenFiscal = (resultJSONArray.getJSONObject(i).getString("RegimenFiscal"));
                            lista_datos_empresa.add(resultJSONArray.getJSONObject(i).getString("BaseDatos"));
                        }
                        // Set only after the whole array parsed, so case 3 in onPostExecute never
                        // sees a half-read record.
                        aux = 3;
                        return "";
                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    return "";
                }

                // Reached when the status is not 200; aux stays 0.
                return "";
            }

            else if (params[1].equals("4")){

                // Mode 4 posts a JSON body instead of using a query string.
                try {

                    url = new URL(cadena);
                    HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());


                    //Configuracion para JSONObject
                    urlConnection.setDoInput(true);
                    // Enabling output makes HttpURLConnection send the body as a POST.
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();


                    //JSON OBJECT
                    JSONObject jsonRegistro = new JSONObject();
                    // The body is {"basedatos": <database name>}.
                    jsonRegistro.put("basedatos", params[2]);


                    //Enviar el JSONObject en el request
                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonRegistro.toString());
                    writer.flush();
                    // Closing the writer closes the output stream and finishes the body before the
                    // response code is read.
                    writer.close();


                    //Obtener respuesta
                    int respuesta = urlConnection.getResponseCode();

                    StringBuilder result = new StringBuilder();

                    // On a status other than 200 the business name keeps its earlier value.
                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());  // preparo la cadena de entrada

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

                        //Accedemos al vector de resultados
                        JSONArray resultJSONArray = respuestaJSON.getJSONArray("Empresa");

                        // As in mode 3, the last record's NombreNegocio wins.
                        for (int i = 0; i < resultJSONArray.length(); i++) {

                            datos_empresas.stringNombreNegocio = (resultJSONArray.getJSONObject(i).getString("NombreNegocio"));

                        }
                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }

                // Set even after an exception or a status other than 200. The dialog is still
                // dismissed and llenar_nombre_negocio runs with whatever name is held.
                aux = 4;
                return "";
            }

                    // An unknown mode returns null with aux 0, and onPostExecute just dismisses
                    // the dialog.
                    return null;
        }

        /**
         * Per task instance and 0 by default. It is written in doInBackground and read in
         * onPostExecute, and AsyncTask makes the background write visible on the main thread.
         */
        int aux;


        /**
         * Only delegates; publishProgress is never called here.
         */
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

        }


        protected void onCancelled(String aVoid) {
            super.onCancelled(aVoid);
        }


        /**
         * Runs on the main thread, so the static views and fragment fields can be updated here.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            switch (aux){
                case 3:
                    // The two values kept in this activity's fields are passed in; the other
                    // values are already in datos_empresas statics.
                    datos_empresas.llenar_datos_empresa(RegimenFiscal,Clave_Fiel);

                    // An empty ID from the service is shown as "0", giving "Folio del cliente:
                    // 0".
                    if (Folio_Empresas.isEmpty()) {
                        Folio_Empresas = "0";
                        folio_empresas.setText("Folio del cliente:  " + Folio_Empresas);
                    } else {
                        folio_empresas.setText("Folio del cliente:  " + Folio_Empresas);
                    }
                    break;

                case 4:
                    // The progress dialog closes before the business name is written into the
                    // fragment.
                    DialogUtils.dismissProgressDialog(activity);
                    datos_empresas.llenar_nombre_negocio();
                    break;

                default:
                    DialogUtils.dismissProgressDialog(activity);
                    break;
            }

        }
    }

}
