/*
 * Lists the Mercado Pago devices returned by a web service and lets the user mark one of them as
 * the selected device. onCreate connects the adapter to listaDispositivos and reads the stored
 * token from the "usuarioPreferencias" preferences. It then calls obtenerDatos, which posts the
 * token and rebuilds the list from the JSON reply. The adapter reports taps through onNoteClick,
 * which moves the selection flag and stores the chosen id under "MercadoPagoDispositivo".
 * obtenerDatos reads that same key to mark the stored device again after each reload.
 */
package com.selnebex.adminpos.ApartadoConfigurarRestaurante.MercadoPago;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMercadoPago extends AppCompatActivity implements AdaptadorDispositivos.OnNoteListener{

    /**
     * The adapter holds this same list object. It is cleared and refilled in place rather than
     * replaced, so the adapter always sees the current contents once notifyDataSetChanged runs.
     */
    private final ArrayList<ModeloDispositivos> listaDispositivos = new ArrayList<>();
    private Activity activity;
    private AdaptadorDispositivos adaptadorDispositivos;
    private SharedPreferences misprefe;
    /**
     * Sent as access_token with every device request. It is read only in onCreate, so a token
     * changed later is picked up only when the activity is created again.
     */
    private String MercadoPagoToken = "";

    @SuppressLint("NotifyDataSetChanged")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mercado_pago);
        activity = this;

        ImageButton btnHome = findViewById(R.id.btnhome);
        ImageButton btnActualizar = findViewById(R.id.actualizar);

        RecyclerView lista = findViewById(R.id.lista);
        lista.setLayoutManager(new LinearLayoutManager(this));
        lista.setAdapter(adaptadorDispositivos = new AdaptadorDispositivos(listaDispositivos, this));

        misprefe = getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);

        btnHome.setOnClickListener(view -> finish());
        btnActualizar.setOnClickListener(view -> {
            obtenerDatos();
        });

        misprefe = getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        // Must be set before the first obtenerDatos call, because getParams reads this field when
        // Volley builds the request body.
        MercadoPagoToken = misprefe.getString("MercadoPagoToken","");

        obtenerDatos();
    }

    @SuppressLint("NotifyDataSetChanged")
    private void obtenerDatos() {
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        // Clearing before the reply arrives keeps list positions equal to the indexes of the JSON
        // array, and the selection step below relies on that.
        listaDispositivos.clear();

        // This is the id that onNoteClick stored. Each device id is compared with it so that the
        // stored choice is shown again after a reload.
        String idSeleccionado = misprefe.getString("MercadoPagoDispositivo","");

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://api.example/wbs/MercadoPago/ObtenerDispositivos.php",
                response -> {
                    try{
                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.getInt("status");

                        // Only status 200 fills the list. Any other status shows the reply's
                        // "error" text, or "Error desconocido" when that key is absent.
                        if (status == 200) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            JSONArray jsonArray = data.getJSONArray("devices");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject device = jsonArray.getJSONObject(i);

                                // pos_id is read as an int and kept as text so the adapter can set
                                // it on a TextView directly. A device missing any key throws,
                                // which ends the loop but keeps the devices already added.
                                listaDispositivos.add(new ModeloDispositivos(
                                        device.getString("id"),
                                        String.valueOf(device.getInt("pos_id")),
                                        device.getString("store_id"),
                                        device.getString("external_pos_id"),
                                        device.getString("operating_mode")
                                ));

                                if(device.getString("id").equals(idSeleccionado)){
                                    // get(i) is the device just added, because the list was
                                    // emptied before the request and each array element adds
                                    // exactly one entry.
                                    listaDispositivos.get(i).setSeleccion(1);
                                }

                            }
                        } else {
                            String errorMessage = jsonObject.optString("error", "Error desconocido");
                            Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                        }

                    }catch (JSONException e){
                        e.printStackTrace();
                        Toast.makeText(activity, "Ocurrió un error", Toast.LENGTH_SHORT).show();
                    }

                    // Reached after both a parse success and a parse failure, so the dialog always
                    // closes and whatever was added is redrawn.
                    DialogUtils.dismissProgressDialog(activity);
                    adaptadorDispositivos.notifyDataSetChanged();
                },
                error -> {
                    // A network error shows no message, and the list stays empty because it was
                    // cleared before sending.
                    DialogUtils.dismissProgressDialog(activity);
                    adaptadorDispositivos.notifyDataSetChanged();
                })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("access_token", MercadoPagoToken);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onNoteClick(int posicion) {
        // Clearing every flag first leaves at most one device marked. For example, tapping
        // position 2 after position 0 leaves only entry 2 with seleccion 1.
        for (int i = 0; i < listaDispositivos.size(); i++) {
            listaDispositivos.get(i).setSeleccion(0);
        }
        listaDispositivos.get(posicion).setSeleccion(1);

        SharedPreferences.Editor editor = misprefe.edit();
        // The write is asynchronous. The stored id is what obtenerDatos uses to mark the device on
        // the next load.
        editor.putString("MercadoPagoDispositivo", listaDispositivos.get(posicion).getId());
        editor.apply();

        adaptadorDispositivos.notifyDataSetChanged();
    }
}
