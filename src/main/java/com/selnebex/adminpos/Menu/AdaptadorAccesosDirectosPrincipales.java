/*
 * Fills a RecyclerView with tiles, each showing an icon, a name and a background tinted by a
 * colour computed from that name. The adapter reads items from the list passed to its constructor,
 * inflates listaaccesosdirectosprincipales for each row, and reports a tap on a row to the
 * OnNoteListener as that row's position, leaving the hosting screen to decide what the tile opens.
 */
package com.selnebex.adminpos.Menu;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.GenerateImageByDes;

import java.util.ArrayList;

public class AdaptadorAccesosDirectosPrincipales extends RecyclerView.Adapter<AdaptadorAccesosDirectosPrincipales.ViewHolderGastos> {

    /**
     * Held by reference, not copied; after changing it the caller must notify the adapter so the
     * item count and rows stay in step.
     */
    private final ArrayList<ModeloAccesos> modeloMetodos;
    private final OnNoteListener onNoteListener;

    public AdaptadorAccesosDirectosPrincipales(ArrayList<ModeloAccesos> modeloMetodos, OnNoteListener onNoteListener) {
        this.modeloMetodos = modeloMetodos;
        this.onNoteListener = onNoteListener;
    }

    @NonNull
    @Override
    public ViewHolderGastos onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.listaaccesosdirectosprincipales, parent, false);
        return new ViewHolderGastos(v, onNoteListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderGastos holder, int position) {

        Drawable linearLayoutDrawable = holder.linearLayout.getBackground();
        // mutate gives this row its own drawable state; without it, tinting one row could tint
        // every view sharing the same background resource.
        linearLayoutDrawable = linearLayoutDrawable.mutate();
        ModeloAccesos Metodos = modeloMetodos.get(position);
        holder.imageView.setImageResource(Metodos.getRecurso()); //Colocar el icono
        holder.textView.setText(Metodos.getNombre()); //Colocar el nombre
        // Paints the icon white over its own colours with SRC_ATOP, keeping it readable on the
        // tinted tile.
        holder.imageView.setColorFilter(ContextCompat.getColor(holder.imageView.getContext(), android.R.color.white), android.graphics.PorterDuff.Mode.SRC_ATOP);
        // Cambiar el color de la LinearLayout
        int color = GenerateImageByDes.generateColorFromString(Metodos.getNombre()); //Colocarle el color
        linearLayoutDrawable.setTint(color);
        holder.linearLayout.setBackground(linearLayoutDrawable);

    }

    @Override
    public int getItemCount() {
        return modeloMetodos.size();
    }
    public class ViewHolderGastos extends RecyclerView.ViewHolder implements View.OnClickListener {
        OnNoteListener onNoteListener;
        ImageView imageView;
        TextView textView;
        LinearLayout linearLayout;

        public ViewHolderGastos(@NonNull View itemView, OnNoteListener onNoteListener) {
            super(itemView);
            this.onNoteListener = onNoteListener;
            imageView = itemView.findViewById(R.id.imageView);
            textView = itemView.findViewById(R.id.textView);
            linearLayout = itemView.findViewById(R.id.linearLayout);

            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // getBindingAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is
            // being removed or not yet laid out, and that value is passed on unchanged.
            onNoteListener.onClickPrincipales(getBindingAdapterPosition());
        }
    }
    /**
     * Implemented by the hosting screen; the position it receives indexes the list given to the
     * constructor.
     */
    public interface OnNoteListener {
        void onClickPrincipales(int position);
    }
}
