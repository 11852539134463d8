/*
 * Shows a dialog for recording a store expense and, once the server accepts it, prints a receipt.
 * On open it loads the expense types into the spinner. The add button posts the amount, note,
 * user, type id and database name. A successful post starts a logo download, and when that
 * finishes the company data is fetched; that last step builds the ticket with crear_ticket, prints
 * it and closes the dialog. All three requests run through one AsyncTask class chosen by a mode
 * string, and they report back through the shared aux field that onPostExecute switches on.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.Herramientas;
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

public class DialogGastosTienda extends AppCompatDialogFragment {

    /**
     * Input fields for the expense note and amount. They are read both when submitting and again
     * later by crear_ticket.
     */
    private EditText descripcion, importe;
    private Spinner spinner;
    private String usuario;
    private String basedatos;
    private ObtenerWebService hiloconexion;
    private ArrayAdapter<String> adaptador;
    /**
     * Parallel lists filled in the same loop, so index i of idRetiros is the id of the name shown
     * at spinner position i.
     */
    private final ArrayList<String> idRetiros = new ArrayList<>();
    private final ArrayList<String> nombreRetiros = new ArrayList<>();
    /**
     * Tells onPostExecute which request succeeded: 1 types loaded, 2 expense saved, 3 company data
     * loaded, 0 failure or non-200 reply. It is written on the background thread and read
     * afterwards on the UI thread.
     */
    private int aux = 0;
    /**
     * True while an expense post is in flight, so repeated taps do not send it twice. Only the
     * success branch of onPostExecute clears it.
     */
    private boolean bndfin = false;
    /**
     * Five strings per company object (RFC, name, representative, phone, address) in that order.
     * It stays null until the mode 3 request succeeds.
     */
    private ArrayList<String> empresa;
    private PrinterDriver printerDriver;
    private Activity activity;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // The host activity is cached because the background tasks and crear_ticket need a Context
        // after this method returns.
        activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_retiros_tienda, null);

        //Agregamos el layout a la vista del dialog!
        builder.setView(view)
                .setView(view)
                .setTitle("");

        final AlertDialog dialog = builder.create();
        // A transparent window background lets the layout's own background and shape show instead
        // of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //Titulo del Dialog.
        TextView title = view.findViewById(R.id.titulo);
        title.setText("Realizar Gasto");

        //Recibiendo informacion del usuario
        usuario = activity.getIntent().getExtras().getString("usuario");
        basedatos = activity.getIntent().getExtras().getString("basedatos");

        //Vinculando vistas con layout.
        spinner = view.findViewById(R.id.tiposRetiros);
        descripcion = view.findViewById(R.id.observaciones);
        importe = view.findViewById(R.id.retiroImporte);
        Button cancelar = view.findViewById(R.id.cancelarRetiro);
        Button agregar = view.findViewById(R.id.agregarRetiro);
        agregar.setText("Registrar Gasto");

        TextView spinnery = view.findViewById(R.id.modificable);
        spinnery.setText("Seleccione el tipo de gasto:");

        spinner.setVisibility(View.VISIBLE);

        activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        hiloconexion = new ObtenerWebService();
        // Mode "1" fetches the expense types for this database. The spinner stays empty until
        // onPostExecute sets the adapter.
        hiloconexion.execute("https://www.puntoventa.example/wbs/obtener_tiposGastos.php", "1", basedatos);

        //Llamando al PrinterDriver
        printerDriver = PrinterDriverSingleton.getInstance(activity);

        //Accion del boton cancelar.
        cancelar.setOnClickListener(v -> dialogDismiss());

        //Accion del boton de agregar.
        agregar.setOnClickListener(v -> {

            // With no types loaded there is no id to send, so the dialog closes instead of
            // posting.
            if (nombreRetiros.isEmpty()) {
                Toast.makeText(activity, "Debe tener regitrado tipos de gastos", Toast.LENGTH_SHORT).show();
                dialogDismiss();
                return;
            }
            String texto = descripcion.getText().toString().trim();
            String cantidad = importe.getText().toString().trim();

            if (texto.isEmpty() || cantidad.isEmpty()) {
                Toast.makeText(activity, "Faltan campos por llenar", Toast.LENGTH_SHORT).show();
                return;
            }

            // Example: two quick taps send only one request, because the first sets bndfin before
            // the second runs.
            if (!bndfin) {
                // The spinner position indexes idRetiros, because both lists share order. For a
                // reply [{Gasto:"7",Descripcion:"Luz"},{Gasto:"9",Descripcion:"Agua"}], choosing
                // "Agua" sends "9".
                String tipogasto = idRetiros.get(spinner.getSelectedItemPosition());
                DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
                hiloconexion = new ObtenerWebService();
                // Parameter order must match the mode 2 branch: index 2 amount, 3 user, 4 note, 5
                // type id, 6 database.
                hiloconexion.execute("https://www.puntoventa.example/wbs/Gastos.php", "2", cantidad, usuario, texto, tipogasto, basedatos);
                bndfin = true;
            }
        });

        return dialog;
    }

    /**
     * Builds the receipt text from the company header, the current time and the dialog's inputs.
     * It reads the fields at print time, not the values that were submitted. It needs empresa to
     * be filled, so it is called only from the mode 3 result.
     */
    public String crear_ticket() {
        // The time comes from HoraInternetManager rather than the device clock, formatted as
        // day/month/year with a 24-hour time.
        Date fecha = HoraInternetManager.getInstancia().getHoraActual();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
        String fechas = sdf.format(fecha);
        String cantidad = importe.getText().toString().trim();
        String obser = descripcion.getText().toString().trim();
        // The ticket shows the type name from nombreRetiros, while the request sent the matching
        // id from idRetiros.
        String tipogasto = nombreRetiros.get(spinner.getSelectedItemPosition());

        //Comprobando que si tenga datos la empresa...
        String encabezado = "";
        // A non-empty list holds at least five entries, because mode 3 adds five per company
        // object. Only the first company's values are used. An empty reply skips the header but
        // still prints the separator.
        if (!empresa.isEmpty()) {

            if (!empresa.get(0).isEmpty()) {
                encabezado += "RFC: " + empresa.get(0) + "\n";
            }
            if (!empresa.get(1).isEmpty()) {
                encabezado += "Empresa: " + empresa.get(1) + "\n";
            }
            if (!empresa.get(2).isEmpty()) {
                // Only the representative field has Ñ replaced by N before printing.
                encabezado += "Representante: " + empresa.get(2).replace("Ñ", "N") + "\n";
            }
            if (!empresa.get(3).isEmpty()) {
                encabezado += "Telefono: " + empresa.get(3) + "\n";
            }
            if (!empresa.get(4).isEmpty()) {
                encabezado += "Direccion: " + empresa.get(4) + "\n";
            }

        }
        encabezado += PrinterDriverSingleton.getInstance(activity).separador();

        String titulo = "[C]Comprobante de Gasto\n";
        // Lines starting with [C] are passed to the printer with that prefix unchanged.
        String ticket = encabezado + titulo + PrinterDriverSingleton.getInstance(activity).separador();

        ticket = ticket + "Fecha: " + fechas + "\n";
        ticket += "Corte de " + usuario + "\n";
        ticket += "Gasto: " + tipogasto + "\n";
        ticket += "Efectivo retirado: $" + Herramientas.StringFormatterMoney(cantidad) + "\n";

        ticket += "Observaciones: \n";

        ticket += obser + "\n";
        ticket += PrinterDriverSingleton.getInstance(activity).separador();
        // The blank lines leave room above the signature line.
        ticket += " \n";
        ticket += " \n";
        ticket += " \n";
        ticket += "[C]______________________\n";
        ticket += "[C]Firma\n";
        return ticket;
    }

    /**
     * Runs one of three HTTP requests, chosen by params[1]. params[0] is always the URL. Modes 1
     * and 2 send a JSON body, and mode 3 is a plain request with the database in the query string.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // Resetting aux first means a failed or non-200 run falls to the default branch
            // instead of reusing the previous run's value.
            aux = 0;
            String cadena = params[0];
            HttpURLConnection urlConnection;

            // params[1] must be numeric, because both this check and the mode 2 check parse it
            // before the "3" comparison is reached.
            if (Integer.parseInt(params[1]) == 1) {
                try {

                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(cadena).openConnection());
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("basedatos", params[2]);

                    // Writing a body through getOutputStream with doOutput set makes
                    // HttpURLConnection send the request as POST.
                    OutputStream out = urlConnection.getOutputStream();
                    BufferedWriter oswriter = new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
                    oswriter.write(jsonObject.toString());

                    oswriter.flush();
                    oswriter.close();

                    int statusCode = urlConnection.getResponseCode();

                    StringBuilder result = new StringBuilder();
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = urlConnection.getInputStream();
                        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(bufferedInputStream));

                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line);
                        }

                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray resultJSONArray = respuestaJSON.getJSONArray("gastos");

                        // Clearing both lists before refilling keeps them aligned and avoids
                        // duplicates if the types are loaded again.
                        nombreRetiros.clear();
                        idRetiros.clear();
                        for (int i = 0; i < resultJSONArray.length(); i++) {
                            //Agregando al array information
                            idRetiros.add(resultJSONArray.getJSONObject(i).getString("Gasto"));
                            nombreRetiros.add(resultJSONArray.getJSONObject(i).getString("Descripcion"));
                        }
                        // The adapter wraps nombreRetiros directly. It is built here but attached
                        // to the spinner only in onPostExecute, on the UI thread.
                        adaptador = new ArrayAdapter<>(activity,
                                android.R.layout.simple_list_item_1, nombreRetiros);
                        aux = 1;
                    }

                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    // This progress dialog is dismissed on failure although mode 1 never opened
                    // one; aux stays 0, so the default branch then shows an empty toast.
                    DialogUtils.dismissProgressDialog(activity);
                }
            } else if (Integer.parseInt(params[1]) == 2) {

                String mensaje = "";
                try {
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(cadena).openConnection());
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("importe", params[2]);
                    jsonObject.put("usuario", params[3]);
                    jsonObject.put("descripcion", params[4]);
                    jsonObject.put("tipogasto", params[5]);
                    jsonObject.put("basedatos", params[6]);

                    OutputStream out = urlConnection.getOutputStream();
                    BufferedWriter oswriter = new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
                    oswriter.write(jsonObject.toString());

                    oswriter.flush();
                    oswriter.close();

                    int statusCode = urlConnection.getResponseCode();

                    StringBuilder result = new StringBuilder();
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = urlConnection.getInputStream();
                        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(bufferedInputStream));

                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line);
                        }

                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray resultJSONArray = respuestaJSON.getJSONArray("gastos");

                        // If the reply has several objects, only the last Mensaje is kept. An
                        // empty array leaves mensaje as "", which is then shown in the toast.
                        for (int i = 0; i < resultJSONArray.length(); i++) {
                            //Obteniendo mensaje
                            mensaje = resultJSONArray.getJSONObject(i).getString("Mensaje");
                        }
                        // aux is set only on HTTP 200 with parseable JSON. A non-200 reply falls
                        // through and returns "" with aux 0.
                        aux = 2;
                        return mensaje;
                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    DialogUtils.dismissProgressDialog(activity);
                    // On failure the empty message is returned with aux 0. The default branch then
                    // shows it, and bndfin stays true.
                    return mensaje;
                }
            } else if (params[1].equals("3")) {
                try {
                    // Mode 3 sets no doOutput and writes no body, so this is a GET.
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(cadena).openConnection());
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int statusCode = urlConnection.getResponseCode();

                    StringBuilder result = new StringBuilder();

                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = urlConnection.getInputStream();
                        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(bufferedInputStream));
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line);
                        }

                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray resultJSONArray = respuestaJSON.getJSONArray("Empresa");
                        empresa = new ArrayList<>();

                        for (int i = 0; i < resultJSONArray.length(); i++) {
                            //Agregando al array information
                            empresa.add(resultJSONArray.getJSONObject(i).getString("RFC"));
                            empresa.add(resultJSONArray.getJSONObject(i).getString("RazonSocial"));
                            empresa.add(resultJSONArray.getJSONObject(i).getString("Representante"));
                            empresa.add(resultJSONArray.getJSONObject(i).getString("Telefono"));
                            empresa.add(resultJSONArray.getJSONObject(i).getString("Domicilio"));
                        }
                        // Returning here keeps the final return "" from running. That final return
                        // is only reached on a non-200 reply or an exception, with aux 0.
                        aux = 3;
                        return "";
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    DialogUtils.dismissProgressDialog(activity);
                }
            } else {
                // An unknown numeric mode returns null, and the default branch passes that null to
                // the toast.
                return null;
            }
            return "";
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String dato) {
            //Se cumple cuando deja se esta listo
            switch (aux) {
                case 1:
                    spinner.setAdapter(adaptador);
                    break;
                case 2:
                    //Cargando imagenes...
                    CargaImagenes img = new CargaImagenes();
                    // The logo request is part of the chain: it runs before the company data
                    // request, and the print happens only after it completes.
                    img.execute("https://www.puntoventa.example/img/logo-" + basedatos + ".png");

                    Toast.makeText(activity, dato, Toast.LENGTH_SHORT).show();
                    Toast.makeText(activity, "Imprimiendo...", Toast.LENGTH_SHORT).show();
                    // Clearing the flag here allows a new submit once the server has accepted this
                    // one.
                    bndfin = false;
                    break;
                case 3:
                    DialogUtils.dismissProgressDialog(activity);
                    // Printing runs before dismissal, and crear_ticket still reads the dialog's
                    // fields at this point.
                    printerDriver.printTicket(crear_ticket(), activity, true, false, true, true);
                    dialogDismiss();
                    break;
                default:
                    // Covers every failed request: the progress dialog is closed and the returned
                    // text, possibly empty, is shown.
                    DialogUtils.dismissProgressDialog(activity);
                    Toast.makeText(activity, dato, Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);

        }
    }

    /**
     * Downloads the logo for the current database. The completion of this task, rather than the
     * bitmap itself, starts the company data request.
     */
    public class CargaImagenes extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            String cadena = urls[0];
            Bitmap bitmap = null;
            try {
                HttpURLConnection conection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(cadena).openConnection());
                conection.connect();
                //Se prepara la imagen para ser devuelta
                bitmap = BitmapFactory.decodeStream(conection.getInputStream());

            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // The company data request starts whether or not the logo loaded. The bitmap is not
            // used here.
            new ObtenerWebService().execute("https://www.puntoventa.example/wbs/datos_empresas.php?basedatos=" + basedatos, "3");
        }
    }

    private void dialogDismiss() {
        // getDialog() can be null once the fragment has no dialog. The isShowing check avoids
        // dismissing one that is already closed.
        if (getDialog() != null && getDialog().isShowing()) {
            getDialog().dismiss();
        }
    }
}
