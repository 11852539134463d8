/*
 * Lets the user pick a new buffet for one person on an order. On creation it shows the current
 * buffet name and price and loads the available buffets into a spinner. Accept posts the person,
 * the order id and the chosen buffet's price. On a parsed reply it shows the server message,
 * closes and has the Personas page reload through ActivityCambiarBuffet's static field. Cancel
 * closes without any request.
 */
package com.selnebex.adminpos.ApartadoRestaurante.CambiarBuffet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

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

public class DialogCambiarBuffetPersona extends DialogFragment {


    /**
     * precioSPN and nombreSPN are parallel lists: index i in both describes the same buffet. The
     * spinner shows nombreSPN, and its selected position indexes precioSPN.
     */
    private final ArrayList<String> precioSPN = new ArrayList<>();
    private final ArrayList<String> nombreSPN = new ArrayList<>();
    /**
     * Used only for the buffet-list request. The update request does not send it.
     */
    private final String basedatos;
    private final String precio;
    private final String persona;
    private Spinner spn;
    private Activity activity;
    private ArrayAdapter<String> adapterspinner;
    private final String nombreBuffete;
    private final String comanda;
    private String mensaje;


    /**
     * The current price and name are only displayed. persona and comanda identify the row sent
     * with the update.
     */
    public DialogCambiarBuffetPersona(String precio, String basedatos, String nombreBuffete, String comanda, String persona)
    {
        this.precio = precio;
        this.basedatos = basedatos;
        this.nombreBuffete = nombreBuffete;
        this.comanda = comanda;
        this.persona = persona;
    }

    /** The system recreates the dialog through this constructor, without its data: onCreate closes it. */
    public DialogCambiarBuffetPersona() {
        this("", "", "", "", "");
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
        // Inflated with a null root because the AlertDialog takes the view through setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_cambiar_buffet_persona, null, false);
        AlertDialog momedialogo = new AlertDialog.Builder(getActivity())
                .setTitle("")
                .setView(view)
                .create();
        // A transparent window background lets only the inflated layout's own background show.
        momedialogo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button aceptar = (Button)view.findViewById(R.id.aceptar);
        Button cancelar = (Button)view.findViewById(R.id.cancelar);
        spn = (Spinner)view.findViewById(R.id.spn_preciobuffet);
        TextView nombrecompleto = (TextView)view.findViewById(R.id.nombrebuffet);

        // For nombreBuffete "Infantil" and precio "120", the label reads "Infantil $120".
        nombrecompleto.setText(nombreBuffete +" $"+precio);
        aceptar.setOnClickListener(view1 -> actualizarbuffetpersona());
        cancelar.setOnClickListener(view12 -> getDialog().dismiss());
        // The buffet list is requested once each time the dialog is created.
        obtenerBuffet();
        return momedialogo;
    }


    public void obtenerBuffet() {

        // Clearing both lists first keeps them parallel and stops a repeat load from appending
        // duplicates.
        nombreSPN.clear();
        precioSPN.clear();
        StringRequest solicitud = new StringRequest(StringRequest.Method.POST, "https://www.tpv-restaurante.example/wbs/Obtener_Bufetes.php",
                response -> {
                    try {
                        JSONObject jsonres = new JSONObject(response);
                        JSONArray json = jsonres.getJSONArray("Bufetes");
                        for (int i = 0; i < json.length(); i++) {
                            JSONObject jsonobject = json.getJSONObject(i);
                            // An entry with descripcion "Adulto" and precio "150" shows as
                            // "Adulto: $150", and "150" is stored at the same index in precioSPN.
                            nombreSPN.add(jsonobject.getString("descripcion")+": $"+jsonobject.getString("precio"));
                            precioSPN.add(jsonobject.getString("precio"));
                        }
                            adapterspinner = new ArrayAdapter<>(activity,R.layout.spinner_new_adap,nombreSPN);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // An empty list clears the spinner and shows a toast. A network error does
                    // nothing, so the spinner stays empty.
                    if (nombreSPN.isEmpty()) {
                        spn.setAdapter(null);
                        Toast.makeText(activity, "Error de conexión con los datos", Toast.LENGTH_SHORT).show();
                    }
                    else
                        spn.setAdapter(adapterspinner);
                }, error -> {
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<String, String>();
                parametros.put("basedatos", basedatos);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(solicitud);


    }

    private void actualizarbuffetpersona() {
        StringRequest solicitud = new StringRequest(StringRequest.Method.POST, "https://www.tpv-restaurante.example/wbs/CambiarBuffetPersona.php",
                response -> {
                    try {
                        JSONObject jsonres = new JSONObject(response);
                        JSONArray json = jsonres.getJSONArray("Cambiar");
                        for (int i = 0; i < json.length(); i++) {

                            JSONObject jsonobject = json.getJSONObject(i);
                            // When the array has several entries, the last Mensaje is the one
                            // shown.
                            mensaje = jsonobject.getString("Mensaje");
                        }
                        Toast.makeText(activity, mensaje, Toast.LENGTH_SHORT).show();
                        // getDialog() can be null if the dialog was dismissed before the reply
                        // arrived.
                        if (getDialog() != null) {
                            getDialog().dismiss();
                        }
                        // Reloads through the static field set by ActivityCambiarBuffet, repeating
                        // the last table's load.
                        ActivityCambiarBuffet.cambiarBuffetPersonas.refrescar();


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> Toast.makeText(activity, "Error de conexión con los datos", Toast.LENGTH_SHORT).show()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<String, String>();
                parametros.put("persona", persona);
                // Needs a loaded spinner. With no items, getSelectedItemPosition is -1 and
                // precioSPN.get throws. The server receives the chosen buffet's price, not its
                // name.
                parametros.put("precioBuffet", precioSPN.get(spn.getSelectedItemPosition()));
                parametros.put("comanda", comanda);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(solicitud);
    }
}
