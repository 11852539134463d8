/*
 * Binds comanda detail rows to cards showing person, description, formatted quantity and
 * observations, and forwards a card tap to an OnNoteListener as the card's adapter position. The
 * list is held by reference, so its owner changes it in place and calls notifyDataSetChanged.
 * Observation text passes through aplicarTachado, which turns '~'-delimited parts into
 * struck-through text.
 */
package com.selnebex.adminpos.ApartadoRestaurante.AdministrarCambios;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.Herramientas;

import java.util.ArrayList;

public class AdaptadorComandaDetalles extends RecyclerView.Adapter<AdaptadorComandaDetalles.ViewHolderCancelacionComandas> {

    /**
     * The caller's own list, not a copy; its size is the item count.
     */
    private final ArrayList<ModeloComandaDetalles> listaComandaDetalles;
    private final OnNoteListener onNoteListener;

    public AdaptadorComandaDetalles(ArrayList<ModeloComandaDetalles> listaComandaDetalles, OnNoteListener onNoteListener) {
        this.listaComandaDetalles = listaComandaDetalles;
        this.onNoteListener = onNoteListener;
    }

    public interface OnNoteListener{
        void onNoteClick(int position);
    }

    @NonNull
    @Override
    public ViewHolderCancelacionComandas onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View vista = LayoutInflater.from(parent.getContext()).inflate(R.layout.tarjeta_comanda_detalles, parent, false);
        return new ViewHolderCancelacionComandas(vista, onNoteListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderCancelacionComandas holder, int position) {
        // Persona is an int, so it is concatenated with an empty string to produce text.
        holder.personas.setText("" + listaComandaDetalles.get(position).getPersona());
        holder.Descripcion.setText(listaComandaDetalles.get(position).getDescripcion());
        holder.cantidad.setText(Herramientas.StringFormatterNumber(listaComandaDetalles.get(position).getCantidad()));
        holder.Observaciones.setText(aplicarTachado(listaComandaDetalles.get(position).getObservaciones()));
    }

    @Override
    public int getItemCount() {
        return listaComandaDetalles.size();
    }

    public class ViewHolderCancelacionComandas extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView personas, Descripcion, cantidad, Observaciones;
        OnNoteListener onNoteListener;

        public ViewHolderCancelacionComandas(@NonNull View itemView, OnNoteListener onNoteListener) {
            super(itemView);

            personas = itemView.findViewById(R.id.personas);
            Descripcion = itemView.findViewById(R.id.Descripcion);
            cantidad = itemView.findViewById(R.id.cantidad);
            Observaciones = itemView.findViewById(R.id.Observaciones);

            this.onNoteListener = onNoteListener;

            // The whole card is clickable, and onClick reports the holder's current position in
            // this adapter.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            onNoteListener.onNoteClick(getBindingAdapterPosition());
        }
    }

    /**
     * Elimina los caracteres '~' y aplica tachado a partes delimitadas por dos '~'.
     * @param texto El texto con caracteres '~' a eliminar y aplicar tachado.
     * @return Un SpannableStringBuilder con los caracteres '~' eliminados y las partes entre ellos tachadas.
     */
    public SpannableStringBuilder aplicarTachado(String texto) {
        // Null observations give an empty result instead of an exception.
        if (texto == null) {
            return new SpannableStringBuilder("");
        }
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
        boolean enTachado = false;
        int inicio = -1;

        // Each '~' toggles strikethrough and is not copied, and inicio marks where the struck part
        // starts in the output. 'a~bc~d' gives 'abcd' with 'bc' struck; an unclosed '~', as in
        // 'a~bc', gives 'abc' with nothing struck; '~~' sets an empty span.
        for (int i = 0; i < texto.length(); i++) {
            char caracter = texto.charAt(i);
            if (caracter == '~') {
                if (!enTachado) {
                    inicio = spannableBuilder.length();
                    enTachado = true;
                } else {
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps characters appended later outside the span.
                    spannableBuilder.setSpan(
                            new StrikethroughSpan(),
                            inicio,
                            spannableBuilder.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                    enTachado = false;
                }
            } else {
                spannableBuilder.append(caracter);
            }
        }
        return spannableBuilder;
    }
}
