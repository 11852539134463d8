/*
 * Web tab fragment that shows a publish checkbox, a disable checkbox and a spinner choosing one of
 * four price levels. cargarDatosProductos fills them from RegistrarProductos.datosProducto, and
 * the three getters return their state for the save request, so onCreateView must have run before
 * any of them is called.
 */
package com.selnebex.adminpos.ApartadoRegistro.Productos.New_Productos;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.DialogUtils;

public class WebProductosNew extends Fragment {
    /**
     * Parallel to idPrecios: spinner position j stands for price level idPrecios[j].
     */
    private final String[] preciosWeb = {"Precio 1", "Precio 2", "Precio 3", "Precio 4"};
    private final String[] idPrecios = {"1", "2", "3", "4"};
    private CheckBox webPublicar;
    private Spinner spiner;
    private Activity activity;

    private CheckBox chb_inabil;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_web_fragment, container, false);

        activity = getActivity();

        webPublicar = view.findViewById(R.id.publicar);
        spiner = view.findViewById(R.id.precioweb);
        chb_inabil = view.findViewById(R.id.Chb_Inabil);
        spiner.setAdapter(new ArrayAdapter<>(activity, R.layout.spinner_new_adap, preciosWeb));
        return view;
    }


    public void cargarDatosProductos() {
        DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
        if (!RegistrarProductos.datosProducto.isEmpty()) {

            // Índices según el orden en que RegistrarProductos llena datosProducto
            String IdPublicoGeneral = RegistrarProductos.datosProducto.get(27);

            int idMetodo = 0;
            // Maps the stored level to a spinner position; for example, "3" gives position 2, and
            // an unmatched value keeps position 0.
            for (int j = 0; j < idPrecios.length; j++) {

                if (idPrecios[j].equals(IdPublicoGeneral)) {
                    idMetodo = j;
                }
            }

            // The checkboxes are only ever set, never cleared; a stored 0 leaves the current
            // state.
            if (Integer.parseInt(RegistrarProductos.datosProducto.get(29)) == 1) {
                chb_inabil.setChecked(true);
            }

            spiner.setSelection(idMetodo);

            if (Integer.parseInt(RegistrarProductos.datosProducto.get(26)) == 1) {
                webPublicar.setChecked(true);
            }
        }
        DialogUtils.dismissProgressDialog(activity);
    }



    public boolean obtenerWebPublicar() {
        return webPublicar.isChecked();
    }

    public String obtenerPrecioWeb() {
        // Returns "1" to "4" for the selected position.
        return idPrecios[spiner.getSelectedItemPosition()];
    }
    public boolean obtenerCheckInhabilitar(){
        return chb_inabil.isChecked();
    }




}
