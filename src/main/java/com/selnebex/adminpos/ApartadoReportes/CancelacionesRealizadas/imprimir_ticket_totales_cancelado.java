/*
 * Builds and prints a plain-text ticket for a cancelled sale. ininiar stores the folio, date,
 * database name and total, then starts a background request for company data. When that request
 * succeeds, onPostExecute starts a second request for the folio's sale lines. Once the sale lines
 * arrive, crear_nota formats a fixed-width text that goes to the shared printer driver. The
 * empresa and ventas lists are filled on background threads and read on the UI thread only after
 * the task that filled them has finished. ininiar must be called first, because it sets every
 * field that the requests and the ticket text use.
 */
package com.selnebex.adminpos.ApartadoReportes.CancelacionesRealizadas;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.selnebex.adminpos.Utils.Herramientas;
import com.selnebex.adminpos.Utils.PrinterDriver;
import com.selnebex.adminpos.Utils.PrinterDriverSingleton;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Prints a cancelled-sale ticket in two chained requests: company data first, then the folio's
 * sale lines, then the printout. The field aux records which stage has just succeeded.
 */
public class imprimir_ticket_totales_cancelado {
    private PrinterDriver printerDriver;
    private String folio;
    private String fecha;
    private String basedatos;
    private double total;
    private Activity activity;
    /**
     * Starts at 0. It becomes 1 after the company data is parsed and 2 after the sale lines are
     * parsed.
     */
    private int aux;
    /**
     * Holds five strings per company row, in the order RFC, RazonSocial, Representante, Telefono,
     * Domicilio. crear_nota reads only indexes 0 to 4, which means only the first row.
     */
    private final ArrayList<String>empresa =new ArrayList<>();
    private final String GET_EMPRESA="https://www.posvendor.example/wbs/datos_empresas.php";
    private final String GET_Ventas="https://www.posvendor.example/wbs/Ventas_ticket.php";
    /**
     * A flat list of triples: cantidad, descripcion, then the importe rounded to two decimals.
     */
    private ArrayList<String> ventas=new ArrayList<>();

    public void ininiar(String basedatos, Activity activity, String folio, String fecha,Double Total) {
        this.basedatos=basedatos;
        this.activity=activity;
        this.folio=folio;
        this.fecha=fecha;
        total=Total;
        // The second execute argument selects the stage: "1" fetches the company data and "2"
        // fetches the sale lines.
        new ObtenerWebService().execute(GET_EMPRESA+"?basedatos="+basedatos,"1");
        printerDriver = PrinterDriverSingleton.getInstance(this.activity);
    }
    public class ObtenerWebService extends AsyncTask<String,Void,String> {

