/*
 * Shows a three-column product grid for building a quote, keeps the cart that tapped or scanned
 * products go into, and talks to a web service through an AsyncTask that runs one of several HTTP
 * requests. onCreateView starts the product download. Its completion rebuilds the grid and chains
 * a client-list download, and searches refill the same parallel lists. The two tasks and the
 * adapters share state through the outer field aux and many static lists, so the result of one
 * request decides what the next callback does. Saving a quote needs the header request to store
 * folio before the per-line request reads it.
 */
package com.selnebex.adminpos.ApartadoTienda.Cotizaciones;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selnebex.adminpos.ApartadoTienda.Tienda.Carrito;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.AdaptadorCarritoCotizaciones;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.AdaptadorCotizaciones;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.DialogCotizaciones;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.ProductosCotizacion;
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
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for the catalog adapter, the cart adapter and the quote dialog. Product
 * taps arrive as indexes into arrayList and cart taps as positions in carrito. The static lists
 * below outlive any one instance, so other instances or classes can read what this one loaded.
 */
public class Fragment_Catalogo extends Fragment implements DialogCotizaciones.DialogCotizacionesListener, AdaptadorCotizaciones.productosListener, AdaptadorCarritoCotizaciones.productosListener {


    private Button boton;
    private RecyclerView lista;
    private SwipeRefreshLayout swipe;
    private EditText textBusqueda;

    /**
     * Products currently shown in the grid. productosClick receives an index into this list, so
     * its order must match the grid the user tapped. Either task rebuilds it from the parallel
     * lists.
     */
    public static ArrayList<ProductosCotizacion> arrayList = new ArrayList<>();
    private String usuario;
    /**
     * Replaced with a new instance each time the grid is rebuilt; it is never updated in place.
     */
    private AdaptadorCotizaciones adapter;
    private GridLayoutManager manager;
    /**
     * Result code of the last finished request. The background thread writes it and the
     * main-thread callbacks of both tasks read it, so a request that fails before setting it
     * leaves the value from an earlier request in place.
     */
    private int aux;

    /**
     * Product list endpoint, requested with GET and a basedatos query parameter (operation 1).
     */
    private final String Activos = "https://www.servidor-pos.example/wbs/Select_Productos.php";
    /**
     * Prefix of every product image address, built as prefix + basedatos + "-" + product ID +
     * ".png"; for basedatos "demo" and ID 15 the address ends in "demo-15.png".
     */
    private final String urlImagen = "https://www.servidor-pos.example/img/";
    /**
     * Client list endpoint, requested with GET and a basedatos query parameter (operation 4).
     */
    private final String clientes = "https://www.servidor-pos.example/wbs/clientes_cotizaciones.php";
    /**
     * Search endpoint, called with a JSON POST body (operation 2).
     */
    private final String GET_select = "https://www.servidor-pos.example/wbs/Busquedas_Productos.php";
    /**
     * Parallel lists filled by operations 1 and 2: index i of arrayId, arrayDescripcion,
     * arrayPrecio, arrayIva and arrayIeps all describe the same product, so they are always
     * cleared and appended together.
     */
    public static ArrayList<String> arrayDescripcion = new ArrayList<>();
    public static ArrayList<Double> arrayPrecio = new ArrayList<>();
    public static ArrayList<Double> arrayIva= new ArrayList<>(), arrayIeps = new ArrayList<>();
    public  static  ArrayList<Integer>arrayId = new ArrayList<>();

    /**
     * Parallel client lists from operation 4: the ID at index i belongs to the alias at the same
     * index, and after a successful load the last entry is ID "0" named "general".
     */
    public static ArrayList<String> clientesID = new ArrayList<>();
    public static ArrayList<String> clientesDescripcion = new ArrayList<>();
    /**
     * Replaced on every cart change; it holds the listener that receives cart taps, either this
     * fragment or a CargaImagenes task.
     */
    public static AdaptadorCarritoCotizaciones adapterCarrito;
    public static RecyclerView listaCarrito;
    /**
     * Lines of the quote being built. Taps keep one line per product ID, raising its quantity
     * instead of adding a second line. Static, so it survives the fragment being recreated, and
     * onCreateView does not clear it.
     */
    public static ArrayList<Carrito> carrito = new ArrayList<>();
    /**
     * Image addresses by product index, read by CargaImagenes case 10; in onCreateView only its
     * emptiness matters, to pick verificador.
     */
    public static ArrayList<String> guardarImagenes = new ArrayList<>();
    /**
     * 1 when the grid was first loaded with guardarImagenes empty, 2 otherwise; case 1 of
     * onPostExecute reads it.
     */
    private int verificador=0;
    /**
     * Set to 2 by CargaImagenes case 10, which makes that task's onPostExecute rebind the grid;
     * nothing here sets it back.
     */
    public static int indicar;
    /**
     * Position of the last tapped cart line, stored just before the quote dialog is shown.
     */
    public static  int  clickCarrito;
    /**
     * Holds only the most recently started task; starting another replaces the reference without
     * cancelling the earlier one.
     */
    private ObtenerWebService hiloconexion;
    private ArrayAdapter<String> adaptadorclientes;
    /**
     * Quote folio returned by operation 5; operation 6 sends it with every line, so operation 5
     * has to finish first.
     */
    private String folio;
    private Activity activity;
    /**
     * Set when any quote line fails or comes back with an ID other than "OK". It is reset in case 5
     * after the result is shown.
     */
    private boolean bandera;

