/*
 * Lists restaurant areas with their description, who last changed them and, only for areas that
 * charge for service, the service description and percentage. A tap anywhere on the row is passed
 * to areasListener by position. ViewHolderAreas is a non-static inner class, so each holder keeps
 * a reference to its enclosing adapter.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;

import java.util.ArrayList;

public class Adaptador_areasrest extends RecyclerView.Adapter<Adaptador_areasrest.ViewHolderAreas> {

    private final areasListener listenerAreas;
    private final ArrayList<ModeloDatosAreas> listaareasrest;

    public Adaptador_areasrest(ArrayList<ModeloDatosAreas> listaareasrest, areasListener listenerAreas) {
        this.listaareasrest = listaareasrest;
        this.listenerAreas = listenerAreas;
    }

    @NonNull
    @Override
    public ViewHolderAreas onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Passing the parent with attachToRoot false keeps the XML root's layout params and leaves
        // adding the view to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lista_areas, parent, false);

        return new ViewHolderAreas(view, listenerAreas);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderAreas holder, int position) {

        // All four texts are set even for areas without a service charge, whose service rows are
        // then hidden.
        holder.modifico.setText(listaareasrest.get(position).getModifico());
        holder.area.setText(listaareasrest.get(position).getDescripcion());
        holder.servicio.setText(listaareasrest.get(position).getDescripcionServicio());
        holder.porcentaje.setText(listaareasrest.get(position).getPorcentajeServicio());

       // Only a cobro value of exactly 1 shows the service rows; 0 or any other value hides both.
       // Setting visibility in both branches stops a recycled card from keeping the rows of a
       // previous area.
       if( listaareasrest.get(position).getCobroServicio() == 1){

           holder.LLPorcentaje.setVisibility(View.VISIBLE);
           holder.LLServicio.setVisibility(View.VISIBLE);

       }else {

           holder.LLPorcentaje.setVisibility(View.GONE);
           holder.LLServicio.setVisibility(View.GONE);
       }
    }

    @Override
    public int getItemCount() {
        return listaareasrest.size();
    }

    public class ViewHolderAreas extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView area, modifico, servicio, porcentaje;

        LinearLayout LLPorcentaje,LLServicio;
        CardView cardAreas;
        areasListener listenerAreas;

        public ViewHolderAreas(@NonNull View itemView, areasListener listenerAreas) {
            super(itemView);

            area = itemView.findViewById(R.id.arearest);
            modifico = itemView.findViewById(R.id.modificorest);
            cardAreas = itemView.findViewById(R.id.cardviewareas);
            servicio = itemView.findViewById(R.id.servicio);
            porcentaje = itemView.findViewById(R.id.porcentaje);
            LLPorcentaje = itemView.findViewById(R.id.LLPorcentaje);
            LLServicio = itemView.findViewById(R.id.LLServicio);

            this.listenerAreas = listenerAreas;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // The position is read when the tap happens, so it reflects inserts and removals made
            // after the card was bound.
            listenerAreas.areasClick(getBindingAdapterPosition());
        }
    }

    public interface areasListener {
        void areasClick(int posicion);
    }
}
