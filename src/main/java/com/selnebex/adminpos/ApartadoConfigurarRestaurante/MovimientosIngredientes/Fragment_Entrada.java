/*
 * Holds the pending list of ingredient movements and saves it to the server as one movement with
 * its lines. Entries arrive through entrada, which either merges a new item into the row with the
 * same ingredient and direction or appends a copy. Tapping a row asks for confirmation and removes
 * it. Saving is two chained POSTs: CrearMovimientosIngredientes creates the movement from the
 * notes, user and database and reads its ID back into id_2. CrearMovimientosIngredientesDetalles
 * then sends every pending line as a JSON array under that ID. The progress dialog opened by the
 * save button stays up across both requests, and only a reply of "OK" clears the list and the
 * notes.
 */
package com.selnebex.adminpos.ApartadoConfigurarRestaurante.MovimientosIngredientes;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Entrada extends Fragment implements AdaptadorIngredientes.Ingredienteslistener {

    private RecyclerView listaIngredientes;
    /**
     * Created with the fragment rather than the view, so pending items outlive a rebuilt view. At
     * most one row exists per pair of ingredient and direction.
     */
    private final ArrayList<ModeloIngredientes> modeloIngredientes = new ArrayList<>();
    private AdaptadorIngredientes adaptadorIngredientes;
    private EditText observaciones;
    /**
     * mensaje holds the last detail reply; id_2 carries the created movement's ID from the first
     * request to the second.
     */
    private String mensaje, id_2;
    /**
     * Used only for the movement header; each detail line sends the user and database stored in
     * its own item.
     */
    private final String usuario, basedatos;
    private Activity activity;

    public Fragment_Entrada(String usuario, String basedatos) {
        this.usuario = usuario;
        this.basedatos = basedatos;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View path = inflater.inflate(R.layout.fragment_entrada, container, false);
        activity = getActivity();
        listaIngredientes = path.findViewById(R.id.list_entrada);
        listaIngredientes.setLayoutManager(new LinearLayoutManager(getActivity()));
        observaciones = path.findViewById(R.id.edt_Observaciones);
        Button guardar = path.findViewById(R.id.btn_Guardar);

        // Reattaches items gathered before the view was rebuilt; with none, no adapter is set.
        if (!modeloIngredientes.isEmpty()) {
            adaptadorIngredientes = new AdaptadorIngredientes(modeloIngredientes, this,3);
            listaIngredientes.setAdapter(adaptadorIngredientes);
        }

        guardar.setOnClickListener(v -> {
            // An empty list never reaches the server; only a toast is shown.
            if (!modeloIngredientes.isEmpty()) {
                DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
                CrearMovimientosIngredientes();
            } else {
                Toast.makeText(getActivity(), "No hay ningun ingrediente", Toast.LENGTH_SHORT).show();
            }
        });

        return path;
    }

    public void entrada(ModeloIngredientes modeloIngredientes1) {
        if (modeloIngredientes.isEmpty()) {
            // A new model is built from the fields instead of storing the argument, so later
            // quantity changes on the row do not touch the caller's object.
            modeloIngredientes.add(new ModeloIngredientes(modeloIngredientes1.getIngrediente(), modeloIngredientes1.getExistencia(), modeloIngredientes1.getNombre(),modeloIngredientes1.getUsuario(),modeloIngredientes1.getBasedatos(), modeloIngredientes1.getCantidad(), modeloIngredientes1.getAgregarDescontar()));
        } else {
            boolean verificar=false;
            for (int i = 0; i < modeloIngredientes.size(); i++) {
                // A match needs both the same ingredient and the same direction. With a row (7,
                // add, 2), adding (7, add, 3) makes it 5, while (7, subtract, 1) becomes a
                // separate row.
                if (modeloIngredientes1.getIngrediente() == modeloIngredientes.get(i).getIngrediente() && modeloIngredientes1.getAgregarDescontar()==modeloIngredientes.get(i).getAgregarDescontar()) {
                    int dat = modeloIngredientes.get(i).getCantidad() + modeloIngredientes1.getCantidad();
                    modeloIngredientes.get(i).setCantidad(dat);
                    verificar=true;
                }
            }
            // A row is only appended when nothing matched, so at most one row ever matches and the
            // loop adds the quantity to one row only.
            if(!verificar){
                modeloIngredientes.add(new ModeloIngredientes(modeloIngredientes1.getIngrediente(), modeloIngredientes1.getExistencia(), modeloIngredientes1.getNombre(),modeloIngredientes1.getUsuario(),modeloIngredientes1.getBasedatos(), modeloIngredientes1.getCantidad(), modeloIngredientes1.getAgregarDescontar()));
            }
        }

        // A new adapter over the same list is set after each entry so the view redraws with the
        // merged values.
        adaptadorIngredientes = new AdaptadorIngredientes(modeloIngredientes, this, 3);
        listaIngredientes.setAdapter(adaptadorIngredientes);
    }

    @Override
    public void IngredientesClick(int position) {
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(getContext());
        dialogo1.setMessage("\u00bfSeguro que deseas eliminar " + modeloIngredientes.get(position).getNombre() + " de la lista?");
        dialogo1.setCancelable(false);
        dialogo1.setPositiveButton("SI", (dialog, which) -> {
            modeloIngredientes.remove(position);
            // Resetting the adapter, which wraps this same list, makes the view redraw without the
            // removed row.
            listaIngredientes.setAdapter(adaptadorIngredientes);
        });
        dialogo1.setNegativeButton("NO", (dialog, which) -> dialog.cancel());
        AlertDialog alert = dialogo1.create();
        alert.setTitle("ALERTA");
        alert.show();

    }

    private void CrearMovimientosIngredientes() {
        // Cleared first so an ID from an earlier save cannot be sent with this one.
        id_2 = "";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-service.example/wbs/CrearMovimientosIngredientes.php",
                response -> {
                    try {
                        JSONObject obj = new JSONObject(response);
                        JSONArray nombres2 = obj.getJSONArray("Movimiento");
                        for (int i = 0; i < nombres2.length(); i++) {
                            JSONObject jsonObjectID2 = nombres2.getJSONObject(i);
                            // Each element overwrites id_2, so the last ID in the array is the one
                            // used.
                            id_2 = jsonObjectID2.getString("ID");
                        }
                        // Only a non-empty ID starts the detail request, which then takes over
                        // closing the progress dialog; otherwise the dialog is closed here.
                        if (!id_2.isEmpty()) {
                            CrearMovimientosIngredientesDetalles();
                        } else {
                            DialogUtils.dismissProgressDialog(activity);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        id_2 = "";
                        DialogUtils.dismissProgressDialog(activity);
                    }
                }, error -> DialogUtils.dismissProgressDialog(activity)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                param.put("observaciones", observaciones.getText().toString().trim());
                param.put("usuario", usuario);
                param.put("basedatos", basedatos);
                return param;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    private void CrearMovimientosIngredientesDetalles() {

        ArrayList<ModeloMovimientosMedidasDetallesJson> movimientos = new ArrayList<>();
        for (int i = 0; i < modeloIngredientes.size(); i++) {
            // Every value is sent as a string; the direction is the spinner position carried over
            // from the entry dialog.
            movimientos.add(new ModeloMovimientosMedidasDetallesJson("" + modeloIngredientes.get(i).getIngrediente(), modeloIngredientes.get(i).getNombre(), "" + modeloIngredientes.get(i).getCantidad(), "" + modeloIngredientes.get(i).getAgregarDescontar(), modeloIngredientes.get(i).getBasedatos(),modeloIngredientes.get(i).getUsuario()));
        }
        final Gson gson = new Gson();
        // Gson turns the list into one JSON array string, sent as a single form field beside the
        // folio.
        final String objeto = gson.toJson(movimientos);

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://www.pos-service.example/wbs/CrearMovimientosIngredientesDetalles.php",
                response -> {
                    try {
                        JSONObject obj = new JSONObject(response);
                        mensaje = obj.getString("Mensaje");
                        // Any other message, or a malformed reply, keeps the list and notes so the
                        // save can be tried again.
                        if (mensaje.equals("OK")) {
                            Toast.makeText(getActivity(), mensaje, Toast.LENGTH_SHORT).show();
                            modeloIngredientes.clear();
                            adaptadorIngredientes = new AdaptadorIngredientes(modeloIngredientes, this,3);
                            listaIngredientes.setAdapter(adaptadorIngredientes);
                            observaciones.setText("");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Closed after the reply is handled, whatever its content; the error callback
                    // closes it as well.
                    DialogUtils.dismissProgressDialog(activity);
                }, error -> DialogUtils.dismissProgressDialog(activity)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("folio", id_2);
                params.put("movimientos", objeto);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

}
