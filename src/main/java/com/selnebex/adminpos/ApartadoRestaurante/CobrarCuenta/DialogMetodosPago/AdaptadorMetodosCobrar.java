/*
 * Lists the payment methods in a RecyclerView, with a name and an amount field per row, and
 * reports every real change of an amount to a listener along with the row's position. Typed text
 * is kept per position in importes, so recycled rows show the right amount when rebound. The
 * listener receives the raw text and does its own parsing.
 */
package com.selnebex.adminpos.ApartadoRestaurante.CobrarCuenta.DialogMetodosPago;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One row per payment method with a field for the amount paid with it; each edit is passed on.
 */
public class AdaptadorMetodosCobrar extends RecyclerView.Adapter<AdaptadorMetodosCobrar.ViewHolder> {

    private final ArrayList<ModeloMetodosCobrar> metodos;
    private final OnTextChangeListener listener;
    /**
     * Keyed by adapter position; a position with no entry shows an empty field.
     */
    private final HashMap<Integer, String> importes = new HashMap<>();

    public AdaptadorMetodosCobrar(ArrayList<ModeloMetodosCobrar> metodos, OnTextChangeListener listener) {
        this.metodos = metodos;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listametodoscobrar, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.nombre.setText(metodos.get(position).getNombre());
        String texto = importes.get(position);
        // This setText also fires the row's watcher, but the text equals what importes already
        // holds, so the listener is not called again.
        holder.importe.setText(texto != null ? texto : "");
    }

    @Override
    public int getItemCount() {
        return metodos.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView nombre;
        EditText importe;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nombre = itemView.findViewById(R.id.nombreMetodo);
            importe = itemView.findViewById(R.id.importeMetodo);
            // Added once per ViewHolder in its constructor, not in onBindViewHolder, so rebinding
            // never stacks a second watcher on the same field.
            importe.addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
                @Override
                public void afterTextChanged(Editable s) {
                    int pos = getBindingAdapterPosition();
                    // Position is NO_POSITION while the row is being removed or is not yet bound;
                    // edits made then are dropped rather than stored under an invalid key.
                    if (pos != RecyclerView.NO_POSITION) {
                        String texto = s.toString();
                        String anterior = importes.containsKey(pos) ? importes.get(pos) : "";
                        // Skips unchanged text: for example, rebinding a row whose stored text is
                        // "50" sets "50" again and triggers no callback.
                        if (!texto.equals(anterior)) {
                            importes.put(pos, texto);
                            listener.onTextChanged(pos, texto);
                        }
                    }
                }
            });
        }
    }

    public interface OnTextChangeListener {
        void onTextChanged(int position, String text);
    }
}
