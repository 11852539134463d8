/*
 * Edits kitchen settings kept in the "usuarioPreferencias" shared preferences: four on/off
 * settings and two integer thresholds, minAmarillo and minRojo. cargarConfiguracion fills the
 * widgets from stored values before any change listener is attached. After that, each checkbox or
 * switch writes its own key as soon as it changes, while the two integer fields are stored only
 * when guardar is pressed. The separar checkbox controls whether the llevar_local switch is
 * enabled and visible. The info buttons show or hide their detail texts.
 */
package com.selnebex.adminpos.ApartadoConfigurarRestaurante;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selnebex.adminpos.R;

public class ActivityConfigurarCocina extends AppCompatActivity {
    private CheckBox separarcomanda;
    private Switch llevar_local, SWcomandasordenllegadareparto, SWComandaCompleta;
    private EditText EDSemaforoAmarillo, EDSemaforoRojo;
    private LinearLayout tiposwitch;
    /**
     * Every read and write in this activity goes through this one preferences file, opened in
     * onCreate.
     */
    private SharedPreferences misprefe;
    private TextView Semaforo_Rojo_Detalles, Semaforo_Amarillo_Detalles, lbl_detalles, TVcomandasordenllegadareparto, Comanda_Completa_Detalles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configurar_cocina);

        ImageButton btnh = findViewById(R.id.btnhome);
        separarcomanda = findViewById(R.id.separarcomanda);
        ImageButton separar_info = findViewById(R.id.separar_info);
        SwipeRefreshLayout refresh = findViewById(R.id.Refresh);
        ImageButton IBSemaforo_Amarillo = findViewById(R.id.separar_info_Semaforo_Amarillo);
        ImageButton IBSemaforo_Rojo = findViewById(R.id.separar_info_Semaforo_Rojo);
        ImageButton IBcomandasordenllegadareparto = findViewById(R.id.IBcomandasordenllegadareparto);
        SWcomandasordenllegadareparto = findViewById(R.id.SWcomandasordenllegadareparto);
        Semaforo_Rojo_Detalles = findViewById(R.id.Semaforo_Rojo_Detalles);
        Semaforo_Amarillo_Detalles = findViewById(R.id.Semaforo_Amarillo_Detalles);
        lbl_detalles = findViewById(R.id.Lbl_Detalles);
        llevar_local = findViewById(R.id.llevarlocal);
        tiposwitch = findViewById(R.id.tiposwitch);
        TVcomandasordenllegadareparto = findViewById(R.id.TVcomandasordenllegadareparto);
        EDSemaforoAmarillo = findViewById(R.id.EDSemaforoNaranja);
        EDSemaforoRojo = findViewById(R.id.EDSemaforoRojo);
        SWComandaCompleta = findViewById(R.id.SWComandaCompleta);
        ImageButton Comanda_Completa_info = findViewById(R.id.separar_info_Comanda_Completa);
        Comanda_Completa_Detalles = findViewById(R.id.Comanda_Completa_Detalles);
        ImageButton guardar = findViewById(R.id.guardar);


        // The file is opened before cargarConfiguracion, which reads from it.
        misprefe = getSharedPreferences("usuarioPreferencias", MODE_PRIVATE);

        // Loading runs before any listener is attached, so the setChecked calls it makes do not
        // write back to preferences.
        cargarConfiguracion();
        btnh.setOnClickListener(v -> finish());
        // This writes "separar" at once. Unchecking also disables and hides the llevar_local
        // switch and unchecks it, which fires that switch's listener and stores LlevarLocal as
        // false.
        separarcomanda.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences.Editor editor = misprefe.edit();
            editor.putBoolean("separar", isChecked);
            editor.apply();
            llevar_local.setEnabled(isChecked);
            tiposwitch.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            if (!isChecked) {
                llevar_local.setChecked(false);
            }
        });
        // This key is written only here; guardarConfiguracion does not touch it, so pressing save
        // leaves it as the switch last set it.
        SWComandaCompleta.setOnCheckedChangeListener((BUTTONview, ISCHECK) -> {
            SharedPreferences.Editor editor = misprefe.edit();
            editor.putBoolean("ComandaCompletaDeliver", ISCHECK);
            editor.apply();
        });
        // The refresh gesture is disabled; this screen has no refresh action.
        refresh.setEnabled(false);
        SWcomandasordenllegadareparto.setOnCheckedChangeListener((buton, che) -> {
            SharedPreferences.Editor editor = misprefe.edit();
            editor.putBoolean("ComandasOrdenLlegadaReparto", che);
            editor.apply();
        });
        llevar_local.setOnCheckedChangeListener((button, check) -> {
            SharedPreferences.Editor editor = misprefe.edit();
            editor.putBoolean("LlevarLocal", check);
            editor.apply();
        });
        // Toggle settings are stored as they change, so pressing this button is the only way the
        // two integer fields get stored.
        guardar.setOnClickListener(view -> {
            try {
                guardarConfiguracion();
                Toast.makeText(this, "Configuración guardada", Toast.LENGTH_SHORT).show();
            } catch (NumberFormatException ignored) {
                // An empty or non-integer field leaves the configuration unsaved.
            }
        });
        separar_info.setOnClickListener(v -> toggleVisibility(lbl_detalles));
        IBSemaforo_Amarillo.setOnClickListener(v -> toggleVisibility(Semaforo_Amarillo_Detalles));
        IBSemaforo_Rojo.setOnClickListener(v -> toggleVisibility(Semaforo_Rojo_Detalles));
        Comanda_Completa_info.setOnClickListener(v -> toggleVisibility(Comanda_Completa_Detalles));
        IBcomandasordenllegadareparto.setOnClickListener(v -> toggleVisibility(TVcomandasordenllegadareparto));

    }

    /**
     * If a key is missing, the defaults are minRojo 20, minAmarillo 10 and false for every toggle.
     */
    private void cargarConfiguracion() {
        boolean separar = misprefe.getBoolean("separar", false);
        boolean llevarLocal = misprefe.getBoolean("LlevarLocal", false);
        boolean comandasOrdenLlegadaReparto = misprefe.getBoolean("ComandasOrdenLlegadaReparto", false);
        int minRojo = misprefe.getInt("minRojo", 20);
        int minAmarillo = misprefe.getInt("minAmarillo", 10);
        boolean COMANDACompleta = misprefe.getBoolean("ComandaCompletaDeliver", false);
        SWComandaCompleta.setChecked(COMANDACompleta);
        EDSemaforoRojo.setText(minRojo + "");
        EDSemaforoAmarillo.setText(minAmarillo + "");
        separarcomanda.setChecked(separar);
        llevar_local.setChecked(llevarLocal);
        SWcomandasordenllegadareparto.setChecked(comandasOrdenLlegadaReparto);
        // The same rule as the separar listener applies: llevar_local is enabled and tiposwitch
        // shown only when separar is true.
        llevar_local.setEnabled(separar);
        tiposwitch.setVisibility(separar ? View.VISIBLE : View.GONE);
        // No listener is attached yet, so this changes only the widget, not the stored LlevarLocal
        // value.
        if (!separar) {
            llevar_local.setChecked(false);
        }

    }

    private void guardarConfiguracion() {
        // One editor collects the booleans and both integers, so they are applied together or not
        // at all.
        SharedPreferences.Editor editor = misprefe.edit();
        editor.putBoolean("separar", separarcomanda.isChecked());
        editor.putBoolean("LlevarLocal", llevar_local.isChecked());
        editor.putBoolean("ComandasOrdenLlegadaReparto", SWcomandasordenllegadareparto.isChecked());

        // The text is trimmed, then parsed: " 15 " stores 15. An empty field or "1.5" throws
        // NumberFormatException before apply, so nothing from this editor is stored and the caller
        // skips its toast.
        int semarofoAmarillo = Integer.parseInt(EDSemaforoAmarillo.getText().toString().trim());
        editor.putInt("minAmarillo", semarofoAmarillo);
        int  semaforoRojo=Integer.parseInt(EDSemaforoRojo.getText().toString().trim());
        editor.putInt("minRojo",  semaforoRojo);
        editor.apply();
    }

    private void toggleVisibility(View view) {

        // A null view is ignored rather than dereferenced.
        if (view == null) return;
        // VISIBLE becomes GONE, while GONE or INVISIBLE becomes VISIBLE, so the first tap on
        // hidden details shows them.
        view.setVisibility(view.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

}
