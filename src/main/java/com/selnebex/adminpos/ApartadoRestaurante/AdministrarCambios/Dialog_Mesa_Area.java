/*
 * Moves an open order from its current table to a free table chosen by area. Opening the dialog
 * calls cargarBMM; while the area lists are empty, its response starts ObtenerWebService, which
 * fills the parallel idareas and nombAreas lists and the spinner adapter in the background.
 * Choosing an area or pulling to refresh calls cargarBMM again; with areas loaded, that leads to
 * mesasLibres, which lists the free tables of the selected area. Tapping a table records its id
 * and name, and confirming with Aceptar sends the old and new ids through CambiarMesa, which
 * closes the dialog when the server answers OK.
 */
package com.selnebex.adminpos.ApartadoRestaurante.AdministrarCambios;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.ApartadoRestaurante.ComandaBuffet.Fragment_Pedidos_bufete;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.AdaptadorMesasComandasImpresiones;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Mesas;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.FlexboxManagerProvider;
import com.selnebex.adminpos.Utils.VolleySingleton;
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dialog_Mesa_Area extends AppCompatDialogFragment implements AdaptadorMesasComandasImpresiones.mesasListener, AdaptadorMesasComandasImpresiones.mesasonclick {
    private RecyclerView lista;
    /**
     * Area ids and area names are parallel lists filled together, so a spinner position indexes
     * both. An empty idareas is also how cargarBMM decides that the areas still have to be loaded.
     */
    private final ArrayList<String> idareas = new ArrayList<String>();
    private final ArrayList<String> nombAreas = new ArrayList<String>();
    /**
     * Tables of the selected area; cleared before each mesasLibres call and shared with the
     * adapter built over it.
     */
    private final ArrayList<Mesas> mesas = new ArrayList<Mesas>();
    private AdaptadorMesasComandasImpresiones adaptador;
    /**
     * Address passed to ObtenerWebService as its first parameter when loading areas.
     */
    private final String consultarAreas = "https://www.servidor-pos.example/wbs/ObtenerAreas.php";
    private ArrayAdapter<String> adapterspinner;
    private Spinner spin;
    private Activity activity;
    /**
     * Last area-loading task started; a new one is created for each load because an AsyncTask
     * instance can run only once.
     */
    private ObtenerWebService hiloconexion;
    private final String areaSeleccionada;
    /**
     * Name and id of the table last tapped in the list; both are reset to empty whenever another
     * area is selected.
     */
    private String nomMesaSelect = "";
    private final String nomMesero;
    private final String nomMesa;
    /**
     * Id of the table the order is moved away from, sent as vieja in CambiarMesa.
     */
    private final String id_2;
    private String idNuevo = "";
    private final String basedatos;
    private SwipeRefreshLayout refresh;

    public Dialog_Mesa_Area(String nomMesero, String nomMesa, String id_2, String areaSeleccionada, String basedatos) {
        this.nomMesero = nomMesero;
        this.nomMesa = nomMesa;
        this.id_2 = id_2;
        this.areaSeleccionada = areaSeleccionada;
        this.basedatos = basedatos;
    }

    /** The system recreates the dialog through this constructor, without its data: onCreate closes it. */
    public Dialog_Mesa_Area() {
        this(null, null, null, null, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogUtils.cerrarSiRecreado(this, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder constructor = new AlertDialog.Builder(getActivity());
        activity = getActivity();
        LayoutInflater inflater = activity.getLayoutInflater();
        View v = inflater.inflate(R.layout.dialogfragment_cambio_mesa_area, null);
        constructor.setView(v);
        constructor.setTitle("");
        AlertDialog dialog = constructor.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button aceptar = v.findViewById(R.id.Btn_Aceptar);
        Button cancelar = v.findViewById(R.id.Btn_Cancelar);
        TextView Txt_Informacion = v.findViewById(R.id.Txt_Informacion);
        refresh = v.findViewById(R.id.refrescar);
        spin = v.findViewById(R.id.areas);


        lista = v.findViewById(R.id.mesas);
        lista.setLayoutManager(FlexboxManagerProvider.getInstance().createCentered(activity));

        Txt_Informacion.setText("Mesa seleccionada: " + nomMesa + "La mesa se encuentra en el Área: " + areaSeleccionada + " \nAtendida por el Mesero: " + nomMesero);

        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Clears the shown list and the previous table choice, so a table from the old
                // area is not kept when the area changes.
                lista.setAdapter(null);
                idNuevo = "";
                nomMesaSelect = "";
                // Once areas exist, cargarBMM goes on to mesasLibres, which reads the new spinner
                // position when it builds its parameters.
                cargarBMM();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        refresh.setOnRefreshListener(() -> {
            // A refresh keeps the current table choice; only the list is reloaded.
            lista.setAdapter(null);
            cargarBMM();
        });
        aceptar.setOnClickListener(v1 -> {
                // The position is -1 when the spinner has no items, for example after the area
                // load failed, and indexing nombAreas with it would throw.
                if (spin.getSelectedItemPosition() < 0) {
                    Toast.makeText(activity,"Ocurrio un error", Toast.LENGTH_SHORT).show();
                    return;
                }
                AlertDialog.Builder CK=new AlertDialog.Builder(Dialog_Mesa_Area.this.getActivity());
                CK.setTitle("Aceptar");
                CK.setMessage("¿Está seguro de cambiar la Mesa: "+nomMesa+" en el Área: "+areaSeleccionada+" por la Mesa: "+nomMesaSelect+" en el Área: "+nombAreas.get(spin.getSelectedItemPosition())+"?");
                // The change is sent only after this second confirmation; No just shows a toast
                // and leaves the dialog open.
                CK.setPositiveButton("Si", (dialog13, which) -> CambiarMesa());
                CK.setNegativeButton("No", (dialog112, which) -> Toast.makeText(activity,"Se cancelo la acción",Toast.LENGTH_SHORT).show());
                AlertDialog AlertiteOkey;
                AlertiteOkey=CK.create();
                AlertiteOkey.show();
        });
        cancelar.setOnClickListener(v12 -> {
            AlertDialog.Builder CK=new AlertDialog.Builder(Dialog_Mesa_Area.this.getActivity());
            CK.setTitle("Cancelar");
            CK.setMessage("¿Desea cancelar el cambio?");
            // Closing needs a confirmation too; only Si dismisses the dialog.
            CK.setPositiveButton("Si", (dialog1, which) -> dismiss());
            CK.setNegativeButton("No", (dialog14, which) -> Toast.makeText(activity,"Se cancelo la acción",Toast.LENGTH_SHORT).show());
            AlertDialog AlertiteOkey;
            AlertiteOkey=CK.create();
            AlertiteOkey.show();
        });
        cargarBMM();
        return dialog;
    }

    /**
     * Entry point for every load. The response body is not parsed: its arrival only decides the
     * next step, which is loading areas while idareas is empty and otherwise reloading the free
     * tables of the selected area.
     */
    public void cargarBMM() {
        DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servidor-pos.example/wbs/ObtenerBMM.php",
                response -> {
                try {
                    if (idareas.isEmpty()){
                        nombAreas.clear();
                        // The progress dialog is dismissed and shown again, so one stays on screen
                        // while the background task runs; onPostExecute dismisses it.
                        DialogUtils.dismissProgressDialog(activity);
                        DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
                        hiloconexion= new ObtenerWebService();
                        // Arguments are the URL, mode 1 for areas and the database name, matching
                        // the indexes doInBackground reads.
                        hiloconexion.execute(consultarAreas,"1",basedatos);
                    }else{
                        // Emptied here, before mesasLibres adds the new rows, so tables from an
                        // earlier area or refresh are not kept.
                        mesas.clear();
                        mesasLibres();
                    }
                }catch (Exception e){
                    refresh.setRefreshing(false);
                    DialogUtils.dismissProgressDialog(activity);
                    Log.d("Error.Response", String.valueOf(e));
                    System.out.println("Error.Response, "+ e);
                    Toast.makeText(activity,"Ocurrió un error", Toast.LENGTH_SHORT).show();
                }
                }, error -> {
                DialogUtils.dismissProgressDialog(activity);
                refresh.setRefreshing(false);
                Log.d("Error.Response", String.valueOf(error));
                System.out.println("Error.Response, "+ String.valueOf(error));
                Toast.makeText(activity,"Error de conexión", Toast.LENGTH_SHORT).show();
            })

        {
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<String, String>();
                params.put("BaseDatos",basedatos);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }
    /**
     * Fetches the tables of the selected area and shows them. It only adds to mesas, so it relies
     * on cargarBMM having cleared the list first.
     */
    public void mesasLibres() {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servidor-pos.example/wbs/ObtenerMesasLibres.php",
                    response -> {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray area = jsonObject.getJSONArray("Mesas");
                            for (int i = 0; i < area.length(); i++) {
                                JSONObject object= area.getJSONObject(i);
                                // getInt and getString throw on a missing field, so one bad row
                                // ends the loop, and the catch replaces the list with the
                                // no-tables message.
                                mesas.add(new Mesas(object.getInt("Mesa"),object.getInt("Estado"),object.getString("Descripcion")));
                            }
                            if (mesas.isEmpty()) {
                                // An empty result is reported as a toast and leaves no list on
                                // screen.
                                lista.setAdapter(null);
                                Toast.makeText(activity, "No hay mesas en esa área", Toast.LENGTH_SHORT).show();
                                DialogUtils.dismissProgressDialog(activity);
                            } else {
                                // A new adapter is built each time over the same mesas list, with
                                // this dialog as both the click and the long-press listener.
                                adaptador = new AdaptadorMesasComandasImpresiones(activity, mesas, this, this);
                                lista.setAdapter(adaptador);
                                refresh.setRefreshing(false);
                                DialogUtils.dismissProgressDialog(activity);
                            }
                        } catch (Exception e) {
                            DialogUtils.dismissProgressDialog(activity);
                            lista.setAdapter(null);
                            Toast.makeText(activity, "No hay mesas en esa área", Toast.LENGTH_SHORT).show();
                        }
                    }, error -> {
                DialogUtils.dismissProgressDialog(activity);
                Log.d("Error.Response", String.valueOf(error));
                System.out.println("Error.Response, " + String.valueOf(error));
                Toast.makeText(activity, "Error de conexión", Toast.LENGTH_SHORT).show();
            })
            {
                @Override
                protected Map<String, String> getParams(){
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("basedatos",basedatos);
                    // Read when the request is sent, so it uses the area selected at that moment;
                    // for example, spinner position 2 sends idareas.get(2).
                    params.put("area", idareas.get(spin.getSelectedItemPosition()));
                    return params;
                }
            };
            VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Stores the tapped table as the destination: its name for the confirmation text and its id,
     * as a string, for CambiarMesa. posicion indexes mesas, the list the adapter was built from.
     */
    @Override
    public void mesasClick(int posicion) {
        nomMesaSelect="";
        nomMesaSelect=mesas.get(posicion).getMesa();
        idNuevo=""+mesas.get(posicion).getId();
        Toast.makeText(activity,"Ha seleccionado la mesa: "+nomMesaSelect+" en el Área: "+nombAreas.get(spin.getSelectedItemPosition()) ,Toast.LENGTH_SHORT).show();
    }
    /**
     * Sends vieja as the current table id and nueva as idNuevo, which is still empty if no table
     * has been tapped since the last area change. Success requires the first element of the Mesa
     * array to carry Mensaje equal to OK; any other answer or a parse failure leaves the dialog
     * open with an error toast.
     */
    public void CambiarMesa(){
            DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servidor-pos.example/wbs/CambiarComandaMesa.php",
                    response -> {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray Comanda =  jsonObject.getJSONArray("Mesa");
                            if (Comanda.getJSONObject(0).getString("Mensaje").equals("OK")) {
                                Toast.makeText(activity, "Datos modificados con Éxito", Toast.LENGTH_SHORT).show();
                                DialogUtils.dismissProgressDialog(activity);
                                // The dialog closes only after the server has confirmed the
                                // change.
                                dismiss();
                            }else{
                                Toast.makeText(activity,"Algo inesperado Ocurrió, intentalo de nuevo",Toast.LENGTH_SHORT).show();
                                DialogUtils.dismissProgressDialog(activity);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(activity,"Algo inesperado Ocurrió, intentalo de nuevo",Toast.LENGTH_SHORT).show();
                            DialogUtils.dismissProgressDialog(activity);
                        }
                    }, error -> {
                        // A network error is shown as the error's own text.
                        Toast.makeText(activity,String.valueOf(error), Toast.LENGTH_SHORT).show();
                        DialogUtils.dismissProgressDialog(activity);
                    })

            {
                @Override
                protected Map<String, String> getParams(){
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("vieja", id_2);
                    params.put("nueva", idNuevo);
                    return params;
                }
            };
            VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }
    /**
     * Long presses on a table do nothing here.
     */
    @Override
    public void mesasonlong(int posicion, View v) {

    }

    /**
     * Inner, non-static class, so the task can fill the dialog's lists and views directly; the
     * lint warning about a leaking context is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        /**
         * Records which branch ran, so onPostExecute on the main thread knows which views to
         * update; it stays 0 for any other mode.
         */
        int aux = 0;//1=consultarAreas,2=consultarMesas

        @SuppressLint("WrongThread")
        @Override
        protected String doInBackground(String... params) {
            // params[0] is the URL and params[1] the mode. Mode 1 expects params[2] as the
            // database name; mode 2 expects params[2] as the area id and params[3] as the database
            // name. A non-numeric mode throws NumberFormatException.
            String cadena = params[0];
            HttpURLConnection urlConnection;
            if (Integer.parseInt(params[1]) == 1) {
                try {
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(cadena).openConnection());
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    // The body is sent as a JSON object, unlike the form parameters the Volley
                    // requests send.
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();

                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("basedatos", params[2]);

                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();

                    int statusCode = urlConnection.getResponseCode();
                    StringBuilder sb = new StringBuilder();
                    String line;

                    // With any status other than 200, nothing is read and the lists stay as they
                    // were; onPostExecute treats an empty idareas as a failure.
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                        while ((line = bufferedReader.readLine()) != null) {
                            sb.append(line);
                        }
                        JSONObject result = new JSONObject(sb.toString());
                        JSONArray area = result.getJSONArray("Areas");
                        for (int i = 0; i < area.length(); i++) {
                            // Id and name are added per row in the same iteration, so spinner
                            // positions line up with idareas. If a row lacks Descripcion, its id
                            // is already added and the loop stops.
                            idareas.add(area.getJSONObject(i).getString("Area"));
                            nombAreas.add(area.getJSONObject(i).getString("Descripcion"));
                        }
                        // The adapter is built here but attached to the spinner in onPostExecute,
                        // since views may only be changed on the main thread.
                        adapterspinner = new ArrayAdapter<>(activity, R.layout.spinner_adapter_text_center, nombAreas);
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();

                }
                // Set even after an exception, so onPostExecute still runs the area case and
                // reports an empty list.
                aux = 1;
                return "";
            } else if (Integer.parseInt(params[1]) == 2) {
                try {
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(cadena).openConnection());
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();

                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("area", params[2]);
                    jsonParam.put("basedatos", params[3]);

                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();

                    int statusCode = urlConnection.getResponseCode();
                    StringBuilder sb = new StringBuilder();
                    String line;


                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                        while ((line = bufferedReader.readLine()) != null) {
                            sb.append(line);
                        }
                        JSONObject result = new JSONObject(sb.toString());
                        // Rows are appended to mesas without clearing it first.
                        JSONArray area = result.getJSONArray("Mesas");
                        for (int i = 0; i < area.length(); i++) {
                            int mesa = area.getJSONObject(i).getInt("Mesa");
                            String mess = area.getJSONObject(i).getString("Descripcion");
                            int estado = area.getJSONObject(i).getInt("Estado");
                            mesas.add(new Mesas(mesa,estado,mess));
                        }
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                aux = 2;
                return "";
            }
            // Reached only for a mode other than 1 or 2; aux then stays 0 and the default branch
            // of onPostExecute runs.
            return null;
        }

        //Esto es lo que se ejecuta en el PreExecute
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        //Esto es lo que se ejecuta en el PostExecute
        @Override
        protected void onPostExecute(String s) {
            switch (aux) {
                case 1:
                    DialogUtils.dismissProgressDialog(activity);
                    // An empty idareas means the load failed or the server sent no areas; the
                    // spinner is left without items, so the Aceptar guard sees position -1.
                    if (idareas.isEmpty()) {
                        spin.setAdapter(null);
                        Toast.makeText(activity,"Ocurrio un error", Toast.LENGTH_SHORT).show();
                    } else {
                        // Setting the adapter gives the spinner a selection, which triggers
                        // onItemSelected and, through cargarBMM, the first table load.
                        spin.setAdapter(adapterspinner);
                    }
                    break;
                case 2:
                    DialogUtils.dismissProgressDialog(activity);
                    refresh.setRefreshing(false);
                    if (mesas.isEmpty()) {
                        lista.setAdapter(null);
                        Toast.makeText(activity, "No hay mesas en esa área", Toast.LENGTH_SHORT).show();
                    } else {
                        adaptador = new AdaptadorMesasComandasImpresiones(activity,mesas,Dialog_Mesa_Area.this,Dialog_Mesa_Area.this);
                        lista.setAdapter(adaptador);
                        // Clears a static flag shared with Fragment_Pedidos_bufete once tables
                        // have been shown.
                        Fragment_Pedidos_bufete.bndActualizar = false;
                    }
                    break;
                default:
                    DialogUtils.dismissProgressDialog(activity);
                    // Shows whatever string doInBackground returned.
                    Toast.makeText(activity,s, Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }
    }
}
