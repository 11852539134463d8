/*
 * Shows a RecyclerView list of datossubcuentas items, filling each row's name, permission and
 * link-status text. onCreateViewHolder inflates the row layout and gives each holder the listener
 * passed to the constructor. onBindViewHolder then copies the item at the bound position into the
 * holder's views. A tap anywhere on a row goes through the holder's onClick to
 * OnListener_Cuentas.ClickCuentasVin, with the row's adapter position and the tapped view. The
 * constructor keeps a reference to the caller's list, so later changes to it show once the owner
 * notifies the adapter.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

import android.annotation.SuppressLint;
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

public class Adaptador_subcuentas extends RecyclerView.Adapter<Adaptador_subcuentas.ViewHolderSubcuentas> {

    ArrayList<datossubcuentas> listasubucuentas;
    Context context;
    String nombreSubcuenta;
    OnListener_Cuentas onListener_cuentas;


    public Adaptador_subcuentas (ArrayList<datossubcuentas> listadatos, Context context,
                                 OnListener_Cuentas onListener_cuentas){
        this.context = context;
        this.listasubucuentas = listadatos;
        this.onListener_cuentas = onListener_cuentas;
    }

    @NonNull
    @Override
    public ViewHolderSubcuentas onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listasubcuentas,
                parent,false);

        return new ViewHolderSubcuentas(view,onListener_cuentas);
    }

    @SuppressLint("NewApi")
    @Override
    public void onBindViewHolder(@NonNull ViewHolderSubcuentas holder, int position) {
        holder.nombre.setText(listasubucuentas.get(position).getNombre());
        holder.permiso.setText(listasubucuentas.get(position).getPermiso());
        // getVinculado of "1" shows "Vinculado" and "0" shows "Pendiente". Any other value sets
        // nothing, so a recycled holder keeps the text from its previous bind.
        if(listasubucuentas.get(position).getVinculado().equals("1")){
            holder.vinculado.setText("Vinculado");
        }else if(listasubucuentas.get(position).getVinculado().equals("0")){
            holder.vinculado.setText("Pendiente");
        }

    }

    public interface OnListener_Cuentas {
        void ClickCuentasVin(int position, View view);
    }

    @Override
    public int getItemCount() {
        return listasubucuentas.size();
    }

    public class ViewHolderSubcuentas extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nombre, permiso, vinculado;
        CardView cardSubucuentas;
        OnListener_Cuentas onListener_cuentas;


        /**
         * The listener is stored per holder and the click is registered on the whole item view,
         * not on cardSubucuentas.
         */
        public ViewHolderSubcuentas(@NonNull View itemView, OnListener_Cuentas onListener_cuentas) {
            super(itemView);

            nombre = (TextView) itemView.findViewById(R.id.usuariosub);
            cardSubucuentas = (CardView) itemView.findViewById(R.id.cardviewsubucuentas);
            permiso = (TextView) itemView.findViewById(R.id.contraseñasub);
            vinculado = itemView.findViewById(R.id.vinculado);
            this.onListener_cuentas =onListener_cuentas;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read when the tap happens, not when the row was bound, so it follows
            // the inserts and removals the adapter has been told about.
            onListener_cuentas.ClickCuentasVin(getBindingAdapterPosition(),v);
        }
    }
}
