/*
 * Shows a dialog with a table's open order. It reads the table and waiter from the label passed
 * in, posts the table id to a backend, and groups the returned items by person into the list the
 * adapter displays, with a grand total. The response handler also stores the order's date,
 * delivery turn and service-charge settings in fields, which the print button and the turn label
 * then read. The request is asynchronous, so these fields hold their defaults until it returns.
 * When a service charge is enabled, it is added as a first group numbered 0.
 */
package com.selnebex.adminpos.ApartadoRestaurante.CobrarCuenta;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Adaptador_CuentasPersonas;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.CarritoComandas;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.CuentasPersonas;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.Herramientas;
import com.selnebex.adminpos.Utils.PrinterDriverSingleton;
import com.selnebex.adminpos.Utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogMonitorMesas extends AppCompatDialogFragment implements Adaptador_CuentasPersonas.cuentasPersonasListener {
    /**
     * Backing list shared with the adapter; the response handler clears and refills it, then calls
     * notifyDataSetChanged so the grid redraws.
     */
    private final ArrayList<CuentasPersonas> persona = new ArrayList<>();
    private String idmesa = "", nombreMesa = "", comandaFecha = "", Descripcion= "", CobroServicio="", DescripcionServicio="", PorcentajeServicio ="" ;
    /**
     * Delivery turn of the last order in the response; 0 means none, and a positive value switches
     * the icon to delivery and allows printing.
     */
    private int comandaTurno =0;
    /**
     * Read from the user preferences; printing and the turn label appear only when this is true
     * and the turn is non-zero.
     */
    private boolean TurnoDeliver= false;
    private TextView tvtotal;
    private Activity activity;
    private Adaptador_CuentasPersonas adaptador;
    private TextView turno;
    private ImageView imagen;
    private LinearLayout imprimir;

    public DialogMonitorMesas() {
    }

    /**
     * idmesa is sent to the backend as the table key; nombreMesa is the display text that
     * onCreateDialog splits on a newline.
     */
    public DialogMonitorMesas(String idmesa, String nombreMesa) {
        this.idmesa = idmesa;
        this.nombreMesa = nombreMesa;
    }

    /**
     * Taps on items in the list are ignored.
     */
    @Override
    public void productosClick(int position, View v) {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View v = activity.getLayoutInflater().inflate(R.layout.dialog_ver_pedidos_monitor_mesas, null);

        SharedPreferences prefs = activity.getSharedPreferences("usuarioPreferencias",
                Context.MODE_PRIVATE);
        TurnoDeliver = prefs.getBoolean("TurnoDeliver",false);

        builder.setView(v);
        builder.setTitle("");
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView textoMesa = v.findViewById(R.id.textomesa);
        TextView textoMesero = v.findViewById(R.id.textomesero);
        RecyclerView pedidos = v.findViewById(R.id.pedidos);
        tvtotal = v.findViewById(R.id.textTotal);
        turno = v.findViewById(R.id.turno);
        imagen = v.findViewById(R.id.imagen);
        imprimir = v.findViewById(R.id.imprimir);
        Button aceptar = v.findViewById(R.id.aceptar);
        LinearLayout llmesero = v.findViewById(R.id.LLMesero);

        aceptar.setOnClickListener(view -> getDialog().dismiss());

        pedidos.setLayoutManager(new GridLayoutManager(activity, 1));
        pedidos.setAdapter(adaptador = new Adaptador_CuentasPersonas(activity, persona, this));

        // The label is expected as the table name, a newline, then a waiter line. With a second
        // line "Mesero: X" the waiter view shows "X"; with a single line the waiter row is hidden.
        String textoCompleto = nombreMesa;
        String[] partes = textoCompleto.split("\n");
        if (partes.length >= 2) {
            textoMesa.setText(partes[0]);
            textoMesero.setText(partes[1].replace("Mesero:", "").trim());
        } else {
            textoMesa.setText(textoCompleto);
            textoMesero.setText("Sin Mesero");
            llmesero.setVisibility(View.GONE);
        }

        // Starts the asynchronous load; the response arrives later on the main thread, after this
        // method has already returned the dialog.
        ObtenerComanda();
        imprimir.setOnClickListener(view -> {
            // Printing needs both a positive turn and a date, which exist only after a response
            // that contained at least one order.
            if (comandaTurno>0&&!comandaFecha.isEmpty())
            PrinterDriverSingleton.getInstance(activity).printTicket(ImprimirTurno(comandaTurno, comandaFecha, Descripcion), activity, false, false, true, true);
        });

        // This runs before the response arrives, so it sees the default turn and hides both views;
        // the response handler repeats the check with the loaded turn.
        if (comandaTurno!=0 && TurnoDeliver){
            imprimir.setVisibility(View.VISIBLE);
            turno.setVisibility(View.VISIBLE);
        }else{
            imprimir.setVisibility(View.GONE);
            turno.setVisibility(View.GONE);

        }

        return dialog;
    }

    /**
     * Builds the ticket text as printer markup: [C] centres each line, <u> underlines, and the
     * font tag enlarges the turn number, which is zero-padded to three digits (7 becomes 007). The
     * date and the delivery description follow under their own headings.
     */
    private String ImprimirTurno(int turno, String fecha, String reparto) {
        String formatoCentrado = "[C]";
        String formatoSubrayado = "<u>";
        String formatoSubrayadoFin = "</u>";
        String formatoFuenteTamano = "<font size='big-4'>";
        String formatoFuenteTamanoFin = "</font>";
        String texto = "";

        texto = texto + formatoCentrado + "=========================\n"
                + formatoCentrado + "ORDEN\n"
                + formatoCentrado + formatoSubrayado + formatoFuenteTamano + String.format(Locale.US, "%03d", turno) + formatoFuenteTamanoFin + formatoSubrayadoFin + "\n";
        texto = texto + formatoCentrado + "=========================\n\n";

        texto = texto + formatoCentrado + "<u>Fecha</u>\n";
        texto = texto + formatoCentrado + fecha + "\n\n";

        texto = texto + formatoCentrado + "<u>Reparto - Cliente</u>\n";
        texto = texto + formatoCentrado + reparto + "\n\n";

        texto = texto + formatoCentrado + "¡Gracias por su preferencia!\n";

        return texto;
    }

    private void ObtenerComanda() {
        // Emptying the list first keeps a load from appending to earlier results.
        persona.clear();
        String url = "https://www.restaurant-backend.example/wbs/ObtenerComandaCompleta.php";
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            try {
                JSONObject jsonObject_datos = new JSONObject(response);
                JSONArray jsonarray_comandas = jsonObject_datos.getJSONArray("Comanda");


                // Each order overwrites the same fields, so with several orders the last one's
                // values win; with none, the fields keep their previous values.
                for (int i = 0; i < jsonarray_comandas.length(); i++) {
                    JSONObject obj = jsonarray_comandas.getJSONObject(i);
                    JSONObject fechaObj = obj.getJSONObject("Fecha");
                    String fechaCompleta = fechaObj.optString("date");
                    // Keeps only the text before the first dot of the date value.
                    comandaFecha = fechaCompleta.split("\\.")[0];
                    comandaTurno = obj.optInt("TurnoDeliver",0);
                    Descripcion = obj.optString("Descripcion");
                    CobroServicio = obj.optString("CobroServicio");
                    DescripcionServicio = obj.optString("DescripcionServicio");
                    PorcentajeServicio = obj.optString("PorcentajeServicio");


                }
                if (comandaTurno>0){
                    imagen.setBackgroundResource(R.drawable.entrega);
                }else{
                    imagen.setBackgroundResource(R.drawable.mesa);
                }

                if (comandaTurno!=0 && TurnoDeliver){
                    imprimir.setVisibility(View.VISIBLE);
                    turno.setVisibility(View.VISIBLE);
                }else{
                    imprimir.setVisibility(View.GONE);
                    turno.setVisibility(View.GONE);
                }

                // Formatted even when the label stays hidden; turn 12 shows "Turno: 012".
                String turnoFormateado = String.format(Locale.US, "%03d", comandaTurno);
                turno.setText("Turno: " + turnoFormateado);
                JSONArray jsonArray_personas = new JSONObject(response).getJSONArray("Personas");
                ArrayList<CarritoComandas> comandas = new ArrayList<>();

                // -1 marks that no person group has started yet. Rows are grouped by runs:
                // consecutive rows with the same Persona form one group, and a number that
                // reappears after a different one starts a new group.
                int personaActual = -1;
                double totalPersona = 0;
                double totalCuenta = 0;

                for (int i = 0; i < jsonArray_personas.length(); i++) {
                    JSONObject comandaObj = jsonArray_personas.getJSONObject(i);
                    double importe = comandaObj.getDouble("Importe");
                    int persona2 = comandaObj.getInt("Persona");

                    totalCuenta += importe;

                    // Detectar cambio de persona
                    if (personaActual != -1 && persona2 != personaActual) {
                        // Cerrar grupo anterior
                        // Actualizar totales en cada comanda
                        for (int j = 0; j < comandas.size(); j++) {
                            // Every item of the closing group carries the group's sum, not its own
                            // amount. Example: rows (person 1, 50), (1, 30), (2, 20). At the third
                            // row both person-1 items get 80, the group is stored and the sum
                            // restarts at 0.
                            comandas.get(j).setTotal(totalPersona);
                        }
                        // A copy is stored because comandas is cleared and reused for the next
                        // group.
                        persona.add(new CuentasPersonas(personaActual, new ArrayList<>(comandas)));
                        comandas.clear();
                        totalPersona = 0;
                    }

                    // Acumular en persona actual
                    totalPersona += importe;

                    // Only the description, quantity and notes come from the row; the other
                    // constructor values are fixed, and the total is set when the group closes.
                    comandas.add(new CarritoComandas(
                            comandaObj.getString("Descripcion"),
                            0,
                            0,
                            comandaObj.getDouble("Cantidad"),
                            "",
                            comandaObj.getString("Observaciones"),
                            0
                    ));

                    personaActual = persona2;
                }

                // Agregar última persona
                if (!comandas.isEmpty()) {
                    // The loop never closes the last run, so it is stored here; in the example
                    // above, person 2 is stored with 20 and the account total is 100.
                    for (int j = 0; j < comandas.size(); j++) {
                        comandas.get(j).setTotal(totalPersona);
                    }
                    persona.add(new CuentasPersonas(personaActual, new ArrayList<>(comandas)));
                    comandas.clear();
                }
                // Insertar recargo si está activo
                if (CobroServicio.equals("1")) {
                    // The percentage applies to the sum of all rows: with PorcentajeServicio 10
                    // and a total of 100, the charge is 10 and the shown total becomes 110. A
                    // non-numeric percentage throws NumberFormatException, caught below, and the
                    // total text is then left unchanged.
                    double recargo = (Double.parseDouble(PorcentajeServicio) / 100.0) * totalCuenta;
                    ArrayList<CarritoComandas> recargoArr = new ArrayList<>();
                    recargoArr.add(new CarritoComandas(DescripcionServicio, 0, 0, 1.0, "", "", 0));
                    recargoArr.get(0).setTotal(recargo);
                    // Inserted at index 0 with person number 0, so the charge appears first in the
                    // list.
                    persona.add(0, new CuentasPersonas(0, recargoArr));


                    totalCuenta += recargo;
                }

                // Actualizar total mostrado
                tvtotal.setText("Total a pagar: $" + Herramientas.StringFormatterMoney(totalCuenta));
            } catch (
                    JSONException | NumberFormatException e) {
                // After a parse error, groups already added stay in the list and are still shown
                // by the notify below.
                e.printStackTrace();
            }
            adaptador.notifyDataSetChanged();
            DialogUtils.dismissProgressDialog(activity);

        }, error -> {
            // On a network error the list stays empty, since it was cleared before the request.
            DialogUtils.dismissProgressDialog(activity);
            adaptador.notifyDataSetChanged();
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields: the database name from Admin_Menu and the table id given to
                // the constructor.
                Map<String, String> params = new HashMap<>();
                params.put("basedatos", Admin_Menu.basedatos_aux);
                params.put("mesa", idmesa);
                return params;
            }
        };


        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

}
