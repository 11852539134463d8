/*
 * Holds two mutable int positions, pinicio and pfinal, which the constructor sets together and
 * which are later read or changed one at a time.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores.Monitor;

public class PosicionColor {
    private int pinicio;
    private int pfinal;

    public PosicionColor(int pinicio, int pfinal){
        this.pinicio = pinicio;
        this.pfinal = pfinal;
    }

    public int getPinicio(){
        return pinicio;
    }

    public int getPfinal(){
        return pfinal;
    }

    public void setPinicio(int pinicio){
        this.pinicio = pinicio;
    }

    public void setPfinal(int pfinal){
        this.pfinal = pfinal;
    }
}
