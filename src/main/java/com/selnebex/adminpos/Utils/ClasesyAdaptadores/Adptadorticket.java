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

/**
 * Lists tickets by date and folio, and passes the tapped row's position and view to the listener.
 */
public class Adptadorticket extends RecyclerView.Adapter<Adptadorticket.ViewHolderTicket>
{
    ArrayList<datosticket> listadatos;
    /**
     * These static fields are shared by all instances. Each constructor call replaces mContext,
     * and v holds the last tapped view.
     */
    public static Context mContext;
    public static View v;
    private final OnNoteListener mOnNoteListener;
    //Constructor del Adaptador
    public Adptadorticket(Context mContext,ArrayList<datosticket> listadatos, OnNoteListener onNoteListener) {
        this.mContext= mContext;
        this.listadatos = listadatos;
        this.mOnNoteListener= onNoteListener;
    }

    //Se crea la vista que contendrá el layout del list_item que se va a mostrar
    @NonNull
    @Override
    public Adptadorticket.ViewHolderTicket onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View vista= LayoutInflater.from(parent.getContext()).inflate(R.layout.tarjeta_cancelar_venta_reporte,parent,false);
        return new ViewHolderTicket(vista,mOnNoteListener);
    }

    //Se asignan los valores a cada componente de la lista
    @Override
    public void onBindViewHolder(@NonNull Adptadorticket.ViewHolderTicket holder, int position)
    {
        // getTicket must read "date time", with one space, dashes in the date and at least one
        // colon in the time, or an index below is out of range. For example, "YYYY-MM-DD hh:mm:ss"
        // shows as "DD/MM/YYYY", a tab, then "hh:mm". The seconds are dropped.
        String[] sep2 = (listadatos.get(position).getTicket()).split(" ");
        String[] fecha = sep2[0].split("-");
        String[] hora = sep2[1].split(":");
        holder.tick.setText(String.format("%s/%s/%s \t %s:%s", fecha[2], fecha[1], fecha[0], hora[0], hora[1]));
        holder.folioid.setText(listadatos.get(position).getFolio());
    }

    //Devuelve numero de elementos de la lista que se muestra
    @Override
    public int getItemCount() {
        return listadatos.size();
    }

    //Se le debe implementar cuando queremos escribir un evento al item
    public class ViewHolderTicket extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        TextView tick;
        TextView folioid;
        OnNoteListener onNoteListener;
        public ViewHolderTicket(@NonNull View itemView,OnNoteListener onNoteListener)
        {
            super(itemView);
            tick=itemView.findViewById(R.id.fechatickets1);
            folioid=itemView.findViewById(R.id.folioid1);
            this.onNoteListener=onNoteListener;
            itemView.setOnClickListener(this);
        }
        @Override
        public void onClick(View view)
        {
            v=view;
            // The position is RecyclerView.NO_POSITION (-1) when the row is no longer bound.
            onNoteListener.onNoteClick(getBindingAdapterPosition(),v);
        }
    }

    //Interfaz para los clicks
    public interface OnNoteListener
    {
        void onNoteClick(int position, View view);
    }

}
