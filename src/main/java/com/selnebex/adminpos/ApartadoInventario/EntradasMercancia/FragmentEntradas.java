/*
 * Records a goods entry: a warehouse, a supplier, a list of products with quantities, and the
 * computed taxes and totals. On view creation it clears the static lists and starts two background
 * loads that fill the warehouse and supplier spinners. Products arrive through DialogCantidad,
 * which shares this class's public static list, adapter and total fields. Tapping a row asks for
 * confirmation, removes it and recomputes the totals. Save posts a header and then one detail per
 * product on the background task; on success it clears the shared lists and finishes the activity.
 */
package com.selnebex.adminpos.ApartadoInventario.EntradasMercancia;

import android.annotation.SuppressLint;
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

import com.selnebex.adminpos.ApartadoInventario.TraspasoAlmacen.AdaptadorTraspaso;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.datostraspasofragmenttres;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.Herramientas;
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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentEntradas extends Fragment implements AdaptadorTraspaso.OnNoteListener {
    /**
     * Static so DialogCantidad can reset the adapter after adding a row.
     */
    public static RecyclerView list_entrada;
    public static ArrayList<String> auxlista = new ArrayList<>();
    /**
     * Static lists outlive this fragment, and the loads append to them rather than replace. They
     * are cleared when the view is created and after a successful save.
     */
    public static ArrayList<String> almacen_array = new ArrayList<>();
    /**
     * Supplier IDs, index-aligned with the descriptions in general; a spinner position picks the
     * ID sent on save.
     */
    public static ArrayList<String> proveedor_array = new ArrayList<>();
    /**
     * Product rows; each stores its cost, taxes and quantity as strings.
     */
    public static ArrayList<datostraspasofragmenttres> listatraspasotres = new ArrayList<>();
    public static AdaptadorTraspaso adaptadorProductosTraspaso;
    /**
     * Supplier descriptions shown in the spinner. These are instance lists, refilled on each view
     * creation.
     */
    private final ArrayList<String> general = new ArrayList<>();
    /**
     * Warehouse descriptions, index-aligned with almacen_array.
     */
    private final ArrayList<String> generalAlmacen = new ArrayList<>();
    private final String POST_CrearEntrada = "https://www.inventario-servicio.example/wbs/entradas_mercancia.php";
    /**
     * Static so DialogCantidad can write the totals it computes.
     */
    public static EditText edtIEPS, edtIVA, edtSubTotal, edtTotal;
    private Spinner spinnerAlmacen, spinnerProveedor;
    private Activity activity;
    private String basedatos;
    private ArrayAdapter<String> almacen_adap, proveedor_adap;
    private EditText edtFolio, edtUsuario, edtObservaciones;
    /**
     * ID returned by the header save, then sent with every product detail.
     */
    private String movimientoEntrada = "";
    private ObtenerWebService hiloconexion;

    public FragmentEntradas() {
        // Required empty public constructor
    }

    @SuppressLint({"MissingInflatedId", "QueryPermissionsNeeded"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inventario__entradas, container, false);
        activity = getActivity();

        EditText edt_fecha = view.findViewById(R.id.edtFecha);
        edtUsuario = view.findViewById(R.id.edtUsuario);
        edtSubTotal = view.findViewById(R.id.edtSubTotal);
        edtIEPS = view.findViewById(R.id.edtIEPS);
        edtIVA = view.findViewById(R.id.edtIVA);
        edtTotal = view.findViewById(R.id.edt_Total);
        edtFolio = view.findViewById(R.id.edt_Folio);
        edtObservaciones = view.findViewById(R.id.edt_Observaciones);
        spinnerAlmacen = view.findViewById(R.id.spinnerAlmacen);
        spinnerProveedor = view.findViewById(R.id.spinnerProveedor);
        Button btnGuardar = view.findViewById(R.id.btn_Guardar);


        list_entrada = view.findViewById(R.id.list_entrada);
        list_entrada.setLayoutManager(new GridLayoutManager(activity, 1));
        // Read from the hosting activity's static fields; basedatos goes on each load query and
        // into each save body.
        basedatos = ActivityEntradaMercancia.basedatos;
        String usuario = ActivityEntradaMercancia.usuario;

        // Shown as hour:minute then year-month-day; the date is for display only and is not sent
        // on save.
        @SuppressLint("SimpleDateFormat") DateFormat dateFormat = new SimpleDateFormat("HH:mm yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        String f = dateFormat.format(cal.getTime());

        edt_fecha.setText(f);
        edtUsuario.setText(usuario);

        // Cleared first because both loads append to these lists rather than replace them.
        almacen_array.clear();
        generalAlmacen.clear();
        proveedor_array.clear();
        general.clear();
        hiloconexion = new ObtenerWebService();
        // Mode "1" loads warehouses into almacen_array and generalAlmacen.
        hiloconexion.execute("https://www.inventario-servicio.example/wbs/select_almacenes.php?basedatos=" + basedatos, "1");

        // AsyncTask.execute runs tasks one at a time on its shared serial executor, so the
        // supplier load (mode "2") starts after the warehouse load ends.
        new ObtenerWebService().execute("https://www.inventario-servicio.example/wbs/Buscar_Proveedores_A.php?basedatos=" + basedatos, "2");


        btnGuardar.setOnClickListener(view1 -> {
            // A position below zero means the spinner has no selection, for example when its load
            // failed or has not finished yet.
            if (spinnerProveedor.getSelectedItemPosition() < 0 || spinnerAlmacen.getSelectedItemPosition() < 0
                    || listatraspasotres.isEmpty()) {
                Toast.makeText(activity, "Selecciona almacen y proveedor y agrega productos", Toast.LENGTH_SHORT).show();
                return;
            }
            DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
            hiloconexion = new ObtenerWebService();
            // The order must match mode 3 in doInBackground: params[2] folio through params[8]
            // database. Importe is the total as displayed in its formatted text.
            hiloconexion.execute(POST_CrearEntrada, "3", edtFolio.getText().toString(),
                    edtUsuario.getText().toString(),
                    edtObservaciones.getText().toString(),
                    proveedor_array.get(spinnerProveedor.getSelectedItemPosition()),
                    edtTotal.getText().toString(),
                    almacen_array.get(spinnerAlmacen.getSelectedItemPosition()),
                    basedatos);
        });


        // Passing this as the listener routes row taps to onNoteClick; DialogCantidad reuses this
        // same adapter instance.
        adaptadorProductosTraspaso = new AdaptadorTraspaso(listatraspasotres, this);
        list_entrada.setAdapter(adaptadorProductosTraspaso);


        // Both adapters are built over the description lists now but attached to the spinners only
        // in onPostExecute, after the loads have filled those lists.
        proveedor_adap = new ArrayAdapter<>(activity, R.layout.spinner_new_adap, general);
        almacen_adap = new ArrayAdapter<>(activity, R.layout.spinner_new_adap, generalAlmacen);


        return view;
    }

    @Override
    public void onNoteClick(int position) {

        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(activity);

        // Asks before deleting, and setCancelable(false) means only the two buttons close the
        // dialog.
        dialogo1.setMessage("¿Seguro que deseas eliminar " + listatraspasotres.get(position).getNombreProductoTraspaso() + " de la lista?").setCancelable(false)
                .setPositiveButton("SI", (dialog, id) -> {
                    listatraspasotres.remove(position);
                    // The totals are rebuilt over the remaining rows with the same formula
                    // DialogCantidad uses; an emptied list yields zero in all four fields.
                    double numero_ieps = 0, numero_iva = 0, numero_subtotal = 0, numero_total = 0;

                    for (int i = 0; i < listatraspasotres.size(); i++) {
                        numero_ieps += Herramientas.StringParseToDouble(listatraspasotres.get(i).getIepsProductoTraspaso())
                                * Herramientas.StringParseToDouble(listatraspasotres.get(i).getCantidadProductoTraspaso());
                        numero_iva += Herramientas.StringParseToDouble(listatraspasotres.get(i).getIvaProductoTraspaso())
                                * Herramientas.StringParseToDouble(listatraspasotres.get(i).getCantidadProductoTraspaso());
                        numero_subtotal += Herramientas.StringParseToDouble(listatraspasotres.get(i).getCostoProductoTraspaso())
                                * Herramientas.StringParseToDouble(listatraspasotres.get(i).getCantidadProductoTraspaso());
                    }
                    numero_total = numero_ieps + numero_iva + numero_subtotal;

                    edtIEPS.setText(Herramientas.StringFormatterNumber(numero_ieps));
                    edtIVA.setText(Herramientas.StringFormatterNumber(numero_iva));
                    edtSubTotal.setText(Herramientas.StringFormatterNumber(numero_subtotal));
                    edtTotal.setText(Herramientas.StringFormatterNumber(numero_total));


                    // Setting the adapter again redraws the list without the removed row.
                    list_entrada.setAdapter(adaptadorProductosTraspaso);
                })
                .setNegativeButton("NO", (dialog, id) -> dialog.cancel());
        AlertDialog titulo = dialogo1.create();
        titulo.setTitle("ALERTA");
        titulo.show();
    }

    /**
     * params[1] selects the mode: 1 loads warehouses, 2 loads suppliers, 3 saves. aux tells
     * onPostExecute which result to apply. A value of 0, from a failed load, matches no case.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        /**
         * opcc becomes 2 only after the save header has answered 200 and parsed; that value gates
         * the detail loop.
         */
        int aux, opcc = 0;
        String mensaje = "";

        @Override
        protected String doInBackground(String... params) {
            String cadena = "";
            String urlConsulta = params[0];

            // Mode 1 sends a GET request. On a 200 response each entry of "Producto" appends its
            // ID and Descripcion to the two warehouse lists, so the two lists stay aligned by
            // index.
            if (Integer.parseInt(params[1]) == 1) {
                try {
                    URL url = new URL(urlConsulta);
                    HttpURLConnection urlConnection = (HttpURLConnection)
                            FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 " +
                            "(Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int statusCode = urlConnection.getResponseCode();


                    // Any other status, or an exception, leaves aux at 0. The spinner then gets no
                    // adapter, and the Save guard refuses to run.
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());

                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        StringBuilder stringBuilder = new StringBuilder();

                        while ((cadena = bufferedReader.readLine()) != null) {
                            stringBuilder.append(cadena);
                        }

                        JSONArray jsonArray = new JSONObject(stringBuilder.toString()).getJSONArray("Producto");


                        for (int i = 0; i < jsonArray.length(); i++) {
                            almacen_array.add(jsonArray.getJSONObject(i).getString("ID"));
                            generalAlmacen.add(jsonArray.getJSONObject(i).getString("Descripcion"));
                        }

                        aux = 1;
                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }

            } else if (Integer.parseInt(params[1]) == 2) {
                try {
                    URL url = new URL(urlConsulta);
                    HttpURLConnection urlConnection = (HttpURLConnection)
                            FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 " +
                            "(Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int statusCode = urlConnection.getResponseCode();


                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());

                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        StringBuilder stringBuilder = new StringBuilder();

                        while ((cadena = bufferedReader.readLine()) != null)
                            stringBuilder.append(cadena);


                        JSONArray jsonArray = new JSONObject(stringBuilder.toString()).getJSONArray("Clientes");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            proveedor_array.add(jsonArray.getJSONObject(i).getString("ID"));
                            general.add(jsonArray.getJSONObject(i).getString("Descripcion"));

                        }

                        aux = 2;
                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            } else if (Integer.parseInt(params[1]) == 3) {
                // Mode 3 posts the entry header as a JSON body.
                try {
                    URL url = new URL(urlConsulta);
                    HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();

                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("Movimiento", params[2]);
                    jsonParam.put("Usuario", params[3]);
                    jsonParam.put("Observaciones", params[4]);
                    jsonParam.put("Proveedor", params[5]);
                    jsonParam.put("Importe", params[6]);
                    jsonParam.put("Almacen", params[7]);
                    jsonParam.put("basedatos", params[8]);


                    OutputStream outputStream = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();

                    int statusCode = urlConnection.getResponseCode();
                    if (statusCode == HttpURLConnection.HTTP_OK) {

                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        StringBuilder stringBuilder = new StringBuilder();

                        while ((cadena = bufferedReader.readLine()) != null)
                            stringBuilder.append(cadena);


                        // opcc is set before the loop, so an empty "entrada" array still leads to
                        // the detail posts with movimientoEntrada unchanged.
                        final JSONArray jsonArray = new JSONObject(stringBuilder.toString()).getJSONArray("entrada");
                        opcc = 2;

                        // If several entries come back, the last ID wins.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            movimientoEntrada = jsonArray.getJSONObject(i).getString("ID");
                        }

                    } else {
                        // A non-200 header response or an exception sets 500 and skips the detail
                        // posts.
                        aux = 500;
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    aux = 500;
                } catch (JSONException e) {
                    e.printStackTrace();
                    aux = 500;

                }
            }

            // Details are posted one request per product, only after the header answered 200 and
            // parsed. aux stays 200 only when every detail answered 200 with a success message.
            if (opcc == 2) {
                aux = 200;
                // A failed product does not stop the loop: the remaining details are still posted,
                // and aux stays 500.
                for (int i = 0; i < listatraspasotres.size(); i++) {
                    try {
                        URL url = new URL("https://www.inventario-servicio.example/wbs/entrada_mDetalles.php");
                        HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                        urlConnection.setDoInput(true);
                        urlConnection.setDoOutput(true);
                        urlConnection.setUseCaches(false);
                        urlConnection.setRequestProperty("Content-Type", "application/json");
                        urlConnection.setRequestProperty("Accept", "application/json");
                        urlConnection.connect();

                        JSONObject jsonParam = new JSONObject();
                        jsonParam.put("Movimiento", movimientoEntrada);
                        jsonParam.put("Producto", listatraspasotres.get(i).getID());
                        jsonParam.put("Importe", listatraspasotres.get(i).getCostoProductoTraspaso());
                        jsonParam.put("Cantidad", listatraspasotres.get(i).getCantidadProductoTraspaso());
                        jsonParam.put("basedatos", basedatos);


                        OutputStream outputStream = urlConnection.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
                        writer.write(jsonParam.toString());
                        writer.flush();
                        writer.close();


                        int statusCode = urlConnection.getResponseCode();
                        if (statusCode == HttpURLConnection.HTTP_OK) {
                            BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());

                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                            StringBuilder stringBuilder = new StringBuilder();

                            while ((cadena = bufferedReader.readLine()) != null)
                                stringBuilder.append(cadena);


                            JSONArray jsonArray = new JSONObject(stringBuilder.toString()).getJSONArray("edetalle");

                            // Only the first element's Mensaje is checked, and it must be exactly
                            // "200".
                            mensaje = jsonArray.getJSONObject(0).getString("Mensaje");
                            if (!mensaje.equals("200")) {
                                aux = 500;
                            }

                        } else {
                            aux = 500;
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        aux = 500;

                    } catch (JSONException e) {
                        e.printStackTrace();
                        aux = 500;
                    }
                }
            } else if (Integer.parseInt(params[1]) != 1 && Integer.parseInt(params[1]) != 2) {
                return null;
            }
            return "";
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String s) {

            // aux, not the returned string, decides the outcome; 0 matches no case and changes
            // nothing.
            switch (aux) {
                case 1:
                    spinnerAlmacen.setAdapter(almacen_adap);
                    break;
                case 2:
                    spinnerProveedor.setAdapter(proveedor_adap);
                    break;
                case 200:
                    Toast.makeText(activity, "Proceso exitoso", Toast.LENGTH_SHORT).show();
                    DialogUtils.dismissProgressDialog(activity);
                    // Success clears the shared static lists so the next entry starts empty, then
                    // finishes the hosting activity.
                    almacen_array.clear();
                    proveedor_array.clear();
                    auxlista.clear();
                    listatraspasotres.clear();
                    list_entrada.setAdapter(adaptadorProductosTraspaso);
                    getActivity().finish();
                    break;
                case 500:
                    // On failure the product list is kept, so the user can press Save again.
                    DialogUtils.dismissProgressDialog(activity);
                    Toast.makeText(activity, "Operacion Incorrecta", Toast.LENGTH_SHORT).show();

            }

            super.onPostExecute(s);
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }
    }
}
