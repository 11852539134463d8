/*
 * A dialog where the user picks a quantity and a warehouse and hands both to the host activity.
 * onAttach casts the host to the listener interface. onCreateDialog inflates the layout, wires the
 * plus, minus, cancel and add buttons, and starts a background task that downloads the warehouse
 * list. When the task finishes, it fills the spinner with warehouse descriptions and idAlmacenes
 * with the matching ids in the same order, so a spinner position also indexes its id. The add
 * button reports nothing until that id list has entries.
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.Herramientas;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogAgregarMercancias extends AppCompatDialogFragment {
    /**
     * Set in onAttach from the host context; the add button calls it with the chosen quantity and
     * warehouse id.
     */
    private DialogAgregarMercanciasListener listener;
    /**
     * Warehouse ids in the same order as the spinner's descriptions. It is filled only on the main
     * thread in onPostExecute, and stays empty if the download fails.
     */
    private final ArrayList<String> idAlmacenes =new ArrayList<>();
    private Spinner spin;
    private EditText cantidad;
    private Activity activity;

    public DialogAgregarMercancias() {

    }

    /**
     * The argument is not stored, so this builds the same dialog as the no-argument constructor.
     */
    public DialogAgregarMercancias( String comentario) {

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        activity = getActivity();
        AlertDialog.Builder builder= new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        // The parent is null because the AlertDialog supplies the container for the view.
        View view=inflater.inflate(R.layout.dialogagregarmercancia,null);
        builder.setView(view)
                .setView(view)
                .setTitle("");
        final AlertDialog dialogo=builder.create();
        // A transparent window background lets the layout's own background show around its edges.
        dialogo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        cantidad =view.findViewById(R.id.cantidadMercancia);
        TextView mas=view.findViewById(R.id.mas);
        TextView menos=view.findViewById(R.id.menos);
        Button cancela = view.findViewById(R.id.cancela);
        Button agregar = view.findViewById(R.id.agregar);
        spin= view.findViewById(R.id.almacenes);
        // Clearing first stops a rebuilt dialog from adding the downloaded ids a second time.
        idAlmacenes.clear();
        // Empty text becomes "1", and a positive value goes up by one, printed as a double (for
        // example "2" becomes "3.0"). Zero, negative or unparseable text resets to "1".
        mas.setOnClickListener(v -> {
            String cant=Herramientas.getTextET(cantidad);
            if(cant.isEmpty()){
                cantidad.setText("1");
            }else{
                double cant2= Herramientas.StringParseToDouble(cant);
                if(cant2>0){
                    cantidad.setText(""+(cant2+1));
                }else{
                    cantidad.setText("1");
                }
            }
        });
        // Values above 1 go down by one (for example "3" becomes "2.0", and "1.5" becomes "0.5").
        // Empty text, or values of 1 or less, become "1".
        menos.setOnClickListener(v->{
            String cant=Herramientas.getTextET(cantidad);
            if(cant.isEmpty()){
                cantidad.setText("1");
            }else{
                double cant2= Herramientas.StringParseToDouble(cant);
                if(cant2>1){
                    cantidad.setText(""+(cant2-1));
                }else{
                    cantidad.setText("1");
                }
            }
        });
        cancela.setOnClickListener(v->getDialog().dismiss());
        // Checks run in order: non-empty text, then a value above 0, then a loaded warehouse list.
        // Only then does the listener get the quantity, and the dialog closes.
        agregar.setOnClickListener(v->{
            String cant=Herramientas.getTextET(cantidad);
            if(cant.isEmpty()){
                Toast.makeText(activity,"El campo esta vacio",Toast.LENGTH_SHORT).show();
            }else{
                double cant2= Herramientas.StringParseToDouble(cant);
                if(cant2>0){
                    if(!idAlmacenes.isEmpty()) {
                        // The spinner position can index idAlmacenes because both lists were built
                        // in the same loop in the same order.
                        listener.cantidadMercancia(cant2,idAlmacenes.get(spin.getSelectedItemPosition()));
                        getDialog().dismiss();
                    }else{
                        Toast.makeText(activity,"no hay almacenes",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(activity,"El campo debe ser mayor a 0",Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The second argument "1" selects the only branch that doInBackground handles.
        ObtenerWebService hiloconexion = new ObtenerWebService();
        hiloconexion.execute("https://www.servidor.example/wbs/select_almacenes.php?basedatos="+
                Admin_Menu.basedatos_aux,"1");
        return dialogo;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try{
            // A host that does not implement the interface fails here with a message naming the
            // required interface.
            listener=(DialogAgregarMercanciasListener) context;
        }catch (ClassCastException e){
            throw new ClassCastException(context+ "Debe estar implementado DialogAgregarMercanciasListener");
        }
    }

    public interface DialogAgregarMercanciasListener{
        void cantidadMercancia(double cantidad,String id);
    }

    /**
     * Downloads the warehouse list off the main thread and builds the ids and the spinner adapter.
     * onPostExecute then publishes them on the main thread.
     */
    public class ObtenerWebService extends AsyncTask<String,Void,String> {
        /**
         * Set to 1 once branch 1 has run, even after a caught exception; the "Ocurrio un error"
         * toast appears only for any other branch.
         */
        int opc=0;
        ArrayAdapter<String> adaptador1;
        ArrayList<String> descripcion;
        final ArrayList<String> ids = new ArrayList<>();
        @Override
        protected String doInBackground(String... strings) {
            String cadena=strings[0];
            // A non-numeric second argument makes parseInt throw inside the background thread.
            int op=Integer.parseInt(strings[1]);
            switch (op){
                case 1:
                    try {
                        URL url = new URL(cadena);
                        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                        connection.setRequestProperty("User-Agent","Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                        int respuesta = connection.getResponseCode();
                        StringBuilder result = new StringBuilder();
                        // Any status other than 200 skips parsing, so adaptador1 stays null and no
                        // ids are published.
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
                            // The response must be an object with a "Producto" array whose entries
                            // have "ID" and "Descripcion"; a missing key throws JSONException.
                            JSONArray resultJSON=respuestaJSON.getJSONArray("Producto");
                            descripcion= new ArrayList<>();
                            for(int i=0;i<resultJSON.length();i++){
                                    ids.add(resultJSON.getJSONObject(i).getString("ID"));
                                    descripcion.add(resultJSON.getJSONObject(i).getString("Descripcion"));
                            }
                            // The adapter is only built here; it is attached to the spinner in
                            // onPostExecute, because views may be touched only on the main thread.
                            adaptador1 = new ArrayAdapter<>(activity,R.layout.spinner_item_datos,descripcion);
                        }
                    } catch (IOException | JSONException  e ) {
                        e.printStackTrace();
                    }
                    // Reached after a success and after a caught exception alike, so onPostExecute
                    // always takes case 1.
                    opc=1;
                    return "";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String aVoid) {
            switch (opc){
                case 1:
                    // Ids are copied only when the adapter was built, that is, when parsing
                    // finished, so the spinner and idAlmacenes stay aligned.
                    if(adaptador1!=null){
                        idAlmacenes.addAll(ids);
                    }
                    // An empty array or a failed request leaves idAlmacenes empty, and the user
                    // sees "No tiene almacenes" instead.
                    if(!idAlmacenes.isEmpty()){
                        spin.setAdapter(adaptador1);
                    }else{
                        Toast.makeText(activity,"No tiene almacenes",Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    Toast.makeText(activity,"Ocurrio un error",Toast.LENGTH_SHORT).show();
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
