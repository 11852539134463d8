/*
 * Binds ingredient models to rows that show the description, measurement unit, stock, cost, an
 * Activo/Inactivo badge and the classification name. A tap on a row is passed to an
 * Ingredienteslistener as the row's position.
 */
package com.selnebex.adminpos.ApartadoConfigurarRestaurante.AgregarIngredientes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;

import java.util.ArrayList;

public class AdaptadorIngredientes extends RecyclerView.Adapter<AdaptadorIngredientes.ViewHolderIngredientes>{

    /**
     * Kept by reference and not copied, so getItemCount and binding always reflect the caller's
     * current list.
     */
    ArrayList<ModeloIngredientes2> listaIngredientes;
    Ingredienteslistener  ingredienteslistener;

    public AdaptadorIngredientes(ArrayList<ModeloIngredientes2> listaIngredientes, Context context, Ingredienteslistener ingredienteslistener) {
        this.listaIngredientes = listaIngredientes;
        this.ingredienteslistener = ingredienteslistener;
    }


    @NonNull
    @Override
    public ViewHolderIngredientes onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lista_ingredientes,parent,false);
        return  new ViewHolderIngredientes(view, ingredienteslistener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderIngredientes holder, int position) {
        holder.nombreTV.setText(listaIngredientes.get(position).getDescripcion());
        // Concatenating with an empty string turns the value into a String whatever its type, and
        // existencia and the classification name are written the same way.
        holder.medidaTV.setText(""+ listaIngredientes.get(position).getNombreMedida());
        holder.existenciaTV.setText(""+ listaIngredientes.get(position).getExistencia());
        holder.costoTV.setText(listaIngredientes.get(position).getCosto());

        // Only "1" counts as active, and any other value shows Inactivo on bordes2. Both the text
        // and the background are set each time, so a reused holder never keeps the badge of a
        // previous row.
        if (listaIngredientes.get(position).getActivo().equals("1")){
            holder.TituloTV.setText("Activo");
            holder.TituloTV.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.bordes));
        }else{
            holder.TituloTV.setText("Inactivo");
            holder.TituloTV.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.bordes2));
        }
        holder.clasificacionTV.setText(""+listaIngredientes.get(position).getDescripcionClasificacion());
    }

    @Override
    public int getItemCount() {
        return listaIngredientes.size();
    }

    /**
     * Callback for row taps, given the adapter position of the tapped row.
     */
    public interface Ingredienteslistener{
        void IngredientesClick(int posicion);
    }

    /**
     * Caches the row's six TextViews so binding does no view lookups, and makes the whole row
     * clickable.
     */
    public class ViewHolderIngredientes extends RecyclerView.ViewHolder implements View.OnClickListener {

         TextView nombreTV,medidaTV,existenciaTV, costoTV, TituloTV,clasificacionTV;
         Ingredienteslistener ingredienteslistener;

        public ViewHolderIngredientes(@NonNull View itemView, Ingredienteslistener ingredienteslistener) {
            super(itemView);
            nombreTV = itemView.findViewById(R.id.nombreIngredeientes);
            existenciaTV = itemView.findViewById(R.id.existenciaIngredientes);
            medidaTV = itemView.findViewById(R.id.medidaIngredientes);
            TituloTV = itemView.findViewById(R.id.txtTitulo);
            costoTV = itemView.findViewById(R.id.costoIngredientes);
            clasificacionTV = itemView.findViewById(R.id.clasificacionIngredientes);
            this.ingredienteslistener = ingredienteslistener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at the moment of the click instead of being stored at bind
            // time, so it stays right after items move. It can be -1 if the row is no longer
            // bound.
            ingredienteslistener.IngredientesClick(getBindingAdapterPosition());
        }
    }
}
