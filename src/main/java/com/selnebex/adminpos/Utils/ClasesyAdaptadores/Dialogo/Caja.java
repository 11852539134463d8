/*
 * Runs the dialog that either opens the cash register (opc 1) or closes it (opc 2) through POST
 * requests on the shared Volley queue, and then builds and prints a closing report. Closing
 * follows a fixed chain. The accept click calls cerrarCaja, whose success calls
 * ObtenerWebServiceCortes for the period bounds, which then calls ObtenerDatosReporteCortes to
 * refill the report fields. Crear_Nota reads those fields, so it can only run once that chain has
 * finished. While the close dialog is shown, a background printer check changes only the accept
 * button tint, the message and the amount field.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.ApartadoReportes.CortesCaja.ModelosCorte.ModeloDescuentos;
import com.selnebex.adminpos.ApartadoReportes.CortesCaja.ModelosCorte.ModeloDevoluciones;
import com.selnebex.adminpos.ApartadoReportes.CortesCaja.ModelosCorte.ModeloGasto;
import com.selnebex.adminpos.ApartadoReportes.CortesCaja.ModelosCorte.ModeloMesasCobrar;
import com.selnebex.adminpos.ApartadoReportes.CortesCaja.ModelosCorte.ModeloPedidosCancelados;
import com.selnebex.adminpos.ApartadoReportes.CortesCaja.ModelosCorte.ModeloRepartoDetallado;
import com.selnebex.adminpos.ApartadoReportes.CortesCaja.ModelosCorte.ModeloRepartosImporte;
import com.selnebex.adminpos.ApartadoReportes.CortesCaja.ModelosCorte.ModeloReporte;
import com.selnebex.adminpos.ApartadoReportes.CortesCaja.ModelosCorte.ModeloReporteAbonos;
import com.selnebex.adminpos.ApartadoReportes.CortesCaja.ModelosCorte.ModeloReporteMetodosPago;
import com.selnebex.adminpos.ApartadoReportes.CortesCaja.ModelosCorte.ModeloReporteVentas;
import com.selnebex.adminpos.ApartadoReportes.CortesCaja.ModelosCorte.ModeloResumenEmpleado;
import com.selnebex.adminpos.ApartadoReportes.CortesCaja.ModelosCorte.ModeloResumenRepartos;
import com.selnebex.adminpos.ApartadoReportes.CortesCaja.ModelosCorte.ModeloTicketsVenta;
import com.selnebex.adminpos.ApartadoReportes.CortesCaja.ModelosCorte.ModeloVenta;
import com.selnebex.adminpos.ApartadoRestaurante.CobrarCuenta.ModeloMetodosPago;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.Herramientas;
import com.selnebex.adminpos.Utils.PrinterDriver;
import com.selnebex.adminpos.Utils.PrinterDriverSingleton;
import com.selnebex.adminpos.Utils.VolleySingleton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the dialog widgets and the most recently fetched closing report as instance state. Volley
 * delivers each response on the main thread, where the callbacks write these fields. The ticket
 * builders further down only read them and turn them into one printable string.
 */
public class Caja extends DialogFragment {

    private TextView mensaje;
    private EditText monto;
    private Button aceptar, cancelar, si, no;
    /**
     * Both values come from the hosting activity's intent extras and are sent as request
     * parameters, so they must be set before any request is queued.
     */
    private String usuario, basedatos;
    /**
     * Read from the fragment arguments. The handlers treat 1 as opening and 2 as closing. Any
     * other value, including 0 when no arguments were given, makes cancel do nothing and makes
     * accept show a toast.
     */
    private int opc;
    private Activity activity;
    /**
     * These integers are filled from the settings response and are then only written to
     * preferences as booleans. The dialog's own behaviour comes from the boolean fields, which are
     * read from preferences when the dialog is created.
     */
    private int tipodecorte;
    private int PedirMontoDeclaradoCaja;
    private int bloqueocorte;
    private String Inicio, Cierre;
    /**
     * montodeclaradocaja hides the amount entry and sends a zero amount on close. bloquearcorte
     * finishes the activity after closing, without fetching a report. ticketampliado adds the
     * detailed sections to the ticket. auxformatoticket selects the wide column layout and the
     * longer separator.
     */
    private boolean montodeclaradocaja,ticketampliado, bloquearcorte, auxformatoticket;
    private PrinterDriver printerDriver;
    private ModeloResumenRepartos resumenrepartos;
    /**
     * Holds the last row of "Reporte_Ventas_Resumen". It is null until a report that contains that
     * section has been parsed. ticketResumen and Interpretacion call its getters directly.
     */
    private ModeloReporteVentas ventasresumen;
    /**
     * ResumenGeneral writes total_ventas_resumen. totalfond is scratch space that ticketResumen
     * and Interpretacion each reset to zero before summing, so neither method depends on the value
     * the other left behind.
     */
    private double total_ventas_resumen = 0, totalfond = 0;
    private final double total_documentos_resumen = 0;
    /**
     * The list fields are final and reused. ObtenerDatosReporteCortes clears them before each
     * report request, so fetching a second report replaces the earlier rows instead of appending
     * to them.
     */
    private final ArrayList<ModeloTicketsVenta> ticketscontado = new ArrayList<>();
    private final ArrayList<ModeloResumenEmpleado> resumenempleadoadmin = new ArrayList<>();
    private final ArrayList<ModeloResumenEmpleado> resumenmeseros = new ArrayList<>();
    private final ArrayList<ModeloResumenEmpleado> resumencajeros = new ArrayList<>();
    private final ArrayList<ModeloPedidosCancelados> pedidocancelado = new ArrayList<>();
    private final ArrayList<ModeloMesasCobrar> mesascobrar=new ArrayList<>();
    private final ArrayList<ModeloDevoluciones> devolucionesmodel = new ArrayList<>();
    private final ArrayList<ModeloRepartosImporte> repartoimporte = new ArrayList<>();
    private final ArrayList<ModeloRepartoDetallado> resumendeliverdetallado = new ArrayList<>();
    private final ArrayList<ModeloReporteAbonos> reporteabono = new ArrayList<>();
    private final ArrayList<ModeloReporte> retiro = new ArrayList<>();
    private final ArrayList<ModeloReporte> fondos = new ArrayList<>();
    private final ArrayList<ModeloVenta> ventascanceladas = new ArrayList<>();
    private final ArrayList<ModeloGasto> gastosticket = new ArrayList<>();
    private final ArrayList<ModeloTicketsVenta> ticketscredito = new ArrayList<>();
    private final ArrayList<ModeloReporteMetodosPago> ticketsdeliver = new ArrayList<>();
    /**
     * ticketComplementos reads this list by position, pairing entry i with abono i. When it holds
     * fewer entries than there are abonos, the payment type prints as an empty value.
     */
    private final ArrayList<String> arrayAbonosPago = new ArrayList<>();
    private final ArrayList<ModeloMetodosPago> arrayMetodosPago = new ArrayList<>();
    /**
     * Holds the thread that runs CheckisPrinterConnected. It stays null unless the close dialog
     * started a check, and the accept handler tests it before interrupting it.
     */
    private Thread hiloVerificarImp = null;
    /**
     * Starts as a zero discount so the builders can call getDescuento before any discounts row has
     * arrived. ObtenerDatosReporteCortes does not reset it, so a report without discount rows
     * keeps the previous value.
     */
    private ModeloDescuentos descuentostotal = new ModeloDescuentos(0);

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The activity captured here is used by every callback and request below, so
        // onCreateDialog must run before any request method is called.
        activity = getActivity();
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.caja, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setView(view);

        // getExtras() returns null when the intent carries no extras, and then this line throws.
        // The launching activity must therefore put both "usuario" and "basedatos" in its intent.
        usuario = activity.getIntent().getExtras().getString("usuario");
        basedatos = activity.getIntent().getExtras().getString("basedatos");

        TextView titulo = view.findViewById(R.id.tv_title_caja);
        monto = view.findViewById(R.id.et_monto);
        aceptar = view.findViewById(R.id.btn_confirmar_caja);
        cancelar = view.findViewById(R.id.btn_cancelar);
        si = view.findViewById(R.id.btn_si);
        no = view.findViewById(R.id.btn_no);
        mensaje = view.findViewById(R.id.mensaje);


        // Without arguments the title keeps its layout default and opc stays 0. In that case
        // neither the open nor the close branch of the button handlers applies.
        if (getArguments() != null) {
            titulo.setText(getArguments().getString("titulo"));
            opc = getArguments().getInt("opc");
        }
        printerDriver = PrinterDriverSingleton.getInstance(activity);
        // These values were saved by an earlier settings response. ObtnerDatosAjustes below is
        // asynchronous and only rewrites preferences, so any new server values take effect the
        // next time the dialog is created.
        SharedPreferences prefs = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        montodeclaradocaja = prefs.getBoolean("PedirMontoDeclaradoCaja", false);
        bloquearcorte = prefs.getBoolean("OC", false);
        ticketampliado = prefs.getBoolean("TipoCorte", false);
        auxformatoticket = prefs.getBoolean("BanderaFormatoTicket", false);


