/*
 * Stand-in of the app's PHP back end: one endpoint (one PHP file of the real back end).
 */
package standin;

import java.sql.Connection;

@FunctionalInterface
public interface Endpoint {
    /**
     * Answers one request. The connection belongs to this request only and runs in a
     * transaction: the server commits it when this returns and rolls it back when this throws
     * (the client then gets HTTP 500 with the message, and the stack trace goes to stderr).
     *
     * @return the reply: a String (sent as UTF-8; JSON when it starts with '{' or '[', else
     *         text), a byte[] (sent as application/octet-stream), or a {@link Respuesta} for
     *         another status or content type.
     */
    Object atender(Peticion p, Connection c) throws Exception;
}
