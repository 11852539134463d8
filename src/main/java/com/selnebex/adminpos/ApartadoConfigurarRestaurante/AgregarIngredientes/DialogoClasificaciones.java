/*
 * Shows a dialog that adds or edits an ingredient classification, including its active flag, and
 * posts it to a web service. An empty description selects add mode with the active box checked;
 * otherwise the fields are filled for editing. On accept the name is required. A progress dialog
 * is then shown, and AgregarModificarClasificacionIngrediente sends the ID, description, active
 * flag and database name. Every outcome closes the progress dialog, but only a parsed reply
 * reaches the listener and closes this dialog.
 */
package com.selnebex.adminpos.ApartadoConfigurarRestaurante.AgregarIngredientes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogoClasificaciones extends AppCompatDialogFragment {
    /**
     * Caller values. ID and BaseDatos are sent unchanged; Activo only sets the initial checkbox
     * state.
     */
    private final String ID, Descripcion, Activo, BaseDatos;
    private Button aceptar, cancelar;
    private EditText nombreClasificacion;
    private CheckBox chk_activo;
    private TextView titulo;
    private DialogClasificaciones_Listener listener;
    private Activity activity;

    /**
     * An empty Descripcion means add mode.
     */
    public DialogoClasificaciones(String Descripcion, String Activo, String id, String basedatos){
        this.Descripcion = Descripcion;
        this.Activo = Activo;
        this.ID = id;
        this.BaseDatos = basedatos;
    }

    /** The system recreates the dialog through this constructor, without its data: onCreate closes it. */
    public DialogoClasificaciones() {
        this("", "1", "0", "");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogUtils.cerrarSiRecreado(this, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_ingredientes_clasificaciones, null, false);

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("")
                .setView(view)
                .create();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        activity = getActivity();
        nombreClasificacion = view.findViewById(R.id.nombreClasificacion);
        chk_activo = view.findViewById(R.id.chk_activo);
        aceptar = view.findViewById(R.id.aceptar);
        cancelar = view.findViewById(R.id.cancelar);
        titulo = view.findViewById(R.id.titulo);

        if(Descripcion.isEmpty()){
            titulo.setText("Añadir Clasificacion");
            chk_activo.setChecked(true);
        } else{
            titulo.setText("Modificar Clasificacion");
            aceptar.setText("Modificar");

            nombreClasificacion.setText(Descripcion);
            // Only "0" unchecks the box; "1" or any other value leaves it checked. In
            // DialogIngredientes the rule is reversed, and only "1" counts as true.
            if(Activo.equals("0")){
                chk_activo.setChecked(false);
            } else{
                chk_activo.setChecked(true);
            }
        }

        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(nombreClasificacion.getText().toString().isEmpty()){
                    Toast.makeText(getActivity(), "Porfavor rellene los campos", Toast.LENGTH_SHORT).show();
                } else{
                    // The progress dialog opened here is closed by the request handlers, each of
                    // which calls dismissProgressDialog.
                    DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
                    AgregarModificarClasificacionIngrediente();


                }
            }
        });

        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        return dialog;
    }

    /**
     * The reply is an object holding a "Mensaje" array whose elements each carry a "Mensaje"
     * string. The last element wins, and an empty array yields an empty message.
     */
    private void AgregarModificarClasificacionIngrediente(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://pos-service.example/wbs/AgregarActualizarIngredientesClasificaciones.php", response -> {
            String mensaje =  "";
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("Mensaje");
                for(int i=0; i<jsonArray.length();i++){
                    JSONObject object = jsonArray.getJSONObject(i);
                    mensaje = object.getString("Mensaje");
                }
                DialogUtils.dismissProgressDialog(activity);
                // The listener is called without a null check, so it must already be set. This
                // dialog closes only after the listener runs.
                listener.refrescar(mensaje);
                getDialog().dismiss();
            } catch (JSONException e) {
                Log.e("AgregarModificarClasificacionIngrediente: ", e.toString());
                DialogUtils.dismissProgressDialog(activity);
                Toast.makeText(getContext(), "Error al crear o actualizar", Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            Log.e("AgregarModificarClasificacionIngrediente: ", error.toString());
            DialogUtils.dismissProgressDialog(activity);
            Toast.makeText(getContext(), "Error al crear o actualizar", Toast.LENGTH_SHORT).show();
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                String activo;
                // The checkbox state becomes "1" or "0" when the request body is built.
                if (chk_activo.isChecked()) activo = "1";
                else activo = "0";

                params.put("ID", ID);
                params.put("Descripcion", nombreClasificacion.getText().toString().trim());
                params.put("Activo", activo);
                params.put("BaseDatos", BaseDatos);

                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Set this before accept is pressed so the success path has a receiver.
     */
    public void setDialogClasificaciones_Listener(DialogoClasificaciones.DialogClasificaciones_Listener listener) {
        this.listener = listener;
    }

    public interface DialogClasificaciones_Listener {
        void refrescar(String devuelve);
    }
}
