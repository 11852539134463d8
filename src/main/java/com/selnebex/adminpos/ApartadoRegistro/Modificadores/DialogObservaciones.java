/*
 * Form dialog that creates an observation when id is 0 and edits one otherwise, posting the typed
 * description and abbreviation to the save endpoint. Id and activo are fixed at construction and
 * sent back unchanged; only the two text fields can be edited. A successful reply shows the server
 * messages, closes the progress dialog, calls the listener's Actualizar and then closes this
 * dialog, so setObservacionesListener must be called before a save can succeed. A failed request
 * only closes the progress dialog and leaves the form open.
 */
package com.selnebex.adminpos.ApartadoRegistro.Modificadores;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.Herramientas;
import com.selnebex.adminpos.Utils.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogObservaciones extends AppCompatDialogFragment{

    private Activity activity;
    private DialogObservacionesListener listener;
    /**
     * A value of 0 means a new observation; any other value is the server id being edited.
     */
    private final int id;
    private final int activo;
    private String nombre, abreviatura;
    private EditText descripcionET, abreviaturaET;

    public DialogObservaciones(int id, String nombre, String abreviatura, int activo){
        this.id = id;
        this.nombre = nombre;
        this.abreviatura = abreviatura;
        this.activo = activo;
    }

    /** The system recreates the dialog through this constructor, without its data: onCreate closes it. */
    public DialogObservaciones() {
        this(0, "", "", 0);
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
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with a null parent because the AlertDialog supplies the window that holds it.
        View view_1 = inflater.inflate(R.layout.dialog_observaciones, null);
        descripcionET = view_1.findViewById(R.id.modificadorcompleto);
        abreviaturaET = view_1.findViewById(R.id.abreviatura);
        Button cancelar = view_1.findViewById(R.id.cancelar);
        Button modificar = view_1.findViewById(R.id.agregarRetiro);

        TextView modificable = view_1.findViewById(R.id.modificable);
        TextView modificable2 = view_1.findViewById(R.id.modificable2);
        modificable.setText("Descripcion de la Observación:");
        modificable2.setText("Abreviatura:");

        TextView titulo_dialog = view_1.findViewById(R.id.titulo);
        // Add mode keeps the layout's default button text and empty fields. Edit mode relabels the
        // button and prefills both fields.
        if(id == 0){
            builder.setView(view_1).setView(view_1).setTitle("");
            titulo_dialog.setText("Añadir Observación");
        }else{
            builder.setView(view_1).setView(view_1).setTitle("");
            titulo_dialog.setText("Editar Observación");
            modificar.setText("Modificar");
            descripcionET.setText(nombre);
            abreviaturaET.setText(abreviatura);
        }
        cancelar.setOnClickListener(view -> dialogDismiss());
        modificar.setOnClickListener(view -> {
            // Only the description is required; an empty abbreviation is sent as it is.
            if(!Herramientas.getTextET(descripcionET).isEmpty()){
                AgregarActualizarModificaciones();
            }else{
                Toast.makeText(activity, "Coloque alguna observación", Toast.LENGTH_SHORT).show();
            }
        });
        AlertDialog dialog = builder.create();
        // A transparent window background lets the layout's own background set the dialog's look.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    /**
     * Posts the same fields as the row save in ActivityObservaciones, but takes the texts from the
     * form instead of from a list row.
     */
    private void AgregarActualizarModificaciones() {
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.tienda-servidor.example/wbs/AgregarActualizarModificaciones.php", response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jArray = jsonObject.getJSONArray("Mensaje");
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject j = jArray.getJSONObject(i);
                    Toast.makeText(activity, j.optString("Mensaje"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e){e.printStackTrace();}
            // The order matters: the progress dialog is closed before Actualizar, which opens a
            // new one for the reload in ActivityObservaciones.
            DialogUtils.dismissProgressDialog(activity);
            listener.Actualizar();
            dialogDismiss();
        }, error -> DialogUtils.dismissProgressDialog(activity)) {
            @Override protected Map<String, String> getParams() {Map<String, String> parametros = new HashMap<>();
                parametros.put("id", "" + id);
                // The form texts are read when Volley builds the request body, not when the button
                // is pressed.
                parametros.put("modificacion", Herramientas.getTextET(descripcionET));
                parametros.put("abreviatura", Herramientas.getTextET(abreviaturaET));
                parametros.put("activo", "" + activo);
                parametros.put("basedatos", Admin_Menu.basedatos_aux);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    private void dialogDismiss(){
        // Guards against a dialog that is absent or already hidden, so both the cancel button and
        // a late response can call this.
        if (getDialog() != null && getDialog().isShowing()) {
            getDialog().dismiss();
        }
    }

    public void setObservacionesListener(DialogObservacionesListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the owner to reload its list after a save.
     */
    public interface DialogObservacionesListener {
        void Actualizar();
    }
}
