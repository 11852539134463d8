/*
 * Shows each kitchen as a card with its description and the user who modified it, and reports taps
 * back by row position. The activity passes in its own model list and listens for clicks. The
 * adapter keeps that same list, so the activity's clear, refill and notifyDataSetChanged calls
 * change what the rows show. Each row's click goes from the view holder to areasListener, and the
 * activity uses the position to read its parallel id and name lists.
 */
package com.selnebex.adminpos.ApartadoConfigurarRestaurante.AgregarCocinas;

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

public  class Adaptador_areasrest extends RecyclerView.Adapter<Adaptador_areasrest.ViewHolderAreas>{

    private final Context context;
    /**
     * Kept by reference, not copied, so the row count and bound text follow whatever the caller
     * puts in this list.
     */
    private final ArrayList<ModeloDatosCocina> listaareasrest;
    private final areasListener listenerAreas;

    public Adaptador_areasrest(ArrayList<ModeloDatosCocina> listaareasrest, Context context, areasListener listenerAreas) {
        this.context = context;
        this.listaareasrest = listaareasrest;
        this.listenerAreas = listenerAreas;

    }

    /**
     * The host implements this. The index it receives is the tapped row's adapter position, which
     * the activity uses to look up that kitchen's id and name.
     */
    public interface areasListener{
        void areasClick(int posicion);
    }

    @NonNull
    @Override
    public ViewHolderAreas onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lista_agregar_cocinas,parent,false);
        return new ViewHolderAreas(view,listenerAreas);
    }

    @Override
    public void onBindViewHolder(@NonNull Adaptador_areasrest.ViewHolderAreas holder, int position) {
        holder.modifico.setText(listaareasrest.get(position).getModifico());
        holder.area.setText(listaareasrest.get(position).getArea());
    }

    @Override
    public int getItemCount() {
        return listaareasrest.size();
    }

    public class ViewHolderAreas extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView area,modifico;
        CardView cardAreas;
        areasListener listenerAreas;

        public ViewHolderAreas(View itemView, areasListener listenerAreas){
            super(itemView);
            area = itemView.findViewById(R.id.arearest);
            modifico = itemView.findViewById(R.id.modificorest);
            cardAreas = itemView.findViewById(R.id.cardviewareas);
            this.listenerAreas = listenerAreas;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            listenerAreas.areasClick(getBindingAdapterPosition());
        }
    }


}
