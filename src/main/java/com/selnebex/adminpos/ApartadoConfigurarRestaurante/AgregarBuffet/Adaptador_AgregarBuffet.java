/*
 * Adapts the buffet list to a RecyclerView, showing each item's description in a row and reporting
 * row taps to the host as positions. It keeps the list reference it was given, so the host's later
 * changes show at the next bind. Each holder carries the listener and registers itself as its
 * row's click handler.
 */
package com.selnebex.adminpos.ApartadoConfigurarRestaurante.AgregarBuffet;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;

import java.util.ArrayList;

public class Adaptador_AgregarBuffet extends RecyclerView.Adapter<Adaptador_AgregarBuffet.ViewHolderAgregarBuffet>{
    /**
     * Holds the caller's list itself, not a copy.
     */
    ArrayList<ModeloListaBuffet> listaAgregarBuffet;
    agregarbuffetListener listenerAgregarBuffet;

    public Adaptador_AgregarBuffet(ArrayList<ModeloListaBuffet> listaAgregarBuffet, agregarbuffetListener listenerAgregarBuffet) {
        this.listaAgregarBuffet = listaAgregarBuffet;
        this.listenerAgregarBuffet=listenerAgregarBuffet;
    }

    @NonNull
    @Override
    public Adaptador_AgregarBuffet.ViewHolderAgregarBuffet onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View vista=LayoutInflater.from(parent.getContext()).inflate(R.layout.lista_agregarbuffet,parent,false);

        // Each holder gets the listener once, at creation, and keeps it across rebinds.
        return new ViewHolderAgregarBuffet(vista,listenerAgregarBuffet);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderAgregarBuffet holder, int position) {
        holder.nombrebuffet.setText(listaAgregarBuffet.get(position).getDescripcion());
    }

    @Override
    public int getItemCount() {
        return listaAgregarBuffet.size();
    }
    public class ViewHolderAgregarBuffet extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nombrebuffet;
        agregarbuffetListener listenerAgregarBuffete;
        public ViewHolderAgregarBuffet(@NonNull View itemView, agregarbuffetListener listenerAgregarBuffete) {
            super(itemView);
            nombrebuffet=itemView.findViewById(R.id.nombrebuffet);
            this.listenerAgregarBuffete = listenerAgregarBuffete;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports the position at click time rather than one captured at bind, so taps stay
            // right after rows shift.
            listenerAgregarBuffete.agregarbuffetClick(getBindingAdapterPosition());
        }
    }
    /**
     * The host implements this to open the edit dialog for the tapped index.
     */
    public interface agregarbuffetListener{
        void agregarbuffetClick(int position);
    }

}
