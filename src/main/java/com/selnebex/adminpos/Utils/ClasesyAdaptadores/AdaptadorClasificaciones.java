/*
 * Shows each classification record's user and description in a card and opens a popup menu when
 * the card is tapped. The popup's edit and disable items each build an argument bundle around the
 * string in auxlista at the tapped position and show an Entrada_Texto dialog through the
 * activity's support fragment manager. listadatos and auxlista are read by the same adapter
 * position, so auxlista needs an entry for every row the user can tap. mContext has to be an
 * AppCompatActivity, because the menu handler casts it to reach the fragment manager.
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

public class AdaptadorClasificaciones extends RecyclerView.Adapter<AdaptadorClasificaciones.ViewHolderClasificaciones> {
    /**
     * Rows to display; its size alone sets the item count.
     */
    ArrayList<datosclasificaciones> listadatos;
    /**
     * Strings handed to the dialog under the "palabra" key, looked up by the same position as
     * listadatos. A shorter list makes the menu handler throw IndexOutOfBoundsException for the
     * rows past its end.
     */
    ArrayList<String> auxlista;
    /**
     * This adapter's own context, which showPopup uses.
     */
    public Context mContext;
    /**
     * Both lists are kept as the references the caller passes, so later changes the caller makes
     * to them are what the adapter reads on the next bind.
     */
    public AdaptadorClasificaciones(Context mContext,ArrayList<datosclasificaciones> listadatos, ArrayList<String> auxlista) {
        this.listadatos = listadatos;
        this.mContext = mContext;
        this.auxlista = auxlista;
    }

    @NonNull
    @Override
    public ViewHolderClasificaciones onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed so the row's layout params are resolved against it, and
        // attachToRoot is false because RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listaclasificaciones,parent,false);
        return new ViewHolderClasificaciones(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderClasificaciones clasificaciones, int position) {
        clasificaciones.userclasi.setText(listadatos.get(position).getUsuario());
        clasificaciones.descripcionclas.setText(listadatos.get(position).getDescripcion());


        // A new listener is set on every bind, so the position it captures is the one from the
        // most recent bind of this holder.
        clasificaciones.cardclasiin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              showPopup(v,position);
            }
        });
    }


   /**
    * Builds a PopupMenu anchored to the tapped view from menu_long. Only editar_menu and
    * eliminar_menu are handled. Any other item returns false, which leaves that click unhandled by
    * this listener.
    */
   public  void showPopup(View v,int pos){
        // Copied into a final local that the anonymous menu listener captures.
        final int position = pos;
        PopupMenu popupMenu = new PopupMenu(mContext,v);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.menu_long,popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.editar_menu) {
                        System.out.println("Posicion: "+position);
                        System.out.println("Posicion: "+position);
                        System.out.println(auxlista.get(position));
                        System.out.println(auxlista.get(position));
                        // Edit arguments: the word at this position, the dialog title, the button
                        // label and the "CLASIFICACIONES" menu tag. Entrada_Texto reads these
                        // through setArguments.
                        Bundle bundle = new Bundle();
                        bundle.putString("palabra",auxlista.get(position));
                        bundle.putString("titulo","EDITAR CLASIFICACION");
                        bundle.putString("boton","EDITAR");
                        bundle.putString("menu","CLASIFICACIONES");
                        Entrada_Texto dialogo = new Entrada_Texto();
                        dialogo.setArguments(bundle);
                        // Throws ClassCastException if mContext is not an AppCompatActivity. The
                        // dialog is added under the tag "Entrada_Texto".
                        dialogo.show(((AppCompatActivity)mContext).getSupportFragmentManager(),"Entrada_Texto");
                        return true;
                }
                if (itemId == R.id.eliminar_menu) {
                        // Same keys as the edit path, with a different title and button, plus
                        // "Modo" set to "0", which the edit path does not send.
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("palabra",auxlista.get(position));
                        bundle1.putString("titulo","INHABILITAR MARCA");
                        bundle1.putString("boton","ACEPTAR");
                        bundle1.putString("Modo","0");
                        bundle1.putString("menu","CLASIFICACIONES");
                        Entrada_Texto dialogo1 = new Entrada_Texto();
                        dialogo1.setArguments(bundle1);
                        dialogo1.show(((AppCompatActivity)mContext).getSupportFragmentManager(),"Entrada_Texto");
                        return true;
                }
                return false;
            }
        });

        popupMenu.show();

    }
    /**
     * Counts listadatos only; auxlista's length does not limit the rows shown.
     */
    @Override
    public int getItemCount() {
        return listadatos.size();
    }

    /**
     * Caches the user, description and card views found in listaclasificaciones so binding does
     * not search the view tree again.
     */
    public class ViewHolderClasificaciones extends RecyclerView.ViewHolder {

        TextView userclasi;
        TextView descripcionclas;
        CardView cardclasiin;
        public ViewHolderClasificaciones(@NonNull View itemView) {
            super(itemView);
            userclasi = (TextView) itemView.findViewById(R.id.usuarioclasi);
            descripcionclas = (TextView) itemView.findViewById(R.id.descripcionclasi);
            cardclasiin = (CardView) itemView.findViewById(R.id.cardviewclasiin);
        }
    }
}
