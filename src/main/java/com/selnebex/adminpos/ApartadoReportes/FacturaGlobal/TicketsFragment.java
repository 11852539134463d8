/*
 * Lists a restaurant's tickets for one payment method, lets the user pick which ones go into a
 * global invoice, and posts the picked set to a billing service. Choosing a payment method in the
 * first spinner reloads the shared ticket list from the server. Tapping a ticket toggles its
 * active flag, and the button label and counter are recomputed from the active tickets after every
 * change. The two filter dialogs receive the current list and hand back a replacement through
 * their listener methods. Pressing the button sends the list with the month, periodicity and
 * payment-form codes, shows the server's answer in a dialog and, on success, asks the registered
 * Refrescar_FG to refresh.
 */
package com.selnebex.adminpos.ApartadoReportes.FacturaGlobal;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.Herramientas;
import com.selnebex.adminpos.Utils.OrientationManager;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for ticket taps, long taps and both filter dialogs, so all of them act
 * on the list field held here.
 */
public class TicketsFragment extends Fragment implements AdaptadorTicketsFacturaGeneral.Listener, AdaptadorTicketsFacturaGeneral.ListenerLong , FiltroDialogo.FiltroDialogo_Listener , FiltroDialogoFechas.FiltroDialogoFechas_Listener{
    private Activity activity;
    private AdaptadorTicketsFacturaGeneral adaptador;
    private Button ButtonFacturar;
    private Spinner SPMeotodosdePago,SPPeriodicidad,SPMes;
    private TextView ContadorTickets;
    /**
     * Shared by the adapter, the totals, the filter dialogs and both requests; each ModeloTicket
     * carries an active flag that marks it for invoicing.
     */
    private ArrayList<ModeloTicket> list = new ArrayList<>();
    private Refrescar_FG listener;
    /**
     * Indexed by the payment spinner's position, parallel to metododepagoDES and formadepago:
     * position i selects the label shown, the code sent when loading tickets, and the code sent as
     * formaPagoSat.
     */
    private final String[] metododepago = new String[]{"11", "15", "14", "12", "13"};
    private final String[] metododepagoDES = new String[]{"Efectivo", "Tarjeta de crédito", "Tarjeta de débito", "Transferencia electrónica", "Cheque"};
    private final String[] meses = new String[]{"Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio", "Julio", "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre"};
    private final String[] periodos = new String[]{"Diario", "Semanal", "Quincenal", "Mensual", "Bimestral"};
    /**
     * Same order as metododepago, so position 1 sends "15" when loading tickets and "04" when
     * invoicing.
     */
    private final String[] formadepago = new String[]{"01", "04", "28", "03", "02"};
    private final Gson gson = new Gson();
    /**
     * Collects verification messages from one invoicing reply; reset to empty before each request
     * so text from an earlier attempt is not repeated.
     */
    private String Errores = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tickets_facturacion_gral, container, false);
        activity = getActivity();
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        ButtonFacturar = view.findViewById(R.id.ButtonFacturar);
        SPMeotodosdePago = view.findViewById(R.id.SPMeotodosdePago);
        SPMes = view.findViewById(R.id.SPMes);
        SPPeriodicidad = view.findViewById(R.id.SPPeriodicidad);
        SwipeRefreshLayout swipeRefresh = view.findViewById(R.id.SwipeRefresh);
        // Pull-to-refresh is turned off; reloading here is driven by the payment spinner.
        swipeRefresh.setEnabled(false);
        ImageButton Filtro = view.findViewById(R.id.filtro);
        ContadorTickets = view.findViewById(R.id.ContadorTickets);
        ContadorTickets.setText("0");
        int columnas = OrientationManager.calculateSpanCount(activity);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, columnas));
        ButtonFacturar.setOnClickListener(v -> {
            FacturarPOST();
        });

        Filtro.setOnClickListener(v -> {
            PopupMenu popupMenu = new PopupMenu(activity, v);
            popupMenu.getMenuInflater().inflate(R.menu.menu_tickets_fragment_filtro, popupMenu.getMenu());

            // Each menu entry opens a dialog over the current list; returning false for other
            // items leaves them unhandled.
            popupMenu.setOnMenuItemClickListener(item -> {
                int ID = item.getItemId();

                if (ID == R.id.F_Fechas) {
                    FiltroDialogoFechas dialog = new FiltroDialogoFechas(list);
                    dialog.setFiltroDialogoFechas_Listener(this);
                    dialog.show(requireActivity().getSupportFragmentManager(), "dialog");
                    return true;
                }
                if (ID == R.id.F_Seleccion) {
                    FiltroDialogo dialog = new FiltroDialogo(list);
                    dialog.setFiltroDialogo_Listener(this);
                    dialog.show(requireActivity().getSupportFragmentManager(), "dialog Agregar Menu");
                    return true;
                }
                return false;
            });
            popupMenu.show();
        });

        // Android also reports the spinner's initial selection once it is laid out, so this runs
        // on start and loads the first method's tickets without a tap.
        SPMeotodosdePago.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The dialog opened here is closed by either callback of the load request.
                DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
                Obtener_Tickets_Metodos_FG();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The adapter must exist before ActualizarLista runs at the end of this method, since that
        // method notifies it.
        recyclerView.setAdapter(adaptador = new AdaptadorTicketsFacturaGeneral(list, activity, this, this));

        ArrayAdapter<String> MetodoporDias = new ArrayAdapter<>(activity, R.layout.spinner_pais_estado_ciudad, metododepagoDES);
        SPMeotodosdePago.setAdapter(MetodoporDias);

        ArrayAdapter<String> Periodicidad = new ArrayAdapter<>(activity, R.layout.spinner_pais_estado_ciudad, periodos);
        SPPeriodicidad.setAdapter(Periodicidad);

        ArrayAdapter<String> Meses = new ArrayAdapter<>(activity, R.layout.spinner_pais_estado_ciudad, meses);
        SPMes.setAdapter(Meses);
        // obtenerMesActual returns Calendar's zero-based month, which matches the index in meses:
        // March gives 2, showing "Marzo".
        SPMes.setSelection(obtenerMesActual());

        ActualizarLista();

        return view;
    }

    @Override
    public void Click(int position, View view) {
        // Toggles only the flag; the totals on the button and counter are recomputed from the
        // whole list right after.
        list.get(position).setActivo(!list.get(position).isActivo());
        ActualizarLista();
    }

    /**
     * Called after every change to the list or a flag, keeping adapter, button label and counter
     * in step. Example: active tickets of 100.0 and 50.5 plus an inactive one of 20.0 give a label
     * built from 150.5 and a count of 2.
     */
    private void ActualizarLista() {
        adaptador.notifyDataSetChanged();
        ButtonFacturar.setText(Herramientas.StringFormatterMoney(CalcularImporte()));
        ContadorTickets.setText(String.valueOf(CantidadTicketActivos()));
    }

    /**
     * Sums getImporte over active tickets only; an empty list or one with none active gives 0.0.
     */
    private double CalcularImporte() {
        double Importe = 0.0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isActivo()) {
                Importe += list.get(i).getImporte();
            }
        }
        return Importe;
    }

    private int CantidadTicketActivos() {
        int CantidadTicket = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isActivo()) {
                CantidadTicket += 1;
            }
        }
        return CantidadTicket;
    }

    /**
     * Replaces the list with the tickets for the selected payment method. Clearing first and
     * refreshing shows an empty grid and zero totals while the request runs.
     */
    public void Obtener_Tickets_Metodos_FG() {
        list.clear();
        ActualizarLista();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://www.pos-service.example/wbs/Obtener_Tickets_Metodos_FG.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject Respuesta = new JSONObject(response);
                            JSONArray Tickets = Respuesta.getJSONArray("Tickets");
                            for (int i = 0; i < Tickets.length(); i++) {
                                JSONObject A = Tickets.getJSONObject(i);
                                // Keeps the text before the first dot of the nested "date" value,
                                // dropping the fraction of a second: a value ending in
                                // "12:30:45.000000" keeps "12:30:45" with its date part.
                                String FechaCorregida = A.getJSONObject("Fecha").getString("date").split("\\.")[0];
                                // Every loaded ticket starts inactive, so the user must select
                                // tickets before the total is non-zero. Missing numeric fields
                                // fall back to optInt's 0 and optDouble's NaN.
                                list.add(new ModeloTicket(A.optInt("Cuenta"), A.optInt("Folio"), FechaCorregida, A.optDouble("ImporteMetodo"), A.optInt("Metodo_Pago"), false, A.optInt("QRImpreso")));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs even after a parse error, so tickets added before the failing entry
                        // stay visible.
                        ActualizarLista();
                        DialogUtils.dismissProgressDialog(activity);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error only closes the dialog, leaving the list empty from
                // the earlier clear.
                DialogUtils.dismissProgressDialog(activity);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("basedatos", Admin_Menu.basedatos_aux);
                // getParams is called when Volley builds the body, so the code comes from the
                // spinner position at that moment.
                params.put("metododepago", metododepago[SPMeotodosdePago.getSelectedItemPosition()]);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    @Override
    public void aplicarfiltro(ArrayList<ModeloTicket> List) {
        // Replaces the field with the dialog's result; later totals, taps and requests use this
        // list.
        this.list = List;
        ActualizarLista();
    }


    /**
     * Posts the whole list, active and inactive tickets alike, and reports the billing service's
     * answer.
     */
    private void FacturarPOST() {
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        // Comparator.comparingInt needs API level 24; on older devices the list is sent in its
        // current order.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            Collections.sort(list, Comparator.comparingInt(ModeloTicket::getID));
        }
        Errores = "";
        String ArrayListAJsonArrayString = gson.toJson(list);
        // basedatos_aux equal to "0" sends to the endpoint whose name ends in Prueba; any other
        // value uses the other one.
        String URI = Admin_Menu.basedatos_aux.equals("0") ? "https://billing.pos-service.example/FacturaGeneralRestaurantesPrueba.php" : "https://billing.pos-service.example/FacturaGeneralRestaurantes.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URI,
                response -> {
                    try {
                        JSONObject NsxWebService = new JSONObject(response);
                        // A missing or null Estado becomes "", which matches no case, so only the
                        // final dismiss runs.
                        String Estado = NsxWebService.isNull("Estado") ? "" : NsxWebService.getString("Estado");
                        switch (Estado) {
                            case "0": //ERROR
                                String Respuesta1 = "Error " + NsxWebService.getJSONObject("Error").getString("Codigo") + " | " + NsxWebService.getJSONObject("Error").getString("Descripcion");
                                JSONObject errores = NsxWebService.getJSONObject("Error");
                                JSONArray ErrorArray;
                                // Verification details are optional; without them the dialog shows
                                // only the code and description line.
                                if (errores.has("ErroresVerificacion")) {
                                    // VerificationError may arrive as one object or as an array; a
                                    // single object is wrapped so the loop handles both shapes.
                                    if (errores.getJSONObject("ErroresVerificacion").get("VerificationError") instanceof JSONArray) {
                                        ErrorArray = (JSONArray) errores.getJSONObject("ErroresVerificacion").get("VerificationError");
                                    } else {
                                        ErrorArray = new JSONArray().put(errores.getJSONObject("ErroresVerificacion").get("VerificationError"));
                                    }
                                    for (int i = 0; i < ErrorArray.length(); i++) {
                                        JSONObject Erroricojo = ErrorArray.getJSONObject(i);
                                        Errores += "Error " + Erroricojo.getString("Codigo");
                                        Errores += "\n";
                                        Errores += Erroricojo.getString("Descripcion");
                                        Errores += "\n\n";
                                    }
                                }
                                // isAdded guards getActivity, which is null once the fragment has
                                // been detached while the request was running.
                                if (isAdded()) new Dialog_Facturar(Errores, Respuesta1).show(getActivity().getSupportFragmentManager(), "My  Fragment");
                                break;
                            case "3": //ERROR
                                String Respuesta3 = !NsxWebService.isNull("Respuesta") ? NsxWebService.getString("Respuesta") : "";
                                DialogUtils.dismissProgressDialog(activity);
                                if (isAdded()) new Dialog_Facturar(Respuesta3, "Error").show(getActivity().getSupportFragmentManager(), "My  Fragment");
                                break;
                            case "1": //EXITO
                                String Respuesta0 = !NsxWebService.isNull("Respuesta") ? NsxWebService.getString("Respuesta") : "";
                                // The listener must have been set through
                                // setDialogClasificaciones_Listener before a success reply
                                // arrives.
                                listener.refrescar();
                                DialogUtils.dismissProgressDialog(activity);
                                if (isAdded()) new Dialog_Facturar(Respuesta0, "Timbrado").show(getActivity().getSupportFragmentManager(), "My  Fragment");
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after every branch and after a parse failure, so the progress dialog
                    // closes even for unknown Estado values.
                    DialogUtils.dismissProgressDialog(activity);
                }, error -> {
            System.out.println(error);
            DialogUtils.dismissProgressDialog(activity);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Zero-pads the one-based month to two digits: position 2 gives "03", position 10
                // gives "11". With nothing selected the position is -1, the month is 0 and "0" is
                // sent.
                String MES = (SPMes.getSelectedItemPosition() + 1 < 1 || SPMes.getSelectedItemPosition() + 1 > 9) ? String.valueOf(SPMes.getSelectedItemPosition() + 1) : "0" + (SPMes.getSelectedItemPosition() + 1);
                params.put("json_productos", ArrayListAJsonArrayString);
                params.put("basedatos", Admin_Menu.basedatos_aux);
                params.put("Aplicacion", "1");
                params.put("formaPagoSat", formadepago[SPMeotodosdePago.getSelectedItemPosition()]);
                params.put("modo", "3");
                params.put("Mes", MES);
                // Periodicity is sent as "0" plus the one-based position, so "Diario" is "01" and
                // "Bimestral" is "05".
                params.put("Periodicidad", "0" + (SPPeriodicidad.getSelectedItemPosition() + 1));
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Posts the same list and codes as FacturarPOST, without month or periodicity, and reads
     * Resultado from the reply.
     */
    private void preVisualizar() {
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        Errores = "";
        String ArrayListAJsonArrayString = gson.toJson(list);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://billing.pos-service.example/PrevisualizarFacturaGeneral.php",
                response -> {
                    try {
                        JSONObject NsxWebService = new JSONObject(response);
                        Log.e("preVisualizar: ", response.trim());
                        // A missing Resultado becomes "" and falls to the generic "Error" toast.
                        String Resultado = NsxWebService.isNull("Resultado") ? "" : NsxWebService.getString("Resultado");
                        if (Resultado.equals("1")) {
                            String Rta1 = NsxWebService.isNull("PDF") ? "" : NsxWebService.getString("PDF");
                        } else if (Resultado.equals("0")) {
                            Toast.makeText(activity, "No se pudo mostrar la previsualizacion", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, "Error", Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    DialogUtils.dismissProgressDialog(activity);
                }, error -> {
            System.out.println(error);
            DialogUtils.dismissProgressDialog(activity);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("json_productos", ArrayListAJsonArrayString);
                params.put("basedatos", Admin_Menu.basedatos_aux);
                params.put("Aplicacion", "1");
                params.put("formaPagoSat", formadepago[SPMeotodosdePago.getSelectedItemPosition()]);
                params.put("modo", "3");
                return params;
            }
        };
        // Ten-minute timeout, one retry, backoff multiplier 1; Volley adds the timeout times the
        // multiplier before retrying, so the second attempt waits twenty minutes.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                600000,
                1,
                1));
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Registers the object told to refresh after a successful invoice; only one listener is kept.
     */
    public void setDialogClasificaciones_Listener(Refrescar_FG listener ) {
        this.listener = listener;
    }
    public interface Refrescar_FG {
        void refrescar();
    }

    private int obtenerMesActual() {
        Calendar fecha = Calendar.getInstance();
        // Setting the zone before reading makes the month follow Mexico City time, so near
        // midnight at a month's end the selection can differ from the device's local month.
        fecha.setTimeZone(TimeZone.getTimeZone("America/Mexico_City"));
        return fecha.get(Calendar.MONTH);
    }

    @Override
    public void aplicarfiltrofechas(ArrayList<ModeloTicket> List) {
        this.list = List;
        ActualizarLista();
    }

    /**
     * Long taps are accepted from the adapter but do nothing.
     */
    @Override
    public void ClickLong(int position, View view) {
    }
}
