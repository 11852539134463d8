/*
 * Shows the receipt for one payment (abono) by running three background requests in a fixed order,
 * each started from the previous one's onPostExecute. First it loads the company data for the
 * given database, then it posts the payment id to get the payment record, and then it downloads
 * the company logo. Only after the logo task finishes does it fill every view and close the
 * progress dialog. The two lists empresaDatos and ticket are filled on background threads and read
 * on the UI thread in that last step. Both lists are positional, so their order of insertion must
 * match the indices read there.
 */
package com.selnebex.adminpos.ApartadoReportes.GastosAbonosRealizados;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbonosDetalles extends AppCompatActivity {
    /**
     * Replaced with a new task at each step of the chain, since an AsyncTask instance can be
     * executed only once.
     */
    private ObtenerWebService hiloconexion;
    private final String getAbono = "https://www.backend.example/wbs/ReimprimirAbonos.php";
    private final String GET_EMPRESA = "https://www.backend.example/wbs/datos_empresas.php";
    private ImageView logo;
    private TextView rfc, empresa, representante, telefono, direccion, fecha, cuenta, usuario, abono, formaAbono, referencia, cliente;
    /**
     * Gets five strings per company row, in this order: RFC, RazonSocial, Representante, Telefono,
     * Domicilio. Only indices 0 to 4 are displayed, which means the first row.
     */
    private final ArrayList<String> empresaDatos = new ArrayList<>();
    /**
     * Gets seven strings per payment row: date, Cuenta, Importe, Forma_pago, Usuario, Referencia,
     * Alias. Only indices 0 to 6 are displayed, which means the first row.
     */
    private final ArrayList<String> ticket = new ArrayList<>();
    private String basedatos, idabono;
    /**
     * Base URL for the logo. The file name is built as "logo-" + basedatos + ".png".
     */
    private final String download = "https://www.backend.example/img/";
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_abonos_detalles);

        // The launching intent must carry the "id" and "basedatos" extras. The id is posted to the
        // payment service, and basedatos goes into the company URL and the logo name.
        idabono = getIntent().getExtras().getString("id");
        basedatos = getIntent().getExtras().getString("basedatos");

        logo = (ImageView) findViewById(R.id.logo);
        rfc = (TextView) findViewById(R.id.rfc);
        empresa = (TextView) findViewById(R.id.empresa);
        representante = (TextView) findViewById(R.id.representante);
        telefono = (TextView) findViewById(R.id.telefono);
        direccion = (TextView) findViewById(R.id.direccion);
        fecha = (TextView) findViewById(R.id.fecha);
        cuenta = (TextView) findViewById(R.id.cuenta);
        usuario = (TextView) findViewById(R.id.usuario);
        abono = (TextView) findViewById(R.id.abono);
        formaAbono = (TextView) findViewById(R.id.formaabono);
        referencia = (TextView) findViewById(R.id.referencia);
        cliente = (TextView) findViewById(R.id.cliente);

        // Cleared before the chain starts so that a recreated activity begins with empty
        // positional lists.
        empresaDatos.clear();
        ticket.clear();
        hiloconexion = new ObtenerWebService();
        // The second argument picks the branch in doInBackground, and "2" starts the chain with
        // the company request. The dialog shown next is closed at the end of the chain in
        // CargaImagenes, or in the default branch of onPostExecute.
        hiloconexion.execute(GET_EMPRESA + "?basedatos=" + basedatos, "2");
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
    }

    /**
     * params[0] is the URL, params[1] is the mode ("2" for company data, "3" for the payment), and
     * params[2] is the payment id in mode 3. aux records which mode ran so that onPostExecute on
     * the UI thread can start the next step.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        int aux;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String cadena = params[0];
            URL url;
            HttpURLConnection httpURLConnection;
            BufferedReader bufferedReader;
            BufferedInputStream bufferedInputStream;

            // A non-numeric mode throws NumberFormatException here. Any other number falls through
            // to return null with aux left at 0.
            if (Integer.parseInt(params[1]) == 2) {
                try {
                    url = new URL(cadena);
                    // Wrapped so Firebase Performance Monitoring records the request. With no
                    // output enabled, this is a plain GET.
                    httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    httpURLConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = httpURLConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    // On any status other than 200, empresaDatos stays empty and the company views
                    // are left untouched later.
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        bufferedInputStream = new BufferedInputStream(httpURLConnection.getInputStream());
                        bufferedReader = new BufferedReader(new InputStreamReader(bufferedInputStream));

                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line);
                        }

                        // Expects a body shaped like {"Empresa":[{...}]}, where each object has
                        // the five keys read below.
                        JSONArray jsonArray = new JSONObject(result.toString()).getJSONArray("Empresa");

                        // Cleared again so that a second run does not append a duplicate set after
                        // the first.
                        empresaDatos.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            empresaDatos.add(jsonArray.getJSONObject(i).getString("RFC"));
                            empresaDatos.add(jsonArray.getJSONObject(i).getString("RazonSocial"));
                            empresaDatos.add(jsonArray.getJSONObject(i).getString("Representante"));
                            empresaDatos.add(jsonArray.getJSONObject(i).getString("Telefono"));
                            empresaDatos.add(jsonArray.getJSONObject(i).getString("Domicilio"));
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Set after the catch blocks, so a network or JSON failure still advances the
                // chain to the payment request.
                aux = 2;
                return "";

            } else if (Integer.parseInt(params[1]) == 3) {
                try {
                    url = new URL(cadena);
                    httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    httpURLConnection.setDoInput(true);
                    // Enabling output makes HttpURLConnection send the request as a POST with the
                    // JSON body written below.
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setUseCaches(false);
                    httpURLConnection.setRequestProperty("Content-Type", "application/json");
                    httpURLConnection.setRequestProperty("Accept", "application/json");
                    httpURLConnection.connect();

                    JSONObject jsonObject = new JSONObject();
                    // The request body is {"abono": <payment id>}.
                    jsonObject.put("abono", params[2]);

                    OutputStream outputStream = httpURLConnection.getOutputStream();
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
                    bufferedWriter.write(jsonObject.toString());
                    bufferedWriter.flush();
                    bufferedWriter.close();

                    // Read only after the body is flushed and closed, because asking for the
                    // response code completes the request.
                    int respuesta = httpURLConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        bufferedInputStream = new BufferedInputStream(httpURLConnection.getInputStream());
                        bufferedReader = new BufferedReader(new InputStreamReader(bufferedInputStream));

                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line);
                        }

                        // Expects {"Abono":[{"Fecha":{"date":...}, "Cuenta":..., ...}]}. Entries
                        // are appended to ticket, which is cleared only in onCreate.
                        JSONArray jsonArray = new JSONObject(result.toString()).getJSONArray("Abono");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            // The dot is escaped because split takes a regex. An unescaped "."
                            // would match every character and leave an empty array, so
                            // datoFecha[0] would throw.
                            String[] datoFecha = jsonArray.getJSONObject(i)
                                    .getJSONObject("Fecha")
                                    .getString("date").split("\\."); // keeps the date without the fractional part
                            ticket.add(datoFecha[0]);
                            ticket.add(jsonArray.getJSONObject(i).getString("Cuenta")); // folio
                            ticket.add(jsonArray.getJSONObject(i).getString("Importe"));
                            ticket.add(jsonArray.getJSONObject(i).getString("Forma_pago"));
                            ticket.add(jsonArray.getJSONObject(i).getString("Usuario"));
                            ticket.add(jsonArray.getJSONObject(i).getString("Referencia"));
                            ticket.add(jsonArray.getJSONObject(i).getString("Alias"));
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Also set regardless of failure, so the logo download runs even when the payment
                // lookup fails.
                aux = 3;

                return "";
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String s) {
            // The chain goes: after mode 2, request the payment with idabono; after mode 3,
            // download the logo; after an unknown mode, just close the dialog.
            switch (aux) {
                case 2:
                    hiloconexion = new ObtenerWebService();
                    hiloconexion.execute(getAbono, "3", idabono);
                    break;
                case 3:
                    CargaImagenes cargaImagenes = new CargaImagenes();
                    // For example, basedatos "tienda1" requests download + "logo-tienda1.png".
                    cargaImagenes.execute(download + "logo-" + basedatos + ".png");
                    break;
                default:
                    DialogUtils.dismissProgressDialog(activity);
                    break;
            }
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }
    }

    /**
     * The final step of the chain. It downloads the logo and then, on the UI thread, fills every
     * view from empresaDatos and ticket. doInBackground returns null on an IOException or when
     * BitmapFactory cannot decode the stream.
     */
    public class CargaImagenes extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            URL url;
            String cadena = strings[0];
            HttpURLConnection httpURLConnection;
            try {
                url = new URL(cadena);
                httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                httpURLConnection.connect();
                return BitmapFactory.decodeStream(httpURLConnection.getInputStream());
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // The progress dialog opened in onCreate is closed here at the end of the normal
            // chain, whether or not the logo loaded.
            DialogUtils.dismissProgressDialog(activity);
            // Without a logo, the company, date, folio, amount and method views are still filled
            // when their data loaded.
            if (bitmap != null) {
                logo.setImageBitmap(bitmap);
            }
            // Reads only indices 0 to 4, so with several company rows only the first is shown. The
            // trailing "\n" on each text adds a blank line below it.
            if (!empresaDatos.isEmpty()) {
                rfc.setText(empresaDatos.get(0) + "\n");
                empresa.setText(empresaDatos.get(1) + "\n");
                representante.setText(empresaDatos.get(2) + "\n");
                telefono.setText(empresaDatos.get(3) + "\n");
                direccion.setText(empresaDatos.get(4) + "\n");
            }
            if (!ticket.isEmpty()) {
                fecha.setText("Fecha: " + ticket.get(0) + "\n");
                cuenta.setText("Folio del ticket: " + ticket.get(1) + "\n");
                abono.setText("Abono: $" + ticket.get(2) + "\n" );

                // Forma_pago must be numeric, or parseInt throws NumberFormatException. Codes 11
                // to 15 and 99 are mapped to labels. Any other code shows a Toast and leaves
                // formaAbono with its layout text.
                switch (Integer.parseInt(ticket.get(3))) {//metodo de pago
                    case 11:
                        formaAbono.setText("Metodo: efectivo\n");
                        break;
                    case 12:
                        formaAbono.setText("Metodo: transaccion bancaria\n");
                        break;
                    case 13:
                        formaAbono.setText("Metodo: Cheques\n");
                        break;
                    case 14:
                        formaAbono.setText("Metodo: tarjeta de debito\n");
                        break;
                    case 15:
                        formaAbono.setText("Metodo: tarjeta de credito\n");
                        break;
                    case 99:
                        formaAbono.setText("Metodo: Otros\n");
                        break;
                    default:
                        Toast.makeText(getApplicationContext() ,"Metodo de pago desconocido", Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            // Separately guarded, and fills the user, reference and client views from indices 4, 5
            // and 6 of the first payment row.
            if (!ticket.isEmpty()) {
                usuario.setText("Atendido por: " + ticket.get(4) + "\n");
                referencia.setText("Referencia: " + ticket.get(5) + "\n");
                cliente.setText("Cliente: " + ticket.get(6) + "\n");
            }
        }
    }
}
