/*
 * Shows each device from the activity's list as a row with its id, operating mode, POS, store and
 * external POS ids. A status view is tinted to show which device is selected. A tap on a row
 * passes that row's adapter position to OnNoteListener, which the activity implements to change
 * the selection and refresh the list.
 */
package com.selnebex.adminpos.ApartadoConfigurarRestaurante.MercadoPago;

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

public class AdaptadorDispositivos extends RecyclerView.Adapter<AdaptadorDispositivos.ViewHolderGastos> {

    /**
     * This is the activity's own list and is not copied here, so after changing it the activity
     * must call a notify method for rows to update.
     */
    private final ArrayList<ModeloDispositivos> listaDispositivos;
    private final OnNoteListener onNoteListener;

    public AdaptadorDispositivos(ArrayList<ModeloDispositivos> listaDispositivos, OnNoteListener onNoteListener) {
        this.listaDispositivos = listaDispositivos;
        this.onNoteListener = onNoteListener;
    }

    @NonNull
    @Override
    public ViewHolderGastos onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View vista = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.lista_dispositivos_mercado_pago, viewGroup, false);
        return new ViewHolderGastos(vista, onNoteListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderGastos viewHolderGastos, int i) {

        viewHolderGastos.id_2.setText( listaDispositivos.get(i).getId() );
        viewHolderGastos.operating_mode.setText( listaDispositivos.get(i).getOperating_mode() );
        viewHolderGastos.pos_id.setText( listaDispositivos.get(i).getPos_id() );
        viewHolderGastos.store_id.setText( listaDispositivos.get(i).getStore_id() );
        viewHolderGastos.external_pos_id.setText( listaDispositivos.get(i).getExternal_pos_id() );

        // Only seleccion 1 counts as selected, and any other value gets the grey tint. Both
        // branches set a tint because a recycled holder keeps the tint of the row it showed
        // before.
        if(listaDispositivos.get(i).getSeleccion() == 1){
            viewHolderGastos.status.setBackgroundTintList(ContextCompat.getColorStateList(viewHolderGastos.itemView.getContext(), R.color.Aceptar));
        }else{
            viewHolderGastos.status.setBackgroundTintList(ContextCompat.getColorStateList(viewHolderGastos.itemView.getContext(), R.color.backgroundFragmentGris));
        }

    }

    @Override
    public int getItemCount() {
        return listaDispositivos.size();
    }

    /**
     * Looks up the row's views once when the holder is created, so binding only sets text and
     * tint.
     */
    public class ViewHolderGastos extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView id_2;
        TextView operating_mode;
        TextView pos_id;
        TextView store_id;
        TextView external_pos_id;
        LinearLayout status;
        OnNoteListener onNoteListener;

        public ViewHolderGastos(@NonNull View itemView, OnNoteListener onNoteListener) {
            super(itemView);
            this.onNoteListener = onNoteListener;

            id_2 = itemView.findViewById( R.id.id );
            operating_mode = itemView.findViewById( R.id.operating_mode );
            pos_id = itemView.findViewById( R.id.pos_id );
            store_id = itemView.findViewById( R.id.store_id );
            external_pos_id = itemView.findViewById( R.id.external_pos_id );
            status = itemView.findViewById( R.id.status );

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes the position in this adapter at the moment of the tap, and the activity uses
            // it as an index into the shared list.
            onNoteListener.onNoteClick(getBindingAdapterPosition());
        }
    }

    /**
     * Implemented by the activity. position indexes the same list this adapter displays.
     */
    public interface OnNoteListener {
        void onNoteClick(int position);
    }

}
