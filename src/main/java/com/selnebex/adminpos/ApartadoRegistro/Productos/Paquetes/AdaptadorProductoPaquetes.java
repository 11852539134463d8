/*
 * Shows a list of Producto items as cards built from tarjeta_producto_paquetes, with
 * classification text, stock, notes, formatted price, name, a quantity in a tinted circle, and a
 * picture loaded with Glide. The adapter hands its two listeners to every ViewHolder it creates,
 * and each holder reports taps and long presses with the position it is bound to. The adapter
 * keeps the list reference it was given, so later changes to that list appear only after the
 * caller notifies the adapter.
 */
package com.selnebex.adminpos.ApartadoRegistro.Productos.Paquetes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.Herramientas;

import java.util.List;

public class AdaptadorProductoPaquetes extends RecyclerView.Adapter<AdaptadorProductoPaquetes.ViewHolder>{
    // Datos del Adaptador con todos los datos
    private final List<Producto> productosList;
    // Click listener
    private final clickListener clickListener;
    // Click Long Listener
    private final longClickListener longClickListener;

    /**
     * Neither listener is checked for null; the holders call them on every tap, so both must be
     * non-null.
     */
    public AdaptadorProductoPaquetes(List<Producto> productosList, clickListener clickListener, longClickListener longClickListener) {
        this.productosList = productosList;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    @NonNull
    @Override
    public AdaptadorProductoPaquetes.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed so the card's XML layout params are applied, and attachToRoot is
        // false because RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tarjeta_producto_paquetes,parent, false);
        return new ViewHolder(view, clickListener, longClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull AdaptadorProductoPaquetes.ViewHolder holder, int position) {
        holder.Clasificacion.setText(productosList.get(position).getDesClasificacion());
        // getExistencia and getCantidad return String, so setText shows them as text rather than
        // reading them as resource ids.
        holder.Existencia.setText(productosList.get(position).getExistencia());
        holder.Obervaciones.setText(productosList.get(position).getObservaciones());
        // Precio1 is a double and is turned into text only through
        // Herramientas.StringFormatterMoney.
        holder.Precio.setText(Herramientas.StringFormatterMoney(productosList.get(position).getPrecio1()));
        holder.Nombre.setText(productosList.get(position).getDescripcion());
        holder.circulo.setText(productosList.get(position).getCantidad());
        holder.IVcirculo.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorLogo));
        // The memory cache is skipped, so each bind reloads the image from Glide's disk cache,
        // which keeps decoded resources, or from the source; a failed load shows sin_imagen.
        Glide.with(holder.itemView.getContext())
                .load(productosList.get(position).getImagen())
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .skipMemoryCache(true)
                .error(R.drawable.sin_imagen)
                .into(holder.imagen_productos);
    }

    @Override
    public int getItemCount() {
        return productosList.size();
    }

    //Puede capturar todos los datos del holder
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
        ImageView imagen_productos;
        TextView Clasificacion,Existencia,Obervaciones,Precio,Nombre,circulo;
        ImageView IVcirculo;
        clickListener clickListener;
        longClickListener longClickListener;
        /**
         * Views are looked up once per holder so that binding only sets values on them.
         */
        public ViewHolder(View v,clickListener clickListener,longClickListener longClickListener){
            super(v);
            imagen_productos = (ImageView) v.findViewById(R.id.imagen_productos);
            Clasificacion = (TextView) v.findViewById(R.id.Clasificacion);
            Existencia = (TextView) v.findViewById(R.id.Existencia);
            Obervaciones = (TextView) v.findViewById(R.id.Obervaciones);
            Precio = (TextView) v.findViewById(R.id.Precio);
            Nombre = (TextView) v.findViewById(R.id.Nombre);
            circulo = (TextView) v.findViewById(R.id.circulo);
            IVcirculo = (ImageView) v.findViewById(R.id.IVcirculo);
            this.clickListener = clickListener;
            this.longClickListener = longClickListener;
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }
        @Override
        public void onClick(View v) {
            // getBindingAdapterPosition returns RecyclerView.NO_POSITION (-1) if the item was
            // removed or is pending a layout pass, and the listener then receives -1.
            clickListener.click(getBindingAdapterPosition(), v);
        }
        @Override
        public boolean onLongClick(View v) {
            longClickListener.longClick(getBindingAdapterPosition(), v);
            // Returning true consumes the long press, so a normal click is not also delivered for
            // the same touch.
            return true;
        }
    }

    /**
     * Implemented by the screen that owns the list; pos is the adapter position, and v is the
     * tapped card.
     */
    public  interface clickListener{
        void click(int pos, View v);
    }
    public  interface longClickListener{
        void longClick(int pos, View v);
    }
}
