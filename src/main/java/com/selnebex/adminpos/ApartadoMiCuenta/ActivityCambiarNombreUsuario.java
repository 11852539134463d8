/*
 * Lets a user change their user name. The activity reads the current name and an account type from
 * its launch extras, checks the two input fields and asks for confirmation before starting the
 * inner background task. That task posts the password, current name, new name and account type as
 * one JSON object to a fixed endpoint, then reads the reply's "login" array and returns its last
 * "Mensaje" value to the main thread. That text decides the outcome: "Modificacion exitosa" closes
 * the screen, and any other text is only shown.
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

public class ActivityCambiarNombreUsuario extends AppCompatActivity {

    private EditText contraseña,usuario_nuevo;
    /**
     * Chooses which extra holds the current name (1 reads "usuario", any other value "usuario2").
     * On success it also decides whether every activity in the task closes or only this one.
     */
    private int tipo;
    /**
     * Set from the fields on each confirm tap, before the dialog opens, so the Si handler sends
     * the values from the latest tap.
     */
    private String contraseña_aux,nuevo,usuario,TipoUs;
    private ObtenerWebService hiloconexion;
    private TextInputLayout Tilpassword;

    private final String Cambiar="https://www.tienda.example/wbs/cambiarUsuario.php";

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cambiar_nombre_usuario);
        // The launching intent is expected to carry a bundle with "tipo", "TipoUs" and one of the
        // two user-name keys.
        tipo=getIntent().getExtras().getInt("tipo");
        TipoUs=getIntent().getExtras().getString("TipoUs");
        if(tipo==1){
            usuario=getIntent().getExtras().getString("usuario");
        }else{
            usuario=getIntent().getExtras().getString("usuario2");
        }
        contraseña=findViewById(R.id.password_actual);
        usuario_nuevo=findViewById(R.id.usuarioNuevo);
        Button confirmar=findViewById(R.id.confirmar_cambio);
        Button cancelar=findViewById(R.id.cancelar_cambio);
        ImageButton btnhome=findViewById(R.id.btnhome);
        Tilpassword=findViewById(R.id.inputPasswordm);

        cancelar.setOnClickListener(view -> finish());
        //termina la función del botón de cancelar
        confirmar.setOnClickListener(view -> {
            nuevo=usuario_nuevo.getText().toString().trim();
            contraseña_aux=contraseña.getText().toString().trim();

            // Both values are trimmed first, so a field holding only spaces counts as empty and
            // shows the fill-all-fields toast.
            if(!nuevo.isEmpty() && !contraseña_aux.isEmpty()) {
                // The comparison is exact after trimming, so "Ana" and "ana" count as different
                // and the change goes on to confirmation.
                if(!usuario.equals(nuevo)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityCambiarNombreUsuario.this);
                    builder.setMessage("¿Esta seguro de cambiar el usuario?")
                            .setCancelable(false)
                            .setPositiveButton("Si", (dialog, which) -> {
                                // A fresh task is built for each confirmation because an AsyncTask
                                // instance can be executed only once. The argument order must
                                // match the strings indexes in doInBackground: URL, password,
                                // current name, new name, account type.
                                hiloconexion = new ObtenerWebService();
                                hiloconexion.execute(Cambiar, contraseña_aux, usuario, nuevo,TipoUs);
                            })
                            .setNegativeButton("No", (dialog, which) -> {
                                dialog.cancel();
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }else{
                    Toast.makeText(getApplicationContext(), "El usuario nuevo no puede ser igual al actual", Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(getApplicationContext(), "Deben estar los campos llenos", Toast.LENGTH_SHORT).show();
            }
        });

        btnhome.setOnClickListener(view -> finish());

        // The password toggle gets the primary colour while the field has focus and the indicator
        // colour otherwise.
        contraseña.setOnFocusChangeListener((view, b) -> {
            if(b){
                Tilpassword.setPasswordVisibilityToggleTintList(getResources().getColorStateList(R.color.colorPrimary));
            }else{
                Tilpassword.setPasswordVisibilityToggleTintList(getResources().getColorStateList(R.color.ColorIndicator));
            }
        });

    }

    public class ObtenerWebService extends AsyncTask<String,Void,String> {

        @Override
        protected String doInBackground(String... strings) {
            int estado=0;
            String cadena=strings[0];
            URL url=null;
            String LINE="";
            JSONObject jsonObject=null;
            JSONArray jsonArray=null;
            String mensaje = "";

            try {
                url=new URL(cadena);
                // Firebase Performance wraps the connection so the request is measured; after that
                // it is used as a plain HttpURLConnection.
                HttpURLConnection httpURLConnection= (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setRequestProperty("Content-Type","application/json");
                httpURLConnection.setRequestProperty("Accept","application/json");

                httpURLConnection.connect();

                jsonObject=new JSONObject();
                jsonObject.put("password",strings[1]);
                jsonObject.put("usuarioActual",strings[2]);
                jsonObject.put("usuarioNuevo",strings[3]);
                // The "Usuario" key carries the TipoUs account type, not a user name.
                jsonObject.put("Usuario",strings[4]);

                OutputStream outputStream=httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter=new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
                bufferedWriter.write(jsonObject.toString());
                bufferedWriter.flush();
                bufferedWriter.close();

                // Reading the response code waits for the server's reply to the body written and
                // closed above.
                estado=httpURLConnection.getResponseCode();

                StringBuilder result=new StringBuilder();

                // Only status 200 is parsed. Any other status returns "", which onPostExecute
                // shows as an empty toast.
                if (estado==HttpURLConnection.HTTP_OK){
                    BufferedReader bufferedReader=new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));

                    // Lines are joined without separators, which JSON parsing does not need.
                    while ((LINE=bufferedReader.readLine())!=null)
                    {
                        result.append(LINE);
                    }

                    jsonObject=new JSONObject(result.toString());
                    jsonArray=jsonObject.getJSONArray("login");
                    // Each pass overwrites mensaje, so with two entries only the second "Mensaje"
                    // is returned. An empty array leaves it "".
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
                e.printStackTrace();
                // on failure return whatever message was read so far, never the URL
                cadena=mensaje;
            }
            return cadena;
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }

        @Override
        protected void onPostExecute(String s) {
            // The match is exact, including case. Any other text, such as a server error message
            // or "", is only shown, and the screen stays open for another attempt.
            if(s.equals("Modificacion exitosa")){
                if(tipo==1){
                    Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
                    // finishAffinity closes this activity and every activity below it in the same
                    // task, whereas the other branch returns only to the previous screen.
                    finishAffinity();
                }else{
                    Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else {
                Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

}
