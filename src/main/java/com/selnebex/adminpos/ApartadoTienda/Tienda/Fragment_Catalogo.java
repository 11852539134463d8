/*
 * Shows the store catalog screen and hands its product list and pay button to other classes
 * through static fields; a tap on the button selects the third tab of ActivityTienda. The inner
 * AsyncTask runs in three steps. In the background it posts a JSON body holding a user value to
 * the URL in its first parameter. It then reads the Estado values of the reply's Producto array.
 * Back on the UI thread, it asks the user whether to open a register when the state is 1.
 */
package com.selnebex.adminpos.ApartadoTienda.Tienda;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.Caja;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Catalogo extends Fragment {

    /**
     * Static, so each onCreateView call replaces it with the list view of the latest inflated
     * layout.
     */
    public static RecyclerView myrv;

    /**
     * RecyclerViewAdapter shows, animates and relabels this button with the running total through
     * this static field, so a tap there needs onCreateView to have run first.
     */
    public static Button widget;
    /**
     * Captured in onCreateView; the task uses it for toasts, dialogs and finish, so the task
     * should only run once the view exists.
     */
    private Activity activity;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_catalogo, container, false);

        activity = getActivity();
        widget =  view.findViewById(R.id.widget);
        myrv = view.findViewById(R.id.recyclerview_id);
        // getTabAt returns null for a missing index, so tabLayout must already hold at least three
        // tabs.
        widget.setOnClickListener(v -> {
                ActivityTienda.tabLayout.getTabAt(2).select();
        });
        return view;
    }
    /**
     * Inner (non-static) so it can reach the fragment's activity and fragment manager; params are
     * the URL, an option code and the user value.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {

        /**
         * Each array element overwrites it, so it ends as the last element's Estado; it stays 0
         * when the array is empty or no reply was parsed.
         */
        int estado;
        /**
         * Set to 2 only after a 200 reply is parsed; onPostExecute uses it to tell a parsed reply
         * from a failed one.
         */
        int opc;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String cadena = params[0];
            URL url = null;

            // params[1] is parsed outside the try, so a non-numeric code throws
            // NumberFormatException, which the catch below does not handle; only code 2 sends a
            // request.
            if(Integer.parseInt(params[1]) ==2){
                try {
                    url = new URL(cadena);
                    HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setDoInput(true);
                    // With output enabled, HttpURLConnection sends the body as a POST once
                    // getOutputStream is called.
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setRequestProperty("Content-Type","application/json");
                    connection.setRequestProperty("Accept","application/json");

                    connection.connect();

                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("usuario",  params[2]);   //usuario

                    OutputStream os = connection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();

                    // Waits for the server; any code other than 200 leaves opc and estado as they
                    // were and still returns an empty string.
                    int respuesta = connection.getResponseCode();

                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        String line;
                        BufferedReader br=new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        while ((line=br.readLine()) != null) {
                            result.append(line);
                        }

                        //Response
                        JSONObject respuestaJSON = new JSONObject(result.toString());   //Convertir string a objeto Json
                        //Aqui extraemos el valor del objeto  Json
                        JSONArray idResults = respuestaJSON.getJSONArray("Producto");
                        opc = 2;

                        for(int i = 0; i < idResults.length(); i++) {
                            estado = idResults.getJSONObject(i).getInt("Estado"); //Obtener informacion por su nombre
                        }

                            /*
                            1 El usuario no tiene caja abierta
                            2 El usuario tiene caja abierta
                             */

                    }

                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    // Any IO or JSON failure dismisses the progress dialog and still falls through
                    // to the empty-string return.
                    DialogUtils.dismissProgressDialog(activity);
                }
                // An empty string tells onPostExecute there is no error text to toast.
                return "";
            }else{
                return null;
            }
        }

        @Override
        protected void onPostExecute(String region) {
            //obtener datos del webService

            if (!region.isEmpty()){
                //Error en la conexion
                Toast.makeText(activity, region, Toast.LENGTH_SHORT).show();
            }else{
                // When no reply was parsed, only the progress dialog is dismissed; a parsed state
                // other than 1 does nothing.
                if(opc ==2){
                    if(estado == 1){
                        //Abrir el fragmento "Abrir Caja"

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        // Not cancelable, so the user must answer: Si opens the Caja dialog, No
                        // closes the activity.
                        builder.setMessage("No existe caja abierta!. \n" + "¿Desea abrir caja?")
                                .setCancelable(false).setPositiveButton("Si", (dialog, id) -> {
                            // Diálogo para abrir caja
                            Bundle datosAEnviar = new Bundle();
                            datosAEnviar.putString("titulo", "ABRIR CAJA");
                            // Caja receives the title and opc 1 as its arguments.
                            datosAEnviar.putInt("opc",  1);

                            Caja newCampo = new Caja();
                            // Back presses and outside taps do not dismiss the register dialog.
                            newCampo.setCancelable(false);

                            newCampo.setArguments(datosAEnviar);
                            newCampo.show(getFragmentManager(), "Caja");

                        }).setNegativeButton("No", (dialog, id) -> {
                            activity.finish();
                        });

                        AlertDialog alert = builder.create();
                        alert.show();

                    }
                }else{
                    DialogUtils.dismissProgressDialog(activity);
                }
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