        @Override
        protected String doInBackground(String... params) {
            String cadena = params[0];
            URL url = null;
            if (params[1].equals("1")) {
                try {
                    url = new URL(cadena);
                    HttpURLConnection connection =(HttpURLConnection)FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent","Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    // A response other than HTTP 200 skips parsing and falls through to the final
                    // return. aux is left unchanged, so no further stage runs.
                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (respuesta == HttpURLConnection.HTTP_OK){
                        BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
                        BufferedReader reader =  new BufferedReader(new InputStreamReader(in));
                        String line;
                        while ((line = reader.readLine()) != null){
                            result.append(line);
                        }
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray monArray = respuestaJSON.getJSONArray("Empresa");

                        // Clearing the list first means each row-to-index mapping starts at zero.
                        empresa.clear();
                        for (int i = 0;i<monArray.length();i++){
                            empresa.add(monArray.getJSONObject(i).getString("RFC"));
                            empresa.add(monArray.getJSONObject(i).getString("RazonSocial"));
                            empresa.add(monArray.getJSONObject(i).getString("Representante"));
                            empresa.add(monArray.getJSONObject(i).getString("Telefono"));
                            empresa.add(monArray.getJSONObject(i).getString("Domicilio"));
                        }
                        aux = 1;
                        return "";
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }else if(params[1].equals("2")) {

                try {
                    url = new URL(cadena);
                    HttpURLConnection connection =(HttpURLConnection)FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent","Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (respuesta == HttpURLConnection.HTTP_OK){
                        BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
                        BufferedReader reader =  new BufferedReader(new InputStreamReader(in));
                        String line;
                        while ((line = reader.readLine()) != null){
                            result.append(line);
                        }
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray monArray = respuestaJSON.getJSONArray("Cuenta");



                        ventas=new ArrayList<>();

                        for (int i = 0;i<monArray.length();i++){
                            ventas.add(monArray.getJSONObject(i).getString("Cantidad"));
                            ventas.add(monArray.getJSONObject(i).getString("Descripcion"));
                            // Importe is rounded to two decimals through cents. For example,
                            // "12.345" becomes 1234.5, rounds to 1235 and ends as "12.35". A value
                            // of "10" comes back as "10.0".
                            ventas.add(String.valueOf(Math.round(Double.parseDouble(monArray.getJSONObject(i).getString("Importe"))*100.0)/100.0));
                        }

                        aux = 2;
                        return "";
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else {
                // Any other stage marker returns at once, and onPostExecute then acts on whatever
                // aux already holds.
                return null;
            }

            return "";


        }

        @Override
        protected void onPostExecute(String ig) {
            // A failed request leaves aux unchanged. It goes back to 0 before the second request,
            // so a failed second request ends here instead of starting again.
            switch (aux)
            {   case 1:
                aux = 0;
                new ObtenerWebService().execute(GET_Ventas+"?Folio="+folio+"&basedatos="+basedatos,"2");
                break;
                case 2:
                    // crear_nota reads empresa indexes 0 to 4 directly, so fewer than five entries
                    // would throw there. Instead, a toast is shown and nothing is printed.
                    if (empresa.size() < 5) {
                        Toast.makeText(activity, "No se pudieron obtener los datos de la empresa", Toast.LENGTH_SHORT).show();
                        break;
                    }
                        printerDriver.printTicket(crear_nota(), activity, false, false, true, true);
                break;
            }
        }
    }
    /**
     * Builds the ticket text in three parts: a company and folio header, one block per sale line,
     * and the total. empresa must hold at least five entries and ventas a multiple of three. Each
     * item line uses a 5-character quantity column, a 15-character description column and an
     * 8-character right-aligned price column.
     */
    public String crear_nota()
    {
        String items="";String aux2;
        String nota="RFC: " + empresa.get(0) + "\n";
        nota+="Empresa: " + empresa.get(1)  + "\n";
        nota+="Representante: " + empresa.get(2).replace("Ñ", "N")  + "\n";
        nota+="Telefono: " + empresa.get(3)  + "\n";
        nota+="Direccion: " + empresa.get(4)  + "\n";
        nota+="Folio: " + folio  + "\n";
        nota+="Fecha: "  + fecha  + "\n";
        nota+="-----------------------------\n";
        nota+="Cant.   Descripcion     Precio\n";
        // Steps through ventas three entries at a time: j is the quantity, j+1 the description and
        // j+2 the importe.
        for(int j=0;j< ventas.size();j += 3)
        {

            items =   ventas.get(j+1);
            // The rounded importe text is parsed back to a number and reformatted by Herramientas
            // for the price column.
            aux2 = Herramientas.StringFormatterNumber(Herramientas.StringParseToDouble(ventas.get(j+2)));
            ArrayList<String> parrafo = new ArrayList<>();

                // Greedy word wrap to 15 characters. A word joins the current line only if the
                // line, one space and the word fit within 15. For example, "Coca Cola Light
                // Grande" gives "Coca Cola Light" (exactly 15) and then "Grande", since adding it
                // would reach 22.
                String[] palabras = items.split("\\s+"); // Separa el texto en palabras.
                StringBuilder linea_actual = new StringBuilder(palabras[0]);

                for (int i = 1; i < palabras.length; i++) {
                    // A single word longer than 15 characters stays whole on its own line. Because
                    // %-15s pads but never truncates, that word pushes the price column to the
                    // right.
                    if (linea_actual.length() + 1 + palabras[i].length() <= 15) {
                        linea_actual.append(" ").append(palabras[i]);
                    } else {
                        parrafo.add(linea_actual.toString());
                        linea_actual = new StringBuilder(palabras[i]);
                    }
                }

                parrafo.add(linea_actual.toString()); // Agregar la última línea al final.
                // Only the first wrapped line carries the quantity and the price. The Cantidad
                // text must parse as an int here.
                nota += String.format(Locale.US, "%-5d %-15s %8s", Integer.parseInt(ventas.get(j)), parrafo.get(0), aux2) +"\n";
                for (int i = 1; i < parrafo.size(); i++) {
                    // Continuation lines leave the quantity and price columns blank, so the
                    // description stays aligned under its column.
                    nota += String.format(Locale.US, "%-5s %-15s %8s", "", parrafo.get(i), "") +"\n";               }
        }
        nota+="\n";

        // The total is concatenated as a raw double, so 150 prints as "150.0" and is not formatted
        // like the line prices.
        nota+="Total: " + total  + "\n";
        nota+="-----------------------------\n";
        nota+="\n";
        nota+="\n";
        nota+="\n";
        return nota;
    }



}
