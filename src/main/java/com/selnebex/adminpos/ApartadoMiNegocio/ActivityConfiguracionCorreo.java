/*
 * Lets the user view and set the email account and password the app stores per database for
 * sending messages such as tickets, through JSON POST calls to web services. On creation the
 * screen posts the database name to a lookup service. If the reply says "si", it fills the form
 * with the stored values. Otherwise it sets aux to 99, which later makes the save button use the
 * update endpoint instead of the save endpoint. ObtenerWebService runs every request on a
 * background thread, and its field aux1 tells onPostExecute which kind of reply came back.
 */
package com.selnebex.adminpos.ApartadoMiNegocio;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.selnebex.adminpos.R;
import com.google.android.material.textfield.TextInputLayout;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityConfiguracionCorreo extends AppCompatActivity {

    /**
     * Used by the save handler with option 2, which sends no id.
     */
    private final String POS_GUARDAR = "https://www.tienda-pos.example/wbs/correostikets.php";
    /**
     * Used by the save handler with option 3, which always sends an idCorreo of "0".
     */
    private final String POS_ACTUALIZAR = "https://www.tienda-pos.example/wbs/correos_nuevos.php";

    private EditText correo,contraseña,confirmarpassw;
    private Button guardar;
    private TextInputLayout Tilpasswordnueva;
    private String correoc,password,passwordconfirmar,bd;
    private ObtenerWebService hiloconexion;
    /**
     * Starts at 0 and becomes 99 only when the lookup reply is not "si". Until the lookup
     * finishes, the save button therefore takes the option 2 path.
     */
    private int aux;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracion_correo);

        correo=findViewById(R.id.correoconf);
        contraseña=findViewById(R.id.contraseñaconf);
        confirmarpassw=findViewById(R.id.confirmarcontra);
        Button cancelar=findViewById(R.id.cancelarconf);
        guardar=findViewById(R.id.guardarconf);
        ImageButton btnhome=findViewById(R.id.btnhome);
        Tilpasswordnueva = findViewById(R.id.inputPasswordnueva);

        // The launching intent must carry extras with a "basedatos" string. That value is posted
        // with every request to say which store's data to read or write.
        bd=getIntent().getExtras().getString("basedatos");

        hiloconexion = new ObtenerWebService();
        // Arguments are URL, option number, then the option's payload. The lookup runs while the
        // notice dialog below is shown, so the form may fill in after the user dismisses it.
        hiloconexion.execute("https://www.tienda-pos.example/wbs/buscarcorreostikets.php","1",bd);

        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
        // The dialog is not cancelable, so it can only be dismissed with ACEPTAR. It appears every
        // time the activity is created.
        dialogo1.setMessage("El correo que proporcione en está configuración se usará para enviar correos a sus clientes, " +
                "por ejemplo mandar los ticket")
                .setCancelable(false)
                .setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogo1, int e) {
                        dialogo1.cancel();
                    }
                });
        AlertDialog titulo = dialogo1.create();
        titulo.setTitle("ALERTA");
        titulo.show();

        cancelar.setOnClickListener((View view) -> {
            finish();
        });

        guardar.setOnClickListener((View view) -> {
            // All three inputs are trimmed before comparing, so "  abc " and "abc" count as the
            // same password.
            correoc =  correo.getText().toString().trim();
            password =  contraseña.getText().toString().trim();
            passwordconfirmar =  confirmarpassw.getText().toString().trim();
            // aux == 99: no hay correo configurado todavía
            if(aux==99) {
                // An empty password blocks the request before any network call is made.
                if ("".equals(password)) {
                    Toast.makeText(getApplicationContext(), "Ingresa la contraseña", Toast.LENGTH_SHORT).show();
                } else {
                    if (passwordconfirmar.equals(password)) {
                        // An AsyncTask instance can be executed only once, so each save needs a
                        // fresh ObtenerWebService.
                        hiloconexion = new ObtenerWebService();
                        hiloconexion.execute(POS_ACTUALIZAR, "3", "0", correoc, password, bd);
                        guardar.setEnabled(true);
                    } else {
                        Toast.makeText(getApplicationContext(), "La contraseña no coincide", Toast.LENGTH_SHORT).show();
                    }
                }
            }else {
                if ("".equals(password)) {
                    Toast.makeText(getApplicationContext(), "Ingresa la contraseña", Toast.LENGTH_SHORT).show();
                } else {
                    if (passwordconfirmar.equals(password)) {
                        hiloconexion = new ObtenerWebService();
                        // Payload order matters: doInBackground reads paquete[2] as the email,
                        // paquete[3] as the password and paquete[4] as the database.
                        hiloconexion.execute(POS_GUARDAR, "2", correoc, password, bd);
                        guardar.setEnabled(true);
                    } else {
                        Toast.makeText(getApplicationContext(), "La contraseña no coincide", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        btnhome.setOnClickListener((View view) -> {
            finish();
        });

        // Only the tint of the visibility toggle in Tilpasswordnueva changes. It uses colorPrimary
        // while the confirmation field has focus and ColorIndicator otherwise.
        confirmarpassw.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            if (hasFocus)
            {
                // ESTA EN FOCUS
                Tilpasswordnueva.setPasswordVisibilityToggleTintList(getResources().getColorStateList(R.color.colorPrimary));
            }
            else
            {
                // NO ESTA EN FOCUS
                Tilpasswordnueva.setPasswordVisibilityToggleTintList(getResources().getColorStateList(R.color.ColorIndicator));
            }
        });
    }

    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        /**
         * Filled only by the option 1 lookup, from the last entry of its reply. onPostExecute
         * reads them on the UI thread.
         */
        String auxcorreo,auxcontraseña;
        /**
         * Set to 1 for lookup replies and 2 for save or update replies. It stays 0 when an option
         * 2 or 3 request fails before its array is parsed, and onPostExecute then does nothing.
         */
        int aux1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... paquete) {
            // paquete[0] is the URL and paquete[1] the option. cadena stays "" unless a reply
            // array supplies a value.
            String direccion = paquete[0];
            int opc = Integer.parseInt(paquete[1]);
            String cadena = "";
            int i;
            if (opc == 1) {
                try {
                    HttpURLConnection urlconn = null;
                    URL objetourl = new URL(direccion);
                    // Wraps the connection for Firebase Performance Monitoring and casts it back,
                    // so the rest of the code uses a plain HttpURLConnection.
                    urlconn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(objetourl.openConnection());
                    urlconn.setDoInput(true);
                    // Requesting output makes HttpURLConnection send a POST, which carries the
                    // JSON body written below.
                    urlconn.setDoOutput(true);
                    urlconn.setUseCaches(false);
                    urlconn.setRequestProperty("Content-Type", "application/json");
                    urlconn.setRequestProperty("Accept", "application/json");
                    urlconn.connect();

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("basedatos", paquete[2]);

                    OutputStream os = urlconn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonObject.toString());
                    writer.flush();
                    writer.close();

                    // Any status other than 200 skips parsing and leaves cadena as "".
                    int respuesta = urlconn.getResponseCode();

                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        InputStream in = new BufferedInputStream(urlconn.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                        String line;

                        // readLine drops line breaks, so the reply lines are joined into one
                        // string before JSON parsing.
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }

                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        // getJSONArray throws JSONException when the "Existente" key is missing.
                        // That exception is caught below and leaves the auxiliary fields null.
                        JSONArray Jarray = respuestaJSON.getJSONArray("Existente");

                        this.aux1 = 1;
                        // Each pass overwrites the values, so the last entry wins. With two
                        // entries, the second entry's Mensaje, Correo and Password are kept.
                        for (i = 0; i < Jarray.length(); i++) {
                            cadena = Jarray.getJSONObject(i).getString("Mensaje");
                            auxcorreo = Jarray.getJSONObject(i).getString("Correo");
                            auxcontraseña = Jarray.getJSONObject(i).getString("Password");
                        }
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                // aux1 is set again after the try block, so onPostExecute still handles the lookup
                // after an exception. cadena is then "", which leads to aux = 99.
                this.aux1 = 1;

            } else if (Integer.parseInt(paquete[1]) == 2) {

                try {
                    HttpURLConnection urlconn = null;
                    URL uri = new URL(direccion);
                    urlconn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(uri.openConnection());
                    urlconn.setDoInput(true);
                    urlconn.setDoOutput(true);
                    urlconn.setUseCaches(false);
                    urlconn.setRequestProperty("Content-Type", "application/json");
                    urlconn.setRequestProperty("Accept", "application/json");
                    urlconn.connect();

                    JSONObject jsonObject = new JSONObject();
                    // The server expects the keys correo, contraseña and basedatos. The JSON
                    // library escapes the non-ASCII key, and the writer encodes it in UTF-8.
                    jsonObject.put("correo", paquete[2]);
                    jsonObject.put("contraseña", paquete[3]);
                    jsonObject.put("basedatos", paquete[4]);

                    OutputStream os = urlconn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonObject.toString());
                    writer.flush();
                    writer.close();

                    int respuesta = urlconn.getResponseCode();

                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(urlconn.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                        String line;

                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }

                        JSONObject responseJSON = new JSONObject(result.toString());
                        // The array key is lowercase "existe", while each entry's field is
                        // capitalized "Existe".
                        JSONArray jsonArray = responseJSON.getJSONArray("existe");
                        // Set only after a 200 reply parses. A failed save leaves aux1 at 0, so no
                        // toast appears and the button state is unchanged.
                        this.aux1 = 2;
                        for (i = 0; i < jsonArray.length(); i++) {
                            cadena = jsonArray.getJSONObject(i).getString("Existe");
                        }
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            } else if (Integer.parseInt(paquete[1]) == 3) {

                try {
                    HttpURLConnection urlconn = null;
                    URL uri = new URL(direccion);
                    urlconn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(uri.openConnection());
                    urlconn.setDoInput(true);
                    urlconn.setDoOutput(true);
                    urlconn.setUseCaches(false);
                    urlconn.setRequestProperty("Content-Type", "application/json");
                    urlconn.setRequestProperty("Accept", "application/json");
                    urlconn.connect();

                    JSONObject jsonObject = new JSONObject();
                    // Receives paquete[2], which the save handler always passes as "0". The email,
                    // password and database then come from positions 3 to 5.
                    jsonObject.put("idCorreo", paquete[2]);
                    jsonObject.put("correo", paquete[3]);
                    jsonObject.put("contraseña", paquete[4]);
                    jsonObject.put("basedatos", paquete[5]);


                    OutputStream os = urlconn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonObject.toString());
                    writer.flush();
                    writer.close();

                    int respuesta = urlconn.getResponseCode();

                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        InputStream in = new BufferedInputStream(urlconn.getInputStream());

                        // Leer los datos de entrada en una cadena
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                        String line;

                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }

                        JSONObject responseJSON = new JSONObject(result.toString());

                        JSONArray jsonArray = responseJSON.getJSONArray("existe");
                        this.aux1 = 2;
                        // recorrer el arreglo de valores
                        for (i = 0; i < jsonArray.length(); i++) {
                            // asignar valores a mis variables
                            cadena = jsonArray.getJSONObject(i).getString("Existe");
                        }
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            } else {
                // An unknown option returns null. Because aux1 is still 0, onPostExecute ignores
                // it.
                return null;
            }
            return cadena;
        }

        @Override
        protected void onPostExecute(String cadena) {
            // Runs on the UI thread after doInBackground, so updating views and calling finish are
            // allowed here.
            switch (this.aux1) {
                case 1:
                    if ("si".equals(cadena)) {
                        // Only the email and password fields are filled. The confirmation field
                        // stays empty, so saving unchanged values requires typing the password
                        // again to pass the equality check.
                        correo.setText(auxcorreo);
                        contraseña.setText(auxcontraseña);
                    } else {
                        // Any reply other than "si", including "" after a failed request, marks
                        // the form for the update endpoint.
                        aux=99;
                    }
                    break;
                case 2:
                    // The server text must match exactly. For example, "Registrado exitosamente"
                    // closes the screen, while any other message is shown and the form stays open
                    // for another attempt.
                    if ("Registrado exitosamente".equals(cadena)) {
                        Toast.makeText(getApplicationContext(), cadena, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), cadena, Toast.LENGTH_SHORT).show();
                        guardar.setEnabled(true);
                    }
                    break;
            }
        }

        /**
         * No progress is published, so this only passes through to AsyncTask.
         */
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Passes through to AsyncTask. A cancelled task skips onPostExecute, so the form is not
         * updated.
         */
        @Override
        protected void onCancelled(String cadena) {
            super.onCancelled(cadena);
        }
    }
}
