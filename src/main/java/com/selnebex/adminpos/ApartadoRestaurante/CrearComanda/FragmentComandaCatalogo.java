/*
 * Shows the product catalogue used to build an order, loads it from the backend, filters it by
 * classification, and passes the chosen products on to the cart. onCreateView picks a layout,
 * binds the spinner and the classification list to shared lists, and starts the products request.
 * That response fills catalogoOriginal, copies it into catalogo and then sends the classification
 * request, whose response filters by the first classification. catalogoOriginal keeps the full set
 * and catalogo is the visible subset the product adapter reads, rebuilt in place by each filter. A
 * tap either adds the product to the cart fragment held by ActivityCrearComanda or opens a
 * quantity and notes dialog, whose answer goes to the listener given to setListener.
 */
package com.selnebex.adminpos.ApartadoRestaurante.CrearComanda;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Adaptador_CatalogoComandas;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.CatalogoComandas;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.ErrorLogger;
import com.selnebex.adminpos.Utils.FlexboxManagerProvider;
import com.selnebex.adminpos.Utils.GenerateImageByDes;
import com.selnebex.adminpos.Utils.OrientationManager;
import com.selnebex.adminpos.Utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentComandaCatalogo extends Fragment implements Adaptador_CatalogoComandas.productosComandaListener, Adaptador_Clasificaciones.oneClickListener, Dialogo_Carrito_Cantidad_Observaciones.ListenerDialogoObservaciones {

    /**
     * List handed to the product adapter; it is only cleared and refilled in place, never
     * reassigned, so every change is followed by notifyDataSetChanged.
     */
    private final ArrayList<CatalogoComandas> catalogo = new ArrayList<>();
    /**
     * Full product set from the last products response; filters read from it and never modify it.
     */
    private final ArrayList<CatalogoComandas> catalogoOriginal = new ArrayList<>();
    /**
     * Parallel to IDClasificaciones: index i of both lists describes the same classification, so
     * the spinner position can be used to look up the ID.
     */
    private final ArrayList<String> NombreClasificaciones = new ArrayList<>();
    private final ArrayList<String> IDClasificaciones = new ArrayList<>();
    /**
     * Rows for the classification RecyclerView, in the same order as the two parallel lists;
     * Seleccionado 1 marks the highlighted row and 0 the rest.
     */
    private final ArrayList<ModeloListaClasificaciones> listaClasificaciones = new ArrayList<>();
    private RecyclerView recyclerViewclasificacion;
    private RecyclerView productos;
    private Adaptador_Clasificaciones adaptadorClasificaciones;
    private Adaptador_CatalogoComandas adaptadorCatalogoComandas;
    private Spinner clasificacion;
    private ArrayAdapter<String> Adaptador_Clasificaiones;
    private Activity activity;
    /**
     * Read from the NuevoCrearComanda preference in onCreateView; combined with the span count, it
     * decides both the layout and whether the first classification is highlighted.
     */
    private boolean banderaNuevoCrearComanda = false;
    /**
     * Product captured when the dialog opens; onObservacionesClick sets it back to null after
     * using it.
     */
    private CatalogoComandas productoDialogo;

    // Interface
    private ListenerFragmentComandaCatalogo listener;

    /**
     * Método que crea la vista del fragment, cargando el catálogo de productos y mostrando un filtro por clasificaciones dependiendo de si se tiene el layout
     * con filtro o sin este.
     *
     * @param inflater  LayoutInflater
     * @param container ViewGroup
     * @param bundle    Bundle
     * @return View
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle bundle) {
        View view;
        // The activity kept here is reused by every later callback, including the network
        // responses that arrive after this method returns.
        activity = getActivity();

        SharedPreferences preferences = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        banderaNuevoCrearComanda = preferences.getBoolean("NuevoCrearComanda", false);

        // The landscape layout, with its classification list, is used only when the span count is
        // not 3 and the NuevoCrearComanda preference is set. The same test in obtenerClasificaciones decides whether
        // the first entry is preselected.
        if (OrientationManager.calculateSpanCount(activity) != 3 && banderaNuevoCrearComanda) {
            view = inflater.inflate(R.layout.fragment_comanda_catalogo_landscape, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_comanda_catalogo, container, false);
        }

        recyclerViewclasificacion = view.findViewById(R.id.clasificacion);
        clasificacion = view.findViewById(R.id.clasificaciones);

        productos = view.findViewById(R.id.productos);
        productos.setLayoutManager(FlexboxManagerProvider.getInstance().createCentered(activity));

        // Clearing before the adapter is built means a recreated view does not show names left
        // from a previous load.
        NombreClasificaciones.clear();
        Adaptador_Clasificaiones = new ArrayAdapter<>(activity, R.layout.spinner_adapter_text_center, NombreClasificaciones);

        clasificacion.setAdapter(Adaptador_Clasificaiones);

        // The spinner position is mapped to an ID through the parallel list, for example position
        // 2 holding ID "7" filters the grid to classification 7.
        clasificacion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                filtrarProductosPorClasificacion(Integer.parseInt(IDClasificaciones.get(clasificacion.getSelectedItemPosition())));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The product adapter reads catalogo and reports clicks back to this fragment through
        // productosClick and productosLongClick.
        adaptadorCatalogoComandas = new Adaptador_CatalogoComandas(catalogo, this, 1);
        productos.setAdapter(adaptadorCatalogoComandas);

        adaptadorClasificaciones = new Adaptador_Clasificaciones(listaClasificaciones, this);
        // A single-column grid, so classifications are listed one per row.
        recyclerViewclasificacion.setLayoutManager(new GridLayoutManager(activity, 1));
        recyclerViewclasificacion.setAdapter(adaptadorClasificaciones);

        // Starts the loading chain: products first, then classifications from inside the products
        // response.
        obtenerProductosporClasificacion();

        return view;
    }

    /**
     * Método que muestra solamente los productos que pertenezcan a la clasificación indicada
     *
     * @param clasificacionComparar int
     */
    public void filtrarProductosPorClasificacion(int clasificacionComparar) {
        // Rebuilds the visible list by a linear scan, keeping the original order. For example,
        // classifications 3, 5, 3 filtered by 3 leave the first and third products. If nothing
        // matches, catalogo is empty and the grid shows nothing.
        catalogo.clear();

        for (int i = 0; i < catalogoOriginal.size(); i++) {
            if (catalogoOriginal.get(i).getClasificacion() == clasificacionComparar) {
                catalogo.add(catalogoOriginal.get(i));
            }
        }

        adaptadorCatalogoComandas.notifyDataSetChanged();
    }

    /**
     * Does not fetch anything; it only redraws both adapters, and only when catalogo is empty. The
     * null checks skip the work if the view has not been created yet.
     */
    public void cargarProductos() {
        if (catalogo.isEmpty() && productos != null && clasificacion != null) {
            productos.stopScroll();
            Adaptador_Clasificaiones.notifyDataSetChanged();
            adaptadorCatalogoComandas.notifyDataSetChanged();
        }
    }

    /**
     * Método que al hacer click sobre algún producto en el catálogo, lo añade al carrito o abre el dialog de cantidad y observaciones,
     * según la preferencia "DetallesProductoClick"
     *
     * @param posicion int
     */
    @Override
    public void productosClick(int posicion) {

        // A 50 ms vibration through the vibrator shared by ActivityCrearComanda, using
        // VibrationEffect on API 26 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ActivityCrearComanda.v.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            //deprecated in API 26
            ActivityCrearComanda.v.vibrate(50);
        }

        // The preference is read on every tap, so a change takes effect without recreating the
        // fragment. With the default false, a tap adds the product straight to the cart; true
        // opens the dialog instead.
        SharedPreferences preferences = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        boolean DetallesProductoClick = preferences.getBoolean("DetallesProductoClick", false);

        if (DetallesProductoClick) {
            longClickCatalogo(posicion);
        } else {
            clickCatalogo(posicion);
        }
    }

    /**
     * Método que al hacer long click sobre algún producto en el catálogo, abre el dialog de cantidad y observaciones o lo añade al carrito,
     * según la preferencia "DetallesProductoClick"
     *
     * @param posicion int
     */
    @Override
    public void productosLongClick(int posicion) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ActivityCrearComanda.v.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            //deprecated in API 26
            ActivityCrearComanda.v.vibrate(50);
        }

        SharedPreferences preferences = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        boolean DetallesProductoClick = preferences.getBoolean("DetallesProductoClick", false);

        // Mirrors productosClick, so a long press always does the opposite of a tap for the same
        // preference value.
        if (!DetallesProductoClick) {
            longClickCatalogo(posicion);
        } else {
            clickCatalogo(posicion);
        }
    }

    /**
     * Adds the product at the given position to the cart fragment held by ActivityCrearComanda; an
     * empty list or an out-of-range position is only logged.
     */
    private void clickCatalogo(int posicion) {
        if (catalogo.isEmpty()) {
            Log.e("productosClick", "La lista 'catalogo' está vacía o no ha sido inicializada");
            return;
        }

        if (posicion >= 0 && posicion < catalogo.size()) {
            ActivityCrearComanda.fragmentComandaCarrito.añadirCarrito(catalogo.get(posicion));
        } else {
            Log.e("productosClick", "Índice inválido: " + posicion + ", tamaño de la lista: " + catalogo.size());
        }
    }

    private void longClickCatalogo(int posicion) {
        // The product is kept so that onObservacionesClick adds it even if catalogo is refiltered
        // while the dialog is open.
        productoDialogo = catalogo.get(posicion);
        // The dialog receives both the position and the product ID; the position comes back as the
        // first argument of onObservacionesClick.
        Dialogo_Carrito_Cantidad_Observaciones observacionesCarrito = new Dialogo_Carrito_Cantidad_Observaciones(posicion, catalogo.get(posicion).getId());
        observacionesCarrito.setListener(this);
        observacionesCarrito.show(getFragmentManager(), "Dialogo carrito cantidad observaciones");
    }

    /**
     * Resets the spinner to its first entry and then calls cargarProductos, which redraws only
     * when catalogo is empty.
     */
    public void LimpiarDatosCatalogo() {
        clasificacion.setSelection(0);
        cargarProductos();
    }

    /**
     * Called only from the products success path. The three lists are cleared together so they
     * stay the same length and in the same order.
     */
    private void obtenerClasificaciones() {
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        NombreClasificaciones.clear();
        IDClasificaciones.clear();
        listaClasificaciones.clear();

        // The database name is sent in the query string; getParams adds nothing.
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "https://www.pos-backend.example//wbs/select_clasificaciones.php?basedatos=" + Admin_Menu.basedatos_aux,
                response -> {
                    try {
                        JSONObject respuestaJSON = new JSONObject(response);
                        JSONArray clasificacionesArray = respuestaJSON.getJSONArray("Clasificaciones");

                        for (int i = 0; i < clasificacionesArray.length(); i++) {
                            JSONObject row = clasificacionesArray.getJSONObject(i);
                            JSONObject jsonClasificacion = clasificacionesArray.getJSONObject(i);
                            // A null description or ID becomes an empty string instead of being
                            // skipped, which keeps the parallel lists aligned.
                            NombreClasificaciones.add(row.isNull("Descripcion") ? "" : row.getString("Descripcion"));
                            IDClasificaciones.add(row.isNull("ID") ? "" : row.getString("ID"));

                            // A missing ID becomes 0 through optInt; every row starts
                            // unhighlighted.
                            ModeloListaClasificaciones nuevo = new ModeloListaClasificaciones(jsonClasificacion.optInt("ID"),
                                    jsonClasificacion.optString("Descripcion"), 0);

                            listaClasificaciones.add(nuevo);
                        }
                    } catch (JSONException e) {
                        // After a parse error, the entries read so far are kept and the code below
                        // still dismisses the dialog and notifies the adapters.
                        e.printStackTrace();
                    }

                    DialogUtils.dismissProgressDialog(activity);

                    recyclerViewclasificacion.stopScroll();
                    Adaptador_Clasificaiones.notifyDataSetChanged();
                    adaptadorClasificaciones.notifyDataSetChanged();

                    // The same layout test used in onCreateView, plus a non-empty check so that
                    // get(0) below is reached only when a first row exists.
                    if (OrientationManager.calculateSpanCount(activity) != 3 && banderaNuevoCrearComanda && !listaClasificaciones.isEmpty()) {

                        for (int i = 0; i < listaClasificaciones.size(); i++) {
                            listaClasificaciones.get(i).setSeleccionado(0);
                        }

                        // Marks the first entry as selected, matching the filter applied below.
                        listaClasificaciones.get(0).setSeleccionado(1);
                        adaptadorClasificaciones.notifyDataSetChanged();
                    }

                    // IDClasificaciones and listaClasificaciones grow together, so a non-empty ID
                    // list guarantees a first row. With no classifications, catalogo keeps the
                    // full unfiltered list from the products response.
                    if (IDClasificaciones.isEmpty()) {
                        Toast.makeText(activity, "No hay clasificaciones", Toast.LENGTH_SHORT).show();
                    } else {
                        filtrarProductosPorClasificacion(listaClasificaciones.get(0).getID());
                    }
                },
                error -> {
                    // On a network error only the dialog is dismissed; the lists stay empty after
                    // the clear above.
                    DialogUtils.dismissProgressDialog(activity);
                }) {
            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Método que trae todos los productos desde el servidor y los guarda en el catálogo para despues verlos en el recyclerView
     */
    private void obtenerProductosporClasificacion() {
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        // Only the full set is cleared here; catalogo keeps showing the previous items until the
        // response replaces them.
        catalogoOriginal.clear();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://www.pos-backend.example/wbs/select_Productos_Paquetes_clasificaciones.php",
                response -> {
                    try {
                        JSONObject respuestaJSON = new JSONObject(response);
                        JSONArray productosArray = respuestaJSON.getJSONArray("comanda");

                        for (int i = 0; i < productosArray.length(); i++) {
                            JSONObject jsonProducto = productosArray.getJSONObject(i);
                            // A missing Tipo counts as "0". Only "1" selects the img/ folder; any
                            // other value, such as "2", selects imgPaquete/.
                            String Tipo = jsonProducto.isNull("Tipo") ? "0" : jsonProducto.getString("Tipo");

                            String carpeta;
                            if (Tipo.equals("1")) {
                                carpeta = "img/";
                            } else {
                                carpeta = "imgPaquete/";
                            }

                            // The colour is derived from the description, so a product keeps the
                            // same placeholder colour on every load; the placeholder bitmap is
                            // drawn while parsing.
                            int color = GenerateImageByDes.generateColorFromString(jsonProducto.optString("Descripcion"));
                            Bitmap placeholder = GenerateImageByDes.createPlaceholderImage(jsonProducto.optString("Descripcion"), color, activity);

                            // The image path joins the folder, the database name and the product
                            // number, for example img/ with product 15 gives a path ending in
                            // img/<database>-15.png.
                            CatalogoComandas comandas = new CatalogoComandas(jsonProducto.optString("Descripcion"),
                                    jsonProducto.optInt("Producto", 0),
                                    jsonProducto.optDouble("Precio1", 0),
                                    "https://www.pos-backend.example/" + carpeta + Admin_Menu.basedatos_aux + "-" + jsonProducto.optInt("Producto", 0) + ".png",
                                    jsonProducto.optInt("Ingredientes", 0),
                                    jsonProducto.optDouble("Existencia", 0),
                                    jsonProducto.optString("Tipo", "0"), jsonProducto.optInt("Clasificacion"),
                                    placeholder);

                            catalogoOriginal.add(comandas);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Preparar drawables una sola vez por item
                    for (CatalogoComandas comandas : catalogoOriginal) {
                        comandas.prepararDrawable(activity);
                    }

                    // The grid shows the whole unfiltered catalogue until the classification
                    // response applies a filter.
                    productos.stopScroll();
                    catalogo.clear();
                    catalogo.addAll(catalogoOriginal);
                    adaptadorCatalogoComandas.notifyDataSetChanged();

                    DialogUtils.dismissProgressDialog(activity);

                    // Classifications load only after a successful products response. After a
                    // network error, the progress dialog is dismissed and the error logger runs.
                    obtenerClasificaciones();
                },
                error -> {
                    // On a network error the classification request is never sent, so the spinner
                    // and the classification list stay as they were.
                    DialogUtils.dismissProgressDialog(activity);
                    ErrorLogger.getInstance(activity, Admin_Menu.usuario_aux, Admin_Menu.basedatos_aux).logError("error", "");
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The request body carries the database name and a fixed classification value of
                // -1.
                params.put("BaseDatos", Admin_Menu.basedatos_aux);
                params.put("clasificacion", "-1");
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    @Override
    public void clasificacionesClick(int posicion) {

        // Every flag is reset before one is set, so exactly one row is highlighted. For example,
        // tapping position 1 whose ID is 4 gives flags 0, 1, 0 and a grid of classification 4
        // products.
        for (int i = 0; i < listaClasificaciones.size(); i++) {
            listaClasificaciones.get(i).setSeleccionado(0);
        }

        listaClasificaciones.get(posicion).setSeleccionado(1);

        adaptadorClasificaciones.notifyDataSetChanged();

        filtrarProductosPorClasificacion(listaClasificaciones.get(posicion).getID());
    }

    @Override
    public void onObservacionesClick(int posicion, String observaciones, double cantidad, int persona) {
        // setListener must have been called before the dialog answers. The product kept when the
        // dialog opened is used; the position is resolved only if none was kept.
        CatalogoComandas producto = productoDialogo != null ? productoDialogo : catalogo.get(posicion);
        // Clearing it makes the next dialog capture its own product instead of reusing this one.
        productoDialogo = null;
        listener.añadirCarrito(producto, observaciones, cantidad, persona);
    }

    /**
     * The host must call this before any dialog can answer, since onObservacionesClick calls the
     * listener directly.
     */
    public void setListener(ListenerFragmentComandaCatalogo listener) {
        this.listener = listener;
    }

    /**
     * Receives a product together with the notes, quantity and person number entered in the
     * dialog.
     */
    public interface ListenerFragmentComandaCatalogo {
        void añadirCarrito(CatalogoComandas catalogoComandas, String observaciones, double cantidad, int persona);
    }
}
