/*
 * Shows the kiosk cart total and sends the order as a comanda. Pay first checks that the cart has
 * items. For dine-in it then asks for a table and stores its id in mesa. Both paths go through
 * pedirNombre, whose dialog calls enviarPedido with the customer name. enviarPedido builds one
 * line per cart item and posts them with mesa. Only a reply carrying a Comanda number makes it
 * tell the host, through option 2, that the order is done.
 */
package com.selnebex.adminpos.Kiosco;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.CarritoComandas;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Models.CarritoComandaModel;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.Herramientas;
import com.selnebex.adminpos.Utils.SoundPlayer;
import com.selnebex.adminpos.Utils.VolleySingleton;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Última pantalla del kiosco: muestra el total y manda el pedido como comanda. Para comer aquí se
 * elige la mesa (DialogSeleccionarMesa); en ambos casos se pide el nombre del cliente
 * (DialogNombreClienteKiosco). Opciones del listener: 1 agregar más productos, 2 listo.
 */
public class FragmentPagar extends Fragment {

    public ImageView fondo;
    private TextView total;
    private Activity activity;
    private OnSelectFragmentPagar listener;
    /**
     * Table id sent with the order. It is "0" for takeaway and is reset on each takeaway payment,
     * so a table picked earlier is not reused.
     */
    private String mesa = "0";

    public interface OnSelectFragmentPagar {
        void onSelectFragmentPagar(int item);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pagar_kiosco, container, false);
        activity = getActivity();
        fondo = view.findViewById(R.id.fondo);
        total = view.findViewById(R.id.totalpagar);

        view.findViewById(R.id.agregarMas).setOnClickListener(v -> {
            SoundPlayer.getInstance(activity).playClickSound();
            // Option 1 is passed without touching the cart, and what follows is up to the host.
            listener.onSelectFragmentPagar(1);
        });
        view.findViewById(R.id.pagar).setOnClickListener(v -> {
            SoundPlayer.getInstance(activity).playClickSound();
            if (ActivityKiosco.listCarrito.isEmpty()) {
                Toast.makeText(activity, "No hay productos en el carrito", Toast.LENGTH_SHORT).show();
            } else if (ActivityKiosco.banderaComerAqui) {
                DialogSeleccionarMesa dialogMesa = new DialogSeleccionarMesa();
                dialogMesa.setOnDialogSeleccionMesa(selecMesa -> {
                    // The table is stored before the name dialog opens, because getParams reads
                    // mesa only when the request is actually sent.
                    mesa = "" + selecMesa.getId();
                    pedirNombre();
                });
                dialogMesa.show(getChildFragmentManager(), "Mesa");
            } else {
                mesa = "0";
                pedirNombre();
            }
        });
        actualizarTotal();
        return view;
    }

    private void pedirNombre() {
        DialogNombreClienteKiosco dialogNombre = new DialogNombreClienteKiosco();
        dialogNombre.setListener(this::enviarPedido);
        dialogNombre.show(getChildFragmentManager(), "Nombre");
    }

    public void actualizarTotal() {
        // Public and callable before onCreateView; while there is no view yet, there is nothing to
        // update.
        if (total == null) {
            return;
        }
        double totalCarrito = 0;
        for (CarritoComandas item : ActivityKiosco.listCarrito) {
            // Example: two items at 35.5 and one at 20 add up to 91, which is shown after a "$".
            totalCarrito += item.getPrecio() * item.getCantidad();
        }
        total.setText("$" + Herramientas.StringFormatterMoney(totalCarrito));
    }

    /** Manda el carrito como comanda (persona 1); el nombre del cliente va en las observaciones de cada renglón. */
    private void enviarPedido(String nombre) {
        ArrayList<CarritoComandaModel> carrito = new ArrayList<>();
        for (CarritoComandas item : ActivityKiosco.listCarrito) {
            // Each line gets folio "0", persona "1", the product id as text and importe equal to
            // cantidad times precio. The observations become "Cliente: " plus the name plus the
            // item's notes, trimmed so that empty notes leave no trailing space.
            carrito.add(new CarritoComandaModel("0", "1", item.getCantidad(), "" + item.getId(),
                    item.getCantidad() * item.getPrecio(), item.getDescripcion(), ("Cliente: " + nombre + " " + item.getObservaciones()).trim(),
                    Admin_Menu.basedatos_aux, item.getPrecio(), Admin_Menu.usuario_aux, "0", item.getTipo()));
        }
        // Serialized before the request is queued, so the body holds the cart as it was when the
        // name was entered.
        String carritoJson = new Gson().toJson(carrito);

        DialogUtils.showProgressDialog(activity, "Enviando pedido", "Espera por favor...");
        StringRequest request = new StringRequest(Request.Method.POST, "https://pos-backend.example/wbs/CrearComandaVolleyUltimate4.php",
                response -> {
                    DialogUtils.dismissProgressDialog(activity);
                    try {
                        // Success requires an integer Comanda in the reply. Any other reply falls
                        // into the catch below, and the host is not told.
                        int comanda = new JSONObject(response).getInt("Comanda");
                        Toast.makeText(activity, "Pedido " + comanda + " enviado, " + nombre + ". Pasa a pagar a caja", Toast.LENGTH_LONG).show();
                        listener.onSelectFragmentPagar(2);
                    } catch (Exception e) {
                        Toast.makeText(activity, "Ocurrió un error", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    DialogUtils.dismissProgressDialog(activity);
                    // On failure the cart and mesa stay as they were, so Pay can be pressed again.
                    Toast.makeText(activity, "Verifique su conexión a internet", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("cliente", "0");
                params.put("mesa", mesa);
                params.put("usuario", Admin_Menu.usuario_aux);
                params.put("basedatos", Admin_Menu.basedatos_aux);
                params.put("version", getString(R.string.version_number));
                params.put("device", Build.MANUFACTURER + " " + Build.MODEL + " | Android: " + Build.VERSION.RELEASE);
                params.put("Carrito", carritoJson);
                // Notificaciones always goes as an empty JSON array.
                params.put("Notificaciones", "[]");
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    public void setOnSelectFragmentPagar(OnSelectFragmentPagar listener) {
        this.listener = listener;
    }
}
