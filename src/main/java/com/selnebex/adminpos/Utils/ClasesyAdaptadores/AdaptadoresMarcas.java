/*
 * Binds datosmarcas items to cards with a name and a description, and gives each card a popup menu
 * for editing or disabling that item. Each bind attaches a click listener to the card that calls
 * showPopup with the bound position. showPopup inflates menu_long and, for either of its two
 * handled items, opens an Entrada_Texto dialog seeded with the auxlista entry at that position.
 * auxlista must hold an entry for every tappable position, in the same order as listadatos. This
 * adapter only passes arguments to the dialogs and changes no data itself.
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

public class AdaptadoresMarcas extends RecyclerView.Adapter<AdaptadoresMarcas.ViewHolderMarcas> {

    ArrayList<datosmarcas> listadatos;
    /**
     * This adapter's own context. It must be an AppCompatActivity, because the dialogs are shown
     * through its support fragment manager.
     */
    public Context mContext;
    private Context context;
    /**
     * Read by index only in showPopup, so its entries must line up with listadatos, for example
     * entry 2 for the card at position 2.
     */
    ArrayList<String> auxlista;

    public AdaptadoresMarcas(Context mContext, ArrayList<datosmarcas> listadatos, ArrayList<String> auxlista){
        this.mContext = mContext;
        this.listadatos = listadatos;
        this.auxlista = auxlista;
    }

    @NonNull
    @Override
    public ViewHolderMarcas onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.listamarcaspersonalizadas, parent,false);
        return  new ViewHolderMarcas(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderMarcas holder, int position) {
        holder.nombrema.setText(listadatos.get(position).getNombremarcas());
        holder.descripcionma.setText(listadatos.get(position).getDescripcionmarcas());

        //AÑADO UN CLICK A UNA TARJETA DE UNA MARCA PARA INHABILITAR O EDITAR UNA MARCA
        holder.cardmarcas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is the one captured at this bind. Rebinding replaces the listener,
                // so a recycled card opens the menu for the item it shows now.
                showPopup(view, position);
            }
        });

    }
    /**
     * The popup is anchored to the tapped card and built from menu_long.
     */
    public void showPopup(View view, int position) {
        PopupMenu popup = new PopupMenu(mContext, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_long, popup.getMenu());
        // Both handled items return true to consume the click; any other item returns false and
        // nothing is opened.
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.editar_menu) {

                    Bundle bundle = new Bundle();
                    // Edit arguments: "palabra" is this row's auxlista entry and "menu" is
                    // "MARCA", with the edit heading and button text.
                    bundle.putString("palabra",auxlista.get(position));

                    bundle.putString("titulo","EDITAR MARCA");
                    bundle.putString("boton","EDITAR");
                    bundle.putString("menu","MARCA");

                    Entrada_Texto useEditarmarcas = new Entrada_Texto();
                    useEditarmarcas.setArguments(bundle);
                    useEditarmarcas.show(((AppCompatActivity) mContext).getSupportFragmentManager(), "Entrada_Texto");

                    return true;
                }
                else if (id == R.id.eliminar_menu) {
                    // The disable dialog gets the same "palabra" and "menu" values as the edit
                    // one, but its own heading and button. It also gets "Modo" set to "0", a key
                    // the edit path never sets.
                    Bundle bundle = new Bundle();

                    bundle.putString("palabra",auxlista.get(position));
                    bundle.putString("titulo","INHABILITAR MARCA");
                    bundle.putString("boton","ACEPTAR");
                    bundle.putString("Modo", "0");
                    bundle.putString("menu","MARCA");

                    Entrada_Texto useEliminarmarcas = new Entrada_Texto();
                    useEliminarmarcas.setArguments(bundle);
                    // Both paths show their dialog under the same "Entrada_Texto" tag on the
                    // activity's support fragment manager.
                    useEliminarmarcas.show(((AppCompatActivity) mContext).getSupportFragmentManager(), "Entrada_Texto");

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
     * Holds views only. Click handling is on cardmarcas, set in onBindViewHolder, not on the whole
     * item view.
     */
    public class ViewHolderMarcas extends RecyclerView.ViewHolder {

        TextView nombrema, descripcionma;
        CardView cardmarcas;
        public ViewHolderMarcas(@NonNull View itemView){
            super(itemView);

            nombrema = (TextView) itemView.findViewById(R.id.usuariom);
            descripcionma = (TextView) itemView.findViewById(R.id.descipcionm);
            cardmarcas = (CardView) itemView.findViewById(R.id.cardviewmarcas);


        }

    }
}
