package com.selnebex.adminpos.Login;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ActivityNavegador;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.Herramientas;
import com.google.android.material.textfield.TextInputLayout;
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
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrarUsuarioFragment extends Fragment {

    private EditText edPassword, password_repetida, usuario, correo, vendedor, representante, negocio, celular;
    private String aux_usuario, aux_password, aux_password2,aux_correo,id_ciudad,id_pais,idVendedor, negocio_aux, celular_aux, representante_aux;
    private TextInputLayout password, confirm;
    private CheckBox botonCheck;
    private Activity activity;
    private final boolean verificado=true;
    private ArrayAdapter<String> adaptadorPais,adaptadorEstados, adaptadorCiudad;

    private final String GET_Ciudad ="https://www.plataforma-ventas.example/wbs/obtener_ciudad_nombre.php";
    private String guardarIDpais ="", guardarIDestado="", guardarIDciudad="";

    private final String GET_Estado="https://www.plataforma-ventas.example/wbs/obtener_estado_nombre.php";
    /**
     * Each names list and its ids list are parallel: index i in one describes the same entry as
     * index i in the other. The spinners show the names list and positions index the ids. The
     * adapters hold these same instances, so they are cleared and refilled rather than replaced.
     */
    private final ArrayList<String> listaPaises = new ArrayList();
    private final ArrayList<String> listaIdsPaises = new ArrayList();

    private final ArrayList<String> listaEstados=new ArrayList();
    private final ArrayList<String> listaIdsEstados=new ArrayList();
    private final ArrayList<String> listaCiudad=new ArrayList();
    private final ArrayList<String> listaIdsCiudad=new ArrayList();

    private final String GET_Insertar="https://www.plataforma-ventas.example/wbs/crear_usuario.php";
    private final String POST_InsertarTienda="https://www.plataforma-ventas.example/wbs/RegistrarUsTienda.php";

    private boolean Negocio = false;
    private boolean verficarCorreo= false;

    private ObtenerWebService hiloconexion;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_registrar_usuario, container, false);

        // Captured once so the listeners and the AsyncTask callbacks use the same Activity for
        // toasts, dialogs and intents.
        activity = getActivity();

        //Obtencion de datos para el registro
        correo = view.findViewById(R.id.correo);
        final Spinner spinnerPais = view.findViewById(R.id.pais);
        final Spinner spinnerCiudad = view.findViewById(R.id.ciudad);
        final Spinner spinnerEstados = view.findViewById(R.id.estados1);
        usuario = view.findViewById(R.id.usuario);
        edPassword = view.findViewById(R.id.contraseña);
        password_repetida = view.findViewById(R.id.contraseña2);
        vendedor = view.findViewById(R.id.vendedor);
        representante = view.findViewById(R.id.representante);
        negocio = view.findViewById(R.id.nombreNegocio);
        celular = view.findViewById(R.id.celular);
        CardView cardRegistrar = view.findViewById(R.id.CardRegistrar);
        password = view.findViewById(R.id.inputPassword);
         confirm = view.findViewById(R.id.inputConfirm);
        botonCheck = view.findViewById(R.id.politicas);
        TextView web_politicas = view.findViewById(R.id.web_politicas);
        web_politicas.setOnClickListener(v -> {
            Intent internet = new Intent(activity, ActivityNavegador.class);
            internet.putExtra("URL", "https://www.plataforma-ventas.example/AvisodePrivacidad.html");
            startActivity(internet);
        });

        LinearLayout linearNegocio = view.findViewById(R.id.LinearNegocio);
        Switch negocioSwitch = view.findViewById(R.id.Negocio);
        // Negocio selects which validation path and endpoint the register click uses: mode 4 when
        // on, mode 8 when off.
        negocioSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Negocio = isChecked;
            if (!Negocio){
                linearNegocio.setVisibility(View.GONE);
            }else{
                linearNegocio.setVisibility(View.VISIBLE);
            }
        });

        spinnerPais.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Guards get(position) while ids are not loaded yet. Position indexes
                // listaIdsPaises because names and ids are filled in parallel.
                if (listaIdsPaises != null && listaIdsPaises.isEmpty()==false) {
                    guardarIDpais = listaIdsPaises.get(position);
                    // An AsyncTask can be executed only once, so each dependent load needs a new
                    // instance. Picking a country loads its states; the mode 6 result then loads
                    // the cities of the first state.
                    ObtenerWebService hiloEstado = new ObtenerWebService();
                    hiloEstado.execute(GET_Estado+"?id_pais="+guardarIDpais,"6");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        spinnerEstados.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same guard as for countries; the chosen state id drives the city request (mode
                // 7).
                if (listaIdsEstados != null && listaIdsEstados.isEmpty()==false) {
                    guardarIDestado = listaIdsEstados.get(position);
                    ObtenerWebService hiloCiudad = new ObtenerWebService();
                    hiloCiudad.execute(GET_Ciudad+"?id_estado="+guardarIDestado,"7");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerCiudad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only records the city id; nothing further is loaded at this level.
                if (listaIdsCiudad != null && listaIdsCiudad.isEmpty()==false) {
                    guardarIDciudad = listaIdsCiudad.get(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        edPassword.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                // Se aplica este método si el foco del EditText está activado
                password.setPasswordVisibilityToggleTintList(getResources().getColorStateList(R.color.colorPrimary));
            } else {
                // Aca se aplicará este método si se deja de lado la atención del EditText
                password.setPasswordVisibilityToggleTintList(getResources().getColorStateList(R.color.ColorIndicator));
            }
        });

        password_repetida.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                // Se aplica este método si el foco del EditText está activado
                confirm.setPasswordVisibilityToggleTintList(getResources().getColorStateList(R.color.colorPrimary));
            } else {
                // Aca se aplicará este método si se deja de lado la atención del EditText
                confirm.setPasswordVisibilityToggleTintList(getResources().getColorStateList(R.color.ColorIndicator));
            }
        });


        cardRegistrar.setOnClickListener(v -> {

            //ADQUIRIR DATOS DEL REGISTRO
            aux_correo = Herramientas.getTextET(correo);
            // Country comes from the last spinner selection. The city is re-read from the city
            // spinner, since reloading its list keeps the position without a new onItemSelected.
            // Both keep their initial "" until a non-empty id list has been selected from.
            int posCiudad = spinnerCiudad.getSelectedItemPosition();
            if (posCiudad >= 0 && posCiudad < listaIdsCiudad.size()) {
                guardarIDciudad = listaIdsCiudad.get(posCiudad);
            }
            id_pais = guardarIDpais;//Spinner
            id_ciudad = guardarIDciudad;//Spinner
            aux_usuario = Herramientas.getTextET(usuario);
            aux_password = Herramientas.getTextET(edPassword);
            aux_password2 = Herramientas.getTextET(password_repetida);
            idVendedor = Herramientas.getTextET(vendedor);
            representante_aux = Herramientas.getTextET(representante);
            negocio_aux = Herramientas.getTextET(negocio);
            celular_aux = Herramientas.getTextET(celular);

            //Expresion regular para el correo
            Pattern pat = Pattern.compile("([a-z0-9]+(\\.?[a-z0-9])*)+@(([a-z]+)\\.([a-z]+))+");
            verficarCorreo = pat.matcher(aux_correo).find();

            // The three id lists are filled only by successful loads, so this also blocks
            // submitting before the country, state and city cascade has finished.
            if (listaIdsPaises.isEmpty() || listaIdsCiudad.isEmpty() ||
                    listaIdsEstados.isEmpty() || aux_usuario.isEmpty() || aux_password.isEmpty() ||
                    aux_correo.isEmpty() || aux_password2.isEmpty() ){
                Toast.makeText(activity, "Hay espacios vacios", Toast.LENGTH_SHORT).show();
            }else{
                if (Negocio){

                    // Exactly 10 characters are required; the length is checked, not whether they
                    // are digits.
                    if (celular_aux.length() != 10){
                        Toast.makeText(activity, "El número telefónico debe de contener 10 dígitos", Toast.LENGTH_SHORT).show();
                    }else{
                        // A password of exactly 5 characters passes; 4 or fewer is rejected.
                        if (aux_password.length()<5){
                            Toast.makeText(activity, "La contraseña debe de contener más de 5 caracteres", Toast.LENGTH_SHORT).show();
                        }else {
                            if (!aux_password.equals(aux_password2)){
                                Toast.makeText(activity, "Las contraseñas no coinciden", Toast.LENGTH_SHORT).show();
                            }else {
                                //Verificar que todos estén completos
                                if(!representante_aux.isEmpty() && !celular_aux.isEmpty() && !negocio_aux.isEmpty() && !idVendedor.isEmpty()){

                                    if (!botonCheck.isChecked() ){
                                        Toast.makeText(activity, "Debe aceptar el aviso de privacidad", Toast.LENGTH_SHORT).show();
                                    }else{

                                        // Dismissed in onPostExecute, either in cases 4/9 or in
                                        // default when the request fails.
                                        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");

                                        hiloconexion = new ObtenerWebService();//proceso de obtenerwebservice
                                        // Mode 4 expects exactly nine values after the mode, read
                                        // as params[2]..params[10]: usuario, correo, password,
                                        // país, ciudad, representante, negocio, celular, vendedor.
                                        // Reordering here silently swaps JSON fields.
                                        hiloconexion.execute(GET_Insertar, "4",
                                                aux_usuario, aux_correo, aux_password,id_pais,id_ciudad, representante_aux, negocio_aux, celular_aux, idVendedor);
                                    }

                                }else {
                                    Toast.makeText(activity, "Hay espacios vacíos", Toast.LENGTH_SHORT).show();
                                }

                            }
                        }
                    }

                }else {
                    // The email pattern is checked only on this non-business path; the business
                    // path goes straight to the phone length check.
                    if (!verficarCorreo) {
                        Toast.makeText(activity, "Ingrese un correo válido", Toast.LENGTH_SHORT).show();
                    } else {

                        if (aux_password.length() < 5) {
                            Toast.makeText(activity, "La contraseña debe de contener más de 5 caracteres", Toast.LENGTH_SHORT).show();
                        } else {
                            if (!aux_password.equals(aux_password2)) {
                                Toast.makeText(activity, "Las contraseñas no coinciden", Toast.LENGTH_SHORT).show();
                            } else {
                                if (!botonCheck.isChecked()) {
                                    Toast.makeText(activity, "Debe aceptar el aviso de privacidad", Toast.LENGTH_SHORT).show();
                                } else {

                                    DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");

                                    hiloconexion = new ObtenerWebService();//proceso de obtenerwebservice
                                    // Mode 8 maps positions to keys: Usuario="0",
                                    // NombreUs=aux_usuario, Correo, Contraseña, Ciudad=id_ciudad,
                                    // Vinculado="0", token="", bdEmp="0". Argument order must
                                    // match params[2]..params[9] in doInBackground.
                                    hiloconexion.execute(POST_InsertarTienda, "8",
                                            "0", aux_usuario, aux_correo,
                                            aux_password, id_ciudad,"0", "", "0");
                                }

                            }
                        }

                    }
                }
            }
        });


        //Adaptadores para paises, estados y ciudades
        adaptadorPais =  new ArrayAdapter<String>(activity, R.layout.spinner_pais_estado_ciudad,listaPaises);
        adaptadorEstados =  new ArrayAdapter<String>(activity, R.layout.spinner_pais_estado_ciudad, listaEstados);
        adaptadorCiudad =  new ArrayAdapter<String>(activity, R.layout.spinner_pais_estado_ciudad, listaCiudad);

        spinnerPais.setAdapter(adaptadorPais);
        spinnerEstados.setAdapter(adaptadorEstados);
        spinnerCiudad.setAdapter(adaptadorCiudad);

        // First step of the load cascade. Mode 5 (not 1) is used so ID "0" is filtered and states
        // and cities follow automatically.
        hiloconexion = new ObtenerWebService();
        hiloconexion.execute("https://www.plataforma-ventas.example/wbs/obtener_pais.php","5");

            // The switch listener fires only on a change, so the initial visibility of the
            // business block is set here from the switch's current state.
            if (!negocioSwitch.isChecked()) {
                linearNegocio.setVisibility(View.GONE);
            } else {
                linearNegocio.setVisibility(View.VISIBLE);
            }

        return view;
    }



    /**
     * Runs one request chosen by the numeric mode in params[1], with the URL in params[0]. 1/5
     * load countries, 2/6 load states, 3/7 load cities, 4 and 8 post a registration. Mode 5 drops
     * ID "0" and modes 5 and 6 chain the next load. The result code is kept in aux so
     * onPostExecute knows which UI step follows.
     */
    public class ObtenerWebService extends AsyncTask<String,Void,String> {
        String id;
        int aux=0;
        final ArrayList<String> nombres = new ArrayList<>();
        final ArrayList<String> ids = new ArrayList<>();
        /**
         * Runs off the UI thread. An unparseable mode string throws NumberFormatException; an
         * unknown number returns null with aux left at 0.
         */
        @Override
        protected String doInBackground(String... params) {

            String cadena= params[0];
            String resultado = "";
            URL url;

            //Obtencion de paises
            if (Integer.parseInt(params[1])==1) {//Paises
                try {
                    url = new URL(cadena);

                    // Wrapped with Firebase Performance so the request is recorded; the cast still
                    // yields a plain HttpURLConnection.
                    HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    // Any status other than 200 skips parsing and leaves aux at 0, so the lists
                    // keep their previous contents.
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = new BufferedInputStream(connection.getInputStream());  //preparo la cadena de entrada
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));  //la introduzco en un BufferedReader

                        // El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                        // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                        // StringBuilder.

                        String line;
                        while ((line = reader.readLine()) != null) {

                            result.append(line);        //Paso toda la entrada al StringBuilder
                        }

                        //Creo un objeto JSONObject para poder acceder a los datos
                        JSONObject respuestaJSON = new JSONObject(result.toString());   //Creo un JSONObject a partir del StringBuilder pasado a cadena

                        //Accedo al vector "conjunto" de JSONObjects
                        JSONArray info = respuestaJSON.getJSONArray("Paises");  //A partir de la etiqueta obtengo el vector

                        // Entries are collected in the task; onPostExecute replaces the previous
                        // entries instead of appending to them.
                        //Obtengo cada JSONObject
                        for (int i = 0; i < info.length(); i++) {
                            ids.add(info.getJSONObject(i).getString("ID"));
                            nombres.add(info.getJSONObject(i).getString("Nombre"));
                        }

                        aux=1;
                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }

                //Obtencion de estados
            } else if (Integer.parseInt(params[1])==2) {//Estado
                try {
                    url = new URL(cadena);

                    HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = new BufferedInputStream(connection.getInputStream());  //preparo la cadena de entrada
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));  //la introduzco en un BufferedReader

                        // El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                        // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                        // StringBuilder.

                        String line;
                        while ((line = reader.readLine()) != null) {

                            result.append(line);        //Paso toda la entrada al StringBuilder
                        }

                        //Creo un objeto JSONObject para poder acceder a los datos
                        JSONObject respuestaJSON = new JSONObject(result.toString());   //Creo un JSONObject a partir del StringBuilder pasado a cadena

                        //Accedo al vector "conjunto" de JSONObjects
                        JSONArray info = respuestaJSON.getJSONArray("Estados");  //A partir de la etiqueta obtengo el vector

                        //Obtengo cada JSONObject
                        for (int i = 0; i < info.length(); i++) {
                            ids.add(info.getJSONObject(i).getString("ID"));
                            nombres.add(info.getJSONObject(i).getString("Nombre"));
                        }

                        aux=2;
                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }

            } else if (Integer.parseInt(params[1])==3) {//Ciudad
                try {
                    url = new URL(cadena);

                    HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = new BufferedInputStream(connection.getInputStream());  //preparo la cadena de entrada
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));  //la introduzco en un BufferedReader

                        // El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                        // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                        // StringBuilder.

                        String line;
                        while ((line = reader.readLine()) != null) {

                            result.append(line);        //Paso toda la entrada al StringBuilder
                        }

                        //Creo un objeto JSONObject para poder acceder a los datos
                        JSONObject respuestaJSON = new JSONObject(result.toString());   //Creo un JSONObject a partir del StringBuilder pasado a cadena

                        //Accedo al vector "conjunto" de JSONObjects
                        JSONArray info = respuestaJSON.getJSONArray("Ciudad");  //A partir de la etiqueta obtengo el vector

                        //Obtencion de ciudad
                        //Obtengo cada JSONObject
                        for (int i = 0; i < info.length(); i++) {

                            nombres.add(info.getJSONObject(i).getString("ID"));
                            ids.add(info.getJSONObject(i).getString("Nombre"));
                        }

                        aux=3;
                    }

                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }

            } else if (Integer.parseInt(params[1])==4) {//Insertar

                try {
                    url = new URL(cadena);

                    HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setDoInput(true);
                    // With output enabled and no method set, HttpURLConnection sends the request
                    // as POST.
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Accept", "application/json");
                    //Conectar
                    connection.connect();

                    //Enviar los parametros por el objeto JSON
                    JSONObject parametros = new JSONObject();
                    parametros.put("nombreUsuario", params[2]);
                    parametros.put("Correo", params[3]);
                    parametros.put("Contraseña", params[4]);
                    parametros.put("Pais", params[5]);
                    parametros.put("Ciudad", params[6]);
                    parametros.put("NombreCliente", params[7]);
                    parametros.put("NombreNegocio", params[8]);
                    parametros.put("Celular", params[9]);
                    parametros.put("Vendedor", params[10]);

                    OutputStream os = connection.getOutputStream();
                    // Written as UTF-8 so the "Contraseña" key and accented input are sent in one
                    // fixed encoding, whatever the platform default.
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(parametros.toString());
                    writer.flush();
                    writer.close();

                    // getResponseCode sends the body and waits for the reply; the writer must be
                    // closed before this.
                    int statusCode = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        String line;
                        while ((line = reader.readLine()) != null) {

                            result.append(line);        //Paso toda la entrada al StringBuilder
                        }

                        //Creo un objeto JSONObject para poder acceder a los datos
                        JSONObject respuestaJSON = new JSONObject(result.toString());   //Creo un JSONObject a partir del StringBuilder pasado a cadena

                        //Accedo al vector "conjunto" de JSONObjects
                        JSONArray info = respuestaJSON.getJSONArray("insertar");  //A partir de la etiqueta obtengo el vector

                        // If the "insertar" array holds several entries, the last one wins; an
                        // empty array leaves resultado as "", which is then shown as an empty
                        // toast.
                        for (int i = 0; i < info.length(); i++) {
                            resultado= info.getJSONObject(i).getString("Resultado");
                            id=info.getJSONObject(i).getString("ID");
                        }

                        aux=4;
                    }
                }catch (JSONException | IOException e){
                    e.printStackTrace();
                }

            }else if (Integer.parseInt(params[1])==5) {//Paises

                try {
                    url = new URL(cadena);

                    HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = new BufferedInputStream(connection.getInputStream());  //preparo la cadena de entrada
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));  //la introduzco en un BufferedReader

                        // El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                        // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                        // StringBuilder.

                        String line;
                        while ((line = reader.readLine()) != null) {

                            result.append(line);        //Paso toda la entrada al StringBuilder
                        }

                        //Creo un objeto JSONObject para poder acceder a los datos
                        JSONObject respuestaJSON = new JSONObject(result.toString());   //Creo un JSONObject a partir del StringBuilder pasado a cadena

                        //Accedo al vector "conjunto" de JSONObjects
                        JSONArray info = respuestaJSON.getJSONArray("Paises");  //A partir de la etiqueta obtengo el vector

                        //Obtengo cada JSONObject, omitiendo el ID "0"
                        for (int i = 0; i < info.length(); i++) {

                            // Entries whose ID is "0" are never offered, so the spinner position
                            // and listaIdsPaises index always refer to the same filtered entry.
                            // Mode 5 reads the "NombrePais" key, where mode 1 reads "Nombre".
                            if(!"0".equals(info.getJSONObject(i).getString("ID"))){
                                ids.add(info.getJSONObject(i).getString("ID"));
                                nombres.add(info.getJSONObject(i).getString("NombrePais"));
                            }
                        }

                        aux=5;
                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }

            }else if (Integer.parseInt(params[1])==6) {//Estados

                try {
                    url = new URL(cadena);

                    HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = new BufferedInputStream(connection.getInputStream());  //preparo la cadena de entrada
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));  //la introduzco en un BufferedReader

                        // El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                        // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                        // StringBuilder.

                        String line;
                        while ((line = reader.readLine()) != null) {

                            result.append(line);        //Paso toda la entrada al StringBuilder
                        }

                        //Creo un objeto JSONObject para poder acceder a los datos
                        JSONObject respuestaJSON = new JSONObject(result.toString());   //Creo un JSONObject a partir del StringBuilder pasado a cadena

                        //Accedo al vector "conjunto" de JSONObjects
                        JSONArray info = respuestaJSON.getJSONArray("Estados");  //A partir de la etiqueta obtengo el vector

                        //Obtengo cada JSONObject
                        for (int i = 0; i < info.length(); i++) {
                            ids.add(info.getJSONObject(i).getString("ID"));
                            nombres.add(info.getJSONObject(i).getString("Nombre"));
                        }

                        aux=6;
                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }

            } else if (Integer.parseInt(params[1])==7) {//Ciudades

                try {
                    url = new URL(cadena);

                    HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = new BufferedInputStream(connection.getInputStream());  //preparo la cadena de entrada
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));  //la introduzco en un BufferedReader

                        // El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                        // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                        // StringBuilder.

                        String line;
                        while ((line = reader.readLine()) != null) {

                            result.append(line);        //Paso toda la entrada al StringBuilder
                        }

                        //Creo un objeto JSONObject para poder acceder a los datos
                        JSONObject respuestaJSON = new JSONObject(result.toString());   //Creo un JSONObject a partir del StringBuilder pasado a cadena

                        //Accedo al vector "conjunto" de JSONObjects
                        JSONArray info = respuestaJSON.getJSONArray("Ciudad");  //A partir de la etiqueta obtengo el vector

                        // Entries are collected in the task's own lists, so a JSONException midway
                        // leaves no half-filled mixture (the catch clears them anyway).
                        //Obtencion de ciudad
                        //Obtengo cada JSONObject
                        for (int i = 0; i < info.length(); i++) {

                            ids.add(info.getJSONObject(i).getString("ID"));
                            nombres.add(info.getJSONObject(i).getString("Nombre"));
                        }

                        aux=7;
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e){
                    // On a malformed city response the name list gets one "SIN ASIGNAR"
                    // placeholder but the id list stays empty. The empty-list check in the
                    // register click then refuses to submit until a state with real cities is
                    // chosen. aux=8 routes onPostExecute to the branch that refreshes adapters and
                    // dismisses the dialog.
                    nombres.clear();
                    ids.clear();
                    nombres.add("SIN ASIGNAR");
                    aux=8;
                    e.printStackTrace();
                }

            }else if (Integer.parseInt(params[1])==8) {//Insertar con vinculacion

                try {
                    url = new URL(cadena);

                    HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Accept", "application/json");
                    //Conectar
                    connection.connect();

                    //Enviar los parametros por el objeto JSON
                    JSONObject parametros = new JSONObject();
                    parametros.put("Usuario", params[2]);
                    parametros.put("NombreUs", params[3]);
                    parametros.put("Correo", params[4]);
                    parametros.put("Contraseña", params[5]);
                    parametros.put("Ciudad", params[6]);
                    parametros.put("Vinculado", params[7]);
                    parametros.put("token", params[8]);
                    parametros.put("bdEmp", params[9]);

                    OutputStream os = connection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(parametros.toString());
                    writer.flush();
                    writer.close();

                    int statusCode = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        String line;
                        while ((line = reader.readLine()) != null) {

                            result.append(line);        //Paso toda la entrada al StringBuilder
                        }

                        //Creo un objeto JSONObject para poder acceder a los datos
                        JSONObject respuestaJSON = new JSONObject(result.toString());   //Creo un JSONObject a partir del StringBuilder pasado a cadena

                        //Accedo al vector "conjunto" de JSONObjects
                        JSONArray info = respuestaJSON.getJSONArray("insertar");  //A partir de la etiqueta obtengo el vector

                        for (int i = 0; i < info.length(); i++) {
                            // Same as mode 4: only the last entry's Resultado and ID are kept.
                            resultado= info.getJSONObject(i).getString("Resultado");
                            id=info.getJSONObject(i).getString("ID");
                        }

                        aux=9;
                    }
                }catch (JSONException | IOException e){
                    e.printStackTrace();
                }

            } else {
                return null;
            }

            return resultado;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }

        private void aplicar(ArrayList<String> nombresDestino, ArrayList<String> idsDestino) {
            nombresDestino.clear();
            nombresDestino.addAll(nombres);
            idsDestino.clear();
            idsDestino.addAll(ids);
        }

        @Override
        protected void onPostExecute(String s) {

            // The lists shown by the adapters are only changed here, on the UI thread.
            if (aux == 1 || aux == 5) {
                aplicar(listaPaises, listaIdsPaises);
            } else if (aux == 2 || aux == 6) {
                aplicar(listaEstados, listaIdsEstados);
            } else if (aux == 3 || aux == 7 || aux == 8) {
                aplicar(listaCiudad, listaIdsCiudad);
            }

            // aux stays 0 when the mode is unknown, the response is not HTTP 200, or an
            // IOException or JSONException is thrown (except the city case above). All of those
            // fall to default, which still dismisses the progress dialog. A failed insert (modes 4
            // and 8) therefore closes the dialog without any toast.
            switch (aux) {
                // Plain list loads and the city fallback (8) only refresh the adapters; they chain
                // no further request.
                case 1:
                case 2:
                case 3:
                case 8:
                    adaptadorCiudad.notifyDataSetChanged();
                    adaptadorEstados.notifyDataSetChanged();
                    adaptadorPais.notifyDataSetChanged();

                    DialogUtils.dismissProgressDialog(activity);

                    break;
                // The server's Resultado text is shown to the user as-is.
                case 4:
                case 9:
                    DialogUtils.dismissProgressDialog(activity);

                    Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();

                    break;
                // The initial load cascades: countries (5) request the states of the first country
                // (6), which request the cities of the first state (7). get(0) needs the filtered
                // country list to hold at least one entry when this runs.
                case 5:

                    adaptadorCiudad.notifyDataSetChanged();
                    adaptadorEstados.notifyDataSetChanged();
                    adaptadorPais.notifyDataSetChanged();

                    ObtenerWebService hiloEst = new ObtenerWebService();
                    // Uses index 0 of listaIdsPaises, which lines up with the spinner's first item
                    // only while names and ids are added in the same order.
                    hiloEst.execute(GET_Estado+"?id_pais="+listaIdsPaises.get(0),"6");

                    break;
                case 6:

                    adaptadorCiudad.notifyDataSetChanged();
                    adaptadorEstados.notifyDataSetChanged();
                    adaptadorPais.notifyDataSetChanged();

                    ObtenerWebService hiloCiudad = new ObtenerWebService();
                    // Same cascade step for cities, keyed by the first state id. Requires
                    // listaIdsEstados to be non-empty here.
                    hiloCiudad.execute(GET_Ciudad+"?id_estado="+listaIdsEstados.get(0),"7");

                    break;
                // All three adapters are refreshed; this also covers a successful city load (7).
                default:
                    DialogUtils.dismissProgressDialog(activity);
                    adaptadorCiudad.notifyDataSetChanged();
                    adaptadorEstados.notifyDataSetChanged();
                    adaptadorPais.notifyDataSetChanged();
                    break;
            }

        }
    }

}
