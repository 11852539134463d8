/*
 * Builds a plain-text report of cancellations in a date period and sends it to the shared printer
 * driver. iniciar stores the ticket rows and the period, then starts a background task that
 * downloads the company details. onPostExecute checks those details and the rows on the main
 * thread, then prints the note from crear_nota. The list empresa is filled on the worker thread
 * and read once the task finishes. Calls must follow that order: iniciar, then the download, then
 * the print.
 */
package com.selnebex.adminpos.ApartadoReportes.CancelacionesRealizadas;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Base64;
import android.widget.Toast;

import com.selnebex.adminpos.Utils.PrinterDriver;
import com.selnebex.adminpos.Utils.PrinterDriverSingleton;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class imprimir_ticket_periodo_cancelado {
    /**
     * Parallel lists: index x in each describes one cancelled row, so all four must have at least
     * ticketCantidad.size() entries.
     */
    private ArrayList<String> ticketCantidad, ticketProducto, ticketImporte, ticketFecha;
    private PrinterDriver printerDriver;
    private int metodoImprimir;
    private Activity activity;
    private String fechaInicial, fechaFinal;
    private final ArrayList<String> empresa = new ArrayList<>();
    /**
     * Endpoint returning the company data; the database name is appended as a query parameter.
     */
    private final String GET_EMPRESA = "https://www.pos-service.example/wbs/datos_empresas.php";

    /**
     * Compresses at JPEG quality 100 and returns the bytes as Base64; the DEFAULT flag inserts
     * line breaks into the text.
     */
    public static String getStringImagen(Bitmap bmp) {
        ByteArrayOutputStream array = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, array);
        byte[] imageBytes = array.toByteArray();
        return Base64.encodeToString(imageBytes, Base64.DEFAULT);

    }

    /**
     * numero_imprimir picks the print path: only 1 and 2 print, so any other value downloads the
     * data and then does nothing.
     */
    public void iniciar(int numero_imprimir, String basedatos, Activity activity, String fechaini, String fechafinal, ArrayList<String> ticketCantidad, ArrayList<String> ticketProducto, ArrayList<String> ticketImporte, ArrayList<String> ticketFecha) {
        this.metodoImprimir = numero_imprimir;
        this.activity = activity;
        this.fechaInicial = fechaini;
        this.fechaFinal = fechafinal;
        this.ticketCantidad = ticketCantidad;
        this.ticketProducto = ticketProducto;
        this.ticketImporte = ticketImporte;
        this.ticketFecha = ticketFecha;
        printerDriver = PrinterDriverSingleton.getInstance(activity);
        String cadena = GET_EMPRESA + "?basedatos=" + basedatos;
        // The second argument "1" selects the company download branch in doInBackground.
        new ObtenerWebService().execute(cadena, "1");
    }

    /**
     * Needs at least five company fields, in the order RFC, name, representative, phone and
     * address, plus two period dates whose first eight characters are yyyyMMdd.
     */
    public String crear_nota(){
        String nota = "";
        nota += "RFC: " + empresa.get(0) + "\n";
        nota += "Empresa: " + empresa.get(1) + "\n";
        // Ñ is swapped for N in the representative's name before it goes to the printer.
        nota += "Representante: " + empresa.get(2).replace("Ñ","N") + "\n";
        nota += "Telefono: " + empresa.get(3) + "\n";
        nota += "Direccion: " + empresa.get(4) + "\n";
        // Cuts yyyyMMdd into yyyy/MM/dd; a date shorter than eight characters throws
        // StringIndexOutOfBoundsException.
        nota += "Fecha: "+ fechaInicial.substring(0,4) + "/" +fechaInicial.substring(4,6)+"/" + fechaInicial.substring(6,8)  + " al " + fechaFinal.substring(0,4) + "/" + fechaFinal.substring(4,6) + "/" + fechaFinal.substring(6,8) +"\n";
        nota += "-----------------------------\n";
        double total = 0.0;
        for (int x=0;x<ticketCantidad.size();x++){
            nota += "Cantidad: "+ticketCantidad.get(x)+"\n";
            nota += "Producto: "+ticketProducto.get(x)+"\n";
            nota += "Importe: "+ticketImporte.get(x)+"\n";
            nota += "Fecha: "+ticketFecha.get(x)+"\n";
            nota += "\n";
            // Each import must parse as a double or NumberFormatException stops the note; for
            // example "10.5" and "4" make a total of 14.5.
            total = total + Double.parseDouble(ticketImporte.get(x));
        }
        nota += "\n";
        nota += "Total: " + total +"\n";
        nota += "-----------------------------\n";
        nota += "\n";
        nota += "\n";
        nota += "\n";
        return nota;
    }

    /**
     * Runs the download off the main thread; the String it returns is ignored by onPostExecute.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... params) {
            String cadena = params[0];
            URL url = null;

            // Any other mode returns null without connecting.
            if (params[1].equals("1")) {
                try {
                    url = new URL(cadena);
                    HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0" + " (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    // A status other than 200 skips parsing and leaves empresa as it was.
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(connection.getInputStream());  // preparo la cadena de entrada
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));  // la introduzco en un BufferedReader
                        // El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                        // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                        // StringBuilder.
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);        // Paso toda la entrada al StringBuilder
                        }
                        JSONObject respuestaJSON = new JSONObject(result.toString());   //Creo un JSONObject a partir del StringBuilder
                        JSONArray jsonArray = respuestaJSON.getJSONArray("Empresa");

                        // Each company object adds five entries, so for more than one company only
                        // the first five are used by crear_nota.
                        empresa.clear();
                        for (int x=0; x < jsonArray.length(); x++ ) {
                            empresa.add(jsonArray.getJSONObject(x).getString("RFC"));
                            empresa.add(jsonArray.getJSONObject(x).getString("RazonSocial"));
                            empresa.add(jsonArray.getJSONObject(x).getString("Representante"));
                            empresa.add(jsonArray.getJSONObject(x).getString("Telefono"));
                            empresa.add(jsonArray.getJSONObject(x).getString("Domicilio"));
                        }
                    }
                    // The same empty result comes back on success or failure; callers find out
                    // whether it worked from the size of empresa.
                    return "";
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return "";
            }
            return null;
        }

        protected void onPostExecute(String resultado) {
            switch (metodoImprimir) {
                case 1:
                case 2:
                    // Fewer than five fields means the download or parsing failed, so printing is
                    // skipped with a message.
                    if (empresa.size() < 5) {
                        Toast.makeText(activity, "No se pudieron obtener los datos de la empresa", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // A null or empty row list prints nothing and shows the same message in both
                    // cases.
                    if (ticketCantidad != null) {
                        if (!ticketCantidad.isEmpty()) {
                            printerDriver.printTicket(
                                    crear_nota(),
                                    activity,
                                    false,
                                    false,
                                    true,
                                    true
                            );
                        } else {
                            Toast.makeText(activity, "No hay datos que imprimir", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "No hay datos que imprimir", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }
}
