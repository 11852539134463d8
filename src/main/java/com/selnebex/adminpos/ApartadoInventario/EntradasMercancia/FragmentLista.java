/*
 * Loads the goods-entry records for the current database from a web service and shows them in a
 * one-column list, where tapping a row offers a details screen. onCreateView starts
 * ObtenerWebService with a URL built from ActivityEntradaMercancia.basedatos and shows a progress
 * dialog. doInBackground parses the JSON into listaentrada and, in parallel, the movement
 * identifiers into listaMovimiento, then builds the adapter. onPostExecute attaches that adapter
 * and dismisses the dialog. onNoteClick relies on a row's position matching the same index in
 * listaMovimiento.
 */
package com.selnebex.adminpos.ApartadoInventario.EntradasMercancia;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.datosentradafragmentuno;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.Herramientas;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentLista extends Fragment implements AdaptadorLista.Onclick_EntradaMer {
    /**
     * Rows shown by the adapter; index i here and in listaMovimiento describe the same entry
     * because doInBackground appends to both in one loop.
     */
    private final ArrayList<datosentradafragmentuno> listaentrada = new ArrayList<>();
    private final ArrayList<String> listaMovimiento = new ArrayList<>();
    private AdaptadorLista adapter;

    private RecyclerView lista;
    private Activity activity;
    public FragmentLista() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View vista = inflater.inflate(R.layout.fragment_inventario_lista, container, false);
        activity = getActivity();
        lista = vista.findViewById(R.id.listaentrada);
        lista.setLayoutManager(new GridLayoutManager(activity,1));
        // The lists are fields of the fragment, not the view, so clearing them before the fetch
        // keeps rows from an earlier onCreateView from appearing twice.
        listaentrada.clear();
        // The second argument "1" selects the fetch branch in doInBackground; any other value
        // makes it return null.
        new ObtenerWebService().execute("https://www.pos-server.example/wbs/Select_lista_entrada.php?basedatos="+ ActivityEntradaMercancia.basedatos,"1");
        DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
        return vista;
    }
    @Override
    public void onNoteClick(final int i, final View view) {
        // The popup is anchored to the tapped row's view, and the menu item passes the movement at
        // the same position i to the details activity.
        final PopupMenu p = new PopupMenu(activity,view);
        p.getMenuInflater().inflate(R.menu.detalleslista,p.getMenu());
        p.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.Detalleslista){
                final Intent v = new Intent(activity,DetallesListaEntradaMercancia.class);
                v.putExtra("Movimiento",listaMovimiento.get(i));
                startActivity(v);
                return true;
            }
            // Returning false leaves clicks on any other menu item unhandled.
            return false;
        });
        p.show();
    }

    public class ObtenerWebService extends AsyncTask<String,Void,String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(final String... params) {
            final String cadena = params[0];
            final URL url;
            HttpURLConnection urlConnection =null;
            // params[0] is the full request URL and params[1] is the numeric mode, parsed here.
            final int tipo = Integer.parseInt(params[1]);
            if (tipo==1){
                try {
                    url = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setRequestProperty("User-Agent","Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    final int respuesta = urlConnection.getResponseCode();

                    final StringBuilder resul = new StringBuilder();
                    if (respuesta==HttpURLConnection.HTTP_OK){
                        final InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        final BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String linea;
                        // Lines are joined without separators, which is enough for JSON because
                        // newlines there are only whitespace.
                        while ((linea = reader.readLine())!=null){
                            resul.append(linea);
                        }
                        final JSONObject jsonObject = new JSONObject(resul.toString());
                        final JSONArray jsonArray = jsonObject.getJSONArray("Entrada");
                        listaMovimiento.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // The date string is split on a literal dot (escaped because split
                            // takes a regex), keeping the text before the first dot: "x.123" gives
                            // "x" and a string with no dot is kept whole. If the date is just ".",
                            // split returns an empty array and the guard below leaves value as "".
                            final String[] fecha = jsonArray.getJSONObject(i).getJSONObject("Fe").getString("date").split("\\.");
                            String value = "";
                            if (fecha.length!=0){
                                value = fecha[0];
                            }
                            System.out.println(value);

                            // Importe is read as a double and formatted through
                            // Herramientas.StringFormatterNumber; the other fields are shown as
                            // received.
                            listaentrada.add(new datosentradafragmentuno(value
                                    ,jsonArray.getJSONObject(i).getString("Almacen"),
                                    jsonArray.getJSONObject(i).getString("Proveedor"),
                                    Herramientas.StringFormatterNumber(jsonArray.getJSONObject(i).getDouble("Importe")),
                                    jsonArray.getJSONObject(i).getString("Usuario"),
                                    jsonArray.getJSONObject(i).getString("Observaciones")));
                            listaMovimiento.add(jsonArray.getJSONObject(i).getString("Movimiento"));
                        }
                        // The adapter is built on the background thread but only attached to the
                        // RecyclerView in onPostExecute, on the UI thread.
                        adapter = new AdaptadorLista(listaentrada, FragmentLista.this);
                        return "";
                    }

                } catch (final JSONException | IOException e) {
                    e.printStackTrace();
                }
                // An empty string is also returned after a non-OK response or a caught exception,
                // so onPostExecute still takes its branch and dismisses the progress dialog.
                return "";
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(final Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(final String s) {
            // An empty result means the task finished in mode 1; the current adapter is attached
            // and the dialog opened in onCreateView is closed.
            if (s.isEmpty()){
                lista.setAdapter(adapter);
                DialogUtils.dismissProgressDialog(activity);
            }
        }

        @Override
        protected void onCancelled(final String s) {
            super.onCancelled(s);
        }
    }
}
