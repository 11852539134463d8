/*
 * Builds and saves a transfer of goods between two warehouses, showing folio, date, user, notes,
 * origin and destination spinners, the chosen products and their total. On creation one
 * ObtenerWebService task loads the warehouse list into both spinners. Save starts another task
 * that posts a header record and then one detail record per row of the static listatraspasotres,
 * using the entry ID that the header call returned. On full success the shared static lists and
 * totals are cleared and the screen is closed; tapping a row asks whether to remove it and then
 * recomputes the total.
 */
package com.selnebex.adminpos.ApartadoInventario.TraspasoAlmacen;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import com.google.android.material.textfield.TextInputEditText;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Traspaso_Traspaso extends Fragment implements AdapterTraspasoFragmentTres.OnNoteListener {
    /**
     * Static list of products chosen for the transfer; the adapter displays it, the detail loop in
     * doInBackground sends it, and it is cleared only after a fully successful save.
     */
    public static ArrayList<datostraspasofragmenttres> listatraspasotres = new ArrayList<>();
    View view;
    TextInputEditText edtFecha, edtUsuario, edtObservaciones, edtFolio  ;
    Spinner spinnerDestino, spinnerOrigen;
    public static RecyclerView lista;
    public static AdapterTraspasoFragmentTres adaptadorListaTraspaso;
    public static Button btnGuardar;
    public static EditText edtTotal;
    String producselec,user,basedatos;
    /**
     * Warehouse IDs, in the same order as the spinner labels, so a spinner position maps straight
     * to an ID.
     */
    ArrayList<String> almacen_array = new ArrayList<>();
    /**
     * Static lists recreated empty each time the view is built and cleared after a successful
     * save.
     */
    public static ArrayList<String> can,pre,idProducto;
    int posit;
    ObtenerWebService hiloconexion;
    /**
     * Static running figures; quitotal is written to the total field before a removal, and all
     * three are zeroed on success.
     */
    public static double quicantidad,quiprecio,quitotal;
    /**
     * Set on the UI thread when Save is clicked, before the task starts, and read by the detail
     * loop in the background.
     */
    String posorigen="";
    String posDestino="";
    /**
     * title and subtitle are ignored, and the arguments bundle stays empty.
     */
    public static Traspaso_Traspaso newInstance(String title, String subtitle){
        Traspaso_Traspaso fragment = new Traspaso_Traspaso();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    String GET_Activos = "https://api.almacen.example/wbs/select_almacenes.php";
    /**
     * Receives the transfer header; POS_ENVIO_DETALLE then receives one post per product row.
     */
    String POST_ENVIO = "https://api.almacen.example/wbs/insertarTraspasoMercancia.php";
    String POS_ENVIO_DETALLE = "https://api.almacen.example/wbs/insertarTraspasoMercanciaDetalles.php";
    public static ArrayList<String>acumnom = new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_traspaso__traspaso, container, false);
        edtFolio = view.findViewById(R.id.edtFolio);
        edtFecha = view.findViewById(R.id.edtFecha);
        edtUsuario = view.findViewById(R.id.edtUsuario);
        edtObservaciones = view.findViewById(R.id.edtObservaciones);
        spinnerDestino = view.findViewById(R.id.spinnerDestino);
        spinnerOrigen = view.findViewById(R.id.spinnerOrigen);
        lista = (RecyclerView)view.findViewById(R.id.listast);
        edtTotal = (EditText)view.findViewById(R.id.ediTotal);
        btnGuardar = (Button)view.findViewById(R.id.btnGuardar);
        lista.setLayoutManager(new GridLayoutManager(getActivity(),1));
        acumnom.clear();
        // The database name is captured once here and sent with both the header and the detail
        // posts.
        basedatos = ActivityTraspasoAlmacen.bd;
        idProducto = new ArrayList<>();
        can = new ArrayList<>();
        pre = new ArrayList<>();

        user = ActivityTraspasoAlmacen.Usuario;
        edtUsuario.setText(user);
        Date myDate = Calendar.getInstance().getTime();
        // Hours and minutes followed by year-month-day; the value is only displayed and is not
        // part of the saved data.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm yyyy-MM-dd");
        String dateToStr = sdf.format(myDate);
        edtFecha.setText(dateToStr);
        hiloconexion = new Traspaso_Traspaso.ObtenerWebService();
        // Mode "1" loads the warehouses; the spinners get their adapter in onPostExecute.
        hiloconexion.execute(GET_Activos + "?basedatos=" + ActivityTraspasoAlmacen.bd, "1");
        // The adapter keeps a reference to the static list, so rows that other code adds to
        // listatraspasotres show up here.
        adaptadorListaTraspaso = new AdapterTraspasoFragmentTres(listatraspasotres, this);
        lista.setAdapter(adaptadorListaTraspaso);
        btnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hiloconexion = new Traspaso_Traspaso.ObtenerWebService();
                // Before the warehouse load has set the spinner adapters, the selected position is
                // -1, so nothing is sent. Both spinners share one adapter built from the same order as
                // almacen_array, which keeps the positions aligned.
                if (spinnerOrigen.getSelectedItemPosition() < 0 || spinnerDestino.getSelectedItemPosition() < 0) {
                    return;
                }
                posorigen = almacen_array.get(spinnerOrigen.getSelectedItemPosition());
                posDestino = almacen_array.get(spinnerDestino.getSelectedItemPosition());
                // Arguments after the mode map in order to params[2] to params[8]: folio, total
                // text, origin ID, destination ID, notes, user and database.
                hiloconexion.execute(POST_ENVIO, "2", edtFolio.getText().toString(),edtTotal.getText().toString(),posorigen,posDestino,edtObservaciones.getText().toString(),user,basedatos);
            }
        });

        return view;
    }

    @Override
    public void onNoteClick(int position) {
        // The listener below uses the position parameter it captures rather than posit.
        posit = position;
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage("¿Seguro que deseas eliminar " + listatraspasotres.get(position).getNombreProductoTraspaso() + " de la lista?")
                    .setCancelable(false)
                    .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                        @SuppressLint("DefaultLocale")
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            edtTotal.setText(String.format("%.4f", quitotal));
                            // Removes by the position captured when the dialog was built.
                            listatraspasotres.remove(position);
                            Double tot = 0.0;
                            Double aus = 0.0;
                            // Recomputes the total as the sum of cost times quantity of the
                            // remaining rows; for example, rows of 10.50 x 2 and 3.00 x 1 give
                            // 24.00, and an empty list leaves 0.0.
                            for (int i = 0; i < listatraspasotres.size(); i++) {
                                aus =aus+(Double.parseDouble(listatraspasotres.get(i).getCostoProductoTraspaso()) * Double.parseDouble(listatraspasotres.get(i).getCantidadProductoTraspaso()));
                                tot = aus+ 0.00;
                            }
                            // Setting the adapter again redraws the list without the removed row.
                            lista.setAdapter(adaptadorListaTraspaso);
                            // Locale.US forces a dot as the decimal separator, whatever the device
                            // locale.
                            edtTotal.setText(String.format(Locale.US, "%.2f", tot));
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.setTitle("ALERTA");
            alert.show();




    }

    /**
     * Mode "1" loads the warehouse list; mode "2" posts the header, then each detail. The outcome
     * is passed through the field aux, not the returned string.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        /**
         * Becomes 2 only when the header post returned 200 and its "entrada" array parsed, which
         * unlocks the detail loop.
         */
        int opcc = 0;
        /**
         * Result codes read in onPostExecute: 1 means warehouses loaded, 200 means every detail
         * reply said "200", and 500 means the header was not 200 or a detail failed or said
         * something else. Left at 0, nothing is shown.
         */
        int aux;
        ArrayList<String>general;
        ArrayAdapter<String>almacen_adap;
        /**
         * Entry ID returned by the header call and sent with every detail post.
         */
        String identrada= "";
        String mensaje= "";
        @Override
        protected String doInBackground(String... params) {
            String cadena = params[0];
            URL url = null; // Url de donde queremos obtener información
            if (Integer.parseInt(params[1]) == 1) {
                try {
                    url = new URL(cadena);
                    HttpURLConnection conection = (HttpURLConnection)
                            FirebasePerfUrlConnection.instrument(url.openConnection());
                    conection.setRequestProperty("User-Agent", "Mozilla/5.0" +
                            " (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = conection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(conection.getInputStream());  // preparo la cadena de entrada
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in)); // la introduzco en un BufferedReader
                        String line; // el JSONObject necesita un String
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        respuestaJSON.getString("estado");   // estado es el nombre del campo en el JSON
                        JSONArray productosJSON = respuestaJSON.getJSONArray("Producto");

                        general  = new ArrayList<>();
                        for (int i = 0; i < productosJSON.length(); i++) {
                            // Appends to almacen_array without clearing it, in the same order as
                            // the labels in general.
                            almacen_array.add(productosJSON.getJSONObject(i).getString("ID"));
                            general.add(productosJSON.getJSONObject(i).getString("Descripcion"));
                        }
                        // The adapter is built in the background and attached to both spinners in
                        // onPostExecute.
                        almacen_adap = new ArrayAdapter<String>(getActivity().getApplicationContext(), R.layout.spinner_new_adap, general);
                        aux = 1;
                        return "";
                    }

                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return "";
            }
            else if(Integer.parseInt(params[1]) == 2){
                try {
                    url = new URL(cadena);
                    HttpURLConnection urlConnection = (HttpURLConnection)
                            FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");

                    // The request is written only after connect; getResponseCode below then sends
                    // it and waits for the reply.
                    urlConnection.connect();
                    JSONObject jsonParam = new JSONObject();

                    // Entrada carries the folio typed by the user, and Importe carries the total
                    // field's text as it is.
                    jsonParam.put("Entrada", params[2]);
                    jsonParam.put("Importe", params[3]);
                    jsonParam.put("Origen", params[4]);
                    jsonParam.put("Almacen", params[5]);
                    jsonParam.put("Observaciones", params[6]);
                    jsonParam.put("Usuario", params[7]);
                    jsonParam.put("basedatos", params[8]);

                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(jsonParam.toString());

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

                        // When the array holds several objects, the last one's Entrada wins; an
                        // empty array leaves identrada at its initial value.
                        JSONArray requestJSON = respuestaJSON.getJSONArray("entrada");
                        opcc = 2;
                        for (int i = 0; i < requestJSON.length(); i++) {
                            identrada = requestJSON.getJSONObject(i).getString("Entrada");
                        }
                    }
                    else {
                        aux = 500;
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // After a header failure opcc stays 0, so no detail is sent and aux stays 500 or 0.
            if (opcc == 2) {
                for (int i = 0; i < listatraspasotres.size(); i++) {
                    // aux is set to 500 before each attempt, so an exception or a non-200 reply
                    // leaves that item marked as failed; previo carries earlier failures forward.
                    int previo = aux;
                    aux = 500;
                    try {
                        url = new URL(POS_ENVIO_DETALLE);
                        HttpURLConnection urlConnection = (HttpURLConnection)
                                FirebasePerfUrlConnection.instrument(url.openConnection());
                        urlConnection.setDoInput(true);
                        urlConnection.setDoOutput(true);
                        urlConnection.setUseCaches(false);
                        urlConnection.setRequestProperty("Content-Type", "application/json");
                        urlConnection.setRequestProperty("Accept", "application/json");

                        urlConnection.connect();
                        JSONObject jsonParam = new JSONObject();

                        // Every detail repeats the same entry ID and warehouses and differs only
                        // in product, quantity and cost.
                        jsonParam.put("Entrada", identrada);
                        jsonParam.put("Origen", posorigen);
                        jsonParam.put("Almacen", posDestino);
                        jsonParam.put("Producto", listatraspasotres.get(i).getID());
                        jsonParam.put("Cantidad", listatraspasotres.get(i).getCantidadProductoTraspaso());
                        jsonParam.put("Importe", listatraspasotres.get(i).getCostoProductoTraspaso());
                        jsonParam.put("basedatos", basedatos);

                        OutputStream os = urlConnection.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(
                                new OutputStreamWriter(os, "UTF-8"));
                        writer.write(jsonParam.toString());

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

                            JSONArray requestJSON = respuestaJSON.getJSONArray("mensaje");
                            // Only the first element of the "mensaje" array is read.
                            mensaje = requestJSON.getJSONObject(0).getString("Mensaje");
                            // aux stays 500 once any item has failed, so 200 is reported only
                            // when every detail succeeded.
                            if(mensaje.equals("200")){
                                // For example, replies of "200", "error", "200" give 200, then
                                // 500, then 500, because the third reply sees previo set to 500.
                                aux = previo == 500 ? 500 : 200;
                            }
                            else{
                                aux = 500;
                            }
                        }

                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Returns null in every case, and onPostExecute acts only on aux.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            switch (aux){
                case 1:
                    // Both spinners share one adapter, so the same position refers to the same
                    // warehouse ID in almacen_array.
                    spinnerOrigen.setAdapter(almacen_adap);
                    spinnerDestino.setAdapter(almacen_adap);
                    break;
                case 200:
                    Toast.makeText(getActivity().getApplicationContext(), "Proceso Exitoso", Toast.LENGTH_SHORT).show();
                    // Clears the shared static state so that the next transfer starts empty.
                    idProducto.clear();
                    can.clear();
                    pre.clear();
                    quicantidad = 0.0;
                    quiprecio = 0.0;
                    quitotal = 0.0;
                    quitotal = 0.0;
                    listatraspasotres.clear();
                    lista.setAdapter(adaptadorListaTraspaso);
                    // Closes the screen once the transfer has been saved.
                    getActivity().onBackPressed();
                    break;
                case 500:
                    Toast.makeText(getActivity().getApplicationContext(), "Operación incorrecta", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(getActivity().getApplicationContext(), s, Toast.LENGTH_SHORT).show();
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
