/*
 * Shows a list of plain strings in a RecyclerView, one row per string: each row inflates
 * listavacios and its single text view gets the string at that position. The adapter stores the
 * caller's list reference rather than a copy. Changes to that list appear only after the caller
 * notifies the adapter.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;

import java.util.ArrayList;

public class AdaptadoresVacios extends RecyclerView.Adapter<AdaptadoresVacios.ViewHolderVacios> {
    /**
     * Read by getItemCount and onBindViewHolder. A null list throws NullPointerException at the
     * first getItemCount call.
     */
    ArrayList<String> listadatos;

    public AdaptadoresVacios(ArrayList<String> listadatos)
    {
        this.listadatos=listadatos;
    }
    @NonNull
    @Override
    public ViewHolderVacios onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View vista= LayoutInflater.from(parent.getContext()).inflate(R.layout.listavacios,parent,false);
        return new ViewHolderVacios(vista);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderVacios holder, int position) {
        holder.Vaci.setText(listadatos.get(position));
    }

    @Override
    public int getItemCount() {
        return listadatos.size();
    }

    public class ViewHolderVacios extends RecyclerView.ViewHolder {
        TextView Vaci;
        public ViewHolderVacios(@NonNull View itemView) {
            super(itemView);
            Vaci=itemView.findViewById(R.id.proveedoresvacios);
        }
    }
}
