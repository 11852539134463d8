/*
 * Shows the products added to a transfer, with name, cost and quantity, on
 * tarjeta_mercancia_entradas cards. Holders register themselves as click listeners and report only
 * the tapped position through the nested OnNoteListener.
 */
package com.selnebex.adminpos.ApartadoInventario.TraspasoAlmacen;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.datostraspasofragmenttres;

import java.util.ArrayList;

public class AdaptadorTraspaso extends RecyclerView.Adapter<AdaptadorTraspaso.ViewHolderTraspasotres> {

    /**
     * The list is kept by reference, so changes made by its owner appear only after a refresh.
     */
    private final ArrayList<datostraspasofragmenttres> listadatos;
    private final OnNoteListener mOnNoteListener;

    public AdaptadorTraspaso(ArrayList<datostraspasofragmenttres> listadatos, AdaptadorTraspaso.OnNoteListener onNoteListener) {
        this.listadatos = listadatos;
        mOnNoteListener = onNoteListener;
    }


    @NonNull
    @Override
    public ViewHolderTraspasotres onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tarjeta_mercancia_entradas, parent, false);
        return new AdaptadorTraspaso.ViewHolderTraspasotres(view, mOnNoteListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderTraspasotres holder, int position) {
        // All three values are taken as returned by the record's getters.
        holder.nombrep.setText(listadatos.get(position).getNombreProductoTraspaso());
        holder.costopr.setText(listadatos.get(position).getCostoProductoTraspaso());
        holder.cantidad.setText(listadatos.get(position).getCantidadProductoTraspaso());
    }

    @Override
    public int getItemCount() {
        return listadatos.size();
    }

    public class ViewHolderTraspasotres extends RecyclerView.ViewHolder implements View.OnClickListener {
        AdaptadorTraspaso.OnNoteListener onNoteListener;
        TextView nombrep;
        TextView costopr;
        TextView cantidad;

        public ViewHolderTraspasotres(@NonNull View itemView, AdaptadorTraspaso.OnNoteListener onNoteListener) {
            super(itemView);
            // Uses the same view ids, descripcion1 and costpro1, as the product card, but inside a
            // different layout.
            nombrep = (TextView) itemView.findViewById(R.id.descripcion1);
            costopr = (TextView) itemView.findViewById(R.id.costpro1);
            cantidad = (TextView) itemView.findViewById(R.id.cantidad);
            this.onNoteListener = onNoteListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position can be RecyclerView.NO_POSITION (-1) if the row is no longer bound.
            onNoteListener.onNoteClick(getBindingAdapterPosition());
        }
    }

    public interface OnNoteListener {
        void onNoteClick(int position);
    }
}
