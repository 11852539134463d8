/*
 * Shows completed kitchen orders for a chosen time window as a one-column grid. Every query runs
 * as two chained background requests through ObtenerWebService. First, mode 3 posts the user to
 * look up the kitchen id and name. Its onPostExecute then sets the header and starts mode 1, which
 * posts the database, the kitchen and the fecha1–fecha2 range and parses the returned orders. The
 * range comes either from the four date and time fields via the consultar button or from
 * tresHorasAntes. One progress dialog is shown before the chain starts, and it is dismissed only
 * when the mode-1 step, or an unknown mode, finishes.
 */
package com.selnebex.adminpos.ApartadoRestaurante.MonitorCocina;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Adaptador_Monitor;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Cocina;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentCocinaCompletados extends Fragment implements Adaptador_Monitor.cocinaLongListener, Adaptador_Monitor.cocinaClickListener {


    private EditText fechai,horai,fechaf,horaf;

    private DatePickerDialog dpd,dpd2;
    private ObtenerWebService hiloconexion;
    /**
     * usuario and basedatos come from the activity intent; cocina and nombreCocina are written by
     * the mode-3 request and read when it hands off to mode 1.
     */
    private String usuario,basedatos,cocina,nombreCocina;
    /**
     * Both endpoints receive a JSON POST: link serves mode 1 and usuarioCocina serves mode 3.
     */
    private final String link ="https://www.pos-service.example/wbs/MonitorCocinaTerminados.php";
    private final String usuarioCocina = "https://www.pos-service.example/wbs/ObtenerCocinaUsuario.php";
    private RecyclerView pedidos;
    private Button consultar;
    private TextView textCocina;
    /**
     * A single final list that is cleared and refilled on each mode-1 result and handed to each
     * new adapter.
     */
    private final ArrayList<Cocina> listaPedido = new ArrayList<>();
    private Adaptador_Monitor adapter;
    private GridLayoutManager manager;
    private Activity activity;
    private Calendar c1,c2;
    /**
     * Range bounds in the form yyyyMMdd HH:mm. Both are set before any request starts and are read
     * only when mode 3 finishes and builds the mode-1 request.
     */
    private String fecha1="",fecha2="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vista=inflater.inflate(R.layout.fragment_cocina_completados, container, false);
        activity = getActivity();
        // The hosting activity's intent must carry extras with usuario and basedatos; they are
        // read on each view creation.
        usuario = getActivity().getIntent().getExtras().getString("usuario");
        basedatos = getActivity().getIntent().getExtras().getString("basedatos");
        textCocina = vista.findViewById(R.id.namecocina);
        fechai = vista.findViewById(R.id.fechai);
        horai = vista.findViewById(R.id.horai);
        fechaf = vista.findViewById(R.id.fechaf);
        horaf = vista.findViewById(R.id.horaf);
        pedidos =vista.findViewById(R.id.pedidos);
        consultar = vista.findViewById(R.id.consultar);
        // A span count of 1 lays orders out as a single column.
        manager=new GridLayoutManager(getActivity(),1);
        pedidos.setLayoutManager(manager);


        fechai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                c1 = Calendar.getInstance();
                int cDay=c1.get(Calendar.DAY_OF_MONTH);
                int cMonth=c1.get(Calendar.MONTH);
                int cYear=c1.get(Calendar.YEAR);
                dpd = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker months are 0-based, hence month+1. twoDigits pads 0–9, so
                        // month index 0 and day 7 become 01 and 07, giving a compact yyyyMMdd
                        // string.
                        fechai.setText(twoDigits(year) + twoDigits(month+1) + twoDigits(dayOfMonth));
                    }
                }, cYear, cMonth, cDay);
                dpd.show();
            }

        });

        horai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int pHour, int pMinute) {
                        // pHour and pMinute arrive as 0–23 and 0–59 even though the dialog uses a
                        // 12-hour display (false below). So 7 and 5 become 07:05, matching the
                        // HH:mm part of the format tresHorasAntes uses.
                        String hora=pHour == 0 ? "00" : pHour < 10 ? "0"+pHour : ""+pHour;
                        String minuto=pMinute == 0 ? "00" : pMinute < 10 ? "0"+pMinute : ""+pMinute;
                        horai.setText(hora+":"+minuto);
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);
                timePickerDialog.show();
            }
        });

        fechaf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                c2 = Calendar.getInstance();
                int cDay=c2.get(Calendar.DAY_OF_MONTH);
                int cMonth=c2.get(Calendar.MONTH);
                int cYear=c2.get(Calendar.YEAR);
                dpd2 = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        fechaf.setText(twoDigits(year) + twoDigits(month+1) + twoDigits(dayOfMonth));
                    }
                }, cYear, cMonth, cDay);
                dpd2.show();
            }

        });

        horaf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int pHour, int pMinute) {
                        String hora=pHour == 0 ? "00" : pHour < 10 ? "0"+pHour : ""+pHour;
                        String minuto=pMinute == 0 ? "00" : pMinute < 10 ? "0"+pMinute : ""+pMinute;
                        horaf.setText(hora+":"+minuto);
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);
                timePickerDialog.show();
            }
        });

        consultar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String f1=fechai.getText().toString().trim();
                String f2=fechaf.getText().toString().trim();
                String h1=horai.getText().toString().trim();
                String h2=horaf.getText().toString().trim();

                // All four fields must be filled. The texts are joined as they are with a space,
                // date then time, into the same shape tresHorasAntes produces.
                if(!f1.isEmpty()&&!f2.isEmpty()&&!h1.isEmpty()&&!h2.isEmpty()){
                    fecha1 = f1+" "+h1;
                    fecha2 = f2+" "+h2;
                    DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
                    hiloconexion = new ObtenerWebService();
                    // The chain starts with mode 3 (the kitchen lookup), not the order query; the
                    // range waits in fecha1 and fecha2 for the follow-up request.
                    String[] datos = {usuarioCocina,"3",usuario};
                    hiloconexion.execute(datos);

                }else{
                    Toast.makeText(getActivity(), "Debe tener fecha y hora", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return vista;
    }

    public void tresHorasAntes(){
        // Uses the same yyyyMMdd HH:mm form as the typed fields; fecha2 is now and fecha1 is three
        // hours earlier.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm");
        Calendar cal = Calendar.getInstance();
        fecha2 = sdf.format(cal.getTime());
        // Adding -3 to HOUR rolls the date back across midnight, so 01:30 yields 22:30 of the
        // previous day.
        cal.add(Calendar.HOUR, -3);
        fecha1 = sdf.format(cal.getTime());
        DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
        // Starts the same two-step chain as the consultar button, with the range already fixed.
        hiloconexion = new ObtenerWebService();
        String[] datos = {usuarioCocina, "3", usuario};
        hiloconexion.execute(datos);

    }

    public String twoDigits(int n) {
        // Only values 0–9 get a leading zero; the year passes through unchanged.
        return(n<=9) ? ("0"+n) : String.valueOf(n);
    }

    /**
     * A new instance is made for every request because an AsyncTask runs only once. aux records
     * which mode ran so that onPostExecute, on the main thread, knows how to continue, and fallo
     * flags a mode-1 failure.
     */
    public class ObtenerWebService extends AsyncTask<String,Void,String> {
        int aux;
        boolean fallo;
        private final ArrayList<Cocina> resultados = new ArrayList<>();
        private final String tokens ="";
        private final String mesa ="";


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... cadenas) {
            // cadenas[0] is the URL and cadenas[1] is the mode as text. Any other mode returns
            // null with aux left at 0, which lands in the default case.
            String cadena = cadenas[0];

            if(Integer.parseInt(cadenas[1])==1){
                URL url = null; // Url de donde queremos obtener información
                String devuelve ="";

                    try {
                        url = new URL(cadena);
                        HttpURLConnection urlConnection =(HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                        urlConnection.setDoInput(true);
                        urlConnection.setDoOutput(true);
                        urlConnection.setUseCaches(false);
                        urlConnection.setRequestProperty("Content-Type", "application/json");
                        urlConnection.setRequestProperty("Accept", "application/json");
                        urlConnection.connect();
                        JSONObject jsonParam = new JSONObject();

                        // Mode 1 expects six entries (URL, mode, database, kitchen id, range start
                        // and range end) and posts the last four as one JSON body.
                        jsonParam.put("BaseDatos", cadenas[2]);
                        jsonParam.put("cocina", cadenas[3]);
                        jsonParam.put("inicial", cadenas[4]);
                        jsonParam.put("final", cadenas[5]);

                        OutputStream os = urlConnection.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(
                                new OutputStreamWriter(os, StandardCharsets.UTF_8));
                        writer.write(jsonParam.toString());
                        writer.flush();
                        writer.close();
                        int HttpResult =urlConnection.getResponseCode();
                        StringBuilder result = new StringBuilder();
                        // Only HTTP 200 is parsed; any other status sets fallo, so the grid is
                        // emptied and an error is shown.
                        if(HttpResult ==HttpURLConnection.HTTP_OK){
                            BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                            String line;
                            while ((line = reader.readLine()) != null) {
                                result.append(line);
                            }
                            JSONObject json = new JSONObject(result.toString());
                            JSONArray json2 = json.getJSONArray("Monitor");
                            for (int i = 0; i < json2.length(); i++) {
                                String Comanda = json2.getJSONObject(i).getString("Comanda");
                                String Renglon = json2.getJSONObject(i).getString("Renglon");
                                String Mesa = json2.getJSONObject(i).getString("Mesa");
                                // Quantity is rounded to two decimals with Locale.US so the
                                // decimal point is always '.', then parsed back; 2.456 becomes
                                // "2.46" and then 2.46.
                                String Cantidad = String.format(Locale.US, "%.2f",json2.getJSONObject(i).getDouble("Cantidad"));
                                String Descripcion = json2.getJSONObject(i).getString("Descripcion");
                                String Observaciones = json2.getJSONObject(i).getString("Observaciones");
                                String Persona = json2.getJSONObject(i).getString("Persona");
                                int Realizando = json2.getJSONObject(i).getInt("Realizando");
                                // Fecha is an object whose date text is cut at the first dot, so
                                // 12:30:00.000000 becomes 12:30:00.
                                String Fecha = json2.getJSONObject(i).getJSONObject("Fecha").getString("date").split("\\.")[0];
                                String Usuario = json2.getJSONObject(i).getString("Usuario");
                                int Cancelado = json2.getJSONObject(i).getInt("Cancelado");
                                // Only Cancelado 1 changes the item, by marking its description;
                                // every other value is added the same way as 0.
                                switch (Cancelado){
                                    case 0:
                                        resultados.add(new Cocina(Comanda, Renglon, Mesa, Double.parseDouble(Cantidad), Descripcion,Observaciones, Persona, Fecha,Usuario,0));
                                        break;
                                    case 1:
                                        resultados.add(new Cocina(Comanda, Renglon, Mesa, Double.parseDouble(Cantidad), Descripcion+" (Cancelado)",Observaciones, Persona, Fecha,Usuario,0));
                                        break;
                                    default:
                                        resultados.add(new Cocina(Comanda, Renglon, Mesa, Double.parseDouble(Cantidad), Descripcion,Observaciones, Persona, Fecha,Usuario,0));
                                }
                            }
                        }else{
                            fallo = true;
                        }
                    } catch (MalformedURLException e1) {
                        fallo = true;
                        e1.printStackTrace();
                    } catch (IOException e) {
                        fallo = true;
                        e.printStackTrace();
                    } catch (JSONException e2) {
                        fallo = true;
                        e2.printStackTrace();
                    }
                    // aux is set after the try/catch, so a network or JSON failure still sends
                    // onPostExecute to this mode's case. In mode 1 that still dismisses the
                    // dialog and reports the failure.
                    devuelve = "";
                    aux = 1;


                return devuelve;
            }
            else if(Integer.parseInt(cadenas[1])==3){
                URL url = null; // Url de donde queremos obtener información
                String devuelve ="";
                try {
                    url = new URL(cadena);
                    HttpURLConnection urlConnection =(HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();
                    JSONObject jsonParam = new JSONObject();
                    // Mode 3 sends only the user name.
                    jsonParam.put("usuario", cadenas[2]);

                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();
                    int HttpResult =urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if(HttpResult ==HttpURLConnection.HTTP_OK){
                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        JSONObject json = new JSONObject(result.toString());
                        // When several kitchens come back, the loop keeps only the last one: its
                        // Mensaje becomes the kitchen id and its Descripcion the name.
                        JSONArray json2 = json.getJSONArray("Cocina");
                        for (int i = 0; i < json2.length(); i++) {
                            cocina = json2.getJSONObject(i).getString("Mensaje");
                            nombreCocina=json2.getJSONObject(i).getString("Descripcion");
                        }
                    }
                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                // aux is set after the try/catch, so even a failed lookup moves on to case 3 and
                // the mode-1 request, using cocina as it stood before.
                devuelve = "";
                aux = 3;


                return devuelve;
            }
            else return null;
        }
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String s) {


            // Case 1 replaces the shown list. Case 3 leaves the dialog open and chains into mode 1
            // with the values mode 3 filled in.
            switch(aux){
                case 1:
                    DialogUtils.dismissProgressDialog(activity);
                    listaPedido.clear();
                    listaPedido.addAll(resultados);
                    if(fallo){
                        Toast.makeText(getActivity(), "Error al consultar los pedidos", Toast.LENGTH_SHORT).show();
                        // Removing the adapter empties the grid rather than leaving the previous
                        // query's orders on screen.
                        pedidos.setAdapter(null);
                    }else if(listaPedido.isEmpty()){
                        Toast.makeText(getActivity(), "No hay pedidos completados", Toast.LENGTH_SHORT).show();
                        pedidos.setAdapter(null);
                    }else{
                        // A new adapter is built on each non-empty result, with this fragment as
                        // both the click and long-click listener.
                        adapter = new Adaptador_Monitor(getActivity(), listaPedido, FragmentCocinaCompletados.this, FragmentCocinaCompletados.this);
                        pedidos.setAdapter(adapter);
                    }

                break;
                case 3:
                    textCocina.setText("Cocina: "+nombreCocina);
                    hiloconexion = new ObtenerWebService();
                    // Builds the six-entry mode-1 argument list in the order doInBackground reads
                    // it.
                    String[] datos ={link,"1",basedatos, cocina,fecha1,fecha2};
                    hiloconexion.execute(datos);
                break;
                default:
                    DialogUtils.dismissProgressDialog(activity);
                    // Reached only for a mode other than 1 or 3; it dismisses the dialog and shows
                    // s, the value doInBackground returned.
                    Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
                break;
            }



        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }
    }

    /**
     * Both adapter callbacks are empty, so taps and long presses on an order have no effect here.
     */
    @Override
    public void cocinaClickListener(int position) {

    }

    @Override
    public void cocinaLongClick(int position) {

    }
}
