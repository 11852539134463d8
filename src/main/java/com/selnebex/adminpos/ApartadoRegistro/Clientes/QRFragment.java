/*
 * Builds the QR step of a client create-or-update screen: it renders the typed code as a QR image,
 * prints that image with the client alias on a Bluetooth printer, and posts the whole client
 * record as JSON to a web service. Saving reads every field from static views and lists held by
 * GeneralFragment, CuentaFragment and Clientes_Completo, so those screens must exist before the
 * save button is pressed. The save click passes 37 strings by position to ObtenerWebService, whose
 * doInBackground maps each index to a JSON key, so both must keep the same order. Printing runs on
 * chained threads: imprimeTicket connects the socket, Imprimiendo writes to it, and printPhoto and
 * printText send the image bytes held in decodedByte.
 */
package com.selnebex.adminpos.ApartadoRegistro.Clientes;

import Clases.PrinterCommands;
import Clases.Utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.HoraInternetManager;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QRFragment extends Fragment {


    private final int _splashTime = 4000;
    /**
     * Static so other classes can reach the code field; it is reassigned on each onCreateView and
     * keeps the last inflated view.
     */
    public static EditText edtCodigoQr;
    private Activity activity;
    /**
     * Bitmap rebuilt from the JPEG round trip in the print click; printPhoto reads it on the
     * writer thread, and while it is null only the text is printed.
     */
    private Bitmap decodedByte;
    private byte[] decodedString;
    private final String crea_actualizar = "https://www.pos-servicio.example/wbs/crea_actualiza_cliente.php";
    /**
     * Printer address read from preferences in onCreateView; imprimeTicket passes it to
     * getRemoteDevice.
     */
    private String mac;
    /**
     * Holds the latest save task; a new instance is created per click because an AsyncTask can be
     * executed only once.
     */
    private ObtenerWebService hiloconexion;
    private ImageView imagenqr;
    private final int vueltas = 0;
    /**
     * Scaled copy of the displayed QR image, taken when printing.
     */
    private Bitmap generadoQR = null;
    /**
     * Trimmed text last sent to the QR encoder.
     */
    private String text2Qr;


    public QRFragment() {
    }


    /**
     * Compresses the bitmap as JPEG at quality 100 and returns it as Base64 text; the DEFAULT flag
     * breaks the output into lines, which Base64.decode with the same flag accepts.
     */
    public static String getStringImagen(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_qr, container, false);
        // Kept in a field because the click handlers, print threads and save task all use it for
        // toasts, dialogs and finish().
        activity = getActivity();



        edtCodigoQr = (EditText)  rootView.findViewById(R.id.edtCodigoQr);

        Button btnGenerarQr = (Button)  rootView.findViewById(R.id.btnGenerarQr);
        imagenqr = (ImageView)  rootView.findViewById(R.id.imagenCodigo);

        Button btnGuardar = (Button)  rootView.findViewById(R.id.btnGuardar);
        Button btnCancelar = (Button)  rootView.findViewById(R.id.btnCancelar);
        Button imprimir = (Button)  rootView.findViewById(R.id.imprimir);

        // The button label comes from Clientes_Completo.cambiar, shared with the host screen.
        btnGuardar.setText(Clientes_Completo.cambiar);


        SharedPreferences prefs = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        // If no mac was stored, the default given here is used and the print thread tries that
        // address.
        mac = prefs.getString("mac", "12:34:56:78:91:10");


        Intent i = activity.getIntent();
        // An ID extra means an existing client is being edited, so the field is filled from
        // element 32 of the loaded record list, which must then hold at least 33 items.
        if (i.hasExtra("ID") ) {
            edtCodigoQr.setText(Clientes_Completo.Arrayllenar.get(32));
        }


        btnGenerarQr.setOnClickListener(v -> {

            text2Qr = edtCodigoQr.getText().toString().trim();
            // pass some text or url for qr generation

            if(!text2Qr.isEmpty()) {
                MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
                try {
                    // Encodes at 200 by 200 pixels; BarcodeEncoder turns the bit matrix into a
                    // bitmap shown in imagenqr, which the print button later reads back.
                    BitMatrix bitMatrix = multiFormatWriter.encode(text2Qr, BarcodeFormat.QR_CODE, 200, 200);
                    BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                    Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
                    imagenqr.setImageBitmap(bitmap);
                } catch (WriterException e) {
                    // On an encoding failure the previous image, if any, stays in the view.
                    e.printStackTrace();
                }
            }else{
                Snackbar.make(v, "¡Error! No se ha relleno el campo para generar QR", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }


        });




        btnGuardar.setOnClickListener(v -> {
            // Do something in response to button click


            String folio = GeneralFragment.edtFolio.getText().toString().trim();
            // Each spinner position is used as an index into its matching list, so every list must
            // line up with its spinner's entries or get() throws.
            int posicionSpinner = GeneralFragment.spinnerTipo.getSelectedItemPosition();
            String tipo = GeneralFragment.tipo_array.get(posicionSpinner);

            posicionSpinner = GeneralFragment.spinnerTipoEmpresa.getSelectedItemPosition();
            String tipoEmpresa = GeneralFragment.tipo_empresa_array.get(posicionSpinner);





            String RFC = CuentaFragment.edtRFC.getText().toString().trim();
            String Alias = GeneralFragment.edtAlias.getText().toString().trim();
            int novalores = 0;

            // Checkbox states are sent as the strings 1 or 0.
            if (GeneralFragment.checkBoxActivo.isChecked()){
                novalores = 1;
            }
            String activo = String.valueOf(novalores);

            String Representante = GeneralFragment.edtRepresentante.getText().toString().trim();
            String Telefono = GeneralFragment.edtTelefono.getText().toString().trim();
            String Observaciones = CuentaFragment.edtObservaciones.getText().toString().trim();
            String Instrucciones = CuentaFragment.edtInstrucciones.getText().toString().trim();
            String dias = CuentaFragment.edtDias.getText().toString().trim();
            String Credito = CuentaFragment.edtImporte.getText().toString().trim();
            String Correo = CuentaFragment.edtCorreo.getText().toString().trim();
            String FisCalle = GeneralFragment.edtCalle.getText().toString().trim();
            String FisNoExterior = GeneralFragment.edtNumE.getText().toString().trim();
            String FisColonia = GeneralFragment.edtColonia.getText().toString().trim();
            String FisCodigo = CuentaFragment.edtCodigoP.getText().toString().trim();
            String FisLocalidad = GeneralFragment.edtLocalidad.getText().toString().trim();

            posicionSpinner = GeneralFragment.spinnerPais.getSelectedItemPosition();
            String pais = GeneralFragment.listaPaises.get(posicionSpinner);

            posicionSpinner = GeneralFragment.spinnerEstado.getSelectedItemPosition();
            String estado = GeneralFragment.listaEstados.get(posicionSpinner);

            posicionSpinner = GeneralFragment.spinnerCiudad.getSelectedItemPosition();
            String ciudad = GeneralFragment.listaCiudad.get(posicionSpinner);

            String usuario = Clientes_Completo.usuario;
            String Saldo = CuentaFragment.edtSaldo.getText().toString().trim();
            String Nombre = CuentaFragment.edtNombre.getText().toString().trim();
            int monedero = 0;

            if (CuentaFragment.checkBoxMonedero.isChecked()){
                monedero = 1;
            }
            String Monedero = String.valueOf(monedero);
            String Saldo_Monedero = CuentaFragment.edtSaldoM.getText().toString().trim();
            String Entre_Calles = GeneralFragment.edtEntreCalles.getText().toString().trim();
            String Referencia = GeneralFragment.edtReferencia.getText().toString().trim();
            String FisNoInterior = GeneralFragment.edtNumI.getText().toString().trim();
            String Cuenta_Pago = CuentaFragment.edtCuentaP.getText().toString().trim();

            posicionSpinner = CuentaFragment.spinnerResidencia.getSelectedItemPosition();
            String ResidenciaFiscal = CuentaFragment.residencia_array.get(posicionSpinner);
            // The regime value comes from an array indexed by spinner position and is trimmed,
            // unlike the list lookups around it.
            String NumRegIdTrib =  CuentaFragment.RegimenFiscal[CuentaFragment.spinnerRegimenFiscal.getSelectedItemPosition()].trim();
            posicionSpinner = CuentaFragment.spinnerFormaP.getSelectedItemPosition();
            String formaPago = CuentaFragment.formap_array.get(posicionSpinner);

            String codigoBarras = "";

            // The static field is checked for null; an empty string is sent when it has no view.
            if (edtCodigoQr != null) {
                codigoBarras = edtCodigoQr.getText().toString();
            }


            // Only Nombre and Alias are required; every other field may be sent empty.
            if ((!Nombre.isEmpty() && (!Alias.isEmpty()))) {


                // Both branches send the same 37 arguments and differ only in the database name at
                // index 35: ActivityClientes.basedatos when empre is 0, otherwise
                // Clientes_Completo.bd.
                if (Clientes_Completo.empre.equals("0")) {

                    hiloconexion = new ObtenerWebService();
                    // Index 0 is the URL and index 1 the action code that doInBackground checks;
                    // the rest land in this order on params[2] to params[36], so adding or moving
                    // a field needs the same change there.
                    hiloconexion.execute(crea_actualizar, "6",
                            folio, tipo, RFC, Alias, activo,
                            Representante, Telefono, Observaciones, Instrucciones, dias, Credito, tipoEmpresa, Correo,
                            FisCalle,FisNoExterior, FisColonia, FisCodigo, FisLocalidad, ciudad, estado, pais,
                            usuario, Saldo, Nombre, Monedero, Saldo_Monedero,
                            Entre_Calles, Referencia, FisNoInterior, Cuenta_Pago, ResidenciaFiscal, NumRegIdTrib,
                            formaPago, ActivityClientes.basedatos, codigoBarras); // parámetros que recibe doInBackground
                } else {

                    hiloconexion = new ObtenerWebService();
                    hiloconexion.execute(crea_actualizar, "6",
                            folio, tipo, RFC, Alias, activo,
                            Representante, Telefono, Observaciones, Instrucciones, dias, Credito, tipoEmpresa, Correo,
                            FisCalle,FisNoExterior, FisColonia, FisCodigo, FisLocalidad, ciudad, estado, pais,
                            usuario, Saldo, Nombre, Monedero, Saldo_Monedero,
                            Entre_Calles, Referencia, FisNoInterior, Cuenta_Pago, ResidenciaFiscal, NumRegIdTrib,
                            formaPago, Clientes_Completo.bd, codigoBarras); // parámetros que recibe doInBackground
                }
            }else{
                Toast.makeText(activity, "Faltan campos por llenar Nombre y Alias", Toast.LENGTH_SHORT).show();
            }



        });





        imprimir.setOnClickListener(v -> {

            try{

                // If no QR was generated the drawable is null and this line throws, which the
                // catch below reports as a missing QR.
                BitmapDrawable drawrable = (BitmapDrawable) imagenqr.getDrawable();
                generadoQR = drawrable.getBitmap();
                // Scaled to 320 by 240 before conversion; this is the size sent to the printer.
                generadoQR = Bitmap.createScaledBitmap(generadoQR, 320, 240, true);
                String imageString = getStringImagen(generadoQR);

                // Encoding to Base64 and decoding back yields a JPEG-recompressed bitmap in
                // decodedByte, the field printPhoto reads.
                decodedString = Base64.decode(imageString, Base64.DEFAULT);
                decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                // With totalVueltas 0 and vueltasObtenidas 0 the counter becomes 1, which is not
                // below 0, so exactly one ticket prints.
                imprimeTicket(0, 0);

                // Printing runs on another thread, so this toast shows at once, before the
                // connection is even tried.
                Toast.makeText(activity, "Imprimiendo...", Toast.LENGTH_SHORT).show();
            }catch (Exception e){
                Toast.makeText(activity, "Debe tener un qr generado", Toast.LENGTH_SHORT).show();
            }

        });

        btnCancelar.setOnClickListener(v -> {
            // Cancel closes the whole host activity, not only this fragment.
            activity.finish();

        });







        return rootView;
    }


    /**
     * Prints tickets until totalVueltas copies are done: each call runs on a new thread, opens a
     * new socket and adds one to the count. For totalVueltas 3 starting at 0, counts 1 and 2 print
     * and recurse after a 9 second wait, and count 3 prints without recursing, giving three
     * tickets.
     */
    public void imprimeTicket(int totalVueltas, int vueltasObtenidas) {

        Thread hilo = new Thread(() -> {

            try {
                // Toast.makeText needs a Looper on the calling thread, and the catch block shows a
                // toast from this worker thread.
                Looper.prepare();
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                // Without an adapter or with Bluetooth off nothing is printed and no message is
                // shown.
                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {

                    //crea un dispositivo con una mac address
                    BluetoothDevice device = bluetoothAdapter.getRemoteDevice(mac);
                    if (device != null) {

                        //crea un socket de conexion por bluetooth con la impresora
                        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));

                        // The connect call below blocks this worker thread until the printer
                        // accepts or an IOException reaches the catch.
                        if (socket != null) {
                            //conectarse ala impresora
                            socket.connect();


                            Date dt = HoraInternetManager.getInstancia().getHoraActual();

                            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                            sdf.format(dt);

                            String textoImprimir;
                            // The ticket text is a title, the alias read from GeneralFragment's
                            // static field, and three blank lines of padding.
                            textoImprimir = "         Codigo QR\n";
                            textoImprimir = textoImprimir + "Cliente: " + GeneralFragment.edtAlias.getText().toString().trim() + "\n";

                            textoImprimir = textoImprimir + " \n";
                            textoImprimir = textoImprimir + " \n";
                            textoImprimir = textoImprimir + " \n";

                            // Pauses 1.5 seconds after connecting before the text goes to the
                            // writer thread.
                            Thread.sleep(1500);

                            System.out.println("termino");

                            // vueltasObtenidas counts copies already printed; adding one gives the
                            // number of the copy this call prints.
                            int sumavueltas = vueltasObtenidas;
                            sumavueltas = sumavueltas + 1;

                            System.out.println("vueltas: " + sumavueltas);

                            //envia a imprimir la cadena del texto
                            if (sumavueltas < totalVueltas) {
                                Imprimiendo(socket, textoImprimir);

                                // Waits 9 seconds so the writer thread, which itself delays 4
                                // seconds and then 1.5 more, is done before the next call opens a
                                // new socket.
                                Thread.sleep(9000); // espera que termine de imprimir para que hablé
                                imprimeTicket(totalVueltas, sumavueltas);

                            } else {
                                Imprimiendo(socket, textoImprimir);
                            }

                        }
                    }
                }

            } catch (Exception e) {
                e.getMessage();
                // Reached on a failed connect, an invalid mac (getRemoteDevice throws
                // IllegalArgumentException) or an interrupted sleep.
                Toast.makeText(activity, "No se pudo imprimir", Toast.LENGTH_SHORT).show();

            }

        });
        hilo.start();


    }

    /**
     * Writes one ticket on its own thread and takes over the socket: after a 4 second delay it
     * sends the image, then the text, then closes the stream and socket and dismisses the progress
     * dialog.
     */
    public void Imprimiendo(final BluetoothSocket socket, final String imprimir) {
        Thread hilo = new Thread() {
            public void run() {
                try {

                    synchronized (this) {
                        // A timed wait on this thread object works as a 4 second delay, as nothing
                        // shown calls notify on it; wait must hold the object's monitor, hence the
                        // synchronized block.
                        this.wait(4000); // espera hasta que termine de imprimir para imprimir otra vez ticket
                    }
                } catch (InterruptedException e) {
                    // se imprime de todos modos
                } finally {
                    // Putting the write in finally means an interrupted delay still prints.
                    try {

                        String textoImprimir = imprimir;

                        OutputStream os = socket.getOutputStream();

                        // Image bytes go first so the QR prints above the text.
                        printPhoto(os); //envio a imprimir la foto

                        // getBytes without a charset uses the platform default encoding.
                        os.write(textoImprimir.getBytes());

                        // Gives the printer 1.5 seconds before the stream is flushed and closed.
                        Thread.sleep(1500);//detener el tiempo para que pueda alcanzar a imprimir

                        // mandamos a imprimir y cerramos socket
                        os.flush();
                        // Closing the stream and then the socket ends this connection; a further
                        // copy opens a fresh one in imprimeTicket.
                        os.close();
                        if (socket != null) {
                            socket.close();
                        }
                        // Runs only if every write above succeeded; the empty catch means any
                        // failure skips the dismissal silently.
                        DialogUtils.dismissProgressDialog(activity);
                    } catch (Exception e) {
                    }
                }
            }
        };
        hilo.start();
    }




    /**
     * Sends the bitmap in decodedByte as the printer command bytes returned by Utils.decodeBitmap,
     * followed by a line feed; with no bitmap it only logs, and the caller continues with the
     * text.
     */
    public void printPhoto(OutputStream os) {
        try {
            if(decodedByte != null) {

                byte[] command = Utils.decodeBitmap(decodedByte);

                printText(command, os);
            }else{
                Log.e("Print Photo error", "the file isn't exists");
            }
        }catch(Exception e){
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }
    /**
     * Writes raw bytes then one feed command; an IOException is only printed, so the caller goes
     * on writing.
     */
    private void printText(byte[] msg, OutputStream os) {
        try {
            os.write(msg);

            printNewLine(os);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * The feed bytes come from PrinterCommands.FEED_LINE; write errors are printed and swallowed.
     */
    private void printNewLine(OutputStream os) {
        try {
            os.write(PrinterCommands.FEED_LINE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }



    /**
     * Posts the client record as JSON on a background thread and, on success, shows the server's
     * message and closes the activity. aux starts at 0 and becomes 10 only after an HTTP 200
     * response parsed into the cliente array, which is the signal onPostExecute checks.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        int aux;

        protected void onPreExecute() {
            // se ejecuta antes de doinbackground
            super.onPreExecute();


        }

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the endpoint URL passed by the save click.
            String cadena = params[0];
            HttpURLConnection urlConnection = null;

            //1.- Respuesta a manejar

            String resultado = "";


            // Only action code 6 is handled; any other code returns null, and a non-numeric code
            // throws out of the task.
            if (Integer.parseInt(params[1]) == 6) {
                try {

                    URL url = new URL(cadena);
                    // The connection is wrapped by the performance-monitoring instrument call
                    // before use; the cast relies on the URL being HTTP or HTTPS.
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();

                    //Creo el Objeto JSON
                    JSONObject jsonParam = new JSONObject();
                    // The key Empresa receives the folio, and each following key takes the next
                    // index in the order built by the save click.
                    jsonParam.put("Empresa", params[2]);//folio
                    jsonParam.put("Tipo", params[3]);
                    jsonParam.put("RFC", params[4]);
                    jsonParam.put("Alias", params[5]);
                    jsonParam.put("Activo", params[6]);
                    jsonParam.put("Representante", params[7]);
                    jsonParam.put("Telefono", params[8]);
                    jsonParam.put("Observaciones", params[9]);
                    jsonParam.put("Instrucciones", params[10]);
                    jsonParam.put("Dias", params[11]);
                    jsonParam.put("Credito", params[12]);
                    jsonParam.put("Tipo_Empresa", params[13]);
                    jsonParam.put("Correo", params[14]);
                    jsonParam.put("Fis_Calle", params[15]);
                    jsonParam.put("Fis_NoExterior", params[16]);
                    jsonParam.put("Fis_Colonia", params[17]);
                    jsonParam.put("Fis_CodigoPostal", params[18]);
                    jsonParam.put("Fis_Localidad", params[19]);
                    // The city spinner value is sent under Fis_Municipio.
                    jsonParam.put("Fis_Municipio", params[20]);
                    jsonParam.put("Fis_Estado", params[21]);
                    jsonParam.put("Fis_Pais", params[22]);
                    jsonParam.put("Creo", params[23]);
                    jsonParam.put("Saldo", params[24]);
                    jsonParam.put("Nombre", params[25]);
                    jsonParam.put("Monedero", params[26]);
                    jsonParam.put("Saldo_Monedero", params[27]);
                    jsonParam.put("Entre_Calles", params[28]);
                    jsonParam.put("Referencia", params[29]);
                    jsonParam.put("Fis_NoInterior", params[30]);
                    jsonParam.put("Cuenta_Pago", params[31]);
                    jsonParam.put("ResidenciaFiscal", params[32]);
                    jsonParam.put("NumRegIdTrib", params[33]);
                    jsonParam.put("Forma_Pago", params[34]);
                    // basedatos carries the database name chosen in the save click.
                    jsonParam.put("basedatos", params[35]);
                    jsonParam.put("codigoBarras", params[36]);




                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    // The body is written as UTF-8 JSON; closing the writer closes the request
                    // stream before the response code is read.
                    writer.write(jsonParam.toString());

                    writer.flush();
                    writer.close();



                    // getResponseCode sends the request and waits for the reply.
                    int statusCode = urlConnection.getResponseCode();


                    StringBuilder result = new StringBuilder();

                    // Any status other than 200 skips parsing, so resultado stays empty and aux
                    // stays 0.
                    if (statusCode == HttpURLConnection.HTTP_OK) {

                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                        String line;
                        while((line = bufferedReader.readLine()) != null){
                            result.append(line);       //Paso toda la entrada al StringBuilder
                        }

                        // The body is expected to be a JSON object holding a cliente array.
                        JSONObject respuestaJSON = new JSONObject(result.toString().trim());
                        JSONArray resultJSONArray = respuestaJSON.getJSONArray("cliente");


                        // With several entries resultado ends with the last Resultado; an empty
                        // array leaves it empty while aux is still set.
                        for(int i = 0; i < resultJSONArray.length(); i++){
                            JSONObject resultJSONObject = resultJSONArray.getJSONObject(i);
                            resultado = resultJSONObject.getString("Resultado");
                        }

                        // Set only after parsing succeeded, so a malformed body throws before this
                        // line and the screen stays open.
                        aux = 10;


                    }

                    // Devuelvo respuesta
                    return resultado;
                } catch (JSONException | IOException e) {
                    // Network and JSON errors return the empty string, and onPostExecute then does
                    // nothing.
                    e.printStackTrace();
                    // Devuelvo respuesta
                    return resultado;
                }
            };
            return null;
        }


        /**
         * Runs on the main thread; on success it shows the server text and finishes the activity,
         * otherwise the user sees no message.
         */
        @Override
        protected void onPostExecute(String aVoid) {
            // recibe lo que regresa doInBackground
            if (aux == 10){
                Toast.makeText(activity, aVoid, Toast.LENGTH_SHORT).show();
                activity.finish();
            }
        }

        @Override
        protected void onProgressUpdate (Void...values){
            // actualizo el progreso
            super.onProgressUpdate(values);
        }

        /**
         * Cancellation does nothing beyond the base class.
         */
        @Override
        protected void onCancelled (String s){
            // cuando se cancela la ejecucion
            super.onCancelled(s);
        }


    }
}
