/*
 * Shows the product catalog for a delivery order and sends chosen products on. When the view is
 * created, it downloads every product into catalogoOriginal, and from that response it requests
 * the classifications. When the classifications arrive, the first one is selected and catalogo,
 * the list bound to the product adapter, is filtered down to that classification's id. A
 * classification can then be picked from a spinner or from a recycler list, and both refilter
 * locally without another request. A product gesture either adds the product straight to the
 * shared cart in ActivityComandaReparto with a short vibration, or opens a quantity and
 * observations dialog whose result goes to the listener.
 */
package com.selnebex.adminpos.ApartadoRestaurante.DeliverComanda;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.ApartadoRestaurante.CrearComanda.Adaptador_Clasificaciones;
import com.selnebex.adminpos.ApartadoRestaurante.CrearComanda.Dialogo_Carrito_Cantidad_Observaciones;
import com.selnebex.adminpos.ApartadoRestaurante.CrearComanda.ModeloListaClasificaciones;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Adaptador_CatalogoComandas;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.CatalogoComandas;
import com.selnebex.adminpos.Utils.DialogUtils;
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

/**
 * This fragment receives product clicks from the catalog adapter, item clicks from the
 * classification list, and the result of the observations dialog.
 */
public class FragmentDeliverCatalogo extends Fragment implements Adaptador_CatalogoComandas.productosComandaListener, Adaptador_Clasificaciones.oneClickListener, Dialogo_Carrito_Cantidad_Observaciones.ListenerDialogoObservaciones {

    private Adaptador_CatalogoComandas adaptadorCatalogoComandas;
    private Activity activity;
    private ListenerFragmentDeliverCatalogo listener;
    /**
     * catalogo is the filtered list given to the product adapter. It is only cleared and refilled,
     * never reassigned, while catalogoOriginal keeps the full download.
     */
    private final ArrayList<CatalogoComandas> catalogo = new ArrayList<>();
    private RecyclerView productos, recyclerViewclasificacion;

    private String basedatos;
    /**
     * general, idclasificacion and listaClasificaciones are cleared and filled together from one
     * response. Index i refers to the same classification in all three, and spinner positions rely
     * on that.
     */
    private final ArrayList<String> general = new ArrayList<>();
    public Spinner clasificacion;
    private ArrayAdapter<String> Adaptador_Clasificaiones;
    private final ArrayList<CatalogoComandas> catalogoOriginal = new ArrayList<>();

    private final ArrayList<ModeloListaClasificaciones> listaClasificaciones = new ArrayList<>();
    private Adaptador_Clasificaciones adaptadorClasificaciones;
    public ArrayList<String> idclasificacion = new ArrayList<>();
    /**
     * Selects which Precio1 to Precio6 column becomes each product's price. It is read only while
     * the products response is parsed, so a change takes effect on the next product download. Any
     * value outside 1 to 6 leaves the price at 0 and falls back to Precio1.
     */
    public int SelectorPrecio = 1;
    private boolean banderaNuevoCrearComanda = false;
    /**
     * Set by longClickCatalogo and cleared by onObservacionesClick.
     */
    private CatalogoComandas productoDialogo;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        SharedPreferences preferences = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        banderaNuevoCrearComanda = preferences.getBoolean("NuevoCrearComanda", false);

        // Cargar el layout según el número de columnas y la preferencia del nuevo diseño
        View view;
        // The alternate layout is used only when the span count is not 3 and the preference is on.
        // For example, span 2 with the preference on gives the alternate layout, while span 3
        // always gives the standard one.
        if (OrientationManager.calculateSpanCount(activity) == 3 || !banderaNuevoCrearComanda) {
            view = inflater.inflate(R.layout.fragment_comanda_catalogo, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_comanda_catalogo_landscape, container, false);
        }

        recyclerViewclasificacion = view.findViewById(R.id.clasificacion);
        String usuario = activity.getIntent().getExtras().getString("usuario");

