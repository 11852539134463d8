/*
 * Holds the price fields of a product form: five price inputs, an exchange-rate display, a
 * manually entered currency value, a supplier price and a currency spinner. Choosing the first
 * currency sets the rate to 1.0 and disables the two currency inputs, while the other two
 * currencies enable them. cargarDatosProductos copies stored values from
 * RegistrarProductos.datosProducto into the fields. The getter and setter pairs let other code
 * read trimmed text and write raw text. All views are found in onCreateView, so every other method
 * needs the view to exist first.
 */
package com.selnebex.adminpos.ApartadoRegistro.Productos.New_Productos;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.Herramientas;

public class PreciosProductosNew extends Fragment  {

    /**
     * The order sets the spinner positions: 0, 1 and 2 are what obtenerPosicionSpinnerMoneda
     * returns and what cargarDatosProductos selects.
     */
    private final String[] datos_moneda = {"PESO MEXICANO","DOLARES USA","EUROS"} ;
    private EditText precio2, precio3, precio4,precio5,precio6, banco, moneda_manual, precio_proveedor;
    private Spinner moneda;
    private Activity activity;

    private String id_producto = "0";
    private String basedatos = "" ;
    /**
     * The rate shown in banco starts at 0.0 and becomes 1.0 only when position 0 is picked. The
     * other currencies keep the last value.
     */
    private Double banxico = 0.0 ;
    public PreciosProductosNew() {
        // Required empty public constructor
    }


    /**
     * Stores the database name and product ID; the no-arg constructor leaves the field defaults in
     * place.
     */
    public PreciosProductosNew(String basedatos, String id_producto) {
        this.basedatos = basedatos;
        this.id_producto = id_producto;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_precios, container, false);

        activity = getActivity();

        precio2 = rootView.findViewById(R.id.precio2);
        precio3 = rootView.findViewById(R.id.precio3);
        precio4 = rootView.findViewById(R.id.precio4);
        precio5 = rootView.findViewById(R.id.precio5);
        precio6 = rootView.findViewById(R.id.precio6);

        banco = rootView.findViewById(R.id.banxico);
        moneda = rootView.findViewById(R.id.moneda);
        moneda_manual = rootView.findViewById(R.id.moneda_manual);
        precio_proveedor = rootView.findViewById(R.id.moneda_proveedor);

        ArrayAdapter<String> adapmoneda = new ArrayAdapter<>(activity, R.layout.spinner_new_adap, datos_moneda);
        moneda.setAdapter(adapmoneda);
        moneda.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Position 0 writes String.valueOf(1.00), which shows as "1.0". Dollars and euros
                // only enable the two inputs and leave banco and banxico unchanged.
                switch (position){
                    case 0:
                        banxico = 1.00 ;
                        banco.setText(String.valueOf(banxico));
                        moneda_manual.setEnabled(false);
                        precio_proveedor.setEnabled(false);
                        break;
                    case 1: case 2:
                        //DOLARES ó EUROS
                        moneda_manual.setEnabled(true);
                        precio_proveedor.setEnabled(true);
                        break;
                    default:
                        //No seleccionó ninguno
                        Toast.makeText(activity, "no a seleccionado ninguno", Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                //no selecciono ninguno
                Toast.makeText(activity, "No se a seleccionado ninguno", Toast.LENGTH_SHORT).show();
            }
        });

        return rootView;
    }


    /**
     * When datosProducto is empty the fields are left alone, but the progress dialog is still
     * dismissed. When filled, the list needs at least 35 entries because index 34 is read. Index
     * 20 holds the currency code, 21 the manual value, 22 the supplier price, and 8, 9, 10, 33 and
     * 34 prices 2 to 6.
     */
    public void cargarDatosProductos(){
        if (!RegistrarProductos.datosProducto.isEmpty()) {


            // Codes "89", "90" and "91" select EUROS, PESO MEXICANO and DOLARES USA, and any other
            // code keeps the current selection. When the selection changes, the spinner listener
            // runs, so the enabled state of the two currency inputs follows.
            switch (RegistrarProductos.datosProducto.get(20)) {
                case "89":
                    moneda.setSelection(2);
                    break;
                case "90":
                    moneda.setSelection(0);
                    break;
                case "91":
                    moneda.setSelection(1);
                    break;
            }
            moneda_manual.setText(RegistrarProductos.datosProducto.get(21));
            precio_proveedor.setText(RegistrarProductos.datosProducto.get(22));
            // Only the five prices pass through Herramientas.StringFormatterNumber; the manual
            // value and supplier price are shown as stored.
            precio2.setText(Herramientas.StringFormatterNumber(RegistrarProductos.datosProducto.get(8)));
            precio3.setText(Herramientas.StringFormatterNumber(RegistrarProductos.datosProducto.get(9)));
            precio4.setText(Herramientas.StringFormatterNumber(RegistrarProductos.datosProducto.get(10)));
            precio5.setText(Herramientas.StringFormatterNumber(RegistrarProductos.datosProducto.get(33)));
            precio6.setText(Herramientas.StringFormatterNumber(RegistrarProductos.datosProducto.get(34)));

        }

        DialogUtils.dismissProgressDialog(activity);


    }

    /**
     * Returns 0, 1 or 2 in datos_moneda order, or AdapterView.INVALID_POSITION (-1) when nothing
     * is selected.
     */
    public int obtenerPosicionSpinnerMoneda(){
        return  moneda.getSelectedItemPosition();
    }

    public String obtenerEditTextPrecioProveedor(){
        return precio_proveedor.getText().toString().trim();
    }

    /**
     * The setters write text unchanged, without the number formatting cargarDatosProductos applies
     * to prices.
     */
    public void insertarTextMonedaManual(String precio){
        moneda_manual.setText(precio);
    }

    public void insertarTextPrecioProveedor(String precio){
        precio_proveedor.setText(precio);
    }

    public void insertarTextPrecio2(String precio){
        precio2.setText(precio);
    }
    /**
     * The getters trim surrounding spaces, so " 12.50 " gives "12.50", and an empty field gives an
     * empty string.
     */
    public String obtenerTextPrecio2(){
        return precio2.getText().toString().trim();
    }

    public void insertarTextPrecio3(String precio){
        precio3.setText(precio);
    }
    public String obtenerTextPrecio3(){
        return precio3.getText().toString().trim();
    }

    public void insertarTextPrecio4(String precio){
        precio4.setText(precio);
    }
    public String obtenerTextPrecio4(){
        return precio4.getText().toString().trim();
    }

    public void insertarTextPrecio5(String precio){
        precio5.setText(precio);
    }
    public String obtenerTextPrecio5(){
        return precio5.getText().toString().trim();
    }

    public void insertarTextPrecio6(String precio){
        precio6.setText(precio);
    }
    public String obtenerTextPrecio6(){
        return precio6.getText().toString().trim();
    }

    public String obtenerTextMonedaManual(){
        return moneda_manual.getText().toString().trim();
    }

    public String obtenerTextPrecioProveedor(){
        return precio_proveedor.getText().toString().trim();
    }


}
