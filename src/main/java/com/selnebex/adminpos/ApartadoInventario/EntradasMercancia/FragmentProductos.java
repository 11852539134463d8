/*
 * Loads the product catalog for goods entries and lets the user pick a product to enter a quantity
 * for. onCreateView starts ObtenerWebService for the current database, shows a progress dialog and
 * builds the adapter over the static listaproducto2, which the task later refills. A swipe refresh
 * detaches the adapter, starts a new task and sets verificar to 2 so onPostExecute also stops the
 * refresh indicator. Tapping a row opens DialogCantidad with that product's ID, name, cost, IVA
 * and IEPS. The list, adapter and RecyclerView are static, so they are reachable through the
 * class.
 */
package com.selnebex.adminpos.ApartadoInventario.EntradasMercancia;

import android.app.Activity;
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

import com.selnebex.adminpos.ApartadoInventario.TraspasoAlmacen.AdaptadorProducto;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.datosdelproducto;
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

public class FragmentProductos extends Fragment implements AdaptadorProducto.OnNoteListener {

    /**
     * Cleared and refilled on every fetch; the adapter wraps this same instance, so new contents
     * show once the adapter is set again.
     */
    public static ArrayList<datosdelproducto> listaproducto2 = new ArrayList<>();
    public static AdaptadorProducto adaptadorListaProductos;
    public static RecyclerView list_prod;
    public static int cant = 1;
    public static String entrada;
    private Activity activity;

    private final String GET_Activos = "https://www.pos-server.example/wbs/select_Productos_Entradas.php"; /*Route Server*/

    /**
     * Holds the most recent task; each refresh replaces it with a new instance, since an AsyncTask
     * can be executed only once.
     */
    private ObtenerWebService hiloconexion;

    private SwipeRefreshLayout swip;
    private int contador = 0;
    /**
     * Stays 0 for the initial load; a swipe refresh sets it to 2 so onPostExecute knows a refresh
     * indicator is spinning.
     */
    private int verificar = 0;
    public FragmentProductos() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View vista = inflater.inflate(R.layout.fragment_inventario__productos, container, false);

        activity = getActivity();
        hiloconexion = new ObtenerWebService();
        // Mode "1" selects the fetch branch of doInBackground; any other value returns null.
        hiloconexion.execute(GET_Activos+"?basedatos="+ ActivityEntradaMercancia.basedatos,"1");

        DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");

        list_prod = vista.findViewById(R.id.list_prod);
        list_prod.setLayoutManager(new GridLayoutManager(activity,1));
        swip = vista.findViewById(R.id.recargardatos);
        // Raises contador to at least 1, leaving positive values unchanged
        while (true){
            if (contador > 0){
                break;
            }
            contador = contador + 1;
        }
        // Created before any data arrives, over the list the task fills; it is attached only in
        // onPostExecute.
        adaptadorListaProductos = new AdaptadorProducto(listaproducto2,this);
        swip.setOnRefreshListener(() -> {
            // Detaching the adapter keeps the RecyclerView from binding rows while the background
            // task clears and rewrites listaproducto2.
            list_prod.setAdapter(null);
            hiloconexion = new ObtenerWebService();
            hiloconexion.execute(GET_Activos+"?basedatos="+ ActivityEntradaMercancia.basedatos,"1");
            DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
            verificar = 2;
        });
        return vista;
    }
    @Override
    public void onNoteClick(final int i) {
        // The position i indexes listaproducto2 directly, so it must match the adapter's row
        // order, which holds because the adapter wraps the same list.
        final DialogCantidad ed = new DialogCantidad(listaproducto2.get(i).getID(),listaproducto2.get(i).getNomProductos(),listaproducto2.get(i).getCostos(),listaproducto2.get(i).getIvas(),listaproducto2.get(i).getIepsp());
        ed.show(getFragmentManager(),"Cantidad_Entradas");
    }


    public class ObtenerWebService extends AsyncTask<String,Void,String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(final String... params) {
            final String cadena = params[0];
            URL url = null;
            HttpURLConnection urlConnection =null;

            final int tipo = Integer.parseInt(params[1]);
            if (tipo == 1){
                try {

                    url = new URL(cadena);


                    urlConnection = (HttpURLConnection)FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setRequestProperty("User-Agent","Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    final int respuesta = urlConnection.getResponseCode();

                    final StringBuilder resul = new StringBuilder();
                    if (respuesta==HttpURLConnection.HTTP_OK){
                        final InputStream in = new BufferedInputStream(urlConnection.getInputStream());//preparar la cadena de entrada
                        final BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String linea;
                        while ((linea=reader.readLine())!=null){
                            resul.append(linea);
                        }
                        final JSONObject jsonObject = new JSONObject(resul.toString());
                        final JSONArray jsonArray = jsonObject.getJSONArray("Producto");
                        // Clearing first makes a refresh replace the catalog instead of appending
                        // a second copy.
                        listaproducto2.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // ID and Descripcion are used as received; Costo, IVA and IEPS are
                            // read as strings and formatted through
                            // Herramientas.StringFormatterNumber.
                            listaproducto2.add(new datosdelproducto(
                                    jsonArray.getJSONObject(i).getString("ID"),
                                    jsonArray.getJSONObject(i).getString("Descripcion"),
                                    Herramientas.StringFormatterNumber(jsonArray.getJSONObject(i).getString("Costo")),
                                    Herramientas.StringFormatterNumber(jsonArray.getJSONObject(i).getString("IVA")),
                                    Herramientas.StringFormatterNumber(jsonArray.getJSONObject(i).getString("IEPS"))));

                        }
                        // Set after a successful parse; the loop in onCreateView left it at 1.
                        contador = 6;
                        return "";
                    }

                } catch (final JSONException | IOException e) {
                    e.printStackTrace();
                }
                // A non-OK response or a caught exception also returns "", so onPostExecute still
                // attaches the adapter over whatever the list holds and dismisses the dialog.
                return "";
            }else {
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(final Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(final String s) {
            if (s.isEmpty()){
                // Only a swipe refresh starts the indicator, so it is stopped only when verificar
                // was set by the refresh listener; verificar is not reset, so later loads also
                // stop it.
                if (verificar==2) {
                    swip.setRefreshing(false);
                }
                // The adapter is attached again after each load, including a refresh that had set
                // it to null.
                list_prod.setAdapter(adaptadorListaProductos);
                DialogUtils.dismissProgressDialog(activity);
            }else {
                Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onCancelled(final String s) {
            super.onCancelled(s);
        }
    }
}
