/*
 * Stand-in of the app's PHP back end: a section of endpoints (one class per area of the app),
 * listed by class name in Servidor.SECCIONES. Needs a public no-argument constructor.
 */
package standin;

public interface Seccion {
    /** Adds this section's endpoints, e.g. rutas.add("Login_Ultimate", this::loginUltimate). */
    void registrar(Rutas rutas);
}
