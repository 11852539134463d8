/*
 * Lists classification entries, each row showing a user and a description, and opens a popup menu
 * when a row's card is tapped. Choosing the habilitar2 item builds a Bundle with the entry from
 * the parallel auxlista plus title, button, mode and menu text. It then shows an Entrada_Texto
 * dialog through the context's support fragment manager. listadatos sets the row count and text,
 * while auxlista is read only by position, so both lists must stay aligned.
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

public class AdaptaptadorClasificasionesIn extends RecyclerView.Adapter<AdaptaptadorClasificasionesIn.ViewHolderClasiin>
{
    //Se debe declarar un objeto de cada campo que se quiere mostrar en la lista
    ArrayList<datosclasificacionin> listadatos;
    /**
     * Read only by position in showPopup. It needs at least as many entries as listadatos, or the
     * menu action throws IndexOutOfBoundsException.
     */
    ArrayList<String> auxlista;
    /**
     * This adapter's own context. It must be an AppCompatActivity for the dialog to open.
     */
    public Context mContext;

    //Constructor del Adaptador
    public AdaptaptadorClasificasionesIn(Context mContext, ArrayList<datosclasificacionin> listadatos, ArrayList<String> auxlista) {
        this.listadatos = listadatos;
        // Used both as the PopupMenu's context and, cast, as the activity that hosts the dialog.
        this.mContext= mContext;
        this.auxlista= auxlista;
    }

    //Se crea la vista que contendrá el layout del list_item que se va a mostrar
    @NonNull
    @Override
    public ViewHolderClasiin onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View vista= LayoutInflater.from(parent.getContext()).inflate(R.layout.listaclasificacionesin,parent,false);

        return new AdaptaptadorClasificasionesIn.ViewHolderClasiin(vista);
    }

    //Se asignan los valores a cada componente de la lista
    @Override
    public void onBindViewHolder(@NonNull ViewHolderClasiin holder, int position)
    {
        holder.user.setText(listadatos.get(position).getUsuarioin());
        holder.descripcion.setText(listadatos.get(position).getDescripcionin());
        // A new listener is set on each bind, replacing the one from the row's previous binding,
        // and it captures this bind's position.
        holder.cards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The position is the one captured at bind time, not the holder's current adapter
                // position.
                showPopup(view,position);
            }
        });
    }

    /**
     * Inflates menu_contextual_inactivos into a PopupMenu anchored to the tapped card. Only
     * habilitar2 is handled and returns true. Any other item returns false, leaving it unhandled
     * by this listener.
     */
    public void showPopup(View view,int position)
    {
        //Lógica para mostrar el PopUp
        PopupMenu theImagePopUp = new PopupMenu(mContext,view);
        MenuInflater inflater = theImagePopUp.getMenuInflater();
        inflater.inflate(R.menu.menu_contextual_inactivos,theImagePopUp.getMenu());

        theImagePopUp.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                switch (item.getItemId())
                {
                    case R.id.habilitar2:
                        System.out.println("Posicion: "+position);
                        System.out.println("Posicion: "+position);
                        System.out.println(auxlista.get(position));
                        System.out.println(auxlista.get(position));
                        // Bundle keys are case-sensitive, so "palabra", "Modo" and "menu" must be
                        // read back with exactly this spelling.
                        Bundle bundle1=new Bundle();
                        bundle1.putString("palabra",auxlista.get(position));
                        bundle1.putString("titulo","HABILITAR CLASIFICACIÓN");
                        bundle1.putString("boton","ACEPTAR");
                        bundle1.putString("Modo","1");
                        bundle1.putString("menu", "CLASIFICACIONES");

                        Entrada_Texto entrada_texto=new Entrada_Texto();
                        entrada_texto.setArguments(bundle1);
                        // The cast throws ClassCastException unless mContext is an
                        // AppCompatActivity. "Entrada_Texto" is the tag the dialog gets in the
                        // fragment manager.
                        entrada_texto.show(((AppCompatActivity)mContext).getSupportFragmentManager(),"Entrada_Texto");
                        return true;
                }
                return false;
            }
        });
        theImagePopUp.show();
    }

    @Override
    public int getItemCount()
    {
        // The row count comes from listadatos alone, and auxlista's size is never checked against
        // it.
        return listadatos.size();
    }

    //Clase interna del Adaptador se define lo que se quiere mostrar y se crean los ids de los componentes
    public class ViewHolderClasiin extends RecyclerView.ViewHolder {
        TextView user;
        TextView descripcion;
        CardView cards;

        public ViewHolderClasiin(@NonNull View itemView)
        {
            super(itemView);
            user=itemView.findViewById(R.id.usuarioclasiin);
            descripcion=itemView.findViewById(R.id.descripcionclasiin);
            cards= itemView.findViewById(R.id.cardviewmarcasin);
        }
    }
}
