/*
 * Shows, read-only, the ingredient lines recorded under one movement folio. onCreateDialog builds
 * the dialog, shows a progress indicator and starts a POST that sends the folio. The reply's
 * "Movimientos" array becomes ModeloIngredientes rows with name, stock and entry quantity, which
 * fill the list. The progress indicator is closed from both the success and the error callback,
 * and the only button just dismisses the dialog.
 */
package com.selnebex.adminpos.ApartadoConfigurarRestaurante.MovimientosIngredientes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dialog_Movimientos_Detalles extends DialogFragment implements AdaptadorIngredientes.Ingredienteslistener {

    private RecyclerView listaIngredientes;
    private AdaptadorIngredientes adaptadorIngredientes;
    private ArrayList<ModeloIngredientes> modeloIngredientes;

    /**
     * Set once by the constructor; it is both the title text and the only request parameter.
     */
    private final String folio;
    private Activity activity;

    public Dialog_Movimientos_Detalles(String folio) {
        this.folio = folio;
    }

    @Override
    public Dialog onCreateDialog(Bundle paramBundle) {

        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        // Kept in a field so the network callbacks, which run after this method returns, use the
        // same activity for the progress dialog and the request queue.
        activity = getActivity();
        View view = layoutInflater.inflate(R.layout.dialog_movimientos_detalles_ingredientes, null, false);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity()).setTitle("").setView(view);
        final AlertDialog dialog = alertDialog.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView txt = view.findViewById(R.id.titulo);
        txt.setText("Folio: " + folio);
        // A fresh list for each dialog build, since the response handler only appends to it.
        modeloIngredientes = new ArrayList<>();
        listaIngredientes = view.findViewById(R.id.list_entrada);
        listaIngredientes.setLayoutManager(new LinearLayoutManager(getActivity()));

        view.findViewById(R.id.aceptar).setOnClickListener(v -> getDialog().dismiss());

        // Shown before the request is queued; each callback path of the request closes it.
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        ObtenerMovimientosIngredientesDetalles();

        return dialog;
    }

    private void ObtenerMovimientosIngredientesDetalles() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-service.example/wbs/ObtenerMovimientosIngredientesDetalles.php",
                response -> {
                    try {
                        JSONObject obj = new JSONObject(response);
                        JSONArray nombres2 = obj.getJSONArray("Movimientos");
                        for (int i = 0; i < nombres2.length(); i++) {
                            JSONObject jsonObjectPedidos = nombres2.getJSONObject(i);
                            // Existencia and Entrada are read as ints here.
                            ModeloIngredientes modeloPedidos = new ModeloIngredientes(jsonObjectPedidos.getString("Nombre"), jsonObjectPedidos.getInt("Existencia"), jsonObjectPedidos.getInt("Entrada"));
                            modeloIngredientes.add(modeloPedidos);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    DialogUtils.dismissProgressDialog(activity);
                    // With no rows the adapter is removed, leaving the list blank.
                    if (modeloIngredientes.isEmpty()) {
                        listaIngredientes.setAdapter(null);
                    } else {
                        adaptadorIngredientes = new AdaptadorIngredientes(modeloIngredientes, this, 3);
                        listaIngredientes.setAdapter(adaptadorIngredientes);
                    }
                }, error -> DialogUtils.dismissProgressDialog(activity)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                param.put("folio", folio);
                return param;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    @Override
    public void IngredientesClick(int position) {

    }
}
