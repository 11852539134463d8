/*
 * Builds a screen that moves stock between two warehouses and sends the transfer to a web service.
 * On creation it fills the origin and destination spinners from a warehouse query and shows a
 * shared static list of transfer items, with their total kept in edtTotal. Tapping an item asks
 * for confirmation, removes it and recomputes the total. The save button runs a background task
 * that posts the transfer header, reads the entry id from the reply, and then posts one detail
 * request per item with that id and the chosen warehouses. On full success the task clears the
 * shared list and values and goes back.
 */
package com.selnebex.adminpos.ApartadoInventario.TraspasoAlmacen;

import android.app.Activity;
import android.app.AlertDialog;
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

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.datostraspasofragmenttres;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives row taps from AdaptadorTraspaso through onNoteClick. The list, adapter, total field and
 * save button are static, so every instance shares them.
 */
public class FragmentTraspaso extends Fragment implements AdaptadorTraspaso.OnNoteListener {

    /**
     * Holds the current task. A new one is created before each execute call because an AsyncTask
     * instance can run only once.
     */
    private ObtenerWebService hiloconexion;
    private Spinner spinnerDestino, spinnerOrigen;
    private Activity activity;
    public static RecyclerView lista;
    public static AdaptadorTraspaso adaptadorListaTraspaso;
    /**
     * Items of the transfer in progress. The list is static, so it outlives this fragment until a
     * successful save clears it.
     */
    public static ArrayList<datostraspasofragmenttres> listatraspasotres = new ArrayList<>();
    private EditText edtFolio, edtObservaciones;
    public static EditText edtTotal;
    public static Button btnGuardar;
    public static double quiprecio, quicantidad, quitotal;
    /**
     * Only acumnom gets a list here; the other three get fresh lists in onCreateView.
     */
    public static ArrayList<String> idProducto, can, pre, acumnom = new ArrayList<>();
    private String basedatos, user;
    /**
     * Warehouse IDs, in the same order as the descriptions shown in both spinners, so a spinner
     * position indexes directly into this list.
     */
    private final ArrayList<String> almacen_array = new ArrayList<>();
    private final String POST_ENVIO = "https://www.tienda.example/wbs/insertarTraspasoMercancia.php";
    /**
     * Origin and destination IDs picked on save. They are kept as fields because the detail
     * requests in the background task read them after the header is sent.
     */
    private String posorigen="", posDestino="";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vista = inflater.inflate(R.layout.fragment_traspaso__traspaso, container, false);
        activity = getActivity();
        edtFolio = (EditText) vista.findViewById(R.id.edtFolio);
        EditText edtFecha = (EditText) vista.findViewById(R.id.edtFecha);
        EditText edtUsuario = (EditText) vista.findViewById(R.id.edtUsuario);
        edtObservaciones = (EditText) vista.findViewById(R.id.edtObservaciones);
        spinnerDestino = (Spinner)vista.findViewById(R.id.spinnerDestino);
        spinnerOrigen = (Spinner)vista.findViewById(R.id.spinnerOrigen);
        lista = (RecyclerView) vista.findViewById(R.id.listast);
        edtTotal   = (EditText)  vista.findViewById(R.id.ediTotal);
        btnGuardar = (Button) vista.findViewById(R.id.btnGuardar);
        GridLayoutManager glm = new GridLayoutManager(activity,1);
        lista.setLayoutManager(glm);
        acumnom.clear();
        // basedatos and user come from static fields of ActivityTraspasoAlmacen, which must be set
        // before this view is created.
        basedatos = ActivityTraspasoAlmacen.bd;
        idProducto=new ArrayList<String>();
        can=new ArrayList<String>();
        pre=new ArrayList<String>();

        user = ActivityTraspasoAlmacen.Usuario;
        edtUsuario.setText(user);
        edtFecha.setText(new SimpleDateFormat("HH:mm yyyy-MM-dd").format(Calendar.getInstance().getTime()));

        // Load the list of warehouses into both spinners
        hiloconexion = new ObtenerWebService();
        final String CONSULTA_ALMACEN = "https://www.tienda.example/wbs/select_almacenes.php".concat("?basedatos=" + ActivityTraspasoAlmacen.bd);
        // Operation "1" makes the task fill almacen_array and set aux to 1, so onPostExecute puts
        // the same adapter on both spinners.
        hiloconexion.execute(CONSULTA_ALMACEN, "1");

        adaptadorListaTraspaso = new AdaptadorTraspaso(listatraspasotres, this);
        lista.setAdapter(adaptadorListaTraspaso);

