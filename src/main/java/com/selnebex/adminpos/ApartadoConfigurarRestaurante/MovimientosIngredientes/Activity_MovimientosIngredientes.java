/*
 * Hosts three ingredient pages (list, ingredients and stock entry) in a ViewPager with tabs. The
 * pages are built from the usuario and basedatos extras of the launching Intent. The search button
 * works in two steps: the first press opens the search field and moves to the ingredients page,
 * and the second sends the typed name to a web service. The parsed results go to that page through
 * the static fragment_ingredientes.
 */
package com.selnebex.adminpos.ApartadoConfigurarRestaurante.MovimientosIngredientes;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.ApartadoRegistro.Marcas.ViewPagerAdapter;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_MovimientosIngredientes extends AppCompatActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView titulo;
    private Button btnh;
    private Button bts;
    private Button btb;
    private EditText txtBuscar;
    private String usuario;
    private String basedatos;
    private Activity activity;
    /**
     * True while the search field is hidden. It decides whether the search button opens the field
     * or runs the search.
     */
    private Boolean Clic = true;
    /**
     * Static, and reassigned on every onCreate, so it refers to the page of the most recently
     * created activity.
     */
    public static Fragment_Ingredientes fragment_ingredientes;
    public static Fragment_Entrada fragment_entrada;
    private ArrayList<ModeloIngredientes> modelolistaIngredientes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The three pages are built anew below from the Intent's extras, so the ones saved with
        // an earlier instance are not restored: the system could not recreate them, as they have
        // no constructor without arguments.
        super.onCreate(null);
        activity = this;

        setContentView(R.layout.activity_movimientos_ingredientes);
        init();
        btnh.setOnClickListener(view -> finish());

        bts.setOnClickListener(view -> {
            // First press: moves to page 1 (Ingredientes) and swaps the title and back button for
            // the search field and its close button.
            if (Clic) {
                viewPager.setCurrentItem(1);
                titulo.setVisibility(View.GONE);
                btnh.setVisibility(View.GONE);
                txtBuscar.setVisibility(View.VISIBLE);
                btb.setVisibility(View.VISIBLE);
                Clic = false;
            } else {
                // length counts every character typed, so a field holding only spaces passes this
                // check, but trim in getParams then sends an empty name.
                if (txtBuscar.length() == 0) {
                    Snackbar.make(view, "*Los campos no pueden estar vacíos", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    txtBuscar.requestFocus();
                } else {
                    // The request is only queued here. Volley delivers its reply on the main
                    // thread after this click handler returns, so the dialog is already showing
                    // when the response dismisses it.
                    ObtenerWebServiceIngredientesBusqueda();
                    DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
                }
            }
        });

        btb.setOnClickListener(view -> {
            // Restores the header and sets Clic back, so the next press of the search button opens
            // the field again. The current page is left unchanged.
            txtBuscar.setText("");
            titulo.setVisibility(View.VISIBLE);
            btnh.setVisibility(View.VISIBLE);
            txtBuscar.setVisibility(View.GONE);
            btb.setVisibility(View.GONE);
            Clic = true;
        });

        // The order of the AddFragment calls fixes the tab indexes: 0 Lista, 1 Ingredientes, 2
        // Entrada Mercancía. The search jumps to index 1. Fragment_Lista takes its arguments as
        // (basedatos, usuario), the reverse of the other two pages.
        fragment_ingredientes = new Fragment_Ingredientes(usuario,basedatos);
        fragment_entrada = new Fragment_Entrada(usuario,basedatos);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.AddFragment(new Fragment_Lista(basedatos,usuario), "Lista");
        adapter.AddFragment(fragment_ingredientes, "Ingredientes");
        adapter.AddFragment(fragment_entrada, "Entrada Mercancía");
        viewPager.setCurrentItem(3);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void init() {
        // getExtras returns null when the Intent has no extras, so this activity must be started
        // with usuario and basedatos set.
        usuario = getIntent().getExtras().getString("usuario");
        basedatos = getIntent().getExtras().getString("basedatos");
        btnh = findViewById(R.id.btnmb);
        bts = findViewById(R.id.btns);
        btb = findViewById(R.id.btnb);
        txtBuscar = findViewById(R.id.txt_buscar);
        titulo = findViewById(R.id.tv_titulo);
        tabLayout = findViewById(R.id.tablayout);
        viewPager = findViewById(R.id.viewpager);
    }

    public void ObtenerWebServiceIngredientesBusqueda(){

        // Creates a fresh list for each search, so a list handed to the ingredients page earlier
        // is not modified.
        modelolistaIngredientes = new ArrayList<>();
        modelolistaIngredientes.clear();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/wbs/Obtener_Ingredientes_Nombre.php",
        response -> {

            try{
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("Ingredientes");
                // A missing key ends the loop, but the ingredients read before it are still passed
                // on.
                for (int i = 0; i <jsonArray.length() ; i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    modelolistaIngredientes.add(new ModeloIngredientes(
                            jsonObject1.getInt("Ingrediente"),
                            jsonObject1.getDouble("Existencia"),
                            jsonObject1.getInt("Medida"),
                            jsonObject1.getString("Nombre"),
                            jsonObject1.getString("Fecha"),
                            jsonObject1.getString("Usuario"),
                            jsonObject1.getString("BaseDatos"),
                            jsonObject1.getString("NombreMedida")));
                }
            }catch (JSONException e){
                e.printStackTrace();
            }

            DialogUtils.dismissProgressDialog(activity);
            // Also runs after a parse error. The second argument tells the page whether the search
            // found nothing.
            fragment_ingredientes.entrada(modelolistaIngredientes,modelolistaIngredientes.isEmpty());

        },
        error -> DialogUtils.dismissProgressDialog(activity) ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("basedatos", basedatos);
                // Read when Volley builds the body, so it uses the field's text at that moment.
                params.put("nombre", txtBuscar.getText().toString().trim());

                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }
}
