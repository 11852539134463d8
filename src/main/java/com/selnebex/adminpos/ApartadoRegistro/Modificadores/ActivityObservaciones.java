/*
 * Shows the list of observations fetched from the server and lets the user add or edit one through
 * DialogObservaciones or change a row's active state. The list field is handed to
 * AdaptadorObservaciones by reference, so every change here is followed by notifyDataSetChanged.
 * Each load begins with a progress dialog shown by the caller and ends, on success or error, with
 * that dialog dismissed and the swipe spinner stopped. After any save, whether made here or in the
 * dialog through Actualizar, the whole list is cleared and fetched again.
 */
package com.selnebex.adminpos.ApartadoRegistro.Modificadores;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityObservaciones extends AppCompatActivity implements AdaptadorObservaciones.OnNoteListener, AdaptadorObservaciones.OnSwitchListener, DialogObservaciones.DialogObservacionesListener {

    private Activity activity;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AdaptadorObservaciones adaptadorObservaciones;
    /**
     * The adapter reads this same list instance. It is only cleared and refilled, never replaced,
     * so the adapter keeps seeing it.
     */
    private final ArrayList<ModeloObservaciones> modeloObservaciones = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_observaciones);

        activity = this;
        ImageButton add = findViewById(R.id.add);
        ImageButton btnhome = findViewById(R.id.btnhome);
        swipeRefreshLayout = findViewById(R.id.refresh);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 1));
        recyclerView.setAdapter(adaptadorObservaciones = new AdaptadorObservaciones(modeloObservaciones, this, this));

        add.setOnClickListener(view -> {
            // An id of 0 puts the dialog in add mode, and new observations start with activo 1.
            DialogObservaciones dialogObservaciones = new DialogObservaciones(0,"","",1);
            dialogObservaciones.setObservacionesListener(this);
            dialogObservaciones.show(getSupportFragmentManager(), "");
        });

        swipeRefreshLayout.setOnRefreshListener(() -> {
            // Shown here because ObtenerObservaciones dismisses the progress dialog but never
            // shows one itself.
            DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
            ObtenerObservaciones();
        });
        btnhome.setOnClickListener(view -> finish());
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        ObtenerObservaciones();
    }

    /**
     * Empties the list first so stale rows vanish while loading. It then POSTs the database name
     * and modo 2 and appends one model per element of the Modificaciones array.
     */
    private void ObtenerObservaciones() {
        modeloObservaciones.clear();
        adaptadorObservaciones.notifyDataSetChanged();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.tienda-servidor.example/wbs/ObtenerModificaciones.php", response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);

                JSONArray jArray = jsonObject.getJSONArray("Modificaciones");
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject j = jArray.getJSONObject(i);
                    // Missing fields fall back to 0 or an empty string through optInt and
                    // optString. If parsing throws, the rows added before the failure stay in the
                    // list.
                    modeloObservaciones.add(new ModeloObservaciones(j.optInt("ID"), j.optString("Modificacion"), j.optString("Abreviatura"), j.optInt("Activo")));
                }
            } catch (JSONException e){e.printStackTrace();}
            adaptadorObservaciones.notifyDataSetChanged();
            DialogUtils.dismissProgressDialog(activity);
            swipeRefreshLayout.setRefreshing(false);
        }, error -> {
            adaptadorObservaciones.notifyDataSetChanged();
            DialogUtils.dismissProgressDialog(activity);
            swipeRefreshLayout.setRefreshing(false);
        }) {
            @Override protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("basedatos", Admin_Menu.basedatos_aux);
                parametros.put("modo", "2");
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Sends the row at position, with its already updated activo, to the save endpoint and shows
     * each returned message as a toast. It then reloads the whole list.
     */
    private void AgregarActualizarObservaciones(int position) {
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.tienda-servidor.example/wbs/AgregarActualizarModificaciones.php", response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jArray = jsonObject.getJSONArray("Mensaje");
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject j = jArray.getJSONObject(i);
                    Toast.makeText(activity, j.optString("Mensaje"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e){e.printStackTrace();}
            // The reload dismisses the progress dialog shown at the top. On error only that dialog
            // is dismissed and the list is not fetched again.
            ObtenerObservaciones();
        }, error -> DialogUtils.dismissProgressDialog(activity)) {
            @Override protected Map<String, String> getParams() {Map<String, String> parametros = new HashMap<>();
                // These values are read when Volley builds the request body, so the row at
                // position must still be in the list at that time.
                parametros.put("id", "" + modeloObservaciones.get(position).getID());
                parametros.put("modificacion", modeloObservaciones.get(position).getNombre());
                parametros.put("abreviatura", modeloObservaciones.get(position).getAbreviatura());
                parametros.put("activo", "" + modeloObservaciones.get(position).getActivo());
                parametros.put("basedatos", Admin_Menu.basedatos_aux);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    @Override
    public void onNoteClick(int position) {
        // Opens the dialog in edit mode, since a nonzero id makes it prefill the fields with the
        // row's current values.
        DialogObservaciones dialogObservaciones = new DialogObservaciones(modeloObservaciones.get(position).getID(), modeloObservaciones.get(position).getNombre(), modeloObservaciones.get(position).getAbreviatura(), modeloObservaciones.get(position).getActivo());
        dialogObservaciones.setObservacionesListener(this);
        dialogObservaciones.show(getSupportFragmentManager(), "");
    }

    @Override
    public void onSwitchChanged(int position, boolean isChecked) {
        // The model is updated first, with true as 1 and false as 0, because the save request
        // reads activo from the list.
        modeloObservaciones.get(position).setActivo(isChecked ? 1 : 0);
        AgregarActualizarObservaciones(position);
    }

    @Override
    public void Actualizar() {
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        ObtenerObservaciones();
    }
}
