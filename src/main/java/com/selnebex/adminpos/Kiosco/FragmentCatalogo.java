/*
 * Shows the kiosk product catalog with a classification list beside it, and keeps a cart counter
 * and total up to date. On view creation it requests every product and keeps those with positive
 * stock in catalogoOriginal. Only after that does it request the classifications and narrow the
 * catalog to the first one. Later classification taps filter on the device from catalogoOriginal
 * without another request. Product taps add to or increment the static ActivityKiosco.listCarrito,
 * which this fragment and DialogCarritoKiosco share, and actualizarTotal recomputes the counter
 * from it. The back and pay buttons report to the host through catalogoListener with 0 and 1, so
 * setListener must be called before the view is used.
 */
package com.selnebex.adminpos.Kiosco;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Adaptador_CatalogoComandas;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.CarritoComandas;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.CatalogoComandas;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.ErrorLogger;
import com.selnebex.adminpos.Utils.FlexboxManagerProvider;
import com.selnebex.adminpos.Utils.GenerateImageByDes;
import com.selnebex.adminpos.Utils.Herramientas;
import com.selnebex.adminpos.Utils.SoundPlayer;
import com.selnebex.adminpos.Utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentCatalogo extends Fragment implements Adaptador_CatalogoComandas.productosComandaListener,
        Adaptador_Clasificaciones.clasificacionesListener {

    /**
     * catalogo is the filtered list the adapter draws. catalogoOriginal holds every product with
     * stock, and filtering copies references from it into catalogo.
     */
    private final ArrayList<CatalogoComandas> catalogo = new ArrayList<>();
    private final ArrayList<CatalogoComandas> catalogoOriginal = new ArrayList<>();
    private final ArrayList<modeloClasificaciones> clasificaciones = new ArrayList<>();
    private TextView totalpagar, pagar, circulo;
    private Adaptador_CatalogoComandas adaptadorCatalogo;
    private Adaptador_Clasificaciones adaptadorCategorias;
    private Activity activity;
    private RecyclerView recyclerViewcatalogo;
    private catalogoListener listener;

    /**
     * The classification last chosen by a tap, with -1 meaning none yet. The initial automatic
     * filter does not set it, so the first tap on the first classification still filters again.
     */
    private int idClasificacion = -1;

    private FrameLayout FLCirculo;
    public ImageView fondo;

    /**
     * The host receives 0 for going back with the cart emptied and 1 for paying.
     */
    public interface catalogoListener {
        void catalogoClick(int opcion);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_catalogo_kiosco, container, false);
        activity = getActivity();

        RecyclerView recyclerViewcategorias = view.findViewById(R.id.categorias);
        recyclerViewcatalogo = view.findViewById(R.id.catalogo);
        LinearLayout carrito = view.findViewById(R.id.carrito);
        TextView cancelar = view.findViewById(R.id.cancelar);
        pagar = view.findViewById(R.id.pagar);
        totalpagar = view.findViewById(R.id.totalpagar);
        circulo = view.findViewById(R.id.circulo);
        FLCirculo = view.findViewById(R.id.FLCirculo);
        fondo = view.findViewById(R.id.fondo);

        // The products use a centered flexbox layout, and the classifications a one-column grid.
        recyclerViewcatalogo.setLayoutManager(FlexboxManagerProvider.getInstance().createCentered(activity));

        recyclerViewcategorias.setLayoutManager(new GridLayoutManager(activity, 1));

        adaptadorCatalogo = new Adaptador_CatalogoComandas(catalogo, this, 2);
        adaptadorCategorias = new Adaptador_Clasificaciones(clasificaciones, this);

        recyclerViewcatalogo.setAdapter(adaptadorCatalogo);
        recyclerViewcategorias.setAdapter(adaptadorCategorias);

        // Botón cancelar también vacía el carrito al regresar
        cancelar.setOnClickListener(v -> {
            SoundPlayer.getInstance(activity).playClickSound();
            // Confirmation is asked only when the cart holds items, since only then is something
            // lost.
            if (!ActivityKiosco.listCarrito.isEmpty()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(
                                "Si regresas, tu pedido actual se eliminará. ¿Estás seguro de que quieres continuar?")
                        .setCancelable(false)
                        .setPositiveButton("Sí, continuar", (dialog, id) -> {
                            // The host is notified first, then the shared cart is cleared.
                            listener.catalogoClick(0);
                            ActivityKiosco.listCarrito.clear();
                            Toast.makeText(activity, "Carrito vaciado. Volviendo al inicio...", Toast.LENGTH_LONG)
                                    .show();
                            dialog.dismiss();
                        }).setNegativeButton("No, quedarse", (dialog, id) -> {
                            Toast.makeText(activity, "Acción cancelada.", Toast.LENGTH_SHORT).show();
                            // Declining leaves the cart and the screen untouched.
                            dialog.cancel();
                        });

                AlertDialog alertDialog = builder.create();
                alertDialog.setTitle("¿Volver al inicio y vaciar carrito?");
                alertDialog.show();

            } else {
                // Si el carrito ya está vacío, no necesitamos preguntar.
                listener.catalogoClick(0);
                ActivityKiosco.listCarrito.clear();
            }
        });

        pagar.setOnClickListener(v -> {
            SoundPlayer.getInstance(activity).playClickSound();
            // This button can fire only while actualizarTotal has it enabled, which is when the
            // cart holds at least one unit.
            listener.catalogoClick(1);
        });

        // Listener para el botón/área del carrito
        carrito.setOnClickListener(v -> {
            SoundPlayer.getInstance(activity).playClickSound();
            abrirDialogCarrito();
        });

        // The cart is static, so it may already hold items when the view is created. Calling this
        // first makes the counter match it.
        actualizarTotal(); // Inicializa el contador y total

        // Starts the loading chain: first the products, then from their response the
        // classifications.
        obtenerProductosporClasificacion();

        return view;
    }

    /**
     * Función para crear y mostrar el diálogo del carrito.
     */
    private void abrirDialogCarrito() {
        // Asegúrate de que haya elementos en el carrito antes de mostrarlo
        if (ActivityKiosco.listCarrito.isEmpty()) {
            Toast.makeText(activity, "No hay productos en el carrito", Toast.LENGTH_SHORT).show();
            return;
        }

        // A new dialog is created on each open. Its callback recomputes the totals here after it
        // changes the shared cart.
        DialogCarritoKiosco dialog = new DialogCarritoKiosco();

        // Implementa el Listener para que el diálogo notifique a este Fragment cuando
        // sus datos cambien
        dialog.setListener(() -> {
            // Este código se ejecuta cuando el diálogo modifica el carrito (agrega/quita
            // ítems)
            actualizarTotal();
        });

        // Muestra el diálogo usando el FragmentManager de los hijos del Fragment actual
        dialog.show(getChildFragmentManager(), "Carrito");
    }

    /**
     * GETs the classifications with the database name in the query string and parses the
     * "Classifications" array, using 0 and "" when ID or Descripcion is missing. It then narrows
     * the catalog to the first classification. Errors are logged and the progress dialog is
     * dismissed.
     */
    private void obtenerClasificaciones() {

        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");

        clasificaciones.clear();

        String url = "https://www.pos-backend.example//wbs/select_clasificaciones.php?basedatos=" +
                Admin_Menu.basedatos_aux;

        StringRequest request = new StringRequest(Request.Method.GET,
                url,
                response -> {

                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("Clasificaciones");

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject json_data = jsonArray.getJSONObject(i);

                            clasificaciones.add(new modeloClasificaciones(
                                    json_data.optInt("ID", 0), json_data.optString("Descripcion", "")));

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    DialogUtils.dismissProgressDialog(activity);

                    adaptadorCategorias.notifyDataSetChanged();

                    // Until this runs the catalog shows all products. After it, only the first
                    // classification's products are shown.
                    if (!clasificaciones.isEmpty()) {
                        filtrarProductosPorClasificacion(clasificaciones.get(0).getID());
                    }

                },
                error -> {
                    ErrorLogger.getInstance(activity, Admin_Menu.usuario_aux, Admin_Menu.basedatos_aux).logError("error", "");
                    DialogUtils.dismissProgressDialog(activity);
                }) {
            @Override
            protected Map<String, String> getParams() {

                return new HashMap<>();

            }

        };

        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    /**
     * Scans catalogoOriginal and keeps the products whose classification equals the argument, in
     * their original order. Example: classifications 2, 5, 2 filtered by 2 leave the first and
     * third products. When nothing matches the list becomes empty, but the grid's visibility is
     * not changed here.
     */
    public void filtrarProductosPorClasificacion(int clasificacion) {

        catalogo.clear();

        for (int i = 0; i < catalogoOriginal.size(); i++) {

            if (catalogoOriginal.get(i).getClasificacion() == clasificacion) {
                catalogo.add(catalogoOriginal.get(i));
            }

        }

        adaptadorCatalogo.notifyDataSetChanged();
    }

    // productos por categoria
    private void obtenerProductosporClasificacion() {
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        // Cleared before the request so a reload does not duplicate products.
        catalogoOriginal.clear();

        StringRequest request = new StringRequest(Request.Method.POST,
                "https://www.pos-backend.example/wbs/select_Productos_Paquetes_clasificaciones.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("comanda");
                        String TypeProducts;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json_data = jsonArray.getJSONObject(i);

                            // Obtén el tipo de producto y determina la carpeta correcta
                            TypeProducts = json_data.isNull("Tipo") ? "0" : json_data.getString("Tipo");
                            // Only Tipo "1" uses the img/ folder; any other value, including a
                            // missing Tipo read as "0", uses imgPaquete/.
                            String folder = TypeProducts.equals("1") ? "img/" : "imgPaquete/";


                            // Generar color basado en la descripción
                            int color = GenerateImageByDes.generateColorFromString(json_data.optString("Descripcion"));

                            // Crear imagen de texto como placeholder
                            Bitmap thumbnaill = GenerateImageByDes.createPlaceholderImage(
                                    json_data.optString("Descripcion"),
                                    color,
                                    activity);

                            // A null Existencia counts as 0, and only positive stock enters the
                            // catalog.
                            double Existencia = json_data.isNull("Existencia") ? 0 : json_data.getDouble("Existencia");

                            if (Existencia > 0) {
                                // The image URL is base + folder + database + "-" + product id +
                                // ".png". For example, Tipo "1", database "demo" and product 15
                                // give .../img/demo-15.png.
                                catalogoOriginal.add(new CatalogoComandas(
                                        json_data.optString("Descripcion", ""),
                                        json_data.optInt("Producto", 0),
                                        json_data.optDouble("Precio1", 0),
                                        "https://www.pos-backend.example/" + folder + Admin_Menu.basedatos_aux + "-" + json_data.optInt("Producto", 0) + ".png",
                                        json_data.optInt("Ingredientes", 0),
                                        json_data.optDouble("Existencia", 0),
                                        json_data.optString("Tipo", "0"),
                                        json_data.optInt("Clasificacion"),
                                        thumbnaill));
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Each kept product prepares its drawable once, right after parsing and before
                    // it is displayed.
                    for (CatalogoComandas producto : catalogoOriginal) {
                        producto.prepararDrawable(activity);
                    }

                    catalogo.clear();
                    // All products are shown until the classifications response narrows them.
                    catalogo.addAll(catalogoOriginal);
                    DialogUtils.dismissProgressDialog(activity);
                    if (!catalogo.isEmpty()) {
                        recyclerViewcatalogo.setVisibility(View.VISIBLE);
                    } else

                    {
                        recyclerViewcatalogo.setVisibility(View.GONE);
                    }

                    adaptadorCatalogo.notifyDataSetChanged();
                    DialogUtils.dismissProgressDialog(activity);
                    // Requested here, and not at startup, so that filtering to the first
                    // classification already has products to work on. This also runs when product
                    // parsing threw partway.
                    obtenerClasificaciones();

                },
                error -> {
                    ErrorLogger.getInstance(activity, Admin_Menu.usuario_aux, Admin_Menu.basedatos_aux).logError("error", "");
                    // On failure the adapter redraws the cleared list and the classifications are
                    // never requested.
                    adaptadorCatalogo.notifyDataSetChanged();

                    DialogUtils.dismissProgressDialog(activity);

                })

        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("BaseDatos", Admin_Menu.basedatos_aux);
                // Sends "-1" for the classification, and narrowing by classification happens on
                // the device afterwards.
                params.put("clasificacion", "-1");
                return params;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    // Función para que el Adaptador reporte clics

    @Override
    public void productosClick(int position) {
        SoundPlayer.getInstance(activity).playClickSound();
        // The position indexes the filtered catalogo, which is the list the adapter shows.
        CatalogoComandas productoClickeado = catalogo.get(position);
        boolean encontrado = false;

        // 1. Verificar si el producto ya existe en el carrito (buscando por ID)
        for (int i = 0; i < ActivityKiosco.listCarrito.size(); i++) {
            // Products are matched by id, so the cart holds at most one entry per product and
            // repeat taps raise its quantity.
            if (ActivityKiosco.listCarrito.get(i).getId() == productoClickeado.getId()) {
                // 2. Si existe, incrementar la cantidad
                ActivityKiosco.listCarrito.get(i).setCantidad(ActivityKiosco.listCarrito.get(i).getCantidad() + 1);
                encontrado = true;
                break;
            }
        }

        // 3. Si NO existe, agregar un nuevo item al carrito
        if (!encontrado) {
            // New entries start at quantity 1, with a single space as their comanda text.
            ActivityKiosco.listCarrito.add(new CarritoComandas(
                    productoClickeado.getDescripcion(),
                    productoClickeado.getId(),
                    productoClickeado.getPrecio(),
                    1, // Cantidad inicial
                    productoClickeado.getThumbnaill(),
                    " ")); // Comanda por defecto en blanco
        }

        // 4. Actualizar la UI
        actualizarTotal();
    }

    @Override
    public void productosLongClick(int position) {

    }

    /**
     * Sums price × quantity and the quantities over the shared cart, then updates the labels.
     * Example: 25.50 × 2 plus 10 × 1 gives a total of 61.00 and a count of 3, so the badge shows
     * and paying is enabled. An empty cart gives 0, hides the badge and disables paying.
     */
    public void actualizarTotal() {
        double totalCarrito = 0;
        double cantidadTotal = 0;
        for (CarritoComandas item : ActivityKiosco.listCarrito) {
            totalCarrito += item.getPrecio() * item.getCantidad();
            cantidadTotal += item.getCantidad();
        }

        // Actualizar TextView de Total (Usando StringFormatterMoney)
        totalpagar.setText("$" + Herramientas.StringFormatterMoney(totalCarrito));

        // Actualizar TextView de Contador (Solo la cantidad)
        circulo.setText(String.valueOf((int) cantidadTotal));

        if (cantidadTotal > 0) { //se ve el circulo del carrito con el texto de la cantidad total y se habilita el boton de pagar
            FLCirculo.setVisibility(View.VISIBLE);
        pagar.setEnabled(true);
        } else {
            FLCirculo.setVisibility(View.GONE);
            pagar.setEnabled(false);
        }

    }

    @Override
    public void clasificacionesClick(int position) {
        SoundPlayer.getInstance(activity).playClickSound();
        // Tapping the classification already chosen does nothing beyond the click sound.
        if (idClasificacion == clasificaciones.get(position).getID()) {
            return;
        }

        idClasificacion = clasificaciones.get(position).getID();

        filtrarProductosPorClasificacion(idClasificacion);
    }

    public void setListener(catalogoListener catalogoListener) {
        this.listener = catalogoListener;
    }
}
