/*
 * Runs the shop's cart screen. A product is looked up by a barcode, either read by the camera or
 * typed with a quantity, and is added to lstCarrito or merged into the line that has the same
 * product ID. Each lookup first resets the shared product fields; ObtenerWebService then posts the
 * code and database name and fills those fields in the background. Its onPostExecute starts
 * CargaImagenes, whose onPostExecute builds the line and adds its amount, taxes and unit count to
 * RecyclerViewAdapter's static totals, then writes the total to this screen, the catalog widget,
 * the pay tab and the activity's counter. The long-press menu edits a line's price or removes the
 * line, after which ActualizarCambiarPrecios sums every total again from the lines.
 */
package com.selnebex.adminpos.ApartadoTienda.Tienda;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.cambiar_precios_p;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.Herramientas;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the price dialog's listener so that cambiar_precios_p can call
 * ActualizarCambiarPrecios back after a line's price changes.
 */
public class Fragment_Carrito extends Fragment implements cambiar_precios_p.DialogoCambiarPreciosListener {

    private View view;
    private Activity activity;
    private RecyclerView myrv;
    public static Button pagarCarrito,lector,lectorcancel;
    /**
     * Static, so it is reachable without an instance; onCreateView replaces it with a new empty
     * list each time the view is built.
     */
    public static List<Carrito> lstCarrito;
    public static RecyclerViewAdapterC myAdapter;
    public static TextView total,tvtotal;
    private LinearLayout LLCodigoBarras;
    public static View hr;
    private DecoratedBarcodeView barcodeView;
    private BeepManager beepManager;
    private  String lastText;
    /**
     * Product fields of the current lookup: they are reset before each request, filled by
     * ObtenerWebService in the background and read when CargaImagenes builds the cart line. precio
     * holds the price already formatted as money text and is parsed back into a number wherever
     * amounts are computed.
     */
    private String basedatos,nombre,Imagen,precio;
    private double iva,ieps;
    private final String url="https://www.servidor.example/wbs/Productos_codigo.php";
    private final String urlImagen="https://www.servidor.example/img/";
    private ObtenerWebService hiloconexion;
    private CargaImagenes obtenerImagen;
    private EditText barraManual,cantidadManual;

    /**
     * Set to 1 once a lookup gets an HTTP 200 response and its body is parsed; onPostExecute
     * treats any other value as no product found.
     */
    private int aux = 0;
    private int id_2 = 0;
    /**
     * Quantity of the pending lookup: 1 for a camera scan, the typed value for manual entry, so it
     * may be fractional.
     */
    private double cantidad=0;

