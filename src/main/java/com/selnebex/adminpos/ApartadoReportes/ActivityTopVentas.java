/*
 * Shows the store's best-selling products as a bar chart, first across all sales and then for a
 * date-and-time range the user picks. On launch, onCreate restores any range chosen before and
 * requests the overall ranking. Picking a range opens a date dialog and then a time dialog that
 * write into a shared Calendar. The consult button turns the two field texts into request
 * parameters. Each request reloads the parallel lists productos and cantidad from the server's
 * "top" array, and createCharts then builds the bar data and axes from those lists.
 */
package com.selnebex.adminpos.ApartadoReportes;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityTopVentas extends AppCompatActivity {

    private BarChart barChart;
    private String basedatos;
    private Activity activity;
    private EditText btnFechaInicio, btnFechaFin;
    /**
     * Static so the last chosen range outlives this activity instance and is shown again the next
     * time it is created in the same process.
     */
    private static Calendar savedCalendarInicio, savedCalendarFin;
    private Calendar calendarInicio, calendarFin;

    /**
     * Ten colours, one per bar; the data set cycles through them, so bar i takes color[i % 10].
     */
    private final int[] color = new int[]{
            Color.rgb(239, 184, 16), Color.rgb(138, 149, 151), Color.rgb(205, 127, 50),
            Color.rgb(0, 114, 46), Color.rgb(0, 0, 161), Color.rgb(0, 114, 46),
            Color.rgb(0, 0, 161), Color.rgb(0, 114, 46), Color.rgb(0, 0, 161),
            Color.rgb(0, 114, 46)};

    /**
     * Parallel lists: productos.get(i) labels the bar whose height is cantidad.get(i), so both
     * must be cleared and filled together.
     */
    private final ArrayList<String> productos = new ArrayList<>();
    private final ArrayList<Float> cantidad = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_ventas);

        activity = this;

        // Requires the launching intent to carry extras with the "basedatos" key, which every
        // request sends as the database parameter.
        basedatos =  getIntent().getExtras().getString("basedatos");

        barChart = findViewById(R.id.barChart);
        ImageButton btnhome =  findViewById(R.id.btnhome);
        ImageButton consultar =  findViewById(R.id.consultar);
        btnFechaInicio = findViewById(R.id.FechaInicial);
        btnFechaFin = findViewById(R.id.FechaFinal);

        // Works on a clone so the dialogs edit this instance's Calendar and not the saved static
        // one, which changes only when a time is confirmed.
        if (savedCalendarInicio!=null) {
            calendarInicio = (Calendar) savedCalendarInicio.clone();
            btnFechaInicio.setText(formatCalendarToString(calendarInicio));
        }else {
            calendarInicio = Calendar.getInstance();
        }
        if (savedCalendarFin!=null) {
            calendarFin = (Calendar) savedCalendarFin.clone();
            btnFechaFin.setText(formatCalendarToString(calendarFin));
        }else {
            calendarFin = Calendar.getInstance();
        }

        // Each listener passes its own Calendar object, so the pickers open on the last chosen
        // value and edit it in place.
        btnFechaInicio.setOnClickListener(view -> mostrarDatePickerDialog(calendarInicio,true));
        btnFechaFin.setOnClickListener(view -> mostrarDatePickerDialog(calendarFin,false));

        btnhome.setOnClickListener(v -> finish());

        consultar.setOnClickListener(view -> {
            // Either field still reading exactly this text means no range was picked, so no
            // request is made.
            if (btnFechaInicio.getText().toString().trim().equals("Seleccione una fecha") || btnFechaFin.getText().toString().trim().equals("Seleccione una fecha")){
                Toast.makeText(activity, "Seleccione una fecha", Toast.LENGTH_SHORT).show();
            }else {
                // The field text is "yyyy/MM/dd HH:mm" padded with spaces; trimming and dropping
                // the slashes sends "yyyyMMdd HH:mm".
                top10productosfecha(btnFechaInicio.getText().toString().trim().replace("/",""),btnFechaFin.getText().toString().trim().replace("/",""));
            }
        });

        top10productos();
    }
    private String formatCalendarToString(Calendar calendar) {
        // Locale.US keeps the digits ASCII whatever the device locale, so the text the server
        // receives stays in one format.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm",Locale.US);
        return dateFormat.format(calendar.getTime());
    }
    /**
     * Choosing a date only sets year, month and day, then chains straight to the time picker; the
     * field is updated only once a time is also chosen.
     */
    private void mostrarDatePickerDialog(Calendar calendar,boolean inicial) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                activity,
                (view, year, monthOfYear, dayOfMonth) -> {
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, monthOfYear);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    mostrarTimePickerDialog(calendar,inicial);
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }
    private void mostrarTimePickerDialog(Calendar calendar,boolean inicial) {
        TimePickerDialog timePickerDialog = new TimePickerDialog(
                activity,
                (view, hourOfDay, minute) -> {
                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    calendar.set(Calendar.MINUTE, minute);
                    // The inicial flag picks which field and which saved copy to update;
                    // calendarInicio or calendarFin is the same object passed in as calendar.
                    if (inicial){
                        btnFechaInicio.setText(" " + formatCalendarToString(calendarInicio) + " ");
                        // Stores a copy, so later picker edits to calendar do not reach the saved
                        // value until the next confirm.
                        savedCalendarInicio = (Calendar) calendar.clone();
                    }else {
                        btnFechaFin.setText(" " + formatCalendarToString(calendarFin) + " ");
                        savedCalendarFin = (Calendar) calendar.clone();
                    }
                },
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                true);
        timePickerDialog.show();
    }

    /**
     * Shared styling: an empty description and a 2000 ms Y-axis animation that replays each time
     * the chart is rebuilt.
     */
    private Chart getSameChart(Chart chart) {
        chart.getDescription().setText("");
        chart.getDescription().setTextSize(15f);
        chart.setBackgroundColor(Color.WHITE);
        chart.animateY(2000);
        return chart;
    }

    /**
     * The x value is the list index (0, 1, 2, ...), which axisX maps back to the product name at
     * that index.
     */
    private ArrayList<BarEntry> getBarEntries() {
        ArrayList<BarEntry> barEntries = new ArrayList<>();
        for (int i = 0; i < cantidad.size(); i++) {
            barEntries.add(new BarEntry(i, cantidad.get(i)));
        }
        return barEntries;
    }

    private void axisX(XAxis axis) {
        // Granularity keeps the axis on whole-number steps, so each index label appears once and
        // not at fractional positions.
        axis.setGranularityEnabled(true);
        axis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Labels are read from productos by index, so the labels and the bars stay aligned only
        // while both lists hold the same order.
        axis.setValueFormatter(new IndexAxisValueFormatter(productos));
    }

    private void axisLeft(YAxis axis) {
        // Leaves 30 percent of headroom above the tallest bar, and the zero minimum keeps bars
        // starting from the baseline.
        axis.setSpaceTop(30);
        axis.setAxisMinimum(0);
    }

    private void axisRight(YAxis axis) {
        axis.setEnabled(false);
    }

    /**
     * Rebuilds the whole data set from the current lists on each call, so calling it again after a
     * new response replaces the previous bars.
     */
    private void createCharts() {
        barChart = (BarChart) getSameChart(barChart);
        barChart.setDrawGridBackground(true);
        barChart.setDrawBarShadow(true);
        barChart.setData(getBarData());
        barChart.invalidate();

        axisX(barChart.getXAxis());
        axisLeft(barChart.getAxisLeft());
        axisRight(barChart.getAxisRight());
    }

    private DataSet getData(DataSet dataSet) {
        dataSet.setColors(color);
        dataSet.setValueTextSize(10f);
        return dataSet;
    }

    private BarData getBarData() {
        BarDataSet barDataSet = (BarDataSet) getData(new BarDataSet(getBarEntries(), ""));
        barDataSet.setBarShadowColor(Color.WHITE);

        BarData barData = new BarData(barDataSet);
        // Width is in x-axis units, and bars sit one unit apart, so each bar fills 45 percent of
        // its slot.
        barData.setBarWidth(0.45f);
        return barData;
    }

    /**
     * Requests the overall ranking with only the database parameter; it runs once from onCreate.
     */
    private void top10productos(){
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        // Cleared before the request is queued, so the response callback appends to empty lists.
        productos.clear();
        cantidad.clear();
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, "https://www.pos-service.example/wbs/top10Productos2.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Expects {"top":[{"Descripcion":..., "Total":...}, ...]}; a missing field
                        // gives an empty name, and optDouble gives NaN for a missing total.
                        JSONArray jsonArray = jsonObject.getJSONArray("top");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject objects = jsonArray.getJSONObject(i);
                            productos.add(objects.optString("Descripcion"));
                            cantidad.add((float) objects.optDouble("Total"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    DialogUtils.dismissProgressDialog(activity);
                    // With no entries the chart is left as it was and only a message is shown.
                    if (productos.isEmpty()){
                        Toast.makeText(activity, "No hay ventas", Toast.LENGTH_SHORT).show();
                    }else {
                        createCharts();
                    }
                },
                volleyError -> DialogUtils.dismissProgressDialog(activity)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("basedatos", basedatos);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Same flow as top10productos, plus the range bounds as "inicial" and "final" in "yyyyMMdd
     * HH:mm" form.
     */
    private void top10productosfecha(String inicialfecha, String finalfecha){
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        cantidad.clear();
        productos.clear();
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, "https://www.pos-service.example/wbs/top10productosfecha.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("top");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject objects = jsonArray.getJSONObject(i);
                            productos.add(objects.optString("Descripcion"));
                            cantidad.add((float) objects.optDouble("Total"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    DialogUtils.dismissProgressDialog(activity);
                    if (productos.isEmpty()){
                        // Clears any earlier bars so an empty range does not leave the previous
                        // result on screen.
                        barChart.clear();
                        Toast.makeText(activity, "No hay ventas", Toast.LENGTH_SHORT).show();
                    }else {
                        createCharts();
                    }
                },
                volleyError -> DialogUtils.dismissProgressDialog(activity)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("basedatos", basedatos);
                params.put("inicial", inicialfecha);
                params.put("final", finalfecha);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

}
