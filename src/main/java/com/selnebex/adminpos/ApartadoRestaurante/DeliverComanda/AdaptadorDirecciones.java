/*
 * Shows address cards from a list of ModeloDireccion, each field under a Spanish label, with a
 * check image only on the item whose seleccion is 1. Clicks and long clicks report the holder's
 * binding position to OnNoteListener, and the long click is consumed. The list is shared by
 * reference, so the owner mutates it and notifies.
 */
package com.selnebex.adminpos.ApartadoRestaurante.DeliverComanda;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;

import java.util.ArrayList;

public class AdaptadorDirecciones extends RecyclerView.Adapter<AdaptadorDirecciones.ViewHolderGastos> {

    /**
     * The same list the owner holds; edits appear only after a notify call.
     */
    private final ArrayList<ModeloDireccion> modeloDirecciones;
    private final OnNoteListener onNoteListener;

    public AdaptadorDirecciones(ArrayList<ModeloDireccion> direcciones, OnNoteListener listener) {
        this.modeloDirecciones = direcciones;
        this.onNoteListener = listener;
    }

    @NonNull
    @Override
    public ViewHolderGastos onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listadirecciones, parent, false);
        return new ViewHolderGastos(view, onNoteListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderGastos holder, int position) {
        ModeloDireccion modelo = modeloDirecciones.get(position);

        holder.tvCalle.setText("Calle: " + modelo.getCalle());
        // Each number appears only when non-empty: exterior "12" with interior "" gives "Numero
        // Exterior: 12"; exterior "" with interior "4" gives " Numero Interior: 4" with a leading
        // space; both empty give empty text. Neither value may be null, since isEmpty is called on
        // both.
        holder.tvNumeros.setText((!modelo.getNumeroExterior().isEmpty() ? "Numero Exterior: " + modelo.getNumeroExterior() : "") + (!modelo.getNumeroInterior().isEmpty() ? " Numero Interior: " + modelo.getNumeroInterior() : ""));
        holder.tvColonia.setText("Colonia: " + modelo.getColonia());
        holder.tvMunicipio.setText("Municipio: " + modelo.getMunicipio());
        holder.tvCP.setText("CP: " + modelo.getCP());
        holder.tvEntreCalles.setText("Entre calles: " + modelo.getEntreCalles());
        holder.tvReferencia.setText("Referencia: " + modelo.getReferencia());

        // Both branches set visibility, so a recycled row never keeps the check from an earlier
        // address.
        if (modelo.getSeleccion() == 1) {
            holder.ivSeleccion.setVisibility(View.VISIBLE);
        } else {
            holder.ivSeleccion.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return modeloDirecciones.size();
    }

    public interface OnNoteListener {
        void onNoteClick(int position);

        void onNoteLongClick(int position);
    }

    /**
     * Looks up its views once per holder and forwards both kinds of press to the listener.
     */
    public class ViewHolderGastos extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        TextView tvTituloDireccion, tvCalle, tvNumeros, tvColonia, tvMunicipio, tvCP, tvEntreCalles, tvReferencia;

        ImageView ivSeleccion;

        OnNoteListener onNoteListener;

        public ViewHolderGastos(@NonNull View itemView, OnNoteListener onNoteListener) {
            super(itemView);

            this.onNoteListener = onNoteListener;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            tvTituloDireccion = itemView.findViewById(R.id.tvTituloDireccion);
            tvCalle = itemView.findViewById(R.id.tvCalle);
            tvNumeros = itemView.findViewById(R.id.tvNumeros);
            tvColonia = itemView.findViewById(R.id.tvColonia);
            tvMunicipio = itemView.findViewById(R.id.tvMunicipio);
            tvCP = itemView.findViewById(R.id.tvCP);
            tvEntreCalles = itemView.findViewById(R.id.tvEntreCalles);
            tvReferencia = itemView.findViewById(R.id.tvReferencia);
            ivSeleccion = itemView.findViewById(R.id.ivSeleccion);
        }

        @Override
        public void onClick(View v) {
            // The position can be NO_POSITION (-1) if the row was removed before the click was
            // handled.
            onNoteListener.onNoteClick(getBindingAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            onNoteListener.onNoteLongClick(getBindingAdapterPosition());
            // Returning true consumes the long press, so a normal click is not also fired.
            return true;
        }
    }
}
