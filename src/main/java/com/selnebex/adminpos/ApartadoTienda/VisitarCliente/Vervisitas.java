/*
 * Shows the visits recorded for the user's database in a one-column list that the user can refresh
 * by swiping. onCreateView reads the database name from ActivityVisitarCliente.bd, starts an
 * ObtenerWebService task and shows a progress dialog. The task posts that name as JSON to the
 * visits endpoint on a background thread and parses the "busqueda" array into the shared
 * listadatosvisitas list. onPostExecute then attaches the adapter, which wraps that same list,
 * stops the refresh spinner and closes the dialog. A swipe detaches the adapter and clears the
 * list before it starts a new task with the same arguments.
 */
package com.selnebex.adminpos.ApartadoTienda.VisitarCliente;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.AdaptadorVisitasClientes;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.datosvisitasclientes;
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

public class Vervisitas extends Fragment {


    private RecyclerView lista_visitas;
    /**
     * The adapter and the background task share this one final list instance; the task fills it in
     * place, so the adapter sees the new rows without being recreated.
     */
    private final ArrayList<datosvisitasclientes> listadatosvisitas;
    private AdaptadorVisitasClientes adapter;
    private Activity activity;
    private ObtenerWebService hiloconexion;
    private SwipeRefreshLayout refrescar;
    /**
     * Passed as params[0] to every ObtenerWebService run.
     */
    private final String IP = "http://servidor.example/wbs/consultarVisitas.php";
    public Vervisitas() {
        listadatosvisitas = new ArrayList<>();
    }

    // Base de datos usuario
    private String bd;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vistaprincipal = inflater.inflate(R.layout.fragment_vervisitas, container, false);

        activity = getActivity();
        lista_visitas = (RecyclerView) vistaprincipal.findViewById(R.id.lista_Visitas);
        refrescar = (SwipeRefreshLayout)  vistaprincipal.findViewById(R.id.refrescarvisitas);

        // A span count of 1 lays the items out in a single vertical column.
        lista_visitas.setLayoutManager(new GridLayoutManager(activity, 1 ));

        // Read once when the view is created; swipe refreshes reuse this copy rather than reading
        // the static field again.
        bd = ActivityVisitarCliente.bd;

        refrescar.setOnRefreshListener(() -> {
            // The adapter is detached before the list is cleared, so the emptied data is not
            // rendered while the task runs; onPostExecute attaches it again.
            lista_visitas.setAdapter(null);
            listadatosvisitas.clear();
            hiloconexion = new ObtenerWebService();
            // The arguments are the URL, operation code "1" (the only code doInBackground handles)
            // and the database name.
            hiloconexion.execute(IP,"1",bd);
        });


        hiloconexion = new ObtenerWebService();
        hiloconexion.execute(IP,"1",bd);
        // The dialog is closed only in the empty-result branch of onPostExecute.
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");

        // This runs before the task can finish, because onPostExecute runs on the main thread and
        // so only after this method returns.
        adapter = new AdaptadorVisitasClientes(listadatosvisitas);

        return vistaprincipal;
    }
    public class ObtenerWebService extends AsyncTask<String, Void, String> {

        /**
         * Set to 2 once a 200 response has been parsed; otherwise it stays 0.
         */
        int opc = 0;
        /**
         * Holds "Alias  fecha" text built next to each row.
         */
        ArrayList<String> marcas;
        String parametro;



        // Para consultar las visitas registradas
        @Override
        protected String doInBackground(String... params) {

            String cadenaurl = params[0];
            URL url = null;

            // Any operation code other than "1" makes this method return null.
            if ("1".equals(params[1])){

                try {
                    url = new URL(cadenaurl);

                    // The connection is instrumented by Firebase Performance so the request is
                    // timed.
                    HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput(true);
                    // Enabling output makes the connection send a body, which turns the request
                    // into a POST.
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();

                    JSONObject jsonParam = new JSONObject();
                    // The request body is {"basedatos": <database name>}.
                    jsonParam.put("basedatos", params[2]);

                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();

                    int HttpResult = urlConnection.getResponseCode();
                    StringBuilder sb = new StringBuilder();

                    // A response other than 200 leaves the list untouched, and the method still
                    // returns "".
                    if (HttpResult == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                        String linea;
                        while((linea=bufferedReader.readLine())!=null){ sb.append(linea); }

                        //Obtenemos el array "busqueda" del JSON.
                        JSONObject respuesta_json = new JSONObject(sb.toString());
                        JSONArray listaCategoria = respuesta_json.getJSONArray("busqueda");

                        marcas = new ArrayList<>();
                        String textovisitas;
                        String fecha;

                        // Rows are replaced, not appended, on both the first load and later
                        // refreshes.
                        listadatosvisitas.clear();
                        opc = 2;


                        for (int i = 0; i < listaCategoria.length(); i++) {

                            //Obtenemos "Fecha"
                             JSONObject objFecha = listaCategoria.getJSONObject(i).getJSONObject("Fecha");
                             fecha  = objFecha.getString("date");
                             // Keeps only the text before the first period; a value without a
                             // period is kept whole.
                             fecha = fecha.split("\\.")[0];

                            //Obtenemos "Alias"
                             String vendedor = listaCategoria.getJSONObject(i).getString("Alias");

                            // Llenamos Adaptador
                             listadatosvisitas.add( new datosvisitasclientes(fecha, vendedor));
                              textovisitas = listaCategoria.getJSONObject(i).getString("Alias") + "  " + fecha;
                              marcas.add(textovisitas);
                        }
                    }

                } catch (JSONException | IOException e) {e.printStackTrace();}
                // The empty string tells onPostExecute to show the list, even after a JSON or IO
                // failure, so it shows whatever rows were parsed before the failure.
                return "";
            }
            return null;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {

            // A non-empty result is shown as a toast and leaves the dialog and spinner active; the
            // "1" path always returns "", so it takes the else branch.
            if (!s.isEmpty()){
                Toast.makeText(activity, ""+ s, Toast.LENGTH_SHORT).show();

            }else {
                refrescar.setRefreshing(false);
                // Attaching the adapter here renders the rows filled during doInBackground.
                lista_visitas.setAdapter(adapter);
                DialogUtils.dismissProgressDialog(activity);
            }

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
