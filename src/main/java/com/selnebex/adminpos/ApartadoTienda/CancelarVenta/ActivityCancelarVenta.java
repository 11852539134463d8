/*
 * Lists sales, lets the user search them by folio, and, from a row's popup menu, either cancels
 * the sale or renders its receipt as a PDF. Cancelling runs validarCorteVenta, then
 * mostrarConfirmacionCancelar, then CancelarVenta, and then reloads the list. Details runs
 * ObtenerTicketUltimate, then ObtenerCliente, then GenerarTicketNuevoMetodo, then CrearTiketPDF,
 * each step starting from the previous Volley response callback, which runs on the main thread.
 * These steps share state through fields: modeloEmpresa, modeloTickets, clientedeliver, logo, the
 * format flag and the last tapped account in cuenta. The receipt builder reads modeloEmpresa
 * directly, so the company fetch must have answered before Details is used.
 */
package com.selnebex.adminpos.ApartadoTienda.CancelarVenta;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.ApartadoRestaurante.CobrarCuenta.DialogMetodosPago.ModeloMetodosCobrar;
import com.selnebex.adminpos.ApartadoRestaurante.CobrarCuenta.ModeloEmpresa;
import com.selnebex.adminpos.ApartadoRestaurante.CobrarCuenta.ModeloMetodosPago;
import com.selnebex.adminpos.ApartadoRestaurante.CobrarCuenta.ModeloTicket;
import com.selnebex.adminpos.ApartadoRestaurante.CobrarCuenta.ModeloTicketDetalles;
import com.selnebex.adminpos.ApartadoRestaurante.DeliverComanda.ModeloClientesDeliver;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.PlantillaPDF;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.datosticket2;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.Herramientas;
import com.selnebex.adminpos.Utils.PrinterDriverSingleton;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.google.android.material.snackbar.Snackbar;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.pdf.BaseFont;

