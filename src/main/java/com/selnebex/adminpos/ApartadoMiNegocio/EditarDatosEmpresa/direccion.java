/*
 * Lets a user view and edit a company's address. On creation it fetches the stored record and the
 * ticket e-mail account from web services, fills the text fields and populates three linked
 * spinners for country, state and city. Every request goes through ObtenerWebService:
 * doInBackground picks a branch by the type number passed after the URL, writes parsed values and
 * adapters into this fragment's fields and sets aux1, and onPostExecute switches on aux1 to attach
 * an adapter or start the next request. For a record whose city id is above zero, the chain is
 * record, then the state and country ids of that city, then countries. The spinner listeners,
 * guarded by the verificador flags, then put the stored country, state and city back before user
 * changes start reloading the lists below them. Saving copies the screen and the datos_empresas
 * values into shared fields, posts them as one JSON body, then saves or updates the ticket e-mail
 * account depending on the earlier lookup.
 */
package com.selnebex.adminpos.ApartadoMiNegocio.EditarDatosEmpresa;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.selnebex.adminpos.R;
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

/**
 * All screen state lives in instance fields shared by the main thread (listeners, onPostExecute)
 * and the worker thread (doInBackground). Correctness depends on order: each value is written by
 * one task's doInBackground before the onPostExecute or listener that reads it.
 */
public class direccion extends Fragment {

    private Button btnAceptar, btncancelar;
    private EditText domicilio, codigo_Postal, delegacion, telefono, fax;
    private Spinner datosSpinner, spinnerPaises, spinnerCiudad;
    /**
     * Spinner positions read at save time to pick the city id and the country name.
     */
    private int numPais, numCiudad;
    /**
     * Each endpoint is passed as params[0] together with a type number that picks the
     * ObtenerWebService branch that knows its request and response format. The GET_ ones put their
     * key in the query string where they need one, and the others send a JSON body.
     */
    private final String GET_DATOS = "https://www.tienda.example/wbs/seleccionar_empresa_id.php";
    private final String POST_BUSCARIDS = "https://www.tienda.example/wbs/buscarIdsCiudad.php";
    private final String GET_Estado = "https://www.tienda.example/wbs/obtener_estado_nombre.php";
    private final String GET_PAISES = "https://www.tienda.example/wbs/obtener_pais.php";
    private final String GET_Ciudad = "https://www.tienda.example/wbs/obtener_ciudad_nombre.php";
    /**
     * Address values shared by the load and save paths: type 1 fills them from the stored record,
     * capturarValoresDireccion overwrites them from the screen, and type 8 reads them into the
     * save body. Ciudad holds a city id as a decimal string and must parse as an int wherever
     * Integer.parseInt reads it. Domicilio starts as an empty string and the others as null.
     */
    private String Domicilio = "", Ciudad, Codigo_Postal, Telefono, Fax, Pais;
    /**
     * Parallel lists: each id sits at the same index as its name. The names back the spinner
     * adapters, and selections are turned into ids by position. Each load branch clears and
     * refills one pair on the worker thread before its adapter is attached on the main thread.
     */
    private final ArrayList<String> listaEstados = new ArrayList<>(), listaIdsEstados = new ArrayList<>();
    private final ArrayList<String> listaPaises = new ArrayList<>(), listaIdsPaises = new ArrayList<>();
    private final ArrayList<String> listaCiudad = new ArrayList<>(), listaIdsCiudad = new ArrayList<>();
    /**
     * Host activity captured in onCreateView. It is the adapter context, shows the toasts and is
     * closed to leave the screen.
     */
    private Activity activity;
    /**
     * Adapters are built in doInBackground and attached in onPostExecute: adaptador holds states,
     * adaptador2 countries and adaptador3 cities.
     */
    private ArrayAdapter<String> adaptador, adaptador2, adaptador3;
    /**
     * State and country ids of the stored city, filled by the type 2 lookup and read only by the
     * restore path.
     */
    private String idEstado, idPais;
    /**
     * Always the most recently created task. An AsyncTask instance can run only once, so every
     * request makes a new one, and earlier tasks keep running after this reference moves on.
     */
    private ObtenerWebService hiloconexion;
    /**
     * Restore-mode flags for the country and state spinners. They are true while the stored
     * selection is being put back, so the selection events fired by attaching adapters do not
     * start the user-driven reloads. Case 1 or case 9 of onPostExecute sets them and the listeners
     * clear them; they are null until then.
     */
    private Boolean verificador2, verificador4;
    /**
     * Index of the stored state in the state list (type 3) and of the stored city in the city list
     * (type 5). Each changes only on a matching id, so with no match it keeps its earlier value, 0
     * at first.
     */
    private int guardarPosicion, guardarPosicion3;
    private final String UPDATE = "https://www.tienda.example/wbs/datos_empresas_completos.php";
    private String NoExterior, NoInterior, Colonia, Calle, Delegacion;
    private final String POST_BUSCAR_CORRE = "https://www.tienda.example/wbs/buscarcorreostikets.php";
    private final String POS_GUARDAR = "https://www.tienda.example/wbs/correostikets.php";
    /**
     * Set to 99 by case 11 when the ticket e-mail lookup answers anything but "si"; guardarDatos
     * then sends the account to the update endpoint instead of the save endpoint. It stays 0 when
     * the answer is "si", when the lookup failed, or when it has not answered yet.
     */
    private int auxCorreo;
    /**
     * The ticket e-mail account the lookup found, sent back unchanged with every save.
     */
    private String correoTicket = "", passwordTicket = "";
    private final String POS_ACTUALIZAR = "https://www.tienda.example/wbs/correos_nuevos.php";

