/*
 * Stand-in of the app's PHP back end: a minimal HTTP/1.1 server over TLS (SSLServerSocket).
 *
 * Why not com.sun.net.httpserver.HttpsServer: the JDK's server answers "400 Bad request URI" to
 * any request-target that starts with "//", and the app makes 17 calls (6 endpoints) as
 * https://<host>//wbs/<name>.php (its HTTP clients send the path as written). This one takes
 * any path.
 *
 * Scope: one request per connection (every reply says "Connection: close"); request bodies by
 * Content-Length or chunked; "Expect: 100-continue" answered; origin-form or absolute-form
 * request targets. Enough for Volley (HurlStack), HttpURLConnection, OkHttp and curl.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.SSLContext;

final class Http {

    /** A parsed request. Header names are lower-case. */
    static final class Solicitud {
        String metodo;
        String ruta;      // raw path, e.g. "//wbs/Login_Ultimate.php"
        String query;     // raw query or null
        final Map<String, String> cabeceras = new LinkedHashMap<>();
        byte[] cuerpo = new byte[0];
    }

    interface Manejador {
        Respuesta atender(Solicitud s) throws Exception;
    }

    private static final int MAX_CABECERAS = 64 * 1024;
    private static final int MAX_CUERPO = 64 * 1024 * 1024;

    private final ServerSocket socket;
    private final Manejador manejador;
    private final ExecutorService hilos = Executors.newFixedThreadPool(16, r -> {
        Thread t = new Thread(r, "stand-in");
        t.setDaemon(true);
        return t;
    });

    /** Over TLS, or plain HTTP when ssl is null (the app's few http:// addresses). */
    Http(SSLContext ssl, String ip, int puerto, Manejador manejador) throws IOException {
        this.socket = ssl == null ? new ServerSocket(puerto, 50, InetAddress.getByName(ip))
                : ssl.getServerSocketFactory().createServerSocket(puerto, 50, InetAddress.getByName(ip));
        this.manejador = manejador;
    }

    /** Accepts connections on a thread of its own (not a daemon: it keeps the JVM alive). */
    void iniciar() {
        Thread t = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket s = socket.accept();
                    hilos.execute(() -> conexion(s));
                } catch (IOException e) {
                    if (!socket.isClosed()) {
                        System.err.println("stand-in: accept: " + e);
                    }
                }
            }
        }, "stand-in-accept");
        t.start();
    }

    private void conexion(Socket s) {
        try (s) {
            s.setSoTimeout(120_000);
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            Solicitud sol;
            try {
                sol = leer(in, out);
            } catch (ProtocoloException e) {
                escribir(out, Respuesta.texto(400, "stand-in: " + e.getMessage()), false);
                return;
            }
            if (sol == null) {
                return; // closed before a request
            }
            Respuesta r;
            try {
                r = manejador.atender(sol);
            } catch (Exception e) {
                e.printStackTrace();
                r = Respuesta.texto(500, "stand-in error: " + e);
            }
            escribir(out, r, "HEAD".equals(sol.metodo));
        } catch (SocketException | javax.net.ssl.SSLException e) {
            // client went away or failed the handshake (e.g. it does not trust the certificate)
            if (Boolean.getBoolean("standin.log")) {
                System.err.println("stand-in: connection: " + e);
            }
        } catch (IOException e) {
            System.err.println("stand-in: connection: " + e);
        }
    }

    private static final class ProtocoloException extends IOException {
        private static final long serialVersionUID = 1L;

        ProtocoloException(String m) {
            super(m);
        }
    }

    private static Solicitud leer(InputStream in, OutputStream out) throws IOException {
        String linea = linea(in);
        while (linea != null && linea.isEmpty()) {
            linea = linea(in); // tolerate stray CRLF before the request line
        }
        if (linea == null) {
            return null;
        }
        String[] partes = linea.split(" ");
        if (partes.length != 3 || !partes[2].startsWith("HTTP/")) {
            throw new ProtocoloException("bad request line");
        }
        Solicitud s = new Solicitud();
        s.metodo = partes[0].toUpperCase(Locale.ROOT);
        String destino = partes[1];
        if (destino.startsWith("http://") || destino.startsWith("https://")) {
            int barra = destino.indexOf('/', destino.indexOf("//") + 2);
            destino = barra < 0 ? "/" : destino.substring(barra);
        }
        int q = destino.indexOf('?');
        s.ruta = q < 0 ? destino : destino.substring(0, q);
        s.query = q < 0 ? null : destino.substring(q + 1);
        int total = linea.length();
        String h;
        while ((h = linea(in)) != null && !h.isEmpty()) {
            total += h.length();
            if (total > MAX_CABECERAS) {
                throw new ProtocoloException("headers too large");
            }
            int dos = h.indexOf(':');
            if (dos > 0) {
                String nombre = h.substring(0, dos).trim().toLowerCase(Locale.ROOT);
                String valor = h.substring(dos + 1).trim();
                s.cabeceras.merge(nombre, valor, (a, b) -> a + ", " + b);
            }
        }
        if ("100-continue".equalsIgnoreCase(s.cabeceras.get("expect"))) {
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        }
        String te = s.cabeceras.get("transfer-encoding");
        if (te != null && te.toLowerCase(Locale.ROOT).contains("chunked")) {
            s.cuerpo = trozos(in);
        } else if (s.cabeceras.containsKey("content-length")) {
            long n;
            try {
                n = Long.parseLong(s.cabeceras.get("content-length").trim());
            } catch (NumberFormatException e) {
                throw new ProtocoloException("bad Content-Length");
            }
            if (n < 0 || n > MAX_CUERPO) {
                throw new ProtocoloException("bad Content-Length");
            }
            s.cuerpo = in.readNBytes((int) n);
            if (s.cuerpo.length != n) {
                throw new ProtocoloException("body shorter than Content-Length");
            }
        }
        return s;
    }

    private static byte[] trozos(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        while (true) {
            String tam = linea(in);
            if (tam == null) {
                throw new ProtocoloException("chunked body cut short");
            }
            int pc = tam.indexOf(';');
            int n;
            try {
                n = Integer.parseInt((pc < 0 ? tam : tam.substring(0, pc)).trim(), 16);
            } catch (NumberFormatException e) {
                throw new ProtocoloException("bad chunk size");
            }
            if (n == 0) {
                String t;
                while ((t = linea(in)) != null && !t.isEmpty()) {
                    // trailers ignored
                }
                return b.toByteArray();
            }
            if (b.size() + n > MAX_CUERPO) {
                throw new ProtocoloException("body too large");
            }
            byte[] trozo = in.readNBytes(n);
            if (trozo.length != n) {
                throw new ProtocoloException("chunked body cut short");
            }
            b.write(trozo);
            linea(in); // CRLF after the chunk
        }
    }

    /** A line without its CRLF (ISO-8859-1), or null at end of stream. */
    private static String linea(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (b.size() > MAX_CABECERAS) {
                throw new ProtocoloException("line too long");
            }
            b.write(c);
        }
        if (c == -1 && b.size() == 0) {
            return null;
        }
        String s = b.toString(StandardCharsets.ISO_8859_1);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    private static void escribir(OutputStream out, Respuesta r, boolean sinCuerpo)
            throws IOException {
        StringBuilder h = new StringBuilder();
        h.append("HTTP/1.1 ").append(r.estado).append(' ').append(razon(r.estado)).append("\r\n");
        h.append("Date: ").append(DateTimeFormatter.RFC_1123_DATE_TIME
                .format(ZonedDateTime.now(ZoneOffset.UTC))).append("\r\n");
        h.append("Server: stand-in\r\n");
        h.append("Content-Type: ").append(r.tipo).append("\r\n");
        h.append("Content-Length: ").append(r.cuerpo.length).append("\r\n");
        h.append("Connection: close\r\n\r\n");
        out.write(h.toString().getBytes(StandardCharsets.ISO_8859_1));
        if (!sinCuerpo) {
            out.write(r.cuerpo);
        }
        out.flush();
    }

    private static String razon(int estado) {
        return switch (estado) {
            case 200 -> "OK";
            case 400 -> "Bad Request";
            case 404 -> "Not Found";
            case 500 -> "Internal Server Error";
            default -> "Status";
        };
    }
}
