/*
 * Shows the cooks of a restaurant database, fetched from a server, and opens a dialog to assign
 * each cook's kitchen. The database name comes in as the "basedatos" intent extra and is posted
 * with every fetch. The parsed reply fills the shared cocineros list, which the adapter displays
 * and which click positions index into. Fetches run at startup, on swipe refresh, and when the
 * dialog calls back through refrescarLista; the last two clear the list first, because the fetch
 * only appends.
 */
package com.selnebex.adminpos.ApartadoConfigurarRestaurante;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.AdaptadorCocinero;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Cocinero;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.DialogCocineros;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAsignarCocineros extends AppCompatActivity implements AdaptadorCocinero.ClickCocineros, DialogCocineros.Dialog_Cocineros_Listener {
    private String basedatos;
    private ImageButton btnh;
    private AdaptadorCocinero adaptader;
    private RecyclerView listaCccineros;
    /**
     * These hold only the values of the last entry parsed by ObtenerCocineros.
     */
    private String idCocinero, nombreUsuario;
    /**
     * The list is cleared in place and the adapter notified, so the current adapter never shows
     * rows the list no longer holds.
     */
    private final ArrayList<Cocinero> cocineros = new ArrayList<>();
    private SwipeRefreshLayout refresh;
    private Activity activity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asignar_cocineros);
        // This must be assigned before Init, whose progress dialog and request queue both use
        // activity.
        activity=this;
        basedatos= getIntent().getExtras().getString("basedatos");
        Init();
        refresh.setOnRefreshListener(()->{
            // The list is cleared before fetching because ObtenerCocineros only appends; without
            // this, each refresh would repeat every cook.
            cocineros.clear();
            if (adaptader != null) adaptader.notifyDataSetChanged();
            ObtenerCocineros();
        });
        btnh.setOnClickListener(v->finish());
    }
    public void  Init(){
        btnh =findViewById(R.id.btnhome);
        listaCccineros =findViewById(R.id.cocineros);
        refresh=findViewById(R.id.refrescar);
        // A one-column grid lays the cooks out as a single vertical list.
        listaCccineros.setLayoutManager(new GridLayoutManager(getApplicationContext(),1));
        DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
        ObtenerCocineros();
    }



    @Override
    public void ClickCocineros(int position) {
        // The position indexes cocineros, so it is valid only while the list matches the adapter
        // on screen. The dialog gets the cook's kitchen number and name, and this activity as its
        // listener.
        DialogCocineros cocina= new DialogCocineros(basedatos,cocineros.get(position).getCocina(),cocineros.get(position).getNombre(),this);
        cocina.show(getSupportFragmentManager(),"Dialog Cocineros Cocina");
    }

    @Override
    public void refrescarLista() {
        cocineros.clear();
        if (adaptader != null) adaptader.notifyDataSetChanged();
        // Unlike the swipe refresh, this path shows the progress dialog, which the reply or error
        // handler dismisses.
        DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
        ObtenerCocineros();
    }

    public void ObtenerCocineros() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servidor.example/wbs/ObtenerCocinerosVoley.php", response -> {
            try {
                // Each entry needs ID, NombreUs and an integer Cocina. A missing key throws
                // JSONException, which ends the loop and keeps the entries already added.
                JSONArray jsonArray = new JSONObject(response).getJSONArray("Aceptar");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    idCocinero = jsonObject.getString("ID");
                    nombreUsuario = jsonObject.getString("NombreUs");
                    int cocina = jsonObject.getInt("Cocina");
                    cocineros.add(new Cocinero(idCocinero, nombreUsuario, cocina));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            DialogUtils.dismissProgressDialog(activity);
            refresh.setRefreshing(false);
            // For example, a reply with two entries builds a new adapter over the shared list.
            // With zero entries, a toast appears and the adapter is removed so that no old rows
            // stay visible.
            if (!cocineros.isEmpty()) {
                adaptader = new AdaptadorCocinero(cocineros, getApplicationContext(), this);
                listaCccineros.setAdapter(adaptader);
            } else {
                Toast.makeText(getApplicationContext(), "No cuenta con cocineros", Toast.LENGTH_SHORT).show();
                listaCccineros.setAdapter(null);
            }


        }, error -> {
            // On error the list stays as the caller left it, already cleared on the refresh paths.
            DialogUtils.dismissProgressDialog(activity);
            refresh.setRefreshing(false);
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, " + String.valueOf(error));
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("basedatos", basedatos);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);

    }
}
