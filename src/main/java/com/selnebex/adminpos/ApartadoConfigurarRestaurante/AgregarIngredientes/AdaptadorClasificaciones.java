/*
 * Binds a list of classifications to rows that show the description, the date and an
 * Activo/Inactivo badge. A tap on a row is passed to a ClasificacionesListener as the row's
 * position.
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

public class AdaptadorClasificaciones extends RecyclerView.Adapter<AdaptadorClasificaciones.ViewHolderIngredientes>{

    /**
     * Stored by reference, so the adapter reads the caller's list directly and sees later changes
     * to it once a notify method is called.
     */
    ArrayList<ModeloClasificaciones> listaClasificaciones;
    ClasificacionesListener clasificacionesListener;

    public AdaptadorClasificaciones(ArrayList<ModeloClasificaciones> listaClasificaciones, Context context, ClasificacionesListener clasificacionesListener) {
        this.listaClasificaciones = listaClasificaciones;
        this.clasificacionesListener = clasificacionesListener;
    }


    @NonNull
    @Override
    public ViewHolderIngredientes onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lista_ingredientes_clasificaciones,parent,false);
        // The listener is passed to every holder so each row can report its own taps.
        return  new ViewHolderIngredientes(view, clasificacionesListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderIngredientes holder, int position) {
        holder.nombreTV.setText(listaClasificaciones.get(position).getDescripcion());
        holder.FechaTV.setText(listaClasificaciones.get(position).getFecha());

        // A value of "1" shows Activo on the bordes background, and any other value shows Inactivo
        // on bordes2. Both branches set the text and the background, because holders are reused
        // between rows. equals is called on the value, so it must not be null.
        if (listaClasificaciones.get(position).getTerminado().equals("1")){
            holder.TituloTV.setText("Activo");
            holder.TituloTV.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.bordes));
        }else{
            holder.TituloTV.setText("Inactivo");
            holder.TituloTV.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.bordes2));
        }
    }

    @Override
    public int getItemCount() {
        return listaClasificaciones.size();
    }

    /**
     * Looks up the row's views once, and reports taps on the whole row.
     */
    public class ViewHolderIngredientes extends RecyclerView.ViewHolder implements View.OnClickListener {

         TextView nombreTV,medidaTV,existenciaTV, costoTV, TituloTV,FechaTV;
         ClasificacionesListener clasificacionesListener;

        public ViewHolderIngredientes(@NonNull View itemView, ClasificacionesListener clasificacionesListener) {
            super(itemView);
            nombreTV = itemView.findViewById(R.id.nombreIngredeientes);
            TituloTV = itemView.findViewById(R.id.txtTitulo);
            FechaTV = itemView.findViewById(R.id.fechaclasificaciones);
            this.clasificacionesListener = clasificacionesListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getBindingAdapterPosition can be RecyclerView.NO_POSITION (-1) if the row was
            // removed before the tap, and the listener gets that value unchanged.
            clasificacionesListener.IngredientesClick(getBindingAdapterPosition());
        }
    }

    /**
     * Implemented by the screen that owns the list, to react when a row is chosen.
     */
    public interface ClasificacionesListener{
        void IngredientesClick(int posicion);
    }
}
