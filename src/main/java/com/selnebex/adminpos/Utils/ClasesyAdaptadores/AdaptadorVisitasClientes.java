/*
 * Shows a read-only list of client visits, each row with a name and a date taken by position from
 * the list given to the constructor.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;

import java.util.ArrayList;

public class AdaptadorVisitasClientes extends RecyclerView.Adapter<AdaptadorVisitasClientes.ViewHoldervisitasclientes>{
    ArrayList<datosvisitasclientes> listadatos;
    /**
     * Keeps the list by reference; rows reflect changes to it only after the adapter is notified.
     */
    public AdaptadorVisitasClientes(ArrayList<datosvisitasclientes> listadatos){this.listadatos=listadatos;}
    @NonNull

    @Override
    public AdaptadorVisitasClientes.ViewHoldervisitasclientes onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.listavisita,parent,false);
        return new ViewHoldervisitasclientes(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AdaptadorVisitasClientes.ViewHoldervisitasclientes holder, int position) {
        holder.nombresc.setText(listadatos.get(position).getNombres());
        holder.fechasv.setText(listadatos.get(position).getFechas());
    }

    @Override
    public int getItemCount() {
        return listadatos.size();
    }

    /**
     * Holds the two text views so binding does not look them up again; rows have no click
     * handling.
     */
    public class ViewHoldervisitasclientes extends RecyclerView.ViewHolder {
        TextView nombresc,fechasv;
        public ViewHoldervisitasclientes(@NonNull View itemView) {
            super(itemView);
            fechasv=(TextView) itemView.findViewById(R.id.fechavc);
            nombresc=(TextView) itemView.findViewById(R.id.nombrevc);
        }
    }
}
