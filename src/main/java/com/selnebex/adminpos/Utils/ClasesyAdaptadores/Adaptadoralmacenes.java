/*
 * Binds datosalmacenes items to cards showing a user and a description, and opens a text-entry
 * dialog from a popup menu on each card. Every bind attaches a new click listener to the card that
 * calls showPopup with the bound position. showPopup inflates menu_almacen and, for its edit item,
 * opens an Entrada_Texto dialog seeded from auxlista at that same position. auxlista is read in
 * parallel with listadatos and needs an entry for every position that can be tapped. This adapter
 * itself changes no data.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.Entrada_Texto;

import java.util.ArrayList;

public class Adaptadoralmacenes extends RecyclerView.Adapter<Adaptadoralmacenes.ViewHolderAlmacenes> {

    ArrayList<datosalmacenes> listadatos;
    /**
     * This adapter's own context. It must be an AppCompatActivity, because showPopup casts it to
     * one.
     */
    public Context mContext;
    /**
     * Read by index inside showPopup only, never by onBindViewHolder, so a shorter list fails only
     * when its missing row is edited.
     */
    ArrayList<String> auxlista;

    public Adaptadoralmacenes(Context mContext,ArrayList<datosalmacenes> listadatos, ArrayList<String> auxlista){
        this.listadatos = listadatos;
        this.mContext = mContext;
        this.auxlista = auxlista;

    }

    @NonNull
    @Override
    public ViewHolderAlmacenes onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listaalmacenes, parent,false);
        return  new ViewHolderAlmacenes(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderAlmacenes holder, int position) {
        holder.user.setText(listadatos.get(position).getUsuarioal());
        holder.des.setText(listadatos.get(position).getDescripcional());

        // The listener captures this bind's position. Rebinding a recycled holder replaces the
        // listener, so the card opens the menu for the item it now shows.
        holder.cardalmacen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopup(view, position);
            }
        });


    }
    /**
     * The popup is anchored to the tapped card. The listener returns true only for the edit item,
     * marking it handled, and false for anything else.
     */
    public void showPopup(View view, int position) {
        PopupMenu popup = new PopupMenu(mContext, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_almacen, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only editar_almacen is acted on; any other item in menu_almacen falls through to
                // return false.
                int id = item.getItemId();

                if(id == R.id.editar_almacen){
                    System.out.println("Posicion: "+ position);
                    System.out.println("Posicion: "+position);

                    System.out.println(auxlista.get(position));
                    System.out.println(auxlista.get(position));

                    Bundle bundle = new Bundle();
                    // "palabra" carries this row's auxlista entry; "titulo" and "boton" are fixed
                    // heading and button text, and "menu" is "ALMACEN".
                    bundle.putString("palabra" , auxlista.get(position));
                    bundle.putString("titulo","EDITAR NOMBRE DEL ALMACÉN");
                    bundle.putString("boton","EDITAR");
                    bundle.putString("menu","ALMACEN");

                    Entrada_Texto useEditar = new Entrada_Texto();
                    useEditar.setArguments(bundle);
                    // The dialog is added through the activity's support fragment manager under
                    // the tag "Entrada_Texto".
                    useEditar.show(((AppCompatActivity) mContext).getSupportFragmentManager(), "Entrada_Texto");

                    return true;
                }
                else
                    return false;
            }
        });

        popup.show();
    }

    @Override
    public int getItemCount() {
        return listadatos.size();
    }

    /**
     * Holds views only. Clicks are wired in onBindViewHolder on cardalmacen rather than on the
     * whole item view.
     */
    public class ViewHolderAlmacenes extends RecyclerView.ViewHolder{

        TextView user, des;
        CardView cardalmacen;

        public ViewHolderAlmacenes(@NonNull View itemView) {
            super(itemView);

            user = (TextView) itemView.findViewById(R.id.usuarioalmacen);
            des = (TextView) itemView.findViewById(R.id.descripcionalmacen);
            cardalmacen = (CardView) itemView.findViewById(R.id.cardviewalmacen);

        }
    }
}
