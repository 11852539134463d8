/*
 * Binds Productos items to product or package cards in a RecyclerView. Each card loads an image
 * from the web chosen by type and ID, shows description, classification, stock, price and Cocina
 * text, and shows a details row only when details are present. The edit and enable/disable buttons
 * pass the row position and clicked view to an IAdaptadorProductosPaquetes implementation. The
 * editar flag given at construction sets every card to edit mode (edit button plus Inhabilitar) or
 * view mode (Habilitar only).
 */
package com.selnebex.adminpos.ApartadoRegistro.Productos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.R;

import java.util.ArrayList;

public class AdaptadorProductos extends RecyclerView.Adapter {

    private final Context context;
    private final ArrayList<Productos> listProductos;
    private final IAdaptadorProductosPaquetes iAdaptadorProductosPaquetes;
    /**
     * Fixed per adapter, so every holder it creates gets the same button setup.
     */
    private final boolean habilitado;

    public AdaptadorProductos(Context context, ArrayList<Productos> listProductos,
                              boolean editar, IAdaptadorProductosPaquetes iAdaptadorProductosPaquetes) {
        this.context = context;
        this.listProductos = listProductos;
        this.habilitado = editar;
        this.iAdaptadorProductosPaquetes = iAdaptadorProductosPaquetes;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.tarjeta_productos_paquetes, null);
        // The flag is applied once in the holder constructor; recycled holders keep it, which
        // holds up because it never changes for this adapter.
        return new HolderProductos(view, habilitado);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Productos productos = listProductos.get(position);
        HolderProductos holderProductos = (HolderProductos) holder;

        String carpetaImagenes = "";
        // Tipo "1" is a product; any other value, including an empty one, is treated as a package
        // and uses the imgPaquete/ folder.
        if (productos.getTipo().equals("1")){
            holderProductos.tipo.setImageResource(R.drawable.producto);
            carpetaImagenes = "img/";
        } else {
            holderProductos.tipo.setImageResource(R.drawable.paquetes);
            carpetaImagenes = "imgPaquete/";
        }

        // The URL is folder + basedatos_aux + "-" + ID + ".png"; for example, a product with ID 15
        // and basedatos_aux "abc" loads img/abc-15.png from the site root. With disk and memory
        // caching off, every bind fetches the image again, and a failed load shows sin_imagen.
        Glide.with(context)
                .load("https://www.tienda-pos.example/" + carpetaImagenes + Admin_Menu.basedatos_aux + "-" + productos.getID() + ".png")
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .error(R.drawable.sin_imagen)
                .into(holderProductos.imagen);

        holderProductos.nombre.setText(productos.getDescripcion());
        holderProductos.Clasificacion.setText(productos.getClasificacion());
        holderProductos.existencias.setText(productos.getExistencia());
        holderProductos.precio.setText(productos.getPrecio());
        holderProductos.Cocina.setText(productos.getCocina());

        // Empty details hide the whole Detalles row; setting GONE in the else branch is needed
        // because holders are reused and could still show a previous item's row.
        if (!productos.getDetalles().isEmpty()) {
            holderProductos.detallesproducto.setText(productos.getDetalles());
            holderProductos.Detalles.setVisibility(View.VISIBLE);
        } else {
            holderProductos.Detalles.setVisibility(View.GONE);
        }

        holderProductos.btnActualizar.setOnClickListener(v -> {
            // Passes the position captured when this row was bound.
            iAdaptadorProductosPaquetes.editar(position, v);
        });

        holderProductos.btnInhabilitar.setOnClickListener(v -> {
            iAdaptadorProductosPaquetes.inhabilitar(position,v);
        });
    }

    @Override
    public int getItemCount() {
        return listProductos.size();
    }

    public class HolderProductos extends RecyclerView.ViewHolder {
        Context context;
        LinearLayout btnActualizar;
        LinearLayout btnInhabilitar;
        ImageView imgImagen;
        TextView txtTexto;
        ImageView imagen;
        TextView nombre;
        TextView Clasificacion;
        TextView detallesproducto;
        TextView existencias;
        TextView precio;
        LinearLayout Detalles;
        TextView Cocina;
        ImageView tipo;

        /**
         * In view mode the edit button is removed and the toggle reads Habilitar with an eye icon;
         * in edit mode it reads Inhabilitar with a hide icon. The same inhabilitar callback fires
         * in both modes.
         */
        public HolderProductos(@NonNull View itemView, boolean editar) {
            super(itemView);
            context = itemView.getContext();
            imagen = itemView.findViewById(R.id.imagen_productos2);
            nombre = itemView.findViewById(R.id.nombre2);
            Clasificacion = itemView.findViewById(R.id.Clasificacion);
            detallesproducto = itemView.findViewById(R.id.detallesproducto);
            existencias = itemView.findViewById(R.id.Existencia2);
            precio = itemView.findViewById(R.id.precio2);
            Detalles = itemView.findViewById(R.id.Detalles);
            Cocina = itemView.findViewById(R.id.Cocina);
            btnActualizar = itemView.findViewById(R.id.btnActualizar);
            btnInhabilitar = itemView.findViewById(R.id.btnInhabilitar);
            imgImagen = itemView.findViewById(R.id.imgImagen);
            txtTexto = itemView.findViewById(R.id.txtTexto);
            tipo = itemView.findViewById(R.id.tipo);

            if (!editar) {
                btnActualizar.setVisibility(View.GONE);
                imgImagen.setImageResource(R.drawable.ic_eye_1);
                txtTexto.setText("Habilitar");
            } else {
                imgImagen.setImageResource(R.drawable.ic_hide);
                txtTexto.setText("Inhabilitar");
            }
        }
    }

    /**
     * Callbacks for the two card buttons, each given the adapter position and the clicked view.
     */
    public interface IAdaptadorProductosPaquetes {
        void editar(int posicion, View view);

        void inhabilitar(int posicion, View view);
    }
}
