/*
 * Lists classification descriptions as one text row per modeloClasificaciones in the list given at
 * construction. Taps report the row's position through clasificacionesListener, and the receiver
 * maps that position back to the same list. The adapter keeps the caller's list rather than a
 * copy, so changes to it need an adapter notification.
 */
package com.selnebex.adminpos.Kiosco;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;

import java.util.ArrayList;

public class Adaptador_Clasificaciones extends RecyclerView.Adapter {

    //Variables
    private final ArrayList<modeloClasificaciones> clasificacionesArrayList;
    private final clasificacionesListener clasificacionesListener;

    public Adaptador_Clasificaciones(ArrayList<modeloClasificaciones> clasificacionesArrayList, clasificacionesListener clasificacionesListener) {
        this.clasificacionesArrayList = clasificacionesArrayList;
        this.clasificacionesListener = clasificacionesListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With a null parent, the layout parameters on the row's root element are not applied.
        final View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lista_clasificaciones_kiosco, null);
        return new Holder(mView, clasificacionesListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        modeloClasificaciones clasificacion = clasificacionesArrayList.get(position);

        Holder pinDIO = (Holder) holder;
        // Only the description is shown; nothing else from the model reaches the row.
        pinDIO.clasificacion.setText(clasificacion.getDescripcion());
    }

    @Override
    public int getItemCount() {
        return clasificacionesArrayList.size();
    }

    public static class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView clasificacion;

        clasificacionesListener listenerProductos;

        public Holder(@NonNull View itemView, clasificacionesListener listenerProductos) {
            super(itemView);

            clasificacion = itemView.findViewById(R.id.clasificacion);

            this.listenerProductos = listenerProductos;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The binding position can be -1 (RecyclerView.NO_POSITION) while a row is being
            // removed, and the listener receives it unchanged.
            listenerProductos.clasificacionesClick(getBindingAdapterPosition());
        }
    }

    public interface clasificacionesListener {
        void clasificacionesClick(int item);
    }

}
