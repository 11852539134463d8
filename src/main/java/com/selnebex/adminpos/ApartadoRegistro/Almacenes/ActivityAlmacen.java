package com.selnebex.adminpos.ApartadoRegistro.Almacenes;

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

import com.selnebex.adminpos.ApartadoRegistro.Marcas.ViewPagerAdapter;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.Busqueda_Vacia;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.datosalmacenes;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One tab of almacenes, plus a search field that replaces the title. Search results are written
 * into fragment_almacen's static lists by ObtenerWebService.
 */
public class ActivityAlmacen extends AppCompatActivity {

    private EditText txtBuscar;
    private TextView titulo;
    /**
     * While true, the title is shown and the field is hidden. The first tap on btn opens the
     * field, and the next tap searches. It is reset to true whenever the field is hidden.
     */
    private Boolean Clic = true;
    private String basedatos;

    private ImageButton bth, btb;

    private ViewPager viewPager;
    private final String Busqueda_Almacenes = "https://www.tiendapos.example/wbs/Busqueda_Almacenes.php";
    /**
     * A new task is created per search, because an AsyncTask instance can execute only once.
     */
    private ObtenerWebService hiloconexion;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_almacen);
        Bundle b = getIntent().getExtras();
        basedatos = b.getString("basedatos");
        ImageButton btn = findViewById(R.id.btns);
        bth = findViewById(R.id.btnhome);
        btb = findViewById(R.id.btnb);
        TabLayout tabLayout = findViewById(R.id.tablayout_a);
        viewPager = findViewById(R.id.viewpager_a);
        txtBuscar = findViewById(R.id.txt_buscar_a);
        titulo = findViewById(R.id.tv_titulo_a);

        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPagerAdapter.AddFragment(new fragment_almacen(), "Almacenes");

        viewPager.setAdapter(viewPagerAdapter);

        tabLayout.setupWithViewPager(viewPager);

        bth.setOnClickListener(view -> finish());

        txtBuscar.setOnEditorActionListener((v, actionId, event) -> {

            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Empty input keeps the field open. Returning true consumes the search action in
                // both cases.
                if (txtBuscar.length() == 0){
                    Snackbar.make(v, "*Los campos no pueden estar vacios", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    txtBuscar.requestFocus();
                }
                else {
                    hiloconexion = new ObtenerWebService();
                    // The argument order must match doInBackground: URL, mode "3" (JSON POST),
                    // "opc" value, search text, id, database.
                    hiloconexion.execute(Busqueda_Almacenes, "3", "2", txtBuscar.getText().toString(), "0", basedatos);// Parámetros que recibe doInBackground
                    Clic = true;
                    // Clearing after execute is fine, because the text was already copied into the
                    // arguments.
                    txtBuscar.setText("");
                    titulo.setVisibility(View.VISIBLE);
                    bth.setVisibility(View.VISIBLE);
                    txtBuscar.setVisibility(View.GONE);
                    btb.setVisibility(View.GONE);
                }
                return true;
            }
            return false;
        });

        // This follows the same search path as the keyboard action above; the two must stay
        // identical.
        btn.setOnClickListener(view -> {
            if (Clic) {
                titulo.setVisibility(View.GONE);
                bth.setVisibility(View.GONE);
                txtBuscar.setVisibility(View.VISIBLE);
                btb.setVisibility(View.VISIBLE);
                Clic = false;
            } else{
                if (txtBuscar.length() == 0){
                    Snackbar.make(view, "*Los campos no pueden estar vacios", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    txtBuscar.requestFocus();
                }
                else {
                    hiloconexion = new ObtenerWebService();
                    hiloconexion.execute(Busqueda_Almacenes, "3", "2", txtBuscar.getText().toString(), "0", basedatos);// Parámetros que recibe doInBackground
                    Clic = true;
                    txtBuscar.setText("");
                    titulo.setVisibility(View.VISIBLE);
                    bth.setVisibility(View.VISIBLE);
                    txtBuscar.setVisibility(View.GONE);
                    btb.setVisibility(View.GONE);
                }
            }

        });

        btb.setOnClickListener(view -> {

            txtBuscar.setText("");
            titulo.setVisibility(View.VISIBLE);
            bth.setVisibility(View.VISIBLE);
            txtBuscar.setVisibility(View.GONE);
            btb.setVisibility(View.GONE);
            Clic = true;

        });
    }

    @Override
    public void onBackPressed() {
        // Only one tab is added in onCreate, so the current item is always 0 and back finishes.
        if (viewPager.getCurrentItem() == 0)
            finish();

    }

    /**
     * Mode in params[1]: "1" fetches the full list with a GET, "3" posts a JSON search, and
     * anything else returns null. opc records the outcome: 0 nothing parsed, 1 full list requested,
     * 2 search result.
     */
    public class ObtenerWebService extends AsyncTask<String,Void,String> {
        int opc = 0;
        //opc=1=selecttodo
        //opc=2=buscar almacen
        ArrayList<String> almacenes;
        final ArrayList<datosalmacenes> nuevosalmacenes=new ArrayList<>();
        final ArrayList<String> nuevosaux=new ArrayList<>();
        ArrayAdapter<String> adaptador1;

        @Override
        protected String doInBackground(String... params) {
            String cadena = params[0];
            URL url ;
            HttpURLConnection urlConnection;

            // A non-numeric mode throws NumberFormatException, which neither catch handles.
            if(Integer.parseInt(params[1])==1){
                opc=1;

                try{
                    //Configuracion de la conexion
                    url = new URL(cadena);
                    // Wrapped for Firebase Performance Monitoring; it otherwise behaves as a plain
                    // HttpURLConnection.
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    // A non-200 reply skips parsing and reaches the final return "" with opc 1.
                    if (respuesta == HttpURLConnection.HTTP_OK){
                        InputStream in = new BufferedInputStream((urlConnection.getInputStream()));  //preparo la cadena de entrada
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in)); // la introduzco en un BufferedReader

                        // El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                        // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                        // StringBuilder.

                        String line;
                        while((line = reader.readLine()) != null){
                            result.append(line);        // Paso toda la entrada al StringBuilder
                        }

                        //Creamos un objeto JSONObject para poder acceder a los atributos (campos) del objeto.

                        JSONObject respuestaJSON = new JSONObject(result.toString());   //Creo un JSONObject a partir del StringBuilder pasado a cadena
                        //Accedemos al vector de resultados

                        JSONArray resultadoJSON = respuestaJSON.getJSONArray("Producto");
                        almacenes = new ArrayList<>();
                        opc=1;
                        //Recorremos todos los resultados
                        //Guardamos de forma independiente cada resultado

                        for (int i = 0; i < resultadoJSON.length(); i++) {
                            // Each row is the ID, a fixed run of spaces, then the description.
                            almacenes.add(resultadoJSON.getJSONObject(i).getString("ID")+"                  "+resultadoJSON.getJSONObject(i).getString("Descripcion"));
                        }

                        adaptador1 = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_list_item_1,almacenes);

                        return "";
                    }

                } catch ( JSONException | IOException e) {
                    e.printStackTrace();
                }
            }
            else if(Integer.parseInt(params[1])==3){

                try{
                    //Configuracion de la conexion
                    url = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    // The body is one UTF-8 JSON object with keys opc, Descripcion, id and
                    // basedatos, not form fields.
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();


                    JSONObject jsonParam = new JSONObject();    //Objeto JSONObject de Android que almacena los
                    //datos que enviaremos al web service.

                    jsonParam.put("opc", params[2]);
                    jsonParam.put("Descripcion", params[3]);
                    jsonParam.put("id", params[4]);
                    jsonParam.put("basedatos", params[5]);

                    OutputStream os = urlConnection.getOutputStream() ;
                    BufferedWriter writer = new BufferedWriter( new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    // The body must be complete before getResponseCode sends the request and waits
                    // for the reply.
                    writer.close();

                    //Recibimos y decodificamos la respuesta obtenida del web service.

                    int respuesta = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK){

                        InputStream in = new BufferedInputStream((urlConnection.getInputStream()));  //preparo la cadena de entrada
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in)); // la introduzco en un BufferedReader

                        // El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                        // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                        // StringBuilder.

                        String line;
                        while((line = reader.readLine()) != null){
                            result.append(line);        // Paso toda la entrada al StringBuilder
                        }

                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        //Accedemos al vector de resultados
                        JSONArray resultadoJSON = respuestaJSON.getJSONArray("busqueda");

                        almacenes = new ArrayList<>();

                        opc=2;

                        // The results are gathered into this task's own lists here.
                        // onPostExecute copies them on the main thread into the fragment's static
                        // lists, replacing the previous results. An empty "busqueda" array leaves
                        // both lists empty.
                        for (int i=0; i<resultadoJSON.length(); i++){
                            String nombre = resultadoJSON.getJSONObject(i).getString("Descripcion");
                            // datosalmacenes receives "Creo" as its first argument and
                            // "Descripcion" as its second.
                            String usuario = resultadoJSON.getJSONObject(i).getString("Creo");
                            nuevosalmacenes.add(new datosalmacenes(usuario, nombre));

                            nuevosaux.add(resultadoJSON.getJSONObject(i).getString("ID")+"                  "+resultadoJSON.getJSONObject(i).getString("Descripcion"));   // Le agregamos al arreglo lo que trae el JSON

                            almacenes.add(resultadoJSON.getJSONObject(i).getString("ID")+"                  "+resultadoJSON.getJSONObject(i).getString("Descripcion"));
                        }
                        adaptador1 = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_list_item_1,almacenes);

                        return "";
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }
            else {
                return null;
            }
            // Reached after an exception or a non-200 reply. For a search opc is still 0, which
            // onPostExecute treats as an empty search.
            return "";
        }

        @Override
        protected void onPostExecute(String s) {

            // No path in doInBackground returns non-empty text, so modes 1 and 3 always go to the
            // else branch.
            if(!s.isEmpty()) {
                Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
            }
            else{
                // Nothing was parsed, so the full list is fetched with mode 1 and the empty-search
                // dialog is shown.
                if(opc==0){

                    hiloconexion = new ObtenerWebService();
                    // En AsyncTask hay una caracteristica que no permite ejecutar dos hilos iguales al mismo tiempo
                    hiloconexion.execute("https://www.tiendapos.example/wbs/select_almacenes.php?basedatos=" + basedatos, "1");

                    new Busqueda_Vacia().show(getSupportFragmentManager(), "Busqueda_Vacia");

                }
                else{
                    // Reattaching the fragment's adapter redraws the list from the static lists
                    // filled here from a search. Mode 1 leaves those lists unchanged.
                    if(opc==2){
                        fragment_almacen.listaalmacen.clear();
                        fragment_almacen.listaalmacen.addAll(nuevosalmacenes);
                        fragment_almacen.auxlista.clear();
                        fragment_almacen.auxlista.addAll(nuevosaux);
                    }
                    fragment_almacen.lista.setAdapter(fragment_almacen.adap);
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
