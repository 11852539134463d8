/*
 * Takes cash for the store cart. The keypad builds the received amount in static text, and each
 * key press recomputes the change against RecyclerViewAdapter.total. Pay is enabled only when the
 * cash covers a positive total. Paying posts the cart, the cash and the tax split from
 * RecyclerViewAdapter in one request. Only a reply that parses leads on to printing, emptying the
 * cart, returning to the first tab and calling the listener. The views and typed strings are
 * public static, so they outlive any one instance: each onCreateView rebinds the views, but the
 * typed amount carries over.
 */
package com.selnebex.adminpos.ApartadoTienda.Tienda;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.ApartadoRestaurante.CobrarCuenta.DialogMetodosPago.ModeloMetodosCobrar;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.DialogAgregarMercancias;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.Herramientas;
import com.selnebex.adminpos.Utils.PrinterDriver;
import com.selnebex.adminpos.Utils.PrinterDriverSingleton;
import com.selnebex.adminpos.Utils.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Pestaña Pagar de la tienda: el total del carrito, el efectivo tecleado y el cambio. Pagar guarda
 * la venta en efectivo con el carrito, imprime el ticket, limpia el carrito y pide a ActivityTienda
 * recargar el catálogo (existencias). Agregar mercancía abre DialogAgregarMercancias para el primer
 * producto del carrito.
 */
public class Fragment_Pagar extends Fragment {

    /**
     * Static, so each onCreateView points them at the newest inflated layout, replacing whatever
     * an earlier instance had bound.
     */
    public static TextView totalf, totale, cambio_f;
    public static Button btnpagar;
    /** efectivo: lo tecleado; efectivoCal: el mismo importe como número en texto. */
    public static String efectivo = "", efectivoCal = "";
    /**
     * Holds the received cash minus the cart total from the last key press. It can be negative,
     * and only its non-negative part is ever displayed.
     */
    public static double cambio = 0;
    /**
     * Must be set before a sale succeeds, because the success path calls it without a check.
     */
    private Fragment_Pagar_Listener listener;
    private Activity activity;

    public interface Fragment_Pagar_Listener {
        void Actualizar();
    }

    public void setFragment_Pagar_Listener(Fragment_Pagar_Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pagar, container, false);
        activity = getActivity();
        totalf = view.findViewById(R.id.totalf);
        totale = view.findViewById(R.id.totale);
        cambio_f = view.findViewById(R.id.cambio_f);
        btnpagar = view.findViewById(R.id.btnpagar);
        // Starts disabled, and only teclear enables it once the typed cash covers a positive
        // total.
        btnpagar.setEnabled(false);

