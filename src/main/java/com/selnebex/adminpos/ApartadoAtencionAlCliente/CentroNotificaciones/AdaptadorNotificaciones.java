/*
 * Binds each notification to a row that shows title, message and date, with the title bold while
 * unread, and reports row taps as positions to the OnNoteListener. It holds the list it was given,
 * and actualizar changes that list in place so only one row redraws.
 */
package com.selnebex.adminpos.ApartadoAtencionAlCliente.CentroNotificaciones;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;

import java.util.List;

public class AdaptadorNotificaciones extends RecyclerView.Adapter<AdaptadorNotificaciones.ViewHolder> {

    /**
     * This is the caller's list itself, not a copy, and actualizar writes into it.
     */
    private final List<ModeloNotificaciones> lista;
    private final OnNoteListener onNoteListener;

    public AdaptadorNotificaciones(List<ModeloNotificaciones> lista, OnNoteListener onNoteListener) {
        this.lista = lista;
        this.onNoteListener = onNoteListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adaptador_notificaciones, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ModeloNotificaciones n = lista.get(position);
        holder.titulo.setText(n.getTitulo());
        holder.mensaje.setText(n.getMensaje());
        holder.fecha.setText(n.getFecha());
        // Las no leídas van en negritas
        holder.titulo.setTypeface(null, "0".equals(n.getLeido()) ? Typeface.BOLD : Typeface.NORMAL);
        // The position is read when the row is tapped rather than captured at bind time, so the
        // tap reports the row's current position.
        holder.itemView.setOnClickListener(v -> onNoteListener.onNoteClick(holder.getAdapterPosition()));
    }

    /**
     * position is the shown index; only that row is rebound, which reapplies the bold rule from
     * the new leido value.
     */
    public void actualizar(int position, ModeloNotificaciones n) {
        lista.set(position, n);
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return lista.size();
    }

    /**
     * Looks up the three text views once per inflated row, so binding only has to set text.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titulo, mensaje, fecha;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            titulo = itemView.findViewById(R.id.txtTituloNotificacion);
            mensaje = itemView.findViewById(R.id.txtMensajeNotificacion);
            fecha = itemView.findViewById(R.id.txtFechaNotificacion);
        }
    }

    /**
     * The activity implements this; it receives the shown position and must map it to its own
     * data.
     */
    public interface OnNoteListener {
        void onNoteClick(int position);
    }
}
