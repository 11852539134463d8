/*
 * A RecyclerView adapter that shows one row per person account, with the person label, the order
 * text and a money total built from that person's cart lines. The list is kept by reference and
 * read on every bind and count, so whoever owns it must notify the adapter after changing it. Each
 * row holder forwards taps to the listener passed to the constructor, together with the row's
 * current position.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores.AdaptadorCuentasPersonas;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.CarritoComandas;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.CuentasPersonas;
import com.selnebex.adminpos.Utils.Herramientas;

import java.util.ArrayList;

public class Adaptador_CuentasPersonas extends RecyclerView.Adapter {

    private final ArrayList<CuentasPersonas> listCuentasPersonas;
    private final android.content.Context context;
    private final cuentasPersonasListener listenerCuentasPersonas;

    public Adaptador_CuentasPersonas(Context c, ArrayList<CuentasPersonas> l, cuentasPersonasListener objetoListener){
        this.context=c;
        this.listCuentasPersonas=l;
        this.listenerCuentasPersonas=objetoListener;
    }

    /**
     * Holder binds the three layout text views and registers itself as the row's click handler, so
     * every tap on any part of the row reaches onClick.
     */
    public static class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        android.widget.TextView persona,pedido,TotalPersona,totalCompraPersona;
        cuentasPersonasListener listenerCuentasPersonas;
        public Holder(@NonNull View itemView, cuentasPersonasListener listenerPersonas) {
            super(itemView);
            this.persona  = (TextView)  itemView.findViewById(R.id.personas);
            this.pedido  = (TextView)itemView.findViewById(R.id.pedido);
            this.totalCompraPersona = (TextView)  itemView.findViewById(R.id.TotalPedido);
            // Not part of the inflated layout
            this.TotalPersona = new TextView(itemView.getContext());
            listenerCuentasPersonas=listenerPersonas;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getBindingAdapterPosition returns RecyclerView.NO_POSITION (-1) while the item is
            // being removed, so the listener can receive -1 and must check for it before indexing
            // the list.
            listenerCuentasPersonas.productosClick(getBindingAdapterPosition(),v);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself, and the same
        // listener instance is handed to every holder.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.restaurantes_cuantas_personas2, parent, false),this.listenerCuentasPersonas);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {

        final CuentasPersonas cPersonas = listCuentasPersonas.get(i);
        // The cast holds because onCreateViewHolder only ever creates Holder instances.
        Holder holderByte = (Holder) holder;

        holderByte.persona.setText(""+cPersonas.getPersona());
        holderByte.pedido.setText(cPersonas.getContenido());

        double total=0;
        double precioAnt=0;

        // Lines with a quantity of zero or less are skipped, and a positive price adds quantity
        // times price, so quantity 2 at 15.5 adds 31.0.
        for (CarritoComandas carritoComandas : cPersonas.getobjetoContenido()) {

            if (carritoComandas.getCantidad() > 0)
            {
                if (carritoComandas.getPrecio()>0){
                    total += (carritoComandas.getCantidad() * carritoComandas.getPrecio());
                }else
                {
                    // Non-positive prices are discounts; a repeated value is only applied once in a row
                    if ((precioAnt) != (carritoComandas.getPrecio()))
                    {
                        precioAnt=carritoComandas.getPrecio();
                        total+=(-1)*precioAnt;
                    }
                }
            }
        }

        String totales=Herramientas.StringFormatterMoney(total);

        // The formatted amount is trimmed before the "$" prefix is added.
        holderByte.totalCompraPersona.setText("$"+totales.trim());


        // Only the first cart line's getTotal is used. If the list is non-empty but that total is
        // null, the text is left untouched and keeps whatever a recycled holder last showed.
        if (cPersonas.getobjetoContenido() != null && !cPersonas.getobjetoContenido().isEmpty()){
            if (cPersonas.getobjetoContenido().get(0).getTotal() != null) {
                holderByte.TotalPersona.setText("Total: " + cPersonas.getobjetoContenido().get(0).getTotal());
            }
        }else
        {
            holderByte.TotalPersona.setText("Total: " + "N/A");
        }

    }

    @Override
    public int getItemCount() {
        return listCuentasPersonas.size();
    }

    /**
     * Implemented by the screen that owns the list and receives the tapped adapter position and
     * the row view.
     */
    public interface  cuentasPersonasListener{
        void productosClick(int posicionPersonas, View vistaPersonas);
    }
}
