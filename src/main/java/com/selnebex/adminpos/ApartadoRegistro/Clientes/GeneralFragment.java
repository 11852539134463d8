/*
 * Shows a client's general-data form and fills its spinners from JSON web services. onCreateView
 * binds the views to static fields, then starts ObtenerWebService tasks for types (mode 1),
 * company types (mode 2) and countries (mode 5). Each task fetches and parses in doInBackground,
 * then applies its adapter in onPostExecute, in the case chosen by aux. The country result chains
 * a states request (mode 6), and the states result chains a cities request (mode 7); the country
 * and state spinners' listeners repeat those requests for the chosen item. When
 * Clientes_Completo.Arrayllenar holds a stored client, each loaded spinner is preselected from it,
 * and llenardatos copies its text fields into the form.
 */
package com.selnebex.adminpos.ApartadoRegistro.Clientes;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.selnebex.adminpos.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views and most lists are static, so the static llenardatos and other classes reach the form of
 * the most recently created view; every onCreateView call reassigns the view fields.
 */
public class GeneralFragment extends Fragment {
    private Activity activity;
    public static Spinner spinnerPais,spinnerEstado,spinnerCiudad,spinnerTipoEmpresa,spinnerTipo;
    public static EditText edtFolio, edtAlias, edtNombre,edtRepresentante,edtTelefono,edtCalle,edtEntreCalles,edtNumE,edtNumI,edtReferencia,edtColonia,edtLocalidad,edtCodigoP,edtCorreo;
    public static CheckBox checkBoxActivo;
    /**
     * Service IDs for spinnerTipoEmpresa and spinnerTipo, appended in the same order as the
     * displayed descriptions so that spinner position i corresponds to ID i.
     */
    public static ArrayList<String> tipo_empresa_array = new ArrayList<>();
    public static ArrayList<String> tipo_array = new ArrayList<>();

    /**
     * Filled only by mode 3, with one ID per state plus a trailing "0" for the unassigned entry.
     */
    public static ArrayList<String> estado_array = new ArrayList<>();

    /**
     * IDs parallel to listaPaises and listaEstados: the country and state listeners read the ID at
     * the selected spinner position.
     */
    public static ArrayList<String> listaIdsPaises = new ArrayList<>();
    public static ArrayList<String> listaIdsEstados = new ArrayList<>();
    /**
     * City IDs parallel to listaCiudad, read by the city listener; left empty when the cities
     * response cannot be parsed.
     */
    private final ArrayList<String> listaIdsCiudad = new ArrayList<>();
    /**
     * Display names for the country, state and city spinners; the state and city adapters wrap
     * these lists themselves, so onPostExecute refills them in place rather than replacing them.
     */
    public static ArrayList<String> listaPaises = new ArrayList<>();
    public static ArrayList<String> listaEstados = new ArrayList<>();
    public static ArrayList<String> listaCiudad = new ArrayList<>();


    /**
     * IDs of the current country, state and city selections, written by the spinner listeners; an
     * empty string means nothing selected yet, or a city entry with no ID.
     */
    public static String guardarIDpais = "";
    public static String guardarIDestado = "";
    public static String guardarIDciudad = "";

    private final String GET_Estado = "https://www.tienda-servicio.example/wbs/obtener_estado_nombre.php";
    private final String GET_Ciudad = "https://www.tienda-servicio.example/wbs/obtener_ciudad_nombre.php";



