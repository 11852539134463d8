/*
 * Shows an Android screen with two tabs, active and inactive quotations, each filled from a JSON
 * web service and refreshable by swipe. Every network call runs in the inner AsyncTask, whose
 * second parameter picks the mode: 1 lists active quotations, 2 lists inactive ones, and 3 posts
 * an enable or disable for one ID. When mode 1 finishes with data or with an unparseable reply,
 * its post-execute step starts mode 2. Mode 3 finishes by starting mode 1 again. The task's
 * background part writes the activity's shared adapter field and its own ID list, and the UI
 * thread then attaches that adapter and copies the IDs into the per-tab lists that the row popup
 * indexes.
 */
package com.selnebex.adminpos.ApartadoTienda.CotizacionesOLD;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.AdaptadoresVacios;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.adaptador_cot;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.insertar_datos;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives row clicks through cotizacionesListener; the activity passes itself to each
 * adaptador_cot built in the background task.
 */
public class ActivityVistaCotizaciones extends AppCompatActivity implements adaptador_cot.cotizacionesListener {

    private RecyclerView listaActivo;
    private RecyclerView listaInactivo;
    /**
     * Written by whichever task last parsed a list in doInBackground, and read in onPostExecute
     * cases 1 and 2. Because tasks share it, mode 2 must not start until mode 1 has attached its
     * adapter.
     */
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private SwipeRefreshLayout swipeActivo;
    private SwipeRefreshLayout swipeInactvio;


    /**
     * Placeholder adapter for the active tab, rebuilt by Cargardatosvacios and attached in
     * onPostExecute case 4.
     */
    public static AdaptadoresVacios adapteractivo;
    /**
     * Endpoint for mode 1. Both list endpoints receive the JSON body {"basedatos": ...} and must
     * answer with a Cotizacion array of objects holding ID, Asunto and Alias.
     */
    private final String activos = "https://www.tiendapos.example/wbs/"+"select_cotizaciones.php";
    private final String inactivos = "https://www.tiendapos.example/wbs/"+"select_cotizacionesInactivos.php";
    /**
     * Endpoint for mode 3. It receives id and estado, where the active tab sends estado "0" and
     * the inactive tab sends "1", and it answers with a Cotizacion array whose Mensaje is shown in
     * a toast.
     */
    private  final String actualizar = "https://www.tiendapos.example/wbs/"+"ActualizarCotizaciones.php";
    /**
     * IDs of the active tab in the same order as its rows, so a row position indexes straight into
     * this list; replaced only when a mode 1 load succeeds.
     */
    private final ArrayList<String> id_Activos = new ArrayList<>();
    /**
     * IDs of the inactive tab in row order, replaced only when a mode 2 load succeeds.
     */
    private final ArrayList<String> id_Inactivos = new ArrayList<>();

    public static ArrayList<String> ListavacioActivo = new ArrayList<>();
    /**
     * 0 after a successful active load and 4 once the placeholder is built. Cargardatosvacios runs
     * only while this is 0, so repeated parse failures reuse the existing placeholder adapter.
     */
    public static int verificar=0;

    private RecyclerView.LayoutManager layoutManager2;

    public static AdaptadoresVacios adapterinactivo;

    public static ArrayList<String> Listavacioinactivo = new ArrayList<>();
    /**
     * Same rule as verificar, for the inactive tab and Cargardatosvacios2.
     */
    public static int verificar2=0;
    private TabHost tabhost;
    /**
     * Read by CotizacionesClick to choose the popup menu. It starts empty, and only the two status
     * strings tested there produce a menu.
     */
    public static String status = "";
    /**
     * Static copy of the intent's basedatos extra, sent with every list request.
     */
    public static String basedatos;
    private ImageButton btnhome;

    /**
     * Holds the most recent task started through this field; some tasks are started without being
     * stored here.
     */
    private ObtenerWebService hiloconexion;

