/*
 * Lists the inactive suppliers of the database named by ActivityProveedores.basedatos in a
 * one-column list, and lets the user re-enable one from a popup menu. Every load goes through the
 * inner ObtenerWebService task. onCreateView and each swipe-to-refresh start it in mode 4.
 * doInBackground fetches and parses the JSON into fresh lists and builds the adapter.
 * onPostExecute then copies the rows into listadatosclientes and attaches either that adapter or a
 * one-line placeholder. Tapping a row sends a mode-6 request carrying that row's ID. The static
 * verificar flag and the task's aux field decide between the loaded list and the placeholder.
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

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selnebex.adminpos.ApartadoRegistro.Proveedores.Activity_Proveedores.Proveedores_Completo;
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
 * Acts as the click listener for AdaptadorClientes rows, which is why CargarProveedoresI passes
 * this into the adapter.
 */
public class ViewInactivosPRFragment extends Fragment implements AdaptadorClientes.OnNoteListener {

    //variables de funcionamiento
    public static int verificar;

    /**
     * Captured in onCreateView and used for the progress dialog calls, including those made from
     * the task's onPostExecute.
     */
    private Activity activity;
    //variables internas
    private Toolbar barra;
    /**
     * Both lists are replaced in doInBackground on each successful mode-2 or mode-4 parse and are
     * filled in the same loop as the row data. Index i of idclientes therefore matches row i.
     * proveedores holds "ID, Nombre" strings, for example "7, Norte".
     */
    private ArrayList <String> proveedores, idclientes;
    /**
     * Final so that an adapter built over it keeps seeing it. onPostExecute clears it and refills
     * it with nuevosdatos instead of replacing it.
     */
    private final ArrayList<datosclientes> listadatosclientes = new ArrayList<>();
    /**
     * Backs the placeholder adapter. CargardtosvaiosI resets it to exactly one message each time
     * it runs.
     */
    private final ArrayList<String> listadatosvacios = new ArrayList<>();
    private AdaptadoresVacios adaptervacio;
    /**
     * Static and rebuilt by every successful mode-2 or mode-4 parse. If a load fails without the
     * placeholder path, onPostExecute reattaches whatever adapter this field still holds.
     */
    public static AdaptadorClientes adapter;
    private ArrayAdapter<String> adaptadorproveedores;
    /**
     * Sent as the "ID" extra when the update context item opens Proveedores_Completo.
     */
    public String proveedoresselec;
    public static ArrayList<String> clientes;
    //Views
    private View view;
    /**
     * Holds the most recently started task. Each load or enable action creates a new instance,
     * because an AsyncTask can be executed only once.
     */
    private ObtenerWebService hiloconexion;
    private Button buscar_proveedor;
    private EditText edtProveedores;
    private RecyclerView lista_proveedores;
    private SwipeRefreshLayout swipe2;


    //variables web service
    private final String GET_Proveedores_A = "https://www.servicio.example/wbs/select_Proveedor_A.php";
    private final String GET_ID_Proveedores = "https://www.servicio.example/wbs/select_id_proveedores.php";
    /**
     * Endpoint for the mode-4 load, queried with ?basedatos= appended.
     */
    private final String GET_Proveedores_I = "https://www.servicio.example/wbs/select_Proveedor_I.php";
    /**
     * Endpoint for the mode-6 enable action, queried with ?Empresa= and the supplier ID.
     */
    private final String GET_HABILITAR = "https://www.servicio.example/wbs/habilitar_proveedores.php";
    private final String GET_Descripcion_Proveedores = "https://www.servicio.example/wbs/select_descripcion_proveedores_i.php";
    public ViewInactivosPRFragment() {
        // Required empty public constructor
    }

