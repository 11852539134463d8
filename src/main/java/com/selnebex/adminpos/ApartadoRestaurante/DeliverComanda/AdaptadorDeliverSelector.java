/*
 * Lists couriers from a DeliverSelector list, drawing each row with the name, a filled or outlined
 * round icon according to its flag, and a label chosen by the interno value. A row click passes
 * the holder's adapter position to DeliverListener. The adapter keeps no selection of its own, so
 * the owner changes the flags and notifies.
 */
package com.selnebex.adminpos.ApartadoRestaurante.DeliverComanda;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;

import java.util.ArrayList;

public class AdaptadorDeliverSelector extends RecyclerView.Adapter<AdaptadorDeliverSelector.ViewHolderDeliver> {

    /**
     * Held by reference, so changes the owner makes show once it notifies the adapter.
     */
    ArrayList<DeliverSelector> Lista;
    Context Context;
    DeliverListener DeliverListener;

    public AdaptadorDeliverSelector(ArrayList<DeliverSelector> lista, android.content.Context context, DeliverListener listener) {
        this.Lista = lista;
        this.Context = context;
        this.DeliverListener = listener;
    }

    @NonNull
    @Override
    public ViewHolderDeliver onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_adaptador_deliver_selector, parent, false);
        return new ViewHolderDeliver(view, DeliverListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderDeliver holder, int position) {

        holder.area.setText(Lista.get(position).getDeliverName());

        // A true flag draws the filled icon that marks the chosen courier.
        if (Lista.get(position).getBandera()) {
            holder.cambiarImagen.setImageResource(R.drawable.boton_redondo_relleno);
        } else {
            holder.cambiarImagen.setImageResource(R.drawable.boton_redondo_silueta);
        }

        // 0 is labelled as an app courier, 1 as an own courier; for other values the label is not
        // set here, so a recycled row keeps its earlier text.
        if (Lista.get(position).getInterno() == 0) {
            holder.deliver.setText("Deliver App: ");
        } else if (Lista.get(position).getInterno() == 1) {
            holder.deliver.setText("Deliver Propio: ");
        }

    }

    @Override
    public int getItemCount() {
        return Lista.size();
    }

    /**
     * Static, so it holds no adapter reference and gets the listener through its constructor.
     */
    public static class ViewHolderDeliver extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView area;
        TextView deliver;
        ImageView cambiarImagen;
        DeliverListener listener;

        public ViewHolderDeliver(@NonNull View itemView, DeliverListener deliverListener) {
            super(itemView);
            area = (TextView) itemView.findViewById(R.id.arearest);
            deliver = (TextView) itemView.findViewById(R.id.deliver);
            listener = deliverListener;
            itemView.setOnClickListener(this);
            cambiarImagen = (ImageView) itemView.findViewById(R.id.cambiarImagen);
        }

        @Override
        public void onClick(View view) {
            // getBindingAdapterPosition can return NO_POSITION (-1) if the row was removed before
            // the click was handled; the listener receives it as is.
            listener.DeliverClick(getBindingAdapterPosition(), view);
        }
    }

    public interface DeliverListener {
        void DeliverClick(int Posicion, View v);
    }
}
