/*
 * Fragment that records a goods receipt. It fetches warehouse and supplier lists in the background
 * to fill two spinners, shows the receipt lines with cost and tax totals, and saves them to the
 * server. One AsyncTask class serves every request: its second argument picks the work (1
 * warehouses, 2 suppliers, 3 save), and a numeric status set in the background tells onPostExecute
 * what to do. Saving happens in two stages. The header is posted first, and the ID it returns is
 * stamped on one detail post per line. On success the lines are emptied and the host activity is
 * finished.
 */
package com.selnebex.adminpos.ApartadoInventario.EntradasMercancia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.ClasesyAdaptadores.AdapterTraspasoFragmentTres;
import com.selnebex.adminpos.ClasesyAdaptadores.datostraspasofragmenttres;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.Herramientas;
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
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Goods-receipt screen. It loads warehouses and suppliers into spinners, lists the lines in
 * listatraspasotres, and on save posts a header followed by one detail per line. The static lists
 * outlive this fragment; the ID lists are cleared when the view is created and after a successful
 * save.
 */
public class Inventario_Entradas extends Fragment implements AdapterTraspasoFragmentTres.OnNoteListener {

    /**
     * Static, as are the four total fields below; onCreateView replaces the view and the adapter
     * each time the fragment's view is created.
     */
    public static RecyclerView list_entrada;
    public static AdapterTraspasoFragmentTres adaptadorProductosTraspaso;

    /**
     * onNoteClick rewrites all four totals after a removal, and edtTotal's text is what the header
     * post sends as Importe.
     */
    public static EditText edtSubTotal;
    public static EditText edtTotal;
    public static EditText edtIVA;
    public static EditText edtIEPS;

    public static ArrayList<String> auxlista= new ArrayList<String>();
    /**
     * Warehouse IDs, index-aligned with the descriptions in generalAlmacen. Both are appended in
     * the same loop, so a spinner position picks the matching ID here.
     */
    public static ArrayList<String> almacen_array = new ArrayList<>();
    /**
     * Supplier IDs, index-aligned with general in the same way.
     */
    public static ArrayList<String> proveedor_array = new ArrayList<>();
    /**
     * Receipt lines. Each supplies the product ID, cost, quantity, IVA and IEPS read by the total
     * recalculation and by the detail posts.
     */
    public static ArrayList<datostraspasofragmenttres> listatraspasotres = new ArrayList<datostraspasofragmenttres>();

    private EditText edtFecha;
    private EditText edtFolio;
    private EditText edtUsuario;
    private EditText edtObservaciones;
    private Spinner spinnerAlmacen;
    private Spinner spinnerProveedor;
    private Button btnGuardar;

    private ArrayAdapter<String> almacen_adap;
    private ArrayAdapter<String> proveedor_adap;

    /**
     * Holds the most recently started task. Each request gets a new instance because an AsyncTask
     * can be executed only once.
     */
    private ObtenerWebService hiloconexion;

    private String basedatos;
    private String user;
    private Activity activity;
    private View view;
    private ProgressDialog progress;

    /**
     * Descriptions shown by the supplier spinner. The ArrayAdapter wraps this list itself, so rows
     * the background task appends show once the adapter is attached.
     */
    private ArrayList<String> general = new ArrayList<>();
    private ArrayList<String> generalAlmacen = new ArrayList<>();

    /**
     * ID returned by the header post, which every detail post sends as Movimiento. It starts empty
     * and keeps its previous value if the response array is empty.
     */
    private String movimientoEntrada= "";

    /**
     * Read with option 1: the body's Producto array fills the warehouse lists.
     */
    private String GET_Activos = "https://api.servicio.example/wbs/select_almacenes.php";
    /**
     * Read with option 2: the body's Clientes array fills the supplier lists.
     */
    private String GET_Proveedores = "https://api.servicio.example/wbs/Buscar_Proveedores_A.php";

    /**
     * Option 3 posts the receipt header here, then sends each line to POST_EntradaDetalles.
     */
    private String POST_CrearEntrada="https://api.servicio.example/wbs/entradas_mercancia.php";
    private String POST_EntradaDetalles="https://api.servicio.example/wbs/entrada_mDetalles.php";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view=inflater.inflate(R.layout.fragment_inventario__entradas, container, false);
        activity=getActivity();

