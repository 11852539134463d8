/*
 * Lists ingredient stock movements fetched by Volley POST requests for the database name passed to
 * the constructor, either all of them or only those between a start and end date-time the user
 * picks. Creating the view loads the full list at once, a swipe reloads it, and the consult button
 * loads the filtered list once all four date and time fields hold text. Both loaders share
 * modeloIngredientes: they empty it when the request is queued, refill it from the response's
 * "Movimientos" array, and then attach a new adapter over it, or none if it stayed empty. Tapping
 * a row opens a details dialog for that row's folio.
 */
package com.selnebex.adminpos.ApartadoConfigurarRestaurante.MovimientosIngredientes;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.VolleySingleton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Lista extends Fragment implements AdaptadorIngredientes.Ingredienteslistener{

    /**
     * Sent as the "basedatos" parameter with every request; of the constructor's two arguments
     * only this one is kept.
     */
    private final String BaseDatos;
    private RecyclerView recyclerView;
    /**
     * One list instance shared by both loaders, every adapter built over it, and
     * IngredientesClick, so positions reported by the adapter index straight into it.
     */
    private final ArrayList<ModeloMovimientosIngredientes> modeloIngredientes = new ArrayList<>();
    private AdaptadorIngredientes adaptadorIngredientes;
    private Activity activity;
    private EditText fechai,fechaf,horai,horaf;
    private SwipeRefreshLayout refresh;

    private DatePickerDialog dpd,dpd2;
    private Calendar c1,c2;

    public Fragment_Lista(String BaseDatos, String carca_nombre){this.BaseDatos=BaseDatos;}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ingredientes_lista, container, false);
        // Kept so the Volley callbacks can show and dismiss dialogs and toasts without calling
        // getActivity() again.
        activity=getActivity();
        recyclerView = view.findViewById(R.id.list_prod);
        refresh=view.findViewById(R.id.recargardatos);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        fechai=view.findViewById(R.id.fechai);
        fechaf=view.findViewById(R.id.fechaf);
        horai=view.findViewById(R.id.horai);
        horaf=view.findViewById(R.id.horaf);

        Button consultar = view.findViewById(R.id.consultar);

        // Runs each time the view is created, so returning to this fragment reloads the full list.
        cargarDatos();

        consultar.setOnClickListener(v -> {
            // Only emptiness is checked, not format; the progress dialog is shown here because
            // ObtenerMovimientosIngredientesFecha does not show one itself, while cargarDatos
            // does.
            if(fechai.length()==0 || fechaf.length()==0 || horai.length()==0 ||  horaf.length()==0){Toast.makeText(getActivity(),"Llene los campos de fecha",Toast.LENGTH_SHORT).show();}
            else{DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");ObtenerMovimientosIngredientesFecha();}
        });

        fechai.setOnClickListener(v -> {
            c1 = Calendar.getInstance();
            int dia = c1.get(Calendar.DAY_OF_MONTH);
            int mes = c1.get(Calendar.MONTH);
            int año = c1.get(Calendar.YEAR);

            // Writes the date as year, month and day run together with no separators; monthOfYear
            // counts from zero, so January's index 0 becomes "01", and day 7 becomes "07" through
            // twoDigits.
            dpd = new DatePickerDialog(getActivity(), (view11, year, monthOfYear, dayOfMonth) -> fechai.setText(twoDigits(year)+twoDigits(monthOfYear+1)+ twoDigits(dayOfMonth)), año, mes, dia);
            dpd.show();
        });

        fechaf.setOnClickListener(v -> {
            c2 = Calendar.getInstance();
            int dia = c2.get(Calendar.DAY_OF_MONTH);
            int mes = c2.get(Calendar.MONTH);
            int año = c2.get(Calendar.YEAR);

            dpd2 = new DatePickerDialog(getActivity(), (view1, year, monthOfYear, dayOfMonth) -> fechaf.setText(twoDigits(year)+twoDigits(monthOfYear+1)+ twoDigits(dayOfMonth)), año, mes, dia);
            dpd2.show();
        });

        horai.setOnClickListener(v -> {
            Calendar mcurrentDate=Calendar.getInstance();
            TimePickerDialog mTimePicker;
            mTimePicker=new TimePickerDialog(getActivity(), (timePicker, selectedHour, selectedMinute) -> {
                // Pads hour and minute to two digits, e.g. 7 gives "07", 0 gives "00" and 14 stays
                // "14"; the listener receives hours 0 to 23, so the text is 24-hour even though
                // the dialog shows a 12-hour clock.
                String open1= (selectedHour==0)? "00":(selectedHour<10)? 0+String.valueOf(selectedHour): selectedHour +"";
                String open2= (selectedMinute==0)? "00":(selectedMinute<10)? 0+String.valueOf(selectedMinute): selectedMinute +"";
                horai.setText(open1+":"+open2);
            }, mcurrentDate.get(Calendar.HOUR_OF_DAY), mcurrentDate.get(Calendar.MINUTE), false);
            mTimePicker.show();
        });

        horaf.setOnClickListener(v -> {
            Calendar mcurrentDate=Calendar.getInstance();
            TimePickerDialog mTimePicker;
            mTimePicker=new TimePickerDialog(getActivity(), (timePicker, selectedHour, selectedMinute) -> {
                String open1= (selectedHour==0)? "00":(selectedHour<10)? 0+String.valueOf(selectedHour): selectedHour +"";
                String open2= (selectedMinute==0)? "00":(selectedMinute<10)? 0+String.valueOf(selectedMinute): selectedMinute +"";
                horaf.setText(open1+":"+open2);
            }, mcurrentDate.get(Calendar.HOUR_OF_DAY), mcurrentDate.get(Calendar.MINUTE), false);
            mTimePicker.show();
        });
        // The swipe spinner is stopped at once; the progress dialog that cargarDatos shows marks
        // the load instead.
        refresh.setOnRefreshListener(() -> {
            cargarDatos();
            refresh.setRefreshing(false);
        });
        return view;
    }

    public void cargarDatos(){
        DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
        ObtenerMovimientosIngredientes();
    }

    /**
     * Prefixes "0" to any value up to 9, so 5 gives "05" while a four-digit year passes through
     * unchanged.
     */
    public String twoDigits(int n) {
        return (n<=9) ? ("0"+n) : String.valueOf(n);
    }

    private void ObtenerMovimientosIngredientes() {
        // The list is cleared when the request is queued, not when the response arrives, and the
        // adapter over it is told, so no row is left that points past the emptied list.
        modeloIngredientes.clear();
        if (adaptadorIngredientes != null) adaptadorIngredientes.notifyDataSetChanged();

        // Volley sends the map from getParams below as the POST form body.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.posservicio.example/wbs/ObtenerMovimientosIngredientes.php", response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A response without a "Movimientos" array throws JSONException, which the catch
                // below logs, leaving the list empty and the earlier adapter still attached to it.
                JSONArray jsonArray = jsonObject.getJSONArray("Movimientos");

                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);

                    String fecha=jsonObject.getJSONObject("Fecha").getString("date");
                    // The "." is escaped because split takes a regex; only the text before the
                    // first dot is kept, e.g. "10:15:30.000000" ends as "10:15:30", and text with
                    // no dot is kept whole.
                    String[] fecha2=fecha.split("\\.");
                    modeloIngredientes.add(new ModeloMovimientosIngredientes(jsonObject.getString("Folio"),jsonObject.getString("Observaciones"),fecha2[0],jsonObject.getString("Usuario"),jsonObject.getString("BaseDatos") ));

                }
                // An empty result removes the adapter entirely rather than showing an empty one;
                // otherwise a fresh adapter is built over the same list on each load.
                if (modeloIngredientes.isEmpty()){recyclerView.setAdapter(null);}
                else {
                    adaptadorIngredientes = new AdaptadorIngredientes(modeloIngredientes,this, 4, 2);
                    recyclerView.setAdapter(adaptadorIngredientes);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Reached whether parsing finished or threw, so the progress dialog is dismissed in
            // both cases.
            DialogUtils.dismissProgressDialog(activity);
        }, error -> {
            DialogUtils.dismissProgressDialog(activity);
            Toast.makeText(activity, "Error de conexión con los datos", Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("basedatos",BaseDatos);
                return params;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Same parsing and display as ObtenerMovimientosIngredientes, against the filtered endpoint
     * and with the range added to the parameters.
     */
    private void ObtenerMovimientosIngredientesFecha() {
        modeloIngredientes.clear();
        if (adaptadorIngredientes != null) adaptadorIngredientes.notifyDataSetChanged();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.posservicio.example/wbs/ObtenerMovimientosIngredientesFecha.php", response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("Movimientos");

                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);

                    String fecha=jsonObject.getJSONObject("Fecha").getString("date");
                    String[] fecha2=fecha.split("\\.");
                    modeloIngredientes.add(new ModeloMovimientosIngredientes(jsonObject.getString("Folio"),jsonObject.getString("Observaciones"),fecha2[0],jsonObject.getString("Usuario"),jsonObject.getString("BaseDatos") ));

                }
                if (modeloIngredientes.isEmpty()){recyclerView.setAdapter(null);}
                else {
                    adaptadorIngredientes = new AdaptadorIngredientes(modeloIngredientes,this, 4, 2);
                    recyclerView.setAdapter(adaptadorIngredientes);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            DialogUtils.dismissProgressDialog(activity);
        }, error -> {
            DialogUtils.dismissProgressDialog(activity);
            Toast.makeText(activity, "Error de conexión con los datos", Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("basedatos",BaseDatos);
                // Each bound joins the date field and the time field with a space; the fields are
                // read when Volley builds the body, not when the button was pressed.
                params.put("inicio",fechai.getText()+" "+horai.getText());
                params.put("final",fechaf.getText()+" "+horaf.getText());
                return params;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    @Override
    public void IngredientesClick(int position) {
        // The position comes from the adapter built over modeloIngredientes, so it picks the folio
        // of the tapped row.
        Dialog_Movimientos_Detalles d = new Dialog_Movimientos_Detalles(modeloIngredientes.get(position).getFolio());
        d.show(getFragmentManager(), "");
    }
}
