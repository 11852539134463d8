/*
 * Loads the product catalogue for a warehouse transfer from a web service and shows it in a
 * one-column list; tapping a row opens a Cantidad_traspaso dialog with that product's ID, name,
 * cost, IVA and IEPS. The list is fetched when the view is created and again on swipe-to-refresh,
 * each time by a fresh ObtenerWebService task, with barra showing a progress dialog that
 * onPostExecute dismisses. Rows are parsed into a separate list in the background and copied into
 * the static listaproducto on the UI thread, the same list the adapter and onNoteClick read.
 */
package com.selnebex.adminpos.ApartadoInventario.TraspasoAlmacen;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selnebex.adminpos.ClasesyAdaptadores.AdaptadorTraspasoProducto;
import com.selnebex.adminpos.ClasesyAdaptadores.datosdelproducto;
import com.selnebex.adminpos.Dialogo.Cantidad_traspaso;
import com.selnebex.adminpos.R;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Traspaso_Productos extends Fragment implements AdaptadorTraspasoProducto.OnNoteListener {
    View view;
    /**
     * Static, so every instance of this fragment shares one RecyclerView, adapter and product
     * list.
     */
    public static RecyclerView list_prod;
    public static AdaptadorTraspasoProducto adapter;
    ObtenerWebService hiloconexion;
    ProgressDialog progress;
    SwipeRefreshLayout swip;
    int contar =0;
    /**
     * The adapter keeps a reference to this list, so it is changed in place with clear and addAll
     * and never reassigned, or the adapter would keep showing the old rows.
     */
    public static ArrayList<datosdelproducto> listaproducto = new ArrayList<>();
    public static int checador = 0;
    /**
     * The database name from ActivityTraspasoAlmacen.bd is appended as the basedatos query
     * parameter on every request.
     */
    String GET_Activos = "https://api.almacen.example/wbs/select_Productos_Entradas.php";
    /**
     * Set to 2 by swipe-to-refresh so that onPostExecute stops the refresh spinner; it is never
     * reset, so later loads also call setRefreshing(false).
     */
    int verificar =0;
    int acumiteracion;
    /**
     * title and subtitle are ignored, and the arguments bundle stays empty.
     */
    public static Traspaso_Productos newInstance(String title, String subtitle){
        Traspaso_Productos fragment = new Traspaso_Productos();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_traspaso__productos, container, false);
        acumiteracion = 0;
        // Clears the shared static list so that rows from an earlier view are not shown while the
        // new request runs.
        listaproducto.clear();
        hiloconexion = new  ObtenerWebService();
        // The second argument "1" selects the only request mode that doInBackground handles; any
        // other value makes it return null.
        hiloconexion.execute( GET_Activos+"?basedatos="+ActivityTraspasoAlmacen.bd,"1");
        // The dialog is created after execute, but onPostExecute runs on the UI thread only after
        // onCreateView returns, so progress is already set when it is dismissed.
        barra();
        list_prod = (RecyclerView) view.findViewById(R.id.list_prod);
        swip = (SwipeRefreshLayout) view.findViewById(R.id.swiptraspasoproducto);
        list_prod.setLayoutManager(new GridLayoutManager(getActivity(),1));
        while (contar <= 0 ){
            contar ++;
            }
            contar = 0;
        // The adapter is created here but is attached to list_prod only in onPostExecute, after
        // the first load finishes.
        adapter = new AdaptadorTraspasoProducto(listaproducto,this);
        swip.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // An AsyncTask instance can run only once, so each refresh builds a new task.
                hiloconexion = new  ObtenerWebService();
                hiloconexion.execute( GET_Activos+"?basedatos="+ActivityTraspasoAlmacen.bd,"1");
                barra();
                verificar = 2;
            }
        });
        return view;
    }

    @Override
    public void onNoteClick(int position) {
        // position indexes listaproducto directly, the same list the adapter displays, so the two
        // stay in step.
        new Cantidad_traspaso(
                listaproducto.get(position).getID(),
                listaproducto.get(position).getNomProductos(),
                listaproducto.get(position).getCostos(),
                listaproducto.get(position).getIvas(),
                listaproducto.get(position).getIepsp()).show(getFragmentManager(), "Cantidad_traspaso");
    }
    /**
     * Fetches the product JSON off the UI thread, builds a new list into nuevos, and on the UI
     * thread replaces the shared list, refreshes the adapter and dismisses the progress dialog.
     */
    public class ObtenerWebService extends AsyncTask<String,Void,String> {
        /**
         * Stays null unless the whole response parses; onPostExecute checks this before touching
         * the shared list.
         */
        ArrayList<datosdelproducto> nuevos;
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
                    // A response other than 200 skips parsing and falls through to return "" with
                    // nuevos still null.
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(conection.getInputStream());  // preparo la cadena de entrada
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in)); // la introduzco en un BufferedReader
                        String line; // el JSONObject necesita un String
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        // The value is discarded, but the call throws JSONException if "estado" is
                        // missing, which abandons the parse.
                        respuestaJSON.getString("estado");   // estado es el nombre del campo en el JSON
                        JSONArray productosJSON = respuestaJSON.getJSONArray("Producto");

                        // Built apart and swapped in on the UI thread only after the response
                        // has parsed, so a failed request leaves the previous rows in place.
                        ArrayList<datosdelproducto> lista = new ArrayList<>();
                        // Counts the parsed rows; for example, a "Producto" array of three objects
                        // leaves it at 3.
                        acumiteracion = 0;
                        for (int i = 0; i < productosJSON.length(); i++) {
                            acumiteracion++;
                            // Costo, IVA and IEPS pass through Formato, so one non-numeric value
                            // throws and discards the whole list, not just that row.
                            lista.add(new datosdelproducto(productosJSON.getJSONObject(i).getString("ID"),
                                    productosJSON.getJSONObject(i).getString("Descripcion"),
                                   Formato(productosJSON.getJSONObject(i).getString("Costo")),
                                   Formato(productosJSON.getJSONObject(i).getString("IVA")),
                                   Formato(productosJSON.getJSONObject(i).getString("IEPS"))));
                        }
                        nuevos = lista;
                        contar =3;
                        return "";
                    }

                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // Failures also return "", so onPostExecute still takes the branch that dismisses
                // the progress dialog and stops the refresh spinner.
                return "";
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            // s es la cadena que nos va a llegar en caso de que se devuelva algo distinto a NULL

            if (!s.isEmpty()){
                Toast.makeText(getActivity().getApplicationContext(),s,Toast.LENGTH_SHORT).show();
            }
            else{
                if (verificar == 2){
                    swip.setRefreshing(false);

                }
                if (nuevos != null){
                    listaproducto.clear();
                    listaproducto.addAll(nuevos);
                    adapter.notifyDataSetChanged();
                }
                // Attaching the adapter on every completion is what makes the list visible after
                // the first load.
                list_prod.setAdapter(adapter);
                progress.dismiss();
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
     * Starts another load without calling barra, so onPostExecute dismisses whichever dialog
     * progress last referred to.
     */
    public void Back_Search(){
        hiloconexion = new  ObtenerWebService();

        hiloconexion.execute(GET_Activos+"?basedatos="+ActivityTraspasoAlmacen.bd,"1");



    }

    public void barra(){
        // The dialog is indeterminate and is closed only by onPostExecute.
        progress = ProgressDialog.show(getContext(),"Cargando","Espera por favor...", true);
    }
    /**
     * Rounds a numeric string to two decimals in the default locale, e.g. "16" gives "16.00" and
     * "3.457" gives "3.46". Non-numeric input throws NumberFormatException, which doInBackground
     * catches.
     */
    private String Formato(String cantidad){
        return String.format("%.2f", Double.parseDouble(cantidad));
    }
}
