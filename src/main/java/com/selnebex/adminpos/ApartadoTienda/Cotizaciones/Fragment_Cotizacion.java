/*
 * Scans QR and Code 39 codes with the camera, looks each code up on a web service and adds the
 * product to a shared cart list with a running total. The scan callback pauses the scanner, shows
 * a progress dialog and starts ObtenerWebService with action "3", which posts the code and
 * database name as JSON and stores the product in the static scanner fields. It sets aux to 2 on a
 * hit or 6 otherwise, and onPostExecute then either starts CargaImagenes or reports the miss.
 * CargaImagenes downloads the product image and then merges the product into carrito, raising the
 * quantity of a row with the same ID or appending a new one, and resumes scanning. Data moves
 * between the tasks only through fields, aux above all, so a lookup must finish before the next
 * starts, and pausing the scanner until each result is handled serves that order.
 */
package com.selnebex.adminpos.ApartadoTienda.Cotizaciones;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.ApartadoTienda.Tienda.Carrito;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.AdaptadorCarritoCotizaciones;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.DialogCotizaciones;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.ProductosCotizacion;
import com.selnebex.adminpos.Utils.DialogUtils;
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
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Cotizacion extends Fragment implements DialogCotizaciones.DialogCotizacionesListener, AdaptadorCarritoCotizaciones.productosListener{
    private final int verificador = 0;
    /**
     * Lookup endpoint; action 3 posts the scanned code to it as JSON.
     */
    private final String url =  "https://www.tienda.example/wbs/Productos_codigo.php";
    /**
     * Base for product images; a file name is appended as basedatos + "-" + ID + ".png", so
     * database "db1" and product 42 give "db1-42.png" after this prefix.
     */
    private final String urlImagen = "https://www.tienda.example/img/";
    private DecoratedBarcodeView barcodeView;
    private BeepManager beepManager;
    /**
     * Raw text of the most recent scan, sent as the "codigo" field of the lookup.
     */
    public static String lastText;
    /**
     * Result code written by ObtenerWebService.doInBackground and read by both tasks'
     * onPostExecute and by CargaImagenes.doInBackground: 1 after a full list load, 2 when a
     * scanned code matched a product, 6 when it did not or the request failed.
     */
    private int aux;
    private Activity activity;
    /**
     * Parallel lists filled by action 1: index i in each of them describes the same product, and
     * all are cleared before each fill to keep them aligned.
     */
    private static final ArrayList<String> arrayDescripcion = new ArrayList<>();
    private static final ArrayList<Double> arrayPrecio = new ArrayList<>();
    private static final ArrayList<Double> arrayIva = new ArrayList<>();
    private static final ArrayList<Double> arrayIeps = new ArrayList<>();
    private static final ArrayList<Integer> arrayId = new ArrayList<>();
    /**
     * Products rebuilt by CargaImagenes from the parallel lists when aux is 1 or 10.
     */
    private final ArrayList<ProductosCotizacion> arrayList = new ArrayList<>();
    /**
     * Scanned-product fields, written on the background thread by action 3 and read on the main
     * thread by CargaImagenes.onPostExecute to build the cart row.
     */
    public static String nombreEscanner;
    public static String precioEscanner;
    public static int idEscanner;
    public static double ivaEscanner;
    public static double iepsEscanner;
    /**
     * One bitmap per product of an aux-1 load, with the img2 drawable in place of any image that
     * failed to download.
     */
    public static ArrayList<Bitmap> guardarImagenes = new ArrayList<>();
    private int indicar = 0;
    public static RecyclerView listaCarrito;
    // One cart for the screen: the catalogue's, which Fragment_Guardar saves
    public static ArrayList<Carrito> carrito = Fragment_Catalogo.carrito;
    public static AdaptadorCarritoCotizaciones adapterCarrito;
    /**
     * Index of the cart row last tapped; cantidad reads it to pick the row to change or remove.
     */
    public static int clickCarrito;
    public static TextView textoCarrito;
    public static TextView textoTotal;
    /**
     * Database name sent with every lookup and used in image file names.
     */
    private final String basedatos;
    public BarcodeCallback callback= new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // Pausing first keeps the same code from firing the callback again while this result
            // is handled; scanning resumes once the lookup has been handled.
            barcodeView.pause();
            lastText = result.getText();
            beepManager.playBeepSoundAndVibrate();
            // The dialog is dismissed in onPostExecute for a miss, or by CargaImagenes once the
            // image step ends for a hit.
            DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
            // Parameters are URL, action, scanned code and database name, in the order
            // doInBackground reads them.
            new Fragment_Cotizacion.ObtenerWebService().execute(url,"3", lastText, basedatos);
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }
    };


    /**
     * Keeps the database name for lookups and image names.
     */
    public Fragment_Cotizacion(String id, String basedatos) {
        this.basedatos = basedatos;
    }

    /**
     * Builds the scanner and the cart list; the activity is kept so the tasks can show and dismiss
     * the progress dialog.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fragment__cotizacion, container, false);

        activity = getActivity();
        Fragment_Cotizacion.listaCarrito = view.findViewById(R.id.carrito);
        barcodeView = view.findViewById(R.id.barcode_scanner_fragment);

        textoCarrito = view.findViewById(R.id.textCarrito);
        textoTotal = view.findViewById(R.id.textTotal);

        List<BarcodeFormat> formats = Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_39);
        // Restricting the decoder to QR and Code 39 means other symbologies are never reported.
        barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));
        // Reads any scan settings carried by the hosting activity's intent.
        barcodeView.initializeFromIntent(getActivity().getIntent());
        // decodeContinuous calls the callback for every decode until the view is paused, so the
        // callback pauses it itself.
        barcodeView.decodeContinuous(callback);

        beepManager = new BeepManager(getActivity());
        Fragment_Cotizacion.listaCarrito.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter shows the shared carrito with this fragment as its productosListener, so row
        // taps reach carritoClick.
        Fragment_Cotizacion.adapterCarrito = new AdaptadorCarritoCotizaciones(getContext(), carrito, this);
        Fragment_Cotizacion.listaCarrito.setAdapter(adapterCarrito);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera follows the fragment's lifecycle: started on resume, released on pause.
        barcodeView.resume();
    }
    @Override
    public void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    /**
     * Applies a quantity change or a removal to the row at clickCarrito, then sums every row's
     * total again and redraws the list. For a row priced "2.50" and quantity 3, the subtotal is
     * 7.5, stored as "7.5" because the pattern drops trailing zeros and keeps at most two
     * decimals. With eliminar true the quantity is ignored. clickCarrito must be a valid index for
     * the current cart.
     */
    public void cantidad(double cantidad, boolean eliminar) {
        DecimalFormat df = new DecimalFormat("#,##0.###", new DecimalFormatSymbols(Locale.US));
        df.setMaximumFractionDigits(2);

        double subtotal;
        double suma = 0;
        String subtotalProductFormat;
        if (eliminar == true){
            // remove shifts later rows down one place, so clickCarrito stops meaning the same row;
            // the next tap sets it again.
            carrito.remove(clickCarrito);
            for (int i = 0; i < carrito.size();i++){
                // Stored totals carry US grouping commas, so "3,750" must become "3750" before
                // parsing.
                suma += Double.parseDouble(carrito.get(i).getTotal().replace(",", ""));
            }
        }
        else {
            // The row's price string is also formatted with grouping commas, stripped the same
            // way.
            subtotal = Double.parseDouble(carrito.get(clickCarrito).getPrecio().replace(",", "")) * cantidad;
            carrito.get(clickCarrito).setCantidad(cantidad);
            subtotalProductFormat = df.format(subtotal);
            carrito.get(clickCarrito).setTotal(subtotalProductFormat);
            for (int i = 0; i < carrito.size(); i++){
                suma += Double.parseDouble(carrito.get(i).getTotal().replace(",", ""));
            }
        }
        String total = df.format(suma);
        textoTotal.setText("$"+total);

        // A new adapter is set rather than notifying the old one, so the list is redrawn from
        // carrito in full.
        adapterCarrito = new AdaptadorCarritoCotizaciones(getContext(), carrito, this);
        listaCarrito.setAdapter(adapterCarrito);
    }
    /**
     * Runs a lookup off the main thread: params[1] picks action 1 (GET the product list) or action
     * 3 (POST a scanned code). Results travel only through fields and aux; the returned string is
     * "" for a handled action and null for any other action value.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        // Usamos la clase AsyncTask para ejecutar nuestro metodo en un thread distinto al principal
        //Recibimos los parametros enviados anteriormente

        protected String doInBackground(String... params) {
            //Obtenemos la URL
            String direccion = params[0];

            //Comprobamos el valor de la accion
            if (Integer.parseInt(params[1]) == 1) {


                // Action 1 fetches every product with a plain GET carrying a custom User-Agent and
                // loads the parallel lists.
                URL url = null; //Creamos un objeto url
                try {
                    //Inicializamos el url con la direccion
                    url = new URL(direccion);
                    //Creamos la conexion con el url
                    HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    //Asignamos una cabecera
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int statusCode = urlConnection.getResponseCode(); //Obtenemos el codigo del estatus
                    String line = "";
                    StringBuilder result = new StringBuilder();

                    // Any status but 200 leaves aux and the lists as they were.
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        //Obtenemos el server
                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        //Usamos una clase BufferedReader para obtener los datos
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                        //Leemos los datos
                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line);
                        }

                        JSONObject response = new JSONObject(result.toString()); //Obtenemos el objeto JSON
                        String status = response.getString("estado"); //Se obtiene el estado de la consulta
                        JSONArray productos = response.getJSONArray("Producto"); //Obtenemos el objeto productos

                        arrayDescripcion.clear();
                        arrayPrecio.clear();
                        arrayIva.clear();
                        arrayIeps.clear();
                        arrayId.clear();

                        //Recorremos el objeto mediante un for
                        for (int i = 0; i < productos.length(); i++) {
                            DecimalFormat df = new DecimalFormat("#,###.00");
                            //Cargamos las listas
                            arrayId.add(productos.getJSONObject(i).getInt("ID"));
                            arrayDescripcion.add(productos.getJSONObject(i).getString("Descripcion"));
                            //Obtenemos el valor del servidor
                            arrayPrecio.add(productos.getJSONObject(i).getDouble("Precio"));

                            arrayIva.add(productos.getJSONObject(i).getDouble("IVA"));
                            arrayIeps.add(productos.getJSONObject(i).getDouble("IEPS"));

                        }
                        // Set only after the whole array was parsed; an exception on the way skips
                        // it.
                        aux = 1;

                    }

                } catch (MalformedURLException e) {
                    // Failures are only logged; aux keeps its previous value.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (Integer.parseInt(params[1]) == 3)//Verificamos el apartado 3
            {
                // 6 = no product for the code, or no answer
                aux = 6;

                // Presetting aux to 6 means a bad URL, an IO error, a non-200 status or unreadable
                // JSON all end in the "not found" message.
                URL url = null; //Creamos un objeto url
                try {
                    //Inicializamos el objeto con la direccion
                    url = new URL(direccion);
                    //Realizamos la conexion
                    HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    //Hacemos todo lo contrario a una consulta, hay que permitir escribir
                    urlConnection.setDoInput(true);
                    // Enabling output makes HttpURLConnection send the request as a POST with the
                    // JSON body below.
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);//No almacenamos en el cache
                    //Definimos las cabeceras
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();//Abrimos la conexion

                    //Creamos un objeto JSON que se le va a pasar al servidor
                    JSONObject jsonParams = new JSONObject();
                    //Agregamos al array el campo con la variable
                    jsonParams.put("codigo", params[2]);
                    // The body looks like {"codigo": scanned text, "basedatos": database name}.
                    jsonParams.put("basedatos", params[3]);


                    //Creamos un OutputStream para enviar datos
                    OutputStream outputStream = urlConnection.getOutputStream();
                    //Creamos el BufferedWriter
                    BufferedWriter bufferedWriter = new BufferedWriter(
                            new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
                    //Agregamos todo el array y lo convertimos a string
                    bufferedWriter.write(jsonParams.toString());
                    bufferedWriter.flush();//Limpiamos
                    // The writer is closed before the response code is read so the whole body has
                    // been sent.
                    bufferedWriter.close();//Cerramos


                    int statusCode = urlConnection.getResponseCode();//Obtenemos el resultado del estatus
                    String line = "";
                    StringBuilder result = new StringBuilder();

                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        //Obtenemos el server
                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        //Usamos una clase BufferedReader para obtener los datos
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                        //Leemos los datos
                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line);
                        }

                        // The reply must hold "estado" and a "Producto" array; a missing key
                        // throws JSONException and aux stays 6.
                        JSONObject response = new JSONObject(result.toString()); //Obtenemos el objeto JSON
                        String status = response.getString("estado"); //Se obtiene el estado de la consulta
                        JSONArray productos = response.getJSONArray("Producto"); //Obtenemos el objeto productos

                        //Recorremos el objeto mediante un for
                        for (int i = 0; i < productos.length(); i++) {
                            // This pattern always prints two decimals and drops a leading zero,
                            // e.g. 12.5 becomes "12.50" and 0.5 becomes ".50"; precioEscanner is
                            // parsed again with Double.parseDouble, grouping commas dropped, when
                            // the cart is updated, so its symbols stay US ones whatever the device's
                            // language.
                            DecimalFormat df = new DecimalFormat("#,###.00", new DecimalFormatSymbols(Locale.US));
                            //Cargamos los datos del producto escaneado
                            nombreEscanner = productos.getJSONObject(i).getString("Descripcion");
                            // Each iteration overwrites the scanner fields, so if the server
                            // returns several products the last one is the one added.
                            idEscanner = productos.getJSONObject(i).getInt("ID");
                            //Obtenemos el valor del servidor
                            String precio = productos.getJSONObject(i).getDouble("Precio") + "";
                            ivaEscanner = productos.getJSONObject(i).getDouble("IVA");
                            iepsEscanner = productos.getJSONObject(i).getDouble("IEPS");
                            //Hacemos el formato del string
                            precioEscanner = df.format(Double.parseDouble(precio));
                        }
                        // If "Producto" is empty, the scanner fields keep the previous product's
                        // values, so aux stays 6 and nothing is added.
                        if (productos.length() > 0) aux = 2;

                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // An unknown action changes no field, so onPostExecute acts on whatever aux
                // already holds.
                return null;
            }

            return "";
        }

        protected void onPreExecute() {
            //La utilizamos para indicar que se ejecute algo antes de iniciar el hilo
            super.onPreExecute();
        }

        /**
         * Runs on the main thread and dispatches on aux as left by doInBackground.
         */
        protected void onPostExecute(String res) {
            // la utilizamos para recibir los datos cuando se ejecute el metodo doInBackground
            switch (aux) {
                case 1:
                    new ObtenerWebService();
                    break;
                case 5:
                    DialogUtils.dismissProgressDialog(activity);
                    break;
                case 2://Se verifica el estado del codigo escaneado
                    // The progress dialog stays up during the image download; CargaImagenes
                    // chooses its own branch from aux.
                    new CargaImagenes().execute(urlImagen);
                    break;
                case 3:
                    DialogUtils.dismissProgressDialog(activity);
                    break;
                case 4:
                    new ObtenerWebService();
                    break;

                case 6:
                    DialogUtils.dismissProgressDialog(activity);
                    Toast.makeText(getContext(),"Producto no encontrado",Toast.LENGTH_SHORT).show();
                    // Resuming only while the fragment is resumed avoids starting the camera in
                    // the background; onResume restarts it otherwise.
                    if (isResumed()) barcodeView.resume();
                    break;
                case 404:
                    Toast.makeText(getContext(),"Usted no tiene clientes",Toast.LENGTH_LONG).show();
                    break;
                default:

                    DialogUtils.dismissProgressDialog(activity);

                    Toast.makeText(getContext(), res, Toast.LENGTH_SHORT).show();
                    break;
            }
        }


        protected void onProgressUpdate(Void... values) {
            //La utilizamos para mostrar el progreso
            super.onProgressUpdate(values);
        }


        protected void onCancelled(String s) {
            super.onCancelled(s);
        }
    }

    /**
     * Remembers the tapped row and opens DialogCotizaciones, so a later cantidad call acts on that
     * row.
     */
    public void carritoClick(int posicion){
        Toast.makeText(getContext(), "Toast", Toast.LENGTH_LONG).show();
        clickCarrito = posicion;

        DialogCotizaciones dialog = new DialogCotizaciones();

        dialog.show(getFragmentManager(),"dialog cotizaciones");
    }

    @Override
    public void productosClick(int position) {

    }


    /**
     * Chooses its work from the outer aux: 1 downloads an image for every product in the parallel
     * lists, 2 downloads the scanned product's image and updates the cart, 10 rebuilds arrayList
     * without keeping images. It also serves as productosListener for the adapter it builds, so
     * cart taps after a scan land in its carritoClick.
     */
    private class CargaImagenes extends AsyncTask<String, Void, Bitmap> implements AdaptadorCarritoCotizaciones.productosListener {
        int valorAux = 0;
        String d_cambioaux;

        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... arg0) {
            Bitmap bitmapImg = null;

            //Comprobamos el valor de la accion
            switch (aux) {
                case 1:
                    arrayList.clear();
                    //Recorremos el objeto mediante un for
                    for (int i = 0; i < arrayId.size(); i++) {
                        // With base B, database "db1" and ID 42, this gives B + "db1-42.png".
                        String url = arg0[0] + basedatos + "-" + String.valueOf(arrayId.get(i)) + ".png";

                        bitmapImg = descargarImagen(url);
                        // Both branches add the same product; a failed download only swaps in the
                        // img2 drawable, so guardarImagenes and arrayList grow in step.
                        if (bitmapImg == null) {
                            //No se cargo la imagen
                            bitmapImg = BitmapFactory.decodeResource(activity.getResources(), R.drawable.img2);
                            guardarImagenes.add(bitmapImg);
                            arrayList.add(new ProductosCotizacion(url, arrayDescripcion.get(i), arrayPrecio.get(i), arrayIva.get(i), arrayIeps.get(i), arrayId.get(i)));

                        }else{
                            //Guarda la imagen se cargo
                            guardarImagenes.add(bitmapImg);
                            arrayList.add(new ProductosCotizacion(url, arrayDescripcion.get(i), arrayPrecio.get(i), arrayIva.get(i), arrayIeps.get(i), arrayId.get(i)));
                        }

                    }
                    break;
                case 2:
                    // Same file-name scheme as the list load, keyed by the scanned product's ID.
                    bitmapImg = descargarImagen(arg0[0]+ basedatos + "-" + idEscanner + ".png");
                    if (bitmapImg == null) {
                        //No se cargo la imagen
                        bitmapImg = BitmapFactory.decodeResource(activity.getResources(), R.drawable.img2);
                    }
                    DialogUtils.dismissProgressDialog(activity);
                    break;
                case 10:
                    arrayList.clear();
                    //Recorremos el objeto mediante un for
                    for (int i = 0; i < arrayId.size(); i++) {
                        String url = arg0[0] + basedatos + "-" + String.valueOf(arrayId.get(i)) + ".png";

                        bitmapImg = descargarImagen(url);
                        if (bitmapImg == null) {
                            //No se cargo la imagen
                            arrayList.add(new ProductosCotizacion(url, arrayDescripcion.get(i), arrayPrecio.get(i), arrayIva.get(i), arrayIeps.get(i), arrayId.get(i)));

                        }else{
                            arrayList.add(new ProductosCotizacion(url, arrayDescripcion.get(i), arrayPrecio.get(i), arrayIva.get(i), arrayIeps.get(i), arrayId.get(i)));
                        }

                    }
                    // Marks that an aux-10 load has finished.
                    indicar = 2;
                    break;
                default:
                    break;
            }

            return bitmapImg;
        }

        /**
         * Returns null when the address is malformed, the connection fails, the server answers
         * with an error such as 404 (getInputStream then throws a FileNotFoundException, an
         * IOException), or the bytes are not a decodable image.
         */
        private Bitmap descargarImagen(String imageHttpAddress) {
            Bitmap imagen = null;

            URL imageUrl = null;

            try {
                imageUrl = new URL(imageHttpAddress);
                HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(imageUrl.openConnection());
                conn.connect();
                imagen = BitmapFactory.decodeStream(conn.getInputStream());
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            return imagen;
        }

        /**
         * Merges the scanned product into the cart on the main thread. The local boolean aux
         * shadows the field, so the field is read as Fragment_Cotizacion.this.aux. Example: a row
         * with ID 42, price "2.50" and quantity 2 becomes quantity 3 with total "7.5"; an unseen
         * ID is appended with quantity 1 and its price as its total.
         */
        protected void onPostExecute(Bitmap p) {
            super.onPostExecute(p);

            String total;
            double totalCarrito = 0;
            boolean aux = false;

            DecimalFormat df = new DecimalFormat("#,##0.###", new DecimalFormatSymbols(Locale.US));
            df.setMaximumFractionDigits(2);

            switch (Fragment_Cotizacion.this.aux) {

                case 2:

                    for (int i = 0; i < carrito.size(); i++) {

                        if (idEscanner == carrito.get(i).getID()) {

                            double cantidad = carrito.get(i).getCantidad() + 1;
                            // Removing and inserting at the same index keeps the row in place and
                            // the cart size unchanged, so the loop index stays valid.
                            carrito.remove(i);


                            double subtotal = Double.parseDouble(precioEscanner.replace(",", "")) * cantidad;
                            String sub = df.format(subtotal);
                            String urlimg = urlImagen+ basedatos +"-"+String.valueOf(idEscanner)+".png";
                            carrito.add(i,new Carrito(nombreEscanner, precioEscanner, cantidad, urlimg, sub, idEscanner, ivaEscanner, iepsEscanner));
                            aux = true;
                        }

                        // This runs after any replacement, so the sum uses the updated subtotal
                        // for that row. Totals of 1000 or more carry grouping commas, dropped here.
                        totalCarrito += Double.parseDouble(carrito.get(i).getTotal().replace(",", ""));

                    }
                    if (aux == false) {//Verifica si agregar un nuevo producto al carrito
                        textoCarrito.setText("Total:"); //Cambia la descripcion del carrito
                        // The new row's price is added by hand because the summing loop ran before
                        // the row was appended.
                        totalCarrito += Double.parseDouble(precioEscanner.replace(",", ""));
                        String urlimg = urlImagen+basedatos+"-"+String.valueOf(idEscanner)+".png";
                        // For quantity 1 the row's total is simply its price string.
                        carrito.add(new Carrito(nombreEscanner, precioEscanner, 1, urlimg, precioEscanner, idEscanner, ivaEscanner, iepsEscanner));
                    }
                    total = df.format(totalCarrito);
                    textoTotal.setText("$" + total);
                    // This task becomes the new adapter's listener, so later taps go to its
                    // carritoClick.
                    adapterCarrito = new AdaptadorCarritoCotizaciones(getContext(), carrito, this);
                    listaCarrito.setAdapter(adapterCarrito);

                    break;

                default:
                    break;
            }
            switch (indicar) {
                case 2:
                    break;
                default:
                    break;
            }
            // Dismissing here and resuming the scanner closes the cycle begun in the scan
            // callback.
            DialogUtils.dismissProgressDialog(activity);
            if (isResumed()) barcodeView.resume();
        }

        @Override
        public void carritoClick(int posicion) {
            clickCarrito = posicion;
            DialogCotizaciones dialog = new DialogCotizaciones();
            dialog.show(getFragmentManager(),"dialog cotizaciones");
        }
    }
}
