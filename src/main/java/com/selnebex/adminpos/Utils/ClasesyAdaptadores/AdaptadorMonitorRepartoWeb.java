/*
 * Shows web delivery orders in a RecyclerView: date, user name, phone, address, reference and
 * order body. Each row also has a switch to finish the order and a button that opens or closes a
 * details section. The list is used as given, without sorting or copying, and is read by position
 * on each bind. Each holder builds one confirmation dialog; the switch shows it, Sí passes the
 * row's binding position to MonitorRepartoWebOnClick, and No unchecks the switch.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Models.PedidosWebRepartoModel;

import java.util.ArrayList;

public class AdaptadorMonitorRepartoWeb extends RecyclerView.Adapter<AdaptadorMonitorRepartoWeb.ViewHolderDeliver> {
    /**
     * Shared with the caller, so any change to it needs a notify call before the rows match it.
     */
    ArrayList<PedidosWebRepartoModel> lista;
    Context Context;
    MonitorRepartoWebOnClick listener;
    public AdaptadorMonitorRepartoWeb(ArrayList<PedidosWebRepartoModel> Lista, Context context,MonitorRepartoWebOnClick listener ){
        this.lista=Lista;
        this.Context=context;
        this.listener=listener;
    }

    @NonNull
    @Override
    public ViewHolderDeliver onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        var v= LayoutInflater.from(parent.getContext()).inflate(R.layout.modelomonitorwebreparto, parent, false);

        return new ViewHolderDeliver(v,listener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderDeliver holder, int position) {
        PedidosWebRepartoModel datosWebRepartoModel = lista.get(position);
        holder.fecha.setText(datosWebRepartoModel.getFecha());
        holder.nombre.setText(datosWebRepartoModel.getNombreUsuario());
        holder.celular.setText(datosWebRepartoModel.getCelular());
        holder.direccion.setText(datosWebRepartoModel.getDireccion());
        holder.referencia.setText(datosWebRepartoModel.getReferencia());
        holder.pedido.setText(datosWebRepartoModel.getCuerpo());
        // Reset on each bind so a recycled holder does not carry a checked switch into another
        // order.
        holder.terminado.setChecked(false);
    }

    @Override
    public int getItemCount() {
        return lista.size();
    }

    public class ViewHolderDeliver extends RecyclerView.ViewHolder implements View.OnClickListener,DialogInterface.OnClickListener {
        TextView fecha, nombre, celular, direccion, referencia, pedido;
        ImageButton deslizable;
        Switch terminado;
        LinearLayout detalles;
        AlertDialog.Builder builder;
        MonitorRepartoWebOnClick listener;
        public ViewHolderDeliver(@NonNull View itemView, MonitorRepartoWebOnClick listener) {
            super(itemView);
            fecha = itemView.findViewById(R.id.TxtFecha);
            nombre = itemView.findViewById(R.id.TxtNombre);
            deslizable = itemView.findViewById(R.id.ImBtnAceptar);
            // The holder is the click listener for both this button and the switch; onClick tells
            // them apart by view id.
            deslizable.setOnClickListener(this);
            celular = itemView.findViewById(R.id.TxtCelular);
            direccion = itemView.findViewById(R.id.TxtDireccion);
            referencia = itemView.findViewById(R.id.TxtReferencia);
            pedido = itemView.findViewById(R.id.TxtPedido);
            terminado = itemView.findViewById(R.id.SwtchTermirPedido);//confirm/onclick
            terminado.setOnClickListener(this);
            // Its starting visibility comes from the layout, and onBindViewHolder does not reset
            // it, so a recycled holder keeps the state the previous row left.
            detalles = itemView.findViewById(R.id.mostrarDetalles);
            this.listener = listener;

            ConfigAlertDialog(itemView);
        }
        private void ConfigAlertDialog(View itemView) {
            builder= new AlertDialog.Builder(itemView.getContext());
            builder.setMessage("¿Desea finalizar el pedido?")
                    .setTitle("Confirmación");
            builder.setPositiveButton("Sí", this);
            // Botón NO
            builder.setNegativeButton("No", this);

        }
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.SwtchTermirPedido) {
                // A new dialog is created from the shared builder on each tap.
                builder.create().show();
            } else if (id == R.id.ImBtnAceptar) {
                // Any state other than GONE, including INVISIBLE, collapses to GONE rather than
                // opening.
                if (detalles.getVisibility() == View.GONE) {
                    detalles.setVisibility(View.VISIBLE);
                } else {
                    detalles.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // No position check is made here, so the listener receives -1 (NO_POSITION) if
                    // the row stopped being bound while the dialog was open.
                    listener.monitorRepartoWebOnClick(getBindingAdapterPosition());// Acción cuando se presiona Sí
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    // The tap that opened the dialog already turned the switch on, so declining
                    // turns it back off.
                    terminado.setChecked(false);
                    // Acción cuando se presiona No
                    break;
            }
        }
    }
    /**
     * Receives the binding position of the order whose finish was confirmed.
     */
    public interface MonitorRepartoWebOnClick{
        void monitorRepartoWebOnClick(int pos);
    }
}
