/*
 * Shows enabled and disabled brands on two tabs and lets the user search them by description. A
 * search runs the inner ObtenerWebService task. That task posts a JSON body and rewrites, on its
 * worker thread, the public static lists of the fragment matching the current tab. Then, on the
 * main thread, it sets that fragment's static adapter on its static RecyclerView again. When a
 * search gets no parsed answer, the task starts a second task that reloads the full list for that
 * tab and shows the empty-search dialog. Searches therefore depend on both fragments having
 * created their views and adapters first.
 */
package com.selnebex.adminpos.ApartadoRegistro.Marcas;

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

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.Busqueda_Vacia;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.datosmarcas;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.datosmarcasin;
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

public class ActivityMarcas extends AppCompatActivity {

    private ImageButton bth, btb;
    private EditText txtBuscar;
    private TextView titulo;
    private ViewPager viewPager;
    /**
     * Tab index read at search time. Index 0 is the enabled tab (see the adapter order below) and
     * maps to modo "1"; any other index maps to modo "0".
     */
    private int Pagina;
    /**
     * Holds only the latest task. Each search or fallback reload replaces it with a fresh
     * instance, because an AsyncTask can be executed only once.
     */
    private ObtenerWebService hiloconexion;
    /**
     * Database name passed in the launching intent. It is sent with every request, and both
     * fragments read it from the intent the same way.
     */
    private String basedatos;
    private final String Busqueda_Marcas = "https://www.tienda-central.example/wbs/Busqueda_Marcas.php";
    /**
     * True while the title is shown and the search field is hidden; the search button uses it to
     * decide whether to open the field or run the search.
     */
    private Boolean Clic = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marcas);
        ImageButton bts = findViewById(R.id.btns);
        bth = findViewById(R.id.btnhome);
        btb = findViewById(R.id.btnb);
        TabLayout tabLayout = findViewById(R.id.tablayout);
        viewPager = findViewById(R.id.viewpager);
        txtBuscar = findViewById(R.id.txt_buscar);
        titulo = findViewById(R.id.tv_titulo);
        // The launching intent must carry extras; without them getExtras() returns null and this
        // line throws.
        basedatos = getIntent().getExtras().getString("basedatos");

        bth.setOnClickListener(view1 -> finish());

        // Keyboard search action: runs the same search as the button, but leaves the search field
        // open with its text.
        txtBuscar.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // An empty field only shows a snackbar; returning true still consumes the action
                // so the keyboard does not handle it further.
                if (txtBuscar.length() == 0) {
                    Snackbar.make(view, "*Los campos no pueden estar vacios", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    txtBuscar.requestFocus();
                } else {
                    Pagina = viewPager.getCurrentItem();
                    if (Pagina == 0) {
                        hiloconexion = new ObtenerWebService();
                        // Argument order for a search is URL, operation "3", opc "2", text, id
                        // "0", modo, database. For example, searching "abc" on tab 0 posts opc
                        // "2", Descripcion "abc", id "0", modo "1" and the database name.
                        hiloconexion.execute(Busqueda_Marcas, "3", "2", txtBuscar.getText().toString(), "0", "1", basedatos);
                        Snackbar.make(view, "Busca por descripcion", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    } else {
                        hiloconexion = new ObtenerWebService();
                        hiloconexion.execute(Busqueda_Marcas, "3", "2", txtBuscar.getText().toString(), "0", "0", basedatos);
                    }
                }

                return true;
            }
            // Other editor actions are left to the default handling.
            return false;
        });
        bts.setOnClickListener(view -> {

            // The first tap swaps the title and home button for the search field and the close
            // button.
            if (Clic) {
                titulo.setVisibility(View.GONE);
                bth.setVisibility(View.GONE);
                txtBuscar.setVisibility(View.VISIBLE);
                btb.setVisibility(View.VISIBLE);
                Clic = false;
            } else {
                if (txtBuscar.length() == 0) {
                    Snackbar.make(view, "*Los campos no pueden estar vacios", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    txtBuscar.requestFocus();
                } else {

                    // A second tap with text runs the search for the current tab, then restores
                    // the title bar.
                    Pagina = viewPager.getCurrentItem();
                    if (Pagina == 0) {
                        hiloconexion = new ObtenerWebService();
                        hiloconexion.execute(Busqueda_Marcas, "3", "2", txtBuscar.getText().toString(), "0", "1", basedatos);
                        Snackbar.make(view, "Busca por descripcion", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    } else {
                        hiloconexion = new ObtenerWebService();
                        hiloconexion.execute(Busqueda_Marcas, "3", "2", txtBuscar.getText().toString(), "0", "0", basedatos);
                    }

                    Clic = true;
                    // The query was already read into execute's arguments, so clearing the field
                    // does not change the running search.
                    txtBuscar.setText("");
                    titulo.setVisibility(View.VISIBLE);
                    bth.setVisibility(View.VISIBLE);
                    txtBuscar.setVisibility(View.GONE);
                    btb.setVisibility(View.GONE);
                }
            }

        });
        // The close button leaves search mode without searching and resets Clic, so the next
        // search-button tap opens the field again.
        btb.setOnClickListener(view -> {
            txtBuscar.setText("");
            titulo.setVisibility(View.VISIBLE);
            bth.setVisibility(View.VISIBLE);
            txtBuscar.setVisibility(View.GONE);
            btb.setVisibility(View.GONE);
            Clic = true;
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the leftmost page on screen, so the hint says "Habilitadas" whenever
                // page 0 is even partly visible and switches only once page 1 alone fills the
                // view.
                if (position == 0) {
                    txtBuscar.setHint("Buscar Habilitadas");
                } else {
                    txtBuscar.setHint("Buscar Deshabilitadas");
                }
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The add order fixes the indexes the rest of the activity relies on: 0 is Fragment_Marcas
        // (enabled) and 1 is Fragment_MarcaDesh (disabled).
        ViewPagerAdapter fragmentadaptador = new ViewPagerAdapter(getSupportFragmentManager());
        fragmentadaptador.AddFragment(new Fragment_Marcas(), "Habilitadas");
        fragmentadaptador.AddFragment(new Fragment_MarcaDesh(), "Deshabilitadas");
        viewPager.setAdapter(fragmentadaptador);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onBackPressed() {
        // Back from the disabled tab goes to the enabled tab; back from the enabled tab closes the
        // activity.
        if (viewPager.getCurrentItem() == 1) {
            viewPager.setCurrentItem(0);
        } else if (viewPager.getCurrentItem() == 0) {
            finish();
        }
    }

    /**
     * An inner class, not static, so it can use the activity's context, fragment manager, database
     * name and hiloconexion. Arguments are positional strings: index 0 is the URL and index 1
     * picks the operation ("1" full list, "3" search); the rest depend on the operation.
     * doInBackground runs on a worker thread and onPostExecute on the main thread.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {

        /**
         * Modo of the request; onPostExecute treats "0" as the disabled tab and any other value as
         * the enabled tab.
         */
        String parametro;

        ArrayList<String> marcas;
        ArrayAdapter<String> adaptador1;
        /**
         * Outcome marker read by onPostExecute: 0 means nothing parsed, 1 a full list parsed, 2 a
         * search parsed.
         */
        int opc = 0;
        /**
         * Set only for searches, so a failed fallback reload (operation "1") just reattaches the
         * adapter instead of starting yet another reload.
         */
        boolean esBusqueda = false;

        @Override
        protected String doInBackground(String... cadena) {
            String cad = cadena[0];
            URL url;
            HttpURLConnection connection = null;
            // For operation "1", the body carries Modo from index 2 and basedatos from index 3.
            if (Integer.parseInt(cadena[1]) == 1) {
                parametro = cadena[2];
                try {

                    url = new URL(cad);
                    // Wrapping with FirebasePerfUrlConnection lets Firebase Performance Monitoring
                    // record the request's timing.
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    connection.setDoInput(true);
                    // doOutput is needed to write the body, and HttpURLConnection then sends the
                    // request as POST.
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);

                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Accept", "application/json");

                    connection.connect();
                    JSONObject jsonParam = new JSONObject();

                    jsonParam.put("Modo", cadena[2]);
                    parametro = cadena[2];
                    jsonParam.put("basedatos", cadena[3]);
                    OutputStream os = connection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();

                    // getResponseCode waits for the reply. Only HTTP 200 is read; any other status
                    // leaves opc at 0.
                    int respuesta = connection.getResponseCode();

                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        String linea;
                        BufferedInputStream inputStream = new BufferedInputStream(connection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        // readLine drops line breaks, so the lines are joined back without
                        // separators before JSON parsing.
                        while ((linea = bufferedReader.readLine()) != null) {
                            result.append(linea);
                        }

                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        // A reply without the "insertar" array throws JSONException, which is
                        // caught below and leaves opc at 0.
                        JSONArray resultJSON = respuestaJSON.getJSONArray("insertar");

                        marcas = new ArrayList<>();
                        opc = 1;
                        for (int i = 0; i < resultJSON.length(); i++) {
                            // Each row becomes the ID, a fixed run of spaces, then Descripcion,
                            // the same format the fragments use for their aux lists.
                            marcas.add(resultJSON.getJSONObject(i).getString("ID") + "                  " + resultJSON.getJSONObject(i).getString("Descripcion"));
                        }
                        adaptador1 = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_list_item_1, marcas);
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }

            } else if (Integer.parseInt(cadena[1]) == 3) {
                // Set before the request so that onPostExecute still knows the tab when the
                // request or the parsing fails.
                parametro = cadena[5];
                esBusqueda = true;
                try {
                    url = new URL(cad);
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);

                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Accept", "application/json");

                    connection.connect();
                    JSONObject jsonParam = new JSONObject();

                    // The search body uses the keys opc, Descripcion, id, modo and basedatos,
                    // taken from indexes 2 to 6.
                    jsonParam.put("opc", cadena[2]);
                    jsonParam.put("Descripcion", cadena[3]);
                    jsonParam.put("id", cadena[4]);
                    jsonParam.put("modo", cadena[5]);
                    parametro = cadena[5];
                    jsonParam.put("basedatos", cadena[6]);

                    OutputStream os = connection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, StandardCharsets.UTF_8));

                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();

                    int respuesta = connection.getResponseCode();

                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        String linea;
                        BufferedInputStream inputStream = new BufferedInputStream(connection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        while ((linea = bufferedReader.readLine()) != null) {
                            result.append(linea);
                        }

                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        // Search results are read from the "busqueda" array instead.
                        JSONArray resultJSON = respuestaJSON.getJSONArray("busqueda");

                        // The static lists are cleared only after the reply has parsed into an
                        // array, so a failed request leaves the previous rows in place. opc is set
                        // before the loop, so a row missing a key still ends as a search result
                        // holding the rows read so far.
                        if (parametro.equals("1")) {

                            marcas = new ArrayList<>();
                            opc = 2;

                            // Both lists are cleared and refilled together, so each index pairs a
                            // datosmarcas with its ID-and-description string.
                            Fragment_Marcas.listamarcas.clear();
                            Fragment_Marcas.auxlista.clear();

                            for (int i = 0; i < resultJSON.length(); i++) {
                                String descripcion = resultJSON.getJSONObject(i).getString("Descripcion");
                                String usuario = resultJSON.getJSONObject(i).getString("Usuario");
                                Fragment_Marcas.listamarcas.add(new datosmarcas(usuario, descripcion));
                                Fragment_Marcas.auxlista.add(resultJSON.getJSONObject(i).getString("ID") + "                  " + resultJSON.getJSONObject(i).getString("Descripcion"));
                                marcas.add(resultJSON.getJSONObject(i).getString("ID") + "                  " + resultJSON.getJSONObject(i).getString("Descripcion"));
                            }
                        } else if (parametro.equals("0")) {

                            opc = 2;
                            marcas = new ArrayList<>();

                            Fragment_MarcaDesh.listamarcasin.clear();
                            Fragment_MarcaDesh.auxlistamarca.clear();

                            for (int i = 0; i < resultJSON.length(); i++) {
                                String descripcion = resultJSON.getJSONObject(i).getString("Descripcion");
                                String usuario = resultJSON.getJSONObject(i).getString("Usuario");
                                Fragment_MarcaDesh.listamarcasin.add(new datosmarcasin(usuario, descripcion));
                                Fragment_MarcaDesh.auxlistamarca.add(resultJSON.getJSONObject(i).getString("ID") + "                  " + resultJSON.getJSONObject(i).getString("Descripcion"));
                                marcas.add(resultJSON.getJSONObject(i).getString("ID") + "                  " + resultJSON.getJSONObject(i).getString("Descripcion"));
                            }
                        }
                        // Success and failure both return an empty string; onPostExecute tells
                        // them apart by opc.
                        return "";
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }

            } else {
                return null;
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            if (!s.isEmpty()) {
                Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
            } else {
                // opc 0 means nothing was parsed (non-200, JSON or IO error, or an unmatched
                // modo). After a search, the full list for that tab is reloaded and the
                // empty-search dialog is shown.
                if (opc == 0 && esBusqueda) {
                    if (parametro.equals("0")) {
                        hiloconexion = new ObtenerWebService();
                        // Fallback reload uses operation "1" with Modo equal to the failed
                        // search's modo ("0" here), so only the full list for the same tab is
                        // requested.
                        hiloconexion.execute("https://www.tienda-central.example/wbs/select_marcas.php", "1", "0", basedatos);
                        // The dialog is shown right away, without waiting for the reload to
                        // finish.
                        new Busqueda_Vacia().show(getSupportFragmentManager(), "Busqueda_Vacia");
                    } else {
                        hiloconexion = new ObtenerWebService();
                        hiloconexion.execute("https://www.tienda-central.example/wbs/select_marcas.php", "1", "1", basedatos);
                        new Busqueda_Vacia().show(getSupportFragmentManager(), "Busqueda_Vacia");
                    }


                } else {
                    // Any other outcome (a parsed result, or a failed reload) sets the fragment's
                    // static adapter again so the RecyclerView rebinds. This also replaces the
                    // empty placeholder, since the fragments build the real adapter even for an
                    // empty list. That fragment's lista and adapter must already be set.
                    if (parametro.equals("0")) {
                        Fragment_MarcaDesh.lista.setAdapter(Fragment_MarcaDesh.adapter);
                    } else {
                        Fragment_Marcas.lista.setAdapter(Fragment_Marcas.adapter);
                    }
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
