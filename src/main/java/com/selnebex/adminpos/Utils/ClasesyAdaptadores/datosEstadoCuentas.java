/*
 * Holder pairing a client name with its adeudo. The adeudo is kept as a String, so no numeric
 * parsing or formatting happens here.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

public class datosEstadoCuentas{

    private String Cliente, Adeudo;
    public datosEstadoCuentas(String cliente, String adeudo){
        this.Cliente=cliente;
        this.Adeudo=adeudo;
    }

    public String getCliente() {
        return Cliente;
    }

    public void setCliente(String cliente) {
        Cliente = cliente;
    }

    public String getAdeudo() {
        return Adeudo;
    }

    public void setAdeudo(String adeudo) {
        Adeudo = adeudo;
    }

}
