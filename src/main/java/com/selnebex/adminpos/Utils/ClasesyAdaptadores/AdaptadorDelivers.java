/*
 * Lists delivery entries from DeliverModel, each with its name, the user shown as modifier and a
 * price prefixed with "Precio ", and reports a tap on any row to DeliverListener with the position
 * and the tapped view. The static holder gets the listener through its constructor and registers
 * itself as the row's click listener.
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

public class AdaptadorDelivers extends RecyclerView.Adapter<AdaptadorDelivers.ViewHolderDeliver> {
    DeliverListener DeliverListener;
    /**
     * This field is named Context, which hides the type name inside the class. That is why the
     * constructor spells out android.content.Context.
     */
    Context Context;
    ArrayList<DeliverModel> Lista;

    /**
     * Stores the list, context and listener as given. The list is kept by reference.
     */
    public AdaptadorDelivers(ArrayList<DeliverModel> lista, android.content.Context context, AdaptadorDelivers.DeliverListener deliverListener) {
        Lista = lista;
        Context = context;
        DeliverListener = deliverListener;
    }

    @NonNull
    @Override
    public ViewHolderDeliver onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.deliverlist,parent,false);
        return new ViewHolderDeliver(view,DeliverListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderDeliver deliver, int position) {
        deliver.area.setText(Lista.get(position).getDeliverName());
        deliver.modifico.setText(Lista.get(position).getUsuario());
        // Prefixes the raw value: a price of 50 shows as "Precio 50".
        deliver.precio.setText("Precio "+Lista.get(position).getPrecio());
    }

    @Override
    public int getItemCount() {
        return Lista.size();
    }

    public static class ViewHolderDeliver extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView area;
        TextView modifico;
        TextView precio;
        androidx.cardview.widget.CardView cardAreas;
        DeliverListener listener;

        public ViewHolderDeliver(@NonNull View itemView,DeliverListener listener1) {
            super(itemView);
            area = (TextView) itemView.findViewById(R.id.arearest);
            modifico = (TextView) itemView.findViewById(R.id.modificorest);
            cardAreas = (CardView) itemView.findViewById(R.id.cardviewareas);
            precio = (TextView) itemView.findViewById(R.id.precio);
            listener = listener1;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View V) {
            // Passes the current binding position (-1 if unbound) and the tapped view.
            listener.DeliverClick(getBindingAdapterPosition(),V);
        }
    }

    public interface DeliverListener {
        void DeliverClick(int position, View view);
    }
}
