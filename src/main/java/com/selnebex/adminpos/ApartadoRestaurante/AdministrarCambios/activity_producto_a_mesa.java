/*
 * Moves a quantity of one product line from its current order to another table that the user
 * picks. onCreate reads the product, quantity, source order and source line from the intent extras
 * and starts an ObtenerWebServices task that loads areas; choosing an area starts another task
 * that lists that area's tables, leaving out the source table. Tapping a table looks up that
 * table's open order. If it has one, the user picks a persona and mandarProductoMesa sends the
 * move in one request. If not, obtenerComandaOld, crearComanda, crearDetallesComanda,
 * modificarProductoAnterior and eliminarComanda run as a chain, each started from the previous
 * one's response, sharing the fields comandaOld, comandaNew, renglon and mesas along the way.
 */
package com.selnebex.adminpos.ApartadoRestaurante.AdministrarCambios;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.AdaptadorMesasComandas;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Mesas;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Models.CarritoComandaModel;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.FlexboxManagerProvider;
import com.selnebex.adminpos.Utils.Herramientas;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;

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

/**
 * Implements both adapter listener interfaces, so onPostExecute passes this activity twice to each
 * new AdaptadorMesasComandas to receive table clicks.
 */
public class activity_producto_a_mesa extends AppCompatActivity implements AdaptadorMesasComandas.mesasListener, AdaptadorMesasComandas.mesasLongListener {
    private Activity activity;
    /**
     * Endpoint for the mode "2" task; a fresh task posts to it on every area selection.
     */
    private final String consultaMesas = "https://www.pos-servidor.example/wbs/ObtenerMesas.php";
    /**
     * Parallel to nombAreas and filled in the same loop, so a spinner position that indexes the
     * names also indexes the matching area id sent for tables.
     */
    private final ArrayList<String> idAreas = new ArrayList<>();
    private final ArrayList<String> nombAreas = new ArrayList<>();
    /**
     * Backs the table adapter; the position handed to mesasClick indexes this list, and
     * crearComanda reads it again later, so the clicked table must still sit at that index while a
     * move is in progress.
     */
    private final ArrayList<Mesas> mesas = new ArrayList<>();
    private RecyclerView rcvMesas;
    private TextView tvcantidadEnviar;
    private Spinner spnPersonas, spnAreas;
    /**
     * Always the most recently started task; onPostExecute compares itself with this field to
     * throw away table results from an earlier area selection.
     */
    private ObtenerWebServices hiloconexion;
    private ArrayAdapter<String> adapterspinner;
    /**
     * comandaOld and renglon start from the intent extras and identify the source line;
     * obtenerComandaOld may overwrite renglon with the server's value, and comandaNew is set
     * either by obtenerComandaNew or by crearComanda.
     */
    private String comandaOld, renglon, comandaNew;
    /**
     * The persona dialog of the latest confirmed table; ObtenerPersonaComanda enables its positive
     * button when the persona list arrives.
     */
    private AlertDialog alertDialog;
    /**
     * Cleared and refilled each time the personas of a table's order arrive.
     */
    private final ArrayList<String> aryPersona = new ArrayList<>();
    /**
     * Rebuilt in crearComanda with a single item and sent as JSON text by crearDetallesComanda.
     */
    private ArrayList<CarritoComandaModel> Carrito;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_producto_a_mesa);
        activity = activity_producto_a_mesa.this;
        TextView tvProductoSelec = findViewById(R.id.tvProductoSelec);
        tvcantidadEnviar = findViewById(R.id.tvcantidadEnviar);
        spnAreas = findViewById(R.id.spnAreas);
        rcvMesas = findViewById(R.id.rcvMesas);
        ImageButton Btnhomecoman = findViewById(R.id.Btnhomecoman);
        rcvMesas.setLayoutManager(FlexboxManagerProvider.getInstance().createCentered(activity));
        // Placeholder only; mesasClick replaces it with a new Spinner each time a table that
        // already has an order is confirmed.
        spnPersonas = new Spinner(activity);

        // getExtras() is dereferenced directly, so this screen requires extras producto, cantidad,
        // comandaOld and renglon, and idMesa is read later by the tables task.
        tvProductoSelec.setText(getIntent().getExtras().getString("producto"));
        tvcantidadEnviar.setText(Herramientas.StringFormatterNumber(getIntent().getExtras().getString("cantidad")));
        comandaOld = getIntent().getExtras().getString("comandaOld");
        renglon = getIntent().getExtras().getString("renglon");

        // This progress dialog is dismissed in onPostExecute for every mode, including after a
        // failed request.
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        hiloconexion = new ObtenerWebServices();
        // Mode "1" params are URL, mode and database name; they map to params[0], params[1] and
        // params[2] in doInBackground.
        hiloconexion.execute("https://www.pos-servidor.example/wbs/ObtenerAreas.php","1",Admin_Menu.basedatos_aux);

        spnAreas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Detaches the adapter before clearing; onPostExecute refills mesas on the UI
                // thread. This listener also fires when the adapter is first set, which
                // loads the first area's tables.
                rcvMesas.setAdapter(null);
                mesas.clear();
                hiloconexion = new ObtenerWebServices();
                // Mode "2" params are URL, mode, area id and database name, read as params[0] to
                // params[3]; the area id comes from idAreas at the spinner's selected position.
                hiloconexion.execute(consultaMesas,"2",idAreas.get(spnAreas.getSelectedItemPosition()),Admin_Menu.basedatos_aux);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        Btnhomecoman.setOnClickListener(view -> finish());

    }

    @Override
    public void mesasClick(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity_producto_a_mesa.this);
        builder.setTitle("Enviar producto");
        builder.setMessage("¿Desea enviar el producto a "+ mesas.get(position).getMesa() +"?");
        // "Si" looks up the table's order and goes on from the answer; empty means the table has
        // no order yet, so a new one is created.
        builder.setPositiveButton("Si", (dialogInterface, i) -> obtenerComandaNew(String.valueOf( mesas.get(position).getId()), () -> {


            // Si la mesa ya tiene comanda se elige la persona; si no, se crea una comanda nueva
            if(comandaNew!=null && !comandaNew.isEmpty()) {
                // Fills a new spnPersonas asynchronously. The dialog below is shown right away, and
                // its "Continuar" stays disabled until the list arrives.
                spnPersonas = new Spinner(activity);
                ObtenerPersonaComanda(comandaNew);
                AlertDialog.Builder builderSpinner = new AlertDialog.Builder(activity);
                builderSpinner.setTitle("Seleccione a una persona");
                builderSpinner.setView(spnPersonas);

                // mandarProductoMesa reads the selected persona only when Volley builds the
                // request body, so the spinner must have an adapter and a selection by then, which
                // the disabled button ensures.
                builderSpinner.setPositiveButton("Continuar", (dialogInterface1, i12) -> mandarProductoMesa());
                alertDialog = builderSpinner.create();
                alertDialog.show();
                // AlertDialog creates its buttons during show(), so getButton can only be called
                // after show(); ObtenerPersonaComanda's response is delivered on the main thread
                // after this handler returns, so alertDialog already refers to this dialog.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            }else {
                // The position is passed along the whole new-order chain so crearComanda can send
                // the clicked table's id.
                obtenerComandaOld(position);
            }


        }));
        builder.setNegativeButton("No", (dialogInterface, i) -> {
        });
        builder.create().show();
    }

    /**
     * Long presses are accepted from the adapter but do nothing here.
     */
    @Override
    public void mesasClickLong(int position, View view) {

    }

    /**
     * Runs one of two HTTP requests chosen by params[1]: "1" loads areas and "2" loads one area's
     * tables. doInBackground parses the JSON answer and records the mode in aux, then
     * onPostExecute, on the UI thread, attaches the areas adapter or copies the tables into mesas.
     */
    public class ObtenerWebServices extends AsyncTask<String,Void,String> {
        HttpURLConnection urlConnection;
        /**
         * Records which branch ran: 1 for areas, 2 for tables, and it stays 0 only when the mode
         * is neither, which sends onPostExecute to its default case.
         */
        int aux = 0;
        /**
         * Per-task buffer; a task whose results are discarded as stale never touches the shared
         * mesas list.
         */
        ArrayList<Mesas> mesasArea = new ArrayList<>();
        @Override
        protected String doInBackground(String... params) {
            StringBuilder result = new StringBuilder();
            String ruta = params[0];

            // Mode "1" posts {"basedatos": params[2]} as JSON and expects an object with an
            // "Areas" array of {"Area","Descripcion"} entries.
            if (Integer.parseInt(params[1])==1){
                try {
                    URL url = new URL(ruta);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput(true);
                    // Enabling output makes HttpURLConnection send the request as a POST carrying
                    // the JSON body written below.
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();
                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("basedatos", params[2]);

                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();

                    int HttpResult =urlConnection.getResponseCode();
                    // Any status other than 200 skips parsing, leaving idAreas empty, which
                    // onPostExecute reports as an error toast.
                    if(HttpResult == HttpURLConnection.HTTP_OK){
                        BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        JSONObject respuestaJSON = new JSONObject(result.toString()); //Crear un objeto JSON a partir de la cadena de texto JSON
                        JSONArray resultJSON = respuestaJSON.getJSONArray("Areas");
                        for(int i = 0; i < resultJSON.length(); i++){
                            idAreas.add(resultJSON.getJSONObject(i).getString("Area"));
                            nombAreas.add(resultJSON.getJSONObject(i).getString("Descripcion"));
                        }
                        // Built here but attached only in onPostExecute on the UI thread.
                        adapterspinner = new ArrayAdapter<>(activity, R.layout.spinner_new_adap, nombAreas);
                    }



                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                // Set after the try, so even when the request or parsing fails onPostExecute still
                // takes the areas branch and dismisses the progress dialog.
                aux = 1;
            }else if (Integer.parseInt(params[1]) ==2){
                try {
                    URL url = new URL(ruta);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();
                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("area", params[2]);
                    jsonParam.put("basedatos", params[3]);

                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();

                    int HttpResult =urlConnection.getResponseCode();
                    if(HttpResult == HttpURLConnection.HTTP_OK){
                        BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        JSONObject respuestaJSON = new JSONObject(result.toString()); //Crear un objeto JSON a partir de la cadena de texto JSON
                        JSONArray resultJSON = respuestaJSON.getJSONArray("Mesas");
                        int id,estado;
                        String descripcion;
                        for(int i = 0; i < resultJSON.length(); i++){
                            id = resultJSON.getJSONObject(i).getInt("Mesa");
                            descripcion = resultJSON.getJSONObject(i).getString("Descripcion");
                            estado = resultJSON.getJSONObject(i).getInt("Estado");
                            // Se omite la mesa de origen del producto
                            if (id!=Integer.parseInt(getIntent().getExtras().getString("idMesa"))){
                                mesasArea.add(new Mesas(id,estado,descripcion));
                            }
                        }
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                // Set after the try for the same reason as in mode 1: a failed request still
                // reaches the tables branch, where an empty list shows the "no tables" toast.
                aux = 2;
            }else {
                // Unknown modes skip all work; aux stays 0 and onPostExecute uses its default
                // case.
                return null;
            }
            // The returned string is not used to pick a branch; onPostExecute relies on aux
            // instead.
            return "";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            switch (aux){
                case 1:
                    DialogUtils.dismissProgressDialog(activity);
                    if (idAreas.isEmpty()){
                        spnAreas.setAdapter(null);
                        Toast.makeText(activity,"Ocurrio un error",Toast.LENGTH_SHORT).show();
                    }else {
                        spnAreas.setAdapter(adapterspinner);
                    }
                    break;
                case 2:
                    DialogUtils.dismissProgressDialog(activity);
                    // The dialog is dismissed before this check so it never stays on screen; if
                    // the user picks area A and then B, A's task finishes while hiloconexion
                    // already points to B's task, so A's tables are dropped.
                    if (hiloconexion != this) break;
                    // Cleared again because the listener's earlier clear happened before this task
                    // ran, and the list is replaced as a whole by this task's buffer.
                    mesas.clear();
                    mesas.addAll(mesasArea);
                    if (mesas.isEmpty()){
                        rcvMesas.setAdapter(null);
                        Toast.makeText(activity,"No hay mesas en esa área",Toast.LENGTH_SHORT).show();
                    }else {
                        AdaptadorMesasComandas AdaptadorMesa = new AdaptadorMesasComandas(activity,mesas, activity_producto_a_mesa.this, activity_producto_a_mesa.this);
                        rcvMesas.setAdapter(AdaptadorMesa);
                    }
                    break;
                default:
                    DialogUtils.dismissProgressDialog(activity);
                    // Reached only when aux stayed 0, that is, when the task was started with a
                    // mode other than "1" or "2".
                    Toast.makeText(activity,result,Toast.LENGTH_SHORT).show();
                    break; } } }

    /**
     * Posts basedatos and mesa, and calls siguiente from the success callback; on a network error
     * only a toast is shown and siguiente never runs, so the move stops there.
     */
    public void obtenerComandaNew(String idmesa, Runnable siguiente){
        // Cleared so a previous table's order is not reused.
        comandaNew = "";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-servidor.example/wbs/ObtenerComandaVoley.php", response -> {
            try {
                JSONObject respuestaJSON = new JSONObject(response); //Crear un objeto JSON a partir de la cadena de texto JSON
                // Keeps the last "Comanda" in the array. An empty or null array leaves comandaNew
                // empty, which selects the new-order path.
                JSONArray resultJSON = respuestaJSON.getJSONArray("Imprimir");
               for (int i =0; i<resultJSON.length();i++){
                   comandaNew = resultJSON.getJSONObject(i).getString("Comanda");
               }
            } catch (JSONException e) {
                e.printStackTrace();
                DialogUtils.dismissProgressDialog(activity);
            }
            // Runs after a parse failure too; if the failure happens before any row is read,
            // comandaNew is still empty and mesasClick takes the new-order path.
            siguiente.run();
        }, error -> {
            Toast.makeText(activity,"Ocurrio un error en la conexion, compruebe su conexion a internet",Toast.LENGTH_SHORT).show();
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, "+error);
            DialogUtils.dismissProgressDialog(activity);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("basedatos", Admin_Menu.basedatos_aux);
                parametros.put("mesa", idmesa);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Posts the order id and fills aryPersona from the "Pedido" array of that order's rows, then
     * attaches the list to the current spnPersonas.
     */
    public void ObtenerPersonaComanda(String comanda){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-servidor.example/wbs/ObtenerCancelarComanda.php", response -> {
            try {
                JSONObject respuestaJSON = new JSONObject(response); //Crear un objeto JSON a partir de la cadena de texto JSON
                JSONArray resultJSON = respuestaJSON.getJSONArray("Pedido");
                String auxpersona ="";
                aryPersona.clear();
                for (int i =0; i<resultJSON.length();i++){
                    JSONObject obj = resultJSON.getJSONObject(i);
                    // Only consecutive repeats are merged: Persona values "1","1","2","1" give the
                    // list "1","2","1".
                    if (!auxpersona.equals(obj.getString("Persona"))){
                        aryPersona.add(obj.getString("Persona"));
                        auxpersona= obj.getString("Persona");
                    }
                }
                spnPersonas.setAdapter(new ArrayAdapter<String>(activity, R.layout.spinner_adapter_text_center, aryPersona));
                // An order with no rows leaves the button disabled, so the user can only close the
                // dialog.
                if (alertDialog != null) alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(!aryPersona.isEmpty());
                DialogUtils.dismissProgressDialog(activity);
            } catch (JSONException e) {
                DialogUtils.dismissProgressDialog(activity);
                e.printStackTrace(); } }, error -> {
            Toast.makeText(activity,"Ocurrio un error en la conexion, compruebe su conexion a internet",Toast.LENGTH_SHORT).show();
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, "+error);
            DialogUtils.dismissProgressDialog(activity);
        }) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("comanda",comanda);
                return parametros;
            }
        }; VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Sends the source order and line, the target order, the quantity shown on screen and the
     * chosen persona in one request, letting the server move the product to an order that already
     * exists.
     */
    public void mandarProductoMesa(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-servidor.example/wbs/ModificarCambioProductoMesa.php", response -> {
            try {
                JSONObject respuestaJSON = new JSONObject(response); //Crear un objeto JSON a partir de la cadena de texto JSON
                JSONArray resultJSON = respuestaJSON.getJSONArray("Mensaje");
                for (int i =0; i<resultJSON.length();i++){
                    JSONObject obj = resultJSON.getJSONObject(i);
                    // The server signals failure with the literal text "null"; any other message
                    // is shown and the screen closes, for example a returned "Cambio realizado"
                    // toasts and finishes.
                    if (!obj.getString("Mensaje").equals("null")){
                        Toast.makeText(activity,obj.getString("Mensaje"),Toast.LENGTH_SHORT).show();
                        finish();
                    }else {
                        Toast.makeText(activity,"No se pudo hacer el cambio",Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                DialogUtils.dismissProgressDialog(activity);
                e.printStackTrace(); } }, error -> {
            Toast.makeText(activity,"Ocurrio un error en la conexion, compruebe su conexion a internet",Toast.LENGTH_SHORT).show();
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, "+error);
            DialogUtils.dismissProgressDialog(activity);
        }) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("Comandaold",comandaOld);
                parametros.put("Comandanew",comandaNew);
                parametros.put("BaseDatos",Admin_Menu.basedatos_aux);
                parametros.put("Renglonold",renglon);
                parametros.put("CantidadCambio",tvcantidadEnviar.getText().toString());
                parametros.put("Persona",spnPersonas.getSelectedItem().toString());
                return parametros;
            }
        }; VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Loads the source line identified by comandaOld and renglon, then starts crearComanda with
     * its data and the clicked position x.
     */
    public void obtenerComandaOld(int x){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-servidor.example/wbs/ObtenerDatosunaComanda.php", response -> {
            try {
                JSONObject respuestaJSON = new JSONObject(response); //Crear un objeto JSON a partir de la cadena de texto JSON
                JSONArray resultJSON = respuestaJSON.getJSONArray("Mensaje");
                String persona ="";
                String cantidad = "";
                String producto = "";
                String descripcion = "";
                String observaciones = "";
                String Importe = "";
                double Precio = 0.00;
                String Fecha = "";
                // Each row overwrites the previous values, so only the last row's fields reach
                // crearComanda.
                for (int i = 0; i < resultJSON.length(); i++) {
                    JSONObject obj = resultJSON.getJSONObject(i);
                    // Overwrites the field, so modificarProductoAnterior and eliminarComanda later
                    // send the line number returned by the server.
                    renglon = obj.getString("Renglon");
                    persona = obj.getString("Persona");
                    cantidad = obj.getString("Cantidad");
                    producto = obj.getString("Producto");
                    Importe = obj.getString("Importe");
                    descripcion = obj.getString("Descripcion");
                    observaciones = obj.getString("Observaciones");
                    // optDouble yields NaN when "Precio" is missing or not numeric, instead of
                    // throwing as the getString calls do.
                    Precio = obj.optDouble("Precio");
                    Fecha = obj.getString("Fecha");
                }
                // Also reached with an empty array, in which case every text argument is empty and
                // the price is 0.00.
                crearComanda(x, Fecha,persona,cantidad,producto,Importe,descripcion,observaciones,Precio);
            } catch (JSONException e) {
                DialogUtils.dismissProgressDialog(activity);
                e.printStackTrace(); } }, error -> {
            Toast.makeText(activity,"Ocurrio un error en la conexion, compruebe su conexion a internet",Toast.LENGTH_SHORT).show();
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, "+error);
            DialogUtils.dismissProgressDialog(activity);
        }) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("BaseDatos",Admin_Menu.basedatos_aux);
                parametros.put("Comanda",comandaOld);
                parametros.put("Renglon",renglon);
                return parametros;
            }
        }; VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }


    /**
     * Creates an empty order for the table at position x and then adds the moved product to it as
     * one cart item. cantidad and Fecha belong to the source line and are only passed on for
     * modificarProductoAnterior and eliminarComanda.
     */
    public void crearComanda(int x,String Fecha, String persona,String cantidad, String Producto,String importe,
                             String descripcion, String observacion, double precio){
        Carrito = new ArrayList<>();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-servidor.example/wbs/crearComandaVoley.php", response -> {
            try {
                JSONObject respuestaJSON = new JSONObject(response);
                // org.json's getString never returns null and throws when the key is missing, so a
                // response without "Comanda" goes to the catch below.
                if(respuestaJSON.getString("Comanda")!=null){
                    JSONArray jsonArray = respuestaJSON.getJSONArray("Comanda");
                    for (int i=0; i<jsonArray.length();i++){
                        // The last "Mensaje" in the array becomes the new order id used for the
                        // cart item.
                        comandaNew = jsonArray.getJSONObject(i).getString("Mensaje");
                    }
                }
                    // The amount is the source line's unit price times the quantity on screen: a
                    // price of 25.0 with a quantity that parses to 2 gives 50.0.
                    double Impor = precio * Herramientas.StringParseToDouble(tvcantidadEnviar.getText().toString());
                    Carrito.add(new CarritoComandaModel(comandaNew, persona,Herramientas.StringParseToDouble(Herramientas.getTextET(tvcantidadEnviar)), Producto, Impor, descripcion, observacion, Admin_Menu.basedatos_aux, precio, Admin_Menu.usuario_aux,"0","1"));
                    crearDetallesComanda(new Gson().toJson(Carrito),cantidad,Fecha);
            } catch (Exception ex) {
                DialogUtils.dismissProgressDialog(activity);
                Toast.makeText(activity,String.valueOf(ex),Toast.LENGTH_SHORT).show();
            } }, error -> {
            DialogUtils.dismissProgressDialog(activity);
            Toast.makeText(activity,String.valueOf(error),Toast.LENGTH_SHORT).show();
            error.printStackTrace();  }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("cliente","0");
                // Evaluated when Volley builds the body, so it reads mesas at send time rather
                // than at click time.
                parametros.put("mesa", String.valueOf(mesas.get(x).getId()));
                parametros.put("usuario", Admin_Menu.usuario_aux);
                parametros.put("basedatos",Admin_Menu.basedatos_aux);
                return parametros; } };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest); }


    /**
     * Posts the serialized cart under "pedidos"; only a "Mensaje" of "OK" continues to
     * modificarProductoAnterior, and any other value ends the chain without a message.
     */
    public void crearDetallesComanda(String carrito,String cantidad,String Fecha){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-servidor.example/wbs/CrearComandaDetallesTerminado2.php", response -> {
            try {
                JSONObject respuestaJSON = new JSONObject(response);
                if (respuestaJSON.getString("Mensaje").equals("OK")){
                    modificarProductoAnterior(cantidad,Fecha);
                }
            } catch (Exception ex) {
                Toast.makeText(activity,String.valueOf(ex),Toast.LENGTH_SHORT).show();
                ex.printStackTrace();
                DialogUtils.dismissProgressDialog(activity);
            } }, error -> {
            DialogUtils.dismissProgressDialog(activity);
            Toast.makeText(activity,String.valueOf(error),Toast.LENGTH_SHORT).show();
            error.printStackTrace();  }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("pedidos", carrito);
                return parametros; } };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest); }
    /**
     * Sends the source order, line and the moved quantity to the server, then either deletes the
     * source line or closes the screen, depending on how much was moved.
     */
    public void modificarProductoAnterior(String cantidad,String Fecha){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-servidor.example/wbs/ModificarCantodadaunaComanda.php", response -> {
            try {
                JSONObject respuestaJSON = new JSONObject(response); //Crear un objeto JSON a partir de la cadena de texto JSON
                JSONArray resultJSON = respuestaJSON.getJSONArray("Mensaje");
                for (int i =0; i<resultJSON.length();i++){
                    JSONObject obj = resultJSON.getJSONObject(i);
                    if (!obj.getString("Mensaje").equals("null")){
                        // The source line's quantity and the moved quantity are compared as text,
                        // so both must be formatted alike: a line of "3" moving "3" goes on to
                        // eliminarComanda, while moving "1" only shows the message and finishes.
                        if (cantidad.equals(tvcantidadEnviar.getText().toString())){
                            eliminarComanda(Fecha);
                        }else {
                            Toast.makeText(activity,obj.getString("Mensaje"),Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }else {
                        Toast.makeText(activity,"No se pudo hacer el cambio",Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                DialogUtils.dismissProgressDialog(activity);
                e.printStackTrace(); } }, error -> {
            Toast.makeText(activity,"Ocurrio un error en la conexion, compruebe su conexion a internet",Toast.LENGTH_SHORT).show();
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, "+error);
            DialogUtils.dismissProgressDialog(activity);
        }) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("BaseDatos",Admin_Menu.basedatos_aux);
                parametros.put("Comanda",comandaOld);
                parametros.put("Renglon",renglon);
                parametros.put("Cantidad",tvcantidadEnviar.getText().toString());
                return parametros;
            }
        }; VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

/**
 * Last step of the new-order chain: posts the source order, line and the line's date, and closes
 * the screen unless the server answers with the text "null".
 */
public void eliminarComanda(String fecha){
    StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-servidor.example/wbs/EliminarunaComanda.php", response -> {
        try {
            JSONObject respuestaJSON = new JSONObject(response); //Crear un objeto JSON a partir de la cadena de texto JSON
            JSONArray resultJSON = respuestaJSON.getJSONArray("Mensaje");
            for (int i =0; i<resultJSON.length();i++){
                JSONObject obj = resultJSON.getJSONObject(i);
                if (!obj.getString("Mensaje").equals("null")){
                    Toast.makeText(activity,obj.getString("Mensaje"),Toast.LENGTH_SHORT).show();
                    finish();
                }else {
                    Toast.makeText(activity,"No se pudo hacer el cambio",Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            DialogUtils.dismissProgressDialog(activity);
            e.printStackTrace(); } }, error -> {
        Toast.makeText(activity,"Ocurrio un error en la conexion, compruebe su conexion a internet",Toast.LENGTH_SHORT).show();
        Log.d("Error.Response", String.valueOf(error));
        System.out.println("Error.Response, "+error);
        DialogUtils.dismissProgressDialog(activity);
    }) {
        @Override
        protected Map<String, String> getParams()
        {
            Map<String, String> parametros = new HashMap<>();
            parametros.put("BaseDatos",Admin_Menu.basedatos_aux);
            parametros.put("Comanda",comandaOld);
            parametros.put("Renglon",renglon);
            parametros.put("Fecha",fecha);
            return parametros;
        }
    }; VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

}
