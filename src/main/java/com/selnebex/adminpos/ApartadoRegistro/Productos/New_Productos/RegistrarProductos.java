/*
 * Loads one product from the server into a shared string list, lets the user edit it across five
 * tab fragments, and posts every field back to create or update it. A separate two-step flow adds
 * stock. onCreate builds the tabs and then calls obtenerDatosProducto, whose response fills
 * datosProducto in a fixed order that the tabs read by index. Saving goes through
 * insertarProducto, which validates, and then CrearActualizarProducto, which gathers values from
 * all tabs through their public fields and getters. Adding stock goes from cantidadMercancia to
 * insertarMercancia, which creates an entry and keeps its ID in movimiento, and then to
 * insertarMovimientoDetalles, which posts the line and reloads the product.
 */
package com.selnebex.adminpos.ApartadoRegistro.Productos.New_Productos;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.ApartadoRegistro.Marcas.ViewPagerAdapter;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.DialogAgregarMercancias;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.Herramientas;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity with five tabs (General, Detalles, Precios, Web, Ingredientes) that creates a product
 * when the "id" extra is "0" and updates that product otherwise.
 */
public class RegistrarProductos extends AppCompatActivity implements DialogAgregarMercancias.DialogAgregarMercanciasListener, DialogAgregarReceta.DialogAgregarReceta_Listener {
    /**
     * Static, so it holds the pager of the most recently created instance of this activity.
     */
    public static ViewPager viewp;
    private Activity activity;
    private GeneralProductosNew generalProductosNew;
    public static DetallesProductosNew detallesProductosNew;
    public static PreciosProductosNew preciosProductosNew;
    public static WebProductosNew webProductosNew;
    /**
     * Flat list of the loaded product's fields, 35 per product in the order obtenerDatosProducto
     * adds them (for example index 26 Publicar, 27 PrecioWeb, 29 inhaWeb). It is static, so
     * readers such as WebProductosNew use it without a reference to this activity.
     */
    public static ArrayList<String> datosProducto = new ArrayList<>();
    /**
     * movimiento holds the stock-entry ID returned to insertarMercancia and read by
     * insertarMovimientoDetalles; "0" means no entry was created.
     */
    private String usuario = "", basedatos = "", movimiento ="0";
    /**
     * "0" means a new product; any other value is the product to load and update. It is sent as
     * "Producto" when loading and as "id" when saving.
     */
    public static String id_producto ;

