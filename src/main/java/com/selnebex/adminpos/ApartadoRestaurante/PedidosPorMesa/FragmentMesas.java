/*
 * Lists occupied restaurant tables for an area chosen from a spinner, shown in a centered flex
 * layout. onCreateView builds the spinner and table adapters over the shared lists and calls
 * ObtenerAreas. ObtenerAreas fills the area names and ids in step, with a leading all-areas entry,
 * and then attaches the spinner adapter. Selecting an area, or pulling to refresh, calls
 * ObtenerMesasOcupadas with that area id, which rebuilds the mesas list and shows or clears the
 * table grid. Clicking or long-clicking a table opens DialogMonitorMesas for it.
 */
package com.selnebex.adminpos.ApartadoRestaurante.PedidosPorMesa;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class FragmentMesas extends Fragment implements AdaptadorMesasComandas.mesasListener, AdaptadorMesasComandas.mesasLongListener {
    private RecyclerView lista;
    private Spinner spin;
    /**
     * Id of the last selected area, reused by pull-to-refresh; it stays null until the spinner
     * reports a selection.
     */
    private String auxiliar;
    /**
     * Area names shown in the spinner, index-aligned with idareas.
     */
    private final ArrayList<String> general = new ArrayList<>();
    private final ArrayList<Mesas> mesas = new ArrayList<>();
    /**
     * Area ids sent to the server; spinner position i maps to entry i here.
     */
    private final ArrayList<String> idareas = new ArrayList<>();
    private AdaptadorMesasComandas adaptador;
    private ArrayAdapter<String> adapterspinner;
    private Activity activity;
    private SwipeRefreshLayout refresh;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_restaurante_mesas, container, false);
        activity = getActivity();
        lista = view.findViewById(R.id.mesas);
        spin = view.findViewById(R.id.areas);
        refresh = view.findViewById(R.id.refrescar);
        lista.setLayoutManager(FlexboxManagerProvider.getInstance().createCentered(activity));
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
                // Relies on idareas and general being filled in step, so the spinner position
                // equals the id position.
                auxiliar = idareas.get(position);
                ObtenerMesasOcupadas(auxiliar);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });

        refresh.setOnRefreshListener(() -> {
            // Drops the grid first so stale tables don't stay on screen while the reload runs.
            lista.setAdapter(null);
            DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
            ObtenerMesasOcupadas(auxiliar);
        });

        adapterspinner = new ArrayAdapter<>(activity, R.layout.spinner_adapter_text_center, general);
        // Built once over the mesas list; each load refills that list and reattaches this adapter.
        adaptador = new AdaptadorMesasComandas(activity, mesas, this, this);
        ObtenerAreas();
        return view;
    }

    @Override
    public void mesasClick(int position) {
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        // Shows a progress dialog before opening the table dialog.
        DialogMonitorMesas dialogAlert = new DialogMonitorMesas(mesas.get(position).getId() + "", mesas.get(position).getMesa());
        dialogAlert.show(getChildFragmentManager(), "dialog Agregar Menu");
    }

    public void ObtenerAreas() {
        // Both lists are cleared together so they stay index-aligned.
        general.clear();
        idareas.clear();
        final StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.pos-backend.example/wbs/ObtenerAreasVoley.php",
                response -> {
                    try {
                        JSONObject raya = new JSONObject(response);
                        JSONArray mJsonArray = raya.getJSONArray("Areas");

                        // Entry 0 is the all-areas choice with id "0"; with two areas from the
                        // server the spinner holds three names and idareas holds "0" plus the two
                        // ids.
                        general.add("-TODAS LAS AREAS-");
                        idareas.add("0");
                        for (int i = 0; i < mJsonArray.length(); i++) {
                            // SEGUNDA CAPA JSON
                            JSONObject mJsonObject = mJsonArray.getJSONObject(i);
                            // optString yields an empty string for a missing key, so an incomplete
                            // object still keeps the two lists aligned.
                            idareas.add(mJsonObject.optString("Area"));
                            general.add(mJsonObject.optString("Descripcion"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Empty only when parsing failed before the all-areas entry was added, such as
                    // a non-JSON reply or a missing "Areas" key.
                    if (idareas.isEmpty()) {
                        spin.setAdapter(null);
                        Toast.makeText(activity, "Error de conexión con los datos", Toast.LENGTH_SHORT).show();
                    } else {
                        // Once the spinner has an adapter it reports its first selection, which
                        // starts the table load for the all-areas entry.
                        spin.setAdapter(adapterspinner);
                    }
                },
                error -> {
                    // Only the refresh indicator is stopped; the spinner keeps whatever adapter it
                    // had.
                    refresh.setRefreshing(false);
                    Log.d("Error.Response", String.valueOf(error));
                    System.out.println("Error.Response, " + error);
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("basedatos", Admin_Menu.basedatos_aux);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(postRequest);
    }

    public void ObtenerMesasOcupadas(String IdArea) {
        final StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.pos-backend.example/wbs/Obtener_Mesas_Ocupadas_Mesero.php",
                response -> {
                    // The list is emptied when the response arrives, so two loads in flight don't both land in it.
                    mesas.clear();
                    try {
                        JSONObject raya = new JSONObject(response);
                        JSONArray mJsonArray = raya.getJSONArray("Mesas");

                        for (int i = 0; i < mJsonArray.length(); i++) {
                            // SEGUNDA CAPA JSON
                            JSONObject mJsonObject = mJsonArray.getJSONObject(i);
                            String horadate;

                            // A null Fecha leaves the time text blank.
                            if (mJsonObject.isNull("Fecha")) {
                                horadate = "";
                            } else {
                                // Fecha arrives as a nested object; its string form is parsed
                                // again to read "date".
                                horadate = mJsonObject.optString("Fecha");
                                try {
                                    JSONObject fechaJSON = new JSONObject(horadate);
                                    String horaTXT = fechaJSON.optString("date");
                                    SimpleDateFormat formatoE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                    // parse reads from the start and ignores trailing text, so a
                                    // date ending in 13:45:30.000000 yields "13:45"; if parsing
                                    // fails, horadate keeps the raw Fecha text.
                                    Date datofecha = formatoE.parse(horaTXT);
                                    horadate = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(datofecha);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Missing numeric fields read as 0 through optInt, so a table without
                            // TurnoDeliver gets false for the delivery flag; the label puts the
                            // description and the waiter name on two lines.
                            mesas.add(new Mesas(mJsonObject.optInt("Mesa"), mJsonObject.optInt("Estado"), mJsonObject.optString("Descripcion") + "\nMesero: " +
                                    mJsonObject.optString("Usuario"), horadate, mJsonObject.optInt("TurnoDeliver") > 0, mJsonObject.optInt("TurnoDeliver"), mJsonObject.optInt("Impreso")));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs both after success and after a JSON parse failure, so the progress
                    // dialog and refresh indicator stop in either case.
                    DialogUtils.dismissProgressDialog(activity);
                    refresh.setRefreshing(false);
                    // An empty list, from no tables or a failed parse, clears the grid and shows a
                    // toast.
                    if (mesas.isEmpty()) {
                        lista.setAdapter(null);
                        Toast.makeText(activity, "No hay mesas ocupadas en esa área", Toast.LENGTH_SHORT).show();
                    } else {
                        lista.setAdapter(adaptador);
                    }
                },
                error -> {
                    // Same cleanup on a network error, but the previous mesas list and grid are
                    // left as they were.
                    DialogUtils.dismissProgressDialog(activity);
                    refresh.setRefreshing(false);
                    Log.d("Error.Response", String.valueOf(error));
                    System.out.println("Error.Response, " + error);
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Area "0" is the all-areas entry added in ObtenerAreas.
                params.put("area", IdArea);
                params.put("basedatos", Admin_Menu.basedatos_aux);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(postRequest);
    }

    @Override
    public void mesasClickLong(int position, View v) {
        // Opens the same dialog as a plain click, but without showing the progress dialog first.
        DialogMonitorMesas dialogAlert = new DialogMonitorMesas(mesas.get(position).getId() + "", mesas.get(position).getMesa());
        dialogAlert.show(getChildFragmentManager(), "dialog Agregar Menu");
    }
}
