/*
 * Lets a user fill in and save a profile with curriculum data: personal fields, a birth date
 * picked from a calendar, a job position, and a country, state and city chosen from chained
 * spinners. Every server call goes through one AsyncTask, and its second string argument picks the
 * request: 4 loads positions, 5 countries, 6 the states of a country, 7 the cities of a state, 2
 * the user's saved curriculum, and 3 creates or updates it. The background work fills the shared
 * id and name lists and builds the adapters. onPostExecute, switched on aux, then attaches them
 * and starts the next request, so countries lead to states, then cities, then the saved
 * curriculum. Once a curriculum arrives, actualizar turns true and the accept button sends an
 * update carrying its id instead of a create.
 */
package com.selnebex.adminpos.Menu;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selnebex.adminpos.R;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import de.hdodenhof.circleimageview.CircleImageView;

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
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that binds the form, runs the request chain from onCreate and posts the form through
 * ObtenerWebService on accept. The user id comes from the launching Intent's "usuario" extra.
 */
public class ActivityEditarPerfilSubCuenta extends AppCompatActivity {

    // EdiTexts DATOS
    private EditText edtNombre, edtApellido, edtCelular, edtCorreo, edtCP, edtNacimiento, edtDireccion;
    // EdiTexts DATOS
    // EdiTexts CV
    private EditText edtResumen, edtExperiencia, edtFormacion, edtCursos, edtIdiomas, edtExtracurricular, edtHobbies;
    // EdiTexts CV
    // CALENDARIO
    private DatePickerDialog dpd;
    /**
     * Rebuilt on each click of the birth date field, so the picker always opens on today's date.
     */
    private Calendar c1;
    // CALENDARIO
    private CircleImageView fotoPerfil;
    /**
     * Holds the first picked image after scaling to 320x240; later picks are shown in fotoPerfil
     * without replacing it.
     */
    private Bitmap bitmap = null;
    /**
     * Request code passed to startActivityForResult and checked in onActivityResult to recognise
     * the image picker's result.
     */
    private final int PICK_IMAGE_REQUEST = 1;
    /**
     * Position ids for s_puesto, appended in the same order as the names in its adapter, so
     * spinner position n maps to permisos_array.get(n).
     */
    private final ArrayList<String> permisos_array = new ArrayList<>();
    private Activity activity;

    //==> se crea una variable privada para la conexion de hilos
    private ObtenerWebService hiloconexion;
    //==> se obtiene el id del usuario
    private String id_usuario;

    // ARRAYLIST Y SPINNERS PARA PAISES ESTADOS Y CIUDAD
    private Spinner s_ciudad, s_estado, s_pais, s_puesto; //==> declaracion de la clase Spinner
    /**
     * The lookup endpoints take their parent id as a query string added at the call site, e.g.
     * GET_Estado + "?id_pais=" + id. The curriculum endpoints get a JSON body instead.
     */
    private final String  GET_Ciudad     = "https://www.servidor-pos.example/wbs/obtener_ciudad_nombre.php",
            GET_Estado     = "https://www.servidor-pos.example/wbs/obtener_estado_nombre.php",
            //==> URLs PARA CREAR Y ACTUALIZAR EL CURRICULUM
            GUARDAR_CURRICULUM = "https://www.servidor-pos.example/wbs/crea_curriculum.php",
            ACTUALIZAR_CURRICULUM = "https://www.servidor-pos.example/wbs/actualizar_curriculum.php";
    /**
     * Each name list is paired with an id list of the same length and order, and both are filled
     * together in doInBackground. A spinner position indexes the id list, so the two must always
     * change together.
     */
    private final ArrayList<String> listaPaises                 = new ArrayList<>();
    private final ArrayList<String> listaIdsPaises              = new ArrayList<>();
    private final ArrayList<String> listaEstados                = new ArrayList<>();
    private final ArrayList<String> listaIdsEstados             = new ArrayList<>();
    private final ArrayList<String> listaCiudad                 = new ArrayList<>();
    private final ArrayList<String> listaIdsCiudad              = new ArrayList<>();
    // ARRAYLIST Y SPINNERS PARA PAISES ESTADOS Y CIUDAD

    //==> indica si al presionar el btn aceptar se actualiza un curriculum existente
    private boolean actualizar = false;
    /**
     * Server id of the loaded curriculum, taken from its first field. An update sends it as
     * "Curriculum", while a create sends "0".
     */
    private String curriculum = "";
    /**
     * Flat copy of the curriculum reply, 24 strings per record in a fixed order: 0 curriculum id,
     * 1 to 4 names, mail and phone, 8 birth date, 9 to 17 the text fields, and 20 to 23 the
     * country, state, city and position ids. Only the first record's slots are read.
     */
    private ArrayList<String> llenarArray;
    /**
     * Set on the first city reply so the saved curriculum is requested once, even though every
     * state change brings a new city list.
     */
    private boolean curriculumPedido = false;

