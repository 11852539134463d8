/*
 * Hosts the Pendientes and Completados fragments in a tabbed pager and refreshes the pending list
 * on an interval the user picks per tab. iniciar wires the pager and buttons, repairs the saved
 * interval indices and the seconds triple "TiempoMonitor" in the "usuarioPreferencias"
 * preferences, and then calls iniciarCronometro. iniciarCronometro loads that triple into tiempo
 * and starts a chronometer whose ticks drive the static counters. The time button opens a
 * NumberPicker dialog that writes the current tab's new interval back to both tiempo and the
 * preferences. pager, progressBar and the fragments are static, which is how the static
 * SelectFragment reaches them.
 */
package com.selnebex.adminpos.ApartadoRestaurante.MonitorReparto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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

public class ActivityMonitorReparto extends AppCompatActivity {

    public static ViewPager pager;
    /**
     * Refresh intervals in seconds for pages 0, 1 and 2, in the same order as the "a/b/c" triple
     * saved under TiempoMonitor.
     */
    private final int[] tiempo = new int[3];
    /**
     * Set by SelectFragment to the page whose refresh it has just announced.
     */
    public static int numFragment;

    public static Reparto_Web fragmentRepartoWeb;
    public static Reparto_Pendientes fragmentRepartoPendientes;
    public static Reparto_Completados fragmentRepartoCompletados;
    public static ProgressBar progressBar;
    /**
     * Largest interval seen so far, in seconds; con restarts once it passes this value. It starts
     * at 60, is raised by iniciarCronometro and by the dialog, and is never lowered in this class.
     */
    public static int mayor = 60;
    /**
     * Static reference to the running screen, set in onCreate; SelectFragment uses it for its
     * toasts and iniciar uses it to read preferences.
     */
    private static Activity activity;
    private TextView tv_tiempo;

