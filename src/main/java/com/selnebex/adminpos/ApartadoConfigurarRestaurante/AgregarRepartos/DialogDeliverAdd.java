/*
 * Asks for a new deliver's name and posts it, together with the database and user given at
 * construction, to the insert endpoint. When the reply's message is "OK", it tells the host
 * activity through DialogDeliverAddListener and dismisses itself. It reuses the deliver layout
 * with the price row hidden, because the add request carries no price. Instances that the system
 * recreates without their data are closed in onCreate through DialogUtils.
 */
package com.selnebex.adminpos.ApartadoConfigurarRestaurante.AgregarRepartos;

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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.android.volley.AuthFailureError;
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

public class DialogDeliverAdd extends AppCompatDialogFragment implements View.OnClickListener {

    /**
     * Both values are sent unchanged as the "BaseDatos" and "Usuario" POST parameters of every add
     * request from this dialog.
     */
    private final String BaseDatos;
    private final String Usuario;

    public DialogDeliverAdd(String basedatos, String usuario){
        BaseDatos=basedatos;
        Usuario=usuario;
    }

    /** The system recreates the dialog through this constructor, without its data: onCreate closes it. */
    public DialogDeliverAdd() {
        this("", "");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogUtils.cerrarSiRecreado(this, savedInstanceState);
    }

    /**
     * Captured in onCreateDialog so the response callbacks can show toasts and reach the request
     * queue.
     */
    private Activity activity;
    private EditText Descripcion;

    private DialogDeliverAddListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstancestate) {
        activity=getActivity();
        AlertDialog.Builder builder= new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialogdeliver,null);
        builder.setView(view)
                .setView(view)
                .setTitle("Añadir Deliver");
        final AlertDialog dialog = builder.create();
        // A transparent window background leaves only the inflated layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable((Color.TRANSPARENT)));
        TextView Titulo = view.findViewById(R.id.titulo);
        Titulo.setText("Añadir Deliver");

        Descripcion=view.findViewById(R.id.descripcion);
        Button agregar = view.findViewById(R.id.agregar);
        LinearLayout LLprecios = view.findViewById(R.id.LLprecios);
        // Hidden because adding sends only the name; DialogDeliverMod shows the same row to pick a
        // price tier.
        LLprecios.setVisibility(View.GONE);
        agregar.setOnClickListener(this);
        Button cancelar = view.findViewById(R.id.cancelar);
        cancelar.setOnClickListener(this);

        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.agregar:
                // Names that are blank or only whitespace are ignored without any message;
                // otherwise the text is sent untrimmed.
                if(!Descripcion.getText().toString().trim().isEmpty()){
                    AgregarDeliverPost(Descripcion.getText().toString(), BaseDatos);
                }
                break;
            case R.id.cancelar:
                getDialog().dismiss();
                break;
        }
    }

    /**
     * The BaseDatos parameter shadows the field but is passed the field's value. Volley runs the
     * reply and error lambdas after the queued request completes.
     */
    private void AgregarDeliverPost(final String DeliverName, final String BaseDatos) {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.pos-server.example/wbs/insertar_Deliver.php" ,
                response -> {
                    try {
                        // The reply is expected as {"Insertado":[{"Mensaje":...}]}. The loop keeps
                        // the last element's Mensaje, so an empty array leaves "" and nothing
                        // happens. A missing key throws JSONException, which is printed while the
                        // dialog stays open.
                        JSONArray jsonArray = new JSONObject(response).getJSONArray("Insertado");
                        String Mensaje="";
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Mensaje = (jsonArray.getJSONObject(i)).getString("Mensaje");
                        }
                        // Only the exact text "OK" counts as success; any other message leaves the
                        // dialog open without feedback.
                        if(Mensaje.equals("OK")){
                            Toast.makeText(activity, "Agregado", Toast.LENGTH_SHORT).show();
                            listener.respuestaAdd(Mensaje);
                            // The reply can arrive after the user has closed the dialog, when
                            // getDialog returns null.
                            if (getDialog() != null) {
                                getDialog().dismiss();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },

                error -> {
                    // error
                    Log.d("Error.Response", (error.toString()));
                    // A failed request is only logged, and the dialog stays open so the user can
                    // press add again.
                    System.out.println("Error.Response, " + (error.toString()));
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this while it builds the form-encoded body, so the values are the
                // ones current when the request is sent.
                Map<String, String> params = new HashMap<String, String>();
                params.put("DeliverName", DeliverName);
                params.put("BaseDatos", BaseDatos);
                params.put("Usuario", Usuario);
                return params;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(postRequest);
    }

    public interface DialogDeliverAddListener{
        void respuestaAdd(String respuesta);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // The host context must implement DialogDeliverAddListener; otherwise attaching fails
            // with a ClassCastException that names the context.
            listener = (DialogDeliverAddListener) context;
        }catch (ClassCastException e){
            throw new ClassCastException(context+"Debe estar implementado DialogDeliverAddListener");
        }
    }
}
