/*
 * Displays the items of a quotation cart in a RecyclerView and reports taps on them. Each Carrito
 * item shows its thumbnail loaded by Glide, its title, unit price, quantity and total. The adapter
 * is declared on the raw RecyclerView.Adapter type, so onBindViewHolder casts the generic holder
 * back to Holder. The cast succeeds because onCreateViewHolder only builds Holder instances. Taps
 * go from the holder to the productosListener given to the constructor.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selnebex.adminpos.ApartadoTienda.Tienda.Carrito;
import com.selnebex.adminpos.R;

import java.util.ArrayList;

public class AdaptadorCarritoCotizaciones extends RecyclerView.Adapter {
    private final ArrayList<Carrito> carrito;
    private final Context context;

    private final productosListener listenerProductos;

    public AdaptadorCarritoCotizaciones(Context context, ArrayList<Carrito> carrito, productosListener listenerProductos) {
        this.context = context;
        this.carrito = carrito;
        this.listenerProductos = listenerProductos;
    }



    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = (LayoutInflater.from(context)).inflate(R.layout.lista_carrito_cotizaciones, null);

        return new Holder(view,listenerProductos);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Carrito productos = carrito.get(position);
        Holder holders = (Holder) holder;
        // The thumbnail is cached on disk as the decoded resource but kept out of Glide's memory
        // cache. Any load failure shows the sin_imagen drawable instead.
        Glide.with(context).load(productos.getThumbnail()).diskCacheStrategy(DiskCacheStrategy.RESOURCE).skipMemoryCache(true).error(R.drawable.sin_imagen).into(holders.imagen);
        holders.titulo.setText(productos.getTitle());
        // Price and total are shown as a dollar sign followed by the value's string form, with no
        // further formatting. Quantity goes through String.valueOf for setText.
        holders.precio.setText("$" + productos.getPrecio());
        holders.cantidad.setText(String.valueOf(productos.getCantidad()));
        holders.total.setText("$" +productos.getTotal());

    }


    @Override
    public int getItemCount() {
        return carrito.size();
    }

    public static class Holder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView imagen;
        TextView titulo, precio, cantidad, total;
        productosListener listenerProductos;

        public Holder(View itemView, productosListener listenerProductos) {
            super(itemView);
            imagen = (ImageView) itemView.findViewById(R.id.book_img_id_c);
            titulo = itemView.findViewById(R.id.book_title_id_c);
            precio = itemView.findViewById(R.id.book_price_id_c);
            cantidad = itemView.findViewById(R.id.book_cantidad_c);
            total = itemView.findViewById(R.id.book_total_c);

            this.listenerProductos = listenerProductos;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The forwarded position is the holder's current binding position. It can be
            // RecyclerView.NO_POSITION (-1) if the row was removed before the tap was handled.
            listenerProductos.carritoClick(getBindingAdapterPosition());
        }

    }

    public interface productosListener{
        void carritoClick(int pos);
    }
}
