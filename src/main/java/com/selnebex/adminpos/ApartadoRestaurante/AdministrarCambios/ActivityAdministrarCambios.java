/*
 * Shows the occupied tables of one restaurant area and lets the user open change actions for a
 * chosen table. onCreate reads the session extras and then starts two independent POST requests
 * through VolleySingleton: one loads the areas into the spinner, the other reads business settings
 * that may require a PIN. Choosing an area, or pulling to refresh, clears mesas and reloads it for
 * that area's id. A new AdaptadorMesasComandas is then attached with this activity as both click
 * listeners. A tap opens a dialog whose buttons start product, waiter, area or observation
 * changes, and a long press opens DialogMonitorMesas.
 */
package com.selnebex.adminpos.ApartadoRestaurante.AdministrarCambios;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.ApartadoRestaurante.CancelarPartidas.DialogIngresarPin;
import com.selnebex.adminpos.ApartadoRestaurante.CobrarCuenta.DialogMonitorMesas;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.AdaptadorMesasComandas;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Mesas;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.FlexboxManagerProvider;
import com.selnebex.adminpos.Utils.OrientationManager;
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

public class ActivityAdministrarCambios extends AppCompatActivity implements AdaptadorMesasComandas.mesasListener, AdaptadorMesasComandas.mesasLongListener{


    /**
     * Read from the Usuario extra; the PIN dialog opens only when this is true and the settings
     * have BloquearAdminCambios equal to 1.
     */
    private boolean Usuario;
    /**
     * ACC value taken from the settings response and handed to DialogIngresarPin; it stays 0 until
     * that response arrives.
     */
    private int code;

    private ImageButton imgbtn_home;
    private Spinner spin;
    private RecyclerView lista;
    /**
     * Area descriptions shown in the spinner, kept index-aligned with idareas so that a spinner
     * position picks the matching area id.
     */
    private ArrayList<String> general;
    private ArrayAdapter<String> adapterspinner;
    /**
     * auxiliar holds the id of the area last picked in the spinner, and a pull-to-refresh reloads
     * that area; basedatos is the database name sent with every request.
     */
    private String  auxiliar, basedatos;
    private String usuario;
    private Activity activity;

    private AdaptadorMesasComandas adaptador;
    /**
     * Rows of the current area. The list is cleared before each reload and filled by the response,
     * and each row's text is the description, a newline, 'Mesero: ' and the user name.
     */
    private final ArrayList<Mesas> mesas = new ArrayList<>();
    private final ArrayList<String> idareas = new ArrayList<>();

    private SwipeRefreshLayout refresh;

