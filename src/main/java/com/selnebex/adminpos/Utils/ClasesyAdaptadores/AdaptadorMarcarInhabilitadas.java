/*
 * Lists datosmarcasin entries, showing a user and a description per row, and lets the user open a
 * popup menu on a row's card. The one handled menu item opens an Entrada_Texto dialog for that
 * row. The adapter keeps two lists indexed by the same position: listadatos supplies the text
 * shown, and auxlista supplies the word passed to the dialog. So auxlista must hold an entry for
 * every row that can be tapped.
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

public class AdaptadorMarcarInhabilitadas extends RecyclerView.Adapter<AdaptadorMarcarInhabilitadas.ViewHoldermarcasinhabilitadas>  {
    ArrayList<datosmarcasin>listadatos;
    /**
     * Parallel to listadatos by index, and read only when the menu item is chosen; a shorter list
     * makes that get throw IndexOutOfBoundsException.
     */
    ArrayList<String>auxlista;
    public static Context mContext;
    private final Context context;

    public AdaptadorMarcarInhabilitadas(Context mContext,ArrayList<datosmarcasin> listadatos,ArrayList<String>auxlista) {
        this.listadatos = listadatos;
        // mContext is static and holds the context of the most recently built adapter. Popups
        // and the dialog use this instance's own context.
        this.context = mContext;
        AdaptadorMarcarInhabilitadas.mContext = mContext;
        this.auxlista=auxlista;
    }



    @NonNull
    @Override
    public ViewHoldermarcasinhabilitadas onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View vista= LayoutInflater.from(parent.getContext()).inflate(R.layout.listamarcasinhabilitadas,parent,false);
        return new ViewHoldermarcasinhabilitadas(vista);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHoldermarcasinhabilitadas holder, int position) {
        holder.userin.setText(listadatos.get(position).getUsuarioin());
        holder.descripin.setText(listadatos.get(position).getDescripcionin());
        // A new listener is set on every bind. The position it captures is the one passed to this
        // bind and is not read again at tap time.
        holder.cardmarin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
     showPopup(v,position);
           }
            });

    }
    public void showPopup(View v,int position) {
        // The popup is anchored to the tapped card and built from menu_contextual_inactivos each
        // time, so no menu state is kept between taps.
        PopupMenu popup = new PopupMenu(context,v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_contextual_inactivos, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id=item.getItemId();
                boolean modal=false;
                // Only habilitar2 is handled and makes the listener return true; any other item
                // leaves modal false and is reported as not handled.
                if (id==R.id.habilitar2){
                    Bundle bundarg =new Bundle();
                    bundarg.putString("palabra",auxlista.get(position));
                    bundarg.putString("titulo","HABILITAR MARCA");
                    bundarg.putString("boton","ACEPTAR");
                    // The bundle carries the word at this position plus a fixed title, button
                    // text, mode and menu name, all as strings, so the mode is the text 1, not an
                    // int.
                    bundarg.putString("Modo","1");
                    bundarg.putString("menu","MARCA");
                    Entrada_Texto entrada_texto = new Entrada_Texto();
                    entrada_texto.setArguments(bundarg);
                    // context must be an AppCompatActivity, or this cast throws
                    // ClassCastException.
                    entrada_texto.show(((AppCompatActivity)context).getSupportFragmentManager(),"Entrada_Texto");
                    // Set only after the dialog has been handed to the fragment manager, so true
                    // means the dialog was requested.
                    modal=true;
                }
                return modal;
            }

        });
        popup.show();




    }
    @Override
    public int getItemCount() {
        return listadatos.size();
    }

    public class ViewHoldermarcasinhabilitadas extends RecyclerView.ViewHolder {
        TextView userin,descripin;
        CardView cardmarin;
        public ViewHoldermarcasinhabilitadas(@NonNull View itemView) {
            super(itemView);
            this.userin=itemView.findViewById(R.id.usuariomin);
            this.descripin=itemView.findViewById(R.id.descipcionmin);
            this.cardmarin=itemView.findViewById(R.id.cardviewmarcasin);

        }

    }




}
