/*
 * Dialog that records a cash deposit for the register and prints a receipt for it. On confirm with
 * both fields filled, it shows a progress dialog and runs ObtenerWebService with type "1", which
 * POSTs the deposit as JSON. The shared field aux carries each step's outcome from doInBackground
 * to onPostExecute. When the back end replies "Fondo agregado", CargaImagenes downloads the branch
 * logo; when that finishes, whatever its result, a type "2" request loads the company data into
 * empresa. With the data loaded, crear_ticket builds the receipt text, it goes to the printer, and
 * the dialog closes; failed steps close the progress dialog and the dialog.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogAgregarFondos extends AppCompatDialogFragment {
    private EditText fondo, textoDescripcion;
    private String auxFondo, auxDescripcion;
    /**
     * Type "1" requests POST to agregarFondos; GET_EMPRESA gets basedatos as a query parameter;
     * download is the prefix for the "logo-<basedatos>.png" image.
     */
    private final String agregarFondos = "https://api.cajaventas.example/wbs/agregar_Fondos.php";
    private final String GET_EMPRESA = "https://api.cajaventas.example/wbs/datos_empresas.php";
    private Button agregar,cancelar;
    private ObtenerWebService hiloconexion;
    private String usuario,basedatos;
    private final String download = "https://api.cajaventas.example/img/";
    /**
     * Step flag written by doInBackground and read by onPostExecute: 0 means the request failed or
     * did not return 200, 1 means the deposit call answered, 2 means company data loaded.
     */
    private byte aux = 1;
    /**
     * Filled with five strings per company record in the order RFC, RazonSocial, Representante,
     * Telefono, Domicilio; crear_ticket reads indexes 0 to 4, so only the first record is printed.
     */
    private ArrayList<String> empresa;
    private PrinterDriver printerDriver;
    private Activity activity;
    private boolean auxformatoticket=false;
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        activity= getActivity();
        AlertDialog.Builder constructor = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_agregarfondos, null);
        constructor.setView(view)
                .setView(view)
                .setTitle("");


        AlertDialog dialog = constructor.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        TextView titulo = view.findViewById(R.id.titulo);
        titulo.setText("Agregar Fondos");

        // The host activity must have been started with "usuario" and "basedatos" extras.
        usuario=activity.getIntent().getExtras().getString("usuario");
        basedatos=activity.getIntent().getExtras().getString("basedatos");


        fondo =  view.findViewById(R.id.cantidad);
        agregar = view.findViewById(R.id.agregarFondo);
        cancelar = view.findViewById(R.id.cancelar);
        textoDescripcion = view.findViewById(R.id.descipcion);

        // FORMATO DE TICKET
        SharedPreferences preferences = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        // When true, separador returns the longer dash line for the wider ticket format.
        auxformatoticket = preferences.getBoolean("BanderaFormatoTicket", false);

        printerDriver = PrinterDriverSingleton.getInstance(activity);

        agregar.setOnClickListener(v -> {
            auxFondo = fondo.getText().toString().trim();
            auxDescripcion = textoDescripcion.getText().toString().trim();
            // The amount is sent as typed text without numeric checks; the Mensaje in the reply
            // decides whether the flow goes on.
            if(!auxFondo.isEmpty() && !auxDescripcion.isEmpty()){
                DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
                hiloconexion = new ObtenerWebService();
                // doInBackground reads the arguments by position: URL, request type, usuario,
                // fondo, descripcion, basedatos.
                hiloconexion.execute(agregarFondos,
                        "1",
                        usuario,
                        auxFondo,
                        auxDescripcion,
                        basedatos);
            }else
                Toast.makeText(activity, "Faltan datos por llenar", Toast.LENGTH_SHORT).show();
        });
        cancelar.setOnClickListener(v -> getDialog().dismiss());

        return dialog;
    }

    /**
     * Builds the receipt as plain text, reading the amount and description again from the input
     * fields, so it needs the dialog's views and a loaded empresa. Case 2 calls it before
     * dismissing. Company lines are written only for non-empty values, and an empty empresa skips
     * that header block.
     */
    public String crear_ticket() {
        // The timestamp comes from HoraInternetManager's shared instance.
        Date fechaActual = HoraInternetManager.getInstancia().getHoraActual();

        // Formatear la fecha al formato deseado
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
        String fechaformateada = dateFormat.format(fechaActual);
        String ticket = "";
        String efectivo = fondo.getText().toString().trim();
        String descripcion = textoDescripcion.getText().toString().trim();

        if(!empresa.isEmpty()){
            if(!empresa.get(0).isEmpty()) ticket += "RFC: " + empresa.get(0) + "\n";
            if(!empresa.get(1).isEmpty()) ticket += "Empresa: " + empresa.get(1) + "\n";
            if(!empresa.get(2).isEmpty()) ticket += "Representante: " + empresa.get(2).replace("Ñ","N") + "\n";
            if(!empresa.get(3).isEmpty()) ticket += "Telefono: " + empresa.get(3) + "\n";
            if(!empresa.get(4).isEmpty()) ticket += "Direccion: " + empresa.get(4) + "\n";
        }
        //Separador
        ticket += separador();

        ticket += "Comprobante Ingresos de Fondos\n";
        ticket += "Fecha: " + fechaformateada + "\n";
        ticket += "Corte de " + usuario + "\n";
        // The amount is printed as entered, e.g. "500" gives "Efectivo Ingresado: $ 500".
        ticket += "Efectivo Ingresado: $ " + efectivo + "\n";
        ticket += "Observaciones: \n"+descripcion+"\n";

        //Separador
        ticket += separador();
        //Espacios
        ticket += " \n";
        // The three blank lines leave room to sign above the signature line.
        ticket += " \n";
        ticket += " \n";

        ticket += "[c]______________________\n";
        ticket += "[c]Firma\n";

        return ticket;
    }

    private String separador () {
        String separator = "-----------------------------\n";
        if(auxformatoticket) separator = "------------------------------------------------\n";
        return separator;
    }

    /**
     * strings[1] selects the request: "1" posts the deposit, "2" fetches company data, and any
     * other value returns null at once.
     */
    public class ObtenerWebService extends AsyncTask<String,Void,String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String cadena = strings[0];
            int i;
            int tipoconsulta = Integer.parseInt(strings[1]);

            URL url = null;
            String resultado ="";

            if(tipoconsulta==1){
                // Conexion con el WebService para retornar mensaje de exito o error
                HttpURLConnection conexion;
                // Reset first so an exception or a non-200 reply leaves aux at 0 and sends
                // onPostExecute to its default branch.
                aux = 0;
                try {
                    url = new URL(cadena);
                    conexion = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    conexion.setDoInput(true);
                    conexion.setDoOutput(true);
                    conexion.setUseCaches(false);
                    conexion.setRequestProperty("Content-Type", "application/json");
                    conexion.setRequestProperty("Accept", "application/json");
                    conexion.connect();
                    // The body carries every value as a string, e.g.
                    // {"usuario":"...","fondo":"500","descripcion":"...","basedatos":"..."}.
                    JSONObject o = new JSONObject();
                    o.put("usuario",strings[2]);
                    o.put("fondo",strings[3]);
                    o.put("descripcion",strings[4]);
                    o.put("basedatos",strings[5]);

                    OutputStream os = conexion.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(o.toString());
                    writer.flush();
                    writer.close();

                    int respuesta = conexion.getResponseCode();
                    StringBuilder resultados = new StringBuilder();

                    // On a non-200 response, resultado stays "" and aux stays 0.
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        String line;
                        BufferedInputStream in = new BufferedInputStream(conexion.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        while ((line = reader.readLine()) != null) {
                            resultados.append(line);
                        }
                        JSONObject responseJSON = new JSONObject(resultados.toString());
                        // Expects {"Caja":[{"Mensaje":...}]}; with several entries the last
                        // Mensaje wins, and an empty array leaves resultado "" while aux still
                        // becomes 1.
                        JSONArray jsonArray = responseJSON.getJSONArray("Caja");
                        for (i = 0; i < jsonArray.length(); i++) {
                            resultado =jsonArray.getJSONObject(i).getString("Mensaje");
                        }
                        // Leads onPostExecute to check the Mensaje, then start the logo download.
                        aux = 1;
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    DialogUtils.dismissProgressDialog(activity);
                }
            }else if(strings[1].equals("2")){
                // Conexion al WebService para descargar nuestros datos de la sucursal
                HttpURLConnection conexion;
                // Same reset as the deposit branch, so only a complete parse reaches aux 2.
                aux = 0;
                InputStream in;
                try {
                    url = new URL(cadena);
                    conexion = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    conexion.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = conexion.getResponseCode();
                    StringBuilder resultados = new StringBuilder();
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        String line;
                        in = new BufferedInputStream(conexion.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        while ((line = reader.readLine()) != null) {
                            resultados.append(line);
                        }
                        JSONObject responseJSON = new JSONObject(resultados.toString());
                        // Each element adds five entries to the flat list, so two records give ten
                        // entries; an empty array leaves empresa empty.
                        JSONArray jsonArray = responseJSON.getJSONArray("Empresa");
                        empresa= new ArrayList<>();
                        for (i = 0; i < jsonArray.length(); i++) {
                            empresa.add(jsonArray.getJSONObject(i).getString("RFC"));
                            empresa.add(jsonArray.getJSONObject(i).getString("RazonSocial"));
                            empresa.add(jsonArray.getJSONObject(i).getString("Representante"));
                            empresa.add(jsonArray.getJSONObject(i).getString("Telefono"));
                            empresa.add(jsonArray.getJSONObject(i).getString("Domicilio"));
                        }
                        aux = 2;
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    DialogUtils.dismissProgressDialog(activity);
                }

            }else {
                return null;
            }
            return resultado;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String s) {

            // Dispatches on the flag the background step left behind.
            switch (aux){
                case 1:
                    // Only a deposit the back end answered "Fondo agregado" goes on to its receipt;
                    // any other Mensaje is shown instead.
                    if (!s.equals("Fondo agregado")) {
                        DialogUtils.dismissProgressDialog(activity);
                        Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // The logo download is the next step; its completion starts the company-data
                    // request.
                    new CargaImagenes().execute(download+"logo-"+basedatos+".png");
                    break;
                case 2:
                    // Final step: confirms the deposit, prints the receipt built from empresa and
                    // the fields, then closes the dialog.
                    Toast.makeText(activity, "Fondo registrado", Toast.LENGTH_SHORT).show();
                    DialogUtils.dismissProgressDialog(activity);
                    printerDriver.printTicket(crear_ticket(), activity, true, false,true,true);
                    getDialog().dismiss();
                    break;
                // Reached with aux 0, after a failed or non-200 request in either step.
                default:
                    DialogUtils.dismissProgressDialog(activity);
                    getDialog().dismiss();
                    break;
            }
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }
    }

    /**
     * Downloads and decodes the logo; an IO error, or data that cannot be decoded, yields null.
     */
    public class CargaImagenes extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Bitmap doInBackground(String... strings) {
            String cadena = strings[0];
            URL url;
            HttpURLConnection connection;
            try {
                url = new URL(cadena);
                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                connection.connect();
                return BitmapFactory.decodeStream(connection.getInputStream());
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Runs whether the bitmap is null or not, chaining the company-data request as a GET
            // with basedatos in the query.
            new ObtenerWebService().execute(GET_EMPRESA+"?basedatos="+basedatos,"2");
        }
    }

}
