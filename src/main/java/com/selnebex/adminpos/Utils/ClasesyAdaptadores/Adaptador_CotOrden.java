/*
 * Shows quotation orders as cards with index, state, subject and alias, and reports a tap to the
 * caller by position. The click is wired to the CardView with id Cardlist rather than to the whole
 * row, so only taps that land on the card reach cotizacionesListener.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;

import java.util.ArrayList;

public class Adaptador_CotOrden extends RecyclerView.Adapter<Adaptador_CotOrden.ViewHolderCot> {

    private final ArrayList<insertar_datos_indice> listaOrden;
    private final cotizacionesListener listenerCotizaciones;
    private String[] mDataset;

    /**
     * The list is kept by reference, so after changing it the caller must notify the adapter.
     */
    public Adaptador_CotOrden(ArrayList<insertar_datos_indice> listaOrden, cotizacionesListener listenerCotizaciones) {
        this.listaOrden = listaOrden;
        this.listenerCotizaciones = listenerCotizaciones;
    }

    @NonNull
    @Override
    public ViewHolderCot onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the XML root's layout params while
        // RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lista_orden_cot, parent, false);
        return new ViewHolderCot(view, listenerCotizaciones);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderCot holder, int position) {
        // Every text is set on each bind, so a recycled card shows only this entry's values.
        holder.Orden.setText(listaOrden.get(position).getIndice());
        holder.Estado.setText(listaOrden.get(position).getEstado());
        holder.Asunto.setText(listaOrden.get(position).getAsunto());
        holder.Alias.setText(listaOrden.get(position).getAlias());
    }


    @Override
    public int getItemCount() {
        return listaOrden.size();
    }

    public static class ViewHolderCot extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView Estado, Alias, Asunto, Orden;
        CardView CardList;
        cotizacionesListener listenerCotizaciones;


        public ViewHolderCot(@NonNull View itemView, cotizacionesListener cotizacionesListener) {
            super(itemView);

            Estado = itemView.findViewById(R.id.Tv_Titulo);
            Alias = itemView.findViewById(R.id.tv_Alias);
            Asunto = itemView.findViewById(R.id.tv_Asuntos);
            Orden = itemView.findViewById(R.id.et_Orden);
            CardList = itemView.findViewById(R.id.Cardlist);

            this.listenerCotizaciones = cotizacionesListener;

            CardList.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // The position is read when the tap happens, not stored at bind time, so it stays
            // right after items above are inserted or removed.
            listenerCotizaciones.CotizacionesOrdenClick(getBindingAdapterPosition());
        }
    }


    public interface cotizacionesListener {
        void CotizacionesOrdenClick(int posicion);
    }
}
