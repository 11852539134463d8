/*
 * Lets a user change their password. The Confirmar button trims and checks the three fields, asks
 * for confirmation, and only then starts ObtenerWebService with the URL and four values. The task
 * posts them as JSON and reads back a message, which onPostExecute shows on the main thread; the
 * screen closes only on exact success. tipo, usuario and TipoUs are fixed in onCreate from the
 * intent, while the three *_aux fields are refreshed on each Confirmar tap and read later by the
 * Si callback.
 */
package com.selnebex.adminpos.ApartadoMiCuenta;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.selnebex.adminpos.R;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for changing the account's password. The account name comes from the launching intent,
 * and the change goes to the server as a JSON body.
 */
public class ActivityCambiarContrasena extends AppCompatActivity {

    /**
     * The *_aux values are fields rather than locals so that the Si callback, which runs after the
     * dialog, sends exactly the texts that passed validation.
     */
    private String usuario,TipoUs,actual_aux,password1_aux,password2_aux;
    private EditText actual,password1,password2;
    /**
     * tipo chooses which extra supplies the account and, on success, whether the whole task or
     * only this screen closes.
     */
    private int tipo;
    private TextInputLayout primera,nueva,repetir;
    /**
     * A new task replaces this one on every Si, because an AsyncTask instance can be executed only
     * once.
     */
    private ObtenerWebService hiloconexion;

    /**
     * This endpoint is passed to the task as argument 0.
     */
    private final String Cambiar="https://www.tienda.example/wbs/cambiarContrasena.php";

