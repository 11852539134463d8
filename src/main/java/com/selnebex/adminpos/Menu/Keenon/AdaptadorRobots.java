/*
 * Shows one row per robot in the list it is given: name, an online tint, battery percentage,
 * availability text, a charging icon, the scene name and the robot id. The list is shared by
 * reference with KeenonStatus, which clears and refills it and then calls notifyDataSetChanged;
 * this adapter only reads it. A tap on a row is passed to OnNoteListener with the row's position,
 * which KeenonStatus uses as an index into that same list to open DialogMesas.
 */
package com.selnebex.adminpos.Menu.Keenon;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;

import java.util.ArrayList;

public class AdaptadorRobots extends RecyclerView.Adapter<AdaptadorRobots.ViewHolderGastos>
{
    /**
     * Held by reference, not copied, so the owner's changes show here only after the owner
     * notifies the adapter.
     */
    private final ArrayList<ModeloRobot> modeloMetodos;
    private final OnNoteListener onNoteListener;

    public AdaptadorRobots(ArrayList<ModeloRobot> modeloMetodos, OnNoteListener onNoteListener) {
        this.modeloMetodos = modeloMetodos;
        this.onNoteListener = onNoteListener;
    }

    @NonNull
    @Override
    public ViewHolderGastos onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listarobots, parent, false);
        return new ViewHolderGastos(view, onNoteListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderGastos holder, int position)
    {
        holder.nombre.setText(modeloMetodos.get(position).getRobotName());
        // Only an onlineStatus of exactly 1 gets the Aceptar tint; any other value, including the
        // 0 that KeenonStatus uses when the field is missing, gets Cancelar.
        if(modeloMetodos.get(position).getOnlineStatus() == 1)
            holder.status.setBackgroundTintList(ContextCompat.getColorStateList(holder.itemView.getContext(), R.color.Aceptar));
        else
            holder.status.setBackgroundTintList(ContextCompat.getColorStateList(holder.itemView.getContext(), R.color.Cancelar));

        // The power value is shown as a whole number with a percent sign, e.g. 85 becomes "85%".
        holder.carga.setText(modeloMetodos.get(position).getPower()+"%");

        // A robot whose status reply had no "data" has no status: it shows as busy, not
        // charging, with no scene.
        ModeloRobotStatus estado = modeloMetodos.get(position).getModeloRobotStatus();
        if (estado == null) estado = new ModeloRobotStatus("", "", "", "false");

        // Only the exact string "false" shows busy; "true", an empty string or any other text
        // shows available.
        if(estado.getCanBeCalled().equals("false"))
            holder.descripcion.setText("Robot ocupado");
        else
            holder.descripcion.setText("Robot disponible");

        // Only a chargeStatus of "1" shows the icon; the else branch hides it so a recycled row
        // doesn't keep the icon from an earlier robot.
        if(estado.getChargeStatus().equals("1"))
            holder.cargando.setVisibility(View.VISIBLE);
        else
            holder.cargando.setVisibility(View.GONE);

        holder.plantilla.setText(estado.getSceneName());
        holder.robotid.setText(modeloMetodos.get(position).getRobotId());
    }

    @Override
    public int getItemCount()
    {
        return modeloMetodos.size();
    }

    public class ViewHolderGastos extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        TextView nombre, carga, plantilla, robotid, descripcion;
        LinearLayout status;
        ImageView cargando;
        OnNoteListener onNoteListener;
        public ViewHolderGastos(@NonNull View itemView, OnNoteListener onNoteListener)
        {
            super(itemView);
            this.onNoteListener = onNoteListener;
            itemView.setOnClickListener(this);

            status = itemView.findViewById(R.id.status);
            nombre = itemView.findViewById(R.id.nombre);
            descripcion = itemView.findViewById(R.id.descripcion);
            carga = itemView.findViewById(R.id.carga);
            cargando = itemView.findViewById(R.id.cargando);
            plantilla = itemView.findViewById(R.id.plantilla);
            robotid = itemView.findViewById(R.id.robotid);
        }

        @Override
        public void onClick(View v)
        {
            // Reports the position at click time rather than at bind time, so it follows later
            // inserts and removals in the adapter.
            onNoteListener.onNoteClick(getBindingAdapterPosition());
        }
    }

    public interface OnNoteListener {
        void onNoteClick(int position);
    }
}
