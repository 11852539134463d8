/*
 * Lists cooks by name from Cocinero objects and forwards a tap on any row to a ClickCocineros
 * callback with that row's adapter position. Each holder is its own click listener and receives
 * the callback when onCreateViewHolder creates it.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;

import java.util.ArrayList;

public class AdaptadorCocinero extends RecyclerView.Adapter<AdaptadorCocinero.ViewHolderCocineros> {
    ArrayList<Cocinero> listacocineros;
    Context context;
    ClickCocineros listener;
    public AdaptadorCocinero(ArrayList<Cocinero> listacocineros,Context context,ClickCocineros listener) {
        this.listacocineros = listacocineros;
        this.context = context;
        this.listener =listener;
    }

    /**
     * Single callback whose method shares the interface's name. It receives only the position, not
     * the view.
     */
    public interface ClickCocineros {
        void ClickCocineros(int position);
    }

    @NonNull
    @Override
    public ViewHolderCocineros onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listacocineros,parent,false);
        return new ViewHolderCocineros(view,listener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderCocineros cocineros, int position) {
        // Only the name is bound, into the usuariosub view.
        cocineros.usuario.setText(listacocineros.get(position).getNombre());
    }

    @Override
    public int getItemCount() {
        return listacocineros.size();
    }

    public class ViewHolderCocineros extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView usuario;
        ClickCocineros listener;
        public ViewHolderCocineros(@NonNull View itemView,ClickCocineros listener) {
            super(itemView);
            this.listener =listener;
            usuario = (TextView) itemView.findViewById(R.id.usuariosub);
            // Registered once per holder, so rebinding a recycled holder does not add listeners.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reads the current binding position at tap time. It is -1 (NO_POSITION) if the holder
            // has no position at that moment.
            listener.ClickCocineros(getBindingAdapterPosition());
        }
    }
}
