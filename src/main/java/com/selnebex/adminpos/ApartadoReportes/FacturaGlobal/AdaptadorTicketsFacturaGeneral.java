/*
 * Shows ticket models as cards with folio, date, formatted amount and a payment-method label. The
 * label's colour tints two layouts of the row, inactive tickets are faded, and a QR marker appears
 * when the ticket's print flag is 1. Rows pass taps and long presses, with their adapter position,
 * to the two listeners given to the constructor. Payment codes 10–15, 18–20 and 99 each get their
 * own label and colour; every other code, including 16 and 17, shows "Sin especificar" in grey.
 */
package com.selnebex.adminpos.ApartadoReportes.FacturaGlobal;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.Herramientas;

import java.util.ArrayList;

public class AdaptadorTicketsFacturaGeneral extends RecyclerView.Adapter<AdaptadorTicketsFacturaGeneral.Holder> {

    private final Listener listener;
    private final ListenerLong listenerLong;
    private final ArrayList<ModeloTicket> list;
    /**
     * Kept so onCreateViewHolder can inflate rows with it rather than with the parent's context.
     */
    private final Context context;

    public AdaptadorTicketsFacturaGeneral(ArrayList<ModeloTicket> infoContactos, Context context, Listener listener, ListenerLong listenerLong) {
        this.listener = listener;
        this.listenerLong = listenerLong;
        this.list = infoContactos;
        this.context = context;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recyclerview_tickets_factura_general, parent, false);
        return new Holder(view, listener, listenerLong);
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        // Asignamos a cada elemento de la lista

        holder.TVFolio.setText(list.get(position).getFolio()+"");
        holder.TVFecha.setText( list.get(position).getFecha() );
        // Number formatting is left to Herramientas.StringFormatterMoney; only the dollar sign is
        // added here.
        holder.TVImporte.setText( "$" + Herramientas.StringFormatterMoney(list.get(position).getImporte()));

        // Inactive tickets are dimmed to 20% opacity rather than hidden. Active ones are reset to
        // full opacity so a recycled card does not keep a previous row's fade.
        if (list.get(position).isActivo()) {
            holder.cardViewV.setAlpha(1);
        } else {
            holder.cardViewV.setAlpha((float) 0.2);
        }

        // Only a value of exactly 1 shows the QR icon. Any other value hides it with GONE so it
        // takes no space. Both branches are set because holders are reused.
        if (list.get(position).getQRImpreso() == 1) {
            holder.QRImpreso.setVisibility(View.VISIBLE);
        } else {
            holder.QRImpreso.setVisibility(View.GONE);
        }


