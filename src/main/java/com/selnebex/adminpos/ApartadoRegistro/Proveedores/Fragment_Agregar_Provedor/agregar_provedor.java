/*
 * Opens a three-tab form (General, Dirección, Factura) for creating or updating a supplier. It
 * reads the user and database extras from the launching intent. When an ID extra is present, it
 * switches to update mode and runs a background HTTP GET that fetches the supplier record as JSON,
 * flattens its fields into the static list llenarArray, then calls static fill methods on general
 * and direccion on the main thread. Mode strings and the record list live in public static fields,
 * so they stay reachable without an instance of this activity.
 */
package com.selnebex.adminpos.ApartadoRegistro.Proveedores.Fragment_Agregar_Provedor;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminpos.ApartadoRegistro.Marcas.ViewPagerAdapter;
import com.selnebex.adminpos.ApartadoRegistro.Proveedores.ActivityProveedores;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreate must run before ObtenerWebService, because the task uses activity and the static mode
 * fields that onCreate sets.
 */
public class agregar_provedor extends AppCompatActivity {

    private ViewPager viewp;
    private TabLayout tabla;
    private Activity activity;
    /**
     * These are static, so each launch overwrites the values left by the previous one; empre is
     * "0" in create mode and the company part of the ID extra in update mode.
     */
    public static String usuario, basedatos, Usuario, nomb, empre, bdp,id_2,cambiar,titulo2,aux,titulo_pro;
    /**
     * Flat list with 25 strings per record, in the order given by the index comments below; record
     * i spans indices 25*i to 25*i+24, so the second record's Correo sits at 25+8=33.
     */
    public static ArrayList<String> llenarArray = new ArrayList<String>();
    private final String GET_BY_ID = "https://api.servicio-proveedores.example/wbs/select_id_proveedores.php";
    private TextView tv_titulo_pro;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_agregar_provedor);
        setTitle(" ");
        //recibe variables............................
        usuario = getIntent().getExtras().getString("usuario");
        basedatos = getIntent().getExtras().getString("basedatos");
        //enlace....................
        viewp = (ViewPager) findViewById(R.id.pagerv);
        tabla = (TabLayout) findViewById(R.id.tabfrag);
        tv_titulo_pro = findViewById(R.id.tv_titulo_pro);
        //si existe la id se cargan sus datos para actualizar.
        aux=getIntent().getExtras().getString("ID");
        if (getIntent().hasExtra("ID")) {
            // The ID extra is expected as "company, name" separated by a comma and a space; for
            // "A1, B2" this gives empre "A1" and nomb "B2".
            String[] parts = aux.split(", ");
            empre = parts[0];
            nomb = parts[1];
            // The database for the lookup comes from ActivityProveedores, not from the basedatos
            // extra read above.
            bdp = ActivityProveedores.basedatos;
            cambiar = "Actualizar";
            titulo2 = "Actualizar Proveedor";
            titulo_pro = "Actualizar Proveedor";
            // The progress dialog stays up until onPostExecute dismisses it, on both the success
            // and the failure path.
            DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
            // The second argument "9" selects the fetch branch in doInBackground; the query
            // carries the company, the database and ActivityProveedores.estado.
            new ObtenerWebService().execute(GET_BY_ID+"?Empresa="+empre+"&basedatos="+bdp+"&estado="+ActivityProveedores.estado,"9");
        } else {
            empre = "0";
            cambiar = "Guardar";
            titulo2 = "Nuevo Proveedor";
            titulo_pro = "Nuevo Proveedor";
        }
        // The order in which fragments are added sets the page indices 0, 1 and 2 that
        // onBackPressed relies on.
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPagerAdapter.AddFragment(new general(),"General");
        viewPagerAdapter.AddFragment(new direccion(),"Dirección");
        viewPagerAdapter.AddFragment(new factura(),"Factura");
        ImageButton btnhome_pro = (ImageButton) findViewById(R.id.btnhome_pro);
        //cierra la pantalla
        btnhome_pro.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        }));
        viewp.setAdapter(viewPagerAdapter);
        // Tab labels come from the titles passed to AddFragment.
        tabla.setupWithViewPager(viewp);
        tv_titulo_pro.setText(titulo_pro);
    }

    @Override
    public void onBackPressed() {

        // Back moves one tab to the left, so from Factura (2) it goes to Dirección (1); the
        // activity closes only from the first tab.
        if (viewp.getCurrentItem() == 2) {
            viewp.setCurrentItem(1);
        }else if (viewp.getCurrentItem() == 1){
            viewp.setCurrentItem(0);
        }else if (viewp.getCurrentItem() == 0) {
            finish();
        }
    }

    /**
     * Runs the supplier lookup off the main thread and delivers its outcome back on the main
     * thread in onPostExecute.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        /**
         * Stays 0 unless the response was fully read and parsed; onPostExecute chooses its branch
         * on this value.
         */
        int aux;
        @Override
        protected String doInBackground(String... strings) {
            String cadena = strings[0];
            URL url = null; // Url de donde queremos obtener información

            // Any code other than 9 skips the request entirely and returns null.
            if (Integer.parseInt(strings[1]) == 9)
            {
                try {
                    url = new URL(cadena);

                    // Firebase Performance wraps the connection so the request is traced; the cast
                    // to HttpURLConnection holds for an HTTP or HTTPS URL.
                    HttpURLConnection urlConnection = (HttpURLConnection)FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int statusCode = urlConnection.getResponseCode();

                    // A non-200 status skips reading the body and falls through to the empty
                    // return below, with aux still 0.
                    if (statusCode == HttpURLConnection.HTTP_OK) {

                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());

                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                        StringBuilder stringBuilder = new StringBuilder();

                        String line = "";

                        // readLine drops line breaks, so the joined text is a single line, which
                        // the JSON parser accepts.
                        while ((line = bufferedReader.readLine()) != null) {
                            stringBuilder.append(line);
                        }
                        // JSON devuelto por el servidor
                        String result = stringBuilder.toString();
                        JSONObject jsonResponse = new JSONObject(result);
                        JSONArray jsonArray = jsonResponse.getJSONArray("Empresa");
                        // A fresh list replaces the old one, so entries from an earlier lookup are
                        // not mixed in; if parsing fails partway, the entries added so far remain.
                        llenarArray = new ArrayList<String>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            llenarArray.add(jsonArray.getJSONObject(i).getString("ID"));//0
                            llenarArray.add(jsonArray.getJSONObject(i).getString("Alias"));//1
                            llenarArray.add(jsonArray.getJSONObject(i).getString("Nombre"));//2
                            llenarArray.add(jsonArray.getJSONObject(i).getString("Tipo_Empresa"));//3
                            llenarArray.add(jsonArray.getJSONObject(i).getString("Activo"));//4
                            llenarArray.add(jsonArray.getJSONObject(i).getString("Tipo"));//5
                            llenarArray.add(jsonArray.getJSONObject(i).getString("Representante"));//6
                            llenarArray.add(jsonArray.getJSONObject(i).getString("Telefono"));//7
                            llenarArray.add(jsonArray.getJSONObject(i).getString("Correo"));//8
                            llenarArray.add(jsonArray.getJSONObject(i).getString("Fis_Calle"));//9
                            llenarArray.add(jsonArray.getJSONObject(i).getString("Entre_Calles"));//10
                            llenarArray.add(jsonArray.getJSONObject(i).getString("Fis_NoInterior"));//11
                            llenarArray.add(jsonArray.getJSONObject(i).getString("Fis_NoExterior"));//12
                            llenarArray.add(jsonArray.getJSONObject(i).getString("Fis_CodigoPostal"));//13
                            llenarArray.add(jsonArray.getJSONObject(i).getString("Referencia"));//14
                            llenarArray.add(jsonArray.getJSONObject(i).getString("Fis_Colonia"));//15
                            llenarArray.add(jsonArray.getJSONObject(i).getString("Fis_Localidad"));//16
                            llenarArray.add(jsonArray.getJSONObject(i).getString("Fis_Municipio"));//17
                            llenarArray.add(jsonArray.getJSONObject(i).getString("Fis_Pais"));//18
                            llenarArray.add(jsonArray.getJSONObject(i).getString("Fis_Estado"));//19
                            llenarArray.add(jsonArray.getJSONObject(i).getString("RFC"));//20
                            llenarArray.add(jsonArray.getJSONObject(i).getString("NumRegIdTrib"));//21
                            llenarArray.add(jsonArray.getJSONObject(i).getString("ResidenciaFiscal"));//22
                            llenarArray.add(jsonArray.getJSONObject(i).getString("Forma_Pago"));//23
                            llenarArray.add(jsonArray.getJSONObject(i).getString("Cuenta_Pago"));//24
                        }
                        // Set only after every record has been copied, marking success for
                        // onPostExecute.
                        aux=9;
                        return "";

                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // Reached after a caught exception or a non-200 status, so onPostExecute receives
                // an empty string while aux is still 0.
                return "";

            }
            else
            {
                // Reached only when the task code is not 9.
                return null;
            }
        }



        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(String resultado) {
            // On failure the dialog closes, a toast shows the returned string and the activity
            // finishes, leaving the form.
            if (aux != 9){
                DialogUtils.dismissProgressDialog(activity);
                Toast.makeText(getApplicationContext(), resultado, Toast.LENGTH_SHORT).show();
                finish();
            }else {
                // Runs on the main thread after llenarArray has been filled; the dialog is
                // dismissed only after both fill calls return.
                general.llenardatos_General();
                direccion.llenardatos_Direccion();
                DialogUtils.dismissProgressDialog(activity);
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