        btnGuardar.setOnClickListener(v -> {

            hiloconexion = new ObtenerWebService();
            // getSelectedItemPosition is negative when a spinner has no selection, for example
            // before the warehouse list arrives, and in that case nothing is sent.
            if (spinnerOrigen.getSelectedItemPosition() < 0 || spinnerDestino.getSelectedItemPosition() < 0) return;
            posorigen = almacen_array.get(spinnerOrigen.getSelectedItemPosition());
            posDestino = almacen_array.get(spinnerDestino.getSelectedItemPosition());

            // Arguments follow the order doInBackground reads them: URL, operation 2, folio,
            // total, origin, destination, notes, user, database.
            hiloconexion.execute(POST_ENVIO, "2", edtFolio.getText().toString(), edtTotal.getText().toString(),
                    posorigen, posDestino, edtObservaciones.getText().toString(),user, basedatos);
        });

        return vista;
    }

    /**
     * Called by the adapter with the tapped row. The dialog cannot be cancelled by tapping outside
     * it, so the user must answer SI or NO.
     */
    @Override
    public void onNoteClick(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("¿Seguro que deseas eliminar ".concat(listatraspasotres.get(position).getNombreProductoTraspaso() + " de la lista?"))
                .setCancelable(false)
                .setPositiveButton("SI", (dialog, id) -> {
                    double pre, cantidad, total = 0;
                    edtTotal.setText(String.format("%.4f", quitotal));
                    listatraspasotres.remove(position);
                    // Recalculate the total from the remaining items
                    for (int i = 0; i < listatraspasotres.size(); i++) {
                        pre = Double.parseDouble((listatraspasotres.get(i).getCostoProductoTraspaso()));
                        cantidad = Double.parseDouble(listatraspasotres.get(i).getCantidadProductoTraspaso());
                        // Each item adds cost times quantity, both parsed from strings. For
                        // example, costs 2.5 and 1 with quantities 4 and 3 give 10 + 3 = 13, shown
                        // as 13.00. A non-numeric string throws NumberFormatException.
                        total = total + (pre * cantidad) + 0;
                    }
                    // Setting the same adapter again makes the RecyclerView rebind every row, so
                    // the removed item disappears.
                    lista.setAdapter(adaptadorListaTraspaso);
                    // Locale.US keeps a dot as the decimal separator whatever the device locale
                    // is.
                    edtTotal.setText(String.format(Locale.US, "%.2f", total));
                    dialog.dismiss();
                })
                .setNegativeButton("NO", (dialog, id) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.setTitle("ALERTA");
        alert.show();
    }

    /**
     * Runs one network operation off the main thread. doInBackground records the outcome in aux,
     * and onPostExecute, on the main thread, chooses the screen's reaction from it.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {

        /**
         * Outcome code: 1 means warehouses loaded, 200 means every detail was saved, 500 means
         * some step failed, and 0 leaves the screen unchanged.
         */
        private int aux;
        private ArrayList<String> general;
        private ArrayAdapter<String> almacen_adap;
        /**
         * Set to 2 only after the header reply is parsed, and only that lets the detail requests
         * run.
         */
        private int opcc = 0;
        /**
         * identrada receives the entry id returned for the header, and every detail request reuses
         * it.
         */
        private String identrada = "",mensaje = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        // strings[0] is the URL, strings[1] the operation: 1 = load warehouses, 2 = save transfer
        @Override
        protected String doInBackground(String... strings) {
            String cadena = strings[0];
            HttpURLConnection urlConnection;
            // strings[1] is parsed as an integer, so it must be a numeric string.
            if (Integer.parseInt(strings[1]) == 1) {
                try {
                    URL url = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    // A non-200 response or a parse error leaves aux at 0, so the spinners stay
                    // empty.
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray resultJSON = respuestaJSON.getJSONArray("Producto");
                        general = new ArrayList<>();
                        for (int i = 0; i < resultJSON.length(); i++) {
                            // ID and Descripcion are appended from the same element, which keeps
                            // the positions of almacen_array and general aligned.
                            almacen_array.add(resultJSON.getJSONObject(i).getString("ID"));
                            general.add(resultJSON.getJSONObject(i).getString("Descripcion"));
                        }
                        // The adapter is built here but attached in onPostExecute, because views
                        // must only be touched on the main thread.
                        almacen_adap = new ArrayAdapter<String>(activity, R.layout.spinner_new_adap, general);
                        aux = 1;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                return "";
            }else if(Integer.parseInt(strings[1]) == 2) {
                try {
                    URL url = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();
                    JSONObject parametrosJSON = new JSONObject();
                    parametrosJSON.put("Entrada", strings[2]);
                    parametrosJSON.put("Importe", strings[3]);
                    parametrosJSON.put("Origen", strings[4]);
                    parametrosJSON.put("Almacen", strings[5]);
                    parametrosJSON.put("Observaciones", strings[6]);
                    parametrosJSON.put("Usuario", strings[7]);
                    parametrosJSON.put("basedatos", strings[8]);

                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    // The JSON goes out as the request body in UTF-8. getResponseCode then
                    // completes the request and waits for the reply.
                    writer.write(parametrosJSON.toString());
                    writer.flush();
                    writer.close();
                    int respuesta = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }

                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray resultJSON = respuestaJSON.getJSONArray("entrada");

                        opcc = 2;
                        for (int i = 0; i < resultJSON.length(); i++) {
                            // If the array holds several elements, identrada keeps the last one's
                            // Entrada. An empty array leaves it empty while opcc is still 2.
                            identrada = resultJSON.getJSONObject(i).getString("Entrada");
                        }
                    }else aux = 500;
                }catch (JSONException | IOException e) {
                    // An exception here only prints the trace. If it happens before opcc is set,
                    // no details are sent and aux can stay 0, so no message is shown.
                    e.printStackTrace();
                }
            }
            // Send each item of the transfer once the header was saved
            if(opcc == 2) {
                int x = 0;
                // One request is sent per item, each carrying the same identrada and warehouses.
                // With an empty list nothing is sent and aux stays 0, so no message appears.
                for (x=0;x < listatraspasotres.size();x++) {
                    try {

                        URL url = new URL("https://www.tienda.example/wbs/insertarTraspasoMercanciaDetalles.php");
                        urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                        urlConnection.setDoInput(true);
                        urlConnection.setDoOutput(true);
                        urlConnection.setUseCaches(false);
                        urlConnection.setRequestProperty("Content-Type", "application/json");
                        urlConnection.setRequestProperty("Accept", "application/json");
                        urlConnection.connect();
                        JSONObject parametrosJSON = new JSONObject();
                        parametrosJSON.put("Entrada", identrada);
                        parametrosJSON.put("Origen", posorigen);
                        parametrosJSON.put("Almacen", posDestino);
                        // Product, quantity and cost are sent as the strings stored in the item,
                        // without conversion.
                        parametrosJSON.put("Producto", listatraspasotres.get(x).getID());
                        parametrosJSON.put("Cantidad", listatraspasotres.get(x).getCantidadProductoTraspaso());
                        parametrosJSON.put("Importe", listatraspasotres.get(x).getCostoProductoTraspaso());
                        parametrosJSON.put("basedatos", basedatos);

                        OutputStream os = urlConnection.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                        writer.write(parametrosJSON.toString());
                        writer.flush();
                        writer.close();
                        int respuesta = urlConnection.getResponseCode();
                        StringBuilder result = new StringBuilder();
                        if (respuesta == HttpURLConnection.HTTP_OK) {
                            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                            BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                            String line;
                            while ((line = reader.readLine()) != null) {
                                result.append(line);
                            }

                            JSONObject respuestaJSON = new JSONObject(result.toString());
                            JSONArray resultJSON = respuestaJSON.getJSONArray("mensaje");
                            // Only the first element of the mensaje array is checked.
                            mensaje = resultJSON.getJSONObject(0).getString("Mensaje");

                            // aux keeps 500 once any item reports a failure, so the toast in
                            // onPostExecute shows success only if no earlier item failed.
                            if(mensaje.equals("200")){
                                if (aux != 500) aux = 200;
                            }else{
                                aux = 500;
                            }
                        }else aux = 500;
                    }catch (JSONException | IOException e) {
                        e.printStackTrace();
                        // A failure on one item marks the whole save as failed, but the loop still
                        // sends the remaining items.
                        aux = 500;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String cadena) {
            switch (aux) {
                case 1:
                    // Both spinners share one adapter, so they list the same warehouses in the
                    // same order, matching almacen_array.
                    spinnerOrigen.setAdapter(almacen_adap);
                    spinnerDestino.setAdapter(almacen_adap);
                    break;
                case 2:
                    Toast.makeText(activity, cadena, Toast.LENGTH_SHORT).show();
                    break;
                case 200:
                    Toast.makeText(activity, "Proceso Exitoso", Toast.LENGTH_SHORT).show();
                    // On success the shared static lists and numbers are reset so the next
                    // transfer starts empty, and then the screen is left.
                    idProducto.clear();
                    can.clear();
                    pre.clear();
                    FragmentTraspaso.quiprecio = 0;
                    FragmentTraspaso.quicantidad = 0;
                    FragmentTraspaso.quitotal = 0;
                    FragmentTraspaso.quitotal = 0;
                    listatraspasotres.clear();
                    // Reattaching the adapter after the clear makes the RecyclerView show no rows.
                    lista.setAdapter(adaptadorListaTraspaso);
                    activity.onBackPressed();
                    break;
                case 500:
                    Toast.makeText(activity, "Operación incorrecta", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
        /**
         * Only delegates to the base class. A cancelled task does not reach onPostExecute, so no
         * message is shown.
         */
        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }
    }
}