        edtFecha =(EditText) view.findViewById(R.id.edtFecha);
        edtUsuario =(EditText) view.findViewById(R.id.edtUsuario);
        edtSubTotal=(EditText) view.findViewById(R.id.edtSubTotal);
        edtIEPS=(EditText) view.findViewById(R.id.edtIEPS);
        edtIVA=(EditText) view.findViewById(R.id.edtIVA);
        edtTotal=(EditText) view.findViewById(R.id.edt_Total);
        edtFolio=(EditText) view.findViewById(R.id.edt_Folio);
        edtObservaciones=(EditText) view.findViewById(R.id.edt_Observaciones);

        spinnerAlmacen=(Spinner) view.findViewById(R.id.spinnerAlmacen);
        spinnerProveedor=(Spinner) view.findViewById(R.id.spinnerProveedor);

        btnGuardar=(Button) view.findViewById(R.id.btn_Guardar);

        list_entrada = (RecyclerView) view.findViewById(R.id.list_entrada);
        list_entrada.setLayoutManager(new GridLayoutManager(activity,1));

        // Database name and user come from static fields of the host activity; basedatos goes into
        // every request, either as a query parameter or as a JSON field.
        basedatos = ActivityEntradaMercancia.basedatos;
        user = ActivityEntradaMercancia.usuario;

        // Hour and minute come before the date, so the field reads like 09:30 followed by
        // year-month-day.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm yyyy-MM-dd");
        Date date = Calendar.getInstance().getTime();
        String currentDate = dateFormat.format(date);

        edtFecha.setText(currentDate);
        edtUsuario.setText(user);

        // Emptied before reloading so a new load doesn't append to entries from an earlier one.
        almacen_array.clear();
        generalAlmacen.clear();
        proveedor_array.clear();
        general.clear();
        hiloconexion = new ObtenerWebService();
        // AsyncTask.execute runs tasks one after another on a single background thread, so
        // warehouses load before suppliers. The second task is not kept in hiloconexion.
        hiloconexion.execute(GET_Activos +"?basedatos="+basedatos,"1");
        new ObtenerWebService().execute(GET_Proveedores+"?basedatos="+basedatos,"2");

        btnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getSelectedItemPosition is negative when a spinner has nothing selected, for
                // example before its list loads or when the server returned no entries. Saving
                // also needs at least one line.
                if (spinnerProveedor.getSelectedItemPosition() < 0 || spinnerAlmacen.getSelectedItemPosition() < 0
                        || listatraspasotres.isEmpty()) {
                    Toast.makeText(activity, "Operacion Incorrecta", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The progress dialog is dismissed by onPostExecute on status 200 or 500.
                cargar();

                String folio=edtFolio.getText().toString();
                String usuario=edtUsuario.getText().toString();
                String observaciones=edtObservaciones.getText().toString();
                // Spinner positions index the ID lists, not the descriptions the spinners display.
                String proveedor= proveedor_array.get(spinnerProveedor.getSelectedItemPosition());
                String almacen= almacen_array.get(spinnerAlmacen.getSelectedItemPosition());
                String total= edtTotal.getText().toString();

                hiloconexion = new ObtenerWebService();
                // doInBackground fixes the argument order. Index 1 selects the save branch and
                // indices 2 to 8 become header fields, so the folio is sent as Movimiento and the
                // total as Importe.
                hiloconexion.execute(POST_CrearEntrada,"3",folio,usuario,
                        observaciones,proveedor,total,almacen,
                        basedatos);
            }
        });

        adaptadorProductosTraspaso = new AdapterTraspasoFragmentTres(listatraspasotres,this);
        list_entrada.setAdapter(adaptadorProductosTraspaso);

        // These adapters are built after the tasks start, but before either task's onPostExecute
        // can run. That callback runs on the main thread, which stays busy in this method until it
        // returns, so the adapters exist by the time the spinners receive them.
        proveedor_adap = new ArrayAdapter<>(activity, R.layout.spinner_new_adap,general);
        almacen_adap = new ArrayAdapter<>(activity, R.layout.spinner_new_adap, generalAlmacen);
        return view;
    }

    @Override
    public void onNoteClick(int position) {

        // Asks before removing the tapped line; setCancelable(false) means only the two buttons
        // close the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("\u00bfSeguro que deseas eliminar "+listatraspasotres.get(position).getNombreProductoTraspaso() +" de la lista?")
                .setCancelable(false)
                .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Totals are recomputed from the remaining lines rather than by
                        // subtracting the removed one.
                        listatraspasotres.remove(position);

                        // Each sum adds field times quantity, with both parsed by Herramientas.
                        // For example, one line with IEPS 1, IVA 16, cost 100 and quantity 2 gives
                        // 2, 32 and 200, for a total of 234. An empty list leaves all four at
                        // zero.
                        double ieps=0, iva=0,costo=0, total=0;
                        for(int i=0; i<listatraspasotres.size(); i++){

                            ieps = ieps +
                                    (Herramientas.StringParseToDouble(listatraspasotres.get(i).getIepsProductoTraspaso())
                                            *Herramientas.StringParseToDouble(listatraspasotres.get(i).getCantidadProductoTraspaso()));

                            iva = iva +
                                    (Herramientas.StringParseToDouble(listatraspasotres.get(i).getIvaProductoTraspaso())
                                            *Herramientas.StringParseToDouble(listatraspasotres.get(i).getCantidadProductoTraspaso()));

                            costo = costo +
                                    (Herramientas.StringParseToDouble(listatraspasotres.get(i).getCostoProductoTraspaso())
                                            *Herramientas.StringParseToDouble(listatraspasotres.get(i).getCantidadProductoTraspaso()));

                            // Set on every pass, so after the last pass it equals the full sums.
                            total= ieps + iva + costo;
                        }
                        edtIEPS.setText(Herramientas.StringFormatterNumber(ieps));
                        edtIVA.setText(Herramientas.StringFormatterNumber(iva));
                        edtSubTotal.setText(Herramientas.StringFormatterNumber(costo));
                        edtTotal.setText(Herramientas.StringFormatterNumber(total));

                        // Re-attaching the same adapter makes the RecyclerView redraw after the
                        // removal.
                        list_entrada.setAdapter(adaptadorProductosTraspaso);
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.setTitle("ALERTA");
        alert.show();
    }

    /**
     * One task class for every request. params[1] picks the branch, and the instance fields carry
     * the outcome from the background thread to onPostExecute.
     */
    public class ObtenerWebService extends AsyncTask<String, Void,String> {
        /**
         * Status read by onPostExecute: 1 means warehouses loaded, 2 suppliers loaded, 200 save
         * succeeded and 500 save failed. If it stays at 0, nothing is shown.
         */
        int aux;
        /**
         * Body Mensaje of the latest detail response.
         */
        String mensaje="";
        /**
         * Set to 2 only once the header response has been parsed with its entrada array; it gates
         * the detail posts.
         */
        int opcc=0;

        @Override
        protected String doInBackground(String... params) {
            String cadena = params[0];
            URL url = null;

            // Integer.parseInt throws if params[1] is not numeric; the callers here pass 1, 2 or
            // 3.
            if(Integer.parseInt(params[1])==1){
                try {
                    url = new URL(cadena);
                    HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    // Any other status leaves aux at 0, so the warehouse spinner gets no adapter.
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(connection.getInputStream());  // preparo la cadena de entrada

                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));  // la introduzco en un BufferedReader

                        // El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                        // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                        // StringBuilder.

                        String line;
                        // readLine drops the line breaks, which JSON parsing doesn't need.
                        while ((line = reader.readLine()) != null) {
                            result.append(line);        // Paso toda la entrada al StringBuilder
                        }

                        JSONObject respuestaJSON = new JSONObject(result.toString());   //Creo un objeto JSONObject para poder acceder a los atributos (campos) del objeto.

                        JSONArray resultJSON = respuestaJSON.getJSONArray("Producto");

                        for(int i=0;i<resultJSON.length();i++){
                            // ID and Descripcion are added in the same pass so the two lists stay
                            // index-aligned.
                            almacen_array.add(resultJSON.getJSONObject(i).getString("ID"));
                            generalAlmacen.add(resultJSON.getJSONObject(i).getString("Descripcion"));
                        }
                        aux = 1;       //Estado es igual a uno

                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();

                } catch (IOException e) {
                    e.printStackTrace();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Loads return here and never reach the detail posting below.
                return "";
            }
            else {
                if(Integer.parseInt(params[1])==2){
                    try {
                        url = new URL(cadena);
                        HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                        connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                        int respuesta = connection.getResponseCode();
                        StringBuilder result = new StringBuilder();

                        if (respuesta == HttpURLConnection.HTTP_OK) {
                            InputStream in = new BufferedInputStream(connection.getInputStream());  // preparo la cadena de entrada

                            BufferedReader reader = new BufferedReader(new InputStreamReader(in));  // la introduzco en un BufferedReader

                            // El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                            // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                            // StringBuilder.

                            String line;
                            while ((line = reader.readLine()) != null) {
                                result.append(line);        // Paso toda la entrada al StringBuilder
                            }

                            JSONObject respuestaJSON = new JSONObject(result.toString());   //Creo un objeto JSONObject para poder acceder a los atributos (campos) del objeto.

                            // The supplier response uses a Clientes array with the same ID and
                            // Descripcion fields.
                            JSONArray resultJSON = respuestaJSON.getJSONArray("Clientes");

                            for(int i=0;i<resultJSON.length();i++){
                                proveedor_array.add(resultJSON.getJSONObject(i).getString("ID"));
                                general.add(resultJSON.getJSONObject(i).getString("Descripcion"));
                            }
                            aux = 2;       //Estado es igual a dos

                        }

                    } catch (MalformedURLException e) {
                        e.printStackTrace();

                    } catch (IOException e) {
                        e.printStackTrace();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return "";
                }
                else {
                    if(Integer.parseInt(params[1])==3){
                        try {
                            url = new URL(cadena);
                            HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                            connection.setDoInput(true);
                            // setDoOutput(true) lets a body be written and makes the request a
                            // POST.
                            connection.setDoOutput(true);
                            connection.setUseCaches(false);

                            connection.setRequestProperty("Content-Type", "application/json");
                            connection.setRequestProperty("Accept", "application/json");
                            connection.connect();

                            /*CREA LA ENTRADA*/
                            JSONObject entrada = new JSONObject();
                            // Values are taken from params by position, in the same order as the
                            // save button's execute call.
                            entrada.put("Movimiento", params[2]);
                            entrada.put("Usuario", params[3]);
                            entrada.put("Observaciones", params[4]);
                            entrada.put("Proveedor", params[5]);
                            entrada.put("Importe", params[6]);
                            entrada.put("Almacen", params[7]);
                            entrada.put("basedatos", params[8]);

                            OutputStream os = connection.getOutputStream();
                            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                            writer.write(entrada.toString());
                            writer.flush();
                            // The writer is closed before getResponseCode, which completes the
                            // request and waits for the reply.
                            writer.close();

                            int respuesta = connection.getResponseCode();
                            StringBuilder result = new StringBuilder();

                            if (respuesta == HttpURLConnection.HTTP_OK) {
                                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                                String line;
                                while ((line = reader.readLine()) != null) {
                                    result.append(line);
                                }
                                JSONObject respuestaJSON = new JSONObject(result.toString());   //Creo un objeto JSONObject para poder acceder a los atributos (campos) del objeto.

                                // A body without an entrada array throws JSONException, which
                                // leaves opcc at 0 and sets aux to 500, so no detail is posted.
                                JSONArray resultJSON = respuestaJSON.getJSONArray("entrada");

                                opcc=2;

                                for(int i=0;i<resultJSON.length();i++){
                                    // With several elements the last ID wins. An empty array
                                    // leaves movimientoEntrada unchanged, but the details are
                                    // still sent.
                                    movimientoEntrada=resultJSON.getJSONObject(i).getString("ID");
                                }
                            } else {
                                // On a non-OK header status opcc stays 0, the details are skipped
                                // and doInBackground returns null.
                                aux = 500;
                            }

                        } catch (MalformedURLException e) {
                            e.printStackTrace();

                        } catch (IOException e) {
                            e.printStackTrace();
                            aux = 500;

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A JSON error in the header gives 500 so that onPostExecute closes
                            // the dialog and reports the failure. I/O errors also give 500.
                            aux = 500;
                        }
                    }
                }
            }

            // Only the save branch gets here, and only after a parsed header response.
            if(opcc==2){
                // After a good header aux is still 0, so it starts at 200 and only a failed line
                // lowers it.
                if (aux != 500) aux = 200;
                // Every line is posted even after an earlier one fails, and each line gets its own
                // connection.
                for(int i=0; i< listatraspasotres.size(); i++){
                    try {
                        url = new URL(POST_EntradaDetalles);
                        HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                        connection.setDoInput(true);
                        connection.setDoOutput(true);
                        connection.setUseCaches(false);

                        connection.setRequestProperty("Content-Type", "application/json");
                        connection.setRequestProperty("Accept", "application/json");
                        connection.connect();

                        /*CREA EL DETALLE DE LA ENTRADA*/
                        JSONObject entrada = new JSONObject();
                        entrada.put("Movimiento", movimientoEntrada);
                        entrada.put("Producto", listatraspasotres.get(i).getID());
                        // Sends the line's cost field, the same one the totals multiply by
                        // quantity.
                        entrada.put("Importe", listatraspasotres.get(i).getCostoProductoTraspaso());
                        entrada.put("Cantidad", listatraspasotres.get(i).getCantidadProductoTraspaso());
                        entrada.put("basedatos", basedatos);

                        OutputStream os = connection.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                        writer.write(entrada.toString());
                        writer.flush();
                        writer.close();

                        int respuesta = connection.getResponseCode();
                        StringBuilder result = new StringBuilder();

                        if (respuesta == HttpURLConnection.HTTP_OK) {
                            InputStream in = new BufferedInputStream(connection.getInputStream());  // preparo la cadena de entrada

                            BufferedReader reader = new BufferedReader(new InputStreamReader(in));  // la introduzco en un BufferedReader

                            // El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                            // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                            // StringBuilder.

                            String line;
                            while ((line = reader.readLine()) != null) {
                                result.append(line);        // Paso toda la entrada al StringBuilder
                            }

                            JSONObject respuestaJSON = new JSONObject(result.toString());   //Creo un objeto JSONObject para poder acceder a los atributos (campos) del objeto.

                            // The response is expected to be an edetalle array whose first element
                            // carries Mensaje. An empty array throws JSONException and counts as a
                            // failure.
                            JSONArray resultJSON = respuestaJSON.getJSONArray("edetalle");

                            // Success is judged by the body's "Mensaje" being "200", separately
                            // from the HTTP status. Any failed line sets aux to 500, which later
                            // lines do not overwrite.
                            mensaje=resultJSON.getJSONObject(0).getString("Mensaje");

                            if(mensaje.equals("200") && aux != 500) {
                                aux = 200;
                            }
                            else
                                aux = 500;

                        } else {
                            // A non-OK status fails the save whatever the body says.
                            aux = 500;
                        }

                    } catch (MalformedURLException e) {
                        e.printStackTrace();

                    } catch (IOException e) {
                        e.printStackTrace();
                        aux = 500;

                    } catch (JSONException e) {
                        e.printStackTrace();
                        aux = 500;
                    }
                }
                return "";
            }
            // Reached when the header failed or params[1] was not 1, 2 or 3. onPostExecute looks
            // only at aux, never at this value.
            return null;
        }

        @Override
        protected void onPostExecute(String aVoid) {
            // Runs on the main thread, so views and the progress dialog can be touched here.
            switch (aux){
                case 1:
                    spinnerAlmacen.setAdapter(almacen_adap);
                    break;
                case 2:
                    spinnerProveedor.setAdapter(proveedor_adap);
                    break;
                case 200:
                    Toast.makeText(activity, "Proceso exitoso", Toast.LENGTH_SHORT).show();
                    cargarStop();
                    // Shared state is emptied before finishing the activity, so the next receipt
                    // starts with no lines.
                    almacen_array.clear();
                    proveedor_array.clear();
                    auxlista.clear();
                    listatraspasotres.clear();
                    list_entrada.setAdapter(adaptadorProductosTraspaso);
                    getActivity().finish();
                    break;
                case 500:
                    // The dialog closes but the lines are kept, so the user can try saving again.
                    cargarStop();
                    Toast.makeText(activity, "Operacion Incorrecta", Toast.LENGTH_SHORT).show();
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
     * An indeterminate dialog, kept in progress so that cargarStop can dismiss it.
     */
    private void cargar(){
        progress = ProgressDialog.show(activity, "Cargando",
                "Espera por favor...", true);
    }
    private void cargarStop(){
        // Null when no save has been started in this fragment.
        if (progress != null) {
            progress.dismiss();
        }
    }
}
