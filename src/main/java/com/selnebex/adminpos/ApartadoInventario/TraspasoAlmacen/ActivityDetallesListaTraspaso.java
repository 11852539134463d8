/*
 * Shows the lines of one warehouse transfer. The list starts empty and bound to its adapter, then
 * a single Volley POST sends the transfer ID and database name, and the reply's "Traspaso" array
 * refills that same list before the adapter redraws. Parse and connection failures only show a
 * toast.
 */
package com.selnebex.adminpos.ApartadoInventario.TraspasoAlmacen;

import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.datosTraspasoDetalles;
import com.selnebex.adminpos.Utils.Herramientas;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lines of one warehouse transfer, opened from TraspasoAlmacen/FragmentLista with the extra
 * "Entrada" (the transfer's ID).
 */
public class ActivityDetallesListaTraspaso extends AppCompatActivity {
    private final String POST_DETALLES = "https://api.inventario.example/wbs/Select_lista_traspaso_detalles.php";
    /**
     * The adapter holds this list by reference, so it is cleared and refilled in place instead of
     * being replaced.
     */
    private final ArrayList<datosTraspasoDetalles> listadatos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalles_lista_traspaso);
        RecyclerView traspasoDetalles = findViewById(R.id.traspasoDetalles);
        traspasoDetalles.setLayoutManager(new GridLayoutManager(this, 1));
        traspasoDetalles.setAdapter(new AdaptadorTraspasoDetalles(listadatos));
        ImageButton btnhome_detalles = findViewById(R.id.btnmhome_detalles);
        btnhome_detalles.setOnClickListener(view -> finish());

        StringRequest request = new StringRequest(Request.Method.POST, POST_DETALLES, response -> {
            try {
                // A reply without a "Traspaso" array throws JSONException and ends in the toast
                // below.
                JSONArray jsonArray = new JSONObject(response).getJSONArray("Traspaso");
                listadatos.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject o = jsonArray.getJSONObject(i);
                    // Importe and Cantidad go through Herramientas.StringFormatterNumber for
                    // display; the constructor takes the Descripcion, Importe, Origen, Almacen and
                    // Cantidad values in that order.
                    listadatos.add(new datosTraspasoDetalles(o.getString("Descripcion"),
                            Herramientas.StringFormatterNumber(o.getString("Importe")),
                            o.getString("Origen"), o.getString("Almacen"),
                            Herramientas.StringFormatterNumber(o.getString("Cantidad"))));
                }
                // There is one full redraw after the loop, because every row may have changed.
                traspasoDetalles.getAdapter().notifyDataSetChanged();
            } catch (JSONException e) {
                Toast.makeText(this, "Error al obtener los detalles", Toast.LENGTH_SHORT).show();
            }
        }, error -> Toast.makeText(this, "Error de conexión", Toast.LENGTH_SHORT).show()) {
            // Volley calls this when it builds the body, so the "Entrada" extra and
            // ActivityTraspasoAlmacen.bd are read at that moment and sent form-encoded.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("Entrada", getIntent().getStringExtra("Entrada"));
                params.put("basedatos", ActivityTraspasoAlmacen.bd);
                return params;
            }
        };
        // Each time the screen opens, it creates a new queue and starts the request here; Volley
        // delivers the callbacks on the main thread.
        Volley.newRequestQueue(this).add(request);
    }
}
