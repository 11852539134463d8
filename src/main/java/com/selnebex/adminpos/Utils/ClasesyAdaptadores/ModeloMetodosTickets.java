package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

/**
 * Holds the amount per payment method for one ticket, each kept as a String.
 */
public class ModeloMetodosTickets {

    private String
            NoRegistro
            ,Tarjetadedebito
            , Tarjetadecredito
            , Efectivo
            , Transaccionbancaria
            , Cheques
            , Otros
            , Cuentasporcobrar
            , PropinaCredito
            , PropinaDebito
            , Descuento;

    /**
     * The last three parameters are propinaCredito, descuento, propinaDebito, which is not the
     * field order. Passing them in field order would put the discount into PropinaDebito without
     * any error.
     */
    public ModeloMetodosTickets(String noRegistro, String tarjetadedebito, String tarjetadecredito, String efectivo, String transaccionbancaria, String cheques, String otros, String cuentasporcobrar, String propinaCredito, String descuento, String propinaDebito) {
        NoRegistro = noRegistro;
        Tarjetadedebito = tarjetadedebito;
        Tarjetadecredito = tarjetadecredito;
        Efectivo = efectivo;
        Transaccionbancaria = transaccionbancaria;
        Cheques = cheques;
        Otros = otros;
        Cuentasporcobrar = cuentasporcobrar;
        PropinaCredito = propinaCredito;
        PropinaDebito = propinaDebito;
        Descuento = descuento;
    }

    public String getNoRegistro() {
        return NoRegistro;
    }

    public void setNoRegistro(String noRegistro) {
        NoRegistro = noRegistro;
    }

    public String getTarjetadedebito() {
        return Tarjetadedebito;
    }

    public void setTarjetadedebito(String tarjetadedebito) {
        Tarjetadedebito = tarjetadedebito;
    }

    public String getTarjetadecredito() {
        return Tarjetadecredito;
    }

    public void setTarjetadecredito(String tarjetadecredito) {
        Tarjetadecredito = tarjetadecredito;
    }

    public String getEfectivo() {
        return Efectivo;
    }

    public void setEfectivo(String efectivo) {
        Efectivo = efectivo;
    }

    public String getTransaccionbancaria() {
        return Transaccionbancaria;
    }

    public void setTransaccionbancaria(String transaccionbancaria) {
        Transaccionbancaria = transaccionbancaria;
    }

    public String getCheques() {
        return Cheques;
    }

    public void setCheques(String cheques) {
        Cheques = cheques;
    }

    public String getOtros() {
        return Otros;
    }

    public void setOtros(String otros) {
        Otros = otros;
    }

    public String getCuentasporcobrar() {
        return Cuentasporcobrar;
    }

    public void setCuentasporcobrar(String cuentasporcobrar) {
        Cuentasporcobrar = cuentasporcobrar;
    }

    public String getPropinaCredito() {
        return PropinaCredito;
    }

    public void setPropinaCredito(String propinaCredito) {
        PropinaCredito = propinaCredito;
    }

    public String getPropinaDebito() {
        return PropinaDebito;
    }

    public void setPropinaDebito(String propinaDebito) {
        PropinaDebito = propinaDebito;
    }

    public String getDescuento() {
        return Descuento;
    }

    public void setDescuento(String descuento) {
        Descuento = descuento;
    }

    /**
     * Adds up every amount field except NoRegistro. Every field must be non-null, because isEmpty
     * runs outside the try and a null throws NullPointerException. Empty strings are skipped. Text
     * that does not parse, including whitespace only, adds 0 without notice. Example: Efectivo
     * "100", Tarjetadedebito "", Otros "abc", Descuento "-10" gives 100 + 0 + 0 - 10 = 90.
     */
    public double sumarMetodosdePago() {
        double sumaTotal = 0;
        // Efectivo
        if (!Efectivo.isEmpty()) {
            // Double.parseDouble ignores leading and trailing spaces, so " 12.5 " counts as 12.5.
            try {
                double valorEfectivo = Double.parseDouble(Efectivo);
                sumaTotal += valorEfectivo;
            } catch (NumberFormatException e) {
                // Manejar el caso en que el valor de Efectivo no sea un número válido
            }
        }
        if (!Tarjetadedebito.isEmpty()) {
            try {
                double valorTarjetadedebito = Double.parseDouble(Tarjetadedebito);
                sumaTotal += valorTarjetadedebito;
            } catch (NumberFormatException e) {
                // Manejar el caso en que el valor de Tarjetadedebito no sea un número válido
            }
        }
        if (!Tarjetadecredito.isEmpty()) {
            try {
                double valorTarjetadecredito = Double.parseDouble(Tarjetadecredito);
                sumaTotal += valorTarjetadecredito;
            } catch (NumberFormatException e) {
                // Manejar el caso en que el valor de Tarjetadecredito no sea un número válido
            }
        }
        if (!Transaccionbancaria.isEmpty()) {
            try {
                double valorTransaccionbancaria = Double.parseDouble(Transaccionbancaria);
                sumaTotal += valorTransaccionbancaria;
            } catch (NumberFormatException e) {
                // Manejar el caso en que el valor de Transaccionbancaria no sea un número válido
            }
        }
        if (!Cheques.isEmpty()) {
            try {
                double valorCheques = Double.parseDouble(Cheques);
                sumaTotal += valorCheques;
            } catch (NumberFormatException e) {
                // Manejar el caso en que el valor de Cheques no sea un número válido
            }
        }
        if (!Otros.isEmpty()) {
            try {
                double valorOtros = Double.parseDouble(Otros);
                sumaTotal += valorOtros;
            } catch (NumberFormatException e) {
                // Manejar el caso en que el valor de Otros no sea un número válido
            }
        }
        if (!Cuentasporcobrar.isEmpty()) {
            try {
                double valorCuentasporcobrar = Double.parseDouble(Cuentasporcobrar);
                sumaTotal += valorCuentasporcobrar;
            } catch (NumberFormatException e) {
                // Manejar el caso en que el valor de Cuentasporcobrar no sea un número válido
            }
        }
        // Tips are included in the total, both credit and debit.
        if (!PropinaCredito.isEmpty()) {
            try {
                double valorPropinaCredito = Double.parseDouble(PropinaCredito);
                sumaTotal += valorPropinaCredito;
            } catch (NumberFormatException e) {
                // Manejar el caso en que el valor de PropinaCredito no sea un número válido
            }
        }
        if (!PropinaDebito.isEmpty()) {
            try {
                double valorPropinaDebito = Double.parseDouble(PropinaDebito);
                sumaTotal += valorPropinaDebito;
            } catch (NumberFormatException e) {
                // Manejar el caso en que el valor de PropinaDebito no sea un número válido
            }
        }
        // Descuento is added the same way as the other amounts, so its sign decides whether it
        // raises or lowers the result.
        if (!Descuento.isEmpty()) {
            try {
                double valorDescuento = Double.parseDouble(Descuento);
                sumaTotal += valorDescuento;
            } catch (NumberFormatException e) {
                // Manejar el caso en que el valor de Descuento no sea un número válido
            }
        }

        // A double sum can carry binary rounding, such as 0.1 + 0.2 = 0.30000000000000004, so
        // round before display or comparison.
        return sumaTotal;
    }

}