    /**
     * Database name sent with every request and used in each image address.
     */
    private String basedatos;

    /**
     * Both values stay fixed for the fragment's life; they are only read afterwards.
     */
    public Fragment_Catalogo(String usuario, String basedatos) {
        this.basedatos = basedatos;
        this.usuario = usuario;
    }


    /**
     * Builds the grid, wires refresh and search, empties the static product lists and starts the
     * product download. The progress dialog shown here is closed once the chained client request
     * ends (case 3 or 404), by the default case, or by CargaImagenes.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fragment__catalogo, container, false);
        activity = getActivity();
        lista = (RecyclerView) view.findViewById(R.id.catalogo);
        boton = (Button) view.findViewById(R.id.lupa);

        // Three products per row.
        manager = new GridLayoutManager(getContext(), 3);
        lista.setLayoutManager(manager);
        swipe = (SwipeRefreshLayout)view.findViewById(R.id.refresh);
        textBusqueda = (EditText)view.findViewById(R.id.buscar);
        EditText text = view.findViewById(R.id.send);

        // Only the product lists are emptied; carrito, the client lists and guardarImagenes keep
        // their contents.
        arrayList.clear();
        arrayPrecio.clear();
        arrayIva.clear(); arrayIeps.clear();
        arrayId.clear();
        arrayDescripcion.clear();

        // Pull-to-refresh reloads products without the progress dialog; the spinner is stopped at
        // the start of onPostExecute.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                hiloconexion = new ObtenerWebService();
                hiloconexion.execute(Activos+"?basedatos="+basedatos,"1");
                // Runs right after execute returns, so the list is empty while the download is in
                // flight.
                arrayList.clear();
            }
        });

        final EditText finalEditText = view.findViewById(R.id.send);
        finalEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's send action starts a search; other actions return false and
                // keep the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String value = finalEditText.getText().toString().trim();
                    if (!value.isEmpty()) {
                        hiloconexion = new ObtenerWebService();
                        // Operation 2 with opc "2", the typed text as Descripcion, id "0" and modo
                        // "1"; doInBackground maps these positions to JSON keys.
                        hiloconexion.execute(GET_select,"2","2",value,"0","1", basedatos);
                    }else {
                        Toast.makeText(getContext(),"El campo esta vacío",Toast.LENGTH_SHORT).show();
                    }
                    // Shown on every send action, whether the field was empty or not.
                    Toast.makeText(getContext(),"usuario: "+ usuario +", " + "Base de datos: "+ basedatos, Toast.LENGTH_LONG).show();
                    handled = true;
                }
                return handled;
            }
        });

        // Sends the same search as the keyboard's send action, without the extra toast.
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = finalEditText.getText().toString().trim();
                if(!value.isEmpty()){
                    hiloconexion = new ObtenerWebService();
                    hiloconexion.execute(GET_select,"2","2",value,"0","1", basedatos);
                }else {
                    Toast.makeText(getContext(),"El campo esta vacío",Toast.LENGTH_SHORT).show();
                }


            }
        });

        // Both branches start the same product download behind a progress dialog; they differ only
        // in the verificador value that onPostExecute case 1 later reads.
        if(guardarImagenes.isEmpty() == true) {
            DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
            hiloconexion = new ObtenerWebService();
            hiloconexion.execute(Activos +"?basedatos="+  basedatos ,"1");
            verificador = 1;
        } else {
            if (guardarImagenes.isEmpty() == false) {
                DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
                hiloconexion = new ObtenerWebService();
                hiloconexion.execute(Activos +"?basedatos="+  basedatos ,"1");
                verificador = 2;
            }
        }

            return view;
    }


    @Override
    public void productosClick(int click) {

        double Total = 0;
        boolean veriedoble = false;
        // Fixed US symbols make every importe look like "1,500" or "37.5", which is the form the
        // comma-stripping parse below expects.
        DecimalFormat df = new DecimalFormat("#,##0.###", new DecimalFormatSymbols(Locale.US));
        df.setMaximumFractionDigits(2);

        for(int i=0;i<carrito.size();i++) {
            if (arrayList.get(click).getId() == carrito.get(i).getID()) {
                double cantidad = carrito.get(i).getCantidad() + 1.0;
                carrito.remove(i);
                String importe = df.format((arrayList.get(click).getPrecio() * cantidad));
                String precio = df.format(arrayList.get(click).getPrecio());
                carrito.add(i, new Carrito(arrayList.get(click).getDescripion(), precio, cantidad,
                        arrayList.get(click).getImagen(), importe, arrayList.get(click).getId(), arrayList.get(click).getIva(), arrayList.get(click).getIeps()));
                veriedoble = true;
            }
            // Each line's stored total is parsed back from its text; "1,500" becomes 1500 once the
            // comma is removed.
            Total += Double.parseDouble(carrito.get(i).getTotal().replace(",", ""));
        }

        // No line had this ID, so a new line starts at quantity 1 with the same text as unit price
        // and importe, and its price is added directly because the loop never saw it.
        if (veriedoble == false) {

            Fragment_Cotizacion.textoCarrito.setText("Total:");
            Total += arrayList.get(click).getPrecio();
            String importe = df.format(arrayList.get(click).getPrecio());

            carrito.add(new Carrito(arrayList.get(click).getDescripion(), importe, 1,
                    arrayList.get(click).getImagen(), importe, arrayList.get(click).getId(), arrayList.get(click).getIva(), arrayList.get(click).getIeps()));
        }
        Fragment_Cotizacion.textoTotal.setText("$" + df.format(Total));
        // A new adapter is built on every tap and set on Fragment_Cotizacion's cart list, so the
        // view redraws the whole cart.
        adapterCarrito = new AdaptadorCarritoCotizaciones(getContext(), carrito, this);
        Fragment_Cotizacion.listaCarrito.setAdapter(adapterCarrito);

        System.out.println(arrayList.get(click).getDescripion() );
        System.out.println(arrayList.get(click).getDescripion() );
        Toast toast1 = Toast.makeText(getContext(),"Añadido",Toast.LENGTH_SHORT);
        toast1.show();
    }


    @Override
    public void carritoClick(int posicion) {
        clickCarrito = posicion;
        DialogCotizaciones dialogo = new DialogCotizaciones();

        dialogo.show(getFragmentManager(), "dialog cotizaciones");
    }
    @Override
    public void cantidad(double cantidad, boolean implemento) {

    }

    /**
     * Runs one of six requests, chosen by params[1]. It reports which one finished through the
     * outer field aux, which onPostExecute switches on: 1 = product list (operations 1 and 2), 2 =
     * "codigo" lookup (3), 3 = clients (4), 404 = no clients or failed client request, 4 = quote
     * folio (5), 5 = quote lines
     * (6). Any other params[1] returns null without touching aux.
     */
    public class ObtenerWebService extends AsyncTask<String,Void,String> {

