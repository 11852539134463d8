/*
 * Lists order lines for cancellation in a RecyclerView and reports which row the user taps. Each
 * row shows the person number, the description, and the amount and quantity formatted through
 * Herramientas. The listener passed to the adapter is handed to every holder. Each holder
 * registers itself as its row's click handler and forwards the tapped row's position back to that
 * listener.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.Herramientas;

import java.util.ArrayList;

public class AdaptadorCancelacionComandas extends RecyclerView.Adapter<AdaptadorCancelacionComandas.ViewHolderCancelacionComandas>{

    ArrayList<ModeloCancelacionComandas> listaComanda;
    /**
     * This listener is shared with every holder created here, so one callback serves all rows.
     */
    private final OnNoteListener onNoteListener;

    public AdaptadorCancelacionComandas(ArrayList<ModeloCancelacionComandas> listaComanda, OnNoteListener onNoteListener) {
        this.listaComanda = listaComanda;
        this.onNoteListener = onNoteListener;
    }

    @NonNull
    @Override
    public ViewHolderCancelacionComandas onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View vista = LayoutInflater.from(parent.getContext()).inflate(R.layout.tarjeta__cancelacion_producto, null, false);

        return new ViewHolderCancelacionComandas(vista, onNoteListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderCancelacionComandas holder, int position) {
        holder.nPersonas.setText(listaComanda.get(position).getnPersona());
        holder.descripcion.setText(listaComanda.get(position).getDescripcion());
        holder.importe.setText(Herramientas.StringFormatterMoney(listaComanda.get(position).getImporte()));
        holder.cantidad.setText(Herramientas.StringFormatterNumber(listaComanda.get(position).getCantidad()));
    }

    @Override
    public int getItemCount() {
        return listaComanda.size();
    }

    public class ViewHolderCancelacionComandas extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView nPersonas, descripcion, importe, cantidad;
        RelativeLayout linearLayout;
        OnNoteListener onNoteListener;

        public ViewHolderCancelacionComandas(@NonNull View itemView, OnNoteListener onNoteListener) {
            super(itemView);

            nPersonas = itemView.findViewById(R.id.Txt_NPersona);
            descripcion = itemView.findViewById(R.id.Txt_Descripcion);
            importe = itemView.findViewById(R.id.Txt_importe);
            cantidad = itemView.findViewById(R.id.Txt_Cantidad);

            this.onNoteListener = onNoteListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getBindingAdapterPosition gives the row's current place in this adapter. While an
            // update is pending, or after the item is removed, it returns RecyclerView.NO_POSITION
            // (-1), so the listener can receive -1.
            onNoteListener.onNoteClick(getBindingAdapterPosition());
        }
    }

    /**
     * The screen that owns the list implements this interface. The position it receives indexes
     * listaComanda.
     */
    public interface OnNoteListener{
        void onNoteClick(int position);
    }
}
