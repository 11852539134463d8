/*
 * Lets the user view and edit a weekly opening schedule stored on a server. Each of seven days has
 * a checkbox, a first time range and an optional second range, and a radio group picks one of four
 * states. After wiring every widget, the fragment calls cargarHorarios, which POSTs the basedatos
 * value, fills the shared datos list from the JSON reply and passes it to ordenarDatos to paint
 * the widgets. Saving in state 1 merges the widget values into datos and sends each entry in turn
 * through insertarHorarios and procesoInsertar. States 2 to 4 go to Actualizar_estado as a single
 * request. A save that sends requests ends, on success or failure, by reloading through
 * cargarHorarios, so datos serves both as the loaded copy and as the outgoing batch.
 */
package com.selnebex.adminpos.ApartadoMiPaginaWeb.Fragments_Mi_Pagina_WEB;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Models.Horarios;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.VolleySingleton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every widget reference is a field because the listeners built in onCreateView and the network
 * callbacks both read and write them. Each of the seven days has its own copy of the same code:
 * its listeners, two blocks in the save handler and one case in ordenarDatos. A change to one
 * day's behaviour therefore has to be made in all of those places.
 */
public class fragment_tab1_pagina_web extends Fragment {

    /**
     * Host activity captured in onCreateView. It is the context for the progress dialog and the
     * request queue, while toasts and time pickers call getActivity() directly.
     */
    private Activity activity;
    /**
     * Schedule entries, one per day that the server returned or the save handler added. It is
     * cleared at every load, filled from the server reply, edited in place by the save handler and
     * sent entry by entry by procesoInsertar. The final modifier fixes only the reference; the
     * list itself is shared and changed by all of these.
     */
    private final ArrayList<Horarios> datos = new ArrayList<>();

    /**
     * liner_dias holds the seven day rows and lbl_mensaje a fixed text. The radio listener and
     * ordenarDatos keep one of them visible: the rows for state 1, the text for states 2 to 4.
     */
    private LinearLayout liner_dias;
    private TextView lbl_mensaje;
    /**
     * The save handler maps these buttons to the numeric state in this order: abiertoc 1, siempre
     * 2, nodisponoble 3, vacaciones 4. ordenarDatos maps the same numbers back to the buttons.
     */
    private RadioButton rdb_abiertoc, rdb_siempre, rdb_nodisponoble, rdb_vacaciones;
    /**
     * A checked day box enables that day's first-range fields and its toggle button. When nothing
     * is loaded, only checked days become new entries. For a day already in datos, the box decides
     * whether activo is sent as 1 or 0.
     */
    private CheckBox chb_lunes, chb_martes, chb_miercoles, chb_jueves, chb_viernes, chb_sabado, chb_domingo;
    /**
     * Per-day toggles that show or hide the second-range row. A day's toggle is disabled while its
     * box is unchecked.
     */
    private ImageButton btn_lunes, btn_martes, btn_miercoles, btn_jueves, btn_viernes, btn_sabado, btn_domingo;
    /**
     * First time range per day. The time pickers and ordenarDatos write it as HH:mm, and the save
     * handler counts a range as present only when both start and end are non-empty after trimming.
     */
    private EditText  hora_inicio_lunes, hora_inicio_martes, hora_inicio_miercoles, hora_inicio_jueves, hora_inicio_viernes, hora_inicio_sabado, hora_inicio_domingo;
    private EditText hora_fin_lunes, hora_fin_martes, hora_fin_miercoles, hora_fin_jueves, hora_fin_viernes, hora_fin_sabado, hora_fin_domingo;
    /**
     * Optional second range per day, inside the lay_*2 rows. If only one of its two fields is
     * filled, a new day is saved with no second range, while an existing day keeps its stored
     * second range.
     */
    private EditText hora_inicio_lunes2, hora_inicio_martes2, hora_inicio_miercoles2, hora_inicio_jueves2, hora_inicio_viernes2, hora_inicio_sabado2, hora_inicio_domingo2;
    private EditText hora_fin_lunes2, hora_fin_martes2, hora_fin_miercoles2, hora_fin_jueves2, hora_fin_viernes2, hora_fin_sabado2, hora_fin_domingo2;
    /**
     * Rows that hold the second ranges. Only the toggle buttons show them; the toggles and the day
     * boxes hide them.
     */
    private LinearLayout lay_lunes2, lay_martes2, lay_miercoles2, lay_jueves2, lay_viernes2, lay_sabado2, lay_domingo2;
    /**
     * Disabled at the start of a save, so a second press cannot start another batch while one is
     * in flight. It is enabled again by ordenarDatos, or by insertarHorarios when there is nothing
     * to send.
     */
    private Button btn_guardar;
    /**
     * The pull-to-refresh spinner is stopped by ordenarDatos and by both failure paths of
     * cargarHorarios. Actualizar_estado also starts it on purpose before reloading.
     */
    private SwipeRefreshLayout swip_refresh;

    /**
     * Whether each day's second-range row is shown right now. Each toggle button flips its own
     * flag, and unchecking the day box forces it back to false so the next press shows the row
     * again. ordenarDatos never changes these flags.
     */
    private boolean btnes_lunes = false, btnes_martes = false, btnes_miercoles = false, btnes_jueves = false, btnes_viernes = false;
    private boolean btnes_sabado = false, btnes_domingo = false;
    /**
     * Read from the hosting activity's intent extras and sent with every request. The key is
     * basedatos for the load and state-change requests and base_de_datos for the per-day insert.
     */
    private String basedatos;

    /**
     * Progress of the sequential send started by insertarHorarios. contadorValidacionInsercion is
     * the number of entries to send and contadorAuxInsercion counts the responses received; the
     * chain reloads once the second reaches the first.
     */
    private int contadorAuxInsercion = 0, contadorValidacionInsercion = 0;
    /**
     * Values of the entry being sent, copied here by procesoInsertar because the request's
     * getParams reads them only when Volley builds the body. The next entry is prepared only after
     * the previous response arrives, so these fields are not overwritten while a request is
     * pending.
     */
    private String idAux = "", horario_inicio = "", horario_final = "", horario_inicio2 = "", horario_final2 = "", dia = "", estado = "", activo = "";

