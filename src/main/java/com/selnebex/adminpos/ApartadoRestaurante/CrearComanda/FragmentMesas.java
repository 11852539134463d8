/*
 * Shows the tables of one dining area as a grid and lets the user pick one for the order being
 * built. Creating the view loads the area list into a spinner. Each area selection or
 * pull-to-refresh runs cargarBMM, which asks the backend for the BMM flag. It then either loads
 * the tables the backend returns for the area through ObtenerMesas, or chains mesasOcupadas into
 * mesasLibres to list the user's occupied tables followed by the free ones. All loaders append
 * into the one mesas list shown by adaptador, and a generation counter makes answers of an older
 * load be dropped once a newer one starts.
 */
package com.selnebex.adminpos.ApartadoRestaurante.CrearComanda;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.ApartadoRestaurante.CobrarCuenta.DialogMonitorMesas;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.AdaptadorMesasComandasImpresiones;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Mesas;
import com.selnebex.adminpos.Utils.FlexboxManagerProvider;
import com.selnebex.adminpos.Utils.VolleySingleton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both listeners of AdaptadorMesasComandasImpresiones, so taps and long presses come
 * back here as positions into mesas.
 */
public class FragmentMesas extends Fragment implements AdaptadorMesasComandasImpresiones.mesasListener, AdaptadorMesasComandasImpresiones.mesasonclick{

    private Spinner spin;
    private AdaptadorMesasComandasImpresiones adaptador;
    private SwipeRefreshLayout refresh;
    private Activity activity;
    /**
     * Backing list of adaptador; it is cleared and refilled in place, never replaced, so the
     * adapter keeps seeing the same list across loads.
     */
    private final ArrayList<Mesas> mesas = new ArrayList<>();
    /**
     * idareas and nombAreas are parallel: index i of both comes from the same Areas entry. Since
     * nombAreas backs the spinner, the spinner position also indexes idareas.
     */
    private final ArrayList<String> idareas = new ArrayList<>();
    private final ArrayList<String> nombAreas = new ArrayList<>();
    private ArrayAdapter<String> adapterspinner;
    private String usuario;
    private String basedatos;
    /**
     * Result of the last ObtenerBMM2 answer, kept between loads. An answer that fails to parse, or
     * carries a BMM other than 0 or 1, leaves the previous value in force.
     */
    private boolean bmm=false;
    /**
     * Load counter: cargarBMM increments it and the other loaders capture its current value. Every
     * request of one load therefore shares a number, and their success callbacks return early once
     * a newer load has started.
     */
    private int generacion = 0;

    /**
     * Leaves usuario and basedatos null; only the two-argument constructor sets them, and both are
     * sent as request parameters.
     */
    public FragmentMesas(){}

    public FragmentMesas(String usuario, String basedatos){
        this.usuario = usuario;
        this.basedatos = basedatos;
    }

