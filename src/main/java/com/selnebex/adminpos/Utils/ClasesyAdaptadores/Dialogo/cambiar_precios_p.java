/*
 * Changes the unit price of one cart line in Fragment_Carrito's shared static list. The line's
 * data comes from the fragment arguments, and an AsyncTask posts the product id to the server to
 * fetch its alternative prices. Those prices are listed, and tapping one copies it into the price
 * field. Accept replaces the entry at the given position with a new Carrito built from the entered
 * price and the stored quantity. It then calls the listener, which must have been set through
 * setDialogoCambiarPreciosListener beforehand.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.selnebex.adminpos.ApartadoTienda.Tienda.Carrito;
import com.selnebex.adminpos.ApartadoTienda.Tienda.Fragment_Carrito;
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
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cambiar_precios_p extends DialogFragment {

    private Activity activity;
    private ListView listaP;
    private EditText precio;
    private DialogoCambiarPreciosListener listener;

    /**
     * Filled by the background task and wrapped by the adapter; the item-click handler reads
     * prices from it by row index.
     */
    private final ArrayList<String> lista = new ArrayList<>();
    private ArrayAdapter adapter;
    private String ruta = "";
    private String descripcion;
    private double iva, ieps;
    private int id_2;
    /**
     * Index of the edited row in Fragment_Carrito.lstCarrito; it is read from "posi", which
     * defaults to 2 when absent.
     */
    private int position;
    /**
     * Quantity kept as text and parsed back to a number on accept; a missing "cantidad" becomes
     * "1.0".
     */
    private String CantidadET;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        activity = getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.cambiar_preciosp, null);

        listaP = view.findViewById(R.id.listacambiarP);
        precio = view.findViewById(R.id.preciomm);
        Button aceptar = view.findViewById(R.id.aceptarcambiar);
        Button cancelar = view.findViewById(R.id.cancelarcambiarP);
        TextView titulo = view.findViewById(R.id.titulo);
        titulo.setText("Cambiar Precios");

        // Copies the formatted price string into the field, where the accept handler parses it.
        listaP.setOnItemClickListener((parent, view1, position2, id1) -> precio.setText(lista.get(position2)));
        cancelar.setOnClickListener(v -> cambiar_precios_p.this.getDialog().cancel());

        ruta = getArguments().getString("img");
        descripcion = getArguments().getString("descripcion");
        precio.setText(getArguments().getString("precio") );
        iva = getArguments().getDouble("iva");
        ieps = getArguments().getDouble("ieps");
        CantidadET = String.valueOf(getArguments().getDouble("cantidad", 1));
        id_2 = getArguments().getInt("id");
        position = getArguments().getInt("posi", 2);

        // Parameters are the URL, the mode "1" that selects the POST branch in doInBackground, and
        // the product id as a string.
        new ObtenerWebService().execute("https://www.pos-server.example/wbs/buscar_varios_precios.php", "1", id_2+"");

        aceptar.setOnClickListener(v -> {

            // Example: price 12.5 and quantity "2.0" give a Carrito with price "12.5" and total
            // "$25.0".
            double pre = Herramientas.StringParseToDouble(Herramientas.getTextET(precio));
            double cant = Herramientas.StringParseToDouble(CantidadET);

            // Eliminar Item de la Lista
            Fragment_Carrito.lstCarrito.remove(position);
            Fragment_Carrito.myAdapter.notifyItemRemoved(position);

            // Agregar Item a la lista
            Fragment_Carrito.lstCarrito.add(position, new Carrito(descripcion, pre+"",cant,ruta, "$" + (pre * cant), id_2, iva, ieps));
            Fragment_Carrito.myAdapter.notifyItemInserted(position);
            Fragment_Carrito.myAdapter.notifyDataSetChanged();

            // Called only after the cart list already holds the new entry.
            listener.ActualizarCambiarPrecios();
            getDialog().dismiss();
        });

        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    } // onCreadeDialog

    public interface DialogoCambiarPreciosListener {
        void ActualizarCambiarPrecios();
    }

    public void setDialogoCambiarPreciosListener(DialogoCambiarPreciosListener listener) {
        this.listener = listener;
    }

    /**
     * An inner, non-static class so it can fill lista and adapter and reach listaP.
     */
    public class ObtenerWebService extends AsyncTask<String,Void,String > {

        @Override
        protected void onPreExecute () {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String cadena = params [0];
            InputStream inputStream;

            // Only mode 1 makes the request; any other mode returns null without touching the
            // network.
            if (Integer.parseInt(params[1]) == 1) {
                try {
                    URL url = new URL(cadena);
                    HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Accept", "application/json");
                    connection.connect();

                    JSONObject jsonObject = new JSONObject();

                    // The body is a JSON object whose "id" is the id string given as the third
                    // parameter.
                    jsonObject.put("id", params[2]);

                    OutputStream outputStream = connection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
                    writer.write(jsonObject.toString());
                    writer.flush();
                    writer.close();

                    int statusCode = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    // For any status other than 200, lista and adapter keep their previous values,
                    // and on the first run adapter is still null when onPostExecute attaches it.
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        inputStream = new BufferedInputStream(connection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                        String line;
                        while ((line = bufferedReader.readLine()) != null) result.append(line);

                        JSONObject jsonObject2 = new JSONObject(result.toString());
                        JSONArray jsonArray = jsonObject2.getJSONArray("Precios");

                        lista.clear();

                        // Each returned record adds four rows, Precio1 to Precio4, each formatted
                        // by Herramientas.StringFormatterMoney; two records give eight rows.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            lista.add(Herramientas.StringFormatterMoney(jsonArray.getJSONObject(i).getString("Precio1")));
                            lista.add(Herramientas.StringFormatterMoney(jsonArray.getJSONObject(i).getString("Precio2")));
                            lista.add(Herramientas.StringFormatterMoney(jsonArray.getJSONObject(i).getString("Precio3")));
                            lista.add(Herramientas.StringFormatterMoney(jsonArray.getJSONObject(i).getString("Precio4")));
                        }

                        // The adapter is created here in the background but attached to the
                        // ListView only in onPostExecute, on the main thread.
                        adapter = new ArrayAdapter<String>(activity,
                                android.R.layout.simple_list_item_1, lista);

                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }

                // Mode 1 returns "" even after an exception; onPostExecute ignores this value.
                return "";
            }

            return null;
        }

        @Override
        protected void onPostExecute(String aVoid) {
            // Attaches whatever adapter the task left, so a failed request leaves the list with
            // the previous adapter or none at all.
            listaP.setAdapter (adapter);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onCancelled(String aVoid) {
            super.onCancelled(aVoid);

        }

    } // class ObtenerWebService

} // class cambiar_precios_p
