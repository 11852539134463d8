/*
 * Shows the detail of one ticket, identified by the folio, date, total and database name passed as
 * intent extras. Creation starts two ObtenerWebService tasks, one loading the company's data into
 * empresa and one loading the ticket's sale lines into ventas, plus a CargaImagenes task that
 * loads the company logo into the image view. The tasks share the activity's fields: only the
 * sale-lines request clears ERROR, and each onPostExecute that runs after that fills the labels,
 * lays the lines out as fixed-width text in Productos, then asks for the ticket's payment methods
 * through a Volley POST that fills arrayMetodosTicket.
 */
package com.selnebex.adminpos.ApartadoReportes.CancelacionesRealizadas;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.ApartadoReportes.ActivityTicketsVenta;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class lista_detalles extends AppCompatActivity {

    private ImageButton home;
    private TextView RFC, Productos, Empresa, Representante, Telefono, Direccion, Folio, Fecha, Total;
    private String folio,fecha;
    private double total;

    /**
     * Filled by obtenerMetodosPagoTicket as alternating entries, payment method then amount, one
     * pair per row of the response.
     */
    private final ArrayList<String> arrayMetodosTicket = new ArrayList<String>();
    /**
     * Company fields from the first request, five per row in the order RFC, RazonSocial,
     * Representante, Telefono, Domicilio; only the first five are ever shown.
     */
    private final ArrayList<String> empresa = new ArrayList<String>();
    /**
     * Sale lines as consecutive triples of Cantidad, Descripcion, Importe; null until a sale-lines
     * request succeeds, and onPostExecute reads it only after ERROR is cleared, which happens only
     * after it has been assigned and filled.
     */
    private ArrayList<String> ventas;
    /**
     * Starts true and is set false only when a whole Cuenta array has been read; both
     * ObtenerWebService tasks check it, and while it is true their onPostExecute shows a toast and
     * returns without rendering.
     */
    private boolean ERROR = true;
    /**
     * Kept so the Volley call inside obtenerMetodosPagoTicket can pass this activity to
     * VolleySingleton as its context.
     */
    private Activity activity;

    private ImageView imagen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_lista_detalles);

        // The database name goes into all three URLs below; Bundle.getDouble gives 0.0 when no
        // total extra is present, which would then show as $0.
        String baseDatos = getIntent().getExtras().getString("basedatos");
        folio = getIntent().getExtras().getString("folio");
        fecha = getIntent().getExtras().getString("fecha");
        total = getIntent().getExtras().getDouble("total");


        home = (ImageButton) findViewById(R.id.btnhomedetallesI);

        RFC = (TextView) findViewById(R.id.txtRFCI);
        Productos = (TextView) findViewById(R.id.txtProductosI);
        Empresa = (TextView) findViewById(R.id.txtEmpresaI);
        Representante = (TextView) findViewById(R.id.txtRepresentanteI);
        Telefono = (TextView) findViewById(R.id.txtTElefonoI);
        Direccion = (TextView) findViewById(R.id.txtDireccionI);
        Folio = (TextView) findViewById(R.id.txtFolioI);
        Fecha = (TextView) findViewById(R.id.txtFechaI);
        Total = (TextView) findViewById(R.id.txtTotalI);


        // Both requests use the same task class, told apart by the second argument: "1" for
        // company data, "2" for the sale lines of this folio. Each task runs its own
        // onPostExecute, so the rendering step can run once per task.
        ObtenerWebService ws = new ObtenerWebService();
        ws.execute("https://www.adminwall.com/wbs/datos_empresas.php?basedatos="+baseDatos, "1");
        new ObtenerWebService().execute("https://www.adminwall.com/wbs/Ventas_ticket.php?Folio="+folio+"&basedatos="+baseDatos, "2");

        imagen = findViewById(R.id.imageView3);
        // The logo file name is built from the database name, so basedatos "abc" asks for
        // logo-abc.png under the img path.
        new CargaImagenes().execute("https://www.adminwall.com/img/logo-"+baseDatos+".png");

        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the activity returns to whichever screen started it.
                finish();
            }
        });
    }

    /**
     * Posts the folio as the Cuenta form field and, when the response holds a non-empty Ticket
     * array, appends each row's Metodo_Pago and Importe to arrayMetodosTicket. Volley calls both
     * listeners on the main thread, so the list and the toast are touched there. The list is
     * cleared when the call is made, not when the response arrives.
     */
    public void obtenerMetodosPagoTicket(){
        arrayMetodosTicket.clear();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.adminwall.com/wbs/ObtenerMetodosPagoTicket.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            //Creando el objeto JSON a partir del String
                            JSONObject studentObject = new JSONObject(response);

                            //Estamos obteniendo el objeto JSON que coincide con el nombre que buscamos
                            JSONArray PlayersArray;

                            // getJSONArray throws when the key is missing, which lands in the
                            // catch below and leaves the list empty.
                            PlayersArray = studentObject.getJSONArray("Ticket");

                            if(PlayersArray.length() == 0){
                                Toast.makeText(getApplicationContext(),"Error al traer los datos", Toast.LENGTH_SHORT).show();

                            }else {
                                for (int i = 0; i < PlayersArray.length(); i++) {
                                    JSONObject jsonObject = PlayersArray.getJSONObject(i);
                                    // optString yields an empty string for a missing key, so every
                                    // row still adds exactly two entries and the pairs stay
                                    // aligned.
                                    arrayMetodosTicket.add(jsonObject.optString("Metodo_Pago"));
                                    arrayMetodosTicket.add(jsonObject.optString("Importe"));
                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }


                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors are only logged; the list stays empty and the user sees
                // nothing.
                Log.d("Error.Response", String.valueOf(error));
                System.out.println("Error.Response, "+ String.valueOf(error));
            }
        }

        ) {
            // Volley sends this map as form-encoded POST body parameters.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Aquí pedimos los datos para mandar para en el php
                Map<String,String> parametros = new HashMap<String, String>();
                parametros.put("Cuenta", folio);
                return parametros;
            }
        };


        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);

    }

    /**
     * Downloads one image from the URL in the first argument on a background thread and shows it
     * in imagen. An IOException, or a stream BitmapFactory cannot decode, yields null, and then
     * the view keeps whatever image the layout gave it.
     */
    public class CargaImagenes extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... url) {
            Bitmap bmp = null;
            try {
                URL ulrn = new URL(url[0]);
                // The connection is wrapped so Firebase Performance records the request; the same
                // wrapping is used by both web service modes below.
                HttpURLConnection con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(ulrn.openConnection());
                con.connect();
                InputStream input = con.getInputStream();
                bmp = BitmapFactory.decodeStream(input);

            } catch (IOException e) {
                e.printStackTrace();
            }

            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            if(bitmap!=null){
                imagen.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Runs one GET in the background and stores the parsed JSON in the activity's fields;
     * strings[0] is the URL and strings[1] picks the mode. Mode "1" parses the Empresa array into
     * empresa, mode "2" parses the Cuenta array into ventas and clears ERROR. Any other mode
     * returns null at once; otherwise the result is an empty string, which onPostExecute ignores
     * in favour of the shared fields.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String cadena = strings[0];
            URL url = null;

            if(strings[1].equals("1")){


                try {
                    url = new URL(cadena);

                    HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    // getResponseCode sends the request; any status other than 200 skips parsing
                    // and leaves empresa as it was.
                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(connection.getInputStream()); // preparo la cadena de entrada

                        BufferedReader reader = new BufferedReader(new InputStreamReader(in)); // la introduzco en un BufferedReader

                        // El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                        // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                        // StringBuilder.

                        String line;
                        // readLine drops the line breaks, so the body is joined into one string;
                        // the JSON parser does not need them.
                        while ((line = reader.readLine()) != null) {
                            result.append(line);        // Paso toda la entrada al StringBuilder
                        }

                        //Creando el objeto JSON a partir del String
                        JSONObject studentObject = new JSONObject(result.toString());

                        //Estamos obteniendo el objeto JSON que coincide con el nombre que buscamos
                        JSONArray PlayersArray;

                        PlayersArray = studentObject.getJSONArray("Empresa");

                        // Cleared only after the body parsed and the Empresa key was found, so a
                        // failed response keeps any earlier data.
                        empresa.clear();

                        for (int i = 0; i < PlayersArray.length(); i++) //todos los datos se insertan en un arrayList de Strings por lo tanto utilizaremos un método get para obtener cada campo
                        {
                            // getString throws if any of the five keys is missing, which ends the
                            // loop through the catch and can leave a partial row; onPostExecute
                            // needs at least five entries before it reads any.
                            empresa.add(PlayersArray.getJSONObject(i).getString("RFC"));
                            empresa.add(PlayersArray.getJSONObject(i).getString("RazonSocial"));
                            empresa.add(PlayersArray.getJSONObject(i).getString("Representante"));
                            empresa.add(PlayersArray.getJSONObject(i).getString("Telefono"));
                            empresa.add(PlayersArray.getJSONObject(i).getString("Domicilio"));

                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if(strings[1].equals("2")){

                try {
                    url = new URL(cadena);

                    HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    // Same request steps as mode "1"; a non-200 status skips parsing and leaves
                    // ERROR as it was.
                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(connection.getInputStream()); // preparo la cadena de entrada

                        BufferedReader reader = new BufferedReader(new InputStreamReader(in)); // la introduzco en un BufferedReader

                        // El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                        // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                        // StringBuilder.

                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);        // Paso toda la entrada al StringBuilder
                        }

                        //Creando el objeto JSON a partir del String
                        JSONObject studentObject = new JSONObject(result.toString());

                        //Estamos obteniendo el objeto JSON que coincide con el nombre que buscamos
                        JSONArray QuestionArray;

                        QuestionArray = studentObject.getJSONArray("Cuenta");
                        // A fresh list replaces the old one, so a repeated call never mixes lines
                        // from two tickets.
                        ventas = new ArrayList<>();

                        for (int i = 0; i < QuestionArray.length(); i++) {
                            //todos los datos se insertan en un arrayList de Strings por lo tanto utilizaremos un método get para obtener cada campo
                            ventas.add(QuestionArray.getJSONObject(i).getString("Cantidad"));
                            ventas.add(QuestionArray.getJSONObject(i).getString("Descripcion"));
                            ventas.add(QuestionArray.getJSONObject(i).getString("Importe"));

                        }
                        // Reached only when every row parsed; an IOException or JSONException
                        // above skips it and leaves ERROR unchanged.
                        ERROR = false;
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else {
                return null;
            }

            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            // While the sale lines have not loaded, this call only shows a loading toast and
            // leaves the labels untouched; the company task can reach here first.
            if (ERROR) {
                Intent ti = new Intent(getApplicationContext(), ActivityTicketsVenta.class);
                Toast.makeText(lista_detalles.this, "Cargando..", Toast.LENGTH_SHORT).show();

                return;
            }

            // Only the first company is read. The company request appends five fields per row in
            // the order RFC, RazonSocial, Representante, Telefono, Domicilio. If no full row was
            // loaded, the company fields are left as they are.
            if (empresa.size() >= 5) {
                RFC.setText(empresa.get(0));
                Empresa.setText(empresa.get(1));
                Representante.setText(empresa.get(2));
                Telefono.setText(empresa.get(3));
                Direccion.setText(empresa.get(4));
            }

            // Folio, date and total come from the intent extras, not from either response.
            Folio.setText(folio);
            Fecha.setText(fecha);

            // The pattern 0.## drops trailing zeros and keeps at most two decimals: 150.0 shows as
            // $150, 12.5 as $12.5 and 3.456 as $3.46.
            DecimalFormat decim = new DecimalFormat("0.##");
            Total.setText("$" + decim.format(total));

            // Each sale takes three entries: cantidad, descripcion, importe
            int columna = 1;
            String Detalles = "";
            for(int i = 0; i < ventas.size(); i++){

                // columna walks 1, 2, 3 through each triple; the third branch sets it to 0 so the
                // increment at the end of the loop brings it back to 1.
                if (columna == 1) {
                    // Quantity column: lengths 1 to 4 are right-aligned in five characters and
                    // followed by seven spaces, lengths 5 to 8 are padded to the same 12
                    // characters, and anything longer is cut to its first eight characters plus
                    // one space. For example "2" becomes four spaces, the 2 and seven spaces,
                    // while "12.345678" becomes "12.34567 ".
                    switch (ventas.get(i).length()) {
                        case 1:
                            Detalles = Detalles + "    " + ventas.get(i) + "       ";
                            break;
                        case 2:
                            Detalles = Detalles + "   " + ventas.get(i) + "       ";
                            break;
                        case 3:
                            Detalles = Detalles + "  " + ventas.get(i) + "       ";
                            break;
                        case 4:
                            Detalles = Detalles + " " + ventas.get(i) + "       ";
                            break;
                        case 5:
                            Detalles = Detalles + "" + ventas.get(i) + "       ";
                            break;
                        case 6:
                            Detalles = Detalles + "" + ventas.get(i) + "      ";
                            break;
                        case 7:
                            Detalles = Detalles + "" + ventas.get(i) + "     ";
                            break;
                        case 8:
                            Detalles = Detalles + "" + ventas.get(i) + "    ";
                            break;
                        default:
                            Detalles = Detalles + "" + ventas.get(i).substring(0, 8) + " ";
                            break;
                    }

                }
                else if (columna == 2) {
                    // Description column: the padding after the text shrinks as the text grows
                    // from 1 to 13 characters, and longer descriptions are kept whole with four
                    // trailing spaces, so this column never truncates.
                    switch (ventas.get(i).length()) {
                        case 1:
                            Detalles = Detalles + "" + ventas.get(i) + "                                      ";
                            break;
                        case 2:
                            Detalles = Detalles + "" + ventas.get(i) + "                                  ";
                            break;
                        case 3:
                            Detalles = Detalles + "" + ventas.get(i) + "                              ";
                            break;
                        case 4:
                            Detalles = Detalles + "" + ventas.get(i) + "                          ";
                            break;
                        case 5:
                            Detalles = Detalles + "" + ventas.get(i) + "                        ";
                            break;
                        case 6:
                            Detalles = Detalles + "" + ventas.get(i) + "                      ";
                            break;
                        case 7:
                            Detalles = Detalles + "" + ventas.get(i) + "                     ";
                            break;
                        case 8:
                            Detalles = Detalles + "" + ventas.get(i) + "                   ";
                            break;
                        case 9:
                            Detalles = Detalles + "" + ventas.get(i) + "                 ";
                            break;
                        case 10:
                            Detalles = Detalles + "" + ventas.get(i) + "              ";
                            break;
                        case 11:
                            Detalles = Detalles + "" + ventas.get(i) + "            ";
                            break;
                        case 12:
                            Detalles = Detalles + "" + ventas.get(i) + "          ";
                            break;
                        case 13:
                            Detalles = Detalles + "" + ventas.get(i) + "         ";
                            break;
                        default:
                            Detalles = Detalles + "" + ventas.get(i) + "    ";
                            break;
                    }
                }
                else if (columna == 3) {
                    // Amount column, which ends each line with a newline: lengths 1 to 7 get
                    // leading spaces so spaces and amount fill 12 characters before the dollar
                    // sign is counted, e.g. "25.5" gets eight spaces then $25.5; lengths 8 and 9
                    // get one space and none, and longer amounts keep only their first eight
                    // characters.
                    switch (ventas.get(i).length()) {
                        case 1:
                            Detalles = Detalles + "           $" + ventas.get(i) +"\n";
                            break;
                        case 2:
                            Detalles = Detalles + "          $" + ventas.get(i) +"\n";
                            break;
                        case 3:
                            Detalles = Detalles + "         $" + ventas.get(i) +"\n";
                            break;
                        case 4:
                            Detalles = Detalles + "        $" + ventas.get(i) +"\n";
                            break;
                        case 5:
                            Detalles = Detalles + "       $" + ventas.get(i) + "\n";
                            break;
                        case 6:
                            Detalles = Detalles + "      $" + ventas.get(i) + "\n";
                            break;
                        case 7:
                            Detalles = Detalles + "     $" + ventas.get(i) + "\n";
                            break;
                        case 8:
                            Detalles = Detalles + " $" + ventas.get(i) + "\n";
                            break;
                        case 9:
                            Detalles = Detalles + "$" + ventas.get(i) + "\n";
                            break;
                        default:
                            Detalles = Detalles + "$" + ventas.get(i).substring(0, 8) + "\n";
                            break;
                    }
                    columna =0;
                }
                columna++;
            }
            // Detalles is rebuilt from ventas on every run and setText replaces the previous text,
            // so a second rendering does not duplicate lines.
            Productos.setText(Detalles);
            // Payment methods are requested only after the sale lines have rendered, once per
            // onPostExecute that gets past the ERROR check.
            obtenerMetodosPagoTicket();





        }

        /**
         * This override and onCancelled only pass through to AsyncTask; doInBackground never
         * publishes progress.
         */
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }
    }



}
