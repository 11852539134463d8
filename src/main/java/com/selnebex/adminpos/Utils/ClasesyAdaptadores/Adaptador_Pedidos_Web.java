/*
 * Lists orders placed online, each row showing quantity, description, notes and a block with user
 * name, phone number, address and date. Two listeners are passed in, one for long presses and one
 * for plain taps, and the Holder forwards the row's adapter position to each. The list is held by
 * reference and shown in its existing order.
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

public class Adaptador_Pedidos_Web extends RecyclerView.Adapter {


    private final Context context;
    private final Pedidos_Web_OnlongListener listener;
    private final Pedidos_Web_OnClickListener listenerClick;
    private final ArrayList<PedidosWeb> listaPedidos;

    public Adaptador_Pedidos_Web(Context context, ArrayList<PedidosWeb> listaPedidos, Pedidos_Web_OnlongListener listener, Pedidos_Web_OnClickListener listenerClick) {
        this.context = context;
        this.listaPedidos = listaPedidos;
        this.listener = listener;
        this.listenerClick = listenerClick;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // A null root means the size attributes on the item's root element are not applied; the
        // layout manager's default params size the row instead.
        View view = LayoutInflater.from(context).inflate(R.layout.lista_pedidos_web, null);
        return new Holder(view, listener, listenerClick);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        PedidosWeb pedidosWeb = listaPedidos.get(position);

        Holder mholder = (Holder) holder;

        // String concatenation converts the quantity, whatever its type, and appends a trailing
        // space.
        mholder.cantidad.setText(pedidosWeb.getCantidad() + " ");
        mholder.descripcion.setText(pedidosWeb.getDescripcion());
        mholder.observaciones.setText(pedidosWeb.getObservaciones());
        // The mesa view holds four lines joined by "\n": the labelled Usuario and Celular values,
        // then the address and date with no label. A null value shows as the text "null".
        mholder.mesa.setText("Usuario: "+pedidosWeb.getusuario()+"\n"+"Celular: "+pedidosWeb.getNumero()+"\n"+pedidosWeb.getDireccion()+"\n"+pedidosWeb.getFecha());

    }

    @Override
    public int getItemCount() {
        return listaPedidos.size();
    }

    public static class Holder extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener {

        TextView mesa, cantidad, descripcion, observaciones;
        Pedidos_Web_OnlongListener listenerClickCocinar;
        Pedidos_Web_OnClickListener listenerClick;

        public Holder(@NonNull View itemView, Pedidos_Web_OnlongListener listenerClickCocinar, Pedidos_Web_OnClickListener listenerClick) {
            super(itemView);

            mesa = itemView.findViewById(R.id.mesa);
            cantidad = itemView.findViewById(R.id.cantidad);
            descripcion = itemView.findViewById(R.id.descripcion);
            observaciones = itemView.findViewById(R.id.observaciones);

            this.listenerClickCocinar = listenerClickCocinar;

            itemView.setOnLongClickListener(this);

            this.listenerClick = listenerClick;

            itemView.setOnClickListener(this);

        }


        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so releasing the finger does not also
            // deliver onClick for the same row. The position is not
            // checked and can be NO_POSITION.
            listenerClickCocinar.pedidosweb(getBindingAdapterPosition());
            return true;
        }

        @Override
        public void onClick(View v) {
            // Plain taps go to pedidoswebnumero on the second listener, separate from the
            // long-press listener.
            listenerClick.pedidoswebnumero(getBindingAdapterPosition());
        }
    }

    public interface Pedidos_Web_OnlongListener {
        void pedidosweb(int posicion);
    }
    public interface Pedidos_Web_OnClickListener {
        void pedidoswebnumero(int posicion);
    }
}
