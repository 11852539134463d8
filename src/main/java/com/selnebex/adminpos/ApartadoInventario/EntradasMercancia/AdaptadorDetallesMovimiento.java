/*
 * Binds movement-detail records to RecyclerView rows: each row inflates movimientodetalleslista
 * and fills six text views with the name, cost, IVA, IEPS, quantity and date of one
 * datosMovimientos.
 */
package com.selnebex.adminpos.ApartadoInventario.EntradasMercancia;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.datosMovimientos;

import java.util.ArrayList;

public class AdaptadorDetallesMovimiento  extends RecyclerView.Adapter<AdaptadorDetallesMovimiento.ViewHolderMovimientos>{
    /**
     * Kept by reference, not copied, so changes the owner makes to this list appear after the next
     * rebind or adapter reset.
     */
    private final ArrayList<datosMovimientos> listadatos;

    public AdaptadorDetallesMovimiento(ArrayList<datosMovimientos> listadatos) {
        this.listadatos = listadatos;
    }

    @NonNull
    @Override
    public ViewHolderMovimientos onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the XML layout params apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.movimientodetalleslista,parent,false);
        return new AdaptadorDetallesMovimiento.ViewHolderMovimientos(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderMovimientos holder, int position) {
        holder.nombreM.setText(listadatos.get(position).getNomMovimiento());
        holder.costoM.setText(listadatos.get(position).getCosMovimiento());
        holder.ivaM.setText(listadatos.get(position).getIvaMovimiento());
        holder.iepsM.setText(listadatos.get(position).getIepsMovimiento());
        holder.cantidad.setText(listadatos.get(position).getCanMovimiento());
        holder.fechaM.setText(listadatos.get(position).getFechaMovimiento());
    }

    @Override
    public int getItemCount() {
        // Read live from the shared list, so an empty list gives zero rows.
        return listadatos.size();
    }

    public class ViewHolderMovimientos extends RecyclerView.ViewHolder {
        /**
         * Looked up once per holder, so binding does not repeat findViewById.
         */
        TextView nombreM,costoM,ivaM,iepsM,cantidad,fechaM;
        public ViewHolderMovimientos(@NonNull View itemView) {
            super(itemView);
            nombreM=itemView.findViewById(R.id.nomMovimiento);
            costoM=itemView.findViewById(R.id.costMovimiento);
            ivaM=itemView.findViewById(R.id.ivaMovimiento);
            iepsM=itemView.findViewById(R.id.iepsMovimiento);
            cantidad=itemView.findViewById(R.id.cantiMovimiento);
            fechaM=itemView.findViewById(R.id.fechaMovimiento);
        }
    }
}
