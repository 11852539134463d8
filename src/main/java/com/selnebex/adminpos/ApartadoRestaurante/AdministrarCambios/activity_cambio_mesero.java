/*
 * Dialog that reassigns the waiter serving a restaurant table. It shows the table, area and
 * current waiter passed to its constructor, and loads the waiter names into a spinner with a
 * Volley POST. After a confirmation it posts the table id and the chosen name to the reassignment
 * service. The dialog closes itself when the service answers OK or when the user confirms
 * cancelling; the reassignment request reads the spinner's current item, so it depends on
 * recuperarMeseros having filled it.
 */
package com.selnebex.adminpos.ApartadoRestaurante.AdministrarCambios;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.android.volley.AuthFailureError;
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

public class activity_cambio_mesero extends AppCompatDialogFragment {
private Activity activity;
private final String urlObtenerMeseros= "https://www.pos-service.example/wbs/ObtenerMeseros.php";
private final String urlReasignarMesero = "https://www.pos-service.example/wbs/ReasignarMeseroMesa.php";
private Spinner spnMeseros;
/**
 * Waiter names from the service, appended in response order; they back the spinner adapter.
 */
private final ArrayList aryMeseros= new ArrayList();
/**
 * Table data supplied by the caller; all of these are null when the system recreates the dialog
 * through the no-argument constructor.
 */
private final String idMesa, nomMesa, areaSeleccionada, nomMesero,basedatos;

    public activity_cambio_mesero(String idMesa, String nomMesa, String areaSeleccionada, String nomMesero,String db) {

        this.idMesa = idMesa;
        this.nomMesa = nomMesa;
        this.areaSeleccionada = areaSeleccionada;
        this.nomMesero = nomMesero;
        this.basedatos=db;

    }

