/*
 * Shows a form for adding or editing a buffet's name and price, and posts it to a web service. The
 * constructor supplies the id, name, price and database, and a non-empty name puts the form in
 * edit mode with those values prefilled. Saving copies both trimmed fields into descripcion and
 * precio, which getParams later sends with the fixed id and database. After a parsed reply, the
 * host reloads its list and the dialog closes. The host must implement DialogBuffet_Listener,
 * which onAttach checks.
 */
package com.selnebex.adminpos.ApartadoConfigurarRestaurante.AgregarBuffet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.selnebex.adminpos.Utils.DialogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dialog_AgregarBuffet extends AppCompatDialogFragment {
    /**
     * Fixed at construction and sent unchanged as "id" and "basedatos".
     */
    private final String id_2,basedatos;
    /**
     * descripcion and precio start as the constructor values and are overwritten on each save.
     * devuelve keeps the last server message.
     */
    private String descripcion, precio,devuelve;
    private Activity activity;
    private DialogBuffet_Listener listener;
    private EditText nombre_edit, precio_edit;

    /**
     * Package-private, so only classes in this package can build the dialog with data. descripcion
     * must not be null, since onCreateDialog calls isEmpty on it.
     */
    Dialog_AgregarBuffet(String id_2, String descripcion, String precio, String basedatos) {
        this.id_2 = id_2;
        this.descripcion = descripcion;
        this.precio = precio;
        this.basedatos = basedatos;
    }

    /** The system recreates the dialog through this constructor, without its data: onCreate closes it. */
    public Dialog_AgregarBuffet() {
        this("0", "", "", "");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogUtils.cerrarSiRecreado(this, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_agregar_buffet, null);

        Button btn_GuardarBuffet = view.findViewById(R.id.btn_GuardarBuffet);
        Button btn_CancelarBuffet = view.findViewById(R.id.btn_CancelarBuffet);
        nombre_edit = view.findViewById(R.id.edt_DescripcionBuffet);
        precio_edit = view.findViewById(R.id.edt_PrecioBuffet);
        TextView titulo = view.findViewById(R.id.titulo);

        // Edit mode depends on the description alone. The price field is prefilled only in this
        // branch.
        if (!descripcion.isEmpty()){
            nombre_edit.setText(descripcion);
            precio_edit.setText(precio);
            btn_GuardarBuffet.setText("Modificar");
            btn_GuardarBuffet.setBackgroundColor(Color.BLUE);
            builder.setView(view).setView(view).setTitle("");
            titulo.setText("Modificar Buffet");
        }else {
            builder.setView(view).setView(view).setTitle("");
            titulo.setText("Agregar Buffet");
        }
        AlertDialog dialog = builder.create();
        // With a transparent window background, only the layout's own background is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Cancelling only dismisses the dialog and sends nothing.
        btn_CancelarBuffet.setOnClickListener(v -> getDialog().dismiss());

        btn_GuardarBuffet.setOnClickListener(v -> {
            descripcion = nombre_edit.getText().toString().trim();
            precio = precio_edit.getText().toString().trim();
            // Both fields are required, but the price is not checked as a number: "abc" would be
            // sent as it is.
            if (descripcion.isEmpty() || precio.isEmpty()){
                Toast.makeText(activity,"Porfavor rellene los campos",Toast.LENGTH_SHORT).show();
            }else{
                CrearModAgregarBuffet();
            }
        });
        return dialog;
    }

    public void CrearModAgregarBuffet(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.backend.example/wbs/Crear_buffet2.php",response -> {
            try {
                JSONObject object = new JSONObject(response);
                JSONArray jsonArray=object.getJSONArray("Mensaje");
                // The reply's array is itself named "Mensaje", and only the last entry's message
                // is kept. With an empty array, devuelve stays null at first.
                for (int i = 0 ; i<jsonArray.length();i++){
                    JSONObject json = jsonArray.getJSONObject(i);
                    devuelve = json.getString("Mensaje");
                }
                Toast.makeText(activity,devuelve,Toast.LENGTH_SHORT).show();
                // A JSONException skips the toast, the refresh and the dismiss, leaving the dialog
                // open.
                listener.refrescarlista();
                if (getDialog() != null) {
                    getDialog().dismiss();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            // On a network error the host list is not reloaded.
            if (getDialog() != null) {
                getDialog().dismiss();
            }
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, " + String.valueOf(error));
            Toast.makeText(activity,"Error de conexion, intente de nuevo",Toast.LENGTH_SHORT).show();
        }){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> parametros = new HashMap<>();
                // Read when Volley builds the request, so the values come from the last save
                // click.
                parametros.put("id",id_2);
                parametros.put("descripcion",descripcion);
                parametros.put("precio",precio);
                parametros.put("basedatos",basedatos);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // If the host doesn't implement the interface, the dialog fails here at attach.
            listener = (DialogBuffet_Listener) context;
        }catch (ClassCastException e){
            throw new ClassCastException(context + "Debe estar implementado DialogMesas_Listener");
        }
    }
    /**
     * Implemented by ActivityAgregarBuffet, which reloads its buffet list when this is called.
     */
    public interface DialogBuffet_Listener{
        void refrescarlista();
    }
}
