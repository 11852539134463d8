/*
 * Shows a list of sales tickets loaded from a remote service, filters it by a date range or an
 * account search, and lets the user reprint a ticket, view it as a PDF, download its invoice files
 * or export the whole list to PDF or Excel. onCreate wires the views, then ObtenerClientes loads
 * the clients and always goes on to obtenerTickets, which refills listadatos2, the list the
 * adapter also holds. obtenerDatosEmpresa and obtenerLeyendaTicket run alongside and fill the
 * business header and legend that later go into a ticket. Tapping a row stores its index in
 * listaPosicion and opens a popup; print and detail actions then go through ObtenerTicketUltimate,
 * ObtenerCliente and GenerarTicketNuevoMetodo, ending at the printer or at CrearTiketPDF. Because
 * every request is asynchronous, the shared fields (modeloTickets, clientedeliver, modeloEmpresa,
 * qr, auxFac) must be set before a ticket is built from them.
 */
package com.selnebex.adminpos.ApartadoReportes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.ApartadoRegistro.Clientes.ModeloClientes;
import com.selnebex.adminpos.ApartadoRestaurante.CobrarCuenta.DialogMetodosPago.ModeloMetodosCobrar;
import com.selnebex.adminpos.ApartadoRestaurante.CobrarCuenta.ModeloEmpresa;
import com.selnebex.adminpos.ApartadoRestaurante.CobrarCuenta.ModeloMetodosPago;
import com.selnebex.adminpos.ApartadoRestaurante.CobrarCuenta.ModeloTicket;
import com.selnebex.adminpos.ApartadoRestaurante.CobrarCuenta.ModeloTicketDetalles;
import com.selnebex.adminpos.ApartadoRestaurante.DeliverComanda.ModeloClientesDeliver;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ActivityNavegador;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Adaptador_ticket_nuevo;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.CreacionFileExcel.CreacionExcel;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.MenuImprimirTickets;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.PlantillaPDF;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.datosticket2;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.DownloadManagerSingleton;
import com.selnebex.adminpos.Utils.Herramientas;
import com.selnebex.adminpos.Utils.HoraInternetManager;
import com.selnebex.adminpos.Utils.OrientationManager;
import com.selnebex.adminpos.Utils.PrinterDriver;
import com.selnebex.adminpos.Utils.PrinterDriverSingleton;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.google.android.material.snackbar.Snackbar;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.pdf.BaseFont;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DateFormat;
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
 * Activity that receives row taps from Adaptador_ticket_nuevo through onNoteClick and the choice
 * made in the MenuImprimirTickets dialog through aplicarMenuImprimirTicketsListener.
 */
