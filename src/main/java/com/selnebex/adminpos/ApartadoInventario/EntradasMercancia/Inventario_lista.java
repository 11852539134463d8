package com.selnebex.adminpos.ApartadoInventario.EntradasMercancia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.ClasesyAdaptadores.AdaptadorEntradaFragmentUno;
import com.selnebex.adminpos.ClasesyAdaptadores.datosentradafragmentuno;
import com.selnebex.adminpos.DetallesListaEntradaMercancia;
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

public class Inventario_lista extends Fragment implements AdaptadorEntradaFragmentUno.Onclick_EntradaMer {

    //Declaracion del rerclycler
    private RecyclerView lista;

    //Arreglo donde se almacenara lo devuelto por la consulta al WebService
    private ArrayList<datosentradafragmentuno> listaentrada = new ArrayList<>();

    /**
     * This list holds the "Movimiento" of each row, parallel to listaentrada: index i of both
     * comes from the same JSON entry, and onNoteClick relies on that. listaentrada is cleared only
     * in onCreateView, while this list is cleared on every load.
     */
    private ArrayList<String> listaMovimiento = new ArrayList<>();

    private AdaptadorEntradaFragmentUno adapter;

    //URL del WebService
    private String GET_CONSULTAR = "https://api.pos-service.example/wbs/Select_lista_entrada.php";

    //Declaracon de la clase para conectarse al WebService
    private ObtenerWebService hiloconexion;

    //Declaracion del progress bar
    private ProgressDialog progress;

