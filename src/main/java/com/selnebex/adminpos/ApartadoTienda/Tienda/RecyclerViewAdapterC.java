/*
 * Binds store cart rows to cards showing title, price, quantity and total, and records which row
 * was last long-pressed. Both the list and that position are static. What other classes read is
 * therefore the list of the newest adapter and the most recent long press.
 */
package com.selnebex.adminpos.ApartadoTienda.Tienda;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.Herramientas;

import java.util.List;

/**
 * Adaptador del carrito de la tienda. mData es la misma lista que Fragment_Carrito.lstCarrito;
 * RecyclerViewAdapter la lee para sumar cantidades a un renglón ya existente. posicion es el renglón
 * de la última pulsación larga, que abre el menú Editar / Eliminar de Fragment_Carrito.
 */
public class RecyclerViewAdapterC extends RecyclerView.Adapter<RecyclerViewAdapterC.MyViewHolder> {

    private final Context mContext;
    /**
     * Static, so each new adapter replaces the list that every reader sees.
     */
    public static List<Carrito> mData;
    /**
     * Adapter position of the last long-pressed row. It can be RecyclerView.NO_POSITION if the row
     * had no adapter position when it was pressed.
     */
    public static int posicion;

    public RecyclerViewAdapterC(Context mContext, List<Carrito> mData) {
        this.mContext = mContext;
        RecyclerViewAdapterC.mData = mData;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.cardview_item_carrito, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Carrito carrito = mData.get(position);
        holder.titulo.setText(carrito.getTitle());
        holder.precio.setText(carrito.getPrecio());
        // Only the quantity is formatted, through Herramientas; price and total are already text
        // and are shown as stored.
        holder.cantidad.setText(Herramientas.StringFormatterNumber(carrito.getCantidad()));
        holder.total.setText(carrito.getTotal());
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView titulo, precio, cantidad, total;

        public MyViewHolder(View itemView) {
            super(itemView);
            titulo = itemView.findViewById(R.id.titulo_carrito);
            precio = itemView.findViewById(R.id.precio_carrito);
            cantidad = itemView.findViewById(R.id.cantidad_carrito);
            total = itemView.findViewById(R.id.total_carrito);
            // false: la pulsación larga sigue al menú contextual que registra Fragment_Carrito
            itemView.setOnLongClickListener(v -> {
                posicion = getAdapterPosition();
                return false;
            });
        }
    }
}
