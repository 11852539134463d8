/*
 * Renders CatalogoComandas entries as catalog cards: a sold-out badge when stock is zero, a
 * compact stock count in a tinted circle, a Glide thumbnail, the description, and a price shown
 * without its sign and prefixed "B $" when negative. Taps are forwarded as an adapter position to
 * a productosComandaListener. That listener is kept in a static field, so building any new adapter
 * replaces the listener passed to holders created afterwards, while holders already created keep
 * the one they received.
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
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.CatalogoComandas;
import com.selnebex.adminpos.Utils.Herramientas;

import java.util.ArrayList;

public class Adaptador_Catalogo_Paquetes extends RecyclerView.Adapter{
    //DATOS

    private final ArrayList<CatalogoComandas> listProductos;
    //INTERFACES
    public static productosComandaListener listenerProductos;


    public Adaptador_Catalogo_Paquetes(ArrayList<CatalogoComandas> listProductos, productosComandaListener listenerProductos) {
        this.listProductos = listProductos;
        Adaptador_Catalogo_Paquetes.listenerProductos = listenerProductos;
    }

    //METODOS
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With a null root the layout_width and layout_height of the XML root are ignored, and
        // RecyclerView supplies default layout params.
        View vista = LayoutInflater.from(parent.getContext()).inflate(R.layout.lista_cotizaciones_productos,null);
        return new Holder(vista,listenerProductos);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CatalogoComandas comandas = listProductos.get(position);
        Holder h=(Holder)holder;
        h.IVcirculo.setColorFilter(ContextCompat.getColor(h.itemView.getContext(),R.color.colorLogo));
        // Exactly zero shows the badge; any other value, including negatives, hides it, and it
        // must be reset each time because holders are reused.
        if(comandas.getExistencia()== 0){
            h.agotado.setVisibility(View.VISIBLE);
        }else{
            h.agotado.setVisibility(View.GONE);
        }
        String cant;
        // The substring steps expect the quotient's text to contain a decimal point, as a double's
        // does: 2500 gives "2.5", then "2.5k"; 3000 gives "3.0", then "3k"; 2567 gives "2.567",
        // then "2.5k", so the digit is truncated, not rounded.
        if(comandas.getExistencia() >= 1000 && comandas.getExistencia() <1000000) {
            // Miles con un decimal y sufijo "k"
            cant=comandas.getExistencia()/1000+"";
            int p = cant.indexOf(".");
            String subCant = cant.substring(p + 1, p + 2);
            if (subCant.equals("0"))
                cant = cant.substring(0, p) + "k";
            else
                cant = cant.substring(0, p) + "." + subCant + "k";
        }
        else if(comandas.getExistencia() <1000)
            cant=comandas.getExistencia()+"";
        else
            cant="\u221E";

        h.circulo.setText(cant);
        // Same caching as the other adapter: memory cache skipped, disk cache used, and sin_imagen
        // on failure.
        Glide.with(holder.itemView.getContext())
                .load(comandas.getThumbnaill())
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .skipMemoryCache(true)
                .error(R.drawable.sin_imagen)
                .into(h.imagen);
        h.nombre.setText(comandas.getDescripcion());
        double precio = comandas.getPrecio();
        // A negative price is displayed as its absolute value with the "B $" prefix, for example
        // -15 becomes "B $" plus the formatted 15.
        if(precio <0){
            h.precio.setText("B $"+ Herramientas.StringFormatterMoney(precio*(-1)));
        }else
            h.precio.setText("$"+ Herramientas.StringFormatterMoney(precio));

    }

    @Override
    public int getItemCount() {
        return listProductos.size();
    }
    public interface productosComandaListener {
        void productosClick(int position);
    }

    /**
     * Only taps are handled here; there is no long-press handling.
     */
    public static class Holder extends RecyclerView.ViewHolder implements View.OnClickListener{
        //DATOS CARDVIEW PRODUCTOS
        ImageView imagen;
        TextView nombre,precio;
        TextView circulo;
        ImageView agotado;
        ImageView IVcirculo;
        productosComandaListener listenerProductos;
        public Holder(View view,productosComandaListener listenerProductos){
            super(view);
            //ASIGNACION CARDVIEW PRODUCTOS
            imagen = (ImageView) view.findViewById(R.id.imagen_cardview);
            nombre = (TextView) view.findViewById(R.id.descripcion_cardview);
            precio = (TextView) view.findViewById(R.id.precio_cardview);
            circulo = (TextView) view.findViewById(R.id.circulo);
            agotado = (ImageView) view.findViewById(R.id.agotado);
            IVcirculo = (ImageView) view.findViewById(R.id.IVcirculo);
            this.listenerProductos=listenerProductos;
            view.setOnClickListener(this);
        }
        @Override
        public void onClick(View view) {
            // The position may be RecyclerView.NO_POSITION (-1) if the item is gone by the time of
            // the tap.
            listenerProductos.productosClick(getBindingAdapterPosition());
        }
    }
}
