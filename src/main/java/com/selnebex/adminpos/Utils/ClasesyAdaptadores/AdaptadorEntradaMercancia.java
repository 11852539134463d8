/*
 * Lists goods-entry records from datosEntradaMercancia, showing each one's folio and provider, and
 * forwards a tap on any row to an Onclick_EntradaMer callback with its adapter position. The
 * callback is passed to each holder when onCreateViewHolder creates it, and the holder registers
 * itself as the row's click listener.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;

import java.util.ArrayList;

public class AdaptadorEntradaMercancia extends RecyclerView.Adapter<AdaptadorEntradaMercancia.ViewHolderEntradaMercancia> {
    ArrayList<datosEntradaMercancia> datosEntradaMercancias;
    Context context;
    /**
     * Shared by every holder that onCreateViewHolder creates.
     */
    private final AdaptadorEntradaMercancia.Onclick_EntradaMer mOnNoteListener;

    public AdaptadorEntradaMercancia(ArrayList<datosEntradaMercancia> datosEntradaMercancia,Context context, AdaptadorEntradaMercancia.Onclick_EntradaMer onNoteListener){
        this.datosEntradaMercancias = datosEntradaMercancia;
        this.context = context;
        this.mOnNoteListener = onNoteListener;

    }

    @NonNull
    @Override
    public ViewHolderEntradaMercancia onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listaentradamercancia,parent,false);
        return new ViewHolderEntradaMercancia(view,mOnNoteListener);
    }

    /**
     * Silences the lint check on the position parameter. Position is used only to read the list
     * during this bind and is not captured for later use.
     */
    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull ViewHolderEntradaMercancia holder, int position) {
        holder.folio.setText(datosEntradaMercancias.get(position).getFolio());
        holder.provedor.setText(datosEntradaMercancias.get(position).getProveedoor());
    }

    @Override
    public int getItemCount() {
        return datosEntradaMercancias.size();
    }

    public interface Onclick_EntradaMer{
        void onNoteClick(int position);
    }

    public class ViewHolderEntradaMercancia extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView folio;
        TextView provedor;
        CardView  cardEntradaMercancia;
        Onclick_EntradaMer onclick_entradaMer;
        public ViewHolderEntradaMercancia(@NonNull View itemView, Onclick_EntradaMer onclick_entradaMer1) {
            super(itemView);
            folio = (TextView) itemView.findViewById(R.id.folioentradamercancia);
            provedor = (TextView) itemView.findViewById(R.id.proveedorRepor);
            cardEntradaMercancia = (CardView) itemView.findViewById(R.id.cardviewEntradaMercancia);
            onclick_entradaMer = onclick_entradaMer1;
            // Set once per holder, so rebinding adds no listeners.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position comes from getBindingAdapterPosition at tap time rather than from the
            // bind. It is -1 if the holder is being removed.
            onclick_entradaMer.onNoteClick(getBindingAdapterPosition());
        }
    }
}
