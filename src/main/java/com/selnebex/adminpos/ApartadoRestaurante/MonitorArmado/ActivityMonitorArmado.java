/*
 * Hosts the order-assembly monitor: a ViewPager with the pending-orders fragment, plus a
 * Chronometer that refreshes that fragment on a chosen interval. On start it normalizes the stored
 * intervals in the "usuarioPreferencias" file. "TiempoMonitor" holds three second counts separated
 * by slashes, and three keys hold the matching picker indexes. Preferences are normalized before
 * iniciarCronometro reads them into tiempo. Each chronometer tick then advances static counters
 * that trigger the refresh. A picker dialog changes the interval of the page currently shown.
 * Fragments reach the static pager, progress bar and SelectFragment directly.
 */
package com.selnebex.adminpos.ApartadoRestaurante.MonitorArmado;

import android.app.Activity;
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
import android.widget.Toast;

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

public class ActivityMonitorArmado extends AppCompatActivity {

    private static Activity activity;
    /**
     * con, con1 and con3 count chronometer ticks since their last reset. mayor holds the largest
     * interval seen, starts at 60 and is never lowered.
     */
    public static int con, con1, con3, mayor = 60;
    /**
     * Seconds for pending, completed and web, in the same order as the three parts of
     * TiempoMonitor.
     */
    private final int[] tiempo = new int[3];
    private String gTiempo = "";
    private TextView tv_tiempo;
    private Chronometer chronometer;
    /**
     * Index into values for the picker; it stays at its last value when a preference key is
     * missing.
     */
    private int numSelect = 1;
    public static Armado_Pendientes fragment_armado_pendientes;
    public static Armado_Completados fragment_monitor_armado_completados;
    public static ViewPager viewPager;
    public static int numFragment;
    public static ProgressBar progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stored statically so SelectFragment can show toasts without an instance.
        activity = this;
        setRequestedOrientation(OrientationManager.getOrientation());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_monitor_armado);

        final ImageButton btn_Home = findViewById(R.id.btnhome);
        chronometer = findViewById(R.id.Cronometro);
        ImageView Btn_seleccion_tiempo = findViewById(R.id.Btn_Tiempo);
        progressBar = findViewById(R.id.progressBar);
        TabLayout tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.content);
        tv_tiempo = findViewById(R.id.tv_tiempo);

        fragment_armado_pendientes = new Armado_Pendientes();
        fragment_monitor_armado_completados = new Armado_Completados();
        // After recreation the pager shows the fragment restored by the manager, so use that one.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof Armado_Pendientes) fragment_armado_pendientes = (Armado_Pendientes) f;
        }

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.AddFragment(fragment_armado_pendientes, "Pendientes");
        viewPager.setCurrentItem(1);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        SharedPreferences permisoMyPref = getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        SharedPreferences.Editor myEdit = permisoMyPref.edit();

        SharedPreferences MyPref = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        boolean aBoolean = MyPref.getBoolean("MedioMinutoCocina", false);
        // The labels go up in 30-second steps from 60 seconds. With the half-minute option, "30
        // seg" is put first, which moves every index up by one, so "1 min" sits at index 0 or 1.
        List<String> tiempos = new ArrayList<>(Arrays.asList("1 min", "1:30 min", "2 min", "2:30 min", "3 min", "3:30 min", "4 min", "4:30 min", "5 min", "5:30 min"));
        if (aBoolean) {
            tiempos.add(0, "30 seg");
        }
        int indexOf = tiempos.indexOf("1 min");
        int tiempoSelectPendientes = permisoMyPref.getInt("TiempoSelectPendientes", -1);
        int tiempoSelectCompletados = permisoMyPref.getInt("TiempoSelectCompletados", -1);
        int tiempoSelectWeb = permisoMyPref.getInt("TiempoSelectWeb", -1);
        String TiempoMonitor = permisoMyPref.getString("TiempoMonitor", null);

        // First run, with nothing stored: all three indexes point to "1 min" and all three
        // intervals are 60 seconds.
        if (tiempoSelectPendientes == -1 && tiempoSelectCompletados == -1 && tiempoSelectWeb == -1 && TiempoMonitor == null) {
            myEdit.putInt("TiempoSelectPendientes", indexOf);
            myEdit.putInt("TiempoSelectCompletados", indexOf);
            myEdit.putInt("TiempoSelectWeb", indexOf);
            myEdit.putString("TiempoMonitor", "60/60/60");
            myEdit.commit();
        } else {
            // Without the half-minute option, a stored index 0 is reset to "1 min" and any
            // 30-second part is raised to 60. Parts that are not numbers are skipped, and the
            // string is rewritten only if a part changed.
            if (!aBoolean) {
                if (tiempoSelectPendientes == 0) {
                    myEdit.putInt("TiempoSelectPendientes", indexOf);
                }
                if (tiempoSelectCompletados == 0) {
                    myEdit.putInt("TiempoSelectCompletados", indexOf);
                }
                if (tiempoSelectWeb == 0) {
                    myEdit.putInt("TiempoSelectWeb", indexOf);
                }
                if (TiempoMonitor != null) {
                    String[] split = TiempoMonitor.split("/");
                    if (split.length == 3) {
                        boolean guardar = false;
                        for (int i = 0; i < split.length; i++) {
                            try {
                                if (Integer.parseInt(split[i]) == 30) {
                                    split[i] = "60";
                                    guardar = true;
                                }
                            } catch (NumberFormatException ignored) {
                            }
                        }
                        if (guardar) {
                            myEdit.putString("TiempoMonitor", String.join("/", split));
                        }
                    }
                }
                myEdit.commit();
            }
            // Stored indexes are recomputed from the saved seconds so they match the current list.
            String monitorGuardado = permisoMyPref.getString("TiempoMonitor", null);
            // The order of the three calls matches the parts of TiempoMonitor: pending, completed,
            // web.
            ajustarIndice(myEdit, "TiempoSelectPendientes", monitorGuardado, 0, indexOf, tiempos.size());
            ajustarIndice(myEdit, "TiempoSelectCompletados", monitorGuardado, 1, indexOf, tiempos.size());
            ajustarIndice(myEdit, "TiempoSelectWeb", monitorGuardado, 2, indexOf, tiempos.size());
            myEdit.commit();
        }

        // The same array supplies the picker labels and the text parsed when Aceptar is pressed.
        final String[] values = tiempos.toArray(new String[0]);

        // Runs after the normalization above, so it reads the adjusted TiempoMonitor.
        iniciarCronometro();

        btn_Home.setOnClickListener(e -> finish());
        ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only page 1 triggers a data refresh, on the completed-orders fragment.
                switch (position) {
                    case 1:
                        fragment_monitor_armado_completados.ActualizarDatos();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        viewPager.addOnPageChangeListener(onPageChangeListener);
        Btn_seleccion_tiempo.setOnClickListener(V -> {

            // The picker opens on the index saved for the page now shown.
            switch (viewPager.getCurrentItem()) {
                case 0:
                    numSelect = permisoMyPref.getInt("TiempoSelectPendientes", numSelect);
                    break;
                case 1:
                    numSelect = permisoMyPref.getInt("TiempoSelectCompletados", numSelect);
                    break;
                case 2:
                    numSelect = permisoMyPref.getInt("TiempoSelectWeb", numSelect);
                    break;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            View view = getLayoutInflater().inflate(R.layout.fragment_seleccion_tiempo, null);
            builder.setView(view);
            AlertDialog dialog = builder.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            final NumberPicker picker = view.findViewById(R.id.NmbrTime);
            final ImageButton img_btnAceptar = view.findViewById(R.id.ImBtnAceptar);

            img_btnAceptar.setOnClickListener(X -> {
                String[] valString = values[numSelect].split(" "); // {"1:30", "min"}
                int val = 0; // valor en minutos
                int val1 = 0; // valor en segundos

                // Converts the label to seconds: "30 seg" gives 30, "2:30 min" gives 2*60+30=150,
                // "3 min" gives 180.
                if (!valString[0].equals("30")) {
                    String[] valString1 = valString[0].split(":"); // {"1", "30"}
                    val = Integer.parseInt(valString1[0]);

                    if (valString1.length > 1) {
                        val1 = Integer.parseInt(valString1[1]);
                    }
                } else {
                    val1 = Integer.parseInt(valString[0]);
                }

                // Only the part for the current page changes; the other two keep the values loaded
                // by iniciarCronometro. Pages 0 and 2 reset their counters so the new interval
                // counts from zero, while page 1 resets none.
                switch (viewPager.getCurrentItem()) {
                    case 0:
                        tiempo[0] = (val * 60) + val1;
                        gTiempo = tiempo[0] + "/" + tiempo[1] + "/" + tiempo[2];
                        myEdit.putString("TiempoMonitor", gTiempo);
                        myEdit.putInt("TiempoSelectPendientes", numSelect);
                        myEdit.commit();
                        con1 = 0;
                        break;
                    case 1:
                        tiempo[1] = (val * 60) + val1;
                        gTiempo = tiempo[0] + "/" + tiempo[1] + "/" + tiempo[2];
                        myEdit.putString("TiempoMonitor", gTiempo);
                        myEdit.putInt("TiempoSelectCompletados", numSelect);
                        myEdit.commit();
                        break;
                    case 2:
                        tiempo[2] = (val * 60) + val1;
                        gTiempo = tiempo[0] + "/" + tiempo[1] + "/" + tiempo[2];
                        myEdit.putString("TiempoMonitor", gTiempo);
                        myEdit.putInt("TiempoSelectWeb", numSelect);
                        myEdit.apply();
                        con3 = 0;
                        break;
                }

                // Raises mayor if the new interval is larger; shortening an interval leaves mayor
                // where it was.
                for (int j : tiempo) {
                    if (mayor < j) {
                        mayor = j;
                    }
                }
                dialog.dismiss();
            });
            // The range 0..length-1 matches the labels set below, and wrapping is off, so the
            // wheel stops at both ends.
            picker.setMaxValue(values.length - 1);
            picker.setMinValue(0);
            picker.setValue(numSelect);
            picker.setWrapSelectorWheel(false);
            picker.setDisplayedValues(values);
            picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

            // Tracks the wheel as it moves; the Aceptar handler reads the last value.
            picker.setOnValueChangedListener((picker1, oldVal, newVal) -> {
                numSelect = newVal;
            });
        });
    }

    /**
     * Shows the progress bar and an "Actualizando" toast only when Select matches the page shown,
     * and records that page in numFragment. Page 3 hides the bar whatever Select is.
     */
    public static void SelectFragment(int Select){
        switch (viewPager.getCurrentItem()) {
            case 0:
                if (Select == 0){
                    progressBar.setVisibility(View.VISIBLE);
                    numFragment = 0;
                    Toast.makeText(activity, "Actualizando....", Toast.LENGTH_LONG).show();
                }
                break;
            case 1:
                if (Select == 1){
                    progressBar.setVisibility(View.VISIBLE);
                    numFragment = 1;
                    Toast.makeText(activity, "Actualizando....", Toast.LENGTH_LONG).show();
                }
                break;
            case 2:
                if (Select == 2){
                    progressBar.setVisibility(View.VISIBLE);
                    numFragment = 2;
                    Toast.makeText(activity, "Actualizando....", Toast.LENGTH_LONG).show();
                }
                break;
            case 3:
                progressBar.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Turns the stored seconds of one part into a picker index as indexOf + (seconds-60)/30. With
     * the half-minute option indexOf is 1, so 90 s gives 2 ("1:30 min"). Without it 30 s gives -1,
     * which is out of range and not written. A missing string, a wrong part count or a non-number
     * leaves the stored index as it was.
     */
    private static void ajustarIndice(SharedPreferences.Editor editor, String clave, String tiempoMonitor, int parte, int indexOf, int total) {
        if (tiempoMonitor == null) return;
        String[] split = tiempoMonitor.split("/");
        if (split.length != 3) return;
        try {
            int indice = indexOf + (Integer.parseInt(split[parte]) - 60) / 30;
            if (indice >= 0 && indice < total) editor.putInt(clave, indice);
        } catch (NumberFormatException ignored) {
        }
    }

    /**
     * Loads the intervals into tiempo and raises mayor. If TiempoMonitor is empty, it stores and
     * uses 60/90/60 instead. The chronometer text changes once per second, so the watcher counts
     * seconds.
     */
    public void iniciarCronometro() {
        SharedPreferences permisoMyPref = getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        SharedPreferences.Editor myEdit = permisoMyPref.edit();

        if (!(permisoMyPref.getString("TiempoMonitor", gTiempo).isEmpty())) {
            String[] split = permisoMyPref.getString("TiempoMonitor", gTiempo).split("/");
            for (int t = 0; t < split.length; t++) {
                // Expects integer parts and no more than three, since tiempo has three slots.
                tiempo[t] = Integer.parseInt(split[t]);
                if (mayor < Integer.parseInt(split[t])) {
                    mayor = Integer.parseInt(split[t]);
                }
            }
            chronometer.start();
        } else {
            gTiempo = "60/90/60";
            myEdit.putString("TiempoMonitor", "60/90/60");
            myEdit.apply();
            tiempo[0] = 60;
            tiempo[1] = 90;
            tiempo[2] = 60;
            chronometer.start();
        }

        chronometer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // All three counters advance together; the label shows seconds since the last
                // pending refresh.
                con++;
                con1++;
                con3++;
                tv_tiempo.setText(con1 + "");
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Once con passes the largest interval, it and the chronometer base restart, and
                // this tick skips the checks below.
                if (con > mayor) {
                    con = 0;
                    chronometer.setBase(SystemClock.elapsedRealtime());
                    return;
                }

                // With tiempo[0] = 60, every 60th tick shows the progress bar, refreshes the
                // pending orders and starts the count again.
                if (con1 >= tiempo[0]) {
                    progressBar.setVisibility(View.VISIBLE);
                    fragment_armado_pendientes.refrescarPedidos();
                    con1 = 0;
                }
                // con3 only wraps at the web interval; reaching it triggers nothing else here.
                if (con3 >= tiempo[2]) {
                    con3 = 0;
                }
            }
        });
    }
}
