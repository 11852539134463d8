/*
 * Lists sub-accounts fetched from a web service, filters them by text typed into a search box, and
 * opens a detail screen for the tapped row. onCreate starts two ObtenerWebService tasks: mode 1
 * fetches the account list and mode 4 fetches the permission spinner. In each task, doInBackground
 * parses JSON into its own fields or shared ones and sets aux to its mode on success, and
 * onPostExecute switches on aux to update views on the main thread. listaSubCuentasOriginal keeps
 * the full fetched set, while listaSubCuentas, which the adapter reads, holds the filtered rows.
 * The back button, the system back action and an OK result from the detail screen all return
 * RESULT_OK with "cerrado" set to true.
 */
package com.selnebex.adminpos.ApartadoMiNegocio.GestionSubcuentas;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Models.ModeloListaGenerica;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.google.android.material.snackbar.Snackbar;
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

/**
 * Receives row taps from AdaptadorSubCuentas through ClickVincular.
 */
public class ActivityVincularCuenta extends AppCompatActivity implements AdaptadorSubCuentas.ClickVincular{
    /**
     * Endpoint for the mode 1 fetch; the permissions URL is written inline in onCreate.
     */
    private final String BuscarCuentas = "https://www.servidor-pos.example/wbs/Cuentas.php";

    private final ArrayList<ModeloListaGenerica> listaSubCuentas = new ArrayList<>();
    /**
     * Full result of the last successful mode 1 fetch; the search filter reads from here and
     * writes into listaSubCuentas, which the adapter holds by reference.
     */
    private final ArrayList<ModeloListaGenerica> listaSubCuentasOriginal= new ArrayList<>();
    private AdaptadorSubCuentas Adapter;
    private Activity activity;

    private ImageButton btnback,btns,btnb;
    private EditText txtBuscar;
    private TextView titulo;
    private SwipeRefreshLayout swipe;
    private ObtenerWebService hiloconexion;
    /**
     * Static, so basedatos keeps the value from the most recent onCreate of any instance; it is
     * read from the launching intent's "basedatos" extra.
     */
    public static String usuario, basedatos;
    private ArrayAdapter<String> adaptador;


