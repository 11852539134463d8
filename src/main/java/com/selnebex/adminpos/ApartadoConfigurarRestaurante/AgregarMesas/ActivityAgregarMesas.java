/*
 * Lists the tables of one restaurant area and opens DialogMesas to add a table or rename one. Area
 * ids and descriptions load once into parallel lists that back the spinner. A spinner selection, a
 * pull-to-refresh or a refrescarLista call from the dialog stores the chosen area id in auxiliar
 * and first asks the server for the table-limit message. That message decides whether the add
 * button shows, and only after a non-empty message are the area's tables fetched. Table ids and
 * names are kept in lists aligned by position with the adapter rows, so a row click maps its index
 * back to the table id.
 */
package com.selnebex.adminpos.ApartadoConfigurarRestaurante.AgregarMesas;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.AdaptadorMesas;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.datosMesas;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAgregarMesas extends AppCompatActivity implements AdaptadorMesas.mesasListaListener, DialogMesas.DialogMesas_Listener {

   //// Manejo de la activity
    private Activity activity;
    private ImageButton btnh;

    //// Usuario y basedatos
    private String usuario, basedatos;

    /// Spinner
    private final ArrayList<String> idArea = new ArrayList<>();
    private Spinner spin;
    /**
     * Area descriptions shown in the spinner, filled in the same loop as idArea, so a spinner
     * position picks the matching area id.
     */
    private ArrayList<String> general;
    private ArrayAdapter<String> adapterspinner;
    /**
     * Area id of the current selection. It is kept in a field because the limit check sends no
     * area, and ObtenerMesas reads it only once that check answers.
     */
    private String auxiliar;

    /// Lista de mesas
    private final ArrayList<String> idMesas = new ArrayList<>();
    /**
     * Together with idMesas, holds the name and id of each row in the order the adapter shows
     * them; mesasListClick depends on that order.
     */
    private final ArrayList<String> NombresMesa = new ArrayList<>();
    private AdaptadorMesas adaptadorMesas;
    private RecyclerView lista;
    private ArrayList<datosMesas> datosMesas;

    //// Refrescar Lista
    private SwipeRefreshLayout refresh;

    //// Boton flotante
    private FloatingActionButton add;

    //// Respuesta Validacion maximo de mesas
    private String devuelbe;

    //////////////////////////////////////////////////////////////////////////////

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_agregar_mesas);

        activity = this;

        // The launching intent must carry both extras, because every request below sends them.
        usuario = getIntent().getExtras().getString("usuario");
        basedatos = getIntent().getExtras().getString("basedatos");
        // Init only queues the area request, and its reply is delivered after onCreate returns and
        // these listeners are set. Setting the spinner adapter then selects the first area, which
        // fires onItemSelected and starts the first load.
        Init();
        //// Accion spinner para seleccionar el area
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
                // Position i indexes idArea because the spinner adapter was built from general in
                // the same order.
                auxiliar = idArea.get(i);
                maximoMesasWebVolley();
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        //// Accion refrescar lista
        refresh.setOnRefreshListener(() -> {
            // Position -1 means nothing is selected, for example when no areas came back, so only
            // the refresh animation is stopped.
            if (spin.getSelectedItemPosition() < 0) {
                refresh.setRefreshing(false);
                return;
            }
            // No progress dialog is opened here because the swipe indicator already shows loading;
            // both are closed further down the same chain.
            auxiliar = idArea.get(spin.getSelectedItemPosition());
            maximoMesasWebVolley();
        });

        btnh.setOnClickListener(view -> finish());

        // Id "0" and an empty name open DialogMesas in add mode, and the current spinner position
        // preselects the same area inside the dialog.
        add.setOnClickListener(view -> new DialogMesas(usuario, basedatos, "0", spin.getSelectedItemPosition(), "").show(getSupportFragmentManager(), "dialog Mesa"));

    }

    public void Init() {
        btnh = findViewById(R.id.btnhome);

        spin = findViewById(R.id.area);

        refresh = findViewById(R.id.refrescar);

        lista = findViewById(R.id.mesas);
        // A one-column grid, so the rows stack like a plain list.
        RecyclerView.LayoutManager layaot = new GridLayoutManager(activity, 1);
        lista.setLayoutManager(layaot);

        add = findViewById(R.id.agregarMesa);

        // This dialog stays open until the area reply or its error closes it.
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");

        // The button stays hidden until a limit reply other than the exact "no more tables" text
        // shows it.
        add.setVisibility(View.INVISIBLE);

        ObtenerAreas();

    }

    //Accion clickear mesa para modificar
    public void mesasListClick(int i) {
        // i is the adapter position, which matches both lists because ObtenerMesas filled them in
        // the same order as the rows.
        String nombreMesa = NombresMesa.get(i);
        new DialogMesas(usuario, basedatos, idMesas.get(i), spin.getSelectedItemPosition(), nombreMesa).show(getSupportFragmentManager(), "dialog Mesa");
    }

    /// metodo para refrescar la lita desde el Dialog Mesas
    @Override
    public void refrescarLista() {
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        auxiliar = idArea.get(spin.getSelectedItemPosition());
        maximoMesasWebVolley();
    }

    public void ObtenerAreas() {

        // Posts only the database name. Each element of the reply's "Areas" array adds its "Area"
        // id to idArea and its "Descripcion" to general at the same index.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://servidor.example/wbs/ObtenerAreasVoley.php", response -> {

            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("Areas");
                general = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    idArea.add(jsonObject1.getString("Area"));
                    general.add(jsonObject1.getString("Descripcion"));

                }

                adapterspinner = new ArrayAdapter<>(activity, R.layout.spinner_pais_estado_ciudad, general);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            DialogUtils.dismissProgressDialog(activity);

            // With no areas the spinner gets no adapter, so no selection fires and no table load
            // starts.
            if (idArea.isEmpty()) {
                spin.setAdapter(null);
                Toast.makeText(activity, "No se encontraron áreas", Toast.LENGTH_SHORT).show();
            } else {
                spin.setAdapter(adapterspinner);
            }
        }, error -> {
            DialogUtils.dismissProgressDialog(activity);
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, " + String.valueOf(error));
        }) {
            protected Map<String, String> getParams() {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("basedatos", basedatos);
                return hashMap;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    public void ObtenerMesas(String Area) {

        // Posts the area id and the database name. Each element of "Mesas" gives one row: its
        // "Mesa" id goes to idMesas and its "Descripcion" goes to NombresMesa and the adapter
        // data.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://servidor.example/wbs/ObtenerMesasVoley.php", response -> {
            // Cleared when the reply arrives so the rows on screen keep their ids until then, and
            // the response rebuilds both lists from scratch, index-aligned with datosMesas.
            idMesas.clear();
            NombresMesa.clear();
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("Mesas");

                // A new list is built for each reply, so the new adapter shares no rows with the
                // previous one.
                datosMesas = new ArrayList<>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    idMesas.add(jsonObject1.getString("Mesa"));
                    NombresMesa.add(jsonObject1.getString("Descripcion"));
                    String textodescripcion = jsonObject1.getString("Descripcion");
                    datosMesas.add(new datosMesas(textodescripcion));

                }

                adaptadorMesas = new AdaptadorMesas(datosMesas, this, this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            DialogUtils.dismissProgressDialog(activity);
            refresh.setRefreshing(false);

            // An empty reply detaches the adapter so the rows of the previously shown area do not
            // stay on screen.
            if (idMesas.isEmpty()) {
                lista.setAdapter(null);
                Toast.makeText(activity, "No hay mesas en esa área", Toast.LENGTH_SHORT).show();
            } else {
                lista.setAdapter(adaptadorMesas);
            }
        }, error -> {
            DialogUtils.dismissProgressDialog(activity);
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, " + String.valueOf(error));
        }) {
            protected Map<String, String> getParams() {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("area", Area);
                hashMap.put("basedatos", basedatos);
                return hashMap;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    public void maximoMesasWebVolley() {

        // Posts the user and database but no area. The "Mensaje" of the reply decides the add
        // button before the tables are loaded.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://servidor.example/wbs/MaximoMesas.php", response -> {
            try {
                //obtenemos un JSONObject a partir del texto
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("Mesas");


                // Only the last element's message survives. If the array is empty, devuelbe keeps
                // the value from an earlier reply.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    devuelbe = (jsonObject1.getString("Mensaje"));
                }

                validacionMaximoMesas(devuelbe);

            } catch (Exception e) {
                // The broad catch also covers anything thrown by validacionMaximoMesas, such as a
                // null message when no earlier reply set devuelbe. Loading is closed and the
                // tables are not fetched.
                e.printStackTrace();
                DialogUtils.dismissProgressDialog(activity);
                refresh.setRefreshing(false);
            }
        }, error -> {
            DialogUtils.dismissProgressDialog(activity);
            refresh.setRefreshing(false);
            Log.d("Error,Response", String.valueOf(error));
            System.out.println("Error.Response, " + String.valueOf(error));
        }) {
            protected Map<String, String> getParams() {

                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("usuario", usuario);
                hashMap.put("basedatos", basedatos);
                return hashMap;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * An empty message only stops the loading: the button visibility stays as it is and the table
     * list is not reloaded.
     */
    public void validacionMaximoMesas(String mensaje) {

        if (!mensaje.isEmpty()) {
            // Only this exact text hides the add button. Any other non-empty text shows it, and
            // either way the text is shown as a toast.
            if (mensaje.equals("Ya no puede crear mas mesas")) {
                add.setVisibility(View.INVISIBLE);
            } else {
                add.setVisibility(View.VISIBLE);
            }
            Toast.makeText(activity, mensaje, Toast.LENGTH_SHORT).show();
            // The progress dialog and refresh indicator opened by the caller stay up until the
            // ObtenerMesas reply closes them.
            ObtenerMesas(auxiliar);
        } else {
            DialogUtils.dismissProgressDialog(activity);
            refresh.setRefreshing(false);
        }
    }
}
