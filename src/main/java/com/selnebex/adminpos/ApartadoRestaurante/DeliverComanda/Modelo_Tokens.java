/*
 * Wraps one token string in a private field, which Gson writes under the key token.
 */
package com.selnebex.adminpos.ApartadoRestaurante.DeliverComanda;

/**
 * A cook's push token, sent (as JSON) to notify the cooks of a new comanda.
 */
public class Modelo_Tokens {

    private String token;

    public Modelo_Tokens(String token) {
        this.token = token;
    }
}
