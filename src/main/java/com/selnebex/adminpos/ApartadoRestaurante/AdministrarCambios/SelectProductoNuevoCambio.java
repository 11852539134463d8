/*
 * Lets the user pick a replacement product for a comanda change. On start it downloads the
 * classifications into a spinner, and each pick of a real classification downloads that
 * classification's products into the RecyclerView. Both downloads run through the inner AsyncTask,
 * which posts JSON to a PHP service and fills the activity's shared lists on the background
 * thread. Its onPostExecute then binds the adapters and closes the progress dialog that the caller
 * opened before starting the task. The operation number passed as the second task argument chooses
 * both the request body and the branch taken after the task ends. Tapping a product opens a
 * quantity-and-notes dialog.
 */
package com.selnebex.adminpos.ApartadoRestaurante.AdministrarCambios;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Adaptador_CatalogoComandas;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.CatalogoComandas;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.FlexboxManagerProvider;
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

/**
 * Implementing the adapter's listener interface is what routes product taps from
 * Adaptador_CatalogoComandas back to productosClick.
 */
public class SelectProductoNuevoCambio extends AppCompatActivity implements Adaptador_CatalogoComandas.productosComandaListener {

    /**
     * Database name taken from the launching intent; it is sent in every request and forms part of
     * each product image URL.
     */
    private String basedatos;
    private Activity activity;
    private Spinner clasificacion;
    /**
     * Products of the currently chosen classification, filled by operation 2. It is cleared before
     * each new request so results never pile up, and its emptiness is also the gate checked by
     * cargarProductos.
     */
    private final ArrayList<CatalogoComandas> catalogo = new ArrayList<>();
    private RecyclerView productos;
    private ArrayAdapter<String> adapspinner;
    private ObtenerWebService hiloconexion;
    private final String consultaProductos = "https://www.pos-service.example/wbs/select_productosClasificaciones.php";
    /**
     * Parallel to general and indexed by spinner position. For example, a response with two
     * classifications gives general = [placeholder, A, B] and this list = ["0", idA, idB], so
     * choosing position 2 sends idB.
     */
    private final ArrayList<String> idclasificacion = new ArrayList<>();
    private final ArrayList<String> general = new ArrayList<>();
    /**
     * Quantity being built in the product dialog; reset to 0 each time a dialog opens.
     */
    private int CantidadFinal =0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_producto_nuevo_cambio);

        activity = this;
        // Requires the intent to carry extras, since getExtras() returns null when there are none
        // and this call would then throw.
        basedatos = this.getIntent().getExtras().getString("basedatos");
        String cantidad = this.getIntent().getExtras().getString("cantidad");
        String comandaOld = this.getIntent().getExtras().getString("comandaOld");
        String renglon = this.getIntent().getExtras().getString("renglon");

        clasificacion = findViewById(R.id.clasificaciones);
        productos = findViewById(R.id.productos);
        productos.setLayoutManager( FlexboxManagerProvider.getInstance().createCentered(activity));
        // Clearing here guarantees that cargarProductos finds the catalog empty, so
        // classifications load on every creation.
        general.clear();
        catalogo.clear();
        cargarProductos();

        clasificacion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder is recognised by its text, not by its index; choosing it just
                // empties the grid without a request.
                if (general.get(position).equals("seleccione una clasificación")) {
                    productos.setAdapter(null);
                } else {
                    DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
                    // Emptied before the new task so products from the previous classification are
                    // not mixed into the new list.
                    catalogo.clear();
                    hiloconexion = new ObtenerWebService();
                    // Arguments are URL, operation "2", the classification id at the same spinner
                    // position, and the database name.
                    hiloconexion.execute(consultaProductos, "2", idclasificacion.get(position), basedatos);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


    }
    @Override
    public void productosClick(int position) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final View view = getLayoutInflater().inflate(R.layout.fragment_observaciones_cantidad, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();


        // Starts at 0, so the first "+" gives 1. "-" only acts above 1: with Mas, Mas, Menos,
        // Menos the value goes 1, 2, 1 and then stays at 1.
        CantidadFinal = 0;
        EditText Txt_Cantidad = view.findViewById(R.id.Txt_Cantidad);
        EditText Txt_Observaciones = view.findViewById(R.id.Txt_Observaciones);
        Button Btn_Mas = view.findViewById(R.id.Btn_Mas);
        Button Btn_Menos = view.findViewById(R.id.Btn_Menos);
        Button Btn_Guardar = view.findViewById(R.id.Btn_Guardar);
        Button Btn_Cancelar = view.findViewById(R.id.Btn_Cancelar);

        Btn_Mas.setOnClickListener(view1 -> {
            CantidadFinal = CantidadFinal +1;
            Txt_Cantidad.setText(""+CantidadFinal);
        });

        Btn_Menos.setOnClickListener(view1 -> {
            if(CantidadFinal > 1)
            {
                CantidadFinal = CantidadFinal -1;
                Txt_Cantidad.setText(""+CantidadFinal);
            }
        });

        Btn_Guardar.setOnClickListener(view1 -> {
            String observaciones = Txt_Observaciones.getText().toString();
        });
        // Cancel closes the dialog without using the quantity or notes.
        Btn_Cancelar.setOnClickListener(view12 -> dialog.dismiss());
    }


    @Override
    public void productosLongClick(int position) {

    }

    /**
     * Runs only while the catalog is empty. It detaches both adapters and empties all three lists,
     * because the task appends to them. It then opens the progress dialog that onPostExecute case
     * 1 closes.
     */
    public void cargarProductos() {
        if (catalogo.isEmpty()) {
            productos.setAdapter(null);
            clasificacion.setAdapter(null);
            catalogo.clear();
            idclasificacion.clear();
            general.clear();
            DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
            hiloconexion = new ObtenerWebService();
            // Operation "1" with Modo "1" requests the classification list.
            hiloconexion.execute("https://www.pos-service.example/wbs/select_clasificacion.php", "1", "1", basedatos);
        }
    }

    /**
     * Non-static inner class, so doInBackground writes the outer activity's lists and adapter
     * directly.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        /**
         * Written at the end of doInBackground and read by onPostExecute to choose the branch. It
         * stays 0 when the operation argument is neither 1 nor 2.
         */
        int operacion = 0;


        @SuppressLint("WrongThread")
        @Override
        protected String doInBackground(String... params) {
            final String url = params[0];
            // params[1] must be numeric; otherwise parseInt throws before any request is made.
            if (Integer.parseInt(params[1]) == 1) {
                HttpURLConnection urlConn;
                try {
                    URL url2 = new URL(url);
                    // Wrapping the connection with Firebase Performance records timing for this
                    // request.
                    urlConn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url2.openConnection());
                    urlConn.setDoInput(true);
                    urlConn.setDoOutput(true);
                    urlConn.setUseCaches(false);
                    urlConn.setRequestProperty("Content-Type", "application/json");
                    urlConn.setRequestProperty("Accept", "application/json");
                    urlConn.connect();
                    //Creo el Objeto JSON
                    JSONObject parametrosJSON = new JSONObject();
                    //Añado datos a enviar
                    parametrosJSON.put("Modo", params[2]);
                    parametrosJSON.put("BaseDatos", params[3]);
                    //Envio los parámetros post.
                    OutputStream os = urlConn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(parametrosJSON.toString());
                    writer.flush();
                    // The body must be fully written and closed before getResponseCode, which is
                    // what actually sends the request.
                    writer.close();
                    int respuesta = urlConn.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    // On a non-200 status nothing is added, so idclasificacion stays empty and
                    // case 1 reports "No hay clasificaciones". The same holds when an exception
                    // occurs before the first add.
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(urlConn.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                        String linea;
                        while ((linea = reader.readLine()) != null) {
                            result.append(linea);
                        }
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        // The service is expected to return an array named "insertar" whose items
                        // carry ID and Descripcion.
                        JSONArray JSONArrayclasificacia = respuestaJSON.getJSONArray("insertar");
                        // The placeholder goes in first at index 0 with id "0", which keeps the
                        // spinner positions aligned with idclasificacion.
                        general.add("seleccione una clasificación");
                        idclasificacion.add("0");
                        for (int i = 0; i < JSONArrayclasificacia.length(); i++) {
                            idclasificacion.add(JSONArrayclasificacia.getJSONObject(i).getString("ID"));
                            general.add(JSONArrayclasificacia.getJSONObject(i).getString("Descripcion"));
                        }
                        // The adapter is only built here; it is attached to the spinner in
                        // onPostExecute, on the UI thread.
                        adapspinner = new ArrayAdapter<>(activity, R.layout.spinner_new_adap, general);
                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                // Set even after an exception, so case 1 still runs and closes the progress
                // dialog.
                operacion = 1;
                return "";
            } else if (Integer.parseInt(params[1]) == 2) {
                HttpURLConnection urlConn;
                try {
                    URL url2 = new URL(url);
                    urlConn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url2.openConnection());
                    urlConn.setDoInput(true);
                    urlConn.setDoOutput(true);
                    urlConn.setUseCaches(false);
                    urlConn.setRequestProperty("Content-Type", "application/json");
                    urlConn.setRequestProperty("Accept", "application/json");
                    urlConn.connect();
                    JSONObject parametrosJSON = new JSONObject();
                    parametrosJSON.put("clasificacion", params[2]);
                    // The body sent is {"clasificacion": id, "BaseDatos": db}.
                    parametrosJSON.put("BaseDatos", params[3]);

                    OutputStream os = urlConn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(parametrosJSON.toString());
                    writer.flush();
                    writer.close();
                    int respuesta = urlConn.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(urlConn.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String linea;
                        while ((linea = reader.readLine()) != null) {
                            result.append(linea);
                        }
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        // Each item in "comanda" must carry Producto, Descripcion, Precio1 and
                        // Ingredientes; a missing key throws and ends the loop early.
                        JSONArray jsonArray = respuestaJSON.getJSONArray("comanda");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String Num_Producto = jsonArray.getJSONObject(i).getString("Producto");
                            String Descripcion = jsonArray.getJSONObject(i).getString("Descripcion");
                            double PrecioA = jsonArray.getJSONObject(i).getDouble("Precio1");
                            int Ingredientes = jsonArray.getJSONObject(i).getInt("Ingredientes");
                            // Builds the image address from the database and product number. For
                            // example, database "x" and product "15" give a path ending in
                            // x-15.png.
                            String URL = "https://www.pos-service.example/img/" + basedatos + "-" + Num_Producto + ".png";
                            // Producto arrives as a string but is stored as an int.
                            catalogo.add(new CatalogoComandas(Descripcion, Integer.parseInt(Num_Producto), PrecioA, URL, Ingredientes));
                        }
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                operacion = 2;
                return "";
            }
            // Reached only for an unknown operation, which leaves operacion at 0 for the default
            // branch.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(String s) {
            switch (operacion) {
                case 1:
                    DialogUtils.dismissProgressDialog(activity);
                    // Empty only when no placeholder was added, that is, after a non-200 response
                    // or a failure before parsing finished.
                    if (idclasificacion.isEmpty()) {
                        clasificacion.setAdapter(null);
                        Toast.makeText(activity, "No hay clasificaciones", Toast.LENGTH_SHORT).show();
                    } else {
                        clasificacion.setAdapter(adapspinner);
                    }
                    break;
                case 2:
                    // An empty catalog covers no products, a non-200 status and a failed request
                    // alike; all three get the same toast.
                    if (!catalogo.isEmpty()) {
                        DialogUtils.dismissProgressDialog(activity);
                        Adaptador_CatalogoComandas comandas = new Adaptador_CatalogoComandas(catalogo, SelectProductoNuevoCambio.this, 1);
                        productos.setAdapter(comandas);
                    } else {
                        DialogUtils.dismissProgressDialog(activity);
                        Toast.makeText(activity, "No hay productos en esa clasificación", Toast.LENGTH_SHORT).show();
                        productos.setAdapter(null);
                    }
                    break;
                // Reached only when the task was started with an operation other than 1 or 2.
                default:
                    DialogUtils.dismissProgressDialog(activity);
                    Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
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
}
