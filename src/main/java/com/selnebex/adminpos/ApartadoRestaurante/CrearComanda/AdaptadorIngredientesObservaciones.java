/*
 * Shows a list of ingredients, each row with a checkbox. Tapping anywhere on a row flips its
 * checkbox and reports the row position and the new checked state to the listener. Binding reads
 * the checked state from the model's getSeleccionado and the click does not change the model, so
 * the listener must update the list item or a rebind will restore the old state.
 */
package com.selnebex.adminpos.ApartadoRestaurante.CrearComanda;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;

import java.util.ArrayList;

public class AdaptadorIngredientesObservaciones extends RecyclerView.Adapter<AdaptadorIngredientesObservaciones.ViewHolderIngredientesObservacionesextends> {

    /**
     * The caller's list itself is held and read on every bind and count.
     */
    private final ArrayList<IngredientesObservaciones> lista;
    private final IngredientesObservacionesListener listener;

    public AdaptadorIngredientesObservaciones(ArrayList<IngredientesObservaciones> listaIngredientesModificares, IngredientesObservacionesListener listener) {
        this.lista = listaIngredientesModificares;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolderIngredientesObservacionesextends onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolderIngredientesObservacionesextends(LayoutInflater.from(parent.getContext()).inflate(R.layout.lista_ingredientes_opcionales, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderIngredientesObservacionesextends holder, int position) {
        holder.tvIngrediente.setText(lista.get(position).getIngrediente());
        // Set on every bind because holders are recycled and would otherwise keep another row's
        // state.
        holder.cbCheck.setChecked(lista.get(position).getSeleccionado());
    }

    @Override
    public int getItemCount() {
        return lista.size();
    }

    public interface IngredientesObservacionesListener {
        void ingredientesObservacionesClick(int posicion, boolean seleccionado);
    }

    public class ViewHolderIngredientesObservacionesextends extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView tvIngrediente;
        private final CheckBox cbCheck;
        private final IngredientesObservacionesListener listener;

        public ViewHolderIngredientesObservacionesextends(@NonNull View itemView, IngredientesObservacionesListener listener) {
            super(itemView);
            tvIngrediente = itemView.findViewById(R.id.ingrediente);
            cbCheck = itemView.findViewById(R.id.check);
            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The box is toggled first, so the listener gets the state after the tap.
            cbCheck.setChecked(!cbCheck.isChecked());
            // The position comes from this adapter at the time of the click.
            listener.ingredientesObservacionesClick(getBindingAdapterPosition(), cbCheck.isChecked());
        }
    }
}
