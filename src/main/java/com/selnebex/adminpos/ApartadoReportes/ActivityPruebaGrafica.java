/*
 * Shows a pie chart of three fixed sample categories with set colors, built with MPAndroidChart
 * when the screen is created.
 */
package com.selnebex.adminpos.ApartadoReportes;

import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selnebex.adminpos.R;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;

public class ActivityPruebaGrafica extends AppCompatActivity {

    private PieChart pieChart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pruebagrafica);

        // Inicializa y configura el gráfico circular (PieChart)
        pieChart = findViewById(R.id.pieChart);

        // Datos de ejemplo
        ArrayList<PieEntry> entries = new ArrayList<>();
        // The values add up to 100, so each slice's share of the circle equals its value as a
        // percentage.
        entries.add(new PieEntry(30f, "Categoría A"));
        entries.add(new PieEntry(20f, "Categoría B"));
        entries.add(new PieEntry(50f, "Categoría C"));

        PieDataSet dataSet = new PieDataSet(entries, "Categorías");
        // The colors are applied in entry order: orange for A, blue for B and green for C.
        dataSet.setColors(Color.rgb(255, 102, 0), Color.rgb(0, 153, 204), Color.rgb(102, 204, 0));

        PieData data = new PieData(dataSet);
        pieChart.setData(data);
        pieChart.getDescription().setEnabled(false); // Desactiva la descripción
        pieChart.setHoleRadius(30f); // Tamaño del agujero central
        pieChart.setTransparentCircleRadius(40f); // Tamaño del círculo transparente
        pieChart.invalidate(); // Actualiza el gráfico

    }
}
