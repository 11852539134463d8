/*
 * Reads the saved notification JSON once on creation, keeping stored order in lista and giving the
 * adapter a reversed copy so the newest shows first. Taps come back through onNoteClick, which
 * maps the shown position to the stored index, puts a read copy in both lists and saves the whole
 * stored list again.
 */
package com.selnebex.adminpos.ApartadoAtencionAlCliente.CentroNotificaciones;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ActivityNavegador;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lista las notificaciones que MyFirebaseMessagingService guardó en "NotificationData", la más
 * reciente primero. Al tocar una se marca como leída y, si trae url, se abre en el navegador.
 */
public class ActivityCentroNotificaciones extends AppCompatActivity implements AdaptadorNotificaciones.OnNoteListener {

    private List<ModeloNotificaciones> lista;
    private AdaptadorNotificaciones adaptador;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_centro_notificaciones);
        prefs = getSharedPreferences("NotificationData", MODE_PRIVATE);
        // When nothing has been saved yet, Gson returns null here, so the next check starts from
        // an empty list.
        lista = new Gson().fromJson(prefs.getString("notifications", ""), new TypeToken<List<ModeloNotificaciones>>(){}.getType());
        if (lista == null) {
            lista = new ArrayList<>();
        }
        TextView sinNotificaciones = findViewById(R.id.txtSinNotificaciones);
        // This is decided once on creation; marking items read never changes the count, so it
        // needs no later update.
        sinNotificaciones.setVisibility(lista.isEmpty() ? View.VISIBLE : View.GONE);
        findViewById(R.id.btnhome).setOnClickListener(view -> finish());

        // The list is copied before reversing so that lista keeps stored order for saving.
        List<ModeloNotificaciones> recientes = new ArrayList<>(lista);
        Collections.reverse(recientes);
        RecyclerView recycler = findViewById(R.id.recyclerNotificaciones);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adaptador = new AdaptadorNotificaciones(recientes, this);
        recycler.setAdapter(adaptador);
    }

    @Override
    public void onNoteClick(int position) {
        // La lista mostrada va al revés de la guardada
        int guardada = lista.size() - 1 - position;
        // With five saved items, a tap on the top row (position 0) reads stored index 4, the
        // newest.
        ModeloNotificaciones n = lista.get(guardada);
        // The model has no setters, so a copy with leido set to "1" replaces it; the adapter shows
        // any value other than "0" in normal type.
        ModeloNotificaciones leida = new ModeloNotificaciones(n.getTitulo(), n.getMensaje(), n.getFecha(), "1", n.getUrl());
        lista.set(guardada, leida);
        adaptador.actualizar(position, leida);
        // The whole list is saved even if the item was already read, and this happens before the
        // browser screen opens.
        prefs.edit().putString("notifications", new Gson().toJson(lista)).apply();
        if (n.getUrl() != null && !n.getUrl().isEmpty()) {
            Intent intent = new Intent(this, ActivityNavegador.class);
            intent.putExtra("URL", n.getUrl());
            startActivity(intent);
        }
    }
}
