/*
 * Shows a dialog that moves a cook (cocinero) to another kitchen. When the dialog is built it
 * starts a background task in mode "1". That task posts the database name, fills parallel id and
 * name lists from the reply, and appends a general kitchen. onPostExecute then binds the names to
 * the spinner and shows the cook's current kitchen. The change button runs the same task in mode
 * "2" with the selected kitchen id and the cook; on completion the dialog toasts the server
 * message, asks the listener to refresh and closes. Each request opens a progress dialog that
 * onPostExecute closes.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.DialogUtils;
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

public class DialogCocineros extends AppCompatDialogFragment {

    private Dialog_Cocineros_Listener listener;

    private TextView textcocina;
    private Spinner spin;
    /**
     * idCocina and nombreCocina are parallel lists: entry i of one belongs to entry i of the
     * other, and spinner position i selects idCocina.get(i). They are filled in doInBackground and
     * read on the UI thread afterwards.
     */
    private final ArrayList<String> idCocina=new ArrayList<>();
    private final ArrayList<String>nombreCocina=new ArrayList<>();
    /**
     * modificar is the endpoint for the mode "2" update; basedatos is the database name sent with
     * the mode "1" load.
     */
    private final String modificar="https://www.pos-servicio.example/wbs/UsuarioCocina.php",basedatos;
    /**
     * cocina is the cook's current kitchen id; 0 stands for the general kitchen, matching the "0"
     * entry appended after loading.
     */
    private final int cocina;
    private final String cocinero;
    private Activity activity;

    private ArrayAdapter adapterspinner;

    /**
     * Holds the most recently started task; the initial load and every change click each replace
     * it with a new one.
     */
    private ObtenerWebService hiloconexion;
    /**
     * The listener passed here is overwritten in onAttach with the host context, so the host must
     * implement Dialog_Cocineros_Listener anyway.
     */
    public  DialogCocineros(String basedatos,int cocina,String cocinero,Dialog_Cocineros_Listener listener){
        this.basedatos=basedatos;
        this.cocina=cocina;
        this.cocinero=cocinero;
        this.listener=listener;
    }

    /** The system recreates the dialog through this constructor, without its data: onCreate closes it. */
    public DialogCocineros() {
        this("", 0, "", null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogUtils.cerrarSiRecreado(this, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        // Kept in a field because the progress dialog helpers in onPostExecute need the activity.
        activity=getActivity();
        AlertDialog.Builder builder= new AlertDialog.Builder(activity);
        LayoutInflater inflater= activity.getLayoutInflater();
        View view=inflater.inflate(R.layout.dialog_cocineros,null);
        builder.setView(view).setView(view).setTitle("");
        AlertDialog dialog=builder.create();
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView titulo=(TextView)view.findViewById(R.id.titulo);
        final TextView cocinero1=(TextView)view.findViewById(R.id.cocinero);
        textcocina=(TextView)view.findViewById(R.id.cocinaActual);
        spin=(Spinner)view.findViewById(R.id.cocinas);
        Button cancelar=(Button)view.findViewById(R.id.cancelar);
        Button cambiar=(Button)view.findViewById(R.id.cambiar);

        titulo.setText("Cambiar cocina");
        cocinero1.setText(cocinero);


        // Cancel only dismisses the dialog; it does not cancel hiloconexion.
        cancelar.setOnClickListener(view1 -> getDialog().dismiss());

        cambiar.setOnClickListener(view12 -> {

            DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
            hiloconexion= new ObtenerWebService();
            // The spinner position indexes idCocina, so the id sent belongs to the name shown; for
            // names ["Bar","Cocina general"] with ids ["3","0"], choosing position 0 sends "3".
            // The parameters are URL, mode "2", kitchen id and cook.
            hiloconexion.execute(modificar,"2",idCocina.get(spin.getSelectedItemPosition()),cocinero);//segundo 2 para modificar
        });

        // The load starts as soon as the dialog is built, so the spinner stays empty until
        // onPostExecute fills it; the parameters are URL, mode "1" and database name.
        DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
        hiloconexion=new ObtenerWebService();
        hiloconexion.execute("https://www.pos-servicio.example/wbs/ObtenerCocina.php","1",basedatos);//segundo 1 para obtener
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try{
            // Binds the listener to the host; a host that does not implement the interface fails
            // here with a ClassCastException whose message begins with the context's text.
            listener=(Dialog_Cocineros_Listener)context;
        }catch(ClassCastException e){
            throw new ClassCastException(context+"Debe estar implementado Dialog_Cocineros_Listener");
        }
    }




    /**
     * Implemented by the host; refrescarLista is called after every mode "2" request finishes,
     * just before the dialog closes.
     */
    public interface Dialog_Cocineros_Listener{
        void refrescarLista();
    }

    /**
     * Inner, non-static task, so it writes the dialog's lists and views directly. params[1] picks
     * the mode: "1" loads kitchens and "2" updates the cook's kitchen.
     */
    public class ObtenerWebService extends AsyncTask<String,Void,String> {
        HttpURLConnection urlConnection;
        /**
         * aux records which branch ran, for onPostExecute: 0 means no branch, 1 means load and 2
         * means update.
         */
        int aux=0;
        @Override
        protected String doInBackground(String... params) {
            String cadena=params[0];
            URL url;
            int tipo=Integer.parseInt(params[1]); //obtener datos
            String nombre="";
            if (tipo==1) {
                try {
                    url = new URL(cadena);
                    urlConnection=(HttpURLConnection)FirebasePerfUrlConnection.instrument(url.openConnection());

                    urlConnection.setDoInput (true );
                    // setDoOutput(true) makes HttpURLConnection send a POST carrying the JSON body
                    // written below.
                    urlConnection.setDoOutput (true );

                    urlConnection.setUseCaches (false );
                    urlConnection.setRequestProperty ("Content-Type","application/json");
                    urlConnection.setRequestProperty ("Accept","application/json");
                    urlConnection.connect(); //conectar
                    JSONObject jsonParam =new JSONObject();
                    jsonParam.put("basedatos", params[2]);

                    OutputStream os=urlConnection.getOutputStream();
                    BufferedWriter writer=new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));

                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();

                    String result="";
                    int HttpResult =urlConnection.getResponseCode();
                    // Only a 200 reply is parsed; any other status leaves the lists untouched and
                    // falls through to the default entry.
                    if (HttpResult ==HttpURLConnection.HTTP_OK){
                        BufferedInputStream in=new BufferedInputStream(urlConnection.getInputStream ());
                        BufferedReader reader=new BufferedReader(new InputStreamReader(in));
                        String linea;
                        StringBuilder resul = new StringBuilder ();

                        while((linea = reader.readLine())!= null){
                            resul.append(linea);
                        }
                        result=resul.toString();
                        // The reply must be an object whose "Cocina" array holds items with
                        // "Cocina" (id) and "Descripcion" (name); for example,
                        // {"Cocina":"3","Descripcion":"Bar"} appends "3" and "Bar".
                        JSONObject respuestaAPI = new JSONObject(result);
                        JSONArray mensajes = respuestaAPI.getJSONArray("Cocina");

                        for (int i=0;i<mensajes.length();i++){
                            idCocina.add(mensajes.getJSONObject(i).getString("Cocina"));
                            nombreCocina.add(mensajes.getJSONObject(i).getString("Descripcion"));
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The general kitchen, id "0", is appended after any loaded ones whether or not
                // the request succeeded, so it ends up last in the spinner.
                idCocina.add("0");
                nombreCocina.add("Cocina general");
                aux=1;
            }else if (Integer.parseInt(params[1])==2){//modificar
                try{
                    url=new URL(cadena);
                    urlConnection=(HttpURLConnection)FirebasePerfUrlConnection.instrument(url.openConnection());

                    urlConnection.setDoInput (true );
                    urlConnection.setDoOutput (true );

                    urlConnection.setUseCaches (false );
                    urlConnection.setRequestProperty ("Content-Type","application/json");
                    urlConnection.setRequestProperty ("Accept","application/json");
                    urlConnection.connect(); //conectar
                    JSONObject jsonParam =new JSONObject();
                    // The update body is {"cocina": selected id, "usuario": cook}.
                    jsonParam.put("cocina", params[2]);
                    jsonParam.put("usuario", params[3]);


                    OutputStream os=urlConnection.getOutputStream();
                    BufferedWriter writer=new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));

                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();

                    String result="";
                    int HttpResult =urlConnection.getResponseCode();
                    if (HttpResult ==HttpURLConnection.HTTP_OK){
                        BufferedInputStream in=new BufferedInputStream(urlConnection.getInputStream ());
                        BufferedReader reader=new BufferedReader(new InputStreamReader(in));
                        String linea;
                        StringBuilder resul = new StringBuilder ();

                        while((linea = reader.readLine())!= null){
                            resul.append(linea);
                        }
                        result=resul.toString();
                        JSONObject respuestaAPI = new JSONObject(result);
                        // Only the last item's "Mensaje" survives the loop and becomes the toast
                        // text; after a non-200 reply or an error, nombre stays empty.
                        JSONArray mensajes = respuestaAPI.getJSONArray("Cocina");
                        for (int i=0;i<mensajes.length();i++){
                            nombre=mensajes.getJSONObject(i).getString("Mensaje");
                        }
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // aux becomes 2 even when the request failed, so onPostExecute still refreshes the
                // host and closes.
                aux=2;
            }else{
                // An unknown mode returns null and leaves aux at 0; onPostExecute then only closes
                // the progress dialog and toasts the result.
                return null;
            }

            return nombre;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String nombreString) {
            // Runs on the UI thread after doInBackground, so touching the spinner and text views
            // is allowed here.
            if (aux==1){
                if (idCocina.isEmpty()){
                    Toast.makeText(getActivity(),"No tiene cocinas",Toast.LENGTH_SHORT);
                    getDialog().dismiss();
                }else{
                    adapterspinner= new ArrayAdapter<>(getActivity(), R.layout.spinner_pais_estado_ciudad, nombreCocina);
                    spin.setAdapter(adapterspinner);
                    // A cocina of 0 is shown as the general kitchen directly. Otherwise each id is
                    // parsed and compared: cocina 3 with ids ["5","3","0"] shows
                    // nombreCocina.get(1). With no match, textcocina keeps its layout text.
                    if (cocina==0){
                        textcocina.setText("Cocina: Cocina general");
                    }else{
                        for (int i=0;i<idCocina.size();i++){
                            if (Integer.parseInt(idCocina.get(i))==cocina){
                                textcocina.setText("Cocina: "+nombreCocina.get(i));
                            }
                        }
                    }
                }
                // Closes the load's progress dialog whatever the outcome.
                DialogUtils.dismissProgressDialog(activity);
            }else if(aux==2){
                DialogUtils.dismissProgressDialog(activity);
                Toast.makeText(getActivity(),nombreString,Toast.LENGTH_SHORT).show();
                // The host is notified before the dialog is dismissed.
                listener.refrescarLista();
                getDialog().dismiss();
            }else{
                DialogUtils.dismissProgressDialog(activity);
                Toast.makeText(getActivity(),nombreString,Toast.LENGTH_SHORT).show();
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
