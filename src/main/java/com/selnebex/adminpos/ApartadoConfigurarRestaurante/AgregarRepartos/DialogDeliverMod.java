/*
 * Edits an existing deliver's name and price tier. The dialog fills the name field, selects the
 * spinner entry that matches the 1-based tier, and posts the id, name, user and chosen tier to the
 * modify endpoint. When the reply's message is "Modificado", it calls the host's
 * DialogDeliverModListener with "OK" and dismisses itself. The host must implement that listener,
 * which onAttach enforces, and instances the system recreates without data are closed in onCreate.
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

public class DialogDeliverMod extends AppCompatDialogFragment implements View.OnClickListener {

    /**
     * The deliver's id as text, sent as the "Id" parameter so the server knows which row to
     * change.
     */
    private final String id_2;
    private final String Usuario;
    private final String nombreDeliver;
    /**
     * A 1-based price tier, expected in 1..6 to match the six spinner labels. For example, 3
     * selects position 2, "Precio3".
     */
    private final int Precio;

    public DialogDeliverMod(String id, String Usuarios, String Deliver, int Precio2){
        this.id_2=id;
        this.Usuario=Usuarios;
        this.nombreDeliver=Deliver;
        this.Precio=Precio2;
    }

    /** The system recreates the dialog through this constructor, without its data: onCreate closes it. */
    public DialogDeliverMod() {
        // A tier of 1 keeps Precio-1 at the valid position 0.
        this("", "", "", 1);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogUtils.cerrarSiRecreado(this, savedInstanceState);
    }

    private Activity activity;
    private EditText Descripcion;
    private DialogDeliverModListener listener;
    private Spinner spinnerprecio;
    /**
     * Position i in this array stands for tier i+1, both when the dialog opens and when getParams
     * reads the spinner.
     */
    private final String[] precio={"Precio1","Precio2","Precio3","Precio4","Precio5","Precio6"};
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity=getActivity();
        AlertDialog.Builder builder= new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialogdeliver,null);
        builder
                .setView(view)
                .setView(view)
                .setTitle("Modificar Deliver");
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView Titulo = view.findViewById(R.id.titulo);
        Titulo.setText("Modificar Deliver");

        Descripcion=view.findViewById(R.id.descripcion);
        Button agregar = view.findViewById(R.id.agregar);
        agregar.setOnClickListener(this);
        Button cancelar = view.findViewById(R.id.cancelar);
        cancelar.setOnClickListener(this);
        spinnerprecio=view.findViewById(R.id.spinnerprecio);

        // The current name is filled in so the user edits it instead of retyping it; the post
        // sends whatever the field holds when add is pressed.
        Descripcion.setText(nombreDeliver);
        ArrayAdapter arrayAdapter = new ArrayAdapter(
                activity,
                R.layout.spinner_new_adap,
                precio
        );
        spinnerprecio.setAdapter(arrayAdapter);
        spinnerprecio.setSelection(Precio-1);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.agregar:
                // Blank or whitespace-only names are ignored without a message, and nothing is
                // posted.
                if(!Descripcion.getText().toString().trim().isEmpty()){
                    AgregarDeliverPost(id_2,Descripcion.getText().toString());
                }
                break;
            case R.id.cancelar:
                getDialog().dismiss();
                break;
        }
    }

    /**
     * Posts a modification rather than an insert; Usuario comes from the field, and the tier is
     * read from the spinner in getParams.
     */
    private void AgregarDeliverPost(final String Id, final String DeliverName) {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.pos-server.example/wbs/ModificarDeliver2.php" ,
                response -> {
                    try {
                        // The reply is expected as {"Modificado":[{"Mensaje":...}]}, and the last
                        // element's Mensaje is kept. Success needs the exact text "Modificado",
                        // and the listener then gets a fixed "OK", not the server's message. An
                        // empty array or any other text leaves the dialog open.
                        JSONArray jsonArray = new JSONObject(response).getJSONArray("Modificado");
                        String Mensaje="";
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Mensaje = (jsonArray.getJSONObject(i)).getString("Mensaje");
                        }
                        if(Mensaje.equals("Modificado")){
                            Toast.makeText(activity, "Modificado", Toast.LENGTH_SHORT).show();
                            listener.respuestaMod("OK");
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
                    // Network failures are only logged, and the dialog stays open for another try.
                    System.out.println("Error.Response, " + (error.toString()));
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The spinner is read when Volley builds the body, and the position is converted
                // back to a 1-based tier: position 2 becomes "3".
                int precioSelename=spinnerprecio.getSelectedItemPosition()+1;
                String PrecioSelecc=precioSelename+"";
                Map<String, String> params = new HashMap<String, String>();
                params.put("Id", Id);
                params.put("DeliverName", DeliverName);
                params.put("Usuario", Usuario);
                params.put("Precio", PrecioSelecc);

                return params;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(postRequest);
    }



    public interface DialogDeliverModListener{
        void respuestaMod(String respuesta);
    }
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // Attaching to a host that does not implement DialogDeliverModListener fails with a
            // ClassCastException that names the context.
            listener = (DialogDeliverModListener) context;
        }catch (ClassCastException e){
            throw new ClassCastException(context+"Debe estar implementado DialogDeliverModListener");
        }
    }
}
