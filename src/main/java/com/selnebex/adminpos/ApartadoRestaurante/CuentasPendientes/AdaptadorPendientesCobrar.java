/*
 * Shows pending accounts in a RecyclerView, where each row inflates listapendientescobrar and
 * displays a model's mesa, mesero, Fecha and Importe strings unchanged. The adapter keeps the
 * caller's list by reference, so the owner edits that list and then calls notifyDataSetChanged. A
 * tap on a row is passed to PendientesCobrarListener with the row's current adapter position, and
 * the listener decides what happens next.
 */
package com.selnebex.adminpos.ApartadoRestaurante.CuentasPendientes;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;

import java.util.ArrayList;

public class AdaptadorPendientesCobrar extends RecyclerView.Adapter<AdaptadorPendientesCobrar.ViewHolderPendientesCobrar> {

    /**
     * Holds only the most recently inflated row; each holder keeps its own row through itemView.
     */
    View view;

    ArrayList<ModeloPendientesCobrar> listaPendientesCobrar;
    PendientesCobrarListener pendientesCobrarListener;

    public AdaptadorPendientesCobrar(ArrayList<ModeloPendientesCobrar> listaPendientesCobrar, PendientesCobrarListener pendientesCobrarListener) {
        this.listaPendientesCobrar = listaPendientesCobrar;
        this.pendientesCobrarListener = pendientesCobrarListener;
    }

    @NonNull
    @Override
    public ViewHolderPendientesCobrar onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listapendientescobrar, parent, false);
        return new ViewHolderPendientesCobrar(view, pendientesCobrarListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderPendientesCobrar holder, @SuppressLint("RecyclerView") int position) {

        holder.mesaTV.setText(listaPendientesCobrar.get(position).getMesa());
        holder.meseroTV.setText(listaPendientesCobrar.get(position).getMesero());
        holder.fechaTV.setText(listaPendientesCobrar.get(position).getFecha());
        holder.importeTV.setText(listaPendientesCobrar.get(position).getImporte());

    }

    @Override
    public int getItemCount() {
        return listaPendientesCobrar.size();
    }

    /**
     * Finds the four TextViews once per row and acts as the row's click listener, so binding only
     * has to set text.
     */
    public class ViewHolderPendientesCobrar extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView mesaTV, meseroTV, fechaTV, importeTV;
        PendientesCobrarListener pendientesCobrarListener;

        public ViewHolderPendientesCobrar(@NonNull View itemView, PendientesCobrarListener pendientesCobrarListener) {
            super(itemView);

            mesaTV = itemView.findViewById(R.id.mesa);
            meseroTV = itemView.findViewById(R.id.mesero);
            fechaTV = itemView.findViewById(R.id.fecha);
            importeTV = itemView.findViewById(R.id.importe);

            this.pendientesCobrarListener = pendientesCobrarListener;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // getBindingAdapterPosition gives the row's position at tap time, which can differ
            // from the position it was bound with if the list has changed since.
            pendientesCobrarListener.PendientesCobrarClick(getBindingAdapterPosition());
        }
    }

    public interface PendientesCobrarListener {
        void PendientesCobrarClick(int position);
    }
}
