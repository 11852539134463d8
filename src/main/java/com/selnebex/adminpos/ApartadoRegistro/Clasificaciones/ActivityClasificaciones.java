/*
 * Runs the classification screen: a two-page pager holds Fragment_Habilitadas at index 0 and
 * Fragment_ClasificacionesDesh at index 1, and a header switches between a title and a search box.
 * A search takes its mode from the current page ("1" for page 0, "0" for any other page) and posts
 * the text through the shared Volley queue. The response is written straight into the target
 * fragment's static lists, and that fragment's existing adapter is reattached to its static
 * RecyclerView. This depends on the fragment's static view and adapter already being set.
 * ObtenerWebService is an AsyncTask form of the same requests that sends JSON bodies instead of
 * form fields.
 */
package com.selnebex.adminpos.ApartadoRegistro.Clasificaciones;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.ApartadoRegistro.Marcas.ViewPagerAdapter;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.Busqueda_Vacia;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.datosclasificaciones;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.datosclasificacionin;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityClasificaciones extends AppCompatActivity {
    private TextView titulo;
    /**
     * Index of the current pager page, read again just before each search; page 0 maps to mode "1"
     * and any other page to "0".
     */
    private int Pagina;
    private ViewPager viewPager;
    private EditText txtBuscar;
    /**
     * Search button state: true while the title shows, so the next press opens the search box;
     * false while the box is open, so the next press runs the search.
     */
    private Boolean Clic=true;
    /**
     * btb closes the search box and bth finishes the activity; the header code shows only one of
     * the two at a time.
     */
    private ImageButton btb,bth;
    private Activity activity;
    /**
     * Database name from the launching intent, sent with every request.
     */
    private String basedatos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clasificaciones);
        ImageButton btnB= findViewById(R.id.btns);
        activity=this;
        bth=findViewById(R.id.btnhome);
        btb=findViewById(R.id.btnb);
        TabLayout tabLayout= findViewById(R.id.tablayout_c);
        viewPager = findViewById(R.id.viewpager_c);
        txtBuscar=findViewById(R.id.txt_buscar_c);
        titulo=findViewById(R.id.tv_titulo_c);
        // The starting intent must carry a "basedatos" extra; the disabled-list fragment reads the
        // same extra from this activity's intent.
        basedatos=getIntent().getExtras().getString("basedatos");
        //acctividad presionada
        txtBuscar.setOnEditorActionListener((view, actionId, event) -> {
            // Only the keyboard's search action is handled here; any other action returns false,
            // so the editor's default handling still runs.
            if(actionId==EditorInfo.IME_ACTION_SEARCH){
                // An empty box shows a warning and keeps focus instead of sending an empty query.
                if(txtBuscar.length()==0){
                    Snackbar snackbar= Snackbar.make(view,"*Los campos no pueden estar vacios",Snackbar.LENGTH_LONG).setAction("Action",null);
                    snackbar.show();
                    txtBuscar.requestFocus();
                }
                else {
                    // The page-to-mode mapping depends on the AddFragment order below:
                    // "Habilitadas" sits at index 0 and sends "1", "Deshabilitadas" at index 1
                    // sends "0".
                    Pagina = viewPager.getCurrentItem();
                    if (Pagina == 0) {
                        ObtenerBusquedaClasificaciones("1", txtBuscar.getText().toString() );
                    } else {
                        ObtenerBusquedaClasificaciones("0", txtBuscar.getText().toString() );
                    }
                }return true;
            }
            return false;
        });

        bth.setOnClickListener(v -> finish());

        // The first press opens the box and sets Clic to false; the second press searches, then
        // restores the header and clears the box so the next press opens it again.
        btnB.setOnClickListener(v -> {
            if(Clic){
                titulo.setVisibility(View.GONE);
                bth.setVisibility(View.GONE);
                txtBuscar.setVisibility(View.VISIBLE);
                btb.setVisibility(View.VISIBLE);
                Clic=false;
            }else {
                // With empty text the box stays open and Clic stays false, so pressing again
                // retries the search.
                if (txtBuscar.length() == 0) {
                    Snackbar snackbar = Snackbar.make(v, "*Los campos no pueden estar vacios", Snackbar.LENGTH_LONG).setAction("Action", null);
                    snackbar.show();
                    txtBuscar.requestFocus();
                } else {
                    Pagina = viewPager.getCurrentItem();
                    if (Pagina == 0) {
                        ObtenerBusquedaClasificaciones("1", txtBuscar.getText().toString() );
                    } else {
                        ObtenerBusquedaClasificaciones("0", txtBuscar.getText().toString());
                    }
                    Clic = true;
                    txtBuscar.setText("");
                    titulo.setVisibility(View.VISIBLE);
                    bth.setVisibility(View.VISIBLE);
                    txtBuscar.setVisibility(View.GONE);
                    btb.setVisibility(View.GONE);
                }
            }

        });
        // Cancel restores the header without searching; resetting Clic makes the next
        // search-button press open the box again.
        btb.setOnClickListener(view -> {
            txtBuscar.setText("");
            titulo.setVisibility(View.VISIBLE);
            bth.setVisibility(View.VISIBLE);
            txtBuscar.setVisibility(View.GONE);
            btb.setVisibility(View.GONE);
            Clic=true;
        });

        // The hint follows the position ViewPager reports while scrolling, which is the leftmost
        // visible page. A drag from page 0 toward page 1 keeps the "Habilitadas" hint until page 1
        // is fully in view.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                if (i==0){
                    txtBuscar.setHint("Buscar Habilitadas");
                }else {
                    txtBuscar.setHint("Buscar Deshabilitadas");

                }
            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // Adding fragments in this order fixes the tab indexes that the search mode mapping and
        // onBackPressed rely on. setupWithViewPager then names the tabs from these titles.
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPagerAdapter.AddFragment(new Fragment_Habilitadas(),"Habilitadas");
        viewPagerAdapter.AddFragment(new Fragment_ClasificacionesDesh(),"Deshabilitadas");
        viewPager.setAdapter(viewPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

    }
    @Override
    public void onBackPressed() {
        // Back on the disabled page returns to the enabled page, and back on the enabled page
        // closes the activity. super is not called.
        if (viewPager.getCurrentItem() == 1) {
            viewPager.setCurrentItem(0);
        }else if (viewPager.getCurrentItem()==0){
            finish();
        }
    }

    /**
     * FUNCION PARA BUSCAR LA CLASIFICACION
     * @param modo "1" para habilitadas, "0" para deshabilitadas
     * @param busqueda texto a buscar
     */
    public void ObtenerBusquedaClasificaciones(String modo, String busqueda){
        StringRequest stringRequest;
        // Posts the form fields built in getParams and expects a JSON object whose "busqueda"
        // array holds items with ID, Descripcion and Usuario. The error listener only prints the
        // failure and leaves the lists and adapters unchanged.
        stringRequest= new StringRequest(Request.Method.POST, "https://www.pos-service.example/wbs/Busqueda_ClasificacionVolley.php", response -> {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("busqueda");
                    ArrayList<String> clasificaciones = new ArrayList<>();
                    // Only "1" refills the enabled page; any other mode goes to the disabled page.
                    if (modo.equals("1")){
                        // Both lists are cleared and refilled in one loop, so listaclasificaciones
                        // and auxlista stay the same length with item i matching item i.
                        Fragment_Habilitadas.listaclasificaciones.clear();
                        Fragment_Habilitadas.auxlista.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String desc = jsonArray.getJSONObject(i).getString("Descripcion");
                            String user = jsonArray.getJSONObject(i).getString("Usuario");
                            Fragment_Habilitadas.listaclasificaciones.add(new datosclasificaciones(user,desc));
                            // Each entry joins ID and Descripcion with a fixed run of spaces. For
                            // example, ID "4" and "Bebidas" give "4", the spaces, then "Bebidas".
                            Fragment_Habilitadas.auxlista.add(jsonArray.getJSONObject(i).getString("ID") + "                  " + jsonArray.getJSONObject(i).getString("Descripcion"));
                            clasificaciones.add(jsonArray.getJSONObject(i).getString("ID") + "                  " + jsonArray.getJSONObject(i).getString("Descripcion"));
                        }
                        // Reattaching the existing adapter makes the RecyclerView rebind against
                        // the refilled static lists.
                        Fragment_Habilitadas.lista.setAdapter(Fragment_Habilitadas.adap);

                    }else {
                        Fragment_ClasificacionesDesh.listaclasificacionesin.clear();
                        Fragment_ClasificacionesDesh.auxlista.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String desc = jsonArray.getJSONObject(i).getString("Descripcion");
                            String user = jsonArray.getJSONObject(i).getString("Usuario");
                            Fragment_ClasificacionesDesh.listaclasificacionesin.add(new datosclasificacionin(user,desc));
                            Fragment_ClasificacionesDesh.auxlista.add(jsonArray.getJSONObject(i).getString("ID") + "                  " + jsonArray.getJSONObject(i).getString("Descripcion"));

                        }
                        // adap here is the adapter ConsultarDeshabilitados built over
                        // listaclasificacionesin and auxlista, so reattaching it shows the new
                        // contents.
                        Fragment_ClasificacionesDesh.lista.setAdapter(Fragment_ClasificacionesDesh.adap);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reached when the response is not JSON or has no "busqueda" array. The same
                    // mode's full list is requested through ObtenerActivos, and the empty-search
                    // dialog is shown.
                    if (modo.equals("0")) {
                        ObtenerActivos("0");
                        new Busqueda_Vacia().show(getSupportFragmentManager(),"Busqueda_Vacia");
                    } else {
                        ObtenerActivos("1");
                        new Busqueda_Vacia().show(getSupportFragmentManager(),"Busqueda_Vacia");

                     }
                }
        }, Throwable::printStackTrace){
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the body, so the fields come from this
                // call's modo and busqueda and from basedatos as it is at send time.
                Map<String,String> parametros = new HashMap<>();
                parametros.put("opc","2");
                parametros.put("Descripcion",busqueda);
                parametros.put("id","0");
                parametros.put("modo",modo);
                parametros.put("basedatos",basedatos);
                return parametros;
            }
        };
        // Enqueuing returns at once, and Volley runs the listener later on the main thread, so
        // nothing is changed when this method returns.
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * FUNCIÓN PARA CONSULTAR LAS CLASIFICACIONES SEGÚN EL MODO
     */

    public void ObtenerActivos(String Modo){

        // Posts Modo and BaseDatos and reads the "insertar" array into ID-plus-description strings
        // in a local list.
        StringRequest stringRequest1 = new StringRequest(Request.Method.POST, "https://www.pos-service.example/wbs/select_clasificacionVoley.php", response -> {
            try {
                JSONObject jsonObject= new JSONObject(response);
                JSONArray jsonArray =jsonObject.getJSONArray("insertar");
                ArrayList<String> clasificaciones = new ArrayList<>();
                for (int i=0;i<jsonArray.length();i++) {
                    JSONObject jsonObject1=jsonArray.getJSONObject(i);
                    clasificaciones.add(jsonObject1.getString("ID")+ "                  " +jsonObject1.getString("Descripcion"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A response that is not JSON with an "insertar" array shows a "no results" toast.
                Toast.makeText(getApplicationContext(),"No se encontro resultados",Toast.LENGTH_LONG).show();
            }

        }, Throwable::printStackTrace){
            @Override
            protected Map<String, String> getParams(){
                // Keys here are capitalised (Modo, BaseDatos), unlike the lowercase modo and
                // basedatos of the search request.
                Map<String,String> parametros=new HashMap<>();
                parametros.put("Modo",Modo);
                parametros.put("BaseDatos",basedatos);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest1);
    }

    /**
     * CLASE WEBSERVICE
     */
    public class ObtenerWebService extends AsyncTask<String,Void,String> {
        /**
         * Outcome code read by onPostExecute. It stays 0 when variant 3 fails or the reply is not
         * 200, becomes 2 once variant 3 has refilled a list, and variant 1 always leaves it at 6.
         */
        int opc=0;
        /**
         * ID-plus-description strings built from the response, in the same format as auxlista.
         */
        ArrayList<String> clasificaciones;
        /**
         * Mode "1" or "0" of the request; onPostExecute uses it to choose which fragment to
         * update.
         */
        String parametro;
        ArrayAdapter<String> adaptador1;

        @Override
        protected String doInBackground(String... strings) {
            // strings[0] is the endpoint URL and strings[1] chooses the request, "1" or "3". Any
            // other number returns null, and a non-numeric value throws NumberFormatException.
            String cadena = strings[0];
            URL url;
            HttpURLConnection urlConnection = null;
            // Variant 1 sends strings[2] as Modo and strings[3] as BaseDatos and reads the
            // "insertar" array.
            if(Integer.parseInt(strings[1]) ==1){
                try {
                    // PASO 1: CREAMOS LA URL DEL SERVIDOR
                    url = new URL(cadena);
                    // PASO 2: ENCONTRAR LA CONEXION HACIA LA DIRECCION DE LA URL
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    // The body goes out as a JSON string, matching the Content-Type set here, not
                    // as form fields as in the Volley requests.
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    // PASO 3: ABRIMOS LA CONEXION
                    urlConnection.connect();
                    // PASO 4: CREANDO EL JSON O LOS LOS DATOS QUE SE QUIEREN ENVIAR
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("Modo",strings[2]);
                    jsonObject.put("BaseDatos",strings[3]);
                    parametro=strings[2];
                    //PASO 5: ENVIAR EL JSON COMO CADENA
                    OutputStream outputStream = urlConnection.getOutputStream();
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream,
                            StandardCharsets.UTF_8));
                    bufferedWriter.write(jsonObject.toString());
                    bufferedWriter.flush();
                    // Closing the writer also closes the connection's output stream, which ends
                    // the request body before the response code is read.
                    bufferedWriter.close();
                    // PASO 6: OBTENEMOS EL CODIGO HTTP DE LO QUE ENVIO EL SERVIDOR
                    int statusCode = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    // Only a 200 reply is read; any other status leaves result empty and opc
                    // unchanged.
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        // readLine drops line breaks, which does not affect JSON that is joined
                        // back into one string.
                        String line;
                        //PASO 7: LEER TODOS LOS DATOS DEL INPUTSTREAM
                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line);
                        }
                        //PASO 8: CONVERTIR UNA CADENA DE JSON A ARRAY
                        JSONObject jsonObject1=new JSONObject(result.toString());
                        JSONArray jsonArray =jsonObject1.getJSONArray("insertar");
                        clasificaciones= new ArrayList<>();
                        opc=1;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            clasificaciones.add(jsonArray.getJSONObject(i).getString("ID")+ "                  " +jsonArray.getJSONObject(i).getString("Descripcion"));
                        }
                        adaptador1= new ArrayAdapter<>(getApplicationContext(),android.R.layout.simple_list_item_1,clasificaciones);

                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                // Runs after success and failure alike, so variant 1 always reaches onPostExecute
                // with opc 6 and an empty string.
                opc=6;
                return "";

            }else if(Integer.parseInt(strings[1]) ==3){
                // Variant 3 reads opc, Descripcion, id, modo and basedatos from strings[2] to
                // strings[6], so it needs at least seven elements. For example, {url, "3", "2",
                // text, "0", "1", db} searches the enabled list.
                parametro=strings[5];
                try {
                    // PASO 1: CREAMOS LA URL DEL SERVIDOR
                    url = new URL(cadena);
                    // PASO 2: ENCONTRAR LA CONEXION HACIA LA DIRECCION DE LA URL
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    // PASO 3: ABRIMOS LA CONEXION
                    urlConnection.connect();
                    // PASO 4: CREANDO EL JSON O LOS LOS DATOS QUE SE QUIEREN ENVIAR
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("opc",strings[2]);
                    jsonObject.put("Descripcion",strings[3]);
                    jsonObject.put("id",strings[4]);
                    jsonObject.put("modo",strings[5]);
                    jsonObject.put("basedatos",strings[6]);
                    parametro=strings[5];
                    //PASO 5: ENVIAR EL JSON COMO CADENA
                    OutputStream outputStream = urlConnection.getOutputStream();
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream,
                            StandardCharsets.UTF_8));
                    bufferedWriter.write(jsonObject.toString());
                    bufferedWriter.flush();
                    bufferedWriter.close();
                    // PASO 6: OBTENEMOS EL CODIGO HTTP DE LO QUE ENVIO EL SERVIDOR
                    int statusCode = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        //PASO 7: LEER TODOS LOS DATOS DEL INPUTSTREAM
                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line);
                        }
                        //PASO 8: CONVERTIR UNA CADENA DE JSON A ARRAY
                        JSONObject jsonObject1=new JSONObject(result.toString());
                        JSONArray jsonArray =jsonObject1.getJSONArray("busqueda");
                        clasificaciones= new ArrayList<>();
                        // The static lists are refilled here on the background thread; the
                        // adapters are reattached only in onPostExecute, which runs on the main
                        // thread.
                        if ("1".equals(parametro)){
                            Fragment_Habilitadas.listaclasificaciones.clear();
                            Fragment_Habilitadas.auxlista.clear();
                            opc=2;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String desc = jsonArray.getJSONObject(i).getString("Descripcion");
                                String user = jsonArray.getJSONObject(i).getString("Usuario");
                                Fragment_Habilitadas.listaclasificaciones.add(new datosclasificaciones(user,desc));
                                Fragment_Habilitadas.auxlista.add(jsonArray.getJSONObject(i).getString("ID") + "                  " + jsonArray.getJSONObject(i).getString("Descripcion"));
                                clasificaciones.add(jsonArray.getJSONObject(i).getString("ID") + "                  " + jsonArray.getJSONObject(i).getString("Descripcion"));
                            }

                        }else {
                            Fragment_ClasificacionesDesh.listaclasificacionesin.clear();
                            Fragment_ClasificacionesDesh.auxlista.clear();
                            opc=2;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String desc = jsonArray.getJSONObject(i).getString("Descripcion");
                                String user = jsonArray.getJSONObject(i).getString("Usuario");
                                Fragment_ClasificacionesDesh.listaclasificacionesin.add(new datosclasificacionin(user,desc));
                                Fragment_ClasificacionesDesh.auxlista.add(jsonArray.getJSONObject(i).getString("ID") + "                  " + jsonArray.getJSONObject(i).getString("Descripcion"));

                            }
                        }
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                return "";

            }

            // Returned for any variant other than 1 or 3.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Both variants return an empty string, so they take the else branch; a non-empty
            // string would be shown as a short toast.
            if(!s.isEmpty()){
                Toast.makeText(ActivityClasificaciones.this.getApplicationContext(),s,Toast.LENGTH_SHORT).show();
            }else{
                // opc 0 means variant 3 produced no list. The same mode's list is requested again
                // and the empty-search dialog is shown, as the Volley search does on a parse
                // error.
                if(opc==0){
                    if(parametro.equals("0")){
                        ObtenerActivos("0");
                        new Busqueda_Vacia().show(getSupportFragmentManager(),"Busqueda_Vacia");
                    }else {
                        ObtenerActivos("1");
                        new Busqueda_Vacia().show(getSupportFragmentManager(),"Busqueda_Vacia");
                    }

                }else if(opc==2){
                    // opc 2: reattach the target fragment's adapter so it rebinds against the
                    // lists refilled in doInBackground.
                    if(parametro.equals("0")){
                        Fragment_ClasificacionesDesh.lista.setAdapter(Fragment_ClasificacionesDesh.adap);
                    }else {
                        Fragment_Habilitadas.lista.setAdapter(Fragment_Habilitadas.adap);
                    }
                }else {
                    "0".equals(parametro);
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
