// Stand-in for the ESC/POS thermal printer library's parser exception
// (com.dantsu.escposprinter.exceptions.EscPosParserException): thrown when the formatted text
// can't be turned into printer bytes (bad <img> hex, QR content that can't be encoded).
package com.dantsu.escposprinter.exceptions;

public class EscPosParserException extends Exception {
    public EscPosParserException(String message) {
        super(message);
    }

    public EscPosParserException(String message, Throwable cause) {
        super(message, cause);
    }
}
