/*
 * Shows a list of observations, displaying each item's abbreviation. Clicking a row reports only
 * its position to the listener, which reads the item from its own list.
 */
package com.selnebex.adminpos.ApartadoRestaurante.CrearComanda;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.ApartadoRegistro.Modificadores.ModeloObservaciones;
import com.selnebex.adminpos.R;

import java.util.ArrayList;

public class Adaptador_Observaciones extends RecyclerView.Adapter {

    private final oneClickListener oneClickListener;
    /**
     * The caller's list itself is held and read on every bind and count.
     */
    private final ArrayList<ModeloObservaciones> lista;


    public Adaptador_Observaciones(ArrayList<ModeloObservaciones> lista, oneClickListener oneClickListener) {
        this.lista = lista;
        this.oneClickListener = oneClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lista_obervaciones, null);
        return new Holder(v, oneClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Holder Item = (Holder) holder;
        // Only the abbreviation is displayed; no other field of the model appears in the row.
        Item.Texto.setText(lista.get(position).getAbreviatura());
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
            // Reports the row's position in this adapter at the time of the click.
            oneClickListener.observacionesClick(getBindingAdapterPosition());
        }
    }

    public interface oneClickListener {
        void observacionesClick(int posicion);
    }
}
