package Clases;

/**
 * ESC/POS byte sequences for the screens that write straight to a Bluetooth printer socket
 * (QRFragment, Fragment_Mesas_bufete).
 */
public class PrinterCommands {
    /** LF: prints what is buffered and feeds one line. */
    public static final byte[] FEED_LINE = {10};
}
