/*
 * Loads the available permissions from a web service into a spinner, then sends the chosen
 * permission for one sub-account back to the server. onCreate reads the sub-account ID from the
 * launching intent, shows a progress dialog and starts an ObtenerWebService task with operation
 * "1". That task fills permisos_array with permission IDs and builds an adapter of names in the
 * same order, so a spinner position maps straight to an ID. Accept starts a second task with
 * operation "2" that posts the ID, database name and chosen permission as JSON. onPostExecute acts
 * on the task's aux code: 4 shows the list, 3 returns RESULT_OK and closes, anything else toasts
 * the text.
 */
package com.selnebex.adminpos.ApartadoMiNegocio.GestionSubcuentas;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selnebex.adminpos.Admin_Menu;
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
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCambiarPermisosSubCuentas extends AppCompatActivity {

    /**
     * Holds the most recently started task; each run creates a new instance because an AsyncTask
     * can be executed only once.
     */
    private ObtenerWebService hiloconexion;
    private final String EnviarVinculacion = "https://www.servidor-negocio.example/wbs/EnviarVinculacion.php";
    private Activity activity;
    private String id_2;

    /**
     * Permission IDs, index-aligned with the names the spinner shows; filled on the background
     * thread by operation 1 and read by position when accept is pressed.
     */
    private final ArrayList<String >permisos_array = new ArrayList<>();
    private Spinner Spermiso;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = ActivityCambiarPermisosSubCuentas.this;
        setContentView(R.layout.activity_micuenta_permiso);
        Spermiso = (Spinner) findViewById(R.id.cambiarPermiso);

        Button aceptar = (Button) findViewById(R.id.confirmar_cambio);
        Button cancelar = (Button) findViewById(R.id.cancelar_cambio);
        ImageButton atras = (ImageButton) findViewById(R.id.btnback);

        atras.setOnClickListener(view -> finish());

        // The launcher must supply an extras bundle carrying "ID"; it is the sub-account sent with
        // the permission change.
        id_2 = getIntent().getExtras().getString("ID");

        cancelar.setOnClickListener(v -> finish());
        aceptar.setOnClickListener(v -> {
            int posicion = Spermiso.getSelectedItemPosition();
            // Skips the request when nothing is selected (the spinner reports -1) or when accept
            // is pressed before the list has loaded and permisos_array is still empty.
            if (posicion < 0 || posicion >= permisos_array.size()) return;
            // Argument order matters: doInBackground reads URL, operation code "2", sub-account
            // ID, database name and permission ID as params[0] to params[4].
            hiloconexion = new ObtenerWebService(); hiloconexion.execute(EnviarVinculacion,"2",id_2, Admin_Menu.basedatos_aux,permisos_array.get(posicion));
        });
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        hiloconexion = new ObtenerWebService();
        // Operation "1" needs only the URL and the code; the dialog shown just before is dismissed
        // in onPostExecute's case 4 or default branch.
        hiloconexion.execute("https://www.servidor-negocio.example/wbs/get_permisos.php","1");
    }

    /**
     * Runs one of two requests chosen by params[1] and reports the outcome through aux, which
     * onPostExecute reads on the UI thread.
     */
    public class ObtenerWebService extends AsyncTask <String, Void, String>{

        ArrayAdapter<String> adaptador;
        ArrayList<String> general;
        /**
         * Outcome code: stays 0 on failure or a non-200 reply, 4 after the permission list loads,
         * 3 after a successful change.
         */
        int aux =0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params) {

            String cadena = params[0];
            URL url = null;
            String respuesta = "";
            // A non-numeric code would throw here, outside both try blocks.
            int operacion = Integer.parseInt(params[1]);

            if(operacion == 1) {
                try {
                    url = new URL(cadena);
                    HttpURLConnection con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    con.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuestaCon = 0;

                    respuestaCon = con.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    // Any other status skips parsing and leaves aux at 0, so onPostExecute takes
                    // its default branch.
                    if (respuestaCon == HttpURLConnection.HTTP_OK) {

                        BufferedInputStream in = new BufferedInputStream(con.getInputStream());

                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }

                        // Expects an object with a "Permisos" array whose entries carry "ID" and
                        // "Nombre"; both lists get one entry per element, keeping them aligned.
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray jsonArray = respuestaJSON.getJSONArray("Permisos");

                        general = new ArrayList<>();

                        for (int i = 0; i < jsonArray.length(); i++) {

                            permisos_array.add(jsonArray.getJSONObject(i).getString("ID"));
                            general.add(jsonArray.getJSONObject(i).getString("Nombre"));

                        }

                        // Built here but attached to the spinner in onPostExecute, since views may
                        // be touched only on the UI thread.
                        adaptador = new ArrayAdapter<String>(ActivityCambiarPermisosSubCuentas.this.activity, R.layout.spinner_item_datos, general);

                        aux = 4;

                        return respuesta;

                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }else if (Integer.parseInt(params[1]) == 2){

                URL url1;

                //cambiar permiso subcuenta
                try {
                    url1 = new URL(cadena);

                    HttpURLConnection con2 = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url1.openConnection());

                    con2.setDoInput(true);
                    // With output enabled HttpURLConnection sends the request as a POST.
                    con2.setDoOutput(true);
                    con2.setUseCaches(false);
                    con2.setRequestProperty("Content-Type", "application/json");
                    con2.setRequestProperty("Accept", "application/json");

                    con2.connect();

                    JSONObject objetoJSON = new JSONObject();
                    objetoJSON.put("ID",params[2]);
                    objetoJSON.put("BaseDatos",params[3]);
                    objetoJSON.put("Permiso",params[4]);

                    OutputStream os = con2.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));

                    writer.write(objetoJSON.toString());

                    writer.flush();
                    writer.close();

                    int respuestaCon2 = 0;

                    respuestaCon2 = con2.getResponseCode();

                    StringBuilder result = new StringBuilder();

                    if (respuestaCon2 == HttpURLConnection.HTTP_OK) {

                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(con2.getInputStream()));

                        String line;

                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }

                        JSONObject respuestaJSON = new JSONObject(result.toString());

                        // Only the last "Mensaje" survives the loop; with two entries, respuesta
                        // ends as the second one's text.
                        JSONArray jsonArray = respuestaJSON.getJSONArray("Enviar");

                        for(int i = 0 ; i < jsonArray.length() ; i++){
                            respuesta = jsonArray.getJSONObject(i).getString("Mensaje");
                        }

                        aux = 3 ;

                        return respuesta;

                    }

                } catch (JSONException | IOException e) {

                    e.printStackTrace();
                    // aux is set only after a full parse, so on this path it is still 0 and the
                    // default branch toasts this message.
                    respuesta = "No se pudo cambiar el permiso";
                }
            } else {
                return null;
            }
            return respuesta;
        }

        @Override
        protected void onCancelled(String respuesta) {
            super.onCancelled(respuesta);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
        @Override
        protected void onPostExecute(String respuesta) {
            // aux picks the branch; respuesta matters only to the default branch.
            switch (aux){

                case 3:{

                    Toast.makeText(ActivityCambiarPermisosSubCuentas.this, "Permiso cambiado", Toast.LENGTH_SHORT).show();

                    Intent intent4 = new Intent();
                    intent4.putExtra("cerrado", true);

                    // The RESULT_OK result is what makes ActivityGestionSubcuentas reload its list
                    // for request code 102.
                    setResult(RESULT_OK,intent4);
                    finish();

                    finish();
                }break;

                case 4:{
                    // Closes the dialog opened in onCreate before showing the loaded names.
                    DialogUtils.dismissProgressDialog(activity);
                    Spermiso.setAdapter(adaptador);

                }break;

                default:{

                    DialogUtils.dismissProgressDialog(activity);
                    Toast.makeText(ActivityCambiarPermisosSubCuentas.this, respuesta, Toast.LENGTH_SHORT).show();
                }break;
            }
        }
    }
}