        ObtnerDatosAjustes();
        cancelar.setOnClickListener(this::handleCancelarClick);
        aceptar.setOnClickListener(this::handleAceptarClick);
        // Case table for the amount field. When montodeclaradocaja is false and bloquearcorte is
        // false, the field is shown except for opc 2, where the printer check shows it later. When
        // montodeclaradocaja is false and bloquearcorte is true, it is always shown. When
        // montodeclaradocaja is true, it is shown only for opc 1, and the message is hidden as
        // well.
        if(!montodeclaradocaja){
            if(!bloquearcorte) {
                if(opc == 2){
                    monto.setVisibility(GONE);
                }else monto.setVisibility(VISIBLE);
            }else monto.setVisibility(VISIBLE);
        }else{
            if(opc == 1){
                monto.setVisibility(VISIBLE);
            }else{
                mensaje.setVisibility(GONE);
                monto.setVisibility(GONE);
            }
        }
        // The printer check runs only when closing without bloquearcorte. It runs on its own
        // thread, and CheckisPrinterConnected sends every widget change back through
        // runOnUiThread.
        if(!bloquearcorte) {
            if (opc == 2) {
                mensaje.setText("Espere... Verificando conexion con impresora");

                mensaje.setVisibility(VISIBLE);
                hiloVerificarImp = new Thread(this::CheckisPrinterConnected);
                hiloVerificarImp.start();


            }
        }
        AlertDialog dialog = builder.create();
        // A transparent window background lets the inflated layout draw its own background and
        // shape instead of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;

    }
    /**
     * Posts the database name and reads the "Negocio" rows. Each row overwrites the three
     * integers, so the last row wins. A JSON null counts as 0, and any value other than 1 is
     * stored as false. Example: OC 1 stores "OC" as true, and OC 2 stores it as false. A JSON
     * parse error leaves preferences unchanged, and the error listener does nothing.
     */
    private void ObtnerDatosAjustes() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servicio-pos.example/wbs/ObtenerAjustesNegocios.php", response -> {
            JSONObject obj;
            try {
                obj = new JSONObject(response);
                JSONArray array = obj.getJSONArray("Negocio");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject data = array.getJSONObject(i);
                    // isNull is checked first because getInt throws on a JSON null. With this
                    // check, a null setting counts as 0, which is stored as false.
                    PedirMontoDeclaradoCaja = data.isNull("PedirMontoDeclaradoCaja") ? 0 : data.getInt("PedirMontoDeclaradoCaja");
                    tipodecorte = data.isNull("TipoCorte") ? 0 : data.getInt("TipoCorte");
                    bloqueocorte = data.isNull("OC") ? 0 : data.getInt("OC");
                }
                // Only the preferences are written here. The fields montodeclaradocaja,
                // bloquearcorte and ticketampliado keep the values they were given when the dialog
                // was created.
                SharedPreferences preferences1 = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences1.edit();
                editor.putBoolean("PedirMontoDeclaradoCaja", PedirMontoDeclaradoCaja == 1);
                editor.putBoolean("TipoCorte", (tipodecorte == 1));
                editor.putBoolean("OC", bloqueocorte == 1);
                editor.apply();

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }, error -> {
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("BaseDatos", basedatos);
                return params;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Cancelling an open (opc 1) also finishes the host activity, so declining to open the
     * register leaves that screen. Cancelling a close (opc 2) only dismisses the dialog.
     */
    private void handleCancelarClick(View view) {
        if(opc == 1){
            getDialog().dismiss();
            activity.finish();
        }else if(opc == 2){
            getDialog().dismiss();
        }

    }

    /**
     * Opening sends the typed amount straight to abrirCaja without validation. Closing first stops
     * a running printer check and then either validates the amount or forces it to zero before
     * calling cerrarCaja.
     */
    private void handleAceptarClick(View view) {
        if(opc == 1){
            Log.i("Constraints", "datos: usuario: " + usuario +" fondo: " + monto.getText().toString());
            abrirCaja();
        }else if(opc == 2) {
            // Interrupts the printer check thread only while it is still running. A thread that
            // has finished, or one that was never created, is left alone.
            if(hiloVerificarImp != null){//no sea nullo es que se creo el thread
                if (hiloVerificarImp.isAlive()) {// interrumpe la verificacion de impresora en curso
                    hiloVerificarImp.interrupt();
                }
            }
                if(!montodeclaradocaja){
                    // The check compares text, so only an empty field or exactly "0" is rejected;
                    // "0.0" or "00" pass. Both buttons are disabled and accept is tinted grey so
                    // that a second tap cannot send another close while this one is pending. The
                    // error paths re-enable them.
                    if (!TextUtils.isEmpty(monto.getText().toString()) && !monto.getText().toString().equals("0")) {
                        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
                        aceptar.setEnabled(false);
                        aceptar.setBackgroundTintList(ColorStateList.valueOf(0xff8a9597));
                        cancelar.setEnabled(false);
                        cerrarCaja();
                    } else {
                        Toast.makeText(activity, "ERROR, ingresar cantidad valida", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
                    aceptar.setEnabled(false);
                    aceptar.setBackgroundTintList(ColorStateList.valueOf(0xff8a9597));
                    cancelar.setEnabled(false);
                    // When the amount is not asked for, the field is set to "0" so that the close
                    // request sends a zero amount.
                    monto.setText("0");
                    cerrarCaja();
                }

        }else
            Toast.makeText(activity, "No hay impresora conectada", Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs on hiloVerificarImp. On a device whose manufacturer is "SUNMI" or "sunmi", it marks the
     * printer ready without a test print. Otherwise it tints accept with the Warning colour and
     * starts a second thread that prints a test ticket and polls the driver status.
     */
    public void CheckisPrinterConnected() {
        String manufacturer = Build.MANUFACTURER;
        // The comparison is exact after trimming, so only these two spellings take the direct
        // path. Any other case mix, such as "Sunmi", goes through the test print.
        if (manufacturer.trim().equals("SUNMI") || manufacturer.trim().equals("sunmi")) {
            activity.runOnUiThread(() -> {
                aceptar.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.Success)));
                mensaje.setText("Impresora lista.");
                if (!montodeclaradocaja) {
                    monto.setVisibility(VISIBLE);
                    mensaje.setText("Monto: ");

                }
            });

        } else {
            activity.runOnUiThread(() -> aceptar.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.Warning))));
            Runnable hiloparpadearimprsora = () -> {
                // Prints a single "." and polls the status every 500 ms while it equals 1. When
                // the status leaves 1, a value of 2 gives the ready message, and any other value
                // gives the not-connected message.
                PrinterDriverSingleton.getInstance(activity).printTicket(".", activity, false, false, false, false);
                while (PrinterDriverSingleton.getInstance(activity).getStatus_impresion() == 1) {
                    // Thread.interrupted() checks and clears this thread's interrupt flag. Both
                    // this check and an interrupt during sleep return without any further UI
                    // change, including the delayed amount prompt below.
                    if (Thread.interrupted()) {
                        return;
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                if (PrinterDriverSingleton.getInstance(activity).getStatus_impresion() == 2) {//SI ESTA CONECTADA
                    activity.runOnUiThread(() -> {
                        aceptar.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.Success)));
                        mensaje.setText("Impresora lista.");
                    });
                } else {//NO ESTA CONECTADA
                    activity.runOnUiThread(() -> {
                        aceptar.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.Marcador)));
                        mensaje.setText("Precaucion. Impresora no conectada.");
                    });
                }
                // Two seconds after the result message appears, it is replaced with "Monto: " and
                // the amount field is shown. This only happens when montodeclaradocaja is false;
                // otherwise the result message stays.
                Handler delay = new Handler(Looper.getMainLooper());
                delay.postDelayed(() -> {
                    if (!montodeclaradocaja) {
                        monto.setVisibility(VISIBLE);
                        mensaje.setText("Monto: ");
                    }
                }, 2000);
            };
            Thread hiloparpadeo = new Thread(hiloparpadearimprsora);
            hiloparpadeo.start();
        }
    }
    /**
     * Posts basedatos, fondo taken from the amount field, caja "0" and usuario. Estado and Mensaje
     * are read from the last "Caja" row. Estado "1" dismisses the dialog but keeps the activity
     * open. Any other value shows Mensaje in a toast. The error listener does nothing, so after a
     * network error the dialog stays open.
     */
    private void abrirCaja() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servicio-pos.example/wbs/Abrir_Caja2.php", response -> {
            JSONObject obj;
            // If the body fails to parse or has no rows, estado stays "0", the request counts as
            // failed, and the toast shows the empty error text.
            String estado = "0";
            String error = "";
            try {
                obj = new JSONObject(response);
                JSONArray array = obj.getJSONArray("Caja");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject data = array.getJSONObject(i);
                    estado = data.optString("Estado");
                    error = data.optString("Mensaje");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(estado.equals("1")){
                Toast.makeText(activity, "Caja abierta con exito", Toast.LENGTH_SHORT).show();
                getDialog().dismiss();
            }else{
                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
            }

        }, error -> {
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("basedatos", basedatos);
                params.put("fondo", Herramientas.getTextET(monto));
                params.put("caja", "0");
                params.put("usuario", usuario);
                return params;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }
    /**
     * Success means the last "Caja" row has Mensaje exactly "OK". The request posts usuario, caja
     * "0" and the fondo from the amount field, which is "0" when montodeclaradocaja forced it.
     */
    private void cerrarCaja() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servicio-pos.example/wbs/Cerrar_Caja2.php", response -> {
            JSONObject obj;
            String error = "";
            try {
                obj = new JSONObject(response);
                JSONArray array = obj.getJSONArray("Caja");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject data = array.getJSONObject(i);
                    error = data.optString("Mensaje");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(error.equals("OK")){
                Toast.makeText(activity, "Caja cerrada con exito", Toast.LENGTH_SHORT).show();
                // With bloquearcorte set, the progress dialog is closed and the activity finishes
                // without fetching the report. Otherwise the report chain starts, and that chain
                // later closes the progress dialog.
                if(!bloquearcorte){//Si no esta bloqueada el corte entonces obtengo el corte
                    ObtenerWebServiceCortes();
                }else{//Si ya debo cerrar la app entonces:
                    DialogUtils.dismissProgressDialog(activity);
                    activity.finish();
                }

            }else{
                // On a server rejection the dialog itself is dismissed after the server message is
                // shown. Accept is re-enabled, but cancel is not.
                DialogUtils.dismissProgressDialog(activity);
                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                getDialog().dismiss();
                aceptar.setEnabled(true);

            }

        }, error -> {
            // After a network failure the dialog stays open and both buttons are re-enabled, so
            // the user can retry the close.
            DialogUtils.dismissProgressDialog(activity);
            Toast.makeText(activity, "Hubo un problema al cerrar la caja", Toast.LENGTH_SHORT).show();
            aceptar.setEnabled(true);
            cancelar.setEnabled(true);
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("usuario", usuario);
                params.put("caja", "0");
                params.put("fondo", Herramientas.getTextET(monto));

                return params;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {

        super.onCancel(dialog);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * Fetches the period bounds from the "Cortes" rows. Inicio and Cierre are taken from the
     * "date" member of the nested Inicio and Cerro objects, and the last row wins. A parse error
     * is swallowed and the report is still requested, with Inicio and Cierre keeping whatever
     * values they held before. The progress dialog shown here is the same one the accept click
     * already opened.
     */
    private void ObtenerWebServiceCortes() {
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servicio-pos.example/wbs/Buscar_Cortes_Caja.php", response -> {
            JSONObject obj;
            try {
                obj = new JSONObject(response);
                JSONArray array = obj.getJSONArray("Cortes");//guardamos el array del objeto json
                for (int i = 0; i < array.length(); i++) {
                    //recorremos los datos guardados en el array creando un objeto data para poder obtener los datos perteneciendtes al nombre del dato
                    JSONObject data = array.getJSONObject(i);
                    JSONObject inicio = data.getJSONObject("Inicio");
                    Inicio = inicio.optString("date");
                    JSONObject cerro = data.getJSONObject("Cerro");
                    Cierre = cerro.optString("date");

                }
            } catch (JSONException e) {
            }
            ObtenerDatosReporteCortes();

        }, error -> {
            // On a network error the progress dialog is closed, the buttons are freed and the
            // report is not requested.
            DialogUtils.dismissProgressDialog(activity);
            aceptar.setEnabled(true);
            cancelar.setEnabled(true);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("BaseDatos", basedatos);
                // The user is taken from the static Admin_Menu.usuario_aux, not from the usuario
                // extra that this dialog read.
                params.put("Usuario", Admin_Menu.usuario_aux);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);

    }
    /**
     * Clears the report lists, posts the period, and fills one list or model per named array in a
     * single response. It then turns the dialog into a print prompt. It depends on Inicio and
     * Cierre having been set by ObtenerWebServiceCortes.
     */
    private void ObtenerDatosReporteCortes() {
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        // The lists are cleared before the request, not in the response, so a failed response
        // leaves them empty instead of holding a mix of two reports.
        resumenempleadoadmin.clear();
        resumenmeseros.clear();
        pedidocancelado.clear();
        mesascobrar.clear();
        devolucionesmodel.clear();
        repartoimporte.clear();
        resumendeliverdetallado.clear();
        reporteabono.clear();
        retiro.clear();
        fondos.clear();
        ventascanceladas.clear();
        gastosticket.clear();
        ticketscontado.clear();
        ticketscredito.clear();
        ticketsdeliver.clear();
        resumencajeros.clear();
        arrayMetodosPago.clear();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servicio-pos.example/wbs/Obtener_Corte_Caja_Ultimate2.php", response -> {
            JSONObject objeto;
            try {
                // Only the top-level parse is fatal. If it fails, the progress dialog is closed,
                // the buttons are freed and the method returns before the print prompt.
                objeto = new JSONObject(response);
            } catch (JSONException e) {
                // An unparseable body closes the progress dialog and frees the buttons instead of
                // loading the sections below.
                DialogUtils.dismissProgressDialog(activity);
                Toast.makeText(activity, "Hubo un problema con ObtenerDatosReporteCortes", Toast.LENGTH_SHORT).show();
                aceptar.setEnabled(true);
                cancelar.setEnabled(true);
                return;
            }
            try {
                // Each section has its own try. A missing key, or a row that cannot be read, ends
                // only that section and keeps the rows already added, while the following sections
                // are still parsed.
                JSONArray array = objeto.getJSONArray("Obtener_Resumen_Ventas_Reparto");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject data = array.getJSONObject(i);
                    String resumenventasR = data.optString("Apps", "");
                    String resumenventasPropios = data.optString("Propios", "");
                    // Single-value sections such as this one keep only the model built from the
                    // last row of their array.
                    resumenrepartos = new ModeloResumenRepartos(resumenventasR, resumenventasPropios);

                }
            } catch (JSONException e) {
            }
            try {
                JSONArray arrayrepresentantes = objeto.getJSONArray("Reporte_Obtener_Representante");
                for (int i = 0; i < arrayrepresentantes.length(); i++) {
                    JSONObject data = arrayrepresentantes.getJSONObject(i);
                    String usuariorep = data.optString("Usuario", "");
                    double cobrado = data.optDouble("Cobrado", 0);
                    double pendiente = data.optDouble("Pendiente", 0);
                    double propinacredito = data.optDouble("Propina_Credito", 0);
                    double propinadebito = data.optDouble("Propina_Debito", 0);
                    // Administrator, waiter and cashier rows share ModeloResumenEmpleado. Missing
                    // numbers become 0 through optDouble, and ticketComplementos later skips rows
                    // whose four amounts are all zero.
                    resumenempleadoadmin.add(new ModeloResumenEmpleado(usuariorep, cobrado, pendiente, propinacredito, propinadebito));

                }

            } catch (JSONException e) {
            }

            try {
                JSONArray arraydescuentos = objeto.getJSONArray("Reporte_Total_Descuentos");
                for (int i = 0; i < arraydescuentos.length(); i++) {
                    JSONObject data = arraydescuentos.getJSONObject(i);
                    double descuento = data.optDouble("Descuento", 0);
                    // If the array has several rows, only the last discount survives. The
                    // discounts are not added together.
                    descuentostotal = new ModeloDescuentos(descuento);

                }

            } catch (JSONException e) {
            }

            try {
                JSONArray arraymeseros = objeto.getJSONArray("Reporte_Obtener_Meseros");
                for (int i = 0; i < arraymeseros.length(); i++) {
                    JSONObject data = arraymeseros.getJSONObject(i);
                    String usuariomesero = data.optString("Usuario", "");
                    double cobrado = data.optDouble("Cobrado", 0);
                    double pendiente = data.optDouble("Pendiente", 0);
                    double propinacredito = data.optDouble("Propina_Credito", 0);
                    double propinadebito = data.optDouble("Propina_Debito", 0);
                    resumenmeseros.add(new ModeloResumenEmpleado(usuariomesero, cobrado, pendiente, propinacredito, propinadebito));
                }

            } catch (JSONException e) {
            }

            try {
                JSONArray arraycancelados = objeto.getJSONArray("Reporte_Pedidos_Cancelados");
                for (int i = 0; i < arraycancelados.length(); i++) {
                    JSONObject data = arraycancelados.getJSONObject(i);
                    String mesacambelada = data.optString("Mesa", "");
                    String descripcioncancelada = data.optString("Descripcion", "");
                    double cantidadcancelada = data.optDouble("Cantidad", 0);
                    double importecancelada = data.optDouble("Importe", 0);
                    String cancelado_por = data.optString("ObservacionesCancelaciones", "");
                    pedidocancelado.add(new ModeloPedidosCancelados(mesacambelada, descripcioncancelada, cantidadcancelada, importecancelada, cancelado_por));

                }

            } catch (JSONException e) {
            }
            try {
                JSONArray arraymesascobrar = objeto.getJSONArray("Total_Mesas_Cobrar");
                for (int i = 0; i < arraymesascobrar.length(); i++) {
                    JSONObject data = arraymesascobrar.getJSONObject(i);
                    double total = data.optDouble("Total", 0);
                    String producto = data.optString("Producto", "");
                    String descripcion = data.optString("Descripcion", "");
                    double importe = data.optDouble("Importe", 0);
                    mesascobrar.add(new ModeloMesasCobrar(total, producto, descripcion, importe));

                }

            } catch (JSONException e) {
            }
            try {
                JSONArray arraydevolucion = objeto.getJSONArray("Reporte_Devoluciones");
                for (int i = 0; i < arraydevolucion.length(); i++) {
                    JSONObject data = arraydevolucion.getJSONObject(i);
                    String cuenta = data.optString("Cuenta", "");
                    double cantidad = data.optDouble("Cantidad", 0);
                    double importe = data.optDouble("Importe", 0);
                    String descripcion = data.optString("Descripcion", "");
                    String fecha = data.optString("Fecha_Devolucion", "");
                    devolucionesmodel.add(new ModeloDevoluciones(cuenta, cantidad, importe, descripcion, fecha));

                }

            } catch (JSONException e) {
            }
            try {
                JSONArray arrayrepartoimporte = objeto.getJSONArray("Reporte_Delivers_Resumen");
                for (int i = 0; i < arrayrepartoimporte.length(); i++) {
                    JSONObject data = arrayrepartoimporte.getJSONObject(i);
                    String delivers = data.optString("Delivers", "");
                    double importe = data.optDouble("Importe", 0);
                    // Interno is kept as an int. Interpretacion leaves rows with Interno 1 out of
                    // the platform delivery total, while ventasporReparto lists every row.
                    int interno = data.optInt("Interno", 0);
                    repartoimporte.add(new ModeloRepartosImporte(delivers, importe, interno));


                }

            } catch (JSONException e) {
            }
            try {
                JSONArray arraydeliverdetallado = objeto.getJSONArray("Reporte_Deliver_Detallado_Clasificado");
                for (int i = 0; i < arraydeliverdetallado.length(); i++) {
                    JSONObject data = arraydeliverdetallado.getJSONObject(i);
                    String delivers = data.optString("Delivers", "");
                    String descripcion = data.optString("Descripcion", "");
                    double importe = data.optDouble("Importe", 0);
                    double cantidad = data.optDouble("Cantidad", 0);
                    resumendeliverdetallado.add(new ModeloRepartoDetallado(delivers, descripcion, importe, cantidad));

                }

            } catch (JSONException e) {
            }
            try {
                JSONArray arrayabonos = objeto.getJSONArray("Reporte_Abonos");
                for (int i = 0; i < arrayabonos.length(); i++) {
                    JSONObject data = arrayabonos.getJSONObject(i);
                    String fecha = data.optString("Fecha", "");
                    String cuenta = data.optString("Cuenta", "");
                    double importe = data.optDouble("Importe", 0);
                    String alias = data.optString("Alias", "");
                    String referencia = data.optString("Referencia", "");
                    reporteabono.add(new ModeloReporteAbonos(fecha, cuenta, importe, alias, referencia));

                }

            } catch (JSONException e) {
            }
            try {
                JSONArray arrayretiro = objeto.getJSONArray("Reporte_Retiros");
                for (int i = 0; i < arrayretiro.length(); i++) {
                    JSONObject data = arrayretiro.getJSONObject(i);
                    // Retiros and fondos share ModeloReporte. The folio comes from the "Retiro"
                    // key here and from "Fondo" in the next section.
                    int folio = data.optInt("Retiro", 0);
                    String fecha = data.optString("Fecha", "");
                    double importe = data.optDouble("Importe", 0);
                    String observaciones = data.optString("Observaciones", "");
                    retiro.add(new ModeloReporte(folio, fecha, importe, observaciones));

                }

            } catch (JSONException e) {
            }
            try {
                JSONArray arrayfondos = objeto.getJSONArray("Reporte_Fondos");
                for (int i = 0; i < arrayfondos.length(); i++) {
                    JSONObject data = arrayfondos.getJSONObject(i);
                    int folio = data.optInt("Fondo", 0);
                    String fecha = data.optString("Fecha", "");
                    double importe = data.optDouble("Importe", 0);
                    String descripcion = data.optString("Observaciones", "");
                    fondos.add(new ModeloReporte(folio, fecha, importe, descripcion));

                }

            } catch (JSONException e) {
            }
            try {
                JSONArray arrayventascanceladas = objeto.getJSONArray("Reporte_VentasCanceladas_Detalles");
                for (int i = 0; i < arrayventascanceladas.length(); i++) {
                    JSONObject data = arrayventascanceladas.getJSONObject(i);
                    int folio = data.optInt("Cuenta", 0);
                    String fecha = data.optString("Fecha", "");
                    double total = data.optDouble("Total", 0);
                    int cantidad = data.optInt("Cantidad", 0);
                    String descripcion = data.optString("Descripcion", "");
                    double importe = data.optDouble("Importe", 0);
                    ventascanceladas.add(new ModeloVenta(folio, fecha, total, cantidad, descripcion, importe));


                }

            } catch (JSONException e) {
            }

            try {
                JSONArray arraygastos = objeto.getJSONArray("Reporte_Gastos");
                for (int i = 0; i < arraygastos.length(); i++) {
                    JSONObject data = arraygastos.getJSONObject(i);
                    int gastos = data.optInt("Gasto", 0);
                    String fecha_d = data.optString("Fecha", "");
                    double importe_d = data.optDouble("Importe", 0);
                    String observaciones_d = data.optString("Observaciones", "");
                    String descripcion_d = data.optString("Descripcion", "");
                    gastosticket.add(new ModeloGasto(gastos, fecha_d, importe_d, observaciones_d, descripcion_d));
                }
            } catch (JSONException e) {
            }

            try {
                JSONArray arrayresumenventas = objeto.getJSONArray("Reporte_Ventas_Resumen");
                for (int i = 0; i < arrayresumenventas.length(); i++) {
                    JSONObject data = arrayresumenventas.getJSONObject(i);
                    double fondos = data.optDouble("Fondos", 0);
                    double import_caja = data.optDouble("Importe Caja", 0);
                    double efectivoentrgado = data.optDouble("Efectivo Entregado", 0);
                    double ventasefecvito = data.optDouble("Ventas efectivo", 0);
                    double ventastrans = data.optDouble("Ventas transferencia", 0);
                    double ventascheques = data.optDouble("Ventas cheques", 0);
                    double ventasotros = data.optDouble("Ventas otros", 0);
                    double ventastdebito = data.optDouble("Ventas tarjeta de debito", 0);
                    double ventastcredito = data.optDouble("Ventas tarjeta de credito", 0);
                    double ventaspropinas_credito = data.optDouble("Ventas propinas credito", 0);
                    double ventaspropinas_debito = data.optDouble("Ventas propinas debito", 0);
                    double ventasacredito = data.optDouble("Ventas a credito", 0);
                    double abonoefectivo = data.optDouble("Abonos efectivo", 0);
                    double abonotransferencia = data.optDouble("Abonos transferencia", 0);
                    double abonoscheques = data.optDouble("Abonos cheques", 0);
                    double abonosotros = data.optDouble("Abonos otros", 0);
                    double abonosdebito = data.optDouble("Abonos tarjeta de debito", 0);
                    double abonoscredito = data.optDouble("Abonos tarjeta de credito", 0);
                    double retiros = data.optDouble("Retiros", 0);
                    double gastos = data.optDouble("Gastos", 0);
                    double devoluciones = data.optDouble("Devoluciones", 0);
                    double cuentascobrar = data.optDouble("Ventas Cuentas Cobrar", 0);
                    // The keys contain spaces and must match the server text exactly. A key that
                    // is missing silently becomes 0 through optDouble instead of failing the
                    // section.
                    ventasresumen = new ModeloReporteVentas(fondos, import_caja, efectivoentrgado, ventasefecvito, ventastrans, ventascheques, ventasotros,
                            ventastdebito, ventastcredito, ventaspropinas_credito, ventaspropinas_debito, ventasacredito, abonoefectivo, abonotransferencia,
                            abonoscheques, abonosotros, abonosdebito, abonoscredito, retiros, gastos, devoluciones, cuentascobrar);
                }
            } catch (JSONException e) {
            }
            try {
                JSONArray arrayticketescontado = objeto.getJSONArray("ReporteTicket_Ventas_Contado");
                for (int i = 0; i < arrayticketescontado.length(); i++) {
                    JSONObject data = arrayticketescontado.getJSONObject(i);
                    // Total and Producto are read with optInt, so fractional values are truncated
                    // toward zero; for example 2.7 becomes 2.
                    int total = data.optInt("Total", 0);
                    int producto = data.optInt("Producto", 0);
                    String descripcion = data.optString("Descripcion", "");
                    double importe = data.optDouble("Importe", 0);
                    ticketscontado.add(new ModeloTicketsVenta(total, producto, descripcion, importe));
                }
            } catch (JSONException e) {
            }
            try {
                JSONArray arrayticketcredito = objeto.getJSONArray("ReporteTicket_Ventas_Credito");
                for (int i = 0; i < arrayticketcredito.length(); i++) {
                    JSONObject data = arrayticketcredito.getJSONObject(i);
                    int total = data.optInt("Total", 0);
                    int producto = data.optInt("Producto", 0);
                    String descripcion = data.optString("Descripcion", "");
                    double importe = data.optDouble("Importe", 0);
                    ticketscredito.add(new ModeloTicketsVenta(total, producto, descripcion, importe));
                }
            } catch (JSONException e) {
            }
            //se usa objeto: JSONobject ya creado
            try {
                JSONArray arrayventasdelivers = objeto.getJSONArray("Reporte_Deliver_Ticket");

                for (int i = 0; i < arrayventasdelivers.length(); i++) {
                    JSONObject data = arrayventasdelivers.getJSONObject(i);
                    // This local name shadows the arrayMetodosPago field, which is not touched
                    // here. Only the first payment method of each row is kept. An empty "Metodos"
                    // array makes getJSONObject(0) throw, which ends this section at that row.
                    JSONArray arrayMetodosPago = data.getJSONArray("Metodos");
                    JSONObject metodo = arrayMetodosPago.getJSONObject(0);

                    int folio = data.optInt("Cuenta", 0);
                    String fecha = data.optString("Fecha", "");
                    double importe = data.optDouble("Importe", 0);
                    String delivers = data.optString("Delivers", "");


                    int metodopago = metodo.optInt("Metodo_Pago", 0);

                    double importepago = metodo.optDouble("Importe", 0);
                    String liquidada = data.optString("Liquidada", "");
                    ticketsdeliver.add(new ModeloReporteMetodosPago(
                            folio,
                            fecha,
                            importe,
                            delivers,
                            metodopago,
                            importepago,
                            liquidada

                    ));

                }
            } catch (JSONException e) {
            }
            try {
                JSONArray arraycajeros = objeto.getJSONArray("Reporte_Obtener_Cajeros");
                for (int i = 0; i < arraycajeros.length(); i++) {
                    JSONObject data = arraycajeros.getJSONObject(i);
                    String usuariocaja = data.optString("Usuario", "");
                    double cobrado = data.optDouble("Cobrado", 0);
                    double pendiente = data.optDouble("Pendiente", 0);
                    double propinacredito = data.optDouble("Propina_Credito", 0);
                    double propinadebito = data.optDouble("Propina_Debito", 0);
                    resumencajeros.add(new ModeloResumenEmpleado(usuariocaja, cobrado, pendiente, propinacredito, propinadebito));

                }

            } catch (JSONException e) {
            }
            try{
                JSONArray arraymetodospago = objeto.getJSONArray("Reporte_Metodos_Pago");
                for(int i=0;i<arraymetodospago.length();i++){
                    JSONObject data = arraymetodospago.getJSONObject(i);
                    String id=data.optString("ID","");
                    double importe=data.optDouble("Total_Importe",0);
                    String metodo=data.optString("Descripcion","");
                    // The ID stays a string. resumenMetodoPago and Interpretacion later parse it
                    // to separate fixed methods (below 100) from custom ones (100 and above).
                    arrayMetodosPago.add(new ModeloMetodosPago(id,importe,metodo,"0","0"));
                }
            }catch (JSONException e){
            }




            // Once every section has been parsed, the amount field, accept and cancel are hidden
            // and the yes and no buttons are shown. The dialog is now only a print prompt.
            cancelar.setEnabled(true);
            monto.setVisibility(GONE);
            mensaje.setVisibility(VISIBLE);
            mensaje.setText("Caja cerrada con exito \n¿Desea imprimir el corte?");
            si.setVisibility(VISIBLE);
            no.setVisibility(VISIBLE);
            aceptar.setVisibility(GONE);
            cancelar.setVisibility(GONE);
            si.setOnClickListener(view -> {
                // Every press builds the note again from the stored lists and prints it. The
                // prompt then asks about reprinting, so pressing again prints another copy.
                printerDriver.printTicket(Crear_Nota(), activity, false, false, true, true);
                mensaje.setText("¿Desea reimprimir el corte?");
            });
            no.setOnClickListener(view -> {
                // Declining closes both the dialog and the host activity. After a successful close
                // there is no way back to this screen.
                dismiss();
                activity.finish();
            });
            DialogUtils.dismissProgressDialog(activity);
        }, error -> {
            DialogUtils.dismissProgressDialog(activity);
            Toast.makeText(activity, "Hubo un problema con ObtenerDatosReporteCortes:" + error.toString(), Toast.LENGTH_SHORT).show();
            aceptar.setEnabled(true);
            cancelar.setEnabled(true);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("basedatos", basedatos);
                params.put("Usuario", usuario);
                // Removes every '-' and keeps the first 21 characters, so each bound needs at
                // least 21 characters left after the dashes are removed. Example: a value shaped
                // like yyyy-MM-dd HH:mm:ss.SSSSSS becomes yyyyMMdd HH:mm:ss.SSS.
                params.put("Inicio", Inicio.replace("-", "").substring(0, 21));
                params.put("Final", Cierre.replace("-", "").substring(0, 21));
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }
    /**
     * Concatenates the sections in print order. It needs ventasresumen to be non-null, and Inicio
     * and Cierre to have at least 19 characters. The detailed sections are added only when
     * ticketampliado is set, and each of them only when its list is not empty. The note ends with
     * spaced blank lines.
     */
    public String Crear_Nota(){
        String nota = "";
        nota += "\n" + centrarTexto("REPORTE DE CORTE") + "\n";
        // Keeping the first 19 characters of the raw bound keeps the date and the time down to the
        // seconds for a value shaped like yyyy-MM-dd HH:mm:ss followed by a fraction.
        nota += "Del " + Inicio.substring(0, 19) + "\n";
        nota += "Al " + Cierre.substring(0, 19) + "\n\n";
        nota += "Corte de " + usuario + "\n";
        nota += separador();
        nota += centrarTexto("RESUMEN GENERAL:") + "\n";
        nota += ResumenGeneral();
        // The reparto section and its separator are left out completely when the report has no
        // delivery rows.
        if  (!repartoimporte.isEmpty()) {
            nota += separador();
            nota += centrarTexto("VENTAS POR REPARTO:") + "\n";
            nota += ventasporReparto();
        }
        nota += separador();
        nota += ticketResumen();
        nota += separador();
        nota += centrarTexto("RESUMEN METODOS DE PAGO:") + "\n";
        nota += resumenMetodoPago();
        nota += separador();
        nota += centrarTexto("INTERPRETACION POSNOVA:") + "\n";
        nota += Interpretacion();
        if(ticketampliado){
            nota += separador();
            if(!ticketscontado.isEmpty()){
                nota += centrarTexto("VENTAS A CONTADO:") + "\n";
                nota += ticketContado();
                nota += separador();
            }
            if(!ticketscredito.isEmpty()){
                nota += centrarTexto("VENTAS A CREDITO:") + "\n";
                nota += ticketCredito();
                nota += separador();
            }
            if (!ticketsdeliver.isEmpty()) {
                nota += centrarTexto("VENTAS POR REPARTO TICKET:") + "\n";
                nota += obtenerFolioVentasDelivers();
                nota += separador();
            }
            if (!resumendeliverdetallado.isEmpty()) {
                nota += centrarTexto("VENTAS POR REPARTO DETALLADO:") + "\n";
                nota += getVentasDeliversClasificadoTicket();
                nota += separador();
            }
            // ticketComplementos returns an empty string when all of its lists are empty, and
            // nothing is appended in that case.
            String contenido = ticketComplementos();
            if(!contenido.isEmpty()){
                nota += contenido;
            }
        }
        nota += " \n \n \n";
        return nota;
    }
    public String ticketContado(){
        // descuentostotal holds a zero discount until "Reporte_Total_Descuentos" has at least one
        // row. The whole discount is taken off the cash sales total.
        double descuento = descuentostotal.getDescuento();
        // The list is filled as triples of cantidad, descripcion and importe, which is the layout
        // generarticketventa and calcularTotalVentas expect.
        ArrayList<String> datos_imprimir_individual=new ArrayList<>();
        String nota="";
        for(int i=0;i<ticketscontado.size();i++) {
            datos_imprimir_individual.add(Herramientas.StringFormatterNumber(ticketscontado.get(i).getCantidad()));
            datos_imprimir_individual.add(ticketscontado.get(i).getDescripcion());
            datos_imprimir_individual.add(Herramientas.StringFormatterNumber(ticketscontado.get(i).getImporte()));
        }
        if(!ticketscontado.isEmpty()){
            nota += generarticketventa(datos_imprimir_individual);
        }
        // The sum uses the raw importe doubles from the models, not the formatted strings in the
        // triples.
        double vtotales = 0;
        if(!ticketscontado.isEmpty()) {
            for (int i = 0; i < ticketscontado.size(); i++) {
                vtotales += ticketscontado.get(i).getImporte();
            }
        }
        nota += "\n";
        nota += "Ventas: " + Herramientas.StringFormatterNumber(vtotales) + "\n";
        // The whole discount is subtracted from the cash sales only. Example: items of 100 and 50
        // with a discount of 20 print Ventas 150 and Total 130.
        nota += "Total: " + Herramientas.StringFormatterNumber(vtotales - descuento) + "\n";
        return nota ;
    }
    /**
     * Sums cash tickets, credit tickets and the delivery rows whose Liquidada is not 3, and stores
     * the sum in total_ventas_resumen. Example: cash 300, credit 200, and deliveries of 100 and 50
     * where the 50 row has Liquidada 3, give Repartos 100 and Total de ventas 600.
     */
    private String ResumenGeneral(){
        double totalcontado = 0;
        for(int i=0;i < ticketsdeliver.size();i++){
            // Liquidada must hold an integer string, because Integer.parseInt throws on anything
            // else, which would abort building the whole note.
            if(Integer.parseInt(ticketsdeliver.get(i).getLiquidada()) !=3){//si no se cancelo, entonces pasa: !=3 es cancelado
                totalcontado += ticketsdeliver.get(i).getImporte();
            }
        }
        double contado = 0, vrepartos = 0;
        double credito = 0;
        for(int i = 0; i <ticketscontado.size(); i++){
            contado += ticketscontado.get(i).getImporte();
        }
        for (int i = 0; i<ticketscredito.size(); i++){
            credito += ticketscredito.get(i).getImporte();
        }
        vrepartos = totalcontado;
        total_ventas_resumen = contado + credito + vrepartos;
        String nota="Contado: " + Herramientas.StringFormatterNumber(contado) + "\n";
        nota += "Credito: " + Herramientas.StringFormatterNumber(credito) + "\n";
        nota += "Repartos: " + Herramientas.StringFormatterNumber(vrepartos) + "\n";
        nota += "Total de ventas: " + Herramientas.StringFormatterNumber(total_ventas_resumen) + "\n";
        return nota;
    }
    /**
     * Prints the cash, card and bank blocks from ventasresumen. Each line appears only when its
     * amount is non-zero, or positive for totals such as propinas. The credit total is summed from
     * the credit ticket rows, not read from ventasresumen.
     */
    public String ticketResumen() {
        double propinascredito = ventasresumen.getPropinascredito();
        double propinas = ventasresumen.getPropinasdebito() + propinascredito;
        double efectivo = ventasresumen.getVentasefectivo();
        double abonoefectivo = ventasresumen.getAbonoefectivo();
        double retiros = ventasresumen.getRetiro();
        double gastos = ventasresumen.getGastos();
        double devoluciones = ventasresumen.getDevoluciones();
        double ventatarjeta = ventasresumen.getVentasdebito() + ventasresumen.getAbonodebito() + ventasresumen.getVentascredito() + ventasresumen.getAbonocredito();
        double ventastrans = ventasresumen.getVentastrans();
        double abonostrans = ventasresumen.getAbonotrans();
        double ventascheques = ventasresumen.getVentascheques();
        double abonoscheques = ventasresumen.getAbonocheque();
        double ventasotros = ventasresumen.getVentasotros();
        double cuentascobrar = ventasresumen.getCuentascobrar();
        double abonootros = ventasresumen.getAbonootro();
        double creditos = 0;

        for (int i = 0; i < ticketscredito.size(); i++){
            creditos += ticketscredito.get(i).getImporte();
        }
        // Documents add transfer, cheque, other and receivable amounts, the matching abonos, and
        // the credit tickets. Here the sum only decides whether the bank header is printed.
        double documentos = ventastrans + abonostrans + ventascheques + abonoscheques + ventasotros + cuentascobrar + abonootros+creditos;
        String nota = centrarTexto("TRANSACCIONES EN EFECTIVO:") + "\n";
        totalfond = 0;
        double fondo=ventasresumen.getFondo();
        // The initial fund line is shown for any non-zero value. Interpretacion shows its own
        // initial fund line only for positive values.
        if (ventasresumen.getFondo() != 0){
            nota += "Fondos Inicial: \n";
            nota += Herramientas.StringFormatterNumber(ventasresumen.getFondo()) + "\n";
        }
        for(int i=0;i<fondos.size();i++){
            totalfond += fondos.get(i).getImporte();
        }
        if(totalfond >0){
            nota += "Ingreso de Fondos: \n";
            nota += Herramientas.StringFormatterNumber(totalfond) + "\n";
        }
        if(ventasresumen.getVentasefectivo() != 0){
            nota += "Ventas en efectivo: \n";
            nota += Herramientas.StringFormatterNumber(ventasresumen.getVentasefectivo()) + "\n";
        }
        if(ventasresumen.getAbonoefectivo() != 0){
            nota += "Abonos en efectivo: \n";
            nota += Herramientas.StringFormatterNumber(ventasresumen.getAbonoefectivo()) + "\n";
        }
        if(ventasresumen.getRetiro() != 0) {
            // The "-" is written after the label's line break, so it becomes the first character
            // of the amount line.
            nota += "Retiros: \n-";
            nota += Herramientas.StringFormatterNumber(ventasresumen.getRetiro()) + "\n";
        }
        if(ventasresumen.getGastos() != 0) {
            nota += "Gastos: \n-";
            nota += Herramientas.StringFormatterNumber(ventasresumen.getGastos()) + "\n";
        }
        if(ventasresumen.getDevoluciones() != 0) {
            nota += "Devoluciones: \n";
            nota += Herramientas.StringFormatterNumber(ventasresumen.getDevoluciones()) + "\n";
        }
        if (propinas > 0){
            nota += "Total propinas: \n-";
            nota += Herramientas.StringFormatterNumber(propinas) + "\n";
        }
        // Devoluciones and all tips are subtracted along with retiros and gastos. Example: fund
        // 500, added funds 200, cash sales 1000, cash abonos 100, retiros 300, gastos 50, no
        // returns and tips 80 give 1370.
        double efectivorestante = fondo + totalfond + efectivo + abonoefectivo - retiros - gastos - devoluciones - propinas ;
        nota += "EFECTIVO RESTANTE EN CAJA: \n(";
        nota += Herramientas.StringFormatterNumber(efectivorestante) + ")\n\n";
        // The card header depends on debit and credit sales and abonos only. The individual tip
        // lines below are printed for any non-zero tip, even when there is no card header.
        if(ventatarjeta > 0){
            nota += separador();
            nota += centrarTexto("TRANSACCIONES CON TARJETAS:") + "\n";
        }
        if(ventasresumen.getVentasdebito() != 0){
            nota += "Ventas con tarjeta de debito: \n";
            nota += Herramientas.StringFormatterNumber(ventasresumen.getVentasdebito()) + "\n";
        }if(ventasresumen.getAbonodebito() != 0){
            nota += "Abonos con tarjeta de debito: \n";
            nota += Herramientas.StringFormatterNumber(ventasresumen.getAbonodebito()) + "\n";
        }if(ventasresumen.getPropinasdebito() != 0){
            nota += "Propina con tarjeta de debito: \n";
            nota += Herramientas.StringFormatterNumber(ventasresumen.getPropinasdebito()) + "\n";
        }if(ventasresumen.getVentascredito() != 0){
            nota += "Ventas con tarjeta de credito: \n";
            nota += Herramientas.StringFormatterNumber(ventasresumen.getVentascredito()) + "\n";
        }if(ventasresumen.getAbonocredito() != 0){
            nota += "Abonos con tarjeta de credito: \n";
            nota += Herramientas.StringFormatterNumber(ventasresumen.getAbonocredito()) + "\n";
        }if(ventasresumen.getPropinascredito() != 0){
            nota += "Propina con tarjeta de credito: \n";
            nota += Herramientas.StringFormatterNumber(ventasresumen.getPropinascredito()) + "\n";
        }
        // The card total excludes tips. Example: debit sales 400 plus a debit abono of 100 and
        // credit sales 250 prints 750 in parentheses.
        if(ventatarjeta > 0){
            nota += "TOTAL EN TARJETAS: \n(";
            nota += Herramientas.StringFormatterNumber(ventatarjeta) + ")\n\n";
        }
        if(documentos > 0) {
            nota += centrarTexto("TRANSACCIONES BANCARIAS:") + "\n";
        }if(ventasresumen.getVentastrans() != 0){
            nota += "Ventas por transferencia: \n";
            nota += Herramientas.StringFormatterNumber(ventasresumen.getVentastrans()) + "\n";
        }if(ventasresumen.getAbonotrans() != 0){
            nota += "Abonos por transferencia: \n";
            nota += Herramientas.StringFormatterNumber(ventasresumen.getAbonotrans()) + "\n";
        }if(ventasresumen.getVentascheques() != 0){
            nota += "Ventas por cheques: \n";
            nota += Herramientas.StringFormatterNumber(ventasresumen.getVentascheques()) + "\n";
        }if(ventasresumen.getAbonocheque() != 0){
            nota += "Abonos por cheques: \n";
            nota += Herramientas.StringFormatterNumber(ventasresumen.getAbonocheque()) + "\n";
        }if(ventasresumen.getVentasotros() != 0){
            nota += "Ventas por otros metodos: \n";
            nota += Herramientas.StringFormatterNumber(ventasresumen.getVentasotros()) + "\n";
        }if(ventasresumen.getCuentascobrar() != 0){
            nota += "Cuentas por cobrar: \n";
            nota += Herramientas.StringFormatterNumber(ventasresumen.getCuentascobrar()) + "\n";
        }if(ventasresumen.getAbonootro() != 0){
            nota += "Abonos por otros metodos: \n";
            nota += Herramientas.StringFormatterNumber(ventasresumen.getAbonootro()) + "\n";
        }if(creditos > 0) {
            nota += "Ventas a credito: \n";
            nota += Herramientas.StringFormatterNumber(creditos) + "\n";
        }
       return nota ;
    }

    /**
     * Lists every delivery row by name, including the rows with Interno 1, and then their total.
     * Example: rows of 120 and 80 print two lines and "Total Reparto" of 200.
     */
    private String ventasporReparto(){
        String nota="";
        double vtotal = 0;
        for(int i = 0; i<repartoimporte.size(); i++){
            nota += repartoimporte.get(i).getDeliver() + ": " + Herramientas.StringFormatterNumber(repartoimporte.get(i).getImporte()) + "\n";
            vtotal += repartoimporte.get(i).getImporte();

        }
        nota += "Total Reparto: " + Herramientas.StringFormatterNumber(vtotal) + "\n";
         return nota ;
    }
    /**
     * The total is rebuilt by parsing the formatted importe strings back. This relies on
     * StringParseToDouble reading what StringFormatterNumber writes.
     */
    public String ticketCredito(){
        String nota="";
        ArrayList<String> datos=new ArrayList<>();
        for(int i=0;i<ticketscredito.size();i++){
            datos.add(Herramientas.StringFormatterNumber(ticketscredito.get(i).getCantidad()));
            datos.add(ticketscredito.get(i).getDescripcion());
            datos.add(Herramientas.StringFormatterNumber(ticketscredito.get(i).getImporte()));
        }
        if(!ticketscredito.isEmpty()){
            nota+=generarticketventa(datos);
            nota += "Total: " + Herramientas.StringFormatterNumber(calcularTotalVentas(datos)) + "\n";
        }


       return nota ;
    }
    /**
     * Appends each optional detail section only when its list is not empty, each followed by a
     * separator. The administrator block is the exception and ends with only a blank line.
     */
    public String ticketComplementos(){
        String nota = "";
        //MESAS COBRAR
        if(!mesascobrar.isEmpty()){
            nota += centrarTexto("MESAS POR COBRAR:")  + "\n";
            ArrayList<String> datos=new ArrayList<>();
            for(int i=0;i<mesascobrar.size();i++){
                // Table amounts here are appended through plain double-to-string conversion
                // instead of the formatter. generarticketventa then rounds the quantity and
                // reformats the amount, so the printed table looks the same as the other sections.
                datos.add(mesascobrar.get(i).getTotal()+"");
                datos.add(mesascobrar.get(i).getDescripcion());
                datos.add(mesascobrar.get(i).getImporte()+"");
            }
            nota += separador();
            nota += generarticketventa(datos);
            nota += "Total: " + Herramientas.StringFormatterNumber(calcularTotalVentas(datos)) + "\n";
            nota += separador();
        }

        //Devoluciones
        if (!devolucionesmodel.isEmpty()) {
            double totalDevoluciones = 0;
            nota += centrarTexto("DEVOLUCIONES:") + "\n";
            for (int i = 0; i < devolucionesmodel.size(); i++) {
                // Devolution quantity and amount print as raw doubles, for example "2.0", and only
                // the section total goes through the formatter.
                nota += "Cuenta: " + devolucionesmodel.get(i).getCuenta() + "\n";
                nota += "Cantidad: " + devolucionesmodel.get(i).getCantidad() + "\n";
                nota += "Importe: " + devolucionesmodel.get(i).getImporte() + "\n";
                totalDevoluciones += devolucionesmodel.get(i).getImporte();
                nota += "Descripcion: " + devolucionesmodel.get(i).getDescripcion() + "\n";
                nota += "Fecha: " + formatearFechaDesdeJSON(devolucionesmodel.get(i).getFechadevolucion()) + "\n";
                nota += " " + "\n";
            }
            nota += "Total: " + Herramientas.StringFormatterNumber(totalDevoluciones) + "\n";
            nota += separador();
        }
        //ReporteAbonos
        if (!reporteabono.isEmpty()) {
            double totalAbonos =0;
            nota+=centrarTexto("ABONOS:") + "\n";
            for (int i = 0; i < reporteabono.size(); i++) {
                nota += "Fecha: " + formatearFechaDesdeJSON(reporteabono.get(i).getFecha()) + "\n";
                nota += "Cuenta: " + reporteabono.get(i).getCuenta() + "\n";
                nota += "Importe: " + Herramientas.StringFormatterNumber(reporteabono.get(i).getImporte()) + "\n";
                totalAbonos += reporteabono.get(i).getImporte();
                nota += "Alias: " + reporteabono.get(i).getAlias() + "\n";
                // The payment type is paired by index with arrayAbonosPago. An index beyond that
                // list prints an empty value instead of throwing.
                nota += "Tipo de pago: " + (i < arrayAbonosPago.size() ? arrayAbonosPago.get(i) : "") + "\n";
                nota += "Referencia: " + reporteabono.get(i).getReferencia() + "\n";
                nota += " " + "\n";
            }
            nota += "Total: " + Herramientas.StringFormatterNumber(totalAbonos) + "\n";
            nota += separador();
        }
        //retiros
        if (!retiro.isEmpty()) {
            double totalretiros = 0;
            nota+=centrarTexto("RETIROS:") + "\n";
            for (int i = 0; i<retiro.size(); i++) {
                nota += "Folio: " + retiro.get(i).getFolio() + "\n";
                nota += "Fecha: " + formatearFechaDesdeJSON(retiro.get(i).getFecha()) + "\n";
                nota += "Importe: " + Herramientas.StringFormatterNumber(retiro.get(i).getImporte()) + "\n";
                totalretiros += retiro.get(i).getImporte();
                nota += "Observacion: " + retiro.get(i).getDescripcion() + "\n";
                nota += " " + "\n";
            }
            nota += "Total: " + Herramientas.StringFormatterNumber(totalretiros) + "\n";
            nota += separador();
        }
        //FONDOS
        if (!fondos.isEmpty()) {
            double totalfondos = 0;
            nota+=centrarTexto("FONDOS:") + "\n";
            for (int i = 0; i < fondos.size(); i++) {
                nota += "Folio: " + fondos.get(i).getFolio() + "\n";
                nota += "Fecha: " + formatearFechaDesdeJSON(fondos.get(i).getFecha()) + "\n";
                nota += "Descripcion: " + fondos.get(i).getDescripcion() + "\n";
                nota += "Importe: " + Herramientas.StringFormatterNumber(fondos.get(i).getImporte()) + "\n";
                totalfondos += fondos.get(i).getImporte();
                nota += " " + "\n";
            }
            nota += "Total: " + Herramientas.StringFormatterNumber(totalfondos) + "\n";
            nota += separador();
        }

        //cancelados
        if (!ventascanceladas.isEmpty()) {
           // Cancelled sale lines go through the same three-column table as the sales sections,
           // and their total is parsed back from the formatted amounts.
           nota+=centrarTexto("CANCELACIONES:") + "\n";
            ArrayList<String> datos=new ArrayList<>();
            for(int i=0;i<ventascanceladas.size();i++){
                datos.add(Herramientas.StringFormatterNumber(ventascanceladas.get(i).getCantidad()));
                datos.add(ventascanceladas.get(i).getDescripcion());
                datos.add(Herramientas.StringFormatterNumber(ventascanceladas.get(i).getImporte()));
            }
            nota += generarticketventa(datos);
            nota += "Total: " + Herramientas.StringFormatterNumber(calcularTotalVentas(datos)) + "\n";
            nota += separador();
        }
        //GASTOS
        if (!gastosticket.isEmpty()) {
            double totalgastos = 0;
            nota+=centrarTexto("GASTOS:") + "\n";
            for (int i = 0; i < gastosticket.size(); i++) {
                nota += "Folio: " + gastosticket.get(i).getFolio() + "\n";
                nota += "Fecha: " + formatearFechaDesdeJSON(gastosticket.get(i).getFecha()) + "\n";
                nota += "Importe: " + Herramientas.StringFormatterNumber(gastosticket.get(i).getImporte()) + "\n";
                totalgastos += gastosticket.get(i).getImporte();
                nota += "Observaciones: " + gastosticket.get(i).getObservaciones() + "\n";
                nota += "Descripcion: " + gastosticket.get(i).getDescripcion() + "\n";
                nota += " " + "\n";
            }
            nota += "Total: " + Herramientas.StringFormatterNumber(totalgastos) + "\n";
            nota += separador();
        }
        //PEDIDOSCANCELADOS
        if (!pedidocancelado.isEmpty()) {
            double totalimporte = 0;
            nota+=centrarTexto("PEDIDOS CANCELADOS:") + "\n";
            for (int i = 0; i < pedidocancelado.size(); i++) {
                nota += "Mesa: " + pedidocancelado.get(i).getMesa() + "\n";
                nota += "Cantidad: " + Herramientas.StringFormatterNumber(pedidocancelado.get(i).getCantidad()) + "\n";
                nota += "Importe: " + Herramientas.StringFormatterNumber(pedidocancelado.get(i).getImporte()) + "\n";
                nota += "Descripcion: " + pedidocancelado.get(i).getDescripcion() + "\n";
                nota += "Motivo: " + pedidocancelado.get(i).getObservacionesCancelaciones() + "\n";
                totalimporte += pedidocancelado.get(i).getImporte();
                nota += " " + "\n";
            }
            nota += "Total: " + Herramientas.StringFormatterNumber(totalimporte) + "\n";
            nota += separador();
        }
        //MESEROS
        if (!resumenmeseros.isEmpty()) {


            nota+=centrarTexto("VENTAS MESERO:") + "\n";
            // The counter records how many waiters had a non-zero amount. When it stays 0, the "no
            // waiter sales" line is printed in place of the per-waiter blocks.
            int aux = 0;
            for (int j = 0; j < resumenmeseros.size(); j++) {
                if (resumenmeseros.get(j).getCobrado() != 0 || resumenmeseros.get(j).getPendiente() != 0 || resumenmeseros.get(j).getPropinacredito() != 0 || resumenmeseros.get(j).getPropinadebito() != 0) {
                    nota+=centrarTexto("Mesero") + "\n";
                    nota += centrarTexto(resumenmeseros.get(j).getUsuario()) +"\n";
                    nota+=("Cobrado: " + Herramientas.StringFormatterNumber(resumenmeseros.get(j).getCobrado())) + "\n";
                    nota+=("Pendiente: " + Herramientas.StringFormatterNumber(resumenmeseros.get(j).getPendiente())) + "\n";
                    nota+=("Propina Credito: " + Herramientas.StringFormatterNumber(resumenmeseros.get(j).getPropinacredito()))+ "\n";
                    nota+=("Propina Debito: " + Herramientas.StringFormatterNumber(resumenmeseros.get(j).getPropinadebito())) + "\n";
                    nota += separador();
                    aux++;
                }
            }
            if (aux == 0) {
                // This line has no line break of its own. The " \n" appended right after ends it.
                nota +=  "Ningun mesero tuvo ventas";
            }
            nota += " " + "\n";
            nota += separador();
        }
        //CAJEROS
        if (!resumencajeros.isEmpty()) {

            nota+=centrarTexto("VENTAS CAJA:") + "\n";
            int aux2 = 0;
            for (int i = 0; i < resumencajeros.size(); i++) {
                if (resumencajeros.get(i).getCobrado() != 0 || resumencajeros.get(i).getPendiente() != 0 || resumencajeros.get(i).getPropinacredito() != 0 || resumencajeros.get(i).getPropinadebito() != 0) {
                    nota+=centrarTexto("Caja") + "\n";
                    nota +=centrarTexto(resumencajeros.get(i).getUsuario()) + "\n";
                    nota+=("Cobrado: " + Herramientas.StringFormatterNumber(resumencajeros.get(i).getCobrado())) +"\n";
                    nota+=("Pendiente: " + Herramientas.StringFormatterNumber(resumencajeros.get(i).getPendiente())) + "\n";
                    nota+=("Propina Credito: " + Herramientas.StringFormatterNumber(resumencajeros.get(i).getPropinacredito())) + "\n";
                    nota+=("Propina Debito: " + Herramientas.StringFormatterNumber(resumencajeros.get(i).getPropinadebito())) + "\n";
                    nota += separador();
                    aux2++;
                }
            }
            if (aux2 == 0) {
                nota+=("Ningun cajero tuvo ventas");
            }
            nota += " " + "\n";
            nota += separador();
        }
        //REPRESENTANTES
        if (!resumenempleadoadmin.isEmpty()) {

            nota+=centrarTexto("VENTAS ADMINISTRADOR:") + "\n";
            int aux3 = 0;
            for (int i = 0; i < resumenempleadoadmin.size(); i++) {
                if (resumenempleadoadmin.get(i).getCobrado() != 0 || resumenempleadoadmin.get(i).getPendiente() != 0 || resumenempleadoadmin.get(i).getPropinacredito() != 0 || resumenempleadoadmin.get(i).getPropinadebito() != 0) {
                    nota+=centrarTexto(resumenempleadoadmin.get(i).getUsuario()) + "\n";
                    nota +="Cobrado: " + Herramientas.StringFormatterNumber(resumenempleadoadmin.get(i).getCobrado()) + "\n";
                    nota += "Pendiente: " + Herramientas.StringFormatterNumber(resumenempleadoadmin.get(i).getPendiente()) + "\n";
                    nota +="Propina Credito: " + Herramientas.StringFormatterNumber(resumenempleadoadmin.get(i).getPropinacredito()) + "\n";
                    nota += "Propina Debito: " + Herramientas.StringFormatterNumber(resumenempleadoadmin.get(i).getPropinadebito()) + "\n";
                    nota += separador();
                    aux3++;
                }
            }
            if (aux3 == 0) {
               nota +=  "Ningun administrador tuvo ventas";
            }
            nota += " " + "\n";
        }
       return nota ;
    }

    /*
     TICKET PERSONALIZADO
     */
    private String generarticketventa(ArrayList<String> texto) {
        // Lays out quantity, description and price triples, using either the narrow layout or the
        // wide layout when auxformatoticket is set. The list size must be a multiple of three, or
        // reading index i+1 or i+2 throws. The quantity is rounded to an int. Descriptions wrap on
        // whitespace, and wrapped parts print under the description column with empty quantity and
        // price.
        String descripcion_encabezado;
        String new_descripcion_encabe = "Cant.   Descripcion     Precio\n";
        if (!auxformatoticket) {
            descripcion_encabezado = new_descripcion_encabe;
            for (int i = 0; i < texto.size(); i = i + 3) {
                // Cantidad (entero, sin decimales)
                int cantidad = (int) Math.round(Herramientas.StringParseToDouble(texto.get(i)));

                // Descripción (ajustamos a 15 caracteres con wrap)
                String descripcion = texto.get(i + 1);
                ArrayList<String> partesDescripcion = new ArrayList<>();
                // Words are joined while the line stays within 15 characters. A single word longer
                // than that stays on its own line and widens the row, because the format pads but
                // never cuts text.
                String[] palabras = descripcion.split("\\s+");
                String linea = palabras[0];
                for (int j = 1; j < palabras.length; j++) {
                    String palabra = palabras[j];
                    // Wrap example: "Hamburguesa doble con queso" gives "Hamburguesa", since
                    // adding " doble" would reach 17, followed by "doble con queso", which is
                    // exactly 15.
                    if (linea.length() + 1 + palabra.length() <= 15) {
                        linea += " " + palabra;
                    } else {
                        partesDescripcion.add(linea);
                        linea = palabra;
                    }
                }
                partesDescripcion.add(linea);

                // Precio formateado
                String precio = Herramientas.StringFormatterNumber(Herramientas.StringParseToDouble(texto.get(i + 2)));

                // Imprimir la primera línea alineada
                descripcion_encabezado += String.format("%-5d %-15s %8s",
                        cantidad,
                        partesDescripcion.get(0),
                        precio
                ) + "\n";

                // Si hay más líneas en la descripción, imprimirlas debajo
                for (int k = 1; k < partesDescripcion.size(); k++) {
                    // Continuation rows pad the quantity and price columns with blanks, so a
                    // narrow row is 5 + 1 + 15 + 1 + 8 = 30 characters wide.
                    descripcion_encabezado += String.format("%-5s %-15s %8s",
                            "",
                            partesDescripcion.get(k),
                            ""
                    ) + "\n";
                }
            }
        }else{
            // The wide header uses column widths of 8, 24 and 12. The item rows use widths of 5,
            // 32 and 8.
            descripcion_encabezado = String.format("%-8s %-24s %12s", "Cant.", "Descripcion", "Precio") + "\n";

            for (int i = 0; i < texto.size(); i = i + 3) {
                // Cantidad (entero, sin decimales)
                int cantidad = (int) Math.round(Herramientas.StringParseToDouble(texto.get(i)));

                // Descripción (ajustamos a 32 caracteres con wrap)
                String descripcion = texto.get(i + 1);
                ArrayList<String> partesDescripcion = new ArrayList<>();
                String[] palabras = descripcion.split("\\s+");
                String linea = palabras[0];
                for (int j = 1; j < palabras.length; j++) {
                    String palabra = palabras[j];
                    if (linea.length() + 1 + palabra.length() <= 32) {
                        linea += " " + palabra;
                    } else {
                        partesDescripcion.add(linea);
                        linea = palabra;
                    }
                }
                partesDescripcion.add(linea);

                // Precio formateado
                String precio = Herramientas.StringFormatterNumber(Herramientas.StringParseToDouble(texto.get(i + 2)));

                // Imprimir la primera línea alineada

                String prim_renglon = String.format("%-5d %-32s %8s",
                        cantidad,
                        partesDescripcion.get(0),
                        precio
                );
                // An item row is 47 characters and is padded to 48, so every wide row has the same
                // length unless a long word overflows it.
                descripcion_encabezado += String.format("%-48s", prim_renglon) + "\n";

                // Si hay más líneas en la descripción, imprimirlas debajo
                for (int k = 1; k < partesDescripcion.size(); k++) {
                    String renglon = String.format("%-5s %-32s %8s",
                            "",
                            partesDescripcion.get(k),
                            ""
                    );
                    descripcion_encabezado += String.format("%-48s", renglon) + "\n";
                }
            }

        }
        return descripcion_encabezado;
    }
    /**
     * Adds the third element of each triple, which is the amount. Example:
     * ["2","Cafe","30.00","1","Pan","12.50"] gives 42.5. The descriptions are never parsed.
     */
    public double calcularTotalVentas(ArrayList<String> texto) {
        double total = 0.0;
        // texto[i]   = cantidad
        // texto[i+1] = concepto (ignorado)
        // texto[i+2] = importe
        for (int i = 0; i < texto.size(); i += 3) {
            double importe = Herramientas.StringParseToDouble(texto.get(i + 2));
            total += importe;
        }
        return total;
    }
    /**
     * Expects JSON text of an object with a "date" member. optString on a nested JSON object
     * yields exactly that text. Parsing and formatting with the same pattern drops anything after
     * the seconds. Any failure returns an empty string.
     */
    public String formatearFechaDesdeJSON(String fechaJSON) {
        try {
            JSONObject obj = new JSONObject(fechaJSON);
            String fecha = obj.getString("date");

            // Formato original: yyyy-MM-dd HH:mm:ss.SSS
            SimpleDateFormat formatoOriginal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            // DateFormat.parse(String) stops after the pattern, so a trailing fraction such as
            // ".000000" is ignored instead of causing a parse failure.
            Date date = formatoOriginal.parse(fecha);

            // Formato deseado: yyyy-MM-dd HH:mm:ss
            SimpleDateFormat formatoDeseado = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            return formatoDeseado.format(date);
        } catch (Exception e) {
            return "";
        }
    }
    /**
     * Groups consecutive delivery tickets by getDescripcion. Each change of value closes the
     * previous group with its total and opens a new centred heading. The rows must arrive sorted
     * by that value, or the same group appears more than once.
     */
    public String obtenerFolioVentasDelivers(){
        String nota = "";
        if(!ticketsdeliver.isEmpty()){
            String AuxReparto = "";
            double vtotal = 0;
            double totalreparto = 0;
            boolean auxreparto = false;

            for(int i=0; i<ticketsdeliver.size(); i++){
                // Example: values A, A, B print heading A, two tickets, "Total" for A, then
                // heading B, one ticket, and the last "Total" after the loop.
                if(!AuxReparto.equals(ticketsdeliver.get(i).getDescripcion())){//Si no son iguales reinicia el total y agrega los mismos
                        AuxReparto = ticketsdeliver.get(i).getDescripcion();
                        if(auxreparto){
                            nota += "Total: " + Herramientas.StringFormatterNumber(vtotal) + "\n";
                        }
                        nota += separador();
                        nota += centrarTexto(AuxReparto) + "\n";
                        auxreparto = true;
                        vtotal = 0;
                }
                    nota += "Folio: " + ticketsdeliver.get(i).getFolio() + "\n";
                    // A line break is added to the JSON text before it is parsed, so the parsed
                    // text ends with whitespace.
                    nota += "Fecha: " + formatearFechaDesdeJSON(ticketsdeliver.get(i).getFecha()+"\n" )+ "\n";
                    double importe = ticketsdeliver.get(i).getImporte();
                    double importepago = ticketsdeliver.get(i).getImportepago();
                    nota += "Importe: " + Herramientas.StringFormatterNumber(importe) + "\n";
                    if(!ticketsdeliver.get(i).getDescripcionmetodo().isEmpty()){
                        nota += "Metodos de pago: " + ticketsdeliver.get(i).getDescripcionmetodo() + ": "+ Herramientas.StringFormatterNumber(importepago) +"\n";
                    }
                    nota += "\n";

                // The group total includes every row, while totalreparto leaves out rows with
                // Liquidada 3. The two final lines can therefore differ.
                vtotal += ticketsdeliver.get(i).getImporte();

                if(Integer.parseInt(ticketsdeliver.get(i).getLiquidada()) !=3){//si no se cancelo, entonces pasa: !=3 es cancelado
                    totalreparto += ticketsdeliver.get(i).getImporte();
                }
            }
            nota += "Total: " + Herramientas.StringFormatterNumber(vtotal) + "\n";
            nota += "Total de Reparto: " + Herramientas.StringFormatterNumber(totalreparto) + "\n";
        }
        return nota ;
    }
    /**
     * Builds one table per run of equal getDelivers values. datos holds the current run, and
     * datos_totalventas collects every row for the final total. The loop only advances i when the
     * row matches the current run.
     */
    public String getVentasDeliversClasificadoTicket(){
            String nota = "";
            if(!resumendeliverdetallado.isEmpty()){
            String aux_repartos = resumendeliverdetallado.get(0).getDelivers();
                ArrayList<String> datos=new ArrayList<>();
                ArrayList<String> datos_totalventas=new ArrayList<>();
            // al cambiar de reparto se vuelve a procesar el mismo elemento con el nuevo grupo
            for (int i = 0; i < resumendeliverdetallado.size(); ){
                // When a row does not match, the else branch prints the current run and switches
                // to the new name without incrementing i, so the same row is read again as the
                // first row of its run. Example: A, A, B prints A's table and then B's, which is
                // flushed by the last-element check.
                if(aux_repartos.equals(resumendeliverdetallado.get(i).getDelivers())){
                    datos.add(Herramientas.StringFormatterNumber(resumendeliverdetallado.get(i).getCantidad()));
                    datos.add(resumendeliverdetallado.get(i).getDescripcion());
                    datos.add(Herramientas.StringFormatterNumber(resumendeliverdetallado.get(i).getImporte()));
                    datos_totalventas.add(Herramientas.StringFormatterNumber(resumendeliverdetallado.get(i).getCantidad()));
                    datos_totalventas.add(resumendeliverdetallado.get(i).getDescripcion());
                    datos_totalventas.add(Herramientas.StringFormatterNumber(resumendeliverdetallado.get(i).getImporte()));
                    // The last row of the list triggers the final flush. Without it, the last run
                    // would never print, because no later row would differ from it.
                    if(resumendeliverdetallado.size() == i + 1){//es el ultimo elemento
                        nota += separador();
                        nota += centrarTexto(aux_repartos) + "\n";
                        nota+=generarticketventa(datos);
                        nota +="Total: " + Herramientas.StringFormatterNumber(calcularTotalVentas(datos))+"\n";
                        datos.clear();
                        aux_repartos = resumendeliverdetallado.get(i).getDelivers();
                    }
                    i++;



                } else {
                    nota += separador();
                    nota += centrarTexto(aux_repartos) + "\n";
                    nota+=generarticketventa(datos);
                    nota+="\n";
                    nota+="Total: " + Herramientas.StringFormatterNumber(calcularTotalVentas(datos))+"\n";
                datos.clear();
                aux_repartos = resumendeliverdetallado.get(i).getDelivers();
            }
        }
                // The grand total is computed from the copy of every row kept in
                // datos_totalventas, because datos is cleared after each run.
                nota += separador();
                nota+="Total de reparto: " + Herramientas.StringFormatterNumber(calcularTotalVentas(datos_totalventas))+ "\n";

    }
       return nota ;
    }
    /**
     * Splits the payment methods by numeric ID into a fixed block (below 100) and a custom block
     * (100 and above). Each block prints only when it has at least one method, with amounts
     * formatted as money.
     */
    private String resumenMetodoPago(){
        String nota = "";
        String aux2 = "";
        String fijos="";
        for(int i=0;i<arrayMetodosPago.size();i++) {

            if(Herramientas.StringParseToDouble(arrayMetodosPago.get(i).getMetodo_Pago())<100){
                fijos += arrayMetodosPago.get(i).getMetodo_Pago_Nombre() + ": " + Herramientas.StringFormatterMoney(arrayMetodosPago.get(i).getImporte())+ "\n";
            }

        }
        if(!fijos.isEmpty()){
            // The "\n" sits inside the tagged text, so the heading line ends right after its "[C]"
            // tag and the method lines follow without a tag.
            nota += centrarTexto("Metodos Fijos\n");
            nota+=fijos +"\n";
        }
            for (int i = 0; i < arrayMetodosPago.size(); i++) {
            if(Herramientas.StringParseToDouble(arrayMetodosPago.get(i).getMetodo_Pago())>=100){
                aux2 += arrayMetodosPago.get(i).getMetodo_Pago_Nombre() + ": " + Herramientas.StringFormatterMoney(arrayMetodosPago.get(i).getImporte())+"\n";
            }
            }
        if(!aux2.isEmpty()){
            nota += centrarTexto("Metodos Personalizados\n");
            nota += aux2+"\n";
        }


       return nota ;
    }
    /**
     * Lists every deduction from the sales total, but computes the remaining cash from cash items
     * only, then compares it with the delivered cash. Card, document, platform and custom amounts
     * are printed as deductions but do not change efectivorestante.
     */
    private String Interpretacion() {
        double vtotal = 0;
        //TOTALREPARTOS
        for (int i = 0; i<repartoimporte.size(); i++){
            // Only rows whose Interno is not 1 count as platform deliveries. Example: rows of 200
            // (Interno 0) and 150 (Interno 1) give 200.
            if(repartoimporte.get(i).getInterno() != 1 ){
                vtotal += repartoimporte.get(i).getImporte();
            }
        }
        totalfond = 0;
        //TOTALFONDOS
        for(int i=0;i<fondos.size();i++){
            totalfond += fondos.get(i).getImporte();
        }
        double creditos = 0;
        //TODAS LAS VENTAS A CREDTIO
        for (int i = 0; i < ticketscredito.size(); i++){
            creditos += ticketscredito.get(i).getImporte();
        }
        double propinascredito = ventasresumen.getPropinascredito();
        double propinas = ventasresumen.getPropinasdebito() + propinascredito;
        //TODOS LOS PAGOS CON TARJETA
        double ventatarjeta = ventasresumen.getVentasdebito() + ventasresumen.getAbonodebito() + ventasresumen.getVentascredito() + ventasresumen.getAbonocredito();
        double ventastrans = ventasresumen.getVentastrans();
        double abonostrans = ventasresumen.getAbonotrans();
        double ventascheques = ventasresumen.getVentascheques();
        double abonoscheques = ventasresumen.getAbonocheque();
        double ventasotros = ventasresumen.getVentasotros();
        double cuentascobrar = ventasresumen.getCuentascobrar();
        double abonootros = ventasresumen.getAbonootro();
        //EFECTIVO
        double efectivo = ventasresumen.getVentasefectivo();
        double abonoefectivo = ventasresumen.getAbonoefectivo();
        double retiros = ventasresumen.getRetiro();
        double gastos = ventasresumen.getGastos();
        double devoluciones = ventasresumen.getDevoluciones();
        //EFECTIVO ENTREGADO
        double efectivoentregado = ventasresumen.getEfectivoentregado();

        //DOCUEMNTOS
        double documentos = ventastrans + abonostrans + ventascheques + abonoscheques + ventasotros + cuentascobrar + abonootros+creditos;

        //TOTAL DE VENTAS
        double contado = 0;
        //OBTENER TODAS LAS VENTAS A CONTADO
        for(int i = 0; i <ticketscontado.size(); i++){
            contado += ticketscontado.get(i).getImporte();
        }
        //VENTAS REPARTO
        double vrepartos = 0;
        for(int i = 0; i < ticketsdeliver.size();i++){
            if(Integer.parseInt(ticketsdeliver.get(i).getLiquidada()) != 3){//Si no se cancelo, entonces se suma: !=3 es cancelado
                vrepartos += ticketsdeliver.get(i).getImporte();
            }
        }
        //TOTAL DE VENTAS
        double descuento = descuentostotal.getDescuento();
        double vtotales = contado + creditos + vrepartos;
        // totalfond is recomputed from the fund rows before printing, and the initial fund is
        // added to it only after the "Ingreso de fondos" line, so that line shows the added funds
        // alone.
        totalfond = 0;
        for(int i=0;i<fondos.size();i++){
            totalfond += fondos.get(i).getImporte();
        }
        String nota = "Total de ventas: \n" + Herramientas.StringFormatterNumber(vtotales) + "\n";

        if (ventasresumen.getFondo() > 0){
            nota += "Fondos Inicial: \n";
            nota += Herramientas.StringFormatterNumber(ventasresumen.getFondo()) + "\n";
        }
        if(totalfond >0){
            nota += "Ingreso de fondos: \n";
            nota += Herramientas.StringFormatterNumber(totalfond) + "\n";
        }
        totalfond += ventasresumen.getFondo();
        if (propinas > 0){
            nota += "Total propinas: \n-";
            nota += Herramientas.StringFormatterNumber(propinas) + "\n";
        }
        if(retiros > 0) {
            nota += "Retiros: \n-";
            nota += Herramientas.StringFormatterNumber(retiros) + "\n";
        }
        if(gastos > 0){
            nota += "Gastos: \n-";
            nota += Herramientas.StringFormatterNumber(gastos) + "\n";
        }if(vtotal > 0) {
            nota += "Repartos plataformas: \n-";
            nota += Herramientas.StringFormatterNumber(vtotal) + "\n";
        }if(creditos > 0) {
            nota += "Ventas a credito: \n-";
            nota += Herramientas.StringFormatterNumber(creditos) + "\n";
        }
        if(ventatarjeta > 0){
            nota += "Total en tarjetas: \n-";
            nota += Herramientas.StringFormatterNumber(ventatarjeta) + "\n";
        }
        if(documentos > 0){
            nota += "Total en documentos: \n-";
            nota += Herramientas.StringFormatterNumber(documentos) + "\n";
        }
        if(descuento > 0){
            nota += "Descuentos: \n-" + Herramientas.StringFormatterNumber(descuento) + "\n";
        }
        // IDs are parsed as numbers, so "100" and "150" count as custom methods while "3" does
        // not.
        double sumaMetodosPagoPersonalizados = 0;
        for(int i=0;i<arrayMetodosPago.size();i++){
            if(Herramientas.StringParseToDouble(arrayMetodosPago.get(i).getMetodo_Pago())>=100){// ID >= 100 son metodos personalizados
                sumaMetodosPagoPersonalizados+=arrayMetodosPago.get(i).getImporte();
            }
        }
        if(sumaMetodosPagoPersonalizados>0){
            nota+= "Metodos de Pago Personalizados: \n-" +Herramientas.StringFormatterNumber(sumaMetodosPagoPersonalizados)+"\n";
        }

        // This matches ticketResumen's formula, because totalfond already includes the initial
        // fund. Example: 700 in funds, 1000 cash sales, 100 cash abonos, minus 300 retiros, 50
        // gastos and 80 tips gives 1370.
        double efectivorestante = totalfond + efectivo + abonoefectivo - retiros - gastos - devoluciones - propinas ;
        nota += "Efectivo restante en caja: \n";
        nota += Herramientas.StringFormatterNumber(efectivorestante) + "\n";
        nota += "Efectivo Entregado: \n";
        nota += Herramientas.StringFormatterNumber(efectivoentregado) + "\n";
        nota += "Diferencia de efectivo en caja: \n";
        // A positive difference means more cash was delivered than computed. Example: 1400
        // delivered against 1370 remaining prints 30.
        nota += Herramientas.StringFormatterNumber(efectivoentregado-efectivorestante) + "\n";
        Log.d("Interpretacion: ",nota);

       return nota;
    }

    /**
     * Only prefixes the "[C]" tag and leaves the text unchanged. A line break inside the text ends
     * the tagged line early.
     */
    private String centrarTexto(String texto) {
        return "[C]" + texto;
    }
    /**
     * The short separator goes with the narrow layout and the long one with the wide layout, so
     * both follow auxformatoticket like generarticketventa does.
     */
    private String separador(){
        if(!auxformatoticket){
            return "[C]-----------------------------\n";
        }else{
            return "[C]------------------------------------------------\n";

        }

    }




}