    /**
     * flagWeb stays true until the Web tab has been filled from datosProducto, so that tab is
     * loaded at most once per visit, and insertarProducto fills it itself if the flag is still
     * true.
     */
    public static boolean flagWeb = true, flagIngredientes = true;
    /**
     * Quantity of the pending stock entry, kept here because insertarMovimientoDetalles reads it
     * only after the first request returns.
     */
    private double cantidad = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registrar_producto);
        activity = this;
        // getExtras() must not be null and "id" must be present, since id_producto.equals is
        // called below.
        usuario = getIntent().getExtras().getString("usuario");
        basedatos = getIntent().getExtras().getString("basedatos");
        id_producto = getIntent().getExtras().getString("id");
        // These flags are static and keep a previous instance's values, so they are reset here and
        // the new screen loads its Web tab again.
        flagWeb = true;
        flagIngredientes = true;

        viewp = findViewById(R.id.pagerv);
        TabLayout tabLayout = findViewById(R.id.tabfrag);
        ImageButton ib = findViewById(R.id.back);
        Button crear = findViewById(R.id.crear1);
        Button cancelar = findViewById(R.id.cancelar1);
        crear.setOnClickListener(view -> {
            insertarProducto();
        });

        cancelar.setOnClickListener(view -> {
            activity.finish();
        });


        TextView folio = findViewById(R.id.folioTV);
        TextView titulo = findViewById(R.id.tv_titulo);
        folio.setText("Folio: " + id_producto);
        if (id_producto.equals("0")) {
           titulo.setText("Crear Producto");
        } else titulo.setText("Actualizar Producto");


        // Each data tab receives the database name and product ID through its constructor; the Web
        // tab takes neither and reads datosProducto instead.
        generalProductosNew = new GeneralProductosNew(basedatos, id_producto);
        detallesProductosNew = new DetallesProductosNew(basedatos, id_producto);
        preciosProductosNew = new PreciosProductosNew(basedatos, id_producto);
        webProductosNew = new WebProductosNew();


        // The order of adding fixes the page indexes used by onPageSelected and onBackPressed: 0
        // General, 1 Detalles, 2 Precios, 3 Web, 4 Ingredientes.
        ViewPagerAdapter vPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        vPagerAdapter.AddFragment(generalProductosNew, "General");
        vPagerAdapter.AddFragment(detallesProductosNew, "Detalles");
        vPagerAdapter.AddFragment(preciosProductosNew, "Precios");
        vPagerAdapter.AddFragment(webProductosNew, "Web");
        vPagerAdapter.AddFragment(new IngredientesProductosNew(basedatos), "Ingredientes");


        // With five pages and a limit of 4, every tab's view is created and kept, so saving can
        // read fields from tabs the user never opened.
        viewp.setOffscreenPageLimit(4);
        viewp.setAdapter(vPagerAdapter);
        tabLayout.setupWithViewPager(viewp);


        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED &&
                   ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

               ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1000);

        }
        ib.setOnClickListener(view -> finish());


        viewp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int j) {

            }

            @Override
            public void onPageSelected(int i) {

                switch (i){
                    case 3:
                        // La pestaña Web se carga solo la primera vez que se muestra
                        if(flagWeb) {
                            webProductosNew.cargarDatosProductos();
                            flagWeb = false;
                        }
                        break;
                    case 4:
                        if(flagIngredientes) {
                            flagIngredientes = false;
                        }
                        break;
                }

            }
            @Override
            public void onPageScrollStateChanged(int i) {
            }


        });


        // Loading starts after the tabs are attached, because its response calls
        // DetallesProductosNew.llenardatos and generalProductosNew.obtenerMarcas on the fragments
        // created above.
        obtenerDatosProducto();

    }

    @Override
    public void onBackPressed() {
        // Back moves one tab to the left and leaves the screen only from the first tab. super is
        // not called, so the default back action never runs.
        switch (viewp.getCurrentItem()){
            case 0:
                finish();
                break;
            case 1:
                viewp.setCurrentItem(0);
                break;
            case 2:
                viewp.setCurrentItem(1);
                break;
            case 3:
                viewp.setCurrentItem(2);
                break;
            case 4:
                viewp.setCurrentItem(3);
                break;
        }
    }

    @Override
    public void agregarReceta(int ingrediente, String nombre, int cantidad, int unidad) {

    }

    /**
     * Fetches the product by id_producto and rebuilds datosProducto from the response's "Producto"
     * array. The progress dialog is dismissed on success or failure. obtenerMarcas runs only when
     * a response arrives, and llenardatos runs only when every key parsed.
     */
    public void obtenerDatosProducto() {
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        // Clearing first keeps the fixed indexes valid on reloads, such as the one after a stock
        // entry; without it the new values would be appended after the old ones.
        datosProducto.clear();
        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, "https://www.servidor-pos.example/wbs/ProductoById.php", response -> {

            try {
                JSONObject respons = new JSONObject(response);
                JSONArray productos = respons.getJSONArray("Producto");

                // Each product appends 35 values; with more than one product, the fixed indexes
                // still point into the first product's values.
                for (int i = 0; i < productos.length(); i++) {
                    JSONObject c = productos.getJSONObject(i);
                    datosProducto.add(c.getString("ID"));
                    datosProducto.add(c.getString("Codigo"));
                    datosProducto.add(c.getString("Modelo"));
                    datosProducto.add(c.getString("Descripcion"));
                    datosProducto.add(c.getString("Costo"));
                    datosProducto.add(c.getString("IEPS"));
                    datosProducto.add(c.getString("IVA"));
                    datosProducto.add(c.getString("Precio1"));
                    datosProducto.add(c.getString("Precio2"));
                    datosProducto.add(c.getString("Precio3"));
                    datosProducto.add(c.getString("Precio4"));
                    datosProducto.add(c.getString("Existencia"));
                    datosProducto.add(c.getString("Minimo"));
                    datosProducto.add(c.getString("ClaveProdServ"));
                    datosProducto.add(c.getString("Unidad"));
                    datosProducto.add(c.getString("ClaveUnidad"));
                    datosProducto.add(c.getString("Clasificacion"));
                    datosProducto.add(c.getString("Marca"));
                    datosProducto.add(c.getString("Proveedor"));
                    datosProducto.add(c.getString("Activo"));
                    datosProducto.add(c.getString("Moneda"));
                    datosProducto.add(c.getString("MonedaManual"));
                    datosProducto.add(c.getString("CostoMoneda"));
                    datosProducto.add(c.getString("Modelo_Interno"));
                    datosProducto.add(c.getString("Inventariar"));
                    datosProducto.add(c.getString("Cocina"));
                    datosProducto.add(c.getString("Publicar"));
                    datosProducto.add(c.getString("PrecioWeb"));
                    datosProducto.add(c.getString("Observaciones"));
                    datosProducto.add(c.getString("inhaWeb"));
                    datosProducto.add(c.getString("bufete"));
                    datosProducto.add(c.getString("Ingredientes"));
                    datosProducto.add(c.getString("ObjetoImp"));
                    datosProducto.add(c.getString("Precio5"));
                    datosProducto.add(c.getString("Precio6"));


                }

                // Reached only if every getString succeeded; a missing key throws JSONException,
                // leaves the list partly filled and skips this call.
                DetallesProductosNew.llenardatos();

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs after the try/catch, so the dialog closes and brands load even when parsing
            // failed.
            DialogUtils.dismissProgressDialog(activity);
            generalProductosNew.obtenerMarcas();

        }, error -> DialogUtils.dismissProgressDialog(activity)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                // For a new product this sends "0".
                parametros.put("Producto", id_producto);
                parametros.put("basedatos", basedatos);
                return parametros;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(MyStringRequest);
    }

    @Override
    public void cantidadMercancia(double cantidad, String id) {
        // Callback from DialogAgregarMercancias with the quantity and the warehouse id chosen
        // there.
        insertarMercancia(cantidad, id);
    }

    /**
     * First of two chained requests: it creates a stock-entry header and, if the server returns an
     * ID, posts the detail line. Example: cantidad 3 with a cost of 12.5 gives an Importe of 37.5,
     * sent as "37.5".
     */
    public void insertarMercancia( double cantidad, String id) {
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        final double importe = cantidad * generalProductosNew.obtenerCosto();
        final String observaciones = "Se añadio desde editar producto";
        final String almacen = id;
        // Kept in a field because the detail request is built later, from this request's response
        // callback.
        this.cantidad = cantidad;
        final String proveedor = detallesProductosNew.obtenerIdProvedor();

        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, "https://www.servidor-pos.example/wbs/EntradaMercanciaVoley.php", response -> {
            try {

                // Reset before parsing so that a failed parse or an empty array leaves "0" rather
                // than an earlier entry's ID.
                movimiento = "0";
                JSONObject respons = new JSONObject(response);
                JSONArray ids = respons.getJSONArray("entrada");
                // If the array has several items, the last ID wins.
                for (int i=0;i<ids.length();i++){
                    JSONObject itemJSONObject=ids.getJSONObject(i);
                     movimiento = itemJSONObject.getString("ID");

                }

            } catch (JSONException e) {
                e.printStackTrace();

            }


            // The progress dialog stays open while the detail request runs. It is closed there, or
            // here when no entry was created.
            if (!movimiento.equals("0")) {
                insertarMovimientoDetalles();
            } else {
                DialogUtils.dismissProgressDialog(activity);
            }


        }, error -> {
            DialogUtils.dismissProgressDialog(activity);

        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> parametros = new HashMap<>();

                parametros.put("Movimiento", "0");
                parametros. put("Usuario",usuario);
                parametros. put( "Observaciones", observaciones );
                parametros.put("Proveedor", proveedor);
                parametros.put("Importe", importe + "");
                parametros.put("Almacen", almacen );
                parametros.put("basedatos", basedatos);

                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(MyStringRequest);
    }
    /**
     * Posts the entry line using movimiento, id_producto, cantidad and the current cost. Only a
     * last "Mensaje" of "200" counts as success; that shows a toast and reloads the product so the
     * stock figures refresh. The dialog is closed in every path.
     */
    public void insertarMovimientoDetalles(){


        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, "https://www.servidor-pos.example/wbs/entrada_mDetallesVolley.php", response -> {
            try {
                JSONObject respons = new JSONObject(response);
                JSONArray ids = respons.getJSONArray("edetalle");
                String mensaje="";
                for (int i=0;i<ids.length();i++){
                    JSONObject itemJSONObject=ids.getJSONObject(i);
                    mensaje = itemJSONObject.getString("Mensaje");

                }


                if(mensaje.equals("200")){
                    Toast.makeText(getApplication(),"Existencias añadidas",Toast.LENGTH_SHORT).show();
                    obtenerDatosProducto();
                }
            } catch (JSONException e) {
                e.printStackTrace();

            }
            DialogUtils.dismissProgressDialog(activity);
        }, error -> {

            DialogUtils.dismissProgressDialog(activity);

        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                // getParams runs when Volley builds the request body, so these are the values at
                // send time, not when the request was created.
                params.put("Movimiento",movimiento);
                params.put("Producto",id_producto);
                params.put("Importe",""+generalProductosNew.obtenerCosto());
                params.put("Cantidad",""+cantidad);
                params.put("basedatos",basedatos);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(MyStringRequest);
    }



    /**
     * Validates the General tab before saving. With generalProductosNew.Precio 0, a Precio1 of 0
     * is rejected and 10 is accepted; with Precio 1, 0 is accepted.
     */
    public void insertarProducto() {

     // If the Web tab was never shown, its controls are filled from datosProducto now, so the save
     // sends the stored web settings instead of the widgets' defaults.
     if(flagWeb ){
          webProductosNew.cargarDatosProductos();
     }

        // The flags are set back to true before validation, so even a rejected attempt makes the
        // Web tab reload on its next selection.
        flagWeb = true;
        flagIngredientes = true;
        String descripcion = generalProductosNew.descripcion.getText().toString().trim();
        double Nprecio = Herramientas.StringParseToDouble(generalProductosNew.precio1.getText().toString().trim());


        if (descripcion.isEmpty()) {
            Toast.makeText(activity, "Faltan campos por llenar", Toast.LENGTH_SHORT).show();
        } else if (!esPrecioValido(Nprecio, generalProductosNew.Precio)) {
            Toast.makeText(activity, "El Precio del Producto No Puede Ser 0", Toast.LENGTH_SHORT).show();
        } else {
            DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
            CrearActualizarProducto();
        }
    }


    /**
     * Sends every field from the four tabs in one request. The server's reply decides between
     * finishing the screen, uploading images and showing the server's message.
     */
    public void CrearActualizarProducto() {

        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, "https://www.servidor-pos.example/wbs/CrearActualizarProducto.php", response -> {
                    try {
                        Log.d("actualizarProducto:response", response);
                        JSONObject jsonObject = new JSONObject(response.trim());
                        JSONArray datos = jsonObject.getJSONArray("insertar");
                        String resultado = "";
                        String Producto = "";

                        // Only the last element's Resultado and Producto are kept; optString gives
                        // "" when Producto is absent.
                        for (int m = 0; m < datos.length(); m++) {
                            JSONObject insertar = datos.getJSONObject(m);
                            resultado = insertar.getString("Resultado");
                            Producto= insertar.optString("Producto");
                        }

                        // Success is recognised only by these two exact server messages; any other
                        // text is shown to the user as the error.
                        if (resultado.equals("Producto y/o Servicio actualizado correctamente") || resultado.equals("Producto y/o Servicio creado correctamente") ) {
                            // With no image picked the screen closes here. Otherwise uploadImagen
                            // receives the product ID from the reply, and the dialog is left open.
                            if(generalProductosNew.bitmap == null && generalProductosNew.bitmap2 == null){
                                DialogUtils.dismissProgressDialog(activity);
                                activity.finish();
                            }else
                                generalProductosNew.uploadImagen(Producto);
                        } else {
                            Toast.makeText(activity, resultado, Toast.LENGTH_LONG).show();
                            DialogUtils.dismissProgressDialog(activity);
                        }

                    } catch (JSONException e) {
                        DialogUtils.dismissProgressDialog(activity);
                        e.printStackTrace();
                        Toast.makeText(activity, "Ocurrio un error", Toast.LENGTH_LONG).show();

                    }

                }, error -> {
                    DialogUtils.dismissProgressDialog(activity);
                    Toast.makeText(activity, "Ocurrio un error", Toast.LENGTH_LONG).show();
                }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("id", id_producto);
                params.put("Codigo", Herramientas.getTextET(generalProductosNew.codigo_barras));
                params.put("Modelo_Interno", detallesProductosNew.obtenerModeloInterno());
                params.put("Descripcion", Herramientas.getTextET(generalProductosNew.descripcion));
                params.put("Banxico", "1.0");
                params.put("CostoMoneda",  preciosProductosNew.obtenerTextPrecioProveedor());
                params.put("MonedaManual", preciosProductosNew.obtenerTextMonedaManual());
                params.put("Moneda", "90");
                params.put("Costo", Herramientas.StringFormatterNumber(Herramientas.getTextET(generalProductosNew.costo)));
                // IEPS and IVA are entered as percentages and sent as fractions; for example, 16
                // becomes 0.16 before formatting.
                params.put("IEPS", Herramientas.StringFormatterNumber(Herramientas.StringParseToDouble(Herramientas.getTextET(generalProductosNew.ieps)) / 100));
                params.put("IVA", Herramientas.StringFormatterNumber(Herramientas.StringParseToDouble(Herramientas.getTextET(generalProductosNew.iva)) / 100));
                params.put("Precio1", Herramientas.getTextET(generalProductosNew.precio1));
                params.put("Precio2", Herramientas.StringFormatterNumber(preciosProductosNew.obtenerTextPrecio2()));
                params.put("Precio3", Herramientas.StringFormatterNumber(preciosProductosNew.obtenerTextPrecio3()));
                params.put("Precio4",Herramientas.StringFormatterNumber(preciosProductosNew.obtenerTextPrecio4()));
                params.put("Precio5",Herramientas.StringFormatterNumber(preciosProductosNew.obtenerTextPrecio5()));
                params.put("Precio6",Herramientas.StringFormatterNumber(preciosProductosNew.obtenerTextPrecio6()));
                params.put("Ciepsiva", Herramientas.StringFormatterNumber(Herramientas.getTextET(generalProductosNew.ciepsiva)));
                params.put("Existencia", Herramientas.getTextET( generalProductosNew.existencia));
                params.put("Minimo", detallesProductosNew.obtenerExistenciaMinima());
                params.put("ClaveProdServ", detallesProductosNew.obtenerClaveProductoServicio());
                params.put("Unidad", detallesProductosNew.getUnidadMedida());
                params.put("ClaveUnidad", detallesProductosNew.obtenerClaveUnidadSat());
                // Spinner positions index parallel lists of IDs, so each list must match its
                // spinner's entries one to one.
                params.put("Clasificacion", generalProductosNew.clasificaciones_array.get(generalProductosNew.clasificacion.getSelectedItemPosition()));
                params.put("Marca",generalProductosNew.marcas_array.get(generalProductosNew.marcas.getSelectedItemPosition()));
                params.put("Proveedor",detallesProductosNew.obtenerIdProvedor());
                params.put("Usuario", usuario);
                params.put("Activo", generalProductosNew.activo.isChecked() ? "1" : "0" );
                params.put("PrecioSugerido", Herramientas.StringFormatterNumber(Herramientas.getTextET(generalProductosNew.precio_sugerido)));
                params.put("Modelo",detallesProductosNew.obtenerEditTextModelo().trim());
                params.put("utilidadesModificadas", "0" );

                // Empty profit factors are sent as "0".
                params.put("factorUPrecio1", generalProductosNew.factorUtilidad1.isEmpty()? "0": generalProductosNew.factorUtilidad1);
                params.put("factorUPrecio2", generalProductosNew.factorUtilidad2.isEmpty()? "0": generalProductosNew.factorUtilidad2 );
                params.put("factorUPrecio3", generalProductosNew.factorUtilidad3.isEmpty()? "0": generalProductosNew.factorUtilidad3);
                params.put("factorUPrecio4", generalProductosNew.factorUtilidad4.isEmpty()? "0": generalProductosNew.factorUtilidad4);
                params.put("basedatos", basedatos);
                params.put("cocina", generalProductosNew.obtenerTextCocina());
                params.put("Publicar", webProductosNew.obtenerWebPublicar() ? "1" : "0");
                params.put("PrecioWeb",webProductosNew.obtenerPrecioWeb());
                params.put("Observaciones",generalProductosNew.observaciones.getText().toString().trim());

                params.put("inhaweb", webProductosNew.obtenerCheckInhabilitar() ? "1" : "0");
                params.put("bufete", generalProductosNew.chk_Buffet.isChecked() ? "1" : "0");
                params.put("ingredientes", "0");
                // Same position-to-array lookup, using DetallesProductosNew's static spinner and
                // array.
                params.put("ObjetoImp", DetallesProductosNew.objetoimp[DetallesProductosNew.objentoimp.getSelectedItemPosition()]);

                Log.d("actualizarProducto:params", params.toString());
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(MyStringRequest);
    }


    /**
     * && binds tighter than ||. With noGuardarPrecioCero 1, any price of zero or more passes; with
     * 0, only a positive price passes; any other flag value rejects every price.
     */
    private boolean esPrecioValido(double precio, int noGuardarPrecioCero) {
        return noGuardarPrecioCero == 1 && precio >= 0 || noGuardarPrecioCero == 0 && precio > 0;
    }


}
