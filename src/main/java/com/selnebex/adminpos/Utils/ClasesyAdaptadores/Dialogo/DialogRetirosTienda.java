/*
 * Records a cash withdrawal for the store and prints a signed receipt for it. Pressing Agregar
 * runs ObtenerWebService in mode "2", which posts the amount and remarks. Its onPostExecute starts
 * CargaImagenes on a logo URL built from basedatos. When that finishes, ObtenerWebService runs
 * again in mode "3" to load the company data into empresa, and that run's onPostExecute builds the
 * ticket with crear_ticket, prints it and closes the dialog. The shared field aux tells
 * onPostExecute which mode finished, and empresa must already be filled when crear_ticket runs.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.HoraInternetManager;
import com.selnebex.adminpos.Utils.PrinterDriver;
import com.selnebex.adminpos.Utils.PrinterDriverSingleton;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogRetirosTienda extends AppCompatDialogFragment {

    /**
     * Filled only by mode 1 of ObtenerWebService, together with nombreRetiros: entry j of both
     * lists comes from the same element of the "retiros" array.
     */
    private final ArrayList<String> idRetiros;
    private final ArrayList<String> nombreRetiros;
    /**
     * Endpoint for mode 2, which registers the withdrawal.
     */
    private final String insertarRetiro;
    private Activity activity;
    /**
     * Both fields are read again by crear_ticket, so the ticket shows the text the fields hold
     * when it is printed.
     */
    private EditText descripcion, importe;
    private String usuario, basedatos;
    private PrinterDriver printerDriver;
    /**
     * Chooses which separator line separador returns; onCreateDialog loads it from the
     * "BanderaFormatoTicket" preference.
     */
    private boolean auxformatoticket;
    private ObtenerWebService hiloconexion;
    /**
     * Result code written by doInBackground and read by onPostExecute: 0 when nothing succeeded or
     * the mode is unknown, and 1, 2 or 3 when that mode got HTTP 200 and parsed its response.
     */
    private int aux;
    /**
     * Stays null until a mode 3 run succeeds, then holds five strings for each company entry, in
     * the order RFC, RazonSocial, Representante, Telefono, Domicilio.
     */
    private ArrayList<String> empresa;

    public DialogRetirosTienda() {
        idRetiros = new ArrayList<>();
        nombreRetiros = new ArrayList<>();
        insertarRetiro = "https://www.tiendapos.example/wbs/Ventas_Retiros.php";
        aux = 0;
        auxformatoticket = false;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // The root is null because the AlertDialog supplies the parent when setView attaches the
        // layout.
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_retiros_tienda, null);

        builder.setView(view)
                .setView(view)
                .setTitle("");

        AlertDialog alertDialog = builder.create();
        // requireNonNull throws if the dialog has no window; the transparent background lets the
        // layout draw its own.
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        ((TextView) view.findViewById(R.id.titulo)).setText("Retirar Efectivo");

        // The host activity's intent must carry "usuario" and "basedatos" extras; if it carries no
        // extras at all, getExtras returns null and this line throws.
        usuario = activity.getIntent().getExtras().getString("usuario");
        basedatos = activity.getIntent().getExtras().getString("basedatos");

        descripcion = view.findViewById(R.id.observaciones);
        importe = view.findViewById(R.id.retiroImporte);
        Button Cancelar = view.findViewById(R.id.cancelarRetiro);
        Button Agregar = view.findViewById(R.id.agregarRetiro);

        SharedPreferences sharedPreferences = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        printerDriver = PrinterDriverSingleton.getInstance(activity);
        // With no stored value the flag is false, so separador returns its shorter line.
        auxformatoticket = sharedPreferences.getBoolean("BanderaFormatoTicket", false);

        Cancelar.setOnClickListener(view1 -> getDialog().dismiss());
        Agregar.setOnClickListener(view12 -> {

            String titulo = descripcion.getText().toString().trim();
            String price = importe.getText().toString().trim();
            // Both fields must hold text after trimming. Otherwise a toast is shown and nothing is
            // sent.
            if (!titulo.isEmpty() && !price.isEmpty()) {

                // The progress dialog stays up through the whole chain and is closed either by
                // mode 3's onPostExecute or by the default branch.
                DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");

                hiloconexion = new ObtenerWebService();
                // Positions map to strings[] in doInBackground: URL, mode "2", importe, usuario,
                // descripcion, tiporetiro "0", basedatos. The amount is sent as the trimmed text,
                // without a numeric check.
                hiloconexion.execute(insertarRetiro, "2", price, usuario, titulo, "0", basedatos);

            } else
                Toast.makeText(activity, "Faltan campos por llenar", Toast.LENGTH_SHORT).show();
        });


        return alertDialog;
    }

    /**
     * Builds the receipt text from the internet time, the current field values and the first
     * company entry in empresa; lines starting with "[c]" are handed to the printer driver as they
     * are.
     */
    public String crear_ticket() {

        Date fechaA = HoraInternetManager.getInstancia().getHoraActual();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
        String fecha = dateFormat.format(fechaA);

        String retiro = importe.getText().toString().trim();
        String desc = descripcion.getText().toString().trim();
        String ticket = "";

        // empresa must not be null at this point; the only caller is case 3 of onPostExecute,
        // which runs after mode 3 has assigned it. Each company field is printed only when it is
        // non-empty, and indexes 0 to 4 are the first entry, since mode 3 appends five strings per
        // entry.
        if (!empresa.isEmpty()) {

            if (!empresa.get(0).isEmpty())
                ticket += "RFC: " + empresa.get(0) + "\n";

            if (!empresa.get(1).isEmpty())
                ticket += "Empresa: " + empresa.get(1) + "\n";

            if (!empresa.get(2).isEmpty())
                ticket += "Representante: " + empresa.get(2).replace("Ñ", "N") + "\n";

            if (!empresa.get(3).isEmpty())
                ticket += "Telefono: " + empresa.get(3) + "\n";

            if (!empresa.get(4).isEmpty())
                ticket += "Direccion: " + empresa.get(4) + "\n";

        }

        ticket += separador();
        ticket += "Comprobante retiro de efectivo\n";
        ticket += "Fecha: " + fecha + "\n";
        ticket += "Corte de " + usuario + "\n";
        ticket += "Efectivo retirado: $ " + retiro + "\n";
        ticket += "Observaciones: \n";
        ticket += desc + "\n";
        ticket += separador();
        // The three blank lines leave space above the signature line.
        ticket += " \n";
        ticket += " \n";
        ticket += " \n";
        ticket += "[c]______________________\n";
        ticket += "[c]Firma\n";

        return ticket;

    }

    /**
     * Returns the longer dash line when auxformatoticket is set, and the shorter one otherwise.
     */
    private String separador() {

        if (auxformatoticket)
            return "------------------------------------------------\n";
        return "-----------------------------\n";
    }

    /**
     * A single task class serves three modes chosen by strings[1]: 1 loads the withdrawal list, 2
     * registers a withdrawal and 3 loads the company data.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        // strings[1]: 1 = lista de retiros, 2 = registrar retiro, 3 = datos de la empresa
        @Override
        protected String doInBackground(String... strings) {

            // Resetting aux means a run that fails or returns early reaches the default branch of
            // onPostExecute.
            aux = 0;

            String cadena = strings[0];
            URL url;


            HttpURLConnection urlConnection;
            String resultadoConexion = "";
            String mensaje = "";


            try {


                // strings[1] has to be numeric text for this check and the next one, or parseInt
                // throws.
                if (Integer.parseInt(strings[1]) == 1) {

                    url = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    // The headers must be set before connect. The JSON body is written afterwards
                    // through the output stream.
                    urlConnection.connect();


                    JSONObject ajson = new JSONObject();
                    ajson.put("basedatos", strings[2]);


                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(ajson.toString());

                    writer.flush();
                    writer.close();


                    // getResponseCode waits for the server's answer. On a status other than 200,
                    // aux stays 0 and the method ends at the final return with an empty mensaje.
                    int statusCode = urlConnection.getResponseCode();


                    if (statusCode == HttpURLConnection.HTTP_OK) {

                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());

                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                        String line = "";

                        while ((line = bufferedReader.readLine()) != null) {
                            resultadoConexion += line;
                        }

                        JSONObject jsonObject = new JSONObject(resultadoConexion);
                        JSONArray jsonArray = jsonObject.getJSONArray("retiros");

                        // Both lists are cleared together so that they match only the latest
                        // response, pair by pair.
                        nombreRetiros.clear();
                        idRetiros.clear();


                        for (int j = 0; j < jsonArray.length(); j++) {

                            idRetiros.add(jsonArray.getJSONObject(j).getString("Retiro"));
                            nombreRetiros.add(jsonArray.getJSONObject(j).getString("Descripcion"));
                        }

                        aux = 1;
                        return "";
                    }
                } else if (Integer.parseInt(strings[1]) == 2) {

                    url = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();


                    JSONObject ajson = new JSONObject();

                    ajson.put("importe", strings[2]);
                    ajson.put("usuario", strings[3]);
                    ajson.put("descripcion", strings[4]);
                    ajson.put("tiporetiro", strings[5]);
                    ajson.put("basedatos", strings[6]);

                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(ajson.toString());

                    writer.flush();
                    writer.close();


                    int statusCode = urlConnection.getResponseCode();
                    resultadoConexion = "";

                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());

                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                        String line;

                        while ((line = bufferedReader.readLine()) != null) {
                            resultadoConexion += line;
                        }

                        // The reply is expected as {"retiros":[{"Mensaje":...}]}. The loop keeps
                        // only the last Mensaje, so with two entries the second message is
                        // returned and shown.
                        JSONObject jsonObject = new JSONObject(resultadoConexion);
                        JSONArray jsonArray = jsonObject.getJSONArray("retiros");


                        for (int j = 0; j < jsonArray.length(); j++) {

                            mensaje = jsonArray.getJSONObject(j).getString("Mensaje");
                        }

                        // aux 2 makes onPostExecute start the logo download, which then leads to
                        // mode 3.
                        aux = 2;
                        return mensaje;
                    }
                } else if (strings[1].equals("3")) {

                    url = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    // getResponseCode opens the connection implicitly, since connect is never
                    // called in this mode.
                    int statusCode = urlConnection.getResponseCode();
                    resultadoConexion = "";

                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());

                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                        String line;

                        while ((line = bufferedReader.readLine()) != null) {
                            resultadoConexion += line;
                        }

                        JSONObject jsonObject = new JSONObject(resultadoConexion);
                        JSONArray jsonArray = jsonObject.getJSONArray("Empresa");

                        // A new list replaces any earlier one. Two company entries would give ten
                        // strings, and crear_ticket reads only the first five.
                        empresa = new ArrayList<>();

                        for (int j = 0; j < jsonArray.length(); j++) {

                            empresa.add(jsonArray.getJSONObject(j).getString("RFC"));
                            empresa.add(jsonArray.getJSONObject(j).getString("RazonSocial"));
                            empresa.add(jsonArray.getJSONObject(j).getString("Representante"));
                            empresa.add(jsonArray.getJSONObject(j).getString("Telefono"));
                            empresa.add(jsonArray.getJSONObject(j).getString("Domicilio"));


                        }

                        aux = 3;
                        return "";
                    }
                } else {
                    // An unknown mode returns null with aux at 0, so onPostExecute takes the
                    // default branch.
                    return null;
                }


            } catch (JSONException | IOException e) {
                // On a JSON or I/O failure the progress dialog is closed here and the method
                // returns mensaje with aux still 0, so onPostExecute shows that text in the
                // default branch.
                e.printStackTrace();
                DialogUtils.dismissProgressDialog(activity);
            }

            return mensaje;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }


        @Override
        protected void onPostExecute(String cadena) {

            switch (aux) {
                case 1:
                    // A finished list load is applied to the lists only, with no message and no
                    // dismissal.
                    break;
                case 3:
                    DialogUtils.dismissProgressDialog(activity);
                    printerDriver.printTicket(crear_ticket(), activity, true, false, true, true);
                    // Closing the withdrawal dialog is the last step of the chain.
                    getDialog().dismiss();
                    break;
                case 2:
                    // The server's message is shown while the logo download starts the next step.
                    new CargaImagenes().execute("https://www.tiendapos.example/img/logo-" + basedatos + ".png");
                    Toast.makeText(activity, cadena, Toast.LENGTH_SHORT).show();
                    Toast.makeText(activity, "Imprimiendo...", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    DialogUtils.dismissProgressDialog(activity);
                    Toast.makeText(activity, cadena, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Downloads the image at strings[0] into a Bitmap. The result is null if the connection fails
     * or the stream cannot be decoded.
     */
    public class CargaImagenes extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... strings) {

            Bitmap imagen = null;
            String cadena = strings[0];
            URL url;
            HttpURLConnection urlConnection;

            try {
                url = new URL(cadena);
                urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                urlConnection.connect();

                InputStream inputStream = urlConnection.getInputStream();
                imagen = BitmapFactory.decodeStream(inputStream);

            } catch (IOException e) {
                e.printStackTrace();
            }

            return imagen;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Mode 3 starts whatever the download returned, so a missing logo does not stop the
            // receipt from printing.
            new ObtenerWebService().execute("https://www.tiendapos.example/wbs/datos_empresas.php?basedatos=" + basedatos, "3");
        }
    }

}
