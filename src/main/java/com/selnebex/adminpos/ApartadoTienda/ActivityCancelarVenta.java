/*
 * Shows a list of accounts, lets the user find one by account number, cancel it on the server, or
 * rebuild its receipt as a PDF. The list is loaded by ObtenerWebService, an AsyncTask that runs
 * mode "1" (GET all) or mode "3" (POST JSON search). Its onPostExecute copies the results into the
 * activity's parallel lists idArray and lisadatos, which back the adapter. Tapping a row stores
 * that row's account in cuenta, and the popup menu either cancels it (a Volley POST, then a
 * reload) or runs the receipt chain ObtenerTicketUltimate → ObtenerCliente →
 * GenerarTicketNuevoMetodo → CrearTiketPDF. That chain needs modeloEmpresa, which
 * obtenerDatosEmpresa loads asynchronously from onCreate.
 */
package com.selnebex.adminpos.ApartadoTienda;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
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
import com.selnebex.adminpos.ApartadoRestaurante.CobrarCuenta.ModeloEmpresa;
import com.selnebex.adminpos.ApartadoRestaurante.CobrarCuenta.ModeloMetodosPago;
import com.selnebex.adminpos.ApartadoRestaurante.CobrarCuenta.ModeloTicket;
import com.selnebex.adminpos.ApartadoRestaurante.CobrarCuenta.ModeloTicketDetalles;
import com.selnebex.adminpos.ApartadoRestaurante.DeliverComanda.ModeloClientesDeliver;
import com.selnebex.adminpos.ClasesyAdaptadores.Adptadorticket;
import com.selnebex.adminpos.ClasesyAdaptadores.PlantillaPDF;
import com.selnebex.adminpos.ClasesyAdaptadores.datosticket;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.Herramientas;
import com.selnebex.adminpos.Utils.PrinterDriverSingleton;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.pdf.BaseFont;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCancelarVenta extends AppCompatActivity implements Adptadorticket.OnNoteListener {
    /**
     * Account ids in the same order as the rows in lisadatos; onNoteClick indexes this list with
     * the adapter position, so both lists must always be rebuilt together.
     */
    private final ArrayList<String> idArray = new ArrayList<>();
    /**
     * Account dates from the last load; aplicarResultados only appends to it, so the two search
     * paths clear it before starting a request.
     */
    private final ArrayList<String> fechaCuentas = new ArrayList<>();
    /**
     * List endpoint used with mode "1"; cargarTickets appends basedatos as a query parameter.
     */
    private final String GET_CUENTAS = "https://www.ventas-pos.example/wbs/select_cuentas.php";
    /**
     * Search endpoint used with mode "3"; it receives a JSON body with BaseDatos and Cuenta.
     */
    private final String POST_BUSCAR_TICKET = "https://www.ventas-pos.example/wbs/buscar_ticket.php";
    /**
     * Rows shown by the adapter; it is handed to the adapter in onCreate and refilled in place
     * before notifyDataSetChanged, never replaced.
     */
    private final ArrayList<datosticket> lisadatos = new ArrayList<>();
    /**
     * Display strings of the form "Folio: <cuenta> Fecha: <date>", kept in the same order as
     * idArray.
     */
    private final ArrayList<String> nombreArray = new ArrayList<>();
    /**
     * basedatos comes from the launching intent and goes into every request; cuenta holds the
     * account of the last tapped row and is read later by the menu actions.
     */
    private String basedatos, cuenta;
    private Activity activity;
    private RecyclerView lista;
    private SwipeRefreshLayout swipe;
    private ImageButton btnhome, btnb, btns;
    private EditText txtbuscar;
    private Adptadorticket adapterti;
    private ObtenerWebService hiloconexion;
    /**
     * True while the search field is hidden: the next tap on btns only reveals the field, and a
     * tap made while it is false starts the search.
     */
    private Boolean Clic = true;
    private TextView titulo;
    /**
     * Filled by the responses of obtenerDatosEmpresa, ObtenerTicketUltimate and ObtenerCliente;
     * GenerarTicketNuevoMetodo reads all three.
     */
    private ModeloEmpresa modeloEmpresa;
    private ModeloTicket modeloTickets;
    private ModeloClientesDeliver clientedeliver;
    private PlantillaPDF plantillaPDF;
    /**
     * Wide-ticket flag from preferences: when true, lines are laid out in 48 columns and the PDF
     * page is 110 units wide instead of 80.
     */
    private boolean auxformatoticket = false;
    /**
     * Optional logo from the printer singleton; when present it is drawn above the text and adds
     * 223 to the PDF height.
     */
    private Bitmap logo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancelar_venta);
        activity = this;
        // getExtras() returns null when the intent carries no extras, so this activity must be
        // started with a "basedatos" extra.
        basedatos = getIntent().getExtras().getString("basedatos");
        lista = findViewById(R.id.folios);
        btnhome = findViewById(R.id.btnhome);
        btnb = findViewById(R.id.btnb);
        btns = findViewById(R.id.btns);
        txtbuscar = findViewById(R.id.txtFind);
        titulo = findViewById(R.id.tv_Titulo2);
        SharedPreferences preferences = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        // Read once here; a change to this preference takes effect only when the screen is opened
        // again.
        auxformatoticket = preferences.getBoolean("BanderaFormatoTicket", false);

        // A grid with one column, so the rows stack as a plain vertical list.
        lista.setLayoutManager(new GridLayoutManager(activity, 1));
        swipe = findViewById(R.id.refresh);
        // Pull-to-refresh reloads the full list; onPostExecute stops the refresh indicator in both
        // its success case and its failure case.
        swipe.setOnRefreshListener(this::cargarTickets);

        btnhome.setOnClickListener(v -> finish());
        // The keyboard's search action does the same as the second tap on btns: with an empty
        // field it shows a Snackbar, otherwise it clears the lists and runs a mode "3" search with
        // the typed text as the account.
        txtbuscar.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (txtbuscar.length() == 0) {
                    Snackbar.make(v, "*Los campos no pueden estar vacios", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    txtbuscar.requestFocus();
                } else {
                    // The search paths are the only place fechaCuentas is emptied, because
                    // aplicarResultados appends to it without clearing.
                    idArray.clear();
                    fechaCuentas.clear();
                    lisadatos.clear();
                    hiloconexion = new ObtenerWebService();
                    hiloconexion.execute(POST_BUSCAR_TICKET, "3", basedatos, txtbuscar.getText().toString());
                    // Resetting to true means the next tap on btns takes the reveal branch again
                    // instead of repeating the search.
                    Clic = true;

                }
                return true;
            }
            return false;
        });

        // Two-step button: the first tap swaps the title and home button for the search field, and
        // the next tap validates and searches.
        btns.setOnClickListener(v -> {
            if (Clic) {
                titulo.setVisibility(View.GONE);
                btnhome.setVisibility(View.GONE);
                txtbuscar.setVisibility(View.VISIBLE);
                btnb.setVisibility(View.VISIBLE);
                Clic = false;

            } else {
                if (txtbuscar.length() == 0) {
                    Snackbar.make(v, "*Los campos no pueden estar vacios", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    txtbuscar.requestFocus();
                } else {
                    idArray.clear();
                    fechaCuentas.clear();
                    lisadatos.clear();
                    hiloconexion = new ObtenerWebService();
                    hiloconexion.execute(POST_BUSCAR_TICKET, "3", basedatos, txtbuscar.getText().toString());
                    Clic = true;
                }


            }
        });

        // Closes the search bar and restores the title, but does not reload, so search results
        // stay in the list until the next refresh.
        btnb.setOnClickListener(v -> {
            txtbuscar.setText("");
            titulo.setVisibility(View.VISIBLE);
            btnhome.setVisibility(View.VISIBLE);
            txtbuscar.setVisibility(View.GONE);
            btnb.setVisibility(View.GONE);
            Clic = true;
        });
        // Starts the company-data request in the background; if the user opens a receipt before it
        // answers, ObtenerTicketUltimate asks them to try again.
        obtenerDatosEmpresa();
        this.logo = PrinterDriverSingleton.getInstance(activity).getLogo();
        // The adapter must be set before cargarTickets runs, because onPostExecute calls
        // notifyDataSetChanged on it.
        adapterti = new Adptadorticket(activity, lisadatos, this);
        lista.setAdapter(adapterti);


        cargarTickets();

    }

    /**
     * Shows the progress dialog that onPostExecute dismisses in case 1 or in the default case;
     * basedatos is concatenated into the URL without encoding.
     */
    private void cargarTickets() {
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        hiloconexion = new ObtenerWebService();
        hiloconexion.execute(GET_CUENTAS + "?basedatos=" + basedatos, "1");
    }

    @Override
    public void onNoteClick(int position, View view) {
        // The account is saved in a field because the confirmation dialog and the receipt chain
        // read it later, after this method has returned.
        cuenta = idArray.get(position);
        PopupMenu popupMenu = new PopupMenu(activity, view);
        popupMenu.getMenuInflater().inflate(R.menu.menu_cancelaciones, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            if (id == R.id.Cancelar_menu) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // The dialog cannot be dismissed by tapping outside it; only "SI" triggers the
                // cancellation.
                builder.setMessage("¿Seguro que desea cancelar la venta?")
                        .setCancelable(false)
                        .setPositiveButton("SI", (dialog, id1) -> CancelarVenta(cuenta))
                        .setNegativeButton("NO", (dialog, id12) -> dialog.cancel());
                AlertDialog alert = builder.create();
                alert.setTitle("ALERTA");
                alert.show();
                return true;
            } else if (id == R.id.Detalles_menu) {
                ObtenerTicketUltimate();
                return true;
            }
            return false;
        });
        popupMenu.show();
    }

    /**
     * Posts the account as form field "Cuenta" and shows every message found in the response's
     * "Mensaje" array as a toast.
     */
    private void CancelarVenta(String Cuenta) {
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.ventas-pos.example/wbs/Cancelar_Venta.php", response -> {

            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("Mensaje");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonfilas = jsonArray.getJSONObject(i);
                    Toast.makeText(activity, jsonfilas.optString("Mensaje"), Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // On success, even when parsing fails, the dialog is closed and the list reloaded so
            // the cancelled account's new state shows.
            DialogUtils.dismissProgressDialog(activity);
            cargarTickets();

        }, e -> {
            // A network error also reloads the list, so the screen always ends in sync with the
            // server.
            DialogUtils.dismissProgressDialog(activity);
            cargarTickets();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("Cuenta", Cuenta);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);

    }

    /**
     * Needs company data for the receipt header; if it is not loaded yet, it restarts that request
     * and returns, so the user must tap again.
     */
    private void ObtenerTicketUltimate() {
        if (modeloEmpresa == null) {
            Toast.makeText(activity, "Cargando datos de la empresa, intenta de nuevo", Toast.LENGTH_SHORT).show();
            obtenerDatosEmpresa();
            return;
        }
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        // Cleared so that a receipt is built only from this response and never from the previously
        // opened account.
        modeloTickets = null;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.ventas-pos.example/wbs/ObtenerTicketUltimate.php", response -> {
            // The payment and detail lists are built first because the ModeloTicket constructor
            // takes both.
            ArrayList<ModeloMetodosPago> Metodos_de_pago = new ArrayList<>();
            ArrayList<ModeloTicketDetalles> Detalles_cuenta = new ArrayList<>();
            // Each section is parsed in its own try block on a fresh parse of the response, so a
            // missing or malformed array in one section does not stop the others.
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Each "CuentaMetodos" row becomes one payment entry with method code, amount,
                // name, invoiced flag and message; the message is checked later for "Error".
                JSONArray jsonArray = jsonObject.getJSONArray("CuentaMetodos");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonfilas = jsonArray.getJSONObject(i);

                    ModeloMetodosPago modeloMetodosPago = new ModeloMetodosPago(jsonfilas.optString("Metodo_Pago"), jsonfilas.optDouble("Importe"), jsonfilas.optString("Metodo_Pago_Nombre"),
                            jsonfilas.optString("Facturado"), jsonfilas.optString("Mensaje"));
                    Metodos_de_pago.add(modeloMetodosPago);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                JSONObject jsonObject = new JSONObject(response);
                // Each "CuentaDetalles" row gives quantity, description, amount and line number
                // for one sold item.
                JSONArray jsonArray = jsonObject.getJSONArray("CuentaDetalles");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonfilas = jsonArray.getJSONObject(i);

                    ModeloTicketDetalles modelotickes = new ModeloTicketDetalles(jsonfilas.optString("Cantidad"), jsonfilas.optString("Descripcion"), jsonfilas.optString("Importe"),
                            jsonfilas.optString("Renglon"));
                    Detalles_cuenta.add(modelotickes);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                JSONObject jsonObject = new JSONObject(response);
                // If "Cuenta" holds several rows, each one overwrites modeloTickets and the last
                // one is kept.
                JSONArray jsonArray = jsonObject.getJSONArray("Cuenta");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonfilas = jsonArray.getJSONObject(i);
                    // Importe includes IVA at 16%, taken out of it: Importe 116 gives iva 16.0 and
                    // subtotal 100.0. Importe must be numeric, or parseDouble throws.
                    Double iva = Double.parseDouble(jsonfilas.optString("Importe")) / 1.16 * 0.16;
                    Double subtotal = Double.parseDouble(jsonfilas.optString("Importe")) - iva;
                    // The date is the "date" field of the Fecha object cut at its first dot, so a
                    // value ending in ".000000" loses that suffix; IEPS is always passed as "0".
                    modeloTickets = new ModeloTicket(jsonfilas.optString("Cuenta"),
                            jsonfilas.optString("Folio"),
                            jsonfilas.getJSONObject("Fecha").optString("date").split("\\.")[0],
                            jsonfilas.optString("NombreMesa"),
                            jsonfilas.optString("NombreMesero"),
                            jsonfilas.optString("Forma_Pago"),
                            subtotal + "", //subtotal
                            iva + "", //iva
                            "0", //ieps
                            jsonfilas.optString("Descuento"),
                            jsonfilas.optString("Importe"),
                            jsonfilas.optString("Usuario"),
                            jsonfilas.optString("NombreCliente"),
                            jsonfilas.optString("Cliente"),
                            jsonfilas.optString("Deliver"),
                            jsonfilas.optString("NombreDeliver"),
                            jsonfilas.optString("Area"),
                            jsonfilas.optString("Comanda"),
                            Metodos_de_pago, Detalles_cuenta,
                            0.0, 0.0, 0);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Continues the chain with the ticket's client id; the progress dialog stays open
            // until ObtenerCliente finishes.
            ObtenerCliente(modeloTickets.getIDCliente());
        }, e -> DialogUtils.dismissProgressDialog(activity)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("BaseDatos", basedatos);
                parametros.put("Cuenta", cuenta);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * GET request that sends the database and the client id as query parameters named BaseDatos
     * and Empresa; getParams returns an empty map.
     */
    private void ObtenerCliente(String idCliente) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://www.ventas-pos.example/wbs/datos_cliente_deliver.php?BaseDatos=" + basedatos + "&Empresa=" + idCliente, response -> {

            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("Empresa");

                // Each row of "Empresa" replaces clientedeliver, so the last row's name, phone and
                // address fields are kept.
                for (int i = 0; i < jsonArray.length(); i++) {
                    clientedeliver = new ModeloClientesDeliver(jsonArray.getJSONObject(i).optString("Nombre"),
                            jsonArray.getJSONObject(i).optString("Telefono"),
                            jsonArray.getJSONObject(i).optString("Fis_Calle"),
                            jsonArray.getJSONObject(i).optString("Fis_NoExterior"),
                            jsonArray.getJSONObject(i).optString("Fis_NoInterior"),
                            jsonArray.getJSONObject(i).optString("Fis_Colonia"),
                            jsonArray.getJSONObject(i).optString("Fis_CodigoPostal"),
                            jsonArray.getJSONObject(i).optString("Fis_Localidad"),
                            jsonArray.getJSONObject(i).optString("Entre_Calles"),
                            jsonArray.getJSONObject(i).optString("Referencia"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The receipt text and the PDF are both built here on the response thread, and only
            // then is the progress dialog closed.
            CrearTiketPDF(GenerarTicketNuevoMetodo());
            DialogUtils.dismissProgressDialog(activity);
        }, e -> DialogUtils.dismissProgressDialog(activity)) {
            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Builds the receipt as plain text, one line per field, with a "[C]" prefix on unlabeled
     * values and section headings. Sections are company, order, items, payments, totals and, for a
     * known client, the address; accents are stripped at the end. It requires modeloEmpresa and
     * modeloTickets to be set.
     */
    public String GenerarTicketNuevoMetodo() {
        // Obtener las Preferencias del Usuario
        SharedPreferences preferences = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        boolean numeroOrden = preferences.getBoolean("numeroOrden", false);
        boolean incluyeIVA = preferences.getBoolean("boleanoIva", false);

        // The wide format uses a longer separator to match its 48-column item lines.
        String separador = "-----------------------------\n";

        if (auxformatoticket) {
            separador = "------------------------------------------------\n";
        }

        String ticket = "";

        // --- Informacion de la Empresa ---
        ticket += agregarSiNoEstaVacio("", modeloEmpresa.getEmpresa());
        ticket += agregarSiNoEstaVacio("RFC", modeloEmpresa.getRFC());
        ticket += agregarSiNoEstaVacio("Representante", modeloEmpresa.getRepresentante());
        ticket += agregarSiNoEstaVacio("Tel.", modeloEmpresa.getTelefono());
        ticket += agregarSiNoEstaVacio("Direccion", modeloEmpresa.getDireccion());
        ticket += separador;

        // --- Informacion de la Orden ---
        ticket += agregarSiNoEstaVacio("Folio", modeloTickets.getFolio());
        ticket += agregarSiNoEstaVacio("Fecha", modeloTickets.getFecha());

        //Obtener si es Reparto o Mesa
        if (Integer.parseInt(modeloTickets.getIDDeliver()) > 0) {
            ticket += agregarSiNoEstaVacio("Reparto", modeloTickets.getNombreDeliver());
            String nomCliente = modeloTickets.getMesa();

            // For deliveries the table field holds the client after a hyphen: "A - B" yields "B".
            // Only the segment between the first and second hyphens is kept.
            if (nomCliente != null && nomCliente.contains("-")) {
                String[] nomClientes = nomCliente.split("-");
                nomCliente = nomClientes[1].trim();
                ticket += agregarSiNoEstaVacio("Cliente", nomCliente);
            }
        } else {
            ticket += agregarSiNoEstaVacio("Area", modeloTickets.getArea());
            ticket += agregarSiNoEstaVacio("Mesa", modeloTickets.getMesa());
        }

        ticket += agregarSiNoEstaVacio("Mesero", modeloTickets.getMesero());
        // The order number line is printed only when Comanda is greater than zero.
        if (Integer.parseInt(modeloTickets.getComanda()) > 0) {
            ticket += agregarSiNoEstaVacio("Comanda", modeloTickets.getComanda());
        }
        ticket += separador;

        // The loops read this flat list in groups of three: quantity, description, price.
        ArrayList<String> listaConcatenada = modeloTickets.getVentas();

        // --- Detalle de la Orden ---
        if (!auxformatoticket) {

            // Narrow layout: each row is quantity (5) + space + description (15) + space + price
            // (8), 30 characters in total.
            ticket += "Cant.   Descripcion     Precio\n"; // Encabezado de columnas

            for (int i = 0; i < listaConcatenada.size(); i = i + 3) {
                // Quantity must be integer text such as "2"; a value like "1.5" makes parseInt
                // throw.
                int cantidad = Integer.parseInt(listaConcatenada.get(i));
                String descripcion = listaConcatenada.get(i + 1);
                String precioStr = Herramientas.StringFormatterNumber(listaConcatenada.get(i + 2));

                ArrayList<String> Lineas = new ArrayList<>();
                String[] palabras = descripcion.split("\\s+");
                String linea = palabras[0];

                // Greedy word wrap to 15 characters. For "Hamburguesa doble con queso", adding
                // "doble" would give 17, so the first line is "Hamburguesa" and the second is
                // "doble con queso", exactly 15. A single word longer than 15 is kept whole and
                // widens its row.
                for (int j = 1; j < palabras.length; j++) {
                    String palabra = palabras[j];

                    if (linea.length() + 1 + palabra.length() <= 15) {
                        linea = linea + " " + palabra;
                    } else {
                        Lineas.add(linea);
                        linea = palabra;
                    }
                }
                Lineas.add(linea);

                String primeraLine = String.format(Locale.US, "%-5d %-15s %8s", cantidad, Lineas.get(0), precioStr);
                ticket += primeraLine + "\n";

                // Continuation lines leave the quantity and price columns blank so the wrapped
                // text stays under the description column.
                for (int j = 1; j < Lineas.size(); j++) {
                    String descProducto = Lineas.get(j);
                    String lineaComplementaria = String.format(Locale.US, "%-5s %-15s %8s", "", descProducto, "");
                    ticket += lineaComplementaria + "\n";
                }
            }
        } else {

            // Wide layout header: 8 + 1 + 24 + 1 + 12 columns.
            ticket += String.format(Locale.US, "%-8s %-24s %12s", "Cant.", "Descripcion", "Precio") + "\n"; // Encabezado de columnas

            for (int i = 0; i < listaConcatenada.size(); i = i + 3) {
                int cantidad = Integer.parseInt(listaConcatenada.get(i));
                String descripcion = listaConcatenada.get(i + 1);
                String precioStr = Herramientas.StringFormatterNumber(listaConcatenada.get(i + 2));

                ArrayList<String> Lineas = new ArrayList<>();
                String[] palabras = descripcion.split("\\s+");
                String linea = palabras[0];

                for (int j = 1; j < palabras.length; j++) {
                    String palabra = palabras[j];

                    // Same greedy wrap as the narrow layout, but with a 32-character limit.
                    if (linea.length() + 1 + palabra.length() <= 32) {
                        linea = linea + " " + palabra;
                    } else {
                        Lineas.add(linea);
                        linea = palabra;
                    }
                }
                Lineas.add(linea);

                String primeraLine = String.format(Locale.US, "%-5d %-32s %8s", cantidad, Lineas.get(0), precioStr);
                // Rows are 5 + 1 + 32 + 1 + 8 = 47 characters and are padded to 48 so every line
                // has the same width.
                ticket += String.format(Locale.US, "%-48s", primeraLine) + "\n";

                for (int j = 1; j < Lineas.size(); j++) {
                    String descProducto = Lineas.get(j);
                    String lineaComplementaria = String.format(Locale.US, "%-5s %-32s %8s", "", descProducto, "");
                    ticket += String.format(Locale.US, "%-48s", lineaComplementaria) + "\n";
                }
            }
        }

        // --- Metodos de Pago ---
        // Si es reparto y no hay desglose de pagos, solo se muestra el tipo de pago
        if (Integer.parseInt(modeloTickets.getIDDeliver()) > 0 && modeloTickets.getModeloMetodosPagos().get(0).getMensaje().equals("Error")) {
            ticket += separador;
            ticket += "Tipo de pago: " + modeloTickets.getNombreDeliver() + "\n";
        } else {
            ticket += separador;
            ticket += "[C]Metodos de Pago\n";

            // Crear un HashMap para mapear los valores de Metodo_Pago a nombres
            Map<Integer, String> tipoPagoMap = new HashMap<>();
            tipoPagoMap.put(11, "Efectivo");
            tipoPagoMap.put(12, "Transaccion Bancaria");
            tipoPagoMap.put(13, "Cheques");
            tipoPagoMap.put(14, "Tarjeta de Debito");
            tipoPagoMap.put(15, "Tarjeta de Credito");
            tipoPagoMap.put(18, "Propina T. Credito");
            tipoPagoMap.put(19, "Propina T. Debito");
            tipoPagoMap.put(99, "Otros");
            tipoPagoMap.put(20, "Cuentas por cobrar");

            StringBuilder propinasTexto = new StringBuilder(); // Acumulador para las propinas

            for (int i = 0; i < modeloTickets.getModeloMetodosPagos().size(); i++) {
                int tipoPago = Integer.parseInt(modeloTickets.getModeloMetodosPagos().get(i).getMetodo_Pago());
                double importe = modeloTickets.getModeloMetodosPagos().get(i).getImporte();
                String tipoPagoString = null;

                // getOrDefault exists only from API 24, so on older devices tipoPagoString is
                // still null when it is concatenated.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tipoPagoString = tipoPagoMap.getOrDefault(tipoPago, "Desconocido");
                }

                // Tip codes 18 and 19 are collected apart and printed after the other methods
                // under their own heading; all other codes are printed in response order.
                if ((tipoPago == 18 || tipoPago == 19)) {
                    // Agregar propinas al texto acumulador
                    propinasTexto.append(tipoPagoString).append(": ").append(Herramientas.StringFormatterMoney(importe)).append("\n");
                } else {
                    // Mostrar otros métodos de pago inmediatamente
                    ticket += tipoPagoString + ": " + Herramientas.StringFormatterMoney(importe) + "\n";
                }
            }

            // Si hay propinas acumuladas, agregarlas al ticket en un bloque separado
            if (propinasTexto.length() > 0) {
                ticket += separador;
                ticket += "[C]Propinas\n";
                ticket += propinasTexto.toString();
            }
        }

        // --- Desglose de la Orden ---
        ticket += separador;
        // Subtotal, IVA and IEPS lines appear only when the "boleanoIva" preference is on.
        if (incluyeIVA) {
            ticket += "Subtotal: " + Herramientas.StringFormatterMoney(modeloTickets.getSubtotal()) + "\n";
            ticket += "IVA: " + Herramientas.StringFormatterMoney(modeloTickets.getIva()) + "\n";
            ticket += "IEPS: " + Herramientas.StringFormatterMoney(modeloTickets.getIeps()) + "\n";
        }

        // Calcular el total sin descuento
        double totalSinDescuento = Herramientas.StringParseToDouble(modeloTickets.getTotal()) + Herramientas.StringParseToDouble(modeloTickets.getDescuento());
        // Calcular el porcentaje de descuento
        double porcentajeDescuento = (Herramientas.StringParseToDouble(modeloTickets.getDescuento()) / totalSinDescuento) * 100;
        ticket += "Descuento: " + Herramientas.StringFormatterMoney(modeloTickets.getDescuento()) + "  (" + Herramientas.StringFormatterNumber(porcentajeDescuento) + "%)\n";
        ticket += "<font color='bg-black'>Total: " + Herramientas.StringFormatterNumber(modeloTickets.getTotal()) + " </font>\n"; // Total del Ticket FINAL a Pagar
        ticket += "Atendido por: " + modeloTickets.getUsuario() + "\n";

        //Obtener Direccion
        if (Integer.parseInt(modeloTickets.getIDCliente()) != 0 && clientedeliver != null) {
            ticket += separador;
            ticket += "[C]Direccion\n";
            ticket += separador;
            ticket += agregarSiNoEstaVacio("Nombre", clientedeliver.getNombre());
            ticket += agregarSiNoEstaVacio("Telefono", clientedeliver.getTelefono());
            ticket += agregarSiNoEstaVacio("Calle", clientedeliver.getFis_Calle());
            ticket += agregarSiNoEstaVacio("No. Exterior", clientedeliver.getFis_NoExterior());
            ticket += agregarSiNoEstaVacio("No. Interior", clientedeliver.getFis_NoInterior());
            ticket += agregarSiNoEstaVacio("Colonia", clientedeliver.getFis_Colonia());
            ticket += agregarSiNoEstaVacio("CP", clientedeliver.getFis_CodigoPostal());
            ticket += agregarSiNoEstaVacio("Localidad", clientedeliver.getFis_Localidad());
            ticket += agregarSiNoEstaVacio("Entre Calles", clientedeliver.getEntre_Calles());
            ticket += agregarSiNoEstaVacio("Referencia", clientedeliver.getReferencia());
        }

        Log.d("LOG", ticket);
        // NFD splits accented letters into base letter plus combining mark, and \p{M} removes the
        // marks: "Línea" becomes "Linea".
        return removeAccents(ticket);
    }

    /**
     * Empty or null values produce no line at all, so missing fields disappear from the receipt.
     * An empty label returns the value with only the "[C]" prefix.
     */
    private String agregarSiNoEstaVacio(String nombre, String valor) {
        if (valor != null && !valor.isEmpty()) {
            if (nombre.isEmpty()) {
                return "[C]" + valor + "\n";
            }
            return nombre + ": " + valor + "\n";
        }
        return "";
    }

    public String removeAccents(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    /**
     * Sizes the page from the text before opening the document. Width is 80 or 110 times 4, giving
     * 320 or 440. Height is 21.7895 per line, so 40 lines give 871, plus 223 with a logo. The
     * document is then opened, filled with logo and text, closed, and finally shown.
     */
    public void CrearTiketPDF(String text) {
        plantillaPDF = new PlantillaPDF(activity, "Tickets Venta");
        plantillaPDF.setNombrePDF("Ticket_" + modeloTickets.getCuenta() + ".pdf");

        String[] lines = text.trim().split("\n");

        int width = (auxformatoticket) ? 110 : 80;
        int altura = (int) ((lines.length * 21.7895f));
        width = width * 4;
        if (logo != null) {
            altura += 223;
        }
        plantillaPDF.openDocumentTicket(width, altura);
        // Agregar meta-datos
        plantillaPDF.addMetaData("Ticket_" + modeloTickets.getCuenta(), "Ticketcliente", clientedeliver != null ? clientedeliver.getNombre() : "");
        // Agregar contenido
        BaseFont bfTicket = null;
        try {
            // Courier is monospaced, so the padded columns from GenerarTicketNuevoMetodo stay
            // aligned. A font failure is rethrown unchecked and stops the PDF.
            bfTicket = BaseFont.createFont(BaseFont.COURIER, "Cp1250", false);
        } catch (DocumentException | IOException e) {
            throw new RuntimeException(e);
        }

        Font font = new Font(bfTicket, 12);

        if (logo != null) {
            plantillaPDF.addImagen(logo);
        }
        plantillaPDF.addParagraphTicket(text.trim(), font);

        // Obtener el nombre completo del archivo
        String FileName = plantillaPDF.getNombreCompletoPDF();
        plantillaPDF.closeDocument();
        System.gc();
        // Ver el PDF
        plantillaPDF.viewPDF();
    }

    /**
     * Resets modeloEmpresa to null so ObtenerTicketUltimate treats the data as missing until this
     * response arrives. The last row of "Empresa" is kept, and errors leave it null.
     */
    private void obtenerDatosEmpresa() {
        modeloEmpresa = null;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.ventas-pos.example/wbs/DatosEmpresasVolley.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("Empresa");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);

                            modeloEmpresa = new ModeloEmpresa(object.optString("RFC"),
                                    object.optString("RazonSocial"),
                                    object.optString("Representante"),
                                    object.optString("Telefono"),
                                    object.optString("Domicilio"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                e -> {
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<String, String>();
                parametros.put("basedatos", basedatos);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Takes the URL and a mode: "1" for a GET of all accounts, or "3" for a JSON POST whose extra
     * arguments are the database and the searched account. Results go into private lists on the
     * background thread. onPostExecute then copies them on the main thread, so the adapter's lists
     * change only there. aux records the outcome: 0 failed, 1 list loaded, 5 search done.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        int aux = 0;
        private final ArrayList<String> fechasNuevas = new ArrayList<>();
        private final ArrayList<String> idsNuevos = new ArrayList<>();
        private final ArrayList<datosticket> datosNuevos = new ArrayList<>();
        private final ArrayList<String> nombresNuevos = new ArrayList<>();

        /**
         * Replaces idArray, nombreArray and lisadatos with the new rows, keeping their orders
         * aligned; fechaCuentas is appended to, not cleared.
         */
        private void aplicarResultados() {
            idArray.clear();
            nombreArray.clear();
            lisadatos.clear();
            fechaCuentas.addAll(fechasNuevas);
            idArray.addAll(idsNuevos);
            lisadatos.addAll(datosNuevos);
            nombreArray.addAll(nombresNuevos);
        }

        public ObtenerWebService() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... strings) {
            String cadena = strings[0];
            HttpURLConnection con;
            // Mode "1": only a 200 response is parsed. Its lines are concatenated without
            // newlines, which JSON parsing tolerates, and each "Folio" entry contributes one
            // account and its date.
            if (Integer.parseInt(strings[1]) == 1) {
                try {
                    con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(cadena).openConnection());
                    con.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int statusCode = con.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(con.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line);
                        }
                        JSONObject jsonObject = new JSONObject(result.toString());
                        JSONArray array = jsonObject.getJSONArray("Folio");
                        for (int i = 0; i < array.length(); i++) {
                            fechasNuevas.add(array.getJSONObject(i).getJSONObject("Fecha").getString("date"));
                            idsNuevos.add(array.getJSONObject(i).getString("Cuenta"));
                            datosNuevos.add(new datosticket(array.getJSONObject(i).getJSONObject("Fecha").getString("date"), array.getJSONObject(i).getString("Cuenta")));
                            nombresNuevos.add("Folio: " + array.getJSONObject(i).getString("Cuenta") + " Fecha: " + array.getJSONObject(i).getJSONObject("Fecha").getString("date"));
                        }
                        // Set only after the whole array has been parsed, so an exception midway
                        // leaves aux at 0 and the partial rows are never applied.
                        aux = 1;
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (Integer.parseInt(strings[1]) == 3) {
                try {
                    // Mode "3": the body is written as UTF-8 JSON. A 200 response is parsed from
                    // its "insertar" array into the same four lists as mode "1".
                    HttpURLConnection urlConnection1 = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(cadena).openConnection());
                    urlConnection1.setDoInput(true);
                    urlConnection1.setDoOutput(true);
                    urlConnection1.setUseCaches(false);
                    urlConnection1.setRequestProperty("Content-Type", "application/json");
                    urlConnection1.setRequestProperty("Accept", "application/json");
                    urlConnection1.connect();
                    // ESCRITURA DE DATOS EN JSON
                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("BaseDatos", strings[2]);
                    jsonParam.put("Cuenta", strings[3]);
                    OutputStream os = urlConnection1.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();
                    int statusCode = urlConnection1.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection1.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line);
                        }
                        JSONObject jsonObject = new JSONObject(result.toString());
                        JSONArray array = jsonObject.getJSONArray("insertar");
                        for (int i = 0; i < array.length(); i++) {
                            fechasNuevas.add(array.getJSONObject(i).getJSONObject("Fecha").getString("date"));
                            idsNuevos.add(array.getJSONObject(i).getString("Cuenta"));
                            datosNuevos.add(new datosticket(array.getJSONObject(i).getJSONObject("Fecha").getString("date"), array.getJSONObject(i).getString("Cuenta")));
                            nombresNuevos.add("Folio: " + array.getJSONObject(i).getString("Cuenta") + " Fecha: " + array.getJSONObject(i).getJSONObject("Fecha").getString("date"));
                        }
                        aux = 5;
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Any other mode does no work; aux stays 0, so onPostExecute takes the default
                // branch.
                return null;
            }
            return "";
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String s) {

            // Case 1 applies the rows and ends the dialog and refresh started by cargarTickets.
            // Case 5 only applies rows, since a search shows no dialog. The default case ends the
            // dialog and refresh without touching the lists.
            switch (aux) {
                case 1:
                    aplicarResultados();
                    adapterti.notifyDataSetChanged();
                    DialogUtils.dismissProgressDialog(activity);
                    swipe.setRefreshing(false);
                    break;
                case 5:
                    aplicarResultados();
                    adapterti.notifyDataSetChanged();
                    break;
                default:
                    DialogUtils.dismissProgressDialog(activity);
                    swipe.setRefreshing(false);
                    break;
            }


        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }
    }
}
