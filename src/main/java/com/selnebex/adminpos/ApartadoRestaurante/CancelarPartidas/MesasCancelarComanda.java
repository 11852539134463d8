/*
 * Shows the occupied tables of one restaurant area as a grid and passes a tapped table to the
 * partial-cancel pager. ObtenerAreas fills the spinner with an all-areas entry whose id is "0",
 * followed by the server's areas. Each spinner selection or pull-to-refresh clears mesas and calls
 * ObtenerMesasOcupadas, which refills mesas from the server and notifies the adapter. Spinner
 * labels and area ids sit at matching positions, so a spinner position maps straight to an area
 * id. At start a settings request may open a PIN dialog, and a long press on a table opens a
 * monitor dialog for it.
 */
package com.selnebex.adminpos.ApartadoRestaurante.CancelarPartidas;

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

/**
 * Serves as both the click and the long-click listener of AdaptadorMesasComandas, so the adapter
 * reports positions in mesas back to this fragment.
 */
public class MesasCancelarComanda extends Fragment implements AdaptadorMesasComandas.mesasListener, AdaptadorMesasComandas.mesasLongListener{

    private RecyclerView lista;
    private SwipeRefreshLayout refresh;
    private AdaptadorMesasComandas adaptador;
    /**
     * Spinner labels; index i matches index i of idareas, and index 0 is the all-areas entry that
     * ObtenerAreas adds.
     */
    private final ArrayList<String> general=new ArrayList<>();
    /**
     * The same list backs adaptador, so it is changed in place and never replaced; the adapter
     * keeps drawing this instance.
     */
    private final ArrayList<Mesas> mesas=new ArrayList<>();;
    /**
     * Area ids sent to the server, at the same positions as general; the "0" at index 0 requests
     * all areas.
     */
    private final ArrayList<String> idareas=new ArrayList<>();
    private ArrayAdapter<String> adapterspinner;
    /**
     * Area id of the latest spinner selection, which pull-to-refresh reuses; it is null until the
     * spinner reports its first selection.
     */
    private String auxiliar;
    private Activity activity;

    /**
     * Read from the launching intent's "Usuario" extra; the settings response opens the PIN dialog
     * only when this is true.
     */
    private boolean Usuario;
    /**
     * ACC value from the Negocio entries, handed to DialogIngresarPin.
     */
    private int code;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v= inflater.inflate(R.layout.activity_rmesascancelarcomanda, container, false);
        activity=getActivity();

        // Expects the host activity to have been started with extras; getExtras() returns null
        // otherwise, and this line then throws.
        Usuario=this.getActivity().getIntent().getExtras().getBoolean("Usuario");

        lista=v.findViewById(R.id.mesas);
        Spinner areas=v.findViewById(R.id.areas);
        refresh=v.findViewById(R.id.refrescar);

        lista.setLayoutManager(FlexboxManagerProvider.getInstance().createCentered(activity));

        // The spinner adapter wraps general itself, so after refilling that list ObtenerAreas only
        // has to call notifyDataSetChanged.
        adapterspinner=new ArrayAdapter<>(activity, R.layout.spinner_adapter_text_center, general);
        areas.setAdapter(adapterspinner);

        adaptador=new AdaptadorMesasComandas(activity,mesas,this,this);
        lista.setAdapter(adaptador);

        areas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Both the success and the error callback of ObtenerMesasOcupadas close the
                // progress dialog opened here.
                DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
                // mesas is cleared before the request, so rows from the previously selected area
                // are not mixed with the new response.
                mesas.clear();
                auxiliar=idareas.get(position);
                ObtenerMesasOcupadas(auxiliar);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Reloads the last selected area; setting the adapter again rebinds the list before the
        // new rows arrive.
        refresh.setOnRefreshListener(() -> {
            lista.setAdapter(adaptador);
            DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
            mesas.clear();
            ObtenerMesasOcupadas(auxiliar);
        });
        // Tables are not loaded here; their first load starts from the spinner's selection
        // callback.
        ObtenerAreas();

