/*
 * Sets up the ingredients part of a product form. A spinner with three product types decides
 * whether the add button, the modifiers quantity field and the list title are visible, and the add
 * button opens DialogAgregarReceta with this fragment handed over as its listener.
 * ObtenerWebServiceIngredientes posts basedatos and turns each returned ingredient into a
 * ModeloIngredientes2. It resolves the unit name through the parallel idMedidas and nombresMedidas
 * lists and the classification description through the shared listaClasificaiones. The progress
 * dialog is dismissed when the reply or error arrives.
 */
package com.selnebex.adminpos.ApartadoRegistro.Productos.New_Productos;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.ApartadoConfigurarRestaurante.AgregarIngredientes.ModeloClasificaciones;
import com.selnebex.adminpos.ApartadoConfigurarRestaurante.AgregarIngredientes.ModeloIngredientes2;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.Herramientas;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IngredientesProductosNew extends Fragment implements DialogAgregarReceta.DialogAgregarReceta_Listener {

    private Spinner spinnerTipoProducto;
    private EditText ETCantidadModificadores;
    private TextView TVTituloRecycler;

    private String basedatos;
    private Activity activity;
    private FloatingActionButton add;
    private RecyclerView carrito;
    private ArrayAdapter<String> adapspinner;

    private final ArrayList<CarritoRecetas> carritoRecetas = new ArrayList<>();
    /**
     * Static, so every instance shares it. A classification ID not found here gives the ingredient
     * an empty description.
     */
    public static ArrayList<ModeloClasificaciones> listaClasificaiones = new ArrayList<>();

    /**
     * idMedidas and nombresMedidas are parallel lists: the index of a unit ID in idMedidas gives
     * its name in nombresMedidas. An unmatched unit falls back to index 0, and a unit with no
     * name in nombresMedidas gets an empty name.
     */
    private final ArrayList<String> idMedidas = new ArrayList<>();
    private final ArrayList<String> nombresMedidas = new ArrayList<>();
    /**
     * Parallel to tipoProductoDescripcion: each spinner position has the same index here, and the
     * IDs 0, 1 and 2 equal those positions.
     */
    private final ArrayList<String> tipoProductoId = new ArrayList<>();
    private final ArrayList<String> tipoProductoDescripcion = new ArrayList<>();

    private final ArrayList<ModeloIngredientes2> modelolistaIngredientes = new ArrayList<>();


    /**
     * Android recreates fragments through this constructor, in which case basedatos stays null.
     */
    public IngredientesProductosNew() {
        // Required empty public constructor
    }

    public IngredientesProductosNew(String basedatos) {
        this.basedatos = basedatos;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_ingredientes_productos_new, container, false);

        activity = getActivity();

        add = rootView.findViewById(R.id.agregarIngrediente);

        // The order of these three pairs fixes spinner positions 0, 1 and 2, which the selection
        // switch below depends on. Both lists must receive their entries in step.
        tipoProductoDescripcion.add("Establecido");
        tipoProductoId.add("0");

        tipoProductoDescripcion.add("Recetario");
        tipoProductoId.add("1");

        tipoProductoDescripcion.add("Armado");
        tipoProductoId.add("2");

        spinnerTipoProducto = rootView.findViewById(R.id.clasificaciones);
        carrito = rootView.findViewById(R.id.listaRecetas);
        carrito.setLayoutManager(new LinearLayoutManager(getActivity()));


        ETCantidadModificadores = rootView.findViewById(R.id.ETCantidadModificadores);
        TVTituloRecycler = rootView.findViewById(R.id.TVTituloRecycler);


        adapspinner = new ArrayAdapter<>(activity, R.layout.spinner_new_adap, tipoProductoDescripcion);
        spinnerTipoProducto.setAdapter(adapspinner);


        // A new dialog is made on each tap and shown through the activity's fragment manager
        // rather than this fragment's child manager.
        add.setOnClickListener(view -> {
            DialogAgregarReceta mDialog = new DialogAgregarReceta();
            mDialog.setDialogAgregarReceta(IngredientesProductosNew.this);
            mDialog.show(requireActivity().getSupportFragmentManager(), "dialog Agregar Menu");
        });


        spinnerTipoProducto.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long identificador) {

                // Establecido hides all three extras. Recetario shows the button and title but not
                // the modifier count. Armado shows all three and sets the list title.
                switch (pos){
                    //Establecido
                    case 0:

                        add.setVisibility(View.GONE);
                        ETCantidadModificadores.setVisibility(View.GONE);
                        TVTituloRecycler.setVisibility(View.GONE);

                        break;
                    //Recetario
                    case 1:
                        add.setVisibility(View.VISIBLE);
                        TVTituloRecycler.setVisibility(View.VISIBLE);
                        ETCantidadModificadores.setVisibility(View.GONE);
                        break;
                    //Armado
                    case 2:
                        add.setVisibility(View.VISIBLE);
                        ETCantidadModificadores.setVisibility(View.VISIBLE);
                        TVTituloRecycler.setVisibility(View.VISIBLE);
                        TVTituloRecycler.setText("Modificadores");
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                Toast.makeText(activity, "No seleccionaste nada", Toast.LENGTH_SHORT).show();
            }
        });


        // Empties the recipe list each time the view is built, so a recreated view starts with no
        // entries.
        carritoRecetas.clear();
        return rootView;
    }


    /**
     * The ingredient list is cleared at call time and filled when the reply arrives. idMedidas,
     * nombresMedidas and listaClasificaiones are read while parsing, so they must already hold
     * their data for names and descriptions to resolve.
     */
    public void ObtenerWebServiceIngredientes(){
        modelolistaIngredientes.clear();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servidor.example/wbs/Obtener_Ingredientes2.php",
                response -> {

                    try {
                        JSONObject object = new JSONObject(response);

                        JSONArray responseArray = object.getJSONArray("Ingredientes");
                        for (int i = 0; i < responseArray.length(); i++) {
                            JSONObject datos = responseArray.getJSONObject(i);
                            // Position of the ingredient's unit of measure, 0 if not found
                            int medidaPos = 0;
                            // The first matching ID wins. For example, with idMedidas ["3","7"]
                            // and UnidadMedida "7", medidaPos becomes 1 and nombresMedidas.get(1)
                            // supplies the name.
                            for (int posicion = 0; posicion < idMedidas.size(); posicion++) {
                                if(idMedidas.get(posicion).equals(datos.getString("UnidadMedida"))){
                                    medidaPos = posicion;
                                    break;
                                }
                            }

                            String clasificacionPadre = datos.getString("Clasificacion");
                            String tipoClasificacionP = "";

                            // Linear search by ID; the first match supplies the description.
                            for (int clasificacionPos = 0; clasificacionPos < listaClasificaiones.size(); clasificacionPos++) {
                                if(listaClasificaiones.get(clasificacionPos).getID().equals(clasificacionPadre)){
                                    tipoClasificacionP = listaClasificaiones.get(clasificacionPos).getDescripcion();
                                    break;
                                }
                            }



                            // Costo goes through Herramientas.StringFormatterNumber, and every
                            // other field is stored as received. A missing key throws
                            // JSONException and ends the loop.
                            modelolistaIngredientes.add(new ModeloIngredientes2(
                                    datos.getString("ID"), datos.getString("Descripcion"),
                                    datos.getString("TipoIngrediente"),
                                    datos.getString("Activo"), datos.getString("Inventariar"),
                                    datos.getString("UnidadMedida"), datos.getString("Fecha"),
                                    datos.getString("Existencia"),
                                    Herramientas.StringFormatterNumber(datos.getString("Costo")),
                                    datos.getString("Clasificacion"), datos.getString("BaseDatos"),
                                    medidaPos < nombresMedidas.size() ? nombresMedidas.get(medidaPos) : "",tipoClasificacionP,datos.getString("ExistenciaMinima")));
                        }

                        // When no classifications are loaded, the whole request is issued again,
                        // which clears and rebuilds modelolistaIngredientes.
                        if(listaClasificaiones.isEmpty()){
                            ObtenerWebServiceIngredientes();
                        }


                    } catch (JSONException e) {
                        DialogUtils.dismissProgressDialog(activity);
                        Log.e("ObtenerWebServiceIngredientes: ", e.toString());
                        Toast.makeText(activity, "Error en ObtenerWebServiceIngredientes", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    // Runs after both the normal path and the JSON error path, so the progress
                    // dialog is dismissed either way. On a parse error it is dismissed twice.
                    DialogUtils.dismissProgressDialog(activity);

                }, error -> {
            // A network or server error leaves the list empty, because it was cleared when the
            // call was made.
            Log.e("ObtenerWebServiceIngredientes: ", error.toString());
            DialogUtils.dismissProgressDialog(activity);
            Toast.makeText(activity, "Error en ObtenerWebServiceIngredientes", Toast.LENGTH_SHORT).show();
        }){
            // The database name given to the constructor is the only form field sent.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("basedatos", basedatos);
                return params;
            }

        };
        // activity is assigned in onCreateView, so this method needs the view to have been created
        // first.
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }


    @Override
    public void agregarReceta(int pos, String Cantidad, int tipo, int posTipoProducto){
    }

}
