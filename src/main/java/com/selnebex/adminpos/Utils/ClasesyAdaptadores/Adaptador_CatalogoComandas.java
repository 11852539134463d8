/*
 * Binds catalog products to cards that show an image, name, price and a stock badge, and turns
 * taps and long presses on a card into position callbacks. onCreateViewHolder inflates a card and
 * gives its Holder the shared listener, and onBindViewHolder refills that recycled Holder from the
 * list entry at the given position. The list is held by reference, so the caller must change it
 * and notify the adapter. modoVista is set once in the constructor and decides for every row
 * whether the stock badge appears.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.Herramientas;

import java.util.ArrayList;

public class Adaptador_CatalogoComandas extends RecyclerView.Adapter<Adaptador_CatalogoComandas.Holder> {

    private final ArrayList<CatalogoComandas> listProductos;
    private final productosComandaListener listenerProductos;
    private int modoVista;

    public Adaptador_CatalogoComandas(ArrayList<CatalogoComandas> listProductos, productosComandaListener listenerProductos, int modoVista) {
        this.listProductos = listProductos;
        this.listenerProductos = listenerProductos;
        this.modoVista = modoVista;
    }

    @Override
    public long getItemId(int position) {
        // RecyclerView uses this id only when stable ids are enabled on the adapter, and it then
        // expects each getId() to be unique in the list.
        return listProductos.get(position).getId();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lista_cotizaciones_productos, parent, false);
        return new Holder(view, listenerProductos);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        CatalogoComandas catalogoComandas = listProductos.get(position);
        Context context = holder.itemView.getContext();

        // Only a stock of exactly zero shows the sold-out image; a negative stock keeps it hidden
        // and is printed as a negative count.
        holder.agotado.setVisibility(catalogoComandas.getExistencia() == 0 ? View.VISIBLE : View.GONE);
        holder.circulo.setText(formatearNumeroCorto(catalogoComandas.getExistencia()));

        // Putting the literal first lets a null tipo fall to colorLogo instead of throwing; only
        // tipo "2" gets colorGradient.
        int resColor = "2".equals(catalogoComandas.getTipo()) ? R.color.colorGradient : R.color.colorLogo;
        int color = ContextCompat.getColor(context, resColor);
        holder.IVcirculo.setColorFilter(color);

        Drawable drawable = catalogoComandas.getDrawable();
        // The product's own drawable is both placeholder and error image, so a missing or failing
        // thumbnail leaves it on screen; images are decoded at 125x160 in RGB_565, which uses two
        // bytes per pixel instead of four.
        Glide.with(holder.itemView.getContext())
                .load(catalogoComandas.getThumbnaill())
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .skipMemoryCache(false)
                .error(drawable)
                .placeholder(drawable)
                .override(125, 160)
                .format(DecodeFormat.PREFER_RGB_565)
                .into(holder.imagen);

        holder.nombre.setText(catalogoComandas.getDescripcion());
        double precio = catalogoComandas.getPrecio();
        // A negative price is printed as its absolute value after "B $", so -25.5 is formatted as
        // 25.5; zero and positive prices get a plain "$".
        holder.precio.setText(precio < 0 ? "B $"+ Herramientas.StringFormatterMoney(-precio) : "$" + Herramientas.StringFormatterMoney(precio));

        // Both outcomes set visibility, so a recycled card never keeps the badge state of the row
        // it showed before.
        holder.FLCirculo.setVisibility(modoVista == 2 ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return listProductos.size();
    }

    public static class Holder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView imagen;
        TextView nombre;
        TextView precio;
        TextView circulo;
        ImageView IVcirculo, agotado;
        FrameLayout FLCirculo;

        productosComandaListener listener;

        public Holder(@NonNull View itemView, productosComandaListener listenerComandas) {
            super(itemView);
            imagen = (ImageView) itemView.findViewById(R.id.imagen_cardview);
            nombre = (TextView) itemView.findViewById(R.id.descripcion_cardview);
            precio = (TextView) itemView.findViewById(R.id.precio_cardview);
            circulo = (TextView) itemView.findViewById(R.id.circulo);
            IVcirculo = (ImageView) itemView.findViewById(R.id.IVcirculo);
            agotado = (ImageView) itemView.findViewById(R.id.agotado);
            FLCirculo = (FrameLayout) itemView.findViewById(R.id.FLCirculo);

            this.listener = listenerComandas;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // The position is NO_POSITION while an item is being removed or updates are
                // pending; such taps are dropped instead of reaching the listener as -1.
                int posicion = getBindingAdapterPosition();
                if (posicion != RecyclerView.NO_POSITION) {
                    listener.productosClick(posicion);
                }
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (listener != null) {
                int posicion = getBindingAdapterPosition();
                if (posicion != RecyclerView.NO_POSITION) {
                    listener.productosLongClick(posicion);
                }
            }
            // The long press is consumed even with no listener, so no plain click follows it.
            return true;
        }
    }

    /**
     * Shortens a count for the round badge by truncating, not rounding: 850.9 gives "850", 1049
     * gives "1k", 1550 gives "1.5k", 999999 gives "999.9k" and anything from 1,000,000 up gives
     * the infinity sign.
     */
    private String formatearNumeroCorto(double numero) {
        if (numero >= 1_000_000) {
            // Número demasiado grande, muestra ∞ para evitar problemas de espacio
            return "∞";
        } else if (numero >= 1000) {
            // Para números mayores o iguales a 1000, mostrar en formato "k" con un decimal
            int parteEntera = (int) (numero / 1000);  // Obtener los miles
            int decima = (int) ((numero % 1000) / 100);  // Obtener el decimal

            // Si el decimal es 0, mostrar solo el número de miles
            if (decima == 0) {
                return parteEntera + "k";
            } else {
                return parteEntera + "." + decima + "k";  // Mostrar con un decimal
            }
        } else {
            // Para números menores a 1000, mostrar solo la parte entera
            return String.valueOf((int) numero);
        }
    }

    public interface productosComandaListener {
        void productosClick(int position);

        void productosLongClick(int position);
    }

}
