/*
 * Binds ModeloChats conversation summaries to contact rows: the name's initial on a colored
 * circle, the name, the stored date, the phone number, and either the last text or the media type
 * name. A second circle shows the last two characters of the business phone, colored from those
 * same two characters. Row taps go to On_NoteListener with the adapter position.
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

public class AdapterContactos extends RecyclerView.Adapter<AdapterContactos.ViewHolder> {

    /**
     * Held by reference; the adapter reads the list but does not change it.
     */
    private final ArrayList<ModeloChats> mValues;
    private final On_NoteListener mOnNoteListenerr;

    public AdapterContactos(ArrayList<ModeloChats> items, On_NoteListener onNoteListener) {
        mValues = items;
        this.mOnNoteListenerr = onNoteListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_chats, parent, false);
        return new ViewHolder(view, mOnNoteListenerr);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        // Needs a non-empty name, since charAt(0) on an empty string throws. Unlike AdapterChat,
        // nothing is substituted here.
        holder.textocirculo.setText(mValues.get(position).getNombre().charAt(0) + "");
        holder.nombre.setText(mValues.get(position).getNombre());
        // The date is shown exactly as stored, with no formatting.
        holder.hora.setText(mValues.get(position).getFecha());
        holder.numero.setText(mValues.get(position).getTelefono());
        // Compared without trimming. A non-text item shows its type name (for example "audio") in
        // place of a message.
        if (mValues.get(position).getTipoMedia().equals("text")) {
            holder.ultimomensaje.setText(mValues.get(position).getMensaje());
        } else {
            holder.ultimomensaje.setText(mValues.get(position).getTipoMedia());
        }
        // The avatar color is computed from the name by GenerateImageByDes.
        holder.circulo.setColorFilter(GenerateImageByDes.generateColorFromString(mValues.get(position).getNombre()));
        // substring(length - 2) needs a business phone of at least two characters. A number ending
        // in 47 gives "47", which is used both for the second circle's color and for its text.
        holder.circulo2.setColorFilter(GenerateImageByDes.generateColorFromString(mValues.get(position).getTelefonoNegocio().substring(mValues.get(position).getTelefonoNegocio().length() - 2)));
        holder.textocirculo2.setText(mValues.get(position).getTelefonoNegocio().substring(mValues.get(position).getTelefonoNegocio().length() - 2));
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
        public final TextView hora;
        public final TextView ultimomensaje;
        public final ImageView circulo;
        public final ImageView circulo2;
        public final TextView numero;
        public final TextView textocirculo2;
        public ModeloChats mItem;
        On_NoteListener onNoteListener;

        public ViewHolder(View view, On_NoteListener onNoteListener) {
            super(view);
            textocirculo = view.findViewById(R.id.textocirculo);
            nombre = view.findViewById(R.id.nombre);
            hora = view.findViewById(R.id.hora);
            ultimomensaje = view.findViewById(R.id.ultimomensaje);
            circulo = view.findViewById(R.id.circulo);
            numero = view.findViewById(R.id.numero);
            textocirculo2 = view.findViewById(R.id.textocirculo2);
            circulo2 = view.findViewById(R.id.circulo2);
            this.onNoteListener = onNoteListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + nombre.getText() + "'";
        }

        @Override
        public void onClick(View v) {
            // Forwards the tap with the current binding position, which may be NO_POSITION (-1)
            // while the adapter is updating.
            onNoteListener.onNoteClick(getBindingAdapterPosition(),v);
        }
    }
    //  Termina ViewHolder
}
