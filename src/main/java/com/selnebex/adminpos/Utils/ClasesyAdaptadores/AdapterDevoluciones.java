/*
 * Shows returnable ticket lines as cards, each with description, quantity, amount and line number
 * taken as text from a DevolucionesVo. Tapping a card's inner layout copies that line into static
 * fields of ActivityDevoluciones and expands or collapses that activity's bottom sheet. For that,
 * ActivityDevoluciones.linearLayout must already be set before any tap. Taps elsewhere on the row
 * go to the OnNoteListener through the view holder's own click handler instead.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.ApartadoTienda.ActivityDevoluciones;
import com.selnebex.adminpos.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;

public class AdapterDevoluciones extends RecyclerView.Adapter<AdapterDevoluciones.ViewHolderDevoluciones> {

    /**
     * Needed only for the toast shown when a line's quantity is below 1.
     */
    private final Context mContext;
    private final ArrayList<DevolucionesVo> listadevoluciones;
    private final AdapterDevoluciones.OnNoteListener mOnNoteListener;

    public AdapterDevoluciones(Context mContext, ArrayList<DevolucionesVo> listadevoluciones, AdapterDevoluciones.OnNoteListener onNoteListener) {
        this.mContext = mContext;
        this.listadevoluciones = listadevoluciones;
        this.mOnNoteListener = onNoteListener;
    }

    @NonNull
    @Override
    public ViewHolderDevoluciones onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View vista = LayoutInflater.from(parent.getContext()).inflate(R.layout.tarjeta_devoluciones, parent, false);

        return new ViewHolderDevoluciones(vista, mOnNoteListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderDevoluciones holder, int position)
    {
        DevolucionesVo devoluciones = listadevoluciones.get(position);

        holder.descripcion.setText(devoluciones.getNombre());
        holder.cantidad.setText(devoluciones.getCantidad());
        holder.importe.setText(devoluciones.getImporte());
        holder.renglon.setText(devoluciones.getRenglon());

        // A new listener is set on each bind, replacing the previous one. The lambda captures this
        // row's DevolucionesVo rather than a position, so it acts on the item that was bound.
        holder.linearLayout.setOnClickListener(view -> {

            // ticketNombre is cleared before renglon is parsed. If that parse throws, ticketNombre
            // stays empty instead of keeping the previous row's name.
            ActivityDevoluciones.ticketNombre = "";
            ActivityDevoluciones.auxRenglon = Integer.parseInt(devoluciones.getRenglon());
            ActivityDevoluciones.ticketNombre = devoluciones.getNombre();
            // Renglon must be whole-number text and cantidad and importe must be decimal text, or
            // NumberFormatException is thrown. A cantidad of "2.5" is truncated to a whole number
            // here and kept in full as a double two lines down.
            ActivityDevoluciones.cantidad = (int) Double.parseDouble(devoluciones.getCantidad());
            ActivityDevoluciones.importeTicket = Double.parseDouble(devoluciones.getImporte());
            ActivityDevoluciones.cantidadTotalTicket = Double.parseDouble(devoluciones.getCantidad());
            // BottomSheetBehavior.from throws IllegalArgumentException unless the layout is a
            // child of a CoordinatorLayout with a BottomSheetBehavior attached.
            BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(ActivityDevoluciones.linearLayout);
            // Checks the truncated int: a cantidad of "0.5" becomes 0, so the toast shows and the
            // sheet collapses, while "1.5" becomes 1 and the sheet expands.
            if (ActivityDevoluciones.cantidad < 1){
                Toast.makeText(mContext, "Cantidad en 0 no se puede devolver", Toast.LENGTH_SHORT).show();
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }else{
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }

        });

    }

    @Override
    public int getItemCount() {
        return listadevoluciones.size();
    }

    /**
     * Static, so it holds no reference to the adapter and receives the listener through its
     * constructor.
     */
    public static class ViewHolderDevoluciones extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView descripcion;
        TextView cantidad;
        TextView importe;
        TextView renglon;
        RelativeLayout linearLayout;
        OnNoteListener onNoteListener;

        public ViewHolderDevoluciones(@NonNull View itemView, OnNoteListener onNoteListener)
        {
            super(itemView);

            descripcion = itemView.findViewById(R.id.tvdescripcion1);
            cantidad = itemView.findViewById(R.id.tvcantidad1);
            importe = itemView.findViewById(R.id.tvimporte1);
            renglon = itemView.findViewById(R.id.tvRenglon1);
            linearLayout = itemView.findViewById(R.id.linearLayoutD1);
            this.onNoteListener = onNoteListener;
            // The whole row is the click target, but taps on linearLayout are consumed by the
            // listener set in onBindViewHolder.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view)
        {
            int position = getBindingAdapterPosition();
            // NO_POSITION (-1) means the row is being removed or is not bound yet, so the click is
            // dropped.
            if (position != RecyclerView.NO_POSITION)
            {
                onNoteListener.onNoteClick(position);
            }
        }
    }

    /**
     * Receives only positions already checked against NO_POSITION, each an index into
     * listadevoluciones.
     */
    public interface OnNoteListener
    {
        void onNoteClick(int position);
    }

}
