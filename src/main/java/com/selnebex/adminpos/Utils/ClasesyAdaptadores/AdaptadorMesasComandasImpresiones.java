/*
 * Renders Mesas entries as cards with a colour-coded icon, the table name, a time and a printed
 * marker, and reports short and long taps by adapter position. The holder validates the position
 * before every callback. When the position is NO_POSITION, the holder is not attached to an
 * adapter or the index is past the end, it asks the bound adapter to rebind all rows instead of
 * calling out. The adapter and its holders share only the two listeners passed at construction.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

import android.app.Activity;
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

public class AdaptadorMesasComandasImpresiones extends RecyclerView.Adapter<AdaptadorMesasComandasImpresiones.Holder> {
    private final Activity activity;
    private final ArrayList<Mesas> listMesas;
    private final mesasListener listenerMesas;
    private final mesasonclick onclickMesas;

    public AdaptadorMesasComandasImpresiones(Activity activity, ArrayList<Mesas> listMesas, mesasListener listener,
            mesasonclick listenermesas) {
        this.activity = activity;
        this.listMesas = listMesas;
        this.listenerMesas = listener;
        this.onclickMesas = listenermesas;

    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View vista = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_mesas, null);
        return new Holder(vista, listenerMesas, onclickMesas);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {

        Mesas mesas = listMesas.get(position);
        int color = mesas.getColor();
        // Codes 0, 1 and 2 select fixed opaque ARGB tints; any other value falls back to the
        // colorPrimary resource.
        switch (color) {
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
        // The marker is shown only when getImpreso returns exactly 1 and is hidden with GONE
        // otherwise.
        holder.impresora.setVisibility(mesas.getImpreso() == 1 ? View.VISIBLE : View.GONE);

    }

    @Override
    public int getItemCount() {
        return listMesas.size();
    }

    public interface mesasListener {
        void mesasClick(int position);
    }

    public interface mesasonclick {
        void mesasonlong(int posicion, View v);
    }

    public static class Holder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView imagen;
        TextView texto, hora;
        FrameLayout impresora;
        mesasListener listenerMesas;
        mesasonclick onclickMesas;

        public Holder(@NonNull View itemView, mesasListener listenerMesas, mesasonclick onclickMesas) {
            super(itemView);
            imagen = (ImageView) itemView.findViewById(R.id.carta);
            texto = (TextView) itemView.findViewById(R.id.mesa);
            hora = (TextView) itemView.findViewById(R.id.hora);
            impresora = (FrameLayout) itemView.findViewById(R.id.impresora);
            this.listenerMesas = listenerMesas;
            this.onclickMesas = onclickMesas;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }


        @Override
        public void onClick(View view) {
            int position = getBindingAdapterPosition();
            // The conditions are tested left to right, so the null check guards the getItemCount
            // call. Example: with 3 rows a stale position of 3 fails the last test, the adapter is
            // told to rebind every row, and no listener is called.
            if (position == RecyclerView.NO_POSITION || getBindingAdapter() == null || position >= getBindingAdapter().getItemCount()) {
                if (getBindingAdapter() != null)
                    getBindingAdapter().notifyDataSetChanged();
                return;
            }
            // With no listener set, a valid tap only triggers a full rebind.
            if (listenerMesas != null) {
                listenerMesas.mesasClick(position);
            } else if (getBindingAdapter() != null) {
                getBindingAdapter().notifyDataSetChanged();
            }
        }

        @Override
        public boolean onLongClick(View v) {
            int position = getBindingAdapterPosition();
            // Same checks as a short tap; the early return still yields true so the long tap is
            // consumed.
            if (position == RecyclerView.NO_POSITION || getBindingAdapter() == null || position >= getBindingAdapter().getItemCount()) {
                if (getBindingAdapter() != null)
                    getBindingAdapter().notifyDataSetChanged();
                return true;
            }
            if (onclickMesas != null) {
                onclickMesas.mesasonlong(position, v);
            } else if (getBindingAdapter() != null) {
                getBindingAdapter().notifyDataSetChanged();
            }
            // Always true, so a long tap never also fires onClick, whether or not a listener was
            // set.
            return true;
        }


    }


}
