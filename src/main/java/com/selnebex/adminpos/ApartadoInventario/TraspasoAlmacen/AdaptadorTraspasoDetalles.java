/*
 * Shows the detail lines of one transfer: name, amount, origin, destination and quantity, one row
 * per record, using the listatraspasodetalles layout. It is read-only, with no click listener, and
 * simply copies each record's getters into the holder's five text views when a row is bound.
 */
package com.selnebex.adminpos.ApartadoInventario.TraspasoAlmacen;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.datosTraspasoDetalles;

import java.util.ArrayList;

public class AdaptadorTraspasoDetalles extends RecyclerView.Adapter<AdaptadorTraspasoDetalles.HolderViewAdaptadorTraspasoDetalles> {

    /**
     * The list is kept by reference; the row count follows its current size.
     */
    private final ArrayList<datosTraspasoDetalles> listadatos;

    public AdaptadorTraspasoDetalles(ArrayList<datosTraspasoDetalles> listadatos) {
        this.listadatos = listadatos;
    }
    @NonNull
    @Override
    public HolderViewAdaptadorTraspasoDetalles onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listatraspasodetalles,parent,false);
        return new AdaptadorTraspasoDetalles.HolderViewAdaptadorTraspasoDetalles(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HolderViewAdaptadorTraspasoDetalles holder, int position) {
        holder.nomD.setText(listadatos.get(position).getNomD());
        // Amount and quantity are passed to setText as the getters return them.
        holder.importeD.setText((listadatos.get(position).getImporteD()));
        holder.origenD.setText(listadatos.get(position).getOrigenD());
        holder.destinoD.setText(listadatos.get(position).getDestinoD());
        holder.cantidadD.setText((listadatos.get(position).getCantidadD()));
    }

    @Override
    public int getItemCount() {
        return listadatos.size();
    }

    public class HolderViewAdaptadorTraspasoDetalles extends RecyclerView.ViewHolder {
        TextView nomD;
        TextView importeD;
        TextView origenD;
        TextView destinoD;
        TextView cantidadD;

        /**
         * The five views are looked up once per holder and reused each time the holder is bound.
         */
        public HolderViewAdaptadorTraspasoDetalles(@NonNull View itemView) {
            super(itemView);
            nomD = (TextView) itemView.findViewById(R.id.nomD);
            importeD = (TextView) itemView.findViewById(R.id.importeD);
            origenD=(TextView) itemView.findViewById(R.id.origenD);
            destinoD=(TextView) itemView.findViewById(R.id.destinoD);
            cantidadD =(TextView) itemView.findViewById(R.id.cantidadD);
        }
    }
}