public class ActivityTicketsVenta extends AppCompatActivity implements Adaptador_ticket_nuevo.On_NoteListener, MenuImprimirTickets.MenuImprimirTicketsListener {
    /**
     * Rows shown by the adapter, which holds this same list instance. Every fetch clears it before
     * its request and refills it in the response, then calls notifyDataSetChanged; the PDF and
     * Excel exports read whatever it holds at that moment.
     */
    private final ArrayList<datosticket2> listadatos2 = new ArrayList<>();
    /**
     * Taken once, when the activity object is built, from HoraInternetManager. formattedDate is
     * derived from it with the day, a three-letter English month and a four-digit year, and it is
     * stamped into the titles of both exports.
     */
    private final Date fechaHoy = HoraInternetManager.getInstancia().getHoraActual();
    private final SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);// Formatear la fecha
    private final String formattedDate = df.format(fechaHoy);
    /**
     * Column headers for the Excel table. There are twenty, and they must stay in the same order
     * as the twenty cells that tablaTickets builds for each row, or the values would land under
     * the wrong headings.
     */
    private final String[] tableHeaders = {
            "Fecha", "Hora", "N°. Registro", "Folio", "Mesa", "Mesero", "Forma de Pago",
            "Cajero", "Monto", "Descuentos", "Efectivo", "Tarjeta Crédito",
            "Tarjeta Débito", "Transacción Bancaria", "Cheques", "Cuentas por Cobrar",
            "Otros", "Propina Crédito", "Propina Débito", "Metodos Personalizados"
    };
    /**
     * Autoinvoice flag from the "boleanoFac" preference. When true, a printed ticket gets the
     * invoicing QR section and printing goes through the MenuImprimirTickets dialog.
     * aplicarMenuImprimirTicketsListener can switch it off, and onNoteClick reads it again from
     * preferences on the next tap.
     */
    boolean auxFac;
    /**
     * Chooses which closing rule is printed in the autoinvoice section: same-day invoicing within
     * the stored start and end hours, or invoicing during the month of consumption.
     */
    boolean BanderaHorarioAutofactura = false;
    private SharedPreferences misprefe;
    private Adaptador_ticket_nuevo adaptert;
    private TextView ContadorTickets, titulo;
    private String basedatos, HorarioInicioAutoFactura = "", HorarioFinAutoFactura = "";
    private ImageButton btnhome, btnb;
    private EditText txtBuscar;
    private PrinterDriver printerDriver;
    /**
     * "BanderaFormatoTicket" preference. True selects the longer separator line in the ticket text
     * and the wider page (110 instead of 72 before scaling) in CrearTiketPDF.
     */
    private boolean auxformatoticket;
    /**
     * Date-range bounds. The date and time pickers change these objects in place, and the text
     * shown in the date fields is formatted from them.
     */
    private Calendar calendarInicio, calendarFin;
    private EditText btnFechaInicio, btnFechaFin;
    /**
     * Static, so the chosen start survives the activity being recreated, for example after
     * rotation; onCreate restores a clone so later picker edits do not change the saved copy until
     * a time is confirmed.
     */
    private static Calendar savedCalendarInicio; // Para mantener la fecha seleccionada en la orientación
    private static Calendar savedCalendarFin; // Para mantener la fecha seleccionada en la orientación

    private SwipeRefreshLayout swip;
    /**
     * Index of the row last tapped, set by onNoteClick. The popup actions, ObtenerURLFacturacion
     * and MarcarTicketQRImpreso all read the row at this index from listadatos2.
     */
    private int listaPosicion;
    private CreacionExcel excel;
    private PlantillaPDF plantillaPDF;
    /**
     * Full ticket of the last request made by ObtenerTicketUltimate. It is set to null when a
     * request starts and built from the "Cuenta" array in the response; GenerarTicketNuevoMetodo
     * and CrearTiketPDF read it.
     */
    private ModeloTicket modeloTickets;
    /**
     * Static client list. ObtenerClientes clears and refills it; being static, it is shared with
     * any other class that reads it.
     */
    public static ArrayList<ModeloClientes> modeloClientes = new ArrayList<>();
    /**
     * QR bitmap for the invoicing link. ObtenerURLFacturacion sets it and GenerarTicketNuevoMetodo
     * clears it at its start, so after a ticket is built it is non-null only when the autoinvoice
     * section ran; CrearTiketPDF then adds height for it and draws it.
     */
    private Bitmap qr = null;
    /**
     * Delivery client from the last ObtenerCliente response, used for the address block. It is not
     * cleared before a request, so a response without entries leaves the previous value in place.
     */
    private ModeloClientesDeliver clientedeliver;
    /**
     * Business data for the ticket header. It is null until obtenerDatosEmpresa gets an answer
     * with at least one entry; while null the header is left out.
     */
    private ModeloEmpresa modeloEmpresa;
    private Activity activity;
    /**
     * State of the search button. True means its next press only opens the search bar; false means
     * its next press runs the search.
     */
    private Boolean Clic = true;
    /**
     * Logo read from the printer singleton at the end of onCreate and drawn at the top of a ticket
     * PDF.
     */
    private Bitmap logo = null;
    /**
     * leyendaTicket is filled by obtenerLeyendaTicket; while it is empty no legend block is
     * printed. version is appended at the very end of the autoinvoice section.
     */
    private String leyendaTicket = "", version = "";

    /**
     * Generates a QR code and returns its byte array.
     *
     * @param content   The content to encode in the QR code.
     * @param halfWidth The width of the QR code.
     * @param quality   The height of the QR code.
     * @return Byte array of the generated QR code image.
     */

    private byte[] generateQRCode(String content, int halfWidth, int quality) {
        // Besides returning the bytes, this stores the generated bitmap in the qr field as a side
        // effect.
        qr = QRCode.from(content).withSize(halfWidth, quality).bitmap();

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Bitmap.compress ignores the quality value for PNG, which is lossless, so 100 has no
        // effect here.
        qr.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);


        return byteArrayOutputStream.toByteArray();
    }


    /**
     * Sets up the screen: it reads the "basedatos" extra sent by each request, loads the
     * preference flags, binds the list to the adapter and restores the saved date range. It then
     * wires the search, date, export and home buttons and starts the three initial requests. It
     * needs an Intent carrying "basedatos".
     */
    @SuppressLint({"LongLogTag", "UseSupportActionBar"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The orientation comes from OrientationManager and is applied before the layout is
        // inflated.
        setRequestedOrientation(OrientationManager.getOrientation());//orientacion
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tickets_venta);
        activity = this;
        titulo = findViewById(R.id.tv_titulo);

        // Every request below sends this value. Without the extra, getExtras() or the string would
        // be missing.
        basedatos = getIntent().getExtras().getString("basedatos");

        ImageButton btnc, btng, btns;
        btnc = findViewById(R.id.consultar);

        btng = findViewById(R.id.generarpdf);
        btnb = findViewById(R.id.btnb);
        btns = findViewById(R.id.btns);
        txtBuscar = findViewById(R.id.txt_buscar);

        ContadorTickets = findViewById(R.id.ContadorTickets);
        // The counter shows zero until the first fetch reports the size of the list.
        ContadorTickets.setText("0");

        btnhome = findViewById(R.id.btnhome);
        swip = findViewById(R.id.refrescartickets);

        misprefe = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        // These preference values are copied once here; auxFac is the only one read again later,
        // in onNoteClick.
        auxFac = misprefe.getBoolean("boleanoFac", false);

        BanderaHorarioAutofactura = misprefe.getBoolean("HorarioAutofactura", false);
        HorarioInicioAutoFactura = misprefe.getString("HorarioInicioAutoFactura", "");
        HorarioFinAutoFactura = misprefe.getString("HorarioFinAutoFactura", "");
        printerDriver = PrinterDriverSingleton.getInstance(activity);
        auxformatoticket = misprefe.getBoolean("BanderaFormatoTicket", false);// variable bandera para saber si el formato es el modo dos


        RecyclerView mrecyclev = findViewById(R.id.lvDispositivos);
        // A grid with a span count of 1 lays the tickets out as a single-column list.
        mrecyclev.setLayoutManager(new GridLayoutManager(getApplication(), 1));
        // The adapter gets the same listadatos2 instance, so refilling the list and calling
        // notifyDataSetChanged is enough to refresh the view.
        adaptert = new Adaptador_ticket_nuevo(activity, listadatos2, this);

        mrecyclev.setAdapter(adaptert);
        String versionName = getString(R.string.version_number);
        // The trailing blank lines are part of the string; it is appended after the autoinvoice
        // footer, adding empty lines at the end of the printed ticket.
        version = "PuntoVenta Restaurantes v" + versionName + "\n\n \n  ";
        // Obtener los elementos de la interfaz desde el Activity
        btnFechaInicio = findViewById(R.id.FechaInicial);
        btnFechaFin = findViewById(R.id.FechaFinal);

        // Verificar si hay una fecha seleccionada previamente y restaurarla
        if (savedCalendarInicio != null) {
            // Utilizar la fecha y hora seleccionadas previamente
            calendarInicio = (Calendar) savedCalendarInicio.clone();
            // The restored text has no surrounding spaces, unlike the text set by the time picker;
            // the query button trims it either way.
            btnFechaInicio.setText(formatCalendarToString(calendarInicio));
        } else {
            // Si no hay una fecha seleccionada, utilizar la fecha y hora actuales por defecto
            calendarInicio = Calendar.getInstance();
        }

        // The end bound is restored the same way as the start, from its own static copy.
        if (savedCalendarFin != null) {
            // Utilizar la fecha y hora seleccionadas previamente
            calendarFin = (Calendar) savedCalendarFin.clone();
            btnFechaFin.setText(formatCalendarToString(calendarFin));
        } else {
            // Si no hay una fecha seleccionada, utilizar la fecha y hora actuales por defecto
            calendarFin = Calendar.getInstance();
        }

        // Configurar escuchadores de clic para los botones de fecha
        btnFechaInicio.setOnClickListener(view -> mostrarDatePickerDialog(calendarInicio, true));
        // The pickers receive the field calendars themselves, not copies, so a confirmed choice
        // changes calendarInicio or calendarFin directly.
        btnFechaFin.setOnClickListener(view -> mostrarDatePickerDialog(calendarFin, false));

        // A pull-to-refresh reloads the clients first and, through ObtenerClientes, the full
        // ticket list afterwards, which drops any date filter or search.
        swip.setOnRefreshListener(this::ObtenerClientes);
        btnhome.setOnClickListener(view -> finish());

        //Click buscar en el teclado del buscador ticket
        txtBuscar.setOnEditorActionListener((v, actionId, event) -> {
            // Only the keyboard's search action is handled; returning false for other actions lets
            // the system handle them as usual.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                //La indicacion al usuario como se realiza la busqueda
                if (txtBuscar.length() == 0) {
                    // set the Snackbar
                    Snackbar mySnackbar = Snackbar.make(v, "*Los campos no pueden estar vacios", Snackbar.LENGTH_LONG);
                    mySnackbar.setAction("Action", null);
                    mySnackbar.show();
                    txtBuscar.requestFocus();
                } else {
                    //Obtener los datos a travez de un volley en relacion a lo que escribio el usuario
                    DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
                    // obtenerTicketsBusqueda dismisses the progress dialog opened just above,
                    // whether its request succeeds or fails.
                    obtenerTicketsBusqueda(Herramientas.getTextET(txtBuscar));
                    // Resets the search button's toggle, so its next press only opens the search
                    // bar again instead of searching.
                    Clic = true;
                }
                return true;
            }
            return false;
        });

        // Two-step button: the first press hides the title and home button and shows the search
        // box and close button; the next press validates the text and runs the search.
        btns.setOnClickListener(v -> {
            if (Clic) {
                //Esconder textos
                titulo.setVisibility(View.GONE);
                btnhome.setVisibility(View.GONE);
                //Visualizar el buscador
                txtBuscar.setVisibility(View.VISIBLE);
                //Mostrar la x para cerrar la seccion de buscar
                btnb.setVisibility(View.VISIBLE);
                Clic = false;
            } else {
                //La indicacion al usuario como se realiza la busqueda
                if (txtBuscar.length() == 0) {
                    // set the Snackbar
                    Snackbar mySnackbar = Snackbar.make(v, "*Los campos no pueden estar vacios", Snackbar.LENGTH_LONG);
                    mySnackbar.setAction("Action", null);
                    mySnackbar.show();
                    txtBuscar.requestFocus();
                } else {
                    //Obtener los datos a travez de un volley en relacion a lo que escribio el usuario
                    DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
                    obtenerTicketsBusqueda(Herramientas.getTextET(txtBuscar));
                    Clic = true;
                }
            }
        });

        // Closes the search: it empties the box, restores the title bar and reloads the unfiltered
        // list with obtenerTickets.
        btnb.setOnClickListener(v -> {
            //Limpiar el buscador
            txtBuscar.setText("");
            //Regresar a su estado inicial
            titulo.setVisibility(View.VISIBLE);
            btnhome.setVisibility(View.VISIBLE);
            txtBuscar.setVisibility(View.GONE);
            btnb.setVisibility(View.GONE);
            Clic = true;
            obtenerTickets();
        });

        // Runs the date-range query only when both fields have left their placeholder text.
        // Slashes are removed, so text in the form yyyy/MM/dd HH:mm is sent as yyyyMMdd HH:mm.
        btnc.setOnClickListener(v -> {
            //Verificar si se selecciono una fecha
            if (!btnFechaInicio.getText().toString().trim().equals("Seleccione una fecha") && !btnFechaFin.getText().toString().trim()
                    .equals("Seleccione una fecha")) {
                obtenerTicketsporFecha(btnFechaInicio.getText().toString().trim().replace("/", ""), btnFechaFin.getText().toString().trim().replace("/", ""));
            } else {
                Toast.makeText(activity, "Seleccione una fecha", Toast.LENGTH_SHORT).show();
            }
        });

        // Offers the two exports. Both work on the rows currently in listadatos2, so the result
        // follows the last filter or search.
        btng.setOnClickListener(view -> {
            PopupMenu popup = new PopupMenu(activity, view);
            //Inflar el menu popup
            popup.getMenuInflater().inflate(R.menu.menu_generar, popup.getMenu());
            popup.setOnMenuItemClickListener(item -> {
                int id_item = item.getItemId();
                if (id_item == R.id.pdf) {
                    generarpdf();
                    return true;
                } else if (id_item == R.id.excel) {
                    generarexcel();
                    // generarexcel only fills the workbook; this call, made right after it, is the
                    // one that creates the Excel file.
                    excel.CrearExcel();
                    return true;
                }
                return false;
            });
            popup.show();
        });
        // ObtenerClientes opens the progress dialog and always chains into obtenerTickets, which
        // closes it. The business data and the legend load in parallel and are only needed once a
        // ticket is built.
        ObtenerClientes();
        obtenerDatosEmpresa();
        obtenerLeyendaTicket();
        // Taken once here; CrearTiketPDF draws this copy, while its height estimate asks the
        // singleton again.
        logo = PrinterDriverSingleton.getInstance(activity).getLogo();
    }


    /**
     * Formats as year/month/day hours:minutes with a 24-hour clock. The same text is shown in the
     * date fields and later sent to the date query with its slashes removed.
     */
    private String formatCalendarToString(Calendar calendar) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);
        return sdf.format(calendar.getTime());
    }


    /**
     * Opens a date picker preset to the calendar's current date. Picking a date writes year, month
     * and day into the given calendar right away and then opens the time picker; cancelling the
     * date picker leaves the calendar unchanged.
     */
    private void mostrarDatePickerDialog(final Calendar calendar, final boolean isInicio) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity,
                (view, year, month, dayOfMonth) -> {
                    // The date is written before the time is chosen, so cancelling the following
                    // time picker keeps the new date in the calendar while the field text and the
                    // saved static copy keep the old value.
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, month);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    // Después de seleccionar la fecha, muestra el TimePickerDialog
                    mostrarTimePickerDialog(calendar, isInicio);
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();
    }


    /**
     * Opens a 24-hour time picker preset to the calendar's hour and minute. Confirming sets hour
     * and minute, writes the padded text into the matching field and saves a clone in the static
     * copy so it survives recreation.
     */
    private void mostrarTimePickerDialog(final Calendar calendar, final boolean isInicio) {
        TimePickerDialog timePickerDialog = new TimePickerDialog(activity,
                (view, hourOfDay, minute) -> {
                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    calendar.set(Calendar.MINUTE, minute);

                    // Actualizar el EditText con la fecha y hora seleccionadas
                    if (isInicio) {
                        // This formats calendarInicio rather than the parameter; they are the same
                        // object because onCreate passes that field.
                        btnFechaInicio.setText(" " + formatCalendarToString(calendarInicio) + " ");
                        savedCalendarInicio = (Calendar) calendar.clone(); // Guardar la fecha de inicio
                    } else {
                        btnFechaFin.setText(" " + formatCalendarToString(calendarFin) + " ");
                        savedCalendarFin = (Calendar) calendar.clone(); // Guardar la fecha de fin
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

        timePickerDialog.show();
    }

    /**
     * Handles a row tap: it reads auxFac again from preferences, stores the row index and shows a
     * popup whose menu depends on whether the row is marked as invoiced. The selected item then
     * prints, shows details as a PDF, downloads the invoice files or opens the invoicing page.
     */
    @Override
    public void onNoteClick(final int listaPosicion, View view) {
        PopupMenu popup = new PopupMenu(this, view);

        MenuInflater inflater = popup.getMenuInflater();
        // Read again on every tap because aplicarMenuImprimirTicketsListener may have set auxFac
        // to false for the previous print.
        auxFac = misprefe.getBoolean("boleanoFac", false);

        this.listaPosicion = listaPosicion;

        // A Factura value of exactly "1" picks a different menu resource; any other value,
        // including an empty one, gets the default menu.
        if (listadatos2.get(listaPosicion).getFactura().equals("1")) {
            inflater.inflate(R.menu.menu_imprimir2, popup.getMenu());
        } else {
            inflater.inflate(R.menu.menu_imprimir, popup.getMenu());
        }

        popup.setOnMenuItemClickListener(item -> {
                    // Dependiendo del ID del ítem del menú, realiza diferentes acciones
                    int id_item = item.getItemId();
                    // With autoinvoice on, the print choice goes through the MenuImprimirTickets
                    // dialog, which calls back aplicarMenuImprimirTicketsListener; otherwise the
                    // ticket is fetched and printed directly with action 1.
                    if (id_item == R.id.Imprimir_menu) {
                        if (auxFac) {
                            //Configurar dialog fragment
                            MenuImprimirTickets menuImprimirTickets = new MenuImprimirTickets(listadatos2.get(this.listaPosicion).getNregistro());
                            menuImprimirTickets.setMenuImprimirTicketsListener(this);
                            menuImprimirTickets.show(getSupportFragmentManager(), "dialog");
                        } else {
                            DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
                            ObtenerTicketUltimate(listadatos2.get(this.listaPosicion).getNregistro(), 1);
                        }
                        return true;
                    } else if (id_item == R.id.Detalles_menu) {
                        // Action 2 makes ObtenerCliente render the ticket to a PDF instead of
                        // printing it; ObtenerTicketUltimate opens its own progress dialog.
                        ObtenerTicketUltimate(listadatos2.get(this.listaPosicion).getNregistro(), 2);
                        return true;
                    } else if (id_item == R.id.Imprimir_Factura_menu) {
                        // The invoice files are looked up by the row's Factura_Folio, not by its
                        // registration number.
                        ObtenerTicketsTimbres(listadatos2.get(listaPosicion).getFactura_Folio());

                        return true;
                    } else if (id_item == R.id.Facturar_menu) {
                        // The URL is built from the tapped row; building it also regenerates the
                        // qr bitmap as a side effect.
                        Intent intent = new Intent(activity, ActivityNavegador.class);
                        intent.putExtra("URL", ObtenerURLFacturacion());
                        startActivity(intent);
                        return true;
                    }
                    return false;
                }
        );

// Muestra el menú emergente
        popup.show();
    }


    /**
     * Called by the print dialog. When marcarQR is true the row is reported as QR-printed to the
     * server; otherwise auxFac is turned off so this ticket is printed without the autoinvoice
     * section. Either way the ticket is then fetched and printed with action 1.
     */
    @Override
    public void aplicarMenuImprimirTicketsListener(Boolean marcarQR, String folioVenta) {
        // MarcarTicketQRImpreso runs in parallel with the ticket fetch below; nothing waits for
        // its response.
        if (marcarQR)
            MarcarTicketQRImpreso();
        else
            auxFac = false;

        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        ObtenerTicketUltimate(folioVenta, 1);
    }

    /**
     * Loads every ticket for the current database with a GET request. For each entry of the
     * "Folio" array it turns the "Metodos" array into payment models and adds a row to
     * listadatos2. It then updates the counter, stops the refresh spinner, refreshes the adapter
     * and closes the progress dialog.
     */
    @SuppressLint("LongLogTag")
    private void obtenerTickets() {
        // Cleared before the request, so after a connection error the list stays empty while the
        // counter keeps its previous text.
        listadatos2.clear();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://www.ventas.example/wbs/ObtenerCuentaConMetodosPago2.php?basedatos=" + basedatos,
                response -> {

                    // A JSON error stops the loop; rows added before it stay in the list and the
                    // counter still reports them.
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("Folio");


                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject APP = jsonArray.getJSONObject(i);
                            JSONArray metodosArray = APP.getJSONArray("Metodos");
                            StringBuilder metodoName = new StringBuilder();
                            // Crear lista de métodos de pago
                            ArrayList<ModeloMetodosCobrar> listaMetodoPago = new ArrayList<>();
                            for (int j = 0; j < metodosArray.length(); j++) {

                                JSONObject metodo = metodosArray.getJSONObject(j);


                                ModeloMetodosCobrar modeloMetodosCobrar = new ModeloMetodosCobrar(
                                        metodo.optInt("Metodo_Pago"),
                                        metodo.optString("Metodo_Pago_Nombre"),
                                        metodo.optDouble("Importe")
                                );

                                listaMetodoPago.add(modeloMetodosCobrar);
                            }

                            // The server date is split at the dot, and the row keeps only the part
                            // before the fractional seconds, leaving year-month-day
                            // hours:minutes:seconds.
                            String[] fecha = APP.getJSONObject("Fecha").optString("date").split("\\.");
                            if (fecha.length != 0) {
                                listadatos2.add(new datosticket2(
                                        APP.getJSONObject("Fecha").optString("date").split("\\.")[0],// Fecha
                                        APP.optString("Cuenta"),// Registro
                                        APP.optString("Folio"), // Folio
                                        APP.optInt("Forma_Pago"),// Tipo de venta
                                        APP.optString("NombreMesa"),// Mesa
                                        APP.optString("NombreMesero"),// Mesero
                                        APP.optDouble("Importe") > 0 ? metodoName.toString()
                                                : new StringBuilder().toString(), // Metodos de cobro
                                        APP.optDouble("Descuento"),// Descuento
                                        APP.optString("Cliente"), // Cliente
                                        APP.optString("Factura"),// Factura
                                        APP.optString("Factura_Folio"),// Factura_folio
                                        APP.optString("Usuario"),// Usuario
                                        APP.optString("Comanda"),// Comanda
                                        APP.optString("QRImpreso"),// QRImpreso
                                        listaMetodoPago));
                            }
                        }

                    } catch (JSONException Ex) {
                        Log.d("Error.Response", String.valueOf(Ex));
                    }
                    // A count of zero also shows the "no results" toast.
                    ContadorTickets.setText("" + listadatos2.size());
                    if (listadatos2.isEmpty()) {
                        Toast.makeText(activity, "No hay resultados", Toast.LENGTH_SHORT).show();
                    }
                    swip.setRefreshing(false);
                    adaptert.notifyDataSetChanged();
                    // Closes the dialog opened by ObtenerClientes or by the search that led here.
                    DialogUtils.dismissProgressDialog(activity);
                },
                error -> {
                    swip.setRefreshing(false);
                    Toast.makeText(activity, "Error de conexión", Toast.LENGTH_SHORT).show();
                    DialogUtils.dismissProgressDialog(activity);
                }
        );

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }


    /**
     * Same parsing as obtenerTickets, but sent as a POST with the two bounds and the database name
     * as form fields. It opens its own progress dialog and closes it on both success and error.
     */
    @SuppressLint({"LongLogTag", "SimpleDateFormat"})
    private void obtenerTicketsporFecha(final String inicialfecha, final String finalfecha) {
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        // The list is cleared before the request is sent, so an error leaves the screen empty.
        listadatos2.clear();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.ventas.example/wbs/ObtenerCuentaConMetodosPagoFecha2.php",
                response -> {

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("Folio");


                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject APP = jsonArray.getJSONObject(i);
                            JSONArray metodosArray = APP.getJSONArray("Metodos");
                            StringBuilder metodoName = new StringBuilder();
                            // Crear lista de métodos de pago
                            ArrayList<ModeloMetodosCobrar> listaMetodoPago = new ArrayList<>();
                            for (int j = 0; j < metodosArray.length(); j++) {

                                JSONObject metodo = metodosArray.getJSONObject(j);


                                ModeloMetodosCobrar modeloMetodosCobrar = new ModeloMetodosCobrar(
                                        metodo.optInt("Metodo_Pago"),
                                        metodo.optString("Metodo_Pago_Nombre"),
                                        metodo.optDouble("Importe")
                                );

                                listaMetodoPago.add(modeloMetodosCobrar);
                            }

                            // The row keeps only the date text before the dot, as in
                            // obtenerTickets.
                            String[] fecha = APP.getJSONObject("Fecha").optString("date").split("\\.");
                            if (fecha.length != 0) {
                                listadatos2.add(new datosticket2(
                                        APP.getJSONObject("Fecha").optString("date").split("\\.")[0],// Fecha
                                        APP.optString("Cuenta"),// Registro
                                        APP.optString("Folio"), // Folio
                                        APP.optInt("Forma_Pago"),// Tipo de venta
                                        APP.optString("NombreMesa"),// Mesa
                                        APP.optString("NombreMesero"),// Mesero
                                        APP.optDouble("Importe") > 0 ? metodoName.toString()
                                                : new StringBuilder().toString(), // Metodos de cobro
                                        APP.optDouble("Descuento"),// Descuento
                                        APP.optString("Cliente"), // Cliente
                                        APP.optString("Factura"),// Factura
                                        APP.optString("Factura_Folio"),// Factura_folio
                                        APP.optString("Usuario"),// Usuario
                                        APP.optString("Comanda"),// Comanda
                                        APP.optString("QRImpreso"),// QRImpreso
                                        listaMetodoPago));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Closed before the list is updated, so the dialog goes away even when the
                    // response held no entries.
                    DialogUtils.dismissProgressDialog(activity);
                    ContadorTickets.setText("" + listadatos2.size());
                    if (listadatos2.isEmpty()) {
                        Toast.makeText(activity, "No hay resultados", Toast.LENGTH_SHORT).show();
                    }

                    swip.setRefreshing(false);
                    adaptert.notifyDataSetChanged();
                },
                error -> {
                    DialogUtils.dismissProgressDialog(activity);
                    swip.setRefreshing(false);
                    Toast.makeText(activity, "Ops, ocurrio un error", Toast.LENGTH_SHORT).show();
                    Log.d("Error.Response", String.valueOf(error));
                    System.out.println("Error.Response, " + error);
                }
        ) {
            // Volley sends this map as the form body of the POST.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("inicial", inicialfecha);
                params.put("final", finalfecha);
                params.put("basedatos", basedatos);
                return params;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Searches tickets by the text typed by the user, sent as "Cuenta" together with "BaseDatos".
     * The response array is named "insertar" instead of "Folio", and each entry is parsed the same
     * way as in the other loaders. The caller opens the progress dialog and this method closes it.
     */
    @SuppressLint({"LongLogTag", "SimpleDateFormat"})
    private void obtenerTicketsBusqueda(final String foliov) {
        listadatos2.clear();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.ventas.example/wbs/buscar_ticket3.php",
                response -> {
                    JSONObject jsonObject;

                    // A response without an "insertar" array lands in the catch block and leaves
                    // the list empty.
                    try {
                        jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("insertar");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject APP = jsonArray.getJSONObject(i);
                            JSONArray metodosArray = APP.getJSONArray("Metodos");
                            StringBuilder metodoName = new StringBuilder();
                            // Crear lista de métodos de pago
                            ArrayList<ModeloMetodosCobrar> listaMetodoPago = new ArrayList<>();
                            for (int j = 0; j < metodosArray.length(); j++) {

                                JSONObject metodo = metodosArray.getJSONObject(j);


                                ModeloMetodosCobrar modeloMetodosCobrar = new ModeloMetodosCobrar(
                                        metodo.optInt("Metodo_Pago"),
                                        metodo.optString("Metodo_Pago_Nombre"),
                                        metodo.optDouble("Importe")
                                );

                                listaMetodoPago.add(modeloMetodosCobrar);
                            }

                            String[] fecha = APP.getJSONObject("Fecha").optString("date").split("\\.");
                            if (fecha.length != 0) {
                                listadatos2.add(new datosticket2(
                                        APP.getJSONObject("Fecha").optString("date").split("\\.")[0],// Fecha
                                        APP.optString("Cuenta"),// Registro
                                        APP.optString("Folio"), // Folio
                                        APP.optInt("Forma_Pago"),// Tipo de venta
                                        APP.optString("NombreMesa"),// Mesa
                                        APP.optString("NombreMesero"),// Mesero
                                        APP.optDouble("Importe") > 0 ? metodoName.toString()
                                                : new StringBuilder().toString(), // Metodos de cobro
                                        APP.optDouble("Descuento"),// Descuento
                                        APP.optString("Cliente"), // Cliente
                                        APP.optString("Factura"),// Factura
                                        APP.optString("Factura_Folio"),// Factura_folio
                                        APP.optString("Usuario"),// Usuario
                                        APP.optString("Comanda"),// Comanda
                                        APP.optString("QRImpreso"),// QRImpreso
                                        listaMetodoPago));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The dialog is closed and the adapter refreshed before the counter is
                    // updated; the "no results" toast appears when nothing matched.
                    DialogUtils.dismissProgressDialog(activity);
                    swip.setRefreshing(false);
                    adaptert.notifyDataSetChanged();
                    ContadorTickets.setText("" + listadatos2.size());
                    if (listadatos2.isEmpty()) {
                        Toast.makeText(activity, "No hay resultados", Toast.LENGTH_SHORT).show();
                    }

                },
                error -> {
                    DialogUtils.dismissProgressDialog(activity);
                    swip.setRefreshing(false);
                    Toast.makeText(activity, "Error de conexión", Toast.LENGTH_SHORT).show();
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("BaseDatos", basedatos);
                params.put("Cuenta", foliov);

                return params;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Builds the invoicing URL for the row at listaPosicion from its registration number and its
     * date. The stored date is read with a year-month-day hours:minutes pattern, and the seconds
     * that follow are not read. For a row dated at 14:05:30 the time part becomes "14-05", so the
     * query carries a year-month-day date, a slash and "14-05". As a side effect it regenerates
     * the qr bitmap.
     */
    private String ObtenerURLFacturacion() {
        // Definir el formato de la fecha original
        SimpleDateFormat formatOriginal = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        // Convertir la cadena de fecha a un objeto Date
        Date date = null;
        String originalDate = listadatos2.get(listaPosicion).getFecha();
        try {
            date = formatOriginal.parse(originalDate);
            System.out.println(originalDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Obtener componentes de la fecha y la hora
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1; // Los meses en Calendar empiezan en 0
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        // Formatear los componentes de fecha y hora según lo deseado
        String fechaFormateada = String.format(Locale.US,
                "%04d-%02d-%02d", year, month, day); // Formato deseado: YYYY-MM-DD

        // Hours and minutes are joined with a dash, not a colon, inside the fecha_hora value.
        String horaFormateada = String.format(Locale.US,
                "%02d-%02d", hour, minute); // Formato deseado: HH-MM
        String url2 = "https://facturacion.ventas.example/ProcedimientosRestaurantes/verificaticket.php?folio=" + listadatos2.get(listaPosicion).getNregistro() + "&fecha_hora=" + fechaFormateada + "/" + horaFormateada;


        // An 1800 by 1800 QR image is built from the URL; its PNG bytes are then decoded back into
        // the qr field.
        byte[] securedNumImageBytes = generateQRCode(url2, 1800, 1800);
        qr = BitmapFactory.decodeByteArray(securedNumImageBytes, 0, securedNumImageBytes.length);

        return url2;

    }


    /**
     * Downloads the PDF and XML invoice for a stamped ticket. The POST sends the invoice folio;
     * from the "Ticket" array it takes the series, folio, date and receiver name. It builds the
     * file URLs from the database name, series and folio and asks the download manager for both
     * files, with the receiver name and date as the label.
     */
    private void ObtenerTicketsTimbres(final String foliotimbre) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.ventas.example/wbs/ObtenerTicketsTimbres.php",
                response -> {

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("Ticket");

                        String nombretimbre = "";
                        String FechaOriginal = "";
                        String DescargarPDF = "";
                        String DescargarXML = "";
                        String Fecha = "";
                        String DescargarPDF2 = "";
                        String DescargarXML2 = "";
                        String nombreReceptor = "";
                        String Folio = "";

                        // Each entry overwrites the previous values, so only the last entry is
                        // used. With an empty array the date stays empty, which fails to parse,
                        // and nothing is downloaded.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject APP = jsonArray.getJSONObject(i);

                            nombretimbre = APP.optString("Serie");
                            Folio = APP.optString("Folio");
                            DescargarPDF = "https://facturacion.ventas.example/Facturas_Clientes/Facturas_Clientes_Restaurantes/";
                            DescargarPDF2 = ".pdf";
                            DescargarXML = "https://facturacion.ventas.example/Facturas_Clientes/Facturas_Clientes_Restaurantes/";
                            DescargarXML2 = ".xml";
                            FechaOriginal = APP.getJSONObject("Fecha").optString("date");
                            nombreReceptor = APP.optString("NombreReceptor");
                        }

                        // The file base name joins the database, series and folio with dashes;
                        // database "db", series "A" and folio "12" give "db-A-12", which is then
                        // followed by ".pdf" or ".xml".
                        String nombre = basedatos + "-" + nombretimbre + "-" + Folio;

                        // The server date comes with six fractional digits, which are not read. A
                        // date that does not parse skips the download.
                        SimpleDateFormat actualFecha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);


                        Date d = null;
                        try {
                            d = actualFecha.parse(FechaOriginal);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            Toast.makeText(activity, "Ops, ocurrio un error", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Hours and minutes are joined with a dash here, and the result is
                        // appended after the receiver's name.
                        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm", Locale.US);
                        Fecha = sdf.format(d);
                        // Double quotes are removed from the receiver name before the date is
                        // appended.
                        nombreReceptor = limpiarcomillas(nombreReceptor);
                        nombreReceptor += " " + Fecha;


                        // The same label and folder are passed for both downloads; only the
                        // extension of the URL differs.
                        DownloadManagerSingleton.getInstance(activity).downloadFile(DescargarPDF + nombre + DescargarPDF2, "Facturas", nombreReceptor, true);
                        DownloadManagerSingleton.getInstance(activity).downloadFile(DescargarXML + nombre + DescargarXML2, "Facturas", nombreReceptor, true);

                    } catch (JSONException Ex) {
                        Ex.printStackTrace();
                    }

                },
                error -> {

                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("foliotimbre", foliotimbre);


                return params;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Shows the progress dialog, clears the static client list and loads the clients of the
     * database. Whether the request succeeds, fails or returns bad JSON, it always goes on to
     * obtenerTickets, which closes the dialog; the ticket list therefore loads even when the
     * clients do not.
     */
    @SuppressLint("LongLogTag")
    private void ObtenerClientes() {
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        // Cleared before the request, so the static list is empty until the response arrives and
        // stays empty after an error.
        modeloClientes.clear();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.ventas.example/wbs/select_Clientes_POST.php",
                response -> {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response);

                        JSONArray jsonArray = jsonObject.getJSONArray("Clientes");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject APP = jsonArray.getJSONObject(i);
                            // Each entry becomes a client with its ID, description and alias.
                            modeloClientes.add(new ModeloClientes(APP.optString("ID"),
                                    APP.optString("Descripcion"),
                                    APP.optString("Alias")));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Chained here instead of being called from onCreate, so the two requests run
                    // one after the other and the dialog opened above is closed by obtenerTickets.
                    obtenerTickets();

                },
                error -> {
                    obtenerTickets();
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("basedatos", basedatos);

                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    //Obtener datos de los clientes de delivery
    @SuppressLint("LongLogTag")
    private void ObtenerCliente(final String cliente, final String folioVenta, final int accion) {

        // Loads the delivery data of the client whose ID is passed, sent as "Empresa" in the query
        // string. The last entry of the "Empresa" array replaces clientedeliver. The ticket text
        // is then built; action 1 sends it to the printer, and any other action strips the printer
        // markup with QuitarCaracteresImpresora and renders it to a PDF named after the folio. On
        // error nothing is printed and only the dialog is closed.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://www.ventas.example/wbs/datos_cliente_deliver.php?BaseDatos=" + basedatos + "&Empresa=" + cliente,
                response -> {

                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response);

                        JSONArray jsonArray = jsonObject.getJSONArray("Empresa");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject APP = jsonArray.getJSONObject(i);

                            clientedeliver = new ModeloClientesDeliver(APP.optString("Nombre"),
                                    APP.optString("Telefono"),
                                    APP.optString("Fis_Calle"),
                                    APP.optString("Fis_NoExterior"),
                                    APP.optString("Fis_NoInterior"),
                                    APP.optString("Fis_Colonia"),
                                    APP.optString("Fis_CodigoPostal"),
                                    APP.optString("Fis_Localidad"),
                                    APP.optString("Entre_Calles"),
                                    APP.optString("Referencia")
                            );
                        }

                    } catch (JSONException e) {
                        // A JSON error does not stop the ticket: it is still built, using whatever
                        // clientedeliver held before.
                        e.printStackTrace();
                    }

                    //Realizar Impresion
                    //Print ticket
                    if (accion == 1)
                        printerDriver.printTicket(GenerarTicketNuevoMetodo(), activity, false, true, true, true);
                    else
                        CrearTiketPDF(printerDriver.QuitarCaracteresImpresora(GenerarTicketNuevoMetodo()), folioVenta);

                    // Closes the dialog opened by ObtenerTicketUltimate once printing or the PDF
                    // has been started.
                    DialogUtils.dismissProgressDialog(activity);
                },
                error -> {
                    DialogUtils.dismissProgressDialog(activity);
                }) {
            @Override
            protected Map<String, String> getParams() {
                // The parameters travel in the URL of this GET, so the form map is empty.
                return new HashMap<>();
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Loads the business data for the ticket header. modeloEmpresa is set to null first and then
     * holds the last entry of the "Empresa" array; after an error or an empty array it stays null
     * and the ticket is printed without a header.
     */
    private void obtenerDatosEmpresa() {
        modeloEmpresa = null;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.ventas.example/wbs/DatosEmpresasVolley.php",
                response -> {
                    JSONObject jsonObject;

                    try {
                        jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("Empresa");
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject APP = jsonArray.getJSONObject(i);
                            // RFC, business name, representative, phone and address become the
                            // fields GenerarTicketNuevoMetodo prints at the top.
                            modeloEmpresa = new ModeloEmpresa(APP.optString("RFC"), APP.optString("RazonSocial"), APP.optString("Representante"),
                                    APP.optString("Telefono"), APP.optString("Domicilio"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {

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

    /**
     * Loads the closing legend of the ticket. For each entry of "Negocio", an LT of 0 clears the
     * legend, 1 sets it to LT_text and any other value leaves it as it was; when "Negocio" is null
     * the legend keeps its current value, empty at start.
     */
    private void obtenerLeyendaTicket() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.ventas.example/wbs/ObtenerLeyendaTicket.php",
                response -> {
                    JSONObject jsonObject;

                    try {
                        jsonObject = new JSONObject(response);
                        if (!jsonObject.isNull("Negocio")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("Negocio");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject APP = jsonArray.getJSONObject(i);

                                switch (APP.optInt("LT")) {
                                    case 0:
                                        leyendaTicket = "";
                                        break;

                                    case 1:
                                        leyendaTicket = APP.optString("LT_text");
                                        break;

                                    default:
                                        break;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    // The error path also closes the progress dialog, which may be the one opened
                    // by ObtenerClientes.
                    Toast.makeText(activity, "Error: " + error, Toast.LENGTH_SHORT).show();
                    DialogUtils.dismissProgressDialog(activity);
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                //Aqui va el nombre de la variable y el dato
                params.put("BaseDatos", basedatos);
                return params;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * NFD splits each accented letter into its base letter plus a combining mark, and \p{M}
     * removes every mark; "Crédito" becomes "Credito" and "ñ" becomes "n". It is applied to the
     * whole ticket text.
     */
    private String removeAccents(String str) {
        return java.text.Normalizer.normalize(str, java.text.Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    /**
     * Tells the server that the QR of the row at listaPosicion was printed, sending its
     * registration number as "cuenta". The response and any error are ignored, so the print goes
     * ahead regardless of the outcome.
     */
    private void MarcarTicketQRImpreso() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.ventas.example/wbs/MarcarTicketQRImpreso.php",
                response -> {

                },
                error -> {
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("cuenta", listadatos2.get(listaPosicion).getNregistro());
                return parametros;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }


    /**
     * Removes every double quote and then trims; the text "\"Cliente X\" " becomes "Cliente X".
     * Quotes inside the name are removed as well.
     */
    private String limpiarcomillas(final String a) {
        String a1;
        a1 = a.replace("\"", "");
        a1 = a1.trim();
        return a1;
    }

    /**
     * Loads one ticket with its payments and details, then hands off to ObtenerCliente, which
     * prints it or renders the PDF according to accion. The response is parsed three times, once
     * per array, so a missing "CuentaMetodos" or "CuentaDetalles" only leaves that list empty. The
     * last entry of "Cuenta" builds modeloTickets with both lists.
     */
    @SuppressLint("LongLogTag")
    private void ObtenerTicketUltimate(final String folioVenta, final int accion) {
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");

        // Cleared first so a stale ticket from an earlier request is not reused.
        modeloTickets = null;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.ventas.example/wbs/ObtenerTicketUltimate.php",
                response -> {

                    ArrayList<ModeloMetodosPago> modeloMetodosPagos = new ArrayList<>();
                    ArrayList<ModeloTicketDetalles> modeloTicketDetalles = new ArrayList<>();
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("CuentaMetodos");

                        // Each payment keeps its method ID as text, amount, name, invoiced flag
                        // and message; GenerarTicketNuevoMetodo checks the first message for
                        // "Error".
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject APP = jsonArray.getJSONObject(i);
                            //Crear una lista de cada datos para poder enviarlos al objeto
                            modeloMetodosPagos.add(new ModeloMetodosPago(APP.optString("Metodo_Pago"),
                                    APP.optDouble("Importe"),
                                    APP.optString("Metodo_Pago_Nombre"),
                                    APP.optString("Facturado"),
                                    APP.optString("Mensaje")));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("CuentaDetalles");

                        // Each detail line keeps quantity, description, amount and line number as
                        // text; the printed total is the sum of these amounts.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject APP = jsonArray.getJSONObject(i);

                            modeloTicketDetalles.add(new ModeloTicketDetalles(APP.optString("Cantidad"),
                                    APP.optString("Descripcion"),
                                    APP.optString("Importe"),
                                    APP.optString("Renglon")));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        jsonObject = new JSONObject(response);

                        JSONArray jsonArray = jsonObject.getJSONArray("Cuenta");
                        Double iva, subtotal;
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject APP = jsonArray.getJSONObject(i);
                            // Importe includes IVA at 16%: iva is taken out of it and the subtotal
                            // is the rest. Example: Importe 116 gives iva 16 and subtotal 100. IEPS
                            // is always passed as 0.
                            iva = Herramientas.StringParseToDouble(APP.optString("Importe")) / 1.16 * 0.16;
                            subtotal = Herramientas.StringParseToDouble(APP.optString("Importe")) - iva;

                            //Crear el modelo de los datos del ticket para poder manejarlos
                            modeloTickets = new ModeloTicket(
                                    APP.optString("Cuenta"), // no. cuenta
                                    APP.optString("Folio"), // folio
                                    APP.getJSONObject("Fecha").optString("date").split("\\.")[0], // Fecha
                                    APP.optString("NombreMesa"), // Mesa
                                    APP.optString("NombreMesero"), // Mesero
                                    APP.optString("Forma_Pago"), // forma pago
                                    "" + subtotal, // subtotal
                                    "" + iva, // iva
                                    "" + 0, // ieps
                                    APP.optString("Descuento"), // descuento
                                    APP.optString("Importe"), // total
                                    APP.optString("Usuario"), // Usuario
                                    APP.optString("NombreCliente"), // Nombre Cliente Deliver
                                    APP.optString("Cliente"), // ID Cliente Deliver
                                    APP.optString("Deliver"), // Deliver
                                    APP.optString("NombreDeliver"), // Nombre Deliver
                                    APP.optString("Area"), // Area
                                    APP.optString("Comanda"), // Comanda
                                    modeloMetodosPagos,
                                    modeloTicketDetalles,
                                    APP.optDouble("Cambio"), // Cambio
                                    APP.optDouble("Efectivo"),// Efectivo
                                    APP.optInt("TurnoDeliver") // Turno Deliver
                            );
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The delivery client is requested for every ticket, with the client ID from
                    // the ticket; GenerarTicketNuevoMetodo only prints the address when that ID is
                    // not 0.
                    ObtenerCliente(modeloTickets.getIDCliente(), folioVenta, accion);

                },
                error -> {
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
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }


    /**
     * Builds the ticket text from modeloTickets, modeloEmpresa, clientedeliver and the legend. It
     * contains printer markup such as centered lines, a QR tag and underlining. The text runs
     * through header, ticket data, detail lines, totals, payments, tips, legend, delivery address
     * and, with auxFac, the invoicing section; accents are removed from the finished text.
     */
    private String GenerarTicketNuevoMetodo() {
        StringBuilder ticketBuilder = new StringBuilder();
        // Reset so that a QR left over from an earlier ticket does not reach the PDF; only the
        // invoicing section sets it again.
        qr = null;
        String separadorrenglon = "-----------------------------\n";
        // A local copy of the preferences that shadows the field; it reads the same
        // "usuarioPreferencias" file.
        SharedPreferences misprefe = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);

        // Mode 2 uses a longer separator than mode 1, to match a wider paper format.
        if (!auxformatoticket) {
            separadorrenglon = "-----------------------------\n"; //modo 1
        } else {
            separadorrenglon = "------------------------------------------------\n"; // modo 2
        }

        //Cargar los datos
        if (modeloEmpresa != null) {
            // Información de la empresa
            ticketBuilder.append(agregarSiNoEstaVacio("", modeloEmpresa.getEmpresa(), true));
            ticketBuilder.append(agregarSiNoEstaVacio("RFC", modeloEmpresa.getRFC(), true));
            ticketBuilder.append(agregarSiNoEstaVacio("Representante", modeloEmpresa.getRepresentante(), true));
            ticketBuilder.append(agregarSiNoEstaVacio("Tel.", modeloEmpresa.getTelefono(), true));
            ticketBuilder.append(agregarSiNoEstaVacio("Direccion", modeloEmpresa.getDireccion(), true));
            ticketBuilder.append(separadorrenglon);
        }


        // Información del ticket
        ticketBuilder.append(agregarSiNoEstaVacio("Folio", modeloTickets.getFolio(), false));
        ticketBuilder.append(agregarSiNoEstaVacio("Fecha", modeloTickets.getFecha(), false));

        // A delivery ID above zero marks a delivery sale: the delivery name is printed, and the
        // client is taken from the table name after its first dash. With a table name "A - B - C"
        // the split gives "B". Other sales print area and table.
        if (Integer.parseInt(modeloTickets.getIDDeliver()) > 0) {
            ticketBuilder.append(agregarSiNoEstaVacio("Reparto", modeloTickets.getNombreDeliver(), false));
            String mesa = modeloTickets.getMesa();
            if (mesa != null && mesa.contains("-")) {
                String empresa = mesa.split("-")[1].trim();
                ticketBuilder.append(agregarSiNoEstaVacio("Cliente", empresa, false));
            }
        } else {
            ticketBuilder.append(agregarSiNoEstaVacio("Area", modeloTickets.getArea(), false));
            String mesa = modeloTickets.getMesa();
            ticketBuilder.append(agregarSiNoEstaVacio("Mesa", mesa, false));
        }
        ticketBuilder.append(agregarSiNoEstaVacio("Mesero", modeloTickets.getMesero(), false));
        // The order number line only appears when it is above zero.
        if(Integer.parseInt(modeloTickets.getComanda()) > 0)
            ticketBuilder.append(agregarSiNoEstaVacio("Comanda", modeloTickets.getComanda(), false));
        // The turn line is only considered when the "TurnoDeliver" preference is on; a turn of 0
        // leaves an empty value, which agregarSiNoEstaVacio drops.
        if (activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE).getBoolean("TurnoDeliver", false)) {
            String turno = "";
            if (modeloTickets.getTurnoDeliver() > 0)
                turno = "" + modeloTickets.getTurnoDeliver();
            ticketBuilder.append(agregarSiNoEstaVacio("Turno", turno, false));
        }

        ticketBuilder.append(separadorrenglon);

        //Impresion de los detalles de la venta
        String ventas = PrinterDriverSingleton.getInstance(activity).imprimirFormatoVenta3Columnas(modeloTickets.getVentas());
        ticketBuilder.append(ventas);
        ticketBuilder.append(separadorrenglon);

        // With the "boleanoIva" preference on, subtotal, IVA and IEPS from the ticket model are
        // printed before the total.
        if (misprefe.getBoolean("boleanoIva", false)) {
            ticketBuilder.append("Subtotal: ").append(Herramientas.StringFormatterMoney(modeloTickets.getSubtotal())).append("\n");
            ticketBuilder.append("IVA: ").append(Herramientas.StringFormatterMoney(modeloTickets.getIva())).append("\n");
            ticketBuilder.append("IEPS: ").append(Herramientas.StringFormatterMoney(modeloTickets.getIeps())).append("\n");
        }
        //total
        double total_desc = Herramientas.StringParseToDouble(modeloTickets.getTotal()) + Herramientas.StringParseToDouble(modeloTickets.getDescuento());
        int descuentoCasteado = (int) Math.round(((Herramientas.StringParseToDouble(modeloTickets.getDescuento())) / total_desc) * 100);
        double descuentoDecimal = Math.floor(Herramientas.StringParseToDouble(modeloTickets.getDescuento()));

        // The printed total is the sum of the detail amounts, not the stored total; the stored
        // total appears only in the T.C.Desc line.
        double total = 0;
        for (int i = 0; i < modeloTickets.getModeloTicketDetalles().size(); i++) {
            total += Herramientas.StringParseToDouble(modeloTickets.getModeloTicketDetalles().get(i).getImporte());
        }

        ticketBuilder.append("Total: ").append(Herramientas.StringFormatterMoney(total)).append("\n");
        // Because the discount is floored first, a discount below 1, such as 0.5, prints no
        // discount lines at all.
        if (descuentoDecimal > 0) {
            ticketBuilder.append("Descuento: ").append(Herramientas.StringFormatterMoney(descuentoDecimal)).append("  (").append(descuentoCasteado).append("%)\n");
            ticketBuilder.append("<font color='bg-black'>").append("T.C.Desc: ").append(Herramientas.StringFormatterNumber(modeloTickets.getTotal())).append(" </font>").append("\n");
        }
        // Cash received and change are only printed when they are positive.
        if (modeloTickets.getEfectivo() > 0)
            ticketBuilder.append("Recibido: ").append(Herramientas.StringFormatterMoney(modeloTickets.getEfectivo())).append("\n");

        if (modeloTickets.getCambio() > 0)
            ticketBuilder.append("Cambio: ").append(Herramientas.StringFormatterMoney(modeloTickets.getCambio())).append("\n");

        // Usuario que atendió
        ticketBuilder.append("Atendido por: ").append(modeloTickets.getUsuario()).append("\n");
        // For delivery sales whose first payment entry has Mensaje "Error", only the delivery name
        // is printed as the payment type. An empty payment list falls through to the regular
        // listing.
        if (Integer.parseInt(modeloTickets.getIDDeliver()) > 0 && !modeloTickets.getModeloMetodosPagos().isEmpty() && modeloTickets.getModeloMetodosPagos().get(0).getMensaje().equals("Error")) {
            ticketBuilder.append(separadorrenglon);
            ticketBuilder.append("Tipo de pago: ").append(modeloTickets.getNombreDeliver()).append("\n");
        } else {
            ticketBuilder.append(separadorrenglon);
            ticketBuilder.append("[C]Metodos de Pago").append("\n");

            // The payments are read in two passes: the first lists every method except 18 and 19,
            // and the second lists those two as tips under a "Propinas" heading printed once,
            // before the first of them. The IDs are compared as text.
            boolean encabezadoPropinasImpreso = false;
            StringBuilder metodoPago = new StringBuilder();
            for (int i = 0; i < modeloTickets.getModeloMetodosPagos().size(); i++) {

                // Verifica si el método de pago no es el número 18 ni 19
                if (!modeloTickets.getModeloMetodosPagos().get(i).getMetodo_Pago().equals("18") &&
                        !modeloTickets.getModeloMetodosPagos().get(i).getMetodo_Pago().equals("19")) {

                    metodoPago.append(modeloTickets.getModeloMetodosPagos().get(i).getMetodo_Pago_Nombre())
                            .append(": ")
                            .append(Herramientas.StringFormatterMoney(modeloTickets.getModeloMetodosPagos().get(i).getImporte()))
                            .append("\n");
                }
            }

            // Imprimir los métodos de pago
            ticketBuilder.append(metodoPago);
            // A fresh builder for the tips, so the methods already added are not appended a second
            // time.
            metodoPago = new StringBuilder();

            for (int i = 0; i < modeloTickets.getModeloMetodosPagos().size(); i++) {
                // Verifica si el método de pago es una propina (18 o 19)
                if (modeloTickets.getModeloMetodosPagos().get(i).getMetodo_Pago().equals("18") ||
                        modeloTickets.getModeloMetodosPagos().get(i).getMetodo_Pago().equals("19")) {

                    // Imprime el encabezado solo si no se ha impreso antes
                    if (!encabezadoPropinasImpreso) {
                        ticketBuilder.append(separadorrenglon);
                        ticketBuilder.append("[C]Propinas").append("\n");
                        encabezadoPropinasImpreso = true; // Marca el encabezado como impreso
                    }

                    metodoPago.append(modeloTickets.getModeloMetodosPagos().get(i).getMetodo_Pago_Nombre())
                            .append(": ")
                            .append(Herramientas.StringFormatterMoney(modeloTickets.getModeloMetodosPagos().get(i).getImporte()))
                            .append("\n");
                }

            }
            // When no payment is a tip the heading was never printed and nothing more is added.
            if (metodoPago.length() > 0) {
                ticketBuilder.append(metodoPago);
            }
        }

        // The legend is framed by separators only when obtenerLeyendaTicket set some text.
        if (!leyendaTicket.isEmpty()) {
            ticketBuilder.append(separadorrenglon);  // Línea separadora
            ticketBuilder.append(leyendaTicket).append("\n");  // Mensaje del ticket
            ticketBuilder.append(separadorrenglon);  // Línea separadora
        }


        // The address block needs a client ID other than 0 and delivery data already loaded; each
        // empty field is left out.
        if (Integer.parseInt(modeloTickets.getIDCliente()) != 0 && clientedeliver != null) {

            ticketBuilder.append(separadorrenglon);
            ticketBuilder.append("[C]Direccion").append("\n");
            ticketBuilder.append(separadorrenglon);

            ticketBuilder.append(agregarSiNoEstaVacio("Nombre", clientedeliver.getNombre(), false));
            ticketBuilder.append(agregarSiNoEstaVacio("Telefono", clientedeliver.getTelefono(), false));
            ticketBuilder.append(agregarSiNoEstaVacio("Calle", clientedeliver.getFis_Calle(), false));
            ticketBuilder.append(agregarSiNoEstaVacio("No. Exterior", clientedeliver.getFis_NoExterior(), false));
            ticketBuilder.append(agregarSiNoEstaVacio("No. Interior", clientedeliver.getFis_NoInterior(), false));
            ticketBuilder.append(agregarSiNoEstaVacio("Colonia", clientedeliver.getFis_Colonia(), false));
            ticketBuilder.append(agregarSiNoEstaVacio("CP", clientedeliver.getFis_CodigoPostal(), false));
            ticketBuilder.append(agregarSiNoEstaVacio("Localidad", clientedeliver.getFis_Localidad(), false));
            ticketBuilder.append(agregarSiNoEstaVacio("Entre Calles", clientedeliver.getEntre_Calles(), false));
            ticketBuilder.append(agregarSiNoEstaVacio("Referencia", clientedeliver.getReferencia(), false));
        }

        // Datos para la autofacturacion
        if (auxFac) {

            // Invoicing section, only with auxFac. The QR tag's content comes from
            // ObtenerURLFacturacion, which also sets qr, so a PDF rendered from this text gets the
            // QR image and the extra height.
            ticketBuilder.append(separadorrenglon);
            ticketBuilder.append("[C]Si requiere factura, escanee").append("\n");
            ticketBuilder.append("[C]el código QR o ingrese").append("\n");
            ticketBuilder.append("[C]a la siguiente página").append("\n");
            ticketBuilder.append("[C]facturacion.ventas.example").append("\n");
            ticketBuilder.append("\n");  // Agrega una línea en blanco

            ticketBuilder.append("[C]<qrcode size='25'>").append(ObtenerURLFacturacion()).append("</qrcode>");
            ticketBuilder.append("\n").append("\n");
            ticketBuilder.append("[C]Codigo de facturacion:").append("\n");
            // The account number is printed as the invoicing code, followed by the ticket date and
            // time.
            ticketBuilder.append("[C]<u>").append(modeloTickets.getCuenta()).append(" </u>").append("\n");
            ticketBuilder.append("[C]Fecha y Hora").append("\n");
            ticketBuilder.append("[C]<u>").append(modeloTickets.getFecha()).append(" </u>").append("\n");
            ticketBuilder.append("\n");
            // With the schedule flag on, the closing text limits invoicing to the day of
            // consumption between the stored start and end hours; otherwise it limits it to the
            // month of consumption.
            ticketBuilder.append(BanderaHorarioAutofactura ? "[C]SOLO SE FACTURARA DURANTE" +
                    "\n[C]EL DÍA DE CONSUMO\n[C]EN HORARIO DE\n" +
                    "[C]" + HorarioInicioAutoFactura + " - " + HorarioFinAutoFactura + "\n" : "[C]SOLO SE FACTURARA DURANTE EL\n[C]MES DE CONSUMO\n");
            ticketBuilder.append("\n");
            ticketBuilder.append(version).append("\n");
        }
        Log.d("LOG", ticketBuilder.toString());
        // The text is logged with accents and returned without them.
        return removeAccents(ticketBuilder.toString());
    }

    /**
     * Returns an empty string when the value is null or empty, which is how optional lines drop
     * out of the ticket. A header entry gives "[C]RFC:\n[C]value\n"; a normal entry gives "Folio:
     * value\n". With an empty label only the value is written, centered for a header.
     */
    private String agregarSiNoEstaVacio(String etiqueta, String valor, boolean esEncabezado) {
        if (valor != null && !valor.isEmpty()) {
            String tag = esEncabezado ? "[C]" : "";
            String format = esEncabezado ? ":\n[C]" : ": ";
            return etiqueta.isEmpty() ? tag + valor + "\n" : tag + etiqueta + format + valor + "\n";
        }
        return "";
    }


    /**
     * Renders the ticket text to a one-column PDF named after the folio and opens it. The page is
     * 72 units wide, or 110 in mode 2, multiplied by 4, giving 288 or 440. The height grows with
     * the number of lines, the logo and the QR. Logo, text, QR and, with auxFac, a link to the
     * invoicing page are drawn in that order.
     */
    private void CrearTiketPDF(String ticket, String folio) {
        // Crear un archivo PDF y abrir el primer documento.
        plantillaPDF = new PlantillaPDF(activity, "Tickets Venta");
        plantillaPDF.setNombrePDF("Ticket_" + folio + ".pdf");

        // Trimmed first so that blank lines at the ends are not counted in the height.
        ticket = ticket.trim();

        String[] lineasEncabezado = ticket.split("\n");

        int ancho = 72;
        if (auxformatoticket)
            ancho = 110;

        // About 21.79 units per line: 40 lines give 871.58; a logo adds 223, for 1094.58, which
        // the cast cuts to 1094. A QR adds another 143.
        float Datos = 21.7894F * lineasEncabezado.length;

        // The height uses the logo the singleton holds now, while the drawing below uses the copy
        // taken in onCreate.
        if (PrinterDriverSingleton.getInstance(activity).getLogo() != null)
            Datos += 223;

        if (qr != null)
            Datos += 143;

        ancho *= 4;
        plantillaPDF.openDocumentTicket(ancho, (int) Datos);

        // The metadata takes the client name from the table name after its first dash, as the
        // ticket text does; without a dash it is empty.
        String mesa = modeloTickets.getMesa();
        String empresa = "";
        if (mesa != null && mesa.contains("-")) {
            empresa = mesa.split("-")[1].trim();
        }

        plantillaPDF.addMetaData("Ticket_" + folio, "Ticketcliente", empresa);

        BaseFont courier;
        try {
            // Built-in Courier with the Cp1250 encoding gives a fixed-width font, so the columns
            // of the text stay aligned. A failure here is rethrown unchecked.
            courier = BaseFont.createFont("Courier", "Cp1250", false);
        } catch (DocumentException | IOException e) {
            throw new RuntimeException(e);
        }

        Font font = new Font(courier, 12);

        if (logo != null)
            plantillaPDF.addImagen(logo);

        plantillaPDF.addParagraphTicket(ticket, font);

        if (qr != null)
            plantillaPDF.addImagenQR(qr);

        // Building the link calls ObtenerURLFacturacion again, which replaces qr after it has
        // already been drawn.
        if (auxFac)
            plantillaPDF.addParagraphTicketHipervinculo("Pulsa aqui para facturar el ticket", ObtenerURLFacturacion());

        //Cerrar documento
        plantillaPDF.closeDocument();
        // Only a hint: the runtime may or may not collect garbage at this point.
        System.gc();
        //Visualizar el PDF
        plantillaPDF.viewPDF();
    }

    /**
     * Exports the rows currently in listadatos2 to a PDF table with one row per ticket. Each row
     * holds date, time, folio data, sale type, totals and one column per payment method. Below the
     * table it prints the ticket count and one total per method, including tips and custom
     * methods, then opens the file.
     */
    @SuppressLint("DefaultLocale")
    private void generarpdf() {
        plantillaPDF = new PlantillaPDF(activity, "Tickets de Venta Completos");
        plantillaPDF.openDocument();
        plantillaPDF.addTitle("Tickets de Venta Completos", "", formattedDate);

        ArrayList<String[]> ventasd = new ArrayList<>();
        // Payment totals by method ID: 11 cash, 15 credit card, 14 debit card, 12 bank transfer,
        // 13 cheques, 20 accounts receivable, 99 others, 18 and 19 credit and debit tips, 100 and
        // above custom methods.
        double propinadebito = 0;
        double propinacredito = 0;
        double otrometodopago = 0;
        double metodospersonalizados = 0;
        double cuentaporcaobrar = 0;
        double banco = 0;
        double cheques = 0;
        double debito = 0;
        double credito = 0;
        double efectivo = 0;
        int total_folios = 0;


        // An empty list passed to every totals call.
        ArrayList<String[]> listaAux = new ArrayList<>();
        // First row of the table, used as its header; these texts are typed here instead of using
        // tableHeaders.
        ventasd.add(new String[]{
                "Fecha",
                "Hora",
                "N°. Registro",
                "Folio",
                "Mesa",
                "Mesero",
                "Forma de Pago",
                "Cajero",
                "Monto",
                "Descuento",
                "Efectivo",
                "Tarjeta Crédito",
                "Tarjeta Débito",
                "Transacción Bancaria",
                "Cheques",
                "Cuentas por Cobrar",
                "Otros",
                "Propina Crédito",
                "Propina Débito",
                "Metodos Personalizados"
        });


        for (int i = 0; i < listadatos2.size(); i++) {
            datosticket2 dat = listadatos2.get(i);
            String tipoventa = "";
            //Cambiar el tipo de venta a contado o credito
            switch (dat.getTventa()) {
                //Venta a credito
                case 10:
                    tipoventa = "Credito";
                    break;

                //Venta  contado
                case 11:
                    tipoventa = "Contado";
                    break;
            }

            //Obtener metodos de pago personalizados
            double MetodoPersonalizado = 0;
            // Every method with an ID of 100 or above is summed into one column; methods 101 for
            // 50 and 120 for 25 give 75.
            for (int j = 0; j < dat.getListmodeloMetodos().size(); j++) {
                if (dat.getListmodeloMetodos().get(j).getID() >= 100)
                    MetodoPersonalizado += dat.getListmodeloMetodos().get(j).getImporte();
            }

            // Cell order matches the header row above: the ten columns after Cajero are taken from
            // the methods 11, 15, 14, 12, 13, 20, 99, 18, 19 and the custom sum.
            ventasd.add(new String[]{
                    dat.solofecha(),
                    dat.solohora(),
                    String.valueOf(dat.getNregistro()),
                    String.valueOf(dat.getFolio()),
                    String.valueOf(dat.getMesa()),
                    dat.getMesero(),
                    tipoventa,
                    dat.getUsuario(),
                    Herramientas.StringFormatterMoney(dat.getImporteTotalMetodosPago()),
                    "- " + Herramientas.StringFormatterMoney(dat.getDescuento()),
                    Herramientas.StringFormatterMoney(dat.getImporteMetodoPagoByID(11)),
                    Herramientas.StringFormatterMoney(dat.getImporteMetodoPagoByID(15)),
                    Herramientas.StringFormatterMoney(dat.getImporteMetodoPagoByID(14)),
                    Herramientas.StringFormatterMoney(dat.getImporteMetodoPagoByID(12)),
                    Herramientas.StringFormatterMoney(dat.getImporteMetodoPagoByID(13)),
                    Herramientas.StringFormatterMoney(dat.getImporteMetodoPagoByID(20)),
                    Herramientas.StringFormatterMoney(dat.getImporteMetodoPagoByID(99)),
                    Herramientas.StringFormatterMoney(dat.getImporteMetodoPagoByID(18)),
                    Herramientas.StringFormatterMoney(dat.getImporteMetodoPagoByID(19)),
                    Herramientas.StringFormatterMoney(MetodoPersonalizado)//Metodo de pago personalizado
            });

            // The totals add the same per-method amounts shown in the row, so each total equals
            // its column sum.
            total_folios++;
            banco += dat.getImporteMetodoPagoByID(12);
            cheques += dat.getImporteMetodoPagoByID(13);
            debito += dat.getImporteMetodoPagoByID(14);
            credito += dat.getImporteMetodoPagoByID(15);
            efectivo += dat.getImporteMetodoPagoByID(11);
            cuentaporcaobrar += dat.getImporteMetodoPagoByID(20);
            otrometodopago += dat.getImporteMetodoPagoByID(99);
            propinacredito += dat.getImporteMetodoPagoByID(18);
            propinadebito += dat.getImporteMetodoPagoByID(19);
            //Metodo de pago personalizado
            metodospersonalizados += MetodoPersonalizado;

        }

        plantillaPDF.ticketscompletos(ventasd);
        plantillaPDF.addParagraph("");
        // The count is formatted as a number and each amount as money behind a dollar sign.
        plantillaPDF.TotalesTitulos(new String[]{"Total de Tickets: ", String.valueOf(Herramientas.StringFormatterNumber(total_folios))}, listaAux);
        plantillaPDF.TotalesTitulos(new String[]{"Total en Efectivo: ", "$" + String.valueOf(Herramientas.StringFormatterMoney(efectivo))}, listaAux);
        plantillaPDF.TotalesTitulos(new String[]{"Total en Tarjetas de Crédito: ", "$" + String.valueOf(Herramientas.StringFormatterMoney(credito))}, listaAux);
        plantillaPDF.TotalesTitulos(new String[]{"Total en Tarjetas de Débito: ", "$" + String.valueOf(Herramientas.StringFormatterMoney(debito))}, listaAux);
        plantillaPDF.TotalesTitulos(new String[]{"Total en Transferencias: ", "$" + String.valueOf(Herramientas.StringFormatterMoney(banco))}, listaAux);
        plantillaPDF.TotalesTitulos(new String[]{"Total en Cheques: ", "$" + String.valueOf(Herramientas.StringFormatterMoney(cheques))}, listaAux);
        plantillaPDF.TotalesTitulos(new String[]{"Total Cuentas por Cobrar: ", "$" + String.valueOf(Herramientas.StringFormatterMoney(cuentaporcaobrar))}, listaAux);
        plantillaPDF.TotalesTitulos(new String[]{"Total en Otros: ", "$" + String.valueOf(Herramientas.StringFormatterMoney(otrometodopago))}, listaAux);
        plantillaPDF.TotalesTitulos(new String[]{"Total Propinas Crédito: ", "$" + String.valueOf(Herramientas.StringFormatterMoney(propinacredito))}, listaAux);
        plantillaPDF.TotalesTitulos(new String[]{"Total Propinas Débito: ", "$" + String.valueOf(Herramientas.StringFormatterMoney(propinadebito))}, listaAux);
        plantillaPDF.TotalesTitulos(new String[]{"Total Metodos de pago personalizados: ", "$" + String.valueOf(Herramientas.StringFormatterMoney(metodospersonalizados))}, listaAux);

        //Cerrar documento
        plantillaPDF.closeDocument();

        //Visualizar el PDF
        plantillaPDF.viewPDF();
    }


    /**
     * Builds the Excel table rows from listadatos2, with the same cells as the PDF rows and no
     * header row; the headers come from tableHeaders, in the same order. An empty list gives an
     * empty table.
     */
    private ArrayList<String[]> tablaTickets() {
        ArrayList<String[]> ventasd = new ArrayList<>();

        for (int i = 0; i < listadatos2.size(); i++) {
            datosticket2 dat = listadatos2.get(i);
            String tipoventa = "";
            //Cambiar el tipo de venta a contado o credito
            switch (dat.getTventa()) {
                //Venta a credito
                case 10:
                    tipoventa = "Credito";
                    break;

                //Venta contado
                case 11:
                    tipoventa = "Contado";
                    break;
            }

            //Obtener metodos de pago personalizados
            double MetodoPersonalizado = 0;
            for (int j = 0; j < dat.getListmodeloMetodos().size(); j++) {
                if (dat.getListmodeloMetodos().get(j).getID() >= 100)
                    MetodoPersonalizado += dat.getListmodeloMetodos().get(j).getImporte();
            }

            // Must keep the twenty cells of tableHeaders in the same order.
            ventasd.add(new String[]{
                    dat.solofecha(),
                    dat.solohora(),
                    String.valueOf(dat.getNregistro()),
                    String.valueOf(dat.getFolio()),
                    String.valueOf(dat.getMesa()),
                    dat.getMesero(),
                    tipoventa,
                    dat.getUsuario(),
                    Herramientas.StringFormatterMoney(dat.getImporteTotalMetodosPago()),
                    "- " + Herramientas.StringFormatterMoney(dat.getDescuento()),
                    Herramientas.StringFormatterMoney(dat.getImporteMetodoPagoByID(11)),
                    Herramientas.StringFormatterMoney(dat.getImporteMetodoPagoByID(15)),
                    Herramientas.StringFormatterMoney(dat.getImporteMetodoPagoByID(14)),
                    Herramientas.StringFormatterMoney(dat.getImporteMetodoPagoByID(12)),
                    Herramientas.StringFormatterMoney(dat.getImporteMetodoPagoByID(13)),
                    Herramientas.StringFormatterMoney(dat.getImporteMetodoPagoByID(20)),
                    Herramientas.StringFormatterMoney(dat.getImporteMetodoPagoByID(99)),
                    Herramientas.StringFormatterMoney(dat.getImporteMetodoPagoByID(18)),
                    Herramientas.StringFormatterMoney(dat.getImporteMetodoPagoByID(19)),
                    Herramientas.StringFormatterMoney(MetodoPersonalizado)//Metodo de pago personalizado
            });
        }

        return ventasd;
    }


    /**
     * Fills an Excel workbook with a title stamped with formattedDate, two date labels, the ticket
     * table and the totals. It adds no tip totals, and all totals except the custom one are
     * written as plain numbers, for example "1250.5". The file itself is only created when the
     * caller then calls CrearExcel.
     */
    @SuppressLint("DefaultLocale")
    private void generarexcel() {
        excel = new CreacionExcel(this, "Tickets de Venta Completos", "Tickets de Venta Completos");
        excel.Titulo("Tickets de Venta Completos", "Generado el Día: " + formattedDate);
        // Only the labels are written; no date value follows them.
        excel.Fechas("Fecha de Inicio: ");
        excel.Fechas("Fecha de Término: ");

        double otrometodopago = 0;
        double metodospersonalizados = 0;
        double cuentaporcaobrar = 0;
        double banco = 0;
        double cheques = 0;
        double debito = 0;
        double credito = 0;
        double efectivo = 0;
        int total_folios = 0;


        ArrayList<String[]> listaAux = new ArrayList<>();

        // One pass over the rows to count tickets and add the per-method amounts, using the same
        // IDs as the PDF export.
        for (int i = 0; i < listadatos2.size(); i++) {
            datosticket2 dat = listadatos2.get(i);

            total_folios++;
            banco += dat.getImporteMetodoPagoByID(12);
            cheques += dat.getImporteMetodoPagoByID(13);
            debito += dat.getImporteMetodoPagoByID(14);
            credito += dat.getImporteMetodoPagoByID(15);
            efectivo += dat.getImporteMetodoPagoByID(11);
            cuentaporcaobrar += dat.getImporteMetodoPagoByID(20);
            otrometodopago += dat.getImporteMetodoPagoByID(99);

            //Metodo de pago personalizado
            double MetodoPersonalizado = 0;
            // Custom methods, ID 100 and above, are summed per ticket as in the table rows.
            for (int j = 0; j < dat.getListmodeloMetodos().size(); j++) {
                if (dat.getListmodeloMetodos().get(j).getID() >= 100)
                    MetodoPersonalizado += dat.getListmodeloMetodos().get(j).getImporte();
            }

            metodospersonalizados += MetodoPersonalizado;

        }
        //Texto Tablas y celdas
        excel.TablaImprimirTicket(tablaTickets(), tableHeaders);
        excel.TablaInter(listaAux, "Total de Tickets: ", "" + total_folios);
        excel.TablaInter(listaAux, "Total en Efectivo: ", "" + efectivo);
        excel.TablaInter(listaAux, "Total en Tarjetas de Crédito: ", "" + credito);
        excel.TablaInter(listaAux, "Total en Tarjetas de Débito: ", "" + debito);
        excel.TablaInter(listaAux, "Total en Transferencias: ", "" + banco);
        excel.TablaInter(listaAux, "Total en Cheques: ", "" + cheques);
        excel.TablaInter(listaAux, "Total Cuentas por Cobrar: ", "" + cuentaporcaobrar);
        excel.TablaInter(listaAux, "Total en Otros: ", "" + otrometodopago);
        // Unlike the other totals, this one is written with the money formatter.
        excel.TablaInter(listaAux, "Total Metodos de pago personalizados: ", "" + Herramientas.StringFormatterMoney(metodospersonalizados));
    }

}
