/*
 * Shows the restaurant's ingredients in a list and opens a dialog to add or edit one. Measure
 * units load first, and only when at least one unit arrives does the ingredient request start.
 * Each ingredient row then gets its unit name from the parallel lists idMedidas/nombresMedidas. It
 * gets its classification name from the static list that ClasificacionFragment fills, so
 * ingredient rows show names only if that list is already loaded. The dialog receives this
 * fragment as its listener, and refrescarlista reloads the list with a progress dialog.
 */
package com.selnebex.adminpos.ApartadoConfigurarRestaurante.AgregarIngredientes;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the row-tap listener of its own adapter and as the listener of the ingredient dialog it
 * opens.
 */
public class AgregarIngredientesFragment extends Fragment implements AdaptadorIngredientes.Ingredienteslistener, DialogIngredientes.DialogIngredientes_Listener {

    private RecyclerView listaIngredientes;
    /**
     * Backing list of adaptadorIngredientes, the same object passed to it in Init; every load
     * clears it and refills it from the response.
     */
    private ArrayList<ModeloIngredientes2> modelolistaIngredientes;
    private Activity activity;
    private FloatingActionButton add;
    private String usuario, basedatos, searchText;
    /**
     * idMedidas and nombresMedidas are parallel: entry i of one matches entry i of the other,
     * because both are cleared and appended together in ObtenerUnidadesMedidaIngredientes.
     */
    private final ArrayList<String> idMedidas = new ArrayList<>();
    private final ArrayList<String> nombresMedidas = new ArrayList<>();
    private SwipeRefreshLayout refresh;
    private Button btns;
    /**
     * Starts false and is only ever set to true, so the reload for missing classifications happens
     * at most once per fragment instance.
     */
    private boolean reintentoClasificaciones;
    /**
     * Static, so it holds the adapter built by the most recent Init; each new view replaces it.
     */
    public static AdaptadorIngredientes adaptadorIngredientes;
    public static ArrayList<ModeloIngredientes2> Ingredientes=new ArrayList<>();
    public static ViewPager pager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ingredientes, container, false);

        Init(view);
        // The swipe spinner is stopped at once, so only the progress dialog shown by
        // refrescarlista marks the load.
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refrescarlista("");
                refresh.setRefreshing(false);
            }
        });
        return view;
    }

    private void Init(View view) {

        // The host activity's intent must carry extras with "usuario" and "basedatos"; getExtras()
        // returns null when the intent has none.
        usuario = getActivity().getIntent().getExtras().getString("usuario");
        basedatos = getActivity().getIntent().getExtras().getString("basedatos");
        listaIngredientes = view.findViewById(R.id.listaIngredientes);
        listaIngredientes.setLayoutManager(new LinearLayoutManager(requireContext()));
        modelolistaIngredientes = new ArrayList<>();
        activity = getActivity();
        add = view.findViewById(R.id.agregarIngrediente);
        refresh = view.findViewById(R.id.refresh);
        // The adapter wraps modelolistaIngredientes itself, so adding to or clearing that list and
        // then calling notifyDataSetChanged updates the view.
        adaptadorIngredientes = new AdaptadorIngredientes(modelolistaIngredientes, getContext(), this);
        listaIngredientes.setAdapter(adaptadorIngredientes);

        add.setOnClickListener(view1 -> {
            // Opens the dialog with "0" and empty placeholder values. It also passes this
            // fragment's unit lists and the classification list shared by ClasificacionFragment.
            DialogIngredientes dialog = new DialogIngredientes("0", "0","0","","0", "", "","1","1",usuario,basedatos,"",idMedidas,nombresMedidas,ClasificacionFragment.listaClasificaiones,"","0");
            dialog.setDialogIngredientesListener(this);
            dialog.show(requireActivity().getSupportFragmentManager(),"dialog Agregar Menu");

        });

        // Ingredients are not requested here: the unit response calls refrescarlista, so unit
        // names are always available before rows are built.
        ObtenerUnidadesMedidaIngredientes();
    }


    private void finish() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public void ObtenerWebServiceIngredientes() {
        // Cleared before sending, so the list holds no rows until the response fills it again. The
        // adapter is told at once, so no row is left that points past the emptied list.
        modelolistaIngredientes.clear();
        adaptadorIngredientes.notifyDataSetChanged();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-server.example/wbs/Obtener_Ingredientes2.php",
                response -> {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        JSONArray array = jsonObj.getJSONArray("Ingredientes");
                        int posicion;
                        // For each returned ingredient, the unit and classification names are
                        // resolved and one ModeloIngredientes2 row is appended.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            posicion = 0;
                            // Linear search for the unit; posicion stays 0 on no match. Example:
                            // idMedidas ["3","7"] and UnidadMedida "7" give posicion 1, so the
                            // name is nombresMedidas.get(1). If the unit lists are empty,
                            // nombresMedidas.get(0) below throws IndexOutOfBoundsException.
                            for (int pos = 0; pos < idMedidas.size(); pos++) {
                                if (idMedidas.get(pos).equals(jsonObject.getString("UnidadMedida"))) {
                                    posicion = pos;
                                    break;
                                }
                            }
                            String idClasificacion = jsonObject.getString("Clasificacion");
                            String ClasificacionNombre = "";
                            // The name stays "" when no classification has that ID, including when
                            // the shared list has not been loaded yet.
                            for (int nCla=0; nCla < ClasificacionFragment.listaClasificaiones.size(); nCla++)
                            {
                                if(ClasificacionFragment.listaClasificaiones.get(nCla).getID().equals(idClasificacion))
                                {
                                    ClasificacionNombre=ClasificacionFragment.listaClasificaiones.get(nCla).getDescripcion();
                                    break;
                                }
                            }
                            modelolistaIngredientes.add(new ModeloIngredientes2
                                    (jsonObject.getString("ID"),
                                            jsonObject.getString("Descripcion"),
                                            jsonObject.getString("TipoIngrediente"),
                                            jsonObject.getString("Activo"),
                                            jsonObject.getString("Inventariar"),
                                            jsonObject.getString("UnidadMedida"),
                                            jsonObject.getString("Fecha"),
                                            jsonObject.getString("Existencia"),
                                            quitarceros(jsonObject.getString("Costo")),
                                            jsonObject.getString("Clasificacion"),
                                            jsonObject.getString("BaseDatos"),
                                            nombresMedidas.get(posicion),
                                            ClasificacionNombre,
                                            jsonObject.getString("ExistenciaMinima")));

                        }
                        // Sin clasificaciones cargadas no se pueden resolver los nombres; se vuelve a pedir una vez
                        if(ClasificacionFragment.listaClasificaiones.isEmpty() && !reintentoClasificaciones)
                        {
                            // The flag is set before the call, so the second response cannot
                            // trigger a third request. The nested call clears the rows just added
                            // and sends a new request whose response fills the list again.
                            reintentoClasificaciones = true;
                            ObtenerWebServiceIngredientes();
                        }

                    } catch (JSONException e) {
                        DialogUtils.dismissProgressDialog(activity);
                        Log.e("ObtenerWebServiceIngredientes: ", e.toString());
                        Toast.makeText(getActivity(), "Error en ObtenerWebServiceIngredientes", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();

                    }
                    // Runs after both a full parse and a parse failure, so the progress dialog is
                    // always dismissed on a response.
                    DialogUtils.dismissProgressDialog(activity);
                    adaptadorIngredientes.notifyDataSetChanged();
                },
                error -> {
                    Log.e("ObtenerWebServiceIngredientes: ", error.toString());
                    DialogUtils.dismissProgressDialog(activity);
                    Toast.makeText(getActivity(), "Error en ObtenerWebServiceIngredientes", Toast.LENGTH_SHORT).show();
                    // The network error path leaves the list empty, since it was cleared before
                    // sending.
                    refresh.setRefreshing(false);

                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Only the database name is sent; the server decides which ingredients belong to
                // it.
                params.put("basedatos", basedatos);
                return params;
            }
        };

        // Agrega la solicitud a la cola de solicitudes
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Same row building as ObtenerWebServiceIngredientes, but it sends the search text and has no
     * classification retry. It also reports how many rows were found.
     */
    public void ObtenerWebServiceIngredientesBusqueda() {
        modelolistaIngredientes.clear();
        adaptadorIngredientes.notifyDataSetChanged();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-server.example/wbs/BuscarIngredientes.php",
                response -> {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        JSONArray array = jsonObj.getJSONArray("Ingredientes");
                        int posicion;
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            posicion = 0;
                            for (int pos = 0; pos < idMedidas.size(); pos++) {
                                if (idMedidas.get(pos).equals(jsonObject.getString("UnidadMedida"))) {
                                    posicion = pos;
                                    break;
                                }
                            }
                            String ClasificacionNombre = "";
                            for (int nCla=0; nCla < ClasificacionFragment.listaClasificaiones.size(); nCla++)
                            {
                                if(ClasificacionFragment.listaClasificaiones.get(nCla).getID().equals(jsonObject.getString("Clasificacion")))
                                {
                                    ClasificacionNombre=ClasificacionFragment.listaClasificaiones.get(nCla).getDescripcion();
                                    break;
                                }
                            }
                            modelolistaIngredientes.add(new ModeloIngredientes2
                                    (jsonObject.getString("ID"),
                                            jsonObject.getString("Descripcion"),
                                            jsonObject.getString("TipoIngrediente"),
                                            jsonObject.getString("Activo"),
                                            jsonObject.getString("Inventariar"),
                                            jsonObject.getString("UnidadMedida"),
                                            jsonObject.getString("Fecha"),
                                            jsonObject.getString("Existencia"),
                                            quitarceros(jsonObject.getString("Costo")),
                                            jsonObject.getString("Clasificacion"),
                                            jsonObject.getString("BaseDatos"),
                                            nombresMedidas.get(posicion),
                                            ClasificacionNombre,
                                            jsonObject.getString("ExistenciaMinima")));
                        }

                    } catch (JSONException e) {
                        DialogUtils.dismissProgressDialog(activity);
                        Log.e("ObtenerWebServiceIngredientes: ", e.toString());
                        e.printStackTrace();

                    }
                    DialogUtils.dismissProgressDialog(activity);

                    adaptadorIngredientes.notifyDataSetChanged();
                    // The count includes rows added before any parse failure, and is 0 when the
                    // list stayed empty.
                    Toast.makeText(getActivity(), "Se encontraron "+modelolistaIngredientes.size()+" resultados", Toast.LENGTH_SHORT).show();
                },
                error -> {
                    DialogUtils.dismissProgressDialog(activity);
                    refresh.setRefreshing(false);
                }) {
            @Override
            protected Map<String, String> getParams() {
                // The search text is read inside getParams, so it is the text in the activity's
                // search box when Volley asks for the body. The host activity must be an
                // ActivityAgregarIngredientes or the cast fails.
                searchText = ((ActivityAgregarIngredientes)requireActivity()).getTxtBuscarText();
                Map<String, String> params = new HashMap<>();
                params.put("basedatos", basedatos);
                params.put("DescripcionBusqueda", searchText);
                return params;

            }
        };

        // Agrega la solicitud a la cola de solicitudes
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }


    /**
     * Both parallel lists are cleared together so their indexes stay matched.
     */
    private void ObtenerUnidadesMedidaIngredientes() {
        idMedidas.clear();
        nombresMedidas.clear();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-server.example/wbs/ObtenerUnidadesMedidaIngredientes.php",
                response -> {
                    try {
                        JSONObject jsonObj = new JSONObject(response);

                        JSONArray array = jsonObj.getJSONArray("Medidas");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            idMedidas.add(jsonObject.getString("ID"));
                            nombresMedidas.add(jsonObject.getString("Nombre"));
                        }

                    } catch (JSONException e) {
                        DialogUtils.dismissProgressDialog(activity);
                        Log.e("ObtenerUnidadesMedidaIngredientes: ", e.toString());
                        Toast.makeText(activity, "Error en ObtenerUnidadesMedidaIngredientes", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();

                    }

                    DialogUtils.dismissProgressDialog(activity);
                    // An empty unit list, whether from a parse error or an empty "Medidas" array,
                    // shows only a message and leaves ingredients unloaded. Otherwise
                    // refrescarlista("") starts the ingredient load without a toast.
                    if (nombresMedidas.isEmpty())
                        Toast.makeText(activity, "Error de conexión con los datos", Toast.LENGTH_SHORT).show();
                    else
                        refrescarlista("");

                },
                error -> {
                    Log.e("ObtenerUnidadesMedidaIngredientes: ", error.toString());
                    Toast.makeText(activity, "Error en ObtenerUnidadesMedidaIngredientes", Toast.LENGTH_SHORT).show();
                    DialogUtils.dismissProgressDialog(activity);
                }) {
            @Override
            protected Map<String, String> getParams() {

                // The units request carries no parameters.
                return new HashMap<>();
            }
        };

        // Agrega la solicitud a la cola de solicitudes
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Parses the cost as a double and formats it with two decimals. For example, "12.5" becomes
     * "12.50" and "3.456" becomes "3.46". String.format uses the device's default locale, so the
     * separator may be a comma, and parseDouble throws NumberFormatException on non-numeric text.
     */
    private String quitarceros(String costo) {
        double CantidadDouble = Double.parseDouble(costo);
        return String.format("%.2f", CantidadDouble);
    }


    /**
     * Opens the edit dialog prefilled from the tapped row, with its unit name looked up again from
     * the parallel lists.
     */
    @Override
    public void IngredientesClick(int position) {
        // Finds the unit index by comparing each entry of idMedidas with the row's
        // getUnidadMedida(). With no match it falls back to index 0.
        int posicion = 0;
        // The loop is bounded by nombresMedidas but indexes idMedidas, which works because both
        // lists always have the same size.
        for (int pos = 0; pos < nombresMedidas.size(); pos++) {
            if (idMedidas.get(pos).equals(modelolistaIngredientes.get(position).getUnidadMedida())) {
                posicion = pos;
                break;
            }
        }

        // Arguments follow the dialog constructor's order: ID, Clasificacion, Existencia, Costo,
        // UnidadMedida, then the rest. This differs from the order in which ModeloIngredientes2
        // rows are built.
        DialogIngredientes dialog = new DialogIngredientes(modelolistaIngredientes.get(position).getID(),
                modelolistaIngredientes.get(position).getClasificacion(),
                modelolistaIngredientes.get(position).getExistencia(),
                modelolistaIngredientes.get(position).getCosto(),
                modelolistaIngredientes.get(position).getUnidadMedida(),
                modelolistaIngredientes.get(position).getDescripcion(),
                modelolistaIngredientes.get(position).getFecha(),
                modelolistaIngredientes.get(position).getActivo(),
                modelolistaIngredientes.get(position).getInventariar(),
                usuario,
                basedatos,
                nombresMedidas.get(posicion),
                idMedidas,
                nombresMedidas,
                ClasificacionFragment.listaClasificaiones,
                modelolistaIngredientes.get(position).getExistenciaMinima(),
                modelolistaIngredientes.get(position).getTipoIngrediente());


        dialog.setDialogIngredientesListener(this);
        dialog.show(requireActivity().getSupportFragmentManager(),"");
    }

    /**
     * An empty message skips the toast. Any call shows the progress dialog and reloads the whole
     * list, which the response handler later dismisses.
     */
    @Override
    public void refrescarlista(String mensaje) {
        if (!mensaje.isEmpty()) {
            Toast.makeText(getContext(), mensaje, Toast.LENGTH_SHORT).show();
        }
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        ObtenerWebServiceIngredientes();

    }


}
