/*
 * Shows a list of shortcut items, each an icon and a name on a coloured background, and reports
 * taps back to the caller. The caller passes the item list and an OnNoteListener to the
 * constructor. onCreateViewHolder hands that listener to each holder, which calls it with its
 * adapter position when its item view is clicked. onBindViewHolder fills in the icon and text and
 * tints the background from the item's name.
 */
package com.selnebex.adminpos.Menu;

import android.graphics.PorterDuff;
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

public class AdaptadorAccesosDirectos extends RecyclerView.Adapter<AdaptadorAccesosDirectos.ViewHolderGastos> {
    private final ArrayList<ModeloAccesos> modeloMetodos;
    private final OnNoteListener onNoteListener;

    /**
     * Registers itself as the click listener of the whole item view.
     */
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
            // The position is read at click time, so it follows moves in the list; it is
            // RecyclerView.NO_POSITION (-1) when the holder is not bound to an item.
            onNoteListener.onNoteClick(getBindingAdapterPosition());
        }
    }

    public interface OnNoteListener{
        void onNoteClick(int position);
    }

    public AdaptadorAccesosDirectos(ArrayList<ModeloAccesos> modeloMetodos, OnNoteListener onNoteListener) {
        this.modeloMetodos = modeloMetodos;
        this.onNoteListener = onNoteListener;
    }

    @NonNull
    @Override
    public AdaptadorAccesosDirectos.ViewHolderGastos onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listaaccesosdirectos, parent, false);
        return new ViewHolderGastos(v, onNoteListener);
    }

    @Override
    public void onBindViewHolder(@NonNull AdaptadorAccesosDirectos.ViewHolderGastos holder, int position) {

        // mutate gives this row its own drawable state, so tinting it does not change the same
        // background shared by other rows.
        Drawable mDrawable = holder.linearLayout.getBackground().mutate();

        ModeloAccesos modeloMetodo = modeloMetodos.get(position);
        holder.imageView.setImageResource(modeloMetodo.getRecurso());
        holder.textView.setText(modeloMetodo.getNombre());
        // SRC_ATOP paints the icon's visible pixels white and keeps its shape.
        holder.imageView.setColorFilter(ContextCompat.getColor(holder.imageView.getContext(), android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        // The tint colour comes from GenerateImageByDes, computed from the item's name.
        mDrawable.setTint(GenerateImageByDes.generateColorFromString(modeloMetodo.getNombre()));
        holder.linearLayout.setBackground(mDrawable);

    }

    @Override
    public int getItemCount() {
        return modeloMetodos.size();
    }
}
