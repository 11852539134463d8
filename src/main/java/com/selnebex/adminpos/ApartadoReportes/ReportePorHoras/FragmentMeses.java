/*
 * Builds the selector page of the hours report, with spinners for month, year and cashier. When
 * its view is created it fills the month and year spinners from lists built on the device. It then
 * sends a GET request for the cashier names of the current database and fills the third spinner
 * when the reply, or an error, arrives. Each list holds ModeloListaGenerica entries that pair a
 * numeric id with the text the spinner shows, so a spinner position maps back to that id.
 */
package com.selnebex.adminpos.ApartadoReportes.ReportePorHoras;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Models.ModeloListaGenerica;
import com.selnebex.adminpos.Utils.VolleySingleton;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMeses extends Fragment {
    /**
     * Each list keeps ids parallel to the spinner rows, so the position selected in a spinner
     * indexes straight into its list.
     */
    private final ArrayList<ModeloListaGenerica> listaMeses = new ArrayList<>();
    private final ArrayList<ModeloListaGenerica> listaAnios = new ArrayList<>();
    private final ArrayList<ModeloListaGenerica> listaUsuarios = new ArrayList<>();
    /**
     * Month names come from the Spanish (Spain) locale, so the spinner shows Spanish names
     * whatever the device language is.
     */
    private final String[] meses = new DateFormatSymbols(new Locale("es", "ES")).getMonths();
    /**
     * Read once when the fragment is constructed. It sets the last year offered in the year
     * spinner.
     */
    private final int anioActual = Calendar.getInstance().get(Calendar.YEAR);
    private Spinner spinnerUsuarios;
    private ArrayAdapter<String> adaptadorUsuarios;
    private Activity activity;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_reporte_horas_meses, container, false);
        Spinner spinnerMes = rootView.findViewById(R.id.spinnerMes);
        Spinner spinnerAnio = rootView.findViewById(R.id.spinnerAnio);
        spinnerUsuarios = rootView.findViewById(R.id.spinnerUsuarios);

        // Only the first twelve month names are used, with ids 1 to 12. For example, index 0 gives
        // id 1 and the text "ENERO".
        for (int i = 0; i < 12; i++) listaMeses.add(new ModeloListaGenerica(i + 1, meses[i].toUpperCase()));
        // Years run from 2020 through the current year inclusive, and each year is its own id. If
        // the current year is N, the list has N − 2019 entries.
        for (int i = 2020; i <= anioActual; i++) listaAnios.add(new ModeloListaGenerica(i, String.valueOf(i)));

        spinnerMes.setAdapter(new ArrayAdapter<>(activity, R.layout.spinner_new_adap, ModeloListaGenerica.getDescripciones(listaMeses)));
        spinnerAnio.setAdapter(new ArrayAdapter<>(activity, R.layout.spinner_new_adap, ModeloListaGenerica.getDescripciones(listaAnios)));

        obtenerUsuarios();

        return rootView;
    }

    /**
     * Rebuilds the cashier list from scratch on each call and sets a new adapter once the
     * asynchronous request finishes.
     */
    private void obtenerUsuarios() {
        listaUsuarios.clear();
        // Id 0 is reserved for the "all cashiers" choice, so real cashiers start at 1.
        listaUsuarios.add(new ModeloListaGenerica(0, "Todos los Cajeros"));
        // The database name is URL-encoded so that spaces or reserved characters in it cannot
        // break the query string.
        String url = "https://api.posreportes.example/wbs/select_Usuario.php?basedatos=" + Uri.encode(Admin_Menu.basedatos_aux);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, response -> {
            try {
                JSONObject json = new JSONObject(response);
                JSONArray array = json.getJSONArray("Usuario");
                // The counter gives the cashiers ids 1..n in reply order, the same as i + 1, so
                // they never collide with the reserved 0.
                int contadorGenerico = 0;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    listaUsuarios.add(new ModeloListaGenerica(++contadorGenerico, obj.getString("Usuario")));
                }
            } catch (JSONException e) {
                // If parsing fails partway, the rows already added stay in the list and are still
                // shown below.
                e.printStackTrace();
            }
            adaptadorUsuarios = new ArrayAdapter<>(activity, R.layout.spinner_new_adap, ModeloListaGenerica.getDescripciones(listaUsuarios));
            spinnerUsuarios.setAdapter(adaptadorUsuarios);
        }, error -> {
            // On a network error the spinner shows only the "all cashiers" entry added before the
            // request.
            adaptadorUsuarios = new ArrayAdapter<>(activity, R.layout.spinner_new_adap, ModeloListaGenerica.getDescripciones(listaUsuarios));
            spinnerUsuarios.setAdapter(adaptadorUsuarios);
        }) {
            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }
}
