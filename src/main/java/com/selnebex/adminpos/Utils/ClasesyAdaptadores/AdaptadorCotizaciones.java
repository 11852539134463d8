/*
 * Shows products for a quote, each with an image loaded by Glide, a description and a "$"-prefixed
 * price, and forwards a tap on any row to productosListener with its position. The adapter is
 * declared over the raw RecyclerView.ViewHolder type, so onBindViewHolder casts to Holder.
 * onCreateViewHolder only creates Holder instances.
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
import com.selnebex.adminpos.R;

import java.util.ArrayList;

public class AdaptadorCotizaciones extends RecyclerView.Adapter {

    private final ArrayList<ProductosCotizacion> listProductos;
    private final Context context;
    private final productosListener listenerProductos;

    public interface productosListener{
        void productosClick(int position);
    }

    public AdaptadorCotizaciones(Context context, ArrayList<ProductosCotizacion> listProductos,productosListener listener) {
        this.context = context;
        this.listProductos = listProductos;
        this.listenerProductos = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with a null root, so layout_* attributes on the layout's root view are not
        // applied and RecyclerView gives the row default layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.lista_cotizaciones_productos,null);
        return new Holder(view,listenerProductos);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ProductosCotizacion productos = listProductos.get(position);
        Holder holder1 = (Holder)holder;
        // Disk caching is off and the memory cache is skipped, so Glide fetches the image again on
        // every bind. If the load fails, sin_imagen is shown.
        Glide.with(context).load(productos.getImagen()).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                .error(R.drawable.sin_imagen).into(holder1.imagen);
        holder1.nombre.setText(productos.getDescripion());
        // Plain string concatenation: a price of 12.5 is shown as "$12.5", with no number
        // formatting.
        holder1.precio.setText("$"+productos.getPrecio());

    }

    @Override
    public int getItemCount() {
        return listProductos.size();
    }

    /**
     * Static nested class, so it holds no reference to the adapter. The listener arrives through
     * the constructor.
     */
    public static class Holder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView nombre, precio;
        ImageView imagen;
        productosListener listenerProductos;
        public Holder(@NonNull View itemView,productosListener listener) {
            super(itemView);

            imagen = (ImageView) itemView.findViewById(R.id.imagen_cardview);
            nombre = (TextView) itemView.findViewById(R.id.descripcion_cardview);
            precio = (TextView) itemView.findViewById(R.id.precio_cardview);

            this.listenerProductos = listener;
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Position read at tap time. It is -1 if the holder is no longer bound.
            listenerProductos.productosClick(getBindingAdapterPosition());
        }
    }
}