        @Override
        protected String doInBackground(String... params) {

            String cadena = params[0];
            // params[1] indica la operación a realizar
            if(Integer.parseInt(params[1]) == 1) {
                URL url = null; // Url de donde queremos obtener información
                try {
                    url = new URL(cadena);
                    // Wrapped by Firebase Performance so the request is recorded; no connect call
                    // is needed because getResponseCode sends the GET.
                    HttpURLConnection httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    httpURLConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = httpURLConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        InputStream in = new BufferedInputStream(httpURLConnection.getInputStream());  // preparo la cadena de entrada
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));  // la introduzco en un BufferedReader

                        // El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                        // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                        // StringBuilder.

                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);        //pongo en el StringBuilder cada linea la
                        }

                        JSONObject respuestaJSON = new JSONObject(result.toString());   //creo un JSONObject a partir del StringBuilder pasado a cadena
                        // getString throws JSONException when "estado" is missing, so such a reply
                        // leaves every list unchanged and aux unset.
                        String resultJSON = respuestaJSON.getString("estado");

                        JSONArray productosJSON = respuestaJSON.getJSONArray("Producto");   //Producto es el nombre del campo en el JSON

                        // Operation 1 clears the parallel lists but not arrayList. onPostExecute
                        // case 1 empties arrayList on the main thread and refills it.
                        arrayPrecio.clear();
                        arrayIva.clear(); arrayIeps.clear();
                        arrayId.clear();
                        arrayDescripcion.clear();

