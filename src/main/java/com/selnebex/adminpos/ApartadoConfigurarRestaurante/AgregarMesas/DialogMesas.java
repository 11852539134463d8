/*
 * Dialog that creates a table, or renames one, within a chosen area. The caller passes the table
 * id and its current name. An empty name puts the layout in add mode and a non-empty one in modify
 * mode, while the id, "0" for a new table, is sent unchanged. On opening, the dialog loads the
 * area list into its own spinner and preselects the caller's position. Saving posts the trimmed
 * name, the chosen area id, the user, the database and the table id, shows the server's message,
 * asks the host to reload through DialogMesas_Listener, and closes.
 */
package com.selnebex.adminpos.ApartadoConfigurarRestaurante.AgregarMesas;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.selnebex.adminpos.Utils.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogMesas extends AppCompatDialogFragment {

    private EditText descripcion;

    /**
     * Area ids parallel to general, so the spinner position at save time selects the id that is
     * sent.
     */
    private final ArrayList<String> idArea = new ArrayList<>();
    private String stringArea = "";
    private Spinner spin;
    private ArrayList<String> general;
    private ArrayAdapter<String> adapterspinner;

    ///// Context
    private Activity activity;

    ///// Datos para realizar conexión
    private final String usuario,basedatos,id_2;
    /**
     * Spinner position from the host screen, applied here once the areas load; both spinners are
     * filled from the same area request in reply order.
     */
    private final int areaPosicion;

    //// Title Dialog
    private TextView titulo;

    ///Datos Mesas
    private String nombreMesa;

    //// Respuesta WebVoley
    private String devuelve;

    //// DialogListener
    private DialogMesas_Listener listener;

    /**
     * The host's add button passes id "0" with an empty name; a row click passes the table's id
     * and name.
     */
    public DialogMesas(String usuario,String basedatos,String id_2,int areaPosicion,String nombreMesa) {
        this.usuario = usuario;
        this.basedatos = basedatos;
        this.id_2 = id_2;
        this.areaPosicion = areaPosicion;
        this.nombreMesa = nombreMesa;
    }

    /** The system recreates the dialog through this constructor, without its data: onCreate closes it. */
    public DialogMesas() {
        this("", "", "0", 0, "");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogUtils.cerrarSiRecreado(this, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_mesas, null);

        descripcion = view.findViewById(R.id.descripcion);
        final Button agregar = view.findViewById(R.id.agregar);
        final Button cancelar = view.findViewById(R.id.cancelar);
        spin = view.findViewById(R.id.area);
        titulo = view.findViewById(R.id.titulo);

        // The name alone decides the mode: a non-empty name fills the field and relabels and
        // recolors the button, while an empty one keeps the add texts.
        if (!nombreMesa.isEmpty()) {
            descripcion.setText(nombreMesa);
            agregar.setText("Modificar");
            agregar.setBackgroundTintList(ColorStateList.valueOf(Color.BLUE));
            // The dialog title is left empty because the layout's own titulo text view carries the
            // heading.
            builder.setView(view).setView(view).setTitle("");
            titulo.setText("Modificar Mesa");
        } else {
            builder.setView(view).setView(view).setTitle("");
            titulo.setText("Añadir Mesa");
        }

        final AlertDialog dialog = builder.create();
        // A transparent window background means only the inflated layout's own drawing shows
        // around the content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        agregar.setOnClickListener(view1 -> {

            // Stored in the field because getParams reads nombreMesa when the request body is
            // built.
            nombreMesa =  descripcion.getText().toString().trim();

            if (!nombreMesa.isEmpty()) {
                // The position is -1 while the areas have not arrived or none came back, and the
                // click is then ignored.
                if (spin.getSelectedItemPosition() < 0) {
                    return;
                }
                stringArea = idArea.get(spin.getSelectedItemPosition());
                CrearModificarMesa(stringArea);

            } else {
                Toast.makeText(activity, "Por favor escriba un nombre", Toast.LENGTH_SHORT).show();
            }
        });

        cancelar.setOnClickListener(view12 -> getDialog().dismiss());

        // The area request is queued after the views exist, so its reply can fill the spinner.
        ObtenerAreas();

        return dialog;
    }

    public void ObtenerAreas() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://servidor.example/wbs/ObtenerAreasVoley.php", response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("Areas");
                general = new ArrayList<String>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    idArea.add(jsonObject1.getString("Area"));
                    general.add(jsonObject1.getString("Descripcion"));

                }

                adapterspinner = new ArrayAdapter<>(activity, R.layout.spinner_adapter_text_center, general);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // With no areas nothing can be saved, so the dialog closes itself. The null check
            // covers a reply that arrives after the dialog is gone.
            if (idArea.isEmpty()) {
                spin.setAdapter(null);
                Toast.makeText(activity, "No tiene areas registradas", Toast.LENGTH_SHORT).show();
                if (getDialog() != null) {
                    getDialog().dismiss();
                }
            } else {
                spin.setAdapter(adapterspinner);
                spin.setSelection(areaPosicion);
            }
        }, error -> {

            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, " + String.valueOf(error));
        }) {
            protected Map<String, String> getParams() {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("basedatos", basedatos);
                return hashMap;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    private void CrearModificarMesa(String Area) {
        // One endpoint serves both modes; the only difference sent is the "mesa" parameter, which
        // carries id_2.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://servidor.example/wbs/CrearMesaVoley.php", response -> {

            try {

                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("Mesas");


                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    // Only the last element's message is kept and shown.
                    devuelve = (jsonObject1.getString("Mensaje"));
                }

                  Toast.makeText(activity, devuelve, Toast.LENGTH_SHORT).show();
                // The host reloads its own selected area through the limit check, which is not
                // necessarily the area chosen in this dialog.
                listener.refrescarLista();

                if (getDialog() != null) {
                    getDialog().dismiss();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }, error -> {

            // On error the dialog stays open and nothing is shown beyond the log.
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, " + String.valueOf(error));
        }) {
            protected Map<String, String> getParams() {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("descripcion", nombreMesa);
                hashMap.put("area", Area);
                hashMap.put("usuario", usuario);
                hashMap.put("basedatos", basedatos);
                hashMap.put("mesa", id_2);

                return hashMap;
            }

        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    public interface DialogMesas_Listener {
        void refrescarLista();
    }

    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // The attaching context must implement the listener. A host that does not fails here
            // with an explicit message rather than later in the save reply.
            listener = (DialogMesas_Listener)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + "Debe estar implementado DialogMesas_Listener");
        }
    }
}
