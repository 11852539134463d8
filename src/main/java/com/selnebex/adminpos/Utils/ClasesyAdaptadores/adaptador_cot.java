/*
 * RecyclerView adapter that shows each insertar_datos item as a row with its estado, alias and
 * asunto, inflated from lista_cotizaciones. Each holder registers itself as the click listener of
 * its row view. On a tap the holder first copies the row's displayed estado into the static
 * ActivityVistaCotizaciones.status. It then passes the adapter position and the view to the
 * cotizacionesListener given at construction, so the listener can already read that status.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.ApartadoTienda.CotizacionesOLD.ActivityVistaCotizaciones;
import com.selnebex.adminpos.R;

import java.util.ArrayList;

/**
 * Adaptador del RecyclerView para la lista de cotizaciones.
 */
public class  adaptador_cot extends RecyclerView.Adapter<adaptador_cot.MyViewHolder> {

    private final cotizacionesListener listenerCotizaciones;
    /**
     * The list is held by reference and read directly by binding and getItemCount, so any change
     * to it must be followed by a notify call on this adapter.
     */
    private final ArrayList<insertar_datos> lista;
    private String[] mDataset;

    // Constructor
    public adaptador_cot(ArrayList<insertar_datos> objetos, cotizacionesListener listener) {
        this.lista = objetos;
        this.listenerCotizaciones = listener;
    }

    /**
     * Row-tap callback that receives the holder's binding-adapter position and the tapped row
     * view.
     */
    public interface cotizacionesListener{
        void CotizacionesClick(int position, View view);
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        TextView Estado;
        TextView Alias;
        TextView Asunto;

        cotizacionesListener listenerCotizaciones;

        public MyViewHolder(View view, cotizacionesListener listenerC) {
            super(view);
            Estado = (TextView) view.findViewById(R.id.Cot);
            Alias  = (TextView) view.findViewById(R.id.cliente);
            Asunto = (TextView) view.findViewById(R.id.asunto);
            this.listenerCotizaciones = listenerC;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Set before the callback so the listener sees this row's estado; it comes from the
            // TextView text, so it is whatever was last bound.
            ActivityVistaCotizaciones.status= Estado.getText().toString();
            // If the item was removed before the tap is handled, the position is
            // RecyclerView.NO_POSITION (-1), and that value reaches the listener as is.
            listenerCotizaciones.CotizacionesClick(getBindingAdapterPosition(), view);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself, while parent still
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lista_cotizaciones, parent, false);
        return new MyViewHolder(view, listenerCotizaciones);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Each bind overwrites all three TextViews from lista at this position, so a recycled row
        // never keeps text from its previous item.
        holder.Estado.setText(lista.get(position).getEstado());
        holder.Asunto.setText(lista.get(position).getAsunto());
        holder.Alias.setText(lista.get(position).getAlias());
    }

    @Override
    public int getItemCount() {
        return lista.size();
    }

}
