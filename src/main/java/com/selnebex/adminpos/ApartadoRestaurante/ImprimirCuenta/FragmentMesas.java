/*
 * Loads the restaurant areas from the backend into a spinner, then loads the occupied tables of
 * the chosen area into a centered flexbox grid. Choosing an area or pulling to refresh repeats the
 * table request. The spinner position is the shared index into two parallel lists: the area ids
 * sent to the server and the labels shown. A tap marks a table and reports it to the host through
 * ListenerFragmentMesas, and a long press opens DialogMonitorMesas for that table. The host has to
 * call setListener before the user can tap a table.
 */
package com.selnebex.adminpos.ApartadoRestaurante.ImprimirCuenta;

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

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.ApartadoRestaurante.CobrarCuenta.DialogMonitorMesas;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.AdaptadorMesasComandas;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Mesas;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.FlexboxManagerProvider;
import com.selnebex.adminpos.Utils.VolleySingleton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMesas extends Fragment implements AdaptadorMesasComandas.mesasListener, AdaptadorMesasComandas.mesasLongListener  {

    /**
     * Assigned only through setListener, and mesasClick calls it without a null check.
     */
    private ListenerFragmentMesas listener;

    private SwipeRefreshLayout refresh;
    /**
     * Shared with adaptador by reference, so reloads clear and refill this same list instead of
     * replacing it.
     */
    private final ArrayList<Mesas> mesas = new ArrayList<>();
    /**
     * Area ids indexed by spinner position and kept in step with general; index 0 is always the id
     * "0" that goes with the catch-all label.
     */
    private final ArrayList<String> idareas = new ArrayList<>();
    /**
     * Labels shown in the spinner. Each area load replaces it with a new list, so the field is not
     * final.
     */
    private ArrayList<String> general = new ArrayList<>();

    private Spinner spin;
    private Activity activity;
    private AdaptadorMesasComandas adaptador;
    private ArrayAdapter<String> adapterspinner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_restaurante_mesas, container, false);
        activity = getActivity();

        RecyclerView recycler = view.findViewById(R.id.mesas);
        spin = view.findViewById(R.id.areas);
        refresh = view.findViewById(R.id.refrescar);

        recycler.setLayoutManager(FlexboxManagerProvider.getInstance().createCentered(activity));
        adaptador = new AdaptadorMesasComandas(activity, mesas, this, this);
        recycler.setAdapter(adaptador);

        // Every selection, including the one reported when an adapter is set, reloads the tables
        // for the area now selected.
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                ObtenerMesasOcupadas();
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) { }
        });

        // Pull-to-refresh repeats the request for the same area; both request callbacks stop the
        // refresh indicator.
        refresh.setOnRefreshListener(this::ObtenerMesasOcupadas);

        // Only the areas are requested here. Tables are requested once the spinner reports a
        // selection.
        ObtenerAreas();

        return view;
    }

    @Override
    public void mesasClick(int posicion) {
        // Rejects positions outside the current list, such as a stale position after a reload
        // shrank it.
        if (posicion >= 0 && posicion < mesas.size()){
            Mesas item = mesas.get(posicion);
            // The id is stored with the host first, then the item is marked and redrawn, then the
            // table is reported with its area label.
            listener.guardadMesaSeleccionada(item.getId());
            item.setSeleccionada(true);
            adaptador.notifyDataSetChanged();
            // The area label is read at the same spinner position that chose the area id for the
            // query, so the label matches the tables shown.
            listener.seleccionarMesa(item.getId(), item.getMesa(), general.get(spin.getSelectedItemPosition()));
        } else {
            Toast.makeText(activity, "Posición no válida", Toast.LENGTH_SHORT).show();
            adaptador.notifyDataSetChanged();
        }
    }

    @Override
    public void mesasClickLong(int posicion, View v) {
        // The numeric id is turned into text by concatenating it with an empty string.
        DialogMonitorMesas dialogMonitorMesas = new DialogMonitorMesas(mesas.get(posicion).getId() + "", mesas.get(posicion).getMesa());
        dialogMonitorMesas.show(getChildFragmentManager(), "dialog Agregar Menu");
    }

    public void setListener(ListenerFragmentMesas listener){
        this.listener = listener;
    }

    public interface ListenerFragmentMesas{
        void seleccionarMesa(int idMesa, String mesa, String nombrearea);
        void guardadMesaSeleccionada(int idMesa);
    }

    /**
     * Sends a POST with the database name and reads the "Areas" array as id/label pairs.
     */
    private void ObtenerAreas() {

        DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
        StringRequest jsonArrayRequest = new StringRequest(Request.Method.POST, "https://api.backend.example/wbs/ObtenerAreasVoley.php",
                response -> {

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("Areas");

                        // The catch-all label and its id "0" are added at index 0 so both lists
                        // stay aligned with the spinner.
                        general = new ArrayList<>();
                        general.add("-TODAS LAS AREAS-");
                        idareas.add("0");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);

                            idareas.add(object.optString("Area"));
                            general.add(object.optString("Descripcion"));

                        }
                        adapterspinner = new ArrayAdapter<>(activity, R.layout.spinner_adapter_text_center, general);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    DialogUtils.dismissProgressDialog(activity);
                    // If the response fails to parse before "0" is added on the first load,
                    // idareas stays empty and the spinner is cleared instead of showing areas.
                    if (idareas.isEmpty()) {
                        spin.setAdapter(null);
                        Toast.makeText(activity, "Error de conexión con los datos", Toast.LENGTH_SHORT).show();
                    } else {
                        spin.setAdapter(adapterspinner);
                    }

                }, error -> {
                    // On a network error the spinner gets no adapter, so no table request follows.
                    DialogUtils.dismissProgressDialog(activity);
                    refresh.setRefreshing(false);
                    Log.d("Error.Response", String.valueOf(error));
                    System.out.println("Error.Response, " + error);
                }
        ){
            @Override
            protected Map<String,String> getParams() {
                Map<String,String> params = new HashMap<>();
                params.put("basedatos", Admin_Menu.basedatos_aux);
                return params;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(jsonArrayRequest);

    }

    /**
     * Public so the host can reload the grid for the current area.
     */
    public void ObtenerMesasOcupadas() {

        // Rows are collected here first, so mesas is replaced only after parsing ends. After a
        // parse error it holds whatever rows were read before the error.
        final ArrayList<Mesas> hold = new ArrayList<>();

        DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
        StringRequest jsonArrayRequest = new StringRequest(Request.Method.POST, "https://api.backend.example/wbs/Obtener_Mesas_Ocupadas_Mesero.php",
                response -> {
                    try {
                        JSONObject jsonobject = new JSONObject(response);
                        JSONArray jsonarray = jsonobject.getJSONArray("Mesas");

                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject object = jsonarray.getJSONObject(i);

                            int estado = object.optInt("Estado");
                            // A null "Fecha" becomes "", which makes the parse below throw and
                            // leaves hora empty.
                            String hora = object.isNull("Fecha") ? "" : object.optString("Fecha"); // Valor por defecto si es null

                            // Manejo seguro del formato de fecha
                            try {
                                // "Fecha" is expected to be JSON text whose "date" value looks
                                // like "yyyy-MM-dd HH:mm:ss". Only the time is kept, so a time
                                // part of 14:05:30 becomes "14:05". On any failure hora keeps the
                                // raw text.
                                JSONObject fechaObject = new JSONObject(hora);
                                String fechaOriginal = fechaObject.optString("date");
                                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                Date fecha = inputFormat.parse(fechaOriginal);
                                SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                                hora = outputFormat.format(fecha);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The card label has two lines: the area description, then the waiter.
                            String usuario = object.optString("Descripcion") + "\nMesero: " + object.optString("Usuario");
                            int numeroMesa = object.optInt("Mesa");
                            int nTurnoDeliver = object.optInt("TurnoDeliver");
                            int idImprimir = object.optInt("Impreso");
                            // A positive TurnoDeliver marks the table as a delivery turn and is
                            // also stored as the turn number.
                            hold.add(new Mesas(numeroMesa, estado, usuario, hora, nTurnoDeliver > 0,nTurnoDeliver,idImprimir));

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    mesas.clear();
                    mesas.addAll(hold);

                    DialogUtils.dismissProgressDialog(activity);

                    refresh.setRefreshing(false);

                    adaptador.notifyDataSetChanged();

                    if (mesas.isEmpty()) {
                        Toast.makeText(activity, "No hay mesas ocupadas en esa área", Toast.LENGTH_SHORT).show();
                    }

                }, error -> {
                    DialogUtils.dismissProgressDialog(activity);
                    refresh.setRefreshing(false);
                    Log.d("Error.Response", String.valueOf(error));
                    System.out.println("Error.Response, " + error);
                }
        ){
            @Override
            protected Map<String,String> getParams() {
                Map<String,String> params = new HashMap<>();
                // The area id is read at the spinner position, so position 0 sends "0", which is
                // paired with the "-TODAS LAS AREAS-" label.
                params.put("area", idareas.get(spin.getSelectedItemPosition()));
                params.put("basedatos", Admin_Menu.basedatos_aux);
                return params;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(jsonArrayRequest);

    }
}
