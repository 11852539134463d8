/*
 * Lists ListaGastos records in a RecyclerView, showing each one's date and user in a
 * lista_comprobantes_gastos row. The constructor's GastosListener is handed to each holder at
 * creation. The holder registers itself on the whole row and calls gastosClick with the adapter
 * position and the tapped view, so the caller maps the position back into the list it supplied.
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

public class AdaptadorListaGastos extends RecyclerView.Adapter<AdaptadorListaGastos.ViewHolderGastos> {
    /**
     * Kept by reference; rows are read from it when bound, so changes to it appear only after the
     * caller notifies the adapter.
     */
    ArrayList<ListaGastos> lista;
    Context context;
    GastosListener listener;

    public AdaptadorListaGastos(ArrayList<ListaGastos> lista, Context context, GastosListener listener) {
        this.lista = lista;
        this.context = context;
        this.listener =listener ;


    }

    @Override
    public ViewHolderGastos onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View vista= LayoutInflater.from(parent.getContext()).inflate(R.layout.lista_comprobantes_gastos,parent,false);

        return new ViewHolderGastos(vista, listener);

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderGastos holder, int position) {

        holder.fecha.setText(lista.get(position).getFecha());
        // Each bind reads the item at the position twice, once per text view; both views are set
        // on every bind, so a recycled row shows no text left over from a previous item.
        holder.usuario.setText(lista.get(position).getUsuario());
    }

    @Override
    public int getItemCount() {
        return lista.size();
    }

    public class ViewHolderGastos extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView fecha,usuario;
        GastosListener listener;

        public ViewHolderGastos(@NonNull View itemView, GastosListener listener) {
            super(itemView);
            this.fecha=itemView.findViewById(R.id.fecha);
            this.usuario=itemView.findViewById(R.id.usuario);
            this.listener =listener ;
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // getBindingAdapterPosition may give RecyclerView.NO_POSITION (-1) when the row's
            // place cannot be computed, and that value reaches the listener unchanged.
            listener.gastosClick(getBindingAdapterPosition(),v);

        }
    }
    public interface GastosListener {
        public void gastosClick(int posicion, View v);
    }

}
