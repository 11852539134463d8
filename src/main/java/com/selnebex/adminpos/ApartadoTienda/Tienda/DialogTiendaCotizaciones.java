/*
 * Shows a dialog that lists quotations fetched from a web service and reports the picked
 * quotation's ID to the host activity. onCreateDialog inflates the layout, reads the database name
 * from the activity's intent, opens a progress dialog and starts ObtenerWebService. That task
 * POSTs the database name as JSON, fills two parallel lists from the reply off the UI thread, and
 * builds the list adapter. onPostExecute closes the progress dialog and attaches the adapter and a
 * click handler, which passes the chosen ID to the listener set in onAttach and then closes the
 * dialog. The host activity must implement DialogTiendaCotizacionesListener.
 */
package com.selnebex.adminpos.ApartadoTienda.Tienda;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.selnebex.adminpos.R;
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
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogTiendaCotizaciones extends AppCompatDialogFragment {

    /**
     * Set in onAttach, which runs before onCreateDialog, so it is ready by the time a row is
     * clicked.
     */
    private DialogTiendaCotizacionesListener listener;
    private ListView lista;
    private Button cancelar;
    private ObtenerWebService hiloconexion;
    /**
     * arrayid and arrayasunto run in parallel: index i in both lists describes the same quotation,
     * so a clicked position maps straight to its ID.
     */
    private final ArrayList<String> arrayid = new ArrayList<>();
    private final ArrayList<String> arrayasunto = new ArrayList<>();
    /**
     * Built on the background thread and attached in onPostExecute. It stays null when the request
     * fails or returns a status other than 200, which leaves the list empty.
     */
    private ArrayAdapter<String> adaptadorlista;
    /**
     * Kept so the background task can close the progress dialog and post toasts to the UI thread.
     */
    private Activity activity;
    private String basedatos;
    private String cotizacion = "";
    private final String cotizaciones = "https://www.tiendapos.example/wbs/select_cotizaciones.php";

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        activity = getActivity();
        AlertDialog.Builder dialogobulder = new AlertDialog.Builder(getActivity());
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.dialog_listacotizaciones, null);

        dialogobulder.setView(view)
                .setView(view)
                .setTitle("");

        final AlertDialog ventana = dialogobulder.create();
        ventana.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView titulo = view.findViewById(R.id.titulo);
        titulo.setText("Seleccione la cotizacion");

        // Precondition: the activity's intent must carry a "basedatos" extra, because this value
        // becomes the request body.
        basedatos = getActivity().getIntent().getExtras().getString("basedatos");

        lista = view.findViewById(R.id.listaCotizaciones);
        cancelar = view.findViewById(R.id.cancelar);
        cancelar.setOnClickListener(view1 -> getDialog().dismiss());

        //Obtener informacion
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        // The progress dialog opened just above is closed in onPostExecute and in the error
        // handlers.
        hiloconexion = new ObtenerWebService();
        // params[0] is the URL and params[1] is the database name, as doInBackground reads them.
        hiloconexion.execute(cotizaciones, basedatos);
        return ventana;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // Fails at once, with the context in the message, if the host does not implement the
            // listener.
            listener = (DialogTiendaCotizacionesListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + "Debe estar implementado DialogTiendaCotizacionesListener");
        }
    }

    public class ObtenerWebService extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs off the UI thread. On HTTP 200 it fills the two lists and the adapter, and it
         * always returns an empty string.
         */
        @Override
        protected String doInBackground(String... params) {
            URL url;
            HttpURLConnection urlConnection = null;
            String direccion = params[0];
            try {
                // Enviar POST
                url = new URL(direccion);//origen
                urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                urlConnection.setDoInput(true);//entrada
                urlConnection.setDoOutput(true);//salida
                urlConnection.setUseCaches(false);
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");
                // The JSON body is written after connect(), and getResponseCode then waits for the
                // server's reply.
                urlConnection.connect();

                JSONObject jsonParam = new JSONObject();
                jsonParam.put("basedatos", params[1]);

                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, StandardCharsets.UTF_8));
                writer.write(jsonParam.toString());
                writer.flush();
                writer.close();
                // Recibir resultado
                int respuesta = urlConnection.getResponseCode();
                StringBuilder result = new StringBuilder();

                // Any other status code leaves the lists and the adapter unchanged and shows no
                // toast.
                if (respuesta == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    // Expects a reply like
                    // {"Cotizacion":[{"ID":"7","Asunto":"...","Alias":"..."}]}. A missing key
                    // throws JSONException and leads to the error toast.
                    JSONObject jsonResponse = new JSONObject(result.toString());
                    JSONArray cotizaciones = jsonResponse.getJSONArray("Cotizacion");
                    // The lists are cleared first so that a repeated run replaces the entries
                    // instead of appending to them.
                    arrayid.clear();
                    arrayasunto.clear();
                    for (int i = 0; i < cotizaciones.length(); i++) {
                        arrayid.add(cotizaciones.getJSONObject(i).getString("ID"));
                        // Each row label shows the subject and the client on two lines.
                        arrayasunto.add("Asunto: " + cotizaciones.getJSONObject(i).getString("Asunto")
                                + "\n Cliente: " + cotizaciones.getJSONObject(i).getString("Alias"));
                    }
                    adaptadorlista = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, arrayasunto);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // A caught error still returns normally, so onPostExecute also runs and dismisses
                // the progress dialog again.
                DialogUtils.dismissProgressDialog(activity);
                // Toasts must be shown from the UI thread
                activity.runOnUiThread(() -> Toast.makeText(getContext(), "El proceso no se pudo completar", Toast.LENGTH_SHORT).show());
            } catch (IOException e) {
                e.printStackTrace();
                DialogUtils.dismissProgressDialog(activity);
                activity.runOnUiThread(() -> Toast.makeText(getContext(), "El proceso no se pudo completar", Toast.LENGTH_SHORT).show());
            } catch (JSONException e) {
                e.printStackTrace();
                DialogUtils.dismissProgressDialog(activity);
                activity.runOnUiThread(() -> Toast.makeText(getContext(), "El proceso no se pudo completar", Toast.LENGTH_SHORT).show());
            }
            return "";
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread, so the ListView can be updated here.
            DialogUtils.dismissProgressDialog(activity);

            lista.setAdapter(adaptadorlista);

            lista.setOnItemClickListener((adapterView, view, i, l) -> {
                // Position i indexes arrayid directly because the adapter shows arrayasunto in the
                // same order.
                cotizacion = arrayid.get(i);
                listener.cotizacionId(cotizacion);
                getDialog().dismiss();
            });
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }
    }

    public interface DialogTiendaCotizacionesListener {
        /**
         * Receives the selected quotation's ID string just before the dialog closes.
         */
        void cotizacionId(String Id);
    }
}