    public static Spinner ciudad, pais, Spermiso;
    /**
     * Filled in the same loop as the spinner's names, so each permission ID shares its index with
     * the name shown at that spinner position.
     */
    public static ArrayList<String> permisos_array = new ArrayList<>();
    /**
     * True while the search box is hidden; btns reads it to choose between opening the search box
     * and checking its text.
     */
    private Boolean Clic = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subcuentas_crear);

        // Declarando local las variables
        activity = this;

        Spermiso = findViewById(R.id.Spermiso);

        RecyclerView RV = findViewById(R.id.recyclerView_cuentas);
        btnback = findViewById(R.id.btnback);
        btns = findViewById(R.id.btns);
        btnb = findViewById(R.id.btnb);
        txtBuscar = findViewById(R.id.txt_buscar);
        titulo = findViewById(R.id.tv_titulo);
        swipe = findViewById(R.id.refreshSubcuentas);

        // Re-runs mode 1. Case 1 and the default branch in onPostExecute stop the refresh indicator.
        swipe.setOnRefreshListener(() -> {
            hiloconexion = new ObtenerWebService();
            hiloconexion.execute(BuscarCuentas, "1");
        });

        // getExtras() returns null when the intent carries no extras, so the launching screen must
        // supply the "basedatos" extra or this line throws a NullPointerException.
        basedatos = getIntent().getExtras().getString("basedatos");

        (RV).setLayoutManager(new GridLayoutManager(activity, 1));
        // The adapter keeps this same list object, so clear/add calls on listaSubCuentas followed
        // by notifyDataSetChanged are what refresh the rows.
        RV.setAdapter(Adapter = new AdaptadorSubCuentas(listaSubCuentas, this));


        // Whichever task first reaches case 1, case 4 or the default branch of onPostExecute
        // dismisses this dialog.
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");


        // Consultando las subcuentas o sucursales desde un servicio web
        hiloconexion = new ObtenerWebService();
        hiloconexion.execute(BuscarCuentas, "1");

        // Consultando los permisos
        new ObtenerWebService().execute("https://www.servidor-pos.example/wbs/get_permisos.php", "4"); // Get permisos de las cuentas

        // Returns the same RESULT_OK intent as onBackPressed.
        btnback.setOnClickListener(v->{
            Intent returnIntent = new Intent();
            returnIntent.putExtra("cerrado", true);
            setResult(RESULT_OK, returnIntent);
            finish();
        });

        // The first tap (Clic true) swaps the title and back button for the search box. A later
        // tap with empty text shows a Snackbar and focuses the box; with text, it only resets Clic
        // so the next tap takes the first branch again.
        btns.setOnClickListener(v -> {
            if (Clic) {
                titulo.setVisibility(View.GONE);
                btnback.setVisibility(View.GONE);
                txtBuscar.setVisibility(View.VISIBLE);
                btnb.setVisibility(View.VISIBLE);
                Clic = false;
            } else {
                if (txtBuscar.length() == 0) {
                    Snackbar.make(v, "*Los campos no pueden estar vacíos", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    txtBuscar.requestFocus();
                } else {
                    Clic = true;
                }
            }
        });

        // Clearing the text fires onTextChanged with an empty string, which matches every
        // description and restores the full list before the search box is hidden.
        btnb.setOnClickListener(view->{
            txtBuscar.setText("");
            titulo.setVisibility(View.VISIBLE);
            btnback.setVisibility(View.VISIBLE);
            txtBuscar.setVisibility(View.GONE);
            btnb.setVisibility(View.GONE);
            Clic = true;
        });

        txtBuscar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rebuilds the shown list from the full set on every change, using a
                // case-insensitive substring match: typing "sur" keeps "Sucursal Sur" and drops
                // "Centro".
                listaSubCuentas.clear();
                for (ModeloListaGenerica c: listaSubCuentasOriginal){
                    if (c.getDescripcion().toLowerCase().contains(s.toString().toLowerCase())){
                        listaSubCuentas.add(c);
                    }
                }
                Adapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    @Override
    public void ClickVincular(int posicion) {
        Intent i = new Intent(activity, ActivityUsuarioCurriculum.class);
        // posicion indexes the filtered list, so the ID sent belongs to the row as currently
        // shown.
        i.putExtra("id", "" + listaSubCuentas.get(posicion).getID());
        i.putExtra("nombre", listaSubCuentas.get(posicion).getDescripcion());
        // onActivityResult checks request code 101 to decide whether to close this screen too.
        startActivityForResult(i, 101);
    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("cerrado", true);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result from ActivityUsuarioCurriculum closes this screen with the same "cerrado"
        // result; any other code or result leaves it open.
        if (requestCode == 101) {
            if(resultCode == RESULT_OK){
                Intent returnIntent = new Intent();
                returnIntent.putExtra("cerrado", true);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        }
    }

    /**
     * Background HTTP worker: params[0] is the URL and params[1] the mode. An AsyncTask instance
     * runs only once, so each request gets a new instance.
     */
    public class ObtenerWebService extends AsyncTask<String,Void,String>{
        /**
         * Stays 0 on a non-200 response, a JSON or IO error, or an unknown mode, which sends
         * onPostExecute to its default branch; it is set to the mode number only after a
         * successful parse.
         */
        int aux = 0;
        /**
         * Belongs to this task instance, so a refresh started while another is still running
         * cannot mix rows into it.
         */
        private final ArrayList<ModeloListaGenerica> nuevas = new ArrayList<>();
        @Override
        protected String doInBackground(String... params) {
            String cadena = params[0];
            URL url;
            // params[1]: 1 = obtener subcuentas, 3 = vincular cuenta, 4 = obtener permisos
            HttpURLConnection conexion = null;
            String devuelve = "";


            // A non-numeric mode makes parseInt throw NumberFormatException, which falls outside
            // the JSON and IO catches below.
            if (Integer.parseInt(params[1]) == 1) // Get Subcuentas
            {
                try {
                    url = new URL(cadena);
                    // The Firebase Performance wrapper records timing for this request; after
                    // that, the connection is used as a plain HttpURLConnection.
                    conexion = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    conexion.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    // getResponseCode sends the request, a GET since no method or output is set,
                    // and blocks until the status arrives.
                    int respuesta = conexion.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream in = new BufferedInputStream(conexion.getInputStream()); // preparo la cadena de entrada
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in)); // la introduzco en un BufferedReader
                        // El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                        // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                        // StringBuilder.
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);        // Paseo el BufferedReader al StringBuilder y de este al String que necesitto
                        }
                        // The body must be a JSON object with a "Resultado" array of items
                        // carrying an int "ID" and a string "NombreUs". A missing key throws
                        // JSONException and leaves aux at 0, so none of the rows gathered so far
                        // reach the list.
                        JSONObject jsonRespuesta = new JSONObject(result.toString());
                        JSONArray json = jsonRespuesta.getJSONArray("Resultado");

                        // The fetched set is collected here in the background; both lists are
                        // replaced and the RecyclerView told only in onPostExecute case 1.
                        for (int i = 0; i < json.length(); i++) {
                            nuevas.add(new ModeloListaGenerica(
                                    json.getJSONObject(i).getInt("ID"),
                                    json.getJSONObject(i).getString("NombreUs")));

                        }
                        aux = 1;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // For mode 1 the returned string only matters on failure, where the default branch
                // shows it as an empty Toast.
                return "";
            }
            else if (Integer.parseInt(params[1]) == 3) // Vincular cuenta
            {
                try {

                    // Enviar datos con post con un Json
                    // params[2] = id, params[3] = basedatos, params[4] = permiso
                    url = new URL(cadena);
                    conexion = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    conexion.setDoInput(true);
                    // With setDoOutput(true), HttpURLConnection sends the request as a POST once
                    // the body is written.
                    conexion.setDoOutput(true);
                    conexion.setUseCaches(false);
                    conexion.setRequestProperty("Content-Type", "application/json");
                    conexion.setRequestProperty("Accept", "application/json");
                    // Opens the connection with the headers set above; the body follows through
                    // getOutputStream.
                    conexion.connect();
                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("ID", params[2]);
                    jsonParam.put("BaseDatos", params[3]);
                    jsonParam.put("Permiso", params[4]);

                    OutputStream os = conexion.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    // Closing the writer completes the request body before getResponseCode reads
                    // the reply.
                    writer.close();

                    int respuesta = conexion.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conexion.getInputStream()));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);        // Paseo el BufferedReader al StringBuilder y de este al String que necesitto

                        }
                        JSONObject jsonRespuesta = new JSONObject(result.toString());
                        // Only the last "Mensaje" in the "Enviar" array is kept:
                        // [{"Mensaje":"a"},{"Mensaje":"b"}] returns "b", and an empty array
                        // returns "".
                        JSONArray json = jsonRespuesta.getJSONArray("Enviar");
                        for (int i = 0; i < json.length(); i++)
                        {
                            devuelve = json.getJSONObject(i).getString("Mensaje");
                        }
                        aux = 3;
                        return devuelve;
                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    return devuelve;
                }
                // Reached on a non-200 status: aux is 0, and the default branch shows an empty
                // Toast.
                return "";
            }
            else if (Integer.parseInt(params[1]) == 4) // Get permisos
            {
                try {
                    url = new URL(cadena);
                    conexion = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    conexion.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int respuesta = conexion.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream in = new BufferedInputStream(conexion.getInputStream()); // preparo la cadena de entrada
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in)); // la introduzco en un BufferedReader
                        // El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                        // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                        // StringBuilder.
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);        // Paseo el BufferedReader al StringBuilder y de este al String que necesitto

                        }
                        JSONObject jsonRespuesta = new JSONObject(result.toString());
                        // Expects a "Permisos" array of objects with string "ID" and "Nombre"
                        // fields; the names go to the spinner and the IDs to permisos_array at the
                        // same index.
                        JSONArray json = jsonRespuesta.getJSONArray("Permisos");
                        ArrayList<String> countriesList = new ArrayList<>();
                        for (int i = 0; i < json.length(); i++) {
                            permisos_array.add(json.getJSONObject(i).getString("ID"));
                            countriesList.add(json.getJSONObject(i).getString("Nombre"));
                        }
                        // The adapter is built here off the main thread but attached to Spermiso
                        // only in onPostExecute.
                        adaptador = new ArrayAdapter<>(activity, R.layout.spinner_new_adap, countriesList);
                        aux = 4;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                return "";
            }
            // Any mode other than 1, 3 or 4 returns null with aux still 0.
            return null;
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }

        @Override
        protected void onPostExecute(String s) {
            // aux, not the returned string, picks the branch; the string is used only for the
            // Toast in case 3 and the default branch.
            switch (aux){
                case 1:
                    DialogUtils.dismissProgressDialog(activity);
                    // Replaces the full set and shows it unfiltered; the search text is applied
                    // again only on its next change.
                    listaSubCuentasOriginal.clear();
                    listaSubCuentasOriginal.addAll(nuevas);
                    listaSubCuentas.clear();
                    listaSubCuentas.addAll(listaSubCuentasOriginal);
                    Adapter.notifyDataSetChanged();
                    swipe.setRefreshing(false);
                    break;
                case 4:
                    DialogUtils.dismissProgressDialog(activity);
                    Spermiso.setAdapter(adaptador);
                    break;
                case 3:
                    // Shows the server's message and leaves the progress dialog and the refresh
                    // indicator as they are.
                    Toast.makeText(ActivityVincularCuenta.this,s , Toast.LENGTH_SHORT).show();
                    break;
                // Covers every failure and unknown mode, stopping both the dialog and the refresh
                // indicator so a failed refresh leaves no spinner on screen.
                default:
                    DialogUtils.dismissProgressDialog(activity);
                    swipe.setRefreshing(false);
                    Toast.makeText(ActivityVincularCuenta.this, s, Toast.LENGTH_SHORT).show();
                    break;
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
