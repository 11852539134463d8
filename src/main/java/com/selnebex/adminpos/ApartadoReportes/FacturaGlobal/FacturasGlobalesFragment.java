/*
 * Shows a single-column list of global invoices loaded from a web service, and lets the user
 * download an invoice's PDF and XML or print the tickets behind it. onCreateView binds the adapter
 * to modeloFacturasGlobales, then starts the invoice request and the company-data request.
 * Choosing print makes ObtenerTicketUltimate fill modeloTickets and start a background thread.
 * That thread builds each ticket's text with GenerarTicketNuevoMetodo, which also reads
 * modeloEmpresa, and waits on the printer driver's status between tickets. detenerHilo interrupts
 * that thread; it is called before a new print job starts and from onDestroy.
 */
package com.selnebex.adminpos.ApartadoReportes.FacturaGlobal;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.ApartadoRestaurante.CobrarCuenta.ModeloEmpresa;
import com.selnebex.adminpos.ApartadoRestaurante.CobrarCuenta.ModeloMetodosPago;
import com.selnebex.adminpos.ApartadoRestaurante.CobrarCuenta.ModeloTicket;
import com.selnebex.adminpos.ApartadoRestaurante.CobrarCuenta.ModeloTicketDetalles;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.DownloadManagerSingleton;
import com.selnebex.adminpos.Utils.PrinterDriverSingleton;
import com.selnebex.adminpos.Utils.VolleySingleton;

import java.text.Normalizer;
import java.text.ParseException;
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
 * Acts as both the click and long-click listener for the adapter; only the short click does
 * anything.
 */
public class FacturasGlobalesFragment extends Fragment implements AdaptadorFacturasGeneral.Listener, AdaptadorFacturasGeneral.ListenerLong{
    /**
     * Captured in onCreateView and used as the context for requests, toasts, preferences,
     * downloads and the printer driver.
     */
    private Activity activity;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Holds the same list instance that obtenerDatos clears and refills, so each change only needs
     * a notifyDataSetChanged call.
     */
    private AdaptadorFacturasGeneral adaptadorFacturasGeneral;

    //Arreglo que mostrará los elementos en el recycler view;
    private final ArrayList<ModeloFacturasGlobales> modeloFacturasGlobales = new ArrayList<>();
    /**
     * Tickets of the invoice chosen for printing, filled by ObtenerTicketUltimate and read by
     * index in GenerarTicketNuevoMetodo.
     */
    private final ArrayList<ModeloTicket> modeloTickets = new ArrayList<>();
    /**
     * Stays null until the company response arrives; GenerarTicketNuevoMetodo dereferences it for
     * the ticket header.
     */
    private ModeloEmpresa modeloEmpresa;
    /**
     * The current print thread; only the latest one is kept, so detenerHilo and onDestroy can
     * interrupt it.
     */
    private Thread hiloAutoImprimir;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup contenedor, Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container, because the fragment manager
        // attaches the returned view.
        View vista = inflater.inflate(R.layout.facturasglobalesfragment, contenedor, false);
        activity = getActivity();

        RecyclerView recyclerView = vista.findViewById(R.id.recyclerView);
        refreshLayout = vista.findViewById(R.id.SwipeRefresh);
        // A grid with a span count of 1 lays the items out as a single vertical column.
        recyclerView.setLayoutManager(new GridLayoutManager(activity,1));
        // The fragment is passed twice, once as the click listener and once as the long-click
        // listener.
        adaptadorFacturasGeneral = new AdaptadorFacturasGeneral(modeloFacturasGlobales,activity, this , this);
        recyclerView.setAdapter(adaptadorFacturasGeneral);

        // This call has to come after the adapter is created, because obtenerDatos calls
        // notifyDataSetChanged on it right away.
        obtenerDatos();

        // A pull-to-refresh reloads only the invoice list; company data is fetched once per view
        // creation.
        refreshLayout.setOnRefreshListener(()-> {
            Toast.makeText(activity, "Actualizando", Toast.LENGTH_SHORT).show();
            refreshLayout.setRefreshing(true);
            obtenerDatos();
        });
        // The ticket header depends on this response having arrived before the user prints.
        obtenerDatosEmpresa();

