/*
 * Binds each ModeloMedidas in the given list to a lista_medidas row showing its name and user, and
 * reports row taps by position to a Medidaslistener. The adapter stores the caller's list
 * reference, so the caller's changes appear after a notify call. Each view holder gets the
 * listener from the adapter and handles clicks on its whole row.
 */
package com.selnebex.adminpos.ApartadoConfigurarRestaurante.AgregarMedidas;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;

import java.util.ArrayList;

public class AdaptadorMedidas extends  RecyclerView.Adapter<AdaptadorMedidas.ViewHolderMedidas>{

    /**
     * The caller's list itself, which ActivityAgregarMedidas clears and refills.
     */
    ArrayList<ModeloMedidas> listaMedidas;

    Medidaslistener medidaslistener;

    public  AdaptadorMedidas(ArrayList<ModeloMedidas> listaMedidas,Medidaslistener medidaslistener){
        this.listaMedidas = listaMedidas;
        this.medidaslistener = medidaslistener;
    }

    @NonNull
    @Override
    public ViewHolderMedidas onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.lista_medidas, parent, false);
        // Each holder receives the adapter's listener so its click handler can report back without
        // referring to the adapter.
        return new ViewHolderMedidas(view, medidaslistener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderMedidas holder, int position) {
        holder.nombreTV.setText(listaMedidas.get(position).getNombre());
        holder.usuarioTV.setText(listaMedidas.get(position).getUsuario());
    }

    @Override
    public int getItemCount() {
        return listaMedidas.size();
    }

    public class ViewHolderMedidas extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nombreTV, usuarioTV;

        Medidaslistener medidaslistener;

        public ViewHolderMedidas(@NonNull View itemView,Medidaslistener medidaslistener) {
            super(itemView);

            nombreTV = itemView.findViewById(R.id.nombremedida);
            usuarioTV = itemView.findViewById(R.id.usuariomedida);

            this.medidaslistener = medidaslistener;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is looked up at click time, so it matches the current list;
            // RecyclerView returns NO_POSITION (-1) when the holder is no longer bound.
            medidaslistener.MedidasCLick(getBindingAdapterPosition());
        }
    }

    /**
     * Implemented by ActivityAgregarMedidas, which uses the position to index its own list.
     */
    public interface Medidaslistener{
        void MedidasCLick(int position);
    }
}