    //Decalaracion del activity donde se llama al recycler view
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_inventario_lista, container, false);

        activity = getActivity();

        //Llamado a la vista del recycler view
        lista = view.findViewById(R.id.listaentrada);

        //Lamado del lyout manage para el tipo de como se organisara la lista (ese caso es en una sola columna)
        lista.setLayoutManager(new GridLayoutManager(activity,1));

        //limpiado del arreglo
        listaentrada.clear();

        //Conectarse con el WebService
        hiloconexion = new ObtenerWebService();

        //pasando el parametro de la url junto con el numero 1, con el 1 se ejecuta la consulta al webservice
        hiloconexion.execute(GET_CONSULTAR+ "?basedatos="+ActivityEntradaMercancia.basedatos, "1");

        //Inicializando el Progress bar
        barra();

        return view;
    }

    @Override
    public void onNoteClick(final int position, View view) {

        //llamando al PopupMenu
        PopupMenu popupMenu = new PopupMenu(activity, view);

        //inflando el menu en el PopupMenu anclado a la vista seleccionada
        popupMenu.getMenuInflater().inflate(R.menu.detalleslista, popupMenu.getMenu());

        //se pone a escuchar si es seleccionado algun item del menu
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                //indeboo que si es presionado el boton donde estan los detalles de la entrada se inicia una nueva activity y se le pasa un parametro con los datos nesesarios
                if(item.getItemId() == R.id.Detalleslista){

                    // The position given by the adapter indexes listaMovimiento, and the value
                    // reaches the detail activity under the extra key "Movimiento".
                    Intent intent = new Intent(activity, DetallesListaEntradaMercancia.class);
                    //pasando el parametro a la activity
                    intent.putExtra("Movimiento",listaMovimiento.get(position));
                    //startactivity para iniciarla
                    startActivity(intent);
                    // Returning true consumes the click. Any other menu item returns false.
                    return true;
                }
                return false;
            }
        });

        popupMenu.show();

    }

    //Metodo que indica si se mostre la progress bar
    public void barra(){
        // Each call replaces the stored dialog, and only the latest one is dismissed in
        // onPostExecute.
        progress = ProgressDialog.show(activity, "Cargando", "Espera por favor..." ,true);
    }

    // Clase para conectarse al WebService
    public class ObtenerWebService extends AsyncTask<String,Void,String> {

        @Override
        protected String doInBackground(String... params) {

            //URL a consultar
            String cadena = params[0];

            // The second parameter is a mode flag. Only "1" queries the service, any other number
            // returns null, and a non-numeric value throws NumberFormatException.
            if (Integer.parseInt(params[1])==1){

                URL url = null; // Url de donde queremos obtener información

                try {

                    url = new URL(cadena);
                    //abre la conexcion con la conexcion
                    HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    //adquirir el dato si esta bien o no la conexion
                    int est = urlConnection.getResponseCode();

                    //Contruccion de la respuesta
                    StringBuilder stringBuilder = new StringBuilder();
                    //ingresado del dato a verificar
                    if (est==HttpURLConnection.HTTP_OK){
                        //declaracion para recibir la respuesta desde el WebService
                        InputStream respuesta = new BufferedInputStream(urlConnection.getInputStream());
                        //declaracion para obtener el arreglo desde el WebService
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(respuesta));
                        //declaracion para leer la respuesta linea por linea
                        String line;
                        //ciclo el cual se utilira para ir guardando en un stringbuilder mientras la linea leida sea diferente a null
                        while ((line= bufferedReader.readLine()) != null ){

                            stringBuilder.append(line);
                        }
                        //el arreglo "Entrada" esta dentro de un objeto JSON por eso se convierte el StringBuilder a Json Object
                        JSONObject object = new JSONObject(stringBuilder.toString());
                        //se pide solo el arreglo para obtener lo que contiene
                        JSONArray jsonArray = object.getJSONArray("Entrada");
                        //limpieza del arrgelo para no tener conflictos en la muestra en las cards al momento de que se despegue la activity
                        listaMovimiento.clear();
                        //recorrido de todo el arreglo
                        for (int i = 0; i < jsonArray.length(); i++) {

                            //se divide la fecha por el " . " para separar la fecha de los milisegundos
                            //y se guarda solo la parte de la fecha
                            String[] dividir= jsonArray.getJSONObject(i).getJSONObject("Fe").getString("date").split("\\.");

                            // Only the text before the first dot is kept, so "abc.000000" gives
                            // "abc". A value with no dot is kept whole.
                            String dato="";

                            // split returns an empty array only when the value is made solely of
                            // dots. In that case dato stays "".
                            if(dividir.length!=0) {

                                dato = dividir[0];

                            }

                            System.out.println(dato);
                            //se introducen a la lista los datos que se obtuvieron desde el WebService
                            listaentrada.add(new datosentradafragmentuno(dato,
                                    jsonArray.getJSONObject(i).getString("Almacen"),
                                    jsonArray.getJSONObject(i).getString("Proveedor"),
                                    Herramientas.StringFormatterNumber(jsonArray.getJSONObject(i).getDouble("Importe")),
                                    jsonArray.getJSONObject(i).getString("Usuario"),
                                    jsonArray.getJSONObject(i).getString("Observaciones")
                            ));

                            // This add runs in the same iteration right after the listaentrada
                            // add. If that add throws first (for example, getDouble on "Importe"),
                            // neither list gets the entry, so the indices stay aligned.
                            listaMovimiento.add(jsonArray.getJSONObject(i).getString("Movimiento"));
                        }
                        //el adapter contiene el arreglo que contiene los datos de la consulta y el llamado a la clase onNoteClick
                        adapter = new AdaptadorEntradaFragmentUno(listaentrada,Inventario_lista.this);
                        // The adapter is assigned only here, after status 200 and a full parse.
                        // Otherwise onPostExecute attaches the previous adapter, or null if none
                        // was built yet.
                        return "";

                    }

                    else {
                        // A status other than 200 still returns "", so onPostExecute attaches
                        // whatever adapter exists and dismisses the dialog.
                        return "";
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }  catch (JSONException e) {
                    e.printStackTrace();
                }
                // Malformed URL, I/O and JSON errors are only printed, and the empty result still
                // counts as success.
                return "";
            }else {
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Only an empty result attaches the adapter and dismisses the dialog. In mode 1 every path
         * returns "".
         */
        @Override
        protected void onPostExecute(String compara) {

            //en el caso de que no exista un mensaje en la respuesta del WebService
            if (compara.isEmpty()) {
                //el recycler muestra el contenido del adaptador que contiene los datos correspondientes
                lista.setAdapter(adapter);
                //se quita la progress bar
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
}
