/*
 * Loads, edits and saves the single stored address for the database named in the hosting
 * activity's intent. The order of calls is fixed. CargarEstado fills the state spinner, and
 * selecting a state calls cargarCiudades for that state's cities. cargarCiudades then calls
 * cargarUbicacion, which fills the fields and selects the stored state and city. Saving goes
 * through insertarUbicacion, and the active/inactive button goes through cambiarEstado. Both then
 * reload the location so the screen shows the server's result. All requests are asynchronous
 * Volley string requests, so shared fields are written in response callbacks in whatever order the
 * responses arrive.
 */
package com.selnebex.adminpos.ApartadoMiPaginaWeb.Fragments_Mi_Pagina_WEB;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Models.MiUbicacion;
import com.selnebex.adminpos.Utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_Tab3_Mi_Pagina_Web extends Fragment implements View.OnClickListener
{
    private EditText Direccion, Numero, Colonia, CP, URL;
    private Spinner Estado, Ciudad;
    private Button activo;
    /**
     * Estados and estadosId are parallel lists, as are ciudades and ciudadesId. Index i in a
     * spinner maps to the id at index i. Both lists of a pair must always be rebuilt together.
     */
    private ArrayList<String> Estados;
    private ArrayList<String> ciudades;
    private final ArrayList<String> estadosId=new ArrayList<>();
    private final ArrayList<String> ciudadesId=new ArrayList<>();
    private Activity activity;
    private String BaseDatos;

    /**
     * Holds the loaded record, or null when no record has been loaded. Null makes a save insert a
     * new row with id "0". Otherwise the save reuses this record's id and active flag.
     */
    private MiUbicacion direccion = null;
    private ArrayAdapter<String> Adapter = null;
    /**
     * Set when the stored state is not at spinner index 0. Changing the state selection then fires
     * a new city load, and that load must select the stored city.
     */
    private boolean ban = false;
    /**
     * Set by pull-to-refresh so the next city load discards the cached record and fetches the
     * location again.
     */
    private boolean res = false;
    private SwipeRefreshLayout swip_refresh;

    public Fragment_Tab3_Mi_Pagina_Web() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view=inflater.inflate(R.layout.fragment__tab3__mi__pagina__web, container, false);
        activity = getActivity();

        Init(view);
        CargarEstado();

        return view;
    }

    private void Init(View view)
    {
        // Requires the launching intent to carry extras with "basedatos". This value is sent with
        // every location load and save.
        BaseDatos = getActivity().getIntent().getExtras().getString("basedatos");

        Direccion = view.findViewById(R.id.calle_Pagina_Web);
        Numero = view.findViewById(R.id.numero_Pagina_Web);
        Colonia = view.findViewById(R.id.colonia_Pagina_Web);
        CP = view.findViewById(R.id.cp_Pagina_Web);
        URL = view.findViewById(R.id.URL_Pagina_Web);
        Estado = view.findViewById(R.id.estado_Mi_Pagina);
        Ciudad = view.findViewById(R.id.ciudad_Mi_Pagina);
        Button GuardarInfoMiPag = view.findViewById(R.id.GuardarInfoMiPag);
        activo = view.findViewById(R.id.activo);

        GuardarInfoMiPag.setOnClickListener(this);
        activo.setOnClickListener(this);

        Estado.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id)
            {
                // Each state selection reloads the city list for that state's id, taken from the
                // parallel estadosId list.
                cargarCiudades(estadosId.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // The map-link example appears as a hint only while the field has focus.
        URL.setOnFocusChangeListener((view1, hasFocus) ->
        {
            if(hasFocus)
            {
                URL.setHint("https://www.google.com.mx/maps/");
            }
            else
            {
                URL.setHint("");
            }
        });

        swip_refresh = view.findViewById(R.id.Swipe_Refresh);

        // The refresh indicator is cleared later, by cargarCiudades' response or by a request
        // error, not here.
        swip_refresh.setOnRefreshListener(() ->
        {
            res = true;
            swip_refresh.setRefreshing(true);
            CargarEstado();
        } );
    }

    public void CargarEstado()
    {
        String urlServicio = "https://www.servidor.example/wbs/obtener_estado_nombre.php?id_pais=1";

        // Cleared when the request is sent, not when the response arrives. Until the response
        // arrives, onClick refuses to save because estadosId is empty.
        estadosId.clear();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, urlServicio,
                response ->
                {
                    try
                    {
                        JSONArray arrayRespuesta = new JSONObject(response).getJSONArray("Estados");

                        JSONObject jsonObject;
                        Estados = new ArrayList<>();

                        for(int i=0;i<arrayRespuesta.length();i++)
                        {
                            jsonObject = arrayRespuesta.getJSONObject(i);

                            Estados.add(jsonObject.getString("Nombre"));
                            // Name and id are appended in the same step so the spinner positions
                            // and the ids stay aligned.
                            estadosId.add(jsonObject.getString("ID"));
                        }

                        Adapter = new ArrayAdapter<>(
                                getContext(),
                                R.layout.spinner_new_adap,
                                Estados
                        );

                        // A new adapter resets the spinner selection. The city load that follows
                        // is driven by the selection listener.
                        Estado.setAdapter(Adapter);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }, error ->
        {
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, "+ error);

            swip_refresh.setRefreshing(false);
        }
        );
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    public void cargarCiudades(String idEstado)
    {
        String urlServicio = "https://www.servidor.example/wbs/obtener_ciudad_nombre.php?id_estado="+idEstado;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, urlServicio,
                response ->
                {
                    try
                    {
                        JSONArray arrayRespuesta = new JSONObject(response).getJSONArray("Ciudad");

                        JSONObject jsonObject;
                        ciudades = new ArrayList<>();
                        // The ids are cleared only after a successful response. A failed request
                        // leaves the previous state's cities in place.
                        ciudadesId.clear();

                        for(int i=0;i<arrayRespuesta.length();i++)
                        {
                            jsonObject = arrayRespuesta.getJSONObject(i);

                            ciudades.add(jsonObject.getString("Nombre"));
                            ciudadesId.add(jsonObject.getString("ID"));
                        }

                        Adapter = new ArrayAdapter<>(
                                getContext(),
                                R.layout.spinner_new_adap,
                                ciudades
                        );

                        Ciudad.setAdapter(Adapter);

                        // Handles the case where cargarUbicacion chose a non-first state. The
                        // stored city can only be selected once that state's cities have arrived.
                        // For example, a stored idCiudad of 57 at position 3 of ciudadesId selects
                        // item 3.
                        if(ban)
                        {
                            for (int i = 0;i<ciudadesId.size();i++)
                            {
                                int comparar = Integer.parseInt(ciudadesId.get(i));
                                if(direccion.getCiudad() == comparar)
                                {
                                    Ciudad.setSelection(i);
                                }
                            }
                        }

                        // On a refresh, the cached record is dropped so the block below fetches
                        // the location again.
                        if(res)
                        {
                            direccion = null;
                            res = false;
                        }

                        // Only fetches the location when no record is cached. Later state changes
                        // by the user therefore do not overwrite the edited fields.
                        // cargarUbicacion's response is what assigns direccion.
                        if(direccion == null)
                        {
                            cargarUbicacion(BaseDatos);
                            direccion = null;
                        }

                        // Reached after every successful city load, which ends any pull-to-refresh
                        // animation.
                        swip_refresh.setRefreshing(false);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        swip_refresh.setRefreshing(false);
                    }
                }, error ->
        {
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, "+ error);

            swip_refresh.setRefreshing(false);
        }
        );
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Posts the database name and fills the form from the response. It must run after the state
     * list is loaded, because the stored state is found by its position in estadosId.
     */
    public void cargarUbicacion(final String basedatos)
    {
        String urlServicio = "https://www.servidor.example/wbs/Obtener_Mi_Ubicacion.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlServicio,
                response ->
                {
                    try
                    {
                        JSONArray arrayRespuesta = new JSONObject(response).getJSONArray("Ubicacion");
                        JSONObject jsonObject;

                        for(int i=0;i<arrayRespuesta.length();i++)
                        {
                            jsonObject = arrayRespuesta.getJSONObject(i);
                            // If the array has several entries, the last one wins. A non-numeric
                            // or missing field throws, and the catch leaves the form unchanged.
                            direccion = new MiUbicacion(jsonObject.getInt("id"),jsonObject.getString("Calle"),jsonObject.getString("Numero"),jsonObject.getString("Colonia"),jsonObject.getInt("idCiudad"),jsonObject.getInt("idEstado"),jsonObject.getString("CP"),jsonObject.getString("Telefono"),jsonObject.getString("Link"), jsonObject.getInt("Activo"));
                        }

                        Direccion.setText(direccion.getCalle());
                        Numero.setText(direccion.getNumero());
                        Colonia.setText(direccion.getColonia());
                        CP.setText(direccion.getCp());
                        URL.setText(direccion.getLink());

                        boolean banEstado = false;

                        // The stored state's id is matched against the loaded ids, and its
                        // position becomes the spinner selection.
                        for (int i=0;i<estadosId.size();i++)
                        {
                            int comparar = Integer.parseInt(estadosId.get(i));
                            if(direccion.getEstado() == comparar)
                            {
                                Estado.setSelection(i);
                                // Selecting position 0 does not change the spinner's current item,
                                // so no new city load fires. The cities for that state are already
                                // loaded, so the city can be selected right here.
                                if(i==0)
                                {
                                    banEstado = true;
                                }
                            }
                        }

                        if(banEstado)
                        {
                            for (int i=0;i<ciudadesId.size();i++)
                            {
                                int comparar = Integer.parseInt(ciudadesId.get(i));
                                if(direccion.getCiudad() == comparar)
                                {
                                    Ciudad.setSelection(i);
                                }
                            }
                        }
                        else
                        {
                            // For any other position, the selection change triggers
                            // cargarCiudades, which picks the stored city because ban is set.
                            ban = true;
                        }

                        // The button's label shows the action it will take, so an active record
                        // (1) offers to disable. onClick reads this label back to choose the new
                        // value.
                        if(direccion.getActivo() == 1)
                        {
                            activo.setText("Inhabilitar");
                        }
                        else
                        {
                            activo.setText("Activar");
                        }

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }, error ->
        {
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, "+ error);
        }
        )
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> parametros = new HashMap<>();

                parametros.put("basedatos", basedatos);

                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Sends the record id and the new active flag (0 or 1). It then reloads so the button label
     * matches the server.
     */
    public void cambiarEstado(final int id, final int activo)
    {
        String urlServicio = "https://www.servidor.example/wbs/Estado_Mi_Ubicacion.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlServicio,
                response ->
                {
                    try
                    {
                        JSONArray rest = new JSONObject(response).getJSONArray("Ubicacion");
                        JSONObject jsonObject;

                        String mensaje = "";

                        for(int i=0;i<rest.length();i++)
                        {
                            jsonObject = rest.getJSONObject(i);
                            mensaje = jsonObject.getString("Mensaje");
                        }

                        // Shows the last "Mensaje" in the response array, or an empty toast if the
                        // array is empty.
                        Toast.makeText(getActivity(), mensaje, Toast.LENGTH_SHORT).show();

                        // With no states loaded, the full chain starting at CargarEstado is
                        // needed. Otherwise a location reload is enough to refresh the fields and
                        // the button label.
                        if(estadosId.isEmpty())
                        {
                            CargarEstado();
                        }
                        else
                        {
                            cargarUbicacion(BaseDatos);
                        }
                    }
                    catch (Exception e)
                    {
                        // A response that cannot be parsed still triggers the same reload, so the
                        // screen re-syncs with the server either way.
                        if(estadosId.isEmpty())
                        {
                            CargarEstado();
                        }
                        else
                        {
                            cargarUbicacion(BaseDatos);
                        }
                        e.printStackTrace();
                    }
                }, error ->
        {
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, "+ error);
        }
        )
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> parametros = new HashMap<>();

                parametros.put("id", ""+id);
                parametros.put("activo", ""+activo);

                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Saves all fields with the id "0" for a new record or the existing id for an update. The
     * estado and ciudad parameters are ids, not names.
     */
    public void insertarUbicacion(final String id, final String direccion, final String numero, final String colonia, final String cp, final String url, final String estado, final String ciudad, final String activo)
    {
        String urlServicio = "https://www.servidor.example/wbs/Insertar_Mi_Ubicacion.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlServicio,
                response ->
                {
                    try
                    {
                        JSONArray rest = new JSONObject(response).getJSONArray("Ubicacion");
                        JSONObject jsonObject;

                        String mensaje = "";

                        for(int i=0;i<rest.length();i++)
                        {
                            jsonObject = rest.getJSONObject(i);
                            mensaje = jsonObject.getString("Mensaje");
                        }

                        Toast.makeText(getActivity(), mensaje, Toast.LENGTH_SHORT).show();

                        // When the server answers with this exact message, no reload happens, so
                        // the form keeps what the user typed. Any other message reloads from the
                        // server.
                        if(!mensaje.equals("Ya existe este registro"))
                        {
                            if(estadosId.isEmpty())
                            {
                                CargarEstado();
                            }
                            else
                            {
                                cargarUbicacion(BaseDatos);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        if(estadosId.isEmpty())
                        {
                            CargarEstado();
                        }
                        else
                        {
                            cargarUbicacion(BaseDatos);
                        }
                        e.printStackTrace();
                    }
                }, error ->
        {
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, "+ error);
        }
        )
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> parametros = new HashMap<>();

                parametros.put("id", id);
                parametros.put("calle", direccion);
                parametros.put("numero", numero);
                parametros.put("colonia", colonia);
                parametros.put("ciudad", ciudad);
                parametros.put("estado", estado);
                parametros.put("cp", cp);
                // The phone field is not editable in this form and is always sent as "0".
                parametros.put("telefono", "0");
                parametros.put("link", url);
                parametros.put("activo", activo);
                // Uses the fragment's field, not a parameter, so the value read in Init is always
                // the one sent.
                parametros.put("basedatos", BaseDatos);

                return parametros;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    @Override
    public void onClick(View view)
    {
        int idVista = view.getId();

        if (idVista == R.id.GuardarInfoMiPag)
        {
            String calle = Direccion.getText().toString().trim();
            String numero = Numero.getText().toString().trim();
            String colonia = Colonia.getText().toString().trim();
            String cp = CP.getText().toString().trim();
            String url = URL.getText().toString().trim();

            // Every text field except the link is required. Both id lists must also be filled,
            // which guarantees the spinner positions below index into loaded ids.
            if(!calle.equals("") && !numero.equals("") && !colonia.equals("") && !cp.equals("") && !estadosId.isEmpty() && !ciudadesId.isEmpty())
            {
                // Spinner positions map to ids through the parallel lists. For example, position 2
                // sends estadosId.get(2).
                String estado = estadosId.get(Estado.getSelectedItemPosition());
                String ciudad = ciudadesId.get(Ciudad.getSelectedItemPosition());

                if(direccion == null)
                {
                    // A first save creates the record as active ("1").
                    insertarUbicacion("0", calle, numero, colonia, cp, url, estado, ciudad, "1");
                }
                else
                {
                    // An update keeps the record's current active flag. Only the activo button
                    // changes that flag.
                    insertarUbicacion(""+direccion.getId(), calle, numero, colonia, cp, url, estado, ciudad, ""+direccion.getActivo());
                }
            }
            else
            {
                Toast.makeText(getActivity(), "Debes llenar todos los campos" , Toast.LENGTH_SHORT).show();
            }
        }
        else if (idVista == R.id.activo)
        {
            if(direccion != null)
            {
                String convertir = activo.getText().toString().trim();

                // The label set by cargarUbicacion decides the direction: "Inhabilitar" sends 0,
                // and any other label sends 1.
                if(convertir.equals("Inhabilitar"))
                {
                    cambiarEstado(direccion.getId(), 0 );
                }
                else
                {
                    cambiarEstado(direccion.getId(), 1 );
                }
            }
            else
            {
                // Toggling needs a loaded record id, so it is refused until a location has been
                // loaded or saved.
                Toast.makeText(getActivity(), "No tienes ningun registro creado", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
