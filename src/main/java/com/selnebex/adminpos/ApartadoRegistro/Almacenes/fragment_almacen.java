/*
 * Shows the warehouse list of one database in a single-column RecyclerView and opens a text-entry
 * dialog to create or edit a warehouse. onCreateView reads the database name from the activity's
 * extras, starts an ObtenerWebService load with option 1 and builds the shared adapter over the
 * static lists; pulling to refresh starts the same load. The task fetches JSON off the main thread
 * into its own lists. onPostExecute then copies them into the static lists and attaches either
 * that adapter or an empty-state adapter. Option 3 instead posts a JSON search body, and when it
 * fails a fresh load is started.
 */
package com.selnebex.adminpos.ApartadoRegistro.Almacenes;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Adaptadoralmacenes;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.AdaptadoresVacios;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.Busqueda_Vacia;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.Entrada_Texto;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.datosalmacenes;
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
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class fragment_almacen extends Fragment {

    private Activity activity;
    private SwipeRefreshLayout refreshLayout;
    private String basedatos;
    /**
     * Static adapter built in onCreateView over listaalmacen and auxlista, so later edits to those
     * lists are what it displays.
     */
    public static Adaptadoralmacenes adap;
    /**
     * Static rows for the adapter; they are replaced as a whole in onPostExecute after each
     * successful load, never appended to.
     */
    public static ArrayList<datosalmacenes> listaalmacen=new ArrayList<>();
    /**
     * Static companion list holding one string per warehouse, the ID followed by a run of spaces
     * and the Descripcion, in the same order as listaalmacen.
     */
    public static ArrayList<String> auxlista=new ArrayList<>();
    private final String GET_Activos="https://www.servidor.example/wbs/select_almacenes.php";
    /**
     * Rows for the empty-state adapter; it holds "SIN ALMACENES" when the server answers with a
     * row whose ID is "0".
     */
    private final ArrayList<String> listadatosvacios =new ArrayList<>();
    /**
     * Most recently started task; each load or retry replaces it with a new instance, since an
     * AsyncTask can run only once.
     */
    private ObtenerWebService hiloconexion;
    public static RecyclerView lista;
    /**
     * Tracks the add button's rotation: each press flips it, so the button turns to 90 degrees and
     * back on alternate presses.
     */
    private boolean click=false;
    public fragment_almacen() {
    }
    //FRAGMENT  PARA INICIALIZAR EL ACTIVITY DE ALMACENES
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_almacenes, container, false);
        activity = getActivity();
        // The hosting activity must have been started with an extras bundle; basedatos is appended
        // as a query parameter to every load URL built here.
        basedatos=activity.getIntent().getExtras().getString("basedatos");
        refreshLayout=view.findViewById(R.id.refresh_a);
        lista=view.findViewById(R.id.lv_mostrar_almacen);
        // A grid with one span lays the rows out as a single vertical column.
        lista.setLayoutManager(new GridLayoutManager(activity,1));

        //LLAMADA A LA VENTANA PARA AGREGAR UN NUEVO ALMACEN
        ImageButton añadir=view.findViewById(R.id.añadir_a);
        añadir.setOnClickListener(v -> {
            click=!click;
            Interpolator i = AnimationUtils.loadInterpolator(activity,
                    android.R.interpolator.fast_out_slow_in);
            v.animate().rotation(click ? 90 : 0).setInterpolator(i).start();
            // The arguments tell the shared Entrada_Texto dialog which title, button text and menu
            // context to use, here creating a warehouse.
            Bundle datos= new Bundle();
            datos.putString("titulo","CREAR ALMACEN");
            datos.putString("boton","CREAR");
            datos.putString("menu","ALMACEN");
            Entrada_Texto nuevoalmacen=new Entrada_Texto();
            nuevoalmacen.setArguments(datos);
            nuevoalmacen.show(getFragmentManager(),"Entrada_Texto");
        });
        refreshLayout.setOnRefreshListener(() -> {
            DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
            hiloconexion = new ObtenerWebService();
            hiloconexion.execute(GET_Activos+"?basedatos="+ basedatos,"1");
            // The swipe spinner is stopped at once; the progress dialog shown above stands in for
            // it until onPostExecute dismisses it.
            refreshLayout.setRefreshing(false);
        });
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        hiloconexion = new ObtenerWebService();
        // The second argument selects the request kind in doInBackground: "1" is the plain
        // warehouse load.
        hiloconexion.execute(GET_Activos+"?basedatos="+ basedatos,"1");//SELECCION DE LOS ALMACENES
        // Creating adap after execute still works because onPostExecute runs later on the main
        // thread, after onCreateView has returned and assigned it.
        adap=new Adaptadoralmacenes(activity, listaalmacen, auxlista);
        return view;
    }
    //ITEM DEL MENU DE AL MANTENER PRESIONADO
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Opens the same text-entry dialog as the add button, but with EDITAR as its button text.
        if(item.getItemId()==R.id.editar_almacen){

            Bundle datos= new Bundle();
            datos.putString("titulo","EDITAR MARCA");
            datos.putString("boton","EDITAR");
            datos.putString("menu","ALMACEN");
            Entrada_Texto nuevoalmacen=new Entrada_Texto();
            nuevoalmacen.setArguments(datos);
            nuevoalmacen.show(getFragmentManager(),"Entrada_Texto");
            return true;
        }
        return super.onContextItemSelected(item);
    }
    //MENU AL MANTENER PRESIONADO
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Menú");
        // The menu comes from menu_almacen; its editar_almacen item is handled in
        // onContextItemSelected.
        activity.getMenuInflater().inflate(R.menu.menu_almacen,menu);
    }
    //CONULTAS A LA BASE DE DATOS
    public class ObtenerWebService extends AsyncTask<String, Void, String> {

        /**
         * Outcome flag read by onPostExecute: 0 when nothing was parsed, 1 after a warehouse load,
         * 2 after a search.
         */
        int opc=0;
        int opcion;
        ArrayList<String> almacenes;
        final ArrayList<datosalmacenes> nuevosalmacenes=new ArrayList<>();
        final ArrayList<String> nuevosaux=new ArrayList<>();
        final ArrayList<String> nuevosvacios=new ArrayList<>();
        ArrayAdapter<String> adaptador1;
        /**
         * Set per row while parsing a load, so it reflects only the last row: 1 if that row's ID
         * was "0", 2 otherwise, and it stays 0 for an empty array or a search.
         */
        int acum2;
        @Override
        protected String doInBackground(String... strings) {
            String cadena = strings[0];
            // strings[1] must be numeric; anything else makes parseInt throw before any request is
            // made.
            opcion=Integer.parseInt(strings[1]);
            URL url = null; // Url de donde queremos obtener información

            if(opcion==1){//solo si la opcion es la adecuada sera la consulta
                // SELECCION DE LOS ALMACENES QUE EXISTEN DENTRO DE LA BASE DE DATOS
                try {
                    url = new URL(cadena);
                    // The connection is wrapped by Firebase Performance so the request is traced;
                    // it is used as a plain HttpURLConnection from here on.
                    HttpURLConnection conexion = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    conexion.setRequestProperty("User-Agent", "Mozilla/5.0" +
                            " (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int respuesta = conexion.getResponseCode();
                    StringBuilder result= new StringBuilder();
                    // Any status other than 200 skips parsing and reaches the final return with
                    // opc still 0.
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(conexion.getInputStream()); // preparo la cadena de entrada
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        for (String line; (line = reader.readLine()) != null; ) {
                            result.append(line);
                        }
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray resultJSON=respuestaJSON.getJSONArray("Producto");
                        almacenes=new ArrayList<>();
                        // opc is set before the rows are read, so a JSON error inside the loop,
                        // such as a row missing a key, still leaves opc at 1 with the rows
                        // gathered up to that point.
                        opc=1;
                        // The rows are gathered into this task's own lists here. onPostExecute
                        // copies them on the main thread into the static lists held by adap.
                        for(int i=0; i<resultJSON.length();i++){
                            // Example: a row with ID "7", Descripcion "Norte" and Creo "admin"
                            // adds a datosalmacenes built from "admin" and "Norte", plus "7",
                            // spaces and "Norte" to both string lists; a row with ID "0" only adds
                            // "SIN ALMACENES".
                            if("0".equals(resultJSON.getJSONObject(i).getString("ID"))){
                                nuevosvacios.add("SIN ALMACENES");
                                acum2=1;
                            }
                            else{
                                acum2=2;
                                String almacen=resultJSON.getJSONObject(i).getString("Descripcion");
                                String usuario=resultJSON.getJSONObject(i).getString("Creo");
                                nuevosalmacenes.add(new datosalmacenes(usuario,almacen));
                                nuevosaux.add(resultJSON.getJSONObject(i).getString("ID")+"                  "+resultJSON.getJSONObject(i).getString("Descripcion"));
                                almacenes.add(resultJSON.getJSONObject(i).getString("ID")+"                  "+resultJSON.getJSONObject(i).getString("Descripcion"));
                            }
                        }
                        adaptador1= new ArrayAdapter<>(activity,
                                android.R.layout.simple_list_item_1, almacenes);
                        return "";
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }
            else if(opcion==3){//BUSQUEDA DE ACUERDO A LO ESPECIFICADO EN EL SEARCH
                try {

                    // A search needs six arguments: URL, option "3", then the type, search text,
                    // id and mode that go into the request body.
                    String tipo=strings[2];
                    String busqueda=strings[3];
                    String id=strings[4];
                    String modo=strings[5];
                    url = new URL(cadena);
                    HttpURLConnection conexion = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    conexion.setDoInput(true);
                    conexion.setDoOutput(true);
                    conexion.setUseCaches(false);
                    conexion.setRequestProperty("Content-Type", "application/json");
                    conexion.setRequestProperty("Accept", "application/json");
                    // The JSON body is written after connect; closing the writer finishes the
                    // request before getResponseCode reads the reply.
                    conexion.connect();

                    JSONObject json = new JSONObject();
                    json.put("opc", tipo);
                    json.put("Descripcion", busqueda);
                    json.put("id", id);
                    json.put("modo",modo);

                    OutputStream os = conexion.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(json.toString());
                    writer.flush();
                    writer.close();

                    int respuesta = conexion.getResponseCode();
                    java.lang.StringBuilder result = new java.lang.StringBuilder();
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(conexion.getInputStream()); // preparo la cadena de entrada

                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }

                        JSONObject respuestaJSON = new JSONObject(result.toString());

                        // Search results come under the key "busqueda" and only fill almacenes;
                        // the static lists are not touched by a search.
                        JSONArray resultJSON = respuestaJSON.getJSONArray("busqueda");
                        almacenes=new ArrayList<>();
                        opc=2;
                        for(int i=0;i<resultJSON.length();i++){
                            almacenes.add(resultJSON.getJSONObject(i).getString("ID")+"                  "+resultJSON.getJSONObject(i).getString("Descripcion"));
                        }
                        adaptador1= new ArrayAdapter<>(activity,
                                android.R.layout.simple_list_item_1, almacenes);
                        return "";
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }
            else {
                return null;
            }
            // Reached after a non-200 reply or a caught exception, with opc left as it was.
            return "";
        }
        //SI ES DIFERENTE DE VACIO OBTENDREMOS UN MENSAJE
        @Override
        protected void onPostExecute(String aVoid) {

            // doInBackground only returns an empty string on its request paths, so those results
            // go to the else branch.
            if(!aVoid.isEmpty()){
                Toast.makeText(activity,aVoid, Toast.LENGTH_SHORT).show();
            }else {
                // opc is still 0 only when the load or search got no HTTP 200 or reading and
                // parsing failed. In that case the empty-search dialog is shown. After a failed
                // search a fresh warehouse load is started; after a failed load the progress
                // dialog is dismissed.
                if (opc == 0) {
                    if (opcion == 3) {
                        hiloconexion=new ObtenerWebService();
                        // The retry passes an extra third argument, which the option 1 path does
                        // not read.
                        hiloconexion.execute(GET_Activos+"?basedatos="+basedatos,"1","1");
                    } else {
                        DialogUtils.dismissProgressDialog(activity);
                    }
                    // The empty-search dialog is shown in both failure cases, after the retry is
                    // started or the progress dialog is dismissed.
                    new Busqueda_Vacia().show(getFragmentManager(),"Busqueda_Vacia");
                }else {
                    // Only a load replaces the static lists; with opc 2 they keep their contents
                    // from the last load.
                    if (opc == 1) {
                        listaalmacen.clear();
                        listaalmacen.addAll(nuevosalmacenes);
                        auxlista.clear();
                        auxlista.addAll(nuevosaux);
                        listadatosvacios.clear();
                        listadatosvacios.addAll(nuevosvacios);
                    }
                    // An acum2 of 1 means the last row was the ID "0" sentinel, so the empty-state
                    // list is shown; any other value, including 0 after a search, attaches adap.
                    if( acum2==1){
                        AdaptadoresVacios adapvacio=new AdaptadoresVacios(listadatosvacios);
                        lista.setAdapter(adapvacio);
                        DialogUtils.dismissProgressDialog(activity);
                    }else{
                        lista.setAdapter(adap);
                        DialogUtils.dismissProgressDialog(activity);
                    }
                }
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // Only forwards to the base class; no progress is published by this task.
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled(String result) {
            // Only forwards to the base class; a cancelled task skips onPostExecute, so the
            // progress dialog stays open.
            super.onCancelled(result);
        }
    }
}