    @NonNull
    @SuppressLint("NotifyDataSetChanged")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_restaurante_mesas,container,false);
        activity = getActivity();
        RecyclerView recycler = view.findViewById(R.id.mesas);


        spin = view.findViewById(R.id.areas);

        refresh = view.findViewById(R.id.refrescar);

        recycler.setLayoutManager(FlexboxManagerProvider.getInstance().createCentered(activity));

        // Choosing an area stores its name in ActivityCrearComanda.arearest and reloads the
        // tables. The loaders read the area id from the spinner's selected position when they
        // build their parameters.
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ActivityCrearComanda.arearest="";
                ActivityCrearComanda.arearest=nombAreas.get(position);
                cargarBMM();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        refresh.setOnRefreshListener(this::cargarBMM);

        // Wraps nombAreas directly, but the adapter is installed on the spinner only after
        // ObtenerAreas has filled that list.
        adapterspinner = new ArrayAdapter<>(activity, R.layout.spinner_pais_estado_ciudad,nombAreas);

        adaptador = new AdaptadorMesasComandasImpresiones(activity,mesas,this,this);
        recycler.setAdapter(adaptador);
        adaptador.notifyDataSetChanged();

        // Called last, after the spinner listener and adaptador exist, because the areas answer
        // installs the spinner adapter, and the resulting selection runs cargarBMM, which uses
        // adaptador.
        ObtenerAreas();

        return view;
    }

    /**
     * Out-of-range positions, and entries whose getColor() is not 1, only show a toast. Otherwise
     * the table id as a string, together with its name, opens DialogMonitorMesas as a child
     * dialog.
     */
    @Override
    public void mesasonlong(int i, View view) {
        if( (i >= 0) && (i < mesas.size()) ) {
            if (mesas.get(i).getColor() == 1) {
                new DialogMonitorMesas("" + mesas.get(i).getId(), mesas.get(i).getMesa()).show(getChildFragmentManager(), "dialog Agregar Menu");
            } else {
                Toast.makeText(activity, "Mesa vacia", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activity, "Índice fuera de rango", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Moves the pager back to page 0 before reloading, so the grid is on screen while mesas is
     * refilled.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void recargarLista(){
        ActivityCrearComanda.pager.setCurrentItem(0);

        cargarBMM();
    }


    /**
     * Positions outside mesas, including any while it is empty after a reload cleared it, are
     * ignored. The table goes to fragmentpedidos before the pager moves to page 1 and
     * resetearContador runs.
     */
    @Override
    public void mesasClick(int pos) {

        if(!mesas.isEmpty() && (pos >= 0) && (pos < mesas.size()) ) {
            ActivityCrearComanda.fragmentpedidos.setMesa(""+mesas.get(pos).getId(),mesas.get(pos).getMesa());

            Toast.makeText(activity, "Mesa añadida al pedido", Toast.LENGTH_SHORT).show();
            ActivityCrearComanda.pager.setCurrentItem(1);
            ActivityCrearComanda.fragmentpedidos.resetearContador();
        }

    }

    @SuppressLint("NotifyDataSetChanged")
    public void cargarBMM(){

        // Clearing first means each response only appends. The occupied-then-free chain builds a
        // single list this way; answers of an earlier load still on their way are ignored.
        mesas.clear();
        adaptador.notifyDataSetChanged();
        // This load's number. mesasOcupadas, mesasLibres and ObtenerMesas capture generacion as it
        // stands, so when called from this callback they join this load.
        final int gen = ++generacion;
        StringRequest solicitud = new StringRequest(Request.Method.POST, "https://www.pos-backend.example/wbs/ObtenerBMM2.php", response -> {
            // Stale answer: a newer load has started, so this one neither sets bmm nor starts a
            // table request.
            if (gen != generacion) return;
            try {
                JSONObject respuestaJSON = new JSONObject(response);
                JSONArray jsonArray = respuestaJSON.getJSONArray("Negocio");

                // With several Negocio entries, the last one whose BMM is 0 or 1 decides. optInt
                // gives 0 when BMM is missing or not numeric, which selects false.
                for (int i = 0; i <jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    int bmmi=jsonObject.optInt("BMM");
                    switch (bmmi){
                        case 0:
                            bmm=false;
                            break;
                        case 1:
                            bmm=true;
                            break;
                    }
                }

            } catch (Exception e) {
                // After a parse failure the refresh indicator stops, but the branch below still
                // runs with bmm as earlier loads left it.
                refresh.setRefreshing(false);
                Log.d("Error.Response", String.valueOf(e));
                System.out.println("Error.Response, "+e);
            }

            // Con BMM se muestran las mesas ocupadas del usuario y luego las libres
            if(bmm){
                mesasOcupadas();
            }else{
                ObtenerMesas();
            }

        }, error -> {
            // A failed BMM request starts no table request, so mesas stays empty for this load.
            refresh.setRefreshing(false);
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, "+ error);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                // This endpoint takes the key BaseDatos; the other endpoints here send basedatos.
                parametros.put("BaseDatos", basedatos);
                parametros.put("usuario", usuario);

                return parametros;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(solicitud);

    }

    /**
     * Appends the area's free tables after any already in mesas and ends the BMM chain. It updates
     * the grid and stops the refresh indicator, and when mesas ends up non-empty it clears
     * fragmentpedidos.bndActualizar.
     */
    public void mesasLibres(){

        // Reads generacion without incrementing it, so the request stays in the load that
        // mesasOcupadas belongs to.
        final int gen = generacion;
        StringRequest solicitud = new StringRequest(Request.Method.POST, "https://www.pos-backend.example/wbs/ObtenerMesasLibres.php", response -> {
            if (gen != generacion) return;
            try {
                JSONObject respuestaJSON = new JSONObject(response);
                JSONArray jsonArray = respuestaJSON.getJSONArray("Mesas");

                for (int i = 0; i <jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    // Uses the three-argument Mesas constructor, so unlike ObtenerMesas it passes
                    // no first-order time or Impreso value.
                    mesas.add(new Mesas(jsonObject.optInt("Mesa"),jsonObject.optInt("Estado"),jsonObject.optString("Descripcion")));

                }
            } catch (Exception ignored) {
            }

            // Reached even after a parse failure; entries added before the failing one stay in the
            // list.
            adaptador.notifyDataSetChanged();

            if(mesas.isEmpty()) {
                Toast.makeText(activity, "No hay mesas en esa área", Toast.LENGTH_SHORT).show();

            }else{
                ActivityCrearComanda.fragmentpedidos.bndActualizar =false;
            }

            refresh.setRefreshing(false);


        }, error -> {
            // The error path runs the same closing steps as success, plus a toast with the error.
            // It does not compare generations.
            adaptador.notifyDataSetChanged();

            if(mesas.isEmpty()) {
                Toast.makeText(activity, "No hay mesas en esa área", Toast.LENGTH_SHORT).show();

            }else{
                ActivityCrearComanda.fragmentpedidos.bndActualizar =false;
            }

            refresh.setRefreshing(false);
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, "+String.valueOf(error));
            Toast.makeText(activity, String.valueOf(error), Toast.LENGTH_SHORT).show();

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("basedatos", basedatos);
                // getParams runs when Volley builds the request body, so the area is read from the
                // spinner at that moment. It needs idareas to hold an entry at the selected
                // position.
                parametros.put("area", idareas.get(spin.getSelectedItemPosition()));

                return parametros;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(solicitud);

    }

    /**
     * Adds only those tables of the area whose Usuario equals this fragment's usuario. It then
     * calls mesasLibres on success and on error alike, so the user's occupied tables always come
     * before the free ones.
     */
    public void mesasOcupadas(){
        final int gen = generacion;
        StringRequest solicitud = new StringRequest(Request.Method.POST, "https://www.pos-backend.example/wbs/Obtener_Mesas_Ocupadas_Mesero.php", response -> {
            if (gen != generacion) return;
            try {
                JSONObject respuestaJSON = new JSONObject(response);
                JSONArray jsonArray = respuestaJSON.getJSONArray("Mesas");

                for (int i = 0; i <jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    // The comparison is exact and case-sensitive; with usuario null it is false
                    // for every entry.
                    if(jsonObject.optString("Usuario").equals(usuario)){
                        mesas.add(new Mesas(jsonObject.optInt("Mesa"),jsonObject.optInt("Estado"),jsonObject.optString("Descripcion")));

                    }

                }
            } catch (Exception e) {
                Log.d("Error.Response", String.valueOf(e));
                System.out.println("Error.Response, "+e);
            }
            mesasLibres();

        }, error -> {
            mesasLibres();
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, "+String.valueOf(error));
            Toast.makeText(activity, String.valueOf(error), Toast.LENGTH_SHORT).show();

        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("basedatos", basedatos);
                parametros.put("area",idareas.get(spin.getSelectedItemPosition()));
                return parametros;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(solicitud);
    }

    /**
     * Fills idareas and nombAreas in parallel from the Areas array. A null Area or Descripcion
     * becomes an empty string, so both lists keep the same length.
     */
    private void ObtenerAreas() {
        // Both lists are cleared before the request, so the spinner's backing list is empty until
        // the answer arrives.
        idareas.clear();
        nombAreas.clear();
        StringRequest solicitud = new StringRequest(Request.Method.POST, "https://www.pos-backend.example/wbs/ObtenerAreas2.php", response -> {
            try {
                JSONObject respuestaJSON = new JSONObject(response);
                JSONArray jsonArray = respuestaJSON.getJSONArray("Areas");

                for (int i = 0; i <jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    idareas.add(jsonObject.isNull("Area")?"":jsonObject.optString("Area"));
                    nombAreas.add(jsonObject.isNull("Descripcion")?"":jsonObject.optString("Descripcion"));

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Installing the adapter lets the spinner select an area, which starts the first
            // cargarBMM. With no areas the spinner is emptied and no tables are loaded.
            if (idareas.isEmpty()) {
                spin.setAdapter(null);
                Toast.makeText(activity, "Ocurrio un error", Toast.LENGTH_SHORT).show();
            } else {
                spin.setAdapter(adapterspinner);
            }

        }, error -> {
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("basedatos",basedatos);
                return parametros;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(solicitud);

    }

    /**
     * Used when BMM is off. It appends every table the backend returns for the area, adds the
     * first-order time for tables whose Estado is 1, and shows the result.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void ObtenerMesas() {
        final int gen = generacion;
        StringRequest solicitud = new StringRequest(Request.Method.POST, "https://www.pos-backend.example/wbs/ObtenerMesas2.php", response -> {
            if (gen != generacion) return;

            String time="";
            try {
                JSONObject respuestaJSON = new JSONObject(response);
                JSONArray jsonArray = respuestaJSON.getJSONArray("Mesas");


                for (int i = 0; i <jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    int estado =jsonObject.isNull("Estado")?0:jsonObject.optInt("Estado");
                    String t1="";

                    // Only Estado 1 gets a time. Every other entry gets an empty string, which
                    // also clears time carried over from the previous entry.
                    if(estado==1){
                        time=jsonObject.isNull("PrimeraComanda")?"":jsonObject.optString("PrimeraComanda");

                        // Convierte la fecha de la primera comanda a hora HH:mm
                        try {
                            // PrimeraComanda is itself JSON text whose date field holds yyyy-MM-dd
                            // HH:mm:ss; a value ending in 14:05:33 becomes 14:05. If parsing
                            // fails, time keeps the raw PrimeraComanda text, or an empty string
                            // when that was null.
                            JSONObject fechaJSON =new  JSONObject(time);
                            t1=fechaJSON.optString("date");
                            SimpleDateFormat entrada = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                            Date instance = entrada.parse(t1);
                            SimpleDateFormat salida = new SimpleDateFormat("HH:mm", Locale.US);
                            time=salida.format(instance);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    } else {
                        time="";
                    }


                    // Mesa and Estado default to 0 and Descripcion to an empty string when null.
                    // Impreso uses optInt, which gives 0 when it is missing.
                    mesas.add(new Mesas(jsonObject.isNull("Mesa")?0:jsonObject.optInt("Mesa"),
                            jsonObject.isNull("Estado")?0:jsonObject.optInt("Estado"),
                            jsonObject.isNull("Descripcion")?"":jsonObject.optString("Descripcion"),time+"",false,0,jsonObject.optInt("Impreso")));

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

                // Runs even after a JSON failure, so the grid shows whatever entries were added
                // before it.
                refresh.setRefreshing(false);
                adaptador.notifyDataSetChanged();

            if(mesas.isEmpty()) {
                Toast.makeText(activity, "No hay mesas en esa área", Toast.LENGTH_SHORT).show();

            }else{
                ActivityCrearComanda.fragmentpedidos.bndActualizar =false;
            }


        }, error -> {
                // On error there is no toast, bndActualizar is left unchanged and no generation
                // check is made.
                refresh.setRefreshing(false);
                adaptador.notifyDataSetChanged();

        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("basedatos", basedatos);
                parametros.put("area",idareas.get(spin.getSelectedItemPosition()));



                return parametros;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(solicitud);
    }

}
