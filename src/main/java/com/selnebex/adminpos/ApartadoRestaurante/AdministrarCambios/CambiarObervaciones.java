/*
 * Lists the comanda detail rows that ObtenerComandaDetallesByCocina returns for one table and lets
 * the user edit each row's observations. onCreate attaches an AdaptadorComandaDetalles over
 * listaComandaDetalles and loads rows for the idMesa extra, and onRestart loads them again. A tap
 * opens DialogObservaciones with the current text. Its callback, cambiarObservaciones, posts the
 * new text for that row and reloads the list once the server answers. The database name comes from
 * Admin_Menu.basedatos_aux rather than from the intent.
 */
package com.selnebex.adminpos.ApartadoRestaurante.AdministrarCambios;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CambiarObervaciones extends AppCompatActivity implements AdaptadorComandaDetalles.OnNoteListener, DialogObservaciones.ListenerDialogObservaciones {

    private Activity activity;

    private RecyclerView recyclerView;
    /**
     * Shared with the adapter by reference and refilled in place, so the same adapter stays
     * attached for the activity's lifetime.
     */
    private final ArrayList<ModeloComandaDetalles> listaComandaDetalles = new ArrayList<>();
    private AdaptadorComandaDetalles adaptadorComandaDetalles;

    private String idmesa = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_cambiar_observaciones_de_un_platillo);

        //obtener la mesa que se envio
        idmesa = getIntent().getExtras().getString("idMesa");

        ImageButton imgbtn_HomeComan = findViewById(R.id.Btnhomecoman);
        recyclerView = findViewById(R.id.recyclerview);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adaptadorComandaDetalles = new AdaptadorComandaDetalles(listaComandaDetalles, this);
        recyclerView.setAdapter(adaptadorComandaDetalles);

        // With no idMesa extra, no initial request is made.
        if(idmesa != null)
            ObtenerComandaDetallesByCocina();

        imgbtn_HomeComan.setOnClickListener(view -> finish());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to this screen, for example after the observations dialog's host is restarted,
        // reloads the rows from the server.
        ObtenerComandaDetallesByCocina();
    }

    private void ObtenerComandaDetallesByCocina(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-backend.example/wbs/ObtenerComandaDetallesByCocina.php", response -> {
            // Cleared when the response arrives, and refilled from it.
            listaComandaDetalles.clear();
            try {
                JSONObject obj = new JSONObject(response);
                JSONArray textos = obj.getJSONArray("Comanda");

                for (int i = 0; i < textos.length(); i++) {
                    JSONObject array = textos.getJSONObject(i);
                    // Fecha must be an object with a date field, and its text is cut at the first
                    // '.', so '10:15:00.500' keeps '10:15:00'. A missing Fecha object throws
                    // JSONException and ends the loop, keeping the rows read so far.
                    listaComandaDetalles.add (new ModeloComandaDetalles(array.optInt("Comanda"),array.optInt("Renglon"),array.optInt("Persona"),array.optInt("Producto"),array.optInt("Pedido"),array.optInt("Tipo"),array.optDouble("Cantidad"), array.optString("Descripcion"), array.optString("Observaciones"), array.getJSONObject("Fecha").optString("date").split("\\.")[0]));
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // Any parse error, including a response without a Comanda array, is reported as
                // having no pending dishes.
                Toast.makeText(activity, "No hay platillos pendientes en cocina para modificar observaciones.", Toast.LENGTH_SHORT).show();
            }
            // Runs after success or a parse error, so the list always redraws with whatever rows
            // were collected.
            adaptadorComandaDetalles.notifyDataSetChanged();
        }, error -> {
            Toast.makeText(activity, "Ocurrio un error.", Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("basedatos", Admin_Menu.basedatos_aux);
                params.put("mesa", idmesa);
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Sends the edited text for the row at position. The reply's Resultado array is scanned, and
     * only the last Mensaje counts.
     */
    private void InsertarObservacionesProductoComanda(String observaciones, int position){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-backend.example/wbs/InsertarObservacionesProductoComanda.php", response -> {

            String resultado = "";
            try {
                JSONObject obj = new JSONObject(response);
                JSONArray jsonArray = obj.getJSONArray("Resultado");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    resultado = jsonObject.optString("Mensaje");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Only the exact text OK counts as saved; an empty or unparsable reply shows the error
            // message. Either way, the list is reloaded afterwards.
            if(resultado.equals("OK"))
                Toast.makeText(activity, "Observaciones guardadas", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(activity, "Error al guardar las observaciones", Toast.LENGTH_SHORT).show();

            //actualizar la lista de platillos
            ObtenerComandaDetallesByCocina();

        }, error -> {
            Toast.makeText(activity, "Ocurrio un error.", Toast.LENGTH_SHORT).show();
        }) {

            // getParams runs when Volley builds the request body, so the row is read from the list
            // at send time. Comanda, Persona, Renglon and Producto identify it on the server, and
            // the new text is sent trimmed.
            @Override
            protected Map<String, String> getParams() {
                //objeto transacciones
                ModeloComandaDetalles transacciones = listaComandaDetalles.get(position);
                Map<String, String> params = new HashMap<>();
                params.put("BaseDatos", Admin_Menu.basedatos_aux);
                params.put("Comanda", "" + transacciones.getComanda());
                params.put("Persona", "" + transacciones.getPersona());
                params.put("Renglon", "" + transacciones.getRenglon());
                params.put("Producto", "" + transacciones.getProducto());
                params.put("Observaciones", observaciones.trim());
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    @Override
    public void onNoteClick(int position) {
        // The dialog gets the row position and its current text, and setListener sends the result
        // back to cambiarObservaciones with that same position.
        DialogObservaciones dialogObservaciones = new DialogObservaciones(position, listaComandaDetalles.get(position).getObservaciones());
        dialogObservaciones.setListener(this);
        dialogObservaciones.show(getSupportFragmentManager(), "dialog observaciones");
    }

    @Override
    public void cambiarObservaciones(String observaciones, int position) {
        InsertarObservacionesProductoComanda(observaciones, position);
    }

}
