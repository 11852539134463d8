/*
 * Lists the active staff of the current database. It loads on view creation, on every resume and
 * on swipe, posting the database name and rebuilding the shared list from the "Personal" array.
 * Tapping a row opens a popup menu. Edit opens Dialogo_Editar_Personal with that row's values;
 * delete posts the row's id, removes the row locally and reloads. The floating button opens
 * Dialogo_Agregar_Personal, and the progress dialog shown at creation is dismissed by whichever
 * load response arrives.
 */
package com.selnebex.adminpos.ApartadoRegistro.Personal;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalActivos extends Fragment implements AdaptadorPersonal.OnNoteListener {

    private FloatingActionButton add;
    private SwipeRefreshLayout swipe1;
    private RecyclerView lista_personal;
    private AdaptadorPersonal adapter;
    /**
     * Final and shared with the adapter, so it is cleared and refilled in place rather than
     * replaced, and the adapter keeps seeing the same list.
     */
    private final ArrayList<DatosPersonal> listadatos = new ArrayList<>();

    /**
     * Scratch copies of the selected row, filled just before opening the edit dialog or deleting.
     * Idpersona is read later by the delete request's getParams.
     */
    private String Idpersona, Nombre, opciongenero, FechaNacimiento, Sueldo, Puesto, Telefono, Direccion,Estado, basedatos;
    private View view;
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_personal_activos, container, false);
        activity = getActivity();

        // Read from ActivityPersonal's static field each time the view is created, so that field
        // must already be set.
        basedatos = ActivityPersonal.basedatos;

        lista_personal = (RecyclerView) view.findViewById(R.id.lista_personal);
        // A grid with span 1 lays the rows out as a single column.
        lista_personal.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        swipe1 = (SwipeRefreshLayout) view.findViewById(R.id.refresh1);
        add = (FloatingActionButton) view.findViewById(R.id.agregarPersonal);

        // Passing this makes row taps arrive in onNoteClick.
        adapter = new AdaptadorPersonal(getContext(), listadatos, this);
        lista_personal.setAdapter(adapter);
        // The progress dialog is shown only here. onResume also calls ObtenerDatosPersonal, so the
        // first display sends two loads and each response calls dismiss.
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        ObtenerDatosPersonal();

        swipe1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ObtenerDatosPersonal();
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialogo_Agregar_Personal dialogo = new Dialogo_Agregar_Personal();
                dialogo.show(getActivity().getSupportFragmentManager(), "Dialogo_Agregar_Personal");
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time the fragment returns to the foreground, for example after the add
        // dialog closes.
        ObtenerDatosPersonal();
    }

    public void ObtenerDatosPersonal() {
        StringRequest requestPersonal = new StringRequest(Request.Method.POST, "https://www.panel-pos.example/wbs/personal_activo.php", response -> {

            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray array = jsonObject.getJSONArray("Personal");

                // Cleared only after the "Personal" array parsed, so a malformed response leaves
                // the old rows on screen.
                listadatos.clear();

                for (int i = 0; i < array.length(); i++) {
                    // Extraer los campos del objeto JSON
                    listadatos.add(new DatosPersonal(
                            array.getJSONObject(i).isNull("PersonaID") ? "" : array.getJSONObject(i).getString("PersonaID"),
                            array.getJSONObject(i).isNull("Nombre") ? "" : array.getJSONObject(i).getString("Nombre"),
                            array.getJSONObject(i).isNull("Genero") ? "" : array.getJSONObject(i).getString("Genero"),
                            array.getJSONObject(i).isNull("SueldoBase") ? "" : array.getJSONObject(i).getString("SueldoBase"),
                            array.getJSONObject(i).isNull("Puesto") ? "" : array.getJSONObject(i).getString("Puesto"),
                            array.getJSONObject(i).isNull("Telefono") ? "" : array.getJSONObject(i).getString("Telefono"),
                            array.getJSONObject(i).isNull("Direccion") ? "" : array.getJSONObject(i).getString("Direccion"),
                            array.getJSONObject(i).isNull("FechaNacimiento") ? "" : array.getJSONObject(i).getString("FechaNacimiento")
                    ));

                }

                adapter.notifyDataSetChanged();

                // The toast is skipped when the fragment is no longer attached and getContext
                // returns null.
                if (listadatos.isEmpty()) {
                    if (getContext() != null) Toast.makeText(getContext(), "No hay resultados", Toast.LENGTH_SHORT).show();
                } else {
                    // Replaces the adapter with a new one over the same list, then attaches that
                    // new instance to the RecyclerView.
                    Cargar_Personal();
                    lista_personal.setAdapter(adapter);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Also reached when the response is not JSON or lacks "Personal"; the list keeps
                // its previous contents.
                Toast.makeText(getContext(), "No Hay Personal", Toast.LENGTH_SHORT).show();
            }

            // Oculta el indicador de carga después de procesar la respuesta del servidor
            swipe1.setRefreshing(false);
            DialogUtils.dismissProgressDialog(activity);
        }, error -> {
            // Stops both loading indicators on failure, so a failed swipe does not leave the
            // spinner running.
            swipe1.setRefreshing(false);
            DialogUtils.dismissProgressDialog(activity);
            if (getContext() != null) Toast.makeText(getContext(), "Error al cargar el personal", Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The server picks the database from this value.
                params.put("BaseDatos", basedatos);
                return params;
            }
        };

        // Clase Singleton que se encarga de hacer la petición al servidor Volley
        VolleySingleton.getInstance(activity).addToRequestQueue(requestPersonal);
    }

    /**
     * Sends the Idpersona set by onNoteClick, not a value derived from position. The database key
     * is the lowercase "basedatos", unlike "BaseDatos" in the load request. A network error does
     * nothing.
     */
    public void EliminarPersonal(int position) {
        StringRequest requestPersonal = new StringRequest(Request.Method.POST, "https://www.panel-pos.example/wbs/datos_personal_eliminar.php", response -> {

            try {
                JSONObject jsonObject = new JSONObject(response.trim());
                jsonObject.getJSONArray("Personal");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Like the edit dialog, any response that reaches this handler counts as a completed
            // deletion.
            Toast.makeText(getContext(), "Personal Eliminado Correctamente", Toast.LENGTH_SHORT).show();

            // Eliminar el elemento en la posición especificada
            listadatos.remove(position);

            // Notificar al adaptador que se ha eliminado el elemento
            adapter.notifyDataSetChanged();

            // The local removal gives immediate feedback, and this reload then replaces the list
            // with the server's current rows.
            ObtenerDatosPersonal();

        }, error -> {
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("PersonaID", Idpersona);
                params.put("basedatos", basedatos);
                return params;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(requestPersonal);

    }

    /**
     * position indexes listadatos as it stands when a menu item is chosen, and the menu reads
     * every value from that row.
     */
    public void onNoteClick(final int position, View v) {
        PopupMenu popup = new PopupMenu(getContext(), v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_contextual_personal, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                int id1 = item.getItemId();
                if (id1 == R.id.update) {
                    Idpersona = listadatos.get(position).getIdPersonal();
                    Nombre = listadatos.get(position).getNombre();
                    FechaNacimiento = listadatos.get(position).getFechanacimiento();
                    opciongenero = listadatos.get(position).getGenero();
                    Sueldo = listadatos.get(position).getSueldo();
                    Puesto = listadatos.get(position).getPuesto();
                    Telefono = listadatos.get(position).getTelefono();
                    Direccion = listadatos.get(position).getDireccion();

                    // Argument order follows the dialog constructor, with the birth date before
                    // the gender.
                    Dialogo_Editar_Personal dialogo1 = new Dialogo_Editar_Personal(Idpersona, Nombre, FechaNacimiento, opciongenero, Sueldo, Puesto, Telefono, Direccion, Estado);
                    // The dialog attaches to the activity, so the activity receives its
                    // refrescarEditar callback.
                    dialogo1.show(getActivity().getSupportFragmentManager(), "My Fragment");
                    return true;
                } else if (id1 == R.id.eliminar) {
                    Idpersona = listadatos.get(position).getIdPersonal();
                    // Idpersona must be set before EliminarPersonal, because its getParams reads
                    // that field when the request is sent.
                    EliminarPersonal(position);
                    return true;
                }
                // Returning false leaves other menu items unhandled.
                return false;
            }
        });
        popup.show();
    }

    /**
     * Builds a fresh adapter over the same list and this click listener; the caller must set it on
     * the RecyclerView.
     */
    public void Cargar_Personal() {
        adapter = new AdaptadorPersonal(getContext(), listadatos, this);
    }

    /**
     * Reloads from the server; it has the same name as the edit dialog's callback.
     */
    public void refrescarEditar() {
        ObtenerDatosPersonal();
    }

}
