/*
 * Lists a business's inactive clients in a one-column RecyclerView and lets the user re-enable one
 * from a popup menu. Both network calls here go through the inner AsyncTask ObtenerWebService,
 * whose second string argument picks a request type: 4 loads the list and 6 enables a client, and
 * the task also handles types 2, 3 and 5. The background step fills the shared static lists and
 * builds an adapter. onPostExecute then runs on the main thread and either shows the returned text
 * as a Toast or attaches the client adapter or the empty-list adapter. The per-task aux field and
 * the static verificar flag carry the outcome between those two steps.
 */
package com.selnebex.adminpos.ApartadoRegistro.Clientes;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.AdaptadorClientes;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.AdaptadoresVacios;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.datosclientes;
import com.selnebex.adminpos.Utils.DialogUtils;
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
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AdaptadorClientes receives this fragment as its listener in Cargar_ClientesI, so row clicks
 * arrive at onNoteClick with the row position and view.
 */
public class ViewInactivosCFragment extends Fragment implements AdaptadorClientes.OnNoteListener{

    /**
     * Both endpoints are called with GET and take their arguments as query parameters appended to
     * these base addresses.
     */
    private final String GET_Clientes_I="https://www.servidor.example/wbs/select_Clientes_I.php";
    private final String GET_HABILITAR="https://www.servidor.example/wbs/habilitar_clientes.php";

    /**
     * Static, so the row data and the adapters outlive any single fragment instance; each list
     * load clears or replaces these lists before refilling them.
     */
    public static ArrayList<datosclientes> listadatosclientes=new ArrayList<>();
    /**
     * Holds only the single placeholder message built by CargarDatosvacios.
     */
    public static ArrayList<String> listadatosvacios=new ArrayList<>();

    public static View view;

    private ObtenerWebService hiloconexion;

    private Activity activity;
    public static RecyclerView lista_clientes;
    public static AdaptadoresVacios adaptervacio;
    public static AdaptadorClientes adapter;
    /**
     * Guards CargarDatosvacios: 0 means the placeholder adapter is built on the next failed parse,
     * and 4 means it already exists; a successful list display in onPostExecute resets it to 0.
     */
    public static int verificar=0;
    private SwipeRefreshLayout swipe1;
    /**
     * Client IDs in the same order as listadatosclientes, so a row position from onNoteClick
     * indexes the matching ID; only the type-4 branch fills it, and it is null until the first
     * such load finishes.
     */
    private ArrayList<String> idclientes;

    /**
     * Each entry is an "ID, name" string, one per row, passed to the adapter alongside
     * listadatosclientes.
     */
    public static ArrayList<String> clientes;

    public ViewInactivosCFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the placeholder adapter without attaching it; onPostExecute attaches it when aux is
     * 3. Setting verificar to 4 stops later failed loads from rebuilding it until a successful
     * load resets the flag.
     */
    public static void CargarDatosvacios()
    {
        verificar=4;
        listadatosvacios.clear();
        listadatosvacios.add("Sin clientes inactivos");
        adaptervacio = new AdaptadoresVacios(listadatosvacios);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_view_inactivos_c, container, false);
        activity =getActivity();

        lista_clientes=(RecyclerView)view.findViewById(R.id.lista_clientes);
        // Span count 1 lays the rows out as a single vertical column.
        lista_clientes.setLayoutManager(new GridLayoutManager(activity,1));

        swipe1=(SwipeRefreshLayout)view.findViewById(R.id.refresh1);

        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        hiloconexion = new ObtenerWebService();
        // Type 4 is the list-loading request; the database name from ActivityClientes is
        // concatenated into the query string as-is.
        hiloconexion.execute(GET_Clientes_I + "?basedatos=" + ActivityClientes.basedatos, "4");

        // Pull-to-refresh repeats the initial load with a fresh task, because an AsyncTask
        // instance can be executed only once; onPostExecute stops the refresh spinner.
        swipe1.setOnRefreshListener(() -> {
                DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
                hiloconexion = new ObtenerWebService();
                hiloconexion.execute(GET_Clientes_I + "?basedatos=" + ActivityClientes.basedatos, "4");
        });

