/*
 * Shows a dialog for adding or renaming a restaurant area and for setting its optional service
 * charge, then posts the form to a web service. The constructor's values prefill the form, and a
 * non-empty area name switches it to edit mode. Pressing the add button stores the trimmed name
 * and, if it is non-empty, queues a POST whose parameters are read from the widgets when Volley
 * builds the request. A parsed reply calls back the host activity through DialogAreas_Listener,
 * which onAttach sets, so the host must implement that interface.
 */
package com.selnebex.adminpos.ApartadoConfigurarRestaurante.AgregarAreas;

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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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

public class DialogAreas extends AppCompatDialogFragment {
    /**
     * Bound in onCreateDialog and read again by getParams when the request is built, so
     * onCreateDialog must run before CrearModificarArea.
     */
    private EditText DescripcionServicio,PorcentajeServicio, descripcion;
    private Activity activity;
    /**
     * NombreArea keeps the constructor's name until the add button replaces it with the trimmed
     * text. devuelve keeps the last server message shown.
     */
    private String NombreArea,devuelve = "";
    /**
     * These values are fixed at construction and sent unchanged. idArea goes out as the "area"
     * parameter, and the no-arg constructor passes "0" for it.
     */
    private final String usuario,basedatos,idArea,strDescripcionServicio,strPorcentajeServicio;
    /**
     * A value of 1 starts the service-charge box checked. Any other value, such as 0 or 2, leaves
     * it unchecked.
     */
    private final int CobroServicio;
    /**
     * Assigned in onAttach; the success handler calls it after the server replies.
     */
    private DialogAreas_Listener listener;
    private CheckBox checkCobroServicio;

    /**
     * NombreArea must not be null, since onCreateDialog calls isEmpty on it.
     */
    public DialogAreas(String usuario,String basedatos,String idArea,String NombreArea,String strDescripcionServicio, String strPorcentajeServicio, int CobroServicio) {
        this.usuario = usuario;
        this.basedatos = basedatos;
        this.idArea=idArea;
        this.NombreArea=NombreArea;
        this.CobroServicio=CobroServicio;
        this.strDescripcionServicio = strDescripcionServicio;
        this.strPorcentajeServicio = strPorcentajeServicio;
    }

