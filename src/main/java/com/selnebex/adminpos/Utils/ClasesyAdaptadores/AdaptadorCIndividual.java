/*
 * Shows a list of individual account-statement rows in a RecyclerView, one card per
 * datosEstadosCIndividual item. onCreateViewHolder inflates the row layout, and the holder looks
 * up its views once. onBindViewHolder then copies the item's folio, date and debt strings into
 * those views by position.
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

public class AdaptadorCIndividual extends RecyclerView.Adapter<AdaptadorCIndividual.ViewHolderAdaptadorIndividual> {

    /**
     * The adapter keeps this list by reference and reads it on every bind and count. Callers that
     * change it must notify the adapter for the rows to refresh.
     */
    ArrayList<datosEstadosCIndividual> datosEstadosCIndividuals;
    Context context;

    public AdaptadorCIndividual(ArrayList<datosEstadosCIndividual> datosEstadosCIndividuals, Context context) {
        this.datosEstadosCIndividuals = datosEstadosCIndividuals;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolderAdaptadorIndividual onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params, while RecyclerView still decides when to attach it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listaestadocindividual, parent, false);
        return new ViewHolderAdaptadorIndividual(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderAdaptadorIndividual holder, int position) {
        holder.folio.setText(datosEstadosCIndividuals.get(position).getFolio());
        holder.fecha.setText(datosEstadosCIndividuals.get(position).getFecha());
        holder.adeudo.setText(datosEstadosCIndividuals.get(position).getAdeudo());
    }

    @Override
    public int getItemCount() {
        return datosEstadosCIndividuals.size();
    }

    public class ViewHolderAdaptadorIndividual extends RecyclerView.ViewHolder{
        TextView folio, fecha, adeudo;
        CardView cardEstadoIndividual;
        public ViewHolderAdaptadorIndividual(@NonNull View itemView) {
            super(itemView);
            folio = itemView.findViewById(R.id.foliocuentasindividual);
            fecha = itemView.findViewById(R.id.fechacuentasindividual);
            adeudo = itemView.findViewById(R.id.adeudocuentasindividual);
            cardEstadoIndividual = itemView.findViewById(R.id.cardviewEstadoCIndividual);
        }
    }
}
