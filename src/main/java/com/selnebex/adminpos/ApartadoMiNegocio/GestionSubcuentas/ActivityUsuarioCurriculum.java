/*
 * Shows the chosen account's name. On Vincular it starts EnviarVinculacion with the account id,
 * ActivityVincularCuenta's database name and the permission at the spinner's selected index. The
 * task posts them as JSON and returns the last Mensaje or null, and onPostExecute always dismisses
 * the progress dialog first.
 */
package com.selnebex.adminpos.ApartadoMiNegocio.GestionSubcuentas;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.DialogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Muestra la cuenta elegida en ActivityVincularCuenta y le envía la vinculación al negocio con el
 * permiso elegido en esa pantalla. Al enviarla regresa RESULT_OK con "cerrado".
 */
public class ActivityUsuarioCurriculum extends AppCompatActivity {

    /**
     * Kept so the inner task can show dialogs and toasts against this screen.
     */
    private Activity activity;
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usuario_curriculum);
        activity = this;

        // Read once here and reused on every Vincular tap.
        id = getIntent().getStringExtra("id");
        TextView nombre = findViewById(R.id.nombre_curriculum);
        nombre.setText(getIntent().getStringExtra("nombre"));
        ImageButton btnback = findViewById(R.id.btnback);
        Button vincular = findViewById(R.id.vincular_cuenta);

        btnback.setOnClickListener(v -> finish());
        vincular.setOnClickListener(v -> {
            // The dialog is shown before the task starts and dismissed in onPostExecute on both
            // outcomes.
            DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
            // ActivityVincularCuenta's static basedatos, permisos_array and Spermiso are read at
            // tap time and must already be set. With the spinner on index 2, permisos_array.get(2)
            // is sent.
            new EnviarVinculacion().execute(id, ActivityVincularCuenta.basedatos,
                    ActivityVincularCuenta.permisos_array.get(ActivityVincularCuenta.Spermiso.getSelectedItemPosition()));
        });
    }

    public class EnviarVinculacion extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String devuelve = "";
            try {
                URL url = new URL("https://www.servidor-pos.example/wbs/EnviarVinculacion.php");
                HttpURLConnection conexion = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                // Enabling output makes this a POST whose JSON body carries ID, BaseDatos and
                // Permiso.
                conexion.setDoOutput(true);
                conexion.setRequestProperty("Content-Type", "application/json");
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("ID", params[0]);
                jsonParam.put("BaseDatos", params[1]);
                jsonParam.put("Permiso", params[2]);
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(conexion.getOutputStream(), StandardCharsets.UTF_8));
                writer.write(jsonParam.toString());
                writer.close();
                // Any other status skips the body and falls through to return null.
                if (conexion.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conexion.getInputStream()));
                    StringBuilder result = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    // Only the last entry's Mensaje is kept, and an empty array returns "", which
                    // counts as success.
                    JSONArray json = new JSONObject(result.toString()).getJSONArray("Enviar");
                    for (int i = 0; i < json.length(); i++) {
                        devuelve = json.getJSONObject(i).getString("Mensaje");
                    }
                    return devuelve;
                }
            } catch (Exception e) {
                // Any failure, including a reply without "Enviar" or "Mensaje", ends in null.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String mensaje) {
            DialogUtils.dismissProgressDialog(activity);
            // null means the request failed; the screen stays open so the user can try again.
            if (mensaje == null) {
                Toast.makeText(activity, "No se pudo enviar la vinculación", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(activity, mensaje, Toast.LENGTH_SHORT).show();
            // For any non-null message, whatever its text, the caller receives cerrado true with
            // RESULT_OK.
            Intent returnIntent = new Intent();
            returnIntent.putExtra("cerrado", true);
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }
}
