package com.selnebex.adminpos.ApartadoRegistro.Clientes;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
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
 * Lists the active clients. Tapping a row opens a menu to edit the client or deactivate it, and
 * deactivation goes through the same ObtenerWebService task.
 */
public class ViewActivosCFragment extends Fragment implements AdaptadorClientes.OnNoteListener{

    private final String GET_Clientes_A = "https://pos-backend.example/wbs/select_Clientes_A.php";
    private final String GET_INHABILITAR = "https://pos-backend.example/wbs/inhabilitar_clientes.php";

    public static AdaptadoresVacios adaptervacio;
    /**
     * verificar starts at 0, is set to 2 once the empty placeholder is built, and goes back to 0
     * after a successful list load.
     */
    public static int verificar;

    //listas que muestran datos de clientes en el recycle view
    public static RecyclerView lista_clientes;
    public static AdaptadorClientes adapter;
    /**
     * This list is static and shared. Each load of option 1 or 2 clears it in place rather than
     * replacing it.
     */
    public static ArrayList<datosclientes> listadatosclientes = new ArrayList<>();
    public static ArrayList<String> clientes;
    public static ArrayAdapter<String> adaptadorclientes;
    private ArrayList<String> idclientes;

    private ObtenerWebService hiloconexion;

    public static ArrayList<String> listadatosvacios= new ArrayList<>();

    private SwipeRefreshLayout swipe1;

    private Activity activity;

    public ViewActivosCFragment() {
        // Required empty public constructor
    }

    /**
     * Builds a one-row adapter with the message for when there are no active clients.
     */
    public static void Cargardatosvacios(){
        verificar = 2;
        listadatosvacios.clear();
        listadatosvacios.add("Sin clientes activos");
        adaptervacio = new AdaptadoresVacios(listadatosvacios);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_view_activos_c, container, false);
        // The activity is kept so onPostExecute can dismiss the progress dialog it opened.
        activity = getActivity();

        //se inician listas
        lista_clientes = (RecyclerView) view.findViewById(R.id.lista_clientes);
        // A span count of 1 gives a single-column grid.
        lista_clientes.setLayoutManager(new GridLayoutManager(getActivity(),1));
        swipe1 = (SwipeRefreshLayout) view.findViewById(R.id.refresh1);
        ImageButton btnagregar = (ImageButton) view.findViewById(R.id.agregarCliente);

        //cada que se abre el fragmento se mandan a llamar los datos de clientes activos
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        // An AsyncTask can run only once, so every request creates a new task.
        hiloconexion=new ObtenerWebService();
        // Option "1" selects the active-client list branch in doInBackground.
        hiloconexion.execute(GET_Clientes_A + "?basedatos=" + ActivityClientes.basedatos, "1");

        //funcion para actualizar recycle view
        swipe1.setOnRefreshListener(() -> {
            DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
            // A new task is needed for each refresh, for the same reason as the first load.
            hiloconexion=new ObtenerWebService();
            hiloconexion.execute(GET_Clientes_A + "?basedatos="+ ActivityClientes.basedatos,"1");
        });

