/*
 * Holds two strings per ticket row, set once. Parsing the date text kept in ticket is left to
 * whoever reads it.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

/**
 * One ticket row: ticket is its date text ("yyyy-MM-dd HH:mm:ss..."), folio its account number.
 */
public class datosticket {

    private String ticket, folio;

    public datosticket(String _ticket, String _folio) {
        this.ticket = _ticket;
        this.folio = _folio;
    }

    public String getTicket() {
        return ticket;
    }

    public String getFolio() {
        return folio;
    }
}
