/*
 * Shows past warehouse transfers downloaded from the server and lets the user open the details of
 * one of them. onCreateView sets up the RecyclerView and starts ObtenerWebService, which reads the
 * JSON in the background into two parallel lists. listaproduc holds the date, Origen, Almacen and
 * Usuario for display, and listaMovimientos holds each row's Entrada value. onPostExecute attaches
 * the adapter and closes the progress dialog. Tapping a row opens a popup menu whose details item
 * sends the matching Entrada to ActivityDetallesListaTraspaso.
 */
package com.selnebex.adminpos.ApartadoInventario.TraspasoAlmacen;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.datostraspasofragmentuno;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentLista extends Fragment implements AdaptadorLista.OnNoteListener {

    /**
     * Static, so the background task and other classes reach the current view, adapter and rows
     * without holding a reference to this fragment.
     */
    public static RecyclerView list_lista;
    public static AdaptadorLista adapter;
    public static ArrayList<datostraspasofragmentuno> listaproduc = new ArrayList<>();
    /**
     * Filled in step with listaproduc, so adapter position i maps to the Entrada of JSON row i.
     */
    private final ArrayList<String> listaMovimientos = new ArrayList<>();
    private Activity activity;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_traspaso_lista, container, false);

        activity = getActivity();

        list_lista = rootView.findViewById(R.id.list_lista);
        list_lista.setLayoutManager(new GridLayoutManager(activity,1));

        // Empties the shared rows before the download, so a new view shows no stale transfers
        // while it loads.
        listaproduc.clear();

        ObtenerWebService hiloconexion =new ObtenerWebService();
        // The second argument "1" is the flag doInBackground checks before doing any network work.
        hiloconexion.execute("https://api.inventario.example/wbs/Select_lista_traspaso.php?basedatos=" + ActivityTraspasoAlmacen.bd,"1");
        DialogUtils.showProgressDialog(activity,"Cargando", "Espera por favor...");

        // The adapter is created now but attached in onPostExecute, after the background task has
        // filled the list.
        adapter = new AdaptadorLista(listaproduc,this);

        return rootView;
    }

    @Override
    public void onNoteClick(int position, View view) {

        PopupMenu popupMenu = new PopupMenu(getContext(),view);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.detalleslista, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(menuItem -> {
            if (menuItem.getItemId() == R.id.Detalleslista) {
                Intent i = new Intent(activity, ActivityDetallesListaTraspaso.class);
                // Relies on listaMovimientos following the same order as the displayed rows.
                i.putExtra("Entrada", listaMovimientos.get(position)); // parametro 1
                startActivity(i);
                return true;
            }
            return false;
        });
        popupMenu.show();
    }

    /**
     * Clase para conectarse con el servidor y traer los datos en JSON
     */
    public class ObtenerWebService extends AsyncTask<String,Void,String> {
        @Override //realizar procesos en segundo plano
        protected String doInBackground(String... strings) {


            // strings[0] is the URL and strings[1] the flag; any flag other than 1 returns null
            // without connecting.
            String cadena = strings[0];
            int comprova = Integer.parseInt(strings[1]);
                if (comprova==1) {
                    URL url;
                    HttpURLConnection urlConnection;
                    BufferedReader bufferedReader;

                    try {
                        url = new URL(cadena);
                        urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                        urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                        int statusCode = urlConnection.getResponseCode();
                        StringBuilder result = new StringBuilder();

                        // Only a 200 response is parsed. Other statuses and any JSON or IO error
                        // fall through to return "", leaving both lists as this call found them.
                        if (statusCode == HttpURLConnection.HTTP_OK) {
                            //Funciona
                            BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());

                            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                            String line;

                            while ((line = bufferedReader.readLine()) != null) {
                                result.append(line);
                            }

                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd ");
                            JSONObject respuestaJSON = new JSONObject(result.toString());
                            // The value is discarded, but a response without "estado" throws
                            // JSONException here, so the lists are not cleared.
                            respuestaJSON.getString("estado");

                            JSONArray jsonArray = respuestaJSON.getJSONArray("Traspaso");

                            listaMovimientos.clear();
                            listaproduc.clear();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each row's date comes from the "date" string inside its "Fe"
                                // object.
                                String Fecha = jsonArray.getJSONObject(i).getJSONObject("Fe").getString("date");

                                // Keeps the text before the first dot, so "12:30:05.250" becomes
                                // "12:30:05". The array is empty only when the text consists of
                                // dots alone, such as ".", and that case yields "".
                                String[] CadenaFecha = Fecha.split("\\.");
                                Fecha = CadenaFecha.length != 0 ? CadenaFecha[0] : "";

                                listaproduc.add(new datostraspasofragmentuno(Fecha,
                                        jsonArray.getJSONObject(i).getString("Origen"),
                                        jsonArray.getJSONObject(i).getString("Almacen"),
                                        jsonArray.getJSONObject(i).getString("Usuario")
                                ));

                                listaMovimientos.add(jsonArray.getJSONObject(i).getString("Entrada"));
                            }

                            return "";

                        }

                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                    return "";

                }
        // Reached only when the flag is not 1.
        return null;
        }

        @Override //ejecutar procesos
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override // que pasa una vez termine el proceso
        protected void onPostExecute(String s) {

            // Attaches the adapter whether or not the download succeeded, so on failure it shows
            // whatever listaproduc holds.
            list_lista.setAdapter(adapter);
            // Closes the progress dialog opened in onCreateView.
            DialogUtils.dismissProgressDialog(activity);

        }

        @Override // recibe los avanses del dialogoallertdialog
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override // si se cancela se utiliza
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }
    }
}