                            for (int i = 0; i < productosJSON.length(); i++) {

                                DecimalFormat df = new DecimalFormat("#,###.00");
                                // Each product object needs ID, Descripcion, Precio, IVA and IEPS;
                                // a missing key throws mid-loop and leaves the lists holding only
                                // the products read so far.
                                arrayId.add(productosJSON.getJSONObject(i).getInt("ID"));
                                arrayDescripcion.add(productosJSON.getJSONObject(i).getString("Descripcion"));
                                arrayPrecio.add(productosJSON.getJSONObject(i).getDouble("Precio"));
                                arrayIva.add(productosJSON.getJSONObject(i).getDouble("IVA"));
                                arrayIeps.add(productosJSON.getJSONObject(i).getDouble("IEPS"));
                            }

                        // Refers to the outer field, since this branch declares no local aux.
                        aux = 1;

                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if(Integer.parseInt(params[1]) == 2){

                URL url = null; // Url de donde queremos obtener información
                // This local array shadows the outer aux field, which is why the end of this
                // branch writes Fragment_Catalogo.this.aux.
                String aux[] = params;


                try {
                    url = new URL(cadena);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    httpURLConnection.setDoInput(true);
                    // Allowing output makes HttpURLConnection send a POST carrying the JSON body
                    // below.
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setUseCaches(false);
                    httpURLConnection.setRequestProperty("Content-Type", "application/json");
                    httpURLConnection.setRequestProperty("Accept", "application/json");
                    httpURLConnection.connect();

                /*-----------------------Creacion del json---------------------*/
                    JSONObject datos = new JSONObject();
                    // Positions from the caller: 2 opc, 3 Descripcion, 4 id, 5 modo, 6 basedatos.
                    datos.put("opc",aux[2]);
                    datos.put("Descripcion",aux[3]);
                    datos.put("id",aux[4]);
                    datos.put("modo",aux[5]);
                    datos.put("basedatos", params[6]);


                    OutputStream outputStream = httpURLConnection.getOutputStream();
                    BufferedWriter write = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
                    write.write(datos.toString());
                    write.flush();
                    // The body must be fully written and closed before getResponseCode, which
                    // sends it and waits for the reply.
                    write.close();

                    int respuesta = httpURLConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    String line;

                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        BufferedReader reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));

                        while ((line = reader.readLine()) != null) {
                            result.append(line);        //pongo en el StringBuilder cada linea la

                        }

                        JSONObject respuestaJSON = new JSONObject(result.toString());   //creo un JSONObject a partir del StringBuilder pasado a cadena
                        String resultJSON = respuestaJSON.getString("estado");

                        JSONArray productosJSON = respuestaJSON.getJSONArray("Producto");   //Producto es el nombre del campo en el JSON

                        // Search results replace the loaded catalog in the same parallel lists, so
                        // case 1 of onPostExecute shows only the matches.
                        arrayDescripcion.clear();
                        arrayPrecio.clear(); arrayIva.clear(); arrayIeps.clear();
                        arrayId.clear();

