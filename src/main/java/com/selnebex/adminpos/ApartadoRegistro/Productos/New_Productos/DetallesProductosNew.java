/*
 * Fragment holding the detail fields of the product form: model, internal model, minimum stock,
 * product/service key, inventory flag, unit, supplier, SAT unit key and tax object type. Loading
 * runs as a chain of callbacks. obtenerUnidadMedida shows a progress dialog and fetches units; on
 * success it calls obtenerProveedores, which calls obtenerClaveUnidad, which calls
 * cargarDatosProductos. That last step fills the fields from RegistrarProductos.datosProducto,
 * closes the dialog and asks RegistrarProductos.preciosProductosNew to load. A failed request
 * closes the dialog and ends the chain. The obtener and get methods read the current values back
 * for saving.
 */
package com.selnebex.adminpos.ApartadoRegistro.Productos.New_Productos;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetallesProductosNew extends Fragment {

    private Activity activity;

    private EditText existencia_minima;
    private EditText modelo;
    private EditText modelo_interno;
    private EditText clave_producto_servicio;

    private CheckBox inventariar;

    private Button ayuda_sat_1;
    private Button ayuda_sat_2;

    private Spinner unidad;
    private ArrayAdapter<String> unidad_adap;
    /**
     * Parallel to general_unidad_lista. The same index holds a unit's stored value here and its
     * shown description there, so one spinner position indexes both lists.
     */
    private final ArrayList<String> unidad_lista = new ArrayList<>();
    private final ArrayList<String> general_unidad_lista = new ArrayList<>();

    private Spinner proveedor;
    private ArrayAdapter<String> proveedores_adap;
    /**
     * Parallel to general_proveedores_lista. Index 0 is the "0" / "-SIN ASIGNAR-" placeholder
     * added by obtenerProveedores, followed by one entry per supplier.
     */
    private final ArrayList<String> proveedores_lista = new ArrayList<>();
    private final ArrayList<String> general_proveedores_lista = new ArrayList<>();

    private Spinner clave_unidad_sat;
    private ArrayAdapter<String> clave_unidad_adap;
    private final ArrayList<String> clave_unidad_lista = new ArrayList<>();
    private final ArrayList<String> general_clave_unidad_lista = new ArrayList<>();


    /**
     * Index-aligned with clavesunidadesmedidaDES: the spinner shows the description, and
     * obtenerClaveUnidadSat returns the code at the same index. Both arrays must keep the same
     * length and order; for example, position 4 shows "Kilogramo - KGM" and returns "KGM".
     */
    private final String[] clavesunidadesmedida = new String[]{
            "H87",
            "EA",
            "E48",
            "ACT",
            "KGM",
            "E51",
            "A9",
            "MTR",
            "AB",
            "BB",
            "KT",
            "SET",
            "LTR",
            "XBX",
            "MON",
            "HUR",
            "MTK",
            "11",
            "MGM",
            "XPK",
            "XKI",
            "AS",
            "GRM",
            "PR",
            "DPC",
            "xun",
            "DAY",
            "XLT",
            "10",
            "MLT",
            "E54"
    };

    private final String[] clavesunidadesmedidaDES = new String[]{
            "Pieza - H87",
            "Elemento - EA",
            "Unidad de Servicio - E48",
            "Actividad - ACT",
            "Kilogramo - KGM",
            "Trabajo - E51",
            "Tarifa - A9",
            "Metro - MTR",
            "Paquete a granel - AB",
            "Caja base - BB",
            "Kit - KT",
            "Conjunto - SET",
            "Litro - LTR",
            "Caja - XBX",
            "Mes - MON",
            "Hora - HUR",
            "Metro cuadrado - MTK",
            "Equipos - 11",
            "Miligramo - MGM",
            "Paquete - XPK",
            "Kit (Conjunto de piezas) - XKI",
            "Variedad - AS",
            "Gramo - GRM",
            "Par - PR",
            "Docenas de piezas - DPC",
            "Unidad - xun",
            "Día - DAY",
            "Lote - XLT",
            "Grupos - 10",
            "Mililitro - MLT",
            "Viaje - E54"
    };

    /**
     * Matches objetoimpDES by index. The stored values are "1" to "3", without the leading zero
     * shown in the labels. It is static, like objentoimp, so llenardatos can run without an
     * instance.
     */
    public static String[] objetoimp = new String[]{"1", "2", "3"};
    private final String[] objetoimpDES = new String[]{"No objeto de impuesto - 01", "Sí objeto del impuesto - 02", "Sí objeto del impuesto y no obligado al desglose - 03"};
    public static Spinner objentoimp;
    private ArrayAdapter<String> objentoimp_adap;

    /**
     * Selects the tax-object entry whose value equals element 32 of datosProducto. For example,
     * "2" selects index 1, "Sí objeto del impuesto - 02". onCreateView must have set objentoimp
     * first. An empty value, or one not in the array, leaves the current selection.
     */
    public static void llenardatos() {
        if (!RegistrarProductos.datosProducto.get(32).isEmpty()) {
            for (int x = 0; x < objetoimp.length; x++) {
                if (RegistrarProductos.datosProducto.get(32).equals(objetoimp[x].trim())) {
                    objentoimp.setSelection(x);
                }
            }
        }
    }

    /**
     * Sent with the supplier query so the list holds that database's suppliers.
     */
    private String basedatos;

    private String id_producto;


    /**
     * Treats the product as new ("0") and sends an empty basedatos to the supplier query.
     */
    public DetallesProductosNew() {
        id_producto = "0";
        basedatos = "";
    }

    public DetallesProductosNew(String basedatos, String id_producto) {
        this.basedatos = basedatos;
        this.id_producto = id_producto;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_detalles, container, false);
        activity = getActivity();

        ayuda_sat_1 = view.findViewById(R.id.ayuda_sat_producto);
        ayuda_sat_2 = view.findViewById(R.id.ayuda_sat_unidad);
        existencia_minima = view.findViewById(R.id.existencia_minima);
        clave_producto_servicio = view.findViewById(R.id.clave_producto_servicio);
        modelo_interno = view.findViewById(R.id.modelo_interno);
        modelo = view.findViewById(R.id.modelo);
        inventariar = view.findViewById(R.id.inventariar);
        objentoimp = view.findViewById(R.id.objentoimp);

        proveedor = view.findViewById(R.id.proveedor);
        unidad = view.findViewById(R.id.unidad);
        clave_unidad_sat = view.findViewById(R.id.clave_unidad_sat);

        // Any id other than "0" is an existing product, and its minimum stock cannot be edited
        // here.
        if (!id_producto.equals("0")) {
            existencia_minima.setEnabled(false);
        }

        // Opens an external catalog page with ACTION_VIEW as help for the product/service key. The
        // second button does the same for unit keys.
        ayuda_sat_1.setOnClickListener(view1 -> {
            Uri uri = Uri.parse("http://200.57.3.89/PyS/catPyS.aspx");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        });

        ayuda_sat_2.setOnClickListener(view1 -> {
            Uri uri = Uri.parse("http://200.57.3.89/PyS/catUnidades.aspx");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        });

        // Filled from the fixed description array rather than a request, so this spinner works
        // before the loading chain runs.
        clave_unidad_adap = new ArrayAdapter<>(activity, R.layout.spinner_new_adap, clavesunidadesmedidaDES);
        clave_unidad_sat.setAdapter(clave_unidad_adap);

        objentoimp_adap = new ArrayAdapter<>(activity, R.layout.spinner_new_adap, objetoimpDES);
        objentoimp.setAdapter(objentoimp_adap);

        return view;
    }

    /**
     * Start of the loading chain. onCreateView must already have run so that activity and the
     * spinners are set. The progress dialog shown here is closed by cargarDatosProductos or by
     * whichever request fails.
     */
    public void obtenerUnidadMedida() {
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");

        // Clearing first keeps a repeated call from adding duplicate units.
        unidad_lista.clear();
        general_unidad_lista.clear();

        StringRequest solicitud = new StringRequest(Request.Method.GET, "https://www.servicio-pos.example/wbs/select_unidad.php",
                response -> {

                    try {
                        JSONObject respuesta = new JSONObject(response);

                        JSONArray listaUnidades = respuesta.getJSONArray("Unidad");
                        for (int i = 0; i < listaUnidades.length(); i++) {

                            JSONObject object = listaUnidades.getJSONObject(i);

                            // Campo is the value matched and returned later; Descripcion is the
                            // text the spinner shows.
                            unidad_lista.add(object.getString("Campo"));
                            general_unidad_lista.add(object.getString("Descripcion"));
                        }

                    } catch (JSONException e) {
                        // A parse error keeps the entries read before it, and the chain still
                        // continues, possibly with a partial or empty list.
                        e.printStackTrace();
                    }

                    if (!unidad_lista.isEmpty()) {

                        unidad_adap = new ArrayAdapter<>(activity, R.layout.spinner_new_adap, general_unidad_lista);
                        unidad.setAdapter(unidad_adap);
                    } else {
                        // With no units the spinner has no items, so getUnidadMedida has nothing
                        // to read.
                        unidad.setAdapter(null);
                    }

                    // Suppliers are requested only after units arrive, so the progress dialog
                    // stays up and cargarDatosProductos runs with every list loaded.
                    obtenerProveedores();
                },
                error -> {
                    // Closing here ends the chain, so suppliers and the later steps are never
                    // requested.
                    DialogUtils.dismissProgressDialog(activity);
                }
        );

        VolleySingleton.getInstance(activity).addToRequestQueue(solicitud);
    }

    public void obtenerProveedores() {

        proveedores_lista.clear();
        general_proveedores_lista.clear();

        StringRequest solicitud = new StringRequest(Request.Method.GET, "https://www.servicio-pos.example/wbs/select_proveedores.php?basedatos=" + basedatos,
                response -> {
                    // The placeholder goes in first, so index 0 means no supplier and
                    // obtenerIdProvedor returns "0" for it.
                    proveedores_lista.add("0");
                    general_proveedores_lista.add("-SIN ASIGNAR-");
                    try
                    {
                        JSONObject respuesta = new JSONObject(response);

                        JSONArray listaProveedores = respuesta.getJSONArray("Proveedores");
                        for (int i = 0; i < listaProveedores.length(); i++) {

                            JSONObject object = listaProveedores.getJSONObject(i);

                            // Empresa is the value saved and matched; Alias is the label shown.
                            proveedores_lista.add(object.getString("Empresa"));
                            general_proveedores_lista.add(object.getString("Alias"));
                        }

                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                    if (!proveedores_lista.isEmpty()) {

                        proveedores_adap = new ArrayAdapter<>(activity, R.layout.spinner_new_adap, general_proveedores_lista);
                        proveedor.setAdapter(proveedores_adap);
                    }
                    else
                    {
                        proveedor.setAdapter(null);
                    }

                    obtenerClaveUnidad();
                },
                error -> {
                    DialogUtils.dismissProgressDialog(activity);
                }
        );

        VolleySingleton.getInstance(activity).addToRequestQueue(solicitud);

    }

    public void obtenerClaveUnidad() {

        clave_unidad_lista.clear();
        general_clave_unidad_lista.clear();

        StringRequest solicitud = new StringRequest(Request.Method.GET, "https://www.servicio-pos.example/wbs/select_producto_servicio.php",
                response -> {

                    try
                    {
                        JSONObject respuesta = new JSONObject(response);

                        JSONArray listaClaves = respuesta.getJSONArray("SAT");
                        for (int i = 0; i < listaClaves.length(); i++) {

                            JSONObject object = listaClaves.getJSONObject(i);

                            clave_unidad_lista.add(object.getString("Clave"));
                            general_clave_unidad_lista.add(object.getString("Descripcion"));
                        }

                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                    // Runs even after a parse error, so the form still fills and the progress
                    // dialog still closes.
                    cargarDatosProductos();

                },
                error -> {
                    DialogUtils.dismissProgressDialog(activity);
                }
        );

        VolleySingleton.getInstance(activity).addToRequestQueue(solicitud);

    }

    /**
     * Reads datosProducto positions 2 (model), 12 (minimum stock), 13 (product/service key), 14
     * (unit), 15 (SAT unit key), 18 (supplier), 23 (internal model) and 24 (inventory flag). With
     * an empty list the fields stay blank, but the dialog still closes and prices still load.
     */
    public void cargarDatosProductos() {
        if (!RegistrarProductos.datosProducto.isEmpty()) {
            modelo.setText(RegistrarProductos.datosProducto.get(2));
            existencia_minima.setText(RegistrarProductos.datosProducto.get(12));
            clave_producto_servicio.setText(RegistrarProductos.datosProducto.get(13));
            int i;

            String ud = RegistrarProductos.datosProducto.get(14).trim();
            // Setting i past the end stops the loop at the first match, so the first equal entry
            // wins. Both sides are trimmed, so a stored " B " matches "B" at index 1 of ["A",
            // "B"]. With no match the spinner keeps its current selection.
            for (i = 0; i < unidad_lista.size(); i++) {
                if (ud.equals(unidad_lista.get(i).trim())) {
                    unidad.setSelection(i);
                    i = unidad_lista.size() + 1;
                }
            }

            ud = RegistrarProductos.datosProducto.get(15).trim();
            // Compared against the fixed code array, so a stored "KGM" selects index 4, "Kilogramo
            // - KGM".
            for (i = 0; i < clavesunidadesmedida.length; i++) {
                if (ud.equals(clavesunidadesmedida[i].trim())) {
                    clave_unidad_sat.setSelection(i);
                    i = clavesunidadesmedida.length + 1;
                }
            }

            ud = RegistrarProductos.datosProducto.get(18).trim();
            // A stored "0" matches the placeholder and selects "-SIN ASIGNAR-".
            for (i = 0; i < proveedores_lista.size(); i++) {
                if (ud.equals(proveedores_lista.get(i).trim())) {
                    proveedor.setSelection(i);
                    i = proveedores_lista.size() + 1;
                }
            }

            modelo_interno.setText(RegistrarProductos.datosProducto.get(23));
            ud = RegistrarProductos.datosProducto.get(24);
            // Only the exact string "1" checks the box.
            inventariar.setChecked(ud.equals("1"));
        }

        // Closed here, at the end of the chain, rather than in each request's success callback.
        DialogUtils.dismissProgressDialog(activity);

        // The price fragment loads after this one, so it also waits for all three requests.
        RegistrarProductos.preciosProductosNew.cargarDatosProductos();
    }

    public String obtenerIdProvedor() {
        // Index 0 returns "0" for the unassigned placeholder. Any other index returns the Empresa
        // value that pairs with the shown Alias.
        int position = proveedor.getSelectedItemPosition();
        return proveedores_lista.get(position);
    }

    public String obtenerEditTextModelo() {
        // Trimmed, so spaces typed before or after the text are not saved. The other text getters
        // below do the same.
        return modelo.getText().toString().trim();
    }

    public String getUnidadMedida() {
        // The position indexes unidad_lista, the stored values, not the shown descriptions. The
        // unit list must be loaded and an item selected.
        int position = unidad.getSelectedItemPosition();
        return unidad_lista.get(position);
    }

    public String obtenerModeloInterno() {
        return modelo_interno.getText().toString().trim();
    }

    public String obtenerClaveUnidadSat() {
        int position = clave_unidad_sat.getSelectedItemPosition();
        // Returns the bare code; for example, position 0, "Pieza - H87", gives "H87".
        return clavesunidadesmedida[position];
    }

    public String obtenerClaveProductoServicio() {
        return clave_producto_servicio.getText().toString().trim();
    }

    /**
     * Returned as trimmed text with no number check, and empty if the field was left blank.
     */
    public String obtenerExistenciaMinima() {
        return existencia_minima.getText().toString().trim();
    }
}
