/*
 * Dialog for naming a kitchen, used both to add a new one and to rename an existing one. The host
 * passes the user, the database, the kitchen number and the current name, and a non-empty name
 * switches the layout to modify mode. Pressing the button trims the text, shows a spinner and
 * posts the name to the server. On a reply the message is toasted, the host's refrescarLista
 * reloads the list and the dialog closes. The host is reached through Dialog_AreasCocina_Listener,
 * bound in onAttach, so the hosting activity must implement it.
 */
package com.selnebex.adminpos.ApartadoConfigurarRestaurante.AgregarCocinas;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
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
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dialog_AreasCocina extends AppCompatDialogFragment {

    private EditText descripcion;
    /**
     * Set at construction. nombreArea decides add versus modify mode, while area is the kitchen
     * number sent with the request.
     */
    private final String usuario,basedatos,nombreArea;
    private final int area;
    /**
     * devuelve holds the server's last message. auxiliar holds the trimmed name, read on each
     * button press and sent as the description.
     */
    private String devuelve,auxiliar;
    private Activity activity;
    private Dialog_AreasCocina_Listener listener;

    public Dialog_AreasCocina(String usuario,String basedatos,int area,String nombreArea){
        this.usuario = usuario;
        this.basedatos = basedatos;
        this.area = area;
        this.nombreArea = nombreArea;
    }

    /** The system recreates the dialog through this constructor, without its data: onCreate closes it. */
    public Dialog_AreasCocina() {
        this("", "", 0, "");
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
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        View dialogLayout = activity.getLayoutInflater().inflate(R.layout.dialog_areas_cocina,null);

        descripcion = dialogLayout.findViewById(R.id.descripcion);
        Button agregar = dialogLayout.findViewById(R.id.agregar);
        Button cancelar = dialogLayout.findViewById(R.id.cancelar);
        TextView titulo = dialogLayout.findViewById(R.id.titulo);

        // The activity opens the add form with an empty name and kitchen 0, and the edit form with
        // the tapped row's name and id.
        if(!nombreArea.isEmpty()){ //si no esta vacia mostrar nombre de la cocina seleccionada
            descripcion.setText(nombreArea);
            agregar.setText("Modificar");
            agregar.setBackgroundTintList(ColorStateList.valueOf(Color.BLUE));
            alertDialog.setView(dialogLayout).setView(dialogLayout).setTitle("");
            titulo.setText("Modificar Cocina");
        }else{ //si vacia no mostrar nada
            alertDialog.setView(dialogLayout).setView(dialogLayout).setTitle("");
            titulo.setText("Añadir Cocina");
        }

        AlertDialog dialog = alertDialog.create();
        // Clears the default window background so that only the inflated layout is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        agregar.setOnClickListener(v -> {
            auxiliar = descripcion.getText().toString().trim(); //si se agrega un espacio lo quitara
            // A name made only of spaces trims to empty and is rejected here, without sending any
            // request.
            if(!auxiliar.isEmpty()){
                DialogUtils.showProgressDialog(activity, "Cargando","Espera por favor...");
                CrearModAreaCocina();
            }else {
                Toast.makeText(activity,"Porfavor escriba un nombre",Toast.LENGTH_SHORT).show();
            }

        });

        // Cancel closes the dialog without sending anything.
        cancelar.setOnClickListener(v-> getDialog().dismiss());
        return dialog;
    }

    //crea una cocina nueva (cocina 0) o modifica la descripcion de la cocina seleccionada
    public void CrearModAreaCocina(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.cocinaservicio.example/wbs/CrearCocinaVoley.php",
                response -> {
                    try{
                        // When the array has several entries, each one overwrites devuelve, so the
                        // toast shows the last message. After a parse error the dialog still
                        // closes and the list still refreshes.
                        JSONObject respJSON = new JSONObject(response);
                        JSONArray respjson = respJSON.getJSONArray("Cocina");
                        for(int i = 0;i < respjson.length(); i++) {
                            JSONObject jsonObject = respjson.getJSONObject(i);
                            devuelve = jsonObject.getString("Mensaje");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    DialogUtils.dismissProgressDialog(activity);
                    Toast.makeText(activity,devuelve,Toast.LENGTH_SHORT).show();
                    listener.refrescarLista();//se actualiza el recyclerView para ver la modificacion
                    getDialog().dismiss();
                }, error -> {
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, "+error);
            DialogUtils.dismissProgressDialog(activity);
            Toast.makeText(activity,"Error de conexion, intente de nuevo",Toast.LENGTH_SHORT).show();
        }){
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<>();
                // getParams runs when Volley sends the request, which is after auxiliar was set by
                // the button press that started it.
                params.put("descripcion", auxiliar);
                params.put("usuario", usuario);
                params.put("basedatos", basedatos);
                params.put("cocina", String.valueOf(area));
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try{
            // The hosting context must implement the listener. Otherwise attaching fails with a
            // ClassCastException that names that context.
            listener = (Dialog_AreasCocina_Listener) context;
        }catch (ClassCastException e){
            throw new ClassCastException(context+"Debe estar implementado Dialog_AreasCocina_Listener");
        }
    }

    public interface Dialog_AreasCocina_Listener{
        void refrescarLista();
    }
}
