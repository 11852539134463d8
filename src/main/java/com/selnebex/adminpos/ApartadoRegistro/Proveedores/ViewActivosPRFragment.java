/*
 * Shows the active suppliers of the database named by ActivityProveedores.basedatos in a
 * one-column RecyclerView, loading them when the view is created and again on swipe-to-refresh,
 * and lets the user add a supplier, open one, or send a disable request for it. All network work
 * goes through the inner AsyncTask, whose second parameter picks a request mode: doInBackground
 * fetches and parses JSON, and onPostExecute, on the main thread, publishes new lists into the
 * static fields and attaches either the supplier adapter or the empty-state adapter. The static
 * lists proveedores and idclientes are filled in row order, so a row position indexes both when a
 * popup action runs. The verificar flag and the task's estado field together decide which adapter
 * is shown.
 */
package com.selnebex.adminpos.ApartadoRegistro.Proveedores;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selnebex.adminpos.ApartadoRegistro.Proveedores.Activity_Proveedores.Proveedores_Completo;
import com.selnebex.adminpos.ApartadoRegistro.Proveedores.Fragment_Agregar_Provedor.agregar_provedor;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.AdaptadorClientes;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.AdaptadoresVacios;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.datosclientes;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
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

public class ViewActivosPRFragment extends Fragment implements AdaptadorClientes.OnNoteListener {

    /**
     * In the calls below, GET_Proveedores_A gets "?basedatos=" plus the database name appended and
     * GET_INHABILITAR gets "?Empresa=" plus the row's Empresa value.
     */
    final private String GET_Proveedores_A = "https://www.ventasnube.example/wbs/select_Proveedor_A.php";
    final private String GET_INHABILITAR = "https://www.ventasnube.example/wbs/inhabilitar_proveedores.php";
    final private String GET_ID_Proveedores ="https://www.ventasnube.example/wbs/select_id_proveedores.php";
    final private String GET_Proveedores_I = "https://www.ventasnube.example/wbs/select_Proveedor_I.php";
    final private String GET_Descripcion_Proveedores= "https://www.ventasnube.example/wbs/select_descripcion_proveedores.php";
    /**
     * These static fields are shared by every instance of the fragment and outlive its view;
     * onPostExecute replaces the lists and adapters in them after each successful load.
     */
    public static RecyclerView lista_proveedores;
    /**
     * Row data for the adapter; mode 1 replaces the whole list with a fresh one, while mode 2
     * clears and refills this same list.
     */
    public static ArrayList<datosclientes> listadatosclientes = new ArrayList<>();
    public static AdaptadorClientes adapter;
    public static ArrayAdapter<String> adaptadorproveedores;
    /**
     * One "key, Nombre" label per row, at the same index as the matching entry in
     * listadatosclientes; onNoteClick reads it by row position.
     */
    public static ArrayList<String> proveedores;
    public static ArrayList<String> clientes;
    /**
     * Empresa value per row, at the same index as proveedores; it stays null until a mode 1 load
     * succeeds.
     */
    public static ArrayList<String> idclientes;
    /**
     * Holds the single empty-state message that Cargardatosvacios puts in before building
     * adaptervacio.
     */
    public static ArrayList<String> listasvacios = new ArrayList<>();
    private ObtenerWebService hiloconexion;
    private Button buscar_proveedor;
    private FloatingActionButton add;
    private EditText edtProveedores;
    public String proveedoresselec;
    private SwipeRefreshLayout swipe2;
    private View view;
    private Activity activity;
    /**
     * 0 means the last load succeeded; Cargardatosvacios sets it to 4. While it is 4, a repeated
     * failed load skips rebuilding adaptervacio and reuses the one already built.
     */
    public static int verificar = 0;
    public static AdaptadoresVacios adaptervacio;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // attachToRoot is false because the fragment manager attaches the returned view itself.
        view = inflater.inflate(R.layout.fragment_view_activos_pr, container, false);
        // Cached so the listeners and the task can show and dismiss the progress dialog without
        // calling getActivity again.
        activity = getActivity();

        lista_proveedores = view.findViewById(R.id.lista_proveedoresa);
        // A span count of 1 lays the grid out as a plain vertical list.
        lista_proveedores.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        swipe2 = view.findViewById(R.id.refresh2a);
        add = view.findViewById(R.id.agregarProveedor);



