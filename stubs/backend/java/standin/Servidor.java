/*
 * Stand-in of the app's PHP back end: one HTTPS server that answers the app's endpoints from a
 * real SQL database (H2, in memory, MODE=MSSQLServer as the real back end is SQL Server).
 *
 * Usage: java -cp <compiled stand-in classes>:<h2.jar> standin.Servidor [ip] [workdir] [repo] [port]
 *   ip       address to bind and to map every host name to (default 127.0.0.1)
 *   workdir  where hosts, server.jks, truststore.jks and ready are written (default
 *            target/stand-in)
 *   repo     the repository root; stubs/backend/{schema.sql,seed.sql} and the host names of src/main/java are read from it
 *            (default .)
 *   port     default 443
 *
 * At start, before binding: writes <workdir>/hosts ("<ip> name1 name2 ... localhost", every name
 * that src/main/java calls by https?://name), makes with keytool a self-signed key <workdir>/server.jks whose
 * SAN lists all those names (and the ip), exports its certificate into <workdir>/truststore.jks
 * (both JKS, password changeit), opens the database and runs schema.sql then seed.sql. Then it
 * binds (HTTP/1.1 over TLS, see Http.java for why not com.sun.net.httpserver), prints
 * "stand-in listening", writes <workdir>/ready, and runs until killed.
 * A client JVM reaches it with -Djdk.net.hosts.file=<workdir>/hosts
 * -Djavax.net.ssl.trustStore=<workdir>/truststore.jks -Djavax.net.ssl.trustStorePassword=changeit
 *
 * ROUTES. The host is ignored. The path is normalised by normalizar():
 *   1. percent-decoded; runs of '/' collapsed; leading and trailing '/' dropped;
 *   2. a first segment "wbs" or "ws" is dropped (both are the back end's generic web-service
 *      folder: /ws/TerminarPedidoWebVoley.php and /wbs/TerminarPedidoWebVoley.php are one
 *      endpoint); every other folder is kept, as it tells endpoints apart:
 *      "VerificarVersionCodeApk/", "keenon/", "WhatsApp/", "WhatsApp/Templates/", "MercadoPago/"
 *      (from /wbs/MercadoPago/), "facturacion/", "wbsweb/", "img/", "imgPaquete/", ...;
 *   3. a final ".php" is dropped.
 *   So https://pos-backend.example//wbs/Login_Ultimate.php -> "Login_Ultimate", and
 *   https://www.posbackend.example/VerificarVersionCodeApk/revisar_version.php ->
 *   "VerificarVersionCodeApk/revisar_version". Route lookup ignores case and HTTP method.
 * A path with no endpoint: if it did not end in .php and the method is GET, it is looked up in
 * the Archivos table (stored files: logos "img/logo-<BaseDatos>.png", ...) and its bytes are
 * sent; otherwise HTTP 404 with a short text, and the path is logged to stderr.
 * The empty path (https://www.google.com/) answers 200 "OK".
 *
 * SECTIONS. Endpoints live in classes implementing Seccion, one per area of the app, listed by
 * name in SECCIONES below; a class that is missing is skipped. To add one: write
 * standin/<Name>.java and add "standin.<Name>" to SECCIONES.
 *
 * Set -Dstandin.log=true to log every request to stdout.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Servidor {

    /** Section classes, one line each. Missing ones are skipped. */
    static final String[] SECCIONES = {
            "standin.Inicio",
            "standin.ReportesVentas",
            "standin.Registro",
            "standin.RegistroPaquetes",
            "standin.Reparto",
            "standin.ConfigurarRestaurante",
            "standin.MiNegocio",
            "standin.Cuenta",
            "standin.Inventario",
            "standin.Tienda",
            "standin.Restaurante",
            "standin.ReportesCaja",
    };

    static final String CLAVE = "changeit";
    /** The route that puts the database back to the seed (used by the tests). */
    static final String REINICIAR = "stand-in/reiniciar";
    private Path backend;

    static final String URL_BD = "jdbc:h2:mem:standin;MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;"
            + "CASE_INSENSITIVE_IDENTIFIERS=TRUE;DB_CLOSE_DELAY=-1";

    private static final boolean LOG = Boolean.getBoolean("standin.log");

    private final Rutas rutas = new Rutas();
    private Connection principal;

    public static void main(String[] args) throws Exception {
        String ip = args.length > 0 ? args[0] : "127.0.0.1";
        Path trabajo = Path.of(args.length > 1 ? args[1] : "target/stand-in").toAbsolutePath();
        Path repo = Path.of(args.length > 2 ? args[2] : ".").toAbsolutePath();
        int puerto = args.length > 3 ? Integer.parseInt(args[3]) : 443;
        try {
            new Servidor().iniciar(ip, trabajo, repo, puerto);
        } catch (Exception e) {
            System.err.println("stand-in: could not start: " + e);
            e.printStackTrace();
            System.exit(1);
        }
    }

    private void iniciar(String ip, Path trabajo, Path repo, int puerto) throws Exception {
        Path backend = repo.resolve("stubs/backend");
        Files.createDirectories(trabajo);
        Path listo = trabajo.resolve("ready");
        Files.deleteIfExists(listo);

        List<String> nombres = leerHosts(repo.resolve("src/main/java"));
        Files.writeString(trabajo.resolve("hosts"),
                ip + " " + String.join(" ", nombres) + System.lineSeparator());
        crearCertificados(trabajo, ip, nombres);

        // Kept open for the server's life; requests open their own connections.
        principal = DriverManager.getConnection(URL_BD);
        this.backend = backend;
        cargarDatos();

        cargarSecciones();

        Http servidor = new Http(contextoSsl(trabajo), ip, puerto, this::atender);
        servidor.iniciar();
        if (puerto == 443) {
            new Http(null, ip, 80, this::atender).iniciar();
        }
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                Files.deleteIfExists(listo);
            } catch (IOException ignored) {
                // nothing to do while exiting
            }
        }));
        System.out.println("stand-in: https://" + ip + ":" + puerto + " (" + nombres.size()
                + " host names, " + rutas.tamano() + " routes), files in " + trabajo);
        System.out.println("stand-in listening");
        System.out.flush();
        Files.writeString(listo, "https://" + ip + ":" + puerto + System.lineSeparator());
    }

    /** Every host name the app's code calls (https?://name in its sources), plus localhost. */
    static List<String> leerHosts(Path fuentes) throws IOException {
        Set<String> nombres = new java.util.TreeSet<>();
        java.util.regex.Pattern url = java.util.regex.Pattern.compile("https?://([A-Za-z0-9.-]*[A-Za-z][A-Za-z0-9.-]*)");
        try (java.util.stream.Stream<Path> archivos = Files.walk(fuentes)) {
            for (Path p : (Iterable<Path>) archivos.filter(f -> f.toString().endsWith(".java"))::iterator) {
                java.util.regex.Matcher m = url.matcher(new String(Files.readAllBytes(p), StandardCharsets.ISO_8859_1));
                while (m.find()) {
                    nombres.add(m.group(1).toLowerCase());
                }
            }
        }
        nombres.add("localhost");
        return new ArrayList<>(nombres);
    }

    private static void crearCertificados(Path trabajo, String ip, List<String> nombres)
            throws IOException, InterruptedException {
        Path servidor = trabajo.resolve("server.jks");
        Path confianza = trabajo.resolve("truststore.jks");
        Path cert = trabajo.resolve("server.crt");
        Files.deleteIfExists(servidor);
        Files.deleteIfExists(confianza);
        Files.deleteIfExists(cert);
        StringBuilder san = new StringBuilder("SAN=");
        for (String n : nombres) {
            san.append("dns:").append(n).append(',');
        }
        san.append("ip:").append(ip);
        String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        keytool(trabajo, keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=stand-in",
                "-ext", san.toString(), "-keystore", servidor.toString(), "-storetype", "JKS",
                "-storepass", CLAVE, "-keypass", CLAVE);
        keytool(trabajo, keytool, "-exportcert", "-alias", "standin", "-keystore",
                servidor.toString(), "-storetype", "JKS", "-storepass", CLAVE, "-rfc",
                "-file", cert.toString());
        keytool(trabajo, keytool, "-importcert", "-noprompt", "-alias", "standin", "-file",
                cert.toString(), "-keystore", confianza.toString(), "-storetype", "JKS",
                "-storepass", CLAVE);
    }

    private static void keytool(Path dir, String... comando)
            throws IOException, InterruptedException {
        Process p = new ProcessBuilder(comando).directory(dir.toFile())
                .redirectErrorStream(true).start();
        String salida = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException("keytool " + comando[1] + " failed: " + salida);
        }
    }

    private static SSLContext contextoSsl(Path trabajo) throws Exception {
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = Files.newInputStream(trabajo.resolve("server.jks"))) {
            ks.load(in, CLAVE.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, CLAVE.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void correrScript(Statement st, Path script) throws SQLException {
        String ruta = script.toString().replace("'", "''");
        st.execute("RUNSCRIPT FROM '" + ruta + "' CHARSET 'UTF-8'");
    }

    private void cargarSecciones() {
        for (String nombre : SECCIONES) {
            Class<?> clase;
            try {
                clase = Class.forName(nombre);
            } catch (ClassNotFoundException e) {
                System.err.println("stand-in: section " + nombre + " not found, skipped");
                continue;
            }
            try {
                Seccion s = (Seccion) clase.getDeclaredConstructor().newInstance();
                rutas.seccion(nombre);
                s.registrar(rutas);
            } catch (ReflectiveOperationException | RuntimeException e) {
                System.err.println("stand-in: section " + nombre + " could not load: " + e);
            }
        }
    }

    /** The route of a request path, see ROUTES at the top of this file. */
    public static String normalizar(String camino) {
        String r = camino == null ? "" : camino;
        try {
            r = URLDecoder.decode(r.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            // not percent-encoded after all: keep it
        }
        r = r.replaceAll("/+", "/");
        r = r.replaceAll("^/|/$", "");
        String minus = r.toLowerCase();
        if (minus.startsWith("wbs/")) {
            r = r.substring(4);
        } else if (minus.startsWith("ws/")) {
            r = r.substring(3);
        }
        if (r.toLowerCase().endsWith(".php")) {
            r = r.substring(0, r.length() - 4);
        }
        return r;
    }

    /** The schema and the seed, on an empty database. */
    private synchronized void cargarDatos() throws SQLException {
        try (Statement st = principal.createStatement()) {
            st.execute("DROP ALL OBJECTS");
            correrScript(st, backend.resolve("schema.sql"));
            correrScript(st, backend.resolve("seed.sql"));
        }
    }

    private Respuesta atender(Http.Solicitud s) {
        String original = s.ruta;
        String ruta = normalizar(original);
        if (ruta.equals(REINICIAR)) {
            // Not an endpoint of the app: tests start each case from the seed
            try {
                cargarDatos();
                return Respuesta.texto(200, "OK");
            } catch (SQLException ex) {
                ex.printStackTrace();
                return Respuesta.texto(500, "stand-in database error: " + ex);
            }
        }
        Peticion p = new Peticion(s.metodo, ruta, original, s.query, s.cuerpo,
                s.cabeceras.get("content-type"));
        if (LOG) {
            System.out.println("stand-in: " + p);
        }
        Respuesta r;
        Endpoint e = rutas.buscar(ruta);
        if (e != null) {
            r = ejecutar(e, p);
        } else if (ruta.isEmpty()) {
            r = Respuesta.texto(200, "OK");
        } else if (!original.toLowerCase().endsWith(".php")
                && ("GET".equals(s.metodo) || "HEAD".equals(s.metodo))) {
            r = archivo(ruta);
        } else {
            r = null;
        }
        if (r == null) {
            System.err.println("stand-in: no endpoint for " + s.metodo + " " + original
                    + " (route \"" + ruta + "\")");
            r = Respuesta.texto(404, "stand-in: no endpoint for " + ruta);
        }
        return r;
    }

    private Respuesta ejecutar(Endpoint e, Peticion p) {
        try (Connection c = DriverManager.getConnection(URL_BD)) {
            c.setAutoCommit(false);
            try {
                Object salida = e.atender(p, c);
                c.commit();
                return comoRespuesta(salida);
            } catch (Exception ex) {
                c.rollback();
                System.err.println("stand-in: " + p + " failed:");
                ex.printStackTrace();
                return Respuesta.texto(500, "stand-in error: " + ex);
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
            return Respuesta.texto(500, "stand-in database error: " + ex);
        }
    }

    private static Respuesta comoRespuesta(Object salida) {
        if (salida instanceof Respuesta r) {
            return r;
        }
        if (salida instanceof byte[] b) {
            return Respuesta.bytes("application/octet-stream", b);
        }
        if (salida == null) {
            return Respuesta.texto(200, "");
        }
        String t = salida instanceof String s ? s : Json.escribir(salida);
        String recortado = t.trim();
        if (recortado.startsWith("{") || recortado.startsWith("[")) {
            return Respuesta.json(200, t);
        }
        return Respuesta.texto(200, t);
    }

    /** A stored file (table Archivos), or null when there is none. */
    private Respuesta archivo(String ruta) {
        try (Connection c = DriverManager.getConnection(URL_BD)) {
            try (var ps = c.prepareStatement(
                    "SELECT TipoContenido, Contenido FROM Archivos WHERE LOWER(Ruta) = LOWER(?)")) {
                ps.setString(1, ruta);
                try (var rs = ps.executeQuery()) {
                    if (rs.next()) {
                        return Respuesta.bytes(rs.getString(1), rs.getBytes(2));
                    }
                }
            }
            return null;
        } catch (SQLException ex) {
            ex.printStackTrace();
            return Respuesta.texto(500, "stand-in database error: " + ex);
        }
    }
}
