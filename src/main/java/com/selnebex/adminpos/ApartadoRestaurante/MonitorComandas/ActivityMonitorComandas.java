/*
 * Runs an order monitor screen with two pager tabs, pending and completed, and a chronometer whose
 * per-second ticks drive automatic refreshes of the pending list. Refresh intervals in seconds
 * live in the tiempo array, which iniciarCronometro loads from the slash-separated "TiempoMonitor"
 * preference; the picker index chosen for each tab is stored separately under the TiempoSelect
 * keys. onCreate first normalises these preferences, seeding them on first run and turning
 * 30-second values into 60 when the half-minute option is off, and only then starts the
 * chronometer, so the loaded intervals are already adjusted. The time button's dialog writes a new
 * interval for the visible tab into both tiempo and the preferences.
 */
package com.selnebex.adminpos.ApartadoRestaurante.MonitorComandas;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminpos.ApartadoRegistro.Marcas.ViewPagerAdapter;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.OrientationManager;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActivityMonitorComandas extends AppCompatActivity {

    private ViewPager viewPager;
    private Monitor_Comanda_Pendientes fragment_monitor_comanda_pendientes;
    private Monitor_Comanda_Completados fragment_monitor_Comanda_Completados;
    /**
     * Refresh intervals in seconds, indexed like the pager tabs (0 pending, 1 completed, 2 a third
     * slot); the ticker only acts on tiempo[0] and tiempo[2].
     */
    private final int[] tiempo = new int[3];
    private Chronometer chronometer;
    /**
     * Ticks counted against tiempo[2]; it is reset when it reaches that value or when a new
     * interval is saved for tab 2.
     */
    private int con3 = 0;
    /**
     * Ticks since the pending list was last refreshed; being public and static, its value is
     * shared by every instance of this activity.
     */
    public static int con1 = 0;
    /**
     * Ticks since the chronometer base was last reset; compared with mayor.
     */
    private int con = 0;
    /**
     * Largest interval seen so far, starting at 60; it is only ever raised, never lowered.
     */
    private int mayor = 60;
    /**
     * Last "a/b/c" interval string written; it stays empty until a write, so it is also the empty
     * default iniciarCronometro reads with.
     */
    private String gTiempo = "";
    private TextView tv_tiempo;
    /**
     * Index into the picker's time list for the tab being edited.
     */
    private int numSelect = 1;
    public static ProgressBar progressBar; //esta barra mostrara que se esta consultando un nuevo pedido

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(OrientationManager.getOrientation());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitor_comandas);

        // getExtras() is dereferenced directly, so the starting intent must carry extras; the
        // "basedatos" value is passed only to the pending fragment.
        String basedatos = getIntent().getExtras().getString("basedatos");

        ImageButton Btn_Salir = (ImageButton) findViewById(R.id.btnhome);
        chronometer  = (Chronometer) findViewById(R.id.Cronometro);
        ImageView Btn_Tiempo = (ImageView) findViewById(R.id.Btn_Tiempo);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.content);
        tv_tiempo = (TextView) findViewById(R.id.tv_tiempo);

        // Fresh fragments are built every time but are replaced below by any that the fragment
        // manager restored.
        fragment_monitor_comanda_pendientes = new Monitor_Comanda_Pendientes(basedatos);
        fragment_monitor_Comanda_Completados = new Monitor_Comanda_Completados();
        // After recreation the pager shows the fragments restored by the manager, so use those.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof Monitor_Comanda_Pendientes) fragment_monitor_comanda_pendientes = (Monitor_Comanda_Pendientes) f;
            else if (f instanceof Monitor_Comanda_Completados) fragment_monitor_Comanda_Completados = (Monitor_Comanda_Completados) f;
        }

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.AddFragment(fragment_monitor_comanda_pendientes,"Pendientes");
        adapter.AddFragment(fragment_monitor_Comanda_Completados,"Completados");

        viewPager.setCurrentItem(1);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        //se obtienen los datos sobre el tiempo establecido para la actualizacion de los pedidos
        SharedPreferences prefs = getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        // This single editor is also captured by the time dialog's OK handler, so every later
        // write goes through it.
        SharedPreferences.Editor editor = prefs.edit();

        SharedPreferences prefs1 = this.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        boolean mediominuto = prefs1.getBoolean("MedioMinutoCocina", false);

        // The list order defines the indices saved under the TiempoSelect keys, so adding "30 seg"
        // at the front shifts every other entry up by one.
        List<String> times = new ArrayList<>(Arrays.asList("1 min", "1:30 min", "2 min", "2:30 min", "3 min", "3:30 min", "4 min", "4:30 min", "5 min", "5:30 min"));
        // Insertar la opción "30 seg" al principio si mediominuto es true
        if (mediominuto) {
            times.add(0, "30 seg");
        }
        //esta variable solo guarda el indice para el tiempo de 1 minuto
        int indiceTiempoUnoMinuto = times.indexOf("1 min");//esto equivale a la posicion 0 si no hay 30 seg, si hay 1

        int TiempoSelect1 = prefs.getInt("TiempoSelectPendientes", -1);
        int TiempoSelect2 = prefs.getInt("TiempoSelectCompletados", -1);
        int TiempoSelect3 = prefs.getInt("TiempoSelectWeb", -1);
        String TiempoMonitor = prefs.getString("TiempoMonitor", null);

        // All four keys missing means the first run: each tab gets the "1 min" index (0, or 1 when
        // "30 seg" is listed) and every interval becomes 60 seconds.
        if(TiempoSelect1 == -1 && TiempoSelect2 == -1 && TiempoSelect3 == -1 && TiempoMonitor == null) {
            // las variables no existen por lo tanto es la primera vez que se ejecuta la funcion
            editor.putInt("TiempoSelectPendientes", indiceTiempoUnoMinuto);
            editor.putInt("TiempoSelectCompletados", indiceTiempoUnoMinuto);
            editor.putInt("TiempoSelectWeb", indiceTiempoUnoMinuto);
            editor.putString("TiempoMonitor", "60/60/60");
            editor.commit();
        } else {
            // With the half-minute option off, "30 seg" is not offered, so stored values that
            // meant 30 seconds are moved to one minute.
            if (!mediominuto) { //si no estaba visible el apartado de mediominuto en opciones generales
                // Si las variables ya existen significa que ya se habia ejecutado antes por lo tanto ya hay un valor y se consulta cual es.
                if(TiempoSelect1 == 0) {
                    editor.putInt("TiempoSelectPendientes", indiceTiempoUnoMinuto);
                }

                if(TiempoSelect2 == 0) {
                    editor.putInt("TiempoSelectCompletados", indiceTiempoUnoMinuto);
                }

                if(TiempoSelect3 == 0) {
                    editor.putInt("TiempoSelectWeb", indiceTiempoUnoMinuto);
                }

                if (TiempoMonitor != null) {
                    // Only a three-part value is rewritten, e.g. "30/90/60" becomes "60/90/60";
                    // non-numeric parts are kept, and strings with another part count are left
                    // untouched.
                    String[] parts = TiempoMonitor.split("/");
                    if (parts.length == 3) {
                        boolean seHizoLaModificacion = false;
                        for (int i = 0; i < parts.length; i++) {
                            try {
                                int number = Integer.parseInt(parts[i]);
                                if (number == 30) {
                                    parts[i] = "60";
                                    seHizoLaModificacion = true;
                                }
                            } catch (NumberFormatException e) {
                                // La cadena no es un número, la dejamos como está
                            }
                        }
                        if(seHizoLaModificacion) {
                            String nuevoValor = String.join("/", parts);
                            // Usar el nuevo valor
                            editor.putString("TiempoMonitor", nuevoValor);
                        }
                    }
                }
                // Writes happen only in this branch; with the half-minute option on, previously
                // stored values are kept as they are.
                editor.commit();
            }
        }

        // Convertir la lista a un array de strings
        String[] times_Array = times.toArray(new String[0]);

        // Started after the normalisation above so that tiempo is loaded from the adjusted
        // "TiempoMonitor".
        iniciarCronometro();

        Btn_Salir.setOnClickListener(view -> finish());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Moving to the completed tab refreshes it immediately; the pending tab is
                // refreshed only by the chronometer ticker.
                switch (position) {
                    case 1:
                        fragment_monitor_Comanda_Completados.actualizarPedidos();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        ActivityMonitorComandas context = this;
        Btn_Tiempo.setOnClickListener(view -> {
            // The picker opens on the entry matching the interval saved for the visible tab, or on
            // the index last saved when no entry matches. numSelect keeps that index unless the
            // wheel is moved, so accepting without scrolling saves the same time again.
            switch (viewPager.getCurrentItem()) {
                case 0:
                    numSelect = prefs.getInt("TiempoSelectPendientes", numSelect);
                    break;
                case 1:
                    numSelect = prefs.getInt("TiempoSelectCompletados", numSelect);
                    break;
                case 2:
                    numSelect = prefs.getInt("TiempoSelectWeb", numSelect);
                    break;
            }
            // Example: tiempo[0] = 90 gives "1:30 min", index 1 without "30 seg" and 2 with it; a
            // value not in the list, such as 45 giving "0:45 min", yields -1 and the saved index
            // is kept.
            int indiceGuardado = times.indexOf(etiquetaTiempo(tiempo[viewPager.getCurrentItem()]));
            if (indiceGuardado >= 0) {
                numSelect = indiceGuardado;
            }

            AlertDialog.Builder mostrarDialogo = new AlertDialog.Builder(context);
            View selectTiempo = getLayoutInflater().inflate(R.layout.fragment_seleccion_tiempo, null);
            mostrarDialogo.setView(selectTiempo);
            AlertDialog alertDialog = mostrarDialogo.create();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.show();

            NumberPicker nmbrTime = selectTiempo.findViewById(R.id.NmbrTime);
            ImageButton BtnOkSelectTime = selectTiempo.findViewById(R.id.ImBtnAceptar);

            BtnOkSelectTime.setOnClickListener(view1 -> {

                // Turns the chosen label back into seconds: "2:30 min" splits into "2:30", giving
                // 2 minutes and 30 seconds = 150; "3 min" gives 180.
                String[] parts = times_Array[numSelect].split(" ");
                // valor1 son los minutos y valor2 los segundos
                int valor1 = 0;
                int valor2 = 0;
                // Primera parte (siempre presente)
                if (parts[0].equals("30")) {
                    valor1 = 0;
                    valor2 = Integer.parseInt(parts[0]);
                } else {
                    String[] subParts = parts[0].split(":");
                    valor1 = Integer.parseInt(subParts[0]);
                    if (subParts.length > 1) {
                        valor2 = Integer.parseInt(subParts[1]);
                    } else {
                        valor2 = 0;
                    }
                }

                switch (viewPager.getCurrentItem()) {
                    case 0:
                        tiempo[0] = (valor1 * 60) + valor2;
                        gTiempo = tiempo[0] + "/" + tiempo[1] + "/" + tiempo[2];
                        editor.putString("TiempoMonitor", gTiempo);
                        editor.putInt("TiempoSelectPendientes", numSelect);
                        editor.commit();
                        // Resetting the counter makes the new pending interval count from now
                        // instead of from the last refresh.
                        con1 = 0;
                        break;
                    case 1:
                        tiempo[1] = (valor1 * 60) + valor2;
                        gTiempo = tiempo[0] + "/" + tiempo[1] + "/" + tiempo[2];
                        editor.putString("TiempoMonitor", gTiempo);
                        editor.putInt("TiempoSelectCompletados", numSelect);
                        editor.commit();
                        break;
                    case 2:
                        tiempo[2] = (valor1 * 60) + valor2;
                        gTiempo = tiempo[0] + "/" + tiempo[1] + "/" + tiempo[2];
                        editor.putString("TiempoMonitor", gTiempo);
                        editor.putInt("TiempoSelectWeb", numSelect);
                        // This case saves with apply, which writes asynchronously, while the other
                        // cases use commit; it also restarts the con3 count.
                        editor.apply();
                        con3 = 0;
                        break;
                }

                // Raises mayor to the new maximum interval; lowering an interval leaves mayor at
                // its earlier, larger value.
                for (int j : tiempo) {
                    if (mayor < j) {
                        mayor = j;
                    }
                }
                alertDialog.dismiss();
            });

            // Configurar el NumberPicker con los valores del array 'times_Array'
            nmbrTime.setMaxValue(times_Array.length - 1);
            nmbrTime.setMinValue(0);
            nmbrTime.setValue(numSelect);
            nmbrTime.setWrapSelectorWheel(false); // Evita que la rueda se repita infinitamente
            nmbrTime.setDisplayedValues(times_Array);
            nmbrTime.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            // Only wheel movement changes numSelect, so accepting without scrolling saves the
            // index the dialog opened on.
            nmbrTime.setOnValueChangedListener((picker, oldVal, newVal) -> numSelect = newVal);
        });
    }

    /**
     * Inverse of the OK handler's parsing: 30 gives "30 seg", 60 gives "1 min", 90 gives "1:30
     * min" and 120 gives "2 min".
     */
    private String etiquetaTiempo(int segundos) {
        if (segundos == 30) {
            return "30 seg";
        }
        int minutos = segundos / 60;
        int seg = segundos % 60;
        return minutos + (seg > 0 ? ":" + seg : "") + " min";
    }

    private void iniciarCronometro() {
        SharedPreferences pref = this.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        // A missing or empty "TiempoMonitor" falls back to the defaults below; otherwise every
        // part is parsed as an integer into tiempo in order.
        if (!pref.getString("TiempoMonitor", gTiempo).isEmpty()){
            String[] separar = pref.getString("TiempoMonitor", gTiempo).split("/");

            for (int i = 0; i < separar.length; i++) {
                tiempo[i] = Integer.parseInt(separar[i]);
                // mayor ends as the largest stored interval, or stays 60 if all are smaller; e.g.
                // "60/150/60" gives 150.
                if (mayor < Integer.parseInt(separar[i])) {
                    mayor = Integer.parseInt(separar[i]);
                }
            }
            chronometer.start();
        } else {
            // Fallback intervals: 60 seconds for pending and the third slot, and 90 for completed.
            gTiempo = "60/90/60";
            editor.putString("TiempoMonitor", gTiempo);
            editor.apply();
            tiempo[0] = 60;
            tiempo[1] = 90;
            tiempo[2] = 60;
            chronometer.start();
        }

        // A running Chronometer updates its text once a second, so every counter below advances
        // about once per second.
        chronometer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                con++;
                con1++;
                con3++;
                // Shows the seconds elapsed toward the next pending refresh.
                tv_tiempo.setText(con1 + "");
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Once con passes mayor (e.g. the 91st tick when mayor is 90), the counter and the
                // chronometer base are reset, and the refresh checks are skipped for that tick.
                if (!(con <= mayor)) {
                    con = 0;
                    chronometer.setBase(SystemClock.elapsedRealtime());
                } else {
                    // When the pending interval is reached, the progress bar is shown and the
                    // pending fragment is asked to reload, then the count restarts from zero.
                    if (con1 >= tiempo[0]) {
                        progressBar.setVisibility(View.VISIBLE);
                        fragment_monitor_comanda_pendientes.actualizarPedidos();
                        con1 = 0;
                    }

                   // con3 is only reset here; reaching tiempo[2] triggers no refresh in this
                   // class.
                   if (con3 >= tiempo[2]) {
                        con3 = 0;
                    }
                }
            }
        });
    }
}
