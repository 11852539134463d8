/*
 * Lets the user save the current quote cart to a remote service: when the view is created it
 * downloads the client list into a spinner, and the save button posts a quote header and then
 * every cart line. Each request runs in an AsyncTask whose doInBackground records an outcome code
 * in the shared field aux, and onPostExecute switches on that code to update the views or start
 * the next request. The header request (code 5) must finish first because its reply sets folio,
 * which each item request (code 6) sends. bandera collects item failures across that loop and is
 * cleared once reported. The cart, the client lists and the total text are static fields of the
 * other quote fragments.
 */
package com.selnebex.adminpos.ApartadoTienda.Cotizaciones;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.DialogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Guardar extends Fragment {
    private Spinner clientesSpinner;
    private Button guardar;
    private TextView asunto;

    /**
     * Quote identifier taken from the header reply and sent with every item request, so it only
     * holds a current value after a code 5 request succeeds.
     */
    private String folio;

    private Activity activity;

    /**
     * Set by the item loop when any request fails or returns a non-OK ID; read and cleared in the
     * case 5 branch of onPostExecute.
     */
    private boolean bandera = false;
    /**
     * Outcome code written in doInBackground and read in onPostExecute: 3 means clients loaded,
     * 404 no clients, 4 header saved, 5 items sent; a failed header request leaves 0, which falls
     * to the default branch.
     */
    private int aux = 0;

    private ArrayAdapter<String> adaptadorclientes;

    /**
     * The client list is fetched by GET with basedatos added as a query parameter; the other two
     * endpoints receive JSON bodies.
     */
    private final String clientes = "https://www.tienda-ejemplo.example/wbs/clientes_cotizaciones.php";
    private final String crearCotizacion = "https://www.tienda-ejemplo.example/wbs/crearCotizacion.php";
    private final String cotizacionDetalles = "https://www.tienda-ejemplo.example/wbs/crearCotizacion_Detalles.php";

    private final String usuario;
    private final String basedatos;

    /**
     * Both values are only passed through to the web requests.
     */
    public Fragment_Guardar(String usuario, String basedatos) {
        this.usuario = usuario;
        this.basedatos = basedatos;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fragment__guardar, container, false);
        activity = getActivity();

        clientesSpinner = view.findViewById(R.id.spinnerClientes_guardar);
        guardar = view.findViewById(R.id.guardar_guardar);
        asunto = view.findViewById(R.id.asunto_guardar);

        guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank subject or an empty cart blocks saving and shows a toast instead.
                String asunt = asunto.getText().toString().trim();
                if (!asunt.isEmpty() && !Fragment_Catalogo.carrito.isEmpty()) {
                    int posicion = clientesSpinner.getSelectedItemPosition();
                    // Client IDs are built in the same order as the spinner labels, so one
                    // position indexes both; position 0 is the "general" entry with ID "0", and an
                    // out-of-range position such as -1 for an empty spinner also falls back to
                    // "0".
                    String cliente = posicion >= 0 && posicion < Fragment_Catalogo.clientesID.size() ? Fragment_Catalogo.clientesID.get(posicion) : "0";
                    // Strips the currency sign and thousands separators from the displayed total,
                    // so "$1,250.50" becomes "1250.50".
                    String importe = Fragment_Cotizacion.textoTotal.getText().toString().trim().replace("$", "").replace(",", "");

                    // The dialog stays open through the header and item requests and is closed in
                    // the case 5 or default branch of onPostExecute.
                    DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
                    // The arguments after the code become strings[2] to strings[7] in
                    // doInBackground, in that order; "0" is sent as the cotizacion field.
                    new ObtenerWebService().execute(crearCotizacion, "5", "0", cliente, importe, usuario, asunt, basedatos);
                    new Activity_Cotizaciones().finalizar();
                } else {
                    Toast.makeText(getContext(), "Faltan campos por llenar", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Starts the client download as soon as the view exists; the spinner stays empty until the
        // case 3 branch attaches the adapter.
        traerDatos();

        return view;
    }

    public void traerDatos() {
        new ObtenerWebService().execute(clientes + "?basedatos=" + basedatos, "4");
    }

    /**
     * One task type serves all three requests; doInBackground and onPostExecute pass their outcome
     * through the fragment's fields, and the String result is only shown as toast text in the
     * default branch.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        // strings[1] selects the request: 4 = load clients, 5 = create quote header, 6 = send quote items
        @Override
        protected String doInBackground(String... strings) {
            // strings[0] is always the full URL; further arguments are only read for code 5.
            String cadena = strings[0];


            URL url;
            HttpURLConnection conection;
            if (Integer.parseInt(strings[1]) == 4) {
                try {
                    url = new URL(cadena);
                    conection = (HttpURLConnection) url.openConnection();
                    conection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int respuesta = conection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    // A non-200 reply leaves aux at its earlier value and still returns "", so
                    // onPostExecute acts on that earlier code.
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(conection.getInputStream());

                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        JSONObject respuestaJSON = new JSONObject(result.toString());

                        String resultJSON = respuestaJSON.getString("Clientes");

                        // A JSON null under "Clientes" reads as the text "null" through getString;
                        // it is reported as code 404 and both lists are left unchanged.
                        if (resultJSON.equals("null")) {
                            aux = 404;
                            return null;
                        } else {
                            JSONArray clientesJSON = respuestaJSON.getJSONArray("Clientes");

                            // Both lists are cleared and refilled together so their indexes stay
                            // aligned with each other and with the spinner.
                            Fragment_Catalogo.clientesID.clear();
                            Fragment_Catalogo.clientesDescripcion.clear();

                            // Default entry for quotes without a specific client
                            Fragment_Catalogo.clientesID.add("0");
                            Fragment_Catalogo.clientesDescripcion.add("general");

                            for (int i = 0; i < clientesJSON.length(); i++) {
                                Fragment_Catalogo.clientesID.add(clientesJSON.getJSONObject(i).getString("ID"));
                                Fragment_Catalogo.clientesDescripcion.add(clientesJSON.getJSONObject(i).getString("Alias"));
                            }

                            // The adapter is only built here; it is attached in the case 3 branch
                            // because onPostExecute runs on the UI thread, where views may be
                            // changed.
                            adaptadorclientes = new ArrayAdapter<String>(getContext(), R.layout.spinner_new_adap, Fragment_Catalogo.clientesDescripcion);

                            aux = 3;

                        }
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (Integer.parseInt(strings[1]) == 5) {
                // Reset first so that any failure below leaves 0 and the default branch closes the
                // progress dialog.
                aux = 0;
                try {
                    url = new URL(cadena);
                    conection = (HttpURLConnection) url.openConnection();

                    conection.setDoInput(true);
                    conection.setDoOutput(true);
                    conection.setUseCaches(false);
                    conection.setRequestProperty("Content-Type", "application/json");
                    conection.setRequestProperty("Accept", "application/json");
                    conection.connect();

                    JSONObject parametrosJSON = new JSONObject();
                    parametrosJSON.put("cotizacion", strings[2]);
                    parametrosJSON.put("cliente", strings[3]);
                    parametrosJSON.put("importe", strings[4]);
                    parametrosJSON.put("usuario", strings[5]);
                    parametrosJSON.put("asunto", strings[6]);
                    parametrosJSON.put("basedatos", strings[7]);

                    // With doOutput set, writing this body makes HttpURLConnection send the
                    // request as a POST.
                    OutputStream outputStream = conection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
                    writer.write(parametrosJSON.toString());
                    writer.flush();
                    writer.close();

                    int respuesta = conection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(conection.getInputStream());

                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        JSONObject respuestaJSON = new JSONObject(result.toString());

                        JSONArray cotizacionresultadosJSON = respuestaJSON.getJSONArray("Cotizacion");

                        // If the reply holds several entries the last "Mensaje" wins; an empty
                        // array leaves folio as it was from an earlier save.
                        for (int j = 0; j < cotizacionresultadosJSON.length(); j++) {
                            folio = cotizacionresultadosJSON.getJSONObject(j).getString("Mensaje");
                        }

                        // Code 4 makes onPostExecute start the item request, which is why the
                        // items are only sent after folio is set.
                        aux = 4;
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (Integer.parseInt(strings[1]) == 6) {
                // One connection per cart line, in cart order; a failure on one line is recorded
                // in bandera and the loop goes on with the next line.
                for (int k = 0; k < Fragment_Catalogo.carrito.size(); k++) {
                    try {
                        url = new URL(cadena);
                        conection = (HttpURLConnection) url.openConnection();

                        conection.setDoInput(true);
                        conection.setDoOutput(true);
                        conection.setUseCaches(false);
                        conection.setRequestProperty("Content-Type", "application/json");
                        conection.setRequestProperty("Accept", "application/json");
                        conection.connect();

                        JSONObject parametrosJSON = new JSONObject();
                        parametrosJSON.put("cotizacion", folio);
                        parametrosJSON.put("cantidad", Fragment_Catalogo.carrito.get(k).getCantidad());
                        parametrosJSON.put("producto", Fragment_Catalogo.carrito.get(k).getID());
                        // Thousands separators are removed from each price, so "1,200.00" is sent
                        // as "1200.00".
                        parametrosJSON.put("importe", Fragment_Catalogo.carrito.get(k).getPrecio().replace(",", ""));
                        parametrosJSON.put("descripcion", Fragment_Catalogo.carrito.get(k).getTitle());
                        parametrosJSON.put("basedatos", basedatos);

                        OutputStream outputStream = conection.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
                        writer.write(parametrosJSON.toString());
                        writer.flush();
                        writer.close();

                        int respuesta = conection.getResponseCode();
                        StringBuilder result = new StringBuilder();

                        if (respuesta == HttpURLConnection.HTTP_OK) {
                            InputStream in = new BufferedInputStream(conection.getInputStream());

                            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                            String line;
                            while ((line = reader.readLine()) != null) {
                                result.append(line);
                            }
                            JSONObject respuestaJSON = new JSONObject(result.toString());

                            // A reply without "estado" throws JSONException, which also sets
                            // bandera; the value read here is then overwritten by each entry's ID.
                            String resultJSON = respuestaJSON.getString("estado");
                            JSONArray salida = respuestaJSON.getJSONArray("Cotizacion");

                            for (int j = 0; j < salida.length(); j++) {
                                resultJSON = salida.getJSONObject(j).getString("ID");

                                // Any entry whose "ID" is not "OK" marks the save as partial. A
                                // failed request does the same.
                                if (!resultJSON.equals("OK")) {
                                    bandera = true;
                                }
                            }
                        } else {
                            bandera = true;
                        }

                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        bandera = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                        bandera = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        bandera = true;
                    }
                }

                // Set after the loop whatever the outcome; success or failure is carried only by
                // bandera.
                aux = 5;
            } else {
                return null;
            }
            return "";
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread after doInBackground, so every branch may touch views and
            // start the next task.
            switch (aux) {
                case 1:
                    new ObtenerWebService().execute(clientes + "?basedatos=" + basedatos, "4");
                    break;
                case 3:
                    clientesSpinner.setAdapter(adaptadorclientes);
                    break;
                case 4:
                    // Second stage of the save: sends every cart line under the folio just
                    // received.
                    new ObtenerWebService().execute(cotizacionDetalles, "6");
                    break;
                case 5:
                    DialogUtils.dismissProgressDialog(activity);
                    // Any item failure keeps the cart so the user can retry; otherwise the cart,
                    // its list, the total and the subject are cleared.
                    if (bandera == true) {
                        Toast.makeText(getContext(), "No se insertaron todos los productos", Toast.LENGTH_SHORT).show();
                    } else {
                        Fragment_Cotizacion.listaCarrito.setAdapter(null);
                        Fragment_Cotizacion.carrito.clear();

                        Fragment_Cotizacion.textoCarrito.setText("No tiene articulos en la cotizacion ☹");
                        // Resetting to "$0" keeps the total in the format the save button strips
                        // and sends as importe.
                        Fragment_Cotizacion.textoTotal.setText("$0");
                        asunto.setText("");
                        Toast.makeText(getContext(), "Cotizacion registrada", Toast.LENGTH_SHORT).show();
                    }
                    // Cleared after reporting so the next save does not start with a stale
                    // failure.
                    bandera = false;
                    break;
                case 404:
                    Toast.makeText(getContext(), "Usted no tiene clientes", Toast.LENGTH_LONG).show();
                    break;
                default:
                    // Reached when the header request fails and leaves aux at 0; it closes the
                    // dialog opened by the save button and shows the task result as text.
                    DialogUtils.dismissProgressDialog(activity);
                    Toast.makeText(getContext(), s, Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }
    }

}
