/*
 * Shows a list of classifications by description and marks selected ones by background color. A
 * row counts as selected only when getSeleccionado returns 1. Clicks report only the row position
 * to the listener, so any change of selection, and the refresh that shows it, is up to the
 * listener's owner.
 */
package com.selnebex.adminpos.ApartadoRestaurante.CrearComanda;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;

import java.util.ArrayList;

public class Adaptador_Clasificaciones extends RecyclerView.Adapter {

    private final oneClickListener oneClickListener;
    /**
     * The caller's list itself is held and read on every bind and count.
     */
    private final ArrayList<ModeloListaClasificaciones> lista;


    public Adaptador_Clasificaciones(ArrayList<ModeloListaClasificaciones> lista, oneClickListener oneClickListener) {
        this.lista = lista;
        this.oneClickListener = oneClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lista_clasificaciones, null);
        return new Holder(v, oneClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Holder Item = (Holder) holder;
        Item.Texto.setText(lista.get(position).getDescripcion());
        // Only 1 means selected; any other value gets the white background.
        if (lista.get(position).getSeleccionado() == 1) {
            Item.Tarjeta.setBackgroundColor(ContextCompat.getColor(Item.itemView.getContext(), R.color.colorPrimary));
        } else {
            // Both branches set a color because recycled holders would otherwise keep a previous
            // row's highlight.
            Item.Tarjeta.setBackgroundColor(ContextCompat.getColor(Item.itemView.getContext(), R.color.colorBlanco));
        }
    }

    @Override
    public int getItemCount() {
        return lista.size();
    }

    public static class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView Texto;
        LinearLayout Tarjeta;
        oneClickListener oneClickListener;

        public Holder(@NonNull View itemView, oneClickListener oneClickListener) {
            super(itemView);
            Texto = itemView.findViewById(R.id.Texto);
            Tarjeta = itemView.findViewById(R.id.Tarjeta);
            this.oneClickListener = oneClickListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Only the position is reported; the listener looks up the item in its own list.
            oneClickListener.clasificacionesClick(getBindingAdapterPosition());
        }
    }

    public interface oneClickListener {
        void clasificacionesClick(int posicion);
    }
}