        //Ajuste de acceso a controles
        ObtenerDatosAjustes();

        return v;
    }

    @Override
    public void mesasClick(int p) {
        // p indexes mesas, the same list the adapter draws, so it selects the tapped table; the
        // numeric id is turned into a String for the products fragment.
        String idmesa = mesas.get(p).getId() + "";
        // Reaches the products fragment and the pager through static fields of
        // ActivityCancelarPartidas, then moves the pager to page 1 so that table's products are
        // shown.
        ActivityCancelarPartidas.fragmentProductos.obtenerMesa(idmesa,mesas.get(p).getMesa());
        ActivityCancelarPartidas.pager.setCurrentItem(1);
    }

    /**
     * Loads the area list for Admin_Menu.basedatos_aux and rebuilds the spinner entries from it.
     */
    public void ObtenerAreas() {
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://pos-server.example/wbs/ObtenerAreasVoley.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        final JSONArray obj = jsonObject.getJSONArray("Areas");
                        general.clear();
                        // The leading entry pairs the label -TODAS LAS AREAS- with id "0". A
                        // response with two areas therefore leaves three positions, and position 0
                        // asks for all areas.
                        general.add("-TODAS LAS AREAS-");
                        idareas.add("0");
                        for (int i = 0; i < obj.length(); i++) {
                            final JSONObject contacto = obj.getJSONObject(i);
                            // optString gives "" for a missing key, so an area without Descripcion
                            // still adds an entry and the two lists stay aligned.
                            String area = contacto.optString("Area");
                            String desc = contacto.optString("Descripcion");
                            idareas.add(area);
                            general.add(desc);
                        }
                    } catch (JSONException ignored) {
                    }
                    // Whenever parsing gets past the Areas lookup, idareas holds at least "0". The
                    // list is empty only when the first load fails before that point.
                    if (idareas.isEmpty()) {
                        Toast.makeText(activity, "Error de conexión con los datos", Toast.LENGTH_SHORT).show();
                    }
                    DialogUtils.dismissProgressDialog(activity);
                    adapterspinner.notifyDataSetChanged();
                },
                error -> {
                    refresh.setRefreshing(false);
                    DialogUtils.dismissProgressDialog(activity);
                    Log.d("Error.Response", String.valueOf(error));
                    System.out.println("Error.Response, " + String.valueOf(error));
                    Toast.makeText(activity, "Error de conexión con los datos", Toast.LENGTH_SHORT).show();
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


    /**
     * Appends the occupied tables of area IdArea to mesas. Callers clear mesas and show the
     * progress dialog first, so this method only closes the dialog.
     */
    public void ObtenerMesasOcupadas(final String IdArea) {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://pos-server.example/wbs/Obtener_Mesas_Ocupadas_Mesero.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        final JSONArray obj = jsonObject.getJSONArray("Mesas");
                        for (int i = 0; i < obj.length(); i++) {
                            final JSONObject contacto = obj.getJSONObject(i);

                            // optInt gives 0 for a missing or non-numeric field, so such a row is
                            // still added, with zero values.
                            int mesa = contacto.optInt("Mesa");
                            int estado = contacto.optInt("Estado");
                            int turnoDeliver = contacto.optInt("TurnoDeliver");
                            int Impreso = contacto.optInt("Impreso");

                            // Tile text puts the description on the first line and the waiter's
                            // user name on the second.
                            String cuentas = contacto.optString("Descripcion") + "\nMesero: " + contacto.optString("Usuario");

                            String fecha;
                            if(contacto.isNull("Fecha"))
                                fecha = "";
                            else
                                fecha = contacto.optString("Fecha");

                            // Fecha is JSON text whose date field holds yyyy-MM-dd HH:mm:ss; it is
                            // reduced to hours and minutes, so a value at 13:05:00 shows as 13:05.
                            try {
                                JSONObject jsonDate = new JSONObject(fecha);
                                String textoFecha = jsonDate.optString("date");

                                final SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                final Date date = inputDateFormat.parse(textoFecha);

                                final SimpleDateFormat outputDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                                fecha = outputDateFormat.format(date);
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            // A TurnoDeliver above zero marks the table as a delivery, and the
                            // turn number itself is passed along too.
                            mesas.add(new Mesas(mesa, estado, cuentas, fecha, turnoDeliver > 0, turnoDeliver, Impreso));
                        }

                    } catch (JSONException e) {
                        // If the response is malformed, rows parsed before the error stay in mesas
                        // and are still shown.
                        e.printStackTrace();
                    }
                    DialogUtils.dismissProgressDialog(activity);
                    refresh.setRefreshing(false);
                    // Callers clear mesas before each request, so it is empty here only when this
                    // area returned no rows.
                    if (mesas.isEmpty()) {
                        Toast.makeText(activity, "No hay mesas ocupadas en esa área", Toast.LENGTH_SHORT).show();
                    }
                    adaptador.notifyDataSetChanged();
                }, error -> {
            DialogUtils.dismissProgressDialog(activity);
            refresh.setRefreshing(false);
            adaptador.notifyDataSetChanged();
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, " + String.valueOf(error));
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("area", IdArea);
                params.put("basedatos", Admin_Menu.basedatos_aux);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(postRequest);
    }

    /**
     * Fetches the business settings. For each Negocio entry it stores ACC in code, and it opens
     * the PIN dialog when PACC is 1 and Usuario is true.
     */
    private void ObtenerDatosAjustes() {
        try {
            StringRequest postRequest = new StringRequest(Request.Method.POST, "https://pos-server.example/wbs/ObtenerAjustesNegocios.php",
                    response -> {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (!jsonObject.isNull("Negocio")) {
                                final JSONArray json = jsonObject.getJSONArray("Negocio");
                                for (int i = 0; i < json.length(); i++) {
                                    final JSONObject vobjJsonObject = json.getJSONObject(i);
                                    // code holds the latest entry's ACC; each PIN dialog is built
                                    // right after its own entry has set it.
                                    code = vobjJsonObject.optInt("ACC");
                                    boolean PACC = vobjJsonObject.optInt("PACC") == 1;

                                    if(PACC && Usuario)
                                        dialogIngresarPin();
                                }
                            }
                            DialogUtils.dismissProgressDialog(activity);
                            refresh.setRefreshing(false);
                        } catch (JSONException e) {
                            // A malformed settings response closes the host activity instead of
                            // leaving the screen open without its access settings; a network error
                            // does the same below.
                            activity.finish();
                            DialogUtils.dismissProgressDialog(activity);
                            refresh.setRefreshing(false);
                        }

                    }, error -> {
                activity.finish();
                DialogUtils.dismissProgressDialog(activity);
                refresh.setRefreshing(false);
            }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("BaseDatos", Admin_Menu.basedatos_aux);
                    return params;
                }
            };
            VolleySingleton.getInstance(activity).addToRequestQueue(postRequest);
        } catch (Exception e) {
            refresh.setRefreshing(false);
        }
    }

    /**
     * The PIN dialog is shown on the activity's fragment manager, not on this fragment's child
     * manager, and uses the code read by ObtenerDatosAjustes.
     */
    public void dialogIngresarPin() {
        DialogIngresarPin ingresarPin = new DialogIngresarPin(code, activity);
        ingresarPin.show(getActivity().getSupportFragmentManager(), "dialog Ingresar Pin");
    }

    @Override
    public void mesasClickLong(int p, View v) {
        // A long press opens DialogMonitorMesas for the table at p, as a child of this fragment.
        DialogMonitorMesas dialogMonitorMesas = new DialogMonitorMesas(mesas.get(p).getId()+"",mesas.get(p).getMesa());
        dialogMonitorMesas.show(getChildFragmentManager(), "dialog Agregar Menu");
    }
}