    /**
     * Copies a stored client from Clientes_Completo.Arrayllenar into the form by fixed index (0
     * folio, 1 alias, 3 company type ID, 4 active flag, 5 type ID, then contact and address
     * fields). It needs onCreateView to have bound the static views, and Arrayllenar must hold at
     * least 20 entries because index 19 is read. The spinner selections only take effect if the
     * type lists are already loaded; otherwise onPostExecute cases 1 and 2 repeat the same
     * matching when the data arrives.
     */
    public static void llenardatos(){
        edtFolio.setText(Clientes_Completo.Arrayllenar.get(0));
        edtAlias.setText(Clientes_Completo.Arrayllenar.get(1));

        String empret = Clientes_Completo.Arrayllenar.get(3).trim();
        // Finds the first position whose ID equals the stored company type, with both sides
        // trimmed: for IDs ["3","7"] and a stored " 7", position 1 is selected. Setting i past the
        // size ends the loop at that first match.
        for (int i = 0; i < tipo_empresa_array.size(); i++) {

            tipo_empresa_array.get(i).trim();
            if (empret.equals(tipo_empresa_array.get(i).trim())) {
                spinnerTipoEmpresa.setSelection(i);
                i = tipo_empresa_array.size() + 1;
            }
        }
        String activot = Clientes_Completo.Arrayllenar.get(4);
        // Only the exact string "1" checks the box; any other value, such as "true" or " 1",
        // leaves it unchecked.
        if (activot.equals("1")) {
            checkBoxActivo.setChecked(true);
        }else{
            checkBoxActivo.setChecked(false);
        }
        //tipo_array
        String tipov = Clientes_Completo.Arrayllenar.get(5).trim();
        // Same first-match search as for the company type, over the type IDs, whose last entry "0"
        // is the unassigned option.
        for (int i = 0; i < tipo_array.size(); i++) {
            if (tipov.equals(tipo_array.get(i).trim())) {
                spinnerTipo.setSelection(i);
                i = tipo_array.size() + 1;
            }
        }
        edtRepresentante.setText(Clientes_Completo.Arrayllenar.get(6));
        edtTelefono.setText(Clientes_Completo.Arrayllenar.get(7));

        edtCalle.setText(Clientes_Completo.Arrayllenar.get(9));
        edtEntreCalles.setText(Clientes_Completo.Arrayllenar.get(10));
        // Index 11 goes to the interior number and 12 to the exterior one; indices 8 and 13 are
        // skipped, so each index here must match the layout of Arrayllenar.
        edtNumI.setText(Clientes_Completo.Arrayllenar.get(11));
        edtNumE.setText(Clientes_Completo.Arrayllenar.get(12));
        edtReferencia.setText(Clientes_Completo.Arrayllenar.get(14));
        edtColonia.setText(Clientes_Completo.Arrayllenar.get(15));
        edtLocalidad.setText(Clientes_Completo.Arrayllenar.get(16));
        String estadosql = Clientes_Completo.Arrayllenar.get(19).trim();
    }

    public GeneralFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View vista = inflater.inflate(R.layout.fragment_general, container, false);
        // Kept for the tasks, which build their adapters from this context on the background
        // thread.
        activity = getActivity();

        edtFolio = vista.findViewById(R.id.edtFolio_General);
        edtAlias = vista.findViewById(R.id.edtAlias);
        edtNombre = vista.findViewById(R.id.edtNombre);
        checkBoxActivo = vista.findViewById(R.id.checkBoxActivo);
        spinnerTipoEmpresa = vista.findViewById(R.id.spinnerTipoEmpresa);
        edtRepresentante = vista.findViewById(R.id.edtRepresentante);
        edtTelefono = vista.findViewById(R.id.edtTelefono);
        edtCalle = vista.findViewById(R.id.edtCalle);
        edtEntreCalles = vista.findViewById(R.id.edtEntreCalles);
        edtNumE = vista.findViewById(R.id.edtNumE);
        edtNumI = vista.findViewById(R.id.edtNumI);
        edtReferencia = vista.findViewById(R.id.edtReferencia);
        edtColonia = vista.findViewById(R.id.edtColonia);
        edtLocalidad = vista.findViewById(R.id.edtLocalidad);
        spinnerTipo = vista.findViewById(R.id.spinnerTipo);
        spinnerCiudad = vista.findViewById(R.id.spinnerCiudad);
        spinnerEstado = vista.findViewById(R.id.spinnerEstado);
        spinnerPais = vista.findViewById(R.id.spinnerPais);


        // The folio starts from Clientes_Completo.empre; llenardatos overwrites it with
        // Arrayllenar index 0 when called.
        edtFolio.setText(Clientes_Completo.empre);