        return vista;
    }

    @Override
    public void Click(int position, View v) {
        // The popup is anchored to the tapped row's view, and the position is captured for the
        // menu callback.
        PopupMenu popupMenu = new PopupMenu(activity, v);
        popupMenu.getMenuInflater().inflate(R.menu.menu_facturas_globales_fragment, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            if(id == R.id.Descargar){
                String titulo,ArchivoNombreLimpio;
                // The remote file name is the database name, series and folio joined by hyphens;
                // for example, database X, series A and folio 15 give "X-A-15".
                String ArchivoNombre = Admin_Menu.basedatos_aux +"-"+modeloFacturasGlobales.get(position).getSerie()+"-"+modeloFacturasGlobales.get(position).getFolio();
                // The stored date uses the input pattern because obtenerDatos cuts the fractional
                // seconds off the server date. The output pattern drops the seconds and swaps
                // colons for hyphens, which keeps the result usable in a file name.
                SimpleDateFormat formatoEntrada = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                SimpleDateFormat formatoSalida = new SimpleDateFormat("yyyy-MM-dd HH-mm", Locale.US);
                Date date;
                try {
                    date = formatoEntrada.parse(modeloFacturasGlobales.get(position).getFecha());
                } catch (ParseException e) {
                    throw new RuntimeException(e);
                }
                ArchivoNombreLimpio = formatoSalida.format(date);
                // The saved name is always "PUBLICO EN GENERAL" followed by the reformatted date,
                // whoever the receiver is.
                ArchivoNombreLimpio = limpiarcomillas("PUBLICO EN GENERAL") + " "+ArchivoNombreLimpio;
                titulo = "https://facturacion.pos-facturas.example/Facturas_Clientes/Facturas_Clientes_AW_Restaurantes/"+ ArchivoNombre;
                // The PDF and the XML share one base path and one display name; only the extension
                // differs.
                DownloadManagerSingleton.getInstance(activity).downloadFile(titulo+".pdf", "Facturas", ArchivoNombreLimpio, true);
                DownloadManagerSingleton.getInstance(activity).downloadFile(titulo+".xml", "Facturas", ArchivoNombreLimpio, true);
                return true;
            }else if(id == R.id.Imprimir){
                // The invoice ID is sent to the server as the FolioFactura parameter of the ticket
                // request.
                ObtenerTicketUltimate(modeloFacturasGlobales.get(position).getID());
                return true;
            }
            // Returning false for any other item leaves the menu event unhandled.
            return false;
        });
        popupMenu.show();
    }


    /**
     * A long press is deliberately ignored.
     */
    @Override
    public void ClickLong(int position, View v) {
    }


    /**
     * Clears the shown list right away and notifies the adapter, then notifies it again when a
     * response arrives.
     * If the request fails, only the refresh spinner is stopped.
     */
    public void obtenerDatos() {
        modeloFacturasGlobales.clear();
        adaptadorFacturasGeneral.notifyDataSetChanged();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-facturas.example/wbs/ObtenerFacturaGlobal.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("datos");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject objeto = jsonArray.getJSONObject(i);

                            // Each null field becomes an empty string, so the model never receives
                            // JSON nulls.
                            modeloFacturasGlobales.add(new ModeloFacturasGlobales(
                                    objeto.isNull("ID") ? "" : objeto.getString("ID"),
                                    objeto.isNull("Serie") ? "" : objeto.getString("Serie"),
                                    objeto.isNull("Folio") ? "" : objeto.getString("Folio"),
                                    objeto.isNull("Fecha") ? "" : objeto.getJSONObject("Fecha").getString("date").split("\\.")[0],
                                    objeto.isNull("BaseDatos") ? "" : objeto.getString("BaseDatos"),
                                    objeto.isNull("NombreReceptor") ? "" : objeto.getString("NombreReceptor"),
                                    objeto.isNull("UUID") ? "" : objeto.getString("UUID"),
                                    objeto.isNull("Importe") ? "" : objeto.getString("Importe"),
                                    objeto.isNull("FormaPago") ? "" : objeto.getString("FormaPago")
                            ));
                        }
                    } catch (JSONException e) {
                        // If parsing fails partway, the rows added so far stay in the list and are
                        // still shown by the notify below.
                        e.printStackTrace();
                    }

                    adaptadorFacturasGeneral.notifyDataSetChanged();
                    // The spinner is stopped on both success and error, so a refresh never stays
                    // stuck.
                    refreshLayout.setRefreshing(false);
                },
                error -> refreshLayout.setRefreshing(false)
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The company database comes from a static field on Admin_Menu, which must be set
                // before this request runs.
                params.put("basedatos", Admin_Menu.basedatos_aux);
                return params;
            }
        };

        // Añadir a la cola de Volley
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }
    /**
     * Removes every double quote and trims the surrounding whitespace.
     */
    private String limpiarcomillas(String titulo){
        return titulo.replace("\"", "").trim();
    }

    @Override
    public void onDestroy() {
        // Interrupting here lets the print thread stop at its next check instead of running after
        // the fragment is gone.
        detenerHilo();
        super.onDestroy();
    }

    /**
     * Builds the text of the ticket at index contador in modeloTickets. The "[C]" prefixes and the
     * font tag are passed through to the printer driver as they are. The layout width follows the
     * BanderaFormatoTicket preference.
     */
    private String GenerarTicketNuevoMetodo(int contador){
        SharedPreferences sp = activity.getSharedPreferences ("usuarioPreferencias", Context.MODE_PRIVATE);
        // When true, the wide layout is used: a longer rule and rows padded to 48 characters. When
        // false, the narrow layout's rows are 30 characters wide (5+1+15+1+8).
        boolean BanderaFormatoTicket = sp.getBoolean("BanderaFormatoTicket", false);
        String raya;
        if(BanderaFormatoTicket){
            raya ="------------------------------------------------\n";
        }else{
            raya = "-----------------------------\n";
        }

        // The company name goes on the first line; the following header lines are skipped when
        // their value is empty.
        StringBuilder ticket = new StringBuilder("[C]" + modeloEmpresa.getEmpresa().trim()+"\n");

        ticket.append(agregarSiNoEstaVacio("RFC",modeloEmpresa.getRFC()));
        ticket.append(agregarSiNoEstaVacio("Representante",modeloEmpresa.getRepresentante()));
        ticket.append(agregarSiNoEstaVacio("Tel.",modeloEmpresa.getTelefono()));
        ticket.append(agregarSiNoEstaVacio("Direccion",modeloEmpresa.getDireccion()));

        ticket.append(raya);
        ticket.append("Folio:").append(modeloTickets.get(contador).getFolioTicketFactura()).append("\n");
        ticket.append("Fecha:").append(modeloTickets.get(contador).getFecha()).append("\n");

        // A deliverer ID above 0 marks a delivery ticket. The ID string must be numeric for
        // Integer.parseInt.
        if(Integer.parseInt(modeloTickets.get(contador).getIDDeliver())>0){
            ticket.append("Reparto: ").append(modeloTickets.get(contador).getNombreDeliver()).append("\n");
            String[] partes;

            String deliveryCliente = modeloTickets.get(contador).getMesa();
            // For delivery tickets, Mesa holds a hyphenated value, and the text between the first
            // and second hyphens is printed as the client; "A-B C" gives "B C".
            if(deliveryCliente!=null&&deliveryCliente.contains("-")){
                partes = deliveryCliente.split("-");
                ticket.append("Cliente: ").append(partes[1].trim()).append("\n");
            }
        }else{
            // Non-delivery tickets show the area and table instead of the deliverer and client.
            ticket.append(agregarSiNoEstaVacio("Area",modeloTickets.get(contador).getArea()));
            ticket.append(agregarSiNoEstaVacio("Mesa",modeloTickets.get(contador).getMesa()));
        }

        ticket.append(agregarSiNoEstaVacio("Mesero",modeloTickets.get(contador).getMesero()));

        // The comanda line appears only for numbers above 0.
        if(Integer.parseInt(modeloTickets.get(contador).getComanda())>0){
            ticket.append("Comanda: ").append(modeloTickets.get(contador).getComanda()).append("\n");
        }

        ticket.append(raya);

        // Ventas is a flat list of triples (quantity, description, price), which is why the loops
        // step by 3.
        ArrayList<String> listaGlobal = modeloTickets.get(contador).getVentas();
        if(!BanderaFormatoTicket){
            ticket.append("Cant.   Descripcion     Precio\n");
            for(int i = 0; i < listaGlobal.size(); i+=3){
                int cantidad = Integer.parseInt(listaGlobal.get(i));
                String descripcion = listaGlobal.get(i + 1);
                double precioDouble = Double.parseDouble(listaGlobal.get(i+2));
                String precio = String.format(Locale.US, "%.2f", precioDouble);

                // Greedy word wrap: words are joined with a space while the line stays at or under
                // 15 characters. "Tacos de pollo asado" becomes "Tacos de pollo" (14) and "asado",
                // because adding " asado" would reach 20. A single word longer than the limit
                // stays whole on its own line.
                int maxLongitud = 15;
                ArrayList<String> lineasDescripcion = new ArrayList<>();
                String palabras[] = descripcion.split("\\s+");
                String actual = palabras[0];
                for (int j = 1; j < palabras.length; j++) {
                    String palabra = palabras[j];
                    if (actual.length() + 1 + palabra.length() <= maxLongitud) {
                        actual += " " + palabra;
                    } else {
                        lineasDescripcion.add(actual);
                        actual = palabra;
                    }
                }
                lineasDescripcion.add(actual);
                // The first line holds the quantity, the first description line and a
                // right-aligned price. Continuation lines leave the quantity and price columns
                // blank.
                String primeraLinea = String.format(Locale.US, "%-5d %-15s %8s", cantidad, lineasDescripcion.get(0), precio);
                ticket.append(primeraLinea).append("\n");
                for (int k = 1; k < lineasDescripcion.size(); k++) {
                    String linea = String.format(Locale.US, "%-5s %-15s %8s", "", lineasDescripcion.get(k), "");
                    ticket.append(linea).append("\n");
                }
            }
        }else {
            // The wide layout uses a 32-character description column. Each row is padded to 48
            // characters so every line matches the wide rule.
            ticket.append(String.format(Locale.US, "%-8s %-24s %12s", "Cant.", "Descripcion", "Precio")).append("\n");
            for(int i = 0; i < listaGlobal.size(); i+=3){
                int cantidad = Integer.parseInt(listaGlobal.get(i));
                String descripcion = listaGlobal.get(i + 1);
                double precioDouble = Double.parseDouble(listaGlobal.get(i+2));
                String precio = String.format(Locale.US, "%.2f", precioDouble);

                int maxLongitud = 32;
                ArrayList<String> lineasDescripcion = new ArrayList<>();
                String palabras[] = descripcion.split("\\s+");
                String actual = palabras[0];
                for (int j = 1; j < palabras.length; j++) {
                    String palabra = palabras[j];
                    if (actual.length() + 1 + palabra.length() <= maxLongitud) {
                        actual += " " + palabra;
                    } else {
                        lineasDescripcion.add(actual);
                        actual = palabra;
                    }
                }
                lineasDescripcion.add(actual);
                String primeraLinea = String.format(Locale.US, "%-5d %-32s %8s", cantidad, lineasDescripcion.get(0), precio);
                ticket.append(String.format(Locale.US,"%-48s", primeraLinea)).append("\n");
                for (int k = 1; k < lineasDescripcion.size(); k++) {
                    String linea = String.format(Locale.US, "%-5s %-32s %8s", "", lineasDescripcion.get(k), "");
                    ticket.append(String.format(Locale.US, "%-48s", linea)).append("\n");
                }
            }
        }

        ticket.append(raya);
        // Tip payments are collected here and printed in a separate section after the other
        // payment methods.
        String metodospropinas = "";

        if(Integer.parseInt(modeloTickets.get(contador).getIDDeliver())>0){
            // For delivery tickets, a first payment entry whose Mensaje is "Error" prints the
            // deliverer's name as the payment type instead of listing the methods.
            if (modeloTickets.get(contador).getModeloMetodosPagos().get(0).getMensaje().equals("Error")) {
                ticket.append("Tipo de pago: ").append(modeloTickets.get(contador).getNombreDeliver()).append("\n");
            }else{
                ticket.append("Tipo de pago: Contado").append("\n");
                ticket.append(raya);
                ticket.append("[C]Metodos de Pago").append("\n");
                // Maps payment-method codes to display names; any code not in the map is shown as
                // "Desconocido".
                Map<Integer, String> metodosPago = new HashMap<>();
                metodosPago.put(11, "Efectivo");
                metodosPago.put(12, "Transaccion Bancaria");
                metodosPago.put(13, "Cheques");
                metodosPago.put(14, "Tarjeta de debito");
                metodosPago.put(15, "Tarjeta de Credito");
                metodosPago.put(18, "Propina T. Credito");
                metodosPago.put(19, "Propina T. Debito");
                metodosPago.put(99, "Otros");
                metodosPago.put(20, "Cuentas por cobrar");
                for (int i = 0; i < modeloTickets.get(contador).getModeloMetodosPagos().size(); i++) {
                    int claveZZ = Integer.parseInt(modeloTickets.get(contador).getModeloMetodosPagos().get(i).getMetodo_Pago());
                    double mostrarValorZZ = modeloTickets.get(contador).getModeloMetodosPagos().get(i).getImporte();
                    String claveNombreZZ = null;
                    // The getOrDefault lookup runs only on API level N (24) and above, where that
                    // method is available.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        claveNombreZZ = metodosPago.getOrDefault(claveZZ, "Desconocido");
                    }
                    // Codes 18 and 19 (tips on credit and debit cards) are moved out of the main
                    // list into the tips section.
                    if (claveZZ == 18 || claveZZ == 19) {
                        metodospropinas += claveNombreZZ + ": " + String.format(Locale.US, "%.2f", mostrarValorZZ) + "\n";
                    } else {
                        ticket.append(claveNombreZZ + ": " + String.format(Locale.US, "%.2f", mostrarValorZZ) + "\n");
                    }
                }
            }
        }else{
            // Non-delivery tickets always list their payment methods under "Contado", with the
            // same code map and tip split as above.
            ticket.append("Tipo de pago: Contado").append("\n");
            ticket.append(raya);
            ticket.append("[C]Metodos de Pago").append("\n");

            Map<Integer, String> metodosPago = new HashMap<>();
            metodosPago.put(11, "Efectivo");
            metodosPago.put(12, "Transaccion Bancaria");
            metodosPago.put(13, "Cheques");
            metodosPago.put(14, "Tarjeta de debito");
            metodosPago.put(15, "Tarjeta de Credito");
            metodosPago.put(18, "Propina T. Credito");
            metodosPago.put(19, "Propina T. Debito");
            metodosPago.put(99, "Otros");
            metodosPago.put(20, "Cuentas por cobrar");
            for (int i = 0; i < modeloTickets.get(contador).getModeloMetodosPagos().size(); i++) {
                int claveZZ = Integer.parseInt(modeloTickets.get(contador).getModeloMetodosPagos().get(i).getMetodo_Pago());
                double mostrarValorZZ = modeloTickets.get(contador).getModeloMetodosPagos().get(i).getImporte();
                String claveNombreZZ = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    claveNombreZZ = metodosPago.getOrDefault(claveZZ, "Desconocido");
                }
                if (claveZZ == 18 || claveZZ == 19) {
                    metodospropinas += claveNombreZZ + ": " + String.format(Locale.US, "%.2f", mostrarValorZZ) + "\n";
                } else {
                    ticket.append(claveNombreZZ + ": " + String.format(Locale.US, "%.2f", mostrarValorZZ) + "\n");
                }
            }
        }

        // The tips header is printed only when at least one tip line was collected.
        if (!metodospropinas.isEmpty()) {
            ticket.append(raya);
            ticket.append("[C]Propinas").append("\n");
            ticket.append(metodospropinas);
        }

        ticket.append(raya);

        // The boleanoIva preference adds the subtotal, IVA and IEPS lines. They come from strings
        // that ObtenerTicketUltimate computed and that are reformatted here to two decimals.
        boolean BanderaFormatoImpresionIva = sp.getBoolean("boleanoIva", false);
        if (BanderaFormatoImpresionIva) {
            ticket.append("Subtotal: ").append(String.format(Locale.US, "%.2f", Double.parseDouble(modeloTickets.get(contador).getSubtotal()))).append("\n");
            ticket.append("IVA: ").append(String.format(Locale.US, "%.2f", Double.parseDouble(modeloTickets.get(contador).getIva()))).append("\n");
            ticket.append("IEPS: ").append(String.format(Locale.US, "%.2f", Double.parseDouble(modeloTickets.get(contador).getIeps()))).append("\n");
        }
        ticket.append("<font color='bg-black'>Total: ").append(String.format(Locale.US, "%.2f", Double.parseDouble(modeloTickets.get(contador).getTotal()))).append(" </font>").append("\n");
        ticket.append("Atendido por: ").append(modeloTickets.get(contador).getUsuario()).append("\n");

        // The log shows the text before the accents are stripped.
        Log.d("LOG",ticket.toString());
        // The accents are stripped from the whole ticket, header and item lines included.
        return removeAccents(ticket.toString());
    }
    /**
     * Returns "etiqueta: valor" plus a newline, or an empty string when valor is empty. valor must
     * not be null.
     */
    private String agregarSiNoEstaVacio(String etiqueta, String valor) {
        if (!valor.isEmpty()) {
            return etiqueta + ": " + valor + "\n";
        }
        return "";
    }


    private String removeAccents(String text) {
        // NFD splits each accented letter into its base letter plus a combining mark, and \p{M}
        // removes those marks; "Dirección" becomes "Direccion" and "ñ" becomes "n".
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    private void obtenerDatosEmpresa(){
        // Reset before the request, so the field stays null if the request fails or returns no
        // rows.
        modeloEmpresa = null;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-facturas.example/wbs/DatosEmpresasVolley.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("Empresa");
                        // If several company rows arrive, each one replaces the previous, so the
                        // last row wins.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject objeto = jsonArray.getJSONObject(i);
                            modeloEmpresa = new ModeloEmpresa(
                                    objeto.isNull("RFC") ? "" : objeto.getString("RFC"),
                                    objeto.isNull("RazonSocial") ? "" : objeto.getString("RazonSocial"),
                                    objeto.isNull("Representante") ? "" : objeto.getString("Representante"),
                                    objeto.isNull("Telefono") ? "" : objeto.getString("Telefono"),
                                    objeto.isNull("Domicilio") ? "" : objeto.getString("Domicilio")
                            );
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {

                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("basedatos", Admin_Menu.basedatos_aux);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Posts the database and the invoice ID, then parses a "DatosBucle" array. Each element holds
     * CuentaMetodos, CuentaDetalles and Cuenta arrays. Each Cuenta row becomes a ModeloTicket that
     * shares its element's payment and detail lists. When at least one ticket results, a new print
     * thread is started.
     */
    private void ObtenerTicketUltimate(String FolioFactura) {
        // The previous invoice's tickets are dropped as soon as the request is sent, not when the
        // response arrives.
        modeloTickets.clear();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-facturas.example/wbs/facturacion/ObtenerTicketsFacturados.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("DatosBucle");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // New lists are made for each element, so tickets from different
                            // elements never share payment or detail lists.
                            ArrayList<ModeloMetodosPago> modeloMetodosPagos = new ArrayList<>();
                            ArrayList<ModeloTicketDetalles> modeloTicketDetalles = new ArrayList<>();

                            JSONObject objeto = jsonArray.getJSONObject(i);

                            //Obteniendo Cuentas Metodos
                            JSONArray CuentaMetodos = objeto.getJSONArray("CuentaMetodos");
                            for (int index = 0; index < CuentaMetodos.length(); index++) {
                                JSONObject jsonObjectTemp = CuentaMetodos.getJSONObject(index);
                                modeloMetodosPagos.add(new ModeloMetodosPago(
                                        jsonObjectTemp.isNull("Metodo_Pago") ? "" : jsonObjectTemp.getString("Metodo_Pago"),
                                        jsonObjectTemp.isNull("Importe") ? 0 : jsonObjectTemp.getDouble("Importe"),
                                        jsonObjectTemp.isNull("Metodo_Pago_Nombre") ? "" : jsonObjectTemp.getString("Metodo_Pago_Nombre"),
                                        jsonObjectTemp.isNull("Facturado") ? "" : jsonObjectTemp.getString("Facturado"),
                                        jsonObjectTemp.isNull("Mensaje") ? "" : jsonObjectTemp.getString("Mensaje")));
                            }

                            //Obteniendo Cuentas Detalles
                            JSONArray CuentaDetalles = objeto.getJSONArray("CuentaDetalles");
                            for (int index = 0; index < CuentaDetalles.length(); index++) {
                                JSONObject jsonObjectTemp = CuentaDetalles.getJSONObject(index);
                                modeloTicketDetalles.add(new ModeloTicketDetalles(jsonObjectTemp.isNull("Cantidad") ? "" : jsonObjectTemp.getString("Cantidad"),
                                        jsonObjectTemp.isNull("Descripcion") ? "" : jsonObjectTemp.getString("Descripcion"),
                                        jsonObjectTemp.isNull("Importe") ? "" : jsonObjectTemp.getString("Importe"),
                                        jsonObjectTemp.isNull("Renglon") ? "" : jsonObjectTemp.getString("Renglon")));
                            }

                            //Obteniendo Cuenta
                            JSONArray Cuenta = objeto.getJSONArray("Cuenta");
                            for (int index = 0; index < Cuenta.length(); index++) {
                                JSONObject jsonObjectTemp = Cuenta.getJSONObject(index);

                                // Importe includes IVA at 16%: Iva is the part of it above
                                // Importe / 1.16 and the subtotal the remainder. For example,
                                // Importe 116.00 gives Iva 16.00 and Subtotal 100.00. IEPS is
                                // always passed as 0.
                                double Iva = Double.parseDouble(jsonObjectTemp.isNull("Importe") ? "" : jsonObjectTemp.getString("Importe")) / 1.16 * .16;
                                double SubtotalPrim = Double.parseDouble(jsonObjectTemp.isNull("Importe") ? "" : jsonObjectTemp.getString("Importe")) - Iva;

                                // Subtotal, IVA and IEPS are passed as plain string conversions of
                                // doubles; GenerarTicketNuevoMetodo later formats them to two
                                // decimals.
                                modeloTickets.add(new ModeloTicket(
                                        jsonObjectTemp.isNull("Cuenta") ? "" : jsonObjectTemp.getString("Cuenta"),
                                        jsonObjectTemp.isNull("Folio") ? "" : jsonObjectTemp.getString("Folio"),
                                        jsonObjectTemp.isNull("Fecha") ? "" : jsonObjectTemp.getJSONObject("Fecha").getString("date").split("\\.")[0],
                                        jsonObjectTemp.isNull("NombreMesa") ? "" : jsonObjectTemp.getString("NombreMesa"),
                                        jsonObjectTemp.isNull("NombreMesero") ? "" : jsonObjectTemp.getString("NombreMesero"),
                                        jsonObjectTemp.isNull("Forma_Pago") ? "" : jsonObjectTemp.getString("Forma_Pago"),
                                        SubtotalPrim + "",
                                        Iva + "",
                                        0 + "",
                                        jsonObjectTemp.isNull("Descuento") ? "" : jsonObjectTemp.getString("Descuento"),
                                        jsonObjectTemp.isNull("Importe") ? "" : jsonObjectTemp.getString("Importe"),
                                        jsonObjectTemp.isNull("Usuario") ? "" : jsonObjectTemp.getString("Usuario"),
                                        jsonObjectTemp.isNull("NombreCliente") ? "" : jsonObjectTemp.getString("NombreCliente"),
                                        jsonObjectTemp.isNull("Cliente") ? "" : jsonObjectTemp.getString("Cliente"),
                                        jsonObjectTemp.isNull("Deliver") ? "" : jsonObjectTemp.getString("Deliver"),
                                        jsonObjectTemp.isNull("NombreDeliver") ? "" : jsonObjectTemp.getString("NombreDeliver"),
                                        jsonObjectTemp.isNull("Area") ? "" : jsonObjectTemp.getString("Area"),
                                        jsonObjectTemp.isNull("Comanda") ? "" : jsonObjectTemp.getString("Comanda"),
                                        jsonObjectTemp.isNull("FolioFacturado") ? "" : jsonObjectTemp.getString("FolioFacturado"),
                                        modeloMetodosPagos,
                                        modeloTicketDetalles
                                ));
                            }
                        }
                    } catch (JSONException e) {
                        // On a JSON error, the tickets parsed before the failure are still printed
                        // below.
                        e.printStackTrace();
                    }

                    if (!modeloTickets.isEmpty()) {
                        // Any earlier print thread is asked to stop before the new one starts.
                        // This does not wait for that thread to end.
                        detenerHilo();

                        // Copia local para evitar modificación concurrente
                        final ArrayList<ModeloTicket> copiaListaImpresion = new ArrayList<>(modeloTickets);

                        // Prints each copied ticket in turn, with up to 3 attempts per ticket, and
                        // waits on the printer status between attempts. The ticket text itself is
                        // built from modeloTickets at the same index.
                        Runnable imprimir = () -> {
                            try {
                                for (int index = 0; index < copiaListaImpresion.size(); index++) {
                                    boolean ImpresionBandera = false;
                                    int intentos = 0;

                                    while (intentos < 3 && !ImpresionBandera) {
                                        // VERIFICAR INTERRUPCIÓN EN CADA ITERACIÓN
                                        if (Thread.currentThread().isInterrupted()) {
                                            return;
                                        }

                                        // A ticket's text is rebuilt on each attempt, so
                                        // preference changes between retries take effect.
                                        PrinterDriverSingleton.getInstance(activity).printTicket(
                                                GenerarTicketNuevoMetodo(index), activity, false, false, false, true);

                                        // The printer has 10 seconds to move its status away from
                                        // 0. If it times out, the loop breaks, the status is still
                                        // 0, and the check below counts a failed attempt.
                                        long tiempoInicio = System.currentTimeMillis();
                                        final long TIMEOUT_INICIO = 10000;

                                        // Esperar hasta que empiece a imprimir
                                        while (PrinterDriverSingleton.getInstance(activity).getStatus_impresion() == 0) {
                                            if (Thread.currentThread().isInterrupted()) {
                                                return;
                                            }
                                            if (System.currentTimeMillis() - tiempoInicio > TIMEOUT_INICIO) {
                                                break;
                                            }
                                            Thread.sleep(100);
                                        }

                                        // Esperar mientras imprime
                                        while (PrinterDriverSingleton.getInstance(activity).getStatus_impresion() == 1) {
                                            if (Thread.currentThread().isInterrupted()) {
                                                return;
                                            }
                                            Thread.sleep(500);
                                        }

                                        // Verificar resultado
                                        if (PrinterDriverSingleton.getInstance(activity).getStatus_impresion() == 2) {
                                            ImpresionBandera = true;
                                        } else {
                                            intentos++;
                                            // A 1-second pause comes before the next attempt.
                                            Thread.sleep(1000);
                                        }
                                    }

                                    if (!ImpresionBandera) {
                                        // After 3 failures, the error is logged and the loop moves
                                        // on to the next ticket rather than stopping.
                                        Log.e("IMPRESION", "No se pudo imprimir el ticket después de 3 intentos. Índice: " + index);
                                    }
                                }
                            } catch (InterruptedException e) {
                                // Sleep clears the interrupt flag when it throws, so it is set
                                // again here; the thread then ends.
                                Thread.currentThread().interrupt();
                            } catch (Exception e) {
                                Log.e("IMPRESION", "Error en hilo de impresión", e);
                            }
                        };

                        // The thread is stored so detenerHilo and onDestroy can interrupt it
                        // later.
                        hiloAutoImprimir = new Thread(imprimir);
                        hiloAutoImprimir.start();
                    }
                },
                error -> {

                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // This request uses the key "BaseDatos", while the other two requests use
                // "basedatos".
                params.put("BaseDatos", Admin_Menu.basedatos_aux);
                params.put("FolioFactura", FolioFactura);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Only interrupts the thread and does not wait for it. The thread stops at its next interrupt
     * check, or when a sleep throws InterruptedException.
     */
    public void detenerHilo() {
        if (hiloAutoImprimir != null && hiloAutoImprimir.isAlive()) {
            hiloAutoImprimir.interrupt();
        }
    }
}
