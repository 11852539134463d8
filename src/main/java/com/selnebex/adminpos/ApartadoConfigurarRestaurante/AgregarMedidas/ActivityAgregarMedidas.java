/*
 * Shows the measures stored in the database named in the launching intent, and lets the user
 * search them by name, reload them, add one or edit one. init reads the extras and starts the
 * first load, and onCreate then wires the buttons. Each load empties the shared modelolistaMedidas
 * list and posts a Volley request. When the reply arrives, the list is refilled and a new
 * AdaptadorMedidas is attached, or no adapter when nothing came back. A row tap reaches
 * MedidasCLick through the adapter; both that and the add button open DialogMedidas, which calls
 * refrescarlista back after the server answers.
 */
package com.selnebex.adminpos.ApartadoConfigurarRestaurante.AgregarMedidas;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAgregarMedidas extends AppCompatActivity implements AdaptadorMedidas.Medidaslistener, DialogMedidas.DialogMedidas_Listener{

    /**
     * True while the title bar is shown: the first press of bts only swaps in the search field and
     * sets this to false, so the second press runs the search; btb sets it back to true.
     */
    private Boolean Clic= true;
    /**
     * Both come from the intent extras in init; basedatos goes into every request, and usuario is
     * handed to DialogMedidas when a new measure is added.
     */
    private String usuario, basedatos;

    private TextView titulo;
    private ImageButton btnh,bts,btb;
    private EditText txtBuscar;
    private FloatingActionButton add;
    private SwipeRefreshLayout refresh;

    //Lista Medidas
    private RecyclerView listaMedidas;
    /**
     * One list shared by both loaders, the adapter and MedidasCLick; the adapter holds this same
     * reference, so clearing it and notifying keeps the screen consistent while a request is
     * pending.
     */
    private ArrayList<ModeloMedidas> modelolistaMedidas;
    private AdaptadorMedidas adaptadorMedidas;

    /**
     * Kept so the anonymous Volley listeners can reach the activity for the progress dialog and
     * the request queue.
     */
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_agregar_medidas);

        init();

        btnh.setOnClickListener(view -> finish());
        bts.setOnClickListener(view ->{
            if (Clic) {
                //Cambiamos la visibilidad de los elementos_grupo
                titulo.setVisibility(View.GONE);
                btnh.setVisibility(View.GONE);
                txtBuscar.setVisibility(View.VISIBLE);
                btb.setVisibility(View.VISIBLE);
                //Cambiamos el estado del Clic para siguientes estados
                Clic = false;
            }else{
                // Empty text shows a Snackbar and refocuses the field instead of querying; the
                // check uses the raw length, so a field of only spaces passes and getParams then
                // sends an empty trimmed name.
                if (txtBuscar.length() != 0){
                    ObtenerListaMedidasBuscador();
                }else {
                    Snackbar.make(view, "*Los campos no pueden estar vacíos", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    txtBuscar.requestFocus();
                }
            }
        });
        btb.setOnClickListener(view -> {

            // Closing the search only restores the title bar; it does not reload, so the last
            // search results stay listed until a refresh.
            txtBuscar.setText("");
            //Cambiamos la visibilidad de los elementos_grupo
            titulo.setVisibility(View.VISIBLE);
            btnh.setVisibility(View.VISIBLE);
            txtBuscar.setVisibility(View.GONE);
            btb.setVisibility(View.GONE);
            //Cambiamos el estado del Clic para siguientes estados
            Clic = true;
        });
        // The swipe spinner is stopped at once; the progress dialog from refrescarlista covers the
        // wait for the reply.
        refresh.setOnRefreshListener(() -> {
            refrescarlista();
            refresh.setRefreshing(false);
        });
        add.setOnClickListener(view -> {
            // Id 0 and an empty name make DialogMedidas open in create mode with the title "Crear
            // Medida".
            DialogMedidas nuevo= new DialogMedidas(0,"",usuario,basedatos);
            nuevo.show(getSupportFragmentManager(),"");
        });
    }

    private void init(){
        listaMedidas = (RecyclerView)findViewById(R.id.listaMedidas);
        listaMedidas.setLayoutManager(new LinearLayoutManager(getApplicationContext()));


        // Both keys are read from the extras, so the launching intent has to carry them.
        usuario = getIntent().getExtras().getString("usuario");
        basedatos = getIntent().getExtras().getString("basedatos");
        btnh = (ImageButton)findViewById(R.id.btnhome);
        bts = (ImageButton)findViewById(R.id.btns);
        btb = (ImageButton) findViewById(R.id.btnb);
        add = (FloatingActionButton)findViewById(R.id.agregarMedida);
        txtBuscar = (EditText)findViewById(R.id.txt_buscar);
        titulo = (TextView)findViewById(R.id.tv_titulo);
        refresh = (SwipeRefreshLayout)findViewById(R.id.refresh);

        // Created before refrescarlista because ObtenerListaMedidas clears this list as its first
        // step.
        modelolistaMedidas = new ArrayList<>();

        refrescarlista();

    }

    /**
     * Also called by DialogMedidas through DialogMedidas_Listener after a save, so the list shows
     * the server's new state.
     */
    @Override
    public void refrescarlista(){
        // Whichever listener of ObtenerListaMedidas runs dismisses this dialog.
        DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
        ObtenerListaMedidas();
    }

    private void ObtenerListaMedidas(){

        // Old rows are removed before the request so they never mix with the reply; notifying
        // first keeps the attached adapter from pointing past the emptied list.
        modelolistaMedidas.clear();
        if (adaptadorMedidas != null) adaptadorMedidas.notifyDataSetChanged();

        StringRequest ListaMedidas = new StringRequest(StringRequest.Method.POST, "https://www.servidor.example/wbs/ObtenerMedidasingredientes.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // The reply must be an object with a "Medidas" array whose items carry Medida
                    // as int plus Nombre and Usuario; a JSON error ends the loop, and rows parsed
                    // before it are kept and shown.
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("Medidas");
                    for(int i=0; i<jsonArray.length(); i++  ){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        modelolistaMedidas.add(new ModeloMedidas(jsonObject.getInt("Medida"),jsonObject.getString("Nombre"),jsonObject.getString("Usuario")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                DialogUtils.dismissProgressDialog(activity);

                // No rows leaves the list blank with no adapter; otherwise a fresh adapter is
                // built over the same list on every load.
                if(modelolistaMedidas.isEmpty()){
                    listaMedidas.setAdapter(null);
                }else{
                    adaptadorMedidas = new AdaptadorMedidas(modelolistaMedidas,ActivityAgregarMedidas.this);
                    listaMedidas.setAdapter(adaptadorMedidas);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtils.dismissProgressDialog(activity);
                refresh.setRefreshing(false);
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> Parametros = new HashMap<>();
                Parametros.put("basedatos",basedatos);
                Parametros.put("flag","1");
                return Parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(ListaMedidas);
    }

    /**
     * Works like ObtenerListaMedidas, but calls the name-search endpoint and sends the search text
     * instead of the flag; it shows no progress dialog itself.
     */
    private void ObtenerListaMedidasBuscador(){

        modelolistaMedidas.clear();
        if (adaptadorMedidas != null) adaptadorMedidas.notifyDataSetChanged();

        StringRequest ListaMedidas = new StringRequest(StringRequest.Method.POST, "https://www.servidor.example/wbs/ObtenerMedidasIngredientesNombre.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("Medidas");
                    for(int i=0; i<jsonArray.length(); i++  ){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        modelolistaMedidas.add(new ModeloMedidas(jsonObject.getInt("Medida"),jsonObject.getString("Nombre"),jsonObject.getString("Usuario")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                DialogUtils.dismissProgressDialog(activity);

                if(modelolistaMedidas.isEmpty()){
                    listaMedidas.setAdapter(null);
                }else{
                    adaptadorMedidas = new AdaptadorMedidas(modelolistaMedidas,ActivityAgregarMedidas.this);
                    listaMedidas.setAdapter(adaptadorMedidas);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtils.dismissProgressDialog(activity);
                refresh.setRefreshing(false);
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> Parametros = new HashMap<>();
                Parametros.put("basedatos",basedatos);
                // The text is read when Volley builds the request body, not when the search button
                // was pressed.
                Parametros.put("nombre",txtBuscar.getText().toString().trim());
                return Parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(ListaMedidas);
    }

    @Override
    public void MedidasCLick(int position) {
        // The position indexes the same list the adapter shows. For example, a row with Medida 5
        // and Nombre "kg" opens the dialog in edit mode with "kg" filled in and the row's own
        // Usuario.
        DialogMedidas nuevo = new DialogMedidas(modelolistaMedidas.get(position).getMedida(),modelolistaMedidas.get(position).getNombre(),modelolistaMedidas.get(position).getUsuario(),basedatos);
        nuevo.show(getSupportFragmentManager(),"");
    }
}