    /**
     * One-shot guard for the country restore: 0 until the first restore-mode event has run, 1
     * afterwards.
     */
    private int verificador = 0;
    /**
     * verificador3 is the same one-shot guard for the state spinner's restore.
     */
    private int entrada = 0, verificador3 = 0;

    /**
     * Binds the views, starts two independent requests (the stored record as type 1 and the ticket
     * e-mail lookup as type 9), and wires the spinner and button listeners. It returns before any
     * response arrives, so the spinners start empty and fill as each onPostExecute runs. The
     * listeners are set before any adapter exists, so they see every selection event, including
     * those fired by setAdapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_direccion, container, false);

        activity = this.getActivity();

        domicilio = (EditText) view.findViewById(R.id.domicilio);
        codigo_Postal = (EditText) view.findViewById(R.id.codigo_postal);
        delegacion = (EditText) view.findViewById(R.id.delegacion_municipal);
        telefono = (EditText) view.findViewById(R.id.telefono);
        fax = (EditText) view.findViewById(R.id.fax);
        datosSpinner = (Spinner) view.findViewById(R.id.estadospinnerdatos);
        spinnerPaises = (Spinner) view.findViewById(R.id.spinnerPaises);
        spinnerCiudad = (Spinner) view.findViewById(R.id.spinnerCiudad);

        btncancelar = (Button) view.findViewById(R.id.btnCancelar_Cam_Dat_Empre);
        btnAceptar = (Button) view.findViewById(R.id.btnEditar_Cam_Dat_Empre);

        hiloconexion = new ObtenerWebService();
        // Type 1 reads the stored record keyed by ActivityEditarDatosEmpresas.bd. Its
        // onPostExecute chooses between the restore chain and a plain country load.
        hiloconexion.execute(GET_DATOS + "?Empresa=" + ActivityEditarDatosEmpresas.bd, "1");

        spinnerPaises.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Runs for user picks and also for events caused by setAdapter or setSelection. In
            // restore mode it moves the spinner to the stored country and loads that country's
            // states and the stored state's cities. Otherwise it loads the states of the picked
            // country, and case 6 then loads the first state's cities.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                entrada++;

                if (verificador2) {
                    int numCiud;
                    numCiud = Integer.parseInt(Ciudad);

                    // Ciudad was already checked above zero before case 1 turned restore mode on.
                    // verificador limits the search to the first event, which comes from case 4
                    // attaching the country list at position 0.
                    if (numCiud > 0 && verificador == 0) {
                        verificador = 1;
                        // Linear search of the country ids for the stored idPais. Ids are compared
                        // as strings, so "7" and "07" do not match.
                        for (int recorrer = 0; recorrer < listaIdsPaises.size(); recorrer++) {
                            if (listaIdsPaises.get(recorrer).equals(idPais)) {
                                // Moving the selection fires this listener again, and that second
                                // call lands in the else below, which ends restore mode. A country
                                // already selected fires nothing, so restore mode ends here. If
                                // idPais matches no entry, nothing is loaded, but verificador is
                                // still set to 1.
                                spinnerPaises.setSelection(recorrer);
                                if (recorrer == position) {
                                    verificador2 = false;
                                }
                                // Requests the stored country's states (type 3, which records the
                                // stored state's index) and the stored state's cities (type 5,
                                // which records the stored city's index), both using the ids from
                                // the type 2 lookup. With AsyncTask's default serial executor they
                                // run in this order.
                                hiloconexion = new ObtenerWebService();
                                hiloconexion.execute(GET_Estado + "?id_pais=" + idPais, "3");
                                hiloconexion = new ObtenerWebService();
                                hiloconexion.execute(GET_Ciudad + "?id_estado=" + idEstado, "5");
                            }
                        }
                    } else {
                        verificador2 = false;
                    }

                } else {
                    // User-driven path: loads the states of the picked country as type 6. That
                    // type searches for no stored state, and its onPostExecute also loads the
                    // first state's cities.
                    hiloconexion = new ObtenerWebService();
                    hiloconexion.execute(GET_Estado + "?id_pais=" + listaIdsPaises.get(position), "6");
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Same pattern as the country spinner one level down: restore events are absorbed while
        // verificador4 is true, and user picks reload the city list.
        datosSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // On restore, the first event comes from attaching the adapter (position 0) and is
                // replaced by the saved state position. The event that the move causes clears
                // verificador4 (or it is cleared here when the saved state is already selected),
                // so later picks load cities.
                if (verificador4){
                    if (verificador3 == 0) {
                        verificador3 = 1;
                        datosSpinner.setSelection(guardarPosicion);
                        if (guardarPosicion == position) {
                            verificador4 = false;
                        }
                    }else {
                        verificador4=false;
                    }
                }else {
                    // Loads the cities of the picked state as type 7. A response that does not
                    // parse replaces the list with the single "SIN ASIGNAR" entry whose id is "0".
                    hiloconexion = new ObtenerWebService();
                    hiloconexion.execute(GET_Ciudad + "?id_estado=" + listaIdsEstados.get(position), "7");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        hiloconexion = new ObtenerWebService();
        // Looks up the ticket e-mail account for this database. Case 11 turns the answer into
        // auxCorreo, and the account found is kept in correoTicket and passwordTicket for the
        // save.
        hiloconexion.execute(POST_BUSCAR_CORRE, "9", ActivityEditarDatosEmpresas.bd);

        // Closes the host activity without sending anything.
        btncancelar.setOnClickListener(v -> activity.finish());

        btnAceptar.setOnClickListener(v -> guardarDatos());

        return view;
    }

    /**
     * Saves the screen with two requests: the company record (type 8) and the ticket e-mail
     * account (type 10 or 11). Both are started here and run after any tasks already queued.
     */
    public void guardarDatos() {
        // getSelectedItemPosition returns -1 when the city spinner has no selection, and a
        // position past the id list would make the city lookup fail, so the save is dropped
        // without a message. Example: if no city list has loaded yet, the position is -1 and
        // nothing is sent.
        if (spinnerCiudad.getSelectedItemPosition() < 0 || spinnerCiudad.getSelectedItemPosition() >= listaIdsCiudad.size()) {
            return;
        }
        // Order matters: type 8 builds its body from this fragment's fields and from
        // datos_empresas, so both captures must finish before the task starts.
        capturarValoresDireccion();
        datos_empresas.capturarValoresDatosEmpresa();

        hiloconexion = new ObtenerWebService();

        // When Folio_Empresas is "0", the screen stays open until the save answers, and
        // onPostExecute closes it on success. Otherwise the activity is finished as soon as the
        // request is started, whatever its outcome.
        if (ActivityEditarDatosEmpresas.Folio_Empresas.equals("0")) {
            // The first city id is "0" only after a malformed city response put the placeholder
            // in.
            if (Integer.parseInt(listaIdsCiudad.get(0)) == 0) {
                hiloconexion.execute(UPDATE, "8", "0", datos_empresas.Sucursal, datos_empresas.RFC_Dueno, datos_empresas.Matriz, datos_empresas.Actual, "1", datos_empresas.Razon_social, datos_empresas.Representante, Ciudad, Codigo_Postal, Telefono, Fax, Domicilio, ActivityEditarDatosEmpresas.NombreUsuario, datos_empresas.Alias, "SIN ASIGNAR", Calle, NoExterior, NoInterior, Colonia, Delegacion, datos_empresas.Tipo_empresa, datos_empresas.RFC_Representante, ActivityEditarDatosEmpresas.bd);
            } else {
                hiloconexion.execute(UPDATE, "8", "0", datos_empresas.Sucursal, datos_empresas.RFC_Dueno, datos_empresas.Matriz, datos_empresas.Actual, "1", datos_empresas.Razon_social, datos_empresas.Representante, Ciudad, Codigo_Postal, Telefono, Fax, Domicilio, ActivityEditarDatosEmpresas.NombreUsuario, datos_empresas.Alias, Pais, Calle, NoExterior, NoInterior, Colonia, Delegacion, datos_empresas.Tipo_empresa, datos_empresas.RFC_Representante, ActivityEditarDatosEmpresas.bd);
            }
        } else {
            if (Integer.parseInt(listaIdsCiudad.get(0)) == 0) {
                hiloconexion.execute(UPDATE, "8", ActivityEditarDatosEmpresas.Folio_Empresas, datos_empresas.Sucursal, datos_empresas.RFC_Dueno, datos_empresas.Matriz, datos_empresas.Actual, "1", datos_empresas.Razon_social, datos_empresas.Representante, Ciudad, Codigo_Postal, Telefono, Fax, Domicilio, ActivityEditarDatosEmpresas.NombreUsuario, datos_empresas.Alias, "SIN ASIGNAR", Calle, NoExterior, NoInterior, Colonia, Delegacion, datos_empresas.Tipo_empresa, datos_empresas.RFC_Representante, ActivityEditarDatosEmpresas.bd);
            } else {
                hiloconexion.execute(UPDATE, "8", ActivityEditarDatosEmpresas.Folio_Empresas, datos_empresas.Sucursal, datos_empresas.RFC_Dueno, datos_empresas.Matriz, datos_empresas.Actual, "1", datos_empresas.Razon_social, datos_empresas.Representante, Ciudad, Codigo_Postal, Telefono, Fax, Domicilio, ActivityEditarDatosEmpresas.NombreUsuario, datos_empresas.Alias, Pais, Calle, NoExterior, NoInterior, Colonia, Delegacion, datos_empresas.Tipo_empresa, datos_empresas.RFC_Representante, ActivityEditarDatosEmpresas.bd);
            }
            // finish only schedules the activity's end, so the ticket e-mail task below is still
            // started after this call.
            activity.finish();
        }

        // A new task is needed because the save task above has already been executed.
        hiloconexion = new ObtenerWebService();
        // auxCorreo 99 means the lookup answered something other than "si", so the stored account
        // goes to the update endpoint with idCorreo "0" (type 10). In every other case, including
        // a failed or unanswered lookup, it goes to the save endpoint (type 11).
        if (auxCorreo == 99){
            hiloconexion.execute(POS_ACTUALIZAR, "10","0", correoTicket, passwordTicket, ActivityEditarDatosEmpresas.bd );
        } else{
            hiloconexion.execute(POS_GUARDAR, "11", correoTicket, passwordTicket, ActivityEditarDatosEmpresas.bd );
        }

    }