    /**
     * Refreshes the list after the shared lstCarrito is changed from elsewhere; onCreateView must
     * have run first so that myAdapter is set.
     */
    public static void actualizarAdapter(){myAdapter.notifyDataSetChanged();}

    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_carrito, container, false);
        activity = getActivity();
        lstCarrito = new ArrayList<>();
        // The hosting activity's intent must carry extras with a basedatos string; it is sent with
        // every lookup and is part of each image URL.
        Bundle objetoEnviado = activity.getIntent().getExtras();
        basedatos=objetoEnviado.getString("basedatos");
        hr = view.findViewById(R.id.hr_C);
        tvtotal = (TextView)view.findViewById(R.id.tv_total_cs);
        LLCodigoBarras = (LinearLayout)view.findViewById(R.id.LLCodigoBarras);
        lector = (Button)view.findViewById(R.id.lector);
        lectorcancel = (Button)view.findViewById(R.id.lectorcancel);
        total = (TextView)view.findViewById(R.id.tv_total_C);
        ImageButton limpiar = (ImageButton) view.findViewById(R.id.limpiar);
        myrv = (RecyclerView)view.findViewById(R.id.recyclerview_id_c);
        pagarCarrito = (Button)view.findViewById(R.id.widgetCarrito);
        barraManual = view.findViewById(R.id.barrasManual);
        barcodeView = view.findViewById(R.id.barcode_scanner);
        cantidadManual = view.findViewById(R.id.cantidadManual);

        // Only QR and Code 39 symbols are decoded by the camera; other symbologies never reach the
        // callback.
        Collection<BarcodeFormat> formats = Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_39);
        barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));
        barcodeView.initializeFromIntent(activity.getIntent());
        // Decoding runs continuously, so barcodeResult may fire for every frame that shows a code;
        // the guard in the callback drops results that arrive while a lookup runs.
        barcodeView.decodeContinuous(callback);
        beepManager = new BeepManager(activity);

        // The adapter is bound to the same list object that later code edits, so the notify calls
        // on myAdapter describe changes made to lstCarrito.
        myAdapter = new RecyclerViewAdapterC(activity, lstCarrito);
        myrv.setLayoutManager(new GridLayoutManager(activity, 1));
        myrv.setAdapter(myAdapter);
        // Registering the list makes a long press open the menu built in onCreateContextMenu; the
        // chosen line is then read from RecyclerViewAdapterC.posicion.
        registerForContextMenu(myrv);

        // Requests the camera with request code 1000 when it is not granted, since the scanner
        // view needs it for its preview.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1000);}

        pagarCarrito.setOnClickListener(view -> {
            // Switches to the tab at index 2 of the activity's tab layout.
            ActivityTienda.tabLayout.getTabAt(2).select();
        });
        // The scanner panel is opened with lector and closed with lectorcancel, each swapping the
        // visibility of the panel and the two buttons.
        lector.setOnClickListener(view -> {
            LLCodigoBarras.setVisibility(View.VISIBLE);
            lector.setVisibility(View.GONE);
            lectorcancel.setVisibility(View.VISIBLE);
        });
        limpiar.setOnClickListener(view -> {
            lstCarrito.clear();
            myAdapter.notifyDataSetChanged();
            ActivityTienda.limpiarcarrito();
            Toast.makeText(activity, "Has limpiado el carrito", Toast.LENGTH_SHORT).show();
        });
        lectorcancel.setOnClickListener(view -> {
            LLCodigoBarras.setVisibility(View.GONE);
            lector.setVisibility(View.VISIBLE);
            lectorcancel.setVisibility(View.GONE);
        });
        // Enter in the barcode field submits both fields; returning true consumes the key whatever
        // the validation result, so Enter does not reach the field's default handling.
        barraManual.setOnKeyListener((view, keyCode, keyEvent) -> {
            if((keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
            {
                String ntxt = cantidadManual.getText().toString().trim();
                String btxt = barraManual.getText().toString().trim();

                if (!ntxt.isEmpty() && !btxt.isEmpty())
                {
                    double n = Double.parseDouble(ntxt);
                    // The quantity must hold a plain number for this parse. A barcode that is not a
                    // plain number passes this check. The barcode is sent as typed (a 13-digit EAN
                    // too), as the camera path sends it.
                    long b;
                    try { b = Long.parseLong(btxt); } catch (NumberFormatException e) { b = 1; }

                    // Both values must be positive, but a barcode that failed the numeric parse
                    // counts as 1, so only a numeric code of zero or below is rejected: "0" is
                    // refused, while a code with letters goes on to the lookup.
                    if (n > 0 && b > 0)
                    {
                        // The per-lookup fields are reset before the request, so a code with no
                        // product leaves id_2 at 0, which onPostExecute reports as not found. For
                        // example, typing 2.5 with a code later adds 2.5 units of that product.
                        cantidad=n;
                        nombre="";
                        id_2=0;
                        precio="";
                        iva=0;
                        ieps=0;

                        hiloconexion = new ObtenerWebService();
                        // The arguments are the endpoint, process code "3" (the only one
                        // doInBackground handles), the code as typed and the database name.
                        hiloconexion.execute(url,"3",btxt,basedatos);
                    }else
                    Toast.makeText(activity, "Los datos no pueden estar en cero", Toast.LENGTH_SHORT).show();
                }else
                Toast.makeText(activity, "Hay campos vacíos", Toast.LENGTH_SHORT).show();

                return true;
            }
            else return false;
        });
        return view;
    }

    /**
     * Camera scans always add one unit of the decoded product.
     */
    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // A decode that arrives while a lookup is still in progress is ignored.
            if ((hiloconexion != null && hiloconexion.getStatus() != AsyncTask.Status.FINISHED)
                    || (obtenerImagen != null && obtenerImagen.getStatus() != AsyncTask.Status.FINISHED)) return;
            cantidad = 1;
            nombre="";
            id_2=0;
            precio="";
            iva=0;
            ieps=0;
            // Decoding is paused while the beep plays and the lookup starts, then resumed at once;
            // repeats during the lookup are dropped by the guard above.
            barcodeView.pause();
            lastText = result.getText();
            beepManager.playBeepSoundAndVibrate();
            hiloconexion = new ObtenerWebService();
            hiloconexion.execute(url,"3",lastText,basedatos);
            barcodeView.resume();
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {}
    };

    //PARA LAS OPCIONES DE EDITAR Y ELIMINAR
    // The long-pressed line is RecyclerViewAdapterC.posicion: Editar changes its price in
    // cambiar_precios_p, Eliminar removes it; the totals then follow (ActualizarCambiarPrecios).
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Index of the long-pressed line as recorded by RecyclerViewAdapterC; both menu actions
        // use it directly as an index into lstCarrito.
        int posicion = RecyclerViewAdapterC.posicion;
        switch (item.getItemId()) {
            case R.id.editar_menu:
                Carrito linea = lstCarrito.get(posicion);
                // The dialog gets a snapshot of the line's image, description, price, taxes,
                // quantity and ID, plus its position under posi.
                Bundle datos = new Bundle();
                datos.putString("img", linea.getThumbnail());
                datos.putString("descripcion", linea.getTitle());
                datos.putString("precio", linea.getPrecio());
                datos.putDouble("iva", linea.getIva());
                datos.putDouble("ieps", linea.getIeps());
                datos.putDouble("cantidad", linea.getCantidad());
                datos.putInt("id", linea.getID());
                datos.putInt("posi", posicion);
                cambiar_precios_p dialogo = new cambiar_precios_p();
                dialogo.setArguments(datos);
                dialogo.setDialogoCambiarPreciosListener(this);
                dialogo.show(getParentFragmentManager(), "cambiar precios");
                return true;
            case R.id.eliminar_menu:
                // The line is removed at the same index from lstCarrito and
                // RecyclerViewAdapter.canti, which expects canti to hold the product IDs in the
                // same order as the lines; partida then drops by one.
                lstCarrito.remove(posicion);
                myAdapter.notifyItemRemoved(posicion);
                RecyclerViewAdapter.canti.remove(posicion);
                RecyclerViewAdapter.partida--;
                // The totals are rebuilt from the remaining lines rather than by subtracting the
                // removed amount.
                ActualizarCambiarPrecios();
                return true;
        }
        return super.onContextItemSelected(item);
    }

    /** The cart's totals and count, and the pay tab's total, summed again from the lines. */
    @Override
    public void ActualizarCambiarPrecios() {
        // All four shared counters are zeroed and summed again from lstCarrito, so edited prices
        // and removed lines are reflected. Example: 2 × 58.00 with IVA 0.16 and IEPS 0.08, plus 1
        // × 10.00 with no taxes, gives a total of 126.00, IVA 16.00, IEPS 8.00 and a count of 3.
        RecyclerViewAdapter.total = 0;
        RecyclerViewAdapter.iva = 0;
        RecyclerViewAdapter.ieps = 0;
        RecyclerViewAdapter.clic = 0;
        for (Carrito c : lstCarrito) {
            double importe = c.getCantidad() * Herramientas.StringParseToDouble(c.getPrecio());
            RecyclerViewAdapter.total += importe;
            double base = importe / (1 + c.getIva());
            RecyclerViewAdapter.iva += base * c.getIva();
            RecyclerViewAdapter.ieps += base * c.getIeps();
            // The count adds only the whole part of each quantity, so a line of 2.5 units adds 2.
            RecyclerViewAdapter.clic += (int) c.getCantidad();
        }
        // The new total is written to every place that shows it: the activity's counter, this
        // screen's total, the pay button, the catalog widget and the pay tab's total.
        ActivityTienda.tv_car.setText(RecyclerViewAdapter.clic + "");
        total.setText("$" + Herramientas.StringFormatterMoney(RecyclerViewAdapter.total));
        pagarCarrito.setText("Pagar $" + Herramientas.StringFormatterMoney(RecyclerViewAdapter.total) + " mxn");
        Fragment_Catalogo.widget.setText("Pagar $" + Herramientas.StringFormatterMoney(RecyclerViewAdapter.total) + " mxn");
        Fragment_Pagar.totalf.setText("$" + Herramientas.StringFormatterMoney(RecyclerViewAdapter.total));
    }

    /**
     * Builds the long-press menu from menu_long; its editar_menu and eliminar_menu items are
     * handled in onContextItemSelected.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Menú");
        MenuInflater inflater = activity.getMenuInflater();
        inflater.inflate(R.menu.menu_long, menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera preview and decoding follow the fragment's lifecycle: resumed here and paused
        // in onPause.
        barcodeView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    /**
     * Runs one product lookup. It writes its results into the fragment's fields rather than
     * returning them, so onPostExecute reads those fields.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String cadena = "", Controlador = params[0];
            URL url;
            // params holds the endpoint URL, the process code, the barcode and the database name;
            // only process 3 sends a request, and any other code returns null without one.
            int Proceso = Integer.parseInt(params[1]);
            HttpURLConnection urlConnection = null;

            if (Proceso == 3) {
                try {
                    url = new URL(Controlador);
                    // The connection is wrapped by Firebase Performance Monitoring so the request
                    // is recorded; enabling output makes HttpURLConnection send a POST carrying
                    // the JSON body.
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();

                    // The request body is a JSON object with the barcode under codigo and the
                    // database name under basedatos.
                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("codigo", params[2]);
                    jsonParam.put("basedatos", params[3]);

                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();


                    // Only a 200 response is read; for any other status the body is ignored and
                    // the product fields keep the values set before the request.
                    int respuesta = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        String line;
                        BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        // The response must hold a Producto array. If several products come back,
                        // the loop keeps the last one's values, and an empty array leaves id_2 at
                        // 0.
                        JSONArray resultJSON = respuestaJSON.getJSONArray("Producto");

                        for (int i = 0; i < resultJSON.length(); i++) {
                            nombre = resultJSON.getJSONObject(i).getString("Descripcion");
                            id_2 = resultJSON.getJSONObject(i).getInt("ID");
                            // The price is stored as formatted money text and parsed again with
                            // StringParseToDouble wherever amounts are computed.
                            precio = Herramientas.StringFormatterMoney(resultJSON.getJSONObject(i).getDouble("Precio"));
                            iva = resultJSON.getJSONObject(i).getDouble("IVA");
                            ieps = resultJSON.getJSONObject(i).getDouble("IEPS");
                        }
                        aux = 1;
                    }
                } catch (MalformedURLException e) {
                    // Failures are logged and the progress dialog is dismissed; the task still
                    // returns an empty string, which onPostExecute does not read.
                    e.printStackTrace();
                    DialogUtils.dismissProgressDialog(activity);
                } catch (IOException e) {
                    e.printStackTrace();
                    DialogUtils.dismissProgressDialog(activity);
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogUtils.dismissProgressDialog(activity);
                }
                return cadena;
            }
            return null;
        }

        @Override
        protected void onPreExecute() { super.onPreExecute(); }

        @Override
        protected void onPostExecute(String resultado) {

            // Two cases end in not found: no parsed 200 response, or a response whose product ID
            // is 0.
            if (aux == 1) {
                if (id_2 == 0)
                {
                    Toast.makeText(activity, "No se encontró ningún producto", Toast.LENGTH_SHORT).show();
                }else
                {//Validacion para el objeto carrito
                    // The image path is urlImagen, the database name, a dash, the product ID and
                    // .png; it is stored on the line as its thumbnail.
                    Imagen=urlImagen+basedatos+"-"+id_2+".png";

                    obtenerImagen = new CargaImagenes();
                    // The cart line is built in CargaImagenes.onPostExecute, so the product
                    // appears only after this second task finishes.
                    obtenerImagen.execute(urlImagen);
                }
            } else {
                Toast.makeText(activity, "No se encontró ningún producto", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }
    }

    /**
     * Produces no bitmap; its onPostExecute adds the looked-up product to the cart from the fields
     * filled by ObtenerWebService.
     */
    private class CargaImagenes extends AsyncTask<String, Void, Bitmap>
    {
       @Override
       protected void onPreExecute() { super.onPreExecute(); }

       @Override
       protected Bitmap doInBackground(String... params) {
           // The image is not downloaded here; the placeholder is used instead
           return null;
       }

       @Override
       protected void onPostExecute(Bitmap bitmap) {
           super.onPostExecute(bitmap);
           // With no bitmap, the bundled img2 drawable is decoded; the line itself keeps the URL
           // in Imagen as its thumbnail.
           if(bitmap == null){bitmap=  BitmapFactory.decodeResource(activity.getResources(),R.drawable.img2);}

           int comprobado2=0;
           int crarito_id=0;
           double cantidad_total_almacenada=0;

           //LO QUE SE HACE SI ESTA VACIO
           if(lstCarrito.size() == 0)
           {//Validacion si esta vacio
               // The empty-cart branch also makes the total label visible and appends the first
               // line at index 0.
               double precio_p = Herramientas.StringParseToDouble(precio);
               // The counters grow by the whole part of the quantity and the total by quantity
               // times unit price; for example, 2 × 58.00 adds 116.00.
               RecyclerViewAdapter.clic+=(int) cantidad;
               RecyclerViewAdapter.con+=(int) cantidad;
               RecyclerViewAdapter.total +=(cantidad*precio_p);;

               tvtotal.setText("TOTAL:");
               total.setVisibility(View.VISIBLE);
               // The price includes IVA: both taxes are taken on the line amount without it. For
               // example, 2 units at 58.00 with IVA 0.16 and IEPS 0.08 give 116 / 1.16 = 100, so
               // 16.00 and 8.00 are added.
               RecyclerViewAdapter.iva+=((cantidad*precio_p)/(1+iva))*iva;
               RecyclerViewAdapter.ieps+=((cantidad*precio_p)/(1+iva))*ieps;

               hr.setVisibility(View.VISIBLE);
               // Short pulse animations, up to 5% larger over 200 ms, draw attention to the
               // counter and the catalog's pay widget.
               Interpolator interpolator = AnimationUtils.loadInterpolator(activity, android.R.interpolator.fast_out_slow_in);
               ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1.05f, 1f, 1.05f);
               scaleAnimation.setInterpolator(interpolator);
               scaleAnimation.setDuration(200);
               ScaleAnimation scaleAnimation0 = new ScaleAnimation(1f, 1.03f, 1f, 1.05f);
               scaleAnimation0.setInterpolator(interpolator);
               scaleAnimation0.setDuration(200);

               ActivityTienda.RLContador.setVisibility(View.VISIBLE);
               ActivityTienda.tv_car.startAnimation(scaleAnimation);
               ActivityTienda.tv_car.setText(RecyclerViewAdapter.clic+"");

               Fragment_Catalogo.widget.setVisibility(View.VISIBLE);
               Fragment_Catalogo.widget.startAnimation(scaleAnimation0);
               Fragment_Catalogo.widget.setText("Pagar $"+Herramientas.StringFormatterMoney(RecyclerViewAdapter.total)+" mxn");
               pagarCarrito.setVisibility(View.VISIBLE);
               pagarCarrito.setText("Pagar $"+Herramientas.StringFormatterMoney(RecyclerViewAdapter.total)+" mxn");
               Fragment_Pagar.totalf.setText("$"+Herramientas.StringFormatterMoney(RecyclerViewAdapter.total));

               int auxCarrito=lstCarrito.size();
               lstCarrito.add(auxCarrito,new Carrito(nombre, "$" + precio, cantidad, Imagen, "$"+Herramientas.StringFormatterMoney(cantidad*precio_p), id_2, iva, ieps));

               myAdapter.notifyItemInserted(auxCarrito);
               // canti gets the product ID and partida counts the line, both kept alongside
               // lstCarrito for removal by index.
               RecyclerViewAdapter.canti.add(id_2);
               RecyclerViewAdapter.partida++;
               double auxTotal_Carrito = Herramientas.StringParseToDouble(total.getText().toString());
               double auxTotal = Herramientas.StringParseToDouble(precio);
               double auxCantidad = cantidad;
               total.setText("$"+Herramientas.StringFormatterMoney(RecyclerViewAdapter.total));//AQUI SE PONE EL TOTAL (EL TOTAL DEBE TENER FORMATO DE MONEDA)
           }
           //LO QUE SE HACE SI YA HAY DATOS EN EL LSTCARRITO
           else{
               // The totals are raised before the repeat check because they grow by the new
               // quantity whether it merges into a line or starts a new one.
               double precio_p = Herramientas.StringParseToDouble(precio);

               RecyclerViewAdapter.clic+=(int) cantidad;
               RecyclerViewAdapter.con+=(int) cantidad;
               RecyclerViewAdapter.total+=(cantidad*precio_p);

               tvtotal.setText("TOTAL:");
               RecyclerViewAdapter.iva+=((cantidad*precio_p)/(1+iva))*iva;
               RecyclerViewAdapter.ieps+=((cantidad*precio_p)/(1+iva))*ieps;

               hr.setVisibility(View.VISIBLE);
               Interpolator interpolator = AnimationUtils.loadInterpolator(activity, android.R.interpolator.fast_out_slow_in);
               ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1.05f, 1f, 1.05f);
               scaleAnimation.setInterpolator(interpolator);
               scaleAnimation.setDuration(200);
               ScaleAnimation scaleAnimation0 = new ScaleAnimation(1f, 1.03f, 1f, 1.05f);
               scaleAnimation0.setInterpolator(interpolator);
               scaleAnimation0.setDuration(200);

               ActivityTienda.RLContador.setVisibility(View.VISIBLE);
               ActivityTienda.tv_car.startAnimation(scaleAnimation);
               ActivityTienda.tv_car.setText(RecyclerViewAdapter.clic+"");

               Fragment_Catalogo.widget.setVisibility(View.VISIBLE);
               Fragment_Catalogo.widget.startAnimation(scaleAnimation0);
               Fragment_Catalogo.widget.setText("Pagar $"+Herramientas.StringFormatterMoney(RecyclerViewAdapter.total)+" mxn");
               pagarCarrito.setVisibility(View.VISIBLE);
               pagarCarrito.setText("Pagar $"+Herramientas.StringFormatterMoney(RecyclerViewAdapter.total)+" mxn");
               Fragment_Pagar.totalf.setText("$"+Herramientas.StringFormatterMoney(RecyclerViewAdapter.total));

               //BUSQUEDA EN EL ARRAYLIST PARA SABER SI ESTA O NO EL REPETIDO
               for(int i=0; i<lstCarrito.size(); i++)
               {
                   // Scans every line for the same product ID; if several match, the last index is
                   // kept.
                   if (id_2 == lstCarrito.get(i).getID())//BUSCA SI ESTÁ EN LA LISTA
                   {
                       comprobado2 = 1;
                       crarito_id = i;
                   }
               }

               if(comprobado2 == 1)//ENTRA SI SI ESTA
               {
                   // Merging replaces the line at the same index with the summed quantity and the
                   // line amount recomputed at the latest price. Example: 2 units already in the
                   // cart plus 1 more at 58.00 gives 3 units and an amount of 174.00.
                   cantidad_total_almacenada =  myAdapter.mData.get(crarito_id).getCantidad()+cantidad;//get se utiliza para saber la cantidad que esta en el carrito y se le suma la nueva cantidad
                   String cantida = Herramientas.StringFormatterMoney(precio_p*cantidad_total_almacenada);
                   lstCarrito.remove(crarito_id);//borra en la posicion
                   myAdapter.notifyItemRemoved(crarito_id);
                   lstCarrito.add(crarito_id,new Carrito(nombre, "$" + precio, cantidad_total_almacenada, Imagen, "$"+cantida, id_2,iva,ieps));
                   myAdapter.notifyItemInserted(crarito_id);
                   total.setText("$"+ Herramientas.StringFormatterMoney(RecyclerViewAdapter.total));//AQUI SE PONE EL TOTAL (EL TOTAL DEBE TENER FORMATO DE MONEDA)
               }else{//ENTRA SI NO ESTA
                   // A new line is inserted at index partida - 1 after partida is raised, which is
                   // the position counted by partida rather than lstCarrito's size.
                   RecyclerViewAdapter.partida++;
                   // This local cantidad holds the formatted line amount; the fragment's quantity
                   // is reached as Fragment_Carrito.this.cantidad.
                   String cantidad = Herramientas.StringFormatterMoney(precio_p*Fragment_Carrito.this.cantidad);
                   int auxCarrito=lstCarrito.size();
                   lstCarrito.add((RecyclerViewAdapter.partida-1),new Carrito(nombre, "$" + precio, Fragment_Carrito.this.cantidad, Imagen, "$"+cantidad, id_2,iva,ieps));
                   myAdapter.notifyItemInserted((RecyclerViewAdapter.partida-1));
                   RecyclerViewAdapter.canti.add(id_2);
                   total.setText("$"+Herramientas.StringFormatterMoney(RecyclerViewAdapter.total));//AQUI SE PONE EL TOTAL (EL TOTAL DEBE TENER FORMATO DE MONEDA)
               }
           }
       }
   }
}
