/*
 * Shows a list of strings in a RecyclerView, one listaimpresora row per string, and reports taps
 * by position. The adapter inflates each row and gives it the listener. The holder registers
 * itself as the row's click listener and passes the row's adapter position to onNoteClick, so the
 * caller can look the string up in the same list it passed in.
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

public class AdaptadorImpresora extends RecyclerView.Adapter<AdaptadorImpresora.ViewHolderImpresora> {

    private final OnNoteListener mOnNoteListener;
    /**
     * Held by reference and not copied, and getItemCount reads its size directly, so the caller
     * must call a notify method after changing the list.
     */
    private final ArrayList<String> listanombres;

    public AdaptadorImpresora(ArrayList<String> listanombres, OnNoteListener onNoteListener) {
        this.listanombres = listanombres;
        this.mOnNoteListener = onNoteListener;
    }

    @Override
    public ViewHolderImpresora onCreateViewHolder(ViewGroup parent, int viewType) {
        View vista = LayoutInflater.from(parent.getContext()).inflate(R.layout.listaimpresora, parent, false);
        return new ViewHolderImpresora(vista, mOnNoteListener);
    }

    @Override
    public void onBindViewHolder(ViewHolderImpresora impresora, int position) {
        impresora.macImpresosa.setText(listanombres.get(position));
    }

    @Override
    public int getItemCount() {
        return listanombres.size();
    }

    public class ViewHolderImpresora extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView macImpresosa;
        OnNoteListener onNoteListener;

        public ViewHolderImpresora(@NonNull View itemView, OnNoteListener onNoteListener) {
            super(itemView);
            this.macImpresosa = itemView.findViewById(R.id.nombreMac);
            this.onNoteListener = onNoteListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position comes from getBindingAdapterPosition, which is RecyclerView.NO_POSITION
            // (-1) when the row's place cannot be determined, and it is passed on as is.
            onNoteListener.onNoteClick(getBindingAdapterPosition());

        }
    }

    public interface OnNoteListener {
        void onNoteClick(int position);
    }
}
