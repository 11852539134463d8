/*
 * Lists ListaAbono records in a RecyclerView, showing each one's date and alias in a
 * lista_comprobantes_abonos row. The adapter hands its AbonosListener to every holder it creates.
 * The holder listens for taps on the whole row and calls abonosClick with the row's adapter
 * position and the tapped view, so the caller indexes back into the same list it supplied.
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

public class AdaptadorListaAbonos extends RecyclerView.Adapter<AdaptadorListaAbonos.ViewHolderAbonos> {
    /**
     * Shared by reference with the caller and read at bind time, so edits to it show only after a
     * notify call on this adapter.
     */
    ArrayList<ListaAbono> lista;
    Context context;
    AbonosListener listener;

    public AdaptadorListaAbonos(ArrayList<ListaAbono> lista, Context context, AbonosListener listener) {
        this.lista = lista;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public ViewHolderAbonos onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View vista = LayoutInflater.from(parent.getContext()).inflate(R.layout.lista_comprobantes_abonos, parent, false);
        return new ViewHolderAbonos(vista, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderAbonos holder, int position) {

        holder.fecha.setText(lista.get(position).getFecha());
        // The usuario view is filled from getAlias, so the alias is what appears in the user
        // column.
        holder.usuario.setText(lista.get(position).getAlias());
    }

    @Override
    public int getItemCount() {
        return lista.size();
    }

    public class ViewHolderAbonos extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView fecha, usuario;
        AbonosListener listener;

        public ViewHolderAbonos(@NonNull View itemView, AbonosListener listener) {
            super(itemView);
            this.fecha = itemView.findViewById(R.id.fecha);
            this.usuario = itemView.findViewById(R.id.usuario);
            this.listener = listener;
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // The position can be RecyclerView.NO_POSITION (-1) if the row's place cannot be
            // determined at tap time, and it reaches the listener unchanged.
            listener.abonosClick(getBindingAdapterPosition(), v);

        }
    }

    public interface AbonosListener {
        public void abonosClick(int posicion, View v);
    }

}
