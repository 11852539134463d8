/*
 * Fragment for the general tab of a product form: it edits the barcode, description, cost, taxes,
 * prices, stock, brand, classification, kitchen, notes and one picture, and it reads and writes
 * state shared through static members of RegistrarProductos. Loading runs as a chain of Volley
 * POST requests. obtenerMarcas fills brands, then obtenerClasificaciones fills classifications,
 * then obtenerCocinas fills kitchens, then cargarDatosProductos copies the stored product into the
 * views. The chain ends by downloading the product image and calling
 * detallesProductosNew.obtenerUnidadMedida. One progress dialog covers the chain and is dismissed
 * at its end or on any request error. A picture can come from the camera, the gallery or the image
 * search dialog, and uploadImagen sends it to the server as Base64.
 */
package com.selnebex.adminpos.ApartadoRegistro.Productos.New_Productos;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.ApartadoRegistro.Productos.BusquedaImagenes.DialogBuscarImagen;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.DialogAgregarMercancias;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.Herramientas;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralProductosNew extends Fragment implements DialogBuscarImagen.DialogBuscarImagenListener {
    public EditText codigo_barras, descripcion, existencia,  ieps, ciepsiva, costo, iva, precio1, precio_sugerido;
    public EditText observaciones, ganancia;
    private ImageView imagen;
    public CheckBox activo, chk_Buffet;
    public Spinner marcas, clasificacion;
    private ArrayAdapter<String> clasificaciones_adap, marcas_adap, adapterspinner;
    /**
     * Brand descriptions shown in the spinner, kept index-aligned with marcas_array so a spinner
     * position maps straight to a brand id.
     */
    private final ArrayList<String> general_marcas_array = new ArrayList<>();
    private final ArrayList<String> general_clasificaciones_array = new ArrayList<>();
    /**
     * Kitchen ids, index-aligned with nombreCocina, the names shown in the cocina spinner; unlike
     * brands and classifications there is no placeholder entry at index 0.
     */
    private final ArrayList<String> idCocina= new ArrayList<>();
    private final ArrayList<String> nombreCocina= new ArrayList<>();
    /**
     * Ids backing the brand and classification spinners; once loaded, index 0 holds "0", which
     * pairs with the "-SIN ASIGNAR-" entry.
     */
    public ArrayList<String> marcas_array = new ArrayList<>(), clasificaciones_array= new ArrayList<>();
    /**
     * The first picture picked goes into bitmap and any later one into bitmap2; uploadImagen sends
     * bitmap2 when it is set, so the latest pick wins.
     */
    public  Bitmap bitmap = null ,bitmap2 = null;
    private Spinner cocina;
    /**
     * Stock value as loaded from the stored product, kept apart from the editable existencia
     * field.
     */
    public String compararExistencia;
    public String factorUtilidad1 ="", factorUtilidad2 ="", factorUtilidad3="", factorUtilidad4 ="";
    private String basedatos="", id_producto;
    /**
     * Set by ObtenerPrecio from the server; stays 0 until that response arrives or when the server
     * sends null.
     */
    public int Precio;
    private Activity activity;
    /**
     * Leaves id_producto null, but onCreateView always replaces it with the activity's "id" extra
     * before any listener reads it.
     */
    public GeneralProductosNew(){
        basedatos="";
    }

    /**
     * The idProducto passed here is also overwritten in onCreateView by the activity's "id" extra;
     * basedatos, however, is kept and sent with every request.
     */
    public GeneralProductosNew(String bd, String idProducto){
        basedatos= bd;
        id_producto= idProducto;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_general_prod, container, false);
        // The activity is cached because the Volley callbacks, dialogs and AsyncTask below use it
        // after the view is created.
        activity = getActivity();

        final LinearLayout tomar = root.findViewById(R.id.tomarFoto);
        CardView escanear = root.findViewById(R.id.escanear);
        LinearLayout importar = root.findViewById(R.id.importar);
        CardView calcular = root.findViewById(R.id.calcular);
        Button addMercancia= root.findViewById(R.id.addMercancia);
        TextView folio = root.findViewById(R.id.folio);
        LinearLayout buscarImagen = root.findViewById(R.id.buscarImagen);

        observaciones= root.findViewById(R.id.observaciones);
        ganancia = root.findViewById(R.id.ganancia);

        imagen = root.findViewById(R.id.imagen);
        LinearLayout eliminarimagen = root.findViewById(R.id.eliminarimagen);
        codigo_barras = root.findViewById(R.id.codigo_prod);
        descripcion = root.findViewById(R.id.Descripcion);
        marcas = root.findViewById(R.id.marca);
        clasificacion = root.findViewById(R.id.clasificaciones);
        costo = root.findViewById(R.id.costo);
        precio1 = root.findViewById(R.id.precio1);
        existencia = root.findViewById(R.id.existencia);
        iva = root.findViewById(R.id.iva);
        precio_sugerido = root.findViewById(R.id.precio_sugerido);
        ieps = root.findViewById(R.id.ieps);
        ciepsiva = root.findViewById(R.id.ciepsiva);
        activo = root.findViewById(R.id.activo);
        chk_Buffet= root.findViewById(R.id.chk_Buffet);
        cocina = root.findViewById(R.id.cocinaId);

        // Clearing the picture drops both bitmaps, so a later uploadImagen has nothing to send
        // until a new picture is chosen.
        eliminarimagen.setOnClickListener(view -> {
            imagen.setImageDrawable(null);
            bitmap = null;
            bitmap2 = null;
            // The server copy is deleted only for a saved product; an id of "0" parses to 0 and
            // skips the request.
            if (Herramientas.StringParseToDouble(id_producto)>0){
                deleteImagen();
            }
        });

        folio.setText("Folio: "+RegistrarProductos.id_producto);
        // The hosting activity must supply an "id" extra, otherwise this line throws; "0" marks a
        // new product.
        id_producto= activity.getIntent().getExtras().getString("id");
        // Adding stock is offered only for a saved product.
        if (!id_producto.equals("0")){
            addMercancia.setVisibility(View.VISIBLE);
        }
        addMercancia.setOnClickListener(v -> {
            DialogAgregarMercancias agregar = new DialogAgregarMercancias(basedatos);
            agregar.show(getActivity().getSupportFragmentManager(), "Dialog agregar mercancias");
        });

        escanear.setOnClickListener(v -> escanear());
        importar.setOnClickListener(v -> showFileChooser());
        // Computes one price from cost plus IEPS, IVA and profit percentages and copies it into
        // all four price fields of the prices tab.
        calcular.setOnClickListener(view -> {
            int moneda = RegistrarProductos.preciosProductosNew.obtenerPosicionSpinnerMoneda();
            String idMoneda = "";
            // Maps the prices tab's currency spinner position to a code; only position 0 runs the
            // calculation, and positions above 2 leave the code empty.
            switch (moneda) {
                case 0:
                    idMoneda = "90";
                    break;
                case 1:
                    idMoneda = "91";
                    break;
                case 2:
                    idMoneda = "89";
                    break;
                default:
                    break;
            }
            //Calculo de precios conforme a la captura de la utilidad de los 4 diferentes precios
            String utilidadEditText = ganancia.getText().toString();
            RegistrarProductos.preciosProductosNew.obtenerEditTextPrecioProveedor().trim();
            //Ejecuta el calculo de precios dependiendo de la moneda
            if (idMoneda.equals("90")) {
                // For this currency the manual exchange rate is forced to 1.00 and the supplier
                // price to 0.00 before the price is computed.
                RegistrarProductos.preciosProductosNew.insertarTextMonedaManual("1.00");
                RegistrarProductos.preciosProductosNew.insertarTextPrecioProveedor("0.00");

                double costoProductoInicial = Herramientas.StringParseToDouble(costo.getText().toString().trim());
                // Empty IEPS and IVA fields count as 0 percent, so a blank tax simply adds nothing
                // to the price.
                String iepsValor = ieps.getText().toString().trim();iepsValor=iepsValor.isEmpty()?"0.00":iepsValor;
                double utilidadPrecio = Herramientas.StringParseToDouble(utilidadEditText)/100;
                double ieps = Herramientas.StringParseToDouble(iepsValor)/100;
                String ivaValor = iva.getText().toString().trim();ivaValor = ivaValor.isEmpty()?"0.00":ivaValor;
                double iva = Herramientas.StringParseToDouble(ivaValor)/100;

                // Every percentage is added to 1 and multiplied by the cost; for example cost 100,
                // IEPS 8, IVA 16 and profit 30 give 100 × (1 + 0.08 + 0.16 + 0.30) = 154.00, which
                // fills ciepsiva, the suggested price and prices 1 to 4.
                double calculo = costoProductoInicial*(1+ieps+iva+utilidadPrecio);
                ciepsiva.setText(Herramientas.StringFormatterNumber(calculo));
                precio_sugerido.setText(Herramientas.StringFormatterNumber(calculo));
                precio1.setText(Herramientas.StringFormatterNumber(calculo));
                RegistrarProductos.preciosProductosNew.insertarTextPrecio2(Herramientas.StringFormatterNumber(calculo));
                RegistrarProductos.preciosProductosNew.insertarTextPrecio3(Herramientas.StringFormatterNumber(calculo));
                RegistrarProductos.preciosProductosNew.insertarTextPrecio4(Herramientas.StringFormatterNumber(calculo));
            } else {
                Toast.makeText(activity, "Deben estar llenos los campos de moneda manual y precio proveedor", Toast.LENGTH_SHORT).show();
            }
            // The pager always moves to page 2 after the button, whether or not a price was
            // computed.
            RegistrarProductos.viewp.setCurrentItem(2);
        });

        // Launches the camera with request code 117; without an output URI the camera returns only
        // a small thumbnail in the "data" extra, which onActivityResult reads.
        tomar.setOnClickListener(view -> {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(activity, "No tiene permisos de cámara", Toast.LENGTH_SHORT).show();
            } else {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // From Android 12 on the intent is started without the resolveActivity check; on
                // older versions it is started only when some app can handle it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    startActivityForResult(takePictureIntent, 117);
                } else {
                    if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                        startActivityForResult(takePictureIntent, 117);
                    }
                }
            }
        });
        // Opens the image search seeded with the current description; the chosen drawable comes
        // back through obtenerImagen because this fragment is set as the listener.
        buscarImagen.setOnClickListener(view -> {
            DialogBuscarImagen dialogBuscar = new DialogBuscarImagen(Herramientas.getTextET(descripcion));
            dialogBuscar.setListener(this);
            dialogBuscar.show(getActivity().getSupportFragmentManager(), "Dialog buscar imagen");
        });
        // Runs on its own, outside the loading chain, so its response may arrive at any time after
        // the view is created.
        ObtenerPrecio();

        return root;
    }

    /**
     * Downloads the stored product image off the main thread and then finishes the loading chain
     * on the main thread.
     */
    private class CargaImagenes extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            String url = strings[0];
            // Also stores the download in the shared bitmap field, so an unchanged stored image is
            // what uploadImagen sends later.
            bitmap = descargarImagen(url);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap imgBitmap) {
            super.onPostExecute(imgBitmap);
            // A failed or undecodable download yields null, which leaves the ImageView empty; the
            // dialog is still dismissed and the unit-of-measure load still starts.
            imagen.setImageBitmap(imgBitmap);
            DialogUtils.dismissProgressDialog(activity);
            RegistrarProductos.detallesProductosNew.obtenerUnidadMedida();
        }
    }


    /**
     * Third step of the loading chain; it refills the kitchen lists from the "Cocina" array and
     * then calls cargarDatosProductos.
     */
    public void obtenerCocinas(){
        DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
        idCocina.clear();
        nombreCocina.clear();
        StringRequest request= new StringRequest(Request.Method.POST, "https://www.servidor.example/wbs/ObtenerCocinaVoley.php",
                response -> {
                    try {
                        JSONObject jsonObject= new JSONObject(response);
                        JSONArray array= jsonObject.getJSONArray("Cocina");
                        for (int i=0;i<array.length();i++){
                            JSONObject object= array.getJSONObject(i);
                            idCocina.add(object.getString("Cocina"));
                            nombreCocina.add(object.getString("Descripcion"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // With no kitchens the spinner keeps its previous adapter, and
                    // obtenerTextCocina then returns an empty string.
                    if (!idCocina.isEmpty()){
                        adapterspinner = new ArrayAdapter<>(activity, R.layout.spinner_pais_estado_ciudad, nombreCocina);
                        cocina.setAdapter(adapterspinner);

                    }
                    // Runs even after a parse error, so the product still loads with whatever
                    // kitchens were read.
                    cargarDatosProductos();
                },
                error -> DialogUtils.dismissProgressDialog(activity)){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("basedatos", basedatos);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    /**
     * Starts a ZXing barcode scan tied to this fragment so that the result comes back to
     * onActivityResult below.
     */
    public void escanear() {
        IntentIntegrator integrator = IntentIntegrator.forSupportFragment(GeneralProductosNew.this);
        integrator.initiateScan();
    }

    /**
     * Opens a chooser for any image type with request code 1, handled in onActivityResult.
     */
    public void showFileChooser() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Selecciona image"), 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for results that are not from the scanner, and only
        // then is the call passed to the superclass.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        System.out.println("Entre por primera vez");
        // A cancelled scan gives null contents, which leaves the barcode field unchanged.
        if (result != null) {
            if (result.getContents() != null) {
                codigo_barras.setText(result.getContents());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);

        }
        // Gallery result: the picked image is loaded, fitted to 320×240 and stored as the first or
        // replacement picture.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Uri path = data.getData();
            try {
                Bitmap bmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), path);
                Bitmap croppedBitmap = bitMapToBitmap(bmap);
                if (bitmap == null) {
                    bitmap = croppedBitmap;
                } else {
                    bitmap2 = croppedBitmap;
                }
                imagen.setImageBitmap(croppedBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Uri path = data.getData();
            try {
                Bitmap bmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), path);

                Bitmap croppedBitmap = bitMapToBitmap(bmap);
                if (bitmap == null) {
                    bitmap = croppedBitmap;
                } else {
                    bitmap2 = croppedBitmap;
                }
                imagen.setImageBitmap(croppedBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Camera result: the thumbnail from the "data" extra goes through the same fitting and
        // slot rule as a gallery pick.
        if (requestCode == 117 && resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            if (extras != null && extras.containsKey("data")) {
                Bitmap imageBitmap = (Bitmap) extras.get("data");
                Bitmap croppedBitmap = bitMapToBitmap(imageBitmap);
                if (bitmap == null) {
                    bitmap = croppedBitmap;
                } else {
                    bitmap2 = croppedBitmap;
                }
                imagen.setImageBitmap(croppedBitmap);
            }
        }
    }

    /**
     * Fetches the business's Precio value, sending the database under the key "BaseDatos"; network
     * errors are ignored and Precio keeps its previous value.
     */
    private void ObtenerPrecio() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.servidor.example/wbs/ObtenerPrecio.php",
                response -> {
                    try {
                        JSONObject serverResponse = new JSONObject(response);
                        JSONArray jsonarray = serverResponse.getJSONArray("Negocio");
                        for (int i=0;i<jsonarray.length();i++){
                            JSONObject object= jsonarray.getJSONObject(i);
                            // Each element overwrites Precio, so with several entries the last one
                            // is kept.
                            Precio= object.isNull("Precio") ? 0 : object.getInt("Precio");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("BaseDatos", basedatos);
                return parametros;
            }

        };
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    /**
     * First step of the loading chain; it shows the progress dialog, clears both brand lists and
     * sends Modo 1 with the database under the key "basedatos".
     */
    public void obtenerMarcas(){
        DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
        marcas_array.clear();
        general_marcas_array.clear();
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.servidor.example/wbs/select_marcasVoley.php",
                response -> {
                    // The placeholder pair is added before parsing, so even an unreadable response
                    // leaves a spinner with "-SIN ASIGNAR-" at position 0.
                    marcas_array.add("0");
                    general_marcas_array.add("-SIN ASIGNAR-");
                    try {
                        JSONObject jsonObject= new JSONObject(response);
                        JSONArray jsonArray= jsonObject.getJSONArray("insertar");
                        for (int i=0;i< jsonArray.length();i++){
                            JSONObject object = jsonArray.getJSONObject(i);
                            marcas_array.add(object.getString("ID"));
                            general_marcas_array.add(object.getString("Descripcion"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A new adapter is built on every load because the lists were cleared and
                    // refilled, not edited in place.
                    marcas_adap = new ArrayAdapter<>(activity, R.layout.spinner_new_adap, general_marcas_array);
                    marcas.setAdapter(marcas_adap);
                    // The next request starts only after this response, which keeps brand,
                    // classification and kitchen lists ready before cargarDatosProductos selects
                    // from them.
                    obtenerClasificaciones();
                },
                error -> DialogUtils.dismissProgressDialog(activity)){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("Modo", "1");
                parametros.put("basedatos", basedatos);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    /**
     * Second step of the chain; it mirrors obtenerMarcas with the classification script, but sends
     * the database under the key "BaseDatos".
     */
    public void obtenerClasificaciones(){
        clasificaciones_array.clear();
        general_clasificaciones_array.clear();
        StringRequest request= new StringRequest(Request.Method.POST, "https://www.servidor.example/wbs/select_clasificacionVoley.php",
                response -> {
                    clasificaciones_array.add("0");
                    general_clasificaciones_array.add("-SIN ASIGNAR-");
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("insertar");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            clasificaciones_array.add(object.getString("ID"));
                            general_clasificaciones_array.add(object.getString("Descripcion"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    clasificaciones_adap = new ArrayAdapter<>(activity, R.layout.spinner_new_adap, general_clasificaciones_array);
                    clasificacion.setAdapter(clasificaciones_adap);
                    // Continues the chain while the progress dialog opened by obtenerMarcas stays
                    // up.
                    obtenerCocinas();

                },
                error -> DialogUtils.dismissProgressDialog(activity)){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("Modo", "1");
                parametros.put("BaseDatos", basedatos);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    /**
     * Fills the views from RegistrarProductos.datosProducto by fixed index; an empty list means a
     * new product, and the chain ends at once.
     */
    public void cargarDatosProductos() {
        if (!RegistrarProductos.datosProducto.isEmpty()) {
            codigo_barras.setText(RegistrarProductos.datosProducto.get(1));
            // Index 30 holds the buffet flag and index 19 the active flag; only "1" checks the
            // box.
            chk_Buffet.setChecked(RegistrarProductos.datosProducto.get(30).equals("1"));
            descripcion.setText(RegistrarProductos.datosProducto.get(3));
            double costoDouble = Herramientas.StringParseToDouble(RegistrarProductos.datosProducto.get(4));
            costo.setText(Herramientas.StringFormatterNumber(costoDouble));
            // Taxes are stored as fractions and shown as percentages; a stored 0.16 appears as 16,
            // matching the divide by 100 in the calculate button.
            double iepsDouble = Herramientas.StringParseToDouble(RegistrarProductos.datosProducto.get(5)) * 100;
            ieps.setText(Herramientas.StringFormatterNumber(iepsDouble));
            double iva1 = Herramientas.StringParseToDouble(RegistrarProductos.datosProducto.get(6))*100;
            iva.setText(Herramientas.StringFormatterNumber(iva1));
            double precio = Herramientas.StringParseToDouble(RegistrarProductos.datosProducto.get(7));
            precio1.setText(Herramientas.StringFormatterNumber(precio));
            // Index 11 is the stock, saved in compararExistencia as well as shown in the field.
            compararExistencia = RegistrarProductos.datosProducto.get(11);
            existencia.setText(RegistrarProductos.datosProducto.get(11));
            String id_clasi = RegistrarProductos.datosProducto.get(16).trim();
            int tamanio = clasificaciones_array.size();
            // Selects the spinner row whose id equals the trimmed id at index 16; setting i past
            // the size ends the loop at the first match, and with no match the selection stays at
            // its default.
            for (int i = 0; i < tamanio; i++) {
                if (id_clasi.equals(clasificaciones_array.get(i).trim())) {
                    clasificacion.setSelection(i);
                    i = tamanio + 1;
                }
            }
            // Index 17 is the brand id, matched against marcas_array in the same way.
            String id_marc = RegistrarProductos.datosProducto.get(17).trim();
            int tamanio1 = marcas_array.size();
            for (int i = 0; i < tamanio1; i++) {
                if (id_marc.equals(marcas_array.get(i).trim())) {
                    marcas.setSelection(i);
                    i= tamanio1+1;
                }
            }
            String activo1 = RegistrarProductos.datosProducto.get(19);
            activo.setChecked(activo1.equals("1"));
            // Indexes 26 and 27 must hold integers or parseInt throws NumberFormatException and
            // the load stops.
            int mostrarWeb = Integer.parseInt(RegistrarProductos.datosProducto.get(26));
            int ventaServicio = Integer.parseInt(RegistrarProductos.datosProducto.get(27));
            //Mensaje que muestra el precio de la web
            if (mostrarWeb == 1) {
                // When the product is shown on the web, the sale mode picks which stored price to
                // announce: 1 uses index 7, 2 uses 8, 3 uses 9 and 4 uses 10; any other mode shows
                // nothing.
                switch (ventaServicio){
                    case 1:
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                        alertDialogBuilder.setMessage("El precio en la web es: $" + RegistrarProductos.datosProducto.get(7)).setCancelable(false)
                                .setPositiveButton("Entendido", (dialog, id) -> dialog.dismiss());
                        AlertDialog alert11 = alertDialogBuilder.create();
                        alert11.setTitle("ATENCIÓN");
                        alert11.show();
                        break;
                    case 2:
                        AlertDialog.Builder bmypuntoBuilder = new AlertDialog.Builder(activity);
                        bmypuntoBuilder.setMessage("El precio en la web es: " + RegistrarProductos.datosProducto.get(8)).setCancelable(false)
                                .setPositiveButton("Entendido", (dialog, id) -> dialog.dismiss());
                        AlertDialog blPunto = bmypuntoBuilder.create();
                        blPunto.setTitle("ATENCIÓN");
                        blPunto.show();
                        break;
                    case 3:
                        AlertDialog.Builder bDomicilioBuilbder = new AlertDialog.Builder(activity);
                        bDomicilioBuilbder.setMessage("El precio en la web es: " + RegistrarProductos.datosProducto.get(9)).setCancelable(false)
                                .setPositiveButton("Entendido", (dialog, id) -> dialog.dismiss());
                        AlertDialog blDomicilio = bDomicilioBuilbder.create();
                        blDomicilio.setTitle("ATENCIÓN");
                        blDomicilio.show();
                        break;
                    case 4:
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage("El precio en la web es: " + RegistrarProductos.datosProducto.get(10)).setCancelable(false)
                                .setPositiveButton("Entendido", (dialog, id) -> dialog.dismiss());
                        AlertDialog ldomicilioDomicilio = builder.create();
                        ldomicilioDomicilio.setTitle("ATENCIÓN");
                        ldomicilioDomicilio.show();
                        break;
                }

            }

            // Kitchen selection only applies to a saved product; the loop does not stop, so if ids
            // repeat the last match is selected.
            if(!id_producto.equals("0")){
                for (int i=0;i<idCocina.size();i++){
                    if (idCocina.get(i).equals(RegistrarProductos.datosProducto.get(25))){
                        cocina.setSelection(i);
                    }
                }
            }

            // Index 28 holds the notes.
            observaciones.setText(RegistrarProductos.datosProducto.get(28));

            // The image URL is built from the database name and product id, the same key
            // uploadImagen and deleteImagen use, so all three address one file.
            CargaImagenes cargas = new GeneralProductosNew.CargaImagenes();
            cargas.execute("https://www.servidor.example/img/"+basedatos+"-"+id_producto+".png");
        } else {
            // New product: nothing to download, so the dialog closes and the unit-of-measure load
            // starts here instead of in CargaImagenes.
            DialogUtils.dismissProgressDialog(activity);
            RegistrarProductos.detallesProductosNew.obtenerUnidadMedida();
        }
    }

    /**
     * Blocking download for the background thread; it returns null when the connection fails with
     * an IOException or when the data cannot be decoded as an image.
     */
    private Bitmap descargarImagen (String imageHttpAddress){
        URL imageUrl;
        Bitmap imagen = null;
        try{
            imageUrl = new URL(imageHttpAddress);
            // The connection is wrapped by Firebase Performance so the download is recorded as a
            // network trace.
            HttpURLConnection conn= (HttpURLConnection) FirebasePerfUrlConnection.instrument(imageUrl.openConnection());
            conn.connect();
            imagen = BitmapFactory.decodeStream(conn.getInputStream());
        }catch(IOException ex){
            ex.printStackTrace();
        }
        return imagen;
    }

    /**
     * Returns the cost field as a number, with an empty field giving 0.
     */
    public double obtenerCosto() {
        double costo1;
        String getCosto = costo.getText().toString().trim();
        if (!getCosto.isEmpty())
            costo1 = Herramientas.StringParseToDouble(getCosto);
        else costo1 = 0;
        return costo1;
    }

    /**
     * Uploads the current picture under the name database-id; on success it closes the dialog and
     * finishes the activity, and on error it shows the Volley message.
     */
    public void uploadImagen(String id){
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.servidor.example/img/uploadimgand.php",
                response -> {
                    DialogUtils.dismissProgressDialog(activity);
                    activity.finish();
                },
                error -> {
                    DialogUtils.dismissProgressDialog(activity);
                    Toast.makeText(activity,error.getMessage(),Toast.LENGTH_LONG).show();
                }){
            @Override
            protected Map<String, String> getParams(){
                // At least one of bitmap and bitmap2 must be set, otherwise getStringImagen is
                // handed null.
                String foto;
                if (bitmap2 == null){
                    foto = getStringImagen(bitmap);
                }else {
                    foto= getStringImagen(bitmap2);
                }
                // The id passed in, not the field id_producto, builds the name, so a newly saved
                // product can supply its new id.
                String clave= basedatos+"-"+id;
                Map<String,String> params = new Hashtable<>();
                params.put("foto",foto);
                params.put("nombre",clave);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    /**
     * Asks the server to delete the image named database-id and shows the "message" field of its
     * JSON reply.
     */
    private void deleteImagen(){
        DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
        StringRequest request= new StringRequest(Request.Method.POST, "https://www.servidor.example/img/deleteImage.php",  response -> {
            try {
                JSONObject json = new JSONObject(response);
                // Extraer el mensaje
                String message = json.getString("message");
                android.widget.Toast.makeText(activity, message, android.widget.Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            DialogUtils.dismissProgressDialog(activity);
        },
                error -> {
                    error.printStackTrace();
                    DialogUtils.dismissProgressDialog(activity);
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<>();
                // Uses the same name pattern as the download URL and uploadImagen.
                parameters.put("nombre", basedatos + "-" + id_producto);
                return parameters;
            }
        };

            VolleySingleton.getInstance(activity).addToRequestQueue(request);

    }

    /**
     * Encodes the bitmap as JPEG at quality 100 and returns it as Base64; the DEFAULT flag inserts
     * line breaks into the result.
     */
    public String getStringImagen(Bitmap bmp){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG,100,baos);
        byte[] imagenByte=baos.toByteArray();
        return Base64.encodeToString(imagenByte,Base64.DEFAULT);
    }

    //En este metodo se recibe el drawable seleccionado desde el dialog DialogBuscarImagen y se le asigna al imageView de general
    @Override
    public void obtenerImagen(Drawable imagenSeleccionada) {
        // The chosen drawable is drawn into the same 320×240 white frame as camera and gallery
        // pictures.
        Bitmap croppedBitmap = drawableToBitmap(imagenSeleccionada);
        imagen.setImageBitmap(croppedBitmap);

        // Both slots get the same bitmap, so uploadImagen sends this picture whichever slot it
        // reads.
        bitmap = croppedBitmap;
        bitmap2 = croppedBitmap;
    }

    /**
     * Fits any bitmap inside a 320×240 white canvas, keeping its aspect ratio and centring it; the
     * source is scaled up or down as needed.
     */
    private Bitmap bitMapToBitmap(Bitmap originalBitmap) {
        int newWidth = 320;
        int newHeight = 240;
        Bitmap scaledBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaledBitmap);
        //Llenar el fondo con color blanco
        canvas.drawColor(Color.WHITE);
        //Tamaño original del bitmap
        int originalWidth = originalBitmap.getWidth();
        // The smaller of the two ratios makes the whole image fit; a 1000×500 source gives scale
        // min(0.32, 0.48) = 0.32, so it is drawn at 320×160.
        int originalHeight = originalBitmap.getHeight();
        //Cálculo para ajustar la imagen manteniendo la proporción
        float scale = Math.min((float) newWidth / originalWidth, (float) newHeight / originalHeight);
        //Dimensiones-escaladas
        int scaledWidth = Math.round(originalWidth * scale);
        int scaledHeight = Math.round(originalHeight * scale);

        // Centring splits the leftover space evenly: in that example left = 0 and top = (240 −
        // 160) / 2 = 40, leaving white bands above and below.
        int left = (newWidth - scaledWidth)/2;
        int top = (newHeight - scaledHeight)/2;
        Rect targetRect = new Rect(left,top,left+scaledWidth, top+scaledHeight);
        canvas.drawBitmap(originalBitmap,null,targetRect,null);
        return scaledBitmap;
    }

    /**
     * Same fit-and-centre as bitMapToBitmap, but for a Drawable, positioned with setBounds before
     * it is drawn.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        //Definir las dimensiones prédeterminadas
        int width = 320;
        int height = 240;

        //Crear un Bitmap con las dimensiones prédeterminadas
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        //Crear un Canvas para dibujar sobre el Bitmap
        Canvas canvas = new Canvas(bitmap);

        //Llenar el fondo con color blanco
        canvas.drawColor(Color.WHITE);

        //Determinar el tamaño del Drawable
        int originalWidth = drawable.getIntrinsicWidth();
        int originalHeight = drawable.getIntrinsicHeight();

        //Verificar si los dimensiones del Drawable son válidas, sino, asignar dimensiones predeterminadas
        if (originalWidth <= 0 || originalHeight <= 0) {
            // Drawables without an intrinsic size report values at or below 0; treating them as
            // 320×240 gives scale 1, so they fill the whole canvas.
            originalWidth = width;
            originalHeight = height;
        }

        //Cálculo para ajustar la imagen manteniendo la proporción
        float scale = Math.min((float) width / originalWidth, (float) height / originalHeight);
        //Dimensiones-escaladas
        int scaledWidth = Math.round(originalWidth * scale);
        int scaledHeight = Math.round(originalHeight * scale);

        //Coordenadas centrales de la imagen
        int left = (width - scaledWidth) / 2;
        // For a 100×100 drawable the scale is min(3.2, 2.4) = 2.4, it is drawn at 240×240, left =
        // 40 and top = 0.
        int top = (height - scaledHeight) / 2;

        //Establecer los límites del drawable
        drawable.setBounds(left, top, left + scaledWidth, top + scaledHeight);

        //Dibujar el drawable en el canvas
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Returns the kitchen id for the selected spinner row, or an empty string when nothing is
     * selected or no kitchens were loaded.
     */
    public String obtenerTextCocina() {
        String idCocinaTextEspinner="";
        int position= cocina.getSelectedItemPosition();
        // The bounds check guards against a spinner position that does not exist in idCocina, such
        // as −1 when there is no selection.
        if (position !=-1 && !idCocina.isEmpty() && position>=0 && position<idCocina.size()){
            idCocinaTextEspinner=idCocina.get(position);
        }
        return idCocinaTextEspinner;
    }
}
