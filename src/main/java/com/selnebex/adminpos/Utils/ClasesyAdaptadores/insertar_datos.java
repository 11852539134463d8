/*
 * Holds one quotation row as three final strings. The state is kept as display text rather than a
 * flag, so callers show or compare that text directly.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

/**
 * One quotation row of ActivityVistaCotizaciones: subject, client alias and its state text
 * ("Cotizacion habilitada" / "Cotizacion deshabilitada"), shown by adaptador_cot.
 */
public class insertar_datos {
    private final String asunto, alias, estado;

    public insertar_datos(String asunto, String alias, String estado) {
        this.asunto = asunto;
        this.alias = alias;
        this.estado = estado;
    }

    public String getAsunto() {
        return asunto;
    }

    public String getAlias() {
        return alias;
    }

    public String getEstado() {
        return estado;
    }
}
