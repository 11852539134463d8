package com.selnebex.adminpos.ApartadoConfigurarRestaurante.AgregarCocinas;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
* Esta actividad es el apartado donde se crean las cocinas
* */
public class ActivityAgregarCocinas extends AppCompatActivity implements Adaptador_areasrest.areasListener,Dialog_AreasCocina.Dialog_AreasCocina_Listener {

    private SwipeRefreshLayout refresh;
    private RecyclerView lista;
    private ImageButton casa,fab;
    private Activity activity;

    //aqui se guarda la informacion de la Cocina
    private final ArrayList<ModeloDatosCocina> ModeloDatosCocina = new ArrayList<>(); //Modelo Areas
    private final ArrayList<String> idCocina = new ArrayList<>();
    private final ArrayList<String> NombreAreaC = new ArrayList<>();  //NombreArea
    private String nombre,modifico;

    private String usuario,basedatos,devuelve;
    private Adaptador_areasrest adaptador_areasrest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agregar_cocinas);
        activity = this;

        //usuario y basedatos se usan en parametros en las peticion
        usuario = getIntent().getExtras().getString("usuario");
        basedatos = getIntent().getExtras().getString("basedatos");

        // Init() already starts the request chain, so the connectivity check below runs before any
        // response arrives.
        Init();
        casa.setOnClickListener(view-> finish());
        refresh.setOnRefreshListener(this::ObtenerMaximoCocina);

        //abrir dialog para crear cocina
        fab.setOnClickListener(view-> new Dialog_AreasCocina(usuario,basedatos,0,"").show(getSupportFragmentManager(),"Dialog Areas Cocina"));
        // A later "Ya no puede crear mas cocinas" response still hides the button, because
        // responses arrive after this check.
        verificarConexionInternet(); //verifica si hay conexion a internet
    }

    /**
     * The progress dialog shown here is closed when ObtenerCocina finishes, when the maximum check
     * gives no message, or when either request fails.
     */
    public void Init(){ //init los elementos del layout
        casa = findViewById(R.id.btnhome);
        refresh = findViewById(R.id.refrescar);
        lista = findViewById(R.id.listaCocinas);
        fab = findViewById(R.id.mas);

        lista.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        DialogUtils.showProgressDialog(activity, "Cargando","Espera por favor...");
        //verifica si se puede crear una cocina mas
        ObtenerMaximoCocina();
    }

    //se selecciono un elemento del recyclerview
    @Override
    public void areasClick(int i) {
        // idCocina, NombreAreaC and ModeloDatosCocina are filled in the same loop, so position i
        // in the adapter is the same kitchen in all three lists.
        int cocina = Integer.parseInt(idCocina.get(i));
        // A non-empty name puts the dialog in modify mode for kitchen id "cocina".
        String nombreArea = NombreAreaC.get(i);
        new Dialog_AreasCocina(usuario,basedatos,cocina,nombreArea).show(getSupportFragmentManager(),"Dialog Areas Cocina");
    }

    //refresca los elementos del recyclerView
    @Override
    public void refrescarLista() {
        DialogUtils.showProgressDialog(activity, "Cargando","Espera por favor...");
        ObtenerMaximoCocina();
    }

    //obtiene el maximo de cocinas que puede tener el restaurante
    //el valor siempre se obtiene de la variable "devuelve"
    public void ObtenerMaximoCocina(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.cocinaservicio.example/wbs/MaximoCocinaVoley.php",
                response -> {
                    try{
                        JSONObject respJSON = new JSONObject(response);
                        JSONArray respjson = respJSON.getJSONArray("Cocina");
                        for(int i = 0;i < respjson.length(); i++) {
                            JSONObject jsonObject = respjson.getJSONObject(i);
                            devuelve = jsonObject.getString("Mensaje");
                        }

                        // The list reloads only when there is a non-empty message; an empty or
                        // missing message leaves the current list as it is and stops the spinner.
                        if(devuelve != null && !devuelve.isEmpty()){
                            // This is an exact text match against the server's message; any change
                            // in wording on the server side keeps the add button visible.
                            if(devuelve.equals("Ya no puede crear mas cocinas")){
                                fab.setVisibility(View.INVISIBLE);
                            }
                            Toast.makeText(getApplicationContext(),devuelve, Toast.LENGTH_SHORT).show();
                            //limpia los array list
                            NombreAreaC.clear();
                            ModeloDatosCocina.clear();
                            if(adaptador_areasrest != null) adaptador_areasrest.notifyDataSetChanged();
                            ObtenerCocina();
                        }else{
                            DialogUtils.dismissProgressDialog(activity);
                            refresh.setRefreshing(false);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        DialogUtils.dismissProgressDialog(activity);
                        refresh.setRefreshing(false);
                    }
                }, error -> {
            // On a network error the chain stops here, so the spinner and the refresh animation
            // have to be stopped on this path too.
            DialogUtils.dismissProgressDialog(activity);
            refresh.setRefreshing(false);
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, "+error);
        }){
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<>();
                params.put("usuario", usuario);
                params.put("basedatos", basedatos);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    //Obtiene los nombres de las cocinas y sus usuario quienes los modificaron
    public void ObtenerCocina(){
        idCocina.clear(); //si no se esta limpiando se agrega significa que el areslist siempre tiene valor
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.cocinaservicio.example/wbs/ObtenerCocinaVoley.php",
                response -> {
                    try{
                        JSONObject respJSON = new JSONObject(response);
                        JSONArray respjson = respJSON.getJSONArray("Cocina");
                        // Each element adds one entry to each of the three lists in the same
                        // order. A missing key throws partway through, and the entries already
                        // added stay in the lists.
                        for(int i = 0;i < respjson.length(); i++) {
                            JSONObject jsonObject = respjson.getJSONObject(i);
                            idCocina.add(jsonObject.getString("Cocina")); //necesario para identificar que fila se eligio
                            NombreAreaC.add(jsonObject.getString("Descripcion")); //necesario para identificar que cocina se elegio y mandarlo por parametro
                            nombre = jsonObject.getString("Descripcion");
                            modifico = jsonObject.getString("Modifico");

                            ModeloDatosCocina.add(new ModeloDatosCocina(nombre,modifico));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Runs even after a JSON error, so the spinner never stays up once a response
                    // arrives.
                    DialogUtils.dismissProgressDialog(activity);
                    refresh.setRefreshing(false);//para la animacion del swipe refresh
                    // When the list is empty, the adapter set by an earlier load stays attached to
                    // the now-cleared list and is told that its data changed.
                    if(ModeloDatosCocina.isEmpty()){
                        if(adaptador_areasrest != null) adaptador_areasrest.notifyDataSetChanged();
                        Toast.makeText(getApplicationContext(),"no hay cocinas creadas", Toast.LENGTH_SHORT).show();
                    }else {
                        // A new adapter is built on every load. It shares the activity's list
                        // rather than holding a copy of it.
                        adaptador_areasrest = new Adaptador_areasrest(ModeloDatosCocina, getApplicationContext(), this);
                        lista.setAdapter(adaptador_areasrest);
                    }
                }, error -> {
            DialogUtils.dismissProgressDialog(activity);
            refresh.setRefreshing(false);
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, "+error);
        }){
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<>();
                params.put("basedatos", basedatos);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    public void verificarConexionInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null network info means no active network.
        if (networkInfo != null && networkInfo.isConnected()) {
            fab.setVisibility(View.VISIBLE);
        } else {
            fab.setVisibility(View.INVISIBLE);
            Toast.makeText(getApplication(), "No tiene conexion a internet", Toast.LENGTH_SHORT).show();
        }
    }
}
