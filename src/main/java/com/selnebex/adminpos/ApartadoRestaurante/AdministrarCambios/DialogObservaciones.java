/*
 * Lets the user edit a free-text observation for one item position. The dialog opens with the
 * given text minus any tilde-delimited segments. It fetches the available modifications from the
 * server into a three-column grid and appends a modification's name to the text each time one is
 * tapped. A delete button removes the last character, or everything on a long press. Confirming
 * hands the edited text and the original position back through the listener set with setListener,
 * then closes the dialog.
 */
package com.selnebex.adminpos.ApartadoRestaurante.AdministrarCambios;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.ApartadoRegistro.Modificadores.ModeloObservaciones;
import com.selnebex.adminpos.ApartadoRestaurante.CrearComanda.Adaptador_Observaciones;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogObservaciones extends AppCompatDialogFragment implements Adaptador_Observaciones.oneClickListener {
    private Activity activity;
    private Adaptador_Observaciones adaptadorObservaciones;
    private EditText observacion;
    public interface ListenerDialogObservaciones{
        void cambiarObservaciones(String observacion, int posicion);
    }
    private ListenerDialogObservaciones listener;
    private final ArrayList<ModeloObservaciones> modeloObservaciones = new ArrayList<>();
    /**
     * Initial text for the edit box, already stripped of tilde segments and of repeated spaces by
     * eliminarTextoEntreTildes.
     */
    private String ObservacionesOriginales="";
    /**
     * Index supplied by the caller; it is not used here except to be handed back unchanged in
     * cambiarObservaciones, so the caller knows which item to update.
     */
    private final int position;
    public DialogObservaciones(int position, String observaciones) {
        this.position = position;
        ObservacionesOriginales = eliminarTextoEntreTildes(observaciones.trim());
    }

    /** The system recreates the dialog through this constructor, without its data: onCreate closes it. */
    public DialogObservaciones() {
        this(0, "");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogUtils.cerrarSiRecreado(this, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        activity = getActivity();
        AlertDialog.Builder dialogo = new AlertDialog.Builder(activity);
        View view=activity.getLayoutInflater().inflate(R.layout.dialog_observaciones_administrar_cambios,null);
        dialogo.setView(view).setView(view).setTitle("");
        AlertDialog dialog=dialogo.create();
        // Transparent window background, so only the inflated layout's own background is visible
        // around the content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        observacion = view.findViewById(R.id.observacion);
        observacion.setText(ObservacionesOriginales);
        Button salir = view.findViewById(R.id.confirmar);
        ImageButton eliminar = view.findViewById(R.id.botonEliminarObservacion);
        RecyclerView recycler_observaciones = view.findViewById(R.id.recyclerviewObservaciones);
        recycler_observaciones.setLayoutManager(new GridLayoutManager(activity,3));
        // The adapter wraps the same list that ObtenerObservaciones fills, so notifyDataSetChanged
        // after the request is enough to show the results; it must exist before that request is
        // sent.
        adaptadorObservaciones = new Adaptador_Observaciones(modeloObservaciones, this);
        recycler_observaciones.setAdapter(adaptadorObservaciones);

        salir.setOnClickListener(v -> {
            // setListener must have been called before the dialog is shown, because the listener
            // is used here without a null check.
            listener.cambiarObservaciones(observacion.getText().toString(), position);
            getDialog().dismiss();
        });
        eliminar.setOnClickListener(v ->{
            String s = observacion.getText().toString();
            if (!s.isEmpty()){
                // Removes one character from the end of the text, not at the cursor, then moves
                // the cursor back to the end; on an empty box nothing happens.
                observacion.setText(s.substring(0, s.length()-1));
                observacion.setSelection(observacion.getText().length());
            }
        });
        eliminar.setOnLongClickListener(v -> {
            observacion.setText("");
            return true;
        });
        // Called last, so adaptadorObservaciones already exists when the response or error
        // callback notifies it.
        ObtenerObservaciones();
        return dialog;
    }

    private void ObtenerObservaciones(){
        // Emptied first, so a repeated call replaces the grid contents instead of appending a
        // second copy.
        modeloObservaciones.clear();
        StringRequest stringRequest= new StringRequest(
                Request.Method.POST, "https://www.servidor-pos.example/wbs/ObtenerModificaciones.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("Modificaciones");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object= jsonArray.getJSONObject(i);
                            // optInt and optString fall back to 0 and an empty string for missing
                            // fields instead of throwing, so only a missing or malformed
                            // Modificaciones array reaches the catch; rows added before such a
                            // failure stay in the list.
                            modeloObservaciones.add(new ModeloObservaciones(object.optInt("ID"),object.optString("Modificacion"),object.optString("Abreviatura"),object.optInt("Activo")));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Both callbacks dismiss the progress dialog and refresh the grid, so the grid
                    // shows whatever was parsed, or stays empty after a network error.
                    DialogUtils.dismissProgressDialog(activity);
                    adaptadorObservaciones.notifyDataSetChanged();
                },
                error -> {
                    DialogUtils.dismissProgressDialog(activity);
                    adaptadorObservaciones.notifyDataSetChanged();
                }){
            @Override
            protected Map<String, String> getParams(){
                Map<String,String> parameters = new HashMap<>();
                parameters.put("basedatos", Admin_Menu.basedatos_aux);
                // The server receives the current database name from Admin_Menu plus a fixed mode
                // value of 2.
                parameters.put("modo","2");
                return parameters;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }
    /**
     * Removes every segment enclosed by a pair of '~' characters, tildes included, then collapses
     * any run of two or more whitespace characters into one space. Example: "Sin sal ~x2~  extra"
     * becomes "Sin sal   extra", and trim plus the collapse give "Sin sal extra". An unmatched
     * tilde drops all text after it, because the flag stays on to the end.
     */
    public String eliminarTextoEntreTildes(String texto) {
        if (texto == null) {
            return "";
        }

        StringBuilder resultado = new StringBuilder();
        boolean dentroDeTildes = false;

        for (int i = 0; i < texto.length(); i++) {
            char caracterActual = texto.charAt(i);

            if (caracterActual == '~') {
                // Cambiamos el estado al encontrar una tilde.
                dentroDeTildes = !dentroDeTildes;
            } else {
                // Si no estamos dentro de un par de tildes, agregamos el carácter al resultado.
                if (!dentroDeTildes) {
                    resultado.append(caracterActual);
                }
            }
        }
        // Limpieza final del texto.
        return resultado.toString().trim().replaceAll("\\s{2,}", " ");
    }
    public void setListener(ListenerDialogObservaciones listener){
        this.listener = listener;
    }

    @Override
    public void observacionesClick(int posicion) {
        // Inserts a comma separator only when there is already text, so the first tap gives "Extra
        // queso" and a second gives "Extra queso, Sin sal".
        if (!observacion.getText().toString().isEmpty()){
            observacion.append(", ");
        }
        observacion.append(modeloObservaciones.get(posicion).getNombre());
        // Keeps the cursor after the appended name, so typing continues at the end of the text.
        observacion.setSelection(observacion.getText().length());
    }
}
