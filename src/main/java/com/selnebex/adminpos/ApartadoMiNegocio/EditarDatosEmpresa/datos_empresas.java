/*
 * Holds the company's fiscal fields in static strings and static views, so other classes can fill
 * and read the tab without a fragment reference. onCreateView binds the views;
 * ActivityEditarDatosEmpresas then sets the strings and calls llenar_datos_empresa and
 * llenar_nombre_negocio. capturarValoresDatosEmpresa copies edits back into the strings for
 * saving.
 */
package com.selnebex.adminpos.ApartadoMiNegocio.EditarDatosEmpresa;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selnebex.adminpos.R;

import java.util.Arrays;

/**
 * Pestaña "Datos de la empresa": datos fiscales que ActivityEditarDatosEmpresas carga y que la
 * pestaña direccion envía al guardar.
 */
public class datos_empresas extends Fragment {

    /**
     * These act as a hand-off buffer between this tab and the classes that load and save it; they
     * start empty and are overwritten by callers, not by the views.
     */
    public static String Sucursal = "", Matriz = "", Actual = "", Razon_social = "", Representante = "", Alias = "",
            Tipo_empresa = "", RFC_Representante = "", RFC_Dueno = "", UsuarioPACTXT = "", PasswordPACTXT = "",
            Serie = "", Folio = "", stringNombreNegocio = "";
    /**
     * These views are public so callers read their texts directly; capturarValoresDatosEmpresa
     * does not copy them into the strings.
     */
    public static EditText passwordfield, UsuarioPAC, PasswordPAC, SerieET, FolioET;
    private static EditText razonSocial, representanteEmpresa, representanteRFC, rfc, alias, tipoEmpresa;
    private static TextView nombreNegocio;
    /**
     * These are the spinner choices, in this order; a saved code is turned back into a position by
     * searching this array.
     */
    public static String[] RegimenFiscal = {"601", "603", "605", "606", "607", "608", "609", "610", "611", "612", "614",
            "615", "616", "620", "621", "622", "623", "624", "625", "626", "628", "629", "630"};
    public static Spinner RegimenFiscalSP;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_datos_empresas, container, false);

        nombreNegocio = view.findViewById(R.id.nombrenegocio);
        razonSocial = view.findViewById(R.id.razonSocial);
        representanteEmpresa = view.findViewById(R.id.representanteEmpresa);
        representanteRFC = view.findViewById(R.id.representanteRFC);
        rfc = view.findViewById(R.id.rfc);
        alias = view.findViewById(R.id.alias);
        tipoEmpresa = view.findViewById(R.id.tipo_de_empresa);
        UsuarioPAC = view.findViewById(R.id.UsuarioPAC);
        PasswordPAC = view.findViewById(R.id.PasswordPAC);
        SerieET = view.findViewById(R.id.Serie);
        FolioET = view.findViewById(R.id.Folio);
        passwordfield = view.findViewById(R.id.passwordfield);
        RegimenFiscalSP = view.findViewById(R.id.spinnerRegimenFiscal);
        RegimenFiscalSP.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, RegimenFiscal));

        return view;
    }

    // Muestra los datos que ActivityEditarDatosEmpresas dejó en los campos estáticos
    public static void llenar_datos_empresa(String regimenFiscal, String claveFiel) {
        // onCreateView must have run first, because every static view is null until then.
        razonSocial.setText(Razon_social);
        representanteEmpresa.setText(Representante);
        representanteRFC.setText(RFC_Representante);
        rfc.setText(RFC_Dueno);
        alias.setText(Alias);
        tipoEmpresa.setText(Tipo_empresa);
        UsuarioPAC.setText(UsuarioPACTXT);
        PasswordPAC.setText(PasswordPACTXT);
        SerieET.setText(Serie);
        FolioET.setText(Folio);
        // claveFiel goes straight into the view and is not kept in any static string.
        passwordfield.setText(claveFiel);
        // For example, "603" is at index 1, so the spinner selects the second entry; a code not in
        // the array gives -1 and the selection is left as it was.
        int posicion = Arrays.asList(RegimenFiscal).indexOf(regimenFiscal);
        if (posicion >= 0) RegimenFiscalSP.setSelection(posicion);
    }

    /**
     * This has the same precondition as llenar_datos_empresa, since nombreNegocio is set only in
     * onCreateView.
     */
    public static void llenar_nombre_negocio() {
        nombreNegocio.setText(stringNombreNegocio);
    }

    // Lee lo que el usuario escribió antes de que direccion guarde
    public static void capturarValoresDatosEmpresa() {
        // Only the six private fields are copied; the PAC, Serie, Folio, password and spinner
        // values stay in their public views.
        Razon_social = razonSocial.getText().toString();
        Representante = representanteEmpresa.getText().toString();
        RFC_Representante = representanteRFC.getText().toString();
        RFC_Dueno = rfc.getText().toString();
        Alias = alias.getText().toString();
        Tipo_empresa = tipoEmpresa.getText().toString();
    }
}
