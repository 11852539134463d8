/*
 * Records a payroll payment for a staff member and prints a signed receipt for it. On creation the
 * dialog loads the staff list into a spinner with Volley. Confirm validates the amount and posts
 * the registration. A successful reply runs a chain of steps: CargaImagenes downloads the logo,
 * its onPostExecute starts ObtenerWebService in mode "3" to load company data into empresa, and
 * that task's onPostExecute prints crear_ticket() and closes the dialog. The parallel lists
 * idRetiros/nombreRetiros, the mode flag aux and the busy flag bndfin are fields shared by the
 * callbacks and tasks.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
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

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.Herramientas;
import com.selnebex.adminpos.Utils.HoraInternetManager;
import com.selnebex.adminpos.Utils.PrinterDriver;
import com.selnebex.adminpos.Utils.PrinterDriverSingleton;
import com.selnebex.adminpos.Utils.VolleySingleton;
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
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogNomina extends AppCompatDialogFragment {
    private Spinner spinner;
    private EditText descripcion, importe;
    private String usuario, basedatos, auxiliar, auxImporte, auxDescripcion;
    private ArrayAdapter<String> adaptador;
    /**
     * Parallel lists: entry i of idRetiros and entry i of nombreRetiros come from the same JSON
     * row, and spinner positions index nombreRetiros.
     */
    private final ArrayList<String> idRetiros = new ArrayList<>();
    private final ArrayList<String> nombreRetiros = new ArrayList<>();
    private final String download = "https://www.pos-server.example/img/";
    /**
     * Holds five strings per company row, in the order RFC, RazonSocial, Representante, Telefono,
     * Domicilio, which crear_ticket reads by index 0 to 4.
     */
    private ArrayList<String> empresa;
    PrinterDriver printerDriver;
    /**
     * Records which ObtenerWebService mode last finished successfully (1, 2 or 3), and
     * onPostExecute acts on it; it is never reset, and 0 means no mode has succeeded yet.
     */
    private int aux = 0;
    private boolean bndfin = false;
    private String importeFormateado;
    double importeDouble;
    /**
     * Loaded from the "BanderaFormatoTicket" preference; separador() uses it to choose between the
     * short and the long dash line.
     */
    private boolean auxformatoticket = false;

    Activity activity;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_nomina_tienda, null);
        builder.setView(view).setView(view).setTitle("");

        // Requires the host activity's intent to carry extras holding "usuario" and "basedatos";
        // if getExtras() returns null, this line throws.
        usuario = activity.getIntent().getExtras().getString("usuario");
        basedatos = activity.getIntent().getExtras().getString("basedatos");

        spinner = view.findViewById(R.id.personal);
        descripcion = view.findViewById(R.id.observaciones);
        importe = view.findViewById(R.id.nominaImporte);
        Button cancelar = view.findViewById(R.id.cancelarNomina);
        Button confirmar = view.findViewById(R.id.agregarNomina);

        TextView titulo = view.findViewById(R.id.modificable);
        titulo.setText("Seleccione el tipo de gasto:");

        spinner.setVisibility(View.VISIBLE);
        SharedPreferences preferences= activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);

        // Starts an asynchronous fetch, so the spinner stays empty until the response arrives.
        ObtenerPersonal();
        printerDriver = PrinterDriverSingleton.getInstance(activity);

        //ESTABLECER FORMATO DE TICKET
        auxformatoticket=preferences.getBoolean("BanderaFormatoTicket",false);

        cancelar.setOnClickListener(v -> getDialog().dismiss());

        confirmar.setOnClickListener(v -> {
            // The list is still empty if the staff fetch has not answered yet or has failed,
            // because the error listener does nothing.
            if (nombreRetiros.isEmpty()) {
                Toast.makeText(activity, "Debe tener regitrado tipos de gastos", Toast.LENGTH_SHORT).show();
                getDialog().dismiss();
            } else {
                auxDescripcion = descripcion.getText().toString().trim();
                auxImporte = importe.getText().toString().trim();
                if (!auxDescripcion.isEmpty() && !auxImporte.isEmpty()) {
                    // bndfin blocks a second submission while a registration is pending. A
                    // parsed "Nomina" response or a network error resets it to false. After bad
                    // JSON it stays true, so further taps do nothing until the dialog is created
                    // again.
                    if (!bndfin) {
                        // Sends the selected display name, not the matching idRetiros entry; the
                        // isEmpty check above ensures the adapter exists, so the position is
                        // valid.
                        auxiliar = nombreRetiros.get(spinner.getSelectedItemPosition());
                        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
                        try {
                            // Accepts any text Double.parseDouble accepts, e.g. "1e3" gives
                            // 1000.0, which is then formatted as "1000.00".
                            importeDouble = Double.parseDouble(auxImporte);
                        } catch (NumberFormatException e) {
                            DialogUtils.dismissProgressDialog(activity);
                            Toast.makeText(activity, "Importe no válido", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Two decimals with a dot separator, e.g. "150.5" becomes
                        // "150.50".
                        importeFormateado = String.format(Locale.US, "%.2f", importeDouble);
                        // Only enqueues the request; its callbacks run later on the main thread,
                        // so bndfin is already true by the time they reset it.
                        RegistarNomina();
                        DialogUtils.dismissProgressDialog(activity);
                        bndfin = true;
                    }
                } else {
                    Toast.makeText(activity, "Faltan campos por llenar", Toast.LENGTH_SHORT).show();
                }

            }

        });

        return builder.create();
    }

    private void ObtenerPersonal() {
        String TAG_JERARQUIAS = "nomina";
        final String TAG_Usuario = "Usuario", TAG_Nombre = "NombreUsuario";

        // Clearing first means a reload replaces the entries instead of appending to them.
        nombreRetiros.clear();
        idRetiros.clear();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-server.example/wbs/Obtener_Personal.php",
                response -> {
                    try {
                        String personal;
                        JSONObject jsonObject = new JSONObject(response);

                        JSONArray jsonArray = jsonObject.getJSONArray(TAG_JERARQUIAS);

                        // Each row must have both "Usuario" and "NombreUsuario"; if one is
                        // missing, getString throws and the adapter is never set.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            personal = jsonArray.getJSONObject(i).getString(TAG_Usuario);
                            idRetiros.add(personal);

                            personal = jsonArray.getJSONObject(i).getString(TAG_Nombre);
                            nombreRetiros.add(personal);
                        }

                        adaptador = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, nombreRetiros);

                        spinner.setAdapter(adaptador);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {

                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The server selects the staff list only by the database name.
                params.put("BaseDatos", basedatos);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    private void RegistarNomina() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-server.example/wbs/Registro_Nomina.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The array is read only as a check: a reply without "Nomina" throws
                        // JSONException, which skips printing and leaves bndfin true.
                        jsonObject.getJSONArray("Nomina");

                        // The logo URL is built from the database name, e.g. basedatos "tienda1"
                        // gives ".../img/logo-tienda1.png".
                        String check = "https://www.pos-server.example/img/logo-" + basedatos + ".png";
                        new CargaImagenes().execute(check);
                        Toast.makeText(activity, "Imprimiendo...", Toast.LENGTH_SHORT).show();
                        bndfin = false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    bndfin = false;
                    Toast.makeText(activity, "Error al registrar la nomina", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Volley calls getParams when it sends the request, so these fields must already
                // hold the values set by the confirm handler.
                params.put("Importe", importeFormateado);
                params.put("Usuario", usuario);
                params.put("Observaciones", auxDescripcion);
                params.put("Personal", auxiliar);
                params.put("BaseDatos", basedatos);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Adds five strings per "Empresa" row to the existing empresa list; it does not create the
     * list itself.
     */
    private void ObtenerDatosEmpresa() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-server.example/wbs/datos_empresas.php?basedatos=" + basedatos,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("Empresa");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            empresa.add(jsonArray.getJSONObject(i).getString("RFC"));
                            empresa.add(jsonArray.getJSONObject(i).getString("RazonSocial"));
                            empresa.add(jsonArray.getJSONObject(i).getString("Representante"));
                            empresa.add(jsonArray.getJSONObject(i).getString("Telefono"));
                            empresa.add(jsonArray.getJSONObject(i).getString("Domicilio"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {

                }) {
            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Downloads an image from strings[0] on a background thread, then starts the company-data
     * request whether or not the download worked.
     */
    public class CargaImagenes extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            String urlImg = strings[0];
            Bitmap imgBitmap = null;
            try {
                URL inImg = new URL(urlImg);
                HttpURLConnection con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(inImg.openConnection());
                con.connect();
                // decodeStream returns null when the body is not a decodable image, and the
                // IOException path also leaves the result null.
                imgBitmap = BitmapFactory.decodeStream(con.getInputStream());
            } catch (IOException e) {
                e.printStackTrace();
            }
            return imgBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // The bitmap is not used; the call passes the URL and mode "3", so only the company
            // branch of doInBackground runs.
            new ObtenerWebService().execute("https://www.pos-server.example/wbs/datos_empresas.php?basedatos=" + basedatos, "3");
        }
    }

    /**
     * Builds the receipt text from the company header, the form fields as they are at print time,
     * and the current time from HoraInternetManager.
     */
    public String crear_ticket() {
        String Ticket = "";

        Date hora = HoraInternetManager.getInstancia().getHoraActual();
        SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
        String fecha = formato.format(hora);
        String importeNomina = Herramientas.StringFormatterNumber(Herramientas.getTextET(importe));
        String observaciones = descripcion.getText().toString().trim();
        String auxNombre = (nombreRetiros.get(spinner.getSelectedItemPosition()));

        // By this point empresa is never null, because mode "3" assigns it before it sets aux to
        // 3, and only case 3 calls this method; if any row is present, indices 0 to 4 belong to
        // the first row.
        if (!empresa.isEmpty()) {
            if (!empresa.get(0).isEmpty()) {
                Ticket = Ticket + "RFC: " + empresa.get(0) + "\n";
            }
            if (!empresa.get(1).isEmpty()) {
                Ticket = Ticket + "Empresa: " + empresa.get(1) + "\n";
            }
            if (!empresa.get(2).isEmpty()) {
                // Replaces "Ñ" with "N" in the representative's name only; the other fields are
                // printed unchanged.
                Ticket = Ticket + "Representante: " + empresa.get(2).replace("Ñ","N") + "\n";
            }
            if (!empresa.get(3).isEmpty()) {
                Ticket = Ticket + "Telefono: " + empresa.get(3) + "\n";
            }
            if (!empresa.get(4).isEmpty()) {
                Ticket = Ticket + "Direccion: " + empresa.get(4) + "\n";
            }

        }
        Ticket=Ticket+separador();
        Ticket=Ticket+"Comprobante de Nomina\n";
        Ticket=Ticket+"Fecha: "+fecha+"\n";
        Ticket=Ticket+"Registrado por: "+usuario+"\n";
        Ticket=Ticket+"Nomina a: "+auxNombre+"\n";
        Ticket=Ticket+"Importe: $"+importeNomina+"\n";
        Ticket=Ticket+"Observaciones: \n";
        Ticket=Ticket+observaciones+"\n";
        Ticket=Ticket+separador();
        // The three blank lines leave room to sign above the signature line.
        Ticket=Ticket+" \n";
        Ticket=Ticket+" \n";
        Ticket=Ticket+" \n";
        Ticket=Ticket+"[c]______________________\n";
        Ticket=Ticket+"[c]Firma\n";

        return Ticket;

    }

    /**
     * Returns a shorter dash line when the preference flag is false, and a longer one when it is
     * true.
     */
    private String separador() {
        if (auxformatoticket==false) {
            return "-----------------------------\n";
        } else {
            return "------------------------------------------------\n";
        }
    }


    /**
     * Runs one of three HTTP requests, chosen by params[1]. Mode "1" loads the expense types for
     * the database in params[2]. Mode "2" posts a registration built from params[2] to params[6].
     * Mode "3" performs a GET for the company data. doInBackground sets aux, and onPostExecute
     * dispatches on it on the UI thread.
     */
    @SuppressLint("StaticFieldLeak")
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String cadena = params[0];
            URL url = null;
            JSONObject jsonParam;
            String resultado = "";


            // Integer.parseInt throws NumberFormatException if params[1] is not numeric, before
            // any branch runs.
            if (Integer.parseInt(params[1]) == 1) {
                try {
                    final String TAG_tipoRetiros = "nomina";
                    final String TAG_id = "Gasto";
                    final String TAG_Nombre = "Descripcion";
                    url = new URL(cadena);
                    HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput(true);
                    // setDoOutput(true) makes HttpURLConnection send a POST, and the JSON body is
                    // written after connect().
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();

                    jsonParam = new JSONObject();

                    // The request body is a JSON object whose only key is "BaseDatos".
                    jsonParam.put("BaseDatos", params[2]);

                    // Envía los parámetros POST.
                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();


                    // For any status other than 200, aux stays unchanged and the method returns an
                    // empty resultado.
                    int statusCode = urlConnection.getResponseCode();

                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                        StringBuilder stringBuilder = new StringBuilder();

                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            stringBuilder.append(line);
                        }


                        JSONObject jsonObject = new JSONObject(stringBuilder.toString());
                        JSONArray jsonArray = jsonObject.getJSONArray(TAG_tipoRetiros);

                        // The clear happens only after a valid reply, so a failed reload keeps the
                        // current entries.
                        nombreRetiros.clear();
                        idRetiros.clear();

                        String dato;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            dato = jsonArray.getJSONObject(i).getString(TAG_id);
                            idRetiros.add(dato);

                            dato = jsonArray.getJSONObject(i).getString(TAG_Nombre);
                            nombreRetiros.add(dato);
                        }



                        // The adapter is only built here; onPostExecute attaches it to the spinner
                        // in case 1, on the UI thread.
                        adaptador = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, nombreRetiros);
                        aux = 1;
                        resultado = "";
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    DialogUtils.dismissProgressDialog(activity);

                }

            } else if (Integer.parseInt(params[1]) == 2) {
                String mensaje = "";
                try {
                    String TAG_JERARQUIAS = "Nomina";
                    url = new URL(cadena);
                    HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();

                    jsonParam = new JSONObject();

                    // The positional parameters must follow the order Importe, Usuario,
                    // Observaciones, Personal, BaseDatos.
                    jsonParam.put("Importe", params[2]);
                    jsonParam.put("Usuario", params[3]);
                    jsonParam.put("Observaciones", params[4]);
                    jsonParam.put("Personal", params[5]);
                    jsonParam.put("BaseDatos", params[6]);

                    // Envía los parámetros POST.
                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());

                    writer.flush();
                    writer.close();


                    int statusCode = urlConnection.getResponseCode();

                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                        StringBuilder stringBuilder = new StringBuilder();

                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            stringBuilder.append(line);
                        }


                        JSONObject jsonObject = new JSONObject(stringBuilder.toString());
                        JSONArray jsonArray = jsonObject.getJSONArray(TAG_JERARQUIAS);

                        // Only the last row's "Mensaje" is kept; with an empty array, mensaje
                        // stays "".
                        for (int i = 0; i < jsonArray.length(); i++) {
                            mensaje = jsonArray.getJSONObject(i).getString("Mensaje");
                        }
                        aux = 2;
                        // The returned message is shown as a toast in case 2 of onPostExecute.
                        return mensaje;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    DialogUtils.dismissProgressDialog(activity);
                    return mensaje;
                }
            } else if (params[1].equals("3")) {
                try {
                    final String Empresa = "Empresa", RFC = "RFC", Razon = "RazonSocial", Representante = "Representante", Telefono = "Telefono", Domicilio = "Domicilio";
                    url = new URL(cadena);
                    HttpURLConnection huc = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    // The request is a GET, because output is never enabled; the database name
                    // travels in the query string of cadena.
                    huc.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = huc.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(huc.getInputStream());  // preparo la cannal de entrada
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));  // la introduzco en un BufferedReader
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }

                        // Se crea un objeto JSONObject para extraer el array datos
                        JSONObject jsonObject = new JSONObject(result.toString());
                        // Extraemos los datos
                        JSONArray JArray = jsonObject.getJSONArray(Empresa);
                        // A new list replaces the previous company data, so repeated prints do not
                        // accumulate header entries.
                        empresa = new ArrayList<>();
                        // recorremos todos los elementos
                        for (int i = 0; i < JArray.length(); i++) {
                            // obtenemos cada elemento
                            empresa.add(JArray.getJSONObject(i).getString(RFC));
                            empresa.add(JArray.getJSONObject(i).getString(Razon));
                            empresa.add(JArray.getJSONObject(i).getString(Representante));
                            empresa.add(JArray.getJSONObject(i).getString(Telefono));
                            empresa.add(JArray.getJSONObject(i).getString(Domicilio));
                        }
                        aux = 3;
                        return resultado;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    DialogUtils.dismissProgressDialog(activity);
                }
            } else {
                // Any other numeric mode, e.g. "4", returns null, and onPostExecute then acts on
                // whatever value aux already holds.
                return null;
            }
            return resultado;
        }

        @Override
        protected void onPostExecute(String resultado) {

            // aux, not the returned string, decides what happens next, so a failed request repeats
            // the branch of the last successful mode.
            switch (aux) {
                case 1:
                    spinner.setAdapter(adaptador);
                    break;
                case 2:
                    // Case 2 joins the same chain as a Volley registration: logo download, then
                    // mode "3", then printing.
                    new CargaImagenes().execute("https://www.pos-server.example/img/logo-" + basedatos + ".png");
                    Toast.makeText(activity, resultado, Toast.LENGTH_SHORT).show();
                    Toast.makeText(activity, "Imprimiendo...", Toast.LENGTH_SHORT).show();
                    bndfin = false;
                    break;
                case 3:
                    // Dismisses the progress dialog before printing, then closes this dialog,
                    // which ends the registration flow.
                    DialogUtils.dismissProgressDialog(activity);
                    printerDriver.printTicket(crear_ticket(),activity,true,false,true,true);
                    getDialog().dismiss();
                    break;
                default:
                    // Reached while no mode has succeeded yet; resultado is usually "" here, so
                    // the toast text can be empty.
                    DialogUtils.dismissProgressDialog(activity);
                    Toast.makeText(activity, resultado, Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled(String result) {
            super.onCancelled(result);
        }
    }
}
