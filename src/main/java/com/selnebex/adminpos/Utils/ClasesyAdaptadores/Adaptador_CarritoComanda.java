/*
 * Shows the items of an order cart with image, description, quantity, unit price, line total and
 * optional observations, and forwards a tap on any item to carritoCuentaListener. The image is
 * loaded with Glide. When loading fails, a placeholder bitmap built from the description, in a
 * color derived from it, is shown instead. A negative price is displayed as its absolute value and
 * its line total as zero. Holders are only of type Holder, which onBindViewHolder relies on when
 * it casts.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.GenerateImageByDes;
import com.selnebex.adminpos.Utils.Herramientas;

import java.util.ArrayList;

/**
 * Declared with the raw Adapter type, so RecyclerView hands back plain ViewHolders and
 * onBindViewHolder casts them to Holder.
 */
public class Adaptador_CarritoComanda extends RecyclerView.Adapter {

    private final Context context;
    private final ArrayList<CarritoComandas> listCarritoComandas;
    private final carritoCuentaListener listenerCarritoCuentas;

    public Adaptador_CarritoComanda(Context context, ArrayList<CarritoComandas> listCarritoComandas, carritoCuentaListener listenerCarritoCuentas) {
        this.context = context;
        this.listCarritoComandas = listCarritoComandas;
        this.listenerCarritoCuentas = listenerCarritoCuentas;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Inflated with no parent, so the layout root's width and height attributes are not
        // applied and RecyclerView gives the row default layout params.
        view = LayoutInflater.from(context).inflate(R.layout.lista_carrito_comanda, null);

        return new Holder(view, listenerCarritoCuentas);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CarritoComandas  producto = listCarritoComandas.get(position);

        // The cast holds because onCreateViewHolder only ever returns Holder.
        Holder holder_c = (Holder) holder;

        double cantidad =  producto.getCantidad();
        double precio = producto.getPrecio();
        // Line total before display: for example, 3 units at 12.5 give 37.5, and a negative price
        // makes the total negative too.
        double total = cantidad * precio;


        // RESOURCE caches the decoded, transformed image on disk, while skipMemoryCache keeps it
        // out of memory. The error drawable is a flat color from the description, but onLoadFailed
        // below replaces it with a placeholder bitmap.
        Glide.with(holder.itemView.getContext())
                .load(producto.getThumbnaill())
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .skipMemoryCache(true)
                .error(new ColorDrawable(GenerateImageByDes.generateColorFromString(producto.getDescripcion())))
                .into(new CustomViewTarget<ImageView, Drawable>(holder_c.imagen) {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {

                        holder_c.imagen.setImageDrawable(resource);



                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {

                      // The placeholder uses the same color as the error drawable, since both come
                      // from generateColorFromString on the description.
                      String  productName = producto.getDescripcion();

                        int color = GenerateImageByDes.generateColorFromString(productName);
                        Bitmap bitmap = GenerateImageByDes.createPlaceholderImage(productName, color, holder.itemView.getContext());

                        holder_c.imagen.setImageBitmap(bitmap);



                    }

                    // Drops the released drawable from the image view.
                    @Override
                    protected void onResourceCleared(@Nullable Drawable placeholder) {
                        holder_c.imagen.setImageDrawable(placeholder);
                    }
                });

        holder_c.nombre.setText(producto.getDescripcion());
        // Concatenation prints the double in Java's default form, so a quantity of 2 shows as 2.0.
        holder_c.cantidad.setText(""+cantidad);

        // Only the sign is dropped for display: a price of -45 is formatted from 45.
        if(precio<0) {
            holder_c.precio.setText("$" + Herramientas.StringFormatterMoney(precio*(-1)));
        }else {
            holder_c.precio.setText("$" + Herramientas.StringFormatterMoney(precio));
        }

        // A negative price marks a dish inside a buffet: the buffet is charged once, the dish
        // itself costs nothing, so its total shows $0.
        if(total<0) {
            // Multiplying by zero forces the amount to 0: for example, 2 units at -45 give -90,
            // then 90, then 0.
            holder_c.total.setText("$" + Herramientas.StringFormatterMoney(total*(-1)*0));
        }else {
            holder_c.total.setText("$" + Herramientas.StringFormatterMoney(total));
        }

          // Blank or whitespace-only observations hide the row. The text view keeps its old text
          // while hidden and is set again when shown. getObservaciones must not return null here.
          if (producto.getObservaciones().trim().isEmpty()) {
            holder_c.LLObservaciones.setVisibility(View.GONE);
        } else {
            holder_c.LLObservaciones.setVisibility(View.VISIBLE);
            holder_c.observaciones.setText(producto.getObservaciones());}
    }

    @Override
    public int getItemCount() {
        return listCarritoComandas.size();
    }


    /**
     * Static, so it holds no reference to the adapter; the listener is passed in instead.
     */
    public static class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nombre;
        TextView cantidad;
        TextView precio;
        TextView total;
        ImageView imagen;
        TextView observaciones;
        LinearLayout LLObservaciones;
        carritoCuentaListener listenerCarritoCuentas;

        public Holder(@NonNull View itemView, carritoCuentaListener listenerCarritoCuentas) {
            super(itemView);

            nombre = itemView.findViewById(R.id.book_title_id_c);
            cantidad =  itemView.findViewById(R.id.book_cantidad_c);
            precio =  itemView.findViewById(R.id.book_price_id_c);
            total = itemView.findViewById(R.id.book_total_c);
            imagen = itemView.findViewById(R.id.book_img_id_c);
            observaciones = itemView.findViewById(R.id.observacion);
            LLObservaciones =itemView.findViewById(R.id.LLObservaciones);

            this.listenerCarritoCuentas = listenerCarritoCuentas;
            itemView.setOnClickListener(this); // <-- Establece el OnClickListener para toda la tarjeta
        }

        // Implementa el método onClick
        @Override
        public void onClick(View v) {
            // Llama al método carritoClick() en la interfaz listenerCarritoCuentas
            listenerCarritoCuentas.carritoClick(getBindingAdapterPosition(),v);
            // Pasa la posición del elemento en el RecyclerView
        }

    }

    /**
     * Receives the binding position of the tapped item, which is -1 when the row is no longer
     * bound, along with the row view.
     */
    public interface carritoCuentaListener {// Método para manejar el clic en la tarjeta
        void carritoClick(int position,View view);
    }
}
