/*
 * Binds each ModeloPersonasBuffet to a row that shows the person number and the buffet name with
 * its price. A tap on a row reports its adapter position through CambiarBuffetListener. The host
 * uses that position to index the same list it passed in, so the list and the adapter must stay in
 * step.
 */
package com.selnebex.adminpos.ApartadoRestaurante.CambiarBuffet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;

import java.util.ArrayList;

public class AdaptadorCambiarBuffetPersonas extends  RecyclerView.Adapter<AdaptadorCambiarBuffetPersonas.Holder>{

    private final Context context;
    private final ArrayList<ModeloPersonasBuffet> lista;
    private final CambiarBuffetListener listener;


    public AdaptadorCambiarBuffetPersonas(Context context, ArrayList<ModeloPersonasBuffet> lista, CambiarBuffetListener listener) {
        this.context = context;
        this.lista = lista;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null parent means the row layout's own root layout parameters are not
        // applied.
        View view = LayoutInflater.from(context).inflate(R.layout.lista_cambiar_buffet,null);
        return new Holder(view,listener);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // For persona "2", nombrebuffet "Infantil" and precio "120", the rows read "Persona: 2"
        // and "Buffet: Infantil: $ 120".
        holder.numero_persona.setText("Persona: "+lista.get(position).getPersona());
        holder.buffet.setText("Buffet: "+lista.get(position).getNombrebuffet()+": $ "+lista.get(position).getPrecio());
    }

    @Override
    public int getItemCount() {
        return lista.size();
    }

    /**
     * Receives a row position that indexes the list given to the adapter.
     */
    public interface CambiarBuffetListener
    {
        void cambiarBuffetClick(int position);
    }


    public class Holder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private final TextView numero_persona;
        private final TextView buffet;
        private final CambiarBuffetListener listener;

        public Holder(View view, CambiarBuffetListener listener) {
            super(view);
            numero_persona = (TextView)view.findViewById(R.id.numeroPersona);
            buffet = (TextView)view.findViewById(R.id.buffet);
            this.listener = listener;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getBindingAdapterPosition returns RecyclerView.NO_POSITION (-1) while the holder has
            // no bound position. The listener gets that value unchecked.
            listener.cambiarBuffetClick(getBindingAdapterPosition());
        }
    }
}