        // Only onPostExecute dismisses this dialog, and only when the task's result string is
        // empty.
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        hiloconexion = new ObtenerWebService();
        // Mode "1" loads the active suppliers; the task fills the list from onPostExecute.
        hiloconexion.execute(GET_Proveedores_A + "?basedatos=" + ActivityProveedores.basedatos, "1");

        swipe2.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Repeats the initial load; onPostExecute stops the refresh spinner whatever the
                // outcome.
                DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
                hiloconexion = new ObtenerWebService();
                hiloconexion.execute(GET_Proveedores_A + "?basedatos=" + ActivityProveedores.basedatos, "1");
            }
        });

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the add screen with the current user and database, and "0" as the id
                // extra.
                Intent intent = new Intent(getActivity(), agregar_provedor.class);
                intent.putExtra("usuario", ActivityProveedores.usuario);
                intent.putExtra("id", "0");
                intent.putExtra("basedatos", ActivityProveedores.basedatos);
                startActivity(intent);

            }
        });


        return view;
    }

    /**
     * This wraps the shared static lists. It is called on the main thread right after they are
     * replaced.
     */
    public void CargarProveedores () {

        // Passing this as the listener routes row taps to onNoteClick, whose positions then index
        // listadatosclientes, proveedores and idclientes alike. The adapter is only built here;
        // onPostExecute attaches it.
        adapter = new AdaptadorClientes( getContext(), listadatosclientes, proveedores, this);

    }

    /**
     * Builds the empty-state adapter and sets verificar to 4, so later failed loads reuse this
     * adapter instead of rebuilding it. onPostExecute attaches it when estado is 3.
     */
    public void Cargardatosvacios() {

        verificar = 4;

        // Clearing first keeps the list at exactly one message, however many times this runs.
        listasvacios.clear();

        listasvacios.add("Sin proveedores activos");

        adaptervacio = new AdaptadoresVacios (listasvacios);



    }



    /**
     * One instance runs one request; a new one is created for every load because an AsyncTask can
     * be executed only once. The fields below carry results from the background thread to
     * onPostExecute.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        /**
         * 0 for a normal result, 3 when a mode 1 response could not be parsed, 6 after a disable
         * request.
         */
        int estado  = 0;
        /**
         * Filled only by mode 1 after a 200 response. onPostExecute swaps these into the static
         * fields only when estado is not 3 and nuevosDatos is not null.
         */
        ArrayList<datosclientes> nuevosDatos;
        ArrayList<String> nuevosProveedores, nuevosIds;


        @Override
        protected String doInBackground(String... params) {
            String cadena = params[0];   // estas variables al estar dentro de un array se puede acceder a las diferentes posiciones.
            // params[1] selects the mode; a non-numeric value throws NumberFormatException before
            // any request is made.
            int conexion = Integer.parseInt(params[1]);
            URL url = null;
            String devolverdatos = "";



            // Mode 1: plain GET of the active suppliers; the result string is always empty here,
            // so onPostExecute goes by estado.
            if (conexion == 1) {
                try {
                    url = new URL(cadena);
                    HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    // Each GET mode sends this same fixed User-Agent header.
                    conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    //valores son de response code
                    int statusCode = conn.getResponseCode();

                    /////////////////////////////// *******DATOS STRING GENERAL******* //////////////////////////////////////////

                    StringBuilder resul = null;
                    // On any status other than 200 nothing is parsed: estado stays 0 and
                    // nuevosDatos stays null, so onPostExecute reattaches whatever adapter was
                    // built last.
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(conn.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        resul = new StringBuilder();
                        // readLine drops line breaks, so a multi-line JSON body is joined into one
                        // string before parsing.
                        while ((line = bufferedReader.readLine()) != null) {
                            resul.append(line);
                        }
                        JSONObject jsonObject = new JSONObject(resul.toString());
                        // Lanza JSONException si la respuesta no trae "estado"
                        jsonObject.getString("estado");
                        // A missing "Proveedores" array also throws JSONException and leads to the
                        // empty state.
                        JSONArray jsonarr = jsonObject.getJSONArray("Proveedores");

                        String nombre, telefono, ciudad, RFC, alias;

                        // New lists are filled here and replace proveedores, idclientes and
                        // listadatosclientes in onPostExecute, on the main thread.
                        nuevosProveedores = new ArrayList<>();
                        nuevosDatos = new ArrayList<>();
                        nuevosIds = new ArrayList<>();

                        // Each element must carry Nombre, Telefono, Ciudad, RFC, Alias and
                        // Empresa; if one key is missing the JSONException ends the loop part-way
                        // and the empty state is shown instead.
                        for (int i = 0; i < jsonarr.length(); i++) {
                            nombre = jsonarr.getJSONObject(i).getString("Nombre");
                            telefono = jsonarr.getJSONObject(i).getString("Telefono");
                            ciudad = jsonarr.getJSONObject(i).getString("Ciudad");
                            RFC = jsonarr.getJSONObject(i).getString("RFC");
                            alias = jsonarr.getJSONObject(i).getString("Alias");



                            // Every row gets the fixed tag "PROVEEDORES ACTIVOS" as its sixth
                            // field.
                            nuevosDatos.add(new datosclientes(
                                    nombre, telefono, ciudad, RFC, alias, "PROVEEDORES ACTIVOS"
                            ));

                            // Label format "Empresa, Nombre": Empresa "15" with Nombre "Norte"
                            // gives "15, Norte", which onNoteClick later passes as the ID extra.
                            nuevosProveedores.add(jsonarr.getJSONObject(i).getString("Empresa") + ", " +
                                    jsonarr.getJSONObject(i).getString("Nombre"));

                            // Stored at the same index as the label, so idclientes.get(position)
                            // matches the tapped row.
                            nuevosIds.add(jsonarr.getJSONObject(i).getString("Empresa"));

                        }



                        // The adapter is built and attached in onPostExecute, because views
                        // and the lists they show may only be touched on the main thread.


                        devolverdatos = "";
                        estado  = 0;


                    }
                } catch (MalformedURLException e) {
                    // Network failures are only logged; estado stays 0, so the previous adapter is
                    // shown again.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On the first failure after a success (verificar 0) the empty adapter is
                    // built; on later failures verificar is already 4 and the existing one is
                    // reused.
                    if (verificar == 0) {

                        Cargardatosvacios();
                        estado = 3;

                    }
                    // Set whether or not the branch above ran, so onPostExecute always takes the
                    // empty-state path after a parse failure.
                    estado  = 3;
                }
            } else if (Integer.parseInt(params[1]) == 2){

                try {
                    url = new URL(cadena);
                    HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    //valores son de response code
                    int statusCode = conn.getResponseCode();

                    /////////////////////////////// *******DATOS STRING GENERAL******* //////////////////////////////////////////

                    StringBuilder resul = null;
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(conn.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        resul = new StringBuilder();
                        while ((line = bufferedReader.readLine()) != null) {
                            resul.append(line);
                        }
                        JSONObject jsonObject = new JSONObject(resul.toString());
                        JSONArray jsonarr = jsonObject.getJSONArray("Empresa");

                        String nombre, telefono, ciudad, RFC, alias;

                        // Unlike mode 1, this mode writes the static lists directly from the
                        // background thread and does not set nuevosDatos.
                        proveedores = new ArrayList<>();
                        listadatosclientes.clear();

                        for (int i = 0; i < jsonarr.length(); i++) {
                            nombre = jsonarr.getJSONObject(i).getString("Nombre");
                            telefono = jsonarr.getJSONObject(i).getString("Telefono");
                            ciudad = jsonarr.getJSONObject(i).getString("Ciudad");
                            RFC = jsonarr.getJSONObject(i).getString("RFC");
                            alias = jsonarr.getJSONObject(i).getString("Alias");



                            listadatosclientes.add(new datosclientes(
                                    nombre, telefono, ciudad, RFC, alias, "PROVEEDORES ACTIVOS"
                            ));

                            // Labels here are "ID, Nombre", not "Empresa, Nombre" as in modes 1
                            // and 4.
                            proveedores.add(
                                    jsonarr.getJSONObject(i).getString("ID") + ", " +
                                            jsonarr.getJSONObject(i).getString("Nombre")
                            );

                        }


                        devolverdatos = "";
                        estado  = 0;

                        // ArrayAdapter con la informacion obtenida del servicio web
                        adaptadorproveedores = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, proveedores);




                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            } else if (Integer.parseInt(params[1]) == 3) {
                try {

                    url = new URL(cadena);
                    HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());// Abrir conexión


                    conn.setDoInput(true);// Parametros de la conexión
                    // setDoOutput(true) makes HttpURLConnection send the request as a POST with a
                    // body.
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);
                    conn.setRequestProperty("Content-Type", "application/json");// Enviando Datos
                    conn.setRequestProperty("Accept", "application/json");
                    conn.connect();

                    /////////////////////////////// *******DATOS JSON******* //////////////////////////////////////////
                    //Construir un objeto que contenga los elementos para incertarlos en el servidor con un formato JSON

                    JSONObject jsonParam = new JSONObject();
                    //clave valor
                    jsonParam.put("Descripcion", params[2]);
                    jsonParam.put("Existencia", params[3]);
                    jsonParam.put("Precio1", params[4]);
                    jsonParam.put("Precio2", params[5]);
                    jsonParam.put("Precio3", params[6]);
                    jsonParam.put("Costo", params[7]);
                    jsonParam.put("Usuario", params[8]);


                    /////////////////////////////// *******OUTPUTSTREAM******* //////////////////////////////////////////
                    //Se prepara la salida y se parsea el resultado a flujo bytes

                    OutputStream outputStream = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
                    // The body is written as UTF-8 JSON and the writer is closed before
                    // getResponseCode, which sends the request and waits for the reply.
                    writer.write(jsonParam.toString());// manda a llamar la informacion que se cargo en los json
                    writer.flush();
                    writer.close();

                    /////////////////////////////// *******INPUTSTREAM******* //////////////////////////////////////////


                    int statusCode = conn.getResponseCode();// Obtenemos el statusCode
                    StringBuilder result = null;//contruir una cadena grande

                    // Only a 200 reply is read; any other status leaves the result empty.
                    if (statusCode == HttpURLConnection.HTTP_OK) {// si es 200 es exito
                        // Convertir el flujo de entrada en una cadena.
                        BufferedReader bReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));//contiene la respuesta
                        String line;
                        result = new StringBuilder();
                        while ((line = bReader.readLine()) != null) {
                            result.append(line);
                        }

                        //Respuesta
                        JSONObject jsonObject = new JSONObject(result.toString());
                        JSONArray jsonarr = jsonObject.getJSONArray("insertar");
                        // Only the last element's Resultado is kept; an empty "insertar" array
                        // leaves the result empty and no toast is shown.
                        for (int i = 0; i < jsonarr.length(); i++) {
                            devolverdatos = jsonarr.getJSONObject(i).getString("Resultado");
                        }
                        estado  = 0;
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (Integer.parseInt(params[1]) == 4){

                try {
                    url = new URL(cadena);
                    HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    //valores son de response code
                    int statusCode = conn.getResponseCode();

                    /////////////////////////////// *******DATOS STRING GENERAL******* //////////////////////////////////////////

                    StringBuilder resul = null;
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(conn.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        resul = new StringBuilder();
                        while ((line = bufferedReader.readLine()) != null) {
                            resul.append(line);
                        }
                        JSONObject jsonObject = new JSONObject(resul.toString());
                        // Lanza JSONException si la respuesta no trae "estado"
                        jsonObject.getString("estado");
                        JSONArray jsonarr = jsonObject.getJSONArray("Proveedores");

                        // A new list replaces the static one, so a label list already passed to an
                        // adapter is left unchanged.
                        proveedores = new ArrayList<>();

                        for (int i = 0; i < jsonarr.length(); i++) {

                            proveedores.add(
                                    jsonarr.getJSONObject(i).getString("Empresa") + ", " +
                                            jsonarr.getJSONObject(i).getString("Nombre")
                            );

                        }


                        devolverdatos = "";
                        estado  = 0;

                        // ArrayAdapter con la informacion obtenida del servicio web
                        adaptadorproveedores = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, proveedores);




                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (Integer.parseInt(params[1]) == 6){

                try {
                    url = new URL(cadena);
                    HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    //valores son de response code
                    int statusCode = conn.getResponseCode();

                    /////////////////////////////// *******DATOS STRING GENERAL******* //////////////////////////////////////////

                    StringBuilder resul = null;
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(conn.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        resul = new StringBuilder();
                        while ((line = bufferedReader.readLine()) != null) {
                            resul.append(line);
                        }

                        //Respuesta
                        JSONObject jsonObject = new JSONObject(resul.toString());
                        JSONArray jsonarr = jsonObject.getJSONArray("InhabilitarP");
                        for (int i = 0; i < jsonarr.length(); i++) {
                            // As in mode 3, only the last Resultado is kept.
                            devolverdatos = jsonarr.getJSONObject(i).getString("Resultado");
                        }
                        // With an empty Resultado, estado 6 sends onPostExecute to its final
                        // branch, which dismisses the dialog and reattaches the current adapter.
                        estado  = 6;


                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {

                // Any mode other than 1, 2, 3, 4 or 6 returns null without making a request.
                return null;

            }

            // Modes 1, 2 and 4 always return an empty string; only modes 3 and 6 can return text.
            return devolverdatos;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String resultado) {

            // Stops the swipe spinner whichever branch runs next.
            swipe2.setRefreshing(false);
            // A non-empty result comes only from modes 3 and 6 and is shown as a toast; the
            // progress dialog is not dismissed on this path.
            if (!resultado.isEmpty()) {
                Toast.makeText(getActivity(), resultado, Toast.LENGTH_SHORT).show();
            } else if (estado == 3) {

                // Parse failure in mode 1: shows the single "Sin proveedores activos" row.
                DialogUtils.dismissProgressDialog(activity);
                lista_proveedores.setAdapter(adaptervacio);

            }else {

                DialogUtils.dismissProgressDialog(activity);
                // Resetting to 0 lets the next failed load rebuild the empty-state adapter.
                verificar = 0;
                // nuevosDatos is null after a non-200 reply, a network error or a mode 6 reply, so
                // the lists are kept and the last adapter is reattached; on the very first load
                // that adapter can still be null.
                if (nuevosDatos != null) {
                    listadatosclientes = nuevosDatos;
                    proveedores = nuevosProveedores;
                    idclientes = nuevosIds;
                    CargarProveedores();
                }
                // Re-setting the adapter makes the RecyclerView redraw from the lists just swapped
                // in.
                lista_proveedores.setAdapter(adapter);

            }


        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }


        @Override
        protected void onCancelled(String result) {

            super.onCancelled(result);
        }

    }

    /**
     * Called by AdaptadorClientes when a row is tapped; position indexes proveedores and
     * idclientes, both filled in row order by mode 1.
     */
    @Override
    public void onNoteClick(int position, View view) {

        PopupMenu menu = new PopupMenu(getContext(), view);
        MenuInflater inflater = menu.getMenuInflater();
        inflater.inflate(R.menu.menu_contextual_proveedores, menu.getMenu());

        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                int id = menuItem.getItemId();

                if (id == R.id.update) {

                    // Keeps the "Empresa, Nombre" label in proveedoresselec, which
                    // onContextItemSelected also reads.
                    proveedoresselec = proveedores.get(position);

                    // The dialog is shown and dismissed at once, before the detail screen starts.
                    DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");

                    Intent intent = new Intent(getContext(), Proveedores_Completo.class);
                    intent.putExtra("usuario",ActivityProveedores.usuario);
                    // The whole label, not just the Empresa value, goes out as the ID extra.
                    intent.putExtra("ID",proveedoresselec);

                    DialogUtils.dismissProgressDialog(activity);

                    startActivity(intent);

                    return true;
                } else if (id == R.id.habilitar) {

                    hiloconexion = new ObtenerWebService();
                    // Sends the row's Empresa value in mode 6; the list is not reloaded
                    // afterwards, only the result text is toasted.
                    hiloconexion.execute(GET_INHABILITAR + "?Empresa=" +idclientes.get(position), "6" );
                    return true;

                } else {

                    // Returning false leaves other menu items to the default handling.
                    return false;

                }




            }
        });

        menu.show();

    }

    /**
     * Handles the update item from a context menu with the label last stored in proveedoresselec
     * by the popup; if no popup update ran yet, the ID extra is null.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        if (item.getItemId() == R.id.update) {

            DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");

            Intent intent = new Intent(getContext(), Proveedores_Completo.class);
            intent.putExtra("usuario",ActivityProveedores.usuario);
            intent.putExtra("ID",proveedoresselec);

            DialogUtils.dismissProgressDialog(activity);

            startActivity(intent);


        }


        // The super result is returned even when the update item was handled here.
        return super.onContextItemSelected(item);

    }
}
