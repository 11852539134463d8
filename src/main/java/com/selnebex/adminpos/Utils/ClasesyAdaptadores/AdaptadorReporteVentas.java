/*
 * Lists sales report entries, each showing a user, a start value and an end value, filled by
 * position from the list given to the constructor. A tap anywhere on a row is forwarded to
 * OnClick_ReporteVentas with the row's position and the tapped view.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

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

public class AdaptadorReporteVentas  extends RecyclerView.Adapter<AdaptadorReporteVentas.ViewHolderReporteVentas> {
    ArrayList<datosReporteVentas> datosReporteVentas;
    Context context;
    /**
     * Final, and handed to every holder at creation; each click goes through it.
     */
    private final OnClick_ReporteVentas mOnNoteListener;

    public AdaptadorReporteVentas(ArrayList<datosReporteVentas> datos, Context context, OnClick_ReporteVentas mOnNoteListener ){
        this.datosReporteVentas=datos;
        this.context=context;
        this.mOnNoteListener= mOnNoteListener;
    }
    @NonNull
    @Override
    public ViewHolderReporteVentas onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.lista_reporte_ventas,parent,false);
        return new ViewHolderReporteVentas(view,mOnNoteListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderReporteVentas holder, int position) {
        // Each bind reads the same list element three times, once per text field.
        holder.usuario.setText(datosReporteVentas.get(position).getUsuarioreportev());
        holder.inicio.setText(datosReporteVentas.get(position).getInicioreportev());
        holder.termino.setText(datosReporteVentas.get(position).getTerminoreportev());
    }

    @Override
    public int getItemCount() {
        return datosReporteVentas.size();
    }

    public class ViewHolderReporteVentas extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView usuario,inicio,termino;
        CardView cardReporteVentas;
        OnClick_ReporteVentas onClick_reporteVentas;
        public ViewHolderReporteVentas(@NonNull View itemView,OnClick_ReporteVentas onClick_reporteVentas) {
            super(itemView);
            usuario=(TextView) itemView.findViewById(R.id.usuarioreporteventas);
            inicio=(TextView) itemView.findViewById(R.id.inicioreporteventas);
            termino=(TextView) itemView.findViewById(R.id.terminoreporteventas);
            cardReporteVentas=(CardView) itemView.findViewById(R.id.cardviewReporteVentas);
            this.onClick_reporteVentas= onClick_reporteVentas;
            // The whole row is clickable, not only the card view found above.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener receives -1 as the position if the row is no longer bound when it is
            // tapped.
            onClick_reporteVentas.onNoteClick(getBindingAdapterPosition(),v);
        }
    }

    /**
     * The view passed is the row's itemView, since that is where the click listener is set.
     */
    public interface OnClick_ReporteVentas{
        void onNoteClick(int position,View view);
    }
}
