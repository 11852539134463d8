/*
 * Shows each account's description in a single-text row and forwards taps to a ClickVincular
 * listener with the tapped row's position. It reads the list it is given by reference, so the
 * owner changes that list and calls notifyDataSetChanged to refresh the rows.
 */
package com.selnebex.adminpos.ApartadoMiNegocio.GestionSubcuentas;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Models.ModeloListaGenerica;

import java.util.ArrayList;

public class AdaptadorSubCuentas extends RecyclerView.Adapter<AdaptadorSubCuentas.ViewHolderCuentas> {

    private final ArrayList<ModeloListaGenerica> listaCuenta;
    private final ClickVincular listenerclickVincular;

    public AdaptadorSubCuentas(ArrayList<ModeloListaGenerica> listaCuenta, ClickVincular lclickV) {
        this.listaCuenta = listaCuenta;
        this.listenerclickVincular = lclickV;
    }

    @Override
    public AdaptadorSubCuentas.ViewHolderCuentas onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lista_cuenta_vincular, parent, false);
        return new ViewHolderCuentas(view, listenerclickVincular);
    }

    @Override
    public void onBindViewHolder(ViewHolderCuentas holder, int position) {

        holder.NombreC.setText(listaCuenta.get(position).getDescripcion());

    }

    @Override
    public int getItemCount() {
        return  listaCuenta.size();
    }

    /**
     * Implemented by the owning screen; it receives a position in the adapter's list, not an
     * account ID.
     */
    public interface ClickVincular{
        void ClickVincular (int posicion);
    }


    public class ViewHolderCuentas extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView NombreC;
        ClickVincular listener_clickVincular;

        public ViewHolderCuentas(View itemView, ClickVincular listenerclickVincular) { // Constructor de la clase
            super(itemView);
            this.NombreC = itemView.findViewById(R.id.NombreCuenta);

            listener_clickVincular = listenerclickVincular;

            // The holder is its own click listener, so a tap anywhere on the row counts.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getBindingAdapterPosition returns RecyclerView.NO_POSITION (-1) while a row is being
            // removed or rebound, and that value is passed on as is.
            listener_clickVincular.ClickVincular(getBindingAdapterPosition());
        }
    }
}