    /**
     * Copies the screen into the shared address fields for the save body. It relies on
     * guardarDatos having checked the city position, and on a country being selected, since
     * position -1 would make the list lookups throw.
     */
    private void capturarValoresDireccion() {

        Domicilio = domicilio.getText().toString();
        numCiudad = spinnerCiudad.getSelectedItemPosition();
        Ciudad = listaIdsCiudad.get(numCiudad);
        // Calle, Colonia, NoExterior and NoInterior are replaced with a single space, so whatever
        // type 1 loaded for them is not kept. Type 8 trims them and sends empty strings.
        Calle = " ";
        Colonia = " ";
        NoExterior = " ";
        NoInterior = " ";
        Codigo_Postal = codigo_Postal.getText().toString();
        Delegacion = delegacion.getText().toString();
        Telefono = telefono.getText().toString();
        numPais = spinnerPaises.getSelectedItemPosition();
        // Pais takes the display name from listaPaises, not the id, so the country sent is the
        // name shown in the spinner.
        Pais = listaPaises.get(numPais);
        Fax = fax.getText().toString();

    }

    /**
     * One task class serves every request. A maintainer adding a request needs a new type number,
     * a branch in doInBackground that sets a distinct aux1, and a matching case in onPostExecute
     * if the result must reach the UI.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {

        /**
         * Outcome code set in doInBackground and read by onPostExecute. It is 1 to 7 for a parsed
         * response of that type, 8 for the city fallback, 9 for an unparsable record, 11 to 13 for
         * the e-mail requests, or the last Resultado of a save. It stays 0 on I/O errors and
         * non-200 responses, and onPostExecute ignores 0.
         */
        int aux1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on a worker thread. params[0] is the URL, params[1] the type number, and later
         * entries depend on the type. Each branch opens a connection instrumented by Firebase
         * Performance, reads the whole body on HTTP 200, parses it with org.json and writes the
         * results into fragment fields. Types 1 to 7 return an empty string on success, 8 to 11
         * return a value taken from the response, and any failure falls through to null.
         */
        @Override
        protected String doInBackground(String... params) {

            HttpURLConnection urlConnection;
            String url = params[0];
            String line;


            // Type 1, plain GET: reads the company record. No body is written, so the connection
            // stays a GET.
            if (Integer.parseInt(params[1]) == 1) {
                try {

                    //establecemos los atributos para la conexion
                    URL destino = new URL(url);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(destino.openConnection());
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    //Obtenemos respuesta del servidor
                    int statusCode = urlConnection.getResponseCode();


                    //1)Si el valor de respuesta es el correcto (OK) entonces procesamos la respuesta
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        //con la respuesta establemos con el buffered reader
                        BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        StringBuilder result = new StringBuilder();

                        // Joins the body without line breaks, which JSON does not need between
                        // tokens.
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }

                        //Empezamos a parasear datos, sirve para el objeto arrayJSON
                        JSONObject respuestaJSON = new JSONObject(result.toString()); //Creamos un objeto JSON con base a un string
                        // Each element of "Empresas" overwrites the same fields, so with several
                        // records the last one wins, and an empty array leaves the fields as they
                        // were.
                        JSONArray listaEmpleados = respuestaJSON.getJSONArray("Empresas");

                        for (int i = 0; i < listaEmpleados.length(); i++) {  //Recorremos la listaEmpleados

                            Ciudad = listaEmpleados.getJSONObject(i).getString("Ciudad");
                            Codigo_Postal = listaEmpleados.getJSONObject(i).getString("CodigoPostal");
                            Telefono = listaEmpleados.getJSONObject(i).getString("Telefono");
                            Fax = listaEmpleados.getJSONObject(i).getString("Fax");
                            Domicilio = listaEmpleados.getJSONObject(i).getString("Domicilio");
                            Pais = listaEmpleados.getJSONObject(i).getString("Pais");
                            Calle = listaEmpleados.getJSONObject(i).getString("Calle");
                            NoExterior = listaEmpleados.getJSONObject(i).getString("Numero_Exterior");
                            NoInterior = listaEmpleados.getJSONObject(i).getString("Numero_Interior");
                            Colonia = listaEmpleados.getJSONObject(i).getString("Colonia");
                            Delegacion = listaEmpleados.getJSONObject(i).getString("Deleg_Munic");

                        }

                        // aux1 1 makes case 1 fill the text fields and choose the next request.
                        aux1 = 1;
                        return ""; // Returns the result

                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();

                } catch (IOException e) {
                    e.printStackTrace();

                } catch (JSONException e) {
                    // A body that is not the expected JSON sets aux1 9, so case 9 still loads the
                    // country list without restoring. I/O errors and non-200 codes leave aux1 at
                    // 0, and nothing more is loaded.
                    aux1 = 9;
                    e.printStackTrace();

                }
            } else if (Integer.parseInt(params[1]) == 2) {

                // Type 2, JSON POST: sends {"ciudad": id} and reads the ids of the state and
                // country that city belongs to.
                try {

                    URL url1 = new URL(url);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url1.openConnection());

                    urlConnection.setDoInput(true);
                    // setDoOutput(true) makes HttpURLConnection send a POST carrying the body
                    // written below.
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);

                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ciudad", params[2]);