    /**
     * Binds the views, reads the user id, wires the listeners and then starts the position and
     * country requests. The listeners are set before the requests start, so lists attached later
     * already answer selections.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_perfil_user);

        fotoPerfil      = findViewById(R.id.profile_image);
        s_pais          = findViewById(R.id.auto_pais);
        s_ciudad        = findViewById(R.id.auto_ciudad);
        s_estado        = findViewById(R.id.auto_estado);
        s_puesto        = findViewById(R.id.auto_puesto);
        Button btnCancelar    = findViewById(R.id.btn_cancelar);
        Button btnAceptar     = findViewById(R.id.btn_aceptar);

        // EditText DATOS
        edtNombre       = findViewById(R.id.nombre);
        edtApellido     = findViewById(R.id.apellido);
        edtCorreo       = findViewById(R.id.correo);
        edtCelular      = findViewById(R.id.telefono);
        edtNacimiento   = findViewById(R.id.fecha_nacimiento);
        edtCP           = findViewById(R.id.codigo_postal);
        edtDireccion     = findViewById(R.id.direccion);
        // EditText DATOS

        // EdiTexts CV
        edtResumen = findViewById(R.id.resumen_profesional);
        edtExperiencia = findViewById(R.id.experiencia);
        edtFormacion = findViewById(R.id.formacion);
        edtCursos = findViewById(R.id.cursos);
        edtIdiomas = findViewById(R.id.idiomas);
        edtExtracurricular = findViewById(R.id.extracurricular);
        edtHobbies = findViewById(R.id.hobbies);
        // EdiTexts CV

        //==> se almacena el id del usuario que le dio clic en editar perfil
        id_usuario = getIntent().getExtras().getString("usuario");

        // Reads every field, maps the four spinner positions to their ids through the parallel
        // lists and sends the 22 arguments of request 3. A negative position means that spinner
        // has no items yet, so the tap is dropped without a message.
        btnAceptar.setOnClickListener(view -> {
            String nombre = edtNombre.getText().toString().trim();
            String apellido = edtApellido.getText().toString().trim();
            String correo = edtCorreo.getText().toString().trim();
            String celular = edtCelular.getText().toString().trim();
            String nacimiento = edtNacimiento.getText().toString().trim();

            //==> OBTIENE EL ID DEL ITEM DEL SPINNER
            int pos_puesto = s_puesto.getSelectedItemPosition();
            // getSelectedItemPosition returns -1 while the spinner is empty, for example before
            // the position list has loaded.
            if (pos_puesto < 0) return;
            String id_puesto = permisos_array.get(pos_puesto);

            //==> OBTIENE LAS POSICIONES DE LOS SPINNERS PAIS ESTADO Y CIUDAD
            int pos_pais = s_pais.getSelectedItemPosition();
            if (pos_pais < 0) return;
            String id_pais = listaIdsPaises.get(pos_pais);

            int pos_estado = s_estado.getSelectedItemPosition();
            if (pos_estado < 0) return;
            String id_estado = listaIdsEstados.get(pos_estado);

            int pos_ciudad = s_ciudad.getSelectedItemPosition();
            // The city list can hold only the "SIN ASIGNAR" placeholder with no matching id, e.g.
            // 1 name and 0 ids. Position 0 then fails the size check and nothing is sent.
            if (pos_ciudad < 0 || pos_ciudad >= listaIdsCiudad.size()) return;
            String id_ciudad = listaIdsCiudad.get(pos_ciudad);

            String cp = edtCP.getText().toString().trim();
            String direccion = edtDireccion.getText().toString().trim();
            String resumen = edtResumen.getText().toString().trim();
            String experiencia = edtExperiencia.getText().toString().trim();
            String formacion = edtFormacion.getText().toString().trim();
            String cursos = edtCursos.getText().toString().trim();
            String idiomas = edtIdiomas.getText().toString().trim();
            String extracurricular = edtExtracurricular.getText().toString().trim();
            String hobbies = edtHobbies.getText().toString().trim();

            // The argument order must match the params indexes read in doInBackground case 3: 2
            // curriculum id, 3 to 6 personal data, 7 to 9 place ids, 10 birth date, 11 postal
            // code, 12 address, 13 to 19 curriculum text, 20 user id, 21 position id.
            if (actualizar){
                hiloconexion = new ObtenerWebService();
                // Update path: slot 2 carries the id of the curriculum loaded from the server.
                hiloconexion.execute(ACTUALIZAR_CURRICULUM, "3",
                        curriculum,
                        nombre,
                        apellido,
                        correo,
                        celular,
                        id_pais, id_estado, id_ciudad,
                        nacimiento,
                        cp,
                        direccion,
                        resumen,
                        experiencia,
                        formacion,
                        cursos,
                        idiomas,
                        extracurricular,
                        hobbies,
                        id_usuario,
                        id_puesto );
            }else{
                //==> LLAMA AL HILO
                hiloconexion = new ObtenerWebService();
                //==> EJECUTA EL HILO CON LOS PARAMETROS
                hiloconexion.execute(GUARDAR_CURRICULUM, "3",
                        "0",
                        nombre,
                        apellido,
                        correo,
                        celular,
                        id_pais, id_estado, id_ciudad,
                        nacimiento,
                        cp,
                        direccion,
                        resumen,
                        experiencia,
                        formacion,
                        cursos,
                        idiomas,
                        extracurricular,
                        hobbies,
                        id_usuario,
                        id_puesto );
            }
        });

        btnCancelar.setOnClickListener(view -> activity.finish()); //==> cuando le demos clic al cancelar cerramos esta activity

        //==> CUANDO SELECCIONE ALGUN PAIS DEL SPINNER LLAMA AL HILO
        s_pais.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                //==> LLAMA AL HILO
                ObtenerWebService hiloconexion = new ObtenerWebService();
                //==> EJECUTA EL HILO CON LOS PARAMETROS
                hiloconexion.execute(GET_Estado + "?id_pais=" + listaIdsPaises.get(i), "6");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        //==> CUANDO SELECCIONE ALGUN ESTADO DEL SPINNER LLAMA AL HILO
        s_estado.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                //==> LLAMA AL HILO
                ObtenerWebService hiloconexion = new ObtenerWebService();
                //==> EJECUTA EL HILO CON LOS PARAMETROS
                hiloconexion.execute(GET_Ciudad + "?id_estado=" + listaIdsEstados.get(i), "7");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        //==> CUANDO SELECCIONE ALGUNA CIUDAD DEL SPINNER NO REALIZA NADA
        s_ciudad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Choosing a city needs no follow-up request; its position is read only when accept is
            // pressed.
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Starts the chain: the country reply fills the country spinner and requests states, then
        // cities, then the saved curriculum.
        hiloconexion = new ObtenerWebService();
        hiloconexion.execute("https://www.servidor-pos.example/wbs/obtener_pais.php", "5");

        //==> GET_Permisos PARA EL SPINNER PUESTO
        ObtenerWebService hiloconexion2 = new ObtenerWebService();
        // Positions load on their own task, apart from the place chain. The curriculum's position
        // is selected only if this list is already filled when the curriculum reply arrives.
        hiloconexion2.execute("https://www.servidor-pos.example/wbs/get_permisos.php", "4");

        fotoPerfil.setOnClickListener(view -> showFileChooser());

        // Opens a date picker preset to today and writes the choice into the birth date field. An
        // exception while opening it is caught and ignored, and the field is left unchanged.
        edtNacimiento.setOnClickListener(new View.OnClickListener() {
            // Pads to two digits: 7 becomes "07" and 12 stays "12". Values above 9, such as a
            // year, pass unchanged.
            String twoDigits(int n) {
                return (n<=9) ? ("0"+n) : String.valueOf(n);
            }

            @Override
            public void onClick(View view) {
                try {
                    c1 = Calendar.getInstance();

                    final int dd = c1.get(Calendar.DAY_OF_MONTH);
                    // Calendar.MONTH is zero based (January is 0), which is what DatePickerDialog
                    // expects as its initial month.
                    final int mm = c1.get(Calendar.MONTH);
                    final int yy = c1.get(Calendar.YEAR);

                    // Writes the date as dd/MM/yyyy. monthOfYear is zero based, so a pick of 7
                    // March 1990 arrives as 7, 2, 1990 and is written "07/03/1990".
                    dpd = new DatePickerDialog(activity, (datePicker, year, monthOfYear, dayOfMonth) -> edtNacimiento.setText(twoDigits(dayOfMonth) + "/" + (twoDigits(monthOfYear + 1)) + "/" + twoDigits(year)), yy, mm, dd);
                    dpd.show();

                } catch (Exception ignored) {
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on the image picker's own successful result that carries a content Uri; a
        // cancelled pick returns no data and is ignored.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri filePath = data.getData();
            try {
                if (bitmap==null){
                    // Decodes the full image through the content resolver, then scales it to
                    // 320x240 whatever its aspect ratio.
                    bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), filePath);
                    bitmap = Bitmap.createScaledBitmap(bitmap, 320, 240,true);
                    fotoPerfil.setImageBitmap(bitmap);
                }else{
                    // Later picks are scaled the same way and shown, while the field keeps the
                    // first image.
                    Bitmap escalado = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), filePath);
                    escalado = Bitmap.createScaledBitmap(escalado, 320, 240,true);
                    fotoPerfil.setImageBitmap(escalado);
                }
            } catch (IOException e) {
                // A failed read leaves the previous image on screen.
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the system for any image through a chooser; the pick comes back in onActivityResult
     * under PICK_IMAGE_REQUEST.
     */
    private void showFileChooser() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Selecciona image"), PICK_IMAGE_REQUEST);
    }

    //AsyncTask<Parametros que recibe, indicador de progreso, Lo que devuelve 1 onPreExecute, 2 doInBackground, 3 onProgressUpdate,4 onPostExecute>
    public class ObtenerWebService extends AsyncTask<String,Void,String> {
        /**
         * Tells onPostExecute which UI step to run. Each branch sets it only after a 200 reply has
         * parsed, so a value of 0 after a failure or other status leaves the screen as it was.
         * Each instance runs once, so the value belongs to a single request.
         */
        int aux = 0;
        /**
         * The adapters are built on the worker thread and attached in onPostExecute: adaptador2
         * for countries, adaptador for states, adaptador3 for cities and adaptador4 for positions.
         */
        ArrayAdapter<String>adaptador2;
        ArrayAdapter<String>adaptador;
        ArrayAdapter<String>adaptador3;
        /**
         * Position names for adaptador4, kept aligned with permisos_array.
         */
        ArrayList<String> general;
        ArrayAdapter<String>adaptador4;
        /**
         * Runs on the worker thread. params[0] is the URL, params[1] the request kind, and any
         * further strings are request data. Returns the server message for kind 3, an empty string
         * for the other known kinds and null for an unknown kind.
         */
        @Override
        protected String doInBackground(String... params) {
            String cadena = params[0];
            URL url;
            int caso = Integer.parseInt(params[1]);
            String respuesta = "";
            // Kind 2 posts {"id": user id} and expects a "Curriculum" array, whose records are
            // flattened into llenarArray.
            if (caso == 2) {
                try {
                    url = new URL(cadena);
                    // Wrapped by Firebase Performance Monitoring so the request is recorded; the
                    // result is still used as a plain HttpURLConnection.
                    HttpURLConnection con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    con.setDoInput(true);
                    // Enabling output makes HttpURLConnection send the written body as a POST.
                    con.setDoOutput(true);
                    con.setUseCaches(false);
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setRequestProperty("Accept", "application/json");
                    con.connect();

                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("id", params[2]);

                    OutputStream os = con.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();

                    // Any status other than 200 skips the parsing and leaves aux at 0, so nothing
                    // changes on screen.
                    int HttpResponse = con.getResponseCode();
                    StringBuilder sb2 = new StringBuilder();

                    if (HttpResponse == HttpURLConnection.HTTP_OK) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));

                        String line = null;
                        // Read Server Response
                        while ((line = br.readLine()) != null) {
                            // Append server response in string
                            sb2.append(line);
                        }

                        JSONObject respuestaJSON = new JSONObject(sb2.toString()); //Creamos un objeto JSON basado en el texto obtenido desde la url
                        JSONArray resultJSON = respuestaJSON.getJSONArray("Curriculum"); //esto nos devuelve una lista de elementos
                        // A fresh list per reply; an empty array leaves it empty, which
                        // onPostExecute treats as no saved curriculum.
                        llenarArray = new ArrayList<>();

                        // Each record adds 24 values in this exact order, and the fixed indexes
                        // read in onPostExecute depend on it. A new key must go at the end, or
                        // every index after it shifts.
                        for (int i = 0; i < resultJSON.length(); i++) {
                            llenarArray.add(resultJSON.getJSONObject(i).getString("Curriculum"));
                            llenarArray.add(resultJSON.getJSONObject(i).getString("Nombres"));
                            llenarArray.add(resultJSON.getJSONObject(i).getString("Apellidos"));
                            llenarArray.add(resultJSON.getJSONObject(i).getString("Correo"));
                            llenarArray.add(resultJSON.getJSONObject(i).getString("Celular"));
                            llenarArray.add(resultJSON.getJSONObject(i).getString("Pais"));
                            llenarArray.add(resultJSON.getJSONObject(i).getString("Estado"));
                            llenarArray.add(resultJSON.getJSONObject(i).getString("Ciudad"));
                            llenarArray.add(resultJSON.getJSONObject(i).getString("FechaNacimiento"));
                            llenarArray.add(resultJSON.getJSONObject(i).getString("CodigoPostal"));
                            llenarArray.add(resultJSON.getJSONObject(i).getString("Direccion"));
                            llenarArray.add(resultJSON.getJSONObject(i).getString("ResumenProfesional"));
                            llenarArray.add(resultJSON.getJSONObject(i).getString("ExperienciaLaboral"));
                            llenarArray.add(resultJSON.getJSONObject(i).getString("FormacionAcademica"));
                            llenarArray.add(resultJSON.getJSONObject(i).getString("Cursos"));
                            llenarArray.add(resultJSON.getJSONObject(i).getString("Idiomas"));
                            llenarArray.add(resultJSON.getJSONObject(i).getString("Actividades"));
                            llenarArray.add(resultJSON.getJSONObject(i).getString("Hobbies"));
                            llenarArray.add(resultJSON.getJSONObject(i).getString("ID"));
                            llenarArray.add(resultJSON.getJSONObject(i).getString("Puesto"));
                            llenarArray.add(resultJSON.getJSONObject(i).getString("ID_Pais"));
                            llenarArray.add(resultJSON.getJSONObject(i).getString("ID_Estado"));
                            llenarArray.add(resultJSON.getJSONObject(i).getString("ID_Ciudad"));
                            llenarArray.add(resultJSON.getJSONObject(i).getString("ID_Puesto"));
                        }
                        // Reached only after every key was read, because a missing key throws
                        // JSONException first and leaves aux at 0.
                        aux = 2;
                    }

                } catch (JSONException | IOException e) {
                    // A parse or network failure leaves aux at 0, so the form stays unfilled and
                    // actualizar stays false.
                    e.printStackTrace();
                }

            } else if (Integer.parseInt(params[1]) == 3) {
                try {
                    url =  new URL(cadena);
                    HttpURLConnection con= (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    con.setDoInput(true);
                    con.setDoOutput(true);
                    con.setUseCaches(false);
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setRequestProperty("Accept", "application/json");
                    con.connect();

                    // Builds the JSON body from the params slots in the order the accept handler
                    // passes them; Curriculum is "0" for a create and the loaded id for an update.
                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("Curriculum",params[2]); //==> PARAMETRO 2 LO QUE RECIBE ES EL ID OBTENIDO DEL CURRICULUM
                    jsonParam.put("Nombres", params[3]);
                    jsonParam.put("Apellidos", params[4]);
                    jsonParam.put("Correo", params[5]);
                    jsonParam.put("Celular", params[6]);
                    jsonParam.put("Pais", params[7]);
                    jsonParam.put("Estado", params[8]);
                    jsonParam.put("Ciudad", params[9]);
                    jsonParam.put("FechaNacimiento", params[10]);
                    // An empty postal code is sent as "0", e.g. "" becomes "0" while "01234"
                    // passes unchanged.
                    jsonParam.put("CodigoPostal", params[11].isEmpty()?"0":params[11]);
                    jsonParam.put("Direccion", params[12]);
                    jsonParam.put("ResumenProfesional", params[13]);
                    jsonParam.put("ExperienciaLaboral", params[14]);
                    jsonParam.put("FormacionAcademica", params[15]);
                    jsonParam.put("Cursos", params[16]);
                    jsonParam.put("Idiomas", params[17]);
                    jsonParam.put("Actividades", params[18]);
                    jsonParam.put("Hobbies", params[19]);
                    jsonParam.put("Empleado", params[20]);
                    jsonParam.put("Puesto", params[21]);

                    OutputStream os = con.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();

                    int HttpResponse =con.getResponseCode();
                    StringBuilder sb2 = new StringBuilder();

                    if (HttpResponse==HttpURLConnection.HTTP_OK){
                        BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        String line;
                        // Read Server Response
                        while((line = br.readLine()) != null) {
                            // Append server response in string
                            sb2.append(line);
                        }
                        JSONObject respuestaJSON = new JSONObject(sb2.toString()); //Creamos un objeto JSON basado en el texto obtenido desde la url
                        // The reply holds a "mensaje" array and only the last record's "Respuesta"
                        // is kept. An empty array keeps the empty string, which is then shown as
                        // is.
                        JSONArray resultJSON = respuestaJSON.getJSONArray("mensaje"); //esto nos devuelve una lista
                        for (int i=0; i<resultJSON.length();i++){
                            respuesta = resultJSON.getJSONObject(i).getString("Respuesta");
                        }
                        // Set only after a 200 reply, so onPostExecute shows the message and
                        // closes the screen.
                        aux=3;
                    }
                }
                catch (JSONException | IOException e) {
                    // On failure aux stays 0, so the screen stays open with its data and no
                    // message appears.
                    e.printStackTrace();
                }
            } else if (Integer.parseInt(params[1]) == 4) {//GET_Permisos
                try {
                    url = new URL(cadena);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    // The GET requests set only a User-Agent header; getResponseCode below sends
                    // the request.
                    httpURLConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int statusCode = httpURLConnection.getResponseCode();
                    StringBuilder sb = new StringBuilder();
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream response = new BufferedInputStream(httpURLConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(response));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                        }
                        JSONObject respuestaJSON = new JSONObject(sb.toString()); //Crear objeto JSON a partir del texto optenido.
                        JSONArray Permisos = respuestaJSON.getJSONArray("Permisos");//Estraer el JSONArray.
                        general  = new ArrayList<>();
                        for (int i = 0; i < Permisos.length(); i++) {
                            // ID and Nombre go in at the same index, keeping permisos_array in
                            // step with the names in the spinner. The list is appended to without
                            // being cleared, and onCreate requests it once.
                            permisos_array.add(Permisos.getJSONObject(i).getString("ID"));
                            general.add(Permisos.getJSONObject(i).getString("Nombre"));
                        }
                        // The adapter is built here but attached to s_puesto only in
                        // onPostExecute, on the UI thread.
                        adaptador4 = new ArrayAdapter<>(activity, R.layout.spinner_item_datos, general);
                        aux = 4;
                    }
                }catch (JSONException | IOException e) {
                    // On failure the position spinner stays empty, and accept returns early on its
                    // -1 position.
                    e.printStackTrace();
                }
            } else if(Integer.parseInt(params[1]) == 5 ) { //==> OBTIENE LA LISTA DE PAISES
                try {
                    url = new URL(cadena);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    httpURLConnection.setRequestProperty ("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int statusCode = httpURLConnection.getResponseCode();
                    StringBuilder sb = new StringBuilder();
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream response = new BufferedInputStream(httpURLConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(response));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                        }
                        JSONObject respuestaJSON = new JSONObject(sb.toString()); //Crear objeto JSON a partir del texto optenido.
                        JSONArray PAIS = respuestaJSON.getJSONArray("Paises");//Estraer el JSONArray.
                        // Clearing both lists first makes a repeated request replace the countries
                        // instead of adding to them.
                        listaPaises.clear();
                        listaIdsPaises.clear();
                        for (int i = 0; i < PAIS.length(); i++) {
                            String resultado = PAIS.getJSONObject(i).getString("ID");
                            // Records with ID "0" are left out of both lists together, so
                            // positions still line up; e.g. ids 0, 1, 2 give spinner entries for 1
                            // and 2 at positions 0 and 1.
                            if (!"0".equals(resultado)){
                                listaIdsPaises.add(PAIS.getJSONObject(i).getString("ID"));
                                listaPaises.add(PAIS.getJSONObject(i).getString("NombrePais"));
                            }
                        }
                        adaptador2 = new ArrayAdapter<>(activity, R.layout.spinner_pais_estado_ciudad, listaPaises);
                        aux = 5;
                    }
                }catch (JSONException | IOException e) {
                    // On failure no country list is attached, so the state and city chain never
                    // starts.
                    e.printStackTrace();
                }
            } else if(Integer.parseInt(params[1]) == 6 ) { //==> PARAMETRO QUE RECIBE ES EL ID DEL PAIS
                try {
                    url = new URL(cadena);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    httpURLConnection.setRequestProperty ("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int statusCode = httpURLConnection.getResponseCode();
                    StringBuilder sb = new StringBuilder();
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream response = new BufferedInputStream(httpURLConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(response));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                        }
                        JSONObject respuestaJSON = new JSONObject(sb.toString()); //Crear objeto JSON a partir del texto optenido.
                        JSONArray Estados = respuestaJSON.getJSONArray("Estados");//Estraer el JSONArray.
                        // Both state lists are replaced whole on each reply for the country just
                        // chosen.
                        listaEstados.clear();
                        listaIdsEstados.clear();
                        for (int i = 0; i < Estados.length(); i++) {
                            listaIdsEstados.add(Estados.getJSONObject(i).getString("ID")); //AGREGAMOS LOS IDS DE LOS ESTADOS DE UN PAIS SELECCIONADO AL ARRAY
                            listaEstados.add(Estados.getJSONObject(i).getString("Nombre")); //AGREGAMOS LOS NOMBRES DE LOS ESTADOS DE UN PAIS SELECCIONADO AL ARRAY
                        }
                        adaptador = new ArrayAdapter<>(activity, R.layout.spinner_pais_estado_ciudad, listaEstados);
                        aux = 6;
                    }
                }catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            } else if(Integer.parseInt(params[1]) == 7 ) { //==> PARAMETRO QUE RECIBE ES EL ID DEL ESTADO
                try {
                    url = new URL(cadena);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    httpURLConnection.setRequestProperty ("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int statusCode = httpURLConnection.getResponseCode();
                    StringBuilder sb = new StringBuilder();
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream response = new BufferedInputStream(httpURLConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(response));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                        }
                        JSONObject respuestaJSON = new JSONObject(sb.toString()); //Crear objeto JSON a partir del texto optenido.
                        JSONArray Ciudad = respuestaJSON.getJSONArray("Ciudad");//Estraer el JSONArray.
                        // Both city lists are replaced whole on each reply for the state just
                        // chosen.
                        listaCiudad.clear();
                        listaIdsCiudad.clear();

                        for (int i = 0; i < Ciudad.length(); i++) {
                            listaIdsCiudad.add(Ciudad.getJSONObject(i).getString("ID")); //AGREGAMOS LOS IDS DE LAS CIUDADES DE UN ESTADO SELECCIONADO AL ARRAY
                            listaCiudad.add(Ciudad.getJSONObject(i).getString("Nombre")); //AGREGAMOS LOS NOMBRES DE LAS CIUDADES DE UN ESTADO SELECCIONADO AL ARRAY
                        }
                        adaptador3 = new ArrayAdapter<>(activity, R.layout.spinner_pais_estado_ciudad, listaCiudad);
                        aux = 7;
                    }

                } catch (IOException e) {
                    // A network failure happens before the lists are cleared, so they and the city
                    // spinner stay as they were, with aux at 0.
                    e.printStackTrace();
                } catch (JSONException e) {
                    //Array de ciudad vacio
                    listaCiudad.clear();
                    listaIdsCiudad.clear();

                    // A reply without a "Ciudad" array, or not JSON at all, lands here. The
                    // spinner shows one "SIN ASIGNAR" entry while the id list stays empty, so the
                    // accept handler's size check blocks saving until a state with cities is
                    // chosen.
                    listaCiudad.add("SIN ASIGNAR");
                    adaptador3 = new ArrayAdapter<>(activity, R.layout.spinner_pais_estado_ciudad, listaCiudad);
                    aux = 7;
                    e.printStackTrace();
                }
            } else {
                // Unknown kinds return null with aux still 0, so onPostExecute does nothing.
                return null;
            }
            return respuesta;
        }

        @Override
        protected void onCancelled(String result) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Runs on the UI thread with the value from doInBackground and acts on aux. Each case
         * attaches its adapter and, for the place lists, starts the next request.
         */
        @Override
        protected void onPostExecute(String respuesta) {
            switch (aux){
                case 2:
                    // An empty reply keeps actualizar false, so accept still creates a new
                    // curriculum.
                    if (!llenarArray.isEmpty()){
                        /*===> SE DAN A CONOCER LOS PARAMETROS, SE LE DICE QUE SE PUEDE ACTUALIZAR EL CV EXISTENTE DEL USUARIO*/
                        actualizar = true;
                        /*===> SE LLENAN LOS CAMPOS CON LOS DATOS GENERALES Y LOS DATOS DEL CURRICULUM*/
                        curriculum = llenarArray.get(0);
                        // Indexes follow the order added in doInBackground case 2; slots 5 to 7,
                        // 18 and 19 are not shown in any field.
                        edtNombre.setText(llenarArray.get(1));
                        edtApellido.setText(llenarArray.get(2));
                        edtCorreo.setText(llenarArray.get(3));
                        edtCelular.setText(llenarArray.get(4));
                        edtNacimiento.setText(llenarArray.get(8));
                        edtCP.setText(llenarArray.get(9));
                        edtDireccion.setText(llenarArray.get(10));
                        edtResumen.setText(llenarArray.get(11));
                        edtExperiencia.setText(llenarArray.get(12));
                        edtFormacion.setText(llenarArray.get(13));
                        edtCursos.setText(llenarArray.get(14));
                        edtIdiomas.setText(llenarArray.get(15));
                        edtExtracurricular.setText(llenarArray.get(16));
                        edtHobbies.setText(llenarArray.get(17));

                        /*===> SPINNER1 PAIS*/
                        /*===> SE OBTIENE EL ID DE PAIS, SE RECORRE EL ARRAY CON LOS IDS Y PARA BUSCAR
                         * Y COLOCAR AUTOMATICAMENTE EL PAIS DONDE APUNTA EL ID DEL PAIS*/
                        String listaId = llenarArray.get(20);
                        // Looks up the saved country id, trimmed on the list side only, and
                        // selects its position. When the position changes, the country listener
                        // fires and reloads the states for it.
                        int length = listaIdsPaises.size();
                        for (int i = 0; i < length; i++) {
                            if (listaId.equals(listaIdsPaises.get(i).trim())) {
                                s_pais.setSelection(i);
                                // Pushing i past the bound ends the loop at the first match.
                                i = length + 1; //==> se detiene y sale del bucle
                            }
                        }

                        /*===> SPINNER2 ESTADO*/
                        /*===> SE OBTIENE EL ID DE ESTADO, SE RECORRE EL ARRAY CON LOS IDS Y PARA BUSCAR
                         * Y COLOCAR AUTOMATICAMENTE EL ESTADO DONDE APUNTA EL ID DEL ESTADO*/
                        String listaIdE = llenarArray.get(21);
                        // This matches only if the loaded states belong to the saved country;
                        // otherwise the state is picked when that country's states arrive in case
                        // 6.
                        int length1E = listaIdsEstados.size();
                        for (int i = 0; i < length1E; i++ ) {
                            if (listaIdE.equals(listaIdsEstados.get(i).trim())) {
                                s_estado.setSelection(i);
                                i = length1E + 1; //==> se detiene y sale del bucle
                            }
                        }

                        /*===> SPINNER3 CIUDAD*/
                        /*===> SE OBTIENE EL ID DE CIUDAD, SE RECORRE EL ARRAY CON LOS IDS Y PARA BUSCAR
                         * Y COLOCAR AUTOMATICAMENTE LA CIUDAD DONDE APUNTA EL ID DE LA CIUDAD*/
                        String listaIdC = llenarArray.get(22);
                        // The same holds for cities: a miss here is settled in case 7 once the
                        // saved state's cities arrive.
                        int length3C = listaIdsCiudad.size();
                        for (int i = 0; i < length3C; i++) {
                            if (listaIdC.equals(listaIdsCiudad.get(i).trim())) {
                                s_ciudad.setSelection(i);
                                i = length3C + 1; //==> se detiene y sale del bucle
                            }
                        }

                        /*===> SPINNER4 PUESTO*/
                        String listIdPuesto = llenarArray.get(23);
                        // The position list loads separately; if it is still empty here, no
                        // position is selected.
                        int lengthP = permisos_array.size();
                        for (int i = 0; i < lengthP; i++) {
                            if (listIdPuesto.equals(permisos_array.get(i).trim())) {
                                s_puesto.setSelection(i);
                                i = lengthP + 1;
                            }
                        }
                    }
                    break;
                case 3:
                    // respuesta holds the last "Respuesta" text from the save reply.
                    Toast.makeText(activity, respuesta, Toast.LENGTH_SHORT).show();
                    activity.finish(); //==> tras guardar el curriculum cerramos esta activity
                    break;
                case 4:
                    // After the adapter is attached, the spinner shows the first position sent by
                    // the server.
                    s_puesto.setAdapter(adaptador4);
                    break;
                case 5:
                    s_pais.setAdapter(adaptador2);
                    //==> CUANDO SE CONFIGURA EL SPINNER SE LLAMA AL HILO PARA LLENAR EL ESTADO
                    ActivityEditarPerfilSubCuenta.ObtenerWebService hiloconexion6 = new ActivityEditarPerfilSubCuenta.ObtenerWebService();
                    // Requests the states of the first country, the one the spinner shows after
                    // setAdapter.
                    hiloconexion6.execute(GET_Estado + "?id_pais=" + listaIdsPaises.get(0), "6");
                    break;
                case 6:
                    // Attaching the states replaces what the state spinner shows; the city request
                    // below follows its first entry.
                    s_estado.setAdapter(adaptador);
                    //==> CUANDO SE CONFIGURA EL SPINNER SE LLAMA AL HILO PARA LLENAR LA CIUDAD
                    ActivityEditarPerfilSubCuenta.ObtenerWebService hiloconexion7 = new ActivityEditarPerfilSubCuenta.ObtenerWebService();
                    // Runs only when the state list is non-empty. Index 0 is the state the spinner
                    // shows first after setAdapter.
                    if (!listaIdsEstados.isEmpty()) hiloconexion7.execute(GET_Ciudad + "?id_estado=" + listaIdsEstados.get(0), "7");
                    // The saved curriculum's state is chosen when its country's states arrive
                    if (actualizar && listaIdsEstados.contains(llenarArray.get(21))) s_estado.setSelection(listaIdsEstados.indexOf(llenarArray.get(21)));
                    break;
                case 7:
                    s_ciudad.setAdapter(adaptador3);
                    // Loading is chained. The country reply (5) requests the states of the first
                    // country (6). The state reply requests the cities of the first state (7). The
                    // first city reply then requests the saved curriculum (2), once; later city
                    // lists only show its city when they hold it.
                    if (actualizar && listaIdsCiudad.contains(llenarArray.get(22))) s_ciudad.setSelection(listaIdsCiudad.indexOf(llenarArray.get(22)));
                    if (!curriculumPedido) {
                        curriculumPedido = true;
                        // Passes the user id as params[2], which is sent as the "id" key of
                        // request 2.
                        new ObtenerWebService().execute("https://www.servidor-pos.example/wbs/select_curriculum_id.php", "2", id_usuario); //SELECCIONA LOS DATOS DEL CURRICULUM
                    }
                    break;
            }
        }
    }
}
