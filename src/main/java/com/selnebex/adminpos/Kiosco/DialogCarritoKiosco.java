/*
 * Shows the kiosk cart in a dialog with a running total and edits ActivityKiosco.listCarrito in
 * place. Tapping a row opens a popup menu. "Observaciones" opens DialogObservacionesCarritoKiosco
 * for that position, and its callback refreshes the list here. "Eliminar" removes the item and
 * refreshes at once. The accept button calls the carritoDismissListener and closes the dialog, so
 * setListener must be called before accept is pressed.
 */
package com.selnebex.adminpos.Kiosco;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Adaptador_CuentasPersonas;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.CarritoComandas;
import com.selnebex.adminpos.Utils.Herramientas;
import com.selnebex.adminpos.Utils.SoundPlayer;
import com.selnebex.adminpos.Utils.DialogUtils;

public class DialogCarritoKiosco extends AppCompatDialogFragment implements Adaptador_CuentasPersonas.cuentasPersonasListener, Adaptador_Carrito_Kiosco.carritoCuentaListener, DialogObservacionesCarritoKiosco.DialogObservacionesListener {

    private Adaptador_Carrito_Kiosco adaptador;
    private carritoDismissListener listener;
    private Activity activity;
    private TextView textTotal;

    /** The system recreates the dialog without its listener: onCreate closes it. */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogUtils.cerrarSiRecreado(this, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_carrito_kiosco, null);
        builder.setTitle("");

        final RecyclerView listSubcategorias = view.findViewById(R.id.pedidos);
        textTotal = view.findViewById(R.id.textTotal);

        Button aceptar = view.findViewById(R.id.aceptar);
        aceptar.setOnClickListener(clickView -> {
            SoundPlayer.getInstance(activity).playClickSound();
            listener.onDismiss();
            getDialog().dismiss();
        });

        // A grid with a single column, which lays the items out as a vertical list.
        listSubcategorias.setLayoutManager(new GridLayoutManager(activity, 1));
        adaptador = new Adaptador_Carrito_Kiosco(activity, ActivityKiosco.listCarrito, this);
        listSubcategorias.setAdapter(adaptador);

        // Runs only after the adapter and textTotal are assigned, because actualizarTotal uses
        // both.
        actualizarTotal();

        builder.setView(view);

        AlertDialog alert = builder.create();
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touches outside the dialog do not close it.
        alert.setCanceledOnTouchOutside(false);
        return alert;
    }

    /**
     * Opens a popup menu anchored on the tapped row; position is the index captured at tap time.
     */
    private void mostrarPopupMenu(int position, View itemView) {
        PopupMenu popupMenu = new PopupMenu(activity, itemView);
        popupMenu.getMenuInflater().inflate(R.menu.menu_carrito_kiosco, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(menuItem -> {

            int itemId = menuItem.getItemId();
            if (itemId == R.id.observaciones) {
                SoundPlayer.getInstance(activity).playClickSound();
                DialogObservacionesCarritoKiosco dialogObservacionesCarritoKiosco = new DialogObservacionesCarritoKiosco(position);
                dialogObservacionesCarritoKiosco.setListener(this);
                // Opened in the child fragment manager with this dialog as listener, so saving a
                // note calls observaciones below.
                dialogObservacionesCarritoKiosco.show(getChildFragmentManager(), "Observaciones");

                return true;
            }
            if (itemId == R.id.eliminar) {
                SoundPlayer.getInstance(activity).playClickSound();
                // Removes by the captured index. The refresh that follows rebinds every row, so
                // items after it move up by one position.
                ActivityKiosco.listCarrito.remove(position);
                actualizarTotal();

                return true;
            }

            return false;
        });

        popupMenu.show();
    }

    /**
     * Sums price times quantity over the whole cart and then reloads every row. For example, items
     * 2×30 and 1×-5 give 55: the negative price lowers the total here, although rows display it
     * without its sign.
     */
    private void actualizarTotal() {
        double total = 0;

        for (CarritoComandas carrito : ActivityKiosco.listCarrito) {
            total = total + (carrito.getPrecio() * carrito.getCantidad());
        }
        textTotal.setText("Total: " + Herramientas.StringFormatterMoney(total));
        adaptador.notifyDataSetChanged();
    }

    public void setListener(carritoDismissListener listener) {
        this.listener = listener;
    }

    public interface carritoDismissListener {
        void onDismiss();
    }

    @Override
    public void productosClick(int position, View itemView) {

    }

    @Override
    public void carritoClick(int position, View itemView) {
        SoundPlayer.getInstance(activity).playClickSound();
        mostrarPopupMenu(position, itemView);
    }

    @Override
    public void observaciones() {
        actualizarTotal();
    }
}
