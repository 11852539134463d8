/*
 * Loads a list of warehouse transfers from a web service and shows them in a one-column
 * RecyclerView. onCreateView clears the shared row list, starts an AsyncTask that reads JSON over
 * HTTP and shows a progress dialog. The task fills the row list and a parallel list of "Entrada"
 * values. onPostExecute then attaches the adapter and dismisses the dialog. Tapping a row opens a
 * popup menu whose details item starts DetallesListaTraspaso with that row's Entrada value. The
 * RecyclerView, row list and adapter are static, so every instance of this fragment shares them.
 */
package com.selnebex.adminpos.ApartadoInventario.TraspasoAlmacen;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.ClasesyAdaptadores.AdaptadorTraspasoFragmentUno;
import com.selnebex.adminpos.ClasesyAdaptadores.datostraspasofragmentuno;
import com.selnebex.adminpos.DetallesListaTraspaso;
import com.selnebex.adminpos.R;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Traspaso_lista extends Fragment implements AdaptadorTraspasoFragmentUno.OnNoteListener{

    /**
     * Base endpoint; onCreateView appends the database name as the "basedatos" query parameter.
     */
    String GET_CONSULTAR ="https://www.pos-servidor.example/wbs/Select_lista_traspaso.php";

    public static RecyclerView list_lista;
    /**
     * Filled on the background thread and read by the adapter; being static, it outlives any
     * single fragment instance.
     */
    public static ArrayList<datostraspasofragmentuno> listaproduc = new ArrayList<>();
    public static AdaptadorTraspasoFragmentUno adapter;
    /**
     * Kept index-aligned with listaproduc: entry i holds the Entrada of row i, which onNoteClick
     * looks up by adapter position.
     */
    ArrayList<String> listaMovimientos = new ArrayList<>();
    /**
     * Set to 6 only after a response with status 200 has been parsed completely.
     */
    int contador;
    ProgressDialog progress;

    ObtenerWebService hiloconexion;

    public Traspaso_lista() {
        // Required empty public constructor
    }
    /**
     * The two parameters are not stored, so the fragment gets an empty arguments bundle.
     */
    public static Traspaso_lista newInstance(String param1, String param2) {
        Traspaso_lista fragment = new Traspaso_lista();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_traspaso_lista, container, false);

        list_lista =(RecyclerView)view.findViewById(R.id.list_lista);
        list_lista.setLayoutManager(new GridLayoutManager(getActivity(),1));

        // Clearing before the request drops rows left over from an earlier instance, since the
        // list is static.
        listaproduc.clear();
        hiloconexion = new ObtenerWebService();
            // The second argument "1" selects the fetching branch in doInBackground; any other
            // number returns null without a request, and a non-numeric value throws.
            hiloconexion.execute(
                    GET_CONSULTAR+"?basedatos="+ActivityTraspasoAlmacen.bd,
                    "1");
            barra();

        // Built after the task starts, but onPostExecute runs on the main thread only after
        // onCreateView returns, so the adapter exists by the time it is attached.
        adapter =new AdaptadorTraspasoFragmentUno(listaproduc,this);

        return view;
    }
    
    /**
     * Indeterminate, non-cancelable dialog; only onPostExecute dismisses it.
     */
    public void barra(){
        progress = ProgressDialog.show(getContext(), "Cargando", "Espera por favor...", true);
    }

    @Override
    public void onNoteClick(final int position, View  view) {
        PopupMenu popup =  new PopupMenu(getContext(),view);

        MenuInflater inflater =popup.getMenuInflater();
        inflater.inflate(R.menu.detalleslista, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(item.getItemId() == R.id.Detalleslista){

                    Intent detalle =new Intent(getContext().getApplicationContext(), DetallesListaTraspaso.class);
                    // position indexes listaMovimientos, so both lists must still have the same
                    // order as the adapter.
                    detalle.putExtra("Entrada", listaMovimientos.get(position) );
                    startActivity(detalle);

                    return true;
                }else{
                    return false;
                }

            }
        });
        popup.show();
    }

    @SuppressLint("StaticFieldLeak")
    public class ObtenerWebService extends AsyncTask<String,Void,String> {

        ArrayAdapter<String> adaptador1;

        @Override
        protected String doInBackground(String... params) {

            String cadena = params[0];
            URL url = null; // Url de donde queremos obtener información
            if(Integer.parseInt(params[1]) == 1) {


                try {
                    url = new URL(cadena);
                    HttpURLConnection conection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    conection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int code = conection.getResponseCode();

                    StringBuilder result = new StringBuilder();

                    // For any other response code nothing is parsed, and the lists stay as
                    // onCreateView cleared them.
                    if (code == HttpURLConnection.HTTP_OK) {

                        BufferedInputStream in = new BufferedInputStream(conection.getInputStream());

                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));


                        String line;

                        while ((line = reader.readLine()) != null) {

                            result.append(line);

                        }

                        String age = "yyyy-MM-dd ";

                        SimpleDateFormat sdf = new SimpleDateFormat(age);


                        // Expects an object with an "estado" string and a "Traspaso" array. Each
                        // item needs "Fe" with a "date" string, plus "Origen", "Almacen",
                        // "Usuario" and "Entrada". A missing key throws JSONException, which is
                        // caught below and can leave the lists partly filled.
                        JSONObject jsonObject = new JSONObject(result.toString());

                        String estado = jsonObject.getString("estado");

                        JSONArray jsonArray = jsonObject.getJSONArray("Traspaso");

                        // Both lists are cleared together so their indexes stay aligned.
                        listaMovimientos.clear();
                        listaproduc.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {

                            String v2= "";

                            // Splitting on a literal period keeps only the text before the first
                            // one, dropping any fractional seconds from the date string.
                            String[] values2 = jsonArray.getJSONObject(i).getJSONObject("Fe").getString("date").split("\\.");
                            if(values2.length != 0) {
                                v2 = values2[0];
                            } else v2="";

                            listaproduc.add(new datostraspasofragmentuno(v2,jsonArray.getJSONObject(i).getString("Origen"),jsonArray.getJSONObject(i).getString("Almacen"),jsonArray.getJSONObject(i).getString("Usuario")));
                            listaMovimientos.add(jsonArray.getJSONObject(i).getString("Entrada"));


                        }
                        contador = 6;
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Returns an empty string whether parsing succeeded or failed; errors are only
                // printed.
                return "";
            }

            return null;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }


        @Override
        protected void onPostExecute(String aVoid) {
            // Runs on the main thread after doInBackground, also when it returned null, so the
            // adapter is attached and the dialog closed even if loading failed.
            list_lista.setAdapter(adapter);
            progress.dismiss();
        }
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
        @Override
        protected void onCancelled(String aVoid) {
            super.onCancelled(aVoid);
        }
    }
}
