/*
 * Lists the accounts of individual people at a table, each row showing the person, the text of
 * their order and, when there is one, their total. onBindViewHolder reads the row's
 * CuentasPersonas and decides from its content objects whether the total line appears. The Holder
 * forwards a tap, together with the tapped view, to cuentasPersonasListener. Every row is inflated
 * with the Context given to the constructor.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.Herramientas;

import java.util.ArrayList;

public class Adaptador_CuentasPersonas extends RecyclerView.Adapter {


    private final Context context;
    private final cuentasPersonasListener listenerCuentasPersonas;
    private final ArrayList<CuentasPersonas> listCuentasPersonas;

    public Adaptador_CuentasPersonas(Context context, ArrayList<CuentasPersonas> listCuentasPersonas, cuentasPersonasListener listenerCuentasPersonas) {
        this.context = context;
        this.listCuentasPersonas = listCuentasPersonas;
        this.listenerCuentasPersonas = listenerCuentasPersonas;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // With a null root there is no parent to build layout params from, so the size attributes
        // on the item's root element are dropped and the layout manager's defaults apply.
        View view = LayoutInflater.from(context).inflate(R.layout.restaurante_cuentas_personas, null);

        return new Holder(view, listenerCuentasPersonas);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        CuentasPersonas cuentasPersonas = listCuentasPersonas.get(position);

        Holder mHolder = (Holder) holder;

        // Concatenating with an empty string turns any persona value into text before trimming,
        // and a null value becomes "null".
        mHolder.persona.setText(("" + cuentasPersonas.getPersona()).trim());
        // contenido must not be null here, because trim() is called on it directly.
        mHolder.pedido.setText(cuentasPersonas.getContenido().trim());

        // Only the first content object's total is shown, and the total row stays hidden when the
        // list is null or empty or that total is null. Each path sets visibility so that a
        // recycled row never keeps the previous person's total.
        if (cuentasPersonas.getobjetoContenido() != null && !cuentasPersonas.getobjetoContenido().isEmpty()) {
            if (cuentasPersonas.getobjetoContenido().get(0).getTotal() != null) {
                mHolder.TotalPersona.setText(Herramientas.StringFormatterMoney(cuentasPersonas.getobjetoContenido().get(0).getTotal()));
                mHolder.LLTotalPedido.setVisibility(View.VISIBLE);
            } else {
                mHolder.LLTotalPedido.setVisibility(View.GONE);
            }
        } else {
            mHolder.LLTotalPedido.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return listCuentasPersonas.size();
    }


    public static class Holder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView persona,pedido;
        TextView TotalPersona;
        cuentasPersonasListener listenerCuentasPersonas;
        LinearLayout LLTotalPedido;
        LinearLayout Contenedor;

        public Holder(@NonNull View itemView, cuentasPersonasListener listenerCuentasPersonas) {
            super(itemView);


            persona = itemView.findViewById(R.id.personas);
            pedido = itemView.findViewById(R.id.pedido);
            Contenedor = itemView.findViewById(R.id.RestauranteCuentaContenedor);

            TotalPersona = itemView.findViewById(R.id.TotalPedido);
            LLTotalPedido = itemView.findViewById(R.id.LLTotalPedido);

            this.listenerCuentasPersonas = listenerCuentasPersonas;

            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            if (getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                // The view passed on is the row itself, since the click is registered on itemView.
                listenerCuentasPersonas.productosClick(getBindingAdapterPosition(),v);
            }
        }
    }
    public interface cuentasPersonasListener {
        void productosClick(int posicion,View view);

    }
}
