package com.selnebex.adminpos.ApartadoRestaurante.CobrarCuenta;

import static com.selnebex.adminpos.Utils.Herramientas.StringFormatterMoney;
import static com.selnebex.adminpos.Utils.Herramientas.StringFormatterNumber;
import static com.selnebex.adminpos.Utils.Herramientas.StringParseToDouble;
import static com.selnebex.adminpos.Utils.Herramientas.getTextET;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.ApartadoRestaurante.CancelarPartidas.DialogIngresarPin;
import com.selnebex.adminpos.ApartadoMiNegocio.ConfigurarMiNegocio.adapter_Buffets;
import com.selnebex.adminpos.ApartadoRestaurante.CobrarCuenta.DialogMetodosPago.DialogMetodosPago;
import com.selnebex.adminpos.ApartadoRestaurante.CobrarCuenta.DialogMetodosPago.ModeloMetodosCobrar;
import com.selnebex.adminpos.ApartadoRestaurante.DeliverComanda.ModeloClientesDeliver;
import com.selnebex.adminpos.ApartadoTienda.Tienda.Carrito;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Models.ModeloBuffetTicket;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.PlantillaPDF;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.ErrorLogger;
import com.selnebex.adminpos.Utils.Herramientas;
import com.selnebex.adminpos.Utils.PrinterDriver;
import com.selnebex.adminpos.Utils.PrinterDriverSingleton;
import com.selnebex.adminpos.Utils.Sunmi.PrinterManager;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.google.gson.Gson;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.pdf.BaseFont;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.glxn.qrgen.android.QRCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the two dialog callbacks this screen waits on: pagarMetodosPago receives the split
 * chosen in DialogMetodosPago, and pagarMercadoPago receives the tip chosen before a card-terminal
 * charge.
 */
public class CerrarCuenta_Cobrar extends Fragment implements DialogMetodosPago.DialogMetodosPagoListener, DialogPropinaMercadoPago.DialogoPropinaMercadoPago {
    private String usuario;
    private String basedatos;
    private String permiso = "";
    private EditText etPorcentajeDescontar;
    private ImageButton btnConfirmarDescuento;
    private EditText ED_Monto_Recibido;
    private TextView texttotal;
    private TextView textcambio;
    private TextView textorecibido;
    private Button botonExacto;
    private Button bill20;
    private Button bill50;
    private Button bill100;
    private Button bill200;
    private Button bill500;
    private Button bill1000;
    private Button pagar;
    private Button expand;
    private LinearLayout Monto_Recibido;
    private Spinner delivers;
    private ImageView btnBack;
    private Activity activity;
    /**
     * Access code read from the "ACC" field of the business settings and handed to
     * DialogIngresarPin when a user without permission unlocks the discount panel.
     */
    private int code;
    private Button efectivo_descuento;
    private LinearLayout LLDescuentos;
    private Button ButtonDescuentos;
    private CardView btnHecho;
    private CardView btnHechoQR;
    private CardView btnCompartir;
    private RadioButton rbImprimir;
    //Variables de impresion
    private ImpresionCobrarCuenta datos_impresion;
    /**
     * Order lines of the loaded table. obtenerMesa replaces it with an empty list, obtenerComanda
     * fills it, the stock check and the sale serialize it to JSON, and terminarVenta sets it to
     * null, so a table has to be loaded again before the next payment.
     */
    private ArrayList<Carrito> carro;
    /**
     * Buffet catalogue from obtenerBuffet. It is rebuilt from scratch on each response and emptied
     * on any error.
     */
    private final ArrayList<adapter_Buffets> aryl_adapter_Buffet = new ArrayList<>();
    /**
     * One entry per buffet charge found for the current order. obtenerBuffetPrecioComanda fills it
     * and insertarBuffets turns it into detail rows once the sale folio is known.
     */
    private final ArrayList<ModeloBufete> aryl_modelo_Bufete = new ArrayList<>();
    private final String cero = "$0.00";
    private Dialog dialogo;
    /**
     * One-shot guard for the two sale requests. Their getParams fills the body only while this is
     * 1 and then increments it, so any later getParams call on the same request returns an empty
     * map. It goes back to 1 when a sale request fails and in terminarVenta.
     */
    private int duplicado = 1;
    /**
     * Number of diners reported by the server as the last "Mensaje" value. It decides how many
     * per-person buffet queries obtenerBuffetPrecioComanda sends.
     */
    private int Num_personas = 0;
    /**
     * Item total plus buffet charges, before any discount. Cancelling a discount shows the
     * undiscounted base again through this field.
     */
    private double totalmostrar = 0;
    /**
     * Value sent as "Importe" with the sale. Cash paths first set it to the amount received, but
     * realizarCompra and realizarDelivers run last and overwrite it with the displayed total.
     */
    private double totald;
    /**
     * Cash received, sent as "Efectivo" with the sale. It is set by the bill buttons, the typed
     * amount, the exact button and the delivery setup, and limpiar sets it back to 0.
     */
    private double efectivoRecibido;
    //Verificar si esta activa la opcion para imprimir y compartir QR
    private boolean auxFac = false;
    /**
     * Loaded from the "boleanoFac" preference. It shows the QR print button in the completion
     * dialog and, when sharing, decides whether the PDF carries the invoicing block.
     */
    private boolean auxTicketQR = false;
    /**
     * When true, the invoicing block prints the start and end hours from the two fields below.
     * When false, it prints the month-of-consumption notice instead.
     */
    private boolean BanderaHorarioAutofactura = false;
    private String HorarioInicioAutoFactura= "";
    private String HorarioFinAutoFactura= "";
    //
    private String nombreMesero = "";
    /**
     * Cash received as text. The pay button parses it and compares it with the displayed total
     * before selling.
     */
    private String efectivoCal = "0.00";
    /**
     * Change shown in the completion dialog. Card, split and delivery paths force it to "0.00".
     */
    private String cambiof = "";
    /**
     * Parallel to nameDelivers: index 0 is always "0" with the name "Retail", and the following
     * entries come from the server in the same order. A spinner position indexes both lists.
     */
    private final ArrayList<String> idDelivers = new ArrayList<>();
    private final ArrayList<String> nameDelivers = new ArrayList<>();
    private ArrayAdapter<String> adaptador;
    private PrinterDriver printerDriver;
    //Modelo de impresion
    private ModeloTicket modeloTickets;
    /**
     * Business header data. It stays null until obtenerDatosEmpresa answers, and while it is null
     * the ticket is printed without the header block.
     */
    private ModeloEmpresa modeloEmpresa;
    /**
     * An area type of 1 makes the buffet response select Retail in the spinner. Any other value
     * selects the delivery partner whose id equals idarea. limpiar sets it back to 0.
     */
    private int tipoArea = 0;
    private int idarea = 0;
    /**
     * Delivery customer id sent as "Cliente" with a delivery sale. obtenerMesa stores 0 when it
     * receives null.
     */
    private int idcliente = 0;
    private int idmesa;
    private String mesa;
    /**
     * Account folio returned by the sale endpoint as "insertar". It is the key for the ticket
     * fetch, QR marking, the PDF file name, the buffet rows and the invoicing URL.
     */
    private String folioVenta = "";
    /**
     * Sale date and time with the fractional seconds cut off. ObtenerURLFacturacion parses it with
     * the "yyyy-MM-dd HH:mm" pattern.
     */
    private String fechaventa = "";
    private String foliointerno = "";
    private String version = "";
    /**
     * Bitmap of the invoicing QR code. Each ticket build resets it to null, and
     * ObtenerURLFacturacion sets it. When it is non-null, CrearTiketPDF adds height for it and
     * draws it.
     */
    private Bitmap qr = null;
    /**
     * Order number of the loaded table. The people count and buffet queries and both sale requests
     * use it, and terminarVenta clears it.
     */
    private String comandaWebService = "";
    /**
     * Id of the entry selected in the spinner, "0" for Retail. It is sent as "deliver" with a
     * delivery sale.
     */
    private String tipoPago = "";
    private ModeloClientesDeliver clientedeliver;
    /**
     * Stays 0 until validarReparto answers. It becomes 2 for a partner whose "Interno" is 0 and 1
     * for one whose "Interno" is 1. realizarDelivers refuses the sale while it is 0, and
     * terminarVenta resets it to 0.
     */
    private int banderaMetodosDelivers = 0;
    /**
     * Selects the narrow or wide ticket layout. It is read from preferences only in openDialogo,
     * so it keeps its previous value, narrow at first, until the completion dialog opens.
     */
    private boolean auxformatoticket = false;
    /**
     * Optional footer text printed between separators. It is empty when the server sends LT = 0.
     */
    private String leyendaTicket = "";
    //Descuentos
    private double auxiliarMontoPagarDescuento = 0.0; //Esto al calcular el total
    /**
     * Discount as a fraction: an input of 15 is stored as 0.15.
     */
    private double porcentajeDescontar = 0.0;
    /**
     * Amount removed from the base, sent as "Descuento" when banderadescuento is set.
     */
    private double auxiliarMontoDescontado = 0.0;
    /**
     * When true, the sale sends the undiscounted base as Subtotal together with the discount
     * amount. Cancelling the discount and limpiar clear it.
     */
    private boolean banderadescuento = false;
    /**
     * Suggested tip percentage from the business settings. A value above 0 adds a suggested-tip
     * block to the ticket.
     */
    private double Propina = 0.00;
    /**
     * False means the discount field takes a percentage, true means it takes a fixed amount.
     * toggleDescuento switches it and initializeDescuento sets it back to percentage.
     */
    private Boolean descuentocantidad = false;
    private Button CambioDescuento;
    private String nombrePropina = "";
    /**
     * Sends the sale to the delivery endpoint through realizarDelivers instead of realizarCompra.
     */
    private boolean isDeliver = false;
    /**
     * From the "DescuentoTotal" preference. It allows a 100% discount with a three-digit field and
     * lets the exact-cash button skip its amount check, so a zero total can be sold.
     */
    private boolean banderaDescuentoTotal = false;

    /**
     * Android recreates fragments through this no-argument constructor and restores the arguments
     * bundle that the other constructor stored.
     */
    public CerrarCuenta_Cobrar() {

    }

    /** Keeps its data in the arguments, which Android hands back when it recreates the fragment. */
    public CerrarCuenta_Cobrar(String usuario, String basedatos, String permiso1) {
        Bundle argumentos = new Bundle();
        argumentos.putString("usuario", usuario);
        argumentos.putString("basedatos", basedatos);
        argumentos.putString("permiso", permiso1);
        setArguments(argumentos);
    }

