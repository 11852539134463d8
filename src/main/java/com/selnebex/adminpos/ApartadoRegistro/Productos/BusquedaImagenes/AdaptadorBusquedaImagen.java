/*
 * Shows a list of image URLs as a grid of thumbnails and reports which one the user taps. The
 * adapter keeps a reference to the caller's list, so the caller fills that list and then calls
 * notifyDataSetChanged. Each bind loads one URL through Glide into the cell's ImageView. A tap
 * hands the listener the Drawable currently shown in that cell rather than the URL, so the
 * receiver gets the loaded image without fetching it again.
 */
package com.selnebex.adminpos.ApartadoRegistro.Productos.BusquedaImagenes;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selnebex.adminpos.R;

import java.util.ArrayList;

public class AdaptadorBusquedaImagen extends RecyclerView.Adapter<AdaptadorBusquedaImagen.ViewHolderGastos> {
    private final ArrayList<String> searchResultUrls;

    private final OnNoteListener onNoteListener;

    public interface OnNoteListener {
        void onNoteClick(Drawable imagen);
    }

    public class ViewHolderGastos extends RecyclerView.ViewHolder {
        ImageView imagen;
        OnNoteListener onNoteListener;

        public ViewHolderGastos(@NonNull View itemView, OnNoteListener onNoteListener) {
            super(itemView);
            this.imagen = itemView.findViewById(R.id.imagen);
            this.onNoteListener = onNoteListener;

            // The null check lets the adapter work without a listener. The Drawable is read at
            // click time, so it is whatever Glide has set so far, which can be the error image.
            imagen.setOnClickListener(view -> {
                if (onNoteListener != null) {
                    onNoteListener.onNoteClick(imagen.getDrawable());
                }
            });
        }
    }

    public AdaptadorBusquedaImagen(ArrayList<String> searchResultUrls, OnNoteListener onNoteListener) {
        this.searchResultUrls = searchResultUrls;
        this.onNoteListener = onNoteListener;
    }

    @Override
    public AdaptadorBusquedaImagen.ViewHolderGastos onCreateViewHolder(ViewGroup padre, int tipoVista) {
        View vista = LayoutInflater.from(padre.getContext()).inflate(R.layout.adaptador_buscar_imagen, padre, false);
        return new AdaptadorBusquedaImagen.ViewHolderGastos(vista, onNoteListener);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(@NonNull AdaptadorBusquedaImagen.ViewHolderGastos holder, int posicion) {
        // Both caches are bypassed, so every bind, including a rebind after scrolling, downloads
        // the URL again. A failed load shows R.drawable.sin_imagen instead.
        Glide.with(holder.itemView.getContext())
                .load(searchResultUrls.get(posicion))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .error(R.drawable.sin_imagen)
                .fitCenter()
                .into(holder.imagen);
    }

    @Override
    public int getItemCount() {
        // Reads the shared list's size at call time, so it follows the caller's changes once the
        // adapter is notified.
        return searchResultUrls.size();
    }
}
