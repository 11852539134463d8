/*
 * Lists the occupied tables of a chosen area. onCreateView sets up the views and calls
 * ObtenerAreas, which fills the area spinner with a leading all-areas entry. When the spinner
 * reports a selection, the listener clears the table list and calls ObtenerMesasOcupadas with that
 * area's id. Tapping a table switches ActivityCambiarBuffet's pager to the Personas page and loads
 * that table's order there. idareas and the spinner labels are parallel lists, so a spinner
 * position indexes the area id.
 */
package com.selnebex.adminpos.ApartadoRestaurante.CambiarBuffet;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.AdaptadorMesasComandas;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Mesas;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.FlexboxManagerProvider;
import com.selnebex.adminpos.Utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Mesas_Cambiar_Buffet extends Fragment implements AdaptadorMesasComandas.mesasListener, AdaptadorMesasComandas.mesasLongListener {

    /**
     * Area ids in spinner order. Index 0 is "0", the all-areas entry.
     */
    private final ArrayList<String> idareas = new ArrayList<>();
    /**
     * The tables currently shown. It is cleared on each spinner selection before the reload.
     */
    private final ArrayList<Mesas> mesas = new ArrayList<>();
    /**
     * The database name sent with both requests. The usuario argument is not stored.
     */
    private final String basedatos;
    private RecyclerView lista;
    private SwipeRefreshLayout refresh;
    private Spinner spin;
    private ArrayAdapter<String> adapterspinner;
    private Activity activity;
    /**
     * Scratch values that the parse loop overwrites for each table.
     */
    private String mesa = "";
    private int color = 0;
    private int idmesa = 0;
    private AdaptadorMesasComandas adaptador;
    private String auxiliar;
    private ArrayList<String> general;

    /**
     * usuario is accepted but not used.
     */
    public Mesas_Cambiar_Buffet(String usuario,String basedatos)
    {
        this.basedatos = basedatos;
    }

    /** The system recreates the page through this constructor: it takes the session values the host passes. */
    public Mesas_Cambiar_Buffet() {
        this(Admin_Menu.usuario_aux, Admin_Menu.basedatos_aux);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vista = inflater.inflate(R.layout.fragment_restaurante_mesas, container, false);
        activity = getActivity();

        lista = (RecyclerView) vista.findViewById(R.id.mesas);
        spin = (Spinner)vista.findViewById(R.id.areas);
        refresh = (SwipeRefreshLayout)vista.findViewById(R.id.refrescar);

        lista.setLayoutManager(FlexboxManagerProvider.getInstance().createCentered(activity));

        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The progress dialog opened here is dismissed in both the response and the error
                // path of ObtenerMesasOcupadas.
                DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
                mesas.clear();
                // Position i maps through idareas. For example, i = 0 gives "0", which asks for
                // tables in all areas.
                auxiliar = idareas.get(i);
                ObtenerMesasOcupadas(auxiliar);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Areas load once each time the view is created.
        ObtenerAreas();
        return vista;
    }


    @Override
    public void mesasClick(int position) {
        // Switches the page first, then starts the load. Both steps use the static fields
        // ActivityCambiarBuffet sets in onCreate, and the page's view exists because of the
        // pager's offscreen limit.
        ActivityCambiarBuffet.pager.setCurrentItem(1);
        ActivityCambiarBuffet.cambiarBuffetPersonas.obtenerComanda(mesas.get(position).getId()+"");
    }

    public void ObtenerAreas() {

        StringRequest solicitud = new StringRequest(StringRequest.Method.POST, "https://www.tpv-restaurante.example/wbs/ObtenerAreasVoley.php",
                response -> {
                    try {
                        JSONObject jsonres = new JSONObject(response);
                        JSONArray json = jsonres.getJSONArray("Areas");
                        // Puts "-TODAS LAS AREAS-" with id "0" first, so both lists share indexes.
                        // A reply with area 3 "Terraza" gives idareas ["0","3"] and labels
                        // ["-TODAS LAS AREAS-","Terraza"].
                        general = new ArrayList<String>();
                        general.add("-TODAS LAS AREAS-");
                        idareas.add("0");
                        for (int i = 0; i < json.length(); i++) {
                            JSONObject jsonobject = json.getJSONObject(i);
                            idareas.add(jsonobject.getString("Area")); //id areas para consultas
                            general.add(jsonobject.getString("Descripcion")); //nombre areas

                        }

                            adapterspinner = new ArrayAdapter<>(activity, R.layout.spinner_new_adap, general);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // idareas can only be empty when parsing failed before the "0" entry was
                    // added, for example a missing "Areas" key.
                    if (idareas.isEmpty()) {
                        spin.setAdapter(null);
                        Toast.makeText(activity, "Error de conexión con los datos", Toast.LENGTH_SHORT).show();
                    } else
                        spin.setAdapter(adapterspinner);

                }, error -> {
            // On a network error the refresh indicator stops and the spinner keeps no adapter.
            refresh.setRefreshing(false);
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, " + String.valueOf(error));
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<String, String>();
                parametros.put("basedatos",basedatos);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(solicitud);
    }

    public void ObtenerMesasOcupadas(String IdArea) {
        StringRequest solicitud = new StringRequest(StringRequest.Method.POST, "https://www.tpv-restaurante.example/wbs/ObtenerMesasOcupadasBuffet.php",
                response -> {
                    try {

                        JSONObject jsonres = new JSONObject(response);
                        JSONArray json = jsonres.getJSONArray("Mesas");
                        for (int i = 0; i < json.length(); i++) {
                            JSONObject jsonobject = json.getJSONObject(i);
                            // The table's Estado is stored as its color.
                            idmesa = jsonobject.getInt("Mesa");
                            mesa = jsonobject.getString("Descripcion");
                            color = jsonobject.getInt("Estado");
                            // The label joins the description and the waiter on two lines, for
                            // example "Mesa 4" and user "m1" become "Mesa 4\nMesero: m1".
                            mesa += ("\nMesero: "+jsonobject.getString("Usuario"));
                            mesas.add(new Mesas(idmesa,color,mesa));

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The progress dialog and the refresh indicator stop before the result is
                    // checked, so both end on an empty result as well.
                    DialogUtils.dismissProgressDialog(activity);
                    refresh.setRefreshing(false);
                    if (mesas.isEmpty())
                    {
                        lista.setAdapter(null);
                        Toast.makeText(activity, "No hay mesas ocupadas en esa área", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // This fragment serves as both the click and the long-click listener.
                        adaptador = new AdaptadorMesasComandas(getActivity(), mesas, this, this);
                        lista.setAdapter(adaptador);

                    }
                }, error -> {
            DialogUtils.dismissProgressDialog(activity);
            refresh.setRefreshing(false);
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, " + String.valueOf(error));
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<String, String>();
                // Sends the selected area id, where "0" stands for the all-areas entry.
                parametros.put("area", IdArea);
                parametros.put("basedatos", basedatos);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(solicitud);
    }

    /**
     * A long click on a table does nothing on this screen.
     */
    @Override
    public void mesasClickLong(int position, View view) {

    }
}
