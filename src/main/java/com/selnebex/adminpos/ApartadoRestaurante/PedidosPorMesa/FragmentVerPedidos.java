/*
 * Shows the open order of one restaurant table, split by person, with the amount to pay. Selecting
 * a table through obtenerMesa, or a swipe refresh, starts a chain of POST requests. ObtenerComanda
 * fetches the order header and turn, ObtenerMaximoPersonas fetches how many persons the order has,
 * and ObtenerPedidoPersonasRecursivo fetches each person's items one request at a time, appending
 * them to the list the adapter displays. The running total and the header values live in fields
 * shared by every step, and generacionCarga lets only the latest chain change them. A print button
 * sends a turn ticket for delivery orders.
 */
package com.selnebex.adminpos.ApartadoRestaurante.PedidosPorMesa;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Adaptador_CuentasPersonas;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.CarritoComandas;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.CuentasPersonas;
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

public class FragmentVerPedidos extends Fragment implements Adaptador_CuentasPersonas.cuentasPersonasListener {
    private Adaptador_CuentasPersonas adaptador;
    private Activity actividad;
    private SwipeRefreshLayout refresh;
    /**
     * Backing list of the adapter. It is final and changed in place, so the adapter keeps the same
     * reference, and every change is followed by notifyDataSetChanged.
     */
    private final ArrayList<CuentasPersonas> persona = new ArrayList<>();
    private TextView texto, textomesero, tvtotal;
    /**
     * Number of persons the server reports for the current comanda; the person loop requests
     * persons 1 through this value.
     */
    int personas = 0;
    private TextView turno;
    private LinearLayout imprimir;
    /**
     * total adds up item amounts across all persons of one load and is reset by each
     * ObtenerComanda; totalmostrar is the figure shown, which is total plus any service charge.
     */
    private double totalmostrar = 0., total = 0., auxCantidad = 0.;
    /**
     * Header values of the current comanda, cleared at each comanda response and then filled from
     * the last element of the Imprimir array.
     */
    private String idmesa = "", comandaWebService = "", auxDescripcion = "", auxObservaciones = "", comandaFecha = "", Descripcion = "", CobroServicio = "", DescripcionServicio = "", PorcentajeServicio = "";
    private ArrayList<CarritoComandas> auxiliar;
    /**
     * comandaTurno is the delivery turn, 0 when there is none; contadorTotalPersonas is the
     * 1-based person currently being requested.
     */
    private int comandaTurno = 0, contadorTotalPersonas = 0;
    // Identifies the current load. Responses from an earlier load are ignored.
    private int generacionCarga = 0;
    /**
     * Read from preferences in onCreateView. The print button and turn label show only when this
     * is true and the comanda has a non-zero turn.
     */
    private boolean TurnoDeliver = false;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ver_pedidos_monitor_mesas, container, false);
        actividad = getActivity();
        imprimir = view.findViewById(R.id.imprimir);
        turno = view.findViewById(R.id.turno);
        texto = view.findViewById(R.id.textomesa);
        textomesero = view.findViewById(R.id.textomesero);
        refresh = view.findViewById(R.id.refrescar);
        RecyclerView recycler = view.findViewById(R.id.pedidos);
        tvtotal = view.findViewById(R.id.textTotal);

        SharedPreferences prefs_aux = actividad.getSharedPreferences("usuarioPreferencias", Activity.MODE_PRIVATE);
        TurnoDeliver = prefs_aux.getBoolean("TurnoDeliver", false);
        recycler.setLayoutManager(new GridLayoutManager(actividad, 1));
        recycler.setAdapter(adaptador = new Adaptador_CuentasPersonas(actividad, persona, FragmentVerPedidos.this));

        // A refresh reloads the whole chain for the selected table; with no table there is nothing
        // to request, so the spinner stops at once.
        refresh.setOnRefreshListener(() -> {
            if (!idmesa.isEmpty()) {
                persona.clear();
                ObtenerComanda();
            } else {
                refresh.setRefreshing(false);
                Toast.makeText(actividad, "Debe tener una mesa seleccionada", Toast.LENGTH_SHORT).show();
            }
        });

        imprimir.setOnClickListener(v -> {
            // Printing needs both a turn and a date from the last comanda response.
            if (comandaTurno > 0 && !comandaFecha.isEmpty()) {
                PrinterDriverSingleton.getInstance(actividad).printTicket(ImprimirTurno(comandaTurno, comandaFecha, Descripcion), actividad, false, false, true, true);
            }
        });

        // Fields outlive the view, so a view recreated after a load gets the button state from the
        // last comanda; on first creation comandaTurno is 0 and both stay hidden.
        if (comandaTurno != 0 && TurnoDeliver) {
            imprimir.setVisibility(View.VISIBLE);
            turno.setVisibility(View.VISIBLE);
        } else {
            imprimir.setVisibility(View.GONE);
            turno.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Builds the turn ticket as formatting markup for the printer driver ([C] line prefixes, <u>,
     * <font>). The turn is zero-padded to three digits, so turn 7 prints as 007.
     */
    private String ImprimirTurno(int Turno, String fecha, String descripcion) {
        String resultado = "[C]=========================\n[C]ORDEN\n[C]<u><font size='big-4'>" + String.format(Locale.US, "%03d", Turno) + "</font></u>\n[C]=========================";
        resultado += "\n\n[C]<u>Fecha</u>\n";
        resultado += "[C]" + fecha;
        resultado += "\n\n[C]<u>Reparto - Cliente</u>\n";
        resultado += "[C]" + descripcion;
        resultado += "\n\n[C]¡Gracias por su preferencia!\n";
        return resultado;
    }

    /**
     * nombre must hold at least two lines, the table name and then the waiter line; with no
     * newline, aux[1] throws. It writes to the views, so it must run after onCreateView.
     */
    public void obtenerMesa(String idMesa, String nombre) {
        idmesa = idMesa;
        String[] aux = nombre.split("\n");
        texto.setText(aux[0]);
        textomesero.setText(aux[1].replace("Mesero:", "").trim());
        refresh.setRefreshing(true);
        // The list is emptied before the request, so it stays empty while loading; each person's
        // response appends again.
        persona.clear();
        ObtenerComanda();
    }

    public void ObtenerComanda() {
        total = 0.;
        // Each load takes a new generation number. Responses that arrive after a newer load has
        // started are dropped, so a slow reply for a previous table cannot append persons or
        // overwrite the header.
        final int generacion = ++generacionCarga;
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.servidor-pos.example/wbs/ObtenerComandaVoley.php", response -> {
            if (generacion != generacionCarga) return;
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A table with no open comanda comes as "Imprimir": null, read as an empty list.
                JSONArray jsonArray = jsonObject.isNull("Imprimir") ? new JSONArray() : jsonObject.getJSONArray("Imprimir");
                JSONObject jsonDatos;
                // Header values are cleared first, so an empty Imprimir array leaves nothing from
                // the previous table.
                comandaWebService = "";
                comandaFecha = "";
                comandaTurno = 0;
                Descripcion = "";
                CobroServicio = "";
                DescripcionServicio = "";
                PorcentajeServicio = "";
                // With several elements each one overwrites the fields, so the last element wins.
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonDatos = jsonArray.getJSONObject(i);
                    comandaWebService = jsonDatos.getString("Comanda");
                    // The text is cut at its first dot: a time like hh:mm:ss.000000 keeps only the
                    // part before the fractional seconds.
                    comandaFecha = jsonDatos.getJSONObject("Fecha").optString("date").split("\\.")[0];
                    comandaTurno = jsonDatos.optInt("TurnoDeliver", 0);
                    Descripcion = jsonDatos.optString("Descripcion");
                    CobroServicio = jsonDatos.optString("CobroServicio");
                    DescripcionServicio = jsonDatos.optString("DescripcionServicio");
                    PorcentajeServicio = jsonDatos.optString("PorcentajeServicio");
                }

                if (comandaTurno != 0 && TurnoDeliver) {
                    imprimir.setVisibility(View.VISIBLE);
                    turno.setVisibility(View.VISIBLE);
                } else {
                    imprimir.setVisibility(View.GONE);
                    turno.setVisibility(View.GONE);
                }

                // The label is set even while hidden, so it is ready if the button is shown.
                turno.setText("Turno: " + String.format(Locale.US, "%03d", comandaTurno));
                // An empty comanda number means the table has no open order, so the chain stops
                // here with a zero total.
                if (!comandaWebService.isEmpty()) {
                    ObtenerMaximoPersonas();
                } else {
                    adaptador.notifyDataSetChanged();
                    refresh.setRefreshing(false);
                    tvtotal.setText("Total a pagar: 0.00");
                    Toast.makeText(actividad, "Hubo un error al recibir el comanda", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            if (generacion != generacionCarga) return;
            adaptador.notifyDataSetChanged();
            refresh.setRefreshing(false);
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, " + String.valueOf(error));
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("basedatos", Admin_Menu.basedatos_aux);
                parametros.put("mesa", idmesa);
                return parametros;
            }
        };
        VolleySingleton.getInstance(actividad).addToRequestQueue(request);
    }

    public void ObtenerMaximoPersonas() {
        // Reuses the generation of the ObtenerComanda that started this chain instead of taking a
        // new one.
        final int generacion = generacionCarga;
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.servidor-pos.example/wbs/MaximoPersonasVoley.php", response -> {
            if (generacion != generacionCarga) return;
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("Persona");
                JSONObject jsonDatos;
                // The person count is the Mensaje of the last array element.
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonDatos = jsonArray.getJSONObject(i);
                    personas = jsonDatos.getInt("Mensaje");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // This runs even after a JSON error, so the chain continues with whatever value
            // personas already holds.
            iniciandoPeticionRecursiva();
        }, error -> {
            if (generacion != generacionCarga) return;
            adaptador.notifyDataSetChanged();
            refresh.setRefreshing(false);
            tvtotal.setText("Total a pagar: 0.00");
            Toast.makeText(actividad, "Ocurrio un error en la conexion, compruebe su conexion a internet", Toast.LENGTH_SHORT).show();
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, " + String.valueOf(error));
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("comanda", comandaWebService);
                return parametros;
            }
        };
        VolleySingleton.getInstance(actividad).addToRequestQueue(request);
    }

    public void iniciandoPeticionRecursiva() {
        // Persons are numbered from 1; zero persons means the comanda exists but has no items yet.
        if (personas > 0) {
            contadorTotalPersonas = 1;
            ObtenerPedidoPersonasRecursivo();
        } else {
            adaptador.notifyDataSetChanged();
            refresh.setRefreshing(false);
            tvtotal.setText("Total a pagar: 0.00");
            Toast.makeText(actividad, "Aun no han hecho un pedido en esta mesa", Toast.LENGTH_SHORT).show();
        }
    }

    public void ObtenerPedidoPersonasRecursivo() {
        final int generacion = generacionCarga;
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.servidor-pos.example/wbs/PedidosPersonasVoley.php", response -> {
            if (generacion != generacionCarga) return;
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("Persona");
                JSONObject jsonDatos;

                // A new list for each person, because the previous list was handed to the previous
                // CuentasPersonas.
                auxiliar = new ArrayList<>();
                Double total2 = 0., importeNegativo = 0., totalnegativo = 0.;
                int numProductoNegativo = 0;


                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonDatos = jsonArray.getJSONObject(i);
                    auxCantidad = jsonDatos.getDouble("Cantidad");
                    auxDescripcion = jsonDatos.getString("Descripcion");

                    // An item with a positive Precio adds its Importe to both the load total and
                    // this person's subtotal. An item with a Precio of zero or below is counted,
                    // and only the last such Precio is kept, negated into totalnegativo.
                    if (Double.parseDouble(String.valueOf(jsonDatos.getDouble("Precio"))) > 0) {
                        total += jsonDatos.getDouble("Importe");
                        total2 += jsonDatos.getDouble("Importe");
                    } else {
                        numProductoNegativo++;
                        importeNegativo = jsonDatos.getDouble("Precio");
                        totalnegativo = Double.parseDouble(String.valueOf(jsonDatos.getDouble("Precio"))) * -1;
                    }
                    auxObservaciones = jsonDatos.getString("Observaciones");
                    auxiliar.add(new CarritoComandas(auxDescripcion, 0, 0., auxCantidad, "", auxObservaciones, 0));
                }

                // Adds the negated last non-positive Precio once to the load total. Example: one
                // item with Importe 100 and one with Precio -20 give total2 100 and totalnegativo
                // 20, and total grows by 120.
                if (numProductoNegativo > 0)
                    total += importeNegativo * -1;
                for (int j = 0; j < auxiliar.size(); j++) {
                    // Every item of the person carries the same person total, total2 +
                    // totalnegativo, which is 120 in the example above.
                    auxiliar.get(j).setTotal(total2 + totalnegativo);
                }
                // The shown total follows the running load total after each person.
                totalmostrar = total;
                persona.add(new CuentasPersonas(contadorTotalPersonas, auxiliar));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The counter advances even when this person's JSON failed, so that person is skipped
            // and the chain still ends.
            contadorTotalPersonas++;
            // After the last person the chain stops: with personas = 3, requests go for persons 1,
            // 2 and 3, and the increment to 4 ends it.
            if (contadorTotalPersonas > personas) {
                if (CobroServicio.equals("1")) {
                    // The percentage applies to the total of all persons: "10" on 500 gives 50.
                    // A PorcentajeServicio that is not a number counts as 0.
                    Double totalServicio = (Herramientas.StringParseToDouble(PorcentajeServicio) / 100) * total;
                    auxiliar = new ArrayList<>();
                    auxiliar.add(new CarritoComandas(DescripcionServicio, 0, 0., 1., "", "", 0));
                    auxiliar.get(0).setTotal(totalServicio);
                    // The service charge appears as an extra entry numbered 0 at the top, with
                    // quantity 1. It is added to the shown total but not to total.
                    persona.add(0, new CuentasPersonas(0, auxiliar));//Agrega a la primera posicion
                    totalmostrar += totalServicio;
                }

                tvtotal.setText("Total a pagar: $" + Herramientas.StringFormatterMoney(totalmostrar));
                refresh.setRefreshing(false);

                if (persona.isEmpty())
                    Toast.makeText(actividad, "Aun no han hecho un pedido en esta mesa", Toast.LENGTH_SHORT).show();
            } else
                ObtenerPedidoPersonasRecursivo();
            // Runs after every response, so the list grows one person at a time.
            adaptador.notifyDataSetChanged();
        }, error -> {
            if (generacion != generacionCarga) return;
            adaptador.notifyDataSetChanged();
            refresh.setRefreshing(false);
            tvtotal.setText("Total a pagar: 0.00");
            Toast.makeText(actividad, "Ocurrio un error en la conexion, compruebe su conexion a internet", Toast.LENGTH_SHORT).show();
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, " + String.valueOf(error));
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("comanda", comandaWebService);
                // contadorTotalPersonas changes only in the response handler, before the next
                // request is queued, so each request carries the person it was made for.
                parametros.put("persona", String.valueOf(contadorTotalPersonas));
                return parametros;
            }
        };
        VolleySingleton.getInstance(actividad).addToRequestQueue(request);
    }

    @Override
    public void productosClick(int posicion, View view) {
    }
}