    /** The system recreates the dialog through this constructor, without its data: onCreate closes it. */
    public activity_cambio_mesero() {
        this(null, null, null, null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogUtils.cerrarSiRecreado(this, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Captured here and used later by the Volley callbacks for toasts and adapters, so
        // requests are made only after this assignment.
        activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.activity_cambio_mesero, null);
        builder.setView(view).setView(view).setTitle("");
        TextView tvTitulo = view.findViewById(R.id.titulo);
        tvTitulo.setText("Reasignar Mesero");

        AlertDialog aDialog= builder.create();
        // A transparent window background lets the inflated layout's own background and shape
        // show.
        aDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tvSeleccionoMesa = view.findViewById(R.id.tvSeleccionoMesa);
        TextView tvAreaMesa = view.findViewById(R.id.tvAreaMesa);
        TextView tvAtiendeMesero = view.findViewById(R.id.tvAtiendeMesero);
        Button btnCancelar = view.findViewById(R.id.btnCancelar);
        Button btnContinuar = view.findViewById(R.id.btnContinuar);
        spnMeseros = view.findViewById(R.id.spnMeseros);
        // The load runs asynchronously, so the spinner stays empty until the response arrives; the
        // null check in Continuar covers taps made before then.
        recuperarMeseros();
        tvSeleccionoMesa.setText( nomMesa);
        tvAreaMesa.setText(areaSeleccionada);
        tvAtiendeMesero.setText(nomMesero);

        // Requires a waiter and confirmation. "No" only shows a toast and keeps this dialog open.
        btnContinuar.setOnClickListener((v) -> {
            if (spnMeseros.getSelectedItem() == null) {
                Toast.makeText(activity, "Seleccione un mesero", Toast.LENGTH_SHORT).show();
                return;
            }
            AlertDialog.Builder alert= new AlertDialog.Builder(activity);
            alert.setTitle("Continuar");
            alert.setMessage("¿Desea realizar el cambio?");
            alert.setPositiveButton("Si", ((dialogInterface, i) ->
            {
                // Only sends the request; the dialog stays open until the service confirms.
                reasignarMesero();
            }));
            alert.setNegativeButton("No",((dialogInterface, i) -> {
                Toast.makeText(activity, "Se cancelo la acción", Toast.LENGTH_SHORT).show();
            }) );
            AlertDialog dialog= alert.create();
            dialog.show();

        });

        // Cancelling also asks for confirmation, and only "Si" closes the reassignment dialog.
        btnCancelar.setOnClickListener((v) -> {
            AlertDialog.Builder alert= new AlertDialog.Builder(activity);
            alert.setTitle("Cancelar");
            alert.setMessage("¿Desea cancelar el cambio?");
            alert.setPositiveButton("Si", ((dialogInterface, i) ->
            {
                dismiss();
            }));
            alert.setNegativeButton("No",((dialogInterface, i) -> {
                Toast.makeText(activity, "Se cancelo la acción", Toast.LENGTH_SHORT).show();
            }) );
            AlertDialog dialog= alert.create();
            dialog.show();

        });
        return aDialog;
    }

    /**
     * Posts the form field basedatos and expects {"Meseros":[{"NombreUsuario":...}]}. optString
     * returns "" for a missing key, so such an entry still adds an empty row.
     */
    public void recuperarMeseros(){
        StringRequest stringRequest= new StringRequest(Request.Method.POST, urlObtenerMeseros, response ->
        {
            JSONObject jsonObject;
            try
            {
                jsonObject= new JSONObject(response);
                JSONArray jsonArray= jsonObject.getJSONArray("Meseros");
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject= jsonArray.getJSONObject(i);
                    aryMeseros.add(jsonObject.optString("NombreUsuario"));
                }
                // The adapter is built from the shared list after the loop, so the spinner shows
                // every name parsed from this response.
                ArrayAdapter aryAdaptador= new ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, aryMeseros);
                spnMeseros.setAdapter(aryAdaptador);
            }catch (JSONException ex){
                // A malformed response leaves the spinner as it was and shows a generic error
                // toast.
                ex.printStackTrace();
                Toast.makeText(activity, "Ocurrio un error", Toast.LENGTH_SHORT).show();
            }

        }, error ->
        {
            error.printStackTrace();
            // Network or HTTP failures from Volley end here, leaving the spinner without names.
            Toast.makeText(activity, "Verifique la conexión", Toast.LENGTH_SHORT).show();
        } )
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

               Map<String,String> parametros= new HashMap<>();
               parametros.put("basedatos",basedatos);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Success requires an array "Mesa" whose first item has Mensaje equal to "OK". An empty array
     * makes getJSONObject(0) throw, which is reported as "Ocurrio un error".
     */
    public void reasignarMesero(){
        StringRequest stringRequest= new StringRequest(Request.Method.POST, urlReasignarMesero, response ->
        {
            JSONObject jsonObject;
            try
            {
                jsonObject= new JSONObject(response);
                JSONArray jsonArray= jsonObject.getJSONArray("Mesa");
                    jsonObject= jsonArray.getJSONObject(0);

                    if (jsonObject.optString("Mensaje").equals("OK")){
                        Toast.makeText(activity, "Se ha reasignado el mesero", Toast.LENGTH_SHORT).show();
                        // Closes only on OK; any other message keeps the dialog open so the user
                        // can choose again.
                        dismiss();

                    }else{
                        Toast.makeText(activity, "No se reasignado el mesero", Toast.LENGTH_SHORT).show();
                    }

            }catch (JSONException ex){
                ex.printStackTrace();
                Toast.makeText(activity, "Ocurrio un error", Toast.LENGTH_SHORT).show();
            }

        }, error ->
        {
            error.printStackTrace();
            Toast.makeText(activity, "Error de conexión", Toast.LENGTH_SHORT).show();
        } )
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

               Map<String,String> parametros= new HashMap<>();
               parametros.put("mesa",idMesa);
               // Sends the displayed waiter name rather than an id. Volley reads this when it
               // builds the body, so the selection at send time is what goes out.
               parametros.put("usuario", spnMeseros.getSelectedItem().toString());
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }
}