    /**
     * Inflates the layout, wires the list and the refresh gesture, and starts the first load
     * before returning the view. The list is then filled asynchronously when the task finishes.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_view_inactivos_pr, container, false);

        activity = getActivity();
        lista_proveedores = view.findViewById(R.id.lista_proveedores);
        // A span count of 1 makes the grid a single vertical column.
        lista_proveedores.setLayoutManager(new GridLayoutManager(getActivity(), 1));

        swipe2 = view.findViewById(R.id.refresh2);

        // The dialog is dismissed only in onPostExecute, so it stays up until the request finishes
        // or fails.
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        hiloconexion = new ObtenerWebService();
        String consulta = GET_Proveedores_I + "?basedatos=" + ActivityProveedores.basedatos;
        // The second argument selects the branch in doInBackground. Mode "4" parses the
        // "Proveedores" response shape.
        hiloconexion.execute(consulta, "4");

        // Repeats the initial load. onPostExecute calls swipe2.setRefreshing(false) to end the
        // spinner.
        swipe2.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
                hiloconexion = new ObtenerWebService();
                String consulta = GET_Proveedores_I + "?basedatos=" + ActivityProveedores.basedatos;
                hiloconexion.execute(consulta, "4");
            }
        });
        return view;
    }

    /**
     * Crea el adaptador con los datos de los proveedores inactivos
     */
    public void CargarProveedoresI() {

            // Runs on the task's worker thread. The list it wraps is still the old content until
            // onPostExecute copies nuevosdatos into it.
            adapter = new AdaptadorClientes(getContext(), listadatosclientes, proveedores, this);

    }

    /**
     * Adaptador cuando no hay proveedores inactivos
     */
    public void CargardtosvaiosI() {
        // Setting verificar to 4 lets later failed loads reuse the existing placeholder instead of
        // rebuilding it. A successful load resets the flag to 0 in onPostExecute.
        verificar = 4;

        // Clearing first keeps the placeholder at a single line even when this runs again after a
        // successful load has reset verificar.
        listadatosvacios.clear();
        listadatosvacios.add("Sin proveedores inactivos");
        adaptervacio = new AdaptadoresVacios(listadatosvacios);
    }

