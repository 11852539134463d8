/*
 * Shows a dialog where the user types a quantity and picks a spinner entry, then hands both to a
 * listener and closes. The listener comes from setDialogAgregarReceta or from the host context in
 * onAttach. The Agregar handler calls it only when the quantity parses to a number above zero. A
 * separate method posts a request and fills arrayIngredientes with each ingredient's Nombre from
 * the JSON reply.
 */
package com.selnebex.adminpos.ApartadoRegistro.Productos.New_Productos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogAgregarReceta extends AppCompatDialogFragment {



    /**
     * Receives the accepted quantity. Attaching happens when the dialog is shown, after the setter
     * has run, so onAttach overwrites whatever setDialogAgregarReceta stored.
     */
    private DialogAgregarReceta_Listener listener;
    private final String basedatos = "";
    private Activity activity;
    private final ArrayList<String> arrayIngredientes = new ArrayList<>();
    private Spinner spinnerTipoMateria;
    private EditText editCantidad;
    private double cantidad = 0;


    /**
     * The views are looked up here, so spinnerTipoMateria and editCantidad stay null until the
     * dialog is created.
     */
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        activity = getActivity();
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_agregar_receta, null, false);
        AlertDialog builder = new AlertDialog.Builder(getActivity())
                .setTitle("")
                .setView(view)
                .create();



        spinnerTipoMateria = view.findViewById(R.id.tipoMateria);
        editCantidad = view.findViewById(R.id.cantidadReceta);
        Button cancelar = view.findViewById(R.id.cancelar);
        Button agregar = view.findViewById(R.id.aceptar);


        // pos and posTipoProducto are always 0, and tipo is the spinner position. The quantity
        // string is built from the double, so input "2" is passed as "2.0". Input "0", "-1" or
        // "abc" shows the toast and leaves the dialog open.
        agregar.setOnClickListener(view12 -> {
            // Empty or non-numeric input counts as 0 and is rejected below
            try {
                cantidad = Double.parseDouble(editCantidad.getText().toString().trim());
            } catch (NumberFormatException e) {
                cantidad = 0;
            }

            if(cantidad > 0){

                listener.agregarReceta(0, ""+cantidad,spinnerTipoMateria.getSelectedItemPosition(),0);
                getDialog().dismiss();
            }else {
                Toast.makeText(getActivity(), "La cantidad debe ser mayor a 0",Toast.LENGTH_SHORT).show();
            }

        });

        // Closes without calling the listener.
        cancelar.setOnClickListener(view1 -> getDialog().dismiss());



        return builder;
    }

    public void setDialogAgregarReceta(DialogAgregarReceta_Listener listener){
        this.listener=listener;
    }


    /**
     * The list is cleared when the call is made, before the reply arrives. A malformed entry stops
     * the loop and keeps the names read so far, while a network error only shows a toast.
     */
    public void ObtenerWebServiceIngredientes(){
        arrayIngredientes.clear();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servidor.example/wbs/Obtener_Ingredientes_Productos.php",
                response -> {

                    try {
                        JSONObject object = new JSONObject(response);

                        JSONArray responseArray = object.getJSONArray("Ingredientes");
                        for (int i = 0; i < responseArray.length(); i++) {
                            JSONObject datos = responseArray.getJSONObject(i);
                            arrayIngredientes.add(datos.getString("Nombre" ));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }, error -> {
            Toast.makeText(getActivity(),"Error al obtener los ingredientes", Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("basedatos", basedatos);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }




    /**
     * The host context must implement DialogAgregarReceta_Listener; otherwise attaching fails with
     * a ClassCastException.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            listener = (DialogAgregarReceta_Listener) context;

        }catch (ClassCastException e){
            throw new ClassCastException(context + "Debe estar implementado DialogAgregarReceta_Listener");
        }
    }

    public interface DialogAgregarReceta_Listener{
        void agregarReceta(int pos, String Cantidad ,int tipo,int posTipoProducto);
    }
}
