/*
 * Lists a product's recipe ingredients, one row per CarritoRecetas, showing the name, quantity,
 * unit and whether the ingredient is required. Rows are bound by position from the list passed to
 * the constructor. The adapter keeps that list by reference, so the owner must call a notify
 * method after changing it. A tap on a row goes to RecetasListener with the row's position and
 * view, and the owner looks up the item itself.
 */
package com.selnebex.adminpos.ApartadoRegistro.Productos.New_Productos;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;

import java.util.ArrayList;

public class AdaptadorRecetas extends RecyclerView.Adapter<AdaptadorRecetas.ViewHolderRecetas> {

    ArrayList<CarritoRecetas> listaRecetas;
    RecetasListener recetaslistener;

    public AdaptadorRecetas(ArrayList<CarritoRecetas> listaRecetas, RecetasListener recetaslistener) {
        this.listaRecetas = listaRecetas;
        this.recetaslistener = recetaslistener;
    }

    @NonNull
    @Override
    public ViewHolderRecetas onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View vista = LayoutInflater.from(parent.getContext()).inflate(R.layout.lista_recetas, parent, false);

        return new ViewHolderRecetas(vista, recetaslistener);

    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolderRecetas holder, int position) {
        holder.nombreTV.setText(listaRecetas.get(position).getNombre());
        // descontar is a String, so it is shown as stored, with no number formatting.
        holder.cantidadTV.setText(listaRecetas.get(position).getDescontar());
        holder.medidaTV.setText(listaRecetas.get(position).getUnidad());

        // Type 0 shows "Obligatorio" and type 1 shows "Opcional". Any other value sets no text, so
        // the row keeps whatever its layout or an earlier bind left there.
        switch (listaRecetas.get(position).getTipomateria()) {
            case 0:
                holder.relevanciaTV.setText("Obligatorio");
                break;
            case 1:
                holder.relevanciaTV.setText("Opcional");
                break;

        }
    }

    @Override
    public int getItemCount() {
        return listaRecetas.size();
    }

    public class ViewHolderRecetas extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nombreTV;
        TextView cantidadTV;
        TextView relevanciaTV;
        TextView medidaTV;
        RecetasListener recetasListener;


        public ViewHolderRecetas(@NonNull View itemView, RecetasListener recetasListener) {
            super(itemView);

            nombreTV = itemView.findViewById(R.id.nombreIngredeientes);
            cantidadTV = itemView.findViewById(R.id.cantidadIngredientes);
            relevanciaTV = itemView.findViewById(R.id.relevanciaIngredientes);
            medidaTV = itemView.findViewById(R.id.unidadMedida);

            this.recetasListener = recetasListener;

            // The whole row responds to taps, not only one of its text views.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // The position is read at click time, so it follows later moves and inserts. It can be
            // RecyclerView.NO_POSITION while the row is being removed.
            recetasListener.recetasClick(getBindingAdapterPosition(), view);
        }
    }

    public interface RecetasListener {
        void recetasClick(int position, View view);
    }

}
