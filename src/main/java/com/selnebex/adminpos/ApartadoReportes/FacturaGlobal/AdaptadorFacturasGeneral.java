/*
 * Binds a list of global invoice models to rows that show series, folio, date, amount, recipient
 * name, UUID and a payment-method label. Taps and long presses go to two listeners supplied by the
 * caller. Each Holder receives both listeners when it is created and reports the adapter position
 * of the touched row, which the caller uses to index its own list. The adapter keeps the caller's
 * list reference, so changes to that list appear once the adapter is notified.
 */
package com.selnebex.adminpos.ApartadoReportes.FacturaGlobal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;

import java.util.ArrayList;

public class AdaptadorFacturasGeneral extends RecyclerView.Adapter<AdaptadorFacturasGeneral.Holder> {

    private final Listener listener;
    private final ListenerLong listenerLong;
    private final ArrayList<ModeloFacturasGlobales> list;

    /**
     * The context argument is not stored; inflation uses the parent view's context instead.
     */
    public AdaptadorFacturasGeneral(ArrayList<ModeloFacturasGlobales> infoContactos, Context context, Listener listener, ListenerLong listenerLong) {
        this.listener = listener;
        this.listenerLong = listenerLong;
        this.list = infoContactos;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adaptadorfacturasgeneral, parent, false);
        return new Holder(view, listener, listenerLong);
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        // Every row gets the same fixed title, whatever the record holds.
        holder.txtTitulo.setText("Factura");
        holder.Fecha.setText(list.get(position).getFecha());
        holder.Serie.setText(list.get(position).getSerie());
        holder.Folio.setText(list.get(position).getFolio());

        // getFormaPago() must hold a decimal integer string, or parseInt throws
        // NumberFormatException. Codes other than 1, 2, 3, 4 and 28 show the raw code.
        switch (Integer.parseInt(list.get(position).getFormaPago())){
            case 1:
                holder.FormaPago.setText("Efectivo");
                break;
            case 2:
                holder.FormaPago.setText("Cheque");
                break;
            case 3:
                holder.FormaPago.setText("Transferencia electrónica");
                break;
            case 4:
                holder.FormaPago.setText("Tarjeta de crédito");
                break;
            // Code 28 is handled separately from the 1–4 run. For example, "28" shows Tarjeta de
            // débito, while "5" falls to default and shows "5".
            case 28:
                holder.FormaPago.setText("Tarjeta de débito");
                break;
            default:
                holder.FormaPago.setText(list.get(position).getFormaPago());
                break;
        }

        holder.Importe.setText(list.get(position).getImporte());
        holder.NombreReceptor.setText(list.get(position).getNombreReceptor());
        holder.UUID.setText(list.get(position).getUUID());

    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the row's eight text views once so binding does no repeated lookups, and acts as
     * the row's own click and long-click handler.
     */
    public static class Holder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        TextView txtTitulo;
        TextView Serie;
        TextView Folio;
        TextView FormaPago;
        TextView Importe;
        TextView Fecha;
        TextView NombreReceptor;
        TextView UUID;


        Listener listener;
        ListenerLong listenerLong;

        public Holder(@NonNull View itemView, Listener click, ListenerLong clickLong) {
            super(itemView);
            listener = click;
            listenerLong = clickLong;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            txtTitulo = itemView.findViewById(R.id.txtTitulo);
            Serie = itemView.findViewById(R.id.Serie);
            Folio = itemView.findViewById(R.id.Folio);
            FormaPago = itemView.findViewById(R.id.FormaPago);
            Importe = itemView.findViewById(R.id.Importe);
            Fecha = itemView.findViewById(R.id.Fecha);
            NombreReceptor = itemView.findViewById(R.id.NombreReceptor);
            UUID = itemView.findViewById(R.id.UUID);
        }

        @Override
        public void onClick(View view) {
            // getBindingAdapterPosition returns RecyclerView.NO_POSITION (-1) when the row is no
            // longer bound. That value is passed on as is, so the listener must handle -1.
            listener.Click(getBindingAdapterPosition(), view);
        }

        @Override
        public boolean onLongClick(View view) {
            listenerLong.ClickLong(getBindingAdapterPosition(), view);
            // Returning true consumes the long press, so a normal click is not also delivered for
            // the same touch.
            return true;
        }

    }

    /**
     * The id parameter carries the row's adapter position, not a record identifier.
     */
    public interface Listener {
        void Click(int id, View view);
    }

    public interface ListenerLong {
        void ClickLong(int id, View view);
    }
}
