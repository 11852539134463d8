/*
 * Lists product search results, showing each product's description and cost on a
 * tarjeta_mercancia_productos card. Holders register themselves as click listeners and report the
 * tapped position through OnNoteListener. ActivityTraspasoAlmacen implements that interface with
 * an empty body.
 */
package com.selnebex.adminpos.ApartadoInventario.TraspasoAlmacen;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.datosdelproducto;

import java.util.ArrayList;

public class AdaptadorProducto extends RecyclerView.Adapter<AdaptadorProducto.ViewHolderTraspasoproducto> {

    /**
     * The list is kept by reference; ObtenerWebService clears and refills a shared list,
     * FragmentProducto.listaproducto.
     */
    private final ArrayList<datosdelproducto> listadatos;
    private final OnNoteListener mOnNoteListener;

    public AdaptadorProducto(ArrayList<datosdelproducto> listadatos, AdaptadorProducto.OnNoteListener onNoteListener) {
        this.listadatos = listadatos;
        mOnNoteListener = onNoteListener;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull AdaptadorProducto.ViewHolderTraspasoproducto holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull AdaptadorProducto.ViewHolderTraspasoproducto holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops any animation still running on the row when it leaves the window, so a recycled
        // view does not carry it onto another item.
        holder.itemView.clearAnimation();
    }

    @NonNull
    @Override
    public ViewHolderTraspasoproducto onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tarjeta_mercancia_productos, parent, false);
        return new AdaptadorProducto.ViewHolderTraspasoproducto(view, mOnNoteListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderTraspasoproducto holder, int position) {
        // Only the name and cost are shown; the other values stored in datosdelproducto are not
        // bound here.
        holder.productosn.setText(listadatos.get(position).getNomProductos());
        holder.costosp.setText(listadatos.get(position).getCostos());
    }

    @Override
    public int getItemCount() {
        return listadatos.size();
    }


    public class ViewHolderTraspasoproducto extends RecyclerView.ViewHolder implements View.OnClickListener {

        AdaptadorProducto.OnNoteListener onNoteListener;
        TextView productosn;
        TextView costosp;

        public ViewHolderTraspasoproducto(@NonNull View itemView, AdaptadorProducto.OnNoteListener onNoteListener) {
            super(itemView);
            productosn = (TextView) itemView.findViewById(R.id.descripcion1);
            costosp = (TextView) itemView.findViewById(R.id.costpro1);
            this.onNoteListener = onNoteListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position can be RecyclerView.NO_POSITION (-1) if the holder is no longer bound.
            onNoteListener.onNoteClick(getBindingAdapterPosition());
        }
    }

    public interface OnNoteListener {
        void onNoteClick(int position);
    }
}
