/*
 * Renders Mesas entries as cards, marking each as a table or a delivery and tinting its icon by a
 * colour code. Each card shows the entry's name, a time and a printed marker, plus a delivery turn
 * number when shared preferences enable it. Each bind reads the Mesas item at that position and
 * the TurnoDeliver flag from the usuarioPreferencias preferences. Holders receive both listeners
 * at creation and register themselves for short and long taps on the whole card, reporting the
 * adapter position.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;

import java.util.ArrayList;
import java.util.Locale;

public class AdaptadorMesasComandas extends RecyclerView.Adapter<AdaptadorMesasComandas.Holder> {
    private final Context context;
    private final ArrayList<Mesas> listMesas;
    private final mesasListener listenerMesas;
    /**
     * May be null; the holder checks it before calling, and a long tap with no listener is still
     * consumed.
     */
    private final mesasLongListener mesasLongListener;

    public AdaptadorMesasComandas(Context context, ArrayList<Mesas> listMesas, mesasListener listener, mesasLongListener listenerlongM) {
        this.context = context;
        this.listMesas = listMesas;
        this.listenerMesas = listener;
        this.mesasLongListener=listenerlongM;

    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View vista = LayoutInflater.from(context).inflate(R.layout.cardview_mesas, null);
        return new Holder(vista, listenerMesas,mesasLongListener);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {


        Mesas mesas = listMesas.get(position);

        // Establecer la imagen de fondo según si es una mesa o una entrega
        SharedPreferences prefs = context.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        // Read on every bind rather than once, so a change to the preference shows the next time
        // rows are rebound.
        boolean turnoDeliver = prefs.getBoolean("TurnoDeliver", false);
        // Delivery rows also give the time text a 5-pixel left padding. The else branch resets it
        // to zero because holders are recycled and may still carry the padding from a delivery
        // row.
        if (mesas.isDeliver() ) {
            holder.imagen.setBackgroundResource(R.drawable.entrega);
            holder.hora.setPadding(5,0,0,0);
        } else {
            holder.imagen.setBackgroundResource(R.drawable.mesa);
            holder.hora.setPadding(0,0,0,0);
        }


        // Mostrar turno si existe
        String numeroTurno = "Turno\n" + String.format(Locale.US, "%03d", mesas.getTurnoDeliver());
        // Both a positive turn and the preference are required. For turn 7 the text is Turno, a
        // line break, then 007; %03d only pads, so 1234 stays four digits. Otherwise the text is
        // cleared and the view set to GONE so it takes no space.
        if (mesas.getTurnoDeliver() > 0 && turnoDeliver) {
            holder.turno.setText(numeroTurno);
            holder.turno.setVisibility(View.VISIBLE);
        } else {
            holder.turno.setText("");
            holder.turno.setVisibility(View.GONE);
        }
        // Codes 0, 1 and 2 select fixed opaque ARGB tints for the icon background; any other code,
        // including negatives, uses the colorPrimary resource.
        switch (mesas.getColor()){
            case 0:
                holder.imagen.setBackgroundTintList(ColorStateList.valueOf(0xFF00AA00));

                break;
            case 1:
                holder.imagen.setBackgroundTintList(ColorStateList.valueOf(0xFFFF0000));

                break;
            case 2:
                holder.imagen.setBackgroundTintList(ColorStateList.valueOf(0xFFFFff00));

                break;
            default:
                holder.imagen.setBackgroundTintList(ContextCompat.getColorStateList(holder.itemView.getContext(), R.color.colorPrimary));

                break;
        }
        holder.texto.setText(mesas.getMesa());
        holder.hora.setText(mesas.getHoraLevantamientoMesa());
        // Only a value of exactly 1 shows the printer marker; every other value hides it with
        // GONE.
        holder.impresora.setVisibility(mesas.getImpreso() == 1 ? View.VISIBLE : View.GONE);

    }

    @Override
    public int getItemCount() {
        return listMesas.size();
    }

    public interface mesasListener {
        void mesasClick(int position);
    }
    public interface mesasLongListener{
        void mesasClickLong(int position,View v);
    }

    public static class Holder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView imagen;
        TextView texto, hora,turno;
        FrameLayout impresora;
        mesasListener listenerMesas;
        mesasLongListener mesasLongListener;

        public Holder(@NonNull View itemView, mesasListener listener,mesasLongListener listenerL) {
            super(itemView);
            imagen = itemView.findViewById(R.id.carta);
            texto = itemView.findViewById(R.id.mesa);
            hora = itemView.findViewById(R.id.hora);
            turno = itemView.findViewById(R.id.turno);
            impresora = itemView.findViewById(R.id.impresora);
            this.listenerMesas = listener;
            mesasLongListener=listenerL;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is passed on without a range check and can be RecyclerView.NO_POSITION
            // (-1) when it cannot be determined.
            listenerMesas.mesasClick(getBindingAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            if (mesasLongListener != null) {
                mesasLongListener.mesasClickLong(getBindingAdapterPosition(),v);
            }
            // Returns true even without a listener, so every long tap is consumed and no short tap
            // follows it.
            return true;
        }
    }
}
