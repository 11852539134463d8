/*
 * Binds each observation model to a row layout showing its name and abbreviation, and reports row
 * taps to the listener supplied by the owner. The list is held by reference, so the owner changes
 * it and calls notifyDataSetChanged, and getItemCount reads its current size.
 */
package com.selnebex.adminpos.ApartadoRegistro.Modificadores;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;

import java.util.ArrayList;

public class AdaptadorObservaciones extends RecyclerView.Adapter<AdaptadorObservaciones.ViewHolderGastos> {


    private final ArrayList<ModeloObservaciones> modeloObservaciones;
    private final OnNoteListener onNoteListener;
    private final OnSwitchListener onSwitchListener;

    /**
     * Both listeners are passed on to every view holder this adapter creates.
     */
    public AdaptadorObservaciones(ArrayList<ModeloObservaciones> modeloObservaciones, OnNoteListener onNoteListener, OnSwitchListener onSwitchListener) {
        this.modeloObservaciones = modeloObservaciones;
        this.onNoteListener = onNoteListener;
        this.onSwitchListener = onSwitchListener;
    }

    @NonNull
    @Override
    public ViewHolderGastos onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listaobservaciones, parent, false);
        return new ViewHolderGastos(view, onNoteListener, onSwitchListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderGastos holder, int position) {
        // Only the name and abbreviation are bound; the active flag is not shown by this method.
        holder.nombregasto.setText(modeloObservaciones.get(position).getNombre());
        holder.abreviatura.setText(modeloObservaciones.get(position).getAbreviatura());
    }

    @Override
    public int getItemCount() {
        return modeloObservaciones.size();
    }

    /**
     * Callbacks receive an adapter position, which the owner uses as an index into the same list.
     */
    public interface OnNoteListener{void onNoteClick(int position);}
    public interface OnSwitchListener {void onSwitchChanged(int position, boolean isChecked);}

    public class ViewHolderGastos extends RecyclerView.ViewHolder implements  View.OnClickListener{

        TextView nombregasto, abreviatura;
        OnNoteListener onNoteListener;
        OnSwitchListener onSwitchListener;
        private final boolean isFirstTime = true;

        public ViewHolderGastos(@NonNull View itemView, OnNoteListener onNoteListener, OnSwitchListener onSwitchListener) {
            super(itemView);
            nombregasto = itemView.findViewById(R.id.nombregasto);
            abreviatura = itemView.findViewById(R.id.abreviatura);
            this.onNoteListener = onNoteListener;
            this.onSwitchListener = onSwitchListener;
            // The whole row is the click target.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Uses the position at click time, not at bind time, so taps still match the right row
            // after the list is reloaded.
            onNoteListener.onNoteClick(getBindingAdapterPosition());
        }

    }
}
