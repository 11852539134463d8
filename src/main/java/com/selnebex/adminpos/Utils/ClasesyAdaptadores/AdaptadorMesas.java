/*
 * Lists datosMesas entries by name in listamesa rows and reports taps by position through
 * mesasListaListener. The listener given to the constructor is passed to each holder at creation.
 * The holder registers itself on the row's root view, so a tap anywhere on the row calls
 * mesasListClick.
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

public class AdaptadorMesas extends RecyclerView.Adapter<AdaptadorMesas.ViewHolderMesas> {
    ArrayList<datosMesas> listamesas;
    Context context;
    mesasListaListener listenerMesas;

    String nombreMesa;
    public AdaptadorMesas(ArrayList<datosMesas> listamesas, Context context, mesasListaListener listener) {
        this.listamesas = listamesas;
        this.context = context;
        this.listenerMesas =listener;
    }

    @Override
    public ViewHolderMesas onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View vista= LayoutInflater.from(parent.getContext()).inflate(R.layout.listamesa,parent,false);
        return new ViewHolderMesas(vista, listenerMesas);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderMesas holder, int position) {
        // Only the name text is bound; the card and every other view in the row keep what the
        // layout or an earlier binding left in them.
        holder.nombreMesa.setText(listamesas.get(position).getNombreMesa());


    }

    @Override
    public int getItemCount() {
        return listamesas.size();
    }

    public class ViewHolderMesas extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView nombreMesa;
        CardView cardMesa;
        mesasListaListener listenerMesas;

        public ViewHolderMesas(@NonNull View itemView, mesasListaListener listener) {
            super(itemView);
            this.nombreMesa=itemView.findViewById(R.id.mesanombre);
            this.cardMesa=itemView.findViewById(R.id.cardviewMesas);
            this.listenerMesas =listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The value comes from getBindingAdapterPosition and can be RecyclerView.NO_POSITION
            // (-1) when the row's position cannot be determined.
            listenerMesas.mesasListClick(getBindingAdapterPosition());
        }
    }
    public interface mesasListaListener {
        /**
         * Despite the parameter name, it receives the adapter position of the tapped row, not an
         * identifier taken from the data.
         */
        public void mesasListClick(int id);
    }
}