        //Lanzamos la peticion del web service al abrir el fragmento será el 1
        new ObtenerWebService().execute("https://www.tienda-servicio.example/wbs/select_tipo.php", "1");
        // Each request passes its URL and a mode string; the mode picks the branch in
        // doInBackground and, through aux, the case run in onPostExecute.
        new ObtenerWebService().execute("https://www.tienda-servicio.example/wbs/select_tipo_empresa.php", "2");
        spinnerPais.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Uses the ID at the same position as the chosen name, which relies on mode 5
                // adding names and IDs together.
                new ObtenerWebService().execute("https://www.tienda-servicio.example/wbs/obtener_estado_nombre.php?id_pais=" + listaIdsPaises.get(position), "6");
                guardarIDpais = listaIdsPaises.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {}

        });

        spinnerEstado.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Requests cities for the chosen state; the mode 7 result replaces both the city
                // names and the city IDs.
                new ObtenerWebService().execute("https://www.tienda-servicio.example/wbs/obtener_ciudad_nombre.php?id_estado=" + listaIdsEstados.get(position), "7");

                guardarIDestado = listaIdsEstados.get(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        spinnerCiudad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // After a cities response that could not be parsed, the spinner shows a lone "SIN
                // ASIGNAR" entry with no ID behind it, so the stored city ID is cleared instead of
                // indexing an empty list.
                if(!listaIdsCiudad.isEmpty() ){
                    guardarIDciudad = listaIdsCiudad.get(position);
                } else {
                    guardarIDciudad = "";
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {}

        });

        // Countries are requested last; their result starts the chain that loads states and then
        // cities.
        new ObtenerWebService().execute("https://www.tienda-servicio.example/wbs/obtener_pais.php", "5");

        return vista;
    }

    // ObtenerWebService Hace la llamada al web service
    public class ObtenerWebService extends AsyncTask<String,Void,String> {
        /**
         * Runs on a background thread, with params[0] as the URL and params[1] as the mode number.
         * Each mode branch sends a GET, reads the body only on HTTP 200, parses it, stores lists
         * and an adapter in this task's fields and sets aux to the mode. On a non-200 reply or an
         * exception (except mode 7's JSON fallback), aux keeps its default 0, which no case of
         * onPostExecute handles, so no spinner changes.
         */
        @Override
        protected String doInBackground(String... params) {
            String cadena = params[0];
            URL url = null; // Url de donde queremos obtener información
            String devuelve = "";
            // Integer.parseInt throws NumberFormatException for a non-numeric mode; every call
            // shown passes a numeric string.
            if (Integer.parseInt(params[1]) == 1) {
                //params[1] contiene un número N que se parsea a Integer
                //Para indicar que ingrese a la opción 1 del if
                try {
                    url = new URL(cadena);

                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) " +
                            "Ejemplo HTTP");
                    //para poder recibir el Json de un enlace
                    int respuesta = con.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    // getResponseCode sends the request and waits for the status; any other status
                    // skips parsing, leaving aux at 0.
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(con.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line;
                        // readLine drops the line breaks, so a multi-line JSON body is joined into
                        // one string, which JSONObject still parses.
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        //Parseamos el JSON
                        JSONObject respuestaJSON = new JSONObject(result.toString().trim());
                        // The body must be an object with a "Tipo" array whose entries carry "ID"
                        // and "Descripcion"; a missing key throws JSONException, which is only
                        // printed.
                        JSONArray resultJSON = respuestaJSON.getJSONArray("Tipo");

                        // Labels for this task's adapter, added in the same order as the IDs
                        // appended to tipo_array.
                        general = new ArrayList<>();
                        for (int i = 0; i < resultJSON.length(); ++i) {
                            tipo_array.add(resultJSON.getJSONObject(i).getString("ID"));
                            general.add(resultJSON.getJSONObject(i).getString("Descripcion"));
                        }
                        // An unassigned option with ID "0" is appended last: with two types from
                        // the service the spinner has three entries, and position 2 maps to "0".
                        tipo_array.add("0");
                        general.add("SIN ASIGNAR");
                        // Se llena nuestro objeto de colecciones conforme al segmento resultJSON
                        tipo_adap = new ArrayAdapter<>(activity, R.layout.spinner_new_adap, general);
                        devuelve = "";

                        aux = 1;

                    }
                } catch (MalformedURLException e) {
                    // Failures in any branch are only printed; aux stays 0 and onPostExecute does
                    // nothing.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (Integer.parseInt(params[1]) == 2) {
                try {
                    url = new URL(cadena);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) " +
                            "Ejemplo HTTP");
                    //para poder recibir el Json de un enlace
                    int respuesta = con.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(con.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        //Parseamos el JSON
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        // Unlike mode 1, the body is not trimmed and no unassigned entry is added,
                        // so every position maps to an ID from the service.
                        JSONArray resultJSON = respuestaJSON.getJSONArray("Tipo_Empresa");
                        general = new ArrayList<>();
                        for (int i = 0; i < resultJSON.length(); ++i) {
                            tipo_empresa_array.add(resultJSON.getJSONObject(i).getString("ID"));
                            general.add(resultJSON.getJSONObject(i).getString("Descripcion"));
                        }
                        // Se llena nuestro objeto de colecciones conforme al segmento resultJSON
                        tipo_empresa_adap = new ArrayAdapter<>(activity, R.layout.spinner_new_adap, general);
                        devuelve = "";
                        aux = 2;

                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (Integer.parseInt(params[1]) == 3) {
                try {
                    url = new URL(cadena);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) " +
                            "Ejemplo HTTP");
                    //para poder recibir el Json de un enlace
                    int respuesta = con.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(con.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        //Parseamos el JSON
                        JSONObject respuestaJSON = new JSONObject(result.toString());

                        // Reading the "estado" string first means a response without it fails with
                        // JSONException before any state is added.
                        String resultJSONN = respuestaJSON.getString("estado");
                        JSONArray resultJSON = respuestaJSON.getJSONArray("Estado");

                            general = new ArrayList<>();
                            for (int i = 0; i < resultJSON.length(); ++i) {
                                estado_array.add(resultJSON.getJSONObject(i).getString("ID"));
                                general.add(resultJSON.getJSONObject(i).getString("Descripcion"));
                            }
                            // As in mode 1, a trailing "0" / "SIN ASIGNAR" pair marks the
                            // unassigned state.
                            estado_array.add("0");
                            general.add("SIN ASIGNAR");
                            // Se llena nuestro objeto de colecciones conforme al segmento resultJSON
                            estado_adap = new ArrayAdapter<>(activity, R.layout.spinner_new_adap, general);
                            devuelve = "";
                            aux = 3;

                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (Integer.parseInt(params[1]) == 5) {
                try {
                    url = new URL(cadena);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) " +
                            "Ejemplo HTTP");
                    //para poder recibir el Json de un enlace
                    int respuesta = con.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(con.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        //Parseamos el JSON
                        JSONObject respuestaJSON = new JSONObject(result.toString());

                        JSONArray resultJSON = respuestaJSON.getJSONArray("Paises");

                        // Both country lists are cleared before refilling, so a repeated load
                        // replaces the entries rather than stacking them.
                        listaPaises.clear();
                        listaIdsPaises.clear();

                        for (int i = 0; i < resultJSON.length(); ++i) {
                            // Entries whose ID is "0" are dropped from both lists together, which
                            // keeps names and IDs at the same positions.
                            if(!"0".equals(resultJSON.getJSONObject(i).getString("ID"))){
                                listaIdsPaises.add(resultJSON.getJSONObject(i).getString("ID"));
                                listaPaises.add(resultJSON.getJSONObject(i).getString("NombrePais"));
                            }


                        }
                        // The adapter wraps listaPaises, so it shows whatever that list holds when
                        // the spinner draws.
                        adaptador2 = new ArrayAdapter<>(activity, R.layout.spinner_new_adap, listaPaises);
                        devuelve = "";
                        aux = 5;

                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (Integer.parseInt(params[1]) == 6) {
                try {
                    url = new URL(cadena);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) " +
                            "Ejemplo HTTP");
                    //para poder recibir el Json de un enlace
                    int respuesta = con.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(con.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        //Parseamos el JSON
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        // States come from an "Estados" array whose entries carry "ID" and
                        // "Nombre".
                        JSONArray resultJSON = respuestaJSON.getJSONArray("Estados");

                        // The states are collected here and copied into both cleared lists on the
                        // UI thread, which keeps spinner positions in line with the current
                        // country's states.
                        general = new ArrayList<>();
                        idsGeneral = new ArrayList<>();

                        for (int i = 0; i < resultJSON.length(); ++i) {
                            idsGeneral.add(resultJSON.getJSONObject(i).getString("ID"));
                            general.add(resultJSON.getJSONObject(i).getString("Nombre"));

                        }
                        // Built on listaEstados, which still holds the previous country's states
                        // until onPostExecute replaces its contents.
                        adaptador = new ArrayAdapter<>(activity, R.layout.spinner_new_adap, listaEstados);
                        devuelve = "";
                        aux = 6;

                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (Integer.parseInt(params[1]) == 7) {
                try {
                    url = new URL(cadena);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) " +
                            "Ejemplo HTTP");
                    //para poder recibir el Json de un enlace
                    int respuesta = con.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(con.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        //Parseamos el JSON
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        // Cities come from a "Ciudad" array of "ID"/"Nombre" entries.
                        JSONArray resultJSON = respuestaJSON.getJSONArray("Ciudad");

                        // Collected here and copied into both lists on the UI thread, as for
                        // the states.
                        general = new ArrayList<>();
                        idsGeneral = new ArrayList<>();

                        for (int i = 0; i < resultJSON.length(); ++i) {
                            idsGeneral.add(resultJSON.getJSONObject(i).getString("ID"));
                            general.add(resultJSON.getJSONObject(i).getString("Nombre"));

                        }
                        // Wraps listaCiudad, which onPostExecute case 7 refills.
                        adaptador3 = new ArrayAdapter<>(activity, R.layout.spinner_new_adap, listaCiudad);
                        devuelve = "";
                        aux = 7;

                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    // When the body cannot be parsed, for example with no "Ciudad" key, the city
                    // spinner is still reset to one "SIN ASIGNAR" label and no IDs. The city
                    // listener maps that to an empty guardarIDciudad.
                    general = new ArrayList<>();
                    idsGeneral = new ArrayList<>();
                    general.add("SIN ASIGNAR");
                    adaptador3 = new ArrayAdapter<>(activity, R.layout.spinner_new_adap, listaCiudad);
                    devuelve = "";
                    aux = 7;
                    e.printStackTrace();
                }
            } else {
                // Modes other than 1, 2, 3, 5, 6 and 7 do nothing; aux stays 0, so onPostExecute
                // changes no spinner.
                return null;
            }
            // Se retorna al onPostExecute
            return devuelve;
        }
        /**
         * Per-task results passed from doInBackground to onPostExecute; every execute call shown
         * uses a new task, so these fields hold data for one request only.
         */
        ArrayAdapter<String> adaptador;
        ArrayAdapter<String> adaptador2;
        ArrayAdapter<String> adaptador3;
        ArrayAdapter<String> formap_adap;
        /**
         * Mode of the branch that finished, or 0 when none did; it selects the onPostExecute case.
         */
        int aux;
        ArrayAdapter<String> estado_adap;
        ArrayAdapter<String> tipo_adap;
        ArrayAdapter<String> tipo_empresa_adap;
        ArrayAdapter<String> residencia_adap;
        /**
         * Labels and IDs collected by the background branch; in modes 6 and 7, onPostExecute
         * copies them into the shared lists on the UI thread.
         */
        ArrayList<String> general;
        ArrayList<String> idsGeneral;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Runs on the UI thread after doInBackground, where setting adapters and selections is
         * allowed. The returned string is not used; aux decides the work.
         */
        @Override
        protected void onPostExecute(String cadena) {
            switch (aux) {
                case 1:
                    spinnerTipo.setAdapter(tipo_adap);

                    // An empty Arrayllenar means no stored client, so nothing is preselected;
                    // otherwise the stored type ID at index 5 selects its first matching position.
                    if (!Clientes_Completo.Arrayllenar.isEmpty()) {
                        String tipov = Clientes_Completo.Arrayllenar.get(5).trim();
                        for (int i = 0; i < tipo_array.size(); i++) {

                            if (tipov.equals(tipo_array.get(i).trim())) {
                                spinnerTipo.setSelection(i);
                                i = tipo_array.size() + 1;
                            }
                        }
                    }

                    break;
                case 2:
                    spinnerTipoEmpresa.setAdapter(tipo_empresa_adap);

                    // Same preselection for the company type, using the ID stored at index 3.
                    if (!Clientes_Completo.Arrayllenar.isEmpty()) {
                        String empret = Clientes_Completo.Arrayllenar.get(3).trim();
                        for (int i = 0; i < tipo_empresa_array.size(); i++) {

                            if (empret.equals(tipo_empresa_array.get(i).trim())) {
                                spinnerTipoEmpresa.setSelection(i);
                                i = tipo_empresa_array.size() + 1;
                            }
                        }
                    }
                    break;
                case 5:
                    spinnerPais.setAdapter(adaptador2);
                    if (!Clientes_Completo.Arrayllenar.isEmpty()) {
                        // Countries are matched by name from index 18, not by ID, against the
                        // names kept by mode 5.
                        String countrysql = Clientes_Completo.Arrayllenar.get(18).trim();
                        for (int i = 0; i < listaPaises.size(); i++) {
                            if (countrysql.equals(listaPaises.get(i).trim())) {
                                spinnerPais.setSelection(i);
                                i = listaPaises.size() + 1;
                            }
                        }
                    }

                    // Starts the states request with the first country's ID, whatever was selected
                    // above; the country listener sends its own request for the selected country
                    // when it fires.
                    new ObtenerWebService().execute("https://www.tienda-servicio.example/wbs/obtener_estado_nombre.php?id_pais=" + listaIdsPaises.get(0), "6");

                    break;
                case 6:
                    // Clearing before addAll replaces the previous country's states, and the
                    // adapter set next already wraps listaEstados.
                    listaEstados.clear();
                    listaEstados.addAll(general);
                    listaIdsEstados.clear();
                    listaIdsEstados.addAll(idsGeneral);
                    spinnerEstado.setAdapter(adaptador);
                    if (!Clientes_Completo.Arrayllenar.isEmpty()) {
                        // States are matched by name, taken from index 19.
                        String estadosql = Clientes_Completo.Arrayllenar.get(19).trim();
                        for (int i = 0; i < listaEstados.size(); i++) {
                            if (estadosql.equals(listaEstados.get(i).trim())) {
                                spinnerEstado.setSelection(i);
                                i = listaEstados.size() + 1;
                            }
                        }
                    }

                    // Cities are requested only when the country has at least one state, using the
                    // first state's ID.
                    if (!listaIdsEstados.isEmpty()) {
                        new ObtenerWebService().execute("https://www.tienda-servicio.example/wbs/obtener_ciudad_nombre.php?id_estado=" + listaIdsEstados.get(0), "7");
                    }

                    break;
                case 7:
                    // After the parse fallback, listaCiudad becomes ["SIN ASIGNAR"] and
                    // listaIdsCiudad stays empty.
                    listaCiudad.clear();
                    listaCiudad.addAll(general);
                    listaIdsCiudad.clear();
                    listaIdsCiudad.addAll(idsGeneral);
                    spinnerCiudad.setAdapter(adaptador3);
                    if (!Clientes_Completo.Arrayllenar.isEmpty()) {
                        // Cities are matched by name, taken from index 17.
                        String ciudadsql = Clientes_Completo.Arrayllenar.get(17).trim();

                        for (int i = 0; i < listaCiudad.size(); i++) {
                            if (ciudadsql.equals(listaCiudad.get(i).trim())) {
                                spinnerCiudad.setSelection(i);
                                i = listaCiudad.size() + 1;
                            }
                        }
                    }

                    break;
            }

        }

        /**
         * A cancelled task skips onPostExecute, so its spinner is not updated.
         */
        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }
    }
}