    /**
     * Binds the views, reads settings from the "usuarioPreferencias" store and starts the
     * background loads: buffet catalogue followed by the ticket legend, business settings,
     * delivery partners and business header. It also wires every payment button. The table itself
     * arrives later through obtenerMesa.
     */
    @SuppressLint({"ClickableViewAccessibility", "NewApi"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cerrar_cuenta_cobrar, container, false);
        activity = getActivity();
        usuario = getArguments().getString("usuario");
        basedatos = getArguments().getString("basedatos");
        permiso = getArguments().getString("permiso");
        etPorcentajeDescontar = view.findViewById(R.id.porcentajeDecuento);
        btnConfirmarDescuento = view.findViewById(R.id.confirmarDescuento);
        ImageButton btnCancelarDescuento = view.findViewById(R.id.cancelarDescuento);
        ED_Monto_Recibido = view.findViewById(R.id.ED_Monto_Recibido);
        ImageButton aceptar_monto_recibido = view.findViewById(R.id.aceptar_monto_recibido);
        Button btnMercadoPago = view.findViewById(R.id.btn_mercadoPago);
        texttotal = view.findViewById(R.id.tv_total_f);
        textorecibido = view.findViewById(R.id.tv_total_E);
        textcambio = view.findViewById(R.id.tv_cambio_f);
        botonExacto = view.findViewById(R.id.btn_exacto);
        LLDescuentos = view.findViewById(R.id.LLDescuentos);
        ButtonDescuentos = view.findViewById(R.id.ButtonDescuentos);
        CambioDescuento = view.findViewById(R.id.CambioDescuento);
        dialogo = new Dialog(activity);
        // Footer text placed at the end of the ticket's invoicing block.
        version = "MesaPOS Restaurantes v" +getString(R.string.version_number) + "\n\n \n  ";
        printerDriver = PrinterDriverSingleton.getInstance(activity);
        ButtonDescuentos.setOnClickListener(v -> dialogIngresarPin());
        btnBack = view.findViewById(R.id.btnback);
        bill20 = view.findViewById(R.id.btn_20);
        bill50 = view.findViewById(R.id.btn_50);
        bill100 = view.findViewById(R.id.btn_100);
        bill200 = view.findViewById(R.id.btn_200);
        bill500 = view.findViewById(R.id.btn_500);
        bill1000 = view.findViewById(R.id.btn_1000);
        efectivo_descuento = view.findViewById(R.id.btn_efectivocondescuento);
        pagar = view.findViewById(R.id.btn_pagar);
        expand = view.findViewById(R.id.Expand);
        Monto_Recibido = view.findViewById(R.id.Monto_Recibido);
        delivers = view.findViewById(R.id.delivers);
        SharedPreferences preferences = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        // These preference keys are read once here, so a change in settings takes effect the next
        // time this view is created.
        auxTicketQR = preferences.getBoolean("boleanoFac", false);
        BanderaHorarioAutofactura = preferences.getBoolean("HorarioAutofactura", false);
        HorarioInicioAutoFactura = preferences. getString("HorarioInicioAutoFactura", "");
        HorarioFinAutoFactura = preferences. getString("HorarioFinAutoFactura", "");
        banderaDescuentoTotal = preferences.getBoolean("DescuentoTotal", false);
        // obtenerBuffet chains obtenerLeyendaTicket in both its success and error handlers, so the
        // ticket legend loads even when the buffet list fails.
        obtenerBuffet();
        // The spinner cannot be changed by hand. Its selection moves only from code, in the buffet
        // response and in refrescarRetail.
        delivers.setEnabled(false);
        // ObtenerDatosAjustes may call BloquearDescuentos, which needs LLDescuentos and
        // ButtonDescuentos, so both are bound above.
        ObtenerDatosAjustes();

        btnConfirmarDescuento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = getTextET(etPorcentajeDescontar);

                // Percentage mode. With a base of 350 and an input of "15": the fraction is 0.15,
                // the discount is 52.5, and the shown total is ceil(350 − 52.5) = 298.
                if (!descuentocantidad) {
                    try {
                        if (!input.isEmpty()) {
                            double porcentaje;

                            porcentaje = StringParseToDouble(input);
                            // The limit follows the field's length filter: two digits allow up to
                            // 99 and three digits allow 100.
                            int max = banderaDescuentoTotal ? 100 : 99;

                            if (porcentaje > 0 && porcentaje <= max) {
                                // A zero base means no table has finished loading, because the
                                // base is set only when the buffet response arrives.
                                if (auxiliarMontoPagarDescuento > 0) {

                                    // Decimal input is rejected only after the range check, so
                                    // "12.5" passes the range test and is then refused here.
                                    if (input.contains(".")) {
                                        Toast.makeText(activity, "No se admiten puntos decimales", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // The discount sent with the sale stays unrounded (52.5 in
                                        // the example), while the shown total is rounded up to a
                                        // whole number (298).
                                        porcentajeDescontar = porcentaje / 100;
                                        auxiliarMontoDescontado = auxiliarMontoPagarDescuento * porcentajeDescontar;
                                        double Descontado = Math.ceil(auxiliarMontoPagarDescuento - auxiliarMontoDescontado);
                                        texttotal.setText("$" + StringFormatterMoney(Descontado));
                                        banderadescuento = true;
                                    }
                                } else {
                                    Toast.makeText(activity, "No hay ninguna mesa seleccionada", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                String mensaje = banderaDescuentoTotal
                                        ? "El porcentaje debe ser mayor a 0 y menor o igual a 100"
                                        : "El porcentaje debe ser mayor a 0 y menor o igual a 99";
                                Toast.makeText(activity, mensaje, Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(activity, "No tiene un porcentaje a descontar", Toast.LENGTH_SHORT).show();
                        }
                    } catch (NumberFormatException e) {
                        Toast.makeText(activity, "El formato del porcentaje es inválido", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // Fixed-amount mode. The amount must be above 0 and strictly below the base,
                    // so a fixed discount cannot bring the total to zero. A base of 350 with an
                    // input of 200 shows 150, with no rounding.
                    try {
                        if (!input.isEmpty()) {
                            double Descontado = StringParseToDouble(input);

                            if (Descontado > 0 && Descontado < auxiliarMontoPagarDescuento) {
                                if (auxiliarMontoPagarDescuento > 0) {

                                    if (input.contains(".")) {
                                        Toast.makeText(activity, "No se admiten puntos decimales", Toast.LENGTH_SHORT).show();
                                    } else {
                                        auxiliarMontoDescontado = Descontado;
                                        double MontoDescontado = auxiliarMontoPagarDescuento - auxiliarMontoDescontado;
                                        texttotal.setText("$" + StringFormatterMoney(MontoDescontado));
                                        banderadescuento = true;
                                    }
                                } else {
                                    Toast.makeText(activity, "No hay ninguna mesa seleccionada", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                if (Descontado <= 0) {
                                    Toast.makeText(activity, "El descuento debe ser mayor a 0 y no puede ser mayor que el descuento", Toast.LENGTH_SHORT).show();
                                } else if (Descontado >= auxiliarMontoPagarDescuento) {
                                    Toast.makeText(activity, "El descuento no puede ser mayor que el Total", Toast.LENGTH_SHORT).show();
                                }
                            }

                        } else {
                            Toast.makeText(activity, "No puede estar vacio", Toast.LENGTH_SHORT).show();
                        }
                    } catch (NumberFormatException e) {
                        Toast.makeText(activity, "El formato del porcentaje es inválido", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Restores the undiscounted base but leaves the typed discount in the field, so pressing
        // confirm applies it again.
        btnCancelarDescuento.setOnClickListener(view12 -> {
            auxiliarMontoDescontado = 0.0;
            banderadescuento = false;
            totalmostrar = auxiliarMontoPagarDescuento;
            texttotal.setText("$" + StringFormatterMoney(totalmostrar));
        });

        CambioDescuento.setOnClickListener(view1 -> toggleDescuento());

        //Este boton es el que se usa para generar el ticket, significa que pago en efectivo y en su acta dice Pago (efectivo)
        botonExacto.setOnClickListener(v -> {

            // Disabled at once so a second tap cannot start another sale. The failure paths below
            // and in ConsultarExistencia2 enable it again, and terminarVenta does so after a sale.
            botonExacto.setEnabled(false);

            // The displayed total is parsed and turned back into a plain number string, so
            // received cash equals the total and the change is zero.
            String tmp = "" + StringParseToDouble(Herramientas.getTextET(texttotal));
            totald = StringParseToDouble(tmp);
            efectivoRecibido = StringParseToDouble(tmp);
            textorecibido.setText(tmp);
            cambiof = "0.00";
            textcambio.setText("$0.00");
            efectivoCal = tmp;

            double total = StringParseToDouble(getTextET(texttotal));
            double Recibo = StringParseToDouble(efectivoCal);

            // With banderaDescuentoTotal set, this check is skipped entirely, which is what lets a
            // total brought to zero by a 100% discount be sold.
            if (!banderaDescuentoTotal && (Recibo <= 0 || total <= 0 || Recibo < total)) {
                Toast.makeText(activity, "No puede vender", Toast.LENGTH_SHORT).show();
                botonExacto.setEnabled(true);
                return;
            }

            DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");


            double importe = total;

            // Con descuento total y sin importe recibido se envia un importe minimo
            if (banderaDescuentoTotal && Recibo == 0.0) {
                // Received cash equals the total on this path, so this branch runs only for a zero
                // total. The tiny amount keeps the cash entry above zero, which Cobrar_Cuenta_WBS
                // requires before it posts a sale.
                importe =  0.0001;
            }

            ArrayList<ModeloMetodosCobrar> metodos = new ArrayList<>();
            metodos.add(new ModeloMetodosCobrar(
                    11,               // ID del método de pago (11 = efectivo)
                    "Efectivo",   // Nombre
                    importe             // Importe recibido
            ));

            // Stock is checked first. Only a successful check continues to the regular or delivery
            // sale.
            ConsultarExistencia2(metodos);
        });

        // Each bill button adds its value to the amount already shown as received. Presses add up,
        // and the back button resets them.
        bill20.setOnClickListener(v -> sumarbilletes(20d));

        bill50.setOnClickListener(v -> sumarbilletes(50d));

        bill100.setOnClickListener(v -> sumarbilletes(100d));

        bill200.setOnClickListener(v -> sumarbilletes(200d));

        bill500.setOnClickListener(v -> sumarbilletes(500d));

        bill1000.setOnClickListener(v -> sumarbilletes(1000d));

        // Clears the received amount and the change and disables paying until a new amount is
        // entered. Discounts and the total are left as they are.
        btnBack.setOnClickListener(v -> {
            pagar.setEnabled(false);
            textorecibido.setText(R.string.precio_ceros);
            textcambio.setText(R.string.precio_ceros);
            efectivoCal = "";
        });

        // The split dialog gets the current total, discount included, and returns its result
        // through pagarMetodosPago.
        expand.setOnClickListener(v -> {
            DialogMetodosPago dialogMetodosPago = new DialogMetodosPago(StringParseToDouble(getTextET(texttotal)));
            dialogMetodosPago.setDialogMetodosPagoListener(this);
            dialogMetodosPago.show(getChildFragmentManager(), "");
        });


        // Cash sale. The received amount must be at least the total: 200 against 180 passes, 150
        // is refused. The amount recorded under the cash method is the total, while the actual
        // cash received is sent separately as "Efectivo".
        pagar.setOnClickListener(v -> {
            pagar.setEnabled(false);
            expand.setEnabled(false);
            double total = StringParseToDouble(getTextET(texttotal));
            double Recibo = StringParseToDouble(efectivoCal);
            // Unlike the exact-cash button, this check has no exception for banderaDescuentoTotal.
            if (Recibo <= 0 || total <= 0 || Recibo < total) {
                Toast.makeText(activity, "No puede vender", Toast.LENGTH_SHORT).show();
                expand.setEnabled(true);
                pagar.setEnabled(true);
                return;
            }
            DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");

            // El importe total que se va a pagar
            double importe = total;

            // Crear la lista
            ArrayList<ModeloMetodosCobrar> metodos = new ArrayList<>();
            metodos.add(new ModeloMetodosCobrar(
                    11,               // ID del método de pago (11 = efectivo)
                    "Efectivo",   // Nombre
                    importe             // Importe recibido
            ));

            ConsultarExistencia2(metodos);

        });


        // A partner id other than "0" enables paying and asks validarReparto which controls to
        // show. Retail restores every cash control and clears received and change.
        delivers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes idDelivers directly, which works because obtenerDeliveris
                // builds the adapter from nameDelivers in the same order.
                if (!idDelivers.get(position).equals("0")) {
                    tipoPago = idDelivers.get(position);
                    pagar.setEnabled(true);
                    //consultar a ver que tipo de delivers pertenese
                    validarReparto(idDelivers.get(position));
                } else {
                    tipoPago = idDelivers.get(position);
                    botonExacto.setVisibility(View.VISIBLE);
                    bill20.setVisibility(View.VISIBLE);
                    Monto_Recibido.setVisibility(View.VISIBLE);
                    bill50.setVisibility(View.VISIBLE);
                    bill100.setVisibility(View.VISIBLE);
                    bill200.setVisibility(View.VISIBLE);
                    bill500.setVisibility(View.VISIBLE);
                    bill1000.setVisibility(View.VISIBLE);
                    expand.setVisibility(View.VISIBLE);
                    textorecibido.setText(R.string.precio_ceros);
                    pagar.setVisibility(View.VISIBLE);
                    textcambio.setText(R.string.precio_ceros);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // This progress dialog is closed by the handlers in obtenerDeliveris and
        // ObtenerDatosAjustes.
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        obtenerDeliveris();


        // The typed amount becomes the received cash. The change is received minus total, or 0
        // when short: a total of 180 and an input of 500 give 320.
        aceptar_monto_recibido.setOnClickListener(v -> {

            if (!Herramientas.getTextET(ED_Monto_Recibido).isEmpty()){

                textorecibido.setText(Herramientas.getTextET(ED_Monto_Recibido));


                String Importe = StringFormatterNumber(Herramientas.getTextET(textorecibido));
                String Total = StringFormatterNumber(Herramientas.getTextET(texttotal));
                double aux1 = StringParseToDouble(Importe);
                double aux2 = StringParseToDouble(Total);
                double resultadoFinal = 0.0;

                totald = StringParseToDouble(Importe);
                efectivoRecibido = StringParseToDouble(Importe);
                textorecibido.setText(Importe);

                // A short amount shows a change of 0 rather than a negative value. The pay button
                // still rejects it afterwards.
                if (aux1 >= aux2) {
                    resultadoFinal = aux1 - aux2;
                }
                cambiof = StringFormatterNumber("" + resultadoFinal);
                textcambio.setText("$" + cambiof);
                pagar.setEnabled(true);
                efectivoCal = Importe;
            }
        });

        // Terminal charges need a total of at least 5. The tip dialog answers through
        // pagarMercadoPago, which starts crearIntencionPago.
        btnMercadoPago.setOnClickListener(v -> {
            double total = StringParseToDouble(getTextET(texttotal));

            if (total >= 5) {
                DialogPropinaMercadoPago dialogPropinaMercadoPago = new DialogPropinaMercadoPago(total);
                dialogPropinaMercadoPago.show(getChildFragmentManager(), "");
                dialogPropinaMercadoPago.setDialogPropinaMercadoPagoListener(this);
            }else {
                Toast.makeText(activity, "El importe debe ser mayor o igual a $5", Toast.LENGTH_SHORT).show();
            }

        });

        // Starts in percentage mode with a two- or three-character limit that matches the allowed
        // maximum.
        initializeDescuento();
        obtenerDatosEmpresa();

        // The terminal button is hidden when no access token is stored, because every terminal
        // request sends that token.
        if (preferences.getString("MercadoPagoToken", "").isEmpty()) {
            btnMercadoPago.setVisibility(View.GONE);
        }

        // Each change to the total text, including discounts and limpiar, is mirrored to the
        // customer display through PrinterManager.showDigital.
        texttotal.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                PrinterManager.getInstance().showDigital(StringFormatterNumber(s.toString()));
            }
        });

        // Fixed 10% cash discount that pays at once. With a base of 455: the discount is 45.5, and
        // the total, the received cash and the payment are ceil(409.5) = 410, with 0 change.
        efectivo_descuento.setOnClickListener(v -> {
            if (auxiliarMontoPagarDescuento > 0) {

                porcentajeDescontar = 0.10;
                auxiliarMontoDescontado = auxiliarMontoPagarDescuento * porcentajeDescontar;
                double Descontado = Math.ceil(auxiliarMontoPagarDescuento - auxiliarMontoDescontado);
                banderadescuento = true;
                texttotal.setText("$" + StringFormatterMoney(Descontado));


                double total =Descontado;

                totald =total;
                efectivoRecibido = total;
                // Stores "410.0", which the pay button parses and compares against the total that
                // was just set.
                efectivoCal = String.valueOf(total);
                textorecibido.setText(StringFormatterMoney(efectivoRecibido));
                cambiof = "0.00";
                textcambio.setText("$0.00");
                pagar.setEnabled(true);
                // Goes through the normal pay button so the same checks, stock lookup and sale
                // path apply.
                pagar.performClick();

            } else {
                Toast.makeText(activity, "No hay ninguna mesa seleccionada", Toast.LENGTH_SHORT).show();
            }

        });


        return view;
    }

    /**
     * Creates a terminal payment intent for total plus tip. A status of 201 with a non-empty id
     * starts polling, and every failure closes the progress dialog with a message.
     */
    private void crearIntencionPago(double Importe, double Propina) {

        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");

        StringRequest stringRequestCargarDatos = new StringRequest(Request.Method.POST,
                "https://www.mesapos.example/wbs/MercadoPago/CrearIntencionPago.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.getInt("status");

                        // The status code is read from the JSON body, not from the HTTP response.
                        if (status == 201) {
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            String id = dataObject.getString("id");

                            if (!id.trim().isEmpty()){
                                ConsultarIntencionesPagoIDIntencion(id, Importe, Propina);
                            }else {
                                Toast.makeText(activity, "No se pudo crear la intención de pago", Toast.LENGTH_SHORT).show();
                                DialogUtils.dismissProgressDialog(activity);
                            }
                        }else {
                            Toast.makeText(activity, "No se pudo crear la intención de pago", Toast.LENGTH_SHORT).show();
                            DialogUtils.dismissProgressDialog(activity);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(activity, "Ocurrio un error", Toast.LENGTH_SHORT).show();
                        DialogUtils.dismissProgressDialog(activity);
                    }
                }, volleyError -> {
            Toast.makeText(activity, "No se pudo crear la intención de pago", Toast.LENGTH_SHORT).show();
            DialogUtils.dismissProgressDialog(activity);
        }) {
            @Override
            protected Map<String, String> getParams() {

                SharedPreferences preferences = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
                String acces_token = preferences.getString("MercadoPagoToken", "");
                String device_id = preferences.getString("MercadoPagoDispositivo", "");

                Map<String, String> params = new HashMap<>();

                params.put("access_token", acces_token);
                // The two doubles are added before the string is appended: 250.0 and 25.0 send
                // "275.0".
                params.put("amount_pesos", Importe+Propina+"");
                params.put("device_id", device_id);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequestCargarDatos);
    }

    /**
     * Polls an intent every 2 seconds. Only the Estado of the last array entry counts. FINISHED
     * moves on to BuscarIntencion, CANCELED, EXPIRED, ABANDONED and ERROR stop with a message, and
     * any other value, an empty one included, schedules another poll.
     */
    private void ConsultarIntencionesPagoIDIntencion(String IDIntencion, double Importe, double Propina) {

        StringRequest stringRequestConsultarIntencion = new StringRequest(Request.Method.POST,
                "https://www.mesapos.example/wbs/MercadoPago/ConsultarIntencionesPagoIDIntencion.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray resultado = jsonObject.getJSONArray("Resultado");
                        String estado = "";
                        for (int i = 0; i < resultado.length(); i++) {
                            JSONObject object = resultado.getJSONObject(i);
                            estado = object.optString("Estado");
                        }

                        if (estado.equals("FINISHED")) {

                            BuscarIntencion(IDIntencion, Importe, Propina);

                        } else {
                            if (estado.equals("CANCELED") || estado.equals("EXPIRED") || estado.equals("ABANDONED") || estado.equals("ERROR")){
                                DialogUtils.dismissProgressDialog(activity);

                                Toast.makeText(activity, "Se cancelo el cobro", Toast.LENGTH_SHORT).show();
                            }else {
                                // Volver a llamar la función cada cierto tiempo
                                new Handler(Looper.getMainLooper()).postDelayed(() -> ConsultarIntencionesPagoIDIntencion(IDIntencion, Importe, Propina), 2000); // espera 2 segundos
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(activity, "Ocurrio un error", Toast.LENGTH_SHORT).show();
                        DialogUtils.dismissProgressDialog(activity);
                    }
                }, volleyError -> {
            Toast.makeText(activity, "Ocurrio un error", Toast.LENGTH_SHORT).show();
            DialogUtils.dismissProgressDialog(activity);
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("IDIntencion", IDIntencion);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequestConsultarIntencion);
    }

    /**
     * Reads the finished intent's payment type and turns it into payment methods. A debit card
     * records 14 plus a tip entry 19, a credit card records 15 plus a tip entry 18, and any other
     * type records 99 with the amount only, without the tip. The methods then go through the stock
     * check and sale.
     */
    private void BuscarIntencion(String IDIntencion, double Importe, double Propina) {

        StringRequest stringRequestCargarDatos = new StringRequest(Request.Method.POST,
                "https://www.mesapos.example/wbs/MercadoPago/BuscarIntencion.php",
                response -> {

                    try {
                        JSONObject jsonObject = new JSONObject(response);


                        JSONObject data = jsonObject.getJSONObject("data");

                        String state = data.optString("state");
                        if (state.equals("FINISHED")){
                            JSONObject payment = data.getJSONObject("payment");
                            String type = payment.optString("type");

                            // A card charge gives no change, so the completion dialog shows 0.
                            cambiof = "0.00";



                            ArrayList<ModeloMetodosCobrar> list = new ArrayList<>();

                            if (type.equals("debit_card")) {
                                list.add(new ModeloMetodosCobrar(14, "Tarjeta de debito", Importe));
                                if (Propina >0){
                                    list.add(new ModeloMetodosCobrar(19, "Propina T. Debito", Propina));
                                }

                            }else if (type.equals("credit_card")) {
                                list.add(new ModeloMetodosCobrar(15, "Tarjeta de credito", Importe));

                                if (Propina >0){
                                    list.add(new ModeloMetodosCobrar(18, "Propina T. Credito", Propina));
                                }
                            }else {
                                // For types other than debit or credit, the tip charged on the
                                // terminal is not recorded as a separate method.
                                list.add(new ModeloMetodosCobrar(99, "Otros", Importe));
                            }

                            // VALIDACIÓN: debe haber al menos un método con monto > 0
                            boolean tieneMontoPositivo = false;
                            // Tip entries 18 and 19 are skipped, so a tip alone never counts as a
                            // payment.
                            for (ModeloMetodosCobrar metodo : list) {
                                if (metodo.getID() != 18 && metodo.getID() != 19) {
                                    if (metodo.getImporte() > 0) {
                                        tieneMontoPositivo = true;
                                        break;
                                    }
                                }
                            }

                            if (!tieneMontoPositivo) {
                                Toast.makeText(activity, "Debe ingresar al menos un método de pago con importe mayor a 0", Toast.LENGTH_SHORT).show();
                                DialogUtils.dismissProgressDialog(activity);
                                return;
                            }

                            // No cash changes hands on this path, so received is shown as 0.
                            textorecibido.setText(StringFormatterMoney(0.0));

                            ConsultarExistencia2(list);

                        } else {
                            Toast.makeText(activity, "Ocurrio un error", Toast.LENGTH_SHORT).show();
                            DialogUtils.dismissProgressDialog(activity);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        DialogUtils.dismissProgressDialog(activity);
                    }
                }, volleyError -> {
            Toast.makeText(activity, "Ocurrio un error", Toast.LENGTH_SHORT).show();
            DialogUtils.dismissProgressDialog(activity);
        }) {
            @Override
            protected Map<String, String> getParams() {

                SharedPreferences preferences = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);

                String acces_token = preferences.getString("MercadoPagoToken", "");

                Map<String, String> params = new HashMap<>();
                params.put("id_intencion", IDIntencion);
                params.put("access_token", acces_token);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequestCargarDatos);
    }

    /**
     * Adds one bill to the received cash and recomputes the change. With 200 received, a total of
     * 180 and a press of 50, received becomes 250 and the change 70.
     */
    private void sumarbilletes(double cantidad) {
        // Obtener el valor actual recibido y total
        double recibido = StringParseToDouble(Herramientas.getTextET(textorecibido));
        double total = StringParseToDouble(Herramientas.getTextET(texttotal));

        // Sumar el billete recién presionado
        recibido += cantidad;

        // Formatear el valor sumado para mostrarlo en el EditText
        String recibido1 = StringFormatterNumber("" + recibido);

        // Establecer los valores formateados en los campos de texto correspondientes
        totald = recibido;
        efectivoRecibido = recibido;
        textorecibido.setText(recibido1);

        // Calcular y mostrar el cambio si el valor recibido es mayor que el total
        double resultadoFinal = 0.0;
        // The change stays 0 while received is below the total.
        if (recibido >= total ) {
            resultadoFinal = recibido - total;
        }
        cambiof = StringFormatterNumber("" + resultadoFinal);
        textcambio.setText("$" + cambiof);

        // Habilitar el botón de "Pagar" y guardar el monto sumado
        pagar.setEnabled(true);
        efectivoCal = recibido1;
    }


    //Descuentos
    public void initializeDescuento() {

        // Resets the field to percentage mode. A length filter of 2 or 3 characters caps input at
        // 99 or at 100.
        descuentocantidad = false;
        CambioDescuento.setText("(%)");
        etPorcentajeDescontar.setHint("10%");
        etPorcentajeDescontar.setText("");

        int max = banderaDescuentoTotal ? 3 : 2;

        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(max);
        etPorcentajeDescontar.setFilters(filterArray);
    }

    /**
     * Switching to fixed-amount mode removes every input filter, so amounts longer than three
     * digits can be typed. Switching back restores the percentage limit. The field is emptied both
     * ways.
     */
    public void toggleDescuento() {
        if (!descuentocantidad) {
            CambioDescuento.setText("($)");
            etPorcentajeDescontar.setHint("$200");
            etPorcentajeDescontar.setText("");
            descuentocantidad = true;
            etPorcentajeDescontar.setFilters(new InputFilter[0]);
        } else {
            CambioDescuento.setText("(%)");
            etPorcentajeDescontar.setHint("10%");
            descuentocantidad = false;
            etPorcentajeDescontar.setText("");

            int max = banderaDescuentoTotal ? 3 : 2;
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(max);
            etPorcentajeDescontar.setFilters(filterArray);
        }
    }

    // Regresa el selector a Retail
    public void refrescarRetail() {
            // Selecting index 0 runs the spinner listener's Retail branch when the selection
            // actually changes, and that branch restores the cash controls.
            delivers.setSelection(0);
    }

    /**
     * Rebuilds the partner lists with Retail first and then the server's entries. An empty
     * "Deliver" array returns before the adapter is set and before the progress dialog is closed.
     * A JSON error still sets the adapter with whatever was added so far.
     */
    public void obtenerDeliveris() {
        idDelivers.clear();
        nameDelivers.clear();
        idDelivers.add("0");
        nameDelivers.add("Retail");
        StringRequest stringRequestCargarDeliveris = new StringRequest(Request.Method.POST,
                "https://www.mesapos.example/wbs/MostrarDeliversById.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        JSONArray array1 = jsonObject.getJSONArray("Deliver");

                        if (array1.length() == 0) {
                            Toast.makeText(activity, "No existen productos ", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            String id = "";
                            String name = "";
                            for (int i = 0; i < array1.length(); i++) {
                                JSONObject object = array1.getJSONObject(i);
                                id = object.optString("IdDeliver");
                                name = object.optString("DeliverName");
                                idDelivers.add(id);
                                nameDelivers.add(name);

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The adapter is built over nameDelivers itself, so the spinner positions line
                    // up with idDelivers.
                    adaptador = new ArrayAdapter<>(activity, R.layout.spinner_pais_estado_ciudad, nameDelivers);
                    delivers.setAdapter(adaptador);
                    //Ocultar Progress dialog

                    DialogUtils.dismissProgressDialog(activity);
                }, error -> {
            //Ocultar Progress dialog
            DialogUtils.dismissProgressDialog(activity);
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, " + String.valueOf(error));
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("BaseDatos", basedatos);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequestCargarDeliveris);
    }

    /**
     * Asks whether a partner is internal. The last array entry's "Interno" decides, and a failed
     * parse leaves 0, which is handled as a non-internal partner.
     */
    public void validarReparto(String Deliver) {

        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");

        StringRequest stringRequestValidarReparto = new StringRequest(Request.Method.POST, "https://www.mesapos.example/wbs/ValidarInternoDeliver.php",
                response -> {

                    int Result = 0;

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray array1 = jsonObject.getJSONArray("Deliver");

                        for (int i = 0; i < array1.length(); i++) {
                            JSONObject object = array1.getJSONObject(i);
                            Result = object.getInt("Interno");
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }

                    // For 0, the amount is fixed to the total and the cash, split and discount
                    // controls are hidden. For 1, the full cash controls are shown. Any other
                    // value changes neither the controls nor banderaMetodosDelivers.
                    switch (Result) {
                        case 0:
                            pagar.setVisibility(View.VISIBLE);
                            banderaMetodosDelivers = 2;
                            expand.setVisibility(View.GONE);
                            // The "$" and the thousands separator are stripped before parsing:
                            // "$1,250.00" becomes "1250.00".
                            String tmp = getTextET(texttotal).replace(",", "").replace("$", "");
                            totald = StringParseToDouble(tmp);
                            efectivoRecibido = StringParseToDouble(tmp);
                            textorecibido.setText(tmp);
                            efectivoCal = tmp;
                            cambiof = "0.00";
                            textcambio.setText("$0.00");
                            botonExacto.setVisibility(View.GONE);
                            bill20.setVisibility(View.GONE);
                            bill50.setVisibility(View.GONE);
                            bill100.setVisibility(View.GONE);
                            bill200.setVisibility(View.GONE);
                            bill500.setVisibility(View.GONE);
                            bill1000.setVisibility(View.GONE);
                            Monto_Recibido.setVisibility(View.GONE);
                            LLDescuentos.setVisibility(View.GONE);
                            break;
                        case 1:

                            botonExacto.setVisibility(View.VISIBLE);
                            bill20.setVisibility(View.VISIBLE);
                            Monto_Recibido.setVisibility(View.VISIBLE);
                            bill50.setVisibility(View.VISIBLE);
                            bill100.setVisibility(View.VISIBLE);
                            bill200.setVisibility(View.VISIBLE);
                            bill500.setVisibility(View.VISIBLE);
                            bill1000.setVisibility(View.VISIBLE);
                            expand.setVisibility(View.VISIBLE);
                            textorecibido.setText(R.string.precio_ceros);
                            pagar.setVisibility(View.VISIBLE);
                            textcambio.setText(R.string.precio_ceros);
                            banderaMetodosDelivers = 1;

                            break;
                    }

                    //Ocultar Progress dialog
                    DialogUtils.dismissProgressDialog(activity);
                }, error -> {
            //Ocultar Progress dialog
            DialogUtils.dismissProgressDialog(activity);
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, " + String.valueOf(error));
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("deliver", Deliver);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequestValidarReparto);
    }

    /**
     * Entry point for a selected table. It stores the table, area and customer context, starts a
     * fresh print record and an empty cart, and loads the order. It must be called before any
     * payment button is used.
     */
    public void obtenerMesa(int idmesa1, String mesa1, String area, int estado, int tipoArea, int idarea, Integer cliente, boolean isDeliver) {
        this.tipoArea = tipoArea;
        this.idarea = idarea;
        idmesa = idmesa1;
        mesa = mesa1;
        this.isDeliver= isDeliver;
        if (cliente == null){
            idcliente = 0;
        }else {
            idcliente = cliente;
        }
        datos_impresion = new ImpresionCobrarCuenta(mesa1, area, estado);
        carro = new ArrayList<>();
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        obtenerComanda(idmesa1);
    }

    /**
     * Line total = quantity × price, for example 3 × 45.5 = 136.5. A price of zero or below is
     * rewritten as 0 on the line. The item sum becomes totalmostrar, and the buffet lookups start
     * from an empty buffet list.
     */
    public void calcularPrecio() {
        double total1 = 0;
        for (int i = 0; i < carro.size(); i++) {
            double precio = StringParseToDouble(carro.get(i).getPrecio());
            if (precio > 0) {
                carro.get(i).setTotal("" + (carro.get(i).getCantidad() * precio));
                total1 = total1 + (precio * carro.get(i).getCantidad());

            } else {
                carro.get(i).setTotal("0");
                carro.get(i).setPrecio("0");
            }
        }
        totalmostrar = total1;
        aryl_modelo_Bufete.clear();
        obtenerTotalPersonas();
    }

    /**
     * Loads the buffet catalogue. Both the success and the error handlers go on to
     * obtenerLeyendaTicket, so the legend request is made even when this one fails. Only the error
     * handler closes the progress dialog.
     */
    public void obtenerBuffet() {
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.mesapos.example/wbs/Obtener_Bufetes.php",
                    response -> {
                        try {
                            aryl_adapter_Buffet.clear();
                            JSONObject jsonObject = new JSONObject(response);
                            if (!jsonObject.isNull("Bufetes")) {
                                JSONArray array1 = jsonObject.getJSONArray("Bufetes");
                                for (int i = 0; i < array1.length(); i++) {

                                    JSONObject object = array1.getJSONObject(i);
                                    String id = object.optString("id_BFT");
                                    String desc = object.optString("descripcion");
                                    String price = object.optString("precio");
                                    String database = object.optString("basedatos");


                                    aryl_adapter_Buffet.add(new adapter_Buffets(id,
                                            desc,
                                            price,
                                            database));
                                }
                            }

                        } catch (JSONException e) {
                            aryl_adapter_Buffet.clear();
                            e.printStackTrace();
                        }
                        //Se llama al metodo para obtener la leyenda del ticket
                        obtenerLeyendaTicket();
                    }, error -> {
                obtenerLeyendaTicket();
                aryl_adapter_Buffet.clear();
                Toast.makeText(activity, "Error: " + error, Toast.LENGTH_SHORT).show();
                DialogUtils.dismissProgressDialog(activity);
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("basedatos", basedatos);
                    return params;
                }
            };

            VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
        } catch (Exception e) {
            aryl_adapter_Buffet.clear();
            Toast.makeText(activity, "Error: " + e, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The last "Negocio" entry decides the legend: LT 1 takes LT_text and LT 0 clears it. A parse
     * error leaves the previous legend in place.
     */
    public void obtenerLeyendaTicket() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.mesapos.example/wbs/ObtenerLeyendaTicket.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (!jsonObject.isNull("Negocio")) {

                            JSONArray array1 = jsonObject.getJSONArray("Negocio");
                            for (int i = 0; i < array1.length(); i++) {
                                JSONObject object = array1.getJSONObject(i);

                                int bandera = object.getInt("LT");

                                switch (bandera) {
                                    case 0:
                                        leyendaTicket = "";
                                        break;
                                    case 1:
                                        leyendaTicket = object.optString("LT_text");
                                        break;
                                }

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
            //Ocultar Progress dialog
            DialogUtils.dismissProgressDialog(activity);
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
     * Loads the delivery customer for the ticket. The last entry becomes clientedeliver. Option 1
     * prints the ticket, returns the pager to its first page, closes the completion dialog and
     * runs limpiar. Any other option renders a PDF. Both options run even when the JSON failed to
     * parse.
     */
    private void ObtenerCliente(String idEmpresa, String folioVenta, int opcion) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "https://www.mesapos.example/wbs/datos_cliente_deliver.php?BaseDatos=" + Uri.encode(basedatos) + "&Empresa=" + Uri.encode(idEmpresa),
                response -> {

                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("Empresa");

                        int cont = 0;
                        while (cont < jsonArray.length()) {
                            JSONObject object = jsonArray.getJSONObject(cont);
                            clientedeliver = new ModeloClientesDeliver(

                                    object.optString("Nombre"),
                                    object.optString("Telefono"),
                                    object.optString("Fis_Calle"),
                                    object.optString("Fis_NoExterior"),
                                    object.optString("Fis_NoInterior"),
                                    object.optString("Fis_Colonia"),
                                    object.optString("Fis_CodigoPostal"),
                                    object.optString("Fis_Localidad"),
                                    object.optString("Entre_Calles"),
                                    object.optString("Referencia")
                            );
                            cont++;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (opcion == 1) {
                        printerDriver.printTicket(GenerarTicketNuevoMetodo(), activity, true, true, true, true);
                        ActivityCobrarCuenta.pager.setCurrentItem(0);
                        dialogo.dismiss();
                        limpiar();
                    }else {
                        String ticket = printerDriver.QuitarCaracteresImpresora(GenerarTicketNuevoMetodo());
                        CrearTiketPDF(ticket,folioVenta);
                    }
                    DialogUtils.dismissProgressDialog(activity);
                }, volleyError -> {
            DialogUtils.dismissProgressDialog(activity);
        })
        {

            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Computes the tax figures from the displayed total and posts a regular sale. totald is
     * overwritten here with the total, so "Importe" is the amount charged, not the cash handed
     * over.
     */
    public void realizarCompra(ArrayList<ModeloMetodosCobrar> MetodosCobrar) {
        double total = StringParseToDouble(getTextET(texttotal));
        totald = total;
        // IVA is treated as included in the total at 16%: a total of 116 gives an IVA of 16 and a
        // subtotal of 100.
        double ivatotal = (total / 1.16) * 0.16;
        double ieptotal = 0;
        double subtotal = total - ivatotal - ieptotal;
        //Descuento
        String Decuento = "0.00";
        if (banderadescuento) {
            // With a discount, the undiscounted base is sent as Subtotal. For a base of 350 and a
            // discount of 52.5, Subtotal is 350, Descuento is "52.5", and IVA comes from the
            // discounted 298, giving 41.1034.
            subtotal = auxiliarMontoPagarDescuento;
            Decuento = "" + auxiliarMontoDescontado;
        }

        Cobrar_Cuenta_WBS(subtotal, Decuento, ivatotal, MetodosCobrar);
    }

    /**
     * Same tax figures as realizarCompra, but for a delivery sale. It refuses while the partner
     * type is still unknown (0) and asks for the account to be reloaded.
     */
    public void realizarDelivers(ArrayList<ModeloMetodosCobrar> MetodosCobrar) {

        double total = StringParseToDouble(getTextET(texttotal));
        totald = total;
        double ivatotal = (total / 1.16) * 0.16;
        double ieptotal = 0;
        double subtotal = total - ivatotal - ieptotal;
        //Descuento
        String Decuento = "0.00";
        if (banderadescuento) {
            subtotal = auxiliarMontoPagarDescuento;
            Decuento = "" + auxiliarMontoDescontado;
        }

        if (banderaMetodosDelivers == 0) {
            Toast.makeText(activity, "Hubo un problema al cargar el tipo de repartidor, vuelva a intentar cargar la cuenta.", Toast.LENGTH_SHORT).show();
            DialogUtils.dismissProgressDialog(activity);
        } else {
            Cobrar_Cuenta_Deliver_WBS(subtotal, Decuento, ivatotal, MetodosCobrar);
        }
    }

    /**
     * Resets the money fields, the discount state and the area type for the next account. The
     * cart, folio, partner selection and ticket data are left as they are. The dialog buttons are
     * checked for null because they exist only after openDialogo has run once.
     */
    public void limpiar() {

        if (btnHecho != null) {
            btnHecho.setEnabled(true);
        }
        if (btnHechoQR != null) {
            btnHechoQR.setEnabled(true);
        }
        if (btnCompartir != null) {
            btnCompartir.setEnabled(true);
        }
        pagar.setEnabled(false);
        ED_Monto_Recibido.setText("");
        texttotal.setText(R.string.precio_ceros);
        textorecibido.setText(R.string.precio_ceros);
        textcambio.setText(R.string.precio_ceros);
        efectivoCal = "";
        tipoArea = 0;

        //Descuentos
        auxiliarMontoPagarDescuento = 0.0;
        porcentajeDescontar = 0.0;
        auxiliarMontoDescontado = 0.0;
        banderadescuento = false;
        etPorcentajeDescontar.setText("");

        efectivoRecibido = 0.0;
    }

    /**
     * The progress dialog is closed and the order state cleared before the completion dialog
     * opens. The pay buttons are enabled again, the table list is reloaded and other registers are
     * told to refresh.
     */
    private void terminarVenta() {
        DialogUtils.dismissProgressDialog(activity);
        carro = null;
        comandaWebService = "";
        duplicado = 1;
        openDialogo();
        botonExacto.setEnabled(true);
        expand.setEnabled(true);
        pagar.setEnabled(true);
        banderaMetodosDelivers = 0;
        ActivityCobrarCuenta.fragmentMesas.recargarLista();
        //Enviar mensaje para actualizar cuentas web
        EnviarNotificacionesCajas();
    }

    /**
     * Reads how many diners the order has, keeping the last "Mensaje" value, and then asks for
     * their buffet charges. A JSON error stops the chain, so the total is never shown.
     */
    public void obtenerTotalPersonas() {
        StringRequest stringRequest1 = new StringRequest(Request.Method.POST, "https://www.mesapos.example/wbs/MaximoPersonasVoley.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("Persona");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            Num_personas = jsonObject1.optInt("Mensaje");
                        }

                        obtenerBuffetPrecioComanda();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> Toast.makeText(activity, "Ocurrio un error en la conexion, compruebe su conexion a internet", Toast.LENGTH_SHORT).show()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("comanda", comandaWebService);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest1);
    }

    private final ArrayList<ModeloBuffetTicket> listabuffets = new ArrayList<>();

    /**
     * Sends one query row per diner, numbered from 1 to Num_personas. Each returned row with an
     * id_BFT above 0 adds its price to the item total and one buffet entry. Items worth 300 with
     * two 150 buffets give 600.
     */
    public void obtenerBuffetPrecioComanda() {
        listabuffets.clear();
        for (int Num_persona = 0; Num_persona < Num_personas; ) {
            Num_persona++;
            listabuffets.add(new ModeloBuffetTicket(comandaWebService, "" + Num_persona, basedatos));

        }
        Gson gson = new Gson();
        String msg = gson.toJson(listabuffets);
        StringRequest stringRequest1 = new StringRequest(Request.Method.POST, "https://www.mesapos.example/wbs/ObtenerBuffetPrecioComanda.php",
                response -> {
                    // Starts from the item total, so a parse error still shows the items without
                    // buffet charges.
                    double totalbufetes = totalmostrar;
                    try {

                        JSONObject jsonObject = new JSONObject(response);

                        JSONArray jsonArray = jsonObject.getJSONArray("Monitor");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONArray jsonArray1 = jsonArray.getJSONArray(i);
                            for (int f = 0; f < jsonArray1.length(); f++) {
                                JSONObject object = jsonArray1.getJSONObject(f);

                                // Each buffet row counts as quantity 1.
                                int mosaico = 1;
                                if (object.optInt("id_BFT") > 0) {
                                    aryl_modelo_Bufete.add(new ModeloBufete(String.valueOf(mosaico), object.optString("descripcion"), object.optString("precio")));
                                    totalbufetes += object.getDouble("precio");
                                }

                            }
                        }
                    } catch (Exception e) {
                        Log.d("Error.Response", String.valueOf(e));
                    }
                    totalmostrar = totalbufetes;
                    texttotal.setText("$" + StringFormatterMoney(totalmostrar));
                    // Stores the discount base. A non-zero base also tells the discount buttons
                    // that a table is loaded.
                    auxiliarMontoPagarDescuento = totalmostrar;


                    // Area type 1 selects Retail. Otherwise the partner whose numeric id equals
                    // idarea is selected, and setting i to the list size ends the loop. With no
                    // match the selection stays where it was.
                    if (tipoArea == 1) {
                        delivers.setSelection(0);
                    } else {
                        for (int i = 1; i < idDelivers.size(); i++) {
                            int aux = Integer.parseInt(idDelivers.get(i));
                            if (aux == idarea) {
                                delivers.setSelection(i);
                                i = idDelivers.size();
                            }
                        }
                    }
                }, volleyError -> {
            Log.d("Error.Response", String.valueOf(volleyError));
            System.out.println("Error.Response, " + String.valueOf(volleyError));
            Toast.makeText(activity, String.valueOf(volleyError), Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("buffet", msg);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest1);
    }

    //Para insertar los buffets, solo si pide

    private final ArrayList<ModeloBufeteInsercion> modeloBufetInsercion = new ArrayList<>();

    /**
     * Posts the buffet charges as detail rows of the sale. It needs folioVenta, so it runs only
     * after the sale response arrives. Nothing is sent when there are no charges, and the response
     * is ignored. The price fills two positions of each row.
     */
    public void insertarBuffets() {
        modeloBufetInsercion.clear();
        boolean banderaPersonas = false;
        for (int i = 0; i < aryl_modelo_Bufete.size(); i++) {
            banderaPersonas = true;
            modeloBufetInsercion.add(new ModeloBufeteInsercion(folioVenta, aryl_modelo_Bufete.get(i).cantidad,
                    aryl_modelo_Bufete.get(i).precio, aryl_modelo_Bufete.get(i).descripcion,
                    aryl_modelo_Bufete.get(i).precio, basedatos));
        }
        Gson gson = new Gson();
        String msg = gson.toJson(modeloBufetInsercion);
        if (banderaPersonas) {
            StringRequest stringRequest1 = new StringRequest(Request.Method.POST, "https://www.mesapos.example/wbs/VentasDetallesBuffet2.php",
                    response -> {

                    }, volleyError -> {


            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("buffet", msg);
                    return params;
                }
            };

            VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest1);
        }
    }

    /**
     * Builds the completion dialog. Close resets the screen and returns to the first page. Share
     * builds a PDF. Done prints without the invoicing block. QR marks the ticket as QR-printed and
     * prints it with the block. Both print buttons act only while rbImprimir is checked.
     */
    public void openDialogo() {

        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Asks for storage write permission, request code 1000, without waiting for the answer
            // before the dialog is built.
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1000);
        }

        SharedPreferences preferences = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        auxformatoticket = preferences.getBoolean("BanderaFormatoTicket", false);
        dialogo.setContentView(R.layout.dialog_venta_hecha);
        ImageView imgclose = dialogo.findViewById(R.id.imgClose);
        TextView txtnregistro = dialogo.findViewById(R.id.txtnregistro);
        TextView txtFolioInterno = dialogo.findViewById(R.id.txtFolioInterno);
        TextView txtCambioVenta = dialogo.findViewById(R.id.txtCambioVenta);
        rbImprimir = dialogo.findViewById(R.id.rbImprimir);
        btnCompartir = dialogo.findViewById(R.id.btnCompartir);
        btnHecho = dialogo.findViewById(R.id.btnHecho);
        btnHechoQR = dialogo.findViewById(R.id.btnHechoQR);
        TextView txtCorreoVenta = dialogo.findViewById(R.id.txtCorreoVenta);

        // INVISIBLE keeps the hidden button's space in the layout.
        if (auxTicketQR){
            btnHechoQR.setVisibility(View.VISIBLE);
        }else {
            btnHechoQR.setVisibility(View.INVISIBLE);
        }

        txtnregistro.setText(folioVenta);
        txtCambioVenta.setText("$"+cambiof);
        txtFolioInterno.setText(foliointerno);

        imgclose.setOnClickListener(view -> {
            limpiar();
            dialogo.dismiss();
            ActivityCobrarCuenta.pager.setCurrentItem(0);
            DialogUtils.dismissProgressDialog(activity);
        });
        rbImprimir.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    txtCorreoVenta.setVisibility(View.GONE);
                    txtCorreoVenta.animate().alpha(0f).setDuration(17694720L);

                } else {
                    txtCorreoVenta.setVisibility(View.VISIBLE);
                    Animation anim = AnimationUtils.loadAnimation(activity, R.anim.animacion);
                    txtCorreoVenta.startAnimation(anim);
                }
            }
        });

        // Sharing disables the button until limpiar enables it again, and the PDF includes the
        // invoicing block only when auxTicketQR is set.
        btnCompartir.setOnClickListener(view -> {
            btnCompartir.setEnabled(false);
            auxFac= auxTicketQR;

                ObtenerTicketUltimate(2);


        });


        btnHecho.setOnClickListener(view -> {
            auxFac = false;
            if (rbImprimir.isChecked()) {
                btnHecho.setEnabled(false);
                ObtenerTicketUltimate(1);
            }
        });

        btnHechoQR.setOnClickListener(v -> {
            auxFac = true;
            if (rbImprimir.isChecked()) {
                btnHechoQR.setEnabled(false);
                MarcarTicketQRImpreso(folioVenta);
                ObtenerTicketUltimate(1);
            }
        });

        // The dialog cannot be dismissed by back or by touching outside. Only the close icon or a
        // finished print (option 1 in ObtenerCliente) closes it.
        dialogo.setCancelable(false);
        dialogo.setCanceledOnTouchOutside(false);
        dialogo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialogo.show();
    }

    /**
     * Sends the whole cart for a stock check. Estado 1 continues to the regular or delivery sale,
     * and anything else shows the server's message in Dialog_Existencias. The failure paths enable
     * botonExacto again, while pagar and expand are enabled again in terminarVenta.
     */
    private void ConsultarExistencia2(ArrayList<ModeloMetodosCobrar> MetodosCobrar) {
        Gson gson = new Gson();
        String Carro = gson.toJson(carro);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.mesapos.example/wbs/ConsultarExistencia3.php",
                response -> {
                    try {
                        Log.e("ConsultarExistencia2: ", response);

                        JSONObject jsonObject1 = new JSONObject(response);
                        int estado = jsonObject1.optInt("estado");
                        if (estado == 1) {
                            if (!isDeliver) {
                                realizarCompra(MetodosCobrar);
                            } else {
                                realizarDelivers(MetodosCobrar);
                            }
                        } else {
                            DialogUtils.dismissProgressDialog(activity);
                            Dialog_Existencias dialog_existencias = new Dialog_Existencias(jsonObject1.optString("Mensaje"), "Sin Existencias");
                            dialog_existencias.show(getActivity().getSupportFragmentManager(), "My  Fragment");
                            botonExacto.setEnabled(true);
                        }
                    } catch (
                            JSONException e) {
                        e.printStackTrace();
                        DialogUtils.dismissProgressDialog(activity);
                        Toast.makeText(activity, "El proceso no se pudo completar", Toast.LENGTH_SHORT).show();
                        botonExacto.setEnabled(true);
                    }
                }, e -> {

            e.printStackTrace();
            DialogUtils.dismissProgressDialog(activity);
            botonExacto.setEnabled(true);

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("pedidos", Carro);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Only methods with an amount above zero are written to the log text and counted. With none,
     * the sale is refused and the log text goes to ErrorLogger. Otherwise the sale is posted, and
     * the response's folio, date and internal folio are stored before the buffet rows and
     * terminarVenta run.
     */
    private void Cobrar_Cuenta_WBS(double subtotal, String descuento, double ivatotal, ArrayList<ModeloMetodosCobrar> MetodosCobrar) {
        Gson gson = new Gson();
        String Carro = gson.toJson(carro);

        // Logueo detallado
        String mensaje = "Comanda: " + comandaWebService + " \n";
        mensaje += "Metodos con importe: \n";

        boolean hayMetodosValidos = false;
        if (!MetodosCobrar.isEmpty()) {
            for (int i = 0; i < MetodosCobrar.size(); i++) {
                if (MetodosCobrar.get(i).getImporte() > 0) {
                    mensaje =mensaje+ MetodosCobrar.get(i).getID()+" ";
                    mensaje =mensaje+ MetodosCobrar.get(i).getNombre()+" ";
                    mensaje =mensaje+ MetodosCobrar.get(i).getImporte()+"\n";
                    hayMetodosValidos = true;
                }
            }
        }

        if (!hayMetodosValidos) {
            Toast.makeText(activity, "No ha seleccionado ningún método de pago", Toast.LENGTH_SHORT).show();

            ErrorLogger.getInstance(activity, usuario, basedatos).logError("\n\n"+mensaje+"\n ", "CerrarCuenta_Cobrar.Cobrar_Cuenta_WBS.ProblemaMetodosDePago");
            return;
        }

        String PedidosMetodosCobrar = gson.toJson(MetodosCobrar);

        StringRequest stringRequest8 = new StringRequest(Request.Method.POST, "https://www.mesapos.example/wbs/Insertar_Ventas3_Volley7.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        String mensajefinal = jsonObject.toString().trim();
                        // Every sale response is written through ErrorLogger with this method's
                        // tag, successful ones included.
                        ErrorLogger.getInstance(activity, usuario, basedatos).logError("\n\n"+mensajefinal+"\n ", "CerrarCuenta_Cobrar.Cobrar_Cuenta_WBS");


                        folioVenta = jsonObject.optString("insertar");
                        JSONObject json2 = jsonObject.getJSONObject("fecha");
                        String temp = json2.optString("date");
                        String[] hora = temp.split("\\.");
                        // Splitting at the first "." drops the fractional seconds from the server
                        // date.
                        if (hora.length != 0) {
                            fechaventa = hora[0];
                        }

                        foliointerno = jsonObject.optString("FolioInterno");

                        insertarBuffets();
                        terminarVenta();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        DialogUtils.dismissProgressDialog(activity);
                        Toast.makeText(activity, "La venta se realizo pero se interrumpio el proceso", Toast.LENGTH_SHORT).show();
                        duplicado = 1;
                    }
                },
                error -> {
                    error.printStackTrace();
                    duplicado = 1;
                    DialogUtils.dismissProgressDialog(activity);
                    Toast.makeText(activity, "La venta se realizo pero se interrumpio el proceso", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();


                // Device label: maker, model and Android release, followed by the user-set device
                // name when it exists and the API level is 25 (N_MR1) or higher.
                String deviceName = Build.MANUFACTURER +" "+ Build.MODEL+" | " + "Android: "+ Build.VERSION.RELEASE;

                String nombreDispositivo = Settings.Global.getString(activity.getContentResolver(), Settings.Global.DEVICE_NAME);
                if (nombreDispositivo != null && !nombreDispositivo.isEmpty()){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                        deviceName = deviceName +" | "+ nombreDispositivo;
                    }
                }

                // The body is filled only on the first getParams call for this request, so any
                // later call sends empty parameters.
                if (duplicado == 1) {

                    //data
                    params.put("Cuenta", "0");
                    params.put("Importe", String.valueOf(totald));
                    params.put("Efectivo", String.valueOf(efectivoRecibido));
                    params.put("Caja", "0");
                    params.put("Usuario", usuario);
                    // The payment form is fixed here, and the real split goes in "MetodosPago".
                    params.put("Forma_Pago", "11");
                    params.put("Almacen", "0");
                    params.put("Cliente", "0");
                    // Four decimals with a US locale, so the separator is a period: 41.1034.
                    params.put("IVA", String.format(Locale.US, "%.4f", ivatotal));
                    params.put("IEPS", "0");
                    params.put("Subtotal", String.valueOf(subtotal));
                    params.put("Descuento", descuento);
                    params.put("basedatos", basedatos);
                    params.put("comanda", comandaWebService);
                    params.put("NombreMesa", mesa);
                    params.put("idMesa", "" + idmesa);
                    params.put("NombreMesero", nombreMesero);
                    params.put("MetodosPago", PedidosMetodosCobrar);
                    params.put("carrito", Carro);
                    params.put("version", getString(R.string.version_number));
                    params.put("device", deviceName);

                    duplicado++;
                }
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest8);
    }

    /**
     * Delivery version of the sale request. It also sends the customer, the partner id and the
     * partner type, and it does not filter out methods with zero amounts before posting.
     */
    private void Cobrar_Cuenta_Deliver_WBS(double subtotal, String descuento, double ivatotal, ArrayList<ModeloMetodosCobrar> MetodosCobrar) {
        Gson gson = new Gson();
        String Carro = gson.toJson(carro);
        String PedidosMetodosCobrar = gson.toJson(MetodosCobrar);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.mesapos.example/wbs/Insertar_Ventas_delivers_Volley10.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        String mensaje = jsonObject.toString().trim();
                        ErrorLogger.getInstance(activity, usuario, basedatos).logError("\n\n"+mensaje+"\n ", "CerrarCuenta_Cobrar.Cobrar_Cuenta_Deliver_WBS");

                        folioVenta = jsonObject.optString("insertar");
                        JSONObject json2 = jsonObject.getJSONObject("fecha");
                        String temp = json2.optString("date");
                        String[] hora = temp.split("\\.");
                        if (hora.length != 0) {
                            fechaventa = hora[0];
                        }
                        foliointerno = jsonObject.optString("FolioInterno");

                        insertarBuffets();
                        terminarVenta();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        DialogUtils.dismissProgressDialog(activity);
                        Toast.makeText(activity, "La venta se realizo pero se interrumpio el proceso", Toast.LENGTH_SHORT).show();
                        duplicado = 1;
                    }
                }, error -> {
            error.printStackTrace();
            duplicado = 1;
            DialogUtils.dismissProgressDialog(activity);
            Toast.makeText(activity, "La venta se realizo pero se interrumpio el proceso", Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                String deviceName = Build.MANUFACTURER +" "+ Build.MODEL+" | " + "Android: "+ Build.VERSION.RELEASE;

                String nombreDispositivo = Settings.Global.getString(activity.getContentResolver(), Settings.Global.DEVICE_NAME);
                if (nombreDispositivo != null && !nombreDispositivo.isEmpty()){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                        deviceName = deviceName +" | "+ nombreDispositivo;
                    }
                }

                if (duplicado == 1) {
                    params.put("Cuenta", "0");
                    params.put("Cliente", idcliente + "");
                    params.put("Efectivo", String.valueOf(efectivoRecibido));
                    params.put("Importe", String.valueOf(totald));
                    params.put("Caja", "0");
                    params.put("Usuario", usuario);
                    params.put("Almacen", "0");
                    params.put("basedatos", basedatos);
                    params.put("Subtotal", String.valueOf(subtotal));
                    params.put("Descuento", descuento);
                    params.put("IVA", String.format(Locale.US, "%.4f", ivatotal));
                    params.put("IEPS", "0");
                    params.put("deliver", tipoPago);
                    params.put("comanda", comandaWebService);
                    params.put("NombreMesa", mesa);
                    params.put("idMesa", "" + idmesa);
                    params.put("NombreMesero", nombreMesero);
                    params.put("banderaDelivers", "" + banderaMetodosDelivers);
                    params.put("MetodosPago", PedidosMetodosCobrar);
                    params.put("carrito", Carro);
                    params.put("version", getString(R.string.version_number));
                    params.put("device", deviceName);

                    duplicado++;
                }
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Builds the ticket as marked-up text for the printer driver: "[C]" centres a line, and font,
     * qrcode and u tags add emphasis, a QR image and underline. It needs modeloTickets to be
     * loaded. Accents are stripped from the whole text at the end.
     */
    public String GenerarTicketNuevoMetodo() {
        //Ticket por metodos de pago
        qr = null;
        String ticket = "";
        String tmp;
        SharedPreferences preferences = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        String longitud;
        //Variable para diferenciar la longitud del ticket
        if (!auxformatoticket) {
            longitud = "-----------------------------\n";
        } else {
            longitud = "------------------------------------------------\n";
        }

        if (modeloEmpresa != null) {
            ticket += agregarSiNoEstaVacio("", modeloEmpresa.getEmpresa(), true);
            ticket += agregarSiNoEstaVacio("RFC", modeloEmpresa.getRFC(), true);
            ticket += agregarSiNoEstaVacio("Representante", modeloEmpresa.getRepresentante(), true);
            ticket += agregarSiNoEstaVacio("Tel.", modeloEmpresa.getTelefono(), true);
            ticket += agregarSiNoEstaVacio("Direccion", modeloEmpresa.getDireccion(), true);
            ticket += longitud;
        }

        ticket += agregarSiNoEstaVacio("Folio", modeloTickets.getFolio(), false);
        ticket += agregarSiNoEstaVacio("Fecha", modeloTickets.getFecha(), false);

        // For deliveries, the customer name is the text after the first "-" in the table name, so
        // "R-Cliente1" prints "Cliente1". A name without "-" prints no customer line.
        if (Integer.parseInt(modeloTickets.getIDDeliver()) > 0) {

            ticket += agregarSiNoEstaVacio("Reparto", modeloTickets.getNombreDeliver(),false);

            tmp = modeloTickets.getMesa();
            if (tmp != null && tmp.contains("-")) {
                String[] partes = tmp.split("-");
                ticket+= agregarSiNoEstaVacio("Cliente", partes[1].trim(),false);
            }
        } else {
            ticket += agregarSiNoEstaVacio("Area", modeloTickets.getArea(),false);
            ticket += agregarSiNoEstaVacio("Mesa", modeloTickets.getMesa(),false);
        }
        ticket += agregarSiNoEstaVacio("Mesero", modeloTickets.getMesero(),false);
        // A comanda number of 0 is left off the ticket.
        if (Integer.parseInt(modeloTickets.getComanda()) > 0) {
            ticket += agregarSiNoEstaVacio("Comanda", modeloTickets.getComanda(),false);
        }
        SharedPreferences preferences2= activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        boolean banderaTurnoDeliver = preferences2.getBoolean("TurnoDeliver", false);
        // The shift line appears only with the "TurnoDeliver" preference, and a shift of 0 becomes
        // an empty value that agregarSiNoEstaVacio drops.
        if (banderaTurnoDeliver) {
            ticket += agregarSiNoEstaVacio("Turno", modeloTickets.getTurnoDeliver()>0 ? modeloTickets.getTurnoDeliver()+"" : "",false);
        }


        ticket += longitud;

        // Flat list read three items at a time: quantity, description and amount for each line.
        ArrayList<String> detalles = modeloTickets.getVentas();

        if (!auxformatoticket) { // Formato angosto
            ticket += "Cant.   Descripcion     Precio\n";
            // Words are wrapped into lines of at most 15 characters. "Hamburguesa doble con queso"
            // prints "Hamburguesa" on the item row and "doble con queso" (exactly 15) on the next
            // row. A single word longer than 15 is not split and widens its row.
            for (int i = 0; i < detalles.size(); i += 3) {
                int cantidad = Integer.parseInt(detalles.get(i));
                String Descripcion = detalles.get(i + 1);
                String Importe = StringFormatterNumber(detalles.get(i + 2));

                // Partir la descripción en palabras
                String[] palabras = Descripcion.split("\\s+");
                ArrayList<String> lineasDescripcion = new ArrayList<>();
                String lineaActual = palabras[0];

                for (int j = 1; j < palabras.length; j++) {
                    String palabra = palabras[j];

                    if ((lineaActual.length() + 1 + palabra.length()) <= 15) {
                        lineaActual += " " + palabra;
                    } else {
                        lineasDescripcion.add(lineaActual);
                        lineaActual = palabra;
                    }
                }
                lineasDescripcion.add(lineaActual);

                // Primera línea: cantidad, descripción (primera parte), precio
                tmp = String.format(Locale.US, "%-5d %-15s %8s", cantidad, lineasDescripcion.get(0), Importe);
                ticket += tmp + "\n";

                // Líneas adicionales con solo la parte restante de la descripción
                for (int j = 1; j < lineasDescripcion.size(); j++) {
                    tmp = String.format(Locale.US, "%-5s %-15s %8s",
                            "", lineasDescripcion.get(j), "");
                    ticket += tmp + "\n";
                }
            }
        } else { // Formato ancho
            ticket += String.format(Locale.US, "%-8s %-24s %12s",
                    "Cant.", "Descripcion", "Precio") + "\n";

            // Same wrapping at 32 characters, with each row padded to 48 so it fills the wide
            // paper.
            for (int i = 0; i < detalles.size(); i += 3) {
                int cantidad = Integer.parseInt(detalles.get(i));
                String descripcion = detalles.get(i + 1);
                String Importe = StringFormatterNumber(detalles.get(i + 2));

                String[] palabras = descripcion.split("\\s+");
                ArrayList<String> lineasDescripcion = new ArrayList<>();
                String lineaActual = palabras[0];

                for (int j = 1; j < palabras.length; j++) {
                    String palabra = palabras[j];

                    if (lineaActual.length() + 1 + palabra.length() <= 32) {
                        lineaActual += " " + palabra;
                    } else {
                        lineasDescripcion.add(lineaActual);
                        lineaActual = palabra;
                    }
                }
                lineasDescripcion.add(lineaActual);

                tmp = String.format(Locale.US, "%-5d %-32s %8s",
                        cantidad, lineasDescripcion.get(0), Importe);
                String tl;
                tl = String.format(Locale.US, "%-48s", tmp);
                ticket += tl + "\n";

                for (int j = 1; j < lineasDescripcion.size(); j++) {
                    tmp = String.format(Locale.US, "%-5s %-32s %8s",
                            "", lineasDescripcion.get(j), "");
                    tl = String.format(Locale.US, "%-48s", tmp);
                    ticket += tl + "\n";
                }
            }
        }


        ticket += longitud;
        // Subtotal, IVA and IEPS lines appear only with the "boleanoIva" preference.
        if ((preferences.getBoolean("boleanoIva", false))) {
            ticket += "Subtotal: " + StringFormatterMoney(modeloTickets.getSubtotal()) + "\n";
            ticket += "IVA: " + StringFormatterMoney(modeloTickets.getIva()) + "\n";
            ticket += "IEPS: " + StringFormatterMoney(modeloTickets.getIeps()) + "\n";
        }

        // The server's total is already discounted, so adding the discount back gives the original
        // amount. A total of 298 and a discount of 52.5 give 350 and a rounded 15%.
        double subtotal = StringParseToDouble(modeloTickets.getTotal());
        double descuento = StringParseToDouble(modeloTickets.getDescuento());
        double total = subtotal + descuento;

        double porcentaje = descuento / total * 100.0;

        int porcentajeEntero = (int) Math.round(porcentaje);

        // Usamos este valor para mostrar en texto sin decimales
        double auxTotal2 = Math.floor(StringParseToDouble(modeloTickets.getDescuento()));

        // Sums the detail lines for the printed "Total", which is the pre-discount amount. The
        // discounted amount then appears as "T.C.Desc" when there is a discount.
        double Total2 = 0.0;
        for (int i = 0; i < modeloTickets.getModeloTicketDetalles().size(); i++) {
            Total2 += StringParseToDouble(modeloTickets.getModeloTicketDetalles().get(i).getImporte());
        }


        ticket += "Total: " + StringFormatterMoney(Total2) + "\n";

        if (auxTotal2 > 0) {
            ticket += "Descuento: " + StringFormatterMoney(auxTotal2) + "  (" + porcentajeEntero + "%)" + "\n";
            ticket += "<font color='bg-black'>" + "T.C.Desc: " + StringFormatterNumber(modeloTickets.getTotal()) + " </font>\n";
        }
        if (modeloTickets.getEfectivo() > 0) {//Si es 0 no se imprime
            ticket += "Recibido: " + StringFormatterMoney(modeloTickets.getEfectivo()) + "\n";
        }
        if (modeloTickets.getCambio() > 0) {//Si es 0 no se imprime
            ticket += "Cambio: " + StringFormatterMoney(modeloTickets.getCambio()) + "\n";
        }
        ticket += "Atendido por: " + modeloTickets.getUsuario() + "\n";


        // The methods section is printed unless the ticket is a delivery whose first method
        // carries the message "Error". Tip methods 18 and 19 are gathered under their own
        // "Propinas" heading.
        if (Integer.parseInt(modeloTickets.getIDDeliver()) <= 0
                || !modeloTickets.getModeloMetodosPagos().get(0).getMensaje().equals("Error")) {
            ticket += longitud;
            ticket += "[C]Metodos de Pago\n";
            String tmpPropina = "";
            for (int i = 0; i < modeloTickets.getModeloMetodosPagos().size(); i++) {
                if (modeloTickets.getModeloMetodosPagos().get(i).getMetodo_Pago().equals("18") || modeloTickets.getModeloMetodosPagos().get(i).getMetodo_Pago().equals("19")) {
                    tmpPropina+= modeloTickets.getModeloMetodosPagos().get(i).getMetodo_Pago_Nombre() + ": " + StringFormatterMoney(modeloTickets.getModeloMetodosPagos().get(i).getImporte()) + "\n";
                } else {
                    ticket +=  modeloTickets.getModeloMetodosPagos().get(i).getMetodo_Pago_Nombre() + ": " + StringFormatterMoney(modeloTickets.getModeloMetodosPagos().get(i).getImporte()) + "\n";
                }
            }
            if (!tmpPropina.isEmpty()){
                ticket += longitud;
                ticket += "[C]Propinas\n";
                ticket += tmpPropina;
            }
        }

        // Suggested tip, rounded down: a total of 298 at 10% gives floor(29.8) = 29 and a printed
        // total of 327.
        if (Propina > 0) {
            double propinaValue = Math.floor(StringParseToDouble(modeloTickets.getTotal()) * (Propina / 100));
            ticket += longitud;
            ticket += "[C]"+nombrePropina+"\n";
            ticket += "[C]"+StringFormatterNumber(Propina) + "% | " + StringFormatterMoney(propinaValue) + "\n";
            ticket += "[C]<font color='bg-black'>Total: " + StringFormatterMoney(StringParseToDouble(modeloTickets.getTotal()) + propinaValue) + " </font>\n";
            ticket += longitud;
        }

        if (!leyendaTicket.isEmpty()) {
            ticket += longitud;
            ticket += leyendaTicket + "\n";
            ticket += longitud;
        }

        // The address block needs both a non-zero customer id on the ticket and a loaded
        // clientedeliver.
        if (Integer.parseInt(modeloTickets.getIDCliente()) != 0) {
            if (clientedeliver != null) {
                ticket += longitud;
                ticket += "[C]Direccion\n";
                ticket += longitud;

                ticket += agregarSiNoEstaVacio("Nombre", clientedeliver.getNombre(),false);
                ticket += agregarSiNoEstaVacio("Telefono", clientedeliver.getTelefono(),false);
                ticket += agregarSiNoEstaVacio("Calle", clientedeliver.getFis_Calle(),false);
                ticket += agregarSiNoEstaVacio("No. Exterior", clientedeliver.getFis_NoExterior(),false);
                ticket += agregarSiNoEstaVacio("No. Interior", clientedeliver.getFis_NoInterior(),false);
                ticket += agregarSiNoEstaVacio("Colonia", clientedeliver.getFis_Colonia(),false);
                ticket += agregarSiNoEstaVacio("CP", clientedeliver.getFis_CodigoPostal(),false);
                ticket += agregarSiNoEstaVacio("Localidad", clientedeliver.getFis_Localidad(),false);
                ticket += agregarSiNoEstaVacio("Entre Calles", clientedeliver.getEntre_Calles(),false);
                ticket += agregarSiNoEstaVacio("Referencia", clientedeliver.getReferencia(),false);
            }
        }
        // The invoicing block's QR tag carries the URL, and ObtenerURLFacturacion also stores the
        // QR bitmap used by the PDF.
        if (auxFac) {
            ticket += longitud;
            ticket += "[C]Si requiere factura, escanee\n";
            ticket += "[C]el código QR o ingrese\n";
            ticket += "[C]a la siguiente página\n";
            ticket += "[C]facturacion.mesapos.example\n";
            ticket += "\n[C]<qrcode size='25'>" + ObtenerURLFacturacion() +"</qrcode>\n";
            ticket += "\n";
            ticket += "[C]Codigo de facturacion:\n";
            ticket += "[C]<u>" + modeloTickets.getCuenta() + " </u>\n";
            ticket += "[C]Fecha y Hora\n";
            ticket += "[C]<u>" + modeloTickets.getFecha() + " </u>\n";

            // Leyenda segun el horario de autofactura
            if (BanderaHorarioAutofactura) {
                ticket += "[C]SOLO SE FACTURARA DURANTE\n";
                ticket += "[C]EL DÍA DE CONSUMO\n";
                ticket += "[C]EN HORARIO DE\n";
                ticket += "[C]" + HorarioInicioAutoFactura + " - " + HorarioFinAutoFactura + "\n";
            }else {
                ticket += "[C]SOLO SE FACTURARA DURANTE EL\n";
                ticket += "[C]MES DE CONSUMO\n";
            }
            ticket += "\n";
            ticket += version;
            ticket += "\n";
        }
        Log.d("LOG",ticket);
        // Accents are removed, so "DÍA" prints as "DIA" and "código" as "codigo".
        return removeAccents(ticket);
    }

    /**
     * Empty or null values produce nothing. Centred values put the label and value on separate
     * centred lines: ("Tel.", "123", true) gives "[C]Tel.:\n[C]123\n", ("Folio", "123", false)
     * gives "Folio: 123\n", and an empty label gives the value alone.
     */
    private String agregarSiNoEstaVacio(String etiqueta, String valor, boolean centrado) {
        if (valor == null || valor.isEmpty()) {
            return "";
        }

        String prefijo = centrado ? "[C]" : "";
        String separador = centrado ? ":\n[C]" : ": ";
        String lineaExtra = "\n";

        if (etiqueta.isEmpty()) {
            return prefijo + valor + lineaExtra;
        } else {
            return prefijo + etiqueta + separador + valor + lineaExtra;
        }
    }


    // Genera la URL de facturacion del ticket y su codigo QR
    private String ObtenerURLFacturacion() {
        // Builds the invoicing URL from the folio and the sale time, using dashes in the time
        // ("HH-MM"). The parse reads only up to minutes, and any text after that is ignored. A
        // 1800×1800 QR of the URL is also stored in qr.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        String fechaString = fechaventa;
        Date date = null;
        try {
            date = format.parse(fechaString);
            System.out.println(fechaString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        int anio = cal.get(Calendar.YEAR);
        int mes = cal.get(Calendar.MONTH) + 1; // Los meses en Calendar empiezan desde 0 (0 = enero, 1 = febrero, etc.)
        int dia = cal.get(Calendar.DAY_OF_MONTH);
        int horas = cal.get(Calendar.HOUR_OF_DAY);
        int minutos = cal.get(Calendar.MINUTE);

        //YYYY-MM-DD
        String fecha = String.format(Locale.US, "%04d-%02d-%02d", anio, mes, dia);
        //HH-MM
        String hora = String.format(Locale.US, "%02d-%02d", horas, minutos);


        String urlFactura = "https://facturacion.mesapos.example/ProcedimientosRestaurantes/verificaticket.php?folio=" + folioVenta + "&fecha_hora="+fecha+"/"+hora;


        // generateQRCode already sets qr, and decoding its PNG bytes replaces it with an
        // equivalent decoded bitmap.
        byte[] qrCodeBytes = generateQRCode(urlFactura, 1800, 1800);

        qr = BitmapFactory.decodeByteArray(qrCodeBytes, 0, qrCodeBytes.length);

        return urlFactura;
    }

    /**
     * Renders the text as a QR bitmap of the given size, keeps it in qr and returns it as PNG
     * bytes. PNG is lossless, so the quality argument has no effect.
     */
    public byte[] generateQRCode(String text, int width, int height) {

        qr = QRCode.from(text).withSize(width, height).bitmap();

        // Convertir Bitmap a byte
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        qr.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);

        return byteArrayOutputStream.toByteArray();
    }

    /**
     * NFD splits a letter such as "é" into "e" plus a combining mark, and removing every \p{M}
     * mark leaves the plain letter, so "ñ" becomes "n".
     */
    public String removeAccents(String text) {
        // Normaliza el texto a su forma NFD (Normalization Form Decomposition)
        String normalizedText = Normalizer.normalize(text, Normalizer.Form.NFD);
        // Elimina los diacríticos (acentos, tildes, puntos, etc.)
        return normalizedText.replaceAll("\\p{M}", "");
    }

    /**
     * Loads the business settings. The last entry gives the access code, the tip percentage and
     * the tip label, which defaults to "Propina Sugerida" when missing or empty, and PACC 1
     * triggers BloquearDescuentos. A JSON error, including a missing "Propina", or a network error
     * finishes the hosting activity.
     */
    private void ObtenerDatosAjustes() {

        StringRequest stringRequestFrom = new StringRequest(Request.Method.POST, "https://www.mesapos.example/wbs/ObtenerAjustesNegocios.php",
                response -> {
                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        if (!jsonObject.isNull("Negocio")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("Negocio");
                            for (int cont = 0; cont < jsonArray.length(); cont++) {
                                JSONObject object = jsonArray.getJSONObject(cont);


                                code = object.optInt("ACC");
                                Propina = object.getDouble("Propina");
                                int VP = object.optInt("PACC");
                                if (VP == 1) {
                                    BloquearDescuentos();
                                }

                                nombrePropina =object.isNull("NombrePropina") || object.getString("NombrePropina").isEmpty() ? "Propina Sugerida" : object.getString("NombrePropina");


                            }
                        }

                        DialogUtils.dismissProgressDialog(activity);
                    } catch (JSONException e) {

                        activity.finish();
                        DialogUtils.dismissProgressDialog(activity);
                    }
                }, error -> {

            activity.finish();
            DialogUtils.dismissProgressDialog(activity);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("BaseDatos", basedatos);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequestFrom);
    }

    public void dialogIngresarPin() {
        // A positive result from the PIN dialog shows the discount panel and hides the unlock
        // button. A negative result changes nothing.
        DialogIngresarPin ingresarPin = new DialogIngresarPin(code, activity);
        ingresarPin.setOnDialogResultListener(result -> {
            if (result) {
                LLDescuentos.setVisibility(View.VISIBLE);
                ButtonDescuentos.setVisibility(View.GONE);
            }
        });

        ingresarPin.show(getActivity().getSupportFragmentManager(), "dialog Ingresar Pin");

    }

    /**
     * Runs only when PACC is 1. A permission of "2" hides the discounts behind the PIN button, and
     * any other permission shows them directly.
     */
    private void BloquearDescuentos() {


        if (permiso.equals("2")) {//No es administrador se bloquea
            LLDescuentos.setVisibility(View.GONE);
            ButtonDescuentos.setVisibility(View.VISIBLE);
        } else {//Si es administrador no hace nada de bloqueo
            LLDescuentos.setVisibility(View.VISIBLE);
            ButtonDescuentos.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the final sale and its methods and lines. The three sections are parsed separately,
     * so a failure in one does not stop the others, and the last "Cuenta" entry becomes
     * modeloTickets. It then loads the ticket's customer. On a network error it only closes the
     * progress dialog, and the disabled dialog button stays off until limpiar.
     */
    private void ObtenerTicketUltimate(int opcion) {

        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");

        modeloTickets = null;
        StringRequest stringRequestObtenerInformacion = new StringRequest(Request.Method.POST,
                "https://www.mesapos.example/wbs/ObtenerTicketUltimate.php",
                response -> {

                    ArrayList<ModeloMetodosPago> list_metodos_pagos = new ArrayList<>();
                    ArrayList<ModeloTicketDetalles> list_ticket_detalles = new ArrayList<>();

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("CuentaMetodos");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            list_metodos_pagos.add(new ModeloMetodosPago(
                                    object.optString("Metodo_Pago"),
                                    object.optDouble("Importe"),
                                    object.optString("Metodo_Pago_Nombre"),
                                    object.optString("Facturado"),
                                    object.optString("Mensaje")
                            ));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("CuentaDetalles");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            list_ticket_detalles.add(new ModeloTicketDetalles(
                                    object.optString("Cantidad"),
                                    object.optString("Descripcion"),
                                    object.optString("Importe"),
                                    object.optString("Renglon")
                            ));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("Cuenta");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);


                            // IVA is taken as 16% included in the amount: 298 gives an IVA of
                            // 41.10 and a net of 256.90, and IEPS is fixed to "0".
                            Double iva = (StringParseToDouble(object.optString("Importe")) / 1.16 * 0.16);
                            Double neto = (StringParseToDouble(object.optString("Importe")) - iva);
                            JSONObject json2 = object.getJSONObject("Fecha");
                            String temp = json2.optString("date");
                            String[] hora = temp.split("\\.");
                            String tmp = hora[0];
                            modeloTickets = new ModeloTicket(
                                    object.optString("Cuenta"),
                                    object.optString("Folio"),
                                    tmp,
                                    object.optString("NombreMesa"),
                                    object.optString("NombreMesero"),
                                    object.optString("Forma_Pago"),
                                    neto + "",
                                    iva + "",
                                    "0",
                                    object.optString("Descuento"),
                                    object.optString("Importe"),
                                    object.optString("Usuario"),
                                    object.optString("NombreCliente"),
                                    object.optString("Cliente"),
                                    object.optString("Deliver"),
                                    object.optString("NombreDeliver"),
                                    object.optString("Area"),
                                    object.optString("Comanda"),
                                    list_metodos_pagos,
                                    list_ticket_detalles,
                                    object.optDouble("Cambio"),
                                    object.optDouble("Efectivo"),
                                    object.optInt("TurnoDeliver")
                            );
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    ObtenerCliente(modeloTickets.getIDCliente(), folioVenta, opcion);




                }, error -> {

            DialogUtils.dismissProgressDialog(activity);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("BaseDatos", basedatos);
                params.put("Cuenta", folioVenta);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequestObtenerInformacion);
    }

    /**
     * The last "Empresa" entry becomes the header. Errors are ignored, which leaves the header
     * null and prints tickets without it.
     */
    private void obtenerDatosEmpresa() {
        modeloEmpresa = null;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.mesapos.example/wbs/DatosEmpresasVolley.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("Empresa");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);

                            modeloEmpresa = new ModeloEmpresa(
                                    object.optString("RFC"),
                                    object.optString("RazonSocial"),
                                    object.optString("Representante"),
                                    object.optString("Telefono"),
                                    object.optString("Domicilio")
                            );
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("basedatos", basedatos);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    //Solo se  ejecuta este metodo si esta habilitada la opcion de ticketQR desde configuracion Preferencias
    //y seleccion el boton de Ticket QR
    private void MarcarTicketQRImpreso(String cuenta) {
        // Fire-and-forget: both the response and any error are ignored.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.mesapos.example/wbs/MarcarTicketQRImpreso.php",
                response -> {

                }, error -> {

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("cuenta", cuenta);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Loads the order of a table. The last "DatosMesa" entry gives the comanda number and the
     * waiter, and each "Carrito" row becomes a cart line. A non-empty cart goes on to the price
     * calculation, and an empty one stops the chain with an error message.
     */
    private void obtenerComanda(int mesa) {
        StringRequest stringRequestCargarDatos = new StringRequest(Request.Method.POST,
                "https://www.mesapos.example/wbs/ObtenerComanda3.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray array1 = jsonObject.getJSONArray("DatosMesa");
                        for (int i = 0; i < array1.length(); i++) {
                            JSONObject object = array1.getJSONObject(i);
                            comandaWebService = object.optString("Comanda");
                            nombreMesero = object.optString("Usuario");
                            datos_impresion.setMesero(object.optString("Usuario"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("Carrito");
                        for (int cont = 0; cont < jsonArray.length(); ) {
                            JSONObject object = jsonArray.getJSONObject(cont);

                            // IVA is rounded up to cents: 0.1234 becomes ceil(12.34) / 100 = 0.13.
                            double iva = Math.ceil(object.optDouble("IVA") * 100) / 100;

                            carro.add(new Carrito(
                                    object.optString("Descripcion"),
                                    object.optString("Precio"),
                                    object.optDouble("Cantidad"),
                                    null,
                                    "",
                                    object.optInt("Producto"),
                                    iva,
                                    object.optDouble("IEPS"),
                                    object.optInt("Tipo")
                            ));
                            cont++;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    DialogUtils.dismissProgressDialog(activity);

                    if (!carro.isEmpty()) {
                        calcularPrecio();
                    } else {
                        Toast.makeText(activity, "Ocurrio un error", Toast.LENGTH_SHORT).show();
                    }

                }, error -> {
            DialogUtils.dismissProgressDialog(activity);
            Toast.makeText(activity, "Ocurrio un error en la conexion, compruebe su conexion a internet", Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("basedatos", basedatos);
                params.put("mesa", "" + mesa);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequestCargarDatos);
    }

    @Override
    public void pagarMetodosPago(ArrayList<ModeloMetodosCobrar> MetodosCobrar) {
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        cambiof ="0.00";
        // Validar que al menos un método tenga importe mayor a 0, ignorando los ID 18 y 19
        boolean tieneImporteValido = false;
        double total = 0;
        for (ModeloMetodosCobrar metodo : MetodosCobrar) {
           if (metodo.getID() != 18 && metodo.getID() != 19) {
                if (metodo.getImporte() > 0) {
                    tieneImporteValido = true;
                    total+= metodo.getImporte();
                }
            }
        }

        if (!tieneImporteValido) {
            Toast.makeText(activity, "Debe ingresar al menos un método de pago con importe mayor a 0", Toast.LENGTH_SHORT).show();
            DialogUtils.dismissProgressDialog(activity);
            return;
        }

        textorecibido.setText(Herramientas.StringFormatterMoney(total));
        ConsultarExistencia2(MetodosCobrar);

    }

    /**
     * Lays the ticket text out in a PDF whose width is 320 for narrow tickets or 440 for wide
     * ones. The height grows with the number of lines, with fixed extra space when a logo or QR
     * code is present. The logo, text, QR code and, with auxFac, a link to the invoicing URL are
     * added in that order before the file is closed and opened.
     */
    public void CrearTiketPDF(String texto, String Cuenta) {
        PlantillaPDF SetPDF = new PlantillaPDF(activity, "Tickets Venta");
        SetPDF.setNombrePDF("Ticket_" + Cuenta + ".pdf");

        texto = texto.trim();
        String[] lineas = texto.split("\n");

        //Las medidas que se emplean para especificar es el equivalente en milimetros, entonces el resultado debera de ser convertido a PX

        int ancho = auxformatoticket ? 110 * 4 : 80 * 4;


        float altura = lineas.length * 21.7895f;

        // una altura base por si contiene imagenes el ticket (Logo, QR, etc)
        if (PrinterDriverSingleton.getInstance(activity).getLogo() != null) {
            altura += 223;
        }
        if (qr != null) {
            altura += 143;
        }

        SetPDF.openDocumentTicket(ancho, (int) altura);

        String tmp = "";
        String cliente;


        tmp = modeloTickets.getMesa();
        if (tmp != null && tmp.contains("-")) {
            String[] partes = tmp.split("-");
                // Only the second "-"-separated part is used, so "A-B-C" stores "B" as the
                // customer.
                cliente = partes[1].trim();

            } else {
            cliente = "";
        }



        SetPDF.addMetaData("Ticket_" + Cuenta, "Ticket" + "cliente", cliente);


        // Crear la fuente con iText
        BaseFont baseFont = null;
        try {
            baseFont = BaseFont.createFont("Courier", "Cp1250", false);
        } catch (DocumentException | IOException e) {
            // A font that cannot be created ends the PDF build with an unchecked exception.
            throw new RuntimeException(e);
        }

        Font itextFont = new Font(baseFont, 12); // Ajusta el tamaño según lo necesites
        // Establecer la fuente y el tamaño del texto
        if (PrinterDriverSingleton.getInstance(activity).getLogo() != null) {
            SetPDF.addImagen(PrinterDriverSingleton.getInstance(activity).getLogo());
        }

        SetPDF.addParagraphTicket(texto, itextFont);

        if (qr != null) {
            SetPDF.addImagenQR(qr);
        }

        if (auxFac) {
            SetPDF.addParagraphTicketHipervinculo("Pulsa aqui para facturar el ticket", ObtenerURLFacturacion());
        }

        SetPDF.getNombreCompletoPDF();


        SetPDF.closeDocument();
        System.gc();
        SetPDF.viewPDF();
    }

    /**
     * Tells the other registers to refresh their table accounts. It sends
     * Admin_Menu.basedatos_aux, not this fragment's basedatos, and ignores the result.
     */
    private void EnviarNotificacionesCajas() {
        // Aqui se enviara una notificacion a las cajas para que actualice si tiene alguna cuenta en R-MESAS
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.mesapos.example/wbs/EnviarNotificacionesCajas.php",
                response -> {}, error -> {})
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("BaseDatos",Admin_Menu.basedatos_aux);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    @Override
    public void pagarMercadoPago(double propina) {
        crearIntencionPago(StringParseToDouble(getTextET(texttotal)),propina);
    }
}