    /** The system recreates the dialog through this constructor, without its data: onCreate closes it. */
    public DialogAreas() {
        this("", "", "0", "", "", "", 0);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogUtils.cerrarSiRecreado(this, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity=getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_areas, null);

        ImageButton btnInfoCobroServicio = view.findViewById(R.id.InfoCobroServicio);
        checkCobroServicio = view.findViewById(R.id.checkCobroServicio);
        DescripcionServicio = view.findViewById(R.id.DescripcionServicio);
        PorcentajeServicio = view.findViewById(R.id.PorcentajeServicio);
        TextView MostrarDetalles_CobroServicio = view.findViewById(R.id.MostrarDetalles_CobroServicio);
        LinearLayout llservicio = view.findViewById(R.id.LLCobroServicio);


        // Only 1 counts as enabled: 1 gives a checked box, while 0 or 2 give an unchecked one.
        checkCobroServicio.setChecked(CobroServicio==1);

        DescripcionServicio.setText(strDescripcionServicio);
        PorcentajeServicio.setText(strPorcentajeServicio);

        descripcion = view.findViewById(R.id.descripcion);
        Button agregar = view.findViewById(R.id.agregar);
        Button cancelar = view.findViewById(R.id.cancelar);
        TextView titulo = view.findViewById(R.id.titulo);
        titulo.setText("Realizar Gasto");


        // An empty name selects add mode. A non-empty name selects edit mode, which prefills the
        // name, relabels the button "Modificar" and tints it blue.
        if (!NombreArea.isEmpty()){
            descripcion.setText(NombreArea);
            agregar.setText("Modificar");
            agregar.setBackgroundTintList(ColorStateList.valueOf(Color.BLUE));
            builder.setView(view).setView(view).setTitle("");
            titulo.setText("Modificar Area");
        }else {
            builder.setView(view).setView(view).setTitle("");
            titulo.setText("Añadir Area");
        }
        AlertDialog dialog = builder.create();
        // With a transparent window background, only the inflated layout's own background is
        // drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        agregar.setOnClickListener(v -> {
            // Written to the field rather than a local, because getParams reads NombreArea when
            // Volley builds the request.
            NombreArea = descripcion.getText().toString().trim();
            if (!NombreArea.isEmpty()){
                CrearModificarArea();
            }else {
                Toast.makeText(activity,"Por favor escriba un nombre",Toast.LENGTH_SHORT).show();
            }

        });
        // Cancelling only dismisses the dialog and sends nothing.
        cancelar.setOnClickListener(v -> getDialog().dismiss());

        btnInfoCobroServicio.setOnClickListener(v -> {
            toggleVisibility(MostrarDetalles_CobroServicio);
        });
        // Shows the service-charge section while the box is checked and hides it with GONE
        // otherwise.
        checkCobroServicio.setOnClickListener(v ->{
            if (checkCobroServicio.isChecked()){
                llservicio.setVisibility(View.VISIBLE);
            }else {
                llservicio.setVisibility(View.GONE);
            }
        });
        // Applies the same rule once at creation, so the initial state from CobroServicio shows
        // before any click.
        if (checkCobroServicio.isChecked()){
            llservicio.setVisibility(View.VISIBLE);
        }else {
            llservicio.setVisibility(View.GONE);
        }

        return dialog;
    }

    /**
     * A VISIBLE view becomes GONE. A GONE or INVISIBLE view becomes VISIBLE, and null is ignored.
     */
    private void toggleVisibility(View view) {
        if (view != null) {
            int currentVisibility = view.getVisibility();
            if (currentVisibility == View.VISIBLE) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * On a parsed reply, shows the server message, asks the host to refresh and closes the dialog.
     * On a network error it closes, logs and says so.
     */
    private void CrearModificarArea(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST,"https://api.backend.example/wbs/CrearAreasVoley2.php", response -> {
                try{
                    JSONObject object = new JSONObject(response);
                    JSONArray array = object.getJSONArray("Areas");
                    // Only the last "Mensaje" survives: with two entries, the second is shown.
                    // With an empty array, devuelve keeps its earlier value, at first "".
                    for (int i = 0; i < array.length();i++){
                        JSONObject json = array.getJSONObject(i);
                        devuelve = json.getString("Mensaje");
                    }
                    Toast.makeText(activity,devuelve,Toast.LENGTH_SHORT).show();
                    // A JSONException skips the toast, the refresh and the dismiss, so the dialog
                    // stays open for another try.
                    listener.refrescarLista();
                    if (getDialog() != null) {
                        getDialog().dismiss();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
        }, error -> {
            // On a network error the host list is not refreshed.
            if (getDialog() != null) {
                getDialog().dismiss();
            }
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, " + String.valueOf(error));
            Toast.makeText(activity,"Error de conexion, intente de nuevo",Toast.LENGTH_SHORT).show();
        }){
            @Override
            protected Map<String,String> getParams(){
                // An empty percentage is sent as "0". For example, "" becomes "0" and " 10 "
                // becomes "10". Other text passes unchanged.
                String porcentaje = PorcentajeServicio.getText().toString().trim();
                String porcentajeServicio = porcentaje.isEmpty() ? "0" : porcentaje;
                Map<String,String> parametros = new HashMap<>();
                parametros.put("area",idArea);
                parametros.put("descripcion",NombreArea);
                parametros.put("usuario",usuario);
                parametros.put("basedatos",basedatos);
                // Sent as "1" or "0" from the box's state at send time, not from the constructor
                // value.
                parametros.put("CobroServicio", (checkCobroServicio.isChecked()?"1":"0"));
                parametros.put("DescripcionServicio", DescripcionServicio.getText().toString().trim());
                parametros.put("PorcentajeServicio", porcentajeServicio);

                return parametros;
            }
        };
        // Volley delivers both handlers on the main thread, so they may touch views and show
        // toasts.
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // If the host doesn't implement the interface, the dialog fails here at attach, not
            // later at the first reply.
            listener = (DialogAreas_Listener) context;
        }catch (ClassCastException e){
            throw new ClassCastException(context + "Debe estar implementado DialogMesas_Listener");
        }
    }
    /**
     * Implemented by the host activity, which reloads its list of areas when called.
     */
    public interface DialogAreas_Listener{
        void refrescarLista();
    }
}
