/*
 * Runs a three-tab warehouse transfer screen and searches products by description through a remote
 * JSON service. The Lista, Producto and Traspaso fragments sit in a ViewPager, and their lists,
 * adapters and running totals are static fields that this activity reads and resets. A search,
 * started from the keyboard's search key or from the second press of the search icon, posts the
 * text and the database name from the launching intent on a background task. When the response is
 * parsed, the result replaces the contents of FragmentProducto's list on the UI thread. Leaving
 * through the home button, or through back on the first tab, clears the shared state before
 * finish(), and asks for confirmation first only when the transfer list has entries.
 */
package com.selnebex.adminpos.ApartadoInventario.TraspasoAlmacen;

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

public class ActivityTraspasoAlmacen extends AppCompatActivity implements AdaptadorProducto.OnNoteListener {

    /**
     * Endpoint that ObtenerWebService posts to when it is started with option "1".
     */
    private final String POST_BUSQUEDA = "https://api.inventario.example/wbs/busqueda_productos_descripcion_entradas.php";
    /**
     * Static; every HTTP 200 search response replaces it with a new empty list.
     */
    public static ArrayList<String> marcas;
    private ImageButton btn_atras, btn_inicio;
    /**
     * True means the next press of the search icon opens the search bar. False means the bar is
     * open and the next press submits the search.
     */
    private Boolean Clic =true;
    private TextView txt_titulo;
    private EditText edt_Buscar;
    /**
     * Static; set to 1 each time a search is started.
     */
    public static int auxitem;
    private ViewPager viewPager;
    /**
     * Set to 3 by the background task after a successful parse; in this class it is only printed.
     */
    private int contar=0;
    /**
     * Static; both are read from the intent extras in every onCreate. If an extra is absent, its
     * field is null. bd is sent as the basedatos field of every search.
     */
    public static String bd,Usuario;
    /**
     * A new task is created for each search because an AsyncTask instance can be executed only
     * once.
     */
    private ObtenerWebService hiloconexion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traspaso_almacen);

        TabLayout tabLayout =  findViewById(R.id.tablayout);
        viewPager = (ViewPager) findViewById(R.id .viewpager);


        Usuario=getIntent().getStringExtra("usuario");

        bd=getIntent().getStringExtra("basedatos");



        ImageButton mostrar = (ImageButton) findViewById(R.id.btns);
        btn_inicio = (ImageButton)findViewById(R.id.btnhome);
        btn_atras = (ImageButton)findViewById(R.id.btnb);
        txt_titulo=(TextView)findViewById(R.id.tv_titulo);
        edt_Buscar=(EditText)findViewById(R.id.txt_buscar);



        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        // The order of addition sets the tab indices: 0 Lista, 1 Producto, 2 Traspaso. The search
        // icon and onBackPressed rely on these numbers.
        adapter.AddFragment(new FragmentLista(),"Lista");
        adapter.AddFragment(new FragmentProducto(),"Producto");
        adapter.AddFragment(new FragmentTraspaso(),"Traspaso");






        // Three exit paths: a non-empty transfer list asks for confirmation first; checador == 1
        // clears everything at once; any other case does a partial reset.
        btn_inicio.setOnClickListener(view -> {

            if (!FragmentTraspaso.listatraspasotres.isEmpty()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityTraspasoAlmacen.this);
                builder.setMessage("¿Seguro que desea salir?, se perdera todo lo de la lista")
                        .setCancelable(false)
                        .setPositiveButton("SI", (dialog, id) -> {
                            FragmentTraspaso.idProducto.clear();
                            FragmentTraspaso.can.clear();
                            FragmentTraspaso.pre.clear();
                            FragmentTraspaso.quiprecio = 0d;
                            FragmentTraspaso.quicantidad = 0d;
                            FragmentTraspaso.quitotal = 0d;
                            FragmentTraspaso.listatraspasotres.clear();   //Limpiar la lista del fragment para que no sea larga
                            // Setting the adapter again after clearing makes the RecyclerView
                            // redraw from the now-empty list.
                            FragmentTraspaso.lista.setAdapter(FragmentTraspaso.adaptadorListaTraspaso);
                            FragmentProducto.list_prod.setAdapter(FragmentProducto.adapter);
                            FragmentProducto.listaproducto.clear();
                            FragmentLista.listaproduc.clear();
                            FragmentLista.list_lista.setAdapter(FragmentLista.adapter);
                            finish();
                        })
                        .setNegativeButton("NO", (dialog, id) -> dialog.cancel());

                AlertDialog alert = builder.create();
                alert.setTitle("ALERTA");
                alert.show();
            }else if(FragmentProducto.checador == 1){
                FragmentTraspaso.idProducto.clear();
                FragmentTraspaso.can.clear();
                FragmentTraspaso.pre.clear();
                FragmentTraspaso.quiprecio = 0d;
                FragmentTraspaso.quicantidad = 0d;
                FragmentTraspaso.quitotal = 0d;
                FragmentTraspaso.listatraspasotres.clear();   //Limpiar la lista del fragment para que no sea larga
                FragmentTraspaso.lista.setAdapter(FragmentTraspaso.adaptadorListaTraspaso);
                FragmentProducto.listaproducto.clear();
                FragmentProducto.list_prod.setAdapter(FragmentProducto.adapter);
                FragmentLista.listaproduc.clear();
                FragmentLista.list_lista.setAdapter(FragmentLista.adapter);
                finish();
            } else{
                FragmentTraspaso.quiprecio = 0d;
                FragmentTraspaso.quicantidad = 0d;
                FragmentTraspaso.quitotal = 0d;
                FragmentTraspaso.listatraspasotres.clear();   //Limpiar la lista del fragment para que no sea larga
                FragmentProducto.list_prod.setAdapter(FragmentProducto.adapter);
                FragmentProducto.listaproducto.clear();
                FragmentLista.listaproduc.clear();
                FragmentLista.list_lista.setAdapter(FragmentLista.adapter);
                finish();
            }
        });

        // Returning true consumes the search action. Returning false leaves other editor actions
        // to the default handling.
        edt_Buscar.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // An empty field only shows a message and keeps focus, so no request is sent.
                if(edt_Buscar.length()==0){
                    Snackbar.make(v, "El campo no puede estar vacio", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    edt_Buscar.requestFocus();
                }else{
                    hiloconexion = new ObtenerWebService();
                    // Parameters are the URL, the option "1" that selects the description search
                    // in doInBackground, the search text, and the database name.
                    hiloconexion.execute(POST_BUSQUEDA, "1", edt_Buscar.getText().toString(),bd);
                    System.out.println(contar);
                    System.out.println(contar);
                    auxitem=1;
                    // Resets Clic, so the next icon press takes the open-bar branch instead of
                    // submitting again.
                    Clic = true;
                    // The text has already been passed to execute, so clearing the field does not
                    // change the running search.
                    edt_Buscar.setText("");
                }
                return true;
            }
            return false;
        });

        // The first press switches to the Producto tab and swaps the title and home button for the
        // search field and the back arrow. The second press submits the search the same way the
        // keyboard action does.
        mostrar.setOnClickListener(v -> {
            if (Clic == true) {
                viewPager.setCurrentItem(1);
                txt_titulo.setVisibility(View.GONE);
                btn_inicio.setVisibility(View.GONE);
                edt_Buscar.setVisibility(View.VISIBLE);
                btn_atras.setVisibility(View.VISIBLE);
                Clic = false;

            } else{
                if(edt_Buscar.length()==0){
                    Snackbar.make(v, "El campo no puede estar vacio", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    edt_Buscar.requestFocus();
                }else{
                    hiloconexion = new ObtenerWebService();
                    hiloconexion.execute(POST_BUSQUEDA, "1", edt_Buscar.getText().toString(),bd);
                    System.out.println(contar);
                    System.out.println(contar);
                    auxitem=1;
                    Clic = true;
                    edt_Buscar.setText("");
                }
            }


            // This listener is attached inside the icon handler, so the back arrow has one only
            // after the icon has been pressed once; each later press replaces it. It restores the
            // header and sets Clic to true, but leaves the ViewPager on its current tab.
            btn_atras.setOnClickListener(v1 ->{
                txt_titulo.setVisibility(View.VISIBLE);
                btn_inicio.setVisibility(View.VISIBLE);
                edt_Buscar.setVisibility(View.GONE);
                btn_atras.setVisibility(View.GONE);
                Clic = true;
            });
        });

        // The adapter is attached only after all three fragments are added, so the tabs are built
        // from the full set.
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);




    }

    /**
     * Back steps one tab to the left (from 2 to 1, from 1 to 0). Only on tab 0 does it leave, with
     * the same reset rules as the home button. super is never called, so back never closes the
     * screen without that reset.
     */
    @Override
    public void onBackPressed() {
        if(viewPager.getCurrentItem() ==2){
            viewPager.setCurrentItem(1);
        } else if(viewPager.getCurrentItem() ==1){
            viewPager.setCurrentItem(0);
        }else if((viewPager.getCurrentItem() ==0)){
            if (!FragmentTraspaso.listatraspasotres.isEmpty()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityTraspasoAlmacen.this);
                builder.setMessage("¿Seguro que desea salir?, se perdera todo lo de la lista")
                        .setCancelable(false)
                        .setPositiveButton("SI", (dialog, id) -> {
                            FragmentTraspaso.idProducto.clear();
                            FragmentTraspaso.can.clear();
                            FragmentTraspaso.pre.clear();
                            FragmentTraspaso.quiprecio = 0d;
                            FragmentTraspaso.quicantidad = 0d;
                            FragmentTraspaso.quitotal = 0d;
                            FragmentTraspaso.listatraspasotres.clear();   //Limpiar la lista del fragment para que no sea larga
                            FragmentTraspaso.lista.setAdapter(FragmentTraspaso.adaptadorListaTraspaso);
                            FragmentProducto.list_prod.setAdapter(FragmentProducto.adapter);
                            FragmentProducto.listaproducto.clear();
                            FragmentLista.listaproduc.clear();
                            FragmentLista.list_lista.setAdapter(FragmentLista.adapter);
                            finish();
                        })
                        .setNegativeButton("NO", (dialog, id) -> dialog.cancel());

                AlertDialog alert = builder.create();
                alert.setTitle("ALERTA");
                alert.show();
            } else if(FragmentProducto.checador == 1){
                FragmentTraspaso.idProducto.clear();
                FragmentTraspaso.can.clear();
                FragmentTraspaso.pre.clear();
                FragmentTraspaso.quiprecio = 0d;
                FragmentTraspaso.quicantidad = 0d;
                FragmentTraspaso.quitotal = 0d;
                FragmentTraspaso.listatraspasotres.clear();   //Limpiar la lista del fragment para que no sea larga
                FragmentTraspaso.lista.setAdapter(FragmentTraspaso.adaptadorListaTraspaso);
                FragmentProducto.listaproducto.clear();
                FragmentProducto.list_prod.setAdapter(FragmentProducto.adapter);
                FragmentLista.listaproduc.clear();
                FragmentLista.list_lista.setAdapter(FragmentLista.adapter);
                finish();
            }else{
                FragmentTraspaso.quiprecio = 0d;
                FragmentTraspaso.quicantidad = 0d;
                FragmentTraspaso.quitotal = 0d;
                FragmentTraspaso.listatraspasotres.clear();   //Limpiar la lista del fragment para que no sea larga
                FragmentProducto.list_prod.setAdapter(FragmentProducto.adapter);
                FragmentProducto.listaproducto.clear();
                FragmentLista.listaproduc.clear();
                FragmentLista.list_lista.setAdapter(FragmentLista.adapter);
                finish();
            }
        }
    }

    /**
     * Required by AdaptadorProducto.OnNoteListener; taps on product rows are ignored here.
     */
    @Override
    public void onNoteClick(int position) {

    }

    /**
     * Background search task. doInBackground returns "" for option 1 and null for any other
     * option, and onPostExecute ignores that string. The outcome is carried in resultado instead.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        String parametro;
        /**
         * Set to 2 once an HTTP 200 response starts being parsed.
         */
        int opc = 0;
        /**
         * Stays null unless an HTTP 200 response is read. onPostExecute then skips the
         * replacement, so the previous results stay on screen.
         */
        ArrayList<datosdelproducto> resultado;
        @Override
        protected String doInBackground(String... params) {
            String cadena = params[0];
            // A value that is not a number throws NumberFormatException here, and it is not caught
            // below.
            if (Integer.parseInt(params[1]) == 1) {
                // Descripcion
                try {
                    // The Firebase Performance wrapper records timing for this request.
                    HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(cadena).openConnection());
                    urlConnection.setDoInput(true);
                    // With output enabled, HttpURLConnection sends the body as a POST.
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();
                    JSONObject jsonObject = new JSONObject();

                    // Example body: {"Descripcion":"tornillo","basedatos":"almacen1"}, with the
                    // search text and the database name.
                    jsonObject.put("Descripcion", params[2]);
                    jsonObject.put("basedatos", params[3]);

                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonObject.toString());
                    writer.flush();
                    writer.close();

                    // Blocks until the server replies. Any status other than 200 skips parsing and
                    // falls through to the return "" below.
                    int statusCode = urlConnection.getResponseCode();

                    StringBuilder result = new StringBuilder();

                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream bis = new BufferedInputStream(urlConnection.getInputStream());
                        // No charset is given, so the platform default is used; on Android that is
                        // UTF-8.
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(bis));
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line);
                        }
                        JSONObject response = new JSONObject(result.toString());
                        // Throws JSONException when the "Producto" key is missing, and the catch
                        // below handles it.
                        JSONArray jsonArray = response.getJSONArray("Producto");

                        marcas = new ArrayList<>();
                        // A fresh list makes each search replace the results rather than append
                        // to them. If a later element lacks a field, the list is left partly
                        // filled.
                        resultado = new ArrayList<>();
                        opc = 2;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each element must have ID, Descripcion, Costo, IVA and IEPS. The
                            // three numeric fields go through Herramientas.StringFormatterNumber
                            // before they are stored.
                            resultado.add(new datosdelproducto(jsonArray.getJSONObject(i).getString("ID"),
                                    jsonArray.getJSONObject(i).getString("Descripcion"),Herramientas.StringFormatterNumber(jsonArray.getJSONObject(i).getString("Costo")),
                                    Herramientas.StringFormatterNumber(jsonArray.getJSONObject(i).getString("IVA")),
                                    Herramientas.StringFormatterNumber(jsonArray.getJSONObject(i).getString("IEPS"))));
                        }
                        contar=3;
                        return "";
                    }

                } catch (JSONException | IOException e) {
                    // I/O and JSON failures are only logged. onPostExecute still runs with
                    // whatever resultado holds.
                    e.printStackTrace();
                }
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
            System.out.println("terminar");
            System.out.println("terminar");
            // Runs on the UI thread. The existing list object is cleared and refilled rather than
            // replaced, so any adapter built on that list sees the new rows.
            if (resultado != null) {
                FragmentProducto.listaproducto.clear();
                FragmentProducto.listaproducto.addAll(resultado);
            }
            // Setting the adapter again refreshes the view even when no new results arrived.
            FragmentProducto.list_prod.setAdapter(FragmentProducto.adapter);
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
