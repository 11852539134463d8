/*
 * Shows a small input dialog for a folio and a name, and on confirm sends the entry to one of five
 * PHP endpoints to create or edit a brand, warehouse or classification, or to switch a brand or
 * classification between enabled and disabled. onCreateDialog reads the user and database from the
 * host activity's intent extras, and the title, button text, mode, menu and preset entry from the
 * fragment arguments. The confirm button then picks an endpoint and an opcode from menu and the
 * button text and starts ObtenerWebService. The task posts a JSON body, parses the "insertar"
 * array the server returns, and refills the lists of the matching list fragments, setting opc and
 * the aux flags to record which screen to refresh and whether each list got rows. onPostExecute
 * then, on the main thread, shows any error text and attaches either the filled adapter or the
 * empty-placeholder adapter of each affected list.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.selnebex.adminpos.ApartadoRegistro.Almacenes.fragment_almacen;
import com.selnebex.adminpos.ApartadoRegistro.Clasificaciones.Fragment_ClasificacionesDesh;
import com.selnebex.adminpos.ApartadoRegistro.Clasificaciones.Fragment_Habilitadas;
import com.selnebex.adminpos.ApartadoRegistro.Marcas.Fragment_MarcaDesh;
import com.selnebex.adminpos.ApartadoRegistro.Marcas.Fragment_Marcas;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.datosalmacenes;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.datosclasificaciones;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.datosclasificacionin;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.datosmarcas;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.datosmarcasin;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Entrada_Texto extends DialogFragment {

    /*Separa el folio de la descripcion en los elementos de las listas*/
    private static final String SEPARADOR = "                  ";

    /**
     * Static, so each new dialog overwrites it in onCreateDialog; it then refers to the title view
     * of the most recently created dialog.
     */
    public static TextView titulo;
    /**
     * Static like titulo, so it always holds the confirm button of the most recently created
     * dialog.
     */
    public static Button crear;
    public Button cancelar;
    /**
     * folio holds the record ID, "0" when no entry was passed in; nombre holds the description
     * sent when saving, and is read-only in enable/disable mode.
     */
    private EditText nombre, folio;
    private Activity activity;
    /**
     * Copied from the host activity's intent extras and sent as "Usuario" and "basedatos" in every
     * request body.
     */
    private String usuario, basedatos;
    /**
     * Holds the last started task; each confirm replaces it with a new instance.
     */
    private ObtenerWebService hiloconexion;
    /**
     * The three Insertar endpoints save a brand, a warehouse or a classification and are paired
     * with opcodes 4, 5 and 6; the two Inhabilitar endpoints switch a brand or a classification
     * and go with opcodes 3 and 7.
     */
    private final String UPDATE = "https://www.servidor.example/wbs/Insertar_Marca.php";
    private final String UPDATEA = "https://www.servidor.example/wbs/Insertar_Almacen.php";
    private final String UPDATEC = "https://www.servidor.example/wbs/Insertar_Clasificacion.php";
    private final String HABILITAR = "https://www.servidor.example/wbs/Inhabilitar_Marca.php";
    private final String HABILITARC = "https://www.servidor.example/wbs/Inhabilitar_Clasificacion.php";
    /**
     * menu selects the entity ("MARCA", "ALMACEN" or "CLASIFICACIONES"); button is both the
     * confirm label and a branch selector, where "CREAR" or "EDITAR" saves and any other text
     * switches the state; mode is sent as "Modo" when switching.
     */
    private String menu, mode, button;

    /**
     * Builds the dialog from R.layout.entrada_texto, fills it from the arguments and wires both
     * buttons. The returned AlertDialog gets a transparent window background, so only the inflated
     * layout's own background shows.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.entrada_texto, null);

        folio = view.findViewById(R.id.et_id);
        titulo = view.findViewById(R.id.tv_title);
        nombre = view.findViewById(R.id.et_name);

        // The host activity's intent must carry extras; with none, bundle is null and the
        // getString calls throw NullPointerException.
        Bundle bundle = activity.getIntent().getExtras();
        usuario = bundle.getString("usuario");
        basedatos = bundle.getString("basedatos");

        crear = view.findViewById(R.id.btn_confirmar);
        cancelar = view.findViewById(R.id.btn_cancelar);

        // Without arguments the fields stay as inflated and menu stays null. Switching on a null
        // String throws NullPointerException, so the arguments must carry "menu" before the
        // confirm button is pressed.
        if (getArguments() != null){
            String id = getArguments().getString("palabra");
            String title = getArguments().getString("titulo");
            button = getArguments().getString("boton");
            mode = getArguments().getString("Modo");
            menu = getArguments().getString("menu");

            titulo.setText(title);
            crear.setText(button);

            // With no "palabra" the folio starts as "0" and the name field keeps its inflated
            // text.
            if (id == null){
                folio.setText("0");
            }else {
                // "palabra" is expected in the form ID + SEPARADOR + Descripcion, the same form
                // the task builds for auxlista. It must contain SEPARADOR; otherwise the array has
                // one element and reading index 1 throws ArrayIndexOutOfBoundsException. Any
                // pieces after the second are ignored.
                String[] folioyNombre = id.split(SEPARADOR);

                folio.setText(folioyNombre[0]);
                nombre.setText(folioyNombre[1]);
            }

            // Any non-null Modo means an enable/disable action, so the name is locked because only
            // the folio and the mode are sent. Otherwise the name gets focus with its text
            // selected, ready to be replaced.
            if (mode != null){
                nombre.setEnabled(false);
            }else {
                nombre.requestFocus();
                nombre.setSelectAllOnFocus(true);
            }
        }

        crear.setOnClickListener(view1 -> {
            // This check runs in every mode, so a switch request also needs a non-empty name,
            // normally the one prefilled from "palabra".
            if (nombre.getText().toString().isEmpty()){
                Toast.makeText(activity,"Los campos no pueden estar vacios",Toast.LENGTH_SHORT).show();
                return;
            }
            // The second execute argument is the opcode that selects the branch in doInBackground;
            // the full order is URL, opcode, folio, name or mode, user, database. Example: MARCA
            // with button "EDITAR", folio "12" and name "Acme" runs execute(UPDATE, "4", "12",
            // "Acme", usuario, basedatos).
            switch (menu) {
                case "MARCA":
                    /*Es para crear o editar una marca*/
                    if (button.equals("CREAR") || button.equals("EDITAR")) {
                        hiloconexion = new ObtenerWebService();
                        hiloconexion.execute(UPDATE, "4", folio.getText().toString(), nombre.getText().toString(),usuario,basedatos);
                    } else {
                        /*Es para habilitar o inhabilitar una marca*/
                        hiloconexion = new ObtenerWebService();
                        hiloconexion.execute(HABILITAR, "3", folio.getText().toString(), mode,usuario,basedatos);
                    }
                    break;
                case "ALMACEN":
                    // Warehouses only have the save action: with any other button text no task
                    // starts, but the dialog is still hidden below.
                    if (button.equals("CREAR") || button.equals("EDITAR")) {
                        hiloconexion = new ObtenerWebService();
                        hiloconexion.execute(UPDATEA, "5", folio.getText().toString(), nombre.getText().toString(),usuario,basedatos);
                    }
                    break;
                case "CLASIFICACIONES":
                    /*Es para crear o editar una clasificacion*/
                    if (button.equals("CREAR") || button.equals("EDITAR")) {
                        hiloconexion = new ObtenerWebService();
                        hiloconexion.execute(UPDATEC, "6", folio.getText().toString(), nombre.getText().toString(),usuario,basedatos);
                    } else {
                        /*Es para habilitar o inhabilitar una clasificacion*/
                        hiloconexion = new ObtenerWebService();
                        hiloconexion.execute(HABILITARC, "7", folio.getText().toString(), mode,usuario,basedatos);
                    }
                    break;
            }
            // hide() only hides the window and leaves the fragment in place, whereas the cancel
            // button below dismisses it.
            getDialog().hide();
        });

        cancelar.setOnClickListener(v->
                getDialog().dismiss());

        builder.setView(view);

        AlertDialog alertDialog = builder.create();
        // Called after create(), when the dialog's window exists.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return  alertDialog;

    }

    /**
     * Non-static inner class, so it reads activity from the enclosing dialog. An AsyncTask can be
     * executed only once, which is why the confirm listener builds a new instance each time.
     * doInBackground fills the lists and sets the flags; onPostExecute reads them on the main
     * thread.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        ArrayAdapter<String> adaptador3;
        ArrayAdapter<String> adaptador4;
        /**
         * Rows as ID + SEPARADOR + Descripcion: marcas holds the enabled rows (Modo "1", and every
         * warehouse row), marcas1 holds the rest; they back adaptador3 and adaptador4.
         */
        ArrayList<String> marcas, marcas1;
        /**
         * 0 means nothing to refresh, which is the case after a failure or a non-200 reply; 1
         * means brands, 2 warehouses and 3 classifications.
         */
        int opc = 0;
        /**
         * Each flag starts at 1, meaning its list is empty, and becomes 2 once a row lands in it.
         * aux6 and aux7 track enabled and disabled brands; aux5 and aux4 track enabled and
         * disabled classifications.
         */
        int aux7 = 1,aux6 = 1, aux5 = 1,aux4 = 1;
        /**
         * Warehouse rows are collected here off the main thread and copied into fragment_almacen's
         * lists in onPostExecute.
         */
        final ArrayList<datosalmacenes> nuevosalmacenes = new ArrayList<>();
        final ArrayList<String> nuevosaux = new ArrayList<>();

        /**
         * Expects six params: endpoint URL, opcode as a decimal string, folio, name or mode, user
         * and database. It returns an empty string when the request ran without an exception,
         * including a non-200 reply, or an error message shown as a toast when a JSON or I/O
         * exception is caught.
         */
        @Override
        protected String doInBackground(String... params) {
            String cadena = params[0];
            URL url;
            HttpURLConnection urlConnection = null;
            int b;
            /*Para habilitar o inhabilitar una clasificacion*/
            if (Integer.parseInt(params[1]) == 7) {
                try {
                    url = (new URL(cadena));

                    // Wraps the connection so Firebase Performance Monitoring records the request;
                    // the cast back to HttpURLConnection keeps the HTTP-specific calls below
                    // available.
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput(true);
                    // With output enabled, HttpURLConnection sends the request as POST once the
                    // body is written.
                    urlConnection.setDoOutput(true);

                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();

                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("Clasificacion", params[2]);
                    jsonParam.put("Modo", params[3]);
                    jsonParam.put("Usuario", params[4]);
                    jsonParam.put("basedatos", params[5]);
                    OutputStream outputStream = urlConnection.getOutputStream();
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
                    bufferedWriter.write(jsonParam.toString());
                    bufferedWriter.flush();
                    // Closing the writer closes the connection's output stream, which completes
                    // the JSON body before the response code is read.
                    bufferedWriter.close();

                    // Only a 200 reply is parsed. Any other code skips the block, leaving opc at
                    // 0, and returns an empty string, so onPostExecute shows nothing and refreshes
                    // nothing.
                    b = urlConnection.getResponseCode();
                    String line;
                    StringBuilder result = new StringBuilder();
                    if (b == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        // readLine drops line breaks; the concatenated text still parses, because
                        // line breaks in JSON can only be whitespace between tokens.
                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line);
                        }
                        JSONObject respJSON = new JSONObject(result.toString());

                        // Each row of "insertar" must have ID, Descripcion, Usuario and Modo; a
                        // missing key throws JSONException, which the catch turns into the error
                        // message.
                        JSONArray jsonArray = respJSON.getJSONArray("insertar");
                        marcas = new ArrayList<>();
                        marcas1 = new ArrayList<>();
                        // The rows of the reply replace, rather than extend, the lists of both
                        // classification tabs, so all four are emptied first.
                        Fragment_Habilitadas.listaclasificaciones.clear();
                        Fragment_Habilitadas.auxlista.clear();
                        Fragment_ClasificacionesDesh.listaclasificacionesin.clear();
                        Fragment_ClasificacionesDesh.auxlista.clear();
                        opc = 3;

                        for (int i = 0; i < jsonArray.length(); i++) {

                            // Modo "1" sends a row to the enabled tab and any other value sends it
                            // to the disabled one. Example: {ID:"8", Descripcion:"Bebidas",
                            // Usuario:"admin", Modo:"1"} adds datosclasificaciones("admin",
                            // "Bebidas") and "8" + SEPARADOR + "Bebidas" to Fragment_Habilitadas,
                            // then sets aux5 to 2.
                            if (jsonArray.getJSONObject(i).getString("Modo").equals("1")) {

                                String descripcion = jsonArray.getJSONObject(i).getString("Descripcion");
                                String creo = jsonArray.getJSONObject(i).getString("Usuario");
                                Fragment_Habilitadas.listaclasificaciones.add(new datosclasificaciones(creo, descripcion));
                                Fragment_Habilitadas.auxlista.add(jsonArray.getJSONObject(i).getString("ID")
                                        + SEPARADOR + jsonArray.getJSONObject(i).getString("Descripcion"));
                                marcas.add(jsonArray.getJSONObject(i).getString("ID") + SEPARADOR + jsonArray.getJSONObject(i).getString("Descripcion"));
                                aux5 = 2;
                            } else {
                                String descripcion = jsonArray.getJSONObject(i).getString("Descripcion");
                                String creo = jsonArray.getJSONObject(i).getString("Usuario");
                                Fragment_ClasificacionesDesh.listaclasificacionesin.add(new datosclasificacionin(creo, descripcion));
                                Fragment_ClasificacionesDesh.auxlista.add(jsonArray.getJSONObject(i).getString("ID")
                                        + SEPARADOR + jsonArray.getJSONObject(i).getString("Descripcion"));
                                marcas1.add(jsonArray.getJSONObject(i).getString("ID") + SEPARADOR + jsonArray.getJSONObject(i).getString("Descripcion"));
                                aux4 = 2;
                            }
                        }
                    }
                } catch (JSONException | IOException e) {
                    // The returned message becomes a toast in onPostExecute; opc may already be 3
                    // if parsing had started, so the classification lists are refreshed with
                    // whatever rows were added.
                    e.printStackTrace();
                    return "No se pudo actualizar la clasificacion";
                }

            } else if (Integer.parseInt(params[1]) == 6) {
                /*Para crear o editar una clasificacion*/
                try {
                    // Classification save: the body carries the folio as "Clasificacion" and the
                    // typed name as "Descripcion".
                    url = (new URL(cadena));

                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);

                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();

                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("Clasificacion", params[2]);
                    jsonParam.put("Descripcion", params[3]);
                    jsonParam.put("Usuario", params[4]);
                    jsonParam.put("basedatos", params[5]);

                    OutputStream outputStream = urlConnection.getOutputStream();
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
                    bufferedWriter.write(jsonParam.toString());
                    bufferedWriter.flush();
                    bufferedWriter.close();

                    b = urlConnection.getResponseCode();
                    String line;
                    StringBuilder result = new StringBuilder();
                    if (b == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line);
                        }
                        JSONObject respJSON = new JSONObject(result.toString());

                        JSONArray jsonArray = respJSON.getJSONArray("insertar");

                        // Same refresh target as the switch branch: onPostExecute will reattach
                        // both classification lists.
                        opc = 3;
                        marcas = new ArrayList<>();
                        marcas1 = new ArrayList<>();
                        Fragment_Habilitadas.listaclasificaciones.clear();
                        Fragment_Habilitadas.auxlista.clear();
                        Fragment_ClasificacionesDesh.listaclasificacionesin.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {

                            // Rows are split by Modo as in opcode 7: "1" goes to
                            // Fragment_Habilitadas, anything else to Fragment_ClasificacionesDesh.
                            if (jsonArray.getJSONObject(i).getString("Modo").equals("1")) {

                                String descripcion = jsonArray.getJSONObject(i).getString("Descripcion");
                                String creo = jsonArray.getJSONObject(i).getString("Usuario");
                                Fragment_Habilitadas.listaclasificaciones.add(new datosclasificaciones(creo, descripcion));
                                Fragment_Habilitadas.auxlista.add(jsonArray.getJSONObject(i).getString("ID")
                                        + SEPARADOR + jsonArray.getJSONObject(i).getString("Descripcion"));
                                marcas.add(jsonArray.getJSONObject(i).getString("ID") + SEPARADOR + jsonArray.getJSONObject(i).getString("Descripcion"));
                                aux5 = 2;
                            } else {
                                String descripcion = jsonArray.getJSONObject(i).getString("Descripcion");
                                String creo = jsonArray.getJSONObject(i).getString("Usuario");
                                Fragment_ClasificacionesDesh.listaclasificacionesin.add(new datosclasificacionin(creo, descripcion));
                                marcas1.add(jsonArray.getJSONObject(i).getString("ID") + SEPARADOR + jsonArray.getJSONObject(i).getString("Descripcion"));
                                aux4 = 2;
                            }
                        }
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    return "No se pudo guardar la clasificacion";
                }
            } else if (Integer.parseInt(params[1]) == 5) {
                /*Para insertar un almacen*/
                try {
                    // Warehouse save: the body carries the folio as "Almacen" and the typed name
                    // as "Descripcion".
                    url = (new URL(cadena));

                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);

                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();

                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("Almacen", params[2]);
                    jsonParam.put("Descripcion", params[3]);
                    jsonParam.put("Usuario", params[4]);
                    jsonParam.put("basedatos", params[5]);

                    OutputStream outputStream = urlConnection.getOutputStream();
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
                    bufferedWriter.write(jsonParam.toString());
                    bufferedWriter.flush();
                    bufferedWriter.close();

                    b = urlConnection.getResponseCode();
                    String line;
                    StringBuilder result = new StringBuilder();
                    if (b == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line);
                        }
                        JSONObject respJSON = new JSONObject(result.toString());

                        JSONArray jsonArray = respJSON.getJSONArray("insertar");

                        // Almacenes have a single list and no Modo, and the creator is read from
                        // "Creo" instead of "Usuario".
                        // The rows are gathered into this task's own lists; onPostExecute copies
                        // them on the main thread into the static lists held by adap.
                        opc = 2;
                        marcas = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {

                            String descripcion = jsonArray.getJSONObject(i).getString("Descripcion");
                            String creo = jsonArray.getJSONObject(i).getString("Creo");
                            nuevosalmacenes.add(new datosalmacenes(creo, descripcion));
                            nuevosaux.add(jsonArray.getJSONObject(i).getString("ID")
                                    + SEPARADOR + jsonArray.getJSONObject(i).getString("Descripcion"));
                            marcas.add(jsonArray.getJSONObject(i).getString("ID") + SEPARADOR + jsonArray.getJSONObject(i).getString("Descripcion"));
                        }
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    // Thrown after some rows were gathered, opc may already be 2, so onPostExecute
                    // still copies the partial lists into fragment_almacen.
                    return "No se pudo guardar el almacen";
                }
            } else if (Integer.parseInt(params[1]) == 4) {
                /*Para insertar una marca*/
                try {
                    // Brand save: the body carries the folio as "Marca" and the typed name as
                    // "Descripcion".
                    url = (new URL(cadena));

                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);

                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();

                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("Marca", params[2]);
                    jsonParam.put("Descripcion", params[3]);
                    jsonParam.put("Usuario", params[4]);
                    jsonParam.put("basedatos", params[5]);

                    OutputStream outputStream = urlConnection.getOutputStream();
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
                    bufferedWriter.write(jsonParam.toString());
                    bufferedWriter.flush();
                    bufferedWriter.close();

                    b = urlConnection.getResponseCode();
                    String line;
                    StringBuilder result = new StringBuilder();
                    if (b == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line);
                        }
                        JSONObject respJSON = new JSONObject(result.toString());

                        JSONArray jsonArray = respJSON.getJSONArray("insertar");

                        opc = 1;
                        marcas = new ArrayList<>();
                        marcas1 = new ArrayList<>();
                        // The enabled and disabled brand lists, together with their ID lists, are
                        // all emptied so that the reply fully replaces them.
                        Fragment_Marcas.listamarcas.clear();
                        Fragment_Marcas.auxlista.clear();
                        Fragment_MarcaDesh.listamarcasin.clear();
                        Fragment_MarcaDesh.auxlistamarca.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {

                            String Modo = jsonArray.getJSONObject(i).getString("Modo");
                            String descripcion = jsonArray.getJSONObject(i).getString("Descripcion");
                            String creo = jsonArray.getJSONObject(i).getString("Usuario");

                            // Example: rows {ID:"3", Modo:"1"} and {ID:"5", Modo:"0"} put one
                            // brand in each tab and set both aux6 and aux7 to 2, so onPostExecute
                            // attaches both real adapters.
                            if ("1".equals(Modo)) {
                                Fragment_Marcas.listamarcas.add(new datosmarcas(creo, descripcion));
                                Fragment_Marcas.auxlista.add(jsonArray.getJSONObject(i).getString("ID")
                                        + SEPARADOR + jsonArray.getJSONObject(i).getString("Descripcion"));
                                marcas.add(jsonArray.getJSONObject(i).getString("ID") + SEPARADOR + jsonArray.getJSONObject(i).getString("Descripcion"));
                                aux6 = 2;
                            } else {
                                Fragment_MarcaDesh.listamarcasin.add(new datosmarcasin(creo, descripcion));
                                Fragment_MarcaDesh.auxlistamarca.add(jsonArray.getJSONObject(i).getString("ID")
                                        + SEPARADOR + jsonArray.getJSONObject(i).getString("Descripcion"));
                                marcas1.add(jsonArray.getJSONObject(i).getString("ID") + SEPARADOR + jsonArray.getJSONObject(i).getString("Descripcion"));
                                aux7 = 2;
                            }
                        }
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    return "No se pudo guardar la marca";
                }

            }else if (Integer.parseInt(params[1]) == 3) {

                /*Para habilitar o inhabilitar una marca*/
                try {
                    // Brand switch: the body carries the folio as "Marca" and the target state as
                    // "Modo".
                    url = (new URL(cadena));

                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);

                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();

                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("Marca", params[2]);
                    jsonParam.put("Modo", params[3]);
                    jsonParam.put("Usuario", params[4]);
                    jsonParam.put("basedatos", params[5]);

                    OutputStream outputStream = urlConnection.getOutputStream();
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
                    bufferedWriter.write(jsonParam.toString());
                    bufferedWriter.flush();
                    bufferedWriter.close();

                    b = urlConnection.getResponseCode();
                    String line;
                    StringBuilder result = new StringBuilder();
                    if (b == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line);
                        }
                        JSONObject respJSON = new JSONObject(result.toString());

                        JSONArray jsonArray = respJSON.getJSONArray("insertar");

                        marcas = new ArrayList<>();
                        marcas1 = new ArrayList<>();
                        Fragment_Marcas.listamarcas.clear();
                        Fragment_Marcas.auxlista.clear();
                        Fragment_MarcaDesh.listamarcasin.clear();
                        Fragment_MarcaDesh.auxlistamarca.clear();
                        opc = 1;
                        Fragment_Marcas.listamarcas.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {

                            // An ID of "0" marks a placeholder row instead of a brand: it adds
                            // text to listadatosvacios and sets the tab's flag back to 1. Rows are
                            // read in order, so a later real row sets the flag to 2 again, while a
                            // placeholder after real rows leaves it at 1.
                            String Modo = jsonArray.getJSONObject(i).getString("Modo");
                            String ID = jsonArray.getJSONObject(i).getString("ID");

                            if ("1".equals(Modo)) {
                                if ("0".equals(ID)) {
                                    // This text does not reach the screen as written: for flag 1,
                                    // onPostExecute clears listadatosvacios and puts its own
                                    // message in it.
                                    Fragment_Marcas.listadatosvacios.add("SIN CLIENTES ACTIVOS");
                                    aux6 = 1;
                                } else {
                                    String descripcion = jsonArray.getJSONObject(i).getString("Descripcion");
                                    String creo = jsonArray.getJSONObject(i).getString("Usuario");
                                    Fragment_Marcas.listamarcas.add(new datosmarcas(creo, descripcion));
                                    Fragment_Marcas.auxlista.add(jsonArray.getJSONObject(i).getString("ID")
                                            + SEPARADOR + jsonArray.getJSONObject(i).getString("Descripcion"));
                                    marcas.add(jsonArray.getJSONObject(i).getString("ID") + SEPARADOR + jsonArray.getJSONObject(i).getString("Descripcion"));
                                    aux6 = 2;
                                }
                            } else if ("0".equals(ID)) {
                                Fragment_MarcaDesh.listadatosvacios.add("SIN CLIENTES ACTIVOS");
                                aux7 = 1;
                            } else {
                                String descripcion = jsonArray.getJSONObject(i).getString("Descripcion");
                                String creo = jsonArray.getJSONObject(i).getString("Usuario");
                                Fragment_MarcaDesh.listamarcasin.add(new datosmarcasin(creo, descripcion));
                                Fragment_MarcaDesh.auxlistamarca.add(jsonArray.getJSONObject(i).getString("ID")
                                        + SEPARADOR + jsonArray.getJSONObject(i).getString("Descripcion"));
                                marcas1.add(jsonArray.getJSONObject(i).getString("ID") + SEPARADOR + jsonArray.getJSONObject(i).getString("Descripcion"));
                                aux7 = 2;
                            }
                        }
                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    return "No se pudo actualizar la marca";
                }
            } else {
                // An unknown opcode returns null. Every handled opcode returns "" unless its request
                // throws, so the outcome is otherwise carried by opc and the aux flags.
                return null;
            }

            return "";
        }

        /**
         * Runs on the main thread, so touching the list views is allowed here. An empty info means
         * no message is shown; opc then picks the screen whose lists are reattached.
         */
        @Override
        protected void onPostExecute(String info) {
            if (!info.isEmpty()) {
                Toast.makeText(activity, info, Toast.LENGTH_SHORT).show();
            }
            if (opc == 1) {
                adaptador3 = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, marcas);
                adaptador4 = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, marcas1);
                // Flag 1 means no enabled brand was added. Example: a reply whose rows all have
                // Modo "0" keeps aux6 at 1, so the tab shows "SIN MARCAS ACTIVAS" through its
                // placeholder adapter. Clearing first keeps repeated runs from stacking
                // placeholder lines.
                if (aux6 == 1){
                    Fragment_Marcas.listadatosvacios.clear();
                    Fragment_Marcas.listadatosvacios.add("SIN MARCAS ACTIVAS");
                    Fragment_Marcas.lista.setAdapter(Fragment_Marcas.adaptervacio);
                }else if (aux6 == 2){
                    // Setting the fragment's own adapter again redraws the list from the static
                    // list refilled in doInBackground.
                    Fragment_Marcas.lista.setAdapter(Fragment_Marcas.adapter);
                }
                // Same choice for the disabled-brand tab, driven by aux7.
                if (aux7 == 1){
                    Fragment_MarcaDesh.listadatosvacios.clear();
                    Fragment_MarcaDesh.listadatosvacios.add("SIN MARCAS INACTIVAS");
                    Fragment_MarcaDesh.lista.setAdapter(Fragment_MarcaDesh.adaptervacio);
                }else if (aux7 == 2){
                    Fragment_MarcaDesh.lista.setAdapter(Fragment_MarcaDesh.adapter);
                }
            } else if (opc == 2) {
                adaptador3 = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, marcas);
               fragment_almacen.listaalmacen.clear();
               fragment_almacen.listaalmacen.addAll(nuevosalmacenes);
               fragment_almacen.auxlista.clear();
               fragment_almacen.auxlista.addAll(nuevosaux);
               fragment_almacen.lista.setAdapter(fragment_almacen.adap);
            } else if (opc == 3) {
                adaptador3 = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, marcas);
                adaptador4 = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, marcas1);
                if (aux5 == 2){
                    Fragment_Habilitadas.lista.setAdapter(Fragment_Habilitadas.adap);
                }else if(aux5 == 1){
                    Fragment_Habilitadas.listadatosvacios.clear();
                    Fragment_Habilitadas.listadatosvacios.add("SIN CLASIFICACIONES ACTIVAS");
                    Fragment_Habilitadas.lista.setAdapter(Fragment_Habilitadas.adaptervacio);
                }
                // aux4 covers the disabled-classification tab, filled from any row whose Modo is
                // not "1".
                if (aux4 == 2){
                    Fragment_ClasificacionesDesh.lista.setAdapter(Fragment_ClasificacionesDesh.adap);
                }else if (aux4 == 1){
                    Fragment_ClasificacionesDesh.listadatosvacios.clear();
                    Fragment_ClasificacionesDesh.listadatosvacios.add("SIN CLASIFICACIONES INACTIVAS");
                    Fragment_ClasificacionesDesh.lista.setAdapter(Fragment_ClasificacionesDesh.adaptervacio);
                }

            }
        }

    }
}
