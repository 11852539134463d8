/*
 * Loads a business's settings from remote endpoints into a screen of checkboxes, text fields and
 * spinners, and posts the edited values back, all through Volley POST requests that carry the
 * database name from the launching intent. onCreate binds views and listeners, then calls
 * ObtenerClasificaciones. Its success reply fills the classification spinner and then calls
 * ObtnerDatosAjustes, which sets the widgets and copies many flags into the "usuarioPreferencias"
 * preferences. The save button validates input, stores the buffet choice in its own preferences
 * file and calls GuardarDatosAjustes, which reloads buffets and settings on reply. A dialog from
 * crearDialogBuffet drives adding, editing and deleting buffets, each followed by obtenerBuffet.
 */
package com.selnebex.adminpos.ApartadoMiNegocio.ConfigurarMiNegocio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.Herramientas;
import com.selnebex.adminpos.Utils.VolleySingleton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings screen whose int fields (bmm, OC, cwf and the rest) hold 0 or 1 copies of checkbox
 * states. They are filled by click listeners, by the load reply or by the save handler, and
 * GuardarDatosAjustes sends them as strings. Because setChecked does not run an OnClickListener,
 * the load code sets those ints and the matching layout visibility itself.
 */
public class ActivityConfigurarMiNegocio extends AppCompatActivity {
    /**
     * basedatos comes from the intent and goes into every request. mensaje keeps the "Mensaje"
     * text of the last element of a save reply and, being a field, holds its value from one save
     * to the next.
     */
    private String basedatos, mensaje;
    private CheckBox Chb_Keenon, Chb_MercadoPago, Chb_precios0, Chb_ImprimirCuenta, chb_ComdWifi, Chb_Leyenda, Chb_Corte, Chb_BloquearMetodos, Pedirmontodeclarado, tipocorte, Chb_QuitarGastos, Chb_Propina, chb_bloquearcorte, Chb_HorarioFacturacion;
    private EditText ETMostrarOrdenLimiteNumero;
    private LinearLayout LLMostrarOrdenLimite, LLMostrarOrdenLimiteNumero;
    private TextView
            Lbl_Detalles_Cambios, cmrLbl_Detalles, lbl_Detalles, lbl_montodeclarado, lbl_tipodecorte, Lbl_Leyenda, lbl_gastos, Lbl_Corte, Lbl_BloquearMetodos, Lbl_imprimircuenta, Lbl_precioencero, lbl_bloquearcorte, Lbl_Propina, Lbl_Keenon, Lbl_HorarioFacturacion, Lbl_MercadoPago,
            Mostrarorden_Detalles, Mostrarorden_DetallesLimite, MostrarDetalles_NuevoCrearComanda, MostrarDetalles_ProductoClick, MostrarDetalles_HabilitarCocinaCaja, MostrarDetalles_MedioMinutoCocina,
            MostrarDetalles_MeserosMoverComanda, MostrarDetalles_PermisoCajaFacturaGlobal, MostrarDetalles_DescuentoTotal, txt_Detalles_buffet;
    private CheckBox check_Canc_Comanda, checkcmr, chek_admi_cambios, check_ocultar_clasificacion, chk_Buffet,
            checkHabilitarCocinaCaja, checkMostrarOrden, checkMedioMinutoCocina, checkNuevoCrearComanda, checkMeserosMoverComanda,
            checkDetallesProductoClick, checkPermisoCajaFacturaGlobal, checkDescuentoTotal, checkMostrarOrdenLimite,checkBMM;
    private LinearLayout lytcortedetallado, lytAdminCambios, lyt_Codigo_Autorizacion, lyt_ocultar_clasificacion, lyt_Propina, lyt_buffet, lyt_Leyenda, lyt_Keenon, Lyt_HorarioFacturacion, Lyt_MercadoPago;
    private TextView txt_Detalles_ocultar_clasificacion, txt_Detalles_Canc_Comanda, chb_ComdWifi_Detalles;
    private EditText edt_Codigo, edt_Propina_nombre, edt_Propina, edt_Leyenda, edt_MercadoPago, edt_Keenon, edt_HoraInicio, edt_HoraFin;
    private Spinner spn_clasificacion, spn_buffets;
    /**
     * general and idclasificacion are parallel lists from the same reply. Index i of general is
     * the label shown in spn_clasificacion, and index i of idclasificacion is that row's id, so
     * they must be cleared and filled together.
     */
    private final ArrayList<String> general = new ArrayList<>();
    private final ArrayList<String> idclasificacion = new ArrayList<>();
    private ArrayAdapter<String> adapspinner;
    /**
     * Backs spn_buffets. When the server returns at least one buffet, index 0 is a placeholder
     * with id "0" and the real buffets follow, so a spinner position maps straight to an index in
     * this list.
     */
    private final ArrayList<adapter_Buffets> aryl_adapter_Buffet = new ArrayList<>();
    private String lt_text = "";
    /**
     * Each flag is 0 or 1. ccmo, OMP, OG, IC, Precio, cwf, lt, OC and aocmr are kept in step by
     * click listeners and by the load reply. bmm, pacc, BloquearAdminCambios, tipodecorte,
     * PedirMontoDeclaradoCaja and bda_Buffet are read from their checkboxes in the save handler,
     * and cmr is set inside getParams.
     */
    private int  bmm = 0,pacc = 0, BloquearAdminCambios = 0, aocmr, cmr = 0, bda_Buffet = 0, cwf = 0, lt = 0, ccmo = 0, OMP = 0, OG = 0, OC = 0, IC = 0, Precio = 0, tipodecorte, PedirMontoDeclaradoCaja;
    private final int detalles = 0;
    private SwipeRefreshLayout refresh;
    private Activity activity;
    private SharedPreferences preferences_Buffet;
    /**
     * Shared editor field, reassigned from preferences or preferences_Buffet by whichever listener
     * needs it next. Each user calls apply on the editor it has just created.
     */
    private SharedPreferences.Editor editor;
    private Dialog dialog_agregarBuffet;
    private EditText edt_DescripcionBuffet, edt_PrecioBuffet;
    private Button btn_GuardarBuffet, btn_ModificarBuffet, btn_EliminarBuffet;
    /**
     * Index of the last row picked in spn_buffets, narrowed to a byte; it stays 0 until the
     * spinner reports a selection. The save handler checks it against the size of
     * aryl_adapter_Buffet before reading the list, and getParams and eliminarBuffet read it again
     * later.
     */
    private byte positionSpnBuffet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configurar_mi_negocio);
        Bundle bundle = this.getIntent().getExtras();
        // getExtras must not return null and should hold "basedatos". That value is the database
        // name sent with every request this screen makes.
        basedatos = bundle.getString("basedatos");
        activity = this;

        ImageButton IMBtn_info = findViewById(R.id.IMBtn_info), imgBtn_info_Canc_Comanda = findViewById(R.id.imgBtn_info_Canc_Comanda), cmrtn_info = findViewById(R.id.cmrtn_info),
                IMBtn_home = findViewById(R.id.btnhome), IMBtn_guardar = findViewById(R.id.guardar), imgBtn_info_ocultar_clasificacion = findViewById(R.id.imgBtn_info_ocultar_clasificacion), IMBtn_info_Cambios = findViewById(R.id.IMBtn_info_Cambios),
                imgBtn_buffetInfo = findViewById(R.id.imgbtn_buffetInfo), imgBtn_agregarBuffet = findViewById(R.id.imgBtn_agregarBuffet), Chb_ComdWifi_info = findViewById(R.id.Chb_ComdWifi_info), IMBtn_Leyenda = findViewById(R.id.IMBtn_Leyenda), IMBtn_Corte = findViewById(R.id.IMBtn_Corte),
                IMBtn_BloquearMetodos = findViewById(R.id.IMBtn_BloquearMetodos), montodeclarado_info = findViewById(R.id.montodeclarado_info), tipocorte_info = findViewById(R.id.tipocorte_info), IMBtn_gastos_info = findViewById(R.id.IMBtn_gastos_info),
                bloaquearcorte_info = findViewById(R.id.bloaquearcorte_info), Imprimir_Cuenta_info = findViewById(R.id.Imprimir_Cuenta_info), Guardar_Precios_0_info = findViewById(R.id.Guardar_Precios_0_info), IMBtn_Propina=findViewById(R.id.IMBtn_Propina),IMBtn_Keenon=findViewById(R.id.IMBtn_Keenon),IMBtn_HorarioFacturacion=findViewById(R.id.IMBtn_HorarioFacturacion),IMBtn_MercadoPago=findViewById(R.id.IMBtn_MercadoPago);
        ImageButton InfoMostrarOrden = findViewById(R.id.InfoMostrarOrden), InfoMostrarOrdenLimite = findViewById(R.id.InfoMostrarOrdenLimite), InfoHabilitarCocinaCaja = findViewById(R.id.InfoHabilitarCocinaCaja), InfoNuevoCrearComanda = findViewById(R.id.InfoNuevoCrearComanda),
                InfoMedioMinutoCocina = findViewById(R.id.InfoMedioMinutoCocina), InfoMeserosMoverComanda = findViewById(R.id.InfoMeserosMoverComanda),
                InfoPermisoCajaFacturaGlobal = findViewById(R.id.InfoPermisoCajaFacturaGlobal), InfoDescuentoTotal = findViewById(R.id.InfoDescuentoTotal),
                InfoDetallesProductoClick = findViewById(R.id.InfoDetallesProductoClick);
        checkDescuentoTotal = findViewById(R.id.checkDescuentoTotal);
        MostrarDetalles_DescuentoTotal = findViewById(R.id.MostrarDetalles_DescuentoTotal);
        checkPermisoCajaFacturaGlobal = findViewById(R.id.checkPermisoCajaFacturaGlobal);
        MostrarDetalles_PermisoCajaFacturaGlobal = findViewById(R.id.MostrarDetalles_PermisoCajaFacturaGlobal);
        checkMeserosMoverComanda = findViewById(R.id.checkMeserosMoverComanda);
        MostrarDetalles_MeserosMoverComanda = findViewById(R.id.MostrarDetalles_MeserosMoverComanda);
        checkMedioMinutoCocina = findViewById(R.id.checkMedioMinutoCocina);
        MostrarDetalles_MedioMinutoCocina = findViewById(R.id.MostrarDetalles_MedioMinutoCocina);
        checkNuevoCrearComanda = findViewById(R.id.checkNuevoCrearComanda);
        MostrarDetalles_NuevoCrearComanda = findViewById(R.id.MostrarDetalles_NuevoCrearComanda);
        checkDetallesProductoClick = findViewById(R.id.checkDetallesProductoClick);
        MostrarDetalles_ProductoClick = findViewById(R.id.MostrarDetalles_ProductoClick);
        checkMostrarOrden = findViewById(R.id.checkMostrarOrden);
        Mostrarorden_Detalles = findViewById(R.id.Mostrarorden_Detalles);
        checkMostrarOrdenLimite = findViewById(R.id.checkMostrarOrdenLimite);
        Mostrarorden_DetallesLimite = findViewById(R.id.Mostrarorden_DetallesLimite);
        // Limite de turnos
        LLMostrarOrdenLimite = findViewById(R.id.LLMostrarOrdenLimite);
        LLMostrarOrdenLimiteNumero = findViewById(R.id.LLMostrarOrdenLimiteNumero);
        ETMostrarOrdenLimiteNumero = findViewById(R.id.ETMostrarOrdenLimiteNumero);
        MostrarDetalles_HabilitarCocinaCaja = findViewById(R.id.MostrarDetalles_HabilitarCocinaCaja);
        checkHabilitarCocinaCaja = findViewById(R.id.checkHabilitarCocinaCaja);

        Chb_MercadoPago = findViewById(R.id.Chb_MercadoPago);
        Lbl_MercadoPago = findViewById(R.id.Lbl_MercadoPago);
        Lyt_MercadoPago = findViewById(R.id.lyt_MercadoPago);
        edt_MercadoPago = findViewById(R.id.edt_MercadoPago);

        Chb_HorarioFacturacion = findViewById(R.id.Chb_HorarioFacturacion);
        Lbl_HorarioFacturacion = findViewById(R.id.Lbl_HorarioFacturacion);
        Lyt_HorarioFacturacion = findViewById(R.id.lyt_HorarioFacturacion);
        edt_HoraInicio=findViewById(R.id.edt_HoraInicio);
        edt_HoraFin=findViewById(R.id.edt_HoraFin);

        Lbl_Keenon=findViewById(R.id.Lbl_Keenon);
        Chb_Keenon=findViewById(R.id.Chb_Keenon);
        edt_Keenon=findViewById(R.id.edt_Keenon);
        lyt_Keenon=findViewById(R.id.lyt_Keenon);

        lbl_Detalles = findViewById(R.id.Lbl_Detalles);
        checkBMM = findViewById(R.id.bmm);
        refresh = findViewById(R.id.Refresh);
        check_Canc_Comanda = findViewById(R.id.check_Canc_Comanda);
        txt_Detalles_Canc_Comanda = findViewById(R.id.txt_Detalles_Canc_Comanda);
        edt_Codigo = findViewById(R.id.edt_Codigo);
        lyt_Codigo_Autorizacion = findViewById(R.id.lyt_Codigo_Autorizacion);
        checkcmr = findViewById(R.id.cmr);
        cmrLbl_Detalles = findViewById(R.id.cmrLbl_Detalles);
        lytAdminCambios = findViewById(R.id.lytAdminCambios);
        chek_admi_cambios = findViewById(R.id.chek_admi_cambios);
        Lbl_Detalles_Cambios = findViewById(R.id.Lbl_Detalles_Cambios);
        txt_Detalles_ocultar_clasificacion = findViewById(R.id.txt_Detalles_ocultar_clasificacion);
        check_ocultar_clasificacion = findViewById(R.id.check_ocultar_clasificacion);
        lyt_ocultar_clasificacion = findViewById(R.id.lyt_ocultar_clasificacion);
        spn_clasificacion = findViewById(R.id.spn_clasificacion);

        chk_Buffet = findViewById(R.id.chk_Buffet);
        lyt_buffet = findViewById(R.id.lyt_buffet);
        txt_Detalles_buffet = findViewById(R.id.txt_Detalles_buffet);
        spn_buffets = findViewById(R.id.spn_buffets);

        chb_ComdWifi = findViewById(R.id.Chb_ComdWifi);
        chb_ComdWifi_Detalles = findViewById(R.id.Chb_ComdWifi_Detalles);
        Chb_Leyenda = findViewById(R.id.Chb_Leyenda);
        Lbl_Leyenda = findViewById(R.id.Lbl_Leyenda);
        edt_Leyenda = findViewById(R.id.edt_Leyenda);
        lyt_Leyenda = findViewById(R.id.lyt_Leyenda);
        Chb_Corte = findViewById(R.id.Chb_Corte);
        Lbl_Corte = findViewById(R.id.Lbl_Corte);
        Lbl_BloquearMetodos = findViewById(R.id.Lbl_BloquearMetodos);
        Chb_BloquearMetodos = findViewById(R.id.Chb_BloquearMetodos);
        Pedirmontodeclarado = findViewById(R.id.montodeclarado);
        lbl_montodeclarado = findViewById(R.id.Lbl_montodeclarado);
        tipocorte = findViewById(R.id.tipocorte);
        lbl_tipodecorte = findViewById(R.id.Lbl_tipodecorte);
        lbl_gastos = findViewById(R.id.Lbl_gastos);
        Chb_QuitarGastos = findViewById(R.id.Chb_gastos);
        lbl_bloquearcorte = findViewById(R.id.Lbl_bloquearcorte);
        chb_bloquearcorte = findViewById(R.id.bloquearcorte);
        lytcortedetallado = findViewById(R.id.lytcortedetallado);
        Lbl_imprimircuenta = findViewById(R.id.Lbl_imprimircuenta);
        Chb_ImprimirCuenta = findViewById(R.id.Chb_ImprimirCuenta);
        Lbl_precioencero = findViewById(R.id.Lbl_precioencero);
        Chb_precios0 = findViewById(R.id.Chb_precios0);

        edt_Propina=findViewById(R.id.edt_Propina);
        lyt_Propina = findViewById(R.id.lyt_Propina);
        Chb_Propina=findViewById(R.id.Chb_Propina);
        Lbl_Propina=findViewById(R.id.Lbl_Propina);
        edt_Propina_nombre=findViewById(R.id.edt_Propina_nombre);

        // The buffet choice lives in its own preferences file, named by a string resource and kept
        // apart from "usuarioPreferencias". The save handler writes estado_Buffet, id_BFT,
        // descripcion and precio here, and deleting the saved buffet clears the whole file.
        preferences_Buffet = getSharedPreferences(getString(R.string.config_Buffet), Context.MODE_PRIVATE);
        // Starts the load chain. The settings request is issued only from the success reply of the
        // classifications request, so the spinner ids exist before OCMR is matched against them.
        // If the classifications request fails, settings appear only after a pull to refresh.
        ObtenerClasificaciones();

        IMBtn_home.setOnClickListener(view -> finish());

        // Only shows or hides the tip fields; the percentage itself is checked and read when
        // saving.
        Chb_Propina.setOnClickListener(view -> {
            if (Chb_Propina.isChecked()) {
                lyt_Propina.setVisibility(View.VISIBLE);
            } else {
                lyt_Propina.setVisibility(View.GONE);
            }
        });

        // This is the same preferences file that ObtnerDatosAjustes mirrors server flags into;
        // from this screen, only the admin-changes click writes to it outside the load reply.
        final SharedPreferences preferences = getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        // Unlike the other options, this one is written to "pinAdminCambios" right away on each
        // click, without waiting for save. ObtnerDatosAjustes later sets the checkbox from this
        // preference, so the local value wins over the server's BloquearAdminCambios.
        chek_admi_cambios.setOnClickListener(v -> {
            editor = preferences.edit();
            editor.putBoolean("pinAdminCambios", chek_admi_cambios.isChecked());
            editor.apply();
        });

        // Checking shows both the authorization code layout and the admin-changes layout. The load
        // reply toggles only the code layout, so in the shown code lytAdminCambios changes only
        // through this click.
        check_Canc_Comanda.setOnClickListener(v -> {
            if (check_Canc_Comanda.isChecked()) {
                lyt_Codigo_Autorizacion.setVisibility(View.VISIBLE);
                lytAdminCambios.setVisibility(View.VISIBLE);
            } else {
                lyt_Codigo_Autorizacion.setVisibility(View.GONE);
                lytAdminCambios.setVisibility(View.GONE);
            }
        });

        // aocmr mirrors the box here and in the load reply. The chosen row of spn_clasificacion is
        // sent as OCMR whether or not the box is checked.
        check_ocultar_clasificacion.setOnClickListener(view -> {
            if (check_ocultar_clasificacion.isChecked()) {
                aocmr = 1;
                lyt_ocultar_clasificacion.setVisibility(View.VISIBLE);
            } else {
                aocmr = 0;
                lyt_ocultar_clasificacion.setVisibility(View.GONE);
            }
        });

        // Save flow: snapshot five checkboxes into their int fields, write the buffet choice to
        // preferences_Buffet, then run the checks in order (code length, buffet choice, tip, turn
        // limit). A failed check shows a toast and returns before the progress dialog or the
        // request.
        IMBtn_guardar.setOnClickListener(v -> {
            bmm = checkBMM.isChecked()? 1:0;
            pacc = check_Canc_Comanda.isChecked() ? 1 : 0;
            BloquearAdminCambios = chek_admi_cambios.isChecked() ? 1 : 0;
            PedirMontoDeclaradoCaja = Pedirmontodeclarado.isChecked() ? 1 : 0;
            tipodecorte = tipocorte.isChecked() ? 1 : 0;

            // Preferences are written before validation. A save that the checks below reject still
            // leaves estado_Buffet stored and, for a valid index, the chosen id, description and
            // precio (with its "$" prefix).
            editor = preferences_Buffet.edit();
            if (chk_Buffet.isChecked()) {
                bda_Buffet = 1;
                editor.putBoolean("estado_Buffet", true);
                // Guards against an index past the end of the list, for example when obtenerBuffet
                // has not filled it yet or returned no buffets. In that case only estado_Buffet is
                // written.
                if (positionSpnBuffet >= 0 && positionSpnBuffet < aryl_adapter_Buffet.size()) {
                    editor.putString("id_BFT", aryl_adapter_Buffet.get(positionSpnBuffet).id);
                    editor.putString("descripcion", aryl_adapter_Buffet.get(positionSpnBuffet).descripcion);
                    editor.putString("precio", aryl_adapter_Buffet.get(positionSpnBuffet).precio);
                }
                editor.apply();
            } else {
                bda_Buffet = 0;
                editor.putBoolean("estado_Buffet", false);
                editor.apply();
            }

            // An empty code becomes "0000", so it passes the length check and is what gets sent as
            // ACC.
            if (edt_Codigo.getText().toString().isEmpty()) {
                edt_Codigo.setText("0000");
            }

            // length() is the character count of the text: "123" or "12345" stop the save with a
            // toast, while "0427" goes on. The buffet checks run only once the code has 4
            // characters.
            if (edt_Codigo.length() != 4) {
                Toast.makeText(activity, "El código debe contener 4 dígitos", Toast.LENGTH_SHORT).show();
                DialogUtils.dismissProgressDialog(activity);
                return;
            } else if (chk_Buffet.isChecked()) {
                // Verificar que positionSpnBuffet sea válido antes de acceder al ArrayList
                if (positionSpnBuffet < 0 || positionSpnBuffet >= aryl_adapter_Buffet.size()) {
                    Toast.makeText(activity, "Posición del buffet no válida", Toast.LENGTH_SHORT).show();
                    DialogUtils.dismissProgressDialog(activity);
                    return;
                } else if (aryl_adapter_Buffet.get(positionSpnBuffet).id.equals("0")) {
                    Toast.makeText(activity, "Por favor seleccione un buffet", Toast.LENGTH_SHORT).show();
                    DialogUtils.dismissProgressDialog(activity);
                    return;
                }
            }
            // With tips enabled, the percentage must be non-empty and must parse to a non-zero
            // int: "" and "0" stop the save, while "15" passes. When tips are off, the field is
            // not checked and "0" is sent.
            if(Chb_Propina.isChecked()){
                if(edt_Propina.getText().toString().isEmpty()){
                    Toast.makeText(activity, "El campo de % Propina no puede estar vacio", Toast.LENGTH_SHORT).show();
                    DialogUtils.dismissProgressDialog(activity);
                    return;
                } else if (Integer.parseInt(edt_Propina.getText().toString())==0) {
                    Toast.makeText(activity, "El campo de % Propina no puede ser 0", Toast.LENGTH_SHORT).show();
                    DialogUtils.dismissProgressDialog(activity);
                    return;
                }
            }
            // Only limits strictly between 0 and 20 are refused: 12 stops the save, while 20, 35
            // or 0 pass.
            if(checkMostrarOrdenLimite.isChecked()){
                double limiteTurnos =  Herramientas.StringParseToDouble(Herramientas.getTextET(ETMostrarOrdenLimiteNumero));
                if(limiteTurnos<20 && limiteTurnos > 0){
                    Toast.makeText(activity, "No es posible tener menos de 20 turnos", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // The progress dialog appears only after every check has passed; the reply handlers of
            // GuardarDatosAjustes dismiss it.
            DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
            GuardarDatosAjustes();
        });

        // Pull to refresh reloads only the settings. Classifications are not fetched again, and
        // buffets are fetched only if the reply has BFT 1. The two detail labels are hidden first
        // so those texts start collapsed.
        refresh.setOnRefreshListener(() -> {
            DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
            lbl_Detalles.setVisibility(View.GONE);
            txt_Detalles_Canc_Comanda.setVisibility(View.GONE);
            ObtnerDatosAjustes();
        });

        // Each check fetches the buffet list again so the spinner reflects the server. Unchecking
        // only hides the layout and keeps the list.
        chk_Buffet.setOnClickListener(view -> {
            if (chk_Buffet.isChecked()) {
                lyt_buffet.setVisibility(View.VISIBLE);
                obtenerBuffet();
            } else {
                lyt_buffet.setVisibility(View.GONE);
            }
        });

        Chb_Leyenda.setOnClickListener(view -> {
            if (Chb_Leyenda.isChecked()) {
                lt = 1;
                lyt_Leyenda.setVisibility(View.VISIBLE);
            } else {
                lt = 0;
                lyt_Leyenda.setVisibility(View.GONE);
            }
        });

        // The store field and the token field below have no flag int. At save, an unchecked box
        // clears its text so an empty value is sent, and the load reply treats an empty value as
        // disabled.
        Chb_Keenon.setOnClickListener(view -> {
            if (Chb_Keenon.isChecked()) {
                lyt_Keenon.setVisibility(View.VISIBLE);
            } else {
                lyt_Keenon.setVisibility(View.GONE);
            }
        });

        Chb_MercadoPago.setOnClickListener(view -> {
            if (Chb_MercadoPago.isChecked()) {
                Lyt_MercadoPago.setVisibility(View.VISIBLE);
            } else {
                Lyt_MercadoPago.setVisibility(View.GONE);
            }
        });

        // Hides or shows the two time fields. Their text is sent at save whether or not this box
        // is checked.
        Chb_HorarioFacturacion.setOnClickListener(view -> {
            if (Chb_HorarioFacturacion.isChecked()) {
                Lyt_HorarioFacturacion.setVisibility(View.VISIBLE);
            } else {
                Lyt_HorarioFacturacion.setVisibility(View.GONE);
            }
        });

        // Inverse of the other options: checking sets OC to 1 and hides the detailed-cut layout,
        // and unchecking shows it again. The load reply applies the same pairing.
        chb_bloquearcorte.setOnClickListener(view -> {
            if (chb_bloquearcorte.isChecked()) {
                OC = 1;
                lytcortedetallado.setVisibility(View.GONE);
            } else {
                OC = 0;
                lytcortedetallado.setVisibility(View.VISIBLE);
            }
        });

        // crearDialogBuffet builds a fresh dialog and assigns the button fields, so visibility and
        // listeners must be set after it. Guardar reads the two fields when clicked and sends them
        // as typed, without a "$".
        imgBtn_agregarBuffet.setOnClickListener(view -> {
            crearDialogBuffet();
            btn_ModificarBuffet.setVisibility(View.GONE);
            btn_GuardarBuffet.setVisibility(View.VISIBLE);

            btn_GuardarBuffet.setOnClickListener(view1 -> agregarBuffet(edt_DescripcionBuffet.getText().toString(), edt_PrecioBuffet.getText().toString()));
        });

        // Records every picked index in positionSpnBuffet. Index 0 is the placeholder, so picking
        // it opens nothing; any other index opens the dialog in edit mode for that buffet.
        spn_buffets.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                positionSpnBuffet = (byte) position;

                //Get the selected buffet
                if (position != 0) {
                    crearDialogBuffet();

                    btn_GuardarBuffet.setVisibility(View.GONE);
                    btn_ModificarBuffet.setVisibility(View.VISIBLE);
                    btn_EliminarBuffet.setVisibility(View.VISIBLE);
                    edt_DescripcionBuffet.setText(aryl_adapter_Buffet.get(position).descripcion);
                    // Prices are stored with a "$" prefix by obtenerBuffet, so substring(1) strips
                    // it for editing: "$150" shows as "150".
                    edt_PrecioBuffet.setText(aryl_adapter_Buffet.get(position).precio.substring(1));

                    // position is captured by the lambdas, so these buttons act on the buffet that
                    // was picked when the dialog opened.
                    btn_ModificarBuffet.setOnClickListener(view12 -> modificarBuffet(edt_DescripcionBuffet.getText().toString(), edt_PrecioBuffet.getText().toString(), aryl_adapter_Buffet.get(position).id));
                    // The preferences check runs right after the delete request is queued, without
                    // waiting for its reply. If the buffet being deleted is the saved default, the
                    // whole buffet preferences file, estado_Buffet included, is cleared.
                    btn_EliminarBuffet.setOnClickListener(view13 -> {
                        eliminarBuffet(aryl_adapter_Buffet.get(position).id);
                        if (aryl_adapter_Buffet.get(position).id.equals(preferences_Buffet.getString("id_BFT", ""))) {
                            editor = preferences_Buffet.edit();
                            editor.clear();
                            editor.apply();
                        }
                    });
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // These listeners keep each int in step with a user click. The load reply sets both the
        // box and the int, since setChecked does not call them.
        Chb_Corte.setOnClickListener(view -> ccmo = Chb_Corte.isChecked() ? 1 : 0);

        Chb_BloquearMetodos.setOnClickListener(view -> OMP = Chb_BloquearMetodos.isChecked() ? 1 : 0);

        Chb_QuitarGastos.setOnClickListener(view -> OG = Chb_QuitarGastos.isChecked() ? 1 : 0);

        Chb_ImprimirCuenta.setOnClickListener(view -> IC = Chb_ImprimirCuenta.isChecked() ? 1 : 0);

        Chb_precios0.setOnClickListener(view -> Precio = Chb_precios0.isChecked() ? 1 : 0);

        chb_ComdWifi.setOnClickListener(view -> cwf = chb_ComdWifi.isChecked() ? 1 : 0);

        // An OnCheckedChangeListener, unlike the click listeners above, also runs when the load
        // reply calls setChecked. The limit row therefore follows the box in both cases.
        checkMostrarOrden.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Show/hide the checkMostrarOrdenLimite switch based on the state of checkMostrarOrden
            LLMostrarOrdenLimite.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        });

        // The number field shows whenever the limit box is checked, including when the load reply
        // checks it for a stored limit above 0.
        checkMostrarOrdenLimite.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Show/hide the LLMostrarOrdenLimiteNumero field based on the state of checkMostrarOrdenLimite
            LLMostrarOrdenLimiteNumero.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        });

         // Each info button flips the visibility of its explanation text through toggleVisibility.
         InfoMostrarOrden.setOnClickListener(view -> toggleVisibility(Mostrarorden_Detalles));

        InfoMostrarOrdenLimite.setOnClickListener(view -> toggleVisibility(Mostrarorden_DetallesLimite));

        InfoNuevoCrearComanda.setOnClickListener(view -> toggleVisibility(MostrarDetalles_NuevoCrearComanda));
        InfoDetallesProductoClick.setOnClickListener(view -> toggleVisibility(MostrarDetalles_ProductoClick));
        InfoMedioMinutoCocina.setOnClickListener(view -> toggleVisibility(MostrarDetalles_MedioMinutoCocina));
        InfoHabilitarCocinaCaja.setOnClickListener(view -> toggleVisibility(MostrarDetalles_HabilitarCocinaCaja));
        Chb_ComdWifi_info.setOnClickListener(view -> toggleVisibility(chb_ComdWifi_Detalles));
        IMBtn_Leyenda.setOnClickListener(view -> toggleVisibility(Lbl_Leyenda));
        IMBtn_Corte.setOnClickListener(view -> toggleVisibility(Lbl_Corte));
        IMBtn_BloquearMetodos.setOnClickListener(view -> toggleVisibility(Lbl_BloquearMetodos));
        IMBtn_gastos_info.setOnClickListener(view -> toggleVisibility(lbl_gastos));
        bloaquearcorte_info.setOnClickListener(view -> toggleVisibility(lbl_bloquearcorte));
        Imprimir_Cuenta_info.setOnClickListener(view -> toggleVisibility(Lbl_imprimircuenta));
        Guardar_Precios_0_info.setOnClickListener(view -> toggleVisibility(Lbl_precioencero));
        cmrtn_info.setOnClickListener(view -> toggleVisibility(cmrLbl_Detalles));
        IMBtn_info.setOnClickListener(view -> toggleVisibility(lbl_Detalles));
        montodeclarado_info.setOnClickListener(view -> {
            toggleVisibility(lbl_montodeclarado);
        });

        tipocorte_info.setOnClickListener(view -> {
            toggleVisibility(lbl_tipodecorte);
        });

        imgBtn_info_Canc_Comanda.setOnClickListener(view -> {
            toggleVisibility(txt_Detalles_Canc_Comanda);
        });

        imgBtn_info_ocultar_clasificacion.setOnClickListener(view -> {
            toggleVisibility(txt_Detalles_ocultar_clasificacion);
        });

        IMBtn_Propina.setOnClickListener(view -> {
            toggleVisibility(Lbl_Propina);
        });

        IMBtn_info_Cambios.setOnClickListener(view -> {
            toggleVisibility(Lbl_Detalles_Cambios);
        });

        imgBtn_buffetInfo.setOnClickListener(view -> {
            toggleVisibility(txt_Detalles_buffet);
        });

        IMBtn_Keenon.setOnClickListener(view -> {
            toggleVisibility(Lbl_Keenon);
        });

        IMBtn_MercadoPago.setOnClickListener(view -> {
            toggleVisibility(Lbl_MercadoPago);
        });

        IMBtn_HorarioFacturacion.setOnClickListener(view -> {
            toggleVisibility(Lbl_HorarioFacturacion);
        });

        InfoMeserosMoverComanda.setOnClickListener(view -> toggleVisibility(MostrarDetalles_MeserosMoverComanda));
        InfoPermisoCajaFacturaGlobal.setOnClickListener(view -> toggleVisibility(MostrarDetalles_PermisoCajaFacturaGlobal));
        InfoDescuentoTotal.setOnClickListener(view -> toggleVisibility(MostrarDetalles_DescuentoTotal));

        // The picker opens at the current time in 12-hour mode, but the result is written as
        // 24-hour "HH:mm" with US digits, so 9:05 PM becomes "21:05". That is the same form
        // obtenerHoraMinutos produces on load.
        edt_HoraInicio.setOnClickListener(view -> {
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            TimePickerDialog timePickerDialog = new TimePickerDialog(activity, (view1, hourOfDay, minute1) -> {
                String time = String.format(Locale.US, "%02d:%02d", hourOfDay, minute1);
                edt_HoraInicio.setText(time);
            }, hour, minute, false);
            timePickerDialog.show();
        });

        // Same flow as the start time, writing to edt_HoraFin.
        edt_HoraFin.setOnClickListener(view -> {
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            TimePickerDialog timePickerDialog = new TimePickerDialog(activity, (view1, hourOfDay, minute1) -> {
                String time = String.format(Locale.US, "%02d:%02d", hourOfDay, minute1);
                edt_HoraFin.setText(time);
            }, hour, minute, false);
            timePickerDialog.show();
        });
    }

    /**
     * Clears both lists, then posts Modo "1" with the database name. The reply's "insertar" array
     * gives an ID and a Descripcion for each row, added at matching indexes. Whether or not
     * parsing succeeds, the spinner is then set (to null when no ids came back) and
     * ObtnerDatosAjustes is called. Only the error branch skips loading the settings.
     */
    private void ObtenerClasificaciones() {
        general.clear();
        idclasificacion.clear();
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        StringRequest request = new StringRequest(Request.Method.POST,"https://api.negocio.example//wbs/select_clasificacionVoley.php", response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("insertar");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject JO = jsonArray.getJSONObject(i);
                    idclasificacion.add(JO.getString("ID"));
                    general.add(JO.getString("Descripcion"));

                }
                DialogUtils.dismissProgressDialog(activity);
                adapspinner = new ArrayAdapter<>(activity, R.layout.spinner_new_adap, general);
            } catch (JSONException e) {
                e.printStackTrace();
                DialogUtils.dismissProgressDialog(activity);
                Toast.makeText(activity, "El proceso no se pudo completar", Toast.LENGTH_SHORT).show();
            }
            DialogUtils.dismissProgressDialog(activity);
            if (idclasificacion.isEmpty()) {
                spn_clasificacion.setAdapter(null);
                Toast.makeText(activity, "No hay clasificaciones", Toast.LENGTH_SHORT).show();
            } else {
                spn_clasificacion.setAdapter(adapspinner);
            }
            ObtnerDatosAjustes();
        }, error -> {
            DialogUtils.dismissProgressDialog(activity);
            spn_clasificacion.setAdapter(null);
            Toast.makeText(activity, "No hay clasificaciones", Toast.LENGTH_SHORT).show();
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, " + error);
        }) {
            @Override
            protected Map<String, String> getParams() {
                final Map<String, String> PARAMETROS = new HashMap<>();
                PARAMETROS.put("Modo", "1");
                PARAMETROS.put("BaseDatos", basedatos);
                return PARAMETROS;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    /**
     * Posts the database name and applies each object of the "Negocio" array to the screen; with
     * more than one object, the last one's values remain. Most keys go through getInt or
     * getString, which throw when a key is missing and send control to the catch below, with the
     * earlier fields already applied. Keys read with optInt, optString or optDouble fall back to a
     * default instead.
     */
    private void ObtnerDatosAjustes() {
        final SharedPreferences preferences = getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
       // One editor is created before the request and used in the reply. apply is called after
       // each put, so each preference is written as soon as it is read. The lint suppression
       // covers the editor being made outside the lambda.
       @SuppressLint("CommitPrefEdits") SharedPreferences.Editor editor = preferences.edit();

        try {
            StringRequest request = new StringRequest(Request.Method.POST, "https://api.negocio.example/wbs/ObtenerAjustesNegocios.php", response -> {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (!jsonObject.isNull("Negocio")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("Negocio");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject JO = jsonArray.getJSONObject(i);
                            // Each switch handles only 0 and 1; any other value leaves the widget
                            // and the preference as they were. TipoCorte is copied to both the
                            // checkbox and a boolean preference, and tipodecorte itself is read
                            // from the box at save.
                            switch (JO.getInt("TipoCorte")) {
                                case 0:
                                    editor.putBoolean("TipoCorte", false);
                                    editor.apply();
                                    tipocorte.setChecked(false);
                                    break;
                                case 1:
                                    editor.putBoolean("TipoCorte", true);
                                    editor.apply();
                                    tipocorte.setChecked(true);
                                    break;
                            }

                            // Mostrar/Ocultar Orden
                            switch (JO.getInt("TurnoDeliver")){
                                case 0:
                                    editor.putBoolean("TurnoDeliver", false);
                                    editor.apply();
                                    checkMostrarOrden.setChecked(false);
                                    LLMostrarOrdenLimite.setVisibility(View.GONE);
                                    break;
                                case 1:
                                    editor.putBoolean("TurnoDeliver", true);
                                    editor.apply();
                                    checkMostrarOrden.setChecked(true);
                                    LLMostrarOrdenLimite.setVisibility(View.VISIBLE);
                                    break;
                            }

                            //Meseros mover Comanda
                            switch (JO.getInt("MeserosMoverComanda")){
                                case 0:
                                    editor.putBoolean("MeserosMoverComanda", false);
                                    editor.apply();
                                    checkMeserosMoverComanda.setChecked(false);
                                    break;
                                case 1:
                                    editor.putBoolean("MeserosMoverComanda", true);
                                    editor.apply();
                                    checkMeserosMoverComanda.setChecked(true);
                                    break;
                            }

                            //Nuevo Crear Comanda
                            switch (JO.getInt("NuevoCrearComanda")){
                                case 0:
                                    editor.putBoolean("NuevoCrearComanda", false);
                                    editor.apply();
                                    checkNuevoCrearComanda.setChecked(false);
                                    break;
                                case 1:
                                    editor.putBoolean("NuevoCrearComanda", true);
                                    editor.apply();
                                    checkNuevoCrearComanda.setChecked(true);
                                    break;
                            }

                            //Medio minuto cocina
                            switch (JO.getInt("MedioMinutoCocina")){
                                case 0:
                                    editor.putBoolean("MedioMinutoCocina", false);
                                    editor.apply();
                                    checkMedioMinutoCocina.setChecked(false);
                                    break;
                                case 1:
                                    editor.putBoolean("MedioMinutoCocina", true);
                                    editor.apply();
                                    checkMedioMinutoCocina.setChecked(true);
                                    break;
                            }

                            //Habilitar Cocina <-> Caja
                            switch (JO.getInt("HabilitarCocinaParaCaja")){
                                // This option updates only the checkbox; no preference is written
                                // for it.
                                case 0:
                                    checkHabilitarCocinaCaja.setChecked(false);
                                    break;
                                case 1:
                                    checkHabilitarCocinaCaja.setChecked(true);
                                    break;
                            }

                            //Habilitar Propina
                            if(JO.getInt("Propina") > 0){
                                // A tip value above 0 enables the option and fills the field with
                                // the raw value, so 10 shows "10". A value of 0 or less unchecks
                                // the box and hides the layout but keeps any earlier text in the
                                // field.
                                editor.putBoolean("Propina", true);
                                editor.apply();
                                Chb_Propina.setChecked(true);
                                edt_Propina.setText(JO.getString("Propina"));
                                lyt_Propina.setVisibility(View.VISIBLE);
                            }else{
                                editor.putBoolean("Propina", false);
                                editor.apply();
                                Chb_Propina.setChecked(false);
                                lyt_Propina.setVisibility(View.GONE);
                            }

                            //Cargar Nombre Personalizado de Propina
                            edt_Propina_nombre.setText(JO.isNull("NombrePropina") || JO.getString("NombrePropina").isEmpty() ? "Propina Sugerida" : JO.getString("NombrePropina"));

                            //Pedir Monto Declarado
                            switch (JO.getInt("PedirMontoDeclaradoCaja")) {
                                case 0:
                                    editor.putBoolean("PedirMontoDeclaradoCaja", false);
                                    editor.apply();
                                    Pedirmontodeclarado.setChecked(false);
                                    break;

                                case 1:
                                    editor.putBoolean("PedirMontoDeclaradoCaja", true);
                                    editor.apply();
                                    Pedirmontodeclarado.setChecked(true);
                                    break;
                            }
                            // BMM, PACC, BloquearAdminCambios and CMR set only their checkboxes;
                            // their ints are read from the boxes when saving.
                            switch (JO.getInt("BMM")) {
                                case 0:
                                    checkBMM.setChecked(false);
                                    break;
                                case 1:
                                    checkBMM.setChecked(true);
                                    break;
                            }

                            // Preguntar Codigo Antes Cancelar
                            switch (JO.getInt("PACC")) {
                                case 0:
                                    check_Canc_Comanda.setChecked(false);
                                    lyt_Codigo_Autorizacion.setVisibility(View.GONE);
                                    break;

                                case 1:
                                    check_Canc_Comanda.setChecked(true);
                                    lyt_Codigo_Autorizacion.setVisibility(View.VISIBLE);
                                    break;
                            }

                            //Bloquear Cambios en Comandas
                            switch (JO.getInt("BloquearAdminCambios")) {
                                case 0:
                                    // This value is replaced further down by the local
                                    // "pinAdminCambios" preference.
                                    chek_admi_cambios.setChecked(false);
                                    break;

                                case 1:
                                    chek_admi_cambios.setChecked(true);
                                    break;
                            }

                            switch (JO.getInt("CMR")) {
                                case 0:
                                    checkcmr.setChecked(false);
                                    break;

                                case 1:
                                    checkcmr.setChecked(true);
                                    break;
                            }


                            // Buffet
                            switch (JO.getInt("BFT")) {
                                // BFT 0 unchecks the box but leaves the visibility of lyt_buffet
                                // as it was. BFT 1 shows it and fetches the buffet list.
                                case 0:
                                    chk_Buffet.setChecked(false);
                                    break;

                                case 1:
                                    chk_Buffet.setChecked(true);
                                    lyt_buffet.setVisibility(View.VISIBLE);
                                    obtenerBuffet();
                                    break;
                            }

                            // Comanda Wifi
                            switch (JO.getInt("CWF")) {
                                case 0:
                                    cwf = 0;
                                    chb_ComdWifi.setChecked(false);
                                    break;

                                case 1:
                                    cwf = 1;
                                    chb_ComdWifi.setChecked(true);
                                    break;
                            }

                            // Leyenda
                            switch (JO.getInt("LT")) {
                                case 0:
                                    lt = 0;
                                    Chb_Leyenda.setChecked(false);
                                    lyt_Leyenda.setVisibility(View.GONE);
                                    break;

                                case 1:
                                    lt = 1;
                                    Chb_Leyenda.setChecked(true);
                                    lyt_Leyenda.setVisibility(View.VISIBLE);
                                    break;
                            }

                            //Keenon
                            if(JO.optString("KeenonStore","").isEmpty()){
                                // optString gives "" when the key is absent, so a missing or empty
                                // store value counts as disabled and an empty string is stored
                                // locally. The text field is not cleared in that case.
                                Chb_Keenon.setChecked(false);
                                lyt_Keenon.setVisibility(View.GONE);

                                editor.putString("KeenonStore","");
                                editor.apply();
                            }else{
                                Chb_Keenon.setChecked(true);
                                lyt_Keenon.setVisibility(View.VISIBLE);

                                edt_Keenon.setText(JO.getString("KeenonStore"));

                                editor.putString("KeenonStore",JO.getString("KeenonStore"));
                                editor.apply();
                            }

                            //Mercado Pago
                            if(JO.optString("MercadoPagoToken","").isEmpty()){
                                // Same rule as the store value: an absent or empty token unchecks
                                // the box and stores an empty string in preferences.
                                Chb_MercadoPago.setChecked(false);
                                Lyt_MercadoPago.setVisibility(View.GONE);

                                editor.putString("MercadoPagoToken","");
                                editor.apply();
                            }else{
                                Chb_MercadoPago.setChecked(true);
                                Lyt_MercadoPago.setVisibility(View.VISIBLE);

                                edt_MercadoPago.setText(JO.getString("MercadoPagoToken"));

                                editor.putString("MercadoPagoToken",JO.getString("MercadoPagoToken"));
                                editor.apply();
                            }

                            // Corte
                            switch (JO.getInt("CCMO")) {
                                case 0:
                                    ccmo = 0;
                                    Chb_Corte.setChecked(false);
                                    break;

                                case 1:
                                    ccmo = 1;
                                    Chb_Corte.setChecked(true);
                                    break;
                            }

                            // Deshabilitar Metodos de Pago
                            switch (JO.getInt("OMP")) {
                                case 0:
                                    OMP = 0;
                                    Chb_BloquearMetodos.setChecked(false);
                                    break;

                                case 1:
                                    OMP = 1;
                                    Chb_BloquearMetodos.setChecked(true);
                                    break;
                            }

                            // Ocultar clasificación
                            switch (JO.getInt("AOCMR")) {
                                case 0:
                                    aocmr = 0;
                                    check_ocultar_clasificacion.setChecked(false);
                                    lyt_ocultar_clasificacion.setVisibility(View.GONE);
                                    break;

                                case 1:
                                    aocmr = 1;
                                    check_ocultar_clasificacion.setChecked(true);
                                    lyt_ocultar_clasificacion.setVisibility(View.VISIBLE);
                                    break;
                            }

                            // Quitar gastos
                            switch (JO.getInt("OG")) {
                                case 0:
                                    OG = 0;
                                    Chb_QuitarGastos.setChecked(false);
                                    break;

                                case 1:
                                    OG = 1;
                                    Chb_QuitarGastos.setChecked(true);
                                    break;
                            }

                            // Bloquear Corte
                            switch (JO.getInt("OC")) {
                                case 0:
                                    OC = 0;
                                    chb_bloquearcorte.setChecked(false);
                                    lytcortedetallado.setVisibility(View.VISIBLE);
                                    break;

                                case 1:
                                    OC = 1;
                                    chb_bloquearcorte.setChecked(true);
                                    lytcortedetallado.setVisibility(View.GONE);
                                    break;
                            }

                            // Imprimir cuenta
                            switch (JO.getInt("IC")) {
                                case 0:
                                    IC = 0;
                                    Chb_ImprimirCuenta.setChecked(false);
                                    break;

                                case 1:
                                    IC = 1;
                                    Chb_ImprimirCuenta.setChecked(true);
                                    break;
                            }

                            // Precios en cero
                            switch (JO.getInt("Precio")) {
                                case 0:
                                    Precio = 0;
                                    Chb_precios0.setChecked(false);
                                    break;

                                case 1:
                                    Precio = 1;
                                    Chb_precios0.setChecked(true);
                                    break;
                            }

                            // Permiso caja para factura a FG
                            switch (JO.getInt("PermisoCajaFacturaGlobal")) {
                                // PermisoCajaFacturaGlobal and DescuentoTotal are mirrored to
                                // boolean preferences as well as to their checkboxes.
                                case 0:
                                    checkPermisoCajaFacturaGlobal.setChecked(false);
                                    editor.putBoolean("PermisoCajaFacturaGlobal",false);
                                    editor.apply();
                                    break;

                                case 1:
                                    checkPermisoCajaFacturaGlobal.setChecked(true);
                                    editor.putBoolean("PermisoCajaFacturaGlobal",true);
                                    editor.apply();
                                    break;
                            }

                            // Descuento a Comanda Entera
                            switch (JO.getInt("DescuentoTotal")){
                                case 0:
                                    checkDescuentoTotal.setChecked(false);
                                    editor.putBoolean("DescuentoTotal",false);
                                    editor.apply();
                                    break;

                                case 1:
                                    checkDescuentoTotal.setChecked(true);
                                    editor.putBoolean("DescuentoTotal",true);
                                    editor.apply();
                                    break;
                            }

                            // Mostrar Detalles en Productos Comanda
                            switch (JO.optInt("DetallesProductoClick",0)){
                                // optInt with default 0 means a reply without this key leaves the
                                // option unchecked instead of ending the load.
                                case 0:
                                    editor.putBoolean("DetallesProductoClick",false);
                                    editor.apply();
                                    checkDetallesProductoClick.setChecked(false);
                                    break;

                                case 1:
                                    editor.putBoolean("DetallesProductoClick",true);
                                    editor.apply();
                                    checkDetallesProductoClick.setChecked(true);
                                    break;
                            }

                            // Habilitar horario de generacion de autofactura
                            switch (JO.getInt("HorarioAutofactura")){
                                // Besides setting the box, this shows or hides the two time
                                // fields. The times themselves are loaded below whatever this
                                // value is.
                                case 0:
                                    Chb_HorarioFacturacion.setChecked(false);
                                    Lyt_HorarioFacturacion.setVisibility(View.GONE);
                                    editor.putBoolean("HorarioAutofactura",false);
                                    editor.apply();
                                    break;

                                case 1:
                                    Chb_HorarioFacturacion.setChecked(true);
                                    Lyt_HorarioFacturacion.setVisibility(View.VISIBLE);
                                    editor.putBoolean("HorarioAutofactura",true);
                                    editor.apply();
                                    break;
                            }

                            // Each time arrives as JSON text holding a "date" string.
                            // obtenerHoraMinutos reduces it to "HH:mm", or to "00:00" when it is
                            // absent or unreadable, and the same result goes to the field and to
                            // preferences.
                            String inicioDate=obtenerHoraMinutos(JO.optString("HorarioInicioAutoFactura",""));
                            String inicioFin=obtenerHoraMinutos(JO.optString("HorarioFinAutoFactura",""));
                            edt_HoraInicio.setText(inicioDate);
                            edt_HoraFin.setText(inicioFin);
                            editor.putString("HorarioInicioAutoFactura",inicioDate);
                            editor.putString("HorarioFinAutoFactura",inicioFin);
                            editor.apply();

                            // This runs after the BloquearAdminCambios switch above, so the
                            // locally saved choice is what the box finally shows.
                            chek_admi_cambios.setChecked(preferences.getBoolean("pinAdminCambios", false));
                            // ACC fills the authorization code. The save handler later requires
                            // exactly 4 characters, so a stored code of another length must be
                            // edited before the next save goes through.
                            edt_Codigo.setText(JO.getString("ACC"));
                            edt_Leyenda.setText(JO.getString("LT_text"));

                            // Selects the row whose id equals OCMR by scanning the ids loaded
                            // earlier; no match, or no ids, leaves the current selection. Ids
                            // compare as strings, so "3" matches "3" but not "03".
                            if (!idclasificacion.isEmpty()) {
                                for (int in = 0; in < idclasificacion.size(); in++) {
                                    if (idclasificacion.get(in).equals(JO.getString("OCMR"))) {
                                        spn_clasificacion.setSelection(in);
                                        break;
                                    }
                                }
                            }
                            // Cargar el valor del límite máximo si está activado
                            double limiteMaximo = JO.optDouble("MaximoTurnoDeliver", 0);
                            // optDouble defaults to 0, so an absent or zero limit unchecks the box
                            // and empties the field. A value such as 25 checks the box, which also
                            // shows the field, and puts the server's text in it.
                            if (limiteMaximo > 0) {
                                checkMostrarOrdenLimite.setChecked(true);
                                ETMostrarOrdenLimiteNumero.setText(JO.optString("MaximoTurnoDeliver", "0"));
                            } else {
                                checkMostrarOrdenLimite.setChecked(false);
                                ETMostrarOrdenLimiteNumero.setText("");
                            }
                        }
                    } else {
                        // Without a "Negocio" array only these four widgets are reset; every other
                        // widget and flag keeps what it showed before.
                        checkBMM.setChecked(false);
                        check_Canc_Comanda.setChecked(false);
                        chek_admi_cambios.setChecked(false);
                        edt_Codigo.setText("");
                    }

                    // This is reached whether or not the array was present, so the success toast
                    // also appears when only the reset above ran.
                    Toast.makeText(activity, "Datos Cargados con Exito", Toast.LENGTH_SHORT).show();
                    DialogUtils.dismissProgressDialog(activity);
                    refresh.setRefreshing(false);
                } catch (JSONException e) {
                    Toast.makeText(activity, "Error: " + e, Toast.LENGTH_SHORT).show();
                    DialogUtils.dismissProgressDialog(activity);
                    refresh.setRefreshing(false);
                }
            }, error -> {
                Toast.makeText(activity, "Error: " + error, Toast.LENGTH_SHORT).show();
                DialogUtils.dismissProgressDialog(activity);
                refresh.setRefreshing(false);
            }) {
                @Override
                protected Map<String, String> getParams() {
                    final Map<String, String> PARAMETROS = new HashMap<>();
                    PARAMETROS.put("BaseDatos", basedatos);
                    return PARAMETROS;
                }
            };
            VolleySingleton.getInstance(activity).addToRequestQueue(request);

        } catch (Exception e) {
            DialogUtils.dismissProgressDialog(activity);
            Toast.makeText(activity, "Error: " + e, Toast.LENGTH_SHORT).show();
            refresh.setRefreshing(false);
        }
    }

    /**
     * Posts every setting and, on reply, reads the "Mensaje" of each element of "Negocio" into
     * mensaje, showing a toast only when the last one is "OK". Whatever the reply, even one that
     * fails to parse, it then reloads buffets and settings so the screen shows what the server
     * holds.
     */
    private void GuardarDatosAjustes() {
        try {
            StringRequest request = new StringRequest(Request.Method.POST, "https://api.negocio.example/wbs/AjustesNegocios28.php", response -> {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (!jsonObject.isNull("Negocio")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("Negocio");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject JO = jsonArray.getJSONObject(i);
                            mensaje = JO.getString("Mensaje");
                        }
                    }
                } catch (JSONException e) {
                    Toast.makeText(activity, "Error: " + e, Toast.LENGTH_SHORT).show();
                    DialogUtils.dismissProgressDialog(activity);
                    refresh.setRefreshing(false);
                }
                // With the literal first, a null mensaje gives false instead of throwing.
                if ("OK".equals(mensaje)) {
                    Toast.makeText(activity, "Datos Guardados con Exito", Toast.LENGTH_SHORT).show();
                }
                refresh.setRefreshing(false);
                // obtenerBuffet runs whether or not buffets are enabled, so the buffet spinner is
                // rebuilt on every save reply.
                obtenerBuffet();
                ObtnerDatosAjustes();
                DialogUtils.dismissProgressDialog(activity);
            }, error -> {
                Toast.makeText(activity, "Error: " + error, Toast.LENGTH_SHORT).show();
                DialogUtils.dismissProgressDialog(activity);
                refresh.setRefreshing(false);
            }) {
                @Override
                protected Map<String, String> getParams() {
                    final Map<String, String> PARAMETROS = new HashMap<>();
                    if (checkcmr.isChecked()) {
                        cmr = 1;
                    } else {
                        cmr = 0;
                    }
                    PARAMETROS.put("BaseDatos", basedatos);
                    // Values are sent as strings, so each int flag becomes "0" or "1".
                    PARAMETROS.put("BMM", "" + bmm);
                    PARAMETROS.put("PACC", "" + pacc);
                    PARAMETROS.put("BloquearAdminCambios", "" + BloquearAdminCambios);
                    PARAMETROS.put("ACC", edt_Codigo.getText().toString());
                    PARAMETROS.put("CMR", "" + cmr);
                    PARAMETROS.put("CCMO", "" + ccmo);
                    PARAMETROS.put("OMP", "" + OMP);
                    PARAMETROS.put("BFT", "" + bda_Buffet);
                    PARAMETROS.put("AOCMR", "" + aocmr);
                    // Sends the id at the spinner's selected index. This relies on general and
                    // idclasificacion being filled in the same order. With no row selected (no
                    // classifications, or their load failed) "0", the stored default, is sent.
                    PARAMETROS.put("OCMR", spn_clasificacion.getSelectedItemPosition() < 0 ? "0" : idclasificacion.get(spn_clasificacion.getSelectedItemPosition()));
                    PARAMETROS.put("TipoCorte", "" + tipodecorte);
                    PARAMETROS.put("PedirMontoDeclaradoCaja", "" + PedirMontoDeclaradoCaja);
                    PARAMETROS.put("OG", "" + OG);
                    PARAMETROS.put("OC", "" + OC);
                    // An unchecked tip sends "0", which the load reply reads as disabled; a
                    // checked one sends the text as typed, such as "15".
                    PARAMETROS.put("Propina",Chb_Propina.isChecked() ? edt_Propina.getText().toString() : "0");
                    String nombre = edt_Propina_nombre.getText().toString().trim();
                    // A blank name is sent as "Propina Sugerida", the same default the load reply
                    // puts in the field.
                    PARAMETROS.put("NombrePropina", nombre.isEmpty() ? "Propina Sugerida" : edt_Propina_nombre.getText().toString().trim());
                    PARAMETROS.put("IC", "" + IC);
                    PARAMETROS.put("Precio", "" + Precio);

                    // Clearing the field when its box is off makes the server receive an empty
                    // value, which the load code treats as disabled.
                    if (!Chb_Keenon.isChecked()) {
                        edt_Keenon.setText("");
                    }
                    PARAMETROS.put("KeenonStore",Herramientas.getTextET(edt_Keenon) );

                    if (!Chb_MercadoPago.isChecked()) {
                        edt_MercadoPago.setText("");
                    }
                    PARAMETROS.put("MercadoPagoToken",Herramientas.getTextET(edt_MercadoPago) );

                    // Index 0 is the placeholder, or the start value before any selection, so "0"
                    // is sent to mean no default buffet. Any other index sends that buffet's id.
                    if (positionSpnBuffet == 0) {
                        PARAMETROS.put("BFT_default", "0");
                    } else {
                        PARAMETROS.put("BFT_default", aryl_adapter_Buffet.get(positionSpnBuffet).id);
                    }
                    PARAMETROS.put("CWF", "" + cwf);
                    PARAMETROS.put("LT", "" + lt);
                    // The trimmed legend is kept in lt_text as well as sent; LT says whether it is
                    // used.
                    lt_text = edt_Leyenda.getText().toString().trim();
                    PARAMETROS.put("LT_text", lt_text);
                    PARAMETROS.put("TurnoDeliver", checkMostrarOrden.isChecked() ? "1" : "0");
                    PARAMETROS.put("NuevoCrearComanda", checkNuevoCrearComanda.isChecked() ? "1" : "0");
                    PARAMETROS.put("MedioMinutoCocina", checkMedioMinutoCocina.isChecked() ? "1" : "0");
                    PARAMETROS.put("HabilitarCocinaParaCaja", checkHabilitarCocinaCaja.isChecked() ? "1" : "0");
                    PARAMETROS.put("MeserosMoverComanda", checkMeserosMoverComanda.isChecked() ? "1" : "0");
                    // The parsed limit is a double, so "" + LimitTurnText gives text such as
                    // "25.0". An unchecked box sends "0".
                    double LimitTurnText = Herramientas.StringParseToDouble(Herramientas.getTextET(ETMostrarOrdenLimiteNumero));
                    PARAMETROS.put("MaximoTurnoDeliver", checkMostrarOrdenLimite.isChecked() ? ""+LimitTurnText : "0");
                    PARAMETROS.put("HorarioAutofactura", Chb_HorarioFacturacion.isChecked() ? "1" : "0");
                    // Both times are sent even when the schedule box is off. Each is "HH:mm", from
                    // the picker or from the load reply.
                    PARAMETROS.put("HorarioInicioAutoFactura", edt_HoraInicio.getText().toString().trim());

                    PARAMETROS.put("HorarioFinAutoFactura", edt_HoraFin.getText().toString().trim());
                    PARAMETROS.put("PermisoCajaFacturaGlobal",checkPermisoCajaFacturaGlobal.isChecked() ? "1" : "0");
                    PARAMETROS.put("DescuentoTotal",checkDescuentoTotal.isChecked() ? "1" : "0");
                    PARAMETROS.put("DetallesProductoClick",checkDetallesProductoClick.isChecked() ? "1" : "0");

                    return PARAMETROS;
                }
            };
            VolleySingleton.getInstance(activity).addToRequestQueue(request);
        } catch (Exception e) {
            Toast.makeText(activity, "Error: " + e, Toast.LENGTH_SHORT).show();
            DialogUtils.dismissProgressDialog(activity);
            refresh.setRefreshing(false);
        }
    }

    /**
     * Clears the list, then posts the database name. The placeholder is inserted when the first
     * buffet is read, so an empty or absent "Bufetes" array leaves the list empty, and a save with
     * buffets checked then stops at the position check. Each price gets a "$" prefix, and the
     * adapter shows each item's toString().
     */
    public void obtenerBuffet() {
        try {
            StringRequest request = new StringRequest(Request.Method.POST, "https://api.negocio.example/wbs/Obtener_Bufetes.php", response -> {
                try {
                    aryl_adapter_Buffet.clear();
                    JSONObject jsonObject = new JSONObject(response);
                    if (!jsonObject.isNull("Bufetes")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("Bufetes");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject JO = jsonArray.getJSONObject(i);
                            if (i == 0) {
                                aryl_adapter_Buffet.add(0, new adapter_Buffets("0", "Seleccione un Buffet", "", ""));
                            }
                            aryl_adapter_Buffet.add(new adapter_Buffets(JO.getString("id_BFT"), JO.getString("descripcion"), "$" + JO.getString("precio"), JO.getString("basedatos")));
                        }
                    }
                    // The same simple item layout is used for the open drop-down as for the closed
                    // spinner.
                    ArrayAdapter<adapter_Buffets> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, aryl_adapter_Buffet);
                    // Especificar el layout a usar cuando la lista de opciones aparece
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
                    // Aplicar el adaptador al spinner
                    spn_buffets.setAdapter(adapter);
                } catch (JSONException e) {
                    aryl_adapter_Buffet.clear();
                    e.printStackTrace();
                }
            }, error -> {
                aryl_adapter_Buffet.clear();
                Toast.makeText(activity, "Error: " + error, Toast.LENGTH_SHORT).show();
                DialogUtils.dismissProgressDialog(activity);
                refresh.setRefreshing(false);
            }) {
                @Override
                protected Map<String, String> getParams() {
                    final Map<String, String> PARAMETROS = new HashMap<>();
                    // This endpoint takes the database name under "basedatos". The others here use
                    // "BaseDatos", "baseDato" or "baseDatos", so each key must match its own
                    // endpoint.
                    PARAMETROS.put("basedatos", basedatos);
                    return PARAMETROS;
                }
            };
            VolleySingleton.getInstance(activity).addToRequestQueue(request);
        } catch (Exception e) {
            aryl_adapter_Buffet.clear();
            Toast.makeText(activity, "Error: " + e, Toast.LENGTH_SHORT).show();
            refresh.setRefreshing(false);
        }
    }

    /**
     * Posts the new description and price. If the reply has a "Mensaje" array, it toasts each
     * message, closes the dialog and fetches the list again; a reply without that array leaves the
     * dialog open.
     */
    public void agregarBuffet(String Descripcion, String precio) {
        try {
            StringRequest request = new StringRequest(Request.Method.POST, "https://api.negocio.example/wbs/Insertar_Buffete.php", response -> {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (!jsonObject.isNull("Mensaje")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("Mensaje");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject JO = jsonArray.getJSONObject(i);
                            Toast.makeText(activity, JO.getString("Mensaje"), Toast.LENGTH_SHORT).show();
                        }
                        dialog_agregarBuffet.dismiss();
                        obtenerBuffet();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogUtils.dismissProgressDialog(activity);
                    Toast.makeText(activity, "El proceso no se pudo completar", Toast.LENGTH_SHORT).show();
                }
            }, error -> {
                Toast.makeText(activity, "Error: " + error, Toast.LENGTH_SHORT).show();
                DialogUtils.dismissProgressDialog(activity);
                refresh.setRefreshing(false);
            }) {
                @Override
                protected Map<String, String> getParams() {
                    final Map<String, String> PARAMETROS = new HashMap<>();
                    PARAMETROS.put("descripcion", Descripcion);
                    PARAMETROS.put("precio", precio);
                    PARAMETROS.put("baseDato", basedatos);
                    return PARAMETROS;
                }
            };
            VolleySingleton.getInstance(activity).addToRequestQueue(request);
        } catch (Exception e) {
            DialogUtils.dismissProgressDialog(activity);
            Toast.makeText(activity, "Error: " + e, Toast.LENGTH_SHORT).show();
            refresh.setRefreshing(false);
        }
    }

    /**
     * Same reply handling as agregarBuffet. The id is the one captured when the buffet was picked,
     * and the price goes as typed, without "$".
     */
    public void modificarBuffet(String Descripcion, String precio, String id_BFT) {
        try {
            StringRequest request = new StringRequest(Request.Method.POST, "https://api.negocio.example/wbs/Actualizar_Datos_Bufete.php", response -> {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (!jsonObject.isNull("Mensaje")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("Mensaje");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject JO = jsonArray.getJSONObject(i);
                            Toast.makeText(activity, JO.getString("Mensaje"), Toast.LENGTH_SHORT).show();
                        }
                        dialog_agregarBuffet.dismiss();
                        obtenerBuffet();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogUtils.dismissProgressDialog(activity);
                    Toast.makeText(activity, "El proceso no se pudo completar", Toast.LENGTH_SHORT).show();
                }
            }, error -> {
                Toast.makeText(activity, "Error: " + error, Toast.LENGTH_SHORT).show();
                DialogUtils.dismissProgressDialog(activity);
                refresh.setRefreshing(false);
            }) {
                @Override
                protected Map<String, String> getParams() {
                    final Map<String, String> PARAMETROS = new HashMap<>();
                    PARAMETROS.put("descripcion", Descripcion);
                    PARAMETROS.put("precio", precio);
                    PARAMETROS.put("id_BFT", id_BFT);
                    PARAMETROS.put("baseDato", basedatos);
                    return PARAMETROS;
                }
            };
            VolleySingleton.getInstance(activity).addToRequestQueue(request);
        } catch (Exception e) {
            Toast.makeText(activity, "Error: " + e, Toast.LENGTH_SHORT).show();
            refresh.setRefreshing(false);
        }
    }

    /**
     * After a reply with "Mensaje", removes the entry at the current positionSpnBuffet from the
     * local list, closes the dialog and refetches, which rebuilds the list from the server.
     */
    public void eliminarBuffet(String id_BFT) {
        try {
            StringRequest request = new StringRequest(Request.Method.POST, "https://api.negocio.example/wbs/Eliminar_bufete.php", response -> {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (!jsonObject.isNull("Mensaje")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("Mensaje");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject JO = jsonArray.getJSONObject(i);
                            Toast.makeText(activity, JO.getString("Mensaje"), Toast.LENGTH_SHORT).show();
                        }
                        aryl_adapter_Buffet.remove(positionSpnBuffet);
                        dialog_agregarBuffet.dismiss();
                        obtenerBuffet();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogUtils.dismissProgressDialog(activity);
                    Toast.makeText(activity, "El proceso no se pudo completar", Toast.LENGTH_SHORT).show();
                }
            }, error -> {
                Toast.makeText(activity, "Error: " + error, Toast.LENGTH_SHORT).show();
                DialogUtils.dismissProgressDialog(activity);
                refresh.setRefreshing(false);
            }) {
                @Override
                protected Map<String, String> getParams() {
                    final Map<String, String> PARAMETROS = new HashMap<>();
                    PARAMETROS.put("id_BFT", id_BFT);
                    PARAMETROS.put("baseDatos", basedatos);
                    return PARAMETROS;
                }
            };
            VolleySingleton.getInstance(activity).addToRequestQueue(request);
        } catch (Exception e) {
            Toast.makeText(activity, "Error: " + e, Toast.LENGTH_SHORT).show();
            refresh.setRefreshing(false);
        }
    }

    /**
     * Builds a new untitled dialog from dialog_agregar_buffet on every call and points the
     * EditText and Button fields at its views, replacing those of any earlier dialog. Cancel only
     * dismisses; the other buttons get their listeners from the caller after this returns.
     */
    public void crearDialogBuffet() {
        dialog_agregarBuffet = new Dialog(activity);
        dialog_agregarBuffet.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_agregarBuffet.setContentView(R.layout.dialog_agregar_buffet);
        edt_DescripcionBuffet = dialog_agregarBuffet.findViewById(R.id.edt_DescripcionBuffet);
        edt_PrecioBuffet = dialog_agregarBuffet.findViewById(R.id.edt_PrecioBuffet);

        Button btn_CancelarBuffet = dialog_agregarBuffet.findViewById(R.id.btn_CancelarBuffet);
        btn_GuardarBuffet = dialog_agregarBuffet.findViewById(R.id.btn_GuardarBuffet);
        btn_ModificarBuffet = dialog_agregarBuffet.findViewById(R.id.btn_ModificarBuffet);
        btn_EliminarBuffet = dialog_agregarBuffet.findViewById(R.id.btn_EliminarBuffet);
        btn_CancelarBuffet.setOnClickListener(view -> dialog_agregarBuffet.dismiss());
        dialog_agregarBuffet.show();
    }

    /**
     * Flips between VISIBLE and GONE; a view that is INVISIBLE counts as hidden and becomes
     * VISIBLE. A null view is ignored.
     */
    private void toggleVisibility(View view) {
        if (view == null) return; // Evitar errores si la vista no existe
        view.setVisibility(view.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * Turns the server's time value into "HH:mm". The value is itself JSON text with a "date" key
     * in the form "yyyy-MM-dd HH:mm:ss.SSSSSS"; one whose time part reads 14:30:00.250000 gives
     * "14:30", as the fraction is not read. Null or empty input, a missing "date" key (optString gives "" and parsing fails) or
     * any other parse error all give "00:00".
     */
    private String obtenerHoraMinutos(String dateJson) {
        if(dateJson == null || dateJson.isEmpty())
            return "00:00";
        try {
            // Parsear el JSON
            JSONObject dateObject = new JSONObject(dateJson);
            String dateString = dateObject.optString("date", "");

            // Convertir la cadena a un objeto Date
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = inputFormat.parse(dateString);

            // Formatear la fecha a hora:minutos
            SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            return outputFormat.format(date);

        } catch (Exception e) {
            e.printStackTrace();
            return "00:00";
        }
    }
}
