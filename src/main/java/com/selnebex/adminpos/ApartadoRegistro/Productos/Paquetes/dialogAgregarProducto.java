/*
 * Lets the user pick one product to add to a package. It loads classifications into a spinner,
 * loads the products of the chosen classification into a grid, and hands the tapped product to the
 * registered listener before closing. Opening the dialog starts the classification request.
 * Filling the spinner selects an entry, and that selection's handler requests the products, so the
 * product request follows the classification request. The two classification lists stay
 * index-aligned, so one spinner position picks both the name shown and the ID sent, while the
 * catalogue list is shared with the grid adapter and refilled in place.
 */
package com.selnebex.adminpos.ApartadoRegistro.Productos.Paquetes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.CatalogoComandas;
import com.selnebex.adminpos.Utils.OrientationManager;
import com.selnebex.adminpos.Utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class dialogAgregarProducto extends DialogFragment implements Adaptador_Catalogo_Paquetes.productosComandaListener {

    public interface DialogAgregarProducto_Listener {
        void Producto(Producto p);
    }

    private DialogAgregarProducto_Listener listener;
    private Activity activity;
    private Adaptador_Catalogo_Paquetes adaptadorCatalogoPaquetes;
    /**
     * Handed to the grid adapter and only cleared and refilled, never replaced, so
     * notifyDataSetChanged is enough for the grid to show new products.
     */
    private final ArrayList<CatalogoComandas> catalogo = new ArrayList<>();
    /**
     * Parallel to NombreClasificaciones: entry i holds the ID of the classification whose name is
     * entry i there. Entry 0 is the placeholder with ID "0", and both lists are cleared and
     * appended together so a spinner position indexes both.
     */
    private final ArrayList<String> IDClasificaciones = new ArrayList<>();
    private final ArrayList<String> NombreClasificaciones = new ArrayList<>();
    private Spinner spinner_Clasificaciones;
    private ArrayAdapter<String> Adaptador_Clasificaiones;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_agregar_producto_paquete, null);

        activity = getActivity();
        spinner_Clasificaciones = view.findViewById(R.id.clasificaciones);
        RecyclerView recyclerView = view.findViewById(R.id.productos);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, OrientationManager.calculateSpanCount(activity)));
        adaptadorCatalogoPaquetes = new Adaptador_Catalogo_Paquetes(catalogo, this);
        recyclerView.setAdapter(adaptadorCatalogoPaquetes);

        builder.setView(view);
        AlertDialog dialog = builder.create();
        // A transparent window background leaves only the inflated layout's own drawing visible
        // around the content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        // Touches outside are ignored, so back is the way to cancel. Only the key release is
        // consumed, so one press dismisses once and the press-down passes through.
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                getDialog().dismiss();
                return true;
            } else return false;
        });

        // The adapter is bound while the names list is still empty and is notified later, when the
        // response fills it.
        Adaptador_Clasificaiones = new ArrayAdapter<>(activity, R.layout.spinner_adapter_text_center, NombreClasificaciones);
        spinner_Clasificaciones.setAdapter(Adaptador_Clasificaiones);

        spinner_Clasificaciones.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Runs for each new selection, including the first one the spinner makes after its
                // list fills, so the first classification's products load without a tap.
                obtenerProductosporClasificacion();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        obtenerClasificaciones();

        return dialog;
    }

    private void obtenerClasificaciones() {

        // Cleared before the request so a repeated call does not append the placeholder and the
        // classifications twice.
        NombreClasificaciones.clear();
        IDClasificaciones.clear();

        // The database name travels in the query string of this GET. The overridden getParams
        // below supplies no parameters.
        StringRequest request = new StringRequest(Request.Method.GET, "https://www.backoffice.example//wbs/select_clasificaciones.php?basedatos=" + Admin_Menu.basedatos_aux, response -> {

            try {
                JSONObject object = new JSONObject(response);
                JSONArray jsonArray = object.getJSONArray("Clasificaciones");
                // The placeholder is added only after the reply parses as an object with a
                // Clasificaciones array. On a malformed reply or a network error the spinner stays
                // empty, so no products are requested.
                NombreClasificaciones.add("-SIN ASIGNAR-");
                IDClasificaciones.add("0");

                for (int x = 0; x < jsonArray.length(); x++) {
                    JSONObject obt = jsonArray.getJSONObject(x);
                    // Null descriptions and IDs become empty strings instead of being skipped,
                    // which keeps both lists the same length.
                    NombreClasificaciones.add(obt.isNull("Descripcion") ? "" : obt.getString("Descripcion"));
                    IDClasificaciones.add(obt.isNull("ID") ? "" : obt.getString("ID"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Runs even after a parse error, so entries parsed before the failure still show.
            Adaptador_Clasificaiones.notifyDataSetChanged();
        },

                error -> {

                })

        {

            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    private void obtenerProductosporClasificacion() {

        // Old products are cleared and the grid redrawn before the request, so the previous
        // classification's products can't be tapped while the new ones load.
        catalogo.clear();
        adaptadorCatalogoPaquetes.notifyDataSetChanged();

        StringRequest request = new StringRequest(Request.Method.POST, "https://www.backoffice.example/wbs/select_productosClasificaciones5.php", response -> {
            try {
                JSONObject object = new JSONObject(response);
                JSONArray jsonArray = object.getJSONArray("comanda");
                for (int x = 0; x < jsonArray.length(); x++) {
                    JSONObject obt = jsonArray.getJSONObject(x);
                    // Missing numeric fields default to 0. The image URL joins the database name
                    // and product number, e.g. database "abc" and product 15 give
                    // .../img/abc-15.png.
                    catalogo.add(new CatalogoComandas(
                            obt.isNull("Descripcion") ? "" : obt.getString("Descripcion"),
                            obt.isNull("Producto") ? 0 : obt.getInt("Producto"),
                            obt.isNull("Precio1") ? 0 : obt.getDouble("Precio1"),
                            "https://www.backoffice.example/img/" + Admin_Menu.basedatos_aux + "-" + (obt.isNull("Producto") ? 0 : obt.getInt("Producto") + ".png"),
                            obt.isNull("Ingredientes") ? 0 : obt.getInt("Ingredientes"),
                            obt.isNull("Existencia") ? 0 : obt.getDouble("Existencia")
                    ));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Redrawn even when parsing stopped part-way, keeping the products added before the
            // error.
            adaptadorCatalogoPaquetes.notifyDataSetChanged();
        }, error -> {

        })

        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("BaseDatos", Admin_Menu.basedatos_aux);
                // Read when Volley builds the request body, so the ID comes from the spinner's
                // selected position at send time. Position 0 sends the placeholder ID "0".
                parametros.put("clasificacion", IDClasificaciones.get(spinner_Clasificaciones.getSelectedItemPosition()));
                return parametros;
            }
        }

        ;

        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    public void setDialogAgregarProductoListener(DialogAgregarProducto_Listener listener) {
        this.listener = listener;
    }

    @Override
    public void productosClick(int position) {

        // The position indexes catalogo. The product takes the tapped row's fields and the
        // selected classification name, and numbers become text by appending an empty string.
        Producto producto = new Producto(
                catalogo.get(position).getId() + "",
                catalogo.get(position).getDescripcion(),
                "",
                "",
                NombreClasificaciones.get(spinner_Clasificaciones.getSelectedItemPosition()),
                catalogo.get(position).getExistencia() + "",
                catalogo.get(position).getPrecio(),
                "",
                catalogo.get(position).getThumbnaill(),
                "1.0",
                ""
        );


        // Looks for a classification whose ID equals the product's classification value and copies
        // the first match's name into the description. With no match the description stays as the
        // constructor set it.
        for (int x = 0; x < NombreClasificaciones.size(); x++) {
            if (IDClasificaciones.get(x).equals(producto.getClasificacion())) {
                producto.setDesClasificacion(NombreClasificaciones.get(x));
                break;
            }
        }

        // setDialogAgregarProductoListener must have been called before any product is tapped.
        listener.Producto(producto);

        // Closes after each pick, so one opening adds one product.
        getDialog().dismiss();

    }

}