    /**
     * Inflates the layout, binds every widget and installs all listeners, then starts the first
     * load with the progress dialog shown. Binding must come first because ordenarDatos, which
     * runs from the load callback, writes to the widget fields assigned here.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_tab1_pagina_web, container, false);

        activity = getActivity();
        // The list belongs to the fragment, not the view. When only the view is recreated, entries
        // from the previous view would otherwise be merged into the next save.
        datos.clear();
        // The hosting activity's intent must carry extras that include basedatos. getExtras()
        // returns null for an intent that has no extras.
        Bundle extras = getActivity().getIntent().getExtras();
        basedatos = extras.getString("basedatos");

        liner_dias            = v.findViewById(R.id.Liner_Dias);
        lbl_mensaje           = v.findViewById(R.id.Lbl_Mensaje);
        // Kept as a local because only its own listener needs it. The individual radio buttons are
        // fields because the save handler and ordenarDatos read or set them.
        RadioGroup rd_estado  = v.findViewById(R.id.Rdbg_Estado);
        rdb_abiertoc          = v.findViewById(R.id.Rdb_AbiertoC);
        rdb_siempre           = v.findViewById(R.id.Rdb_Siempre);
        rdb_nodisponoble      = v.findViewById(R.id.Rdb_NoDisponoble);
        rdb_vacaciones        = v.findViewById(R.id.Rdb_Vacaciones);
        chb_lunes             = v.findViewById(R.id.Chb_Lunes);
        chb_martes            = v.findViewById(R.id.Chb_Martes);
        chb_miercoles         = v.findViewById(R.id.Chb_Miercoles);
        chb_jueves            = v.findViewById(R.id.Chb_Jueves);
        chb_viernes           = v.findViewById(R.id.Chb_Viernes);
        chb_sabado            = v.findViewById(R.id.Chb_Sabado);
        chb_domingo           = v.findViewById(R.id.Chb_Domingo);
        btn_lunes             = v.findViewById(R.id.Btn_Lunes);
        btn_martes            = v.findViewById(R.id.Btn_Martes);
        btn_miercoles         = v.findViewById(R.id.Btn__Miercoles);
        btn_jueves            = v.findViewById(R.id.Btn_Jueves);
        btn_viernes           = v.findViewById(R.id.Btn_Viernes);
        btn_sabado            = v.findViewById(R.id.Btn_Sabado);
        btn_domingo           = v.findViewById(R.id.Btn_Domingo);
        btn_guardar           = v.findViewById(R.id.Btn_Guardar);
        // Buttons that empty a day's second range. They are locals because only their click
        // listeners use them.
        ImageButton btn_brlunes2    = v.findViewById(R.id.Btn_BrLunes2);
        ImageButton btn_brmartes2  = v.findViewById(R.id.Btn_BrMartes2);
        ImageButton btn_brmiercoles2  = v.findViewById(R.id.Btn_BrMiercoles2);
        ImageButton btn_brjueves2  = v.findViewById(R.id.Btn_BrJueves2);
        ImageButton btn_brviernes2  = v.findViewById(R.id.Btn_BrViernes2);
        ImageButton btn_brsabado2   = v.findViewById(R.id.Btn_BrSabado2);
        ImageButton btn_brdomingo2  = v.findViewById(R.id.Btn_BrDomingo2);
        hora_inicio_lunes     = v.findViewById(R.id.Hora_Inicio_Lunes);
        hora_inicio_martes    = v.findViewById(R.id.Hora_Inicio_Martes);
        hora_inicio_miercoles   = v.findViewById(R.id.Hora_Inicio_Miercoles);
        hora_inicio_jueves    = v.findViewById(R.id.Hora_Inicio_Jueves);
        hora_inicio_viernes   = v.findViewById(R.id.Hora_Inicio_Viernes);
        hora_inicio_sabado    = v.findViewById(R.id.Hora_Inicio_Sabado);
        hora_inicio_domingo   = v.findViewById(R.id.Hora_Inicio_Domingo);
        hora_fin_lunes        = v.findViewById(R.id.Hora_Fin_Lunes);
        hora_fin_martes       = v.findViewById(R.id.Hora_Fin_Martes);
        hora_fin_miercoles      = v.findViewById(R.id.Hora_Fin_Miercoles);
        hora_fin_jueves       = v.findViewById(R.id.Hora_Fin_Jueves);
        hora_fin_viernes      = v.findViewById(R.id.Hora_Fin_Viernes);
        hora_fin_sabado       = v.findViewById(R.id.Hora_Fin_Sabado);
        hora_fin_domingo      = v.findViewById(R.id.Hora_Fin_Domingo);
        hora_inicio_lunes2    = v.findViewById(R.id.Hora_Inicio_Lunes2);
        hora_inicio_martes2   = v.findViewById(R.id.Hora_Inicio_Martes2);
        hora_inicio_miercoles2  = v.findViewById(R.id.Hora_Inicio_Miercoles2);
        hora_inicio_jueves2   = v.findViewById(R.id.Hora_Inicio_Jueves2);
        hora_inicio_viernes2  = v.findViewById(R.id.Hora_Inicio_Viernes2);
        hora_inicio_sabado2   = v.findViewById(R.id.Hora_Inicio_Sabado2);
        hora_inicio_domingo2  = v.findViewById(R.id.Hora_Inicio_Domingo2);
        hora_fin_lunes2       = v.findViewById(R.id.Hora_Fin_Lunes2);
        hora_fin_martes2      = v.findViewById(R.id.Hora_Fin_Martes2);
        hora_fin_miercoles2     = v.findViewById(R.id.Hora_Fin_Miercoles2);
        hora_fin_jueves2      = v.findViewById(R.id.Hora_Fin_Jueves2);
        hora_fin_viernes2     = v.findViewById(R.id.Hora_Fin_Viernes2);
        hora_fin_sabado2      = v.findViewById(R.id.Hora_Fin_Sabado2);
        hora_fin_domingo2     = v.findViewById(R.id.Hora_Fin_Domingo2);
        lay_lunes2            = v.findViewById(R.id.Lay_Lunes2);
        lay_martes2           = v.findViewById(R.id.Lay_Martes2);
        lay_miercoles2          = v.findViewById(R.id.Lay_Miercoles2);
        lay_jueves2           = v.findViewById(R.id.Lay_Jueves2);
        lay_viernes2          = v.findViewById(R.id.Lay_Viernes2);
        lay_sabado2           = v.findViewById(R.id.Lay_Sabado2);
        lay_domingo2          = v.findViewById(R.id.Lay_Domingo2);
        swip_refresh          = v.findViewById(R.id.Swipe_Refresh);

        // Switches between the day rows and the fixed message. The four ifs are independent, but
        // the group reports one checkedId per call, so only one branch runs. The listener also
        // fires when ordenarDatos calls setChecked on a radio button.
        rd_estado.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.Rdb_NoDisponoble) {
                liner_dias.setVisibility(View.GONE);
                lbl_mensaje.setText("Siempre abierto, pero sin horario");
                lbl_mensaje.setVisibility(View.VISIBLE);
            }if (checkedId == R.id.Rdb_Siempre) {
                liner_dias.setVisibility(View.GONE);
                lbl_mensaje.setText("24 Horas Abierto");
                lbl_mensaje.setVisibility(View.VISIBLE);
            }if (checkedId == R.id.Rdb_Vacaciones) {
                liner_dias.setVisibility(View.GONE);
                lbl_mensaje.setText("Estamos de vacaciones");
                lbl_mensaje.setVisibility(View.VISIBLE);
            }if (checkedId == R.id.Rdb_AbiertoC) {
                liner_dias.setVisibility(View.VISIBLE);
                lbl_mensaje.setVisibility(View.GONE);
                lbl_mensaje.setText("");
            }
        });

        // setOnClickListener reacts only to user taps, not to the setChecked calls in
        // ordenarDatos, which is why ordenarDatos enables the same widgets itself. The save
        // handler stores this day as day 1.
        chb_lunes.setOnClickListener(view -> {
            if(chb_lunes.isChecked()){
                hora_inicio_lunes.setEnabled(true);
                hora_fin_lunes.setEnabled(true);
                btn_lunes.setEnabled(true);
            }else{
                hora_inicio_lunes.setEnabled(false);
                hora_fin_lunes.setEnabled(false);
                btn_lunes.setEnabled(false);
                lay_lunes2.setVisibility(View.GONE);
                btnes_lunes = false;
            }
        });

        // Same handling as chb_lunes, applied to the martes widgets. The save handler stores this
        // day as day 2.
        chb_martes.setOnClickListener(view -> {
            if(chb_martes.isChecked()){
                hora_inicio_martes.setEnabled(true);
                hora_fin_martes.setEnabled(true);
                btn_martes.setEnabled(true);
            }else{
                hora_inicio_martes.setEnabled(false);
                hora_fin_martes.setEnabled(false);
                btn_martes.setEnabled(false);
                lay_martes2.setVisibility(View.GONE);
                btnes_martes = false;
            }
        });

        // Same handling as chb_lunes for the miercoles widgets, stored as day 3.
        chb_miercoles.setOnClickListener(view -> {
            if(chb_miercoles.isChecked()){
                hora_inicio_miercoles.setEnabled(true);
                hora_fin_miercoles.setEnabled(true);
                btn_miercoles.setEnabled(true);
            }else{
                hora_inicio_miercoles.setEnabled(false);
                hora_fin_miercoles.setEnabled(false);
                btn_miercoles.setEnabled(false);
                lay_miercoles2.setVisibility(View.GONE);
                btnes_miercoles = false;
            }
        });

        // Same handling as chb_lunes for the jueves widgets, stored as day 4.
        chb_jueves.setOnClickListener(view -> {
            if(chb_jueves.isChecked()){
                hora_inicio_jueves.setEnabled(true);
                hora_fin_jueves.setEnabled(true);
                btn_jueves.setEnabled(true);
            }else{
                hora_inicio_jueves.setEnabled(false);
                hora_fin_jueves.setEnabled(false);
                btn_jueves.setEnabled(false);
                lay_jueves2.setVisibility(View.GONE);
                btnes_jueves = false;
            }
        });

        // Same handling as chb_lunes for the viernes widgets, stored as day 5.
        chb_viernes.setOnClickListener(view -> {
            if(chb_viernes.isChecked()){
                hora_inicio_viernes.setEnabled(true);
                hora_fin_viernes.setEnabled(true);
                btn_viernes.setEnabled(true);
            }else{
                hora_inicio_viernes.setEnabled(false);
                hora_fin_viernes.setEnabled(false);
                btn_viernes.setEnabled(false);
                lay_viernes2.setVisibility(View.GONE);
                btnes_viernes = false;
            }
        });

        // Same handling as chb_lunes for the sabado widgets, stored as day 6.
        chb_sabado.setOnClickListener(view -> {
            if(chb_sabado.isChecked()){
                hora_inicio_sabado.setEnabled(true);
                hora_fin_sabado.setEnabled(true);
                btn_sabado.setEnabled(true);
            }else{
                hora_inicio_sabado.setEnabled(false);
                hora_fin_sabado.setEnabled(false);
                btn_sabado.setEnabled(false);
                lay_sabado2.setVisibility(View.GONE);
                btnes_sabado = false;
            }
        });

        // Same handling as chb_lunes for the domingo widgets, stored as day 7.
        chb_domingo.setOnClickListener(view -> {
            if(chb_domingo.isChecked()){
                hora_inicio_domingo.setEnabled(true);
                hora_fin_domingo.setEnabled(true);
                btn_domingo.setEnabled(true);
            }else{
                hora_inicio_domingo.setEnabled(false);
                hora_fin_domingo.setEnabled(false);
                btn_domingo.setEnabled(false);
                lay_domingo2.setVisibility(View.GONE);
                btnes_domingo = false;
            }
        });

        // Toggles the second-range row by btnes_lunes instead of reading the row's visibility, so
        // the flag and the row must always change together. Hiding the row does not empty its
        // fields, and the save handler never checks visibility, so a filled but hidden second
        // range is still sent.
        btn_lunes.setOnClickListener(view -> {
            if(!btnes_lunes){
                lay_lunes2.setVisibility(View.VISIBLE);
                btnes_lunes = true;
            }else{
                lay_lunes2.setVisibility(View.GONE);
                btnes_lunes = false;
            }
        });

        // Same toggle as btn_lunes, using lay_martes2 and btnes_martes.
        btn_martes.setOnClickListener(view -> {
            if(!btnes_martes){
                lay_martes2.setVisibility(View.VISIBLE);
                btnes_martes = true;
            }else{
                lay_martes2.setVisibility(View.GONE);
                btnes_martes = false;
            }
        });

        // Same toggle for lay_miercoles2 with btnes_miercoles.
        btn_miercoles.setOnClickListener(view -> {
            if(!btnes_miercoles){
                lay_miercoles2.setVisibility(View.VISIBLE);
                btnes_miercoles = true;
            }else{
                lay_miercoles2.setVisibility(View.GONE);
                btnes_miercoles = false;
            }
        });

        // Same toggle for lay_jueves2 with btnes_jueves.
        btn_jueves.setOnClickListener(view -> {
            if(!btnes_jueves){
                lay_jueves2.setVisibility(View.VISIBLE);
                btnes_jueves = true;
            }else{
                lay_jueves2.setVisibility(View.GONE);
                btnes_jueves = false;
            }
        });

        // Same toggle for lay_viernes2 with btnes_viernes.
        btn_viernes.setOnClickListener(view -> {
            if(!btnes_viernes){
                lay_viernes2.setVisibility(View.VISIBLE);
                btnes_viernes = true;
            }else{
                lay_viernes2.setVisibility(View.GONE);
                btnes_viernes = false;
            }
        });

        // Same toggle for lay_sabado2 with btnes_sabado.
        btn_sabado.setOnClickListener(view -> {
            if(!btnes_sabado){
                lay_sabado2.setVisibility(View.VISIBLE);
                btnes_sabado = true;
            }else{
                lay_sabado2.setVisibility(View.GONE);
                btnes_sabado = false;
            }
        });

        // Same toggle for lay_domingo2 with btnes_domingo.
        btn_domingo.setOnClickListener(view -> {
            if(!btnes_domingo){
                lay_domingo2.setVisibility(View.VISIBLE);
                btnes_domingo = true;
            }else{
                lay_domingo2.setVisibility(View.GONE);
                btnes_domingo = false;
            }
        });

        // Disables the button and shows the progress dialog first, then turns the checked radio
        // button into a number and branches. State 1 merges the day widgets into datos and sends
        // every entry; states 2 to 4 send only the state number.
        btn_guardar.setOnClickListener(view -> {
            btn_guardar.setEnabled(false);
            DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");

            // This local shadows the estado field that procesoInsertar fills. If no radio button
            // is checked it stays 0, and no case of the switch below runs.
            int estado = 0;
            if(rdb_abiertoc.isChecked()){
                estado = 1;
            }if(rdb_siempre.isChecked()){
                estado = 2;
            }if(rdb_nodisponoble.isChecked()){
                estado = 3;
            }if(rdb_vacaciones.isChecked()){
                estado = 4;
            }

            switch (estado) {
                case 1:
                    // With nothing loaded (no saved schedule, or a reply with an empty array),
                    // each checked day whose first range is complete becomes a new entry with id 0
                    // and activo 1. Unchecked days and days with an incomplete first range are
                    // left out. Example: Monday checked with 09:00–14:00 and 16:00–20:00 gives
                    // Horarios(0, 1, 1, 1, "09:00", "14:00", "16:00", "20:00", basedatos), in the
                    // same argument order that cargarHorarios fills from JSON.
                    if (datos.isEmpty()) {

                        if (chb_lunes.isChecked()) {
                            String h_inicio = hora_inicio_lunes.getText().toString().trim();
                            String h_fin = hora_fin_lunes.getText().toString().trim();
                            String h_inicio2 = hora_inicio_lunes2.getText().toString().trim();
                            String h_fin2 = hora_fin_lunes2.getText().toString().trim();
                            // The second range is used only when both of its fields are filled. If
                            // just one is, both are stored as empty strings, so the day has a
                            // single range.
                            if (!h_inicio.isEmpty() && !h_fin.isEmpty()) {
                                if (!h_inicio2.isEmpty() && !h_fin2.isEmpty()) {
                                    datos.add(new Horarios(0, 1, estado, 1, h_inicio, h_fin, h_inicio2, h_fin2, basedatos));
                                } else {
                                    datos.add(new Horarios(0, 1, estado, 1, h_inicio, h_fin, "", "", basedatos));
                                }
                            }
                        }

                        // Same rule for martes, day number 2.
                        if (chb_martes.isChecked()) {
                            String h_inicio = hora_inicio_martes.getText().toString().trim();
                            String h_fin = hora_fin_martes.getText().toString().trim();
                            String h_inicio2 = hora_inicio_martes2.getText().toString().trim();
                            String h_fin2 = hora_fin_martes2.getText().toString().trim();
                            if (!h_inicio.isEmpty() && !h_fin.isEmpty()) {
                                if (!h_inicio2.isEmpty() && !h_fin2.isEmpty()) {
                                    datos.add(new Horarios(0, 2, estado, 1, h_inicio, h_fin, h_inicio2, h_fin2, basedatos));
                                } else {
                                    datos.add(new Horarios(0, 2, estado, 1, h_inicio, h_fin, "", "", basedatos));
                                }
                            }
                        }

                        // Same rule for miercoles, day number 3.
                        if (chb_miercoles.isChecked()) {
                            String h_inicio = hora_inicio_miercoles.getText().toString().trim();
                            String h_fin = hora_fin_miercoles.getText().toString().trim();
                            String h_inicio2 = hora_inicio_miercoles2.getText().toString().trim();
                            String h_fin2 = hora_fin_miercoles2.getText().toString().trim();
                            if (!h_inicio.isEmpty() && !h_fin.isEmpty()) {
                                if (!h_inicio2.isEmpty() && !h_fin2.isEmpty()) {
                                    datos.add(new Horarios(0, 3, estado, 1, h_inicio, h_fin, h_inicio2, h_fin2, basedatos));
                                } else {
                                    datos.add(new Horarios(0, 3, estado, 1, h_inicio, h_fin, "", "", basedatos));
                                }
                            }
                        }

                        // Same rule for jueves, day number 4.
                        if (chb_jueves.isChecked()) {
                            String h_inicio = hora_inicio_jueves.getText().toString().trim();
                            String h_fin = hora_fin_jueves.getText().toString().trim();
                            String h_inicio2 = hora_inicio_jueves2.getText().toString().trim();
                            String h_fin2 = hora_fin_jueves2.getText().toString().trim();
                            if (!h_inicio.isEmpty() && !h_fin.isEmpty()) {
                                if (!h_inicio2.isEmpty() && !h_fin2.isEmpty()) {
                                    datos.add(new Horarios(0, 4, estado, 1, h_inicio, h_fin, h_inicio2, h_fin2, basedatos));
                                } else {
                                    datos.add(new Horarios(0, 4, estado, 1, h_inicio, h_fin, "", "", basedatos));
                                }
                            }
                        }

                        // Same rule for viernes, day number 5.
                        if (chb_viernes.isChecked()) {
                            String h_inicio = hora_inicio_viernes.getText().toString().trim();
                            String h_fin = hora_fin_viernes.getText().toString().trim();
                            String h_inicio2 = hora_inicio_viernes2.getText().toString().trim();
                            String h_fin2 = hora_fin_viernes2.getText().toString().trim();
                            if (!h_inicio.isEmpty() && !h_fin.isEmpty()) {
                                if (!h_inicio2.isEmpty() && !h_fin2.isEmpty()) {
                                    datos.add(new Horarios(0, 5, estado, 1, h_inicio, h_fin, h_inicio2, h_fin2, basedatos));
                                } else {
                                    datos.add(new Horarios(0, 5, estado, 1, h_inicio, h_fin, "", "", basedatos));
                                }
                            }
                        }

                        // Same rule for sabado, day number 6.
                        if (chb_sabado.isChecked()) {
                            String h_inicio = hora_inicio_sabado.getText().toString().trim();
                            String h_fin = hora_fin_sabado.getText().toString().trim();
                            String h_inicio2 = hora_inicio_sabado2.getText().toString().trim();
                            String h_fin2 = hora_fin_sabado2.getText().toString().trim();
                            if (!h_inicio.isEmpty() && !h_fin.isEmpty()) {
                                if (!h_inicio2.isEmpty() && !h_fin2.isEmpty()) {
                                    datos.add(new Horarios(0, 6, estado, 1, h_inicio, h_fin, h_inicio2, h_fin2, basedatos));
                                } else {
                                    datos.add(new Horarios(0, 6, estado, 1, h_inicio, h_fin, "", "", basedatos));
                                }
                            }
                        }

                        // Same rule for domingo, day number 7.
                        if (chb_domingo.isChecked()) {
                            String h_inicio = hora_inicio_domingo.getText().toString().trim();
                            String h_fin = hora_fin_domingo.getText().toString().trim();
                            String h_inicio2 = hora_inicio_domingo2.getText().toString().trim();
                            String h_fin2 = hora_fin_domingo2.getText().toString().trim();
                            if (!h_inicio.isEmpty() && !h_fin.isEmpty()) {
                                if (!h_inicio2.isEmpty() && !h_fin2.isEmpty()) {
                                    datos.add(new Horarios(0, 7, estado, 1, h_inicio, h_fin, h_inicio2, h_fin2, basedatos));
                                } else {
                                    datos.add(new Horarios(0, 7, estado, 1, h_inicio, h_fin, "", "", basedatos));
                                }
                            }
                        }

                    } else {
                        // Index of each weekday's entry in datos; 8 means the day has no entry yet
                        int[] dias_existentes = {8, 8, 8, 8, 8, 8, 8};
                        // Builds the day-to-index map from the current contents of datos. If two
                        // entries share a day, the later index wins, and entries whose day is
                        // outside 1 to 7 are ignored. Example: entries for days 3 and 1 at indexes
                        // 0 and 1 give {1, 8, 0, 8, 8, 8, 8}.
                        for (int i = 0; i < datos.size(); i++) {
                            switch (datos.get(i).getDia()){
                                case 1:
                                    dias_existentes[0] = i;
                                    break;
                                case 2:
                                    dias_existentes[1] = i;
                                    break;
                                case 3:
                                    dias_existentes[2] = i;
                                    break;
                                case 4:
                                    dias_existentes[3] = i;
                                    break;
                                case 5:
                                    dias_existentes[4] = i;
                                    break;
                                case 6:
                                    dias_existentes[5] = i;
                                    break;
                                case 7:
                                    dias_existentes[6] = i;
                                    break;
                            }
                        }
                        // Walks the seven days, Monday first. A day with no entry is handled as in
                        // the empty-list branch and appended; appends go to the end, so the
                        // indexes already recorded stay valid. A day with an entry is updated in
                        // place and keeps the id the server gave it.
                        for (int i = 0; i < 7; i++) {
                            switch (i){
                                case 0:
                                    // Still 8 means the load returned no Monday entry, so a new
                                    // day-1 entry may be appended.
                                    if(dias_existentes[0] == 8){
                                        if (chb_lunes.isChecked()) {
                                            String h_inicio = hora_inicio_lunes.getText().toString().trim();
                                            String h_fin = hora_fin_lunes.getText().toString().trim();
                                            String h_inicio2 = hora_inicio_lunes2.getText().toString().trim();
                                            String h_fin2 = hora_fin_lunes2.getText().toString().trim();
                                            if (!h_inicio.isEmpty() && !h_fin.isEmpty()) {
                                                if (!h_inicio2.isEmpty() && !h_fin2.isEmpty()) {
                                                    datos.add(new Horarios(0, 1, estado, 1, h_inicio, h_fin, h_inicio2, h_fin2, basedatos));
                                                } else {
                                                    datos.add(new Horarios(0, 1, estado, 1, h_inicio, h_fin, "", "", basedatos));
                                                }
                                            }
                                        }
                                    }else{
                                        // For an existing day the state is always overwritten and
                                        // the box sets activo. Unchecking a day therefore sends it
                                        // back with activo 0 instead of leaving it out.
                                        datos.get(dias_existentes[0]).setEstado(estado);
                                        if (chb_lunes.isChecked()) {
                                            datos.get(dias_existentes[0]).setActivo(1);
                                        }else{
                                            datos.get(dias_existentes[0]).setActivo(0);
                                        }
                                        // The first range is replaced only when both fields are
                                        // filled; otherwise the stored times stay. For the second
                                        // range, both fields filled replaces it, both empty clears
                                        // it, and exactly one filled keeps the stored pair.
                                        // Example: stored 16:00–20:00 with 17:00 and an empty end
                                        // on screen sends 16:00–20:00 again. When the first range
                                        // is incomplete, the second is not looked at.
                                        if (!hora_inicio_lunes.getText().toString().trim().isEmpty() && !hora_fin_lunes.getText().toString().trim().isEmpty()) {
                                            datos.get(dias_existentes[0]).setHorario_inicio(hora_inicio_lunes.getText().toString().trim());
                                            datos.get(dias_existentes[0]).setHorario_final(hora_fin_lunes.getText().toString().trim());
                                            if (!hora_inicio_lunes2.getText().toString().trim().isEmpty() && !hora_fin_lunes2.getText().toString().trim().isEmpty()){
                                                datos.get(dias_existentes[0]).setHorario_inicio2(hora_inicio_lunes2.getText().toString().trim());
                                                datos.get(dias_existentes[0]).setHorario_final2(hora_fin_lunes2.getText().toString().trim());
                                            }else if(hora_inicio_lunes2.getText().toString().trim().isEmpty() && hora_fin_lunes2.getText().toString().trim().isEmpty()){
                                                datos.get(dias_existentes[0]).setHorario_inicio2("");
                                                datos.get(dias_existentes[0]).setHorario_final2("");
                                            }
                                        }
                                    }
                                    break;
                                case 1:
                                    // Martes entry at index 1, handled with the same new-or-update
                                    // rules as Monday.
                                    if(dias_existentes[1] == 8){
                                        if (chb_martes.isChecked()) {
                                            String h_inicio = hora_inicio_martes.getText().toString().trim();
                                            String h_fin = hora_fin_martes.getText().toString().trim();
                                            String h_inicio2 = hora_inicio_martes2.getText().toString().trim();
                                            String h_fin2 = hora_fin_martes2.getText().toString().trim();
                                            if (!h_inicio.isEmpty() && !h_fin.isEmpty()) {
                                                if (!h_inicio2.isEmpty() && !h_fin2.isEmpty()) {
                                                    datos.add(new Horarios(0, 2, estado, 1, h_inicio, h_fin, h_inicio2, h_fin2, basedatos));
                                                } else {
                                                    datos.add(new Horarios(0, 2, estado, 1, h_inicio, h_fin, "", "", basedatos));
                                                }
                                            }
                                        }
                                    }else{
                                        // Same update rules as Monday, applied to the martes
                                        // entry.
                                        datos.get(dias_existentes[1]).setEstado(estado);
                                        if (chb_martes.isChecked()) {
                                            datos.get(dias_existentes[1]).setActivo(1);
                                        }else{
                                            datos.get(dias_existentes[1]).setActivo(0);
                                        }
                                        if (!hora_inicio_martes.getText().toString().trim().isEmpty() && !hora_fin_martes.getText().toString().trim().isEmpty()) {
                                            datos.get(dias_existentes[1]).setHorario_inicio(hora_inicio_martes.getText().toString().trim());
                                            datos.get(dias_existentes[1]).setHorario_final(hora_fin_martes.getText().toString().trim());
                                            if (!hora_inicio_martes2.getText().toString().trim().isEmpty() && !hora_fin_martes2.getText().toString().trim().isEmpty()){
                                                datos.get(dias_existentes[1]).setHorario_inicio2(hora_inicio_martes2.getText().toString().trim());
                                                datos.get(dias_existentes[1]).setHorario_final2(hora_fin_martes2.getText().toString().trim());
                                            }else if(hora_inicio_martes2.getText().toString().trim().isEmpty() && hora_fin_martes2.getText().toString().trim().isEmpty()){
                                                datos.get(dias_existentes[1]).setHorario_inicio2("");
                                                datos.get(dias_existentes[1]).setHorario_final2("");
                                            }
                                        }
                                    }
                                    break;
                                case 2:
                                    // Miercoles at index 2; a missing entry becomes a new day-3
                                    // entry.
                                    if(dias_existentes[2] == 8){
                                        if (chb_miercoles.isChecked()) {
                                            String h_inicio = hora_inicio_miercoles.getText().toString().trim();
                                            String h_fin = hora_fin_miercoles.getText().toString().trim();
                                            String h_inicio2 = hora_inicio_miercoles2.getText().toString().trim();
                                            String h_fin2 = hora_fin_miercoles2.getText().toString().trim();
                                            if (!h_inicio.isEmpty() && !h_fin.isEmpty()) {
                                                if (!h_inicio2.isEmpty() && !h_fin2.isEmpty()) {
                                                    datos.add(new Horarios(0, 3, estado, 1, h_inicio, h_fin, h_inicio2, h_fin2, basedatos));
                                                } else {
                                                    datos.add(new Horarios(0, 3, estado, 1, h_inicio, h_fin, "", "", basedatos));
                                                }
                                            }
                                        }
                                    }else{
                                        // Same update rules for the miercoles entry.
                                        datos.get(dias_existentes[2]).setEstado(estado);
                                        if (chb_miercoles.isChecked()) {
                                            datos.get(dias_existentes[2]).setActivo(1);
                                        }else{
                                            datos.get(dias_existentes[2]).setActivo(0);
                                        }
                                        if (!hora_inicio_miercoles.getText().toString().trim().isEmpty() && !hora_fin_miercoles.getText().toString().trim().isEmpty()) {
                                            datos.get(dias_existentes[2]).setHorario_inicio(hora_inicio_miercoles.getText().toString().trim());
                                            datos.get(dias_existentes[2]).setHorario_final(hora_fin_miercoles.getText().toString().trim());
                                            if (!hora_inicio_miercoles2.getText().toString().trim().isEmpty() && !hora_fin_miercoles2.getText().toString().trim().isEmpty()){
                                                datos.get(dias_existentes[2]).setHorario_inicio2(hora_inicio_miercoles2.getText().toString().trim());
                                                datos.get(dias_existentes[2]).setHorario_final2(hora_fin_miercoles2.getText().toString().trim());
                                            }else if(hora_inicio_miercoles2.getText().toString().trim().isEmpty() && hora_fin_miercoles2.getText().toString().trim().isEmpty()){
                                                datos.get(dias_existentes[2]).setHorario_inicio2("");
                                                datos.get(dias_existentes[2]).setHorario_final2("");
                                            }
                                        }
                                    }
                                    break;
                                case 3:
                                    // Jueves at index 3; a missing entry becomes a new day-4
                                    // entry.
                                    if(dias_existentes[3] == 8){
                                        if (chb_jueves.isChecked()) {
                                            String h_inicio = hora_inicio_jueves.getText().toString().trim();
                                            String h_fin = hora_fin_jueves.getText().toString().trim();
                                            String h_inicio2 = hora_inicio_jueves2.getText().toString().trim();
                                            String h_fin2 = hora_fin_jueves2.getText().toString().trim();
                                            if (!h_inicio.isEmpty() && !h_fin.isEmpty()) {
                                                if (!h_inicio2.isEmpty() && !h_fin2.isEmpty()) {
                                                    datos.add(new Horarios(0, 4, estado, 1, h_inicio, h_fin, h_inicio2, h_fin2, basedatos));
                                                } else {
                                                    datos.add(new Horarios(0, 4, estado, 1, h_inicio, h_fin, "", "", basedatos));
                                                }
                                            }
                                        }
                                    }else{
                                        // Same update rules for the jueves entry.
                                        datos.get(dias_existentes[3]).setEstado(estado);
                                        if (chb_jueves.isChecked()) {
                                            datos.get(dias_existentes[3]).setActivo(1);
                                        }else{
                                            datos.get(dias_existentes[3]).setActivo(0);
                                        }
                                        if (!hora_inicio_jueves.getText().toString().trim().isEmpty() && !hora_fin_jueves.getText().toString().trim().isEmpty()) {
                                            datos.get(dias_existentes[3]).setHorario_inicio(hora_inicio_jueves.getText().toString().trim());
                                            datos.get(dias_existentes[3]).setHorario_final(hora_fin_jueves.getText().toString().trim());
                                            if (!hora_inicio_jueves2.getText().toString().trim().isEmpty() && !hora_fin_jueves2.getText().toString().trim().isEmpty()){
                                                datos.get(dias_existentes[3]).setHorario_inicio2(hora_inicio_jueves2.getText().toString().trim());
                                                datos.get(dias_existentes[3]).setHorario_final2(hora_fin_jueves2.getText().toString().trim());
                                            }else if(hora_inicio_jueves2.getText().toString().trim().isEmpty() && hora_fin_jueves2.getText().toString().trim().isEmpty()){
                                                datos.get(dias_existentes[3]).setHorario_inicio2("");
                                                datos.get(dias_existentes[3]).setHorario_final2("");
                                            }
                                        }
                                    }
                                    break;
                                case 4:
                                    // Viernes at index 4; a missing entry becomes a new day-5
                                    // entry.
                                    if(dias_existentes[4] == 8){
                                        if (chb_viernes.isChecked()) {
                                            String h_inicio = hora_inicio_viernes.getText().toString().trim();
                                            String h_fin = hora_fin_viernes.getText().toString().trim();
                                            String h_inicio2 = hora_inicio_viernes2.getText().toString().trim();
                                            String h_fin2 = hora_fin_viernes2.getText().toString().trim();
                                            if (!h_inicio.isEmpty() && !h_fin.isEmpty()) {
                                                if (!h_inicio2.isEmpty() && !h_fin2.isEmpty()) {
                                                    datos.add(new Horarios(0, 5, estado, 1, h_inicio, h_fin, h_inicio2, h_fin2, basedatos));
                                                } else {
                                                    datos.add(new Horarios(0, 5, estado, 1, h_inicio, h_fin, "", "", basedatos));
                                                }
                                            }
                                        }
                                    }else{
                                        // Same update rules for the viernes entry.
                                        datos.get(dias_existentes[4]).setEstado(estado);
                                        if (chb_viernes.isChecked()) {
                                            datos.get(dias_existentes[4]).setActivo(1);
                                        }else{
                                            datos.get(dias_existentes[4]).setActivo(0);
                                        }
                                        if (!hora_inicio_viernes.getText().toString().trim().isEmpty() && !hora_fin_viernes.getText().toString().trim().isEmpty()) {
                                            datos.get(dias_existentes[4]).setHorario_inicio(hora_inicio_viernes.getText().toString().trim());
                                            datos.get(dias_existentes[4]).setHorario_final(hora_fin_viernes.getText().toString().trim());
                                            if (!hora_inicio_viernes2.getText().toString().trim().isEmpty() && !hora_fin_viernes2.getText().toString().trim().isEmpty()){
                                                datos.get(dias_existentes[4]).setHorario_inicio2(hora_inicio_viernes2.getText().toString().trim());
                                                datos.get(dias_existentes[4]).setHorario_final2(hora_fin_viernes2.getText().toString().trim());
                                            }else if(hora_inicio_viernes2.getText().toString().trim().isEmpty() && hora_fin_viernes2.getText().toString().trim().isEmpty()){
                                                datos.get(dias_existentes[4]).setHorario_inicio2("");
                                                datos.get(dias_existentes[4]).setHorario_final2("");
                                            }
                                        }
                                    }
                                    break;
                                case 5:
                                    // Sabado at index 5; a missing entry becomes a new day-6
                                    // entry.
                                    if(dias_existentes[5] == 8){
                                        if (chb_sabado.isChecked()) {
                                            String h_inicio = hora_inicio_sabado.getText().toString().trim();
                                            String h_fin = hora_fin_sabado.getText().toString().trim();
                                            String h_inicio2 = hora_inicio_sabado2.getText().toString().trim();
                                            String h_fin2 = hora_fin_sabado2.getText().toString().trim();
                                            if (!h_inicio.isEmpty() && !h_fin.isEmpty()) {
                                                if (!h_inicio2.isEmpty() && !h_fin2.isEmpty()) {
                                                    datos.add(new Horarios(0, 6, estado, 1, h_inicio, h_fin, h_inicio2, h_fin2, basedatos));
                                                } else {
                                                    datos.add(new Horarios(0, 6, estado, 1, h_inicio, h_fin, "", "", basedatos));
                                                }
                                            }
                                        }
                                    }else{
                                        // Same update rules for the sabado entry.
                                        datos.get(dias_existentes[5]).setEstado(estado);
                                        if (chb_sabado.isChecked()) {
                                            datos.get(dias_existentes[5]).setActivo(1);
                                        }else{
                                            datos.get(dias_existentes[5]).setActivo(0);
                                        }
                                        if (!hora_inicio_sabado.getText().toString().trim().isEmpty() && !hora_fin_sabado.getText().toString().trim().isEmpty()) {
                                            datos.get(dias_existentes[5]).setHorario_inicio(hora_inicio_sabado.getText().toString().trim());
                                            datos.get(dias_existentes[5]).setHorario_final(hora_fin_sabado.getText().toString().trim());
                                            if (!hora_inicio_sabado2.getText().toString().trim().isEmpty() && !hora_fin_sabado2.getText().toString().trim().isEmpty()){
                                                datos.get(dias_existentes[5]).setHorario_inicio2(hora_inicio_sabado2.getText().toString().trim());
                                                datos.get(dias_existentes[5]).setHorario_final2(hora_fin_sabado2.getText().toString().trim());
                                            }else if(hora_inicio_sabado2.getText().toString().trim().isEmpty() && hora_fin_sabado2.getText().toString().trim().isEmpty()){
                                                datos.get(dias_existentes[5]).setHorario_inicio2("");
                                                datos.get(dias_existentes[5]).setHorario_final2("");
                                            }
                                        }
                                    }
                                    break;
                                case 6:
                                    // Domingo at index 6; a missing entry becomes a new day-7
                                    // entry.
                                    if(dias_existentes[6] == 8){
                                        if (chb_domingo.isChecked()) {
                                            String h_inicio = hora_inicio_domingo.getText().toString().trim();
                                            String h_fin = hora_fin_domingo.getText().toString().trim();
                                            String h_inicio2 = hora_inicio_domingo2.getText().toString().trim();
                                            String h_fin2 = hora_fin_domingo2.getText().toString().trim();
                                            if (!h_inicio.isEmpty() && !h_fin.isEmpty()) {
                                                if (!h_inicio2.isEmpty() && !h_fin2.isEmpty()) {
                                                    datos.add(new Horarios(0, 7, estado, 1, h_inicio, h_fin, h_inicio2, h_fin2, basedatos));
                                                } else {
                                                    datos.add(new Horarios(0, 7, estado, 1, h_inicio, h_fin, "", "", basedatos));
                                                }
                                            }
                                        }
                                    }else{
                                        // Same update rules for the domingo entry.
                                        datos.get(dias_existentes[6]).setEstado(estado);
                                        if (chb_domingo.isChecked()) {
                                            datos.get(dias_existentes[6]).setActivo(1);
                                        }else{
                                            datos.get(dias_existentes[6]).setActivo(0);
                                        }
                                        if (!hora_inicio_domingo.getText().toString().trim().isEmpty() && !hora_fin_domingo.getText().toString().trim().isEmpty()) {
                                            datos.get(dias_existentes[6]).setHorario_inicio(hora_inicio_domingo.getText().toString().trim());
                                            datos.get(dias_existentes[6]).setHorario_final(hora_fin_domingo.getText().toString().trim());
                                            if (!hora_inicio_domingo2.getText().toString().trim().isEmpty() && !hora_fin_domingo2.getText().toString().trim().isEmpty()){
                                                datos.get(dias_existentes[6]).setHorario_inicio2(hora_inicio_domingo2.getText().toString().trim());
                                                datos.get(dias_existentes[6]).setHorario_final2(hora_fin_domingo2.getText().toString().trim());
                                            }else if(hora_inicio_domingo2.getText().toString().trim().isEmpty() && hora_fin_domingo2.getText().toString().trim().isEmpty()){
                                                datos.get(dias_existentes[6]).setHorario_inicio2("");
                                                datos.get(dias_existentes[6]).setHorario_final2("");
                                            }
                                        }
                                    }
                                    break;
                            }
                        }
                    }

                    // Runs after either branch. If nothing was loaded and no day produced an
                    // entry, insertarHorarios ends the save without sending a request.
                    insertarHorarios();

                    break;

                // States 2, 3 and 4 skip the day rows: the entries in datos are neither edited nor
                // sent, only the state number is.
                case 2:
                case 3:
                case 4:

                    Actualizar_estado(estado);

                    break;
            }
        });

        // Empties the Monday second range. Two empty fields mean no second range to the save
        // handler, so this is how a stored second range is removed on the next save.
        btn_brlunes2.setOnClickListener(view -> {
            hora_inicio_lunes2.setText("");
            hora_fin_lunes2.setText("");
        });

        // Empties the martes second range the same way.
        btn_brmartes2.setOnClickListener(view -> {
            hora_inicio_martes2.setText("");
            hora_fin_martes2.setText("");
        });

        // Empties the miercoles second range the same way.
        btn_brmiercoles2.setOnClickListener(view -> {
            hora_inicio_miercoles2.setText("");
            hora_fin_miercoles2.setText("");
        });

        // Empties the jueves second range the same way.
        btn_brjueves2.setOnClickListener(view -> {
            hora_inicio_jueves2.setText("");
            hora_fin_jueves2.setText("");
        });

        // Empties the viernes second range the same way.
        btn_brviernes2.setOnClickListener(view -> {
            hora_inicio_viernes2.setText("");
            hora_fin_viernes2.setText("");
        });

        // Empties the sabado second range the same way.
        btn_brsabado2.setOnClickListener(view -> {
            hora_inicio_sabado2.setText("");
            hora_fin_sabado2.setText("");
        });

        // Empties the domingo second range the same way.
        btn_brdomingo2.setOnClickListener(view -> {
            hora_inicio_domingo2.setText("");
            hora_fin_domingo2.setText("");
        });

        // Opens a time picker set to the current time and writes the choice as zero-padded 24-hour
        // HH:mm, the same form ordenarDatos writes back from the server. The dialog is built with
        // is24HourView false, so the dial shows AM/PM while the stored text is 24-hour. Example:
        // 2:05 PM gives hourOfDay 14 and minute 5, written as 14:05.
        hora_inicio_lunes.setOnClickListener(view -> {
            Calendar c = Calendar.getInstance();
            int horaActual = c.get(Calendar.HOUR_OF_DAY);
            int minutoActual = c.get(Calendar.MINUTE);

            TimePickerDialog recogerHora = new TimePickerDialog(getActivity(), (view1, hourOfDay, minute) -> {

                // Pads to two digits: 0 becomes 00 through the first test, 1 to 9 get a leading
                // zero, and 10 and above are used as they are. The minute follows the same rule,
                // so 7:00 AM becomes 07:00.
                String horaFormateada =  (hourOfDay == 0) ? "00" : ((hourOfDay < 10)? "0"+hourOfDay : hourOfDay+"");
                String minutoFormateado = (minute == 0) ? "00" : ((minute < 10)? "0"+minute : minute+"");
                hora_inicio_lunes.setText(horaFormateada + ":" + minutoFormateado);

            }, horaActual, minutoActual, false);

            recogerHora.show();

        });

        // Same picker and formatting, writing the Monday end time.
        hora_fin_lunes.setOnClickListener(view -> {
            Calendar c = Calendar.getInstance();
            int horaActual = c.get(Calendar.HOUR_OF_DAY);
            int minutoActual = c.get(Calendar.MINUTE);

            TimePickerDialog recogerHora = new TimePickerDialog(getActivity(), (view1, hourOfDay, minute) -> {

                String horaFormateada =  (hourOfDay == 0) ? "00" : ((hourOfDay < 10)? "0"+hourOfDay : hourOfDay+"");
                String minutoFormateado = (minute == 0) ? "00" : ((minute < 10)? "0"+minute : minute+"");
                hora_fin_lunes.setText(horaFormateada + ":" + minutoFormateado);

            }, horaActual, minutoActual, false);

            recogerHora.show();

        });

        // Start and end pickers for martes, each filling only its own field.
        hora_inicio_martes.setOnClickListener(view -> {
            Calendar c = Calendar.getInstance();
            int horaActual = c.get(Calendar.HOUR_OF_DAY);
            int minutoActual = c.get(Calendar.MINUTE);

            TimePickerDialog recogerHora = new TimePickerDialog(getActivity(), (view1, hourOfDay, minute) -> {

                String horaFormateada =  (hourOfDay == 0) ? "00" : ((hourOfDay < 10)? "0"+hourOfDay : hourOfDay+"");
                String minutoFormateado = (minute == 0) ? "00" : ((minute < 10)? "0"+minute : minute+"");
                hora_inicio_martes.setText(horaFormateada + ":" + minutoFormateado);

            }, horaActual, minutoActual, false);

            recogerHora.show();

        });

        hora_fin_martes.setOnClickListener(view -> {
            Calendar c = Calendar.getInstance();
            int horaActual = c.get(Calendar.HOUR_OF_DAY);
            int minutoActual = c.get(Calendar.MINUTE);

            TimePickerDialog recogerHora = new TimePickerDialog(getActivity(), (view1, hourOfDay, minute) -> {

                String horaFormateada =  (hourOfDay == 0) ? "00" : ((hourOfDay < 10)? "0"+hourOfDay : hourOfDay+"");
                String minutoFormateado = (minute == 0) ? "00" : ((minute < 10)? "0"+minute : minute+"");
                hora_fin_martes.setText(horaFormateada + ":" + minutoFormateado);

            }, horaActual, minutoActual, false);

            recogerHora.show();

        });

        // Start and end pickers for miercoles, same formatting.
        hora_inicio_miercoles.setOnClickListener(view -> {
            Calendar c = Calendar.getInstance();
            int horaActual = c.get(Calendar.HOUR_OF_DAY);
            int minutoActual = c.get(Calendar.MINUTE);

            TimePickerDialog recogerHora = new TimePickerDialog(getActivity(), (view1, hourOfDay, minute) -> {

                String horaFormateada =  (hourOfDay == 0) ? "00" : ((hourOfDay < 10)? "0"+hourOfDay : hourOfDay+"");
                String minutoFormateado = (minute == 0) ? "00" : ((minute < 10)? "0"+minute : minute+"");
                hora_inicio_miercoles.setText(horaFormateada + ":" + minutoFormateado);

            }, horaActual, minutoActual, false);

            recogerHora.show();

        });

        hora_fin_miercoles.setOnClickListener(view -> {
            Calendar c = Calendar.getInstance();
            int horaActual = c.get(Calendar.HOUR_OF_DAY);
            int minutoActual = c.get(Calendar.MINUTE);

            TimePickerDialog recogerHora = new TimePickerDialog(getActivity(), (view1, hourOfDay, minute) -> {

                String horaFormateada =  (hourOfDay == 0) ? "00" : ((hourOfDay < 10)? "0"+hourOfDay : hourOfDay+"");
                String minutoFormateado = (minute == 0) ? "00" : ((minute < 10)? "0"+minute : minute+"");
                hora_fin_miercoles.setText(horaFormateada + ":" + minutoFormateado);

            }, horaActual, minutoActual, false);

            recogerHora.show();

        });

        // Start and end pickers for jueves, same formatting.
        hora_inicio_jueves.setOnClickListener(view -> {
            Calendar c = Calendar.getInstance();
            int horaActual = c.get(Calendar.HOUR_OF_DAY);
            int minutoActual = c.get(Calendar.MINUTE);

            TimePickerDialog recogerHora = new TimePickerDialog(getActivity(), (view1, hourOfDay, minute) -> {

                String horaFormateada =  (hourOfDay == 0) ? "00" : ((hourOfDay < 10)? "0"+hourOfDay : hourOfDay+"");
                String minutoFormateado = (minute == 0) ? "00" : ((minute < 10)? "0"+minute : minute+"");
                hora_inicio_jueves.setText(horaFormateada + ":" + minutoFormateado);

            }, horaActual, minutoActual, false);

            recogerHora.show();

        });

        hora_fin_jueves.setOnClickListener(view -> {
            Calendar c = Calendar.getInstance();
            int horaActual = c.get(Calendar.HOUR_OF_DAY);
            int minutoActual = c.get(Calendar.MINUTE);

            TimePickerDialog recogerHora = new TimePickerDialog(getActivity(), (view1, hourOfDay, minute) -> {

                String horaFormateada =  (hourOfDay == 0) ? "00" : ((hourOfDay < 10)? "0"+hourOfDay : hourOfDay+"");
                String minutoFormateado = (minute == 0) ? "00" : ((minute < 10)? "0"+minute : minute+"");
                hora_fin_jueves.setText(horaFormateada + ":" + minutoFormateado);

            }, horaActual, minutoActual, false);

            recogerHora.show();

        });

        // Start and end pickers for viernes, same formatting.
        hora_inicio_viernes.setOnClickListener(view -> {
            Calendar c = Calendar.getInstance();
            int horaActual = c.get(Calendar.HOUR_OF_DAY);
            int minutoActual = c.get(Calendar.MINUTE);

            TimePickerDialog recogerHora = new TimePickerDialog(getActivity(), (view1, hourOfDay, minute) -> {

                String horaFormateada =  (hourOfDay == 0) ? "00" : ((hourOfDay < 10)? "0"+hourOfDay : hourOfDay+"");
                String minutoFormateado = (minute == 0) ? "00" : ((minute < 10)? "0"+minute : minute+"");
                hora_inicio_viernes.setText(horaFormateada + ":" + minutoFormateado);

            }, horaActual, minutoActual, false);

            recogerHora.show();

        });

        hora_fin_viernes.setOnClickListener(view -> {
            Calendar c = Calendar.getInstance();
            int horaActual = c.get(Calendar.HOUR_OF_DAY);
            int minutoActual = c.get(Calendar.MINUTE);

            TimePickerDialog recogerHora = new TimePickerDialog(getActivity(), (view1, hourOfDay, minute) -> {

                String horaFormateada =  (hourOfDay == 0) ? "00" : ((hourOfDay < 10)? "0"+hourOfDay : hourOfDay+"");
                String minutoFormateado = (minute == 0) ? "00" : ((minute < 10)? "0"+minute : minute+"");
                hora_fin_viernes.setText(horaFormateada + ":" + minutoFormateado);

            }, horaActual, minutoActual, false);

            recogerHora.show();

        });

        // Start and end pickers for sabado, same formatting.
        hora_inicio_sabado.setOnClickListener(view -> {
            Calendar c = Calendar.getInstance();
            int horaActual = c.get(Calendar.HOUR_OF_DAY);
            int minutoActual = c.get(Calendar.MINUTE);

            TimePickerDialog recogerHora = new TimePickerDialog(getActivity(), (view1, hourOfDay, minute) -> {

                String horaFormateada =  (hourOfDay == 0) ? "00" : ((hourOfDay < 10)? "0"+hourOfDay : hourOfDay+"");
                String minutoFormateado = (minute == 0) ? "00" : ((minute < 10)? "0"+minute : minute+"");
                hora_inicio_sabado.setText(horaFormateada + ":" + minutoFormateado);

            }, horaActual, minutoActual, false);

            recogerHora.show();

        });

        hora_fin_sabado.setOnClickListener(view -> {
            Calendar c = Calendar.getInstance();
            int horaActual = c.get(Calendar.HOUR_OF_DAY);
            int minutoActual = c.get(Calendar.MINUTE);

            TimePickerDialog recogerHora = new TimePickerDialog(getActivity(), (view1, hourOfDay, minute) -> {

                String horaFormateada =  (hourOfDay == 0) ? "00" : ((hourOfDay < 10)? "0"+hourOfDay : hourOfDay+"");
                String minutoFormateado = (minute == 0) ? "00" : ((minute < 10)? "0"+minute : minute+"");
                hora_fin_sabado.setText(horaFormateada + ":" + minutoFormateado);

            }, horaActual, minutoActual, false);

            recogerHora.show();

        });

        // Start and end pickers for domingo, same formatting.
        hora_inicio_domingo.setOnClickListener(view -> {
            Calendar c = Calendar.getInstance();
            int horaActual = c.get(Calendar.HOUR_OF_DAY);
            int minutoActual = c.get(Calendar.MINUTE);

            TimePickerDialog recogerHora = new TimePickerDialog(getActivity(), (view1, hourOfDay, minute) -> {

                String horaFormateada =  (hourOfDay == 0) ? "00" : ((hourOfDay < 10)? "0"+hourOfDay : hourOfDay+"");
                String minutoFormateado = (minute == 0) ? "00" : ((minute < 10)? "0"+minute : minute+"");
                hora_inicio_domingo.setText(horaFormateada + ":" + minutoFormateado);

            }, horaActual, minutoActual, false);

            recogerHora.show();

        });

        hora_fin_domingo.setOnClickListener(view -> {
            Calendar c = Calendar.getInstance();
            int horaActual = c.get(Calendar.HOUR_OF_DAY);
            int minutoActual = c.get(Calendar.MINUTE);

            TimePickerDialog recogerHora = new TimePickerDialog(getActivity(), (view1, hourOfDay, minute) -> {

                String horaFormateada =  (hourOfDay == 0) ? "00" : ((hourOfDay < 10)? "0"+hourOfDay : hourOfDay+"");
                String minutoFormateado = (minute == 0) ? "00" : ((minute < 10)? "0"+minute : minute+"");
                hora_fin_domingo.setText(horaFormateada + ":" + minutoFormateado);

            }, horaActual, minutoActual, false);

            recogerHora.show();

        });

        // Second-range pickers follow the same pattern. Besides these pickers, their fields change
        // only through ordenarDatos and the Br buttons that empty them.
        hora_inicio_lunes2.setOnClickListener(view -> {
            Calendar c = Calendar.getInstance();
            int horaActual = c.get(Calendar.HOUR_OF_DAY);
            int minutoActual = c.get(Calendar.MINUTE);

            TimePickerDialog recogerHora = new TimePickerDialog(getActivity(), (view1, hourOfDay, minute) -> {

                String horaFormateada =  (hourOfDay == 0) ? "00" : ((hourOfDay < 10)? "0"+hourOfDay : hourOfDay+"");
                String minutoFormateado = (minute == 0) ? "00" : ((minute < 10)? "0"+minute : minute+"");
                hora_inicio_lunes2.setText(horaFormateada + ":" + minutoFormateado);

            }, horaActual, minutoActual, false);

            recogerHora.show();

        });

        hora_fin_lunes2.setOnClickListener(view -> {
            Calendar c = Calendar.getInstance();
            int horaActual = c.get(Calendar.HOUR_OF_DAY);
            int minutoActual = c.get(Calendar.MINUTE);

            TimePickerDialog recogerHora = new TimePickerDialog(getActivity(), (view1, hourOfDay, minute) -> {

                String horaFormateada =  (hourOfDay == 0) ? "00" : ((hourOfDay < 10)? "0"+hourOfDay : hourOfDay+"");
                String minutoFormateado = (minute == 0) ? "00" : ((minute < 10)? "0"+minute : minute+"");
                hora_fin_lunes2.setText(horaFormateada + ":" + minutoFormateado);

            }, horaActual, minutoActual, false);

            recogerHora.show();

        });

        // Second-range pickers for martes.
        hora_inicio_martes2.setOnClickListener(view -> {
            Calendar c = Calendar.getInstance();
            int horaActual = c.get(Calendar.HOUR_OF_DAY);
            int minutoActual = c.get(Calendar.MINUTE);

            TimePickerDialog recogerHora = new TimePickerDialog(getActivity(), (view1, hourOfDay, minute) -> {

                String horaFormateada =  (hourOfDay == 0) ? "00" : ((hourOfDay < 10)? "0"+hourOfDay : hourOfDay+"");
                String minutoFormateado = (minute == 0) ? "00" : ((minute < 10)? "0"+minute : minute+"");
                hora_inicio_martes2.setText(horaFormateada + ":" + minutoFormateado);

            }, horaActual, minutoActual, false);

            recogerHora.show();

        });

        hora_fin_martes2.setOnClickListener(view -> {
            Calendar c = Calendar.getInstance();
            int horaActual = c.get(Calendar.HOUR_OF_DAY);
            int minutoActual = c.get(Calendar.MINUTE);

            TimePickerDialog recogerHora = new TimePickerDialog(getActivity(), (view1, hourOfDay, minute) -> {

                String horaFormateada =  (hourOfDay == 0) ? "00" : ((hourOfDay < 10)? "0"+hourOfDay : hourOfDay+"");
                String minutoFormateado = (minute == 0) ? "00" : ((minute < 10)? "0"+minute : minute+"");
                hora_fin_martes2.setText(horaFormateada + ":" + minutoFormateado);

            }, horaActual, minutoActual, false);

            recogerHora.show();

        });

        // Second-range pickers for miercoles.
        hora_inicio_miercoles2.setOnClickListener(view -> {
            Calendar c = Calendar.getInstance();
            int horaActual = c.get(Calendar.HOUR_OF_DAY);
            int minutoActual = c.get(Calendar.MINUTE);

            TimePickerDialog recogerHora = new TimePickerDialog(getActivity(), (view1, hourOfDay, minute) -> {

                String horaFormateada =  (hourOfDay == 0) ? "00" : ((hourOfDay < 10)? "0"+hourOfDay : hourOfDay+"");
                String minutoFormateado = (minute == 0) ? "00" : ((minute < 10)? "0"+minute : minute+"");
                hora_inicio_miercoles2.setText(horaFormateada + ":" + minutoFormateado);

            }, horaActual, minutoActual, false);

            recogerHora.show();

        });

        hora_fin_miercoles2.setOnClickListener(view -> {
            Calendar c = Calendar.getInstance();
            int horaActual = c.get(Calendar.HOUR_OF_DAY);
            int minutoActual = c.get(Calendar.MINUTE);

            TimePickerDialog recogerHora = new TimePickerDialog(getActivity(), (view1, hourOfDay, minute) -> {

                String horaFormateada =  (hourOfDay == 0) ? "00" : ((hourOfDay < 10)? "0"+hourOfDay : hourOfDay+"");
                String minutoFormateado = (minute == 0) ? "00" : ((minute < 10)? "0"+minute : minute+"");
                hora_fin_miercoles2.setText(horaFormateada + ":" + minutoFormateado);

            }, horaActual, minutoActual, false);

            recogerHora.show();

        });

        // Second-range pickers for jueves.
        hora_inicio_jueves2.setOnClickListener(view -> {
            Calendar c = Calendar.getInstance();
            int horaActual = c.get(Calendar.HOUR_OF_DAY);
            int minutoActual = c.get(Calendar.MINUTE);

            TimePickerDialog recogerHora = new TimePickerDialog(getActivity(), (view1, hourOfDay, minute) -> {

                String horaFormateada =  (hourOfDay == 0) ? "00" : ((hourOfDay < 10)? "0"+hourOfDay : hourOfDay+"");
                String minutoFormateado = (minute == 0) ? "00" : ((minute < 10)? "0"+minute : minute+"");
                hora_inicio_jueves2.setText(horaFormateada + ":" + minutoFormateado);

            }, horaActual, minutoActual, false);

            recogerHora.show();

        });

        hora_fin_jueves2.setOnClickListener(view -> {
            Calendar c = Calendar.getInstance();
            int horaActual = c.get(Calendar.HOUR_OF_DAY);
            int minutoActual = c.get(Calendar.MINUTE);

            TimePickerDialog recogerHora = new TimePickerDialog(getActivity(), (view1, hourOfDay, minute) -> {

                String horaFormateada =  (hourOfDay == 0) ? "00" : ((hourOfDay < 10)? "0"+hourOfDay : hourOfDay+"");
                String minutoFormateado = (minute == 0) ? "00" : ((minute < 10)? "0"+minute : minute+"");
                hora_fin_jueves2.setText(horaFormateada + ":" + minutoFormateado);

            }, horaActual, minutoActual, false);

            recogerHora.show();

        });

        // Second-range pickers for viernes.
        hora_inicio_viernes2.setOnClickListener(view -> {
            Calendar c = Calendar.getInstance();
            int horaActual = c.get(Calendar.HOUR_OF_DAY);
            int minutoActual = c.get(Calendar.MINUTE);

            TimePickerDialog recogerHora = new TimePickerDialog(getActivity(), (view1, hourOfDay, minute) -> {

                String horaFormateada =  (hourOfDay == 0) ? "00" : ((hourOfDay < 10)? "0"+hourOfDay : hourOfDay+"");
                String minutoFormateado = (minute == 0) ? "00" : ((minute < 10)? "0"+minute : minute+"");
                hora_inicio_viernes2.setText(horaFormateada + ":" + minutoFormateado);

            }, horaActual, minutoActual, false);

            recogerHora.show();

        });

        hora_fin_viernes2.setOnClickListener(view -> {
            Calendar c = Calendar.getInstance();
            int horaActual = c.get(Calendar.HOUR_OF_DAY);
            int minutoActual = c.get(Calendar.MINUTE);

            TimePickerDialog recogerHora = new TimePickerDialog(getActivity(), (view1, hourOfDay, minute) -> {

                String horaFormateada =  (hourOfDay == 0) ? "00" : ((hourOfDay < 10)? "0"+hourOfDay : hourOfDay+"");
                String minutoFormateado = (minute == 0) ? "00" : ((minute < 10)? "0"+minute : minute+"");
                hora_fin_viernes2.setText(horaFormateada + ":" + minutoFormateado);

            }, horaActual, minutoActual, false);

            recogerHora.show();

        });

        // Second-range pickers for sabado.
        hora_inicio_sabado2.setOnClickListener(view -> {
            Calendar c = Calendar.getInstance();
            int horaActual = c.get(Calendar.HOUR_OF_DAY);
            int minutoActual = c.get(Calendar.MINUTE);

            TimePickerDialog recogerHora = new TimePickerDialog(getActivity(), (view1, hourOfDay, minute) -> {

                String horaFormateada =  (hourOfDay == 0) ? "00" : ((hourOfDay < 10)? "0"+hourOfDay : hourOfDay+"");
                String minutoFormateado = (minute == 0) ? "00" : ((minute < 10)? "0"+minute : minute+"");
                hora_inicio_sabado2.setText(horaFormateada + ":" + minutoFormateado);

            }, horaActual, minutoActual, false);

            recogerHora.show();

        });

        hora_fin_sabado2.setOnClickListener(view -> {
            Calendar c = Calendar.getInstance();
            int horaActual = c.get(Calendar.HOUR_OF_DAY);
            int minutoActual = c.get(Calendar.MINUTE);

            TimePickerDialog recogerHora = new TimePickerDialog(getActivity(), (view1, hourOfDay, minute) -> {

                String horaFormateada =  (hourOfDay == 0) ? "00" : ((hourOfDay < 10)? "0"+hourOfDay : hourOfDay+"");
                String minutoFormateado = (minute == 0) ? "00" : ((minute < 10)? "0"+minute : minute+"");
                hora_fin_sabado2.setText(horaFormateada + ":" + minutoFormateado);

            }, horaActual, minutoActual, false);

            recogerHora.show();

        });

        // Second-range pickers for domingo.
        hora_inicio_domingo2.setOnClickListener(view -> {
            Calendar c = Calendar.getInstance();
            int horaActual = c.get(Calendar.HOUR_OF_DAY);
            int minutoActual = c.get(Calendar.MINUTE);

            TimePickerDialog recogerHora = new TimePickerDialog(getActivity(), (view1, hourOfDay, minute) -> {

                String horaFormateada =  (hourOfDay == 0) ? "00" : ((hourOfDay < 10)? "0"+hourOfDay : hourOfDay+"");
                String minutoFormateado = (minute == 0) ? "00" : ((minute < 10)? "0"+minute : minute+"");
                hora_inicio_domingo2.setText(horaFormateada + ":" + minutoFormateado);

            }, horaActual, minutoActual, false);

            recogerHora.show();

        });

        hora_fin_domingo2.setOnClickListener(view -> {
            Calendar c = Calendar.getInstance();
            int horaActual = c.get(Calendar.HOUR_OF_DAY);
            int minutoActual = c.get(Calendar.MINUTE);

            TimePickerDialog recogerHora = new TimePickerDialog(getActivity(), (view1, hourOfDay, minute) -> {

                String horaFormateada =  (hourOfDay == 0) ? "00" : ((hourOfDay < 10)? "0"+hourOfDay : hourOfDay+"");
                String minutoFormateado = (minute == 0) ? "00" : ((minute < 10)? "0"+minute : minute+"");
                hora_fin_domingo2.setText(horaFormateada + ":" + minutoFormateado);

            }, horaActual, minutoActual, false);

            recogerHora.show();

        });

        // First load. The dialog is shown before the request and dismissed by ordenarDatos or by
        // either failure path in cargarHorarios.
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        cargarHorarios();

        // Pull-to-refresh repeats the load. ordenarDatos writes only non-empty server values, so
        // edits to days or fields that the server returns empty stay on screen.
        swip_refresh.setOnRefreshListener(() -> {
            DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
            cargarHorarios();
        });

        return v;
    }

    /**
     * POSTs basedatos and expects a JSON object whose Horarios array holds one object per day with
     * id, idDia, Estado, Activo, inicio, final, inicio2, final2 and BaseDatos. Each object becomes
     * a Horarios entry in datos, and ordenarDatos then paints them. The caller shows the progress
     * dialog before calling.
     */
    public void cargarHorarios() {

        // Cleared before the request is queued, not in the callback, so datos stays empty until
        // the reply arrives.
        datos.clear();

        String url = "https://api.tienda.example/wbs/Obtener_Horarios.php";

        // Volley delivers the reply as a string on the main thread, so the callbacks can touch the
        // widgets directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            try {

                JSONObject object = new JSONObject(response);
                // getJSONArray throws JSONException when the key is missing, which lands in the
                // catch below. A missing field in any element does the same, after earlier
                // elements were already added.
                JSONArray jArreglo = object.getJSONArray("Horarios");

                // Entries are appended in server order. That order decides both the state chosen
                // by ordenarDatos and the order in which procesoInsertar later sends them.
                for (int i = 0; i < jArreglo.length(); i++) {
                    JSONObject jsonObject = jArreglo.getJSONObject(i);
                    datos.add(new Horarios(jsonObject.getInt("id"), jsonObject.getInt("idDia"), jsonObject.getInt("Estado"),
                            jsonObject.getInt("Activo"), jsonObject.getString("inicio"), jsonObject.getString("final"),
                            jsonObject.getString("inicio2"), jsonObject.getString("final2"), jsonObject.getString("BaseDatos")));
                }

                // Runs only after the whole array has parsed, so the widgets are never painted
                // from a partial list.
                ordenarDatos();

            } catch (JSONException e) {
                // On a malformed reply, the dialog and spinner are stopped and the exception text
                // is shown. ordenarDatos does not run, so the widgets keep their previous values.
                DialogUtils.dismissProgressDialog(activity);
                swip_refresh.setRefreshing(false);
                Toast.makeText(getActivity(), String.valueOf(e), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }, error -> {
            // On a network or HTTP failure, the same cleanup runs and the error is also logged
            // under Error.Response.
            DialogUtils.dismissProgressDialog(activity);
            swip_refresh.setRefreshing(false);
            Toast.makeText(getActivity(), String.valueOf(error), Toast.LENGTH_SHORT).show();
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, "+String.valueOf(error));
        }) {
            // Volley calls this when it builds the POST body, and basedatos is read at that point.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("basedatos", basedatos);
                return params;
            }
        };

        // request add
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);

    }

    /**
     * Copies each entry of datos onto its day's widgets, picking the day by getDia 1 to 7, then
     * checks the radio button for the state of the last entry. It ends the load by stopping the
     * spinner, showing a toast, dismissing the dialog and enabling the save button.
     */
    public void ordenarDatos(){

        // Starts at 0, so an empty list matches no case below and the radio selection stays as it
        // was. Example: entries with states 1, 1 and 2, in that order, leave it at 2.
        int estado_caja = 0;

        for (int i = 0; i < datos.size(); i++) {

            int dia_semana = datos.get(i).getDia();

            // Entries whose day is outside 1 to 7 change no widget but still set estado_caja.
            switch (dia_semana){
                case 1:

                    int activo_lunes = datos.get(i).getActivo();
                    String horario_inicio_lunes = datos.get(i).getHorario_inicio();
                    String horario_final_lunes = datos.get(i).getHorario_final();
                    String horario_inicio_lunes2 = datos.get(i).getHorario_inicio2();
                    String horario_final_lunes2 = datos.get(i).getHorario_final2();

                    // setChecked does not fire the box's click listener, so the enabling it would
                    // do is repeated here by hand.
                    if(activo_lunes == 1){
                        chb_lunes.setChecked(true);
                        hora_inicio_lunes.setEnabled(true);
                        hora_fin_lunes.setEnabled(true);
                        btn_lunes.setEnabled(true);
                    }else{
                        chb_lunes.setChecked(false);
                    }

                    // Times are written only when the stored first range is complete, and the
                    // second range only when both ranges are complete; otherwise the fields keep
                    // their text. Example: inicio 09:00, final 14:00 and an empty inicio2 fill the
                    // first pair and leave the second pair untouched.
                    if(!horario_inicio_lunes.isEmpty() && !horario_final_lunes.isEmpty()){
                        hora_inicio_lunes.setText(horario_inicio_lunes);
                        hora_fin_lunes.setText(horario_final_lunes);
                        if(!horario_inicio_lunes2.isEmpty() && !horario_final_lunes2.isEmpty()){
                            hora_inicio_lunes2.setText(horario_inicio_lunes2);
                            hora_fin_lunes2.setText(horario_final_lunes2);
                        }
                    }

                    break;
                // Day 2 fills the martes widgets with the same rules as day 1.
                case 2:

                    int activo_martes = datos.get(i).getActivo();
                    String horario_inicio_martes = datos.get(i).getHorario_inicio();
                    String horario_final_martes = datos.get(i).getHorario_final();
                    String horario_inicio_martes2 = datos.get(i).getHorario_inicio2();
                    String horario_final_martes2 = datos.get(i).getHorario_final2();

                    if(activo_martes == 1){
                        chb_martes.setChecked(true);
                        hora_inicio_martes.setEnabled(true);
                        hora_fin_martes.setEnabled(true);
                        btn_martes.setEnabled(true);
                    }else{
                        chb_martes.setChecked(false);
                    }

                    if(!horario_inicio_martes.isEmpty() && !horario_final_martes.isEmpty()){
                        hora_inicio_martes.setText(horario_inicio_martes);
                        hora_fin_martes.setText(horario_final_martes);
                        if(!horario_inicio_martes2.isEmpty() && !horario_final_martes2.isEmpty()){
                            hora_inicio_martes2.setText(horario_inicio_martes2);
                            hora_fin_martes2.setText(horario_final_martes2);
                        }
                    }

                    break;
                // Day 3 fills the miercoles widgets with the same rules.
                case 3:

                    int activo_miercoles = datos.get(i).getActivo();
                    String horario_inicio_miercoles = datos.get(i).getHorario_inicio();
                    String horario_final_miercoles = datos.get(i).getHorario_final();
                    String horario_inicio_miercoles2 = datos.get(i).getHorario_inicio2();
                    String horario_final_miercoles2 = datos.get(i).getHorario_final2();

                    if(activo_miercoles == 1){
                        chb_miercoles.setChecked(true);
                        hora_inicio_miercoles.setEnabled(true);
                        hora_fin_miercoles.setEnabled(true);
                        btn_miercoles.setEnabled(true);
                    }else{
                        chb_miercoles.setChecked(false);
                    }

                    if(!horario_inicio_miercoles.isEmpty() && !horario_final_miercoles.isEmpty()){
                        hora_inicio_miercoles.setText(horario_inicio_miercoles);
                        hora_fin_miercoles.setText(horario_final_miercoles);
                        if(!horario_inicio_miercoles2.isEmpty() && !horario_final_miercoles2.isEmpty()){
                            hora_inicio_miercoles2.setText(horario_inicio_miercoles2);
                            hora_fin_miercoles2.setText(horario_final_miercoles2);
                        }
                    }

                    break;
                // Day 4 fills the jueves widgets with the same rules.
                case 4:

                    int activo_jueves = datos.get(i).getActivo();
                    String horario_inicio_jueves = datos.get(i).getHorario_inicio();
                    String horario_final_jueves = datos.get(i).getHorario_final();
                    String horario_inicio_jueves2 = datos.get(i).getHorario_inicio2();
                    String horario_final_jueves2 = datos.get(i).getHorario_final2();

                    if(activo_jueves == 1){
                        chb_jueves.setChecked(true);
                        hora_inicio_jueves.setEnabled(true);
                        hora_fin_jueves.setEnabled(true);
                        btn_jueves.setEnabled(true);
                    }else{
                        chb_jueves.setChecked(false);
                    }

                    if(!horario_inicio_jueves.isEmpty() && !horario_final_jueves.isEmpty()){
                        hora_inicio_jueves.setText(horario_inicio_jueves);
                        hora_fin_jueves.setText(horario_final_jueves);
                        if(!horario_inicio_jueves2.isEmpty() && !horario_final_jueves2.isEmpty()){
                            hora_inicio_jueves2.setText(horario_inicio_jueves2);
                            hora_fin_jueves2.setText(horario_final_jueves2);
                        }
                    }

                    break;
                // Day 5 fills the viernes widgets with the same rules.
                case 5:

                    int activo_viernes = datos.get(i).getActivo();
                    String horario_inicio_viernes = datos.get(i).getHorario_inicio();
                    String horario_final_viernes = datos.get(i).getHorario_final();
                    String horario_inicio_viernes2 = datos.get(i).getHorario_inicio2();
                    String horario_final_viernes2 = datos.get(i).getHorario_final2();

                    if(activo_viernes == 1){
                        chb_viernes.setChecked(true);
                        hora_inicio_viernes.setEnabled(true);
                        hora_fin_viernes.setEnabled(true);
                        btn_viernes.setEnabled(true);
                    }else{
                        chb_viernes.setChecked(false);
                    }

                    if(!horario_inicio_viernes.isEmpty() && !horario_final_viernes.isEmpty()){
                        hora_inicio_viernes.setText(horario_inicio_viernes);
                        hora_fin_viernes.setText(horario_final_viernes);
                        if(!horario_inicio_viernes2.isEmpty() && !horario_final_viernes2.isEmpty()){
                            hora_inicio_viernes2.setText(horario_inicio_viernes2);
                            hora_fin_viernes2.setText(horario_final_viernes2);
                        }
                    }

                    break;
                // Day 6 fills the sabado widgets with the same rules.
                case 6:

                    int activo_sabado = datos.get(i).getActivo();
                    String horario_inicio_sabado = datos.get(i).getHorario_inicio();
                    String horario_final_sabado = datos.get(i).getHorario_final();
                    String horario_inicio_sabado2 = datos.get(i).getHorario_inicio2();
                    String horario_final_sabado2 = datos.get(i).getHorario_final2();

                    if(activo_sabado == 1){
                        chb_sabado.setChecked(true);
                        hora_inicio_sabado.setEnabled(true);
                        hora_fin_sabado.setEnabled(true);
                        btn_sabado.setEnabled(true);
                    }else{
                        chb_sabado.setChecked(false);
                    }

                    if(!horario_inicio_sabado.isEmpty() && !horario_final_sabado.isEmpty()){
                        hora_inicio_sabado.setText(horario_inicio_sabado);
                        hora_fin_sabado.setText(horario_final_sabado);
                        if(!horario_inicio_sabado2.isEmpty() && !horario_final_sabado2.isEmpty()){
                            hora_inicio_sabado2.setText(horario_inicio_sabado2);
                            hora_fin_sabado2.setText(horario_final_sabado2);
                        }
                    }

                    break;
                // Day 7 fills the domingo widgets with the same rules.
                case 7:

                    int activo_domingo = datos.get(i).getActivo();
                    String horario_inicio_domingo = datos.get(i).getHorario_inicio();
                    String horario_final_domingo = datos.get(i).getHorario_final();
                    String horario_inicio_domingo2 = datos.get(i).getHorario_inicio2();
                    String horario_final_domingo2 = datos.get(i).getHorario_final2();

                    if(activo_domingo == 1){
                        chb_domingo.setChecked(true);
                        hora_inicio_domingo.setEnabled(true);
                        hora_fin_domingo.setEnabled(true);
                        btn_domingo.setEnabled(true);
                    }else{
                        chb_domingo.setChecked(false);
                    }

                    if(!horario_inicio_domingo.isEmpty() && !horario_final_domingo.isEmpty()){
                        hora_inicio_domingo.setText(horario_inicio_domingo);
                        hora_fin_domingo.setText(horario_final_domingo);
                        if(!horario_inicio_domingo2.isEmpty() && !horario_final_domingo2.isEmpty()){
                            hora_inicio_domingo2.setText(horario_inicio_domingo2);
                            hora_fin_domingo2.setText(horario_final_domingo2);
                        }
                    }

                    break;

            }

            // Overwritten by every entry in turn, so the last entry in server order decides the
            // state. The state-1 save gives every day entry it touches the same value.
            estado_caja = datos.get(i).getEstado();

        }

        // Checking a radio button here also fires the group listener installed in onCreateView,
        // which applies the same visibility and text. In case 1 the message is hidden but its text
        // is not cleared.
        switch (estado_caja){
            case 1:
                rdb_abiertoc.setChecked(true);
                liner_dias.setVisibility(View.VISIBLE);
                lbl_mensaje.setVisibility(View.GONE);
                break;
            case 2:
                rdb_siempre.setChecked(true);
                liner_dias.setVisibility(View.GONE);
                lbl_mensaje.setText("24 Horas Abierto");
                lbl_mensaje.setVisibility(View.VISIBLE);
                break;
            case 3:
                rdb_nodisponoble.setChecked(true);
                liner_dias.setVisibility(View.GONE);
                lbl_mensaje.setText("Siempre abierto, pero sin horario");
                lbl_mensaje.setVisibility(View.VISIBLE);
                break;
            case 4:
                rdb_vacaciones.setChecked(true);
                liner_dias.setVisibility(View.GONE);
                lbl_mensaje.setText("Estamos de vacaciones");
                lbl_mensaje.setVisibility(View.VISIBLE);
                break;
        }

        // These four steps undo the spinner, dialog and disabled button left by the refresh
        // gesture, the first load or a save.
        swip_refresh.setRefreshing(false);
        Toast.makeText(getActivity(), "Se han cargado los datos en pantalla", Toast.LENGTH_SHORT).show();
        DialogUtils.dismissProgressDialog(activity);
        btn_guardar.setEnabled(true);

    }

    /**
     * Starts the sequential send: records the number of entries, resets the response counter and
     * sends entry 0. procesoInsertar continues from its own response callback. With an empty list
     * nothing is sent and the save ends here, with the dialog dismissed, the button enabled and no
     * reload.
     */
    public void insertarHorarios(){

        if(!datos.isEmpty()){
            contadorValidacionInsercion = datos.size();
            contadorAuxInsercion = 0;
            procesoInsertar(0);

        }else{
            DialogUtils.dismissProgressDialog(activity);
            btn_guardar.setEnabled(true);
            Toast.makeText(getActivity(), "No tiene ningun horario insertado", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Sends entry i, where i comes from insertarHorarios or from the response counter, so 0 <= i <
     * datos.size(). New entries with id 0 and edited entries with server ids go through the same
     * call.
     */
    public void procesoInsertar(int i) {

        // Copied into fields because getParams reads them later. Numbers become decimal strings,
        // so a new entry's id is sent as "0".
        idAux = datos.get(i).getId()+"";
        horario_inicio = datos.get(i).getHorario_inicio();
        horario_final = datos.get(i).getHorario_final();
        horario_inicio2 = datos.get(i).getHorario_inicio2();
        horario_final2 = datos.get(i).getHorario_final2();
        dia = datos.get(i).getDia()+"";
        estado = datos.get(i).getEstado()+"";
        activo = datos.get(i).getActivo()+"";

        // The reply is parsed only to find the Horarios array and its Mensaje keys.
        String url = "https://api.tienda.example/wbs/Insertar_Horario_Dia_Individual.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {

            // The Mensaje values are read and thrown away. A reply without Horarios or Mensaje
            // raises JSONException, and its text is shown as a toast.
            try{
                JSONObject object = new JSONObject(response);
                JSONArray jArreglo = object.getJSONArray("Horarios");
                for (int k = 0; k < jArreglo.length(); k++) {
                    jArreglo.getJSONObject(k).getString("Mensaje");
                }
            }catch (JSONException e){
                // A parse failure is reported but does not stop the chain, because the counter
                // below still advances.
                Toast.makeText(getActivity(), String.valueOf(e), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

            // Send the next day's schedule, or reload once all have been sent
            contadorAuxInsercion ++;
            // Example with three entries: the first two responses raise the counter to 1 and then
            // 2, sending entries 1 and 2. The third response makes it 3, equal to the count, so
            // cargarHorarios reloads and ends the save.
            if(contadorAuxInsercion >= contadorValidacionInsercion){
                cargarHorarios();
            }else{
                procesoInsertar(contadorAuxInsercion);
            }

        }, error -> {
            // A network or HTTP failure stops the chain at this entry. Later entries are not sent,
            // and the reload replaces datos with what the server holds.
            cargarHorarios();
            Toast.makeText(getActivity(), String.valueOf(error), Toast.LENGTH_SHORT).show();
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, " + String.valueOf(error));
        }) {
            // Read when Volley builds the body. basedatos is sent under the key base_de_datos
            // here, unlike the other two requests.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("id", idAux);
                params.put("horario_inicio", horario_inicio);
                params.put("horario_final", horario_final);
                params.put("horario_inicio2", horario_inicio2);
                params.put("horario_final2", horario_final2);
                params.put("dia", dia);
                params.put("estado", estado);
                params.put("activo", activo);
                params.put("base_de_datos", basedatos);

                return params;
            }
        };

        // request add
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);

    }

    /**
     * Sends only basedatos and the chosen state, 2, 3 or 4, without touching datos or the day
     * widgets. The last Mensaje of the reply is shown. Success, a malformed reply and a network
     * error all reload through cargarHorarios, which on success enables the save button again.
     */
    public void Actualizar_estado(int estado){

        // Converted once here; the anonymous request subclass captures this effectively final
        // local.
        String estadoB = Integer.toString(estado);

        String url = "https://api.tienda.example/wbs/Cambiar_Estado_Horarios.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {

            try{
                JSONObject object = new JSONObject(response);
                JSONArray jArreglo = object.getJSONArray("Horarios");
                // Starts empty, so a reply with an empty array shows an empty toast; with several
                // elements only the last Mensaje is shown.
                String mensaje = "";
                for (int i = 0; i < jArreglo.length(); i++) {
                    JSONObject jsonObject = jArreglo.getJSONObject(i);
                    mensaje = jsonObject.getString("Mensaje");
                }

                Toast.makeText(getActivity(), mensaje, Toast.LENGTH_SHORT).show();
                // Starts the spinner so the pull indicator is visible during the reload.
                // ordenarDatos or a load failure stops it.
                swip_refresh.setRefreshing(true);
                cargarHorarios();
            }catch (JSONException e){
                // A malformed reply still reloads, so the screen is repainted from the server's
                // current data.
                cargarHorarios();
                Toast.makeText(getActivity(), String.valueOf(e), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

        }, error -> {
            // On a network or HTTP failure, the screen is reloaded too and the error is logged
            // under Error.Response.
            cargarHorarios();
            Toast.makeText(getActivity(), String.valueOf(error), Toast.LENGTH_SHORT).show();
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, " + String.valueOf(error));
        }) {
            // Read when Volley builds the body, so it sends the basedatos value current at that
            // moment together with the state string.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("basedatos", basedatos);
                params.put("estado", estadoB);

                return params;
            }
        };

        // request add
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);

    }

}