        //se manda llamar al boton que abre la ventana para el registro de clientes
        btnagregar.setOnClickListener(view21 -> {
            Intent j = new Intent(getActivity(), Clientes_Completo.class);
            j.putExtra("usuario", ActivityClientes.usuario);
            j.putExtra("basedatos", ActivityClientes.basedatos);
            startActivity(j);
        });
        return view;
    }

    //declaracion del menu contextual para poder editar el cliente y poder dar de baja
    @Override
    public void onNoteClick(final int position, View vista) {

        // The popup is anchored to the tapped row's view.
        PopupMenu popup = new PopupMenu(getContext(), vista);
        //Inflating the Popup using xml file
        popup.getMenuInflater().inflate(R.menu.menu_contextual_proveedores, popup.getMenu());
        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                // Si el usuario da click en el simbolo editar entra en este caso
                case R.id.update:
                    Intent intent = new Intent(getContext(), Clientes_Completo.class);
                    intent.putExtra("usuario", ActivityClientes.usuario);
                    // clientes.get(position) is the "ID, Descripcion" string, not the bare ID.
                    intent.putExtra("ID", clientes.get(position));
                    startActivity(intent);
                    return true;
                 // Si el usuario da click en el simbolo dar de baja entra en este caso
                case R.id.habilitar:
                    hiloconexion = new ObtenerWebService();
                    // Option "6" makes onPostExecute show the service's result as a toast.
                    // position indexes idclientes in the same order as the displayed rows.
                    hiloconexion.execute(GET_INHABILITAR + "?Empresa=" + idclientes.get(position),"6");
                    return true;
                default:
                    return false;
            }
        });
        popup.show(); //showing popup menu
    }

    /**
     * It is called from onPostExecute after the lists are replaced, so the new adapter sees the
     * freshly parsed rows.
     */
    public void Cargar_Clientes(){
        adapter = new AdaptadorClientes(getContext(), listadatosclientes, clientes, this);
    }

    /**
     * Runs one web request per execution. params[0] is the full URL and params[1] is an option
     * code. 1 loads active clients, 2 loads the "Empresa" list, 3 POSTs a JSON body built from
     * params[2] to params[8], and 5 and 6 read an "InhabilitarC" result. Any other code returns
     * null. The field aux tells onPostExecute what to do: 0 shows the list, 3 shows the empty
     * placeholder, and 6 shows the deactivation message.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {

        int aux = 0;
        ArrayList<String> nuevosClientes;
        ArrayList<datosclientes> nuevosDatos;
        ArrayList<String> nuevosIds;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            //se manda a traer los dos parametros usar en el codigo
            String cadena = params[0];
            // A non-numeric option code throws NumberFormatException here, and nothing in this
            // method catches it.
            int opc = Integer.parseInt(params[1]);
            // For the list options resultado stays empty. onPostExecute reads an empty result as
            // "attach an adapter" and a non-empty one as a service message to toast.
            String resultado = "";

            if(opc==1){
                URL url = null; // Url de donde queremos obtener información
                try {
                    url = new URL(cadena);
                    HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = connection.getResponseCode();

                    StringBuilder result = new StringBuilder();

                    // On any status other than 200, resultado stays empty and aux keeps its value.
                    // onPostExecute then still takes the list branch with whichever adapter is
                    // current.
                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        InputStream in = new BufferedInputStream(connection.getInputStream());  // preparo la cadena de entrada
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));  // la introduzco en un BufferedReader

                        // El siguiente proceso lo hago porque el JSONOarray necesita un String y tengo
                        // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                        // StringBuilder.

                        String linea;
                        while ((linea = reader.readLine()) != null) {
                            result.append(linea);      // Paso toda la entrada al StringBuilder
                        }
                        //Creamos el arreglo para guardar todos los ids y despues verificar al elegir
                        nuevosClientes = new ArrayList<>();
                        // Fresh lists are filled while parsing. The displayed lists are replaced
                        // only in onPostExecute, after a complete parse.
                        nuevosDatos = new ArrayList<>();
                        nuevosIds = new ArrayList<>();
                        //Creamos un JSONObject para poder acceder a los datos a traves del nombre del JSONArray
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        // The value is discarded. The call only matters because it throws
                        // JSONException when "estado" is absent, and that sends the response to
                        // the empty-list placeholder instead of the client list.
                        respuestaJSON.getString("estado");

                        JSONArray valores = respuestaJSON.getJSONArray("Clientes");
                        for (int i = 0; i < valores.length(); i++) {
                            String nombre = valores.getJSONObject(i).getString("Descripcion");
                            String telefono = valores.getJSONObject(i).getString("Telefono");
                            String cc = valores.getJSONObject(i).getString("Ciudad");
                            String rfc = valores.getJSONObject(i).getString("RFC");
                            String alias = valores.getJSONObject(i).getString("Alias");

                            nuevosDatos.add(new datosclientes(nombre, telefono, cc, rfc, alias, "CLIENTES ACTIVOS"));

                            //escribimos los id de los clientes y verificamos con los que aparecen en pantalla
                            //Seleccionan prove en seleccion lista
                            nuevosClientes.add(valores.getJSONObject(i).getString("ID") + ", " + valores.getJSONObject(i).getString("Descripcion")) ;

                            String id = valores.getJSONObject(i).getString("ID");

                            // idclientes is filled in the same order as listadatosclientes, so an
                            // adapter position indexes the matching ID in onNoteClick.
                            nuevosIds.add(id);
                        }

                        // The adapter is built later from these lists, in onPostExecute on the
                        // main thread, just before it is attached to the RecyclerView.

                        aux = 0;

                        resultado = "";

                    }

                } catch (IOException e) {
                    // aux stays 0 and resultado stays empty, so onPostExecute attaches the current
                    // client adapter rather than the placeholder.
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The placeholder is rebuilt only when verificar is 0, that is, after a
                    // successful load. Cargardatosvacios sets it to 2, so repeated failures reuse
                    // the same placeholder adapter.
                    if(verificar==0) {
                        Cargardatosvacios();
                    }
                    aux = 3;
                }

            }else if(Integer.parseInt(params[1])==2){
                URL url = null; // Url de donde queremos obtener información
                try {
                    url = new URL(cadena);
                    HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = connection.getResponseCode();

                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        InputStream in = new BufferedInputStream(connection.getInputStream());  // preparo la cadena de entrada
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));  // la introduzco en un BufferedReader

                        // El siguiente proceso lo hago porque el JSONOarray necesita un String y tengo
                        // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                        // StringBuilder.

                        String linea;
                        while ((linea = reader.readLine()) != null) {
                            result.append(linea);      // Paso toda la entrada al StringBuilder
                        }
                        //Creamos el arreglo para guardar todos los ids y despues verificar al elegir
                        clientes = new ArrayList<>();
                        listadatosclientes.clear();
                        //Creamos un JSONObject para poder acceder a los datos a traves del nombre del JSONArray
                        JSONObject respuestaJSON = new JSONObject(result.toString());

                        // This option reads "Empresa" with a "Nombre" field and does not touch
                        // idclientes. A later deactivation therefore still uses the IDs from the
                        // last option 1 load.
                        JSONArray valores = respuestaJSON.getJSONArray("Empresa");
                        for (int i = 0; i < valores.length(); i++) {
                            String nombre = valores.getJSONObject(i).getString("Nombre");
                            String telefono = valores.getJSONObject(i).getString("Telefono");
                            String cc = valores.getJSONObject(i).getString("Ciudad");
                            String rfc = valores.getJSONObject(i).getString("RFC");
                            String alias = valores.getJSONObject(i).getString("Alias");

                            listadatosclientes.add(new datosclientes(nombre, telefono, cc, rfc, alias, "CLIENTES ACTIVOS"));

                            //escribimos los id de los clientes y verificamos con los que aparecen en pantalla
                            //Seleccionan prove en seleccion lista
                            clientes.add(valores.getJSONObject(i).getString("ID") + ", " + valores.getJSONObject(i).getString("Nombre")) ;
                        }

                        aux = 0;

                        // This adapter is built on the background thread from the clientes list
                        // filled just above.
                        adaptadorclientes = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, clientes); //Se ocupa en actualizar

                        resultado = "";

                    }

                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                    if(verificar==0) {
                        Cargardatosvacios();
                        aux = 3;
                    }
                    aux = 3;
                }

            }else if (Integer.parseInt(params[1])==3)
            {
                URL url = null; // Url de donde queremos obtener información
                try {

                    url = new URL(cadena);

                    HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput(true);
                    // setDoOutput(true) makes HttpURLConnection send a POST. The JSON body is
                    // written after connect().
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");

                    urlConnection.connect();


                    JSONObject jsonParam = new JSONObject();

                    // -------------------- Creación del JSONObject ----------------------
                    jsonParam.put("Descripcion", params[2]);
                    jsonParam.put("Existencia", params[3]);
                    jsonParam.put("Precio1", params[4]);
                    jsonParam.put("Precio2", params[5]);
                    jsonParam.put("Precio3", params[6]);
                    jsonParam.put("Costo", params[7]);
                    jsonParam.put("Usuario", params[8]);

                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    // Closing the writer finishes the request body before getResponseCode() reads
                    // the reply.
                    writer.close();

                    int respuesta = urlConnection.getResponseCode();

                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK){
                        String line;
                        BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        while ((line=br.readLine()) != null) {
                            result.append(line);
                        }

                        // Creo el JSONObject a partir del buffer de entrada
                        JSONObject respuestaJSON= new JSONObject(result.toString());

                        // La etiqueta insertar contiene el resultado de guardar en la base de datos
                        JSONArray resultJSON=respuestaJSON.getJSONArray("insertar");

                        // When several results come back, only the last "Resultado" is kept.
                        for (int i = 0; i < resultJSON.length() ; i++) {
                            resultado = resultJSON.getJSONObject(i).getString("Resultado");
                        }

                    }

                }catch (JSONException | IOException e)
                {
                    e.printStackTrace();
                }
            }else if (Integer.parseInt(params[1])==5)
            {
                URL url = null; // Url de donde queremos obtener información
                try {
                    url = new URL(cadena);
                    HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = connection.getResponseCode();

                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        InputStream in = new BufferedInputStream(connection.getInputStream());  // preparo la cadena de entrada
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));  // la introduzco en un BufferedReader

                        // El siguiente proceso lo hago porque el JSONOarray necesita un String y tengo
                        // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                        // StringBuilder.
                        String linea;
                        while ((linea = reader.readLine()) != null) {
                            result.append(linea);      // Paso toda la entrada al StringBuilder
                        }

                        // Creo el JSONObject a partir del buffer de entrada
                        JSONObject respuestaJSON= new JSONObject(result.toString());

                        // La etiqueta InhabilitarC contiene el resultado de la operacion
                        JSONArray resultJSON=respuestaJSON.getJSONArray("InhabilitarC");

                        for (int i = 0; i < resultJSON.length() ; i++) {
                            resultado = resultJSON.getJSONObject(i).getString("Resultado");
                        }
                    }

                }catch (JSONException | IOException e)
                {
                    e.printStackTrace();
                }
            }else if(Integer.parseInt(params[1])==6)
            {
                URL url = null; // Url de donde queremos obtener información
                try {
                    url = new URL(cadena);
                    HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = connection.getResponseCode();

                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        InputStream in = new BufferedInputStream(connection.getInputStream());  // preparo la cadena de entrada
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));  // la introduzco en un BufferedReader

                        // El siguiente proceso lo hago porque el JSONOarray necesita un String y tengo
                        // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                        // StringBuilder.
                        String linea;
                        while ((linea = reader.readLine()) != null) {
                            result.append(linea);      // Paso toda la entrada al StringBuilder
                        }

                        // Creo el JSONObject a partir del buffer de entrada
                        JSONObject respuestaJSON= new JSONObject(result.toString());

                        // La etiqueta InhabilitarC contiene el resultado de la operacion
                        JSONArray resultJSON=respuestaJSON.getJSONArray("InhabilitarC");

                        for (int i = 0; i < resultJSON.length() ; i++) {
                            resultado = resultJSON.getJSONObject(i).getString("Resultado");
                        }

                        // aux is set to 6 only after a 200 reply with a parsed "InhabilitarC"
                        // array, so the toast below appears only then.
                        aux = 6;

                    }

                }catch (JSONException | IOException e)
                {
                    e.printStackTrace();
                }
            }else {
                // The null result reaches onPostExecute, where result.isEmpty() is called on it.
                return null;
            }
            return resultado;
        }

        @Override
        protected void onPostExecute(String result) {
            //se muestra cuando el cliente fue inhabilitado
            if(aux == 6){
                Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
            }
            //se detiene la animacion de actualizacion del recycle view
            swipe1.setRefreshing(false);
            // The progress dialog is dismissed only in the two empty-result branches below.
            if(!result.isEmpty()) {
                //se muestra el resultado del servicio
                Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
            }else {
                if(aux == 3){
                    //aqui se muestra un mensaje en el recycle view muestra que no hay clientes registrados
                    lista_clientes.setAdapter(adaptervacio);
                    DialogUtils.dismissProgressDialog(activity);
                }else {
                    // Resetting verificar to 0 lets the next parse failure rebuild the placeholder
                    // adapter.
                    verificar = 0;
                    if (nuevosDatos != null) {
                        listadatosclientes.clear();
                        listadatosclientes.addAll(nuevosDatos);
                        clientes = nuevosClientes;
                        idclientes = nuevosIds;
                        Cargar_Clientes();
                    }
                    //se cargan los clientes en el recycle view
                    lista_clientes.setAdapter(adapter);
                    DialogUtils.dismissProgressDialog(activity);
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
