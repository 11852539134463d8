/*
 * Lists the products that can be transferred and opens DialogCantidadTraspaso for the tapped one.
 * onCreateView and each swipe-to-refresh start a new ObtenerWebService. That task downloads the
 * product JSON in the background into a private list and formats Costo, IVA and IEPS with
 * Herramientas.StringFormatterNumber. onPostExecute then copies that list into the static
 * listaproducto held by the adapter, attaches the adapter, and hides the progress dialog and,
 * after a swipe, the refresh spinner. The verificar field records that a swipe has happened.
 */
package com.selnebex.adminpos.ApartadoInventario.TraspasoAlmacen;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.datosdelproducto;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.Herramientas;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentProducto extends Fragment implements AdaptadorProducto.OnNoteListener {

    public static RecyclerView list_prod;
    public static AdaptadorProducto adapter;

    /**
     * Static and held by the adapter; onPostExecute clears and refills this same list.
     */
    public static ArrayList<datosdelproducto> listaproducto = new ArrayList<>();

    private SwipeRefreshLayout swip;
    private ObtenerWebService hiloconexion;

    /**
     * The basedatos query parameter is appended from ActivityTraspasoAlmacen.bd on each request.
     */
    private final String GET_Activos = "https://api.inventario.example/wbs/select_Productos_Entradas.php";
    private Activity activity;

    /**
     * Counts the rows parsed by the latest successful download. It is reset in onCreateView and
     * again before each parse on the background thread.
     */
    private int acumiteracion;
    private int contar = 0;
    /**
     * Set to 2 by the first swipe and never reset, so from then on every completed load calls
     * setRefreshing(false).
     */
    private int verificar = 0;
    public static int checador = 0;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_traspaso__productos, container, false);
        activity = getActivity();
        acumiteracion = 0;

        list_prod = rootView.findViewById(R.id.list_prod);
        swip = rootView.findViewById(R.id.swiptraspasoproducto);
        list_prod.setLayoutManager(new GridLayoutManager(activity,1));
        listaproducto.clear();

        hiloconexion =new ObtenerWebService();
        hiloconexion.execute(GET_Activos+"?basedatos="+ ActivityTraspasoAlmacen.bd,"1");
        DialogUtils.showProgressDialog(activity,"Cargando", "Espera por favor...");

        // Whichever branch runs, the next line sets contar to 0; only doInBackground later changes
        // it, to 3 after a successful parse.
        if (contar == 0) {
            contar = contar + 1;
        } else {
            contar = 0;
        }
        contar = 0;

        adapter =new AdaptadorProducto(listaproducto, this);

        // Each refresh creates a new task because an AsyncTask instance can be executed only once.
        swip.setOnRefreshListener(() -> {
            hiloconexion = new ObtenerWebService();
            hiloconexion.execute(GET_Activos+"?basedatos="+ ActivityTraspasoAlmacen.bd,"1");
            DialogUtils.showProgressDialog(activity,"Cargando", "Espera por favor...");
            verificar = 2;
        });

        return rootView;
    }

    @Override
    public void onNoteClick(int position) {
        // The position indexes listaproducto, the same list the adapter displays, so the dialog
        // receives the fields of the tapped row.
        DialogCantidadTraspaso dialog = new DialogCantidadTraspaso(listaproducto.get(position).getID(),listaproducto.get(position).getNomProductos(),listaproducto.get(position).getCostos(),listaproducto.get(position).getIvas(),listaproducto.get(position).getIepsp());
        dialog.show(getFragmentManager(),"Cantidad_traspaso");
    }

    /**
     * Clase para conectarse con el servidor y traer los datos en JSON
     */
    public class ObtenerWebService extends AsyncTask<String,Void,String> {
        /**
         * Written on the background thread and read in onPostExecute on the UI thread. It stays
         * null unless a response with a "Producto" array was parsed.
         */
        private ArrayList<datosdelproducto> nuevos;

        @Override //realizar procesos en segundo plano
        protected String doInBackground(String... strings) {

            String cadena = strings[0];
            // Any flag other than 1 skips the network and returns null.
            int comprova = Integer.parseInt(strings[1]);

            if (comprova == 1) {
                URL url;
                HttpURLConnection urlConnection;
                BufferedReader bufferedReader;

                try {
                    url = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int statusCode = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        //Funciona
                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());

                        bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                        String line;

                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line);
                        }

                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        // A missing "Producto" array throws JSONException here, which reaches the
                        // catch with nuevos still null.
                        JSONArray jsonArray = respuestaJSON.getJSONArray("Producto");

                        // Replaced on the UI thread only after the "Producto" array was read, so a
                        // response without it leaves the previous products in place.
                        ArrayList<datosdelproducto> cargados = new ArrayList<>();
                        acumiteracion = 0;

                        for (int i = 0; i < jsonArray.length(); i++) {
                            acumiteracion++;
                            cargados.add(new datosdelproducto(
                                    jsonArray.getJSONObject(i).getString("ID"),
                                    jsonArray.getJSONObject(i).getString("Descripcion"),
                                    Herramientas.StringFormatterNumber(jsonArray.getJSONObject(i).getString("Costo")),
                                    Herramientas.StringFormatterNumber(jsonArray.getJSONObject(i).getString("IVA")),
                                    Herramientas.StringFormatterNumber(jsonArray.getJSONObject(i).getString("IEPS"))
                            ));
                        }
                        nuevos = cargados;
                        // Reached only after a full parse.
                        contar = 3;
                        return "";

                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                // Failed statuses and caught errors also return "", so onPostExecute still hides
                // the progress dialog and spinner.
                return "";

            }
        return null;
        }

        @Override //ejecutar procesos
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override // que pasa una vez termine el proceso
        protected void onPostExecute(String s) {
            // A non-empty result would be shown as a toast and skip the list update. The network
            // path of doInBackground returns only "", so its loads take the else branch.
            if (!s.isEmpty()) {
                Toast.makeText(activity,s,Toast.LENGTH_SHORT).show();
            } else {

                // The spinner is stopped only once a swipe has set verificar.
                if (verificar == 2) {
                    swip.setRefreshing(false);
                }
                if (nuevos != null) {
                    listaproducto.clear();
                    listaproducto.addAll(nuevos);
                }
                // Reattaching makes the list redraw with the replaced contents.
                list_prod.setAdapter(adapter);
                // Closes the progress dialog opened by onCreateView or by the refresh listener.
                DialogUtils.dismissProgressDialog(activity);
            }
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
