/*
 * Displays cart items as list rows, one CarritoComandas per row from the list passed in. Each row
 * shows the item's thumbnail, description, quantity, unit price, line total and optional notes.
 * The adapter reads the caller's list directly, so whoever changes that list must notify the
 * adapter. A tap on a row goes to the carritoCuentaListener given at construction, together with
 * the row's position and view, and that listener decides what to do with the item.
 */
package com.selnebex.adminpos.Kiosco;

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
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.CarritoComandas;
import com.selnebex.adminpos.Utils.GenerateImageByDes;
import com.selnebex.adminpos.Utils.Herramientas;

import java.util.ArrayList;

public class Adaptador_Carrito_Kiosco extends RecyclerView.Adapter {

    private final ArrayList<CarritoComandas> listCarritoComandas;
    private final Context context;
    private final carritoCuentaListener listenerCarritoCuentas;

    public Adaptador_Carrito_Kiosco(Context context, ArrayList<CarritoComandas> listCarritoComandas, carritoCuentaListener listenerCarritoCuentas) {
        this.context = context;
        this.listCarritoComandas = listCarritoComandas;
        this.listenerCarritoCuentas = listenerCarritoCuentas;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflating with a null parent means the layout parameters declared on the row's root
        // element are not applied.
        final View mview = LayoutInflater.from(context).inflate(R.layout.lista_carrito_comanda, null);

        return new Holder(mview, listenerCarritoCuentas);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CarritoComandas carritoComandas = listCarritoComandas.get(position);

        Holder pinDIO = (Holder) holder;

        double cantidadProducto = carritoComandas.getCantidad();
        double precioProducto = carritoComandas.getPrecio();
        // The line total is quantity times unit price; for example 2 × 35.5 gives 71.0. Both
        // values stay doubles, so fractional quantities carry through.
        double costoTotal = cantidadProducto * precioProducto;
        // Loads the thumbnail into a custom target that sets the row's ImageView. Decoded
        // resources are cached on disk while the memory cache is skipped. The error drawable is a
        // flat color generated from the description.
        Glide.with(holder.itemView.getContext())
                .load(carritoComandas.getThumbnaill())
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .skipMemoryCache(true)
                .error(new ColorDrawable(GenerateImageByDes.generateColorFromString(carritoComandas.getDescripcion())))
                .into(new CustomTarget<Drawable>() {
                    // A load that succeeds replaces the row image with the loaded drawable.
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        pinDIO.imagen.setImageDrawable(resource);
                    }
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {}
                    // When the load fails, the row gets a bitmap built from the description text,
                    // on a background color generated from that same text.
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        String text = carritoComandas.getDescripcion();
                        int backgroundColor = GenerateImageByDes.generateColorFromString(text);
                        Bitmap placeholderImage = GenerateImageByDes.createPlaceholderImage(text, backgroundColor,holder.itemView.getContext());
                        pinDIO.imagen.setImageBitmap(placeholderImage);
                    }
                });
        pinDIO.nombre.setText(carritoComandas.getDescripcion());
        // Concatenating a double shows whole quantities with a decimal, so 2 appears as "2.0".
        pinDIO.cantidad.setText(cantidadProducto + "");
        // A negative price is shown without its sign; for example, -15 displays as "$" plus the
        // formatted 15. The line total below is handled the same way.
        if (precioProducto < 0) {
            pinDIO.precio.setText("$" + Herramientas.StringFormatterMoney(precioProducto * -1));
        } else {
            pinDIO.precio.setText("$" + Herramientas.StringFormatterMoney(precioProducto));
        }

        if (costoTotal < 0) {
            pinDIO.total.setText("$" + Herramientas.StringFormatterMoney(costoTotal * -1));
        } else {
            pinDIO.total.setText("$" + Herramientas.StringFormatterMoney(costoTotal));
        }

        // getObservaciones must return non-null here because it is trimmed. Blank or
        // whitespace-only notes hide the whole notes block, and anything else shows it with the
        // untrimmed text.
        if (carritoComandas.getObservaciones().trim().isEmpty()) {
            pinDIO.LLObservaciones.setVisibility(View.GONE);
        } else {
            pinDIO.LLObservaciones.setVisibility(View.VISIBLE);
            pinDIO.observaciones.setText(carritoComandas.getObservaciones());
        }


    }

    public interface carritoCuentaListener {
        void carritoClick(int position, View view);
    }

    @Override
    public int getItemCount() {
        return listCarritoComandas.size();
    }

    /**
     * Finds the row's views once when the holder is created and forwards taps on the whole row to
     * the listener.
     */
    public static class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView precio, cantidad, total, nombre, observaciones;
        ImageView imagen;
        LinearLayout LLObservaciones;

        carritoCuentaListener listenerCarritoCuentas;

        public Holder(@NonNull View itemView, carritoCuentaListener listenerCarritoCuentas) {
            super(itemView);
            precio = itemView.findViewById(R.id.book_price_id_c);
            cantidad = itemView.findViewById(R.id.book_cantidad_c);
            total = itemView.findViewById(R.id.book_total_c);
            nombre = itemView.findViewById(R.id.book_title_id_c);
            imagen = itemView.findViewById(R.id.book_img_id_c);

            observaciones = itemView.findViewById(R.id.observacion);
            LLObservaciones = itemView.findViewById(R.id.LLObservaciones);

            this.listenerCarritoCuentas = listenerCarritoCuentas;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getBindingAdapterPosition gives the row's current position in this adapter. It can
            // be RecyclerView.NO_POSITION (-1) while the row is being removed.
            listenerCarritoCuentas.carritoClick(getBindingAdapterPosition(), view);
        }

    }
}
