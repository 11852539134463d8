/*
 * Binds a list of DatosPersonal to RecyclerView rows, one row per record. Each field fills its own
 * labelled section and hides that section when the value is empty. The birth date arrives as JSON
 * text and is reformatted by formatearFechaDesdeJSON before display. A tap on a row is passed to
 * OnNoteListener with the bound position and the tapped view, which is also stored in the static
 * v.
 */
package com.selnebex.adminpos.ApartadoRegistro.Personal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class AdaptadorPersonal extends RecyclerView.Adapter<AdaptadorPersonal.ViewHolderclientes> {

    /**
     * Both static fields are shared by every instance: each construction overwrites mContext, and
     * each row click overwrites v.
     */
    public static Context mContext;
    public static View v;
    /**
     * Held by reference, not copied, so changes the caller makes to the list appear after it
     * notifies the adapter.
     */
    ArrayList<DatosPersonal> listadatos;
    private final OnNoteListener mOnNoteListener;

    public AdaptadorPersonal(Context mContext, ArrayList<DatosPersonal> listadatos, OnNoteListener onNoteListener) {
        this.mContext = mContext;
        this.listadatos = listadatos;
        this.mOnNoteListener = onNoteListener;
    }

    @Override
    public ViewHolderclientes onCreateViewHolder(ViewGroup parent, int viewType) {
        View vista = LayoutInflater.from(parent.getContext()).inflate(R.layout.listapersonal, parent, false);
        return new ViewHolderclientes(vista, mOnNoteListener);
    }

    @Override
    public void onBindViewHolder(ViewHolderclientes holder, int position) {

        // nombre
        if (!listadatos.get(position).getNombre().isEmpty()) {
            holder.nombre.setText(listadatos.get(position).getNombre());
            // Visibility is set in both branches because recycled holders keep the previous row's
            // state, so a section hidden for one record would otherwise stay hidden for the next.
            holder.LinearLayoutnombre.setVisibility(View.VISIBLE);
        } else {
            holder.LinearLayoutnombre.setVisibility(View.GONE);
        }
        // puesto
        if (!listadatos.get(position).getPuesto().isEmpty()) {
            holder.puesto.setText(listadatos.get(position).getPuesto());
            holder.LinearLayoutpuesto.setVisibility(View.VISIBLE);
        } else {
            holder.LinearLayoutpuesto.setVisibility(View.GONE);
        }

        // sueldo
        if (!listadatos.get(position).getSueldo().isEmpty()) {
            holder.sueldo.setText(listadatos.get(position).getSueldo());
            holder.LinearLayoutsueldo.setVisibility(View.VISIBLE);
        } else {
            holder.LinearLayoutsueldo.setVisibility(View.GONE);
        }
        // fecha de nacimiento
        if (!listadatos.get(position).getFechanacimiento().isEmpty()) {
            // If the date cannot be parsed, the formatter returns "", and the section stays
            // visible with blank text.
            holder.fecha.setText(formatearFechaDesdeJSON(listadatos.get(position).getFechanacimiento()));
            holder.LinearLayoutnacimiento.setVisibility(View.VISIBLE);
        } else {
            holder.LinearLayoutnacimiento.setVisibility(View.GONE);
        }
        // telefono
        if (!listadatos.get(position).getTelefono().isEmpty()) {
            holder.telefono.setText(listadatos.get(position).getTelefono());
            holder.LinearLayouttelefono.setVisibility(View.VISIBLE);
        } else {
            holder.LinearLayouttelefono.setVisibility(View.GONE);
        }
        // direccion
        if (!listadatos.get(position).getDireccion().isEmpty()) {
            holder.direccion.setText(listadatos.get(position).getDireccion());
            holder.LinearLayoutdireccion.setVisibility(View.VISIBLE);
        } else {
            holder.LinearLayoutdireccion.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return listadatos.size();

    }

    /**
     * Looks up each text view and its wrapping section once per inflated row, so onBindViewHolder
     * only sets text and visibility.
     */
    public class ViewHolderclientes extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nombre, puesto, sueldo, fecha, telefono, direccion;
        OnNoteListener onNoteListener;
        LinearLayout LinearLayoutnombre, LinearLayoutpuesto, LinearLayoutsueldo, LinearLayoutnacimiento, LinearLayouttelefono, LinearLayoutdireccion;

        public ViewHolderclientes(View itemView, OnNoteListener onNoteListener) {
            super(itemView);

            nombre = itemView.findViewById(R.id.nombre);
            puesto = itemView.findViewById(R.id.puesto);
            sueldo = itemView.findViewById(R.id.sueldo);
            fecha = itemView.findViewById(R.id.fecha);
            telefono = itemView.findViewById(R.id.telefono);
            direccion = itemView.findViewById(R.id.direccion);

            LinearLayoutnombre = itemView.findViewById(R.id.LinearLayoutnombre);
            LinearLayoutpuesto = itemView.findViewById(R.id.LinearLayoutpuesto);
            LinearLayoutsueldo = itemView.findViewById(R.id.LinearLayoutsueldo);
            LinearLayoutnacimiento = itemView.findViewById(R.id.LinearLayoutnacimiento);
            LinearLayouttelefono = itemView.findViewById(R.id.LinearLayouttelefono);
            LinearLayoutdireccion = itemView.findViewById(R.id.LinearLayoutdireccion);


            this.onNoteListener = onNoteListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            v = view;
            // getBindingAdapterPosition can be RecyclerView.NO_POSITION (-1) if the item was
            // removed before the click was delivered; the listener receives that value as is.
            onNoteListener.onNoteClick(getBindingAdapterPosition(), v);

        }


    }

    /**
     * Expects a JSON object whose "date" string matches yyyy-MM-dd HH:mm:ss.SSS; for example,
     * {"date":"1990-05-07 00:00:00.000"} becomes "07-05-1990". Any failure, such as text that is
     * not JSON, a missing "date" key or another pattern, prints the stack trace and returns "".
     */
    public String formatearFechaDesdeJSON(String fechaJSON) {
        try {
            // 1. Convertir el String a JSONObject
            JSONObject json = new JSONObject(fechaJSON);

            // 2. Obtener el valor "date"
            String fechaCadena = json.getString("date");

            // 3. Formatear la fecha
            SimpleDateFormat formatoOriginal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
            Date fecha = formatoOriginal.parse(fechaCadena);
            // Locale.US keeps the digits and parsing independent of the device language.
            SimpleDateFormat formatoNuevo = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            return formatoNuevo.format(fecha);

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Implemented by the screen that shows the list, so it decides what a row tap does.
     */
    public interface OnNoteListener {
        void onNoteClick(int position, View v);
    }

}
