/*
 * RecyclerView adapter that lists delivery drivers as cards from a ModeloMonitorDeliver list. Each
 * bind writes the driver's name and colors the card from the item's boolean flag: green with white
 * text, or orange with black text. A tap anywhere on an item sends the holder's current adapter
 * position to the DeliversListener.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores.Monitor;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;

import java.util.ArrayList;

public class AdaptadorMonitorDeliver extends RecyclerView.Adapter<AdaptadorMonitorDeliver.ViewHolderDeliver> {
    ArrayList<ModeloMonitorDeliver> Lista;
    DeliversListener listener;
    Context Context;

    /**
     * Receives the adapter position of the tapped driver card.
     */
    public interface DeliversListener{
        void clickDeliversMonitor(int position);
    }

    /**
     * The list is stored by reference, so the caller's changes show once the adapter is notified.
     */
    public AdaptadorMonitorDeliver(ArrayList<ModeloMonitorDeliver> lista, Context context, DeliversListener listener){
        Lista = lista;
        Context = context;
        this.listener= listener;
    }

    @NonNull
    @Override
    public ViewHolderDeliver onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adaptador_monitor_deliver, parent, false);
        return new ViewHolderDeliver(v,listener);
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolderDeliver holder, int position) {

        // Asignar el nombre del deliver
        holder.nombreDeliver.setText(Lista.get(position).getDeliverNombre());

        // Cambiar el color según el dato booleano
        if (Lista.get(position).getColor()) {
            // Si es true, cambiar el color del CardView a verde y texto a blanco
            holder.cardView.getBackground().setTint(0xFF00FF00); // Verde
            // Each branch sets both the card tint and the text color, so a recycled holder never
            // keeps the previous driver's colors.
            holder.nombreDeliver.setTextColor(0xFFFFFFFF); // Blanco
        } else {
            holder.cardView.getBackground().setTintList(ColorStateList.valueOf(0xFFEF9110)); // Naranja
            holder.nombreDeliver.setTextColor(0xFF000000); // Negro
        }
    }

    @Override
    public int getItemCount() {
        return Lista.size();
    }

    public class ViewHolderDeliver extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView nombreDeliver;
        DeliversListener listenerholder;
        CardView cardView;

        public ViewHolderDeliver(@NonNull View itemView, DeliversListener listener) {
            super(itemView);
            nombreDeliver = itemView.findViewById(R.id.nombreDeliver);
            // The whole item view is the click target rather than a single button inside it.
            itemView.setOnClickListener(this);
            listenerholder=listener;
            cardView= itemView.findViewById(R.id.cardView);
        }

        @Override
        public void onClick(View view) {
            // The position is read at tap time and passed on unchecked, so the listener can
            // receive RecyclerView.NO_POSITION (-1) if the item has no current binding.
            listenerholder.clickDeliversMonitor(getBindingAdapterPosition());
        }
    }
}
