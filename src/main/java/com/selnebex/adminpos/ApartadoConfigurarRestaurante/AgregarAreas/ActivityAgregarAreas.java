/*
 * Lists the service areas of a restaurant database and opens a dialog to add or edit one. Each
 * load is a chain of two POST requests. ObtenerMaximoAreas first asks the server for a limit
 * message, and it hides or shows the add button depending on that message. Only when the message
 * is non-empty does it call ObtenerAreas, which replaces the shared list and adapter. The progress
 * dialog and refresh spinner stay active until whichever request ends the chain. Changes saved in
 * the dialog come back through refrescarLista, which reloads only the areas.
 */
package com.selnebex.adminpos.ApartadoConfigurarRestaurante.AgregarAreas;

import android.app.Activity;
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
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Adaptador_areasrest;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.ModeloDatosAreas;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAgregarAreas extends AppCompatActivity implements Adaptador_areasrest.areasListener, DialogAreas.DialogAreas_Listener {
    /**
     * devuelve is a field, so the last Mensaje read survives from one ObtenerMaximoAreas call to
     * the next.
     */
    private String usuario, basedatos, devuelve;
    private Activity activity;
    private Adaptador_areasrest adaptador_areasrest;
    private RecyclerView lista;
    /**
     * ObtenerAreas clears and refills this list in place; click positions index into it.
     */
    private final ArrayList<ModeloDatosAreas> modeloDatosAreas = new ArrayList<>();
    private FloatingActionButton add;
    private ImageButton btnh;
    private SwipeRefreshLayout refresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agregar_areas);
        activity = this;
        usuario = getIntent().getExtras().getString("usuario");
        basedatos = getIntent().getExtras().getString("basedatos");
        Init();
        // A swipe refresh reruns the limit check, which then chains into ObtenerAreas. No progress
        // dialog is shown on this path.
        refresh.setOnRefreshListener(this::ObtenerMaximoAreas);
        btnh.setOnClickListener(v -> {
            finish();
        });
        add.setOnClickListener(v -> {
            // The new-area dialog gets area "0", empty strings and 0 instead of an existing row's
            // values.
            DialogAreas areas = new DialogAreas(usuario, basedatos, "0", "", "", "", 0);
            areas.show(getSupportFragmentManager(), "dialog Area");
        });
    }

    private void Init() {
        btnh = findViewById(R.id.btnhome);
        refresh = findViewById(R.id.refresh);
        add = findViewById(R.id.agregarAreas);
        lista = findViewById(R.id.listaAreas);
        // This relies on activity being assigned in onCreate before Init runs.
        lista.setLayoutManager(new LinearLayoutManager(activity));
        // The dialog stays open across both chained requests; the step that ends the chain
        // dismisses it.
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        ObtenerMaximoAreas();
    }

    @Override
    public void areasClick(int i) {

        // Row i's fields are passed to the dialog; i is valid only while the list matches the
        // adapter on screen.
        DialogAreas dialog = new DialogAreas(usuario, basedatos, modeloDatosAreas.get(i).getArea(),
                modeloDatosAreas.get(i).getDescripcion(),
                modeloDatosAreas.get(i).getDescripcionServicio(),
                modeloDatosAreas.get(i).getPorcentajeServicio(),
                modeloDatosAreas.get(i).getCobroServicio());
        dialog.show(getSupportFragmentManager(), "dialog Area");
    }

    @Override
    public void refrescarLista() {
        // This goes straight to ObtenerAreas and skips the limit check, so the add button keeps
        // the visibility that ObtenerMaximoAreas last set.
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        ObtenerAreas();
    }


    private void ObtenerAreas() {
        // Cleared when the reply arrives, not when the request is sent.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servidor.example/wbs/ObtenerAreasVoley.php", response -> {
            modeloDatosAreas.clear();
            try {
                // Each entry needs Area, Modifico, Descripcion, an integer CobroServicio,
                // DescripcionServicio and PorcentajeServicio. A missing key ends the loop and
                // keeps the entries already added.
                JSONArray jsonArray = new JSONObject(response).getJSONArray("Areas");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    modeloDatosAreas.add(new ModeloDatosAreas(jsonObject.getString("Area"), jsonObject.getString("Modifico"), jsonObject.getString("Descripcion"),
                            jsonObject.getInt("CobroServicio"), jsonObject.getString("DescripcionServicio"), jsonObject.getString("PorcentajeServicio")));
                }
                // The adapter is built only after every entry parses; a JSONException skips this
                // line and leaves the field holding any adapter from an earlier reply.
                adaptador_areasrest = new Adaptador_areasrest(modeloDatosAreas, this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            DialogUtils.dismissProgressDialog(activity);
            refresh.setRefreshing(false);
            // An empty result removes the adapter and shows a toast; otherwise the adapter field
            // is set on the list.
            if (modeloDatosAreas.isEmpty()) {
                lista.setAdapter(null);
                Toast.makeText(activity, "No se encontraron áreas", Toast.LENGTH_SHORT).show();
            } else {
                lista.setAdapter(adaptador_areasrest);
            }

        }, error -> {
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

    /**
     * The areas are reached only through a non-empty "Mensaje" from this call.
     */
    private void ObtenerMaximoAreas() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servidor.example/wbs/MaximoAreas.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Every entry's Mensaje is read, but each one overwrites devuelve, so only the
                    // last entry's message counts. An empty array leaves the value from the
                    // previous call in place.
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("Areas");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        devuelve = jsonObject.getString("Mensaje");
                    }
                    // For example, one entry whose Mensaje equals the limit text hides the add
                    // button with INVISIBLE, which keeps its layout space, then shows the toast
                    // and loads the areas. Any other non-empty text shows the button.
                    if (devuelve != null && !devuelve.isEmpty()) {
                        if (devuelve.equals("Ya no puede crear mas areas")) {
                            add.setVisibility(View.INVISIBLE);
                        } else {
                            add.setVisibility(View.VISIBLE);
                        }
                        Toast.makeText(activity, devuelve, Toast.LENGTH_SHORT).show();
                        ObtenerAreas();
                    } else {
                        // This branch ends the chain, so the dialog and spinner are stopped here
                        // instead of in ObtenerAreas.
                        DialogUtils.dismissProgressDialog(activity);
                        refresh.setRefreshing(false);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure also ends the chain before ObtenerAreas, so the UI is
                    // released here.
                    DialogUtils.dismissProgressDialog(activity);
                    refresh.setRefreshing(false);
                }
            }
        }, error -> {
            DialogUtils.dismissProgressDialog(activity);
            refresh.setRefreshing(false);
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, " + String.valueOf(error));
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Unlike ObtenerAreas, this request sends the user as well as the database.
                params.put("usuario", usuario);
                params.put("basedatos", basedatos);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }
}
