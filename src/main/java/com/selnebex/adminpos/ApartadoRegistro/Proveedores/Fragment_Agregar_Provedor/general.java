/*
 * Builds the supplier general-data form: text fields, two lookup spinners and an active checkbox,
 * all bound into static fields, with the folio prefilled from agregar_provedor.empre. Each
 * spinner's IDs and descriptions arrive from its own Volley request, and each callback re-runs
 * llenardatos_General when a supplier is being edited. The two responses can come in either order,
 * so the fill runs twice. Only the second run finds both ID lists ready, and after it both
 * spinners are selected.
 */
package com.selnebex.adminpos.ApartadoRegistro.Proveedores.Fragment_Agregar_Provedor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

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
 * "General" tab of agregar_provedor: folio, alias, name, type, company type, contact and the
 * active flag. factura reads these statics when it saves; tipo_array and tipo_empresa_array hold
 * the IDs at the positions of their spinners.
 */
public class general extends Fragment {

    public static EditText edtFolio, edtAlias, edtNombre, edtRepresentante, edtTelefono, edtCorreo;
    public static Spinner spinnerTipo, spinnerTipoEmpresa;
    public static CheckBox checkBoxActivo;
    public static ArrayList<String> tipo_array = new ArrayList<>();
    public static ArrayList<String> tipo_empresa_array = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vista = inflater.inflate(R.layout.fragment_general2, container, false);
        edtFolio = vista.findViewById(R.id.edtFolio);
        edtAlias = vista.findViewById(R.id.edtAlias);
        edtNombre = vista.findViewById(R.id.edtNombre);
        edtRepresentante = vista.findViewById(R.id.edtRepresentante);
        edtTelefono = vista.findViewById(R.id.edtTelefono);
        edtCorreo = vista.findViewById(R.id.edtCorreo);
        spinnerTipo = vista.findViewById(R.id.spinnerTipo);
        spinnerTipoEmpresa = vista.findViewById(R.id.spinnerTipoEmpresa);
        checkBoxActivo = vista.findViewById(R.id.checkBoxActivo);

        edtFolio.setText(agregar_provedor.empre);
        ObtenerLista("https://api.servicio-proveedores.example/wbs/select_tipo_proveedor.php", "Tipo", tipo_array, spinnerTipo);
        ObtenerLista("https://api.servicio-proveedores.example/wbs/select_tipo_empresa.php", "Tipo_Empresa", tipo_empresa_array, spinnerTipoEmpresa);
        return vista;
    }

    /**
     * Fills a spinner with the Descripcion of each row under clave, and ids with its ID at the
     * same position.
     */
    private void ObtenerLista(String url, String clave, ArrayList<String> ids, Spinner spinner) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, response -> {
            // The response can come after the fragment has left its activity; without this check,
            // the adapter and the Intent lookup below would have no Activity.
            if (getActivity() == null) return;
            try {
                JSONArray jsonArray = new JSONObject(response).getJSONArray(clave);
                ArrayList<String> descripciones = new ArrayList<>();
                // Cleared just before refilling so a repeated load does not append a second copy
                // and shift IDs away from spinner positions.
                ids.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    ids.add(jsonArray.getJSONObject(i).getString("ID"));
                    descripciones.add(jsonArray.getJSONObject(i).getString("Descripcion"));
                }
                spinner.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.spinner_item_datos, descripciones));
                // Each successful list load re-applies the saved supplier, which also rewrites the
                // text fields from llenarArray and replaces anything typed in between.
                if (!agregar_provedor.llenarArray.isEmpty() && getActivity().getIntent().hasExtra("ID")) {
                    llenardatos_General();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed response leaves that spinner without items; the toast names the JSON
                // key that failed.
                Toast.makeText(getActivity(), "No se pudo cargar " + clave, Toast.LENGTH_SHORT).show();
            }
        }, Throwable::printStackTrace);
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Shows the supplier that agregar_provedor loaded: llenarArray indexes 0 ID, 1 Alias,
     * 2 Nombre, 3 Tipo_Empresa, 4 Activo, 5 Tipo, 6 Representante, 7 Telefono, 8 Correo.
     */
    public static void llenardatos_General() {
        ArrayList<String> datos = agregar_provedor.llenarArray;
        // Overwrites the folio set from agregar_provedor.empre in onCreateView.
        edtFolio.setText(datos.get(0));
        edtAlias.setText(datos.get(1));
        edtNombre.setText(datos.get(2));
        // Indexes 3 and 5 hold IDs, matched against the ID lists; the index found is the spinner
        // position because both lists are built in the same order. If that list has not loaded
        // yet, the selection is skipped and happens on the next run.
        if (tipo_empresa_array.contains(datos.get(3).trim())) spinnerTipoEmpresa.setSelection(tipo_empresa_array.indexOf(datos.get(3).trim()));
        // Checked only for exactly "1" after trimming; "0", empty or any other text leaves it
        // unchecked.
        checkBoxActivo.setChecked("1".equals(datos.get(4).trim()));
        if (tipo_array.contains(datos.get(5).trim())) spinnerTipo.setSelection(tipo_array.indexOf(datos.get(5).trim()));
        edtRepresentante.setText(datos.get(6));
        edtTelefono.setText(datos.get(7));
        edtCorreo.setText(datos.get(8));
    }
}
