/*
 * Shows a dialog where the user picks a table. As soon as the dialog is built it requests the
 * areas, lists them in a single column and loads the tables of the first area returned. Tapping an
 * area fetches that area's tables again. Tapping a table hands it to the registered
 * onDialogSeleccionMesa and closes the dialog. Both lists are filled in place by the Volley
 * callbacks and then redrawn through their adapters, so setOnDialogSeleccionMesa must be called
 * before any table can be tapped.
 */
package com.selnebex.adminpos.Kiosco;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.AdaptadorMesasComandasImpresiones;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Mesas;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.FlexboxManagerProvider;
import com.selnebex.adminpos.Utils.SoundPlayer;
import com.selnebex.adminpos.Utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogSeleccionarMesa extends AppCompatDialogFragment implements Adaptador_Clasificaciones.clasificacionesListener, AdaptadorMesasComandasImpresiones.mesasListener, AdaptadorMesasComandasImpresiones.mesasonclick {

    /**
     * Holds areas, not product classifications: the ID comes from the "Area" field. The adapter
     * keeps this reference, so the list is only cleared and refilled, never reassigned.
     */
    private final ArrayList<modeloClasificaciones> clasificaciones = new ArrayList<>();
    private Adaptador_Clasificaciones adaptadorCategorias;
    private AdaptadorMesasComandasImpresiones adaptadorMesasComandasImpresiones;
    private RecyclerView recyclerViewcatalogo;
    /**
     * mesasClick calls this without a null check, so it must be set before the dialog is shown.
     */
    private onDialogSeleccionMesa listener;
    /**
     * Captured in onCreateDialog and reused as the context for requests, sounds and the progress
     * dialog.
     */
    private Activity activity;
    /**
     * Only tables whose Estado is 0 (or null) are added here, so the grid shows just those.
     */
    private final ArrayList<Mesas> mesas = new ArrayList<>();

    public interface onDialogSeleccionMesa {
        void SeleccionMesa(Mesas selecMesa);
    }

    /** The system recreates the dialog without its listener: onCreate closes it. */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogUtils.cerrarSiRecreado(this, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        activity = getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_seleccionar_mesa, null);

        Button btncancelar = view.findViewById(R.id.cancelar);
        builder.setTitle("");

        Objects.requireNonNull(builder.create().getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        RecyclerView recyclerViewcategorias = view.findViewById(R.id.categorias);

        recyclerViewcatalogo = view.findViewById(R.id.catalogo);
        // A one-column grid makes the areas a vertical list.
        recyclerViewcategorias.setLayoutManager(new GridLayoutManager(activity, 1));
        recyclerViewcatalogo.setLayoutManager(FlexboxManagerProvider.getInstance().createCentered(activity));

        adaptadorCategorias = new Adaptador_Clasificaciones(clasificaciones, this);
        // The dialog is passed twice because it handles both the long-press and the tap callbacks
        // of the table adapter.
        adaptadorMesasComandasImpresiones = new AdaptadorMesasComandasImpresiones(activity, mesas, this, this);

        recyclerViewcategorias.setAdapter(adaptadorCategorias);
        recyclerViewcatalogo.setAdapter(adaptadorMesasComandasImpresiones);

        btncancelar.setOnClickListener(v -> {
            SoundPlayer.getInstance(activity).playClickSound();
            dismiss();
        });


        // The request starts before the dialog is returned; the lists fill later when the response
        // arrives, and each step refreshes its adapter then.
        ObtenerAreas();


        builder.setView(view);
        AlertDialog dialog = builder.create();
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//Eliminar esquinas
        // Touching outside does not close the dialog, so it closes only through cancel or a table
        // tap.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * POSTs the database name, parses the "Areas" array and, when at least one area came back,
     * loads its first one. Example: {"Areas":[{"Area":4,"Descripcion":"A"}]} gives one entry with
     * ID 4 and then ObtenerMesas(4). If parsing fails partway, the entries already added stay in
     * the list.
     */
    private void ObtenerAreas() {
        clasificaciones.clear();

        StringRequest request = new StringRequest(Request.Method.POST,
                "https://www.pos-backend.example/wbs/ObtenerAreas2.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("Areas");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json_data = jsonArray.getJSONObject(i);

                            clasificaciones.add(new modeloClasificaciones(
                                    json_data.optInt("Area"),
                                    json_data.optString("Descripcion")
                            ));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // With no areas the table request is skipped and the table grid keeps whatever
                    // it held.
                    if (!clasificaciones.isEmpty()) {
                        ObtenerMesas(clasificaciones.get(0).getID());
                    }

                    adaptadorCategorias.notifyDataSetChanged();
                },
                error -> {

                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("basedatos", Admin_Menu.basedatos_aux);
                return params;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    /**
     * Shows a progress dialog and POSTs the database and the area id. It keeps only entries whose
     * Estado is 0 and hides the grid when none remain. The progress dialog is dismissed on both
     * success and error.
     */
    private void ObtenerMesas(int idarea) {
        mesas.clear();

        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");

        StringRequest request = new StringRequest(Request.Method.POST,
                "https://www.pos-backend.example/wbs/ObtenerMesas2.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("Mesas");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json_data = jsonArray.getJSONObject(i);

                            // A null Estado counts as 0, so that table is still listed.
                            int estado = json_data.isNull("Estado") ? 0 : json_data.getInt("Estado") ;

                            if (estado == 0){

                                // A null Mesa becomes 0 and a null Descripcion becomes an empty
                                // string. The other arguments are the same for every table.
                                mesas.add(new Mesas(
                                        json_data.isNull("Mesa") ? 0 : json_data.getInt("Mesa"),
                                        3,
                                        json_data.isNull("Descripcion") ? "" : json_data.getString("Descripcion"),
                                        "",
                                        false,
                                        0,
                                        0
                                        ));
                            }


                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (!mesas.isEmpty()) {

                        recyclerViewcatalogo.setVisibility(View.VISIBLE);

                    } else {
                        recyclerViewcatalogo.setVisibility(View.GONE);

                    }

                    DialogUtils.dismissProgressDialog(activity);
                    adaptadorMesasComandasImpresiones.notifyDataSetChanged();
                },
                error -> {
                    DialogUtils.dismissProgressDialog(activity);

                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("basedatos", Admin_Menu.basedatos_aux);
                // The area id is sent as text through string concatenation.
                params.put("area", idarea + "");

                return params;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    public void setOnDialogSeleccionMesa(onDialogSeleccionMesa listener) {
        this.listener = listener;

    }

    @Override
    public void clasificacionesClick(int position) {
        SoundPlayer.getInstance(activity).playClickSound();
        // No check for the area already shown, so tapping the same area fetches its tables again.
        ObtenerMesas(clasificaciones.get(position).getID());
    }

    @Override
    public void mesasClick(int position) {
        // The position indexes mesas, the same list the adapter draws, so the passed table matches
        // the tapped cell.
        listener.SeleccionMesa(mesas.get(position));
        dismiss();
    }

    @Override
    public void mesasonlong(int position, View view) {

    }


}