                        for (int i = 0; i < productosJSON.length(); i++) {
                            arrayId.add(productosJSON.getJSONObject(i).getInt("ID"));
                            arrayDescripcion.add(productosJSON.getJSONObject(i).getString("Descripcion"));
                            arrayPrecio.add(productosJSON.getJSONObject(i).getDouble("Precio"));
                            arrayIva.add(productosJSON.getJSONObject(i).getDouble("IVA"));
                            arrayIeps.add(productosJSON.getJSONObject(i).getDouble("IEPS"));

                        }
                        // aux 1 sends the search result through the same rebuild as the full
                        // product list, including the chained client request.
                        Fragment_Catalogo.this.aux = 1;

                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            } else if(Integer.parseInt(params[1]) == 3){

                URL url = null; // Url de donde queremos obtener información
                String aux[] = params;


                try {
                    url = new URL(cadena);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    httpURLConnection.setDoInput(true);
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setUseCaches(false);
                    httpURLConnection.setRequestProperty("Content-Type", "application/json");
                    httpURLConnection.setRequestProperty("Accept", "application/json");
                    httpURLConnection.connect();

                /*-----------------------Creacion del json---------------------*/
                    JSONObject datos = new JSONObject();
                    // Body for the code lookup: params[2] is the code and params[3] the database.
                    datos.put("codigo",aux[2]);
                    datos.put("basedatos", aux[3]);


                    OutputStream outputStream = httpURLConnection.getOutputStream();
                    BufferedWriter write = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
                    write.write(datos.toString());
                    write.flush();
                    write.close();

                    int respuesta = httpURLConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        InputStream in = new BufferedInputStream(httpURLConnection.getInputStream());  // preparo la cadena de entrada
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));  // la introduzco en un BufferedReader

                        // El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                        // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                        // StringBuilder.

                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);        //pongo en el StringBuilder cada linea la

                        }

                        JSONObject respuestaJSON = new JSONObject(result.toString());   //creo un JSONObject a partir del StringBuilder pasado a cadena
                        String resultJSON = respuestaJSON.getString("estado");

                        JSONArray productosJSON = respuestaJSON.getJSONArray("Producto");   //Producto es el nombre del campo en el JSON


                        for (int i = 0; i < productosJSON.length(); i++) {

                            DecimalFormat df = new DecimalFormat("#,###.00");


                        }
                        // Reached only with a 200 reply that has both "estado" and "Producto".
                        // Nothing from the reply is kept; onPostExecute case 2 adds the product
                        // described by Fragment_Cotizacion's scanner fields.
                        Fragment_Catalogo.this.aux = 2;

                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if(Integer.parseInt(params[1]) == 4){

                URL url = null; // Url de donde queremos obtener información
                // Set first so that a non-200 reply or any exception still sends onPostExecute to
                // case 404, which closes the progress dialog.
                aux = 404;

                try {
                    url = new URL(cadena);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    httpURLConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = httpURLConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        InputStream in = new BufferedInputStream(httpURLConnection.getInputStream());  // preparo la cadena de entrada
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));  // la introduzco en un BufferedReader

                        // El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                        // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                        // StringBuilder.

                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);        //pongo en el StringBuilder cada linea la
                        }

                        JSONObject respuestaJSON = new JSONObject(result.toString());   //creo un JSONObject a partir del StringBuilder pasado a cadena

                        String resultJSON = respuestaJSON.getString("Clientes");
                        // A JSON null under "Clientes" reads as the text "null"; the branch then
                        // returns null and the lists keep their previous clients.
                        if(resultJSON.equals("null")){
                            aux = 404;
                            return null;
                        }
                        JSONArray clientesJSON = respuestaJSON.getJSONArray("Clientes");   //Clientes es el nombre del campo en el JSON

                        // Cleared only after the reply is known to hold an array, so a failed
                        // request keeps the earlier clients.
                        clientesID.clear();
                        clientesDescripcion.clear();

                        for (int i = 0; i < clientesJSON.length(); i++) {

                            clientesID.add(clientesJSON.getJSONObject(i).getString("ID"));
                            clientesDescripcion.add(clientesJSON.getJSONObject(i).getString("Alias"));
                        }
                        // The catch-all client is appended after the server's clients, so it is
                        // last; with two server clients it sits at index 2.
                        clientesID.add("0");
                        clientesDescripcion.add("general");
                        // Built on the background thread with the fragment's current context.
                        adaptadorclientes = new ArrayAdapter<String>(getContext(), R.layout.spinner_item_datos, clientesDescripcion);
                        aux = 3;

                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }else if(Integer.parseInt(params[1]) == 5){

                URL url = null; // Url de donde queremos obtener información
                String aux[] = params;

                try {
                    url = new URL(cadena);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    httpURLConnection.setDoInput(true);
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setUseCaches(false);
                    httpURLConnection.setRequestProperty("Content-Type", "application/json");
                    httpURLConnection.setRequestProperty("Accept", "application/json");
                    httpURLConnection.connect();

                /*-----------------------Creacion del json---------------------*/
                    JSONObject datos = new JSONObject();
                    // Quote header body: params[2] cotizacion, 3 cliente, 4 importe, 5 usuario, 6
                    // asunto, 7 basedatos.
                    datos.put("cotizacion",aux[2]);
                    datos.put("cliente",aux[3]);
                    datos.put("importe",aux[4]);
                    datos.put("usuario",aux[5]);
                    datos.put("asunto",aux[6]);
                    datos.put("basedatos",aux[7]);

                    OutputStream outputStream = httpURLConnection.getOutputStream();
                    BufferedWriter write = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
                    write.write(datos.toString());
                    write.flush();
                    write.close();

                    int respuesta = httpURLConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        InputStream in = new BufferedInputStream(httpURLConnection.getInputStream());  // preparo la cadena de entrada
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));  // la introduzco en un BufferedReader

                        // El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                        // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                        // StringBuilder.

                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);        //pongo en el StringBuilder cada linea la
                        }

                        JSONObject respuestaJSON = new JSONObject(result.toString());   //creo un JSONObject a partir del StringBuilder pasado a cadena
                        JSONArray productosJSON = respuestaJSON.getJSONArray("Cotizacion");   //Cotizacion es el nombre del campo en el JSON


                        // Each object's Mensaje overwrites folio, so with several objects the last
                        // one wins; an empty array leaves folio as it was.
                        for (int i = 0; i < productosJSON.length(); i++) {
                            folio = productosJSON.getJSONObject(i).getString("Mensaje");

                        }
                        // Case 4 of onPostExecute takes no action; folio is now ready for
                        // operation 6.
                        Fragment_Catalogo.this.aux = 4;

                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if(Integer.parseInt(params[1]) == 6){

                // Sends one POST per cart line, in cart order. An empty cart sends nothing, leaves
                // bandera false and still reaches aux 5, so case 5 treats it as a full success and
                // clears the cart.
                for(int i=0; i<carrito.size(); i++) {
                    URL url = null; // Url de donde queremos obtener información

                    try {
                        url = new URL(cadena);
                        HttpURLConnection httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                        httpURLConnection.setDoInput(true);
                        httpURLConnection.setDoOutput(true);
                        httpURLConnection.setUseCaches(false);
                        httpURLConnection.setRequestProperty("Content-Type", "application/json");
                        httpURLConnection.setRequestProperty("Accept", "application/json");
                        httpURLConnection.connect();

                /*-----------------------Creacion del json---------------------*/
                        JSONObject datos = new JSONObject();
                        // importe carries the line's unit price text, not its total; cantidad and
                        // the product ID come from the same line.
                        datos.put("cotizacion",folio);
                        datos.put("cantidad",carrito.get(i).getCantidad());
                        datos.put("producto",carrito.get(i).getID());
                        datos.put("importe",carrito.get(i).getPrecio());
                        datos.put("descripcion",carrito.get(i).getTitle());
                        datos.put("basedatos",basedatos);

                        OutputStream outputStream = httpURLConnection.getOutputStream();
                        BufferedWriter write = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
                        write.write(datos.toString());
                        write.flush();
                        write.close();

                        int respuesta = httpURLConnection.getResponseCode();
                        StringBuilder result = new StringBuilder();

                        if (respuesta == HttpURLConnection.HTTP_OK) {

                            InputStream in = new BufferedInputStream(httpURLConnection.getInputStream());  // preparo la cadena de entrada
                            BufferedReader reader = new BufferedReader(new InputStreamReader(in));  // la introduzco en un BufferedReader

                            // El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                            // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                            // StringBuilder.

                            String line;
                            while ((line = reader.readLine()) != null) {
                                result.append(line);        //pongo en el StringBuilder cada linea la
                            }

                            JSONObject respuestaJSON = new JSONObject(result.toString());   //creo un JSONObject a partir del StringBuilder pasado a cadena
                            String resultJSON = respuestaJSON.getString("estado");

                            JSONArray productosJSON = respuestaJSON.getJSONArray("Cotizacion");   //Cotizacion es el nombre del campo en el JSON


                            // A returned ID other than "OK", a non-200 reply or a caught
                            // exception for a line sets bandera.
                            for (int o = 0; o < productosJSON.length(); o++) {
                                String id = productosJSON.getJSONObject(o).getString("ID");
                                if (!id.equals("OK")){
                                    bandera = true;
                                }
                            }

                        } else {
                            bandera = true;
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        bandera = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                        bandera = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        bandera = true;
                    }
                }
                // Reached after every line was tried, whatever the outcome; bandera tells whether
                // any line failed.
                aux = 5;

            }else {
                return null;
            }
            return "";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Runs on the main thread and switches on aux, not on s; only the default case shows s.
         */
        @Override
        protected void onPostExecute(String s) {

            // Stops the pull-to-refresh spinner for every request kind, including ones not started
            // by a swipe.
            swipe.setRefreshing(false);
            switch (aux){
                case 1:
                    // Rebuilt from the parallel lists, so grid index i matches arrayId index i;
                    // each image address combines urlImagen, basedatos and the product ID.
                    arrayList.clear();
                    if(verificador ==1) {
                        for (int i = 0; i < arrayId.size(); i++) {
                            String direccion = urlImagen+basedatos +"-"+ arrayId.get(i) + ".png";
                            arrayList.add(new ProductosCotizacion(direccion, arrayDescripcion.get(i),
                                    arrayPrecio.get(i), arrayIva.get(i), arrayIeps.get(i), arrayId.get(i)));
                            // Passing this fragment as listener sends grid taps to the outer
                            // productosClick.
                            adapter = new AdaptadorCotizaciones(getContext(), arrayList, Fragment_Catalogo.this);
                            lista.setAdapter(adapter);
                        }
                    }else{
                        if(verificador ==2){
                            for (int i = 0; i < arrayId.size(); i++) {
                                String direccion = urlImagen+basedatos +"-"+ arrayId.get(i) + ".png";
                                arrayList.add(new ProductosCotizacion(direccion, arrayDescripcion.get(i),
                                        arrayPrecio.get(i), arrayIva.get(i), arrayIeps.get(i), arrayId.get(i)));
                                adapter = new AdaptadorCotizaciones(getContext(), arrayList, Fragment_Catalogo.this);
                                lista.setAdapter(adapter);
                            }
                            // aux 10 is the value CargaImagenes reads to take image addresses from
                            // guardarImagenes; the client request started below overwrites aux
                            // when it runs.
                            aux= 10;
                        }
                    }
                    // Every product load, full list or search, is followed by a client list
                    // request, whose completion in case 3 or 404 closes the progress dialog.
                    ObtenerWebService hiloconexion2 = new ObtenerWebService();
                    hiloconexion2.execute(clientes+"?basedatos="+  basedatos, "4");
                    break;
                case 2:
                    // The code lookup continues in CargaImagenes, whose onPostExecute adds the
                    // scanned product to the cart.
                    CargaImagenes ff = new CargaImagenes();
                    ff.execute(urlImagen);
                    break;
                case 3:
                    DialogUtils.dismissProgressDialog(activity);
                    break;
                case 4:

                    break;
                // Only a fully saved quote clears the cart and detaches its list; otherwise the
                // lines stay in place. bandera is reset either way, so the next save starts clean.
                case 5:
                    DialogUtils.dismissProgressDialog(activity);

                    if(bandera){
                        Toast.makeText(getContext(), "No se insertaron todos los productos", Toast.LENGTH_SHORT).show();

                    }else {
                        listaCarrito.setAdapter(null);
                        carrito.clear();
                    }
                    bandera = false;
                    break;
                case 404:
                    DialogUtils.dismissProgressDialog(activity);
                    break;
                // Reached when aux holds none of the values above, for example 0 when the first
                // request fails before setting it; the grid is emptied and s is shown.
                default:
                    swipe.setRefreshing(false);
                    DialogUtils.dismissProgressDialog(activity);
                    lista.setAdapter(null);
                    Toast.makeText(getContext(),s, Toast.LENGTH_SHORT).show();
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
     * Second task for the code-scan path and for grid rebuilds, driven by the outer aux. It
     * implements both adapter listener interfaces, so the adapters it creates send taps to its own
     * productosClick and carritoClick.
     */
    private class CargaImagenes extends AsyncTask<String,Void,Bitmap> implements AdaptadorCotizaciones.productosListener, AdaptadorCarritoCotizaciones.productosListener {
        String d_cambioaux;
        int valorAux=0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Stays null unless case 1 decodes the placeholder image.
            Bitmap bitmap= null;

            // Reads aux as it stands when this task reaches the background; 2 is the value set by
            // operation 3.
            switch (aux){
                case 1:
                    //tareas con la urls de las imagenes
                    arrayList.clear();
                    for (int i = 0; i < arrayId.size(); i++) {

                        String direccion = params[0] + basedatos +"-"+ arrayId.get(i) + ".png";
                        bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.img2);

                        arrayList.add(new ProductosCotizacion(direccion, arrayDescripcion.get(i),
                                arrayPrecio.get(i), arrayIva.get(i), arrayIeps.get(i), arrayId.get(i)));
                    }
                    break;
                case 2:

                    // The code-scan path needs only a placeholder image; the cart update happens
                    // in onPostExecute.
                    return  BitmapFactory.decodeResource(activity.getResources(), R.drawable.img2);
                case 10:
                    arrayList.clear();
                    for (int i = 0; i < arrayId.size(); i++) {
                        // guardarImagenes.get(i) is paired with product i, so guardarImagenes must
                        // hold at least as many entries as arrayId or this throws.
                        arrayList.add(new ProductosCotizacion( guardarImagenes.get(i), arrayDescripcion.get(i),
                                arrayPrecio.get(i),arrayIva.get(i), arrayIeps.get(i), arrayId.get(i)));
                    }
                    // Tells onPostExecute to rebind the grid with the rebuilt list.
                    indicar = 2;
                    break;

            }

            return bitmap;
        }

        @Override
        protected void onPostExecute( Bitmap bitmap) {
            super.onPostExecute(bitmap);
            double Total = 0;
            boolean veriedoble = false;
            // The default DecimalFormat follows the device locale, unlike the US-fixed format used
            // for taps; it keeps at most two decimals.
            DecimalFormat df = new DecimalFormat();
            df.setMaximumFractionDigits(2);

            switch (aux){
                case 1:
                        // This task, not the fragment, becomes the grid's listener, so later taps
                        // run this class's productosClick.
                        adapter = new AdaptadorCotizaciones(getContext(), arrayList, this);
                        lista.setAdapter(adapter);

                    break;
                case 2:

                    // Same merge as productosClick, but the product comes from
                    // Fragment_Cotizacion's scanner fields. Example: a line with cantidad 2 and
                    // precioEscanner "10" becomes cantidad 3 with importe df.format(30.0), which
                    // is "30" in a US-style locale.
                    for (int i = 0; i < carrito.size(); i++) {
                        if (Fragment_Cotizacion.idEscanner == carrito.get(i).getID()) {
                            double cantidad = carrito.get(i).getCantidad() + 1.0;
                            String precio = Fragment_Cotizacion.precioEscanner;
                            carrito.remove(i);
                            // Double.parseDouble needs precioEscanner as a plain decimal such as
                            // "10.5"; anything else throws NumberFormatException out of
                            // onPostExecute.
                            String importe = df.format((Double.parseDouble(precio) * cantidad));
                            String direccion = (urlImagen +basedatos +"-"+ Fragment_Cotizacion.idEscanner + ".png");
                            carrito.add(i, new Carrito(Fragment_Cotizacion.nombreEscanner, Fragment_Cotizacion.precioEscanner, cantidad,
                                    direccion, importe, Fragment_Cotizacion.idEscanner, Fragment_Cotizacion.ivaEscanner, Fragment_Cotizacion.iepsEscanner));
                            veriedoble = true;
                        }
                        Total += Double.parseDouble(carrito.get(i).getTotal().replace(",", ""));
                    }
                    // A newly scanned product starts at quantity 1, with precioEscanner as both
                    // unit price and importe.
                    if (veriedoble == false) {
                        Fragment_Cotizacion.textoCarrito.setText("Total:");


                        Total += Double.parseDouble(Fragment_Cotizacion.precioEscanner);

                        String direccion = (urlImagen +basedatos+"-"+ arrayId + ".png");
                        carrito.add(new Carrito(Fragment_Cotizacion.nombreEscanner, Fragment_Cotizacion.precioEscanner, 1, direccion,
                                Fragment_Cotizacion.precioEscanner, Fragment_Cotizacion.idEscanner, Fragment_Cotizacion.ivaEscanner, Fragment_Cotizacion.iepsEscanner));
                    }
                    Fragment_Cotizacion.textoTotal.setText("$" + df.format(Total));
                    // Cart taps from this adapter reach this task's carritoClick.
                    adapterCarrito = new AdaptadorCarritoCotizaciones(getContext(), carrito, this);
                    listaCarrito.setAdapter(adapterCarrito);

                    break;

            }
            // indicar is static and stays 2 once set, so every later run of this task rebinds the
            // grid here too.
            if(indicar == 2){
                adapter = new AdaptadorCotizaciones(getContext(), arrayList, this);
                lista.setAdapter(adapter);
            }
            // Runs for every aux value, including values that match no case above.
            swipe.setRefreshing(false);
            DialogUtils.dismissProgressDialog(activity);
        }

        @Override
        public void productosClick(int click) {


            double Total = 0;
            boolean veriedoble = false;
            DecimalFormat df = new DecimalFormat("#,##0.###", new DecimalFormatSymbols(Locale.US));
            df.setMaximumFractionDigits(2);

            for (int i = 0; i < carrito.size(); i++) {
                // Matching on product ID keeps one line per product; the matching line is replaced
                // at the same index with quantity plus one.
                if (arrayList.get(click).getId() == carrito.get(i).getID()) {
                    double cantidad = carrito.get(i).getCantidad() + 1.0;
                    carrito.remove(i);
                    String importe = df.format((arrayList.get(click).getPrecio() * cantidad));
                    String precio = df.format(arrayList.get(click).getPrecio());

                    carrito.add(i, new Carrito(arrayList.get(click).getDescripion(), precio, cantidad,
                            arrayList.get(click).getImagen(), importe, arrayList.get(click).getId(), arrayList.get(click).getIva(),
                            arrayList.get(click).getIeps()));
                    veriedoble = true;
                }
                Total += Double.parseDouble(carrito.get(i).getTotal().replace(",", ""));
            }

            if (veriedoble == false) {
                String importe = df.format(arrayList.get(click).getPrecio());
                Total += arrayList.get(click).getPrecio();
                carrito.add(new Carrito(arrayList.get(click).getDescripion(), importe, 1,
                        arrayList.get(click).getImagen(), importe, arrayList.get(click).getId(), arrayList.get(click).getIva(), arrayList.get(click).getIeps()));
            }
            adapterCarrito = new AdaptadorCarritoCotizaciones(getContext(), carrito, this);

            Fragment_Cotizacion fragment_cotizacion= new Fragment_Cotizacion(usuario, basedatos);
            Fragment_Cotizacion.listaCarrito.setAdapter(adapterCarrito);

            System.out.println(arrayList.get(click).getDescripion() );
            System.out.println(arrayList.get(click).getDescripion() );
            Toast toast1 = Toast.makeText(getContext(),"Añadido",Toast.LENGTH_SHORT);
            toast1.show();
        }

        @Override
        public void carritoClick(int posicion) {
            clickCarrito = posicion;
            DialogCotizaciones dialogo = new DialogCotizaciones();

            dialogo.show(getFragmentManager(), "dialog cotizaciones");
        }
    }
}
