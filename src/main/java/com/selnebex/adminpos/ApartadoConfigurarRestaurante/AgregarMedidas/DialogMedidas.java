/*
 * Dialog for creating or renaming a measure. The constructor fixes the id, user and database, and
 * a non-empty name switches the form to edit mode. On Aceptar, the trimmed text replaces Nombre
 * and one POST sends all four values. When the server replies, the host reloads its list, the
 * dialog closes, and the server's message is shown as a toast. The host must implement
 * DialogMedidas_Listener, which onAttach enforces.
 */
package com.selnebex.adminpos.ApartadoConfigurarRestaurante.AgregarMedidas;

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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.selnebex.adminpos.Utils.DialogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogMedidas extends AppCompatDialogFragment {

    /**
     * 0 when opened from the add button, otherwise the id of the tapped row; sent as the "medida"
     * parameter.
     */
    private final int Medida;
    /**
     * Not final because Aceptar overwrites it with the edited, trimmed text just before the
     * request reads it.
     */
    private String Nombre;
    private final String Usuario;
    private final String Basedatos;

    /**
     * Holds the last "Mensaje" read from the reply, shown in the toast after the loop.
     */
    private String devuelve;

    private EditText nombreET;

    private DialogMedidas_Listener listener;

    /**
     * Saved in onCreateDialog and used later by the Volley callbacks for the toast and the request
     * queue.
     */
    private Activity activity;

    public DialogMedidas(int medida, String nombre, String usuario,String basedatos){
        this.Medida = medida;
        this.Nombre = nombre;
        this.Usuario = usuario;
        this.Basedatos = basedatos;
    }

    /** The system recreates the dialog through this constructor, without its data: onCreate closes it. */
    public DialogMedidas() {
        this(0, "", null, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogUtils.cerrarSiRecreado(this, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        activity = getActivity();
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_medidas,null, false);
        AlertDialog dialog = alertDialog
                .setTitle("")
                .setView(v)
                .create();

        // A transparent window background lets the inflated layout draw its own background.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button aceptar = v.findViewById(R.id.aceptar);
        Button cancelar = v.findViewById(R.id.cancelar);
        TextView titulo = v.findViewById(R.id.titulo);
        nombreET = (EditText) v.findViewById(R.id.nombremedida);

        // The name picks the mode: the add button passes "" and gets "Crear Medida", while a row
        // tap passes the row's name and gets "Modificar".
        if(!Nombre.isEmpty()){
            nombreET.setText(Nombre);
            aceptar.setText("Modificar");
            titulo.setText("Modificar Medida");
        }else{
            titulo.setText("Crear Medida");
        }

        aceptar.setOnClickListener(view -> {
            // The check uses the untrimmed text, so a field of only spaces passes and an empty
            // name is sent.
            if(!nombreET.getText().toString().isEmpty()){
                Nombre = nombreET.getText().toString().trim();

                CrearModificarMedidas();
            }else{
                Toast.makeText(activity,"Porfavor rellene los campos",Toast.LENGTH_SHORT).show();
            }
        });
        // Cancel closes the dialog without sending anything.
        cancelar.setOnClickListener(view -> getDialog().dismiss());

        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        try {
            // A host that does not implement the interface fails here when the dialog is attached,
            // instead of later in the reply handler.
            listener = (DialogMedidas_Listener) context;
        }catch (ClassCastException e){
            throw new ClassCastException(context + "Debe estar implementado DialogMedidas_Listener");
        }
    }

    public interface DialogMedidas_Listener{
        void refrescarlista();
    }

    private void CrearModificarMedidas(){

        StringRequest CrearModificar_Medidas = new StringRequest(StringRequest.Method.POST, "https://www.servidor.example/wbs/Crear_Medidas_Ingredientes.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Every item in the "Medidas" array sets devuelve, refreshes the host and
                    // dismisses the dialog, so a two-item reply refreshes twice. An empty array
                    // refreshes nothing and leaves the dialog open.
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("Medidas");
                    for(int i=0; i<jsonArray.length(); i++  ){

                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        devuelve = jsonObject.getString("Mensaje");

                        listener.refrescarlista();
                        // The dialog can already be gone, for example after a first item dismissed
                        // it, so it is checked before dismiss.
                        if (getDialog() != null) {
                            getDialog().dismiss();
                        }
                    }

                    Toast.makeText(activity, devuelve, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> Parametros = new HashMap<>();
                Parametros.put("basedatos",Basedatos);
                // The int is sent as text, for example 0 becomes "0" for a new measure.
                Parametros.put("medida",Medida+"");
                Parametros.put("nombre",Nombre);
                Parametros.put("usuario",Usuario);
                return Parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(CrearModificar_Medidas);

    }
}
