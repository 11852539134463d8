/*
 * Shows the inactive staff list in a fragment and lets the user reactivate a person.
 * ObtenerDatosPersonal posts the database name from ActivityPersonal to a web service, rebuilds
 * listadatos from the "Personal" JSON array and refreshes the RecyclerView. It runs when the view
 * is created, on every resume and on swipe-to-refresh. Tapping a row opens a popup whose activar
 * item stores that row's PersonaID in Idpersona and calls ActivarPersonal, which posts it, removes
 * the row and reloads the list. Every adapter built here reads the same final listadatos, so the
 * list is cleared and refilled in place rather than replaced.
 */
package com.selnebex.adminpos.ApartadoRegistro.Personal;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.AdaptadoresVacios;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInactivos extends Fragment implements AdaptadorPersonal.OnNoteListener {

    /**
     * Final and handed to every AdaptadorPersonal created here, so updates must change its
     * contents in place for the adapter to see them.
     */
    private final ArrayList<DatosPersonal> listadatos = new ArrayList<>();
    private FloatingActionButton add;
    private RecyclerView lista_personal;
    private AdaptadorPersonal adapter;
    private String Nombre;
    /**
     * PersonaID of the row picked in the popup; onNoteClick sets it just before ActivarPersonal,
     * whose getParams reads it.
     */
    private String Idpersona;
    private String basedatos;
    private SwipeRefreshLayout swipe1;
    private Activity activity;
    public static ArrayList<String> clientes;
    public static ArrayAdapter<String> adaptadorclientes;
    public static AdaptadoresVacios adaptervacio;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_personal_inactivos, container, false);

        activity = getActivity();
        // Database name read from ActivityPersonal's static field each time the view is created;
        // every request from this fragment sends it.
        basedatos = ActivityPersonal.basedatos;

        lista_personal = (RecyclerView) view.findViewById(R.id.lista_personal);
        lista_personal.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        swipe1 = view.findViewById(R.id.refresh1);

        add = (FloatingActionButton) view.findViewById(R.id.agregarPersonal);

        adapter = new AdaptadorPersonal(getContext(), listadatos, this);
        lista_personal.setAdapter(adapter);

        // The dialog is shown only for this first load, and the success and error handlers both
        // dismiss it; swipe and resume loads reach the same dismiss call without having shown it.
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        ObtenerDatosPersonal();

        swipe1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ObtenerDatosPersonal();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ObtenerDatosPersonal();
    }

    /**
     * Fetches inactive staff and replaces the list contents. If the body is not JSON or has no
     * "Personal" array, the JSONException is thrown before clear(), so the previous rows stay on
     * screen; either way the refresh spinner and the dialog are stopped afterwards.
     */
    public void ObtenerDatosPersonal() {
        final String URL = "https://www.tienda-pos.example/wbs/personal_inactivo.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, response -> {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("Personal");

                listadatos.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // A field that is null or absent in the JSON becomes an empty string, so
                    // DatosPersonal never gets null; for example {"PersonaID":"7","Nombre":null}
                    // gives ID "7", name "" and empty strings for the other six fields.
                    listadatos.add(new DatosPersonal(jsonArray.getJSONObject(i).isNull("PersonaID") ? "" : jsonArray.getJSONObject(i).getString("PersonaID"),
                            jsonArray.getJSONObject(i).isNull("Nombre") ? "" : jsonArray.getJSONObject(i).getString("Nombre"),
                            jsonArray.getJSONObject(i).isNull("Genero") ? "" : jsonArray.getJSONObject(i).getString("Genero"),
                            jsonArray.getJSONObject(i).isNull("SueldoBase") ? "" : jsonArray.getJSONObject(i).getString("SueldoBase"),
                            jsonArray.getJSONObject(i).isNull("Puesto") ? "" : jsonArray.getJSONObject(i).getString("Puesto"),
                            jsonArray.getJSONObject(i).isNull("Telefono") ? "" : jsonArray.getJSONObject(i).getString("Telefono"),
                            jsonArray.getJSONObject(i).isNull("Direccion") ? "" : jsonArray.getJSONObject(i).getString("Direccion"),
                            jsonArray.getJSONObject(i).isNull("FechaNacimiento") ? "" : jsonArray.getJSONObject(i).getString("FechaNacimiento")));
                }

                // Notified before the empty check, so an empty response also clears the rows on
                // screen.
                adapter.notifyDataSetChanged();

                if (listadatos.isEmpty()) {
                    if (getContext() != null) Toast.makeText(getContext(), "No hay resultados", Toast.LENGTH_SHORT).show();
                } else {
                    // A new adapter over the same list is built and attached in place of the old
                    // one.
                    Cargar_Personal();
                    lista_personal.setAdapter(adapter);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Placed after the try block, so it also runs when parsing failed.
            swipe1.setRefreshing(false);
            DialogUtils.dismissProgressDialog(activity);
        }, error -> {
            swipe1.setRefreshing(false);
            DialogUtils.dismissProgressDialog(activity);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                // Sent as the form field BaseDatos.
                parametros.put("BaseDatos", basedatos);
                return parametros;
            }
        };

        // Enviar la solicitud a la cola de solicitudes HTTP
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Marks the person whose ID is in Idpersona as active, so Idpersona must be set before the
     * call. Once the response arrives, the body is only checked for valid JSON; even when that
     * check fails, the toast is shown, the row at position is removed and the list is fetched
     * again.
     */
    public void ActivarPersonal(final int position) {
        String URL = "https://www.tienda-pos.example/wbs/datos_personal_activar.php";

        // Crear la solicitud HTTP POST
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response.trim());
                JSONArray jsonArray = jsonObject.getJSONArray("Personal");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Toast.makeText(getContext(), "Personal Activado Correctamente", Toast.LENGTH_SHORT).show();
            // position is the index the row had when the menu opened; the row is removed at once,
            // and ObtenerDatosPersonal then replaces the whole list from the server.
            listadatos.remove(position);
            adapter.notifyDataSetChanged();
            ObtenerDatosPersonal();
        }, error -> {

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("PersonaID", Idpersona);
                // Here the database name goes under the lower-case key basedatos, unlike BaseDatos
                // in the list request.
                params.put("basedatos", basedatos);
                return params;
            }
        };

        // Enviar la solicitud a la cola de solicitudes HTTP
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    @Override
    public void onNoteClick(final int position, View view) {
        PopupMenu popup = new PopupMenu(getContext(), view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_contextual_personal_activar, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.activar) {
                    Idpersona = listadatos.get(position).getIdPersonal();
                    ActivarPersonal(position);
                    return true;
                }
                return false;
            }
        });

        popup.show();
    }

    /**
     * Only rebuilds the adapter over listadatos; the caller must attach it to the RecyclerView for
     * it to take effect.
     */
    public void Cargar_Personal() {
        adapter = new AdaptadorPersonal(getContext(), listadatos, this);
    }
}
