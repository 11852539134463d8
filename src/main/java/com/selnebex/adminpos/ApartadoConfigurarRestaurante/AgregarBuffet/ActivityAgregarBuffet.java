/*
 * Lists buffets fetched from a web service for one database and opens Dialog_AgregarBuffet to add
 * a buffet or edit a tapped one. The database name comes from the launching intent's "basedatos"
 * extra. Every reload goes through refrescarlista, which shows a progress dialog and queues the
 * request; the reply then rebuilds modelolistaBuffet and sets a fresh adapter. The same method
 * serves as the dialog's callback after a save and as the swipe action, and row taps come back
 * through agregarbuffetClick as indexes into the shared list.
 */
package com.selnebex.adminpos.ApartadoConfigurarRestaurante.AgregarBuffet;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageButton;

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

public class ActivityAgregarBuffet extends AppCompatActivity implements Adaptador_AgregarBuffet.agregarbuffetListener, Dialog_AgregarBuffet.DialogBuffet_Listener {
    /**
     * The adapter holds this same list, so positions it reports index straight into it.
     */
    private final ArrayList<ModeloListaBuffet> modelolistaBuffet= new ArrayList<>();
    private Adaptador_AgregarBuffet adaptador_agregarBuffet;
    private RecyclerView listaBuffet;
    private ImageButton btnh,add;
    private SwipeRefreshLayout refresh;
    private String basedatos;
    private Activity activity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_agregar_buffet);
        listaBuffet=findViewById(R.id.listaBuffet);
        listaBuffet.setLayoutManager(new LinearLayoutManager(activity));
        // The intent must carry extras, since getExtras is dereferenced directly.
        basedatos = getIntent().getExtras().getString("basedatos");
        // Must run before the listeners below are attached, because it binds add, btnh and
        // refresh.
        Init();

        add.setOnClickListener(v -> {
            // Id "0" with an empty description opens the dialog in add mode, since the dialog
            // decides on the description.
            Dialog_AgregarBuffet dialog = new Dialog_AgregarBuffet("0","","",basedatos);
            dialog.show(getSupportFragmentManager(),"dialog Agregar Menu");
        });

        refresh.setOnRefreshListener(() -> {
            refrescarlista();
            // The spinner stops as soon as the request is queued; the progress dialog from
            // refrescarlista shows loading instead.
            refresh.setRefreshing(false);
        });
        btnh.setOnClickListener(v -> finish());
    }
    public void Init(){
        btnh=findViewById(R.id.btnhome);
        // This only queues the request. Its handlers run after onCreate returns, by which time
        // refresh is bound.
        refrescarlista();

        add=findViewById(R.id.agregarBuffet);
        refresh=findViewById(R.id.refresh);
    }
    public void obtenerBuffet(){
        StringRequest request=new StringRequest(Request.Method.POST, "https://api.backend.example/wbs/Obtener_Bufetes.php",response -> {
            // Cleared when the reply arrives, so each reply replaces the list, and a failed request
            // leaves the rows on screen and the list they index as they were.
            modelolistaBuffet.clear();
            try{
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("Bufetes");
                for (int i=0; i<jsonArray.length();i++){
                    JSONObject object = jsonArray.getJSONObject(i);
                    // All four fields are required, and "basedatos" must be an integer. A bad
                    // field throws, which keeps the items parsed before it.
                    modelolistaBuffet.add(
                            new ModeloListaBuffet(
                                    object.getInt("id_BFT"),
                                    object.getString("descripcion"),
                                    object.getDouble("precio"),
                                    object.getInt("basedatos")
                            )
                    );
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Dismissed on both the success and the error path.
            DialogUtils.dismissProgressDialog(activity);
            // An empty list removes the adapter so no rows show. Otherwise a new adapter is built
            // over the shared list each time.
            if (modelolistaBuffet.isEmpty()) {
                listaBuffet.setAdapter(null);
            } else {
                adaptador_agregarBuffet=new Adaptador_AgregarBuffet(modelolistaBuffet,this);
                listaBuffet.setAdapter(adaptador_agregarBuffet);
            }
        }, error -> {
            DialogUtils.dismissProgressDialog(activity);
            refresh.setRefreshing(false);
        }){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> parametros= new HashMap<>();
                parametros.put("basedatos",basedatos);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }
    @Override
    public void agregarbuffetClick(int position) {
        // The row's values are sent as text: for example, id 7 and price 45.5 become "7" and
        // "45.5". Unlike the add button, this passes the row's own basedatos, not the activity's.
        Dialog_AgregarBuffet dialog_agregarBuffet = new Dialog_AgregarBuffet(modelolistaBuffet.get(position).getId()+"",
                modelolistaBuffet.get(position).getDescripcion(),
                modelolistaBuffet.get(position).getPrecio()+"",
                modelolistaBuffet.get(position).getBasedatos()+"");
        dialog_agregarBuffet.show(getSupportFragmentManager(),"dialog Agregar Menu");
    }
    @Override
    public void refrescarlista() {
        // Every reload shows the progress dialog first, and obtenerBuffet's handlers dismiss it.
        DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
        obtenerBuffet();
    }
}
