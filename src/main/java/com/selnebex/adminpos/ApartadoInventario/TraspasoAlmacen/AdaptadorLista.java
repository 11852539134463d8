/*
 * Shows transfer records as tarjeta_mercancia cards, with date, origin, warehouse and user. Each
 * holder registers itself as the card's click listener and passes the adapter position and the
 * tapped view to the OnNoteListener given at construction.
 */
package com.selnebex.adminpos.ApartadoInventario.TraspasoAlmacen;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.datostraspasofragmentuno;

import java.util.ArrayList;

public class AdaptadorLista extends RecyclerView.Adapter<AdaptadorLista.ViewHoldertraspasouno> {
    /**
     * The list is kept by reference. After a caller changes it, the view shows the change only
     * after a notify call or after the adapter is set again.
     */
    private final ArrayList<datostraspasofragmentuno> listadatos;
    private final OnNoteListener mOnNoteListener;

    public AdaptadorLista(ArrayList<datostraspasofragmentuno> listadatos, AdaptadorLista.OnNoteListener onNoteListener) {
        this.listadatos = listadatos;
        mOnNoteListener = onNoteListener;
    }
    @NonNull
    @Override
    public AdaptadorLista.ViewHoldertraspasouno onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tarjeta_mercancia,parent,false);
        return new AdaptadorLista.ViewHoldertraspasouno(view,mOnNoteListener);
    }

    @Override
    public void onBindViewHolder(@NonNull AdaptadorLista.ViewHoldertraspasouno holder, int position) {
        // Each text comes straight from the matching getter of the record at this position.
        holder.fecha.setText(listadatos.get(position).getFechasp());
        holder.origen.setText(listadatos.get(position).getOrigenesp());
        holder.almacen.setText(listadatos.get(position).getAlmacenesp());
        holder.usuario.setText(listadatos.get(position).getUsuariosp());
    }

    @Override
    public int getItemCount() {
        return listadatos.size();
    }

    public class ViewHoldertraspasouno extends RecyclerView.ViewHolder implements View.OnClickListener{

        AdaptadorLista.OnNoteListener onNoteListener;
        TextView fecha;
        TextView origen;
        TextView almacen;
        TextView usuario;
        public ViewHoldertraspasouno(@NonNull View itemView, AdaptadorLista.OnNoteListener onNoteListener) {
            super(itemView);
            fecha = (TextView) itemView.findViewById(R.id.fechap1);
            origen = (TextView) itemView.findViewById(R.id.origenp1);
            almacen = (TextView) itemView.findViewById(R.id.almacenp1);
            usuario = (TextView) itemView.findViewById(R.id.usuariop1);
            this.onNoteListener = onNoteListener;
            // Tapping anywhere on the card triggers onClick.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getBindingAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder is
            // not bound, and that value is passed on unchanged.
            onNoteListener.onNoteClick(getBindingAdapterPosition(),v);
        }
    }
    public interface OnNoteListener{
        /**
         * Unlike the other adapters' listeners, this one also receives the tapped view.
         */
        void onNoteClick(int position,View v);
    }
}