    /**
     * Muestra un menú emergente para habilitar el proveedor pulsado
     * @param position posición del proveedor en la lista
     */
    @Override
    public void onNoteClick(final int position, View v) {


        // The popup is anchored to the tapped row's view v, so it appears next to that row.
        PopupMenu popup = new PopupMenu(getContext(), v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_contextual_inactivos, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {
                    // Only this item is handled. The request result string comes back to
                    // onPostExecute and is shown as a toast when it is not empty.
                    case R.id.habilitar2:

                hiloconexion = new ObtenerWebService();
                // position comes from the adapter and indexes idclientes, which is rebuilt on
                // every mode-2 or mode-4 load. With idclientes = ["7", "12"], tapping position 1
                // sends "?Empresa=12".
                String consulta = GET_HABILITAR + "?Empresa=" + idclientes.get(position);
                hiloconexion.execute(consulta, "6");

                return true;
            }
                // Returning false for any other item tells PopupMenu the click was not consumed.
                return false;
        }
    });

        popup.show();

}

    @Override
    public boolean onContextItemSelected(MenuItem item){
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        switch (item.getItemId()){
            // The progress dialog is shown and dismissed in the same call, before startActivity,
            // so it does not stay over the new screen.
            case R.id.update:
                DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
                Intent intent = new Intent(getContext(), Proveedores_Completo.class);
                intent.putExtra("usuario", ActivityProveedores.usuario);
                intent.putExtra("ID", proveedoresselec);

                DialogUtils.dismissProgressDialog(activity);
                startActivity(intent);
                break;
        }

        // The super call runs for every item, including the handled update item.
        return super.onContextItemSelected(item);
    }


    //Hilos procesados en demanda según sea el caso
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        /**
         * Result marker read by onPostExecute. 3 means the JSON parse failed in mode 2 or 4 and
         * the placeholder should be shown. 0 means rows were loaded or nothing changed. 6 marks a
         * finished enable request.
         */
        int aux = 0;
        /**
         * Rows read by a type-2 or type-4 load. They are copied into listadatosclientes on the UI
         * thread.
         */
        ArrayList<datosclientes> nuevosdatos = null;

        /**
         * params[0] is the full URL and params[1] is the mode number as text. Mode 3 also needs
         * params[2] through params[8]. Modes 2, 4 and 6 issue GET requests and mode 3 posts JSON.
         * The returned string becomes the toast text in onPostExecute, where "" means show the
         * list instead.
         */
        @Override
        protected String doInBackground(String... params) {
            URL url;
            HttpURLConnection urlConnection;
            String cadena = params[0];

            // Mode 2 expects an "Empresa" array whose objects carry an "ID" field. Mode 4, below,
            // reads the "Proveedores" array instead.
            if(Integer.parseInt(params[1])==2) {
                try {
                    //Abrir conexión con url
                    url = new URL(cadena);
                    //crear conexión
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    //settear métodos de recepción
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    //obtener codigo de respuesta de la operación
                    int responseCode = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    JSONArray ja;


                    // Any non-200 response skips parsing entirely. aux stays 0 and the lists keep
                    // their previous content.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());//obtener strem en bruto del servidor

                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));


                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }

                        String cad;
                        // Both branches produce the same string. An empty body becomes new
                        // JSONObject(""), which throws JSONException and leads to the placeholder
                        // path.
                        if(result.toString().equals("")){
                            cad = "";
                        }else {
                            cad = result.toString();
                        }

                        // Any missing key, such as "Empresa", "Nombre" or "ID", also throws
                        // JSONException. In that case no row list is kept, because nuevosdatos is
                        // assigned only after getJSONArray succeeds.
                        JSONObject response = new JSONObject(cad);
                        ja = response.getJSONArray("Empresa");
                        // Fresh lists are allocated rather than cleared, so a parse that fails
                        // halfway leaves the previous idclientes in place.
                        proveedores = new ArrayList<String>();
                        // The rows are copied into listadatosclientes on the UI thread, where an
                        // adapter already holding that list sees them.
                        nuevosdatos = new ArrayList<datosclientes>();
                        idclientes = new ArrayList<String>();

                        String nombre, telefono, ciudad, rfc, alias;
                        for (int i = 0; i < ja.length(); i++) {
                            nombre = ja.getJSONObject(i).getString("Nombre");
                            telefono = ja.getJSONObject(i).getString("Telefono");
                            ciudad = ja.getJSONObject(i).getString("Ciudad");
                            rfc = ja.getJSONObject(i).getString("RFC");
                            alias = ja.getJSONObject(i).getString("Alias");

                            nuevosdatos.add(new datosclientes(nombre, telefono,
                                    ciudad, rfc, alias, "PROVEEDORES INACTIVOS"));

                            // Each row also adds one "ID, Nombre" entry to proveedores and one ID
                            // to idclientes, which keeps all three lists the same length.
                            proveedores.add(ja.getJSONObject(i).getString("ID") + ", "
                                    + ja.getJSONObject(i).getString("Nombre"));
                            idclientes.add(ja.getJSONObject(i).getString("ID"));

                        }
                        // Builds the adapter only after the loop completes, so a JSONException
                        // mid-array never reaches this call.
                        CargarProveedoresI();
                        aux = 0;
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();

                    // The placeholder is built only when verificar is 0, meaning no placeholder is
                    // currently set up. In both cases aux becomes 3 and onPostExecute attaches
                    // adaptervacio.
                    if(verificar == 0){

                        CargardtosvaiosI();

                        aux = 3;
                    }
                    aux = 3;
                }


            }else {
                // Mode 3 posts a JSON body with seven fields taken from params[2..8] and returns
                // the server's "Resultado" text. No row lists are touched here.
                if (Integer.parseInt(params[1]) == 3){
                    String aux2 = "";
                    try {
                        //Abrir conexión con url

                        url = new URL(cadena);
                        //crear conexión
                        urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                        // Output is enabled before connect() because the request body is written
                        // afterwards.
                        urlConnection.setDoInput(true);
                        urlConnection.setDoOutput(true);
                        urlConnection.setUseCaches(false);
                        urlConnection.setRequestProperty("Content-Type", "application/json");
                        urlConnection.setRequestProperty("Accept", "application/json");

                        // Opens the connection explicitly. The body is then streamed through
                        // getOutputStream, and getResponseCode waits for the server's reply.
                        urlConnection.connect();
                        JSONObject jsonObjectini = new JSONObject();
                        jsonObjectini.put("Descripcion", params[2]);
                        jsonObjectini.put("Existencia", params[3]);
                        jsonObjectini.put("Precio1", params[4]);
                        jsonObjectini.put("Precio2", params[5]);
                        jsonObjectini.put("Precio3", params[6]);
                        jsonObjectini.put("Costo", params[7]);
                        jsonObjectini.put("Usuario", params[8]);

                        // The body is encoded as UTF-8 to match the JSON content type declared
                        // above.
                        OutputStream out = urlConnection.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
                        writer.write(jsonObjectini.toString());
                        writer.flush();
                        writer.close();

                        //crear parseo de string response
                        int responseCode = urlConnection.getResponseCode();
                        StringBuilder result = new StringBuilder();
                        JSONArray ja;

                        // A non-200 reply returns "" with aux unchanged.
                        if (responseCode == HttpURLConnection.HTTP_OK) {

                            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                            String line;
                            while ((line = reader.readLine()) != null) {
                                result.append(line);
                            }

                            String cad;
                            if(result.toString().equals("")){
                                cad = "";
                            }else {
                                cad = result.toString();
                            }

                            JSONObject response = new JSONObject(cad);
                            ja = response.getJSONArray("insertar");

                            // When the "insertar" array has several entries, only the last
                            // "Resultado" survives. For example,
                            // [{"Resultado":"a"},{"Resultado":"b"}] returns "b".
                            for (int i = 0; i < ja.length(); i++) {
                                aux2 = ja.getJSONObject(i).getString("Resultado");
                            }

                        }
                        // A non-empty result is shown as a toast. A parse error returns the value
                        // aux2 held at that point, usually "".
                        return aux2;
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return aux2;
                }
                // Default mode, used by onCreateView and refresh. The response must be an object
                // with both "estado" and "Proveedores".
                if (Integer.parseInt(params[1]) == 4){
                    try {
                        //Abrir conexión con url
                        url = new URL(cadena);
                        //crear conexión
                        urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                        //settear métodos de recepción
                        urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                        //obtener codigo de respuesta de la operación
                        int responseCode = urlConnection.getResponseCode();
                        StringBuilder result = new StringBuilder();
                        JSONObject ja;


                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            InputStream in = new BufferedInputStream(urlConnection.getInputStream());//obtener strem en bruto del servidor

                            BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                            String estado;
                            JSONArray jsonArray;
                            String linea;
                            while ((linea = reader.readLine()) != null) {
                                result.append(linea);
                            }

                            String cad;
                            if(result.toString().equals("")){
                                cad = "";
                            }else {
                                cad = result.toString();
                            }

                            ja = new JSONObject(cad);
                            // The value is not used further, but getString throws JSONException
                            // when "estado" is absent, so a reply without it falls into the
                            // placeholder path.
                            estado = ja.getString("estado");

                            // In this shape, each supplier's ID is its "Empresa" field rather than
                            // "ID".
                            jsonArray = ja.getJSONArray("Proveedores");

                            proveedores = new ArrayList<String>();
                            nuevosdatos = new ArrayList<datosclientes>();
                            idclientes = new ArrayList<String>();

                            String nombre, telefono, ciudad, rfc, alias;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                nombre = jsonArray.getJSONObject(i).getString("Nombre");
                                telefono = jsonArray.getJSONObject(i).getString("Telefono");
                                ciudad = jsonArray.getJSONObject(i).getString("Ciudad");
                                rfc = jsonArray.getJSONObject(i).getString("RFC");
                                alias = jsonArray.getJSONObject(i).getString("Alias");

                                nuevosdatos.add(new datosclientes(nombre, telefono,
                                        ciudad, rfc, alias, "PROVEEDORES INACTIVOS"));
                                // Here idclientes receives the "Empresa" value, and onNoteClick
                                // sends it as ?Empresa=.
                                proveedores.add(jsonArray.getJSONObject(i).getString("Empresa") + ", "
                                        + jsonArray.getJSONObject(i).getString("Nombre"));
                                idclientes.add(jsonArray.getJSONObject(i).getString("Empresa"));

                            }
                            // As in mode 2, the adapter is built only after every row parsed.
                            CargarProveedoresI();
                            aux = 0;
                            // Returning "" makes onPostExecute copy nuevosdatos and attach the
                            // adapter. An IOException or a non-200 reply instead falls through to
                            // the final return with aux still 0.
                            return "";
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();

                        // Same placeholder rule as mode 2. The first empty or malformed reply
                        // builds the placeholder, and later ones reuse it until a successful load
                        // resets verificar.
                        if(verificar == 0){

                            CargardtosvaiosI();
                            aux = 3;
                        }
                        aux = 3;
                    }
                }
                // Mode 6 asks the server to enable one supplier and returns the last "Resultado"
                // of the "HabilitarP" array. The inactive list is not reloaded here.
                if (Integer.parseInt(params[1]) == 6){
                    String aux2 = "";
                    try {
                        //Abrir conexión con url

                        url = new URL(cadena);
                        //crear conexión
                        urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                        //settear métodos de recepción
                        urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                        //crear parseo de string response
                        int responseCode = urlConnection.getResponseCode();
                        StringBuilder result = new StringBuilder();
                        JSONArray ja;

                        // aux is set to 6 only after a 200 reply parses fully. A non-200 reply
                        // returns "" with aux unchanged.
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            InputStream in = new BufferedInputStream(urlConnection.getInputStream());//obtener strem en bruto del servidor

                            BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                            String linea;
                            while ((linea = reader.readLine()) != null) {
                                result.append(linea);
                            }
                            String cad;
                            if(result.toString().equals("")){
                                cad = "";
                            }else {
                                cad = result.toString();
                            }

                            JSONObject response = new JSONObject(cad);
                            ja = response.getJSONArray("HabilitarP");

                            // As in mode 3, only the last entry's "Resultado" is kept.
                            for (int i = 0; i < ja.length(); i++) {
                                aux2 = ja.getJSONObject(i).getString("Resultado");
                            }
                            // When "Resultado" is empty, onPostExecute takes the non-placeholder
                            // branch. nuevosdatos is null in this mode, so the list is reattached
                            // unchanged.
                            aux = 6;

                        }
                        return aux2;
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return aux2;
                }
                // Tipo de consulta no reconocido
                if (Integer.parseInt(params[1]) != 4){
                    // Any mode other than 2, 3, 4 or 6 returns null.
                    return null;
                }
            }
            // Reached by mode 2 after any outcome, and by mode 4 after a non-200 reply, an
            // IOException or a JSONException.
            return "";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on the UI thread, where it ends both the progress dialog and the refresh spinner
         * before choosing what to show.
         */
        @Override
        protected void onPostExecute(String s) {
            DialogUtils.dismissProgressDialog(activity);
            swipe2.setRefreshing(false);

            // A non-empty string is a server result from mode 3 or 6. It is shown as a toast and
            // the list is left as it is.
            if(!s.isEmpty()){
                Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
            }else {
                // aux 3 comes only from a JSON failure in mode 2 or 4. It shows the single "Sin
                // proveedores inactivos" line.
                if (aux == 3){
                    lista_proveedores.setAdapter(adaptervacio);
                }else {
                    // Resets verificar so that the next failed load rebuilds the placeholder list.
                    verificar = 0;
                    // nuevosdatos stays null in modes 3 and 6 and when parsing never reached it.
                    // In those cases the displayed rows keep their previous content.
                    if (nuevosdatos != null) {
                        listadatosclientes.clear();
                        listadatosclientes.addAll(nuevosdatos);
                    }
                    // The adapter was built in doInBackground over listadatosclientes, so the rows
                    // copied just above are what it now displays.
                    lista_proveedores.setAdapter(adapter);
                }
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
