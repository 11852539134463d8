/*
 * Looks up the rows of a sale by folio, registers a return for one row and prints a signed return
 * slip. On start, validarAdmin posts the user and, unless the reply's last Mensaje is "OK",
 * validarCorte checks for an open cash box and offers the Caja dialog. Searches run
 * ObtenerWebServices in mode "1", which fills listaReglones and an adapter that is attached to the
 * list on the UI thread. The Devolver button runs mode "2" with the static auxRenglon and
 * cantidad; only a "Devolucion registrada" reply chains mode "3" for company data, after which
 * Crear_Nota builds the slip and PrinterDriver prints it.
 */
package com.selnebex.adminpos.ApartadoTienda;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.AdapterDevoluciones;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.DevolucionesVo;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.Caja;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.HoraInternetManager;
import com.selnebex.adminpos.Utils.PrinterDriver;
import com.selnebex.adminpos.Utils.PrinterDriverSingleton;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for returns; it implements the adapter's click listener only so it can pass itself to
 * AdapterDevoluciones, and row taps do nothing.
 */
public class ActivityDevoluciones extends AppCompatActivity implements AdapterDevoluciones.OnNoteListener {

    /**
     * Folio typed by the user; it is the search query parameter, the "Cuenta" sent with the return
     * and the "Cuenta" line of the slip.
     */
    private EditText folio;
    private Activity activity;
    private RecyclerView recyclerdevoluciones;
    /**
     * Rows of the searched sale, replaced by a new list on every mode "1" lookup from the
     * background thread.
     */
    private ArrayList<DevolucionesVo> listaReglones;
    private AdapterDevoluciones adapter;
    private EditText ed_cantidad;
    private TextInputLayout inputCantidad;
    /**
     * Row number and highest returnable quantity for the return. Because they are static they
     * outlive this activity, and nothing in this class assigns them beyond their initial zero, so
     * the return is refused while cantidad stays below 1.
     */
    public static int auxRenglon = 0, cantidad=0;
    /**
     * Bottom sheet container, held statically; BottomSheetBehavior is looked up from it before
     * each search.
     */
    public static LinearLayout linearLayout;
    private BottomSheetBehavior bottomSheetBehavior;
    private PrinterDriver printerDriver;
    /**
     * Holds the newest task; a fresh ObtenerWebServices is built for every request because an
     * AsyncTask can run only once.
     */
    private ObtenerWebServices hiloconexion;
    private String usuario_aux, basedatos;
    /**
     * Queried with Folio and basedatos query parameters; the two endpoints here are picked by mode
     * "1" and mode "2" respectively.
     */
    private final String GET_VENTASTICKET = "https://www.pos-server.example/wbs/VentasDevolucionBuscar.php";
    private final String POST_DEVOLUCION = "https://www.pos-server.example/wbs/Devolucion.php";
    /**
     * Company header data in the fixed order RFC, RazonSocial, Representante, Telefono, Domicilio;
     * Crear_Nota reads indexes 0 to 4 in that order.
     */
    private ArrayList<String> empresa = new ArrayList<>();

