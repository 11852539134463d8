/*
 * Lists expense names from datosgastos and reports a tap on any row to an OnNoteListener with its
 * adapter position. No Context is kept; rows are inflated from the parent's context. Each holder
 * receives the listener at creation and registers itself as the row's click listener.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;

import java.util.ArrayList;

public class AdaptadorGastos extends RecyclerView.Adapter<AdaptadorGastos.ViewHolderGastos> {
   /**
    * Final; the same instance is handed to every holder.
    */
   private final OnNoteListener onNoteListener;
    private final ArrayList<datosgastos> list;
    public AdaptadorGastos(ArrayList<datosgastos> list, OnNoteListener onNoteListener) {
        this.list = list;
        this.onNoteListener = onNoteListener;

    }

    @NonNull
    @Override
    public ViewHolderGastos onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listagastos,parent,false);
        return new ViewHolderGastos(view,onNoteListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderGastos holder, int position) {
        // Only the expense name is bound.
        holder.nombregasto.setText(list.get(position).getNombregasto());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface OnNoteListener {
        void onNoteClick(int position);
    }

    /**
     * Inner (non-static) class, so each holder also keeps a reference to the adapter.
     */
    public class ViewHolderGastos extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nombregasto;
        OnNoteListener onNoteListener;
        public ViewHolderGastos(@NonNull View itemView,OnNoteListener onNoteListener) {
            super(itemView);
            nombregasto = (TextView) itemView.findViewById(R.id.nombregasto);
            this.onNoteListener = onNoteListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reads the position at tap time, so recycled holders report their current row. The
            // value is -1 while no position is bound.
            onNoteListener.onNoteClick(getBindingAdapterPosition());
        }

    }
}
