/*
 * Lists datosretiroefectivo entries in a RecyclerView, showing each entry's getNomb text, and
 * reports taps on a row to a listener the caller supplies. The constructor's listener is handed to
 * every view holder as it is created. Each holder registers itself as the click handler of its
 * whole row and forwards the row's current adapter position to that listener.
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

public class Adaptadorretiroefectivo extends RecyclerView.Adapter<Adaptadorretiroefectivo.ViewHolderretiroefectivo>
{
    /**
     * Positions reported to the listener index this same list, because onBindViewHolder maps each
     * position to it one to one.
     */
    private final ArrayList<datosretiroefectivo> listadatos;
    private final OnNoteListener mOnNoteListener;

    public Adaptadorretiroefectivo(ArrayList<datosretiroefectivo> listadatos, OnNoteListener onNoteListener)
    {
        this.listadatos=listadatos;
        this.mOnNoteListener=onNoteListener;
    }

    @NonNull
    @Override
    public ViewHolderretiroefectivo onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View vista= LayoutInflater.from(parent.getContext()).inflate(R.layout.listaretiroefectivo,parent,false);

        return new ViewHolderretiroefectivo(vista,mOnNoteListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderretiroefectivo holder, int position)
    {
        // Only the name is shown; any other field of datosretiroefectivo stays off the row.
        holder.nom.setText(listadatos.get(position).getNomb());
    }

    @Override
    public int getItemCount()
    {
        return listadatos.size();
    }

    //El viewholder debe implementar la interfaz
    public class ViewHolderretiroefectivo extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        TextView nom;
        OnNoteListener onNoteListener;
        /**
         * Stores the listener and makes the holder the row's click handler, so a tap anywhere on
         * the row reaches onClick.
         */
        public ViewHolderretiroefectivo(@NonNull View itemView, OnNoteListener onNoteListener)
        {
            super(itemView);
            nom=itemView.findViewById(R.id.nombreefectivo);

            this.onNoteListener=onNoteListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Passes the position at click time rather than the one captured at bind time, so it
            // stays correct after items shift. While an update is pending it can be
            // RecyclerView.NO_POSITION (-1), which reaches the listener unchanged.
            onNoteListener.onNoteClick(getBindingAdapterPosition());
        }
    }

    //Interfaz para los clicks
    public interface OnNoteListener
    {
        /**
         * Called once per tap with the adapter position of the tapped row.
         */
        void onNoteClick(int position);
    }

}