    // datos de nota---------------------
    public static String ticketNombre="";
    /**
     * Quantity typed when Devolver was pressed, trimmed; Crear_Nota uses it both to prorate the
     * amount and as the printed quantity.
     */
    private String ticketCantidad = "";
    /**
     * Static totals of the selected row; Crear_Nota overwrites importeTicket with the prorated
     * amount of the returned units.
     */
    public static double cantidadTotalTicket ,importeTicket;
    /**
     * Wide-ticket flag from preferences; it picks the longer separator line in separador.
     */
    private boolean auxformatoticket = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devoluciones);

        activity = this;
        // ticketNombre is static, so it is cleared here to keep a product name from an earlier
        // visit off a new slip.
        ticketNombre = "";
        // The caller must supply the usuario and basedatos extras; they travel with every request
        // this screen makes.
        usuario_aux = getIntent().getExtras().getString("usuario");
        basedatos = getIntent().getExtras().getString("basedatos");

        ImageButton home = findViewById(R.id.btnhome);
        inputCantidad = findViewById(R.id.inp_Cantidad);
        ed_cantidad = findViewById(R.id.ed_Cantidad);
        CardView buscar = findViewById(R.id.bBuscar);
        folio = findViewById(R.id.etFolio);
        Button devolver = findViewById(R.id.bDevolver);
        linearLayout=findViewById(R.id.Bottom_sheet);

        SharedPreferences prefs =
                activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);

        printerDriver = PrinterDriverSingleton.getInstance(activity);

        // Read once per launch, so a preference change applies only the next time the screen
        // opens.
        auxformatoticket =prefs.getBoolean("BanderaFormatoTicket",false);

        // The keyboard search action repeats exactly what the buscar button does.
        folio.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The bottom sheet is collapsed before each search so the previous result does not
                // stay expanded.
                bottomSheetBehavior = BottomSheetBehavior.from(linearLayout);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

                // The list and its layout manager are set up again on every search, before the
                // adapter arrives in onPostExecute.
                recyclerdevoluciones = findViewById(R.id.rvDevoluciones);
                recyclerdevoluciones.setLayoutManager(new LinearLayoutManager(activity));

                if(!folio.getText().toString().isEmpty()){
                    DialogUtils.showProgressDialog(ActivityDevoluciones.this, "Cargando", "Espera por favor...");
                    hiloconexion = new ObtenerWebServices();
                    // The second argument "1" selects the lookup branch of doInBackground; the
                    // folio text is appended as typed.
                    hiloconexion.execute(GET_VENTASTICKET + "?Folio="+folio.getText().toString() + "&basedatos=" + basedatos, "1");
                }
                else{
                    Toast.makeText(activity, "No se ingreso el Folio", Toast.LENGTH_SHORT).show();
                }

                // Returning true consumes the search action; any other action is left to the
                // default handling.
                return true;
            }
            return false;
        });

        buscar.setOnClickListener(view -> {
            bottomSheetBehavior = BottomSheetBehavior.from(linearLayout);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

            recyclerdevoluciones = findViewById(R.id.rvDevoluciones);
            recyclerdevoluciones.setLayoutManager(new LinearLayoutManager(activity));

            if(!folio.getText().toString().isEmpty()){
                DialogUtils.showProgressDialog(ActivityDevoluciones.this, "Cargando", "Espera por favor...");
                hiloconexion = new ObtenerWebServices();
                hiloconexion.execute(GET_VENTASTICKET + "?Folio="+folio.getText().toString() + "&basedatos=" + basedatos, "1");
            }
            else{
                Toast.makeText(activity, "No se ingreso el Folio", Toast.LENGTH_SHORT).show();
            }
        });

        devolver.setOnClickListener(view -> {
            String user = usuario_aux;
            // This local String shadows the static field, which is why the checks below qualify it
            // as ActivityDevoluciones.cantidad.
            String cantidad = ed_cantidad.getText().toString();
            String renglon = String.valueOf(auxRenglon);
            String cuenta = folio.getText().toString();
            ticketCantidad =  ed_cantidad.getText().toString().trim();
            if (!ed_cantidad.getText().toString().isEmpty()){
                inputCantidad.setError(null);

                // With no returnable quantity nothing is sent and only a console line is written;
                // no error is shown to the user.
                if (ActivityDevoluciones.cantidad < 1){
                    System.out.println("no se puede");
                } else if (Integer.parseInt(ed_cantidad.getText().toString()) <= ActivityDevoluciones.cantidad) {
                    DialogUtils.showProgressDialog(ActivityDevoluciones.this, "Cargando", "Espera por favor...");
                    hiloconexion = new ObtenerWebServices();
                    // Mode "2" expects cuenta, renglon, cantidad, user and basedatos in positions
                    // 2 to 6, the order in which doInBackground reads them into the JSON body.
                    hiloconexion.execute(POST_DEVOLUCION, "2", cuenta, renglon, cantidad, user, basedatos);
                } else {
                    inputCantidad.setError("La cantidad no puede ser mayor a la existente");
                }
            }else{
                inputCantidad.setError("El campo esta vacio");
            }
        });

        home.setOnClickListener(view -> finish());

        // Runs after all listeners are in place; its failure paths close the screen.
        validarAdmin();
    }

    /**
     * Only builds the adapter from the current listaReglones; it runs on the background thread and
     * the adapter is attached later in onPostExecute.
     */
    private void llenarProductos() {
        adapter = new AdapterDevoluciones(activity, listaReglones, this);
    }

    @Override
    public void onNoteClick(int position) {}

    /**
     * Opens a progress dialog that is dismissed here on "OK" and on errors, or later by
     * validarCorte when that check runs.
     */
    public void validarAdmin() {
        DialogUtils.showProgressDialog(ActivityDevoluciones.this, "Cargando", "Espera por favor...");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-server.example/wbs/ValidarAdministrador.php", response -> {
            try {
                String respu = "";

                JSONArray jsonArray = new JSONObject(response).getJSONArray("Devolucion");

                // Only the last element's Mensaje is kept; an empty array leaves an empty string,
                // which is not "OK" and so leads to validarCorte.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    respu = object.getString("Mensaje");
                }

                if (!respu.equals("OK")){
                    validarCorte();
                } else {
                    DialogUtils.dismissProgressDialog(ActivityDevoluciones.this);
                }
            } catch (JSONException e) {
                // A reply that cannot be parsed closes the screen after a message.
                DialogUtils.dismissProgressDialog(ActivityDevoluciones.this);
                Toast.makeText(activity, "Ocurrio un error", Toast.LENGTH_SHORT).show();
                finish();
                e.printStackTrace();
            }
        }, error -> {
            // A network failure closes the screen as well, so the returns screen stays usable only
            // after a successful check.
            DialogUtils.dismissProgressDialog(ActivityDevoluciones.this);
            Toast.makeText(activity, "No hay conexion", Toast.LENGTH_SHORT).show();
            finish();
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, "+ String.valueOf(error));
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("usuario", usuario_aux);

                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    public void validarCorte() {
        // Closes the progress dialog left open by validarAdmin, on every path.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-server.example/wbs/Consultar_CorteVoley.php", response -> {
            try {
                JSONArray jsonArray = new JSONObject(response).getJSONArray("Producto");
                int Estado = 0;

                // The last element's Estado wins; an empty array keeps 0, so no prompt is shown.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    Estado = object.getInt("Estado");
                }

                DialogUtils.dismissProgressDialog(ActivityDevoluciones.this);
                // Estado 1 means no cash box is open; the user may open one or leave the screen.
                if (Estado == 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                    builder.setMessage("No existe caja abierta!. \n¿Desea abrir caja?")
                            .setCancelable(false)
                            .setPositiveButton("Si", (dialog, id) -> {
                                Bundle bundle = new Bundle();
                                bundle.putString("titulo", "ABRIR CAJA");
                                bundle.putString("usuario", usuario_aux);
                                bundle.putInt("opc", 1);

                                Caja caja = new Caja();
                                caja.setArguments(bundle);

                                caja.show(getSupportFragmentManager(), "Caja");
                            })
                            .setNegativeButton("No", (dialog, id) -> {
                                // Declining closes the screen.
                                finish();
                                dialog.cancel();
                            });

                    AlertDialog alert = builder.create();
                    alert.show();
                }

            } catch (JSONException e) {
                DialogUtils.dismissProgressDialog(ActivityDevoluciones.this);
                Toast.makeText(activity, "Ocurrio un error", Toast.LENGTH_SHORT).show();
                finish();
                e.printStackTrace();
            }
        }, error -> {
            DialogUtils.dismissProgressDialog(ActivityDevoluciones.this);
            Toast.makeText(activity, "No hay conexion", Toast.LENGTH_SHORT).show();
            finish();
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, "+ String.valueOf(error));
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("usuario", usuario_aux);

                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    //----------------------------------------------------------lo de imprimir-------------------------------------------------------------

    private String Crear_Nota() {

        // The slip time comes from HoraInternetManager rather than the device clock, formatted
        // with a US locale.
        Date horaActual = HoraInternetManager.getInstancia().getHoraActual();
        String fechaFormateada = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(horaActual);
        String ticket = "";

        // Prorates the row amount to the returned units: an importe of 150 over a total of 3 with
        // "2" typed gives 100. The static field is overwritten, so each call scales the current
        // value again.
        importeTicket = ((importeTicket/cantidadTotalTicket)*Double.parseDouble(ticketCantidad));

        // A non-empty list must hold at least five entries; mode "3" adds five per company row, so
        // the first row fills indexes 0 to 4, and empty fields print no line.
        if (!empresa.isEmpty()) {
            if (!empresa.get(0).isEmpty()) {
                ticket += "RFC: " + empresa.get(0) + "\n";
            }

            if (!empresa.get(1).isEmpty()) {
                ticket += "Empresa: " + empresa.get(1) + "\n";
            }

            if (!empresa.get(2).isEmpty()) {
                // The letter Ñ is replaced with N in the representative's name before printing.
                ticket += "Representante: " + empresa.get(2).replace("Ñ", "N") + "\n";
            }

            if (!empresa.get(3).isEmpty()) {
                ticket += "Telefono: " + empresa.get(3) + "\n";
            }

            if (!empresa.get(4).isEmpty()) {
                ticket += "Direccion: " + empresa.get(4) + "\n";
            }
        }

        ticket += separador();
        ticket += "Fecha: " + fechaFormateada + "\n";
        ticket += "Elaborada por: " + usuario_aux + "\n";
        ticket += "Cuenta: " + folio.getText().toString().trim() + "\n";
        ticket += "Cantidad: " + ticketCantidad+ "\n";
        ticket += "Producto: " + ticketNombre+ "\n";
        // Four decimals with a US locale, so 100 prints as 100.0000 with a dot.
        ticket += "Importe: " + String.format(Locale.US, "%.4f", importeTicket)+ "\n";
        ticket += separador();
        // The blank lines leave room for a handwritten signature above the closing separator.
        ticket += " "+ "\n";
        ticket += " "+ "\n";
        ticket += " "+ "\n";
        ticket += separador();
        ticket += "[c]Firma\n";

        return ticket;
    }

    /**
     * Returns a shorter dash line for the default ticket and a longer one when the wide-ticket
     * flag is set.
     */
    private String separador(){
        if (!auxformatoticket){
            return "-----------------------------\n";
        }else {
            return "------------------------------------------------\n";
        }
    }

    //-------------------------------------------Asyntask para conexion----------------------------------------------

    public class ObtenerWebServices extends AsyncTask<String, Void, String> {
        /**
         * Chooses the onPostExecute branch: 0 for a lookup, 1 for a registered return, 3 for
         * company data. A fresh task starts at 0, so a failed return or lookup falls into the
         * lookup branch.
         */
        int aux;
        /**
         * True only after a lookup was parsed; while false, case 0 shows the "no returns" message.
         */
        boolean hay;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String cadena = params[0];
            HttpURLConnection connection;
            URL url = null;
            String result = "";
            String mensaje;

            // Mode 1 is a plain GET; only an HTTP 200 reply is read, any other code leaves hay
            // false.
            if (Integer.parseInt(params[1]) == 1) {
                try {
                    url = new URL(cadena);
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int respuesta = connection.getResponseCode();
                    StringBuilder result1 = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(connection.getInputStream());  // preparo la cadena de entrada

                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));  // la introduzco en un BufferedReader
                        String line;

                        while ((line = reader.readLine()) != null) {
                            result1.append(line);        // Paso toda la entrada al StringBuilder
                        }
                        JSONObject respuestaJSON = new JSONObject(result1.toString());  //Creo un JSONObject a partir del StringBuilder pasado a cadena

                        JSONArray jsonArray = respuestaJSON.getJSONArray("Cuenta");

                        // A new list is built each time, so rows from an earlier folio never mix
                        // with the current one.
                        listaReglones = new ArrayList<>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            String rengloncad = jsonArray.getJSONObject(i).getString("Renglon");
                            String cantcad = jsonArray.getJSONObject(i).getString("Cantidad");
                            String datoscad = jsonArray.getJSONObject(i).getString("Descripcion");
                            String importecad = jsonArray.getJSONObject(i).getString("Importe");

                            listaReglones.add(new DevolucionesVo(rengloncad, datoscad, cantcad, importecad));
                        }

                        aux = 0;
                        hay = true;
                        llenarProductos();
                        // The lookup result string is unused; onPostExecute relies on aux, hay and
                        // the adapter instead.
                        result = "";
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    // A reply without a "Cuenta" array, or with a row missing a field, ends here
                    // and yields the "no returns" message.
                    aux = 0;
                    hay = false;
                }
            }
            else if (Integer.parseInt(params[1]) == 2) {
                // Mode 2 posts a JSON body and reads a JSON reply from the same connection.
                try {
                    url = new URL(cadena);
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Accept", "application/json");
                    connection.connect();

                    JSONObject parametrosJSON = new JSONObject();
                    parametrosJSON.put("Cuenta", params[2]);
                    parametrosJSON.put("Renglon", params[3]);
                    parametrosJSON.put("Cantidad", params[4]);
                    parametrosJSON.put("Usuario", params[5]);
                    parametrosJSON.put("basedatos", params[6]);

                    OutputStream os = connection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(parametrosJSON.toString());
                    writer.flush();
                    writer.close();

                    int respuesta = connection.getResponseCode();
                    StringBuilder result1 = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        String line;

                        while ((line = reader.readLine()) != null) {
                            result1.append(line);
                        }
                        JSONObject respuestaJSON = new JSONObject(result1.toString());

                        JSONArray jsonArray = respuestaJSON.getJSONArray("Producto");

                        // Only the last element's Mensaje is returned; case 1 compares it with
                        // "Devolucion registrada".
                        for (int i = 0; i < jsonArray.length(); i++) {
                            mensaje = jsonArray.getJSONObject(i).getString("Mensaje");
                            result = mensaje;
                        }

                        // Set only after a 200 reply was parsed; otherwise aux keeps its initial
                        // 0.
                        aux = 1;
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            else if (Integer.parseInt(params[1]) == 3) {
                // Mode 3 fetches company data for the slip header with a GET.
                try {
                    url = new URL(cadena);
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int respuesta = connection.getResponseCode();
                    StringBuilder result1 = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(connection.getInputStream());

                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line;

                        while ((line = reader.readLine()) != null) {
                            result1.append(line);
                        }

                        JSONObject respuestaJSON = new JSONObject(result1.toString());
                        JSONArray jsonArray = respuestaJSON.getJSONArray("Empresa");
                        // The list is replaced only after a 200 reply with an "Empresa" array;
                        // otherwise the previous contents stay, and an empty list makes Crear_Nota
                        // print no header.
                        empresa = new ArrayList<>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            empresa.add(jsonArray.getJSONObject(i).getString("RFC"));
                            empresa.add(jsonArray.getJSONObject(i).getString("RazonSocial"));
                            empresa.add(jsonArray.getJSONObject(i).getString("Representante"));
                            empresa.add(jsonArray.getJSONObject(i).getString("Telefono"));
                            empresa.add(jsonArray.getJSONObject(i).getString("Domicilio"));
                        }
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                // Set even when the request failed, so the slip is still printed, just without the
                // company header.
                aux = 3;
            }
            else {
                return null;
            }

            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            switch (aux) {
                case 0:
                    DialogUtils.dismissProgressDialog(ActivityDevoluciones.this);

                    if (hay) {
                        // The adapter built during the background lookup is attached only here, on
                        // the UI thread.
                        recyclerdevoluciones.setAdapter(adapter);
                    } else {
                        Toast.makeText(activity, "No existen devoluciones con ese folio", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 1:
                    DialogUtils.dismissProgressDialog(ActivityDevoluciones.this);
                    // Only a return the back end answered "Devolucion registrada" is printed; any
                    // other Mensaje is shown instead.
                    if (!s.equals("Devolucion registrada")) {
                        Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    DialogUtils.showProgressDialog(ActivityDevoluciones.this, "Cargando", "Espera por favor...");

                    // Chains the third step; the dialog is reopened because the one from the
                    // return was just dismissed.
                    new ObtenerWebServices().execute("https://www.pos-server.example/wbs/datos_empresas.php?basedatos=" + basedatos, "3");
                    break;

                case 3:
                    DialogUtils.dismissProgressDialog(ActivityDevoluciones.this);
                    Toast.makeText(activity, "Devolucion registrada, imprimiendo...", Toast.LENGTH_SHORT).show();
                    // Crear_Nota runs only here, after the return was registered, so the prorated
                    // amount reflects the quantity actually sent.
                    printerDriver.printTicket(Crear_Nota(), activity,false,false,true,true);
                    // Collapses the sheet that the earlier search set up, closing the flow.
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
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
