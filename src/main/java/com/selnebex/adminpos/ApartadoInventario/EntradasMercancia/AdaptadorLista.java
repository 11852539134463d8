/*
 * Shows goods-entry summaries in a RecyclerView and reports row taps to a listener the caller
 * supplies. Each row inflates listaentradafragmentuno and shows date, warehouse, supplier, user,
 * notes and amount from one datosentradafragmentuno. The holder registers itself as its row's
 * click handler and forwards the tapped position through Onclick_EntradaMer.
 */
package com.selnebex.adminpos.ApartadoInventario.EntradasMercancia;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.datosentradafragmentuno;

import java.util.ArrayList;

public class AdaptadorLista extends RecyclerView.Adapter<AdaptadorLista.ViewHolderEntradaUno>{
    private final ArrayList<datosentradafragmentuno> listadatos;
    private final Onclick_EntradaMer mOnNoteListener;
    public AdaptadorLista(ArrayList<datosentradafragmentuno> listadatos, Onclick_EntradaMer onNoteListener){
        this.listadatos=listadatos;
        this.mOnNoteListener=onNoteListener;
    }

    @NonNull
    @Override
    public ViewHolderEntradaUno onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listaentradafragmentuno,parent,false);
        return new ViewHolderEntradaUno(view,mOnNoteListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderEntradaUno holder, int position) {
       holder.fecha.setText(listadatos.get(position).getFecha());
        holder.almacen.setText(listadatos.get(position).getAlmacen());
        // The supplier value is shown in the view named origen.
        holder.origen.setText(listadatos.get(position).getProveedor());
        holder.usuario.setText(listadatos.get(position).getUsuario());
        holder.observacion.setText(listadatos.get(position).getObservaciones());
        holder.importe.setText(listadatos.get(position).getImporte());
    }

    @Override
    public int getItemCount() {
        return listadatos.size();
    }
    public class ViewHolderEntradaUno extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView fecha,almacen,origen,importe,usuario,observacion;
        Onclick_EntradaMer onclick_entradaMer;
        /**
         * Each holder receives the adapter's single listener, so every row reports to the same
         * callback.
         */
        public ViewHolderEntradaUno(@NonNull View itemView,Onclick_EntradaMer onclick_entradaMer) {
            super(itemView);
            fecha=itemView.findViewById(R.id.fechape);
            almacen=itemView.findViewById(R.id.almacenpe);
            origen=itemView.findViewById(R.id.origenpe);
            importe=itemView.findViewById(R.id.impor);
            usuario=itemView.findViewById(R.id.usuariope);
            observacion=itemView.findViewById(R.id.observa);
            //listener para el rectyclerview
            this.onclick_entradaMer=onclick_entradaMer;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getBindingAdapterPosition returns RecyclerView.NO_POSITION (-1) while a row is being
            // removed or not yet bound, so implementations need to check it before indexing the
            // list.
            onclick_entradaMer.onNoteClick(getBindingAdapterPosition(),view);
        }
    }
    //creacion de la interfas
    public interface Onclick_EntradaMer{
        /**
         * Receives the adapter position of the tapped row and the row view itself.
         */
        void onNoteClick(int position, View v);
    }
}
