/*
 * Builds the supplier address form and fills its two spinners through a chain of Volley GET
 * requests: first the countries, then the states of the first country, then the cities of
 * whichever state is selected. Each callback rewrites the shared static lists and sets a fresh
 * adapter, and selecting a state starts the next request. A supplier loaded for editing supplies a
 * saved state and city name; each is selected as soon as both the name and its list are present,
 * whichever comes first. Network and parse errors are only printed, and the spinners stay as they
 * were.
 */
package com.selnebex.adminpos.ApartadoRegistro.Proveedores.Fragment_Agregar_Provedor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * "Dirección" tab of agregar_provedor. The country is the first one obtener_pais gives
 * (listaIdsPaises.get(0)); its states fill spinnerEstado (names in listaEstados) and the chosen
 * state's cities fill spinnerMunicipio (names in listaCiudad). factura reads these statics.
 */
public class direccion extends Fragment {

    /**
     * Static so other screens can read the form without holding this fragment; each onCreateView
     * rebinds them to the newest views.
     */
    public static EditText edtCalle, edtNumE, edtNumI, edtColonia, edtCodigoP, edtLocalidad, edtEntreCalles, edtReferencia;
    public static Spinner spinnerMunicipio, spinnerEstado;
    public static ArrayList<String> listaCiudad = new ArrayList<>();
    public static ArrayList<String> listaEstados = new ArrayList<>();
    public static ArrayList<String> listaIdsPaises = new ArrayList<>();
    /**
     * Parallel to listaEstados: the ID at a given index belongs to the state name shown at that
     * spinner position.
     */
    private static final ArrayList<String> listaIdsEstados = new ArrayList<>();
    /** State and city of the loaded supplier, picked once their lists arrive. */
    private static String estadoGuardado = "", municipioGuardado = "";

    private static final String URL = "https://api.servicio-proveedores.example/wbs/";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vista = inflater.inflate(R.layout.fragment_direccion_prov, container, false);
        edtCalle = vista.findViewById(R.id.edtCalle);
        edtNumE = vista.findViewById(R.id.edtNumE);
        edtNumI = vista.findViewById(R.id.edtNumI);
        edtColonia = vista.findViewById(R.id.edtColonia);
        edtCodigoP = vista.findViewById(R.id.edtCodigoP);
        edtLocalidad = vista.findViewById(R.id.edtLocalidad);
        edtEntreCalles = vista.findViewById(R.id.edtEntreCalles);
        edtReferencia = vista.findViewById(R.id.edtReferencia);
        spinnerEstado = vista.findViewById(R.id.spinnerEstado);
        spinnerMunicipio = vista.findViewById(R.id.spinnerMunicipio_agregar);

        // Fires on a user pick and also when a newly set adapter makes its first item current, so
        // every state list load also triggers a city load.
        spinnerEstado.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes listaIdsEstados, which relies on that list being filled in the
                // same order as the adapter's names.
                ObtenerCiudades(listaIdsEstados.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Starts the chain; states and cities follow from the callbacks, not from here.
        ObtenerPaises();
        return vista;
    }

    /**
     * Collects every country ID but requests states only for the first, so the Paises array must
     * hold at least one entry for the chain to continue.
     */
    private void ObtenerPaises() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL + "obtener_pais.php", response -> {
            try {
                JSONArray jsonArray = new JSONObject(response).getJSONArray("Paises");
                listaIdsPaises.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    listaIdsPaises.add(jsonArray.getJSONObject(i).getString("ID"));
                }
                ObtenerEstados(listaIdsPaises.get(0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, Throwable::printStackTrace);
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    private void ObtenerEstados(String idPais) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL + "obtener_estado_nombre.php?id_pais=" + idPais, response -> {
            try {
                JSONArray jsonArray = new JSONObject(response).getJSONArray("Estados");
                listaEstados.clear();
                listaIdsEstados.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    listaIdsEstados.add(jsonArray.getJSONObject(i).getString("ID"));
                    listaEstados.add(jsonArray.getJSONObject(i).getString("Nombre"));
                }
                // The adapter gets a copy, so the next clear() of listaEstados does not empty the
                // spinner's backing list while it is shown.
                spinnerEstado.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.spinner_item_datos, new ArrayList<>(listaEstados)));
                // Covers the case where llenardatos_Direccion ran before the states arrived; an
                // unknown or empty saved name leaves position 0.
                if (listaEstados.contains(estadoGuardado)) spinnerEstado.setSelection(listaEstados.indexOf(estadoGuardado));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, Throwable::printStackTrace);
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    private void ObtenerCiudades(String idEstado) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL + "obtener_ciudad_nombre.php?id_estado=" + idEstado, response -> {
            try {
                JSONArray jsonArray = new JSONObject(response).getJSONArray("Ciudad");
                listaCiudad.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    listaCiudad.add(jsonArray.getJSONObject(i).getString("Nombre"));
                }
                spinnerMunicipio.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.spinner_item_datos, new ArrayList<>(listaCiudad)));
                // The saved city is applied here rather than in llenardatos_Direccion because the
                // city list exists only after a state has been selected.
                if (listaCiudad.contains(municipioGuardado)) spinnerMunicipio.setSelection(listaCiudad.indexOf(municipioGuardado));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, Throwable::printStackTrace);
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Shows the supplier that agregar_provedor loaded: llenarArray indexes 9 Fis_Calle,
     * 10 Entre_Calles, 11 Fis_NoInterior, 12 Fis_NoExterior, 13 Fis_CodigoPostal, 14 Referencia,
     * 15 Fis_Colonia, 16 Fis_Localidad, 17 Fis_Municipio, 19 Fis_Estado.
     */
    public static void llenardatos_Direccion() {
        ArrayList<String> datos = agregar_provedor.llenarArray;
        edtCalle.setText(datos.get(9));
        edtEntreCalles.setText(datos.get(10));
        edtNumI.setText(datos.get(11));
        edtNumE.setText(datos.get(12));
        edtCodigoP.setText(datos.get(13));
        edtReferencia.setText(datos.get(14));
        edtColonia.setText(datos.get(15));
        edtLocalidad.setText(datos.get(16));
        // Set before the state is selected below, so the city request that selection triggers
        // already sees the saved city.
        municipioGuardado = datos.get(17).trim();
        // Trimmed because matching against the loaded names is exact, and stray spaces would make
        // contains() fail.
        estadoGuardado = datos.get(19).trim();
        if (listaEstados.contains(estadoGuardado)) spinnerEstado.setSelection(listaEstados.indexOf(estadoGuardado));
    }
}
