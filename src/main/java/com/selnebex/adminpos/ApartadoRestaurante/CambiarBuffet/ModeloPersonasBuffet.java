/*
 * Holds one person's row from the buffet-per-person reply, together with the order id it belongs
 * to. All values are kept as strings, just as they were read from the JSON.
 */
package com.selnebex.adminpos.ApartadoRestaurante.CambiarBuffet;

public class ModeloPersonasBuffet {

    private String Comanda;
    private String persona;
    private String precio;
    /**
     * buffet comes from the reply's "Buffet" field and nombrebuffet from its "descripcion" field.
     * The rows and the dialog show nombrebuffet.
     */
    private String buffet;
    private String nombrebuffet;

    /**
     * The arguments come in the order order id, person, price, buffet, name, and
     * Cambiar_Buffet_Personas passes them in that order.
     */
    public ModeloPersonasBuffet(String Comanda, String persona, String precio, String buffet, String nombrebuffet)
    {
        this.Comanda = Comanda;
        this.persona = persona;
        this.precio = precio;
        this.buffet = buffet;
        this.nombrebuffet = nombrebuffet;
    }

    public String getComanda() {
        return Comanda;
    }

    public String getPersona() {
        return persona;
    }

    public String getPrecio() {
        return precio;
    }

    public String getBuffet() {
        return buffet;
    }


    public String getNombrebuffet() {
        return nombrebuffet;
    }

    public void setComanda(String comanda) {
        Comanda = comanda;
    }

    public void setPersona(String persona) {
        this.persona = persona;
    }

    public void setPrecio(String precio) {
        this.precio = precio;
    }

    public void setBuffet(String buffet) {
        this.buffet = buffet;
    }

    public void setNombrebuffet(String nombrebuffet) {
        this.nombrebuffet = nombrebuffet;
    }
}
