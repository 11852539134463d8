// Stand-in for the ESC/POS thermal printer library's connection exception
// (com.dantsu.escposprinter.exceptions.EscPosConnectionException): thrown when a printer
// connection can't be opened or a write to it fails.
package com.dantsu.escposprinter.exceptions;

public class EscPosConnectionException extends Exception {
    public EscPosConnectionException(String message) {
        super(message);
    }

    public EscPosConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