        // Teclado: cada botón agrega su texto; "C" borra lo tecleado
        ViewGroup teclado = view.findViewById(R.id.teclado);
        // Every child of the keypad layout is cast to Button and sends its own label to teclear.
        // "C" clears the amount, and any other label is appended as typed.
        for (int i = 0; i < teclado.getChildCount(); i++) {
            Button tecla = (Button) teclado.getChildAt(i);
            tecla.setOnClickListener(v -> teclear(tecla.getText().toString()));
        }
        btnpagar.setOnClickListener(v -> cobrar());
        // Entrada de mercancía del primer producto del carrito (ActivityTienda.cantidadMercancia)
        view.findViewById(R.id.btnmercancia).setOnClickListener(v -> {
            if (Fragment_Carrito.lstCarrito.isEmpty()) {
                Toast.makeText(activity, "El carrito esta vacio", Toast.LENGTH_SHORT).show();
            } else {
                new DialogAgregarMercancias(Admin_Menu.basedatos_aux).show(getParentFragmentManager(), "dialog agregar mercancia");
            }
        });
        return view;
    }

    /**
     * Example: the keys 5, ., ., 5 give "5.5", because the second dot is dropped while efectivo
     * already holds one. With a total of 3.25 the change is 2.25 and Pay is enabled. Pressing "C"
     * then resets the amount to "", which makes the change negative and disables Pay again.
     */
    private void teclear(String tecla) {
        if (tecla.equals("C")) {
            efectivo = "";
        } else if (!(tecla.equals(".") && efectivo.contains("."))) {
            efectivo = efectivo + tecla;
        }
        // An empty input or a lone "." counts as "0", so parseDouble never receives text it cannot
        // parse.
        efectivoCal = efectivo.isEmpty() || efectivo.equals(".") ? "0" : efectivo;
        double recibido = Double.parseDouble(efectivoCal);
        cambio = recibido - RecyclerViewAdapter.total;
        totale.setText("$" + Herramientas.StringFormatterMoney(recibido));
        // Negative change is shown as zero, and in that case Pay stays disabled.
        cambio_f.setText(Herramientas.StringFormatterMoney(Math.max(cambio, 0)));
        btnpagar.setEnabled(RecyclerViewAdapter.total > 0 && cambio >= 0);
    }

    private void cobrar() {
        // Total and received cash are read once here and captured by both the reply handler and
        // getParams. Key presses made while the request runs therefore change neither what is sent
        // nor what is printed.
        double total = RecyclerViewAdapter.total;
        double recibido = Double.parseDouble(efectivoCal);
        ArrayList<ModeloMetodosCobrar> metodos = new ArrayList<>();
        // A single cash method covers the whole total, and the 11 used here is the same value sent
        // as Forma_Pago.
        metodos.add(new ModeloMetodosCobrar(11, "Efectivo", total));
        // The cart and the methods are serialized now, before the request is queued, so the body
        // reflects the cart at the moment Pay was pressed.
        String carrito = new Gson().toJson(Fragment_Carrito.lstCarrito);
        String metodosPago = new Gson().toJson(metodos);
        DialogUtils.showProgressDialog(activity, "Cobrando", "Espera por favor...");
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.posservicio.example/wbs/Insertar_Ventas3_Volley7.php",
                response -> {
                    DialogUtils.dismissProgressDialog(activity);
                    try {
                        JSONObject json = new JSONObject(response);
                        String folio = json.optString("insertar");
                        // Takes the "date" text from inside the "fecha" object and keeps only what
                        // comes before its first dot.
                        String fecha = json.getJSONObject("fecha").optString("date").split("\\.")[0];
                        // Printing must come before limpiarcarrito, because imprimir builds the
                        // article lines from Fragment_Carrito.lstCarrito.
                        imprimir(folio, fecha, total, recibido);
                        Toast.makeText(activity, "Venta realizada, folio " + folio, Toast.LENGTH_SHORT).show();
                        ActivityTienda.limpiarcarrito();
                        ActivityTienda.tabLayout.getTabAt(0).select();
                        listener.Actualizar();
                    } catch (JSONException e) {
                        Toast.makeText(activity, "La venta se realizo pero se interrumpio el proceso", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    // On a network or server error, the cart and the typed cash stay as they were,
                    // so Pay can be pressed again.
                    DialogUtils.dismissProgressDialog(activity);
                    Toast.makeText(activity, "Verifique su conexión a internet", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Cuenta, Caja, Almacen, Cliente, comanda and idMesa all go as "0" and NombreMesa
                // goes empty. The logged user is sent as both Usuario and NombreMesero.
                params.put("Cuenta", "0");
                params.put("Importe", String.valueOf(total));
                params.put("Efectivo", String.valueOf(recibido));
                params.put("Caja", "0");
                params.put("Usuario", Admin_Menu.usuario_aux);
                params.put("Forma_Pago", "11");
                params.put("Almacen", "0");
                params.put("Cliente", "0");
                // Taxes are sent with four decimals and a dot separator whatever the device
                // locale, so 16.0 becomes "16.0000".
                params.put("IVA", String.format(Locale.US, "%.4f", RecyclerViewAdapter.iva));
                params.put("IEPS", String.format(Locale.US, "%.4f", RecyclerViewAdapter.ieps));
                // Subtotal is derived here rather than stored. A total of 116 with IVA 16 and IEPS
                // 0 sends "100.0", because String.valueOf keeps one decimal place for whole
                // doubles.
                params.put("Subtotal", String.valueOf(total - RecyclerViewAdapter.iva - RecyclerViewAdapter.ieps));
                params.put("Descuento", "0");
                params.put("basedatos", Admin_Menu.basedatos_aux);
                params.put("comanda", "0");
                params.put("NombreMesa", "");
                params.put("idMesa", "0");
                params.put("NombreMesero", Admin_Menu.usuario_aux);
                params.put("MetodosPago", metodosPago);
                params.put("carrito", carrito);
                params.put("version", getString(R.string.version_number));
                // The device description is the manufacturer, the model and the Android release,
                // all read from Build.
                params.put("device", Build.MANUFACTURER + " " + Build.MODEL + " | Android: " + Build.VERSION.RELEASE);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    private void imprimir(String folio, String fecha, double total, double recibido) {
        PrinterDriver printer = PrinterDriverSingleton.getInstance(activity);
        ArrayList<String> articulos = new ArrayList<>();
        // Each cart row adds three entries, quantity, title and total, giving the flat list of
        // triples passed to imprimirFormatoVenta3Columnas.
        for (Carrito c : Fragment_Carrito.lstCarrito) {
            articulos.add(String.valueOf(c.getCantidad()));
            articulos.add(c.getTitle());
            // The row total loses its "$" and "," characters, so "$1,234.50" is passed as
            // "1234.50".
            articulos.add(c.getTotal().replace("$", "").replace(",", ""));
        }
        String ticket = "[C]<b>TICKET DE VENTA</b>\n"
                + "[L]Folio: " + folio + "\n"
                + "[L]Fecha: " + fecha + "\n"
                + "[L]Atendio: " + Admin_Menu.usuario_aux + "\n"
                + printer.separador() + "\n"
                + printer.imprimirFormatoVenta3Columnas(articulos)
                + printer.separador() + "\n"
                + "[R]TOTAL: $" + Herramientas.StringFormatterMoney(total) + "\n"
                + "[R]EFECTIVO: $" + Herramientas.StringFormatterMoney(recibido) + "\n"
                + "[R]CAMBIO: $" + Herramientas.StringFormatterMoney(recibido - total) + "\n";
        printer.printTicket(ticket, activity, true, true, false, true);
    }
}