    /**
     * Shows the progress bar and toast only when Select equals the page on screen, and records that
     * page in numFragment. Page 3 hides the bar whatever Select is.
     */
    public static void SelectFragment(int Select) {
        switch (pager.getCurrentItem()) {
            case 0:
                if (Select == 0) {
                    progressBar.setVisibility(View.VISIBLE);
                    numFragment = 0;
                    Toast.makeText(activity, "Actualizando....", Toast.LENGTH_LONG).show();
                }
                break;
            case 1:
                if (Select == 1) {
                    progressBar.setVisibility(View.VISIBLE);
                    numFragment = 1;
                    Toast.makeText(activity, "Actualizando....", Toast.LENGTH_LONG).show();
                }
                break;
            case 2:
                if (Select == 2) {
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
     * Tick counters bumped on every chronometer text change: con is checked against mayor, con1
     * against tiempo[0] and con3 against tiempo[2].
     */
    public static int con, con1, con3;
    /**
     * Index into opt for the time dialog, shared across openings of the dialog and kept in step
     * with the picker wheel.
     */
    private int numSelect = 1;
    /**
     * Last triple written by the dialog; it is empty until then, which makes it the empty fallback
     * in iniciarCronometro's getString.
     */
    private String gTiempo = "";
    private Chronometer chronometer;
    private LinearLayout listaProductosvista;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned first so that SelectFragment and iniciar can use it; the orientation is
        // requested before the layout is inflated.
        activity = this;
        setRequestedOrientation(OrientationManager.getOrientation());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitor_reparto_2);
        iniciar();
    }

    public void iniciar() {
        SharedPreferences prefs = activity
                .getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        boolean MedioMinutoCocina = prefs.getBoolean("MedioMinutoCocina", false);
        TabLayout pestañas = findViewById(R.id.tabs);
        pager = findViewById(R.id.content);
        ImageButton btnHome = findViewById(R.id.btnhome);
        chronometer = findViewById(R.id.Cronometro);
        RelativeLayout btnTiempo = findViewById(R.id.Btn_Tiempo);
        listaProductosvista = findViewById(R.id.listaProductosvista);
        progressBar = findViewById(R.id.progressBar);
        tv_tiempo = findViewById(R.id.tv_tiempo);

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        fragmentRepartoPendientes = new Reparto_Pendientes();
        fragmentRepartoCompletados = new Reparto_Completados();
        fragmentRepartoWeb = new Reparto_Web();
        // After recreation the pager shows the fragments restored by the manager, so use those.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof Reparto_Pendientes) fragmentRepartoPendientes = (Reparto_Pendientes) f;
            else if (f instanceof Reparto_Completados) fragmentRepartoCompletados = (Reparto_Completados) f;
            else if (f instanceof Reparto_Web) fragmentRepartoWeb = (Reparto_Web) f;
        }

        // Pendientes becomes page 0 and Completados page 1, which is what the page indices in the
        // listeners below refer to.
        adapter.AddFragment(fragmentRepartoPendientes, "Pendientes");
        adapter.AddFragment(fragmentRepartoCompletados, "Completados");

        // Keeps pages up to three positions away alive, so the fragments keep their state while
        // the user swipes.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(adapter);

        pestañas.setupWithViewPager(pager);
        btnHome.setOnClickListener(view -> finish());

        // Toggles the pending fragment's product list; the button is hidden when
        // calculateSpanCount returns 3.
        listaProductosvista.setOnClickListener(view -> fragmentRepartoPendientes.mostrarEsconderrecyclerListaProductos());
        if (OrientationManager.calculateSpanCount(activity) == 3) {
            listaProductosvista.setVisibility(View.GONE);
        }
        SharedPreferences.Editor gg = prefs.edit();

        // The accept button parses these labels back into seconds, so they must keep the "M min"
        // or "M:SS min" form, with "30 seg" as the only seconds label.
        List<String> listaTiempo = new ArrayList<>(Arrays.asList("1 min", "1:30 min", "2 min", "2:30 min", "3 min", "3:30 min", "4 min", "4:30 min",
                "5 min", "5:30 min"));

        if (MedioMinutoCocina) {
            listaTiempo.add(0, "30 seg");
        }

        // Index of the one-minute label: 0 normally, or 1 when "30 seg" has been prepended.
        int g = listaTiempo.indexOf("1 min");

        int GTimeP = prefs.getInt("TiempoSelectPendientes", -1);
        int GTimeC = prefs.getInt("TiempoSelectCompletados", -1);
        int GTimeW = prefs.getInt("TiempoSelectWeb", -1);
        String TiempoMonitor = prefs.getString("TiempoMonitor", null);

        // Nothing has been saved yet, so every tab gets one minute, stored both as a list index
        // and as 60 seconds.
        if (GTimeP == -1 && GTimeC == -1 && GTimeW == -1 && TiempoMonitor == null) {
            gg.putInt("TiempoSelectPendientes", g);
            gg.putInt("TiempoSelectCompletados", g);
            gg.putInt("TiempoSelectWeb", g);
            gg.putString("TiempoMonitor", "60/60/60");
            gg.commit();
        } else if (!MedioMinutoCocina) {
            if (GTimeP == 0) {
                gg.putInt("TiempoSelectPendientes", g);
            }

            if (GTimeC == 0) {
                gg.putInt("TiempoSelectCompletados", g);
            }

            if (GTimeW == 0) {
                gg.putInt("TiempoSelectWeb", g);
            }

            if (TiempoMonitor != null) {
                String[] parts = TiempoMonitor.split("/");
                boolean modificado = false;

                // Only a triple is realigned; any other number of parts leaves the stored indices
                // as they were.
                if (parts.length == 3) {
                    String[] claves = {"TiempoSelectPendientes", "TiempoSelectCompletados", "TiempoSelectWeb"};
                    for (int i = 0; i < 3; i++) {
                        try {
                            int value = Integer.parseInt(parts[i]);
                            // A 30-second interval has no label here, so it is raised to 60; for
                            // example "30/90/120" is saved as "60/90/120" with indices 0, 1 and 2.
                            if (value == 30) {
                                parts[i] = "60"; // Reemplazar solo el valor
                                modificado = true;
                            }
                            // Realinea el índice guardado con la lista actual según los segundos
                            int seg = Integer.parseInt(parts[i]);
                            // Rebuilds the label from seconds: 60 gives "1 min" and 90 gives "1:30
                            // min". A value with no label, such as 45 giving "0:45 min", returns
                            // -1 and the saved index is left alone.
                            int pos = listaTiempo.indexOf(seg % 60 == 0 ? (seg / 60) + " min" : (seg / 60) + ":" + (seg % 60) + " min");
                            if (pos >= 0) {
                                gg.putInt(claves[i], pos);
                            }
                        } catch (NumberFormatException e) {
                            // Los valores no numéricos se dejan como están
                        }
                    }

                    if (modificado) {
                        gg.putString("TiempoMonitor", String.join("/", parts));
                    }
                }
            }

            // Written synchronously, so iniciarCronometro below reads the repaired triple.
            gg.commit();
        }
        // opt backs both the picker labels and the accept button's parsing, so the saved
        // TiempoSelect indices point into it.
        String[] opt = listaTiempo.toArray(new String[0]);

        // Runs after the preferences are settled, so tiempo and mayor come from the repaired
        // values.
        iniciarCronometro();

        btnTiempo.setOnClickListener(view -> {
            switch (pager.getCurrentItem()) {
                // The picker opens on the current tab's saved index; if the key is missing, the
                // previous numSelect is kept.
                case 0 -> numSelect = prefs.getInt("TiempoSelectPendientes", numSelect);
                case 1 -> numSelect = prefs.getInt("TiempoSelectCompletados", numSelect);
                case 2 -> numSelect = prefs.getInt("TiempoSelectWeb", numSelect);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMonitorReparto.this);
            LayoutInflater inflater = getLayoutInflater();
            View paneltime = inflater.inflate(R.layout.fragment_seleccion_tiempo, null);
            builder.setView(paneltime);

            AlertDialog dialog = builder.create();

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            NumberPicker picker = paneltime.findViewById(R.id.NmbrTime);
            ImageButton button = paneltime.findViewById(R.id.ImBtnAceptar);

            button.setOnClickListener(view15 -> {
                // Turns the chosen label into seconds: "30 seg" gives 30, "2 min" gives 120 and
                // "1:30 min" gives 90.
                String[] parti = opt[numSelect].split(" ");

                int M, S;

                if (parti[0].equals("30")) {
                    S = Integer.parseInt(parti[0]);
                    M = 0;
                } else {
                    String[] partT = parti[0].split(":");
                    M = Integer.parseInt(partT[0]);
                    if (partT.length > 1) {
                        S = Integer.parseInt(partT[1]);
                    } else {
                        S = 0;
                    }
                }

                switch (pager.getCurrentItem()) {
                    case 0:
                        // Saves the whole triple with this tab's new value, together with the
                        // chosen index. Resetting con1 makes the next pending refresh come a full
                        // new interval later.
                        tiempo[0] = (M * 60) + S;
                        gTiempo = tiempo[0] + "/" + tiempo[1] + "/" + tiempo[2];
                        gg.putString("TiempoMonitor", gTiempo);
                        gg.putInt("TiempoSelectPendientes", numSelect);
                        gg.commit();
                        con1 = 0;
                        break;
                    case 1:
                        tiempo[1] = (M * 60) + S;
                        gTiempo = tiempo[0] + "/" + tiempo[1] + "/" + tiempo[2];
                        gg.putString("TiempoMonitor", gTiempo);
                        gg.putInt("TiempoSelectCompletados", numSelect);
                        gg.commit();

                        break;
                    case 2:
                        // Same as page 0 for the third slot, with con3 restarted instead of con1.
                        tiempo[2] = (M * 60) + S;
                        gTiempo = tiempo[0] + "/" + tiempo[1] + "/" + tiempo[2];
                        gg.putString("TiempoMonitor", gTiempo);
                        gg.putInt("TiempoSelectWeb", numSelect);
                        gg.apply();
                        con3 = 0;
                        break;
                }

                // mayor only grows, so lowering an interval leaves it at the old maximum.
                for (int t : tiempo) {
                    if (mayor < t) {
                        mayor = t;
                    }
                }
                dialog.dismiss();
            });

            // A range of 0 to opt.length-1 gives every index a label from opt. Wrapping is off,
            // and blocking descendant focus keeps the value from being typed in.
            picker.setMaxValue(opt.length - 1);
            picker.setMinValue(0);
            picker.setValue(numSelect);
            picker.setWrapSelectorWheel(false);
            picker.setDisplayedValues(opt);
            picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            // Keeps numSelect in step with the wheel, so the accept button reads the option on
            // display.
            picker.setOnValueChangedListener((numberPicker, i, i1) -> numSelect = i1);
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int currentPosition) {
                // Each time page 1 is shown, the Completados fragment's tresHorasAntes runs.
                switch (currentPosition) {
                    case 1:
                        fragmentRepartoCompletados.tresHorasAntes();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Page 0 closes the screen and page 1 returns to page 0; other pages ignore back, since
        // super is not called.
        switch (pager.getCurrentItem()) {
            case 0:
                finish();
                break;
            case 1:
                pager.setCurrentItem(0);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Shows the request and result codes, together with the MESSAGE extra of the returned
        // intent.
        String message = data.getStringExtra("MESSAGE");
        Toast.makeText(activity, "requestCode: " + requestCode + " , resultCode" + resultCode + " , data: " + data + " message: " + message, Toast.LENGTH_SHORT).show();

    }

    public void iniciarCronometro() {

        SharedPreferences sharedPreferences = getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        // A missing key falls back to gTiempo, which is empty on the first call, and so leads to
        // the else branch with the defaults 60/90/60.
        if (!sharedPreferences.getString("TiempoMonitor", gTiempo).isEmpty()) {
            String[] parts = sharedPreferences.getString("TiempoMonitor", gTiempo).split("/");
            // Each part fills tiempo in order and raises mayor; for example "60/90/120" gives
            // tiempo {60, 90, 120} and mayor 120.
            for (int i = 0; i < parts.length; i++) {
                tiempo[i] = Integer.parseInt(parts[i]);
                if (mayor < Integer.parseInt(parts[i])) {
                    mayor = Integer.parseInt(parts[i]);
                }
            }
            chronometer.start();
        } else {
            gTiempo = "60/90/60";
            editor.putString("TiempoMonitor", gTiempo);
            editor.apply();
            tiempo[0] = 60;
            tiempo[1] = 90;
            tiempo[2] = 60;
            chronometer.start();
        }
        // The chronometer redraws its text about once a second, so each counter roughly counts
        // seconds.
        chronometer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                con++;
                con1++;
                con3++;
                // Shows how many ticks have passed since the last pending refresh or the last
                // page-0 change in the dialog.
                tv_tiempo.setText(con1 + "");
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Once con passes mayor, both con and the chronometer base restart, and this tick
                // skips the checks below.
                if (con > mayor) {
                    con = 0;
                    chronometer.setBase(SystemClock.elapsedRealtime());
                    return;
                }

                // For example, with tiempo[0] = 90 the pending fragment refreshes on the 90th tick
                // and the count starts over.
                if (con1 >= tiempo[0]) {
                    fragmentRepartoPendientes.refrescarPedidos();
                    con1 = 0;
                }

                // Contador de la pestaña Web
                if (con3 >= tiempo[2]) {
                    con3 = 0;
                }
            }
        });
    }
}
