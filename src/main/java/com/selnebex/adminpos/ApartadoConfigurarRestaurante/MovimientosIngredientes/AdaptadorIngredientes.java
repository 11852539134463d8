/*
 * Binds one of three row layouts chosen by tipovista. Type 2 shows an ingredient with its measure
 * and stock, type 3 an ingredient with a quantity and an add or subtract icon, and type 4 a
 * movement with folio, user, notes and date. Types 2 and 3 read the ModeloIngredientes list from
 * the first constructor, and type 4 reads the ModeloMovimientosIngredientes list from the second.
 * getItemCount chooses between the lists the same way, and row taps reach Ingredienteslistener as
 * the row position.
 */
package com.selnebex.adminpos.ApartadoConfigurarRestaurante.MovimientosIngredientes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;

import java.util.ArrayList;

public class AdaptadorIngredientes extends RecyclerView.Adapter<AdaptadorIngredientes.ViewHolderIngredientes> {

    ArrayList<ModeloIngredientes> listaIngredientes;
    ArrayList<ModeloMovimientosIngredientes> movimientosIngredientes;
    Ingredienteslistener ingredienteslistener;
    /**
     * Chooses both the layout and the list that is read. It is set once at construction and
     * applies to every row.
     */
    int tipovista;
    /**
     * Holds the row most recently inflated, and each onCreateViewHolder call overwrites it.
     */
    View view;

    public AdaptadorIngredientes(ArrayList<ModeloIngredientes> listaIngredientes, Ingredienteslistener ingredienteslistener, int tipovista) {
        this.listaIngredientes = listaIngredientes;
        this.ingredienteslistener = ingredienteslistener;
        this.tipovista = tipovista;
    }

    /**
     * Generic types are erased, so without the extra int this constructor would have the same
     * signature as the first one; its value is not stored. listaIngredientes stays null here, so
     * this constructor goes with tipovista 4.
     */
    public AdaptadorIngredientes(ArrayList<ModeloMovimientosIngredientes> movimientosIngredientes, Ingredienteslistener ingredienteslistener, int tipovista, int tipo) {
        this.movimientosIngredientes = movimientosIngredientes;
        this.ingredienteslistener = ingredienteslistener;
        this.tipovista = tipovista;
    }

    @NonNull
    @Override
    public ViewHolderIngredientes onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        if (tipovista == 2){
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lista_ingredientes2, viewGroup, false);
        }else if (tipovista == 3){
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lista_ingredientes3, viewGroup, false);
        }else if (tipovista == 4){
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lista_ingredientes4, viewGroup, false);
        }

        return new ViewHolderIngredientes(view, ingredienteslistener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderIngredientes viewHolderIngredientes, int i) {

        if (tipovista == 2){
            viewHolderIngredientes.nombreTV.setText(listaIngredientes.get(i).getNombre());
            viewHolderIngredientes.medidaTV.setText(""+listaIngredientes.get(i).getNombreMedida());
            // Concatenating with "" turns the value into text, whereas setText with a bare int
            // would be treated as a string resource id.
            viewHolderIngredientes.existenciaTV.setText("" + listaIngredientes.get(i).getExistencia());
        }else if (tipovista == 3){
            viewHolderIngredientes.nombreTV.setText(listaIngredientes.get(i).getNombre());
            viewHolderIngredientes.cantidadTV.setText(""+listaIngredientes.get(i).getCantidad());
            // AgregarDescontar 0 shows the add icon, and any other value shows the minus icon.
            if (listaIngredientes.get(i).getAgregarDescontar() == 0){
                viewHolderIngredientes.agregarDescontarIV.setBackgroundResource(R.drawable.add);
            }else {
                viewHolderIngredientes.agregarDescontarIV.setBackgroundResource(R.drawable.menos);
            }
        }else if (tipovista == 4){
            viewHolderIngredientes.folioTV.setText(movimientosIngredientes.get(i).getFolio());
            viewHolderIngredientes.usuarioTV.setText(movimientosIngredientes.get(i).getUsuario());
            viewHolderIngredientes.observacionesTV.setText(movimientosIngredientes.get(i).getObservaciones());
            viewHolderIngredientes.fechaTV.setText(movimientosIngredientes.get(i).getFecha());
        }
    }

    @Override
    public int getItemCount() {

        // Must pick the same list that onBindViewHolder reads for this tipovista; otherwise
        // positions would run past the end of the list being read.
        if (tipovista == 4){
            return movimientosIngredientes.size();
        }else {
            return listaIngredientes.size();
        }

    }

    public class ViewHolderIngredientes extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView folioTV, usuarioTV, observacionesTV, fechaTV, nombreTV, medidaTV, cantidadTV, existenciaTV;
        ImageView agregarDescontarIV;
        Ingredienteslistener ingredienteslistener;

        public ViewHolderIngredientes(@NonNull View itemView, Ingredienteslistener ingredienteslistener) {

            super(itemView);

            // Every id is looked up regardless of layout, so views missing from the inflated
            // layout come back null. Each bind branch touches only the views of its own tipovista.
            folioTV = itemView.findViewById(R.id.folioIngredeientes);
            usuarioTV = itemView.findViewById(R.id.usuarioIngredientes);
            observacionesTV = itemView.findViewById(R.id.existenciaIngredientes);
            fechaTV = itemView.findViewById(R.id.fechaIngredeientes);
            nombreTV = itemView.findViewById(R.id.nombreIngredeientes);
            medidaTV = itemView.findViewById(R.id.medidaIngredientes);
            cantidadTV = itemView.findViewById(R.id.cantidadIngredientes);
            existenciaTV = itemView.findViewById(R.id.existenciaIngredientes);
            agregarDescontarIV = itemView.findViewById(R.id.agregardescontar);

            this.ingredienteslistener =ingredienteslistener;
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // The position is an index into whichever list this adapter shows.
            ingredienteslistener.IngredientesClick(getBindingAdapterPosition());
        }
    }

    /**
     * Implemented by the screen that uses the adapter, to react to the tapped row.
     */
    public interface Ingredienteslistener{
        void IngredientesClick(int posicion);
    }
}