        this.basedatos = activity.getIntent().getExtras().getString("basedatos");
        clasificacion = view.findViewById(R.id.clasificaciones);
        productos = view.findViewById(R.id.productos);
        productos.setLayoutManager(FlexboxManagerProvider.getInstance().createCentered(activity));

        Adaptador_Clasificaiones = new ArrayAdapter<>(activity, R.layout.spinner_adapter_text_center, general);
        clasificacion.setAdapter(Adaptador_Clasificaiones);

        adaptadorCatalogoComandas = new Adaptador_CatalogoComandas(catalogo, this, 1);
        productos.setAdapter(adaptadorCatalogoComandas);

        adaptadorClasificaciones = new Adaptador_Clasificaciones(listaClasificaciones, this);
        recyclerViewclasificacion.setLayoutManager(new GridLayoutManager(activity, 1));
        recyclerViewclasificacion.setAdapter(adaptadorClasificaciones);

        // The spinner position indexes idclasificacion, which is filled in step with the spinner
        // entries. The id string is parsed to an int before filtering.
        clasificacion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Obtener la clasificación seleccionada
                filtrarProductosPorClasificacion(Integer.parseInt(idclasificacion.get(clasificacion.getSelectedItemPosition())));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Only products are requested here. Classifications are requested from inside the products
        // response, so catalogoOriginal is filled before the first filter runs.
        obtenerProductosporClasificacion();
        return view;
    }

    /**
     * A linear scan keeps the download order. For example, with classifications [2, 5, 2] in
     * catalogoOriginal, selecting 2 leaves items 0 and 2. An id that matches no product leaves the
     * list empty.
     */
    public void filtrarProductosPorClasificacion(int clasificacionSeleccionada) {
        catalogo.clear();
        for (int i = 0; i < catalogoOriginal.size(); i++) {
            if (catalogoOriginal.get(i).getClasificacion() == clasificacionSeleccionada) {
                catalogo.add(catalogoOriginal.get(i));
            }
        }
        adaptadorCatalogoComandas.notifyDataSetChanged();
    }

    /**
     * With DetallesProductoClick false, a tap adds the product directly and a long press opens the
     * dialog; true swaps the two gestures. The preference is reread on each click, so a change
     * applies without reloading.
     */
    @Override
    public void productosClick(int posicion) {
        SharedPreferences preferences = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        boolean AbrirDetalles = preferences.getBoolean("DetallesProductoClick", false);

        if (!AbrirDetalles) {
            clickCatalogo(posicion);
        } else {
            longClickCatalogo(posicion);
        }

    }

    /**
     * This mirrors productosClick with the two gestures swapped.
     */
    @Override
    public void productosLongClick(int posicion) {
        SharedPreferences preferences = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        boolean AbrirDetalles = preferences.getBoolean("DetallesProductoClick", false);

        if (!AbrirDetalles) {
            longClickCatalogo(posicion);
        } else {
            clickCatalogo(posicion);
        }
    }

    private void clickCatalogo(int posicion) {
        // The vibrator is the static field of ActivityComandaReparto. The VibrationEffect form
        // requires API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {        // Vibrar 50 milisegundos
            ActivityComandaReparto.v.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            //deprecated in API 26
            ActivityComandaReparto.v.vibrate(50);
        }

        // A position outside the current filtered list is ignored, so nothing is added.
        if (!catalogo.isEmpty() && posicion < catalogo.size()) {
            ActivityComandaReparto.DeliverCarrito.añadirCarrito(catalogo.get(posicion));
        }
    }

    private void longClickCatalogo(int posicion) {
        // The position has no bounds check here. The product is kept so that onObservacionesClick
        // adds it even if catalogo is refiltered while the dialog is open.
        productoDialogo = catalogo.get(posicion);
        // The dialog receives the list position and the product id, and returns the position to
        // onObservacionesClick.
        Dialogo_Carrito_Cantidad_Observaciones DialogoCantidadObservaciones = new Dialogo_Carrito_Cantidad_Observaciones(posicion, catalogo.get(posicion).getId());
        DialogoCantidadObservaciones.setListener(this);
        DialogoCantidadObservaciones.show(getFragmentManager(), "Dialogo carrito cantidad observaciones");
    }


    /**
     * The three lists are cleared when the request is made, not when the response arrives, so they
     * stay aligned even if the response fails to parse.
     */
    public void obtenerClasificaciones() {

        idclasificacion.clear();
        listaClasificaciones.clear();
        general.clear();
        String URL = "https://www.servidorpos.example/wbs/select_clasificacion_tienda_volley.php";

        StringRequest request = new StringRequest(Request.Method.POST, URL, response -> {

            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONObject(response).getJSONArray("insertar");
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String id = jsonObject.optString("ID");
                    // The same ID field is stored as a string for the spinner path and as an int
                    // in the list model.
                    idclasificacion.add(id);
                    String des = jsonObject.optString("Descripcion");
                    general.add(des);
                    listaClasificaciones.add(new ModeloListaClasificaciones(jsonObject.optInt("ID"), jsonObject.optString("Descripcion"), 0));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                DialogUtils.dismissProgressDialog(activity);
            }

            recyclerViewclasificacion.stopScroll();
            Adaptador_Clasificaiones.notifyDataSetChanged();
            adaptadorClasificaciones.notifyDataSetChanged();
            // In the alternate layout, the first classification is marked as the only selected one
            // so that it matches the filter applied below.
            if (OrientationManager.calculateSpanCount(activity) != 3 && banderaNuevoCrearComanda) {
                if (!listaClasificaciones.isEmpty()) {
                    // RESETEAR TODOS LOS ITEMS
                    for (int i = 0; i < listaClasificaciones.size(); i++) {
                        listaClasificaciones.get(i).setSeleccionado(0);
                    }
                    listaClasificaciones.get(0).setSeleccionado(1);
                    adaptadorClasificaciones.notifyDataSetChanged();
                }
            }
            DialogUtils.dismissProgressDialog(activity);

            // When at least one classification exists, the first is selected and products are
            // filtered to it. Otherwise catalogo keeps the full list set by
            // obtenerProductosporClasificacion.
            if (idclasificacion.isEmpty()) {
                Toast.makeText(activity, "No hay clasificaciones", Toast.LENGTH_SHORT).show();
            } else {
                clasificacion.setSelection(0);
                filtrarProductosPorClasificacion(listaClasificaciones.get(0).getID()); // TOMAR EL ID DE LA LISTA DE LISTACLASIFICACIONES
            }

            Adaptador_Clasificaiones.notifyDataSetChanged();
        }, error -> {
            DialogUtils.dismissProgressDialog(activity);
            Adaptador_Clasificaiones.notifyDataSetChanged();
            Toast.makeText(activity, "No hay clasificaciones", Toast.LENGTH_SHORT).show();
        }) {

            @Nullable
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Modo", "1");
                params.put("BaseDatos", basedatos);
                return params;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(request);

    }


    /**
     * Clears catalogoOriginal when the request is made. Until the response arrives, any filter
     * call finds no products.
     */
    public void obtenerProductosporClasificacion() {
        catalogoOriginal.clear();
        String URL = "https://www.servidorpos.example/wbs/select_Productos_Paquetes_clasificaciones.php";

        StringRequest request = new StringRequest(Request.Method.POST, URL, response -> {
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONObject(response).getJSONArray("comanda");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    // A null Tipo is treated as "0". Only "1" selects the first image folder;
                    // every other value selects the second.
                    String tipo = jsonObject.isNull("Tipo") ? "0" : jsonObject.optString("Tipo");
                    String path = tipo.equals("1") ? "img/" : "imgPaquete/";
                    double precio = 0;

                    switch (SelectorPrecio) {
                        case 1:
                            precio = jsonObject.optDouble("Precio1");
                            break;
                        case 2:
                            precio = jsonObject.optDouble("Precio2");
                            break;
                        case 3:
                            precio = jsonObject.optDouble("Precio3");
                            break;
                        case 4:
                            precio = jsonObject.optDouble("Precio4");
                            break;
                        case 5:
                            precio = jsonObject.optDouble("Precio5");
                            break;
                        case 6:
                            precio = jsonObject.optDouble("Precio6");
                            break;
                    }

                    // If the chosen column is 0, Precio1 is used instead. For example,
                    // SelectorPrecio 3 with Precio3 equal to 0 gives the Precio1 value.
                    if (precio == 0){
                        precio = jsonObject.optDouble("Precio1");
                    }

                    // Generar imagen dinámicamente
                    int color = GenerateImageByDes.generateColorFromString(jsonObject.optString("Descripcion"));
                    // The placeholder bitmap is built from the description and stored with the
                    // product, alongside the image URL.
                    Bitmap placeholder = GenerateImageByDes.createPlaceholderImage(
                            jsonObject.optString("Descripcion"), color, activity);

                    // Crear el producto con el Bitmap generado
                    catalogoOriginal.add(new CatalogoComandas(
                            jsonObject.optString("Descripcion"),
                            jsonObject.optInt("Producto"),
                            precio,
                            "https://www.servidorpos.example/" + path + basedatos + "-" + jsonObject.optString("Producto") + ".png",
                            jsonObject.optInt("Ingredientes"),
                            jsonObject.optInt("Existencia"),
                            jsonObject.optString("Tipo"),
                            jsonObject.optInt("Clasificacion"),
                            placeholder // Agregar Bitmap generado
                    ));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                DialogUtils.dismissProgressDialog(activity);
            }

            // Preparar las imágenes de los productos
            for (CatalogoComandas product : catalogoOriginal) {
                product.prepararDrawable(activity);
            }

            productos.stopScroll();
            // The full list is shown until the classification response arrives and filters it.
            catalogo.clear();
            catalogo.addAll(catalogoOriginal);
            adaptadorCatalogoComandas.notifyDataSetChanged();
            // Chaining this call here makes the classification filter run only after products
            // exist.
            obtenerClasificaciones();

            if (catalogo.isEmpty()){
                Toast.makeText(activity, "No hay productos en esa clasificación", Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            DialogUtils.dismissProgressDialog(activity);
            adaptadorCatalogoComandas.notifyDataSetChanged();
            Toast.makeText(activity, "No hay clasificaciones", Toast.LENGTH_SHORT).show();
        }) {
            @Nullable
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // "-1" fetches the products of every classification in one request, and all
                // filtering is then done locally.
                params.put("clasificacion", "-1");
                params.put("BaseDatos", basedatos);
                return params;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    /**
     * Clears every mark, then marks only the tapped entry, so exactly one classification is marked
     * selected.
     */
    @Override
    public void clasificacionesClick(int posicion) {
        for (int i = 0; i < listaClasificaciones.size(); i++) {
            listaClasificaciones.get(i).setSeleccionado(0);
        }
        listaClasificaciones.get(posicion).setSeleccionado(1);
        adaptadorClasificaciones.notifyDataSetChanged();
        filtrarProductosPorClasificacion(listaClasificaciones.get(posicion).getID()); // PASAR EL ID DE LA LISTA, NO LA POSICION
    }

    @Override
    public void onObservacionesClick(int posicion, String observaciones, double precio, int cantidad) {
        // setListener must have been called before the dialog returns. The product kept when the
        // dialog opened is used; the position is resolved only if none was kept.
        CatalogoComandas producto = productoDialogo != null ? productoDialogo : catalogo.get(posicion);
        productoDialogo = null;
        // The observations, price and quantity from the dialog are passed through unchanged.
        // productoDialogo is cleared first so the next dialog cannot reuse it.
        listener.añadirCarrito(producto, observaciones, precio, cantidad);
    }

    /**
     * The host implements this to receive a product together with the observations, price and
     * quantity chosen in the dialog.
     */
    public interface ListenerFragmentDeliverCatalogo {
        void añadirCarrito(CatalogoComandas producto, String observaciones, double precio, int cantidad);
    }

    /**
     * Must be set before a dialog result arrives, because onObservacionesClick calls the listener.
     */
    public void setListener(ListenerFragmentDeliverCatalogo listener) {
        this.listener = listener;
    }


}
