/*
 * Binds a list of ModeloListaProductosMonitor to RecyclerView rows inflated from
 * monitor_lista_productos, one row per entry. Each row shows the quantity through
 * Herramientas.StringFormatterNumberINT and the description as given. onCreateViewHolder always
 * builds a Holder, which is what makes the cast in onBindViewHolder hold.
 */
package com.selnebex.adminpos.ApartadoRestaurante.MonitorReparto;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.Herramientas;

import java.util.ArrayList;

public class AdaptadorListaProductos extends RecyclerView.Adapter {

    /**
     * The caller's list is kept by reference, so the row count and contents follow that list; the
     * owner has to notify the adapter after changing it.
     */
    private final ArrayList<ModeloListaProductosMonitor> listaProductosMonitor;

    public static class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView cantidad, descripcion;

        /**
         * Looks up both TextViews once per inflated row, so binding only has to set their text.
         */
        public Holder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            cantidad = itemView.findViewById(R.id.cantidad);
            descripcion = itemView.findViewById(R.id.descripcion);
        }

        @Override
        public void onClick(View v) {
        }
    }

    public AdaptadorListaProductos(ArrayList<ModeloListaProductosMonitor> listaProductosMonitor) {
        this.listaProductosMonitor = listaProductosMonitor;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.monitor_lista_productos, parent, false);
        return new AdaptadorListaProductos.Holder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Holder eh = (Holder) holder;

        // Position comes from RecyclerView and stays below getItemCount, which is the list's size.
        ModeloListaProductosMonitor modelo = listaProductosMonitor.get(position);

        eh.cantidad.setText(Herramientas.StringFormatterNumberINT(modelo.getCantidad()));
        eh.descripcion.setText(modelo.getDescripcion());
    }

    @Override
    public int getItemCount() {
        return listaProductosMonitor.size();
    }
}