        return view;
    }

    /**
     * Called from doInBackground after the lists are filled, so the adapter is built off the main
     * thread and attached to lista_clientes only later, in onPostExecute.
     */
    public void Cargar_ClientesI(){
        adapter = new AdaptadorClientes(activity,listadatosclientes,clientes,this);
    }

    @Override
    public void onNoteClick(final int posicion, View itemview) {
        // The popup is anchored to the clicked row's view.
        PopupMenu menu= new PopupMenu(activity,itemview);
        menu.getMenuInflater().inflate(R.menu.menu_contextual_inactivos,menu.getMenu());
        menu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId())
            {
                case R.id.habilitar2:
                    hiloconexion = new ObtenerWebService();
                    // Type 6 sends the enable request for the ID at the clicked row's position; no
                    // progress dialog is shown, and a non-empty Resultado text comes back as a
                    // Toast.
                    hiloconexion.execute(GET_HABILITAR + "?Empresa=" + idclientes.get(posicion), "6");
                    return true;
                default:
                    return false;
            }
        });

        menu.show();
    }

    /**
     * Runs one HTTP request per instance: strings[0] is the URL and strings[1] the numeric request
     * type, and type 3 also reads strings[2] through strings[8]. List loads return "" and message
     * requests return the server's text, while aux records the outcome for onPostExecute.
     */
    public class ObtenerWebService extends AsyncTask<String,Void,String> {

        /**
         * Read in onPostExecute when the result is empty: 3 selects the placeholder adapter, and
         * any other value selects the client adapter. Each task starts at 0.
         */
        int aux=0;
        @Override
        protected String doInBackground(String... strings) {
            String cadena=strings[0];
            String devolver="";
            URL url = null;
            // parseInt throws NumberFormatException if the type is not numeric.
            int tipo =  Integer.parseInt(strings[1]);
            if (tipo == 2) {
                try {
                    url = new URL(cadena);
                    HttpURLConnection conexion = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    conexion.setRequestProperty("User-Agent",
                            "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = conexion.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(conexion.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line;

                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }

                        // This branch clears the display list in place, whereas the type-4 branch
                        // assigns new list objects; idclientes is not touched here.
                        clientes=new ArrayList<String>();
                        listadatosclientes.clear();

                        JSONObject respuestaJSON = new JSONObject(result.toString());

                        JSONArray clientes1=respuestaJSON.getJSONArray("Empresa");

                        for(int i=0;i<clientes1.length();i++)
                        {
                            String vrzn=clientes1.getJSONObject(i).getString("Nombre");
                            String vtel=clientes1.getJSONObject(i).getString("Telefono");
                            String vciud=clientes1.getJSONObject(i).getString("Ciudad");
                            String vrfc=clientes1.getJSONObject(i).getString("RFC");
                            String valias=clientes1.getJSONObject(i).getString("Alias");
                            listadatosclientes.add(new datosclientes(vrzn,vtel,vciud,vrfc,valias,"CLIENTES INACTIVOS"));
                            clientes.add(clientes1.getJSONObject(i).getString("ID")+", "+clientes1.getJSONObject(i).getString("Nombre"));
                        }

                        Cargar_ClientesI();
                        aux=0;

                        return "";
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Any JSON error, such as a missing key or a body that is not JSON, leads to
                    // the placeholder path.
                    if(verificar==0)
                    {
                        CargarDatosvacios();
                    }
                    aux=3;
                }
            }
            else if (Integer.parseInt(strings[1]) == 3) {

                try
                {
                    url = new URL(strings[0]);
                    HttpURLConnection conexion = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    conexion.setDoInput(true);
                    // With setDoOutput(true), HttpURLConnection sends a POST carrying the JSON
                    // body written below.
                    conexion.setDoOutput(true);
                    conexion.setUseCaches(false);
                    conexion.setRequestProperty("Content-Type", "application/json");
                    conexion.setRequestProperty("Accept", "application/json");
                    conexion.connect();

                    JSONObject parametrosJSON = new JSONObject();
                    // The keys map one-to-one onto strings[2] to strings[8], so the caller must
                    // pass at least nine arguments.
                    parametrosJSON.put("Descripcion", strings[2]);
                    parametrosJSON.put("Existencia", strings[3]);
                    parametrosJSON.put("Precio1", strings[4]);
                    parametrosJSON.put("Precio2", strings[5]);
                    parametrosJSON.put("Precio3", strings[6]);
                    parametrosJSON.put("Costo", strings[7]);
                    parametrosJSON.put("Usuario", strings[8]);

                    OutputStream os = conexion.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    // The body must be fully written before getResponseCode, which sends the
                    // request and waits for the reply.
                    writer.write(parametrosJSON.toString());
                    writer.flush();
                    writer.close();

                    int respuesta = conexion.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conexion.getInputStream()));

                            String line;

                             while ((line = reader.readLine()) != null) {
                                result.append(line);
                            }

                            JSONObject respuestaJSON = new JSONObject(result.toString());
                            JSONArray resultados = respuestaJSON.getJSONArray("insertar");

                            // Only the last element's Resultado survives the loop, and an empty
                            // array leaves devolver as "".
                            for (int i = 0; i < resultados.length(); i++) {
                                devolver = resultados.getJSONObject(i).getString("Resultado");
                            }
                            return devolver;
                    }
                }catch (JSONException | IOException jsonException)
                {
                    jsonException.printStackTrace();
                }
            }
            else if(Integer.parseInt(strings[1])==4)
            {
                try
                {
                    url = new URL(cadena);
                    HttpURLConnection conexion = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    conexion.setRequestProperty("User-Agent",
                            "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = conexion.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(conexion.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line;

                        while ((line = reader.readLine()) != null)
                        {
                            result.append(line);
                        }

                        clientes=new ArrayList<String>();
                        // New list objects are assigned rather than cleared, and Cargar_ClientesI
                        // then builds a fresh adapter over them.
                        listadatosclientes=new ArrayList<>();
                        idclientes=new ArrayList<>();

                        JSONObject respuestaJSON = new JSONObject(result.toString());

                        // The value is discarded. The call only requires an "estado" key, so a
                        // body without it throws JSONException and takes the placeholder path.
                        respuestaJSON.getString("estado");

                          // An empty Clientes array still succeeds: the adapter is built with no
                          // rows, and the placeholder message is not shown.
                          JSONArray clientes1=respuestaJSON.getJSONArray("Clientes");

                            for(int i=0;i<clientes1.length();i++)
                            {

                                String cli=clientes1.getJSONObject(i).getString("Descripcion");
                                String tel=clientes1.getJSONObject(i).getString("Telefono");
                                String ciudad=clientes1.getJSONObject(i).getString("Ciudad");
                                String rfc=clientes1.getJSONObject(i).getString("RFC");
                                String alias=clientes1.getJSONObject(i).getString("Alias");
                                listadatosclientes.add(new datosclientes(cli,tel,ciudad,rfc,alias,"CLIENTES INACTIVOS"));
                                clientes.add(clientes1.getJSONObject(i).getString("ID")+", "+clientes1.getJSONObject(i).getString("Descripcion"));
                                // Each ID is appended in the same iteration as its row data, which
                                // keeps idclientes aligned with row positions.
                                idclientes.add(clientes1.getJSONObject(i).getString("ID"));
                            }

                            Cargar_ClientesI();
                            aux=0;

                            // The empty return makes onPostExecute attach an adapter, and aux 0
                            // selects the client adapter.
                            return "";
                        }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Example: on a first failure with verificar at 0, the placeholder is built
                    // and verificar becomes 4. A second failure before any successful display
                    // skips rebuilding and reuses the same adapter. Both failures set aux to 3.
                    if(verificar==0)
                    {
                        CargarDatosvacios();
                        aux=3;
                    }
                    aux=3;
                }
            }else if(Integer.parseInt(strings[1])==5) {

                try {
                    url = new URL(cadena);
                    HttpURLConnection conexion = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    conexion.setRequestProperty("User-Agent",
                            "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int respuesta = conexion.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(conexion.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                        String line;

                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray resultados = respuestaJSON.getJSONArray("InhabilitarC");
                        for (int i = 0; i < resultados.length(); i++) {
                            devolver = resultados.getJSONObject(i).getString("Resultado");
                        }
                        return devolver;
                    }
                }catch (JSONException | IOException jsonException){
                    jsonException.printStackTrace();
                }
            }
            else if(Integer.parseInt(strings[1])==6) {

                try {
                    url = new URL(cadena);
                    HttpURLConnection conexion = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    conexion.setRequestProperty("User-Agent",
                            "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int respuesta = conexion.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(conexion.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                        String line;

                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray resultados = respuestaJSON.getJSONArray("HabilitarC");
                        for (int i = 0; i < resultados.length(); i++) {
                            devolver = resultados.getJSONObject(i).getString("Resultado");
                        }
                        // aux 6 is not 3, so an empty Resultado text makes onPostExecute reattach
                        // the client adapter rather than the placeholder.
                        aux=6;
                        return devolver;
                    }
                }catch (JSONException | IOException jsonException){
                    jsonException.printStackTrace();
                }
            }
            else
            {
                // An unrecognised type returns null here, while every other path returns a string.
                return null;
            }

            // Reached after a non-200 response or a caught exception. It returns devolver
            // untouched, which is "" unless a Resultado had already been read, and aux then
            // decides which adapter onPostExecute shows.
            return devolver;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {

            // Runs for every request type and stops the pull-to-refresh spinner even when a swipe
            // did not start the request.
            swipe1.setRefreshing(false);

            // A non-empty result is server text from type 3, 5 or 6 and is shown as a Toast,
            // leaving the list and the dialog as they are; the type-2 and type-4 branches return
            // only "".
            if(!result.isEmpty())
            {
                Toast.makeText(activity,result,Toast.LENGTH_SHORT).show();
            }else
            {
                // aux is 3 only after a JSON parse failure in the type-2 or type-4 branch.
                if(aux==3)
                {
                    lista_clientes.setAdapter(adaptervacio);
                    DialogUtils.dismissProgressDialog(activity);
                }
                else
                {
                    // Resetting verificar lets the next failed load rebuild the placeholder
                    // adapter.
                    verificar=0;
                    lista_clientes.setAdapter(adapter);
                    DialogUtils.dismissProgressDialog(activity);
                }
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        /**
         * AsyncTask calls this instead of onPostExecute for a cancelled task, so the spinner and
         * the dialog are then left as they are.
         */
        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }

    }
}
