/*
 * Feeds the kitchen monitor: each row shows one ordered dish with its table and person, quantity,
 * description, notes, waiter and timestamp. The Holder takes two separate listeners, one for long
 * presses and one for plain taps, and passes each the row's adapter position. During binding,
 * getColor on the Cocina item picks the colours of the quantity and description cells.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;

import java.util.ArrayList;

public class Adaptador_Monitor extends RecyclerView.Adapter {

    private final Context context;
    private final cocinaLongListener listenerPedidos;
    private final cocinaClickListener lisenerClick;
    private final ArrayList<Cocina> listaPedidos;

    public Adaptador_Monitor(Context context, ArrayList<Cocina> listaPedidos, cocinaLongListener listenerPedidos, cocinaClickListener listenerClick) {
        this.context = context;
        this.listaPedidos = listaPedidos;
        this.listenerPedidos = listenerPedidos;
        this.lisenerClick = listenerClick;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // A null root drops the layout params declared on the item's root element, so the layout
        // manager's defaults size the row.
        View view = LayoutInflater.from(context).inflate(R.layout.lista_monitor_cocina, null);

        return new Holder(view, listenerPedidos, lisenerClick);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        Cocina pedidosCocina = listaPedidos.get(position);

        Holder mholder = (Holder) holder;

        mholder.mesa.setText(pedidosCocina.getMesa() + ", Persona: " + pedidosCocina.getPersona());
        // "%.2f" follows the device's default locale, so a quantity of 2 shows as "2.00" or "2,00"
        // depending on its decimal separator.
        mholder.cantidad.setText(String.format("%.2f", pedidosCocina.getCantidad()));
        mholder.descripcion.setText(" " +pedidosCocina.getDescripcion());
        mholder.observaciones.setText(pedidosCocina.getObservaciones());
        // The waiter and the date share one view on two lines.
        mholder.datos.setText("Mesero: " + pedidosCocina.getMesero() + "\n Fecha: " + pedidosCocina.getHorafecha() );

        // Only the values 0 and 1 set colours: 0 gives gray on white and 1 gives white on green.
        // For any other value neither cell is touched, so a recycled row keeps the colours of the
        // dish it showed before.
        switch (pedidosCocina.getColor()) {
            case 0:

                mholder.cantidad.setTextColor(Color.GRAY);
                mholder.cantidad.setBackgroundColor(Color.WHITE);
                mholder.descripcion.setTextColor(Color.GRAY);
                mholder.descripcion.setBackgroundColor(Color.WHITE);
                break;

            case 1:

                mholder.cantidad.setTextColor(Color.WHITE);
                mholder.cantidad.setBackgroundColor(Color.GREEN);
                mholder.descripcion.setTextColor(Color.WHITE);
                mholder.descripcion.setBackgroundColor(Color.GREEN);
                break;

        }
    }

    @Override
    public int getItemCount() {
        return listaPedidos.size();
    }

    public static class Holder extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener {

        TextView mesa, cantidad, descripcion, observaciones, datos;
        cocinaLongListener listenerProductos;

        cocinaClickListener listenerClickCocinar;

        public Holder(@NonNull View itemView, cocinaLongListener listenerPedidos, cocinaClickListener listenerClick) {
            super(itemView);

            mesa = itemView.findViewById(R.id.mesa);
            cantidad = itemView.findViewById(R.id.cantidad);
            descripcion = itemView.findViewById(R.id.descripcion);
            observaciones = itemView.findViewById(R.id.observaciones);
            datos = itemView.findViewById(R.id.datos);

            this.listenerProductos = listenerPedidos;
            this.listenerClickCocinar = listenerClick;

            itemView.setOnLongClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public boolean onLongClick(View v) {
            listenerProductos.cocinaLongClick(getBindingAdapterPosition());
            // Consuming the long press stops the plain click listener from also firing when the
            // finger lifts.
            return true;
        }

        @Override
        public void onClick(View v) {
            listenerClickCocinar.cocinaClickListener(getBindingAdapterPosition());
        }
    }

    public interface cocinaLongListener {
        void cocinaLongClick(int posicion);
    }

    public interface cocinaClickListener {
        void cocinaClickListener(int posicion);
    }
}