    public static ArrayList<String> orden = new ArrayList<>();

    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vista_cotizaciones);
        activity = this;

        //Bases de datos
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras with basedatos. The value is reused by the first
        // load, both swipe listeners and the reload after an update.
        basedatos = extras.getString("basedatos");

        btnhome = findViewById(R.id.btnhome);
        swipeActivo = findViewById(R.id.refreshActivo);
        swipeInactvio = findViewById(R.id.refreshInactivo);
        listaActivo =  findViewById(R.id.catalogoActivo);

        listaInactivo = findViewById(R.id.catalogoInactivo);

        tabhost = findViewById(R.id.host);
        // setup() must run before tabs are added when the TabHost is found by ID rather than
        // hosted by a TabActivity.
        tabhost.setup();

        // Tab index 0 is the active list and index 1 the inactive list; onBackPressed relies on
        // this order.
        TabHost.TabSpec spec = tabhost.newTabSpec("Tab1");
        spec.setContent(R.id.tab1);
        spec.setIndicator("Activos");
        tabhost.addTab(spec);

        TabHost.TabSpec spec3 = tabhost.newTabSpec("Tab2");
        spec3.setContent(R.id.tab2);
        spec3.setIndicator("Inactivos");
        tabhost.addTab(spec3);

        // Colors each tab title white; the two tabs added above are the widget's children here.
        for(int i=0;i<tabhost.getTabWidget().getChildCount();i++)
        {
            TextView tv = tabhost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTextColor(Color.WHITE);
        }


        // A swipe on the active tab runs mode 1. When it succeeds or finds no parseable data it
        // chains mode 2, so the inactive tab is refreshed too.
        swipeActivo.setOnRefreshListener(() -> {
            hiloconexion = new ObtenerWebService();
            hiloconexion.execute(activos, "1",basedatos);
        });

        // A swipe on the inactive tab runs mode 2 only.
        swipeInactvio.setOnRefreshListener(() -> {
            hiloconexion = new ObtenerWebService();
            hiloconexion.execute(inactivos, "2",basedatos);
        });


        findViewById(R.id.btn_ordenar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), ActivityOrdenarCot.class);
                startActivity(intent);
            }
        });


        // The dialog opened here stays up through mode 1. It is dismissed by the chained mode 2
        // result, or by case 4 or the default branch if mode 1 does not succeed.
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        hiloconexion = new ObtenerWebService();
        hiloconexion.execute(activos, "1",basedatos);


        btnhome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Marks verificar as 4 and rebuilds the one-row placeholder adapter for the active tab. It is
     * called from doInBackground when the active response has no parseable Cotizacion array.
     */
    public void Cargardatosvacios() {
        verificar = 4;
        ListavacioActivo.clear();
        ListavacioActivo.add("Sin Cotizaciones activas");
        adapteractivo = new AdaptadoresVacios(ListavacioActivo);
    }
    /**
     * Inactive-tab counterpart of Cargardatosvacios, using verificar2 and adapterinactivo.
     */
    public void Cargardatosvacios2() {
        verificar2 = 4;
        Listavacioinactivo.clear();
        Listavacioinactivo.add("Sin Cotizaciones Inactivas");
        adapterinactivo = new AdaptadoresVacios(Listavacioinactivo);
    }


    /**
     * The menu depends on the status of the clicked row. "Cotizacion habilitada"
     * offers disabling and "Cotizacion deshabilitada" offers enabling; any other value shows no
     * menu. posicion indexes the ID list of the matching tab.
     */
    @Override
    public void CotizacionesClick(int posicion, View v) {
        PopupMenu popup = new PopupMenu(getApplicationContext(), v);
        MenuInflater inflater = popup.getMenuInflater();
        if (status.equals("Cotizacion habilitada")) {
            inflater.inflate(R.menu.menu_contextual_inhabilitar, popup.getMenu());
            popup.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.eliminar:
                        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
                        // Sends the ID at the clicked position with estado 0. For example,
                        // position 0 with id_Activos ["7", "9"] posts {"id":"7","estado":"0"}, and
                        // case 3 then toasts the reply and reloads both tabs.
                        new ObtenerWebService().execute(actualizar, "3", id_Activos.get(posicion), "0");
                        return true;
                }
                return false;
            });
            popup.show();
        }
        if (status.equals("Cotizacion deshabilitada")) {
            inflater.inflate(R.menu.menu_contextual_inactivos, popup.getMenu());
            popup.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.habilitar2:
                        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
                        // Same request from the inactive tab with estado 1, indexing id_Inactivos
                        // instead.
                        new ObtenerWebService().execute(actualizar, "3", id_Inactivos.get(posicion), "1");
                        return true;
                }
                return false;
            });
            popup.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Only two tabs exist. On the inactive tab, back returns to the active tab; on the active
        // tab, back closes the activity.
        if(tabhost.getCurrentTab() == 1){
            tabhost.setCurrentTab(0);
        }else if (tabhost.getCurrentTab() == 0){
            this.finish();
        }
    }

    /**
     * Runs one HTTP POST per execute call on a background thread. params[0] is the URL, params[1]
     * the mode, and params[2] (plus params[3] in mode 3) the body values. doInBackground sets aux
     * to pick the branch in onPostExecute: 1 active loaded, 2 inactive loaded, 3 update done, 4 or
     * 5 active or inactive reply unparseable, and 0 for any other outcome. Each instance executes
     * once, and every caller creates a new one.
     */
    private class ObtenerWebService extends AsyncTask<String, Void, String> {

        /**
         * Stays 0 on a malformed URL, an I/O error, a non-200 status, a JSON error in mode 3 or an
         * unknown mode, which sends onPostExecute to its default branch.
         */
        int aux = 0;
        ArrayList<insertar_datos> general;
        ArrayList<insertar_datos> general2;
        /**
         * IDs in response order, collected in doInBackground and copied into the activity's
         * per-tab list on the UI thread.
         */
        ArrayList<String> ids = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            StringBuilder result = null;
            String respuesta = "";

            String url = params[0];

            if (Integer.parseInt(params[1]) == 1) {
                try {
                    URL url_2 = new URL(url);
                    HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url_2.openConnection());
                    urlConnection.setDoInput(true);
                    // Output is enabled so the JSON body can be written; writing to the output
                    // stream makes the request a POST.
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();

                    JSONObject objetoJSON = new JSONObject();
                    objetoJSON.put("basedatos", params[2]);

                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(objetoJSON.toString());
                    writer.flush();
                    writer.close();

                    // Any status other than 200 skips parsing, leaving aux at 0 and respuesta as
                    // initialized.
                    int statusCode = urlConnection.getResponseCode();

                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                        String line;
                        result = new StringBuilder();
                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line);
                        }
                        JSONObject response = new JSONObject(result.toString());
                        // A missing Cotizacion key or a malformed body throws JSONException and
                        // leads to the empty-state handling below. An empty array still counts as
                        // success, giving aux 1 and an empty list adapter.
                        JSONArray Activos = response.getJSONArray("Cotizacion");

                        aux = 1;
                        general = new ArrayList<>();
                        // Worked example: [{"ID":"7","Asunto":"A","Alias":"B"}] gives ids ["7"]
                        // and one row built from A, B and the habilitada status, so row 0 maps to
                        // ID 7.
                        for (int i = 0; i < Activos.length(); i++) {
                            ids.add(Activos.getJSONObject(i).getString("ID"));
                            general.add(new insertar_datos(Activos.getJSONObject(i).getString("Asunto"),
                                    Activos.getJSONObject(i).getString("Alias"), "Cotizacion habilitada"));
                        }
                        // Stored in the shared field instead of returned; onPostExecute case 1
                        // attaches it.
                        mAdapter = new adaptador_cot(general, ActivityVistaCotizaciones.this);
                        respuesta = "";
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The placeholder is built only on the first failure since start or since the
                    // last successful load; aux becomes 4 either way.
                    if (verificar == 0) {
                        Cargardatosvacios();
                        aux = 4;
                    }
                    aux = 4;
                }
            } else {
                // Mode 2 repeats the mode 1 request against the inactive endpoint, tags rows as
                // deshabilitada and reports through aux 2 or 5.
                if (Integer.parseInt(params[1]) == 2) {
                    try {
                        URL url_2 = new URL(url);
                        HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url_2.openConnection());
                        urlConnection.setDoInput(true);
                        urlConnection.setDoOutput(true);
                        urlConnection.setUseCaches(false);
                        urlConnection.setRequestProperty("Content-Type", "application/json");
                        urlConnection.setRequestProperty("Accept", "application/json");
                        urlConnection.connect();

                        JSONObject objetoJSON = new JSONObject();
                        objetoJSON.put("basedatos", params[2]);

                        OutputStream os = urlConnection.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(
                                new OutputStreamWriter(os, StandardCharsets.UTF_8));
                        writer.write(objetoJSON.toString());
                        writer.flush();
                        writer.close();

                        int statusCode = urlConnection.getResponseCode();

                        if (statusCode == HttpURLConnection.HTTP_OK) {
                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                            String line;
                            result = new StringBuilder();
                            while ((line = bufferedReader.readLine()) != null) {
                                result.append(line);
                            }
                            JSONObject response = new JSONObject(result.toString());
                            JSONArray Inactivos = response.getJSONArray("Cotizacion");

                            aux = 2;
                            general2 = new ArrayList<>();
                            for (int i = 0; i < Inactivos.length(); i++) {
                                ids.add(Inactivos.getJSONObject(i).getString("ID"));
                                general2.add(new insertar_datos(Inactivos.getJSONObject(i).getString("Asunto"),
                                        Inactivos.getJSONObject(i).getString("Alias"), "Cotizacion deshabilitada"));
                            }
                            // Overwrites the shared adapter. This is only read correctly because
                            // case 1 attaches the active adapter before it starts this task.
                            mAdapter = new adaptador_cot(general2, ActivityVistaCotizaciones.this);
                            respuesta = "";

                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();

                        // Same rule as mode 1, using verificar2 and aux 5.
                        if (verificar2 == 0) {
                            Cargardatosvacios2();
                            aux = 5;
                        }
                        aux = 5;
                    }
                } else {
                    // Mode 3 sends the target ID and the new state instead of the database name.
                    if (Integer.parseInt(params[1]) == 3) {

                        try {
                            URL url_2 = new URL(url);
                            HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url_2.openConnection());
                            urlConnection.setDoInput(true);
                            urlConnection.setDoOutput(true);
                            urlConnection.setUseCaches(false);
                            urlConnection.setRequestProperty("Content-Type", "application/json");
                            urlConnection.setRequestProperty("Accept", "application/json");
                            urlConnection.connect();


                            JSONObject objetoJSON = new JSONObject();
                            objetoJSON.put("id", params[2]);
                            objetoJSON.put("estado", params[3]);

                            OutputStream os = urlConnection.getOutputStream();
                            BufferedWriter writer = new BufferedWriter(
                                    new OutputStreamWriter(os, StandardCharsets.UTF_8));
                            writer.write(objetoJSON.toString());
                            writer.flush();
                            writer.close();

                            int statusCode = urlConnection.getResponseCode();

                            if (statusCode == HttpURLConnection.HTTP_OK) {
                                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                                String line;
                                result = new StringBuilder();
                                while ((line = bufferedReader.readLine()) != null) {
                                    result.append(line);
                                }
                                JSONObject response = new JSONObject(result.toString());
                                JSONArray Activos = response.getJSONArray("Cotizacion");

                                // If the array has several entries, only the last Mensaje is kept.
                                // An empty array leaves respuesta unchanged while aux still
                                // becomes 3.
                                for (int i = 0; i < Activos.length(); i++) {
                                    respuesta = Activos.getJSONObject(i).getString("Mensaje");

                                }
                                aux = 3;

                            }

                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            // A JSON error here leaves aux at 0, so the default branch dismisses
                            // the dialog and no reload happens.
                            e.printStackTrace();
                        }


                    } else {
                        // Any mode other than 1 to 3 returns null and keeps aux at 0.
                        respuesta = null;
                    }
                }
            }
            return respuesta;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String resul) {

            switch (aux) {

                // After an update, shows the server message and reloads from mode 1. The dialog
                // opened by the click stays up until that reload chain dismisses it.
                case 3:
                    Toast.makeText(getApplicationContext(), resul, Toast.LENGTH_SHORT).show();
                    hiloconexion = new ObtenerWebService();
                    hiloconexion.execute(activos, "1",basedatos);

                    break;

                case 2:
                    // Reached when an inactive load succeeds, so this branch closes the dialog
                    // opened for the mode 1 load. It first waits one second on the UI thread.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    DialogUtils.dismissProgressDialog(activity);

                    // Resetting verificar2 lets a later parse failure build a fresh placeholder.
                    verificar2 = 0;
                    id_Inactivos.clear();
                    id_Inactivos.addAll(ids);
                    swipeInactvio.setRefreshing(false);
                    layoutManager2 = new LinearLayoutManager(ActivityVistaCotizaciones.this);
                    listaInactivo.setLayoutManager(layoutManager2);
                    listaInactivo.setAdapter(mAdapter);
                    break;

                // Leaves the dialog open because the chained mode 2 task dismisses it.
                case 1:
                    verificar = 0;
                    id_Activos.clear();
                    id_Activos.addAll(ids);

                    swipeActivo.setRefreshing(false);
                    layoutManager = new LinearLayoutManager(ActivityVistaCotizaciones.this);
                    listaActivo.setLayoutManager(layoutManager);
                    listaActivo.setAdapter(mAdapter);
                    // Empties the static placeholder list once real active data is shown.
                    ListavacioActivo.clear();
                    // Started only now: its background part replaces mAdapter with the inactive list
                    new ObtenerWebService().execute(inactivos, "2",basedatos);
                    break;

                // An unparseable active reply still chains mode 2 so the inactive tab loads, and
                // the active tab shows the placeholder adapter.
                case 4:
                    DialogUtils.dismissProgressDialog(activity);
                    new ObtenerWebService().execute(inactivos, "2",basedatos);
                    swipeActivo.setRefreshing(false);
                    layoutManager = new LinearLayoutManager(ActivityVistaCotizaciones.this);
                    listaActivo.setLayoutManager(layoutManager);
                    listaActivo.setAdapter(adapteractivo);
                    break;

                // Shows the inactive placeholder; nothing is chained after mode 2.
                case 5:
                    DialogUtils.dismissProgressDialog(activity);
                    swipeInactvio.setRefreshing(false);
                    layoutManager2 = new LinearLayoutManager(ActivityVistaCotizaciones.this);
                    listaInactivo.setLayoutManager(layoutManager2);
                    listaInactivo.setAdapter(adapterinactivo);
                    break;

                // Reached with aux 0. It cannot tell which tab started the request, so it stops
                // both refresh indicators and toasts the returned text.
                default:
                    swipeActivo.setRefreshing(false);
                    swipeInactvio.setRefreshing(false);
                    DialogUtils.dismissProgressDialog(activity);
                    Toast.makeText(getApplicationContext(), resul, Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }
    }
}