        // Each branch sets both layouts and the label, so a recycled row never keeps a previous
        // ticket's colour or text. For example, code 14 paints both layouts #5cb85c and reads
        // "Tarjeta de débito".
        switch (list.get(position).getMetodoPago()) {
            case 10:// credito
                holder.LLMetodosDePago.setBackgroundColor(Color.parseColor("#6eff5e"));
                holder.LLTicket.setBackgroundColor(Color.parseColor("#6eff5e"));
                holder.TVMetodosDePago.setText("Venta en tienda realizada a crédito");
                break;
            case 11: //efec
                holder.LLMetodosDePago.setBackgroundColor(Color.parseColor("#E81515"));
                holder.LLTicket.setBackgroundColor(Color.parseColor("#E81515"));
                holder.TVMetodosDePago.setText("Efectivo");
                break;
            case 12:
                holder.LLMetodosDePago.setBackgroundColor(Color.parseColor("#ffc107"));
                holder.LLTicket.setBackgroundColor(Color.parseColor("#ffc107"));
                holder.TVMetodosDePago.setText("Transferencia electrónica");
                break;
            case 13:
                holder.LLMetodosDePago.setBackgroundColor(Color.parseColor("#2A772D"));
                holder.LLTicket.setBackgroundColor(Color.parseColor("#2A772D"));
                holder.TVMetodosDePago.setText("Cheque");
                break;
            case 14:
                holder.LLMetodosDePago.setBackgroundColor(Color.parseColor("#5cb85c"));
                holder.LLTicket.setBackgroundColor(Color.parseColor("#5cb85c"));
                holder.TVMetodosDePago.setText("Tarjeta de débito");
                break;
            case 15:
                holder.LLMetodosDePago.setBackgroundColor(Color.parseColor("#EE7A7A"));
                holder.LLTicket.setBackgroundColor(Color.parseColor("#EE7A7A"));
                holder.TVMetodosDePago.setText("Tarjeta de crédito");
                break;
            case 18: //T.C Propina
                holder.LLMetodosDePago.setBackgroundColor(Color.parseColor("#09C5EE"));
                holder.LLTicket.setBackgroundColor(Color.parseColor("#09C5EE"));
                holder.TVMetodosDePago.setText("T.C. Propina");
                break;
            case 19: //T.D Propina
                holder.LLMetodosDePago.setBackgroundColor(Color.parseColor("#ff6607"));
                holder.LLTicket.setBackgroundColor(Color.parseColor("#ff6607"));
                holder.TVMetodosDePago.setText("T.D. Propina");
                break;
            case 20: //otros
                holder.LLMetodosDePago.setBackgroundColor(Color.parseColor("#212E54"));
                holder.LLTicket.setBackgroundColor(Color.parseColor("#212E54"));
                holder.TVMetodosDePago.setText("Otros");
                break;
            case 99:
                holder.LLMetodosDePago.setBackgroundColor(Color.parseColor("#ff5ff0"));
                holder.LLTicket.setBackgroundColor(Color.parseColor("#ff5ff0"));
                holder.TVMetodosDePago.setText("Cuentas por cobrar");
                break;
            // Also catches negative codes and any code above 99, not only the gaps between handled
            // cases.
            default:
                holder.LLMetodosDePago.setBackgroundColor(Color.parseColor("#969798"));
                holder.LLTicket.setBackgroundColor(Color.parseColor("#969798"));
                holder.TVMetodosDePago.setText("Sin especificar");
                break;
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the card's views, looked up once per holder, and handles the row's own click and long
     * click.
     */
    public static class Holder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        Listener listener;
        ListenerLong listenerLong;

        TextView TVFecha;
        TextView TVFolio;
        TextView TVImporte;
        TextView TVMetodosDePago;

        LinearLayout LLMetodosDePago;
        LinearLayout LLTicket;

        CardView cardViewV;
        ImageView QRImpreso;


        public Holder(@NonNull View itemView, Listener click, ListenerLong clickLong) {
            super(itemView);
            listener = click;
            listenerLong = clickLong;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            TVFecha = itemView.findViewById(R.id.TVFecha);
            TVFolio = itemView.findViewById(R.id.TVFolio);
            TVImporte = itemView.findViewById(R.id.TVImporte);
            TVMetodosDePago = itemView.findViewById(R.id.TVMetodosDePago);
            LLMetodosDePago = itemView.findViewById(R.id.LLMetodosDePago);
            LLTicket = itemView.findViewById(R.id.LLTicket);
            cardViewV = itemView.findViewById(R.id.cardViewV);
            QRImpreso = itemView.findViewById(R.id.QRImpreso);


        }

        @Override
        public void onClick(View view) {
            // A row that is no longer bound reports NO_POSITION (-1), so the listener must handle
            // -1 before indexing a list.
            listener.Click(getBindingAdapterPosition(), view);
        }

        @Override
        public boolean onLongClick(View view) {
            listenerLong.ClickLong(getBindingAdapterPosition(), view);
            // Returning true consumes the long press, so no ordinary click fires after it.
            return true;
        }

    }

    /**
     * The id parameter is the tapped row's adapter position.
     */
    public interface Listener {
        void Click(int id, View view);
    }

    public interface ListenerLong {
        void ClickLong(int id, View view);
    }

}
