/*
 * Lists robot points, each with its name, its id and the description of the restaurant table
 * linked to it. The point list is shared by reference with DialogMesas, while the table list is a
 * private copy that DialogMesas replaces through ActualizarArrayListMesas before it reloads the
 * points. Taps go to OnNoteListener with the row position, which DialogMesas uses to open
 * DialogCambiarMesa for that point.
 */
package com.selnebex.adminpos.Menu.Keenon;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;

import java.util.ArrayList;

public class AdaptadorRobotsMesas extends RecyclerView.Adapter<AdaptadorRobotsMesas.ViewHolderGastos>
{
    /**
     * A private copy, so clearing the caller's list at the start of a reload doesn't change the
     * rows shown until the new tables are pushed in.
     */
    private final ArrayList<ModeloMesas> mesasArrayList = new ArrayList<>();
    private final ArrayList<ModeloRobotPoint> modeloRobotPoint;
    private final OnNoteListener onNoteListener;

    public AdaptadorRobotsMesas(ArrayList<ModeloRobotPoint> modeloRobotPoint, OnNoteListener onNoteListener, ArrayList<ModeloMesas> mesasArrayList)
    {
        this.modeloRobotPoint = modeloRobotPoint;
        this.onNoteListener = onNoteListener;
        this.mesasArrayList.addAll(mesasArrayList);
    }

    /**
     * Replaces the copy without notifying the adapter; the new links appear on the next bind,
     * which DialogMesas triggers with notifyDataSetChanged after the points arrive.
     */
    public void ActualizarArrayListMesas(ArrayList<ModeloMesas> mesasArrayList)
    {
        this.mesasArrayList.clear();
        this.mesasArrayList.addAll(mesasArrayList);
    }

    @NonNull
    @Override
    public ViewHolderGastos onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listarobotsmesas, parent, false);
        return new ViewHolderGastos(view, onNoteListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderGastos holder, int position)
    {
        holder.nombre.setText(modeloRobotPoint.get(position).getPointName());
        // The point id fills the description field, and is also the key matched against each
        // table's KeenonPoint below.
        holder.descripcion.setText(modeloRobotPoint.get(position).getPointId());
        String PointId = modeloRobotPoint.get(position).getPointId();
        // The first table whose KeenonPoint matches the point id wins. Any later table linked to
        // the same point is ignored. A point with no table shows none.
        holder.mesa.setText("");
        for (int i = 0; i < mesasArrayList.size(); i++)
        {
            if(PointId.equals(mesasArrayList.get(i).getKeenonPoint()))
            {
                holder.mesa.setText(mesasArrayList.get(i).getDescripcion());
                break;
            }
        }
    }

    @Override
    public int getItemCount()
    {
        return modeloRobotPoint.size();
    }

    public class ViewHolderGastos extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        TextView nombre, descripcion, mesa;
        OnNoteListener onNoteListener;
        public ViewHolderGastos(@NonNull View itemView, OnNoteListener onNoteListener)
        {
            super(itemView);
            this.onNoteListener = onNoteListener;
            nombre = itemView.findViewById(R.id.nombre);
            descripcion = itemView.findViewById(R.id.descripcion);
            mesa = itemView.findViewById(R.id.mesa);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            // Passes the current adapter position of the tapped row.
            onNoteListener.onNoteClick(getBindingAdapterPosition());
        }
    }

    public interface OnNoteListener {
        void onNoteClick(int position);
    }
}
