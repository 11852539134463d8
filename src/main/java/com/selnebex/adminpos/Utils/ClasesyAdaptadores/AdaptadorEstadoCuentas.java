/*
 * Shows account-statement rows from datosEstadoCuentas, each with the client and the amount owed
 * as text. Rows have no click handling. The constructor keeps the list by reference, and the item
 * count follows its size.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;

import java.util.ArrayList;

public class AdaptadorEstadoCuentas extends RecyclerView.Adapter<AdaptadorEstadoCuentas.ViewHolderEstadoCuentas> {
    String cliente;
    String adeudo;
    ArrayList<datosEstadoCuentas> listaEstado;
    Context context;

    /**
     * The context is stored, but inflation uses the parent's context.
     */
    public AdaptadorEstadoCuentas(ArrayList<datosEstadoCuentas> listaEstado, Context context) {
        this.listaEstado = listaEstado;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolderEstadoCuentas onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listaestadocuentas,parent,false);
        return new ViewHolderEstadoCuentas(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderEstadoCuentas holder, int position) {
        // Both values go straight to setText without formatting.
        holder.cliente.setText(listaEstado.get(position).getCliente());
        holder.adeudo.setText(listaEstado.get(position).getAdeudo());
    }

    @Override
    public int getItemCount() {
        return listaEstado.size();
    }

    /**
     * Finds the client, amount and card views once per inflated row.
     */
    public class ViewHolderEstadoCuentas extends RecyclerView.ViewHolder {
        TextView cliente;
        TextView adeudo;
        CardView cardEstadoCuentas;
        public ViewHolderEstadoCuentas(@NonNull View itemView) {
            super(itemView);
            cliente = (TextView) itemView.findViewById(R.id.clientecuentas);
            adeudo = (TextView) itemView.findViewById(R.id.adeudocuentas);
            cardEstadoCuentas = (CardView) itemView.findViewById(R.id.cardviewEstadoCuentas);
        }
    }
}