import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCancelarVenta extends AppCompatActivity implements Adptadortickettotalescancelados.OnNoteListener {
    /**
     * Adapter bound to listadatos2; it only sees new rows after obtenerTickets calls
     * notifyDataSetChanged.
     */
    private Adptadortickettotalescancelados adapterti;
    private TextView titulo;
    private ImageButton btnb,btnhome;
    private EditText txtbuscar;
    /**
     * Used only when a folio was typed; the full listing uses a GET with the database in the query
     * string instead.
     */
    private final String POST_BUSCAR_TICKET ="https://www.ventas-servidor.example/wbs/buscar_ticket.php";
    /**
     * Final list shared by reference with the adapter, so it is always cleared and refilled in
     * place, never replaced.
     */
    private final ArrayList<datosticket2> listadatos2 =new ArrayList<>();
    private SwipeRefreshLayout swipe;
    /**
     * Two-step toggle for the search button: true means the next tap only opens the search field,
     * false means the next tap runs the search.
     */
    private Boolean Clic =true;
    private Activity activity;
    /**
     * cuenta holds the account of the last tapped row and is read later by ObtenerTicketUltimate's
     * parameters; basedatos comes from the launching intent and is sent with nearly every request.
     */
    private String cuenta,basedatos;
    /**
     * False selects the narrow receipt (15-character description wrap, 80*4 page width); true
     * selects the wide one (32-character wrap, 48-character lines, 110*4 width).
     */
    private  boolean auxformatoticket=false;
    /**
     * Filled asynchronously by obtenerDatosEmpresa; null until that response arrives, and still
     * null if it fails or returns no rows.
     */
    private ModeloEmpresa modeloEmpresa;
    /**
     * Set by ObtenerTicketUltimate and read by the text builder and the PDF writer for the current
     * receipt.
     */
    private ModeloTicket modeloTickets;
    /**
     * Taken from the printer singleton in onCreate; when present it is drawn above the text and
     * adds fixed height to the page.
     */
    private Bitmap logo=null;
    /**
     * Set only when the customer lookup returns rows; used for the address block and the PDF
     * metadata.
     */
    private ModeloClientesDeliver clientedeliver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancelar_venta);

        activity = ActivityCancelarVenta.this;

        // getExtras() is dereferenced directly, so this activity must be started with extras that
        // include "basedatos".
        basedatos = getIntent().getExtras().getString("basedatos");

        //VARIABLES
        RecyclerView recyclerView = findViewById(R.id.folios);
        btnhome = findViewById(R.id.btnhome);
        btnb = findViewById(R.id.btnb);
        final ImageButton btns = findViewById(R.id.btns);
        txtbuscar = findViewById(R.id.txtFind);
        titulo = findViewById(R.id.tv_Titulo2);

        SharedPreferences preferencias = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        // Read once at creation, so a changed preference only affects receipts after the activity
        // is recreated.
        auxformatoticket = preferencias.getBoolean("BanderaFormatoTicket", false);

        //RECYCLERVIEW
        recyclerView.setLayoutManager(new GridLayoutManager(activity,1));
        swipe=findViewById(R.id.refresh);
        swipe.setOnRefreshListener(() -> {
            // The swipe spinner is hidden at once because cargarTickets shows its own progress
            // dialog for the reload.
            swipe.setRefreshing(false);
            cargarTickets();
        });

        btnhome.setOnClickListener(view -> finish());

        //LISTENER DE EDITTEXT
        txtbuscar.setOnEditorActionListener((v, actionId, event) -> {
            // Pressing the keyboard's search key does the same work as the second tap of the
            // search button.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // An empty field only shows a snackbar and keeps focus; no request is sent.
                if (txtbuscar.length() == 0){
                    Snackbar.make(v, "*Los campos no pueden estar vacios", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    txtbuscar.requestFocus();
                }else{
                    // Clearing here empties the list immediately; obtenerTickets clears it again
                    // before refilling.
                    listadatos2.clear();
                    obtenerTickets(txtbuscar.getText().toString());
                    // Resets the toggle so the next tap on the search button starts from the
                    // open-field step.
                    Clic=true;
                }
                return true;
            }
            return false;
        });

        //BOTON BUSQUEDA
        btns.setOnClickListener(v -> {
            if (Clic) {
                // First tap swaps the title and home button for the search field and its close
                // button.
                titulo.setVisibility(View.GONE);
                btnhome.setVisibility(View.GONE);
                txtbuscar.setVisibility(View.VISIBLE);
                btnb.setVisibility(View.VISIBLE);
                Clic=false;
            }else {
                if (txtbuscar.length() == 0){
                    Snackbar.make(v, "*Los campos no pueden estar vacios", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    txtbuscar.requestFocus();
                }else{
                    listadatos2.clear();
                    obtenerTickets(txtbuscar.getText().toString());
                    Clic=true;
                }
            }
        });

        // Closing the search restores the title bar and clears the text but does not reload, so
        // search results stay listed until a swipe refresh.
        btnb.setOnClickListener(v -> {
            txtbuscar.setText("");
            titulo.setVisibility(View.VISIBLE);
            btnhome.setVisibility(View.VISIBLE);
            txtbuscar.setVisibility(View.GONE);
            btnb.setVisibility(View.GONE);
            Clic=true;
        });
        // Started early so the company header is usually loaded before the user asks for a
        // receipt.
        obtenerDatosEmpresa();
        // Read once here; CrearTiketPDF only checks it for null.
        logo= PrinterDriverSingleton.getInstance(activity).getLogo();

        //ADAPTADOR DE LOS DATOS DEL RECYCLERVIEW
        adapterti = new Adptadortickettotalescancelados(activity, listadatos2, this);
        recyclerView.setAdapter(adapterti);

        // Initial load lists every sale.
        cargarTickets();
    }

    /**
     * Opens the progress dialog that obtenerTickets' callbacks dismiss; passing null selects the
     * full listing rather than a folio search.
     */
    private void cargarTickets() {
        DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
        obtenerTickets(null);
    }

    @Override
    public void onNoteClick(int position, View view) {
        //MENU OPCION CANCELAR TICKET
        cuenta=listadatos2.get(position).getNregistro();
        // The sale date goes only to the closed-cut check, so it stays local.
        String fecha = listadatos2.get(position).getFecha();
        PopupMenu popup = new PopupMenu(activity,view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_cancelaciones, popup.getMenu());
        popup.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();

            // Cancelling never goes straight to the server; the closed-cut check decides whether
            // the confirmation dialog appears at all.
            if (id == R.id.Cancelar_menu) {
                validarCorteVenta(cuenta, fecha);
                return true;
            }

            if (id == R.id.Detalles_menu) {
                // The receipt header dereferences modeloEmpresa, so while it is missing the fetch
                // is restarted and the user is asked to retry instead of building a receipt.
                if (modeloEmpresa == null) {
                    obtenerDatosEmpresa();
                    Toast.makeText(activity, "Cargando datos de la empresa, intenta de nuevo", Toast.LENGTH_SHORT).show();
                    return true;
                }
                ObtenerTicketUltimate();
                return true;
            }

            return false;
        });
        popup.show();

    }

    /**
     * Fetches the cash cuts and blocks cancellation when the sale time falls inside any closed
     * cut, with both ends inclusive: a sale stamped exactly at a cut's closing second counts as
     * inside. Cuts without a closing time are skipped. The confirmation dialog opens only when the
     * loop finishes without a match.
     */
    private void validarCorteVenta(String cuenta, String fechaVenta) {
        DialogUtils.showProgressDialog(activity, "Validando", "Espera por favor...");

        StringRequest request = new StringRequest(Request.Method.POST,
                "https://www.ventas-servidor.example/wbs/BuscarCortes3.php",
                response -> {
                    // Dismissed first so every exit below, including the error toasts and the
                    // blocking dialog, leaves no spinner behind.
                    DialogUtils.dismissProgressDialog(activity);

                    try {
                        JSONObject obj = new JSONObject(response);

                        // A reply without the "Cortes" key stops the flow with a toast; the sale
                        // cannot be cancelled from this path.
                        if (!obj.has("Cortes")) {
                            Toast.makeText(activity, "No se pudieron obtener los cortes de caja", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        JSONArray cortes = obj.getJSONArray("Cortes");
                        // Dates are compared at whole-second precision: fractional parts are cut
                        // at the first dot before parsing, both here and for each cut.
                        java.text.SimpleDateFormat sdf =
                                new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        java.util.Date fechaVentaDate =
                                sdf.parse(fechaVenta.split("\\.")[0]);

                        for (int i = 0; i < cortes.length(); i++) {
                            JSONObject corte = cortes.getJSONObject(i);

                            String inicioStr = corte.getJSONObject("Inicio")
                                    .getString("date")
                                    .split("\\.")[0];

                            // optString yields the text "null" both when the key is missing and
                            // when its value is JSON null, so both cases mark an open cut and skip
                            // it.
                            String cerroStr = corte.optString("Cerro", "null");

                            if ("null".equals(cerroStr)) {
                                continue;
                            }

                            // A closed cut carries an object, so its "date" is read and trimmed
                            // the same way as the start date.
                            cerroStr = corte.getJSONObject("Cerro")
                                    .getString("date")
                                    .split("\\.")[0];

                            java.util.Date inicio = sdf.parse(inicioStr);
                            java.util.Date cierre = sdf.parse(cerroStr);

                            // Inclusive range check: the sale is inside when it is neither before
                            // the start nor after the close.
                            if (!fechaVentaDate.before(inicio) && !fechaVentaDate.after(cierre)) {

                                new AlertDialog.Builder(activity)
                                        .setTitle("VENTA NO CANCELABLE")
                                        .setMessage(
                                                "Esta venta pertenece a un corte de caja que ya fue cerrado.\n\n" +
                                                        "No es posible cancelar la venta."
                                        )
                                        .setPositiveButton("ACEPTAR", null)
                                        .show();

                                // The first matching closed cut ends the check; later cuts are not
                                // examined.
                                return;
                            }
                        }

                        // ✅ SÍ PASA → CONFIRMACIÓN NORMAL
                        mostrarConfirmacionCancelar(cuenta);

                    } catch (Exception e) {
                        // Parse failures of dates or missing cut fields land here and block the
                        // confirmation, as does any other exception in the callback.
                        e.printStackTrace();
                        Toast.makeText(activity,
                                "Error al validar el corte de caja",
                                Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    DialogUtils.dismissProgressDialog(activity);
                    Toast.makeText(activity,
                            "Error al consultar los cortes de caja",
                            Toast.LENGTH_SHORT).show();
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("BaseDatos", basedatos);
                // The user name comes from a static field of Admin_Menu, so that screen must have
                // set it before this request runs.
                params.put("Usuario", Admin_Menu.usuario_aux);
                return params;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    private void mostrarConfirmacionCancelar(String cuenta) {
        // Not cancelable by back or an outside touch; only "SI" continues to the server call.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("¿Seguro que desea cancelar la venta?")
                .setCancelable(false)
                .setPositiveButton("SI", (dialog, which) -> {
                    CancelarVenta(cuenta);
                })
                .setNegativeButton("NO", (dialog, which) -> dialog.cancel());

        AlertDialog alert = builder.create();
        alert.setTitle("ALERTA");
        alert.show();
    }

    /**
     * Posts only the account id. Each entry of the server's "Mensaje" array is shown as its own
     * toast. On success, on a malformed reply and on a network error, the list is reloaded
     * afterwards, so the cancelled sale's new state is shown.
     */
    private void CancelarVenta(String Cuenta){
        DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
        StringRequest solicitud=new StringRequest(Request.Method.POST,"https://www.ventas-servidor.example/wbs/Cancelar_Venta.php",
                response -> {
                    try{
                        JSONObject obj=new JSONObject(response);
                        JSONArray mensaje=obj.getJSONArray("Mensaje");
                        for (int i=0; i<mensaje.length(); i++){
                            JSONObject insidencia=mensaje.getJSONObject(i);
                            Toast.makeText(activity,insidencia.optString("Mensaje"),Toast.LENGTH_SHORT).show();
                        }
                    }catch (JSONException e){
                        // A malformed reply only skips the toasts; the reload below still runs.
                        e.printStackTrace();
                    }
                    // Dismissed before cargarTickets opens a new progress dialog for the reload.
                    DialogUtils.dismissProgressDialog(activity);
                    cargarTickets();
                },
                error -> {
                    DialogUtils.dismissProgressDialog(activity);
                    cargarTickets();
                }){
            @Override
            protected Map<String,String> getParams(){
                Map<String, String> map =new HashMap<>();
                map.put("Cuenta",Cuenta);
                return map;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(solicitud);
    }

    /**
     * Builds modeloTickets for the account in cuenta. The field is reset to null first, so a reply
     * without an account cannot reuse an earlier receipt. The same response is parsed three times,
     * each section in its own try, so a missing payments or items array leaves that list empty
     * without losing the rest.
     */
    private void ObtenerTicketUltimate() {
        DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
        modeloTickets = null;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.ventas-servidor.example/wbs/ObtenerTicketUltimate.php",
                response -> {

                    //METODOS DE PAGO
                    ArrayList<ModeloMetodosPago> listametodos_pago = new ArrayList<>();
                    try {
                        JSONObject object = new JSONObject(response);
                        // Payment rows keep their method code as a string;
                        // GenerarTicketNuevoMetodo later parses it as an int.
                        JSONArray metodos_pago = object.getJSONArray("CuentaMetodos");
                        for (int i = 0; i < metodos_pago.length(); i++) {
                            JSONObject Obj_metodos_pago = metodos_pago.getJSONObject(i);
                            //agregamos los datos
                            listametodos_pago.add(new ModeloMetodosPago(
                                    Obj_metodos_pago.optString("Metodo_Pago"),
                                    Obj_metodos_pago.optDouble("Importe"),
                                    Obj_metodos_pago.optString("Metodo_Pago_Nombre"),
                                    Obj_metodos_pago.optString("Facturado"),
                                    Obj_metodos_pago.optString("Mensaje")
                            ));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //VENTAS
                    ArrayList<ModeloTicketDetalles> listaventas = new ArrayList<>();
                    try {
                        JSONObject object2 = new JSONObject(response);
                        // Item lines; GenerarTicketNuevoMetodo reads them back through getVentas
                        // in groups of three.
                        JSONArray Ventas = object2.getJSONArray("CuentaDetalles");
                        for (int i = 0; i < Ventas.length(); i++) {
                            JSONObject Obj_venta = Ventas.getJSONObject(i);
                            //agregamos los datos
                            listaventas.add(new ModeloTicketDetalles(
                                    Obj_venta.optString("Cantidad"),
                                    Obj_venta.optString("Descripcion"),
                                    Obj_venta.optString("Importe"),
                                    Obj_venta.optString("Renglon")
                            ));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //CUENTAS
                    try {
                        JSONObject object1 = new JSONObject(response);
                        // If the array has several rows, each overwrites modeloTickets, so the
                        // last one is used.
                        JSONArray cuentas = object1.getJSONArray("Cuenta");
                        for (int i = 0; i < cuentas.length(); i++) {
                            JSONObject Obj_cuentas = cuentas.getJSONObject(i);

                            // The total includes IVA at 16%: the tax is taken out of it, and the
                            // subtotal is the total minus that. For an Importe of 116.00, IVA is
                            // 16.00 and the subtotal is 100.00.
                            double iva=Double.parseDouble(Obj_cuentas.optString("Importe")) / 1.16 * 0.16 ;
                            double subtotal =Double.parseDouble(Obj_cuentas.optString("Importe")) -iva;

                            modeloTickets = new ModeloTicket(
                                    Obj_cuentas.optString("Cuenta"),
                                    Obj_cuentas.optString("Folio"),
                                    Obj_cuentas.getJSONObject("Fecha").optString("date").split("\\.")[0],
                                    Obj_cuentas.optString("NombreMesa"),
                                    Obj_cuentas.optString("NombreMesero"),
                                    Obj_cuentas.optString("Forma_Pago"),
                                    ""+subtotal,
                                    ""+iva,
                                    "0",//ieps
                                    Obj_cuentas.optString("Descuento"),
                                    Obj_cuentas.optString("Importe"),
                                    Obj_cuentas.optString("Usuario"),
                                    Obj_cuentas.optString("NombreCliente"),//nombre cliente
                                    Obj_cuentas.optString("Cliente"),//id cliente
                                    Obj_cuentas.optString("Deliver"),//id deliver
                                    Obj_cuentas.optString("NombreDeliver"),//nombre deliver
                                    Obj_cuentas.optString("Area"),
                                    Obj_cuentas.optString("Comanda"),
                                    listametodos_pago,
                                    listaventas,
                                    0.0,
                                    0.0,
                                    0
                            );
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Without a parsed account the chain stops here; otherwise the progress dialog
                    // stays open until ObtenerCliente finishes.
                    if (modeloTickets == null) {
                        DialogUtils.dismissProgressDialog(activity);
                        return;
                    }
                    // The customer lookup runs even for id "0"; the address block only appears
                    // when the id is non-zero.
                    ObtenerCliente(modeloTickets.getIDCliente());
                },
                error -> DialogUtils.dismissProgressDialog(activity)) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> map = new HashMap<>();
                        map.put("BaseDatos", basedatos);
                        map.put("Cuenta", cuenta);
                        return map;
                    }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Looks up the customer by id, passed in the "Empresa" query parameter of a GET. getParams is
     * not used for a GET body in Volley, so the empty map has no effect. When several rows come
     * back, the last one wins. Whether parsing succeeds or fails, the receipt is built and shown;
     * only a network error skips it.
     */
    private void ObtenerCliente(final String IDCliente){
        StringRequest peticion= new StringRequest(Request.Method.GET, "https://www.ventas-servidor.example/wbs/datos_cliente_deliver.php?BaseDatos="+Uri.encode(basedatos)+"&Empresa="+Uri.encode(IDCliente),
                response -> {
                    try{
                        JSONObject json=new JSONObject(response);
                        JSONArray jsons=json.getJSONArray("Empresa");
                        for (int i=0; i<jsons.length(); i++){
                            clientedeliver =new ModeloClientesDeliver(
                                    jsons.getJSONObject(i).optString("Nombre"),
                                    jsons.getJSONObject(i).optString("Telefono"),
                                    jsons.getJSONObject(i).optString("Fis_Calle"),
                                    jsons.getJSONObject(i).optString("Fis_NoExterior"),
                                    jsons.getJSONObject(i).optString("Fis_NoInterior"),
                                    jsons.getJSONObject(i).optString("Fis_Colonia"),
                                    jsons.getJSONObject(i).optString("Fis_CodigoPostal"),
                                    jsons.getJSONObject(i).optString("Fis_Localidad"),
                                    jsons.getJSONObject(i).optString("Entre_Calles"),
                                    jsons.getJSONObject(i).optString("Referencia")
                            );
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    // The PDF is opened before the dialog is dismissed, so the spinner covers the
                    // whole build.
                    CrearTiketPDF(GenerarTicketNuevoMetodo());
                    DialogUtils.dismissProgressDialog(activity);
                },
                error -> DialogUtils.dismissProgressDialog(activity)){
            @Override
            protected Map<String, String> getParams(){
                return new HashMap<>();
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(peticion);
    }

    /**
     * Builds the receipt as plain text with "[C]" markers for centred lines and one font tag
     * around the total. Sections come in order: company header, ticket data, items, payments and
     * tips, totals, then an optional address. Diacritics are stripped at the end. It needs
     * modeloEmpresa and modeloTickets set, and numeric delivery, comanda and client ids.
     */
    public String GenerarTicketNuevoMetodo() {
        SharedPreferences pref = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        String ticket = "";
        String separador="";

        // The separator width follows the same format flag that sets the column widths below.
        if(!auxformatoticket){
            separador = "-----------------------------\n";
        }else {
            separador = "------------------------------------------------\n";
        }

        // Encabezado de datos de la empresa
        ticket = agregarSiNoEstaVacio(ticket, "", modeloEmpresa.getEmpresa());
        ticket = agregarSiNoEstaVacio(ticket, "RFC", modeloEmpresa.getRFC());
        ticket = agregarSiNoEstaVacio(ticket, "Representante", modeloEmpresa.getRepresentante());
        ticket = agregarSiNoEstaVacio(ticket, "Tel.", modeloEmpresa.getTelefono());
        ticket = agregarSiNoEstaVacio(ticket, "Direccion", modeloEmpresa.getDireccion());

        ticket += separador;

        // Información del ticket
        ticket = agregarSiNoEstaVacio(ticket, "Folio", modeloTickets.getFolio());
        ticket = agregarSiNoEstaVacio(ticket, "Fecha", modeloTickets.getFecha());

        // A delivery id above zero marks an order to go: the delivery name replaces the area and
        // table lines.
        if (Integer.parseInt(modeloTickets.getIDDeliver()) > 0) {
            // Si este es un pedido para llevar
            ticket = agregarSiNoEstaVacio(ticket, "Reparto", modeloTickets.getNombreDeliver());

            String mesa = modeloTickets.getMesa(); // supongo que aquí mesa contiene el nombre del cliente

            // Only the text between the first and second "-" becomes the customer, trimmed:
            // "Llevar - Cliente" gives "Cliente", and "A-B-C" gives "B". Without a dash, no
            // customer line is added.
            if (mesa != null && mesa.contains("-")) {
                String[] partes = mesa.split("-");
                ticket = agregarSiNoEstaVacio(ticket, "Cliente", partes[1].trim());
            }

        } else {
            // Si es una orden de mesa
            ticket = agregarSiNoEstaVacio(ticket, "Area", modeloTickets.getArea());
            ticket = agregarSiNoEstaVacio(ticket, "Mesa", modeloTickets.getMesa());

        }

        ticket = agregarSiNoEstaVacio(ticket, "Mesero", modeloTickets.getMesero());

        // The comanda line is printed only for numbers above zero.
        if (Integer.parseInt(modeloTickets.getComanda()) > 0){
            ticket = agregarSiNoEstaVacio(ticket, "Comanda", modeloTickets.getComanda());

        }

        ticket += separador;

        // Flat list read three entries at a time (quantity, description, price), so its size must
        // be a multiple of three and every quantity an integer.
        ArrayList<String> ventas = modeloTickets.getVentas();
        if(!auxformatoticket){
            // Cabecera de ventas
            ticket += "Cant."+"   "+"Descripcion"+"     "+"Precio"+"\n";
            // Detalles de los productos comprados
            for (int i = 0; i < ventas.size(); i += 3) {
                int cantidad = Integer.parseInt(ventas.get(i));
                String descripcion = ventas.get(i + 1);
                String precioStr = ventas.get(i + 2);
                String precio = Herramientas.StringFormatterNumber(precioStr);
                // Dividir la descripción en varias líneas de hasta 15 caracteres
                ArrayList<String> partesDescripcion = new ArrayList<>();
                // Greedy word wrap: a word joins the current line while the line stays at most 15
                // characters, and a longer single word is kept whole. "Hamburguesa doble con
                // queso" becomes "Hamburguesa" (adding " doble" would reach 17) and "doble con
                // queso" (exactly 15).
                String[] palabras = descripcion.split("\\s+");
                StringBuilder linea = new StringBuilder(palabras[0]);

                for (int j = 1; j < palabras.length; j++) {
                    String palabra = palabras[j];
                    if (linea.length() + 1 + palabra.length() <= 15) {
                        linea.append(" ").append(palabra);
                    } else {
                        partesDescripcion.add(linea.toString());
                        linea = new StringBuilder(palabra);
                    }
                }
                partesDescripcion.add(linea.toString());

                // Primera línea de cada producto con cantidad, descripción (hasta 15 caracteres) y precio
                ticket += String.format(Locale.US, "%-5d %-15s %8s", cantidad, partesDescripcion.get(0), precio) + "\n";

                // Ajustar líneas adicionales para que el formato quede alineado
                for (int j = 1; j < partesDescripcion.size(); j++) {
                    // Continuation rows leave the quantity and price columns blank so the wrapped
                    // text stays under the description column.
                    ticket += String.format(Locale.US, "%-5s %-15s %8s", "", partesDescripcion.get(j), "") + "\n";
                }
            }

        }else {
            // Cabecera de ventas
            ticket += String.format(Locale.US, "%-8s %-24s %12s", "Cant.", "Descripcion", "Precio") + "\n";
            // Detalles de los productos comprados
            for (int i = 0; i < ventas.size(); i += 3) {
                int cantidad = Integer.parseInt(ventas.get(i));
                String descripcion = ventas.get(i + 1);
                String precioStr = ventas.get(i + 2);
                String precio = Herramientas.StringFormatterNumber(precioStr);

                // Dividir la descripción en varias líneas de hasta 32 caracteres
                ArrayList<String> partesDescripcion = new ArrayList<>();
                String[] palabras = descripcion.split("\\s+");
                StringBuilder linea = new StringBuilder(palabras[0]);

                for (int j = 1; j < palabras.length; j++) {
                    String palabra = palabras[j];
                    if (linea.length() + 1 + palabra.length() <= 32) {
                        linea.append(" ").append(palabra);
                    } else {
                        partesDescripcion.add(linea.toString());
                        linea = new StringBuilder(palabra);
                    }
                }
                partesDescripcion.add(linea.toString());

                // Primera línea de cada producto con cantidad, descripción (hasta 32 caracteres) y precio
                String primeraLinea = String.format(Locale.US, "%-5d %-32s %8s", cantidad, partesDescripcion.get(0), precio);
                ticket += String.format(Locale.US, "%-48s", primeraLinea) + "\n";  // Asegurar 48 caracteres en total

                // Ajustar líneas adicionales para que el formato quede alineado
                for (int j = 1; j < partesDescripcion.size(); j++) {
                    String lineaSiguiente = String.format(Locale.US, "%-5s %-32s %8s", "", partesDescripcion.get(j), "");  // Segunda línea
                    ticket += String.format(Locale.US, "%-48s", lineaSiguiente) + "\n";  // Asegurar 48 caracteres por línea
                }
            }
        }
        // For a delivery whose first payment row carries the message "Error", only the delivery
        // name is printed as the payment type. Reading element 0 needs at least one payment row
        // whenever the delivery id is positive.
        if (Integer.parseInt(modeloTickets.getIDDeliver()) > 0 && modeloTickets.getModeloMetodosPagos().get(0).getMensaje().equals("Error")) {
            ticket += separador;
            ticket += "Tipo de pago: " + modeloTickets.getNombreDeliver() + "\n";

        } else {
            ticket += separador;
            ticket += "[C]Metodos de Pago\n";

            // Mapa de métodos de pago normales
            Map<Integer, String> metodosPago = new HashMap<>();
            metodosPago.put(11, "Efectivo");
            metodosPago.put(12, "Transaccion Bancaria");
            metodosPago.put(13, "Cheques");
            metodosPago.put(14, "Tarjeta de Debito");
            metodosPago.put(15, "Tarjeta de Credito");
            metodosPago.put(18, "Propina T. Credito");
            metodosPago.put(19, "Propina T. Debito");
            metodosPago.put(99, "Otros");
            metodosPago.put(20, "Cuentas por cobrar");

            String propinas = "";

            // Recorrer los métodos de pago
            for (int i = 0; i < modeloTickets.getModeloMetodosPagos().size(); i++) {
                int metodoPago = Integer.parseInt(modeloTickets.getModeloMetodosPagos().get(i).getMetodo_Pago());
                double importe = modeloTickets.getModeloMetodosPagos().get(i).getImporte();
                String nombreMetodo = null;

                // Obtener el nombre del método de pago de manera segura
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // getOrDefault is available from API 24; any code not in the map prints as
                    // "Desconocido".
                    nombreMetodo = metodosPago.getOrDefault(metodoPago, "Desconocido");
                }

                // Separar propinas
                if (metodoPago == 18 || metodoPago == 19) {
                    propinas += nombreMetodo + ": " + Herramientas.StringFormatterMoney(importe) + "\n";
                } else {
                    ticket += nombreMetodo + ": " + Herramientas.StringFormatterMoney(importe) + "\n";
                }
            }
            // Agregar bloque de propinas si hubo alguna
            if (!propinas.isEmpty()) {
                ticket += separador;
                ticket += "[C]Propinas\n" + propinas;
            }
        }
        ticket += separador;

        // Tax lines appear only when the "boleanoIva" preference is on; subtotal and IVA come from
        // the 16% split made in ObtenerTicketUltimate.
        if (pref.getBoolean("boleanoIva", false)) {
            ticket += "Subtotal: " + Herramientas.StringFormatterMoney(modeloTickets.getSubtotal()) + "\n";
            ticket += "IVA: " + Herramientas.StringFormatterMoney(modeloTickets.getIva()) + "\n";
            ticket += "IEPS: " + Herramientas.StringFormatterMoney(modeloTickets.getIeps()) + "\n";
        }

        // Calcular el porcentaje de descuento
        double importeOriginal = Herramientas.StringParseToDouble(modeloTickets.getTotal()) + Herramientas.StringParseToDouble(modeloTickets.getDescuento());
        double porcentajeDescuento = (Herramientas.StringParseToDouble(modeloTickets.getDescuento()) / importeOriginal) * 100;

        ticket += "Descuento: " + Herramientas.StringFormatterMoney(modeloTickets.getDescuento()) + "  (" + Herramientas.StringFormatterNumber(porcentajeDescuento) + "%)\n";

        // Total
        ticket += "<font color='bg-black'>Total: " + Herramientas.StringFormatterNumber(modeloTickets.getTotal()) + " </font>\n";


        ticket += "Atendido por: " + modeloTickets.getUsuario() + "\n";

        // The address block needs both a non-zero client id and a loaded customer.
        if (Integer.parseInt(modeloTickets.getIDCliente()) != 0 && clientedeliver != null) {
            // Agregar información del cliente
            ticket += separador;
            ticket += "[C]Direccion\n";
            ticket += separador;
            ticket = agregarSiNoEstaVacio(ticket, "Nombre", clientedeliver.getNombre());
            ticket = agregarSiNoEstaVacio(ticket, "Telefono", clientedeliver.getTelefono());
            ticket = agregarSiNoEstaVacio(ticket, "Calle", clientedeliver.getFis_Calle());
            ticket = agregarSiNoEstaVacio(ticket, "No. Exterior", clientedeliver.getFis_NoExterior());
            ticket = agregarSiNoEstaVacio(ticket, "No. Interior", clientedeliver.getFis_NoInterior());
            ticket = agregarSiNoEstaVacio(ticket, "Colonia", clientedeliver.getFis_Colonia());
            ticket = agregarSiNoEstaVacio(ticket, "CP", clientedeliver.getFis_CodigoPostal());
            ticket = agregarSiNoEstaVacio(ticket, "Localidad", clientedeliver.getFis_Localidad());
            ticket = agregarSiNoEstaVacio(ticket, "Entre Calles", clientedeliver.getEntre_Calles());
            ticket = agregarSiNoEstaVacio(ticket, "Referencia", clientedeliver.getReferencia());
        }
        Log.d("LOG",ticket);
        // NFD splits accented letters into a base letter plus a combining mark, and removing \p{M}
        // drops the marks, so "Dirección" becomes "Direccion".
        return removeAccents(ticket);
    }

    /**
     * Returns the ticket unchanged for null or empty values. An empty label gives a centred
     * "[C]value" line, otherwise "label: value". The text "null" from optString is not empty, so
     * it prints.
     */
    private String agregarSiNoEstaVacio(String ticket, String etiqueta, String valor) {
        if (valor != null && !valor.isEmpty()) {
            if(etiqueta.isEmpty()){
                return ticket + "[C]"+valor + "\n";
            }else{
                return ticket + etiqueta + ": " + valor + "\n";
            }
        }
        return ticket;
    }

    public String removeAccents(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "");
    }

    /**
     * Writes the receipt text into a Courier PDF whose width depends on the format flag. Its
     * height grows with the number of lines, plus a fixed amount when a logo is present. Steps run
     * in order: open with the page size, metadata, logo, text, close, then open the viewer, so the
     * file is closed before it is shown.
     */
    public void CrearTiketPDF(String ticket) {
        PlantillaPDF pdf = new PlantillaPDF(activity,"Tickets Venta");
        pdf.setNombrePDF("Ticket_"+modeloTickets.getCuenta()+".pdf");
        // Trimming drops the trailing newline, so the line count used for the page height has no
        // empty last line.
        ticket = ticket.trim();

        // Configurar fuente para formato de ticket
        BaseFont base = null;
        try {
            base = BaseFont.createFont(BaseFont.COURIER, BaseFont.CP1250, false);
        } catch (DocumentException | IOException e) {
            // A font that cannot be created ends the flow with an unchecked exception rather than
            // a partial PDF.
            throw new RuntimeException(e);
        }
        Font fuenteTicket = new Font(base,12);

        // Dividir el texto en líneas
        String[] lineas = ticket.split("\n");

        //ancho o largo
        int ancho=0;
        if (!auxformatoticket){
            ancho = 80*4;
        }else {
            ancho = 110*4;
        }

        // Height grows linearly with the line count: 40 lines give 871.58, and a logo adds 223 for
        // 1094.58, which the int cast below turns into 1094.
        float espacioVerticalFinal = lineas.length*21.7895f;

        //abriendo el document
        if (logo !=null){
            espacioVerticalFinal +=223;
        }
        pdf.openDocumentTicket(ancho,(int)espacioVerticalFinal);

        //agregando metadatos
        pdf.addMetaData("Ticket_"+modeloTickets.getCuenta(),"Ticketcliente",clientedeliver != null ? clientedeliver.getNombre() : "");

        //agregar imagen
        if (logo!=null){
            pdf.addImagen(logo);
        }

        //agregar texto
        pdf.addParagraphTicket(ticket,fuenteTicket);

        //obteniendo el pdf
        pdf.getNombreCompletoPDF();
        pdf.closeDocument();
        System.gc();

        //mostrando el pdf
        pdf.viewPDF();

    }

    /**
     * Resets modeloEmpresa to null before fetching so the Details guard treats it as pending. If
     * several rows come back, the last one is kept. The error callback does nothing, so a failed
     * fetch leaves the field null and Details keeps asking the user to retry.
     */
    private void obtenerDatosEmpresa(){
        modeloEmpresa = null;
        StringRequest solicitud=new StringRequest(Request.Method.POST,"https://www.ventas-servidor.example/wbs/DatosEmpresasVolley.php",
                response -> {
                    try{
                        JSONObject obj=new JSONObject(response);
                        JSONArray datos =obj.getJSONArray("Empresa");
                        for (int i=0; i<datos.length(); i++){
                            JSONObject objempresa =datos.getJSONObject(i);
                            modeloEmpresa =new ModeloEmpresa(objempresa.optString("RFC"),
                                    objempresa.optString("RazonSocial"),
                                    objempresa.optString("Representante"),
                                    objempresa.optString("Telefono"),
                                    objempresa.optString("Domicilio"));
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                },
                error -> {
                }){
            @Override
            protected Map<String,String> getParams(){
                Map<String, String> map =new HashMap<>();
                map.put("basedatos",basedatos);
                return map;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(solicitud);
    }

    /**
     * folio null lists every sale; a typed folio is searched in POST_BUSCAR_TICKET (BaseDatos,
     * Cuenta), which answers its rows under "insertar".
     */
    private void obtenerTickets(String folio){
        // Cleared before the request, so a failed or malformed reply leaves the list empty rather
        // than stale.
        listadatos2.clear();
        // A null folio selects a GET with the database in the query string; a folio selects a POST
        // to the search service with form parameters.
        StringRequest request = new StringRequest(folio == null ? Request.Method.GET : Request.Method.POST, folio == null ? "https://www.ventas-servidor.example/wbs/ObtenerCuentaConMetodosPago2.php?basedatos="+Uri.encode(basedatos) : POST_BUSCAR_TICKET,
                response -> {
                    JSONObject jsonObject = null;
                    // The array key depends on the mode: "Folio" for the full list, "insertar" for
                    // a search.
                    String Dato = folio == null ? "Folio" : "insertar";
                    try {
                        jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray(Dato);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                            // FORMAS DE PAGO
                            JSONArray detallesArray = jsonObject1.getJSONArray("Metodos");

                            StringBuilder metodosTexto = new StringBuilder();
                            ArrayList<ModeloMetodosCobrar> listametodos = new ArrayList<>();
                            for (int j = 0; j < detallesArray.length(); j++) {
                                JSONObject metodoObj = detallesArray.getJSONObject(j);
                                listametodos.add(new ModeloMetodosCobrar(metodoObj.optInt("Metodo_Pago"),metodoObj.optString("Metodo_Pago_Nombre"),metodoObj.optDouble("Importe")));
                            }

                            if (jsonObject1.getJSONObject("Fecha").optString("date").split("\\.").length!=0){
                                // The date is cut at its first dot, and each payment method is
                                // kept as a code, name and amount for the adapter.
                                listadatos2.add(new datosticket2(jsonObject1.getJSONObject("Fecha").optString("date").split("\\.")[0],jsonObject1.optString("Cuenta")
                                        ,jsonObject1.optString("Folio"),jsonObject1.optInt("Forma_Pago"),jsonObject1.optString("NombreMesa"),jsonObject1.optString("NombreMesero")
                                        ,jsonObject1.optDouble("Importe")>0?metodosTexto.toString():"",jsonObject1.optDouble("Descuento")
                                        ,jsonObject1.optString("Cliente"),jsonObject1.optString("Factura"),jsonObject1.optString("Factura_Folio"),jsonObject1.optString("Usuario")
                                        ,jsonObject1.optString("Comanda"),jsonObject1.optString("QRImpreso"),listametodos));

                            }

                        }

                    } catch (JSONException e) {
                        // Parse errors are only logged; the adapter is still notified below, so
                        // any rows parsed before the error are shown.
                        Log.d("Error.Response", String.valueOf(e));
                    }
                    // Notifying after every successful response keeps the adapter in step with the
                    // list that was cleared above.
                    adapterti.notifyDataSetChanged();
                    DialogUtils.dismissProgressDialog(activity);
                },
                error -> {
                    // On a network error the list has already been cleared, and only a toast
                    // reports the failure.
                    Toast.makeText(activity, "Error de conexión", Toast.LENGTH_SHORT).show();
                    DialogUtils.dismissProgressDialog(activity);
                }){
            @Override
            protected Map<String,String> getParams(){
                Map<String, String> map =new HashMap<>();
                map.put("BaseDatos",basedatos);
                map.put("Cuenta",folio);
                return map;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }
}
