/*
 * Shows a list of expense types loaded from a web service and lets the user save a new or edited
 * description. onCreate loads the list through ObtenerConsultarGastos. The añadir_c button or a
 * row tap opens DialogTipoGastos and first sets insercion to "0" or to that row's id. The dialog
 * calls back tipoRetiro, which posts through ObtenerTipoGastos and then reloads the list.
 * listagastos and idRetiros are filled together on each load, so a row position indexes both.
 */
package com.selnebex.adminpos.ApartadoRegistro;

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
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.AdaptadorGastos;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.DialogTipoGastos;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.datosgastos;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityGastos extends AppCompatActivity implements DialogTipoGastos.DialogTipoGastosListener,
        AdaptadorGastos.OnNoteListener {

    private ArrayList<datosgastos> listagastos;
    private String basedatos;
    private Activity activity;
    private RecyclerView lista;
    private AdaptadorGastos adaptadorGastos;
    private SwipeRefreshLayout swipe;
    /**
     * Sent as the "gasto" parameter of the save request: "0" from the añadir_c button, or the
     * tapped row's server id. It is read when Volley builds the request body, so it must be set
     * before the dialog opens.
     */
    private String insercion;

    private final String consultarGastos = "https://www.tiendapos.example/wbs/obtener_tiposGastosVolley.php";
    private final String tipoGastos = "https://www.tiendapos.example/wbs/tiposGastosVolley.php";
    private final ArrayList<String> descripcionRetiros = new ArrayList<>();
    /**
     * Holds each row's "Gasto" value at the same index as its entry in listagastos, so a clicked
     * position maps straight to its id.
     */
    private final ArrayList<String> idRetiros = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gastos);

        activity = this;

        Bundle b = getIntent().getExtras();
        // basedatos is sent as a parameter with both requests this screen makes.
        basedatos = b.getString("basedatos");

        swipe = findViewById(R.id.refresh);

        ImageButton añadir = findViewById(R.id.añadir_c);
        añadir.setOnClickListener(view -> {
            insercion = "0";
            DialogTipoGastos DialogTipoGastos = new DialogTipoGastos("");
            DialogTipoGastos.setListener(this);
            DialogTipoGastos.show(getSupportFragmentManager(), "dialog Tipo Gastos");
        });

        ImageButton home = findViewById(R.id.btnhome);

        lista = findViewById(R.id.listaGastos);
        lista.setLayoutManager(new GridLayoutManager(activity, 1));
        // Pull-to-refresh reruns the same query, and every branch of its response and error
        // handlers turns the refresh indicator off again.
        swipe.setOnRefreshListener(this::ObtenerConsultarGastos);

        // Only the first load shows this dialog; reloads triggered after a save run without it.
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        ObtenerConsultarGastos();

        home.setOnClickListener(view -> finish());
    }

    @Override
    public void tipoRetiro(String string) {
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        // The text typed in the dialog is posted as "descripcion" together with the current
        // insercion.
        ObtenerTipoGastos(string);
    }

    @Override
    public void onNoteClick(int position) {
        // Valid only while listagastos and idRetiros come from the same load; a tap on row 2 sends
        // the third "Gasto" value received.
        insercion = idRetiros.get(position);
        DialogTipoGastos DialogTipoGastos = new DialogTipoGastos(listagastos.get(position).getNombregasto());
        DialogTipoGastos.setListener(this);
        DialogTipoGastos.show(getSupportFragmentManager(), "dialog Tipo Retiros");
    }

    public void ObtenerConsultarGastos (){
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                consultarGastos,
                response -> {
                    String descripcion, id;
                    JSONArray arrayretiros;

                    try {
                        // The reply must be a JSON object with a "gastos" array whose elements
                        // carry "Gasto" and "Descripcion"; a missing key throws and lands in the
                        // catch below.
                        arrayretiros = new JSONObject(response).getJSONArray("gastos");

                        // On an empty array the old lists and adapter are left in place, so the
                        // rows from the previous load stay on screen.
                        if (arrayretiros.length() == 0) {
                            Toast.makeText(activity, "Sin Gasto Existentes", Toast.LENGTH_SHORT).show();
                            DialogUtils.dismissProgressDialog(activity);
                            swipe.setRefreshing(false);
                        }
                        else {
                            // A new list replaces the old one rather than being cleared, while
                            // idRetiros is cleared and refilled in the same loop to keep the
                            // indexes aligned.
                            listagastos = new ArrayList<>();
                            descripcionRetiros.clear();
                            idRetiros.clear();

                            for (int i=0; i<arrayretiros.length(); i++){
                                id = arrayretiros.getJSONObject(i).getString("Gasto");
                                idRetiros.add(id);
                                descripcion = arrayretiros.getJSONObject(i).getString("Descripcion");
                                listagastos.add(new datosgastos(descripcion));
                            }

                            // A fresh adapter is built on each load, with this activity as its
                            // click listener so taps reach onNoteClick.
                            adaptadorGastos = new AdaptadorGastos(listagastos, this);
                            lista.setAdapter(adaptadorGastos);

                            DialogUtils.dismissProgressDialog(activity);
                            swipe.setRefreshing(false);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        DialogUtils.dismissProgressDialog(activity);
                        swipe.setRefreshing(false);
                    }
                },
                error -> {
                    error.printStackTrace();
                    DialogUtils.dismissProgressDialog(activity);
                    swipe.setRefreshing(false);
                }){
            @Override
            protected Map<String,String> getParams() {
                Map<String,String> params = new HashMap<>();
                params.put("basedatos", basedatos);
                return params;
            }

        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    public void ObtenerTipoGastos (final String tipoRetiro){
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                tipoGastos,
                response -> {
                    String descripcion = "";
                    JSONArray arrayretiros;

                    try {
                        // The reply uses the same "gastos" key, but here each element is read for
                        // a "Mensaje" field.
                        arrayretiros = new JSONObject(response).getJSONArray("gastos");

                        if (arrayretiros.length() == 0) {
                            Toast.makeText(activity, "Sin Tipo de Gasto Existentes", Toast.LENGTH_SHORT).show();
                            DialogUtils.dismissProgressDialog(activity);
                        }
                        else {

                            // Only the last element's message survives the loop; with messages "A"
                            // then "B" the toast shows "B".
                            for (int i=0; i<arrayretiros.length(); i++){
                                descripcion = arrayretiros.getJSONObject(i).getString("Mensaje");
                            }

                            Toast.makeText(activity, descripcion, Toast.LENGTH_SHORT).show();
                            DialogUtils.dismissProgressDialog(activity);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(activity, "Error: " +e , Toast.LENGTH_LONG).show();
                        DialogUtils.dismissProgressDialog(activity);
                    }

                    // Sits outside the try, so the list is reloaded after a success, an empty
                    // reply or a parse error alike.
                    ObtenerConsultarGastos();
                },
                error -> {
                    error.printStackTrace();
                    DialogUtils.dismissProgressDialog(activity);
                    // A network failure also triggers a reload, so the screen shows the server's
                    // current list.
                    ObtenerConsultarGastos();
                }){
            @Override
            protected Map<String,String> getParams() {
                Map<String,String> params = new HashMap<>();
                // getParams runs when Volley sends the request, so it sends whatever insercion
                // holds at that moment.
                params.put("gasto", insercion);
                params.put("descripcion", tipoRetiro);
                params.put("basedatos", basedatos);

                return params;
            }

        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

}
