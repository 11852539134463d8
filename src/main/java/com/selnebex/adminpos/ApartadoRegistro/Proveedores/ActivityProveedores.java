package com.selnebex.adminpos.ApartadoRegistro.Proveedores;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminpos.ApartadoRegistro.Marcas.ViewPagerAdapter;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.datosclientes;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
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

public class ActivityProveedores extends AppCompatActivity {

    private TextView titulo;                                                                        //TextView para el titulo
    private ImageButton btb, bth;                                                                   //Botones buscar y home
    private EditText txtBuscar;                                                                     //EditText buscar
    private Boolean Clic = true;                                                                    //Boolean para el boton buscar
    private ViewPager contenedor;                                                                   //ViewPager que muestra los fragment
    private int Pagina;                                                                             //Int para contener la pagina actual
    public static String estado = "1", usuario, basedatos;                                          //Strings para estado, usuario y base de datos
    public static boolean proveedor = true;                                                         //Bool que verifica es la pantalla de proveedores
    private ObtenerWebService hiloconexion;                                                         //Variable que contiene el Asynctask

    private final String GET_Descripcion_Proveedores = "https://www.tienda-servicio.example/wbs/" +
            "select_descripcion_proveedores.php";                                                   //WebService para buscar proveedor por nombre
    private final String GET_Descripcion_Proveedoresi = "https://www.tienda-servicio.example/wbs/" +
            "select_descripcion_proveedores_i.php";                                                 //WebService para buscar proveedor inactivo por nombre
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proveedores);

        ImageButton bts = findViewById(R.id.btns);                                                  //Define el boton buscar con el layout
        bth = findViewById(R.id.btnhome);                                                           //Define el boton home con el layout
        btb = findViewById(R.id.btnb);                                                              //Define el boton buscar con el layout
        txtBuscar = findViewById(R.id.txt_buscar);                                                  //Define el editText con el layout
        titulo = findViewById(R.id.tv_titulo);                                                      //Define el titleview con el layout
        contenedor = findViewById(R.id.ContenedorPr);                                               //Define el viewPager con el layout

        //Obtenemos los extras enviados por otras actividades
        usuario = getIntent().getExtras().getString("usuario");
        // getExtras() must be non-null, so this activity has to be started with an Intent carrying
        // "usuario" and "basedatos"; otherwise onCreate throws.
        basedatos = getIntent().getExtras().getString("basedatos");

        //Se crea el contenedor para los Fragments
        TabLayout t1 = findViewById(R.id.tablayout_Pv);
        // Static flag, set on every creation so code reading it sees this screen as the provider
        // screen.
        proveedor = true;
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Fragment order fixes page indexes: Activos is 0, Inactivos is 1. The page listener, the
        // search and onBackPressed all rely on that.
        adapter.AddFragment(new ViewActivosPRFragment(),"Activos");                                                   //Se agrega un nuevo fragment y un titulo
        adapter.AddFragment(new ViewInactivosPRFragment(),"Inactivos");                                               //Se agrega un nuevo fragment y un titulo
        contenedor.setAdapter(adapter);
        t1.setupWithViewPager(contenedor);

        //Regresa a la pantalla principal
        bth.setOnClickListener(v -> finish());

        //Selecciona el estado de acuerdo a la pagina en que se encuentra.
        contenedor.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // estado follows tab order: "1" for page 0 (Activos), "0" for page 1 (Inactivos).
                // It is static, so it holds the last selected tab across instances.
                if(position == 0){                                                                  //Si esta en la primera pagina selecciona el estado activo
                    estado = "1";
                }else{
                    estado = "0";
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        txtBuscar.setOnEditorActionListener((v, actionId, event) -> {                                           //Verificamos si se clickea el boton buscar del teclado
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {                                                     //Si se clickeo procedemos a realizar la busqueda por descripcion
                // Only a length of 0 is rejected; text made only of spaces still starts a search.
                if (txtBuscar.length() == 0) {                                                                  //En caso que el editText este vacio mostrar un error, y no efectuar la busqueda
                    Snackbar.make(v, "*Los campos no pueden estar vacios", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    txtBuscar.requestFocus();
                } else {                                                                                         //Si el editText tiene cambios iniciar la busqueda por descripcion
                    // The endpoint follows the tab: page 0 (Activos, added first) searches active
                    // providers, any other page searches inactive ones.
                    Pagina = contenedor.getCurrentItem();
                    if (Pagina == 0) {
                        hiloconexion = new ObtenerWebService();
                        // Uri.encode percent-encodes the search text, e.g. "La Paz" becomes
                        // "La%20Paz"; basedatos is appended as it stands.
                        String[] BuscarProveedores = {GET_Descripcion_Proveedores + "?" + "Empresa=" + Uri.encode(txtBuscar.getText().toString()) + "&basedatos=" + basedatos, "2"};
                        hiloconexion.execute(BuscarProveedores);                                                  //Ejecutar la búsqueda por descripcion con la clase interna Asynctask
                    } else {
                        String[] BuscarProveedoresI = {GET_Descripcion_Proveedoresi + "?" + "Empresa=" + Uri.encode(txtBuscar.getText().toString()) + "&basedatos=" + basedatos, "2"};
                        // The Inactivos tab runs the search itself, into its own list and ids.
                        for (Fragment f : getSupportFragmentManager().getFragments()) {
                            if (f instanceof ViewInactivosPRFragment) {
                                ((ViewInactivosPRFragment) f).new ObtenerWebService().execute(BuscarProveedoresI);
                            }
                        }
                    }
                    Snackbar.make(v, "Busca por descripcion", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    // Resetting Clic means the next tap on the search icon just shows the search
                    // area again instead of searching.
                    Clic = true;
                }
                handled = true;
            }
            return handled;
        });

        bts.setOnClickListener(v -> {                                                                   //Al clickear en el buscar mostrar el area de busqueda
            // The icon works in two steps: the first tap reveals the field, and taps after that
            // run the search.
            if (Clic) {
                titulo.setVisibility(View.GONE);
                bth.setVisibility(View.GONE);
                txtBuscar.setVisibility(View.VISIBLE);
                btb.setVisibility(View.VISIBLE);
                Clic = false;
            } else {
                if (txtBuscar.length() == 0) {                                                          //En caso que el edittext este vacio mostrar error, y no efectuar la busqueda
                    Snackbar.make(v, "*Los campos no pueden estar vacios", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    txtBuscar.requestFocus();
                } else {                                                                                //Si el edittext tiene cambios iniciar la búsqueda por descripcion
                    Pagina = contenedor.getCurrentItem();
                    if (Pagina == 0) {
                        hiloconexion = new ObtenerWebService();
                        String[] BuscarProveedores = {GET_Descripcion_Proveedores + "?" + "Empresa=" + Uri.encode(txtBuscar.getText().toString()) + "&basedatos=" + basedatos, "2"};
                        hiloconexion.execute(BuscarProveedores);                                           //Ejecutar la búsqueda por descripcion con la clase interna Asynctask
                    } else {
                        String[] BuscarProveedoresI = {GET_Descripcion_Proveedoresi + "?" + "Empresa=" + Uri.encode(txtBuscar.getText().toString()) + "&basedatos=" + basedatos, "2"};
                        // The Inactivos tab runs the search itself, into its own list and ids.
                        for (Fragment f : getSupportFragmentManager().getFragments()) {
                            if (f instanceof ViewInactivosPRFragment) {
                                ((ViewInactivosPRFragment) f).new ObtenerWebService().execute(BuscarProveedoresI);
                            }
                        }
                    }
                    Snackbar.make(v, "Busca por descripcion", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    Clic = true;
                }
            }
        });
        //Al clickear en este boton se oculta el area de busqueda y se vuelven a mostrar los elementos
        btb.setOnClickListener(v -> {
            // Clearing the text makes the field start empty the next time it is revealed.
            txtBuscar.setText("");
            titulo.setVisibility(View.VISIBLE);
            bth.setVisibility(View.VISIBLE);
            txtBuscar.setVisibility(View.GONE);
            btb.setVisibility(View.GONE);
            Clic = true;
        });
    }

    //Verificamos la página en la que estamos para poder regresar a la pantalla anterior
    @Override
    public void onBackPressed(){
        // With only two pages one branch always matches: back from Inactivos returns to Activos,
        // back from Activos closes the screen.
        if(contenedor.getCurrentItem()==1){                                                         //Si la pantalla se encuentra en la pagina dos regresa a la pagina uno
            contenedor.setCurrentItem(0);
        }else if(contenedor.getCurrentItem()==0){                                                   //Si la pantalla se encuentra en la pagina uno regresa a la pantalla principal
            finish();
        }
    }

    //Asynctask que ejecuta la consulta para la búsqueda de proveedores por descripción
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        /**
         * Checked in onPostExecute to choose between the empty and the loaded adapter.
         */
        int aux = 0;
        ArrayList<datosclientes> nuevosDatos;
        ArrayList<String> nuevosProveedores, nuevosIds;
        @Override
        protected String doInBackground(String... params) {
            String cadena = params[0];
            String datos2;
            //Envía los campos y datos al WebService y valida la respuesta
            if (Integer.parseInt(params[1]) == 2) {
                try {
                    URL url = new URL(cadena);
                    // instrument wraps the connection so that Firebase Performance records the
                    // request; its result is cast to HttpURLConnection.
                    HttpURLConnection con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    con.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; " +
                            "es-ES) Ejemplo HTTP");
                    // getResponseCode sends the request and blocks until the status line arrives,
                    // which is why this runs in doInBackground.
                    int respuesta = con.getResponseCode();
                    StringBuilder resul = new StringBuilder();
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(con.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        // Lines are joined without separators, which JSON parsing does not need.
                        do {
                            datos2 = reader.readLine();
                            if (datos2 != null)
                                resul.append(datos2);
                        } while (datos2 != null);
                        JSONObject respuestaJSON = new JSONObject(resul.toString());            //Obtener la cadena de datos JSON
                        // Throws JSONException unless the body is an object with an "Empresa"
                        // array. That exception is caught, and if it happens here the static lists
                        // keep their previous contents.
                        JSONArray datosJSON = respuestaJSON.getJSONArray("Empresa");

                        // New lists are filled here; onPostExecute, on the main thread, replaces
                        // the ID/name and ID lists and refills listadatosclientes in place, so the
                        // adapter holding that list sees the new rows.
                        nuevosProveedores = new ArrayList<>();
                        nuevosDatos = new ArrayList<>();
                        nuevosIds = new ArrayList<>();

                        //Mientras la cadena tenga datos ir obteniendo cada uno de ellos
                        for (int i = 0; i < datosJSON.length(); i++) {
                            //Obtener los datos por el nombre de cada uno de ellos
                            String nombre = datosJSON.getJSONObject(i).getString("Nombre");
                            String telefono = datosJSON.getJSONObject(i).getString("Telefono");
                            String ciudad = datosJSON.getJSONObject(i).getString("Ciudad");
                            String rfc = datosJSON.getJSONObject(i).getString("RFC");
                            String alias = datosJSON.getJSONObject(i).getString("Alias");

                            //Añadir los datos obtenidos a la lista de proveedores
                            nuevosDatos.add(new datosclientes(nombre,telefono,ciudad,rfc,alias,"PROVEEDORES ACTIVOS"));

                            //Agregar los ID y nombre para poder usarlos posteriormente en la edición de proveedor.
                            nuevosProveedores.add(datosJSON.getJSONObject(i).getString("ID")+", "+datosJSON.getJSONObject(i).getString("Nombre"));
                            nuevosIds.add(datosJSON.getJSONObject(i).getString("ID"));                    //Y el ID solo, que usa la baja del proveedor
                        }
                        aux = 0;
                    }
                    // Every path through the request branch returns an empty string: success, a
                    // non-200 status and a caught exception alike. So onPostExecute always goes to
                    // the list branch, never to the Toast.
                    datos2 = "";
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    datos2 = "";
                }
                return datos2;
            } else {
                return null;
            }
        }
        //Acciones a realizar antes de iniciar la ejecución del hilo
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        //Acciones a realizar después de ejecutar el hilo
        @Override
        protected void onPostExecute(String s) {
            if (!s.isEmpty()) {
                Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
            } else {
                // The empty-list adapter is chosen only when aux is 3; this task sets aux to 0
                // after each successful parse.
                if (aux == 3) {
                    ViewActivosPRFragment.lista_proveedores.setAdapter(ViewActivosPRFragment.adaptervacio);//Muestre la lista vacía (no results found)
                } else {
                    // verificar is reset to 0 before the loaded-list adapter is attached.
                    ViewActivosPRFragment.verificar = 0;
                    if (nuevosDatos != null) {
                        ViewActivosPRFragment.proveedores = nuevosProveedores;
                        ViewActivosPRFragment.idclientes = nuevosIds;
                        ViewActivosPRFragment.listadatosclientes.clear();
                        ViewActivosPRFragment.listadatosclientes.addAll(nuevosDatos);
                    }
                    ViewActivosPRFragment.lista_proveedores.setAdapter(ViewActivosPRFragment.adapter);//Muestre en la lista los proveedores cargados.
                }
            }
        }
        //Acciones a realizar durante el progreso del hilo en segundo plano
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
