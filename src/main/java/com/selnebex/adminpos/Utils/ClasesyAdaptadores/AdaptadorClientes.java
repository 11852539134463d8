/*
 * Shows client rows, filling six text fields per row from datosclientes, and reports a tap on any
 * row to an OnNoteListener with the row's adapter position and the tapped view. The holder wires
 * the click once when it is created, and onBindViewHolder only sets text. showPopup is public and
 * takes a view and a position. Its update item opens agregar_provedor when the static flag
 * ActivityProveedores.proveedor is true, and Clientes_Completo otherwise. In both cases it passes
 * the static ActivityClientes.usuario and the ID from clientesselec at that position.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.ApartadoRegistro.Clientes.ActivityClientes;
import com.selnebex.adminpos.ApartadoRegistro.Clientes.Clientes_Completo;
import com.selnebex.adminpos.ApartadoRegistro.Proveedores.ActivityProveedores;
import com.selnebex.adminpos.ApartadoRegistro.Proveedores.Fragment_Agregar_Provedor.agregar_provedor;
import com.selnebex.adminpos.R;

import java.util.ArrayList;

public class AdaptadorClientes extends RecyclerView.Adapter<AdaptadorClientes.ViewHolderclientes> {
    ArrayList<datosclientes> listadatos;
    /**
     * IDs read by adapter position in showPopup. It needs an entry for any position passed there.
     */
    ArrayList<String> clientesselec;
    /**
     * Rebuilt on every update click; only the most recent Intent is kept.
     */
    Intent actualizar;
    /**
     * This adapter's own context, used for the popup and startActivity.
     */
    public Context mContext;
    /**
     * Handed to every holder created, so all rows report to the same listener.
     */
    private final OnNoteListener mOnNoteListener;

    public AdaptadorClientes(Context mContext,ArrayList<datosclientes> listadatos,ArrayList<String> clientesselec,OnNoteListener onNoteListener) {
        this.listadatos = listadatos;
        this.mOnNoteListener = onNoteListener;
        this.mContext = mContext;
        this.clientesselec = clientesselec;
    }

    @NonNull
    @Override
    public ViewHolderclientes onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listaclientes,parent,false);
        return new ViewHolderclientes(view,mOnNoteListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderclientes holderclientes, int position) {
        // Copies the six getters into the six TextViews. No listener is set here, because each
        // holder registers itself as click listener once in its constructor.
        holderclientes.razonsc.setText(listadatos.get(position).getRazonc());
        holderclientes.telfcl.setText(listadatos.get(position).getTelefonoc());
        holderclientes.ciucl.setText(listadatos.get(position).getCiudadc());
        holderclientes.rfccl.setText(listadatos.get(position).getRfcc());
        holderclientes.aliascl.setText(listadatos.get(position).getAliasc());
        holderclientes.titulo.setText(listadatos.get(position).getTitulocl());
    }

/**
 * Inflates menu_contextual_proveedores over the given view. Only the update item is handled, and
 * any other item returns false.
 */
public  void showPopup(View v, int pos){
        final int position = pos;
        PopupMenu popupMenu = new PopupMenu(mContext,v);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.menu_contextual_proveedores,popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.update) {
                        // The static flag chooses the screen: true opens agregar_provedor, false
                        // opens Clientes_Completo. Both get the same extras.
                        if (ActivityProveedores.proveedor){
                            actualizar = new Intent(mContext, agregar_provedor.class);
                        }else{
                            actualizar = new Intent(mContext, Clientes_Completo.class);
                        }
                        // Extras "usuario" (the static user from ActivityClientes) and "ID" (this
                        // row's entry in clientesselec).
                        actualizar.putExtra("usuario",ActivityClientes.usuario);
                        actualizar.putExtra("ID",clientesselec.get(position));
                        mContext.startActivity(actualizar);
                        return true;
                }
                return false;
            }
        });

        popupMenu.show();
}

    @Override
    public int getItemCount() {
        return listadatos.size();
    }


    /**
     * Receives the tapped row's adapter position and the view that was clicked.
     */
    public interface OnNoteListener {
         void onNoteClick(int position,View view);
    }

    public class ViewHolderclientes extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView razonsc;
        TextView telfcl;
        TextView ciucl;
        TextView rfccl;
        TextView aliascl;
        TextView titulo;
        CardView card;
        OnNoteListener onNoteListener;
        public ViewHolderclientes(@NonNull View itemView,OnNoteListener onNoteListener) {
            super(itemView);
            razonsc = (TextView) itemView.findViewById(R.id.razoncli);
            telfcl = (TextView) itemView.findViewById(R.id.telcli);
            ciucl = (TextView) itemView.findViewById(R.id.ciudadcli);
            rfccl = (TextView) itemView.findViewById(R.id.rfcli);
            aliascl = (TextView) itemView.findViewById(R.id.aliascli);
            titulo = (TextView) itemView.findViewById(R.id.txtTitulo);
            card = (CardView) itemView.findViewById(R.id.cardviewclientes);
            this.onNoteListener = onNoteListener;
            // The holder is its own click listener, so the listener is set once per holder rather
            // than on every bind.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time, so a recycled holder reports the row it shows now.
            // It can be RecyclerView.NO_POSITION (-1) while the holder is being removed, and the
            // listener receives that value.
            onNoteListener.onNoteClick(getBindingAdapterPosition(),v);
        }
    }
}
