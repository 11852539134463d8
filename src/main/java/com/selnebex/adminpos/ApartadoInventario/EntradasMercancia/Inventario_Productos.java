/*
 * Lists the products available for a goods entry and opens a quantity dialog when one is tapped.
 * On view creation, and again on each swipe-to-refresh, an AsyncTask fetches a JSON product list
 * for the database chosen in ActivityEntradaMercancia. It refills the shared static listaproducto2
 * on a background thread, then in onPostExecute attaches the adapter and closes the progress
 * dialog. The adapter is built over listaproducto2 before the download finishes, so rows only
 * appear once the task attaches it. Tapping a row reads the same list by position to fill the
 * dialog.
 */
package com.selnebex.adminpos.ApartadoInventario.EntradasMercancia;

import android.app.Activity;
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
import com.selnebex.adminpos.Dialogo.Cantidad_Entradas;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.Herramientas;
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

//Entrada mercancia
public class Inventario_Productos extends Fragment implements AdaptadorTraspasoProducto.OnNoteListener {

    private View view;

    /**
     * Public static, so this adapter, the RecyclerView and the product list below are shared by
     * every instance of this fragment and reachable from other classes.
     */
    public static AdaptadorTraspasoProducto adaptadorListaProductos;

    public static RecyclerView list_prod;

    public static ArrayList<datosdelproducto> listaproducto2 = new ArrayList<>();

    /**
     * The database name from ActivityEntradaMercancia.basedatos is appended as a query parameter,
     * e.g. select_Productos_Entradas.php?basedatos=X.
     */
    private String GET_Activos = "https://api.pos-service.example/wbs/select_Productos_Entradas.php";

    private Activity activity;

    private ObtenerWebService hiloconexion;

    public static int cant=1;

    public static String entrada;

    //declaracion de una progress bar
    private ProgressDialog progress;

    private SwipeRefreshLayout swip;

    private int contador =0;

    /**
     * Set to 2 once the user has swiped to refresh, telling onPostExecute to stop the refresh
     * spinner; it is never reset, so every later load also calls setRefreshing(false).
     */
    private int verificar =0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_inventario__productos, container, false);

        activity=getActivity();

        /*-----------------------Recycler view---------------------------*/

        //inicia la clase
        hiloconexion = new ObtenerWebService();
        //inicia y pasa el parametro a la clase
        hiloconexion.execute(GET_Activos+ "?basedatos="+ActivityEntradaMercancia.basedatos, "1");
        //hace el llamado a la barra
        barra();

        //llamado al Recycler view
        list_prod = (RecyclerView) view.findViewById(R.id.list_prod);
        // A one-column grid, so products appear as a single vertical list.
        list_prod.setLayoutManager(new GridLayoutManager(activity,1));
        swip = view.findViewById(R.id.recargardatos);

        while(contador <= 0) {

            contador++;

        }

        // Created after the task has already started; it is attached to the RecyclerView only in
        // onPostExecute, so the list is filled in the background before the RecyclerView reads it.
        adaptadorListaProductos = new AdaptadorTraspasoProducto(listaproducto2,this);

        swip.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Detaching the adapter empties the visible list while the new task clears and
                // refills listaproducto2.
                list_prod.setAdapter(null);

                hiloconexion = new ObtenerWebService();
                //inicia y pasa el parametro a la clase
                hiloconexion.execute(GET_Activos+ "?basedatos="+ActivityEntradaMercancia.basedatos, "1");
                //hace el llamado a la barra
                barra();
                verificar=2;

            }
        });

        return view;
    }

    //metodo que indica que la progress bar se inicialice
    public void barra() {

        // Indeterminate and, with this overload, not cancelable by the user; it stays up until
        // onPostExecute dismisses it.
        progress = ProgressDialog.show(activity, "Cargando", "Espera por favor..." ,true);
    }

    // Clase para conectarse al WebService
    public class ObtenerWebService extends AsyncTask<String,Void,String> {

        @Override
        protected String doInBackground(String... params) {

            //URL a consultar
            String cadena = params[0];

            // Only the flag "1" triggers the download; any other value returns null with no
            // network call.
            if (Integer.parseInt(params[1])==1){

                URL url = null; // Url de donde queremos obtener información

                try {

                    url = new URL(cadena);
                    //abre la conexcion con la conexcion
                    HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    // Reading the response code sends the request; any status other than 200
                    // returns an empty string and leaves the previous list untouched.
                    int est = urlConnection.getResponseCode();

                    StringBuilder stringBuilder = new StringBuilder();

                    if (est==HttpURLConnection.HTTP_OK){

                        InputStream respuesta = new BufferedInputStream(urlConnection.getInputStream());

                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(respuesta));

                        String line;

                        while ((line= bufferedReader.readLine()) != null ){

                            stringBuilder.append(line);
                        }
                        JSONObject object = new JSONObject(stringBuilder.toString());

                        JSONArray jsonArray = object.getJSONArray("Producto");

                        // Cleared only after the body parsed and held a "Producto" array, so a
                        // malformed response keeps the old products.
                        listaproducto2.clear();

                        for (int i = 0; i < jsonArray.length(); i++) {

                            // Every element must carry string fields ID, Descripcion, Costo, IVA
                            // and IEPS; the three amounts pass through
                            // Herramientas.StringFormatterNumber before storage. A missing key
                            // throws JSONException, caught below, and products added before that
                            // element remain in the list.
                            listaproducto2.add(new datosdelproducto(jsonArray.getJSONObject(i).getString("ID"),
                                    jsonArray.getJSONObject(i).getString("Descripcion"),
                                    Herramientas.StringFormatterNumber(jsonArray.getJSONObject(i).getString("Costo")),
                                    Herramientas.StringFormatterNumber(jsonArray.getJSONObject(i).getString("IVA")),
                                    Herramientas.StringFormatterNumber(jsonArray.getJSONObject(i).getString("IEPS"))));

                        }
                        contador =6;

                        return "";

                    }

                    else {
                        return "";
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }  catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after any caught exception; the empty string still leads onPostExecute
                // to attach the adapter and close the dialog.
                return "";
            }else {
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String compara) {

            // A non-empty result would be shown as a toast instead; every download path returns an
            // empty string, so the else branch runs.
            if (!compara.isEmpty()) {
                Toast.makeText(activity, compara, Toast.LENGTH_SHORT).show();

            } else {

                if (verificar==2){

                    swip.setRefreshing(false);

                }

                list_prod.setAdapter(adaptadorListaProductos);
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

    @Override
    public void onNoteClick(int position) {
        // The position comes from the adapter and indexes listaproducto2 directly, the same list
        // the adapter was given; ID, name, cost, IVA and IEPS of that product are passed to the
        // dialog.
        Cantidad_Entradas cantidad_entradas = new Cantidad_Entradas(listaproducto2.get(position).getID(),
                listaproducto2.get(position).getNomProductos(),listaproducto2.get(position).getCostos(),
                listaproducto2.get(position).getIvas(),listaproducto2.get(position).getIepsp());
        cantidad_entradas.show(getFragmentManager(),"Cantidad_Entradas");
    }
}
