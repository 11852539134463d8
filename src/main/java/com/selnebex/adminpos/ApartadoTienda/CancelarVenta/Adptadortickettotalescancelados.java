/*
 * Binds a list of ticket records to cards, each showing the reformatted date and time, the folio,
 * a colored bar chosen from the first payment method's ID, and the payment methods with their
 * amounts. Row taps go through the view holder, which stores the tapped view in the static field v
 * and then passes the position and view to the OnNoteListener given to the constructor. The static
 * mContext and v are shared by every instance of the adapter, and each new instance overwrites
 * mContext.
 */
package com.selnebex.adminpos.ApartadoTienda.CancelarVenta;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.ApartadoRestaurante.CobrarCuenta.DialogMetodosPago.ModeloMetodosCobrar;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.datosticket2;
import com.selnebex.adminpos.Utils.Herramientas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class Adptadortickettotalescancelados extends RecyclerView.Adapter<Adptadortickettotalescancelados.ViewHolderTicket> {
    /**
     * This is the caller's own list, not a copy, and binding can change its items, since a first
     * method ID may be rewritten.
     */
    ArrayList<datosticket2> listadatos2;
    public static Context mContext;
    /**
     * Holds the most recently clicked row view, assigned in ViewHolderTicket.onClick just before
     * the listener is called.
     */
    public static View v;
    //interfaz
    private final OnNoteListener mOnNoteListener;
    public interface OnNoteListener {
        void onNoteClick(int position, View view);
    }

    public Adptadortickettotalescancelados(Context mContext, ArrayList<datosticket2>listadatos, OnNoteListener nm) {
        this.mContext=mContext;
        this.listadatos2 = listadatos;
        this.mOnNoteListener=nm;
    }

    @NonNull
    @Override
    public Adptadortickettotalescancelados.ViewHolderTicket onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View vista = LayoutInflater.from(parent.getContext()).inflate(R.layout.tarjeta_cancelar_venta,parent,false);
        return new Adptadortickettotalescancelados.ViewHolderTicket(vista,mOnNoteListener);
    }

    @Override
    public void onBindViewHolder(@NonNull Adptadortickettotalescancelados.ViewHolderTicket holder, int position) {
        // The date must have a date and a time separated by a space, with '-' between date parts
        // and ':' between time parts; for example "Y-M-D h:m:s" is shown as "D/M/Y \t h:m",
        // dropping the seconds, and a value without these parts throws an index exception.
        String fochacompleta=listadatos2.get(position).getFecha();
        String[]partdatetime=fochacompleta.split(" ");
        String[]partdate=partdatetime[0].split("-");
        String[]parttime=partdatetime[1].split(":");
        holder.tick.setText(partdate[2] + "/" + partdate[1] + "/" + partdate[0] + " \t " + parttime[0]+ ":" + parttime[1]);
        holder.folioid.setText(listadatos2.get(position).getFolio());



        // Color de la barra según el ID del método de pago
        Map<Integer, String> colorMap = new HashMap<>();
        colorMap.put(14, "#5cb85c");
        colorMap.put(15, "#EE7A7A");
        colorMap.put(11, "#E81515");
        colorMap.put(12, "#ffc107");
        colorMap.put(13, "#2A772D");
        colorMap.put(99, "#212E54");
        colorMap.put(18, "#09C5EE");
        colorMap.put(20, "#ff5ff0");
        colorMap.put(19, "#ff6607");
        colorMap.put(10, "#6eff5e");
        colorMap.put(1, "#ae05ff");
        colorMap.put(0, "#8E8B92");


        // Requires at least one payment method; when the first one has ID 0 and the sale type is
        // 12, its ID is changed to 1 in the stored item, so the bar uses the ID 1 color and the
        // methods block below may show.
        if ((listadatos2.get(position).getListmodeloMetodos().get(0).getID()==0) && listadatos2.get(position).getTventa()==12){
            listadatos2.get(position).getListmodeloMetodos().get(0).setID(1);
        }

        int idImporte = listadatos2.get(position).getListmodeloMetodos().get(0).getID();
        String colorCode;
        if (colorMap.containsKey(idImporte)) {
            colorCode = colorMap.get(idImporte);
        } else {
            colorCode = getRandomColorForId(idImporte);
        }
        holder.Barra.setBackgroundColor(Color.parseColor(colorCode));



        // The block is shown only when the first method has a nonzero ID and a positive amount;
        // then every method is listed, one "name: formatted amount" line each.
        if (!listadatos2.get(position).getListmodeloMetodos().isEmpty() && listadatos2.get(position).getListmodeloMetodos().get(0).getID() != 0 && listadatos2.get(position).getListmodeloMetodos().get(0).getImporte() > 0) {
            String metodos = "";
            for (int i = 0; i < listadatos2.get(position).getListmodeloMetodos().size(); i++) {
                metodos += listadatos2.get(position).getListmodeloMetodos().get(i).getNombre() + ": "
                        + Herramientas.StringFormatterMoney(listadatos2.get(position).getListmodeloMetodos().get(i).getImporte()) + "\n";
            }
            // Trimming removes the newline left after the last method.
            holder.metodopago.setText(metodos.trim());
            holder.LLmetodosdepago.setVisibility(View.VISIBLE);
        } else {
            holder.metodopago.setText("");
            holder.LLmetodosdepago.setVisibility(View.GONE);
        }



    }
    /**
     * Seeding Random with the ID gives the same color for the same ID on every bind; each channel
     * is 0 to 255 written as two lowercase hex digits, so 5, 255 and 16 give "#05ff10", which
     * Color.parseColor accepts.
     */
    private String getRandomColorForId(int id) {
        // Genera un color aleatorio basado en el ID
        Random rnd = new Random(id);
        int rojo= rnd.nextInt(256);
        int verde= rnd.nextInt(256);
        int azul= rnd.nextInt(256);
        return String.format("#%02x%02x%02x", rojo, verde, azul);
    }

    @Override
    public int getItemCount() {
        return listadatos2.size();
    }

    //codigo viewholder
    public class ViewHolderTicket extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tick, folioid,metodopago;
        LinearLayout Barra,LLmetodosdepago;
        OnNoteListener onNoteListener;
        public ViewHolderTicket(@NonNull View itemView, Adptadortickettotalescancelados.OnNoteListener onNoteListener) {
            super(itemView);
            tick=(TextView)itemView.findViewById(R.id.fechatickets1);
            folioid=(TextView)itemView.findViewById(R.id.folioid1);
            metodopago=(TextView)itemView.findViewById(R.id.metodos_pago);
            Barra = (LinearLayout)itemView.findViewById(R.id.barralayout);
            LLmetodosdepago =(LinearLayout)itemView.findViewById(R.id.LLmetodosdepago);
            this.onNoteListener=onNoteListener;
            // Makes the whole card the click target.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            v=view;
            // The position comes from getBindingAdapterPosition, so the listener may receive
            // RecyclerView.NO_POSITION if the row is no longer bound.
            onNoteListener.onNoteClick(getBindingAdapterPosition(),view);
        }
    }
}
