/*
 * Binds modeloContactos entries to contact rows for a dialog list. Each row shows the name's
 * initial on a circle colored from the name, the name, and the number with a leading "521"
 * removed. Row taps go to On_NoteListener with the adapter position.
 */
package com.selnebex.adminpos.ApartadoWhatsapp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.GenerateImageByDes;

import java.util.ArrayList;

public class AdapterContactosDialog extends RecyclerView.Adapter<AdapterContactosDialog.ViewHolder>{

    private final ArrayList<modeloContactos> mValues;
    private final AdapterContactosDialog.On_NoteListener mOnNoteListenerr;

    public AdapterContactosDialog(ArrayList<modeloContactos> items, On_NoteListener onNoteListener) {
        mValues = items;
        this.mOnNoteListenerr = onNoteListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_chats_dialog, parent, false);
        return new ViewHolder(view, mOnNoteListenerr);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);

        String numero = holder.mItem.getNumero();

        // Calcula el inicio de la subcadena
        int inicio = numero.startsWith("521") ? 3 : 0;  // Si empieza con "521", saltar esos caracteres

        String resultado = numero.substring(inicio);

        // Needs a non-empty name, since charAt(0) throws on an empty string.
        holder.textocirculo.setText(mValues.get(position).getNombre().charAt(0) + "");
        holder.nombre.setText(mValues.get(position).getNombre());
        holder.numero.setText(resultado);
        // The circle color is computed from the name by GenerateImageByDes.
        holder.circulo.setColorFilter(GenerateImageByDes.generateColorFromString(mValues.get(position).getNombre()));
    }


    @Override
    public int getItemCount() {
        return mValues.size();
    }

    //  Click
    public interface On_NoteListener {
        void onNoteClick(int position, View v);
    }
    //  Termina Click

    //  ViewHolder
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public final TextView textocirculo;
        public final TextView nombre;
        public final ImageView circulo;
        public final TextView numero;
        public modeloContactos mItem;
        /**
         * Package-private, unlike the other holder fields; it is set once in the constructor and
         * used only by onClick.
         */
        AdapterContactosDialog.On_NoteListener onNoteListener;

        public ViewHolder(View view, AdapterContactosDialog.On_NoteListener onNoteListener) {
            super(view);
            textocirculo = view.findViewById(R.id.textocirculo);
            nombre = view.findViewById(R.id.nombre);
            circulo = view.findViewById(R.id.circulo);
            numero = view.findViewById(R.id.numero);
            this.onNoteListener = onNoteListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + nombre.getText() + "'";
        }

        @Override
        public void onClick(View v) {
            // Reports the position this holder is bound to at tap time, which is NO_POSITION (-1)
            // while an update is pending.
            onNoteListener.onNoteClick(getBindingAdapterPosition(),v);
        }
    }
    //  Termina ViewHolder
}
