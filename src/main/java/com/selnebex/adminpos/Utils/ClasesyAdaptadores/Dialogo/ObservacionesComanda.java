/*
 * Lets the user edit the notes for one kitchen-order item. The text field starts with the trimmed
 * original notes, and a three-column grid offers predefined modifications fetched from the server;
 * tapping one appends its name to the text. Ingredient checkboxes write their state straight into
 * the product's observation list. On confirm, each unselected ingredient becomes an "S/" entry,
 * the typed text is added, and the result goes to the host activity. onAttach requires that
 * activity to implement DialogObservacionesListener.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.selnebex.adminpos.ApartadoRestaurante.CrearComanda.AdaptadorIngredientesObservaciones;
import com.selnebex.adminpos.ApartadoRestaurante.CrearComanda.Adaptador_Observaciones;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.CarritoComandas;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObservacionesComanda extends AppCompatDialogFragment implements Adaptador_Observaciones.oneClickListener, AdaptadorIngredientesObservaciones.IngredientesObservacionesListener {

    /**
     * ingredientesObservacionesClick mutates this object's observation list in place, so selection
     * changes are visible to whoever passed the product in.
     */
    private final CarritoComandas producto;
    private DialogObservacionesListener listener;
    private EditText observacion;
    private final ArrayList<ModeloObservaciones> modeloObservaciones = new ArrayList<>();
    private Adaptador_Observaciones adaptadorObservaciones;
    private Activity activity;
    /**
     * Built up by the confirm handler and held as a field rather than a local variable in that
     * handler.
     */
    private String auxiliar = "";
    private String ObservacionesOriginales = "";

    public ObservacionesComanda(CarritoComandas producto, String ObservacionesOriginales) {
        this.producto = producto;
        // trim() runs on the argument, so it must not be null; the no-argument constructor passes
        // "" for that reason.
        this.ObservacionesOriginales = ObservacionesOriginales.trim();
    }

    /** The system recreates the dialog through this constructor, without its data: onCreate closes it. */
    public ObservacionesComanda() {
        this(null, "");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogUtils.cerrarSiRecreado(this, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog( @Nullable Bundle savedInstanceState) {

        activity = getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.observaciones_comanda, null);

        builder.setView(view)
                .setView(view)
                .setTitle("");

        final AlertDialog dialog = builder.create();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        observacion = view.findViewById(R.id.observacion);
        // Seeds the field so confirming without edits still returns the previous notes, plus any
        // unselected ingredients.
        observacion.setText(ObservacionesOriginales);

        Button confirmar = view.findViewById(R.id.confirmar);
        ImageButton borrar = view.findViewById(R.id.botonEliminarObservacion);

        RecyclerView listaObservaciones = view.findViewById(R.id.recyclerviewObservaciones);
        listaObservaciones.setLayoutManager(new GridLayoutManager(activity, 3));
        adaptadorObservaciones = new Adaptador_Observaciones(modeloObservaciones, this);
        listaObservaciones.setAdapter(adaptadorObservaciones);

        confirmar.setOnClickListener( v -> {

            // Only products whose ingredient flag is 1 contribute ingredient exclusions. Example:
            // ingredient A is unselected, B is selected, and the typed text is "extra", which
            // gives "S/A, extra".
            if (producto.getIngredientes() == 1) {
                for (int i = 0; i < producto.getListaObservaciones().size (); i ++) {
                    if (!producto.getListaObservaciones().get(i).getSeleccionado())
                        auxiliar = auxiliar + "S/" + producto.getListaObservaciones().get(i).getIngrediente() + ", ";
                }
            }

            String observacion2 = observacion.getText().toString().trim();
            if (!observacion2.isEmpty()) auxiliar = auxiliar + observacion2;
            // When nothing was excluded and nothing was typed, a single space is sent, so the
            // listener never receives an empty string.
            if (auxiliar.isEmpty()) auxiliar = " ";

            listener.observaciones(auxiliar);
            getDialog().dismiss();

        });

        // Works as a backspace that removes the last character and then moves the cursor back to
        // the end.
        borrar.setOnClickListener( v -> {
            String text = observacion.getText().toString();
            if (!text.isEmpty()) {
                observacion.setText(text.substring(0, text.length() - 1));
                observacion.setSelection(observacion.getText().length());
            }
        });

        // Returning true consumes the long press, so the short-click backspace does not also fire.
        borrar.setOnLongClickListener(v -> {
            observacion.setText("");
            return true;
        });

        // The request starts after the adapter is attached, so its callbacks can refresh the grid
        // through notifyDataSetChanged.
        ObtenerObservaciones();

        return dialog;

    } // onCreateDialog

    @Override
    public void ingredientesObservacionesClick(int position, boolean seleccionado) {
        // The position is used as an index into the product's own observation list.
        producto.getListaObservaciones().get(position).setSeleccionado(seleccionado);
    }

    public interface DialogObservacionesListener {
        void observaciones(String ObservacionesParaNuevoProducto);
    }

    @Override
    public void onAttach(@NonNull @NotNull Context context) {
        super.onAttach(context);

        try {
            // The host activity must implement the interface; otherwise the cast fails and is
            // rethrown with a message naming the context.
            listener = (DialogObservacionesListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + "Debe estar implementado DialogObservacionesListener");
        }
    }

    @Override
    public void observacionesClick(int position) {

        // Adds ", " only when the field already has text. For example, "no salt" plus a tap on
        // "extra cheese" gives "no salt, extra cheese".
        if (!observacion.getText().toString().isEmpty()) observacion.append(", ");
        observacion.append(modeloObservaciones.get(position).getNombre());
        observacion.setSelection(observacion.getText().length());

    } // observacionesClick

    private void ObtenerObservaciones() {

        // Clearing first prevents repeated calls from duplicating entries.
        modeloObservaciones.clear();

        StringRequest stringRequestSJ = new StringRequest(Request.Method.POST,
                "https://www.pos-server.example/wbs/ObtenerModificaciones.php",
                response -> {

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray arrayModificaciones = jsonObject.getJSONArray("Modificaciones");
                        for(int i = 0; i < arrayModificaciones.length(); i++) {

                            JSONObject objetoJSONModificaciones = arrayModificaciones.getJSONObject(i);

                            // optInt and optString yield 0 and "" for missing keys, so incomplete
                            // records are still added.
                            int id = objetoJSONModificaciones.optInt("ID");
                            String nombre = objetoJSONModificaciones.optString("Modificacion");
                            String abreviatura = objetoJSONModificaciones.optString("Abreviatura");
                            int activo = objetoJSONModificaciones.optInt("Activo");

                            modeloObservaciones.add( new ModeloObservaciones(id, nombre, abreviatura, activo));
                        }
                    } catch (JSONException err) {
                        err.printStackTrace();
                    }
                    DialogUtils.dismissProgressDialog(activity);
                    adaptadorObservaciones.notifyDataSetChanged();

                },
                error -> {
                    // On a network error, any progress dialog is dismissed and the grid is
                    // refreshed with its current, possibly empty, list.
                    DialogUtils.dismissProgressDialog(activity);
                    adaptadorObservaciones.notifyDataSetChanged();
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String,String> map = new HashMap<>();
                // Sends the database name held in Admin_Menu's static field, together with the
                // fixed mode value "2".
                map.put("basedatos", Admin_Menu.basedatos_aux);
                map.put("modo","2");
                return map;
            }

        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequestSJ);
    }

}
