/*
 * Shows a product catalog for building a buffet order, filtered by a classification spinner and
 * priced by a buffet spinner, and pushes tapped products into the cart fragment held by
 * ActivityCrearComandaBuffet. Creating the view loads the buffet list with Volley, then reads the
 * business settings to preselect the default buffet and set flagbuffet. The classification spinner
 * is only filled by cargarProductos, which runs ObtenerWebService in mode 1 and stores the rows in
 * the parallel lists idclasificacion and general. Picking a classification or a buffet runs mode
 * 2, which loads that classification's products into catalogo and rebuilds the grid. Taps return
 * through productosClick, which adds the product directly or first attaches its recipe ingredients
 * from cargarIngredientes.
 */
package com.selnebex.adminpos.ApartadoRestaurante.ComandaBuffet;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.ApartadoMiNegocio.ConfigurarMiNegocio.adapter_Buffets;
import com.selnebex.adminpos.ApartadoRestaurante.CrearComanda.IngredientesObservaciones;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Adaptador_CatalogoComandas;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.CatalogoComandas;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.FlexboxManagerProvider;
import com.selnebex.adminpos.Utils.VolleySingleton;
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Catalogo_bufete extends Fragment implements Adaptador_CatalogoComandas.productosComandaListener {

    /**
     * Grid of product cards, filled with an Adaptador_CatalogoComandas over catalogo or set to a
     * null adapter when there is nothing to show.
     */
    private RecyclerView productos;

    /**
     * Products currently shown in the grid; productosClick and cargarIngredientes look products up
     * here by adapter position, so it must stay in step with the adapter.
     */
    private final ArrayList<CatalogoComandas> catalogo = new ArrayList<>();
    private Spinner clasificacion, spinnerPrecioBuffet;
    private  Activity activity;
    private String basedatos;
    private ObtenerWebService hiloconexion;
    /**
     * Endpoint for mode 2 of ObtenerWebService, which returns the products of one classification.
     */
    private final String consultaProductos = "https://www.pos-servicio.example/wbs/select_productosClasificaciones3.php";
    /**
     * Classification ids, index-aligned with general and with the positions of the classification
     * spinner, so position 3 in the spinner sends idclasificacion.get(3) to the server.
     */
    private final ArrayList<String> idclasificacion = new ArrayList<>();
    /**
     * Classification descriptions shown in the spinner; an entry equal to "seleccione una
     * clasificación" counts as no selection, and an empty list tells the buffet listener that
     * classifications are not loaded yet.
     */
    private final ArrayList<String> general = new ArrayList<>();
    private ArrayAdapter<String> adapspinner;
    private ArrayList<IngredientesObservaciones> listaObservaciones;


    /**
     * Buffets in the same order as the spinnerPrecioBuffet entries, so the spinner position picks
     * the buffet whose price is used in mode 2.
     */
    ArrayList<adapter_Buffets> buffetsLista = new ArrayList<>();
    /**
     * Default buffet id read from the business settings; it stays empty when the settings have no
     * id_buffet, and then position 0 is selected.
     */
    private String idBuffetDefault = "";
    /**
     * Becomes true only when the business settings report BFT 1; while false, every product keeps
     * its Precio1 as price.
     */
    private boolean flagbuffet = false;


    public Fragment_Catalogo_bufete() {
    }

    /**
     * Stores the database name that every request in this fragment sends.
     */
    public Fragment_Catalogo_bufete(String datos, String basedatos) {
        this.basedatos = basedatos;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment rebuilt by the system goes through the no-argument constructor, so basedatos
        // is restored from the bundle written in onSaveInstanceState.
        if (savedInstanceState != null) {
            basedatos = savedInstanceState.getString("basedatos");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("basedatos", basedatos);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment__catalogo_bufete, container, false);
        // Kept for the toasts, progress dialogs and Volley queue used by all later callbacks.
        activity = getActivity();
        clasificacion = v.findViewById(R.id.clasificaciones);
        spinnerPrecioBuffet = v.findViewById(R.id.precioBuffet);
        productos = v.findViewById(R.id.productos);
        // Lays the product cards out in centered wrapping rows rather than a single list.
        productos.setLayoutManager(FlexboxManagerProvider.getInstance().createCentered(activity));

        // Emptying the descriptions keeps the buffet listener from querying products with stale
        // classifications until cargarProductos loads them again.
        general.clear();

        clasificacion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // A real classification shows the progress dialog, which onPostExecute dismisses,
                // and loads its products in mode 2; the placeholder entry just clears the grid.
                if (!general.get(position).equals("seleccione una clasificación")) {
                    DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
                    hiloconexion = new ObtenerWebService();
                    hiloconexion.execute(consultaProductos,"2", idclasificacion.get(position),basedatos);

                } else {
                    productos.setAdapter(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Changing the buffet reloads the selected classification so item prices are recomputed
        // with the new buffet's price.
        spinnerPrecioBuffet.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The spinner can fire its first selection before any classification exists;
                // without this check general.get would fail on an empty list.
                if(!general.isEmpty()){
                    if (!general.get(clasificacion.getSelectedItemPosition()).equals("seleccione una clasificación")) {
                        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
                        hiloconexion = new ObtenerWebService();
                        hiloconexion.execute(consultaProductos, "2", idclasificacion.get(clasificacion.getSelectedItemPosition()), basedatos);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // The dialog is dismissed in both the success and the error callback of this request.
        DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
        buffetsLista.clear();
        // Resets the buffet mode until cargarBuffetsPredeterminado reads the settings again;
        // products loaded before that reply are priced with Precio1.
        flagbuffet = false;
        StringRequest volleyconsulta = new StringRequest(Request.Method.POST, "https://www.pos-servicio.example/wbs/Obtener_Bufetes.php", response -> {
            try {
                JSONObject object = new JSONObject(response);
                // A null or missing "Bufetes" value leaves the list empty, and the spinner still
                // gets an adapter with no entries.
                if(!object.isNull("Bufetes")){
                    JSONArray catalogoArray = object.getJSONArray("Bufetes");

                    for(int i = 0;i < catalogoArray.length();i++){
                        JSONObject jsonObject = catalogoArray.getJSONObject(i);


                        // optString gives an empty string for missing keys, so incomplete rows
                        // still produce a buffet entry.
                        buffetsLista.add(new adapter_Buffets(jsonObject.optString("id_BFT"),jsonObject.optString("descripcion"),jsonObject.optString("precio"),jsonObject.optString("basedatos")));

                    }
                }
                // A plain ArrayAdapter shows each buffet through its toString.
                ArrayAdapter<adapter_Buffets> dataAdapter = new ArrayAdapter(activity, android.R.layout.simple_spinner_item, buffetsLista);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
                spinnerPrecioBuffet.setAdapter(dataAdapter);

            } catch (JSONException e) {
                // After a parse error the list is emptied, so the default-buffet lookup below is
                // skipped.
                buffetsLista.clear();
                e.printStackTrace();
            }
            // The default is only looked up when there are buffets to select from.
            if(!buffetsLista.isEmpty()){
                //se obtienen los ajustes del negocio donde se vera si ya hay uno predeterminado
                cargarBuffetsPredeterminado();
            }
            DialogUtils.dismissProgressDialog(activity);
        }, error -> {
            buffetsLista.clear();
            Toast.makeText(activity,"Error: " + error,Toast.LENGTH_SHORT).show();
            DialogUtils.dismissProgressDialog(activity);
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("basedatos",basedatos);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(volleyconsulta);

        return v;
    }

    /**
     * Runs one of two POST queries off the UI thread; params are [url, mode, value, database],
     * where mode "1" sends value as Modo and loads classifications, and mode "2" sends value as
     * clasificacion and loads products.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        /**
         * Records which mode ran (1, 2, or 0 for any other mode) so onPostExecute knows how to use
         * the results.
         */
        int aux = 0;
        /**
         * Products collect here per task and are copied into catalogo only in onPostExecute, so
         * the list behind the adapter changes on the UI thread alone.
         */
        private final ArrayList<CatalogoComandas> resultadoCatalogo = new ArrayList<>();
        @Override
        protected String doInBackground(String... params) {
            String ruta = params[0];


            if (Integer.parseInt(params[1]) == 1){
                aux = 1;
                URL url = null;// Url de donde queremos obtener información
                try {
                    url = new URL(ruta);
                    HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    // The body is a JSON object rather than form fields, unlike the Volley
                    // requests in this fragment.
                    urlConnection.setRequestProperty("Content-Type","application/json");
                    urlConnection.setRequestProperty("Accept","application/json");
                    urlConnection.connect();
                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("Modo", params[2]);
                    jsonParam.put("BaseDatos", params[3]);
                    OutputStream os =  urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();
                    // Any status other than 200 leaves the lists untouched, so mode 1 keeps the
                    // previous adapspinner and mode 2 ends with no products.
                    int statusCode = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                        // Reads the response
                        String line;

                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line);
                        }

                        JSONObject respuestaJSON = new JSONObject(result.toString());//Creo un JSONObject a partir del resultado

                        JSONArray jsonArray = respuestaJSON.getJSONArray("insertar");//Busco el array en el JSONObject creado

                        for(int i = 0;i < jsonArray.length();i++){
                            JSONObject object = jsonArray.getJSONObject(i);

                            // Rows are appended to the fragment's own lists, which cargarProductos
                            // clears before starting this mode so ids and descriptions stay
                            // index-aligned.
                            idclasificacion.add(object.optString("ID"));
                            general.add(object.optString("Descripcion"));
                        }

                        // The adapter is only built here; it is attached to the spinner in
                        // onPostExecute on the UI thread.
                        adapspinner = new ArrayAdapter<>(activity, R.layout.spinner_new_adap, general);
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }else {
                if (Integer.parseInt(params[1]) == 2){
                    aux = 2;
                    URL url = null;// Url de donde queremos obtener información
                    try {
                        url = new URL(ruta);
                        HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                        urlConnection.setDoInput(true);
                        urlConnection.setDoOutput(true);
                        urlConnection.setUseCaches(false);
                        urlConnection.setRequestProperty("Content-Type","application/json");
                        urlConnection.setRequestProperty("Accept","application/json");
                        urlConnection.connect();
                        JSONObject jsonParam = new JSONObject();
                        jsonParam.put("clasificacion", params[2]);
                        jsonParam.put("BaseDatos", params[3]);
                        OutputStream os =  urlConnection.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(
                                new OutputStreamWriter(os, StandardCharsets.UTF_8));
                        writer.write(jsonParam.toString());
                        writer.flush();
                        writer.close();
                        int statusCode = urlConnection.getResponseCode();
                        StringBuilder result = new StringBuilder();
                        if (statusCode == HttpURLConnection.HTTP_OK) {
                            BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                            // Reads the response
                            String line;

                            while ((line = bufferedReader.readLine()) != null) {
                                result.append(line);
                            }

                            JSONObject respuestaJSON = new JSONObject(result.toString());//Creo un JSONObject a partir del resultado

                            JSONArray jsonArray = respuestaJSON.getJSONArray("comanda");//Busco el array en el JSONObject creado

                            for(int i = 0;i < jsonArray.length();i++){

                                String codigo, nombre, imagenService;
                                int ingredientes;
                                double precio, existencia;

                                codigo = jsonArray.getJSONObject(i).optString("Producto");
                                nombre = jsonArray.getJSONObject(i).optString("Descripcion");
                                ingredientes = jsonArray.getJSONObject(i).optInt("Ingredientes");
                                existencia = jsonArray.getJSONObject(i).optDouble("Existencia");

                                // In buffet mode, an item whose "bufete" is not 0 takes the
                                // selected buffet's price negated; for example, with a selected
                                // buffet priced "150" such an item gets -150.0, while an item with
                                // bufete 0 keeps its Precio1 such as 35.0.
                                if(flagbuffet){
                                    if(jsonArray.getJSONObject(i).optDouble("bufete") == 0){
                                        precio = jsonArray.getJSONObject(i).optDouble("Precio1");
                                    }else{
                                        precio = -Double.parseDouble(buffetsLista.get(spinnerPrecioBuffet.getSelectedItemPosition()).getPrecio());

                                        // Each buffet item overwrites this shared static, so after
                                        // the loop it holds the Precio1 of the last such item in
                                        // the response.
                                        ActivityCrearComandaBuffet.preciounitario = jsonArray.getJSONObject(i).optDouble("Precio1");
                                    }
                                }else{
                                    precio = jsonArray.getJSONObject(i).optDouble("Precio1");
                                }

                                // The image address is built from the database name and the
                                // product code rather than read from the response.
                                imagenService = "https://www.pos-servicio.example/img/" + basedatos + "-" + codigo + ".png";

                                // The product code is stored as an int, so the codes returned here
                                // are expected to be numeric.
                                resultadoCatalogo.add(new CatalogoComandas(nombre, Integer.parseInt(codigo), precio, imagenService, ingredientes, existencia));
                            }
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }else {
                    aux = 0;
                    return null;
                }
            }
            // Modes 1 and 2 return an empty string even after a failed request; onPostExecute
            // decides what to show from aux and the collected lists.
            return "";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            switch (aux){
                case 1:
                    // An empty idclasificacion means no rows arrived (or the request failed), so
                    // the spinner is cleared and a message is shown instead.
                    if (!idclasificacion.isEmpty()){
                        DialogUtils.dismissProgressDialog(activity);
                        clasificacion.setAdapter(adapspinner);

                    }else{
                        DialogUtils.dismissProgressDialog(activity);
                        clasificacion.setAdapter(null);
                        Toast.makeText(activity,"No hay clasificaciones",Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    // Replacing the contents rather than the list keeps the same catalogo instance
                    // that the click handlers read.
                    catalogo.clear();
                    catalogo.addAll(resultadoCatalogo);
                    if (!catalogo.isEmpty()) {
                        DialogUtils.dismissProgressDialog(activity);
                        // Passes this fragment as the listener, so taps on the cards call
                        // productosClick and productosLongClick.
                        Adaptador_CatalogoComandas adaptadorCatalogo = new Adaptador_CatalogoComandas(catalogo,Fragment_Catalogo_bufete.this,1);
                        productos.setAdapter(adaptadorCatalogo);
                    }else {
                        DialogUtils.dismissProgressDialog(activity);
                        Toast.makeText(activity , "No hay productos en esa clasificación",Toast.LENGTH_SHORT).show();
                        productos.setAdapter(null);
                    }

                    break;
                default:
                    // Reached for an unknown mode, where doInBackground returned null as the toast
                    // text.
                    DialogUtils.dismissProgressDialog(activity);
                    Toast.makeText(activity,s,Toast.LENGTH_SHORT).show();
                    break;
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


    /**
     * Reloads classifications only when no products are shown; all lists and adapters are emptied
     * first so the mode 1 rows are not appended to old ones.
     */
    public void cargarProductos(){
        if(catalogo.isEmpty()){

            productos.setAdapter(null);
            clasificacion.setAdapter(null);

            catalogo.clear();
            idclasificacion.clear();
            general.clear();

            DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
            hiloconexion = new ObtenerWebService(); //instanciamos el AsyncTask
            // Mode value "1" is sent to the server as Modo along with the database name.
            hiloconexion.execute("https://www.pos-servicio.example/wbs/select_clasificacion_tienda.php","1","1",basedatos); // inicializa el proceso AsyncTask
        }
    }

    //obtenemos el buffet predeterminado de los ajustes del negocio
    public void cargarBuffetsPredeterminado(){
        // Every row of "Negocio" overwrites idBuffetDefault and, for BFT 0 or 1, flagbuffet, so
        // the last row wins; any other BFT value leaves the flag as it was.
        StringRequest volleyconsulta = new StringRequest(Request.Method.POST, "https://www.pos-servicio.example/wbs/ObtenerAjustesNegocios.php", response -> {//Creamos un string request para la consulta
            try {
                JSONObject respuestaJSON = new JSONObject(response);//Creo un JSONObject a partir del resultado
                if(!respuestaJSON.isNull("Negocio")){   //Hacemos la comprobación
                    JSONArray jsonArray = respuestaJSON.getJSONArray("Negocio");
                    for(int i = 0;i < jsonArray.length();i++){ //Realizamos un ciclo para ir obteniendo los ajustes del negocio
                        JSONObject object =jsonArray.getJSONObject(i);

                        idBuffetDefault = object.optString("id_buffet");

                        int auxbftobtenido = object.optInt("BFT");
                        if(auxbftobtenido == 0){
                            flagbuffet = false;
                        }else{
                            if(auxbftobtenido == 1){
                                flagbuffet = true;
                            }
                        }
                    }
                }
            } catch (JSONException e) { }

            // Setting the selection fires the buffet spinner listener, which reloads products of
            // any selected classification with the new price and flag.
            if(idBuffetDefault.isEmpty()){
                spinnerPrecioBuffet.setSelection(0);
            }else{
                // Every buffet whose id matches is selected in turn, so with duplicates the last
                // match stays; with no match the current selection is kept.
                for (int i = 0; i < buffetsLista.size(); i++) {
                    if(buffetsLista.get(i).getId().equals(idBuffetDefault)){
                        spinnerPrecioBuffet.setSelection(i);
                    }
                }
            }

        }, error -> {
            //METODO SI OCURRE ALGUN ERROR
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("BaseDatos",basedatos);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(volleyconsulta);
    }





    @Override
    public void productosClick(int posicion) {
        // The product's Ingredientes value picks the path: 1 fetches its recipe before adding, and
        // 0 or any other value adds it at once; for example Ingredientes 2 is added directly.
        int opcion = catalogo.get(posicion).getIngredientes();

        switch (opcion){
            case 0:
                //no tiene una receta
                ActivityCrearComandaBuffet.fragmentComandaCarrito.añadirCarrito(catalogo.get(posicion));
                Toast.makeText(activity,"Añadido",Toast.LENGTH_SHORT).show();
                break;
            case 1:
                //tiene una receta
                cargarIngredientes(posicion);
                break;
            default:
                ActivityCrearComandaBuffet.fragmentComandaCarrito.añadirCarrito(catalogo.get(posicion));
                Toast.makeText(activity,"Añadido",Toast.LENGTH_SHORT).show();
                break;
        }

    }

    @Override
    public void productosLongClick(int posicion) {


    }

    /**
     * A fresh list per call keeps each product from sharing observations with the previous one;
     * the product is only added when the recipe returns at least one row, otherwise the dialog
     * just closes.
     */
    public void cargarIngredientes(final int posicion) {
        DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
        listaObservaciones = new ArrayList<>();
        String ruta = "https://www.pos-servicio.example/wbs/ObtenerRecetaOpcionales.php";
        StringRequest volleyconsulta = new StringRequest(Request.Method.POST, ruta, response -> {//Creamos un string request para la consulta
            try {
                JSONObject respuestaJSON = new JSONObject(response);//Creo un JSONObject a partir del resultado

                // A response without "Receta" throws here and ends in the error toast.
                JSONArray jsonArray = respuestaJSON.getJSONArray("Receta");//Busco el array en el JSONObject creado
                for(int i = 0;i < jsonArray.length();i++){

                    JSONObject object =jsonArray.getJSONObject(i);

                    String idIngrediente = object.optString("Folio");
                    String nombre = object.optString("NombreIngrediente");

                    // Every ingredient starts with its flag set to true.
                    listaObservaciones.add(new IngredientesObservaciones(idIngrediente,nombre,true));
                }
                if(!listaObservaciones.isEmpty()){
                    CatalogoComandas productoo = catalogo.get(posicion);

                    productoo.setListaObservaciones(listaObservaciones);

                    ActivityCrearComandaBuffet.fragmentComandaCarrito.añadirCarrito(productoo);
                    Toast.makeText(activity,"Añadido",Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                Toast.makeText(activity,"Ocurrio un error intentelo nuevamente",Toast.LENGTH_SHORT).show();
            }
            DialogUtils.dismissProgressDialog(activity);
        }, error -> {
            DialogUtils.dismissProgressDialog(activity);
            Toast.makeText(activity,"Compruebe su conexion intentelo e intentelo nuevamente",Toast.LENGTH_SHORT).show();
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The product is looked up by position when the request body is built, so it
                // refers to whatever catalogo holds at that moment.
                params.put("producto", catalogo.get(posicion).getId()+"");
                return params;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(volleyconsulta);
    }

    /**
     * Moving to position 0 fires the classification listener before cargarProductos, which reloads
     * classifications only when catalogo is empty.
     */
    public void LimpiarDatosCatalogo() {
        clasificacion.setSelection(0);
        cargarProductos();
    }
}
