/*
 * Runs the goods-entry screen: three tabbed fragments in a ViewPager, a toolbar that switches
 * between a title and a search field, and an AsyncTask that posts a product-description search to
 * a web service. The search result is copied into the static FragmentProductos.listaproducto2 on
 * the main thread, and the product list is then given its adapter again. Entry state lives in
 * static lists on FragmentEntradas, so the home button and back navigation on page 0 clear them
 * before finishing. When FragmentEntradas.listatraspasotres still holds items, both first ask for
 * confirmation.
 */
package com.selnebex.adminpos.ApartadoInventario.EntradasMercancia;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminpos.ApartadoRegistro.Marcas.ViewPagerAdapter;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.datosdelproducto;
import com.selnebex.adminpos.Utils.Herramientas;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityEntradaMercancia extends AppCompatActivity {
    /**
     * Endpoint for the mode-7 search; both search triggers post the typed description and
     * basedatos to it.
     */
    private final String POST_BUSQUEDA = "https://www.tienda-pos.example/wbs/busqueda_productos_descripcion_entradas.php";
    private TextView txt_titulo;
    private ViewPager viewPager;
    /**
     * Static, so the values outlive this instance and each onCreate overwrites them from the
     * intent.
     */
    public static String usuario, basedatos;
    private ImageButton btn_inicio, btn_atras;
    private EditText edt_Buscar;
    private Activity activity;
    /**
     * True while the title is shown, so the next options tap reveals the search field; false while
     * the field is shown, so the next tap runs the search.
     */
    private Boolean Clic = true;
    /**
     * Holds the most recently started search task; each search builds a new one because an
     * AsyncTask instance can be executed only once.
     */
    private ObtenerWebService hiloconexion;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entrada_mercancia);
        activity=this;
        // getExtras() is dereferenced directly, so the launching intent must carry an extras
        // bundle or onCreate throws.
        usuario = getIntent().getExtras().getString("usuario");
        basedatos = getIntent().getStringExtra("basedatos");
        ImageButton btn_opciones = findViewById(R.id.btns);
        btn_inicio=findViewById(R.id.btnhome);
        btn_atras=findViewById(R.id.btnb);
        TabLayout tabLayout = findViewById(R.id.tablayout);
        viewPager = findViewById(R.id.viewpager);
        txt_titulo=findViewById(R.id.tv_titulo);
        edt_Buscar=findViewById(R.id.txt_buscar);
        getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        btn_inicio.setOnClickListener(view -> {
            // Confirmation is asked only when the entry list has items; with an empty list the
            // shared lists are cleared and the screen closes at once.
            if(!FragmentEntradas.listatraspasotres.isEmpty()){   AlertDialog.Builder builder=new AlertDialog.Builder(activity);
                builder.setMessage("¿Seguro que desea salir perdera todo lo de su lista?").setCancelable(false)
                        .setPositiveButton("SI", (dialogInterface, i) -> {
                            // These lists are static and outlive the activity, so they are cleared
                            // before finish to keep the next visit from starting with old
                            // warehouses, suppliers or items.
                            FragmentEntradas.almacen_array.clear();
                            FragmentEntradas.proveedor_array.clear();
                            FragmentEntradas.listatraspasotres.clear();
                            finish();
                        })
                        .setNegativeButton("NO", (dialogInterface, i) -> dialogInterface.cancel());
                AlertDialog alertTitle = builder.create();
                alertTitle.setTitle("ALERTA");
                alertTitle.show();
            }else  {FragmentEntradas.almacen_array.clear();
                FragmentEntradas.proveedor_array.clear();
                FragmentEntradas.listatraspasotres.clear();
                finish();}
        });
        // Undoes the options-button reveal: empties the query, restores title and home button,
        // hides the search views and sets Clic so the next options tap reveals again.
        btn_atras.setOnClickListener(view -> {
            edt_Buscar.setText("");
            txt_titulo.setVisibility(View.VISIBLE);
            btn_inicio.setVisibility(View.VISIBLE);
            edt_Buscar.setVisibility(View.GONE);
            btn_atras.setVisibility(View.GONE);
            Clic=true; });
        // Keyboard search action: an empty field shows a snackbar and keeps focus; otherwise it
        // starts the same mode-7 request as the options button. Returning true marks the action
        // consumed, and any other action returns false so default handling applies.
        edt_Buscar.setOnEditorActionListener((textView, id, keyEvent) -> {
            if (id == EditorInfo.IME_ACTION_SEARCH) {
                if (edt_Buscar.length() == 0) {
                    Snackbar.make(textView, "El campo no puede estar vacío", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    edt_Buscar.requestFocus();
                } else {
                    hiloconexion = new ObtenerWebService();
                    // Array layout that mode 7 reads: URL, mode as text, description, database
                    // name.
                    String[] parametros = {POST_BUSQUEDA, "7", edt_Buscar.getText().toString(),basedatos};
                    hiloconexion.execute(parametros);
                    // Clic goes back to true while the field stays visible, so the next options
                    // tap takes the reveal branch again instead of searching.
                    Clic = true;
                    // The query was already copied into parametros, so clearing the field does not
                    // change the request in flight.
                    edt_Buscar.setText("");
                }
                return true;
            }
            return false;
        });
        btn_opciones.setOnClickListener(view -> {
            // First tap jumps to page 1 (Productos), where results are listed, and swaps the title
            // and home button for the search field and back arrow.
            if (Clic) {
                viewPager.setCurrentItem(1);
                txt_titulo.setVisibility(View.GONE);btn_inicio.setVisibility(View.GONE);
                edt_Buscar.setVisibility(View.VISIBLE);btn_atras.setVisibility(View.VISIBLE);
                Clic = false;}
            else {
                // Second tap validates and searches exactly like the keyboard action.
                if (edt_Buscar.length() == 0) {
                    Snackbar.make(view, "El campo no puede estar vacío", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    edt_Buscar.requestFocus();
                } else {
                    hiloconexion = new ObtenerWebService();
                    String[] parametros = {POST_BUSQUEDA, "7", edt_Buscar.getText().toString(),basedatos};
                    hiloconexion.execute(parametros);
                    Clic = true;
                    edt_Buscar.setText("");  }}
        });
        // Page order fixes the indices onBackPressed relies on: 0 is Lista, 1 is Productos, 2 is
        // Entrada Mercancía.
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPagerAdapter.AddFragment(new FragmentLista(),"Lista");
        viewPagerAdapter.AddFragment(new FragmentProductos(),"Productos");
        viewPagerAdapter.AddFragment(new FragmentEntradas(),"Entrada Mercancía");
        viewPager.setCurrentItem(3);
        viewPager.setAdapter(viewPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);    }
    @Override
    public void onBackPressed() {//llamada al backpress
        // Back steps down one page at a time, 2 to 1 to 0; only on page 0 does it offer to leave.
        if (viewPager.getCurrentItem() == 2) {
            viewPager.setCurrentItem(1);}
        else if (viewPager.getCurrentItem() == 1) {
            viewPager.setCurrentItem(0);
        }else if(viewPager.getCurrentItem() == 0){
            // Same exit check as the home button, except that the confirmed path here also clears
            // FragmentProductos.listaproducto2.
            if( !FragmentEntradas.listatraspasotres.isEmpty()){   AlertDialog.Builder builder=new AlertDialog.Builder(activity);
                builder.setMessage("¿Seguro que desea salir perdera todo lo de su lista?").setCancelable(false)
                        .setPositiveButton("SI", (dialogInterface, i) -> {
                            FragmentEntradas.almacen_array.clear();
                            FragmentEntradas.proveedor_array.clear();
                            FragmentEntradas.listatraspasotres.clear();
                            FragmentProductos.listaproducto2.clear();
                            finish();
                        })
                        .setNegativeButton("NO", (dialogInterface, i) -> dialogInterface.cancel());
                AlertDialog alertTitle = builder.create();
                alertTitle.setTitle("ALERTA");
                alertTitle.show();
            }else  {FragmentEntradas.almacen_array.clear();
                FragmentEntradas.proveedor_array.clear();
                FragmentEntradas.listatraspasotres.clear();
                finish();}

        }}
    /**
     * Background HTTP client whose second argument picks the request: mode 1 posts "Modo" and
     * reads "insertar", mode 3 posts opc, Descripcion, id and modo and reads "busqueda", mode 7
     * posts Descripcion and basedatos and reads "Producto". Any other mode returns null without a
     * request, while handled modes return "" even when the request fails. strings[1] must parse as
     * an integer or parseInt throws out of doInBackground.
     */
    public class ObtenerWebService extends AsyncTask<String,Void,String> {
        String parametro ;
        /**
         * Becomes 1 after a mode-1 parse and 2 after a mode-3 or mode-7 parse; stays 0 if parsing
         * never reaches that point.
         */
        int opc = 0;
        /**
         * Rows formed as ID, a run of spaces, then Descripcion; filled by modes 1 and 3, and only
         * created empty in mode 7.
         */
        ArrayList<String> marcas;
        /**
         * Stays null unless a mode-7 response parses; onPostExecute treats null as the signal to
         * keep the old list.
         */
        ArrayList<datosdelproducto> productos;
        @Override
        protected String doInBackground(String... strings) {
            String cadena = strings[0];
            URL url;
            if(Integer.parseInt(strings[1]) == 1)
            {
                try {
                    url = new URL(cadena);
                    HttpURLConnection urlConnection;
                    // The connection is wrapped for Firebase Performance monitoring, and headers
                    // are set before connect() because they cannot change once connected.
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    // Input and output are both enabled because each request writes a JSON body
                    // and reads a JSON reply.
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);

                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");

                    urlConnection.connect();

                    JSONObject jsonParam = new JSONObject();

                    jsonParam.put("Modo", strings[2]);
                    parametro = strings[2];
                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());

                    writer.flush();
                    writer.close();

                    // getResponseCode waits for the reply; the body is read only on HTTP 200, so
                    // any other status leaves the task's fields untouched.
                    int Respuesta = urlConnection.getResponseCode();

                    StringBuilder result = new StringBuilder();

                    if (Respuesta == HttpURLConnection.HTTP_OK){
                        String line;
                        BufferedReader br=new BufferedReader(new InputStreamReader(new BufferedInputStream(urlConnection.getInputStream())));
                        // readLine drops the line breaks; the joined text is parsed as one JSON
                        // object.
                        while ((line=br.readLine()) != null){
                            result.append(line);
                        }
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray results = respuestaJSON.getJSONArray("insertar");
                        marcas= new ArrayList<>();
                        opc = 1;
                        for (int i = 0; i < results.length(); i++){
                            // Example: ID "15" with Descripcion "Caja" becomes "15", the spaces,
                            // then "Caja".
                            marcas.add(results.getJSONObject(i).getString("ID") + "                  " + results.getJSONObject(i).getString("Descripcion"));   }}}
                catch(JSONException | IOException e) {
                    // Network and parse failures are only printed; the task still returns "".
                    e.printStackTrace();}}

            else if (Integer.parseInt(strings[1]) == 3){
                // Read before the try, so mode 3 needs at least six elements: URL, mode, opc,
                // description, id, modo.
                parametro = strings[5];
                try {
                    url = new URL(cadena);
                    HttpURLConnection urlConnection;
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);

                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");

                    urlConnection.connect();

                    JSONObject jsonParam = new JSONObject();

                    jsonParam.put("opc", strings[2]);
                    jsonParam.put("Descripcion", strings[3]);
                    jsonParam.put("id", strings[4]);
                    jsonParam.put("modo", strings[5]);
                    parametro = strings[5];
                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());

                    writer.flush();
                    writer.close();

                    int Respuesta = urlConnection.getResponseCode();

                    StringBuilder result = new StringBuilder();

                    if (Respuesta == HttpURLConnection.HTTP_OK){
                        String line;
                        BufferedReader br=new BufferedReader(new InputStreamReader(new BufferedInputStream(urlConnection.getInputStream())));
                        while ((line=br.readLine()) != null){
                            result.append(line);
                        }
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        //obtiene todos los datos
                        JSONArray results= respuestaJSON.getJSONArray("busqueda");
                        marcas= new ArrayList<>();
                        opc = 2;
                        for (int i = 0; i < results.length(); i++){
                            marcas.add(results.getJSONObject(i).getString("ID") + "                  " + results.getJSONObject(i).getString("Descripcion"));   }}}
                catch(JSONException | IOException e) {
                    e.printStackTrace();}}else if(Integer.parseInt(strings[1]) == 7)//busqueda de productos por descripcion
            {
                try {
                    url = new URL(cadena);
                    HttpURLConnection urlConnection;
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();
                    JSONObject jsonParam = new JSONObject();

                    // strings[2] is the search text and strings[3] the database name, matching the
                    // arrays the activity builds.
                    jsonParam.put("Descripcion", strings[2]);
                    jsonParam.put("basedatos", strings[3]);
                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());

                    writer.flush();
                    writer.close();

                    int Respuesta = urlConnection.getResponseCode();

                    StringBuilder result = new StringBuilder();

                    if (Respuesta == HttpURLConnection.HTTP_OK){
                        String line;
                        BufferedReader br=new BufferedReader(new InputStreamReader(new BufferedInputStream(urlConnection.getInputStream())));
                        while ((line=br.readLine()) != null){
                            result.append(line);
                        }
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray results = respuestaJSON.getJSONArray("Producto");
                        marcas = new ArrayList<>();
                        // The shared list is replaced in onPostExecute only once a 200 response
                        // has parsed and contains "Producto". A failed request leaves the previous
                        // results in place.
                        productos = new ArrayList<>();
                        opc = 2;
                        for (int i = 0; i < results.length(); i++) {
                            // ID and Descripcion are kept as received; Costo, IVA and IEPS pass
                            // through Herramientas.StringFormatterNumber before being stored.
                            productos.add(new datosdelproducto(results.getJSONObject(i).getString("ID"),
                                    results.getJSONObject(i).getString("Descripcion"),
                                    Herramientas.StringFormatterNumber(results.getJSONObject(i).getString("Costo")),
                                    Herramientas.StringFormatterNumber(results.getJSONObject(i).getString("IVA")),
                                    Herramientas.StringFormatterNumber(results.getJSONObject(i).getString("IEPS"))));
                        }}}
                catch(JSONException | IOException e) {
                    e.printStackTrace();}}
            else {
                return null;}
            return "";}
        @Override
        protected void onPostExecute(String s) {//cuando termine de hacer el doinbackground
            // Runs on the main thread, so the shared list and the view may be touched here; the
            // list is cleared and refilled in place, so every holder of that list object sees the
            // new rows.
            if (productos != null) {
                FragmentProductos.listaproducto2.clear();
                FragmentProductos.listaproducto2.addAll(productos);
            }
            // The adapter is set again even when productos is null, which makes the list rebuild
            // its rows from the current data.
            FragmentProductos.list_prod.setAdapter(FragmentProductos.adaptadorListaProductos);}
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);}
        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);}}}
