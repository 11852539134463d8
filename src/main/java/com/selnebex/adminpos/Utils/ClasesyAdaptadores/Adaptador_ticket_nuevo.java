/*
 * Binds datosticket2 items to sale cards. Each card shows the reformatted date, folio, register
 * number, invoice state, client alias, sale type, table, waiter, user and payment methods, plus a
 * coloured bar. onBindViewHolder reads the item at the bound position, the static client list on
 * ActivityTicketsVenta, and Herramientas for money formatting. It can also rewrite the first
 * payment method's ID on the stored item. A tap goes to On_NoteListener.onNoteClick with the row's
 * current position, and is dropped when the row has no position.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.ApartadoReportes.ActivityTicketsVenta;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.Herramientas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class Adaptador_ticket_nuevo extends RecyclerView.Adapter<Adaptador_ticket_nuevo.ViewHolderTickets>{

    ArrayList<datosticket2> listadatos2;
    private final On_NoteListener mOnNoteListenerr;
    private final Context mContext;


    public Adaptador_ticket_nuevo(Context mContext, ArrayList<datosticket2> listadatos2, On_NoteListener onNoteListener){
        this.mContext = mContext;
        this.listadatos2 = listadatos2;
        this.mOnNoteListenerr = onNoteListener;
    }


    @NonNull
    @Override
    public Adaptador_ticket_nuevo.ViewHolderTickets onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tarjeta_cancelar_venta_nueva, parent,false);
        return  new Adaptador_ticket_nuevo.ViewHolderTickets(view, mOnNoteListenerr);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull Adaptador_ticket_nuevo.ViewHolderTickets holder, int position) {

        // The value is split at the space into date and time, then the date on "-" and the time on
        // ":". A yyyy-MM-dd HH:mm:ss value is shown as dd/MM/yyyy, a tab, then HH:mm:ss. A value
        // with no space, or with fewer than three date or time parts, throws
        // ArrayIndexOutOfBoundsException.
        String fecha[] = listadatos2.get(position).getFecha().split(" ");
        String fecha_venta[] = fecha[0].split("-");
        String fecha_venta_hora[] = fecha[1].split(":");
        String dia = fecha_venta[2];
        String mes = fecha_venta[1];
        String anio = fecha_venta[0];

        holder.tick.setText(dia+"/"+mes+"/"+anio + " \t " + fecha_venta_hora[0] + ":" + fecha_venta_hora[1] + ":"+ fecha_venta_hora[2]);
        holder.folioid.setText(listadatos2.get(position).getFolio());
        holder.nregistro.setText(listadatos2.get(position).getNregistro());
        Drawable drawable = holder.IVtipoFactura.getDrawable();
        // The QR icon is hidden on every bind first, so it shows only in case 0 when getQRImpreso
        // parses to 1.
        holder.QRImpreso.setVisibility(View.GONE);
        // El estado de factura decide el color del icono de factura
        switch (Integer.parseInt(listadatos2.get(position).getFactura())){
            case 0:
                holder.facturado.setVisibility(View.GONE);
                if(Integer.parseInt(listadatos2.get(position).getQRImpreso()) == 1){
                    holder.QRImpreso.setVisibility(View.VISIBLE);
                }
                break;

            case 1:
                holder.facturado.setVisibility(View.VISIBLE);
                drawable.setColorFilter(ContextCompat.getColor(mContext,R.color.Marcador), PorterDuff.Mode.SRC_IN);
                break;

            case 2:
                holder.facturado.setVisibility(View.VISIBLE);
                drawable.setColorFilter(ContextCompat.getColor(mContext,R.color.colorRadioButtonOff), PorterDuff.Mode.SRC_IN);
                break;

            case 3:
                holder.facturado.setVisibility(View.VISIBLE);
                drawable.setColorFilter(ContextCompat.getColor(mContext,R.color.gris), PorterDuff.Mode.SRC_IN);
                break;
        }
        // A client id of "0" after trimming shows "Publico en general". Any other id is matched by
        // a linear scan over trimmed ids in ActivityTicketsVenta.modeloClientes, and the first
        // match's alias is shown. With no match the text keeps what it held, and an empty static
        // list hides the client row instead.
        if(!listadatos2.get(position).getCliente().trim().equals("0")){
            if(!ActivityTicketsVenta.modeloClientes.isEmpty()){
                for (int i = 0; i < ActivityTicketsVenta.modeloClientes.size(); i++){
                    if(listadatos2.get(position).getCliente().trim().equals(ActivityTicketsVenta.modeloClientes.get(i).getId().trim())){
                        holder.tvcliente.setText(ActivityTicketsVenta.modeloClientes.get(i).getAlias().trim());
                        break;
                    }
                }
            }else{
                holder.LLcliente.setVisibility(View.GONE);
            }
        }else{
            holder.tvcliente.setText("Publico en general");
        }



        // getTventa 10 shows "Credito" and hides the methods row. 11 shows "Contado" with an
        // empty, visible methods row. Any other value hides both rows. The payment-method block
        // further down runs afterwards and can change the same text and rows.
        if(listadatos2.get(position).getTventa() == 10){
            holder.tvformadepago.setText("Credito");
            holder.LLformadepago.setVisibility(View.VISIBLE);
            holder.LLmetodosdepago.setVisibility(View.GONE);
        }
        else if(listadatos2.get(position).getTventa() == 11){
            holder.tvformadepago.setText("Contado");
            holder.LLformadepago.setVisibility(View.VISIBLE);
            holder.metPago.setText("");
            holder.LLmetodosdepago.setVisibility(View.VISIBLE);
        }else{
            holder.LLformadepago.setVisibility(View.GONE);
            holder.LLmetodosdepago.setVisibility(View.GONE);

        }


        if (!listadatos2.get(position).getMesa().isEmpty()){
            holder.LLMesa.setVisibility(View.VISIBLE);
            holder.mesa.setText(listadatos2.get(position).getMesa());
        }else{
            holder.LLMesa.setVisibility(View.GONE);
        }

        holder.tvusuario.setText(listadatos2.get(position).getUsuario());

        if (!listadatos2.get(position).getMesero().isEmpty()){
            holder.LLMesero.setVisibility(View.VISIBLE);
            holder.mesero.setText(listadatos2.get(position).getMesero());
        }else{
            holder.LLMesero.setVisibility(View.GONE);
        }

        // The map is rebuilt on every bind and keyed by the first payment method's ID. An ID not
        // listed gets its colour from getRandomColorForId.
        Map<Integer, String> colores = new HashMap<>();
        colores.put(14, "#5cb85c");
        colores.put(15, "#EE7A7A");
        colores.put(11, "#E81515");
        colores.put(12, "#ffc107");
        colores.put(13, "#2A772D");
        colores.put(99, "#212E54");
        colores.put(18, "#09C5EE");
        colores.put(20, "#ff5ff0");
        colores.put(19, "#ff6607");
        colores.put(10, "#6eff5e");
        colores.put(1, "#ae05ff");
        colores.put(0, "#8E8B92");

        // When the first method's ID is 0 and getTventa is 12, the ID becomes 1 on the stored
        // item, so the change outlasts this bind. This runs before the colour lookup and the
        // branch below. Such a row therefore gets key 1's colour and, if its amount is above 0,
        // lists its methods instead of showing "Contado".
        if(!listadatos2.get(position).getListmodeloMetodos().isEmpty() && listadatos2.get(position).getListmodeloMetodos().get(0).getID() == 0 && listadatos2.get(position).getTventa() == 12) {
            listadatos2.get(position).getListmodeloMetodos().get(0).setID(1);
        }

        // An empty method list is treated as ID 0, so it takes the 0 entry's colour.
        int id = listadatos2.get(position).getListmodeloMetodos().isEmpty() ? 0 : listadatos2.get(position).getListmodeloMetodos().get(0).getID();
        String colorCode = colores.containsKey(id) ? colores.get(id) : getRandomColorForId(id);

        holder.Barra.setBackgroundColor(Color.parseColor(colorCode));


        // A first method with ID 0 or an amount of 0 or less shows only "Contado". Otherwise every
        // method becomes a "name: amount" line, and trim drops the last newline. With no methods
        // nothing here runs, so the rows keep what the getTventa block set.
        if(!listadatos2.get(position).getListmodeloMetodos().isEmpty()){

            if(listadatos2.get(position).getListmodeloMetodos().get(0).getID() == 0 || listadatos2.get(position).getListmodeloMetodos().get(0).getImporte() <= 0){
                holder.tvformadepago.setText("Contado");
                holder.LLformadepago.setVisibility(View.VISIBLE);

            }else{
                String Nombremetodos = "";
                for (int i = 0; i < listadatos2.get(position).getListmodeloMetodos().size(); i++){
                    Nombremetodos += listadatos2.get(position).getListmodeloMetodos().get(i).getNombre() + ": " + Herramientas.StringFormatterMoney(listadatos2.get(position).getListmodeloMetodos().get(i).getImporte()) + "\n";
                }
                holder.metPago.setText(Nombremetodos.trim());
                holder.LLmetodosdepago.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Seeding Random with the ID makes the three draws repeat for that ID, so an unlisted ID gets
     * the same colour on every bind and every run. Each channel is 0 to 255 and printed as two
     * lowercase hex digits. The result is always a seven-character #rrggbb string that
     * Color.parseColor accepts.
     */
    private String getRandomColorForId(int id) {
        Random random = new Random(id);  // Se utiliza el id como semilla para el generador aleatorio
        int red = random.nextInt(256);
        int green = random.nextInt(256);
        int blue = random.nextInt(256);
        return String.format("#%02x%02x%02x", red, green, blue);
    }

    @Override
    public int getItemCount() {
        return listadatos2.size();
    }

    public interface On_NoteListener{
        void onNoteClick(int position, View view);
    }

    public class ViewHolderTickets extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView tick, tventas, folioid, nregistro, mesa, mesero, metPago, tvusuario, tvformadepago, tvcliente;
        On_NoteListener onNoteListener;
        ImageView IVtipoFactura, QRImpreso;
        RelativeLayout facturado;
        LinearLayout Barra, LLMesa, LLMesero,LLformadepago,LLcliente,LLmetodosdepago;
        public ViewHolderTickets(@NonNull View itemView, On_NoteListener onNoteListener) {
            super(itemView);
            tick = itemView.findViewById(R.id.fechatickets1);
            folioid = itemView.findViewById(R.id.folioid1);
            nregistro = itemView.findViewById(R.id.nregistro);
            tventas = itemView.findViewById(R.id.tipoventa);
            mesa = itemView.findViewById(R.id.mesaid);
            mesero = itemView.findViewById(R.id.meseroid);
            metPago = itemView.findViewById(R.id.MetPagoid);
            tvcliente = itemView.findViewById(R.id.tvcliente);
            tvusuario = itemView.findViewById(R.id.tvusuario);
            tvformadepago = itemView.findViewById(R.id.tvformadepago);
            Barra = itemView.findViewById(R.id.barralayout);
            LLMesa = itemView.findViewById(R.id.LLMesa);
            LLMesero = itemView.findViewById(R.id.LLMesero);
            LLformadepago = itemView.findViewById(R.id.LLformadepago);
            LLcliente = itemView.findViewById(R.id.LLcliente);
            LLmetodosdepago = itemView.findViewById(R.id.LLmetodosdepago);
            IVtipoFactura = itemView.findViewById(R.id.IVtipoFactura);
            QRImpreso = itemView.findViewById(R.id.QRImpreso);
            facturado = itemView.findViewById(R.id.facturado);
            this.onNoteListener = onNoteListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int pos = getBindingAdapterPosition();

            // NO_POSITION (-1) is returned when the holder's item was removed or the adapter is
            // waiting for a layout after a data change. Returning here keeps -1 from reaching the
            // listener.
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }

            onNoteListener.onNoteClick(pos,v);
        }
    }
}
