/*
 * Lists datosabonos items in a RecyclerView, putting each item's folio, debt and date into three
 * text views. onCreateViewHolder inflates the row layout and passes the holder the listener given
 * to the constructor. A tap on any row calls OnNoteListener.onNoteClick with that row's adapter
 * position.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;

import java.util.ArrayList;

public class Adaptadorabonos extends RecyclerView.Adapter<Adaptadorabonos.ViewHolderAbonos>{
    private final ArrayList<datosabonos> listadatos;
    private final OnNoteListener mOnNoteListener;


    public Adaptadorabonos(ArrayList<datosabonos> listadatos, OnNoteListener onNoteListener){
        this.listadatos = listadatos;
      this.mOnNoteListener = onNoteListener;
    }

    @NonNull
    @Override
    public ViewHolderAbonos onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listaabonos, parent,false);
        return  new ViewHolderAbonos(view, mOnNoteListener);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolderAbonos holder, int position) {

        holder.fol.setText(listadatos.get(position).getFolioab());
        holder.ade.setText(listadatos.get(position).getAdeudoab());
        holder.fec.setText(listadatos.get(position).getFechaab());

    }

    @Override
    public int getItemCount() {

        return listadatos.size();
    }

    public interface OnNoteListener{
        /**
         * Only the position is reported, not the tapped view, so the receiver must look the item
         * up in its own list.
         */
        void onNoteClick(int position);

    }

    public class ViewHolderAbonos extends RecyclerView.ViewHolder implements View.OnClickListener {


        TextView fol, ade, fec;
        OnNoteListener onNoteListener;
        public ViewHolderAbonos(@NonNull View itemView, OnNoteListener onNoteListener) {
            super(itemView);
            fol = itemView.findViewById(R.id.folioabonos);
            ade = itemView.findViewById(R.id.adeudoabonos);
            fec = itemView.findViewById(R.id.fechaabono);
            this.onNoteListener = onNoteListener;
            // The click is registered on the whole item view, so any tap inside the row reports
            // it.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time. It can be RecyclerView.NO_POSITION if the row was
            // removed before the tap was handled.
            onNoteListener.onNoteClick(getBindingAdapterPosition());
        }
    }
}
