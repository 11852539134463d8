/*
 * A dialog that lists price options for an item, lets the user tap one or type a price, and passes
 * the result to the host activity as a formatted string. Which list loads depends on the static
 * flags bn_btf and buffete in ActivityCrearComandaBuffet. With both set, a Volley request checks
 * whether buffet is enabled for id_2, and if it is, a second request lists the buffets after the
 * unit price. Otherwise, or when the check does not return "1", an AsyncTask posts id_2 as JSON
 * and lists its positive prices. Both paths fill the shared lista and adapter shown by the
 * ListView, and tapping a row copies that row into the price field.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.ApartadoRestaurante.ComandaBuffet.ActivityCrearComandaBuffet;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.Herramientas;
import com.selnebex.adminpos.Utils.VolleySingleton;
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
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogCambiarPreciosComanda extends AppCompatDialogFragment {
    private Activity activity;
    private ListView listaP;
    private ArrayAdapter adapter;
    private final ArrayList<String>lista =new ArrayList<>();
    /**
     * The endpoint the AsyncTask posts id_2 to for the "Precios" list.
     */
    private final String POST_PRECIOS="https://www.servidor.example/wbs/buscar_varios_precios.php";
    /**
     * The item id. It is sent as "id" to both the buffet check and the price lookup.
     */
    private final int id_2;
    private EditText precio;
    /**
     * Controls whether the price field can be typed in; when false, the field is filled only by
     * tapping a row.
     */
    private final boolean reparto;
    /**
     * Holds the most recently started price task; each load path creates a new one.
     */
    private ObtenerWebService hiloconexion2;
    private DialogCambiarPreciosComandaListener listener;

    /**
     * This constructor is the only way to supply id_2 and reparto; onCreateDialog needs both.
     */
    public DialogCambiarPreciosComanda(int id_2,boolean reparto) {
        this.id_2=id_2;
        this.reparto=reparto;
    }

    /** The system recreates the dialog through this constructor, without its data: onCreate closes it. */
    public DialogCambiarPreciosComanda() {
        this(0, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before onCreateDialog, so a dialog recreated without its data is closed before
        // any request starts.
        DialogUtils.cerrarSiRecreado(this, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        activity = getActivity();
        AlertDialog.Builder builder= new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view=inflater.inflate(R.layout.cambiar_preciosp,null);
        builder.setView(view)
                .setView(view)
                .setTitle("");
        final AlertDialog dialogo=builder.create();
        dialogo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView titulo=view.findViewById(R.id.titulo);
        titulo.setText("Cambiar Precios");
        listaP=view.findViewById(R.id.listacambiarP);
        precio=view.findViewById(R.id.preciomm);
        // When reparto is false the field is disabled but still readable, so the accept button
        // sees whatever a tapped row wrote into it.
        precio.setEnabled(reparto);
        Button a=view.findViewById(R.id.aceptarcambiar);
        Button b=view.findViewById(R.id.cancelarcambiarP);
        // Empty text shows "Elija un precio". When bn_btf and buffete are both set, any non-empty
        // text is passed on without a value check. In every other case, the parsed value must be
        // above 0 before the listener is called and the dialog closes.
        a.setOnClickListener(v->{
            if(!precio.getText().toString().isEmpty()){
                if(ActivityCrearComandaBuffet.bn_btf){
                    if(ActivityCrearComandaBuffet.buffete) {
                        listener.cambiarPrecio(Herramientas.StringFormatterNumber(precio.getText().toString()));
                        dialogDismiss();
                    }else{
                        double prec=Herramientas.StringParseToDouble(precio.getText().toString());
                        if(prec>0){
                            listener.cambiarPrecio(Herramientas.StringFormatterNumber(precio.getText().toString().trim()));
                            dialogDismiss();
                        }else{
                            Toast.makeText(activity,"Introduzca un valor mayor a cero",Toast.LENGTH_SHORT).show();
                        }
                    }
                }else{
                    // This branch handles bn_btf being false, and it applies the same above-zero
                    // rule as the non-buffet branch.
                    double prec=Herramientas.StringParseToDouble(precio.getText().toString());
                    if(prec>0){
                        listener.cambiarPrecio(Herramientas.StringFormatterNumber(precio.getText().toString().trim()));
                        dialogDismiss();
                    }else{
                        Toast.makeText(activity,"Introduzca un valor mayor a cero",Toast.LENGTH_SHORT).show();
                    }
                }
            }else{
                Toast.makeText(activity,"Elija un precio",Toast.LENGTH_SHORT).show();
            }
        });
        // Row i maps to lista index i because the adapter wraps lista directly. For example, a row
        // "150" writes "$150mxn" into the field.
        listaP.setOnItemClickListener((adapterView, view1, i, l) -> precio.setText("$"+lista.get(i)+"mxn"));
        b.setOnClickListener(v->dialogDismiss());
        // Reads the same static flags as the accept button, so the buffet list loads only in the
        // case where the accept button skips its value check.
        if(ActivityCrearComandaBuffet.bn_btf && ActivityCrearComandaBuffet.buffete) {
            Obtenerstadobufete();
        }else {
            hiloconexion2 = new ObtenerWebService();
            hiloconexion2.execute(POST_PRECIOS, "1", id_2+"");
        }
        return dialogo;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try{
            listener=(DialogCambiarPreciosComandaListener) context;
        }catch (ClassCastException e){
            throw new ClassCastException(context+ "Debe estar implementado DialogCambiarPreciosComandaListener");
        }
    }
    public interface DialogCambiarPreciosComandaListener{
        void cambiarPrecio(String precio);
    }

    /**
     * Posts id_2 and reads a "Mensaje" array. "1" leads to ObtenerBufetes, while any other value,
     * an empty array or a null key starts the price task. A JSONException is only printed, which
     * leaves the list empty.
     */
    public void Obtenerstadobufete()//Obtiene el estado del bufete, si es activado o desactivado
    {
        try{
            StringRequest stringRequest= new StringRequest(Request.Method.POST, "https://www.servidor.example/wbs/Verificar_Bufete.php", response -> {
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    if(!jsonObject.isNull("Mensaje")){
                        JSONArray jsonArray = jsonObject.getJSONArray("Mensaje");
                        String mensaje="";
                        // Only the last element's "Mensaje" counts; an empty array leaves "" and
                        // falls through to the price lookup.
                        for (int i=0;i<jsonArray.length();i++) {
                            mensaje=jsonArray.getJSONObject(i).getString("Mensaje");
                        }
                        if(mensaje.equals("1"))
                        {
                            ObtenerBufetes();
                        }
                        else
                        {

                            hiloconexion2 = new ObtenerWebService();
                            hiloconexion2.execute(POST_PRECIOS, "1", id_2+"");

                        }
                    }
                    else
                    {

                        hiloconexion2 = new ObtenerWebService();
                        hiloconexion2.execute(POST_PRECIOS, "1", id_2+"");
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, error -> Toast.makeText(activity,"Error: " + error,Toast.LENGTH_SHORT).show()) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String,String> parametros = new HashMap<>();
                    parametros.put("id","" + id_2);
                    return parametros;
                }};
            // The request is queued and runs asynchronously; Volley delivers the response lambda
            // on the main thread, which is why it can touch listaP.
            VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);

        }catch (Exception e){
            Toast.makeText(activity, "Error: " + e,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the buffet list: first the unit price row, then one row per buffet. For example,
     * precio "120" with descripcion "Comida" becomes "-120 - Comida".
     */
    public void ObtenerBufetes()//Obtiene los bufetes para listarlos con su precio
    {
        try{
            StringRequest stringRequest= new StringRequest(Request.Method.POST, "https://www.servidor.example/wbs/Obtener_Bufetes.php", response -> {
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    if(!jsonObject.isNull("Bufetes")){
                        JSONArray jsonArray = jsonObject.getJSONArray("Bufetes");
                        // Added before the loop, so the unit price is always row 0 whenever
                        // "Bufetes" is present.
                        lista.add(ActivityCrearComandaBuffet.preciounitario+" - unitario");
                        for (int i=0;i<jsonArray.length();i++){
                            JSONObject buffetSelected=jsonArray.getJSONObject(i);
                            lista.add("-"+buffetSelected.getString("precio") + " - " + buffetSelected.getString("descripcion"));
                        }
                        adapter = new ArrayAdapter(activity, android.R.layout.simple_list_item_1, lista);
                    }
                    // Runs even when "Bufetes" is null; adapter then keeps its earlier value,
                    // which may be null, and the list stays empty.
                    listaP.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, error -> Toast.makeText(activity,"Error: " + error,Toast.LENGTH_SHORT).show()) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String,String> parametros = new HashMap<>();
                    // The database name comes from a static field of ActivityCrearComandaBuffet,
                    // not from this dialog.
                    parametros.put("basedatos",ActivityCrearComandaBuffet.basedatos);
                    return parametros;
                }};
            VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);

        }catch (Exception e){
            Toast.makeText(activity,"Error: " + e,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts {"id": id_2} as JSON, parses the "Precios" array into lista, and attaches the adapter
     * in onPostExecute on the main thread.
     */
    public class ObtenerWebService extends AsyncTask<String,Void,String> {
        @Override
        protected String doInBackground(String... strings) {
            String cadena=strings[0];
            int opc=Integer.parseInt(strings[1]);
            switch (opc){
                case 1:
                    try {
                        URL url = new URL(cadena);
                        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                        connection.setDoInput(true);
                        // Output must be enabled before the JSON body can be written to the
                        // connection.
                        connection.setDoOutput(true);
                        connection.setUseCaches(false);
                        connection.setRequestProperty("Content-Type","application/json");
                        connection.setRequestProperty("Accept","application/json");
                        connection.connect();
                        JSONObject object=new JSONObject();
                        object.put("id",strings[2]);
                        OutputStream os = connection.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                        writer.write(object.toString());
                        writer.flush();
                        writer.close();
                        //obtenemos respuesta
                        int respuesta = connection.getResponseCode();
                        StringBuilder result = new StringBuilder();
                        // A status other than 200 skips parsing, so lista and adapter keep their
                        // previous contents.
                        if(respuesta==HttpURLConnection.HTTP_OK){
                            InputStream in = new BufferedInputStream(connection.getInputStream()); // preparo la cadena de entrada
                            BufferedReader reader = new BufferedReader(new InputStreamReader(in)); // la introduzco en un BufferedReader
                            // El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                            // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                            // StringBuilder.
                            String line; // línea auxiliar para leer datos de entrada
                            while ((line = reader.readLine()) != null) {
                                result.append(line);
                            }
                            JSONObject respuestaJSON = new JSONObject(result.toString()); //Creo un JSONObject a partir del StringBuilder pasado a cadena
                            JSONArray resultJSON=respuestaJSON.getJSONArray("Precios");
                            // Clearing first stops the prices from being appended to rows loaded
                            // earlier.
                            lista.clear();
                            for (int i=0;i<resultJSON.length();i++) {

                                // Each of Precio1 to Precio4 is added only if it parses to more
                                // than 0. For example, a row with "100", "0", "85.5" and "0" adds
                                // "100" and "85.5".
                                if(Herramientas.StringParseToDouble(resultJSON.getJSONObject(i).getString("Precio1"))>0){
                                    lista.add(resultJSON.getJSONObject(i).getString("Precio1"));
                                }
                                if(Herramientas.StringParseToDouble(resultJSON.getJSONObject(i).getString("Precio2"))>0) {
                                    lista.add(resultJSON.getJSONObject(i).getString("Precio2"));
                                }
                                if(Herramientas.StringParseToDouble(resultJSON.getJSONObject(i).getString("Precio3"))>0) {
                                    lista.add(resultJSON.getJSONObject(i).getString("Precio3"));
                                }
                                if(Herramientas.StringParseToDouble(resultJSON.getJSONObject(i).getString("Precio4"))>0) {
                                    lista.add(resultJSON.getJSONObject(i).getString("Precio4"));
                                }
                                // The adapter is rebuilt on every row, but each one wraps the same
                                // lista, so the last one covers all rows. An empty array never
                                // reaches this line.
                                adapter = new ArrayAdapter(activity, android.R.layout.simple_list_item_1, lista);

                            }
                            return "";
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }

                    // Failures return "" as well, so onPostExecute runs the same way whatever the
                    // outcome.
                    return "";
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String aVoid) {
            // Runs on the main thread. If the request failed before any adapter was built, adapter
            // may be null and the list shows nothing.
            listaP.setAdapter(adapter);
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

    /**
     * Checks for a missing or hidden dialog, so a second dismiss request does nothing.
     */
    private void dialogDismiss()
    {
        if(getDialog()!=null&&getDialog().isShowing()){
            getDialog().dismiss();
        }
    }
}