    /**
     * Description of the selected area, passed to the waiter-change and area-change dialogs; it
     * stays empty until the spinner reports a selection.
     */
    private String areaSeleccionada = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int orientacion = OrientationManager.getOrientation();
        activity = this;
        // The orientation is requested before super.onCreate, so the activity starts in the
        // orientation that OrientationManager returns.
        setRequestedOrientation(orientacion);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_administrar_cambios);

        // The launching intent must carry extras; if getExtras() returns null, this line throws.
        usuario = getIntent().getExtras().getString("usuario");
        basedatos = getIntent().getExtras().getString("basedatos");
        Usuario = activity.getIntent().getExtras().getBoolean("Usuario");

        imgbtn_home = findViewById(R.id.btnhome);
        lista = findViewById(R.id.mesas);
        spin = findViewById(R.id.areas);
        refresh = findViewById(R.id.refrescar);
        lista.setLayoutManager(FlexboxManagerProvider.getInstance().createCentered(activity));

        imgbtn_home.setOnClickListener(view ->
                finish()
        );

        // Setting the adapter in ObtenerAreas makes the spinner report its first selection, which
        // triggers the first table load; each later pick reloads the tables for the new area.
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                DialogUtils.showProgressDialog(ActivityAdministrarCambios.this.activity, "Cargando", "Espera por favor...");
                // The adapter is detached before mesas is cleared, so the RecyclerView never draws
                // from a list that is being emptied.
                lista.setAdapter(null);
                mesas.clear();
                auxiliar = idareas.get(i);
                // Nombre del área actualmente seleccionado
                areaSeleccionada = general.get(i);
                ObtenerMesasOcupadas(auxiliar);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Reloads the area picked last, using the id kept in auxiliar.
        refresh.setOnRefreshListener(() -> {
            lista.setAdapter(null);
            DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
            mesas.clear();
            ObtenerMesasOcupadas(auxiliar);
        });

        // The areas and settings requests run independently and either may answer first; both
        // dismiss the same progress dialog.
        ObtenerAreas();
        ObtenerDatosAjustes();
    }

    @Override
    public void mesasClick(int position) {
        String[] parts;
        // Rows are built with 'Mesero:' between the table text and the waiter. So for 'T1\nMesero:
        // X', parts[0] is 'T1\n' (table text with its newline) and parts[1] is ' X' (waiter name
        // with a leading space).
        parts = mesas.get(position).getMesa().split("Mesero:");//dividir la cadena y obtener el nombre
        String mesero = parts[1];
        String nombreMesa = parts[0];
        //obtener el id de la mesa
        String idMesa2 = "" + mesas.get(position).getId();

        // Diálogo personalizado con las opciones de cambio para la mesa
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View dialogView = getLayoutInflater().inflate(R.layout.fragment_menu_seleccionar_cambio, null);

        // MeserosMoverComanda in usuarioPreferencias defaults to false when it has not been saved.
        SharedPreferences respuestared = getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        boolean cambiarMeseroAjuste = respuestared.getBoolean("MeserosMoverComanda", false);
        if(cambiarMeseroAjuste && Integer.parseInt(Admin_Menu.permiso_aux) == 4){
            dialogView.findViewById(R.id.Btn_Camb_Productos_Mesa).setEnabled(false);
            dialogView.findViewById(R.id.Btn_Camb_Mesero).setEnabled(false);
        }
        // When Admin_Menu.permiso_aux parses to 4, moving products, changing the waiter and
        // changing the area are disabled; only the full product change and observations stay
        // usable.
        if (Integer.parseInt(Admin_Menu.permiso_aux) == 4) {
            dialogView.findViewById(R.id.Btn_Camb_Productos_Mesa).setEnabled(false);
            dialogView.findViewById(R.id.Btn_Camb_Mesero).setEnabled(false);
            dialogView.findViewById(R.id.Btn_Camb_Area).setEnabled(false);
        }

        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        // A transparent window background lets the inflated layout's own shape show.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        // Buttons are looked up after show(); every listener below dismisses the dialog once it
        // has started the next screen or dialog.
        Button btnTodo        = dialogView.findViewById(R.id.Btn_Camb_Productos);
        Button btnSeleccionar = dialogView.findViewById(R.id.Btn_Camb_Productos_Mesa);
        Button btnMesero      = dialogView.findViewById(R.id.Btn_Camb_Mesero);
        Button btnArea        = dialogView.findViewById(R.id.Btn_Camb_Area);
        Button btnObservaciones = dialogView.findViewById(R.id.Btn_Camb_Observaciones);

        // Both product buttons open SelectProductoACambiar with the same extras; only accion
        // differs, 'cambiar' here and 'mover' for btnSeleccionar.
        btnTodo.setOnClickListener(v -> {
            Intent intent = new Intent(activity, SelectProductoACambiar.class);
            intent.putExtra("idMesa", idMesa2);
            intent.putExtra("datosMEsa", mesas.get(position).getMesa());
            intent.putExtra("basedatos", basedatos);
            intent.putExtra("usuario", usuario);
            intent.putExtra("accion", "cambiar");
            startActivity(intent);
            alertDialog.dismiss();
        });

        btnSeleccionar.setOnClickListener(v -> {
            Intent intent = new Intent(activity, SelectProductoACambiar.class);
            intent.putExtra("idMesa", idMesa2);
            intent.putExtra("datosMEsa", mesas.get(position).getMesa());
            intent.putExtra("basedatos", basedatos);
            intent.putExtra("usuario", usuario);
            intent.putExtra("accion", "mover");
            startActivity(intent);
            alertDialog.dismiss();
        });

        btnMesero.setOnClickListener(v -> {
            // The waiter dialog receives the table id, the table text before 'Mesero:', the
            // selected area name and the current waiter text.
            DialogFragment activity_cambio_mesero = new activity_cambio_mesero(String.valueOf(mesas.get(position).getId()), nombreMesa, areaSeleccionada, mesero, basedatos);
            activity_cambio_mesero.show(getSupportFragmentManager(), "meseros");
            alertDialog.dismiss();
        });

        btnArea.setOnClickListener(v -> {
            DialogFragment area = new Dialog_Mesa_Area(mesero, nombreMesa, idMesa2, areaSeleccionada, basedatos);
            area.show(getSupportFragmentManager(), "areas");
            alertDialog.dismiss();
        });

        btnObservaciones.setOnClickListener(v -> {
            Intent intent = new Intent(activity, CambiarObervaciones.class);
            intent.putExtra("idMesa", idMesa2);
            startActivity(intent);
            alertDialog.dismiss();
        });
    }

    /**
     * Fills idareas and general from the Areas array of the response: each entry's Area becomes
     * the id and its Descripcion the label. Setting the spinner adapter then leads to the first
     * table load.
     */
    public void ObtenerAreas(){
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-backend.example/wbs/ObtenerAreasVoley.php", response -> {    //  ***  Hacer Consulta  ***
            try {
                JSONObject object = new JSONObject(response);
                JSONArray area = object.getJSONArray("Areas");
                general = new ArrayList<>();

                for (int i = 0; i < area.length(); i++) {
                    JSONObject obj = area.getJSONObject(i);
                    idareas.add(obj.optString("Area"));
                    general.add(obj.optString("Descripcion"));
                }
                adapterspinner = new ArrayAdapter<>(activity, R.layout.spinner_adapter_text_center, general);
            }catch (JSONException e) {
                DialogUtils.dismissProgressDialog(activity);
                Toast.makeText(activity, "Error de conexión con los datos", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
            // If parsing fails before any area is added, idareas stays empty, so this else branch
            // clears the spinner and shows the connection error.
            if(!idareas.isEmpty()) {
                DialogUtils.dismissProgressDialog(activity);
                spin.setAdapter(adapterspinner);
            }else{
                DialogUtils.dismissProgressDialog(activity);
                spin.setAdapter(null);
                Toast.makeText(activity, "Error de conexión con los datos", Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            // A network error stops both the refresh indicator and the progress dialog, leaving
            // the spinner without areas.
            refresh.setRefreshing(false);
            DialogUtils.dismissProgressDialog(activity);
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, " + error);
            Toast.makeText(activity, "Error de conexión con los datos", Toast.LENGTH_SHORT).show();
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
     * Appends to mesas instead of replacing it, so callers clear the list first, as the spinner
     * and refresh handlers both do.
     */
    public void ObtenerMesasOcupadas(String IdArea){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-backend.example/wbs/Obtener_Mesas_Ocupadas_Mesero.php", response -> {    //  ***  Hacer Consulta  ***
            try {
                JSONObject object = new JSONObject(response);
                JSONArray sugerencias = object.getJSONArray("Mesas");

                for (int i = 0; i < sugerencias.length(); i++) {
                    JSONObject texto = sugerencias.getJSONObject(i);
                    // A null Fecha becomes an empty string; parsing it then fails and the empty
                    // text is kept.
                    String strTime = texto.isNull("Fecha") ? "" : texto.optString("Fecha");
                    // Obtener la fecha de la mesa
                    try {
                        // Fecha is itself JSON text with a date field. parse reads from the start
                        // and ignores what follows the pattern, so a time of 14:05:30 becomes
                        // '14:05'. On any failure, strTime keeps the raw Fecha text.
                        JSONObject datetime = new JSONObject(strTime);
                        String inputFormat = "yyyy-MM-dd HH:mm:ss";
                        String outputFormat = "HH:mm";

                        SimpleDateFormat inputSdf = new SimpleDateFormat(inputFormat, Locale.getDefault());
                        Date date = inputSdf.parse(datetime.optString("date"));

                        SimpleDateFormat outputSdf = new SimpleDateFormat(outputFormat, Locale.getDefault());
                        strTime = outputSdf.format(date);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Any positive TurnoDeliver sets the boolean argument, and the raw value is
                    // passed as well; missing numeric fields become 0 through optInt.
                    mesas.add(new Mesas(texto.optInt("Mesa"),texto.optInt("Estado"), texto.optString("Descripcion") + "\nMesero: " + texto.optString("Usuario"), strTime, texto.optInt("TurnoDeliver") > 0, texto.optInt("TurnoDeliver"), texto.optInt("Impreso")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs whether or not parsing succeeded, so both indicators stop after every response.
            DialogUtils.dismissProgressDialog(activity);
            refresh.setRefreshing(false);
            // Pasar la lista de Mesa al adaptador
            if(!mesas.isEmpty()) {
                // A fresh adapter is built on each load, with this activity as both the tap
                // listener and the long-press listener.
                adaptador = new AdaptadorMesasComandas(activity, mesas, this, this);
                lista.setAdapter(adaptador);
            }else{
                lista.setAdapter(null);
                Toast.makeText(activity, "No hay mesas ocupadas en esa área", Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            // On a request error no message is shown, and the list stays cleared from before the
            // call.
            DialogUtils.dismissProgressDialog(activity);
            refresh.setRefreshing(false);
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, " + error);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("area", IdArea);
                params.put("basedatos", basedatos);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    //obtener si esta habilitado el bloqueo del ACC
    private void ObtenerDatosAjustes(){
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-backend.example/wbs/ObtenerAjustesNegocios.php", response -> { //  ***  Hacer Consulta  ***

                try {
                    JSONObject obj = new JSONObject(response);
                    if (!obj.isNull("Negocio")) {
                        JSONArray negocio = obj.getJSONArray("Negocio");
                        // Every Negocio entry is read: code ends up with the last entry's ACC, and
                        // the PIN dialog opens once for each entry whose BloquearAdminCambios is 1
                        // while Usuario is true.
                        for (int i = 0; i < negocio.length(); i++) {
                            JSONObject textos = negocio.getJSONObject(i);
                            code = textos.optInt("ACC");

                            if (textos.optInt("BloquearAdminCambios")==1 && Usuario) {
                                dialogIngresarPin();
                            }
                        }
                    }
                    DialogUtils.dismissProgressDialog(activity);
                    refresh.setRefreshing(false);
                } catch (JSONException e) {
                    // A malformed settings response or a request error finishes the activity, so
                    // the screen does not stay open when its settings cannot be read.
                    activity.finish();
                    DialogUtils.dismissProgressDialog(activity);
                    refresh.setRefreshing(false);
                }
            }, error -> {
                activity.finish();
                DialogUtils.dismissProgressDialog(activity);
                refresh.setRefreshing(false);
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();

                    // This endpoint takes the key BaseDatos, while the other two requests in this
                    // class send basedatos.
                    params.put("BaseDatos", basedatos);
                    return params;
                }
            };

            VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
        }catch (Exception e){
            refresh.setRefreshing(false);
        }
    }

    /**
     * Shows the PIN dialog with the ACC code read from settings; it is called only from the
     * settings response handler.
     */
    public void dialogIngresarPin() {
        DialogFragment dialog = new DialogIngresarPin(code, activity);
        dialog.show(getSupportFragmentManager(), "dialog Ingresar Pin");
    }

    @Override
    public void mesasClickLong(int position, View view) {
        //obtener el id de la mesa
        String idMesa = "" + mesas.get(position).getId();
        // A long press passes the table id and its full text, waiter line included, to the monitor
        // dialog.
        String nombreMesaLarga = mesas.get(position).getMesa();
        DialogFragment dialog = new DialogMonitorMesas(idMesa, nombreMesaLarga);
        dialog.show(getSupportFragmentManager(), "dialog Agregar Menu");
    }
}
