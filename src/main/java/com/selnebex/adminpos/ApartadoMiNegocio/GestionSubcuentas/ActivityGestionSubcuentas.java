/*
 * Lists the business's linked sub-accounts from a remote service, lets the user change an entry's
 * permissions or unlink it, and shows or hides the add button based on a second server check.
 * Every load goes through obtenerSubCuentas, which fills two parallel lists from the JSON reply
 * and then chains into verificarMaximoSubCuentas, whose reply reaches mensajeVerificasionCuenta.
 * Swipe-refresh, a RESULT_OK return from the link or permission screens, and a finished unlink all
 * restart that same chain. A progress dialog is shown and dismissed at each hop, so the calls must
 * stay in this order for the dialogs to pair up.
 */
package com.selnebex.adminpos.ApartadoMiNegocio.GestionSubcuentas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Adaptador_subcuentas;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.datossubcuentas;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives row clicks from the adapter through ClickCuentasVin.
 */
public class ActivityGestionSubcuentas extends AppCompatActivity implements Adaptador_subcuentas.OnListener_Cuentas {

    private Activity activity;
    private RecyclerView subcuentas;
    /**
     * Row data for the adapter, filled in step with subcuenta: index i of both lists comes from
     * the same JSON object.
     */
    private final ArrayList<datossubcuentas> datossubcuentas = new ArrayList<>();
    /**
     * devuelve is a field shared by the max-check and unlink replies, so it holds whichever
     * "Mensaje" was parsed last by either request.
     */
    private String nombreSubcuenta, devuelve;
    /**
     * Sub-account IDs indexed like datossubcuentas; the permissions screen is opened with the ID
     * at the clicked position.
     */
    private final ArrayList<String> subcuenta = new ArrayList<>();
    private Adaptador_subcuentas adaptador_subcuentas;
    private SwipeRefreshLayout refresh_subcuentas;
    private FloatingActionButton add;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gestion_subcuentas);
        activity = ActivityGestionSubcuentas.this;

        ImageButton home = (ImageButton) findViewById(R.id.btnhome);

        subcuentas = (RecyclerView) findViewById(R.id.subcuentas);
        // A one-column grid, which lays rows out as a single vertical list.
        subcuentas.setLayoutManager(new GridLayoutManager(activity, 1));

        refresh_subcuentas = (SwipeRefreshLayout) findViewById(R.id.refresh_subcuentas);
        add = (FloatingActionButton) findViewById(R.id.agregarSubcuentas);

        // Both lists and the adapter are cleared before reloading, so the list never shows stale
        // rows while the request is in flight.
        refresh_subcuentas.setOnRefreshListener(() -> {

            DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
            subcuenta.clear();
            datossubcuentas.clear();
            subcuentas.setAdapter(null);
            obtenerSubCuentas();
        });

        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        obtenerSubCuentas();

        home.setOnClickListener(view -> finish());

        // Request code 100 marks the link screen, so onActivityResult knows to reload when it
        // returns.
        add.setOnClickListener(view -> {
            Intent intent = new Intent(ActivityGestionSubcuentas.this, ActivityVincularCuenta.class);
            intent.putExtra("usuario", Admin_Menu.usuario_aux);
            intent.putExtra("basedatos", Admin_Menu.basedatos_aux);
            startActivityForResult(intent, 100);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Codes 100 (link screen) and 102 (permissions screen) share one branch: on RESULT_OK the
        // list is rebuilt from scratch; a cancelled result leaves it untouched.
        switch (requestCode) {
            case 100:
            case 102: {
                if (resultCode == RESULT_OK) {
                    DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
                    subcuenta.clear();
                    datossubcuentas.clear();
                    subcuentas.setAdapter(null);
                    obtenerSubCuentas();
                }
            }
            break;
        }
    }

    @Override
    public void ClickCuentasVin(int position, View view) {

        PopupMenu popupMenu = new PopupMenu(ActivityGestionSubcuentas.this, view);
        // Stored in a field before the menu shows, so the unlink choice uses the name of the row
        // that opened it.
        nombreSubcuenta = datossubcuentas.get(position).getNombre();

        popupMenu.setOnMenuItemClickListener(menuItem -> {
            int itemId = menuItem.getItemId();
            if (itemId == R.id.cambiarPermiso) {

                Intent intent = new Intent(activity, ActivityCambiarPermisosSubCuentas.class);
                intent.putExtra("ID", subcuenta.get(position));
                startActivityForResult(intent, 102);

                return true;
            }
            if (itemId == R.id.Desvincular) {

                desvincularSubCuentas(nombreSubcuenta);
            }
            return false;
        });
        popupMenu.inflate(R.menu.lista_subcuentas);
        popupMenu.show();

    }

    /**
     * Asks the server whether this user may add more sub-accounts, sending user and database, then
     * passes the last "Mensaje" in the "Aceptar" array to mensajeVerificasionCuenta.
     */
    public void verificarMaximoSubCuentas() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servidor-negocio.example/wbs/MaximoSubcuentasVolley.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("Aceptar");

                        // When the array has several entries, each pass overwrites devuelve, so
                        // only the final message counts.
                        for (int i = 0; i < jsonArray.length(); i++) {

                            devuelve = jsonArray.getJSONObject(i).getString("Mensaje");

                        }
                    } catch (Exception e) {

                        Log.d("Error,Json", String.valueOf(e));
                    }
                    // Runs even after a parse failure, which also dismisses the progress dialog
                    // shown before this request.
                    mensajeVerificasionCuenta(devuelve);
                }, error -> {
                    Log.d("Error, Response", String.valueOf(error));
                    // Without this dismiss the dialog opened by obtenerSubCuentas would stay on
                    // screen when the request fails.
                    DialogUtils.dismissProgressDialog(activity);
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("usuario", Admin_Menu.usuario_aux);
                parametros.put("basedatos", Admin_Menu.basedatos_aux);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Closes the dialog the caller opened, then fetches the linked accounts for the current
     * database and rebuilds the list.
     */
    public void obtenerSubCuentas() {

        DialogUtils.dismissProgressDialog(activity);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servidor-negocio.example/wbs/BuscarVinculadosVolley.php",
                response -> {

                    try {

                        // A fresh dialog covers the parsing and is closed again before the adapter
                        // is attached.
                        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");

                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("Aceptar");

                        // Cleared again here so a reply that arrives after another load cannot
                        // append duplicate rows.
                        subcuenta.clear();
                        datossubcuentas.clear();

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject object = jsonArray.getJSONObject(i);
                            subcuenta.add(object.getString("ID"));
                            String nombreUs = object.getString("NombreUs");
                            String permiso = object.getString("Permiso");
                            String vinculado = object.getString("Vinculado");

                            datossubcuentas.add(new datossubcuentas(nombreUs, permiso, vinculado));
                        }

                        // The adapter is built only after the loop completes; if any field is
                        // missing, parsing stops and adaptador_subcuentas keeps its earlier value.
                        adaptador_subcuentas = new Adaptador_subcuentas(datossubcuentas, activity, ActivityGestionSubcuentas.this);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    DialogUtils.dismissProgressDialog(activity);
                    refresh_subcuentas.setRefreshing(false);
                    subcuentas.setAdapter(adaptador_subcuentas);

                    // Opened for verificarMaximoSubCuentas, whose reply path closes it.
                    DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");

                    verificarMaximoSubCuentas();
                }, error -> Log.d("Error, Response", String.valueOf(error))) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("basedatos", Admin_Menu.basedatos_aux);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Sends a "Rechazar" request for the given user name, shows the server's message, then reloads
     * the list.
     */
    public void desvincularSubCuentas(String nombreSubcuenta) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servidor-negocio.example/wbs/AceptarVinculacionVolley.php",
                response -> {

                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("Aceptar");

                        // As in the max check, the last "Mensaje" in the array wins.
                        for (int i = 0; i < jsonArray.length(); i++) {

                            devuelve = jsonArray.getJSONObject(i).getString("Mensaje");
                        }

                        Toast.makeText(ActivityGestionSubcuentas.this.getApplication(), devuelve, Toast.LENGTH_SHORT).show();

                    } catch (Exception e) {
                        Log.d("Error,JSON", String.valueOf(e));
                    }

                    DialogUtils.dismissProgressDialog(activity);


                    // An extra confirmation appears only for this exact server text; any other
                    // reply still shows the raw message above.
                    if ("Has rechazado la vinculacion".equals(devuelve)) {
                        Toast.makeText(activity, "Se ha desvinculado", Toast.LENGTH_SHORT).show();
                    }

                    // The reload runs whatever the reply was, so the list always reflects the
                    // server after an unlink attempt.
                    DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
                    obtenerSubCuentas();
                }, error -> Log.d("Error,Response", String.valueOf(error))) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("Vinculacion", "Rechazar");
                parametros.put("NombreUs", nombreSubcuenta);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);

    }

    /**
     * Closes the pending dialog and decides the add button's visibility from the server text.
     */
    public void mensajeVerificasionCuenta(String mensajeVerificasionCuenta) {
        DialogUtils.dismissProgressDialog(activity);

        // Either of these two messages hides the button with INVISIBLE, which keeps its space in
        // the layout; any other text, including null, shows it.
        if ("No es dueño del negocio".equals(mensajeVerificasionCuenta) || "No puede añadir mas subcuentas".equals(mensajeVerificasionCuenta)) {
            add.setVisibility(View.INVISIBLE);
            Toast.makeText(activity, mensajeVerificasionCuenta, Toast.LENGTH_SHORT).show();
        } else {
            add.setVisibility(View.VISIBLE);
            // The message is toasted in both branches, so the user always sees the server's reply.
            Toast.makeText(activity, mensajeVerificasionCuenta, Toast.LENGTH_SHORT).show();
        }
    }
}
