/*
 * Shows the line items of one stock movement. onCreate starts an AsyncTask that posts the movement
 * id from the intent extra "Movimiento" to a web service. The task parses the "Movimientos" array
 * into listadatos on the background thread. onPostExecute then attaches the adapter, so the
 * RecyclerView reads the list only after it is filled. The home button just closes the screen.
 */
package com.selnebex.adminpos.ApartadoInventario.EntradasMercancia;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.datosMovimientos;
import com.selnebex.adminpos.Utils.Herramientas;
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
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetallesListaEntradaMercancia extends AppCompatActivity {
    private RecyclerView movimientosEntradas;
    /**
     * Filled by the background task and read by the adapter; both hold this same list object.
     */
    private final ArrayList<datosMovimientos> listadatos = new ArrayList<>();
    private AdaptadorDetallesMovimiento adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalles_lista_entrada_mercancia);
        movimientosEntradas=findViewById(R.id.movimientosEntradas);
        // A span count of 1 makes the grid a single-column list.
        movimientosEntradas.setLayoutManager(new GridLayoutManager(getApplicationContext(),1));
        ImageButton btnhome_detalles = findViewById(R.id.btnmhome_detalles);
        btnhome_detalles.setOnClickListener(view -> finish());
        // getExtras() is dereferenced directly, so the intent must carry an extras bundle or
        // onCreate throws.
        String[] parametros={"https://www.tienda-pos.example/wbs/obtener_movimientos_detalles.php","1",getIntent().getExtras().getString("Movimiento")};
        new ObtenerWebService().execute(parametros);
        // Created after execute() yet ready in time: onPostExecute runs on the main thread, which
        // cannot happen until onCreate returns.
        adapter=new AdaptadorDetallesMovimiento(listadatos);

    }
    public class ObtenerWebService extends AsyncTask<String,Void,String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String cadena = strings[0];
            URL url;
            // Mode 1 is the only handled mode; any other value skips the request, and every path
            // returns null.
            if(Integer.parseInt(strings[1]) == 1)//detalles del movimiento
            {
                try {
                    url = new URL(cadena);
                    HttpURLConnection urlConnection;
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();

                    JSONObject jsonParam = new JSONObject();
                    // The body is one JSON object holding only the movement id under "Movimiento".
                    jsonParam.put("Movimiento", strings[2]);

                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();
                    int Respuesta = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    // Only a 200 reply is read; on any other status or on failure listadatos stays
                    // as it was, which is empty on first load, so an empty list is shown.
                    if (Respuesta == HttpURLConnection.HTTP_OK){
                        String line;
                        BufferedReader br=new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        while ((line=br.readLine()) != null){
                            result.append(line);
                        }
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray results = respuestaJSON.getJSONArray("Movimientos");
                        // Cleared first so a repeated run replaces the rows instead of appending
                        // duplicates.
                        listadatos.clear();
                        for (int i = 0; i < results.length(); i++){
                            // "Fecha" is an object whose "date" string is cut at the first dot.
                            // The dot is escaped because split takes a regex, and a bare "."
                            // matches every character, leaving an empty array and making index 0
                            // fail. Example: "10:15:30.000000" keeps "10:15:30"; text with no dot
                            // is kept whole.
                            String[] nuevafecha=results.getJSONObject(i).getJSONObject("Fecha").getString("date").split("\\.");
                            // Descripcion is kept as received; Importe, Importe_IVA, Importe_IEPS
                            // and Cantidad pass through Herramientas.StringFormatterNumber.
                            listadatos.add(new datosMovimientos(results.getJSONObject(i).getString("Descripcion"),
                                    Herramientas.StringFormatterNumber(results.getJSONObject(i).getString("Importe")),
                                    Herramientas.StringFormatterNumber(results.getJSONObject(i).getString("Importe_IVA")),
                                    Herramientas.StringFormatterNumber(results.getJSONObject(i).getString("Importe_IEPS")),
                                    Herramientas.StringFormatterNumber(results.getJSONObject(i).getString("Cantidad")),
                                    nuevafecha[0]));
                        }}}
                catch(JSONException | IOException e) {
                    // Failures are printed and swallowed, and onPostExecute still runs.
                    e.printStackTrace();}}
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Attaching the adapter only after doInBackground has finished keeps the RecyclerView
            // from reading listadatos while the background thread writes it.
            movimientosEntradas.setAdapter(adapter);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }
    }
}