                    OutputStream os = urlConnection.getOutputStream();

                    // The body is written as UTF-8 JSON, and the writer is closed before
                    // getResponseCode sends the request and waits for the answer.
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonObject.toString());
                    writer.flush();
                    writer.close();

                    int statusCode = urlConnection.getResponseCode();

                    if (statusCode == HttpURLConnection.HTTP_OK) {

                        BufferedReader respuestaReader = new BufferedReader((new InputStreamReader(urlConnection.getInputStream())));
                        StringBuilder tla = new StringBuilder();

                        while ((line = respuestaReader.readLine()) != null) {
                            tla.append(line);
                        }

                        //Empezamos a parasear datos, sirve para el objeto arrayJSON
                        JSONObject respuestaJSON = new JSONObject(tla.toString()); //Creamos un objeto JSON con base a un string
                        JSONArray listaEmpleados = respuestaJSON.getJSONArray("ids");

                        for (int i = 0; i < listaEmpleados.length(); i++) {  //Recorremos la listaEmpleados

                            // With several entries the last pair wins; an empty array leaves
                            // idEstado and idPais unchanged, null at first.
                            idEstado = listaEmpleados.getJSONObject(i).getString("Estado");
                            idPais = listaEmpleados.getJSONObject(i).getString("Pais");

                        }
                        // aux1 2 makes case 2 request the country list, and attaching that list
                        // starts the restore.
                        aux1 = 2;
                        return ""; // Returns the result

                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }

            } else if (Integer.parseInt(params[1]) == 3){
                // Type 3: states of the stored country (idPais in the query), recording where the
                // stored state idEstado sits so the state listener can select it.
                try {

                    //establecemos los atributos para la conexion
                    URL destino = new URL(url);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(destino.openConnection());
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    //Obtenemos respuesta del servidor
                    int statusCode = urlConnection.getResponseCode();


                    //1)Si el valor de respuesta es el correcto (OK) entonces procesamos la respuesta
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        //con la respuesta establemos con el buffered reader
                        BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        StringBuilder result = new StringBuilder();

                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }

                        //Empezamos a parasear datos, sirve para el objeto arrayJSON
                        JSONObject respuestaJSON = new JSONObject(result.toString()); //Creamos un objeto JSON con base a un string
                        JSONArray listaEmpleados = respuestaJSON.getJSONArray("Estados");

                        // Clearing both lists before the loop keeps names and ids index-aligned
                        // across reloads.
                        listaEstados.clear();
                        listaIdsEstados.clear();

                        for (int i = 0; i < listaEmpleados.length(); i++) {  //Recorremos la listaEmpleados

                            // guardarPosicion is written only on a match. Example: ids
                            // ["4","9","12"] with idEstado "9" give 1, while idEstado "5" leaves
                            // the previous value.
                            if (listaEmpleados.getJSONObject(i).getString("ID").equals(idEstado)){
                                guardarPosicion = i;
                            }

                            listaIdsEstados.add(listaEmpleados.getJSONObject(i).getString("ID"));
                            listaEstados.add(listaEmpleados.getJSONObject(i).getString("Nombre"));
                        }

                        // The adapter is built here but attached only in case 3 on the main
                        // thread, where attaching it fires the state listener.
                        adaptador = new ArrayAdapter<>(activity, R.layout.spinner_new_adap, listaEstados);

                        aux1 = 3;
                        return ""; // Returns the result

                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();

                }

            } else if (Integer.parseInt(params[1]) == 4){
                // Type 4: the full country list, requested with no key. The listener fired when
                // case 4 attaches it drives both the restore and the user flow.
                try {

                    //establecemos los atributos para la conexion
                    URL destino = new URL(url);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(destino.openConnection());
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    //Obtenemos respuesta del servidor
                    int statusCode = urlConnection.getResponseCode();


                    //1)Si el valor de respuesta es el correcto (OK) entonces procesamos la respuesta
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        //con la respuesta establemos con el buffered reader
                        BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        StringBuilder result = new StringBuilder();

                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }

                        //Empezamos a parasear datos, sirve para el objeto arrayJSON
                        JSONObject respuestaJSON = new JSONObject(result.toString()); //Creamos un objeto JSON con base a un string
                        JSONArray listaEmpleados = respuestaJSON.getJSONArray("Paises");

                        listaPaises.clear();
                        listaIdsPaises.clear();

                        for (int i = 0; i < listaEmpleados.length(); i++) {  //Recorremos la listaEmpleados

                            listaEmpleados.getJSONObject(i).getString("ID").equals(idPais);

                            listaIdsPaises.add(listaEmpleados.getJSONObject(i).getString("ID"));
                            listaPaises.add(listaEmpleados.getJSONObject(i).getString("NombrePais"));
                        }

                        // Attached by case 4.
                        adaptador2 = new ArrayAdapter<>(activity, R.layout.spinner_new_adap, listaPaises);

                        aux1 = 4;
                        return ""; // Returns the result

                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();

                }

            } else if (Integer.parseInt(params[1]) == 5){
                // Type 5: cities of the stored state (idEstado in the query), recording the index
                // of the stored city id Ciudad, which case 5 then selects.
                try {

                    //establecemos los atributos para la conexion
                    URL destino = new URL(url);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(destino.openConnection());
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    //Obtenemos respuesta del servidor
                    int statusCode = urlConnection.getResponseCode();


                    //1)Si el valor de respuesta es el correcto (OK) entonces procesamos la respuesta
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        //con la respuesta establemos con el buffered reader
                        BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        StringBuilder result = new StringBuilder();

                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }

                        //Empezamos a parasear datos, sirve para el objeto arrayJSON
                        JSONObject respuestaJSON = new JSONObject(result.toString()); //Creamos un objeto JSON con base a un string
                        JSONArray listaEmpleados = respuestaJSON.getJSONArray("Ciudad");

                        listaCiudad.clear();
                        listaIdsCiudad.clear();

                        for (int i = 0; i < listaEmpleados.length(); i++) {  //Recorremos la listaEmpleados

                            // Same match rule as the state list: guardarPosicion3 changes only
                            // when an id equals Ciudad, so with no match on first use case 5
                            // selects index 0.
                            if (listaEmpleados.getJSONObject(i).getString("ID").equals(Ciudad)){
                                guardarPosicion3 = i;
                            }

                            listaIdsCiudad.add(listaEmpleados.getJSONObject(i).getString("ID"));
                            listaCiudad.add(listaEmpleados.getJSONObject(i).getString("Nombre"));
                        }

                        adaptador3 = new ArrayAdapter<>(activity, R.layout.spinner_new_adap, listaCiudad);

                        aux1 = 5;
                        return ""; // Returns the result

                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();

                }
            } else if (Integer.parseInt(params[1]) == 6){
                // Type 6: the same request and parsing as type 3, used after a user picks a
                // country. It searches for no stored state, and case 6 goes on to load cities.
                try {

                    //establecemos los atributos para la conexion
                    URL destino = new URL(url);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(destino.openConnection());
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    //Obtenemos respuesta del servidor
                    int statusCode = urlConnection.getResponseCode();


                    //1)Si el valor de respuesta es el correcto (OK) entonces procesamos la respuesta
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        //con la respuesta establemos con el buffered reader
                        BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        StringBuilder result = new StringBuilder();

                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }

                        //Empezamos a parasear datos, sirve para el objeto arrayJSON
                        JSONObject respuestaJSON = new JSONObject(result.toString()); //Creamos un objeto JSON con base a un string
                        JSONArray listaEmpleados = respuestaJSON.getJSONArray("Estados");

                        listaEstados.clear();
                        listaIdsEstados.clear();

                        for (int i = 0; i < listaEmpleados.length(); i++) {  //Recorremos la listaEmpleados

                            listaIdsEstados.add(listaEmpleados.getJSONObject(i).getString("ID"));
                            listaEstados.add(listaEmpleados.getJSONObject(i).getString("Nombre"));
                        }

                        adaptador = new ArrayAdapter<>(activity, R.layout.spinner_new_adap, listaEstados);

                        aux1 = 6;
                        return ""; // Returns the result

                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();

                }
            } else if (Integer.parseInt(params[1]) == 7) {

                // Type 7: the same request as type 5 for a state the user picked, with no
                // stored-city search. Unlike type 5, it has a fallback for unparsable responses.
                try {

                    //establecemos los atributos para la conexion
                    URL destino = new URL(url);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(destino.openConnection());
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    //Obtenemos respuesta del servidor
                    int statusCode = urlConnection.getResponseCode();


                    //1)Si el valor de respuesta es el correcto (OK) entonces procesamos la respuesta
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        //con la respuesta establemos con el buffered reader
                        BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        StringBuilder result = new StringBuilder();

                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }

                        //Empezamos a parasear datos, sirve para el objeto arrayJSON
                        JSONObject respuestaJSON = new JSONObject(result.toString()); //Creamos un objeto JSON con base a un string
                        JSONArray listaEmpleados = respuestaJSON.getJSONArray("Ciudad");

                        listaCiudad.clear();
                        listaIdsCiudad.clear();

                        for (int i = 0; i < listaEmpleados.length(); i++) {  //Recorremos la listaEmpleados

                            listaIdsCiudad.add(listaEmpleados.getJSONObject(i).getString("ID"));
                            listaCiudad.add(listaEmpleados.getJSONObject(i).getString("Nombre"));
                        }

                        adaptador3 = new ArrayAdapter<>(activity, R.layout.spinner_new_adap, listaCiudad);

                        aux1 = 7;
                        return ""; // Returns the result

                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();

                } catch (IOException e) {
                    e.printStackTrace();

                } catch (JSONException e) {
                    // Fallback list with one entry, id "0" named "SIN ASIGNAR". The spinner then
                    // shows one selectable entry, so the save guard passes, and guardarDatos
                    // checks for this id when choosing what to send.
                    listaCiudad.clear();
                    listaIdsCiudad.clear();
                    listaIdsCiudad.add("0");
                    listaCiudad.add("SIN ASIGNAR");
                    adaptador3 = new ArrayAdapter<>(activity, R.layout.spinner_new_adap, listaCiudad);

                    // aux1 8 makes case 8 attach the fallback adapter.
                    aux1 = 8;
                    e.printStackTrace();
                }
            } else if (Integer.parseInt(params[1]) == 8){
                // Type 8, JSON POST: saves the whole company record. The body comes from this
                // fragment's captured address fields, the datos_empresas values and widgets, and
                // ActivityEditarDatosEmpresas. String values are trimmed, and several keys carry
                // the constant "0".
                try {

                    URL url1 = new URL(url);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url1.openConnection());

                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);

                    urlConnection.setRequestProperty("content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();

                    JSONObject jsonObject = new JSONObject();
                    // Each .trim() needs a non-null value. Ciudad, Codigo_Postal, Telefono, Fax,
                    // Domicilio, Pais, Delegacion and the four single-space fields are all
                    // assigned by capturarValoresDireccion just before this task starts.
                    jsonObject.put("Empresa", ActivityEditarDatosEmpresas.Folio_Empresas.trim());
                    jsonObject.put("Sucursal", datos_empresas.Sucursal.trim());
                    jsonObject.put("RFC", datos_empresas.RFC_Dueno.trim());
                    jsonObject.put("Matriz", datos_empresas.Matriz.trim());
                    jsonObject.put("Actual", datos_empresas.Actual.trim());
                    jsonObject.put("Activo", "1");
                    jsonObject.put("RazonSocial", datos_empresas.Razon_social.trim());
                    jsonObject.put("Representante", datos_empresas.Representante.trim());
                    jsonObject.put("Ciudad", Ciudad.trim());
                    jsonObject.put("CodigoPostal", Codigo_Postal.trim());
                    jsonObject.put("Telefono", Telefono.trim());
                    jsonObject.put("FAX", Fax.trim());
                    jsonObject.put("Domicilio",  Domicilio.trim());
                    jsonObject.put("Observaciones", "0");
                    jsonObject.put("Servidor", "0");
                    jsonObject.put("Usuario", ActivityEditarDatosEmpresas.NombreUsuario.trim());
                    jsonObject.put("Clave", "0");
                    jsonObject.put("BaseDeDatos", "0");
                    jsonObject.put("Alias", datos_empresas.Alias.trim());
                    jsonObject.put("Archivo_Cer", "0");
                    jsonObject.put("Archivo_Key", "0");
                    jsonObject.put("Carpeta_Facturas", "0");
                    // The FIEL, PAC, series and folio values are read straight from datos_empresas
                    // widgets at send time rather than from captured fields.
                    jsonObject.put("Clave_FIEL", datos_empresas.passwordfield.getText().toString().trim());
                    jsonObject.put("Pais",  Pais.trim());
                    jsonObject.put("Calle", Calle.trim());
                    jsonObject.put("Numero_Exterior",  NoExterior.trim());
                    jsonObject.put("Numero_Interior",  NoInterior.trim());
                    jsonObject.put("Colonia",  Colonia.trim());
                    jsonObject.put("Deleg_Munic",  Delegacion.trim());
                    jsonObject.put("Tipo_Empresa", datos_empresas.Tipo_empresa.trim());
                    jsonObject.put("Representante_RFC" , datos_empresas.RFC_Representante.trim());
                    jsonObject.put("Usuario_PAC", datos_empresas.UsuarioPAC.getText().toString().trim());
                    jsonObject.put("Clave_PAC", datos_empresas.PasswordPAC.getText().toString().trim());
                    jsonObject.put("Serie", datos_empresas.SerieET.getText().toString().trim());
                    // Folio_inicial falls back to "0" when the trimmed text is empty. Example: "
                    // " sends "0", and " 25 " sends "25".
                    jsonObject.put("Folio_inicial", !datos_empresas.FolioET.getText().toString().trim().isEmpty() ? datos_empresas.FolioET.getText().toString().trim() : "0" );
                    jsonObject.put("Regimen_Fiscal", "0" );
                    // The regime sent is the RegimenFiscal array entry at the spinner's selected
                    // position, so the array and the spinner's items must stay in the same order.
                    jsonObject.put("RegimenFiscal", datos_empresas.RegimenFiscal[datos_empresas.RegimenFiscalSP.getSelectedItemPosition()]);
                    jsonObject.put("BaseDatos", ActivityEditarDatosEmpresas.bd);

                    OutputStream os = urlConnection.getOutputStream();

                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonObject.toString());
                    writer.flush();
                    writer.close();

                    int statusCode = urlConnection.getResponseCode();

                    if (statusCode == HttpURLConnection.HTTP_OK) {

                        BufferedReader respuestaReader = new BufferedReader((new InputStreamReader(urlConnection.getInputStream())));
                        StringBuilder tla = new StringBuilder();

                        while ((line = respuestaReader.readLine()) != null) {
                            tla.append(line);
                        }

                        JSONObject respuestaJSON = new JSONObject(tla.toString().trim());
                        // The save answer is an "empresa" array of objects, each with a Resultado
                        // code.
                        JSONArray listaEmpleados = respuestaJSON.getJSONArray("empresa");

                        // aux1 takes the last Resultado as an int. Example: [{"Resultado":"500"}]
                        // sets aux1 to 500, which selects case 500, and the return below gives
                        // "1".
                        for (int i = 0; i < listaEmpleados.length(); i++) {
                            aux1 = Integer.parseInt(listaEmpleados.getJSONObject(i).getString("Resultado"));
                        }

                        // "1" is returned only when Resultado is 500, the save's success code.
                        return aux1 == 500 ? "1" : null;

                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }

            } else if (Integer.parseInt(params[1]) == 9){

                // Type 9, JSON POST: asks whether a ticket e-mail account exists for the database
                // in params[2] and keeps the account returned.
                try {

                    URL url1 = new URL(url);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url1.openConnection());

                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);

                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("basedatos", params[2]);

                    OutputStream os = urlConnection.getOutputStream();

                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonObject.toString());
                    writer.flush();
                    writer.close();

                    int statusCode = urlConnection.getResponseCode();


                    //1)Si el valor de respuesta es el correcto (OK) entonces procesamos la respuesta
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        //con la respuesta establemos con el buffered reader
                        BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        StringBuilder result = new StringBuilder();

                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }

                        //Empezamos a parasear datos, sirve para el objeto arrayJSON
                        JSONObject respuestaJSON = new JSONObject(result.toString()); //Creamos un objeto JSON con base a un string
                        JSONArray listaEmpleados = respuestaJSON.getJSONArray("Existente");

                        for (int i = 0; i < listaEmpleados.length(); i++) {
                            // line still holds null from the finished read loop, and each element
                            // replaces it with its Mensaje. An empty array therefore returns null,
                            // which case 11 treats like any answer other than "si". optString
                            // gives "" when Correo or Password is absent.
                            line = listaEmpleados.getJSONObject(i).getString("Mensaje");
                            correoTicket = listaEmpleados.getJSONObject(i).optString("Correo");
                            passwordTicket = listaEmpleados.getJSONObject(i).optString("Password");
                        }

                        // aux1 11 sends the Mensaje answer to case 11.
                        aux1 = 11;
                        return line; // Returns the result

                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();

                }
            }
            else if (Integer.parseInt(params[1]) == 10) {
                // Type 10, JSON POST: sends the ticket e-mail account to the update endpoint and
                // returns the last "Existe" value. onPostExecute ignores it, since 12 has no case.
                try {

                    URL url1 = new URL(url);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url1.openConnection());

                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);

                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();

                    JSONObject jsonObject = new JSONObject();
                    // idCorreo "0" and the e-mail and password the lookup found come from
                    // guardarDatos.
                    jsonObject.put("idCorreo", params[2]);
                    jsonObject.put("correo", params[3]);
                    // The key contains ñ, which the UTF-8 writer below encodes as two bytes.
                    jsonObject.put("contraseña", params[4]);
                    jsonObject.put("basedatos", params[5]);

                    OutputStream os = urlConnection.getOutputStream();

                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonObject.toString());
                    writer.flush();
                    writer.close();

                    int statusCode = urlConnection.getResponseCode();


                    //1)Si el valor de respuesta es el correcto (OK) entonces procesamos la respuesta
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        //con la respuesta establemos con el buffered reader
                        BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        StringBuilder result = new StringBuilder();

                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }

                        //Empezamos a parasear datos, sirve para el objeto arrayJSON
                        JSONObject respuestaJSON = new JSONObject(result.toString()); //Creamos un objeto JSON con base a un string
                        JSONArray listaEmpleados = respuestaJSON.getJSONArray("existe");

                        for (int i = 0; i < listaEmpleados.length(); i++) {
                            line = listaEmpleados.getJSONObject(i).getString("Existe");
                        }

                        aux1 = 12;
                        return line; // Returns the result

                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();

                }
            }
            else if (Integer.parseInt(params[1]) == 11) {
                // Type 11, JSON POST: the same as type 10 without idCorreo, sent to the save
                // endpoint. Its answer is also ignored, since aux1 13 has no case.
                try {

                    URL url1 = new URL(url);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url1.openConnection());

                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);

                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("correo", params[2]);
                    jsonObject.put("contraseña", params[3]);
                    jsonObject.put("basedatos", params[4]);

                    OutputStream os = urlConnection.getOutputStream();

                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonObject.toString());
                    writer.flush();
                    writer.close();

                    int statusCode = urlConnection.getResponseCode();


                    //1)Si el valor de respuesta es el correcto (OK) entonces procesamos la respuesta
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        //con la respuesta establemos con el buffered reader
                        BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        StringBuilder result = new StringBuilder();

                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }

                        //Empezamos a parasear datos, sirve para el objeto arrayJSON
                        JSONObject respuestaJSON = new JSONObject(result.toString()); //Creamos un objeto JSON con base a un string
                        JSONArray listaEmpleados = respuestaJSON.getJSONArray("existe");

                        for (int i = 0; i < listaEmpleados.length(); i++) {
                            line = listaEmpleados.getJSONObject(i).getString("Existe");
                        }

                        aux1 = 13;
                        return line; // Returns the result

                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();

                }
            }

            // Reached on a non-200 code, a caught exception or an unknown type. aux1 may already
            // be set (9 or 8 by a catch), so onPostExecute can still act when the result is null.
            return null; // Returns null in case of any error
        }


        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

        }

        /**
         * Runs on the main thread with aux1 as doInBackground left it. Each case either attaches a
         * prepared adapter or starts the next request, so the load order comes from this switch
         * rather than from onCreateView.
         */
        @Override
        protected void onPostExecute(String result) {
            switch (aux1) {
                case 1:
                    domicilio.setText(Domicilio);
                    codigo_Postal.setText(Codigo_Postal);
                    delegacion.setText(Delegacion);
                    telefono.setText(Telefono);
                    fax.setText(Fax);

                    // A stored city id above zero starts the restore chain: type 2 finds its state
                    // and country, case 2 loads countries, and the listeners put each level back.
                    // Example: Ciudad "0" skips the lookup and loads countries with restore mode
                    // off. The flags are set after the task starts but before its onPostExecute
                    // can run, since both run on this thread.
                    if (Integer.parseInt(Ciudad)  > 0){
                        hiloconexion = new ObtenerWebService();
                        hiloconexion.execute(POST_BUSCARIDS, "2", Ciudad);
                        verificador2 = true;
                        verificador4 = true;
                    }else{
                        hiloconexion = new ObtenerWebService();
                        hiloconexion.execute(GET_PAISES, "4");
                        verificador2 = false;
                        verificador4 = false;
                    }
                    break;

                case 2:
                    // The state and country ids are now known, so the country list can be loaded
                    // for the restore.
                    hiloconexion = new ObtenerWebService();
                    hiloconexion.execute(GET_PAISES, "4");
                    break;

                case 3:
                    // Attaching the adapter fires the state listener, which in restore mode moves
                    // to guardarPosicion.
                    datosSpinner.setAdapter(adaptador);
                    break;

                case 4:
                    // Attaching the adapter fires the country listener with position 0, which
                    // starts either the restore or a type 6 state load.
                    spinnerPaises.setAdapter(adaptador2);
                    break;

                case 5:
                    spinnerCiudad.setAdapter(adaptador3);
                    // The city spinner has no listener, so selecting the stored city here is the
                    // last restore step.
                    spinnerCiudad.setSelection(guardarPosicion3);
                    break;

                case 6:
                    datosSpinner.setAdapter(adaptador);
                    hiloconexion = new ObtenerWebService();
                    // Loads the cities of the first state, which is what the spinner shows after
                    // setAdapter. It runs only when there is at least one state.
                    if (!listaIdsEstados.isEmpty()) {
                        hiloconexion.execute(GET_Ciudad + "?id_estado=" + listaIdsEstados.get(0), "7");
                    }
                    break;

                case 7:
                    spinnerCiudad.setAdapter(adaptador3);
                    break;

                case 8:
                    // Shows the single "SIN ASIGNAR" entry from the type 7 fallback.
                    spinnerCiudad.setAdapter(adaptador3);
                    break;

                case 9:
                    // The stored record did not parse, so the country list loads with both restore
                    // flags off, and the screen behaves as for a record with no city.
                    hiloconexion = new ObtenerWebService();
                    hiloconexion.execute(GET_PAISES, "4");
                    verificador2 = false;
                    verificador4 = false;
                    break;

                case 11:
                    // Any answer other than "si", including null, sets auxCorreo to 99. Example:
                    // an empty "Existente" array returns null, so the later save uses the update
                    // endpoint.
                    if (!"si".equals(result)){
                        auxCorreo = 99;
                    }

                    break;

                case 500:
                    // aux1 holds the last Resultado of a save, so a Resultado of 500 lands here: a
                    // confirmation toast, then the activity closes.
                    Toast.makeText(activity, "Guardado exitosamente",
                            Toast.LENGTH_SHORT).show();
                    activity.finish();
                    break;

                default:
                    break;
            }

            // Only type 8 returns "1", and only on HTTP 200 with a Resultado of 500.
            if ("1".equals(result)) {
                Toast.makeText(activity, "Guardado exitosamente",
                        Toast.LENGTH_SHORT).show();
                activity.finish();
            }

        }

        @Override
        protected void onCancelled(String result) {
            super.onCancelled(result);
        }
    }
}
