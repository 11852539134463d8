/*
 * Lists quotes fetched from a web service and lets the user change the order value of one quote.
 * onCreate posts a database name, read from ActivityVistaCotizaciones.basedatos, to the list
 * endpoint through ObtenerWebService, which builds the adapter in the background and attaches it
 * in onPostExecute; swipe-to-refresh repeats that load. Tapping a row stores that row's ID in id_2
 * and expands a bottom sheet, and Aceptar posts id_2 with the typed order to the update endpoint
 * and shows the server's message. Mapping a row to its ID relies on id_Activos being filled in the
 * same order as the adapter's items.
 */
package com.selnebex.adminpos.ApartadoTienda.CotizacionesOLD;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Adaptador_CotOrden;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.insertar_datos_indice;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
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

public class ActivityOrdenarCot extends AppCompatActivity implements Adaptador_CotOrden.cotizacionesListener{

    /**
     * Replaced by each successful load in the background task and attached to the RecyclerView
     * only in onPostExecute.
     */
    private Adaptador_CotOrden mAdapter;
    private RecyclerView listaActivo;
    private ObtenerWebService Hiloconexion;
    /**
     * Runs parallel to the adapter's items, so index i holds the ID of row i; the same list is
     * cleared and refilled on every successful load.
     */
    private final ArrayList<String> id_Activos =new ArrayList<>();
    private final String activos ="https://api.tienda.example/wbs/select_cotizaciones.php";
    private final String Update_Indice ="https://api.tienda.example/wbs/modificar_cotizacion.php";
    private LinearLayout linearLayout;
    private EditText Edt_Indice;
    private SwipeRefreshLayout swipe;
    /**
     * ID of the last tapped row, set in CotizacionesOrdenClick; it stays null until a row is
     * tapped, and Aceptar sends whatever it holds.
     */
    private String id_2;
    /**
     * Kept so the inner task can pass it to DialogUtils.
     */
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ordenar_cot);
        activity=this;
        listaActivo=findViewById(R.id.catalogoCotizaciones);
        linearLayout = findViewById(R.id.Bottom_sheet_indice);
        Edt_Indice=findViewById(R.id.edt_Indice);
        swipe=findViewById(R.id.refrescar);

        // The sheet collapses as soon as the request starts, without waiting for the server's
        // answer. The field clears only once the server answers. The update does not reload the
        // list, so new order values show only after a swipe refresh.
        findViewById(R.id.Aceptar).setOnClickListener(view -> {
            // Surrounding spaces are trimmed; an empty field still sends an empty string as the
            // order.
            String orden = Edt_Indice.getText().toString().trim();
            Hiloconexion =new ObtenerWebService();
            // Parameter order is URL, option "2", quote ID, order, and doInBackground reads them
            // by exactly these indexes.
            Hiloconexion.execute(Update_Indice,"2",id_2,orden);
            BottomSheetBehavior.from(linearLayout).setState(BottomSheetBehavior.STATE_COLLAPSED);
        });
        swipe.setOnRefreshListener(() -> {
            Hiloconexion=new ObtenerWebService();
            // A refresh shows no progress dialog, only the swipe spinner, which onPostExecute
            // stops in the list branch and the failure branch.
            Hiloconexion.execute(activos,"1",ActivityVistaCotizaciones.basedatos);
        });

        // The dialog is shown only for the first load; onPostExecute dismisses it on success and
        // on failure.
        DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
        // A new task is created for every request because an AsyncTask instance can be executed
        // only once.
        Hiloconexion =new ObtenerWebService();
        Hiloconexion.execute(activos,"1",ActivityVistaCotizaciones.basedatos);
    }

    @Override
    public void CotizacionesOrdenClick(int posicion) {
        BottomSheetBehavior.from(linearLayout).setState(BottomSheetBehavior.STATE_EXPANDED);
        // The adapter position indexes id_Activos directly, which holds while that list matches
        // the adapter's items.
        id_2 =id_Activos.get(posicion);
    }

    public class ObtenerWebService extends AsyncTask<String,Void, String> {
        /**
         * Row data built in the background and handed to the new adapter.
         */
        ArrayList<insertar_datos_indice> general;
        // 1 = list loaded, 2 = order updated, otherwise failure
        int resultType;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            String url= params[0];
            // opc picks the request body and the response handling; any value other than 1 or 2
            // returns null and leaves resultType at 0.
            int opc = Integer.parseInt(params[1]);

            switch (opc) {
                case 1: {
                    String Respuesta = "";
                    try {
                        URL url_paquetes = new URL(url);// Url de donde queremos obtener información
                        // FirebasePerfUrlConnection.instrument wraps the connection so Firebase
                        // Performance Monitoring records the request.
                        HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url_paquetes.openConnection());

                        urlConnection.setDoInput(true);
                        // Enabling output makes this a POST carrying the JSON body written below.
                        urlConnection.setDoOutput(true);
                        urlConnection.setUseCaches(false);
                        urlConnection.setRequestProperty("Content-Type", "application/json");
                        urlConnection.setRequestProperty("Accept", "application/json");
                        urlConnection.connect();

                        JSONObject objeto = new JSONObject();
                        // The body is a single-key object, {"basedatos": <name>}.
                        objeto.put("basedatos", params[2]);

                        OutputStream os = urlConnection.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                        writer.write(objeto.toString());
                        writer.flush();
                        writer.close();

                        int statusCode = urlConnection.getResponseCode();
                        StringBuilder result = new StringBuilder();
                        // A non-200 status skips parsing and leaves resultType at 0, so
                        // onPostExecute shows the failure toast.
                        if (statusCode == HttpURLConnection.HTTP_OK) {

                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                            String line;
                            while ((line = bufferedReader.readLine()) != null) {
                                result.append(line);
                            }
                            // The reply must be an object holding a "Cotizacion" array; a missing
                            // key throws JSONException, caught below with resultType left at 0.
                            JSONObject response = new JSONObject(result.toString());
                            JSONArray jsonArray = response.getJSONArray("Cotizacion");
                            // Cleared just before refilling so indexes restart at 0 in step with
                            // the new general list.
                            id_Activos.clear();
                            general=new ArrayList<>();
                            for (int a = 0; a < jsonArray.length(); a++) {
                                id_Activos.add(jsonArray.getJSONObject(a).getString("ID"));

                                // Each element feeds both lists, e.g. {"ID":"7","Orden":"3",...}
                                // adds "7" to id_Activos and a row showing order 3; every row gets
                                // the same status text.
                                general.add(new insertar_datos_indice(
                                        jsonArray.getJSONObject(a).getString("Orden"),
                                        jsonArray.getJSONObject(a).getString("Asunto"),
                                        jsonArray.getJSONObject(a).getString("Alias"),
                                        "Cotizacion habilitada")
                                );

                            }
                            mAdapter = new Adaptador_CotOrden(general,ActivityOrdenarCot.this);
                            // Set only after the whole array has been read without an exception.
                            resultType=1;

                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }


                    // The list request always returns an empty string; the list branch of
                    // onPostExecute does not read it.
                    return Respuesta;
                }
                case 2:{

                    String Respuesta = "";
                    try {
                        URL url_paquetes = new URL(url);// Url de donde queremos obtener información
                        HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url_paquetes.openConnection());

                        urlConnection.setDoInput(true);
                        urlConnection.setDoOutput(true);
                        urlConnection.setUseCaches(false);
                        urlConnection.setRequestProperty("Content-Type", "application/json");
                        urlConnection.setRequestProperty("Accept", "application/json");
                        urlConnection.connect();

                        JSONObject objeto = new JSONObject();
                        // Both values go as strings, e.g. {"cotizacionid":"7","orden":"3"}.
                        objeto.put("cotizacionid", params[2]);
                        objeto.put("orden", params[3]);

                        OutputStream os = urlConnection.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                        writer.write(objeto.toString());
                        writer.flush();
                        writer.close();

                        int statusCode = urlConnection.getResponseCode();
                        StringBuilder result = new StringBuilder();
                        if (statusCode == HttpURLConnection.HTTP_OK) {

                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                            String line;
                            while ((line = bufferedReader.readLine()) != null) {
                                result.append(line);
                            }
                            JSONObject response = new JSONObject(result.toString());
                            JSONArray jsonArray = response.getJSONArray("Cotizacion");
                            // Each pass overwrites Respuesta, so only the last element's Mensaje
                            // is kept; with entries "A" then "B" the toast shows "B", and an empty
                            // array leaves "".
                            for (int a = 0; a < jsonArray.length(); a++) {
                                Respuesta = jsonArray.getJSONObject(a).getString("Mensaje");

                            }
                            // Reached only on a 200 reply that parsed, so the field is cleared and
                            // the message shown.
                            resultType=2;

                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                    return Respuesta;
                }
                default:
                    return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Branches on resultType set by doInBackground, not on result, and runs on the main
            // thread.
            switch (resultType){
                case 1:{
                    DialogUtils.dismissProgressDialog(activity);
                    swipe.setRefreshing(false);
                    // A fresh layout manager is set on every load together with the new adapter.
                    LinearLayoutManager lnl1 = new LinearLayoutManager(ActivityOrdenarCot.this);
                    listaActivo.setLayoutManager(lnl1);
                    listaActivo.setAdapter(mAdapter);

                    break;
                }
                case 2: {
                    // The field clears only in this branch, so after a failed update the typed
                    // value remains for another try.
                    Edt_Indice.setText("");
                    Toast.makeText(ActivityOrdenarCot.this, result, Toast.LENGTH_LONG).show();
                    break;
                }
                default: {
                    // Handles a failure of either request, dismissing the dialog and stopping the
                    // spinner whichever one failed.
                    DialogUtils.dismissProgressDialog(activity);
                    swipe.setRefreshing(false);
                    Toast.makeText(ActivityOrdenarCot.this, "No se pudo completar la operación, intenta de nuevo", Toast.LENGTH_SHORT).show();
                }
            }

        }

        /**
         * No progress is published and cancellation is never requested here; both overrides only
         * call super.
         */
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

}