    /**
     * This overrides Activity.onCreate by matching signature, even without the annotation.
     */
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cambiar_contrasenia);

        // getExtras() must be non-null. A missing "tipo" reads as 0, so any value other than 1
        // takes the account from "usuario2" instead of "usuario".
        tipo=getIntent().getExtras().getInt("tipo");
        // TipoUs is read whatever tipo is and is sent unchanged under the JSON key "Usuario".
        TipoUs=getIntent().getExtras().getString("TipoUs");
        if(tipo==1){
            usuario=getIntent().getExtras().getString("usuario");
        }else{
            usuario=getIntent().getExtras().getString("usuario2");
        }

        actual=findViewById(R.id.contraseña_actual);
        password1=findViewById(R.id.password1);
        password2=findViewById(R.id.password2);
        Button confirmar=findViewById(R.id.confirmar_cambio);
        Button cancelar=findViewById(R.id.cancelar_cambio);
        ImageButton btnhome=findViewById(R.id.btnhome);
        primera=findViewById(R.id.inputPasswordactual);
        nueva =findViewById(R.id.inputPasswordnueva);
        repetir=findViewById(R.id.inputPasswordrepetir);

        cancelar.setOnClickListener(view -> finish());
        //termina la función del botón de cancelar
        confirmar.setOnClickListener(view -> {
            // All three values are trimmed, so a field holding only spaces counts as empty and
            // edge spaces are never sent.
            actual_aux=actual.getText().toString().trim();
            password1_aux=password1.getText().toString().trim();
            password2_aux=password2.getText().toString().trim();

            // The checks run in order: all fields filled, the new password typed the same twice,
            // then the new password different from the current one. For example, current "abc"
            // with "abc" typed twice passes the first two checks and stops at the third.
            if(!actual_aux.isEmpty() && !password1_aux.isEmpty() && !password2_aux.isEmpty()) {
                if (password1_aux.equals(password2_aux)) {
                    // This runs after the match test, so when both rules fail the user sees "must
                    // be equal" first.
                    if (!password1_aux.equals(actual_aux)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityCambiarContrasena.this);
                        // The dialog cannot be dismissed by back or outside taps. The request is
                        // sent only when the user picks Si.
                        builder.setMessage("¿Esta seguro de cambiar la contraseña?")
                                .setCancelable(false)
                                .setPositiveButton("Si", (dialog, which) -> {
                                    hiloconexion = new ObtenerWebService();
                                    // The order must match doInBackground: index 0 is the URL,
                                    // then usuario, current password, new password and TipoUs.
                                    hiloconexion.execute(Cambiar, usuario, actual_aux, password1_aux, TipoUs);
                                })
                                .setNegativeButton("No", (dialog, which) -> {
                                    // This only closes the dialog; nothing is sent and the typed
                                    // values stay.
                                    dialog.cancel();
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        Toast.makeText(getApplicationContext(), "La nueva contraseña no puede ser igual a la actual", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Las contraseñas deben ser iguales", Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(getApplicationContext(), "Faltan campos por llenar", Toast.LENGTH_SHORT).show();
            }
        });

        // This behaves like Cancelar: the screen closes without sending anything.
        btnhome.setOnClickListener(view -> finish());

        // The show-password toggle uses colorPrimary while its field has focus and ColorIndicator
        // otherwise. The next two fields follow the same rule.
        actual.setOnFocusChangeListener((view, b) -> {
            if(b){
                primera.setPasswordVisibilityToggleTintList(getResources().getColorStateList(R.color.colorPrimary));
            }else{
                primera.setPasswordVisibilityToggleTintList(getResources().getColorStateList(R.color.ColorIndicator));
            }
        });

        password1.setOnFocusChangeListener((view, b) -> {
            if(b){
                nueva.setPasswordVisibilityToggleTintList(getResources().getColorStateList(R.color.colorPrimary));
            }else{
                nueva.setPasswordVisibilityToggleTintList(getResources().getColorStateList(R.color.ColorIndicator));
            }
        });

        password2.setOnFocusChangeListener((view, b) -> {
            if(b){
                repetir.setPasswordVisibilityToggleTintList(getResources().getColorStateList(R.color.colorPrimary));
            }else{
                repetir.setPasswordVisibilityToggleTintList(getResources().getColorStateList(R.color.ColorIndicator));
            }
        });
    }

    /**
     * This is an inner class so onPostExecute can read tipo and finish the activity. It yields the
     * server's Mensaje, or "" on a non-200 status or on a failure before any message was read.
     */
    public class ObtenerWebService extends AsyncTask<String,Void,String> {

        /**
         * Runs off the main thread and only builds, sends and reads the request; the UI is touched
         * only in onPostExecute. It needs at least five strings, and any after index 4 are
         * ignored.
         */
        @Override
        protected String doInBackground(String... strings) {
            // estado keeps the HTTP status, and mensaje stays "" until a Mensaje is read, which is
            // what the failure paths return.
            int estado=0;
            String cadena=strings[0];
            URL url=null;
            String LINE="";
            JSONObject jsonObject=null;
            JSONArray jsonArray=null;
            String mensaje="";

            try {
                url=new URL(cadena);
                // Firebase Performance wraps the connection so the request is recorded as a
                // network trace.
                HttpURLConnection httpURLConnection= (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                httpURLConnection.setDoInput(true);
                // Enabling output makes HttpURLConnection send a POST carrying the body written
                // below.
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setRequestProperty("Content-Type","application/json");
                httpURLConnection.setRequestProperty("Accept","application/json");

                httpURLConnection.connect();

                // org.json drops a key whose value is null, so a missing usuario or TipoUs extra
                // means that key is absent from the body.
                jsonObject=new JSONObject();
                jsonObject.put("usuario",strings[1]);
                jsonObject.put("contraseñaActual",strings[2]);
                jsonObject.put("contraseñaNueva",strings[3]);
                // "Usuario" with a capital U carries TipoUs. It is a different key from "usuario"
                // because JSON keys are case-sensitive.
                jsonObject.put("Usuario",strings[4]);

                OutputStream outputStream=httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter=new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
                bufferedWriter.write(jsonObject.toString());
                bufferedWriter.flush();
                // Closing the writer also closes the output stream, and the body must be complete
                // before the status is read.
                bufferedWriter.close();

                // This waits for the server's reply status.
                estado=httpURLConnection.getResponseCode();

                StringBuilder result=new StringBuilder();

                // Any status other than 200 leaves the body unread and returns "", so the user
                // sees an empty toast.
                if (estado==HttpURLConnection.HTTP_OK){
                    // No charset is given, so the reply is decoded with the platform default,
                    // which is UTF-8 on Android.
                    BufferedReader bufferedReader=new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));

                    // readLine strips line breaks and the pieces are joined without them, which
                    // does not affect JSON parsing.
                    while ((LINE=bufferedReader.readLine())!=null)
                    {
                        result.append(LINE);
                    }

                    jsonObject=new JSONObject(result.toString());
                    // The reply is expected as {"login":[{"Mensaje":...}]}. With several entries
                    // the last Mensaje wins, and an empty array leaves "".
                    jsonArray=jsonObject.getJSONArray("login");
                    for (int i=0;i<jsonArray.length();i++){
                        jsonObject=jsonArray.getJSONObject(i);
                        mensaje=jsonObject.getString("Mensaje");
                    }
                    cadena=mensaje;
                }else
                {
                    cadena="";
                }
            } catch (JSONException | IOException e) {
                // This catches bad or missing JSON and network errors. For example, if the first
                // entry's Mensaje was read and the second entry lacks one, the first text is still
                // returned.
                e.printStackTrace();
                // on failure return whatever message was read so far, never the URL
                cadena=mensaje;
            }
            return cadena;
        }

        /**
         * Adds nothing beyond the superclass; nothing in this activity cancels the task.
         */
        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }

        /**
         * Runs on the main thread after doInBackground, so it may show toasts and finish the
         * activity. Any other text, including "" from a failed request, is shown and the screen
         * stays open for another try.
         */
        @Override
        protected void onPostExecute(String s) {
            // s is never null, since every return path gives mensaje or "". Only this exact text
            // counts as success.
            if(s.equals("Modificacion exitosa")){
                if(tipo==1){
                    Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
                    // tipo 1 closes this activity and all activities below it in the task.
                    // Otherwise only this screen closes.
                    finishAffinity();
                }else{
                    Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else {
                Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Adds nothing beyond the superclass, so no progress indicator is shown before the
         * request.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * This is never triggered, since doInBackground does not call publishProgress.
         */
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

}
